/*
 * Turns an expression string into a Token array and hands that array to one of three parser
 * constructors. tokenize first balances parentheses through insertParens, then normalises the
 * text: it removes space characters, turns commas into dots and puts a '0' before leading signs.
 * It rejects misplaced operators by throwing an Exception whose message is usually a position in
 * the string. Finally it splits the string from right to left into number and symbol tokens, turns
 * unary signs into -1 or 1 factors and inserts implied multiplication. The shared flags
 * SettingsState.autoBracket and SettingsState.hiddenMultiplier decide whether parentheses are
 * repaired or rejected, and which multiplication token is inserted.
 */
package contour;

import settings.SettingsState;

public abstract class ExpressionParser {


    /**
     * 化合式解析
     *
     * @param expr 表达式
     * @return ExpressionParser2
     */
    public static ExpressionParser2 parseCompound(String expr) throws Exception {
        // The three entry points run the same tokenize pipeline and differ only in the class that
        // receives the tokens, so any exception from tokenize reaches the caller unchanged.
        return new ExpressionParser2(tokenize(expr));
    }

    /**
     * 公式解析
     *
     * @param expr 表达式
     * @return ExpressionParser3
     */
    public static ExpressionParser3 parse(String expr) throws Exception {
        return new ExpressionParser3(tokenize(expr));
    }

    /**
     * 矩阵解析
     *
     * @param expr 表达式
     * @return FormulaParser
     */
    public static FormulaParser parseMatrix(String expr) throws Exception {
        return new FormulaParser(tokenize(expr));
    }

