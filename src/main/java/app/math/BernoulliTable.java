/*
 * Fills two parallel 21-entry tables with the Bernoulli numbers B_0 through B_20, exact values in
 * fractions and double approximations in approxValues, only when initialize is called; before
 * that, fractions holds nulls and approxValues holds zeros.
 */
package app.math;

import exact.RealNumber;

public abstract class BernoulliTable
{
    public static RealNumber[] fractions = new RealNumber[21];
    public static double[] approxValues = new double[21];

    public static void initialize()
    {
        fractions[0] = RealNumber.fromLong(1L);
        fractions[1] = RealNumber.fromFraction(1L, 2L);
        fractions[2] = RealNumber.fromFraction(1L, 6L);
        approxValues[0] = 1;
        approxValues[1] = 0.5;
        approxValues[2] = 1.0 / 6.0;
        // Each pass zeroes the odd entry below i and builds the even one, e.g. i = 4 reads
        // numerators[4] = -1 and numerators[5] = 30 to give -1/30; the last pass, i = 20, uses the
        // final pair at indices 20 and 21.
        for(int i = 4; i < 21; i += 2)
        {
            fractions[i - 1] = RealNumber.fromLong(0L);
            approxValues[i - 1] = 0;
            fractions[i] = RealNumber.fromFraction(numerators[i], numerators[i + 1]);
            approxValues[i] = fractions[i].toDouble();
        }
    }

    // Numerator/denominator pairs: entries i and i + 1 give B_i for even i.
    private static int[] numerators =
            {1, 1, 1, 6, -1, 30, 1, 42, -1, 30, 5, 66, -691, 2730, 7, 6, -3617, 510, 43867, 798, -174611, 330};
}
