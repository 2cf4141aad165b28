package expression;

import exact.RealNumber;

public class Root extends Expression {
	private Expression left, right;
	public Root(Expression l, Expression r) {
		left = l; right = r;
	}
	/**
	 * The result is left.gcd(right), evaluated at the same x.
	 */
	public RealNumber evaluate(RealNumber x) {
		return left.evaluate(x).gcd(right.evaluate(x));
	}
}
