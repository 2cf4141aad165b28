/*
 * Computes, for an expression sampled on a mesh, screen-space polygons that outline where its
 * value is above zero, using marching squares. computeContours samples a full corner grid and two
 * extra rows of samples (szXmax and szXmin) through DistributionMath. It then classifies each cell
 * by which of its four corners are positive and stores one flat vertex array per cell, merging
 * runs of fully positive cells in a row into one rectangle. With more than one processor,
 * ContourWorker threads claim rows one at a time from the shared counter through nextIndex, each
 * filling its own slot of szThreadData and szIndicies; with one processor an inline loop walks the
 * rows with the same case tables. Once every worker has joined, the per-thread lists are
 * concatenated into the returned array.
 */
package contour;

import android.os.Looper;

import app.math.DistributionMath;
import zaltara.graphmaker.GraphActivity;

//Builds the line segments of a contour plot, on several threads where more than one processor is available.

public class ContourBuilder {
	
	/**
	 * Next mesh row to hand out to a worker. It is reset to 0 at the start of each computeContours
	 * call and advanced by nextIndex, so within one call each row index is handed out to exactly
	 * one worker.
	 */
	public volatile int counter;
	
	/**
	 * Set by the uncaught-exception handler of any worker thread and read once all workers have
	 * joined, so that a failure inside a worker reaches the caller. It is cleared at the start of
	 * every call.
	 */
	boolean done = false;
	
	/*
	 * Walks the mesh cell by cell (marching squares). Each corner whose value is above zero sets one bit
	 * of the pass type, and the outline of the positive part of the cell is stored as a list of x, y pairs.
	 * Edge crossings are found by linear interpolation between the two corner values.
	 * 
	 * The row in which the line y = 0 lies is split in two: the part below that line uses the grid and
	 * szXmin, the part above it uses szXmax and the grid.
	 * 
	 * Neighbouring cells that are fully positive are merged into one rectangle.
	 */ 
	
