/*
 * Lays out, draws and hit-tests a bracketed grid of editable formula cells, 2 by 3 or 3 by 4
 * depending on the symbol passed in, with that symbol in front and a fixed prefix label before
 * each column. The parent calls the methods in order: measureWidth stores scale and the column
 * widths and offsets, measure sets the row heights, ascent and descent, place fixes the baseline
 * and row offsets, and draw paints. hitTest reads the row edges that draw records, so it only
 * works after a draw. Vertical layout values grow upward, and canvas y is anchorY minus value
 * times invScale. Each cell, and the group's start and end, takes an id from the shared idCounter,
 * and hitTest and drawSelection use these ids to place the cursor.
 */
package formula;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;

public class BracketGroup extends LayoutNode{

    /**
     * Value of idCounter before any cell is numbered; hitTest returns it for taps on the left half
     * of the symbol and bracket area, a position before the group.
     */
    int firstId;
    /**
     * One past the last cell id; hitTest returns it for taps on the right half of the right
     * bracket, and drawSelection draws the caret after the group when it is the target.
     */
    int endId;
    int rows, cols;
    String symbol;
    String[] labels;
    /**
     * rowHeights come from measure, rowOffsets from place, and rowTops from draw. colWidths and
     * colOffsets come from measureWidth, where colOffsets[c] runs from the left edge to the middle
     * of the gap after column c.
     */
    float[] rowHeights,
            rowTops,
            rowOffsets,
            gaps,  // widths of the separator labels
            colWidths,
            colOffsets;
    /**
     * cellExtents holds the cell widths from measureWidth, used to centre each cell in its column.
     */
    float[][] cellSizes, // height of each cell
            cellExtents;
    /**
     * rowIds[r] is the id of the last cell in row r.
     */
    int[] rowIds;
    int[][] cellIds;


    float rightParenWidth = 0; // Dimension widths of paren
    float leftParenWidth = 0;
    float symbolWidth = 0;
    /**
     * Sizes gaps; the constructor reads labels up to index rows*cols-1, so at least that many
     * labels are needed.
     */
    int labelCount;
    /**
     * Reset and reused on every draw to build the two bracket outlines.
     */
    RectF upperArc = new RectF(), lowerArc = new RectF();
    Path bracketPath = new Path();
    FormulaGroup[][] cells;
    float top; // dimension of this node relative to parent
    /**
     * Numbers cells row by row from idCounter: starting at 10 with a 2 by 3 grid, firstId is 10,
     * the cells get 11 to 16, rowIds are 13 and 16, and endId is 17. Cell r,c is built from
     * labels[r*cols+c].
     */
    public BracketGroup(String[] labels, char symbol, Paint p) {
        kind = 11;
        // Only this symbol gives the 2 by 3 grid; any other symbol gives 3 by 4.
        if (symbol == '\ue9c7') {
            rows = 2;
            cols = 3;
        } else {
            rows = 3;
            cols = 4;
        }
        cellSizes = new float[rows][cols];
        cellIds = new int[rows][cols];
        rowIds = new int[rows];
        rowHeights = new float[rows];
        rowTops = new float[rows];
        rowOffsets = new float[rows];
        colWidths = new float[cols];
        cells = new FormulaGroup[rows][cols];
        labelCount = labels.length;
        // One label in front of each column: "", "x+", "y=" for 2x3, and "", "x+", "y+", "z=" for
        // 3x4.
        this.labels = new String[cols];
        cellExtents = new float[rows][cols];
        gaps = new float[labelCount];
        colOffsets = new float[cols];
        firstId = idCounter;
        int index = 0;
        for (int r = 0; r < rows; r++) {
            for (int c = 0; c < cols; c++) {
                idCounter++;
                cellIds[r][c] = idCounter;
                cells[r][c] = new FormulaGroup(labels[index], p);
                index++;
            }
            rowIds[r] = idCounter;
        }
        idCounter++;
        endId = idCounter;
        paint = p;
        this.symbol = String.valueOf(symbol);
        this.labels[0] = "";
        this.labels[1] = "\ue8e7"+"+";
        this.labels[2] = "\ue900"+"=";
        // With four columns the third label becomes a plus and the fourth carries the equals sign.
        if (cols == 4) {
            this.labels[2] = "\ue900"+"+";
            this.labels[3] = "\ue8fa"+"=";
        }
    }

