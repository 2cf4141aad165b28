/*
 * Asks a yes/no question and reports the answer, along with a caller-chosen code, to a
 * YesNoListener. onCreate reads the text id and code from the arguments, with defaults of
 * R.string.no and -1. onCreateView themes the views and has LanguageHelper fill in the texts.
 * onStart positions the window. A click on either button reaches notifyAnswer after 100 ms, which
 * informs the listener, if set, and dismisses. Unlike the help and message dialogs, this one stays
 * cancelable, so it can close without any answer being reported.
 */
package app.conversion;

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

import app.math.ClickFeedback;
import app.math.TextFit;
import app.math.TextScale;
import settings.SettingsState;
import contour.LanguageHelper;
import contour.ThemeColors;
import zaltara.graphmaker.R;

public class YesNoDialog extends androidx.fragment.app.DialogFragment implements View.OnClickListener {

    YesNoListener listener;
    /**
     * Sent back unchanged with the answer so the caller can tell which question it belongs to. It
     * is -1 when the argument is missing.
     */
    int yesNoCode;
    /**
     * A resource id passed to LanguageHelper to fill the dialog's texts. It defaults to
     * R.string.no.
     */
    int textId;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout container
        View rootView = inflater.inflate(R.layout.dialog_yes_no, container, false);

        Typeface roboto_reg = Typeface.createFromAsset(getActivity().getAssets(), "Roboto-Regular.ttf");

        (rootView.findViewById(R.id.no)).setOnClickListener(this);
        (rootView.findViewById(R.id.yes)).setOnClickListener(this);
        TextView titleBar = rootView.findViewById(R.id.titleBar);
        ((TextView) rootView.findViewById(R.id.no)).setTypeface(roboto_reg);
        ((TextView) rootView.findViewById(R.id.yes)).setTypeface(roboto_reg);
        ((TextView) rootView.findViewById(R.id.yesNoText)).setTypeface(roboto_reg);

        ThemeColors themeColors = ThemeColors.getInstance();

        // Dialog colors.
        ((TextView) rootView.findViewById(R.id.yesNoText)).setTextColor(themeColors.dialogTextColor);
        rootView.findViewById(R.id.dialogtopyesno).setBackgroundColor(themeColors.dialogBackgroundColor);

        titleBar.setBackgroundColor(themeColors.themeColor);
        titleBar.setTextColor(themeColors.themeTextColor);

        rootView.findViewById(R.id.yesNoDialogDiv1).setBackgroundColor(themeColors.dialogDividerColor);
        rootView.findViewById(R.id.yesNoDialogDiv2).setBackgroundColor(themeColors.dialogDividerColor);

        ((TextView) rootView.findViewById(R.id.no)).setTextColor(themeColors.dialogTextColor);
        ((TextView) rootView.findViewById(R.id.yes)).setTextColor(themeColors.dialogTextColor);

        titleBar.setTypeface(roboto_reg);

        LanguageHelper languageHelper = LanguageHelper.getInstance();
        // Runs before the title's layout callback, so the fit measures the text it sets.
        languageHelper.setYesNoTexts(rootView, textId);

        // A one-shot title fit after layout, at most 90% of the width and half the height. The
        // callback removes itself so setTextSize does not trigger it again.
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

        // When recreated from saved state, the dialog dismisses itself without reporting any
        // answer.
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

        // With TOP gravity, y below is an offset from the top edge, a quarter of the display
        // height.
        window.setGravity(Gravity.TOP);
        window.setDimAmount(0.35f);

        // The fixed resource width, not clamped to the screen width.
        int dialogWidth = getActivity().getResources().getDimensionPixelSize(R.dimen.rate_dialog_width);

        windowParams.width = dialogWidth;
        windowParams.y = (int) (size.y * 0.25f);

        window.setAttributes(windowParams);
    }

    public interface YesNoListener {
        void onAnswer(boolean yes, int yesNoCode);
    }

    /**
     * Reports the answer before dismissing, and dismisses even when no listener is set.
     */
    public void notifyAnswer(boolean yes) {
        if (listener != null) {
            listener.onAnswer(yes, yesNoCode);
        }
        dismiss();
    }

    public void setListener(YesNoListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(final View v) {
        ClickFeedback.playKeyTickSound();

        // Only the no and yes buttons are registered, so any id other than yes counts as no.
        final boolean yes = (v.getId() == R.id.yes);

        // The answer is delivered 100 ms after the click, through a Handler on the looper of the
        // thread that handled the click.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                notifyAnswer(yes);
            }
        }, 100);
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
        // getArguments() must not be null. The defaults cover missing keys only.
        textId = getArguments().getInt("textInt", R.string.no);
        yesNoCode = getArguments().getInt("yesNoCode", -1);
    }

}
