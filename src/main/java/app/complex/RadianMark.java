/*
 * Evaluates one child into a private buffer and passes its real and imaginary parts to
 * ComplexFunctions.toComplexReal, which writes into out.
 */
package app.complex;

// 1 unary: radian mark: w in radians (real only)
public class RadianMark extends CurveTransform {
    private CurveTransform input;
    double[] inputOutput;

    public RadianMark(CurveTransform input) {
        this.input = input;
        this.inputOutput = new double[2];
    }

    @Override
    public CurveTransform copy() {
        return new RadianMark(input.copy());
    }

    @Override
    public void apply(double t, double maxLength, double maxi, double[] out) {
        input.apply(t, maxLength, maxi, inputOutput);

        // Index 0 is the real part and index 1 the imaginary part; both go on, even though the
        // result is meant to be real.
        double inputReal = inputOutput[0];
        double inputImaginary = inputOutput[1];

        ComplexFunctions.toComplexReal(inputReal, inputImaginary, out);
    }

    @Override
    public Object clone() {
        return copy();
    }
}
