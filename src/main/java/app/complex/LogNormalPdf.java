/*
 * Evaluates three child transforms at the same (t, maxLength, maxi) and feeds their six real and
 * imaginary parts, in child order, to ComplexFunctions.logNormalPdf, which writes the answer into
 * the caller's out array.
 */
package app.complex;

// 3 ternary: log-normal pdf (mu, sigma, x)
public class LogNormalPdf extends CurveTransform {
    private CurveTransform first, second, third;
    /**
     * Two-slot scratch arrays, index 0 real and index 1 imaginary, one per child, so no operand is
     * overwritten before the final call reads all six values.
     */
    double[] firstOutput, secondOutput, thirdOutput;

    public LogNormalPdf(CurveTransform first, CurveTransform second, CurveTransform third) {
        this.first = first;
        this.second = second;
        this.third = third;
        this.firstOutput = new double[2];
        this.secondOutput = new double[2];
        this.thirdOutput = new double[2];
    }

    @Override
    public CurveTransform copy() {
        return new LogNormalPdf(first.copy(), second.copy(), third.copy());
    }

    @Override
    public void apply(double t, double maxLength, double maxi, double[] out) {
        first.apply(t, maxLength, maxi, firstOutput);
        second.apply(t, maxLength, maxi, secondOutput);
        third.apply(t, maxLength, maxi, thirdOutput);

        ComplexFunctions.logNormalPdf(firstOutput[0], firstOutput[1], secondOutput[0], secondOutput[1], thirdOutput[0], thirdOutput[1], out);
    }

    @Override
    public Object clone() {
        return copy();
    }
}
