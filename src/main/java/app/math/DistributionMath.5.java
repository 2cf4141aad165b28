package app.math;

import app.complex.ComplexFunctions;
import contour.ExpressionParser3;
import exact.RealNumber;
import expr.Constant;
import expr.Expression;
import expr.FunctionArgs;
import expr.TimeVariable;

import java.math.BigDecimal;
import java.math.MathContext;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.List;

public abstract class DistributionMath {
    public static double[] sampleParallel2(Expression f1, Expression f2, double xMin, double xMax, int resolution) {
        double xVal = 0.0D;
        // With resolution samples there are resolution - 1 gaps, so the first sample lands on xMin
        // and the last on xMax. A resolution of 1 divides by zero and gives a non-finite step.
        double stepSize = (xMax - xMin) / ((resolution - 1));

        // Two values per sample: f1(x) followed by f2(x)
        double[] result = new double[resolution * 2];

        int processors = Runtime.getRuntime().availableProcessors();
        // Each thread gets blockSize samples, and the last thread also takes the remainder, so its
        // range runs to resolution. With resolution 10 and 4 processors, blockSize is 2 and the
        // ranges are [0,2), [2,4), [4,6) and [6,10).
        int blockSize = resolution / processors;

        if (processors > 1) {
            Thread[] sampleThreads = new Thread[processors];
            // Every worker evaluates its own copy of f1 and f2, so no two threads share an
            // Expression instance while evaluating.
            Expression ag1 = f1.copy();
            Expression ag2 = f2.copy();

            sampleThreads[0] = new Thread(new PairSampleTask(ag1, ag2, result, stepSize, xMin, 0, blockSize));

            for (int i = 1; i < processors - 1; i++) {
                ag1 = f1.copy();
                ag2 = f2.copy();
                sampleThreads[i] = new Thread(new PairSampleTask(ag1, ag2, result, stepSize, xMin, i * blockSize, (i + 1) * blockSize));
            }

            ag1 = f1.copy();
            ag2 = f2.copy();
            sampleThreads[processors - 1] = new Thread(new PairSampleTask(ag1, ag2, result, stepSize, xMin, (processors - 1) * blockSize, resolution));

            // All threads are started before any join, so the blocks run at the same time. Each
            // block writes only its own disjoint slots of result.
            for (int i = 0; i < processors; i++) {
                sampleThreads[i].start();
            }

            try {
                for (int i = 0; i < processors; i++) {
                    sampleThreads[i].join();
                }

            } catch (Exception e) {
                return result;
            }
        } else {
            for (int i = 0; i < resolution; i++) {
                int i2 = i * 2;
                xVal = xMin + stepSize * i;
                result[i2] = f1.evaluate(xVal, 0.0D, 0.0D);
                result[(i2 + 1)] = f2.evaluate(xVal, 0.0D, 0.0D);
            }
        }

        return result;
    }

    /**
     * Fills interleaved pairs arr[2i] and arr[2i+1] for indices in [i0, i1). The task owns the
     * Expression copies it was given.
     */
    public static class PairSampleTask
            implements Runnable {
        Expression f1;
        Expression f2;
        double[] arr;
        double step;
        double x0;
        double xVal;
        int i0;
        int i1;

        public PairSampleTask(Expression f1, Expression f2, double[] arr, double step, double x0, int i0, int i1) {
            this.f1 = f1;
            this.f2 = f2;
            this.arr = arr;
            this.step = step;
            this.x0 = x0;
            this.i0 = i0;
            this.i1 = i1;
        }

        @Override
        public void run() {
            for (int i = this.i0; i < this.i1; i++) {
                int i2 = i * 2;
                // x is rebuilt from the index each time instead of adding step over and over, so
                // rounding does not build up along the block.
                this.xVal = (this.x0 + this.step * i);
                this.arr[i2] = this.f1.evaluate(this.xVal, 0.0D, 0.0D);
                this.arr[(i2 + 1)] = this.f2.evaluate(this.xVal, 0.0D, 0.0D);
            }
        }
    }

