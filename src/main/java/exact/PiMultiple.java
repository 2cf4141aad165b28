/*
 * Represents a number as an exact rational coefficient times π, keeping results exact where it can
 * and falling back to DoubleNumber otherwise. Every constructor sets kind to '2'. add2, subtract2
 * and divide2 test that tag before casting the other operand to PiMultiple, and send other kinds
 * to RealNumber2. Arithmetic works on the coefficient and rewraps the result through fromScalar.
 * cos2, tan2 and exp turn coefficients with small denominators into a whole-degree angle and
 * return table values.
 */
package exact;

import settings.SettingsState;

import java.math.BigInteger;

public class PiMultiple extends RealNumber2 {
	public static final PiMultiple PI = new PiMultiple();
	/**
	 * Holds ½·π; the stored coefficient is Fraction.HALF.
	 */
	public static final PiMultiple PI_OVER_2 = new PiMultiple(Fraction.HALF);
	public static final PiMultiple PI_OVER_3 = new PiMultiple(new Fraction(1L, 3L));
	public static final PiMultiple PI_OVER_4 = new PiMultiple(new Fraction(1L, 4L));
	public static final PiMultiple PI_OVER_6 = new PiMultiple(new Fraction(1L, 6L));
	/**
	 * Coefficient of π. Its sign may sit in either the numerator or the denominator, which
	 * isNegative allows for.
	 */
	final RationalValue rational;

	/**
	 * The no-argument instance stores ONE, so PI represents π.
	 */
	private PiMultiple() {
		this.rational = BigIntNumber.ONE;
		this.kind = '2';
	}

	private PiMultiple(final RationalValue rational) {
		this.rational = rational;
		this.kind = '2';
	}

	PiMultiple(final String text) {
		// The parsed text must yield a RationalValue, or the cast throws ClassCastException.
		this.rational = (RationalValue) RealNumber.parse(text);
		this.kind = '2';
	}

	/**
	 * An exact simplified coefficient is cast to RationalValue, so exact results must be
	 * RationalValue instances. Anything else becomes a double times Math.PI; for example, a
	 * coefficient of 0.5 held as a double gives about 1.5708.
	 */
	static RealNumber fromScalar(final RealNumber value) {
		final RealNumber simplified = value.simplify();
		if (simplified.isExact()) {
			return new PiMultiple((RationalValue) simplified);
		}
		return new DoubleNumber(simplified.toDouble() * Math.PI);
	}

	@Override
	public RealNumber negate() {
		return fromScalar(rational.negate());
	}

	@Override
	public RealNumber power(final RealNumber that) {
		// Only exponents tagged '4' are handled here, and the BigIntNumber cast below relies on
		// that tag.
		if (that.kind != '4') {
			return super.power(that);
		}
		if (isUndefined() || that.isUndefined()) {
			return DoubleNumber.NAN;
		}
		// x^0 is 1 except for an infinite base, which gives NaN. Exponent 1 returns the value
		// simplified. Any other exponent is computed in double precision, since a power of π is no
		// longer a rational multiple of π.
		if (that.isZero()) {
			if (isInfinite()) {
				return DoubleNumber.NAN;
			}
			return BigIntNumber.ONE;
		} else if (((BigIntNumber) that).value.compareTo(BigInteger.ONE) == 0) {
			return simplify();
		} else {
			return new DoubleNumber(toDouble()).power(that).simplify();
		}
	}

	@Override
	public String format(final SettingsState settings, final int format) {
		String formatted = "";
		// Numerator and denominator below are read from the rational form of the coefficient.
		final PiMultiple pi = getRationalPart();
		if (pi.rational.getNumerator().compareTo(BigInteger.ZERO) == 0) {
			formatted = "0";
		} else if (format == 0) {
			formatted = formatDouble(toDouble(), settings);
		} else if ((format == 1) || (format == 2)) {
			if (pi.rational.getDenominator().compareTo(BigInteger.ONE) == 0) {
				if (pi.rational.getNumerator().compareTo(BigInteger.ONE) == 0) {
					formatted = String.valueOf('\u03c0');
				} else if (pi.rational.getNumerator().compareTo(new BigInteger("-1")) == 0) {
					formatted = "-\u03c0";
				} else {
					formatted = pi.rational.getNumerator().toString() + '\u03c0';
				}
			} else {
				// The sign is the XOR of the two coefficient signs, and the digit is dropped for a
				// numerator of ±1. With coefficients 3 and -4 this prints "-{3π⌟4}", and with 1
				// and 6 it prints "{π⌟6}".
				final BigInteger[] coefficients = pi.rational.getCoefficients();
				final boolean negative = (coefficients[0].compareTo(BigInteger.ZERO) < 0)
						^ (coefficients[1].compareTo(BigInteger.ZERO) < 0);
				final String sign = (negative ? "-" : "");
				if (pi.rational.getNumerator().abs().compareTo(BigInteger.ONE) == 0) {
					formatted = sign + '{' + '\u03c0' + '\u231f' + coefficients[1].abs().toString() + '}';
				} else {
					formatted = sign + '{' + coefficients[0].abs().toString() + '\u03c0' + '\u231f'
							+ coefficients[1].abs().toString() + '}';
				}
			}
		}
		return formatted;
	}

