// Stand-in for the Google Mobile Ads LoadAdError, reached under its shrunk name h1.l_2.
package h1;

public class l_2 {
    /** ERROR_CODE_NO_FILL */
    public static final int NO_FILL = 3;

    final int code;

    public l_2(int code) {
        this.code = code;
    }

    /** getCode */
    public int a() {
        return code;
    }
}
