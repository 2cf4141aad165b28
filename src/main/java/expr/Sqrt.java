/*
 * Expression node for the square root using Math.sqrt, with a chain-rule derivative and constant
 * folding in simplify.
 */
package expr;

//  node for the sqrt function
public class Sqrt extends Expression {
	
	//  operand of sqrt
	private Expression node; 
	
	public Sqrt(Expression n) {
		node = n;
	}

	@Override
	public Expression copy() {
		return new Sqrt(node.copy());
	}

	@Override
	public Expression derivative(int k) {
		// Multiplies node' by 0.5 and a Power3 node built from node and the constant -0.5,
		// following the rule d/du sqrt u = 0.5 * u^(-1/2).
		return new Product(node.derivative(k), new Product(new Constant(0.5), new Power3(node, new Constant(-0.5), false, 0, 0)));
	}

	@Override
	public Expression substitute(Expression x, Expression y, Expression z) {
		return new Sqrt(node.substitute(x, y, z));
	}

	@Override
	public Object clone() {
		return copy();
	}

	@Override
	public double evaluate(double x, double y, double z) {
		// A negative operand yields NaN from Math.sqrt rather than an exception.
		return Math.sqrt(node.evaluate(x, y, z));
	}

	@Override
	public Expression simplify() {
		Expression n = node.simplify();
		if (n.isConstant()) {
			return new Constant(evaluate(0, 0, 0));
		} else {
			return new Sqrt(n);
		}
	}

}
