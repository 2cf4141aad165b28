package expr;

import app.math.BernoulliFractions;
import app.math.BernoulliTable;
import java.math.BigInteger;

//  node for the Bernoulli numbers
public class Bernoulli extends Expression {
	
	private Expression node; /*  Operand*/

	public Bernoulli(Expression n) {
		node = n;
	}

	@Override
	public Expression copy() {
		return new Bernoulli(node.copy());
	}

	@Override
	public Expression derivative(int k) {
		return new Constant(Double.NaN);
	}

	@Override
	public Expression substitute(Expression x, Expression y, Expression z) {
		return new Bernoulli(node.substitute(x, y, z));
	}

	@Override
	public Object clone() {
		return copy();
	}

	@Override
	public double evaluate(double x, double y, double z) {
		double x1 = node.evaluate(x, y, z);
		// Only integer indices 0 to 100 are accepted; fractions, negatives, NaN and larger values
		// give NaN.
		if (Double.isNaN(x1) || x1 < 0 || x1 > 100 || x1 % 1 != 0) {
			return Double.NaN;
		}
		int m = (int)x1;
		if (m < 21) {
			return BernoulliTable.approxValues[m];
		}
		// Odd indices from 21 up yield 0 without a table lookup.
		if (m % 2 != 0) return 0;
		// even indices from 22 on are stored as numerator/denominator pairs
		m = (m - 22) / 2;
		return new BigInteger(BernoulliFractions.largeValueStrings[m]).doubleValue()/new BigInteger(BernoulliFractions.smallValueStrings[m]).doubleValue();
	}

	@Override
	public Expression simplify() {
		Expression x = node.simplify();
		if (x.isConstant()) {
			return new Constant(evaluate(0, 0, 0));
		} else {
			return new Bernoulli(x);
		}
	}

}
