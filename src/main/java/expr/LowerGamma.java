/*
 * Two-operand node in which left plays s and right plays x of the lower incomplete gamma function.
 * Evaluation hands both values to DistributionMath. Simplification folds the node to a Constant
 * when both operands reduce to constants. Differentiation works only through right, and only while
 * left is constant.
 */
package expr;

import app.math.DistributionMath;

/**
 * Lower incomplete gamma function, DistributionMath.incompleteGammaLower(s, x).
 */
public class LowerGamma extends Expression {

	/**
	 * Set only by the constructor; every method builds new nodes rather than reassigning these.
	 */
	private Expression left, right;

	public LowerGamma(Expression a, Expression b) {
		left = a;
		right = b;
	}

	@Override
	public Expression copy() {
		return new LowerGamma(left.copy(), right.copy());
	}

	/**
	 * Example: with left = 2 the tree is right' * right^(2-1) * e^(-right). The exponent left-1
	 * stays a Difference node rather than a number, and left and right are shared with the result,
	 * not copied.
	 */
	@Override
	public Expression derivative(int index) {
		// Differentiates only through right, when left is constant: right' * right^(left-1) *
		// e^(-right). Otherwise NaN.
		if (left.isConstant())
			return new Product(right.derivative(index), new Product(new Power3(right, new Difference(left, new Constant(1)), false, 0, 0), new Power3(new Constant(Math.E), new Product(new Constant(- 1), right), false, 0, 0)));
		else
			return new Constant(Double.NaN);
	}

	@Override
	public Expression substitute(Expression a, Expression b, Expression c) {
		// Both operands receive the same substitution arguments and keep their s and x roles.
		return new LowerGamma(left.substitute(a, b, c), right.substitute(a, b, c));
	}

	@Override
	public Object clone() {
		return copy();
	}

	@Override
	public double evaluate(double x, double y, double z) {
		return DistributionMath.incompleteGammaLower(left.evaluate(x, y, z), right.evaluate(x, y, z));
	}

	@Override
	public Expression simplify() {
		Expression a = left.simplify();
		Expression b = right.simplify();
		if (a.isConstant() && b.isConstant())
			return new Constant(evaluate(0, 0, 0));
		// A node where either operand is non-constant is rebuilt from the simplified pair.
		return new LowerGamma(a, b);
	}
}
