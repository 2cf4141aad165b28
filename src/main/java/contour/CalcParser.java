/*
 * Static helpers that classify single characters of calculator input, check whether a string is
 * one well-formed number literal, parse such literals, and handle small view and graph-range
 * tasks. Character classes build on each other: isNumericOrSign and isNonNumeric split numeric
 * from other characters, while isOpenDelimiter and isCloseDelimiter fold the token and punctuation
 * sets into the bracket tests. isValidExpression strips spacing characters, rejects misplaced
 * signs and non-numeric characters, and passes the rest to isMixedNumber, which splits at the
 * exponent marker and checks each side with isValidDecimal and isValidDecimalTail. parseBigDecimal
 * and parseDouble read the same literal form: an optional trailing base suffix, an optional '.'
 * and an optional exponent marker followed by an exponent written in the same base. clampRange
 * keeps a graph window's bounds at finite, non-zero widths that a double can still handle.
 */
package contour;

import android.view.MotionEvent;
import android.view.View;

import java.math.BigDecimal;
import java.math.BigInteger;

public abstract class CalcParser {

    public static boolean isFunctionSymbol(char sym) {
        return sym == '\uE905' || sym == '\uE906' || sym == '\uE8BF' || sym == '\uE913'
                || sym == '\uE8C2' || sym == '\uE8C0' || sym == '\uE8C1'
                || sym == '\uE8C3' || sym == '\uE9DF' || sym == '\uE9E5';
    }

    public static boolean isSpecialKey(char sym) {
        return sym == '£' || isFunctionSymbol(sym) || isUnitSymbol(sym);
    }

    /**
     * Exact negation of isNumericOrSign: the characters allowed in a literal are '.', ',', the
     * uppercase hex digits, the exponent marker, the three sign characters and the base suffixes.
     */
    public static boolean isNonNumeric(char s) {
        return !(isDecimalSeparator(s) || isHexDigit(s) || s == '\uE86D' || s == '+' || s == '\u2212' || s == '-' || isBaseSuffix(s));
    }

    /**
     * Only uppercase letters count, so every decimal digit is also a hex digit. Because 'E' is a
     * digit here, exponents need their own marker character rather than the letter E.
     */
    public static boolean isHexDigit(char s) {
        return s == '0' || s == '1' || s == '2' || s == '3' || s == '4'
                || s == '5'  || s == '6' || s == '7' || s == '8' || s == '9'
                || s == 'A'  || s == 'B' || s == 'C' || s == 'D' || s == 'E' || s == 'F';
    }

    public static boolean isOperator(char s) {
        return isPlusOrMinus(s) || isBinaryOperator(s);
    }

    public static boolean isPostfixOperator(char s) {
        return isDegreeMark(s) || s == '%' || s == '!' || s == '\uE9EB' || s == '\uEA12' || s == '\uE8E1' || s == '\uE8E0' || isNamedFunction(s) || isFunctionChar(s) || s == '\uE965';
    }

    public static boolean isBinaryOperator(char s) {
        return s == '×' || s == '\uE9EC' || s == '÷' || s == '⌟' || s == '*' || s == '^' || s == '∠'
                || s == '\uE9DC' || s == '\uE9DD' || s == '?'  || s == '$'  || s == '\uE89A' || s == '\uE89B'
                || s == '\uE89C' || s == '\uE89D' || s == '\uE89E' || s == '\uE89F';
    }

    public static boolean isMatrixSymbol(char s) {
        return s == '\uEA7B' || s == '\uEA81' | s == '\uEA7E' || s == '\uEA84' || s == '\uEA87'
                || s == '\uEA8A' || s == '\uEA8D' || s == '\uEA90' || s == '\uEA93' || s == '\uEA96'
                || s == '\uEA99' || s == '\uEA9C' || s == '\uEA9F' || s == '\uEAA2';
    }

