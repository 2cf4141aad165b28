/*
 * A two-operand node for the binomial coefficient, computed from the operands' values at a point.
 * Each operation works on both operands and builds a new node, so callers always receive fresh
 * trees. simplify collapses the node to a Constant once both operands simplify to constants.
 */
package expr;

import app.math.DistributionMath;

/**
 * Node whose value is DistributionMath.binomialCoefficient(first, second); it has no derivative.
 */
public class Combination extends Expression {

    /**
     * The fields are private and set only by the constructor, so a node's operands never change
     * after it is built.
     */
    private Expression first;
    private Expression second;

    public Combination(Expression first, Expression second) {
        this.first = first;
        this.second = second;
    }

    @Override
    public Expression copy() {
        return new Combination(first.copy(), second.copy());
    }

    @Override
    public Expression derivative(int variable) {
        // Every derivative request yields the NaN constant.
        return new Constant(Double.NaN);
    }

    @Override
    public Expression substitute(Expression xE, Expression yE, Expression zE) {
        return new Combination(first.substitute(xE, yE, zE), second.substitute(xE,
                yE, zE));
    }

    @Override
    public Object clone() {
        return copy();
    }

    @Override
    public double evaluate(double x, double y, double z) {
        // The first value is passed as the first argument and the second as the second; swapping
        // them changes the result.
        return DistributionMath.binomialCoefficient(
                first.evaluate(x, y, z),
                second.evaluate(x, y, z));

    }

    @Override
    public Expression simplify() {
        Expression simpleFirst = first.simplify();
        Expression simpleSecond = second.simplify();

        // The check is on the simplified operands, so a subtree that only reduces to a constant
        // after simplification still allows folding.
        if (simpleFirst.isConstant() && simpleSecond.isConstant()) {
            // Both constant, so folded to a single Constant.
            return new Constant(evaluate(0, 0, 0));
        }

        // Otherwise the simplified operands are kept in a new node, so the work done on inner
        // parts is not lost.
        return new Combination(simpleFirst, simpleSecond);
    }

}
