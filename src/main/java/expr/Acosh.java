/*
 * Inverse hyperbolic cosine of one operand. It is evaluated through a logarithm, differentiated by
 * the chain rule, and folded to a constant when the simplified operand is constant.
 */
package expr;

public class Acosh
extends Expression
{
private Expression op;

public Acosh(Expression op)
{this.op = op;}

@Override
public Expression copy()
{return new Acosh(this.op.copy());}

@Override
public Expression derivative(int i)
{
  // Chain rule with 1/(sqrt(u-1)·sqrt(u+1)), a split form of 1/sqrt(u²-1), wrapped in
  // GreaterThanGuard keyed on the operand.
  return new GreaterThanGuard(this.op,
    new Product(this.op.derivative(i),
      new Divide(new Constant(1.0D),
	new Product(new Sqrt(new Difference(this.op, new Constant(1.0D))),
	  new Sqrt(new SumNode(this.op, new Constant(1.0D)))))));
}

@Override
public Expression substitute(Expression var, Expression val, Expression domain)
{
  return new Acosh(this.op.substitute(var, val, domain));
}

@Override
public Object clone()
{return copy();}

@Override
public double evaluate(double x, double y, double z)
{
  double t = this.op.evaluate(x, y, z);
  // t = 1 gives log(1 + 0) = 0, while t below 1 makes the square root NaN.
  return Math.log(t + Math.sqrt(t * t - 1.0D));
}

@Override
public Expression simplify()
{
  Expression t = this.op.simplify();
  if (t.isConstant())
    return new Constant(evaluate(0.0D, 0.0D, 0.0D));
  return new Acosh(t);
}
}
