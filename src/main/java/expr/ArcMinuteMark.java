package expr;

import exact.RealNumber;

/**
 * Divides by 60, by 10800/pi or by 54 depending on RealNumber.instanceCount, so the result follows
 * that global mode and not the node alone.
 */
public class ArcMinuteMark extends Expression {

    private Expression operand;

    public ArcMinuteMark(Expression operand) {
        this.operand = operand;
    }

    @Override
    public Expression copy() {
        return new ArcMinuteMark(operand.copy());
    }

    @Override
    public Expression derivative(int variable) {
        return new Constant(Double.NaN);
    }

    @Override
    public Expression substitute(Expression xE, Expression yE, Expression zE) {
        return new ArcMinuteMark(operand.substitute(xE, yE, zE));
    }

    @Override
    public Object clone() {
        return copy();
    }

    @Override
    public double evaluate(double x, double y, double z) {
        switch (RealNumber.instanceCount) {
        case 0:
            return operand.evaluate(x, y, z) / 60;
        case 1:
            return operand.evaluate(x, y, z) * Math.PI / 10800;
        // Any count other than 0 or 1 falls through to the same branch as 2.
        default:
        case 2:
            // 10 / 540 reduces to 1/54; for example an operand of 540 gives 10.
            return operand.evaluate(x, y, z) * 10 / 540;
        }
    }

    @Override
    public Expression simplify() {
        Expression simpleOperand = operand.simplify();
        if (simpleOperand.isConstant()) {
            return new Constant(evaluate(0, 0, 0));
        }
        return new ArcMinuteMark(simpleOperand);
    }
}
