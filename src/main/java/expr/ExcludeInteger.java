/*
 * Wraps a value expression so that it becomes NaN wherever a separate operand evaluates to an
 * integer. derivative and simplify act only on the value and keep the operand unchanged, so the
 * excluded points carry over to the result.
 */
package expr;

public class ExcludeInteger extends Expression {
    private Expression operand;
    private Expression value;

    public ExcludeInteger(Expression operand, Expression value) {
        this.operand = operand;
        this.value = value;
    }

    @Override
    public Expression copy() {
        return new ExcludeInteger(operand.copy(), value.copy());
    }

    @Override
    public Expression derivative(int variable) {
        return new ExcludeInteger(operand, value.derivative(variable));
    }

    @Override
    public Expression substitute(Expression xE, Expression yE, Expression zE) {
        // Substitution is applied to both the operand and the value.
        return new ExcludeInteger(operand.substitute(xE, yE, zE), value.substitute(xE, yE, zE));
    }

    @Override
    public Object clone() {
        return copy();
    }

    @Override
    public double evaluate(double x, double y, double z) {
        // Negative integers are caught too, since -3 % 1 is -0.0 and that equals 0. Infinite or
        // NaN operands give a NaN remainder and fall through to the value.
        if (operand.evaluate(x, y, z) % 1 == 0) {
            return Double.NaN;
        } else {
            return value.evaluate(x, y, z);
        }
    }

    @Override
    public Expression simplify() {
        Expression v = value.simplify();
        return new ExcludeInteger(operand, v);
    }

}
