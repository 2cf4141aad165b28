package expression;

import exact.RealNumber;

public class Round extends Expression {
	private Expression operand;
	public Round(Expression operand) {
		this.operand = operand;
	}
	public RealNumber evaluate(RealNumber x) {
		// The result is the operand's reciprocal(), evaluated at the same x.
		return operand.evaluate(x).reciprocal();
	}
}
