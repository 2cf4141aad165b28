/*
 * Binary tree node whose value comes from RealNumber.remainder, with the right operand's value as
 * receiver and the left's as argument.
 */
package expression;

import exact.RealNumber;

public class NthRoot extends Expression {
	private Expression left, right;
	public NthRoot(Expression l, Expression r) {
		left = l; right = r;
	}
	/**
	 * Operand order is reversed: the remainder is taken of right by left.
	 */
	public RealNumber evaluate(RealNumber x) {
		return right.evaluate(x).remainder(left.evaluate(x));
	}
}
