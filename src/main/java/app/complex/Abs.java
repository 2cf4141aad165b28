/*
 * Wraps one child transform: apply has the child write into the private two-slot buffer outA, then
 * passes both slots to complexModulusReal, which fills the caller's output array.
 */
package app.complex;

public class Abs extends CurveTransform {

    private CurveTransform inputA;
    double[] outA;

    public Abs(CurveTransform a) {
        inputA = a;
        outA = new double[2];
    }

    @Override
    public CurveTransform copy() {
        // Copies the input so the copy has its own scratch array.
        return new Abs(inputA.copy());
    }

    @Override
    public void apply(double x, double y, double t, double[] output) {
        inputA.apply(x, y, t, outA);
        ComplexFunctions.complexModulusReal(outA[0], outA[1], output);
    }

    @Override
    public Object clone() {
        return copy();
    }
}
