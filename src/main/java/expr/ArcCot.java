/*
 * Inverse cotangent of one operand, evaluated as the arctangent of its reciprocal in the angle
 * unit chosen by RealNumber.instanceCount. It is differentiated by rewriting to that arctangent
 * form.
 */
package expr;

import exact.RealNumber;

public class ArcCot
extends Expression
{
private Expression op;

public ArcCot(Expression op)
{this.op = op;}

@Override
public Expression copy()
{return new ArcCot(this.op.copy());}

@Override
public Expression derivative(int var)
{
  // Reuses ArcTangent's derivative rather than a separate formula.
  return new ArcTangent(new Divide(new Constant(1.0D), this.op)).simplify()
    .derivative(var);
}

@Override
public Expression substitute(Expression var, Expression val, Expression domain)
{
  return new ArcCot(this.op.substitute(var, val, domain));
}

@Override
public Object clone()
{return copy();}

@Override
public double evaluate(double x, double y, double z)
{
  // 0 yields degrees, 1 radians, any other value grads; an operand of 0 gives atan(Infinity) =
  // π/2, that is 90 degrees.
  switch (RealNumber.instanceCount){case 0: 
    return 
    
      180.0D * Math.atan(1.0D / this.op.evaluate(x, y, z)) / Math.PI;
  case 1: 
    return Math.atan(1.0D / this.op.evaluate(x, y, z));
  }
  return 
  
    Math.atan(1.0D / this.op.evaluate(x, y, z)) * 200.0D / Math.PI;
}

@Override
public Expression simplify()
{
  Expression simpleOp = this.op.simplify();
  
  if (simpleOp.isConstant())
    return new Constant(evaluate(0.0D, 0.0D, 0.0D));
  return new ArcCot(simpleOp);
}
}
