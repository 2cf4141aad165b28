package app.math;

import java.math.BigInteger;

public abstract class FactorialTable
{
    public static BigInteger[] factorials = new BigInteger[201];
    public static double[] factorialDoubles = new double[201];
    public static double[] logFactorials = new double[201];

    public static BigInteger[] doubleFactorials = new BigInteger[321];

    public static void initialize()
    {
        BigInteger product = BigInteger.ONE;
        logFactorials[0] = 0d;
        factorials[0] = product;
        factorialDoubles[0] = 1d;
        doubleFactorials[0] = product;
        BigInteger next;
        for(int i = 1 ; i < factorials.length ; ++i)
        {
            product = product.multiply(BigInteger.valueOf(i));
            factorials[i] = product;
            factorialDoubles[i] = product.doubleValue();
            // From 171! on, the double overflows to infinity, so factorialDoubles is
            // infinite from index 171; logFactorials is built as a running sum of logs.
            logFactorials[i] = logFactorials[i - 1] + Math.log(i);
        }

        //Generate the double factorials, odd arguments first, then even ones.
        next = BigInteger.ONE;
        // Odd and even chains keep separate running products. For example, doubleFactorials[5] =
        // 5·3·1 = 15.
        for(int i = 1 ; i <= 320 ; i += 2)
        {
            next = next.multiply(BigInteger.valueOf(i));
            doubleFactorials[i] = next;
        }
        next = BigInteger.ONE;
        // The even chain restarts at 1, so doubleFactorials[6] = 6·4·2 = 48. Index 0 was set to 1
        // above.
        for(int i = 2 ; i <= 320 ; i += 2)
        {
            next = next.multiply(BigInteger.valueOf(i));
            doubleFactorials[i] = next;
        }
    }
}
