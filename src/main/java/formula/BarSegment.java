/*
 * A formula layout node that draws an inner group between two vertical bars. The constructor takes
 * firstIndex from the shared id counter before the inner group is built, and lastIndex after it.
 * measureWidth sets the scale and sizes each side's padding from the width of ")". place sets the
 * vertical positions, and draw uses both results to centre the group and stroke the bars. So
 * measureWidth and place must run before draw. hitTest and drawSelection map touch points and
 * cursor ids onto firstIndex and lastIndex.
 */
package formula;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

public class BarSegment extends LayoutNode {

    int firstIndex;

    int lastIndex;

    FormulaGroup innerSegment;

    float baseY;

    float leftPadding = 0;

    float rightPadding = 0;

    public BarSegment(String textAttr, Paint style) {
        // Ids are taken before and after the group is built, so lastIndex exceeds firstIndex by
        // one plus however many ids the group took.
        this.firstIndex = LayoutNode.idCounter;
        LayoutNode.idCounter++;
        this.kind = 8;
        this.innerSegment = new FormulaGroup(textAttr, style);
        this.lastIndex = LayoutNode.idCounter;
        LayoutNode.idCounter++;

        this.paint = style;
    }

    @Override
    public void draw(float leftCoord, Canvas can, float bottomCoord,
                     float scale, float top, float bottom, RectF clip) {
        // Layout y grows upward and canvas y grows downward, so each layout y becomes -y * scale +
        // bottomCoord. The scale argument is the zoom for drawing and is separate from the field
        // set in measureWidth. labelBounds is a band 2 scale units tall, starting at baseY.
        bounds.set(leftCoord, top,
                leftCoord + width, bottom);
        labelBounds.set(leftCoord, -baseY * scale + bottomCoord,
                leftCoord + width, -(baseY + 2 * this.scale) * scale + bottomCoord);
        // Centres the group between the paddings; for example, width 30, paddings 5 and 5, and
        // group width 20 give an offset of 15 - 2.5 + 2.5 - 10 = 5.
        innerSegment.draw(leftCoord + width * 0.5f - this.rightPadding * 0.5f + this.leftPadding * 0.5f
                                - innerSegment.getWidth() * 0.5f,
                can, bottomCoord, scale, top, bottom, clip);

        // The paint is shared with the inner group, so it is switched to STROKE for the bars and
        // set back to FILL afterwards.
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(LayoutNode.textScale * 0.05f * this.scale);
        // Each bar sits at half its side's padding from the edge and runs from 0.1 scale below
        // bottom to 0.1 scale beyond clipWidth, the baseline.
        can.drawLine(leftCoord + this.leftPadding * 0.5f,
                -(this.bottom - 0.1f * this.scale) * scale + bottomCoord,
                leftCoord + this.leftPadding * 0.5f,
                -(clipWidth + 0.1f * this.scale) * scale + bottomCoord, paint);
        can.drawLine(leftCoord + width - this.rightPadding * 0.5f,
                -(this.bottom - 0.1f * this.scale) * scale + bottomCoord,
                leftCoord + width - this.rightPadding * 0.5f,
                -(clipWidth + 0.1f * this.scale) * scale + bottomCoord, paint);
        paint.setStyle(Paint.Style.FILL);
    }

    @Override
    public void drawSelection(int id, Paint back, Canvas can) {
        // Id lastIndex + 1 is the cursor position just after the closing bar. It is drawn at the
        // right edge of labelBounds, and its point is stored in the shared cursorPoint.
        if (this.lastIndex + 1 == id) {
            back.setStrokeWidth(LayoutNode.strokeScale * this.scale);
            can.drawLine(labelBounds.right, labelBounds.top, labelBounds.right, labelBounds.bottom,
                    back);
            LayoutNode.cursorPoint.set(labelBounds.right, labelBounds.bottom);
        }
        innerSegment.drawSelection(id, back, can);
    }

    @Override
    public int hitTest(float x, float y) {
        // A hit inside the inner group takes priority. Otherwise, left of half the left padding
        // gives firstIndex, up to the centre gives firstIndex + 1, past the centre gives
        // lastIndex, and from right minus half the right padding onward gives lastIndex + 1. An x
        // exactly at the centre returns -1.
        int last = innerSegment.hitTest(x, y);
        if (last != -1) {
            return last;
        } else if (bounds.contains(x, y)) {
            if (x < bounds.left + this.leftPadding * 0.5f) {
                return firstIndex;
            } else if (x >= bounds.left + this.leftPadding * 0.5f && x < bounds.centerX()) {
                return firstIndex + 1;
            } else if (x < bounds.right - this.rightPadding * 0.5f && x > bounds.centerX()) {
                return lastIndex;
            } else if (x >= bounds.right - this.rightPadding * 0.5f) {
                return lastIndex + 1;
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
        // The vertical metrics are copied from the inner group unchanged.
        float[] size = innerSegment.measure();
        this.height = size[0];
        this.ascent = size[1];
        this.descent = size[2];
        return new float[]{this.height, this.ascent, this.descent};
    }

    @Override
    public float measureWidth(float scale, boolean dummy) {
        this.scale = scale;
        this.paint.setTextSize(LayoutNode.textScale * scale);
        // Both paddings use the width of ")" at the current text size, so the two bars get equal
        // room.
        this.leftPadding = this.paint.measureText(")");
        this.rightPadding = this.paint.measureText(")");
        this.width = innerSegment.measureWidth(scale, dummy) + this.leftPadding + this.rightPadding;
        return width;
    }

    @Override
    public void place(float yPlace, float xLeft, float xRight) {
        this.baseY = yPlace;
        // The baseline is yPlace minus the group's descent plus 1 scale unit, and bottom is the
        // baseline plus the group height. For example, yPlace 10, descent 2, scale 1 and height 8
        // give a baseline of 9 and a bottom of 17.
        this.baseline = yPlace - innerSegment.getDescent() + 1f * this.scale;
        this.clipWidth = this.baseline;
        this.bottom = this.baseline + innerSegment.getHeight();
        innerSegment.place(this.baseline, 0, 0);
    }

}
