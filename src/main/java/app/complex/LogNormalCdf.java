/*
 * Combines three sources through ComplexFunctions.logNormalCdf. apply evaluates first, second and
 * third at identical arguments into separate field buffers, then passes six doubles as real,
 * imaginary pairs in source order, and the call writes result. copy builds a new node around
 * copies of all three sources, so no two trees share scratch space.
 */
package app.complex;

/**
 * Ternary complex-valued transform: combines the outputs of three sources.
 */
public class LogNormalCdf extends CurveTransform {

    /**
     * The three sources are owned by this node and deep-copied by copy().
     */
    private CurveTransform first;
    private CurveTransform second;
    private CurveTransform third;
    /**
     * Scratch buffers reused across calls; one instance must not be evaluated concurrently.
     */
    double[] firstOut = new double[2];
    double[] secondOut = new double[2];
    double[] thirdOut = new double[2];

    /**
     * @param a first complex-valued source
     * @param b second complex-valued source
     * @param c third complex-valued source
     */
    public LogNormalCdf(CurveTransform a, CurveTransform b, CurveTransform c) {
        // Stored as given, without copying, so a null source throws NullPointerException at the
        // first apply or copy.
        this.first = a;
        this.second = b;
        this.third = c;
    }

    @Override
    public CurveTransform copy() {
        return new LogNormalCdf(this.first.copy(), this.second.copy(), this.third.copy());
    }

    @Override
    public void apply(double u, double v, double arcMm, double[] result) {
        // Sources evaluated in order at the same point, each into its own buffer, before
        // combining.
        this.first.apply(u, v, arcMm, this.firstOut);
        this.second.apply(u, v, arcMm, this.secondOut);
        this.third.apply(u, v, arcMm, this.thirdOut);
        // Arguments are real/imaginary pairs in source order; reordering changes the result.
        ComplexFunctions.logNormalCdf(this.firstOut[0], this.firstOut[1], this.secondOut[0], this.secondOut[1], this.thirdOut[0], this.thirdOut[1], result);
    }

    @Override
    public Object clone() {
        // Deep, through copy(), so the clone owns fresh buffers.
        return this.copy();
    }

}
