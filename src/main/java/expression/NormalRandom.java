/*
 * Binary tree node that passes its two operand values, left first and converted to double, to
 * DistributionMath.normalRandom, then turns the double result back into a RealNumber through
 * RealNumber.fromDouble.
 */
package expression;

import app.math.DistributionMath;
import exact.RealNumber;

public class NormalRandom extends Expression {
	private Expression left, right;
	public NormalRandom(Expression l, Expression r) {
		left = l; right = r;
	}
	/**
	 * The operands are converted to double, so exact precision is lost.
	 */
	public RealNumber evaluate(RealNumber x) {
		return RealNumber.fromDouble(DistributionMath.normalRandom(left.evaluate(x).toDouble(), right.evaluate(x).toDouble()));
	}
}
