package exact;

import settings.SettingsState;

import java.math.BigInteger;

import app.math.DistributionMath;

public class RadicalNumber extends RealNumber2 {

	public static final RadicalNumber cubeRootOfOne = new RadicalNumber(new BigIntNumber(1L), 3);
	public static final RadicalNumber sqrtOfHalf = new RadicalNumber(new Fraction(1L, 2L), 2);
	public static final RadicalNumber cubeRootOfHalf = new RadicalNumber(new Fraction(1L, 2L), 3);
	public static final RadicalNumber cubeRootOfThird = new RadicalNumber(new Fraction(1L, 3L), 3);
	
	/**
	 * The integer under the square root; 0 makes the whole value zero (see isZero).
	 */
	final int index;
	/**
	 * Rational coefficient that multiplies √index; it carries the sign of the value.
	 */
	final RationalValue base;
	
	/**
	 * Stores the parts as given without reducing them; callers such as rootOf decide when a
	 * radical form is kept.
	 */
	private RadicalNumber(RationalValue value, int i) {
		base = value;
		index = i;
		kind = '3';
	}

	/**
	 * Uses √(n/d) = √(n·d)/d, so only the integer product p needs a root; negative input gives
	 * NaN.
	 */
	static RealNumber simplifyFraction(Fraction f) {
		if (f.isNegative()) {
			return new DoubleNumber(Double.NaN);
		}
		BigInteger n = f.getNumerator();
		BigInteger d = f.getDenominator();
		BigInteger p = n.multiply(d);		
		// For p of at least 10⁶, numerator and denominator are each tested for being perfect
		// squares via a double root corrected by +1; anything else becomes a double.
		if (p.compareTo(BigInteger.valueOf(1000000L)) >= 0) {
			BigInteger sqrtNumerator = BigInteger.valueOf((long)Math.sqrt(f.numerator.abs().doubleValue()));
			BigInteger sqrtDenominator = BigInteger.valueOf((long)Math.sqrt(f.denominator.abs().doubleValue())); 
			boolean perfectSquare = false, perfectDenominatorSquare = false;
			if (sqrtNumerator.pow(2).compareTo(f.numerator.abs()) == 0) {
				perfectSquare = true;
			}
			else if ((sqrtNumerator = sqrtNumerator.add(BigInteger.ONE)).pow(2).compareTo(f.numerator.abs()) == 0) {
				perfectSquare = true;
			}
			if (sqrtDenominator.pow(2).compareTo(f.denominator.abs()) == 0) {
				perfectDenominatorSquare = true;
			}
			else if ((sqrtDenominator = sqrtDenominator.add(BigInteger.ONE)).pow(2).compareTo(f.denominator.abs()) == 0) {
				perfectDenominatorSquare = true;
			}
			if (perfectSquare && perfectDenominatorSquare) {
				return new Fraction(sqrtNumerator, sqrtDenominator);
			}
			else {
				return new DoubleNumber(Math.sqrt(f.toDouble()));
			}
		}
		else {
			// Binary search over 0..1000 for the root of p, valid because p < 10⁶ = 1000²; with no
			// exact match it ends one above the floor, e.g. p = 10 ends at specimen 3 with 10 > 9
			// and gives 4.
			boolean perfectSquare = false;
			int sqrtNumerator;
			int root = 1000, base = 0;
			for (;;) {
				int specimen = (base + root) / 2;
				int difference = p.compareTo(BigInteger.valueOf(specimen*specimen));
				if (difference == 0) {
					sqrtNumerator = specimen;
					perfectSquare = true;
					break;
				}
				else if (difference < 0) {
					if (base == specimen) {
						sqrtNumerator = specimen;
						break;
					}
					else {
						root = specimen;
					}
				}
				else {
					if (base == specimen) {
						sqrtNumerator = specimen + 1;
						break;
					}
					else {
						base = specimen;
					}
				}
			}			
			if (perfectSquare) {
				return new Fraction(BigInteger.valueOf(sqrtNumerator), d);
			}
			else {
				// Counts down to find the largest k with k² dividing p, e.g. f = 8/3: p = 24, 25,
				// 16 and 9 fail, 4 divides, giving (2/3)·√6.
				while (sqrtNumerator > 1) {
					long perfectSquareDivisor = sqrtNumerator*sqrtNumerator;
					if (p.remainder(BigInteger.valueOf(perfectSquareDivisor)).compareTo(BigInteger.ZERO) == 0) {
						// Leftover radicands above 1000 are not kept exact; the result falls back
						// to the double root of f.
						if (p.divide(BigInteger.valueOf(perfectSquareDivisor)).compareTo(BigInteger.valueOf(1000L)) > 0) {
							return new DoubleNumber(Math.sqrt(f.toDouble()));
						}
						else {
							return new RadicalNumber(new Fraction(BigInteger.valueOf(sqrtNumerator), d),
									 p.divide(BigInteger.valueOf(perfectSquareDivisor)).intValue());
						}
					}
					sqrtNumerator--;
				}
				// No square factor: p itself stays under the root, e.g. 1/2 gives p = 2 and
				// (1/2)·√2.
				if (p.compareTo(BigInteger.valueOf(1000L)) > 0) {
					return new DoubleNumber(Math.sqrt(f.toDouble()));
				}
				else {
					return new RadicalNumber(new Fraction(BigInteger.ONE, d), p.intValue());
				}
			}
		}
	}
	
