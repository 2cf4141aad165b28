/*
 * Hyperbolic cosecant, 1/sinh, of one operand, with chain-rule derivative and constant folding on
 * simplify.
 */
package expr;

public class Csch extends Expression{

	private Expression operand;

	public Csch(Expression operand){
		super();
		this.operand = operand;
	}

	@Override
	public Expression copy(){
		return new Csch(operand.copy());
	}

	@Override
	public Expression derivative(int index){
		// d/dv csch v = −coth v · csch v, multiplied by operand' per the chain rule.
		return(new Product(operand.derivative(index),
                        new Product(new Constant(-1),
                        		new Product(new Coth(operand),new Csch(operand)))));
	}

	@Override
	public Expression substitute(Expression from, Expression to, Expression replaceFrom){
		return new Csch(operand.substitute(from, to, replaceFrom));
	}

	@Override
	public Object clone(){
		return copy();
	}

	@Override
	public double evaluate(double x,double y,double z){
		// An operand of 0 gives sinh 0 = 0 and so an infinite result rather than an exception, as
		// floating-point division by zero does.
		return 1 / Math.sinh(operand.evaluate(x, y, z));
	}

	@Override
	public Expression simplify(){
		Expression simplified = operand.simplify();
		if(simplified.isConstant()){
			return new Constant(evaluate(0.0,0.0,0.0));
		}
		else{
			return new Csch(simplified);
		}
	}
}
