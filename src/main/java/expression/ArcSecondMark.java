/*
 * Unary tree node whose value is square() of its operand's value; the operand is evaluated once
 * per call at the same x.
 */
package expression;

import exact.RealNumber;

public class ArcSecondMark extends Expression {
	private Expression operand;
	public ArcSecondMark(Expression operand) {
		this.operand = operand;
	}
	/**
	 * The result is the operand's square(), evaluated at the same x.
	 */
	public RealNumber evaluate(RealNumber x) {
		return operand.evaluate(x).square();
	}
}
