/*
 * Shows a localized help text in a non-cancelable dialog with a close button and a "don't show"
 * check box. When closed, it reports the box state plus a caller-supplied index. onCreate reads
 * the help text id and index from the fragment arguments, which must be set. onCreateView builds
 * and themes the views and fits the title and check box text once they are laid out. onStart sizes
 * the window and centers it horizontally. Closing calls HelpListener.onResult, if a listener is
 * set, and then dismisses.
 */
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

import androidx.core.widget.CompoundButtonCompat;

import app.math.ClickFeedback;
import app.math.TextFit;
import app.math.TextScale;
import settings.SettingsState;
import contour.LanguageHelper;
import contour.ThemeColors;
import zaltara.graphmaker.R;

public class HelpDialog extends androidx.fragment.app.DialogFragment implements View.OnClickListener {

    /**
     * May be null. In that case closing only dismisses the dialog.
     */
    HelpListener listener;
    /**
     * Read when the dialog closes, so the listener gets the state the box has at that moment.
     */
    CheckBox dontShowCheckBox;
    /**
     * A string resource id taken from the "helpText" argument and passed to LanguageHelper to fill
     * the views.
     */
    int helpTextId;
    /**
     * Taken from the "index" argument and sent back unchanged in onResult, so the caller can tell
     * which help was shown.
     */
    int index;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout container
        View rootView = inflater.inflate(R.layout.dialog_help, container, false);

        Typeface roboto_reg = Typeface.createFromAsset(getActivity().getAssets(), "Roboto-Regular.ttf");

        (rootView.findViewById(R.id.closeHelp)).setOnClickListener(this);
        ((TextView) rootView.findViewById(R.id.closeHelp)).setTypeface(roboto_reg);
        TextView titleBar = rootView.findViewById(R.id.titleBar);
        dontShowCheckBox = rootView.findViewById(R.id.dontShowHelp);
        dontShowCheckBox.setTypeface(roboto_reg);
        // A tap on the box only plays a tick. Its checked state is read later, in onClick.
        dontShowCheckBox.setOnClickListener(new DontShowClickListener());

        ((TextView) rootView.findViewById(R.id.helpText)).setTypeface(roboto_reg);

        ThemeColors themeColors = ThemeColors.getInstance();
        // The box is tinted with the theme color, so the check mark follows the current theme.
        CompoundButtonCompat.setButtonTintList(dontShowCheckBox, ColorStateList.valueOf(themeColors.themeColor));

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
        // Runs before the layout callbacks below, so they measure whatever text it has set.
        languageHelper.setHelpTexts(rootView, helpTextId);

        // A one-shot fit for the title: at most 90% of its width and half its height, turned from
        // pixels into scaled units for setTextSize.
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

                final float textSize = TextFit.fitTextSize(text, paint, maxTextWidth, maxTextHeight);

                tv.setTextSize(textSize / TextScale.scaledDensity);
            }
        });

        // The check box text is fitted by width only, inside the space left beside the box
        // drawable.
        dontShowCheckBox.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom,
                                       int oldLeft, int oldTop, int oldRight, int oldBottom) {
                v.removeOnLayoutChangeListener(this);

                CheckBox tv = (CheckBox) v;
                String text = tv.getText().toString();
                final Paint paint = new Paint();
                paint.set(tv.getPaint());

                // For example, a 300 px wide box with 60 px left and 0 px right compound padding
                // leaves (300 - 60) * 0.97 = 232.8 px for text.
                final float maxTextWidth = (tv.getWidth() - tv.getCompoundPaddingLeft() -
                        tv.getCompoundPaddingRight()) * 0.97f;

                float maxTextSize = TextFit.fitTextWidth(text, paint, maxTextWidth);

                // Taking the smaller value means the text can only shrink. If the fitted size is
                // larger than the current size, the current size stays.
                float textSize = Math.min(tv.getTextSize(), maxTextSize);

                ((TextView) v).setTextSize(textSize / TextScale.scaledDensity);
            }
        });

        // When recreated from saved state, the dialog dismisses itself without calling the
        // listener.
        if (savedInstanceState != null) {
            dismissAllowingStateLoss();
        }

        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        if (SettingsState.getInstance().hideNavigationBar) {
            getDialog().getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        } else {
            getDialog().getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
        }

        Point size = new Point();
        getActivity().getWindowManager().getDefaultDisplay().getSize(size);

        Window window = getDialog().getWindow();
        WindowManager.LayoutParams windowParams = window.getAttributes();

        // TOP|LEFT makes x and y offsets from the top-left corner, so x is worked out below to
        // center the window.
        window.setGravity(Gravity.TOP | Gravity.LEFT);
        window.setDimAmount(0.35f);

        // The width is 110% of the dimension, capped at 90% of the screen width. For example, a
        // 400 px dimension on a 420 px wide screen gives min(440, 378) = 378 px.
        double pixels = getActivity().getResources().getDimensionPixelSize(R.dimen.help_dialog_width) * 1.1;
        int dialogWidth = (int) (Math.min(pixels, size.x * 0.9));

        windowParams.width = dialogWidth;
        // This centers the window horizontally. With the numbers above, (420 - 378) / 2 = 21 px on
        // each side.
        windowParams.x = (int) ((size.x - dialogWidth) * 0.5f);
        windowParams.y = (int) (size.y * 0.25f);

        window.setAttributes(windowParams);
    }

    public class DontShowClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            ClickFeedback.playKeyTickSound();
        }
    }

    /**
     * Implemented by the host to receive the check box state and the index from the arguments.
     */
    public interface HelpListener {
        void onResult(boolean dontShow, int index);
    }

    public void setHelpListener(HelpListener listener) {
        this.listener = listener;
    }

    /**
     * Only the close button uses this listener, so every call here means the dialog is closing.
     */
    @Override
    public void onClick(final View v) {
        ClickFeedback.playKeyTickSound();
        if (listener != null) {
            // dontShowCheckBox is assigned in onCreateView, so this depends on the view having
            // been created.
            listener.onResult(dontShowCheckBox.isChecked(), index);
        }
        dismiss();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        if (getDialog() == null) {
            setShowsDialog(false);
        }
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int style = 0;
        int theme = R.style.Dialogtheme;
        setStyle(style, theme);
        // getArguments() must not be null. A missing key is read as 0.
        helpTextId = getArguments().getInt("helpText");
        index = getArguments().getInt("index");
        // Back presses and taps outside do not close the dialog, so the close button is the path
        // that reports a result.
        setCancelable(false);
    }

}
