/*
 * Evaluates its child into inputOutput and forwards the two parts to
 * ComplexFunctions.complexLog10, which fills out; copy rebuilds the node around a copied child.
 */
package app.complex;

// 1 unary: log10(w)
public class Log10 extends CurveTransform {
    private CurveTransform input;
    double[] inputOutput;

    public Log10(CurveTransform input) {
        this.input = input;
        // Allocated once so apply never allocates; it is overwritten on each call.
        this.inputOutput = new double[2];
    }

    @Override
    public CurveTransform copy() {
        return new Log10(input.copy());
    }

    @Override
    public void apply(double t, double maxLength, double maxi, double[] out) {
        input.apply(t, maxLength, maxi, inputOutput);

        double inputReal = inputOutput[0];
        double inputImaginary = inputOutput[1];

        ComplexFunctions.complexLog10(inputReal, inputImaginary, out);
    }

    @Override
    public Object clone() {
        return copy();
    }
}
