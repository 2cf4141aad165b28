/*
 * Represents the error function of an operand: evaluate hands the operand's value to
 * DistributionMath.erf, derivative builds the chain-rule tree, and simplify folds a constant
 * operand into a Constant.
 */
package expr;

import app.math.DistributionMath;

public class ErrorFunction extends Expression {

    private Expression operand;

    public ErrorFunction(Expression operand) {
        this.operand = operand;
    }

    @Override
    public Expression copy() {
        return new ErrorFunction(operand.copy());
    }

    @Override
    public Expression derivative(int variable) {
        // This is the chain rule for d/du erf(u) = 2/√π·e^(−u²): the operand's derivative times
        // 2/√π times a Power3 node over Math.E and −(operand·operand). The same operand node is
        // shared in that tree rather than copied.
        return new Product(operand.derivative(variable),
                new Product(new Divide(new Constant(2), new Sqrt(new Constant(Math.PI))),
                        new Power3(new Constant(Math.E),
                                new Product(new Constant(-1), new Product(operand, operand)),
                                false, 0, 0)));
    }

    @Override
    public Expression substitute(Expression xE, Expression yE, Expression zE) {
        return new ErrorFunction(operand.substitute(xE, yE, zE));
    }

    @Override
    public Object clone() {
        return copy();
    }

    @Override
    public double evaluate(double x, double y, double z) {
        return DistributionMath.erf(operand.evaluate(x, y, z));
    }

    @Override
    public Expression simplify() {
        Expression op = operand.simplify();
        if (op.isConstant()) {
            return new Constant(evaluate(0, 0, 0));
        }
        return new ErrorFunction(op);
    }

}
