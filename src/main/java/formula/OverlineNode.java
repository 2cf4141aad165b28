/*
 * Wraps a formula group, measured at 0.8 scale in some modes, and adds a thin padding strip on the
 * right that serves as the touch target for the position after the group. Calls follow
 * measureWidth, measure, place, then draw, which records bounds and labelBounds and draws only the
 * child at the same x. Touches and cursor drawing go to the child first.
 */
package formula;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

public class OverlineNode extends LayoutNode
{
    int firstIndex, lastIndex;
    FormulaGroup child;
    float savedX, hitPadding;
    public OverlineNode(String txt, Paint pnt)
    {
        firstIndex= idCounter++;
        kind= 5;
        child= new FormulaGroup(txt, pnt);
        lastIndex= idCounter++;
        paint= pnt;
    }
    @Override
    public float getWidth(){ return width; }
    @Override
    public float measureWidth(float sc, boolean longAnno)
    {
        scale= sc;
        // The child is measured at 0.8 of the scale with long annotations forced on, except when
        // currentMode differs from modeDefault and is not modeAlt, or is modeAlt with longAnno
        // set.
        if(currentMode!=modeDefault && (currentMode!=modeAlt || longAnno))
        {
            width= child.measureWidth(sc, longAnno);
        }
        else { width= child.measureWidth(sc*0.8f, true); }
        paint.setTextSize(textScale*scale);
        // hitPadding, a quarter of a "!" width, widens the node and is the strip that hitTest maps
        // to lastIndex.
        hitPadding= paint.measureText("!")*0.25f;
        width+= hitPadding;
        return width;
    }
    @Override
    public float[] measure()
    {
        float[] left= child.measure();
        // ascent adds the descent this node held before the call, which after any earlier measure
        // is scale; descent is then reset to scale.
        savedX= descent;
        descent= scale;
        ascent= left[0]+savedX;
        height= ascent+descent;
        return new float[]
                {
                        height, ascent, descent
                };
    }
    @Override
    public void place(float base, float x, float y)
    {
        baseline= base;
        bottom= height+y;
        // clipWidth stores y as the lower edge of labelBounds; the child is placed at base with x
        // and y ignored.
        clipWidth= y;
        child.place(base, 0, 0);
    }
    @Override
    public void draw(float left, Canvas canvas, float base, float click, float bTop, float bDown, RectF rectF)
    {
        bounds.set(left, bTop, width+left, bDown);
        labelBounds.set(left, base-(scale*2+ clipWidth)*click, width+left, base-clipWidth*click);
        child.draw(left, canvas, base, click, bTop, bDown, rectF);
    }
    @Override
    public void drawSelection(int index, Paint paint1, Canvas canvas)
    {
        // Cursor id lastIndex+1 draws the caret on labelBounds' right edge and records its foot in
        // cursorPoint.
        if(lastIndex+1==index)
        {
            paint1.setStrokeWidth(strokeScale*scale);
            canvas.drawLine(labelBounds.right, labelBounds.top, labelBounds.right, labelBounds.bottom, paint1);
            cursorPoint.set(labelBounds.right, labelBounds.bottom);
        }
        child.drawSelection(index, paint1, canvas);
    }
    @Override
    public int hitTest(float x, float y)
    {
        int ind= child.hitTest(x, y);
        if(ind!=-1) { return ind; }
        else if(bounds.contains(x, y) && x>bounds.right-hitPadding)
        {
            return lastIndex;
        }
        return -1;
    }
}
