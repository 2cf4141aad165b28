/*
 * Unary tree node whose value is tan() of its operand's value; the operand is evaluated once per
 * call at the same x.
 */
package expression;

import exact.RealNumber;

public class ArcTangent extends Expression {
	private Expression operand;
	public ArcTangent(Expression operand) {
		this.operand = operand;
	}
	/**
	 * The result is the operand's tan(), evaluated at the same x.
	 */
	public RealNumber evaluate(RealNumber x) {
		return operand.evaluate(x).tan();
	}
}
