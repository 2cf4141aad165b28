// Stand-in for the Google Mobile Ads OnInitializationCompleteListener, reached under its shrunk
// name n1.c_2.
package n1;

public interface c_2 {
    /** onInitializationComplete */
    void a(b_2 status);
}
