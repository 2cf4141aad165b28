/*
 * Hyperbolic sine of one operand, with chain-rule derivative and constant folding on simplify.
 */
package expr;

public class Sinh extends Expression{

	private Expression operand;

	public Sinh(Expression operand){
		super();
		this.operand = operand;
	}

	@Override
	public Expression copy(){
		return new Sinh(operand.copy());
	}

	@Override
	public Expression derivative(int index){
		// d/dv sinh v = cosh v, so the result is operand' · cosh(operand), sharing the operand
		// node.
		return new Product(operand.derivative(index),new Cosh(operand));
	}

	@Override
	public Expression substitute(Expression from, Expression to, Expression replaceFrom){
		return new Sinh(operand.substitute(from, to, replaceFrom));
	}

	@Override
	public Object clone(){
		return copy();
	}

	@Override
	public double evaluate(double x,double y,double z){
		return Math.sinh(operand.evaluate(x,y,z));
	}

	@Override
	public Expression simplify(){
		Expression simplified = operand.simplify();
		if(simplified.isConstant()){
			// Folds by evaluating at the origin, valid since a constant operand ignores x, y and
			// z.
			return new Constant(evaluate(0.0,0.0,0.0));
		}
		else{
			return new Sinh(simplified);
		}
	}
}