    public static double[] sampleParallel3(Expression f1, Expression f2, Expression f3, double xMin, double xMax, int resolution) {
        double xVal = 0.0D;
        double stepSize = (xMax - xMin) / ((resolution - 1));

        // Three values per sample: f1(x), f2(x), f3(x)
        double[] result = new double[resolution * 3];

        int processors = Runtime.getRuntime().availableProcessors();
        int blockSize = resolution / processors;

        if (processors > 1) {
            Thread[] sampleThreads = new Thread[processors];
            Expression ag1 = f1.copy();
            Expression ag2 = f2.copy();
            Expression ag3 = f3.copy();
            sampleThreads[0] = new Thread(new TripleSampleTask(ag1, ag2, ag3, result, stepSize, xMin, 0, blockSize));

            for (int i = 1; i < processors - 1; i++) {
                ag1 = f1.copy();
                ag2 = f2.copy();
                ag3 = f3.copy();
                sampleThreads[i] = new Thread(new TripleSampleTask(ag1, ag2, ag3, result, stepSize, xMin, i * blockSize, (i + 1) * blockSize));
            }

            ag1 = f1.copy();
            ag2 = f2.copy();
            ag3 = f3.copy();
            sampleThreads[processors - 1] = new Thread(new TripleSampleTask(ag1, ag2, ag3, result, stepSize, xMin, (processors - 1) * blockSize, resolution));

            for (int i = 0; i < processors; i++) {
                sampleThreads[i].start();
            }

            try {
                for (int i = 0; i < processors; i++) {
                    sampleThreads[i].join();
                }
            } catch (Exception e) {
                return result;
            }
        } else {
            for (int i = 0; i < resolution; i++) {
                int i3 = i * 3;
                xVal = xMin + stepSize * i;
                result[i3] = f1.evaluate(xVal, 0.0D, 0.0D);
                result[(i3 + 1)] = f2.evaluate(xVal, 0.0D, 0.0D);
                result[(i3 + 2)] = f3.evaluate(xVal, 0.0D, 0.0D);
            }
        }

        return result;
    }

    /**
     * Same as PairSampleTask, but writes triples at arr[3i], arr[3i+1] and arr[3i+2].
     */
    public static class TripleSampleTask
            implements Runnable {
        Expression f1;
        Expression f2;
        Expression f3;
        double[] arr;
        double step;
        double x0;
        double xVal;
        int i0;
        int i1;

        public TripleSampleTask(Expression f1, Expression f2, Expression f3, double[] arr, double step, double x0, int i0, int i1) {
            this.f1 = f1;
            this.f2 = f2;
            this.f3 = f3;
            this.arr = arr;
            this.step = step;
            this.x0 = x0;
            this.i0 = i0;
            this.i1 = i1;
        }

        @Override
        public void run() {
            for (int i = this.i0; i < this.i1; i++) {
                int i3 = i * 3;
                this.xVal = (this.x0 + this.step * i);

                this.arr[i3] = this.f1.evaluate(this.xVal, 0.0D, 0.0D);
                this.arr[(i3 + 1)] = this.f2.evaluate(this.xVal, 0.0D, 0.0D);
                this.arr[(i3 + 2)] = this.f3.evaluate(this.xVal, 0.0D, 0.0D);
            }
        }
    }

