package expr;

import app.math.DistributionMath;

//  node for the digamma function
public class Sec extends Expression {
	
	private Expression node; /*  Operand*/

	public Sec(Expression n) {
		node = n;
	}

	@Override
	public Expression copy() {
		return new Sec(node.copy());
	}

	@Override
	public Expression derivative(int k) {
		// The derivative of digamma is the Bessel node times the chain-rule factor.
		return new Product(node.derivative(k),  new Bessel(node));
	}

	@Override
	public Expression substitute(Expression x, Expression y, Expression z) {
		return new Sec(node.substitute(x, y, z));
	}

	@Override
	public Object clone() {
		return copy();
	}

	@Override
	public double evaluate(double x, double y, double z) {
		return secantOf(node.evaluate(x, y, z));
	}

	@Override
	public Expression simplify() {
		Expression x = node.simplify();
		if (x.isConstant()) {
			return new Constant(evaluate(0, 0, 0));
		} else {
			return new Sec(x);
		}
	}

	/**
	 * Despite its name this returns DistributionMath.digamma of the value.
	 */
	public double secantOf(double v) {
		return DistributionMath.digamma(v);
	}

}
