/*
 * Unary tree node whose value is log() of its operand's value; the operand is evaluated once per
 * call at the same x.
 */
package expression;

import exact.RealNumber;

public class Sine extends Expression {
	private Expression operand;
	public Sine(Expression operand) {
		this.operand = operand;
	}
	/**
	 * The result is the operand's log(), evaluated at the same x.
	 */
	public RealNumber evaluate(RealNumber x) {
		return operand.evaluate(x).log();
	}
}
