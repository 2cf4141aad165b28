/*
 * Evaluates DistributionMath.geometricCdf on two operands taken at the same point. Copy,
 * substitute and simplify each recurse into both operands and build a fresh node instead of
 * editing this one. Simplify collapses the node to a Constant once both operands simplify to
 * constants.
 */
package expr;

import app.math.DistributionMath;

/**
 * Geometric distribution CDF, DistributionMath.geometricCdf(p, k); it has no derivative.
 */
public class GeometricCdf extends Expression {
	Expression first;
	Expression second;

	public GeometricCdf(Expression first, Expression second) {
		this.first = first;
		this.second = second;
	}

	@Override
	public Expression copy() {
		return new GeometricCdf(first.copy(), second.copy());
	}

	@Override
	public Expression derivative(int variable) {
		// Ignores the operands and the variable index and returns a NaN constant.
		return new Constant(Double.NaN);
	}

	@Override
	public Expression substitute(Expression xE, Expression yE, Expression zE) {
		return new GeometricCdf(first.substitute(xE, yE, zE), second.substitute(xE, yE, zE));
	}

	@Override
	public Object clone() {
		return copy();
	}

	@Override
	public double evaluate(double x, double y, double z) {
		// first goes in as the first argument and second as the second, so swapping them changes
		// the value.
		return DistributionMath.geometricCdf(first.evaluate(x, y, z), second.evaluate(x, y, z));
	}

	@Override
	public Expression simplify() {
		Expression simpleFirst = first.simplify();
		Expression simpleSecond = second.simplify();
		if (simpleFirst.isConstant() && simpleSecond.isConstant()) {
			// Evaluates the unsimplified operands at the origin; the point is arbitrary because
			// both simplified forms are constant.
			return new Constant(evaluate(0, 0, 0));
		}
		return new GeometricCdf(simpleFirst, simpleSecond);
	}
}
