/*
 * Sine node that reads RealNumber.instanceCount on every evaluate and derivative call to decide
 * the unit of its operand, then scales the operand to radians before Math.sin. derivative builds
 * the scale constant times operand' times a Cosine of the same operand. simplify folds a constant
 * operand. For example, in degrees an operand of 90 becomes pi/2 and evaluates to 1, and in grads
 * an operand of 100 gives the same result.
 */
package expr;

import exact.RealNumber;

/**
 * Sine whose operand is read in the current calculator angle unit from RealNumber.instanceCount.
 */
public class Sine extends Expression{

	private Expression operand;

	public Sine(Expression operand){
		super();
		this.operand = operand;
	}

	@Override
	public Expression copy(){
		return new Sine(operand.copy());
	}

	@Override
	public Expression derivative(int index){
		// angle unit: 0 = degrees, 1 = radians, 2 = grads
		int angleUnit = RealNumber.instanceCount;
		// Scale from the current unit to radians; the chain rule needs it, e.g. in degrees d/dx
		// sin(x) = (pi/180) * cos(x).
		double rad = 1;
		if (angleUnit == 0) {
			rad = Math.PI / 180;
		} else if (angleUnit == 2) {
			// Grads use 200 per pi, so 100 grads is a right angle.
			rad = Math.PI / 200;
		}
		// The unit is read when the derivative is built, so a later unit change does not rescale
		// this constant.
		return new Product(new Constant(rad), new Product(operand.derivative(index), new Cosine(operand)));
	}

	@Override
	public Expression substitute(Expression from, Expression to, Expression replaceFrom){
		// Substitution keeps the node a Sine, and the unit is still read at evaluation time.
		return new Sine(operand.substitute(from, to, replaceFrom));
	}

	@Override
	public Object clone(){
		return copy();
	}

	@Override
	public double evaluate(double x,double y,double z){
		int angleUnit = RealNumber.instanceCount;
		// Any unit other than 0 or 1 is treated as grads.
		if(angleUnit == 0){
			return Math.sin(operand.evaluate(x, y, z)*Math.PI/180);
		} else if (angleUnit == 1) {
			// In radians the value goes straight to Math.sin.
			return Math.sin(operand.evaluate(x, y, z));
		} else {
			return Math.sin(operand.evaluate(x, y, z)*Math.PI/200);
		}
	}

	@Override
	public Expression simplify(){
		Expression simplified = operand.simplify();
		// Folding uses the unit in force at simplify time.
		if(simplified.isConstant()){
			return new Constant(evaluate(0.0,0.0,0.0));
		}
		else{
			return new Sine(simplified);
		}
	}
}
