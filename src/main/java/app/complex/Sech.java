/*
 * Evaluates one child, passes its value through ComplexFunctions.complexCosh into out, then
 * divides 1 + 0i by that value with ComplexFunctions.complexDivide, again into out.
 */
package app.complex;

// 1 unary: 1 / cosh(w)
public class Sech extends CurveTransform {
    private CurveTransform input;
    double[] inputOutput;

    public Sech(CurveTransform input) {
        this.input = input;
        this.inputOutput = new double[2];
    }

    @Override
    public CurveTransform copy() {
        return new Sech(input.copy());
    }

    @Override
    public void apply(double t, double maxLength, double maxi, double[] out) {
        // The child writes to its own buffer, so out can hold the intermediate value.
        input.apply(t, maxLength, maxi, inputOutput);

        double inputReal = inputOutput[0];
        double inputImaginary = inputOutput[1];

        // The first call fills out, and the second reads it back as the divisor, so these two
        // calls must stay in this order; out is written twice on each apply.
        ComplexFunctions.complexCosh(inputReal, inputImaginary, out);
        // Reading out[0] and out[1] as arguments happens before the call writes to out, so using
        // out as both divisor and destination is harmless.
        ComplexFunctions.complexDivide(1.0, 0.0, out[0], out[1], out);
    }

    @Override
    public Object clone() {
        return copy();
    }
}
