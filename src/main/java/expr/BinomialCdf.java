/*
 * A three-operand node whose value is DistributionMath.binomialCdf of its operands' values at a
 * point (x, y, z). copy and substitute rebuild the node over transformed operands. simplify
 * collapses it to a Constant once all three operands simplify to constants.
 */
package expr;

import app.math.DistributionMath;

//  node for the binomial distribution
public class BinomialCdf extends Expression {
	
	/**
	 * The three operands are package-visible and are passed to binomialCdf in declaration order.
	 */
	Expression node1; /*  N*/
	Expression node2; /*  P*/
	Expression node3; /*  X*/

	public BinomialCdf(Expression n1, Expression n2, Expression n3) {
		node1 = n1;
		node2 = n2;
		node3 = n3;
	}

	@Override
	public Expression copy() {
		return new BinomialCdf(node1.copy(), node2.copy(), node3.copy());
	}

	@Override
	public Expression derivative(int k) {
		// The distribution is not differentiated; the derivative is always NaN.
		return new Constant(Double.NaN);
	}

	@Override
	public Expression substitute(Expression x, Expression y, Expression z) {
		return new BinomialCdf(node1.substitute(x, y, z), node2.substitute(x, y, z), node3.substitute(x, y, z));
	}

	@Override
	public Object clone() {
		return copy();
	}

	@Override
	public double evaluate(double x, double y, double z) {
		// The final false is passed to binomialCdf along with N, P and X in that order.
		return DistributionMath.binomialCdf(node1.evaluate(x, y, z),  node2.evaluate(x, y, z),  node3.evaluate(x, y, z), false);
	}

	@Override
	public Expression simplify() {
		Expression n1 = node1.simplify();
		Expression n2 = node2.simplify();
		Expression n3 = node3.simplify();
		// The test uses the simplified operands, so an operand that only reduces to a constant
		// after simplification still allows folding.
		if (n1.isConstant() && n2.isConstant() && n3.isConstant()) {
			// evaluate reads node1..node3, the original unsimplified operands, so the zero
			// coordinates matter only for parts that would simplify away.
			return new Constant(evaluate(0, 0, 0));
		} else {
			return new BinomialCdf(n1, n2, n3);
		}
	}

}
