package app.conversion;

import android.content.res.ColorStateList;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.core.widget.i_2;

import app.math.ClickFeedback;
import app.math.TextFit;
import app.math.TextScale;
import contour.AppSettings;
import contour.LanguageHelper;
import contour.ThemeColors;
import zaltara.graphmaker.R;

/**
 * Help dialog with a "don't show again" checkbox; the choice and the index go back through
 * HelpListener.
 */
public class HelpDialog extends androidx.fragment.app.d_2 implements View.OnClickListener {

    HelpListener listener;
    CheckBox dontShowCheckBox;
    int helpTextId;
    int index;

    @Override
    public View C0(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout container
        View rootView = inflater.inflate(R.layout.dialog_help, container, false);

        Typeface roboto_reg = Typeface.createFromAsset(u().getAssets(), "Roboto-Regular.ttf");

        (rootView.findViewById(R.id.closeHelp)).setOnClickListener(this);
        ((TextView) rootView.findViewById(R.id.closeHelp)).setTypeface(roboto_reg);
        TextView titleBar = rootView.findViewById(R.id.titleBar);
        dontShowCheckBox = rootView.findViewById(R.id.dontShowHelp);
        dontShowCheckBox.setTypeface(roboto_reg);
        dontShowCheckBox.setOnClickListener(new DontShowClickListener());

        ((TextView) rootView.findViewById(R.id.helpText)).setTypeface(roboto_reg);

        ThemeColors themeColors = ThemeColors.getInstance();
        i_2.b(dontShowCheckBox, ColorStateList.valueOf(themeColors.themeColor));

        ((TextView) rootView.findViewById(R.id.helpText)).setTextColor(themeColors.dialogTextColor);
        ((TextView) rootView.findViewById(R.id.dontShowHelp)).setTextColor(themeColors.dialogCheckTextColor);

        // Dialog colors.
        rootView.findViewById(R.id.dialogtophelp).setBackgroundColor(themeColors.dialogBackgroundColor);

        titleBar.setBackgroundColor(themeColors.themeColor);
        titleBar.setTextColor(themeColors.themeTextColor);

        rootView.findViewById(R.id.dialogDiv1).setBackgroundColor(themeColors.dialogDividerColor);

        ((TextView) rootView.findViewById(R.id.closeHelp)).setTextColor(themeColors.dialogTextColor);

        titleBar.setTypeface(roboto_reg);

        LanguageHelper languageHelper = LanguageHelper.getInstance();
        languageHelper.setHelpTexts(rootView, helpTextId);

        titleBar.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom,
                                       int oldLeft, int oldTop, int oldRight, int oldBottom) {
                v.removeOnLayoutChangeListener(this);

                TextView tv = (TextView) v;
                String text = tv.getText().toString();
                final Paint paint = new Paint();
                paint.set(tv.getPaint());

                final float maxTextWidth = v.getWidth() * 0.90f;
                final float maxTextHeight = v.getHeight() * 0.5f;

                final float textSize = TextFit.fitText(text, paint, maxTextWidth, maxTextHeight);

                tv.setTextSize(textSize / TextScale.scale);
            }
        });

        dontShowCheckBox.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom,
                                       int oldLeft, int oldTop, int oldRight, int oldBottom) {
                v.removeOnLayoutChangeListener(this);

                CheckBox tv = (CheckBox) v;
                String text = tv.getText().toString();
                final Paint paint = new Paint();
                paint.set(tv.getPaint());

                // Usable width leaves out the compound padding around the box and keeps 97% of the
                // rest; 500 px minus 60 px of padding gives 426.8 px.
                final float maxTextWidth = (tv.getWidth() - tv.getCompoundPaddingLeft() -
                        tv.getCompoundPaddingRight()) * 0.97f;

                float maxTextSize = TextFit.fitCheckText(text, paint, maxTextWidth);

                // The fit only ever shrinks the checkbox text and never makes it bigger than the
                // size from the layout.
                float textSize = Math.min(tv.getTextSize(), maxTextSize);

                ((TextView) v).setTextSize(textSize / TextScale.scale);
            }
        });

        // Dismissed on recreation because the listener is not restored with the saved state.
        if (savedInstanceState != null) {
            U1();
        }

        return rootView;
    }

    @Override
    public void V0() {
        super.V0();
        if (AppSettings.getInstance().hideNavigationBar) {
            W1().getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        } else {
            W1().getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
        }

        Point size = new Point();
        u().getWindowManager().getDefaultDisplay().getSize(size);

        Window window = W1().getWindow();
        WindowManager.LayoutParams windowParams = window.getAttributes();

        window.setGravity(Gravity.TOP | Gravity.LEFT);
        window.setDimAmount(0.35f);

        // The width is the help_dialog_width dimension made 10% larger but capped at 90% of the
        // screen width; 400 px becomes 440, and on a 450 px screen it is capped at 405.
        double pixels = u().getResources().getDimensionPixelSize(R.dimen.help_dialog_width) * 1.1;
        int dialogWidth = (int) (Math.min(pixels, size.x * 0.9));

        windowParams.width = dialogWidth;
        // LEFT gravity makes x an offset from the left edge, so half the free width centres the
        // dialog; 1080 px with a 440 px dialog gives x = 320.
        windowParams.x = (int) ((size.x - dialogWidth) * 0.5f);
        windowParams.y = (int) (size.y * 0.25f);

        window.setAttributes(windowParams);
    }

    public class DontShowClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            ClickFeedback.performFeedback();
        }
    }

    public interface HelpListener {
        void onResult(boolean dontShow, int index);
    }

    public void setHelpListener(HelpListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(final View v) {
        ClickFeedback.performFeedback();
        if (listener != null) {
            // The checkbox state is read when the dialog closes; its own click listener only plays
            // feedback.
            listener.onResult(dontShowCheckBox.isChecked(), index);
        }
        T1();
    }

    @Override
    public void s0(Bundle savedInstanceState) {
        if (W1() == null) {
            d2(false);
        }
        super.s0(savedInstanceState);
    }

    @Override
    public void y0(Bundle savedInstanceState) {
        super.y0(savedInstanceState);
        int style = 0;
        int theme = R.style.Dialogtheme;
        e2(style, theme);
        // The arguments must hold "helpText" and "index"; the index is sent back unchanged so the
        // caller knows which help page closed.
        helpTextId = z().getInt("helpText");
        index = z().getInt("index");
        // Not cancelable, so the dialog only closes through the close button, and the listener
        // always hears about the checkbox.
        c2(false);
    }

}
