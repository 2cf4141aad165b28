/*
 * Evaluates left raised to right on exact RealNumber values at a given x, using RealNumber.power.
 */
package expression;

import exact.RealNumber;

public class Exponentiation extends Expression {
	private Expression left, right;
	public Exponentiation(Expression l, Expression r) {
		left = l; right = r;
	}
	public RealNumber evaluate(RealNumber x) {
		return left.evaluate(x).power(right.evaluate(x));
	}
}
