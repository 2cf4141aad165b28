/*
 * Binary tree node whose value is the gcd of its two operands' values, with left evaluated before
 * right.
 */
package expression;

import exact.RealNumber;

public class Combination extends Expression {
	private Expression left, right;
	public Combination(Expression l, Expression r) {
		left = l; right = r;
	}
	/**
	 * The result is left.gcd(right), evaluated at the same x.
	 */
	public RealNumber evaluate(RealNumber x) {
		return left.evaluate(x).gcd(right.evaluate(x));
	}
}
