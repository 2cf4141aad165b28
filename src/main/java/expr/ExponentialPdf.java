/*
 * An exponential density node over a rate operand and a point operand, evaluated by
 * DistributionMath.exponentialPdf. For a constant rate r, derivative writes the density as r *
 * e^(-r * point), simplifies and differentiates that tree, and wraps the result in a Guarded node
 * keyed on the point operand. A variable rate yields NaN. ExponentialCdf's derivative creates
 * instances of this class.
 */
package expr;

import app.math.DistributionMath;

/**
 * Two-operand node evaluated with exponentialPdf, taking the first operand as the rate and the
 * second as the point.
 */
public class ExponentialPdf
extends Expression
{
Expression first;
Expression second;

public ExponentialPdf(Expression base, Expression x)
{
  this.first = base;
  this.second = x;
}

@Override
public Expression copy()
{
  return new ExponentialPdf(this.first.copy(), this.second.copy());
}

@Override
public Expression derivative(int i)
{
  // The first operand is evaluated at the origin before the constancy check, and the value is used
  // only if it is constant.
  double evalFirst = this.first.evaluate(0.0D, 0.0D, 0.0D);
  // evalFirst supplies both the coefficient and the negated exponent factor, so the two always use
  // the same rate.
  if (this.first.isConstant()) {
    // For a constant rate r the density r*e^(-r*x) is differentiated and bound to the second
    // operand; r = 2 gives -4e^(-2x).
    return new Guarded(this.second, 
      new Product(new Constant(evalFirst), 
      new Power3(new Constant(Math.E), 
        new Product(new Constant(-evalFirst), this.second), false, 0.0D, 0.0D)).simplify().derivative(i));
  }
  // A non-constant rate gives NaN.
  return new Constant(Double.NaN);
}

@Override
public Expression substitute(Expression var, Expression val, Expression domain)
{
  return new ExponentialPdf(this.first.substitute(var, val, domain),
    this.second.substitute(var, val, domain));
}

@Override
public Object clone()
{
  return copy();
}

@Override
public double evaluate(double x, double y, double z)
{
  // The rate is evaluated at the same point as the second operand, so a variable rate is accepted
  // here even though derivative rejects it.
  return DistributionMath.exponentialPdf(this.first.evaluate(x, y, z),
    this.second.evaluate(x, y, z));
}

@Override
public Expression simplify()
{
  Expression simpleFirst = this.first.simplify();
  Expression simpleSecond = this.second.simplify();
  
  // Folding needs both operands constant.
  if ((simpleFirst.isConstant()) && (simpleSecond.isConstant())) {
    return new Constant(evaluate(0.0D, 0.0D, 0.0D));
  }
  // When either operand varies, the node is rebuilt over the simplified operands.
  return new ExponentialPdf(simpleFirst, simpleSecond);
}
}
