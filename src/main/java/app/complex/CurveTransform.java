/*
 * Sets the two operations every node in this package provides: a deep copy, and an evaluation that
 * fills a caller-supplied two-element array instead of returning a new object.
 */
package app.complex;

/**
 * Node of a complex-valued expression tree built by contour.ExpressionParser2. apply evaluates
 * the node at the inputs (x, y, t) and writes the result {re, im} into out[0] and out[1].
 */
public abstract class CurveTransform {

    /** Deep copy: children are copied too, so the copy has its own scratch buffers. */
    public abstract CurveTransform copy();

    public abstract void apply(double x, double y, double t, double[] out);
}
