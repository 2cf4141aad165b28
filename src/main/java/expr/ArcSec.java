/*
 * Inverse secant of one operand: the arccosine of its reciprocal, in the angle unit set by
 * RealNumber.instanceCount, differentiated through ArcCos of the reciprocal.
 */
package expr;

import exact.RealNumber;

public class ArcSec
extends Expression
{
private Expression op;

public ArcSec(Expression op)
{this.op = op;}

@Override
public Expression copy()
{return new ArcSec(this.op.copy());}

@Override
public Expression derivative(int var)
{
  return new ArcCos(new Divide(new Constant(1.0D), this.op)).simplify()
    .derivative(var);
}

@Override
public Expression substitute(Expression var, Expression val, Expression domain)
{return new ArcSec(this.op.substitute(var, val, domain));}

@Override
public Object clone()
{return copy();}

@Override
public double evaluate(double x, double y, double z)
{
  // 0 yields degrees, 1 radians, any other value grads; u = 2 gives acos(0.5) = 60 degrees, while
  // |u| below 1 gives NaN.
  switch (RealNumber.instanceCount){case 0: 
    return 
    
      180.0D * Math.acos(1.0D / this.op.evaluate(x, y, z)) / Math.PI;
  case 1: 
    return Math.acos(1.0D / this.op.evaluate(x, y, z));
  }
  return 
  
    Math.acos(1.0D / this.op.evaluate(x, y, z)) * 200.0D / Math.PI;
}

@Override
public Expression simplify()
{
  Expression simpleOp = this.op.simplify();
  
  // Folding evaluates with the angle unit in effect now, so the resulting constant keeps that
  // unit.
  if (simpleOp.isConstant())
    return new Constant(evaluate(0.0D, 0.0D, 0.0D));
  return new ArcSec(simpleOp);
}
}
