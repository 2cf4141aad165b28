/*
 * A gamma distribution CDF node with two parameter operands and a point operand, evaluated with
 * false as the final argument. The derivative exists only for constant parameters: it is the
 * point's derivative times a GammaPdf over the same three operands, so both classes must keep the
 * same operand order.
 */
package expr;

import app.math.DistributionMath;

/**
 * Gamma distribution CDF, DistributionMath.gammaCdf(alpha, beta, x, false).
 */
public class GammaCdf extends Expression {
	Expression first, second, third;

	public GammaCdf(Expression a, Expression b, Expression c) {
		first = a;
		second = b;
		third = c;
	}

	@Override
	public Expression copy() {
		return new GammaCdf(first.copy(), second.copy(), third.copy());
	}

	/**
	 * Example: GammaCdf(2, 1, x) differentiates to x's derivative times GammaPdf(2, 1, x).
	 */
	@Override
	public Expression derivative(int index) {
		// Differentiates only through the third argument, when the first two are constant: the
		// result is the gamma density. Any other case gives NaN.
		if (first.isConstant() && second.isConstant())
			return new Product(third.derivative(index), new GammaPdf(first, second, third));
		else
			return new Constant(Double.NaN);
	}

	@Override
	public Expression substitute(Expression a, Expression b, Expression c) {
		return new GammaCdf(first.substitute(a, b, c), second.substitute(a, b, c), third.substitute(a, b, c));
	}

	@Override
	public Object clone() {
		return copy();
	}

	@Override
	public double evaluate(double x, double y, double z) {
		return DistributionMath.gammaCdf(first.evaluate(x, y, z), second.evaluate(x, y, z), third.evaluate(x, y, z), false);
	}

	@Override
	public Expression simplify() {
		Expression a = first.simplify();
		Expression b = second.simplify();
		Expression c = third.simplify();
		// Folding needs all three simplified operands constant; evaluate then reads the original
		// operands.
		if (a.isConstant() && b.isConstant() && c.isConstant())
			return new Constant(evaluate(0, 0, 0));
		// Any varying operand keeps the node, rebuilt from the simplified parts.
		return new GammaCdf(a, b, c);
	}
}
