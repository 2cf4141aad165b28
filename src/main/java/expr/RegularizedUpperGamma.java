/*
 * Node whose value is DistributionMath.upperTail of two operands. derivative treats the first
 * operand as a fixed parameter and the second as the point, and builds the negated density from
 * Power3 and Gamma nodes. copy and substitute rebuild the node from transformed operands. simplify
 * folds the node when both operands reduce to constants.
 */
package expr;

import app.math.DistributionMath;

/**
 * Node whose value is DistributionMath.upperTail(first, second, false), not a power.
 */
public class RegularizedUpperGamma extends Expression {

    private Expression first;
    private Expression second;

    public RegularizedUpperGamma(Expression first, Expression second) {
        this.first = first;
        this.second = second;
    }

    @Override
    public Expression copy() {
        // Both operands are copied, so the result shares no subtree with this node.
        return new RegularizedUpperGamma(first.copy(), second.copy());
    }

    /**
     * For example, with first as the constant 2 and second as the variable x, the built tree
     * evaluates to -x*e^(-x), since Gamma(2) is 1.
     */
    @Override
    public Expression derivative(int variable) {
        // The derivative exists only for a constant first operand; any other case yields the NaN
        // constant.
        if (first.isConstant()) {
            // Chain rule: the derivative of second multiplies -1 * second^(first-1) * e^(-second)
            // / Gamma(first).
            return new Product(second.derivative(variable),
                    new Product(new Product(new Constant(-1),
                            new Product(new Power3(second,
                                    new Difference(first, new Constant(1)),
                                    false, 0, 0), new Power3(new Constant(Math.E),
                                    new Product(new Constant(-1),second), false, 0, 0))),
                            new Power3(new Gamma(first), new Constant(-1),
                                    false, 0, 0)));
        } else {
            // The NaN is returned as a Constant node rather than thrown, so callers get a tree
            // that evaluates to NaN everywhere.
            return new Constant(Double.NaN);
        }
    }

    @Override
    public Expression substitute(Expression xE, Expression yE, Expression zE) {
        return new RegularizedUpperGamma(first.substitute(xE, yE, zE),
                second.substitute(xE, yE, zE));
    }

    @Override
    public Object clone() {
        return copy();
    }

    @Override
    public double evaluate(double x, double y, double z) {
        // The false argument is passed through unchanged to upperTail.
        return DistributionMath.upperTail(first.evaluate(x, y, z),
                second.evaluate(x, y, z), false);

    }

    @Override
    public Expression simplify() {
        Expression simpleFirst = first.simplify();
        Expression simpleSecond = second.simplify();

        if (simpleFirst.isConstant() && simpleSecond.isConstant()) {
            // Folded at simplify time, so the upperTail result is fixed into a Constant.
            return new Constant(evaluate(0, 0, 0));
        }

        return new RegularizedUpperGamma(simpleFirst, simpleSecond);
    }

}
