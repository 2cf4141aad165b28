package formula;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;

import contour.CalcParser;

//
// Puts a sequence of expressions in a row between arc brackets,
// preceded by a leading character and a fixed label.
//
public class BracketedRow extends LayoutNode {
    
    /**
     * Number of pieces, one more than the count of top-level separators, so it is at least 1 and
     * an empty string still yields one empty child; it sizes every per-child array.
     */
    int childCount;
    FormulaGroup[] children;
    String label;
    String openChar;

    RectF topArcRect = new RectF();
    RectF bottomArcRect = new RectF();
    /**
     * Selection ids: firstId is taken before any child is built, middleId after the last child is
     * built, and lastId is the idCounter value left afterwards, which is not consumed here.
     */
    int firstId, middleId, lastId;
    /**
     * Text widths at the current scale, all set by measureWidth: prefixWidth of openChar,
     * suffixWidth of label, leadWidth and closeWidth of ")", and gapWidth of "5" between children.
     */
    float leadWidth, prefixWidth, gapWidth, suffixWidth;
    /**
     * childOffsets are measured from the node's left edge; entry k is the right edge of child k
     * plus half a gap, which hitTest uses as the boundary between neighbouring children.
     */
    float[] childWidths, childOffsets;
    float maxChildWidth;
    /**
     * Vertical span of each child (its height plus 0.2 scale), filled by measure and used by place
     * to centre each child.
     */
    float[] childSpans;
    int[] childIds;
    /**
     * Baseline passed to place, kept because openChar, label and labelBounds sit on it while the
     * children use the shifted baseline.
     */
    float baseY;
    float closeWidth;
    Path arcPath;

    // constructor
    //
    public BracketedRow(String s, char c_in, Paint paint) {
        arcPath = new Path();
        prefixWidth = 0;
        // reference paint saved in node:
        this.paint = paint;
        kind = 12;
        openChar = String.valueOf(c_in);
        label = "\ue8e7: ";

        int k, startIdx, endIdx;
        // count the expressions to read in:
        childCount = 1;
        int parens = 0;
        for (k = 0; k < s.length(); k++) {
            if (CalcParser.isOpenDelimiter(s.charAt(k)))
                parens++;
            if (CalcParser.isCloseDelimiter(s.charAt(k)))
                parens--;
            if (s.charAt(k) == '\u231f' && parens == 0)
                childCount++;
        }
        // preallocate arrays based on the number of children:
        children = new FormulaGroup[childCount];
        childIds = new int[childCount];
        childSpans = new float[childCount];
        childWidths = new float[childCount];
        childOffsets = new float[childCount];

        // read in the sub-expressions, separated by top-level '\u231f' marks:
        firstId = idCounter;
        // Each child's id is the idCounter value just before its FormulaGroup is built, and one
        // more id is consumed after each piece.
        idCounter++;
        startIdx = 0;
        endIdx = 0;
        k = 0;
        parens = 0;
        // Repeats the depth tracking of the counting loop so the pieces line up one to one with
        // the preallocated arrays; startIdx moves past each separator.
        while (endIdx < s.length()) {
            if (CalcParser.isOpenDelimiter(s.charAt(endIdx)))
                parens++;
            if (CalcParser.isCloseDelimiter(s.charAt(endIdx)))
                parens--;
            if (s.charAt(endIdx) == '\u231f' && parens == 0) {
                childIds[k] = idCounter;
                children[k] = new FormulaGroup(s.substring(startIdx, endIdx), paint);
                idCounter++;
                startIdx = endIdx+1;
                k++;
            }
            endIdx++;
        }
        // make the last expression:
        childIds[k] = idCounter;
        children[k] = new FormulaGroup(s.substring(startIdx, endIdx), paint);
        middleId = idCounter;
        idCounter++;
        lastId = idCounter;
    }

