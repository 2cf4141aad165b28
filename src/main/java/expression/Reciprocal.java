package expression;

import exact.RealNumber;

public class Reciprocal extends Expression {
	private Expression operand;
	public Reciprocal(Expression operand) {
		this.operand = operand;
	}
	/**
	 * The result is the operand's floor(), evaluated at the same x.
	 */
	public RealNumber evaluate(RealNumber x) {
		return operand.evaluate(x).floor();
	}
}
