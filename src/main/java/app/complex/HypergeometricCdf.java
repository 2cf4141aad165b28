/*
 * Combines four sources with ComplexFunctions.hypergeometricCdf. apply evaluates first through
 * fourth at the same arguments, each into a dedicated field buffer, then passes eight doubles as
 * real, imaginary pairs in source order, and the call writes result. copy builds a new node around
 * copies of all four sources, which is what gives each tree its own buffers; clone does the same.
 */
package app.complex;

/**
 * Quaternary complex-valued transform: combines the outputs of four sources.
 */
public class HypergeometricCdf extends CurveTransform {

    /**
     * The four sources are owned by this node; copy() deep-copies each so copies share nothing.
     */
    private CurveTransform first;
    private CurveTransform second;
    private CurveTransform third;
    private CurveTransform fourth;
    /**
     * One scratch buffer per source, reused on every call; one instance must not be evaluated
     * concurrently.
     */
    double[] firstOut = new double[2];
    double[] secondOut = new double[2];
    double[] thirdOut = new double[2];
    double[] fourthOut = new double[2];

    /**
     * @param a first complex-valued source
     * @param b second complex-valued source
     * @param c third complex-valued source
     * @param d fourth complex-valued source
     */
    public HypergeometricCdf(CurveTransform a, CurveTransform b, CurveTransform c, CurveTransform d) {
        // References are stored as given with no null check here, so a null source throws
        // NullPointerException at the first apply or copy.
        this.first = a;
        this.second = b;
        this.third = c;
        this.fourth = d;
    }

    @Override
    public CurveTransform copy() {
        // Java evaluates these arguments left to right, so the sources are copied first to fourth
        // before the new node is built.
        return new HypergeometricCdf(this.first.copy(), this.second.copy(), this.third.copy(), this.fourth.copy());
    }

    @Override
    public void apply(double u, double v, double arcMm, double[] result) {
        // All four sources are evaluated at the same point, in order, before the combine reads any
        // buffer.
        this.first.apply(u, v, arcMm, this.firstOut);
        this.second.apply(u, v, arcMm, this.secondOut);
        this.third.apply(u, v, arcMm, this.thirdOut);
        this.fourth.apply(u, v, arcMm, this.fourthOut);
        // Eight doubles are passed as four real/imaginary pairs in source order; reordering
        // changes the result.
        ComplexFunctions.hypergeometricCdf(this.firstOut[0], this.firstOut[1], this.secondOut[0], this.secondOut[1], this.thirdOut[0], this.thirdOut[1], this.fourthOut[0], this.fourthOut[1], result);
    }

    @Override
    public Object clone() {
        return this.copy();
    }

}
