/*
 * Evaluates two child transforms at the same point, keeps each result in its own two-slot buffer
 * and passes them, first child then second, to ComplexFunctions.complexCombination, which writes
 * the result into out.
 */
package app.complex;

public class Permutation extends CurveTransform {
    /**
     * Separate operand buffers so the second child cannot overwrite the first one's result.
     */
    private CurveTransform first, second;
    double[] firstOutput, secondOutput;

    public Permutation(CurveTransform first, CurveTransform second) {
        this.first = first;
        this.second = second;
        this.firstOutput = new double[2];
        this.secondOutput = new double[2];
    }

    @Override
    public CurveTransform copy() {
        // Both children are deep-copied, giving the copy independent state.
        return new Permutation(first.copy(), second.copy());
    }

    @Override
    public void apply(double t, double maxLength, double maxi, double[] out) {
        first.apply(t, maxLength, maxi, firstOutput);
        second.apply(t, maxLength, maxi, secondOutput);

        // Apply changes no field other than the two buffers and writes its answer only to out;
        // these locals fix the four parts that the final call takes.
        double firstReal = firstOutput[0];
        double firstImaginary = firstOutput[1];
        double secondReal = secondOutput[0];
        double secondImaginary = secondOutput[1];

        // First is passed before second, so swapping the children changes the result.
        ComplexFunctions.complexCombination(firstReal, firstImaginary, secondReal, secondImaginary, out);
    }

    @Override
    public Object clone() {
        return copy();
    }
}
