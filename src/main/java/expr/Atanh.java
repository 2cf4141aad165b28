/*
 * Inverse hyperbolic tangent of one operand: evaluates numerically, differentiates by the chain
 * rule, and folds to a constant when the operand simplifies to one.
 */
package expr;

public class Atanh extends Expression{

	private Expression operand;

	public Atanh(Expression operand){
		super();
		this.operand = operand;
	}

	@Override
	public Expression copy(){
		return new Atanh(operand.copy());
	}

	@Override
	public Expression derivative(int index){
		// Derivative is operand' / (1 − operand²), wrapped in Guard so it yields NaN unless
		// |operand| < 1.
		return new Guard(operand,new Product(operand.derivative(index),new Divide(new Constant(1),new Difference(new Constant(1),new Product(operand,operand)))));
	}

	@Override
	public Expression substitute(Expression from, Expression to, Expression replaceFrom){
		return new Atanh(operand.substitute(from, to, replaceFrom));
	}

	@Override
	public Object clone(){
		return copy();
	}

	@Override
	public double evaluate(double x,double y,double z){
		double v = operand.evaluate(x,y,z);
		// v = 0.5 gives 0.5·ln 3 ≈ 0.549; |v| > 1 gives NaN from the logarithm of a negative.
		return 0.5*Math.log((v+1)/(1-v));
	}

	@Override
	public Expression simplify(){
		Expression simplified = operand.simplify();
		if(simplified.isConstant()){
			return new Constant(evaluate(0.0,0.0,0.0));
		}
		else{
			return new Atanh(simplified);
		}
	}
}
