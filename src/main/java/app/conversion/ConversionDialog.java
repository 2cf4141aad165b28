/*
 * Presents a themed, near full-screen dialog of 46 tappable conversion labels under 8 category
 * headings, and reports the tapped label's tag character to a listener. onCreate sets the dialog
 * style; onCreateView inflates and themes the layout, then bindConversionLabels fills in localized
 * text and wires each conversion label to onClick. The title's text size is fitted once, after its
 * first layout. onStart sizes and positions the window each time the dialog starts. A tap plays a
 * tick, and 100 ms later onCharacterPicked passes the first character of the view's tag to the
 * ConversionListener given through setListener, then dismisses the dialog.
 */
package app.conversion;

import android.annotation.SuppressLint;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import app.math.ClickFeedback;
import app.math.TextFit;
import app.math.TextScale;
import settings.SettingsState;
import contour.LanguageHelper;
import contour.ThemeColors;
import zaltara.graphmaker.R;

/**
 * The fragment is its own click handler for every conversion label, so all taps funnel through
 * onClick, which tells the labels apart only by each view's tag.
 */
public class ConversionDialog extends DialogFragment implements View.OnClickListener {

    /**
     * Receives the picked character. It stays null until setListener is called, and while it is
     * null a tap only dismisses the dialog. It is a plain field that is not written to the saved
     * state bundle, so a fragment rebuilt from saved state starts without it.
     */
    ConversionListener listener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // attachToRoot is false because the fragment machinery adds the returned view itself;
        // attaching here as well would add it twice.
        View v = inflater.inflate(R.layout.dialog_conversions, container, false);
        // A new Typeface is built from the asset on each onCreateView and shared by the title and
        // by every label bound below.
        Typeface myFont = Typeface.createFromAsset(getActivity().getAssets(), "Roboto-Regular.ttf");

        TextView titleBar = v.findViewById(R.id.titleBar);
        // The singleton is read here for the container and title colours, and bindConversionLabels
        // fetches it again for the labels.
        ThemeColors colorTheme = ThemeColors.getInstance();

        v.findViewById(R.id.dialogconversionstop).setBackgroundColor(colorTheme.dialogBackgroundColor);
        titleBar.setBackgroundColor(colorTheme.themeColor);
        titleBar.setTextColor(colorTheme.themeTextColor);

        titleBar.setTypeface(myFont);
        // Must run before the layout listener below fires, since the fitting reads the title's
        // text, and that text is set inside bindConversionLabels.
        bindConversionLabels(v, myFont);

