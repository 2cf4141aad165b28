/*
 * Wraps an operand but always evaluates and simplifies to zero, ignoring the operand except when
 * copying or substituting.
 */
package expr;

public class ZeroFunction extends Expression {
	private Expression operand;

	public ZeroFunction(Expression operand) {
		super();
		this.operand = operand;

	}

	@Override
	public Expression copy() {
		return new ZeroFunction(operand.copy());
	}

	@Override
	public Expression derivative(int index) {
		// Differentiation yields a NaN constant whatever the operand.
		return new Constant(Double.NaN);
	}

	@Override
	public Expression substitute(Expression from, Expression to,
			Expression replaceFrom) {
		return new ZeroFunction(operand.substitute(from, to, replaceFrom));
	}

	@Override
	public Object clone() {
		return copy();
	}

	@Override
	public double evaluate(double x, double y, double z) {
		return 0;
	}

	@Override
	public Expression simplify() {
		// Drops the operand entirely; the result is a plain constant 0.
		return new Constant(0);
	}
}
