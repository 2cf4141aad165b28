/*
 * Static complex-valued functions, each taking complex arguments as separate real and imaginary
 * doubles and writing its result into a caller-supplied array re. That array is also the scratch
 * output of every nested call, so a method copies each partial result into locals before it calls
 * the next primitive. Java passes re[0] and re[1] by value, so callers may read them as inputs in
 * the same call that writes re. The statistical functions only check that every imaginary part is
 * zero and then forward the real parts to DistributionMath. The special functions (gamma,
 * log-gamma, digamma, polygamma, zeta, erf, incomplete gamma, Lambert W) are built from the
 * arithmetic, log, exp and power primitives, using reflection to reach real part 0.5 or more,
 * upward recurrence, and then asymptotic series with BernoulliTable and FactorialTable or
 * continued fractions summed from a fixed depth. Most methods end by turning a −0.0 result into
 * +0.0.
 */
package app.complex;

import app.math.BernoulliFractions;
import app.math.BernoulliTable;
import app.math.DistributionMath;
import app.math.FactorialTable;
import java.math.BigInteger;

/**
 * Complex-valued functions. Each one writes the real and imaginary parts of its
 * result into re[0] and re[1].
 */
public abstract class ComplexFunctions {
    /**
     * Writes the angle of x in re[0] and zero in re[1]. The both-zero guard also matches −0.0,
     * because −0.0 == 0.0 in Java, so every signed zero gives 0 rather than what Math.atan2
     * returns for signed zeros (atan2(0.0, −0.0) is π). For x = −1 + 0i the result is atan2(0, −1)
     * = π.
     */
    public static void arg(double xr, double xi, double[] re) {
        if (xr == 0.0 && xi == 0.0) {
            re[0] = 0.0;
            re[1] = 0.0;
        } else {
            re[0] = Math.atan2(xi, xr);
            re[1] = 0.0;
            // The comparison is true for +0.0 and −0.0 alike, so this stores positive zero; the
            // same idiom closes most methods below.
            if (re[0] == -0.0) {
                re[0] = 0.0;
            }
        }
    }

    /**
     * Real-only wrapper. When both imaginary parts are zero, it forwards the real parts to
     * DistributionMath.exponentialPdf and sets the imaginary part to NaN whenever the real result
     * is NaN, so a failed evaluation shows in both slots. Any non-zero imaginary part gives NaN,
     * NaN without calling the library.
     */
    public static void exponentialPdf(double xr, double xi, double yr, double yi, double[] re) {
        if (xi == 0.0 && yi == 0.0) {
            re[0] = DistributionMath.exponentialPdf(xr, yr);
            if (Double.isNaN(re[0])) {
                re[1] = Double.NaN;
            } else {
                re[1] = 0.0;
            }
        } else {
            re[0] = Double.NaN;
            re[1] = Double.NaN;
        }
        if (re[0] == -0.0) {
            re[0] = 0.0;
        }
        if (re[1] == -0.0) {
            re[1] = 0.0;
        }
    }

    /**
     * Looks up the Bernoulli-indexed value for a real index 0 through 100. A non-zero imaginary
     * part, NaN, a negative, fractional or above-100 index gives NaN. Indexes below 21 come from a
     * double table, even indexes from 22 upward come from a pair of integer strings, and odd
     * indexes from 21 upward give 0.
     */
    public static void bernoulli(double xr, double xi, double[] re) {
        if (xi != 0.0) {
            re[0] = Double.NaN;
            re[1] = Double.NaN;
        } else {
            // NaN is tested first because every comparison with NaN is false and would let it fall
            // through; xr % 1.0 != 0.0 rejects 2.5, for example.
            if (Double.isNaN(xr) || xr < 0.0 || xr > 100.0 || xr % 1.0 != 0.0) {
                re[0] = Double.NaN;
            } else {
                int n = (int) xr;
                if (n < 21) {
                    // BernoulliTable.approxValues is indexed directly, so it must hold entries 0
                    // through 20.
                    re[0] = BernoulliTable.approxValues[n];
                } else if (n % 2 == 0) {
                    // Even indexes from 22 map to string slots 0, 1, 2, …: n = 22 gives slot 0, n
                    // = 30 gives slot 4, and n = 100 gives slot 39.
                    int n2 = (n - 22) / 2;
                    // Both BigIntegers are converted to double before dividing, so each must fit
                    // the double range on its own; the value is the largeValueStrings entry
                    // divided by the smallValueStrings entry.
                    re[0] = new BigInteger(BernoulliFractions.largeValueStrings[n2]).doubleValue() / new BigInteger(BernoulliFractions.smallValueStrings[n2]).doubleValue();
                } else {
                    re[0] = 0.0;
                }
            }
            // Unlike the distribution wrappers, the imaginary part is 0 here even when re[0] is
            // NaN.
            re[1] = 0.0;
            if (re[0] == -0.0) {
                re[0] = 0.0;
            }
        }
    }

    /**
     * Same real-only pattern as exponentialPdf, forwarding the three real parts to
     * DistributionMath.densityF.
     */
    public static void densityF(double xr, double xi, double yr, double yi, double zr, double zi, double[] re) {
        if (xi == 0.0 && yi == 0.0 && zi == 0.0) {
            re[0] = DistributionMath.densityF(xr, yr, zr);
            if (Double.isNaN(re[0])) {
                re[1] = Double.NaN;
            } else {
                re[1] = 0.0;
            }
        } else {
            re[0] = Double.NaN;
            re[1] = Double.NaN;
        }
        if (re[0] == -0.0) {
            re[0] = 0.0;
        }
        if (re[1] == -0.0) {
            re[1] = 0.0;
        }
    }

    /**
     * Computes exp(lnΓ(a) + lnΓ(b) − lnΓ(a + b)) from complexLogGamma, so large Γ values are only
     * combined as logarithms. For example, a = 2, b = 3: lnΓ(2) = 0 and lnΓ(3) = ln 2, while
     * lnΓ(5) = ln 24, so the result is exp(ln 2 − ln 24) = 1/12.
     */
    public static void complexBeta(double ar, double ai, double br, double bi, double[] re) {
        complexLogGamma(ar, ai, re);
        // Each call below overwrites re, so the partial result is saved here before the next call.
        double be1A = re[0];
        double be1B = re[1];
        complexLogGamma(br, bi, re);
        complexAdd(be1A, be1B, re[0], re[1], re);
        double be2A = re[0];
        double be2B = re[1];
        // a + b is formed in re and handed straight to complexLogGamma; its arguments are copied
        // before it writes re.
        complexAdd(ar, ai, br, bi, re);
        complexLogGamma(re[0], re[1], re);
        complexDifference(be2A, be2B, re[0], re[1], re);
        complexExpOf(re[0], re[1], re);
        if (re[0] == -0.0) {
            re[0] = 0.0;
        }
        if (re[1] == -0.0) {
            re[1] = 0.0;
        }
    }

    /**
     * Same real-only pattern, forwarding the two real parts to DistributionMath.negBinomialPmf.
     */
    public static void regularizedGammaQ(double xr, double xi, double yr, double yi, double[] re) {
        if (xi == 0.0 && yi == 0.0) {
            re[0] = DistributionMath.negBinomialPmf(xr, yr);
            if (Double.isNaN(re[0])) {
                re[1] = Double.NaN;
            } else {
                re[1] = 0.0;
            }
        } else {
            re[0] = Double.NaN;
            re[1] = Double.NaN;
        }
        if (re[0] == -0.0) {
            re[0] = 0.0;
        }
        if (re[1] == -0.0) {
            re[1] = 0.0;
        }
    }

    /**
     * Same real-only pattern, forwarding the three real parts and the flag false to
     * DistributionMath.binomialCdf.
     */
    public static void binomialCdf(double xr, double xi, double yr, double yi, double zr, double zi, double[] re) {
        if (xi == 0.0 && yi == 0.0 && zi == 0.0) {
            re[0] = DistributionMath.binomialCdf(xr, yr, zr, false);
            if (Double.isNaN(re[0])) {
                re[1] = Double.NaN;
            } else {
                re[1] = 0.0;
            }
        } else {
            re[0] = Double.NaN;
            re[1] = Double.NaN;
        }
        if (re[0] == -0.0) {
            re[0] = 0.0;
        }
        if (re[1] == -0.0) {
            re[1] = 0.0;
        }
    }

    /**
     * Same real-only pattern, forwarding the three real parts to DistributionMath.gammaPdf.
     */
    public static void gammaPdf(double xr, double xi, double yr, double yi, double zr, double zi, double[] re) {
        if (xi == 0.0 && yi == 0.0 && zi == 0.0) {
            re[0] = DistributionMath.gammaPdf(xr, yr, zr);
            if (Double.isNaN(re[0])) {
                re[1] = Double.NaN;
            } else {
                re[1] = 0.0;
            }
        } else {
            re[0] = Double.NaN;
            re[1] = Double.NaN;
        }
        if (re[0] == -0.0) {
            re[0] = 0.0;
        }
        if (re[1] == -0.0) {
            re[1] = 0.0;
        }
    }

    /**
     * Same real-only pattern, forwarding the three real parts and the flag false to
     * DistributionMath.betaQuantile.
     */
    public static void betaQuantile(double xr, double xi, double yr, double yi, double zr, double zi, double[] re) {
        if (xi == 0.0 && yi == 0.0 && zi == 0.0) {
            re[0] = DistributionMath.betaQuantile(xr, yr, zr, false);
            if (Double.isNaN(re[0])) {
                re[1] = Double.NaN;
            } else {
                re[1] = 0.0;
            }
        } else {
            re[0] = Double.NaN;
            re[1] = Double.NaN;
        }
        if (re[0] == -0.0) {
            re[0] = 0.0;
        }
        if (re[1] == -0.0) {
            re[1] = 0.0;
        }
    }

    /**
     * Same real-only pattern with four arguments: all four imaginary parts must be zero before
     * DistributionMath.hypergeometricPmf is called.
     */
    public static void hypergeometricPmf(double xr, double xi, double yr, double yi, double zr, double zi, double wr, double wi, double[] re) {
        if (xi == 0.0 && yi == 0.0 && zi == 0.0 && wi == 0.0) {
            re[0] = DistributionMath.hypergeometricPmf(xr, yr, zr, wr);
            if (Double.isNaN(re[0])) {
                re[1] = Double.NaN;
            } else {
                re[1] = 0.0;
            }
        } else {
            re[0] = Double.NaN;
            re[1] = Double.NaN;
        }
        if (re[0] == -0.0) {
            re[0] = 0.0;
        }
        if (re[1] == -0.0) {
            re[1] = 0.0;
        }
    }

    /**
     * Same real-only pattern, forwarding the two real parts to DistributionMath.exponentialCdf.
     */
    public static void exponentialCdf(double xr, double xi, double yr, double yi, double[] re) {
        if (xi == 0.0 && yi == 0.0) {
            re[0] = DistributionMath.exponentialCdf(xr, yr);
            if (Double.isNaN(re[0])) {
                re[1] = Double.NaN;
            } else {
                re[1] = 0.0;
            }
        } else {
            re[0] = Double.NaN;
            re[1] = Double.NaN;
        }
        if (re[0] == -0.0) {
            re[0] = 0.0;
        }
        if (re[1] == -0.0) {
            re[1] = 0.0;
        }
    }

    /**
     * Same real-only pattern, forwarding the three real parts to DistributionMath.logNormalPdf.
     */
    public static void logNormalPdf(double xr, double xi, double yr, double yi, double zr, double zi, double[] re) {
        if (xi == 0.0 && yi == 0.0 && zi == 0.0) {
            re[0] = DistributionMath.logNormalPdf(xr, yr, zr);
            if (Double.isNaN(re[0])) {
                re[1] = Double.NaN;
            } else {
                re[1] = 0.0;
            }
        } else {
            re[0] = Double.NaN;
            re[1] = Double.NaN;
        }
        if (re[0] == -0.0) {
            re[0] = 0.0;
        }
        if (re[1] == -0.0) {
            re[1] = 0.0;
        }
    }

    /**
     * Same real-only pattern, forwarding the three real parts and the flag false to
     * DistributionMath.fDistribution.
     */
    public static void fDistribution(double xr, double xi, double yr, double yi, double zr, double zi, double[] re) {
        if (xi == 0.0 && yi == 0.0 && zi == 0.0) {
            re[0] = DistributionMath.fDistribution(xr, yr, zr, false);
            if (Double.isNaN(re[0])) {
                re[1] = Double.NaN;
            } else {
                re[1] = 0.0;
            }
        } else {
            re[0] = Double.NaN;
            re[1] = Double.NaN;
        }
        if (re[0] == -0.0) {
            re[0] = 0.0;
        }
        if (re[1] == -0.0) {
            re[1] = 0.0;
        }
    }

    /**
     * Same real-only pattern, forwarding the three real parts to DistributionMath.normalPdf.
     */
    public static void normalPdf(double xr, double xi, double yr, double yi, double zr, double zi, double[] re) {
        if (xi == 0.0 && yi == 0.0 && zi == 0.0) {
            re[0] = DistributionMath.normalPdf(xr, yr, zr);
            if (Double.isNaN(re[0])) {
                re[1] = Double.NaN;
            } else {
                re[1] = 0.0;
            }
        } else {
            re[0] = Double.NaN;
            re[1] = Double.NaN;
        }
        if (re[0] == -0.0) {
            re[0] = 0.0;
        }
        if (re[1] == -0.0) {
            re[1] = 0.0;
        }
    }

    /**
     * Same real-only pattern, forwarding the two real parts to DistributionMath.geometricCdf.
     */
    public static void geometricCdf(double xr, double xi, double yr, double yi, double[] re) {
        if (xi == 0.0 && yi == 0.0) {
            re[0] = DistributionMath.geometricCdf(xr, yr);
            if (Double.isNaN(re[0])) {
                re[1] = Double.NaN;
            } else {
                re[1] = 0.0;
            }
        } else {
            re[0] = Double.NaN;
            re[1] = Double.NaN;
        }
        if (re[0] == -0.0) {
            re[0] = 0.0;
        }
        if (re[1] == -0.0) {
            re[1] = 0.0;
        }
    }

    /**
     * Same real-only pattern, forwarding the three real parts to DistributionMath.normalCdf.
     */
    public static void normalCdf(double xr, double xi, double yr, double yi, double zr, double zi, double[] re) {
        if (xi == 0.0 && yi == 0.0 && zi == 0.0) {
            re[0] = DistributionMath.normalCdf(xr, yr, zr);
            if (Double.isNaN(re[0])) {
                re[1] = Double.NaN;
            } else {
                re[1] = 0.0;
            }
        } else {
            re[0] = Double.NaN;
            re[1] = Double.NaN;
        }
        if (re[0] == -0.0) {
            re[0] = 0.0;
        }
        if (re[1] == -0.0) {
            re[1] = 0.0;
        }
    }

    /**
     * Same real-only pattern, forwarding the three real parts and the flag false to
     * DistributionMath.gammaCdf.
     */
    public static void scaledBinomialCdf(double xr, double xi, double yr, double yi, double zr, double zi, double[] re) {
        if (xi == 0.0 && yi == 0.0 && zi == 0.0) {
            re[0] = DistributionMath.gammaCdf(xr, yr, zr, false);
            if (Double.isNaN(re[0])) {
                re[1] = Double.NaN;
            } else {
                re[1] = 0.0;
            }
        } else {
            re[0] = Double.NaN;
            re[1] = Double.NaN;
        }
        if (re[0] == -0.0) {
            re[0] = 0.0;
        }
        if (re[1] == -0.0) {
            re[1] = 0.0;
        }
    }

    /**
     * Same real-only pattern, forwarding the two real parts to DistributionMath.poissonPmf.
     */
    public static void poissonPmf(double xr, double xi, double yr, double yi, double[] re) {
        if (xi == 0.0 && yi == 0.0) {
            re[0] = DistributionMath.poissonPmf(xr, yr);
            if (Double.isNaN(re[0])) {
                re[1] = Double.NaN;
            } else {
                re[1] = 0.0;
            }
        } else {
            re[0] = Double.NaN;
            re[1] = Double.NaN;
        }
        if (re[0] == -0.0) {
            re[0] = 0.0;
        }
        if (re[1] == -0.0) {
            re[1] = 0.0;
        }
    }

