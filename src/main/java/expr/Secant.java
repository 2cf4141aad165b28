/*
 * Secant of one operand in the angle unit set by RealNumber.instanceCount. Evaluate converts the
 * operand to radians before taking the reciprocal cosine, and derivative scales the chain rule by
 * the matching conversion factor.
 */
package expr;

import exact.RealNumber;

public class Secant
extends Expression
{
private Expression op;

public Secant(Expression op)
{this.op = op;}

@Override
public Expression copy()
{return new Secant(this.op.copy());}

@Override
public Expression derivative(int var)
{
  // factor converting the angle unit (0 = degrees, 1 = radians, 2 = grads) to radians
  double mult = 1.0D;
  switch (RealNumber.instanceCount){case 0: 
  mult = 0.017453292519943295D; 
  break;
case 1: 
  mult = 1.0D; 
  break;
case 2: 
  mult = 0.015707963267948967D;
}
  
  // sec u · tan u times the operand's derivative, scaled by mult as the chain-rule factor for the
  // unit.
  return new Product(new Constant(mult), 
    new Product(this.op.derivative(var), 
    new Product(new Secant(this.op), 
    new Tan(this.op))));
}

@Override
public Expression substitute(Expression var, Expression val, Expression domain)
{
  return new Secant(this.op.substitute(var, val, domain));
}

@Override
public Object clone()
{return copy();}

@Override
public double evaluate(double x, double y, double z)
{
  double d;
  switch (RealNumber.instanceCount){
  case 0: 
    d = Math.cos(this.op.evaluate(x, y, z) * Math.PI / 180.0D);
    
    break;
  case 1: 
    d = Math.cos(this.op.evaluate(x, y, z));
    
    break;
  default: 
    d = Math.cos(this.op.evaluate(x, y, z) * Math.PI / 200.0D);
  }
  // In degrees, 60 gives cos = 0.5 and a result of 2; at 90 the cosine is a tiny nonzero double,
  // so the result is huge rather than infinite.
  return 1.0D / d;
}

@Override
public Expression simplify()
{
  Expression simpleOp = this.op.simplify();
  
  if (simpleOp.isConstant())
    return new Constant(evaluate(0.0D, 0.0D, 0.0D));
  return new Secant(simpleOp);
}
}
