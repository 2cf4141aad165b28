/*
 * Polygamma expression node: it holds an order n and an argument k and evaluates through
 * DistributionMath.polygamma. It caches the coefficient table that call takes, so repeated
 * evaluations at one order skip rebuilding it. combine is the shared numeric path for both
 * evaluate and the folding in simplify. derivative raises the order by one and applies the chain
 * rule through k.
 */
package expr;

import app.math.DistributionMath;

public class Polygamma extends Expression {

	private Expression n, k;
	/**
	 * -1 means no table has been built yet.
	 */
	private int lastN = - 1;
	/**
	 * This cache belongs to this instance alone; copy builds a new node, so each copy starts with
	 * no table and a lastN of -1.
	 */
	private double[][] coefficients = null;

	public Polygamma(Expression n, Expression k)
	{
		this.n = n;
		this.k = k;
	}

	public Expression copy()
	{
		return new Polygamma(n.copy(), k.copy());
	}

	public Expression derivative(int index)
	{
		// A derivative is formed only when n is constant; otherwise the result is NaN.
		if (n.isConstant()) {
			// The rule is d/dx psi_n(k) = k' * psi_(n+1)(k); the n and k subtrees are shared with
			// this node, not copied.
			return new Product(k.derivative(index), new Polygamma(new SumNode(n,
					new Constant(1)), k));
		}
		else
			return new Constant(Double.NaN);
	}

	public Expression substitute(Expression a, Expression b, Expression c)
	{
		return new Polygamma(n.substitute(a, b, c), k.substitute(a, b, c));
	}

	public Object clone() {
        return copy();
	}

	public double evaluate(double x, double y, double z)
	{
		return combine(n.evaluate(x, y, z), k.evaluate(x, y, z));
	}

	public Expression simplify()
	{
		Expression n1 = n.simplify();
		Expression k1 = k.simplify();
		if (n1.isConstant() && k1.isConstant())
			return new Constant(evaluate(0, 0, 0));
		return new Polygamma(n1, k1);
	}

	public double combine(double n, double k)
	{
		// Accepts only whole n in 0 to 100; fractional, negative or larger n yields NaN before any
		// table work.
		if (n % 1 != 0 || n < 0 || n > 100)
			return Double.NaN;

		// Rebuilds the coefficient table only when n changes, so repeated calls with the same n
		// reuse it. With n of 0 or 1 no table is built, and coefficients stays null or keeps the
		// previous table.
		if (n != lastN || coefficients == null) {
			if (n > 1)
				coefficients = DistributionMath.coefficientTable(lastN = (int) n);
		}
		return DistributionMath.polygamma(n, k, coefficients);
	}
}
