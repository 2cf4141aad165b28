/*
 * Builds a complex value from two child transforms: apply evaluates both at the same t, maxLength
 * and maxi, then passes their real and imaginary parts to ComplexFunctions.complexBeta, which
 * writes into the caller's out array.
 */
package app.complex;

public class Beta extends CurveTransform {
    private CurveTransform first, second;
    /**
     * Two-slot scratch buffers, index 0 real and index 1 imaginary, overwritten on every apply
     * call.
     */
    double[] firstOutput, secondOutput;

    public Beta(CurveTransform first, CurveTransform second) {
        this.first = first;
        this.second = second;
        this.firstOutput = new double[2];
        this.secondOutput = new double[2];
    }

    @Override
    public CurveTransform copy() {
        return new Beta(first.copy(), second.copy());
    }

    @Override
    public void apply(double t, double maxLength, double maxi, double[] out) {
        first.apply(t, maxLength, maxi, firstOutput);
        second.apply(t, maxLength, maxi, secondOutput);

        double firstReal = firstOutput[0];
        double firstImaginary = firstOutput[1];
        double secondReal = secondOutput[0];
        double secondImaginary = secondOutput[1];

        ComplexFunctions.complexBeta(firstReal, firstImaginary, secondReal, secondImaginary, out);
    }

    @Override
    public Object clone() {
        return copy();
    }
}
