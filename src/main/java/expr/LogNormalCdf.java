/*
 * Each operation recurses into the three arguments and returns a new node. Evaluation computes all
 * three arguments at the same point and hands them to logNormalCdf in constructor order. Simplify
 * folds the node to a Constant when every argument simplifies to a constant. The derivative builds
 * a LogNormalPdf over the same three subtrees in the same order, whose fields are mean, variance
 * and value, so the argument order here must match that one.
 */
package expr;

import app.math.DistributionMath;

/**
 * AST node applying DistributionMath.logNormalCdf to three expressions.
 * It is differentiable only when the first two arguments are constant.
 */
public class LogNormalCdf extends Expression {
    /**
     * Kept in the order passed to the constructor; evaluate, derivative and simplify all rely on
     * that order.
     */
    Expression first;
    Expression second;
    Expression third;

    /**
     * Constructs a new LogNormalCdf object.
     * @param first the first argument
     * @param second the second argument
     * @param third the third argument
     */
    public LogNormalCdf(Expression first, Expression second, Expression third) {
        this.first = first;
        this.second = second;
        this.third = third;
    }

    @Override
    public Expression copy() {
        return new LogNormalCdf(first.copy(), second.copy(), third.copy());
    }

    /**
     * LogNormalPdf receives this node's own argument references, not copies, so the derivative
     * shares subtrees with this node.
     */
    @Override
    public Expression derivative(int level) {
        // A non-constant first or second argument makes the derivative NaN rather than an
        // incomplete formula.
        if (!first.isConstant() || !second.isConstant()) 
            return new Constant(Double.NaN);
        // Chain rule: the derivative of the third argument times the kernel built from all three
        // arguments.
        return new Product(third.derivative(level), new LogNormalPdf(first, second, third));
    }

    @Override
    public Expression substitute(Expression x, Expression y, Expression z) {
        // Each argument gets the same substitution arguments and keeps its position.
        return new LogNormalCdf(first.substitute(x, y, z),
            second.substitute(x, y, z),
            third.substitute(x, y, z));
    }

    @Override
    public Object clone() {
        return copy();
    }

    @Override
    public double evaluate(double x, double y, double z) {
        // All three arguments are evaluated at the same point (x, y, z).
        return DistributionMath.logNormalCdf(first.evaluate(x, y, z), second.evaluate(x, y, z), third.evaluate(x, y, z));
    }

    @Override
    public Expression simplify() {
        Expression simplifiedFirst = first.simplify();
        Expression simplifiedSecond = second.simplify();
        Expression simplifiedThird = third.simplify();
        // All three arguments must fold before the whole call becomes a constant.
        if (simplifiedFirst.isConstant() && simplifiedSecond.isConstant() && simplifiedThird.isConstant())
            return new Constant(evaluate(0, 0, 0));
        // Otherwise the node is rebuilt from the simplified arguments, and this node is left as it
        // was.
        return new LogNormalCdf(simplifiedFirst, simplifiedSecond, simplifiedThird);
    } 
}