	public float[][] computeContours(ExpressionParser3 expr, final double rangex1, final double rangey1, final double rangex2, final double rangey2, final int szMeshX, final int szMeshY, final int nScreenWidth, final int nScreenHeight) {		
		// Both resets come first so rows are handed out again from 0 and a failure flag from an
		// earlier call cannot make this call throw.
		counter = 0;
		done = false;
		// Graph-space height of one mesh row. For example, rangey1 = -2.5, rangey2 = 2.5 and
		// szMeshY = 5 give ydif = 1, so row 2 spans y = -0.5 to 0.5.
		final double ydif = (rangey2 - rangey1) / (double) szMeshY;
		// Screen pixels per cell along x. For example, 1000 pixels over 100 cells gives 10, so
		// column 7 starts at x = 70.
		final float deltaX = (float) nScreenWidth / (float) szMeshX;
		// Negative so that mesh row 0 maps to the bottom of the screen: screen y = row * deltaY +
		// nScreenHeight. For example, 800 pixels over 100 rows gives deltaY = -8, so row 10 lands
		// at 800 - 80 = 720.
		final float deltaY = (float) -nScreenHeight / (float) szMeshY;
		double szResolution[][];
		double szXmax[];
		double szXmin[];
		try {
			// szResolution is indexed [x][y] and is read at x up to szMeshX and y up to szMeshY,
			// so it must hold (szMeshX + 1) by (szMeshY + 1) corner values.
			szResolution = DistributionMath.contourGrid(expr, rangex1, rangey1, rangex2, rangey2, szMeshX, szMeshY, false, new Double[0], new Double[0]);
			// Both curves are read at indices 0 to szMeshX. Only the row that contains the line y
			// = 0 uses them: szXmin serves as the top edge of the part below that line and szXmax
			// as the bottom edge of the part above it.
			szXmax = DistributionMath.sampleCurve(expr, rangex1, rangex2, szMeshX, true, false, new Double[0], new Double[0]);
			szXmin = DistributionMath.sampleCurve(expr, rangex1, rangex2, szMeshX, false, false, new Double[0], new Double[0]);
		}
		catch (Exception e) {
			// Any Exception thrown while sampling gives an empty result instead of propagating. An
			// Error such as OutOfMemoryError is not caught here.
			return new float[0][0];
		}
		// A call from a thread other than the main one is cast to GraphActivity.GraphComputeThread, so
		// any other caller thread must be of that type. If that thread was cancelled while the
		// grids were sampled, an empty result is returned and no segments are built.
		if(Looper.myLooper() != Looper.getMainLooper() && ((GraphActivity.GraphComputeThread) Thread.currentThread()).cancelled) {
			return new float[0][0]; 
		}
		//Can use multiple threads
		int nThreads = Runtime.getRuntime().availableProcessors();
		
		// Each thread slot has room for szMeshX * szMeshY entries, one per mesh cell. A cell adds
		// at most one vertex array to its pass, and a merged full cell reuses the previous slot.
		// With one processor, only slot 0 is filled.
		final float[][][] szThreadData = new float[nThreads][(szMeshX * szMeshY)][];
		// szIndicies[n] is both the number of entries thread n has written and the next free slot
		// in szThreadData[n].
		final int[] szIndicies = new int[nThreads];
		// The threads are kept so that every started thread can be joined before the shared arrays
		// are read.
		final Thread[] aThreads = new Thread[nThreads];
		// The worker path and the inline path below use the same corner tests, crossing formulas
		// and case tables. They differ in the order of rows in the result: workers take rows in
		// whatever order nextIndex hands them out.
		if(nThreads > 1) {
			for(int nz=0;nz<nThreads;++nz) {
				// Every worker shares the sampled arrays, szThreadData and szIndicies, but gets
				// its own slot nz and writes only szThreadData[nz] and szIndicies[nz]. Rows are
				// divided among workers at run time through nextIndex, not in fixed blocks.
				aThreads[nz] = new Thread(new ContourWorker(szResolution, szXmax, szXmin, szThreadData, deltaX, deltaY, szMeshX, szMeshY, szIndicies, nz, nScreenHeight, rangey1, ydif));
			}
			for(int n=0;n<nThreads;++n) {
				// Any Throwable escaping a worker sets done. The row that worker was on is not
				// retried, and the other workers keep claiming rows from the shared counter.
				aThreads[n].setUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
					@Override
					public void uncaughtException(Thread t, Throwable e) {
						done = true;
					}
				});
				// The handler is installed before start, so a worker cannot fail before its
				// failure would be recorded.
				aThreads[n].start();
			}
			for(int n=0;n<nThreads;++n) {
				try {
					// Joining every thread before the counts and lists are read ensures no worker
					// is still appending, and makes each worker's writes visible to this thread.
					aThreads[n].join();
				}
				catch (Exception e) { }
			}
			// A failure of any kind in any worker is reported as an OutOfMemoryError, and the
			// partial lists are dropped.
			if(done) {
				throw new OutOfMemoryError();
			}
		}
		else {		
			// Single-processor path: rows are walked in order from 0, and every polygon goes to
			// slot 0.
			szIndicies[0] = 0;
			for(int y=0;y<szMeshY;++y) {
				// pyValue and nyValue are the graph y of this row's lower and upper edges. With
				// the ydif example above, row 2 gives -0.5 and 0.5.
				double pyValue = (y * ydif) + rangey1;
				double nyValue = (((y+1) * ydif) + rangey1);
				// rowY and nextY are the screen y of those two edges. Since deltaY is negative,
				// nextY is the smaller value, higher on the screen.
				float rowY = y * deltaY + nScreenHeight;
				float nextY = (y + 1) * deltaY + nScreenHeight;
				// A row is split only when its lower edge is below zero and its upper edge is at
				// or above zero. With ydif above zero, at most one row qualifies. If nyValue is
				// exactly 0, colContour becomes 1, so the part above the line has zero height.
				if((pyValue < 0) && (nyValue >= 0)) {
					//the line y = 0 passes between two horizontal lines
					float colContour = (float) (-pyValue / (nyValue - pyValue));
					// colContour, computed just above, is the fraction of the row that lies below
					// y = 0. For pyValue = -0.5 and nyValue = 0.5 it is 0.5, so rowEnd = y + 0.5
					// and contourY is the screen y halfway up the row.
					float rowStart = y;
					float rowEnd = rowStart + colContour;
					// contourY is the screen y of the line y = 0. It is the top edge of the lower
					// part and the bottom edge of the upper part.
					float contourY = rowEnd * deltaY + nScreenHeight;
					//Part of the row below the line y = 0
					boolean InRegionHair = false;
					for(int x=0;x<szMeshX;++x) {
						// Lower part of the split row: the bottom corners come from grid row y and
						// the top corners from szXmin.
						double pxValue = szResolution[x][y];
						double nxValue = szResolution[x+1][y];
						double nxYmin = szXmin[x+1];
						double pxYmin = szXmin[x];
						//Find out which corners are above zero
						int passType = 0;
						// The bits stand for 1 bottom-left, 2 bottom-right, 4 top-right and 8
						// top-left, where bottom means the lower graph y. For example, if only the
						// two left corners are positive, passType is 1 + 8 = 9. A corner exactly
						// at zero counts as not positive.
						if(pxValue > 0) passType += 0x01;
						if(nxValue > 0) passType += 0x02;
						if(nxYmin > 0) passType += 0x04;
						if(pxYmin > 0) passType += 0x08;
						// Screen x of the cell's left and right edges.
						float leftX = x * deltaX;
						float rightX = (x + 1) * deltaX;
						//Where the zero level crosses each edge of the cell
						float leftY = (float) (y + colContour * (Math.abs(pxValue) / (Math.abs(pxValue) + Math.abs(pxYmin)))) * deltaY + nScreenHeight;
						float rightY = (float) (y + colContour * (Math.abs(nxValue) / (Math.abs(nxValue) + Math.abs(nxYmin)))) * deltaY + nScreenHeight;
						// Each crossing is where a straight line between two corner values reaches
						// zero. For example, pxValue = 1 and nxValue = -3 put bottomX at x + 1/4
						// of a cell. leftY and rightY scale their fraction by colContour so the
						// crossing stays inside the lower part. Each fraction is used only in
						// cases where exactly one of its two corners is positive, so its
						// denominator is then above zero.
						float bottomX = (float) (x + Math.abs(pxValue) / (Math.abs(pxValue) + Math.abs(nxValue))) * deltaX;
						float topX = (float) (x + Math.abs(pxYmin) / (Math.abs(pxYmin) + Math.abs(nxYmin))) * deltaX;
						// Each case stores the positive part of the cell as x, y pairs in order
						// around its outline. Case 0, with no positive corner, adds nothing and
						// falls to default.
						switch(passType) {
						case 1:
							// Only bottom-left is positive: a triangle from that corner up the
							// left edge to its crossing, then over to the bottom crossing.
							szThreadData[0][szIndicies[0]] = new float[] {leftX, rowY, leftX, leftY, bottomX, rowY};
							szIndicies[0]++;
							break;
						case 2:
							// Only bottom-right is positive: a triangle from the bottom crossing
							// up to the right crossing and down to the corner.
							szThreadData[0][szIndicies[0]] = new float[] {bottomX, rowY, rightX, rightY, rightX, rowY};
							szIndicies[0]++;
							break;
						case 3:
							// Both bottom corners are positive: a quad from bottom-left up to the
							// left crossing, across to the right crossing, then down to
							// bottom-right.
							szThreadData[0][szIndicies[0]] = new float[] {leftX, rowY, leftX, leftY, rightX, rightY, rightX, rowY};
							szIndicies[0]++;
							break;
						case 4:
							// Only top-right is positive: a triangle from the top crossing along
							// contourY, the top edge of this lower part, to the corner, then down
							// to the right crossing.
							szThreadData[0][szIndicies[0]] = new float[] {topX, contourY, rightX, contourY, rightX, rightY};
							szIndicies[0]++;
							break;
						case 5:
							// Bottom-left and top-right are positive. This saddle is kept as one
							// six-point shape that joins both corners through the cell's middle,
							// rather than two triangles.
							szThreadData[0][szIndicies[0]] = new float[] {leftX, rowY, leftX, leftY, topX, contourY, rightX, contourY, rightX, rightY, bottomX, rowY};
							szIndicies[0]++;
							break;
						case 6:
							// The right side is positive: a quad from the bottom crossing to the
							// top crossing, then the top-right and bottom-right corners.
							szThreadData[0][szIndicies[0]] = new float[] {bottomX, rowY, topX, contourY, rightX, contourY, rightX, rowY};
							szIndicies[0]++;
							break;
						case 7:
							// Only top-left is not positive: five points that cut that corner off
							// between the left crossing and the top crossing.
							szThreadData[0][szIndicies[0]] = new float[] {leftX, rowY, leftX, leftY, topX, contourY, rightX, contourY, rightX, rowY};
							szIndicies[0]++;
							break;
						case 8:
							// Only top-left is positive: a triangle from the left crossing up to
							// the corner, then across to the top crossing.
							szThreadData[0][szIndicies[0]] = new float[] {leftX, leftY, leftX, contourY, topX, contourY};
							szIndicies[0]++;
							break;
						case 9:
							// The left side is positive: a quad down the left edge whose right
							// side runs from the top crossing to the bottom crossing.
							szThreadData[0][szIndicies[0]] = new float[] {leftX, rowY, leftX, contourY, topX, contourY, bottomX, rowY};
							szIndicies[0]++;
							break;
						case 10:
							// The other saddle, bottom-right and top-left positive, is also one
							// six-point shape joining both corners.
							szThreadData[0][szIndicies[0]] = new float[] {leftX, leftY, leftX, contourY, topX, contourY, rightX, rightY, rightX, rowY, bottomX, rowY};
							szIndicies[0]++;
							break;
						case 11:
							// Only top-right is not positive: five points that cut that corner off
							// between the top crossing and the right crossing.
							szThreadData[0][szIndicies[0]] = new float[] {leftX, rowY, leftX, contourY, topX, contourY, rightX, rightY, rightX, rowY};
							szIndicies[0]++;
							break;
						case 12:
							// Both top corners are positive: a quad from the left crossing up to
							// top-left, across to top-right, then down to the right crossing.
							szThreadData[0][szIndicies[0]] = new float[] {leftX, leftY, leftX, contourY, rightX, contourY, rightX, rightY};
							szIndicies[0]++;
							break;
						case 13:
							// Only bottom-right is not positive: five points that cut that corner
							// off between the right crossing and the bottom crossing.
							szThreadData[0][szIndicies[0]] = new float[] {leftX, rowY, leftX, contourY, rightX, contourY, rightX, rightY, bottomX, rowY};
							szIndicies[0]++;
							break;
						case 14:
							// Only bottom-left is not positive: five points that cut that corner
							// off between the bottom crossing and the left crossing.
							szThreadData[0][szIndicies[0]] = new float[] {leftX, leftY, leftX, contourY, rightX, contourY, rightX, rowY, bottomX, rowY};
							szIndicies[0]++;
							break;
						case 15:
						{
							//The whole cell is above zero
							if(InRegionHair) {
								//widen the rectangle of the previous cell instead of adding a new one
								szIndicies[0]--;
								// Stepping the index back makes the previous rectangle current
								// again. Its points 4 to 7, the two right corners, move to this
								// cell's right edge, and the increment below restores the count.
								// For example, full cells at x = 2, 3 and 4 give one rectangle
								// from 2 * deltaX to 5 * deltaX.
								float order[] = szThreadData[0][szIndicies[0]];
								order[4] = rightX;
								order[5] = contourY;
								order[6] = rightX;
								order[7] = rowY;
							}
							else {
								// The first full cell of a run starts a rectangle in the same
								// point order that the merge above relies on.
								szThreadData[0][szIndicies[0]] = new float[] {leftX, rowY, leftX, contourY, rightX, contourY, rightX, rowY};
							}
							szIndicies[0]++;
							InRegionHair = true;
							// continue skips the reset below, so the flag stays true for the next
							// cell.
							continue;
						}
						default:
							break;
						}
						// Any partial or empty cell ends a run, so a later full cell starts a new
						// rectangle.
						InRegionHair = false;
					}
					//Part of the row above the line y = 0
					float colRest = 1.0F - colContour;
					// A separate flag starts false, so the last full cell of the lower pass is
					// never widened by the upper pass, whose rectangles use different y values.
					boolean inFullCellAbove = false;
					for(int x=0;x<szMeshX;++x) {
						// Upper part of the split row: the bottom corners come from szXmax and the
						// top corners from grid row y + 1.
						double pxYmax = szXmax[x];
						double nxYmax = szXmax[x+1];
						double nxUpper = szResolution[x+1][y+1];
						double pxUpper = szResolution[x][y+1];
						//Find out which corners are above zero
						int passType = 0;
						// The bit meanings are the same as in the lower part.
						if(pxYmax > 0) passType += 0x01;
						if(nxYmax > 0) passType += 0x02;
						if(nxUpper > 0) passType += 0x04;
						if(pxUpper > 0) passType += 0x08;
						float leftX = x * deltaX;
						float rightX = (x + 1) * deltaX;
						//Where the zero level crosses each edge of the cell
						float leftY = (float) (rowEnd + colRest * (Math.abs(pxYmax) / (Math.abs(pxYmax) + Math.abs(pxUpper)))) * deltaY + nScreenHeight;
						// The left and right crossings start at rowEnd and are scaled by colRest,
						// which keeps them between contourY and nextY.
						float rightY = (float) (rowEnd + colRest * (Math.abs(nxYmax) / (Math.abs(nxYmax) + Math.abs(nxUpper)))) * deltaY + nScreenHeight;
						float bottomX = (float) (x + Math.abs(pxYmax) / (Math.abs(pxYmax) + Math.abs(nxYmax))) * deltaX;
						float topX = (float) (x + Math.abs(pxUpper) / (Math.abs(pxUpper) + Math.abs(nxUpper))) * deltaX;
						// The same case table as the lower part, with contourY as the bottom edge
						// and nextY as the top edge.
						switch(passType) {
						case 1:
							szThreadData[0][szIndicies[0]] = new float[] {leftX, contourY, leftX, leftY, bottomX, contourY};
							szIndicies[0]++;
							break;
						case 2:
							szThreadData[0][szIndicies[0]] = new float[] {bottomX, contourY, rightX, rightY, rightX, contourY};
							szIndicies[0]++;
							break;
						case 3:
							szThreadData[0][szIndicies[0]] = new float[] {leftX, contourY, leftX, leftY, rightX, rightY, rightX, contourY};
							szIndicies[0]++;
							break;
						case 4:
							// Case 4 again cuts from the top crossing. Here the top edge is the
							// row's real upper edge, nextY.
							szThreadData[0][szIndicies[0]] = new float[] {topX, nextY, rightX, nextY, rightX, rightY};
							szIndicies[0]++;
							break;
						case 5:
							szThreadData[0][szIndicies[0]] = new float[] {leftX, contourY, leftX, leftY, topX, nextY, rightX, nextY, rightX, rightY, bottomX, contourY};
							szIndicies[0]++;
							break;
						case 6:
							szThreadData[0][szIndicies[0]] = new float[] {bottomX, contourY, topX, nextY, rightX, nextY, rightX, contourY};
							szIndicies[0]++;
							break;
						case 7:
							szThreadData[0][szIndicies[0]] = new float[] {leftX, contourY, leftX, leftY, topX, nextY, rightX, nextY, rightX, contourY};
							szIndicies[0]++;
							break;
						case 8:
							szThreadData[0][szIndicies[0]] = new float[] {leftX, leftY, leftX, nextY, topX, nextY};
							szIndicies[0]++;
							break;
						case 9:
							szThreadData[0][szIndicies[0]] = new float[] {leftX, contourY, leftX, nextY, topX, nextY, bottomX, contourY};
							szIndicies[0]++;
							break;
						case 10:
							szThreadData[0][szIndicies[0]] = new float[] {leftX, leftY, leftX, nextY, topX, nextY, rightX, rightY, rightX, contourY, bottomX, contourY};
							szIndicies[0]++;
							break;
						case 11:
							szThreadData[0][szIndicies[0]] = new float[] {leftX, contourY, leftX, nextY, topX, nextY, rightX, rightY, rightX, contourY};
							szIndicies[0]++;
							break;
						case 12:
							szThreadData[0][szIndicies[0]] = new float[] {leftX, leftY, leftX, nextY, rightX, nextY, rightX, rightY};
							szIndicies[0]++;
							break;
						case 13:
							szThreadData[0][szIndicies[0]] = new float[] {leftX, contourY, leftX, nextY, rightX, nextY, rightX, rightY, bottomX, contourY};
							szIndicies[0]++;
							break;
						case 14:
							szThreadData[0][szIndicies[0]] = new float[] {leftX, leftY, leftX, nextY, rightX, nextY, rightX, contourY, bottomX, contourY};
							szIndicies[0]++;
							break;
						case 15:
						{
							//The whole cell is above zero
							if(inFullCellAbove) {
								//widen the rectangle of the previous cell instead of adding a new one
								szIndicies[0]--;
								// After the step back, points 4 to 7 are the rectangle's right
								// corners at nextY and contourY, and they move to this cell's
								// right edge.
								float order[] = szThreadData[0][szIndicies[0]];
								order[4] = rightX;
								order[5] = nextY;
								order[6] = rightX;
								order[7] = contourY;
							}
							else {
								szThreadData[0][szIndicies[0]] = new float[] {leftX, contourY, leftX, nextY, rightX, nextY, rightX, contourY};
							}
							szIndicies[0]++;
							inFullCellAbove = true;
							continue;
						}
						default:
							break;
						}
						// As in the lower pass, any non-full cell ends the run.
						inFullCellAbove = false;
					}
				}
				else {
					//The row lies fully on one side of the line y = 0
					boolean isInside = false;
					// Unsplit row: all four corners come from the grid, rows y and y + 1, and the
					// edges are rowY and nextY.
					for(int x=0;x<szMeshX;++x) {
						double pxValue = szResolution[x][y];
						double nxValue = szResolution[x+1][y];
						double nxUpper = szResolution[x+1][y+1];
						double pxUpper = szResolution[x][y+1];
						//Find out which corners are above zero
						int nPassType = 0;
						// The bits are the same as above: 1 and 2 for the lower corners, 4 and 8
						// for the upper ones.
						if(pxValue > 0) nPassType += 0x01;
						if(nxValue > 0) nPassType += 0x02;
						if(nxUpper > 0) nPassType += 0x04;
						if(pxUpper > 0) nPassType += 0x08;
						float leftX = x * deltaX;
						float rightX = (x + 1) * deltaX;
						//Where the zero level crosses each edge of the cell
						float leftY = (float) (y + Math.abs(pxValue) / (Math.abs(pxValue) + Math.abs(pxUpper))) * deltaY + nScreenHeight;
						float rightY = (float) (y + Math.abs(nxValue) / (Math.abs(nxValue) + Math.abs(nxUpper))) * deltaY + nScreenHeight;
						// Without a split, the crossings use the full row height. For example,
						// pxValue = 2 and pxUpper = -2 put the left crossing at y + 0.5.
						float bottomX = (float) (x + Math.abs(pxValue) / (Math.abs(pxValue) + Math.abs(nxValue))) * deltaX;
						float topX = (float) (x + Math.abs(pxUpper) / (Math.abs(pxUpper) + Math.abs(nxUpper))) * deltaX;
						// The shapes match the lower-part table, with nextY as the top edge.
						switch(nPassType) {
						case 1:
							szThreadData[0][szIndicies[0]] = new float[] {leftX, rowY, leftX, leftY, bottomX, rowY};
							szIndicies[0]++;
							break;
						case 2:
							szThreadData[0][szIndicies[0]] = new float[] {bottomX, rowY, rightX, rightY, rightX, rowY};
							szIndicies[0]++;
							break;
						case 3:
							szThreadData[0][szIndicies[0]] = new float[] {leftX, rowY, leftX, leftY, rightX, rightY, rightX, rowY};
							szIndicies[0]++;
							break;
						case 4:
							szThreadData[0][szIndicies[0]] = new float[] {topX, nextY, rightX, nextY, rightX, rightY};
							szIndicies[0]++;
							break;
						case 5:
							// Saddle case 5: from bottom-left up to the left crossing, to the top
							// crossing, along the top to top-right, down to the right crossing,
							// then back to the bottom crossing.
							szThreadData[0][szIndicies[0]] = new float[] {leftX, rowY, leftX, leftY, topX, nextY, rightX, nextY, rightX, rightY, bottomX, rowY};
							szIndicies[0]++;
							break;
						case 6:
							szThreadData[0][szIndicies[0]] = new float[] {bottomX, rowY, topX, nextY, rightX, nextY, rightX, rowY};
							szIndicies[0]++;
							break;
						case 7:
							szThreadData[0][szIndicies[0]] = new float[] {leftX, rowY, leftX, leftY, topX, nextY, rightX, nextY, rightX, rowY};
							szIndicies[0]++;
							break;
						case 8:
							szThreadData[0][szIndicies[0]] = new float[] {leftX, leftY, leftX, nextY, topX, nextY};
							szIndicies[0]++;
							break;
						case 9:
							szThreadData[0][szIndicies[0]] = new float[] {leftX, rowY, leftX, nextY, topX, nextY, bottomX, rowY};
							szIndicies[0]++;
							break;
						case 10:
							// Saddle case 10: a six-point shape joining top-left and bottom-right.
							szThreadData[0][szIndicies[0]] = new float[] {leftX, leftY, leftX, nextY, topX, nextY, rightX, rightY, rightX, rowY, bottomX, rowY};
							szIndicies[0]++;
							break;
						case 11:
							szThreadData[0][szIndicies[0]] = new float[] {leftX, rowY, leftX, nextY, topX, nextY, rightX, rightY, rightX, rowY};
							szIndicies[0]++;
							break;
						case 12:
							szThreadData[0][szIndicies[0]] = new float[] {leftX, leftY, leftX, nextY, rightX, nextY, rightX, rightY};
							szIndicies[0]++;
							break;
						case 13:
							szThreadData[0][szIndicies[0]] = new float[] {leftX, rowY, leftX, nextY, rightX, nextY, rightX, rightY, bottomX, rowY};
							szIndicies[0]++;
							break;
						case 14:
							szThreadData[0][szIndicies[0]] = new float[] {leftX, leftY, leftX, nextY, rightX, nextY, rightX, rowY, bottomX, rowY};
							szIndicies[0]++;
							break;
						case 15:
						{
							//The whole cell is above zero
							if(isInside) {
								//This widens the rectangle of the previous cell
								szIndicies[0]--;
								// Points 4 to 7 of the previous rectangle are its right corners at
								// nextY and rowY. Moving them to this cell's right edge extends
								// the rectangle by one cell.
								float order[] = szThreadData[0][szIndicies[0]];
								order[4] = rightX;
								order[5] = nextY;
								order[6] = rightX;
								order[7] = rowY;
							}
							else {
								//This starts a fresh rectangle
								szThreadData[0][szIndicies[0]] = new float[] {leftX, rowY, leftX, nextY, rightX, nextY, rightX, rowY};
							}
							// Whether the rectangle was new or widened, the count now points past
							// it.
							szIndicies[0]++;
							isInside = true;
							continue;
						}
						default:
							break;
						}
						// Ends any run of full cells, as in the split passes.
						isInside = false;
					}
				}
			}
		}
		// The result size is the sum of every slot's count. With one processor, the other slots do
		// not exist, because nThreads is 1.
		int nTotal = 0;
		for(int n=0;n<nThreads;++n) {
			nTotal += szIndicies[n];
		}
		float[][] szResult = new float[nTotal][];
		int pos = 0;
		// Slots are copied in thread order, and within each slot in the order its worker finished
		// rows. The vertex arrays themselves are shared by reference.
		for(int n=0;n<nThreads;++n) {
			for(int q=0;q<szIndicies[n];++q) {
				szResult[pos] = szThreadData[n][q];
				pos++;
			}
		}
		// Each entry is a flat array of 6, 8, 10 or 12 floats, meaning 3 to 6 screen points in
		// order around one polygon.
		return szResult;
	}
	
	
	/* Holds the mesh and the output arrays for one worker thread.
	 * offset is the thread's slot in result and index.
	 */
	public class ContourWorker implements Runnable {
		/**
		 * @param resolution Mesh values between (x1-x2) and (y1-y2)
		 * @param resolutionxmax Curve samples used above the line y = 0
		 * @param resolutionxmin Curve samples used below the line y = 0
		 * @param result Output of the contour-drawing is put here.
		 * @param deltaX Screen width of one mesh cell
		 * @param deltaY Screen height of one mesh cell (negative)
		 * @param nMeshX The mesh size in x-direction
		 * @param nMeshY The mesh size in y-direction
		 * @param index Number of entries written per thread
		 * @param offset Number of this thread
		 * @param nOffset Screen height
		 * @param y1 Lower bound of the y range
		 * @param ydif Height of one mesh row in graph units
		 */
		public ContourWorker(double[][] resolution, double[] resolutionxmax, double[] resolutionxmin, float[][][] result, float deltaX, float deltaY, int nMeshX, int nMeshY, int[] index, int offset, int nOffset, double y1, double ydif)
		{
			// Every array is kept by reference, so output and counts are the same objects that
			// computeContours reads after the join.
			this.grid = resolution;
			this.rowMaxs = resolutionxmax;
			this.rowMins = resolutionxmin;
			this.output = result;
			this.scaleX = deltaX;
			this.scaleY = deltaY;
			// rowCount receives the number of cells along x and colCount the number of rows. run
			// walks r0 below rowCount and takes rows below colCount.
			this.rowCount = nMeshX;
			this.colCount = nMeshY;
			this.counts = index;
			// index receives the thread number. It selects the only slot of output and counts that
			// this worker writes.
			this.index = offset;
			// offset receives the screen height and is added to every screen y, as nScreenHeight
			// is in the inline path.
			this.offset = nOffset;
			// origin and cellHeight locate each row in graph space so run can find the row that
			// contains y = 0.
			this.origin = y1;
			this.cellHeight = ydif;
		}
		
		/**
		 * The shared corner grid, indexed [x][y], with rowCount + 1 by colCount + 1 values.
		 */
		double[][] grid;
		/**
		 * Curve samples that form the bottom edge of the upper part of the split row.
		 */
		double[] rowMaxs;
		/**
		 * Curve samples that form the top edge of the lower part of the split row.
		 */
		double[] rowMins;
		/**
		 * Per-thread polygon lists. This worker fills only output[index].
		 */
		float[][][] output;
		/**
		 * Screen width of one cell.
		 */
		float scaleX;
		/**
		 * Screen height of one row. It is negative, so a larger row number gives a smaller screen
		 * y.
		 */
		float scaleY;
		int rowCount;
		int colCount;
		/**
		 * Shared per-thread entry counts. counts[index] is also the next free slot in
		 * output[index].
		 */
		int[] counts;
		int index;
		int offset;
		/**
		 * Graph y of row 0's lower edge.
		 */
		double origin;
		/**
		 * Graph height of one row.
		 */
		double cellHeight;

		@Override
		public void run() {
			// cell holds the mesh row currently being worked on. r0 and r1 below walk the x
			// columns.
			int cell = 0;
			// Clears this worker's own count. No other worker writes this slot.
			counts[index] = 0;

			// Rows are claimed one at a time from the shared counter, so faster threads take more
			// rows. The loop ends once the counter reaches colCount.
			while ((cell = nextIndex()) < colCount) {
				// x0 and x1 are the graph y of this row's lower and upper edges, the same values
				// as pyValue and nyValue in the inline path.
				double x0 = cell * cellHeight + origin;
				double x1 = (cell + 1) * cellHeight + origin;

				// The split-row test is the same as inline, so at most one row takes this branch
				// when cellHeight is above zero.
				if (x0 < 0 && x1 >= 0) {
					// The zero level falls inside this column: the first pass covers cell..curCol
					// using rowMins, the second covers curCol..cell + 1 using rowMaxs.
					float frac = (float) (-x0 / (x1 + (-x0)));
					// frac, computed just above, is -x0 / (x1 - x0), the part of the row below y =
					// 0. curCol is then the row position of that line, so offset + scaleY * curCol
					// equals contourY inline. For example, x0 = -0.2 and x1 = 0.8 give frac = 0.2.
					float curCol = cell + frac;

					{
						// carry plays the role of InRegionHair: it is 1 only while the last entry
						// is a full rectangle from the previous cell.
						int carry = 0;
						// r0 and r1 are the left and right columns of the cell. r0 = r1++ advances
						// both by one, so r1 is always r0 + 1 and reaches rowCount on the last
						// cell.
						for (int r0 = 0, r1 = 1; r0 < rowCount; r0 = r1++) {
							// Case code from the signs of the four corners
							int mask = grid[r0][cell] > 0 ? 1 : 0;
							// The bits are the same as inline: 1 and 2 for the grid corners on row
							// cell, 4 and 8 for the rowMins corners at the line y = 0.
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
								// Case 0 adds nothing. It only ends a run of full cells.
								case 0:
									carry = 0;
									break;
								case 1:
									// The same triangle as case 1 inline: r0 * scaleX is leftX,
									// offset + scaleY * cell is rowY, and the left crossing is
									// scaled by frac to stay inside the lower part.
									output[index][counts[index]] = new float[6];
									output[index][counts[index]][0] = r0 * scaleX;
									output[index][counts[index]][1] = offset + scaleY * cell;
									output[index][counts[index]][2] = r0 * scaleX;
									output[index][counts[index]][3] =
											offset
													+ (float) (cell + frac * (Math.abs(grid[r0][cell])
													/ (Math.abs(grid[r0][cell]) + Math.abs(rowMins[r0])))) * scaleY;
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
									// Both bottom corners positive: the quad runs from r0 up to
									// the left crossing, across to the right crossing, then down
									// at r1.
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
									// The top edge of this lower part is the line y = 0, at
									// curCol.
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
									// The saddle is kept as one six-point shape, in the same point
									// order as case 5 inline.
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
									// Only top-left is positive: the triangle runs from the left
									// crossing up to curCol, then across to the top crossing taken
									// from rowMins.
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
									// Stepping counts back makes the previous rectangle current
									// again, and its points 4 to 7 move to r1. For example, full
									// cells at columns 3, 4 and 5 give one rectangle from 3 *
									// scaleX to 6 * scaleX.
									if (carry != 0) {
										// Extend the previous full quad instead of starting a new one
										counts[index]--;
										output[index][counts[index]][4] = scaleX * r1;
										output[index][counts[index]][5] = offset + scaleY * curCol;
										output[index][counts[index]][6] = scaleX * r1;
										output[index][counts[index]][7] = offset + scaleY * cell;
									} else {
										// The first full cell of a run writes a rectangle whose
										// points 4 to 7 are its right corners, as the merge above
										// expects.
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
									// Case 15 is the only case that leaves carry at 1. Every other
									// case, including case 0, clears it.
									carry = 1;
									break;
								default:
									break;
							}
						}

						// Reset so that a run of full cells at the end of the lower pass is not
						// widened by the first cell of the upper pass, whose rectangle has
						// different y values.
						carry = 0;
						// frac now becomes the part of the row above y = 0, like colRest inline.
						// For example, 0.2 below gives 0.8 here.
						frac = 1 - frac;
						// Second pass over the same row, from the line y = 0 up to row cell + 1.
						for (int r0 = 0, r1 = 1; r0 < rowCount; r0 = r1++) {

							int caseCode = 0;
							// Bits 1 and 2 come from rowMaxs at the line y = 0, and bits 4 and 8
							// from the grid at row cell + 1.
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
							// The same shapes as the lower pass, with curCol as the bottom edge
							// and cell + 1 as the top edge.
							switch (caseCode) {
								case 0:
									carry = 0;
									break;
								case 1:
									output[index][counts[index]] = new float[6];
									output[index][counts[index]][0] = r0 * scaleX;
									// The left crossing starts at curCol and is scaled by the new
									// frac, so it stays within the upper part.
									output[index][counts[index]][1] = offset + scaleY * curCol;
									output[index][counts[index]][2] = r0 * scaleX;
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
									// offset + scaleY * (cell + 1) is the row's upper edge, nextY
									// inline.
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
									// The six-point saddle for the upper part, with rowMaxs as its
									// lower corners.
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
									// The same widening as the lower pass, now moving the right
									// corners to the (cell + 1) and curCol edges.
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
									// Marks this rectangle as open for widening by the next full
									// cell of this pass.
									carry = 1;
									break;
								default:
									break;
							}
						}
					}
				} else {

					// Unsplit row: carry starts at 0 for each row, so rectangles never merge
					// across rows.
					int carry = 0;
					// The same column walk as above, with r1 always r0 + 1.
					for (int r0 = 0, r1 = 1; r0 < rowCount; r0 = r1++) {
						// Case code from the signs of the four cell corners
						int mask = grid[r0][cell] > 0 ? 1 : 0;
						// All four corners come from grid rows cell and cell + 1.
						if (grid[r1][cell] > 0) {
							mask += 2;
						}
						if (grid[r1][cell + 1] > 0) {
							mask += 4;
						}
						if (grid[r0][cell + 1] > 0) {
							mask += 8;
						}

						// The same case table as inline, with offset + scaleY * cell as the bottom
						// edge and offset + scaleY * (cell + 1) as the top edge.
						switch (mask) {
							case 0:
								carry = 0;
								break;
							case 1:
								output[index][counts[index]] = new float[6];
								output[index][counts[index]][0] = r0 * scaleX;
								output[index][counts[index]][1] = offset + scaleY * cell;
								output[index][counts[index]][2] = r0 * scaleX;
								// The crossing uses the full row height, with no frac factor. For
								// example, values 3 and -1 give cell + 0.75.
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
								// Saddle with bottom-left and top-right positive, kept as one
								// six-point shape.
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
								// Saddle with top-left and bottom-right positive, kept as one
								// six-point shape.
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
								// Widening works as in the split passes. Points 4 to 7 move to r1
								// at rows cell + 1 and cell.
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
								// The next full cell in this row widens this rectangle. Any other
								// case clears carry.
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
	
	/**
	 * Synchronized on the ContourBuilder, so concurrent workers each get a different value. With
	 * two workers, the calls return 0, 1, 2 and so on, with no value repeated or skipped.
	 * counter++ on the volatile field alone would not make the read and the increment one step.
	 */
	public synchronized int nextIndex() {
		// The value is returned before it is incremented, so the first row claimed after a reset
		// is 0.
		return counter++;
	}
}
