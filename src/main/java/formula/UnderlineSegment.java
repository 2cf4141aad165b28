/*
 * A formula layout node that draws an inner group with a horizontal stroke along its top edge. The
 * constructor takes leftIndex from the shared id counter before the group is built, and rightIndex
 * after it. measureWidth pads each side by two quarter widths of "!". measure and place then add
 * 0.32 scale units of height above the group for the stroke. measure and place read the scale
 * field, so measureWidth must run before both of them and before draw.
 */
package formula;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;

public class UnderlineSegment extends LayoutNode {

    Path underlinePath = new Path();
    int leftIndex;
    int rightIndex;
    FormulaGroup innerSegment;
    float baseY;
    float leftPadding;
    float rightPadding;

    public UnderlineSegment(String textAttr, Paint style) {
        this.leftIndex = LayoutNode.idCounter;
        LayoutNode.idCounter++;
        this.kind = 4;
        this.innerSegment = new FormulaGroup(textAttr, style);
        this.rightIndex = LayoutNode.idCounter;
        LayoutNode.idCounter++;


        this.paint = style;
    }

    @Override
    public void draw(float leftCoord, Canvas can, float bottomCoord,
                     float scale, float top, float bottom, RectF clip) {
        bounds.set(leftCoord, top,
                leftCoord + width, bottom);
        labelBounds.set(leftCoord, -baseY * scale + bottomCoord,
                leftCoord + width, -(baseY + 2 * this.scale) * scale + bottomCoord);
        // With equal paddings p, the offset works out to 2p; for example, p = 2 and group width 20
        // give width 28, with the group drawn from 4 to 24.
        innerSegment.draw(leftCoord + width * 0.5f - this.rightPadding * 0.5f + this.leftPadding * 0.5f
                                - innerSegment.getWidth() * 0.5f,
                can, bottomCoord, scale, top, bottom, clip);

        // draw underline stroke
        paint.setStrokeWidth(LayoutNode.textScale * 0.05f * this.scale);
        paint.setStyle(Paint.Style.STROKE);
        underlinePath.rewind();
        // The stroke lies at bottom minus 0.32 scale, which is the baseline plus the group height,
        // and it spans from leftPadding to width minus leftPadding; in the example above, from 2
        // to 26.
        underlinePath.moveTo(leftCoord + this.leftPadding,
                -(this.bottom - 0.32f * this.scale) * scale + bottomCoord);
        underlinePath.lineTo(leftCoord + width - this.leftPadding,
                -(this.bottom - 0.32f * this.scale) * scale + bottomCoord);
        can.drawPath(underlinePath, paint);
        paint.setStyle(Paint.Style.FILL);
    }

    @Override
    public void drawSelection(int id, Paint back, Canvas can) {
        // Id rightIndex + 1 is the cursor position after the segment; it is drawn at the right
        // edge of labelBounds and stored in cursorPoint.
        if (this.rightIndex + 1 == id) {
            back.setStrokeWidth(LayoutNode.strokeScale * this.scale);
            can.drawLine(labelBounds.right, labelBounds.top, labelBounds.right, labelBounds.bottom,
                    back);
            LayoutNode.cursorPoint.set(labelBounds.right, labelBounds.bottom);
        }
        innerSegment.drawSelection(id, back, can);
    }

    @Override
    public int hitTest(float x, float y) {
        // A hit inside the group takes priority. Otherwise the box is split at the midpoint of the
        // area between the single paddings. With bounds 0 to 28 and p = 2: below 1 gives
        // leftIndex, 1 to 14 gives leftIndex + 1, 14 to 26 gives rightIndex, and 26 onward gives
        // rightIndex + 1.
        int above = innerSegment.hitTest(x, y);
        if (above != -1) {
            return above;
        } else if (bounds.contains(x, y)) {
            if (x < bounds.left + this.leftPadding * 0.5f) {
                return leftIndex;
            } else if (x >= bounds.left + this.leftPadding * 0.5f
                    && x < (bounds.left + this.leftPadding + bounds.right - this.rightPadding) * 0.5f) {
                return leftIndex + 1;
            } else if (x >= (bounds.left + this.leftPadding + bounds.right - this.rightPadding) * 0.5f
                    && x < bounds.right - this.rightPadding) {
                return rightIndex;
            } else if (x >= bounds.right - this.rightPadding) {
                return rightIndex + 1;
            } else {
                return -1;
            }
        } else {
            return -1;
        }
    }

    @Override
    public float getWidth() {
        return width;
    }

    @Override
    public float[] measure() {
        float[] size = innerSegment.measure();
        // The extra 0.32 scale is added to both height and ascent, which reserves room for the
        // stroke above the group.
        this.height = size[0] + scale * 0.32f;
        this.ascent = size[1] + scale * 0.32f;
        this.descent = size[2];
        return new float[]{this.height, this.ascent, this.descent};
    }

    @Override
    public float measureWidth(float scale, boolean dummy) {
        this.scale = scale;
        this.paint.setTextSize(LayoutNode.textScale * scale);
        this.leftPadding = this.paint.measureText("!") * 0.25f;
        this.rightPadding = this.paint.measureText("!") * 0.25f;
        // Each padding is counted twice; the outer half is the gap before the stroke ends and the
        // inner half separates the stroke ends from the group.
        this.width = innerSegment.measureWidth(scale, dummy) + this.leftPadding + this.leftPadding
                + this.rightPadding + this.rightPadding;
        return width;
    }

    @Override
    public void place(float yPlace, float xLeft, float xRight) {
        this.baseY = yPlace;
        this.baseline = yPlace - innerSegment.getDescent() + 1f * this.scale;
        this.clipWidth = this.baseline;
        // Like the other segments, the baseline is yPlace minus the group's descent plus 1 scale
        // unit; bottom adds the group height plus the 0.32 scale for the stroke.
        this.bottom = this.baseline + innerSegment.getHeight() + this.scale * 0.32f;
        innerSegment.place(this.baseline, 0, 0);
    }

}
