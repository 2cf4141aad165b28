package app.ui.layout;

import android.graphics.Paint;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import app.math.TextScale;
import app.math.TextFit;

import zaltara.graphmaker.GraphActivity;
import zaltara.graphmaker.R;

/**
 * Sizes the settings and answers button text once the first layout pass has given the views real
 * heights.
 */
public class GraphLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    TextView button;
    GraphActivity activity;
    /**
     * Static, so it is shared by every instance of this listener and holds the last size computed.
     */
    static float fontScale;
    Typeface typeface;
    public GraphLayoutListener(GraphActivity activity) {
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
        // The copied paint carries the Roboto typeface set just above, so measuring does not
        // change the button's own paint.
        paint.set(button.getPaint());
        fontScale = TextFit.fitTextHeight(button.getText().toString(), paint, button.getHeight() * 0.7f) / TextScale.density;
        button.setTextSize(fontScale);
        //Scale answers button text to 50% of its height
        button = (TextView) activity.findViewById(R.id.answers_button);
        button.setTypeface(typeface);
        paint.set(button.getPaint());
        // For example, a 120 px button gives a 60 px target; a fitted 50 px size at density 2.5
        // becomes 20.
        fontScale = TextFit.fitTextHeight(button.getText().toString(), paint, button.getHeight() * 0.5f) / TextScale.density;
        button.setTextSize(fontScale);
        //Let the activity update its views now that the layout is known
        activity.updateViews();
    }
}
