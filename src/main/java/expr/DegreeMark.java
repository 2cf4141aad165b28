/*
 * Converts an operand measured in degrees into the unit chosen by the static
 * RealNumber.instanceCount, which is read on every evaluation. Because the choice is made when
 * evaluate runs, a Constant produced by simplify keeps the unit that was active at the time
 * simplify ran.
 */
package expr;

import exact.RealNumber;

//  node that converts an angle in degrees to the current angle unit
public class DegreeMark extends Expression {
	
	private Expression node; /*  Operand*/

	public DegreeMark(Expression n) {
		node = n;
	}

	@Override
	public Expression copy() {
		return new DegreeMark(node.copy());
	}

	@Override
	public Expression derivative(int k) {
		// No derivative is provided; it always yields NaN.
		return new Constant(Double.NaN);
	}

	@Override
	public Expression substitute(Expression x, Expression y, Expression z) {
		return new DegreeMark(node.substitute(x, y, z));
	}

	@Override
	public Object clone() {
		return copy();
	}

	@Override
	public double evaluate(double x, double y, double z) {
		// The operand is taken as degrees. Example: 90 gives 90 in degrees, pi/2 in radians, 100
		// in gradians.
		switch (RealNumber.instanceCount) {
		case 0: { // degrees
			return node.evaluate(x, y, z);
		}
		case 1: { // radians
			// Example: 180 becomes pi.
			return node.evaluate(x, y, z) * Math.PI / 180.0;
		}
		// Any instanceCount other than 0 or 1, negatives included, takes this branch; 180 becomes
		// 200.
		default: { // gradians
			return node.evaluate(x, y, z) * 10.0/9.0;
		}
		}
	}

	@Override
	public Expression simplify() {
		Expression x = node.simplify();
		if (x.isConstant()) {
			return new Constant(evaluate(0, 0, 0));
		} else {
			return new DegreeMark(x);
		}
	}

}
