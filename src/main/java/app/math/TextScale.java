package app.math;

public abstract class TextScale
{
    public static float scale;
    public static float referenceScale;

    public static float toPixels(float units)
    {
        return units * scale;
    }

    /**
     * Divides by scale, so scale must be set and nonzero first.
     */
    public static float toUnits(float pixels)
    {
        return pixels / scale;
    }
}
