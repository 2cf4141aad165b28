/*
 * Node summing two subexpressions: evaluate passes the same x to left, then right, and combines
 * them with add2.
 */
package expression;

import exact.RealNumber;

public class Add extends Expression {
	private Expression left, right;
	public Add(Expression l, Expression r) {
		left = l; right = r;
	}
	public RealNumber evaluate(RealNumber x) {
		return left.evaluate(x).add2(right.evaluate(x));
	}
}
