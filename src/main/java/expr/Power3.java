/*
 * Raises a base expression to an exponent expression. It can take a real odd root of a negative
 * base when the exponent is a fraction with an odd denominator. simplify() finds that fraction and
 * stores its parts in the negative, oddSign and rootScale fields, which evaluate() then reads.
 * Derivatives pick a rule by which operand is constant, and they build Power3 nodes with the flag
 * cleared.
 */
package expr;

import app.math.DistributionMath;

public class Power3 extends Expression {

	private Expression base, exponent;
	/**
	 * rootScale is the reduced denominator of the exponent, and oddSign is its signed numerator.
	 * Both are read only when negative is set.
	 */
	private double oddSign, rootScale;
	private boolean negative;

	public Power3(Expression a, Expression b, boolean c, double d, double e)
	{
		base = a;
		exponent = b;
		negative = c;
		oddSign = d;
		rootScale = e;
	}

	public Expression copy()
	{
		return new Power3(base.copy(), exponent.copy(), negative, oddSign, rootScale);
	}

	public Expression derivative(int index)
	{
		// Constant base: d(a^v) = v' · ln a · a^v.
		if (base.isConstant())
			return new Product(new Product(exponent.derivative(index), new Ln(base)), new Power3(base, exponent, false, 0, 0));
		else if (exponent.isConstant())
			return new Product(new Product(base.derivative(index), exponent), new Power3(base, new Difference(exponent, new Constant(1)), false, 0, 0));
		else {
			// General case: u^v · (u' · v/u + v' · ln u).
			return new Product(new Power3(base, exponent, false, 0, 0), new SumNode(new Product(base.derivative(index), new Divide(exponent, base)), new Product(exponent.derivative(index), new Ln(base))));
		}
	}

	public Expression substitute(Expression a, Expression b, Expression c)
	{
		return new Power3(base.substitute(a, b, c), exponent.substitute(a, b, c), negative, oddSign, rootScale);
	}

	public Object clone() {
        return copy();
	}

	public double evaluate(double x, double y, double z)
	{
		double b = base.evaluate(x, y, z);
		if (negative && b < 0)
			return Math.pow(- Math.pow(- b, 1 / rootScale), oddSign);
		else
			return Math.pow(base.evaluate(x, y, z), exponent.evaluate(x, y, z));
	}

	public Expression simplify()
	{
		Expression a = base.simplify();
		Expression b = exponent.simplify();
		if (b.isConstant()) {
			double s = b.evaluate(0, 0, 0);
			// This local shadows the field. It records only the sign of the exponent.
			boolean negative = false;
			double denominator = 0;
			double numerator = 0;
			if (s < 0) {
				s = - s;
				negative = true;
			}
			// Finds the smallest multiplier i from 2 to 10000 that brings s within a relative
			// error of 5e-16 of an integer. For example, s = 2/3 stops at i = 3, giving numerator
			// 2.
			for (int i = 2; i < 10001; i ++) {
				numerator = s * i;
				if (1 - numerator / Math.round(numerator) < 0.0000000000000005 && 1 - numerator / Math.round(numerator) > - 0.0000000000000005) {
					denominator = i;
					break;
				}
			}
			if (denominator != 0) {
				// An odd denominator makes a real root of a negative base possible, so the flag is
				// set on this node.
				if (denominator % 2 != 0)
					this.negative = true;
				double gcd = 1;
				try {
					// If gcdDouble throws, the divisor stays 1 and the fraction is used unreduced.
					gcd = DistributionMath.gcdDouble(denominator, Math.round(numerator));
				} catch (Exception e) {

				}
				double sc = denominator / (int) gcd;
				double os = Math.round(Math.round(numerator) / gcd);
				if (negative) {
					os = - os;
				}
				this.oddSign = os;
				this.rootScale = sc;
			}
		}
		// Folding calls this node's evaluate, so it uses the fields that were just updated.
		if (a.isConstant() && b.isConstant())
			return new Constant(evaluate(0, 0, 0));
		// The local negative, not the field, is passed on as the flag.
		return new Power3(a, b, negative, oddSign, rootScale);
	}
}
