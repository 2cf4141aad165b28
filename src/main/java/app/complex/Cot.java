/*
 * Takes the complex tangent of one child transform's value and then its reciprocal, 1/tan(w),
 * writing both stages into the caller's array.
 */
package app.complex;

public class Cot extends CurveTransform {
    private CurveTransform input;
    double[] inputOutput;

    /**
     * The child is kept by reference. The buffer below is private, so copies never share it.
     */
    public Cot(CurveTransform input) {
        this.input = input;
        this.inputOutput = new double[2];
    }

    @Override
    public CurveTransform copy() {
        return new Cot(input.copy());
    }

    @Override
    public void apply(double t, double maxLength, double maxi, double[] out) {
        // Child output goes to the scratch buffer, leaving out free as the intermediate holder.
        input.apply(t, maxLength, maxi, inputOutput);

        double inputReal = inputOutput[0];
        double inputImaginary = inputOutput[1];

        // The tangent lands in out first. out is only an intermediate here until the division
        // below replaces it with the reciprocal.
        ComplexFunctions.complexTan(inputReal, inputImaginary, out);
        // out serves as both divisor and destination; its values are copied as arguments before
        // the call writes to it.
        ComplexFunctions.complexDivide(1.0, 0.0, out[0], out[1], out);
    }

    /**
     * Returns copy(), so a clone owns its child and buffer.
     */
    @Override
    public Object clone() {
        return copy();
    }
}
