/*
 * Stands for a named symbol whose value comes from PhysicalConstants, ignoring x, y and z. It
 * behaves as a constant: its derivative is zero, and substitution and simplification return a
 * fresh Variable with the same symbol.
 */
package expr;

import contour.PhysicalConstants;

public class Variable extends Expression {
	
	char symbol;

	public Variable(char c)
	{
		symbol = c;
	}

	public Expression copy()
	{
		return new Variable(symbol);
	}

	public Expression derivative(int index)
	{
		// The value does not depend on the evaluation coordinates, so every derivative is zero.
		return new Constant(0);
	}

	public Expression substitute(Expression a, Expression b, Expression c)
	{
		return new Variable(symbol);
	}

	public Object clone() {
        return copy();
	}

	public double evaluate(double x, double y, double z)
	{
		// The lookup uses only the symbol, so the coordinates have no effect.
		return PhysicalConstants.getValue(symbol);
	}
	
	public Expression simplify()
	{
		return new Variable(symbol);
	}
}
