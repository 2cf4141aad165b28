// Stand-in for the Google Mobile Ads OnUserEarnedRewardListener, reached under its shrunk name
// h1.o_2.
package h1;

public interface o_2 {
    /** onUserEarnedReward */
    void a(z1.b_2 reward);
}
