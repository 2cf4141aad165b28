/*
 * Evaluates DistributionMath.normalCdf on three argument values taken at one point, in constructor
 * order. Structural operations recurse into all three arguments and return new nodes. Simplify
 * folds the node to a Constant only when each argument simplifies to a constant. For the
 * derivative, the same three subtrees go in the same order to a GaussianDensity node, which is
 * multiplied by the third argument's derivative, so the order here must be the one GaussianDensity
 * expects.
 */
package expr;

import app.math.DistributionMath;

/**
 * AST node applying DistributionMath.normalCdf to three expressions.
 * It is differentiable only when the first two arguments are constant.
 */
public class NormalCdf extends Expression {
    /**
     * Kept in constructor order; evaluate, derivative and simplify rely on it.
     */
    Expression first;
    Expression second;
    Expression third;

    /**
     * Constructs a new NormalCdf object with the specified parameters.
     * @param first the first parameter
     * @param second the second parameter
     * @param third the third parameter
     */
    public NormalCdf(Expression first, Expression second, Expression third) {
        this.first = first;
        this.second = second;
        this.third = third;
    }

    @Override
    public Expression copy() {
        return new NormalCdf(first.copy(), second.copy(), third.copy());
    }

    /**
     * GaussianDensity receives this node's own argument references, not copies, so the derivative
     * shares subtrees with this node.
     */
    @Override
    public Expression derivative(int level) {
        // The first two arguments must be constant; otherwise the derivative is NaN.
        if (!first.isConstant() || !second.isConstant()) 
            return new Constant(Double.NaN);
        // Chain rule: the derivative of the third argument times the density built from all three
        // arguments.
        return new Product(third.derivative(level), new GaussianDensity(first, second, third));
    }

    @Override
    public Expression substitute(Expression x, Expression y, Expression z) {
        // Each argument is substituted with the same three arguments and keeps its position.
        return new NormalCdf(first.substitute(x, y, z),
            second.substitute(x, y, z),
            third.substitute(x, y, z));
    }

    @Override
    public Object clone() {
        return copy();
    }

    @Override
    public double evaluate(double x, double y, double z) {
        // All three arguments are evaluated at the same point before normalCdf is called.
        return DistributionMath.normalCdf(first.evaluate(x, y, z), second.evaluate(x, y, z), third.evaluate(x, y, z));
    }

    @Override
    public Expression simplify() {
        Expression simplifiedFirst = first.simplify();
        Expression simplifiedSecond = second.simplify();
        Expression simplifiedThird = third.simplify();
        // Folds only when all three arguments are constant.
        if (simplifiedFirst.isConstant() && simplifiedSecond.isConstant() && simplifiedThird.isConstant())
            return new Constant(evaluate(0, 0, 0));
        // If any argument is non-constant, the simplified arguments go into a new node.
        return new NormalCdf(simplifiedFirst, simplifiedSecond, simplifiedThird);
    } 


}
