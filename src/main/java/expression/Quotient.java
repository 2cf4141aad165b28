/*
 * Binary tree node holding two operand subtrees; both are evaluated at the same x and the left
 * value is divided by the right.
 */
package expression;

import exact.RealNumber;

public class Quotient extends Expression {
	private Expression left, right;
	public Quotient(Expression l, Expression r) {
		left = l; right = r;
	}
	/**
	 * The result is left.divide2(right), with left evaluated first.
	 */
	public RealNumber evaluate(RealNumber x) {
		return left.evaluate(x).divide2(right.evaluate(x));
	}
}
