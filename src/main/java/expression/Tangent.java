/*
 * Unary tree node whose value is sign() of its operand's value; the operand is evaluated once per
 * call at the same x.
 */
package expression;

import exact.RealNumber;

public class Tangent extends Expression {
	private Expression operand;
	public Tangent(Expression operand) {
		this.operand = operand;
	}
	/**
	 * The result is the operand's sign(), evaluated at the same x.
	 */
	public RealNumber evaluate(RealNumber x) {
		return operand.evaluate(x).sign();
	}
}
