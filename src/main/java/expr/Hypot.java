/*
 * Signed Euclidean length √(first² + second²) of two expressions, with a flag that negates the
 * result in evaluation and differentiation alike.
 */
package expr;

public class Hypot extends Expression {
	private Expression first;
	private Expression second;
	/**
	 * When true, the node stands for −√(first² + second²).
	 */
	private boolean negative;

	public Hypot(Expression first,Expression second,boolean negative){
		super();
		this.first = first;
		this.second = second;
		this.negative = negative;
	}

	@Override
	public Expression copy(){
		return new Hypot(first.copy(),second.copy(),negative);
	}

	@Override
	public Expression derivative(int index){
		if(negative){
			// Differentiates via an equivalent Sqrt of a sum of squares, simplified first; the
			// flag wraps it in a factor of −1.
			return  new Product(new Constant(-1),
					new Sqrt(new SumNode(new Product(first, first), new Product(second, second))).simplify().derivative(index));
		}
		else{
			return new Sqrt(new SumNode(new Product(first, first), new Product(second, second))).simplify().derivative(index);
		}
	}

	@Override
	public Expression substitute(Expression from, Expression to, Expression replaceFrom){
		return new Hypot(first.substitute(from, to, replaceFrom), second.substitute(from, to, replaceFrom), negative);
	}

	@Override
	public Object clone(){
		return copy();
	}

	@Override
	public double evaluate(double x, double y, double z) {
		if(negative){
			// Math.hypot avoids overflow in the intermediate squares; first 3, second 4 with the
			// flag set gives −5.
			return -Math.hypot(first.evaluate(x, y, z), second.evaluate(x, y, z));
		}
		else{
			return Math.hypot(first.evaluate(x, y, z), second.evaluate(x, y, z));
		}
	}

	@Override
	public Expression simplify() {
		Expression a = first.simplify();
		Expression b = second.simplify();
		// Folding keeps the sign flag because it calls this node's own evaluate.
		if (a.isConstant() && b.isConstant()) {
			return new Constant(evaluate(0.0, 0.0, 0.0));
		} else {
			return new Hypot(a, b, negative);
		}
	}
}
