/*
 * Abstract exact rational value, exposing its numerator, denominator and coefficients as
 * BigInteger.
 */
package exact;

import java.math.BigInteger;

public abstract class RationalValue extends RealNumber2 {
	public abstract BigInteger[] getCoefficients();

	public abstract BigInteger getDenominator();

	public abstract BigInteger getNumerator();

	public abstract RationalValue getRational();

	public abstract boolean isIrrational();
}
