/*
 * Evaluates two children at the caller's arguments, first before second, each into its own buffer.
 * It hands both complex values as four doubles to ComplexFunctions.exponentialCdf, which writes
 * out. copy rebuilds the node from copies of both children, so every copy carries its own buffers.
 */
package app.complex;

public class ExponentialCdf extends CurveTransform {
    /**
     * Separate buffers keep both operands live until the final call.
     */
    private CurveTransform first, second;
    double[] firstOutput, secondOutput;

    public ExponentialCdf(CurveTransform first, CurveTransform second) {
        this.first = first;
        this.second = second;
        // Allocated once here, so apply creates no garbage on repeated evaluation.
        this.firstOutput = new double[2];
        this.secondOutput = new double[2];
    }

    @Override
    public CurveTransform copy() {
        // Deep copy of both children, so no buffers are shared with the original.
        return new ExponentialCdf(first.copy(), second.copy());
    }

    @Override
    public void apply(double t, double maxLength, double maxi, double[] out) {
        first.apply(t, maxLength, maxi, firstOutput);
        second.apply(t, maxLength, maxi, secondOutput);

        double firstReal = firstOutput[0];
        double firstImaginary = firstOutput[1];
        double secondReal = secondOutput[0];
        double secondImaginary = secondOutput[1];

        // Imaginary parts are passed along too; how they are used is decided inside this call.
        ComplexFunctions.exponentialCdf(firstReal, firstImaginary, secondReal, secondImaginary, out);
    }

    @Override
    public Object clone() {
        return copy();
    }
}
