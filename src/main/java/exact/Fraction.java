/*
 * Represents an exact rational number as a reduced BigInteger numerator and denominator, with
 * arithmetic, powers, roots, special-angle trigonometry and formatting. Every constructor passes
 * through reduce, which moves the sign onto the numerator and divides out the gcd, so 0/0 marks an
 * undefined value and a nonzero numerator over 0 marks an infinite one. Binary operations dispatch
 * on the other operand's kind tag, build a new Fraction and finish with simplify. simplify hands
 * back a BigIntNumber, a DoubleNumber or this rational form, depending on size and special values.
 * Inexact operands and angles without a known closed form mostly go to the superclass, and results
 * too large to keep exactly become doubles.
 */
package exact;

import settings.SettingsState;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.math.MathContext;

public class Fraction extends RationalValue
{
    /**
     * Upper bound of fifteen nines on the magnitude of either part. isIrrational reports a value
     * past it, so simplify stores it as a DoubleNumber instead of keeping ever larger exact parts.
     */
    static final BigInteger EXACT_LIMIT = new BigInteger("999999999999999");
    public static final Fraction HALF = new Fraction(1L, 2L);

    /**
     * Kept in lowest terms by reduce. The denominator is zero or positive, so the sign lives on
     * the numerator; 0/0 is undefined and 1/0 or -1/0 is infinite.
     */
    final BigInteger numerator;
    final BigInteger denominator;

    /**
     * Each constructor reduces its input and tags the object with FRACTION, the kind that add2,
     * divide2 and multiply2 test before casting an operand to Fraction.
     */
    Fraction(long num, long den)
    {
        BigInteger[] pair = reduce(BigInteger.valueOf(num), BigInteger.valueOf(den));
        this.numerator = pair[0];
        this.denominator = pair[1];
        this.kind = FRACTION;
    }

    /**
     * Parses the form toString writes after its leading kind character: '{', the numerator,
     * SEPARATOR, the denominator and '}'. The scan starts past the opening brace and keeps the
     * last separator and the last closing brace. Text missing either makes substring or the
     * BigInteger parse throw, which RealNumber.parse turns into zero.
     */
    Fraction(String text)
    {
        int sep = 0, end = 0;
        for (int i = 1; i < text.length(); i++)
        {
            if (text.charAt(i) == SEPARATOR) sep = i;
            if (text.charAt(i) == '}') end = i;
        }
        BigInteger[] pair = reduce(new BigInteger(text.substring(1, sep)), new BigInteger(text.substring(sep + 1, end)));
        this.numerator = pair[0];
        this.denominator = pair[1];
        this.kind = FRACTION;
    }

    Fraction(BigInteger num, BigInteger den)
    {
        BigInteger[] pair = reduce(num, den);
        this.numerator = pair[0];
        this.denominator = pair[1];
        this.kind = FRACTION;
    }

    /**
     * Normalises a pair: a negative denominator flips both signs, then both are divided by their
     * non-negative gcd. For example, 6/-4 becomes -6/4 and then -3/2, and 5/0 becomes 1/0 because
     * gcd(5,0) is 5. Only 0/0 has a zero gcd; the division then throws and the catch stores 0/0,
     * the undefined value.
     */
    private BigInteger[] reduce(BigInteger num, BigInteger den)
    {
        if (den.compareTo(BigInteger.ZERO) < 0)
        {
            num = num.negate();
            den = den.negate();
        }

        BigInteger n, d;
        try
        {
            BigInteger gcd = num.gcd(den);
            n = num.divide(gcd);
            d = den.divide(gcd);
        }
        catch (Exception e)
        {
            n = BigInteger.ZERO;
            d = BigInteger.ZERO;
        }

        return new BigInteger[]{n, d};
    }

    @Override
    public RealNumber acosDeg()
    {
        // The exact ratio is compared as a double against plus or minus 1/2, the only inputs given
        // a closed form here. 1/2 gives 60 degrees and -1/2 gives 120; any other ratio takes the
        // inherited computation.
        double angle = numerator.doubleValue() / denominator.doubleValue();
        if (angle == 0.5) return new BigIntNumber(60);
        if (angle == -0.5) return new BigIntNumber(120);
        return super.acosDeg();
    }