    /**
     * Splits the string at the exponent marker and validates both halves. With no marker, the
     * whole string must pass isValidDecimal. With a marker, the part before it must pass
     * isValidDecimal and the part after must pass isValidDecimalTail. For example, "1.5", marker,
     * "-3" gives "1.5" and "-3", and both pass. One trailing base suffix is ignored.
     */
    public static boolean isMixedNumber(String str) {
        int size = str.length();
        boolean isFraction, shortcircuit;

        // Cut off potential base suffix
        if (isBaseSuffix(str.charAt(size - 1))) {
            str = str.substring(0, str.length()-1);
        }

        size = str.length();

        // The loop does not stop at the first match, so with several markers the split happens at
        // the last one.
        for (int i = 0; i < str.length(); ++i) {
            if (str.charAt(i) == '\uE86D') {
                size = i;
            }
        }

        String expMain = str.substring(0, size);
        String expExp = "0";

        // When size still equals the length, no marker was found and there is no exponent part to
        // check.
        isFraction = (size == str.length());
        shortcircuit = false;

        if (!isFraction) {
            shortcircuit = !isValidDecimal(expMain);
            // The tail may begin with a sign, because isValidDecimalTail does not check the first
            // character for one.
            expExp = str.substring(size+1, str.length());
            if (!shortcircuit) shortcircuit = !isValidDecimalTail(expExp);
        }
        else shortcircuit = !isValidDecimal(expMain);

        return (!shortcircuit);
    }

    public static boolean isEqualsSign(char str) {
        return (str == '=' || str == '\uE912' || str == '\uE911');
    }

    public static boolean isSpaceChar(char s) {
        return s == '\u2009' || s == '\uE921' || s == '\uE922';
    }

    public static boolean isFunctionChar(char a) {
        return (a == '\uE94D' || a == '\uEA19' || a == '\uEA1A' || a == '\uEA1D' || a == '\uEA1E' || a == '\uEA1F'
                || a == '\uEA20' || a == '\uEA21' || a == '\uEA24' || a == '\uEA25' || a == '\uEA26' || a == '\uEA27' || a == '\uEA28'
                || a == '\uE94E' || a == '\uE94F' || a == '\uE950' || a == '\uE951' || a == '\uE952'
                || isSpecialOperator(a) || a == '\uEA5A' || a == '\uEA5B' || a == '\uEA5C' || a == '\uEA5D' || a == '\uEA5E');
    }

    public static boolean isPlusOrMinus(char a) {
        return a == '+' || a == '\u2212' || a == '-';
    }

    public static boolean isNumericOrSign(char s) {
        return isDecimalSeparator(s) || isHexDigit(s) || s == '\uE86D' || s == '+' || s == '\u2212' || s == '-' || isBaseSuffix(s);
    }

    /**
     * Treats e's coordinates as relative to v itself, as MotionEvent reports them for events
     * delivered to that view. A point exactly on the right or bottom edge still counts as inside.
     */
    public static boolean isOutsideView(View v, MotionEvent e) {
        return (e.getX() < 0 || e.getX() > v.getWidth() || e.getY() < 0 || e.getY() > v.getHeight());
    }

    /**
     * Treats e's coordinates as window-relative and shifts v's bounds by the position that
     * getLocationInWindow reports, so the same edge rule applies in window space.
     */
    public static boolean isOutsideWindowView(View v, MotionEvent e) {
        int[] pos = new int[2];
        v.getLocationInWindow(pos);
        int xPos = pos[0];
        int yPos = pos[1];

        return (e.getX() < xPos || e.getX() > xPos + v.getWidth() || e.getY() < yPos || e.getY() > yPos + v.getHeight());
    }

