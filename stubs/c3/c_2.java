// Stand-in for Google's User Messaging Platform ConsentInformation, reached under its shrunk name
// c3.c_2.
package c3;

import android.app.Activity;

/**
 * Only three methods are declared here; the library's ConsentInformation also has others, such as
 * reset, and an UNKNOWN status of 0.
 */
public interface c_2 {
    /** ConsentStatus.NOT_REQUIRED; 2 is REQUIRED, 3 OBTAINED */
    int NOT_REQUIRED = 1;

    /** requestConsentInfoUpdate */
    void b(Activity activity, d_2 params, b_2 onSuccess, a_2 onFailure);

    /** getConsentStatus */
    int c();

    /** isConsentFormAvailable */
    boolean a();

    /** OnConsentInfoUpdateSuccessListener */
    interface b_2 {
        void a();
    }

    /** OnConsentInfoUpdateFailureListener */
    interface a_2 {
        void a(e_2 error);
    }
}
