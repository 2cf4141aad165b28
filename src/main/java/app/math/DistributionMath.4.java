package app.math;

import expr.Expression;
import expr.FunctionArgs;
import expr.Subtract;
import expr.TimeVariable;
import java.util.Arrays;
import java.util.Random;

/**
 * Static numeric helpers for plotting, distributions, random sampling and root finding. Invalid
 * parameters return NaN rather than throwing.
 */
public abstract class DistributionMath {

    /**
     * Clips a 3D line strip to the given box and maps the kept segments to [-1, 1] on each axis.
     * Points closer than 1/2000 of the range to the segment start are merged into the segment.
     */
    public static float[] clipLineStrip(double xMin, double yMin, double zMin, double xMax, double yMax, double zMax, double[] points, boolean coarse) {
        // In coarse mode only every tenth input segment is read. The output array is still sized
        // for all of them and trimmed at the end.
        int step = coarse ? 10 : 1;
        // The input holds xyz triples, so n points give n - 1 segments. At least one point is
        // required, because points[0..2] are read unconditionally.
        int numOriginalSegments = (points.length / 3) - 1;
        float[] lineSegments = new float[numOriginalSegments * 6];
        double xRange = xMax - xMin;
        // The merge tolerance is 1/2000 of each axis span. For x in [0, 10], steps up to 0.005 on
        // every axis are merged.
        double xRes = Math.abs(xRange / 2000.0d);
        double yRange = yMax - yMin;
        double yRes = Math.abs(yRange / 2000.0d);
        double zRange = zMax - zMin;
        double zRes = Math.abs(zRange / 2000.0d);
        double x1 = points[0];
        double y1 = points[1];
        double z1 = points[2];
        double x0 = 0.0d;
        double y0 = 0.0d;
        double z0 = 0.0d;
        int i = 0;
        float x0Scaled = 0.0f;
        float y0Scaled = 0.0f;
        float z0Scaled = 0.0f;
        int numSegmentsClipped = 0;
        boolean prevPointVisible = true;
        while (i < numOriginalSegments) {
            // While a segment is pending after a merge, x0/y0/z0 stay pinned to its start, so
            // short steps accumulate into one segment.
            if (prevPointVisible) {
                x0 = x1;
                y0 = y1;
                z0 = z1;
            }
            int index = i * 3;
            double nextX = points[index + 3];
            double nextY = points[index + 4];
            double nextZ = points[index + 5];
            // On every axis the segment must overlap the open interval (min, max). A segment lying
            // entirely on or outside one face is treated as outside.
            if (((x0 < xMax && nextX > xMin) || (nextX < xMax && x0 > xMin)) && ((y0 < yMax && nextY > yMin) || (nextY < yMax && y0 > yMin))
                    && ((z0 < zMax && nextZ > zMin) || (nextZ < zMax && z0 > zMin))) {
                // The scaled start is cached while a merge is pending, so it is only recomputed
                // for a fresh start point.
                if (prevPointVisible) {
                    // This maps [min, max] to [-1, 1]. For x in [0, 10], x = 7.5 gives 0.5.
                    x0Scaled = (float) ((((x0 - xMin) * 2.0d) / xRange) + (-1.0d));
                    y0Scaled = (float) ((((y0 - yMin) * 2.0d) / yRange) + (-1.0d));
                    z0Scaled = (float) ((((z0 - zMin) * 2.0d) / zRange) + (-1.0d));
                }
                // Every axis moved no more than the tolerance, so the point is absorbed. The
                // segment stays open with its start unchanged.
                if (!(Math.abs(nextX - x0) > xRes) && !(Math.abs(nextY - y0) > yRes) && !(Math.abs(nextZ - z0) > zRes)) {
                    // Writing y1 back here makes the later assignment y1 = nextY leave y1
                    // unchanged. x1 and z1 are not updated on this path either.
                    nextY = y1;
                    prevPointVisible = false;
                } else {
                    float x1Scaled = (float) ((((nextX - xMin) * 2.0d) / xRange) + (-1.0d));
                    float y1Scaled = (float) ((((nextY - yMin) * 2.0d) / yRange) + (-1.0d));
                    float z1Scaled = (float) ((((nextZ - zMin) * 2.0d) / zRange) + (-1.0d));
                    // Segments are emitted only if every scaled coordinate is within ±1000. This
                    // keeps far-off clipped points from producing huge float coordinates.
                    if (Math.abs(x0Scaled) < 1000.0f && Math.abs(y0Scaled) < 1000.0f && Math.abs(z0Scaled) < 1000.0f && Math.abs(x1Scaled) < 1000.0f && Math.abs(y1Scaled) < 1000.0f && Math.abs(z1Scaled) < 1000.0f) {
                        lineSegments[numSegmentsClipped * 6] = x0Scaled;
                        lineSegments[(numSegmentsClipped * 6) + 1] = y0Scaled;
                        lineSegments[(numSegmentsClipped * 6) + 2] = z0Scaled;
                        lineSegments[(numSegmentsClipped * 6) + 3] = x1Scaled;
                        lineSegments[(numSegmentsClipped * 6) + 4] = y1Scaled;
                        lineSegments[(numSegmentsClipped * 6) + 5] = z1Scaled;
                        numSegmentsClipped++;
                    }
                    x1 = nextX;
                    z1 = nextZ;
                    prevPointVisible = true;
                }
            } else {
                // The segment lies outside the box. A segment still pending from merged steps is
                // flushed first, ending at this point.
                if (!prevPointVisible) {
                    float x1Scaled = (float) ((((nextX - xMin) * 2.0d) / xRange) + (-1.0d));
                    float y1Scaled = (float) ((((nextY - yMin) * 2.0d) / yRange) + (-1.0d));
                    float z1Scaled = (float) ((((nextZ - zMin) * 2.0d) / zRange) + (-1.0d));
                    if (Math.abs(x0Scaled) < 1000.0f && Math.abs(y0Scaled) < 1000.0f && Math.abs(z0Scaled) < 1000.0f && Math.abs(x1Scaled) < 1000.0f && Math.abs(y1Scaled) < 1000.0f && Math.abs(z1Scaled) < 1000.0f) {
                        lineSegments[numSegmentsClipped * 6] = x0Scaled;
                        lineSegments[(numSegmentsClipped * 6) + 1] = y0Scaled;
                        lineSegments[(numSegmentsClipped * 6) + 2] = z0Scaled;
                        lineSegments[(numSegmentsClipped * 6) + 3] = x1Scaled;
                        lineSegments[(numSegmentsClipped * 6) + 4] = y1Scaled;
                        lineSegments[(numSegmentsClipped * 6) + 5] = z1Scaled;
                        numSegmentsClipped++;
                    }
                    prevPointVisible = true;
                }
                x1 = nextX;
                z1 = nextZ;
            }
            i += step;
            y1 = nextY;
        }
        // The result holds 6 floats per kept segment and has length zero if nothing was kept.
        return Arrays.copyOf(lineSegments, numSegmentsClipped * 6);
    }