    /**
     * Same real-only pattern with four arguments, forwarding them and the flag false to
     * DistributionMath.hypergeometricCdf.
     */
    public static void hypergeometricCdf(double xr, double xi, double yr, double yi, double zr, double zi, double wr, double wi, double[] re) {
        if (xi == 0.0 && yi == 0.0 && zi == 0.0 && wi == 0.0) {
            re[0] = DistributionMath.hypergeometricCdf(xr, yr, zr, wr, false);
            if (Double.isNaN(re[0])) {
                re[1] = Double.NaN;
            } else {
                re[1] = 0.0;
            }
        } else {
            re[0] = Double.NaN;
            re[1] = Double.NaN;
        }
        if (re[0] == -0.0) {
            re[0] = 0.0;
        }
        if (re[1] == -0.0) {
            re[1] = 0.0;
        }
    }

    /**
     * Same real-only pattern, forwarding the two real parts to DistributionMath.tDensity.
     */
    public static void tDensity(double xr, double xi, double yr, double yi, double[] re) {
        if (xi == 0.0 && yi == 0.0) {
            re[0] = DistributionMath.tDensity(xr, yr);
            if (Double.isNaN(re[0])) {
                re[1] = Double.NaN;
            } else {
                re[1] = 0.0;
            }
        } else {
            re[0] = Double.NaN;
            re[1] = Double.NaN;
        }
        if (re[0] == -0.0) {
            re[0] = 0.0;
        }
        if (re[1] == -0.0) {
            re[1] = 0.0;
        }
    }

    /**
     * Same real-only pattern, forwarding the three real parts to DistributionMath.logNormalCdf.
     */
    public static void logNormalCdf(double xr, double xi, double yr, double yi, double zr, double zi, double[] re) {
        if (xi == 0.0 && yi == 0.0 && zi == 0.0) {
            re[0] = DistributionMath.logNormalCdf(xr, yr, zr);
            if (Double.isNaN(re[0])) {
                re[1] = Double.NaN;
            } else {
                re[1] = 0.0;
            }
        } else {
            re[0] = Double.NaN;
            re[1] = Double.NaN;
        }
        if (re[0] == -0.0) {
            re[0] = 0.0;
        }
        if (re[1] == -0.0) {
            re[1] = 0.0;
        }
    }

    /**
     * Same real-only pattern, forwarding the three real parts to DistributionMath.weibullPdf.
     */
    public static void weibullPdf(double xr, double xi, double yr, double yi, double zr, double zi, double[] re) {
        if (xi == 0.0 && yi == 0.0 && zi == 0.0) {
            re[0] = DistributionMath.weibullPdf(xr, yr, zr);
            if (Double.isNaN(re[0])) {
                re[1] = Double.NaN;
            } else {
                re[1] = 0.0;
            }
        } else {
            re[0] = Double.NaN;
            re[1] = Double.NaN;
        }
        if (re[0] == -0.0) {
            re[0] = 0.0;
        }
        if (re[1] == -0.0) {
            re[1] = 0.0;
        }
    }

    /**
     * Same real-only pattern, forwarding the three real parts to DistributionMath.weibullCdf.
     */
    public static void uniformCdf(double xr, double xi, double yr, double yi, double zr, double zi, double[] re) {
        if (xi == 0.0 && yi == 0.0 && zi == 0.0) {
            re[0] = DistributionMath.weibullCdf(xr, yr, zr);
            if (Double.isNaN(re[0])) {
                re[1] = Double.NaN;
            } else {
                re[1] = 0.0;
            }
        } else {
            re[0] = Double.NaN;
            re[1] = Double.NaN;
        }
        if (re[0] == -0.0) {
            re[0] = 0.0;
        }
        if (re[1] == -0.0) {
            re[1] = 0.0;
        }
    }

    /**
     * Same real-only pattern, forwarding the two real parts to DistributionMath.chiSquarePdf.
     */
    public static void chiSquarePdf(double xr, double xi, double yr, double yi, double[] re) {
        if (xi == 0.0 && yi == 0.0) {
            re[0] = DistributionMath.chiSquarePdf(xr, yr);
            if (Double.isNaN(re[0])) {
                re[1] = Double.NaN;
            } else {
                re[1] = 0.0;
            }
        } else {
            re[0] = Double.NaN;
            re[1] = Double.NaN;
        }
        if (re[0] == -0.0) {
            re[0] = 0.0;
        }
        if (re[1] == -0.0) {
            re[1] = 0.0;
        }
    }

    /**
     * Same real-only pattern, forwarding the three real parts and the flag false to
     * DistributionMath.binomialTail.
     */
    public static void binomialTail(double xr, double xi, double yr, double yi, double zr, double zi, double[] re) {
        if (xi == 0.0 && yi == 0.0 && zi == 0.0) {
            re[0] = DistributionMath.binomialTail(xr, yr, zr, false);
            if (Double.isNaN(re[0])) {
                re[1] = Double.NaN;
            } else {
                re[1] = 0.0;
            }
        } else {
            re[0] = Double.NaN;
            re[1] = Double.NaN;
        }
        if (re[0] == -0.0) {
            re[0] = 0.0;
        }
        if (re[1] == -0.0) {
            re[1] = 0.0;
        }
    }

    /**
     * Computes (−π / sin πz)^(p + 2) · Σ wₖ · cos(πz)^(eₖ), where each row of terms is {weight,
     * exponent} and p is the exponent of the first row. terms must hold at least one row, since
     * terms[0][1] is read before the loop. For example, terms = {{1, 0}} makes the sum cos(πz)^0 =
     * 1, so the result is (−π / sin πz)^2. polygamma adds this to its reflected value.
     */
    public static void sumWeightedTerms(double[][] terms, double zr, double zi, double[] re) {
        double pi_z_real = zr * Math.PI;
        double pi_z_imag = Math.PI * zi;
        complexSin(pi_z_real, pi_z_imag, re);
        double sin_pi_z_real = re[0];
        double sin_pi_z_imag = re[1];
        complexCos(pi_z_real, pi_z_imag, re);
        double cos_pi_z_real = re[0];
        double cos_pi_z_imag = re[1];
        // Zeros of sin πz, at integer z, make this quotient infinite or NaN, and that carries into
        // the result.
        complexDivide(-Math.PI, 0.0, sin_pi_z_real, sin_pi_z_imag, re);
        // The outer power uses the first row's exponent plus 2 for every row; only the inner
        // cosine power varies per row.
        complexPower(re[0], re[1], terms[0][1] + 2.0, 0.0, re);
        double temp_result_real = re[0];
        double temp_result_imag = re[1];
        double sum_real_part = 0.0;
        double sum_imag_part = 0.0;
        for (double[] term : terms) {
            // complexPower returns exactly 1 for exponent 0, so a row {w, 0} adds w even where cos
            // πz is 0.
            complexPower(cos_pi_z_real, cos_pi_z_imag, term[1], 0.0, re);
            double weight = term[0];
            sum_real_part += re[0] * weight;
            sum_imag_part += weight * re[1];
        }
        complexMultiply(temp_result_real, temp_result_imag, sum_real_part, sum_imag_part, re);
        if (re[0] == -0.0) {
            re[0] = 0.0;
        }
        if (re[1] == -0.0) {
            re[1] = 0.0;
        }
    }

    /**
     * Same real-only pattern, forwarding the two real parts and the flag false to
     * DistributionMath.fCdf.
     */
    public static void chiSquareCdf(double xr, double xi, double yr, double yi, double[] re) {
        if (xi == 0.0 && yi == 0.0) {
            re[0] = DistributionMath.fCdf(xr, yr, false);
            if (Double.isNaN(re[0])) {
                re[1] = Double.NaN;
            } else {
                re[1] = 0.0;
            }
        } else {
            re[0] = Double.NaN;
            re[1] = Double.NaN;
        }
        if (re[0] == -0.0) {
            re[0] = 0.0;
        }
        if (re[1] == -0.0) {
            re[1] = 0.0;
        }
    }

    /**
     * Evaluates the order-m polygamma at z. Order 0 goes to complexDigamma and order 1 to
     * complexZetaSeries. Otherwise, real part below 0.5 is reflected, and the rest shifts z upward
     * and sums an asymptotic Bernoulli series. The terms table is used only by the reflection
     * step. orderImag is used only as the imaginary part of the exponent in the shift sum.
     */
    public static void polygamma(int order, double orderImag, double zr, double zi, double[][] terms, double[] re) {
        if (order == 0) {
            // Orders 0 and 1 return before the reflection check, so each of those methods applies
            // its own reflection.
            complexDigamma(zr, zi, re);
            return;
        }
        if (order == 1) {
            complexZetaSeries(zr, zi, re);
            return;
        }
        if (zr < 0.5) {
            // Reflection formula
            polygamma(order, orderImag, 1.0 - zr, -zi, terms, re);
            // (−1)^m as a double: 1 for even m, −1 for odd m.
            double polygamma_real = re[0] * Math.pow(-1.0, order);
            double polygamma_imag = re[1] * Math.pow(-1.0, order);
            // The correction term comes from sumWeightedTerms at the original z, which overwrites
            // re; the scaled reflected value was saved just above.
            sumWeightedTerms(terms, zr, zi, re);
            re[0] = polygamma_real + re[0];
            re[1] = polygamma_imag + re[1];
            return;
        }
        double sum_denominator_real;
        double sum_denominator_imag;
        if (zr < 10.0) {
            // Recurrence shifts z up before the asymptotic series
            int n = (int) (10.0 - zr);
            sum_denominator_real = 0.0;
            sum_denominator_imag = 0.0;
            for (int k = 0; k < n; k++) {
                complexPower(k + zr, zi, order + 1, orderImag, re);
                // Factorial indexes are capped at 200 throughout, so orders above 200 reuse 200!.
                complexDivide(FactorialTable.factorialDoubles[Math.min(order, 200)], 0.0, re[0], re[1], re);
                sum_denominator_real += re[0];
                sum_denominator_imag += re[1];
            }
            zr = n + zr;
        } else {
            sum_denominator_real = 0.0;
            sum_denominator_imag = 0.0;
        }
        // The sign (−1)^(m+1) multiplies both the series and the shift sum, so the shift terms
        // carry the same sign as the series.
        double outer = Math.pow(-1.0, order + 1);
        // inner_div = 1/z; numerator becomes 1/z^m and then numerator2 = 1/z^(m+1).
        complexDivide(1.0, 0.0, zr, zi, re);
        double inner_div_real = re[0];
        double inner_div_imag = re[1];
        complexPower(zr, zi, order, 0.0, re);
        complexDivide(1.0, 0.0, re[0], re[1], re);
        double numerator_real = re[0];
        double numerator_imag = re[1];
        double factorial_previous = FactorialTable.factorialDoubles[Math.min(order - 1, 200)];
        complexMultiply(numerator_real, numerator_imag, inner_div_real, inner_div_imag, re);
        double numerator_real2 = re[0];
        double numerator_imag2 = re[1];
        // Together with factorial_previous this gives the first two series terms, (m − 1)!/z^m +
        // m!/(2 z^(m+1)); the real half is finished after the next multiply.
        double half_factorial = FactorialTable.factorialDoubles[Math.min(order, 200)] * 0.5;
        double sum_idx_1_imag = factorial_previous * numerator_imag + half_factorial * numerator_imag2;
        // power starts at 1/z^(m+2), the factor paired with B₂ on the first pass of the loop.
        complexMultiply(numerator_real2, numerator_imag2, inner_div_real, inner_div_imag, re);
        double power_real = re[0];
        double power_imag = re[1];
        complexMultiply(inner_div_real, inner_div_imag, inner_div_real, inner_div_imag, re);
        double inner_div_squared_real = re[0];
        double inner_div_squared_imag = re[1];
        double sum_idx_1_real = factorial_previous * numerator_real + half_factorial * numerator_real2;
        // Adds Bₖ · (k + m − 1)!/k! / z^(k+m) for k = 2, 4, …, 14, multiplying power by 1/z²
        // between terms; seven terms in all.
        for (int k = 2; k < 16; k += 2) {
            double bernoulli_ratio = BernoulliTable.approxValues[k] * (FactorialTable.factorialDoubles[Math.min(k + order - 1, 200)] / FactorialTable.factorialDoubles[k]);
            sum_idx_1_real += power_real * bernoulli_ratio;
            sum_idx_1_imag += bernoulli_ratio * power_imag;
            complexMultiply(power_real, power_imag, inner_div_squared_real, inner_div_squared_imag, re);
            power_real = re[0];
            power_imag = re[1];
        }
        // Result = (−1)^(m+1) · (asymptotic sum + shift sum).
        re[0] = sum_idx_1_real * outer + sum_denominator_real * outer;
        re[1] = sum_idx_1_imag * outer + outer * sum_denominator_imag;
        if (re[0] == -0.0) {
            re[0] = 0.0;
        }
        if (re[1] == -0.0) {
            re[1] = 0.0;
        }
    }

    /**
     * Same real-only pattern, forwarding the two real parts and the flag false to
     * DistributionMath.poissonCdf.
     */
    public static void incompleteGammaLower(double xr, double xi, double yr, double yi, double[] re) {
        if (xi == 0.0 && yi == 0.0) {
            re[0] = DistributionMath.poissonCdf(xr, yr, false);
            if (Double.isNaN(re[0])) {
                re[1] = Double.NaN;
            } else {
                re[1] = 0.0;
            }
        } else {
            re[0] = Double.NaN;
            re[1] = Double.NaN;
        }
        if (re[0] == -0.0) {
            re[0] = 0.0;
        }
        if (re[1] == -0.0) {
            re[1] = 0.0;
        }
    }

    /**
     * Raises b to the complex power e in polar form. The modulus is |b|^er · e^(−arg(b)·ei) and
     * the angle is arg(b)·er + ln|b|·ei, with arg taken from principalArg in (−π, π]. For b = i
     * and e = 2 the angle is π, and sin π ≈ 1.2e−16 snaps to 0, so the result is exactly −1 + 0i.
     */
    public static void complexPower(double br, double bi, double er, double ei, double[] re) {
        // A zero exponent gives 1 for any base, including 0, NaN or infinite bases.
        if (er == 0.0 && ei == 0.0) {
            re[0] = 1.0;
            re[1] = 0.0;
            return;
        }
        // A zero base with a non-zero exponent gives 0, whatever the sign of the exponent.
        if (br == 0.0 && bi == 0.0) {
            re[0] = 0.0;
            re[1] = 0.0;
            return;
        }
        double modulus = Math.pow(complexModulus(br, bi), er) * Math.exp(-principalArg(br, bi) * ei);
        double angle = principalArg(br, bi) * er + Math.log(complexModulus(br, bi)) * ei;
        double cos = Math.cos(angle);
        // Cosine and sine values within 1e−14 of zero are set to exactly 0, so results on the axes
        // come out with an exact zero part; this happens before scaling by the modulus.
        double cos_result = cos > -1e-14 && cos < 1e-14 ? 0.0 : cos;
        double sin = Math.sin(angle);
        double sin_result = sin > -1e-14 && sin < 1e-14 ? 0.0 : sin;
        re[0] = cos_result * modulus;
        re[1] = modulus * sin_result;
        if (re[0] == -0.0) {
            re[0] = 0.0;
        }
        if (re[1] == -0.0) {
            re[1] = 0.0;
        }
    }

    /**
     * Same real-only pattern, forwarding the three real parts to DistributionMath.binomialPmf.
     */
    public static void realPolygamma(double xr, double xi, double yr, double yi, double zr, double zi, double[] re) {
        if (xi == 0.0 && yi == 0.0 && zi == 0.0) {
            re[0] = DistributionMath.binomialPmf(xr, yr, zr);
            if (Double.isNaN(re[0])) {
                re[1] = Double.NaN;
            } else {
                re[1] = 0.0;
            }
        } else {
            re[0] = Double.NaN;
            re[1] = Double.NaN;
        }
        if (re[0] == -0.0) {
            re[0] = 0.0;
        }
        if (re[1] == -0.0) {
            re[1] = 0.0;
        }
    }

