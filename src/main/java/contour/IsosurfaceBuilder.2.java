package contour;

import app.math.MarchingTables;

/**
 * Builds isosurface triangle vertices layer by layer. Workers share the layer counter, so each
 * layer index is handled by exactly one SliceTask run.
 */
public class IsosurfaceBuilder {

	/**
	 * Read through nextSequence() by every SliceTask. Whatever hands out indices must give each
	 * layer to only one caller, or a layer's triangles are appended twice.
	 */
	volatile int sequence;
	/**
	 * Enables the second pass over grid3B. It runs only when grid3B, edgeSamplesC and edgeSamplesD
	 * are also non-null.
	 */
	boolean secondSurfaceEnabled;

	/**
	 * Repeatedly takes a layer index from nextSequence() until it reaches the limit and
	 * appends the marching-cubes triangle vertices of that layer's cells to output[slice].
	 */
	public class SliceTask implements Runnable {

		/**
		 * Indexed [first][layer][second]. Each axis needs limit + 1 entries because a cell reads
		 * index + 1 on all three axes.
		 */
		double[][][] grid3A, grid3B;
		/**
		 * Per-layer planes of samples at the zero crossing. B and D form the face at the crossing
		 * for the lower part of a split layer. A and C form the face for the upper part. Each
		 * needs limit + 1 entries per axis.
		 */
		double[][] edgeSamplesA, edgeSamplesB, edgeSamplesC, edgeSamplesD;
		/**
		 * Only row [slice] is written. It may be replaced by a larger array while the task runs,
		 * so callers must reread output[slice] afterwards.
		 */
		float[][] output;
		int slice;
		/**
		 * counts[slice] is the number of floats used in output[slice], always a multiple of 3: x,
		 * y, z per vertex.
		 */
		int[] counts;
		/**
		 * Cell count per axis. It is a float, so bx and the loop counters are compared against it
		 * as floats.
		 */
		float limit;
		/**
		 * Layer bx spans origin + bx * spacing up to origin + (bx + 1) * spacing. Only the sign of
		 * these bounds is used, to find the layer that contains zero.
		 */
		double origin, spacing;

