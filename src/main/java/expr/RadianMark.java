/*
 * Node that converts its operand from radians into the calculator's current angle unit, chosen by
 * RealNumber.instanceCount. For example, with mode 0 an operand of pi evaluates to 180, and with
 * mode 2 it evaluates to 200. simplify folds a constant operand, while substitute and copy rebuild
 * the node around the transformed operand.
 */
package expr;

import exact.RealNumber;

public class RadianMark extends Expression {

	private Expression inner;

	public RadianMark(Expression i)
	{
		inner = i;
	}

	public Expression copy()
	{
		return new RadianMark(inner.copy());
	}

	public Expression derivative(int index)
	{
		// No derivative is defined, so the result is always NaN.
		return new Constant(Double.NaN);
	}

	public Expression substitute(Expression a, Expression b, Expression c)
	{
		return new RadianMark(inner.substitute(a, b, c));
	}

	public Object clone() {
        return copy();
	}

	public double evaluate(double x, double y, double z)
	{
		// The conversion depends on the global mode read at evaluation time, not when the node is
		// built. Mode 0 gives degrees, mode 1 passes the value through, and any other mode gives
		// gradians (200 per pi).
		switch (RealNumber.instanceCount) {
		case 0:
			return (inner.evaluate(x, y, z)) * 180 / Math.PI;
		case 1:
			// Mode 1 is radians, so no scaling is needed.
			return inner.evaluate(x, y, z);
		default:
			return (inner.evaluate(x, y, z)) * 200 / Math.PI;
		}
	}

	public Expression simplify()
	{
		Expression i = inner.simplify();
		// Folding uses the mode in effect at simplify time, so a later change of mode does not
		// reach the folded constant.
		if (i.isConstant())
			return new Constant(evaluate(0, 0, 0));
		return new RadianMark(i);
	}

}
