/*
 * Node that yields value only where selector lies in the range 0 to 1, and NaN elsewhere. For
 * example, a selector of 0.5 returns value's result, while 1.2 or -0.1 give NaN. derivative
 * differentiates only value and keeps selector as the guard.
 */
package expr;

public class UnitIntervalGuard extends Expression {

	Expression selector;
	Expression value;

	public UnitIntervalGuard(Expression a, Expression b)
	{
		selector = a;
		value = b;
	}

	public Expression copy()
	{
		return new UnitIntervalGuard(selector.copy(), value.copy());
	}

	public Expression derivative(int index)
	{
		// The derivative keeps the same selector, so the same range applies to it.
		return new UnitIntervalGuard(selector, value.derivative(index));
	}

	public Expression substitute(Expression a, Expression b, Expression c)
	{
		return new UnitIntervalGuard(selector.substitute(a, b, c), value.substitute(a, b, c));
	}

	public Object clone() {
        return copy();
	}

	public double evaluate(double x, double y, double z)
	{
		// selector is evaluated first, and value is evaluated only inside the range.
		double s = selector.evaluate(x, y, z);
		// value is returned only where the selector lies in the closed range 0 to 1; elsewhere the
		// result is NaN, and the bounds are inclusive.
		if (s >= 0 && s <= 1)
			return value.evaluate(x, y, z);
		else
			return Double.NaN;
	}

	public Expression simplify()
	{
		// Never folds to a constant, even when both parts are constant.
		return new UnitIntervalGuard(selector.simplify(), value.simplify());
	}

}
