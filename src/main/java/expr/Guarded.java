package expr;

//  node that only calculates its right side if its left side is not negative
public class Guarded extends Expression {
	
	/*  Left branch*/
	private Expression node1;
	
	/*  Right branch*/
	private Expression node2;

	public Guarded(Expression n1, Expression n2) {
		node1 = n1;
		node2 = n2;
	}

	@Override
	public Expression copy() {
		return new Guarded(node1.copy(), node2.copy());
	}

	@Override
	public Expression derivative(int k) {
		// The guard is kept as is, so the derivative is NaN wherever the original was.
		return new Guarded(node1, node2.derivative(k));
	}

	@Override
	public Expression substitute(Expression x, Expression y, Expression z) {
		// Substitution is applied to both the guard and the body.
		return new Guarded(node1.substitute(x, y, z), node2.substitute(x, y, z));
	}

	@Override
	public Object clone() {
		return copy();
	}

	@Override
	public double evaluate(double x, double y, double z) {
		if (node1.evaluate(x, y, z) < 0) {
			return Double.NaN;
		} else {
			return node2.evaluate(x, y, z);
		}
	}

	@Override
	public Expression simplify() {
		// The guard is left unsimplified and the node never folds to a constant.
		Expression n2 = node2.simplify();
		return new Guarded(node1, n2);
	}

}
