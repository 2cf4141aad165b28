/*
 * Unary tree node whose value is ceiling() of its operand's value; the operand is evaluated once
 * per call at the same x.
 */
package expression;

import exact.RealNumber;

public class ArcMinuteMark extends Expression {
	private Expression operand;
	public ArcMinuteMark(Expression operand) {
		this.operand = operand;
	}
	/**
	 * The result is the operand's ceiling(), evaluated at the same x.
	 */
	public RealNumber evaluate(RealNumber x) {
		return operand.evaluate(x).ceiling();
	}
}
