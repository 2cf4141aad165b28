/*
 * Lays out and paints a formula element: a one-character symbol, then a pair of stroked curved
 * brackets around a row of FormulaGroup children, each child preceded by a text label picked by
 * that symbol. The methods share state through fields. measureWidth stores the scale and the
 * horizontal widths. measure derives ascent and descent. place sets the child baselines and the
 * vertical reach of the brackets. draw paints from those stored values and records bounds, which
 * hitTest then reads. The constructor takes a block of consecutive ids from the shared idCounter,
 * and hitTest and drawSelection use those ids to map points and cursor positions onto slots in the
 * row.
 */
package formula;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;

/**
 * Reads and writes inherited fields (paint, scale, textScale, width, ascent, descent, bounds,
 * labelBounds, baseline, bottom, clipWidth) alongside its own.
 */
public class BracketNode2 extends LayoutNode{
    /**
     * firstIndex is the id taken before any child, and lastIndex equals the last child's id; the
     * constructor leaves idCounter at lastIndex+1, which hitTest and drawSelection treat as the
     * position after the closing bracket.
     */
    int firstIndex,  lastIndex;
    FormulaGroup[] terms;
    int childCount;
    /**
     * termIndices[i] is the id of terms[i]; the ids run consecutively from firstIndex+1.
     */
    int[] termIndices;
    /**
     * Scratch x used while stepping along the row in both draw and hitTest, so it holds whatever
     * the last of those calls left.
     */
    float cursorX;
    String symbol;
    /**
     * labels[i] is drawn immediately before terms[i], so a label after the first sits between two
     * children.
     */
    String[] labels;
    /**
     * childWidths and labelWidths are filled by measureWidth and read by draw and hitTest to step
     * along the row.
     */
    float[] childWidths ;
    float[] labelWidths ;
    /**
     * Baseline received by place; draw positions the symbol, the labels and labelBounds relative
     * to it.
     */
    float baseline3;
    /**
     * Widths of the two bracket slots and of the symbol, all set by measureWidth.
     */
    float rightWidth = 0;
    float leftWidth = 0;
    float symbolWidth = 0;
    /**
     * Scratch geometry reused by each draw call instead of being allocated per frame.
     */
    RectF upperArcRect = new RectF();
    RectF lowerArcRect = new RectF();
    Path bracketPath = new Path();
    /**
     * Scratch rectangle filled by getTextBounds in measure.
     */
    Rect textBounds=new Rect();

