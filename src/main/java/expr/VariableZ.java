/*
 * Leaf node for z: evaluate returns the z argument, and substitute hands back the z replacement.
 * derivative turns its level code into a Constant of 1, 0 or NaN. Levels 0 to 2 and 6 match levels
 * where VariableX gives 1, and levels 7 and 8 match levels where VariableY gives 1.
 */
package expr;

/**
 * AST node representing the third input variable, which evaluates to the z argument.
 */
public class VariableZ extends Expression {

    @Override
    public Expression copy() {
        return new VariableZ();
    }

    @Override
    public Expression derivative(int level) {
       // Levels 0 to 2 and 6 to 8 give NaN, level 5 gives 1, and every other level gives 0.
       switch(level) {
          case 0:
          case 1:
          case 2:
          return new Constant(Double.NaN);
          case 5: 
              return new Constant(1);
          case 6: 
          case 7:
          case 8:
          return new Constant(Double.NaN);
       }
       return new Constant(0);
    }

    @Override
    public Expression substitute(Expression x, Expression y, Expression z) {
        // Substitution returns the given z expression itself, not a copy.
        return z;
    }

    @Override
    public Object clone() {
        return copy();
    }

    @Override
    public double evaluate(double x, double y, double z) {
        return z;
    }

    @Override
    public Expression simplify() {
        // The node has no children, so simplify returns a new leaf.
        return new VariableZ();
    }
}
