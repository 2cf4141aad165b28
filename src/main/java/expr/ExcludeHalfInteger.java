package expr;

/**
 * Yields NaN where the operand's fractional part is exactly 0.5, otherwise the value.
 */
public class ExcludeHalfInteger extends Expression {
	private Expression operand;
	private Expression value;

	public ExcludeHalfInteger(Expression operand, Expression value) {
		this.operand = operand;
		this.value = value;
	}

	@Override
	public Expression copy() {
		return new ExcludeHalfInteger(operand.copy(), value.copy());
	}

	@Override
	public Expression derivative(int variable) {
		return new ExcludeHalfInteger(operand, value.derivative(variable));
	}

	@Override
	public Expression substitute(Expression xE, Expression yE, Expression zE) {
		// Substitution is applied to both the operand and the value.
		return new ExcludeHalfInteger(operand.substitute(xE, yE, zE), value.substitute(xE, yE, zE));
	}

	@Override
	public Object clone() {
		return copy();
	}

	@Override
	public double evaluate(double x, double y, double z) {
		// Java's % keeps the sign, so -2.5 % 1 is -0.5; the absolute remainder is compared so
		// negative half-integers are excluded too.
		if (Math.abs(operand.evaluate(x, y, z) % 1) == 0.5) {
			return Double.NaN;
		} else {
			return value.evaluate(x, y, z);
		}
	}

	@Override
	public Expression simplify() {
		// Only the value is simplified; the operand stays as given.
		Expression v = value.simplify();
		return new ExcludeHalfInteger(operand, v);
	}
}