    /**
     * Parses a literal into an exact BigDecimal when it is decimal. Binary, octal and hex literals
     * go through a double, so they lose precision beyond a double's 53 bits. Callers are expected
     * to pass text that isValidExpression accepts; a sign character other than ASCII '+' or '-'
     * would make the BigInteger constructor throw.
     */
    public static BigDecimal parseBigDecimal(String num) {
        // Figure out if any suffix exists and what base is needed
        int base = 10;
        // The trailing suffix picks the base (2, 8 or 16), and the suffix is removed before the
        // digits are read.
        switch (num.charAt(num.length()-1)) {
            case '\uE9D8':
                base = 2;
                num = num.substring(0, num.length()-1);
                break;
            case '\uE9D9':
                base = 8;
                num = num.substring(0, num.length()-1);
                break;
            case '\uE9DA':
                base = 16;
                num = num.substring(0, num.length()-1);
                break;
            default:
                break;
        }

        // Fixes potential parsing errors from trailing decimals
        if (num.charAt(num.length()-1) == '.') {
            num = num.substring(0, num.length()-1);
        }

        // Position of the exponent marker, or the end of the digits once the point is removed
        int uCloc = num.length();

        // Position of the decimal point
        int plusLoc = num.length();

        // Remove the '.' and remember where it was
        for (int i = 0; i < num.length(); ++i) {
            if (num.charAt(i) == '\uE86D') {
                uCloc = i;
            }

            // Deleting the point moves every later character one place to the left. The marker
            // index therefore drops by one, whether it still holds the string end or will be found
            // later, and i is stepped back so that the character now at i is examined.
            if (num.charAt(i) == '.') {
                uCloc -= 1;

                num = num.substring(0, i) + num.substring(i+1, num.length());
                plusLoc = i;
                i -= 1;
            }
        }

        // Digits between the point and the exponent marker decrease the exponent
        int exp10 = uCloc - (plusLoc > uCloc ? uCloc : plusLoc);

        // Worked trace for "12.5", marker, "3": the point at index 2 is removed, leaving "125",
        // marker, "3". The marker is at 3, plusLoc is 2, so exp10 = 1 and the exponent becomes 3 -
        // 1 = 2, giving 125 × 10^2 = 12500. Without a marker, "12.5" gives uCloc = 3 and exp10 =
        // 1, so the value is 125 × 10^-1 = 12.5.
        String man = num.substring(0, uCloc);
        String exp = "0";
        if (uCloc < num.length()) {
            exp = num.substring(uCloc + 1, num.length());
        }

        // The exponent digits are read in the same base as the mantissa. In hex, 1, marker, 2
        // means 1 × 16^2 = 256. BigInteger accepts one leading ASCII '+' or '-', which is how
        // negative exponents parse.
        BigInteger mantissa = new BigInteger(man, base);
        BigInteger exponent = new BigInteger(exp, base).subtract(BigInteger.valueOf(exp10));

        BigDecimal result;

        // Decimal shortcut
        if (base == 10) {
            // Clamp the exponent
            if (exponent.compareTo(BigInteger.valueOf(1000)) > 0) exponent = BigInteger.valueOf(1000);
            // The clamp keeps intValue() exact and the scale within int range.
            // BigDecimal(unscaled, scale) equals unscaled × 10^-scale, so exponent 2 gives scale
            // -2 and 125 becomes 12500.
            if (exponent.compareTo(BigInteger.valueOf(-1000)) < 0) exponent = BigInteger.valueOf(-1000);

            // BigDecimal takes a scale, which is the negated exponent
            result = new BigDecimal(mantissa, -exponent.intValue());
        }
        else {
            // Calculate binary/octal/hex numbers as double and convert to BigDecimal
            double temp = mantissa.doubleValue() * Math.pow(base, exponent.doubleValue());
            // On overflow the result is replaced by the fixed value 10 × 10^1000, negated for
            // negative infinity, so callers always receive a finite BigDecimal.
            if (Double.isInfinite(temp)) {
                result = new BigDecimal(BigInteger.TEN, -1000);
                if (temp == Double.NEGATIVE_INFINITY) {
                    result = result.negate();
                }
            }
            else result = new BigDecimal(temp);
        }

        return result;
    }

