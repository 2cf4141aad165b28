/*
 * Copy, substitute and simplify each recurse into both operands and return a new node; this class
 * never reassigns its fields after construction. Simplification collapses the node to a Constant
 * once both operands reduce to constants.
 */
package expr;

import app.math.DistributionMath;

/**
 * Node whose value is DistributionMath.poissonCdf(first, second, false); it has no derivative.
 */
public class PoissonCdf extends Expression {
	/**
	 * Package-private operands whose order is the argument order for poissonCdf.
	 */
	Expression first;
	Expression second;

	public PoissonCdf(Expression first, Expression second) {
		this.first = first;
		this.second = second;
	}

	@Override
	public Expression copy() {
		return new PoissonCdf(first.copy(), second.copy());
	}

	@Override
	public Expression derivative(int variable) {
		// No derivative is offered, so any derivative request yields the NaN constant.
		return new Constant(Double.NaN);
	}

	@Override
	public Expression substitute(Expression xE, Expression yE, Expression zE) {
		return new PoissonCdf(first.substitute(xE, yE, zE), second.substitute(xE,
				yE, zE));
	}

	@Override
	public Object clone() {
		return copy();
	}

	@Override
	public double evaluate(double x, double y, double z) {
		// The trailing false is fixed on every call; first and second are evaluated at the same
		// point.
		return DistributionMath.poissonCdf(first.evaluate(x, y, z),
				second.evaluate(x, y, z), false);

	}

	@Override
	public Expression simplify() {
		Expression simpleFirst = first.simplify();
		Expression simpleSecond = second.simplify();
		if (simpleFirst.isConstant() && simpleSecond.isConstant()) {
			// Folded only when both operands are constant.
			return new Constant(evaluate(0, 0, 0));
		}
		// Otherwise a new node keeps the simplified operands and this node is unchanged.
		return new PoissonCdf(simpleFirst, simpleSecond);
	}

}
