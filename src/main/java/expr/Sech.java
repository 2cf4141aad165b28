/*
 * Hyperbolic secant of one operand, evaluated as 1/cosh, differentiated by the chain rule, and
 * folded to a constant by simplify when the operand is constant.
 */
package expr;

public class Sech
extends Expression
{
private Expression op;

public Sech(Expression op)
{this.op = op;}

@Override
public Expression copy()
{return new Sech(this.op.copy());}

@Override
public Expression derivative(int var)
{
  // Chain rule with sech' = -tanh·sech.
  return new Product(this.op.derivative(var), new Product(
    new Constant(-1.0D), new Product(new Tanh(this.op), new Sech(this.op))));
}

@Override
public Expression substitute(Expression var, Expression val, Expression domain)
{
  return new Sech(this.op.substitute(var, val, domain));
}

@Override
public Object clone()
{return copy();}

@Override
public double evaluate(double x, double y, double z)
{
  double t = this.op.evaluate(x, y, z);
  // t = 0 gives 1; for large |t| cosh overflows to Infinity and the result becomes 0.
  return 1.0D / Math.cosh(t);
}

@Override
public Expression simplify()
{
  Expression simpleOp = this.op.simplify();
  
  if (simpleOp.isConstant())
    return new Constant(evaluate(0.0D, 0.0D, 0.0D));
  return new Sech(simpleOp);
}
}
