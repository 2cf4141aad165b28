package expr;

import contour.CalcParser;
import contour.PhysicalConstants;
import contour.Token;

/**
 * AST node representing a constant value.
 */
public class Constant extends Expression {
    double value;

    /**
     * Constructs a new Constant object with the specified value.
     * @param value the constant value
     */
    public Constant(double value) {
        this.value = value;
    }

    /**
     * Constructs a new Constant object from a Token.
     * @param token the Token representing a predefined symbol or a numerical constant
     */
    public Constant(Token token) {
        // Predefined symbols take their value from PhysicalConstants, except one symbol that maps
        // to NaN; any other token is parsed as a number from its text.
        this.value = CalcParser.isConstantSymbol(token.kind) ? 
            (token.kind == '\ue8a7' ? 
                Double.NaN :
                PhysicalConstants.getValue(token.kind)) :  
            CalcParser.parseDouble(token.text);
    }

    @Override
    public Expression copy() {
        return new Constant(value);
    } 

    @Override
    public Expression derivative(int level) {
        // A NaN constant keeps NaN as its derivative so an undefined value is not hidden as zero.
        return Double.isNaN(value)
            ? new Constant(Double.NaN)
            : new Constant(0);
    }

    @Override 
    public Expression substitute(Expression x, Expression y, Expression z) {
        return new Constant(value);
    }

    @Override
    public Object clone() {
        return copy();
    }

    @Override
    public boolean isConstant() {
        return true;
    }

    @Override
    public double evaluate(double x, double y, double z) {
        return value;
    }

    @Override
    public Expression simplify() {
        return new Constant(value);
    }
}
