/*
 * Binary tree node whose value is multiply2 of its two operands' values, with left evaluated
 * before right at the same x.
 */
package expression;

import exact.RealNumber;

public class Product extends Expression {
	private Expression left, right;
	public Product(Expression l, Expression r) {
		left = l; right = r;
	}
	/**
	 * The result is left.multiply2(right), evaluated at the same x.
	 */
	public RealNumber evaluate(RealNumber x) {
		return left.evaluate(x).multiply2(right.evaluate(x));
	}
}
