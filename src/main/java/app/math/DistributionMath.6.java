package app.math;

import app.complex.ComplexFunctions;
import contour.ExpressionParser3;
import java.util.ArrayList;

public abstract class DistributionMath {
    /**
     * Scans x over [-1000, 1000] at the given y and bisects each sign change.
     * A point is kept when the bisected value ends up outside the bracketing values.
     *
     * @param b y value passed to the expression
     * @param evaluating expression to evaluate
     * @return x positions of the kept sign changes
     */
    public static Double[] findRoots(final double b, final ExpressionParser3
            evaluating    ) {
        if (evaluating == null) return new Double[0];
        // The scan takes 4000 steps of 0.5 from -1000. The loop runs to n+1, so the last sample is
        // at x = 1000.5.
        double a,c,fa,fb,fc,xm,xMin=-1E3,xMax=1E3;
        a = xMin;
        double n = 4000;
        double increment = (xMax-xMin)/n;
        ArrayList<Double> roots = new ArrayList<>();
        // fa always holds the value at the left end a of the current bracket. It is carried
        // forward from fb, so each grid point is evaluated once.
        fa = evaluating.root.evaluate(a,b,0);
        for (int i = 1; i <= n+1; i++) {
            double x = i*increment+xMin;
            fb = evaluating.root.evaluate(x,b,0);
            // Only a strict change of sign opens a bracket. A sample that is exactly 0 or NaN
            // never starts a bisection.
            if (fa>0&&fb<0||fa<0&&fb>0) {
                double yMaxDiff, yMinDiff;
                if (fa>fb) {
                    yMaxDiff = fa;
                    yMinDiff = fb;
                } else {
                    yMaxDiff = fb;
                    yMinDiff = fa;
                }
                // Bisection runs on [a, xm]. Twenty halvings of a 0.5-wide step leave about
                // 0.5/2^20 ≈ 4.8e-7.
                xm = x;
                c = 0;
                fc = 0;
                for (int j = 0; j < 20; j++) {
                    c=(a+xm)/2;
                    fc=evaluating.root.evaluate(c,b,0);
                    // An infinite midpoint value ends the bisection early. c then holds that
                    // midpoint.
                    if (Double.isInfinite(fc)) break;
                    if (fc==0) break;
                    // The left end moves when fc has the sign of fa. Otherwise the right end
                    // moves, so the sign change stays inside [a, xm].
                    if (fc < 0 ? fa < 0 : fa > 0) {
                        a=c;
                        fa=fc;
                    } else {
                        xm=c;
                    }
                }
                // c is kept only when fc lies outside [yMinDiff, yMaxDiff], the values at the two
                // original grid points.
                if ( fc<yMinDiff||fc>yMaxDiff) roots.add(c);
            }
            // a and fa are reset to the grid point here, because the bisection may have moved
            // them.
            a = x;
            fa = fb;
        }
        Double[] rootMas = new Double[roots.size()];
        roots.toArray(rootMas);
        return rootMas;
    }

    public static double densityF(double nu1, double nu2, double f) {
        if (nu1<=0||nu2<=0) return Double.NaN;
        if (f<0) return 0;
        return Math.exp((nu1/2)*Math.log(nu1/nu2)+(nu1/2-1)*Math.log(f)-((nu1+nu2)/2)*Math.log(nu1/nu2*f+1)-(DistributionMath.logBeta((nu1/2),(nu2/2))));
    }

