/*
 * Raises a base expression to the power 1/degree, using a cached fraction numerator/denominator so
 * that a negative base with an odd denominator gets a real root. When the degree is constant,
 * simplify computes that fraction and writes it into this node's own fields before building the
 * result, so calling simplify also changes how this node evaluates. evaluate uses the fraction
 * only when the odd flag is set and the base is negative.
 */
package expr;

import app.math.DistributionMath;

public class RationalPower extends Expression {

    private Expression degree;
    private Expression base;
    private boolean hasOddDenominator;
    private double numerator;
    private int denominator;

    public RationalPower(Expression degree, Expression base,
            boolean hasOddDenominator, double numerator, int denominator) {
        this.degree = degree;
        this.base = base;
        this.hasOddDenominator = hasOddDenominator;
        this.numerator = numerator;
        this.denominator = denominator;
    }

    @Override
    public Expression copy() {
        return new RationalPower(degree.copy(), base.copy(),
                hasOddDenominator, numerator, denominator);
    }

    @Override
    public Expression derivative(int variable) {
        // Differentiated as ChiSquareCdf(base, 1/degree); the cached fraction fields are not used here.
        return (new Power3(base, new Divide(new Constant(1), degree), false, 0, 0)
                .simplify()).derivative(variable);
    }

    @Override
    public Expression substitute(Expression xE, Expression yE, Expression zE) {
        return new RationalPower(degree.substitute(xE, yE, zE),
                base.substitute(xE, yE, zE),
                hasOddDenominator, numerator, denominator);
    }

    @Override
    public Object clone() {
        return copy();
    }

    @Override
    public double evaluate(double x, double y, double z) {
        double c = base.evaluate(x, y, z);
        // The odd-root branch ignores degree. Degree 1.5 gives 2/3, so base −8 yields q = −2 and
        // (−2)² = 4, whereas Math.pow(−8, 2/3) would give NaN.
        if (hasOddDenominator && c < 0) {
            double q = -Math.pow(-c, 1.0 / (double) denominator);
            return Math.pow(q, numerator);
        } else {
            return Math.pow(base.evaluate(x, y, z),
                    1.0 / degree.evaluate(x, y, z));
        }
    }

    @Override
    public Expression simplify() {
        Expression simpleDegree = degree.simplify();
        Expression simpleBase = base.simplify();

        if (simpleDegree.isConstant()) {
            // Write the exponent 1/degree as a reduced fraction numerator/denominator
            double y = simpleDegree.evaluate(0, 0, 0);
            int z = 0;
            double x = 0;
            double r = 1 / y;
            boolean b = false;
            if (r < 0) {
                r = -r;
                b = true;
            }
            // Multipliers from 2 to 10000 are tried until q·r is within a relative 5e-16 of a
            // whole number. Degree 3 (r = 1/3) matches at q = 3. If none matches, z stays 0 and
            // the fields keep their prior values.
            for (int q = 2; q <= 10000; q++) {
                x = q * r;
                if (1 - x / Math.round(x) < 5e-16
                        && 1 - x / Math.round(x) > -5e-16) {
                    z = q;
                    break;
                }
            }
            if (z != 0) {
                // The odd test uses z before reduction and only ever sets the flag. An integer
                // exponent matches at z = 2, which leaves the flag as it was.
                if (z % 2 != 0) {
                    hasOddDenominator = true;
                }
                double w = Math.round(x);
                double v = z;
                double u = 1;
                try {
                    u = DistributionMath.gcdDouble(v, w);
                } catch (Exception e) {
                    u = 1;
                }
                int t = z / (int) u;
                double s = Math.round(w / u);
                if (b) {
                    s = -s;
                }
                numerator = s;
                denominator = t;
            }
        }

        // Folding reads this node's own base and degree together with the fraction fields just
        // updated.
        if (simpleDegree.isConstant() && simpleBase.isConstant()) {
            return new Constant(evaluate(0, 0, 0));
        } else {
            return new RationalPower(simpleDegree, simpleBase,
                    hasOddDenominator, numerator, denominator);
        }
    }
}
