/*
 * Postfix operator node that applies UnitConversion.convertValue, keyed by the mode character, to
 * the value of one operand. copy, substitute and simplify rebuild the node around a transformed
 * operand. simplify folds the node to a Constant when the operand becomes constant.
 */
package expr;

import contour.UnitConversion;

public class PostfixSymbol extends Expression {
	
	private Expression operand;
	/**
	 * This field is package-visible and not final, so code in package expr can change the
	 * conversion of an existing node.
	 */
	char mode;

	public PostfixSymbol(Expression inner, char mode) {
		operand = inner;
		this.mode = mode;
	}

	@Override
	public Expression copy() {
		return new PostfixSymbol(operand.copy(), mode);
	}

	@Override
	public Expression derivative(int wrt) {
		// There is no symbolic derivative, so NaN is returned.
		return new Constant(Double.NaN);
	}


	@Override
	public Expression substitute(Expression oldExp, Expression newExp, 
	        Expression robustContext) {
		return new PostfixSymbol(operand.substitute(oldExp, newExp, robustContext), mode);
	}

	@Override
	public Object clone() {
		return copy();

	}

	@Override
	public double evaluate(double x, double y, double z) {
		// The conversion depends on the mode character, which copy and substitute carry along
		// unchanged.
		return UnitConversion.convertValue(mode, operand.evaluate(x, y, z));
	}

	@Override
	public Expression simplify() {
		Expression ope = operand.simplify();
		// A constant operand is folded once, and mode stays fixed.
		if (ope.isConstant()) {
			return new Constant(this.evaluate(0,0,0));
		} else {
			return new PostfixSymbol(ope, mode);
		}
	}

}
