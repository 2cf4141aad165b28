/*
 * Wraps a branch expression so that it yields NaN wherever either of two other expressions, test
 * and bound, evaluates negative. Differentiation changes only the branch. Simplification rewrites
 * the branch and test but passes bound through as it was.
 */
package expr;

public class Guard2 extends Expression {

	private Expression bound, branch;
	Expression test;

	public Guard2(Expression b, Expression c, Expression d)
	{
		test = b;
		bound = c;
		branch = d;
	}

	@Override
	public Expression copy() {
		return new Guard2(test.copy(), bound.copy(), branch.copy());
	}

	@Override
	public Expression derivative(int index) {
		// The test and bound are reused unchanged, so the derivative keeps the original domain
		// check.
		return new Guard2(test, bound, branch.derivative(index));
	}

	@Override
	public Expression substitute(Expression x, Expression y, Expression z) {
		// Substitution is applied to the test, the bound and the branch.
		return new Guard2(test.substitute(x, y, z), bound.substitute(x, y, z), branch.substitute(x, y, z));
	}

	@Override
	public Object clone() {
        return copy();
	}

	@Override
	public double evaluate(double x, double y, double z) {
		double d = test.evaluate(x, y, z);
		// Both conditions are checked on every evaluation. For example, a bound of −1 returns NaN
		// even when the test is 5.
		if (bound.evaluate(x, y, z) < 0 || d < 0)
			return Double.NaN;
		return branch.evaluate(x, y, z);
	}

	@Override
	public Expression simplify() {
		Expression e = branch.simplify();
		Expression d = test.simplify();
		// The bound is passed on without simplifying it.
		return new Guard2(d, bound, e);
	}
}
