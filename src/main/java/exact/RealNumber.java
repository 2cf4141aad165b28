/*
 * Base class of the number hierarchy: declares the operations every kind implements and supplies
 * parsing, factory and decimal-formatting helpers. Each value carries a one-character kind tag.
 * parse reads a leading tag to pick the subclass constructor for the rest of the string, and most
 * factories simplify their result, so callers receive the most compact subclass that holds the
 * value.
 */
package exact;

import settings.SettingsState;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.math.MathContext;

import app.math.PrecisionDecimal;

public abstract class RealNumber
{
    // The angle unit ("DRG" setting): 0 degrees, 1 radians, 2 grads.
    public static int instanceCount = 0;
    /**
     * Kind tags: subclasses set kind from these, Fraction's arithmetic switches on them, and parse
     * matches the first character of a stored string against them.
     */
    final static char INTEGER = '4', FRACTION = '0', DOUBLE = '1', RADICAL = '3', SYMBOLIC = '2';
    char kind;
    /**
     * Placed between numerator and denominator in both the stored and the displayed fraction form.
     */
    final static char SEPARATOR = '\u231F';
    // format modes
    public final static int SCALAR = 0, IMPROPER_FRACTION = 1, PROPER_FRACTION = 2;

    /**
     * Methods ending in 2 take an operand of any kind; implementations such as Fraction's dispatch
     * on that operand's kind tag.
     */
    abstract public RealNumber add2(RealNumber x);
    abstract public RealNumber acos();
    abstract public RealNumber asin();
    abstract public RealNumber abs2();
    abstract public RealNumber cos();
    abstract public RealNumber ceiling();
    abstract public RealNumber cubeRoot();
    abstract public RealNumber divide2(RealNumber divisor);
    abstract public RealNumber exp();
    abstract public String format(SettingsState settings, int mode);
    abstract public RealNumber floor();
    abstract public RealNumber gcd(RealNumber x);
    abstract public RealNumber lcm(RealNumber x);
    abstract public RealNumber log();
    abstract public RealNumber max(RealNumber x);
    abstract public RealNumber multiply2(RealNumber x);
    abstract public RealNumber negate();
    abstract public RealNumber remainder(RealNumber divisor);
    abstract public RealNumber power(RealNumber x);
    abstract public RealNumber reciprocal();
    abstract public RealNumber round2();
    abstract public RealNumber sign();
    abstract public boolean isInteger();
    abstract public boolean isInfinite();
    abstract public boolean isNegative();
    abstract public boolean isUndefined();
    abstract public boolean isZero();
    abstract public RealNumber sin();
    abstract public RealNumber square();
    abstract public RealNumber squareRoot();
    abstract public RealNumber subtract2(RealNumber x);
    abstract public double toDouble();
    abstract public RealNumber tan();
    abstract public RealNumber toRadians();
    abstract public RealNumber toDegrees();
    abstract public RealNumber simplify();

    public static RealNumber parse(String str)
    {
        // Null, an unknown tag and any constructor failure all give zero. The result is
        // simplified, so a stored fraction of 4 over 2 reduces to 2/1 and comes back as a
        // BigIntNumber if within BigIntNumber.LIMIT.
        if (str == null) return BigIntNumber.ZERO;

        RealNumber r = BigIntNumber.ZERO;

        switch (str.charAt(0))
        {
            case INTEGER:
                try { r = new BigIntNumber(str.substring(1)); }
                catch (Exception e) { r = BigIntNumber.ZERO; }
                break;
            case SYMBOLIC:
                try { r = new PiMultiple(str.substring(1)); }
                catch (Exception e) { r = BigIntNumber.ZERO; }
                break;
            case FRACTION:
                try { r = new Fraction(str.substring(1)); }
                catch (Exception e) { r = BigIntNumber.ZERO; }
                break;
            case RADICAL:
                try { r = new RadicalNumber(str.substring(1)); }
                catch (Exception e) { r = BigIntNumber.ZERO; }
                break;
            case DOUBLE:
                try { r = new DoubleNumber(str.substring(1)); }
                catch (Exception e) { r = BigIntNumber.ZERO; }
                break;
            default:
                return BigIntNumber.ZERO;
        }

        return r.simplify();
    }

    public static RealNumber fromDouble(double value)
    {
        return new DoubleNumber(value).simplify();
    }

    public static RealNumber fromFraction(long num, long den)
    {
        return new Fraction(num, den).simplify();
    }

    public static RealNumber fromBigDecimal(BigDecimal b)
    {
        // The double is used only to detect infinity, zero and the range; the exact digits come
        // from b itself.
        double value = b.doubleValue();

        if (Double.isInfinite(value)) return new DoubleNumber(value).simplify();
        if (value == 0) return BigIntNumber.ZERO;

        // A whole value within BigIntNumber.LIMIT is kept as an integer.
        if (b.stripTrailingZeros().scale() <= 0 && b.toBigInteger().abs().compareTo(BigIntNumber.LIMIT) <= 0)
            return new BigIntNumber(b.toBigInteger());

        // Magnitudes between 1e-15 and fifteen nines become an exact fraction of unscaled value
        // over 10^scale, e.g. 0.125 gives 125/1000, reduced to 1/8. Smaller or larger magnitudes
        // become a double.
        if (value != 0 && (value >= -999999999999999d && value < -1e-15 || value > 1e-15 && value <= 999999999999999d))
        {
            b = b.stripTrailingZeros();
            if (b.scale() <= 0) return new BigIntNumber(b.toBigInteger());

            BigInteger numerator = b.unscaledValue();
            BigInteger denominator = BigInteger.TEN.pow(b.scale());

            return new Fraction(numerator, denominator).simplify();
        }
        else
            return new DoubleNumber(value).simplify();
    }

    public String formatDouble(double value, SettingsState settings)
    {
        // NaN and the two infinities print as fixed single symbols instead of digits.
        if (Double.isNaN(value)) return "" + '\ue9e0';
        else if (value == Double.NEGATIVE_INFINITY) return "" + '\ue91c';
        else if (value == Double.POSITIVE_INFINITY) return "" + '\u221e';

        // The sign is kept apart so rounding and the choice of notation apply to the magnitude
        // only.
        String sign = value < 0 ? "-" : "";
        value = Math.abs(value);

        // Rounded to settings.precision significant digits, with trailing zeros removed.
        PrecisionDecimal dec = new PrecisionDecimal(value).round(new MathContext(settings.precision)).stripTrailingZeros();

        // Plain digits are used only in decimalOutput mode 0 and while the three precision and
        // scale bounds hold. Otherwise mode 2 selects engineering notation and any other mode
        // scientific.
        String formatted = settings.decimalOutput == 0 && dec.precision() - dec.scale() < 16 && dec.scale() < 20 && dec.scale() - dec.precision() <= 6 ?
                dec.toPlainString() :
                settings.decimalOutput != 2 ?
                        dec.toScientificString() :
                        dec.toEngineeringString();

        return sign + formatted;
    }

    public boolean isSymbolic() { return kind == SYMBOLIC; }

    /**
     * Only FRACTION and INTEGER count. Radical, symbolic and double values do not, which is what
     * sends them to the superclass in Fraction's add2 and subtract2.
     */
    public boolean isExact() { return kind == FRACTION || kind == INTEGER; }

    public static BigIntNumber fromLong(long v)
    {
        return new BigIntNumber(v);
    }
}