    @Override
    public RealNumber acosGrad()
    {
        // Same test with the results in grads: 60 degrees is 60*400/360 = 200/3 grads, and 120
        // degrees is 400/3.
        double angle = numerator.doubleValue() / denominator.doubleValue();
        if (angle == 0.5) return new Fraction(200, 3);
        if (angle == -0.5) return new Fraction(400, 3);
        return super.acosGrad();
    }

    @Override
    public RealNumber acos2()
    {
        double angle = numerator.doubleValue() / denominator.doubleValue();
        if (angle == 0.5) return PiMultiple.PI_OVER_3;
        // Returns 2/3 multiplied by PiMultiple.PI, which is not the same pattern as the
        // PI_OVER_3 branch above.
        if (angle == -0.5) return new Fraction(2, 3).multiply2(PiMultiple.PI);
        return super.acos2();
    }

    @Override
    public RealNumber add2(RealNumber x)
    {
        // Only FRACTION and INTEGER operands count as exact, so after this test x is one of those
        // two and the cast in the else branch holds. The zero checks return an operand unchanged
        // without building a new Fraction.
        if (!x.isExact()) return super.add2(x);
        if (x.isZero()) return this;
        if (isZero()) return x;

        RealNumber result = null;

        if (x.kind == INTEGER)
        {
            BigIntNumber xi = (BigIntNumber) x;
            // a/b + n = (a + n*b)/b, e.g. 1/3 + 2 = (1 + 6)/3 = 7/3.
            result = new Fraction(numerator.add(xi.value.multiply(denominator)), denominator);
        }
        else
        {
            Fraction q = (Fraction) x;
            // Cross-multiplies without looking for a least common denominator, and reduce cancels
            // afterwards, e.g. 1/6 + 1/4 = 10/24 = 5/12.
            result = new Fraction(numerator.multiply(q.denominator).add(q.numerator.multiply(denominator)),
                    denominator.multiply(q.denominator));
        }

        // simplify turns a whole-number sum such as 1/2 + 1/2 into a BigIntNumber.
        return result.simplify();
    }

    @Override
    public RealNumber asinDeg()
    {
        // asin(1/2) is 30 degrees and asin(-1/2) is -30; other ratios use the inherited path.
        double angle = numerator.doubleValue() / denominator.doubleValue();
        if (angle == 0.5) return new BigIntNumber(30);
        if (angle == -0.5) return new BigIntNumber(-30);
        return super.asinDeg();
    }

    @Override
    public RealNumber asinGrad()
    {
        double angle = numerator.doubleValue() / denominator.doubleValue();
        // 30 degrees is 30*400/360 = 100/3 grads.
        if (angle == 0.5) return new Fraction(100, 3);
        if (angle == -0.5) return new Fraction(-100, 3);
        return super.asinGrad();
    }

    @Override
    public RealNumber asin2()
    {
        double angle = numerator.doubleValue() / denominator.doubleValue();
        if (angle == 0.5) return PiMultiple.PI_OVER_6;
        if (angle == -0.5) return PiMultiple.PI_OVER_6.negate();
        return super.asin2();
    }

    @Override
    public RealNumber cosGrad()
    {
        // The grad angle is converted to degrees as numerator*90/(denominator*100), that is 0.9
        // degrees per grad. A closed form is tried only when the denominator is 1 or 3 and that
        // conversion divides exactly. Example: 100/3 grads gives 9000 over 300, exactly 30
        // degrees.
        if ((denominator.abs().compareTo(BigInteger.ONE) == 0 || denominator.abs().compareTo(new BigInteger("3")) == 0) && numerator.multiply(new BigInteger("90")).remainder(denominator.multiply(new BigInteger("100"))).signum() == 0)
        {
            // BigInteger.mod is never negative, so every turn folds onto 0..359; -100/3 grads
            // gives -30, which lands on 330. The paired angles below have equal cosines, so each
            // pair shares one return value.
            int degrees = numerator.multiply(new BigInteger("90")).divide(denominator).divide(new BigInteger("100")).mod(new BigInteger("360")).intValue();
            if (degrees == 30 || degrees == 330) return RadicalNumber.cubeRootOfHalf;
            if (degrees == 60 || degrees == 300) return HALF;
            if (degrees == 120 || degrees == 240) return HALF.negate();
            if (degrees == 150 || degrees == 210) return RadicalNumber.cubeRootOfHalf.negate();
        }
        return super.cosGrad();
    }