    /**
     * Follows the same steps as parseBigDecimal but returns a double with no exponent clamp.
     * Values too large give Infinity, and values too small underflow toward zero through Math.pow.
     */
    public static double parseDouble(String num) {
        // Figure out if any suffix exists and what base is needed
        int base = 10;
        switch (num.charAt(num.length()-1)) {
            case '\uE9D8':
                base = 2;
                num = num.substring(0, num.length()-1);
                break;
            case '\uE9D9':
                base = 8;
                num = num.substring(0, num.length()-1);
                break;
            case '\uE9DA':
                base = 16;
                num = num.substring(0, num.length()-1);
                break;
            default:
                break;
        }

        // Fixes potential parsing errors from trailing decimals
        if (num.charAt(num.length()-1) == '.') {
            num = num.substring(0, num.length()-1);
        }

        // Position of the exponent marker, or the end of the digits once the point is removed
        int uCloc = num.length();

        // Position of the decimal point
        int plusLoc = num.length();

        // Remove the '.' and remember where it was
        for (int i = 0; i < num.length(); ++i) {
            if (num.charAt(i) == '\uE86D') {
                uCloc = i;
            }

            if (num.charAt(i) == '.') {
                uCloc -= 1;

                num = num.substring(0, i) + num.substring(i+1, num.length());
                plusLoc = i;
                i -= 1;
            }
        }

        // Digits between the point and the exponent marker decrease the exponent
        int exp10 = uCloc - (plusLoc > uCloc ? uCloc : plusLoc);

        String man = num.substring(0, uCloc);
        String exp = "0";
        if (uCloc < num.length()) {
            exp = num.substring(uCloc + 1, num.length());
        }

        // Digit strings longer than a long can hold still parse, because BigInteger has no size
        // limit; only the final conversion rounds.
        double mantissa = new BigInteger(man, base).doubleValue();
        double exponent = new BigInteger(exp, base).doubleValue() - exp10;

        return mantissa * Math.pow(base, exponent);
    }

    /**
     * Returns {xmin, xmax, ymin, ymax}. The steps run in a fixed order: first the bounds are
     * limited, then very wide spans are shrunk, then spans too narrow relative to their magnitude
     * are widened, and finally a minimum absolute width is enforced. The last step has to come
     * last so that a zero-width range, such as xmin = xmax = 0, still ends as [-1E-200, 1E-200];
     * the relative test cannot catch that case, since 0 < 0 is false.
     */
    public static double[] clampRange(double xmin, double xmax, double ymin, double ymax) {
        // Each bound beyond ±1E205 is pulled back to a fixed value of that order. Sums and
        // differences of two bounds then stay far below the double limit of about 1.8E308.
        if (xmin > 1E205) {
            xmin = 1E205;
        }

        if (xmax > 1E205) {
            xmax = 2E205;
        }
        if (xmax < -1E205) {
            xmax = -1E205;
        }
        if (xmin < -1E205) {
            xmin = -2E205;
        }
        if (ymin > 1E205) {
            ymin = 1E205;
        }
        if (ymax > 1E205) {
            ymax = 2E205;
        }
        if (ymax < -1E205) {
            ymax = -1E205;
        }
        if (ymin < -1E205) {
            ymin = -2E205;
        }

        // A span wider than 1E200 is replaced by one of width 5E199 around the same midpoint.
        if (xmax - xmin > 1E200) {
            double xmid = (xmax + xmin) / 2;
            xmin = xmid - 2.5E199;
            xmax = xmid + 2.5E199;
        }

        if (ymax - ymin > 1E200) {
            double ymid = (ymax + ymin) / 2;
            ymin = ymid - 2.5E199;
            ymax = ymid + 2.5E199;
        }

        // If the span is smaller than 1E-10 of either bound's magnitude, it is widened so the
        // half-width equals that fraction. For example, [1, 1 + 1E-12] becomes about [1 - 1E-10, 1
        // + 1E-10].
        if (xmax - xmin < Math.abs(xmax / (1E10)) || xmax - xmin < Math.abs(xmin / (1E10))) {
            double xmid = (xmax + xmin) / 2;
            double xhalf = Math.max(Math.abs(xmin), Math.abs(xmax)) / (1E10);
            xmin = xmid - xhalf;
            xmax = xmid + xhalf;
        }

        if (ymax - ymin < Math.abs(ymax / (1E10)) || ymax - ymin < Math.abs(ymin / (1E10))) {
            double ymid = (ymax + ymin) / 2;
            double yhalf = Math.max(Math.abs(ymin), Math.abs(ymax)) / (1E10);
            ymin = ymid - yhalf;
            ymax = ymid + yhalf;
        }

        // Enforces an absolute minimum width of 2E-200 around the midpoint, which covers ranges
        // near zero that the relative test misses.
        if (xmax - xmin < 1E-200) {
            double xmid = (xmax + xmin) / 2;
            xmin = xmid - 1E-200;
            xmax = xmid + 1E-200;
        }

        if (ymax - ymin < 1E-200) {
            double ymid = (ymax + ymin) / 2;
            ymin = ymid - 1E-200;
            ymax = ymid + 1E-200;
        }

        double[] rtn = {xmin, xmax, ymin, ymax};

        return rtn;
    }

