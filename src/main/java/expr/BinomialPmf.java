/*
 * Holds three operand subtrees and computes DistributionMath.binomialPmf2 of their values at a
 * given point. Every operation handles all three operands in the same order: copy deep-copies
 * them, substitute rewrites them, and simplify simplifies them. simplify collapses the node into a
 * Constant when nothing variable is left.
 */
package expr;

import app.math.DistributionMath;

/**
 * Three-operand node; evaluation delegates to binomialPmf2 with the operands in the given order.
 */
public class BinomialPmf
extends Expression
{
Expression first;
Expression second;
Expression third;

public BinomialPmf(Expression first, Expression second, Expression third)
{
  this.first = first;
  this.second = second;
  this.third = third;
}

@Override
public Expression copy()
{
  return new BinomialPmf(this.first.copy(), this.second.copy(), this.third.copy());
}

@Override
public Expression derivative(int i)
{
  // No symbolic derivative is offered; callers always get a NaN constant.
  return new Constant(Double.NaN);
}

@Override
public Expression substitute(Expression var, Expression val, Expression domain)
{
  // All three operands receive the same three replacement expressions, and a new node is returned,
  // so this instance is never modified.
  return new BinomialPmf(this.first.substitute(var, val, domain),
    this.second.substitute(var, val, domain),
    this.third.substitute(var, val, domain));
}

@Override
public Object clone()
{
  return copy();
}

@Override
public double evaluate(double x, double y, double z)
{
  return DistributionMath.binomialPmf2(this.first.evaluate(x, y, z),
    this.second.evaluate(x, y, z),
    this.third.evaluate(x, y, z));
}

@Override
public Expression simplify()
{
  Expression simpleFirst = this.first.simplify();
  Expression simpleSecond = this.second.simplify();
  Expression simpleThird = this.third.simplify();
  
  // Folding happens only when all three operands are constant, because binomialPmf2 needs all
  // three values.
  if ((simpleFirst.isConstant()) && (simpleSecond.isConstant()) && (simpleThird.isConstant()))
  {
    // Coordinates are irrelevant once every operand is constant, so zeros are passed.
    return new Constant(evaluate(0.0D, 0.0D, 0.0D));
  }
  // If any operand still varies, a fresh node over the simplified operands is returned, so the
  // inner simplification is kept and this instance stays unchanged.
  return new BinomialPmf(simpleFirst, simpleSecond, simpleThird);
}
}
