/*
 * Trigamma node: evaluate routes the operand's value through apply, which calls
 * DistributionMath.digamma2. derivative chains to a Polygamma node of order 2 on the same operand.
 * simplify folds a constant operand through evaluate.
 */
package expr;

import app.math.DistributionMath;

public class Trigamma extends Expression {

	private Expression inner;

	public Trigamma(Expression a)
	{
		inner = a;
	}

	public Expression copy()
	{
		return new Trigamma(inner.copy());
	}

	public Expression derivative(int index)
	{
		// Chain rule: inner' times a Polygamma node with a constant 2 applied to inner.
		return new Product(inner.derivative(index), new Polygamma(new Constant(2), inner));
	}

	public Expression substitute(Expression a, Expression b, Expression c)
	{
		return new Trigamma(inner.substitute(a, b, c));
	}

	public Object clone() {
        return copy();
	}

	public double evaluate(double x, double y, double z)
	{
		return apply(inner.evaluate(x, y, z));
	}

	public Expression simplify()
	{
		Expression e = inner.simplify();
		// Folds to a constant when the simplified argument is constant.
		if (e.isConstant())
			return new Constant(evaluate(0, 0, 0));
		return new Trigamma(e);
	}

	/**
	 * apply is public, so callers can get the value from a double without an expression tree.
	 */
	public double apply(double x)
	{
		return DistributionMath.digamma2(x);
	}

}
