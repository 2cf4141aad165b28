/*
 * Lets HttpGetRequest pass its listener where a pa is expected, so each a(ua) call reaches the
 * listener's f method.
 */
package app.network;

import com.google.android.gms.internal.ads.ag0;
import com.google.android.gms.internal.ads.pa;
import com.google.android.gms.internal.ads.ua;

/**
 * Forwards request errors to the wrapped callback.
 */
final class ResponseCallbackAdapter implements pa {
    final ag0 callback;

    ResponseCallbackAdapter(ag0 callback) {
        this.callback = callback;
    }

    @Override
    public final void a(ua response) {
        callback.f(response);
    }
}
