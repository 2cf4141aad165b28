/*
 * Computes the base-10 logarithm of one inner expression through Math.log10. It folds into a
 * Constant when the inner expression simplifies to a constant.
 */
package expr;

public class Log10 extends Expression {

	private Expression inner;

	public Log10(Expression i)
	{
		inner = i;
	}

	public Expression copy()
	{
		return new Log10(inner.copy());
	}

	public Expression derivative(int index)
	{
		// d/dx log10(u) = u' · 1/(u · ln 10), with the result wrapped in a Guarded node built from
		// inner.
		return new Guarded(inner, new Product(inner.derivative(index),
				new Divide(new Constant(1),
						new Product(inner, new Ln(new Constant(10))))));
	}

	public Expression substitute(Expression a, Expression b, Expression c)
	{
		return new Log10(inner.substitute(a, b, c));
	}

	public Object clone() {
        return copy();
	}

	public double evaluate(double x, double y, double z)
	{
		return Math.log10(inner.evaluate(x, y, z));
	}

	public Expression simplify()
	{
		Expression i = inner.simplify();
		// A constant inner expression is folded by evaluating at zeros, the only arguments that
		// evaluate needs here.
		if (i.isConstant())
			return new Constant(evaluate(0, 0, 0));
		return new Log10(i);
	}
}
