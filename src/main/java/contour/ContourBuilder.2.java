package contour;

/**
 * Builds filled contour polygons for the region where grid values are above zero. Each
 * ContourWorker writes its polygons into its own slot of the shared output and counts arrays.
 */
public class ContourBuilder {

  boolean done = false;

  /**
   * Each worker owns slot index of output and counts. Only that slot is written, so workers with
   * distinct index values never write the same entries. The columns it handles come from
   * nextIndex().
   */
  public class ContourWorker implements Runnable {
    /**
     * Indexed grid[row][column]. The row loops read grid[rowCount] and the cell loop reads
     * grid[r][cell + 1], so grid needs at least rowCount + 1 rows and colCount + 1 columns.
     */
    double[][] grid;
    /**
     * Read at indices 0..rowCount, so it needs rowCount + 1 entries. Used as the corner values on
     * the curCol line in the second pass of a column that crosses zero.
     */
    double[] rowMaxs;
    /**
     * Read at indices 0..rowCount, so it needs rowCount + 1 entries. Used as the corner values on
     * the curCol line in the first pass of a column that crosses zero.
     */
    double[] rowMins;
    /**
     * output[index] must have room for every polygon this worker emits. That is at most one per
     * row per pass, and two passes for a column that crosses zero, across all columns it handles.
     * Each polygon is a flat array of (x, y) pairs.
     */
    float[][][] output;
    /**
     * Multiplies the row position, fractional or whole, to give the first coordinate of each
     * point.
     */
    float scaleX;
    /**
     * Multiplies the column position, fractional or whole, to give the second coordinate of each
     * point. offset is then added.
     */
    float scaleY;
    int rowCount;
    int colCount;
    /**
     * counts[index] is both the number of polygons written and the next free slot in
     * output[index].
     */
    int[] counts;
    int index;
    int offset;
    /**
     * With cellHeight, maps a column number to a level. Column c spans origin + c * cellHeight up
     * to origin + (c + 1) * cellHeight.
     */
    double origin;
    double cellHeight;

