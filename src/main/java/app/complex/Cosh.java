/*
 * Applies ComplexFunctions.complexCosh to the value of one child transform. The child's value is
 * staged in a private buffer, and the result is written to the caller's array.
 */
package app.complex;

public class Cosh extends CurveTransform {
    /**
     * Per-instance buffer reused across calls; concurrent evaluation of one instance would corrupt
     * it.
     */
    private CurveTransform input;
    double[] inputOutput;

    /**
     * The child is stored by reference, so it is shared with the caller until this node is copied.
     */
    public Cosh(CurveTransform input) {
        this.input = input;
        this.inputOutput = new double[2];
    }

    @Override
    public CurveTransform copy() {
        // Deep copy: the child is copied and fresh buffers are allocated.
        return new Cosh(input.copy());
    }

    @Override
    public void apply(double t, double maxLength, double maxi, double[] out) {
        // The three arguments pass to the child unchanged. Its real and imaginary parts are read
        // back from indices 0 and 1.
        input.apply(t, maxLength, maxi, inputOutput);

        double inputReal = inputOutput[0];
        double inputImaginary = inputOutput[1];

        ComplexFunctions.complexCosh(inputReal, inputImaginary, out);
    }

    /**
     * clone is routed through copy(), giving an independent child tree.
     */
    @Override
    public Object clone() {
        return copy();
    }
}
