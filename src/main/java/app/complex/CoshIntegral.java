/*
 * Evaluates one child transform and passes its real and imaginary parts to
 * ComplexFunctions.complexSubtractLog, which writes the caller's array.
 */
package app.complex;

// 1 unary: Chi(w), hyperbolic cosine integral
public class CoshIntegral extends CurveTransform {
    private CurveTransform input;
    double[] inputOutput;

    /**
     * The child reference is stored as given, and a new two-slot buffer is created for this
     * instance.
     */
    public CoshIntegral(CurveTransform input) {
        this.input = input;
        this.inputOutput = new double[2];
    }

    @Override
    public CurveTransform copy() {
        return new CoshIntegral(input.copy());
    }

    @Override
    public void apply(double t, double maxLength, double maxi, double[] out) {
        input.apply(t, maxLength, maxi, inputOutput);

        double inputReal = inputOutput[0];
        double inputImaginary = inputOutput[1];

        // The child's value is the only input to this call; nothing else in this node transforms
        // it.
        ComplexFunctions.complexSubtractLog(inputReal, inputImaginary, out);
    }

    @Override
    public Object clone() {
        return copy();
    }
}
