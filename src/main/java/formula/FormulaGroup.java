/*
 * Turns a marker-encoded formula string into a row of child layout nodes, then sizes, positions,
 * draws and hit-tests that row. The constructor makes four passes. One counts stray top-level ')'
 * characters, one finds where the leading segment ending at the last of them stops, and one counts
 * slots for the child array. The main pass builds each child by scanning from its opening marker
 * to its terminator while tracking CalcParser delimiter nesting. After that, measureWidth runs
 * before measure, measure before place, and place before draw, because each reads scale, extents
 * or baseline values that the previous call stored.
 */
package formula;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import contour.CalcParser;

/**
 * Keeps its children in display order. The constructor sets kind to 1, and the layout methods give
 * special treatment to child kinds 2 and 5 and to children whose hovered flag is set.
 */
public class FormulaGroup extends LayoutNode {
    /**
     * Width of the digit 5 at the current text size, set in measureWidth. It is the width reserved
     * for the marker glyph and the lowest width measureWidth returns.
     */
    float spaceWidth;
    /**
     * When true, measureWidth adds no marker width and draw skips the marker glyph entirely.
     */
    public boolean hideMarker = false;
    /**
     * Read only by draw. When startIndex equals endIndex, setting this sends draw down its first
     * branch, so the marker is drawn only if a first child exists and has kind 5.
     */
    public boolean forceMarker = false;
    /**
     * Filled by the constructor in slot order. Its length comes from the counting pre-passes, not
     * from the build pass.
     */
    LayoutNode[] children;
    /**
     * Value of LayoutNode.idCounter just before the children were built. drawSelection and hitTest
     * use it as this group's own position.
     */
    int startIndex;
    /**
     * Value of LayoutNode.idCounter after all children were built. When it equals startIndex the
     * counter did not move during construction, and measureWidth and draw then treat the group as
     * empty.
     */
    int endIndex;

