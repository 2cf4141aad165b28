/*
 * Passes the value of one child transform to ComplexFunctions.complexArcSin. The child's result is
 * staged in a two-slot buffer owned by this instance.
 */
package app.complex;

// 1 unary: arcsin(w)
public class ArcSin extends CurveTransform {
    private CurveTransform input;
    double[] inputOutput;

    /**
     * The constructor stores the child as given. The node and its caller share that child until
     * copy() builds a separate tree.
     */
    public ArcSin(CurveTransform input) {
        this.input = input;
        this.inputOutput = new double[2];
    }

    @Override
    public CurveTransform copy() {
        return new ArcSin(input.copy());
    }

    @Override
    public void apply(double t, double maxLength, double maxi, double[] out) {
        input.apply(t, maxLength, maxi, inputOutput);

        double inputReal = inputOutput[0];
        double inputImaginary = inputOutput[1];

        ComplexFunctions.complexArcSin(inputReal, inputImaginary, out);
    }

    @Override
    public Object clone() {
        return copy();
    }
}
