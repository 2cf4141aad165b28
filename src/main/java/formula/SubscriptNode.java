/*
 * Draws a text label, then a FormulaGroup measured at 0.7 of the scale, then a BracketSegment at
 * full scale directly after that group. measureWidth sets scale and the widths, measure combines
 * the two parts' metrics, and place puts the group on a baseline derived from its height and the
 * segment on the node's baseline. Selection is left wholly to the two parts; hitTest adds caret
 * zones over the label.
 */
package formula;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

//
// Draws a label, then a reduced-size formula followed by a bracket segment.
//
public class SubscriptNode extends LayoutNode {

    String label;
    FormulaGroup base;
    BracketSegment sub;
    /**
     * gap holds the reduced group's width, so it is the offset from the label's end to the bracket
     * segment.
     */
    float gap, labelWidth;
    Paint paint4;
    /**
     * baseId is taken before the group is built, subId before the segment is built, and subEndId
     * after it.
     */
    int baseId, subId, subEndId;

    // constructor
    //
    public SubscriptNode(String label_in, 
                         String left, String right, Paint paint) {
        label = label_in;
        baseId = idCounter;
        idCounter++;
        kind = 6;
        base = new FormulaGroup(left, paint);
        subId = idCounter;
        sub = new BracketSegment(right, paint, BracketSegment.MODE_FULL);
        subEndId = idCounter;
        paint4 = paint;
    }

    // draw
    //
    @Override
    public void draw(float x, Canvas c, float y_ref, float yscale,
                     float y_top, float y_bottom, RectF rf_in) {
        bounds.set(x, y_top, x+width, y_bottom);
        labelBounds.set(x, -baseline*yscale + y_ref,
                        x+width, -(baseline + 2f*scale)*yscale + y_ref);
        base.draw(x+labelWidth, c, y_ref, yscale, y_top, y_bottom, rf_in);
        sub.draw(x+labelWidth+gap, c, y_ref, yscale, y_top, y_bottom, rf_in);
        paint4.setTextSize(scale*textScale);
        c.drawText(label, x, -(baseline + 0.32f*scale)*yscale + y_ref, paint4);
    }

    // drawSelection
    //
    @Override
    public void drawSelection(int select, Paint paint, Canvas c) {
        // This node draws no cursor of its own; selection is delegated to both parts.
        base.drawSelection(select, paint, c);
        sub.drawSelection(select, paint, c);
    }

    // hitTest
    //
    @Override
    public int hitTest(float x, float y) {
        // Both parts are tested, and the group's result wins when both report a hit.
        int b = base.hitTest(x, y);
        int s = sub.hitTest(x, y);
        if (b != -1) return b;
        if (s != -1) return s;

        if (bounds.contains(x, y)) {
            // The label's left half returns baseId and its right half baseId + 1; with labelWidth
            // 30 the split is 15 past bounds.left.
            if (x < bounds.left + 0.5f*labelWidth)
                return baseId;
            else if (x >= bounds.left + 0.5f*labelWidth 
                     && x <= bounds.left + labelWidth)
                return baseId+1;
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
        float[] left, right;

        left = base.measure();
        right = sub.measure();

        ascent = right[1];
        // Ascent comes only from the segment; descent is the larger of the segment's descent and
        // the group's full height.
        descent = Math.max(right[2], left[0]);
        height = ascent + descent;

        float[] m2 = new float[3];
        m2[0] = height; m2[1] = ascent; m2[2] = descent;
        return m2;
    }

    // measureWidth
    //
    @Override
    public float measureWidth(float scale_in, boolean isVertical) {
        scale = scale_in;
        paint4.setTextSize(scale*textScale);
        labelWidth = paint4.measureText(label);
        gap = base.measureWidth(scale*0.7f, isVertical);
        width = sub.measureWidth(scale, isVertical) + labelWidth + gap;
        return width;
    }

    // place
    //
    @Override
    public void place(float baseline_in, float x,
                      float y_offset) {
        baseline = baseline_in;
        // b2 is chosen so that b2 + group height equals baseline + scale; clipWidth is the smaller
        // of b2 and baseline - segment descent + scale, and bottom is baseline + segment height +
        // scale.
        float b2 = baseline + scale - base.getHeight();
        clipWidth = Math.min(baseline - sub.getDescent() + scale, b2);
        bottom = baseline + sub.getHeight() + scale;

        base.place(b2, 0, 0);
        sub.place(baseline, 0, 0);
    }

}
