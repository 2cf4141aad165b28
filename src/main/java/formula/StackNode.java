package formula;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

/**
 * A stack node holds two FormulaGroups, one on top and one on the bottom, separated by a horizontal
 * line.
 */
public class StackNode extends LayoutNode {

    int numeratorIndex;
    FormulaGroup numerator;

    int denominatorIndex;
    FormulaGroup denominator;

    int endIndex;
    float gap;
    Paint paint2;                   // the paint of the line separating top from bottom
    /**
     * Stored in draw and read by hitTest, so hitTest is only meaningful after a draw.
     */
    float baseline2;                // canvas y of the division bar

    public StackNode(String numerator, String denominator, Paint paint) {
        numeratorIndex = idCounter;
        idCounter++;
        kind = 2;
        this.numerator = new FormulaGroup(numerator, paint);

        denominatorIndex = idCounter;
        idCounter++;
        this.denominator = new FormulaGroup(denominator, paint);

        // Indices run numerator, then denominator, then end, each group's own indices lying
        // between.
        endIndex = idCounter;
        idCounter++;
        this.paint2 = paint;
    }

    /**
     * During a draw call on the nodes, draw this node, which draws two groups,
     * one on top of the line and one below the line.
     *
     * @param left is the x coordinate of the left edge within the canvas
     * @param canvas is where this node is drawn
     * @param bottomPixels is the y coordinate, in canvas pixels, that layout coordinates are measured from
     * @param zoom is a zoom factor from the default size (used to match font sizes)
     * @param topLine is the top of the touch bounds, in canvas pixels
     * @param bottomLine is the bottom of the touch bounds, in canvas pixels
     * @param gutters is passed on to the inner groups
     */
    @Override
    public void draw(float left, Canvas canvas, float bottomPixels, float zoom, float topLine,
                     float bottomLine, RectF gutters) {

        bounds.set(left, topLine, left + width, bottomLine);
        baseline2 = bottomPixels - baseline * zoom;
        labelBounds.set(left, bottomPixels - (baseline + scale) * zoom,
                left + width, bottomPixels - (baseline - scale) * zoom);

        // Draw the numerator and denominator
        numerator.draw(left + (width - numerator.getWidth()) * 0.5f, canvas, bottomPixels,
                zoom, topLine, Float.NaN, gutters);
        denominator.draw(left + (width - denominator.getWidth()) * 0.5f, canvas, bottomPixels,
                zoom, Float.NaN, bottomLine, gutters);

        // Draw the division bar
        paint2.setStrokeWidth(textScale * .05f * scale);
        // The bar is inset by gap at both ends.
        canvas.drawLine(left + gap, baseline2, left + width - gap, baseline2, paint2);
    }

    /**
     * During a drawSelection call through the node tree hierarchy, use the cursor position to draw
     * the cursor, and saves the pixel location of the cursor to the shared cursorPoint object.
     *
     * @param cursorPos is the index character position, to match with the cursor position
     * @param paint is the Paint object used to draw the cursor
     * @param canvas is the Canvas on which to draw the cursor
     */
    @Override
    public void drawSelection(int cursorPos, Paint paint, Canvas canvas) {

        // Draw the cursor line
        if (endIndex + 1 == cursorPos) {
            paint.setStrokeWidth(strokeScale * scale);
            canvas.drawLine(labelBounds.right, labelBounds.top, labelBounds.right, labelBounds.bottom, paint);
            cursorPoint.set(labelBounds.right, labelBounds.bottom);
        }

        // Draw recursive groups within this group.
        numerator.drawSelection(cursorPos, paint, canvas);
        denominator.drawSelection(cursorPos, paint, canvas);
    }

    /**
     * Return the cursor index for a touched x,y point. The inner groups are tested first.
     *
     * @param x is the x coordinate of the touch event
     * @param y is the y coordinate of the touch event
     * @return an index, or -1 if this touch event is outside the node
     */
    @Override
    public int hitTest(float x, float y) {

        // Both groups are tested before any result is used; the denominator wins if both match.
        int sub = denominator.hitTest(x, y);
        int sub2 = numerator.hitTest(x, y);

        if (sub != -1) {
            return sub;
        }
        if (sub2 != -1) {
            return sub2;
        }

        if (bounds.contains(x, y)) {
            // Zones: the left gap goes before the numerator, the right gap after the node; in
            // between, above the bar splits at centre into end of numerator or start of
            // denominator, below the bar into end of denominator or end index.
            if (x < bounds.left + gap) {
                return numeratorIndex;
            }
            else if (x > bounds.right - gap) {
                return endIndex + 1;
            }
            else if (y < baseline2) {
                if (x < bounds.centerX()) {
                    return numeratorIndex + 1;
                } else {
                    return denominatorIndex;
                }
            }
            else {
                if (x < bounds.centerX()) {
                    return denominatorIndex + 1;
                } else {
                    return endIndex;
                }
            }
        }
        return -1;
    }

    @Override
    public float getWidth() {
        return width;
    }

    @Override
    public float[] measure() {
        float[] inside = numerator.measure();
        float[] inside2 = denominator.measure();
        ascent = inside[0];
        // The numerator's full height is the ascent and the denominator's the descent, so the bar
        // lies on the baseline.
        descent = inside2[0];
        height = ascent + descent;
        return new float[] { height, ascent, descent };
    }

    @Override
    public float measureWidth(float scale, boolean cosmetic) {
        this.scale = scale;
        paint2.setTextSize(textScale * scale);
        // gap is a quarter of the width of "!"; the width adds four gaps, the inset at each end
        // plus room either side.
        gap = paint2.measureText("!") * 0.25f;
        width = Math.max(numerator.measureWidth(scale, cosmetic), denominator.measureWidth(scale, cosmetic))
                + gap * 4f;
        return width;
    }

    @Override
    public void place(float baseline, float y, float z) {
        this.baseline = baseline;
        // The denominator is placed a full height below the baseline and the numerator starts at
        // it.
        clipWidth = baseline - denominator.getHeight();
        bottom = this.baseline + numerator.getHeight();
        denominator.place(this.baseline - denominator.getHeight(), 0f, 0f);
        numerator.place(baseline, 0f, 0f);
    }
}
