/*
 * Runs the child into inputOutput, then passes its real and imaginary parts to
 * ComplexFunctions.complexLogGamma, which writes out; copy wraps a copy of the child in a new
 * node.
 */
package app.complex;

// 1 unary: ln(Gamma(w))
public class LogGamma extends CurveTransform {
    private CurveTransform input;
    double[] inputOutput;

    public LogGamma(CurveTransform input) {
        this.input = input;
        // Created once per node and overwritten by each apply.
        this.inputOutput = new double[2];
    }

    @Override
    public CurveTransform copy() {
        return new LogGamma(input.copy());
    }

    @Override
    public void apply(double t, double maxLength, double maxi, double[] out) {
        input.apply(t, maxLength, maxi, inputOutput);

        double inputReal = inputOutput[0];
        double inputImaginary = inputOutput[1];

        ComplexFunctions.complexLogGamma(inputReal, inputImaginary, out);
    }

    @Override
    public Object clone() {
        return copy();
    }
}
