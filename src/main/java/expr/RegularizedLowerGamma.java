/*
 * Two-operand node whose value comes from DistributionMath.regularizedGammaQ with the false flag.
 * In derivative, the first operand acts as the fixed parameter and the second as the point. copy
 * and substitute rebuild the node operand by operand, and simplify folds it once both operands are
 * constant.
 */
package expr;

import app.math.DistributionMath;

/**
 * AST node applying DistributionMath.regularizedGammaQ to two expressions.
 * It is differentiable only when the first expression is constant.
 */
public class RegularizedLowerGamma extends Expression {
    private Expression first;
    private Expression second;

    /**
     * Constructs a new RegularizedLowerGamma object.
     * @param first the first expression
     * @param second the second expression
     */
    public RegularizedLowerGamma(Expression first, Expression second) {
        // The operands are stored as given, without copying.
        this.first = first;
        this.second = second;
    }

    @Override
    public Expression copy() {
        // This is a deep copy of both operands.
        return new RegularizedLowerGamma(first.copy(), second.copy());
    }

    @Override
    public Expression derivative(int level) {
        // A non-constant first argument makes the derivative NaN.
        if (!first.isConstant()) 
            return new Constant(Double.NaN);
        // Chain rule with x^(a - 1) * e^(-x) / Gamma(a), where x is the second argument and a the
        // first.
        return new Product(second.derivative(level), new Product(new Product(
        new Power3(second, new Difference(first, new Constant(1)), false, 0, 0),
        new Power3(new Constant(Math.E), new Product(new Constant(-1), second), false, 0, 0)), 
        new Power3(new Gamma(first), new Constant(-1), false, 0, 0)));
    }

    @Override 
    public Expression substitute(Expression x, Expression y, Expression z) {
        // Substitution reaches both operands, so a variable in either one is replaced.
        return new RegularizedLowerGamma(first.substitute(x, y, z), second.substitute(x, y, z));
    }

    @Override
    public Object clone() {
        return copy();
    }

    @Override
    public double evaluate(double x, double y, double z) {
        // The false flag is passed unchanged for every evaluation.
        return DistributionMath.regularizedGammaQ(first.evaluate(x,y,z), second.evaluate(x,y,z), false);
    } 

    @Override
    public Expression simplify() {
        Expression simplifiedFirst = first.simplify();
        Expression simplifiedSecond = second.simplify();
        // Folding with evaluate(0, 0, 0) is enough here, because both operands are constant and
        // the variable values never matter.
        if (simplifiedFirst.isConstant() && simplifiedSecond.isConstant())
            return new Constant(evaluate(0, 0, 0));
        return new RegularizedLowerGamma(simplifiedFirst, simplifiedSecond);
    } 
}