    /**
     * Balances '(' and ')' inside each delimited group and across the whole string. With
     * SettingsState.autoBracket off, the first imbalance throws with a position. With it on, missing
     * parentheses are inserted and the repaired string is returned.
     */
    public static String insertParens(String input) throws Exception {
        // stemp scans forward from a delimiter. open tracks the nesting of other delimiters inside
        // the group. parenCount counts unmatched '(' at nesting level 0. openat is the index after
        // which a missing '(' would be inserted.
        int stemp;
        int open;
        int parenCount;
        int openat;
        int closeAdjust;

        // Tries to insert parentheses in places that they would obviously belong.
        for (int i = 0; i < input.length(); i++) {
            // Each open delimiter starts its own scan, so nested groups are checked again when the
            // outer loop reaches their own delimiter. The scan relies on a matching close
            // delimiter appearing later in the string; without one, stemp runs past the end and
            // charAt throws StringIndexOutOfBoundsException.
            if (CalcParser.isOpenDelimiter(input.charAt(i))) {
                open = 0;
                stemp = i + 1;
                parenCount = 0;
                openat = i;
                while (true) {
                    if (input.charAt(stemp) == '\u231f' && open == 0) { //Close the parentheses left open before this separator and start a new group after it
                        if (parenCount > 0) {
                            if (!SettingsState.autoBracket) {
                                throw new Exception(Integer.toString(stemp));
                            } else {
                                // Each ')' is inserted at closeAdjust, which then advances, so all
                                // of them land in a row just before the separator. For example,
                                // parenCount 2 at stemp 5 inserts at 5 and 6, and stemp ends at 7,
                                // which is the separator again.
                                closeAdjust = stemp;
                                for (int j = 0; j < parenCount; j++) {
                                    input = input.substring(0, closeAdjust) + ")" + input.substring(closeAdjust);
                                    closeAdjust++;
                                }
                                stemp = closeAdjust;
                            }
                            parenCount = 0;
                        }
                        // Any '(' missing later in the group will be placed right after this
                        // separator.
                        openat = stemp;
                    }
                    if (CalcParser.isCloseDelimiter(input.charAt(stemp)) && open == 0) { //Close the parentheses left open when the closing delimiter appears at the stack level 0
                        if (parenCount > 0) {
                            if (!SettingsState.autoBracket) {
                                throw new Exception(Integer.toString(stemp));
                            } else {
                                closeAdjust = stemp;
                                for (int j = 0; j < parenCount; j++) {
                                    input = input.substring(0, closeAdjust) + ")" + input.substring(closeAdjust);
                                    closeAdjust++;
                                }
                                stemp = closeAdjust;
                            }
                        }
                        // Leaving the loop ends this group; the outer for loop carries on from the
                        // next character after the group's own opening delimiter.
                        break;
                    }
                    if (input.charAt(stemp) == '(' && open == 0) {
                        parenCount++;
                    }
                    if (input.charAt(stemp) == ')' && open == 0) {
                        parenCount--;
                        if (parenCount < 0) {
                            if (!SettingsState.autoBracket) {
                                // Without autoBracket, the reported position is the spot just
                                // after the group start, where the missing '(' would go.
                                throw new Exception(Integer.toString(openat + 1));
                            } else {
                                input = input.substring(0, openat + 1) + "(" + input.substring(openat + 1); //If we find too many closing parentheses, we automatically bring in one parenthesis all the way at the beginning of our open parentheses group
                                // The inserted '(' shifted the current ')' one place right, so
                                // stemp++ keeps the scan on it, and parenCount is reset because
                                // the new '(' pairs with it.
                                stemp++;
                                parenCount = 0;
                            }
                        }
                    }
                    // open is updated after the level-0 checks, so a nested delimiter's own
                    // parentheses never count toward this group's parenCount.
                    if (CalcParser.isOpenDelimiter(input.charAt(stemp))) {
                        open++;
                    }
                    if (CalcParser.isCloseDelimiter(input.charAt(stemp))) {
                        open--;
                    }
                    stemp++;
                }
            }
        }
        // A second pass balances the whole string. For each unmatched ')', a '(' is put at index
        // 0, and i++ keeps i on the same ')'. For example, "a)b" becomes "(a)b" with i moving from
        // 1 to 2.
        open = 0;
        for (int i = 0; i < input.length(); i++) {
            if (input.charAt(i) == '(') {
                open++;
            }
            if (input.charAt(i) == ')') {
                open--;
                if (open < 0) {
                    if (!SettingsState.autoBracket) {
                        // Without autoBracket, an unmatched ')' anywhere is reported as position
                        // 0.
                        throw new Exception(Integer.toString(0));
                    } else {
                        input = "(" + input;
                        i++;
                    }
                    open = 0;
                }
            }
        }
        // Every '(' left open gets a ')' appended at the end; for example, "((a" with open 2
        // becomes "((a))". Without autoBracket, the error position is the string length.
        if (open > 0) {
            if (!SettingsState.autoBracket) {
                throw new Exception(Integer.toString(input.length()));
            } else {
                for (int i = 0; i < open; i++) {
                    input = input + ")";
                }
            }
        }
        return input;
    }

