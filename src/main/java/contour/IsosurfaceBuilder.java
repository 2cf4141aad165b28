/*
 * Builds a triangle mesh of the zero surface of a function sampled on a grid, using marching
 * cubes, and returns it as a flat float array of x, y, z vertex triples scaled into [-1, 1]. build
 * samples the function into a 3D grid and two 2D plane grids, plus a second set when extended, and
 * then meshes the grid one y layer at a time. The layer whose y range contains 0 is split at y = 0
 * into two thinner cells, and the plane samples form their shared face. With several processors,
 * SliceTask workers take layer indexes from the synchronized nextSequence counter and each writes
 * into its own buffer slot; otherwise build meshes every layer itself with the same arithmetic.
 * The slots are then joined in slot order.
 */
package contour;

import android.os.Looper;

import app.math.DistributionMath;
import app.math.MarchingTables;

import zaltara.graphmaker.Graph3DActivity;

/**
 * Holds the state that build and its workers share: the extended flag that the workers read, the
 * failed flag that their uncaught-exception handlers set, and the nextRow counter that
 * nextSequence hands out. build resets all three at its start, so two overlapping build calls on
 * one instance would share the same counter and flags. Each vertex is written as three floats, and
 * each group of three table entries from MarchingTables.triangleTable gives one triangle, so every
 * nine floats of the result describe one triangle.
 */
public class IsosurfaceBuilder {

    // Builder parameters
    boolean extended;

    // Status
    boolean failed = false;

    // Thread management
    volatile int nextRow;

    /**
     * One worker of the parallel path. It reads the sample arrays, which all workers share and
     * none modify, and it writes only into output[slice] and counts[slice], so no two workers
     * write the same slot. Layers are not assigned up front. Each task keeps asking nextSequence
     * for the next free layer, which spreads the work evenly when some layers produce far more
     * triangles than others.
     */
    public class SliceTask implements Runnable {
        /**
         * Main 3D sample grid, indexed [first axis][y layer][third axis]. Cell corners reach index
         * limit on every axis, so each dimension needs at least limit + 1 entries.
         */
        double[][][] grid3A;
        /**
         * Plane samples indexed [first axis][third axis], with (limit + 1) by (limit + 1) entries.
         * In the layer that holds y = 0 they form the bottom face of the upper sub-cell, the part
         * between the crossing plane and layer bx + 1.
         */
        double[][] edgeSamplesA;
        /**
         * Plane samples with the same shape as edgeSamplesA. In the crossing layer they form the
         * top face of the lower sub-cell, the part between layer bx and the crossing plane.
         */
        double[][] edgeSamplesB;
        /**
         * Grid for the second surface, or null. It is read only when extended is set and
         * edgeSamplesC and edgeSamplesD are also non-null.
         */
        double[][][] grid3B;
        /**
         * Plane samples for the second surface, used like edgeSamplesA as the bottom face of the
         * upper sub-cell.
         */
        double[][] edgeSamplesC;
        /**
         * Plane samples for the second surface, used like edgeSamplesB as the top face of the
         * lower sub-cell.
         */
        double[][] edgeSamplesD;
        /**
         * Array of per-slot vertex buffers shared with build and the other workers. This task
         * replaces output[slice] with a larger array when it grows the buffer, so build must read
         * output[slice] after joining the worker and not keep an earlier reference to it.
         */
        float[][] output;
        /**
         * Number of cells along each axis. It is also the number of layers, so it bounds both the
         * layer indexes and the cell loops, and it sets the scale factor 2 / limit.
         */
        float limit;
        /**
         * Number of floats written to each slot. counts[slice] is also the next free write index
         * in output[slice], and build uses it to copy only the filled part.
         */
        int[] counts;
        int slice;
        /**
         * y value of the lower bound of layer 0 (build passes ymin). Together with spacing it
         * gives each layer's real y range, which is used only to find the layer that crosses y =
         * 0.
         */
        double origin;
        /**
         * Thickness of one layer in y. Layer bx spans origin + bx * spacing up to origin + (bx +
         * 1) * spacing. For example, ymin = -1, ymax = 1 and limit = 3 give a spacing of 2/3.
         */
        double spacing;

        /**
         * Stores references only, so the task sees the caller's arrays and writes its results
         * straight into the caller's output and counts arrays.
         */
        public SliceTask(double[][][] grid3A, double[][] edgeSamplesA, double[][] edgeSamplesB, double[][][] grid3B, double[][] edgeSamplesC, double[][] edgeSamplesD, float[][] output, int limit, int[] counts, int slice, double origin, double spacing) {
            this.grid3A = grid3A;
            this.edgeSamplesA = edgeSamplesA;
            this.edgeSamplesB = edgeSamplesB;
            this.grid3B = grid3B;
            this.edgeSamplesC = edgeSamplesC;
            this.edgeSamplesD = edgeSamplesD;
            this.output = output;
            this.limit = limit;
            this.counts = counts;
            this.slice = slice;
            this.origin = origin;
            this.spacing = spacing;
        }

