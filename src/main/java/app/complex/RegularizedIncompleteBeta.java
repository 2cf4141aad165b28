/*
 * Evaluates three child transforms at the same point, each into its own buffer, and passes all six
 * parts in child order to ComplexFunctions.betaCdf, which writes into out. copy() rebuilds the
 * whole subtree with fresh buffers, so independent copies can run side by side while one instance
 * serves one call at a time.
 */
package app.complex;

/**
 * Three buffers hold all three operands at once. Reusing one buffer would overwrite an operand
 * before the final call reads it.
 */
public class RegularizedIncompleteBeta extends CurveTransform {
    private CurveTransform first, second, third;
    double[] firstOutput, secondOutput, thirdOutput;

    public RegularizedIncompleteBeta(CurveTransform first, CurveTransform second, CurveTransform third) {
        this.first = first;
        this.second = second;
        this.third = third;
        // The buffers are created once here and reused by every apply, so apply allocates nothing.
        this.firstOutput = new double[2];
        this.secondOutput = new double[2];
        this.thirdOutput = new double[2];
    }

    @Override
    public CurveTransform copy() {
        // Copies all three children, so the new node's evaluation touches none of this node's
        // buffers.
        return new RegularizedIncompleteBeta(first.copy(), second.copy(), third.copy());
    }

    @Override
    public void apply(double t, double maxLength, double maxi, double[] out) {
        // Children are always evaluated in the order first, second, third with the same t,
        // maxLength and maxi.
        first.apply(t, maxLength, maxi, firstOutput);
        second.apply(t, maxLength, maxi, secondOutput);
        third.apply(t, maxLength, maxi, thirdOutput);

        // The locals are read only after all three children have finished; index 0 is the real
        // part and index 1 the imaginary part.
        double firstReal = firstOutput[0];
        double firstImaginary = firstOutput[1];
        double secondReal = secondOutput[0];
        double secondImaginary = secondOutput[1];
        double thirdReal = thirdOutput[0];
        double thirdImaginary = thirdOutput[1];

        // Each operand is passed as a (real, imaginary) pair in child order, so reordering the
        // children changes the result.
        ComplexFunctions.betaCdf(firstReal, firstImaginary, secondReal, secondImaginary, thirdReal, thirdImaginary, out);
    }

    @Override
    public Object clone() {
        return copy();
    }
}
