// Stand-in for the Google Mobile Ads AdListener, reached under its shrunk name h1.c_2.
package h1;

public abstract class c_2 {
    /** onAdFailedToLoad */
    public void e(l_2 error) {
    }
}
