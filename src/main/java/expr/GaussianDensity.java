/*
 * Normal density of a value given mean and variance expressions: evaluation delegates to
 * DistributionMath.normalPdf, while differentiation rebuilds the density as an explicit
 * exponential expression and differentiates that. Simplify folds to a constant only when all three
 * parts are constant.
 */
package expr;

import app.math.DistributionMath;

/**
 * A normal density of the form e^(-(x - mu)^2 / 2s) / sqrt(2 pi s)
 */
public class GaussianDensity extends Expression{
	
    /**
     * The three parts are package-private; variance plays the role of s in the formula above, not
     * a standard deviation.
     */
    Expression mean;
    Expression variance;
    Expression value;

    public GaussianDensity(Expression mean,Expression variance,Expression value){
        super();
        this.mean = mean;
        this.variance = variance;
        this.value = value;
    }

    @Override
    public Expression copy(){
        return new GaussianDensity(mean.copy(), variance.copy(), value.copy());
    }

    @Override
    public Expression derivative(int index){
        // Evaluated at the origin before the check; the values are used only when both parts are
        // constant.
        double meanEval = mean.evaluate(0, 0, 0);
        double varianceEval = variance.evaluate(0, 0, 0);
        
        if ((mean.isConstant())&&(variance.isConstant())){
            // Builds (1/√(2π·var)) · e^(−(value − mean)²/(2·var)) with numeric mean and variance,
            // simplifies, then differentiates; mean 0, variance 1 gives a leading factor ≈ 0.3989.
            return new Product(new Constant(1.0 / Math.sqrt(2.0 * Math.PI * varianceEval)), new Power3(new Constant(Math.E), new Product(new Constant(-1.0), new Divide(new 
                Power3(new Difference(value, new Constant(meanEval)), new Constant(2), false, 0.0, 0.0), new Constant((2.0 * varianceEval)))), false, 0.0, 0.0)).simplify().derivative(index);
        }
        else {
            // A mean or variance that depends on variables is not handled, so the derivative is
            // NaN.
            return new Constant(Double.NaN);
        }
    }

    @Override
    public Expression substitute(Expression from, Expression to, Expression replaceFrom){
        return new GaussianDensity(mean.substitute(from, to, replaceFrom), variance.substitute(from, to, replaceFrom), value.substitute(from, to, replaceFrom));
    }

    @Override
    public Object clone(){
        return copy();
    }

    @Override
    public double evaluate(double x,double y,double z){
        return DistributionMath.normalPdf(mean.evaluate(x, y, z), variance.evaluate(x, y, z), value.evaluate(x, y, z));
    }

    @Override
    public Expression simplify(){
        Expression meanSimplified = mean.simplify();
        Expression varianceSimplified = variance.simplify();
        Expression valueSimplified = value.simplify();
    
        if (meanSimplified.isConstant() && varianceSimplified.isConstant() && valueSimplified.isConstant()){
            return new Constant(evaluate(0.0, 0.0, 0.0));
        }
        else{
            return new GaussianDensity(meanSimplified, varianceSimplified, valueSimplified);
        }
    }
}
