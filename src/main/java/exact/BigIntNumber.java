/*
 * Represents an exact integer held in a BigInteger and implements arithmetic, powers, roots and
 * trigonometric lookups for it. When the other operand is an integer or a Fraction, results stay
 * exact: the method builds a new BigIntNumber or Fraction and passes it through simplify, which
 * turns any magnitude above LIMIT into a DoubleNumber. Inexact operands and unmatched cases go to
 * the superclass. Angle functions reduce the integer modulo a full turn and return exact constants
 * for tabulated angles. Each constructor sets kind to '4', and other methods switch on that tag to
 * cast their operand.
 */
package exact;

import app.math.FactorialTable;
import settings.SettingsState;

import java.math.BigInteger;

public class BigIntNumber extends RationalValue {
/////////////////////////////////////////////////////////////////////// constants
final static BigInteger LIMIT = new BigInteger("99999999999999999999");

/////////////////////////////////////////////////////////////////////// fields
public static final BigIntNumber ONE = new BigIntNumber((long)1);
public static final BigIntNumber TWO = new BigIntNumber((long)2);
public static final BigIntNumber ZERO = new BigIntNumber((long)0);
/**
 * Assigned once by each constructor, together with the kind tag.
 */
final BigInteger value;

/////////////////////////////////////////////////////////////////////// constructors
BigIntNumber ( long val)
	{
	value = BigInteger.valueOf(val);
	// The tag '4' lets add2, subtract2, multiply2 and divide2 of other instances recognise this
	// operand and cast it to BigIntNumber.
	kind = '4';
	}

BigIntNumber ( String val)
	{
	// BigInteger throws NumberFormatException when the string is not a valid decimal integer.
	value = new BigInteger(val);
	kind = '4';
	}

BigIntNumber ( BigInteger val)
	{
	value = val;
	kind = '4';
	}

/////////////////////////////////////////////////////////////////////// public methods

@Override
public RealNumber negate ( )
	{
	return new BigIntNumber(value.negate());
	}

/**
Kind of value:
'0' = fraction
'1' = decimal
'2' = multiple p of pi
'3' = radical
'4' = big integer
*/
@Override
public RealNumber power ( RealNumber r)
	{
	if ( !r.isExact()) return super.power(r);
	if ( isUndefined() || r.isUndefined()) return DoubleNumber.UNDEFINED;
	if ( r.isZero())
		{
		if ( isInfinite()) return DoubleNumber.UNDEFINED;
		else return ONE;
		}
	else
	switch ( r.kind)
		{
		// Every exact exponent not tagged '4' is cast to Fraction here; each path of this branch
		// returns, so control never falls through into case '4'.
		default:
			Fraction exp = (Fraction)r;
			// Zero or special operands skip the exact work and go through Math.pow, so 0^(1/2)
			// yields a double 0.0.
			if ( isInfinite() || isZero() || isUndefined() ||
			r.isInfinite() || r.isZero() || r.isUndefined()) return (new DoubleNumber(Math.pow(toDouble(), r.toDouble()))).simplify();
			// A denominator of ±2 uses the exact square root: 9^(3/2) takes squareRoot() = 3 and
			// raises it to 3, giving 27; a negative exponent then inverts this to 1/27.
			if ( exp.denominator.abs().compareTo(TWO.value) == 0)
				{
				RealNumber z = squareRoot().power(new BigIntNumber(exp.numerator.abs()));
				if ( r.isNegative()) z = ONE.divide2(z);
				return z.simplify();
				}
			else
			if ( exp.denominator.abs().compareTo(new BigInteger("70")) > 0)
				{
				// Denominators above 70 skip the exact root search and are computed in double
				// precision.
				DoubleNumber d = new DoubleNumber(toDouble());
				return d.power(r).simplify();
				}
			else
				{
				boolean negative = false;
				BigInteger i = null;
				// An odd root of a negative base is the negated root of its magnitude, while an
				// even root such as (-16)^(1/4) is undefined.
				if ( isNegative())
					{
					BigInteger a = exp.denominator.remainder(BigInteger.valueOf(2));
					if ( a.compareTo(BigInteger.ZERO) == 0) return DoubleNumber.UNDEFINED.simplify();
					negative = true;
					}
				double pow = 1 / exp.denominator.abs().doubleValue();
				// Estimates the integer root by Math.pow and truncation. Rounding can leave the
				// estimate one below the true root, so both i and i+1 are raised to the
				// denominator and compared with |value|. For 27^(2/3) the estimate is 2 or 3, and
				// whichever matches sets j = 3.
				i = BigInteger.valueOf((long)Math.pow(value.abs().doubleValue(),pow));
				BigInteger j = null;
				BigInteger i2 = i.pow(exp.denominator.abs().intValue());
				if ( i2.compareTo(value.abs()) == 0) j = i;
				if ( j == null)
					{
					i2 = i.add(BigInteger.ONE);
					i2 = i2.pow(exp.denominator.abs().intValue());
					if ( i2.compareTo(value.abs()) == 0) j = i.add(BigInteger.ONE);
					}
				// No integer root matched exactly, so the power falls back to double arithmetic.
				if ( j == null)
					{
					DoubleNumber d = new DoubleNumber(toDouble());
					return d.power(r).simplify();
					}
				// Applies the base's sign, raises the root to |numerator> and inverts it for a
				// negative exponent. For (-8)^(-2/3): root 2, then -2, squared to 4, then 1/4.
				RealNumber z = new BigIntNumber(j);
				if ( negative) z = z.negate();
				z = z.power(new BigIntNumber(exp.numerator.abs()));
				if ( r.isNegative()) z = ONE.divide2(z);
				return z.simplify();
				}
		case '4':
			BigIntNumber exp2 = (BigIntNumber)r;
			if ( isInfinite() || isZero() || isUndefined() ||
			r.isInfinite() || r.isZero() || r.isUndefined()) return (new DoubleNumber(Math.pow(toDouble(), r.toDouble()))).simplify();
			// Estimates the result's digit count as floor(|e|·log10|base| + 1). For 2^10 this is
			// floor(3.01 + 1) = 4, so 1024 stays exact. For 2^70 it is 22, above 20, so the result
			// is computed as a double, as it is for exponents beyond int range.
			double largest = Math.floor(exp2.value.abs().doubleValue() * Math.log10(value.abs().doubleValue()) + 1);
			if ( largest > 20 || exp2.value.abs().compareTo(BigInteger.valueOf(2147483647)) > 0)
				{
				return (new DoubleNumber(Math.pow(toDouble(), r.toDouble()))).simplify();
				}
			// A negative integer exponent gives the exact Fraction 1/base^|e|, so 2^-3 becomes
			// 1/8.
			return (r.isNegative()? new Fraction(BigInteger.ONE, value.pow(exp2.value.abs().intValue())):
				(new BigIntNumber(value.pow(exp2.value.abs().intValue())))).simplify();
		}
	}

/**
Return the square root.
*/
@Override
public RealNumber squareRoot ( )
	{
	// Negative radicands have no real root; for the rest, RadicalNumber.simplifyInteger builds the
	// result.
	if ( isUndefined() || isNegative()) return DoubleNumber.UNDEFINED;
	RealNumber result = RadicalNumber.simplifyInteger(this);
	return result.simplify();
	}

@Override
public String format ( SettingsState s, int pref)
	{
	double d;
	// With decimal output on, the integer goes through formatDouble. Otherwise zero prints as "0",
	// pref 0 also uses formatDouble, pref 1 and 2 print every digit exactly, and any other pref
	// gives an empty string.
	if ( s.decimalOutput != 0) d = value.doubleValue();
	else
		{
		if ( value.compareTo(BigInteger.ZERO) == 0) return "0";
		switch (pref)
			{
			case 0:
				d = toDouble();
				break;
			case 1:
				return value.toString();
			case 2:
				return value.toString();
			default:
				return "";
			}
		}
	return formatDouble(d, s);
	}

@Override
public RealNumber subtract2 ( RealNumber r)
	{
	// Integer minus integer stays a BigIntNumber. Integer minus a Fraction n/d becomes (a·d −
	// n)/d, so 3 − 1/4 = (12 − 1)/4 = 11/4. A zero operand short-circuits, and when this is zero
	// the result is r negated.
	if ( !r.isExact()) return super.subtract2(r);
	if ( r.isZero()) return this;
	if ( isZero()) return r.negate();
	if ( r.kind == '4')
		{
		BigIntNumber big = (BigIntNumber)r;
		BigInteger b = value.subtract(big.value);
		RealNumber result = new BigIntNumber(b);
		return result.simplify();
		}
	else
		{
		Fraction f = (Fraction)r;
		BigInteger num = value.multiply(f.denominator).subtract(f.numerator);
		BigInteger den = f.denominator;
		RealNumber result = new Fraction(num, den);
		return result.simplify();
		}
	}

@Override
public double toDouble()
	{
	return value.doubleValue();
	}

@Override
public RealNumber acosDeg ( )
	{
	// Arguments outside [-10, 10] are UNDEFINED. Inside that range intValue is exact, only −1, 0
	// and 1 get exact angles, and the rest go to the superclass.
	if ( toDouble() < -10 || toDouble() > 10) return DoubleNumber.UNDEFINED;
	int n;
	n = value.intValue();
	switch (n)
		{
		case 0:
			return new BigIntNumber((long)90);
		case 1:
			return ZERO;
		case -1:
			return new BigIntNumber(180);
		default:
			return super.acosDeg();
		}
	}

@Override
public RealNumber acosGrad ( )
	{
	// Same scheme as acosDeg but in grads, where a right angle is 100.
	if ( toDouble() < -10 || toDouble() > 10) return DoubleNumber.UNDEFINED;
	int n;
	n = value.intValue();
	switch (n)
		{
		case 0:
			return new BigIntNumber((long)100);
		case 1:
			return ZERO;
		case -1:
			return new BigIntNumber(200);
		default:
			return super.acosGrad();
		}
	}

@Override
public RealNumber acos2 ( )
	{
	double n;
	// Gives exact multiples of pi for −1, 0 and 1; every other value is left to the superclass.
	n = value.intValue();
	if ( n == 0)
		{
		return PiMultiple.PI_OVER_2;
		}
	if ( n == 1)
		{
		return ZERO;
		}
	if ( n == -1)
		{
		return PiMultiple.PI;
		}
	return super.acos2();
	}

@Override
public RealNumber asinDeg ( )
	{
	// Same range guard as acosDeg; ±1 maps to ±90 degrees and 0 to 0.
	if ( toDouble() < -10 || toDouble() > 10) return DoubleNumber.UNDEFINED;
	int n;
	n = value.intValue();
	switch (n)
		{
		case 0:
			return ZERO;
		case 1:
			return new BigIntNumber(90);
		case -1:
			return new BigIntNumber(-90);
		default:
			return super.asinDeg();
		}
	}

@Override
public RealNumber asinGrad ( )
	{
	if ( toDouble() < -10 || toDouble() > 10) return DoubleNumber.UNDEFINED;
	int n;
	n = value.intValue();
	switch (n)
		{
		case 0:
			return ZERO;
		case 1:
			return new BigIntNumber(100);
		case -1:
			return new BigIntNumber(-100);
		default:
			return super.asinGrad();
		}
	}

@Override
public RealNumber asin2 ( )
	{
	double n;
	n = value.intValue();
	if ( n == 0)
		{
		return ZERO;
		}
	if ( n == 1)
		{
		return PiMultiple.PI_OVER_2;
		}
	if ( n == -1)
		{
		return PiMultiple.PI_OVER_2.negate();
		}
	return super.asin2();
	}

@Override
public RealNumber atanDeg ( )
	{
	// Magnitudes of 10 or more go straight to the superclass. Inside that range only −1, 0 and 1
	// match a case, so a value such as 5 leaves the switch and reaches the superclass call below.
	if ( toDouble() <= -10 || toDouble() >= 10)
		{
		// let super do the work in this case
		}
	else
		{
		int n;
		n = value.intValue();
		switch (n)
			{
			case 0:
				return ZERO;
			case 1:
				return new BigIntNumber(45);
			case -1:
				return new BigIntNumber(-45);
			}
		}
	return super.atanDeg();
	}

@Override
public RealNumber atanGrad ( )
	{
	if ( toDouble() <= -10 || toDouble() >= 10)
		{
		// let super do the work in this case
		}
	else
		{
		int n;
		n = value.intValue();
		switch (n)
			{
			case 0:
				return ZERO;
			case 1:
				return new BigIntNumber(50);
			case -1:
				return new BigIntNumber(-50);
			}
		}
	return super.atanGrad();
	}

@Override
public RealNumber atan ( )
	{
	if ( toDouble() <= -10 || toDouble() >= 10)
		{
		// let super do the work in this case
		}
	else
		{
		int n;
		n = value.intValue();
		switch (n)
			{
			case 0:
				return ZERO;
			case 1:
				return PiMultiple.PI_OVER_4;
			case -1:
				return PiMultiple.PI_OVER_4.negate();
			}
		}
	return super.atan();
	}

@Override
public RealNumber add2 ( RealNumber r)
	{
	// Mirrors subtract2: a + n/d becomes (a·d + n)/d, so 2 + 1/3 = (6 + 1)/3 = 7/3.
	if ( !r.isExact()) return super.add2(r);
	if ( r.isZero()) return this;
	if ( isZero()) return r;
	if ( r.kind == '4')
		{
		BigIntNumber big = (BigIntNumber)r;
		BigInteger b = value.add(big.value);
		RealNumber result = new BigIntNumber(b);
		return result.simplify();
		}
	else
		{
		Fraction f = (Fraction)r;
		BigInteger num = value.multiply(f.denominator).add(f.numerator);
		BigInteger den = f.denominator;
		RealNumber result = new Fraction(num, den);
		return result.simplify();
		}
	}

@Override
public RealNumber cosDeg ( )
	{
	int n;
	// BigInteger.mod never returns a negative value, so angles reduce into 0..359: −30 becomes 330
	// and 390 becomes 30. Angles a and 360 − a share a cosine, which is why cases come in such
	// pairs; untabulated angles go to the superclass.
	n = value.mod(BigInteger.valueOf(360)).intValue();
	switch (n)
		{
		case 0:
			return ONE;
		case 30:
		case 330:
			return RadicalNumber.cubeRootOfHalf;
		case 45:
		case 315:
			return RadicalNumber.sqrtOfHalf;
		case 60:
		case 300:
			return Fraction.HALF;
		case 90:
		case 270:
			return ZERO;
		case 120:
		case 240:
			return Fraction.HALF.negate();
		case 135:
		case 225:
			return RadicalNumber.sqrtOfHalf.negate();
		case 150:
		case 210:
			return RadicalNumber.cubeRootOfHalf.negate();
		case 180:
			return ONE.negate();
		default:
			return super.cosDeg();
		}
	}

@Override
public RealNumber cosGrad ( )
	{
	int n;
	// Same reduction with a full turn of 400 grads; only multiples of 50 are tabulated.
	n = value.mod(BigInteger.valueOf(400)).intValue();
	switch (n)
		{
		case 0:
			return ONE;
		case 50:
		case 350:
			return RadicalNumber.sqrtOfHalf;
		case 100:
		case 300:
			return ZERO;
		case 150:
		case 250:
			return RadicalNumber.sqrtOfHalf.negate();
		case 200:
			return ONE.negate();
		default:
			return super.cosGrad();
		}
	}

@Override
public RealNumber sinDeg ( )
	{
	int n;
	// Angles a and 180 − a share a sine, so cases pair that way, with the sign flipped beyond 180.
	n = value.mod(BigInteger.valueOf(360)).intValue();
	switch (n)
		{
		case 0:
		case 180:
			return ZERO;
		case 30:
		case 150:
			return Fraction.HALF;
		case 45:
		case 135:
			return RadicalNumber.sqrtOfHalf;
		case 60:
		case 120:
			return RadicalNumber.cubeRootOfHalf;
		case 90:
			return ONE;
		case 210:
		case 330:
			return Fraction.HALF.negate();
		case 225:
		case 315:
			return RadicalNumber.sqrtOfHalf.negate();
		case 240:
		case 300:
			return RadicalNumber.cubeRootOfHalf.negate();
		case 270:
			return ONE.negate();
		default:
			return super.sinDeg();
		}
	}

/**
Values too large for exact handling become decimals.
*/
@Override
public RealNumber simplify ( )
	{
	if ( isIrrational()) return new DoubleNumber(toDouble());
	return this;
	}

@Override
public RealNumber sinGrad ( )
	{
	int n;
	n = value.mod(BigInteger.valueOf(400)).intValue();
	switch (n)
		{
		case 0:
		case 200:
			return ZERO;
		case 50:
		case 150:
			return RadicalNumber.sqrtOfHalf;
		case 100:
			return ONE;
		case 250:
		case 350:
			return RadicalNumber.sqrtOfHalf.negate();
		case 300:
			return ONE.negate();
		default:
			return super.sinGrad();
		}
	}

@Override
public RealNumber tanDeg ( )
	{
	int n;
	// Tangent repeats every 180 degrees, so a and a + 180 share a case; 90 maps to positive
	// infinity and 270 to negative infinity.
	n = value.mod(BigInteger.valueOf(360)).intValue();
	switch (n)
		{
		case 0:
		case 180:
			return ZERO;
		case 30:
		case 210:
			return RadicalNumber.cubeRootOfThird;
		case 45:
		case 225:
			return ONE;
		case 60:
		case 240:
			return RadicalNumber.cubeRootOfOne;
		case 90:
			return DoubleNumber.POSITIVE_INFINITY;
		case 120:
		case 300:
			return RadicalNumber.cubeRootOfOne.negate();
		case 135:
		case 315:
			return ONE.negate();
		case 150:
		case 330:
			return RadicalNumber.cubeRootOfThird.negate();
		case 270:
			return DoubleNumber.NEGATIVE_INFINITY;
		default:
			return super.tanDeg();
		}
	}

@Override
public RealNumber tanGrad ( )
	{
	int n;
	n = value.mod(BigInteger.valueOf(400)).intValue();
	switch (n)
		{
		case 0:
		case 200:
			return ZERO;
		case 50:
		case 250:
			return ONE;
		case 100:
			return DoubleNumber.POSITIVE_INFINITY;
		case 150:
		case 350:
			return ONE.negate();
		case 300:
			return DoubleNumber.NEGATIVE_INFINITY;
		default:
			return super.tanGrad();
		}
	}

@Override
public RealNumber divide2 ( RealNumber r)
	{
	// Kind '3' is let through even when not exact, so the default branch can handle a radical. For
	// a Fraction n/d the result is a·d/n, so 6 ÷ (3/4) builds 24/3 before simplify. An integer
	// divisor b gives the Fraction a/b.
	if ( !r.isExact() && r.kind != '3') return super.divide2(r);
	switch ( r.kind)
		{
		case '0':
			Fraction f = (Fraction)r;
			return (new Fraction(value.multiply(f.denominator), f.numerator)).simplify();
		case '4':
			BigIntNumber b = (BigIntNumber)r;
			return (new Fraction(value, b.value)).simplify();
		default:
			RadicalNumber rad = (RadicalNumber)r;
			return (RadicalNumber.rootOf(divide2(rad.base).multiply2(new Fraction((long)1, rad.index)), rad.index)).simplify();
		}
	}

@Override
public RealNumber floor ( )
	{
	// Negative input yields NaN. Otherwise the result is entry i of FactorialTable.factorials,
	// with values above 200 clamped, so 5 reads index 5 and 1000 reads index 200.
	if ( isNegative()) return new DoubleNumber(Double.NaN);
	int i = (value.compareTo(BigInteger.valueOf(200)) > 0? 200: value.intValue());
	return (new BigIntNumber(FactorialTable.factorials[i])).simplify();
	}

@Override
public BigInteger[] getCoefficients ( )
	{
	// Numerator and denominator pair; an integer's denominator is 1.
	return new BigInteger[] {value, BigInteger.ONE};
	}

@Override
public RealNumber round2 ( )
	{
	// Subtracts one and then applies floor, so n maps to factorials[n-1], and 0 maps to NaN.
	return subtract2(ONE).floor();
	}


@Override
public BigInteger getDenominator ( ) {return BigInteger.ONE;}
@Override
public BigInteger getNumerator ( ) {return value;}
@Override
public boolean isInfinite ( ) {return false;}
@Override
public boolean isInteger ( ) {return true;}
/**
 * True only for magnitudes above LIMIT; this test is what makes simplify switch to a DoubleNumber.
 */
@Override
public boolean isIrrational ( ) {return value.abs().compareTo(LIMIT) > 0;}

@Override
public boolean isNegative ( )
	{
	return value.compareTo(BigInteger.ZERO) < 0;
	}

public BigInteger getValue ( ) {return value;}

@Override
public BigIntNumber getRational ( )
	{
	return this;
	}

@Override
public boolean isUndefined ( ) {return false;}

@Override
public boolean isZero ( )
	{
	return value.compareTo(BigInteger.ZERO) == 0;
	}

@Override
public String toString ( )
	{
	// Prefixes the kind tag, so 12 prints as "412".
	return '4' + value.toString();
	}

@Override
public RealNumber multiply2 ( RealNumber r)
	{
	// Switches on the operand's kind. A Fraction stays exact as (a·n)/d. A decimal multiplies as
	// doubles. A pi multiple has its rational factor scaled and is rebuilt via fromScalar. An
	// integer multiplies exactly, though simplify turns results above LIMIT into doubles. Anything
	// else is cast to a radical whose base is multiplied under the same index.
	switch ( r.kind)
		{
		case '0':
			Fraction f = (Fraction)r;
			BigInteger num = value.multiply(f.numerator);
			BigInteger den = f.denominator;
			return (new Fraction(num, den)).simplify();
		case '1':
			return new DoubleNumber(toDouble() * r.toDouble()).simplify();
		case '2':
			return PiMultiple.fromScalar(multiply2(((PiMultiple)r).rational)).simplify();
		case '4':
			BigIntNumber b = (BigIntNumber)r;
			return new BigIntNumber(value.multiply(b.value)).simplify();
		default:
			RadicalNumber rad = (RadicalNumber)r;
			return RadicalNumber.rootOf(multiply2(rad.base), rad.index).simplify();
		}
	}

}
