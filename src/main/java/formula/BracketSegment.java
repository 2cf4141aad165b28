/*
 * A formula layout node that draws an inner group between rounded bracket arcs, with a mode
 * choosing which sides exist. MODE_NONE draws only the closing arc, MODE_OPEN only the opening
 * arc, and MODE_FULL both. A side that is not drawn takes no id from the shared counter and gets
 * no padding. measureWidth sets the scale and paddings and place sets the vertical positions, both
 * before draw. draw centres the group and builds each arc from two quarter ellipses. hitTest and
 * drawSelection map touches and cursor ids onto the bracket indices.
 */
package formula;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;

public class BracketSegment extends LayoutNode {

    /**
     * Mode values passed to the constructor and compared against leftMode.
     */
    static int MODE_NONE = 0;

    static int MODE_OPEN = 1;

    static int MODE_FULL = 2;
    /**
     * Reused by every draw call instead of being allocated each time; each side overwrites them in
     * turn.
     */
    RectF leftArcBounds = new RectF();
    RectF rightArcBounds = new RectF();
    Path arcPath = new Path();
    /**
     * The yPlace given to place, used as the base of the cursor band in labelBounds.
     */
    float topY;
    int firstIndex;
    int lastIndex;

    FormulaGroup innerSegment;

    float leftPadding = 0;
    float rightPadding = 0;
    /**
     * Holds the constructor's mode, which controls both sides and not only the left one.
     */
    int leftMode = 0;

    public BracketSegment(String textAttr, Paint style, int mode) {
        this.leftMode = mode;
        this.firstIndex = LayoutNode.idCounter;
        // In MODE_NONE the counter is not advanced, so firstIndex equals the next id handed out.
        if (mode != MODE_NONE) {
            LayoutNode.idCounter++;
        }
        this.kind = 3;
        this.innerSegment = new FormulaGroup(textAttr, style);
        this.lastIndex = LayoutNode.idCounter;
        // In MODE_OPEN the counter is not advanced, so lastIndex equals the next id handed out.
        if (mode != MODE_OPEN) {
            LayoutNode.idCounter++;
        }
        this.paint = style;
    }

    @Override
    public void draw(float leftCoord, Canvas can, float bottomCoord,
                     float scale, float top, float bottom, RectF clip) {
        bounds.set(leftCoord, top,
                leftCoord + width, bottom);
        labelBounds.set(leftCoord, -topY * scale + bottomCoord,
                leftCoord + width, -(topY + 2 * this.scale) * scale + bottomCoord);
        // Centres the group between the paddings; a missing side has padding 0, so the group
        // shifts toward that side.
        innerSegment.draw(leftCoord + width * 0.5f - this.rightPadding * 0.5f + this.leftPadding * 0.5f
                                - innerSegment.getWidth() * 0.5f,
                can, bottomCoord, scale, top, bottom, clip);

        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(LayoutNode.textScale * 0.05f * this.scale);

        // The opening arc runs from the bottom of the lower box, which sits at the baseline
        // (clipWidth), to its left edge, goes up a joining line, and then runs from the left edge
        // of the upper box, at bottom, to its top. The boxes span 0.3 to 1.3 of leftPadding across
        // and 1 scale unit in height.
        if (leftMode != MODE_NONE) { //// draw bracket arc
            arcPath.rewind();
            leftArcBounds.set(
                    leftCoord + leftPadding * 0.3f,
                    -(this.bottom - 0.15f * this.scale) * scale + bottomCoord,
                    leftCoord + leftPadding * 1.3f,
                    -(this.bottom - 1.15f * this.scale) * scale + bottomCoord);
            rightArcBounds.set(
                    leftCoord + leftPadding * 0.3f,
                    -(clipWidth + 1.15f * this.scale) * scale + bottomCoord,
                    leftCoord + leftPadding * 1.3f,
                    -(clipWidth + 0.15f * this.scale) * scale + bottomCoord);
            arcPath.arcTo(rightArcBounds, 90, 90);
            arcPath.arcTo(leftArcBounds, 180, 90);
            can.drawPath(arcPath, paint);
        }
        // The closing arc mirrors the opening one: the upper box from its top to its right edge,
        // then the lower box from its right edge to its bottom, placed inside the right padding.
        if (leftMode != MODE_OPEN) { //// draw bracket arc
            arcPath.rewind();
            leftArcBounds.set(
                    leftCoord + width - rightPadding * 1.3f,
                    -(this.bottom - 0.15f * this.scale) * scale + bottomCoord,
                    leftCoord + width - rightPadding * 0.3f,
                    -(this.bottom - 1.15f * this.scale) * scale + bottomCoord);
            rightArcBounds.set(
                    leftCoord + width - rightPadding * 1.3f,
                    -(clipWidth + 1.15f * this.scale) * scale + bottomCoord,
                    leftCoord + width - rightPadding * 0.3f,
                    -(clipWidth + 0.15f * this.scale) * scale + bottomCoord);
            arcPath.arcTo(leftArcBounds, 270, 90);
            arcPath.arcTo(rightArcBounds, 0, 90);
            can.drawPath(arcPath, paint);
        }

        paint.setStyle(Paint.Style.FILL);
    }

    @Override
    public void drawSelection(int id, Paint back, Canvas can) {
        // In MODE_OPEN there is no closing arc, so no cursor is drawn after it here.
        if (this.lastIndex + 1 == id && leftMode != MODE_OPEN) {
            back.setStrokeWidth(LayoutNode.strokeScale * this.scale);
            can.drawLine(labelBounds.right, labelBounds.top, labelBounds.right, labelBounds.bottom,
                    back);
            LayoutNode.cursorPoint.set(labelBounds.right, labelBounds.bottom);
        }
        innerSegment.drawSelection(id, back, can);
    }

    @Override
    public int hitTest(float x, float y) {
        // The regions match BarSegment's. When a side has padding 0, its outer region lies outside
        // bounds, so that side's outer id is never returned; an x exactly at the centre returns
        // -1.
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
        // Only sides that are drawn get a padding, the width of ")"; the other side keeps 0.
        if (leftMode != MODE_NONE) {
            this.leftPadding = this.paint.measureText(")");
        }
        if (leftMode != MODE_OPEN) {
            this.rightPadding = this.paint.measureText(")");
        }
        this.width = innerSegment.measureWidth(scale, dummy) + this.leftPadding + this.rightPadding;
        return width;
    }

    @Override
    public void place(float yPlace, float xLeft, float xRight) {
        this.topY = yPlace;
        // The baseline is yPlace minus the group's descent plus 1 scale unit; bottom is the
        // baseline plus the group height, and clipWidth copies the baseline for the lower arcs.
        this.baseline = yPlace - innerSegment.getDescent() + 1f * this.scale;
        this.clipWidth = this.baseline;
        this.bottom = this.baseline + innerSegment.getHeight();
        innerSegment.place(this.baseline, 0, 0);
    }

    public float getLeftEdge() {
        return descent;
    }

    public float getRightEdge() {
        return ascent;
    }

}
