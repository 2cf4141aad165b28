/*
 * One-time layout setup for the equation editing screen, run after the first global layout, once
 * view sizes are known. It applies a Roboto typeface from the assets, centers the color dialog
 * over screenHolder at a width limited by the available height, and stretches screenBlock over the
 * same area. It then fits the settings button text to the button, sets the label of key 13 from
 * the decimal-marker setting, and refreshes the screen.
 */
package zaltara.graphmaker;

import android.graphics.Paint;
import android.graphics.Typeface;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import settings.SettingsState;

import app.math.TextFit;
import app.math.TextScale;

public class EquationLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    EquationEditActivity activity;
    /**
     * Static, so the fitted size is shared by every instance and is overwritten each time a
     * listener runs.
     */
    static float settingsButtonTextSize;
    TextView settingsButton;
    Typeface typeface;
    public EquationLayoutListener(EquationEditActivity activity) {
        this.activity = activity;
    }
    @Override
    public void onGlobalLayout() {
        // The listener removes itself first, so later layout passes, including the ones caused by
        // the requestLayout calls below, do not run this setup again.
        activity.findViewById(R.id.top_level).getViewTreeObserver().removeOnGlobalLayoutListener(this);
        typeface = Typeface.createFromAsset(activity.getAssets(), "Roboto-Regular.ttf");
        activity.applyTypeface(typeface);
        activity.calcScreen.setFont(typeface);

        int heightPart = activity.findViewById(R.id.screenHolder).getHeight();
        int widthPart = activity.topLevelLayout.getWidth();

        // Example: a screenHolder 1000 px tall with a box_stroke of 10 px leaves 1000 - 19 = 981
        // px.
        double availableHeight = heightPart - activity.getResources().getDimensionPixelSize(R.dimen.box_stroke) * 1.9f;

        // The dialog is as wide as the screen allows, limited by the available height.
        int newDialogWidth = Math.min(widthPart, (int) (availableHeight / 0.58125));
        // Centers the dialog horizontally; a dialog 1000 px wide on a screen 1080 px wide gets x =
        // 40.
        activity.colorDialog.setX((int)((activity.topLevelLayout.getWidth() - newDialogWidth) * 0.5));
        activity.colorDialog.setY(activity.findViewById(R.id.screenHolder).getY());
        activity.colorDialog.getLayoutParams().width = newDialogWidth;
        activity.colorDialog.requestLayout();

        activity.screenBlock.setX(0);
        activity.screenBlock.setY(activity.findViewById(R.id.screenHolder).getY());
        activity.screenBlock.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
        activity.screenBlock.getLayoutParams().height = heightPart;
        activity.screenBlock.requestLayout();

        Paint paint = new Paint();
        settingsButton = activity.findViewById(R.id.settings_button);
        settingsButton.setTypeface(typeface);
        // Measuring uses a copy of the button's paint, so fitting does not change the button
        // itself.
        paint.set(settingsButton.getPaint());
        // The text is fitted to 70% of the button height, and dividing by scaledDensity turns the
        // fitted pixel value into the sp units that setTextSize(float) expects.
        settingsButtonTextSize = TextFit.fitTextHeight(settingsButton.getText().toString(), paint, settingsButton.getHeight() * 0.7f) / TextScale.scaledDensity;
        settingsButton.setTextSize(settingsButtonTextSize);

        // A decimalMarker of 0 gives key 13 the middle dot; any other value gives it the other
        // character.
        if (SettingsState.getInstance().decimalMarker == 0) {
            activity.keyboard.findKey(13).setLabel(String.valueOf('\u00B7'));
        } else {
            activity.keyboard.findKey(13).setLabel(String.valueOf('\u1808'));
        }

        // The screen is redrawn last, after the typeface and sizes are in place.
        activity.refreshScreen();
    }
}
