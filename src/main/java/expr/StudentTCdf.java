/*
 * Node that evaluates DistributionMath.studentTCdf on two operands. It differentiates through the
 * second operand by the chain rule, using a StudentTPdf node built from the same two operands as
 * the density factor. That density node also needs its first operand to be constant, and
 * derivative checks this before building it. simplify folds constant pairs.
 */
package expr;

import app.math.DistributionMath;

/**
 * Node whose value is DistributionMath.studentTCdf(first, second, false), despite the class name.
 */
public class StudentTCdf extends Expression {
	Expression first;
	Expression second;

	public StudentTCdf(Expression first, Expression second) {
		this.first = first;
		this.second = second;
	}

	@Override
	public Expression copy() {
		// This is a deep copy of both operands.
		return new StudentTCdf(first.copy(), second.copy());
	}

	@Override
	public Expression derivative(int variable) {
		// Differentiable only in second when first is constant. ModuloDerivative supplies the
		// factor for the chain rule.
		if (first.isConstant()) {
			// The operands are shared with the StudentTPdf node, not copied.
			return new Product(second.derivative(variable), new StudentTPdf(first,
					second));
		} else {
			return new Constant(Double.NaN);
		}
	}

	@Override
	public Expression substitute(Expression xE, Expression yE, Expression zE) {
		// Both operands are substituted before the new node is built.
		return new StudentTCdf(first.substitute(xE, yE, zE), second.substitute(xE,
				yE, zE));
	}

	@Override
	public Object clone() {
		return copy();
	}

	@Override
	public double evaluate(double x, double y, double z) {
		// The false flag is forwarded unchanged to studentTCdf.
		return DistributionMath.studentTCdf(first.evaluate(x, y, z),
				second.evaluate(x, y, z), false);

	}

	@Override
	public Expression simplify() {
		Expression simpleFirst = first.simplify();
		Expression simpleSecond = second.simplify();
		if (simpleFirst.isConstant() && simpleSecond.isConstant()) {
			// Folded only when both operands are constant.
			return new Constant(evaluate(0, 0, 0));
		}
		return new StudentTCdf(simpleFirst, simpleSecond);
	}

}
