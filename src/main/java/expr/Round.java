/*
 * Represents rounding of an operand with Math.round, which sends halves toward positive infinity
 * (2.5 to 3, −2.5 to −2). simplify folds a constant operand into a Constant.
 */
package expr;

public class Round extends Expression {

    private Expression operand;

    public Round(Expression operand) {
        this.operand = operand;
    }

    @Override
    public Expression copy() {
        return new Round(operand.copy());
    }

    @Override
    public Expression derivative(int variable) {
        // The slope is the operand's derivative times 0, with NaN at half-integers, where the
        // rounded value jumps.
        return new ExcludeHalfInteger(operand, new Product(operand.derivative(variable), new Constant(0)));
    }

    @Override
    public Expression substitute(Expression xE, Expression yE, Expression zE) {
        return new Round(operand.substitute(xE, yE, zE));
    }

    @Override
    public Object clone() {
        return copy();
    }

    @Override
    public double evaluate(double x, double y, double z) {
        return Math.round(operand.evaluate(x, y, z));
    }

    @Override
    public Expression simplify() {
        Expression op = operand.simplify();
        if (op.isConstant()) {
            return new Constant(evaluate(0, 0, 0));
        }
        return new Round(op);
    }

}
