/*
 * Takes the complex hyperbolic tangent of one child transform's value and then its reciprocal,
 * writing both stages into the caller's array.
 */
package app.complex;

// 1 unary: 1 / tanh(w)
public class Coth extends CurveTransform {
    private CurveTransform input;
    double[] inputOutput;

    /**
     * The child is stored by reference and the buffer is created per instance; copy() is what
     * detaches a child from its caller.
     */
    public Coth(CurveTransform input) {
        this.input = input;
        this.inputOutput = new double[2];
    }

    @Override
    public CurveTransform copy() {
        return new Coth(input.copy());
    }

    @Override
    public void apply(double t, double maxLength, double maxi, double[] out) {
        // The child writes to its own buffer, so out can hold this node's intermediate value.
        input.apply(t, maxLength, maxi, inputOutput);

        double inputReal = inputOutput[0];
        double inputImaginary = inputOutput[1];

        // The tanh result occupies out only until the next line divides 1 by it. For example, a
        // tanh value of 0.5 + 0i ends as 2 + 0i.
        ComplexFunctions.complexTanh(inputReal, inputImaginary, out);
        // Divides 1 by the value held in out and writes the quotient back to out. The aliasing is
        // harmless because the doubles are read as arguments first.
        ComplexFunctions.complexDivide(1.0, 0.0, out[0], out[1], out);
    }

    /**
     * Delegates to copy(), so cloning gives a deep, unshared tree.
     */
    @Override
    public Object clone() {
        return copy();
    }
}
