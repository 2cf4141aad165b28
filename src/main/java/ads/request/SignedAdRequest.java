/*
 * Ad request that accepts every AdRequestBase constructor argument plus an hu value. All other
 * arguments go unchanged to the superclass, and the extra value is kept in its own final field.
 */
package ads.request;

import android.content.Context;
import android.location.Location;
import android.os.Bundle;

import com.google.android.gms.internal.ads.hu;

public class SignedAdRequest extends AdRequestBase {
  private final hu signals;

  public SignedAdRequest(Context context, String adUnitId,
					  			Bundle additionalParameters,
					  			Bundle extras,
					  			boolean isTestDevice,
					  			Location location,
					  			int gender,
					  			int titleId,
					  			String locationString,
                  String creditsString,
					  			hu signals) {
	  // Arguments are forwarded in the same order the superclass constructor takes them; swapping
	  // locationString and creditsString would compile but mix up the two strings.
	  super(context, adUnitId, additionalParameters, extras, isTestDevice, location, gender, titleId, locationString, creditsString);
	  this.signals = signals;
  }
}