    /**
     * Samples the parser's root along one axis. When forceRealY is set, x sweeps xMin..xMax with y
     * = 0. Otherwise y sweeps yMin..yMax with x = 0.
     */
    public static double[] sampleSeries(ExpressionParser3 parser, double xMin, double yMin, double xMax, double yMax, int resolution, boolean forceRealY) {
        int processors = Runtime.getRuntime().availableProcessors();
        // Both axis branches share this split. The tasks treat their upper bound as inclusive, so
        // the last thread ends at resolution - 1.
        int blockSize = resolution / processors;

        if (forceRealY) {
            double step = (xMax - xMin) / (resolution - 1);

            double[] result = new double[resolution];
            Thread[] sampleThreads = new Thread[processors];

            if (processors > 1) {
                // Each thread works on its own parser clone
                ExpressionParser3 ce = parser.clone();
                sampleThreads[0] = new Thread(new AxisSampleTask(result, ce, xMin, step, yMin, yMax, 0, blockSize));

                for (int p = 1; p < processors - 1; p++) {
                    ce = parser.clone();
                    // The middle and last blocks start at p * blockSize + 1 because the block
                    // before them already wrote index p * blockSize through its inclusive upper
                    // bound.
                    sampleThreads[p] = new Thread(new AxisSampleTask(result, ce, xMin, step, yMin, yMax, p * blockSize + 1, (p + 1) * blockSize));
                }

                ce = parser.clone();
                sampleThreads[(processors - 1)] = new Thread(new AxisSampleTask(result, ce, xMin, step, yMin, yMax, (processors - 1) * blockSize + 1, resolution - 1));

                for (int p = 0; p < processors; p++) {
                    sampleThreads[p].start();
                }

                try {
                    for (int p = 0; p < processors; p++) {
                        sampleThreads[p].join();
                    }
                } catch (Exception e) {
                    return result;
                }
            } else {
                for (int i = 0; i < resolution; i++) {
                    double xVal = xMin + step * i;
                    result[i] = parser.root.evaluate(xVal, 0.0D, 0.0D);
                }
            }

            return result;
        }

        double step = (yMax - yMin) / (resolution - 1);

        double[] result = new double[resolution];
        Thread[] sampleThreads = new Thread[processors];

        if (processors > 1) {
            ExpressionParser3 ce = parser.clone();
            sampleThreads[0] = new Thread(new YAxisSampleTask(result, ce, yMin, step, xMin, xMax, 0, blockSize));

            for (int p = 1; p < processors - 1; p++) {
                ce = parser.clone();
                sampleThreads[p] = new Thread(new YAxisSampleTask(result, ce, yMin, step, xMin, xMax, p * blockSize + 1, (p + 1) * blockSize));
            }

            ce = parser.clone();
            sampleThreads[(processors - 1)] = new Thread(new YAxisSampleTask(result, ce, yMin, step, xMin, xMax, (processors - 1) * blockSize + 1, resolution - 1));

            for (int p = 0; p < processors; p++) {
                sampleThreads[p].start();
            }

            try {
                for (int p = 0; p < processors; p++) {
                    sampleThreads[p].join();
                }
            } catch (Exception e) {
                return result;
            }
        } else {
            for (int i = 0; i < resolution; i++) {
                double yVal = yMin + step * i;
                result[i] = parser.root.evaluate(0.0D, yVal, 0.0D);
            }
        }

        return result;
    }

    /**
     * Samples the second evaluation argument (y) at x0 + i * step for i in [i0, i1], inclusive of
     * both ends. Here x0 holds the start of the y range.
     */
    public static class YAxisSampleTask
            implements Runnable {
        ExpressionParser3 ce;
        double[] arr;
        double step;
        double x0;
        double xMin;
        double xMax;
        int i0;
        int i1;

        public YAxisSampleTask(double[] arr, ExpressionParser3 ce, double x0, double step, double xMin, double xMax, int i0, int i1) {
            this.arr = arr;
            this.ce = ce;
            this.step = step;
            this.x0 = x0;
            this.xMin = xMin;
            this.xMax = xMax;
            this.i0 = i0;
            this.i1 = i1;
        }

        @Override
        public void run() {
            // The loop bound is i1 + 1 because callers pass an inclusive end index.
            for (int i = this.i0; i < this.i1 + 1; i++) {
                this.arr[i] = this.ce.root.evaluate(0.0D, this.x0 + i * this.step, 0.0D);
            }
        }
    }

    /**
     * Samples the first evaluation argument at x0 + i * step for i in [i0, i1], inclusive, with
     * the other arguments set to 0.
     */
    public static class AxisSampleTask implements Runnable {
        ExpressionParser3 ce;
        double[] arr;
        double step;
        double x0;
        double xMin;
        double xMax;
        int i0;
        int i1;

        public AxisSampleTask(double[] arr, ExpressionParser3 ce, double x0, double step, double xMin, double xMax, int i0, int i1) {
            this.arr = arr;
            this.ce = ce;
            this.step = step;
            this.x0 = x0;
            this.xMin = xMin;
            this.xMax = xMax;
            this.i0 = i0;
            this.i1 = i1;
        }

