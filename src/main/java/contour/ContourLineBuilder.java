/*
 * Turns a grid of function values into pixel-space polygons covering the cells where the values
 * are above zero, using one marching-squares case table. buildContours evaluates the grid through
 * DistributionMath.surfaceGrid and checks once whether the calling compute thread was cancelled.
 * It then classifies every cell, either inline on a single core or with one ContourWorker thread
 * per core. Workers pull first-index slices of the grid from the builder's shared nextRow counter
 * through the synchronized takeNextRow, so each slice is handled by exactly one worker. Each
 * worker writes only its own sub-array of the shared holder and its own entry of workerCount.
 * After every worker has been joined, the per-worker polygon lists are joined end to end into the
 * returned array.
 */
package contour;

import android.os.Looper;

import app.math.DistributionMath;
import zaltara.graphmaker.GraphActivity;

/**
 * Builds filled polygons covering the parts of a 2D grid of surface values that are above zero,
 * using marching squares.
 *
 * The output is a float[N][] array where each element is the flat list of pixel coordinates
 * {x0, y0, x1, y1, ...} of one polygon (3 to 6 points). Consecutive completely filled cells
 * of a row are merged into a single quad.
 */
public class ContourLineBuilder {

    /**
     * Set from a worker thread's uncaught-exception handler and read by buildContours only after
     * every worker has been joined. It is reset to false at the start of each build, so a failure
     * from an earlier call cannot leak into the next one.
     */
    boolean workerFailed = false;
    /**
     * The value handed out indexes the first dimension of the surface grid (the i / x direction),
     * not a screen row. Workers stop once it reaches gx. While workers run, only takeNextRow
     * should advance it.
     */
    public volatile int nextRow; // Next grid row to be taken by a worker thread

