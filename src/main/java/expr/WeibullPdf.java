/*
 * Weibull density node: evaluate passes lambda, kappa and the operand to
 * DistributionMath.weibullPdf. For constant parameters, derivative rewrites the density in
 * exponential form, simplifies it and differentiates it. It then wraps the result in a Guarded
 * node together with node3. simplify folds the node only when all three children are constant.
 */
package expr;

import app.math.DistributionMath;

//  node for the weibull distribution
public class WeibullPdf extends Expression {
	
	Expression node1; /*  Lambda*/
	Expression node2; /*  Kappa*/
	Expression node3; /*  Operand*/

	public WeibullPdf(Expression n1, Expression n2, Expression n3) {
		node1 = n1;
		node2 = n2;
		node3 = n3;
	}

	@Override
	public Expression copy() {
		return new WeibullPdf(node1.copy(), node2.copy(), node3.copy());
	}

	@Override
	public Expression derivative(int k) {
		// Read before the constancy check; used only when both parameters are constant.
		double lambda = node1.evaluate(0, 0, 0);
		// Both parameters are evaluated at zeros, which gives their fixed values only when the
		// operands are constant.
		double kappa = node2.evaluate(0, 0, 0);
		// For example, a lambda of 1 and a kappa of 1 give e^(0 + 0*ln(x) - x) = e^(-x), the
		// exponential density, before differentiation.
		if (node1.isConstant() && node2.isConstant()) {
			// The density is rewritten as e^(ln(kappa/lambda) + (kappa-1)*ln(x/lambda) -
			// (x/lambda)^kappa); Bind wraps the derivative together with the operand node3.
			return new Guarded(node3,
					new Power3(
							new Constant(Math.E),
							new Difference(
									new SumNode(
											new Constant(Math.log(kappa/lambda)),
											new Product(
													new Constant(kappa - 1),
													new Ln(
															new Divide(
																	node3,
																	new Constant(lambda))
															)
													)
											),
									new Power3(
											new Divide(node3, new Constant(lambda)),
											new Constant(kappa),
											false, 0, 0)
									),
							false, 0, 0).simplify().derivative(k));
		} else return new Constant(Double.NaN);
	}

	@Override
	public Expression substitute(Expression x, Expression y, Expression z) {
		// All three children are substituted, including the two parameters.
		return new WeibullPdf(node1.substitute(x, y, z), node2.substitute(x, y, z), node3.substitute(x, y, z));
	}

	@Override
	public Object clone() {
		return copy();
	}

	@Override
	public double evaluate(double x, double y, double z) {
		// Argument order is lambda, kappa, then the operand.
		return DistributionMath.weibullPdf(node1.evaluate(x, y, z),  node2.evaluate(x, y, z),  node3.evaluate(x, y, z));
	}

	@Override
	public Expression simplify() {
		Expression n1 = node1.simplify();
		Expression n2 = node2.simplify();
		Expression n3 = node3.simplify();
		// All three children must be constant for the node to collapse to one value.
		if (n1.isConstant() && n2.isConstant() && n3.isConstant()) {
			return new Constant(evaluate(0, 0, 0));
		} else {
			return new WeibullPdf(n1, n2, n3);
		}
	}

}