    /**
     * Odd function: the value is computed for |x| and the sign is restored at the end.
     */
    public static double erf(double x) {
        double result;
        boolean isNegative = false;
        if (x < 0.0d) {
            isNegative = true;
            x = -x;
        }
        // Above 1.3 the continued fraction is used. Above 6 the result is 1 to double precision.
        if (x > 1.3d) {
            if (x > 6.0d) {
                result = 1.0d;
            } else {
                result = erfContinuedFraction(x, 100);
            }
        } else {
            // Taylor series denominators n! * (2n + 1)
            double[] denominators = {1.0d, 3.0d, 10.0d, 42.0d, 216.0d, 1320.0d, 9360.0d, 75600.0d, 685440.0d, 6894720.0d, 76204800.0d, 918086400.0d, 11975040000.0d, 168129561600.0d, 2528170444800.0d, 40537905408000.0d, 690452066304000.0d, 12449059983360000.0d, 236887827111936000.0d, 4.744158915944448E18d, 9.974898233524224E19d};
            double sum = 0.0d;
            // Alternating series 2/√π · Σ (-1)^n x^(2n+1) / (n!(2n+1)) with 21 terms. For example,
            // n = 2 gives the denominator 2!·5 = 10.
            for (int i = 0; i < 21; i++) {
                if (i % 2 == 0) {
                    sum += Math.pow(x, (i * 2) + 1) / denominators[i];
                } else {
                    sum -= Math.pow(x, (i * 2) + 1) / denominators[i];
                }
            }
            result = (2.0d / Math.sqrt(3.141592653589793d)) * sum;
        }
        if (isNegative) {
            return -result;
        }
        return result;
    }