	/**
	 * Integer counterpart of simplifyFraction with the same thresholds, e.g. 12 yields 2·√3 and 50
	 * yields 5·√2, while 49 gives the BigIntNumber 7.
	 */
	static RealNumber simplifyInteger(BigIntNumber bi) {
		if (bi.isNegative()) {
			return new DoubleNumber(Double.NaN);
		}
		BigInteger i = bi.getValue();
		// Values of at least 10⁶ only become exact when they are perfect squares; the double root
		// is nudged by one to absorb rounding.
		if (i.compareTo(BigInteger.valueOf(1000000L)) >= 0) {
			BigInteger sqrt = BigInteger.valueOf((long)Math.sqrt(bi.value.abs().doubleValue()));
			if (sqrt.pow(2).compareTo(bi.value.abs()) == 0) {
				// perfect square
			}
			else if ((sqrt = sqrt.add(BigInteger.ONE)).pow(2).compareTo(bi.value.abs()) == 0) {
				// perfect square of the next integer
			}
			else {
				return new DoubleNumber(Math.sqrt(bi.toDouble()));
			}
			return new BigIntNumber(sqrt);
		}
		else {
			boolean perfectSquare = false;
			int sqrt;
			int root = 1000, base = 0;
			for (;;) {
				int specimen = (base + root) / 2;
				int difference = i.compareTo(BigInteger.valueOf(specimen*specimen));
				if (difference == 0) {
					sqrt = specimen;
					perfectSquare = true;
					break;
				}
				else if (difference < 0) {
					if (base == specimen) {
						sqrt = specimen;
						break;
					}
					else {
						root = specimen;
					}
				}
				else {
					if (base == specimen) {
						sqrt = specimen + 1;
						break;
					}
					else {
						base = specimen;
					}
				}
			}			
			if (perfectSquare) {
				return new BigIntNumber(BigInteger.valueOf(sqrt));
			}
			else {
				// Largest square divisor first, so the coefficient is as large and the leftover
				// radicand as small as this search allows.
				while (sqrt > 1) {
					long perfectSquareDivisor = sqrt*sqrt;
					if (i.remainder(BigInteger.valueOf(perfectSquareDivisor)).compareTo(BigInteger.ZERO) == 0) {
						if (i.divide(BigInteger.valueOf(perfectSquareDivisor)).compareTo(BigInteger.valueOf(1000L)) > 0) {
							return new DoubleNumber(Math.sqrt(bi.toDouble()));
						}
						else {
							return new RadicalNumber(new BigIntNumber(BigInteger.valueOf(sqrt)),
									 i.divide(BigInteger.valueOf(perfectSquareDivisor)).intValue());
						}
					}
					sqrt--;
				}
				if (i.compareTo(BigInteger.valueOf(1000L)) > 0) {
					return new DoubleNumber(Math.sqrt(bi.toDouble()));
				}
				else {
					return new RadicalNumber(new BigIntNumber(BigInteger.ONE), i.intValue());
				}
			}
		}
	}
	
