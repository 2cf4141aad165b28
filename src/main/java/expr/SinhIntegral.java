/*
 * Hyperbolic sine-integral node: evaluate hands the operand's value to
 * DistributionMath.evaluateFirstOutput. derivative builds operand' * sinh(operand) / operand,
 * using Sinh and a Power3 with exponent -1. copy and substitute rebuild the node around the
 * transformed operand, and simplify folds a constant operand.
 */
package expr;

import app.math.DistributionMath;

public class SinhIntegral extends Expression {
    private Expression operand;

	public SinhIntegral(Expression op) {
		operand = op;
	}
	
	@Override
	public Expression copy() {
		return new SinhIntegral(operand.copy());
	}

	@Override
	public Expression derivative(int wrt) {
		// The operand's derivative is the chain-rule factor.
		return (
			new Product(this.operand.derivative(wrt), (new Product(
					new Sinh(operand), 
					new Power3(operand, new Constant(-1), false, 0.0, 0.0))))
				);
		
	}
	
	@Override
	public Expression substitute(Expression oldExp, Expression newExp, 
		Expression robustContext) {
		return new SinhIntegral(operand.substitute(oldExp, newExp, robustContext));
	}

	@Override
	public Object clone() {
		return copy();
	}

	@Override
	public double evaluate(double d, double e, double f) {
		// There is no domain check here, so an operand of 0 is passed on as it is.
		return DistributionMath.evaluateFirstOutput(operand.evaluate(d, e, f));
	}

	@Override
	public Expression simplify() {
		Expression x = operand.simplify();
		// A constant operand is folded using evaluate's result at that moment.
		if (x.isConstant()) {
			return new Constant(this.evaluate(0, 0, 0));
		} else {
			return new SinhIntegral(x);
		}
	}

}
