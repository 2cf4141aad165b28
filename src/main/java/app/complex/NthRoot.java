/*
 * Evaluates two child transforms at the same point into separate buffers and passes the first
 * result, then the second, to ComplexFunctions.complexDivOf, which writes the combined value into
 * out; no other arithmetic is done on the values here.
 */
package app.complex;

// 1 binary: w ^ (1 / arg1)
public class NthRoot extends CurveTransform {
    /**
     * Separate buffers so the numerator's result survives evaluation of the second child.
     */
    private CurveTransform first, second;
    double[] firstOutput, secondOutput;

    public NthRoot(CurveTransform first, CurveTransform second) {
        this.first = first;
        this.second = second;
        this.firstOutput = new double[2];
        this.secondOutput = new double[2];
    }

    @Override
    public CurveTransform copy() {
        // Deep copy of both children; the new node gets its own buffers.
        return new NthRoot(first.copy(), second.copy());
    }

    @Override     
    public void apply(double t, double maxLength, double maxi, double[] out) {
        first.apply(t, maxLength, maxi, firstOutput);
        second.apply(t, maxLength, maxi, secondOutput);

        // Index 0 is the real part and index 1 the imaginary part of each child's result, and both
        // are read only after both children have run.
        double firstReal = firstOutput[0];
        double firstImaginary = firstOutput[1];
        double secondReal = secondOutput[0];
        double secondImaginary = secondOutput[1];

        // First is passed before second, so swapping the children changes which operand goes in
        // which slot.
        ComplexFunctions.complexDivOf(firstReal, firstImaginary, secondReal, secondImaginary, out);
    }

    @Override
    public Object clone() {
        return copy();
    }
}
