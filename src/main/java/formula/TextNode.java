package formula;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;

import contour.LanguageHelper;
import contour.CalcParser;

import zaltara.graphmaker.R;

/**
 * A text token drawn as plain text. Special marker characters are replaced by localized
 * messages.
 */
public class TextNode extends LayoutNode {

    int index;                      // cursor index of this token
    float gap = 0.0f;
    String text;                    // the text that is drawn
    float textHeight;               // part of the first character below the baseline

    // Bounds of the first character, used to measure textHeight.
    Rect bounds2 = new Rect();

    /**
     * Create a text node with particular formatting
     *
     * @param character is the text to be drawn
     * @param paint is the paint to use to draw the text
     */
    public TextNode(String character, Paint paint) {

        // A leading angle-suffix character marks the node as hovered, which makes measure() lift
        // the text by the previous descent.
        if (CalcParser.isAngleSuffix(character.charAt(0))) {
            hovered = true;
        }

        // The private-use marker characters are swapped for localized messages; only the first
        // character is checked, so any trailing text is dropped. An empty string throws here.
        if (character.charAt(0) == '\ue9e0') {
            character = LanguageHelper.getInstance().getString(R.string.undefined);
        }
        if (character.charAt(0) == '\ue9ea') {
            character = LanguageHelper.getInstance().getString(R.string.syntax_error);
        }


        kind = 0;
        this.text = character;
        this.paint = paint;

        // Each text node takes one cursor index from the shared counter, so creation order fixes
        // cursor order.
        index = idCounter;
        idCounter++;
    }

    /**
     * During a draw call on the nodes, draw this node as text.
     *
     * @param horizontal is the x coordinate of the left edge within the canvas
     * @param canvas is where this node is drawn
     * @param bottomPixels is the y coordinate, in canvas pixels, that layout coordinates are measured from
     * @param zoom is a zoom factor from the default size (used to match font sizes)
     * @param topLine is the top of the touch bounds, in canvas pixels
     * @param bottomLine is the bottom of the touch bounds, in canvas pixels
     * @param gutters is not used by this node
     */
    @Override
    public void draw(float horizontal, Canvas canvas, float bottomPixels, float zoom, float topLine,
                     float bottomLine, RectF gutters) {

        // Draw the text
        paint.setTextSize(textScale * scale);
        labelBounds.set(horizontal, bottomPixels - (baseline + 2 * scale) * zoom, horizontal + width,
                bottomPixels - baseline * zoom);
        bounds.set(horizontal, topLine, horizontal + width, bottomLine);

        // The text is drawn above the baseline by gap plus 0.32 of the scale, in layout units
        // multiplied by zoom.
        canvas.drawText(text, horizontal, bottomPixels - (baseline + gap + scale * 0.32f) * zoom, paint);
    }

    /**
     * During a drawSelection call through the node tree hierarchy, use the cursor position to draw
     * the cursor, and saves the pixel location of the cursor to the shared cursorPoint object.
     *
     * @param cursorPos is the index character position, to match with the cursor position
     * @param paint is the Paint object used to draw the cursor
     * @param canvas is the Canvas on which to draw the cursor
     */
    @Override
    public void drawSelection(int cursorPos, Paint paint, Canvas canvas) {
        // The cursor after this token sits at index + 1, on the right edge of the label bounds.
        if (index + 1 == cursorPos) {
            paint.setStrokeWidth(strokeScale * scale);
            canvas.drawLine(labelBounds.right, labelBounds.top, labelBounds.right, labelBounds.bottom, paint);
            cursorPoint.set(labelBounds.right, labelBounds.bottom);
        }
    }

    @Override
    public int hitTest(float x, float y) {
        if (bounds.contains(x, y)) {
            // A touch on the left half puts the cursor before the token, on the right half after
            // it.
            if (x < bounds.centerX()) {
                return index;
            } else {
                return index + 1;
            }
        }
        return -1;
    }

    @Override
    public float getWidth() {
        return width;
    }

    @Override
    public float[] measure() {
        // gap takes the descent left from the previous measure, so the first measure of a hovered
        // node sees whatever descent held before.
        if (hovered) {
            gap = descent;
        }

        ascent = gap + scale;

        paint.setTextSize(textScale * scale);
        // Only the first character is measured; its bounds bottom is the part below the baseline
        // in pixels.
        paint.getTextBounds(text, 0, 1, bounds2);
        // Dividing by textScale gives units of scale, and by 0.75 enlarges it; e.g. bottom 6 with
        // textScale 4 gives 2.
        textHeight = (float)bounds2.bottom / textScale / .75f;
        descent = textHeight + scale;
        height = ascent + descent;
        return new float[] { height, ascent, descent };
    }

    @Override
    public float measureWidth(float scale, boolean cosmetic) {
        this.scale = scale;
        paint.setTextSize(textScale * scale);
        width = paint.measureText(text);
        return width;
    }

    @Override
    public void place(float left, float bottom, float topLine) {

        // The bottom is trimmed by the part of the character below the baseline.
        this.bottom = left + height - textHeight;

        // In this node, place uses left as the baseline and as clipWidth.
        baseline = left;

        clipWidth = left;
    }
}
