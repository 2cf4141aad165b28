/*
 * Represents the inverse hyperbolic cosecant of an operand, computed as the inverse hyperbolic
 * sine of its reciprocal. derivative rewrites it as InverseSineHyperbolic of 1/operand, and
 * simplify folds a constant operand into a Constant.
 */
package expr;

public class ArcCosecantHyperbolic extends Expression {

    private Expression operand;

    public ArcCosecantHyperbolic(Expression operand) {
        this.operand = operand;
    }

    @Override
    public Expression copy() {
        return new ArcCosecantHyperbolic(operand.copy());
    }

    @Override
    public Expression derivative(int variable) {
        return (new InverseSineHyperbolic(new Divide(new Constant(1), operand)).simplify())
                .derivative(variable);
    }

    @Override
    public Expression substitute(Expression xE, Expression yE, Expression zE) {
        return new ArcCosecantHyperbolic(operand.substitute(xE, yE, zE));
    }

    @Override
    public Object clone() {
        return copy();
    }

    @Override
    public double evaluate(double x, double y, double z) {
        double reciproc = 1 / operand.evaluate(x, y, z);
        // ln(√(r²+1)+r) is odd in r, so a negative reciprocal is evaluated on its magnitude and
        // then negated. This avoids the cancellation in √(r²+1)+r for large negative r. Operand
        // 0.5 gives r = 2 and ln(√5+2) ≈ 1.4436.
        if (reciproc < 0) {
            double r = -reciproc;
            return -1 * Math.log(Math.sqrt(r * r + 1) + r);
        } else {
            return Math.log(Math.sqrt(reciproc * reciproc + 1) + reciproc);
        }
    }

    @Override
    public Expression simplify() {
        Expression simpleOperand = operand.simplify();
        if (simpleOperand.isConstant()) {
            return new Constant(evaluate(0, 0, 0));
        }
        return new ArcCosecantHyperbolic(simpleOperand);
    }
}
