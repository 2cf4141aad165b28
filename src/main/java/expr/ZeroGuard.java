/*
 * Wraps a value expression with a guard expression: evaluation returns NaN wherever the guard is
 * exactly 0.0, and the value otherwise.
 */
package expr;

public class ZeroGuard extends Expression {

	private Expression guard;
	private Expression value;
	
    public ZeroGuard(Expression check, Expression val) {
		this.guard = check;
		this.value = val;
	}
    
	@Override
	public Expression copy() {
		return new ZeroGuard(guard.copy(), value.copy());
	}

	@Override
	public Expression derivative(int wrt) {
		// Only the value is differentiated; the guard object is kept as is, so the NaN point
		// carries through repeated derivatives.
		return new ZeroGuard(guard, value.derivative(wrt));
	}


	@Override
	public Expression substitute(Expression oldExp, Expression newExp, 
	        Expression robustContext) {
		// Substitution is applied to both the guard and the value.
		return new ZeroGuard(guard.substitute(oldExp, newExp, robustContext), value.substitute(oldExp, newExp, robustContext));
	}

	@Override
	public Object clone() {
		return copy();

	}

	@Override
	public double evaluate(double x, double y, double z) {
		if (guard.evaluate(x,y,z) == 0.0) {
			return Double.NaN;
		} else {
			return value.evaluate(x, y, z);
		}
	}

	@Override
	public Expression simplify() {
		Expression simValue = value.simplify();
		// The guard is left unsimplified.
		return new ZeroGuard(guard, simValue);
	}

}
