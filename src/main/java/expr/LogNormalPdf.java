/*
 * Density node over mean, variance and value subtrees that evaluates through
 * DistributionMath.logNormalPdf and folds to a Constant when all three simplify to constants.
 * There is no direct derivative rule. With a constant mean and variance, the density formula is
 * rebuilt as a tree over value, using the mean and variance read at the origin as numbers, and
 * that tree is simplified and differentiated. LogNormalCdf builds this node for its own derivative
 * and passes its arguments in this same order.
 */
package expr;

import app.math.DistributionMath;

/**
 * Expression node whose value comes from DistributionMath.logNormalPdf of the evaluated mean,
 * variance and value.
 */
public class LogNormalPdf extends Expression{

	/**
	 * The derivative formula uses variance directly as sigma squared, in sqrt(2*pi*variance) and
	 * -2*variance, so it is not a standard deviation.
	 */
	Expression mean;
	Expression variance;
	Expression value;

	public LogNormalPdf(Expression mean,Expression variance,Expression value){
            super();
            this.mean = mean;
            this.variance = variance;
            this.value = value;
	}

	@Override
	public Expression copy(){
            return new LogNormalPdf(mean.copy(),variance.copy(),value.copy());
	}

	@Override
	public Expression derivative(int index){
            // Mean and variance are read at the origin, which is only meaningful because the
            // branch below requires both to be constant.
            double meanEval = mean.evaluate(0, 0, 0);
            double varianceEval = variance.evaluate(0, 0, 0);

            // For example, mean 0 and variance 1 put sqrt(2*pi), about 2.5066, in the denominator
            // and -2 as the exponent's divisor, giving e^(ln(value)^2 / -2) / (2.5066 * value).
            if ((mean.isConstant())&&(variance.isConstant())){
                // Rebuilds the density as 1 / (sqrt(2*pi*variance) * value) * e^((ln(value) -
                // mean)^2 / (-2*variance)), simplifies it, differentiates, and wraps the result in
                // Bind with value.
                return new Guarded(value, new Product(new Divide(new Constant(1.0), new Product(new Constant(Math.sqrt(2*varianceEval*Math.PI)), value)), new Power3(new Constant(Math.E), new Divide(new Power3(new Difference(new Ln(value), new Constant(meanEval)), new Constant(2.0), false, 0.0, 0.0), new Constant(-2.0*varianceEval)), false, 0.0, 0.0)).simplify().derivative(index));
            }
            else{
                // A non-constant mean or variance has no symbolic derivative here, so the result
                // is NaN.
                return new Constant(Double.NaN);
            }
	}

	@Override
	public Expression substitute(Expression from, Expression to, Expression replaceFrom){
            // The substitution arguments reach mean, variance and value alike, and each result
            // keeps its position.
            return new LogNormalPdf(mean.substitute(from, to, replaceFrom), variance.substitute(from, to, replaceFrom), value.substitute(from, to, replaceFrom));
	}

	@Override
	public Object clone(){
            return copy();
	}

	@Override
	public double evaluate(double x,double y,double z){
            // Arguments are evaluated at the same point and passed as mean, variance, value, the
            // order the constructor stores them.
            return DistributionMath.logNormalPdf(mean.evaluate(x, y, z), variance.evaluate(x, y, z), value.evaluate(x, y, z));
	}

	@Override
	public Expression simplify(){
            Expression meanSimplified = mean.simplify();
            Expression varianceSimplified = variance.simplify();
            Expression valueSimplified = value.simplify();

            // Only a fully constant node is folded; otherwise the simplified children are kept.
            if (meanSimplified.isConstant() && varianceSimplified.isConstant() && valueSimplified.isConstant()){
                // Folds by evaluating the unsimplified subtrees at the origin, which is arbitrary
                // once all three simplified forms are constant.
                return new Constant(evaluate(0.0, 0.0, 0.0));
            }
            else{
                return new LogNormalPdf(meanSimplified, varianceSimplified, valueSimplified);
            }
        }
}
