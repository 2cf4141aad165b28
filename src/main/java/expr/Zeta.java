/*
 * Expression-tree node for DistributionMath.riemannZeta of one inner expression. Evaluation,
 * substitution and copying pass through to the inner node and wrap the outcome in a new Zeta.
 * simplify folds a constant argument into a Constant.
 */
package expr;

import app.math.DistributionMath;

/**
 * AST node applying DistributionMath.riemannZeta to an expression.
 * Its derivative is expressed with ZetaDerivative.
 */
public class Zeta extends Expression {
    /**
     * The argument. copy, substitute and simplify never change it; they build a new Zeta around a
     * new inner node.
     */
    private Expression inner;

    /**
     * Constructs a new Zeta object.
     * @param inner the expression to which the function is to be applied
     */
    public Zeta(Expression inner) {
        this.inner = inner;
    }

    @Override
    public Expression copy() {
        return new Zeta(inner.copy());
    }

    /**
     * The ZetaDerivative factor gets this node's own inner object, not a copy, so both factors of
     * the product share it.
     */
    @Override
    public Expression derivative(int level) {
        // Chain rule: the inner derivative times ZetaDerivative of the same argument.
        return new Product(inner.derivative(level), new ZetaDerivative(inner));
    }

    @Override 
    public Expression substitute(Expression x, Expression y, Expression z) {
        return new Zeta(inner.substitute(x, y, z));
    }

    @Override
    public Object clone() {
        return copy();
    }

    @Override
    public double evaluate(double x, double y, double z) {
        return DistributionMath.riemannZeta(inner.evaluate(x, y, z));
    }

    @Override
    public Expression simplify() {
        Expression simplifiedInner = inner.simplify();
        // A constant argument is folded by evaluating with all variables zero.
        if (simplifiedInner.isConstant())
            return new Constant(evaluate(0, 0, 0));
        return new Zeta(simplifiedInner);
    }    
}
