/*
 * Expression node for the tangent: evaluate converts the operand to radians according to
 * RealNumber.instanceCount before Math.tan, and derivative multiplies by the same conversion
 * factor.
 */
package expr;

import exact.RealNumber;

// node for the tangent function
public class Tan extends Expression {
	
	private Expression node; //  operand

	public Tan(Expression n) {
		node = n;
	}

	@Override
	public Expression copy() {
		return new Tan(node.copy());
	}

	@Override
	public Expression derivative(int k) {
		double mult;
		// mult is the chain-rule factor c in d/du tan(c*u) = c*sec^2(c*u); any mode besides 0 and
		// 2 uses 1.
		switch (RealNumber.instanceCount) {
		case 0: { // degrees
			mult = Math.PI / 180.0;
			break;
		}
		case 2: { // gradians
			mult = Math.PI / 200.0;
			break;
		}
		default: {
			mult = 1;
		}
		}
		return new Product(new Constant(mult), new Product(node.derivative(k), new Product(new Secant(node), new Secant(node))));
	}

	@Override
	public Expression substitute(Expression x, Expression y, Expression z) {
		return new Tan(node.substitute(x, y, z));
	}

	@Override
	public Object clone() {
		return copy();
	}

	@Override
	public double evaluate(double x, double y, double z) {
		double ret = 0;
		switch (RealNumber.instanceCount) {
		case 0: { // degrees
			ret= Math.tan(node.evaluate(x, y, z) * Math.PI / 180.0);
			break;
		}
		// Every mode other than 0 and 1 lands here and is treated as gradians, e.g. an operand of
		// 50 becomes pi/4 radians with a tangent of about 1.
		default: { // gradians
			ret = Math.tan(node.evaluate(x, y, z) * Math.PI/200.0);
			break;
		}
		case 1: { // radians
			ret = Math.tan(node.evaluate(x, y, z));
		}
		}
		
		return ret;
	}

	@Override
	public Expression simplify() {
		Expression n = node.simplify();
		if (n.isConstant()) {
			return new Constant(evaluate(0, 0, 0));
		} else {
			return new Tan(n);
		}
	}

}