		@Override
		public void run() {
			// Maps a grid index from 0..limit onto -1..1. For example, limit = 4 gives factor 0.5,
			// so index 2 maps to 0 and index 4 maps to 1.
			final float factor = 2f / limit;
			final float[][] out = output;
			// ofs is the starting capacity. Each resize adds exactly this much, so the row grows
			// linearly rather than doubling.
			final int by = slice, ofs = out[by].length;
			// Reset before any writes, so a task run again on the same row overwrites the old
			// vertices instead of appending to them.
			counts[by] = 0;
			// Takes layers until the shared counter passes limit. One run can therefore process
			// many layers, all appended to the same row.
			for (int bx;;) {
				bx = nextSequence();
				if (bx >= limit) return;
				final double a = origin + bx * spacing,
						     b = origin + (bx+1) * spacing;

				int vi;
				float v;
				// Only the layer whose lower bound is negative and upper bound non-negative is
				// split. A layer with a == 0 goes through the plain path.
				if (a < 0 && b >= 0) {
					// The zero crossing lies inside this layer: split the layer at the crossing
					v = (float) (-a / (-a + b));
					// Fractional layer coordinate of the crossing. It is the layer-axis position
					// of every vertex on the split face.
					final float bxf = bx + v;
					// Lower part of the split layer, from bx up to the crossing. The bottom face
					// comes from grid3A and the top face from edgeSamplesB. Here the first index
					// is named x, and it still goes to the first output coordinate, like y in the
					// other passes.
					for (int x=0; x<limit; ++x) {
						for (int y=0; y<limit; ++y) {
							vi = 0;
							// A corner counts as inside only when it is strictly positive, so an
							// exact 0 sets no bit. The bit weights must follow the corner order
							// that triangleTable expects.
							if (grid3A[x][bx][y] > 0) vi += 1;
							if (grid3A[x+1][bx][y] > 0) vi += 2;
							if (edgeSamplesB[x+1][y] > 0) vi += 4;
							if (edgeSamplesB[x][y] > 0) vi += 8;
							if (grid3A[x][bx][y+1] > 0) vi += 16;
							if (grid3A[x+1][bx][y+1] > 0) vi += 32;
							if (edgeSamplesB[x+1][y+1] > 0) vi += 64;
							if (edgeSamplesB[x][y+1] > 0) vi += 128;

							// Each table row lists edge numbers, three per triangle, ending with
							// -1. Every entry appends one vertex, or 3 floats.
							for (int triangle=0; MarchingTables.triangleTable[vi][triangle] != -1; ++triangle) {
								switch (MarchingTables.triangleTable[vi][triangle]) {
									case 0:
										// Vertex on edge 0
										out[by][counts[by]  ] = (float) (-1 + factor * (x + Math.abs( grid3A[x][bx][y] ) / (Math.abs( grid3A[x][bx][y] ) + Math.abs( grid3A[x+1][bx][y] ))));
										out[by][counts[by]+1] = -1 + factor * bx;
										out[by][counts[by]+2] = -1 + factor * y;
										break;
									case 1:
										// Vertex on edge 1
										out[by][counts[by]  ] = -1 + factor * (x + 1);
										// Along the layer axis this part spans only v of a cell.
										// The interpolated fraction is therefore scaled by v
										// before bx is added.
										out[by][counts[by]+1] = (float) (-1 + factor * (Math.abs( grid3A[x+1][bx][y] ) / (Math.abs( grid3A[x+1][bx][y] ) + Math.abs( edgeSamplesB[x+1][y] )) * v + bx));
										out[by][counts[by]+2] = -1 + factor * y;
										break;
									case 2:
										// Vertex on edge 2
										out[by][counts[by]  ] = (float) (-1 + factor * (x + Math.abs( edgeSamplesB[x][y] ) / (Math.abs( edgeSamplesB[x][y] ) + Math.abs( edgeSamplesB[x+1][y] ))));
										out[by][counts[by]+1] = -1 + factor * bxf;
										out[by][counts[by]+2] = -1 + factor * y;
										break;
									case 3:
										// Vertex on edge 3
										out[by][counts[by]  ] = -1 + factor * x;
										out[by][counts[by]+1] = (float) (-1 + factor * (Math.abs( grid3A[x][bx][y] ) / (Math.abs( grid3A[x][bx][y] ) + Math.abs( edgeSamplesB[x][y] )) * v + bx));
										out[by][counts[by]+2] = -1 + factor * y;
										break;
									case 4:
										// Vertex on edge 4
										out[by][counts[by]  ] = (float) (-1 + factor * (x + Math.abs( grid3A[x][bx][y+1] ) / (Math.abs( grid3A[x][bx][y+1] ) + Math.abs( grid3A[x+1][bx][y+1] ))));
										out[by][counts[by]+1] = -1 + factor * bx;
										out[by][counts[by]+2] = -1 + factor * (y + 1);
										break;
									case 5:
										// Vertex on edge 5
										out[by][counts[by]  ] = -1 + factor * (x + 1);
										out[by][counts[by]+1] = (float) (-1 + factor * (Math.abs( grid3A[x+1][bx][y+1] ) / (Math.abs( grid3A[x+1][bx][y+1] ) + Math.abs( edgeSamplesB[x+1][y+1] )) * v + bx));
										out[by][counts[by]+2] = -1 + factor * (y + 1);
										break;
									case 6:
										// Vertex on edge 6
										out[by][counts[by]  ] = (float) (-1 + factor * (x + Math.abs( edgeSamplesB[x][y+1] ) / (Math.abs( edgeSamplesB[x][y+1] ) + Math.abs( edgeSamplesB[x+1][y+1] ))));
										out[by][counts[by]+1] = -1 + factor * bxf;
										out[by][counts[by]+2] = -1 + factor * (y + 1);
										break;
									case 7:
										// Vertex on edge 7
										out[by][counts[by]  ] = -1 + factor *  x;
										out[by][counts[by]+1] = (float) (-1 + factor * (Math.abs( grid3A[x][bx][y+1] ) / (Math.abs( grid3A[x][bx][y+1] ) + Math.abs(edgeSamplesB[x][y+1] )) * v + bx));
										out[by][counts[by]+2] = -1 + factor * (y + 1);
										break;
									case 8:
										// Vertex on edge 8
										out[by][counts[by]  ] = -1 + factor * x;
										out[by][counts[by]+1] = -1 + factor * bx;
										out[by][counts[by]+2] = (float) (-1 + factor * (y + Math.abs(grid3A[x][bx][y]) / (Math.abs( grid3A[x][bx][y] ) + Math.abs( grid3A[x][bx][y+1] ))));
										break;
									case 9:
										// Vertex on edge 9
										out[by][counts[by]  ] = -1 + factor * (x+1);
										out[by][counts[by]+1] = -1 + factor * bx;
										out[by][counts[by]+2] = (float) (-1 + factor * (y + Math.abs(grid3A[x+1][bx][y]) / (Math.abs( grid3A[x+1][bx][y] ) + Math.abs( grid3A[x+1][bx][y+1] ))));
										break;
									case 10:
										// Vertex on edge 10
										out[by][counts[by]  ] = -1 + factor * (x+1);
										out[by][counts[by]+1] = -1 + factor * bxf;
										out[by][counts[by]+2] = (float) (-1 + factor * (y + Math.abs(edgeSamplesB[x+1][y]) / (Math.abs( edgeSamplesB[x+1][y] ) + Math.abs( edgeSamplesB[x+1][y+1] ))));
										break;
									case 11:
										// Vertex on edge 11
										out[by][counts[by]  ] = -1 + factor * x;
										out[by][counts[by]+1] = -1 + factor * bxf;
										out[by][counts[by]+2] = (float) (-1 + factor * (y + Math.abs(edgeSamplesB[x][y]) / (Math.abs( edgeSamplesB[x][y] ) + Math.abs( edgeSamplesB[x][y+1] ))));
										break;
								}
								// The three floats just written belong to one vertex.
								counts[by] += 3;
							}
							// Resize the array if needed
							if (out[by].length - counts[by] < 5*10) {
								final float[] fa = new float[out[by].length + ofs];
								// Only the counts[by] floats in use are copied. The rest of the
								// new array stays zero.
								System.arraycopy(out[by], 0, fa, 0, counts[by]);
								// Writing through output replaces the row that out also refers to,
								// because out and output are the same array object.
								output[by] = fa;
							}
						}
					}

					// The upper part spans the remaining 1 - v of the layer. For example, 0.75
					// becomes 0.25.
					v = 1 - v;
					// Upper part of the split layer, from the crossing up to bx + 1. The bottom
					// face comes from edgeSamplesA and the top face from layer bx + 1 of grid3A.
					for (int y=0; y<limit; ++y) {
						for (int x=0; x<limit; ++x) {
							vi = 0;
							if (edgeSamplesA[y][x] > 0) vi += 1;
							if (edgeSamplesA[y+1][x] > 0) vi += 2;
							if (grid3A[y+1][bx+1][x] > 0) vi += 4;
							if (grid3A[y][bx+1][x] > 0) vi += 8;
							if (edgeSamplesA[y][x+1] > 0) vi += 16;
							if (edgeSamplesA[y+1][x+1] > 0) vi += 32;
							if (grid3A[y+1][bx+1][x+1] > 0) vi += 64;
							if (grid3A[y][bx+1][x+1] > 0) vi += 128;

							for (int triangle=0; MarchingTables.triangleTable[vi][triangle] != -1; ++triangle) {
								switch (MarchingTables.triangleTable[vi][triangle]) {
									case 0:
										// Vertex on edge 0
										out[by][counts[by]  ] = (float) (-1 + factor * (y + Math.abs( edgeSamplesA[y][x] ) / (Math.abs( edgeSamplesA[y][x] ) + Math.abs( edgeSamplesA[y+1][x] ))));
										out[by][counts[by]+1] = -1 + factor * bxf;
										out[by][counts[by]+2] = -1 + factor * x;
										break;
									case 1:
										// Vertex on edge 1
										out[by][counts[by]  ] = -1 + factor * (y + 1);
										// The vertex starts from bxf rather than bx because this
										// part begins at the crossing.
										out[by][counts[by]+1] = (float) (-1 + factor * (Math.abs( edgeSamplesA[y+1][x] ) / (Math.abs( edgeSamplesA[y+1][x] ) + Math.abs( grid3A[y+1][bx+1][x] )) * v + bxf));
										out[by][counts[by]+2] = -1 + factor * x;
										break;
									case 2:
										// Vertex on edge 2
										out[by][counts[by]  ] = (float) (-1 + factor * (y + Math.abs( grid3A[y][bx+1][x] ) / (Math.abs( grid3A[y][bx+1][x] ) + Math.abs( grid3A[y+1][bx+1][x] ))));
										out[by][counts[by]+1] = -1 + factor * (bx + 1);
										out[by][counts[by]+2] = -1 + factor * x;
										break;
									case 3:
										// Vertex on edge 3
										out[by][counts[by]  ] = -1 + factor * y;
										out[by][counts[by]+1] = (float) (-1 + factor * (Math.abs( edgeSamplesA[y][x] ) / (Math.abs( edgeSamplesA[y][x] ) + Math.abs( grid3A[y][bx+1][x] )) * v + bxf));
										out[by][counts[by]+2] = -1 + factor * x;
										break;
									case 4:
										// Vertex on edge 4
										out[by][counts[by]  ] = (float) (-1 + factor * (y + Math.abs( edgeSamplesA[y][x+1] ) / (Math.abs( edgeSamplesA[y][x+1] ) + Math.abs( edgeSamplesA[y+1][x+1] ))));
										out[by][counts[by]+1] = -1 + factor * bxf;
										out[by][counts[by]+2] = -1 + factor * (x + 1);
										break;
									case 5:
										// Vertex on edge 5
										out[by][counts[by]  ] = -1 + factor * (y + 1);
										out[by][counts[by]+1] = (float) (-1 + factor * (Math.abs( edgeSamplesA[y+1][x+1] ) / (Math.abs( edgeSamplesA[y+1][x+1] ) + Math.abs( grid3A[y+1][bx+1][x+1] )) * v + bxf));
										out[by][counts[by]+2] = -1 + factor * (x + 1);
										break;
									case 6:
										// Vertex on edge 6
										out[by][counts[by]  ] = (float) (-1 + factor * (y + Math.abs( grid3A[y][bx+1][x+1] ) / (Math.abs( grid3A[y][bx+1][x+1] ) + Math.abs( grid3A[y+1][bx+1][x+1] ))));
										out[by][counts[by]+1] = -1 + factor * (bx + 1);
										out[by][counts[by]+2] = -1 + factor * (x + 1);
										break;
									case 7:
										// Vertex on edge 7
										out[by][counts[by]  ] = -1 + factor * y;
										out[by][counts[by]+1] = (float) (-1 + factor * (Math.abs( edgeSamplesA[y][x+1] ) / (Math.abs( edgeSamplesA[y][x+1] ) + Math.abs( grid3A[y][bx+1][x+1] )) * v + bxf));
										out[by][counts[by]+2] = -1 + factor * (x + 1);
										break;
									case 8:
										// Vertex on edge 8
										out[by][counts[by]  ] = -1 + factor * y;
										out[by][counts[by]+1] = -1 + factor * bxf;
										out[by][counts[by]+2] = (float) (-1 + factor * (x + Math.abs( edgeSamplesA[y][x] ) / (Math.abs( edgeSamplesA[y][x] ) + Math.abs( edgeSamplesA[y][x+1] ))));
										break;
									case 9:
										// Vertex on edge 9
										out[by][counts[by]  ] = -1 + factor * (y + 1);
										out[by][counts[by]+1] = -1 + factor * bxf;
										out[by][counts[by]+2] = (float) (-1 + factor * (x + Math.abs( edgeSamplesA[y+1][x] ) / (Math.abs( edgeSamplesA[y+1][x] ) + Math.abs( edgeSamplesA[y+1][x+1] ))));
										break;
									case 10:
										// Vertex on edge 10
										out[by][counts[by]  ] = -1 + factor * (y + 1);
										out[by][counts[by]+1] = -1 + factor * (bx + 1);
										out[by][counts[by]+2] = (float) (-1 + factor * (x + Math.abs( grid3A[y+1][bx+1][x] ) / (Math.abs( grid3A[y+1][bx+1][x] ) + Math.abs( grid3A[y+1][bx+1][x+1] ))));
										break;
									case 11:
										// Vertex on edge 11
										out[by][counts[by]  ] = -1 + factor * y;
										out[by][counts[by]+1] = -1 + factor * (bx + 1);
										out[by][counts[by]+2] = (float) (-1 + factor * (x + Math.abs( grid3A[y][bx+1][x] ) / (Math.abs( grid3A[y][bx+1][x] ) + Math.abs( grid3A[y][bx+1][x+1] ))));
										break;
								}
								counts[by] += 3;
							}
							// Resize the array if needed
							if (out[by].length - counts[by] < 5 * 10) {
								final float[] fa = new float[out[by].length + ofs];
								System.arraycopy(out[by], 0, fa, 0, counts[by]);
								output[by] = fa;
							}
						}
					}
				} else {
					// A layer without a crossing is one full cell thick, with corners at bx and bx
					// + 1 of grid3A.
					for (int y=0; y<limit; ++y) {
						for (int x=0; x<limit; ++x) {
							vi = 0;
							if (grid3A[y][bx][x] > 0) vi += 1;
							if (grid3A[y+1][bx][x] > 0) vi += 2;
							if (grid3A[y+1][bx+1][x] > 0) vi += 4;
							if (grid3A[y][bx+1][x] > 0) vi += 8;
							if (grid3A[y][bx][x+1] > 0) vi += 16;
							if (grid3A[y+1][bx][x+1] > 0) vi += 32;
							if (grid3A[y+1][bx+1][x+1] > 0) vi += 64;
							if (grid3A[y][bx+1][x+1] > 0) vi += 128;

							for (int triangle=0; MarchingTables.triangleTable[vi][triangle] != -1; ++triangle) {
								switch (MarchingTables.triangleTable[vi][triangle]) {
									case 0:
										// Vertex on edge 0
										out[by][counts[by]  ] = (float) (-1 + factor * (y + Math.abs( grid3A[y][bx][x] ) / (Math.abs( grid3A[y][bx][x] ) + Math.abs( grid3A[y+1][bx][x] ))));
										out[by][counts[by]+1] = -1 + factor * bx;
										out[by][counts[by]+2] = -1 + factor * x;
										break;
									case 1:
										// Vertex on edge 1
										out[by][counts[by]  ] = -1 + factor * (y + 1);
										// The fraction is not scaled here because the cell spans a
										// whole layer.
										out[by][counts[by]+1] = (float) (-1 + factor * (Math.abs( grid3A[y+1][bx][x] ) / (Math.abs( grid3A[y+1][bx][x] ) + Math.abs( grid3A[y+1][bx+1][x] )) + bx));
										out[by][counts[by]+2] = -1 + factor * x;
										break;
									case 2:
										// Vertex on edge 2
										out[by][counts[by]  ] = (float) (-1 + factor * (y + Math.abs( grid3A[y][bx+1][x] ) / (Math.abs( grid3A[y][bx+1][x] ) + Math.abs( grid3A[y+1][bx+1][x] ))));
										out[by][counts[by]+1] = -1 + factor * (bx + 1);
										out[by][counts[by]+2] = -1 + factor * x;
										break;
									case 3:
										// Vertex on edge 3
										out[by][counts[by]  ] = -1 + factor * y;
										out[by][counts[by]+1] = (float) (-1 + factor * (Math.abs( grid3A[y][bx][x] ) / (Math.abs( grid3A[y][bx][x] ) + Math.abs( grid3A[y][bx+1][x] )) + bx));
										out[by][counts[by]+2] = -1 + factor * x;
										break;
									case 4:
										// Vertex on edge 4
										out[by][counts[by]  ] = (float) (-1 + factor * (y + Math.abs( grid3A[y][bx][x+1] ) / (Math.abs( grid3A[y][bx][x+1] ) + Math.abs( grid3A[y+1][bx][x+1] ))));
										out[by][counts[by]+1] = -1 + factor * bx;
										out[by][counts[by]+2] = -1 + factor * (x + 1);
										break;
									case 5:
										// Vertex on edge 5
										out[by][counts[by]  ] = -1 + factor * (y + 1);
										out[by][counts[by]+1] = (float) (-1 + factor * (Math.abs( grid3A[y+1][bx][x+1] ) / (Math.abs( grid3A[y+1][bx][x+1] ) + Math.abs( grid3A[y+1][bx+1][x+1] )) + bx));
										out[by][counts[by]+2] = -1 + factor * (x + 1);
										break;
									case 6:
										// Vertex on edge 6
										out[by][counts[by]  ] = (float) (-1 + factor * (y + Math.abs( grid3A[y][bx+1][x+1] ) / (Math.abs( grid3A[y][bx+1][x+1] ) + Math.abs( grid3A[y+1][bx+1][x+1] ))));
										out[by][counts[by]+1] = -1 + factor * (bx + 1);
										out[by][counts[by]+2] = -1 + factor * (x + 1);
										break;
									case 7:
										// Vertex on edge 7
										out[by][counts[by]  ] = -1 + factor * y;
										out[by][counts[by]+1] = (float) (-1 + factor * (Math.abs( grid3A[y][bx][x+1] ) / (Math.abs( grid3A[y][bx][x+1] ) + Math.abs( grid3A[y][bx+1][x+1] )) + bx));
										out[by][counts[by]+2] = -1 + factor * (x + 1);
										break;
									case 8:
										// Vertex on edge 8
										out[by][counts[by]  ] = -1 + factor * y;
										out[by][counts[by]+1] = -1 + factor * bx;
										out[by][counts[by]+2] = (float) (-1 + factor * (x + Math.abs( grid3A[y][bx][x] ) / (Math.abs( grid3A[y][bx][x] ) + Math.abs( grid3A[y][bx][x+1] ))));
										break;
									case 9:
										// Vertex on edge 9
										out[by][counts[by]  ] = -1 + factor * (y + 1);
										out[by][counts[by]+1] = -1 + factor * bx;
										out[by][counts[by]+2] = (float) (-1 + factor * (x + Math.abs( grid3A[y+1][bx][x] ) / (Math.abs( grid3A[y+1][bx][x] ) + Math.abs( grid3A[y+1][bx][x+1] ))));
										break;
									case 10:
										// Vertex on edge 10
										out[by][counts[by]  ] = -1 + factor * (y + 1);
										out[by][counts[by]+1] = -1 + factor * (bx + 1);
										out[by][counts[by]+2] = (float) (-1 + factor * (x + Math.abs( grid3A[y+1][bx+1][x] ) / (Math.abs( grid3A[y+1][bx+1][x] ) + Math.abs( grid3A[y+1][bx+1][x+1] ))));
										break;
									case 11:
										// Vertex on edge 11
										out[by][counts[by]  ] = -1 + factor * y;
										out[by][counts[by]+1] = -1 + factor * (bx + 1);
										out[by][counts[by]+2] = (float) (-1 + factor * (x + Math.abs( grid3A[y][bx+1][x] ) / (Math.abs( grid3A[y][bx+1][x] ) + Math.abs( grid3A[y][bx+1][x+1] ))));
										break;
								}
								counts[by] += 3;
							}
							// Resize the array if needed
							if (out[by].length - counts[by] < 5*10) {
								final float[] fa = new float[out[by].length + ofs];
								System.arraycopy(out[by], 0, fa, 0, counts[by]);
								output[by] = fa;
							}
						}
					}
				}

				// Second surface, built the same way from grid3B and its edge samples
				if (secondSurfaceEnabled && grid3B != null && edgeSamplesC != null && edgeSamplesD != null) {
					if (a < 0 && b >= 0) {
						// Computed again from the same a and b, because the first surface's upper
						// pass has already changed v to 1 - v.
						v = (float) (-a / (-a + b));
						final float bxf = bx + v;
						// Lower part for the second field. edgeSamplesD plays the role that
						// edgeSamplesB plays for the first field.
						for (int x=0; x<limit; ++x) {
							for (int y=0; y<limit; ++y) {
								vi = 0;
								if (grid3B[x][bx][y] > 0) vi += 1;
								if (grid3B[x+1][bx][y] > 0) vi += 2;
								if (edgeSamplesD[x+1][y] > 0) vi += 4;
								if (edgeSamplesD[x][y] > 0) vi += 8;
								if (grid3B[x][bx][y+1] > 0) vi += 16;
								if (grid3B[x+1][bx][y+1] > 0) vi += 32;
								if (edgeSamplesD[x+1][y+1] > 0) vi += 64;
								if (edgeSamplesD[x][y+1] > 0) vi += 128;

								for (int triangle=0; MarchingTables.triangleTable[vi][triangle] != -1; ++triangle) {
									switch (MarchingTables.triangleTable[vi][triangle]) {
										case 0:
											// Vertex on edge 0
											out[by][counts[by]  ] = (float) (-1 + factor * (x + Math.abs( grid3B[x][bx][y] ) / (Math.abs( grid3B[x][bx][y] ) + Math.abs( grid3B[x+1][bx][y] ))));
											out[by][counts[by]+1] = -1 + factor * bx;
											out[by][counts[by]+2] = -1 + factor * y;
											break;
										case 1:
											// Vertex on edge 1
											out[by][counts[by]  ] = -1 + factor * (x + 1);
											out[by][counts[by]+1] = (float) (-1 + factor * (Math.abs( grid3B[x+1][bx][y] ) / (Math.abs( grid3B[x+1][bx][y] ) + Math.abs( edgeSamplesD[x+1][y] )) * v + bx));
											out[by][counts[by]+2] = -1 + factor * y;
											break;
										case 2:
											// Vertex on edge 2
											out[by][counts[by]  ] = (float) (-1 + factor * (x + Math.abs( edgeSamplesD[x][y] ) / (Math.abs( edgeSamplesD[x][y] ) + Math.abs( edgeSamplesD[x+1][y] ))));
											out[by][counts[by]+1] = -1 + factor * bxf;
											out[by][counts[by]+2] = -1 + factor * y;
											break;
										case 3:
											// Vertex on edge 3
											out[by][counts[by]  ] = -1 + factor * x;
											out[by][counts[by]+1] = (float) (-1 + factor * (Math.abs( grid3B[x][bx][y] ) / (Math.abs( grid3B[x][bx][y] ) + Math.abs( edgeSamplesD[x][y] )) * v + bx));
											out[by][counts[by]+2] = -1 + factor * y;
											break;
										case 4:
											// Vertex on edge 4
											out[by][counts[by]  ] = (float) (-1 + factor * (x + Math.abs( grid3B[x][bx][y+1] ) / (Math.abs( grid3B[x][bx][y+1] ) + Math.abs( grid3B[x+1][bx][y+1] ))));
											out[by][counts[by]+1] = -1 + factor * bx;
											out[by][counts[by]+2] = -1 + factor * (y + 1);
											break;
										case 5:
											// Vertex on edge 5
											out[by][counts[by]  ] = -1 + factor * (x + 1);
											out[by][counts[by]+1] = (float) (-1 + factor * (Math.abs( grid3B[x+1][bx][y+1] ) / (Math.abs( grid3B[x+1][bx][y+1] ) + Math.abs( edgeSamplesD[x+1][y+1] )) * v + bx));
											out[by][counts[by]+2] = -1 + factor * (y + 1);
											break;
										case 6:
											// Vertex on edge 6
											out[by][counts[by]  ] = (float) (-1 + factor * (x + Math.abs( edgeSamplesD[x][y+1] ) / (Math.abs( edgeSamplesD[x][y+1] ) + Math.abs( edgeSamplesD[x+1][y+1] ))));
											out[by][counts[by]+1] = -1 + factor * bxf;
											out[by][counts[by]+2] = -1 + factor * (y + 1);
											break;
										case 7:
											// Vertex on edge 7
											out[by][counts[by]  ] = -1 + factor * x;
											out[by][counts[by]+1] = (float) (-1 + factor * (Math.abs( grid3B[x][bx][y+1] ) / (Math.abs( grid3B[x][bx][y+1] ) + Math.abs( edgeSamplesD[x][y+1] )) * v + bx));
											out[by][counts[by]+2] = -1 + factor * (y + 1);
											break;
										case 8:
											// Vertex on edge 8
											out[by][counts[by]  ] = -1 + factor * x;
											out[by][counts[by]+1] = -1 + factor * bx;
											out[by][counts[by]+2] = (float) (-1 + factor * (y + Math.abs( grid3B[x][bx][y] ) / (Math.abs( grid3B[x][bx][y] ) + Math.abs( grid3B[x][bx][y+1] ))));
											break;
										case 9:
											// Vertex on edge 9
											out[by][counts[by]  ] = -1 + factor * (x + 1);
											out[by][counts[by]+1] = -1 + factor * bx;
											out[by][counts[by]+2] = (float) (-1 + factor * (y + Math.abs( grid3B[x+1][bx][y] ) / (Math.abs( grid3B[x+1][bx][y] ) + Math.abs( grid3B[x+1][bx][y+1] ))));
											break;
										case 10:
											// Vertex on edge 10
											out[by][counts[by]  ] = -1 + factor * (x + 1);
											out[by][counts[by]+1] = -1 + factor * bxf;
											out[by][counts[by]+2] = (float) (-1 + factor * (y + Math.abs( edgeSamplesD[x+1][y] ) / (Math.abs( edgeSamplesD[x+1][y] ) + Math.abs( edgeSamplesD[x+1][y+1] ))));
											break;
										case 11:
											// Vertex on edge 11
											out[by][counts[by]  ] = -1 + factor * x;
											out[by][counts[by]+1] = -1 + factor * bxf;
											out[by][counts[by]+2] = (float) (-1 + factor * (y + Math.abs( edgeSamplesD[x][y] ) / (Math.abs( edgeSamplesD[x][y] ) + Math.abs( edgeSamplesD[x][y+1] ))));
											break;
									}
									counts[by] += 3;
								}
								// Resize the array if needed
								if (out[by].length - counts[by] < 5*10) {
									final float[] fa = new float[out[by].length + ofs];
									System.arraycopy(out[by], 0, fa, 0, counts[by]);
									output[by] = fa;
								}
							}
						}

						// Remaining fraction of the layer for the upper part of the second field.
						v = 1 - v;
						// Upper part for the second field. edgeSamplesC plays the role that
						// edgeSamplesA plays for the first field.
						for (int y=0; y<limit; ++y) {
							for (int x=0; x<limit; ++x) {
								vi = 0;
								if (edgeSamplesC[y][x] > 0) vi += 1;
								if (edgeSamplesC[y+1][x] > 0) vi += 2;
								if (grid3B[y+1][bx+1][x] > 0) vi += 4;
								if (grid3B[y][bx+1][x] > 0) vi += 8;
								if (edgeSamplesC[y][x+1] > 0) vi += 16;
								if (edgeSamplesC[y+1][x+1] > 0) vi += 32;
								if (grid3B[y+1][bx+1][x+1] > 0) vi += 64;
								if (grid3B[y][bx+1][x+1] > 0) vi += 128;

								for (int triangle=0; MarchingTables.triangleTable[vi][triangle] != -1; ++triangle) {
									switch (MarchingTables.triangleTable[vi][triangle]) {
										case 0:
											// Vertex on edge 0
											out[by][counts[by]  ] = (float) (-1 + factor * (y + Math.abs( edgeSamplesC[y][x] ) / (Math.abs( edgeSamplesC[y][x] ) + Math.abs( edgeSamplesC[y+1][x] ))));
											out[by][counts[by]+1] = -1 + factor * bxf;
											out[by][counts[by]+2] = -1 + factor * x;
											break;
										case 1:
											// Vertex on edge 1
											out[by][counts[by]  ] = -1 + factor * (y + 1);
											out[by][counts[by]+1] = (float) (-1 + factor * (Math.abs( edgeSamplesC[y+1][x] ) / (Math.abs( edgeSamplesC[y+1][x] ) + Math.abs( grid3B[y+1][bx+1][x] )) * v + bxf));
											out[by][counts[by]+2] = -1 + factor * x;
											break;
										case 2:
											// Vertex on edge 2
											out[by][counts[by]  ] = (float) (-1 + factor * (y + Math.abs( grid3B[y][bx+1][x] ) / (Math.abs( grid3B[y][bx+1][x] ) + Math.abs( grid3B[y+1][bx+1][x] ))));
											out[by][counts[by]+1] = -1 + factor * (bx + 1);
											out[by][counts[by]+2] = -1 + factor * x;
											break;
										case 3:
											// Vertex on edge 3
											out[by][counts[by]  ] = -1 + factor * y;
											out[by][counts[by]+1] = (float) (-1 + factor * (Math.abs( edgeSamplesC[y][x] ) / (Math.abs( edgeSamplesC[y][x] ) + Math.abs( grid3B[y][bx+1][x] )) * v + bxf));
											out[by][counts[by]+2] = -1 + factor * x;
											break;
										case 4:
											// Vertex on edge 4
											out[by][counts[by]  ] = (float) (-1 + factor * (y + Math.abs( edgeSamplesC[y][x+1] ) / (Math.abs( edgeSamplesC[y][x+1] ) + Math.abs( edgeSamplesC[y+1][x+1] ))));
											out[by][counts[by]+1] = -1 + factor * bxf;
											out[by][counts[by]+2] = -1 + factor * (x + 1);
											break;
										case 5:
											// Vertex on edge 5
											out[by][counts[by]  ] = -1 + factor * (y + 1);
											out[by][counts[by]+1] = (float) (-1 + factor * (Math.abs( edgeSamplesC[y+1][x+1] ) / (Math.abs( edgeSamplesC[y+1][x+1] ) + Math.abs( grid3B[y+1][bx+1][x+1] )) * v + bxf));
											out[by][counts[by]+2] = -1 + factor * (x + 1);
											break;
										case 6:
											// Vertex on edge 6
											out[by][counts[by]  ] = (float) (-1 + factor * (y + Math.abs( grid3B[y][bx+1][x+1] ) / (Math.abs( grid3B[y][bx+1][x+1] ) + Math.abs( grid3B[y+1][bx+1][x+1] ))));
											out[by][counts[by]+1] = -1 + factor * (bx + 1);
											out[by][counts[by]+2] = -1 + factor * (x + 1);
											break;
										case 7:
											// Vertex on edge 7
											out[by][counts[by]  ] = -1 + factor * y;
											out[by][counts[by]+1] = (float) (-1 + factor * (Math.abs( edgeSamplesC[y][x+1] ) / (Math.abs( edgeSamplesC[y][x+1] ) + Math.abs( grid3B[y][bx+1][x+1] )) * v + bxf));
											out[by][counts[by]+2] = -1 + factor * (x + 1);
											break;
										case 8:
											// Vertex on edge 8
											out[by][counts[by]  ] = -1 + factor * y;
											out[by][counts[by]+1] = -1 + factor * bxf;
											out[by][counts[by]+2] = (float) (-1 + factor * (x + Math.abs( edgeSamplesC[y][x] ) / (Math.abs( edgeSamplesC[y][x] ) + Math.abs( edgeSamplesC[y][x+1] ))));
											break;
										case 9:
											// Vertex on edge 9
											out[by][counts[by]  ] = -1 + factor * (y + 1);
											out[by][counts[by]+1] = -1 + factor * bxf;
											out[by][counts[by]+2] = (float) (-1 + factor * (x + Math.abs( edgeSamplesC[y+1][x] ) / (Math.abs( edgeSamplesC[y+1][x] ) + Math.abs( edgeSamplesC[y+1][x+1] ))));
											break;
										case 10:
											// Vertex on edge 10
											out[by][counts[by]  ] = -1 + factor * (y + 1);
											out[by][counts[by]+1] = -1 + factor * (bx + 1);
											out[by][counts[by]+2] = (float) (-1 + factor * (x + Math.abs( grid3B[y+1][bx+1][x] ) / (Math.abs( grid3B[y+1][bx+1][x] ) + Math.abs( grid3B[y+1][bx+1][x+1] ))));
											break;
										case 11:
											// Vertex on edge 11
											out[by][counts[by]  ] = -1 + factor * y;
											out[by][counts[by]+1] = -1 + factor * (bx + 1);
											out[by][counts[by]+2] = (float) (-1 + factor * (x + Math.abs( grid3B[y][bx+1][x] ) / (Math.abs( grid3B[y][bx+1][x] ) + Math.abs( grid3B[y][bx+1][x+1] ))));
											break;
									}
									counts[by] += 3;
								}
								// Resize the array if needed
								if (out[by].length - counts[by] < 5 * 10) {
									final float[] fa = new float[out[by].length + ofs];
									System.arraycopy(out[by], 0, fa, 0, counts[by]);
									output[by] = fa;
								}
							}
						}
					} else {
						// Full-layer pass for the second field when this layer has no crossing.
						for (int y=0; y<limit; ++y) {
							for (int x=0; x<limit; ++x) {
								vi = 0;
								if (grid3B[y][bx][x] > 0) vi += 1;
								if (grid3B[y+1][bx][x] > 0) vi += 2;
								if (grid3B[y+1][bx+1][x] > 0) vi += 4;
								if (grid3B[y][bx+1][x] > 0) vi += 8;
								if (grid3B[y][bx][x+1] > 0) vi += 16;
								if (grid3B[y+1][bx][x+1] > 0) vi += 32;
								if (grid3B[y+1][bx+1][x+1] > 0) vi += 64;
								if (grid3B[y][bx+1][x+1] > 0) vi += 128;

								for (int triangle=0; MarchingTables.triangleTable[vi][triangle] != -1; ++triangle) {
									switch (MarchingTables.triangleTable[vi][triangle]) {
										case 0:
											// Vertex on edge 0
											out[by][counts[by]  ] = (float) (-1 + factor * (y + Math.abs( grid3B[y][bx][x] ) / (Math.abs( grid3B[y][bx][x] ) + Math.abs( grid3B[y+1][bx][x] ))));
											out[by][counts[by]+1] = -1 + factor * bx;
											out[by][counts[by]+2] = -1 + factor * x;
											break;
										case 1:
											// Vertex on edge 1
											out[by][counts[by]  ] = -1 + factor * (y + 1);
											out[by][counts[by]+1] = (float) (-1 + factor * (Math.abs( grid3B[y+1][bx][x] ) / (Math.abs( grid3B[y+1][bx][x] ) + Math.abs( grid3B[y+1][bx+1][x] )) + bx));
											out[by][counts[by]+2] = -1 + factor * x;
											break;
										case 2:
											// Vertex on edge 2
											out[by][counts[by]  ] = (float) (-1 + factor * (y + Math.abs( grid3B[y][bx+1][x] ) / (Math.abs( grid3B[y][bx+1][x] ) + Math.abs( grid3B[y+1][bx+1][x] ))));
											out[by][counts[by]+1] = -1 + factor * (bx + 1);
											out[by][counts[by]+2] = -1 + factor * x;
											break;
										case 3:
											// Vertex on edge 3
											out[by][counts[by]  ] = -1 + factor * y;
											out[by][counts[by]+1] = (float) (-1 + factor * (Math.abs( grid3B[y][bx][x] ) / (Math.abs( grid3B[y][bx][x] ) + Math.abs( grid3B[y][bx+1][x] )) + bx));
											out[by][counts[by]+2] = -1 + factor * x;
											break;
										case 4:
											// Vertex on edge 4
											out[by][counts[by]  ] = (float) (-1 + factor * (y + Math.abs( grid3B[y][bx][x+1] ) / (Math.abs( grid3B[y][bx][x+1] ) + Math.abs( grid3B[y+1][bx][x+1] ))));
											out[by][counts[by]+1] = -1 + factor * bx;
											out[by][counts[by]+2] = -1 + factor * (x + 1);
											break;
										case 5:
											// Vertex on edge 5
											out[by][counts[by]  ] = -1 + factor * (y + 1);
											out[by][counts[by]+1] = (float) (-1 + factor * (Math.abs( grid3B[y+1][bx][x+1] ) / (Math.abs( grid3B[y+1][bx][x+1] ) + Math.abs( grid3B[y+1][bx+1][x+1] )) + bx));
											out[by][counts[by]+2] = -1 + factor * (x + 1);
											break;
										case 6:
											// Vertex on edge 6
											out[by][counts[by]  ] = (float) (-1 + factor * (y + Math.abs( grid3B[y][bx+1][x+1] ) / (Math.abs( grid3B[y][bx+1][x+1] ) + Math.abs( grid3B[y+1][bx+1][x+1] ))));
											out[by][counts[by]+1] = -1 + factor * (bx + 1);
											out[by][counts[by]+2] = -1 + factor * (x + 1);
											break;
										case 7:
											// Vertex on edge 7
											out[by][counts[by]  ] = -1 + factor * y;
											out[by][counts[by]+1] = (float) (-1 + factor * (Math.abs( grid3B[y][bx][x+1] ) / (Math.abs( grid3B[y][bx][x+1] ) + Math.abs( grid3B[y][bx+1][x+1] )) + bx));
											out[by][counts[by]+2] = -1 + factor * (x + 1);
											break;
										case 8:
											// Vertex on edge 8
											out[by][counts[by]  ] = -1 + factor * y;
											out[by][counts[by]+1] = -1 + factor * bx;
											out[by][counts[by]+2] = (float) (-1 + factor * (x + Math.abs( grid3B[y][bx][x] ) / (Math.abs( grid3B[y][bx][x] ) + Math.abs( grid3B[y][bx][x+1] ))));
											break;
										case 9:
											// Vertex on edge 9
											out[by][counts[by]  ] = -1 + factor * (y + 1);
											out[by][counts[by]+1] = -1 + factor * bx;
											out[by][counts[by]+2] = (float) (-1 + factor * (x + Math.abs( grid3B[y+1][bx][x] ) / (Math.abs( grid3B[y+1][bx][x] ) + Math.abs( grid3B[y+1][bx][x+1] ))));
											break;
										case 10:
											// Vertex on edge 10
											out[by][counts[by]  ] = -1 + factor * (y + 1);
											out[by][counts[by]+1] = -1 + factor * (bx + 1);
											out[by][counts[by]+2] = (float) (-1 + factor * (x + Math.abs( grid3B[y+1][bx+1][x] ) / (Math.abs( grid3B[y+1][bx+1][x] ) + Math.abs( grid3B[y+1][bx+1][x+1] ))));
											break;
										case 11:
											// Vertex on edge 11
											out[by][counts[by]  ] = -1 + factor * y;
											out[by][counts[by]+1] = -1 + factor * (bx + 1);
											out[by][counts[by]+2] = (float) (-1 + factor * (x + Math.abs( grid3B[y][bx+1][x] ) / (Math.abs( grid3B[y][bx+1][x] ) + Math.abs( grid3B[y][bx+1][x+1] ))));
											break;
									}
									counts[by] += 3;
								}
								// Resize the array if needed
								if (out[by].length - counts[by] < 5*10) {
									final float[] fa = new float[out[by].length + ofs];
									System.arraycopy(out[by], 0, fa, 0, counts[by]);
									output[by] = fa;
								}
							}
						}
					}
				}
			}
		}
	}
}
