/*
 * Binary tree node whose value is the lcm of its two operands' values, with left evaluated before
 * right at the same x.
 */
package expression;

import exact.RealNumber;

public class Permutation extends Expression {
	private Expression left, right;
	public Permutation(Expression l, Expression r) {
		left = l; right = r;
	}
	/**
	 * The result is left.lcm(right), evaluated at the same x.
	 */
	public RealNumber evaluate(RealNumber x) {
		return left.evaluate(x).lcm(right.evaluate(x));
	}
}
