/*
 * Unary tree node whose value is sin() of its operand's value; the operand is evaluated once per
 * call, and x passes through unchanged.
 */
package expression;

import exact.RealNumber;

public class ArcSine extends Expression {
	private Expression operand;
	public ArcSine(Expression operand) {
		this.operand = operand;
	}
	/**
	 * The result is the operand's sin() (the arcsine in the current angle unit), evaluated at the same x.
	 */
	public RealNumber evaluate(RealNumber x) {
		return operand.evaluate(x).sin();
	}
}
