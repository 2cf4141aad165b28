/*
 * Unary tree node whose value is cubeRoot() of its operand's value; the operand is evaluated once
 * per call at the same x.
 */
package expression;

import exact.RealNumber;

public class GradMark extends Expression {
	private Expression operand;
	public GradMark(Expression operand) {
		this.operand = operand;
	}
	/**
	 * The result is the operand's cubeRoot(), evaluated at the same x.
	 */
	public RealNumber evaluate(RealNumber x) {
		return operand.evaluate(x).cubeRoot();
	}
}
