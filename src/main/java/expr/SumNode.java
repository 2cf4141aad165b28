/*
 * Adds two operand expressions, with each operation recursing into both sides and building a fresh
 * SumNode or Constant.
 */
package expr;

/**
 * AST node representing a binary sum operation.
 */
public class SumNode extends Expression {
    private Expression left;
    private Expression right;

    /**
     * Constructs a new SumNode with the specified operands.
     * @param left the left operand
     * @param right the right operand
     */
    public SumNode(Expression left, Expression right) {
        this.left = left;
        this.right = right;
    }

    @Override
    public Expression copy() {
        return new SumNode(left.copy(), right.copy());
    }

    @Override
    public Expression derivative(int level) {
        // Sum rule: the derivative of a sum is the sum of the operands' derivatives at the same
        // level.
        return new SumNode(left.derivative(level), right.derivative(level));
    }

    @Override 
    public Expression substitute(Expression x, Expression y, Expression z) {
        return new SumNode(left.substitute(x, y, z), right.substitute(x, y, z));
    }

    @Override
    public Object clone() {
        return copy();
    }

    @Override
    public double evaluate(double x, double y, double z) {
        return left.evaluate(x, y, z) + right.evaluate(x, y, z);
    }

    @Override
    public Expression simplify() {
        Expression simplifiedLeft = left.simplify();
        Expression simplifiedRight = right.simplify();
        // Folds only when both simplified sides are constant, so sides 2 and 3 become Constant 5;
        // if either side still depends on a variable, a new SumNode keeps the simplified sides.
        if (simplifiedLeft.isConstant() && simplifiedRight.isConstant())
            return new Constant(evaluate(0, 0, 0));
        return new SumNode(simplifiedLeft, simplifiedRight);
    }  
}
