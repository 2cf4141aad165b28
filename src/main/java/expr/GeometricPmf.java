/*
 * Expression node over two operands whose value is DistributionMath.negBinomialPmf of the
 * evaluated left and right operands. Copying and substitution each recurse into both operands and
 * return a new node. Simplification replaces the node with a Constant when both sides reduce to
 * constants.
 */
package expr;

import app.math.DistributionMath;

public class GeometricPmf extends Expression {

	public GeometricPmf(Expression op1, Expression op2) {
		left = op1;
		right = op2;
	}

	/**
	 * Only the constructor assigns these; every method treats them as read-only and builds new
	 * nodes.
	 */
	private Expression left, right;

	/* (non-Javadoc)
	 * @see expr.Expression#copy()
	 */
	@Override
	public Expression copy() {
		// A new node is built from copy() of each side, keeping the left and right positions.
		return new GeometricPmf(left.copy(), right.copy());
	}
	
	/* (non-Javadoc)
	 * @see expr.Expression#derivative(int)
	 */
	@Override
	public Expression derivative(int wrt) {
		// There is no symbolic derivative, so NaN is returned.
		return new Constant(Double.NaN);
	}

	/* (non-Javadoc)
	 * @see expr.Expression#substitute(expr.Expression, expr.Expression, expr.Expression)
	 */
	@Override
	public Expression substitute(Expression oldExp, Expression newExp, 
		Expression robustContext) {
		// robustContext is forwarded unchanged to both operands; this node does not inspect it.
		return new GeometricPmf(left.substitute(oldExp, newExp, robustContext),
			right.substitute(oldExp, newExp, robustContext));
	}

	/* (non-Javadoc)
	 * @see expr.Expression#clone()
	 */
	@Override
	public Object clone() {
		// clone delegates to copy, so both give the same structure.
		return copy();
	}

	/* (non-Javadoc)
	 * @see expr.Expression#evaluate(double, double, double)
	 */
	@Override
	public double evaluate(double d, double e, double f) {
		// The left operand is the first argument and the right operand is the second, so order
		// matters.
		return DistributionMath.negBinomialPmf(left.evaluate(d, e, f), right.evaluate(d, e, f));
	}

	/* (non-Javadoc)
	 * @see expr.Expression#simplify()
	 */
	@Override
	public Expression simplify() {
		Expression x = left.simplify();
		Expression y = right.simplify();
		// The node folds only when both sides are constant.
		if (x.isConstant() && y.isConstant()) {
			// evaluate(0, 0, 0) reads the unsimplified left and right; the point is arbitrary
			// because both simplified forms are constant.
			return new Constant(this.evaluate(0, 0, 0));
		} else {
			return new GeometricPmf(x, y);
		}
	}
	
}