    /**
     * Passes a real number through unchanged (apart from −0.0) and maps anything with a non-zero
     * imaginary part to NaN, NaN.
     */
    public static void toComplexReal(double xr, double xi, double[] re) {
        if (xi != 0.0) {
            re[0] = Double.NaN;
            re[1] = Double.NaN;
        } else {
            re[0] = xr;
            re[1] = 0.0;
            if (re[0] == -0.0) {
                re[0] = 0.0;
            }
        }
    }

    /**
     * Same real-only pattern, forwarding the two real parts and the flag false to
     * DistributionMath.studentTCdf.
     */
    public static void studentTCdf(double xr, double xi, double yr, double yi, double[] re) {
        if (xi == 0.0 && yi == 0.0) {
            re[0] = DistributionMath.studentTCdf(xr, yr, false);
            if (Double.isNaN(re[0])) {
                re[1] = Double.NaN;
            } else {
                re[1] = 0.0;
            }
        } else {
            re[0] = Double.NaN;
            re[1] = Double.NaN;
        }
        if (re[0] == -0.0) {
            re[0] = 0.0;
        }
        if (re[1] == -0.0) {
            re[1] = 0.0;
        }
    }

    /**
     * Writes the real part as a real result; the imaginary input is ignored.
     */
    public static void realPart(double xr, double xi, double[] re) {
        re[0] = xr;
        re[1] = 0.0;
        if (re[0] == -0.0) {
            re[0] = 0.0;
        }
    }

    /**
     * Ceiling of a real number; a non-zero imaginary part gives NaN, NaN. −0.5 ceils to −0.0,
     * which the check below stores as 0.0.
     */
    public static void complexCeil(double xr, double xi, double[] re) {
        if (xi != 0.0) {
            re[0] = Double.NaN;
            re[1] = Double.NaN;
        } else {
            re[0] = Math.ceil(xr);
            re[1] = 0.0;
            if (re[0] == -0.0) {
                re[0] = 0.0;
            }
        }
    }

    /**
     * Rectangular step: 1 strictly inside (−0.5, 0.5), 0.5 at either edge, and 0 outside. For
     * example, 0.2 gives 1, 0.5 gives 0.5 and 3 gives 0; the five tests are disjoint, so exactly
     * one writes a finite input.
     */
    public static void stepHalf(double xr, double xi, double[] re) {
        if (xi != 0.0) {
            re[0] = Double.NaN;
            re[1] = Double.NaN;
        } else {
            if (xr < -0.5) {
                re[0] = 0.0;
            }
            if (xr == -0.5) {
                re[0] = 0.5;
            }
            if (xr > -0.5 && xr < 0.5) {
                re[0] = 1.0;
            }
            if (xr == 0.5) {
                re[0] = 0.5;
            }
            if (xr > 0.5) {
                re[0] = 0.0;
            }
            re[1] = 0.0;
            if (re[0] == -0.0) {
                re[0] = 0.0;
            }
        }
    }

    /**
     * Negates the imaginary part; negating 0.0 gives −0.0, which the second check stores as 0.0.
     */
    public static void conjugate(double xr, double xi, double[] re) {
        re[0] = xr;
        re[1] = -xi;
        if (re[0] == -0.0) {
            re[0] = 0.0;
        }
        if (re[1] == -0.0) {
            re[1] = 0.0;
        }
    }

    /**
     * Forwards to DistributionMath.betaCdf with the flag false only when all imaginary parts are
     * zero and xr lies in [0, 1]; otherwise both slots are NaN. Unlike the other wrappers, re[1]
     * is 0 even if the library returns NaN, and no −0.0 cleanup runs.
     */
    public static void betaCdf(double xr, double xi, double yr, double yi, double zr, double zi, double[] re) {
        if (xi == 0.0 && yi == 0.0 && zi == 0.0 && !(xr < 0.0) && !(xr > 1.0)) {
            re[0] = DistributionMath.betaCdf(xr, yr, zr, false);
            re[1] = 0.0;
        } else {
            re[0] = Double.NaN;
            re[1] = Double.NaN;
        }
    }

    /**
     * cos(x + iy) = cos x · cosh y − i · sin x · sinh y.
     */
    public static void complexCos(double xr, double xi, double[] re) {
        re[0] = Math.cos(xr) * Math.cosh(xi);
        re[1] = -Math.sin(xr) * Math.sinh(xi);
        if (re[0] == -0.0) {
            re[0] = 0.0;
        }
        if (re[1] == -0.0) {
            re[1] = 0.0;
        }
    }

    /**
     * Returns 1 − complexLogRatio(a, x) with the imaginary part negated to match.
     */
    public static void complexOneMinus(double ar, double ai, double xr, double xi, double[] re) {
        complexLogRatio(ar, ai, xr, xi, re);
        re[0] = 1.0 - re[0];
        re[1] = -re[1];
        if (re[0] == -0.0) {
            re[0] = 0.0;
        }
        if (re[1] == -0.0) {
            re[1] = 0.0;
        }
    }

    /**
     * cosh(x + iy) = cosh x · cos y + i · sinh x · sin y.
     */
    public static void complexCosh(double xr, double xi, double[] re) {
        re[0] = Math.cosh(xr) * Math.cos(xi);
        re[1] = Math.sinh(xr) * Math.sin(xi);
        if (re[0] == -0.0) {
            re[0] = 0.0;
        }
        if (re[1] == -0.0) {
            re[1] = 0.0;
        }
    }

    /**
     * Builds exp(a·ln x − x − ln F − lnΓ(a)) from one of two expansions of x, choosing by real
     * parts only. When xr ≥ 0 and either xr = 0 or ar ≤ xr it uses the complexBetaSeries continued
     * fraction F directly; otherwise it uses the complexLogSeries value F and returns 1 minus the
     * exponential. For example, a = 2, x = 5 takes the first branch and a = 5, x = 2 the second.
     */
    public static void complexLogRatio(double ar, double ai, double xr, double xi, double[] re) {
        // x = 0 returns exactly 1 before any logarithm of zero is taken.
        if (xr == 0.0 && xi == 0.0) {
            re[0] = 1.0;
            re[1] = 0.0;
            return;
        }
        // Large real pairs skip both expansions and go to DistributionMath.upperTail with the flag
        // true.
        if (xr > 100.0 && ar > 100.0 && xi == 0.0 && ai == 0.0) {
            re[0] = DistributionMath.upperTail(ar, xr, true);
            re[1] = 0.0;
            return;
        }
        complexLog(xr, xi, re);
        complexMultiply(ar, ai, re[0], re[1], re);
        // m = a·ln x − x is kept in log form so it can be combined with ln F and lnΓ(a) before a
        // single exponential.
        double m_multiply_result_real = re[0] - xr;
        double m_multiply_result_imag = re[1] - xi;
        // The negated comparisons send a NaN real part of x down this first branch as well.
        if (!(xr < 0.0) && (!(xr > 0.0) || !(ar > xr))) {
            complexLogGamma(ar, ai, re);
            double log_gamma_result_real = re[0];
            double log_gamma_result_imag = re[1];
            complexBetaSeries(ar, ai, xr, xi, re);
            complexLog(re[0], re[1], re);
            complexExpOf(m_multiply_result_real - re[0] - log_gamma_result_real, m_multiply_result_imag - re[1] - log_gamma_result_imag, re);
        } else {
            complexLogGamma(ar, ai, re);
            double log_gamma_result_real2 = re[0];
            double log_gamma_result_imag2 = re[1];
            complexLogSeries(ar, ai, xr, xi, re);
            complexLog(re[0], re[1], re);
            complexExpOf(m_multiply_result_real - re[0] - log_gamma_result_real2, m_multiply_result_imag - re[1] - log_gamma_result_imag2, re);
            // In the series branch the exponential is subtracted from 1; only this branch
            // subtracts.
            re[0] = 1.0 - re[0];
            re[1] = -re[1];
        }
        if (re[0] == -0.0) {
            re[0] = 0.0;
        }
        if (re[1] == -0.0) {
            re[1] = 0.0;
        }
    }

    /**
     * Evaluates θ / F, where F is a continued fraction in θ² built from the inside out. The
     * deepest level starts at 203 + 2θ², and each step k from 100 down to 0 sets F = (2k + 1 +
     * 2θ²) − 4(k + 1)θ² / F. complexErf calls this with θ = −iz.
     */
    public static void complexSeriesDiv(double theta_real, double theta_imag, double[] re) {
        boolean swapped_sign_flag;
        // The value is odd in θ: a negative real part is mirrored to the right half-plane and the
        // sign is put back at the end.
        if (theta_real < 0.0) {
            theta_real = -theta_real;
            theta_imag = -theta_imag;
            swapped_sign_flag = true;
        } else {
            swapped_sign_flag = false;
        }
        complexMultiply(theta_real, theta_imag, theta_real, theta_imag, re);
        // Continued fraction evaluated from the innermost term outwards
        double fraction_real = (100.0 + 1.0) * 2.0 + 1.0 + re[0] * 2.0;
        double fraction_imag = re[1] * 2.0;
        for (int k = 100; k >= 0; k--) {
            // θ² is recomputed on each pass into re because re is the only scratch space; the
            // value does not change between passes.
            complexMultiply(theta_real, theta_imag, theta_real, theta_imag, re);
            double term_real = k * 2.0 + 1.0 + re[0] * 2.0;
            double term_imag = re[1] * 2.0;
            complexMultiply(theta_real, theta_imag, theta_real, theta_imag, re);
            double factor = (k + 1) * 4.0;
            complexDivide(re[0] * factor, re[1] * factor, fraction_real, fraction_imag, re);
            fraction_real = term_real - re[0];
            fraction_imag = term_imag - re[1];
        }
        if (swapped_sign_flag) {
            complexDivide(theta_real, theta_imag, fraction_real, fraction_imag, re);
            re[0] = -re[0];
            re[1] = -re[1];
        } else {
            complexDivide(theta_real, theta_imag, fraction_real, fraction_imag, re);
        }
        if (re[0] == -0.0) {
            re[0] = 0.0;
        }
        if (re[1] == -0.0) {
            re[1] = 0.0;
        }
    }

    /**
     * Principal square root: the square root of the modulus and half the principalArg angle, with
     * near-zero cosine and sine snapped to 0. For −4 + 0i, the modulus is 2 and the angle is π/2,
     * so the result is exactly 0 + 2i.
     */
    public static void complexSqrt(double br, double bi, double[] re) {
        double result_magnitude = Math.pow(complexModulus(br, bi), 0.5);
        double result_angle = principalArg(br, bi) * 0.5;
        double cos = Math.cos(result_angle);
        double cosine_result = cos > -1e-14 && cos < 1e-14 ? 0.0 : cos;
        double sin = Math.sin(result_angle);
        double sine_result = sin > -1e-14 && sin < 1e-14 ? 0.0 : sin;
        re[0] = cosine_result * result_magnitude;
        re[1] = result_magnitude * sine_result;
        if (re[0] == -0.0) {
            re[0] = 0.0;
        }
        if (re[1] == -0.0) {
            re[1] = 0.0;
        }
    }

    /**
     * Degrees to radians for a real input: 180 gives π. A non-zero imaginary part gives NaN, NaN.
     */
    public static void degreesToRadians(double xr, double xi, double[] re) {
        if (xi != 0.0) {
            re[0] = Double.NaN;
            re[1] = Double.NaN;
        } else {
            re[0] = xr * Math.PI / 180.0;
            re[1] = 0.0;
            if (re[0] == -0.0) {
                re[0] = 0.0;
            }
        }
    }

    /**
     * Computes z^(1/a): the reciprocal of a feeds complexPower as the exponent. For example, a =
     * 2, z = 9 gives 3.
     */
    public static void complexDivOf(double b_ar, double b_ai, double b_zr, double b_zi, double[] re) {
        complexDivide(1.0, 0.0, b_ar, b_ai, re);
        complexPower(b_zr, b_zi, re[0], re[1], re);
        if (re[0] == -0.0) {
            re[0] = 0.0;
        }
        if (re[1] == -0.0) {
            re[1] = 0.0;
        }
    }

    /**
     * Digamma by reflection, upward recurrence and the asymptotic series ln z − 1/(2z) − Σ
     * B₂ₖ/(2k·z^(2k)) for k = 1 through 7.
     */
    public static void complexDigamma(double zr, double zi, double[] re) {
        // Reflection for Re z < 0.5: ψ(1-z) minus π divided by the value from complexTan at πz.
        if (zr < 0.5) {
            // Reflection formula
            complexDigamma(1.0 - zr, -zi, re);
            double digamma_1mz_real = re[0];
            double digamma_1mz_imag = re[1];
            complexTan(zr * Math.PI, Math.PI * zi, re);
            complexDivide(Math.PI, 0.0, re[0], re[1], re);
            re[0] = digamma_1mz_real - re[0];
            re[1] = digamma_1mz_imag - re[1];
            return;
        }
        double increment_real;
        double increment_imag;
        if (zr < 10.0) {
            // n = (int)(10 − zr) steps, leaving the real part in (9, 10]; for z = 1, n = 9, the
            // subtracted sum is 1 + 1/2 + … + 1/9 ≈ 2.829, and the series runs at 10.
            int n = (int) (10.0 - zr);
            increment_real = 0.0;
            increment_imag = 0.0;
            for (int i = 0; i < n; i++) {
                complexDivide(1.0, 0.0, zr + i, zi, re);
                increment_real += re[0];
                increment_imag += re[1];
            }
            zr += n;
        } else {
            increment_real = 0.0;
            increment_imag = 0.0;
        }
        complexLog(zr, zi, re);
        double log_zr_real = re[0];
        double log_zr_imag = re[1];
        // Subtracts 1/(2z) from ln z, the first two terms of the expansion.
        complexDivide(1.0, 0.0, zr * 2.0, zi * 2.0, re);
        double log_zr_real2 = log_zr_real - re[0];
        double log_zr_imag2 = log_zr_imag - re[1];
        // one_over_zr is actually 1/z², both the first power in the series and the step between
        // powers.
        complexMultiply(zr, zi, zr, zi, re);
        complexDivide(1.0, 0.0, re[0], re[1], re);
        double one_over_zr_real = re[0];
        double one_over_zr_imag = re[1];
        double power_real = one_over_zr_real;
        double power_imag = one_over_zr_imag;
        for (int k = 1; k < 8; k++) {
            // The term is −B₂ₖ/(2k), read from table slots 2, 4, …, 14.
            double bernoulli_value = -BernoulliTable.approxValues[k * 2] * 1.0;
            double term = bernoulli_value / (k * 2.0);
            log_zr_real2 += power_real * term;
            log_zr_imag2 += term * power_imag;
            complexMultiply(power_real, power_imag, one_over_zr_real, one_over_zr_imag, re);
            power_real = re[0];
            power_imag = re[1];
        }
        // The recurrence sum is subtracted because ψ(z) = ψ(z + n) − Σ 1/(z + i).
        re[0] = log_zr_real2 - increment_real;
        re[1] = log_zr_imag2 - increment_imag;
        if (re[0] == -0.0) {
            re[0] = 0.0;
        }
        if (re[1] == -0.0) {
            re[1] = 0.0;
        }
    }

    /**
     * Rounds a real value with Math.round, which rounds halves upward, so 2.5 gives 3 and −2.5
     * gives −2. Values with no fractional part are copied unchanged, which keeps magnitudes beyond
     * the long range that Math.round would clamp. A non-zero imaginary part gives NaN, NaN.
     */
    public static void roundComplex(double xr, double xi, double[] re) {
        if (xi != 0.0) {
            re[0] = Double.NaN;
            re[1] = Double.NaN;
        } else {
            if (xr % 1.0 == 0.0) {
                re[0] = xr;
            } else {
                re[0] = Math.round(xr);
            }
            re[1] = 0.0;
            if (re[0] == -0.0) {
                re[0] = 0.0;
            }
        }
    }

