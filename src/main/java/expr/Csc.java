/*
 * Cosecant of one operand whose angle unit is read from RealNumber.instanceCount on each evaluate
 * or derivative call, so results follow that shared static value at call time.
 */
package expr;

import exact.RealNumber;

public class Csc extends Expression{

	private Expression operand;

	public Csc(Expression operand){
		super();
		this.operand = operand;
	}

	@Override
	public Expression copy(){
		return new Csc(operand.copy());
	}

	@Override
	public Expression derivative(int index){
		// angle unit: 0 = degrees, 1 = radians, 2 = grads
		int angleUnit = RealNumber.instanceCount;
		// Degrees and grads scale by π/180 and π/200; by the chain rule that scale becomes a
		// factor of the derivative.
		double rad = 1;
		if (angleUnit == 0){
			rad = Math.PI / 180;
		} else if (angleUnit == 2) {
			rad = Math.PI / 200;
		}
		// Result is rad · operand' · (−cot(operand) · csc(operand)).
		return new Product(new Constant(rad),
				(new Product(operand.derivative(index),
						           new Product(new Constant(-1), new Product(new Cot(operand),new Csc(operand))))));
	}

	@Override
	public Expression substitute(Expression from, Expression to, Expression replaceFrom){
		return new Csc(operand.substitute(from, to, replaceFrom));
	}

	@Override
	public Object clone(){
		return copy();
	}

	@Override
	public double evaluate(double x,double y,double z){
		int angleUnit = RealNumber.instanceCount;
		if(angleUnit == 0){
			// Degrees: an operand of 90 becomes π/2, giving 1/sin = 1.
			return 1 / Math.sin(operand.evaluate(x, y, z) * Math.PI / 180);
		} else if (angleUnit == 1){
			return 1 / Math.sin(operand.evaluate(x, y, z));
		} else {
			return 1 / Math.sin(operand.evaluate(x, y, z) * Math.PI / 200);
		}
	}

	@Override
	public Expression simplify(){
		Expression simplified = operand.simplify();
		if(simplified.isConstant()){
			// Folding uses the angle unit current at simplify time; the stored constant keeps that
			// value.
			return new Constant(evaluate(0.0,0.0,0.0));
		}
		else{
			return new Csc(simplified);
		}
	}
}
