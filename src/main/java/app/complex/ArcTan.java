/*
 * Applies ComplexFunctions.complexArcTan to the value of one child transform. The child's value is
 * staged in a private two-slot buffer refilled on each apply.
 */
package app.complex;

/**
 * Scratch buffer shared by every call on this instance; each evaluate call overwrites it.
 */
public class ArcTan extends CurveTransform {
    private CurveTransform input;
    double[] inputOutput;

    /**
     * The child reference is stored as given, so it stays shared with the caller until copy() is
     * used.
     */
    public ArcTan(CurveTransform input) {
        this.input = input;
        this.inputOutput = new double[2];
    }

    @Override
    public CurveTransform copy() {
        // Copies the child, so no buffer is shared between the original and the copy.
        return new ArcTan(input.copy());
    }

    @Override
    public void apply(double t, double maxLength, double maxi, double[] out) {
        // The child fills the private buffer, not out, so this node's result never overlaps its
        // input.
        input.apply(t, maxLength, maxi, inputOutput);

        double inputReal = inputOutput[0];
        double inputImaginary = inputOutput[1];

        ComplexFunctions.complexArcTan(inputReal, inputImaginary, out);
    }

    /**
     * Delegates to copy() so that clone and copy behave the same, including the deep child copy.
     */
    @Override
    public Object clone() {
        return copy();
    }
}
