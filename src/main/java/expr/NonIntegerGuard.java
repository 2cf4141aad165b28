/*
 * Yields the value of denom except where num evaluates to an integer, which yields NaN. Derivative
 * and simplify change only denom and keep num as the guard.
 */
package expr;

public class NonIntegerGuard
extends Expression
{
private Expression num;
private Expression denom;

public NonIntegerGuard(Expression num, Expression denom)
{
  this.num = num;
  this.denom = denom;
}

@Override
public Expression copy()
{return new NonIntegerGuard(this.num.copy(), this.denom.copy());}

@Override
public Expression derivative(int var)
{
  return new NonIntegerGuard(this.num, this.denom.derivative(var));
}

@Override
public Expression substitute(Expression var, Expression val, Expression domain)
{
  // Substitution is applied to both operands.
  return new NonIntegerGuard(this.num.substitute(var, val, domain), this.denom.substitute(var, val, domain));
}

@Override
public Object clone()
{return copy();}

@Override
public double evaluate(double x, double y, double z)
{
  // undefined where the guarded value is an integer
  double numer = this.num.evaluate(x, y, z);
  // 3.0 % 1 and -2.0 % 1 both compare equal to 0, giving NaN; 2.5 leaves 0.5 and passes through,
  // as do NaN and infinite num, whose remainder is NaN.
  if (numer % 1.0D == 0.0D) {
    return Double.NaN;
  }
  return this.denom.evaluate(x, y, z);
}

@Override
public Expression simplify()
{
  return new NonIntegerGuard(this.num, this.denom.simplify());
}
}
