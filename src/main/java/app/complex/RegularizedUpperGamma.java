/*
 * Evaluates two child transforms at the same point into separate buffers and passes both complex
 * results, first then second, to ComplexFunctions.complexLogRatio, which writes into out. The
 * buffers are per instance and reused on every call, so copy() gives each tree its own.
 */
package app.complex;

public class RegularizedUpperGamma extends CurveTransform {
    /**
     * Operands need separate buffers because first's result must survive second's evaluation.
     */
    private CurveTransform first, second;
    double[] firstOutput, secondOutput;

    public RegularizedUpperGamma(CurveTransform first, CurveTransform second) {
        this.first = first;
        this.second = second;
        this.firstOutput = new double[2];
        this.secondOutput = new double[2];
    }

    @Override
    public CurveTransform copy() {
        // Copies both children, so the copy owns independent buffers.
        return new RegularizedUpperGamma(first.copy(), second.copy());
    }

    @Override
    public void apply(double t, double maxLength, double maxi, double[] out) {
        first.apply(t, maxLength, maxi, firstOutput);
        second.apply(t, maxLength, maxi, secondOutput);

        // The four parts are read only after both children have run, with the real part at index 0
        // and the imaginary part at index 1.
        double firstReal = firstOutput[0];
        double firstImaginary = firstOutput[1];
        double secondReal = secondOutput[0];
        double secondImaginary = secondOutput[1];

        // Order matters: first fills the first slot and second the second.
        ComplexFunctions.complexLogRatio(firstReal, firstImaginary, secondReal, secondImaginary, out);
    }

    @Override
    public Object clone() {
        return copy();
    }
}
