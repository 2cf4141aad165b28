/*
 * Evaluates its single child into inputOutput, then passes that value as separate real and
 * imaginary doubles to ComplexFunctions.degreesToRadians, which writes the result into the
 * caller's array.
 */
package app.complex;

public class DegreesToRadians extends CurveTransform {
    /**
     * Buffer reused on every call; one instance must not be evaluated from two threads.
     */
    private CurveTransform input;
    double[] inputOutput;

    public DegreesToRadians(CurveTransform input) {
        this.input = input;
        this.inputOutput = new double[2];
    }

    @Override
    public CurveTransform copy() {
        // Copies the child, giving the copy its own scratch buffer.
        return new DegreesToRadians(input.copy());
    }

    @Override
    public void apply(double t, double maxLength, double maxi, double[] out) {
        // Arguments go to the child unchanged, so the whole subtree sees the same evaluation
        // point.
        input.apply(t, maxLength, maxi, inputOutput);

        double inputReal = inputOutput[0];
        double inputImaginary = inputOutput[1];

        ComplexFunctions.degreesToRadians(inputReal, inputImaginary, out);
    }

    @Override
    public Object clone() {
        return copy();
    }
}