    /**
     * Returns P(X ≤ floor(x)) for a Poisson variable with mean lambda. Non-positive lambda gives
     * NaN and negative x gives 0.
     */
    public static double poissonCdf(double lambda, double x, boolean precise) {
        if (lambda <= 0.0d) {
            return Double.NaN;
        }
        if (x < 0.0d) {
            return 0.0d;
        }
        double kFloor = Math.floor(x);
        double result;
        // The gamma route is used below 1e7, or below 1e6 when not precise. Otherwise the normal
        // approximation is used.
        if (!(kFloor >= 1.0E7d) && !(lambda >= 1.0E7d) && (precise || (!(kFloor > 1000000.0d) && !(lambda > 1000000.0d)))) {
            // Uses P(X ≤ k) = Q(k + 1, lambda), clamped to [0, 1] to absorb rounding.
            result = Math.min(1.0d, Math.max(0.0d, regularizedGammaQ(kFloor + 1.0d, lambda, precise)));
        } else {
            // normal approximation with continuity correction
            result = normalCdf(lambda, lambda, kFloor + 0.5d);
        }
        // Precise results are rounded to 10 significant digits.
        return precise ? roundSignificant(result, 10) : result;
    }

    /**
     * Continued-fraction form of erf(x) for positive x, evaluated from the innermost level
     * outwards over iter levels.
     */
    public static double erfContinuedFraction(double x, int iter) {
        double partialFraction;
        // Only iter = -1 takes this branch. For any non-negative iter the tail starts from x².
        if (iter + 1 == 0) {
            partialFraction = 1.0d;
        } else {
            partialFraction = x * x;
        }
        for (int i = iter; i >= 1; i--) {
            // Odd levels add x² and even levels add 1, each with partial numerator i/2.
            partialFraction = (i % 2 == 0 ? 1.0d : x * x) + ((i / 2.0d) / partialFraction);
        }
        return 1.0d - x / Math.sqrt(3.141592653589793d) * Math.exp(-x * x) / partialFraction;
    }

    public static double poissonPmf(double lambda, double x) {
        if (lambda <= 0.0d) {
            return Double.NaN;
        }
        if (x < 0.0d) {
            return 0.0d;
        }
        double xFloor = Math.floor(x);
        // Computed in log space, λ^k e^(-λ) / k! = exp(k·ln λ - λ - ln k!), so large k and λ do
        // not overflow.
        return Math.exp(Math.log(lambda) * xFloor - lambda - logFactorial(xFloor));
    }

    public static double exponentialCdf(double lambda, double x) {
        if (lambda <= 0.0d) {
            return Double.NaN;
        }
        if (x <= 0.0d) {
            return 0.0d;
        }
        // 1 - e^(-λx), clamped to [0, 1].
        return Math.min(1.0d, Math.max(0.0d, 1.0d - Math.exp(-lambda * x)));
    }

