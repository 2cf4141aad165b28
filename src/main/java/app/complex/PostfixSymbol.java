/*
 * Evaluates one child and, when its imaginary part is zero, converts the real part with
 * UnitConversion.convertValue using the stored unit character; any other input gives NaN in both
 * parts.
 */
package app.complex;

import contour.UnitConversion;

// postfix: unit conversion selected by the operator's token kind (real values only)
public class PostfixSymbol extends CurveTransform {
    private CurveTransform input;
    double[] inputOutput;
    char unit;

    public PostfixSymbol(CurveTransform input, char unit) {
        this.input = input;
        this.unit = unit;
        this.inputOutput = new double[2];
    }

    @Override
    public CurveTransform copy() {
        return new PostfixSymbol(input.copy(), unit);
    }

    @Override
    public void apply(double t, double maxLength, double maxi, double[] out) {
        input.apply(t, maxLength, maxi, inputOutput);
        // Input (2, 0) gives (convertValue(unit, 2), 0), while (2, 0.5) gives (NaN, NaN); -0.0
        // compares equal to 0.0, so it counts as real.
        if (inputOutput[1] != 0.0) {
            out[0] = Double.NaN;
            out[1] = Double.NaN;
        } else {
            out[0] = UnitConversion.convertValue(unit, inputOutput[0]);
            out[1] = 0.0;
        }
    }

    @Override
    public Object clone() {
        return copy();
    }
}
