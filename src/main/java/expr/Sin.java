/*
 * Sine of one operand in radians, with chain-rule derivative and constant folding on simplify.
 */
package expr;

public class Sin extends Expression{

	private Expression operand;

	public Sin(Expression operand){
		super();
		this.operand = operand;
	}

	@Override
	public Expression copy(){
		return new Sin(operand.copy());
	}

	@Override
	public Expression derivative(int index){
		// Chain rule: operand' · cos(operand); the Cos node shares this operand rather than a
		// copy.
		return new Product(operand.derivative(index),new Cos(operand));
	}

	@Override
	public Expression substitute(Expression from, Expression to, Expression replaceFrom){
		return new Sin(operand.substitute(from, to, replaceFrom));
	}

	@Override
	public Object clone(){
		return copy();
	}

	@Override
	public double evaluate(double x,double y,double z){
		return Math.sin(operand.evaluate(x,y,z));
	}

	@Override
	public Expression simplify(){
		Expression simplified = operand.simplify();
		if(simplified.isConstant()){
			// Evaluating at the origin is exact here because a constant operand ignores x, y and
			// z.
			return new Constant(evaluate(0.0,0.0,0.0));
		}
		else{
			return new Sin(simplified);
		}
	}
}
