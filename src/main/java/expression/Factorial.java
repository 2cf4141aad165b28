/*
 * Unary tree node whose value is floor() of its operand's value; the operand is evaluated once per
 * call at the same x.
 */
package expression;

import exact.RealNumber;

public class Factorial extends Expression {
	private Expression operand;
	public Factorial(Expression operand) {
		this.operand = operand;
	}
	/**
	 * The result is the operand's floor(), evaluated at the same x.
	 */
	public RealNumber evaluate(RealNumber x) {
		return operand.evaluate(x).floor();
	}
}
