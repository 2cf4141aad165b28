/*
 * Unary tree node whose value is acos() of its operand's value; the operand is evaluated once per
 * call at the same x.
 */
package expression;

import exact.RealNumber;

public class DegreeMark extends Expression {
	private Expression operand;
	public DegreeMark(Expression operand) {
		this.operand = operand;
	}
	/**
	 * The result is the operand's acos(), evaluated at the same x.
	 */
	public RealNumber evaluate(RealNumber x) {
		return operand.evaluate(x).acos();
	}
}
