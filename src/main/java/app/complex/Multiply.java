/*
 * Combines two complex-valued sources with ComplexFunctions.complexMultiply: apply evaluates both
 * sources into per-instance scratch pairs and hands their real and imaginary parts over, writing
 * the product into the caller's out array.
 */
package app.complex;

public class Multiply extends CurveTransform {
    private CurveTransform first, second;
    double[] firstOutput, secondOutput;

    public Multiply(CurveTransform first, CurveTransform second) {
        this.first = first;
        this.second = second;
        this.firstOutput = new double[2];
        this.secondOutput = new double[2];
    }

    @Override
    public CurveTransform copy() {
        // Each copy gets copies of both sources and its own fresh scratch pairs.
        return new Multiply(first.copy(), second.copy());
    }

    @Override
    public void apply(double t, double maxLength, double maxi, double[] out) {
        // The first source is evaluated before the second, which matters only when a source's
        // apply has side effects.
        first.apply(t, maxLength, maxi, firstOutput);
        second.apply(t, maxLength, maxi, secondOutput);

        double firstReal = firstOutput[0];
        double firstImaginary = firstOutput[1];
        double secondReal = secondOutput[0];
        double secondImaginary = secondOutput[1];

        ComplexFunctions.complexMultiply(firstReal, firstImaginary, secondReal, secondImaginary, out);
    }


    @Override
    public Object clone() {
        return copy();
    }
}