    /**
     * The three suffixes stand for base 2, 8 and 16, in the order parseBigDecimal and parseDouble
     * assign them.
     */
    public static boolean isBaseSuffix(char a) {
        return a == '\uE9D8' || a == '\uE9D9' || a == '\uE9DA';
    }

    public static boolean isBracket(char a) {
        return (isOpenParen(a) || isCloseParen(a));
    }

    /**
     * Every punctuation character and '}' count as closing brackets, not only ')'.
     */
    public static boolean isCloseParen(char a) {
        return a == ')' || isCloseDelimiter(a);
    }

    /**
     * Through isOpenDelimiter, every token character counts as an opening bracket as well as '('
     * and '{'. This makes isBracket true for a large set of function and glyph keys.
     */
    public static boolean isOpenParen(char a) {
        return a == '(' || isOpenDelimiter(a);
    }

    public static boolean isSpecialGlyph(char a) {
        return (a == '\uEA7C' || a == '\uEA82' || a == '\uEA7F' || a == '\uEA85' || a == '\uEA88'
                || a == '\uEA8B' || a == '\uEA8E' || a == '\uEA91' || a == '\uEA94'
                || a == '\uEA97' || a == '\uEA9A' || a == '\uEA9D' || a == '\uEAA0'
                || a == '\uEAA3');
    }

    public static boolean isConstantSymbol(char e) {
        return (e == '\uE882' || e == 'π' || e == '\uE94A' || e == 'e' || e == '\uE8A7'
                || e == '\uE8E7' || e == 't' || e == '\uE9F6' || e == '\uE9F8'
                || e == '\uE900' || e == '\uE9ED' || e == '\uE8FA' || e == '\uE92B'
                || e == 'r' || e == 'θ' || e == '\u03A6' || e == '\uE890' || e == '\uE8C5'
                || e == '\uE8C6' || e == '\uE8C7' || e == '\uE8C8' || e == '\uE8C9'
                || e == '\uE8CA' || e == '\uE8CB' || e == '\uE8CC' || e == '\uE8CD'
                || e == '\uE8CE' || e == '\uE8CF' || e == '\uE8D0' || e == '\uE8D1'
                || e == '\uE8D2' || e == '\uE8D3' || e == '\uE8D4' || e == '\uE8D5'
                || e == '\uE8D6' || e == '\uE8D7' || e == '\uE8D8' || e == '\uE8D9'
                || e == '\uE8DA' || e == '\uE8DB' || e == '\uE8DC' || e == '\uE8DD'
                || e == '\uE8DE' || e == '\uE995' || e == '\uE996' || e == '\uE997'
                || e == '\uE998' || e == '\uE999' || e == '\uE99A' || e == '\uE99B'
                || e == '\uE99C' || e == '\uE9CD' || e == '\uE9CE' || e == '∞'
                || e == '\uE91C' || e == '\uE9E0' || e == '\uE8BA' || e == '\uE8BB'
                || e == '\uE8BC' || e == '\uE8BD' || e == '\uE8BE' || e == '\uEA02'
                || e == '\uEA03' || e == '\uEA04' || e == '\uEA05' || e == '\uEA06'
                || isExtendedSymbol(e) || e == '\uEA09' || e == '\uEA0A' || e == '\uEA0B'
                || e == '\uEA0C' || e == '\uEA0D' || e == '\uEA3F' || e == '\uEA40'
                || e == '\uEA41' || e == '\uEA42' || e == '\uEA43');
    }

