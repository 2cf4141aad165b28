/*
 * Keeps a launch count in the "launch" preferences file; a static flag makes repeat calls within
 * one process return at once.
 */
package launch;

import android.app.Activity;
import android.content.SharedPreferences;

/**
 * Work done once per start of the app, from whichever screen opens first: counts the launches,
 * for the rate prompt (review.ReviewPrompt) to read.
 */
public class LaunchTasks {

    /** Every screen calls run from onCreate; the count goes up only once per process. */
    static boolean done = false;

    public static void run(Activity activity) {
        if (done) return;
        done = true;
        SharedPreferences prefs = activity.getSharedPreferences("launch", 0);
        // A missing count reads as 0, so the first start stores 1; apply updates memory at once
        // and writes to disk in the background.
        prefs.edit().putInt("launchCount", prefs.getInt("launchCount", 0) + 1).apply();
    }
}
