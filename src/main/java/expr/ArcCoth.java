/*
 * Inverse hyperbolic cotangent of one operand, computed as the inverse hyperbolic tangent of its
 * reciprocal for both evaluation and differentiation, with constant folding in simplify.
 */
package expr;

public class ArcCoth
extends Expression
{
private Expression op;

public ArcCoth(Expression op)
{this.op = op;}

@Override
public Expression copy()
{return new ArcCoth(this.op.copy());}

@Override
public Expression derivative(int var)
{
  return new Atanh(new Divide(new Constant(1.0D), this.op))
    .simplify().derivative(var);
}

@Override
public Expression substitute(Expression var, Expression val, Expression domain)
{
  return new ArcCoth(this.op.substitute(var, val, domain));
}

@Override
public Object clone()
{return copy();}

@Override
public double evaluate(double x, double y, double z)
{
  double t = this.op.evaluate(x, y, z);
  t = 1.0D / t;
  // For u = 2, t = 0.5 and the result is 0.5·ln 3 ≈ 0.549; |u| below 1 makes the ratio negative
  // and the log NaN.
  return 
    0.5D * Math.log((t + 1.0D) / (1.0D - t));
}

@Override
public Expression simplify()
{
  Expression simpleOp = this.op.simplify();
  
  if (simpleOp.isConstant())
    return new Constant(evaluate(0.0D, 0.0D, 0.0D));
  return new ArcCoth(simpleOp);
}
}
