/*
 * A two-operand node that evaluates DistributionMath.betaDensity of its operand values at a point.
 * Differentiation works only for a constant first operand c: it builds second^(c-1) *
 * UpperIncompleteGamma(1-c, second), simplifies that tree and differentiates it. The symbolic
 * slope therefore comes from this expression and not from betaDensity. simplify folds the node to
 * a Constant when both operands are constant.
 */
package expr;

import app.math.DistributionMath;

/**
 * Node whose value is DistributionMath.betaDensity of the two operand values; the class name does
 * not describe the computation.
 */
public class ExpIntegralEn extends Expression {

    private Expression first;
    private Expression second;

    public ExpIntegralEn(Expression first, Expression second) {
        this.first = first;
        this.second = second;
    }

    @Override
    public Expression copy() {
        return new ExpIntegralEn(first.copy(), second.copy());
    }

    @Override
    public Expression derivative(int variable) {
        // A symbolic derivative is built only when the first operand is constant; otherwise the
        // result is the constant NaN.
        if (first.isConstant()) {
            // c is read by evaluating at the origin; because the first operand is constant, the
            // chosen point does not change it.
            double c = first.evaluate(0, 0, 0);
            // Example: c = 3 gives second^2 * UpperIncompleteGamma(-2, second), which is
            // simplified and then differentiated, so the second operand is the only variable path.
            return (new Product(new Power3(second,
                    new Constant(c - 1), false, 0, 0), new UpperIncompleteGamma(
                    new Constant(1 - c), second)).simplify())
                    .derivative(variable);
        } else {
            return new Constant(Double.NaN);
        }
    }

    @Override
    public Expression substitute(Expression xE, Expression yE, Expression zE) {
        return new ExpIntegralEn(first.substitute(xE, yE, zE), second.substitute(xE,
                yE, zE));
    }

    @Override
    public Object clone() {
        return copy();
    }

    @Override
    public double evaluate(double x, double y, double z) {
        return DistributionMath.betaDensity(first.evaluate(x, y, z),
                second.evaluate(x, y, z));

    }

    @Override
    public Expression simplify() {
        Expression simpleFirst = first.simplify();
        Expression simpleSecond = second.simplify();
        if (simpleFirst.isConstant() && simpleSecond.isConstant()) {
            // Both operands are constant, so the variable values passed here are ignored.
            return new Constant(evaluate(0, 0, 0));
        }
        // A varying operand keeps the node over the simplified operands.
        return new ExpIntegralEn(simpleFirst, simpleSecond);
    }

}
