// Stand-in for the Google Mobile Ads InterstitialAdLoadCallback, reached under its shrunk name
// s1.b_2.
package s1;

import h1.l_2;

public abstract class b_2 {
    /** onAdLoaded */
    public void b(Object ad) {
    }

    /** onAdFailedToLoad */
    public void a(l_2 error) {
    }
}