    public BracketNode2(String[] _terms, char index, Paint mathPaint) {
        kind = 10;
        // The length of _terms fixes the child count and the size of every per-child array;
        // hitTest reads slot 0 unconditionally, so at least one term is required.
        childCount = _terms.length;
        terms = new FormulaGroup[childCount];
        termIndices = new int[childCount];
        labels = new String[childCount];
        childWidths = new float[childCount];
        labelWidths = new float[childCount];
        // Ids are pre-incremented, so with idCounter at 5 and three terms, firstIndex is 5 and the
        // children get 6, 7 and 8.
        firstIndex = idCounter;
        for (int i = 0; i < childCount; i++) {
            termIndices[i] = ++idCounter;
            terms[i] = new FormulaGroup(_terms[i], mathPaint);
        }
        // Post-increment: lastIndex takes the last child's id (8 in the example) and idCounter
        // moves to 9, reserving the slot after the closing bracket.
        lastIndex = idCounter ++;
        paint = mathPaint;
        // The same char is both the leading text drawn at x0 and the key that selects the label
        // set below.
        symbol = String.valueOf(index);
        // Each case writes label slots starting from 0, so _terms must be at least as long as the
        // highest slot written or the assignment throws ArrayIndexOutOfBoundsException; any slots
        // a case does not write, and all slots under default, stay null.
        switch (index){
            case '\u0392': {
                labels[0] = "";
                labels[1] = ", ";
                break;
            }
            case '\uE902': {
                labels[0] = String.valueOf('\uE9FC') + "=";
                labels[1] = "   \uE9FE=";
                labels[2] = "   n=";
                labels[3] = "   \uE9FA=";
                labels[4] = "   \uE9FB=";
                break;
            }
            case '\uE91B': {
                labels[0] = "\u03BB=";
                break;
            }
            case '\uE92C': {
                labels[0] = "m=";
                labels[1] = "  n=";
                labels[2] = "  \uE8E7=";
                break;
            }
            case '\uE9F5': {
                labels[0] = String.valueOf('\uE9F7') + "=";
                labels[1] = "   n=";
                labels[2] = "   \uE9FC=";
                labels[3] = "   \uE9FD=";
                break;
            }
            case '\uEA7B': {
                labels[0] = "n=";
                labels[1] = "  p=";
                labels[2] = "  X=";
                break;
            }
            case '\uEA7C': {
                labels[0] = "n=";
                labels[1] = "  p=";
                labels[2] = "  X\u2264";
                break;
            }
            case '\uEA7D': {
                labels[0] = "n=";
                labels[1] = "  p=";
                labels[2] = "  P=";
                break;
            }
            case '\uEA7E': {
                labels[0] = "\uE919=";
                labels[1] = "   \uE91A=";
                labels[2] = "  X=";
                break;
            }
            case '\uEA7F': {
                labels[0] = "\uE919=";
                labels[1] = "   \uE91A=";
                labels[2] = "  X\u2264";
                break;
            }
            case '\uEA80': {
                labels[0] = "\uE919=";
                labels[1] = "   \uE91A=";
                labels[2] = "  P=";
                break;
            }
            case '\uEA81': {
                labels[0] = "\u03BB=";
                labels[1] = "  X=";
                break;
            }
            case '\uEA82': {
                labels[0] = "\u03BB=";
                labels[1] = "  X\u2264";
                break;
            }
            case '\uEA83': {
                labels[0] = "\u03BB=";
                labels[1] = "  P=";
                break;
            }
            case '\uEA84': {
                labels[0] = "p=";
                labels[1] = "  X=";
                break;
            }
            case '\uEA85': {
                labels[0] = "p=";
                labels[1] = "  X\u2264";
                break;
            }
            case '\uEA86': {
                labels[0] = "p=";
                labels[1] = "  P=";
                break;
            }
            case '\uEA87': {
                labels[0] = "\u03BC=";
                labels[1] = "  \u03C3\u00B2=";
                labels[2] = "  X=";
                break;
            }
            case '\uEA88': {
                labels[0] = "\u03BC=";
                labels[1] = "  \u03C3\u00B2=";
                labels[2] = "  X\u2264";
                break;
            }
            case '\uEA89': {
                labels[0] = "\u03BC=";
                labels[1] = "  \u03C3\u00B2=";
                labels[2] = "  P=";
                break;
            }
            case '\uEA8A': {
                labels[0] = "\u03BB=";
                labels[1] = "  X=";
                break;
            }
            case '\uEA8B': {
                labels[0] = "\u03BB=";
                labels[1] = "  X\u2264";
                break;
            }
            case '\uEA8C': {
                labels[0] = "\u03BB=";
                labels[1] = "  P=";
                break;
            }
            case '\uEA8D': {
                labels[0] = "\uE918=";
                labels[1] = "  X=";
                break;
            }
            case '\uEA8E': {
                labels[0] = "\uE918=";
                labels[1] = "  X\u2264";
                break;
            }
            case '\uEA8F': {
                labels[0] = "\uE918=";
                labels[1] = "  P=";
                break;
            }
            case '\uEA90': {
                labels[0] = "k=";
                labels[1] = "  X=";
                break;
            }
            case '\uEA91': {
                labels[0] = "k=";
                labels[1] = "  X\u2264";
                break;
            }
            case '\uEA92': {
                labels[0] = "k=";
                labels[1] = "  P=";
                break;
            }
            case '\uEA93': {
                labels[0] = "r=";
                labels[1] = "  p=";
                labels[2] = "  X=";
                break;
            }
            case '\uEA94': {
                labels[0] = "r=";
                labels[1] = "  p=";
                labels[2] = "  X\u2264";
                break;
            }
            case '\uEA95': {
                labels[0] = "r=";
                labels[1] = "  p=";
                labels[2] = "  P=";
                break;
            }
            case '\uEA96': {
                labels[0] = "N=";
                labels[1] = "  K=";
                labels[2] = "  n=";
                labels[3] = "  X=";
                break;
            }
            case '\uEA97': {
                labels[0] = "N=";
                labels[1] = "  K=";
                labels[2] = "  n=";
                labels[3] = "  X\u2264";
                break;
            }
            case '\uEA98': {
                labels[0] = "N=";
                labels[1] = "  K=";
                labels[2] = "  n=";
                labels[3] = "  P=";
                break;
            }
            case '\uEA99': {
                labels[0] = "\u03BB=";
                labels[1] = "  k=";
                labels[2] = "  X=";
                break;
            }
            case '\uEA9A': {
                labels[0] = "\u03BB=";
                labels[1] = "  k=";
                labels[2] = "  X\u2264";
                break;
            }
            case '\uEA9B': {
                labels[0] = "\u03BB=";
                labels[1] = "  k=";
                labels[2] = "  P=";
                break;
            }
            case '\uEA9C': {
                labels[0] = "\u03BC=";
                labels[1] = "  \u03C3\u00B2=";
                labels[2] = "  X=";
                break;
            }
            case '\uEA9D': {
                labels[0] = "\u03BC=";
                labels[1] = "  \u03C3\u00B2=";
                labels[2] = "  X\u2264";
                break;
            }
            case '\uEA9E': {
                labels[0] = "\u03BC=";
                labels[1] = "  \u03C3\u00B2=";
                labels[2] = "  P=";
                break;
            }
            case '\uEA9F': {
                labels[0] = "\u03B1=";
                labels[1] = "   \u03B2=";
                labels[2] = "  X=";
                break;
            }
            case '\uEAA0': {
                labels[0] = "\u03B1=";
                labels[1] = "   \u03B2=";
                labels[2] = "  X\u2264";
                break;
            }
            case '\uEAA1': {
                labels[0] = "\u03B1=";
                labels[1] = "   \u03B2=";
                labels[2] = "  P=";
                break;
            }
            case '\uEAA2': {
                labels[0] = "\u03B1=";
                labels[1] = "   \u03B2=";
                labels[2] = "  X=";
                break;
            }
            case '\uEAA3': {
                labels[0] = "\u03B1=";
                labels[1] = "   \u03B2=";
                labels[2] = "  X\u2264";
                break;
            }
            case '\uEAA4': {
                labels[0] = "\u03B1=";
                labels[1] = "   \u03B2=";
                labels[2] = "  P=";
                break;
            }
            // An empty first label draws nothing, so the first child follows the left bracket
            // directly.
            case '\uE891': {
                labels[0] = "";
                labels[1] = "\u2264\uE8E7\u2264";
                break;
            }
            case '\uE892': {
                labels[0] = "n=";
                labels[1] = "   p=";
                break;
            }
            case '\uE893': {
                labels[0] = "\u03BC=";
                labels[1] = "   \u03C3\u00B2=";
                break;
            }
            case '\uE894': {
                labels[0] = "\u03BB=";
                break;
            }
            case '\uE895': {
                labels[0] = "";
                labels[1] = "\u2264\uE8E7\u2264";
                break;
            }
            case '\uE896': {
                labels[0] = "\u03BC=";
                labels[1] = "   \u03C3\u00B2=";
                // A label of only spaces adds a gap before the next child, since measureWidth
                // measures it like any other label.
                labels[2] = "   ";
                labels[3] = "\u2264\uE8E7\u2264";
                break;
            }
            case '\uE897': {
                labels[0] = "n=";
                labels[1] = "   p=";
                labels[2] = "   ";
                labels[3] = "\u2264\uE8E7\u2264";
                break;
            }
            case '\uE898': {
                labels[0] = "\u03BB=";
                labels[1] = "   ";
                labels[2] = "\u2264\uE8E7\u2264";
                break;
            }
            case '\uE899': {
                labels[0] = "\u03BC=";
                labels[1] = "   \u03C3\u00B2=";
                labels[2] = "   p=";
                break;
            }
            case '\uE908': {
                labels[0] = "\uE918=";
                labels[1] = "   ";
                labels[2] = "\u2264\uE8E7\u2264";
                break;
            }
            case '\uE909': {
                labels[0] = "\uE919=";
                labels[1] = "   \uE91A=";
                labels[2] = "   ";
                labels[3] = "\u2264\uE8E7\u2264";
                break;
            }
            case '\uE90A': {
                labels[0] = "k=";
                labels[1] = "   ";
                labels[2] = "\u2264\uE8E7\u2264";
                break;
            }
            case '\uE916': {
                labels[0] = "\u03BB=";
                labels[1] = "   ";
                labels[2] = "\u2264\uE8E7\u2264";
                break;
            }
            case '\uE917': {
                labels[0] = "p=";
                labels[1] = "   ";
                labels[2] = "\u2264\uE8E7\u2264";
                break;
            }
            // Only slot 0 is written for these symbols.
            case '\uE959': case '\uE95A': case '\uE95B': {
                labels[0] = "";
                break;
            }
            case '\uE9C3': {
                labels[0] = "P\u2265";
                labels[1] = "   n=";
                break;
            }
            case '\uE9C4': {
                labels[0] = "";
                labels[1] = String.valueOf('\uE8E7') + "+";
                labels[2] = "=";
                break;}
            case '\uE9C5': {
                labels[0] = "";
                labels[1] = String.valueOf('\uE8E7') + String.valueOf('\u00B2') + "+";
                labels[2] = String.valueOf('\uE8E7') + "+";
                labels[3] = "=";
                break;
            }
            case '\uE9C6': {
                labels[0] = "";
                labels[1] = String.valueOf('\uE8E7') + String.valueOf('\u00B3') + "+";
                labels[2] = String.valueOf('\uE8E7') + String.valueOf('\u00B2') + "+";
                labels[3] = String.valueOf('\uE8E7') + "+";
                labels[4] = "=";
                break;
            }
            case '\uE9C9': {
                labels[0] = "";
                labels[1] = "=";
                labels[2] = "   ";
                labels[3] = "\u2264\uE8E7\u2264";
                break;
            }
            case '\uE9CA': {
                labels[0] = "";
                labels[1] = "=";
                break;
            }
            case '\uEA38': case '\uEA39': case '\uEA3A': {
                labels[0] = "";
                labels[1] = ", ";
                break;}
            case '\uEA3B': case '\uEA3C': case '\uEA3D': {
                labels[0] = "";
                labels[1] = ", ";
                labels[2] = ", ";
                break;}
            case '\uEA58': case '\uEA59': {
                labels[0] = "";
                labels[1] = ", ";
                break;}
            case '\uEA73': case '\uEA74': case '\uEA75': case '\uEA76': {
                labels[0] = "";
                labels[1] = ", ";
                break;}
            // Symbols not listed leave every label slot null.
            default:
                break;
        }
    }