    @Override
    public RealNumber divide2(RealNumber x)
    {
        // Radicals fail isExact but are handled here, so only the remaining kinds go to the
        // superclass.
        if (!x.isExact() && x.kind != RADICAL) return super.divide2(x);

        if (x.kind == FRACTION)
        {
            Fraction q = (Fraction) x;
            // a/b divided by c/d is ad/bc. A zero numerator in the divisor leaves a zero
            // denominator, which reduce turns into 1/0, -1/0 or 0/0.
            return new Fraction(numerator.multiply(q.denominator), denominator.multiply(q.numerator)).simplify();
        }
        if (x.kind == INTEGER)
        {
            BigIntNumber xi = (BigIntNumber) x;
            // a/b divided by n is a/(b*n); reduce moves a negative n's sign onto the numerator.
            return new Fraction(numerator, denominator.multiply(xi.value)).simplify();
        }

        // x = c * sqrt(r), so this / x = (this / c) * (1 / r) * sqrt(r)
        RadicalNumber rad = (RadicalNumber) x;
        // The 1/radicand factor uses the long constructor, so rad.index must be usable as a
        // long.
        return RadicalNumber.rootOf(divide2(rad.base).multiply2(new Fraction(1L, rad.index)), rad.index).simplify();
    }

    @Override
    public boolean isZero()
    {
        // 0/0 is excluded because that is how reduce stores the undefined value.
        return numerator.compareTo(BigInteger.ZERO) == 0 && denominator.compareTo(BigInteger.ZERO) != 0;
    }

    @Override
    public BigInteger[] getCoefficients()
    {
        return new BigInteger[]{ numerator, denominator };
    }

    @Override
    public BigInteger getDenominator() { return denominator; }

    @Override
    public BigInteger getNumerator() { return numerator; }

    @Override
    public Fraction getRational()
    {
        if (denominator.compareTo(BigInteger.ZERO) < 0) return new Fraction(numerator.negate(), denominator.negate());
        return this;
    }

    @Override
    public boolean isInfinite()
    {
        // A nonzero numerator over zero, which is what reduce leaves after a division by zero.
        return denominator.compareTo(BigInteger.ZERO) == 0 && numerator.compareTo(BigInteger.ZERO) != 0;
    }

    /**
     * Because the value is reduced, a denominator of 1 marks a whole number; 0/1 counts as well.
     */
    @Override
    public boolean isInteger() { return denominator.abs().compareTo(BigInteger.ONE) == 0; }

    /**
     * True when either part's magnitude exceeds EXACT_LIMIT, e.g. a numerator of 10^15. simplify
     * then switches the value to a DoubleNumber.
     */
    @Override
    public boolean isIrrational() { return numerator.abs().compareTo(EXACT_LIMIT) > 0 || denominator.abs().compareTo(EXACT_LIMIT) > 0; }

    @Override
    public boolean isNegative()
    {
        // Exclusive or of the two signs: the value is negative when exactly one part is below
        // zero, so zero is never negative.
        return numerator.compareTo(BigInteger.ZERO) < 0 ^ denominator.compareTo(BigInteger.ZERO) < 0;
    }

    @Override
    public boolean isUndefined()
    {
        return denominator.compareTo(BigInteger.ZERO) == 0 && numerator.compareTo(BigInteger.ZERO) == 0;
    }

    @Override
    public RealNumber multiply2(RealNumber x)
    {
        // Exact kinds multiply numerators and denominators, and DOUBLE multiplies as doubles. Any
        // kind not listed is cast to RadicalNumber.
        switch (x.kind)
        {
            case FRACTION:
            {
                Fraction q = (Fraction) x;
                return new Fraction(numerator.multiply(q.numerator), denominator.multiply(q.denominator)).simplify();
            }
            case DOUBLE:
                return new DoubleNumber(toDouble() * x.toDouble()).simplify();
            case SYMBOLIC:
                // This fraction scales the PiMultiple's rational coefficient, and fromScalar
                // rebuilds the multiple from the product.
                return PiMultiple.fromScalar(multiply2(((PiMultiple) x).rational)).simplify();
            case INTEGER:
            {
                BigIntNumber xi = (BigIntNumber) x;
                return new Fraction(numerator.multiply(xi.value), denominator).simplify();
            }
            default:
            {
                RadicalNumber rad = (RadicalNumber) x;
                // Scales the radical's base by this fraction and keeps its index.
                return RadicalNumber.rootOf(multiply2(rad.base), rad.index).simplify();
            }
        }
    }

