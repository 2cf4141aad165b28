package formula;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;

/**
 * A bracket node holds a FormulaGroup as a middle, and paints the edges like parentheses.
 */
public class BracketNode extends LayoutNode {

    float top;              // position passed to place, used for the cursor bounds
    float pad = 0f;         // space for the right parenthesis
    float parenWidth = 0f;
    FormulaGroup inner;
    Path outline = new Path();
    RectF cornerB = new RectF();
    RectF cornerC = new RectF();
    RectF cornerD = new RectF();
    RectF cornerE = new RectF();
    /**
     * The left index is taken before the inner group and the right index after it, so all inner
     * indices fall between them.
     */
    int leftIndex;
    int rightIndex;

    public BracketNode(String insides, Paint paint) {
        leftIndex = idCounter;
        idCounter++;
        kind = 8;
        inner = new FormulaGroup(insides, paint);
        rightIndex = idCounter;
        idCounter++;
        this.paint = paint;
    }

    /**
     * During a draw call on the nodes, draw this node, which draws the inner group and the
     * parentheses around it.
     *
     * @param left is the x coordinate of the left edge within the canvas
     * @param canvas is where this node is drawn
     * @param bottomPixels is the y coordinate, in canvas pixels, that layout coordinates are measured from
     * @param zoom is a zoom factor from the default size (used to match font sizes)
     * @param topLine is the top of the touch bounds, in canvas pixels
     * @param bottomLine is the bottom of the touch bounds, in canvas pixels
     * @param gutters is passed on to the inner group
     */
    @Override
    public void draw(float left, Canvas canvas, float bottomPixels, float zoom, float topLine,
                     float bottomLine, RectF gutters) {
        bounds.set(left, topLine, left + width, bottomLine);
        labelBounds.set(left, bottomPixels - top * zoom,
                left + width, bottomPixels - (top + 2 * scale) * zoom);

        // Centres the inner group between the two parentheses: the slot runs from left +
        // parenWidth to left + width - pad.
        inner.draw((width + left * 2f - pad + parenWidth - inner.getWidth()) * 0.5f, canvas,
                bottomPixels, zoom, topLine, bottomLine, gutters);

        // Left parenthesis
        paint.setStyle(Paint.Style.STROKE);
        // Stroke width follows the text size so the parentheses thicken with scale.
        paint.setStrokeWidth(textScale * 0.05f * scale);
        outline.rewind();

        // Each parenthesis is built from four quarter arcs: two end curls near bottom and
        // clipWidth, and two opposed arcs meeting at the vertical midpoint (bottom + clipWidth) /
        // 2.
        cornerB.set(left + 0.7f * parenWidth, bottomPixels - (bottom - 0.15f * scale) * zoom,
                left + parenWidth * 1.5f, bottomPixels - (bottom - 1.15f * scale) * zoom);
        cornerC.set(left + parenWidth * -0.1f,
                bottomPixels - (bottom + clipWidth) * 0.5f * zoom - scale * zoom,
                left + parenWidth * 0.7f, bottomPixels - (bottom + clipWidth) * 0.5f * zoom);
        cornerD.set(left + -0.1f * parenWidth,
                bottomPixels - (bottom + clipWidth) * 0.5f * zoom,
                left + parenWidth * 0.7f,
                bottomPixels - (bottom + clipWidth) * 0.5f * zoom + scale * zoom);
        cornerE.set(left + 0.7f * parenWidth,
                bottomPixels - (clipWidth + 1.15f * scale) * zoom,
                left + parenWidth * 1.5f,
                bottomPixels - (clipWidth + 0.15f * scale) * zoom);

        // Arcs are chained end to end; arcTo joins each arc to the last with a line, drawing a
        // continuous curve.
        outline.arcTo(cornerE, 90, 90);
        outline.arcTo(cornerD, 0, -90);
        outline.arcTo(cornerC, 90, -90);
        outline.arcTo(cornerB, 180, 90);
        canvas.drawPath(outline, paint);

        // Right-side parentheses
        outline.rewind();
        // Mirrors the left parenthesis inside the right pad; the negative factor pushes the middle
        // arcs slightly past the right edge.
        cornerB.set(left + width - 1.4f * pad, bottomPixels - (bottom - 0.15f * scale) * zoom,
                left + width - 0.6f * pad, bottomPixels - (bottom - 1.15f * scale) * zoom);
        cornerC.set(left + width - 0.6f * pad,
                bottomPixels - (bottom + clipWidth) * 0.5f * zoom - scale * zoom,
                left + width - pad * -0.2f,
                bottomPixels - (bottom + clipWidth) * 0.5f * zoom);
        cornerD.set(left + width - 0.6f * pad,
                bottomPixels - (bottom + clipWidth) * 0.5f * zoom,
                left + width - pad * -0.2f,
                bottomPixels - (bottom + clipWidth) * 0.5f * zoom + scale * zoom);
        cornerE.set(left + width - 1.4f * pad,
                bottomPixels - (clipWidth + 1.15f * scale) * zoom,
                left + width - 0.6f * pad,
                bottomPixels - (clipWidth + 0.15f * scale) * zoom);

        // The right outline is traced in the opposite vertical order from the left one.
        outline.arcTo(cornerB, 270, 90);
        outline.arcTo(cornerC, 180, -90);
        outline.arcTo(cornerD, 270, -90);
        outline.arcTo(cornerE, 0, 90);
        canvas.drawPath(outline, paint);

        // Style is shared paint state, so it is returned to FILL for the nodes drawn after.
        paint.setStyle(Paint.Style.FILL);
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
        // The cursor after the closing parenthesis is rightIndex + 1; positions inside are handled
        // by the inner group.
        if (rightIndex + 1 == cursorPos) {
            paint.setStrokeWidth(strokeScale * scale);
            canvas.drawLine(labelBounds.right, labelBounds.top, labelBounds.right, labelBounds.bottom, paint);
            cursorPoint.set(labelBounds.right, labelBounds.bottom);
        }
        inner.drawSelection(cursorPos, paint, canvas);
    }

