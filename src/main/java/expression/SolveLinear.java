/*
 * Three-operand node that computes the x satisfying first·x + second = third; the operands are
 * evaluated at the same x, third first, then second, then first.
 */
package expression;

import exact.RealNumber;

public class SolveLinear extends Expression {
	Expression first, second, third;
	public SolveLinear(Expression a, Expression b, Expression c) {
		first = a; second = b; third = c;
	}
	/**
	 * Computes (third minus second) divided by first; for example, 10, 4, 2 gives (10-4)/2 = 3.
	 */
	public RealNumber evaluate(RealNumber x) {
		return third.evaluate(x).subtract2(second.evaluate(x)).divide2(first.evaluate(x));
	}
}