    @Override
    public void run() {
      int cell = 0;
      // The count is reset here, so a rerun overwrites this worker's earlier polygons rather than
      // adding to them.
      counts[index] = 0;

      while ((cell = nextIndex()) < colCount) {
        // Level at the left and right edge of this column. For example, origin -2, cellHeight 1,
        // cell 1 gives x0 = -1, x1 = 0.
        double x0 = cell * cellHeight + origin;
        double x1 = (cell + 1) * cellHeight + origin;

        // True only when the span goes from below zero to zero or above. A column with x0 == 0
        // takes the single-pass branch.
        if (x0 < 0 && x1 >= 0) {
          // The zero level falls inside this column: the first pass covers cell..curCol
          // using rowMins, the second covers curCol..cell + 1 using rowMaxs.
          float frac = (float) (-x0 / (x1 + (-x0)));
          // Fractional column where the level reaches zero, for example cell 2 and frac 0.25 give
          // 2.25. Points on this line use the rowMins or rowMaxs values.
          float curCol = cell + frac;

          {
            // Nonzero only right after a case-15 quad in this same pass. Every other case clears
            // it, so only unbroken runs of full cells are merged.
            int carry = 0;
            // r1 is always r0 + 1, so each step looks at the row strip r0..r1. r0 ends at rowCount
            // - 1 and r1 at rowCount.
            for (int r0 = 0, r1 = 1; r0 < rowCount; r0 = r1++) {
              // Case code from the signs of the four corners
              int mask = grid[r0][cell] > 0 ? 1 : 0;
              if (grid[r1][cell] > 0) {
                mask += 2;
              }
              if (rowMins[r1] > 0) {
                mask += 4;
              }
              if (rowMins[r0] > 0) {
                mask += 8;
              }
              switch (mask) {
                // All four corners are at or below zero, so nothing is emitted. It also ends any
                // run of full quads.
                case 0:
                  carry = 0;
                  break;
                case 1:
                  // Triangle with only the (r0, cell) corner inside. The crossing on the top edge
                  // is scaled by frac because that edge is only frac of a column wide. For
                  // example, |a| = 1, |b| = 3, frac = 0.25 gives cell + 0.0625.
                  output[index][counts[index]] = new float[6];
                  output[index][counts[index]][0] = r0 * scaleX;
                  output[index][counts[index]][1] = offset + scaleY * cell;
                  output[index][counts[index]][2] = r0 * scaleX;
                  output[index][counts[index]][3] =
                      offset
                          + (float) (cell + frac * (Math.abs(grid[r0][cell])
                          / (Math.abs(grid[r0][cell]) + Math.abs(rowMins[r0])))) * scaleY;
                  // Crossing between rows r0 and r1 on the left line, found by linear
                  // interpolation. For example, |a| = 1 and |b| = 3 give r0 + 0.25.
                  output[index][counts[index]][4] =
                      (float) (r0 + Math.abs(grid[r0][cell]) / (Math.abs(grid[r0][cell]) + Math.abs(grid[r1][cell]))) * scaleX;
                  output[index][counts[index]][5] = offset + scaleY * cell;
                  counts[index]++;
                  carry = 0;
                  break;
                case 2:
                  output[index][counts[index]] = new float[6];
                  output[index][counts[index]][0] =
                      (float) (r0 + Math.abs(grid[r0][cell]) / (Math.abs(grid[r0][cell]) + Math.abs(grid[r1][cell]))) * scaleX;
                  output[index][counts[index]][1] = offset + scaleY * cell;
                  output[index][counts[index]][2] = r1 * scaleX;
                  output[index][counts[index]][3] =
                      offset
                          + (float) (cell + frac * (Math.abs(grid[r1][cell])
                          / (Math.abs(grid[r1][cell]) + Math.abs(rowMins[r1])))) * scaleY;
                  output[index][counts[index]][4] = r1 * scaleX;
                  output[index][counts[index]][5] = offset + scaleY * cell;
                  counts[index]++;
                  carry = 0;
                  break;
                case 3:
                  // Quad for the strip where both left corners are inside. It runs from the left
                  // line to the two interpolated crossings toward curCol.
                  output[index][counts[index]] = new float[8];
                  output[index][counts[index]][0] = r0 * scaleX;
                  output[index][counts[index]][1] = offset + scaleY * cell;
                  output[index][counts[index]][2] = r0 * scaleX;
                  output[index][counts[index]][3] =
                      offset
                          + (float) (cell + frac * (Math.abs(grid[r0][cell])
                          / (Math.abs(grid[r0][cell]) + Math.abs(rowMins[r0])))) * scaleY;
                  output[index][counts[index]][4] = r1 * scaleX;
                  output[index][counts[index]][5] =
                      offset
                          + (float) (cell + frac * (Math.abs(grid[r1][cell])
                          / (Math.abs(grid[r1][cell]) + Math.abs(rowMins[r1])))) * scaleY;
                  output[index][counts[index]][6] = r1 * scaleX;
                  output[index][counts[index]][7] = offset + scaleY * cell;
                  counts[index]++;
                  carry = 0;
                  break;
                case 4:
                  output[index][counts[index]] = new float[6];
                  output[index][counts[index]][0] =
                      (float) (r0 + Math.abs(rowMins[r0]) / (Math.abs(rowMins[r0]) + Math.abs(rowMins[r1]))) * scaleX;
                  output[index][counts[index]][1] = offset + scaleY * curCol;
                  output[index][counts[index]][2] = r1 * scaleX;
                  output[index][counts[index]][3] = offset + scaleY * curCol;
                  output[index][counts[index]][4] = r1 * scaleX;
                  output[index][counts[index]][5] =
                      offset
                          + (float) (cell + frac * (Math.abs(grid[r1][cell])
                          / (Math.abs(grid[r1][cell]) + Math.abs(rowMins[r1])))) * scaleY;
                  counts[index]++;
                  carry = 0;
                  break;
                case 5:
                  // Saddle with opposite corners 1 and 4 inside. A single six-point polygon joins
                  // both corners through the four edge crossings instead of emitting two
                  // triangles.
                  output[index][counts[index]] = new float[12];
                  output[index][counts[index]][0] = r0 * scaleX;
                  output[index][counts[index]][1] = offset + scaleY * cell;
                  output[index][counts[index]][2] = r0 * scaleX;
                  output[index][counts[index]][3] =
                      offset
                          + (float) (cell + frac * (Math.abs(grid[r0][cell])
                          / (Math.abs(grid[r0][cell]) + Math.abs(rowMins[r0])))) * scaleY;
                  output[index][counts[index]][4] = scaleX
                      * (float) (r0 + Math.abs(rowMins[r0]) / (Math.abs(rowMins[r0]) + Math.abs(rowMins[r1])));
                  output[index][counts[index]][5] = offset + scaleY * curCol;
                  output[index][counts[index]][6] = r1 * scaleX;
                  output[index][counts[index]][7] = offset + scaleY * curCol;
                  output[index][counts[index]][8] = scaleX * r1;
                  output[index][counts[index]][9] =
                      offset
                          + (float) (cell + frac * (Math.abs(grid[r1][cell])
                          / (Math.abs(grid[r1][cell]) + Math.abs(rowMins[r1])))) * scaleY;
                  output[index][counts[index]][10] =
                      scaleX
                          * (float) (r0 + Math.abs(grid[r0][cell]) / (Math.abs(grid[r0][cell]) + Math.abs(grid[r1][cell])));
                  output[index][counts[index]][11] = offset + scaleY * cell;
                  counts[index]++;
                  carry = 0;
                  break;
                case 6:
                  output[index][counts[index]] = new float[8];
                  output[index][counts[index]][0] =
                      (float) (r0 + Math.abs(grid[r0][cell]) / (Math.abs(grid[r0][cell]) + Math.abs(grid[r1][cell]))) * scaleX;
                  output[index][counts[index]][1] = offset + scaleY * cell;
                  output[index][counts[index]][2] =
                      (float) (r0 + Math.abs(rowMins[r0]) / (Math.abs(rowMins[r0]) + Math.abs(rowMins[r1]))) * scaleX;
                  output[index][counts[index]][3] = offset + scaleY * curCol;
                  output[index][counts[index]][4] = r1 * scaleX;
                  output[index][counts[index]][5] = offset + scaleY * curCol;
                  output[index][counts[index]][6] = r1 * scaleX;
                  output[index][counts[index]][7] = offset + scaleY * cell;
                  counts[index]++;
                  carry = 0;
                  break;
                case 7:
                  // Pentagon: only corner 8 (rowMins[r0]) is outside, so that corner is replaced
                  // by its two edge crossings.
                  output[index][counts[index]] = new float[10];
                  output[index][counts[index]][0] = r0 * scaleX;
                  output[index][counts[index]][1] = offset + scaleY * cell;
                  output[index][counts[index]][2] = r0 * scaleX;
                  output[index][counts[index]][3] =
                      offset
                          + (float) (cell + frac * (Math.abs(grid[r0][cell])
                          / (Math.abs(grid[r0][cell]) + Math.abs(rowMins[r0])))) * scaleY;
                  output[index][counts[index]][4] =
                      (float) (r0 + Math.abs(rowMins[r0]) / (Math.abs(rowMins[r0]) + Math.abs(rowMins[r1]))) * scaleX;
                  output[index][counts[index]][5] = offset + scaleY * curCol;
                  output[index][counts[index]][6] = r1 * scaleX;
                  output[index][counts[index]][7] = offset + scaleY * curCol;
                  output[index][counts[index]][8] = r1 * scaleX;
                  output[index][counts[index]][9] = offset + scaleY * cell;
                  counts[index]++;
                  carry = 0;
                  break;
                case 8:
                  output[index][counts[index]] = new float[6];
                  output[index][counts[index]][0] = r0 * scaleX;
                  output[index][counts[index]][1] =
                      offset
                          + (float) (cell + frac * (Math.abs(grid[r0][cell])
                          / (Math.abs(grid[r0][cell]) + Math.abs(rowMins[r0])))) * scaleY;
                  output[index][counts[index]][2] = r0 * scaleX;
                  output[index][counts[index]][3] = offset + scaleY * curCol;
                  output[index][counts[index]][4] =
                      (float) (r0 + Math.abs(rowMins[r0]) / (Math.abs(rowMins[r0]) + Math.abs(rowMins[r1]))) * scaleX;
                  output[index][counts[index]][5] = offset + scaleY * curCol;
                  counts[index]++;
                  carry = 0;
                  break;
                case 9:
                  output[index][counts[index]] = new float[8];
                  output[index][counts[index]][0] = r0 * scaleX;
                  output[index][counts[index]][1] = offset + scaleY * cell;
                  output[index][counts[index]][2] = r0 * scaleX;
                  output[index][counts[index]][3] = offset + scaleY * curCol;
                  output[index][counts[index]][4] =
                      (float) (r0 + Math.abs(rowMins[r0]) / (Math.abs(rowMins[r0]) + Math.abs(rowMins[r1]))) * scaleX;
                  output[index][counts[index]][5] = offset + scaleY * curCol;
                  output[index][counts[index]][6] =
                      (float) (r0 + Math.abs(grid[r0][cell]) / (Math.abs(grid[r0][cell]) + Math.abs(grid[r1][cell]))) * scaleX;
                  output[index][counts[index]][7] = offset + scaleY * cell;
                  counts[index]++;
                  carry = 0;
                  break;
                case 10:
                  // The other saddle, with corners 2 and 8 inside, is also joined into one
                  // six-point polygon.
                  output[index][counts[index]] = new float[12];
                  output[index][counts[index]][0] = r0 * scaleX;
                  output[index][counts[index]][1] =
                      offset
                          + (float) (cell + frac * (Math.abs(grid[r0][cell])
                          / (Math.abs(grid[r0][cell]) + Math.abs(rowMins[r0])))) * scaleY;
                  output[index][counts[index]][2] = r0 * scaleX;
                  output[index][counts[index]][3] = offset + scaleY * curCol;
                  output[index][counts[index]][4] =
                      (float) (r0 + Math.abs(rowMins[r0]) / (Math.abs(rowMins[r0]) + Math.abs(rowMins[r1]))) * scaleX;
                  output[index][counts[index]][5] = offset + scaleY * curCol;
                  output[index][counts[index]][6] = r1 * scaleX;
                  output[index][counts[index]][7] =
                      offset
                          + (float) (cell + frac * (Math.abs(grid[r1][cell])
                          / (Math.abs(grid[r1][cell]) + Math.abs(rowMins[r1])))) * scaleY;
                  output[index][counts[index]][8] = r1 * scaleX;
                  output[index][counts[index]][9] = offset + scaleY * cell;
                  output[index][counts[index]][10] =
                      (float) (r0 + Math.abs(grid[r0][cell]) / (Math.abs(grid[r0][cell]) + Math.abs(grid[r1][cell]))) * scaleX;
                  output[index][counts[index]][11] = offset + scaleY * cell;
                  counts[index]++;
                  carry = 0;
                  break;
                case 11:
                  output[index][counts[index]] = new float[10];
                  output[index][counts[index]][0] = r0 * scaleX;
                  output[index][counts[index]][1] = offset + scaleY * cell;
                  output[index][counts[index]][2] = r0 * scaleX;
                  output[index][counts[index]][3] = offset + scaleY * curCol;
                  output[index][counts[index]][4] =
                      (float) (r0 + Math.abs(rowMins[r0]) / (Math.abs(rowMins[r0]) + Math.abs(rowMins[r1]))) * scaleX;
                  output[index][counts[index]][5] = offset + scaleY * curCol;
                  output[index][counts[index]][6] = r1 * scaleX;
                  output[index][counts[index]][7] =
                      offset
                          + (float) (cell + frac * (Math.abs(grid[r1][cell])
                          / (Math.abs(grid[r1][cell]) + Math.abs(rowMins[r1])))) * scaleY;
                  output[index][counts[index]][8] = r1 * scaleX;
                  output[index][counts[index]][9] = offset + scaleY * cell;
                  counts[index]++;
                  carry = 0;
                  break;
                case 12:
                  output[index][counts[index]] = new float[8];
                  output[index][counts[index]][0] = r0 * scaleX;
                  output[index][counts[index]][1] =
                      offset
                          + (float) (cell + frac * (Math.abs(grid[r0][cell])
                          / (Math.abs(grid[r0][cell]) + Math.abs(rowMins[r0])))) * scaleY;
                  output[index][counts[index]][2] = r0 * scaleX;
                  output[index][counts[index]][3] = offset + scaleY * curCol;
                  output[index][counts[index]][4] = r1 * scaleX;
                  output[index][counts[index]][5] = offset + scaleY * curCol;
                  output[index][counts[index]][6] = r1 * scaleX;
                  output[index][counts[index]][7] =
                      offset
                          + (float) (cell + frac * (Math.abs(grid[r1][cell])
                          / (Math.abs(grid[r1][cell]) + Math.abs(rowMins[r1])))) * scaleY;
                  counts[index]++;
                  carry = 0;
                  break;
                case 13:
                  output[index][counts[index]] = new float[10];
                  output[index][counts[index]][0] = r0 * scaleX;
                  output[index][counts[index]][1] = offset + scaleY * cell;
                  output[index][counts[index]][2] = r0 * scaleX;
                  output[index][counts[index]][3] = offset + scaleY * curCol;
                  output[index][counts[index]][4] = r1 * scaleX;
                  output[index][counts[index]][5] = offset + scaleY * curCol;
                  output[index][counts[index]][6] = r1 * scaleX;
                  output[index][counts[index]][7] =
                      offset
                          + (float) (cell + frac * (Math.abs(grid[r1][cell])
                          / (Math.abs(grid[r1][cell]) + Math.abs(rowMins[r1])))) * scaleY;
                  output[index][counts[index]][8] =
                      (float) (r0 + Math.abs(grid[r0][cell]) / (Math.abs(grid[r0][cell]) + Math.abs(grid[r1][cell]))) * scaleX;
                  output[index][counts[index]][9] = offset + scaleY * cell;
                  counts[index]++;
                  carry = 0;
                  break;
                case 14:
                  output[index][counts[index]] = new float[10];
                  output[index][counts[index]][0] = r0 * scaleX;
                  output[index][counts[index]][1] =
                      offset
                          + (float) (cell + frac * (Math.abs(grid[r0][cell])
                          / (Math.abs(grid[r0][cell]) + Math.abs(rowMins[r0])))) * scaleY;
                  output[index][counts[index]][2] = r0 * scaleX;
                  output[index][counts[index]][3] = offset + scaleY * curCol;
                  output[index][counts[index]][4] = r1 * scaleX;
                  output[index][counts[index]][5] = offset + scaleY * curCol;
                  output[index][counts[index]][6] = r1 * scaleX;
                  output[index][counts[index]][7] = offset + scaleY * cell;
                  output[index][counts[index]][8] =
                      (float) (r0 + Math.abs(grid[r0][cell]) / (Math.abs(grid[r0][cell]) + Math.abs(grid[r1][cell]))) * scaleX;
                  output[index][counts[index]][9] = offset + scaleY * cell;
                  counts[index]++;
                  carry = 0;
                  break;
                case 15:
                  // Merges this full cell into the quad emitted for the row strip just above.
                  // counts is stepped back to that quad, its far corners (indices 4..7) are moved
                  // to row r1, and counts is stepped forward again. This relies on the previous
                  // entry being the 8-float quad from case 15 in this pass, which carry
                  // guarantees.
                  if (carry != 0) {
                    // Extend the previous full quad instead of starting a new one
                    counts[index]--;
                    output[index][counts[index]][4] = scaleX * r1;
                    output[index][counts[index]][5] = offset + scaleY * curCol;
                    output[index][counts[index]][6] = scaleX * r1;
                    output[index][counts[index]][7] = offset + scaleY * cell;
                  } else {
                    output[index][counts[index]] = new float[8];
                    output[index][counts[index]][0] = r0 * scaleX;
                    output[index][counts[index]][1] = offset + scaleY * cell;
                    output[index][counts[index]][2] = r0 * scaleX;
                    output[index][counts[index]][3] = offset + scaleY * curCol;
                    output[index][counts[index]][4] = r1 * scaleX;
                    output[index][counts[index]][5] = offset + scaleY * curCol;
                    output[index][counts[index]][6] = r1 * scaleX;
                    output[index][counts[index]][7] = offset + scaleY * cell;
                  }
                  counts[index]++;
                  // Lets the next strip merge into this quad if it is also full.
                  carry = 1;
                  break;
                // Unreachable, because the four bits only give 0..15.
                default:
                  break;
              }
            }

            // Runs of full quads never carry over from the first pass into the second. The merge
            // would otherwise change a quad from the other half of the column.
            carry = 0;
            // The second pass covers the rest of the width, from curCol to cell + 1. For example,
            // frac 0.25 becomes 0.75.
            frac = 1 - frac;
            // Same row walk as the first pass, with the corners moved. The left line is now
            // curCol, using rowMaxs, and the right line is cell + 1, using grid.
            for (int r0 = 0, r1 = 1; r0 < rowCount; r0 = r1++) {

              // Bit 1 is rowMaxs[r0] and bit 2 is rowMaxs[r1], both on curCol. Bit 4 is (r1, cell
              // + 1) and bit 8 is (r0, cell + 1). The layout matches the first pass, so each case
              // number has the same shape.
              int caseCode = 0;
              if (rowMaxs[r0] > 0) {
                caseCode = 1;
              }
              if (rowMaxs[r1] > 0) {
                caseCode += 2;
              }
              if (grid[r1][cell + 1] > 0) {
                caseCode += 4;
              }
              if (grid[r0][cell + 1] > 0) {
                caseCode += 8;
              }
              switch (caseCode) {
                case 0:
                  carry = 0;
                  break;
                case 1:
                  output[index][counts[index]] = new float[6];
                  output[index][counts[index]][0] = r0 * scaleX;
                  output[index][counts[index]][1] = offset + scaleY * curCol;
                  output[index][counts[index]][2] = r0 * scaleX;
                  // Crossing from curCol toward cell + 1, scaled by the remaining width. For
                  // example, |a| = 1, |b| = 1, frac = 0.75 gives curCol + 0.375.
                  output[index][counts[index]][3] =
                      offset
                          + (float) (curCol + frac * (Math.abs(rowMaxs[r0])
                          / (Math.abs(rowMaxs[r0]) + Math.abs(grid[r0][cell + 1])))) * scaleY;
                  output[index][counts[index]][4] =
                      (float) (r0 + Math.abs(rowMaxs[r0]) / (Math.abs(rowMaxs[r0]) + Math.abs(rowMaxs[r1]))) * scaleX;
                  output[index][counts[index]][5] = offset + scaleY * curCol;
                  counts[index]++;
                  carry = 0;
                  break;
                case 2:
                  output[index][counts[index]] = new float[6];
                  output[index][counts[index]][0] =
                      (float) (r0 + Math.abs(rowMaxs[r0]) / (Math.abs(rowMaxs[r0]) + Math.abs(rowMaxs[r1]))) * scaleX;
                  output[index][counts[index]][1] = offset + scaleY * curCol;
                  output[index][counts[index]][2] = r1 * scaleX;
                  output[index][counts[index]][3] =
                      offset
                          + (float) (curCol + frac * (Math.abs(rowMaxs[r1])
                          / (Math.abs(rowMaxs[r1]) + Math.abs(grid[r1][cell + 1])))) * scaleY;
                  output[index][counts[index]][4] = r1 * scaleX;
                  output[index][counts[index]][5] = offset + scaleY * curCol;
                  counts[index]++;
                  carry = 0;
                  break;
                case 3:
                  output[index][counts[index]] = new float[8];
                  output[index][counts[index]][0] = r0 * scaleX;
                  output[index][counts[index]][1] = offset + scaleY * curCol;
                  output[index][counts[index]][2] = r0 * scaleX;
                  output[index][counts[index]][3] =
                      offset
                          + (float) (curCol + frac * (Math.abs(rowMaxs[r0])
                          / (Math.abs(rowMaxs[r0]) + Math.abs(grid[r0][cell + 1])))) * scaleY;
                  output[index][counts[index]][4] = r1 * scaleX;
                  output[index][counts[index]][5] =
                      offset
                          + (float) (curCol + frac * (Math.abs(rowMaxs[r1])
                          / (Math.abs(rowMaxs[r1]) + Math.abs(grid[r1][cell + 1])))) * scaleY;
                  output[index][counts[index]][6] = r1 * scaleX;
                  output[index][counts[index]][7] = offset + scaleY * curCol;
                  counts[index]++;
                  carry = 0;
                  break;
                case 4:
                  output[index][counts[index]] = new float[6];
                  output[index][counts[index]][0] =
                      (float) (r0 + Math.abs(grid[r0][cell + 1]) / (Math.abs(grid[r0][cell + 1]) + Math.abs(grid[r1][cell + 1])))
                          * scaleX;
                  output[index][counts[index]][1] = offset + scaleY * (cell + 1);
                  output[index][counts[index]][2] = r1 * scaleX;
                  output[index][counts[index]][3] = offset + scaleY * (cell + 1);
                  output[index][counts[index]][4] = r1 * scaleX;
                  output[index][counts[index]][5] =
                      offset
                          + (float) (curCol + frac * (Math.abs(rowMaxs[r1])
                          / (Math.abs(rowMaxs[r1]) + Math.abs(grid[r1][cell + 1])))) * scaleY;
                  counts[index]++;
                  carry = 0;
                  break;
                case 5:
                  // Saddle with corners 1 and 4 inside, emitted as one six-point polygon as in the
                  // first pass.
                  output[index][counts[index]] = new float[12];
                  output[index][counts[index]][0] = r0 * scaleX;
                  output[index][counts[index]][1] = offset + scaleY * curCol;
                  output[index][counts[index]][2] = r0 * scaleX;
                  output[index][counts[index]][3] =
                      offset
                          + (float) (curCol + frac * (Math.abs(rowMaxs[r0])
                          / (Math.abs(rowMaxs[r0]) + Math.abs(grid[r0][cell + 1])))) * scaleY;
                  output[index][counts[index]][4] = scaleX
                      * (float) (r0 + Math.abs(grid[r0][cell + 1]) / (Math.abs(grid[r0][cell + 1]) + Math.abs(grid[r1][cell + 1])));
                  output[index][counts[index]][5] = offset + scaleY * (cell + 1);
                  output[index][counts[index]][6] = r1 * scaleX;
                  output[index][counts[index]][7] = offset + scaleY * (cell + 1);
                  output[index][counts[index]][8] = scaleX * r1;
                  output[index][counts[index]][9] =
                      offset
                          + (float) (curCol + frac * (Math.abs(rowMaxs[r1])
                          / (Math.abs(rowMaxs[r1]) + Math.abs(grid[r1][cell + 1])))) * scaleY;
                  output[index][counts[index]][10] =
                      scaleX
                          * (float) (r0 + Math.abs(rowMaxs[r0]) / (Math.abs(rowMaxs[r0]) + Math.abs(rowMaxs[r1])));
                  output[index][counts[index]][11] = offset + scaleY * curCol;
                  counts[index]++;
                  carry = 0;
                  break;
                case 6:
                  output[index][counts[index]] = new float[8];
                  output[index][counts[index]][0] =
                      (float) (r0 + Math.abs(rowMaxs[r0]) / (Math.abs(rowMaxs[r0]) + Math.abs(rowMaxs[r1]))) * scaleX;
                  output[index][counts[index]][1] = offset + scaleY * curCol;
                  output[index][counts[index]][2] =
                      (float) (r0 + Math.abs(grid[r0][cell + 1]) / (Math.abs(grid[r0][cell + 1]) + Math.abs(grid[r1][cell + 1])))
                          * scaleX;
                  output[index][counts[index]][3] = offset + scaleY * (cell + 1);
                  output[index][counts[index]][4] = r1 * scaleX;
                  output[index][counts[index]][5] = offset + scaleY * (cell + 1);
                  output[index][counts[index]][6] = r1 * scaleX;
                  output[index][counts[index]][7] = offset + scaleY * curCol;
                  counts[index]++;
                  carry = 0;
                  break;
                case 7:
                  output[index][counts[index]] = new float[10];
                  output[index][counts[index]][0] = r0 * scaleX;
                  output[index][counts[index]][1] = offset + scaleY * curCol;
                  output[index][counts[index]][2] = r0 * scaleX;
                  output[index][counts[index]][3] =
                      offset
                          + (float) (curCol + frac * (Math.abs(rowMaxs[r0])
                          / (Math.abs(rowMaxs[r0]) + Math.abs(grid[r0][cell + 1])))) * scaleY;
                  output[index][counts[index]][4] =
                      (float) (r0 + Math.abs(grid[r0][cell + 1]) / (Math.abs(grid[r0][cell + 1]) + Math.abs(grid[r1][cell + 1])))
                          * scaleX;
                  output[index][counts[index]][5] = offset + scaleY * (cell + 1);
                  output[index][counts[index]][6] = r1 * scaleX;
                  output[index][counts[index]][7] = offset + scaleY * (cell + 1);
                  output[index][counts[index]][8] = r1 * scaleX;
                  output[index][counts[index]][9] = offset + scaleY * curCol;
                  counts[index]++;
                  carry = 0;
                  break;
                case 8:
                  output[index][counts[index]] = new float[6];
                  output[index][counts[index]][0] = r0 * scaleX;
                  output[index][counts[index]][1] =
                      offset
                          + (float) (curCol + frac * (Math.abs(rowMaxs[r0])
                          / (Math.abs(rowMaxs[r0]) + Math.abs(grid[r0][cell + 1])))) * scaleY;
                  output[index][counts[index]][2] = r0 * scaleX;
                  output[index][counts[index]][3] = offset + scaleY * (cell + 1);
                  output[index][counts[index]][4] =
                      (float) (r0 + Math.abs(grid[r0][cell + 1]) / (Math.abs(grid[r0][cell + 1]) + Math.abs(grid[r1][cell + 1])))
                          * scaleX;
                  output[index][counts[index]][5] = offset + scaleY * (cell + 1);
                  counts[index]++;
                  carry = 0;
                  break;
                case 9:
                  output[index][counts[index]] = new float[8];
                  output[index][counts[index]][0] = r0 * scaleX;
                  output[index][counts[index]][1] = offset + scaleY * curCol;
                  output[index][counts[index]][2] = r0 * scaleX;
                  output[index][counts[index]][3] = offset + scaleY * (cell + 1);
                  output[index][counts[index]][4] =
                      (float) (r0 + Math.abs(grid[r0][cell + 1]) / (Math.abs(grid[r0][cell + 1]) + Math.abs(grid[r1][cell + 1])))
                          * scaleX;
                  output[index][counts[index]][5] = offset + scaleY * (cell + 1);
                  output[index][counts[index]][6] =
                      (float) (r0 + Math.abs(rowMaxs[r0]) / (Math.abs(rowMaxs[r0]) + Math.abs(rowMaxs[r1]))) * scaleX;
                  output[index][counts[index]][7] = offset + scaleY * curCol;
                  counts[index]++;
                  carry = 0;
                  break;
                case 10:
                  // Saddle with corners 2 and 8 inside, emitted as one six-point polygon.
                  output[index][counts[index]] = new float[12];
                  output[index][counts[index]][0] = r0 * scaleX;
                  output[index][counts[index]][1] =
                      offset
                          + (float) (curCol + frac * (Math.abs(rowMaxs[r0])
                          / (Math.abs(rowMaxs[r0]) + Math.abs(grid[r0][cell + 1])))) * scaleY;
                  output[index][counts[index]][2] = r0 * scaleX;
                  output[index][counts[index]][3] = offset + scaleY * (cell + 1);
                  output[index][counts[index]][4] =
                      (float) (r0 + Math.abs(grid[r0][cell + 1]) / (Math.abs(grid[r0][cell + 1]) + Math.abs(grid[r1][cell + 1])))
                          * scaleX;
                  output[index][counts[index]][5] = offset + scaleY * (cell + 1);
                  output[index][counts[index]][6] = r1 * scaleX;
                  output[index][counts[index]][7] =
                      offset
                          + (float) (curCol + frac * (Math.abs(rowMaxs[r1])
                          / (Math.abs(rowMaxs[r1]) + Math.abs(grid[r1][cell + 1])))) * scaleY;
                  output[index][counts[index]][8] = r1 * scaleX;
                  output[index][counts[index]][9] = offset + scaleY * curCol;
                  output[index][counts[index]][10] =
                      (float) (r0 + Math.abs(rowMaxs[r0]) / (Math.abs(rowMaxs[r0]) + Math.abs(rowMaxs[r1]))) * scaleX;
                  output[index][counts[index]][11] = offset + scaleY * curCol;
                  counts[index]++;
                  carry = 0;
                  break;
                case 11:
                  output[index][counts[index]] = new float[10];
                  output[index][counts[index]][0] = r0 * scaleX;
                  output[index][counts[index]][1] = offset + scaleY * curCol;
                  output[index][counts[index]][2] = r0 * scaleX;
                  output[index][counts[index]][3] = offset + scaleY * (cell + 1);
                  output[index][counts[index]][4] =
                      (float) (r0 + Math.abs(grid[r0][cell + 1]) / (Math.abs(grid[r0][cell + 1]) + Math.abs(grid[r1][cell + 1])))
                          * scaleX;
                  output[index][counts[index]][5] = offset + scaleY * (cell + 1);
                  output[index][counts[index]][6] = r1 * scaleX;
                  output[index][counts[index]][7] =
                      offset
                          + (float) (curCol + frac * (Math.abs(rowMaxs[r1])
                          / (Math.abs(rowMaxs[r1]) + Math.abs(grid[r1][cell + 1])))) * scaleY;
                  output[index][counts[index]][8] = r1 * scaleX;
                  output[index][counts[index]][9] = offset + scaleY * curCol;
                  counts[index]++;
                  carry = 0;
                  break;
                case 12:
                  output[index][counts[index]] = new float[8];
                  output[index][counts[index]][0] = r0 * scaleX;
                  output[index][counts[index]][1] =
                      offset
                          + (float) (curCol + frac * (Math.abs(rowMaxs[r0])
                          / (Math.abs(rowMaxs[r0]) + Math.abs(grid[r0][cell + 1])))) * scaleY;
                  output[index][counts[index]][2] = r0 * scaleX;
                  output[index][counts[index]][3] = offset + scaleY * (cell + 1);
                  output[index][counts[index]][4] = r1 * scaleX;
                  output[index][counts[index]][5] = offset + scaleY * (cell + 1);
                  output[index][counts[index]][6] = r1 * scaleX;
                  output[index][counts[index]][7] =
                      offset
                          + (float) (curCol + frac * (Math.abs(rowMaxs[r1])
                          / (Math.abs(rowMaxs[r1]) + Math.abs(grid[r1][cell + 1])))) * scaleY;
                  counts[index]++;
                  carry = 0;
                  break;
                case 13:
                  output[index][counts[index]] = new float[10];
                  output[index][counts[index]][0] = r0 * scaleX;
                  output[index][counts[index]][1] = offset + scaleY * curCol;
                  output[index][counts[index]][2] = r0 * scaleX;
                  output[index][counts[index]][3] = offset + scaleY * (cell + 1);
                  output[index][counts[index]][4] = r1 * scaleX;
                  output[index][counts[index]][5] = offset + scaleY * (cell + 1);
                  output[index][counts[index]][6] = r1 * scaleX;
                  output[index][counts[index]][7] =
                      offset
                          + (float) (curCol + frac * (Math.abs(rowMaxs[r1])
                          / (Math.abs(rowMaxs[r1]) + Math.abs(grid[r1][cell + 1])))) * scaleY;
                  output[index][counts[index]][8] =
                      (float) (r0 + Math.abs(rowMaxs[r0]) / (Math.abs(rowMaxs[r0]) + Math.abs(rowMaxs[r1]))) * scaleX;
                  output[index][counts[index]][9] = offset + scaleY * curCol;
                  counts[index]++;
                  carry = 0;
                  break;
                case 14:
                  output[index][counts[index]] = new float[10];
                  output[index][counts[index]][0] = r0 * scaleX;
                  output[index][counts[index]][1] =
                      offset
                          + (float) (curCol + frac * (Math.abs(rowMaxs[r0])
                          / (Math.abs(rowMaxs[r0]) + Math.abs(grid[r0][cell + 1])))) * scaleY;
                  output[index][counts[index]][2] = r0 * scaleX;
                  output[index][counts[index]][3] = offset + scaleY * (cell + 1);
                  output[index][counts[index]][4] = r1 * scaleX;
                  output[index][counts[index]][5] = offset + scaleY * (cell + 1);
                  output[index][counts[index]][6] = r1 * scaleX;
                  output[index][counts[index]][7] = offset + scaleY * curCol;
                  output[index][counts[index]][8] =
                      (float) (r0 + Math.abs(rowMaxs[r0]) / (Math.abs(rowMaxs[r0]) + Math.abs(rowMaxs[r1]))) * scaleX;
                  output[index][counts[index]][9] = offset + scaleY * curCol;
                  counts[index]++;
                  carry = 0;
                  break;
                case 15:
                  // Same merge as the first pass. The quad is stretched down to row r1 with its
                  // far edge at cell + 1.
                  if (carry != 0) {
                    // Extend the previous full quad instead of starting a new one
                    counts[index]--;
                    output[index][counts[index]][4] = scaleX * r1;
                    output[index][counts[index]][5] = offset + scaleY * (cell + 1);
                    output[index][counts[index]][6] = scaleX * r1;
                    output[index][counts[index]][7] = offset + scaleY * curCol;
                  } else {
                    output[index][counts[index]] = new float[8];
                    output[index][counts[index]][0] = r0 * scaleX;
                    output[index][counts[index]][1] = offset + scaleY * curCol;
                    output[index][counts[index]][2] = r0 * scaleX;
                    output[index][counts[index]][3] = offset + scaleY * (cell + 1);
                    output[index][counts[index]][4] = r1 * scaleX;
                    output[index][counts[index]][5] = offset + scaleY * (cell + 1);
                    output[index][counts[index]][6] = r1 * scaleX;
                    output[index][counts[index]][7] = offset + scaleY * curCol;
                  }
                  counts[index]++;
                  carry = 1;
                  break;
                default:
                  break;
              }
            }
          }
        } else {

          // Single pass over the whole column between grid columns cell and cell + 1. carry starts
          // at 0, so the first strip never merges into a quad from another column.
          int carry = 0;
          for (int r0 = 0, r1 = 1; r0 < rowCount; r0 = r1++) {
            // Case code from the signs of the four cell corners
            int mask = grid[r0][cell] > 0 ? 1 : 0;
            if (grid[r1][cell] > 0) {
              mask += 2;
            }
            if (grid[r1][cell + 1] > 0) {
              mask += 4;
            }
            if (grid[r0][cell + 1] > 0) {
              mask += 8;
            }

            switch (mask) {
              case 0:
                carry = 0;
                break;
              case 1:
                output[index][counts[index]] = new float[6];
                output[index][counts[index]][0] = r0 * scaleX;
                output[index][counts[index]][1] = offset + scaleY * cell;
                output[index][counts[index]][2] = r0 * scaleX;
                // Crossing along row r0 between cell and cell + 1. For example, |a| = 2 and |b| =
                // 6 give cell + 0.25. A bit is set only on a strict sign change, so along edges
                // where this is used at least one side is above zero.
                output[index][counts[index]][3] =
                    offset
                        + (float) (cell + Math.abs(grid[r0][cell]) / (Math.abs(grid[r0][cell]) + Math.abs(grid[r0][cell + 1])))
                        * scaleY;
                output[index][counts[index]][4] =
                    (float) (r0 + Math.abs(grid[r0][cell]) / (Math.abs(grid[r0][cell]) + Math.abs(grid[r1][cell]))) * scaleX;
                output[index][counts[index]][5] = offset + scaleY * cell;
                counts[index]++;
                carry = 0;
                break;
              case 2:
                output[index][counts[index]] = new float[6];
                output[index][counts[index]][0] =
                    (float) (r0 + Math.abs(grid[r0][cell]) / (Math.abs(grid[r0][cell]) + Math.abs(grid[r1][cell]))) * scaleX;
                output[index][counts[index]][1] = offset + scaleY * cell;
                output[index][counts[index]][2] = r1 * scaleX;
                output[index][counts[index]][3] =
                    offset
                        + (float) (cell + Math.abs(grid[r1][cell])
                        / (Math.abs(grid[r1][cell]) + Math.abs(grid[r1][cell + 1]))) * scaleY;
                output[index][counts[index]][4] = r1 * scaleX;
                output[index][counts[index]][5] = offset + scaleY * cell;
                counts[index]++;
                carry = 0;
                break;
              case 3:
                output[index][counts[index]] = new float[8];
                output[index][counts[index]][0] = r0 * scaleX;
                output[index][counts[index]][1] = offset + scaleY * cell;
                output[index][counts[index]][2] = r0 * scaleX;
                output[index][counts[index]][3] =
                    offset
                        + (float) (cell + Math.abs(grid[r0][cell]) / (Math.abs(grid[r0][cell]) + Math.abs(grid[r0][cell + 1])))
                        * scaleY;
                output[index][counts[index]][4] = r1 * scaleX;
                output[index][counts[index]][5] =
                    offset
                        + (float) (cell + Math.abs(grid[r1][cell]) / (Math.abs(grid[r1][cell]) + Math.abs(grid[r1][cell + 1])))
                        * scaleY;
                output[index][counts[index]][6] = r1 * scaleX;
                output[index][counts[index]][7] = offset + scaleY * cell;
                counts[index]++;
                carry = 0;
                break;
              case 4:
                output[index][counts[index]] = new float[6];
                output[index][counts[index]][0] =
                    (float) (r0 + Math.abs(grid[r0][cell + 1]) / (Math.abs(grid[r0][cell + 1]) + Math.abs(grid[r1][cell + 1])))
                        * scaleX;
                output[index][counts[index]][1] = offset + scaleY * (cell + 1);
                output[index][counts[index]][2] = r1 * scaleX;
                output[index][counts[index]][3] = offset + scaleY * (cell + 1);
                output[index][counts[index]][4] = r1 * scaleX;
                output[index][counts[index]][5] =
                    offset
                        + (float) (cell + Math.abs(grid[r1][cell])
                        / (Math.abs(grid[r1][cell]) + Math.abs(grid[r1][cell + 1]))) * scaleY;
                counts[index]++;
                carry = 0;
                break;
              case 5:
                // Saddle with corners 1 and 4 inside, joined into one six-point polygon through
                // all four edge crossings.
                output[index][counts[index]] = new float[12];
                output[index][counts[index]][0] = r0 * scaleX;
                output[index][counts[index]][1] = offset + scaleY * cell;
                output[index][counts[index]][2] = r0 * scaleX;
                output[index][counts[index]][3] =
                    offset
                        + (float) (cell + Math.abs(grid[r0][cell]) / (Math.abs(grid[r0][cell]) + Math.abs(grid[r0][cell + 1])))
                        * scaleY;
                output[index][counts[index]][4] = scaleX * (float) (r0 + Math.abs(grid[r0][cell + 1])
                    / (Math.abs(grid[r0][cell + 1]) + Math.abs(grid[r1][cell + 1])));
                output[index][counts[index]][5] = offset + scaleY * (cell + 1);
                output[index][counts[index]][6] = r1 * scaleX;
                output[index][counts[index]][7] = offset + scaleY * (cell + 1);
                output[index][counts[index]][8] = scaleX * r1;
                output[index][counts[index]][9] =
                    offset
                        + (float) (cell + Math.abs(grid[r1][cell])
                        / (Math.abs(grid[r1][cell]) + Math.abs(grid[r1][cell + 1]))) * scaleY;
                output[index][counts[index]][10] =
                    scaleX
                        * (float) (r0 + Math.abs(grid[r0][cell]) / (Math.abs(grid[r0][cell]) + Math.abs(grid[r1][cell])));
                output[index][counts[index]][11] = offset + scaleY * cell;
                counts[index]++;
                carry = 0;
                break;
              case 6:
                output[index][counts[index]] = new float[8];
                output[index][counts[index]][0] =
                    (float) (r0 + Math.abs(grid[r0][cell]) / (Math.abs(grid[r0][cell]) + Math.abs(grid[r1][cell]))) * scaleX;
                output[index][counts[index]][1] = offset + scaleY * cell;
                output[index][counts[index]][2] =
                    (float) (r0 + Math.abs(grid[r0][cell + 1]) / (Math.abs(grid[r0][cell + 1]) + Math.abs(grid[r1][cell + 1])))
                        * scaleX;
                output[index][counts[index]][3] = offset + scaleY * (cell + 1);
                output[index][counts[index]][4] = r1 * scaleX;
                output[index][counts[index]][5] = offset + scaleY * (cell + 1);
                output[index][counts[index]][6] = r1 * scaleX;
                output[index][counts[index]][7] = offset + scaleY * cell;
                counts[index]++;
                carry = 0;
                break;
              case 7:
                output[index][counts[index]] = new float[10];
                output[index][counts[index]][0] = r0 * scaleX;
                output[index][counts[index]][1] = offset + scaleY * cell;
                output[index][counts[index]][2] = r0 * scaleX;
                output[index][counts[index]][3] =
                    offset
                        + (float) (cell + Math.abs(grid[r0][cell]) / (Math.abs(grid[r0][cell]) + Math.abs(grid[r0][cell + 1])))
                        * scaleY;
                output[index][counts[index]][4] =
                    (float) (r0 + Math.abs(grid[r0][cell + 1]) / (Math.abs(grid[r0][cell + 1]) + Math.abs(grid[r1][cell + 1])))
                        * scaleX;
                output[index][counts[index]][5] = offset + scaleY * (cell + 1);
                output[index][counts[index]][6] = r1 * scaleX;
                output[index][counts[index]][7] = offset + scaleY * (cell + 1);
                output[index][counts[index]][8] = r1 * scaleX;
                output[index][counts[index]][9] = offset + scaleY * cell;
                counts[index]++;
                carry = 0;
                break;
              case 8:
                output[index][counts[index]] = new float[6];
                output[index][counts[index]][0] = r0 * scaleX;
                output[index][counts[index]][1] =
                    offset
                        + (float) (cell + Math.abs(grid[r0][cell]) / (Math.abs(grid[r0][cell]) + Math.abs(grid[r0][cell + 1])))
                        * scaleY;
                output[index][counts[index]][2] = r0 * scaleX;
                output[index][counts[index]][3] = offset + scaleY * (cell + 1);
                output[index][counts[index]][4] =
                    (float) (r0 + Math.abs(grid[r0][cell + 1]) / (Math.abs(grid[r0][cell + 1]) + Math.abs(grid[r1][cell + 1])))
                        * scaleX;
                output[index][counts[index]][5] = offset + scaleY * (cell + 1);
                counts[index]++;
                carry = 0;
                break;
              case 9:
                output[index][counts[index]] = new float[8];
                output[index][counts[index]][0] = r0 * scaleX;
                output[index][counts[index]][1] = offset + scaleY * cell;
                output[index][counts[index]][2] = r0 * scaleX;
                output[index][counts[index]][3] = offset + scaleY * (cell + 1);
                output[index][counts[index]][4] =
                    (float) (r0 + Math.abs(grid[r0][cell + 1]) / (Math.abs(grid[r0][cell + 1]) + Math.abs(grid[r1][cell + 1])))
                        * scaleX;
                output[index][counts[index]][5] = offset + scaleY * (cell + 1);
                output[index][counts[index]][6] =
                    (float) (r0 + Math.abs(grid[r0][cell]) / (Math.abs(grid[r0][cell]) + Math.abs(grid[r1][cell]))) * scaleX;
                output[index][counts[index]][7] = offset + scaleY * cell;
                counts[index]++;
                carry = 0;
                break;
              case 10:
                // Saddle with corners 2 and 8 inside, joined into one six-point polygon.
                output[index][counts[index]] = new float[12];
                output[index][counts[index]][0] = r0 * scaleX;
                output[index][counts[index]][1] =
                    offset
                        + (float) (cell + Math.abs(grid[r0][cell]) / (Math.abs(grid[r0][cell]) + Math.abs(grid[r0][cell + 1])))
                        * scaleY;
                output[index][counts[index]][2] = r0 * scaleX;
                output[index][counts[index]][3] = offset + scaleY * (cell + 1);
                output[index][counts[index]][4] =
                    (float) (r0 + Math.abs(grid[r0][cell + 1]) / (Math.abs(grid[r0][cell + 1]) + Math.abs(grid[r1][cell + 1])))
                        * scaleX;
                output[index][counts[index]][5] = offset + scaleY * (cell + 1);
                output[index][counts[index]][6] = r1 * scaleX;
                output[index][counts[index]][7] =
                    offset
                        + (float) (cell + Math.abs(grid[r1][cell])
                        / (Math.abs(grid[r1][cell]) + Math.abs(grid[r1][cell + 1])))
                        * scaleY;
                output[index][counts[index]][8] = r1 * scaleX;
                output[index][counts[index]][9] = offset + scaleY * cell;
                output[index][counts[index]][10] =
                    scaleX
                        * (float) (r0 + Math.abs(grid[r0][cell]) / (Math.abs(grid[r0][cell]) + Math.abs(grid[r1][cell])));
                output[index][counts[index]][11] = offset + scaleY * cell;
                counts[index]++;
                carry = 0;
                break;
              case 11:
                output[index][counts[index]] = new float[10];
                output[index][counts[index]][0] = r0 * scaleX;
                output[index][counts[index]][1] = offset + scaleY * cell;
                output[index][counts[index]][2] = r0 * scaleX;
                output[index][counts[index]][3] = offset + scaleY * (cell + 1);
                output[index][counts[index]][4] =
                    (float) (r0 + Math.abs(grid[r0][cell + 1]) / (Math.abs(grid[r0][cell + 1]) + Math.abs(grid[r1][cell + 1])))
                        * scaleX;
                output[index][counts[index]][5] = offset + scaleY * (cell + 1);
                output[index][counts[index]][6] = r1 * scaleX;
                output[index][counts[index]][7] =
                    offset
                        + (float) (cell + Math.abs(grid[r1][cell])
                        / (Math.abs(grid[r1][cell]) + Math.abs(grid[r1][cell + 1]))) * scaleY;
                output[index][counts[index]][8] = r1 * scaleX;
                output[index][counts[index]][9] = offset + scaleY * cell;
                counts[index]++;
                carry = 0;
                break;
              case 12:
                output[index][counts[index]] = new float[8];
                output[index][counts[index]][0] = r0 * scaleX;
                output[index][counts[index]][1] =
                    offset
                        + (float) (cell + Math.abs(grid[r0][cell]) / (Math.abs(grid[r0][cell]) + Math.abs(grid[r0][cell + 1])))
                        * scaleY;
                output[index][counts[index]][2] = r0 * scaleX;
                output[index][counts[index]][3] = offset + scaleY * (cell + 1);
                output[index][counts[index]][4] = r1 * scaleX;
                output[index][counts[index]][5] = offset + scaleY * (cell + 1);
                output[index][counts[index]][6] = r1 * scaleX;
                output[index][counts[index]][7] =
                    offset
                        + (float) (cell + Math.abs(grid[r1][cell]) / (Math.abs(grid[r1][cell]) + Math.abs(grid[r1][cell + 1])))
                        * scaleY;
                counts[index]++;
                carry = 0;
                break;
              case 13:
                output[index][counts[index]] = new float[10];
                output[index][counts[index]][0] = r0 * scaleX;
                output[index][counts[index]][1] = offset + scaleY * cell;
                output[index][counts[index]][2] = r0 * scaleX;
                output[index][counts[index]][3] = offset + scaleY * (cell + 1);
                output[index][counts[index]][4] = r1 * scaleX;
                output[index][counts[index]][5] = offset + scaleY * (cell + 1);
                output[index][counts[index]][6] = r1 * scaleX;
                output[index][counts[index]][7] =
                    offset
                        + (float) (cell + Math.abs(grid[r1][cell])
                        / (Math.abs(grid[r1][cell]) + Math.abs(grid[r1][cell + 1]))) * scaleY;
                output[index][counts[index]][8] =
                    (float) (r0 + Math.abs(grid[r0][cell]) / (Math.abs(grid[r0][cell]) + Math.abs(grid[r1][cell])))
                        * scaleX;
                output[index][counts[index]][9] = offset + scaleY * cell;
                counts[index]++;
                carry = 0;
                break;
              case 14:
                output[index][counts[index]] = new float[10];
                output[index][counts[index]][0] = r0 * scaleX;
                output[index][counts[index]][1] =
                    offset
                        + (float) (cell + Math.abs(grid[r0][cell]) / (Math.abs(grid[r0][cell]) + Math.abs(grid[r0][cell + 1])))
                        * scaleY;
                output[index][counts[index]][2] = r0 * scaleX;
                output[index][counts[index]][3] = offset + scaleY * (cell + 1);
                output[index][counts[index]][4] = r1 * scaleX;
                output[index][counts[index]][5] = offset + scaleY * (cell + 1);
                output[index][counts[index]][6] = r1 * scaleX;
                output[index][counts[index]][7] = offset + scaleY * cell;
                output[index][counts[index]][8] =
                    (float) (r0 + Math.abs(grid[r0][cell]) / (Math.abs(grid[r0][cell]) + Math.abs(grid[r1][cell])))
                        * scaleX;
                output[index][counts[index]][9] = offset + scaleY * cell;
                counts[index]++;
                carry = 0;
                break;
              case 15:
                // Same merge as in the split passes. The previous full quad is extended so a
                // vertical run of full cells in this column becomes one quad.
                if (carry != 0) {
                  // Extend the previous full quad instead of starting a new one
                  counts[index]--;
                  output[index][counts[index]][4] = scaleX * r1;
                  output[index][counts[index]][5] = offset + scaleY * (cell + 1);
                  output[index][counts[index]][6] = scaleX * r1;
                  output[index][counts[index]][7] = offset + scaleY * cell;
                } else {
                  output[index][counts[index]] = new float[8];
                  output[index][counts[index]][0] = r0 * scaleX;
                  output[index][counts[index]][1] = offset + scaleY * cell;
                  output[index][counts[index]][2] = r0 * scaleX;
                  output[index][counts[index]][3] = offset + scaleY * (cell + 1);
                  output[index][counts[index]][4] = r1 * scaleX;
                  output[index][counts[index]][5] = offset + scaleY * (cell + 1);
                  output[index][counts[index]][6] = r1 * scaleX;
                  output[index][counts[index]][7] = offset + scaleY * cell;
                }
                counts[index]++;
                // Lets the next strip merge into this quad if it is also full.
                carry = 1;
                break;
              default:
                break;
            }
          }
        }
      }
    }

  }

}