	/**
	 * Reads the text written by toString: the coefficient ends at the first '}' (kept) or just
	 * before the first '='; the index is the text after the character that follows.
	 */
	RadicalNumber(String s) {
		int indexBreak = 0;
		for (int i = 0; i < s.length(); i++) {
			if (s.charAt(i) == '}') {
				indexBreak = i + 1;
				break;
			}
			else if (s.charAt(i) == '=') {
				indexBreak = i;
				break;
			}
		}		
		base = (RationalValue)parse(s.substring(0, indexBreak));
		index = Integer.parseInt(s.substring(indexBreak+1));
		kind = '3';
	}

	/**
	 * Builds value·√i, keeping it exact only when the simplified value is exact and i ≤ 1000; the
	 * cast requires exact values to be RationalValue.
	 */
	static RealNumber rootOf(RealNumber value, int i) {
		value = value.simplify();
		return value.isExact() && i <= 1000 ? new RadicalNumber((RationalValue) value, i) :
			new DoubleNumber(value.toDouble() * Math.sqrt(i));
	}

	/**
	 * Builds value·√i·√j using √(i·j) = g·√p with g = gcd(i, j) and p = i·j/g², e.g. i = 6, j =
	 * 10: g = 2, p = 15, √60 = 2·√15.
	 */
	private static RealNumber rootOfQuotient(RealNumber value, int i, int j) {
		value = value.simplify();
		if (value.isExact()) {
			int g = DistributionMath.gcdInt(i, j);
			int p = (i*j)/(g*g);
			RealNumber base = value.multiply2(new BigIntNumber(BigInteger.valueOf(g)));
			return base.isExact() && p <= 1000 ? new RadicalNumber((RationalValue)base, p) :
				new DoubleNumber(base.toDouble() * Math.sqrt(p));
		}
		else {
			return new DoubleNumber(value.toDouble() * Math.sqrt(i) * Math.sqrt(j));
		}
	}
		
	/**
	 * Only the coefficient changes sign, since the root itself is non-negative.
	 */
	public RealNumber negate() {
		return rootOf(base.negate(), index);
	}

	// Even exponents leave a plain power of the radicand; odd ones keep one factor under the root.
	public RealNumber power(RealNumber exponent) {
		// Only exponents of kind '4' take this exact route; the cast below treats them as
		// BigIntNumber.
		if (exponent.kind != '4') {
			return super.power(exponent);
		}
		if (isUndefined() || exponent.isUndefined()) {
			return DoubleNumber.UNDEFINED;
		}
		// Zero exponent gives 1 except for an infinite value, which gives undefined.
		if (exponent.isZero()) {
			return isInfinite() ? DoubleNumber.UNDEFINED : BigIntNumber.ONE;
		}
		RealNumber r = null;
		BigIntNumber bi = (BigIntNumber)exponent;
		if (bi.value.compareTo(BigInteger.ONE) == 0) {
			r = this;
		}
		else if (bi.value.remainder(new BigInteger("2")).compareTo(BigInteger.ZERO) == 0) {
			r = base.power(exponent).multiply2(
						new BigIntNumber(BigInteger.valueOf(index)).power(
							exponent.divide2(new BigIntNumber(new BigInteger("2")))));
		}
		else {
			// Odd |e|: (b·√n)^e = b^e·n^((e−1)/2)·√n, e.g. (2√3)³ = 8·3·√3 = 24√3; a negative
			// exponent takes the reciprocal of that.
			RealNumber b = base.power(new BigIntNumber(bi.value.abs()));
			RealNumber i = new BigIntNumber(BigInteger.valueOf(index)).power(
					new BigIntNumber(bi.value.abs().subtract(BigInteger.ONE).divide(BigInteger.valueOf(2L))));
			r = exponent.isNegative() ? BigIntNumber.ONE.divide2(rootOf(b.multiply2(i), index)) :
				rootOf(b.multiply2(i), index);
		}
		return r.simplify();
	}
	
