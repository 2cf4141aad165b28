/*
 * Shows one localized message under the app-name title with a single close button, in a
 * non-cancelable dialog. It tells an optional MessageListener when it is closed. onCreate reads
 * the message resource id from the "messageText" argument, before onCreateView looks up and sets
 * the texts. onStart places the window centered horizontally, a quarter of the screen height down.
 */
package app.conversion;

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
import android.widget.TextView;

import app.math.ClickFeedback;
import app.math.TextFit;
import app.math.TextScale;
import settings.SettingsState;
import contour.LanguageHelper;
import contour.ThemeColors;
import zaltara.graphmaker.R;

public class MessageDialog extends androidx.fragment.app.DialogFragment implements View.OnClickListener {

    MessageListener listener;
    /**
     * A string resource id from the "messageText" argument. onCreate sets it before onCreateView
     * uses it.
     */
    int messageTextId;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout container
        View rootView = inflater.inflate(R.layout.dialog_inter_message, container, false);

        Typeface roboto_reg = Typeface.createFromAsset(getActivity().getAssets(), "Roboto-Regular.ttf");

        (rootView.findViewById(R.id.closeHelp)).setOnClickListener(this);
        ((TextView) rootView.findViewById(R.id.closeHelp)).setTypeface(roboto_reg);
        TextView titleBar = rootView.findViewById(R.id.titleBar);

        ((TextView) rootView.findViewById(R.id.helpText)).setTypeface(roboto_reg);

        ThemeColors themeColors = ThemeColors.getInstance();

        ((TextView) rootView.findViewById(R.id.helpText)).setTextColor(themeColors.dialogTextColor);

        // Dialog colors.
        rootView.findViewById(R.id.dialogtopInterMess).setBackgroundColor(themeColors.dialogBackgroundColor);

        titleBar.setBackgroundColor(themeColors.themeColor);
        titleBar.setTextColor(themeColors.themeTextColor);

        rootView.findViewById(R.id.dialogDiv1).setBackgroundColor(themeColors.dialogDividerColor);

        ((TextView) rootView.findViewById(R.id.closeHelp)).setTextColor(themeColors.dialogTextColor);

        titleBar.setTypeface(roboto_reg);

        LanguageHelper languageHelper = LanguageHelper.getInstance();
        // The title always shows the app name, whatever message is shown.
        titleBar.setText(languageHelper.getString(R.string.app_name));

        ((TextView) rootView.findViewById(R.id.helpText)).setText(languageHelper.getString(messageTextId));
        ((TextView) rootView.findViewById(R.id.closeHelp)).setText(languageHelper.getString(R.string.close));

        // The title fit runs once after layout: 90% of the width, half the height, and pixels
        // turned into scaled units.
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

        // When recreated from saved state, the dialog dismisses itself without calling onClose.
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

        // TOP|LEFT makes x and y offsets from the top-left corner, so x is worked out below.
        window.setGravity(Gravity.TOP | Gravity.LEFT);
        window.setDimAmount(0.35f);

        // Unlike the help dialog, this width is not capped at the screen width.
        int dialogWidth = getActivity().getResources().getDimensionPixelSize(R.dimen.help_dialog_width);

        windowParams.width = dialogWidth;
        // This centers the window horizontally. For example, a 360 px wide dialog on a 1080 px
        // wide screen gets x = (1080 - 360) / 2 = 360. If the dialog is wider than the screen, x
        // goes negative.
        windowParams.x = (int) ((size.x - dialogWidth) * 0.5f);
        windowParams.y = (int) (size.y * 0.25f);

        window.setAttributes(windowParams);
    }

    public interface MessageListener {
        void onClose();
    }

    public void setMessageListener(MessageListener listener) {
        this.listener = listener;
    }

    /**
     * Only the close button is registered, so every click notifies the listener, if set, and then
     * dismisses.
     */
    @Override
    public void onClick(final View v) {
        ClickFeedback.playKeyTickSound();
        if (listener != null) {
            listener.onClose();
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
        messageTextId = getArguments().getInt("messageText");
        // Back presses and taps outside do not close the dialog, so the close button is the only
        // normal way to close it.
        setCancelable(false);
    }

}
