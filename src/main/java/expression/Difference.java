/*
 * Binary tree node holding two operand subtrees; both are evaluated at the same x, and the right
 * value is subtracted from the left.
 */
package expression;

import exact.RealNumber;

public class Difference extends Expression {
	private Expression left, right;
	public Difference(Expression l, Expression r) {
		left = l; right = r;
	}
	/**
	 * The result is left.subtract2(right), with left evaluated first.
	 */
	public RealNumber evaluate(RealNumber x) {
		return left.evaluate(x).subtract2(right.evaluate(x));
	}
}
