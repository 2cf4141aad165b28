package app.math;

/** Binomial coefficients C(n, k) for small n, built once as Pascal's triangle; table[n][k] for k <= n. */
public abstract class BinomialTable
{
    public static final double[][] table = new double[51][];

    static
    {
        for(int n = 0; n < table.length; ++n)
        {
            table[n] = new double[n + 1];
            table[n][0] = 1;
            table[n][n] = 1;
            for(int k = 1; k < n; ++k)
            {
                table[n][k] = table[n - 1][k - 1] + table[n - 1][k];
            }
        }
    }
}
