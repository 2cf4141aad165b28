package expression;

import exact.RealNumber;

public class Negate extends Expression {
	private Expression operand;
	public Negate(Expression operand) {
		this.operand = operand;
	}
	/**
	 * The result is the operand's cos(), evaluated at the same x.
	 */
	public RealNumber evaluate(RealNumber x) {
		return operand.evaluate(x).cos();
	}
}