    /**
     * Polygamma function of integer degree: reflection below 0.5, recurrence up to 10, then the asymptotic series.
     */
    public static double polygamma(double degree, double x, double[][] zetaTable) {
        double sum = 0.0d;
        // Only non-negative integer degrees are accepted. Degrees 0 and 1 are handed to dedicated
        // routines.
        if (degree < 0.0d || degree % 1.0d != 0.0d) {
            return Double.NaN;
        }
        if (degree == 0.0d) {
            return digamma(x);
        }
        if (degree == 1.0d) {
            return trigamma(x);
        }
        if (x == Double.POSITIVE_INFINITY) {
            return 0.0d;
        }
        if (x == Double.NEGATIVE_INFINITY) {
            return Double.NaN;
        }
        int m = (int) degree;
        // At non-positive integers the function has poles. Even degrees return NaN there and odd
        // degrees return +∞.
        if (m % 2 == 0) {
            if (x <= 0.0d && x % 1.0d == 0.0d) {
                return Double.NaN;
            }
        } else if (x <= 0.0d && x % 1.0d == 0.0d) {
            return Double.POSITIVE_INFINITY;
        }
        if (x < 0.5d) {
            // Reflection for x < 0.5: the value at 1 - x times (-1)^m, plus the trigonometric
            // correction from reflectedZetaSum.
            return Math.pow(-1.0d, m) * polygamma(m, 1.0d - x, zetaTable) + reflectedZetaSum(zetaTable, x);
        }
        if (x < 10.0d) {
            // The recurrence ψ^(m)(x) = ψ^(m)(x + 1) + (-1)^(m+1) m!/x^(m+1) raises x to at least
            // about 9. For x = 3.2 it adds 6 terms and continues at 9.2.
            int numTerms = (int) (10.0d - x);
            for (int n = 0; n < numTerms; n++) {
                // Factorial indices are capped at 200, the largest index used from FactorialTable.
                sum += FactorialTable.factorials[Math.min(m, 200)] / Math.pow(n + x, m + 1);
            }
            x += numTerms;
        }
        double sign = Math.pow(-1.0d, m + 1);
        double z = 1.0d / x;
        double zToPower = 1.0d / Math.pow(x, m);
        double leadingTerm = FactorialTable.factorials[Math.min(m - 1, 200)] * zToPower;
        double zToNextPower = zToPower * z;
        // Asymptotic series: (m-1)!/x^m + m!/(2x^(m+1)) + Σ B_k (k+m-1)!/k! / x^(k+m), for k =
        // 2..14.
        double s = leadingTerm + FactorialTable.factorials[Math.min(m, 200)] * 0.5d * zToNextPower;
        double z4 = zToNextPower * z;
        double z2 = z * z;
        for (int k = 2; k < 16; k += 2) {
            s += (BernoulliTable.numbers[k] * (FactorialTable.factorials[Math.min((k + m) - 1, 200)] / FactorialTable.factorials[k])) * z4;
            z4 *= z2;
        }
        // The sign (-1)^(m+1) applies both to the asymptotic part and to the recurrence terms.
        return (s * sign) + (sign * sum);
    }

    public static double exponentialPdf(double lambda, double x) {
        if (lambda <= 0.0d) {
            return Double.NaN;
        }
        if (x < 0.0d) {
            return 0.0d;
        }
        // λe^(-λx) is evaluated as exp(ln λ - λx).
        return Math.exp(Math.log(lambda) - (lambda * x));
    }

    /**
     * Each parameter row is {coefficient, power of cos(πx)}. The first row's power plus 2 also
     * sets the power of -π/sin(πx).
     */
    public static double reflectedZetaSum(double[][] parameters, double x) {
        double rr2 = x % 2.0d;
        double t = 3.141592653589793d * rr2;
        double sinT = Math.sin(t);
        double cosT = Math.cos(t);
        double secondPart = 0.0d;
        // At integers, exact values are forced, because sin(πx) computed in floating point is not
        // exactly 0 there.
        if (rr2 % 1.0d == 0.0d) {
            cosT = rr2 % 2.0d == 0.0d ? 1.0d : -1.0d;
            sinT = 0.0d;
        }
        double firstPart = Math.pow(-3.141592653589793d / sinT, parameters[0][1] + 2.0d);
        for (double[] parameters3 : parameters) {
            secondPart += parameters3[0] * Math.pow(cosT, parameters3[1]);
        }
        return firstPart * secondPart;
    }

