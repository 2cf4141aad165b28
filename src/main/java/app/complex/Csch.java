/*
 * Computes one over the complex hyperbolic sine of its child's value in two steps on the caller's
 * array. complexSinh fills it from the child's buffered result, then complexDivide overwrites it
 * with 1 + 0i divided by what it holds.
 */
package app.complex;

// 1 unary: 1 / sinh(w)
public class Csch extends CurveTransform {
    private CurveTransform input;
    /**
     * Scratch pair for the child's result; it is never shared between copies, since copy builds a
     * new node.
     */
    double[] inputOutput;

    public Csch(CurveTransform input) {
        this.input = input;
        this.inputOutput = new double[2];
    }

    @Override
    public CurveTransform copy() {
        return new Csch(input.copy());
    }

    @Override
    public void apply(double t, double maxLength, double maxi, double[] out) {
        // Reads into its own buffer so that out holds only this node's intermediate and final
        // values.
        input.apply(t, maxLength, maxi, inputOutput);

        double inputReal = inputOutput[0];
        double inputImaginary = inputOutput[1];

        ComplexFunctions.complexSinh(inputReal, inputImaginary, out);
        // Passing out's parts as the divisor is fine: the doubles are copied as arguments before
        // out is written.
        ComplexFunctions.complexDivide(1.0, 0.0, out[0], out[1], out);
    }

    @Override
    public Object clone() {
        return copy();
    }
}
