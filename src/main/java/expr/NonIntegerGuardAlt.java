/*
 * Same evaluation as NonIntegerGuard: the value of denom, replaced by NaN wherever num is
 * integral. Derivatives and simplification pass to denom while num stays the condition.
 */
package expr;

public class NonIntegerGuardAlt
extends Expression
{
private Expression num;
private Expression denom;

public NonIntegerGuardAlt(Expression num, Expression denom)
{
  this.num = num;
  this.denom = denom;
}

@Override
public Expression copy()
{return new NonIntegerGuardAlt(this.num.copy(), this.denom.copy());}

@Override
public Expression derivative(int var)
{
  return new NonIntegerGuardAlt(this.num, this.denom.derivative(var));
}

@Override
public Expression substitute(Expression var, Expression val, Expression domain)
{
  // Substitution is applied to both operands.
  return new NonIntegerGuardAlt(this.num.substitute(var, val, domain), this.denom.substitute(var, val, domain));
}

@Override
public Object clone()
{return copy();}

@Override
public double evaluate(double x, double y, double z)
{
  // undefined where the guarded value is an integer
  double numer = this.num.evaluate(x, y, z);
  // For num = 4.0 the remainder is 0 and the result NaN; for 4.25 it is 0.25 and denom is
  // returned. An infinite num yields a NaN remainder and also passes.
  if (numer % 1.0D == 0.0D) {
    return Double.NaN;
  }
  return this.denom.evaluate(x, y, z);
}

@Override
public Expression simplify()
{
  return new NonIntegerGuardAlt(this.num, this.denom.simplify());
}
}