    @Override
    public void draw(float left, Canvas canvas, float anchorY, float invScale, float charTop, float charBottom, RectF clipRect) {
        // bounds spans the full width between the outer clip edges; labelBounds spans from top to
        // two scale units beyond it and is where drawSelection puts the caret.
        bounds.set(left,charTop,left + width, charBottom);
        labelBounds.set(left, anchorY - top * invScale, left + width, anchorY - (top + 2*scale) * invScale);
        // Cells start after the symbol, the left bracket and column 0's label gap.
        float nextX = left + symbolWidth + leftParenWidth + gaps[0];

        // Each column is drawn top row, middle rows, bottom row. The top row's clip reaches up to
        // charTop and the bottom row's down to charBottom, while middle rows are clipped to their
        // own band. Each cell is shifted right by half its column's spare width.
        cells[0][0].draw((colWidths[0] - cellExtents[0][0]) * 0.5f + nextX, canvas, anchorY, invScale, charTop, anchorY - (baseline + rowOffsets[0]) * invScale, clipRect);
        int r;
        for (r = 1; r < rows - 1 ; r++) {
            cells[r][0].draw((colWidths[0] - cellExtents[r][0]) * 0.5f + nextX, canvas, anchorY, invScale,
                    anchorY - (baseline + rowOffsets[r] + rowHeights[r]) * invScale,
                    anchorY - (baseline + rowOffsets[r]) * invScale,  clipRect);
        }
        cells[r][0].draw((colWidths[0] - cellExtents[r][0]) * 0.5f + nextX, canvas, anchorY, invScale,
                anchorY - (baseline + rowOffsets[r] + rowHeights[r]) * invScale,
                charBottom, clipRect);
        // Advance past column 0 and gap 1. The middle-column loop does the same for each later gap
        // and leaves c at cols-1 for the last column.
        nextX += colWidths[0] + gaps[1];
        int c;
        for (c = 1; c < cols - 1; c++) {
            cells[0][c].draw((colWidths[c] - cellExtents[0][c]) * 0.5f + nextX, canvas, anchorY, invScale, charTop, anchorY - (baseline + rowOffsets[0]) * invScale, clipRect);
            for (r = 1; r < rows - 1; r++) {
                cells[r][c].draw((colWidths[c] - cellExtents[r][c]) * 0.5f + nextX, canvas, anchorY, invScale,
                        anchorY - (baseline + rowOffsets[r] + rowHeights[r]) * invScale,
                        anchorY - (baseline + rowOffsets[r]) * invScale,  clipRect);
            }
            cells[r][c].draw((colWidths[c] - cellExtents[r][c]) * 0.5f + nextX, canvas, anchorY, invScale,
                    anchorY - (baseline + rowOffsets[r] + rowHeights[r]) * invScale,
                    charBottom, clipRect);
            nextX += colWidths[c] + gaps[c + 1];
        }
        cells[0][c].draw((colWidths[c] - cellExtents[0][c]) * 0.5f + nextX, canvas, anchorY, invScale, charTop, anchorY - (baseline + rowOffsets[0]) * invScale, clipRect);
        for (r = 1; r < rows - 1 ; r++) {
            cells[r][c].draw((colWidths[c] - cellExtents[r][c]) * 0.5f + nextX, canvas, anchorY, invScale,
                    anchorY - (baseline + rowOffsets[r] + rowHeights[r]) * invScale,
                    anchorY - (baseline + rowOffsets[r]) * invScale,  clipRect);
        }
        cells[r][c].draw((colWidths[c] - cellExtents[r][c]) * 0.5f + nextX, canvas, anchorY, invScale,
                anchorY - (baseline + rowOffsets[r] + rowHeights[r]) * invScale,
                charBottom, clipRect);

        // Records each row's lower edge in canvas y for hitTest; row 0 is drawn highest, so these
        // values grow with r.
        for (r = 0; r < rows ; r++) {
            rowTops[r] = anchorY - (baseline + rowOffsets[r]) * invScale;
        }
        paint.setTextSize(scale * textScale);
        canvas.drawText(symbol, left, anchorY - (top + scale*0.32f) * invScale, paint);
        // Each row repeats the column labels. Label c goes at the start of gap c, just before
        // column c, at a height taken from the row's middle.
        for (r = 0 ; r < rows; r++) {
            nextX = left + symbolWidth + leftParenWidth;
            for (c = 0; c < cols; c++) {
                canvas.drawText(labels[c], nextX, anchorY - (baseline + rowOffsets[r] + 0.5f * rowHeights[r] - scale * 0.7f) * invScale, paint);
                nextX += colWidths[c] + gaps[c];
            }
        }
        // draw paren
        paint.setStyle(Paint.Style.STROKE);
        // Stroke width scales with the text size so the brackets keep their weight when zoomed.
        paint.setStrokeWidth(textScale * 0.05f * scale);

        bracketPath.rewind();
        float right = bounds.left+width;
        // Each bracket is two quarter-circle ends, one scale unit tall, joined by a straight line.
        // The upper end hangs just below bottom, the lower end sits just above clipWidth, and both
        // span 0.3 to 1.3 bracket widths in from the symbol.
        upperArc.set(left + symbolWidth + leftParenWidth*0.3f,
                            anchorY - (bottom - 0.15f*scale) * invScale,
                            left + symbolWidth + leftParenWidth * 1.3f,
                            anchorY - (bottom - 1.15f*scale) * invScale);
        lowerArc.set(left + symbolWidth + leftParenWidth * 0.3f,
                            anchorY - (clipWidth + 1.15f*scale)*invScale,
                            left + symbolWidth + leftParenWidth * 1.3f,
                            anchorY - (clipWidth + scale * 0.15f) * invScale);
        // Android angles run clockwise from three o'clock, so 90 to 180 is the lower-left quarter
        // and 180 to 270 the upper-left. arcTo joins them with a line, which forms the bracket's
        // vertical stroke.
        bracketPath.arcTo(lowerArc, 90, 90);
        bracketPath.arcTo(upperArc, 180, 90);
        canvas.drawPath(bracketPath, paint);
        // Rewind so the right bracket starts a fresh path. Its arcs cover 270 to 360 (upper
        // right), then 0 to 90 (lower right), set in from the right edge.
        bracketPath.rewind();
        upperArc.set(right - rightParenWidth*1.3f,
                anchorY - (bottom - 0.15f*scale) * invScale,
                right - rightParenWidth*0.3f,
                anchorY - (bottom - 1.15f*scale) * invScale);
        lowerArc.set(right - 1.3f * rightParenWidth,
                anchorY - (clipWidth + 1.15f*scale)*invScale,
                right - rightParenWidth*0.3f,
                anchorY - (clipWidth + scale * 0.15f) * invScale);
        bracketPath.arcTo(upperArc, 270,90);
        bracketPath.arcTo(lowerArc, 0, 90);
        canvas.drawPath(bracketPath, paint);
        // restore fill
        paint.setStyle(Paint.Style.FILL);
    }