    // draw
    //
    @Override
    public void draw(float x, Canvas c, float y_ref, float yscale,
                     float y_top, float y_bottom, RectF rf_in) {
        
        bounds.set(x, y_top, x+width, y_bottom);
        labelBounds.set(x, -baseY*yscale + y_ref,
                        x+width, -(baseY + 2f*scale)*yscale + y_ref);

        // calculate the starting point to draw the first sub-expression:
        float offset = leadWidth + prefixWidth + suffixWidth;
        int kk;
        paint.setTextSize(scale*textScale);
        // Text sits at model height baseY + 0.32 scale, mapped to the screen as -value*yscale +
        // y_ref like every y in this method.
        c.drawText(openChar, x, -(baseY + 0.32f*scale)*yscale + y_ref, paint);
        // draw the children:
        for (kk = 0; kk < childCount; kk++) {
            children[kk].draw(x + offset, c, y_ref, yscale, y_top, y_bottom, rf_in);
            offset += childWidths[kk] + gapWidth;
        }

        paint.setTextSize(scale*textScale);
        c.drawText(label, x + leadWidth + prefixWidth, -(baseY + 0.32f*scale)*yscale + y_ref, paint);

        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(textScale*0.05f*scale);
        // The Path is reused for both brackets, so it is rewound first; without it the second
        // drawPath would also redraw the first bracket.
        arcPath.rewind();
        topArcRect.set(x + prefixWidth + leadWidth*0.3f, -(bottom-.15f*scale)*yscale + y_ref,
                       x + prefixWidth + leadWidth*1.3f, -(bottom-1.15f*scale)*yscale + y_ref);
        bottomArcRect.set(x + prefixWidth + leadWidth*0.3f, -(clipWidth+1.15f*scale)*yscale + y_ref,
                       x + prefixWidth + leadWidth*1.3f, -(clipWidth+.15f*scale)*yscale + y_ref);
        // Each bracket joins two quarter arcs from one-scale-tall boxes inset 0.15 scale from
        // bottom and from clipWidth; arcTo adds a straight segment from the first arc's end,
        // forming the vertical side. The left bracket sits in the leadWidth strip after openChar.
        arcPath.arcTo(bottomArcRect, 90, 90);
        arcPath.arcTo(topArcRect, 180, 90);
        c.drawPath(arcPath, paint);

        arcPath.rewind();
        // The closing bracket mirrors the left one inside the closeWidth strip at the right edge,
        // sweeping top arc then bottom arc.
        topArcRect.set(x + width - closeWidth*1.3f, -(bottom-.15f*scale)*yscale + y_ref,
                       x + width - closeWidth*0.3f, -(bottom-1.15f*scale)*yscale + y_ref);
        bottomArcRect.set(x + width - closeWidth*1.3f, -(clipWidth+1.15f*scale)*yscale + y_ref,
                       x + width - closeWidth*0.3f, -(clipWidth+.15f*scale)*yscale + y_ref);
        arcPath.arcTo(topArcRect, 270, 90);
        arcPath.arcTo(bottomArcRect, 0, 90);
        c.drawPath(arcPath, paint);

        // The same paint was handed to every child, so the fill style is restored after stroking.
        paint.setStyle(Paint.Style.FILL);
    }

    // drawSelection
    //
    @Override
    public void drawSelection(int select, Paint paint, Canvas c) {
        int k;
        // Only id lastId draws a cursor here: a vertical line on the right edge of labelBounds,
        // with cursorPoint set to that edge's (right, bottom) corner; every child is then asked as
        // well.
        if (lastId == select) {
            paint.setStrokeWidth(scale*strokeScale);
            c.drawLine(labelBounds.right, labelBounds.top, labelBounds.right,
                       labelBounds.bottom, paint);
            cursorPoint.set(labelBounds.right, labelBounds.bottom);
        }

        for (k = 0; k < childCount; k++) {
            children[k].drawSelection(select, paint, c);
        }
    }

