/*
 * Evaluates two child transforms at the same point, each into its own two-slot buffer, then passes
 * both complex results to ComplexFunctions.complexLogBetaDiv, which writes the answer into out.
 * Each instance holds mutable buffers, so one instance serves one evaluation at a time, and copy()
 * yields a tree that can run alongside it.
 */
package app.complex;

/**
 * Two separate buffers are needed because both operands must be held until the final call.
 */
public class LowerIncompleteGamma extends CurveTransform {
    private CurveTransform first, second;
    double[] firstOutput, secondOutput;

    public LowerIncompleteGamma(CurveTransform first, CurveTransform second) {
        this.first = first;
        this.second = second;
        this.firstOutput = new double[2];
        this.secondOutput = new double[2];
    }

    @Override
    public CurveTransform copy() {
        // Both children are deep-copied so the copy keeps no reference to this node's buffers.
        return new LowerIncompleteGamma(first.copy(), second.copy());
    }

    @Override
    public void apply(double t, double maxLength, double maxi, double[] out) {
        first.apply(t, maxLength, maxi, firstOutput);
        second.apply(t, maxLength, maxi, secondOutput);

        // The locals are read only after both children have run, with index 0 as the real part and
        // index 1 as the imaginary part of each result.
        double firstReal = firstOutput[0];
        double firstImaginary = firstOutput[1];
        double secondReal = secondOutput[0];
        double secondImaginary = secondOutput[1];

        // Operand order is significant: first goes in the first slot, second in the second.
        ComplexFunctions.complexLogBetaDiv(firstReal, firstImaginary, secondReal, secondImaginary, out);
    }

    @Override
    public Object clone() {
        return copy();
    }
}