	/**
	 * Mode 0 gives decimal text, modes 1 and 2 the radical notation, and any other mode an empty
	 * string.
	 */
	public String format(SettingsState appSettings, int mode) {
		RadicalNumber s = this.withoutIndex();
		String r = "";
		if (s.base.getNumerator().compareTo(BigInteger.ZERO) == 0) {
			r = "0";
		}
		else if (mode == 0) {
			r = formatDouble(toDouble(), appSettings);
		}
		else if (mode != 1 && mode != 2) {
			r = "";
		}
		else {
			// The root text is the √ sign, the index and an '@' marker; the coefficient or
			// fraction parts are placed around it.
			r = "\u221A" + Integer.toString(s.index) + "@";		
			// A unit radicand leaves a plain prefix: nothing for 1, a minus for −1, otherwise the
			// coefficient digits.
			if (s.getRadicand().compareTo(BigInteger.ONE) == 0) {
				if (s.getCoefficient().compareTo(BigInteger.ONE) == 0) {
					;
				}
				else if (s.getCoefficient().compareTo(new BigInteger("-1")) == 0) {
					r = "-" + r;
				}
				else {
					r = s.getCoefficient().toString() + r;
				}
			}
			else {
				String q = "";
				BigInteger[] fraction = s.getFraction();
				// Exactly one negative entry makes the result negative; both entries are then
				// printed as absolute values inside braces, with ⌟ before the second entry.
				if ((fraction[0].compareTo(BigInteger.ZERO) < 0) ^ (fraction[1].compareTo(BigInteger.ZERO) < 0)) {
					q = "-";
				}
				if (s.getCoefficient().abs().compareTo(BigInteger.ONE) == 0) {
					r = q + "{" + r + '\u231F' + fraction[1].abs().toString() + '}';
				}
				else {
					r = q + "{" + fraction[0].abs().toString() + r + '\u231F' + fraction[1].abs().toString() + '}';
				}
			}
		}
		return r;
	}

	public RealNumber subtract2(RealNumber other) {
		// The kind check runs before the cast, so only another RadicalNumber is cast; equal
		// indices subtract coefficients, b₁√n − b₂√n = (b₁ − b₂)√n.
		return other.kind == '3' && index == ((RadicalNumber)other).index ?
			(other.isZero() ? this :
			 this.isZero() ? other.negate() :
			 rootOf(base.subtract2(((RadicalNumber)other).base), index).simplify()) :
			 super.subtract2(other);
	}

	public double toDouble() {
		return base.toDouble() * Math.sqrt(index);
	}

	/**
	 * The double ratio of base is compared exactly, which works because 0.5 is exact in binary;
	 * √2/2 and √3/2 map to 45° and 30°, their negatives to 135° and 150°.
	 */
	public RealNumber acosDeg() {
		double d = base.getNumerator().doubleValue()/base.getDenominator().doubleValue(); 
		if (d == 0.5 && index == 2) {
			return new BigIntNumber(45L);
		}		
		if (d == 0.5 && index == 3) {
			return new BigIntNumber(30L);
		}
		if (d == -0.5 && index == 2) {
			return new BigIntNumber(135L);
		}
		if (d == -0.5 && index == 3) {
			return new BigIntNumber(150L);
		}
		return super.acosDeg();
	}

	/**
	 * Same cases as acosDeg in grads, where 30° and 150° are 100/3 and 500/3.
	 */
	public RealNumber acosGrad() {
		double d = base.getNumerator().doubleValue()/base.getDenominator().doubleValue(); 
		if (d == 0.5 && index == 2) {
			return new BigIntNumber(50L);
		}		
		if (d == 0.5 && index == 3) {
			return new Fraction(100L, 3L);
		}
		if (d == -0.5 && index == 2) {
			return new BigIntNumber(150L);
		}
		if (d == -0.5 && index == 3) {
			return new Fraction(500L, 3L);
		}
		return super.acosGrad();
	}