        // Sizes the title text to its laid-out bounds. It needs the bar's real width and height,
        // which exist only after layout, so it cannot be done directly in onCreateView.
        titleBar.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int
                    oldRight, int oldBottom) {

                // The parameter v here shadows the inflated root and is the title bar itself, the
                // only view this listener is added to.
                TextView tv = (TextView) v;
                // Fitting works on a copy of the view's paint, so the TextView's own paint is left
                // as it is, whatever TextFit does with the paint it receives.
                Paint textPaint = new Paint();
                textPaint.set(tv.getPaint());

                // Removed on the first call so the fitting runs only once; setTextSize below
                // causes a new layout pass, which would otherwise call this listener again each
                // time.
                v.removeOnLayoutChangeListener(this);

                // Text may fill 90% of the bar's width and half its height. For a bar 600 by 100
                // pixels, the limits are 540 by 50.
                final float maxWidth = v.getWidth() * 0.9f;
                final float maxHeight = v.getHeight() * 0.5f;

                String text = tv.getText().toString();
                // The fitted size depends on the current text, so changing the title text after
                // this point will not refit it.
                float realSize = TextFit.fitTextSize(text, textPaint, maxWidth, maxHeight);
                // TextFit returns a size in the paint's units, while setTextSize expects scaled
                // units. Dividing by TextScale.scaledDensity converts between them. For example, a fitted
                // 48 with a scale of 3 becomes 16.
                realSize = realSize / TextScale.scaledDensity;

                ((TextView) v).setTextSize(realSize);
            }
        });

        // A fragment rebuilt from saved state closes itself at once instead of showing. The
        // listener is set only through setListener, so a rebuilt instance would otherwise show
        // with no receiver for a pick.
        if (savedInstanceState != null) {
            dismissAllowingStateLoss();
        }

        return v;
    }

    @Override
    public void onStart() {
        super.onStart();

        // Checked on every start, so a change to hideNavigationBar made while the dialog was
        // stopped is applied when it starts again.
        if (SettingsState.getInstance().hideNavigationBar) {
            getDialog().getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_IMMERSIVE | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        } else {
            // Passing zero clears any immersive or hide-navigation flags left on the decor view by
            // an earlier start.
            getDialog().getWindow().getDecorView().setSystemUiVisibility(0);
        }

        // Both the window size and its offset are fractions of the activity's display size in
        // pixels.
        Point displaySize = new Point();
        getActivity().getWindowManager().getDefaultDisplay().getSize(displaySize);
        // The layout params are read from the window, edited below and written back with
        // setAttributes.
        Window what = getDialog().getWindow();
        WindowManager.LayoutParams params = what.getAttributes();

        // With TOP|LEFT gravity, params.x and params.y below are offsets from the top-left corner
        // rather than from the centre.
        what.setGravity(Gravity.TOP | Gravity.LEFT);
        // Dims the activity behind the dialog by 35%.
        what.setDimAmount(0.35f);

        // Width and height are 95% of the display, and x and y are 2.5%, which leaves equal 2.5%
        // margins on every side. On a 1080 by 1920 display, this gives a 1026 by 1824 window at
        // offset 27, 48.
        params.width = (int) (displaySize.x * 0.95f);
        params.height = (int) (displaySize.y * 0.95);
        params.x = (int) (displaySize.x * 0.025f);
        params.y = (int) (displaySize.y * 0.025f);

        // Edits to params take effect only through this call.
        what.setAttributes(params);
    }

    /**
     * Replaces any earlier listener. Passing null makes later taps only dismiss the dialog.
     */
    public void setListener(ConversionListener what) {
        listener = what;
    }

    /**
     * Reached from onClick 100 ms after a tap, but also public, so a caller can pick a character
     * directly.
     */
    public void onCharacterPicked(char character) {

        // The listener is called before dismiss, so it runs while the fragment is still attached.
        if (listener != null) listener.onCharacterSelected(character);
        // Dismisses whether or not a listener was set, so each pick closes the dialog.
        dismiss();
    }

    /**
     * Applies font, colour, localized text and click handling to the title, the 46 conversion
     * labels and the 8 headings found in v. The suppression covers the label texts, which are
     * built by concatenating localized words.
     */
    @SuppressLint("SetTextI18n")
    public void bindConversionLabels(View v, Typeface myFont) {

        // Conversion labels get elementTextColor and the eight headings get dialogCheckTextColor,
        // so headings can be themed apart from the tappable rows.
        ThemeColors themeColors = ThemeColors.getInstance();

        ((TextView) v.findViewById(R.id.cv1)).setTypeface(myFont);
        ((TextView) v.findViewById(R.id.cv2)).setTypeface(myFont);
        ((TextView) v.findViewById(R.id.cv3)).setTypeface(myFont);
        ((TextView) v.findViewById(R.id.cv4)).setTypeface(myFont);
        ((TextView) v.findViewById(R.id.cv5)).setTypeface(myFont);
        ((TextView) v.findViewById(R.id.cv6)).setTypeface(myFont);
        ((TextView) v.findViewById(R.id.cv7)).setTypeface(myFont);
        ((TextView) v.findViewById(R.id.cv8)).setTypeface(myFont);
        ((TextView) v.findViewById(R.id.cv9)).setTypeface(myFont);
        ((TextView) v.findViewById(R.id.cv10)).setTypeface(myFont);

        ((TextView) v.findViewById(R.id.cv11)).setTypeface(myFont);
        ((TextView) v.findViewById(R.id.cv12)).setTypeface(myFont);
        ((TextView) v.findViewById(R.id.cv13)).setTypeface(myFont);
        ((TextView) v.findViewById(R.id.cv14)).setTypeface(myFont);
        ((TextView) v.findViewById(R.id.cv15)).setTypeface(myFont);
        ((TextView) v.findViewById(R.id.cv16)).setTypeface(myFont);
        ((TextView) v.findViewById(R.id.cv17)).setTypeface(myFont);
        ((TextView) v.findViewById(R.id.cv18)).setTypeface(myFont);
        ((TextView) v.findViewById(R.id.cv19)).setTypeface(myFont);
        ((TextView) v.findViewById(R.id.cv20)).setTypeface(myFont);

        ((TextView) v.findViewById(R.id.cv21)).setTypeface(myFont);
        ((TextView) v.findViewById(R.id.cv22)).setTypeface(myFont);
        ((TextView) v.findViewById(R.id.cv23)).setTypeface(myFont);
        ((TextView) v.findViewById(R.id.cv24)).setTypeface(myFont);
        ((TextView) v.findViewById(R.id.cv25)).setTypeface(myFont);
        ((TextView) v.findViewById(R.id.cv26)).setTypeface(myFont);
        ((TextView) v.findViewById(R.id.cv27)).setTypeface(myFont);
        ((TextView) v.findViewById(R.id.cv28)).setTypeface(myFont);
        ((TextView) v.findViewById(R.id.cv29)).setTypeface(myFont);
        ((TextView) v.findViewById(R.id.cv30)).setTypeface(myFont);

        ((TextView) v.findViewById(R.id.cv31)).setTypeface(myFont);
        ((TextView) v.findViewById(R.id.cv32)).setTypeface(myFont);
        ((TextView) v.findViewById(R.id.cv33)).setTypeface(myFont);
        ((TextView) v.findViewById(R.id.cv34)).setTypeface(myFont);
        ((TextView) v.findViewById(R.id.cv35)).setTypeface(myFont);
        ((TextView) v.findViewById(R.id.cv36)).setTypeface(myFont);
        ((TextView) v.findViewById(R.id.cv37)).setTypeface(myFont);
        ((TextView) v.findViewById(R.id.cv38)).setTypeface(myFont);
        ((TextView) v.findViewById(R.id.cv39)).setTypeface(myFont);
        ((TextView) v.findViewById(R.id.cv40)).setTypeface(myFont);

        ((TextView) v.findViewById(R.id.cv41)).setTypeface(myFont);
        ((TextView) v.findViewById(R.id.cv42)).setTypeface(myFont);
        ((TextView) v.findViewById(R.id.cv43)).setTypeface(myFont);
        ((TextView) v.findViewById(R.id.cv44)).setTypeface(myFont);
        ((TextView) v.findViewById(R.id.cv45)).setTypeface(myFont);
        ((TextView) v.findViewById(R.id.cv46)).setTypeface(myFont);

        ((TextView) v.findViewById(R.id.cvlength)).setTypeface(myFont);
        ((TextView) v.findViewById(R.id.cvarea)).setTypeface(myFont);
        ((TextView) v.findViewById(R.id.cvvolume)).setTypeface(myFont);
        ((TextView) v.findViewById(R.id.cvmass)).setTypeface(myFont);
        ((TextView) v.findViewById(R.id.cvpressure)).setTypeface(myFont);
        ((TextView) v.findViewById(R.id.cvenergypower)).setTypeface(myFont);
        ((TextView) v.findViewById(R.id.cvtemperature)).setTypeface(myFont);
        ((TextView) v.findViewById(R.id.cvspeed)).setTypeface(myFont);

        ((TextView) v.findViewById(R.id.cv1)).setTextColor(themeColors.elementTextColor);
        ((TextView) v.findViewById(R.id.cv2)).setTextColor(themeColors.elementTextColor);
        ((TextView) v.findViewById(R.id.cv3)).setTextColor(themeColors.elementTextColor);
        ((TextView) v.findViewById(R.id.cv4)).setTextColor(themeColors.elementTextColor);
        ((TextView) v.findViewById(R.id.cv5)).setTextColor(themeColors.elementTextColor);
        ((TextView) v.findViewById(R.id.cv6)).setTextColor(themeColors.elementTextColor);
        ((TextView) v.findViewById(R.id.cv7)).setTextColor(themeColors.elementTextColor);
        ((TextView) v.findViewById(R.id.cv8)).setTextColor(themeColors.elementTextColor);
        ((TextView) v.findViewById(R.id.cv9)).setTextColor(themeColors.elementTextColor);
        ((TextView) v.findViewById(R.id.cv10)).setTextColor(themeColors.elementTextColor);

        ((TextView) v.findViewById(R.id.cv11)).setTextColor(themeColors.elementTextColor);
        ((TextView) v.findViewById(R.id.cv12)).setTextColor(themeColors.elementTextColor);
        ((TextView) v.findViewById(R.id.cv13)).setTextColor(themeColors.elementTextColor);
        ((TextView) v.findViewById(R.id.cv14)).setTextColor(themeColors.elementTextColor);
        ((TextView) v.findViewById(R.id.cv15)).setTextColor(themeColors.elementTextColor);
        ((TextView) v.findViewById(R.id.cv16)).setTextColor(themeColors.elementTextColor);
        ((TextView) v.findViewById(R.id.cv17)).setTextColor(themeColors.elementTextColor);
        ((TextView) v.findViewById(R.id.cv18)).setTextColor(themeColors.elementTextColor);
        ((TextView) v.findViewById(R.id.cv19)).setTextColor(themeColors.elementTextColor);
        ((TextView) v.findViewById(R.id.cv20)).setTextColor(themeColors.elementTextColor);

        ((TextView) v.findViewById(R.id.cv21)).setTextColor(themeColors.elementTextColor);
        ((TextView) v.findViewById(R.id.cv22)).setTextColor(themeColors.elementTextColor);
        ((TextView) v.findViewById(R.id.cv23)).setTextColor(themeColors.elementTextColor);
        ((TextView) v.findViewById(R.id.cv24)).setTextColor(themeColors.elementTextColor);
        ((TextView) v.findViewById(R.id.cv25)).setTextColor(themeColors.elementTextColor);
        ((TextView) v.findViewById(R.id.cv26)).setTextColor(themeColors.elementTextColor);
        ((TextView) v.findViewById(R.id.cv27)).setTextColor(themeColors.elementTextColor);
        ((TextView) v.findViewById(R.id.cv28)).setTextColor(themeColors.elementTextColor);
        ((TextView) v.findViewById(R.id.cv29)).setTextColor(themeColors.elementTextColor);
        ((TextView) v.findViewById(R.id.cv30)).setTextColor(themeColors.elementTextColor);

        ((TextView) v.findViewById(R.id.cv31)).setTextColor(themeColors.elementTextColor);
        ((TextView) v.findViewById(R.id.cv32)).setTextColor(themeColors.elementTextColor);
        ((TextView) v.findViewById(R.id.cv33)).setTextColor(themeColors.elementTextColor);
        ((TextView) v.findViewById(R.id.cv34)).setTextColor(themeColors.elementTextColor);
        ((TextView) v.findViewById(R.id.cv35)).setTextColor(themeColors.elementTextColor);
        ((TextView) v.findViewById(R.id.cv36)).setTextColor(themeColors.elementTextColor);
        ((TextView) v.findViewById(R.id.cv37)).setTextColor(themeColors.elementTextColor);
        ((TextView) v.findViewById(R.id.cv38)).setTextColor(themeColors.elementTextColor);
        ((TextView) v.findViewById(R.id.cv39)).setTextColor(themeColors.elementTextColor);
        ((TextView) v.findViewById(R.id.cv40)).setTextColor(themeColors.elementTextColor);

        ((TextView) v.findViewById(R.id.cv41)).setTextColor(themeColors.elementTextColor);
        ((TextView) v.findViewById(R.id.cv42)).setTextColor(themeColors.elementTextColor);
        ((TextView) v.findViewById(R.id.cv43)).setTextColor(themeColors.elementTextColor);
        ((TextView) v.findViewById(R.id.cv44)).setTextColor(themeColors.elementTextColor);
        ((TextView) v.findViewById(R.id.cv45)).setTextColor(themeColors.elementTextColor);
        ((TextView) v.findViewById(R.id.cv46)).setTextColor(themeColors.elementTextColor);

        ((TextView) v.findViewById(R.id.cvlength)).setTextColor(themeColors.dialogCheckTextColor);
        ((TextView) v.findViewById(R.id.cvarea)).setTextColor(themeColors.dialogCheckTextColor);
        ((TextView) v.findViewById(R.id.cvvolume)).setTextColor(themeColors.dialogCheckTextColor);
        ((TextView) v.findViewById(R.id.cvmass)).setTextColor(themeColors.dialogCheckTextColor);
        ((TextView) v.findViewById(R.id.cvpressure)).setTextColor(themeColors.dialogCheckTextColor);
        ((TextView) v.findViewById(R.id.cvenergypower)).setTextColor(themeColors.dialogCheckTextColor);
        ((TextView) v.findViewById(R.id.cvtemperature)).setTextColor(themeColors.dialogCheckTextColor);
        ((TextView) v.findViewById(R.id.cvspeed)).setTextColor(themeColors.dialogCheckTextColor);

        // All text comes from LanguageHelper.getString with R.string ids as keys, including the
        // title text that the layout listener later fits.
        LanguageHelper db = LanguageHelper.getInstance();
        // The joining word is padded with a space on each side, and each label reads source,
        // joining word, target. Each odd label and the next even one are the same pair in opposite
        // directions, so cv1 reads inches to metres and cv2 reads metres to inches.
        String to = " " + db.getString(R.string.to) + " ";
        ((TextView) v.findViewById(R.id.titleBar)).setText(db.getString(R.string.conversions));
        ((TextView) v.findViewById(R.id.cv1)).setText(db.getString(R.string.inches) + to + db.getString(R.string.metres));
        ((TextView) v.findViewById(R.id.cv2)).setText(db.getString(R.string.metres) + to + db.getString(R.string.inches));
        ((TextView) v.findViewById(R.id.cv3)).setText(db.getString(R.string.feet) + to + db.getString(R.string.metres));
        ((TextView) v.findViewById(R.id.cv4)).setText(db.getString(R.string.metres) + to + db.getString(R.string.feet));
        ((TextView) v.findViewById(R.id.cv5)).setText(db.getString(R.string.yards) + to + db.getString(R.string.metres));
        ((TextView) v.findViewById(R.id.cv6)).setText(db.getString(R.string.metres) + to + db.getString(R.string.yards));
        ((TextView) v.findViewById(R.id.cv7)).setText(db.getString(R.string.miles) + to + db.getString(R.string.metres));
        ((TextView) v.findViewById(R.id.cv8)).setText(db.getString(R.string.metres) + to + db.getString(R.string.miles));
        ((TextView) v.findViewById(R.id.cv9)).setText(db.getString(R.string.nautical_miles) + to + db.getString(R.string.metres));
        ((TextView) v.findViewById(R.id.cv10)).setText(db.getString(R.string.metres) + to + db.getString(R.string.nautical_miles));
        ((TextView) v.findViewById(R.id.cv11)).setText(db.getString(R.string.astronomical_units) + to + db.getString(R.string.metres));
        ((TextView) v.findViewById(R.id.cv12)).setText(db.getString(R.string.metres) + to + db.getString(R.string.astronomical_units));
        ((TextView) v.findViewById(R.id.cv13)).setText(db.getString(R.string.parsecs) + to + db.getString(R.string.metres));
        ((TextView) v.findViewById(R.id.cv14)).setText(db.getString(R.string.metres) + to + db.getString(R.string.parsecs));

        ((TextView) v.findViewById(R.id.cv15)).setText(db.getString(R.string.acres) + to + db.getString(R.string.metres_squared));
        ((TextView) v.findViewById(R.id.cv16)).setText(db.getString(R.string.metres_squared) + to + db.getString(R.string.acres));

        ((TextView) v.findViewById(R.id.cv17)).setText(db.getString(R.string.gallons) + to + db.getString(R.string.litres));
        ((TextView) v.findViewById(R.id.cv18)).setText(db.getString(R.string.litres) + to + db.getString(R.string.gallons));
        ((TextView) v.findViewById(R.id.cv19)).setText(db.getString(R.string.gallons_US) + to + db.getString(R.string.litres));
        ((TextView) v.findViewById(R.id.cv20)).setText(db.getString(R.string.litres) + to + db.getString(R.string.gallons_US));
        ((TextView) v.findViewById(R.id.cv21)).setText(db.getString(R.string.metres_cubed) + to + db.getString(R.string.litres));
        ((TextView) v.findViewById(R.id.cv22)).setText(db.getString(R.string.litres) + to + db.getString(R.string.metres_cubed));

        ((TextView) v.findViewById(R.id.cv23)).setText(db.getString(R.string.miles_per_hour) + to + db.getString(R.string.metres_per_second));
        ((TextView) v.findViewById(R.id.cv24)).setText(db.getString(R.string.metres_per_second) + to + db.getString(R.string.miles_per_hour));
        ((TextView) v.findViewById(R.id.cv25)).setText(db.getString(R.string.kilometres_per_hour) + to + db.getString(R.string.metres_per_second));
        ((TextView) v.findViewById(R.id.cv26)).setText(db.getString(R.string.metres_per_second) + to + db.getString(R.string.kilometres_per_hour));

        ((TextView) v.findViewById(R.id.cv27)).setText(db.getString(R.string.ounces) + to + db.getString(R.string.kilograms));
        ((TextView) v.findViewById(R.id.cv28)).setText(db.getString(R.string.kilograms) + to + db.getString(R.string.ounces));
        ((TextView) v.findViewById(R.id.cv29)).setText(db.getString(R.string.pounds) + to + db.getString(R.string.kilograms));
        ((TextView) v.findViewById(R.id.cv30)).setText(db.getString(R.string.kilograms) + to + db.getString(R.string.pounds));

        ((TextView) v.findViewById(R.id.cv31)).setText(db.getString(R.string.mmHg) + to + db.getString(R.string.pascals));
        ((TextView) v.findViewById(R.id.cv32)).setText(db.getString(R.string.pascals) + to + db.getString(R.string.mmHg));
        ((TextView) v.findViewById(R.id.cv33)).setText(db.getString(R.string.psi) + to + db.getString(R.string.pascals));
        ((TextView) v.findViewById(R.id.cv34)).setText(db.getString(R.string.pascals) + to + db.getString(R.string.psi));
        ((TextView) v.findViewById(R.id.cv35)).setText(db.getString(R.string.atmospheres) + to + db.getString(R.string.pascals));
        ((TextView) v.findViewById(R.id.cv36)).setText(db.getString(R.string.pascals) + to + db.getString(R.string.atmospheres));

        ((TextView) v.findViewById(R.id.cv37)).setText(db.getString(R.string.electron_volts) + to + db.getString(R.string.joules));
        ((TextView) v.findViewById(R.id.cv38)).setText(db.getString(R.string.joules) + to + db.getString(R.string.electron_volts));
        ((TextView) v.findViewById(R.id.cv39)).setText(db.getString(R.string.calories) + to + db.getString(R.string.joules));
        ((TextView) v.findViewById(R.id.cv40)).setText(db.getString(R.string.joules) + to + db.getString(R.string.calories));
        ((TextView) v.findViewById(R.id.cv41)).setText(db.getString(R.string.horse_power) + to + db.getString(R.string.watts));
        ((TextView) v.findViewById(R.id.cv42)).setText(db.getString(R.string.watts) + to + db.getString(R.string.horse_power));

        ((TextView) v.findViewById(R.id.cv43)).setText(db.getString(R.string.fahrenheit) + to + db.getString(R.string.celsius));
        ((TextView) v.findViewById(R.id.cv44)).setText(db.getString(R.string.celsius) + to + db.getString(R.string.fahrenheit));
        ((TextView) v.findViewById(R.id.cv45)).setText(db.getString(R.string.kelvin) + to + db.getString(R.string.celsius));
        ((TextView) v.findViewById(R.id.cv46)).setText(db.getString(R.string.celsius) + to + db.getString(R.string.kelvin));

        ((TextView) v.findViewById(R.id.cvlength)).setText(db.getString(R.string.convlength));
        ((TextView) v.findViewById(R.id.cvarea)).setText(db.getString(R.string.convarea));
        ((TextView) v.findViewById(R.id.cvvolume)).setText(db.getString(R.string.convvolume));
        ((TextView) v.findViewById(R.id.cvmass)).setText(db.getString(R.string.convmass));
        ((TextView) v.findViewById(R.id.cvpressure)).setText(db.getString(R.string.convpressure));
        ((TextView) v.findViewById(R.id.cvenergypower)).setText(db.getString(R.string.convenergypower));
        ((TextView) v.findViewById(R.id.cvtemperature)).setText(db.getString(R.string.convtemperature));
        ((TextView) v.findViewById(R.id.cvspeed)).setText(db.getString(R.string.convspeed));

        // Only cv1 to cv46 get the click listener; the title and the eight headings stay
        // unclickable through this fragment.
        v.findViewById(R.id.cv1).setOnClickListener(this);
        v.findViewById(R.id.cv2).setOnClickListener(this);
        v.findViewById(R.id.cv3).setOnClickListener(this);
        v.findViewById(R.id.cv4).setOnClickListener(this);
        v.findViewById(R.id.cv5).setOnClickListener(this);
        v.findViewById(R.id.cv6).setOnClickListener(this);
        v.findViewById(R.id.cv7).setOnClickListener(this);
        v.findViewById(R.id.cv8).setOnClickListener(this);
        v.findViewById(R.id.cv9).setOnClickListener(this);
        v.findViewById(R.id.cv10).setOnClickListener(this);

        v.findViewById(R.id.cv11).setOnClickListener(this);
        v.findViewById(R.id.cv12).setOnClickListener(this);
        v.findViewById(R.id.cv13).setOnClickListener(this);
        v.findViewById(R.id.cv14).setOnClickListener(this);
        v.findViewById(R.id.cv15).setOnClickListener(this);
        v.findViewById(R.id.cv16).setOnClickListener(this);
        v.findViewById(R.id.cv17).setOnClickListener(this);
        v.findViewById(R.id.cv18).setOnClickListener(this);
        v.findViewById(R.id.cv19).setOnClickListener(this);
        v.findViewById(R.id.cv20).setOnClickListener(this);

        v.findViewById(R.id.cv21).setOnClickListener(this);
        v.findViewById(R.id.cv22).setOnClickListener(this);
        v.findViewById(R.id.cv23).setOnClickListener(this);
        v.findViewById(R.id.cv24).setOnClickListener(this);
        v.findViewById(R.id.cv25).setOnClickListener(this);
        v.findViewById(R.id.cv26).setOnClickListener(this);
        v.findViewById(R.id.cv27).setOnClickListener(this);
        v.findViewById(R.id.cv28).setOnClickListener(this);
        v.findViewById(R.id.cv29).setOnClickListener(this);
        v.findViewById(R.id.cv30).setOnClickListener(this);

        v.findViewById(R.id.cv31).setOnClickListener(this);
        v.findViewById(R.id.cv32).setOnClickListener(this);
        v.findViewById(R.id.cv33).setOnClickListener(this);
        v.findViewById(R.id.cv34).setOnClickListener(this);
        v.findViewById(R.id.cv35).setOnClickListener(this);
        v.findViewById(R.id.cv36).setOnClickListener(this);
        v.findViewById(R.id.cv37).setOnClickListener(this);
        v.findViewById(R.id.cv38).setOnClickListener(this);
        v.findViewById(R.id.cv39).setOnClickListener(this);
        v.findViewById(R.id.cv40).setOnClickListener(this);

        v.findViewById(R.id.cv41).setOnClickListener(this);
        v.findViewById(R.id.cv42).setOnClickListener(this);
        v.findViewById(R.id.cv43).setOnClickListener(this);
        v.findViewById(R.id.cv44).setOnClickListener(this);
        v.findViewById(R.id.cv45).setOnClickListener(this);
        v.findViewById(R.id.cv46).setOnClickListener(this);
    }

    /**
     * Shared by all 46 labels; it plays feedback at once and defers the pick.
     */
    @Override
    public void onClick(View view) {

        // The tick plays immediately, before the delayed pick and dismissal.
        ClickFeedback.playKeyTickSound();

        // Each clickable label needs a tag with at least one character. A null tag throws
        // NullPointerException, an empty one throws StringIndexOutOfBoundsException, and only the
        // first character is used, so the tags "ab" and "a" pick the same character. It is read
        // now and captured as final for the Runnable.
        final char character = view.getTag().toString().charAt(0);
        // With no Looper argument, the Handler binds to the calling thread's looper, which here is
        // the main thread where onClick runs.
        Handler handler = new Handler();

        // The pick and the dismissal run 100 ms after the tap, once onClick has returned, on the
        // same thread.
        handler.postDelayed(new Runnable() {
            public void run() {

                onCharacterPicked(character);
            }
        }, 100);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Without a dialog, showsDialog is turned off before super runs, because DialogFragment's
        // onActivityCreated works with the dialog only while that flag is set. The view is then
        // used as a plain fragment view.
        if (getDialog() == null) setShowsDialog(false);
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setStyle must run here, before the dialog is created, for R.style.Dialogtheme to apply
        // to it.
        setStyle(DialogFragment.STYLE_NORMAL, R.style.Dialogtheme);
    }

    /**
     * Implemented by whoever calls setListener. The char it receives is the first character of the
     * tapped label's tag, delivered on the main thread just before the dialog is dismissed.
     */
    public interface ConversionListener {
        void onCharacterSelected(char character);
    }
}
