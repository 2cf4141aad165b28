// Stand-in for the Google Mobile Ads RewardedAd, reached under its shrunk name z1.c_2.
// It serves no ad and grants no reward: a load reports "no fill" (code 3), unless a test has
// handed in an ad through served, and showing an ad displays nothing and calls nothing by itself.
package z1;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import h1.f_2;
import h1.k_2;
import h1.l_2;
import h1.o_2;

public class c_2 {
    /** Set by a test only: the ad that the next load delivers. */
    public static c_2 served;

    protected k_2 callback;

    /** load */
    public static void b(Context context, String adUnitId, f_2 request, final d_2 loadCallback) {
        final c_2 ad = served;
        served = null;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override public void run() {
                if (ad != null) loadCallback.b(ad); else loadCallback.a(new l_2(l_2.NO_FILL));
            }
        });
    }

    /** setFullScreenContentCallback */
    public void c(k_2 callback) {
        this.callback = callback;
    }

    /** show */
    public void d(Activity activity, o_2 rewardListener) {
    }
}
