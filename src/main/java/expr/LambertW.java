/*
 * Lambert W with branch selector first (0 or −1) and argument second; evaluation picks a starting
 * guess and refines it by fixed Halley iterations.
 */
package expr;

public class LambertW extends Expression {

	private Expression first;
	private Expression second;

	public LambertW(Expression first, Expression second) {
		super();
		this.first = first;
		this.second = second;
	}

	@Override
	public Expression copy() {
		return new LambertW(first.copy(), second.copy());
	}

	@Override
	public Expression derivative(int index) {
		if(first.isConstant()){
			// Uses dW/dx = 1/(x + e^W(x)), times the argument's derivative; a branch selector that
			// depends on variables yields NaN.
			return new Product(second.derivative(index),new Divide(new Constant(1),new SumNode(second, new Power3(new Constant(Math.E),new LambertW(first,second),false,0.0,0.0))));
		}
		else{
			return new Constant(Double.NaN);
		}
	}

	@Override
	public Expression substitute(Expression from, Expression to,
			Expression replaceFrom) {
        return new LambertW(first.substitute(from, to, replaceFrom), second.substitute(from, to, replaceFrom));
    }

	@Override
	public Object clone() {
		return copy();
	}

	@Override
	public double evaluate(double x, double y, double z) {
		double k = first.evaluate(x, y, z);
		double input = second.evaluate(x, y, z);
		// Computed before branching; wherever e·input + 1 < 0 the square root is of a negative and
		// p is NaN.
		double p = Math.sqrt(2.0 * (Math.E * input + 1.0));

		if(k == 0){
			if (input == -0.36787944117144233) {
				return -1.0;
			}

			// Later tests overwrite earlier guesses: input 0.5 ends with the [0, 1) rational
			// guess, and input 1 with the fixed constant, since log(log 1) makes the log guess
			// infinite.
			double w1 = Math.log(input) - Math.log(Math.log(input));
			if (Math.abs(input + 0.36787944117144233) <= 1.2) {
				w1 = p - 1 - 0.3333333333333333 * p * p + 0.1527777777777778 * p * p * p;
			}
			if ((input >= 0) && (input < 1)) {
				w1 = (7.061302897 * input + 0.1237166) * 0.35173371 / (2.0 + 0.827184 * (1.0 + 2.0 * input));
			}
			if (input == 1) {
				w1 = 0.567143290409783;
			}

			// Halley's update for w·e^w − input, run 30 times with no convergence test.
			for (int i = 0; i < 30; i++) {
				double e = (w1 * Math.exp(w1) - input) / (Math.exp(w1) * (w1 + 1.0) - (w1 + 2.0) * (w1 * Math.exp(w1) - input) / (2.0 * w1 + 2.0));
				w1 = w1 - e;
			}
			return w1;
		}
		else if(k == -1 && input > -1 && input < 0){
			double w2 = -1.0 - p - 0.3333333333333333 * p * p - 0.1527777777777778 * p * p * p;
			for (int i = 0; i < 30; i++) {
				double e = (w2 * Math.exp(w2) - input) / (Math.exp(w2) * (w2 + 1) - (w2 + 2) * (w2 * Math.exp(w2) - input) / (2 * w2 + 2));
				w2 = w2 - e;
			}
			return w2;
		}
		else{
			return Double.NaN;
		}


	}

	@Override
	public Expression simplify() {
		Expression k = first.simplify();
		Expression input = second.simplify();

		if ((k.isConstant()) && (input.isConstant())) {
			return new Constant(evaluate(0.0, 0.0,0.0));
		} else {
			return new LambertW(k, input);
		}
	}

}
