package app.ui.layout;

import android.graphics.Paint;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import app.math.TextScale;
import app.math.TextFit;

import zaltara.graphmaker.FunctionZActivity;
import zaltara.graphmaker.R;

/**
 * Sizes the settings and answers button text once the first layout pass has given the views real
 * heights.
 */
public class FunctionZLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    TextView button;
    FunctionZActivity activity;
    /**
     * Static, so it is shared by every instance of this listener and holds whichever button size
     * was computed last.
     */
    static float fontScale;
    Typeface typeface;
    public FunctionZLayoutListener(FunctionZActivity activity) {
        this.activity=activity;
    }

    @Override
    public void onGlobalLayout() {

        // Remove this listener so it will run only once.
        View content = activity.findViewById(R.id.top_level);
        ViewTreeObserver observer = content.getViewTreeObserver();
        // Detaching first means a later layout pass, including one caused by the text size changes
        // below, won't run this again.
        observer.removeOnGlobalLayoutListener(this);
        //Load the Roboto typeface.
        typeface = Typeface.createFromAsset(activity.getAssets(), "Roboto-Regular.ttf");
        //Apply the typeface to the activity's views
        activity.applyTypeface(typeface);
        Paint paint=new Paint();
        //Scale settings button text to 70% of its height
        button = (TextView) activity.findViewById(R.id.settings_button);
        // The typeface is set before the paint is copied, so the height is measured with Roboto
        // metrics.
        button.setTypeface(typeface);
        // Measuring works on a copy, so the button's own paint stays unchanged until setTextSize.
        paint.set(button.getPaint());
        // getHeight is only non-zero after layout. For example, a 100 px button gives a 70 px
        // target; a fitted 60 px size at density 2 becomes 30.
        fontScale = TextFit.fitTextHeight(button.getText().toString(), paint, button.getHeight()*0.7f)/ TextScale.density;
        button.setTextSize(fontScale);
        //Scale answers button text to 50% of its height
        button = (TextView) activity.findViewById(R.id.answers_button);
        button.setTypeface(typeface);
        paint.set(button.getPaint());
        fontScale = TextFit.fitTextHeight(button.getText().toString(), paint, button.getHeight()*0.5f) / TextScale.density;
        button.setTextSize(fontScale);
        //Match the second z slider's text size to the first one
        activity.zSlider2.setTextSize(activity.zSlider.getTextSize());
        //Refresh the sliders now that the layout is known
        activity.xSlider.updateTicks();
        activity.ySlider.updateTicks();
        activity.zSlider.updateTicks();
        activity.zSlider2.updateTicks();
    }
}
