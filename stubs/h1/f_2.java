// Stand-in for the Google Mobile Ads AdRequest and its Builder, reached under the shrunk names
// h1.f_2 and h1.f_2.a_2.
package h1;

public class f_2 {
    public static class a_2 {
        /** build */
        public f_2 c() {
            return new f_2();
        }
    }
}
