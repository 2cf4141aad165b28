/*
 * Wraps a GET request to a URL so that successful responses and errors both reach the same ag0
 * listener; errors go through a ResponseCallbackAdapter handed to the superclass. An ff0 record of
 * the request is opened at construction. It is completed when a response is delivered, before the
 * listener sees that response.
 */
package app.network;

import com.google.android.gms.internal.ads.ag0;
import com.google.android.gms.internal.ads.ff0;
import com.google.android.gms.internal.ads.ib;
import com.google.android.gms.internal.ads.ja;
import com.google.android.gms.internal.ads.na;
import com.google.android.gms.internal.ads.ra;

import java.util.Map;

public final class HttpGetRequest extends na {
    private final ag0 listener;
    private final ff0 requestInfo;

    public HttpGetRequest(String url, Map headers, ag0 listener) {
        super(0, url, new ResponseCallbackAdapter(listener));
        this.listener = listener;
        this.requestInfo = new ff0(null);
        // The ff0 record is given the URL and "GET" at construction, so it already exists when o
        // later adds response data to it.
        this.requestInfo.d(url, "GET", null, null);
    }

    @Override
    protected final ra h(ja networkResponse) {
        return ra.b(networkResponse, ib.b(networkResponse));
    }

    @Override
    protected final void o(Object response) {
        ja networkResponse = (ja) response;
        this.requestInfo.f(networkResponse.c, networkResponse.a);
        ff0 requestInfo = this.requestInfo;
        byte[] body = networkResponse.b;
        // The response body is only recorded when enabled and present.
        if (ff0.k() && body != null) {
            requestInfo.h(body);
        }
        // The listener runs last, after requestInfo has been updated with the response fields and
        // any body.
        this.listener.e(networkResponse);
    }
}
