/*
 * Evaluates one child transform, forms the reciprocal of its value, and takes the complex arc sine
 * of that reciprocal.
 */
package app.complex;

public class ArcCsc extends CurveTransform {

    private CurveTransform inputA;
    double[] outA;

    public ArcCsc(CurveTransform a) {
        // The child is stored by reference rather than copied. The buffer allocated below belongs
        // to this instance alone.
        inputA = a;
        outA = new double[2];
    }

    @Override
    public CurveTransform copy() {
        // Copies the input so the copy has its own scratch array.
        return new ArcCsc(inputA.copy());
    }

    @Override
    public void apply(double x, double y, double t, double[] output) {
        // The child fills outA, which stays separate from output so the division can read it while
        // writing output.
        inputA.apply(x, y, t, outA);
        // Reciprocal of the input first, then the arc sine of that.
        ComplexFunctions.complexDivide(1, 0, outA[0], outA[1], output);
        // The arc sine reads its arguments before writing, so output serves as both source and
        // target here, and no second scratch array is needed.
        ComplexFunctions.complexArcSin(output[0], output[1], output);
    }

    @Override
    public Object clone() {
        return copy();
    }
}
