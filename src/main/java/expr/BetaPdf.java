package expr;

import app.math.DistributionMath;

/**
 * Three-operand node evaluated with betaPdf, taking first and second as the shape values and third
 * as the point.
 */
public class BetaPdf
extends Expression
{
Expression first;
Expression second;
Expression third;

public BetaPdf(Expression first, Expression second, Expression third)
{
  this.first = first;
  this.second = second;
  this.third = third;
}

@Override
public Expression copy()
{
  return new BetaPdf(this.first.copy(), this.second.copy(), this.third.copy());
}

@Override
public Expression derivative(int i)
{
  // Both evaluations run at the origin before the constancy check; their values are used only when
  // the operands are constant.
  double firstEval = this.first.evaluate(0.0D, 0.0D, 0.0D);
  double secondEval = this.second.evaluate(0.0D, 0.0D, 0.0D);
  // A symbolic derivative exists only for constant shape operands; otherwise NaN is returned.
  if ((!this.first.isConstant()) || (!this.second.isConstant())) {
    return new Constant(Double.NaN);
  }
  Expression c = this.third;
  
  // The density is rebuilt as e^((a-1)ln x + (b-1)ln(1-x) - logBeta(a,b)); a = b = 1 gives e^0 =
  // 1.
  Power3 p = new Power3(new Constant(Math.E), 
    new Difference(
      new SumNode(
        new Product(new Constant(firstEval - 1.0D), 
          new Ln(this.third)), 
        new Product(new Constant(secondEval - 1.0D), 
          new Ln(new Difference(new Constant(1.0D), this.third)))), 
      
      new Constant(DistributionMath.logBeta(firstEval, secondEval))), false, 0.0D, 0.0D);
  
  Expression dydx = p.simplify().derivative(i);
  // The derivative is wrapped in a UnitIntervalGuard node keyed on the third operand.
  return new UnitIntervalGuard(c, dydx);
}

@Override
public Expression substitute(Expression var, Expression val, Expression domain)
{
  return new BetaPdf(this.first.substitute(var, val, domain),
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
  return DistributionMath.betaPdf(this.first.evaluate(x, y, z),
    this.second.evaluate(x, y, z),
    this.third.evaluate(x, y, z));
}

@Override
public Expression simplify()
{
  Expression simpleFirst = this.first.simplify();
  Expression simpleSecond = this.second.simplify();
  Expression simpleThird = this.third.simplify();
  
  // Folding needs all three operands constant.
  if ((simpleFirst.isConstant()) && (simpleSecond.isConstant()) && (simpleThird.isConstant()))
  {
    return new Constant(evaluate(0.0D, 0.0D, 0.0D));
  }
  return new BetaPdf(simpleFirst, simpleSecond, simpleThird);
}
}
