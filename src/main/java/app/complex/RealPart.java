/*
 * Evaluates one child into a private buffer and passes both of its parts to
 * ComplexFunctions.realPart, which writes into out.
 */
package app.complex;

// 1 unary: Re(w)
public class RealPart extends CurveTransform {
    private CurveTransform input;
    double[] inputOutput;

    public RealPart(CurveTransform input) {
        this.input = input;
        this.inputOutput = new double[2];
    }

    @Override
    public CurveTransform copy() {
        return new RealPart(input.copy());
    }

    @Override
    public void apply(double t, double maxLength, double maxi, double[] out) {
        input.apply(t, maxLength, maxi, inputOutput);

        // The child's pair is read only after apply returns, so the child cannot change out
        // through this buffer.
        double inputReal = inputOutput[0];
        double inputImaginary = inputOutput[1];

        ComplexFunctions.realPart(inputReal, inputImaginary, out);
    }

    @Override
    public Object clone() {
        return copy();
    }
}
