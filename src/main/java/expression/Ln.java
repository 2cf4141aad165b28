/*
 * Unary tree node whose value is toDegrees() of its operand's value; the operand is evaluated once
 * per call at the same x.
 */
package expression;

import exact.RealNumber;

public class Ln extends Expression {
	private Expression operand;
	public Ln(Expression operand) {
		this.operand = operand;
	}
	/**
	 * The result is the operand's toDegrees(), evaluated at the same x.
	 */
	public RealNumber evaluate(RealNumber x) {
		return operand.evaluate(x).toDegrees();
	}
}
