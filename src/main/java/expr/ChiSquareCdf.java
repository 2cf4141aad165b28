/*
 * A two-operand node whose value comes from fCdf with a trailing false. Differentiation is offered
 * only with respect to the second operand. When the first operand is constant, the derivative
 * pairs the exponent's derivative with a ChiSquarePdf built from the same two operands in the same
 * order, so the two classes depend on a shared operand order.
 */
package expr;

import app.math.DistributionMath;

/**
 * Despite the class name, evaluation delegates to fCdf with base and exponent as its two
 * arguments.
 */
public class ChiSquareCdf
extends Expression
{
/**
 * Both fields are package-visible, and the same references are handed to ChiSquarePdf in
 * derivative without copying.
 */
Expression base;
Expression exponent;

public ChiSquareCdf(Expression base, Expression exp)
{
  this.base = base;
  this.exponent = exp;
}

@Override
public Expression copy()
{return new ChiSquareCdf(this.base.copy(), this.exponent.copy());}

@Override
public Expression derivative(int i)
{
  // A derivative is produced only when the base is constant; it then depends on the exponent's
  // derivative times a ChiSquarePdf node of both operands.
  if (this.base.isConstant())
    return new Product(
      this.exponent.derivative(i),
      new ChiSquarePdf(this.base, this.exponent)
      );
  // A non-constant base gives NaN as the derivative.
  return new Constant(Double.NaN);
}

@Override
public Expression substitute(Expression var, Expression val, Expression domain)
{
  return new ChiSquareCdf(this.base.substitute(var, val, domain),
    this.exponent.substitute(var, val, domain));
}

@Override
public Object clone()
{
  return copy();
}

@Override
public double evaluate(double x, double y, double z)
{
  return DistributionMath.fCdf(this.base.evaluate(x, y, z),
    this.exponent.evaluate(x, y, z), false);
}

@Override
public Expression simplify()
{
  Expression simpleBase = this.base.simplify();
  Expression simpleExp = this.exponent.simplify();
  
  // Folding needs both operands constant, since fCdf takes both.
  if ((simpleBase.isConstant()) && (simpleExp.isConstant())) {
    // evaluate reads the original base and exponent rather than the simplified ones, so the zero
    // coordinates affect only parts that simplify away.
    return new Constant(evaluate(0.0D, 0.0D, 0.0D));
  }
  // Any varying operand keeps the node, which is rebuilt over the simplified operands.
  return new ChiSquareCdf(simpleBase, simpleExp);
}
}