    // hitTest
    //
    @Override
    public int hitTest(float x, float y) {
        int val;

        // Children are tested first, so a point inside any child returns that child's id before
        // the node's own zones are checked.
        for (int k = 0; k < childCount; k++) {
            val = children[k].hitTest(x, y);
            if (val != -1) return val;
        }

        if (bounds.contains(x, y)) {
            // Zones run from bounds.left. With header (lead + prefix + suffix) 38, gap 6 and child
            // widths 30 and 40: x below 19 gives firstId, 19 to 53 (midpoint of child 0) gives
            // childIds[0], and 53 to 71 (childOffsets[0]) gives the id just below childIds[1], or
            // middleId for a single child.
            if (x < bounds.left + (leadWidth+prefixWidth+suffixWidth)*0.5f)
                return firstId;
            else if (x >= bounds.left + (leadWidth+prefixWidth+suffixWidth)*0.5f
                     && x < bounds.left + childOffsets[0] - 0.5f*(childWidths[0] + gapWidth))
                return childIds[0];
            else if (x >= bounds.left + childOffsets[0] - 0.5f*(childWidths[0] + gapWidth)
                     && x < bounds.left + childOffsets[0])
                if (childCount == 1) return middleId;
                else return childIds[1]-1;
            
            // For each inner child kk, the span from the previous offset to its midpoint maps to
            // childIds[kk], and from its midpoint to its own offset maps to the id just below the
            // next child's id.
            for (int kk = 1; kk < childCount-1; kk++) {
                if (x >= bounds.left + childOffsets[kk-1] 
                    && x < bounds.left + childOffsets[kk] - 0.5f*(childWidths[kk] + gapWidth))
                    return childIds[kk];
                else if (x >= bounds.left + childOffsets[kk] - 0.5f*(childWidths[kk] + gapWidth)
                         && x < bounds.left + childOffsets[kk])
                    return childIds[kk+1]-1;
            }

            // Last of two or more children: previous offset to its midpoint gives its id, midpoint
            // to half a leadWidth before the right edge gives middleId, the rest gives lastId. In
            // the example (width 124, leadWidth 10): 71 to 94, 94 to 119, then 119 onward.
            if (childCount > 1
                && x >= bounds.left + childOffsets[childCount-2]
                && x < bounds.left + childOffsets[childCount-1] - 0.5f*(childWidths[childCount-1] + gapWidth))
                return childIds[childCount-1];
            else if (childCount > 1
                     && x >= bounds.left + childOffsets[childCount-1] - 0.5f*(childWidths[childCount-1] + gapWidth)
                     && x < bounds.right - 0.5f*leadWidth)
                return middleId;
            else if (x >= bounds.right - 0.5f*leadWidth)
                return lastId;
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
        // calculate the vertical span of each child:
        maxChildWidth = 0;
        for (int k = 0; k < childCount; k++) {
            // Each span is the child's height, the first value from its measure, plus 0.2 scale of
            // padding.
            childSpans[k] = children[k].measure()[0] + 0.2f*scale;
            // maxChildWidth keeps the largest span and is reset on each measure call.
            maxChildWidth = Math.max(maxChildWidth, childSpans[k]);
        }
        // Child heights 2 and 3 scale give spans 2.2 and 3.2, so height is 3.4, ascent 1.6 and
        // descent 1.8 scale; ascent + descent always equals height.
        height = maxChildWidth + 0.2f*scale;
        ascent = maxChildWidth/2f;
        descent = maxChildWidth/2f + 0.2f*scale;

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
        prefixWidth = paint.measureText(openChar);
        suffixWidth = paint.measureText(label);
        leadWidth = paint.measureText(")");
        closeWidth = paint.measureText(")");
        gapWidth = paint.measureText("5");
        width = leadWidth + prefixWidth + suffixWidth;
        // add widths of the children:
        int k;
        // width is header + every child width + one gap between each pair + closeWidth; the last
        // child is measured outside the loop so no gap follows it.
        for (k = 0; k < childCount-1; k++) {
            childWidths[k] = children[k].measureWidth(scale, isVertical);
            width += childWidths[k] + gapWidth;
        }
        childWidths[childCount-1] = children[childCount-1].measureWidth(scale, isVertical);
        width += childWidths[childCount-1] + closeWidth;

        // Example: leadWidth 10, prefixWidth 8, suffixWidth 20, gapWidth 6 and child widths 30 and
        // 40 give offsets 71 and 117.
        childOffsets[0] = leadWidth + prefixWidth + suffixWidth + childWidths[0] + 0.5f*gapWidth;
        for (k = 1; k < childCount; k++)
            childOffsets[k] = childOffsets[k-1] + childWidths[k] + gapWidth;

        return width;
    }

    // place
    //
    @Override
    public void place(float baseline_in, float x,
                     float y_offset) {
        baseY = baseline_in;
        // Centres the tallest span on baseY + scale: bottom is baseline + maxChildWidth and
        // clipWidth is baseline - 0.2 scale, and the brackets run between these two.
        baseline = baseline_in - maxChildWidth*0.5f + scale;
        bottom = baseline + maxChildWidth;
        clipWidth = baseline - 0.2f*scale;
        // Each child is shifted by half the span difference, e.g. a 2.2-scale span under a 3.2
        // maximum gets 0.5 scale, centring it in the tallest span; x and y_offset are 0 because
        // draw supplies the horizontal position.
        for (int k = 0; k < childCount; k++)
            children[k].place(baseline + 0.5f*(maxChildWidth - childSpans[k]),
                              0, 0);
    }

}