    /**
     * Builds the children from formula and passes fPaint to every child. The passes must agree
     * with each other: the array is sized by the counting passes, and the build pass stops
     * advancing its slot index once that index reaches the array length.
     */
    public FormulaGroup(String formula, Paint fPaint) {
        kind = 1;
        paint = fPaint;
        // Count the closing parentheses at top level that have no opening partner.
        int unmatchedClose = 0;
        // depth follows the nesting of all CalcParser delimiters. depth2 counts '(' minus ')' seen
        // while depth is zero, so only top-level parentheses are paired.
        int depth = 0;
        int depth2 = 0;
        for (int i = 0; i < formula.length(); i++) {
            if (CalcParser.isOpenDelimiter(formula.charAt(i))) {
                depth++;
            }
            if (CalcParser.isCloseDelimiter(formula.charAt(i))) {
                depth--;
            }
            if (formula.charAt(i) == '(' && depth == 0) {
                depth2++;
            }
            if (formula.charAt(i) == ')' && depth == 0) {
                depth2--;
                // A ')' with no open partner is recorded, and depth2 is clamped back to zero so
                // that a later '(' opens a new pair instead of cancelling the stray one. Example
                // while depth stays zero: for ')()' the first ')' sets unmatchedClose to 1, then
                // '(' and ')' take depth2 to 1 and back to 0, leaving unmatchedClose at 1.
                if (depth2 < 0) {
                    depth2 = 0;
                    unmatchedClose++;
                }
            }
        }
        // textStart is where child counting begins. count starts at 1 when a leading segment
        // exists, which reserves that segment's slot.
        int textStart = 0;
        int count = 0;
        // This search runs only when stray ')' exist. Otherwise counting starts at index 0 with no
        // reserved slot.
        if (unmatchedClose > 0) {
            // depth3 starts one below the stray count and is never clamped, so it reaches zero
            // only at the last stray ')'. Example for 'a)b)c' with depth4 at zero throughout:
            // depth3 starts at 1, the first ')' fails the test and drops depth3 to 0, and the
            // second ')' passes, giving textStart 4 and count 1.
            int depth3 = unmatchedClose - 1;
            int depth4 = 0;
            for (int i2 = 0; i2 < formula.length(); i2++) {
                // The end test runs before this character updates the counters, so the ')' that
                // ends the segment is not itself counted.
                if (formula.charAt(i2) == ')' && depth4 == 0 && depth3 == 0) {
                    textStart = i2 + 1;
                    count = 1;
                    break;
                }
                if (CalcParser.isOpenDelimiter(formula.charAt(i2))) {
                    depth4++;
                }
                if (CalcParser.isCloseDelimiter(formula.charAt(i2))) {
                    depth4--;
                }
                if (formula.charAt(i2) == '(' && depth4 == 0) {
                    depth3++;
                }
                if (formula.charAt(i2) == ')' && depth4 == 0) {
                    depth3--;
                }
            }
        }
        // Count the child nodes that follow the leading segment.
        for (int i3 = textStart; i3 < formula.length(); i3++) {
            // A top-level '(' takes one slot whether or not its ')' is found. This matches the
            // build pass, which makes an open segment for an unclosed '('.
            if (formula.charAt(i3) == '(') {
                int depth5 = 0;
                int depth6 = 0;
                int i5 = i3 + 1;
                while (i5 < formula.length()
                        && !(formula.charAt(i5) == ')' && depth5 == 0 && depth6 == 0)) {
                    if (CalcParser.isOpenDelimiter(formula.charAt(i5))) {
                        depth5++;
                    }
                    if (CalcParser.isCloseDelimiter(formula.charAt(i5))) {
                        depth5--;
                    }
                    if (formula.charAt(i5) == '(' && depth5 == 0) {
                        depth6++;
                    }
                    if (formula.charAt(i5) == ')' && depth5 == 0) {
                        depth6--;
                    }
                    i5++;
                }
                count++;
                // Moves to the closing ')' or, if none was found, to the last index, so the loop
                // increment either steps past it or ends the scan.
                i3 = i5 < formula.length() ? i5 : formula.length() - 1;
            } else if (CalcParser.isOpenDelimiter(formula.charAt(i3))) {
                // Any other CalcParser open delimiter takes a slot only if a CalcParser close
                // delimiter is found at nesting zero. Otherwise i3 is unchanged and the characters
                // after it are counted one by one.
                int depth5 = 0;
                for (int i4 = i3 + 1; i4 < formula.length(); i4++) {
                    if (CalcParser.isCloseDelimiter(formula.charAt(i4)) && depth5 == 0) {
                        count++;
                        // Resume after the closing delimiter so its contents are not counted
                        // again.
                        i3 = i4;
                        break;
                    }
                    if (CalcParser.isOpenDelimiter(formula.charAt(i4))) {
                        depth5++;
                    }
                    if (CalcParser.isCloseDelimiter(formula.charAt(i4))) {
                        depth5--;
                    }
                }
            } else {
                // Every other character counts as one slot.
                count++;
            }
        }
        // Slots are filled in order by index. A construct whose terminator is never found makes
        // no child and takes no slot, as in the pre-count.
        this.children = new LayoutNode[count];
        // Snapshot taken before any child is constructed, compared with endIndex after the loop.
        this.startIndex = LayoutNode.idCounter;
        // index is the next free slot. depth7 is the delimiter depth shared by the scan of
        // whichever construct is being read, and it is reset to zero after each one.
        int index = 0;
        int depth7 = 0;
        // Each branch that builds a construct sets i6 to the construct's last character, so the
        // loop increment continues with the character after it.
        for (int i6 = 0; i6 < formula.length(); i6++) {
            // Taken while counted stray ')' remain. The leading segment is built here and
            // unmatchedClose is then zeroed, so later characters go through the switch.
            if (unmatchedClose > 0) {
                // Everything up to the unmatched ')' becomes a closing bracket segment.
                unmatchedClose--;
                // The counter logic here matches the second pre-pass. unmatchedClose was just
                // decremented, so it reaches zero on the last stray ')'. The substring before that
                // ')' becomes the MODE_NONE segment, and the ')' itself is consumed.
                for (int i8 = 0; i8 < formula.length(); i8++) {
                    if (formula.charAt(i8) == ')' && depth7 == 0 && unmatchedClose == 0) {
                        // Example: for 'a)b', when 'a' is not a CalcParser delimiter, one stray
                        // ')' was counted and then decremented to 0. The ')' at index 1 ends the
                        // segment 'a', i6 becomes 1, and the next iteration makes a TextNode for
                        // 'b', filling both counted slots.
                        this.children[index] = new BracketSegment(formula.substring(0, i8), fPaint, BracketSegment.MODE_NONE);
                        index++;
                        // The outer increment then resumes right after the consumed ')'.
                        i6 = i8;
                        unmatchedClose = 0;
                        depth7 = 0;
                        break;
                    }
                    if (CalcParser.isOpenDelimiter(formula.charAt(i8))) {
                        depth7++;
                    }
                    if (CalcParser.isCloseDelimiter(formula.charAt(i8))) {
                        depth7--;
                    }
                    if (formula.charAt(i8) == '(' && depth7 == 0) {
                        unmatchedClose++;
                    }
                    if (formula.charAt(i8) == ')' && depth7 == 0) {
                        unmatchedClose--;
                    }
                }
            } else {
                // Each case below scans from just after its marker to a terminator found while
                // depth7 is zero. The terminator test runs before the depth update, so terminators
                // inside nested delimiters are skipped. If the terminator is never found, the slot
                // stays null and i6 is unchanged, so the following characters are read on their
                // own.
                switch (formula.charAt(i6)) {
                    case '&': {
                        // The text between '&' and the next top-level ';', excluding both, becomes
                        // a BarSegment.
                        int start = i6 + 1;
                        for (int i8 = start; i8 < formula.length(); i8++) {
                            if (formula.charAt(i8) == ';' && depth7 == 0) {
                                this.children[index] = new BarSegment(formula.substring(start, i8), fPaint);
                                i6 = i8;
                                break;
                            }
                            if (CalcParser.isOpenDelimiter(formula.charAt(i8))) {
                                depth7++;
                            }
                            if (CalcParser.isCloseDelimiter(formula.charAt(i8))) {
                                depth7--;
                            }
                        }
                        break;
                    }
                    case '(': {
                        // closed records whether a matching ')' was found. Unlike the other
                        // constructs, an unclosed '(' still produces a child.
                        boolean closed = false;
                        int start2 = i6 + 1;
                        for (int i10 = start2; i10 < formula.length(); i10++) {
                            // unmatchedClose serves as the parenthesis depth here
                            if (formula.charAt(i10) == ')' && depth7 == 0 && unmatchedClose == 0) {
                                // Closed parentheses give a MODE_FULL segment holding the text
                                // between them. For '(ab)' the content is 'ab' and i6 lands on the
                                // ')'.
                                this.children[index] = new BracketSegment(formula.substring(start2, i10), fPaint, BracketSegment.MODE_FULL);
                                i6 = i10;
                                closed = true;
                                break;
                            }
                            if (CalcParser.isOpenDelimiter(formula.charAt(i10))) {
                                depth7++;
                            }
                            if (CalcParser.isCloseDelimiter(formula.charAt(i10))) {
                                depth7--;
                            }
                            if (formula.charAt(i10) == '(' && depth7 == 0) {
                                unmatchedClose++;
                            }
                            if (formula.charAt(i10) == ')' && depth7 == 0) {
                                unmatchedClose--;
                            }
                        }
                        if (!closed) {
                            // Steps past '(' so that the open segment holds only the rest of the
                            // string, then jumps to the end because that segment consumed
                            // everything. For '(ab' the result is 'ab' in MODE_OPEN.
                            i6++;
                            this.children[index] = new BracketSegment(formula.substring(i6), fPaint, BracketSegment.MODE_OPEN);
                            i6 = formula.length() - 1;
                        }
                        break;
                    }
                    case '^': {
                        int start3 = i6 + 1;
                        for (int i11 = start3; i11 < formula.length(); i11++) {
                            if (formula.charAt(i11) == '\u00bf' && depth7 == 0) {
                                this.children[index] = new OverlineNode(formula.substring(start3, i11), fPaint);
                                i6 = i11;
                                break;
                            }
                            if (CalcParser.isOpenDelimiter(formula.charAt(i11))) {
                                depth7++;
                            }
                            if (CalcParser.isCloseDelimiter(formula.charAt(i11))) {
                                depth7--;
                            }
                        }
                        break;
                    }
                    case '{': {
                        String tag = "";
                        int start5 = i6 + 1;
                        int bodyStart = 0;
                        for (int i13 = start5; i13 < formula.length(); i13++) {
                            if (formula.charAt(i13) == '\u231f' && depth7 == 0) {
                                tag = formula.substring(start5, i13);
                                bodyStart = i13 + 1;
                            }
                            if (formula.charAt(i13) == '}' && depth7 == 0) {
                                // The body runs from bodyStart to the '}', where i6 then points.
                                this.children[index] = new StackNode(tag, formula.substring(bodyStart, i13), fPaint);
                                i6 = i13;
                                break;
                            }
                            if (CalcParser.isOpenDelimiter(formula.charAt(i13))) {
                                depth7++;
                            }
                            if (CalcParser.isCloseDelimiter(formula.charAt(i13))) {
                                depth7--;
                            }
                        }
                        break;
                    }
                    case '\u0392':
                    case '\ue891':
                    case '\ue892':
                    case '\ue893':
                    case '\ue894':
                    case '\ue895':
                    case '\ue896':
                    case '\ue897':
                    case '\ue898':
                    case '\ue899':
                    case '\ue908':
                    case '\ue909':
                    case '\ue90a':
                    case '\ue916':
                    case '\ue917':
                    case '\ue91b':
                    case '\ue92c':
                    case '\ue959':
                    case '\ue95a':
                    case '\ue95b':
                    case '\ue9c3':
                    case '\ue9c4':
                    case '\ue9c5':
                    case '\ue9c6':
                    case '\ue9c9':
                    case '\ue9ca':
                    case '\uea38':
                    case '\uea39':
                    case '\uea3a':
                    case '\uea3b':
                    case '\uea3c':
                    case '\uea3d':
                    case '\uea58':
                    case '\uea59':
                    case '\uea73':
                    case '\uea74':
                    case '\uea75':
                    case '\uea76':
                    case '\uea7b':
                    case '\uea7c':
                    case '\uea7d':
                    case '\uea7e':
                    case '\uea7f':
                    case '\uea80':
                    case '\uea81':
                    case '\uea82':
                    case '\uea83':
                    case '\uea84':
                    case '\uea85':
                    case '\uea86':
                    case '\uea87':
                    case '\uea88':
                    case '\uea89':
                    case '\uea8a':
                    case '\uea8b':
                    case '\uea8c':
                    case '\uea8d':
                    case '\uea8e':
                    case '\uea8f':
                    case '\uea90':
                    case '\uea91':
                    case '\uea92':
                    case '\uea93':
                    case '\uea94':
                    case '\uea95':
                    case '\uea96':
                    case '\uea97':
                    case '\uea98':
                    case '\uea99':
                    case '\uea9a':
                    case '\uea9b':
                    case '\uea9c':
                    case '\uea9d':
                    case '\uea9e':
                    case '\uea9f':
                    case '\ueaa0':
                    case '\ueaa1':
                    case '\ueaa2':
                    case '\ueaa3':
                    case '\ueaa4': {
                        // Number of arguments taken by the function symbol.
                        int id;
                        switch (formula.charAt(i6)) {
                            case '\ue894':
                            case '\ue91b':
                            case '\ue959':
                            case '\ue95a':
                            case '\ue95b':
                                id = 1;
                                break;
                            case '\u0392':
                            case '\ue891':
                            case '\ue892':
                            case '\ue893':
                            case '\ue895':
                            case '\ue9c3':
                            case '\ue9ca':
                            case '\uea38':
                            case '\uea39':
                            case '\uea3a':
                            case '\uea58':
                            case '\uea59':
                            case '\uea73':
                            case '\uea74':
                            case '\uea75':
                            case '\uea76':
                            case '\uea81':
                            case '\uea82':
                            case '\uea83':
                            case '\uea84':
                            case '\uea85':
                            case '\uea86':
                            case '\uea8a':
                            case '\uea8b':
                            case '\uea8c':
                            case '\uea8d':
                            case '\uea8e':
                            case '\uea8f':
                            case '\uea90':
                            case '\uea91':
                            case '\uea92':
                                id = 2;
                                break;
                            case '\ue898':
                            case '\ue899':
                            case '\ue908':
                            case '\ue90a':
                            case '\ue916':
                            case '\ue917':
                            case '\ue92c':
                            case '\ue9c4':
                            case '\uea3b':
                            case '\uea3c':
                            case '\uea3d':
                            case '\uea7b':
                            case '\uea7c':
                            case '\uea7d':
                            case '\uea7e':
                            case '\uea7f':
                            case '\uea80':
                            case '\uea87':
                            case '\uea88':
                            case '\uea89':
                            case '\uea93':
                            case '\uea94':
                            case '\uea95':
                            case '\uea99':
                            case '\uea9a':
                            case '\uea9b':
                            case '\uea9c':
                            case '\uea9d':
                            case '\uea9e':
                            case '\uea9f':
                            case '\ueaa0':
                            case '\ueaa1':
                            case '\ueaa2':
                            case '\ueaa3':
                            case '\ueaa4':
                                id = 3;
                                break;
                            case '\ue896':
                            case '\ue897':
                            case '\ue909':
                            case '\ue9c5':
                            case '\ue9c9':
                            case '\uea96':
                            case '\uea97':
                            case '\uea98':
                                id = 4;
                                break;
                            case '\ue902':
                            case '\ue9c6':
                                id = 5;
                                break;
                            default:
                                id = 0;
                                break;
                        }
                        String[] parts = new String[id];
                        int start7 = i6 + 1;
                        int index2 = 0;
                        for (int i15 = start7; i15 < formula.length(); i15++) {
                            if (formula.charAt(i15) == '\u231f' && depth7 == 0) {
                                parts[index2] = formula.substring(start7, i15);
                                start7 = i15 + 1;
                                index2++;
                            }
                            if (formula.charAt(i15) == '\u1edb' && depth7 == 0) {
                                parts[index2] = formula.substring(start7, i15);
                                this.children[index] = new BracketNode2(parts, formula.charAt(i6), fPaint);
                                i6 = i15;
                                break;
                            }
                            if (CalcParser.isOpenDelimiter(formula.charAt(i15))) {
                                depth7++;
                            }
                            if (CalcParser.isCloseDelimiter(formula.charAt(i15))) {
                                depth7--;
                            }
                        }
                        break;
                    }
                    case '\u221a': {
                        // The text after the marker up to the next top-level '@' becomes a
                        // RadicalNode.
                        int start4 = i6 + 1;
                        for (int i12 = start4; i12 < formula.length(); i12++) {
                            if (formula.charAt(i12) == '@' && depth7 == 0) {
                                this.children[index] = new RadicalNode(formula.substring(start4, i12), fPaint);
                                i6 = i12;
                                break;
                            }
                            if (CalcParser.isOpenDelimiter(formula.charAt(i12))) {
                                depth7++;
                            }
                            if (CalcParser.isCloseDelimiter(formula.charAt(i12))) {
                                depth7--;
                            }
                        }
                        break;
                    }
                    case '\u2308':
                    case '\u230a':
                    case '\uea57': {
                        int delimType = 2;
                        int start6 = i6 + 1;
                        switch (formula.charAt(i6)) {
                            case '\u2308':
                                delimType = 1;
                                break;
                            case '\u230a':
                                delimType = 0;
                                break;
                        }
                        for (int i14 = start6; i14 < formula.length(); i14++) {
                            if (formula.charAt(i14) == ';' && depth7 == 0) {
                                this.children[index] = new BracketNode3(formula.substring(start6, i14), fPaint, delimType);
                                i6 = i14;
                                break;
                            }
                            if (CalcParser.isOpenDelimiter(formula.charAt(i14))) {
                                depth7++;
                            }
                            if (CalcParser.isCloseDelimiter(formula.charAt(i14))) {
                                depth7--;
                            }
                        }
                        break;
                    }
                    case '\ue8bf':
                    case '\ue8c0':
                    case '\ue8c1':
                    case '\ue8c2':
                    case '\ue8c3':
                    case '\ue905':
                    case '\ue906':
                    case '\ue913':
                    case '\ue9df': {
                        int start19 = i6 + 1;
                        for (int i26 = start19; i26 < formula.length(); i26++) {
                            if (formula.charAt(i26) == '\u00bb' && depth7 == 0) {
                                this.children[index] = new BracketedRow(formula.substring(start19, i26), formula.charAt(i6), fPaint);
                                i6 = i26;
                                break;
                            }
                            if (CalcParser.isOpenDelimiter(formula.charAt(i26))) {
                                depth7++;
                            }
                            if (CalcParser.isCloseDelimiter(formula.charAt(i26))) {
                                depth7--;
                            }
                        }
                        break;
                    }
                    case '\ue902':
                    case '\ue9f5': {
                        int id2 = 0;
                        int start8 = i6 + 1;
                        switch (formula.charAt(i6)) {
                            case '\ue902':
                                id2 = 5;
                                break;
                            case '\ue9f5':
                                id2 = 4;
                                break;
                        }
                        String[] parts2 = new String[id2];
                        int index3 = 0;
                        for (int i16 = start8; i16 < formula.length(); i16++) {
                            if (formula.charAt(i16) == '\u231f' && depth7 == 0) {
                                parts2[index3] = formula.substring(start8, i16);
                                start8 = i16 + 1;
                                index3++;
                            }
                            if (formula.charAt(i16) == '\ue9f9' && depth7 == 0) {
                                parts2[index3] = formula.substring(start8, i16);
                                this.children[index] = new BracketNode2(parts2, formula.charAt(i6), fPaint);
                                i6 = i16;
                                break;
                            }
                            if (CalcParser.isOpenDelimiter(formula.charAt(i16))) {
                                depth7++;
                            }
                            if (CalcParser.isCloseDelimiter(formula.charAt(i16))) {
                                depth7--;
                            }
                        }
                        break;
                    }
                    case '\ue92d': {
                        // The content up to the next top-level ';' becomes a BracketNode.
                        int start9 = i6 + 1;
                        for (int i17 = start9; i17 < formula.length(); i17++) {
                            if (formula.charAt(i17) == ';' && depth7 == 0) {
                                this.children[index] = new BracketNode(formula.substring(start9, i17), fPaint);
                                i6 = i17;
                                break;
                            }
                            if (CalcParser.isOpenDelimiter(formula.charAt(i17))) {
                                depth7++;
                            }
                            if (CalcParser.isCloseDelimiter(formula.charAt(i17))) {
                                depth7--;
                            }
                        }
                        break;
                    }
                    case '\ue93e': {
                        String tag2 = "";
                        int start10 = i6 + 1;
                        int bodyStart2 = 0;
                        for (int i18 = start10; i18 < formula.length(); i18++) {
                            if (formula.charAt(i18) == '\u231f' && depth7 == 0) {
                                tag2 = formula.substring(start10, i18);
                                bodyStart2 = i18 + 1;
                            }
                            if (formula.charAt(i18) == ':' && depth7 == 0) {
                                this.children[index] = new RootNode(tag2, formula.substring(bodyStart2, i18), fPaint);
                                i6 = i18;
                                break;
                            }
                            if (CalcParser.isOpenDelimiter(formula.charAt(i18))) {
                                depth7++;
                            }
                            if (CalcParser.isCloseDelimiter(formula.charAt(i18))) {
                                depth7--;
                            }
                        }
                        break;
                    }
                    case '\ue93f':
                    case '\ueaa6':
                    case '\ueb37':
                    case '\ueb3c': {
                        // p is a single character chosen from a fixed code for each marker and
                        // goes to SubscriptNode as its first argument.
                        String p;
                        switch (formula.charAt(i6)) {
                            case '\ue93f':
                                p = String.valueOf((char) 59521);
                                break;
                            case '\ueaa6':
                                p = String.valueOf((char) 60070);
                                break;
                            case '\ueb37':
                                p = String.valueOf((char) 60215);
                                break;
                            case '\ueb3c':
                                p = String.valueOf((char) 60220);
                                break;
                            default:
                                p = "";
                                break;
                        }
                        int start11 = i6 + 1;
                        String tag3 = "";
                        int start12 = 0;
                        for (int i19 = start11; i19 < formula.length(); i19++) {
                            if (formula.charAt(i19) == '\u231f' && depth7 == 0) {
                                tag3 = formula.substring(start11, i19);
                                start12 = i19 + 1;
                            }
                            if (formula.charAt(i19) == '\u00a1' && depth7 == 0) {
                                this.children[index] = new SubscriptNode(p, tag3, formula.substring(start12, i19), fPaint);
                                i6 = i19;
                                break;
                            }
                            if (CalcParser.isOpenDelimiter(formula.charAt(i19))) {
                                depth7++;
                            }
                            if (CalcParser.isCloseDelimiter(formula.charAt(i19))) {
                                depth7--;
                            }
                        }
                        break;
                    }
                    case '\ue961':
                    case '\ue962': {
                        int amount = 0;
                        int start13 = i6 + 1;
                        switch (formula.charAt(i6)) {
                            case '\ue961':
                                amount = 4;
                                break;
                            case '\ue962':
                                amount = 5;
                                break;
                        }
                        String[] parts3 = new String[amount];
                        int index4 = 0;
                        for (int i20 = start13; i20 < formula.length(); i20++) {
                            if (formula.charAt(i20) == '\u231f' && depth7 == 0) {
                                parts3[index4] = formula.substring(start13, i20);
                                start13 = i20 + 1;
                                index4++;
                            }
                            if (formula.charAt(i20) == '\ue963' && depth7 == 0) {
                                parts3[index4] = formula.substring(start13, i20);
                                this.children[index] = new PiecewiseNode(parts3, formula.charAt(i6), fPaint);
                                i6 = i20;
                                break;
                            }
                            if (CalcParser.isOpenDelimiter(formula.charAt(i20))) {
                                depth7++;
                            }
                            if (CalcParser.isCloseDelimiter(formula.charAt(i20))) {
                                depth7--;
                            }
                        }
                        break;
                    }
                    case '\ue964': {
                        int start14 = i6 + 1;
                        for (int i21 = start14; i21 < formula.length(); i21++) {
                            if (formula.charAt(i21) == '\u1edb' && depth7 == 0) {
                                this.children[index] = new UnderlineSegment(formula.substring(start14, i21), fPaint);
                                i6 = i21;
                                break;
                            }
                            if (CalcParser.isOpenDelimiter(formula.charAt(i21))) {
                                depth7++;
                            }
                            if (CalcParser.isCloseDelimiter(formula.charAt(i21))) {
                                depth7--;
                            }
                        }
                        break;
                    }
                    case '\ue9bf': {
                        String tag4 = String.valueOf(formula.charAt(i6));
                        int start15 = i6 + 1;
                        for (int i22 = start15; i22 < formula.length(); i22++) {
                            if (formula.charAt(i22) == '\u1edb' && depth7 == 0) {
                                this.children[index] = new LabeledNode(formula.substring(start15, i22), tag4, fPaint);
                                i6 = i22;
                                break;
                            }
                            if (CalcParser.isOpenDelimiter(formula.charAt(i22))) {
                                depth7++;
                            }
                            if (CalcParser.isCloseDelimiter(formula.charAt(i22))) {
                                depth7--;
                            }
                        }
                        break;
                    }
                    case '\ue9c7':
                    case '\ue9c8': {
                        int amount2 = 0;
                        int start16 = i6 + 1;
                        switch (formula.charAt(i6)) {
                            case '\ue9c7':
                                amount2 = 6;
                                break;
                            case '\ue9c8':
                                amount2 = 12;
                                break;
                        }
                        String[] parts4 = new String[amount2];
                        int index5 = 0;
                        for (int i23 = start16; i23 < formula.length(); i23++) {
                            if (formula.charAt(i23) == '\u231f' && depth7 == 0) {
                                parts4[index5] = formula.substring(start16, i23);
                                start16 = i23 + 1;
                                index5++;
                            }
                            if (formula.charAt(i23) == '\u1edb' && depth7 == 0) {
                                parts4[index5] = formula.substring(start16, i23);
                                this.children[index] = new BracketGroup(parts4, formula.charAt(i6), fPaint);
                                i6 = i23;
                                break;
                            }
                            if (CalcParser.isOpenDelimiter(formula.charAt(i23))) {
                                depth7++;
                            }
                            if (CalcParser.isCloseDelimiter(formula.charAt(i23))) {
                                depth7--;
                            }
                        }
                        break;
                    }
                    case '\uea3e': {
                        // The content up to the next top-level ';' becomes a TallBarsNode.
                        int start17 = i6 + 1;
                        for (int i24 = start17; i24 < formula.length(); i24++) {
                            if (formula.charAt(i24) == ';' && depth7 == 0) {
                                this.children[index] = new TallBarsNode(formula.substring(start17, i24), fPaint);
                                i6 = i24;
                                break;
                            }
                            if (CalcParser.isOpenDelimiter(formula.charAt(i24))) {
                                depth7++;
                            }
                            if (CalcParser.isCloseDelimiter(formula.charAt(i24))) {
                                depth7--;
                            }
                        }
                        break;
                    }
                    case '\uea78': {
                        int amount3 = 0;
                        int start18 = i6 + 1;
                        switch (formula.charAt(i6)) {
                            case '\uea78':
                                amount3 = 2;
                                break;
                        }
                        boolean flag2 = false;
                        String tag5 = "";
                        String[] parts5 = new String[amount3];
                        int index6 = 0;
                        for (int i25 = start18; i25 < formula.length(); i25++) {
                            if (formula.charAt(i25) == '\u231f' && depth7 == 0 && flag2) {
                                parts5[index6] = formula.substring(start18, i25);
                                start18 = i25 + 1;
                                index6++;
                            }
                            // The first separator ends the tag, later ones split the arguments.
                            if (formula.charAt(i25) == '\u231f' && depth7 == 0 && !flag2) {
                                tag5 = formula.substring(start18, i25);
                                start18 = i25 + 1;
                                flag2 = true;
                            }
                            if (formula.charAt(i25) == '\u1edb' && depth7 == 0) {
                                parts5[index6] = formula.substring(start18, i25);
                                this.children[index] = new ImplicitSolver(tag5, parts5, formula.charAt(i6), fPaint);
                                i6 = i25;
                                break;
                            }
                            if (CalcParser.isOpenDelimiter(formula.charAt(i25))) {
                                depth7++;
                            }
                            if (CalcParser.isCloseDelimiter(formula.charAt(i25))) {
                                depth7--;
                            }
                        }
                        break;
                    }
                    default:
                        // Any other character becomes a one-character TextNode, and i6 is not
                        // moved.
                        this.children[index] = new TextNode(formula.substring(i6, i6 + 1), fPaint);
                        break;
                }
                // index advances only when this iteration filled its slot, so an unterminated
                // construct leaves the slot free for the next character. The length check keeps
                // index within the array.
                if (index < this.children.length && this.children[index] != null) {
                    index++;
                }
                // Resets for the next construct. unmatchedClose doubles as the parenthesis depth
                // in the '(' case, and a scan that missed its terminator can leave depth7 nonzero.
                unmatchedClose = 0;
                depth7 = 0;
            }
        }
        // Snapshot taken after all children exist. It equals startIndex only if building the
        // children left the counter unchanged.
        this.endIndex = LayoutNode.idCounter;
    }