    /**
     * Build the polygons of the positive region across the entire grid.
     *
     * @param fx   The expression to evaluate
     * @param xlo  x minimum in function space
     * @param xhi  x maximum in function space
     * @param ylo  y minimum in function space
     * @param yhi  y maximum in function space
     * @param gx   Number of grid columns
     * @param gy   Number of grid rows
     * @param w1   Pixel width of drawing area
     * @param h1   Pixel height of drawing area
     * @return float[N][] array: each sub-array holds the pixel coordinates of one polygon,
     *         or an empty array if the computing thread was cancelled.
     */
    public float[][] buildContours(ExpressionParser3 fx, double xlo, double xhi,
                                   double ylo, double yhi, int gx, int gy,
                                   int w1, int h1) {
        // Both shared fields are reset before any worker exists, so the workers started below
        // begin at index 0 and see no stale failure flag.
        nextRow = 0;
        workerFailed = false;

        // Pixel size of one grid cell; y grows downwards on screen
        float mappedDX = ((float) w1) / ((float) gx);
        // Example: w1 = 800 and gx = 200 give mappedDX = 4.0. h1 = 600 and gy = 150 give mappedDY
        // = -4.0, so grid index j = 0 maps to pixel y 600 and j = 150 maps to pixel y 600 + 150 *
        // -4 = 0.
        float mappedDY = ((float) -h1) / ((float) gy);

        // Build the surface grid (evaluates all grid points)
        double[][] surface_grid;
        try {
            // The loops below read surface_grid[i + 1][j + 1] for i up to gx - 1 and j up to gy -
            // 1. The grid must therefore hold at least gx + 1 arrays of at least gy + 1 values
            // each; an index error from a smaller grid arises later, outside this try.
            surface_grid = DistributionMath.surfaceGrid(fx, xlo, xhi, ylo, yhi, gx, gy);
        } catch (Exception e) {
            // Any failure while evaluating the grid gives an empty result rather than being
            // passed on.
            return new float[0][0];
        }

        // Off the main thread, the current thread is assumed to be a GraphActivity.GraphComputeThread.
        // The cast fails for any other background thread.
        boolean cancelled = Looper.myLooper() != Looper.getMainLooper() && ((GraphActivity.GraphComputeThread) Thread.currentThread()).cancelled;

        // If the background computation was cancelled, stop here.
        if (cancelled) {
            // Cancellation is looked at only here, after the grid is evaluated. Once polygon
            // building starts, it runs to completion.
            return new float[0][0];
        }

        // One worker per core; with a single core, run inline
        int cores = Runtime.getRuntime().availableProcessors();
        // Each worker gets gx * gy slots: a cell adds at most one polygon and merged full cells
        // reuse a slot, so even a worker that takes every i index cannot overflow. The cost is
        // cores * gx * gy references allocated up front; for example, 4 cores on a 100 x 100 grid
        // give 40000 slots.
        float[][][] holder = new float[cores][gx * gy][];
        // workerCount[k] is both the number of polygons worker k has stored and the index of its
        // next free slot in holder[k].
        int[] workerCount = new int[cores];

        //  Pixel y of grid row 0
        int startingSliceY = h1;

        // availableProcessors never returns less than 1, so the else branch is exactly the
        // single-core case. In that case only holder[0] and workerCount[0] are used.
        if(cores > 1)
        {
            // True multi-threaded operation
            Thread[] workers = new Thread[cores];
            for(int i = 0; i < cores; i++)
            {
                // All workers receive the same holder and workerCount arrays. The index i picks
                // the one sub-array and the one counter each worker may write, so no locking is
                // needed on them.
                ContourWorker worker = new ContourWorker(surface_grid, holder, mappedDX, mappedDY,
                        gx, gy, workerCount, i, startingSliceY);
                // Every thread is created before any is started, so none begins claiming indices
                // until the start loop below.
                workers[i] = new Thread(worker);
            }
            for(int i = 0; i < cores; i++)
            {
                // A worker that throws dies without storing more polygons. The handler only
                // records that something went wrong, so the main thread can react after joining.
                workers[i].setUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
                    @Override
                    public void uncaughtException(Thread t, Throwable e) {
                        // Runs on the failing worker's own thread before that thread ends, so the
                        // write is complete before join returns for it.
                        workerFailed = true;
                    }
                });
                // Once started, workers race for i indices through takeNextRow; which worker gets
                // which index depends on scheduling.
                workers[i].start();
            }
            for(int i = 0; i < cores; i++)
            {
                try
                {
                    // join makes every write a finished worker made to holder, workerCount and
                    // workerFailed visible to this thread before they are read below. An
                    // interruption while waiting is swallowed, and the loop moves on to the next
                    // worker.
                    workers[i].join();
                }
                catch(Exception e)
                {
                    // Do nothing
                }
            }
            // A throwable of any type from any worker reaches the caller as a new OutOfMemoryError
            // with no message or cause. The partial polygons gathered so far are dropped.
            if(workerFailed)
            {
                // Thrown rather than returning an empty array, so unlike a cancel or a grid
                // failure, a worker failure reaches the caller as an error.
                throw (new OutOfMemoryError());
            }
        } else {
            // Single-threaded
            workerCount[0] = 0;
            // The single-core path runs the same case table as ContourWorker.run, visiting every i
            // index in order and writing into holder[0]. A change to one copy of the table has to
            // be made to the other, or the output will depend on the core count.
            for (int i = 0; i < gx; i++) {
                // Full cells may only merge within one i index, so the merge flag starts false for
                // every new i.
                boolean decider_value2 = false;
                // Each step of j moves the cell's j-side edge by mappedDY pixels, which is upward
                // on screen because mappedDY is negative.
                for (int j = 0; j < gy; j++) {
                    // Marching squares case: which corners are above the iso-value
                    double a = surface_grid[i][j];
                    // Corner layout of cell (i, j): a at (i, j), b at (i + 1, j), c at (i + 1, j +
                    // 1), d at (i, j + 1). So a-b is the edge at j, d-c the edge at j + 1, a-d the
                    // edge at i and b-c the edge at i + 1.
                    double b = surface_grid[i + 1][j];
                    double c = surface_grid[i + 1][j + 1];
                    double d = surface_grid[i][j + 1];

                    // Each corner strictly above zero sets one bit, giving 16 cases. Example: a =
                    // 2.5, b = -1, c = 0, d = 3 gives 1 + 0 + 0 + 8 = 9. A corner value of exactly
                    // 0 or NaN counts as not above.
                    int case_value = (a > 0.0 ? 1 : 0) +
                            (b > 0.0 ? 2 : 0) +
                            (c > 0.0 ? 4 : 0) +
                            (d > 0.0 ? 8 : 0);

                    // Pixel position of corner a; the other corners add mappedDX, mappedDY or both
                    // to these values.
                    float x_mapped = i * mappedDX;
                    float y_mapped = startingSliceY + j * mappedDY;
                    // Each case appends one polygon (case 15 may instead extend the last one),
                    // listing its points in order around its boundary. A case with one corner
                    // above gives 3 points, two adjacent corners give 4, three corners give 5, and
                    // the two diagonal cases give 6. Edge crossings use linear interpolation: on
                    // an edge whose corners hold p and q, the zero lies |p| / (|p| + |q|) of the
                    // way from p's end. The denominator is positive because one of the two is
                    // above zero.
                    switch (case_value) {
                        // Case 0: nothing above
                        case 0: {
                            // An empty cell ends any run of full cells, so the next full cell
                            // starts a fresh quad.
                            decider_value2 = false;
                            break;
                        }

                        // Case 1: a is above, b,c,d not
                        case 1: {
                            // Triangle: corner a, then the crossing on edge a-d, then the crossing
                            // on edge a-b.
                            holder[0][workerCount[0]] = new float[6];
                            holder[0][workerCount[0]][0] = x_mapped;
                            holder[0][workerCount[0]][1] = y_mapped;

                            // Example: a = 3 and d = -1 give 3 / (3 + 1) = 0.75, so the crossing
                            // sits at j + 0.75. With startingSliceY = 600, mappedDY = -4 and j =
                            // 10, that is pixel y 600 + 10.75 * -4 = 557.
                            double y_case1 = j + (Math.abs(surface_grid[i][j]) /
                                    (Math.abs(surface_grid[i][j]) + Math.abs(surface_grid[i][j + 1])));
                            holder[0][workerCount[0]][2] = x_mapped;
                            holder[0][workerCount[0]][3] = startingSliceY + (float) y_case1 * mappedDY;

                            // The same rule applied along edge a-b: a = 3 and b = -6 give 3 / 9,
                            // putting the point a third of a cell right of corner a.
                            double x_case1 = i + (Math.abs(surface_grid[i][j]) /
                                    (Math.abs(surface_grid[i][j]) + Math.abs(surface_grid[i + 1][j])));
                            holder[0][workerCount[0]][4] = (float) x_case1 * mappedDX;
                            holder[0][workerCount[0]][5] = y_mapped;

                            // The count advances only after the polygon is fully written, so the
                            // next case writes to a fresh slot.
                            workerCount[0]++;
                            decider_value2 = false;
                            break;
                        }

                        // Case 2: b is above, a,c,d not
                        case 2: {
                            // Triangle around corner b: the crossing on a-b, the crossing on b-c,
                            // then corner b itself.
                            holder[0][workerCount[0]] = new float[6];
                            holder[0][workerCount[0]][0] = (float) (i + (Math.abs(surface_grid[i][j]) /
                                    (Math.abs(surface_grid[i][j]) + Math.abs(surface_grid[i + 1][j]))))
                                    * mappedDX;
                            holder[0][workerCount[0]][1] = (float) (startingSliceY + j * mappedDY);

                            // Right edge of the cell, where b and c sit; the interpolation
                            // fraction is measured from b, which lies on the j side.
                            holder[0][workerCount[0]][2] = (i + 1) * mappedDX;
                            holder[0][workerCount[0]][3] = startingSliceY + (float) (j + (Math.abs(surface_grid[i + 1][j]) /
                                    (Math.abs(surface_grid[i + 1][j]) + Math.abs(surface_grid[i + 1][j + 1])))) * mappedDY;

                            holder[0][workerCount[0]][4] = (float) (i + 1) * mappedDX;
                            holder[0][workerCount[0]][5] = (float) (startingSliceY + j * mappedDY);

                            workerCount[0]++;
                            decider_value2 = false;
                            break;
                        }

                        // Case 3: a,b are above, c,d not
                        case 3: {
                            // Quad for the part of the cell next to edge a-b: corner a, the
                            // crossing on a-d, the crossing on b-c, then corner b. The side facing
                            // d and c is the straight segment between the two crossings.
                            holder[0][workerCount[0]] = new float[8];
                            holder[0][workerCount[0]][0] = i * mappedDX;
                            holder[0][workerCount[0]][1] = startingSliceY + j * mappedDY;

                            holder[0][workerCount[0]][2] = i * mappedDX;
                            holder[0][workerCount[0]][3] = startingSliceY + (float) (j + (Math.abs(surface_grid[i][j]) /
                                    (Math.abs(surface_grid[i][j]) + Math.abs(surface_grid[i][j + 1])))) * mappedDY;

                            holder[0][workerCount[0]][4] = (i + 1) * mappedDX;
                            holder[0][workerCount[0]][5] = startingSliceY + (float) (j + (Math.abs(surface_grid[i + 1][j]) /
                                    (Math.abs(surface_grid[i + 1][j]) + Math.abs(surface_grid[i + 1][j + 1])))) * mappedDY;

                            holder[0][workerCount[0]][6] = (float) (i + 1) * mappedDX;
                            holder[0][workerCount[0]][7] = (float) (startingSliceY + j * mappedDY);

                            workerCount[0]++;
                            decider_value2 = false;
                            break;
                        }

                        // Case 4: c is above, a,b,d not
                        case 4: {
                            // Triangle around corner c: the crossing on d-c, corner c, then the
                            // crossing on b-c.
                            holder[0][workerCount[0]] = new float[6];
                            holder[0][workerCount[0]][0] = (float) (i + (Math.abs(surface_grid[i][j + 1]) /
                                    (Math.abs(surface_grid[i][j + 1]) + Math.abs(surface_grid[i + 1][j + 1]))))
                                    * mappedDX;
                            holder[0][workerCount[0]][1] = (float) (startingSliceY + (j + 1) * mappedDY);

                            holder[0][workerCount[0]][2] = (i + 1) * mappedDX;
                            holder[0][workerCount[0]][3] = startingSliceY + (j + 1) * mappedDY;

                            holder[0][workerCount[0]][4] = (i + 1) * mappedDX;
                            holder[0][workerCount[0]][5] = startingSliceY + (float) (j + (Math.abs(surface_grid[i + 1][j]) /
                                    (Math.abs(surface_grid[i + 1][j]) + Math.abs(surface_grid[i + 1][j + 1])))) * mappedDY;

                            workerCount[0]++;
                            decider_value2 = false;
                            break;
                        }

                        // Case 5: a,c above, b,d not
                        case 5: {
                            // Saddle with a and c above: a single hexagon through a, the a-d
                            // crossing, the d-c crossing, c, the b-c crossing and the a-b
                            // crossing. The two above corners are joined through the middle of the
                            // cell instead of being drawn as two separate triangles.
                            holder[0][workerCount[0]] = new float[12];
                            holder[0][workerCount[0]][0] = (float) (i) * mappedDX;
                            holder[0][workerCount[0]][1] = startingSliceY + (float) (j) * mappedDY;

                            holder[0][workerCount[0]][2] = (i) * mappedDX;
                            holder[0][workerCount[0]][3] = startingSliceY + (float) (j + Math.abs(surface_grid[i][j]) /
                                    (Math.abs(surface_grid[i][j]) + Math.abs(surface_grid[i][j + 1]))) * mappedDY;

                            // The d-c crossing is measured from d, at x = i, so a small |d| puts
                            // the point near the cell's left side.
                            holder[0][workerCount[0]][4] = (float) (i + Math.abs(surface_grid[i][j + 1]) /
                                    (Math.abs(surface_grid[i][j + 1]) + Math.abs(surface_grid[i + 1][j + 1]))) * mappedDX;
                            holder[0][workerCount[0]][5] = startingSliceY + (j + 1) * mappedDY;

                            holder[0][workerCount[0]][6] = (i + 1) * mappedDX;
                            holder[0][workerCount[0]][7] = (float) (startingSliceY + (j + 1) * mappedDY);

                            holder[0][workerCount[0]][8] = (i + 1) * mappedDX;
                            holder[0][workerCount[0]][9] = startingSliceY + (float) (j + Math.abs(surface_grid[i + 1][j]) /
                                    (Math.abs(surface_grid[i + 1][j]) + Math.abs(surface_grid[i + 1][j + 1]))) * mappedDY;

                            holder[0][workerCount[0]][10] = (float) (i + Math.abs(surface_grid[i][j]) /
                                    (Math.abs(surface_grid[i][j]) + Math.abs(surface_grid[i + 1][j]))) * mappedDX;
                            holder[0][workerCount[0]][11] = startingSliceY + j * mappedDY;

                            workerCount[0]++;
                            decider_value2 = false;
                            break;
                        }

                        // Case 6: b,c above, a,d not
                        case 6: {
                            // Quad for the part of the cell next to edge b-c: the crossing on a-b,
                            // the crossing on d-c, corner c, then corner b.
                            holder[0][workerCount[0]] = new float[8];
                            holder[0][workerCount[0]][0] = (float) (i + (Math.abs(surface_grid[i][j]) /
                                    (Math.abs(surface_grid[i][j]) + Math.abs(surface_grid[i + 1][j]))))
                                    * mappedDX;
                            holder[0][workerCount[0]][1] = (float) (startingSliceY + j * mappedDY);

                            holder[0][workerCount[0]][2] = (float) (i + (Math.abs(surface_grid[i][j + 1]) /
                                    (Math.abs(surface_grid[i][j + 1]) + Math.abs(surface_grid[i + 1][j + 1]))))
                                    * mappedDX;
                            holder[0][workerCount[0]][3] = startingSliceY + (j + 1) * mappedDY;

                            holder[0][workerCount[0]][4] = (i + 1) * mappedDX;
                            holder[0][workerCount[0]][5] = startingSliceY + (j + 1) * mappedDY;

                            holder[0][workerCount[0]][6] = (i + 1) * mappedDX;
                            holder[0][workerCount[0]][7] = startingSliceY + (j) * mappedDY;

                            workerCount[0]++;
                            decider_value2 = false;
                            break;
                        }

                        // Case 7: a,b,c above, d not
                        case 7: {
                            // Pentagon: the whole cell with corner d cut off along the line from
                            // the a-d crossing to the d-c crossing.
                            holder[0][workerCount[0]] = new float[10];
                            holder[0][workerCount[0]][0] = i * mappedDX;
                            holder[0][workerCount[0]][1] = startingSliceY + (float) (j) * mappedDY;

                            holder[0][workerCount[0]][2] = i * mappedDX;
                            holder[0][workerCount[0]][3] = startingSliceY + (float) (j + Math.abs(surface_grid[i][j]) /
                                    (Math.abs(surface_grid[i][j]) + Math.abs(surface_grid[i][j + 1]))) * mappedDY;

                            holder[0][workerCount[0]][4] = (float) (i + (Math.abs(surface_grid[i][j + 1]) /
                                    (Math.abs(surface_grid[i][j + 1]) + Math.abs(surface_grid[i + 1][j + 1]))))
                                    * mappedDX;
                            holder[0][workerCount[0]][5] = startingSliceY + (j + 1) * mappedDY;

                            holder[0][workerCount[0]][6] = (i + 1) * mappedDX;
                            holder[0][workerCount[0]][7] = startingSliceY + (j + 1) * mappedDY;

                            holder[0][workerCount[0]][8] = (i + 1) * mappedDX;
                            holder[0][workerCount[0]][9] = startingSliceY + (j) * mappedDY;

                            workerCount[0]++;
                            decider_value2 = false;
                            break;
                        }

                        // Case 8: d is above, a,b,c not
                        case 8: {
                            // Triangle around corner d: the crossing on a-d, corner d, then the
                            // crossing on d-c.
                            holder[0][workerCount[0]] = new float[6];
                            holder[0][workerCount[0]][0] = i * mappedDX;
                            holder[0][workerCount[0]][1] = startingSliceY + (float) (j + Math.abs(surface_grid[i][j]) /
                                    (Math.abs(surface_grid[i][j]) + Math.abs(surface_grid[i][j + 1]))) * mappedDY;

                            holder[0][workerCount[0]][2] = i * mappedDX;
                            holder[0][workerCount[0]][3] = startingSliceY + (j + 1) * mappedDY;

                            holder[0][workerCount[0]][4] = (float) (i + (Math.abs(surface_grid[i][j + 1]) /
                                    (Math.abs(surface_grid[i][j + 1]) + Math.abs(surface_grid[i + 1][j + 1]))))
                                    * mappedDX;
                            holder[0][workerCount[0]][5] = startingSliceY + (j + 1) * mappedDY;

                            workerCount[0]++;
                            decider_value2 = false;
                            break;
                        }

                        // Case 9: a,d above, b,c not
                        case 9: {
                            // Quad for the part of the cell next to edge a-d: corner a, corner d,
                            // the crossing on d-c, then the crossing on a-b.
                            holder[0][workerCount[0]] = new float[8];
                            holder[0][workerCount[0]][0] = i * mappedDX;
                            holder[0][workerCount[0]][1] = startingSliceY + (j) * mappedDY;

                            holder[0][workerCount[0]][2] = i * mappedDX;
                            holder[0][workerCount[0]][3] = startingSliceY + (j + 1) * mappedDY;

                            holder[0][workerCount[0]][4] = (float) (i + Math.abs(surface_grid[i][j + 1]) /
                                    (Math.abs(surface_grid[i][j + 1]) + Math.abs(surface_grid[i + 1][j + 1]))) * mappedDX;
                            holder[0][workerCount[0]][5] = startingSliceY + (j + 1) * mappedDY;

                            holder[0][workerCount[0]][6] = (float) (i + Math.abs(surface_grid[i][j]) /
                                    (Math.abs(surface_grid[i][j]) + Math.abs(surface_grid[i + 1][j]))) * mappedDX;
                            holder[0][workerCount[0]][7] = startingSliceY + (j) * mappedDY;

                            workerCount[0]++;
                            decider_value2 = false;
                            break;
                        }

                        // Case 10: b,d above, a,c not
                        case 10: {
                            // Saddle with b and d above: one hexagon through the a-d crossing, d,
                            // the d-c crossing, the b-c crossing, b and the a-b crossing. This
                            // joins b and d through the cell's middle.
                            holder[0][workerCount[0]] = new float[12];
                            holder[0][workerCount[0]][0] = (float) (i) * mappedDX;
                            holder[0][workerCount[0]][1] = startingSliceY + (float) (j + Math.abs(surface_grid[i][j]) /
                                    (Math.abs(surface_grid[i][j]) + Math.abs(surface_grid[i][j + 1]))) * mappedDY;

                            holder[0][workerCount[0]][2] = (i) * mappedDX;
                            holder[0][workerCount[0]][3] = (float) (startingSliceY + (j + 1) * mappedDY);

                            holder[0][workerCount[0]][4] = (float) (i + Math.abs(surface_grid[i][j + 1]) /
                                    (Math.abs(surface_grid[i][j + 1]) + Math.abs(surface_grid[i + 1][j + 1]))) * mappedDX;
                            holder[0][workerCount[0]][5] = startingSliceY + (j + 1) * mappedDY;

                            holder[0][workerCount[0]][6] = (i + 1) * mappedDX;
                            holder[0][workerCount[0]][7] = startingSliceY + (float) (j + Math.abs(surface_grid[i + 1][j]) /
                                    (Math.abs(surface_grid[i + 1][j]) + Math.abs(surface_grid[i + 1][j + 1]))) * mappedDY;

                            holder[0][workerCount[0]][8] = (i + 1) * mappedDX;
                            holder[0][workerCount[0]][9] = (float) (startingSliceY + (j) * mappedDY);

                            holder[0][workerCount[0]][10] = (float) (i + Math.abs(surface_grid[i][j]) /
                                    (Math.abs(surface_grid[i][j]) + Math.abs(surface_grid[i + 1][j]))) * mappedDX;
                            holder[0][workerCount[0]][11] = startingSliceY + (float) (j) * mappedDY;

                            workerCount[0]++;
                            decider_value2 = false;
                            break;
                        }

                        // Case 11: a,b,d above, c not
                        case 11: {
                            // Pentagon with corner c cut off, between the d-c crossing and the b-c
                            // crossing.
                            holder[0][workerCount[0]] = new float[10];
                            holder[0][workerCount[0]][0] = (float) (i) * mappedDX;
                            holder[0][workerCount[0]][1] = (float) (startingSliceY + (float) (j) * mappedDY);

                            holder[0][workerCount[0]][2] = (i) * mappedDX;
                            holder[0][workerCount[0]][3] = (float) (startingSliceY + (j + 1) * mappedDY);

                            holder[0][workerCount[0]][4] = (float) (i + Math.abs(surface_grid[i][j + 1]) /
                                    (Math.abs(surface_grid[i][j + 1]) + Math.abs(surface_grid[i + 1][j + 1]))) * mappedDX;
                            holder[0][workerCount[0]][5] = startingSliceY + (j + 1) * mappedDY;

                            holder[0][workerCount[0]][6] = (i + 1) * mappedDX;
                            holder[0][workerCount[0]][7] = startingSliceY + (float) (j + Math.abs(surface_grid[i + 1][j]) /
                                    (Math.abs(surface_grid[i + 1][j]) + Math.abs(surface_grid[i + 1][j + 1]))) * mappedDY;

                            holder[0][workerCount[0]][8] = (i + 1) * mappedDX;
                            holder[0][workerCount[0]][9] = (float) (startingSliceY + (float) (j) * mappedDY);

                            workerCount[0]++;
                            decider_value2 = false;
                            break;
                        }

                        // Case 12: c,d above, a,b not
                        case 12: {
                            // Quad for the part of the cell next to edge d-c: the a-d crossing,
                            // corner d, corner c, then the b-c crossing.
                            holder[0][workerCount[0]] = new float[8];
                            holder[0][workerCount[0]][0] = (float) (i) * mappedDX;
                            holder[0][workerCount[0]][1] = startingSliceY + (float) (j + Math.abs(surface_grid[i][j]) /
                                    (Math.abs(surface_grid[i][j]) + Math.abs(surface_grid[i][j + 1]))) * mappedDY;

                            holder[0][workerCount[0]][2] = (i) * mappedDX;
                            holder[0][workerCount[0]][3] = (float) (startingSliceY + (j + 1) * mappedDY);

                            holder[0][workerCount[0]][4] = (i + 1) * mappedDX;
                            holder[0][workerCount[0]][5] = (float) (startingSliceY + (j + 1) * mappedDY);

                            holder[0][workerCount[0]][6] = (i + 1) * mappedDX;
                            holder[0][workerCount[0]][7] = startingSliceY + (float) (j + Math.abs(surface_grid[i + 1][j]) /
                                    (Math.abs(surface_grid[i + 1][j]) + Math.abs(surface_grid[i + 1][j + 1]))) * mappedDY;

                            workerCount[0]++;
                            decider_value2 = false;
                            break;
                        }

                        // Case 13: a,c,d above, b not
                        case 13: {
                            // Pentagon with corner b cut off, between the b-c crossing and the a-b
                            // crossing.
                            holder[0][workerCount[0]] = new float[10];
                            holder[0][workerCount[0]][0] = (float) (i) * mappedDX;
                            holder[0][workerCount[0]][1] = (float) (startingSliceY + (float) (j) * mappedDY);

                            holder[0][workerCount[0]][2] = (i) * mappedDX;
                            holder[0][workerCount[0]][3] = (float) (startingSliceY + (j + 1) * mappedDY);

                            holder[0][workerCount[0]][4] = (i + 1) * mappedDX;
                            holder[0][workerCount[0]][5] = (float) (startingSliceY + (j + 1) * mappedDY);

                            holder[0][workerCount[0]][6] = (i + 1) * mappedDX;;
                            holder[0][workerCount[0]][7] = startingSliceY + (float) (j + Math.abs(surface_grid[i + 1][j]) /
                                    (Math.abs(surface_grid[i + 1][j]) + Math.abs(surface_grid[i + 1][j + 1]))) * mappedDY;

                            holder[0][workerCount[0]][8] = (float) (i + Math.abs(surface_grid[i][j]) /
                                    (Math.abs(surface_grid[i][j]) + Math.abs(surface_grid[i + 1][j]))) * mappedDX;
                            holder[0][workerCount[0]][9] = (float) (startingSliceY + j * mappedDY);

                            workerCount[0]++;
                            decider_value2 = false;
                            break;
                        }

                        // Case 14: b,c,d above, a not
                        case 14: {
                            // Pentagon with corner a cut off, between the a-d crossing and the a-b
                            // crossing. It starts on the a-d crossing instead of at a.
                            holder[0][workerCount[0]] = new float[10];
                            holder[0][workerCount[0]][0] = (float) (i) * mappedDX;
                            holder[0][workerCount[0]][1] = (float) (startingSliceY + (float) (j + Math.abs(surface_grid[i][j]) / (Math.abs(surface_grid[i][j]) + Math.abs(surface_grid[i][j + 1]))) * mappedDY);

                            holder[0][workerCount[0]][2] = (i) * mappedDX;
                            holder[0][workerCount[0]][3] = startingSliceY + (j + 1) * mappedDY;

                            holder[0][workerCount[0]][4] = (i + 1) * mappedDX;
                            holder[0][workerCount[0]][5] = startingSliceY + (j + 1) * mappedDY;

                            holder[0][workerCount[0]][6] = (i + 1) * mappedDX;
                            holder[0][workerCount[0]][7] = startingSliceY + (j) * mappedDY;

                            holder[0][workerCount[0]][8] = (float) (i + Math.abs(surface_grid[i][j]) /
                                    (Math.abs(surface_grid[i][j]) + Math.abs(surface_grid[i + 1][j]))) * mappedDX;
                            holder[0][workerCount[0]][9] = startingSliceY + j * mappedDY;

                            workerCount[0]++;
                            decider_value2 = false;
                            break;
                        }

                        // Case 15: all above
                        case 15: {
                            // The flag is true only when the cell just before it (j - 1, same i)
                            // was case 15, so slot workerCount[0] - 1 holds that cell's quad.
                            if (decider_value2) {
                                // Extend the quad of the previous, also full, cell
                                workerCount[0]--;
                                // Stepping the count back selects that quad. Only its points 1 and
                                // 2 (the j + 1 side) move to this cell's j + 1 edge; points 0 and
                                // 3 stay at the run's first j. For example, full cells at j = 4, 5
                                // and 6 become one quad from j = 4 to j = 7.
                                holder[0][workerCount[0]][2] = (float) (i * mappedDX);
                                holder[0][workerCount[0]][3] = (float) (startingSliceY + (j + 1) * mappedDY);

                                holder[0][workerCount[0]][4] = (float) ((i + 1) * mappedDX);
                                holder[0][workerCount[0]][5] = (float) (startingSliceY + (j + 1) * mappedDY);
                            } else {
                                // Four points
                                holder[0][workerCount[0]] = new float[8];
                                // A new quad with points in the order a, d, c, b. Later full cells
                                // in the same run extend this quad.
                                holder[0][workerCount[0]][0] = i * mappedDX;
                                holder[0][workerCount[0]][1] = (float) (startingSliceY + j * mappedDY);

                                holder[0][workerCount[0]][2] = i * mappedDX;
                                holder[0][workerCount[0]][3] = (float) (startingSliceY + (j + 1) * mappedDY);

                                holder[0][workerCount[0]][4] = (float) ((i + 1) * mappedDX);
                                holder[0][workerCount[0]][5] = (float) (startingSliceY + (j + 1) * mappedDY);

                                holder[0][workerCount[0]][6] = (float) (i + 1) * mappedDX;;
                                holder[0][workerCount[0]][7] = (float) (startingSliceY + j * mappedDY);
                            }

                            // In both branches this advances the count again: after a merge it
                            // restores the value stepped back above, otherwise it claims the new
                            // slot.
                            workerCount[0]++;
                            // Only a full cell lets the next cell merge; every other case clears
                            // the flag.
                            decider_value2 = true;
                            break;
                        }
                    }
                }

            }
        }

        // Count total polygons
        int totalLines = 0;
        // The counts are read only after every worker has been joined, or after the inline loop
        // has finished, so each count is final.
        for (int i = 0; i < cores; i++) {
            totalLines += workerCount[i];
        }
        // Build output
        float[][] output_holder = new float[totalLines][];
        // slot is the first free index of output_holder; the per-worker lists are laid end to end
        // by worker index.
        int slot = 0;
        for (int i = 0; i < cores; i++) {
            // Copies polygon references, not coordinates. Polygons are grouped by worker, so on
            // several cores their order follows which worker took which i index and can differ
            // between runs.
            System.arraycopy(holder[i], 0, output_holder, slot, workerCount[i]);
            slot += workerCount[i];
        }

        // A grid with no value above zero gives a zero-length array, the same result as a grid
        // failure or a cancelled build.
        return output_holder;
    }

    /**
     * Hands each caller a distinct index: the lock makes the read and the increment one step, so
     * two workers can never get the same i and no index is skipped. Values keep rising past gx,
     * and each worker stops on the first such value it receives.
     */
    public synchronized int takeNextRow()
    {
        int returnRow = nextRow;
        nextRow++;
        return (returnRow);
    }

    /**
     * Worker class computing the polygons of the grid rows it takes from the shared row counter.
     */
    public class ContourWorker implements Runnable
    {
        /**
         * The evaluated grid; workers only read it.
         */
        double[][] surface_grid;
        /**
         * The builder's per-worker polygon store; this worker writes only holder[workerID].
         */
        float[][][] holder;
        float mappedDX;
        float mappedDY;
        int gx;
        int gy;
        /**
         * Counter array shared by all workers; this worker writes only workerCount[workerID].
         */
        int[] workerCount;
        /**
         * Selects this worker's sub-array in holder and its counter in workerCount, so it must be
         * below holder.length.
         */
        int workerID;
        /**
         * Pixel y of grid index colID = 0, which buildContours sets to the drawing height.
         */
        int startingSliceY;

        /**
         * Only stores references; the arrays stay shared with buildContours and the other workers.
         */
        public ContourWorker(double[][] surface_grid, float[][][] holder, float mappedDX, float mappedDY, int gx, int gy, int[] workerCount, int workerID, int startingSliceY)
        {
            this.surface_grid = surface_grid;
            this.holder = holder;
            this.mappedDX = mappedDX;
            this.mappedDY = mappedDY;
            this.gx = gx;
            this.gy = gy;
            this.workerCount = workerCount;
            this.workerID = workerID;
            this.startingSliceY = startingSliceY;
        }

        /**
         * Repeatedly claims an i index and classifies all gy cells along it, until the shared
         * counter passes the last index. The case table matches the single-core loop in
         * buildContours.
         */
        @Override
        public void run()
        {
            // Starts this worker's store empty; entries beyond the count are ignored when the
            // output is built.
            workerCount[workerID] = 0;
            int x_row = 0;
            while(true)
            {
                //  Get x_row to process
                x_row = takeNextRow();

                //  Exit worker if x_row > ending x_row
                if(x_row >= gx)
                {
                    // Returning normally ends the thread, which lets the join in buildContours
                    // proceed.
                    return;
                }

                // The merge flag is local to this index, so a run of full cells never crosses from
                // one claimed x_row into another.
                boolean decider_value2 = false;
                // colID is the j index along the second grid dimension. colID + 1 is read, so
                // surface_grid[x_row] and surface_grid[x_row + 1] need at least gy + 1 values.
                for (int colID = 0; colID < gy; colID++) {

                    // Marching squares case: which corners are above the iso-value
                    double a = surface_grid[x_row][colID];
                    // Same corner naming as in buildContours: a at (x_row, colID), b one step
                    // along x_row, c diagonal to a, d one step along colID.
                    double b = surface_grid[x_row + 1][colID];
                    double c = surface_grid[x_row + 1][colID + 1];
                    double d = surface_grid[x_row][colID + 1];

                    // Example: a = -0.5, b = 1, c = 2, d = -3 gives 0 + 2 + 4 + 0 = 6, the quad
                    // next to edge b-c.
                    int case_value = (a > 0.0 ? 1 : 0) +
                            (b > 0.0 ? 2 : 0) +
                            (c > 0.0 ? 4 : 0) +
                            (d > 0.0 ? 8 : 0);

                    // Example: x_row = 7 and mappedDX = 4 give pixel x 28 for corners a and d.
                    float x_mapped = x_row * mappedDX;
                    float y_mapped = startingSliceY + colID * mappedDY;
                    // Point counts and point order per case match the single-core table exactly,
                    // so output does not depend on which path ran.
                    switch (case_value) {
                        // Case 0: nothing above
                        case 0: {
                            decider_value2 = false;
                            break;
                        }

                        // Case 1: a is above, b,c,d not
                        case 1: {
                            // Triangle at corner a. With a = 1 and d = -1, the a-d crossing lies
                            // half a cell from a, at colID + 0.5.
                            holder[workerID][workerCount[workerID]] = new float[6];
                            holder[workerID][workerCount[workerID]][0] = x_mapped;
                            holder[workerID][workerCount[workerID]][1] = y_mapped;

                            double y_case1 = colID + (Math.abs(surface_grid[x_row][colID]) /
                                    (Math.abs(surface_grid[x_row][colID]) + Math.abs(surface_grid[x_row][colID + 1])));
                            holder[workerID][workerCount[workerID]][2] = x_row * mappedDX;
                            holder[workerID][workerCount[workerID]][3] = startingSliceY + (float) y_case1 * mappedDY;

                            // With a = 2 and b = -2, the a-b crossing lands at x_row + 0.5, which
                            // is half of mappedDX right of x_mapped.
                            holder[workerID][workerCount[workerID]][4] = (float) (x_row + Math.abs(surface_grid[x_row][colID]) /
                                    (Math.abs(surface_grid[x_row][colID]) + Math.abs(surface_grid[x_row + 1][colID]))) * mappedDX;
                            holder[workerID][workerCount[workerID]][5] = startingSliceY + colID * mappedDY;

                            // The slot index advances after the polygon is complete; the slot
                            // belongs to this worker alone.
                            workerCount[workerID]++;
                            decider_value2 = false;
                            break;
                        }

                        // Case 2: b is above, a,c,d not
                        case 2: {
                            // Triangle around corner b: the a-b crossing, the b-c crossing, then
                            // corner b.
                            holder[workerID][workerCount[workerID]] = new float[6];
                            holder[workerID][workerCount[workerID]][0] = (float) (x_row + (Math.abs(surface_grid[x_row][colID]) /
                                    (Math.abs(surface_grid[x_row][colID]) + Math.abs(surface_grid[x_row + 1][colID]))))
                                    * mappedDX;
                            holder[workerID][workerCount[workerID]][1] = (float) (startingSliceY + colID * mappedDY);

                            holder[workerID][workerCount[workerID]][2] = (x_row + 1) * mappedDX;
                            holder[workerID][workerCount[workerID]][3] = startingSliceY + (float) (colID + (Math.abs(surface_grid[x_row + 1][colID]) /
                                    (Math.abs(surface_grid[x_row + 1][colID]) + Math.abs(surface_grid[x_row + 1][colID + 1])))) * mappedDY;

                            holder[workerID][workerCount[workerID]][4] = (float) (x_row + 1) * mappedDX;
                            holder[workerID][workerCount[workerID]][5] = (float) (startingSliceY + colID * mappedDY);

                            workerCount[workerID]++;
                            decider_value2 = false;
                            break;
                        }

                        // Case 3: a,b are above, c,d not
                        case 3: {
                            // Quad next to edge a-b: a, the a-d crossing, the b-c crossing, then
                            // b.
                            holder[workerID][workerCount[workerID]] = new float[8];
                            holder[workerID][workerCount[workerID]][0] = x_row * mappedDX;
                            holder[workerID][workerCount[workerID]][1] = startingSliceY + colID * mappedDY;

                            holder[workerID][workerCount[workerID]][2] = x_row * mappedDX;
                            holder[workerID][workerCount[workerID]][3] = startingSliceY + (float) (colID + (Math.abs(surface_grid[x_row][colID]) /
                                    (Math.abs(surface_grid[x_row][colID]) + Math.abs(surface_grid[x_row][colID + 1])))) * mappedDY;

                            holder[workerID][workerCount[workerID]][4] = ((x_row + 1) * mappedDX);
                            holder[workerID][workerCount[workerID]][5] = startingSliceY + (float) (colID + (Math.abs(surface_grid[x_row + 1][colID]) /
                                    (Math.abs(surface_grid[x_row + 1][colID]) + Math.abs(surface_grid[x_row + 1][colID + 1])))) * mappedDY;

                            holder[workerID][workerCount[workerID]][6] = (float) (x_row + 1) * mappedDX;
                            holder[workerID][workerCount[workerID]][7] = (float) (startingSliceY + colID * mappedDY);

                            workerCount[workerID]++;
                            decider_value2 = false;
                            break;
                        }

                        // Case 4: c is above, a,b,d not
                        case 4: {
                            // Triangle around corner c: the d-c crossing, c, then the b-c
                            // crossing.
                            holder[workerID][workerCount[workerID]] = new float[6];
                            holder[workerID][workerCount[workerID]][0] = (float) (x_row + (Math.abs(surface_grid[x_row][colID + 1]) /
                                    (Math.abs(surface_grid[x_row][colID + 1]) + Math.abs(surface_grid[x_row + 1][colID + 1]))))
                                    * mappedDX;
                            holder[workerID][workerCount[workerID]][1] = (float) (startingSliceY + (colID + 1) * mappedDY);

                            holder[workerID][workerCount[workerID]][2] = (x_row + 1) * mappedDX;
                            holder[workerID][workerCount[workerID]][3] = startingSliceY + (colID + 1) * mappedDY;

                            holder[workerID][workerCount[workerID]][4] = (x_row + 1) * mappedDX;
                            holder[workerID][workerCount[workerID]][5] = startingSliceY + (float) (colID + (Math.abs(surface_grid[x_row + 1][colID]) /
                                    (Math.abs(surface_grid[x_row + 1][colID]) + Math.abs(surface_grid[x_row + 1][colID + 1])))) * mappedDY;

                            workerCount[workerID]++;
                            decider_value2 = false;
                            break;
                        }

                        // Case 5: a,c above, b,d not
                        case 5: {
                            // Saddle with a and c above, drawn as one hexagon that joins both
                            // corners through the cell's middle.
                            holder[workerID][workerCount[workerID]] = new float[12];
                            holder[workerID][workerCount[workerID]][0] = (float) (x_row) * mappedDX;
                            holder[workerID][workerCount[workerID]][1] = startingSliceY + (float) (colID) * mappedDY;

                            holder[workerID][workerCount[workerID]][2] = (x_row) * mappedDX;
                            holder[workerID][workerCount[workerID]][3] = startingSliceY + (float) (colID + Math.abs(surface_grid[x_row][colID]) /
                                    (Math.abs(surface_grid[x_row][colID]) + Math.abs(surface_grid[x_row][colID + 1]))) * mappedDY;

                            holder[workerID][workerCount[workerID]][4] = (float) (x_row + Math.abs(surface_grid[x_row][colID + 1]) /
                                    (Math.abs(surface_grid[x_row][colID + 1]) + Math.abs(surface_grid[x_row + 1][colID + 1]))) * mappedDX;
                            holder[workerID][workerCount[workerID]][5] = startingSliceY + (colID + 1) * mappedDY;

                            holder[workerID][workerCount[workerID]][6] = (x_row + 1) * mappedDX;
                            holder[workerID][workerCount[workerID]][7] = (float) (startingSliceY + (colID + 1) * mappedDY);

                            holder[workerID][workerCount[workerID]][8] = (x_row + 1) * mappedDX;
                            holder[workerID][workerCount[workerID]][9] = startingSliceY + (float) (colID + Math.abs(surface_grid[x_row + 1][colID]) /
                                    (Math.abs(surface_grid[x_row + 1][colID]) + Math.abs(surface_grid[x_row + 1][colID + 1]))) * mappedDY;

                            holder[workerID][workerCount[workerID]][10] = (float) (x_row + Math.abs(surface_grid[x_row][colID]) /
                                    (Math.abs(surface_grid[x_row][colID]) + Math.abs(surface_grid[x_row + 1][colID]))) * mappedDX;
                            holder[workerID][workerCount[workerID]][11] = (float) (startingSliceY + (float) (colID) * mappedDY);

                            workerCount[workerID]++;
                            decider_value2 = false;
                            break;
                        }

                        // Case 6: b,c above, a,d not
                        case 6: {
                            // Quad next to edge b-c: the a-b crossing, the d-c crossing, c, then
                            // b.
                            holder[workerID][workerCount[workerID]] = new float[8];
                            holder[workerID][workerCount[workerID]][0] = (float) (x_row + (Math.abs(surface_grid[x_row][colID]) /
                                    (Math.abs(surface_grid[x_row][colID]) + Math.abs(surface_grid[x_row + 1][colID]))))
                                    * mappedDX;
                            holder[workerID][workerCount[workerID]][1] = (float) (startingSliceY + colID * mappedDY);

                            holder[workerID][workerCount[workerID]][2] = (float) (x_row + (Math.abs(surface_grid[x_row][colID + 1]) /
                                    (Math.abs(surface_grid[x_row][colID + 1]) + Math.abs(surface_grid[x_row + 1][colID + 1]))))
                                    * mappedDX;
                            holder[workerID][workerCount[workerID]][3] = startingSliceY + (colID + 1) * mappedDY;

                            holder[workerID][workerCount[workerID]][4] = (x_row + 1) * mappedDX;
                            holder[workerID][workerCount[workerID]][5] = startingSliceY + (colID + 1) * mappedDY;

                            holder[workerID][workerCount[workerID]][6] = (x_row + 1) * mappedDX;
                            holder[workerID][workerCount[workerID]][7] = startingSliceY + (colID) * mappedDY;

                            workerCount[workerID]++;
                            decider_value2 = false;
                            break;
                        }

                        // Case 7: a,b,c above, d not
                        case 7: {
                            // Pentagon with corner d cut off between the a-d and d-c crossings.
                            holder[workerID][workerCount[workerID]] = new float[10];
                            holder[workerID][workerCount[workerID]][0] = x_row * mappedDX;
                            holder[workerID][workerCount[workerID]][1] = startingSliceY + (float) (colID) * mappedDY;

                            holder[workerID][workerCount[workerID]][2] = x_row * mappedDX;
                            holder[workerID][workerCount[workerID]][3] = startingSliceY + (float) (colID + Math.abs(surface_grid[x_row][colID]) /
                                    (Math.abs(surface_grid[x_row][colID]) + Math.abs(surface_grid[x_row][colID + 1]))) * mappedDY;

                            holder[workerID][workerCount[workerID]][4] = (float) (x_row + (Math.abs(surface_grid[x_row][colID + 1]) /
                                    (Math.abs(surface_grid[x_row][colID + 1]) + Math.abs(surface_grid[x_row + 1][colID + 1]))))
                                    * mappedDX;
                            holder[workerID][workerCount[workerID]][5] = startingSliceY + (colID + 1) * mappedDY;

                            holder[workerID][workerCount[workerID]][6] = (x_row + 1) * mappedDX;
                            holder[workerID][workerCount[workerID]][7] = startingSliceY + (colID + 1) * mappedDY;

                            holder[workerID][workerCount[workerID]][8] = (x_row + 1) * mappedDX;
                            holder[workerID][workerCount[workerID]][9] = startingSliceY + (colID) * mappedDY;

                            workerCount[workerID]++;
                            decider_value2 = false;
                            break;
                        }

                        // Case 8: d is above, a,b,c not
                        case 8: {
                            // Triangle around corner d: the a-d crossing, d, then the d-c
                            // crossing.
                            holder[workerID][workerCount[workerID]] = new float[6];
                            holder[workerID][workerCount[workerID]][0] = x_row * mappedDX;
                            holder[workerID][workerCount[workerID]][1] = startingSliceY + (float) (colID + Math.abs(surface_grid[x_row][colID]) /
                                    (Math.abs(surface_grid[x_row][colID]) + Math.abs(surface_grid[x_row][colID + 1]))) * mappedDY;

                            holder[workerID][workerCount[workerID]][2] = x_row * mappedDX;
                            holder[workerID][workerCount[workerID]][3] = startingSliceY + (colID + 1) * mappedDY;

                            holder[workerID][workerCount[workerID]][4] = (float) (x_row + (Math.abs(surface_grid[x_row][colID + 1]) /
                                    (Math.abs(surface_grid[x_row][colID + 1]) + Math.abs(surface_grid[x_row + 1][colID + 1]))))
                                    * mappedDX;
                            holder[workerID][workerCount[workerID]][5] = startingSliceY + (colID + 1) * mappedDY;

                            workerCount[workerID]++;
                            decider_value2 = false;
                            break;
                        }

                        // Case 9: a,d above, b,c not
                        case 9: {
                            // Quad next to edge a-d: a, d, the d-c crossing, then the a-b
                            // crossing.
                            holder[workerID][workerCount[workerID]] = new float[8];
                            holder[workerID][workerCount[workerID]][0] = x_row * mappedDX;
                            holder[workerID][workerCount[workerID]][1] = startingSliceY + (colID) * mappedDY;

                            holder[workerID][workerCount[workerID]][2] = x_row * mappedDX;
                            holder[workerID][workerCount[workerID]][3] = startingSliceY + (colID + 1) * mappedDY;

                            holder[workerID][workerCount[workerID]][4] = (float) (x_row + Math.abs(surface_grid[x_row][colID + 1]) /
                                    (Math.abs(surface_grid[x_row][colID + 1]) + Math.abs(surface_grid[x_row + 1][colID + 1]))) * mappedDX;
                            holder[workerID][workerCount[workerID]][5] = startingSliceY + (colID + 1) * mappedDY;

                            holder[workerID][workerCount[workerID]][6] = (float) (x_row + Math.abs(surface_grid[x_row][colID]) /
                                    (Math.abs(surface_grid[x_row][colID]) + Math.abs(surface_grid[x_row + 1][colID]))) * mappedDX;
                            holder[workerID][workerCount[workerID]][7] = startingSliceY + (colID) * mappedDY;

                            workerCount[workerID]++;
                            decider_value2 = false;
                            break;
                        }

                        // Case 10: b,d above, a,c not
                        case 10: {
                            // Saddle with b and d above, drawn as one hexagon that joins both
                            // corners through the cell's middle.
                            holder[workerID][workerCount[workerID]] = new float[12];
                            holder[workerID][workerCount[workerID]][0] = (float) (x_row) * mappedDX;
                            holder[workerID][workerCount[workerID]][1] = startingSliceY + (float) (colID + Math.abs(surface_grid[x_row][colID]) /
                                    (Math.abs(surface_grid[x_row][colID]) + Math.abs(surface_grid[x_row][colID + 1]))) * mappedDY;

                            holder[workerID][workerCount[workerID]][2] = (x_row) * mappedDX;
                            holder[workerID][workerCount[workerID]][3] = (float) (startingSliceY + (colID + 1) * mappedDY);

                            holder[workerID][workerCount[workerID]][4] = (float) (x_row + Math.abs(surface_grid[x_row][colID + 1]) /
                                    (Math.abs(surface_grid[x_row][colID + 1]) + Math.abs(surface_grid[x_row + 1][colID + 1]))) * mappedDX;
                            holder[workerID][workerCount[workerID]][5] = startingSliceY + (colID + 1) * mappedDY;

                            holder[workerID][workerCount[workerID]][6] = (x_row + 1) * mappedDX;
                            holder[workerID][workerCount[workerID]][7] = startingSliceY + (float) (colID + Math.abs(surface_grid[x_row + 1][colID]) /
                                    (Math.abs(surface_grid[x_row + 1][colID]) + Math.abs(surface_grid[x_row + 1][colID + 1]))) * mappedDY;

                            holder[workerID][workerCount[workerID]][8] = (x_row + 1) * mappedDX;
                            holder[workerID][workerCount[workerID]][9] = (float) (startingSliceY + (colID) * mappedDY);

                            holder[workerID][workerCount[workerID]][10] = (float) (x_row + Math.abs(surface_grid[x_row][colID]) /
                                    (Math.abs(surface_grid[x_row][colID]) + Math.abs(surface_grid[x_row + 1][colID]))) * mappedDX;
                            holder[workerID][workerCount[workerID]][11] = startingSliceY + (float) (colID) * mappedDY;

                            workerCount[workerID]++;
                            decider_value2 = false;
                            break;
                        }

                        // Case 11: a,b,d above, c not
                        case 11: {
                            // Pentagon with corner c cut off between the d-c and b-c crossings.
                            holder[workerID][workerCount[workerID]] = new float[10];
                            holder[workerID][workerCount[workerID]][0] = (float) (x_row) * mappedDX;
                            holder[workerID][workerCount[workerID]][1] = (float) (startingSliceY + (float) (colID) * mappedDY);

                            holder[workerID][workerCount[workerID]][2] = (x_row) * mappedDX;
                            holder[workerID][workerCount[workerID]][3] = (float) (startingSliceY + (colID + 1) * mappedDY);

                            holder[workerID][workerCount[workerID]][4] = (float) (x_row + Math.abs(surface_grid[x_row][colID + 1]) /
                                    (Math.abs(surface_grid[x_row][colID + 1]) + Math.abs(surface_grid[x_row + 1][colID + 1]))) * mappedDX;
                            holder[workerID][workerCount[workerID]][5] = startingSliceY + (colID + 1) * mappedDY;

                            holder[workerID][workerCount[workerID]][6] = (x_row + 1) * mappedDX;
                            holder[workerID][workerCount[workerID]][7] = startingSliceY + (float) (colID + Math.abs(surface_grid[x_row + 1][colID]) /
                                    (Math.abs(surface_grid[x_row + 1][colID]) + Math.abs(surface_grid[x_row + 1][colID + 1]))) * mappedDY;

                            holder[workerID][workerCount[workerID]][8] = (x_row + 1) * mappedDX;
                            holder[workerID][workerCount[workerID]][9] = (float) (startingSliceY + (float) (colID) * mappedDY);

                            workerCount[workerID]++;
                            decider_value2 = false;
                            break;
                        }

                        // Case 12: c,d above, a,b not
                        case 12: {
                            // Quad next to edge d-c: the a-d crossing, d, c, then the b-c
                            // crossing.
                            holder[workerID][workerCount[workerID]] = new float[8];
                            holder[workerID][workerCount[workerID]][0] = (float) (x_row) * mappedDX;
                            holder[workerID][workerCount[workerID]][1] = startingSliceY + (float) (colID + Math.abs(surface_grid[x_row][colID]) /
                                    (Math.abs(surface_grid[x_row][colID]) + Math.abs(surface_grid[x_row][colID + 1]))) * mappedDY;

                            holder[workerID][workerCount[workerID]][2] = (x_row) * mappedDX;
                            holder[workerID][workerCount[workerID]][3] = (float) (startingSliceY + (colID + 1) * mappedDY);

                            holder[workerID][workerCount[workerID]][4] = (x_row + 1) * mappedDX;
                            holder[workerID][workerCount[workerID]][5] = (float) (startingSliceY + (colID + 1) * mappedDY);

                            holder[workerID][workerCount[workerID]][6] = (x_row + 1) * mappedDX;
                            holder[workerID][workerCount[workerID]][7] = startingSliceY + (float) (colID + Math.abs(surface_grid[x_row + 1][colID]) /
                                    (Math.abs(surface_grid[x_row + 1][colID]) + Math.abs(surface_grid[x_row + 1][colID + 1]))) * mappedDY;

                            workerCount[workerID]++;
                            decider_value2 = false;
                            break;
                        }

                        // Case 13: a,c,d above, b not
                        case 13: {
                            // Pentagon with corner b cut off between the b-c and a-b crossings.
                            holder[workerID][workerCount[workerID]] = new float[10];
                            holder[workerID][workerCount[workerID]][0] = (float) (x_row) * mappedDX;
                            holder[workerID][workerCount[workerID]][1] = (float) (startingSliceY + (float) (colID) * mappedDY);

                            holder[workerID][workerCount[workerID]][2] = (x_row) * mappedDX;
                            holder[workerID][workerCount[workerID]][3] = (float) (startingSliceY + (colID + 1) * mappedDY);

                            holder[workerID][workerCount[workerID]][4] = (x_row + 1) * mappedDX;
                            holder[workerID][workerCount[workerID]][5] = (float) (startingSliceY + (colID + 1) * mappedDY);

                            holder[workerID][workerCount[workerID]][6] = (x_row + 1) * mappedDX;;
                            holder[workerID][workerCount[workerID]][7] = startingSliceY + (float) (colID + Math.abs(surface_grid[x_row + 1][colID]) /
                                    (Math.abs(surface_grid[x_row + 1][colID]) + Math.abs(surface_grid[x_row + 1][colID + 1]))) * mappedDY;

                            holder[workerID][workerCount[workerID]][8] = (float) (x_row + Math.abs(surface_grid[x_row][colID]) /
                                    (Math.abs(surface_grid[x_row][colID]) + Math.abs(surface_grid[x_row + 1][colID]))) * mappedDX;
                            holder[workerID][workerCount[workerID]][9] = (float) (startingSliceY + colID * mappedDY);

                            workerCount[workerID]++;
                            decider_value2 = false;
                            break;
                        }

                        // Case 14: b,c,d above, a not
                        case 14: {
                            // Pentagon with corner a cut off between the a-d and a-b crossings.
                            holder[workerID][workerCount[workerID]] = new float[10];
                            holder[workerID][workerCount[workerID]][0] = (float) (x_row) * mappedDX;
                            holder[workerID][workerCount[workerID]][1] = (float) (startingSliceY + (float) (colID + Math.abs(surface_grid[x_row][colID]) / (Math.abs(surface_grid[x_row][colID]) + Math.abs(surface_grid[x_row][colID + 1]))) * mappedDY);

                            holder[workerID][workerCount[workerID]][2] = (x_row) * mappedDX;
                            holder[workerID][workerCount[workerID]][3] = startingSliceY + (colID + 1) * mappedDY;

                            holder[workerID][workerCount[workerID]][4] = (x_row + 1) * mappedDX;
                            holder[workerID][workerCount[workerID]][5] = startingSliceY + (colID + 1) * mappedDY;

                            holder[workerID][workerCount[workerID]][6] = (x_row + 1) * mappedDX;
                            holder[workerID][workerCount[workerID]][7] = startingSliceY + (colID) * mappedDY;

                            holder[workerID][workerCount[workerID]][8] = (float) (x_row + Math.abs(surface_grid[x_row][colID]) /
                                    (Math.abs(surface_grid[x_row][colID]) + Math.abs(surface_grid[x_row + 1][colID]))) * mappedDX;
                            holder[workerID][workerCount[workerID]][9] = startingSliceY + colID * mappedDY;

                            workerCount[workerID]++;
                            decider_value2 = false;
                            break;
                        }

                        // Case 15: all above
                        case 15: {
                            // Only a case 15 cell at colID - 1 in this same x_row leaves the flag
                            // set, so this worker's previous slot holds the quad to grow.
                            if (decider_value2) {
                                // Extend the quad of the previous, also full, cell
                                workerCount[workerID]--;
                                // Points 0 and 3 keep the run's first edge, while points 1 and 2
                                // move to colID + 1. For example, full cells at colID 0 through 2
                                // give one quad spanning colID 0 to 3 and use a single slot.
                                holder[workerID][workerCount[workerID]][2] = (float) (x_row * mappedDX);
                                holder[workerID][workerCount[workerID]][3] = (float) (startingSliceY + (colID + 1) * mappedDY);

                                holder[workerID][workerCount[workerID]][4] = (float) ((x_row + 1) * mappedDX);
                                holder[workerID][workerCount[workerID]][5] = (float) (startingSliceY + (colID + 1) * mappedDY);
                            } else {
                                // Four points
                                holder[workerID][workerCount[workerID]] = new float[8];
                                // A new quad ordered a, d, c, b; later full cells in this x_row
                                // extend it.
                                holder[workerID][workerCount[workerID]][0] = x_row * mappedDX;
                                holder[workerID][workerCount[workerID]][1] = (float) (startingSliceY + colID * mappedDY);

                                holder[workerID][workerCount[workerID]][2] = x_row * mappedDX;
                                holder[workerID][workerCount[workerID]][3] = (float) (startingSliceY + (colID + 1) * mappedDY);

                                holder[workerID][workerCount[workerID]][4] = (float) ((x_row + 1) * mappedDX);
                                holder[workerID][workerCount[workerID]][5] = (float) (startingSliceY + (colID + 1) * mappedDY);

                                holder[workerID][workerCount[workerID]][6] = (float) (x_row + 1) * mappedDX;;
                                holder[workerID][workerCount[workerID]][7] = (float) (startingSliceY + colID * mappedDY);
                            }

                            // Restores the count after a merge, or claims the new slot after a
                            // fresh quad.
                            workerCount[workerID]++;
                            // Only this case sets the flag, so a merge always follows a full cell
                            // directly.
                            decider_value2 = true;
                            break;
                        }
                    }
                }
            }
        }
    }
}
