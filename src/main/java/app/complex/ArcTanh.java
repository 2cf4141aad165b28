/*
 * Evaluates one child transform and passes its real and imaginary parts to
 * ComplexFunctions.complexArcTanh. The result is written into the caller's array.
 */
package app.complex;

// 1 unary: artanh(w)
public class ArcTanh extends CurveTransform {
    /**
     * Scratch buffer reused on every call; one instance must not be evaluated concurrently.
     */
    private CurveTransform input;
    double[] inputOutput;

    /**
     * The constructor stores the child by reference and allocates a new two-slot buffer for this
     * instance only.
     */
    public ArcTanh(CurveTransform input) {
        this.input = input;
        this.inputOutput = new double[2];
    }

    @Override
    public CurveTransform copy() {
        // Deep copy including the child, so the copy gets fresh buffers.
        return new ArcTanh(input.copy());
    }

    @Override
    public void apply(double t, double maxLength, double maxi, double[] out) {
        // The three arguments are forwarded unchanged. The child's result is read from the buffer
        // as real at index 0 and imaginary at index 1.
        input.apply(t, maxLength, maxi, inputOutput);

        double inputReal = inputOutput[0];
        double inputImaginary = inputOutput[1];

        ComplexFunctions.complexArcTanh(inputReal, inputImaginary, out);
    }

    /**
     * Cloning goes through copy(), so the clone has its own children and buffers.
     */
    @Override
    public Object clone() {
        return copy();
    }
}
