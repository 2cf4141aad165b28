/*
 * Rectangle-function node built from one operand. evaluate compares the operand's value with the
 * edges at -0.5 and 0.5. derivative returns a ZeroGuard tree whose value is the inner derivative
 * times 0. simplify folds a constant operand; for example, 0.3 evaluates to 1 and 0.7 evaluates to
 * 0.
 */
package expr;

/**
 * AST node for the rectangle function: 1 inside (-0.5, 0.5), 0.5 at the edges and 0 outside.
 */
public class Rect extends Expression {
    private Expression inner;

    public Rect(Expression inner) {
        this.inner = inner;
    }

    @Override
    public Expression copy() {
        return new Rect(inner.copy());
    }

    @Override
    public Expression derivative(int level) {
        // The inner derivative is multiplied by zero, so the result is zero wherever that
        // derivative is finite and NaN where it is not; ZeroGuard also gives NaN at the jumps, where
        // inner is -0.5 or 0.5.
        return new ZeroGuard(new Difference(new Product(inner, inner), new Constant(0.25)), new Product(inner.derivative(level), new Constant(0)));
    }

    @Override 
    public Expression substitute(Expression x, Expression y, Expression z) {
        return new Rect(inner.substitute(x, y, z));
    }

    @Override
    public Object clone() {
        return copy();
    } 

    @Override
    public double evaluate(double x, double y, double z) {
        double value = inner.evaluate(x,y,z);
        // Exactly -0.5 and 0.5 give 0.5; NaN fails every comparison and falls through to 1.
        if (value < -0.5) { return 0; }
        if (value == -0.5) { return 0.5; }
        // Exact equality works at the edges because -0.5 and 0.5 are exactly representable
        // doubles.
        if (value == 0.5) { return 0.5; }
        if (value > 0.5) { return 0; }
        return 1;
    } 

    @Override
    public Expression simplify() {
        Expression simplifiedInner = inner.simplify();
        // A constant operand folds to 0, 0.5 or 1 at simplify time.
        if (simplifiedInner.isConstant())
            return new Constant(evaluate(0,0,0));
        return new Rect(simplifiedInner);
    }  
}
