// Stand-in for the Google Mobile Ads InitializationStatus, reached under its shrunk name n1.b_2.
package n1;

public interface b_2 {
}
