/*
 * Leaf node for the x variable: evaluate returns the x argument, and substitute returns the x
 * replacement itself. derivative maps its level code to a constant 1 or 0.
 */
package expr;

/**
 * AST node representing the first input variable, which evaluates to the x argument.
 */
public class VariableX extends Expression {

    @Override
    public Expression copy() {
        return new VariableX();
    }

    @Override
    public Expression derivative(int level) {
        // Levels 0 to 3 and 6 differentiate with respect to x; every other level gives 0.
        switch (level) {
            case 0:
            case 1:
            case 2:
            case 3:
            case 6:
                return new Constant(1);
        }
        return new Constant(0);
    }

    @Override
    public Expression substitute(Expression x, Expression y, Expression z) {
        // This returns the replacement itself, not a copy.
        return x;
    }

    @Override
    public Object clone() {
        return copy();
    }

    @Override
    public double evaluate(double x, double y, double z) {
        return x;
    }

    @Override
    public Expression simplify() {
        // The node has no children, so simplify just returns a fresh node.
        return new VariableX();
    }
}
