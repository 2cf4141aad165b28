/*
 * Expression-tree node for DistributionMath.zeta of one inner expression, built by Zeta.derivative
 * as the second factor of its chain-rule product. It mirrors Zeta in copying, substitution and
 * constant folding.
 */
package expr;

import app.math.DistributionMath;

/**
 * AST node applying DistributionMath.zeta to another expression.
 * It serves as the derivative of the function in Zeta and is not differentiable itself.
 */
public class ZetaDerivative extends Expression {
    private Expression inner;

    /**
     * Constructs a new instance of the ZetaDerivative class.
     *
     * @param inner The inner expression to which the function is applied.
     */
    public ZetaDerivative(Expression inner) {
        this.inner = inner;
    }

    @Override
    public Expression copy() {
        return new ZetaDerivative(inner.copy());
    }

    /**
     * The level argument is ignored and the inner expression is never differentiated.
     */
    @Override
    public Expression derivative(int level) {
        // Differentiation always yields NaN.
        return new Constant(Double.NaN);
    }

    @Override 
    public Expression substitute(Expression x, Expression y, Expression z) {
        return new ZetaDerivative(inner.substitute(x, y, z));
    }

    /**
     * clone returns copy(), so both give a new ZetaDerivative around inner.copy().
     */
    @Override
    public Object clone() {
        return copy();
    }

    @Override
    public double evaluate(double x, double y, double z) {
        return DistributionMath.zeta(inner.evaluate(x, y, z));
    }

    @Override
    public Expression simplify() {
        // A non-constant argument keeps the node, now wrapped around the simplified argument.
        Expression simplifiedInner = inner.simplify();
        // A constant argument is folded by evaluating with all variables zero.
        if (simplifiedInner.isConstant())
            return new Constant(evaluate(0, 0, 0));
        return new ZetaDerivative(simplifiedInner);
    }    
}
