/*
 * Two-operand node whose value is DistributionMath.poissonCdf(left, right). It is differentiated
 * through right only when left is constant. copy and substitute rebuild the node from transformed
 * operands, and simplify folds it when both operands reduce to constants.
 */
package expr;

import app.math.DistributionMath;

public class UpperIncompleteGamma extends Expression {

	/**
	 * In derivative's formula, left is the parameter and right is the point.
	 */
	private Expression left, right;
	
	public UpperIncompleteGamma(Expression a, Expression b)
	{
		left = a;
		right = b;
	}
	
	public Expression copy()
	{
		// This is a deep copy of both operands.
		return new UpperIncompleteGamma(left.copy(), right.copy());
	}
	
	/**
	 * For example, with left as the constant 1 and right as the variable x, derivative evaluates
	 * to -e^(-x).
	 */
	public Expression derivative(int index)
	{
		// Differentiates only through right, when left is constant: -right' * right^(left-1) *
		// e^(-right). Otherwise NaN.
		if (left.isConstant())
			return new Product(right.derivative(index), new Product(new Constant(- 1), new Product(new Power3(right, new Difference(left, new Constant(1)), false, 0, 0), new Power3(new Constant(Math.E), new Product(new Constant(- 1), right), false, 0, 0))));
		else
			return new Constant(Double.NaN);
	}
	
	public Expression substitute(Expression a, Expression b, Expression c)
	{
		return new UpperIncompleteGamma(left.substitute(a, b, c), right.substitute(a, b, c));
	}
	
	public Object clone() {
        return copy();
	}

	public double evaluate(double x, double y, double z)
	{
		// Both values go straight to poissonCdf, with no range checks here.
		return DistributionMath.poissonCdf(left.evaluate(x, y, z), right.evaluate(x, y, z));
	}
	
	public Expression simplify()
	{
		Expression a = left.simplify();
		Expression b = right.simplify();
		// Folds only when both arguments are constant.
		if (a.isConstant() && b.isConstant())
			return new Constant(evaluate(0, 0, 0));
		return new UpperIncompleteGamma(a, b);
	}
}
