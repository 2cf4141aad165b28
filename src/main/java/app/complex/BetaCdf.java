/*
 * Combines three child transforms. Each child is evaluated with the same three arguments into its
 * own two-slot buffer. The six real and imaginary parts are then passed, in child order, to
 * ComplexFunctions.betaQuantile, which writes the caller's array.
 */
package app.complex;

public class BetaCdf extends CurveTransform {
    /**
     * All three operands must be held at once, hence one buffer per child.
     */
    private CurveTransform first, second, third;
    double[] firstOutput, secondOutput, thirdOutput;

    /**
     * The children are stored by reference, so they remain shared with the caller until copy()
     * builds separate trees. Constructor argument order fixes operand order.
     */
    public BetaCdf(CurveTransform first, CurveTransform second, CurveTransform third) {
        this.first = first;
        this.second = second;
        this.third = third;
        this.firstOutput = new double[2];
        this.secondOutput = new double[2];
        this.thirdOutput = new double[2];
    }

    @Override
    public CurveTransform copy() {
        // Deep copy of all three children, with fresh buffers.
        return new BetaCdf(first.copy(), second.copy(), third.copy());
    }

    @Override
    public void apply(double t, double maxLength, double maxi, double[] out) {
        // Children are evaluated in the order first, second, third with identical arguments.
        first.apply(t, maxLength, maxi, firstOutput);
        second.apply(t, maxLength, maxi, secondOutput);
        third.apply(t, maxLength, maxi, thirdOutput);

        // The parts are copied to locals after all three children have run. With one shared
        // buffer, only the third child's value would survive to this point.
        double firstReal = firstOutput[0];
        double firstImaginary = firstOutput[1];
        double secondReal = secondOutput[0];
        double secondImaginary = secondOutput[1];
        double thirdReal = thirdOutput[0];
        double thirdImaginary = thirdOutput[1];

        // Operand position follows child order; reordering the children changes what the call
        // receives.
        ComplexFunctions.betaQuantile(firstReal, firstImaginary, secondReal, secondImaginary, thirdReal, thirdImaginary, out);
    }

    /**
     * clone returns copy(), so each of the three children is copied as well and no buffer is
     * shared.
     */
    @Override
    public Object clone() {
        return copy();
    }
}
