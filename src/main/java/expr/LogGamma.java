/*
 * Evaluates DistributionMath.logGamma of its single operand and returns NaN for negative operands.
 * Differentiation applies the chain rule with a Digamma node built on the same operand. Simplify
 * folds a constant operand into a Constant.
 */
package expr;

import app.math.DistributionMath;

//  node for the natural logarithm of the gamma function
public class LogGamma extends Expression {
	
	/**
	 * Set only by the constructor; other methods wrap transformed versions of it in new nodes.
	 */
	private Expression node; /*  Operand*/
	
	public LogGamma(Expression n) {
		node = n;
	}

	@Override
	public Expression copy() {
		return new LogGamma(node.copy());
	}

	/**
	 * Digamma receives this node's own operand reference, not a copy, so the derivative tree
	 * shares that subtree with this node.
	 */
	@Override
	public Expression derivative(int k) {
		// The derivative of log-gamma is digamma, which Digamma computes, times the chain-rule factor.
		return new Product(node.derivative(k),  new Digamma(node));
	}

	@Override
	public Expression substitute(Expression x, Expression y, Expression z) {
		return new LogGamma(node.substitute(x, y, z));
	}

	@Override
	public Object clone() {
		return copy();
	}

	@Override
	public double evaluate(double x, double y, double z) {
		double x1 = node.evaluate(x, y, z);
		// Negative operands give NaN before logGamma is called; zero still reaches it.
		if (x1 < 0) {
			return Double.NaN;
		} else {
			return DistributionMath.logGamma(x1);
		}
	}

	@Override
	public Expression simplify() {
		Expression x = node.simplify();
		if (x.isConstant()) {
			// The folded value goes through evaluate, so a negative constant operand folds to a
			// NaN Constant.
			return new Constant(evaluate(0, 0, 0));
		} else {
			return new LogGamma(x);
		}
	}

}
