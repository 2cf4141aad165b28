/*
 * Lays out an nth root: an index group drawn at 0.7 scale on the left, and a radicand group under
 * a radical sign whose hook starts 0.4 of a hook width before the index ends. measureWidth must
 * run first to set scale, hookWidth, sidePad and indexWidth. measure and place then size the node
 * from both groups, and draw positions the radicand, the index and the sign from those values.
 * hitTest and drawSelection let the index, then the radicand, answer before handling the zones
 * around the sign.
 */
package formula;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;

public class RootNode extends LayoutNode
{
    /**
     * Three ids come from idCounter: one before the index is built, one between index and
     * radicand, and one after the radicand.
     */
    int firstIndex, indexEnd, radicandEnd;
    FormulaGroup index, radicand;
    float originY, baseY;
    float hookWidth, sidePad;
    float indexWidth;
    Path outline= new Path();
    public RootNode(String txt1, String txt2, Paint pnt)
    {
        firstIndex= idCounter++;
        kind= 7;
        index= new FormulaGroup(txt1, pnt);
        indexEnd= idCounter++;
        radicand= new FormulaGroup(txt2, pnt);
        radicandEnd= idCounter++;
        paint= pnt;
    }
    @Override
    public float getWidth(){ return width; }
    @Override
    public float measureWidth(float sc, boolean longAnno)
    {
        scale= sc;
        paint.setTextSize(textScale*scale);
        hookWidth=0.5f* paint.measureText("H");
        sidePad=0.25f* paint.measureText("!");
        indexWidth= index.measureWidth(sc*0.7f, longAnno);
        // The total is indexWidth + radicand width + 0.6*hookWidth + 3*sidePad, because the hook
        // overlaps the index by 0.4 of its width.
        width= indexWidth+radicand.measureWidth(sc, longAnno)-0.4f*hookWidth+hookWidth+3*sidePad;
        return width;
    }

    @Override
    public float[] measure()
    {
        float[] tmp1= index.measure();
        float[] tmp2= radicand.measure();
        // Ascent is the larger of the radicand's ascent plus the bar gap and the index height plus
        // 1.35*scale less the radicand's descent.
        ascent= Math.max(tmp2[1]+0.32f*scale, tmp1[0]-tmp2[2]+1.35f*scale);
        descent= tmp2[2];
        height= descent+ascent;
        return new float[]
                {
                    height, ascent, descent
                };
    }

    @Override
    public void place(float base, float x, float y)
    {
        baseline= base-radicand.getDescent()+scale*1.0f;
        clipWidth=baseline;
        originY= base;
        baseY= baseline+radicand.getHeight()+0.32f*scale;
        // bottom covers whichever reaches further: the bar level baseY or the index above
        // baseline.
        bottom=Math.max(baseY, baseline+scale + index.height);
        radicand.place(baseline, 0, 0);
        index.place(baseline+1.35f*scale, 0, 0);
    }

    @Override
    public void draw(float left, Canvas canvas, float base, float click, float bTop, float bDown, RectF rectF)
    {
        bounds.set(left, bTop, width+left, bDown);
        labelBounds.set(left, base-originY*click, width+left, base-(originY+scale*2)*click);
        // This x reduces to left + indexWidth + 0.6*hookWidth + sidePad: indexWidth 20, hook 10,
        // sidePad 2 and radicand 40 give width 72 and x = left + 28, so the radicand ends
        // 2*sidePad before the right edge.
        radicand.draw((left*2+indexWidth-0.4f*hookWidth+width-sidePad+hookWidth-radicand.getWidth())*0.5f, canvas, base,
                click, bTop, bDown, rectF);
        index.draw(left, canvas, base, click, bTop, bDown, rectF);
        paint.setStrokeWidth(textScale*0.05f*scale);
        paint.setStyle(Paint.Style.STROKE);
        // radical sign starts after the index, overlapping it by 0.4 of the hook width
        outline.rewind();
        outline.moveTo(left+sidePad+indexWidth-0.4f*hookWidth, base-(clipWidth+scale*1.32f)*click);
        outline.lineTo(left+indexWidth+sidePad-0.4f*hookWidth+hookWidth*0.25f,
                base-(clipWidth+scale*1.32f)*click);
        outline.lineTo(left+indexWidth-0.4f*hookWidth+hookWidth*0.5f+0.25f*sidePad,
                base-(clipWidth+scale*0.32f)*click);
        outline.lineTo(left+indexWidth-0.4f*hookWidth+hookWidth, base-(baseY-scale*0.32f)*click);
        outline.lineTo(left+width-sidePad, base-(baseY-scale*0.32f)*click);
        canvas.drawPath(outline, paint);
        paint.setStyle(Paint.Style.FILL);
    }

    @Override
    public void drawSelection(int index, Paint paint1, Canvas canvas)
    {
        if(radicandEnd+1==index)
        {
            paint1.setStrokeWidth(strokeScale*scale);
            canvas.drawLine(labelBounds.right, labelBounds.top, labelBounds.right, labelBounds.bottom, paint1);
            cursorPoint.set(labelBounds.right, labelBounds.bottom);
        }
        // The int parameter shadows the index field, so the group is reached through this.index.
        this.index.drawSelection(index, paint1, canvas);
        radicand.drawSelection(index, paint1, canvas);
    }

    @Override
    public int hitTest(float x, float y)
    {
        // Both groups are tested up front, and an index hit wins over a radicand hit.
        int ind1= index.hitTest(x, y), ind2= radicand.hitTest(x, y);
        if(ind1!=-1) { return ind1; }
        else if(ind2!=-1) { return ind2; }
        else if(bounds.contains(x, y))
        {
            // The first bound is indexWidth + 0.1*hookWidth: with indexWidth 20, hook 10 and
            // sidePad 2, x below left+21 gives indexEnd-1 and left+21 to left+28 gives indexEnd.
            // Any x between that and right-2*sidePad matches nothing and falls through to -1.
            if(x<bounds.left+indexWidth-0.4f*hookWidth+hookWidth*0.5f) { return indexEnd-1; }
            else if(x>=bounds.left+indexWidth-0.4f*hookWidth+0.5f*hookWidth &&
                    x<=bounds.left+indexWidth-0.4f*hookWidth+hookWidth+sidePad) { return indexEnd; }
            else if(x>=bounds.right-2*sidePad && x<bounds.right-sidePad) { return radicandEnd; }
            else if(x>=bounds.right-sidePad) { return radicandEnd+1; }
        }
        return -1;
    }
}