    /**
     * Computes vertical extents from the children and returns height, ascent and descent. ascent
     * and descent start at scale, so the group is never shorter than 2 * scale, and each child,
     * measured in order, can only raise them. Example: with scale 10 and one child returning
     * ascent 12 and descent 4, the result is ascent 12, descent 10 and height 22.
     */
    @Override
    public float[] measure() {
        this.descent = this.scale;
        this.ascent = this.scale;
        // childDepth starts at -0.4 * scale for a kind-5 child in first position, and prevAscent
        // starts at 0 for a hovered first child. Both keep their last value across iterations.
        float childDepth = -0.4f * this.scale;
        float prevAscent = 0.0f;
        for (int i = 0; i < this.children.length; i++) {
            if (this.children[i].kind == 5) {
                if (i > 0) {
                    // A kind-5 child gets its descent preset from the previous sibling, which was
                    // measured earlier in this loop: that sibling's ascent minus 1.4 * scale. With
                    // scale 10 and a previous ascent of 12 the preset is -2.
                    childDepth = this.children[i - 1].ascent - (1.4f * this.scale);
                }
                this.children[i].descent = childDepth;
                float[] childSize = this.children[i].measure();
                this.ascent = Math.max(this.ascent, childSize[1]);
                this.descent = Math.max(this.descent, childSize[2]);
            } else if (this.children[i].hovered) {
                if (i > 0) {
                    // A hovered child is preset the same way but offset by one scale instead of
                    // 1.4. With scale 10 and a previous ascent of 12 it gets 2.
                    prevAscent = this.children[i - 1].ascent - this.scale;
                }
                this.children[i].descent = prevAscent;
                float[] childSize2 = this.children[i].measure();
                this.ascent = Math.max(this.ascent, childSize2[1]);
                this.descent = Math.max(this.descent, childSize2[2]);
            } else {
                float[] childSize3 = this.children[i].measure();
                this.ascent = Math.max(this.ascent, childSize3[1]);
                this.descent = Math.max(this.descent, childSize3[2]);
            }
        }
        this.height = this.ascent + this.descent;
        return new float[]{this.height, this.ascent, this.descent};
    }

