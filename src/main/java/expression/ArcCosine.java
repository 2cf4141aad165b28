/*
 * Unary tree node whose value is asin() of its operand's value; the operand is evaluated once per
 * call at the same x.
 */
package expression;

import exact.RealNumber;

public class ArcCosine extends Expression {
	private Expression operand;
	public ArcCosine(Expression operand) {
		this.operand = operand;
	}
	/**
	 * The result is the operand's asin(), evaluated at the same x.
	 */
	public RealNumber evaluate(RealNumber x) {
		return operand.evaluate(x).asin();
	}
}
