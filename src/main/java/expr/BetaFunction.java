package expr;

import app.math.DistributionMath;

//  node for the beta function
public class BetaFunction extends Expression {
	private Expression node1; /*  First argument*/
	private Expression node2; /*  Second argument*/

	public BetaFunction(Expression n1, Expression n2) {
		node1 = n1;
		node2 = n2;
	}

	@Override
	public Expression copy() {
		return new BetaFunction(node1.copy(), node2.copy());
	}

	@Override
	public Expression derivative(int k) {
		// The beta function is written as e^(lnGamma(a) + lnGamma(b) - lnGamma(a+b)) via LogGamma
		// so the derivative follows from log-gamma and digamma.
		return (new Power3(
				new Constant(Math.E),
				new Difference(
						new SumNode(
								new LogGamma(node1),
								new LogGamma(node2)
								),
						new LogGamma(new SumNode(node1, node2))
						),
				false, 0, 0
				)).simplify().derivative(k);
	}

	@Override
	public Expression substitute(Expression x, Expression y, Expression z) {
		return new BetaFunction(node1.substitute(x, y, z), node2.substitute(x, y, z));
	}

	@Override
	public Object clone() {
		return copy();
	}

	@Override
	public double evaluate(double x, double y, double z) {
		double x1 =  node1.evaluate(x, y, z);
		double x2 = node2.evaluate(x, y, z);
		// B(x1, x2) is computed directly by DistributionMath rather than through the exponential
		// form.
		return DistributionMath.betaFunction(x1, x2);
	}

	@Override
	public Expression simplify() {
		Expression n1 = node1.simplify();
		Expression n2 = node2.simplify();
		if (n1.isConstant() && n2.isConstant()) {
			return new Constant(evaluate(0, 0, 0));
		} else {
			return new BetaFunction(n1, n2);
		}
	}

}