	@Override
	public RealNumber exp() {
		// Only denominators of magnitude 1, 2, 3, 4 or 6 give a whole-degree angle; all others use
		// the inherited exp.
		if ((rational.getDenominator().abs().compareTo(BigInteger.ONE) != 0)
				&& (rational.getDenominator().abs().compareTo(new BigInteger("2")) != 0)
				&& (rational.getDenominator().abs().compareTo(new BigInteger("3")) != 0)
				&& (rational.getDenominator().abs().compareTo(new BigInteger("4")) != 0)
				&& (rational.getDenominator().abs().compareTo(new BigInteger("6")) != 0)) {
			return super.exp();
		} else {
			// Converts the coefficient to degrees by integer division, then applies mod 360, which
			// BigInteger keeps non-negative. For example, -1/4 gives -45, which becomes 315, and
			// 7/6 gives 210.
			final int angle = rational.getNumerator().multiply(new BigInteger("180"))
					.divide(rational.getDenominator()).mod(new BigInteger("360")).intValue();
			if ((angle == 0) || (angle == 180)) {
				return BigIntNumber.ZERO;
			}
			if ((angle == 30) || (angle == 150)) {
				return Fraction.HALF;
			}
			if ((angle == 45) || (angle == 135)) {
				return RadicalNumber.sqrtOfHalf;
			}
			if ((angle == 60) || (angle == 120)) {
				return RadicalNumber.cubeRootOfHalf;
			}
			if (angle == 90) {
				return BigIntNumber.ONE;
			}
			if ((angle == 210) || (angle == 330)) {
				return Fraction.HALF.negate();
			}
			if ((angle == 225) || (angle == 315)) {
				return RadicalNumber.sqrtOfHalf.negate();
			}
			if ((angle == 240) || (angle == 300)) {
				return RadicalNumber.cubeRootOfHalf.negate();
			}
			if (angle == 270) {
				return BigIntNumber.ONE.negate();
			}
			return super.exp();
		}
	}

	@Override
	public RealNumber subtract2(final RealNumber that) {
		if (that.kind != '2') {
			return super.subtract2(that);
		}
		// A zero right side returns this unchanged, and a zero left side returns the negated right
		// side.
		if (that.isZero()) {
			return this;
		}
		if (isZero()) {
			return that.negate();
		}
		final PiMultiple stag = (PiMultiple) that;
		// aπ − bπ = (a − b)π, and simplify turns a zero difference into BigIntNumber.ZERO.
		return fromScalar(rational.subtract2(stag.rational)).simplify();
	}

	@Override
	public double toDouble() {
		return rational.toDouble() * Math.PI;
	}

	@Override
	public RealNumber add2(final RealNumber that) {
		if (that.kind != '2') {
			return super.add2(that);
		}
		if (that.isZero()) {
			return this;
		}
		if (isZero()) {
			return that;
		}
		final PiMultiple stag = (PiMultiple) that;
		// For example, coefficients 1/4 and 1/4 add to a coefficient of 1/2.
		return fromScalar(rational.add2(stag.rational)).simplify();
	}

	@Override
	public RealNumber cos2() {
		if ((rational.getDenominator().abs().compareTo(BigInteger.ONE) != 0)
				&& (rational.getDenominator().abs().compareTo(new BigInteger("2")) != 0)
				&& (rational.getDenominator().abs().compareTo(new BigInteger("3")) != 0)
				&& (rational.getDenominator().abs().compareTo(new BigInteger("4")) != 0)
				&& (rational.getDenominator().abs().compareTo(new BigInteger("6")) != 0)) {
			return super.cos2();
		} else {
			// Uses the same degree mapping as exp; a coefficient of 2/3 gives 120, which returns
			// -1/2.
			final int angle = rational.getNumerator().multiply(new BigInteger("180"))
					.divide(rational.getDenominator()).mod(new BigInteger("360")).intValue();
			if (angle == 0) {
				return BigIntNumber.ONE;
			}
			if ((angle == 30) || (angle == 330)) {
				return RadicalNumber.cubeRootOfHalf;
			}
			if ((angle == 45) || (angle == 315)) {
				return RadicalNumber.sqrtOfHalf;
			}
			if ((angle == 60) || (angle == 300)) {
				return Fraction.HALF;
			}
			if ((angle == 90) || (angle == 270)) {
				return BigIntNumber.ZERO;
			}
			if ((angle == 120) || (angle == 240)) {
				return Fraction.HALF.negate();
			}
			if ((angle == 135) || (angle == 225)) {
				return RadicalNumber.sqrtOfHalf.negate();
			}
			if ((angle == 150) || (angle == 210)) {
				return RadicalNumber.cubeRootOfHalf.negate();
			}
			if (angle == 180) {
				return BigIntNumber.ONE.negate();
			}
			return super.cos2();
		}
	}

