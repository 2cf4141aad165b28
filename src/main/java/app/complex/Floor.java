/*
 * Evaluates one child transform into a private buffer and writes the complex floor of that value
 * to output.
 */
package app.complex;

public class Floor extends CurveTransform {

    private CurveTransform inputA;
    double[] outA;

    public Floor(CurveTransform a) {
        inputA = a;
        outA = new double[2];
    }

    @Override
    public CurveTransform copy() {
        // Copies the input so the copy has its own scratch array.
        return new Floor(inputA.copy());
    }

    @Override
    public void apply(double x, double y, double t, double[] output) {
        // The child fills outA first, and both parts are read only after it returns.
        inputA.apply(x, y, t, outA);
        ComplexFunctions.complexFloor(outA[0], outA[1], output);
    }

    @Override
    public Object clone() {
        return copy();
    }
}
