/*
 * Node for the Student t density, evaluated by DistributionMath.tDensity with node1 as degrees of
 * freedom and node2 as the point. tDensity has no symbolic rule, so for a constant node1,
 * derivative expresses the density through log-gamma constants and an Ln term. It then simplifies
 * that tree and differentiates it with the generic rules.
 */
package expr;

import app.math.DistributionMath;

//  node for Student's T's distribution
public class StudentTPdf extends Expression {
	
	Expression node1; //  Degrees of freedom
	Expression node2; //  Operand
	
	public StudentTPdf(Expression n1, Expression n2) {
		node1 = n1;
		node2 = n2;
	}

	@Override
	public Expression copy() {
		return new StudentTPdf(node1.copy(), node2.copy());
	}

	@Override
	public Expression derivative(int k) {
		// Evaluated before the constancy check; the value is only used when node1 is constant.
		double nu = node1.evaluate(0, 0, 0);
		// For example, with nu = 1 the constant is logGamma(1) - 0.5*ln(pi) - logGamma(0.5) =
		// -ln(pi), so the tree equals 1/(pi*(1 + t^2)).
		if (node1.isConstant()) {
			// The density is rebuilt as e^(logGamma((nu+1)/2) - 0.5*ln(nu*pi) - logGamma(nu/2) -
			// (nu+1)/2 * ln(1 + t^2/nu)) so the generic rules can differentiate it.
			return (new Power3(new Constant(Math.E),
					new Difference(
							new Constant(DistributionMath.logGamma((nu + 1) / 2) -
									0.5 * Math.log(nu * Math.PI) -
									DistributionMath.logGamma(nu / 2)),
							new Product(
									new Constant((nu + 1) / 2),
									new Ln(
											new SumNode(new Constant(1), 
													new Divide( 
															new Product(node2, node2),
															new Constant(nu)))
											)
									)
							),
					false, 0, 0
					)).simplify().derivative(k);
		} else return new Constant(Double.NaN);
	}

	@Override
	public Expression substitute(Expression x, Expression y, Expression z) {
		return new StudentTPdf(node1.substitute(x, y, z), node2.substitute(x, y, z));
	}

	@Override
	public Object clone() {
		return copy();
	}

	@Override
	public double evaluate(double x, double y, double z) {
		return DistributionMath.tDensity(node1.evaluate(x, y, z),  node2.evaluate(x, y, z));
	}

	@Override
	public Expression simplify() {
		Expression n1 = node1.simplify();
		Expression n2 = node2.simplify();
		if (n1.isConstant() && n2.isConstant()) {
			return new Constant(evaluate(0, 0, 0));
		} else {
			return new StudentTPdf(n1, n2);
		}
	}

}