    public static double[] findBracketedRoots(final double t, final double s, final double[] r, final ExpressionParser3 p, final ExpressionParser3
            evaluating,final boolean f) {
        // r holds interleaved pairs. f picks the even slots (z = 0) and !f picks the odd slots (z
        // = 1).
        final int z = f ? 0 : 1;
        final int k = r.length/2;
        // k samples span [t, s], so the step is (s-t)/(k-1). For example, t=0, s=10 and 6 pairs
        // give a step of 2.
        final double center = (s-t)/(k-1);
        // Each hit writes 4 values: the root, two marker values, and evaluating at the root. k*4
        // is the upper bound on the output size.
        final double[] results = new double[(k)*4];
        int resultIndex = 0;
        for (int i = 0; i < k-1; i++) {
            final double x = r[i*2+z];
            final double y = r[i*2+2+z];
            // A strict sign change across the step writes opposite infinities in the order of the
            // sign. A failed search is skipped silently.
            if (x>0&&y<0||x<0&&y>0) {
                final double xMin = t+i*center;
                final double xMax = t+(i+1)*center;
                try {
                    double potentialRoot = bisectSearch(xMin,x,xMax,y,p  );
                    results[resultIndex] = potentialRoot;
                    if (x>0) {
                        results[resultIndex+1]=Double.POSITIVE_INFINITY;
                        results[resultIndex + 2] = Double.NEGATIVE_INFINITY;
                    } else {
                        results[resultIndex+1]=Double.NEGATIVE_INFINITY;
                        results[resultIndex + 2] = Double.POSITIVE_INFINITY;
                    }
                    results[resultIndex+3] = evaluateAlongX(evaluating  ,potentialRoot);
                    resultIndex+=4;
                } catch (Exception ignored) {
                }
            }
            // A step where exactly one end is NaN marks a domain edge. Both marker slots then hold
            // p evaluated at that x.
            if (Double.isNaN(x)&&!Double.isNaN(y)||!Double.isNaN(x)&&Double.isNaN(y)) {
                final double xMin = t+i*center;
                final double xMax = t+(i+1)*center;
                double potentialRoot = bisectRootY(xMin,x,xMax,y,p  );
                results[resultIndex] = potentialRoot;
                double potentialY = evaluateAlongX(  p,potentialRoot);
                results[resultIndex+1]=potentialY;
                results[resultIndex+2] = potentialY;
                results[resultIndex+3] = evaluateAlongX(evaluating  ,potentialRoot);
                resultIndex+=4;
            }
        }
        // No hits gives an empty array, not null.
        if (resultIndex == 0) return new double[0];
        double[] resultCopy = new double[resultIndex];
        System.arraycopy(results, 0, resultCopy, 0, resultIndex);
        return resultCopy;
    }

    public static double normalCdf(double a) {
        final double t = a/Math.sqrt(2);
        // Standard normal CDF via Φ(a) = (1 + erf(a/√2))/2.
        return (1+DistributionMath.erf(t))/2;
    }

    /**
     * Rational approximation in 1/g²: the numerator has 10 terms and the denominator 9. It is only
     * reached for |g| > 4 through cosineSineExpansion.
     */
    private static double asymptoticG(double g) {
        double[] q = new double[]{744.4370681619367, 196396.37289514687, 2.3775031012543183E7, 1.4307340382127464E9, 4.337362388704325E10, 6.40533830574022E11, 4.2096818057107695E12, 1.0079518298036857E13, 4.94816688199952E12, -4.9470116864541595E11 };
        double[] x = new double[]{746.4370681619276, 197865.24703158395, 2.4153567016512685E7, 1.4747895219298546E9, 4.585951158477658E10, 7.085013081495154E11, 5.060844645934751E12, 1.4346854917158102E13, 1.1153549350991426E13};
        double y =1;
        double z = 1;
        for (int i = 0; i < 10; i++) {
            double u = Math.pow(g , -2*i-2);
            y+=q[i]*u;
            if (i<9) z+=x[i]*u;
        }
        return y/(g*z);
    }