    @Override
    public void drawSelection(int target, Paint paint, Canvas canvas) {
        // Draw cursor to the right of the group
        if (endId == target) {
            // cursorPoint records the caret's base so the cursor position can be read after
            // drawing.
            paint.setStrokeWidth(scale * LayoutNode.strokeScale);
            canvas.drawLine(labelBounds.right, labelBounds.top, labelBounds.right, labelBounds.bottom, paint);
            cursorPoint.set(labelBounds.right, labelBounds.bottom);
        }
        // Every cell is also asked, so a target id inside any cell draws its caret there.
        for (int r = 0; r < rows; r++) {
            for (int c = 0; c < cols; c++) {
                cells[r][c].drawSelection(target, paint, canvas);
            }
        }
    }

    @Override
    public int hitTest(float tx, float ty) {
        // Cells get the first chance, and the first cell hit wins. Otherwise the tap is mapped to
        // an id by row band and horizontal zone, and -1 comes back when nothing matches.
        int hit = -1;
        for (int r = 0; r < rows; r++) {
            for (int c = 0; c < cols; c++) {
                hit = cells[r][c].hitTest(tx, ty);
                if (hit != -1) {
                    return hit;
                }
            }
        }
        if (bounds.contains(tx, ty)) {
            if (tx < bounds.left + (leftParenWidth + symbolWidth) * 0.5f) {
                return firstId;
            }
            // Row 0 is any point above its lower edge. colOffsets[c] - (colWidths[c]+gaps[c+1])/2
            // is the middle of column c. Left of it gives that cell's id; from there to the middle
            // of the next gap gives the id just before column c+1's cell. Example:
            // colOffsets[0]=39, colWidths[0]=20, gaps[1]=8, symbol 10, bracket 5: x from 7.5 to 25
            // gives cell 0, and 25 to 39 gives the id before cell 1.
            if (ty < rowTops[0]) {
                if (tx >= (bounds.left + (leftParenWidth + symbolWidth) * 0.5f) && tx < bounds.left + colOffsets[0] - (colWidths[0] + gaps[1]) * 0.5f) {
                    return cellIds[0][0];
                } else if (tx >= bounds.left + colOffsets[0] - (colWidths[0] + gaps[1]) * 0.5f && tx < bounds.left + colOffsets[0]) {
                    return cellIds[0][1] - 1;
                }
                // After this loop lastCol is cols-1. The last column's zone ends half a column
                // width before colOffsets[lastCol], which equals the full width; from there to
                // half a bracket width from the right edge maps to rowIds for the row.
                int lastCol;
                for (lastCol = 1; lastCol < cols - 1; lastCol++) {
                    if (tx >= bounds.left + colOffsets[lastCol - 1] && tx < bounds.left + colOffsets[lastCol] - (colWidths[lastCol] + gaps[lastCol + 1]) * 0.5f) {
                        return cellIds[0][lastCol];
                    } else if (tx >= bounds.left + colOffsets[lastCol] - (colWidths[lastCol] + gaps[lastCol + 1]) * 0.5f && tx < bounds.left + colOffsets[lastCol]) {
                        return cellIds[0][lastCol + 1] - 1;
                    }
                }
                if (tx >= bounds.left + colOffsets[lastCol - 1] && tx < bounds.left + colOffsets[lastCol] - colWidths[lastCol] * 0.5f) {
                    return cellIds[0][lastCol];
                } else if (tx >= bounds.left + colOffsets[lastCol] - colWidths[lastCol] * 0.5f && tx < bounds.right - leftParenWidth * 0.5f) {
                    return rowIds[0];
                }

            }
            // Middle rows match between the previous row's lower edge and their own. With two rows
            // this loop is skipped and lastRow stays 1.
            int lastRow;
            for (lastRow = 1; lastRow < rows - 1; lastRow++) {
                if (ty >= rowTops[lastRow - 1] && ty < rowTops[lastRow]) {
                    if (tx >= bounds.left + leftParenWidth * 0.5f && tx < bounds.left + colOffsets[0] - (colWidths[0] + gaps[1]) * 0.5f) {
                        return cellIds[lastRow][0];
                    } else if (tx >= bounds.left + colOffsets[0] - (colWidths[0] + gaps[1]) * 0.5f && tx < bounds.left + colOffsets[0]) {
                        return cellIds[lastRow][1] - 1;
                    }
                    int lastCol;
                    for (lastCol = 1; lastCol < cols - 1; lastCol++) {
                        if (tx >= bounds.left + colOffsets[lastCol - 1] && tx < bounds.left + colOffsets[lastCol] - (colWidths[lastCol] + gaps[lastCol + 1]) * 0.5f) {
                            return cellIds[lastRow][lastCol];
                        } else if (tx >= bounds.left + colOffsets[lastCol] - (colWidths[lastCol] + gaps[lastCol + 1]) * 0.5f && tx < bounds.left + colOffsets[lastCol]) {
                            return cellIds[lastRow][lastCol + 1] - 1;
                        }
                    }
                    if (tx >= bounds.left + colOffsets[lastCol - 1] && tx < bounds.left + colOffsets[lastCol] - colWidths[lastCol] * 0.5f) {
                        return cellIds[lastRow][lastCol];
                    } else if (tx >= bounds.left + colOffsets[lastCol] - colWidths[lastCol] * 0.5f && tx < bounds.right - leftParenWidth * 0.5f) {
                        return rowIds[lastRow];
                    }
                }
            }
            // The bottom row takes every point at or below the edge above it.
            if (ty >= rowTops[lastRow - 1]) {
                if (tx >= bounds.left + leftParenWidth * 0.5f && tx < bounds.left + colOffsets[0] - (colWidths[0] + gaps[1]) * 0.5f) {
                    return cellIds[lastRow][0];
                } else if (tx >= bounds.left + colOffsets[0] - (colWidths[0] + gaps[1]) * 0.5f && tx < bounds.left + colOffsets[0]) {
                    return cellIds[lastRow][1] - 1;
                }
                int lastCol;
                for (lastCol = 1; lastCol < cols - 1; lastCol++) {
                    if (tx >= bounds.left + colOffsets[lastCol - 1] && tx < bounds.left + colOffsets[lastCol] - (colWidths[lastCol] + gaps[lastCol + 1]) * 0.5f) {
                        return cellIds[lastRow][lastCol];
                    } else if (tx >= bounds.left + colOffsets[lastCol] - (colWidths[lastCol] + gaps[lastCol + 1]) * 0.5f && tx < bounds.left + colOffsets[lastCol]) {
                        return cellIds[lastRow][lastCol + 1] - 1;
                    }
                }
                if (tx >= bounds.left + colOffsets[lastCol - 1] && tx < bounds.left + colOffsets[lastCol] - colWidths[lastCol] * 0.5f) {
                    return cellIds[lastRow][lastCol];
                } else if (tx >= bounds.left + colOffsets[lastCol] - colWidths[lastCol] * 0.5f && tx < bounds.right - leftParenWidth * 0.5f) {
                    return rowIds[lastRow];
                }

            }
            if (tx >= bounds.right - leftParenWidth * 0.5f) {
                return endId;
            }
        }
        // hit is still -1 here, from the last cell tested.
        return hit;

    }