    public static boolean isNamedFunction(char e) {
        return (e == '\uE967' || e == '\uE968' || e == '\uE969' || e == '\uE96A'
                || e == '\uE96B' || e == '\uE96C' || e == '\uE96D' || e == '\uE96E'
                || e == '\uE96F' || e == '\uE970' || e == '\uE971' || e == '\uE972'
                || e == '\uE973' || e == '\uE974' || e == '\uE975' || e == '\uE976'
                || e == '\uE977' || e == '\uE978' || e == '\uE979' || e == '\uE97A'
                || e == '\uE97B' || e == '\uE97C' || e == '\uE97D' || e == '\uE97E'
                || e == '\uE97F' || e == '\uE980' || e == '\uE981' || e == '\uE982'
                || e == '\uE983' || e == '\uE984' || e == '\uE985' || e == '\uE986'
                || e == '\uE987' || e == '\uE988' || e == '\uE989' || e == '\uE98A'
                || e == '\uE98B' || e == '\uE98C' || e == '\uE98D' || e == '\uE98E'
                || e == '\uE98F' || e == '\uE990' || e == '\uE991' || e == '\uE992'
                || e == '\uE993' || e == '\uE994');
    }

    public static boolean isDegreeMark(char e) {
        return e == '°' || e == '\u2019' || e == '\u201D'; // the 3rd one is ”
    }

    public static boolean isDecimalSeparator(char d) {
        return (d == '.' || d == ',');
    }

    /**
     * Union of the three glyph sets. isTokenChar includes all of them, so they also count as
     * opening brackets.
     */
    public static boolean isGlyphSymbol(char e) {
        return (isMatrixSymbol(e) || isSpecialGlyph(e) || isOperandGlyph(e));
    }

    /**
     * Returns true only for a single number literal. Signs are allowed only right after the
     * exponent marker, and the first character must be numeric and not a sign.
     */
    public static boolean isValidExpression(String expr) {

        // Removing a character moves the rest left, so i is stepped back to examine the character
        // that moved into position i.
        for (int i = 0; i < expr.length(); ++i) {
            if (isSpaceChar(expr.charAt(i))) {
                expr = expr.substring(0, i) + expr.substring(i + 1, expr.length());
                i--;
            }
        }

        if (expr.length() == 0) {
            return false;
        }

        // A leading sign is rejected here because isValidDecimal does not check a string's first
        // character for a sign.
        if (isPlusOrMinus(expr.charAt(0))) {
            return false;
        }

        if (isNonNumeric(expr.charAt(0))) {
            return false;
        }

        // The last character is checked here too. A trailing separator or base suffix is left for
        // isMixedNumber to judge.
        for (int i = 1; i < expr.length(); ++i) {

            // For example, "1-3" fails at '-', while "1", marker, "-3" passes because the '-'
            // follows the marker.
            if (isPlusOrMinus(expr.charAt(i))) {
                if (expr.charAt(i-1) != '\uE86D') { // a sign may only follow the exponent marker
                    return false;
                }
            }

            if (isNonNumeric(expr.charAt(i))) {
                return false;
            }
        }
        return isMixedNumber(expr);
    }

    public static boolean isUnitSymbol(char a) {
        return a == '\uE8EA' || a == '\uE8EB' || a == '\uE8EC' || a == '\uE8EE'
                || a == '\uE8ED' || a == '\uE8EF' || a == '\uE9E1' || a == '\uE9E2'
                || a == '\uE9E6' || a == '\uE9E7';
    }

    public static boolean isCloseDelimiter(char p) {
        return isPunctuation(p) || p == '}';
    }

