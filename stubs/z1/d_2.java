// Stand-in for the Google Mobile Ads RewardedAdLoadCallback, reached under its shrunk name z1.d_2.
package z1;

import h1.l_2;

public abstract class d_2 {
    /** onAdLoaded */
    public void b(Object ad) {
    }

    /** onAdFailedToLoad */
    public void a(l_2 error) {
    }
}
