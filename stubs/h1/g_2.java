// Stand-in for the Google Mobile Ads AdSize, reached under its shrunk name h1.g_2.
package h1;

public class g_2 {
    /** BANNER, 320 x 50 dp */
    public static final g_2 i = new g_2(320, 50);
    /** FULL_BANNER, 468 x 60 dp */
    public static final g_2 j = new g_2(468, 60);
    /** LEADERBOARD, 728 x 90 dp */
    public static final g_2 l = new g_2(728, 90);

    public final int width;
    public final int height;

    public g_2(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