    /**
     * The denominator is left as it is, so it stays non-negative after reduce.
     */
    @Override
    public RealNumber negate() { return new Fraction(numerator.negate(), denominator); }

    @Override
    public RealNumber power(RealNumber x)
    {
        if (!x.isExact()) return super.power(x);
        // Undefined on either side gives undefined before any other rule. Next, x^0 is 1, except
        // for an infinite base, where it is undefined.
        if (isUndefined() || x.isUndefined()) return DoubleNumber.UNDEFINED;

        if (x.isZero())
        {
            if (isInfinite()) return DoubleNumber.UNDEFINED;
            return BigIntNumber.ONE;
        }

        RealNumber result = null;

        // A non-integer exact exponent is a fraction p/q, and the branches below choose a method
        // by q.
        if (x.kind != INTEGER)
        {
            Fraction q = (Fraction) x;
            // Special bases or exponents are left to Math.pow on doubles.
            if (isInfinite() || isZero() || isUndefined() || x.isInfinite() || x.isZero() || x.isUndefined()) return new DoubleNumber(Math.pow(this.toDouble(), x.toDouble())).simplify();

            // q = 2 takes a square root first, then the integer power |p|, then a reciprocal for a
            // negative exponent. For example, (4/9)^(3/2) = (2/3)^3 = 8/27, and (4/9)^(-3/2) =
            // 27/8.
            if (q.denominator.abs().compareTo(new BigInteger("2")) == 0)
            {
                result = squareRoot().power(new BigIntNumber(q.numerator.abs()));
                if (x.isNegative()) result = BigIntNumber.ONE.divide2(result);
            }
            else if (q.denominator.abs().compareTo(new BigInteger("70")) > 0)
                result = new DoubleNumber(toDouble()).power(x);
            else
            {
                // For q up to 70, tries an exact q-th root of the numerator and of the denominator
                // separately; larger q falls back to a double power.
                boolean numneg = false;
                if (isNegative())
                {
                    // A negative base has no real root of even order, so the result is undefined.
                    // For an odd order, the root of the magnitude is taken and negated later.
                    if (q.denominator.remainder(BigInteger.valueOf(2)).compareTo(BigInteger.ZERO) == 0)
                        return DoubleNumber.UNDEFINED.simplify();
                    numneg = true;
                }
                boolean okn = false, okd = false;
                // Math.pow gives a floating estimate of each root, truncated to a long. The
                // estimate can fall one short, e.g. a cube root of 8 computed as 1.9999...
                // truncates to 1, so the checks below also try the estimate plus one.
                BigInteger numroot = BigInteger.valueOf((long) Math.pow(numerator.abs().doubleValue(), 1f / q.denominator.abs().doubleValue()));
                BigInteger denroot = BigInteger.valueOf((long) Math.pow(denominator.abs().doubleValue(), 1f / q.denominator.abs().doubleValue()));

                // The second comparison runs only when the first fails, and it also stores the
                // incremented root. This means numroot and denroot hold the matching roots
                // whenever okn and okd are set.
                if (numroot.pow(q.denominator.abs().intValue()).compareTo(numerator.abs()) == 0 ||
                        (numroot = numroot.add(BigInteger.ONE)).pow(q.denominator.abs().intValue()).compareTo(numerator.abs()) == 0) okn = true;
                if (denroot.pow(q.denominator.abs().intValue()).compareTo(denominator.abs()) == 0 ||
                        (denroot = denroot.add(BigInteger.ONE)).pow(q.denominator.abs().intValue()).compareTo(denominator.abs()) == 0) okd = true;
                if (okn && okd)
                {
                    // Example (-8/27)^(2/3): roots 2 and 3 give 2/3, negated to -2/3, then squared
                    // to 4/9.
                    Fraction rt = new Fraction(numroot, denroot);
                    if (numneg) rt = (Fraction) rt.negate();
                    result = rt.power(new BigIntNumber(q.numerator.abs()));
                    if (x.isNegative()) result = BigIntNumber.ONE.divide2(result);
                }
                else
                    result = new DoubleNumber(toDouble()).power(x);
            }
        }
        else
        {
            BigIntNumber xi = (BigIntNumber) x;
            // da and db estimate the digit counts of numerator^|n| and denominator^|n| as
            // floor(|n|*log10|part| + 1); for (2/3)^10 the numerator estimate is 4 digits,
            // matching 1024. Past 15 digits, or with an exponent too large for an int, the power
            // is computed as a double.
            double da = Math.floor(xi.value.abs().doubleValue() * Math.log10(numerator.abs().doubleValue()) + 1f);
            double db = Math.floor(xi.value.abs().doubleValue() * Math.log10(denominator.abs().doubleValue()) + 1f);
            if (da > 15 || db > 15 || xi.value.abs().compareTo(BigInteger.valueOf(Integer.MAX_VALUE)) > 0)
            {
                result = new DoubleNumber(Math.pow(toDouble(), x.toDouble()));
            }
            else
            {
                // A negative exponent swaps the parts, e.g. (2/3)^-2 = 9/4. For a zero base, 0^-2
                // becomes b^2/0, which reduce makes infinite.
                result = x.isNegative() ? new Fraction(denominator.pow(xi.value.abs().intValue()), numerator.pow(xi.value.abs().intValue())) :
                        new Fraction(numerator.pow(xi.value.abs().intValue()), denominator.pow(xi.value.abs().intValue()));
            }
        }

        return result.simplify();
    }

