/*
 * Two-operand expression node whose value is DistributionMath.poissonPmf of its evaluated
 * operands. Copying and substitution rebuild it from transformed operands in the same positions.
 * Simplification replaces it with a Constant when both operands reduce to constants. The
 * derivative is a NaN constant for any variable index.
 */
package expr;

import app.math.DistributionMath;

/**
 * Binary density functions.
 */
public class PoissonPmf extends Expression{

    /**
     * Assigned only by the constructor within this class; left is always passed before right.
     */
    Expression left;
    Expression right;

    public PoissonPmf(Expression left,Expression right){
        super();
        this.left = left;
        this.right = right;
    }

    @Override
    public Expression copy(){
        return new PoissonPmf(left.copy(), right.copy());
    }

    @Override
    public Expression derivative(int index){
        // No symbolic derivative; the result is NaN.
        return new Constant(Double.NaN);
    }

    @Override
    public Expression substitute(Expression from, Expression to, Expression replaceFrom){
        // The substitution arguments go unchanged to both operands, and the results keep their
        // left and right positions.
        return new PoissonPmf(left.substitute(from, to, replaceFrom), right.substitute(from, to, replaceFrom));
    }

    @Override
    public Object clone(){
        // clone delegates to copy, so both give the same structure.
        return copy();
    }

    @Override
    public double evaluate(double x,double y,double z){
        // left and right are passed in order as the arguments of DistributionMath.poissonPmf.
        return DistributionMath.poissonPmf(left.evaluate(x, y, z), right.evaluate(x, y, z));
    }

    @Override
    public Expression simplify(){
        Expression leftSimplified = left.simplify();
        Expression rightSimplified = right.simplify();

        // Both arguments must be constant to fold; otherwise the simplified pair is kept.
        if (leftSimplified.isConstant() && rightSimplified.isConstant()){
            // Evaluated at the origin from the unsimplified operands; the point is arbitrary
            // because both simplified forms are constant.
            return new Constant(evaluate(0.0, 0.0, 0.0));
        }
        else{
            return new PoissonPmf(leftSimplified, rightSimplified);
        }
    }
}