	/**
	 * Same cases in radians; the negative coefficients give 3π/4 and 5π/6.
	 */
	public RealNumber acos2() {
		double d = base.getNumerator().doubleValue()/base.getDenominator().doubleValue(); 
		if (d == 0.5 && index == 2) {
			return PiMultiple.PI_OVER_4;
		}
		if (d == 0.5 && index == 3) {
			return PiMultiple.PI_OVER_6;
		}
		if (d == -0.5 && index == 2) {
			return ((new Fraction(3L, 4L)).multiply2(PiMultiple.PI));
		}
		if (d == -0.5 && index == 3) {
			return ((new Fraction(5L, 6L)).multiply2(PiMultiple.PI));
		}
		return super.acos2();
	}

	/**
	 * √2/2 gives 45° and √3/2 gives 60°; negative coefficients mirror the angle.
	 */
	public RealNumber asinDeg() {
		double d = base.getNumerator().doubleValue()/base.getDenominator().doubleValue(); 
		if (d == 0.5 && index == 2) {
			return new BigIntNumber(45L);
		}
		if (d == 0.5 && index == 3) {
			return new BigIntNumber(60L);
		}
		if (d == -0.5 && index == 2) {
			return new BigIntNumber(-45L);
		}
		if (d == -0.5 && index == 3) {
			return new BigIntNumber(-60L);
		}
		return super.asinDeg();
	}

	public RealNumber asinGrad() {
		double d = base.getNumerator().doubleValue()/base.getDenominator().doubleValue(); 
		if (d == 0.5 && index == 2) {
			return new BigIntNumber(50L);
		}		
		if (d == 0.5 && index == 3) {
			return new Fraction(200L, 3L);
		}
		if (d == -0.5 && index == 2) {
			return new BigIntNumber(-50L);
		}
		if (d == -0.5 && index == 3) {
			return new Fraction(-200L, 3L);
		}
		return super.asinGrad();
	}

	/**
	 * Radian counterpart of asinDeg, returning π/4 or π/3 with the coefficient's sign.
	 */
	public RealNumber asin2() {
		double d = base.getNumerator().doubleValue()/base.getDenominator().doubleValue(); 
		if (d == 0.5 && index == 2) {
			return PiMultiple.PI_OVER_4;
		}
		if (d == 0.5 && index == 3) {
			return PiMultiple.PI_OVER_3;
		}
		if (d == -0.5 && index == 2) {
			return PiMultiple.PI_OVER_4.negate();
		}
		if (d == -0.5 && index == 3) {
			return PiMultiple.PI_OVER_3.negate();
		}
		return super.asin2();
	}

	public RealNumber atanDeg() {
		// Multiplying by 3 before dividing keeps d exact: coefficient 1/3 (√3/3, 30°) gives 3/3 =
		// 1, and coefficient 1 (√3, 60°) gives 3.
		double d = (base.getNumerator().doubleValue()*3D)/base.getDenominator().doubleValue(); 
		if (index == 3) {
			if (d == 1) {
				return new BigIntNumber(30L);
			}
			else if (d == 3) {
				return new BigIntNumber(60L);
			}
			else if (d == -1) {
				return new BigIntNumber(-30L);
			}
			else if (d == -3) {
				return new BigIntNumber(-60L);
			}
		}
		return super.atanDeg();
	}

	public RealNumber atanGrad() {
		double d = (base.getNumerator().doubleValue()*3D)/base.getDenominator().doubleValue();
		if (index == 3) {
			if (d == 1) {
				return new Fraction(new BigInteger("100"), new BigInteger("3"));
			}
			else if (d == 3) {
				return new Fraction(new BigInteger("200"), new BigInteger("3"));
			}
			else if (d == -1) {
				return new Fraction(new BigInteger("-100"), new BigInteger("3"));
			}
			else if (d == -3) {
				return new Fraction(new BigInteger("-200"), new BigInteger("3"));
			}
		}
		return super.atanGrad();
	}
		
