/*
 * A gamma function node: simplify folds a constant operand into a Constant, and derivative builds
 * on Digamma.
 */
package expr;

import app.math.DistributionMath;

/**
 * Gamma function of a single operand, evaluated through DistributionMath.gamma.
 */
public class Gamma
extends Expression
{
private Expression op;

public Gamma(Expression op)
{this.op = op;}

@Override
public Expression copy()
{return new Gamma(this.op.copy());}

/**
 * Uses Gamma'(u) = Gamma(u) * Digamma(u): the result is u' * Gamma(u) * Digamma(u), with op shared
 * by reference in both new nodes. For u = 2x, the leading factor is the derivative of 2x.
 */
@Override
public Expression derivative(int var)
{return new Product(this.op.derivative(var), new Product(
  new Gamma(this.op), new Digamma(this.op)));}

@Override
public Expression substitute(Expression var, Expression val, Expression domain)
{return new Gamma(this.op.substitute(var, val, domain));}

@Override
public Object clone()
{return copy();}

@Override
public double evaluate(double x, double y, double z)
{return DistributionMath.gamma(this.op.evaluate(x, y, z));}

@Override
public Expression simplify()
{
  Expression simpleOp = this.op.simplify();
  
  // A constant operand folds through gamma.
  if (simpleOp.isConstant())
    return new Constant(evaluate(0.0D, 0.0D, 0.0D));
  return new Gamma(simpleOp);
}
}
