/*
 * Tree node that finds a root of left = right. The two token lists are parsed by ExpressionParser3
 * into an expr tree of their difference, and DistributionMath.findFirstRoot searches that tree.
 */
package expression;

import app.math.DistributionMath;
import contour.ExpressionParser3;
import contour.Token;
import exact.RealNumber;

public class SolveEquation extends Expression {
	expr.Expression solver;
	/**
	 * The solver is built once from left minus right, simplified; evaluation searches it for a
	 * root.
	 */
	public SolveEquation(Token[] left, Token[] right) {
		solver = new expr.Difference(ExpressionParser3.parseSum(left),
				ExpressionParser3.parseSum(right)).simplify();
	}
	/**
	 * Ignores x, so every call runs the same root search.
	 */
	public RealNumber evaluate(RealNumber x) {
		double y = DistributionMath.findFirstRoot(solver);
		return RealNumber.fromDouble(y);
	}
}
