package expr;

/**
 * AST node representing a conditional expression that selects one of two branches
 * based on the comparison of two operands.
 */
public class Select extends Expression {
    private Expression left;
    private Expression right;
    private Expression lessBranch;
    private Expression greaterBranch;

    /**
     * Constructs a Select object.
     * @param left the left operand of the comparison
     * @param right the right operand of the comparison
     * @param lessBranch the expression to evaluate if the left operand is less than the right operand
     * @param greaterBranch the expression to evaluate if the right operand is less than the left operand
     */
    public Select(Expression left, Expression right, Expression lessBranch, Expression greaterBranch) {
        this.left = left;
        this.right = right;
        this.lessBranch = lessBranch;
        this.greaterBranch = greaterBranch;
    }

    @Override
    public Expression copy() {
        return new Select(left.copy(), right.copy(), lessBranch.copy(), greaterBranch.copy());
    }

    @Override
    public Expression derivative(int level) {
        // The comparison operands stay undifferentiated; only the branch values are
        // differentiated.
        return new Select(left, right, lessBranch.derivative(level), greaterBranch.derivative(level));
    }

    // Substitution is applied to the operands and both branches
    @Override 
    public Expression substitute(Expression x, Expression y, Expression z) {
        return new Select(left.substitute(x, y, z), right.substitute(x, y, z),
                lessBranch.substitute(x, y, z), greaterBranch.substitute(x, y, z));
    }

    @Override
    public Object clone() {
        return copy();
    }

    @Override
    public double evaluate(double x, double y, double z) {
        // Equal operands, or a NaN on either side, fail both comparisons and give NaN.
        if (left.evaluate(x,y,z) < right.evaluate(x, y, z)) {
            return lessBranch.evaluate(x, y, z);
        } else if (right.evaluate(x, y, z) < left.evaluate(x, y, z)) {
            return greaterBranch.evaluate(x, y, z);
        } else {
            return Double.NaN;
        }
    }

    @Override
    public Expression simplify() {
        Expression simplifiedLessBranch = lessBranch.simplify();
        Expression simplifiedGreaterBranch = greaterBranch.simplify();
        // Folds when both branches and both compared operands are constant; the
        // comparison is then evaluated at all variables zero.
        if (left.isConstant() && right.isConstant()
                && simplifiedLessBranch.isConstant() && simplifiedGreaterBranch.isConstant())
            return new Constant(evaluate(0, 0, 0));
        return new Select(left, right, simplifiedLessBranch, simplifiedGreaterBranch);
    }
}