    /**
     * Divides j by d as j·conj(d)/|d|². For example, (1 + 2i)/(3 + 4i) = (3 + 8 + i(−4 + 6))/25 =
     * 0.44 + 0.08i. A zero divisor makes |d|² zero and the result infinite or NaN. Writing re[0]
     * first is harmless even when a caller passed re[0] in, since jr, ji, dr and di are local
     * copies.
     */
    public static void complexDivide(double jr, double ji, double dr, double di, double[] re) {
        // A finite numerator over a divisor with an infinite part returns exactly 0, where the
        // formula would give ∞/∞ = NaN.
        if (!Double.isInfinite(jr) && !Double.isInfinite(ji) && (Double.isInfinite(dr) || Double.isInfinite(di))) {
            re[0] = 0.0;
            re[1] = 0.0;
        } else {
            double termOne = dr * dr + di * di;
            re[0] = (jr * dr + ji * di) / termOne;
            re[1] = (-di * jr + ji * dr) / termOne;
            if (re[0] == -0.0) {
                re[0] = 0.0;
            }
            if (re[1] == -0.0) {
                re[1] = 0.0;
            }
        }
    }

    /**
     * Arcseconds to radians for a real input: π radians is 180 · 3600 = 648000 arcseconds. A
     * non-zero imaginary part gives NaN, NaN.
     */
    public static void arcsecToRadians(double xr, double xi, double[] re) {
        if (xi != 0.0) {
            re[0] = Double.NaN;
            re[1] = Double.NaN;
        } else {
            re[0] = xr * Math.PI / 648000.0;
            re[1] = 0.0;
            if (re[0] == -0.0) {
                re[0] = 0.0;
            }
        }
    }

    /**
     * Computes exp(((2z + 1 − cos πz)/4)·ln 2 + ((cos πz − 1)/4)·ln π + lnΓ(z/2 + 1)), which at
     * integers gives the double factorial. For z = 4, cos 4π = 1, so the sum is 2·ln 2 + ln Γ(3)
     * and the result is 4·2 = 8. For z = 3, cos 3π = −1, which gives 2²·Γ(2.5)/√π = 3.
     */
    public static void complexLogPi(double zr, double zi, double[] re) {
        complexCos(zr * Math.PI, zi * Math.PI, re);
        double cos_pi_z_real = re[0];
        double cos_pi_z_imag = re[1];
        complexMultiply((zr * 2.0 + 1.0 - cos_pi_z_real) / 4.0, (zi * 2.0 - cos_pi_z_imag) / 4.0, Math.log(2.0), 0.0, re);
        double term1_real = re[0];
        double term1_imag = re[1];
        complexMultiply((cos_pi_z_real - 1.0) / 4.0, cos_pi_z_imag / 4.0, Math.log(Math.PI), 0.0, re);
        double term2_real = re[0];
        double term2_imag = re[1];
        complexLogGamma(zr * 0.5 + 1.0, 0.5 * zi, re);
        double term3_result_real = re[0];
        double term3_result_imag = re[1];
        complexAdd(term1_real, term1_imag, term2_real, term2_imag, re);
        complexAdd(re[0], re[1], term3_result_real, term3_result_imag, re);
        complexExpOf(re[0], re[1], re);
        if (re[0] == -0.0) {
            re[0] = 0.0;
        }
        if (re[1] == -0.0) {
            re[1] = 0.0;
        }
    }

    /**
     * Sign of a real number: −1, 0 or 1, with −0.0 counting as 0. A non-zero imaginary part gives
     * NaN, NaN.
     */
    public static void signFunction(double xr, double xi, double[] re) {
        if (xi != 0.0) {
            re[0] = Double.NaN;
            re[1] = Double.NaN;
        } else {
            if (xr < 0.0) {
                re[0] = -1.0;
            }
            if (xr == 0.0) {
                re[0] = 0.0;
            }
            if (xr > 0.0) {
                re[0] = 1.0;
            }
            re[1] = 0.0;
            if (re[0] == -0.0) {
                re[0] = 0.0;
            }
        }
    }

    /**
     * Computes complexEulerGamma(iz) + ln z − ln(iz), where iz is formed as (−zi, zr). ir_zr keeps
     * −zi because the second complexLog needs the same rotated point.
     */
    public static void complexSubtractLog(double zr, double zi, double[] re) {
        double ir_zr = -zi;
        complexEulerGamma(ir_zr, zr, re);
        double subtract_log_term1_real = re[0];
        double subtract_log_term1_imag = re[1];
        complexLog(zr, zi, re);
        double subtract_log_term1_real2 = subtract_log_term1_real + re[0];
        double subtract_log_term1_imag2 = subtract_log_term1_imag + re[1];
        complexLog(ir_zr, zr, re);
        re[0] = subtract_log_term1_real2 - re[0];
        re[1] = subtract_log_term1_imag2 - re[1];
        if (re[0] == -0.0) {
            re[0] = 0.0;
        }
        if (re[1] == -0.0) {
            re[1] = 0.0;
        }
    }

    /**
     * Computes erf by one of three methods. Real part above 1.3 uses the continued fraction in
     * complexErfc. Otherwise, |imaginary part| above 1.3 uses complexSeriesDiv, and the rest use a
     * 30-term Maclaurin sum. Negative real parts are mirrored first, because erf(−z) = −erf(z).
     */
    public static void complexErf(double zr, double zi, double[] re) {
        boolean argument_is_negative;
        if (zr < 0.0) {
            zr = -zr;
            zi = -zi;
            argument_is_negative = true;
        } else {
            argument_is_negative = false;
        }
        if (zr > 1.3) {
            // complexErfc already subtracts its fraction from 1, so its output is used as erf
            // directly.
            complexErfc(zr, zi, re, 100);
        } else if (Math.abs(zi) > 1.3) {
            // Forms θ = −iz: multiplying by i and then negating both parts.
            complexMultiply(zr, zi, 0.0, 1.0, re);
            double erf_divisor_real = -re[0];
            double erf_divisor_imag = -re[1];
            complexSeriesDiv(erf_divisor_real, erf_divisor_imag, re);
            double series_result_real = re[0];
            double series_result_imag = re[1];
            // θ² = −z², so this is e^(−z²) times 2i/√π, multiplied last by θ/F from
            // complexSeriesDiv.
            complexMultiply(erf_divisor_real, erf_divisor_imag, erf_divisor_real, erf_divisor_imag, re);
            complexExpOf(re[0], re[1], re);
            complexMultiply(0.0, 2.0, re[0], re[1], re);
            re[0] /= Math.sqrt(Math.PI);
            re[1] /= Math.sqrt(Math.PI);
            complexMultiply(re[0], re[1], series_result_real, series_result_imag, re);
        } else {
            // Maclaurin series
            double sum_real = 0.0;
            double sum_imag = 0.0;
            // Adds (−1)^k z^(2k+1) / (k!·(2k + 1)) for k below 30; with |z| bounded by the 1.3
            // thresholds, the last term, near |z|⁵⁹/29!, is negligible.
            for (int k = 0; k < 30; k++) {
                double exponent = k * 2.0 + 1.0;
                double denominator = FactorialTable.factorialDoubles[k] * exponent;
                complexPower(zr, zi, exponent, 0.0, re);
                double ratio_z_real = re[0] / denominator;
                re[0] = ratio_z_real;
                double ratio_z_imag = re[1] / denominator;
                re[1] = ratio_z_imag;
                if (k % 2 == 0) {
                    sum_real += ratio_z_real;
                    sum_imag += ratio_z_imag;
                } else {
                    sum_real -= ratio_z_real;
                    sum_imag -= ratio_z_imag;
                }
            }
            double scale = 2.0 / Math.sqrt(Math.PI);
            re[0] = sum_real * scale;
            re[1] = scale * sum_imag;
        }
        // Restores the sign stripped by the mirroring step.
        if (argument_is_negative) {
            re[0] = -re[0];
            re[1] = -re[1];
        }
        if (re[0] == -0.0) {
            re[0] = 0.0;
        }
        if (re[1] == -0.0) {
            re[1] = 0.0;
        }
    }

    /**
     * sin(x + iy) = sin x · cosh y + i · cos x · sinh y.
     */
    public static void complexSin(double xr, double xi, double[] re) {
        re[0] = Math.sin(xr) * Math.cosh(xi);
        re[1] = Math.cos(xr) * Math.sinh(xi);
        if (re[0] == -0.0) {
            re[0] = 0.0;
        }
        if (re[1] == -0.0) {
            re[1] = 0.0;
        }
    }

    /**
     * Computes ln z + γ + z²·N(z²)/D(z²) for |real part| up to 4, where γ = 0.5772156649015329 is
     * the Euler–Mascheroni constant. Larger real parts use the form f·sin z − g·cos z, built from
     * the two private rational helpers. Only the real part chooses the branch.
     */
    public static void complexEulerGamma(double zr, double zi, double[] re) {
        if (Math.abs(zr) <= 4.0) {
            // Rational approximation for small arguments
            double[] b_series_coeffs_numer = {0.007518515244388983, -0.0001275283422402677, 1.052973638462392e-06, -4.68889508144848e-09,
                    1.0648080289118924e-11, -9.937284888575855e-15};
            double[] b_series_coeffs_denom = {0.011592605689110734, 6.721268008142544e-05, 2.5553327708612963e-07, 6.970712957609589e-10,
                    1.3853635277277863e-12, 1.8910605471305976e-15, 1.3975961673137686e-18};
            // N starts at −0.25 and D at 1, so for small z the correction term is about −z²/4.
            double numerator_real = -0.25;
            double denominator_real = 1.0;
            double numerator_imag = 0.0;
            double denominator_imag = 0.0;
            // Each pass feeds z^(2i+2) into both polynomials; N has six coefficients (degree 12 in
            // z) and D seven (degree 14).
            for (int i = 0; i < 7; i++) {
                complexPower(zr, zi, i * 2 + 2, 0.0, re);
                if (i < 6) {
                    double coefficient = b_series_coeffs_numer[i];
                    numerator_real += re[0] * coefficient;
                    numerator_imag += coefficient * re[1];
                }
                double coefficient = b_series_coeffs_denom[i];
                denominator_real += re[0] * coefficient;
                denominator_imag += coefficient * re[1];
            }
            complexDivide(numerator_real, numerator_imag, denominator_real, denominator_imag, re);
            double term_real = re[0];
            double term_imag = re[1];
            complexMultiply(zr, zi, zr, zi, re);
            complexMultiply(re[0], re[1], term_real, term_imag, re);
            double term_real2 = re[0];
            double term_imag2 = re[1];
            complexLog(zr, zi, re);
            re[0] = re[0] + 0.5772156649015329 + term_real2;
            re[1] += term_imag2;
        } else {
            double z_result_imag;
            // Negative real parts are mirrored to the right half-plane, and the imaginary part
            // later gets +π, or −π when zi < 0, to stay on the same branch of the logarithm.
            if (zr < 0.0) {
                z_result_imag = zi < 0.0 ? -Math.PI : Math.PI;
                zi = -zi;
                zr = -zr;
            } else {
                z_result_imag = 0.0;
            }
            complexBesselJ0(zr, zi, re);
            double f_real = re[0];
            double f_imag = re[1];
            complexBesselY(zr, zi, re);
            double g_real = re[0];
            double g_imag = re[1];
            complexCos(zr, zi, re);
            complexMultiply(g_real, g_imag, re[0], re[1], re);
            double term_real = re[0];
            double term_imag = re[1];
            complexSin(zr, zi, re);
            complexMultiply(f_real, f_imag, re[0], re[1], re);
            re[0] -= term_real;
            re[1] = z_result_imag + re[1] - term_imag;
        }
        if (re[0] == -0.0) {
            re[0] = 0.0;
        }
        if (re[1] == -0.0) {
            re[1] = 0.0;
        }
    }

    /**
     * Computes 1 − z·e^(−z²) / (√π·F), where F is a continued fraction evaluated with the given
     * number of levels. Levels alternate between 1 (even i) and z² (odd i) with partial numerators
     * i/2, so F = z² + (1/2)/(1 + 1/(z² + (3/2)/(1 + …))). complexErf passes 100 levels.
     */
    public static void complexErfc(double zr, double zi, double[] re, int terms) {
        double fraction_real;
        double fraction_imag;
        // With terms = −1 the loop does not run and F stays 1; any other count starts the
        // innermost level at z².
        if (terms + 1 == 0) {
            fraction_imag = 0.0;
            fraction_real = 1.0;
        } else {
            complexMultiply(zr, zi, zr, zi, re);
            fraction_real = re[0];
            fraction_imag = re[1];
        }
        // Continued fraction evaluated from the innermost term outwards
        for (int i = terms; i >= 1; i--) {
            double term_real;
            double term_imag;
            if (i % 2 == 0) {
                term_imag = 0.0;
                term_real = 1.0;
            } else {
                complexMultiply(zr, zi, zr, zi, re);
                term_real = re[0];
                term_imag = re[1];
            }
            // i/2 is the partial numerator for level i; for i = 1 it is 0.5.
            complexDivide(i / 2.0, 0.0, fraction_real, fraction_imag, re);
            fraction_real = term_real + re[0];
            fraction_imag = term_imag + re[1];
        }
        double pi_sqrt = Math.sqrt(Math.PI);
        // −z·z = −z², exponentiated and then scaled by z/√π before the division by F.
        complexMultiply(-zr, -zi, zr, zi, re);
        complexExpOf(re[0], re[1], re);
        complexMultiply(zr / pi_sqrt, zi / pi_sqrt, re[0], re[1], re);
        complexDivide(re[0], re[1], fraction_real, fraction_imag, re);
        re[0] = 1.0 - re[0];
        re[1] = -re[1];
        if (re[0] == -0.0) {
            re[0] = 0.0;
        }
        if (re[1] == -0.0) {
            re[1] = 0.0;
        }
    }

    /**
     * sinh(x + iy) = sinh x · cos y + i · cosh x · sin y.
     */
    public static void complexSinh(double xr, double xi, double[] re) {
        re[0] = Math.sinh(xr) * Math.cos(xi);
        re[1] = Math.cosh(xr) * Math.sin(xi);
        if (re[0] == -0.0) {
            re[0] = 0.0;
        }
        if (re[1] == -0.0) {
            re[1] = 0.0;
        }
    }

    /**
     * Computes (ln z − ln(1/z))/2 − ln(−z) − complexIncompleteGamma(0, −z). With a = 0 the
     * incomplete-gamma call takes its non-positive-integer branch, which returns
     * complexHurwitzZeta(1, −z).
     */
    public static void complexInverseTangent(double zr, double zi, double[] re) {
        complexLog(zr, zi, re);
        double log_result_real = re[0];
        double log_result_imag = re[1];
        complexDivide(1.0, 0.0, zr, zi, re);
        complexLog(re[0], re[1], re);
        double real_term2 = (log_result_real - re[0]) * 0.5;
        double imag_term2 = (log_result_imag - re[1]) * 0.5;
        double neg_zr = -zr;
        double neg_zi = -zi;
        complexLog(neg_zr, neg_zi, re);
        double result_real = real_term2 - re[0];
        double result_imag = imag_term2 - re[1];
        complexIncompleteGamma(0.0, 0.0, neg_zr, neg_zi, re);
        re[0] = result_real - re[0];
        re[1] = result_imag - re[1];
        if (re[0] == -0.0) {
            re[0] = 0.0;
        }
        if (re[1] == -0.0) {
            re[1] = 0.0;
        }
    }

