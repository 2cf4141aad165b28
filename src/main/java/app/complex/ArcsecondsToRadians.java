/*
 * Evaluates one source transform into a scratch buffer and passes its real and imaginary parts to
 * ComplexFunctions.arcsecToRadians. The result lands in the caller's array.
 */
package app.complex;

/**
 * Unary complex-valued transform: maps the output of one source.
 */
public class ArcsecondsToRadians extends CurveTransform {

    /**
     * The source is owned here and deep-copied by copy().
     */
    private CurveTransform source;
    /**
     * Reused scratch buffer; keeps apply allocation-free but not thread-safe per instance.
     */
    double[] out = new double[2];

    /**
     * @param s complex-valued source
     */
    public ArcsecondsToRadians(CurveTransform s) {
        // Only the source is set here. The scratch buffer is created by its field initializer, so
        // each instance, copies included, gets a new one.
        this.source = s;
    }

    @Override
    public CurveTransform copy() {
        return new ArcsecondsToRadians(this.source.copy());
    }

    @Override
    public void apply(double u, double v, double arcMm, double[] result) {
        // The source writes into the scratch buffer, not result, so result may alias nothing the
        // source reads.
        this.source.apply(u, v, arcMm, this.out);
        // The buffer's two parts are read as doubles before result is written, so result may even
        // be this.out without corrupting the inputs.
        ComplexFunctions.arcsecToRadians(this.out[0], this.out[1], result);
    }

    /**
     * clone delegates to copy(), so it gives the same deep, unshared tree.
     */
    @Override
    public Object clone() {
        return this.copy();
    }

}