    /**
     * Returns a root of expr in [a, b] (the bounds may be given in either order), or NaN if none
     * is found.
     */
    public static double findRoot(Expression expr, double a, double b) {
        double min;
        double max;
        if (a > b) {
            max = a;
            min = b;
        } else {
            min = a;
            max = b;
        }
        double startPointValue = expr.evaluate(min, 0.0d, 0.0d);
        double endPointValue = expr.evaluate(max, 0.0d, 0.0d);
        // An exact zero at an endpoint counts only when both neighbourhood checks report false.
        if (startPointValue == 0.0d && !noRootBelow(expr, min) && !noRootAbove(expr, min)) {
            return min;
        }
        // The first pass uses 10,000 steps, then 100,000, then 1,000,000. The first sign change
        // that bisects to a value wins.
        double interval = (max - min) / 10000.0d;
        // scan for a sign change, with a ten times finer step on each pass
        for (int numLoops = 0; numLoops < 3; numLoops++) {
            double lastResult = expr.evaluate(min, 0.0d, 0.0d);
            double curX = min;
            double nextX = min + interval;
            while (nextX < max) {
                double result = expr.evaluate(nextX, 0.0d, 0.0d);
                if ((lastResult > 0.0d && result < 0.0d) || (lastResult < 0.0d && result > 0.0d)) {
                    double root = findRootInInterval(expr, curX, nextX);
                    if (!Double.isNaN(root)) {
                        return root;
                    }
                }
                if (result == 0.0d && !noRootBelow(expr, nextX) && !noRootAbove(expr, nextX)) {
                    return nextX;
                }
                curX = nextX;
                nextX = curX + interval;
                lastResult = result;
            }
            interval *= 0.1d;
            // The zero at max is checked only after a full scan, so interior roots take
            // precedence.
            if (endPointValue == 0.0d && !noRootBelow(expr, max) && !noRootAbove(expr, max)) {
                return max;
            }
        }
        return Double.NaN;
    }

    public static double uniformRandom(double lower, double upper) {
        // The bounds are limited to ±1e14 in magnitude and must satisfy lower ≤ upper.
        if (lower < -9.9999999999999E13d || lower > 9.9999999999999E13d || upper < -9.9999999999999E13d || upper > 9.9999999999999E13d || lower > upper) {
            return Double.NaN;
        }
        Random rand = new Random();
        return ((upper - lower) * rand.nextDouble()) + lower;
    }

    /**
     * Searches outward from zero on both sides with growing step sizes and returns the first root found.
     */
    public static double findFirstRoot(Expression expr) {
        double curX = 0.0d;
        double zeroValue = expr.evaluate(curX, 0.0d, 0.0d);
        if (zeroValue == 0.0d && !noRootAbove(expr, curX) && !noRootBelow(expr, curX)) {
            return curX;
        }
        boolean searchPositive = true;
        boolean searchNegative = true;
        for (int numDiffs = 0; numDiffs < 30; numDiffs++) {
            double interval = Math.pow(10.0d, numDiffs) * 0.001d;
            double curX2 = curX;
            double nextX = interval;
            while (curX2 < interval * 10000.0d && searchPositive) {
                double value1 = expr.evaluate(curX2, 0.0d, 0.0d);
                double value2 = expr.evaluate(nextX, 0.0d, 0.0d);
                // An exact zero that is rejected stops the positive side for all later passes.
                if (value2 == 0.0d) {
                    if (!noRootAbove(expr, nextX)) {
                        return nextX;
                    }
                    searchPositive = false;
                } else {
                    if ((value1 > 0.0d && value2 < 0.0d) || (value1 < 0.0d && value2 > 0.0d)) {
                        double root = findRootInInterval(expr, curX2, nextX);
                        if (!Double.isNaN(root)) {
                            return root;
                        }
                    }
                    curX2 = nextX;
                    nextX += interval;
                }
            }
            double lowerStep = -interval;
            double curX3 = lowerStep;
            double prevX = 0.0d;
            while (prevX > lowerStep * 10000.0d && searchNegative) {
                double value12 = expr.evaluate(prevX, 0.0d, 0.0d);
                double value22 = expr.evaluate(curX3, 0.0d, 0.0d);
                // The same rule applies on the negative side: a rejected exact zero ends the
                // negative search.
                if (value22 == 0.0d) {
                    if (!noRootBelow(expr, curX3)) {
                        return curX3;
                    }
                    searchNegative = false;
                } else {
                    if ((value12 > 0.0d && value22 < 0.0d) || (value12 < 0.0d && value22 > 0.0d)) {
                        double root2 = findRootInInterval(expr, curX3, prevX);
                        if (!Double.isNaN(root2)) {
                            return root2;
                        }
                    }
                    prevX = curX3;
                    curX3 = prevX - interval;
                }
            }
        }
        return Double.NaN;
    }

