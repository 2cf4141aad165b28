/*
 * Evaluates two child transforms, each into its own two-slot buffer. It then passes their real and
 * imaginary parts, first child before second, to ComplexFunctions.complexPermutation, which writes
 * the caller's array. The children receive the three apply arguments unchanged.
 */
package app.complex;

public class Combination extends CurveTransform {
    /**
     * Separate buffers hold both operands until the final call.
     */
    private CurveTransform first, second;
    double[] firstOutput, secondOutput;

    /**
     * The children are stored by reference rather than copied, so a child passed here is still
     * shared with the caller until copy() is used.
     */
    public Combination(CurveTransform first, CurveTransform second) {
        this.first = first;
        this.second = second;
        this.firstOutput = new double[2];
        this.secondOutput = new double[2];
    }

    @Override
    public CurveTransform copy() {
        // Both children are copied so the copy evaluates without touching this node's buffers.
        return new Combination(first.copy(), second.copy());
    }

    @Override
    public void apply(double t, double maxLength, double maxi, double[] out) {
        // The first child runs before the second, and each fills only its own buffer. By the time
        // both are read, the two values are intact.
        first.apply(t, maxLength, maxi, firstOutput);
        second.apply(t, maxLength, maxi, secondOutput);

        double firstReal = firstOutput[0];
        double firstImaginary = firstOutput[1];
        double secondReal = secondOutput[0];
        double secondImaginary = secondOutput[1];

        // First is passed before second; swapping the children changes the result.
        ComplexFunctions.complexPermutation(firstReal, firstImaginary, secondReal, secondImaginary, out);
    }

    /**
     * Returns copy(), so clones get copied children and new buffers.
     */
    @Override
    public Object clone() {
        return copy();
    }
}
