/*
 * Evaluates one child transform into a private buffer and writes the complex tangent of that value
 * to output.
 */
package app.complex;

public class Tan extends CurveTransform {

    private CurveTransform inputA;
    double[] outA;

    public Tan(CurveTransform a) {
        inputA = a;
        outA = new double[2];
    }

    @Override
    public CurveTransform copy() {
        // Copies the input so the copy has its own scratch array.
        return new Tan(inputA.copy());
    }

    @Override
    public void apply(double x, double y, double t, double[] output) {
        // After this call, index 0 of outA holds the real part and index 1 the imaginary part
        // passed on below.
        inputA.apply(x, y, t, outA);
        ComplexFunctions.complexTan(outA[0], outA[1], output);
    }

    @Override
    public Object clone() {
        return copy();
    }
}
