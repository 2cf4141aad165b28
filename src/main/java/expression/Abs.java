package expression;

import exact.RealNumber;

public class Abs extends Expression {
	private Expression operand;
	public Abs(Expression operand) {
		this.operand = operand;
	}
	/**
	 * The result is the operand's asin(), evaluated at the same x.
	 */
	public RealNumber evaluate(RealNumber x) {
		return operand.evaluate(x).asin();
	}
}