    public static double binomialRandom(double trials, double probability) {
        if (trials % 1.0d != 0.0d || trials < 0.0d || probability < 0.0d || probability > 1.0d) {
            return Double.NaN;
        }
        // Above 10,000 trials the result is sampled from a normal with mean np and variance
        // np(1-p), rounded to an integer.
        if (trials > 10000.0d) {
            // normal approximation for large trial counts
            double mean = trials * probability;
            return Math.round(normalRandom(mean, (1.0d - probability) * mean));
        }
        int n = (int) trials;
        Random rand = new Random();
        int num = 0;
        // Direct simulation: one uniform draw per trial.
        for (int i = 0; i < n; i++) {
            if (rand.nextDouble() < probability) {
                num++;
            }
        }
        return (double) num;
    }

    /**
     * Lanczos approximation of the gamma function, with reflection below 0.5.
     */
    public static double gamma(double x) {
        // Poles at negative integers return NaN. Zero itself goes through the reflection below.
        if (x < 0.0d && x % 1.0d == 0.0d) {
            return Double.NaN;
        }
        double[] p = {0.9999999999998099d, 676.5203681218851d, -1259.1392167224028d, 771.3234287776531d, -176.6150291621406d, 12.507343278686905d, -0.13857109526572012d, 9.984369578019572E-6d, 1.5056327351493116E-7d};
        if (x < 0.5d) {
            // Reflection: Γ(x)Γ(1-x) = π / sin(πx).
            return 3.141592653589793d / (Math.sin(3.141592653589793d * x) * gamma(1.0d - x));
        }
        double shifted = x - 1.0d;
        // Lanczos with g = 7, giving t = x - 1 + 7.5.
        double t = (9.0d + shifted) - 1.5d;
        double ag = p[0];
        for (int i = 1; i < 9; i++) {
            double coeff = p[i];
            double d2 = (double) i;
            ag += coeff / (d2 + shifted);
        }
        // √(2π) · t^(x-0.5) · e^(-t) · A(x).
        return Math.sqrt(6.283185307179586d) * Math.pow(t, shifted + 0.5d) * Math.exp(-t) * ag;
    }

    public static double uniformIntRandom(double lower, double upper) {
        // Both bounds must be integers within ±1e15 in magnitude. The range is inclusive of both
        // ends.
        if ((lower % 1.0d != 0.0d) || (upper % 1.0d != 0.0d) || lower < -9.99999999999999E14d || lower > 9.99999999999999E14d || upper < -9.99999999999999E14d || upper > 9.99999999999999E14d) {
            return Double.NaN;
        }
        long n = (long) lower;
        long rangeTop = ((long) upper) + 1;
        if (rangeTop - 1 < n) {
            return Double.NaN;
        }
        Random rand = new Random();
        // rejection sampling avoids modulo bias
        while (true) {
            // Clearing the sign bit leaves a uniform non-negative 63-bit value.
            long bits = (rand.nextLong() << 1) >>> 1;
            long range = rangeTop - n;
            long res = bits % range;
            // Overflow to a negative number means the draw fell in the incomplete final block of
            // size range, so it is redrawn.
            if (bits - res + (range - 1) >= 0) {
                return res + n;
            }
        }
    }

    public static double gammaCdf(double shape, double rate, double x, boolean precise) {
        if (shape <= 0.0d || rate <= 0.0d) {
            return Double.NaN;
        }
        if (x <= 0.0d) {
            return 0.0d;
        }
        // Regularized lower gamma P(shape, rate·x), clamped and rounded to 10 significant digits.
        return roundSignificant(Math.min(1.0d, Math.max(0.0d, regularizedGammaP(shape, rate * x, precise))), 10);
    }

    public static double normalRandom(double mean, double var) {
        if (var < 0.0d) {
            return Double.NaN;
        }
        double sd = Math.sqrt(var);
        Random rand = new Random();
        return (rand.nextGaussian() * sd) + mean;
    }

    public static double gammaPdf(double shape, double rate, double x) {
        if (shape <= 0.0d || rate <= 0.0d) {
            return Double.NaN;
        }
        if (x < 0.0d) {
            return 0.0d;
        }
        // Density in log space: exp(shape·ln rate + (shape-1)·ln x - rate·x - ln Γ(shape)).
        return Math.exp(Math.log(rate) * shape + (shape - 1.0d) * Math.log(x) - x * rate - logGamma(shape));
    }