        @Override
        public void run() {
            for (int i = this.i0; i < this.i1 + 1; i++) {
                this.arr[i] = this.ce.root.evaluate(this.x0 + i * this.step, 0.0D, 0.0D);
            }
        }
    }

    /**
     * Solves newPair for y at each x end, then checks eq at both ends. It refines only when the
     * results have opposite signs and are finite. Any other case gives NaN, except an exact zero,
     * which returns that endpoint.
     */
    public static double bracketedRoot(Expression eq, Expression newPair, double lowXround, double highXround, double lowYround, double highYround, boolean CALC_GRAPH_SEG_DIT_3D_POLAR, boolean usePolarPlane) {
        Expression clm = newPair.substitute(new Constant(lowXround), new FunctionArgs(), new TimeVariable());
        Expression b1 = clm;
        double lowYround2 = findRoot2(b1, highYround, lowYround);
        clm = newPair.substitute(new Constant(highXround), new FunctionArgs(), new TimeVariable());
        b1 = clm;
        double highYround2 = findRoot2(b1, highYround, lowYround);
        double lowerEval = newtonStep(eq, lowXround, lowYround2, CALC_GRAPH_SEG_DIT_3D_POLAR, usePolarPlane);
        double upperEval = newtonStep(eq, highXround, highYround2, CALC_GRAPH_SEG_DIT_3D_POLAR, usePolarPlane);
        if (lowerEval == 0.0D) {
            // An exact-zero endpoint within ±1e-50 is reported as 0.0, so a tiny residual is not
            // returned in place of zero.
            if ((lowXround < 1.0E-50D) && (lowXround > -1.0E-50D)) {
                return 0.0D;
            }
            return lowXround;
        }
        if (upperEval == 0.0D) {
            if ((highXround < 1.0E-50D) && (highXround > -1.0E-50D)) {
                return 0.0D;
            }
            return highXround;
        }
        // The sign test runs before the infinity and NaN checks. A NaN never passes either
        // comparison, so this path is reached only with ordered values.
        if (((lowerEval > 0.0D) && (upperEval < 0.0D)) || ((lowerEval < 0.0D) && (upperEval > 0.0D))) {
            if ((Double.isInfinite(lowerEval)) || (Double.isInfinite(upperEval))) {
                return Double.NaN;
            }
            if ((Double.isNaN(lowerEval)) || (Double.isNaN(upperEval))) {
                return Double.NaN;
            }
            return bisectCorrelatedRoot(eq, newPair, lowXround, highXround, lowerEval, upperEval, lowYround, highYround, CALC_GRAPH_SEG_DIT_3D_POLAR, usePolarPlane);
        }
        return Double.NaN;
    }

    /**
     * Returns -f / (f' - f), using the third evaluation argument 1.0 for the derivative form. In
     * polar mode the point is first moved to (r, theta), and the result is turned back into a
     * Cartesian slope.
     */
    public static double newtonStep(Expression eq, double xroot, double yroot, boolean CALC_GRAPH_SEG_DIT_3D_POLAR, boolean usePolarPlane) {
        if (CALC_GRAPH_SEG_DIT_3D_POLAR) {
            double rVal = Math.hypot(yroot, xroot);
            double thVal = Math.atan2(yroot, xroot);
            if (usePolarPlane) {
                // For the polar plane, theta is turned half a revolution and r is negated, which
                // names the same point. The % can still leave a negative angle, and the next step
                // corrects that.
                thVal = (thVal + 3.141592653589793D) % 6.283185307179586D;
                rVal = -rVal;
            }

            // This keeps theta in [0, 2π) before scaling.
            if (thVal < 0.0D) {
                thVal += 6.283185307179586D;
            }

            // Radians to the current angle unit: 0 = degrees, 2 = gradians, otherwise radians
            double angleFactor = RealNumber.instanceCount == 1 ? 1.0D : RealNumber.instanceCount == 0 ? 57.29577951308232D : RealNumber.instanceCount == 2 ? 63.66197723675813D : 1.0D;

            double thScaled = thVal * angleFactor;

            double fNew = eq.evaluate(rVal, thScaled, 0.0D);
            double dx = 0.0D - fNew;
            double derivative = eq.evaluate(rVal, thScaled, 1.0D);
            // If the derivative value equals fNew, this divides by zero and gives an infinite or
            // NaN step.
            dx /= (derivative - fNew);

            return (dx * Math.sin(thVal) + rVal * (1.0D / angleFactor) * Math.cos(thVal)) / (dx * Math.cos(thVal) - rVal * (1.0D / angleFactor) * Math.sin(thVal));
        }

        double fNew = eq.evaluate(xroot, yroot, 0.0D);
        double dx = 0.0D - fNew;
        double derivative = eq.evaluate(xroot, yroot, 1.0D);
        dx /= (derivative - fNew);

        return dx;
    }

