/*
 * A digamma node: evaluation routes the operand's value through secantOf, which calls
 * DistributionMath.digamma. Differentiation multiplies the operand's derivative by a Trigamma node
 * over the same operand. Gamma builds instances of this class in its derivative.
 */
package expr;

import app.math.DistributionMath;

//  node for the digamma function
public class Digamma extends Expression {
	
	private Expression node; /*  Operand*/

	public Digamma(Expression n) {
		node = n;
	}

	@Override
	public Expression copy() {
		return new Digamma(node.copy());
	}

	@Override
	public Expression derivative(int k) {
		// The derivative of digamma is the Trigamma node times the chain-rule factor.
		return new Product(node.derivative(k),  new Trigamma(node));
	}

	@Override
	public Expression substitute(Expression x, Expression y, Expression z) {
		return new Digamma(node.substitute(x, y, z));
	}

	@Override
	public Object clone() {
		return copy();
	}

	@Override
	public double evaluate(double x, double y, double z) {
		// Both evaluate and simplify go through the public secantOf, so a subclass overriding it
		// would change folded constants as well.
		return secantOf(node.evaluate(x, y, z));
	}

	@Override
	public Expression simplify() {
		Expression x = node.simplify();
		if (x.isConstant()) {
			return new Constant(evaluate(0, 0, 0));
		} else {
			return new Digamma(x);
		}
	}

	/**
	 * Despite its name this returns DistributionMath.digamma of the value.
	 */
	public double secantOf(double v) {
		return DistributionMath.digamma(v);
	}

}
