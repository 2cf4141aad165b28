/*
 * A single-operand node whose value comes from DistributionMath.besselK1, while its derivative
 * tree is inner' * e^inner * inner^-1, built with Power3 and Math.E as the base. copy deep-copies
 * the inner tree, and substitute and simplify wrap their results in new instances.
 */
package expr;

import app.math.DistributionMath;

/**
 * AST node applying DistributionMath.besselK1 to an expression; its derivative is e^x / x.
 */
public class ExpIntegralEi extends Expression {
    private Expression inner;

    /**
     * Constructs a new instance of the ExpIntegralEi class.
     *
     * @param inner The inner expression to which the function is applied.
     */
    public ExpIntegralEi(Expression inner) {
        this.inner = inner;
    }

    @Override
    public Expression copy() {
        return new ExpIntegralEi(inner.copy());
    }

    /**
     * Example: for inner = x the result is the Product of x's derivative with e^x * x^-1. The tree
     * is returned without simplification, and inner is shared by reference.
     */
    @Override
    public Expression derivative(int level) {
        // Chain rule: the inner derivative times e^x * x^(-1).
        return new Product(inner.derivative(level), new Product(
            new Power3(new Constant(Math.E), inner, false, 0, 0),
            new Power3(inner, new Constant(-1), false, 0, 0)));
    }

    @Override 
    public Expression substitute(Expression x, Expression y, Expression z) {
        return new ExpIntegralEi(inner.substitute(x, y, z));
    }

    @Override
    public Object clone() {
        return copy();
    }

    @Override
    public double evaluate(double x, double y, double z) {
        // The inner value is computed once and passed to besselK1 with no range checks here.
        return DistributionMath.besselK1(inner.evaluate(x, y, z));
    }

    @Override
    public Expression simplify() {
        Expression simplifiedInner = inner.simplify();
        // A constant argument is folded by evaluating with all variables zero.
        if (simplifiedInner.isConstant())
            return new Constant(evaluate(0, 0, 0));
        // A varying argument keeps the node over the simplified inner expression.
        return new ExpIntegralEi(simplifiedInner);
    }    
}
