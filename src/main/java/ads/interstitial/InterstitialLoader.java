/*
 * Runnable that loads an ad from run() and keeps the four inputs from its constructor in public
 * final fields. It builds a u00 from the context and ad unit id, then calls f with the converted
 * request and the load listener; no result is returned.
 */
package ads.interstitial;

import android.content.Context;

import com.google.android.gms.internal.ads.h80;
import com.google.android.gms.internal.ads.u00;

import ads.AdRequestProvider;

/**
 * {@link Runnable} used to load an ad.
 */
public final class InterstitialLoader implements Runnable {
  public final Context context;
  public final String adUnitId;
  public final AdRequestProvider requestProvider;
  public final AdLoadListener loadListener;

  public InterstitialLoader(Context context, String adUnitId,
                            AdRequestProvider requestProvider,
                            AdLoadListener loadListener) {
    this.context = context;
    this.adUnitId = adUnitId;
    this.requestProvider = requestProvider;
    this.loadListener = loadListener;
  }

  @Override
  public void run() {
	  try {
		  // requestProvider.toInternalRequest() is called on each run, so the request is rebuilt
		  // every time the runnable executes.
		  new u00(context, adUnitId).f(requestProvider.toInternalRequest(), loadListener);
	  } catch (IllegalStateException e) {
      // Only IllegalStateException is caught; it is passed with the "InterstitialAd.load" label to
      // h80, and any other exception propagates to whatever thread runs this.
      h80.c(context).a(e, "InterstitialAd.load");
	  }
  }
}