    public static double[] findBoundedRoots(final double yMinIn, final double yMaxIn, final double xStart, final double xEnd, final double[] discrete, final ExpressionParser3
            evaluating) {
        final int n = discrete.length;
        final double range = xEnd-xStart;
        // n samples span [xStart, xEnd], so the step is range/(n-1).
        final double increment = range/(n-1);
        // Each hit writes 3 values. The first is the root as a fraction of the range, e.g. 2.5 on
        // [0, 10] gives 0.25.
        final double[] results = new double[(discrete.length*3)];
        int resultIndex = 0;
        for (int i = 0; i < n-1; i++) {
            final double x = discrete[i];
            final double y = discrete[i+1];
            if (x>0&&y<0||x<0&&y>0) {
                final double xMin = xStart+i*increment;
                final double xMax = xStart+(i+1)*increment;
                try {
                    double potentialRoot = bisectSearchAlt(xMin,x,xMax,y,evaluating  );
                    results[resultIndex++] = (potentialRoot-xStart)/(range);
                    if (x>0) {
                        results[resultIndex++]=Double.POSITIVE_INFINITY;
                        results[resultIndex++] = Double.NEGATIVE_INFINITY;
                    } else {
                        results[resultIndex++]=Double.NEGATIVE_INFINITY;
                        results[resultIndex++] = Double.POSITIVE_INFINITY;
                    }
                } catch (Exception ignored) {
                }
            }
            if (Double.isNaN(x)&&!Double.isNaN(y)||!Double.isNaN(x)&&Double.isNaN(y)) {
                final double xMin = xStart+i*increment;
                final double xMax = xStart+(i+1)*increment;
                double potentialRoot = bisectRootYAlt(xMin,x,xMax,y,evaluating  );
                results[resultIndex++] = (potentialRoot-xStart)/(xEnd-xStart);
                double potentialY = evaluateAlongY(  evaluating,potentialRoot);
                results[resultIndex++]=potentialY;
                results[resultIndex++] = potentialY;
            }
        }
        // Unlike findBracketedRoots, no hits returns null here.
        if (resultIndex == 0) return null;
        double[] resultCopy = new double[resultIndex];
        System.arraycopy(results, 0, resultCopy, 0, resultIndex);
        return resultCopy;
    }

    // y=e^(-x^2/2), (1/sqrt(2*pi)) *y
    public static double normalPdf(double t) {
        return (1/Math.sqrt(Math.PI*2))*Math.exp(-(t*t)/2);
    }

    private static double asymptoticH(double g) {
        double[] q = new double[]{813.5952011516862, 235239.1816264782, 3.1255757079577874E7, 2.0629759514676335E9, 6.83052205423625E10, 1.0904952845036278E12, 7.576645832578344E12, 1.8100448746466457E13, 6.432916131430495E12, -1.3651713767087168E12 };
        double[] x = new double[]{819.5952011514515, 240036.75283557878, 3.2602666164709084E7, 2.2335554327809935E9, 7.8746501734183E10, 1.3986671069641458E12,1.171647233717366E13, 4.0183908730765664E13, 3.99653257887490800E13};
        double y =1;
        double z = 1;
        for (int i = 0; i < 10; i++) {
            double u = Math.pow(g , -2*i-2);
            y+=q[i]*u;
            if (i<9) z+=x[i]*u;
        }

        return y/(g*g*z);
    }

    public static double evaluateAlongX(final ExpressionParser3
            evaluating,double x) {
        return evaluating.root.evaluate(x,0,0);
    }

    public static double studentTCdf(double df, double x, boolean d) {
        if (df<=0) return Double.NaN;
        double v;
        // For df above 1E7 a normal approximation with variance df/(df-2) replaces the beta form.
        if (df>1E7) {
            v = normalDistributionCdf(0,(df/(df-2)),x);
        } else {
            boolean n = false;
            // The negative tail is handled by symmetry: x is made positive and v is flipped to 1-v
            // after the beta evaluation.
            if (x<0) {
                x=-x;
                n = true;
            }
            // k = df/(x²+df) is the beta argument, so the tail mass is l/2 and v = 1 - l/2.
            final double k = df/(x*x+df);
            final double l = betaCdf(k, df/2,.5,d);
            v = 1-.5*l;
            v = Math.min(1,Math.max(0,n ? 1-v : v));
        }
        // With d, the result is rounded to 10 significant digits.
        return d ? roundSignificant(v,10) : v;
    }

    public static double evaluateFirstOutput(double x) {
        final double[] results = new double[2];
        ComplexFunctions.complexCotangent(x,0,results);
        return results[0];
    }

    public static double evaluateAlongY(final ExpressionParser3 evaluating,double y) {
        return evaluating.root.evaluate(0,y,0);
    }

