/*
 * Leaf node holding a fixed RealNumber; evaluate ignores x and returns it.
 */
package expression;

import contour.CalcParser;
import contour.PhysicalConstants;
import contour.Token;
import exact.RealNumber;

import java.math.BigDecimal;

public class Constant extends Expression {
	public RealNumber value;
	public Constant(double v) {
		// new BigDecimal(double) keeps the exact binary value, so 0.1 becomes
		// 0.1000000000000000055511151231257827021181583404541015625; NaN or infinity throws
		// NumberFormatException.
		value = RealNumber.fromBigDecimal(new BigDecimal(v));
	}
	public Constant(Token tok) {
		value = CalcParser.isConstantSymbol(tok.kind) ?
				PhysicalConstants.getQuantity(tok.kind) : RealNumber.fromBigDecimal(CalcParser.parseBigDecimal(
						tok.text
				));
	}
	public Constant(RealNumber value) {
		this.value = value;
	}
	public RealNumber evaluate(RealNumber x) {
		return value;
	}
}
