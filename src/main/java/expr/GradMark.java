/*
 * Treats its single operand as an angle in gradians and scales it into the unit picked by the
 * integer in RealNumber.instanceCount. That integer is read on each evaluation, so the same tree
 * can give different numbers as it changes.
 */
package expr;

import exact.RealNumber;

/**
 * Class to wrap another expression in.
 * The internal expression is taken as a value in gradians and converted
 * to the angle unit of the current mode.
 */
public class GradMark extends Expression {
	
	/**
	 * Set only by the constructor; every method builds a new node around a transformed operand.
	 */
	private Expression operand;
	
	public GradMark(Expression inner) {
		operand = inner;
	}

	@Override
	public Expression copy() {
		return new GradMark(operand.copy());
	}

	@Override
	public Expression derivative(int wrt) {
		// There is no symbolic derivative, so NaN is returned.
		return new Constant(Double.NaN);
	}

	
	@Override
	public Expression substitute(Expression oldExp, Expression newExp, 
		Expression robustContext) {
		// Substitution reaches only the wrapped operand, and the result is wrapped again so the
		// conversion still applies.
		return new GradMark(operand.substitute(oldExp, newExp, robustContext));
	}

	@Override
	public Object clone() {
		return copy();
	}

	@Override
	public double evaluate(double d, double e, double f) {
		//Mode values follow RealNumber.instanceCount: 0 is degrees, 1 is radians, otherwise gradians
		int mode = RealNumber.instanceCount;
		if (mode == 0) {
			// For example, 100 gradians gives 90.
			return operand.evaluate(d,  e,  f) * 9 / 10;
		} else if (mode == 1) {
			// For example, 200 gradians gives pi.
			return operand.evaluate(d, e, f) * Math.PI / 200;
		} else {
			// Every mode other than 0 and 1, including negative values, returns the operand
			// unscaled.
			return operand.evaluate(d, e, f);
		}
	}

	@Override
	public Expression simplify() {
		Expression s = operand.simplify();
		// The fold uses the mode at simplify time, so a later mode change does not alter the
		// resulting constant.
		if (s.isConstant()) {
			return new Constant(this.evaluate(0, 0, 0));
		}
		// A non-constant operand stays wrapped, so the conversion is still applied at evaluation.
		return new GradMark(s);
	}

}
