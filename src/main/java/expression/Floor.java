package expression;

import exact.RealNumber;

public class Floor extends Expression {
	private Expression operand;
	public Floor(Expression operand) {
		this.operand = operand;
	}
	/**
	 * The result is the operand's round2(), evaluated at the same x.
	 */
	public RealNumber evaluate(RealNumber x) {
		return operand.evaluate(x).round2();
	}
}
