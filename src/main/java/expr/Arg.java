package expr;

import exact.RealNumber;

/**
 * Angle correction: one half-turn in the current unit when the operand is negative, 0 otherwise.
 */
public class Arg  extends  Expression{

	private Expression operand;

	public Arg(Expression operand){
		super();
		this.operand = operand;
	}

	@Override
	public Expression copy(){
		return new Arg(operand.copy());
	}

	@Override
	public Expression derivative(int index){
		// This step function has no useful derivative here; NaN is returned.
		return(new Constant(Double.NaN));
	}

	@Override
	public Expression substitute(Expression from, Expression to, Expression replaceFrom){
		return new Arg(operand.substitute(from, to, replaceFrom));
	}

	@Override
	public Object clone(){
		return copy();
	}

	@Override
	public double evaluate(double x,double y,double z){
		// Zero counts as non-negative and gives 0; for example, in degrees an operand of -2 gives
		// 180.
		if(operand.evaluate(x, y, z) < 0){
			// angle unit: 0 = degrees, 1 = radians, 2 = grads
			int angleUnit = RealNumber.instanceCount;
			if(angleUnit == 0){
				return 180;
			} else if (angleUnit == 1){
				return Math.PI;
			} else {
				return 200;
			}
		} else {
			return 0;
		}
	}

	@Override
	public Expression simplify(){
		Expression simplified = operand.simplify();
		// Folded values fix the angle unit in force at simplify time.
		if(simplified.isConstant()){
			return new Constant(evaluate(0.0,0.0,0.0));
		}
		else{
			return new Arg(simplified);
		}
	}
}