    public static double betaCdf(double x, double alpha, double beta, boolean precise) {
        // Parameters above 1e7 require precise mode, and parameters above 1e9 are always rejected.
        if (!(x < 0.0d) && !(x > 1.0d) && !(alpha <= 0.0d) && !(beta <= 0.0d) && !(alpha > 1.0E9d) && !(beta > 1.0E9d)
                && ((!(alpha > 1.0E7d) && !(beta > 1.0E7d)) || precise)) {
            if (x == 1.0d) {
                return 1.0d;
            }
            if (x == 0.0d) {
                return 0.0d;
            }
            // Beyond the mean-like split point the symmetry I_x(a, b) = 1 - I_(1-x)(b, a) is used,
            // so the series runs where it converges fast.
            if (x > (alpha + 1.0d) / ((alpha + beta) + 2.0d)) {
                return 1.0d - betaCdf(1.0d - x, beta, alpha, precise);
            }
            if (alpha < 50.0d && beta < 50.0d) {
                // For small parameters a direct product is used. Larger ones go through logs to
                // avoid overflow of the powers.
                return (Math.pow(x, alpha) * Math.pow(1.0d - x, beta)) / (alpha * betaFunction(alpha, beta) * hypergeometricSeries(x, alpha, beta, false));
            }
            // large parameters: evaluate in log space
            return Math.exp(Math.log(x) * alpha + Math.log(1.0d - x) * beta - Math.log(alpha) - logBeta(alpha, beta)
                    - Math.log(hypergeometricSeries(x, alpha, beta, precise)));
        }
        return Double.NaN;
    }

    public static double gcdDouble(double a, double b) {
        // The inputs must be non-negative whole numbers. gcd(0, b) = b.
        if (a < 0.0d || a % 1.0d != 0.0d || b < 0.0d || b % 1.0d != 0.0d || Double.isNaN(a) || Double.isNaN(b)) {
            return Double.NaN;
        }
        if (a == 0.0d) {
            return b;
        }
        if (b == 0.0d) {
            return a;
        }
        if (a > b) {
            double tmp = a;
            a = b;
            b = tmp;
        }
        return euclidGcdDouble(a, b);
    }

    /**
     * Halves the box repeatedly, keeping a half or quarter in which the sign change persists, until it cannot shrink further.
     */
    public static double[] bisectBoundary(Expression expr1, Expression expr2, final boolean a, boolean b, boolean c, boolean d, double lowerX, double lowerY, double upperX, double upperY) {
        boolean yConverged = false;
        boolean xConverged = false;
        double midX;
        double midY;
        while (true) {
            midX = (lowerX + upperX) / 2.0d;
            midY = (lowerY + upperY) / 2.0d;
            // An axis is converged when its midpoint equals an endpoint, that is, adjacent doubles
            // are reached.
            if (midX == lowerX || midX == upperX) {
                xConverged = true;
            }
            if (midY == lowerY || midY == upperY) {
                yConverged = true;
            }
            if (yConverged && xConverged) {
                break;
            }
            upperHalfY: {
                if (xConverged) {
                    if (bivariateSignChange(expr1, expr2, a, b, c, d, lowerX, lowerY, upperX, midY)) {
                        upperY = midY;
                        continue;
                    }
                    if (bivariateSignChange(expr1, expr2, a, b, c, d, lowerX, midY, upperX, upperY)) {
                        // Breaking out of the labelled block falls through to lowerY = midY, which
                        // keeps the upper half.
                        break upperHalfY;
                    }
                }
                if (yConverged) {
                    if (bivariateSignChange(expr1, expr2, a, b, c, d, lowerX, lowerY, midX, upperY)) {
                        upperX = midX;
                        continue;
                    }
                    if (bivariateSignChange(expr1, expr2, a, b, c, d, midX, lowerY, upperX, upperY)) {
                        lowerX = midX;
                        continue;
                    }
                }
                // If one axis is converged and neither of its halves shows a change, the search
                // stops.
                if (xConverged || yConverged) {
                    break;
                }
                // The quadrant order is lower-left, lower-right, upper-left, upper-right. The
                // upper quadrants reach lowerY = midY below the block.
                if (bivariateSignChange(expr1, expr2, a, b, c, d, lowerX, lowerY, midX, midY)) {
                    upperX = midX;
                    upperY = midY;
                    continue;
                }
                if (bivariateSignChange(expr1, expr2, a, b, c, d, midX, lowerY, upperX, midY)) {
                    lowerX = midX;
                    upperY = midY;
                    continue;
                }
                if (bivariateSignChange(expr1, expr2, a, b, c, d, lowerX, midY, midX, upperY)) {
                    upperX = midX;
                } else {
                    if (!bivariateSignChange(expr1, expr2, a, b, c, d, midX, midY, upperX, upperY)) {
                        break;
                    }
                    lowerX = midX;
                }
            }
            lowerY = midY;
        }
        return new double[]{midX, midY};
    }

