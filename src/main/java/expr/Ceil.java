/*
 * Ceiling of one operand: evaluated with Math.ceil, folded when constant, and differentiated to a
 * zero-scaled derivative guarded against integer operands.
 */
package expr;

public class Ceil
extends Expression
{
private Expression op;

public Ceil(Expression op)
{this.op = op;}

@Override
public Expression copy()
{return new Ceil(this.op.copy());}

@Override
public Expression derivative(int i)
{
  // Through NonIntegerGuard this is NaN where the operand is an integer such as 2.0, and the
  // zero-scaled product elsewhere, such as at 2.5.
  return new NonIntegerGuard(this.op, new Product(this.op.derivative(i), new Constant(0.0D)));
}


@Override
public Expression substitute(Expression var, Expression val, Expression domain)
{
  return new Ceil(this.op.substitute(var, val, domain));
}

@Override
public Object clone()
{return copy();}

@Override
public double evaluate(double x, double y, double z)
{
  return Math.ceil(this.op.evaluate(x, y, z));
}

@Override
public Expression simplify()
{
  Expression t = this.op.simplify();
  if (t.isConstant())
    return new Constant(evaluate(0.0D, 0.0D, 0.0D));
  return new Ceil(t);
}
}