    /**
     * Paints from the stored layout: widths come from measureWidth, and baseline3, bottom and
     * clipWidth come from place. Layout y grows upward, so each y is mapped to the screen as
     * -y*scaleY + ybase.
     */
    @Override
    public void draw(float x0, Canvas canvas, float ybase, float scaleY, float clipTop, float clipBottom, RectF viewport){ //draw
        // hitTest reads bounds, so hits on this node resolve only after it has been drawn once.
        bounds.set(x0, clipTop, x0 + width, clipBottom);
        // labelBounds covers the band from baseline3 up to baseline3 + 2*scale in layout units;
        // drawSelection uses its right edge for the caret.
        labelBounds.set(x0, -baseline3*scaleY + ybase, x0 + width, -(baseline3 + scale * 2) * scaleY + ybase);
        // The first label starts after the symbol and the left bracket slot.
        float x = x0 + symbolWidth+leftWidth;
        cursorX = x;
        paint.setTextSize(textScale * scale);
        // The symbol and all labels share one text baseline, 0.32*scale above baseline3.
        canvas.drawText(symbol, x0, -(baseline3 + .32f * scale) * scaleY + ybase, paint);
        for (int i = 0; i < childCount; i++){
            // Set again before every label so each label is drawn at this node's size, whatever
            // the previous child's draw did to the paint.
            paint.setTextSize(textScale * scale);
            canvas.drawText(labels[i], cursorX, -(baseline3 + .32f * scale) * scaleY + ybase, paint);
            // cursorX first moves past the label to the child's x, then past the child's width,
            // giving the order label0, child0, label1, child1, and so on.
            x = cursorX+labelWidths[i];
            cursorX = x;
            terms[i].draw(x, canvas, ybase, scaleY, clipTop, clipBottom, viewport);
            cursorX += childWidths[i];
        }
        // Stroke width scales with the text size; the style is switched back to FILL at the end
        // because the same paint draws the text.
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth( 0.05f * textScale * scale);
        // Left bracket: two quarter arcs, each spanning 0.3 to 1.3 of leftWidth past the symbol.
        // The lower arc is anchored just above clipWidth and the upper just below bottom.
        bracketPath.rewind();
        upperArcRect.set(x0 + symbolWidth+.3f*leftWidth, -(bottom-.15f*scale)*scaleY+ybase, x0 + symbolWidth+1.3f*leftWidth, -(bottom-1.15f*scale)*scaleY+ybase);
        lowerArcRect.set(x0 + symbolWidth+.3f*leftWidth, -(clipWidth+1.15f*scale)*scaleY+ybase, x0 + symbolWidth+1.3f*leftWidth, -(clipWidth+.15f*scale)*scaleY+ybase);
        // The path starts at the bottom of the lower oval and sweeps to its left point; arcTo then
        // draws a straight line to the left point of the upper oval and sweeps up to its top,
        // forming a '(' shape.
        bracketPath.arcTo(lowerArcRect, 90, 90);
        bracketPath.arcTo(upperArcRect, 180, 90);
        canvas.drawPath(bracketPath, paint);

        // rewind clears the left bracket's path but keeps its storage. The right bracket mirrors
        // the left one inside the last rightWidth of the node: from the top of the upper oval to
        // its right point, a straight line down, then the lower oval's right point to its bottom.
        bracketPath.rewind();
        upperArcRect.set(x0 + width-1.3f*rightWidth, -(bottom-.15f*scale)*scaleY+ybase, x0 + width-.3f*rightWidth, -(bottom-1.15f*scale)*scaleY+ybase);
        lowerArcRect.set(x0 + width-1.3f*rightWidth, -(clipWidth+1.15f*scale)*scaleY+ybase, x0 + width-.3f*rightWidth, -(clipWidth+.15f*scale)*scaleY+ybase);
        bracketPath.arcTo(upperArcRect, 270, 90);
        bracketPath.arcTo(lowerArcRect, 0, 90);
        canvas.drawPath(bracketPath, paint);

        paint.setStyle(Paint.Style.FILL);
    }

