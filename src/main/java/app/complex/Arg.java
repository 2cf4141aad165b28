/*
 * Evaluates one child transform and passes its real and imaginary parts to ComplexFunctions.arg.
 * Whatever that call produces is written to the caller's array.
 */
package app.complex;

public class Arg extends CurveTransform {
    /**
     * Scratch buffer overwritten on every call, so evaluate is not reentrant per instance.
     */
    private CurveTransform input;
    double[] inputOutput;

    /**
     * The child is stored by reference, while the buffer is new and private to this instance.
     */
    public Arg(CurveTransform input) {
        this.input = input;
        this.inputOutput = new double[2];
    }

    @Override
    public CurveTransform copy() {
        // Copies the child, so the copy and the original can be evaluated independently.
        return new Arg(input.copy());
    }

    @Override
    public void apply(double t, double maxLength, double maxi, double[] out) {
        // The three arguments reach the child unchanged; its real part lands at index 0 and its
        // imaginary part at index 1.
        input.apply(t, maxLength, maxi, inputOutput);

        double inputReal = inputOutput[0];
        double inputImaginary = inputOutput[1];

        ComplexFunctions.arg(inputReal, inputImaginary, out);
    }

    /**
     * Routed through copy() so that a clone never shares the child or buffer.
     */
    @Override
    public Object clone() {
        return copy();
    }
}