	@Override
	public RealNumber simplify() {
		// A zero coefficient collapses to BigIntNumber.ZERO, and an irrational one (see isDecimal)
		// becomes a DoubleNumber. Otherwise the value stays a multiple of π.
		if (isZero()) {
			return BigIntNumber.ZERO;
		}
		if (isDecimal()) {
			return new DoubleNumber(toDouble());
		}
		return this;
	}

	@Override
	public RealNumber divide2(final RealNumber that) {
		// An exact divisor divides only the coefficient, so π is kept. A PiMultiple divisor
		// cancels π and leaves the plain coefficient ratio, so (π/2)/(π/4) gives 2. Other divisors
		// go to the inherited divide2.
		if ((that.isExact()) || (that.kind == '2')) {
			RealNumber temp;
			if (that.isExact()) {
				temp = fromScalar(rational.divide2(that));
			} else {
				final PiMultiple smtg = (PiMultiple) that;
				temp = rational.divide2(smtg.rational);
			}
			return temp.simplify();
		}
		return super.divide2(that);
	}

	@Override
	public RealNumber tan2() {
		if ((rational.getDenominator().abs().compareTo(BigInteger.ONE) != 0)
				&& (rational.getDenominator().abs().compareTo(new BigInteger("2")) != 0)
				&& (rational.getDenominator().abs().compareTo(new BigInteger("3")) != 0)
				&& (rational.getDenominator().abs().compareTo(new BigInteger("4")) != 0)
				&& (rational.getDenominator().abs().compareTo(new BigInteger("6")) != 0)) {
			return super.tan2();
		} else {
			// Uses the same degree mapping; 90 and 270 give signed infinities instead of exact
			// values.
			final int angle = rational.getNumerator().multiply(new BigInteger("180"))
					.divide(rational.getDenominator()).mod(new BigInteger("360")).intValue();
			if ((angle == 0) || (angle == 180)) {
				return BigIntNumber.ZERO;
			}
			if ((angle == 30) || (angle == 210)) {
				return RadicalNumber.cubeRootOfThird;
			}
			if ((angle == 45) || (angle == 225)) {
				return BigIntNumber.ONE;
			}
			if ((angle == 60) || (angle == 240)) {
				return RadicalNumber.cubeRootOfOne;
			}
			if (angle == 90) {
				return DoubleNumber.POSITIVE_INFINITY;
			}
			if (angle == 270) {
				return DoubleNumber.NEGATIVE_INFINITY;
			}
			if ((angle == 120) || (angle == 300)) {
				return RadicalNumber.cubeRootOfOne.negate();
			}
			if ((angle == 135) || (angle == 315)) {
				return BigIntNumber.ONE.negate();
			}
			if ((angle == 150) || (angle == 330)) {
				return RadicalNumber.cubeRootOfThird.negate();
			}
			return super.tan2();
		}
	}

	public PiMultiple getRationalPart() {
		return new PiMultiple(rational.getRational());
	}

	public boolean isDecimal() {
		return rational.isIrrational();
	}

	@Override
	public boolean isInfinite() {
		return rational.isInfinite();
	}

	@Override
	public boolean isInteger() {
		// A zero coefficient only becomes an integer after simplify.
		return false;
	}

	@Override
	public boolean isNegative() {
		// The value is negative when exactly one of the numerator and denominator is below zero.
		return (rational.getNumerator().compareTo(BigInteger.ZERO) < 0)
				^ (rational.getDenominator().compareTo(BigInteger.ZERO) < 0);
	}

	@Override
	public boolean isUndefined() {
		return rational.isUndefined();
	}

	@Override
	public boolean isZero() {
		return rational.isZero();
	}

	@Override
	public String toString() {
		// The text is the kind tag '2' followed by the coefficient's own text.
		return "2" + rational.toString();
	}

	@Override
	public RealNumber multiply2(final RealNumber that) {
		// Only an exact factor is folded into the coefficient; an inexact factor goes to the
		// inherited multiply2.
		if (that.isExact() == false) {
			return super.multiply2(that);
		}
		return fromScalar(rational.multiply2(that)).simplify();
	}
}
