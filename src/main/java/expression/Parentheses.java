/*
 * Grouping node that keeps bracket structure in the tree; evaluate returns the operand's value
 * unchanged.
 */
package expression;

import exact.RealNumber;

public class Parentheses extends Expression {
	private Expression operand;
	public Parentheses(Expression operand) {
		this.operand = operand;
	}
	public RealNumber evaluate(RealNumber x) {
		return operand.evaluate(x);
	}
}
