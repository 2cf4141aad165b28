package app.ui.layout;

import android.graphics.Paint;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import app.math.TextScale;
import app.math.TextFit;

import zaltara.graphmaker.Graph3DActivity;
import zaltara.graphmaker.R;

/**
 * Sizes the settings and answers button text once the first layout pass has given the views real
 * heights.
 */
public class Graph3DLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    TextView button;
    Graph3DActivity activity;
    /**
     * Static, so it is shared by every instance of this listener and holds the last size computed.
     */
    static float fontScale;
    Typeface typeface;

    public Graph3DLayoutListener(Graph3DActivity activity) {
        this.activity=activity;
    }

    @Override
    public void onGlobalLayout() {

        // Remove this listener so it will run only once.
        View content = activity.findViewById(R.id.top_level);
        ViewTreeObserver observer = content.getViewTreeObserver();
        // Detaching first means a later layout pass, including one caused by the size changes
        // below, won't run this again.
        observer.removeOnGlobalLayoutListener(this);
        //Load the Roboto typeface.
        typeface = Typeface.createFromAsset(activity.getAssets(), "Roboto-Regular.ttf");
        //Apply the typeface to the activity's views
        activity.applyTypeface(typeface);
        Paint paint=new Paint();
        //Scale settings button text to 70% of its height
        button = (TextView) activity.findViewById(R.id.settings_button);
        button.setTypeface(typeface);
        // The typeface is set first, so the copied paint measures with Roboto; the copy leaves the
        // button's own paint unchanged.
        paint.set(button.getPaint());
        // For example, an 80 px button gives a 56 px target; a fitted 48 px size at density 3
        // becomes 16.
        fontScale = TextFit.fitTextHeight(button.getText().toString(), paint, button.getHeight()*0.7f)/ TextScale.density;
        button.setTextSize(fontScale);
        //Scale answers button text to 50% of its height
        button = (TextView) activity.findViewById(R.id.answers_button);
        button.setTypeface(typeface);
        paint.set(button.getPaint());
        fontScale = TextFit.fitTextHeight(button.getText().toString(), paint, button.getHeight()*0.5f) / TextScale.density;
        button.setTextSize(fontScale);

        //Refresh the sliders now that the layout is known
        activity.sliderX.updateTicks();
        activity.sliderY.updateTicks();
        activity.sliderZ.updateTicks();
    }
}
