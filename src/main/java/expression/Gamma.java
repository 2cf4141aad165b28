/*
 * Unary tree node whose value is round2() of its operand's value; the operand is evaluated once
 * per call at the same x.
 */
package expression;

import exact.RealNumber;

public class Gamma extends Expression {
	private Expression operand;
	public Gamma(Expression operand) {
		this.operand = operand;
	}
	/**
	 * The result is the operand's round2(), evaluated at the same x.
	 */
	public RealNumber evaluate(RealNumber x) {
		return operand.evaluate(x).round2();
	}
}
