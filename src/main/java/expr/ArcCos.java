/*
 * Computes the arccosine of a wrapped expression, giving the angle in degrees, radians or gradians
 * according to RealNumber.instanceCount, which evaluate and derivative both read on each call.
 * Simplify folds a constant inner expression into a Constant using the mode in force at that
 * moment.
 */
package expr;

import exact.RealNumber;

/**
 * AST node representing the arccosine function.
 */
public class ArcCos extends Expression {
    private Expression inner;

    /**
     * Constructs a new ArcCos object with the specified inner expression.
     * @param inner the inner expression
     */
    public ArcCos(Expression inner) {
        this.inner = inner;
    }

    @Override
    public Expression copy() {
        return new ArcCos(inner.copy());
    }

    @Override
    public Expression derivative(int level) {
        double factor = 1;
        // The chain rule gives -u'/sqrt(1-u*u) in radians; this factor rescales that result, and
        // stays 1 for value 1 or for any value other than 0 to 2.
        switch(RealNumber.instanceCount) {
            case 0:
                factor = 180 / Math.PI;
                break;
            case 1:
                break;
            case 2:
                factor = 200 / Math.PI;
        }
        return new Product(new Constant(factor),   // converts the result to degrees or gradians
               new Product(inner.derivative(level), new Divide(new Constant(-1), new Sqrt(new Difference(new Constant(1), new Product(inner, inner))))));
    }

    @Override 
    public Expression substitute(Expression x, Expression y, Expression z) {
        return new ArcCos(inner.substitute(x, y, z));
    }

    @Override
    public Object clone() {
        return copy();
    }

    @Override
    public double evaluate(double x, double y, double z) {
        switch(RealNumber.instanceCount) {
            // Math.acos yields NaN for inputs outside -1 to 1, and the scaling keeps it NaN.
            case 0: return Math.acos(inner.evaluate(x,y,z)) * 180d / Math.PI;
            case 1: return Math.acos(inner.evaluate(x,y,z));
            default: return Math.acos(inner.evaluate(x,y,z)) * 200d / Math.PI;
        }
    }

    @Override
    public Expression simplify() {
        Expression simplifiedInner = inner.simplify();
        // For a constant inner 0, acos gives π/2, which is folded as 90 in mode 0 or 100 in mode
        // 2.
        if (simplifiedInner.isConstant())
            return new Constant(evaluate(0, 0, 0));
        return new ArcCos(simplifiedInner);
    }
}
