/*
 * Expression node for the two-argument arctangent of n1 over n2, returning radians by default and
 * converting when RealNumber.instanceCount selects degrees or gradians.
 */
package expr;

import exact.RealNumber;

// node for the atan2 function
public class Atan23 extends Expression {
	
	private Expression n1; //  operand of atan2
	private Expression n2; //  other operand of atan2
	
	/**
	 * When true, evaluate adds pi to the angle before a negative angle is lifted.
	 */
	boolean negated;

	public Atan23(Expression node1, Expression node2, boolean negated) {
		n1 = node1;
		n2 = node2;
		this.negated = negated;
	}

	@Override
	public Expression copy() {
		return new Atan23(n1.copy(), n2.copy(), negated);
	}

	@Override
	public Expression derivative(int k) {
		return (new ArcTangent(new Divide(n1, n2)).simplify()).derivative(k);
	}

	@Override
	public Expression substitute(Expression x, Expression y, Expression z) {
		return new Atan23(n1.substitute(x, y, z), n2.substitute(x, y, z), negated);
	}

	@Override
	public Object clone() {
		return copy();
	}

	@Override
	public double evaluate(double x, double y, double z) {
		double res = Math.atan2(n1.evaluate(x, y, z), n2.evaluate(x, y, z));
		if (negated)
			res += Math.PI;
		// Adds 2pi to a negative angle so it is not negative before unit conversion, e.g.
		// atan2(-1, 0) = -pi/2 becomes 3pi/2, which is 270 in degree mode.
		if (res < 0)
			res += 2 * Math.PI;
		// radians are returned unchanged
		switch (RealNumber.instanceCount) {
		case 0: { // degrees
			res = res * 180 / Math.PI;
			break;
		}
		case 2: { // gradians
			res = res * 200 / Math.PI;
			break;
		}
		}
		return res;
	}

	@Override
	public Expression simplify() {
		Expression x = n1.simplify();
		Expression y = n2.simplify();
		// Both constant operands fold into one Constant by evaluating with zero arguments, which
		// also applies the negated flag and unit conversion.
		if (x.isConstant() && y.isConstant()) {
			return new Constant(evaluate(0, 0, 0));
		} else {
			return new Atan23(x, y, negated);
		}
	}

}