    @Override
    public float getWidth() {
        return this.width;
    }

    @Override
    public float measureWidth(float newScale, boolean hovered) {
        this.scale = newScale;
        this.width = 0.0f;
        for (LayoutNode layoutNode : this.children) {
            this.width += layoutNode.measureWidth(newScale, hovered);
        }
        // The text size is set before measureText so that spaceWidth matches the size draw uses
        // for the marker.
        this.paint.setTextSize(LayoutNode.textScale * this.scale);
        this.spaceWidth = this.paint.measureText("5");
        // startIndex is compared first, so children[0] is read only when the counter moved.
        // Example: with the counter unchanged and no children, width becomes just spaceWidth, and
        // a group whose first child has kind 5 gets the same extra space ahead of it.
        if (!this.hideMarker && (this.startIndex == this.endIndex || this.children[0].kind == 5)) {
            this.width += this.spaceWidth;
        }
        return Math.max(this.width, this.spaceWidth);
    }

    @Override
    public void place(float baseX, float offsetX, float offsetY) {
        this.bottom = this.ascent + this.scale;
        this.clipWidth = this.descent - this.scale;
        this.baseline = (this.descent + baseX) - this.scale;
        float childX = this.baseline + (this.scale * 0.6f);
        for (int i = 0; i < this.children.length; i++) {
            // Kind-2 children sit one scale above the baseline, kind-5 children go at childX with
            // the baseline as the third argument, and all others sit on the baseline.
            if (this.children[i].kind == 2) {
                this.children[i].place(this.baseline + this.scale, 0.0f, 0.0f);
            } else if (this.children[i].kind == 5) {
                if (i > 0) {
                    // After the first position, a kind-5 child is placed from its previous
                    // sibling's bottom, read after that sibling was placed earlier in this loop. A
                    // kind-5 child in first position uses baseline + 0.6 * scale.
                    childX = this.children[i - 1].bottom - (1.4f * this.scale);
                }
                this.children[i].place(childX, 0.0f, this.baseline);
            } else {
                this.children[i].place(this.baseline, 0.0f, 0.0f);
            }
        }
    }

