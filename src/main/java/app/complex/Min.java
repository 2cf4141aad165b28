/*
 * Combines two complex-valued sources through ComplexFunctions.realMin: apply evaluates the first
 * source, then the second, each into its own reusable pair, and passes all four parts on, with the
 * result written to out.
 */
package app.complex;

// 1 binary: min(arg1, w)
public class Min extends CurveTransform {
    private CurveTransform first, second;
    double[] firstOutput, secondOutput;

    public Min(CurveTransform first, CurveTransform second) {
        this.first = first;
        this.second = second;
        this.firstOutput = new double[2];
        this.secondOutput = new double[2];
    }

    @Override
    public CurveTransform copy() {
        // Copies both sources, and the new instance allocates its own scratch pairs, so it shares
        // no buffers with this one.
        return new Min(first.copy(), second.copy());
    }

    @Override
    public void apply(double t, double maxLength, double maxi, double[] out) {
        first.apply(t, maxLength, maxi, firstOutput);
        second.apply(t, maxLength, maxi, secondOutput);

        double firstReal = firstOutput[0];
        double firstImaginary = firstOutput[1];
        double secondReal = secondOutput[0];
        double secondImaginary = secondOutput[1];

        ComplexFunctions.realMin(firstReal, firstImaginary, secondReal, secondImaginary, out);
    }

    @Override
    public Object clone() {
        return copy();
    }
}