    @Override
    public float getWidth() {
        // Width cached by the last measureWidth call.
        return width;
    }

    /**
     * Each row's height is the tallest cell height plus a 0.2 scale margin, and the total adds one
     * more margin. Ascent and descent split the total around the middle: three rows of 1.2 at
     * scale 1 give height 3.8, ascent 1.8 and descent 2.0, which sum back to height. Uses the
     * scale stored by measureWidth.
     */
    @Override
    public float[] measure() {
        int row, col;
        height = 0;
        for (row = 0; row < rows; row++) {
            rowHeights[row] = 0;
            for (col = 0; col < cols; col++) {
                cellSizes[row][col] = cells[row][col].measure()[0] + 0.2f * scale; // add 20% of scale for vertical margins
                rowHeights[row] = Math.max(rowHeights[row], cellSizes[row][col]);
            }
            // height and rowHeights are reset at the start, so repeated calls give the same values.
            height += rowHeights[row];
        }
        height += 0.2f * scale;
        // The constructor only creates 2 or 3 rows, so the default branch is never taken.
        switch (rows) {
            case 2:
                ascent = rowHeights[0];
                descent = rowHeights[1] + 0.2f * scale;
                break;
            case 3:
                ascent = rowHeights[0] + rowHeights[1] * 0.5f;
                descent = rowHeights[2] + 0.5f * rowHeights[1] + 0.2f * scale;
                break;
            default:
        }

        return new float[]{height, ascent, descent};
    }

