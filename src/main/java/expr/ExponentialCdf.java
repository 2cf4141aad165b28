/*
 * An exponential distribution CDF node over two operands, named dividend and divisor, evaluated
 * with DistributionMath.exponentialCdf in that order. Its derivative uses ExponentialPdf with the
 * same operand order, so the first operand acts as the fixed parameter and the second as the
 * variable.
 */
package expr;

import app.math.DistributionMath;

public class ExponentialCdf extends Expression {

	Expression dividend, divisor;

	public ExponentialCdf(Expression a, Expression b)
	{
		dividend = a;
		divisor = b;
	}

	public Expression copy()
	{
		return new ExponentialCdf(dividend.copy(), divisor.copy());
	}

	/**
	 * Example: with dividend the constant 2 and divisor x, the result is x's derivative times
	 * ExponentialPdf(2, x).
	 */
	public Expression derivative(int index)
	{
		// Differentiates only through divisor, when dividend is constant, using a ExponentialPdf node as
		// the factor. Otherwise NaN.
		if (dividend.isConstant())
			return new Product(divisor.derivative(index), new ExponentialPdf(dividend, divisor));
		else
			return new Constant(Double.NaN);
	}

	public Expression substitute(Expression a, Expression b, Expression c)
	{
		return new ExponentialCdf(dividend.substitute(a, b, c), divisor.substitute(a, b, c));
	}

	public Object clone() {
        return copy();
	}

	public double evaluate(double x, double y, double z)
	{
		// Both values are passed unchanged to exponentialCdf.
		return DistributionMath.exponentialCdf(dividend.evaluate(x, y, z), divisor.evaluate(x, y, z));
	}

	public Expression simplify()
	{
		Expression a = dividend.simplify();
		Expression b = divisor.simplify();
		// Folds when both simplified arguments are constant.
		if (a.isConstant() && b.isConstant())
			return new Constant(evaluate(0, 0, 0));
		// Otherwise a new node holds the simplified operands, so this instance is not modified.
		return new ExponentialCdf(a, b);
	}
}
