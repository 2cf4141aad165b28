/*
 * Evaluates two child transforms at the same (x, y, t) into private arrays and passes both complex
 * results, a before b, to ComplexFunctions.studentTCdf, which fills output.
 */
package app.complex;

public class StudentTCdf extends CurveTransform {

    private CurveTransform inputA;
    private CurveTransform inputB;
    /**
     * Two-slot scratch arrays, one per input, reused on every apply.
     */
    double[] outA;
    double[] outB;

    public StudentTCdf(CurveTransform a, CurveTransform b) {
        inputA = a;
        inputB = b;
        outA = new double[2];
        outB = new double[2];
    }

    @Override
    public CurveTransform copy() {
        // Both inputs are copied, so the copy shares no scratch arrays with this instance.
        return new StudentTCdf(inputA.copy(), inputB.copy());
    }

    @Override
    public void apply(double x, double y, double t, double[] output) {
        inputA.apply(x, y, t, outA);
        inputB.apply(x, y, t, outB);
        // Each input gives a real part at index 0 and an imaginary part at index 1.
        ComplexFunctions.studentTCdf(outA[0], outA[1], outB[0], outB[1], output);
    }

    @Override
    public Object clone() {
        return copy();
    }
}