	public RealNumber atan() {
		double d = (base.getNumerator().doubleValue()*3D)/base.getDenominator().doubleValue(); 
		if (index == 3) {
			if (d == 1) {
				return PiMultiple.PI_OVER_6;
			}
			else if (d == 3) {
				return PiMultiple.PI_OVER_3;
			}
			else if (d == -1) {
				return PiMultiple.PI_OVER_6.negate();
			}
			else if (d == -3) {
				return PiMultiple.PI_OVER_3.negate();
			}
		}
		return super.atan();
	}

	/**
	 * Mirrors subtract2: with equal indices the coefficients add; other cases go to the
	 * superclass.
	 */
	public RealNumber add2(RealNumber other) {
		return other.kind == '3' && index == ((RadicalNumber)other).index ?
				(other.isZero() ? this : 
				 this.isZero() ? other :
				 rootOf(base.add2(((RadicalNumber)other).base), index).simplify()) :
				 super.add2(other);
	}

	public RealNumber simplify() {
		if (isZero()) {
			return BigIntNumber.ZERO;
		}
		else if (isRadicalRational()) {
			return new DoubleNumber(toDouble());
		}
		return this;
	}

	public RealNumber divide2(RealNumber other) {
		RealNumber r = this;
		if (other.isExact() || other.kind == '3') {
			// Exact divisor: (b/x)·√n. Same index: the roots cancel to b₁/b₂. Otherwise √n/√m =
			// √(n·m)/m, e.g. √2/√3 becomes rootOfQuotient(1/3, 2, 3) = (1/3)·√6.
			r = (other.isExact() ? rootOf(base.divide2(other), index) :
				 index == ((RadicalNumber)other).index ?
				 base.divide2(((RadicalNumber)other).base) :
				 rootOfQuotient(base.divide2(((RadicalNumber)other).base).multiply2(new Fraction(BigInteger.ONE, BigInteger.valueOf(((RadicalNumber)other).index))),
						 	    index, ((RadicalNumber)other).index)).simplify();
		}
		else {
			r = super.divide2(other);
		}
		return r;
	}

	public boolean isInfinite() {
		return base.isInfinite();
	}

	public boolean isInteger() {
		return false;
	}

	public BigInteger[] getFraction() {
		return base.getCoefficients();
	}

	/**
	 * √index is non-negative, so the sign comes from base alone.
	 */
	public boolean isNegative() {
		return base.isNegative();
	}

	/**
	 * These two accessors return the denominator and numerator of base as they stand.
	 */
	public BigInteger getRadicand() {
		return base.getDenominator();
	}

	public BigInteger getCoefficient() {
		return base.getNumerator();
	}

	public RadicalNumber withoutIndex() {
		return new RadicalNumber(base.getRational(), index);
	}

	public boolean isUndefined() {
		return base.isUndefined();
	}

	public boolean isRadicalRational() {
		return base.isIrrational();
	}

	/**
	 * Either a zero coefficient or √0 makes the product zero.
	 */
	public boolean isZero() {
		return base.isZero() || index == 0;
	}

	/**
	 * Writes the form read back by the String constructor: '3', the coefficient, '=' and the
	 * index.
	 */
	public String toString() {
		return '3' + base.toString() + '=' + index;
	}
	
	public RealNumber multiply2(RealNumber other) {
		RealNumber r = this;
		if (other.isExact() || other.kind == '3') {
			// Same index: √n·√n = n, so b₁√n·b₂√n = b₁·b₂·n, e.g. 2√3·3√3 = 18; different indices
			// go through rootOfQuotient.
			r = (other.isExact() ? rootOf(base.multiply2(other), index) : 
				index == ((RadicalNumber)other).index ? 
				base.multiply2(((RadicalNumber)other).base).multiply2(new BigIntNumber(index)) :
				rootOfQuotient(base.multiply2(((RadicalNumber)other).base), index, ((RadicalNumber)other).index)).simplify();
		}
		else {
			r = super.multiply2(other);
		}
		return r;
	}

}