    /**
     * Broad set of token characters. It includes every glyph symbol and every special key
     * (function and unit symbols, and '£'). isOpenDelimiter adds '{' to this set.
     */
    public static boolean isTokenChar(char k) {
        return isGlyphSymbol(k) || k == '√' || k == '^' || k == '\uE93F' || k == '\uE93E' || k == '&' || k == '['
                || k == '<' || k == '\uE8FF' || k == '\uE914' || k == '\uE92F' || k == '\uE93B'
                || k == '\uEA44' || k == '\uEA45' || k == '\uEA46' || k == '\uEA47' || k == '\uEA48'
                || k == '\uEA49' || k == '\uEA4A' || k == '\uEA4B' || k == '\uEA4C' || k == '\uEA4D'
                || k == '\uEA4E' || k == '\uEA4F' || k == '\uEA50' || k == '\uEA51' || k == '\uEA52'
                || k == '\uE93C' || k == '\uE958' || k == '\uE892' || k == '\uE91B' || k == '\uE891'
                || k == '\uE893' || k == '\uE894' || k == '\uE895' || k == '\uE896' || k == '\uE899'
                || k == '\uE897' || k == '\uE898' || k == '\uE909' || k == '\uE908' || k == '\uE90A'
                || k == '\uE916' || k == '\uE917' || k == '\uE9BF' || isSpecialKey(k) || k == '\uEAA6'
                || k == '\uE9C4' || k == '\uE9C5' || k == '\uE9C6' || k == '\uE9C7' || k == '\uE9C8'
                || k == '\uE9C9' || k == '\uE9CA' || k == '\uE9C3' || k == '\uE9D3' || k == '\uE9DE'
                || k == '\uE9E3' || k == '\uE9E8' || k == '\uE9E9' || k == '\uE902' || k == '\uE9F5'
                || k == '\uEA01' || k == '\uE9FF' || k == '\uEA00' || k == '\uEA17' || k == '\uE92C'
                || k == '\uE959' || k == '\uE95A' || k == '\uE95B' || k == '\uEA38' || k == '\uEA39'
                || k == '\uEA3A' || k == '\uEA3B' || k == '\uEA3C' || k == '\uEA3D' || k == '\uEA3E'
                || k == '\uEA54' || k == '\uEA53' || k == '\uEA55' || k == '\uEA56' || k == '\u230A'
                || k == '\u2308' || k == '\uEA57' || k == '\uE92D' || k == '\uE961' || k == '\uE962'
                || k == '\u0392' || k == '\uEA78' || k == '\uEA58' || k == '\uEA59' || k == '\uEA73'
                || k == '\uEA74' || k == '\uEA75' || k == '\uEA76' || k == '\uE964' || k == '\uEB37'
                || k == '\uEB3C';
    }

    public static boolean isPunctuation(char c) {
        return (c == '@' || c == '¿' || c == '¡' || c == ':' || c == ';'
                || c == ']' || c == '>' || c == '\u1ED8' || c == '\u1ED9' || c == '\u1EDA'
                || c == '\u2113' || c == '\u1EDB' || c == '»'
                || c == '\uE9D4' || c == '\uE9F9' || c == '\uE963');
    }

    public static boolean isOpenDelimiter(char p) {
        return isTokenChar(p) || p == '{';
    }

    /**
     * Accepts a mantissa that has no exponent marker, no base suffix, no sign after the first
     * character, and at most one separator ('.' or ','). A leading separator is allowed, so ".5"
     * passes. A one-character string must be a hex digit, so a lone "." or "-" fails.
     */
    public static boolean isValidDecimal(String expr) {
        boolean isDecimal;
        if (expr.length() == 0)
            return false;

        if (expr.length() == 1) {
            if (isHexDigit(expr.charAt(0))) {
                return true;
            }
            else
                return false;
        }
        if (expr.charAt(0) == '\uE86D' || isBaseSuffix(expr.charAt(0))) {
            return false;
        }
        // Records a separator in the first position so that a second separator later is rejected.
        isDecimal = isDecimalSeparator(expr.charAt(0));
        for (int i = 1; i < expr.length(); ++i) {
            if (expr.charAt(i) == '\uE86D' || isBaseSuffix(expr.charAt(i)))
                return false;
            // Check for plus or minus
            if (isPlusOrMinus(expr.charAt(i))) {
                return false;
            }
            if (isDecimalSeparator(expr.charAt(i))) {
                // Invalid decimal expression
                if (isDecimal)
                    return false;

                isDecimal = true;
                continue;
            }
        }
        return true;
    }

