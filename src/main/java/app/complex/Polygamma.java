/*
 * Evaluates an order child and an argument child, returns NaN in both parts for an order that is
 * not a whole real number from 0 to 100, and otherwise calls ComplexFunctions.polygamma with a
 * coefficient table cached per instance.
 */
package app.complex;

import app.math.DistributionMath;

// 2 binary: polygamma of order arg1 at w
public class Polygamma extends CurveTransform {
    private CurveTransform first, second;
    double[] firstOutput, secondOutput;
    /**
     * Reflection terms for the last order seen; rebuilt only when the order changes. -1 means no
     * table has been built yet.
     */
    private int lastOrder = -1;
    private double[][] terms = null;

    public Polygamma(CurveTransform first, CurveTransform second) {
        this.first = first;
        this.second = second;
        this.firstOutput = new double[2];
        this.secondOutput = new double[2];
    }

    @Override
    public CurveTransform copy() {
        return new Polygamma(first.copy(), second.copy());
    }

    @Override
    public void apply(double t, double maxLength, double maxi, double[] out) {
        first.apply(t, maxLength, maxi, firstOutput);
        second.apply(t, maxLength, maxi, secondOutput);

        // The order must be a real whole number from 0 to 100, as for the real-valued polygamma.
        double order = firstOutput[0];
        // NaN or infinite orders give a NaN remainder and are rejected as well; 2.5 leaves
        // remainder 0.5 and is rejected, while -0.0 passes as order 0.
        if (firstOutput[1] != 0.0 || order % 1 != 0 || order < 0 || order > 100) {
            out[0] = Double.NaN;
            out[1] = Double.NaN;
            return;
        }
        // Only orders above 1 build a table; the assignment records the order so a repeat call
        // reuses the table, and a copy starts with no cache.
        if (order > 1 && (order != lastOrder || terms == null)) {
            terms = DistributionMath.coefficientTable(lastOrder = (int) order);
        }
        ComplexFunctions.polygamma((int) order, 0.0, secondOutput[0], secondOutput[1], terms, out);
    }

    @Override
    public Object clone() {
        return copy();
    }
}
