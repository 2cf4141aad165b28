/*
 * The variable itself: evaluate returns the x passed in, unchanged.
 */
package expression;

import exact.RealNumber;

public class Variable extends Expression {
	public Variable() {}
	public RealNumber evaluate(RealNumber x) {
		return x;
	}
}
