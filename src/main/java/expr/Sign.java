/*
 * Represents the sign function of one operand, evaluating to −1, 0 or 1.
 */
package expr;

public class Sign extends Expression {

	private Expression operand;
	
	public Sign(Expression x) {
		operand = x;
	}
	
	@Override
	public Expression copy() {
		return new Sign(operand.copy());
	}

	@Override
	public Expression derivative(int wrt) {
		// The slope is zero everywhere except where the operand is zero. The derivative is
		// therefore 0 · u', wrapped in a ZeroGuard that evaluates to NaN at that point.
		return new ZeroGuard(operand, new Product(operand.derivative(wrt), new Constant(0)));
	}

	@Override
	public Expression substitute(Expression oldExp, Expression newExp, 
		Expression robustContext) {
		return new Sign(operand.substitute(oldExp, newExp, robustContext));
	}

	@Override
	public Object clone() {
		return copy();
	}
	
	@Override
	public double evaluate(double x, double y, double z) {
		double val = operand.evaluate(x, y, z);
		if (val < 0) {
			return -1;
		} else if (val == 0) {
			return 0;
		} else {
			return 1;
		}
	}

	@Override
	public Expression simplify() {
		Expression x = operand.simplify();
		if (x.isConstant()) {
			// A constant operand is folded to its sign.
			return new Constant(this.evaluate(0,0,0));
		} else {
			return new Sign(x);
		}
	}

}
