// Stand-in for the Google Mobile Ads banner view (AdView), reached under its shrunk name h1.h_2.
// It serves no ad: every load reports "no fill" (code 3) to the listener.
package h1;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

public class h_2 extends FrameLayout {
    g_2 adSize;
    String adUnitId;
    c_2 listener;

    public h_2(Context context) {
        super(context);
    }

    /** setAdSize */
    public void setAdSize(g_2 size) {
        adSize = size;
    }

    /** setAdUnitId */
    public void setAdUnitId(String id) {
        adUnitId = id;
    }

    /** setAdListener */
    public void setAdListener(c_2 listener) {
        this.listener = listener;
    }

    /** destroy */
    public void a() {
        // Only drops the listener.
        listener = null;
    }

    /** loadAd: no ad is available, so the listener hears "no fill" after the call returns. */
    public void b(f_2 request) {
        // A missing ad size or unit ID goes unchecked here, where AdView throws.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override public void run() {
                if (listener != null) listener.e(new l_2(l_2.NO_FILL));
            }
        });
    }
}
