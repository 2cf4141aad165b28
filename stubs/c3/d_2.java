// Stand-in for Google's User Messaging Platform ConsentRequestParameters and its Builder, reached
// under the shrunk names c3.d_2 and c3.d_2.a_2.
package c3;

public class d_2 {
    /**
     * Only the under-age tag is kept; the library's parameters also carry debug settings, and the
     * stub's f_2 never reads these.
     */
    final boolean underAgeOfConsent;

    d_2(boolean underAgeOfConsent) {
        this.underAgeOfConsent = underAgeOfConsent;
    }

    public static class a_2 {
        boolean underAgeOfConsent;

        /** setTagForUnderAgeOfConsent */
        public a_2 b(boolean underAge) {
            underAgeOfConsent = underAge;
            return this;
        }

        /** build */
        public d_2 a() {
            return new d_2(underAgeOfConsent);
        }
    }
}
