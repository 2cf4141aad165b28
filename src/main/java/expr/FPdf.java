/*
 * An F distribution density node over two parameters and a point, evaluated with
 * DistributionMath.densityF. For constant parameters a and b, the derivative rewrites the density
 * in log form as e raised to a sum of constant and logarithmic terms. It then simplifies that
 * tree, differentiates it, and wraps the result in a Guarded node over the point operand. FCdf
 * builds instances of this class as its derivative factor.
 */
package expr;

import app.math.DistributionMath;

public class FPdf extends Expression {

	public FPdf(Expression first, Expression second, Expression third) {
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
		// Each operand is copied in full, so the new node shares no subtrees with this one.
		return new FPdf(first.copy(), second.copy(), third.copy());
	}

	/* (non-Javadoc)
	 * @see expr.Expression#derivative(int)
	 */
	@Override
	public Expression derivative(int wrt) {
		
		// formula is for f(x) is
		// e^[(a/2)ln(a/b) + (a/2 - 1)*ln(x) - ((a+b)/2)ln(1 + (a/b)*x) - ln B(a/2, b/2)]
		
		
		double a = first.evaluate(0, 0, 0);
		// Both parameters are evaluated before their constancy is checked, and the values are used
		// only on the constant branch. Example: a = 4 and b = 2 give a leading constant 2 ln 2, an
		// ln x coefficient of 1, an ln(1 + 2x) coefficient of 3, and a subtracted logBeta(2, 1) =
		// ln(1/2).
		double b = second.evaluate(0, 0, 0);
		
		// Only constant first and second operands can be folded into numeric coefficients, and any
		// other case yields NaN.
		if (first.isConstant() && second.isConstant()) {
			// This is the log form of the density. For example, with a = 2 and b = 2 the leading
			// constant is 0, the ln(x) coefficient is 0 and the ln(1 + x) coefficient is 2.
			return new Guarded(third, new Power3(new Constant(Math.E), new Difference(
				new Difference(
					new SumNode(
						new Constant(0.5*a*Math.log(a/b)),
						new Product(new Constant(0.5*a-1), new Ln(third))), 
					new Product(new Constant(0.5*a + 0.5*b), new Ln(new SumNode(new Constant(1), new Product(new Constant(a/b), third))))), 
				new Constant(DistributionMath.logBeta(a/2, b/2))
				), false, 0.0, 0.0)
				.simplify().derivative(wrt)
				);			
		}
		
		// This is reached whenever either parameter varies, even if the point operand is constant.
		return new Constant(Double.NaN);
		
	}

	/* (non-Javadoc)
	 * @see expr.Expression#substitute(expr.Expression, expr.Expression, expr.Expression)
	 */
	@Override
	public Expression substitute(Expression oldExp, Expression newExp, 
		Expression robustContext) {
		return new FPdf(first.substitute(oldExp, newExp, robustContext), 
				second.substitute(oldExp, newExp, robustContext),
				third.substitute(oldExp, newExp, robustContext));
	}

	/* (non-Javadoc)
	 * @see expr.Expression#clone()
	 */
	@Override
	public Object clone() {
		return copy();
	}

	/* (non-Javadoc)
	 * @see expr.Expression#evaluate(double, double, double)
	 */
	@Override
	public double evaluate(double d, double e, double f) {
		// Parameters are evaluated at the same point as the third operand, so variable parameters
		// are accepted here although derivative rejects them.
		return DistributionMath.densityF(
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
		
		// Folding happens only when all three operands are constant, so a variable in any one of
		// them keeps the node.
		if (x.isConstant() && y.isConstant() && z.isConstant()) {
			// this.evaluate reads the original operands, so the zero coordinates affect only parts
			// that simplified away.
			return new Constant(this.evaluate(0, 0, 0));
		}
		return new FPdf(x, y, z);
	}

}
