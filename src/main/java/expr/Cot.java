/*
 * Expression node for the cotangent, computed as 1 over the tangent of its operand after
 * converting the operand to radians according to RealNumber.instanceCount.
 */
package expr;

import exact.RealNumber;

// node for cot (cotangent)
public class Cot extends Expression {
	
	private Expression node; //  operand

	public Cot(Expression n) {
		node = n;
	}

	@Override
	public Expression copy() {
		return new Cot(node.copy());
	}

	@Override
	public Expression derivative(int k) {
		// Unit-conversion factor c placed in front of -node' * csc(node)^2, as the chain rule
		// gives for cot(c*u); degree mode gives c = pi/180.
		double mult = 1;
		switch (RealNumber.instanceCount) {
		case 0: { // degrees
			mult = Math.PI/180;
			break;
		}
		case 2: { // gradians
			mult = Math.PI/200;
			break;
		}
		case 1: { // radians
			mult = 1;
		}
		}
		return new Product(new Constant(mult), new Product(node.derivative(k), new Product(new Constant(-1), new Product(new Csc(node), new Csc(node)))));
	}

	@Override
	public Expression substitute(Expression x, Expression y, Expression z) {
		return new Cot(node.substitute(x, y, z));
	}

	@Override
	public Object clone() {
		return copy();
	}

	@Override
	public double evaluate(double x, double y, double z) {
		double res = 0;
		switch (RealNumber.instanceCount) {
		case 0: { // degrees
			res = Math.tan(node.evaluate(x, y, z) * Math.PI/180);
			break;
		}
		// Any mode other than 0 or 1 takes this gradian branch.
		default: { // gradians
			res = Math.tan(node.evaluate(x, y, z) * Math.PI/200);
			break;
		}
		case 1: { // radians
			res = Math.tan(node.evaluate(x, y, z));
		}
		}
		// A tangent of exactly 0 gives an infinite result rather than an exception, since this is
		// double division.
		return 1 / res;
	}

	@Override
	public Expression simplify() {
		Expression x = node.simplify();
		if (x.isConstant()) {
			return new Constant(evaluate(0, 0, 0));
		} else {
			return new Cot(x);
		}
	}

}