    /**
     * Sets scale and text size for later measure, place and draw calls. Width is symbol plus left
     * bracket, then each column's widest cell plus its label width, then the right bracket.
     * Example for 2 by 3: symbol 10, brackets 5, gaps 0, 8, 8 and columns of 20 give width 96 and
     * colOffsets 39, 67, 96.
     */
    @Override
    public float measureWidth(float scale, boolean wantMarker) {
        this.scale = scale;
        paint.setTextSize(scale * textScale);
        symbolWidth = paint.measureText(symbol);
        leftParenWidth = paint.measureText(")");
        rightParenWidth = paint.measureText(")");
        width = symbolWidth + leftParenWidth;
        int r, c;
        for (c = 0; c < cols - 1; c++) {
            colWidths[c] = 0;
            for (r = 0; r < rows; r++) {
                cellExtents[r][c] = cells[r][c].measureWidth(scale, wantMarker);
                colWidths[c] = Math.max(colWidths[c], cellExtents[r][c]);
            }
            // gaps[c] is the width of the label drawn before column c.
            gaps[c] = paint.measureText(labels[c]);
            width += colWidths[c] + gaps[c];
        }
        // last column
        colWidths[c] = 0;
        for (r = 0; r < rows; r++) {
            cellExtents[r][c] = cells[r][c].measureWidth(scale, wantMarker);
            colWidths[c] = Math.max(colWidths[c], cellExtents[r][c]);
        }
        gaps[c] = paint.measureText(labels[c]);
        width += colWidths[c] + gaps[c] + rightParenWidth;
        colOffsets[0] = symbolWidth + leftParenWidth + gaps[0] + colWidths[0] + gaps[1] * 0.5f;
        for (c = 1; c < cols - 1; c++) {
            colOffsets[c] = colOffsets[c - 1] + 0.5f * gaps[c] + colWidths[c] + 0.5f * gaps[c + 1];
        }
        // The last offset adds the right bracket, so it lands exactly on the full width.
        colOffsets[c] = colOffsets[c - 1] + 0.5f * gaps[c] + colWidths[c] + rightParenWidth;

        return width;
    }

