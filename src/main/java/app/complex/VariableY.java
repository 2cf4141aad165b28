package app.complex;

// leaf: second input as a real value (theta)
public class VariableY extends CurveTransform {

    @Override
    public CurveTransform copy() {
        return new VariableY();
    }

    @Override
    public void apply(double x, double y, double t, double[] out) {
        out[0] = y;
        out[1] = 0.0;
    }

    @Override
    public Object clone() {
        return copy();
    }
}
