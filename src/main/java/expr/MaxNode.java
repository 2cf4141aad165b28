package expr;

/**
 * AST node representing the maximum of two expressions.
 */
public class MaxNode extends Expression {
    private Expression left;
    private Expression right;

    /**
     * Constructs a MaxNode object.
     * @param left the left operand
     * @param right the right operand
     */
    public MaxNode(Expression left, Expression right) {
        this.left = left;
        this.right = right;
    }

    @Override
    public Expression copy() {
        return new MaxNode(left.copy(), right.copy());
    }

    @Override
    public Expression derivative(int level) {
        // Select keeps both operands so it can choose which branch's derivative applies at each
        // point: the right one where left is smaller, the left one where right is smaller.
        return new Select(left, right, right.derivative(level), left.derivative(level));
    }

    @Override
    public Expression substitute(Expression x, Expression y, Expression z) {
        return new MaxNode(left.substitute(x, y, z), right.substitute(x, y, z));
    }

    @Override
    public Object clone() {
        return copy();
    }

    @Override
    public double evaluate(double x, double y, double z) {
        // Math.max returns NaN if either side is NaN.
        return Math.max(left.evaluate(x, y, z), right.evaluate(x, y, z));
    }

    @Override
    public Expression simplify() {
        Expression simplifiedLeft = left.simplify();
        Expression simplifiedRight = right.simplify();
        // Both operands must fold before the maximum itself can be replaced by a constant.
        if (simplifiedLeft.isConstant() && simplifiedRight.isConstant())
            return new Constant(evaluate(0, 0, 0));
        return new MaxNode(simplifiedLeft, simplifiedRight);
    }
}
