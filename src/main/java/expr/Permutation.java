/*
 * Two-operand node that evaluates both operands at the same point and passes them, first then
 * second, to DistributionMath.binomial. Copy and substitute rebuild it from transformed operands.
 * Simplify folds it to a Constant when both operands simplify to constants. Any derivative is a
 * NaN constant.
 */
package expr;

import app.math.DistributionMath;

/**
 * Node whose value is DistributionMath.binomial(first, second), not a minimum.
 */
public class Permutation extends Expression {

    /**
     * Private and set only by the constructor; methods build new nodes instead of reassigning
     * them.
     */
    private Expression first;
    private Expression second;

    public Permutation(Expression first, Expression second) {
        this.first = first;
        this.second = second;
    }

    @Override
    public Expression copy() {
        return new Permutation(first.copy(), second.copy());
    }

    @Override
    public Expression derivative(int variable) {
        // Any derivative request yields the NaN constant.
        return new Constant(Double.NaN);
    }

    @Override
    public Expression substitute(Expression xE, Expression yE, Expression zE) {
        // Both operands get the same substitution arguments and keep their order.
        return new Permutation(first.substitute(xE, yE, zE), second.substitute(xE,
                yE, zE));
    }

    @Override
    public Object clone() {
        return copy();
    }

    @Override
    public double evaluate(double x, double y, double z) {
        // first is the first argument and second the second, so swapping the constructor arguments
        // changes the value.
        return DistributionMath.binomial(first.evaluate(x, y, z),
                second.evaluate(x, y, z));

    }

    @Override
    public Expression simplify() {
        Expression simpleFirst = first.simplify();
        Expression simpleSecond = second.simplify();

        if (simpleFirst.isConstant() && simpleSecond.isConstant()) {
            // Folded only when both operands are constant.
            return new Constant(evaluate(0, 0, 0));
        }

        // A non-constant pair is kept in simplified form inside a new node.
        return new Permutation(simpleFirst, simpleSecond);
    }

}
