/*
 * Extends BigDecimal so that round and stripTrailingZeros return this subclass, and adds
 * scientific and engineering notation strings. Both formatters strip trailing zeros, take the
 * digits of the absolute unscaled value, and compute the power of ten of the leading digit as
 * digit count minus scale minus one. They then split those digits into integer and fraction parts,
 * write the exponent after "×10^" followed by a "¿" marker, and prefix "-" from the sign.
 */
package app.math;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.math.MathContext;

public class PrecisionDecimal extends BigDecimal
{
    public PrecisionDecimal(double value)
    {
        super(value);
    }

    public PrecisionDecimal(BigInteger num, int exponent)
    {
        super(num, exponent);
    }

    @Override
    public PrecisionDecimal round(MathContext mathContext)
    {
        BigDecimal self = super.round(mathContext);
        // Rebuilding from the unscaled value and scale keeps the same value and precision but
        // yields a PrecisionDecimal, so the formatters can call these methods on it.
        return new PrecisionDecimal(self.unscaledValue(), self.scale());
    }

    @Override
    public PrecisionDecimal stripTrailingZeros()
    {
        BigDecimal self = super.stripTrailingZeros();
        return new PrecisionDecimal(self.unscaledValue(), self.scale());
    }

    /**
     * Converts a BigDecimal to a standard scientific notation string.
     */
    public String toScientificString()
    {
        BigDecimal self = stripTrailingZeros();
        String unscaledNum = self.unscaledValue().abs().toString();

        String intPart;
        String fracPart;
        if(unscaledNum.length() == 1)
        {
            intPart = new BigInteger(unscaledNum).toString();
            fracPart = "";
        }
        else
        {
            intPart = new BigInteger(unscaledNum.substring(0, 1)).toString();
            fracPart = "." + unscaledNum.substring(1);
        }

        // Example: 12300 strips to unscaled 123 with scale -2, so the exponent is 3 + 2 - 1 = 4,
        // giving 1.23×10^4¿; 0.05 is unscaled 5 with scale 2, giving 5×10^-2¿.
        String expPart = "×10^" + BigInteger.valueOf(unscaledNum.length() - self.scale() - 1).toString() + "¿";

        return (signum() < 0 ? "-" : "") + intPart + fracPart + expPart;
    }

    /**
     * Converts a BigDecimal to an engineering notation string.
     */
    @Override
    public String toEngineeringString()
    {
        BigDecimal self = stripTrailingZeros();
        String unscaledNum = self.unscaledValue().abs().toString();

        int integerExponent = (unscaledNum.length() - self.scale() - 1);
        // Java's % keeps the sign of the dividend, so a negative remainder is shifted into 0..2,
        // e.g. exponent -2 gives -2 % 3 = -2, corrected to 1, so two digits go before the point
        // and the shown exponent is -3.
        int modFactor = integerExponent % 3;
        if(modFactor < 0) { modFactor += 3; }

        String intPart = "";
        String fracPart = "";

        if(modFactor==0) // The exponent is already a multiple of 3.
        {
            if(unscaledNum.length() == 1)
            {
                intPart = new BigInteger(unscaledNum).toString();
                fracPart = "";
            }
            else
            {
                intPart = new BigInteger(unscaledNum.substring(0, 1)).toString();
                fracPart = "." + unscaledNum.substring(1);
            }
        }
        if(modFactor==1) // The exponent is a multiple of 3 plus 1.
        {                // (Use two digits.)
            // With too few digits, zeros pad the integer part, e.g. 50000 is unscaled 5 with
            // exponent 4, so modFactor is 1 and the result is 50×10^3¿.
            if(unscaledNum.length() <= 2)
            {
                if(unscaledNum.length() == 1)
                { intPart = new BigInteger(unscaledNum).toString() + "0"; } //Otherwise, no decimal point.
                if(unscaledNum.length() == 2)
                { intPart = new BigInteger(unscaledNum).toString(); } //Otherwise, no decimal point.
            }
            else
            {
                intPart = new BigInteger(unscaledNum.substring(0, 2)).toString();
                fracPart = "." + unscaledNum.substring(2);
            }
        }
        if(modFactor==2) // The exponent is a multiple of 3 plus 2.
        {                // (Use three digits.)
            // Example: 123456 has exponent 5 and modFactor 2, so the first three digits form 123
            // and the rest form .456, giving 123.456×10^3¿.
            if(unscaledNum.length() <= 3)
            {
                if(unscaledNum.length() == 1)
                { intPart = new BigInteger(unscaledNum).toString() + "00"; }
                if(unscaledNum.length() == 2)
                { intPart = new BigInteger(unscaledNum).toString() + "0"; }
                if(unscaledNum.length() == 3)
                { intPart = new BigInteger(unscaledNum).toString(); }
            }
            else
            {
                intPart = new BigInteger(unscaledNum.substring(0, 3)).toString();
                fracPart = "." + unscaledNum.substring(3);
            }
        }

        // Subtracting modFactor moves the exponent down to a multiple of 3, matching the extra
        // digits placed before the point.
        String expPart = "×10^" + BigInteger.valueOf(integerExponent - modFactor).toString() + "¿";

        return (signum() < 0 ? "-" : "") + intPart + fracPart + expPart;
    }
}
