/*
 * Three-child expression node evaluated through DistributionMath.binomialPmf, with its children's
 * values in constructor order. Copying and substitution rebuild it child by child. Simplification
 * folds it to a Constant once all three children are constant. Differentiation gives a NaN
 * constant for any variable index.
 */
package expr;

import app.math.DistributionMath;

/**
 * Three-argument distribution function.
 */
public class NegativeBinomialPmf extends Expression{

    /**
     * Assigned only by the constructor here; evaluate reads them in this first, second, third
     * order.
     */
    Expression first;
    Expression second;
    Expression third;

    public NegativeBinomialPmf(Expression first,Expression second,Expression third){
        super();
        this.first = first;
        this.second = second;
        this.third = third;
    }

    @Override
    public Expression copy(){
        return new NegativeBinomialPmf(first.copy(),second.copy(),third.copy());
    }

    @Override
    public Expression derivative(int index){
        // No symbolic derivative is offered; callers get NaN.
        return new Constant(Double.NaN);
    }

    @Override
    public Expression substitute(Expression from, Expression to, Expression replaceFrom){
        // from, to and replaceFrom reach every child in the same order, and the rebuilt node keeps
        // each child's position.
        return new NegativeBinomialPmf(first.substitute(from, to, replaceFrom), second.substitute(from, to, replaceFrom), third.substitute(from, to, replaceFrom));
    }

    @Override
    public Object clone(){
        // clone delegates to copy, so both give the same structure.
        return copy();
    }

    @Override
    public double evaluate(double x,double y,double z){
        // The three children are passed in order as the arguments of DistributionMath.binomialPmf,
        // so the constructor order must match it.
        return DistributionMath.binomialPmf(first.evaluate(x, y, z), second.evaluate(x, y, z), third.evaluate(x, y, z));
    }

    @Override
    public Expression simplify(){
        Expression firstSimplified = first.simplify();
        Expression secondSimplified = second.simplify();
        Expression thirdSimplified = third.simplify();

        // Folding to a number needs all three arguments constant; a single variable argument keeps
        // the node.
        if (firstSimplified.isConstant() && secondSimplified.isConstant() && thirdSimplified.isConstant()){
            // The fold evaluates the unsimplified children at (0, 0, 0); that point does not
            // matter once all three simplified forms are constant.
            return new Constant(evaluate(0.0, 0.0, 0.0));
        }
        else{
            // New node built from the simplified children; this node stays unchanged.
            return new NegativeBinomialPmf(firstSimplified, secondSimplified, thirdSimplified);
        }
    }
}
