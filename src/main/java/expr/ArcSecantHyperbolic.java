package expr;

public class ArcSecantHyperbolic extends Expression {
	private Expression operand;
	
	public ArcSecantHyperbolic(Expression op) {
		operand = op;
	}
	
	@Override
	public Expression copy() {
		return new ArcSecantHyperbolic(operand.copy());
	}

	@Override
	public Expression derivative(int wrt) {
		// derivative taken from cosh^-1(1/x)
		return (new Acosh(new Divide(new Constant(1), operand)).simplify()).derivative(wrt);
	}

	@Override
	public Expression substitute(Expression oldExp, Expression newExp, 
		Expression robustContext) {
		return new ArcSecantHyperbolic(operand.substitute(oldExp, newExp, robustContext));
	}

	@Override
	public Object clone() {
		return copy();
	}

	@Override
	public double evaluate(double d, double e, double f) {
		// An operand of 0 gives val = Infinity, and the result is Infinity as well.
		double val = 1 / operand.evaluate(d, e, f);
		// For operand 0.5, val is 2, and ln(sqrt(3) + 2) is about 1.317. If |val| < 1, the square
		// root is NaN.
		return Math.log(Math.sqrt(val*val - 1) + val);
	}

	@Override
	public Expression simplify() {
		Expression x = operand.simplify();
		if (x.isConstant()) {
			return new Constant(this.evaluate(0, 0, 0));
		} else {
			return new ArcSecantHyperbolic(x);
		}
	}

}
