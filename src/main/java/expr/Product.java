package expr;

/**
 * Represents the product of two sub-expressions. evaluate multiplies their values, derivative
 * applies the product rule, and simplify folds the node into a Constant only when both factors
 * simplify to constants.
 */
public class Product extends Expression {
    private Expression first;
    private Expression second;

    public Product(Expression first, Expression second) {
        this.first = first;
        this.second = second;
    }

    @Override
    public Expression copy() {
        return new Product(first.copy(), second.copy());
    }

    @Override
    public Expression derivative(int variable) {
        // This applies (fg)' = g·f' + f·g'. The new tree reuses first and second as they are
        // rather than copying them.
        return new SumNode((new Product(second, first.derivative(variable))),
                (new Product(first, second.derivative(variable))));
    }

    @Override
    public Expression substitute(Expression xE, Expression yE, Expression zE) {
        return new Product(first.substitute(xE, yE, zE), second.substitute(xE,
                yE, zE));
    }

    @Override
    public Object clone() {
        return copy();
    }

    @Override
    public double evaluate(double x, double y, double z) {
        return first.evaluate(x, y, z) * second.evaluate(x, y, z);
    }

    @Override
    public Expression simplify() {
        Expression simpleFirst = first.simplify();
        Expression simpleSecond = second.simplify();
        // No 0 or 1 elimination is done, so x·3 stays a Product of its two simplified factors.
        if (simpleFirst.isConstant() && simpleSecond.isConstant()) {
            return new Constant(evaluate(0, 0, 0));
        }
        return new Product(simpleFirst, simpleSecond);
    }
}
