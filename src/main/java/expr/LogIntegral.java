/*
 * Single-operand node whose value is DistributionMath.fromLog of the evaluated operand. Its
 * derivative is assembled symbolically by the chain rule from the operand's derivative. Simplify
 * folds a constant operand into a Constant.
 */
package expr;

import app.math.DistributionMath;

public class LogIntegral extends Expression {

	/**
	 * Set only by the constructor; copy, substitute and simplify wrap a transformed operand in a
	 * new node.
	 */
	private Expression operand1;

	public LogIntegral(Expression operand) {
		super();
		operand1 = operand;
	}

	@Override
	public Expression copy() {
		return new LogIntegral(operand1.copy());
	}

	/**
	 * The Ln node in the derivative holds operand1 itself, not a copy, so the result shares that
	 * subtree with this node.
	 */
	@Override
	public Expression derivative(int index) {
		// Derivative built as u' * ln(u)^-1, which is what this node uses despite its name.
		return (new Product(operand1.derivative(index),new Power3(new Ln(operand1),new Constant(-1),false,0.0,0.0)));
	}

	@Override
	public Expression substitute(Expression from, Expression to,Expression replaceFrom) {
		// The three substitution arguments are forwarded unchanged to the single operand.
		return new LogIntegral(operand1.substitute(from, to, replaceFrom));
	}

	@Override
	public Object clone() {
		return copy();
	}

	@Override
	public double evaluate(double x, double y, double z) {
		// The value comes from DistributionMath.fromLog of the operand, not from any error
		// function.
		return DistributionMath.fromLog(operand1.evaluate(x,y,z));
	}

	@Override
	public Expression simplify() {
		Expression s = operand1.simplify();
		// Only a constant operand folds.
		if (s.isConstant()) {
			// A constant operand folds through evaluate at the origin, which is arbitrary because
			// the operand is constant.
			return new Constant(evaluate(0.0,0.0,0.0));
		}
		else {
			return new LogIntegral(s);
		}
	}
}
