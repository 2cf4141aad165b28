/*
 * Tree node that finds a root of left minus right between two bound expressions. The bounds are
 * evaluated at x and converted to double. They are then handed, together with an expr tree built
 * once in the constructor, to DistributionMath.
 */
package expression;

import app.math.DistributionMath;
import contour.ExpressionParser3;
import contour.Token;
import exact.RealNumber;

public class SolveInInterval extends Expression {
	Expression lower, upper;
	expr.Expression solver;
	public SolveInInterval(Expression l, Expression r, Token[] left, Token[] right) {
		lower = l;
		upper = r;
		solver = new expr.Difference(ExpressionParser3.parseSum(left),
				ExpressionParser3.parseSum(right)).simplify();
	}
	/**
	 * The upper bound is evaluated before the lower one.
	 */
	public RealNumber evaluate(RealNumber x) {
		double a = upper.evaluate(x).toDouble(), b = lower.evaluate(x).toDouble();
		// Equal bounds take a separate interval search instead of findRoot.
		if (a == b) return RealNumber.fromDouble(DistributionMath.findRootInInterval(solver, a, b));
		// The lower bound is passed first, so the search runs from b to a.
		double y = DistributionMath.findRoot(solver, b, a);
		// Only this path simplifies the RealNumber; the equal-bounds result is returned just as
		// fromDouble gives it.
		return RealNumber.fromDouble(y).simplify();
	}
}
