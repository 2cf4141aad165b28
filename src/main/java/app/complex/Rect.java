/*
 * Evaluates one child into a private two-slot buffer and passes its real and imaginary parts to
 * ComplexFunctions.stepHalf, which writes the result into the caller's out.
 */
package app.complex;

public class Rect extends CurveTransform {

    /**
     * Per-instance scratch for the child's result, so evaluate is not reentrant on one instance.
     */
    private CurveTransform input;
    double[] inputOutput;

    public Rect(CurveTransform input) {
        this.input = input;
        this.inputOutput = new double[2];
    }

    @Override
    public CurveTransform copy() {
        // Deep copy; copies can be evaluated in parallel because each owns fresh buffers.
        return new Rect(input.copy());
    }

    @Override
    public void apply(double t, double maxLength, double maxi, double[] out) {
        input.apply(t, maxLength, maxi, inputOutput);

        // The child writes into inputOutput and never into out, so out is written only by the
        // final call.
        double inputReal = inputOutput[0];
        double inputImaginary = inputOutput[1];

        ComplexFunctions.stepHalf(inputReal, inputImaginary, out);
    }

    @Override
    public Object clone() {
        return copy();
    }


}
