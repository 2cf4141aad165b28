/*
 * Evaluates one child transform into a private buffer, then writes the complex ceiling of that
 * value to out.
 */
package app.complex;

// 1 unary: ceil(w)
public class Ceil extends CurveTransform {
    private CurveTransform input;
    /**
     * Reused on every apply, real part at index 0 and imaginary at 1, so one instance must not be
     * applied from two threads at once.
     */
    double[] inputOutput;

    public Ceil(CurveTransform input) {
        this.input = input;
        this.inputOutput = new double[2];
    }

    @Override
    public CurveTransform copy() {
        return new Ceil(input.copy());
    }

    @Override
    public void apply(double t, double maxLength, double maxi, double[] out) {
        input.apply(t, maxLength, maxi, inputOutput);

        double inputReal = inputOutput[0];
        double inputImaginary = inputOutput[1];

        ComplexFunctions.complexCeil(inputReal, inputImaginary, out);
    }

    @Override
    public Object clone() {
        return copy();
    }
}
