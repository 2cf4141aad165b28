/*
 * Evaluates three child transforms at the same (x, y, t) into private scratch arrays and passes
 * their results, in the order a, b, c, to ComplexFunctions.binomialTail, which fills output.
 */
package app.complex;

public class NegativeBinomialCdf extends CurveTransform {

    private CurveTransform inputA;
    private CurveTransform inputB;
    private CurveTransform inputC;
    /**
     * Scratch arrays of length 2, one per input, reused on every apply, so a single instance must
     * not serve two calls at once.
     */
    double[] outA;
    double[] outB;
    double[] outC;

    public NegativeBinomialCdf(CurveTransform a, CurveTransform b, CurveTransform c) {
        inputA = a;
        inputB = b;
        inputC = c;
        outA = new double[2];
        outB = new double[2];
        outC = new double[2];
    }

    @Override
    public CurveTransform copy() {
        // Each input is copied, so the copy shares no scratch arrays with this instance.
        return new NegativeBinomialCdf(inputA.copy(), inputB.copy(), inputC.copy());
    }

    @Override
    public void apply(double x, double y, double t, double[] output) {
        inputA.apply(x, y, t, outA);
        inputB.apply(x, y, t, outB);
        inputC.apply(x, y, t, outC);
        // Each input gives a real part at index 0 and an imaginary part at index 1.
        ComplexFunctions.binomialTail(outA[0], outA[1], outB[0], outB[1], outC[0], outC[1], output);
    }

    @Override
    public Object clone() {
        return copy();
    }
}
