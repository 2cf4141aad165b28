/*
 * Combines three child transforms. Each child is evaluated with identical arguments into a private
 * two-slot buffer. The real and imaginary parts of all three are then passed to
 * ComplexFunctions.binomialCdf in child order, and that call writes the caller's array.
 */
package app.complex;

public class BinomialCdf extends CurveTransform {
    /**
     * Three buffers keep all operands live, since the final call needs them together.
     */
    private CurveTransform first, second, third;
    double[] firstOutput, secondOutput, thirdOutput;

    /**
     * References are stored without copying, so the children stay shared with the caller. The
     * first argument always supplies the first operand pair.
     */
    public BinomialCdf(CurveTransform first, CurveTransform second, CurveTransform third) {
        this.first = first;
        this.second = second;
        this.third = third;
        this.firstOutput = new double[2];
        this.secondOutput = new double[2];
        this.thirdOutput = new double[2];
    }

    @Override
    public CurveTransform copy() {
        // All three children are deep-copied, so nothing is shared with the original.
        return new BinomialCdf(first.copy(), second.copy(), third.copy());
    }

    @Override
    public void apply(double t, double maxLength, double maxi, double[] out) {
        // Evaluation order is first, second, third; each child gets the same arguments.
        first.apply(t, maxLength, maxi, firstOutput);
        second.apply(t, maxLength, maxi, secondOutput);
        third.apply(t, maxLength, maxi, thirdOutput);

        // The parts are read only after every child has run. Each buffer is written by exactly one
        // child, so none of the values is lost.
        double firstReal = firstOutput[0];
        double firstImaginary = firstOutput[1];
        double secondReal = secondOutput[0];
        double secondImaginary = secondOutput[1];
        double thirdReal = thirdOutput[0];
        double thirdImaginary = thirdOutput[1];

        // Operand order is fixed by child position, so reordering the children changes the result.
        ComplexFunctions.binomialCdf(firstReal, firstImaginary, secondReal, secondImaginary, thirdReal, thirdImaginary, out);
    }

    /**
     * Cloning goes through copy(), which copies all three children and allocates new buffers.
     */
    @Override
    public Object clone() {
        return copy();
    }
}