    public static double tDensity(double v, double x) {
        if (v<=0) return Double.NaN;
        return Math.exp(logGamma((v+1)/2)-(Math.log(Math.PI*v)/2) - logGamma(v/2)-((v+1)/2)*Math.log(1+x/v*x));
    }

    public static double cosineSineExpansion(double j) {
        double sum=1;
        // For |j| ≤ 4 the value is j·P(j²)/Q(j²) with the coefficient tables below.
        if (Math.abs(j)<=4) {
            double[] p = new double[]{
                    -0.045439340981633, 0.0011545722575101668, -1.4101853682133025E-5, 9.432808094387131E-8, -3.5320197899716837E-10, 7.08240282274876E-13, -6.053382120104225E-16
            };
            double[] q = new double[]{
                    0.010116214573922557, 4.9917511616975513E-5, 1.556549863087456E-7, 3.280675710557897E-10, 4.504909757538658E-13,3.2110705119371216E-16
            };
            double sq=1;
            for (int i = 0; i < 7; i++) {
                double u = Math.pow(j , 2*i
                        +2);
                sum+=p[i]*u;
                if (i< 6) sq += q[i]*u;
            }
            return j*sum/sq;
        } else {
            // For |j| > 4 the function is treated as odd: the sign is saved in sum and the
            // asymptotic form π/2 - G·cos - H·sin is applied to |j|.
            if (j<0) {
                sum = -1;
                j = -j;
            }
            double x = 1.57079632679489662 - asymptoticG(j)* Math.cos(j) - asymptoticH(j)* Math.sin(j);
            return sum*x;
        }
    }

    public static double hypergeometricCdf(double N, double K, double n, double k, boolean precise) {
        // k above 10000 is always rejected. n above 10000 is rejected unless precise.
        if (N<0||K<0||K>N||n>N|| k>10000 || n>10000&&!precise) return Double.NaN;
        if (k<Math.max(0,n+K-N)) return 0;
        // k at or past min(n, K) covers every possible outcome, so the CDF is 1.
        if (k>=Math.min(n, K))
            return 1;
        // Sums the PMF values of all k from 0 to k
        double factor = 0;
        for (int i = 0; i <= k; i++) {
            factor+= hypergeometricPmf(N, K, n, i);
        }
        // The sum is clamped to [0, 1] to absorb rounding in the summed PMF terms.
        return Math.min(1,Math.max(0,factor));
    }

    public static double digamma2(double z) {
        // Trigamma function: reflection for small z, recurrence up to 10, then the asymptotic series
        double f = 0;
        if (z==Double.POSITIVE_INFINITY) return 0;
        // Non-positive integers are poles.
        if (z<=0&&z%1==0) return Double.POSITIVE_INFINITY;
        if (z<.5) return Math.PI*Math.PI/(Math.pow(Math.sin(Math.PI*z), 2))- digamma2(1-z);
        if (z<10) {
            // Recurrence shifts z to at least 10 before the series. For example, z=2.3 gives n=7,
            // adds 1/z² for 2.3 … 8.3, then uses z=9.3.
            int n  = (int)(10-z);
            for (int i = 0; i < n; i++) {
                f+= 1/((i+z)*(i+z));
            }
            z = n+z;
        }
        double y;
        double[] coefficients = new double[]{1.0, 0.16666666666666666, -0.03333333333333333,
                0.023809523809523808, -0.03333333333333333, 0.07575757575757576, -0.2531135531135531, 1.1666666666666667};
        y = 1/z+1/(2*z*z);
        double zl = z*z;
        double ci = 1/(zl*z);
        double cnt = 1/zl;
        for (int i = 1; i < 8; i++) {
            y += ci*coefficients[i];
            ci*=cnt;
        }
        return y+f;
    }

    public static double betaQuantile(double a, double b, double x, boolean z) {
        if (a<=0||b<=0) return Double.NaN;
        if (x<=0) return 0;
        if (x>=1) return 1;
        return roundSignificant(Math.min(1, Math.max(0, betaCdf(x, a, b, z))),10);
    }

