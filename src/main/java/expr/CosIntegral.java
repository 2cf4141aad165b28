/*
 * A single-operand node whose value comes from DistributionMath.exponentialIntegral. Its symbolic
 * derivative is operand' * cos(operand) * operand^-1, built from Product, Cosine and Power3 nodes.
 * simplify folds a constant operand and otherwise keeps a node over the simplified operand.
 */
package expr;

import app.math.DistributionMath;

public class CosIntegral extends Expression {
    private Expression operand;

	public CosIntegral(Expression op) {
		operand = op;
	}
	
	@Override
	public Expression copy() {
		return new CosIntegral(operand.copy());
	}

	/**
	 * The returned tree places the same operand reference in the derivative call, the Cosine node
	 * and the Power3 node without copying it, and it is not simplified.
	 */
	@Override
	public Expression derivative(int wrt) {
		// The operand's derivative is the chain-rule factor.
		return ((new Product(this.operand.derivative(wrt), (
			new Product(
				new Cosine(operand), 
				new Power3(
					operand, new Constant(-1), false, 0.0, 0.0)))))); 
	}	
	
	@Override
	public Expression substitute(Expression oldExp, Expression newExp, 
		Expression robustContext) {
		// Substitution reaches only the operand; the node kind is kept.
		return new CosIntegral(operand.substitute(oldExp, newExp, robustContext));
	}

	@Override
	public Object clone() {
		return copy();
	}

	@Override
	public double evaluate(double d, double e, double f) {
		// When simplify sees a constant operand, it folds this value.
		return DistributionMath.exponentialIntegral(operand.evaluate(d, e, f));
	}

	@Override
	public Expression simplify() {
		Expression x = operand.simplify();
		// A constant operand is folded using evaluate's result at that moment.
		if (x.isConstant()) {
			return new Constant(this.evaluate(0, 0, 0));
		} else {
			return new CosIntegral(x);
		}
	}

}
