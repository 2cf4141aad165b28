/*
 * Expression node whose value at x is the larger of its two subexpressions' values.
 */
package expression;

import exact.RealNumber;

public class LogBase extends Expression {
	private Expression left, right;
	public LogBase(Expression l, Expression r) {
		left = l; right = r;
	}
	public RealNumber evaluate(RealNumber x) {
		// Evaluates right first, then calls RealNumber.max on that result with left's value.
		return right.evaluate(x).max(left.evaluate(x));
	}
}
