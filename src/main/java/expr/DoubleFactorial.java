/*
 * Computes the double factorial extended to real arguments. evaluate clamps the argument, answers
 * nonnegative integers from FactorialTable.doubleFactorials, and uses the closed-form product of
 * powers and gamma for everything else. derivative rebuilds the same closed form as a tree of
 * Power3, Cos and Gamma nodes and differentiates it, so the symbolic slope follows the formula
 * even at integers, where the value itself comes from the table.
 */
package expr;

import app.math.DistributionMath;
import app.math.FactorialTable;

/**
 * AST node representing the real extension of the double factorial,
 * 2 ^ ((1 + 2x - cos(pi * x)) / 4) * pi ^ ((cos(pi * x) - 1) / 4) * gamma(1 + x / 2).
 *
 * Nonnegative integer arguments are read from a lookup table; arguments above 320 are clamped to 320.
 */
public class DoubleFactorial extends Expression {
    private Expression inner;

    /**
     * Constructs a new DoubleFactorial object.
     * @param inner the inner expression
     */
    public DoubleFactorial(Expression inner) {
        this.inner = inner;
    }

    @Override
    public Expression copy() {
        return new DoubleFactorial(inner.copy());
    }

    /**
     * The formula tree is rebuilt on every call, and inner appears in it several times as the same
     * reference rather than as copies.
     */
    @Override
    public Expression derivative(int level) {
        // Differentiates the explicit formula after simplifying it.
        return new Product(new Product(
        new Power3(new Constant(2), new Divide(new Difference(new SumNode(new Constant(1), new Product(new Constant(2), inner)), new Cos(new Product(new Constant(Math.PI), inner))), new Constant(4)), false, 0, 0),
        new Power3(new Constant(Math.PI), new Divide(new Difference(new Cos(new Product(new Constant(Math.PI), inner)), new Constant(1)), new Constant(4)), false, 0, 0)),
        new Gamma(new SumNode(new Constant(1), new Product(new Constant(0.5), inner)))).simplify().derivative(level);
    }

    @Override
    public Expression substitute(Expression x, Expression y, Expression z) {
        return new DoubleFactorial(inner.substitute(x, y, z));
    }

    @Override
    public Object clone() {
        return copy();
    }

    @Override
    public double evaluate(double u, double v, double w) {
        // The clamp keeps table indices within 0 to 320. A negative integer such as -2 takes the
        // formula path. Example for a non-integer: x = 0.5 gives 2^0.5 * pi^-0.25 * gamma(1.25),
        // about 1.414 * 0.751 * 0.906 = 0.963.
        double x = inner.evaluate(u, v, w);
        // The clamp caps the argument so table lookups and the formula never go past 320; any
        // larger input yields the value at 320.
        if (x > 320) 
            x = 320;
        // Collapses negative zero to positive zero so the integer test below treats both alike.
        if (x == -0)
            x = 0;
        /* If x is an integer and nonnegative... */
        if (x % 1 == 0 && !(x < 0)) 
            return FactorialTable.doubleFactorials[(int)Math.round(x)].doubleValue();
        // Non-integer and negative arguments use the closed form; at integers it agrees with the
        // table, e.g. x = 3 gives 2^(8/4) * pi^0 * gamma(2.5), about 4 * 1.329 = 5.32... times the
        // pi factor, reaching the tabled value.
        return Math.pow(2, (1 + 2 * x - Math.cos(x * Math.PI)) / 4)
        * Math.pow(Math.PI, (Math.cos(x * Math.PI) - 1) / 4)
        * DistributionMath.gamma(x * 0.5 + 1);
    }

    @Override
    public Expression simplify() {
        Expression simplifiedInner = inner.simplify();
        // Folds to a constant only when the argument is constant; evaluation ignores the variables
        // then, so zeros are passed.
        if (simplifiedInner.isConstant())
            return new Constant(evaluate(0, 0, 0));
        // A varying argument keeps the node over its simplified form.
        return new DoubleFactorial(simplifiedInner);
    }
}
