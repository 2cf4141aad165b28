/*
 * Feeds one source's value, evaluated into the field buffer out, to
 * ComplexFunctions.complexInverseTangent as a real and an imaginary double; that call fills the
 * caller's result array.
 */
package app.complex;

/**
 * Unary complex-valued transform: maps the output of one source.
 */
public class ExpIntegralEi extends CurveTransform {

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
    public ExpIntegralEi(CurveTransform s) {
        // Only the reference is kept, and a null source is not rejected here. It fails with
        // NullPointerException at the first apply or copy.
        this.source = s;
    }

    @Override
    public CurveTransform copy() {
        return new ExpIntegralEi(this.source.copy());
    }

    @Override
    public void apply(double u, double v, double arcMm, double[] result) {
        // The source writes to the scratch buffer so the mapping reads a stable input.
        this.source.apply(u, v, arcMm, this.out);
        ComplexFunctions.complexInverseTangent(this.out[0], this.out[1], result);
    }

    @Override
    public Object clone() {
        return this.copy();
    }

}
