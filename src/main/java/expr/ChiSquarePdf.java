/*
 * A chi-square density node over a degrees-of-freedom operand and a point operand, evaluated
 * through DistributionMath.chiSquarePdf. For a constant first operand, derivative rewrites the
 * density as e raised to a log expression, simplifies it, differentiates that tree, and wraps the
 * result in a Guarded node over the point operand. ChiSquareCdf's derivative creates instances of
 * this class.
 */
package expr;

import app.math.DistributionMath;

//  node for the Chi-Square distribution
public class ChiSquarePdf extends Expression {
	
	Expression node1; /*  Nu*/
	Expression node2; /*  Operand*/

	public ChiSquarePdf(Expression n1, Expression n2) {
		node1 = n1;
		node2 = n2;
	}

	@Override
	public Expression copy() {
		return new ChiSquarePdf(node1.copy(), node2.copy());
	}

	@Override
	public Expression derivative(int k) {
		// Evaluated before the check; only used when nu is constant.
		double nu = node1.evaluate(0, 0, 0);
		// Example: nu = 2 makes the constant term -ln 2 - logGamma(1) = -ln 2 and the ln x
		// coefficient 0, so the exponent reduces to -ln 2 - x/2.
		if (node1.isConstant()) {
			// The density is written as e^(-nu/2*ln 2 - logGamma(nu/2) + (nu/2 - 1)*ln x - x/2)
			// and differentiated through Bind on the operand.
			return new Guarded(
					node2,
					new Power3(
							new Constant(Math.E),
							new Difference(
									new SumNode(
											new Constant(
													-0.5*nu*Math.log(2)
													- DistributionMath.logGamma(nu/2)),
											new Product(
													new Constant(nu/2 - 1),
													new Ln(node2)
													)
											),
									new Divide(
											node2,
											new Constant(2)
											)
									),
							false, 0, 0
							).simplify().derivative(k));
		}
		// A variable nu cannot be differentiated and yields NaN.
		return new Constant(Double.NaN);
	}

	@Override
	public Expression substitute(Expression x, Expression y, Expression z) {
		return new ChiSquarePdf(node1.substitute(x, y, z), node2.substitute(x, y, z));
	}

	@Override
	public Object clone() {
		return copy();
	}

	@Override
	public double evaluate(double x, double y, double z) {
		// Degrees of freedom go first and the point second, matching the roles derivative assumes.
		return DistributionMath.chiSquarePdf(node1.evaluate(x, y, z),  node2.evaluate(x, y, z));
	}

	@Override
	public Expression simplify() {
		Expression n1 = node1.simplify();
		Expression n2 = node2.simplify();
		if (n1.isConstant() && n2.isConstant()) {
			// The original operands are evaluated here, so the zeros are ignored once both parts
			// are constant.
			return new Constant(evaluate(0, 0, 0));
		} else {
			return new ChiSquarePdf(n1, n2);
		}
	}

}
