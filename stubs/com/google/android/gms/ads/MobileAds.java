// Stand-in for the Google Mobile Ads entry point com.google.android.gms.ads.MobileAds. It starts
// no ad service; initialize reports completion after the call returns.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class MobileAds {
    static float appVolume = 1.0f;

    /**
     * No ad service starts here; the listener just gets an empty status.
     */
    public static void initialize(Context context, final n1.c_2 listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override public void run() {
                listener.a(new n1.b_2() {});
            }
        });
    }

    public static void setAppVolume(float volume) {
        appVolume = volume;
    }
}
