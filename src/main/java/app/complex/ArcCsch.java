/*
 * Evaluates one child transform, divides 1 by its value, and applies
 * ComplexFunctions.complexArcSinh to the quotient, all inside the caller's array.
 */
package app.complex;

// 1 unary: arccosech(w) = arcsinh(1 / w)
public class ArcCsch extends CurveTransform {
    private CurveTransform input;
    double[] inputOutput;

    public ArcCsch(CurveTransform input) {
        this.input = input;
        this.inputOutput = new double[2];
    }

    @Override
    public CurveTransform copy() {
        return new ArcCsch(input.copy());
    }

    @Override
    public void apply(double t, double maxLength, double maxi, double[] out) {
        input.apply(t, maxLength, maxi, inputOutput);

        double inputReal = inputOutput[0];
        double inputImaginary = inputOutput[1];

        ComplexFunctions.complexDivide(1.0, 0.0, inputReal, inputImaginary, out);
        // out holds the reciprocal; both parts are read as arguments before the result replaces
        // them. For example, w = 0.5 becomes 2 + 0i first.
        ComplexFunctions.complexArcSinh(out[0], out[1], out);
    }

    @Override
    public Object clone() {
        return copy();
    }
}
