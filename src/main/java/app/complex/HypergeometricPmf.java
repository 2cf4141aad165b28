/*
 * Evaluates inputs A to D in order into outA to outD. It then passes the four complex values to
 * ComplexFunctions.hypergeometricPmf, which writes the caller's output array.
 */
package app.complex;

public class HypergeometricPmf extends CurveTransform {

    private CurveTransform inputA;
    private CurveTransform inputB;
    private CurveTransform inputC;
    private CurveTransform inputD;
    /**
     * Field initializers allocate these before the constructor body runs. So each node, including
     * every node made by copy, has its own four buffers.
     */
    double[] outA = new double[2];
    double[] outB = new double[2];
    double[] outC = new double[2];
    double[] outD = new double[2];

    public HypergeometricPmf(CurveTransform a, CurveTransform b, CurveTransform c, CurveTransform d) {
        inputA = a;
        inputB = b;
        inputC = c;
        inputD = d;
    }

    @Override
    public CurveTransform copy() {
        // All four inputs are copied, so the copy shares no scratch arrays with this instance.
        return new HypergeometricPmf(inputA.copy(), inputB.copy(), inputC.copy(), inputD.copy());
    }

    @Override
    public void apply(double x, double y, double t, double[] output) {
        inputA.apply(x, y, t, outA);
        inputB.apply(x, y, t, outB);
        inputC.apply(x, y, t, outC);
        inputD.apply(x, y, t, outD);
        // Each of the four inputs gives a real part at index 0 and an imaginary part at index 1.
        ComplexFunctions.hypergeometricPmf(outA[0], outA[1], outB[0], outB[1], outC[0], outC[1], outD[0], outD[1], output);
    }

    @Override
    public Object clone() {
        // A deep copy through copy().
        return copy();
    }
}
