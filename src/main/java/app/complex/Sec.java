/*
 * Computes the complex secant of a child transform's output by writing its cosine into out and
 * then dividing 1 + 0i by that cosine.
 */
package app.complex;

// 1 unary: 1 / cos(w)
public class Sec extends CurveTransform {
    private CurveTransform input;
    double[] inputOutput;

    public Sec(CurveTransform input) {
        this.input = input;
        this.inputOutput = new double[2];
    }

    @Override
    public CurveTransform copy() {
        return new Sec(input.copy());
    }

    @Override
    public void apply(double t, double maxLength, double maxi, double[] out) {
        input.apply(t, maxLength, maxi, inputOutput);

        double inputReal = inputOutput[0];
        double inputImaginary = inputOutput[1];

        ComplexFunctions.complexCos(inputReal, inputImaginary, out);
        // Divides 1 + 0i by the cosine just stored in out and writes the quotient back into the
        // same array.
        ComplexFunctions.complexDivide(1.0, 0.0, out[0], out[1], out);
    }

    @Override
    public Object clone() {
        return copy();
    }
}
