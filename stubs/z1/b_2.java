// Stand-in for the Google Mobile Ads RewardItem, reached under its shrunk name z1.b_2.
package z1;

public interface b_2 {
}
