/*
 * Cosine of one operand in radians, with chain-rule derivative and constant folding on simplify.
 */
package expr;

public class Cos extends Expression{

	private Expression operand;

	public Cos(Expression operand){
		super();
		this.operand = operand;
	}

	@Override
	public Expression copy(){
		return new Cos(operand.copy());
	}

	@Override
	public Expression derivative(int index){
		// Chain rule: operand' · (−1 · sin(operand)); the new nodes share the operand rather than
		// copying it.
		return (new Product(operand.derivative(index),(new Product(new Constant(-1),new Sin(operand)))));
	}

	@Override
	public Expression substitute(Expression from, Expression to, Expression replaceFrom){
		return new Cos(operand.substitute(from, to, replaceFrom));
	}

	@Override
	public Object clone(){
		return copy();
	}

	@Override
	public double evaluate(double x,double y,double z){
		return Math.cos(operand.evaluate(x,y,z));
	}

	@Override
	public Expression simplify(){
		Expression simplified = operand.simplify();
		if(simplified.isConstant()){
			// A constant operand has no x, y or z dependence, so evaluating at the origin gives
			// its value.
			return new Constant(evaluate(0.0,0.0,0.0));
		}
		else{
			return new Cos(simplified);
		}
	}
}
