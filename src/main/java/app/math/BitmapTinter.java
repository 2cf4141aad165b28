package app.math;

import android.graphics.Bitmap;

/** Recolours an icon in place: every pixel takes the colour's RGB and keeps its own alpha, scaled by the colour's alpha. */
public abstract class BitmapTinter
{
    // The bitmap must be mutable.
    public static void tint(Bitmap bitmap, int color)
    {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        int colorAlpha = color >>> 24;
        int rgb = color & 0x00FFFFFF;
        for(int i = 0; i < pixels.length; ++i)
        {
            int alpha = (pixels[i] >>> 24) * colorAlpha / 255;
            pixels[i] = (alpha << 24) | rgb;
        }
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
    }
}
