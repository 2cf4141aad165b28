/*
 * Draws one FormulaGroup between two pairs of vertical bars, each pair in a pad as wide as the
 * text "))". measureWidth sets the pads and width, measure passes the inner metrics through
 * unchanged, place shifts the inner baseline by its descent and derives the bar extents, and draw
 * centres the group between the pads and strokes four lines. hitTest maps points outside the inner
 * group to four caret ids split at the pad midpoints and the node's centre.
 */
package formula;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

//
// Puts expression s between double vertical bars.
//
public class TallBarsNode extends LayoutNode {

    FormulaGroup inner;
    float leftPad, rightPad;
    /**
     * Baseline passed to place, kept for labelBounds since the baseline field is shifted.
     */
    float originX;
    int firstId, lastId; 

    // constructor
    //
    public TallBarsNode(String s, Paint paint) {
        rightPad = 0;
        leftPad = 0;

        // firstId is taken before the inner group is built and lastId after it, with one more id
        // consumed.
        firstId = idCounter;
        idCounter++;
        kind = 8;
        inner = new FormulaGroup(s, paint);
        lastId = idCounter;
        idCounter++;
        this.paint = paint;
    }

    // draw
    //
    @Override
    public void draw(float x, Canvas c, float y_ref, float yscale,
                     float y_top, float y_bottom, RectF rf_in) {

        bounds.set(x, y_top, x+width, y_bottom);
        labelBounds.set(x, -originX*yscale + y_ref,
                        x+width, -(originX + 2f*scale)*yscale + y_ref);
        // The x is the left pad plus half of any leftover width; with pads 12, inner width 50 and
        // width 74 it gives x + 12.
        inner.draw((2f*x + width - rightPad + leftPad - inner.getWidth())*0.5f, 
                   c, y_ref, yscale, y_top, y_bottom, rf_in);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(textScale*0.05f*scale);
        // Bars sit at a third and two thirds of each pad, vertically from 0.1 scale inside
        // clipWidth to 0.1 scale inside bottom.
        c.drawLine(x + 0.33f*leftPad, -(bottom-.1f*scale)*yscale + y_ref, 
                   x + 0.33f*leftPad, -(clipWidth+.1f*scale)*yscale + y_ref, paint);
        c.drawLine(x + 0.66f*leftPad, -(bottom-.1f*scale)*yscale + y_ref, 
                   x + 0.66f*leftPad, -(clipWidth+.1f*scale)*yscale + y_ref, paint);
        c.drawLine(x + width - 0.33f*rightPad, -(bottom-.1f*scale)*yscale + y_ref, 
                   x + width - 0.33f*rightPad, -(clipWidth+.1f*scale)*yscale + y_ref, paint);
        c.drawLine(x + width - 0.66f*rightPad, -(bottom-.1f*scale)*yscale + y_ref, 
                   x + width - 0.66f*rightPad, -(clipWidth+.1f*scale)*yscale + y_ref, paint);
        // The same paint was given to the inner group, so the fill style is restored after
        // stroking.
        paint.setStyle(Paint.Style.FILL);
    }
    
    // drawSelection
    //
    @Override
    public void drawSelection(int select, Paint paint, Canvas c) {
        // Only id lastId + 1 draws the cursor line on the right edge of labelBounds and records
        // cursorPoint.
        if (lastId + 1 == select) {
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
            // From bounds.left: the first half of leftPad gives firstId, then up to the centre
            // firstId + 1, then up to half a right pad before the edge lastId, and the rest lastId
            // + 1. With width 74 and pads 12: below 6, 6 to 37, 37 to 68, 68 onward.
            if (x < bounds.left + 0.5f*leftPad)
                return firstId;
            else if (x >= bounds.left + 0.5f*leftPad && x < bounds.centerX())
                return firstId + 1;
            else if (x < bounds.right - 0.5f*rightPad && x > bounds.centerX())
                return lastId;
            else if (x >= bounds.right - 0.5f*rightPad)
                return lastId + 1;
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
        height = m[0];
        ascent = m[1];
        descent = m[2];
        float[] m2 = new float[3];
        m2[0] = height; m2[1] = ascent; m2[2] = descent;
        return m2;
    }

    // measureWidth
    //
    @Override
    public float measureWidth(float scale_in, boolean isVertical) {
        scale = scale_in;
        paint.setTextSize(scale*textScale);
        leftPad = paint.measureText("))");
        rightPad = paint.measureText("))");
        width = inner.measureWidth(scale, isVertical) + leftPad + rightPad;
        return width;
    }

    // place
    //
    @Override
    public void place(float baseline_in, float x,
                      float y_offset) {
        originX = baseline_in;
        // Inner baseline is the incoming baseline - inner descent + scale; clipWidth equals it and
        // bottom is the inner height past it, so the bars span the inner group.
        baseline_in = (baseline_in - inner.getDescent() + scale);
        baseline = baseline_in;
        clipWidth = baseline_in;
        bottom = baseline_in + inner.getHeight();
        inner.place(baseline_in, 0, 0);
    }

}
