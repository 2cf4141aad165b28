/*
 * Shows five complex-number function buttons in a dialog and hands the chosen one to a registered
 * CharListener as a single char. onCreate sets the dialog style. onCreateView inflates and themes
 * the title and buttons and makes this fragment their click listener. onStart places the window
 * near the top of the screen. A click maps the button id to a fixed char, and 100 ms later
 * onKeyPressed passes that char to the listener, if one is set, and then dismisses. A dialog
 * rebuilt from saved state closes itself at once.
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

public class ComplexDialog extends androidx.fragment.app.DialogFragment implements View.OnClickListener {

    /**
     * Receives the picked char. It may stay null, and then a pick only dismisses the dialog. It
     * lives only in this instance and is not put into the saved state.
     */
    CharListener listener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout container
        View rootView = inflater.inflate(R.layout.dialog_complex, container, false);

        // One typeface is loaded from the app's assets each time the view is built, and it is
        // applied to all five buttons and the title.
        Typeface iconic = Typeface.createFromAsset(getActivity().getAssets(), "Roboto-Regular.ttf");
        TextView titleBar = (TextView) rootView.findViewById(R.id.titleBar);

        (rootView.findViewById(R.id.dialogCplxConj)).setOnClickListener(this);
        (rootView.findViewById(R.id.dialogCplxRe)).setOnClickListener(this);
        (rootView.findViewById(R.id.dialogCplxIm)).setOnClickListener(this);
        (rootView.findViewById(R.id.dialogCplxMod)).setOnClickListener(this);
        (rootView.findViewById(R.id.dialogCplxArg)).setOnClickListener(this);

        ((TextView) rootView.findViewById(R.id.dialogCplxConj)).setTypeface(iconic);
        ((TextView) rootView.findViewById(R.id.dialogCplxRe)).setTypeface(iconic);
        ((TextView) rootView.findViewById(R.id.dialogCplxIm)).setTypeface(iconic);
        ((TextView) rootView.findViewById(R.id.dialogCplxMod)).setTypeface(iconic);
        ((TextView) rootView.findViewById(R.id.dialogCplxArg)).setTypeface(iconic);

        titleBar.setTypeface(iconic);

        // Colors come from the shared ThemeColors singleton, so the dialog takes whatever theme is
        // current when its view is built.
        ThemeColors themeColors = ThemeColors.getInstance();
        // Dialog colors.
        rootView.findViewById(R.id.dialogcomplextop).setBackgroundColor(themeColors.dialogBackgroundColor);

        titleBar.setBackgroundColor(themeColors.themeColor);
        titleBar.setTextColor(themeColors.themeTextColor);

        ((TextView) rootView.findViewById(R.id.dialogCplxConj)).setTextColor(themeColors.dialogTextColor);
        ((TextView) rootView.findViewById(R.id.dialogCplxMod)).setTextColor(themeColors.dialogTextColor);
        ((TextView) rootView.findViewById(R.id.dialogCplxArg)).setTextColor(themeColors.dialogTextColor);
        ((TextView) rootView.findViewById(R.id.dialogCplxRe)).setTextColor(themeColors.dialogTextColor);
        ((TextView) rootView.findViewById(R.id.dialogCplxIm)).setTextColor(themeColors.dialogTextColor);

        LanguageHelper languageHelper = LanguageHelper.getInstance();
        // The localized title is set before the layout callback below runs, so the fitting
        // measures the translated string.
        titleBar.setText(languageHelper.getString(R.string.complex_numbers));

        // Fitting needs the title's real width and height, which exist only after layout, so it
        // runs in a layout-change callback.
        titleBar.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom,
                                       int oldLeft, int oldTop, int oldRight, int oldBottom) {
                // The listener is removed first so the fit runs only once. Otherwise the relayout
                // that setTextSize causes could fire this callback again.
                v.removeOnLayoutChangeListener(this);

                TextView tv = (TextView) v;
                String text = tv.getText().toString();
                final Paint paint = new Paint();
                // Measuring uses a copy of the view's paint, so font and style match without
                // changing the paint the view draws with.
                paint.set(tv.getPaint());

                // The text may use up to 90% of the bar's width and half its height. For example,
                // a 400x120 px bar gives a 360x60 px box.
                final float maxTextWidth = v.getWidth() * 0.90f;
                final float maxTextHeight = v.getHeight() * 0.5f;

                final float textSize = TextFit.fitTextSize(text, paint, maxTextWidth, maxTextHeight);

                // The fitted size is in pixels while setTextSize takes scaled units, so dividing
                // by TextScale.scaledDensity keeps the final on-screen size equal to the fitted one.
                tv.setTextSize(textSize / TextScale.scaledDensity);
            }
        });

        // When the fragment is recreated after a configuration change or a restore, the dialog
        // dismisses itself instead of showing again with no listener set.
        if (savedInstanceState != null) {
            dismissAllowingStateLoss();
        }

        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        // The app's hide-navigation setting is applied to the dialog window's own decor view. The
        // else branch clears those flags.
        if (SettingsState.getInstance().hideNavigationBar) {
            getDialog().getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        } else {
            getDialog().getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
        }

        Point size = new Point();
        // The display size in pixels is used here only for the vertical offset below.
        getActivity().getWindowManager().getDefaultDisplay().getSize(size);

        Window window = getDialog().getWindow();
        WindowManager.LayoutParams windowParams = window.getAttributes();

        // With TOP gravity, y is measured from the top edge. For example, a 2000 px tall display
        // puts the dialog 0.25 * 2000 = 500 px down.
        window.setGravity(Gravity.TOP);
        window.setDimAmount(0.35f);

        // The width comes straight from a dimension resource and is not limited by the screen
        // width.
        int dialogWidth = getActivity().getResources().getDimensionPixelSize(R.dimen.rate_dialog_width);

        windowParams.width = dialogWidth;
        windowParams.y = (int) (size.y * 0.25f);

        // Width and y take effect only once the changed attributes are written back to the window.
        window.setAttributes(windowParams);
    }

    public void setListener(CharListener listener) {
        this.listener = listener;
    }

    /**
     * Implemented by the host to receive the one char chosen for each click that reaches
     * onKeyPressed.
     */
    public interface CharListener {
        void onChar(char newChar);
    }

    /**
     * Notifies first and dismisses afterwards. It dismisses even when no listener is set.
     */
    public void onKeyPressed(char c) {
        if (listener != null) {
            listener.onChar(c);
        }
        dismiss();
    }

    @Override
    public void onClick(final View v) {
        // The tick sound plays immediately, while the result is sent after the delay below.
        ClickFeedback.playKeyTickSound();

        // The function buttons send their symbol instead of the label's first character.
        char picked = ((TextView) v).getText().charAt(0);
        // Each of the five registered ids maps to a fixed private-use char, and the listener
        // receives that char instead of the label text.
        switch (v.getId()) {
            case R.id.dialogCplxConj:
                picked = '\uE964';
                break;
            case R.id.dialogCplxRe:
                picked = '\uE91E';
                break;
            case R.id.dialogCplxIm:
                picked = '\uE91F';
                break;
            case R.id.dialogCplxMod:
                picked = '\uE9D6';
                break;
            case R.id.dialogCplxArg:
                picked = '\uE8A5';
                break;
            default:
                break;
        }

        // The value is copied into a final local so the anonymous Runnable can capture it.
        final char selected = picked;
        // The Handler is bound to the looper of the thread that handled the click, so onKeyPressed
        // runs on that thread 100 ms later.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                onKeyPressed(selected);
            }
        }, 100);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // With no dialog created, the fragment switches to plain-fragment mode before the
        // superclass would try to put the view into a dialog.
        if (getDialog() == null) {
            setShowsDialog(false);
        }
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Style 0 is STYLE_NORMAL, so the custom theme alone sets the dialog's look.
        int style = 0;
        int theme = R.style.Dialogtheme;
        setStyle(style, theme);
    }

}
