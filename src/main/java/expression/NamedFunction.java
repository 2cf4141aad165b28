/*
 * Applies a symbol-selected conversion: evaluate computes the operand with x, then
 * UnitConversion.convertQuantity maps it according to symbol.
 */
package expression;

import contour.UnitConversion;
import exact.RealNumber;

public class NamedFunction extends Expression {
	char symbol;
	private Expression operand;
	public NamedFunction(Expression operand, char symbol) {
		this.operand = operand;
		this.symbol = symbol;
	}
	public RealNumber evaluate(RealNumber x) {
		return UnitConversion.convertQuantity(symbol, operand.evaluate(x));
	}
}
