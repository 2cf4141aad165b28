/*
 * Evaluates one child transform and passes its real and imaginary parts to
 * ComplexFunctions.arcminToRadians. The result is written to the caller's array.
 */
package app.complex;

public class ArcminutesToRadians extends CurveTransform {
    /**
     * Buffer reused on every call, so evaluate is not reentrant for one instance.
     */
    private CurveTransform input;
    double[] inputOutput;

    /**
     * The constructor keeps the given child by reference; only copy() produces an unshared child.
     */
    public ArcminutesToRadians(CurveTransform input) {
        this.input = input;
        this.inputOutput = new double[2];
    }

    @Override
    public CurveTransform copy() {
        // Copies the child, so the copy shares no scratch state with this instance.
        return new ArcminutesToRadians(input.copy());
    }

    @Override
    public void apply(double t, double maxLength, double maxi, double[] out) {
        // The child writes into this instance's buffer; out is touched only by the conversion call
        // below.
        input.apply(t, maxLength, maxi, inputOutput);

        double inputReal = inputOutput[0];
        double inputImaginary = inputOutput[1];

        ComplexFunctions.arcminToRadians(inputReal, inputImaginary, out);
    }

    /**
     * Returns copy() rather than a shallow Object clone, so no child is shared.
     */
    @Override
    public Object clone() {
        return copy();
    }
}
