/*
 * Holds one mutable static setting shared by every caller; the class is abstract and declares no
 * instance members.
 */
package utils;

/**
 * Density of the 2D graph's grid. GraphActivity.updateGridLines takes the grid step as the power
 * of ten at or below gridDensity * 0.05 * visible span, so with 1 a span of 300 gets lines every
 * 10 units; a larger value gives coarser lines.
 */
public abstract class DensityUtils
{
    public static double gridDensity = 1.0;
}