    public static double besselK0(double x) {
        if (x < 0.0D) {
            return Double.NaN;
        }
        double[] r = new double[2];
        ComplexFunctions.complexSubtractLog(x, 0.0D, r);
        return r[0];
    }

    public static double besselK1(double x) {
        double[] r = new double[2];
        ComplexFunctions.complexInverseTangent(x, 0.0D, r);
        return r[0];
    }

    public static double roundToScale(double x, int scale) {
        // BigDecimal.valueOf uses the shortest decimal form of the double, so 2.675 at scale 2
        // rounds half-up to 2.68. NaN and infinities pass through unchanged, because BigDecimal
        // cannot hold them.
        return (Double.isNaN(x)) || (Double.isInfinite(x)) ? x : BigDecimal.valueOf(x).setScale(scale, RoundingMode.HALF_UP).doubleValue();
    }

    public static double roundSignificant(double x, int sigDigits) {
        // new BigDecimal(double) uses the exact binary value, so rounding follows that value and
        // not its printed form. The default rounding of MathContext is HALF_UP.
        return (Double.isNaN(x)) || (Double.isInfinite(x)) ? x : new BigDecimal(x, new MathContext(sigDigits)).stripTrailingZeros().doubleValue();
    }

    public static double exponentialIntegral(double z) {
        double ps = -0.25D;
        double qs = 1.0D;
        double az = Math.abs(z);
        // For |z| <= 4 a rational series in z² is used. ps has six terms and qs has seven, so p is
        // read only while km < 6.
        if (az <= 4.0D) {
            // Rational approximation for small arguments
            double[] p = {0.007518515244388983D, -0.0001275283422402677D, 1.052973638462392E-06D, -4.68889508144848E-09D, 1.0648080289118924E-11D, -9.937284888575855E-15D};
            double[] q = {0.011592605689110734D, 6.721268008142544E-05D, 2.5553327708612963E-07D, 6.970712957609589E-10D, 1.3853635277277863E-12D, 1.8910605471305976E-15D, 1.3975961673137686E-18D};

            double r = 0.0D;
            for (int km = 0; km < 7; km++) {
                r = Math.pow(z, 2 * km + 2);

                if (km < 6) {
                    ps += p[km] * r;
                }
                qs += q[km] * r;
            }

            double Si = z * z * ps / qs;
            // Math.log gives NaN for negative z, so negative inputs in this range return NaN.
            double Ei = Math.log(z) + 0.5772156649015329D + Si;
            return Ei;
        }
        // Negative z only reaches here when |z| > 4. Small negative values already went through
        // the series branch.
        if (z < 0.0D) {
            return Double.NaN;
        }
        double sinz = Math.sin(z);
        double cosz = Math.cos(z);

        double Si = sinz * asymptoticG(z) - cosz * asymptoticH(z);

        return Si;
    }

