package expr;

//Class representing the Heaviside step function.
//
//This class has a discontinuous gradient. It is able to return values, but to calculate the gradient
//correctly you will need some mechanism to ignore it at the discontinuity.
public class Heaviside extends Expression {
	private Expression operand;
	
	public Heaviside(Expression op) {
		operand = op;
	}

	@Override
	public Expression copy() {
		return new Heaviside(operand.copy());
	}

	
	@Override
	public Expression derivative(int wrt) {
		// The slope is zero, but the guard makes it NaN where the operand is exactly 0.
		return new ZeroGuardAlt (operand, new Product(operand.derivative(wrt), new Constant(0)));

	}
	
	@Override
	public boolean isConstant() {
		return false;
	}


	@Override
	public Expression substitute(Expression oldExp, Expression newExp, 
		Expression robustContext) {
		return new Heaviside(operand.substitute(oldExp, newExp, robustContext));

	}

	@Override
	public Object clone() {
		return copy();
	}

	@Override
	public double evaluate(double x, double y, double z) {
		double value = operand.evaluate(x, y, z);
		// A NaN operand fails both tests and yields 1.
		if (value < 0) {
			return 0;
		} else if (value == 0) {
			// The value at exactly zero is taken as 0.5.
			return 0.5;
		} else {
			return 1;
		}
	}

	@Override
	public Expression simplify() {
		Expression simple = operand.simplify();
		if (simple.isConstant()) {
			return new Constant(this.evaluate(0,0,0));
		} else {
			return new Heaviside(simple);
		}
	}

}