    @Override
    public RealNumber sinGrad()
    {
        // Same grad-to-degree mapping as cosGrad; each pair of angles below has equal sines, e.g.
        // 30 and 150 degrees.
        if ((denominator.abs().compareTo(BigInteger.ONE) == 0 || denominator.abs().compareTo(new BigInteger("3")) == 0) && numerator.multiply(new BigInteger("90")).remainder(denominator.multiply(new BigInteger("100"))).signum() == 0)
        {
            int degrees = numerator.multiply(new BigInteger("90")).divide(denominator).divide(new BigInteger("100")).mod(new BigInteger("360")).intValue();
            if (degrees == 30 || degrees == 150) return HALF;
            if (degrees == 60 || degrees == 120) return RadicalNumber.cubeRootOfHalf;
            if (degrees == 210 || degrees == 330) return HALF.negate();
            if (degrees == 240 || degrees == 300) return RadicalNumber.cubeRootOfHalf.negate();
        }
        return super.sinGrad();
    }

    @Override
    public RealNumber squareRoot()
    {
        // Undefined and negative values give undefined; everything else is passed to
        // RadicalNumber.simplifyFraction.
        if (isUndefined()) return DoubleNumber.UNDEFINED;

        if (isNegative()) return DoubleNumber.UNDEFINED;

        return RadicalNumber.simplifyFraction(this).simplify();
    }

    @Override
    public RealNumber subtract2(RealNumber x)
    {
        // Mirrors add2: non-exact operands go to the superclass, and subtracting from zero returns
        // the negated operand.
        if (!x.isExact()) return super.subtract2(x);

        if (x.isZero()) return this;
        if (isZero()) return x.negate();

        RealNumber result = null;

        if (x.kind == INTEGER)
        {
            BigIntNumber xi = (BigIntNumber) x;
            // a/b - n = (a - n*b)/b, e.g. 7/3 - 2 = (7 - 6)/3 = 1/3.
            result = new Fraction(numerator.subtract(xi.value.multiply(denominator)), denominator);
        }
        else
        {
            Fraction q = (Fraction) x;
            // Example: 1/2 - 1/3 = (3 - 2)/6 = 1/6.
            result = new Fraction(numerator.multiply(q.denominator).subtract(q.numerator.multiply(denominator)),
                    denominator.multiply(q.denominator));
        }

        return result.simplify();
    }

