/*
 * Represents the cosine of one operand, whose value is read in the unit picked by the static
 * RealNumber.instanceCount: 0 means degrees, 1 radians, and in evaluate any other value gradians.
 * The input is converted to radians before Math.cos is called, and simplify folds a constant
 * operand into a Constant.
 */
package expr;

import exact.RealNumber;

public class Cosine extends Expression {
	
    private Expression operand;

	public Cosine(Expression op) {
		operand = op;
	}
	
	@Override
	public Expression copy() {
		return new Cosine(operand.copy());
	}

	
	@Override
	public Expression derivative(int wrt) {
		//degree mode
		int degree = RealNumber.instanceCount;
		double scalar;
		//0 is degree
		if (degree == 0) {
			// Converting degrees to radians multiplies the input by π/180 ≈ 0.01745, so the chain
			// rule carries that factor into the derivative.
			scalar = Math.PI / 180;
		} else if (degree == 2) {
			scalar = Math.PI / 200;
		} else {		
			scalar = 1;
		}
		
		
		Expression Xprime = operand.derivative(wrt);
		// The result is scalar · u' · (−1 · sin(u)).
		return new Product(
			new Constant(scalar),
			new Product(
				Xprime,
				new Product(
						new Constant(-1),
						new Sine(this.operand))));
	}
	
	
	@Override
	public Expression substitute(Expression oldExp, Expression newExp, 
		Expression robustContext) {
		return new Cosine(operand.substitute(oldExp,  newExp, robustContext));
	}

	@Override
	public Object clone() {
		return copy();
	}

	@Override
	public double evaluate(double d, double e, double f) {
		int mode = RealNumber.instanceCount;
		if (mode == 0) {
			return Math.cos(operand.evaluate(d, e, f) * Math.PI / 180);
		} else if (mode == 1) {
			return Math.cos(operand.evaluate(d, e, f));
			
		} else {
				return Math.cos(operand.evaluate(d, e, f) * Math.PI / 200);
		}
	}

	@Override
	public Expression simplify() {
		Expression x = operand.simplify();
		if (x.isConstant()) {
			return new Constant(this.evaluate(0, 0, 0));
		} else {
			return new Cosine(x);
		}
	}

}
