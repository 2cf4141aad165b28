/*
 * Evaluates a gamma density over three operands, read as shape a, rate b and point x, by handing
 * their values to DistributionMath.gammaPdf. Copy, substitute and simplify each recurse into all
 * three operands and return a new node. Simplify folds the node to a Constant only when every
 * operand simplifies to a constant. The derivative is not computed directly: with constant a and
 * b, the density is rebuilt as e raised to a number plus (a-1)ln(x) minus bx, and that tree is
 * simplified and then differentiated.
 */
package expr;

import app.math.DistributionMath;

public class GammaPdf extends Expression {

	public GammaPdf(Expression first, Expression second, Expression third) {
		this.first = first;
		this.second = second;
		this.third = third;
	}


	/** The three operands
	 */
	Expression first, second, third;
	
	
	/* (non-Javadoc)
	 * @see expr.Expression#copy()
	 */
	@Override
	public Expression copy() {
		// Builds the new node from copy() of each operand rather than reusing this node's operand
		// references.
		return new GammaPdf(first.copy(), second.copy(), third.copy());
	}

	/* (non-Javadoc)
	 * @see expr.Expression#derivative(int)
	 */
	@Override
	public Expression derivative(int wrt) {
		
		// formula is x^(a-1)*b^a exp(-bx) / Gamma(a)
		//gen form is e^(a ln(b) - ln Gamma(a) + (a-1) ln(x) - bx)
		
		
		double a = first.evaluate(0, 0, 0);
		// Both parameters are evaluated before the constant check, so they must be safe to
		// evaluate with zero arguments.
		double b = second.evaluate(0, 0, 0);
		
		// Non-constant shape or rate parameters yield NaN.
		if (first.isConstant() && second.isConstant()) {
			// For example, with a = 1 and b = 2 the constant is ln 2, the ln(x) coefficient is 0
			// and the linear term is 2x, so the expression is 2e^(-2x).
			return new Guarded(third, new Power3(new Constant(Math.E), new Difference(
				new SumNode(
					new Constant( a * Math.log(b) - DistributionMath.logGamma(a)), 
					new Product(new Constant(a-1), new Ln(third))),
				new Product(new Constant(b), third)), false, 0.0, 0.0)
				.simplify().derivative(wrt)
				);			
		}
		
		return new Constant(Double.NaN);
		
	}

	/* (non-Javadoc)
	 * @see expr.Expression#substitute(expr.Expression, expr.Expression, expr.Expression)
	 */
	@Override
	public Expression substitute(Expression oldExp, Expression newExp, Expression robustContext) {
		// Each operand gets the same three substitution arguments, and the results keep their
		// first, second and third positions.
		return new GammaPdf(first.substitute(oldExp, newExp, robustContext), 
				second.substitute(oldExp, newExp, robustContext),
				third.substitute(oldExp, newExp, robustContext));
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
		// All three operands are evaluated at the same point and passed to gammaPdf in constructor
		// order.
		return DistributionMath.gammaPdf(
				first.evaluate(d, e, f), 
				second.evaluate(d, e, f), 
				third.evaluate(d, e, f));
	}

	/* (non-Javadoc)
	 * @see expr.Expression#simplify()
	 */
	@Override
	public Expression simplify() {
		Expression x = first.simplify();
		Expression y = second.simplify();
		Expression z = third.simplify();
		
		// The node folds only when all three operands are constant.
		if (x.isConstant() && y.isConstant() && z.isConstant()) {
			// The fold evaluates this node's unsimplified operands at (0, 0, 0); that point is
			// arbitrary because every simplified operand is constant.
			return new Constant(this.evaluate(0, 0, 0));
		}
		// Otherwise a new node holds the simplified operands, and this node is left as it was.
		return new GammaPdf(x, y, z);
	}

}
