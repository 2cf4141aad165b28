/*
 * Applies ComplexFunctions.complexDigamma to the value of one child. apply evaluates the child
 * into this node's two-element buffer and forwards its real and imaginary parts, with the caller's
 * array as destination.
 */
package app.complex;

public class Digamma extends CurveTransform {
    /**
     * Scratch buffer overwritten on every call, so evaluate is not reentrant per instance.
     */
    private CurveTransform input;
    double[] inputOutput;

    public Digamma(CurveTransform input) {
        this.input = input;
        // Allocated here once; apply reuses it, so evaluation allocates nothing.
        this.inputOutput = new double[2];
    }

    @Override
    public CurveTransform copy() {
        // Copies the child, so the copy shares no buffer with this instance.
        return new Digamma(input.copy());
    }

    @Override
    public void apply(double t, double maxLength, double maxi, double[] out) {
        input.apply(t, maxLength, maxi, inputOutput);

        double inputReal = inputOutput[0];
        double inputImaginary = inputOutput[1];

        ComplexFunctions.complexDigamma(inputReal, inputImaginary, out);
    }

    @Override
    public Object clone() {
        return copy();
    }
}
