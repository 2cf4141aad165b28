package app.complex;

// leaf: first input as a real value (x, r)
public class VariableX extends CurveTransform {

    @Override
    public CurveTransform copy() {
        return new VariableX();
    }

    @Override
    public void apply(double x, double y, double t, double[] out) {
        out[0] = x;
        out[1] = 0.0;
    }

    @Override
    public Object clone() {
        return copy();
    }
}