    public static double[][] coefficientTable(int order) {
        // There are ceil(order / 2) rows, each a [coefficient, index] pair. For order 5 that is 3
        // rows.
        double[][] cTable = new double[order % 2 == 0 ? order / 2 : (order + 1) / 2][2];
        cTable[0][0] = 2.0D;
        cTable[0][1] = 1.0D;
        int rowShift = 0;

        // Each new m first fills the highest active row, either by scaling (even m) or by seeding
        // from the row below (odd m). It then updates the lower rows from the top down, so each
        // row reads its lower neighbour before that neighbour changes. Orders below 3 return just
        // the seed row {2, 1}.
        for (int m = 3; m <= order; m++) {
            if (m % 2 == 0) {
                rowShift = m / 2 - 1;
                cTable[(rowShift)][0] *= m;
                cTable[(rowShift)][0] += cTable[(rowShift - 1)][0] * cTable[(rowShift - 1)][1];
                cTable[(rowShift)][1] = 1.0D;
            } else {
                rowShift = (m + 1) / 2 - 1;
                cTable[(rowShift)][0] = (cTable[(rowShift - 1)][0] * cTable[(rowShift - 1)][1]);
            }

            int n = rowShift - 1;
            for (int i = 0; n - i > 0; i++) {
                cTable[n - i][0] *= (m - cTable[(n - i)][1]);
                cTable[n - i][0] += cTable[(n - i - 1)][0] * cTable[(n - i - 1)][1];

                cTable[(n - i)][1] += 1.0D;
            }

            cTable[0][0] *= (m - cTable[0][1]);
            cTable[0][1] += 1.0D;
        }

        return cTable;
    }

    /**
     * lowY and highY are y bounds with x fixed at 0. Brent's method runs only on a strict sign
     * change with finite ends. Otherwise the result is NaN, or an endpoint that evaluates to
     * exactly zero.
     */
    public static double findRoot2(Expression calcm, double lowY, double highY) {
        double dyLow = calcm.evaluate(0.0D, lowY, 0.0D);
        double dyHigh = calcm.evaluate(0.0D, highY, 0.0D);

        if (dyLow == 0.0D) {
            if ((lowY < 1.0E-50D) && (lowY > -1.0E-50D)) {
                return 0.0D;
            }
            return lowY;
        }
        if (dyHigh == 0.0D) {
            if ((highY < 1.0E-50D) && (highY > -1.0E-50D)) {
                return 0.0D;
            }
            return highY;
        }
        if (((dyLow > 0.0D) && (dyHigh < 0.0D)) || ((dyLow < 0.0D) && (dyHigh > 0.0D))) {
            if ((Double.isInfinite(dyLow)) || (Double.isInfinite(dyHigh))) {
                return Double.NaN;
            }
            if ((Double.isNaN(dyLow)) || (Double.isNaN(dyHigh))) {
                return Double.NaN;
            }
            return brentRoot(lowY, dyLow, highY, dyHigh, calcm);
        }
        return Double.NaN;
    }

    /**
     * Returns null when nothing is found, never an empty array. Each entry is three values: the
     * position in [0,1] across xMin..xMax, then the values on the left and right sides.
     */
    public static double[] collectCrossings(double xMin, double xMax, double[] series, ExpressionParser3 parser) {
        int n = series.length;
        double xRange = xMax - xMin;
        double step = xRange / (n - 1);

        // Three values per crossing: relative position and the values on either side
        double[] intersections = new double[series.length * 3];
        int interLen = 0;

        for (int i = 0; i < n - 1; i++) {
            double y0 = series[i];
            double y1 = series[(i + 1)];
            // For a sign change, the sides are marked ±infinity to show a jump. If the bisection
            // throws, that crossing is skipped.
            if (((y0 > 0.0D) && (y1 < 0.0D)) || ((y0 < 0.0D) && (y1 > 0.0D))) {

                double x0 = xMin + i * step;
                double x1 = xMin + (i + 1) * step;
                try {
                    double lX = bisectSearch(x0, y0, x1, y1, parser);

                    intersections[interLen] = ((lX - xMin) / xRange);

                    if (y0 > 0.0D) {
                        intersections[(interLen + 1)] = Double.POSITIVE_INFINITY;
                        intersections[(interLen + 2)] = Double.NEGATIVE_INFINITY;
                    } else {
                        intersections[(interLen + 1)] = Double.NEGATIVE_INFINITY;
                        intersections[(interLen + 2)] = Double.POSITIVE_INFINITY;
                    }

                    interLen += 3;
                } catch (Exception ex) {
                }
            }

            // At a boundary between NaN and a number, the edge is located and the same evaluated
            // value is stored on both sides.
            if (((Double.isNaN(y0)) && (!Double.isNaN(y1))) || ((!Double.isNaN(y0)) && (Double.isNaN(y1)))) {

                double x0 = xMin + i * step;
                double x1 = xMin + (i + 1) * step;
                double lX = bisectRoot(x0, y0, x1, y1, parser);

                intersections[interLen] = ((lX - xMin) / xRange);
                double eY = evaluateAlongX(parser, lX);
                intersections[(interLen + 1)] = eY;
                intersections[(interLen + 2)] = eY;

                interLen += 3;
            }
        }

        if (interLen == 0) {
            return null;
        }

        double[] pVals = new double[interLen];
        System.arraycopy(intersections, 0, pVals, 0, interLen);
        return pVals;
    }

