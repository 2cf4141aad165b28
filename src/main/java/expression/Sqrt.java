/*
 * Node returning the squareRoot of its operand's value for the given x.
 */
package expression;

import exact.RealNumber;

public class Sqrt extends Expression {
	private Expression operand;
	public Sqrt(Expression operand) {
		this.operand = operand;
	}
	public RealNumber evaluate(RealNumber x) {
		return operand.evaluate(x).squareRoot();
	}
}
