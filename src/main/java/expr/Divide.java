/*
 * Builds a quotient node in an expression tree and keeps its dividend and divisor. It evaluates
 * the quotient, differentiates it with the quotient rule, substitutes into both children and
 * simplifies them. When both simplified children are constant, the quotient folds into a single
 * Constant.
 */
package expr;

public class Divide extends Expression {

	private Expression dividend, divisor;
	
	public Divide(Expression a, Expression b)
	{
		dividend = a;
		divisor = b;
	}
	
	public Expression copy()
	{
		return new Divide(dividend.copy(), divisor.copy());
	}
	
	public Expression derivative(int index)
	{
		// Quotient rule (v·u' − u·v') / v². For example, with u = x and v = x + 1, this gives
		// ((x+1)·1 − x·1)/(x+1)².
		return new Divide(new Difference(new Product(divisor, dividend.derivative(index)), new Product(dividend, divisor.derivative(index))), new Product(divisor, divisor));
	}
	
	public Expression substitute(Expression a, Expression b, Expression c)
	{
		return new Divide(dividend.substitute(a, b, c), divisor.substitute(a, b, c));
	}
	
	public Object clone() {
        return copy();
    }

	@Override
	public double evaluate(double x, double y, double z) {
		return dividend.evaluate(x, y, z) / divisor.evaluate(x, y, z);
	}
	
	@Override
	public Expression simplify() {
		Expression divd = dividend.simplify();
		Expression divr = divisor.simplify();
		// Both children were reported constant, so the arguments passed to evaluate here are only
		// placeholders.
		if (divr.isConstant() && divd.isConstant())
			return new Constant(evaluate(0, 0, 0));
		return new Divide(divd, divr);
	}
}
