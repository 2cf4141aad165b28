/*
 * Floor of one operand: evaluated with Math.floor, folded to a constant when the simplified
 * operand is constant, and differentiated to a zero-scaled product.
 */
package expr;

public class Floor
extends Expression
{
private Expression op;

public Floor(Expression op)
{
  this.op = op;
}

@Override
public Expression copy()
{return new Floor(this.op.copy());}

@Override
public Expression derivative(int i)
{
  // The operand's derivative times zero is handed, together with the operand, to ExcludeInteger,
  // much as Ceil does with NonIntegerGuard.
  return new ExcludeInteger(this.op, 
    new Product(this.op.derivative(i), new Constant(0.0D)));
}

@Override
public Expression substitute(Expression var, Expression val, Expression domain)
{
  return new Floor(this.op.substitute(var, val, domain));
}

@Override
public Object clone()
{return copy();}

@Override
public double evaluate(double x, double y, double z)
{
  return Math.floor(this.op.evaluate(x, y, z));
}

@Override
public Expression simplify()
{
  Expression t = this.op.simplify();
  if (t.isConstant())
    return new Constant(evaluate(0.0D, 0.0D, 0.0D));
  return new Floor(t);
}
}
