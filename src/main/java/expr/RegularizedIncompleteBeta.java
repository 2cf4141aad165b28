/*
 * Node for DistributionMath.betaCdf applied to three operands, with the false flag passed on every
 * evaluation. derivative treats only the first operand as the variable. simplify folds the node to
 * a Constant once all three operands simplify to constants; otherwise it keeps the simplified
 * operands in a new node.
 */
package expr;

import app.math.DistributionMath;

/**
 * AST node representing evaluating the incomplete Beta function at three arguments.
 */
public class RegularizedIncompleteBeta extends Expression {
    Expression first;
    Expression second;
    Expression third;

    /**
     * Constructs a new RegularizedIncompleteBeta object.
     * @param first the first argument
     * @param second the second argument
     * @param third the third argument
     */
    public RegularizedIncompleteBeta(Expression first, Expression second, Expression third) {
        // Operands are stored as given, not copied, so a caller that shares a subtree shares it
        // with this node.
        this.first = first;
        this.second = second;
        this.third = third;
    }

    @Override
    public Expression copy() {
        // This is a deep copy: each operand is copied, so the new node shares no subtree with this
        // one.
        return new RegularizedIncompleteBeta(first.copy(), second.copy(), third.copy());
    }

    @Override
    public Expression derivative(int level) {
        // The second and third arguments must be constant for this formula.
        if (!second.isConstant() || !third.isConstant()) 
            return new Constant(Double.NaN);
        // Chain rule with the integrand (1 - x)^(b - 1) * x^(a - 1), where x, a and b are the
        // first, second and third arguments.
        return new Product(first.derivative(level),
            new Product(new Power3(new Difference(new Constant(1), first), new Difference(third, new Constant(1)), false, 0, 0),
                        new Power3(first, new Difference(second, new Constant(1)), false, 0, 0)));
    }

    @Override
    public Expression substitute(Expression x, Expression y, Expression z) {
        // Each operand is rebuilt by its own substitute, and the three results are not simplified
        // here.
        return new RegularizedIncompleteBeta(first.substitute(x, y, z),
            second.substitute(x, y, z),
            third.substitute(x, y, z));
    }

    @Override
    public Object clone() {
        return copy();
    }

    @Override
    public double evaluate(double x, double y, double z) {
        // The arguments are evaluated first to third before betaCdf is called, following Java's
        // left-to-right argument order.
        return DistributionMath.betaCdf(first.evaluate(x, y, z), second.evaluate(x, y, z), third.evaluate(x, y, z), false);
    }

    @Override
    public Expression simplify() {
        Expression simplifiedFirst = first.simplify();
        Expression simplifiedSecond = second.simplify();
        Expression simplifiedThird = third.simplify();
        // Folds only when all three arguments are constant.
        if (simplifiedFirst.isConstant() && simplifiedSecond.isConstant() && simplifiedThird.isConstant())
            return new Constant(evaluate(0, 0, 0));
        return new RegularizedIncompleteBeta(simplifiedFirst, simplifiedSecond, simplifiedThird);
    } 
}
