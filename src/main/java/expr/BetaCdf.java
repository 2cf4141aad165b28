package expr;

import app.math.DistributionMath;

public class BetaCdf extends Expression {
	Expression first, second, third;

	public BetaCdf(Expression a, Expression b, Expression c)
	{
		first = a;
		second = b;
		third = c;
	}

	public Expression copy()
	{
		return new BetaCdf(first.copy(), second.copy(), third.copy());
	}

	public Expression derivative(int index)
	{
		// Differentiates only through the third argument, and only when the first two are
		// constant; any other case gives NaN.
		if (first.isConstant() && second.isConstant())
			return new Product(third.derivative(index), new BetaPdf(first, second, third));
		else
			return new Constant(Double.NaN);
	}

	public Expression substitute(Expression a, Expression b, Expression c)
	{
		return new BetaCdf(first.substitute(a, b, c), second.substitute(a, b, c), third.substitute(a, b,  c));
	}

	public Object clone() {
        return copy();
	}

	public double evaluate(double x, double y, double z)
	{
		// The final false is passed straight through to betaQuantile.
		return DistributionMath.betaQuantile(first.evaluate(x, y, z), second.evaluate(x, y, z),  third.evaluate(x, y, z), false);
	}

	public Expression simplify()
	{
		Expression a = first.simplify();
		Expression b = second.simplify();
		Expression c = third.simplify();
		// Folds only when all three simplified arguments are constant, since evaluate then ignores
		// x, y and z.
		if (a.isConstant() && b.isConstant() && c.isConstant())
			return new Constant(evaluate(0, 0, 0));
		return new BetaCdf(a, b, c);
	}
}
