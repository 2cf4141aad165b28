package contour;

/**
 * Builds contour line segments from a height grid, with an optional second grid drawn into the
 * same output buffer.
 */
public class ContourMesher {
	boolean secondEnabled=true;

	/**
	 * Each worker fills only out[bufferIndex] and counts[bufferIndex]. Several workers can share
	 * the out and counts arrays as long as each one has its own bufferIndex.
	 */
	public class MeshWorker implements Runnable{
		/**
		 * Read as grid[a][b]. The a index runs 0..cellCount, so cellCount+1 rows are needed. The b
		 * index runs 0..cols, so cols+1 entries per row are needed.
		 */
		double[][] grid;
		/**
		 * Levels along the line x = 0 inside the split column. This array is the lower edge of the
		 * right part and needs cellCount+1 entries.
		 */
		double[] rowLevels;
		/**
		 * Levels along the line x = 0 inside the split column. This array is the upper edge of the
		 * left part and needs cellCount+1 entries.
		 */
		double[] colLevels;
		double[][] heightsAlt;
		double[] secondRowLevels;
		double[] secondColLevels;
		/**
		 * Segments are stored as x1, y1, x2, y2 in out[bufferIndex]. counts[bufferIndex] is the
		 * number of floats written so far, always a multiple of 4.
		 */
		float[][] out;
		float cellSize;
		float offset;
		int cellCount;
		int cols;
		int[] counts;
		int bufferIndex;
		/**
		 * Output y is baseline minus the column position times offset, so larger b is drawn higher
		 * up.
		 */
		int baseline;
		/**
		 * Column b covers x from minX + b*step to minX + (b+1)*step.
		 */
		double minX;
		double step;
		@Override
		public void run() {
			// Resetting the count makes each run overwrite this slot instead of appending to it.
			// The array itself is kept and reused.
			counts[bufferIndex] = 0;
			while (true) {
				int b;
				// Columns come from nextId() one at a time, and the loop stops at the first id
				// that is not below cols.
				b = nextId();
				if (b >= cols)
					break;
				// tl and tr are the x values at the column's two edges. They are used only to
				// detect and place the x = 0 line.
				double tl = minX + (double) b * step;
				double tr = minX + (double) (b + 1) * step;

				
				// tl < 0 and tr >= 0 is true for at most one column when step > 0, so only that
				// column takes the split path.
				if(tl<0&&tr>=0){
					// the column holds the zero crossing of the x range: split it at xl
					float yl = (float) ((-tl)/(-tl+tr));
					float xl = b+yl;
					// Left part of the split column: bottom corners are grid[a][b] and
					// grid[a+1][b], and top corners are colLevels[a+1] and colLevels[a].
					for (int a = 0; a < cellCount; a++) {

						// Bit 1 is the lower-left corner, 2 the lower-right, 4 the upper-right and
						// 8 the upper-left. A bit is set when the value is > 0, so zero counts as
						// outside.
						int xCase = 0;
						if (grid[a][b] > 0)
							xCase += 1;
						if (grid[a + 1][b] > 0)
							xCase += 2;
						if (colLevels[a + 1] > 0)
							xCase += 4;
						if (colLevels[a] > 0)
							xCase += 8;

						// Case k and case 15-k have the same sign boundary, so each pair emits the
						// same segment. 0 and 15 have no crossing and emit nothing.
						switch (xCase) {

						case 7:
						case 8:
							// Each crossing is linear interpolation |p| / (|p| + |q|) along an
							// edge whose ends differ in sign. Because one end is > 0, the
							// denominator is never zero. Example: p = -1, q = 3 gives 0.25 of the
							// way from p.
							out[bufferIndex][counts[bufferIndex]] = (float) (a + Math.abs(colLevels[a]) / (Math.abs(colLevels[a]) + Math.abs(colLevels[a + 1]))) * cellSize;
							out[bufferIndex][counts[bufferIndex] + 1] = baseline - xl * offset;
							
							out[bufferIndex][counts[bufferIndex] + 2] = cellSize * a;
							// Vertical crossings in the left part are scaled by yl, so they stay
							// between b and xl.
							out[bufferIndex][counts[bufferIndex] + 3] = baseline - (float) (b + yl * (Math.abs(grid[a][b]) / (Math.abs(grid[a][b]) + Math.abs(colLevels[a])))) * offset;
							counts[bufferIndex] += 4;
							break;
						case 1:
						case 14:
							out[bufferIndex][counts[bufferIndex]] = (float) (a + Math.abs(grid[a][b]) / (Math.abs(grid[a][b]) + Math.abs(grid[a + 1][b]))) * cellSize;
							out[bufferIndex][counts[bufferIndex] + 1] = baseline - b * offset;
							out[bufferIndex][counts[bufferIndex] + 2] = cellSize * a;
							out[bufferIndex][counts[bufferIndex] + 3] = baseline - (float) (b + yl * (Math.abs(grid[a][b]) / (Math.abs(grid[a][b]) + Math.abs(colLevels[a])))) * offset;
							counts[bufferIndex] += 4;
							break;
						case 2:
						case 13:
							out[bufferIndex][counts[bufferIndex]] = (float) (a + Math.abs(grid[a][b]) / (Math.abs(grid[a][b]) + Math.abs(grid[a + 1][b]))) * cellSize;
							out[bufferIndex][counts[bufferIndex] + 1] = baseline - b * offset;
							out[bufferIndex][counts[bufferIndex] + 2] = cellSize * (a + 1);
							out[bufferIndex][counts[bufferIndex] + 3] = baseline - (float) (b + yl * (Math.abs(grid[a + 1][b]) / (Math.abs(grid[a + 1][b]) + Math.abs(colLevels[a + 1])))) * offset;
							counts[bufferIndex] += 4;
							break;
						case 4:
						case 11:
							out[bufferIndex][counts[bufferIndex]] = (float) (a + Math.abs(colLevels[a]) / (Math.abs(colLevels[a]) + Math.abs(colLevels[a + 1]))) * cellSize;
							out[bufferIndex][counts[bufferIndex] + 1] = baseline - xl * offset;
							out[bufferIndex][counts[bufferIndex] + 2] = cellSize * (a + 1);
							out[bufferIndex][counts[bufferIndex] + 3] = baseline - (float) (b + yl * (Math.abs(grid[a + 1][b]) / (Math.abs(grid[a + 1][b]) + Math.abs(colLevels[a + 1])))) * offset;
							counts[bufferIndex] += 4;
							break;
						case 3:
						case 12:
							out[bufferIndex][counts[bufferIndex]] = cellSize * a;
							out[bufferIndex][counts[bufferIndex] + 1] = baseline - (float) (b + yl * (Math.abs(grid[a][b]) / (Math.abs(grid[a][b]) + Math.abs(colLevels[a])))) * offset;
							out[bufferIndex][counts[bufferIndex] + 2] = cellSize * (a + 1);
							out[bufferIndex][counts[bufferIndex] + 3] = baseline - (float) (b + yl * (Math.abs(grid[a + 1][b]) / (Math.abs(grid[a + 1][b]) + Math.abs(colLevels[a + 1])))) * offset;
							counts[bufferIndex] += 4;
							break;
						case 6:
						case 9:
								out[bufferIndex][counts[bufferIndex]] = (float) (a + Math.abs(grid[a][b]) / (Math.abs(grid[a][b]) + Math.abs(grid[a + 1][b]))) * cellSize;
								out[bufferIndex][counts[bufferIndex] + 1] = baseline - b * offset;
								out[bufferIndex][counts[bufferIndex] + 2] = (float) (a + Math.abs(colLevels[a]) / (Math.abs(colLevels[a]) + Math.abs(colLevels[a + 1]))) * cellSize;
								out[bufferIndex][counts[bufferIndex] + 3] = baseline - xl * offset;
								counts[bufferIndex] += 4;
							break;
						case 5:
						case 10:
							// Saddle: opposite corners share a sign. The sum of the four corners
							// decides which diagonal pair is connected. A sum of exactly 0 counts
							// as non-positive, which changes the choice for case 5 but not case
							// 10.
							if (((grid[a][b] + grid[a + 1][b] + colLevels[a + 1] + colLevels[a]) > 0 && xCase == 5)
									|| ((grid[a][b] + grid[a + 1][b] + colLevels[a + 1] + colLevels[a]) <= 0 && xCase == 10)) {
								
								// Saddle emits two segments (8 floats), the most any single cell
								// writes.
								out[bufferIndex][counts[bufferIndex]] = (float) (a + Math.abs(grid[a][b]) / (Math.abs(grid[a][b]) + Math.abs(grid[a + 1][b]))) * cellSize;
								out[bufferIndex][counts[bufferIndex] + 1] = baseline - b * offset;
								out[bufferIndex][counts[bufferIndex] + 2] = cellSize * (a + 1);
								out[bufferIndex][counts[bufferIndex] + 3] = baseline - (float) (b + yl * (Math.abs(grid[a + 1][b]) / (Math.abs(grid[a + 1][b]) + Math.abs(colLevels[a + 1])))) * offset;

								out[bufferIndex][counts[bufferIndex] + 4] = (float) (a + Math.abs(colLevels[a]) / (Math.abs(colLevels[a]) + Math.abs(colLevels[a + 1]))) * cellSize;
								out[bufferIndex][counts[bufferIndex] + 5] = baseline - xl * offset;
								out[bufferIndex][counts[bufferIndex] + 6] = cellSize * a;
								out[bufferIndex][counts[bufferIndex] + 7] = baseline - (float) (b + yl * (Math.abs(grid[a][b]) / (Math.abs(grid[a][b]) + Math.abs(colLevels[a])))) * offset;
								counts[bufferIndex] += 8;

							} else {
								out[bufferIndex][counts[bufferIndex]] = (float) (a + Math.abs(grid[a][b]) / (Math.abs(grid[a][b]) + Math.abs(grid[a + 1][b]))) * cellSize;
								out[bufferIndex][counts[bufferIndex] + 1] = baseline - b * offset;
								out[bufferIndex][counts[bufferIndex] + 2] = cellSize * a;
								out[bufferIndex][counts[bufferIndex] + 3] = baseline - (float) (b + yl * (Math.abs(grid[a][b]) / (Math.abs(grid[a][b]) + Math.abs(colLevels[a])))) * offset;

								out[bufferIndex][counts[bufferIndex] + 4] = (float) (a + Math.abs(colLevels[a]) / (Math.abs(colLevels[a]) + Math.abs(colLevels[a + 1]))) * cellSize;
								out[bufferIndex][counts[bufferIndex] + 5] = baseline - xl * offset;
								out[bufferIndex][counts[bufferIndex] + 6] = cellSize * (a + 1);
								out[bufferIndex][counts[bufferIndex] + 7] = baseline - (float) (b + yl * (Math.abs(grid[a + 1][b]) / (Math.abs(grid[a + 1][b]) + Math.abs(colLevels[a + 1])))) * offset;
								counts[bufferIndex] += 8;
							}
							break;
						default:
							break;
						}
						
					}
					// yr is the fraction right of x = 0, so xl + yr*t runs from xl to b + 1.
					float yr = 1-yl;
					// Right part of the split column: bottom corners are rowLevels[c] and
					// rowLevels[c+1], and top corners are grid[c+1][b+1] and grid[c][b+1].
					for (int c = 0; c < cellCount; c++) {

						int xCase = 0;

						if (rowLevels[c] > 0)
							xCase += 1;
						if (rowLevels[c + 1] > 0)
							xCase += 2;
						if (grid[c + 1][b + 1] > 0)
							xCase += 4;
						if (grid[c][b + 1] > 0)
							xCase += 8;

						switch (xCase) {

						case 7:
						case 8:
							out[bufferIndex][counts[bufferIndex]] = (float) (c + Math.abs(grid[c][b + 1]) / (Math.abs(grid[c][b + 1]) + Math.abs(grid[c + 1][b + 1]))) * cellSize;
							out[bufferIndex][counts[bufferIndex] + 1] = baseline - (b + 1) * offset;
							out[bufferIndex][counts[bufferIndex] + 2] = cellSize * c;
							// Vertical crossings in the right part start at xl and span yr, the
							// mirror of the left part's yl scaling.
							out[bufferIndex][counts[bufferIndex] + 3] = baseline - (float) (xl + yr * (Math.abs(rowLevels[c]) / (Math.abs(rowLevels[c]) + Math.abs(grid[c][b + 1])))) * offset;
							counts[bufferIndex] += 4;
							break;
						case 1:
						case 14:
							out[bufferIndex][counts[bufferIndex]] = (float) (c + Math.abs(rowLevels[c]) / (Math.abs(rowLevels[c]) + Math.abs(rowLevels[c + 1]))) * cellSize;
							out[bufferIndex][counts[bufferIndex] + 1] = baseline - xl * offset;
							out[bufferIndex][counts[bufferIndex] + 2] = cellSize * c;
							out[bufferIndex][counts[bufferIndex] + 3] = baseline - (float) (xl + yr * (Math.abs(rowLevels[c]) / (Math.abs(rowLevels[c]) + Math.abs(grid[c][b + 1])))) * offset;
							counts[bufferIndex] += 4;
							break;
						case 2:
						case 13:
							out[bufferIndex][counts[bufferIndex]] = (float) (c + Math.abs(rowLevels[c]) / (Math.abs(rowLevels[c]) + Math.abs(rowLevels[c + 1]))) * cellSize;
							out[bufferIndex][counts[bufferIndex] + 1] = baseline - xl * offset;
							out[bufferIndex][counts[bufferIndex] + 2] = cellSize * (c + 1);
							out[bufferIndex][counts[bufferIndex] + 3] = baseline - (float) (xl + yr * (Math.abs(rowLevels[c + 1]) / (Math.abs(rowLevels[c + 1]) + Math.abs(grid[c + 1][b + 1])))) * offset;
							counts[bufferIndex] += 4;
							break;
						case 3:
						case 12:
							out[bufferIndex][counts[bufferIndex]] = cellSize * c;
							out[bufferIndex][counts[bufferIndex] + 1] = baseline - (float) (xl + yr * (Math.abs(rowLevels[c]) / (Math.abs(rowLevels[c]) + Math.abs(grid[c][b + 1])))) * offset;
							out[bufferIndex][counts[bufferIndex] + 2] = cellSize * (c + 1);
							out[bufferIndex][counts[bufferIndex] + 3] = baseline - (float) (xl + yr * (Math.abs(rowLevels[c + 1]) / (Math.abs(rowLevels[c + 1]) + Math.abs(grid[c + 1][b + 1])))) * offset;
							counts[bufferIndex] += 4;
							break;

						case 4:
						case 11:
							out[bufferIndex][counts[bufferIndex]] = (float) (c + Math.abs(grid[c][b + 1]) / (Math.abs(grid[c][b + 1]) + Math.abs(grid[c + 1][b + 1]))) * cellSize;
							out[bufferIndex][counts[bufferIndex] + 1] = baseline - (b + 1) * offset;
							out[bufferIndex][counts[bufferIndex] + 2] = cellSize * (c + 1);
							out[bufferIndex][counts[bufferIndex] + 3] = baseline - (float) (xl + yr * (Math.abs(rowLevels[c + 1]) / (Math.abs(rowLevels[c + 1]) + Math.abs(grid[c + 1][b + 1])))) * offset;
							counts[bufferIndex] += 4;
							break;
						case 6:
						case 9:
							out[bufferIndex][counts[bufferIndex]] = (float) (c + Math.abs(rowLevels[c]) / (Math.abs(rowLevels[c]) + Math.abs(rowLevels[c + 1]))) * cellSize;
							out[bufferIndex][counts[bufferIndex] + 1] = baseline - xl * offset;
							out[bufferIndex][counts[bufferIndex] + 2] = (float) (c + Math.abs(grid[c][b + 1]) / (Math.abs(grid[c][b + 1]) + Math.abs(grid[c + 1][b + 1]))) * cellSize;
							out[bufferIndex][counts[bufferIndex] + 3] = baseline - (b + 1) * offset;
							counts[bufferIndex] += 4;
							break;
						case 5:
						case 10:
							// Same sum rule as the other saddles, applied to the right part's four
							// corners.
							if (((rowLevels[c + 1] + rowLevels[c] + grid[c + 1][b + 1] + grid[c][b + 1]) > 0 && xCase == 5)
									|| ((rowLevels[c + 1] + rowLevels[c] + grid[c + 1][b + 1] + grid[c][b + 1]) <= 0 && xCase == 10)) {
								out[bufferIndex][counts[bufferIndex]] = (float) (c + Math.abs(rowLevels[c]) / (Math.abs(rowLevels[c]) + Math.abs(rowLevels[c + 1]))) * cellSize;
								out[bufferIndex][counts[bufferIndex] + 1] = baseline - xl * offset;
								out[bufferIndex][counts[bufferIndex] + 2] = cellSize * (c + 1);
								out[bufferIndex][counts[bufferIndex] + 3] = baseline - (float) (xl + yr * (Math.abs(rowLevels[c + 1]) / (Math.abs(rowLevels[c + 1]) + Math.abs(grid[c + 1][b + 1])))) * offset;

								out[bufferIndex][counts[bufferIndex] + 4] = (float) (c + Math.abs(grid[c][b + 1]) / (Math.abs(grid[c][b + 1]) + Math.abs(grid[c + 1][b + 1]))) * cellSize;
								out[bufferIndex][counts[bufferIndex] + 5] = baseline - (b + 1) * offset;
								out[bufferIndex][counts[bufferIndex] + 6] = cellSize * c;
								out[bufferIndex][counts[bufferIndex] + 7] = baseline - (float) (xl + yr * (Math.abs(rowLevels[c]) / (Math.abs(rowLevels[c]) + Math.abs(grid[c][b + 1])))) * offset;

								counts[bufferIndex] += 8;

							} else {
								out[bufferIndex][counts[bufferIndex]] = (float) (c + Math.abs(rowLevels[c]) / (Math.abs(rowLevels[c]) + Math.abs(rowLevels[c + 1]))) * cellSize;
								out[bufferIndex][counts[bufferIndex] + 1] = baseline - xl * offset;
								out[bufferIndex][counts[bufferIndex] + 2] = cellSize * c;
								out[bufferIndex][counts[bufferIndex] + 3] = baseline - (float) (xl + yr * (Math.abs(rowLevels[c]) / (Math.abs(rowLevels[c]) + Math.abs(grid[c][b + 1])))) * offset;

								out[bufferIndex][counts[bufferIndex] + 4] = (float) (c + Math.abs(grid[c][b + 1]) / (Math.abs(grid[c][b + 1]) + Math.abs(grid[c + 1][b + 1]))) * cellSize;
								out[bufferIndex][counts[bufferIndex] + 5] = baseline - (b + 1) * offset;
								out[bufferIndex][counts[bufferIndex] + 6] = cellSize * (c + 1);
								out[bufferIndex][counts[bufferIndex] + 7] = baseline - (float) (xl + yr * (Math.abs(rowLevels[c + 1]) / (Math.abs(rowLevels[c + 1]) + Math.abs(grid[c + 1][b + 1])))) * offset;

								counts[bufferIndex] += 8;
							}
							break;
						default:
							break;
						}

					}
				}else{
					// Ordinary column: all four corners come from grid, and the vertical span is
					// the full 1 between b and b+1.
					for (int a = 0; a < cellCount; a++) {

						int xCase = 0;
						if (grid[a][b] > 0)
							xCase += 1;
						if (grid[a + 1][b] > 0)
							xCase += 2;
						if (grid[a + 1][b + 1] > 0)
							xCase += 4;
						if (grid[a][b + 1] > 0)
							xCase += 8;

						switch (xCase) {

						case 1:
						case 14:
							out[bufferIndex][counts[bufferIndex]] = (float) (a + Math.abs(grid[a][b]) / (Math.abs(grid[a][b]) + Math.abs(grid[a + 1][b]))) * cellSize;
							out[bufferIndex][counts[bufferIndex] + 1] = baseline - b * offset;
							out[bufferIndex][counts[bufferIndex] + 2] = cellSize * a;
							out[bufferIndex][counts[bufferIndex] + 3] = baseline - (float) (b + Math.abs(grid[a][b]) / (Math.abs(grid[a][b]) + Math.abs(grid[a][b + 1]))) * offset;
							counts[bufferIndex] += 4;
							break;
						case 2:
						case 13:
							out[bufferIndex][counts[bufferIndex]] = (float) (a + Math.abs(grid[a][b]) / (Math.abs(grid[a][b]) + Math.abs(grid[a + 1][b]))) * cellSize;
							out[bufferIndex][counts[bufferIndex] + 1] = baseline - b * offset;
							out[bufferIndex][counts[bufferIndex] + 2] = cellSize * (a + 1);
							out[bufferIndex][counts[bufferIndex] + 3] = baseline - (float) (b + Math.abs(grid[a + 1][b]) / (Math.abs(grid[a + 1][b]) + Math.abs(grid[a + 1][b + 1]))) * offset;
							counts[bufferIndex] += 4;
							break;
						case 3:
						case 12:
							out[bufferIndex][counts[bufferIndex]] = cellSize * a;
							out[bufferIndex][counts[bufferIndex] + 1] = baseline - (float) (b + Math.abs(grid[a][b]) / (Math.abs(grid[a][b]) + Math.abs(grid[a][b + 1]))) * offset;
							out[bufferIndex][counts[bufferIndex] + 2] = cellSize * (a + 1);
							out[bufferIndex][counts[bufferIndex] + 3] = baseline - (float) (b + Math.abs(grid[a + 1][b]) / (Math.abs(grid[a + 1][b]) + Math.abs(grid[a + 1][b + 1]))) * offset;
							counts[bufferIndex] += 4;
							break;
						case 4:
						case 11:
							out[bufferIndex][counts[bufferIndex]] = (float) (a + Math.abs(grid[a][b + 1]) / (Math.abs(grid[a][b + 1]) + Math.abs(grid[a + 1][b + 1]))) * cellSize;
							out[bufferIndex][counts[bufferIndex] + 1] = baseline - (b + 1) * offset;
							out[bufferIndex][counts[bufferIndex] + 2] = cellSize * (a + 1);
							out[bufferIndex][counts[bufferIndex] + 3] = baseline - (float) (b + Math.abs(grid[a + 1][b]) / (Math.abs(grid[a + 1][b]) + Math.abs(grid[a + 1][b + 1]))) * offset;
							counts[bufferIndex] += 4;
							break;
						case 6:
						case 9:
								out[bufferIndex][counts[bufferIndex]] = (float) (a + Math.abs(grid[a][b]) / (Math.abs(grid[a][b]) + Math.abs(grid[a + 1][b]))) * cellSize;
								out[bufferIndex][counts[bufferIndex] + 1] = baseline - b * offset;
								out[bufferIndex][counts[bufferIndex] + 2] = (float) (a + Math.abs(grid[a][b + 1]) / (Math.abs(grid[a][b + 1]) + Math.abs(grid[a + 1][b + 1]))) * cellSize;
								out[bufferIndex][counts[bufferIndex] + 3] = baseline - (b + 1) * offset;
								counts[bufferIndex] += 4;
							break;
						case 5:
						case 10:
							// Saddle rule for an ordinary cell: a positive corner sum with case 5,
							// or a non-positive sum with case 10, joins bottom to right and top to
							// left. Otherwise it joins bottom to left and top to right.
							if (((grid[a + 1][b] + grid[a][b] + grid[a + 1][b + 1] + grid[a][b + 1]) > 0 && xCase == 5)
									|| ((grid[a + 1][b] + grid[a][b] + grid[a + 1][b + 1] + grid[a][b + 1]) <= 0 && xCase == 10)) {
								out[bufferIndex][counts[bufferIndex]] = (float) (a + Math.abs(grid[a][b]) / (Math.abs(grid[a][b]) + Math.abs(grid[a + 1][b]))) * cellSize;
								out[bufferIndex][counts[bufferIndex] + 1] = baseline - b * offset;
								out[bufferIndex][counts[bufferIndex] + 2] = cellSize * (a + 1);
								out[bufferIndex][counts[bufferIndex] + 3] = baseline - (float) (b + Math.abs(grid[a + 1][b]) / (Math.abs(grid[a + 1][b]) + Math.abs(grid[a + 1][b + 1]))) * offset;

								out[bufferIndex][counts[bufferIndex] + 4] = (float) (a + Math.abs(grid[a][b + 1]) / (Math.abs(grid[a][b + 1]) + Math.abs(grid[a + 1][b + 1]))) * cellSize;
								out[bufferIndex][counts[bufferIndex] + 5] = baseline - (b + 1) * offset;
								out[bufferIndex][counts[bufferIndex] + 6] = cellSize * a;
								out[bufferIndex][counts[bufferIndex] + 7] = baseline - (float) (b + Math.abs(grid[a][b]) / (Math.abs(grid[a][b]) + Math.abs(grid[a][b + 1]))) * offset;

								counts[bufferIndex] += 8;

							} else {
								out[bufferIndex][counts[bufferIndex]] = (float) (a + Math.abs(grid[a][b]) / (Math.abs(grid[a][b]) + Math.abs(grid[a + 1][b]))) * cellSize;
								out[bufferIndex][counts[bufferIndex] + 1] = baseline - b * offset;
								out[bufferIndex][counts[bufferIndex] + 2] = cellSize * a;
								out[bufferIndex][counts[bufferIndex] + 3] = baseline - (float) (b + Math.abs(grid[a][b]) / (Math.abs(grid[a][b]) + Math.abs(grid[a][b + 1]))) * offset;

								out[bufferIndex][counts[bufferIndex] + 4] = (float) (a + Math.abs(grid[a][b + 1]) / (Math.abs(grid[a][b + 1]) + Math.abs(grid[a + 1][b + 1]))) * cellSize;
								out[bufferIndex][counts[bufferIndex] + 5] = baseline - (b + 1) * offset;
								out[bufferIndex][counts[bufferIndex] + 6] = cellSize * (a + 1);
								out[bufferIndex][counts[bufferIndex] + 7] = baseline - (float) (b + Math.abs(grid[a + 1][b]) / (Math.abs(grid[a + 1][b]) + Math.abs(grid[a + 1][b + 1]))) * offset;

								counts[bufferIndex] += 8;
							}
							break;
						case 7:
						case 8:
							out[bufferIndex][counts[bufferIndex]] = (float) (a + Math.abs(grid[a][b + 1]) / (Math.abs(grid[a][b + 1]) + Math.abs(grid[a + 1][b + 1]))) * cellSize;
							out[bufferIndex][counts[bufferIndex] + 1] = baseline - (b + 1) * offset;
							
							out[bufferIndex][counts[bufferIndex] + 2] = cellSize * a;
							out[bufferIndex][counts[bufferIndex] + 3] = baseline - (float) (b + Math.abs(grid[a][b]) / (Math.abs(grid[a][b]) + Math.abs(grid[a][b + 1]))) * offset;
							counts[bufferIndex] += 4;
							break;
						
						default:
							break;
						}

					}

				}
			
				// grow the buffer so that the next column fits
				if (out[bufferIndex].length - counts[bufferIndex] < cellCount * 10) {
					// Example: cellCount = 100, length 1000 and count 950 leave 50 free, so the
					// buffer grows to 2000.
					float[] tmp = new float[out[bufferIndex].length + cellCount * 10];
					System.arraycopy(out[bufferIndex], 0, tmp, 0, counts[bufferIndex]);
					out[bufferIndex] = tmp;
				}
				
				
				// The second grid is processed only when the outer secondEnabled flag is set and
				// heightsAlt, secondRowLevels and secondColLevels are all non-null. Its segments
				// are appended after the first grid's segments for the same column, in the same
				// buffer.
				if (secondEnabled && heightsAlt != null && (secondRowLevels != null & secondColLevels != null)) {
					
					

					// Same split test as the first grid, using the same tl and tr, so both grids
					// break at the same xl.
					if(tl<0&&tr>=0){
						// the column holds the zero crossing of the x range: split it at xl
						float yl = (float) ((-tl)/(-tl+tr));
						float xl = b+yl;
						for (int a = 0; a < cellCount; a++) {

							int xCase = 0;
							// heightsAlt is indexed like grid and needs the same (cellCount+1) by
							// (cols+1) shape.
							if (heightsAlt[a][b] > 0)
								xCase += 1;
							if (heightsAlt[a + 1][b] > 0)
								xCase += 2;
							// secondColLevels plays the role of colLevels for heightsAlt and needs
							// cellCount+1 entries.
							if (secondColLevels[a + 1] > 0)
								xCase += 4;
							if (secondColLevels[a] > 0)
								xCase += 8;

							switch (xCase) {
							case 7:
							case 8:
								out[bufferIndex][counts[bufferIndex]] = (float) (a + Math.abs(secondColLevels[a]) / (Math.abs(secondColLevels[a]) + Math.abs(secondColLevels[a + 1]))) * cellSize;
								out[bufferIndex][counts[bufferIndex] + 1] = baseline - xl * offset;
								
								out[bufferIndex][counts[bufferIndex] + 2] = cellSize * a;
								out[bufferIndex][counts[bufferIndex] + 3] = baseline - (float) (b + yl * (Math.abs(heightsAlt[a][b]) / (Math.abs(heightsAlt[a][b]) + Math.abs(secondColLevels[a])))) * offset;
								counts[bufferIndex] += 4;
								break;
							case 1:
							case 14:
								out[bufferIndex][counts[bufferIndex]] = (float) (a + Math.abs(heightsAlt[a][b]) / (Math.abs(heightsAlt[a][b]) + Math.abs(heightsAlt[a + 1][b]))) * cellSize;
								out[bufferIndex][counts[bufferIndex] + 1] = baseline - b * offset;
								out[bufferIndex][counts[bufferIndex] + 2] = cellSize * a;
								out[bufferIndex][counts[bufferIndex] + 3] = baseline - (float) (b + yl * (Math.abs(heightsAlt[a][b]) / (Math.abs(heightsAlt[a][b]) + Math.abs(secondColLevels[a])))) * offset;
								counts[bufferIndex] += 4;
								break;
							case 2:
							case 13:
								out[bufferIndex][counts[bufferIndex]] = (float) (a + Math.abs(heightsAlt[a][b]) / (Math.abs(heightsAlt[a][b]) + Math.abs(heightsAlt[a + 1][b]))) * cellSize;
								out[bufferIndex][counts[bufferIndex] + 1] = baseline - b * offset;
								out[bufferIndex][counts[bufferIndex] + 2] = cellSize * (a + 1);
								out[bufferIndex][counts[bufferIndex] + 3] = baseline - (float) (b + yl * (Math.abs(heightsAlt[a + 1][b]) / (Math.abs(heightsAlt[a + 1][b]) + Math.abs(secondColLevels[a + 1])))) * offset;
								counts[bufferIndex] += 4;
								break;
							case 4:
							case 11:
								out[bufferIndex][counts[bufferIndex]] = (float) (a + Math.abs(secondColLevels[a]) / (Math.abs(secondColLevels[a]) + Math.abs(secondColLevels[a + 1]))) * cellSize;
								out[bufferIndex][counts[bufferIndex] + 1] = baseline - xl * offset;
								out[bufferIndex][counts[bufferIndex] + 2] = cellSize * (a + 1);
								out[bufferIndex][counts[bufferIndex] + 3] = baseline - (float) (b + yl * (Math.abs(heightsAlt[a + 1][b]) / (Math.abs(heightsAlt[a + 1][b]) + Math.abs(secondColLevels[a + 1])))) * offset;
								counts[bufferIndex] += 4;
								break;
							case 3:
							case 12:
								out[bufferIndex][counts[bufferIndex]] = cellSize * a;
								out[bufferIndex][counts[bufferIndex] + 1] = baseline - (float) (b + yl * (Math.abs(heightsAlt[a][b]) / (Math.abs(heightsAlt[a][b]) + Math.abs(secondColLevels[a])))) * offset;
								out[bufferIndex][counts[bufferIndex] + 2] = cellSize * (a + 1);
								out[bufferIndex][counts[bufferIndex] + 3] = baseline - (float) (b + yl * (Math.abs(heightsAlt[a + 1][b]) / (Math.abs(heightsAlt[a + 1][b]) + Math.abs(secondColLevels[a + 1])))) * offset;
								counts[bufferIndex] += 4;
								break;
							case 6:
							case 9:
									out[bufferIndex][counts[bufferIndex]] = (float) (a + Math.abs(heightsAlt[a][b]) / (Math.abs(heightsAlt[a][b]) + Math.abs(heightsAlt[a + 1][b]))) * cellSize;
									out[bufferIndex][counts[bufferIndex] + 1] = baseline - b * offset;
									out[bufferIndex][counts[bufferIndex] + 2] = (float) (a + Math.abs(secondColLevels[a]) / (Math.abs(secondColLevels[a]) + Math.abs(secondColLevels[a + 1]))) * cellSize;
									out[bufferIndex][counts[bufferIndex] + 3] = baseline - xl * offset;
									counts[bufferIndex] += 4;
								break;
							case 5:
							case 10:
								// Saddle rule identical to the first grid's, applied to heightsAlt
								// and secondColLevels.
								if (((heightsAlt[a + 1][b] + heightsAlt[a][b] + secondColLevels[a + 1] + secondColLevels[a]) > 0 && xCase == 5)
										|| ((heightsAlt[a + 1][b] + heightsAlt[a][b] + secondColLevels[a + 1] + secondColLevels[a]) <= 0 && xCase == 10)) {
									out[bufferIndex][counts[bufferIndex]] = (float) (a + Math.abs(heightsAlt[a][b]) / (Math.abs(heightsAlt[a][b]) + Math.abs(heightsAlt[a + 1][b]))) * cellSize;
									out[bufferIndex][counts[bufferIndex] + 1] = baseline - b * offset;
									out[bufferIndex][counts[bufferIndex] + 2] = cellSize * (a + 1);
									out[bufferIndex][counts[bufferIndex] + 3] = baseline - (float) (b + yl * (Math.abs(heightsAlt[a + 1][b]) / (Math.abs(heightsAlt[a + 1][b]) + Math.abs(secondColLevels[a + 1])))) * offset;

									out[bufferIndex][counts[bufferIndex] + 4] = (float) (a + Math.abs(secondColLevels[a]) / (Math.abs(secondColLevels[a]) + Math.abs(secondColLevels[a + 1]))) * cellSize;
									out[bufferIndex][counts[bufferIndex] + 5] = baseline - xl * offset;
									out[bufferIndex][counts[bufferIndex] + 6] = cellSize * a;
									out[bufferIndex][counts[bufferIndex] + 7] = baseline - (float) (b + yl * (Math.abs(heightsAlt[a][b]) / (Math.abs(heightsAlt[a][b]) + Math.abs(secondColLevels[a])))) * offset;

									counts[bufferIndex] += 8;

								} else {
									out[bufferIndex][counts[bufferIndex]] = (float) (a + Math.abs(heightsAlt[a][b]) / (Math.abs(heightsAlt[a][b]) + Math.abs(heightsAlt[a + 1][b]))) * cellSize;
									out[bufferIndex][counts[bufferIndex] + 1] = baseline - b * offset;
									out[bufferIndex][counts[bufferIndex] + 2] = cellSize * a;
									out[bufferIndex][counts[bufferIndex] + 3] = baseline - (float) (b + yl * (Math.abs(heightsAlt[a][b]) / (Math.abs(heightsAlt[a][b]) + Math.abs(secondColLevels[a])))) * offset;

									out[bufferIndex][counts[bufferIndex] + 4] = (float) (a + Math.abs(secondColLevels[a]) / (Math.abs(secondColLevels[a]) + Math.abs(secondColLevels[a + 1]))) * cellSize;
									out[bufferIndex][counts[bufferIndex] + 5] = baseline - xl * offset;
									out[bufferIndex][counts[bufferIndex] + 6] = cellSize * (a + 1);
									out[bufferIndex][counts[bufferIndex] + 7] = baseline - (float) (b + yl * (Math.abs(heightsAlt[a + 1][b]) / (Math.abs(heightsAlt[a + 1][b]) + Math.abs(secondColLevels[a + 1])))) * offset;

									counts[bufferIndex] += 8;
								}
								break;
							default:
								break;
							}

						}
						
						float yr = 1-yl;
						for (int c = 0; c < cellCount; c++) {

							int xCase = 0;

							// secondRowLevels plays the role of rowLevels for heightsAlt and needs
							// cellCount+1 entries.
							if (secondRowLevels[c] > 0)
								xCase += 1;
							if (secondRowLevels[c + 1] > 0)
								xCase += 2;
							if (heightsAlt[c + 1][b + 1] > 0)
								xCase += 4;
							if (heightsAlt[c][b + 1] > 0)
								xCase += 8;

							switch (xCase) {

							case 7:
							case 8:
								out[bufferIndex][counts[bufferIndex]] = (float) (c + Math.abs(heightsAlt[c][b + 1]) / (Math.abs(heightsAlt[c][b + 1]) + Math.abs(heightsAlt[c + 1][b + 1]))) * cellSize;
								out[bufferIndex][counts[bufferIndex] + 1] = baseline - (b + 1) * offset;
								out[bufferIndex][counts[bufferIndex] + 2] = cellSize *  c;
								out[bufferIndex][counts[bufferIndex] + 3] = baseline - (float) (xl + yr * (Math.abs(secondRowLevels[c]) / (Math.abs(secondRowLevels[c]) + Math.abs(heightsAlt[c][b + 1])))) * offset;
								counts[bufferIndex] += 4;
								break;
							case 1:
							case 14:
								out[bufferIndex][counts[bufferIndex]] = (float) (c + Math.abs(secondRowLevels[c]) / (Math.abs(secondRowLevels[c]) + Math.abs(secondRowLevels[c + 1]))) * cellSize;
								out[bufferIndex][counts[bufferIndex] + 1] = baseline - xl * offset;
								out[bufferIndex][counts[bufferIndex] + 2] = cellSize * c;
								out[bufferIndex][counts[bufferIndex] + 3] = baseline - (float) (xl + yr * (Math.abs(secondRowLevels[c]) / (Math.abs(secondRowLevels[c]) + Math.abs(heightsAlt[c][b + 1])))) * offset;
								counts[bufferIndex] += 4;
								break;
							case 2:
							case 13:
								out[bufferIndex][counts[bufferIndex]] = (float) (c + Math.abs(secondRowLevels[c]) / (Math.abs(secondRowLevels[c]) + Math.abs(secondRowLevels[c + 1]))) * cellSize;
								out[bufferIndex][counts[bufferIndex] + 1] = baseline - xl * offset;
								out[bufferIndex][counts[bufferIndex] + 2] = cellSize * (c + 1);
								out[bufferIndex][counts[bufferIndex] + 3] = baseline - (float) (xl + yr * (Math.abs(secondRowLevels[c + 1]) / (Math.abs(secondRowLevels[c + 1]) + Math.abs(heightsAlt[c + 1][b + 1])))) * offset;
								counts[bufferIndex] += 4;
								break;
							case 3:
							case 12:
								out[bufferIndex][counts[bufferIndex]] = cellSize * c;
								out[bufferIndex][counts[bufferIndex] + 1] = baseline - (float) (xl + yr * (Math.abs(secondRowLevels[c]) / (Math.abs(secondRowLevels[c]) + Math.abs(heightsAlt[c][b + 1])))) * offset;
								out[bufferIndex][counts[bufferIndex] + 2] = cellSize * (c + 1);
								out[bufferIndex][counts[bufferIndex] + 3] = baseline - (float) (xl + yr * (Math.abs(secondRowLevels[c + 1]) / (Math.abs(secondRowLevels[c + 1]) + Math.abs(heightsAlt[c + 1][b + 1])))) * offset;
								counts[bufferIndex] += 4;
								break;

							case 4:
							case 11:
								out[bufferIndex][counts[bufferIndex]] = (float) (c + Math.abs(heightsAlt[c][b + 1]) / (Math.abs(heightsAlt[c][b + 1]) + Math.abs(heightsAlt[c + 1][b + 1]))) * cellSize;
								out[bufferIndex][counts[bufferIndex] + 1] = baseline - (b + 1) * offset;
								out[bufferIndex][counts[bufferIndex] + 2] = cellSize * (c + 1);
								out[bufferIndex][counts[bufferIndex] + 3] = baseline - (float) (xl + yr * (Math.abs(secondRowLevels[c + 1]) / (Math.abs(secondRowLevels[c + 1]) + Math.abs(heightsAlt[c + 1][b + 1])))) * offset;
								counts[bufferIndex] += 4;
								break;
							case 6:
							case 9:
								out[bufferIndex][counts[bufferIndex]] = (float) (c + Math.abs(secondRowLevels[c]) / (Math.abs(secondRowLevels[c]) + Math.abs(secondRowLevels[c + 1]))) * cellSize;
								out[bufferIndex][counts[bufferIndex] + 1] = baseline - xl * offset;
								out[bufferIndex][counts[bufferIndex] + 2] = (float) (c + Math.abs(heightsAlt[c][b + 1]) / (Math.abs(heightsAlt[c][b + 1]) + Math.abs(heightsAlt[c + 1][b + 1]))) * cellSize;
								out[bufferIndex][counts[bufferIndex] + 3] = baseline - (b + 1) * offset;
								counts[bufferIndex] += 4;
								break;
							case 5:
							case 10:
								if (((secondRowLevels[c + 1] + secondRowLevels[c] + heightsAlt[c + 1][b + 1] + heightsAlt[c][b + 1]) > 0 && xCase == 5)
										|| ((secondRowLevels[c + 1] + secondRowLevels[c] + heightsAlt[c + 1][b + 1] + heightsAlt[c][b + 1]) <= 0 && xCase == 10)) {
									out[bufferIndex][counts[bufferIndex]] = (float) (c + Math.abs(secondRowLevels[c]) / (Math.abs(secondRowLevels[c]) + Math.abs(secondRowLevels[c + 1]))) * cellSize;
									out[bufferIndex][counts[bufferIndex] + 1] = baseline - xl * offset;
									out[bufferIndex][counts[bufferIndex] + 2] = cellSize * (c + 1);
									out[bufferIndex][counts[bufferIndex] + 3] = baseline - (float) (xl + yr * (Math.abs(secondRowLevels[c + 1]) / (Math.abs(secondRowLevels[c + 1]) + Math.abs(heightsAlt[c + 1][b + 1])))) * offset;

									out[bufferIndex][counts[bufferIndex] + 4] = (float) (c + Math.abs(heightsAlt[c][b + 1]) / (Math.abs(heightsAlt[c][b + 1]) + Math.abs(heightsAlt[c + 1][b + 1]))) * cellSize;
									out[bufferIndex][counts[bufferIndex] + 5] = baseline - (b + 1) * offset;
									out[bufferIndex][counts[bufferIndex] + 6] = cellSize * c;
									out[bufferIndex][counts[bufferIndex] + 7] = baseline - (float) (xl + yr * (Math.abs(secondRowLevels[c]) / (Math.abs(secondRowLevels[c]) + Math.abs(heightsAlt[c][b + 1])))) * offset;

									counts[bufferIndex] += 8;

								} else {
									out[bufferIndex][counts[bufferIndex]] = (float) (c + Math.abs(secondRowLevels[c]) / (Math.abs(secondRowLevels[c]) + Math.abs(secondRowLevels[c + 1]))) * cellSize;
									out[bufferIndex][counts[bufferIndex] + 1] = baseline - xl * offset;
									out[bufferIndex][counts[bufferIndex] + 2] = cellSize * c;
									out[bufferIndex][counts[bufferIndex] + 3] = baseline - (float) (xl + yr * (Math.abs(secondRowLevels[c]) / (Math.abs(secondRowLevels[c]) + Math.abs(heightsAlt[c][b + 1])))) * offset;

									out[bufferIndex][counts[bufferIndex] + 4] = (float) (c + Math.abs(heightsAlt[c][b + 1]) / (Math.abs(heightsAlt[c][b + 1]) + Math.abs(heightsAlt[c + 1][b + 1]))) * cellSize;
									out[bufferIndex][counts[bufferIndex] + 5] = baseline - (b + 1) * offset;
									out[bufferIndex][counts[bufferIndex] + 6] = cellSize * (c + 1);
									out[bufferIndex][counts[bufferIndex] + 7] = baseline - (float) (xl + yr * (Math.abs(secondRowLevels[c + 1]) / (Math.abs(secondRowLevels[c + 1]) + Math.abs(heightsAlt[c + 1][b + 1])))) * offset;

									counts[bufferIndex] += 8;
								}
								break;
							default:
								break;
							}

						}
						
					}else{
						// Ordinary column of the second grid. The case table is the same as the
						// first grid's, with corners taken from heightsAlt.
						for (int a = 0; a < cellCount; a++) {

							int xCase = 0;

							if (heightsAlt[a][b] > 0)
								xCase += 1;
							if (heightsAlt[a + 1][b] > 0)
								xCase += 2;
							if (heightsAlt[a + 1][b + 1] > 0)
								xCase += 4;
							if (heightsAlt[a][b + 1] > 0)
								xCase += 8;

							switch (xCase) {

							case 1:
							case 14:
								out[bufferIndex][counts[bufferIndex]] = (float) (a + Math.abs(heightsAlt[a][b]) / (Math.abs(heightsAlt[a][b]) + Math.abs(heightsAlt[a + 1][b]))) * cellSize;
								out[bufferIndex][counts[bufferIndex] + 1] = baseline - b * offset;
								out[bufferIndex][counts[bufferIndex] + 2] = cellSize * a;
								out[bufferIndex][counts[bufferIndex] + 3] = baseline - (float) (b + Math.abs(heightsAlt[a][b]) / (Math.abs(heightsAlt[a][b]) + Math.abs(heightsAlt[a][b + 1]))) * offset;
								counts[bufferIndex] += 4;
								break;
							case 2:
							case 13:
								out[bufferIndex][counts[bufferIndex]] = (float) (a + Math.abs(heightsAlt[a][b]) / (Math.abs(heightsAlt[a][b]) + Math.abs(heightsAlt[a + 1][b]))) * cellSize;
								out[bufferIndex][counts[bufferIndex] + 1] = baseline - b * offset;
								out[bufferIndex][counts[bufferIndex] + 2] = cellSize * (a + 1);
								out[bufferIndex][counts[bufferIndex] + 3] = baseline - (float) (b + Math.abs(heightsAlt[a + 1][b]) / (Math.abs(heightsAlt[a + 1][b]) + Math.abs(heightsAlt[a + 1][b + 1]))) * offset;
								counts[bufferIndex] += 4;
								break;
							case 3:
							case 12:
								out[bufferIndex][counts[bufferIndex]] = cellSize * a;
								out[bufferIndex][counts[bufferIndex] + 1] = baseline - (float) (b + Math.abs(heightsAlt[a][b]) / (Math.abs(heightsAlt[a][b]) + Math.abs(heightsAlt[a][b + 1]))) * offset;
								out[bufferIndex][counts[bufferIndex] + 2] = cellSize * (a + 1);
								out[bufferIndex][counts[bufferIndex] + 3] = baseline - (float) (b + Math.abs(heightsAlt[a + 1][b]) / (Math.abs(heightsAlt[a + 1][b]) + Math.abs(heightsAlt[a + 1][b + 1]))) * offset;
								counts[bufferIndex] += 4;
								break;
							case 4:
							case 11:
								out[bufferIndex][counts[bufferIndex]] = (float) (a + Math.abs(heightsAlt[a][b + 1]) / (Math.abs(heightsAlt[a][b + 1]) + Math.abs(heightsAlt[a + 1][b + 1]))) * cellSize;
								out[bufferIndex][counts[bufferIndex] + 1] = baseline - (b + 1) * offset;
								out[bufferIndex][counts[bufferIndex] + 2] = cellSize * (a + 1);
								out[bufferIndex][counts[bufferIndex] + 3] = baseline - (float) (b + Math.abs(heightsAlt[a + 1][b]) / (Math.abs(heightsAlt[a + 1][b]) + Math.abs(heightsAlt[a + 1][b + 1]))) * offset;
								counts[bufferIndex] += 4;
								break;
							case 5:
							case 10:
								// A corner sum of exactly 0 is treated as non-positive, the same
								// as in the first grid.
								if (((heightsAlt[a + 1][b] + heightsAlt[a][b] + heightsAlt[a + 1][b + 1] + heightsAlt[a][b + 1]) > 0 && xCase == 5)
										|| ((heightsAlt[a + 1][b] + heightsAlt[a][b] + heightsAlt[a + 1][b + 1] + heightsAlt[a][b + 1]) <= 0 && xCase == 10)) {
									out[bufferIndex][counts[bufferIndex]] = (float) (a + Math.abs(heightsAlt[a][b]) / (Math.abs(heightsAlt[a][b]) + Math.abs(heightsAlt[a + 1][b]))) * cellSize;
									out[bufferIndex][counts[bufferIndex] + 1] = baseline - b * offset;
									out[bufferIndex][counts[bufferIndex] + 2] = cellSize * (a + 1);
									out[bufferIndex][counts[bufferIndex] + 3] = baseline - (float) (b + Math.abs(heightsAlt[a + 1][b]) / (Math.abs(heightsAlt[a + 1][b]) + Math.abs(heightsAlt[a + 1][b + 1]))) * offset;

									out[bufferIndex][counts[bufferIndex] + 4] = (float) (a + Math.abs(heightsAlt[a][b + 1]) / (Math.abs(heightsAlt[a][b + 1]) + Math.abs(heightsAlt[a + 1][b + 1]))) * cellSize;
									out[bufferIndex][counts[bufferIndex] + 5] = baseline - (b + 1) * offset;
									out[bufferIndex][counts[bufferIndex] + 6] = cellSize * a;
									out[bufferIndex][counts[bufferIndex] + 7] = baseline - (float) (b + Math.abs(heightsAlt[a][b]) / (Math.abs(heightsAlt[a][b]) + Math.abs(heightsAlt[a][b + 1]))) * offset;

									counts[bufferIndex] += 8;

								} else {
									out[bufferIndex][counts[bufferIndex]] = (float) (a + Math.abs(heightsAlt[a][b]) / (Math.abs(heightsAlt[a][b]) + Math.abs(heightsAlt[a + 1][b]))) * cellSize;
									out[bufferIndex][counts[bufferIndex] + 1] = baseline - b * offset;
									out[bufferIndex][counts[bufferIndex] + 2] = cellSize * a;
									out[bufferIndex][counts[bufferIndex] + 3] = baseline - (float) (b + Math.abs(heightsAlt[a][b]) / (Math.abs(heightsAlt[a][b]) + Math.abs(heightsAlt[a][b + 1]))) * offset;

									out[bufferIndex][counts[bufferIndex] + 4] = (float) (a + Math.abs(heightsAlt[a][b + 1]) / (Math.abs(heightsAlt[a][b + 1]) + Math.abs(heightsAlt[a + 1][b + 1]))) * cellSize;
									out[bufferIndex][counts[bufferIndex] + 5] = baseline - (b + 1) * offset;
									out[bufferIndex][counts[bufferIndex] + 6] = cellSize * (a + 1);
									out[bufferIndex][counts[bufferIndex] + 7] = baseline - (float) (b + Math.abs(heightsAlt[a + 1][b]) / (Math.abs(heightsAlt[a + 1][b]) + Math.abs(heightsAlt[a + 1][b + 1]))) * offset;

									counts[bufferIndex] += 8;
								}
								break;
							case 6:
							case 9:
								out[bufferIndex][counts[bufferIndex]] = (float) (a + Math.abs(heightsAlt[a][b]) / (Math.abs(heightsAlt[a][b]) + Math.abs(heightsAlt[a + 1][b]))) * cellSize;
								out[bufferIndex][counts[bufferIndex] + 1] = baseline - b * offset;
								out[bufferIndex][counts[bufferIndex] + 2] = (float) (a + Math.abs(heightsAlt[a][b + 1]) / (Math.abs(heightsAlt[a][b + 1]) + Math.abs(heightsAlt[a + 1][b + 1]))) * cellSize;
								out[bufferIndex][counts[bufferIndex] + 3] = baseline - (b + 1) * offset;
								counts[bufferIndex] += 4;
								break;
							case 7:
							case 8:
								out[bufferIndex][counts[bufferIndex]] = (float) (a + Math.abs(heightsAlt[a][b + 1]) / (Math.abs(heightsAlt[a][b + 1]) + Math.abs(heightsAlt[a + 1][b + 1]))) * cellSize;
								out[bufferIndex][counts[bufferIndex] + 1] = baseline - (b + 1) * offset;
								
								out[bufferIndex][counts[bufferIndex] + 2] = cellSize * a;
								out[bufferIndex][counts[bufferIndex] + 3] = baseline - (float) (b + Math.abs(heightsAlt[a][b]) / (Math.abs(heightsAlt[a][b]) + Math.abs(heightsAlt[a][b + 1]))) * offset;
								counts[bufferIndex] += 4;
								break;
							default:
								break;
							}

						}
					}
					
			
					// grow the buffer so that the next column fits
					if (out[bufferIndex].length - counts[bufferIndex] < cellCount * 10) {
						float[] tmp = new float[out[bufferIndex].length + cellCount * 10];
						System.arraycopy(out[bufferIndex], 0, tmp, 0, counts[bufferIndex]);
						out[bufferIndex] = tmp;
					}
					
				
					
				}
			}
		}
		}



	
}