    /**
     * The arguments are ordered so that the smaller one becomes the divisor.
     */
    public static int gcdInt(int a, int b) {
        if (a > b) {
            int tmp = b;
            b = a;
            a = tmp;
        }
        return euclidGcdInt(a, b);
    }

    public static double[] evaluateAtRoot(Expression expr, double lowerRoot, double upperRoot, Expression expr1, Expression expr2) {
        double sol = findRootInInterval(expr, lowerRoot, upperRoot);
        return new double[]{expr1.evaluate(sol, 0.0d, 0.0d), expr2.evaluate(sol, 0.0d, 0.0d)};
    }

    private static double euclidGcdDouble(double a, double b) {
        double remainder = b % a;
        if (remainder == 0.0d) {
            return a;
        }
        return euclidGcdDouble(remainder, a);
    }

    public static double[] locateBoundaryValues(Expression primaryConstraint, Expression primaryClipping, double[] lowerPoint, Expression secondaryConstraint, Expression secondaryClipping, double[] upperPoint) {
        // The second point's constraint and clipping expressions are substituted and then
        // subtracted from the first's. The bisection box comes from indices 4 and 5 of the two
        // points, so both arrays need at least 6 entries.
        double[] intersection = bisectBoundary(new Subtract(primaryConstraint, secondaryConstraint.substitute(new FunctionArgs(), new FunctionArgs(), new TimeVariable())),
                new Subtract(primaryClipping, secondaryClipping.substitute(new FunctionArgs(), new FunctionArgs(), new TimeVariable())), false, false, false, false,
                lowerPoint[4], upperPoint[4], lowerPoint[5], upperPoint[5]);
        return new double[]{primaryConstraint.evaluate(intersection[0], 0.0d, 0.0d), primaryClipping.evaluate(intersection[0], 0.0d, 0.0d)};
    }

    private static int euclidGcdInt(int a, int b) {
        int remainder = b % a;
        if (remainder == 0) {
            return a;
        }
        return euclidGcdInt(remainder, a);
    }

    public static double findRootInInterval(Expression expr, double lowerX, double upperX) {
        double leftResult = expr.evaluate(lowerX, 0.0d, 0.0d);
        double rightResult = expr.evaluate(upperX, 0.0d, 0.0d);
        // An endpoint zero is returned directly. Values within 1e-50 of zero are snapped to
        // exactly 0.0.
        if (leftResult == 0.0d) {
            if (lowerX < 1.0E-50d && lowerX > -1.0E-50d) {
                return 0.0d;
            }
            return lowerX;
        } else if (rightResult == 0.0d) {
            if (upperX < 1.0E-50d && upperX > -1.0E-50d) {
                return 0.0d;
            }
            return upperX;
        } else if (((leftResult <= 0.0d || rightResult >= 0.0d) && (leftResult >= 0.0d || rightResult <= 0.0d)) || Double.isInfinite(leftResult) || Double.isInfinite(rightResult) || Double.isNaN(leftResult) || Double.isNaN(rightResult)) {
            return Double.NaN;
        } else {
            return bisectRoot(lowerX, leftResult, upperX, rightResult, expr);
        }
    }

    public static double geometricCdf(double p, double k) {
        if (p < 0.0d || p > 1.0d) {
            return Double.NaN;
        }
        if (k < 0.0d) {
            return 0.0d;
        }
        // P(X ≤ k) = 1 - (1-p)^(floor(k)+1). For p = 0.5 and k = 2 this gives 0.875.
        return Math.min(1.0d, Math.max(0.0d, 1.0d - Math.pow(1.0d - p, Math.floor(k) + 1.0d)));
    }
}
