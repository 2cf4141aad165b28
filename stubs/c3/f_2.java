// Stand-in for Google's User Messaging Platform entry point (UserMessagingPlatform), reached under
// its shrunk name c3.f_2. Consent is reported as not required and no consent form is available.
package c3;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class f_2 {
    /** getConsentInformation */
    public static c_2 a(Context context) {
        return new c_2() {
            @Override
            public void b(android.app.Activity activity, d_2 params, final c_2.b_2 onSuccess, c_2.a_2 onFailure) {
                // The parameters and the failure listener are ignored and success is always
                // reported, unlike the library, which updates the consent information from its
                // service and can call the failure listener.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override public void run() {
                        onSuccess.a();
                    }
                });
            }

            @Override
            public int c() {
                // A fixed status, unlike the library, which returns the status stored for the
                // device.
                return NOT_REQUIRED;
            }

            @Override
            public boolean a() {
                return false;
            }
        };
    }

    /** loadConsentForm: there is no form to load, so the failure listener hears of it. */
    public static void b(Context context, b_2 onLoaded, final a_2 onFailure) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override public void run() {
                // onLoaded is never called, while the library hands it a form when one can be
                // loaded.
                onFailure.b(new e_2());
            }
        });
    }

    /** OnConsentFormLoadSuccessListener */
    public interface b_2 {
        void a(c3.b_2 form);
    }

    /** OnConsentFormLoadFailureListener */
    public interface a_2 {
        void b(e_2 error);
    }
}
