/*
 * Pairs a guard expression with a value expression, evaluating to NaN where the guard equals 0.0
 * and to the value elsewhere; Heaviside builds its derivative with it.
 */
package expr;

public class ZeroGuardAlt extends Expression {

	private Expression guard;
	private Expression value;
	
    public ZeroGuardAlt(Expression check, Expression val) {
		this.guard = check;
		this.value = val;
	}
    
	@Override
	public Expression copy() {
		return new ZeroGuardAlt(guard.copy(), value.copy());
	}

	@Override
	public Expression derivative(int wrt) {
		// The guard object is reused unchanged while the value is differentiated, so repeated
		// derivatives stay undefined at the same point.
		return new ZeroGuardAlt(guard, value.derivative(wrt));
	}


	@Override
	public Expression substitute(Expression oldExp, Expression newExp, 
	        Expression robustContext) {
		// Substitution is applied to both the guard and the value.
		return new ZeroGuardAlt(guard.substitute(oldExp, newExp, robustContext), value.substitute(oldExp, newExp, robustContext));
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
		// Only the value is simplified.
		return new ZeroGuardAlt(guard, simValue);
	}

}