    /**
     * e^x·(cos y + i sin y), with cosine and sine within 1e−14 of zero snapped to 0 before
     * scaling. So e^(iπ/2) comes out as exactly 0 + 1i, and e^(iπ) as −1 + 0i.
     */
    public static void complexExpOf(double xr, double xi, double[] re) {
        double cos = Math.cos(xi);
        double cos_result = cos > -1e-14 && cos < 1e-14 ? 0.0 : cos;
        double sin = Math.sin(xi);
        double sin_result = sin > -1e-14 && sin < 1e-14 ? 0.0 : sin;
        re[0] = Math.exp(xr) * cos_result;
        re[1] = Math.exp(xr) * sin_result;
        if (re[0] == -0.0) {
            re[0] = 0.0;
        }
        if (re[1] == -0.0) {
            re[1] = 0.0;
        }
    }

    /**
     * Subtracts the second complex number from the first.
     */
    public static void complexDifference(double left_difference_real, double left_difference_imag, double zr, double zi, double[] re) {
        re[0] = left_difference_real - zr;
        re[1] = left_difference_imag - zi;
        if (re[0] == -0.0) {
            re[0] = 0.0;
        }
        if (re[1] == -0.0) {
            re[1] = 0.0;
        }
    }

    /**
     * Multiplies x^(a − 1) by complexIncompleteGamma(1 − a, x); the power is saved first because
     * the second call overwrites re.
     */
    public static void complexShiftDiv(double ar, double ai, double xr, double xi, double[] re) {
        complexPower(xr, xi, ar - 1.0, ai, re);
        double b_power_result_real = re[0];
        double b_power_result_imag = re[1];
        complexIncompleteGamma(1.0 - ar, -ai, xr, xi, re);
        complexMultiply(b_power_result_real, b_power_result_imag, re[0], re[1], re);
        if (re[0] == -0.0) {
            re[0] = 0.0;
        }
        if (re[1] == -0.0) {
            re[1] = 0.0;
        }
    }

    /**
     * Factorial of x. A non-negative real integer is read from the BigInteger table, with the
     * index capped at 200, so 250 returns 200!. A negative real integer gives NaN. Other real
     * values use DistributionMath.gamma(x + 1), and complex values use complexGamma(x + 1). For
     * example, 3.5 gives Γ(4.5).
     */
    public static void complexFactorial(double xr, double xi, double[] re) {
        if (xi == 0.0) {
            if (xr % 1.0 == 0.0) {
                if (xr < 0.0) {
                    re[0] = Double.NaN;
                    re[1] = Double.NaN;
                } else {
                    double factorial_index = xr > 200.0 ? 200.0 : xr;
                    re[0] = FactorialTable.factorials[(int) factorial_index].doubleValue();
                    re[1] = 0.0;
                }
            } else {
                re[0] = DistributionMath.gamma(xr + 1.0);
                re[1] = 0.0;
            }
        } else {
            complexGamma(xr + 1.0, xi, re);
        }
        if (re[0] == -0.0) {
            re[0] = 0.0;
        }
        if (re[1] == -0.0) {
            re[1] = 0.0;
        }
    }

    /**
     * tan(a + ib) via (sin a cos a + i sinh b cosh b) / (cos²a cosh²b + sin²a sinh²b), the
     * half-angle form of (sin 2a + i sinh 2b)/(cos 2a + cosh 2b). For real b = 0, it reduces to
     * sin a cos a / cos²a = tan a.
     */
    public static void complexTan(double br, double bi, double[] re) {
        double sin_real = Math.sin(br);
        double cos_real = Math.cos(br);
        double sinh_imag = Math.sinh(bi);
        double cosh_imag = Math.cosh(bi);
        double denominator = cos_real * cos_real * cosh_imag * cosh_imag + sin_real * sin_real * sinh_imag * sinh_imag;
        re[0] = sin_real * cos_real / denominator;
        re[1] = sinh_imag * cosh_imag / denominator;
        if (re[0] == -0.0) {
            re[0] = 0.0;
        }
        if (re[1] == -0.0) {
            re[1] = 0.0;
        }
    }

    public static void complexHurwitzZeta(double n, double zr, double zi, double[] re) {
        // The power series is used for real parts from −35 through 1; otherwise complexPsiHalf's
        // continued fraction is used.
        if (!(zr > 1.0) && !(zr < -35.0)) {
            double sum_real_part = 0.0;
            double sum_imag_part = 0.0;
            // Adds (−z)^k / (k!·(1 − n + k)) for k below 100, skipping k = n − 1, where the
            // denominator would be zero.
            for (int k = 0; k < 100; k++) {
                double kd = k;
                if (kd != n - 1.0) {
                    complexPower(-zr, -zi, kd, 0.0, re);
                    double denominator = FactorialTable.factorialDoubles[k] * (1.0 - n + kd);
                    double term_real = re[0] /= denominator;
                    double term_imag = re[1] /= denominator;
                    sum_real_part += term_real;
                    sum_imag_part += term_imag;
                }
            }
            // The skipped k = n − 1 term is replaced by ((−z)^(n−1)/(n − 1)!)·(ψ(n) − ln z), with
            // ψ from DistributionMath.digamma; the factorial index is capped at 200. For n = 1
            // this is ψ(1) − ln z.
            double power = n - 1.0;
            complexPower(-zr, -zi, power, 0.0, re);
            double factorial = FactorialTable.factorialDoubles[(int) Math.min(200.0, power)];
            double temp_rop_real = re[0] / factorial;
            double temp_rop_imag = re[1] / factorial;
            complexLog(zr, zi, re);
            complexMultiply(temp_rop_real, temp_rop_imag, DistributionMath.digamma(n) - re[0], -re[1], re);
            re[0] -= sum_real_part;
            re[1] -= sum_imag_part;
        } else {
            complexPsiHalf(n, zr, zi, re);
        }
        if (re[0] == -0.0) {
            re[0] = 0.0;
        }
        if (re[1] == -0.0) {
            re[1] = 0.0;
        }
    }

    /**
     * Floor of a real value; a non-zero imaginary part gives NaN, NaN.
     */
    public static void complexFloor(double xr, double xi, double[] re) {
        if (xi != 0.0) {
            re[0] = Double.NaN;
            re[1] = Double.NaN;
        } else {
            re[0] = Math.floor(xr);
            re[1] = 0.0;
            if (re[0] == -0.0) {
                re[0] = 0.0;
            }
        }
    }

    /**
     * The denominator is half of cosh 2x + cos 2y, so at x = 0 the real part is 0 and the
     * imaginary part is sin y cos y / cos²y = tan y.
     */
    public static void complexTanh(double xr, double xi, double[] re) {
        // The same form with the hyperbolic and circular roles swapped: this is tanh.
        double sinh_real = Math.sinh(xr);
        double cosh_real = Math.cosh(xr);
        double sin_imag = Math.sin(xi);
        double cos_imag = Math.cos(xi);
        double denominator = cosh_real * cosh_real * cos_imag * cos_imag + sinh_real * sinh_real * sin_imag * sin_imag;
        re[0] = sinh_real * cosh_real / denominator;
        re[1] = sin_imag * cos_imag / denominator;
        if (re[0] == -0.0) {
            re[0] = 0.0;
        }
        if (re[1] == -0.0) {
            re[1] = 0.0;
        }
    }

    /**
     * Computes e^(−z) divided by the complexGammaSeries continued fraction at (n, z). On the
     * negative real axis it also evaluates ((−z)^(n−1)/(n − 1)!)·(ψ(n) − ln z) and adds only the
     * imaginary part of that product to the quotient; the real part of the product is not used.
     */
    public static void complexPsiHalf(double n, double zr, double zi, double[] re) {
        if (zr < 0.0 && zi == 0.0) {
            double neg_zr = -zr;
            double neg_zi = -zi;
            complexExpOf(neg_zr, neg_zi, re);
            double exp_result_real = re[0];
            double exp_result_imag = re[1];
            complexGammaSeries(n, zr, zi, re, 0);
            complexDivide(exp_result_real, exp_result_imag, re[0], re[1], re);
            double quotient_real = re[0];
            double quotient_imag = re[1];
            double power = n - 1.0;
            complexPower(neg_zr, neg_zi, power, 0.0, re);
            double factorial = FactorialTable.factorialDoubles[(int) Math.min(200.0, power)];
            double term_real = re[0] / factorial;
            double term_imag = re[1] / factorial;
            complexLog(zr, zi, re);
            complexMultiply(term_real, term_imag, DistributionMath.digamma(n) - re[0], -re[1], re);
            re[0] = quotient_real;
            re[1] = quotient_imag + re[1];
        } else {
            complexExpOf(-zr, -zi, re);
            double exp_result_real = re[0];
            double exp_result_imag = re[1];
            complexGammaSeries(n, zr, zi, re, 0);
            complexDivide(exp_result_real, exp_result_imag, re[0], re[1], re);
        }
        if (re[0] == -0.0) {
            re[0] = 0.0;
        }
        if (re[1] == -0.0) {
            re[1] = 0.0;
        }
    }

    public static void complexFracPart(double xr, double xi, double[] re) {
        if (xi != 0.0) {
            re[0] = Double.NaN;
            re[1] = Double.NaN;
        } else {
            // x − floor(x) lies in [0, 1) for finite x, so −1.25 gives 0.75 rather than −0.25.
            re[0] = xr - Math.floor(xr);
            re[1] = 0.0;
            if (re[0] == -0.0) {
                re[0] = 0.0;
            }
        }
    }

    /**
     * Sum of 1/(z + k)² over k ≥ 0, by reflection for real part below 0.5, a recurrence shift to
     * real part in (9, 10], and the asymptotic series 1/z + 1/(2z²) + Σ cᵢ/z^(2i+1) for i = 1
     * through 7.
     */
    public static void complexZetaSeries(double zr, double zi, double[] re) {
        if (zr < 0.5) {
            // Reflection formula
            complexZetaSeries(1.0 - zr, -zi, re);
            double reflected_real = re[0];
            double reflected_imag = re[1];
            complexSin(zr * Math.PI, Math.PI * zi, re);
            double sin_real = re[0];
            double sin_imag = re[1];
            complexMultiply(sin_real, sin_imag, sin_real, sin_imag, re);
            // 9.869604401089358 is π², so the reflected value is π²/sin²(πz) minus the value at 1
            // − z.
            complexDivide(9.869604401089358, 0.0, re[0], re[1], re);
            re[0] -= reflected_real;
            re[1] -= reflected_imag;
            return;
        }
        double shift_real;
        double shift_imag;
        if (zr < 10.0) {
            // Each skipped step adds 1/(z + k)²; for z = 3.2, n = 6, the shift covers 3.2 through
            // 8.2, and the series runs at 9.2.
            int n = (int) (10.0 - zr);
            shift_real = 0.0;
            shift_imag = 0.0;
            for (int k = 0; k < n; k++) {
                double shifted = zr + k;
                complexMultiply(shifted, zi, shifted, zi, re);
                complexDivide(1.0, 0.0, re[0], re[1], re);
                shift_real += re[0];
                shift_imag += re[1];
            }
            zr += n;
        } else {
            shift_real = 0.0;
            shift_imag = 0.0;
        }
        double[] coefficients = {1.0, 0.16666666666666666, -0.03333333333333333, 0.023809523809523808, -0.03333333333333333,
                0.07575757575757576, -0.2531135531135531, 1.1666666666666667};
        complexDivide(1.0, 0.0, zr, zi, re);
        double inverse_real = re[0];
        double inverse_imag = re[1];
        complexMultiply(zr, zi, zr, zi, re);
        double squared_real = re[0];
        double squared_imag = re[1];
        complexDivide(1.0, 0.0, squared_real, squared_imag, re);
        double inverse_squared_real = re[0];
        double inverse_squared_imag = re[1];
        // Adds 1/(2z²) to the 1/z term before the coefficient loop.
        complexDivide(1.0, 0.0, squared_real * 2.0, squared_imag * 2.0, re);
        double sum_real = inverse_real + re[0];
        double sum_imag = inverse_imag + re[1];
        complexMultiply(squared_real, squared_imag, zr, zi, re);
        complexDivide(1.0, 0.0, re[0], re[1], re);
        double power_real = re[0];
        double power_imag = re[1];
        // power starts at 1/z³ and steps by 1/z²; the loop reads coefficients[1] through [7].
        for (int i = 1; i < 8; i++) {
            double coefficient = coefficients[i];
            sum_real += power_real * coefficient;
            sum_imag += coefficient * power_imag;
            complexMultiply(power_real, power_imag, inverse_squared_real, inverse_squared_imag, re);
            power_real = re[0];
            power_imag = re[1];
        }
        // Added, not subtracted: stepping z up by one removes a positive 1/z² from this sum.
        re[0] = sum_real + shift_real;
        re[1] = sum_imag + shift_imag;
        if (re[0] == -0.0) {
            re[0] = 0.0;
        }
        if (re[1] == -0.0) {
            re[1] = 0.0;
        }
    }

    /**
     * Returns the continued fraction x + a/(1 + 1/(x + (a + 1)/(1 + 2/(x + …)))), evaluated from
     * 101 levels at the bottom up. Even k contribute x with numerator a + k/2, and odd k
     * contribute 1 with numerator (k + 1)/2. The mode parameter does not enter the computation.
     */
    public static void complexGammaSeries(double a, double xr, double xi, double[] re, int mode) {
        double z_ratio_real = 1.0;
        double z_ratio_imag = 0.0;
        // Continued fraction evaluated from the innermost term outwards
        for (int k = 100; k >= 0; k--) {
            double numerator;
            double add_real;
            double add_imag;
            if (k % 2 == 0) {
                numerator = a + k / 2.0;
                add_real = xr;
                add_imag = xi;
            } else {
                numerator = (k + 1.0) / 2.0;
                add_imag = 0.0;
                add_real = 1.0;
            }
            complexDivide(numerator, 0.0, z_ratio_real, z_ratio_imag, re);
            z_ratio_real = add_real + re[0];
            z_ratio_imag = add_imag + re[1];
        }
        re[0] = z_ratio_real;
        re[1] = z_ratio_imag;
        if (re[0] == -0.0) {
            re[0] = 0.0;
        }
        if (re[1] == -0.0) {
            re[1] = 0.0;
        }
    }

    /**
     * Γ(z) by the Lanczos sum. Real parts below 0.5 use Γ(z) = π/(sin πz · Γ(1 − z)); for example,
     * z = −0.5 gives π/(−1 · Γ(1.5)) ≈ −3.545. Non-positive real integers give NaN, NaN before any
     * sine is taken.
     */
    public static void complexGamma(double zr, double zi, double[] re) {
        if (zr < 0.0 && zr % 1.0 == 0.0 && zi == 0.0) {
            re[0] = Double.NaN;
            re[1] = Double.NaN;
        } else {
            // Lanczos approximation
            double[] b_gamma_n = {0.9999999999998099, 676.5203681218851, -1259.1392167224028, 771.3234287776531,
                    -176.6150291621406, 12.507343278686905, -0.13857109526572012, 9.984369578019572e-06,
                    1.5056327351493116e-07};
            if (zr < 0.5) {
                complexSin(zr * Math.PI, Math.PI * zi, re);
                double sin_pi_z_real = re[0];
                double sin_pi_z_imag = re[1];
                complexGamma(1.0 - zr, -zi, re);
                complexMultiply(sin_pi_z_real, sin_pi_z_imag, re[0], re[1], re);
                complexDivide(Math.PI, 0.0, re[0], re[1], re);
            } else {
                double shifted = zr - 1.0;
                double x = b_gamma_n[0];
                // The base is t = z − 1 + 7.5 with imaginary part zi, and the power is t^(z −
                // 1/2); with z = 1, t = 7.5.
                double g = shifted + 9.0 - 1.5;
                double x_imag = 0.0;
                // Adds bᵢ/(z − 1 + i) for i = 1 through 8 to b₀.
                for (int i = 1; i < 9; i++) {
                    complexDivide(b_gamma_n[i], 0.0, shifted + i, zi, re);
                    x += re[0];
                    x_imag += re[1];
                }
                complexPower(g, zi, shifted + 0.5, zi, re);
                // √(2π) · t^(z−1/2) · e^(−t) · the sum; 6.283185307179586 is 2π.
                double power_real = re[0] * Math.sqrt(6.283185307179586);
                double power_imag = Math.sqrt(6.283185307179586) * re[1];
                complexExpOf(-g, -zi, re);
                complexMultiply(power_real, power_imag, re[0], re[1], re);
                complexMultiply(re[0], re[1], x, x_imag, re);
            }
        }
        if (re[0] == -0.0) {
            re[0] = 0.0;
        }
        if (re[1] == -0.0) {
            re[1] = 0.0;
        }
    }

