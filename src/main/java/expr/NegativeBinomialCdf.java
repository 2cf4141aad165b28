/*
 * Three-argument expression node whose value is DistributionMath.binomialTail of the evaluated
 * arguments followed by a fixed false flag. Copy and substitute rebuild the node argument by
 * argument in the same order. Simplify replaces it with a Constant once all three arguments reduce
 * to constants, so the fixed flag also shapes the folded value.
 */
package expr;

import app.math.DistributionMath;

/**
 * AST node applying DistributionMath.binomialTail to three expressions.
 * It is not differentiable.
 */
public class NegativeBinomialCdf extends Expression {
    /**
     * Package-private and assigned only in the constructor within this class; their order is the
     * argument order for binomialTail.
     */
    Expression first;
    Expression second;
    Expression third;

    /**
     * Constructs a new NegativeBinomialCdf object.
     * @param first the first argument
     * @param second the second argument
     * @param third the third argument
     */
    public NegativeBinomialCdf(Expression first, Expression second, Expression third) {
        this.first = first;
        this.second = second;
        this.third = third;
    }

    @Override
    public Expression copy() {
        return new NegativeBinomialCdf(first.copy(), second.copy(), third.copy());
    }

    @Override
    public Expression derivative(int level) {
        // Any derivative request yields NaN.
        return new Constant(Double.NaN);
    }

    @Override
    public Expression substitute(Expression x, Expression y, Expression z) {
        // Here x, y and z are the substitution's three arguments, not coordinates; they are
        // forwarded unchanged to each child.
        return new NegativeBinomialCdf(first.substitute(x, y, z),
            second.substitute(x, y, z),
            third.substitute(x, y, z));
    }

    @Override
    public Object clone() {
        // clone delegates to copy, so both give the same structure.
        return copy();
    }

    @Override
    public double evaluate(double x, double y, double z) {
        // The final false is passed through to binomialTail unchanged for every evaluation.
        return DistributionMath.binomialTail(first.evaluate(x, y, z), second.evaluate(x, y, z), third.evaluate(x, y, z), false);
    }

    @Override
    public Expression simplify() {
        Expression simplifiedFirst = first.simplify();
        Expression simplifiedSecond = second.simplify();
        Expression simplifiedThird = third.simplify();
        // Folds only when all three arguments are constant.
        if (simplifiedFirst.isConstant() && simplifiedSecond.isConstant() && simplifiedThird.isConstant())
            return new Constant(evaluate(0, 0, 0));
        // In the non-constant case a new node over the simplified arguments is returned instead of
        // mutating this one.
        return new NegativeBinomialCdf(simplifiedFirst, simplifiedSecond, simplifiedThird);
    } 
}
