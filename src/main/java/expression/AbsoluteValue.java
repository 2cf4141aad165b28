/*
 * Unary tree node whose value is abs2() of its operand's value; x passes through unchanged and the
 * node keeps no other state.
 */
package expression;

import exact.RealNumber;

public class AbsoluteValue extends Expression {
	private Expression operand;
	public AbsoluteValue(Expression operand) {
		this.operand = operand;
	}
	/**
	 * The result is the operand's abs2(), evaluated at the same x.
	 */
	public RealNumber evaluate(RealNumber x) {
		return operand.evaluate(x).abs2();
	}
}
