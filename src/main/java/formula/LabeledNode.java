/*
 * Draws a text label followed by one FormulaGroup measured at 0.7 of the node's scale.
 * measureWidth sets scale and the label width, measure stacks one scale of label row over the
 * inner height, place derives the inner baseline from that height, and draw renders the group
 * after the label. hitTest splits the label into two caret zones once draw has set bounds.
 */
package formula;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

//
// Labels formula group s with the string label.
//
public class LabeledNode extends LayoutNode {

    FormulaGroup inner;
    String label;
    float labelWidth;
    float innerWidth;
    /**
     * The same Paint object the inner group was built with; its text size is reset from scale
     * before each use.
     */
    Paint paint3;
    int firstId, innerId;

    // constructor
    //
    public LabeledNode(String s, String label_in, Paint paint) {
        firstId = idCounter;
        idCounter++;
        kind = 13;
        inner = new FormulaGroup(s, paint);
        // innerId is read after the inner group is built; drawSelection answers for innerId + 1.
        innerId = idCounter;
        idCounter++;
        paint3 = paint;
        label = label_in;
    }

    // draw
    //
    @Override
    public void draw(float x, Canvas c, float y_ref, float yscale,
                     float y_top, float y_bottom, RectF rf_in) {

        bounds.set(x, y_top, x+width, y_bottom);
        labelBounds.set(x, -baseline*yscale + y_ref,
                        x+width, -(baseline + 2f*scale)*yscale + y_ref);
        inner.draw(x+labelWidth, c, y_ref, yscale,
                   y_top, y_bottom, rf_in);
        paint3.setTextSize(scale*textScale);
        c.drawText(label, x, -(baseline + 0.32f*scale)*yscale + y_ref, paint3);

    }

    // drawSelection
    //
    @Override
    public void drawSelection(int select, Paint paint, Canvas c) {
        // Only id innerId + 1 draws a cursor line on the right edge of labelBounds and records
        // cursorPoint; the inner group is always asked next.
        if (innerId + 1 == select) {
            paint.setStrokeWidth(scale*strokeScale);
            c.drawLine(labelBounds.right, labelBounds.top, labelBounds.right,
                       labelBounds.bottom, paint);
            cursorPoint.set(labelBounds.right, labelBounds.bottom);
        }
        inner.drawSelection(select, paint, c);
    }

    // hitTest
    //
    @Override
    public int hitTest(float x, float y) {
        int val = inner.hitTest(x, y);
        if (val != -1) return val;
        if (bounds.contains(x, y)) {
            // The label's left half maps to firstId and its right half to firstId + 1; with
            // labelWidth 40 the split is 20 past bounds.left, and points beyond the label return
            // -1 unless the inner group took them.
            if (x < bounds.left + 0.5f*labelWidth)
                return firstId;
            else if (x >= bounds.left + 0.5f*labelWidth 
                     && x <= bounds.left + labelWidth)
                return firstId+1;
        }
        return -1;
    }

    // getWidth
    //
    @Override
    public float getWidth() {
        return width;
    }

    // measure
    //
    @Override
    public float[] measure() {
        float[] m = inner.measure();
        // Height is one scale for the label row plus the inner height, with the inner height
        // counted wholly as descent.
        height = scale + m[0];
        ascent = scale;
        descent = m[0];
        float[] m2 = new float[3];
        m2[0] = height; m2[1] = ascent; m2[2] = descent;
        return m2;
    }

    // measureWidth
    //
    @Override
    public float measureWidth(float scale_in, boolean isVertical) {
        scale = scale_in;
        paint3.setTextSize(scale*textScale);
        labelWidth = paint3.measureText(label);
        innerWidth = inner.measureWidth(scale*0.7f, isVertical);
        width = labelWidth + innerWidth;
        return width;
    }

    // place
    //
    @Override
    public void place(float baseline_in, float x,
                     float y_offset) {
        baseline = baseline_in;
        // b2 is chosen so that b2 + inner height equals baseline + scale; clipWidth is the smaller
        // of b2 and baseline + scale, and bottom is two scales past baseline.
        float b2 = baseline + scale - inner.getHeight();
        clipWidth = Math.min(baseline + scale, b2);
        bottom = baseline + 2f*scale;
        inner.place(b2, 0, 0);
    }
}
