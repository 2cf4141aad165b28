/*
 * Decides from three values in the "launch" preferences whether the rate dialog is due, then
 * builds it from dialog_rate using the current texts and theme colours. The close button only
 * records a ticked "don't show again". The rate button always turns the prompt off and opens this
 * package's store page. Both click listeners share the same prefs object and dialog, captured as
 * finals when show builds them.
 */
package review;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.net.Uri;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.core.widget.CompoundButtonCompat;

import contour.LanguageHelper;
import contour.ThemeColors;

import zaltara.graphmaker.R;

/**
 * Asks the user to rate the app in the store. Shown at most every seven days, from the fifth
 * launch (counted by launch.LaunchTasks) on, until the user rates or ticks "don't show again".
 */
public class ReviewPrompt {

    public static void show(final Activity activity) {
        final SharedPreferences prefs = activity.getSharedPreferences("launch", 0);
        long now = System.currentTimeMillis();
        // Shown only while rateShow is still true (it defaults to true), launchCount is at least
        // 5, and 604,800,000 ms have passed (7 × 86,400,000, seven days). A missing lastRateShow
        // reads as 0, so the first eligible launch passes the time test.
        if (!prefs.getBoolean("rateShow", true) || prefs.getInt("launchCount", 0) < 5
                || now - prefs.getLong("lastRateShow", 0) < 7 * 86_400_000L) {
            return;
        }
        // The time is stored before the dialog appears, so the seven days count from this showing
        // whichever button is pressed, or if none is.
        prefs.edit().putLong("lastRateShow", now).apply();

        final Dialog dialog = new Dialog(activity, R.style.Dialogtheme);
        View view = activity.getLayoutInflater().inflate(R.layout.dialog_rate, null);
        LanguageHelper.getInstance().setRateTexts(view);
        ThemeColors colors = ThemeColors.getInstance();
        view.setBackgroundColor(colors.dialogBackgroundColor);
        TextView titleBar = view.findViewById(R.id.titleBar);
        titleBar.setBackgroundColor(colors.themeColor);
        titleBar.setTextColor(colors.themeTextColor);
        ((TextView) view.findViewById(R.id.rateText)).setTextColor(colors.dialogTextColor);
        ((TextView) view.findViewById(R.id.rateButton)).setTextColor(colors.dialogTextColor);
        ((TextView) view.findViewById(R.id.closeRate)).setTextColor(colors.dialogTextColor);
        final CheckBox dontShow = view.findViewById(R.id.dontShowRate);
        dontShow.setTextColor(colors.dialogCheckTextColor);
        CompoundButtonCompat.setButtonTintList(dontShow, ColorStateList.valueOf(colors.themeColor));

        view.findViewById(R.id.closeRate).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dontShow.isChecked()) prefs.edit().putBoolean("rateShow", false).apply();
                dialog.dismiss();
            }
        });
        view.findViewById(R.id.rateButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Rating turns the prompt off whatever the check box says, and the dialog closes
                // before the store is opened.
                prefs.edit().putBoolean("rateShow", false).apply();
                dialog.dismiss();
                Uri page = Uri.parse("https://play.google.com/store/apps/details?id=" + activity.getPackageName());
                // The store app first; if it is missing, any handler of the address, such as a browser.
                try {
                    activity.startActivity(new Intent(Intent.ACTION_VIEW, page).setPackage("com.android.vending"));
                } catch (Exception ex) {
                    activity.startActivity(new Intent(Intent.ACTION_VIEW, page));
                }
            }
        });
        dialog.setContentView(view);
        dialog.show();
    }
}
