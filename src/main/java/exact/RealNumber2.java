package exact;

/**
Most stuff performs the operation as a floating point.
Otherwise do something smarter.
*/
public abstract class RealNumber2 extends RealNumber {

@Override
public RealNumber power ( RealNumber r)
	{
	// Undefined operands propagate, and x^0 is 1 unless x is infinite. Zero raised to a negative
	// power is positive infinity, and to a positive power is zero. A Fraction exponent is
	// delegated to DoubleNumber.power; other exponents use Math.pow.
	if ( isUndefined() || r.isUndefined()) return DoubleNumber.UNDEFINED;
	if ( r.isZero())
		{
		if ( isInfinite()) return DoubleNumber.UNDEFINED;
		else return BigIntNumber.ONE;
		}
	else
	if ( isZero() && r.isNegative()) return DoubleNumber.POSITIVE_INFINITY;
	else
	if ( isZero()) return BigIntNumber.ZERO;
	else
		{
		if ( r.kind == '0')
			{
			DoubleNumber d = new DoubleNumber(toDouble());
			return d.power(r);
			}
		else
			{
			return (new DoubleNumber(Math.pow(toDouble(), r.toDouble()))).simplify();
			}
		}
	}

@Override
public RealNumber reciprocal ( )
	{
	RealNumber r;
	// instanceCount selects the unit. Case 1 returns this unchanged. Cases 0 and 2 divide by
	// PiMultiple.PI and scale by 180 and 200 respectively.
	switch (instanceCount)
		{
		case 0:
			r = divide2(PiMultiple.PI);
			return r.multiply2(new BigIntNumber(180));
		case 1:
			return this;
		default:
			r = divide2(PiMultiple.PI);
			return r.multiply2(new BigIntNumber((long)200));
		}
	}

/**
Return the square root approximately.
*/
@Override
public RealNumber squareRoot ( )
	{
	if ( isUndefined() || isNegative()) return DoubleNumber.UNDEFINED;
	return (new DoubleNumber(Math.sqrt(toDouble()))).simplify();
	}

@Override
public RealNumber remainder ( RealNumber r)
	{
	// Raises this to 1/r, which is the r-th root: with r = 3, the value 8 yields about 2.
	return power(BigIntNumber.ONE.divide2(r));
	}

@Override
public RealNumber square ( )
	{
	// Each branch divides by a different constant depending on instanceCount. Case 1 also
	// multiplies by PiMultiple.PI.
	switch (instanceCount)
		{
		case 0:
			return divide2(new BigIntNumber((long)3600));
		case 1:
			return divide2(new BigIntNumber((long)648000)).multiply2(PiMultiple.PI);
		default:
			return divide2(new BigIntNumber((long)3240));
		}
	}

@Override
public RealNumber log ( )
	{
	// Dispatches on instanceCount to sinDeg, exp or sinGrad; exp below computes Math.sin of the
	// value.
	switch (instanceCount)
		{
		case 0:
			return sinDeg();
		case 1:
			return exp();
		default:
			return sinGrad();
		}
	}

@Override
public RealNumber exp ( )
	{
	return (new DoubleNumber(Math.sin(toDouble()))).simplify();
	}

@Override
public RealNumber subtract2 ( RealNumber r)
	{
	// A zero operand returns the other operand unchanged, which keeps exact results; any other
	// pair is subtracted as doubles.
	if ( r.isZero()) return this;
	if ( isZero()) return r.negate();
	return (new DoubleNumber(toDouble() - r.toDouble())).simplify();
	}

@Override
public RealNumber sign ( )
	{
	// Dispatches on instanceCount to a tangent variant. sin, tan, asin and cos below dispatch the
	// same way to the asin, atan, acos and cos variants respectively.
	switch (instanceCount)
		{
		case 0:
			return tanDeg();
		case 1:
			return tan2();
		default:
			return tanGrad();
		}
	}

public RealNumber acosDeg ( )
	{
	return (new DoubleNumber(Math.acos(toDouble()) * 180 / Math.PI)).simplify();
	}

public RealNumber acosGrad ( )
	{
	return (new DoubleNumber(Math.acos(toDouble()) * 200 / Math.PI)).simplify();
	}

public RealNumber acos2 ( )
	{
	return (new DoubleNumber(Math.acos(toDouble()))).simplify();
	}

public RealNumber asinDeg ( )
	{
	return (new DoubleNumber(Math.asin(toDouble()) * 180 / Math.PI)).simplify();
	}

public RealNumber asinGrad ( )
	{
	return (new DoubleNumber(Math.asin(toDouble()) * 200 / Math.PI)).simplify();
	}

public RealNumber asin2 ( )
	{
	return (new DoubleNumber(Math.asin(toDouble()))).simplify();
	}

public RealNumber atanDeg ( )
	{
	return (new DoubleNumber(Math.atan(toDouble()) * 180 / Math.PI)).simplify();
	}

public RealNumber atanGrad ( )
	{
	return (new DoubleNumber(Math.atan(toDouble()) * 200 / Math.PI)).simplify();
	}

@Override
public RealNumber abs2 ( )
	{
	if ( isNegative()) return negate();
	else return this;
	}

public RealNumber atan ( )
	{
	return (new DoubleNumber(Math.atan(toDouble()))).simplify();
	}

@Override
public RealNumber add2 ( RealNumber r)
	{
	if ( r.isZero()) return this;
	if ( isZero()) return r;
	return (new DoubleNumber(toDouble() + r.toDouble())).simplify();
	}

public RealNumber cosDeg ( )
	{
	return (new DoubleNumber(Math.cos(toDouble() * Math.PI / 180))).simplify();
	}

@Override
public RealNumber cos ( )
	{
	switch (instanceCount)
		{
		case 0:
			return cosDeg();
		case 1:
			return cos2();
		default:
			return cosGrad();
		}
	}

public RealNumber cosGrad ( )
	{
	return (new DoubleNumber(Math.cos(toDouble() * Math.PI / 200))).simplify();
	}

@Override
public RealNumber sin ( )
	{
	switch (instanceCount)
		{
		case 0:
			return asinDeg();
		case 1:
			return asin2();
		default:
			return asinGrad();
		}
	}

public RealNumber cos2 ( )
	{
	return (new DoubleNumber(Math.cos(toDouble()))).simplify();
	}

@Override
public RealNumber tan ( )
	{
	switch (instanceCount)
		{
		case 0:
			return atanDeg();
		case 1:
			return atan();
		default:
			return atanGrad();
		}
	}

public RealNumber sinDeg ( )
	{
	return (new DoubleNumber(Math.sin(toDouble() * Math.PI / 180))).simplify();
	}

public RealNumber sinGrad ( )
	{
	return (new DoubleNumber(Math.sin(toDouble() * Math.PI / 200))).simplify();
	}

@Override
public RealNumber asin ( )
	{
	switch (instanceCount)
		{
		case 0:
			return acosDeg();
		case 1:
			return acos2();
		default:
			return acosGrad();
		}
	}

public RealNumber tanDeg ( )
	{
	return (new DoubleNumber(Math.tan(toDouble() * Math.PI / 180))).simplify();
	}

public RealNumber tanGrad ( )
	{
	return (new DoubleNumber(Math.tan(toDouble() * Math.PI / 200))).simplify();
	}

@Override
public RealNumber acos ( )
	{
	switch (instanceCount)
		{
		case 0:
			// Case 0 returns the value unchanged, case 1 scales by pi/180, and other values scale
			// by 10/9, so 90 becomes 100.
			return this;
		case 1:
			return divide2(new BigIntNumber((long)180)).multiply2(PiMultiple.PI);
		default:
			return divide2(new BigIntNumber((long)9)).multiply2(new BigIntNumber((long)10));
		}
	}

public RealNumber tan2 ( )
	{
	return (new DoubleNumber(Math.tan(toDouble()))).simplify();
	}

@Override
public RealNumber divide2 ( RealNumber r)
	{
	return (new DoubleNumber(toDouble() / r.toDouble())).simplify();
	}

@Override
public RealNumber floor ( )
	{
	// Evaluates round2 at the value plus one.
	return add2(BigIntNumber.ONE).round2().simplify();
	}

@Override
public RealNumber round2 ( )
	{
	double[] g = new double[] {0.99999999999980993, 676.5203681218851, -1259.1392167224028, 771.32342877765313,
		 -176.61502916214059, 12.507343278686905, -0.13857109526572012, 9.9843695780195716e-6, 1.5056327351493116e-7};

	// Below 0.5, the result is pi divided by the product of exp() applied to x·pi and round2 of 1
	// − x.
	if ( toDouble() < 0.5)
		{
		PiMultiple A = PiMultiple.PI;
		RealNumber B = multiply2(A).exp().multiply2(BigIntNumber.ONE.subtract2(this).round2());
		return (A.divide2(B));
		}
	else
		{
		// For x of 0.5 or more, with y = x − 1, it sums g[0] + g[i]/(y + i) for i = 1..8. It then
		// sets t = y + 9 − 3/2 = y + 7.5 and multiplies sqrt(2·pi), t^(y + 1/2), e^(−t) and the
		// sum.
		RealNumber x = subtract2(BigIntNumber.ONE);
		RealNumber R = new DoubleNumber(g[0]);
		for (int i=1; i<g.length; i++)
			{
			R = R.add2(new DoubleNumber(g[i]).divide2(x.add2(new BigIntNumber(i))));
			}
		RealNumber x2 = x.add2(new BigIntNumber((long)9));
		RealNumber t = x2.subtract2(new Fraction((long)3, (long)2));
		RealNumber B1 = PiMultiple.PI.multiply2(BigIntNumber.TWO).squareRoot();
		RealNumber B2 = t.power(x.add2(Fraction.HALF));
		RealNumber B3 = (new DoubleNumber(Math.E)).power(t.negate());
		return B1.multiply2(B2).multiply2(B3).multiply2(R);
		}
	}

@Override
public RealNumber cubeRoot ( )
	{
	switch (instanceCount)
		{
		case 0:
			// Case 0 scales by 9/10, so 100 becomes 90; case 1 scales by pi/200; other values are
			// returned unchanged.
			return divide2(new BigIntNumber(10)).multiply2(new BigIntNumber(9));
		case 1:
			return divide2(new BigIntNumber(200)).multiply2(PiMultiple.PI);
		default:
			return this;
		}
	}

@Override
public RealNumber toDegrees ( )
	{
	// Natural logarithm: negatives are UNDEFINED and zero gives negative infinity. toRadians below
	// does the same in base 10.
	if ( isUndefined() || isNegative()) return DoubleNumber.UNDEFINED;
	if ( isZero()) return DoubleNumber.NEGATIVE_INFINITY;
	return (new DoubleNumber(Math.log(toDouble()))).simplify();
	}

@Override
public RealNumber toRadians ( )
	{
	if ( isUndefined() || isNegative()) return DoubleNumber.UNDEFINED;
	if ( isZero()) return DoubleNumber.NEGATIVE_INFINITY;
	return (new DoubleNumber(Math.log10(toDouble()))).simplify();
	}

@Override
public RealNumber max ( RealNumber r)
	{
	// Ratio of natural logarithms, which is the logarithm of this to base r: 8 and 2 give ln 8 /
	// ln 2 = 3.
	return toDegrees().divide2(r.toDegrees());
	}

@Override
public RealNumber ceiling ( )
	{
	switch (instanceCount)
		{
		case 0:
			return divide2(new BigIntNumber(60));
		case 1:
			return divide2(new BigIntNumber(10800)).multiply2(PiMultiple.PI);
		default:
			return divide2(new BigIntNumber(54));
		}
	}

@Override
public RealNumber multiply2 ( RealNumber r)
	{
	return (new DoubleNumber(toDouble() * r.toDouble())).simplify();
	}

@Override
public RealNumber gcd ( RealNumber r)
	{
	// Counts combinations of k from n, for non-negative integers only, and returns UNDEFINED when
	// k > n. Summing logarithms avoids overflowing intermediate factorials: for n = 5 and k = 2
	// the sum is ln 5 + ln 4 − ln 1 − ln 2 = ln 10, which gives 10.
	if ( !isInteger() || isNegative() || !r.isInteger() || r.isNegative()) return DoubleNumber.UNDEFINED;
	double n, k;
	n = toDouble();
	k = r.toDouble();
	if ( k > n) return DoubleNumber.UNDEFINED;
	// choosing k equals choosing n - k; use the smaller one
	if ( k > n / 2) k = n - k;
	// After the symmetry step, k = n has become 0 and yields 1, while k = 1 yields n itself as a
	// multiply2 result.
	if ( k == 0) return BigIntNumber.ONE;
	if ( k == 1) return multiply2(BigIntNumber.ONE);
	double logResult = 0;

	for (int i=1; i<=k; ++i)
		logResult = logResult + Math.log(n + 1 - i) - Math.log(i);

	double result = Math.exp(logResult);
	// If output has to be a long but the result is bigger, return the double
	if        (result < Long.MAX_VALUE) {
		result = Math.round(result);
	}
	return new DoubleNumber(result).simplify();
	}

@Override
public RealNumber lcm ( RealNumber r)
	{
	// Counts ordered selections n·(n−1)·…·(n−k+1) with the same checks and log sum as gcd but
	// without the symmetry step: n = 5 and k = 2 give ln 5 + ln 4 = ln 20, so 20.
	if ( !isInteger() || isNegative() || !r.isInteger() || r.isNegative()) return DoubleNumber.UNDEFINED;
	double n, k;
	n = toDouble();
	k = r.toDouble();
	if ( k > n) return DoubleNumber.UNDEFINED;
	if ( k == 0) return BigIntNumber.ONE;
	if ( k == 1) return multiply2(BigIntNumber.ONE);
	double logResult = 0;

	for (int i=1; i<=k; ++i)
		logResult +=  Math.log(n + 1 - i);

	double result = Math.exp(logResult);
	// If output has to be a long but the result is bigger, return the double
	if        (result < Long.MAX_VALUE) {
		result = Math.round(result);
	}
	return new DoubleNumber(result).simplify();
	}

}
