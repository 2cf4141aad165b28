package exact;

import settings.SettingsState;

/**
 * Floating-point value, tagged with kind '1'. It holds whatever the exact kinds cannot: results of
 * transcendental functions, oversized values, infinities and undefined (NaN) results.
 */
public class DoubleNumber extends RealNumber2 {

	public static final DoubleNumber UNDEFINED = new DoubleNumber(Double.NaN);
	public static final DoubleNumber NAN = UNDEFINED;
	public static final DoubleNumber POSITIVE_INFINITY = new DoubleNumber(Double.POSITIVE_INFINITY);
	public static final DoubleNumber NEGATIVE_INFINITY = new DoubleNumber(Double.NEGATIVE_INFINITY);
	public static final DoubleNumber EULER = new DoubleNumber(Math.E);

	final double value;

	public DoubleNumber(double val) {
		value = val;
		kind = '1';
	}

	/**
	 * Reads the text that toString writes after the kind character.
	 */
	public DoubleNumber(String val) {
		value = Double.parseDouble(val);
		kind = '1';
	}

	/**
	 * A fraction exponent p/q is taken as a q-th root raised to p, so a negative base keeps a real
	 * value when q is odd: (-8)^(1/3) = -2. An even root of a negative base is undefined.
	 */
	@Override
	public RealNumber power(RealNumber r) {
		if (r.kind != '0') return super.power(r);
		if (isUndefined() || r.isUndefined()) return UNDEFINED;
		if (!isNegative()) return new DoubleNumber(Math.pow(value, r.toDouble())).simplify();
		Fraction f = (Fraction) r;
		if (!f.denominator.testBit(0)) return UNDEFINED;
		double root = -Math.pow(-value, 1 / f.denominator.doubleValue());
		return new DoubleNumber(Math.pow(root, f.numerator.doubleValue())).simplify();
	}

	@Override
	public String format(SettingsState settings, int mode) {
		return formatDouble(value, settings);
	}

	@Override
	public RealNumber negate() {
		return new DoubleNumber(-value);
	}

	/**
	 * Whole values that fit a long become exact integers; everything else stays a double.
	 */
	@Override
	public RealNumber simplify() {
		if (isInteger() && Math.abs(value) < Long.MAX_VALUE) return new BigIntNumber((long) value);
		return this;
	}

	@Override
	public boolean isInteger() {
		return !isInfinite() && !isUndefined() && value == Math.rint(value);
	}

	@Override
	public boolean isInfinite() {
		return Double.isInfinite(value);
	}

	@Override
	public boolean isNegative() {
		return value < 0;
	}

	@Override
	public boolean isUndefined() {
		return Double.isNaN(value);
	}

	@Override
	public boolean isZero() {
		return value == 0;
	}

	@Override
	public double toDouble() {
		return value;
	}

	@Override
	public String toString() {
		return "" + DOUBLE + value;
	}
}
