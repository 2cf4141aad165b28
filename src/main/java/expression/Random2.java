/*
 * Ignores x and returns a fresh Math.random value in [0, 1) on every evaluation.
 */
package expression;

import exact.RealNumber;

public class Random2 extends Expression {
	public Random2() {
	}
	public RealNumber evaluate(RealNumber x) {
		return RealNumber.fromDouble(Math.random());
	}
}