    @Override
    public int hitTest(float x, float y) {
        // The inner group is tested first so touches on its contents win over the parenthesis
        // zones.
        int hit = inner.hitTest(x, y);
        if (hit != -1) {
            return hit;
        }

        if (bounds.contains(x, y)) {
            // Zones from left to right: before "(", after "(", before ")", after ")". A touch
            // exactly on centerX matches none and falls through to -1.
            if (x < bounds.left + parenWidth * 0.5f) {
                return leftIndex;
            }
            if (x >= bounds.left + parenWidth * 0.5f && x < bounds.centerX()) {
                return leftIndex + 1;
            }
            if (x < bounds.right - pad * 0.5f && x > bounds.centerX()) {
                return rightIndex;
            }
            else if (x >= bounds.right - pad * 0.5f) {
                return rightIndex + 1;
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
        float[] inside = inner.measure();
        ascent = inside[1];
        height = inside[0];
        descent = inside[2];
        return new float[] { height, ascent, descent };
    }

    @Override
    public float measureWidth(float scale, boolean cosmetic) {
        this.scale = scale;
        paint.setTextSize(textScale * scale);
        // Both sides get the width of ")" plus 20 percent.
        parenWidth = paint.measureText(")") * 1.20f;
        pad = paint.measureText(")") * 1.20f;
        width = inner.measureWidth(scale, cosmetic) + parenWidth + pad;
        return width;
    }

    @Override
    public void place(float top, float y, float z) {
        this.top = top;
        // The baseline is lifted one scale unit above top less the inner descent; bottom is that
        // plus the inner height.
        baseline = top - inner.getDescent() + scale * 1.0f;
        clipWidth = baseline;
        bottom = baseline + inner.getHeight();
        inner.place(baseline, 0f, 0f);
    }
}