    public static Double[] findAllRoots(double lowerX, double upperX, double initX, ExpressionParser3 expressionY) {
        if (expressionY == null) {
            return new Double[0];
        }
        // The range is scanned in 4000 steps. The loop runs to samples + 1, so the last sample
        // lies one step past upperX.
        int samples = 4000;

        double h = (upperX - lowerX) / samples;

        List<Double> poss = new ArrayList<>();

        double lastX = lowerX;
        // The sweep varies the second argument, with initX held in the first.
        double lastY = expressionY.root.evaluate(initX, lowerX, 0.0D);
        double xIncrement;
        for (int i = 1; i <= samples + 1; i++) {
            xIncrement = lowerX + i * h;
            double nextY = expressionY.root.evaluate(initX, xIncrement, 0.0D);
            if (((lastY > 0.0D) && (nextY < 0.0D)) || ((lastY < 0.0D) && (nextY > 0.0D))) {

                double minY;
                double maxY;

                if (lastY > nextY) {
                    maxY = lastY;
                    minY = nextY;
                } else {
                    minY = lastY;
                    maxY = nextY;
                }
                double a = lastX;
                double b = xIncrement;
                double xNew = 0.0D;
                double yNew = 0.0D;
                // Thirty halvings narrow the bracket to about h / 2^30. The loop stops early on an
                // exact zero or an infinite value.
                for (int x = 0; x < 30; x++) {
                    xNew = (a + b) / 2.0D;
                    yNew = expressionY.root.evaluate(initX, xNew, 0.0D);
                    if ((Double.isInfinite(yNew)) || (yNew == 0.0D)) {
                        break;
                    }
                    if (yNew < 0.0D) {
                        if (lastY < 0.0D) {
                            a = xNew;
                            lastY = yNew;
                        } else {
                            b = xNew;
                        }
                    } else if (lastY > 0.0D) {
                        a = xNew;
                        lastY = yNew;
                    } else {
                        b = xNew;
                    }
                }

                // Keep only crossings whose bisected value leaves the bracketing range
                if ((yNew < minY) || (yNew > maxY)) {
                    poss.add(Double.valueOf(xNew));
                }
            }

            lastX = xIncrement;
            lastY = nextY;
        }

        Double[] d = new Double[poss.size()];
        poss.toArray(d);

        return d;
    }

    public static double negBinomialPmf(double r, double successes) {
        if ((r < 0.0D) || (r > 1.0D)) {
            return Double.NaN;
        }
        if (successes < 0.0D) {
            return 0.0D;
        }
        // This uses floor(successes), so fractional counts round down. Negative counts return 0.
        return Math.pow(1.0D - r, Math.floor(successes)) * r;
    }

    public static double betaDensity(double a, double b) {
        return Math.pow(b, a - 1.0D) * poissonCdf(1.0D - a, b);
    }

    public static double fDistribution(double df1, double df2, double F, boolean BESSEL_CORR) {
        if ((df1 <= 0.0D) || (df2 <= 0.0D)) {
            return Double.NaN;
        }
        if (F <= 0.0D) {
            return 0.0D;
        }
        // I = df1·F / (df1·F + df2). For example, df1 = 2, df2 = 4 and F = 2 give I = 4/8 = 0.5.
        double C = df1 * F;
        double I = C / (C + df2);
        // The probability is clamped to [0,1] so rounding in betaCdf cannot go past those bounds.
        double P = Math.max(0.0D, betaCdf(I, df1 / 2.0D, df2 / 2.0D, BESSEL_CORR));
        P = Math.min(1.0D, P);
        return BESSEL_CORR ? roundSignificant(P, 10) : P;
    }
}