    /**
     * 表达式字符解析
     *
     * @param input 表达式
     * @return Token数组
     * @throws Exception 表达式无效时
     */
    public static Token[] tokenize(String input) throws Exception {
        /*
         * 表达式转为Token并进行一系列的验证处理
         */
        if (input.length() == 0) {
            // Rejecting empty input here lets the later checks read charAt(0) and charAt(length -
            // 1).
            throw new Exception("empty");
        }
        input = insertParens(input);  //Attempts to fix missing parentheses
        // Convert/standardize notation
        for (int i = 0; i < input.length(); i++) {
            if (input.charAt(i) == '\uE86D' && i < input.length() - 1) {
                if (input.charAt(i + 1) == '\u2212') {
                    input = input.substring(0, i + 1) + '-' + input.substring(i + 2);
                }
            }
            if (CalcParser.isSpaceChar(input.charAt(i))) {
                // After a removal the next character moves into slot i, so i is stepped back to
                // test it as well.
                input = input.substring(0, i) + input.substring(i + 1);
                i--;
            }
        }
        // A trailing operator, or a leading binary or postfix operator, is rejected. The message
        // is the 1-based position: the length for the last character, "1" for the first.
        if (CalcParser.isOperator(input.charAt(input.length() - 1))) { //operator on far right
            throw new Exception(Integer.toString(input.length()));
        }
        if (CalcParser.isBinaryOperator(input.charAt(0)) || CalcParser.isPostfixOperator(input.charAt(0))) { //operator on far left
            throw new Exception("1");
        }
        // A leading ',' is handled here because the loop below converts commas only at index 1 and
        // later, since it looks at i + 1.
        if (input.charAt(0) == ',') {
            input = '.' + input.substring(1);
        }
        boolean acceptDecimalsOnly = (input.charAt(input.length() - 1) == '\uea2f' || input.charAt(input.length() - 1) == '\uea30'
                || input.charAt(input.length() - 1) == '\uea31'),
                acceptDecimalsAndFractionsOnly = (input.charAt(input.length() - 1) == '\uea32'
                || input.charAt(input.length() - 1) == '\uea33' || input.charAt(input.length() - 1) == '\uea34');
        // The loop stops one short of the end so that i + 1 is always a valid index. Every
        // rejection reports i + 1, the 1-based position of the offending character. A function
        // character is rejected at any position except the last.
        for (int i = 0; i < input.length() - 1; i++) {
            if (input.charAt(i + 1) == ',') {
                input = input.substring(0, i + 1) + '.' + input.substring(i + 2);
            }
            if (CalcParser.isFunctionChar(input.charAt(i))) {
                throw new Exception(Integer.toString(i + 1));
            }
            if (acceptDecimalsOnly && (input.charAt(i) == '\ue900' || input.charAt(i) == '\ue8fa')) {
                throw new Exception(Integer.toString(i + 1));
            }
            if (acceptDecimalsAndFractionsOnly && input.charAt(i) == '\ue8fa') {
                throw new Exception(Integer.toString(i + 1));
            }
            if (CalcParser.isOperator(input.charAt(i)) && (CalcParser.isBinaryOperator(input.charAt(i + 1)) ||
                    (CalcParser.isCloseParen(input.charAt(i + 1)) && input.charAt(i + 1) != '\u00bb' &&
                            input.charAt(i + 1) != '\ue9f9' && !(input.charAt(i) == '\u231f' && input.charAt(i + 1) == '>')) ||
                    CalcParser.isPostfixOperator(input.charAt(i + 1)))) {
                throw new Exception(Integer.toString(i + 1));
            }
            // An open paren may not be followed directly by a binary operator, a close paren or a
            // postfix operator, so empty parentheses are also rejected here.
            if (CalcParser.isOpenParen(input.charAt(i)) && (CalcParser.isBinaryOperator(input.charAt(i + 1)) || CalcParser.isCloseParen(input.charAt(i + 1)) ||
                    CalcParser.isPostfixOperator(input.charAt(i + 1)))) {
                throw new Exception(Integer.toString(i + 1));
            }
            // An ASCII '-' may not follow a close paren, hex digit, constant symbol or postfix
            // operator, so it is accepted only where the unary-sign handling below can read it.
            if ((CalcParser.isCloseParen(input.charAt(i)) || CalcParser.isHexDigit(input.charAt(i)) || CalcParser.isConstantSymbol(input.charAt(i)) ||
                    CalcParser.isPostfixOperator(input.charAt(i))) && input.charAt(i + 1) == '-') {
                throw new Exception(Integer.toString(i + 1));
            }
            if ((input.charAt(i) == '!' || input.charAt(i) == '\ue9eb') &&
                    (input.charAt(i + 1) == '!' || input.charAt(i + 1) == '\ue9eb')) {
                throw new Exception(Integer.toString(i + 1));
            }
        }
        // A leading sign other than ASCII '-' gets a '0' in front of it, which turns it into a
        // binary operation on zero. A leading '-' is left for the -1 rewrite further down.
        if (CalcParser.isPlusOrMinus(input.charAt(0)) && input.charAt(0) != '-') {
            input = '0' + input;
        }
        for (int i = 0; i < input.length() - 1; i++) {
            if (CalcParser.isOpenParen(input.charAt(i)) || input.charAt(i) == '\u231f') {
                if (input.charAt(i + 1) == '\u2212') {
                    input = input.substring(0, i + 1) + '0' + input.substring(i + 1);
                }
            }
        }

        for (int i = input.length() - 1; i >= 0; i--) {
            if (input.charAt(i) == '\u2019' || input.charAt(i) == '\u201d') {
                for (int j = i - 1; j >= 0; j--) {
                    if (input.charAt(j) == '\u00b0' || input.charAt(j) == '\u2019') {
                        input = input.substring(0, j + 1) + '*' + input.substring(j + 1);
                    }
                    if (input.charAt(j) == '\u00b0') {
                        i = j - 1;
                        break;
                    }
                }
            }
        }


        //Start with the rightmost token and move to the left
        int i;
        // deciCheck counts the characters of the number gathered so far to the right of i. When a
        // symbol is reached, input.substring(i + 1, i + deciCheck + 1) is that number. For "12+3",
        // '3' is pushed when '+' is met, then '+', then "12" at index 0. Tokens pushed right to
        // left come off ts1 in left-to-right order.
        int deciCheck = 0;
        Token currValue;
        TokenStack ts1 = new TokenStack();
        for (i = input.length() - 1; i > -1; i--) {
            if (CalcParser.isOperator(input.charAt(i)) || CalcParser.isConstantSymbol(input.charAt(i)) || CalcParser.isBracket(input.charAt(i)) || CalcParser.isPostfixOperator(input.charAt(i)) ||
                    CalcParser.isKeyboardSymbol(input.charAt(i))) { // end of the line for the right side
                if (!((input.charAt(i) == '-' || input.charAt(i) == '+') && i > 0 &&
                        input.charAt(i - 1) == '\ue86d')) {
                    if (deciCheck != 0) {
                        ts1.pushText(input.substring(i + 1, i + deciCheck + 1));//.. reinsert the number
                        // Each collected number must pass isMixedNumber. Otherwise the error
                        // position is the index just past the number.
                        if (!CalcParser.isMixedNumber(input.substring(i + 1, i + deciCheck + 1))) {
                            throw new Exception(Integer.toString(i + deciCheck + 1));
                        }
                    }
                    ts1.pushChar(input.charAt(i));
                    deciCheck = 0;

                } else {
                    deciCheck++;
                }
            } else if (i == 0) {
                ts1.pushText(input.substring(i, i + deciCheck + 1));
                if (!CalcParser.isMixedNumber(input.substring(i, i + deciCheck + 1))) {
                    throw new Exception(Integer.toString(i + deciCheck + 1));
                }
            } else {
                deciCheck++;
            }
        }
        TokenStack ts2 = new TokenStack();
        currValue = ts1.pop();
        // A leading '-' becomes the number -1 followed by a multiplication marker. The marker is
        // '?' if the next token is a number and '$' otherwise; for example, "-5" becomes -1 ? 5.
        // The marker is pushed after the peeked token so that it pops first.
        if (currValue.kind == '-') {
            currValue = new Token("-1");
            Token following = ts1.pop();
            char n2 = following.kind;
            ts1.pushToken(following);
            if (n2 == '#') {
                ts1.pushChar('?');
            } else {
                ts1.pushChar('$');
            }
        }
        Token nextValue;
        Token following;
        char n2;
        while (true) {
            nextValue = ts1.pop();
            if (nextValue == null) {
                break;
            }
            if ((CalcParser.isOperator(currValue.kind) || CalcParser.isOpenParen(currValue.kind)) && nextValue.kind == '-') {
                nextValue = new Token("-1");
                following = ts1.pop();
                n2 = following.kind;
                ts1.pushToken(following);
                if (n2 == '#') {
                    ts1.pushChar('?');
                } else {
                    ts1.pushChar('$');
                }
            }
            if ((CalcParser.isOperator(currValue.kind) || CalcParser.isOpenParen(currValue.kind)) && nextValue.kind == '\u2212') {
                nextValue = new Token("-1");
                following = ts1.pop();
                n2 = following.kind;
                ts1.pushToken(following);
                if (n2 == '#') {
                    ts1.pushChar('?');
                } else {
                    ts1.pushChar('$');
                }
            }
            if ((CalcParser.isOperator(currValue.kind) || CalcParser.isOpenParen(currValue.kind)) && nextValue.kind == '+') {
                nextValue = new Token("1");
                following = ts1.pop();
                n2 = following.kind;
                ts1.pushToken(following);
                if (n2 == '#') {
                    ts1.pushChar('?');
                } else {
                    ts1.pushChar('$');
                }
            }


            // The four tokens after a number and '{' are peeked and pushed back in the same order.
            // If they form number, separator, number, '}', a '*' goes between the leading number
            // and '{'. Both inner numbers must be non-negative integers without '.' and the
            // leading number must be an integer; otherwise an Exception without a message is
            // thrown.
            if (currValue.kind == '#' && nextValue.kind == '{') {
                Token leftValue = ts1.pop();
                Token divider = ts1.pop();
                Token rightValue = ts1.pop();
                Token closing = ts1.pop();
                ts1.pushToken(closing);
                ts1.pushToken(rightValue);
                ts1.pushToken(divider);
                ts1.pushToken(leftValue);
                if (leftValue.kind == '#' && divider.kind == '\u231F' && rightValue.kind == '#' && closing.kind == '}') {
                    if (leftValue.isConstant() && rightValue.isConstant() && currValue.isValue()) {
                        ts1.pushToken(nextValue);
                        nextValue = new Token('*');
                    } else {
                        throw new Exception();
                    }
                }
            }
            // Implied multiplication is added when a value-ending token is directly followed by a
            // value-starting token. Value-ending tokens are a number, a constant, a close paren
            // other than '>', or a postfix operator. Value-starting tokens are a number, an open
            // paren other than '^' and '<', a keyboard symbol, or a constant. Pushing nextValue
            // back means it is read again on the next pass, so "2(" yields 2 $ ( here.
            if (SettingsState.hiddenMultiplier) {
                if (currValue.kind == '#' || CalcParser.isConstantSymbol(currValue.kind) ||
                        (CalcParser.isCloseParen(currValue.kind) && currValue.kind != '>') || CalcParser.isPostfixOperator(currValue.kind)) {
                    if (nextValue.kind == '#' || (CalcParser.isOpenParen(nextValue.kind) && nextValue.kind != '^' &&
                            nextValue.kind != '<') || CalcParser.isKeyboardSymbol(nextValue.kind) ||
                            CalcParser.isConstantSymbol(nextValue.kind)) { //adds implied multiplication symbol
                        ts1.pushToken(nextValue);
                        nextValue = new Token('$');
                    }
                }
            } else {
                if (currValue.kind == '#' || CalcParser.isConstantSymbol(currValue.kind) ||
                        (CalcParser.isCloseParen(currValue.kind) && currValue.kind != '>') || CalcParser.isPostfixOperator(currValue.kind)) {
                    if (nextValue.kind == '#' || (CalcParser.isOpenParen(nextValue.kind) && nextValue.kind != '^' &&
                            nextValue.kind != '<') || CalcParser.isKeyboardSymbol(nextValue.kind) ||
                            CalcParser.isConstantSymbol(nextValue.kind)) {
                        ts1.pushToken(nextValue);
                        nextValue = new Token('\u00d7');
                    }
                }
            }
            // currValue is stored only after every rewrite that depends on it and the token after
            // it.
            ts2.pushToken(currValue);
            currValue = nextValue;
        }

        // The last token is stored after the loop. ts2 has the rightmost token on top, so filling
        // output from its end restores left-to-right order.
        ts2.pushToken(currValue);
        Token[] output = new Token[ts2.size];
        for (int j = output.length - 1; j >= 0; j--) {
            output[j] = ts2.pop();
        }
        return output;
    }
}
