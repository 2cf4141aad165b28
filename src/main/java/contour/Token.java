/*
 * A Token is a single lexical unit: kind holds a symbol character, or '#' for a number whose
 * digits are in text. isValue and isConstant test number tokens for integer values through
 * CalcParser.parseBigDecimal and RealNumber.
 */
package contour;

import exact.RealNumber;

public class Token {
    public char kind;
    public String text;

    Token(char token) {
        this.kind = token;
    }

    Token(String number) {
        this.kind = '#';
        this.text = number;
    }

    public boolean isValue() {
        if (this.kind != '#') return false;
        if (text.contains(".")) return false;
        if (text.contains(String.valueOf('\ue86d'))) return false;
        // Assumes text parses as a number. Any failure comes from CalcParser.parseBigDecimal.
        if (RealNumber.fromBigDecimal(CalcParser.parseBigDecimal(text)).isInteger()) return true;
        return false;
    }

    /**
     * 判断token是否是常量
     */
    public boolean isConstant() {
        if (this.kind != '#') return false;
        if (text.contains(".")) return false;
        if (text.contains(String.valueOf('\ue86d'))) return false;
        RealNumber r = RealNumber.fromBigDecimal(CalcParser.parseBigDecimal(text));
        return r.isInteger() && !r.isNegative();
    }

    @Override
    public String toString() {
        return this.kind == '#' ? this.text : String.valueOf(this.kind);
    }


}
