/*
 * Binary tree node that passes its two operand values, left first, to
 * DistributionMath.uniformRandom and turns the double result back into a RealNumber.
 */
package expression;

import app.math.DistributionMath;
import exact.RealNumber;

public class UniformRandom extends Expression {
	private Expression left, right;
	public UniformRandom(Expression l, Expression r) {
		left = l; right = r;
	}
	/**
	 * The operands are converted to double before the call, so exact precision is lost.
	 */
	public RealNumber evaluate(RealNumber x) {
		return RealNumber.fromDouble(DistributionMath.uniformRandom(left.evaluate(x).toDouble(), right.evaluate(x).toDouble()));
	}
}
