/*
 * Expression node for the hyperbolic cotangent, evaluated as 1 / tanh of its operand.
 */
package expr;

// node for the hyperbolic cotangent
public class Coth extends Expression {
	
	private Expression node; //  operand

	public Coth(Expression n) {
		node = n;
	}

	@Override
	public Expression copy() {
		return new Coth(node.copy());
	}

	@Override
	public Expression derivative(int k) {
		// Builds node' * (-1) * csch(node) * csch(node), the chain rule for d/du coth u = -csch^2
		// u.
		return new Product(node.derivative(k), new Product(new Constant(-1), new Product(new Csch(node), new Csch(node))));
	}

	@Override
	public Expression substitute(Expression x, Expression y, Expression z) {
		return new Coth(node.substitute(x, y, z));
	}

	@Override
	public Object clone() {
		return copy();
	}

	@Override
	public double evaluate(double x, double y, double z) {
		// At an operand of 0, tanh is 0 and the double division yields an infinity.
		return 1 / Math.tanh(node.evaluate(x, y, z));
	}

	@Override
	public Expression simplify() {
		Expression n = node.simplify();
		if (n.isConstant()) {
			return new Constant(evaluate(0, 0, 0));
		} else {
			return new Coth(n);
		}
	}

}
