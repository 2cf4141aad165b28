/*
 * Evaluates two child transforms at the same point into separate buffers and passes both complex
 * results, first then second, to ComplexFunctions.complexOneMinus, which writes into out. Each
 * instance keeps mutable buffers, so copy() is the way to get a tree that can be evaluated
 * independently.
 */
package app.complex;

public class RegularizedLowerGamma extends CurveTransform {
    /**
     * Separate buffers for each operand; both must survive until the final call.
     */
    private CurveTransform first, second;
    double[] firstOutput, secondOutput;

    public RegularizedLowerGamma(CurveTransform first, CurveTransform second) {
        this.first = first;
        this.second = second;
        this.firstOutput = new double[2];
        this.secondOutput = new double[2];
    }

    @Override
    public CurveTransform copy() {
        // Deep copy of both children so the two trees share no state.
        return new RegularizedLowerGamma(first.copy(), second.copy());
    }

    @Override
    public void apply(double t, double maxLength, double maxi, double[] out) {
        first.apply(t, maxLength, maxi, firstOutput);
        second.apply(t, maxLength, maxi, secondOutput);

        // Index 0 holds the real part and index 1 the imaginary part of each child's result, read
        // after both children have run.
        double firstReal = firstOutput[0];
        double firstImaginary = firstOutput[1];
        double secondReal = secondOutput[0];
        double secondImaginary = secondOutput[1];

        // Takes two complex operands in child order; swapping first and second changes the inputs
        // it receives.
        ComplexFunctions.complexOneMinus(firstReal, firstImaginary, secondReal, secondImaginary, out);
    }

    @Override
    public Object clone() {
        return copy();
    }
}
