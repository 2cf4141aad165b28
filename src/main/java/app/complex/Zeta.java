package app.complex;

// 1 unary: zeta(w)
public class Zeta extends CurveTransform {
    private CurveTransform input;
    double[] inputOutput;

    public Zeta(CurveTransform input) {
        this.input = input;
        this.inputOutput = new double[2];
    }

    @Override
    public CurveTransform copy() {
        return new Zeta(input.copy());
    }

    @Override
    public void apply(double t, double maxLength, double maxi, double[] out) {
        input.apply(t, maxLength, maxi, inputOutput);

        double inputReal = inputOutput[0];
        double inputImaginary = inputOutput[1];

        ComplexFunctions.complexZeta(inputReal, inputImaginary, out);
    }

    @Override
    public Object clone() {
        return copy();
    }
}
