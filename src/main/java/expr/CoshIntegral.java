/*
 * A single-operand node whose value comes from DistributionMath.besselK0 and whose derivative tree
 * is op' * cosh(op) * op^-1. copy, substitute and simplify all return new instances, leaving this
 * node unchanged.
 */
package expr;

import app.math.DistributionMath;

/**
 * Despite the name, evaluation delegates to besselK0 on the operand.
 */
public class CoshIntegral
extends Expression
{
private Expression op;

public CoshIntegral(Expression op)
{this.op = op;}

@Override
public Expression copy()
{return new CoshIntegral(this.op.copy());}

/**
 * The same op reference goes into both the Cosh and Power3 nodes, so the derivative shares that
 * subtree with this node.
 */
@Override
public Expression derivative(int var)
{
  // The derivative is built as op' * cosh(op) * op^-1, using a Power3 node.
  return new Product(this.op.derivative(var), 
    new Product(
    new Cosh(this.op), new Power3(this.op, new Constant(-1.0D), false, 0.0D, 0.0D)));
}

@Override
public Expression substitute(Expression var, Expression val, Expression domain)
{
  return new CoshIntegral(this.op.substitute(var, val, domain));
}

@Override
public Object clone()
{return copy();}

@Override
public double evaluate(double x, double y, double z)
{
  // The operand is evaluated once and its value is passed to besselK0 unchanged.
  double t = this.op.evaluate(x, y, z);
  return DistributionMath.besselK0(t);
}

@Override
public Expression simplify()
{
  Expression simpleOp = this.op.simplify();
  
  // A constant operand folds to the besselK0 value.
  if (simpleOp.isConstant())
    return new Constant(evaluate(0.0D, 0.0D, 0.0D));
  return new CoshIntegral(simpleOp);
}
}
