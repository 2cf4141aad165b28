/*
 * Checks TextFit's size search against Robolectric's Paint. The two helpers measure a string's ink
 * height and advance width at a given size, and each test compares a size returned by TextFit with
 * those measurements. A fitted size must fit strictly inside its limits, while one unit larger
 * must not.
 */
package app.math;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Paint;
import android.graphics.Rect;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TextFitTest
{
    /**
     * Uses getTextBounds, so the height is that of the glyphs' ink and depends on which characters
     * the text holds.
     */
    private static int heightAt(String text, float size)
    {
        Paint paint = new Paint();
        paint.setTextSize(size);
        Rect bounds = new Rect();
        paint.getTextBounds(text, 0, text.length(), bounds);
        return bounds.height();
    }

    private static float widthAt(String text, float size)
    {
        Paint paint = new Paint();
        paint.setTextSize(size);
        return paint.measureText(text);
    }

    @Test
    public void fitTextSizeIsTheLargestSizeThatFitsBothLimits()
    {
        String text = "y=sin(x)";
        float size = TextFit.fitTextSize(text, new Paint(), 300, 40);

        assertTrue(size > 0);
        assertTrue(heightAt(text, size) < 40 && widthAt(text, size) < 300);
        // Proves the size is the largest: one unit more reaches at least one of the two limits.
        assertTrue(heightAt(text, size + 1) >= 40 || widthAt(text, size + 1) >= 300);
    }

    @Test
    public void aNarrowBoxMakesTheWidthDecide()
    {
        String text = "0123456789";
        // A height limit of 1000 is far beyond what 50 pixels of width allow, so only the width
        // can bind, and the combined fit must equal the width-only fit.
        float size = TextFit.fitTextSize(text, new Paint(), 50, 1000);

        assertEquals(TextFit.fitTextWidth(text, new Paint(), 50), size, 0);
        assertTrue(widthAt(text, size) < 50 && widthAt(text, size + 1) >= 50);
    }

    /**
     * The timeout fails the test instead of letting it hang if a search on text with no measurable
     * size does not end.
     */
    @Test(timeout = 10000)
    public void emptyOrBlankTextGetsNoSize()
    {
        assertEquals(0, TextFit.fitTextSize("", new Paint(), 100, 100), 0);
        assertEquals(0, TextFit.fitTextHeight("   ", new Paint(), 40), 0);
    }
}