    /**
     * Returns the continued fraction x + (1 − a)/(1 + 1/(x + (2 − a)/(1 + 2/(x + …)))), over 101
     * levels from the bottom up. Odd k contribute x with numerator (k + 1)/2 − a, and even k
     * contribute 1 with numerator k/2.
     */
    public static void complexBetaSeries(double ar, double ai, double xr, double xi, double[] re) {
        double z_ratio_real = 1.0;
        double z_ratio_imag = 0.0;
        // Continued fraction evaluated from the innermost term outwards
        for (int k = 101; k >= 1; k--) {
            double numerator_real;
            double numerator_imag;
            double add_real;
            double add_imag;
            if (k % 2 == 0) {
                add_real = 1.0;
                numerator_real = k / 2.0;
                numerator_imag = 0.0;
                add_imag = 0.0;
            } else {
                add_real = xr;
                add_imag = xi;
                numerator_real = (k + 1.0) / 2.0 - ar;
                numerator_imag = -ai;
            }
            complexDivide(numerator_real, numerator_imag, z_ratio_real, z_ratio_imag, re);
            z_ratio_real = add_real + re[0];
            z_ratio_imag = add_imag + re[1];
        }
        re[0] = z_ratio_real;
        re[1] = z_ratio_imag;
        if (re[0] == -0.0) {
            re[0] = 0.0;
        }
        if (re[1] == -0.0) {
            re[1] = 0.0;
        }
    }

    /**
     * Rational function f(z) = N(1/z²) / (z · D(1/z²)), with N of degree 10 and D of degree 9 in
     * 1/z², both with constant term 1. complexEulerGamma and complexArcSine pair it with
     * complexBesselY for large real parts.
     */
    private static void complexBesselJ0(double zr, double zi, double[] re) {
        double[] numerator = {744.4370681619367, 196396.37289514687, 2.3775031012543183E07, 1.4307340382127464E09,
                4.337362388704325E10, 6.40533830574022E11, 4.2096818057107695E12, 1.0079518298036857E13,
                4.94816688199952E12, -4.9470116864541595E11};
        double[] denominator = {746.4370681619276, 197865.24703158395, 2.4153567016512685E07, 1.4747895219298546E09,
                4.585951158477658E10, 7.085013081495154E11, 5.060844645934751E12, 1.4346854917158102E13,
                1.1153549350991426E13};
        double numerator_real = 1.0;
        double denominator_real = 1.0;
        double numerator_imag = 0.0;
        double denominator_imag = 0.0;
        for (int i = 0; i < 10; i++) {
            // Exponent −2i − 2 gives 1/z², 1/z⁴, …, 1/z²⁰.
            complexPower(zr, zi, i * -2 - 2, 0.0, re);
            double coefficient = numerator[i];
            double power_real = re[0];
            numerator_real += coefficient * power_real;
            double power_imag = re[1];
            numerator_imag += coefficient * power_imag;
            if (i < 9) {
                double divisor_coefficient = denominator[i];
                denominator_real += power_real * divisor_coefficient;
                denominator_imag += divisor_coefficient * power_imag;
            }
        }
        complexMultiply(zr, zi, denominator_real, denominator_imag, re);
        complexDivide(numerator_real, numerator_imag, re[0], re[1], re);
        if (re[0] == -0.0) {
            re[0] = 0.0;
        }
        if (re[1] == -0.0) {
            re[1] = 0.0;
        }
    }

    /**
     * Gradians to radians for a real input: 200 gradians is π, so 100 gives π/2. A non-zero
     * imaginary part gives NaN, NaN.
     */
    public static void degreesGrad(double xr, double xi, double[] re) {
        if (xi != 0.0) {
            re[0] = Double.NaN;
            re[1] = Double.NaN;
        } else {
            re[0] = xr * Math.PI / 200.0;
            re[1] = 0.0;
            if (re[0] == -0.0) {
                re[0] = 0.0;
            }
        }
    }

    /**
     * Upper-incomplete-gamma style value of a and x. For a non-positive real integer, it is
     * complexHurwitzZeta(1 − a, x) divided by x^(−a); for example, a = −2 gives
     * complexHurwitzZeta(3, x)·x^(−2). For other a, x = 0 gives Γ(a); otherwise it switches
     * between the same two expansions as complexLogRatio. The continued-fraction branch returns
     * exp(m − ln F) directly, and the series branch returns Γ(a) − exp(m − ln F).
     */
    public static void complexIncompleteGamma(double ar, double ai, double xr, double xi, double[] re) {
        if (ar <= 0.0 && ar % 1.0 == 0.0 && ai == 0.0) {
            complexHurwitzZeta(1.0 - ar, xr, xi, re);
            double zeta_real = re[0];
            double zeta_imag = re[1];
            complexPower(xr, xi, -ar, -ai, re);
            complexDivide(zeta_real, zeta_imag, re[0], re[1], re);
        } else {
            if (xr == 0.0 && xi == 0.0) {
                complexGamma(ar, ai, re);
                return;
            }
            complexLog(xr, xi, re);
            complexMultiply(ar, ai, re[0], re[1], re);
            // m = a·ln x − x, combined in log form with ln F before one exponential.
            double m_multiply_result_real = re[0] - xr;
            double m_multiply_result_imag = re[1] - xi;
            if (!(xr < 0.0) && (!(xr > 0.0) || !(ar > xr))) {
                complexBetaSeries(ar, ai, xr, xi, re);
                complexLog(re[0], re[1], re);
                complexExpOf(m_multiply_result_real - re[0], m_multiply_result_imag - re[1], re);
            } else {
                complexGamma(ar, ai, re);
                double gamma_real = re[0];
                double gamma_imag = re[1];
                complexLogSeries(ar, ai, xr, xi, re);
                complexLog(re[0], re[1], re);
                complexExpOf(m_multiply_result_real - re[0], m_multiply_result_imag - re[1], re);
                re[0] = gamma_real - re[0];
                re[1] = gamma_imag - re[1];
            }
        }
        if (re[0] == -0.0) {
            re[0] = 0.0;
        }
        if (re[1] == -0.0) {
            re[1] = 0.0;
        }
    }

    /**
     * Rational function g(z) = N(1/z²) / (z² · D(1/z²)), with the same structure as
     * complexBesselJ0 but its own coefficients and one more factor of z in the divisor.
     */
    private static void complexBesselY(double zr, double zi, double[] re) {
        double[] numerator = {813.5952011516862, 235239.1816264782, 3.1255757079577874E07, 2.0629759514676335E09,
                6.83052205423625E10, 1.0904952845036278E12, 7.576645832578344E12, 1.8100448746466457E13,
                6.432916131430495E12, -1.3651713767087168E12};
        double[] denominator = {819.5952011514515, 240036.75283557878, 3.2602666164709084E07, 2.2335554327809935E09,
                7.8746501734183E10, 1.3986671069641458E12, 1.171647233717366E13, 4.0183908730765664E13,
                3.996532578874908E13};
        double numerator_real = 1.0;
        double denominator_real = 1.0;
        double numerator_imag = 0.0;
        double denominator_imag = 0.0;
        for (int i = 0; i < 10; i++) {
            complexPower(zr, zi, i * -2 - 2, 0.0, re);
            double coefficient = numerator[i];
            double power_real = re[0];
            numerator_real += coefficient * power_real;
            double power_imag = re[1];
            numerator_imag += coefficient * power_imag;
            if (i < 9) {
                double divisor_coefficient = denominator[i];
                denominator_real += power_real * divisor_coefficient;
                denominator_imag += divisor_coefficient * power_imag;
            }
        }
        complexMultiply(zr, zi, denominator_real, denominator_imag, re);
        complexMultiply(zr, zi, re[0], re[1], re);
        complexDivide(numerator_real, numerator_imag, re[0], re[1], re);
        if (re[0] == -0.0) {
            re[0] = 0.0;
        }
        if (re[1] == -0.0) {
            re[1] = 0.0;
        }
    }

    /**
     * Step function of a real number: 0 below zero, 0.5 at zero (either sign) and 1 above. A
     * non-zero imaginary part gives NaN, NaN.
     */
    public static void heaviside(double xr, double xi, double[] re) {
        if (xi != 0.0) {
            re[0] = Double.NaN;
            re[1] = Double.NaN;
        } else {
            if (xr < 0.0) {
                re[0] = 0.0;
            }
            if (xr == 0.0) {
                re[0] = 0.5;
            }
            if (xr > 0.0) {
                re[0] = 1.0;
            }
            re[1] = 0.0;
            if (re[0] == -0.0) {
                re[0] = 0.0;
            }
        }
    }

    /**
     * Zeta function by one of three methods. Negative real parts use the functional equation, real
     * parts of 10 or more use a direct 49-term sum, and real parts from 0 up to 10 use an
     * alternating binomial series.
     */
    public static void complexZeta(double sr, double si, double[] re) {
        if (sr < 0.0) {
            // Functional equation
            double reflected_real = 1.0 - sr;
            double reflected_imag = -si;
            complexLogGamma(reflected_real, reflected_imag, re);
            // The prefactor 2^s π^(s−1) Γ(1 − s) is kept as a logarithm and joined with
            // ln(sin(πs/2)·ζ(1 − s)) before one exponential, so Γ(1 − s) is never formed on its
            // own.
            double log_real = Math.log(2.0) * sr + (sr - 1.0) * Math.log(Math.PI) + re[0];
            double log_imag = Math.log(2.0) * si + Math.log(Math.PI) * si + re[1];
            complexSin(sr * Math.PI / 2.0, si * Math.PI / 2.0, re);
            double sin_real = re[0];
            double sin_imag = re[1];
            // 1 − s has real part above 1 here, so the recursive call does not reflect again.
            complexZeta(reflected_real, reflected_imag, re);
            complexMultiply(sin_real, sin_imag, re[0], re[1], re);
            complexLog(re[0], re[1], re);
            complexExpOf(log_real + re[0], log_imag + re[1], re);
        } else if (sr >= 10.0) {
            double sum_real = 0.0;
            double sum_imag = 0.0;
            // Adds n^(−s) for n = 1 through 49; at s = 10 the first omitted term, 50^(−10), is
            // about 1e−17.
            for (int n = 1; n < 50; n++) {
                complexPower(n, 0.0, sr, si, re);
                complexDivide(1.0, 0.0, re[0], re[1], re);
                sum_real += re[0];
                sum_imag += re[1];
            }
            re[0] = sum_real;
            re[1] = sum_imag;
        } else {
            // Globally convergent alternating series
            double sum_real = 0.0;
            double sum_imag = 0.0;
            int n = 0;
            // Adds 2^(−(n+1)) · Σₖ (−1)^k C(n, k) (k + 1)^(−s) for n = 0 through 25. At s = 0 only
            // n = 0 contributes, giving 1/2, and the divisor below is 1 − 2 = −1, so ζ(0) = −1/2.
            while (n <= 25) {
                double inner_real = 0.0;
                double inner_imag = 0.0;
                for (int k = 0; k <= n; k++) {
                    double kd = k;
                    complexPower(kd + 1.0, 0.0, sr, si, re);
                    complexDivide(DistributionMath.binomialCoefficient(n, kd) * Math.pow(-1.0, kd), 0.0, re[0], re[1], re);
                    inner_real += re[0];
                    inner_imag += re[1];
                }
                n++;
                double nd = n;
                sum_real += 1.0 / Math.pow(2.0, nd) * inner_real;
                sum_imag += 1.0 / Math.pow(2.0, nd) * inner_imag;
            }
            // Divides by 1 − 2^(1−s); at s = 1 that divisor is zero.
            complexPower(2.0, 0.0, 1.0 - sr, -si, re);
            complexDivide(1.0, 0.0, 1.0 - re[0], -re[1], re);
            complexMultiply(re[0], re[1], sum_real, sum_imag, re);
        }
        if (re[0] == -0.0) {
            re[0] = 0.0;
        }
        if (re[1] == -0.0) {
            re[1] = 0.0;
        }
    }

    /**
     * Computes −i · complexArcSine(iz): the input is rotated to iz = (−zi, zr), and the result (a
     * + bi) is turned into (b, −a).
     */
    public static void complexCotangent(double zr, double zi, double[] re) {
        complexArcSine(-zi, zr, re);
        double arcsin_real = re[0];
        re[0] = re[1];
        re[1] = -arcsin_real;
        if (re[0] == -0.0) {
            re[0] = 0.0;
        }
        if (re[1] == -0.0) {
            re[1] = 0.0;
        }
    }

    /**
     * Writes the imaginary part as a real result.
     */
    public static void imagPart(double xr, double xi, double[] re) {
        re[0] = xi;
        re[1] = 0.0;
        if (re[0] == -0.0) {
            re[0] = 0.0;
        }
    }

    /**
     * For |real part| up to 4, it uses z · N(z²)/D(z²), with N of degree 14 and D of degree 12 in
     * z. Larger real parts use sign · (π/2 − f·cos z − g·sin z) with the rational helpers f and g,
     * mirroring negative real parts first and restoring the sign at the end. Only the real part
     * chooses the branch.
     */
    public static void complexArcSine(double zr, double zi, double[] re) {
        double abs = Math.abs(zr);
        double sign = 1.0;
        if (abs <= 4.0) {
            // Rational approximation for small arguments
            double[] b_series_coeffs_numer = {-0.045439340981633, 0.0011545722575101668, -1.4101853682133025e-05, 9.432808094387131e-08,
                    -3.5320197899716837e-10, 7.08240282274876e-13, -6.053382120104225e-16};
            double[] b_series_coeffs_denom = {0.010116214573922557, 4.9917511616975513e-05, 1.556549863087456e-07, 3.280675710557897e-10,
                    4.504909757538658e-13, 3.2110705119371216e-16};
            double numerator_real = 1.0;
            double denominator_real = 1.0;
            double numerator_imag = 0.0;
            double denominator_imag = 0.0;
            for (int i = 0; i < 7; i++) {
                complexPower(zr, zi, i * 2 + 2, 0.0, re);
                double coefficient = b_series_coeffs_numer[i];
                double power_real = re[0];
                numerator_real += coefficient * power_real;
                double power_imag = re[1];
                numerator_imag += coefficient * power_imag;
                if (i < 6) {
                    double divisor_coefficient = b_series_coeffs_denom[i];
                    denominator_real += power_real * divisor_coefficient;
                    denominator_imag += divisor_coefficient * power_imag;
                }
            }
            complexDivide(numerator_real, numerator_imag, denominator_real, denominator_imag, re);
            complexMultiply(zr, zi, re[0], re[1], re);
        } else {
            if (zr < 0.0) {
                zi = -zi;
                sign = -1.0;
                zr = -zr;
            }
            complexBesselJ0(zr, zi, re);
            double f_real = re[0];
            double f_imag = re[1];
            complexBesselY(zr, zi, re);
            double g_real = re[0];
            double g_imag = re[1];
            complexSin(zr, zi, re);
            complexMultiply(g_real, g_imag, re[0], re[1], re);
            double term_real = re[0];
            double term_imag = re[1];
            complexCos(zr, zi, re);
            complexMultiply(f_real, f_imag, re[0], re[1], re);
            // 1.5707963267948966 is π/2; sign multiplies both parts, undoing the mirroring for
            // negative real inputs.
            re[0] = (1.5707963267948966 - re[0] - term_real) * sign;
            re[1] = sign * (-re[1] - term_imag);
        }
        if (re[0] == -0.0) {
            re[0] = 0.0;
        }
        if (re[1] == -0.0) {
            re[1] = 0.0;
        }
    }

