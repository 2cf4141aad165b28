/*
 * Represents the factorial of an operand. Non-negative integers are read from
 * FactorialTable.factorials, and other inputs go to DistributionMath.gamma(w + 1). The derivative
 * is taken from a simplified Gamma node over operand + 1.
 */
package expr;

import app.math.DistributionMath;
import app.math.FactorialTable;

public class Factorial extends Expression {

    private Expression operand;

    public Factorial(Expression operand) {
        this.operand = operand;
    }

    @Override
    public Expression copy() {
        return new Factorial(operand.copy());
    }

    @Override
    public Expression derivative(int variable) {
        // Differentiated through Gamma(operand + 1).
        return (new Gamma(new SumNode(operand, new Constant(1)))
                .simplify()).derivative(variable);
    }

    @Override
    public Expression substitute(Expression xE, Expression yE, Expression zE) {
        return new Factorial(operand.substitute(xE, yE, zE));
    }

    @Override
    public Object clone() {
        return copy();
    }

    @Override
    public double evaluate(double x, double y, double z) {
        double w = operand.evaluate(x, y, z);
        // Inputs above 200 are clamped, so the table index never exceeds 200; 250.7 is treated as
        // 200!.
        if (w > 200) {
            w = 200;
        }
        if (w == -0) {
        	w = 0;
        }
        // For 5 this reads factorials[5]. For 2.5 it computes gamma(3.5) ≈ 3.323, and negative
        // integers and NaN also take the gamma branch.
        if (w % 1 == 0 && !(w < 0)) {
            return FactorialTable.factorials[(int) (Math.round(w))].doubleValue();
        } else {
            return DistributionMath.gamma(w + 1);
        }
    }

    @Override
    public Expression simplify() {
        Expression op = operand.simplify();
        if (op.isConstant()) {
            return new Constant(evaluate(0, 0, 0));
        }
        return new Factorial(op);
    }

}
