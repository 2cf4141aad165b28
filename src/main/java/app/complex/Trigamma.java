package app.complex;

// 1 unary: trigamma(w)
public class Trigamma extends CurveTransform {
    private CurveTransform input;
    double[] inputOutput;

    public Trigamma(CurveTransform input) {
        this.input = input;
        this.inputOutput = new double[2];
    }

    @Override
    public CurveTransform copy() {
        return new Trigamma(input.copy());
    }

    @Override
    public void apply(double t, double maxLength, double maxi, double[] out) {
        input.apply(t, maxLength, maxi, inputOutput);

        double inputReal = inputOutput[0];
        double inputImaginary = inputOutput[1];

        ComplexFunctions.complexZetaSeries(inputReal, inputImaginary, out);
    }

    @Override
    public Object clone() {
        return copy();
    }
}
