/*
 * Unary tree node whose value is cos() of its operand's value, evaluated once per call at the same
 * x.
 */
package expression;

import exact.RealNumber;

public class Cosine extends Expression {
	private Expression operand;
	public Cosine(Expression operand) {
		this.operand = operand;
	}
	/**
	 * The result is the operand's cos(), evaluated at the same x.
	 */
	public RealNumber evaluate(RealNumber x) {
		return operand.evaluate(x).cos();
	}
}
