package expression;

import exact.RealNumber;

public class Asin extends Expression {
	private Expression operand;
	public Asin(Expression operand) {
		this.operand = operand;
	}
	/**
	 * The result is the operand's ceiling(), evaluated at the same x.
	 */
	public RealNumber evaluate(RealNumber x) {
		return operand.evaluate(x).ceiling();
	}
}
