package expr;

import exact.RealNumber;

/**
 * Converts arcseconds into the angle unit selected by RealNumber.instanceCount; no derivative is
 * offered.
 */
public class ArcSecondMark
extends Expression
{
private Expression op;

public ArcSecondMark(Expression op)
{this.op = op;}

@Override
public Expression copy()
{return new ArcSecondMark(this.op.copy());}

@Override
public Expression derivative(int var)
{return new Constant(Double.NaN);}

@Override
public Expression substitute(Expression var, Expression val, Expression domain)
{
  return new ArcSecondMark(this.op.substitute(var, val, domain));
}

@Override
public Object clone()
{return copy();}

@Override
public double evaluate(double x, double y, double z)
{
  // Count 0 gives degrees, with 3600 arcseconds to a degree.
  switch (RealNumber.instanceCount){case 0: 
    return this.op.evaluate(x, y, z) / 3600.0D;
  case 1: 
    // Count 1 gives radians: pi/648000 per arcsecond, so 648000 becomes pi.
    return Math.PI * this.op.evaluate(x, y, z) / 648000.0D;
  }
  // Other counts give grads: 10/32400 per arcsecond, so 3240 becomes 1 grad.
  return 10.0D * this.op.evaluate(x, y, z) / 32400.0D;
}

@Override
public Expression simplify()
{
  Expression simpleOp = this.op.simplify();
  
  if (simpleOp.isConstant())
    return new Constant(evaluate(0.0D, 0.0D, 0.0D));
  return new ArcSecondMark(simpleOp);
}
}
