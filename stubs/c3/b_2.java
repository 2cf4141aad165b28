// Stand-in for Google's User Messaging Platform ConsentForm, reached under its shrunk name c3.b_2.
package c3;

import android.app.Activity;

/**
 * Nothing in these stubs ever produces a form, since loading always fails, so show is never
 * reached.
 */
public interface b_2 {
    /** show */
    void a(Activity activity, a_2 onDismissed);

    /** OnConsentFormDismissedListener */
    interface a_2 {
        void a(e_2 error);
    }
}
