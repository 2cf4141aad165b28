/*
 * Evaluates one child transform and passes its real and imaginary parts to
 * ComplexFunctions.bernoulli, which writes the result into the caller's array.
 */
package app.complex;

public class Bernoulli extends CurveTransform {
    /**
     * Scratch buffer reused on every call; one instance must not be evaluated concurrently.
     */
    private CurveTransform input;
    double[] inputOutput;

    /**
     * The child reference is kept as given. Only the buffer below is created fresh per instance.
     */
    public Bernoulli(CurveTransform input) {
        this.input = input;
        this.inputOutput = new double[2];
    }

    @Override
    public CurveTransform copy() {
        // Deep copy including the child, with fresh buffers for the copy.
        return new Bernoulli(input.copy());
    }

    @Override
    public void apply(double t, double maxLength, double maxi, double[] out) {
        // The child fills the private buffer, so out is written solely by the bernoulli call.
        input.apply(t, maxLength, maxi, inputOutput);

        double inputReal = inputOutput[0];
        double inputImaginary = inputOutput[1];

        ComplexFunctions.bernoulli(inputReal, inputImaginary, out);
    }

    /**
     * Returns copy(), so clone has the same deep semantics and no state is shared.
     */
    @Override
    public Object clone() {
        return copy();
    }
}
