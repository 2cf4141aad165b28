/*
 * Draws a row of FormulaGroup cases, each preceded by a text label picked from a fixed table by
 * the control character, so labels and cases alternate left to right. The constructor builds the
 * cases and reserves ids around them; measureWidth stores each label and case width, measure
 * combines case metrics with glyph extents of the selector and labels, place gives each case its
 * own baseline from its descent, and draw walks cursorX along the row. hitTest reuses the stored
 * widths to map points on labels to caret ids.
 */
package formula;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;

//
// Lays out a row of formulas, each preceded by a fixed label chosen
// by the control character.
//
public class PiecewiseNode extends LayoutNode {

    int count;
    FormulaGroup[] cases;
    /**
     * caseIds[k] is idCounter pre-incremented just before case k is built; lastId is the counter
     * after the final case, and one more id is consumed after it.
     */
    int[] caseIds;
    String[] labels;
    String selector;
    float[] caseWidths, labelWidths;
    Path path;
    RectF bounds3, scratchBounds;
    int firstId, lastId;
    Rect textBounds;
    float cursorX, originX;

    // constructor
    //
    public PiecewiseNode(String[] s, char control, Paint paint) {
        kind = 10;
        count = s.length;
        cases = new FormulaGroup[count];
        caseIds = new int[count];
        labels = new String[count];
        caseWidths = new float[count];
        labelWidths = new float[count];
        bounds3 = new RectF();
        scratchBounds = new RectF();
        path = new Path();
        textBounds = new Rect();

        // preallocate the id range:
        firstId = idCounter;
        for (int k = 0; k < count; k++) {
            caseIds[k] = ++idCounter;
            cases[k] = new FormulaGroup(s[k], paint);
        }
        lastId = idCounter;
        idCounter++;
        this.paint = paint;

        selector = String.valueOf(control);
        // The first control fills labels 0 to 3 and the second 0 to 4, so s needs at least four or
        // five entries respectively; any other control sets no label.
        switch(control) {
        case '\ue961': 
            labels[0] = String.valueOf('\ue8e7') + "=";
            labels[1] = "  \ue900=";
            labels[2] = "  ";
            labels[3] = String.valueOf('\u2264') + "t\u2264";
            break;
        case '\ue962': 
            labels[0] = String.valueOf('\ue8e7') + "=";
            labels[1] = "  \ue900=";
            labels[2] = "  \ue8fa=";
            labels[3] = "  ";
            labels[4] = String.valueOf('\u2264') + "t\u2264";
            break;
        default:
        }

    }

    // draw
    //
    @Override
    public void draw(float x, Canvas c, float y_ref, float yscale,
                     float y_top, float y_bottom, RectF rf_in) {

        bounds.set(x, y_top, x+width, y_bottom);
        labelBounds.set(x, -originX*yscale + y_ref,
                        x+width, -(originX + 2f*scale)*yscale + y_ref);
        // cursorX advances by each label's width and then each case's width, so case k starts
        // after all earlier labels and cases plus its own label.
        cursorX = x;

        paint.setTextSize(scale*textScale);
        for (int k = 0; k < count; k++) {
            // Text size is set again before every label, since the same paint was given to each
            // case in the constructor.
            paint.setTextSize(scale*textScale);
            c.drawText(labels[k], cursorX, -(originX + 0.32f*scale)*yscale + y_ref, paint);
            cursorX += labelWidths[k];
            cases[k].draw(cursorX, c, y_ref, yscale, y_top, y_bottom, rf_in);
            cursorX += caseWidths[k];
        }
    }

    // drawSelection
    //
    @Override
    public void drawSelection(int select, Paint paint, Canvas c) {
        // Only id lastId + 1 draws a cursor line on the right edge of labelBounds and records
        // cursorPoint; every case is then asked.
        if (lastId + 1 == select) {
            paint.setStrokeWidth(scale*strokeScale);
            c.drawLine(labelBounds.right, labelBounds.top, labelBounds.right,
                              labelBounds.bottom, paint);
            cursorPoint.set(labelBounds.right, labelBounds.bottom);
        }
        for (int k = 0; k < count; k++) {
            cases[k].drawSelection(select, paint, c);
        }
    }

    // hitTest
    //
    @Override
    public int hitTest(float x, float y) {
        int val;
        for (int k = 0; k < count; k++) {
            val = cases[k].hitTest(x, y);
            if (val != -1) return val;
        }

        if (bounds.contains(x, y)) {
            // The first label maps to firstId + 1; each later label's left half maps to the id
            // just below its case's id and its right half to the case's id. With labelWidths 20
            // and 15 and case 0 width 40: up to 20, then 60 to 67.5 for caseIds[1] - 1, and 67.5
            // to 75 for caseIds[1].
            if (x <= bounds.left + labelWidths[0])
                return firstId + 1;
            // cursorX serves as scratch here and overwrites the value draw left in it.
            cursorX = bounds.left + labelWidths[0] + caseWidths[0];
            for (int k = 1; k < count; k++) {
                if (x >= cursorX && x < cursorX + 0.5f*labelWidths[k])
                    return caseIds[k]-1;
                else if (x >= cursorX + 0.5f*labelWidths[k]
                         && x <= cursorX + labelWidths[k])
                    return caseIds[k];
                cursorX += labelWidths[k] + caseWidths[k];
            }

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
        float[][] m = new float[count][];
        for (int k = 0; k < count; k++)
            m[k] = cases[k].measure();
        ascent = 0;
        paint.setTextSize(scale*textScale);
        paint.getTextBounds(selector, 0, 1, textBounds);
        // Starting descent is one scale plus the selector glyph's extent below its baseline,
        // converted by the textScale and 0.75 factors; each label is checked the same way and the
        // larger value kept.
        descent = scale + ((float)textBounds.bottom / textScale / 0.75f);
        for (int k = 0; k < labels.length; k++) {
            paint.getTextBounds(labels[k], 0, labels[k].length(), textBounds);
            descent = Math.max(descent, scale + ((float)textBounds.bottom / textScale / 0.75f));
        }
        // Overall ascent and descent are maxima over the cases, ascent starting from 0, and height
        // is their sum.
        for (int k = 0; k < count; k++) {
            ascent = Math.max(ascent, m[k][1]);
            descent = Math.max(descent, m[k][2]);
        }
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
        paint.setTextSize(scale*textScale);
        width = 0;
        for (int k = 0; k < count; k++) {
            caseWidths[k] = cases[k].measureWidth(scale, isVertical);
            labelWidths[k] = paint.measureText(labels[k]);
            // width is the plain sum of all label and case widths, with no padding between them.
            width += caseWidths[k] + labelWidths[k];
        }
        return width;
    }

    // place
    //
    @Override
    public void place(float baseline_in, float x,
                       float y_offset) {
        // originX holds the incoming baseline, on which the labels and labelBounds are drawn.
        originX = baseline_in;
        baseline = Float.POSITIVE_INFINITY;
        for (int k = 0; k < count; k++) {
            // Each case's baseline is baseline_in - its descent + scale; e.g. baseline_in 10,
            // scale 4 and descents 2 and 3 give 12 and 11, so baseline and clipWidth become 11.
            float b2 = (baseline_in - cases[k].getDescent() + scale);
            cases[k].place(b2, 0, 0);
            baseline = Math.min(b2, baseline);
        }
        clipWidth = baseline;

        // bottom starts at 0 and takes the largest case ascent + baseline_in + scale.
        bottom = 0;
        for (int k = 0; k < count; k++) {
            bottom = Math.max(bottom, 
                              cases[k].getAscent() + baseline_in + scale);
        }

    }

}
