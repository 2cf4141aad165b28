/*
 * Expression node for the hyperbolic tangent using Math.tanh, which needs no angle-unit
 * conversion, so unlike Tan its derivative carries no extra factor.
 */
package expr;

//  node for the hyperbolic tangent
public class Tanh extends Expression {
	
	private Expression node; /*  Operand*/

	public Tanh(Expression n) {
		node = n;
	}

	@Override
	public Expression copy() {
		return new Tanh(node.copy());
	}

	@Override
	public Expression derivative(int k) {
		// Chain rule for d/du tanh u = sech^2 u, built as node' * sech(node) * sech(node).
		return new Product(node.derivative(k), new Product(new Sech(node), new Sech(node)));
	}

	@Override
	public Expression substitute(Expression x, Expression y, Expression z) {
		return new Tanh(node.substitute(x, y, z));
	}

	@Override
	public Object clone() {
		return copy();
	}

	@Override
	public double evaluate(double x, double y, double z) {
		return Math.tanh(node.evaluate(x, y, z));
	}

	@Override
	public Expression simplify() {
		Expression n = node.simplify();
		if (n.isConstant()) {
			return new Constant(evaluate(0, 0, 0));
		} else {
			return new Tanh(n);
		}
	}

}
