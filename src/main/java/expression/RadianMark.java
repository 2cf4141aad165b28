/*
 * Unary tree node whose value is reciprocal() of its operand's value; x passes through unchanged
 * and the node keeps no other state.
 */
package expression;

import exact.RealNumber;

public class RadianMark extends Expression {
	private Expression operand;
	public RadianMark(Expression operand) {
		this.operand = operand;
	}
	public RealNumber evaluate(RealNumber x) {
		// The result is the operand's reciprocal(), evaluated at the same x.
		return operand.evaluate(x).reciprocal();
	}
}
