package app.complex;

// leaf: the complex variable z = x + iy
public class VariableZ extends CurveTransform {

    @Override
    public CurveTransform copy() {
        return new VariableZ();
    }

    @Override
    public void apply(double x, double y, double t, double[] out) {
        out[0] = x;
        out[1] = y;
    }

    @Override
    public Object clone() {
        return copy();
    }
}
