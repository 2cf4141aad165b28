package app.math;

public abstract class TextScale
{
    public static float density;
    public static float scaledDensity;

    public static float toPixels(float units)
    {
        return units * density;
    }

    /**
     * Divides by density, so density must be set and nonzero first.
     */
    public static float toUnits(float pixels)
    {
        return pixels / density;
    }
}