    /**
     * Lambert W on branch k. k must be a real integer, or the result is NaN, NaN. Branches 0, 1
     * and −1 have their own starting guesses; any other integer goes to complexLambertWBranch,
     * whose parameter order puts z before k.
     */
    public static void complexLambertW(double kr, double ki, double zr, double zi, double[] re) {
        if (ki == 0.0 && kr % 1.0 == 0.0) {
            if (kr == 0.0) {
                complexLambertW0(zr, zi, re);
                return;
            }
            if (kr == 1.0) {
                complexLambertW1(zr, zi, re);
                return;
            }
            if (kr == -1.0) {
                complexLambertWm1(zr, zi, re);
                return;
            }
            complexLambertWBranch(zr, zi, kr, re);
            if (re[0] == -0.0) {
                re[0] = 0.0;
            }
            if (re[1] == -0.0) {
                re[1] = 0.0;
            }
            return;
        }
        re[0] = Double.NaN;
        re[1] = Double.NaN;
    }

    /**
     * Lambert W on branch −1. The first guess is L − ln L with L = ln z − 2πi. Near −1/e in the
     * upper half-plane, it is replaced by −1 − p − p²/3 − 0.152…·p³ with p = √(2(ez + 1)). Inside
     * the disc |z − 0.5| ≤ 0.5, a fixed rational guess is used instead. Thirty Halley steps then
     * refine the guess.
     */
    public static void complexLambertWm1(double zr, double zi, double[] re) {
        complexLog(zr, zi, re);
        double ln_z_real = re[0];
        double ln_z_imag = re[1] - 6.283185307179586;
        complexLog(ln_z_real, ln_z_imag, re);
        double w_real = ln_z_real - re[0];
        double w_imag = ln_z_imag - re[1];
        if (complexModulus(zr + 0.36787944117144233, zi) <= 0.9 && zi >= 0.0) {
            // Series around the branch point -1/e
            complexSqrt((Math.E * zr + 1.0) * 2.0, 5.43656365691809 * zi, re);
            double sqrt_real = re[0];
            double sqrt_imag = re[1];
            complexMultiply(sqrt_real, sqrt_imag, sqrt_real, sqrt_imag, re);
            double sqrt_real_squared = re[0];
            double sqrt_imag_squared = re[1];
            complexMultiply(sqrt_real_squared, sqrt_imag_squared, sqrt_real, sqrt_imag, re);
            w_real = -1.0 - sqrt_real - sqrt_real_squared * 0.3333333333333333 - re[0] * 0.1527777777777778;
            w_imag = -sqrt_imag - sqrt_imag_squared * 0.3333333333333333 - re[1] * 0.1527777777777778;
        }
        // This test runs after the branch-point test, so where both discs overlap (z = 0.2, for
        // example) the rational guess wins.
        if (complexModulus(zr - 0.5, zi) <= 0.5) {
            double shifted_real = zr * 2.0 + 1.0;
            double shifted_imag = zi * 2.0;
            complexMultiply(-14.073271, -33.767687754, zr, zi, re);
            double py_real = re[0];
            double py_imag = re[1];
            complexMultiply(12.7127, -19.071643, shifted_real, shifted_imag, re);
            complexMultiply(2.2591588985, 4.22096, py_real - re[0], py_imag - re[1], re);
            double top_real = re[0];
            double top_imag = re[1];
            complexMultiply(17.23103, -10.629721, shifted_real, shifted_imag, re);
            complexDivide(top_real, top_imag, 2.0 - re[0], -re[1], re);
            w_real = -re[0];
            w_imag = -re[1];
        }
        // Halley's method for w * e^w = z
        for (int i = 0; i < 30; i++) {
            complexExpOf(w_real, w_imag, re);
            double exp_w_real = re[0];
            double exp_w_imag = re[1];
            complexMultiply(w_real, w_imag, exp_w_real, exp_w_imag, re);
            double numerator_real = re[0] - zr;
            double numerator_imag = re[1] - zi;
            complexMultiply(exp_w_real, exp_w_imag, w_real + 1.0, w_imag, re);
            double derivative_real = re[0];
            double derivative_imag = re[1];
            complexMultiply(w_real + 2.0, w_imag, numerator_real, numerator_imag, re);
            complexDivide(re[0], re[1], w_real * 2.0 + 2.0, w_imag * 2.0, re);
            // Update w ← w − f/(f′ − (w + 2)f/(2w + 2)) with f = w·e^w − z and f′ = e^w·(w + 1).
            // The loop always runs 30 times with no convergence test, so a converged w just takes
            // near-zero steps.
            complexDivide(numerator_real, numerator_imag, derivative_real - re[0], derivative_imag - re[1], re);
            w_real -= re[0];
            w_imag -= re[1];
        }
        re[0] = w_real;
        re[1] = w_imag;
        if (re[0] == -0.0) {
            re[0] = 0.0;
        }
        if (re[1] == -0.0) {
            re[1] = 0.0;
        }
    }

    /**
     * Passes ln x to complexInverseTangent, so the result is that function evaluated at the
     * logarithm.
     */
    public static void complexLogOf(double xr, double xi, double[] re) {
        complexLog(xr, xi, re);
        complexInverseTangent(re[0], re[1], re);
        if (re[0] == -0.0) {
            re[0] = 0.0;
        }
        if (re[1] == -0.0) {
            re[1] = 0.0;
        }
    }

    /**
     * Lambert W on branch 1. The first guess is L − ln L with L = ln z + 2πi; the branch-point
     * series is used only near −1/e with imaginary part below −0.1. There is no rational disc
     * guess, and 30 Halley steps follow as in complexLambertWm1.
     */
    public static void complexLambertW1(double zr, double zi, double[] re) {
        complexLog(zr, zi, re);
        double ln_z_real = re[0];
        double ln_z_imag = re[1] + 6.283185307179586;
        complexLog(ln_z_real, ln_z_imag, re);
        double w_real = ln_z_real - re[0];
        double w_imag = ln_z_imag - re[1];
        if (complexModulus(zr + 0.36787944117144233, zi) <= 0.9 && zi < -0.1) {
            // Series around the branch point -1/e
            complexSqrt((Math.E * zr + 1.0) * 2.0, 5.43656365691809 * zi, re);
            double sqrt_real = re[0];
            double sqrt_imag = re[1];
            complexMultiply(sqrt_real, sqrt_imag, sqrt_real, sqrt_imag, re);
            double sqrt_real_squared = re[0];
            double sqrt_imag_squared = re[1];
            complexMultiply(sqrt_real_squared, sqrt_imag_squared, sqrt_real, sqrt_imag, re);
            w_real = -1.0 - sqrt_real - sqrt_real_squared * 0.3333333333333333 - re[0] * 0.1527777777777778;
            w_imag = -sqrt_imag - sqrt_imag_squared * 0.3333333333333333 - re[1] * 0.1527777777777778;
        }
        // Halley's method for w * e^w = z
        for (int i = 0; i < 30; i++) {
            complexExpOf(w_real, w_imag, re);
            double exp_w_real = re[0];
            double exp_w_imag = re[1];
            complexMultiply(w_real, w_imag, exp_w_real, exp_w_imag, re);
            double numerator_real = re[0] - zr;
            double numerator_imag = re[1] - zi;
            complexMultiply(exp_w_real, exp_w_imag, w_real + 1.0, w_imag, re);
            double derivative_real = re[0];
            double derivative_imag = re[1];
            complexMultiply(w_real + 2.0, w_imag, numerator_real, numerator_imag, re);
            complexDivide(re[0], re[1], w_real * 2.0 + 2.0, w_imag * 2.0, re);
            complexDivide(numerator_real, numerator_imag, derivative_real - re[0], derivative_imag - re[1], re);
            w_real -= re[0];
            w_imag -= re[1];
        }
        re[0] = w_real;
        re[1] = w_imag;
        if (re[0] == -0.0) {
            re[0] = 0.0;
        }
        if (re[1] == -0.0) {
            re[1] = 0.0;
        }
    }

    /**
     * Principal logarithm: ln of the hypot modulus plus i times principalArg. Zero gives −∞ + 0i,
     * since Math.log(0) is −∞.
     */
    public static void complexLog(double zr, double zi, double[] re) {
        re[0] = Math.log(complexModulus(zr, zi));
        re[1] = principalArg(zr, zi);
        if (re[0] == -0.0) {
            re[0] = 0.0;
        }
        if (re[1] == -0.0) {
            re[1] = 0.0;
        }
    }

    /**
     * Lambert W on branch 0. The first guess is L − ln L with L = ln z; for z = e this gives 1 − 0
     * = 1, and f = 1·e − e = 0, so Halley leaves it at exactly 1. Near −1/e (within 1.2, real part
     * above −1) the series p − 1 − p²/3 + 0.152…·p³ is used. The disc |z − 0.5| ≤ 0.5 overrides it
     * with a rational guess.
     */
    public static void complexLambertW0(double zr, double zi, double[] re) {
        complexLog(zr, zi, re);
        double ln_z_real = re[0];
        double ln_z_imag = re[1];
        complexLog(ln_z_real, ln_z_imag, re);
        double w_real = ln_z_real - re[0];
        double w_imag = ln_z_imag - re[1];
        if (complexModulus(zr + 0.36787944117144233, zi) <= 1.2 && zr > -1.0) {
            // Series around the branch point -1/e
            complexSqrt((Math.E * zr + 1.0) * 2.0, 5.43656365691809 * zi, re);
            double sqrt_real = re[0];
            double sqrt_imag = re[1];
            complexMultiply(sqrt_real, sqrt_imag, sqrt_real, sqrt_imag, re);
            double sqrt_real_squared = re[0];
            double sqrt_imag_squared = re[1];
            complexMultiply(sqrt_real_squared, sqrt_imag_squared, sqrt_real, sqrt_imag, re);
            w_real = sqrt_real + -1.0 - sqrt_real_squared * 0.3333333333333333 + re[0] * 0.1527777777777778;
            w_imag = sqrt_imag - sqrt_imag_squared * 0.3333333333333333 + re[1] * 0.1527777777777778;
        }
        if (complexModulus(zr - 0.5, zi) <= 0.5) {
            complexDivide((zr * 7.061302897 + 0.1237166) * 0.35173371, 7.061302897 * zi * 0.35173371,
                    (zr * 2.0 + 1.0) * 0.827184 + 2.0, 0.827184 * (zi * 2.0), re);
            w_real = re[0];
            w_imag = re[1];
        }
        // Halley's method for w * e^w = z
        for (int i = 0; i < 30; i++) {
            complexExpOf(w_real, w_imag, re);
            double exp_w_real = re[0];
            double exp_w_imag = re[1];
            complexMultiply(w_real, w_imag, exp_w_real, exp_w_imag, re);
            double numerator_real = re[0] - zr;
            double numerator_imag = re[1] - zi;
            complexMultiply(exp_w_real, exp_w_imag, w_real + 1.0, w_imag, re);
            double derivative_real = re[0];
            double derivative_imag = re[1];
            complexMultiply(w_real + 2.0, w_imag, numerator_real, numerator_imag, re);
            complexDivide(re[0], re[1], w_real * 2.0 + 2.0, w_imag * 2.0, re);
            complexDivide(numerator_real, numerator_imag, derivative_real - re[0], derivative_imag - re[1], re);
            w_real -= re[0];
            w_imag -= re[1];
        }
        re[0] = w_real;
        re[1] = w_imag;
        if (re[0] == -0.0) {
            re[0] = 0.0;
        }
        if (re[1] == -0.0) {
            re[1] = 0.0;
        }
    }

    /**
     * Log-gamma on the branch continued across the plane. Non-positive real integers give NaN,
     * negative imaginary parts are handled through the conjugate, exactly 1 and 2 return 0, real
     * parts below 0.5 use reflection plus a 2π branch correction, and the rest use the logarithmic
     * Lanczos form.
     */
    public static void complexLogGamma(double zr, double zi, double[] re) {
        if (zr < 0.0 && zr % 1.0 == 0.0 && zi == 0.0) {
            re[0] = Double.NaN;
            re[1] = Double.NaN;
            return;
        }
        if (zi < 0.0) {
            // lnΓ(conj z) = conj lnΓ(z), so the reflection and Lanczos code below only sees zi ≥
            // 0.
            complexLogGamma(zr, -zi, re);
            re[1] = -re[1];
            return;
        }
        if (zr != 2.0 && zr != 1.0 || zi != 0.0) {
            // Lanczos approximation
            double[] b_gamma_n = {0.9999999999998099, 676.5203681218851, -1259.1392167224028, 771.3234287776531,
                    -176.6150291621406, 12.507343278686905, -0.13857109526572012, 9.984369578019572e-06,
                    1.5056327351493116e-07};
            if (zr < 0.5) {
                complexSin(zr * Math.PI, zi * Math.PI, re);
                complexDivide(Math.PI, 0.0, re[0], re[1], re);
                // ln(π/sin πz) − lnΓ(1 − z) is the reflected value before the branch correction.
                complexLog(re[0], re[1], re);
                double log_real = re[0];
                double log_imag = re[1];
                complexLogGamma(1.0 - zr, -zi, re);
                complexDifference(log_real, log_imag, re[0], re[1], re);
                double sign = zi >= 0.0 ? 1.0 : -1.0;
                // Selects the branch of the logarithm
                double branch;
                // The branch count adds 2π·branch to the imaginary part. For z = −0.5,
                // ln(π/sin(−π/2)) has imaginary part π, and branch = ceil(−1.25) = −1, so the
                // imaginary part ends at π − 2π = −π.
                if (zi == 0.0) {
                    branch = Math.ceil(zr * 0.5 - 1.0);
                } else {
                    double ceil = Math.ceil(zr * 0.5 - 0.75);
                    // Off the real axis the count uses −0.75 and is raised by one at the three
                    // half-integers −4.5, −2.5 and −0.5.
                    branch = zr != -4.5 && zr != -2.5 && zr != -0.5 ? ceil : ceil + 1.0;
                }
                re[1] += sign * 2.0 * branch * Math.PI;
            } else {
                double shifted = zr - 1.0;
                double x = b_gamma_n[0];
                double g = 9.0 + shifted - 1.5;
                double x_imag = 0.0;
                for (int i = 1; i < 9; i++) {
                    complexDivide(b_gamma_n[i], 0.0, i + shifted, zi, re);
                    x += re[0];
                    x_imag += re[1];
                }
                // (z − 1/2)·ln t − t + ln√(2π) + ln(sum), with t = z − 1 + 7.5 carrying imaginary
                // part zi.
                complexLog(g, zi, re);
                complexMultiply(re[0], re[1], shifted + 0.5, zi, re);
                double partial_real = re[0] + Math.log(Math.sqrt(6.283185307179586)) - g;
                double partial_imag = re[1] - zi;
                complexLog(x, x_imag, re);
                re[0] = partial_real + re[0];
                re[1] = partial_imag + re[1];
            }
        } else {
            re[0] = 0.0;
            re[1] = 0.0;
        }
        if (re[0] == -0.0) {
            re[0] = 0.0;
        }
        if (re[1] == -0.0) {
            re[1] = 0.0;
        }
    }

    /**
     * Lambert W on any integer branch k, used by complexLambertW for k outside −1 to 1. It starts
     * from L − ln L with L = ln z + 2πik and takes 30 Halley steps with no special guesses.
     */
    public static void complexLambertWBranch(double zr, double zi, double zBranch, double[] re) {
        complexLog(zr, zi, re);
        double ln_z_real = re[0];
        double ln_z_imag = re[1] + 6.283185307179586 * zBranch;
        complexLog(ln_z_real, ln_z_imag, re);
        double w_real = ln_z_real - re[0];
        double w_imag = ln_z_imag - re[1];
        // Halley's method for w * e^w = z
        for (int i = 0; i < 30; i++) {
            complexExpOf(w_real, w_imag, re);
            double exp_w_real = re[0];
            double exp_w_imag = re[1];
            complexMultiply(w_real, w_imag, exp_w_real, exp_w_imag, re);
            double numerator_real = re[0] - zr;
            double numerator_imag = re[1] - zi;
            complexMultiply(exp_w_real, exp_w_imag, w_real + 1.0, w_imag, re);
            double derivative_real = re[0];
            double derivative_imag = re[1];
            complexMultiply(w_real + 2.0, w_imag, numerator_real, numerator_imag, re);
            complexDivide(re[0], re[1], w_real * 2.0 + 2.0, w_imag * 2.0, re);
            complexDivide(numerator_real, numerator_imag, derivative_real - re[0], derivative_imag - re[1], re);
            w_real -= re[0];
            w_imag -= re[1];
        }
        re[0] = w_real;
        re[1] = w_imag;
        if (re[0] == -0.0) {
            re[0] = 0.0;
        }
        if (re[1] == -0.0) {
            re[1] = 0.0;
        }
    }

