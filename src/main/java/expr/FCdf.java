/*
 * An F distribution CDF node over three operands, evaluated with DistributionMath.fDistribution
 * and a trailing false. Differentiation treats the first two operands as fixed parameters and the
 * third as the variable, producing the third operand's derivative times an FPdf over the same
 * three operands. FCdf and FPdf therefore rely on the same operand order.
 */
package expr;

import app.math.DistributionMath;

public class FCdf extends Expression {
	
	Expression first, second, third;
	
	public FCdf(Expression a, Expression b, Expression c)
	{
		first = a;
		second = b;
		third = c;
	}
	
	public Expression copy()
	{
		return new FCdf(first.copy(), second.copy(), third.copy());
	}
	
	/**
	 * Example: FCdf(3, 5, x) differentiates to x's derivative times FPdf(3, 5, x). The operands
	 * are shared by reference, not copied.
	 */
	public Expression derivative(int index)
	{
		// Differentiates only through the third argument, and only when the first two are
		// constant, using a FPdf node as the factor. Otherwise NaN.
		if (first.isConstant() && second.isConstant())
			return new Product(third.derivative(index), new FPdf(first, second, third));
		else
			return new Constant(Double.NaN);
	}
	
	public Expression substitute(Expression a, Expression b, Expression c)
	{
		return new FCdf(first.substitute(a, b, c), second.substitute(a, b, c), third.substitute(a, b,  c));
	}
	
	public Object clone() {
        return copy();
	}

	public double evaluate(double x, double y, double z)
	{
		// The trailing false goes straight to fDistribution.
		return DistributionMath.fDistribution(first.evaluate(x, y, z), second.evaluate(x, y, z),  third.evaluate(x, y, z), false);
	}
	
	public Expression simplify()
	{
		Expression a = first.simplify();
		Expression b = second.simplify();
		Expression c = third.simplify();
		// Folds only when all three simplified arguments are constant; otherwise a new node is
		// rebuilt from the simplified parts.
		if (a.isConstant() && b.isConstant() && c.isConstant())
			return new Constant(evaluate(0, 0, 0));
		// A variable in any operand keeps the node.
		return new FCdf(a, b, c);
	}
}
