package app.complex;

/**
 * Binary complex-valued transform: combines the outputs of two sources.
 */
public class Divide extends CurveTransform {

    /**
     * Sources are owned by this node; copy() deep-copies both, so a copy never shares a source
     * with the original.
     */
    private CurveTransform first;
    private CurveTransform second;
    /**
     * Per-instance scratch buffers reused on every apply, so one instance must not be evaluated
     * from two threads at once.
     */
    double[] firstOut = new double[2];
    double[] secondOut = new double[2];

    /**
     * @param a first complex-valued source
     * @param b second complex-valued source
     */
    public Divide(CurveTransform a, CurveTransform b) {
        this.first = a;
        this.second = b;
    }

    @Override
    public CurveTransform copy() {
        return new Divide(this.first.copy(), this.second.copy());
    }

    @Override
    public void apply(double u, double v, double arcMm, double[] result) {
        // Both sources are evaluated at the same (u, v, arcMm) before combining; result may be
        // written only after both reads.
        this.first.apply(u, v, arcMm, this.firstOut);
        this.second.apply(u, v, arcMm, this.secondOut);
        ComplexFunctions.complexDivide(this.firstOut[0], this.firstOut[1], this.secondOut[0], this.secondOut[1], result);
    }

    @Override
    public Object clone() {
        return this.copy();
    }

}
