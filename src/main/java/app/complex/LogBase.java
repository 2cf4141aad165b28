package app.complex;

public class LogBase extends CurveTransform {
    /**
     * Each child has its own buffer, so a result from first is not overwritten when second is
     * evaluated.
     */
    private CurveTransform first, second;
    double[] firstOutput, secondOutput;

    public LogBase(CurveTransform first, CurveTransform second) {
        this.first = first;
        this.second = second;
        this.firstOutput = new double[2];
        this.secondOutput = new double[2];
    }

    @Override
    public CurveTransform copy() {
        // Both children are copied, giving the new node independent buffers all the way down.
        return new LogBase(first.copy(), second.copy());
    }

    @Override
    public void apply(double t, double maxLength, double maxi, double[] out) {
        first.apply(t, maxLength, maxi, firstOutput);
        second.apply(t, maxLength, maxi, secondOutput);

        double firstReal = firstOutput[0];
        double firstImaginary = firstOutput[1];
        double secondReal = secondOutput[0];
        double secondImaginary = secondOutput[1];

        // Argument order matters: first goes in the first slot and second in the second, so
        // swapping the children changes the result.
        ComplexFunctions.complexDivOfLogs(firstReal, firstImaginary, secondReal, secondImaginary, out);
    }

    @Override
    public Object clone() {
        return copy();
    }
}
