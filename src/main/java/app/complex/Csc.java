/*
 * Computes one over the complex sine of its single child's value. The child is evaluated into a
 * private buffer, and ComplexFunctions.complexSin writes the sine straight into the caller's
 * array. complexDivide then replaces it in place with 1 + 0i divided by that sine.
 */
package app.complex;

// 1 unary: 1 / sin(w)
public class Csc extends CurveTransform {
    private CurveTransform input;
    /**
     * Holds the child's {re, im}; it is allocated once per node and overwritten by every apply.
     */
    double[] inputOutput;

    public Csc(CurveTransform input) {
        this.input = input;
        this.inputOutput = new double[2];
    }

    @Override
    public CurveTransform copy() {
        return new Csc(input.copy());
    }

    @Override
    public void apply(double t, double maxLength, double maxi, double[] out) {
        // The child result lands in the scratch buffer, so out is free to serve as a temporary
        // below.
        input.apply(t, maxLength, maxi, inputOutput);

        double inputReal = inputOutput[0];
        double inputImaginary = inputOutput[1];

        ComplexFunctions.complexSin(inputReal, inputImaginary, out);
        // out is both divisor and destination; Java copies out[0] and out[1] as argument values
        // before the call writes, so the aliasing is harmless.
        ComplexFunctions.complexDivide(1.0, 0.0, out[0], out[1], out);
    }

    @Override
    public Object clone() {
        return copy();
    }
}
