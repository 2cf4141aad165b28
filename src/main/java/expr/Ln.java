/*
 * Expression node for the natural logarithm using Math.log, so a negative operand evaluates to NaN
 * and 0 to negative infinity.
 */
package expr;

// node for the natural logarithmic function (ln)
public class Ln extends Expression {
	
	private Expression node; //  operand of ln

	public Ln(Expression n) {
		node = n;
	}

	@Override
	public Expression copy() {
		return new Ln(node.copy());
	}

	@Override
	public Expression derivative(int k) {
		// Wraps node' / node in a Guarded on node, so the derivative evaluates to NaN wherever the
		// operand is negative, as ln itself does.
		return new Guarded(node, new Product(node.derivative(k), new Divide(new Constant(1), node)));
	}

	@Override
	public Expression substitute(Expression x, Expression y, Expression z) {
		return new Ln(node.substitute(x, y, z));
	}

	@Override
	public Object clone() {
		return copy();
	}

	@Override
	public double evaluate(double x, double y, double z) {
		return Math.log(node.evaluate(x, y, z));
	}

	@Override
	public Expression simplify() {
		Expression n = node.simplify();
		if (n.isConstant()) {
			return new Constant(evaluate(0, 0, 0));
		} else {
			return new Ln(n);
		}
	}


}
