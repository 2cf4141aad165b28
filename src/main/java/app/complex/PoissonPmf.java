/*
 * Evaluates two child transforms at the same point into separate buffers and passes both complex
 * results, first then second, to ComplexFunctions.poissonPmf, which writes into out.
 */
package app.complex;

// 2 binary: Poisson pmf (lambda, k)
public class PoissonPmf extends CurveTransform {
    private CurveTransform first, second;
    double[] firstOutput, secondOutput;

    public PoissonPmf(CurveTransform first, CurveTransform second) {
        this.first = first;
        this.second = second;
        this.firstOutput = new double[2];
        this.secondOutput = new double[2];
    }

    @Override
    public CurveTransform copy() {
        return new PoissonPmf(first.copy(), second.copy());
    }

    @Override
    public void apply(double t, double maxLength, double maxi, double[] out) {
        first.apply(t, maxLength, maxi, firstOutput);
        second.apply(t, maxLength, maxi, secondOutput);

        // The parts are read straight from the buffers, first child's pair before the second's, so
        // swapping the children swaps the operands.
        ComplexFunctions.poissonPmf(firstOutput[0], firstOutput[1], secondOutput[0], secondOutput[1], out);
    }

    @Override
    public Object clone() {
        return copy();
    }
}