    @Override
    public void place(float top, float left, float width) {
        this.top = top;
        // With three rows the baseline is top lowered by the bottom row and half the middle row,
        // then raised one scale unit. bottom is baseline plus all row heights, the grid's upper
        // edge in these upward units.
        switch (rows) {
            case 3:
                baseline = top - rowHeights[2]-rowHeights[1]*0.5f + scale;
                bottom = baseline+rowHeights[0]+rowHeights[1]+rowHeights[2];
                break;
            case 2:
                baseline = top - rowHeights[1] + scale;
                bottom = baseline + rowHeights[0] + rowHeights[1];
                break;
        }
        // Baseline minus the 0.2 scale margin; draw uses it as the lower end of both brackets.
        clipWidth = baseline - 0.2f * scale;
        // Offsets accumulate from the bottom row up: three rows of 1.2 give offsets 2.4, 1.2 and
        // 0.
        rowOffsets[rows - 1] = 0;
        int r;
        for (r = rows - 2; r >= 0; r--) {
            rowOffsets[r] = rowOffsets[r + 1] + rowHeights[r + 1];
        }
        for (r = 0; r < rows; r++) {
            for (int c = 0; c < cols; c++) {
                // A cell shorter than its row by d is raised d/2, so it sits centred in the row.
                cells[r][c].place(baseline + rowOffsets[r] + (rowHeights[r] - cellSizes[r][c]) * 0.5f, 0, 0);
            }
        }

    }
}
