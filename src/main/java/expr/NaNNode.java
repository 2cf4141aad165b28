/*
 * Stands for an expression whose value is always NaN: evaluate, derivative and simplify each
 * ignore the two operands and produce NaN, while copy and substitute still carry the operands into
 * the new node.
 */
package expr;

public class NaNNode extends Expression {
    private Expression left;
    private Expression right;

    public NaNNode(Expression left, Expression right) {
        this.left = left;
        this.right = right;
    }

    @Override
    public Expression copy() {
       return new NaNNode(left.copy(), right.copy());
    }

    @Override
    public Expression derivative(int level) {
        return new Constant(Double.NaN);
    }

    @Override 
    public Expression substitute(Expression x, Expression y, Expression z) {
        return new NaNNode(left.substitute(x, y, z), right.substitute(x, y, z));
    }

    @Override
    public Object clone() {
        return copy();
    } 

    @Override
    public double evaluate(double x, double y, double z) {
        return Double.NaN;
    } 

    @Override
    public Expression simplify() {
       // Folding to a Constant drops the operands entirely.
       return new Constant(Double.NaN);
    }  
}
