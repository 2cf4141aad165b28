/*
 * Takes the smaller of two operand expressions, building new nodes for copy, substitution,
 * differentiation and simplification rather than changing itself. Its derivative relies on Select
 * to pick the slope of whichever operand is currently lower.
 */
package expr;

/**
 * AST node representing the minimum of two expressions.
 */
public class MinNode extends Expression {
    private Expression left;
    private Expression right;

    /**
     * Constructs an instance of the MinNode class.
     * @param left expression 
     * @param right expression 
     */
    public MinNode(Expression left, Expression right) {
        this.left = left;
        this.right = right;
    }

    @Override
    public Expression copy() {
        return new MinNode(left.copy(), right.copy());
    }

    @Override
    public Expression derivative(int level) {
        // Where left is below right the minimum follows left, so left's derivative is the less
        // branch and right's is the greater one; at a tie Select evaluates to NaN, leaving the
        // slope undefined there.
        return new Select(left, right, left.derivative(level), right.derivative(level));
    }

    @Override 
    public Expression substitute(Expression x, Expression y, Expression z) {
        return new MinNode(left.substitute(x, y, z), right.substitute(x, y, z));
    }

    @Override
    public Object clone() {
        return copy();
    }

    @Override
    public double evaluate(double x, double y, double z) {
        return Math.min(left.evaluate(x,y,z), right.evaluate(x, y, z));
    }

    @Override
    public Expression simplify() {
        Expression simplifiedLeft = left.simplify();
        Expression simplifiedRight = right.simplify();
        if (simplifiedLeft.isConstant() && simplifiedRight.isConstant())
            return new Constant(evaluate(0, 0, 0));
        return new MinNode(simplifiedLeft, simplifiedRight);
    }
}
