/*
 * Applies the complex cosine to another transform's output: apply evaluates the wrapped source
 * into a reusable pair, then passes its real and imaginary parts to ComplexFunctions.
 */
package app.complex;

public class Cos extends CurveTransform {
    private CurveTransform input;
    double[] inputOutput;

    public Cos(CurveTransform input) {
        this.input = input;
        // Scratch pair, real at index 0 and imaginary at 1, overwritten on each apply call.
        this.inputOutput = new double[2];
    }

    @Override
    public CurveTransform copy() {
        return new Cos(input.copy());
    }

    @Override
    public void apply(double t, double maxLength, double maxi, double[] out) {
        input.apply(t, maxLength, maxi, inputOutput);

        double inputReal = inputOutput[0];
        double inputImaginary = inputOutput[1];

        ComplexFunctions.complexCos(inputReal, inputImaginary, out);
    }

    @Override
    public Object clone() {
        return copy();
    }
}
