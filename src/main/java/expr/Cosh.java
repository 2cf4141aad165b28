/*
 * Hyperbolic cosine of one operand, with chain-rule derivative and constant folding on simplify.
 */
package expr;

public class Cosh extends Expression{

	private Expression operand;

	public Cosh(Expression operand){
		super();
		this.operand = operand;
	}

	@Override
	public Expression copy(){
		return new Cosh(operand.copy());
	}

	@Override
	public Expression derivative(int index){
		// d/dv cosh v = sinh v, so the result is operand' · sinh(operand), sharing the operand
		// node.
		return (new Product(operand.derivative(index),new Sinh(operand)));
	}

	@Override
	public Expression substitute(Expression from, Expression to, Expression replaceFrom){
		return new Cosh(operand.substitute(from, to, replaceFrom));
	}

	@Override
	public Object clone(){
		return copy();
	}

	@Override
	public double evaluate(double x,double y,double z){
			return Math.cosh(operand.evaluate(x,y,z));
	}

	@Override
	public Expression simplify(){
		Expression simplified = operand.simplify();
		if(simplified.isConstant()) {
			// Folds by evaluating at the origin, which is exact because a constant operand ignores
			// x, y and z.
			return new Constant(evaluate(0.0, 0.0, 0.0));
		}
		else{
			return new Cosh(simplified);
		}
    }
}