    /**
     * Divides both parts of the natural log by ln 10, so 100 gives 2 and −10 gives 1 + i·π/ln 10.
     */
    public static void complexLog10(double xr, double xi, double[] re) {
        complexLog(xr, xi, re);
        re[0] /= Math.log(10.0);
        re[1] /= Math.log(10.0);
        if (re[0] == -0.0) {
            re[0] = 0.0;
        }
        if (re[1] == -0.0) {
            re[1] = 0.0;
        }
    }

    /**
     * Math.hypot avoids overflow and underflow in the intermediate squares, so |1e200 + 1e200i|
     * stays finite.
     */
    public static double complexModulus(double xr, double xi) {
        return Math.hypot(xr, xi);
    }

    /**
     * Computes ln(second)/ln(first), the logarithm of the second argument in base the first; for
     * first = 2 and second = 8 the result is 3. The second log is taken first and saved because
     * the next call overwrites re.
     */
    public static void complexDivOfLogs(double real_first, double imag_first, double real_second, double imag_second, double[] re) {
        complexLog(real_second, imag_second, re);
        double log_second_real = re[0];
        double log_second_imag = re[1];
        complexLog(real_first, imag_first, re);
        complexDivide(log_second_real, log_second_imag, re[0], re[1], re);
        if (re[0] == -0.0) {
            re[0] = 0.0;
        }
        if (re[1] == -0.0) {
            re[1] = 0.0;
        }
    }

    /**
     * Writes the modulus as a real result.
     */
    public static void complexModulusReal(double xr, double xi, double[] re) {
        re[0] = Math.hypot(xr, xi);
        re[1] = 0.0;
        if (re[0] == -0.0) {
            re[0] = 0.0;
        }
    }

    /**
     * Returns the continued fraction a + (−a·x)/(a + 1 + x/(a + 2 − (a + 1)x/(a + 3 + 2x/…))),
     * over 101 levels from the bottom up. Even k use numerator −(a + k/2)·x, and odd k use (k +
     * 1)/2·x. Every level's added term is a + k and keeps the imaginary part of a.
     */
    public static void complexLogSeries(double ar, double ai, double xr, double xi, double[] re) {
        double denominator_divisor_imag = ai;
        double denominator_divisor_real = ar + 100.0 + 1.0;
        // Continued fraction evaluated from the innermost term outwards
        for (int k = 100; k >= 0; k--) {
            double kd = k;
            double numerator_real = ar + kd;
            if (k % 2 == 0) {
                complexMultiply(-(ar + kd / 2.0), -ai, xr, xi, re);
            } else {
                complexMultiply((kd + 1.0) / 2.0, 0.0, xr, xi, re);
            }
            complexDivide(re[0], re[1], denominator_divisor_real, denominator_divisor_imag, re);
            denominator_divisor_real = numerator_real + re[0];
            denominator_divisor_imag = ai + re[1];
        }
        re[0] = denominator_divisor_real;
        re[1] = denominator_divisor_imag;
        if (re[0] == -0.0) {
            re[0] = 0.0;
        }
        if (re[1] == -0.0) {
            re[1] = 0.0;
        }
    }

    /**
     * Adds two complex numbers part by part.
     */
    public static void complexAdd(double addend_real, double addend_imag, double augend_real, double augend_imag, double[] re) {
        re[0] = addend_real + augend_real;
        re[1] = addend_imag + augend_imag;
        if (re[0] == -0.0) {
            re[0] = 0.0;
        }
        if (re[1] == -0.0) {
            re[1] = 0.0;
        }
    }

    /**
     * The same two expansions as complexIncompleteGamma with the roles swapped. The
     * continued-fraction branch returns Γ(a) − exp(m − ln F), and the series branch returns exp(m
     * − ln F) directly. x = 0 gives 0.
     */
    public static void complexLogBetaDiv(double ar, double ai, double xr, double xi, double[] re) {
        if (ar <= 0.0 && ar % 1.0 == 0.0 && ai == 0.0) {
            // For a non-positive real integer the incomplete-gamma result is kept only for its
            // imaginary part, which is negated; the real part is set to +∞.
            complexIncompleteGamma(ar, ai, xr, xi, re);
            re[0] = Double.POSITIVE_INFINITY;
            re[1] = -re[1];
        } else {
            if (xr == 0.0 && xi == 0.0) {
                re[0] = 0.0;
                re[1] = 0.0;
                return;
            }
            complexLog(xr, xi, re);
            complexMultiply(ar, ai, re[0], re[1], re);
            double m_multiply_result_real = re[0] - xr;
            double m_multiply_result_imag = re[1] - xi;
            if (!(xr < 0.0) && (!(xr > 0.0) || !(ar > xr))) {
                complexGamma(ar, ai, re);
                double gamma_real = re[0];
                double gamma_imag = re[1];
                complexBetaSeries(ar, ai, xr, xi, re);
                complexLog(re[0], re[1], re);
                complexExpOf(m_multiply_result_real - re[0], m_multiply_result_imag - re[1], re);
                re[0] = gamma_real - re[0];
                re[1] = gamma_imag - re[1];
            } else {
                complexLogSeries(ar, ai, xr, xi, re);
                complexLog(re[0], re[1], re);
                complexExpOf(m_multiply_result_real - re[0], m_multiply_result_imag - re[1], re);
            }
        }
        if (re[0] == -0.0) {
            re[0] = 0.0;
        }
        if (re[1] == -0.0) {
            re[1] = 0.0;
        }
    }

    /**
     * Builds r·(cos θ + i sin θ) from a real modulus and angle; an imaginary part on either gives
     * NaN, NaN. A negative modulus is used as given, so (−1, 0) gives −1.
     */
    public static void complexFromPolar(double modulus, double modulus_imag, double angle, double angle_imag, double[] re) {
        if (modulus_imag == 0.0 && angle_imag == 0.0) {
            re[0] = Math.cos(angle) * modulus;
            re[1] = modulus * Math.sin(angle);
            if (re[0] == -0.0) {
                re[0] = 0.0;
            }
            if (re[1] == -0.0) {
                re[1] = 0.0;
            }
        } else {
            re[0] = Double.NaN;
            re[1] = Double.NaN;
        }
    }

    public static void realMax(double xr, double xi, double yr, double yi, double[] re) {
        // The result is real-only; the larger real part is written when both arguments are real.
        if (xi != 0.0 || yi != 0.0) {
            re[0] = Double.NaN;
            re[1] = Double.NaN;
        } else {
            // Math.max returns NaN if either value is NaN and ranks −0.0 below 0.0.
            re[0] = Math.max(xr, yr);
            re[1] = 0.0;
            if (re[0] == -0.0) {
                re[0] = 0.0;
            }
        }
    }

    public static void complexArcCos(double xr, double xi, double[] re) {
        // π/2 minus complexArcSin of the same argument.
        complexArcSin(xr, xi, re);
        re[0] = 1.5707963267948966 - re[0];
        re[1] = -re[1];
        if (re[0] == -0.0) {
            re[0] = 0.0;
        }
        if (re[1] == -0.0) {
            re[1] = 0.0;
        }
    }

    public static void realMin(double xr, double xi, double yr, double yi, double[] re) {
        if (xi != 0.0 || yi != 0.0) {
            re[0] = Double.NaN;
            re[1] = Double.NaN;
        } else {
            // The result is real-only; the smaller real part is written when both arguments are
            // real.
            re[0] = Math.min(xr, yr);
            re[1] = 0.0;
            if (re[0] == -0.0) {
                re[0] = 0.0;
            }
        }
    }

    /**
     * ln(z + √(z + 1)·√(z − 1)). Taking the two roots separately fixes the sign of the root: for z
     * = −2 the product is i·i√3 = −√3, giving ln(−2 − √3) ≈ 1.317 + iπ.
     */
    public static void complexArcCosh(double cx, double cy, double[] re) {
        complexSqrt(cx + 1.0, cy, re);
        double sqrt1_real = re[0];
        double sqrt1_imag = re[1];
        complexSqrt(cx - 1.0, cy, re);
        complexMultiply(sqrt1_real, sqrt1_imag, re[0], re[1], re);
        complexLog(cx + re[0], cy + re[1], re);
        if (re[0] == -0.0) {
            re[0] = 0.0;
        }
        if (re[1] == -0.0) {
            re[1] = 0.0;
        }
    }

    /**
     * Arcminutes to radians for a real input: π radians is 180 · 60 = 10800 arcminutes. A non-zero
     * imaginary part gives NaN, NaN.
     */
    public static void arcminToRadians(double xr, double xi, double[] re) {
        if (xi != 0.0) {
            re[0] = Double.NaN;
            re[1] = Double.NaN;
        } else {
            re[0] = xr * Math.PI / 10800.0;
            re[1] = 0.0;
            if (re[0] == -0.0) {
                re[0] = 0.0;
            }
        }
    }

    /**
     * −i·ln(iz + √(1 − z²)), with iz formed as (−zi, zr) inside the log argument; for z = 0 the
     * root is 1 and the result is 0.
     */
    public static void complexArcSin(double zr, double zi, double[] re) {
        complexMultiply(zr, zi, zr, zi, re);
        complexSqrt(1.0 - re[0], -re[1], re);
        complexLog(-zi + re[0], zr + re[1], re);
        complexMultiply(0.0, -1.0, re[0], re[1], re);
        if (re[0] == -0.0) {
            re[0] = 0.0;
        }
        if (re[1] == -0.0) {
            re[1] = 0.0;
        }
    }

    /**
     * (b_r + i·b_i)(f_r + i·f_i) = (b_r·f_r − b_i·f_i) + i(b_r·f_i + b_i·f_r); both parts are
     * formed from the local copies before re is written.
     */
    public static void complexMultiply(double br, double bi, double fr, double fi, double[] re) {
        re[0] = br * fr - bi * fi;
        re[1] = br * fi + bi * fr;
        if (re[0] == -0.0) {
            re[0] = 0.0;
        }
        if (re[1] == -0.0) {
            re[1] = 0.0;
        }
    }

    /**
     * ln(z + √(z² + 1)); for z = 0 this is ln 1 = 0.
     */
    public static void complexArcSinh(double cx, double cy, double[] re) {
        complexMultiply(cx, cy, cx, cy, re);
        complexSqrt(re[0] + 1.0, re[1], re);
        complexLog(cx + re[0], cy + re[1], re);
        if (re[0] == -0.0) {
            re[0] = 0.0;
        }
        if (re[1] == -0.0) {
            re[1] = 0.0;
        }
    }

    /**
     * Forwards to DistributionMath.binomialCoefficient(n, k) only for real, non-negative integers
     * with k ≤ n; anything else gives NaN, NaN. A NaN input fails the integer test because NaN %
     * 1.0 is NaN.
     */
    public static void complexPermutation(double nominator_real, double nominator_imag, double denominator_real, double denominator_imag, double[] re) {
        if (nominator_imag == 0.0 && denominator_imag == 0.0 && !(nominator_real < 0.0) && !(denominator_real < 0.0) && nominator_real % 1.0 == 0.0 && denominator_real % 1.0 == 0.0 && !(denominator_real > nominator_real)) {
            re[0] = DistributionMath.binomialCoefficient(nominator_real, denominator_real);
            re[1] = 0.0;
        } else {
            re[0] = Double.NaN;
            re[1] = Double.NaN;
        }
        if (re[0] == -0.0) {
            re[0] = 0.0;
        }
        if (re[1] == -0.0) {
            re[1] = 0.0;
        }
    }

    /**
     * (i/2)·ln((1 − iz)/(1 + iz)), with 1 − iz written as (1 + zi, −zr) and 1 + iz as (1 − zi,
     * zr). At z = i the divisor is zero.
     */
    public static void complexArcTan(double zr, double zi, double[] re) {
        complexDivide(zi + 1.0, -zr, 1.0 - zi, zr, re);
        complexLog(re[0], re[1], re);
        complexMultiply(0.0, 0.5, re[0], re[1], re);
        if (re[0] == -0.0) {
            re[0] = 0.0;
        }
        if (re[1] == -0.0) {
            re[1] = 0.0;
        }
    }

    /**
     * Forwards to DistributionMath.binomial under the same real, non-negative, integer and k ≤ n
     * checks as complexPermutation.
     */
    public static void complexCombination(double x_real_part, double x_imag_part, double zr, double zi, double[] re) {
        if (x_imag_part == 0.0 && zi == 0.0 && !(x_real_part < 0.0) && !(zr < 0.0) && x_real_part % 1.0 == 0.0 && zr % 1.0 == 0.0 && !(zr > x_real_part)) {
            re[0] = DistributionMath.binomial(x_real_part, zr);
            re[1] = 0.0;
        } else {
            re[0] = Double.NaN;
            re[1] = Double.NaN;
        }
        if (re[0] == -0.0) {
            re[0] = 0.0;
        }
        if (re[1] == -0.0) {
            re[1] = 0.0;
        }
    }

    /**
     * ½·ln((1 + z)/(1 − z)); at z = 1 the divisor is zero.
     */
    public static void complexArcTanh(double zr, double zi, double[] re) {
        complexDivide(zr + 1.0, zi, 1.0 - zr, -zi, re);
        complexLog(re[0], re[1], re);
        re[0] *= 0.5;
        re[1] *= 0.5;
        if (re[0] == -0.0) {
            re[0] = 0.0;
        }
        if (re[1] == -0.0) {
            re[1] = 0.0;
        }
    }

    /**
     * Same real-only wrapper pattern as the other distribution functions, with NaN in both slots
     * when the library result is NaN.
     */
    public static void complexGammaIncomplete(double xr, double xi, double yr, double yi, double zr, double zi, double[] re) {
        if (xi == 0.0 && yi == 0.0 && zi == 0.0) {
            // The three real arguments are passed to DistributionMath.betaPdf unchanged.
            re[0] = DistributionMath.betaPdf(xr, yr, zr);
            if (Double.isNaN(re[0])) {
                re[1] = Double.NaN;
            } else {
                re[1] = 0.0;
            }
        } else {
            re[0] = Double.NaN;
            re[1] = Double.NaN;
        }
        if (re[0] == -0.0) {
            re[0] = 0.0;
        }
        if (re[1] == -0.0) {
            re[1] = 0.0;
        }
    }

    /**
     * Math.atan2 gives ±π or ±0 for signed-zero pairs (atan2(0.0, −0.0) is π), so every zero pair
     * is mapped to 0 first. Other inputs get the angle in [−π, π].
     */
    public static double principalArg(double x, double y) {
        if (x == 0.0 && y == 0.0) {
            return 0.0;
        }
        return Math.atan2(y, x);
    }

    /**
     * Same real-only pattern, forwarding the three real parts to DistributionMath.binomialPmf2.
     */
    public static void complexIncompleteBeta(double xr, double xi, double yr, double yi, double zr, double zi, double[] re) {
        if (xi == 0.0 && yi == 0.0 && zi == 0.0) {
            re[0] = DistributionMath.binomialPmf2(xr, yr, zr);
            if (Double.isNaN(re[0])) {
                re[1] = Double.NaN;
            } else {
                re[1] = 0.0;
            }
        } else {
            re[0] = Double.NaN;
            re[1] = Double.NaN;
        }
        if (re[0] == -0.0) {
            re[0] = 0.0;
        }
        if (re[1] == -0.0) {
            re[1] = 0.0;
        }
    }
}
