/*
 * Evaluates one child transform and applies ComplexFunctions.complexArcSinh to its value. The
 * arcsinh result is written straight into the caller's array.
 */
package app.complex;

// 1 unary: arcsinh(w)
public class ArcSinh extends CurveTransform {

    /**
     * Scratch buffer for the child's result, reused on every call, so one instance must not be
     * evaluated from two threads at once.
     */
    private CurveTransform input;
    double[] inputOutput;

    /**
     * The constructor keeps the given child without copying it, so changes to that child are seen
     * here.
     */
    public ArcSinh(CurveTransform input) {
        this.input = input;
        this.inputOutput = new double[2];
    }

    @Override
    public CurveTransform copy() {
        // Deep copy: the child is copied too and the new instance gets its own buffer.
        return new ArcSinh(input.copy());
    }

    @Override
    public void apply(double t, double maxLength, double maxi, double[] out) {
        // The child writes its real part to index 0 and its imaginary part to index 1.
        input.apply(t, maxLength, maxi, inputOutput);

        double inputReal = inputOutput[0];
        double inputImaginary = inputOutput[1];

        // Only this call writes out. The child never sees out, so the caller may pass any two-slot
        // array.
        ComplexFunctions.complexArcSinh(inputReal, inputImaginary, out);
    }


    /**
     * Returns copy(), so cloning gives a fully independent tree rather than Object's shallow field
     * copy.
     */
    @Override
    public Object clone() {
        return copy();
    }


}
