/*
 * Base of the expression tree; every node computes a RealNumber given the variable's value x.
 */
package expression;

import exact.RealNumber;

public abstract class Expression {
	public abstract RealNumber evaluate(RealNumber x);
}
