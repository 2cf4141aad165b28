/*
 * Expression node for the absolute value of one operand: copy, substitute and simplify each build
 * a new node around the operand's own result, and evaluate applies Math.abs to the operand's
 * value.
 */
package expr;

/**
 * Absolute value of one operand.
 */
public class Abs extends Expression {

	private Expression operand;

	public Abs(Expression operand) {
		this.operand = operand;
	}

	@Override
	public Expression copy() {
		return new Abs(operand.copy());
	}

	@Override
	public Expression derivative(int index) {
		// d|u| = u' * sign(u), undefined where u is 0.
		return new ZeroGuard(operand, new Product(operand.derivative(index), new Sign(operand)));
	}

	@Override
	public Expression substitute(Expression x, Expression y, Expression z) {
		return new Abs(operand.substitute(x, y, z));
	}

	@Override
	public Object clone() {
		return copy();
	}

	@Override
	public double evaluate(double x, double y, double z) {
		return Math.abs(operand.evaluate(x, y, z));
	}

	@Override
	public Expression simplify() {
		Expression simplified = operand.simplify();
		// A constant operand folds to a Constant: an operand that simplifies to -3 gives
		// Constant(3), evaluated at the origin because its value does not depend on x, y or z.
		if (simplified.isConstant()) {
			return new Constant(Math.abs(simplified.evaluate(0, 0, 0)));
		}
		return new Abs(simplified);
	}
}
