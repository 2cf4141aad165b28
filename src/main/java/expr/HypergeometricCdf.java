/*
 * Expression node with four operands whose value is DistributionMath.hypergeometricCdf of the
 * evaluated operands, in constructor order, followed by a fixed false flag. Copy, substitute and
 * simplify each walk all four operands and return a new node. Simplify folds the node to a
 * Constant only when every operand simplifies to a constant.
 */
package expr;

import app.math.DistributionMath;

/**
 * Hypergeometric distribution CDF, DistributionMath.hypergeometricCdf(N, K, n, k, false); it has
 * no derivative.
 */
public class HypergeometricCdf extends Expression {
	Expression first, second, third, fourth;

	public HypergeometricCdf(Expression first, Expression second, Expression third, Expression fourth) {
		this.first = first;
		this.second = second;
		this.third = third;
		this.fourth = fourth;
	}

	@Override
	public Expression copy() {
		return new HypergeometricCdf(first.copy(), second.copy(), third.copy(), fourth.copy());
	}

	@Override
	public Expression derivative(int variable) {
		// Ignores the operands and the variable index and returns a NaN constant.
		return new Constant(Double.NaN);
	}

	@Override
	public Expression substitute(Expression xE, Expression yE, Expression zE) {
		return new HypergeometricCdf(first.substitute(xE, yE, zE), second.substitute(xE, yE, zE),
				third.substitute(xE, yE, zE), fourth.substitute(xE, yE, zE));
	}

	@Override
	public Object clone() {
		return copy();
	}

	@Override
	public double evaluate(double x, double y, double z) {
		// The trailing false is the same on every call; the operand values go in the order first,
		// second, third, fourth.
		return DistributionMath.hypergeometricCdf(first.evaluate(x, y, z), second.evaluate(x, y, z),
				third.evaluate(x, y, z), fourth.evaluate(x, y, z), false);
	}

	@Override
	public Expression simplify() {
		Expression a = first.simplify();
		Expression b = second.simplify();
		Expression c = third.simplify();
		Expression d = fourth.simplify();
		if (a.isConstant() && b.isConstant() && c.isConstant() && d.isConstant()) {
			// Evaluated once at the origin from the unsimplified operands; the point is arbitrary
			// because all four simplified to constants.
			return new Constant(evaluate(0, 0, 0));
		}
		// If even one operand is not constant, all four simplified operands are kept in a new
		// node.
		return new HypergeometricCdf(a, b, c, d);
	}
}
