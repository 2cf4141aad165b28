/*
 * Combines two sources with ComplexFunctions.exponentialPdf. apply evaluates first, then second,
 * at identical arguments into separate field buffers, then passes first's real and imaginary parts
 * and then second's, writing into result.
 */
package app.complex;

/**
 * Binary complex-valued transform: combines the outputs of two sources.
 */
public class ExponentialPdf extends CurveTransform {

    /**
     * Both sources are owned here; copy() deep-copies them so copies share nothing.
     */
    private CurveTransform first;
    private CurveTransform second;
    /**
     * Scratch buffers reused on every apply; not for concurrent use on one instance.
     */
    double[] firstOut = new double[2];
    double[] secondOut = new double[2];

    /**
     * @param a first complex-valued source
     * @param b second complex-valued source
     */
    public ExponentialPdf(CurveTransform a, CurveTransform b) {
        // Stores the references without copying and without a null check, so a null source fails
        // with NullPointerException on the first apply or copy.
        this.first = a;
        this.second = b;
    }

    @Override
    public CurveTransform copy() {
        return new ExponentialPdf(this.first.copy(), this.second.copy());
    }

    @Override
    public void apply(double u, double v, double arcMm, double[] result) {
        // Both sources are evaluated at the same point before the combine, each into its own
        // buffer.
        this.first.apply(u, v, arcMm, this.firstOut);
        this.second.apply(u, v, arcMm, this.secondOut);
        // Argument order follows source order as real/imaginary pairs; swapping sources changes
        // the result.
        ComplexFunctions.exponentialPdf(this.firstOut[0], this.firstOut[1], this.secondOut[0], this.secondOut[1], result);
    }

    @Override
    public Object clone() {
        // Returns copy(), a deep copy, rather than the shallow field copy Object.clone would make,
        // which would share the scratch buffers.
        return this.copy();
    }

}
