/*
 * Wraps a value expression so that it is defined only where a condition expression evaluates above
 * 1 and is NaN elsewhere. derivative and simplify act on the value and keep the condition as it
 * is.
 */
package expr;

public class GreaterThanGuard extends Expression {
	/**
	 * Package-private, unlike value.
	 */
	Expression condition;
    private Expression value;

    public GreaterThanGuard(Expression condition, Expression value) {
		this.condition = condition;
        this.value = value;
    }

    @Override
    public Expression copy() {
        return new GreaterThanGuard(condition.copy(), value.copy());
    }

    @Override
    public Expression derivative(int variable) {
        return new GreaterThanGuard(condition, value.derivative(variable));
    }

    @Override
    public Expression substitute(Expression xE, Expression yE, Expression zE) {
        // Substitution is applied to both the condition and the value.
        return new GreaterThanGuard(condition.substitute(xE, yE, zE), value.substitute(xE, yE, zE));
    }

    @Override
    public Object clone() {
        return copy();
    }

    @Override
    public double evaluate(double x, double y, double z) {
        // The test is strict: a condition of exactly 1, or NaN, yields NaN, while 1.0001 returns
        // the value.
        if (condition.evaluate(x, y, z) > 1) {
            return value.evaluate(x, y, z);
        } else {
            return Double.NaN;
        }
    }

    @Override
    public Expression simplify() {
        Expression v = value.simplify();
        return new GreaterThanGuard(condition, v);
    }
}