    @Override
    public void draw(float startX, Canvas canvas, float topY, float scale, float baseX, float offsetX, RectF textBounds) {
        // NaN means the caller passed no vertical bounds. They are then derived from this group's
        // own bottom and clipWidth around its baseline, and the children receive them afterwards
        // through bounds.
        if (Float.isNaN(baseX)) {
            baseX = topY + (-((this.baseline + this.bottom) * scale));
        }
        if (Float.isNaN(offsetX)) {
            offsetX = topY + (-((this.baseline - this.clipWidth) * scale));
        }
        // bounds is what hitTest checks and what children receive as their top and bottom.
        // labelBounds spans two scales above the baseline and is where drawSelection draws the
        // caret.
        this.bounds.set(startX, baseX, this.width + startX, offsetX);
        this.labelBounds.set(startX, topY + (-((this.baseline + (2.0f * this.scale)) * scale)), this.width + startX, topY + (-(this.baseline * scale)));
        this.paint.setTextSize(LayoutNode.textScale * this.scale);
        // The marker is drawn, and startX moves past it, in the same two cases for which
        // measureWidth reserved space, except that forceMarker changes the empty case as described
        // on its field.
        if (!this.hideMarker) {
            if (this.startIndex != this.endIndex || this.forceMarker) {
                if (this.children.length > 0 && this.children[0].kind == 5) {
                    canvas.drawText(String.valueOf('\ue946'), startX, topY - ((this.baseline + (this.scale * 0.32f)) * scale), this.paint);
                    startX += this.spaceWidth;
                }
            } else {
                canvas.drawText(String.valueOf('\ue946'), startX, topY - ((this.baseline + (this.scale * 0.32f)) * scale), this.paint);
                startX += this.spaceWidth;
            }
        }
        for (LayoutNode layoutNode : this.children) {
            // Children whose box lies outside textBounds are not drawn, but startX still advances
            // by their width so that later children keep their positions.
            if (textBounds.intersects(startX, topY + (-(layoutNode.bottom * scale)), layoutNode.getWidth() + startX, topY + (-(layoutNode.clipWidth * scale)))) {
                layoutNode.draw(startX, canvas, topY, scale, this.bounds.top, this.bounds.bottom, textBounds);
            }
            startX += layoutNode.getWidth();
        }
    }

    @Override
    public void drawSelection(int currentOffset, Paint paint, Canvas canvas) {
        if (this.startIndex == currentOffset) {
            paint.setStrokeWidth(LayoutNode.strokeScale * this.scale);
            canvas.drawLine(this.labelBounds.left, this.labelBounds.top, this.labelBounds.left, this.labelBounds.bottom, paint);
            LayoutNode.cursorPoint.set(this.labelBounds.left, this.labelBounds.bottom);
            return;
        }
        for (LayoutNode layoutNode : this.children) {
            layoutNode.drawSelection(currentOffset, paint, canvas);
        }
    }

    @Override
    public int hitTest(float x, float y) {
        for (LayoutNode layoutNode : this.children) {
            int offset = layoutNode.hitTest(x, y);
            if (offset != -1) {
                return offset;
            }
        }
        if (this.bounds.contains(x, y)) {
            return this.startIndex;
        }
        return -1;
    }
}
