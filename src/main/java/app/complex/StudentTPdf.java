/*
 * Evaluates two child transforms at the same point into separate buffers and passes both complex
 * results, first then second, to ComplexFunctions.tDensity, which writes into out.
 */
package app.complex;

// 2 binary: Student t pdf (nu, x)
public class StudentTPdf extends CurveTransform {
    private CurveTransform first, second;
    double[] firstOutput, secondOutput;

    public StudentTPdf(CurveTransform first, CurveTransform second) {
        this.first = first;
        this.second = second;
        this.firstOutput = new double[2];
        this.secondOutput = new double[2];
    }

    @Override
    public CurveTransform copy() {
        return new StudentTPdf(first.copy(), second.copy());
    }

    @Override
    public void apply(double t, double maxLength, double maxi, double[] out) {
        first.apply(t, maxLength, maxi, firstOutput);
        second.apply(t, maxLength, maxi, secondOutput);

        // Parts are read straight from the buffers, so swapping the children swaps the operands.
        ComplexFunctions.tDensity(firstOutput[0], firstOutput[1], secondOutput[0], secondOutput[1], out);
    }

    @Override
    public Object clone() {
        return copy();
    }
}
