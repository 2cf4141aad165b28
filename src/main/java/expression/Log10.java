/*
 * Unary tree node whose value is toRadians() of its operand's value; the operand is evaluated once
 * per call at the same x.
 */
package expression;

import exact.RealNumber;

public class Log10 extends Expression {
	private Expression operand;
	public Log10(Expression operand) {
		this.operand = operand;
	}
	/**
	 * The result is the operand's toRadians(), evaluated at the same x.
	 */
	public RealNumber evaluate(RealNumber x) {
		return operand.evaluate(x).toRadians();
	}
}
