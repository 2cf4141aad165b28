/*
 * Lays out a formula group under a radical sign drawn as one stroked path, and maps touches and
 * cursor positions onto it. measureWidth sets scale, the hook width and the side padding; measure
 * adds 0.32*scale above the child for the bar; place derives baseline, clipWidth and bottom. draw
 * uses those values to position both the child and the stroke. hitTest and drawSelection defer to
 * the child before handling positions around the sign.
 */
package formula;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;

public class RadicalNode extends LayoutNode
{
    int firstIndex, lastIndex;
    FormulaGroup child;
    /**
     * hookWidth, half an "H" width, holds the sign's hook; sidePad, a quarter "!" width, is used
     * once before the hook and twice after the child.
     */
    float hookWidth, sidePad;
    float ascent2;
    Path outline= new Path();
    public RadicalNode(String txt, Paint pnt)
    {
        firstIndex= idCounter++;
        kind= 4;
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
        paint.setTextSize(scale*textScale);
        hookWidth= paint.measureText("H")*0.5f;
        sidePad= paint.measureText("!")*0.25f;
        width= child.measureWidth(sc, longAnno)+hookWidth+3*sidePad;
        return width;
    }
    @Override
    public float[] measure()
    {
        float[] left= child.measure();
        // The extra 0.32*scale leaves room for the bar and matches the same offset added to bottom
        // in place.
        height= left[0]+0.32f*scale;
        ascent= left[1]+scale*0.32f;
        descent= left[2];
        return new float[]
                {
                        height, ascent, descent
                };
    }
    @Override
    public void place(float base, float x, float y)
    {
        ascent2= base;
        baseline= base-child.getDescent()+scale*1.0f;
        clipWidth= baseline;
        bottom= baseline+child.getHeight()+scale*0.32f;
        child.place(baseline, 0, 0);
    }
    @Override
    public void draw(float left, Canvas canvas, float base, float click, float bTop, float bDown, RectF rectF)
    {
        bounds.set(left, bTop, width+left, bDown);
        labelBounds.set(left, base-ascent2*click, width+left, base-(ascent2+scale*2)*click);
        // This x reduces to left + hookWidth + sidePad: left 0, hook 10, sidePad 2, child 50 gives
        // width 66 and (0+66-2+10-50)/2 = 12, so the child ends 2*sidePad before the right edge
        // and the bar overhangs it by one sidePad.
        child.draw((left*2+width-sidePad+hookWidth-child.getWidth())*0.5f, canvas, base, click,
                bTop, bDown, rectF);
        paint.setStrokeWidth(textScale*0.05f*scale);
        paint.setStyle(Paint.Style.STROKE);
        // radical sign: short tick, down stroke, rising stroke, then the bar over the content
        outline.rewind();
        outline.moveTo(sidePad+left, base-(clipWidth+scale*1.32f)*click);
        outline.lineTo(hookWidth*0.25f+left+sidePad, base-(clipWidth+scale*1.32f)*click);
        outline.lineTo(hookWidth*0.5f+left+0.25f*sidePad,
                base-(clipWidth+scale*0.32f)*click);
        // bottom - 0.32*scale equals baseline plus the child's height, so the bar runs at the
        // child's height level.
        outline.lineTo(hookWidth+left, base-(bottom-scale*0.32f)*click);
        outline.lineTo(left+width-sidePad, base-(bottom-scale*0.32f)*click);
        canvas.drawPath(outline, paint);
        paint.setStyle(Paint.Style.FILL);
    }
    @Override
    public void drawSelection(int index, Paint paint1, Canvas canvas)
    {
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
        else if(bounds.contains(x, y))
        {
            // With bounds 0..100, hook 10 and sidePad 2: x<5 gives firstIndex; 5 to 54, the
            // midpoint between the hook end and right-sidePad, gives firstIndex+1; 54 to 98 gives
            // lastIndex; 98 up gives lastIndex+1.
            if(x<bounds.left+hookWidth*0.5f) { return firstIndex; }
            else if(x>=bounds.left+hookWidth*0.5f && x<(bounds.left+hookWidth+bounds.right-sidePad)*0.5f)
            { return firstIndex+1; }
            else if(x>=(bounds.left+hookWidth+bounds.right-sidePad)*0.5f && x<bounds.right-sidePad) { return lastIndex; }
            else if(x>=bounds.right-sidePad) { return lastIndex+1; }
        }
        return -1;
    }
}
