/*
 * Maps one complex-valued source through ComplexFunctions.roundComplex: apply fills a reusable
 * scratch pair from the source, then passes real and imaginary parts on, writing into the caller's
 * array.
 */
package app.complex;

// 1 unary: round(w)
public class Round extends CurveTransform {
    private CurveTransform input;
    double[] inputOutput;

    public Round(CurveTransform input) {
        this.input = input;
        this.inputOutput = new double[2];
    }

    @Override
    public CurveTransform copy() {
        return new Round(input.copy());
    }

    @Override
    public void apply(double t, double maxLength, double maxi, double[] out) {
        // The same three arguments go to the source unchanged.
        input.apply(t, maxLength, maxi, inputOutput);

        double inputReal = inputOutput[0];
        double inputImaginary = inputOutput[1];

        ComplexFunctions.roundComplex(inputReal, inputImaginary, out);
    }

    @Override
    public Object clone() {
        return copy();
    }
}
