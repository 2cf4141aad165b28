/*
 * Expression node for left minus right; derivative, substitute and copy each build a new
 * Difference from the matching results of both children without modifying this node.
 */
package expr;

// node for subtraction
public class Difference extends Expression {
	
	private Expression left;  //  minuend
	private Expression right; //  subtrahend

	public Difference(Expression n1, Expression n2) {
		left = n1;
		right = n2;
	}

	@Override
	public Expression copy() {
		return new Difference(left.copy(), right.copy());
	}

	@Override
	public Expression derivative(int k) {
		return new Difference(left.derivative(k), right.derivative(k));
	}

	@Override
	public Expression substitute(Expression x, Expression y, Expression z) {
		return new Difference(left.substitute(x, y, z), right.substitute(x, y, z));
	}

	@Override
	public Object clone() {
		return copy();
	}

	@Override
	public double evaluate(double x, double y, double z) {
		return left.evaluate(x, y, z) - right.evaluate(x, y, z);
	}

	@Override
	public Expression simplify() {
		Expression n1 = left.simplify();
		Expression n2 = right.simplify();
		// The node is replaced by one Constant only when both simplified sides are constant;
		// otherwise the simplified children are kept, so x - x is not reduced to 0.
		if (n1.isConstant() && n2.isConstant()) {
			return new Constant(evaluate(0, 0, 0));
		} else {
			return new Difference(n1, n2);
		}
	}
}
