/*
 * Represents the inverse hyperbolic sine of one operand, computed with logarithms and
 * differentiated as u' / sqrt(u² + 1); unlike the trigonometric nodes, it has no angle mode.
 */
package expr;

public class InverseSineHyperbolic extends Expression {
    private Expression operand;

	public InverseSineHyperbolic(Expression op) {
		operand = op;
	}
	
	@Override
	public Expression copy() {
		return new InverseSineHyperbolic(operand.copy());
	}

	@Override
	public Expression derivative(int wrt) {
		return new Product(
				this.operand.derivative(wrt),
				new Divide(
					new Constant(1),
					new Sqrt(new SumNode(
					new Product(operand, operand),
					new Constant(1))
			)));
		
	}
	
	@Override
	public Expression substitute(Expression oldExp, Expression newExp, 
		Expression robustContext) {
		return new InverseSineHyperbolic(operand.substitute(oldExp, newExp, robustContext));
	}

	@Override
	public Object clone() {
		return this.copy();
	}

	@Override
	public double evaluate(double d, double e, double f) {
		double val = operand.evaluate(d, e, f);
		// Negative inputs use asinh(v) = −asinh(−v) so the sum never cancels. For v = −1e8,
		// sqrt(v² + 1) rounds to 1e8, and the direct formula would take log(0), giving negative
		// infinity.
		if (val < 0) {
			return -1 * Math.log(Math.sqrt(val * val + 1) + (-1 * val));
		} else {
			return Math.log(Math.sqrt(val * val + 1) + val);
		}
	}

	@Override
	public Expression simplify() {
		Expression x = operand.simplify();
		if (x.isConstant()) {
			return new Constant(this.evaluate(0, 0, 0));
		} else {
			return new InverseSineHyperbolic(x);
		}
	}

}
