/*
 * Evaluates one child into a private array and passes its real and imaginary parts to
 * ComplexFunctions.complexTanh, which fills output.
 */
package app.complex;

public class Tanh extends CurveTransform {

    private CurveTransform inputA;
    double[] outA;

    public Tanh(CurveTransform a) {
        inputA = a;
        outA = new double[2];
    }

    @Override
    public CurveTransform copy() {
        // Copies the input so the copy has its own scratch array.
        return new Tanh(inputA.copy());
    }

    @Override
    public void apply(double x, double y, double t, double[] output) {
        // The child fills outA, and only the final call writes output.
        inputA.apply(x, y, t, outA);
        ComplexFunctions.complexTanh(outA[0], outA[1], output);
    }

    @Override
    public Object clone() {
        return copy();
    }
}
