/*
 * A Runnable that loads an app-open ad. The constructor captures the context, ad unit id, request
 * provider, format and load callback, and run passes them to a loader object and starts it.
 */
package app.ads.load;

import android.content.Context;

import com.google.android.gms.internal.ads.h80;
import com.google.android.gms.internal.ads.sl;

import ads.AdRequestProvider;

public final class AppOpenLoadTask implements Runnable {

    public final Context context;

    public final String adUnitId;

    public final AdRequestProvider adRequest;

    public final int adFormat;

    public final AdCallbacks.LoadCallback loadCallback;

    public AppOpenLoadTask(Context context, String adUnitId, AdRequestProvider request, int format, AdCallbacks.LoadCallback loadCallback) {
        this.context = context;
        this.adUnitId = adUnitId;
        this.adRequest = request;
        this.adFormat = format;
        this.loadCallback = loadCallback;
    }

    @Override
    public final void run() {
        Context context = this.context;
        String id = this.adUnitId;
        AdRequestProvider request = this.adRequest;
        int format = this.adFormat;
        AdCallbacks.LoadCallback callback = this.loadCallback;

        try {
            // getRequest is called on each run, on whichever thread executes this task.
            new sl(context, id, request.getRequest(), format, callback).a();
        } catch (IllegalStateException e) {
            h80.c(context).a(e, "AppOpenAd.load");
        }
    }

}
