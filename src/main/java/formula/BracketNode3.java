/*
 * Lays out and draws a formula group between two bracket strokes, each a vertical line with a
 * horizontal tick at one or both ends, and maps touches and cursor positions onto it. The
 * constructor takes an id from idCounter before building the child and another after it.
 * measureWidth sets scale and the pads, measure copies the child's extents, and place derives the
 * vertical levels that draw reads. hitTest and drawSelection give the child its turn and otherwise
 * handle only the positions at the bracket edges.
 */
package formula;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;

public class BracketNode3 extends LayoutNode
{
    /**
     * Both pads are the width of a ")" at the current text size, reserving room for one bracket
     * stroke on each side of the child.
     */
    float rightPad=0, leftPad=0;
    float ascent3;
    Path outline= new Path();
    /**
     * side picks which ends of the brackets get a horizontal tick in draw.
     */
    int firstIndex, side, lastIndex;
    FormulaGroup child;

    public BracketNode3(String text, Paint pnt, int side) {
        firstIndex = idCounter++;
        kind = 8;
        child = new FormulaGroup(text, pnt);
        lastIndex = idCounter++;
        this.side = side;
        paint = pnt;
    }

    @Override
    public float getWidth() { return width; }

    @Override
    public float measureWidth(float sc, boolean longAnno) {
        scale = sc;
        paint.setTextSize(textScale * scale);
        leftPad = paint.measureText(")");
        rightPad = paint.measureText(")");
        width = child.measureWidth(sc, longAnno) + leftPad + rightPad;
        return width;
    }

    @Override
    public float[] measure() {
        float[] tmp = child.measure();
        height = tmp[0];
        ascent = tmp[1];
        descent = tmp[2];
        return new float[]{height, ascent, descent};
    }

    @Override
    public void place(float base, float x, float y) {
        ascent3 = base;
        // Baseline sits scale above base, less the child's descent; clipWidth holds this y level,
        // not a width, and with bottom (baseline plus the child's height) gives the two ends of
        // each bracket.
        baseline = ascent3 - child.getDescent() + scale * 1;
        clipWidth = baseline;
        bottom = baseline + child.getHeight();
        child.place(baseline, 0, 0);
    }

    @Override
    public void draw(float left, Canvas canvas, float base, float click, float bTop, float bDown, RectF rectF) {
        bounds.set(left, bTop, width + left, bDown);
        labelBounds.set(left, base - ascent3 * click, width + left, base - (ascent3 + scale * 2) * click);
        // Since width is child width plus both pads, this x reduces to left + leftPad: e.g. left
        // 0, both pads 10, child 80 gives (0+100-10+10-80)/2 = 10.
        child.draw((left * 2 + width - rightPad + leftPad - child.getWidth()) * 0.5f,
                canvas, base, click, bTop, bDown, rectF);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(textScale * 0.05f * scale);
        // side 1 leaves the left bracket open at the bottom, side 0 leaves the right one open at the top
        outline.rewind();
        // Any side other than 0 or 1 draws the left tick at the clipWidth end and the right tick
        // at the bottom end.
        if (side == 1) {
            outline.moveTo(left + leftPad, base - (bottom - scale * .15f) * click);
            outline.lineTo(left + leftPad * 0.3f, base - (bottom - scale * .15f) * click);
        } else {
            outline.moveTo(left + leftPad * 0.3f, base - (bottom - scale * .15f) * click);
        }
        // The vertical stroke sits 0.3 of a pad in from the outer edge, and both of its ends are
        // pulled in by 0.15*scale from bottom and clipWidth.
        outline.lineTo(left + leftPad * 0.3f, base - (clipWidth + scale * .15f) * click);
        if (side != 1) {
            outline.lineTo(left + leftPad, base - (clipWidth + scale * .15f) * click);
        }
        canvas.drawPath(outline, paint);
        outline.rewind();
        if (side != 0) {
            outline.moveTo(left + width - rightPad, base - (bottom - scale * .15f) * click);
            outline.lineTo(left + width - rightPad * 0.3f, base - (bottom - scale * .15f) * click);
        } else {
            outline.moveTo(left + width - rightPad * 0.3f, base - (bottom - scale * .15f) * click);
        }
        outline.lineTo(left + width - rightPad * 0.3f, base - (clipWidth + scale * .15f) * click);
        if (side == 0) {
            outline.lineTo(left + width - rightPad, base - (clipWidth + scale * .15f) * click);
        }
        canvas.drawPath(outline, paint);
        paint.setStyle(Paint.Style.FILL);
    }

    @Override
    public void drawSelection(int index, Paint paint1, Canvas canvas) {
        // Cursor id lastIndex+1 is the position just after the brackets; the caret goes on
        // labelBounds' right edge and its foot is stored in cursorPoint.
        if (lastIndex + 1 == index) {
            paint1.setStrokeWidth(strokeScale * scale);
            canvas.drawLine(labelBounds.right, labelBounds.top, labelBounds.right, labelBounds.bottom, paint1);
            cursorPoint.set(labelBounds.right, labelBounds.bottom);
        }
        child.drawSelection(index, paint1, canvas);
    }

    @Override
    public int hitTest(float x, float y) {
        int ind = child.hitTest(x, y);
        if (ind != -1) {
            return ind;
        } else if (bounds.contains(x, y)) {
            // Each pad is split at its middle: bounds 0..100 with 10-unit pads map x<5 to
            // firstIndex, 5 to 50 to firstIndex+1, 50 to 95 to lastIndex and 95 up to lastIndex+1;
            // x exactly at centerX matches no branch and yields -1.
            if (x < bounds.left + leftPad * 0.5f) {
                return firstIndex;
            } else if (x >= bounds.left + leftPad * 0.5f && x < bounds.centerX()) {
                return firstIndex + 1;
            } else if (x < bounds.right - rightPad * 0.5f && x > bounds.centerX()) {
                return lastIndex;
            } else if (x >= bounds.right - rightPad * 0.5f) {
                return lastIndex + 1;
            }
        }
        return -1;
    }
}