    /**
     * Draws the caret only for index lastIndex+1, the position after the closing bracket, as a
     * vertical line at labelBounds' right edge, and stores its foot in cursorPoint. Every index is
     * also passed to each child, which handles its own ids.
     */
    @Override
    public void drawSelection(int index, Paint paint, Canvas canvas) {
        if (lastIndex+1 == index){
            paint.setStrokeWidth(strokeScale * scale);
            canvas.drawLine(labelBounds.right, labelBounds.top, labelBounds.right, labelBounds.bottom,paint);
            cursorPoint.set(labelBounds.right, labelBounds.bottom);
        }
        for (int i = 0; i < childCount; i++){
            terms[i].drawSelection(index, paint, canvas);
        }
    }

    /**
     * Children are asked first, so a point over a child returns that child's result. Otherwise,
     * inside bounds from the last draw, each label gap is split at its midpoint: the left half
     * returns the id on its left and the right half the id on its right. Example: with symbolWidth
     * 20, leftWidth 10 and labelWidths[0] 0, the split is at x0+15, so x0+10 gives firstIndex and
     * x0+20 gives firstIndex+1. A point that matches no region gives -1.
     */
    @Override
    public int  hitTest(float x, float y){ // return: hit-point   index
        for (int i = 0; i < childCount; i++){
            int k = terms[i].hitTest(x, y);
            if (k != -1) return k; //found
        }
        if (bounds.contains(x,y)){
            float x0 = bounds.left;
            if (x < x0 + (symbolWidth+leftWidth+labelWidths[0])*.5f) return firstIndex;
            if (x >= x0 + (symbolWidth+leftWidth+labelWidths[0])*.5f &&  x <= x0 + symbolWidth+leftWidth+labelWidths[0]) return firstIndex+1;
            // Skips the first label and first child to reach the start of labels[1].
            cursorX = x0 + symbolWidth+leftWidth+labelWidths[0]+childWidths[0];
            for (int i = 1; i< childCount;i++){
                if (x >= cursorX  && x < cursorX+ labelWidths[i]*.5f) {
                    // termIndices[i]-1 is the id of child i-1, because the ids are consecutive.
                    return termIndices[i] -1;
                }
                if (x >= cursorX+labelWidths[i]*.5f && x <= cursorX+labelWidths[i]) {
                    return termIndices[i] ;
                }
                cursorX = cursorX + labelWidths[i] + childWidths[i];
            }
            // The right bracket slot is split the same way: its left half returns lastIndex and
            // anything right of its midpoint returns lastIndex+1.
            if (x >= bounds.right-rightWidth && x < bounds.right-rightWidth*.5f ) {
                 return lastIndex;
            }
            if (x >= bounds.right-rightWidth*.5f) {
                return lastIndex + 1;
            }

        }
        return -1;
    }

