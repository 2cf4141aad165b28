/*
 * Leaf with no children: it ignores x, y and t and reads PhysicalConstants on each call, taking
 * the real part from getValue(symbol) and, for five symbols, the imaginary part from a matching
 * static field.
 */
package app.complex;

import contour.PhysicalConstants;

// leaf: complex slider constant U+EA69 to U+EA6D; its imaginary part is the slot of U+EA6E to
// U+EA72. Both are read at every call, so slider changes show at once.
public class SymbolLeaf extends CurveTransform {
    char symbol;

    public SymbolLeaf(char symbol) {
        this.symbol = symbol;
    }

    @Override
    public CurveTransform copy() {
        return new SymbolLeaf(symbol);
    }

    @Override
    public void apply(double x, double y, double t, double[] out) {
        out[0] = PhysicalConstants.getValue(symbol);
        // Only the five listed symbols set out[1]; for any other symbol this method leaves out[1]
        // holding whatever the caller's array already held.
        switch (symbol) {
            case '\uea69': out[1] = PhysicalConstants.customConstantUpperD; break;
            case '\uea6a': out[1] = PhysicalConstants.customConstantUpperE; break;
            case '\uea6b': out[1] = PhysicalConstants.customConstantUpperF; break;
            case '\uea6c': out[1] = PhysicalConstants.customConstantUpperG; break;
            case '\uea6d': out[1] = PhysicalConstants.customConstantUpperH; break;
        }
    }

    @Override
    public Object clone() {
        return copy();
    }
}
