/*
 * The abstract base of all nodes. clone defaults to copy, and isConstant returns false unless a
 * subclass overrides it, which gates every node's constant folding in simplify.
 */
package expr;

/**
 * Base class of the real-valued expression tree evaluated at (x, y, z).
 */
public abstract class Expression {

    public abstract Expression copy();

    public abstract Expression derivative(int index);

    public abstract Expression substitute(Expression x, Expression y, Expression z);

    public abstract double evaluate(double x, double y, double z);

    public abstract Expression simplify();

    @Override
    public Object clone() {
        return copy();
    }

    public boolean isConstant() {
        return false;
    }
}
