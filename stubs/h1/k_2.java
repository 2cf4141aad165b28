// Stand-in for the Google Mobile Ads FullScreenContentCallback, reached under its shrunk name
// h1.k_2.
package h1;

public abstract class k_2 {
    /** onAdDismissedFullScreenContent */
    public void b() {
    }

    /** onAdShowedFullScreenContent */
    public void e() {
    }
}
