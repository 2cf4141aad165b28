/*
 * On startup, decides whether to show a reward prompt dialog, and records the user's answer. init
 * reads two preference values and the app's first install time. It shows a HelpDialog only when
 * the prompt is still enabled, the install is more than one and fewer than 30 whole days old, and
 * more than four whole days have passed since the last showing. RewardListener then stores the
 * time of this showing, and turns the prompt off for good if the button was pushed. The index
 * 253571 ties the dialog to its listener.
 */
package app.rewards;

import android.app.Activity;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import app.conversion.HelpDialog;

import zaltara.graphmaker.R;

public abstract class RewardMessage {

    public static void init(AppCompatActivity activity) {
        SharedPreferences prefs = activity.getSharedPreferences("reward_message", 0);
        boolean rewardShow = prefs.getBoolean("rewardShow", true);

        // If the package lookup fails, the install time stays 0, so daysSinceInstall is far above
        // 30 and the dialog is not shown.
        long firstInstallTime = 0;

        try {
            PackageManager pm = activity.getPackageManager();
            PackageInfo info = pm.getPackageInfo(activity.getPackageName(), 0);
            firstInstallTime = info.firstInstallTime;
        } catch (Exception ignoredException) {}

        long now = System.currentTimeMillis();
        long lastRewardShow =
                prefs.getLong("lastRewardShow", 0);
        // Integer division counts whole days only; for example, 4.9 days gives 4, which fails the
        // test for more than 4. With no stored lastRewardShow the base is 0, so the gap is large
        // and the test passes.
        long daysSinceRewardShow = (now - lastRewardShow) / 86_400_000;
        long daysSinceInstall = (now - firstInstallTime) / 86_400_000;

        if (rewardShow && daysSinceInstall > 1
                && daysSinceRewardShow > 4 && daysSinceInstall < 30) {
            String tag = "tagratemessfrag";
            HelpDialog frag = new HelpDialog();
            frag.setHelpListener(new RewardListener(activity));
            Bundle arguments = new Bundle();
            arguments.putInt("helpText", R.string.reward_message_text);
            arguments.putInt("index", 253571);
            frag.setArguments(arguments);
            frag.show(activity.getSupportFragmentManager(), tag);
        }
    }

    public static class RewardListener implements HelpDialog.HelpListener {

        Activity activity;

        public RewardListener(Activity activity) {
            this.activity = activity;
        }

        @Override
        public void onResult(boolean buttonPushed, int index) {
            // Only results that carry this dialog's index are handled; all others are ignored.
            if (index == 253571) {
                // The show time is stored whichever way the dialog was closed, which restarts the
                // four-day wait; commit writes the change synchronously.
                activity.getSharedPreferences("reward_message", 0)
                        .edit()
                        .putLong("lastRewardShow", System.currentTimeMillis())
                        .commit();
                if (buttonPushed) {
                    activity.getSharedPreferences("reward_message", 0)
                            .edit()
                            .putBoolean("rewardShow", false)
                            .commit();
                }
            }
        }
    }
}
