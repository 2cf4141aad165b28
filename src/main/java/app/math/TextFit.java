/*
 * Finds the largest whole text size at which text stays below a height, measured from glyph
 * bounds, or below a width, measured by advance; fitTextSize takes the smaller of the two. Each
 * search works on a copy of the given paint, so the caller's text size is left unchanged, and
 * empty or null text returns 0.
 */
package app.math;

import android.graphics.Paint;
import android.graphics.Rect;

public abstract class TextFit
{
    public static float fitTextHeight(String text, Paint paint, float height)
    {
        if(text == null || text.length() == 0) return 0;

        final Paint textPaint = new Paint(paint); // Note paint object has raster settings, but not size and such.
        final Rect bounds = new Rect();

        // Sizes climb by the step until the measure reaches the limit, then back off one step
        // while the step shrinks tenfold; at step 1 the size just below the first reaching size is
        // returned. Example with the limit first reached at 37: 1000 reaches it, back to 0 with
        // step 100; 100 reaches it, back to 0 with step 10; 10 to 40, where 40 reaches it; back to
        // 30 with step 1; 31 to 37, returning 36.
        int textSize = 1000;
        int stepSize = textSize;

        while(true)
        {
            textPaint.setTextSize(textSize);
            textPaint.getTextBounds(text, 0, text.length(), bounds);
            // Text without visible glyphs has no height to fit.
            if(bounds.height() == 0) return 0;
            if(bounds.height() >= height)
            {
                if(stepSize == 1)
                {
                    return textSize - 1;
                }

                textSize -= stepSize;
                stepSize /= 10;
            }
            textSize += stepSize;
        }
    }

    public static float fitTextWidth(String text, Paint paint, float width)
    {
        if(text == null || text.length() == 0) return 0;

        final Paint textPaint = new Paint(paint); // Note paint object has raster settings, but not size and such.
        final Rect bounds = new Rect();

        int textSize = 1000;
        int stepSize = textSize;

        while(true)
        {
            textPaint.setTextSize(textSize);
            // Width uses the advance from measureText rather than the glyph bounds that
            // fitTextHeight uses.
            if(textPaint.measureText(text) >= width)
            {
                if(stepSize == 1)
                {
                    return textSize - 1;
                }

                textSize -= stepSize;
                stepSize /= 10;
            }
            textSize += stepSize;
        }
    }

    public static float fitTextSize(String text, Paint paint, float width, float height)
    {
        float heightSize = fitTextHeight(text, paint, height);
        float widthSize = fitTextWidth(text, paint, width);

        // Taking the smaller size makes the text satisfy both limits at once.
        return heightSize < widthSize ? heightSize : widthSize;
    }
}
