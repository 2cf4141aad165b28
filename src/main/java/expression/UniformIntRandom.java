/*
 * Binary tree node that passes its two operand values, left first and converted to double, to
 * DistributionMath.uniformIntRandom and returns the result as a RealNumber.
 */
package expression;

import app.math.DistributionMath;
import exact.DoubleNumber;
import exact.RealNumber;

public class UniformIntRandom extends Expression {
	private Expression left, right;
	public UniformIntRandom(Expression l, Expression r) {
		left = l; right = r;
	}
	public RealNumber evaluate(RealNumber x) {
		// Both operands are evaluated on every call, so results can differ between calls.
		double y = DistributionMath.uniformIntRandom(left.evaluate(x).toDouble(), right.evaluate(x).toDouble());
		// A NaN result is mapped to the shared NAN constant rather than wrapped as a Constant.
		if (Double.isNaN(y)) return DoubleNumber.NAN;
		// Any non-NaN result goes through Constant.evaluate at x to become a RealNumber.
		return new Constant(y).evaluate(x);
	}
}