        /**
         * Repeatedly takes a layer index from nextSequence() until it reaches the limit and
         * appends the marching-cubes triangle vertices of that layer's cells to output[slice].
         */
        @Override
        public void run() {
            // Maps a grid index to [-1, 1] through -1 + factor * index. With limit = 4 the factor
            // is 0.5, so index 0 maps to -1, index 2 to 0 and index 4 to 1, whatever the real x, y
            // or z bounds of the build were.
            final float factor = 2f / limit;
            final float[][] out = output;
            // by is this task's slot. ofs is the slot's starting capacity, captured once and
            // reused as the step by which the buffer grows.
            final int by = slice, ofs = out[by].length;
            // Clears the slot's count so the task appends from the start of its buffer.
            counts[by] = 0;
            for (int bx;;) {
                // Each index is handed to exactly one caller, so every layer is meshed once. Which
                // slot receives a layer depends on thread timing, so the order of triangles in the
                // final result can change from run to run, although the set of triangles does not.
                bx = nextSequence();
                // Once every layer is taken, later calls return values at or past limit, and each
                // worker stops at the first such value.
                if (bx >= limit) return;
                // a and b are the real y bounds of this layer. They decide only whether the layer
                // is split. Vertex positions are still computed from grid indexes.
                final double a = origin + bx * spacing,
                             b = origin + (bx+1) * spacing;

                int vi;
                float v;
                // With a positive spacing the bounds rise with bx, so only the layer with a < 0 <=
                // b, the one holding y = 0, takes this branch. In the example with ymin = -1, ymax
                // = 1 and limit = 3, layer 1 has a = -1/3 and b = 1/3.
                if (a < 0 && b >= 0) {
                    // The zero crossing lies inside this layer: split the layer at the crossing
                    v = (float) (-a / (-a + b));
                    // Height of the crossing plane in layer units, which is 1.5 for layer 1 with v
                    // = 0.5. Vertices on the plane face use this height instead of a whole-layer
                    // height.
                    final float bxf = bx + v;
                    // The lower sub-cell loops name the first index x and the third index y. The
                    // other loops use the opposite names, but every branch writes the first index
                    // to the first coordinate, the layer to the second and the third index to the
                    // third, so the output layout is the same.
                    for (int x=0; x<limit; ++x) {
                        for (int y=0; y<limit; ++y) {
                            // Builds the 8-bit case index. Bits 1, 2, 16 and 32 come from grid
                            // corners on layer bx, and bits 4, 8, 64 and 128 come from
                            // edgeSamplesB standing in for the top corners at the crossing plane.
                            // A bit is set only for a value strictly above 0, so a value of
                            // exactly 0 counts as outside.
                            vi = 0;
                            if (grid3A[x][bx][y] > 0) vi += 1;
                            if (grid3A[x+1][bx][y] > 0) vi += 2;
                            if (edgeSamplesB[x+1][y] > 0) vi += 4;
                            if (edgeSamplesB[x][y] > 0) vi += 8;
                            if (grid3A[x][bx][y+1] > 0) vi += 16;
                            if (grid3A[x+1][bx][y+1] > 0) vi += 32;
                            if (edgeSamplesB[x+1][y+1] > 0) vi += 64;
                            if (edgeSamplesB[x][y+1] > 0) vi += 128;

                            // Walks one row of the triangle table until its -1 terminator. Each
                            // entry names the cube edge that holds one vertex, and there is no
                            // bounds check before the write, so the code relies on the growth
                            // check after the previous cell having left enough room for this cell.
                            for (int triangle=0; MarchingTables.triangleTable[vi][triangle] != -1; ++triangle) {
                                // Edges 0, 4, 8 and 9 lie on the bottom face at height bx. Edges
                                // 2, 6, 10 and 11 lie on the plane face at height bxf. Edges 1, 3,
                                // 5 and 7 run upward, and their interpolated fraction is scaled by
                                // v because this sub-cell is only v layers tall.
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
                                        // Upward edge in the lower sub-cell: t * v + bx. With t =
                                        // 0.5, v = 0.5 and bx = 1 the height is 1.25, which maps
                                        // to -1 + (2/3)(1.25), about -0.167, when limit = 3.
                                        out[by][counts[by]+1] = (float) (-1 + factor * (Math.abs( grid3A[x+1][bx][y] ) / (Math.abs( grid3A[x+1][bx][y] ) + Math.abs( edgeSamplesB[x+1][y] )) * v + bx));
                                        out[by][counts[by]+2] = -1 + factor * y;
                                        break;
                                    case 2:
                                        // Vertex on edge 2
                                        out[by][counts[by]  ] = (float) (-1 + factor * (x + Math.abs( edgeSamplesB[x][y] ) / (Math.abs( edgeSamplesB[x][y] ) + Math.abs( edgeSamplesB[x+1][y] ))));
                                        // This vertex lies on the plane face, so its height is bxf
                                        // instead of an interpolated value.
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
                                        // Edge 8 runs along the third axis on the bottom face. Its
                                        // first and second coordinates are exact grid positions,
                                        // and only the third is interpolated.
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
                                // Moves to the next vertex slot. Every table entry adds exactly
                                // three floats, so the count stays a multiple of 3.
                                counts[by] += 3;
                            }
                            // Resize the array if needed
                            if (out[by].length - counts[by] < 5*10) {
                                final float[] fa = new float[out[by].length + ofs];
                                // Copies only the filled part, counts[by] floats. The rest of the
                                // new array starts at zero and is overwritten as the task goes on.
                                System.arraycopy(out[by], 0, fa, 0, counts[by]);
                                // Writing through output also updates out, because both name the
                                // same array of buffers. The following out[by] writes therefore go
                                // to the new, larger array.
                                output[by] = fa;
                            }
                        }
                    }

                    // The upper sub-cell is the remaining 1 - v of the layer: 0.5 in the running
                    // example, and 0 when b was exactly 0. In that case its upward-edge vertices
                    // all land on bxf, which equals bx + 1.
                    v = 1 - v;
                    // Upper sub-cell of the crossing layer, between the plane at bxf and grid
                    // layer bx + 1.
                    for (int y=0; y<limit; ++y) {
                        for (int x=0; x<limit; ++x) {
                            vi = 0;
                            // Bits 1, 2, 16 and 32 now come from edgeSamplesA as the bottom face
                            // at the plane, and bits 4, 8, 64 and 128 from grid layer bx + 1. This
                            // is the same corner order as in the full-cell case, with the plane
                            // taking the place of layer bx.
                            if (edgeSamplesA[y][x] > 0) vi += 1;
                            if (edgeSamplesA[y+1][x] > 0) vi += 2;
                            if (grid3A[y+1][bx+1][x] > 0) vi += 4;
                            if (grid3A[y][bx+1][x] > 0) vi += 8;
                            if (edgeSamplesA[y][x+1] > 0) vi += 16;
                            if (edgeSamplesA[y+1][x+1] > 0) vi += 32;
                            if (grid3A[y+1][bx+1][x+1] > 0) vi += 64;
                            if (grid3A[y][bx+1][x+1] > 0) vi += 128;

                            // Same table walk as the lower sub-cell. Only the corner sources and
                            // the face heights differ.
                            for (int triangle=0; MarchingTables.triangleTable[vi][triangle] != -1; ++triangle) {
                                switch (MarchingTables.triangleTable[vi][triangle]) {
                                    case 0:
                                        // Vertex on edge 0
                                        out[by][counts[by]  ] = (float) (-1 + factor * (y + Math.abs( edgeSamplesA[y][x] ) / (Math.abs( edgeSamplesA[y][x] ) + Math.abs( edgeSamplesA[y+1][x] ))));
                                        // Bottom-face edges of this sub-cell lie on the crossing
                                        // plane, so their height is bxf.
                                        out[by][counts[by]+1] = -1 + factor * bxf;
                                        out[by][counts[by]+2] = -1 + factor * x;
                                        break;
                                    case 1:
                                        // Vertex on edge 1
                                        out[by][counts[by]  ] = -1 + factor * (y + 1);
                                        // Upward edge measured from the plane: t * v + bxf. With t
                                        // = 0.5, v = 0.5 and bxf = 1.5 the height is 1.75, which
                                        // maps to 1/6 when limit = 3.
                                        out[by][counts[by]+1] = (float) (-1 + factor * (Math.abs( edgeSamplesA[y+1][x] ) / (Math.abs( edgeSamplesA[y+1][x] ) + Math.abs( grid3A[y+1][bx+1][x] )) * v + bxf));
                                        out[by][counts[by]+2] = -1 + factor * x;
                                        break;
                                    case 2:
                                        // Vertex on edge 2
                                        out[by][counts[by]  ] = (float) (-1 + factor * (y + Math.abs( grid3A[y][bx+1][x] ) / (Math.abs( grid3A[y][bx+1][x] ) + Math.abs( grid3A[y+1][bx+1][x] ))));
                                        // Top-face edges lie on grid layer bx + 1 exactly.
                                        out[by][counts[by]+1] = -1 + factor * (bx + 1);
                                        out[by][counts[by]+2] = -1 + factor * x;
                                        break;
                                    case 3:
                                        // Vertex on edge 3
                                        out[by][counts[by]  ] = -1 + factor * y;
                                        // Edge 3 interpolates from the plane sample up to the grid
                                        // value on layer bx + 1 at the same first and third
                                        // indexes.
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
                                        // Edge 8 lies on the crossing plane and is interpolated
                                        // along the third axis between two edgeSamplesA values.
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
                                // Same three-float step as in the lower sub-cell.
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
                    // Ordinary layer with no y = 0 crossing: every cell is a full cube with all
                    // eight corners read from grid3A on layers bx and bx + 1.
                    for (int y=0; y<limit; ++y) {
                        for (int x=0; x<limit; ++x) {
                            vi = 0;
                            // Corner order: bit 1 (y, bx, x), 2 (y+1, bx, x), 4 (y+1, bx+1, x), 8
                            // (y, bx+1, x), then 16 to 128 repeat these at x + 1. Table edge 0
                            // joins corners 1 and 2, edge 1 joins 2 and 4, and so on, which the
                            // case formulas below follow.
                            if (grid3A[y][bx][x] > 0) vi += 1;
                            if (grid3A[y+1][bx][x] > 0) vi += 2;
                            if (grid3A[y+1][bx+1][x] > 0) vi += 4;
                            if (grid3A[y][bx+1][x] > 0) vi += 8;
                            if (grid3A[y][bx][x+1] > 0) vi += 16;
                            if (grid3A[y+1][bx][x+1] > 0) vi += 32;
                            if (grid3A[y+1][bx+1][x+1] > 0) vi += 64;
                            if (grid3A[y][bx+1][x+1] > 0) vi += 128;

                            // Vertex lookup as in the split layer, but no height scaling is
                            // needed.
                            for (int triangle=0; MarchingTables.triangleTable[vi][triangle] != -1; ++triangle) {
                                switch (MarchingTables.triangleTable[vi][triangle]) {
                                    case 0:
                                        // Vertex on edge 0
                                        out[by][counts[by]  ] = (float) (-1 + factor * (y + Math.abs( grid3A[y][bx][x] ) / (Math.abs( grid3A[y][bx][x] ) + Math.abs( grid3A[y+1][bx][x] ))));
                                        // Bottom-face edge, height exactly bx.
                                        out[by][counts[by]+1] = -1 + factor * bx;
                                        out[by][counts[by]+2] = -1 + factor * x;
                                        break;
                                    case 1:
                                        // Vertex on edge 1
                                        out[by][counts[by]  ] = -1 + factor * (y + 1);
                                        // Upward edge spanning a whole layer, so the interpolated
                                        // fraction is added to bx unscaled. For example, t = 0.25
                                        // on layer 2 gives height 2.25.
                                        out[by][counts[by]+1] = (float) (-1 + factor * (Math.abs( grid3A[y+1][bx][x] ) / (Math.abs( grid3A[y+1][bx][x] ) + Math.abs( grid3A[y+1][bx+1][x] )) + bx));
                                        out[by][counts[by]+2] = -1 + factor * x;
                                        break;
                                    case 2:
                                        // Vertex on edge 2
                                        out[by][counts[by]  ] = (float) (-1 + factor * (y + Math.abs( grid3A[y][bx+1][x] ) / (Math.abs( grid3A[y][bx+1][x] ) + Math.abs( grid3A[y+1][bx+1][x] ))));
                                        // Top-face edge, height exactly bx + 1.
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
                                        // Edge 8 joins the two bottom corners that differ only in
                                        // the third index.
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
                                // Three floats per emitted vertex, as in the split branches.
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
                if (extended && grid3B != null && edgeSamplesC != null && edgeSamplesD != null) {
                    // Second pass over the same layer for grid3B. It reuses this layer's a and b,
                    // so the same layer is split, and its vertices go into the same slot after the
                    // first surface's vertices for this layer.
                    if (a < 0 && b >= 0) {
                        // Recomputed because the first surface's split branch overwrote v with 1 -
                        // v.
                        v = (float) (-a / (-a + b));
                        final float bxf = bx + v;
                        // Lower sub-cell of the second surface. Loop order and corner layout match
                        // the first surface's lower sub-cell.
                        for (int x=0; x<limit; ++x) {
                            for (int y=0; y<limit; ++y) {
                                vi = 0;
                                // Corners come from grid3B on layer bx and from edgeSamplesD at
                                // the plane. Without edgeSamplesD this pass is skipped entirely by
                                // the null check above.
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
                                            // Same scaled upward interpolation as for the first
                                            // surface, t * v + bx, using grid3B and edgeSamplesD
                                            // values.
                                            out[by][counts[by]+1] = (float) (-1 + factor * (Math.abs( grid3B[x+1][bx][y] ) / (Math.abs( grid3B[x+1][bx][y] ) + Math.abs( edgeSamplesD[x+1][y] )) * v + bx));
                                            out[by][counts[by]+2] = -1 + factor * y;
                                            break;
                                        case 2:
                                            // Vertex on edge 2
                                            out[by][counts[by]  ] = (float) (-1 + factor * (x + Math.abs( edgeSamplesD[x][y] ) / (Math.abs( edgeSamplesD[x][y] ) + Math.abs( edgeSamplesD[x+1][y] ))));
                                            // Plane-face vertex at the crossing height bxf.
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
                                            // Edge 8 interpolates along the third axis between two
                                            // grid3B values on layer bx.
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
                                    // Same three-float advance, into the same slot as the first
                                    // surface.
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

                        // Thickness of the upper sub-cell, recomputed from this pass's own v.
                        v = 1 - v;
                        // Upper sub-cell of the second surface, between the plane and grid3B layer
                        // bx + 1.
                        for (int y=0; y<limit; ++y) {
                            for (int x=0; x<limit; ++x) {
                                vi = 0;
                                // Bottom-face corners come from edgeSamplesC, top-face corners
                                // from grid3B layer bx + 1.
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
                                            // Upward edge from the plane: t * v + bxf, matching
                                            // the first surface's upper sub-cell.
                                            out[by][counts[by]+1] = (float) (-1 + factor * (Math.abs( edgeSamplesC[y+1][x] ) / (Math.abs( edgeSamplesC[y+1][x] ) + Math.abs( grid3B[y+1][bx+1][x] )) * v + bxf));
                                            out[by][counts[by]+2] = -1 + factor * x;
                                            break;
                                        case 2:
                                            // Vertex on edge 2
                                            out[by][counts[by]  ] = (float) (-1 + factor * (y + Math.abs( grid3B[y][bx+1][x] ) / (Math.abs( grid3B[y][bx+1][x] ) + Math.abs( grid3B[y+1][bx+1][x] ))));
                                            // Top-face edge at height bx + 1.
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
                                            // Plane-face edge along the third axis between two
                                            // edgeSamplesC values.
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
                                    // Three floats per vertex.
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
                        // Full-cube pass over grid3B for a layer that does not cross y = 0.
                        for (int y=0; y<limit; ++y) {
                            for (int x=0; x<limit; ++x) {
                                vi = 0;
                                // Same corner bit order as the first surface's full-cube case.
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
                                            // Whole-layer upward edge, fraction added to bx
                                            // unscaled.
                                            out[by][counts[by]+1] = (float) (-1 + factor * (Math.abs( grid3B[y+1][bx][x] ) / (Math.abs( grid3B[y+1][bx][x] ) + Math.abs( grid3B[y+1][bx+1][x] )) + bx));
                                            out[by][counts[by]+2] = -1 + factor * x;
                                            break;
                                        case 2:
                                            // Vertex on edge 2
                                            out[by][counts[by]  ] = (float) (-1 + factor * (y + Math.abs( grid3B[y][bx+1][x] ) / (Math.abs( grid3B[y][bx+1][x] ) + Math.abs( grid3B[y+1][bx+1][x] ))));
                                            // Top-face edge at bx + 1.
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
                                            // Edge 8 along the third axis on layer bx.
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
                                    // Three floats per vertex.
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

    /**
     * Samples f1 over the given box and returns the zero surface as x, y, z float triples, nine
     * per triangle, in grid-index coordinates scaled to [-1, 1]. sampleSize is the cell count per
     * axis. spherical switches to the spherical samplers, and extended meshes a second set of
     * samples into the same result. It returns an empty array if the running build task was
     * cancelled after sampling, and it throws OutOfMemoryError if any worker thread ended with an
     * uncaught exception.
     */
    public float[] build(ExpressionParser3 f1, double xmin, double ymin, double zmin, double xmax, double ymax, double zmax, int sampleSize, boolean extended, boolean spherical) {

        // Save the inputs
        this.extended = extended;
        // Both resets must come before any worker starts. Otherwise a flag or row count left over
        // from an earlier build would skip layers or fail the new build.
        failed = false;

        // Initialize the thread manager
        nextRow = 0;

        // *** Sample the function *** //

        // Variable declarations
        double g[][][];
        // h and i are the two plane grids. i supplies the top face of the lower sub-cell in the
        // crossing layer, and h supplies the bottom face of the upper one.
        double h[][];
        double i[][];
        // Null unless extended. The worker and the sequential path both check for null before
        // meshing the second surface, so passing these as null is expected.
        double g2[][][] = null;
        double h2[][] = null;
        double i2[][] = null;

        // Get the distribution type
        if (spherical) {

            // Generate a spherical grid of samples
            g = DistributionMath.sampleSphericalVolume(f1, xmin, ymin, zmin, xmax, ymax, zmax, sampleSize, false);
            // The plane grids take only the x and z bounds, because the plane lies at a fixed y. h
            // and i differ only in the boolean that comes after sampleSize.
            h = DistributionMath.polarGridSingle(f1, xmin, zmin, xmax, zmax, sampleSize, true, false);
            i = DistributionMath.polarGridSingle(f1, xmin, zmin, xmax, zmax, sampleSize, false, false);
            if (extended) {
                // The final true argument selects the second set of samples. These calls mirror
                // the first three with that flag flipped.
                g2 = DistributionMath.sampleSphericalVolume(f1, xmin, ymin, zmin, xmax, ymax, zmax, sampleSize, true);
                h2 = DistributionMath.polarGridSingle(f1, xmin, zmin, xmax, zmax, sampleSize, true, true);
                i2 = DistributionMath.polarGridSingle(f1, xmin, zmin, xmax, zmax, sampleSize, false, true);
            }

        } else {

            // Generate a grid of samples
            g = DistributionMath.grid3D(f1, xmin, ymin, zmin, xmax, ymax, zmax, sampleSize, false);
            // Cartesian sampling. The meshing code below indexes these arrays exactly as it does
            // the spherical ones.
            h = DistributionMath.polarGrid(f1, xmin, zmin, xmax, zmax, sampleSize, true, false);
            i = DistributionMath.polarGrid(f1, xmin, zmin, xmax, zmax, sampleSize, false, false);
            if (extended) {
                g2 = DistributionMath.grid3D(f1, xmin, ymin, zmin, xmax, ymax, zmax, sampleSize, true);
                h2 = DistributionMath.polarGrid(f1, xmin, zmin, xmax, zmax, sampleSize, true, true);
                i2 = DistributionMath.polarGrid(f1, xmin, zmin, xmax, zmax, sampleSize, false, true);
            }

        }
        // Off the main thread, the current thread is cast to Graph3DActivity.GraphBuildTask and
        // its cancelled flag is read. A cancelled build returns an empty array, skipping all
        // meshing but not the sampling already done.
        if (Looper.myLooper() != Looper.getMainLooper() && ((Graph3DActivity.GraphBuildTask)Thread.currentThread()).cancelled) {
            return new float[0];
        }

        // *** Generate the vertices *** //

        // Determine the thread count
        int maxThreads = Runtime.getRuntime().availableProcessors();
        // At most one worker per layer, since there are only sampleSize layers. For example, 8
        // processors with sampleSize 5 give 5 workers.
        if (maxThreads > sampleSize) {
            maxThreads = sampleSize;
        }

        // Prepare the result array
        int[] counts = new int[maxThreads];
        // One buffer per slot, each starting at sampleSize squared times 13 floats, for example
        // 1300 for sampleSize 10. The sequential path uses only slot 0, and the others stay empty.
        float result[][] = new float[maxThreads][(sampleSize * sampleSize) * 13];

        // Check thread count
        if (maxThreads > 1) {

            // Start the worker threads
            Thread[] workers = new Thread[maxThreads];
            // Worker a owns slot a. Every worker gets the same sample arrays, origin ymin and
            // layer spacing (ymax - ymin) / sampleSize.
            for (int a = 0; a < workers.length; a++) {
                Thread thread = new Thread(new SliceTask(g, h, i, g2, h2, i2, result, sampleSize, counts, a, ymin, (ymax - ymin) / sampleSize));
                workers[a] = thread;
            }
            for (int a = 0; a < workers.length; a++) {
                // The handler is installed before start, so even a worker that fails at once still
                // marks the build as failed.
                workers[a].setUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {

                    @Override
                    public void uncaughtException(Thread thread, Throwable ex) {
                        // This flag is cleared at the start of each build, so a failure affects
                        // only the build in which it happened.
                        failed = true;
                    }

                });
                // The workers share nextRow, so they split the layers among themselves from here
                // on.
                workers[a].start();
            }

            // Wait for worker threads
            for (int b = 0; b < workers.length; b++) {
                // join makes build wait for each worker to finish, after which that worker's
                // writes to result and counts can be read.
                try {
                    workers[b].join();
                }  catch (Exception e) {}
            }

            // Fail if any worker died
            if (failed) {
                // Any worker failure is reported as OutOfMemoryError, whatever the underlying
                // throwable was.
                throw new OutOfMemoryError();
            }

        } else {

            // Buffer problem spaces
            double a = ymin;
            // b is the layer spacing and c the index scale, matching the workers' spacing and
            // factor.
            double b = (ymax - ymin) / sampleSize;
            float c = 2f / sampleSize;
            // y1 and y2 hold a layer's real y range. zWall, xWall and zRest are the sequential
            // names for v, bxf and 1 - v.
            double y1, y2;
            float xWall, zWall, zRest;

            // Prepare the buffers
            int half = result[0].length;
            // The sequential path writes only to slot 0. half, read just above, is both the
            // initial capacity and the growth step.
            counts[0] = 0;

            // Evaluate every row
            for (int y = 0; y < sampleSize; y++) {
                // Same layer bounds as a and b in SliceTask, used only to find the layer crossing
                // y = 0.
                y1 = a + y * b;
                y2 = a + (y + 1) * b;

                // check if we cross the y interior mid plane
                if ((y1 < 0) && (y2 >= 0)) {

                    // Get the ratios for normalized interpolation
                    zWall = (float) (-y1 / (y2 - y1));

                    // Walk through both manifolds, building crossing patches
                    xWall = y + zWall;
                    // zWall is the fraction of the layer below y = 0, and xWall = y + zWall is the
                    // plane height. For example, y1 = -1/3 and y2 = 1/3 on layer 1 give zWall 0.5
                    // and xWall 1.5. This first loop meshes the part from layer y up to the plane.
                    for (int x = 0; x < sampleSize; x++)
                        for (int z = 0; z < sampleSize; z++) {
                            int cfg = 0;
                            // Bottom corners come from g on layer y, and top corners from the
                            // plane samples i. A bit is set only for values above 0.
                            if (g[x][y][z] > 0) cfg += 1;
                            if (g[x + 1][y][z] > 0) cfg += 2;
                            if (i[x + 1][z] > 0) cfg += 4;
                            if (i[x][z] > 0) cfg += 8;
                            if (g[x][y][z + 1] > 0) cfg += 16;
                            if (g[x + 1][y][z + 1] > 0) cfg += 32;
                            if (i[x + 1][z + 1] > 0) cfg += 64;
                            if (i[x][z + 1] > 0) cfg += 128;

                            int k = 0;
                            while (MarchingTables.triangleTable[cfg][k] != -1) {
                                switch (MarchingTables.triangleTable[cfg][k]) {
                                    case 0:
                                        // Bottom-face edge interpolated along x between two g
                                        // values. The denominator is positive because the edge is
                                        // used only when the corners differ in sign.
                                        result[0][counts[0]] = (float) (-1 + c * (x + Math.abs(g[x][y][z]) / (Math.abs(g[x][y][z]) + Math.abs(g[x + 1][y][z]))));
                                        result[0][counts[0] + 1] = -1 + c * y;
                                        result[0][counts[0] + 2] = -1 + c * z;
                                        break;
                                    case 1:
                                        result[0][counts[0]] = -1 + c * (x + 1);
                                        // Upward edge of the lower part: y + zWall * t, which is
                                        // the worker's t * v + bx in another order.
                                        result[0][counts[0] + 1] = (float) (-1 + c * (y + zWall * (Math.abs(g[x + 1][y][z]) / (Math.abs(g[x + 1][y][z]) + Math.abs(i[x + 1][z])))));
                                        result[0][counts[0] + 2] = -1 + c * z;
                                        break;
                                    case 2:
                                        result[0][counts[0]] = (float) (-1 + c * (x + Math.abs(i[x][z]) / (Math.abs(i[x][z]) + Math.abs(i[x + 1][z]))));
                                        // Plane-face vertex at height xWall.
                                        result[0][counts[0] + 1] = -1 + c * xWall;
                                        result[0][counts[0] + 2] = -1 + c * z;
                                        break;
                                    case 3:
                                        result[0][counts[0]] = -1 + c * x;
                                        result[0][counts[0] + 1] = (float) (-1 + c * (y + zWall * (Math.abs(g[x][y][z]) / (Math.abs(g[x][y][z]) + Math.abs(i[x][z])))));
                                        result[0][counts[0] + 2] = -1 + c * z;
                                        break;
                                    case 4:
                                        result[0][counts[0]] = (float) (-1 + c * (x + Math.abs(g[x][y][z + 1]) / (Math.abs(g[x][y][z + 1]) + Math.abs(g[x + 1][y][z + 1]))));
                                        result[0][counts[0] + 1] = -1 + c * y;
                                        result[0][counts[0] + 2] = -1 + c * (z + 1);
                                        break;
                                    case 5:
                                        result[0][counts[0]] = -1 + c * (x + 1);
                                        result[0][counts[0] + 1] = (float) (-1 + c * (y + zWall * (Math.abs(g[x + 1][y][z + 1]) / (Math.abs(g[x + 1][y][z + 1]) + Math.abs(i[x + 1][z + 1])))));
                                        result[0][counts[0] + 2] = -1 + c * (z + 1);
                                        break;
                                    case 6:
                                        result[0][counts[0]] = (float) (-1 + c * (x + Math.abs(i[x][z + 1]) / (Math.abs(i[x][z + 1]) + Math.abs(i[x + 1][z + 1]))));
                                        result[0][counts[0] + 1] = -1 + c * xWall;
                                        result[0][counts[0] + 2] = -1 + c * (z + 1);
                                        break;
                                    case 7:
                                        result[0][counts[0]] = -1 + c * x;
                                        result[0][counts[0] + 1] = (float) (-1 + c * (y + zWall * (Math.abs(g[x][y][z + 1]) / (Math.abs(g[x][y][z + 1]) + Math.abs(i[x][z + 1])))));
                                        result[0][counts[0] + 2] = -1 + c * (z + 1);
                                        break;
                                    case 8:
                                        result[0][counts[0]] = -1 + c * x;
                                        result[0][counts[0] + 1] = -1 + c * y;
                                        result[0][counts[0] + 2] = (float) (-1 + c * (z + Math.abs(g[x][y][z]) / (Math.abs(g[x][y][z]) + Math.abs(g[x][y][z + 1]))));
                                        break;
                                    case 9:
                                        result[0][counts[0]] = -1 + c * (x + 1);
                                        result[0][counts[0] + 1] = -1 + c * y;
                                        result[0][counts[0] + 2] = (float) (-1 + c * (z + Math.abs(g[x + 1][y][z]) / (Math.abs(g[x + 1][y][z]) + Math.abs(g[x + 1][y][z + 1]))));
                                        break;
                                    case 10:
                                        result[0][counts[0]] = -1 + c * (x + 1);
                                        result[0][counts[0] + 1] = -1 + c * xWall;
                                        result[0][counts[0] + 2] = (float) (-1 + c * (z + Math.abs(i[x + 1][z]) / (Math.abs(i[x + 1][z]) + Math.abs(i[x + 1][z + 1]))));
                                        break;
                                    case 11:
                                        result[0][counts[0]] = -1 + c * x;
                                        result[0][counts[0] + 1] = -1 + c * xWall;
                                        result[0][counts[0] + 2] = (float) (-1 + c * (z + Math.abs(i[x][z]) / (Math.abs(i[x][z]) + Math.abs(i[x][z + 1]))));
                                        break;
                                }
                                counts[0] += 3;
                                k++;
                            }

                            // Expand the buffer if needbe
                            float[] temp;
                            // After each cell, at least 50 floats are kept free. The buffer grows
                            // by half, the starting size, and only counts[0] floats are copied.
                            if (result[0].length - counts[0] < 50) {
                                temp = result[0];
                                result[0] = new float[half + temp.length];
                                System.arraycopy(temp, 0, result[0], 0, counts[0]);
                            }
                        }

                    // Walk through both manifolds, building crossing patches
                    zRest = 1 - zWall;
                    // zRest is the upper part's share of the layer. This loop meshes from the
                    // plane at xWall up to layer y + 1.
                    for (int x = 0; x < sampleSize; x++)
                        for (int z = 0; z < sampleSize; z++) {
                            int cfg = 0;
                            // Bottom corners come from h at the plane, and top corners from g on
                            // layer y + 1.
                            if (h[x][z] > 0) cfg += 1;
                            if (h[x + 1][z] > 0) cfg += 2;
                            if (g[x + 1][y + 1][z] > 0) cfg += 4;
                            if (g[x][y + 1][z] > 0) cfg += 8;
                            if (h[x][z + 1] > 0) cfg += 16;
                            if (h[x + 1][z + 1] > 0) cfg += 32;
                            if (g[x + 1][y + 1][z + 1] > 0) cfg += 64;
                            if (g[x][y + 1][z + 1] > 0) cfg += 128;

                            int k = 0;
                            while (MarchingTables.triangleTable[cfg][k] != -1) {
                                switch (MarchingTables.triangleTable[cfg][k]) {
                                    case 0:
                                        result[0][counts[0]] = (float) (-1 + c * (x + Math.abs(h[x][z]) / (Math.abs(h[x][z]) + Math.abs(h[x + 1][z]))));
                                        result[0][counts[0] + 1] = -1 + c * xWall;
                                        result[0][counts[0] + 2] = -1 + c * z;
                                        break;
                                    case 1:
                                        result[0][counts[0]] = -1 + c * (x + 1);
                                        // Upward edge measured from the plane: xWall + zRest * t.
                                        // For example, xWall 1.5, zRest 0.5 and t 0.5 give 1.75.
                                        result[0][counts[0] + 1] = (float) (-1 + c * (xWall + zRest * (Math.abs(h[x + 1][z]) / (Math.abs(h[x + 1][z]) + Math.abs(g[x + 1][y + 1][z])))));
                                        result[0][counts[0] + 2] = -1 + c * z;
                                        break;
                                    case 2:
                                        result[0][counts[0]] = (float) (-1 + c * (x + Math.abs(g[x][y + 1][z]) / (Math.abs(g[x][y + 1][z]) + Math.abs(g[x + 1][y + 1][z]))));
                                        // Top-face edge at height y + 1.
                                        result[0][counts[0] + 1] = -1 + c * (y + 1);
                                        result[0][counts[0] + 2] = -1 + c * z;
                                        break;
                                    case 3:
                                        result[0][counts[0]] = -1 + c * x;
                                        result[0][counts[0] + 1] = (float) (-1 + c * (xWall + zRest * (Math.abs(h[x][z]) / (Math.abs(h[x][z]) + Math.abs(g[x][y + 1][z])))));
                                        result[0][counts[0] + 2] = -1 + c * z;
                                        break;
                                    case 4:
                                        result[0][counts[0]] = (float) (-1 + c * (x + Math.abs(h[x][z + 1]) / (Math.abs(h[x][z + 1]) + Math.abs(h[x + 1][z + 1]))));
                                        result[0][counts[0] + 1] = -1 + c * xWall;
                                        result[0][counts[0] + 2] = -1 + c * (z + 1);
                                        break;
                                    case 5:
                                        result[0][counts[0]] = -1 + c * (x + 1);
                                        result[0][counts[0] + 1] = (float) (-1 + c * (xWall + zRest * (Math.abs(h[x + 1][z + 1]) / (Math.abs(h[x + 1][z + 1]) + Math.abs(g[x + 1][y + 1][z + 1])))));
                                        result[0][counts[0] + 2] = -1 + c * (z + 1);
                                        break;
                                    case 6:
                                        result[0][counts[0]] = (float) (-1 + c * (x + Math.abs(g[x][y + 1][z + 1]) / (Math.abs(g[x][y + 1][z + 1]) + Math.abs(g[x + 1][y + 1][z + 1]))));
                                        result[0][counts[0] + 1] = -1 + c * (y + 1);
                                        result[0][counts[0] + 2] = -1 + c * (z + 1);
                                        break;
                                    case 7:
                                        result[0][counts[0]] = -1 + c * x;
                                        result[0][counts[0] + 1] = (float) (-1 + c * (xWall + zRest * (Math.abs(h[x][z + 1]) / (Math.abs(h[x][z + 1]) + Math.abs(g[x][y + 1][z + 1])))));
                                        result[0][counts[0] + 2] = -1 + c * (z + 1);
                                        break;
                                    case 8:
                                        result[0][counts[0]] = -1 + c * x;
                                        result[0][counts[0] + 1] = -1 + c * xWall;
                                        result[0][counts[0] + 2] = (float) (-1 + c * (z + Math.abs(h[x][z]) / (Math.abs(h[x][z]) + Math.abs(h[x][z + 1]))));
                                        break;
                                    case 9:
                                        result[0][counts[0]] = -1 + c * (x + 1);
                                        result[0][counts[0] + 1] = -1 + c * xWall;
                                        result[0][counts[0] + 2] = (float) (-1 + c * (z + Math.abs(h[x + 1][z]) / (Math.abs(h[x + 1][z]) + Math.abs(h[x + 1][z + 1]))));
                                        break;
                                    case 10:
                                        result[0][counts[0]] = -1 + c * (x + 1);
                                        result[0][counts[0] + 1] = -1 + c * (y + 1);
                                        result[0][counts[0] + 2] = (float) (-1 + c * (z + Math.abs(g[x + 1][y + 1][z]) / (Math.abs(g[x + 1][y + 1][z]) + Math.abs(g[x + 1][y + 1][z + 1]))));
                                        break;
                                    case 11:
                                        result[0][counts[0]] = -1 + c * (x);
                                        result[0][counts[0] + 1] = -1 + c * (y + 1);
                                        result[0][counts[0] + 2] = (float) (-1 + c * (z + Math.abs(g[x][y + 1][z]) / (Math.abs(g[x][y + 1][z]) + Math.abs(g[x][y + 1][z + 1]))));
                                        break;
                                }
                                counts[0] += 3;
                                k++;
                            }

                            // Expand the buffer if needbe
                            float[] temp;
                            if (result[0].length - counts[0] < 50) {
                                temp = result[0];
                                result[0] = new float[half + temp.length];
                                System.arraycopy(temp, 0, result[0], 0, counts[0]);
                            }
                        }
                } else {

                    // Walk through the mantle
                    for (int x = 0; x < sampleSize; x++)
                        for (int z = 0; z < sampleSize; z++) {
                            // Ordinary layer: all eight corners from g on layers y and y + 1, in
                            // the same bit order the workers use.
                            int cfg = 0;
                            if (g[x][y][z] > 0) cfg += 1;
                            if (g[x + 1][y][z] > 0) cfg += 2;
                            if (g[x + 1][y + 1][z] > 0) cfg += 4;
                            if (g[x][y + 1][z] > 0) cfg += 8;
                            if (g[x][y][z + 1] > 0) cfg += 16;
                            if (g[x + 1][y][z + 1] > 0) cfg += 32;
                            if (g[x + 1][y + 1][z + 1] > 0) cfg += 64;
                            if (g[x][y + 1][z + 1] > 0) cfg += 128;

                            int k = 0;
                            while (MarchingTables.triangleTable[cfg][k] != -1) {
                                switch (MarchingTables.triangleTable[cfg][k]) {
                                    case 0:
                                        result[0][counts[0]] = (float) (-1 + c * (x + Math.abs(g[x][y][z]) / (Math.abs(g[x][y][z]) + Math.abs(g[x + 1][y][z]))));
                                        result[0][counts[0] + 1] = -1 + c * y;
                                        result[0][counts[0] + 2] = -1 + c * z;
                                        break;
                                    case 1:
                                        result[0][counts[0]] = -1 + c * (x + 1);
                                        // Whole-layer upward edge: y + t with no scaling.
                                        result[0][counts[0] + 1] = (float) (-1 + c * (y + Math.abs(g[x + 1][y][z]) / (Math.abs(g[x + 1][y][z]) + Math.abs(g[x + 1][y + 1][z]))));
                                        result[0][counts[0] + 2] = -1 + c * z;
                                        break;
                                    case 2:
                                        result[0][counts[0]] = (float) (-1 + c * (x + Math.abs(g[x][y + 1][z]) / (Math.abs(g[x][y + 1][z]) + Math.abs(g[x + 1][y + 1][z]))));
                                        result[0][counts[0] + 1] = -1 + c * (y + 1);
                                        result[0][counts[0] + 2] = -1 + c * z;
                                        break;
                                    case 3:
                                        result[0][counts[0]] = -1 + c * x;
                                        result[0][counts[0] + 1] = (float) (-1 + c * (y + Math.abs(g[x][y][z]) / (Math.abs(g[x][y][z]) + Math.abs(g[x][y + 1][z]))));
                                        result[0][counts[0] + 2] = -1 + c * z;
                                        break;
                                    case 4:
                                        result[0][counts[0]] = (float) (-1 + c * (x + Math.abs(g[x][y][z + 1]) / (Math.abs(g[x][y][z + 1]) + Math.abs(g[x + 1][y][z + 1]))));
                                        result[0][counts[0] + 1] = -1 + c * y;
                                        result[0][counts[0] + 2] = -1 + c * (z + 1);
                                        break;
                                    case 5:
                                        result[0][counts[0]] = -1 + c * (x + 1);
                                        result[0][counts[0] + 1] = (float) (-1 + c * (y + Math.abs(g[x + 1][y][z + 1]) / (Math.abs(g[x + 1][y][z + 1]) + Math.abs(g[x + 1][y + 1][z + 1]))));
                                        result[0][counts[0] + 2] = -1 + c * (z + 1);
                                        break;
                                    case 6:
                                        result[0][counts[0]] = (float) (-1 + c * (x + Math.abs(g[x][y + 1][z + 1]) / (Math.abs(g[x][y + 1][z + 1]) + Math.abs(g[x + 1][y + 1][z + 1]))));
                                        result[0][counts[0] + 1] = -1 + c * (y + 1);
                                        result[0][counts[0] + 2] = -1 + c * (z + 1);
                                        break;
                                    case 7:
                                        result[0][counts[0]] = -1 + c * x;
                                        result[0][counts[0] + 1] = (float) (-1 + c * (y + Math.abs(g[x][y][z + 1]) / (Math.abs(g[x][y][z + 1]) + Math.abs(g[x][y + 1][z + 1]))));
                                        result[0][counts[0] + 2] = -1 + c * (z + 1);
                                        break;
                                    case 8:
                                        result[0][counts[0]] = -1 + c * x;
                                        result[0][counts[0] + 1] = -1 + c * y;
                                        result[0][counts[0] + 2] = (float) (-1 + c * (z + Math.abs(g[x][y][z]) / (Math.abs(g[x][y][z]) + Math.abs(g[x][y][z + 1]))));
                                        break;
                                    case 9:
                                        result[0][counts[0]] = -1 + c * (x + 1);
                                        result[0][counts[0] + 1] = -1 + c * y;
                                        result[0][counts[0] + 2] = (float) (-1 + c * (z + Math.abs(g[x + 1][y][z]) / (Math.abs(g[x + 1][y][z]) + Math.abs(g[x + 1][y][z + 1]))));
                                        break;
                                    case 10:
                                        result[0][counts[0]] = -1 + c * (x + 1);
                                        result[0][counts[0] + 1] = -1 + c * (y + 1);
                                        result[0][counts[0] + 2] = (float) (-1 + c * (z + Math.abs(g[x + 1][y + 1][z]) / (Math.abs(g[x + 1][y + 1][z]) + Math.abs(g[x + 1][y + 1][z + 1]))));
                                        break;
                                    case 11:
                                        result[0][counts[0]] = -1 + c * x;
                                        result[0][counts[0] + 1] = -1 + c * (y + 1);
                                        result[0][counts[0] + 2] = (float) (-1 + c * (z + Math.abs(g[x][y + 1][z]) / (Math.abs(g[x][y + 1][z]) + Math.abs(g[x][y + 1][z + 1]))));
                                        break;
                                }
                                counts[0] += 3;
                                k++;
                            }

                            // Expand the buffer if needbe
                            float[] temp;
                            if (result[0].length - counts[0] < 50) {
                                temp = result[0];
                                result[0] = new float[half + temp.length];
                                System.arraycopy(temp, 0, result[0], 0, counts[0]);
                            }
                        }
                }

                // Check for extended mode
                if (extended && g2 != null && h2 != null && i2 != null) {

                    // check if we cross the y interior mid plane
                    if ((y1 < 0) && (y2 >= 0)) {

                        // Get the ratios for normalized interpolation
                        zWall = (float) (-y1 / (y2 - y1));

                        // Walk through both manifolds, building crossing patches
                        xWall = y + zWall;
                        // Second surface in sequential mode. It reuses the same zWall and xWall
                        // derivation and appends into slot 0 after the first surface's vertices
                        // for this layer.
                        for (int x = 0; x < sampleSize; x++)
                            for (int z = 0; z < sampleSize; z++) {
                                int cfg = 0;
                                // Corners come from g2 and i2, matching the first surface's lower
                                // part.
                                if (g2[x][y][z] > 0) cfg += 1;
                                if (g2[x + 1][y][z] > 0) cfg += 2;
                                if (i2[x + 1][z] > 0) cfg += 4;
                                if (i2[x][z] > 0) cfg += 8;
                                if (g2[x][y][z + 1] > 0) cfg += 16;
                                if (g2[x + 1][y][z + 1] > 0) cfg += 32;
                                if (i2[x + 1][z + 1] > 0) cfg += 64;
                                if (i2[x][z + 1] > 0) cfg += 128;

                                int k = 0;
                                while (MarchingTables.triangleTable[cfg][k] != -1) {
                                    switch (MarchingTables.triangleTable[cfg][k]) {
                                        case 0:
                                            result[0][counts[0]] = (float) (-1 + c * (x + Math.abs(g2[x][y][z]) / (Math.abs(g2[x][y][z]) + Math.abs(g2[x + 1][y][z]))));
                                            result[0][counts[0] + 1] = -1 + c * y;
                                            result[0][counts[0] + 2] = -1 + c * z;
                                            break;
                                        case 1:
                                            result[0][counts[0]] = -1 + c * (x + 1);
                                            // Scaled upward edge, y + zWall * t, on g2 and i2
                                            // values.
                                            result[0][counts[0] + 1] = (float) (-1 + c * (y + zWall * (Math.abs(g2[x + 1][y][z]) / (Math.abs(g2[x + 1][y][z]) + Math.abs(i2[x + 1][z])))));
                                            result[0][counts[0] + 2] = -1 + c * z;
                                            break;
                                        case 2:
                                            result[0][counts[0]] = (float) (-1 + c * (x + Math.abs(i2[x][z]) / (Math.abs(i2[x][z]) + Math.abs(i2[x + 1][z]))));
                                            // Plane-face vertex at xWall.
                                            result[0][counts[0] + 1] = -1 + c * xWall;
                                            result[0][counts[0] + 2] = -1 + c * z;
                                            break;
                                        case 3:
                                            result[0][counts[0]] = -1 + c * x;
                                            result[0][counts[0] + 1] = (float) (-1 + c * (y + zWall * (Math.abs(g2[x][y][z]) / (Math.abs(g2[x][y][z]) + Math.abs(i2[x][z])))));
                                            result[0][counts[0] + 2] = -1 + c * z;
                                            break;
                                        case 4:
                                            result[0][counts[0]] = (float) (-1 + c * (x + Math.abs(g2[x][y][z + 1]) / (Math.abs(g2[x][y][z + 1]) + Math.abs(g2[x + 1][y][z + 1]))));
                                            result[0][counts[0] + 1] = -1 + c * y;
                                            result[0][counts[0] + 2] = -1 + c * (z + 1);
                                            break;
                                        case 5:
                                            result[0][counts[0]] = -1 + c * (x + 1);
                                            result[0][counts[0] + 1] = (float) (-1 + c * (y + zWall * (Math.abs(g2[x + 1][y][z + 1]) / (Math.abs(g2[x + 1][y][z + 1]) + Math.abs(i2[x + 1][z + 1])))));
                                            result[0][counts[0] + 2] = -1 + c * (z + 1);
                                            break;
                                        case 6:
                                            result[0][counts[0]] = (float) (-1 + c * (x + Math.abs(i2[x][z + 1]) / (Math.abs(i2[x][z + 1]) + Math.abs(i2[x + 1][z + 1]))));
                                            result[0][counts[0] + 1] = -1 + c * xWall;
                                            result[0][counts[0] + 2] = -1 + c * (z + 1);
                                            break;
                                        case 7:
                                            result[0][counts[0]] = -1 + c * x;
                                            result[0][counts[0] + 1] = (float) (-1 + c * (y + zWall * (Math.abs(g2[x][y][z + 1]) / (Math.abs(g2[x][y][z + 1]) + Math.abs(i2[x][z + 1])))));
                                            result[0][counts[0] + 2] = -1 + c * (z + 1);
                                            break;
                                        case 8:
                                            result[0][counts[0]] = -1 + c * x;
                                            result[0][counts[0] + 1] = -1 + c * y;
                                            result[0][counts[0] + 2] = (float) (-1 + c * (z + Math.abs(g2[x][y][z]) / (Math.abs(g2[x][y][z]) + Math.abs(g2[x][y][z + 1]))));
                                            break;
                                        case 9:
                                            result[0][counts[0]] = -1 + c * (x + 1);
                                            result[0][counts[0] + 1] = -1 + c * y;
                                            result[0][counts[0] + 2] = (float) (-1 + c * (z + Math.abs(g2[x + 1][y][z]) / (Math.abs(g2[x + 1][y][z]) + Math.abs(g2[x + 1][y][z + 1]))));
                                            break;
                                        case 10:
                                            result[0][counts[0]] = -1 + c * (x + 1);
                                            result[0][counts[0] + 1] = -1 + c * xWall;
                                            result[0][counts[0] + 2] = (float) (-1 + c * (z + Math.abs(i2[x + 1][z]) / (Math.abs(i2[x + 1][z]) + Math.abs(i2[x + 1][z + 1]))));
                                            break;
                                        case 11:
                                            result[0][counts[0]] = -1 + c * x;
                                            result[0][counts[0] + 1] = -1 + c * xWall;
                                            result[0][counts[0] + 2] = (float) (-1 + c * (z + Math.abs(i2[x][z]) / (Math.abs(i2[x][z]) + Math.abs(i2[x][z + 1]))));
                                            break;
                                    }
                                    counts[0] += 3;
                                    k++;
                                }

                                // Expand the buffer if needbe
                                float[] temp;
                                if (result[0].length - counts[0] < 50) {
                                    temp = result[0];
                                    result[0] = new float[half + temp.length];
                                    System.arraycopy(temp, 0, result[0], 0, counts[0]);
                                }
                            }

                        // Walk through both manifolds, building crossing patches
                        zRest = 1 - zWall;
                        // Upper part of the crossing layer for the second surface.
                        for (int x = 0; x < sampleSize; x++)
                            for (int z = 0; z < sampleSize; z++) {
                                int cfg = 0;
                                // Bottom corners come from h2 at the plane, and top corners from
                                // g2 on layer y + 1.
                                if (h2[x][z] > 0) cfg += 1;
                                if (h2[x + 1][z] > 0) cfg += 2;
                                if (g2[x + 1][y + 1][z] > 0) cfg += 4;
                                if (g2[x][y + 1][z] > 0) cfg += 8;
                                if (h2[x][z + 1] > 0) cfg += 16;
                                if (h2[x + 1][z + 1] > 0) cfg += 32;
                                if (g2[x + 1][y + 1][z + 1] > 0) cfg += 64;
                                if (g2[x][y + 1][z + 1] > 0) cfg += 128;

                                int k = 0;
                                while (MarchingTables.triangleTable[cfg][k] != -1) {
                                    switch (MarchingTables.triangleTable[cfg][k]) {
                                        case 0:
                                            result[0][counts[0]] = (float) (-1 + c * (x + Math.abs(h2[x][z]) / (Math.abs(h2[x][z]) + Math.abs(h2[x + 1][z]))));
                                            result[0][counts[0] + 1] = -1 + c * xWall;
                                            result[0][counts[0] + 2] = -1 + c * z;
                                            break;
                                        case 1:
                                            result[0][counts[0]] = -1 + c * (x + 1);
                                            // Upward edge from the plane: xWall + zRest * t.
                                            result[0][counts[0] + 1] = (float) (-1 + c * (xWall + zRest * (Math.abs(h2[x + 1][z]) / (Math.abs(h2[x + 1][z]) + Math.abs(g2[x + 1][y + 1][z])))));
                                            result[0][counts[0] + 2] = -1 + c * z;
                                            break;
                                        case 2:
                                            result[0][counts[0]] = (float) (-1 + c * (x + Math.abs(g2[x][y + 1][z]) / (Math.abs(g2[x][y + 1][z]) + Math.abs(g2[x + 1][y + 1][z]))));
                                            // Top-face edge at y + 1.
                                            result[0][counts[0] + 1] = -1 + c * (y + 1);
                                            result[0][counts[0] + 2] = -1 + c * z;
                                            break;
                                        case 3:
                                            result[0][counts[0]] = -1 + c * x;
                                            result[0][counts[0] + 1] = (float) (-1 + c * (xWall + zRest * (Math.abs(h2[x][z]) / (Math.abs(h2[x][z]) + Math.abs(g2[x][y + 1][z])))));
                                            result[0][counts[0] + 2] = -1 + c * z;
                                            break;
                                        case 4:
                                            result[0][counts[0]] = (float) (-1 + c * (x + Math.abs(h2[x][z + 1]) / (Math.abs(h2[x][z + 1]) + Math.abs(h2[x + 1][z + 1]))));
                                            result[0][counts[0] + 1] = -1 + c * xWall;
                                            result[0][counts[0] + 2] = -1 + c * (z + 1);
                                            break;
                                        case 5:
                                            result[0][counts[0]] = -1 + c * (x + 1);
                                            result[0][counts[0] + 1] = (float) (-1 + c * (xWall + zRest * (Math.abs(h2[x + 1][z + 1]) / (Math.abs(h2[x + 1][z + 1]) + Math.abs(g2[x + 1][y + 1][z + 1])))));
                                            result[0][counts[0] + 2] = -1 + c * (z + 1);
                                            break;
                                        case 6:
                                            result[0][counts[0]] = (float) (-1 + c * (x + Math.abs(g2[x][y + 1][z + 1]) / (Math.abs(g2[x][y + 1][z + 1]) + Math.abs(g2[x + 1][y + 1][z + 1]))));
                                            result[0][counts[0] + 1] = -1 + c * (y + 1);
                                            result[0][counts[0] + 2] = -1 + c * (z + 1);
                                            break;
                                        case 7:
                                            result[0][counts[0]] = -1 + c * x;
                                            result[0][counts[0] + 1] = (float) (-1 + c * (xWall + zRest * (Math.abs(h2[x][z + 1]) / (Math.abs(h2[x][z + 1]) + Math.abs(g2[x][y + 1][z + 1])))));
                                            result[0][counts[0] + 2] = -1 + c * (z + 1);
                                            break;
                                        case 8:
                                            result[0][counts[0]] = -1 + c * x;
                                            result[0][counts[0] + 1] = -1 + c * xWall;
                                            result[0][counts[0] + 2] = (float) (-1 + c * (z + Math.abs(h2[x][z]) / (Math.abs(h2[x][z]) + Math.abs(h2[x][z + 1]))));
                                            break;
                                        case 9:
                                            result[0][counts[0]] = -1 + c * (x + 1);
                                            result[0][counts[0] + 1] = -1 + c * xWall;
                                            result[0][counts[0] + 2] = (float) (-1 + c * (z + Math.abs(h2[x + 1][z]) / (Math.abs(h2[x + 1][z]) + Math.abs(h2[x + 1][z + 1]))));
                                            break;
                                        case 10:
                                            result[0][counts[0]] = -1 + c * (x + 1);
                                            result[0][counts[0] + 1] = -1 + c * (y + 1);
                                            result[0][counts[0] + 2] = (float) (-1 + c * (z + Math.abs(g2[x + 1][y + 1][z]) / (Math.abs(g2[x + 1][y + 1][z]) + Math.abs(g2[x + 1][y + 1][z + 1]))));
                                            break;
                                        case 11:
                                            result[0][counts[0]] = -1 + c * (x);
                                            result[0][counts[0] + 1] = -1 + c * (y + 1);
                                            result[0][counts[0] + 2] = (float) (-1 + c * (z + Math.abs(g2[x][y + 1][z]) / (Math.abs(g2[x][y + 1][z]) + Math.abs(g2[x][y + 1][z + 1]))));
                                            break;
                                    }
                                    counts[0] += 3;
                                    k++;
                                }

                                // Expand the buffer if needbe
                                float[] temp;
                                if (result[0].length - counts[0] < 50) {
                                    temp = result[0];
                                    result[0] = new float[half + temp.length];
                                    System.arraycopy(temp, 0, result[0], 0, counts[0]);
                                }
                            }
                    } else {

                        // Walk through the mantle
                        for (int x = 0; x < sampleSize; x++)
                            for (int z = 0; z < sampleSize; z++) {
                                // Full-cube case for g2, in the same bit order as the first
                                // surface.
                                int cfg = 0;
                                if (g2[x][y][z] > 0) cfg += 1;
                                if (g2[x + 1][y][z] > 0) cfg += 2;
                                if (g2[x + 1][y + 1][z] > 0) cfg += 4;
                                if (g2[x][y + 1][z] > 0) cfg += 8;
                                if (g2[x][y][z + 1] > 0) cfg += 16;
                                if (g2[x + 1][y][z + 1] > 0) cfg += 32;
                                if (g2[x + 1][y + 1][z + 1] > 0) cfg += 64;
                                if (g2[x][y + 1][z + 1] > 0) cfg += 128;

                                int k = 0;
                                while (MarchingTables.triangleTable[cfg][k] != -1) {
                                    switch (MarchingTables.triangleTable[cfg][k]) {
                                        case 0:
                                            result[0][counts[0]] = (float) (-1 + c * (x + Math.abs(g2[x][y][z]) / (Math.abs(g2[x][y][z]) + Math.abs(g2[x + 1][y][z]))));
                                            result[0][counts[0] + 1] = -1 + c * y;
                                            result[0][counts[0] + 2] = -1 + c * z;
                                            break;
                                        case 1:
                                            result[0][counts[0]] = -1 + c * (x + 1);
                                            // Whole-layer upward edge on g2, fraction added to y
                                            // unscaled.
                                            result[0][counts[0] + 1] = (float) (-1 + c * (y + Math.abs(g2[x + 1][y][z]) / (Math.abs(g2[x + 1][y][z]) + Math.abs(g2[x + 1][y + 1][z]))));
                                            result[0][counts[0] + 2] = -1 + c * z;
                                            break;
                                        case 2:
                                            result[0][counts[0]] = (float) (-1 + c * (x + Math.abs(g2[x][y + 1][z]) / (Math.abs(g2[x][y + 1][z]) + Math.abs(g2[x + 1][y + 1][z]))));
                                            result[0][counts[0] + 1] = -1 + c * (y + 1);
                                            result[0][counts[0] + 2] = -1 + c * z;
                                            break;
                                        case 3:
                                            result[0][counts[0]] = -1 + c * x;
                                            result[0][counts[0] + 1] = (float) (-1 + c * (y + Math.abs(g2[x][y][z]) / (Math.abs(g2[x][y][z]) + Math.abs(g2[x][y + 1][z]))));
                                            result[0][counts[0] + 2] = -1 + c * z;
                                            break;
                                        case 4:
                                            result[0][counts[0]] = (float) (-1 + c * (x + Math.abs(g2[x][y][z + 1]) / (Math.abs(g2[x][y][z + 1]) + Math.abs(g2[x + 1][y][z + 1]))));
                                            result[0][counts[0] + 1] = -1 + c * y;
                                            result[0][counts[0] + 2] = -1 + c * (z + 1);
                                            break;
                                        case 5:
                                            result[0][counts[0]] = -1 + c * (x + 1);
                                            result[0][counts[0] + 1] = (float) (-1 + c * (y + Math.abs(g2[x + 1][y][z + 1]) / (Math.abs(g2[x + 1][y][z + 1]) + Math.abs(g2[x + 1][y + 1][z + 1]))));
                                            result[0][counts[0] + 2] = -1 + c * (z + 1);
                                            break;
                                        case 6:
                                            result[0][counts[0]] = (float) (-1 + c * (x + Math.abs(g2[x][y + 1][z + 1]) / (Math.abs(g2[x][y + 1][z + 1]) + Math.abs(g2[x + 1][y + 1][z + 1]))));
                                            result[0][counts[0] + 1] = -1 + c * (y + 1);
                                            result[0][counts[0] + 2] = -1 + c * (z + 1);
                                            break;
                                        case 7:
                                            result[0][counts[0]] = -1 + c * x;
                                            result[0][counts[0] + 1] = (float) (-1 + c * (y + Math.abs(g2[x][y][z + 1]) / (Math.abs(g2[x][y][z + 1]) + Math.abs(g2[x][y + 1][z + 1]))));
                                            result[0][counts[0] + 2] = -1 + c * (z + 1);
                                            break;
                                        case 8:
                                            result[0][counts[0]] = -1 + c * x;
                                            result[0][counts[0] + 1] = -1 + c * y;
                                            result[0][counts[0] + 2] = (float) (-1 + c * (z + Math.abs(g2[x][y][z]) / (Math.abs(g2[x][y][z]) + Math.abs(g2[x][y][z + 1]))));
                                            break;
                                        case 9:
                                            result[0][counts[0]] = -1 + c * (x + 1);
                                            result[0][counts[0] + 1] = -1 + c * y;
                                            result[0][counts[0] + 2] = (float) (-1 + c * (z + Math.abs(g2[x + 1][y][z]) / (Math.abs(g2[x + 1][y][z]) + Math.abs(g2[x + 1][y][z + 1]))));
                                            break;
                                        case 10:
                                            result[0][counts[0]] = -1 + c * (x + 1);
                                            result[0][counts[0] + 1] = -1 + c * (y + 1);
                                            result[0][counts[0] + 2] = (float) (-1 + c * (z + Math.abs(g2[x + 1][y + 1][z]) / (Math.abs(g2[x + 1][y + 1][z]) + Math.abs(g2[x + 1][y + 1][z + 1]))));
                                            break;
                                        case 11:
                                            result[0][counts[0]] = -1 + c * x;
                                            result[0][counts[0] + 1] = -1 + c * (y + 1);
                                            result[0][counts[0] + 2] = (float) (-1 + c * (z + Math.abs(g2[x][y + 1][z]) / (Math.abs(g2[x][y + 1][z]) + Math.abs(g2[x][y + 1][z + 1]))));
                                            break;
                                    }
                                    // Three floats per vertex.
                                    counts[0] += 3;
                                    k++;
                                }

                                // Expand the buffer if needbe
                                float[] temp;
                                // Same growth rule, shared with the first surface's output in slot
                                // 0.
                                if (result[0].length - counts[0] < 50) {
                                    temp = result[0];
                                    result[0] = new float[half + temp.length];
                                    System.arraycopy(temp, 0, result[0], 0, counts[0]);
                                }
                            }
                    }
                }
            }
        }

        // *** Export the graph *** //

        // Calculate the size of the result array
        int size = 0;
        // Total number of filled floats across all slots. In the sequential path only counts[0]
        // can be non-zero.
        for (int a = 0; a < result.length; a++) {
            size += counts[a];
        }

        // Prepare the results array
        float temp[] = new float[size];
        // at is the write offset into the joined array, advancing by each slot's count.
        int at = 0;
        for (int a = 0; a < result.length; a++) {
            // Joins the slots in slot order, copying only the filled prefix of each. Each cell's
            // vertices were written contiguously into one slot, so no triangle is split between
            // slots.
            System.arraycopy(result[a], 0, temp, at, counts[a]);
            at += counts[a];
        }

        // Return the results
        return temp;
    }

    /**
     * Synchronized so that each caller gets a distinct row index exactly once, counting up from 0
     * after each build reset.
     */
    public synchronized int nextSequence() {
        // nextRow is volatile, but reading and incrementing it are two steps, so the lock is what
        // keeps two workers from getting the same index. Values keep counting past sampleSize, and
        // callers treat any value at or above their limit as the end.
        int next = nextRow;
        nextRow += 1;
        return next;
    }
}
