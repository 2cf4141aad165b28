/*
 * Represents the inverse tangent of one operand, scaled to the unit picked by the static
 * RealNumber.instanceCount: 0 gives degrees, 1 radians, and in evaluate any other value gives
 * gradians. Simplify folds a constant operand into a Constant by evaluating it. Otherwise, like
 * copy and substitute, it wraps the transformed operand in a new node.
 */
package expr;

import exact.RealNumber;

public class ArcTangent extends Expression {
    private Expression operand;

	public ArcTangent(Expression op) {
		operand = op;
	}
	
	@Override
	public Expression copy() {
		return new ArcTangent(operand.copy());
	}

	@Override
	public Expression derivative(int wrt) {
		int degree = RealNumber.instanceCount;
		double scalar;
		//0 is degree
		if (degree == 0) {
			scalar = 180 / Math.PI;
		} else if (degree == 2) {
			scalar = 200 / Math.PI;
		} else {		
			scalar = 1;
		}
		
		// Applies the chain rule as scalar · u' / (1 + u²), with the operand object shared rather
		// than copied.
		return new Product(
				new Constant(scalar), 
		new Product(
		this.operand.derivative(wrt),
		new Divide(
			new Constant(1),
			new SumNode(
				new Constant(1),
				new Product(operand, operand))
		)));
	}
	
	@Override
	public Expression substitute(Expression oldExp, Expression newExp, 
		Expression robustContext) {
		return new ArcTangent(operand.substitute(oldExp, newExp, robustContext));
	}

	@Override
	public Object clone() {
		return this.copy();
	}

	@Override
	public double evaluate(double d, double e, double f) {
		int degree = RealNumber.instanceCount;
		//0 is degree
		if (degree == 0) {
			return Math.atan(operand.evaluate(d, e, f)) * 180 / Math.PI;
		} else if (degree == 1) {
			return Math.atan(operand.evaluate(d, e, f));
		} else {
			return Math.atan(operand.evaluate(d, e, f)) * 200 / Math.PI;
		}
	}

	@Override
	public Expression simplify() {
		Expression x = operand.simplify();
		if (x.isConstant()) {
			return new Constant(this.evaluate(0, 0, 0));
		} else {
			return new ArcTangent(x);
		}
	}

}