    /**
     * Returns the width cached by the latest measureWidth without measuring again.
     */
    @Override
    public float getWidth() {
        return width;
    }

    /**
     * Measures the children first. The node's ascent is the largest child ascent. Its descent is
     * the largest of the children's descents and of the symbol's and each label's glyph depth,
     * converted by /textScale/.75 and raised by scale. This relies on the scale stored by
     * measureWidth.
     */
    @Override
    public float[] measure() {
        float[][] childDims = new float[childCount][];
        for (int i = 0; i < childCount; i++){
            childDims[i] = terms[i].measure();
        }
        ascent = 0;
        paint.setTextSize(textScale * scale);
        paint.getTextBounds(symbol, 0, 1, textBounds);
        // Example: textBounds.bottom 6, textScale 8 and scale 1 give 6/8/.75 + 1 = 2.
        descent = textBounds.bottom/textScale/.75f+scale;
        for (String label : labels) {
            paint.getTextBounds(label, 0, label.length(), textBounds);
            descent = Math.max(descent, textBounds.bottom / textScale / .75f + scale);
        }
        for (int i = 0; i < childCount; i++){
            ascent = Math.max(ascent, childDims[i][1]);
            descent = Math.max(descent, childDims[i][2]);
	        }
        // Returns {height, ascent, descent}, the same order the trailing comment lists.
        height = ascent + descent;

        return new float[]{height, ascent, descent};} //0: total height, 1: above, 2: below baseline