    public static boolean isKeyboardSymbol(char k) {
        return (k == '\uE874' || k == '\uE875' || k == '\uE876' || k == '\uE877'
                || k == '\uE878' || k == '\uE879' || k == '\uE87A' || k == '\uE87B'
                || k == '\uE87C' || k == '\uE87D' || k == '\uE87E'
                || k == '\uE87F' || k == '\uE880' || k == '\uE881'
                || k == '\uE8A5' || k == '\uE8A6' || k == '\uE8E6' || k == '\uE8A3'
                || k == '\uE91E' || k == '\uE91F' || k == '\u0393' || k =='\uE907' || k == '\uE9C2'
                || k == '\uE9D6' || k == '\uE9D5' || k == '\uE9D7' || k == '\uEA11' || k == '\uEA10'
                || k == '\uE8A0' || k == '\uE9DB' || k == '\uE884' || k == '\uE885' || k == '\uE886'
                || k == '\uE887' || k == '\uE888' || k == '\uE889' || k == '\uE88A' || k == '\uE88B'
                || k == '\uE88C' || k == '\uE88D' || k == '\uE88E' || k == '\uE88F'
                || k == '\uEA50' || k == '\uE947' || k == '\uE948' || k == '\uE949' || k == '\uEA7A'
                || k == '\uEB35' || k == '\uEB36' || k == '\uEB3A' || k == '\uEB3B' || k == '\uEB3E'
                || k == '\uEB3F' || k == '\uEB40' || k == '\uEB41' || k == '\uEB43');
    }

    public static boolean isSpecialOperator(char a) {
        return a == '\uEA2F' || a == '\uEA30' || a == '\uEA31' || a == '\uEA32'
                || a == '\uEA33' || a == '\uEA34' || a == '\uEA35' || a == '\uEA36'
                || a == '\uEA37';
    }

    public static boolean isExtendedSymbol(char a) {
        return a == '\uEA5F' || a == '\uEA60' || a == '\uEA61' || a == '\uEA62' || a == '\uEA63'
                || a == '\uEA64' || a == '\uEA65' || a == '\uEA66' || a == '\uEA67'
                || a =='\uEA68' || a == '\uEA69' || a == '\uEA6A' || a == '\uEA6B'
                || a == '\uEA6C' || a == '\uEA6D';
    }

    /**
     * Every character here also makes isPostfixOperator true: the three degree marks plus four
     * other suffix characters.
     */
    public static boolean isAngleSuffix(char a) {
        return (a == '°' || a == '\u2019' || a == '\u201D' || a == '\uE8E1' || a == '\uE8E0'
                || a == '\uEA12' || a == '\uE965');
    }

    /**
     * Checks the exponent part after the marker. The first character may be a sign, so "-3"
     * passes. No marker or base suffix may appear, and a separator is allowed only as the last
     * character. A one-character tail must be a hex digit.
     */
    public static boolean isValidDecimalTail(String str) {
        if (str.length() == 0)
            return false;

        if (str.length() == 1) {
            if (isHexDigit(str.charAt(0))) {
                return true;
            }
            else
                return false;
        }

        // Only the marker and the base suffixes are rejected in the first position; signs and
        // separators are allowed there.
        if (str.charAt(0) == '\uE86D' || isBaseSuffix(str.charAt(0))) {
            return false;
        }
        for (int i = 1; i < str.length(); ++i) {
            if (str.charAt(i) == '\uE86D' || isBaseSuffix(str.charAt(i)))
                return false;
            // Check for plus or minus
            if (isPlusOrMinus(str.charAt(i))) {
                return false;
            }
            // A separator is only allowed as the last character
            if (isDecimalSeparator(str.charAt(i))) {
                if (i != str.length()-1)
                    return false;
            }
        }
        return true;
    }

    public static boolean isOperandGlyph(char a) {
        return (a == '\uEA7D' || a == '\uEA83' || a == '\uEA80' || a == '\uEA86' ||
                a == '\uEA89' || a == '\uEA8C' || a == '\uEA8F' || a == '\uEA92' ||
                a == '\uEA95' || a == '\uEA98' || a == '\uEA9B' || a == '\uEA9E' ||
                a == '\uEAA1' || a == '\uEAA4');
    }



}
