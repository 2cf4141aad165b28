/*
 * Leaf node for y: evaluate returns the y argument unchanged, and substitute returns the given y
 * expression itself without copying. derivative turns its level code into a constant 1 or 0, using
 * a different set of levels from VariableX.
 */
package expr;

/**
 * AST node representing the second input variable, which evaluates to the y argument.
 */
public class VariableY extends Expression {

    @Override
    public Expression copy() {
        return new VariableY();
    }

    @Override
    public Expression derivative(int level) {
        // Levels 4, 7 and 8 differentiate with respect to y; every other level gives 0.
        switch (level) {
            case 4:
            case 7:
            case 8:
                return new Constant(1);
        }
        return new Constant(0);
    }

    @Override
    public Expression substitute(Expression x, Expression y, Expression z) {
        return y;
    }

    @Override
    public Object clone() {
        return copy();
    }

    @Override
    public double evaluate(double x, double y, double z) {
        return y;
    }

    @Override
    public Expression simplify() {
        // A leaf has nothing to fold, so simplify returns a new node.
        return new VariableY();
    }
}
