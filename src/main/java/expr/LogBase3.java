/*
 * Computes the logarithm of an argument in an arbitrary base expression, using the change-of-base
 * formula. Its derivative is wrapped in Guard2 with the base as test and the argument as bound.
 * That derivative evaluates to NaN wherever either one is negative.
 */
package expr;

public class LogBase3 extends Expression {

	private Expression base, argument;

	public LogBase3(Expression a, Expression b)
	{
		base = a;
		argument = b;
	}

	public Expression copy()
	{
		return new LogBase3(base.copy(), argument.copy());
	}

	public Expression derivative(int index)
	{
		// Differentiates only the argument, treating the base as fixed: u'/(u · ln b).
		return new Guard2(base, argument, new Product(argument.derivative(index), new Divide(new Constant(1), new Product(argument,  new Ln(base)))));
	}

	public Expression substitute(Expression a, Expression b, Expression c)
	{
		return new LogBase3(base.substitute(a, b, c), argument.substitute(a, b, c));
	}

	public Object clone() {
        return copy();
	}

	public double evaluate(double x, double y, double z)
	{
		// Change of base. For example, base 2 and argument 8 give ln 8 / ln 2 = 3.
		return Math.log(argument.evaluate(x, y, z)) / Math.log(base.evaluate(x, y, z));
	}

	public Expression simplify()
	{
		Expression a = base.simplify();
		Expression b = argument.simplify();
		if (a.isConstant() && b.isConstant())
			return new Constant(evaluate(0, 0, 0));
		return new LogBase3(a, b);
	}

}
