// Stand-in for the Google Mobile Ads InterstitialAd, reached under its shrunk name s1.a_2.
// It serves no ad: a load reports "no fill" (code 3), unless a test has handed in an ad through
// served, and showing an ad displays nothing and calls no callback by itself.
package s1;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import h1.f_2;
import h1.k_2;
import h1.l_2;

public class a_2 {
    /** Set by a test only: the ad that the next load delivers. */
    public static a_2 served;

    protected k_2 callback;

    /** load */
    public static void b(Context context, String adUnitId, f_2 request, final b_2 loadCallback) {
        final a_2 ad = served;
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
    public void e(Activity activity) {
    }
}
