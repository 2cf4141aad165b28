/*
 * Evaluates DistributionMath.hypergeometricPmf over four operands taken at a common point and
 * passed in constructor order. Copy and substitute rebuild the node from transformed operands in
 * the same positions. Simplify collapses it to a Constant when all four operands reduce to
 * constants.
 */
package expr;

import app.math.DistributionMath;

public class HypergeometricPmf extends Expression {
	/**
	 * Package-private, so other classes in expr can read them; this class never reassigns them
	 * after construction.
	 */
	Expression first, second, third, fourth;
	
	public HypergeometricPmf(Expression first, Expression second, Expression third, Expression fourth) {
		this.first = first;
		this.second = second;
		this.third = third;
		this.fourth = fourth;
	}


	@Override
	public Expression copy() {
		return new HypergeometricPmf(first.copy(), second.copy(), third.copy(), fourth.copy());
	}

	@Override
	public Expression derivative(int wrt) {
		// There is no symbolic derivative, so NaN is returned.
		return new Constant(Double.NaN);
	}

	

	@Override
	public Expression substitute(Expression oldExp, Expression newExp, Expression robustContext) {
		// Each operand gets the same three substitution arguments, and the results go back into
		// the same positions.
		return new HypergeometricPmf(first.substitute(oldExp, newExp, robustContext),
				second.substitute(oldExp, newExp, robustContext),
				third.substitute(oldExp, newExp, robustContext),
				fourth.substitute(oldExp, newExp, robustContext));
	}

	@Override
	public Object clone() {
		// clone delegates to copy, so both give the same structure.
		return copy();
	}

	@Override
	public double evaluate(double x, double y, double z) {
		
		// The order of the four operands is the order of the arguments, so swapping operands
		// changes the result.
		return DistributionMath.hypergeometricPmf(first.evaluate(x, y, z), 
			second.evaluate(x, y, z),
			third.evaluate(x, y, z),
			fourth.evaluate(x, y, z));
	}

	@Override
	public Expression simplify() {
		Expression x = first.simplify();
		Expression y = second.simplify();
		Expression z = third.simplify();
		Expression w = fourth.simplify();
		
		// The node folds only when all four operands are constant, and otherwise every operand is
		// kept in simplified form.
		if (x.isConstant() && y.isConstant() && z.isConstant() && w.isConstant()) {
			// Evaluates the unsimplified operands at (0, 0, 0), which is arbitrary once all four
			// simplified forms are constant.
			return new Constant(this.evaluate(0, 0, 0));
		}
		
		return new HypergeometricPmf(x, y, z,w);

	}

}
