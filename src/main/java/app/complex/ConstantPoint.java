package app.complex;

import contour.CalcParser;
import contour.PhysicalConstants;
import contour.Token;

/**
 * Complex-valued transform: emits a constant complex value at every call, regardless of inputs.
 */
public class ConstantPoint extends CurveTransform {

    /**
     * Two-element array {real, imaginary}; may be shared with copies and with the caller of the
     * array constructor.
     */
    double[] coords;

    /**
     * Constructs a constant point with zero imaginary part.
     *
     * @param x real component
     */
    public ConstantPoint(double x) {
        this.coords = new double[2];
        this.coords[0] = x;
        this.coords[1] = 0;
    }

    /**
     * Constructs a constant point from a syntax-tree token, parsing it as a numeric literal or constant symbol.
     *
     * @param t token whose kind or text identifies the constant
     */
    public ConstantPoint(Token t) {
        this.coords = new double[2];
        // Constant symbols are resolved by kind; anything else is parsed from the token text as a
        // real number.
        if (CalcParser.isConstantSymbol(t.kind)) {
            // this symbol stands for the imaginary unit
            if (t.kind == '\ue8a7')
            {
                // Imaginary unit: 0 + 1i.
                this.coords[0] = 0;
                this.coords[1] = 1;
            }
            else
            {
                // Named constants are real-valued, so the imaginary part is zero.
                this.coords[0] = PhysicalConstants.getQuantity(t.kind).toDouble();
                this.coords[1] = 0;
            }
        } else {
            this.coords[0] = CalcParser.parseDouble(t.text);
            this.coords[1] = 0;
        }
    }

    /**
     * Constructs a constant point that uses the given complex coordinate array directly.
     *
     * @param c complex value as {real, imaginary}
     */
    public ConstantPoint(double[] c) {
        // Stores the caller's array without copying; later changes to it change this constant's
        // output.
        this.coords = c;
    }

    /**
     * Returns a new instance with the same constant value; does not copy the underlying array.
     *
     * @return shallow-copy constant-point transform
     */
    @Override
    public CurveTransform copy() {
        // Copies share the coords array, so mutating one instance's coords affects all copies.
        return new ConstantPoint(this.coords);
    }

    @Override
    public void apply(double u, double v, double arcMm, double[] result) {
        // Ignores u, v and arcMm; the output is the same for every call.
        result[0] = this.coords[0];
        result[1] = this.coords[1];
    }

    /**
     * Returns a new constant-point transform with the same value (shallow).
     *
     * @return clone
     */
    @Override
    public Object clone() {
        return this.copy();
    }

}