    public static double hypergeometricPmf(double N, double K, double n, double k) {
        if (N<0||K<0||K>N||n>N) return Double.NaN;
        if (k<Math.max(0,n+K-N)) return 0;
        // k above min(n, K) has zero probability. A fractional k is floored only after these range
        // checks.
        if (k>=Math.min(n, K)+1) return 0;
        k = Math.floor(k);
        // Below N=50 the exact coefficients are used. Larger N goes through logarithms to avoid
        // overflow.
        if (N<50) {
            return (binomialCoefficient(K, k)* binomialCoefficient(N-K, n-k))/(
                    binomialCoefficient(N, n));
        }
        return Math.exp(logBinomial(K, k)+logBinomial(N-K, n-k)-logBinomial(N, n));
    }

    public static double continuedFraction(double x, double s,  boolean precise) {
        // The fraction depth y grows with x and precise: 100, 1000, 10000 or 100000 terms.
        int y = 1000;
        if (precise) {
            if (x>10000) y  = 10000;
            if (x>1000000) y  = 100000;
        } else if (!(x>1000)) {
            y  = 100;
        }
        // Evaluation runs backward from the deepest term. With the even depths used here, the seed
        // is 1.
        double k = (y+2)%2==0 ? 1 : s;
        for (int i = y+1; i >= 1; i--) {
            k = i%2==0 ? 1+(i/2)/k : s+((i+1)/2-x)/k;
        }
        return k;
    }

    public static double betaFunction(double s, double t) {
        // beta function= gamma(x)gamma(y)/gamma(x+y)
        // small values -directly, others - through the log gamma
        if (s<50&&t<50) return (gamma(s)*gamma(t)/gamma(s+t));
        return Math.exp(logGamma(s)+logGamma(t)-logGamma(s+t));
    }

    public static double hypergeometricSeries(double a, double b, double c, boolean precise) {
        int y = 1000;
        if (precise) {
            if (b>10000||c>10000) y  = 10000;
            if (b>10000000||c>10000000) y  = 100000;
        } else if (!(b>1000)&&!(c>1000)) {
            y  = 100;
        }
        double k = 1;
        double result;
        // The fraction is evaluated from depth y down to 1. Integer division makes i/2 and (i-1)/2
        // whole numbers.
        for (int i = y; i >= 1; i--) {
            if (i%2==0) {
                final double value1 = i/2;
                result = value1*(c-value1)*a;
            } else {
                final double value1 = ((i-1)/2);
                result = -((b+value1)*(b+c+value1)*a);
            }
            final double value2 = i+b;
            k = result/((value2-1)*value2)/k+1;
        }
        return k;

    }

    public static double poissonCdf(double x, double l) {
        // With l = 0 the result is gamma(x).
        if (l==0) return gamma(x);
        double g = 0;
        if (x<50&&l<50) {
            g = Math.pow(l, x)*Math.exp(-l); // too large will just result in infinity
            // For x ≤ l the continued fraction is used directly. Otherwise the complement from
            // gamma(x) is used.
            if (!(l<0)&&(!(l>0)||!(x>l))) return g /continuedFraction(x, l, false);
            return gamma(x) - g / incompleteGammaContinuedFraction(x, l, false);
        }
        // Large arguments use the logarithm of l^x·e^(-l) so the power does not overflow.
        g = Math.log(l)*x-l;
        if (!(l<0)&&(!(l>0)||!(x>l)))
            return Math.exp(g- Math.log(continuedFraction(x, l, false)));
        // If gamma(x) is infinite, the complement is returned as infinity instead of infinity
        // minus a value.
        if (Double.isInfinite(gamma(x))) return Double.POSITIVE_INFINITY;
        return gamma(x)-Math.exp(g- Math.log(incompleteGammaContinuedFraction(x, l, false)));
    }

    public static double betaPdf(double A, double B, double x) {
        if (A<=0||B<=0) return Double.NaN;
        if (x<0||x>1) return 0;
        // Computed in log form, so large A or B do not overflow the powers or the beta function.
        return Math.exp((A-1)*Math.log(x)+(B-1)*Math.log(1-x)-logBeta(A,B));
    }

}