    @Override
    public RealNumber tanGrad()
    {
        // Same grad-to-degree mapping as cosGrad. Tangent repeats every 180 degrees, so 30 and 210
        // share a result.
        if ((denominator.abs().compareTo(BigInteger.ONE) == 0 || denominator.abs().compareTo(new BigInteger("3")) == 0) && numerator.multiply(new BigInteger("90")).remainder(denominator.multiply(new BigInteger("100"))).signum() == 0)
        {
            int degrees = numerator.multiply(new BigInteger("90")).divide(denominator).divide(new BigInteger("100")).mod(new BigInteger("360")).intValue();
            if (degrees == 30 || degrees == 210) return RadicalNumber.cubeRootOfThird;
            if (degrees == 60 || degrees == 240) return RadicalNumber.cubeRootOfOne;
            if (degrees == 120 || degrees == 300) return RadicalNumber.cubeRootOfOne.negate();
            if (degrees == 150 || degrees == 330) return RadicalNumber.cubeRootOfThird.negate();
        }
        return super.tanGrad();
    }

    @Override
    public RealNumber simplify()
    {
        if (isInteger() && numerator.abs().compareTo(BigIntNumber.LIMIT) <= 0) return new BigIntNumber(getRational().numerator);
        if (isIrrational() || isInfinite() || isUndefined()) return new DoubleNumber(toDouble());
        if (isZero()) return BigIntNumber.ZERO;

        return getRational();
    }

    // mode 0 is decimal, 1 an improper fraction, 2 a mixed number
    @Override
    public String format(SettingsState settings, int mode)
    {
        // Reads the sign-normalised form from getRational; a zero numerator prints as 0 in every
        // mode.
        Fraction f = getRational();
        BigInteger num = f.getNumerator();

        if (num.compareTo(BigInteger.ZERO) == 0) return "0";
        if (mode == SCALAR) return formatDouble(toDouble(), settings);

        if (mode == IMPROPER_FRACTION)
        {
            // Whole numbers print without braces. Otherwise the sign goes before the brace and
            // both parts print unsigned, so -3/4 prints as a minus sign, then '{', 3, SEPARATOR, 4
            // and '}'.
            if (f.getDenominator().compareTo(BigInteger.ONE) == 0) return f.getNumerator().toString();
            BigInteger[] impf = f.getCoefficients();
            String sign = impf[0].compareTo(BigInteger.ZERO) < 0 ^ impf[1].compareTo(BigInteger.ZERO) < 0 ? "-" : "";
            return sign + '{' + impf[0].abs().toString() + SEPARATOR + impf[1].abs().toString() + '}';
        }
        if (mode == PROPER_FRACTION)
        {
            if (f.getDenominator().compareTo(BigInteger.ONE) == 0) return f.getNumerator().toString();
            // split truncates toward zero, so -7/3 gives integer part -2 and remainder -1. That
            // prints as -2 followed by the braced 1 over 3.
            BigInteger[] pf = f.split();
            // A proper value such as 1/3 has an integer part of 0 and is shown as a plain fraction.
            if (pf[0].compareTo(BigInteger.ZERO) == 0) return format(settings, IMPROPER_FRACTION);
            return pf[0].toString() + '{' + pf[1].abs().toString() + SEPARATOR + pf[2].abs().toString() + '}';
        }
        // Any other mode yields an empty string.
        return "";
    }

    // split into integer, numerator, denominator
    public BigInteger[] split()
    {
        // BigInteger division truncates toward zero, and the remainder takes the numerator's sign:
        // 7/3 splits into 2, 1, 3 and -7/3 into -2, -1, 3. A zero denominator makes divide throw.
        BigInteger intpart = numerator.divide(denominator);
        return new BigInteger[] { intpart, numerator.remainder(denominator), denominator };
    }

    @Override
    public double toDouble()
    {
        // Infinite and undefined values map to the matching double constants before reaching
        // toBigDecimal, whose division by a zero denominator would throw.
        if (isInfinite())
            return isNegative() ? Double.NEGATIVE_INFINITY : Double.POSITIVE_INFINITY;
        else if (isUndefined())
            return Double.NaN;

        return toBigDecimal().doubleValue();
    }

    public BigDecimal toBigDecimal()
    {
        // The quotient is rounded to 20 significant digits, so a non-terminating expansion such as
        // 1/3 does not throw. Parts too large for a double still give a finite quotient.
        return new BigDecimal(numerator).divide(new BigDecimal(denominator),
                new MathContext(20));
    }

    @Override
    public String toString()
    {
        // Writes the FRACTION tag and the braced form that the String constructor reads back
        // through RealNumber.parse.
        return "" + FRACTION + "{" + numerator.toString() + SEPARATOR + denominator.toString() + "}";
    }
}
