/*
 * Weibull cumulative-distribution node over three operands, evaluated by
 * DistributionMath.weibullCdf. The third operand is the point, and the first two are the
 * parameters that derivative needs to be fixed. derivative builds third' times a WeibullPdf node
 * made from the same operands. WeibullPdf repeats the constancy check on its first two operands
 * before building its own tree. simplify folds the node when all three operands are constant.
 */
package expr;

import app.math.DistributionMath;

/**
 * Node whose value is DistributionMath.weibullCdf of three operands taken in order.
 */
public class WeibullCdf extends Expression {

    /**
     * These package-visible operands are passed to WeibullPdf in the same order, so the two nodes
     * must agree on that order.
     */
    Expression first;
    Expression second;
    Expression third;

    public WeibullCdf(Expression first, Expression second, Expression third) {
        this.first = first;
        this.second = second;
        this.third = third;
    }

    @Override
    public Expression copy() {
        // This is a deep copy of all three operands.
        return new WeibullCdf(first.copy(), second.copy(), third.copy());
    }

    @Override
    public Expression derivative(int variable) {
        // A derivative is produced only when the first two operands are constant. It is third'
        // times WeibullPdf of the three operands, otherwise NaN.
        if (first.isConstant() && second.isConstant()) {
            // The operands are shared with the new WeibullPdf node, not copied.
            return new Product(third.derivative(variable), new WeibullPdf(first,
                    second, third));
        } else {
            return new Constant(Double.NaN);
        }
    }

    @Override
    public Expression substitute(Expression xE, Expression yE, Expression zE) {
        return new WeibullCdf(first.substitute(xE, yE, zE), second.substitute(xE,
                yE, zE), third.substitute(xE, yE, zE));
    }

    @Override
    public Object clone() {
        return copy();
    }

    @Override
    public double evaluate(double x, double y, double z) {
        // All three operands are evaluated in order, first to third, on every call.
        return DistributionMath.weibullCdf(first.evaluate(x, y, z),
                second.evaluate(x, y, z), third.evaluate(x, y, z));
    }

    @Override
    public Expression simplify() {
        Expression simpleFirst = first.simplify();
        Expression simpleSecond = second.simplify();
        Expression simpleThird = third.simplify();
        if (simpleFirst.isConstant() && simpleSecond.isConstant()
                && simpleThird.isConstant()) {
            // Folds only when all three are constant; otherwise the simplified operands are kept.
            return new Constant(evaluate(0, 0, 0));
        } else {
            return new WeibullCdf(simpleFirst, simpleSecond, simpleThird);
        }
    }
}
