/*
 * Represents the inverse cosecant of an operand: evaluate computes asin(1/operand) in an angle
 * unit chosen by RealNumber.instanceCount, derivative rewrites the node as ArcSine of 1/operand,
 * and simplify folds a constant operand into a Constant.
 */
package expr;

import exact.RealNumber;

public class ArcCosecant extends Expression {

    private Expression operand;

    public ArcCosecant(Expression operand) {
        this.operand = operand;
    }

    @Override
    public Expression copy() {
        return new ArcCosecant(operand.copy());
    }

    @Override
    public Expression derivative(int variable) {
        return (new ArcSine(new Divide(new Constant(1), operand)).simplify())
                .derivative(variable);
    }

    @Override
    public Expression substitute(Expression xE, Expression yE, Expression zE) {
        return new ArcCosecant(operand.substitute(xE, yE, zE));
    }

    @Override
    public Object clone() {
        return copy();
    }

    @Override
    public double evaluate(double x, double y, double z) {
        // Value 0 gives degrees and 1 gives radians; any other value falls through the default
        // label into the 200/π gradian case. For operand 2, asin(0.5) gives 30, about 0.5236, or
        // about 33.33.
        switch (RealNumber.instanceCount) {
        case 0:
            return Math.asin(1 / operand.evaluate(x, y, z)) * 180 / Math.PI;
        case 1:
            return Math.asin(1 / operand.evaluate(x, y, z));
        default:
        case 2:
            return Math.asin(1 / operand.evaluate(x, y, z)) * 200 / Math.PI;
        }
    }

    @Override
    public Expression simplify() {
        Expression simpleOperand = operand.simplify();
        if (simpleOperand.isConstant()) {
            return new Constant(evaluate(0, 0, 0));
        }
        return new ArcCosecant(simpleOperand);
    }
}
