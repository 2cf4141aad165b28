/*
 * A single-operand node computing the fractional part. derivative leaves the handling of integer
 * points to NonIntegerGuardAlt, whose first argument is the operand itself.
 */
package expr;

/**
 * Fractional part as t - floor(t), so it lies in [0, 1) for finite input; -1.25 gives 0.75.
 */
public class FractionalPart
extends Expression
{
private Expression op;

public FractionalPart(Expression op)
{this.op = op;}

@Override
public Expression copy()
{return new FractionalPart(this.op.copy());}

/**
 * Multiplying by the constant 1 carries the unit slope of t - floor(t) between integers.
 */
@Override
public Expression derivative(int i)
{
  // Between integers the slope is the operand's own derivative; at integer values the guard yields
  // NaN.
  return new NonIntegerGuardAlt(this.op, new Product(this.op.derivative(i), new Constant(1.0D)));
}

@Override
public Expression substitute(Expression var, Expression val, Expression domain)
{return new FractionalPart(this.op.substitute(var, val, domain));}

@Override
public Object clone()
{return copy();}

@Override
public double evaluate(double x, double y, double z)
{
  double t = this.op.evaluate(x, y, z);
  // An infinite t gives NaN, because infinity minus infinity is NaN, and a NaN input stays NaN.
  return t - Math.floor(t);
}

@Override
public Expression simplify()
{
  Expression t = this.op.simplify();
  // A constant operand folds to its fractional part.
  if (t.isConstant())
    return new Constant(evaluate(0.0D, 0.0D, 0.0D));
  return new FractionalPart(t);
}
}