    /**
     * Stores scale for the other methods and returns the full row width: symbol, two bracket
     * slots, and every label and child. Example: symbol 20, ')' 8, one label 12 and one child 30
     * give 20+8+8+12+30 = 78. selected is only passed on to the children.
     */
    @Override
    public float measureWidth(float scale, boolean selected) {
        this.scale = scale;
        paint.setTextSize(textScale * scale);
        symbolWidth = paint. measureText(symbol);
        // Both bracket slots are sized from ')' so the left and right brackets get equal room.
        leftWidth = paint. measureText(")");
        rightWidth = paint. measureText(")");
        width = symbolWidth + leftWidth + rightWidth;

        for (int i = 0; i < childCount; i++){
            childWidths[i] = terms[i].measureWidth(scale, selected);
            labelWidths[i] = paint.measureText(labels[i]);
            width = width + childWidths[i] + labelWidths[i];
        }
        return width;
    }

    // Places the children on their baselines and records the vertical extent of the brackets
    @Override
    public void place(float baselineNew, float xdiff, float xBasis) {
        // draw reads baseline3, not this method's argument.
        baseline3 = baselineNew;
        // Starting at positive infinity lets the loop keep the smallest child baseline.
        baseline = Float.POSITIVE_INFINITY;
        for(int i=0;i<childCount;i++) {
            // Each child's baseline is baselineNew + scale minus that child's descent: with
            // baselineNew 10, scale 1 and descents 2 and 4, the children sit at 9 and 7, and
            // baseline ends at 7.
            float y = baselineNew - terms[i].getDescent()+scale;
            terms[i].place(y,0f,0f);
            baseline=Math.min(y,baseline);
        }
        // clipWidth keeps that lowest child baseline, and draw anchors the lower bracket arcs on
        // it.
        clipWidth = baseline;
        // bottom becomes the largest baselineNew + ascent + scale over the children, for example
        // 10 + 5 + 1 = 16 for ascents 3 and 5; draw anchors the upper bracket arcs on it.
        float t=0;
        for(int i=0;i<childCount;i++)
            t=Math.max(t,baselineNew+terms[i].getAscent()+scale);
        bottom=t;
    }
}
