/*
 * Turns a function sampled on a regular grid into straight line segments, in screen pixels, along
 * the places where the sampled value changes sign. It uses marching squares: the signs of a cell's
 * four corners pick which of its edges the curve crosses, and each crossing point is placed by
 * linear interpolation between the two corner values. buildMesh samples the grid through
 * DistributionMath and, if asked, a second set the same way. It then either walks every row
 * itself, or, when more than one processor is available, starts one MeshWorker thread per
 * processor. Each worker takes row indices from the synchronized nextId counter and writes into
 * its own buffer. The row whose world y range straddles zero is split at that line, and the curve
 * samples xC and yC serve as corner values on it; the instance fields counter, failed and
 * appendOnly are reset at the start of each call and read by the workers, and the buffers are
 * joined into one float array at the end.
 */
package contour;

import android.os.Looper;

import app.math.DistributionMath;
import zaltara.graphmaker.GraphActivity;

/**
 * Builds contour line segments for a function sampled on a grid.
 */
@SuppressWarnings({"SuspiciousNameCombination", "WeakerAccess", "RedundantCast"})
public class ContourMesher {

    // Next row index to hand out through nextId. buildMesh sets it to 0 before any worker starts,
    // and workers keep taking values until one reaches the row count. The field is volatile, but
    // it is the synchronized lock in nextId that makes its read and increment a single step.
    volatile int counter;
    // appendOnly mirrors the newAppend argument of the latest buildMesh call. failed is set from
    // worker threads' uncaught exception handlers and read after they are joined; each buildMesh
    // call sets it back to false.
    boolean appendOnly = true, failed = false;

    /**
     * Build the contour segments for a function.
     *
     * @param expr expression to sample
     * @param xleft left edge of screen
     * @param ybottom bottom edge of screen
     * @param xright right edge of screen
     * @param ytop top edge of screen
     * @param xsize number of samples across
     * @param ysize number of samples up
     * @param screenWidth screen width in pixels
     * @param screenHeight screen height in pixels
     * @param newAppend true if the second set of grids is built as well
     * @param innerConstants inner constants
     * @param outerConstants outer constants
     * @return segment end points as x, y pairs
     */
    public float[] buildMesh(ExpressionParser3 expr, final double xleft, final double ybottom, final double xright,
                             final double ytop, final int xsize, final int ysize,
                             final int screenWidth, final int screenHeight, boolean newAppend,
                             final Double[] innerConstants, final Double[] outerConstants) {
        // These three resets must happen before any worker thread starts, because workers read
        // appendOnly and call nextId on counter, and their exception handlers write failed. Since
        // the values live on the instance rather than in locals, two overlapping buildMesh calls
        // on one ContourMesher would share them.
        appendOnly = newAppend;
        // Without this reset a later call would hand out rows from where the last call stopped.
        // For example, ysize = 50 with 4 workers leaves counter at 54, because each worker draws
        // one stop value from 50 to 53. Every worker of the next call would then get an index of
        // at least 50 and quit at once.
        counter = 0;
        // Cleared here so that a failure in an earlier call cannot make this call throw after its
        // workers finish.
        failed = false;
        double[][] zz;
        double[] xC, yC;
        double[][] zzA;
        double[] xCA, yCA;
        // World y height of one grid row, which may be negative when ytop is below ybottom.
        // Example: ybottom = -2, ytop = 4 and ysize = 60 give yinc = 0.1, so row y spans from -2 +
        // 0.1 * y to -2 + 0.1 * (y + 1).
        final double yinc = (ytop - ybottom) / ysize;
        // Pixels per grid column, computed in float. Example: screenWidth = 1080 and xsize = 120
        // give 9, so grid position x maps to pixel x * 9, and a fractional crossing at 10.25 maps
        // to 92.25.
        final float xIncInv = ((float) (screenWidth)) / (float) (xsize);
        // Pixels per grid row. screenHeight = 600 and ysize = 60 give 10; screen y grows downward,
        // so later code subtracts row position times this from screenHeight.
        final float yIncInv = ((float) (screenHeight)) / (float) (ysize);
        try {
            // The meshing code reads zz[x][y] for x from 0 to xsize and y from 0 to ysize. The
            // returned grid therefore needs at least xsize + 1 columns of at least ysize + 1
            // values, or the index reads further down throw.
            zz = DistributionMath.contourGrid(expr, xleft, ybottom, xright, ytop, xsize, ysize, false, innerConstants,
                    outerConstants);
            // xC and yC are read at indices 0 to xsize, and only in the row that straddles world y
            // = 0. yC supplies the top corners of that row's lower half and xC the bottom corners
            // of its upper half, both sitting on the line where world y is 0.
            xC = DistributionMath.sampleCurve(expr, xleft, xright, xsize, true, false, innerConstants, outerConstants);
            yC = DistributionMath.sampleCurve(expr, xleft, xright, xsize, false, false, innerConstants, outerConstants);
        } catch (Exception e) {
            // Any exception while sampling gives an empty result instead of propagating.
            return new float[0];
        }
        // The second set uses the same bounds, sizes and constants, and differs only in passing
        // true for the flag the first set passes as false. Its sampling is wrapped separately, so
        // a failure here still lets the first set's segments through.
        if (newAppend) {
            try {
                zzA = DistributionMath.contourGrid(expr, xleft, ybottom, xright, ytop, xsize, ysize, true,
                        innerConstants, outerConstants);
                xCA = DistributionMath.sampleCurve(expr, xleft, xright, xsize, true, true, innerConstants,
                        outerConstants);
                yCA = DistributionMath.sampleCurve(expr, xleft, xright, xsize, false, true, innerConstants,
                        outerConstants);
            } catch (Exception e) {
                // An exception leaves the second set null, so the append pass skips it.
                zzA = null;
                xCA = null;
                yCA = null;
            }
        } else {
            // With no second set requested the three arrays stay null. Both the inline pass and
            // MeshWorker test them for null before touching them, so null alone is enough to skip
            // the second pass.
            zzA = null;
            xCA = null;
            yCA = null;
        }
        // Cancellation is checked only after all sampling has finished. Off the main looper the
        // current thread is cast to GraphActivity.GraphComputeThread to read its cancelled flag. On the
        // main looper the check is skipped because of the short-circuit &&.
        if ((Looper.myLooper() != Looper.getMainLooper()) && ((GraphActivity.GraphComputeThread) Thread.
                currentThread()).cancelled) {
            // A cancelled run drops everything sampled so far and returns the same empty array as
            // a failed first sampling. The caller cannot tell the two apart from the return value.
            return new float[0];
        }
        // One buffer and one count slot per available processor. The Java runtime reports at least
        // one, so the else branch below always runs with exactly one buffer.
        final int threadNumber = Runtime.getRuntime().availableProcessors();
        // pi[j] is the number of floats written so far into o[j], which is also the next free
        // index there. Each worker updates only its own slot, and the final assembly sums all
        // slots.
        final int[] pi = new int[threadNumber];
        // Starting capacity is 40 floats per grid column, for example 4000 floats when xsize is
        // 100. Full buffers are replaced with larger copies stored back into o, so the final copy
        // must read o[j] afresh rather than a reference kept from here.
        final float[][] o = new float[threadNumber][xsize * 5 * 8];
        // With more than one processor the rows are shared among threads. With exactly one, the
        // same row work runs inline on the calling thread and no thread is created.
        if (threadNumber > 1) {
            final Thread[] threadArray = new Thread[threadNumber];
            for (int j = 0; j < threadNumber; j++) {
                // The worker's field names differ from the locals, so the mapping is positional.
                // grid = zz, rowLevels = xC, colLevels = yC, heightsAlt = zzA, secondRowLevels =
                // xCA, secondColLevels = yCA, cellSize = xIncInv, offset = yIncInv, cellCount =
                // xsize, cols = ysize, counts = pi, bufferIndex = j, baseline = screenHeight, minX
                // = ybottom, step = yinc. All workers share zz, o and pi, but each writes only
                // o[j] and pi[j].
                threadArray[j] = new Thread(new MeshWorker(zz, xC, yC, zzA, xCA, yCA, o, xIncInv, yIncInv, xsize,
                        ysize, pi, j, screenHeight, ybottom, yinc));
            }
            for (int j = 0; j < threadNumber; j++) {
                final int forJ = j;
                // An exception escaping a worker's run, such as an index past the end of its
                // buffer, only sets the shared failed flag and ends that thread. The remaining
                // rows are still taken by the other workers through nextId.
                threadArray[j].setUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
                    @Override
                    public void uncaughtException(Thread thread, Throwable throwable) {
                        failed = true;
                    }
                });
                // Each thread's handler is set before that thread is started, so any exception it
                // throws reaches the handler. All threads are created in the earlier loop before
                // the first start.
                threadArray[forJ].start();
            }
            // Joining every thread waits until all rows are done. It also makes the workers'
            // writes to o, pi and failed visible here before they are read. An exception from join
            // is ignored and the loop moves on to the next thread.
            for (Thread current : threadArray) {
                try {
                    current.join();
                } catch (Exception e) {
                }
            }
            // Any worker failure is reported to the caller as an OutOfMemoryError, and the partial
            // buffers are not returned. A failed thread's row in progress could be missing or cut
            // short, so the mesh is not assembled from it.
            if (failed) {
                throw new OutOfMemoryError();
            }
        } else {
            // The inline path writes to o[0] with pi[0] as its write index and visits rows from y
            // = 0 upward in order. Each row gets the first set's segments and then, if enabled,
            // the second set's. The table and interpolation are the same as in MeshWorker.run.
            pi[0] = 0;
            // Corner bits: 1 bottom left, 2 bottom right, 4 top right, 8 top left.
            for (int y = 0; y < ysize; y++) {
                // World y at the bottom (v1) and top (v3) of row y. With ybottom = -1 and yinc =
                // 0.3, row 3 has v1 = -0.1 and v3 = 0.2, so it passes the split test. When yinc is
                // positive these values rise with y, so at most one row can be negative at the
                // bottom and non-negative at the top.
                double v1 = ybottom + y * yinc;
                double v3 = ybottom + (y + 1) * yinc;
                if (v1 < 0 && v3 >= 0) { // The row crosses y = 0, so it is split into a lower and an upper half.
                    // Share of the row's height lying below world y = 0. For v1 = -0.1 and v3 =
                    // 0.2 it is 0.1 / 0.3 = 1/3. When v3 is exactly 0 it is 1, and the upper half
                    // then has no height.
                    float difference = (float) (-v1 / (-v1 + v3));
                    // Row position of the line where world y is 0: v1 + difference * yinc equals
                    // 0, so yf = y + difference, here 3 + 1/3. Its pixel height is screenHeight -
                    // yf * yIncInv.
                    float yf = (float) (y) + difference;
                    // Lower half of the split row. Each cell has bottom corners zz[x][y] and zz[x
                    // + 1][y], and top corners yC[x] and yC[x + 1] on the yf line. Every
                    // vertical-edge interpolation in this half is therefore scaled by difference
                    // instead of spanning a whole row.
                    for (int x = 0; x < xsize; x++) {
                        double v2 = zz[x][y];
                        // A corner counts as positive only when it is strictly above 0, so a value
                        // of exactly 0, or NaN, leaves its bit clear. Example: corners -1, 3, 2,
                        // -4 (bottom left, bottom right, top right, top left) give vc = 0b0110.
                        int vc = (v2 > 0) ? 1 : 0;
                        double v2b = zz[x + 1][y];
                        vc += (v2b > 0) ? 0b10 : 0b00;
                        double v2c = yC[x + 1];
                        vc += (v2c > 0) ? 0b100 : 0b00;
                        double v2d = yC[x];
                        vc += (v2d > 0) ? 0b1000 : 0b00;
                        // The 14 mixed patterns form 7 case groups, each pattern sharing a group
                        // with its complement, because swapping every corner's side leaves the
                        // same edges crossed. Each edge that gets interpolated joins a corner
                        // above 0 to one at or below 0, so every denominator used is positive. vc
                        // 0 and 15, with all corners on one side, reach default and add nothing.
                        switch (vc) {
                            // The bottom-edge crossing uses linear interpolation: the zero lies
                            // |a| / (|a| + |b|) of the way from corner a to corner b. With
                            // zz[x][y] = -1, zz[x + 1][y] = 3 and x = 10, the point is at 10.25,
                            // which is pixel 82 when xIncInv is 8. If the far corner is exactly 0
                            // the fraction is 1, and the point lands on that corner.
                            case 0b01:
                            case 0b1110: {
                                // Bottom and left
                                o[0][pi[0]] = (float) (x + Math.abs(v2) / (Math.abs(zz[x][y]) + Math.
                                        abs(zz[x + 1][y]))) * xIncInv;
                                // The bottom edge lies on row line y. Subtracting from
                                // screenHeight puts row 0 at the bottom of the screen: y = 5 with
                                // yIncInv = 10 and screenHeight = 600 gives pixel 550.
                                o[0][pi[0] + 1] = screenHeight - y * yIncInv;
                                o[0][pi[0] + 2] = x * xIncInv;
                                // The left edge of the lower half runs only from row line y up to
                                // yf, so the interpolated fraction is multiplied by difference.
                                // With zz[x][y] = -2, yC[x] = 1 and difference = 1/3, the fraction
                                // is 2/3 and the point sits at y + 2/9.
                                o[0][pi[0] + 3] = screenHeight - (float) (y + difference * (Math.abs(zz[x][y]) / (Math.abs(
                                        zz[x][y]) + Math.abs(yC[x])))) * yIncInv;
                                pi[0] += 4;
                                break;
                            }
                            case 0b10:
                            case 0b1101: {
                                // Bottom and right
                                o[0][pi[0]] = (float) (x + Math.abs(v2) / (Math.abs(zz[x][y]) + Math.abs(zz[x + 1][
                                        y]))) * xIncInv;
                                o[0][pi[0] + 1] = screenHeight - y * yIncInv;
                                o[0][pi[0] + 2] = (x + 1) * xIncInv;
                                // The same scaled interpolation on the right edge, between zz[x +
                                // 1][y] and yC[x + 1]. With corners of equal size, such as 4 and
                                // -4, the point lands halfway up the lower half at y + difference
                                // / 2.
                                o[0][pi[0] + 3] = screenHeight - (float) (y + difference * (Math.abs(zz[x + 1][y]) / (Math.
                                        abs(zz[x + 1][y]) + Math.abs(yC[x + 1])))) * yIncInv;
                                pi[0] += 4;
                                break;
                            }
                            // Both bottom corners are on one side and both top corners on the
                            // other. The segment therefore crosses from the left edge to the right
                            // edge and never touches the bottom or top edge.
                            case 0b11:
                            case 0b1100: {
                                // Left and right
                                o[0][pi[0]] = x * xIncInv;
                                // The left endpoint interpolates from zz[x][y] toward yC[x], and
                                // the right endpoint does the same on column x + 1. Both are
                                // scaled by difference, because the cell's top edge is at yf.
                                o[0][pi[0] + 1] = screenHeight - (float) (y + difference * (Math.abs(v2) / (Math.abs(
                                        zz[x][y]) + Math.abs(yC[x])))) * yIncInv;
                                o[0][pi[0] + 2] = (x + 1) * xIncInv;
                                o[0][pi[0] + 3] = screenHeight - (float) (y + difference * (Math.abs(v2b) / (Math.abs(
                                        zz[x + 1][y]) + Math.abs(yC[x + 1])))) * yIncInv;
                                pi[0] += 4;
                                break;
                            }
                            // Only the top right corner differs, so the segment cuts that corner
                            // off. It joins a point on the top edge at height yf to a point on the
                            // right edge. The top edge's x comes from the yC pair: yC[x] = -3 and
                            // yC[x + 1] = 1 give x + 0.75.
                            case 0b100:
                            case 0b1011: {
                                // Top and right
                                o[0][pi[0]] = (float) (x + Math.abs(yC[x]) / (Math.abs(yC[x]) + Math.
                                        abs(yC[x + 1]))) * xIncInv;
                                o[0][pi[0] + 1] = screenHeight - yf * yIncInv;
                                o[0][pi[0] + 2] = (x + 1) * xIncInv;
                                o[0][pi[0] + 3] = screenHeight - (float) (y + difference * (Math.abs(zz[x + 1][y]) / (Math.
                                        abs(zz[x + 1][y]) + Math.abs(yC[x + 1])))) * yIncInv;
                                pi[0] += 4;
                                break;
                            }
                            case 0b101:
                            case 0b1010: {
                                // Saddle: the sign of the corner sum picks the pairing.
                                double v1p = v2 + v2b + v2c + v2d;
                                // Opposite corners share a side here, so the corner signs alone
                                // cannot tell which pair the curve separates. The sum of the four
                                // values has the sign of their mean and stands in for the cell
                                // centre. Both conditions mean the centre falls with the bottom
                                // left and top right corners, so the first branch cuts off bottom
                                // right and top left. The else branch cuts off bottom left and top
                                // right.
                                if ((v1p > 0 && vc == 0b101) || (v1p <= 0 && vc == 0b1010)) {
                                    o[0][pi[0]] = (float) (x + Math.abs(
                                            v2) / (Math.abs(zz[x][y]) + Math.abs(zz[x + 1][y]))) * xIncInv;
                                    o[0][pi[0] + 1] = screenHeight - y * yIncInv;
                                    o[0][pi[0] + 2] = (x + 1) * xIncInv;
                                    o[0][pi[0] + 3] = screenHeight - (float) (y + difference * (Math.abs(zz[x + 1][y]) / (
                                            Math.abs(zz[x + 1][y]) + Math.abs(yC[x + 1])))) * yIncInv;
                                    o[0][pi[0] + 4] = (float) (x + Math.abs(yC[x]) / (Math.abs(yC[x])
                                            + Math.abs(yC[x + 1]))) * xIncInv;
                                    o[0][pi[0] + 5] = screenHeight - yf * yIncInv;
                                    o[0][pi[0] + 6] = x * xIncInv;
                                    o[0][pi[0] + 7] = screenHeight - (float) (y + difference * (Math.abs(zz[x][y]) / (Math.
                                            abs(zz[x][y]) + Math.abs(yC[x])))) * yIncInv;
                                } else {
                                    o[0][pi[0]] = (float) (x + Math.abs(
                                            v2) / (Math.abs(zz[x][y]) + Math.abs(zz[x + 1][y]))) * xIncInv;
                                    o[0][pi[0] + 1] = screenHeight - y * yIncInv;
                                    o[0][pi[0] + 2] = x * xIncInv;
                                    o[0][pi[0] + 3] = screenHeight - (float) (y + difference * (Math.abs(zz[x][y]) / (Math.
                                            abs(zz[x][y]) + Math.abs(yC[x])))) * yIncInv;
                                    o[0][pi[0] + 4] = (float) (x + Math.abs(yC[x]) / (Math.abs(yC[x])
                                            + Math.abs(yC[x + 1]))) * xIncInv;
                                    o[0][pi[0] + 5] = screenHeight - yf * yIncInv;
                                    o[0][pi[0] + 6] = (x + 1) * xIncInv;
                                    o[0][pi[0] + 7] = screenHeight - (float) (y + difference * (Math.abs(zz[x + 1][y]) / (
                                            Math.abs(zz[x + 1][y]) + Math.abs(yC[x + 1])))) * yIncInv;
                                }
                                // A saddle writes two segments, 8 floats, which is the most any
                                // single cell adds. One pass over a row therefore adds at most 8 *
                                // xsize floats.
                                pi[0] += 8;
                                break;
                            }
                            // 0b110 means both right corners are positive, and 0b1001 means both
                            // left corners are. The segment runs from the bottom edge on row line
                            // y to the top edge on the yf line.
                            case 0b110:
                            case 0b1001: {
                                // Bottom and top
                                o[0][pi[0]] = (float) (x + Math.abs(v2) / (Math.abs(zz[x][y]) + Math.abs(zz[x + 1][
                                        y]))) * xIncInv;
                                o[0][pi[0] + 1] = screenHeight - y * yIncInv;
                                o[0][pi[0] + 2] = (float) (x + Math.abs(yC[x]) / (Math.abs(yC[x]) + Math.
                                        abs(yC[x + 1]))) * xIncInv;
                                o[0][pi[0] + 3] = screenHeight - yf * yIncInv;
                                pi[0] += 4;
                                break;
                            }
                            // Only the top left corner differs, so the segment cuts it off. It
                            // runs from the top edge at yf to the left edge of the lower half.
                            case 0b111:
                            case 0b1000: {
                                // Top and left
                                o[0][pi[0]] = (float) (x + Math.abs(yC[x]) / (Math.abs(yC[x]) + Math.
                                        abs(yC[x + 1]))) * xIncInv;
                                o[0][pi[0] + 1] = screenHeight - yf * yIncInv;
                                o[0][pi[0] + 2] = x * xIncInv;
                                o[0][pi[0] + 3] = screenHeight - (float) (y + difference * (Math.abs(zz[x][y]) / (Math.abs(
                                        zz[x][y]) + Math.abs(yC[x])))) * yIncInv;
                                pi[0] += 4;
                                break;
                            }
                            // vc 0 or 15: all four corners are on the same side, so the curve does
                            // not pass through this cell.
                            default: {
                                break;
                            }
                        }
                    }
                    // Upper half of the row, above y = 0.
                    float percentage = 1 - difference;
                    // The upper half has height share 1 - difference, for example 2/3 when
                    // difference is 1/3. Vertical interpolations in this half start at yf and are
                    // scaled by that share.
                    for (int x = 0; x < xsize; x++) {
                        // Upper half of the split row: xC[x] and xC[x + 1] on the yf line act as
                        // bottom corners, and zz[x][y + 1] and zz[x + 1][y + 1] as top corners.
                        // The bit layout and the > 0 test are the same as before.
                        double v2 = xC[x];
                        int vc = (v2 > 0) ? 1 : 0;
                        double v2b = xC[x + 1];
                        vc += (v2b > 0) ? 0b10 : 0b00;
                        double v2c = zz[x + 1][y + 1];
                        vc += (v2c > 0) ? 0b100 : 0b00;
                        double v2d = zz[x][y + 1];
                        vc += (v2d > 0) ? 0b1000 : 0b00;
                        // Same case table as the lower half. Only the corner sources change, and
                        // the bottom edge now sits at yf and the top edge at row line y + 1.
                        switch (vc) {
                            case 0b01:
                            case 0b1110: {
                                // Bottom and left
                                o[0][pi[0]] = (float) (x + Math.abs(
                                        v2) / (Math.abs(xC[x]) + Math.abs(xC[x + 1]))) * xIncInv;
                                o[0][pi[0] + 1] = screenHeight - yf * yIncInv;
                                o[0][pi[0] + 2] = (x) * xIncInv;
                                // Left-edge point of the upper half: yf plus percentage times the
                                // fraction from xC[x] toward zz[x][y + 1]. With yf = 3 + 1/3,
                                // percentage = 2/3, xC[x] = 1 and zz[x][y + 1] = -1, the fraction
                                // is 1/2 and the point is at row position 3 + 2/3.
                                o[0][pi[0] + 3] = screenHeight - (float) (yf + percentage * (Math.abs(xC[x]) / (Math.abs(
                                        xC[x]) + Math.abs(zz[x][y + 1])))) * yIncInv;
                                pi[0] += 4;
                                break;
                            }
                            case 0b10:
                            case 0b1101: {
                                // Bottom and right
                                o[0][pi[0]] = (float) (x + Math.abs(v2) / (Math.abs(xC[x]) + Math.abs(xC[x + 1]))) *
                                        xIncInv;
                                o[0][pi[0] + 1] = screenHeight - yf * yIncInv;
                                o[0][pi[0] + 2] = (x + 1) * xIncInv;
                                o[0][pi[0] + 3] = screenHeight - (float) (yf + percentage * (Math.abs(xC[x + 1]) / (Math.
                                        abs(xC[x + 1]) + Math.abs(zz[x + 1][y + 1])))) * yIncInv;
                                pi[0] += 4;
                                break;
                            }
                            case 0b11:
                            case 0b1100: {
                                // Left and right
                                o[0][pi[0]] = (x) * xIncInv;
                                o[0][pi[0] + 1] = screenHeight - (float) (yf + percentage * (Math.abs(v2) / (Math.abs(xC[
                                        x]) + Math.abs(zz[x][y + 1])))) * yIncInv;
                                o[0][pi[0] + 2] = (x + 1) * xIncInv;
                                o[0][pi[0] + 3] = screenHeight - (float) (yf + percentage * (Math.abs(xC[x + 1]) / (Math.
                                        abs(xC[x + 1]) + Math.abs(zz[x + 1][y + 1])))) * yIncInv;
                                pi[0] += 4;
                                break;
                            }
                            case 0b100:
                            case 0b1011: {
                                // Top and right
                                o[0][pi[0]] = (float) (x + Math.abs(v2d) / (Math.abs(zz[x][y + 1]) + Math.
                                        abs(zz[x + 1][y + 1]))) * xIncInv;
                                // The top edge of the upper half is the grid line y + 1, where the
                                // full-grid samples are, so its height needs no scaling.
                                o[0][pi[0] + 1] = screenHeight - (y + 1) * yIncInv;
                                o[0][pi[0] + 2] = (x + 1) * xIncInv;
                                o[0][pi[0] + 3] = screenHeight - (float) (yf + percentage * (Math.abs(xC[x + 1]) / (Math.
                                        abs(xC[x + 1]) + Math.abs(zz[x + 1][y + 1])))) * yIncInv;
                                pi[0] += 4;
                                break;
                            }
                            case 0b101:
                            case 0b1010: {
                                // Saddle: the sign of the corner sum picks the pairing.
                                double v1p = v2 + v2b + v2c + v2d;
                                // In the upper half the corner sum mixes both xC values with the
                                // two zz values on row line y + 1. The branch meanings match the
                                // lower half: the first branch cuts off bottom right and top left.
                                if ((v1p > 0 && vc == 0b101) || (v1p <= 0 && vc == 0b1010)) {
                                    o[0][pi[0]] = (float) (x + Math.abs(
                                            v2) / (Math.abs(xC[x]) + Math.abs(xC[x + 1]))) * xIncInv;
                                    o[0][pi[0] + 1] = screenHeight - yf * yIncInv;
                                    o[0][pi[0] + 2] = (x + 1) * xIncInv;
                                    o[0][pi[0] + 3] = screenHeight - (float) (yf + percentage * (Math.abs(xC[x + 1]) / (
                                            Math.abs(xC[x + 1]) + Math.abs(zz[x + 1][y + 1])))) * yIncInv;
                                    o[0][pi[0] + 4] = (float) (x + Math.abs(zz[x][y + 1]) / (Math.abs(zz[x][y + 1])
                                            + Math.abs(zz[x + 1][y + 1]))) * xIncInv;
                                    o[0][pi[0] + 5] = screenHeight - (y + 1) * yIncInv;
                                    o[0][pi[0] + 6] = x * xIncInv;
                                    o[0][pi[0] + 7] = screenHeight - (float) (yf + percentage * (Math.abs(xC[x]) / (Math.
                                            abs(xC[x]) + Math.abs(zz[x][y + 1])))) * yIncInv;
                                } else {
                                    o[0][pi[0]] = (float) (x + Math.abs(
                                            v2) / (Math.abs(xC[x]) + Math.abs(xC[x + 1]))) * xIncInv;
                                    o[0][pi[0] + 1] = screenHeight - yf * yIncInv;
                                    o[0][pi[0] + 2] = x * xIncInv;
                                    o[0][pi[0] + 3] = screenHeight - (float) (yf + percentage * (Math.abs(xC[x]) / (Math.
                                            abs(xC[x]) + Math.abs(zz[x][y + 1])))) * yIncInv;
                                    o[0][pi[0] + 4] = (float) (x + Math.abs(zz[x][y + 1]) / (Math.abs(zz[x][y + 1])
                                            + Math.abs(zz[x + 1][y + 1]))) * xIncInv;
                                    o[0][pi[0] + 5] = screenHeight - (y + 1) * yIncInv;
                                    o[0][pi[0] + 6] = (x + 1) * xIncInv;
                                    o[0][pi[0] + 7] = screenHeight - (float) (yf + percentage * (Math.abs(xC[x + 1]) / (
                                            Math.abs(xC[x + 1]) + Math.abs(zz[x + 1][y + 1])))) * yIncInv;
                                }
                                pi[0] += 8;
                                break;
                            }
                            case 0b110:
                            case 0b1001: {
                                // Bottom and top
                                o[0][pi[0]] = (float) (x + Math.abs(v2) / (Math.abs(xC[x]) + Math.abs(xC[x + 1]))) *
                                        xIncInv;
                                o[0][pi[0] + 1] = screenHeight - yf * yIncInv;
                                // The bottom point lies on the yf line and is placed from the xC
                                // pair. The top point lies on row line y + 1 and is placed from
                                // the zz pair.
                                o[0][pi[0] + 2] = (float) (x + Math.abs(zz[x][y + 1]) / (Math.abs(zz[x][y + 1]) + Math.
                                        abs(zz[x + 1][y + 1]))) * xIncInv;
                                o[0][pi[0] + 3] = screenHeight - (y + 1) * yIncInv;
                                pi[0] += 4;
                                break;
                            }
                            case 0b111:
                            case 0b1000: {
                                // Top and left
                                o[0][pi[0]] = (float) (x + Math.abs(v2d) / (Math.abs(zz[x][y + 1]) + Math.
                                        abs(zz[x + 1][y + 1]))) * xIncInv;
                                o[0][pi[0] + 1] = screenHeight - (y + 1) * yIncInv;
                                o[0][pi[0] + 2] = x * xIncInv;
                                o[0][pi[0] + 3] = screenHeight - (float) (yf + percentage * (Math.abs(xC[x]) / (Math.abs(
                                        xC[x]) + Math.abs(zz[x][y + 1])))) * yIncInv;
                                pi[0] += 4;
                                break;
                            }
                            default: {
                                break;
                            }
                        }
                    }
                } else {
                    // Rows that do not straddle world y = 0 use only zz: bottom corners on row
                    // line y and top corners on row line y + 1. Vertical edges therefore span a
                    // whole row with no scaling.
                    for (int x = 0; x < xsize; x++) {
                        double v2 = zz[x][y];
                        int vc = (v2 > 0) ? 1 : 0;
                        double v2b = zz[x + 1][y];
                        vc += (v2b > 0) ? 0b10 : 0b00;
                        double v2c = zz[x + 1][y + 1];
                        vc += (v2c > 0) ? 0b100 : 0b00;
                        double v2d = zz[x][y + 1];
                        vc += (v2d > 0) ? 0b1000 : 0b00;
                        // Same case table as the split halves. Example: corners 1, -3, 1, -3
                        // (bottom left, bottom right, top right, top left) give vc = 0b0101 and
                        // sum -4. The saddle then takes its else branch and cuts off each positive
                        // corner on its own.
                        switch (vc) {
                            case 0b01:
                            case 0b1110: {
                                // Bottom and left
                                o[0][pi[0]] = (float) (x + Math.abs(v2) / (Math.abs(zz[x][y]) + Math.
                                        abs(zz[x + 1][y]))) * xIncInv;
                                o[0][pi[0] + 1] = screenHeight - y * yIncInv;
                                o[0][pi[0] + 2] = x * xIncInv;
                                // Left-edge crossing between zz[x][y] and zz[x][y + 1], a full row
                                // high. With zz[x][y] = 3 and zz[x][y + 1] = -1 the point is at y
                                // + 0.75, which is pixel screenHeight - (y + 0.75) * yIncInv.
                                o[0][pi[0] + 3] = screenHeight - (float) (y + Math.abs(zz[x][y]) / (Math.abs(zz[x][y])
                                        + Math.abs(zz[x][y + 1]))) * yIncInv;
                                pi[0] += 4;
                                break;
                            }
                            case 0b10:
                            case 0b1101: {
                                // Bottom and right
                                o[0][pi[0]] = (float) (x + Math.abs(v2) / (Math.abs(zz[x][y]) + Math.
                                        abs(zz[x + 1][y]))) * xIncInv;
                                o[0][pi[0] + 1] = screenHeight - y * yIncInv;
                                o[0][pi[0] + 2] = (x + 1) * xIncInv;
                                // Right-edge crossing, measured up from row line y by the fraction
                                // from zz[x + 1][y] toward zz[x + 1][y + 1].
                                o[0][pi[0] + 3] = screenHeight - (float) (y + Math.abs(zz[x + 1][y]) / (Math.abs(
                                        zz[x + 1][y]) + Math.abs(zz[x + 1][y + 1]))) * yIncInv;
                                pi[0] += 4;
                                break;
                            }
                            // The top pair and the bottom pair are on opposite sides, so the
                            // segment crosses the cell from the left edge to the right edge.
                            case 0b11:
                            case 0b1100: {
                                // Left and right
                                o[0][pi[0]] = x * xIncInv;
                                o[0][pi[0] + 1] = screenHeight - (float) (y + Math.abs(v2) / (Math.abs(zz[x][y])
                                        + Math.abs(zz[x][y + 1]))) * yIncInv;
                                o[0][pi[0] + 2] = (x + 1) * xIncInv;
                                o[0][pi[0] + 3] = screenHeight - (float) (y + Math.abs(zz[x + 1][y]) / (Math.abs(
                                        zz[x + 1][y]) + Math.abs(zz[x + 1][y + 1]))) * yIncInv;
                                pi[0] += 4;
                                break;
                            }
                            // Top right corner alone: the segment joins the top edge on row line y
                            // + 1 to the right edge.
                            case 0b100:
                            case 0b1011: {
                                // Top and right
                                o[0][pi[0]] = (float) (x + Math.abs(v2d) / (Math.abs(zz[x][y + 1]) + Math.
                                        abs(zz[x + 1][y + 1]))) * xIncInv;
                                o[0][pi[0] + 1] = screenHeight - (y + 1) * yIncInv;
                                o[0][pi[0] + 2] = (x + 1) * xIncInv;
                                o[0][pi[0] + 3] = screenHeight - (float) (y + Math.abs(zz[x + 1][y]) / (Math.abs(
                                        zz[x + 1][y]) + Math.abs(zz[x + 1][y + 1]))) * yIncInv;
                                pi[0] += 4;
                                break;
                            }
                            case 0b101:
                            case 0b1010: {
                                // Saddle: the sign of the corner sum picks the pairing.
                                double v1p = v2 + v2b + v2c + v2d;
                                // Worked saddle: corners 2, -1, 3, -1 give vc = 0b101 and sum 3 >
                                // 0, so the first branch runs. It joins the bottom point (x + 2/3)
                                // to the right point (y + 1/4), and the top point (x + 1/4) to the
                                // left point (y + 2/3), cutting off the two negative corners.
                                if ((v1p > 0 && vc == 0b101) || (v1p <= 0 && vc == 0b1010)) {
                                    o[0][pi[0]] = (float) (x + Math.abs(v2) / (Math.abs(zz[x][y]) + Math.
                                            abs(zz[x + 1][y]))) * xIncInv;
                                    o[0][pi[0] + 1] = screenHeight - y * yIncInv;
                                    o[0][pi[0] + 2] = (x + 1) * xIncInv;
                                    o[0][pi[0] + 3] = screenHeight - (float) (y + Math.abs(zz[x + 1][y]) / (Math.abs(
                                            zz[x + 1][y]) + Math.abs(zz[x + 1][y + 1]))) * yIncInv;
                                    o[0][pi[0] + 4] = (float) (x + Math.abs(zz[x][y + 1]) / (Math.abs(zz[x][y + 1])
                                            + Math.abs(zz[x + 1][y + 1]))) * xIncInv;
                                    o[0][pi[0] + 5] = screenHeight - (y + 1) * yIncInv;
                                    o[0][pi[0] + 6] = x * xIncInv;
                                    o[0][pi[0] + 7] = screenHeight - (float) (y + Math.abs(zz[x][y]) / (Math.abs(
                                            zz[x][y]) + Math.abs(zz[x][y + 1]))) * yIncInv;
                                } else {
                                    o[0][pi[0]] = (float) (x + Math.abs(v2) / (Math.abs(zz[x][y]) + Math.
                                            abs(zz[x + 1][y]))) * xIncInv;
                                    o[0][pi[0] + 1] = screenHeight - y * yIncInv;
                                    o[0][pi[0] + 2] = x * xIncInv;
                                    o[0][pi[0] + 3] = screenHeight - (float) (y + Math.abs(zz[x][y]) / (Math.abs(
                                            zz[x][y]) + Math.abs(zz[x][y + 1]))) * yIncInv;
                                    o[0][pi[0] + 4] = (float) (x + Math.abs(zz[x][y + 1]) / (Math.abs(zz[x][y + 1])
                                            + Math.abs(zz[x + 1][y + 1]))) * xIncInv;
                                    o[0][pi[0] + 5] = screenHeight - (y + 1) * yIncInv;
                                    o[0][pi[0] + 6] = (x + 1) * xIncInv;
                                    o[0][pi[0] + 7] = screenHeight - (float) (y + Math.abs(zz[x + 1][y]) / (Math.abs(
                                            zz[x + 1][y]) + Math.abs(zz[x + 1][y + 1]))) * yIncInv;
                                }
                                pi[0] += 8;
                                break;
                            }
                            // The left corners and the right corners are on opposite sides, so the
                            // segment runs from the bottom edge on row line y to the top edge on
                            // row line y + 1.
                            case 0b110:
                            case 0b1001: {
                                // Bottom and top
                                o[0][pi[0]] = (float) (x + Math.abs(v2) / (Math.abs(zz[x][y]) + Math.
                                        abs(zz[x + 1][y]))) * xIncInv;
                                o[0][pi[0] + 1] = screenHeight - y * yIncInv;
                                o[0][pi[0] + 2] = (float) (x + Math.abs(zz[x][y + 1]) / (Math.abs(zz[x][y + 1]) + Math.
                                        abs(zz[x + 1][y + 1]))) * xIncInv;
                                o[0][pi[0] + 3] = screenHeight - (y + 1) * yIncInv;
                                pi[0] += 4;
                                break;
                            }
                            // Top left corner alone: the segment joins the top edge on row line y
                            // + 1 to the left edge.
                            case 0b111:
                            case 0b1000: {
                                // Top and left
                                o[0][pi[0]] = (float) (x + Math.abs(v2d) / (Math.abs(zz[x][y + 1]) + Math.
                                        abs(zz[x + 1][y + 1]))) * xIncInv;
                                o[0][pi[0] + 1] = screenHeight - (y + 1) * yIncInv;
                                o[0][pi[0] + 2] = x * xIncInv;
                                o[0][pi[0] + 3] = screenHeight - (float) (y + Math.abs(zz[x][y]) / (Math.abs(zz[x][y])
                                        + Math.abs(zz[x][y + 1]))) * yIncInv;
                                pi[0] += 4;
                                break;
                            }
                            default: {
                                break;
                            }
                        }
                    }
                }

                // Make sure array has enough room.
                if (o[0].length - pi[0] < xsize * 10) {
                    // Checked once per row, after the first set's pass. The margin is 10 * xsize
                    // floats, and a pass over a row without the split adds at most 8 * xsize.
                    // Example: xsize = 100 with 3950 of 4000 floats used leaves 50 free, below
                    // 1000, so the buffer grows to 5000.
                    float[] newOut = new float[o[0].length + xsize * 10];
                    // Only the pi[0] floats written so far are copied. The new array then replaces
                    // o[0], which is the reference the final assembly reads.
                    System.arraycopy(o[0], 0, newOut, 0, pi[0]);
                    o[0] = newOut;
                }

                // The local newAppend decides here, while MeshWorker reads the appendOnly field.
                // Both hold the same value during one call.
                if (newAppend) {
                    // Sampling failures leave null, so this check skips the pass after a failure.
                    if (zzA != null && xCA != null & yCA != null) {
                        // The second set repeats the first set's row work on zzA, xCA and yCA. Its
                        // segments for row y follow the first set's segments for the same row in
                        // o[0].
                        if (v1 < 0 && v3 >= 0) { // The row crosses y = 0, so it is split into a lower and an upper half.
                            float difference = (float) (-v1 / (-v1 + v3));
                            float yf = (float) (y) + difference;
                            for (int x = 0; x < xsize; x++) {
                                // Lower half of the second set. The top corners for the sign bits
                                // are taken from yCA.
                                double v2 = zzA[x][y];
                                int vc = (v2 > 0) ? 1 : 0;
                                double v2b = zzA[x + 1][y];
                                vc += (v2b > 0) ? 0b10 : 0b00;
                                double v2c = yCA[x + 1];
                                vc += (v2c > 0) ? 0b100 : 0b00;
                                double v2d = yCA[x];
                                vc += (v2d > 0) ? 0b1000 : 0b00;
                                // Lower half of the second set, with the same case table. Example:
                                // zzA[x][y] = 1 and yCA[x] = -1 with the other corners negative
                                // give vc = 0b0001. The segment then runs from the bottom edge to
                                // the left edge at y + difference / 2.
                                switch (vc) {
                                    case 0b01:
                                    case 0b1110: {
                                        // Bottom and left
                                        o[0][pi[0]] = (float) (x + Math.abs(v2) / (Math.abs(zzA[x][y]) + Math.
                                                abs(zzA[x + 1][y]))) * xIncInv;
                                        o[0][pi[0] + 1] = screenHeight - y * yIncInv;
                                        o[0][pi[0] + 2] = x * xIncInv;
                                        // The left-edge interpolation in this lower half uses yCA,
                                        // as do the sign bits for the same corners.
                                        o[0][pi[0] + 3] = screenHeight - (float) (y + difference * (Math.abs(zzA[x][y])
                                                / (Math.abs(zzA[x][y]) + Math.abs(yCA[x])))) * yIncInv;
                                        pi[0] += 4;
                                        break;
                                    }
                                    case 0b10:
                                    case 0b1101: {
                                        // Bottom and right
                                        o[0][pi[0]] = (float) (x + Math.abs(v2) / (Math.abs(zzA[x][y]) + Math.
                                                abs(zzA[x + 1][y]))) * xIncInv;
                                        o[0][pi[0] + 1] = screenHeight - y * yIncInv;
                                        o[0][pi[0] + 2] = (x + 1) * xIncInv;
                                        o[0][pi[0] + 3] = screenHeight - (float) (y + difference * (Math.abs(zzA[x + 1][y])
                                                / (Math.abs(zzA[x + 1][y]) + Math.abs(yCA[x + 1])))) * yIncInv;
                                        pi[0] += 4;
                                        break;
                                    }
                                    case 0b11:
                                    case 0b1100: {
                                        // Left and right
                                        o[0][pi[0]] = x * xIncInv;
                                        o[0][pi[0] + 1] = screenHeight - (float) (y + difference * (Math.abs(v2)
                                                / (Math.abs(zzA[x][y]) + Math.abs(yCA[x])))) * yIncInv;
                                        o[0][pi[0] + 2] = (x + 1) * xIncInv;
                                        o[0][pi[0] + 3] = screenHeight - (float) (y + difference * (Math.abs(zzA[x + 1][y])
                                                / (Math.abs(zzA[x + 1][y]) + Math.abs(yCA[x + 1])))) * yIncInv;
                                        pi[0] += 4;
                                        break;
                                    }
                                    case 0b100:
                                    case 0b1011: {
                                        // Top and right
                                        o[0][pi[0]] = (float) (x + Math.abs(yCA[x]) / (Math.abs(yCA[x])
                                                + Math.abs(yCA[x + 1]))) * xIncInv;
                                        o[0][pi[0] + 1] = screenHeight - yf * yIncInv;
                                        o[0][pi[0] + 2] = (x + 1) * xIncInv;
                                        o[0][pi[0] + 3] = screenHeight - (float) (y + difference * (Math.abs(zzA[x + 1][y])
                                                / (Math.abs(zzA[x + 1][y]) + Math.abs(yCA[x + 1])))) * yIncInv;
                                        pi[0] += 4;
                                        break;
                                    }
                                    case 0b101:
                                    case 0b1010: {
                                        // Saddle: the sign of the corner sum picks the pairing.
                                        double v1p = v2 + v2b + yCA[x + 1] + yCA[x];
                                        // The sum reads yCA[x + 1] and yCA[x] directly, which are
                                        // the same values held in v2c and v2d. The pairing is
                                        // decided as in the first set.
                                        if ((v1p > 0 && vc == 0b101) || (v1p <= 0 && vc == 0b1010)) {
                                            o[0][pi[0]] = (float) (x + Math.abs(
                                                    v2) / (Math.abs(zzA[x][y]) + Math.abs(zzA[x + 1][y]))) *
                                                    xIncInv;
                                            o[0][pi[0] + 1] = screenHeight - y * yIncInv;
                                            o[0][pi[0] + 2] = (x + 1) * xIncInv;
                                            o[0][pi[0] + 3] = screenHeight - (float) (y + difference * (Math.abs(
                                                    zzA[x + 1][y]) / (Math.abs(zzA[x + 1][y]) + Math.abs(yCA[x + 1]))))
                                                    * yIncInv;
                                            o[0][pi[0] + 4] = (float) (x + Math.abs(yCA[x]) / (Math.abs(
                                                    yCA[x]) + Math.abs(yCA[x + 1]))) * xIncInv;
                                            o[0][pi[0] + 5] = screenHeight - yf * yIncInv;
                                            o[0][pi[0] + 6] = x * xIncInv;
                                            o[0][pi[0] + 7] = screenHeight - (float) (y + difference * (Math.abs(
                                                    zzA[x][y]) / (Math.abs(zzA[x][y]) + Math.abs(yCA[x])))) * yIncInv;
                                        } else {
                                            o[0][pi[0]] = (float) (x + Math.abs(
                                                    v2) / (Math.abs(zzA[x][y]) + Math.abs(zzA[x + 1][y]))) *
                                                    xIncInv;
                                            o[0][pi[0] + 1] = screenHeight - y * yIncInv;
                                            o[0][pi[0] + 2] = x * xIncInv;
                                            o[0][pi[0] + 3] = screenHeight - (float) (y + difference * (Math.abs(
                                                    zzA[x][y]) / (Math.abs(zzA[x][y]) + Math.abs(yCA[x])))) * yIncInv;
                                            o[0][pi[0] + 4] = (float) (x + Math.abs(yCA[x]) / (Math.abs(
                                                    yCA[x]) + Math.abs(yCA[x + 1]))) * xIncInv;
                                            o[0][pi[0] + 5] = screenHeight - yf * yIncInv;
                                            o[0][pi[0] + 6] = (x + 1) * xIncInv;
                                            o[0][pi[0] + 7] = screenHeight - (float) (y + difference * (Math.abs(
                                                    zzA[x + 1][y]) / (Math.abs(zzA[x + 1][y]) + Math.abs(yCA[x + 1]))))
                                                    * yIncInv;
                                        }
                                        pi[0] += 8;
                                        break;
                                    }
                                    case 0b110:
                                    case 0b1001: {
                                        // Bottom and top
                                        o[0][pi[0]] = (float) (x + Math.abs(v2) / (Math.abs(zzA[x][y]) + Math.
                                                abs(zzA[x + 1][y]))) * xIncInv;
                                        o[0][pi[0] + 1] = screenHeight - y * yIncInv;
                                        o[0][pi[0] + 2] = (float) (x + Math.abs(yCA[x]) / (Math.abs(yCA[x])
                                                + Math.abs(yCA[x + 1]))) * xIncInv;
                                        o[0][pi[0] + 3] = screenHeight - yf * yIncInv;
                                        pi[0] += 4;
                                        break;
                                    }
                                    case 0b111:
                                    case 0b1000: {
                                        // Top and left
                                        o[0][pi[0]] = (float) (x + Math.abs(yCA[x]) / (Math.abs(yCA[x])
                                                + Math.abs(yCA[x + 1]))) * xIncInv;
                                        o[0][pi[0] + 1] = screenHeight - yf * yIncInv;
                                        o[0][pi[0] + 2] = x * xIncInv;
                                        o[0][pi[0] + 3] = screenHeight - (float) (y + difference * (Math.abs(zzA[x][y])
                                                / (Math.abs(zzA[x][y]) + Math.abs(yCA[x])))) * yIncInv;
                                        pi[0] += 4;
                                        break;
                                    }
                                    default: {
                                        break;
                                    }
                                }
                            }
                            // Upper half of the row, above y = 0.
                            float percentage = 1 - difference;
                            // Upper half of the second set, scaled by percentage from the yf line,
                            // just like the first set's upper half.
                            for (int x = 0; x < xsize; x++) {
                                // Upper half of the second set. The bottom corners for the sign
                                // bits come from xCA.
                                double v2 = xCA[x];
                                int vc = (v2 > 0) ? 1 : 0;
                                double v2b = xCA[x + 1];
                                vc += (v2b > 0) ? 0b10 : 0b00;
                                double v2c = zzA[x + 1][y + 1];
                                vc += (v2c > 0) ? 0b100 : 0b00;
                                double v2d = zzA[x][y + 1];
                                vc += (v2d > 0) ? 0b1000 : 0b00;
                                // The bottom-edge points of this half lie on the yf line and are
                                // placed from the xCA pair. For example, xCA[x] = 2 and xCA[x + 1]
                                // = -2 give x + 0.5.
                                switch (vc) {
                                    case 0b01:
                                    case 0b1110: {
                                        // Bottom and left
                                        o[0][pi[0]] = (float) (x + Math.abs(xCA[x]) / (Math.abs(xCA[x]) + Math.
                                                abs(xCA[x + 1]))) * xIncInv;
                                        o[0][pi[0] + 1] = screenHeight - yf * yIncInv;
                                        o[0][pi[0] + 2] = x * xIncInv;
                                        o[0][pi[0] + 3] = screenHeight - (float) (yf + percentage * (Math.abs(xCA[x])
                                                / (Math.abs(xCA[x]) + Math.abs(zzA[x][y + 1])))) * yIncInv;
                                        pi[0] += 4;
                                        break;
                                    }
                                    case 0b10:
                                    case 0b1101: {
                                        // Bottom and right
                                        o[0][pi[0]] = (float) (x + Math.abs(xCA[x]) / (Math.abs(xCA[x]) + Math.
                                                abs(xCA[x + 1]))) * xIncInv;
                                        o[0][pi[0] + 1] = screenHeight - yf * yIncInv;
                                        o[0][pi[0] + 2] = (x + 1) * xIncInv;
                                        o[0][pi[0] + 3] = screenHeight - (float) (yf + percentage * (Math.abs(xCA[x + 1])
                                                / (Math.abs(xCA[x + 1]) + Math.abs(zzA[x + 1][y + 1])))) * yIncInv;
                                        pi[0] += 4;
                                        break;
                                    }
                                    case 0b11:
                                    case 0b1100: {
                                        // Left and right
                                        o[0][pi[0]] = x * xIncInv;
                                        o[0][pi[0] + 1] = screenHeight - (float) (yf + percentage * (Math.abs(xCA[x])
                                                / (Math.abs(xCA[x]) + Math.abs(zzA[x][y + 1])))) * yIncInv;
                                        o[0][pi[0] + 2] = (x + 1) * xIncInv;
                                        o[0][pi[0] + 3] = screenHeight - (float) (yf + percentage * (Math.abs(xCA[x + 1])
                                                / (Math.abs(xCA[x + 1]) + Math.abs(zzA[x + 1][y + 1])))) * yIncInv;
                                        pi[0] += 4;
                                        break;
                                    }
                                    case 0b100:
                                    case 0b1011: {
                                        // Top and right
                                        o[0][pi[0]] = (float) (x + Math.abs(v2d) / (Math.abs(zzA[x][y + 1]) + Math.
                                                abs(zzA[x + 1][y + 1]))) * xIncInv;
                                        o[0][pi[0] + 1] = screenHeight - (y + 1) * yIncInv;
                                        o[0][pi[0] + 2] = (x + 1) * xIncInv;
                                        o[0][pi[0] + 3] = screenHeight - (float) (yf + percentage * (Math.abs(xCA[x + 1])
                                                / (Math.abs(xCA[x + 1]) + Math.abs(zzA[x + 1][y + 1])))) * yIncInv;
                                        pi[0] += 4;
                                        break;
                                    }
                                    case 0b101:
                                    case 0b1010: {
                                        // Saddle: the sign of the corner sum picks the pairing.
                                        double v1p = xCA[x] + xCA[x + 1] + v2c + v2d;
                                        // The centre estimate here is built from xCA[x], xCA[x +
                                        // 1] and the two zzA values on row line y + 1.
                                        if ((v1p > 0 && vc == 0b101) || (v1p <= 0 && vc == 0b1010)) {
                                            o[0][pi[0]] = (float) (x + Math.abs(xCA[x]) / (Math.abs(xCA[x]) + Math.
                                                    abs(xCA[x + 1]))) * xIncInv;
                                            o[0][pi[0] + 1] = screenHeight - yf * yIncInv;
                                            o[0][pi[0] + 2] = (x + 1) * xIncInv;
                                            o[0][pi[0] + 3] = screenHeight - (float) (yf + percentage * (Math.abs(
                                                    xCA[x + 1]) / (Math.abs(xCA[x + 1]) + Math.abs(zzA[x + 1][y + 1]))))
                                                    * yIncInv;
                                            o[0][pi[0] + 4] = (float) (x + Math.abs(zzA[x][y + 1]) / (Math.abs(
                                                    zzA[x][y + 1]) + Math.abs(zzA[x + 1][y + 1]))) * xIncInv;
                                            o[0][pi[0] + 5] = screenHeight - (y + 1) * yIncInv;
                                            o[0][pi[0] + 6] = x * xIncInv;
                                            o[0][pi[0] + 7] = screenHeight - (float) (yf + percentage * (Math.abs(
                                                    xCA[x]) / (Math.abs(xCA[x]) + Math.abs(zzA[x][y + 1])))) * yIncInv;
                                        } else {
                                            o[0][pi[0]] = (float) (x + Math.abs(xCA[x]) / (Math.abs(xCA[x]) + Math.
                                                    abs(xCA[x + 1]))) * xIncInv;
                                            o[0][pi[0] + 1] = screenHeight - yf * yIncInv;
                                            o[0][pi[0] + 2] = x * xIncInv;
                                            o[0][pi[0] + 3] = screenHeight - (float) (yf + percentage * (Math.abs(
                                                    xCA[x]) / (Math.abs(xCA[x]) + Math.abs(zzA[x][y + 1])))) * yIncInv;
                                            o[0][pi[0] + 4] = (float) (x + Math.abs(zzA[x][y + 1]) / (Math.abs(
                                                    zzA[x][y + 1]) + Math.abs(zzA[x + 1][y + 1]))) * xIncInv;
                                            o[0][pi[0] + 5] = screenHeight - (y + 1) * yIncInv;
                                            o[0][pi[0] + 6] = (x + 1) * xIncInv;
                                            o[0][pi[0] + 7] = screenHeight - (float) (yf + percentage * (Math.abs(
                                                    xCA[x + 1]) / (Math.abs(xCA[x + 1]) + Math.abs(zzA[x + 1][y + 1]))))
                                                    * yIncInv;
                                        }
                                        pi[0] += 8;
                                        break;
                                    }
                                    case 0b110:
                                    case 0b1001: {
                                        // Bottom and top
                                        o[0][pi[0]] = (float) (x + Math.abs(xCA[x]) / (Math.abs(xCA[x]) + Math.
                                                abs(xCA[x + 1]))) * xIncInv;
                                        o[0][pi[0] + 1] = screenHeight - yf * yIncInv;
                                        o[0][pi[0] + 2] = (float) (x + Math.abs(zzA[x][y + 1]) / (Math.abs(zzA[x][y + 1])
                                                + Math.abs(zzA[x + 1][y + 1]))) * xIncInv;
                                        o[0][pi[0] + 3] = screenHeight - (y + 1) * yIncInv;
                                        pi[0] += 4;
                                        break;
                                    }
                                    case 0b111:
                                    case 0b1000: {
                                        // Top and left
                                        o[0][pi[0]] = (float) (x + Math.abs(v2d) / (Math.abs(zzA[x][y + 1]) + Math.
                                                abs(zzA[x + 1][y + 1]))) * xIncInv;
                                        o[0][pi[0] + 1] = screenHeight - (y + 1) * yIncInv;
                                        o[0][pi[0] + 2] = x * xIncInv;
                                        o[0][pi[0] + 3] = screenHeight - (float) (yf + percentage * (Math.abs(xCA[x])
                                                / (Math.abs(xCA[x]) + Math.abs(zzA[x][y + 1])))) * yIncInv;
                                        pi[0] += 4;
                                        break;
                                    }
                                    default: {
                                        break;
                                    }
                                }
                            }
                        } else {
                            // Second set, ordinary row: the same full-row table as the first set,
                            // with every corner from zzA.
                            for (int x = 0; x < xsize; x++) {
                                double v2 = zzA[x][y];
                                int vc = (v2 > 0) ? 1 : 0;
                                double v2b = zzA[x + 1][y];
                                vc += (v2b > 0) ? 0b10 : 0b00;
                                double v2c = zzA[x + 1][y + 1];
                                vc += (v2c > 0) ? 0b100 : 0b00;
                                double v2d = zzA[x][y + 1];
                                vc += (v2d > 0) ? 0b1000 : 0b00;
                                switch (vc) {
                                    case 0b01:
                                    case 0b1110: {
                                        // Bottom and left
                                        o[0][pi[0]] = (float) (x + Math.abs(v2) / (Math.abs(zzA[x][y]) + Math.
                                                abs(zzA[x + 1][y]))) * xIncInv;
                                        o[0][pi[0] + 1] = screenHeight - y * yIncInv;
                                        o[0][pi[0] + 2] = x * xIncInv;
                                        o[0][pi[0] + 3] = screenHeight - (float) (y + Math.abs(zzA[x][y]) / (Math.abs(
                                                zzA[x][y]) + Math.abs(zzA[x][y + 1]))) * yIncInv;
                                        pi[0] += 4;
                                        break;
                                    }
                                    case 0b10:
                                    case 0b1101: {
                                        // Bottom and right
                                        o[0][pi[0]] = (float) (x + Math.abs(v2) / (Math.abs(zzA[x][y]) + Math.
                                                abs(zzA[x + 1][y]))) * xIncInv;
                                        o[0][pi[0] + 1] = screenHeight - y * yIncInv;
                                        o[0][pi[0] + 2] = (x + 1) * xIncInv;
                                        o[0][pi[0] + 3] = screenHeight - (float) (y + Math.abs(zzA[x + 1][y]) / (Math.abs(
                                                zzA[x + 1][y]) + Math.abs(zzA[x + 1][y + 1]))) * yIncInv;
                                        pi[0] += 4;
                                        break;
                                    }
                                    case 0b11:
                                    case 0b1100: {
                                        // Left and right
                                        o[0][pi[0]] = x * xIncInv;
                                        o[0][pi[0] + 1] = screenHeight - (float) (y + Math.abs(v2) / (Math.abs(zzA[x][y])
                                                + Math.abs(zzA[x][y + 1]))) * yIncInv;
                                        o[0][pi[0] + 2] = (x + 1) * xIncInv;
                                        o[0][pi[0] + 3] = screenHeight - (float) (y + Math.abs(zzA[x + 1][y]) / (Math.abs(
                                                zzA[x + 1][y]) + Math.abs(zzA[x + 1][y + 1]))) * yIncInv;
                                        pi[0] += 4;
                                        break;
                                    }
                                    case 0b100:
                                    case 0b1011: {
                                        // Top and right
                                        o[0][pi[0]] = (float) (x + Math.abs(v2d) / (Math.abs(zzA[x][y + 1]) + Math.
                                                abs(zzA[x + 1][y + 1]))) * xIncInv;
                                        o[0][pi[0] + 1] = screenHeight - (y + 1) * yIncInv;
                                        o[0][pi[0] + 2] = (x + 1) * xIncInv;
                                        o[0][pi[0] + 3] = screenHeight - (float) (y + Math.abs(zzA[x + 1][y]) / (Math.abs(
                                                zzA[x + 1][y]) + Math.abs(zzA[x + 1][y + 1]))) * yIncInv;
                                        pi[0] += 4;
                                        break;
                                    }
                                    case 0b101:
                                    case 0b1010: {
                                        // Saddle: the sign of the corner sum picks the pairing.
                                        double v1p = v2 + v2b + v2c + v2d;
                                        // Example: corners -1, 2, -1, 2 give pattern 0b1010 and
                                        // sum 2 > 0, so the else branch runs. It cuts off the
                                        // bottom left and top right corners, the negative ones
                                        // here, and leaves the positive pair joined through the
                                        // centre.
                                        if ((v1p > 0 && vc == 0b101) || (v1p <= 0 && vc == 0b1010)) {
                                            o[0][pi[0]] = (float) (x + Math.abs(v2) / (Math.abs(zzA[x][y]) + Math.
                                                    abs(zzA[x + 1][y]))) * xIncInv;
                                            o[0][pi[0] + 1] = screenHeight - y * yIncInv;
                                            o[0][pi[0] + 2] = (x + 1) * xIncInv;
                                            o[0][pi[0] + 3] = screenHeight - (float) (y + Math.abs(zzA[x + 1][y]) / (
                                                    Math.abs(zzA[x + 1][y]) + Math.abs(zzA[x + 1][y + 1]))) * yIncInv;
                                            o[0][pi[0] + 4] = (float) (x + Math.abs(zzA[x][y + 1]) / (Math.abs(
                                                    zzA[x][y + 1]) + Math.abs(zzA[x + 1][y + 1]))) * xIncInv;
                                            o[0][pi[0] + 5] = screenHeight - (y + 1) * yIncInv;
                                            o[0][pi[0] + 6] = x * xIncInv;
                                            o[0][pi[0] + 7] = screenHeight - (float) (y + Math.abs(zzA[x][y]) / (Math.
                                                    abs(zzA[x][y]) + Math.abs(zzA[x][y + 1]))) * yIncInv;
                                        } else {
                                            o[0][pi[0]] = (float) (x + Math.abs(v2) / (Math.abs(zzA[x][y]) + Math.
                                                    abs(zzA[x + 1][y]))) * xIncInv;
                                            o[0][pi[0] + 1] = screenHeight - y * yIncInv;
                                            o[0][pi[0] + 2] = x * xIncInv;
                                            o[0][pi[0] + 3] = screenHeight - (float) (y + Math.abs(zzA[x][y]) / (Math.
                                                    abs(zzA[x][y]) + Math.abs(zzA[x][y + 1]))) * yIncInv;
                                            o[0][pi[0] + 4] = (float) (x + Math.abs(zzA[x][y + 1]) / (Math.abs(
                                                    zzA[x][y + 1]) + Math.abs(zzA[x + 1][y + 1]))) * xIncInv;
                                            o[0][pi[0] + 5] = screenHeight - (y + 1) * yIncInv;
                                            o[0][pi[0] + 6] = (x + 1) * xIncInv;
                                            o[0][pi[0] + 7] = screenHeight - (float) (y + Math.abs(zzA[x + 1][y]) / (
                                                    Math.abs(zzA[x + 1][y]) + Math.abs(zzA[x + 1][y + 1]))) * yIncInv;
                                        }
                                        pi[0] += 8;
                                        break;
                                    }
                                    case 0b110:
                                    case 0b1001: {
                                        // Bottom and top
                                        o[0][pi[0]] = (float) (x + Math.abs(v2) / (Math.abs(zzA[x][y]) + Math.
                                                abs(zzA[x + 1][y]))) * xIncInv;
                                        o[0][pi[0] + 1] = screenHeight - y * yIncInv;
                                        o[0][pi[0] + 2] = (float) (x + Math.abs(zzA[x][y + 1]) / (Math.abs(zzA[x][y + 1])
                                                + Math.abs(zzA[x + 1][y + 1]))) * xIncInv;
                                        o[0][pi[0] + 3] = screenHeight - (y + 1) * yIncInv;
                                        pi[0] += 4;
                                        break;
                                    }
                                    case 0b111:
                                    case 0b1000: {
                                        // Top and left
                                        o[0][pi[0]] = (float) (x + Math.abs(v2d) / (Math.abs(zzA[x][y + 1]) + Math.
                                                abs(zzA[x + 1][y + 1]))) * xIncInv;
                                        o[0][pi[0] + 1] = screenHeight - (y + 1) * yIncInv;
                                        o[0][pi[0] + 2] = x * xIncInv;
                                        o[0][pi[0] + 3] = screenHeight - (float) (y + Math.abs(zzA[x][y]) / (Math.abs(
                                                zzA[x][y]) + Math.abs(zzA[x][y + 1]))) * yIncInv;
                                        pi[0] += 4;
                                        break;
                                    }
                                    default: {
                                        break;
                                    }
                                }
                            }
                        }

                        // Make sure array has enough room.
                        if (o[0].length - pi[0] < xsize * 10) {
                            // Second check for the same row, made after the second set has been
                            // appended. The next row's first pass therefore again starts with at
                            // least 10 * xsize floats free.
                            float[] newOut = new float[o[0].length + xsize * 10];
                            System.arraycopy(o[0], 0, newOut, 0, pi[0]);
                            o[0] = newOut;
                        }
                    }
                }
            }
        }
        // Total floats across all buffers. Only the first pi[j] entries of each o[j] hold data;
        // the rest is spare capacity.
        int length = 0;
        for (int j = 0; j < threadNumber; j++) {
            length += pi[j];
        }
        // Length 0 when no cell in any row had corners on both sides.
        float[] mesh = new float[length];
        int where = 0;
        // Buffers are joined in index order. In the threaded path each buffer holds whichever rows
        // its thread took, so segment order can change between runs while the segments themselves
        // stay the same. Cells write whole segments of 4 floats, so no segment spans two buffers.
        for (int j = 0; j < threadNumber; j++) {
            System.arraycopy(o[j], 0, mesh, where, pi[j]);
            where += pi[j];
        }
        // Every 4 floats form one segment, x1, y1, x2, y2, in pixels. x runs from 0 to
        // screenWidth, and y is measured down from the top, with grid row 0 at screenHeight.
        return mesh;
    }


    // Returns 0, 1, 2 and so on, one value per call. Because the method is synchronized, reading
    // and bumping counter happen as one step and no index is given out twice. Values keep rising
    // past the row count, one extra for each worker as it meets its stop value.
    public synchronized int nextId() {
        int old = counter;
        counter++;
        return old;
    }

    /**
     * Worker that computes the contour segments for its share of the rows.
     */
    public class MeshWorker implements Runnable {

        /**
         * Receives zz. grid[a][b] is the sample at column a on row line b, and is read for a up to
         * cellCount and b up to cols.
         */
        double[][] grid;
        /**
         * Receives xC. It is read only in the split row, as the bottom corners of that row's upper
         * half on the world y = 0 line.
         */
        double[] rowLevels;
        /**
         * Receives yC. It is read only in the split row, as the top corners of that row's lower
         * half.
         */
        double[] colLevels;
        /**
         * Receives zzA. It is null when the second set was not requested or its sampling threw,
         * and the second pass then does not run.
         */
        double[][] heightsAlt;
        /**
         * Receives xCA, which is null under the same conditions as heightsAlt. The upper half of
         * the second set's split row reads it.
         */
        double[] secondRowLevels;
        /**
         * Receives yCA, which is null under the same conditions. The lower half of the second
         * set's split row reads it.
         */
        double[] secondColLevels;
        /**
         * The shared o array. This worker writes only out[bufferIndex] and may swap it for a
         * larger copy, which buildMesh reads after join.
         */
        float[][] out;
        /**
         * xIncInv, pixels per grid column. Grid positions along a row are multiplied by it.
         */
        float cellSize;
        /**
         * yIncInv, pixels per grid row. Row positions are multiplied by it before being subtracted
         * from baseline.
         */
        float offset;
        /**
         * xsize, the number of cells across each row. It also sets the growth margin of cellCount
         * * 10 floats.
         */
        int cellCount;
        /**
         * ysize, the number of rows. An index from nextId at or above it ends the loop in run.
         */
        int cols;
        /**
         * The shared pi array. counts[bufferIndex] is both this worker's float count and its next
         * write index.
         */
        int[] counts;
        /**
         * The worker's own index j. It selects its slot in out and counts, so no two workers write
         * to the same buffer.
         */
        int bufferIndex;
        int baseline;
        double minX;
        /**
         * yinc, the world height of one row. Its sign decides whether any row can pass the split
         * test.
         */
        double step;

        /**
         * Stores the arguments as given, so the arrays stay shared with buildMesh and the other
         * workers rather than copied.
         */
        public MeshWorker(double[][] grid, double[] rowLevels, double[] colLevels, double[][] altGrid,
                          double[] secondRowLevels, double[] secondColLevels, float[][] out, float cellSize,
                          float offset, int cellCount, int cols, int[] counts, int bufferIndex, int baseline,
                          double minX, double step) {
            this.grid = grid;
            this.rowLevels = rowLevels;
            this.colLevels = colLevels;
            this.heightsAlt = altGrid;
            this.secondRowLevels = secondRowLevels;
            this.secondColLevels = secondColLevels;
            this.out = out;
            this.cellSize = cellSize;
            this.offset = offset;
            this.cellCount = cellCount;
            this.cols = cols;
            this.counts = counts;
            this.bufferIndex = bufferIndex;
            this.baseline = baseline;
            this.minX = minX;
            this.step = step;
        }

        /**
         * Takes rows one at a time from nextId until it gets an index at or above cols. For each
         * row it builds the first set's segments and then, when enabled, the second set's, with
         * the same table and interpolation as the inline path. Rows are shared out as workers ask
         * for them, so a faster worker processes more rows and the assignment differs between
         * runs.
         */
        @Override
        public void run() {
            // Resets only this worker's count. The old buffer contents stay in place and are
            // overwritten from index 0.
            counts[bufferIndex] = 0;
            while (true) {
                int b;
                // The synchronized call hands b to this worker alone, so each row is built exactly
                // once across all workers.
                b = nextId();
                // Stop test: with cols = 50 and 4 workers, the values 50 to 53 end the four loops.
                if (b >= cols)
                    break;
                // World y at the bottom (tl) and top (tr) of row b, the same quantities as v1 and
                // v3 in buildMesh.
                double tl = minX + (double) b * step;
                double tr = minX + (double) (b + 1) * step;

                
                // Same split test as buildMesh: row b straddles world y = 0 when its bottom is
                // negative and its top is zero or above.
                if(tl<0&&tr>=0){
                    // the column holds the zero crossing of the x range: split it at xl
                    float yl = (float) ((-tl)/(-tl+tr));
                    // yl is the share of row b below world y = 0, and xl is the row position of
                    // that line. For example, b = 3 and yl = 0.25 give xl = 3.25.
                    float xl = b+yl;
                    for (int a = 0; a < cellCount; a++) {

                        // Lower half: the bottom corners come from grid on row line b, and the top
                        // corners from colLevels on the xl line. Bits 1, 2, 4 and 8 are bottom
                        // left, bottom right, top right and top left, with > 0 as the test.
                        int xCase = 0;
                        if (grid[a][b] > 0)
                            xCase += 1;
                        if (grid[a + 1][b] > 0)
                            xCase += 2;
                        if (colLevels[a + 1] > 0)
                            xCase += 4;
                        if (colLevels[a] > 0)
                            xCase += 8;

                        // The cases are listed in a different order than in buildMesh, but each
                        // pattern emits the same segment. 7 and 8 cut the top left, 1 and 14 the
                        // bottom left, 2 and 13 the bottom right, and 4 and 11 the top right. 3
                        // and 12 run left to right, 6 and 9 run bottom to top, and 5 and 10 are
                        // the saddle.
                        switch (xCase) {

                        case 7:
                        case 8:
                            // The top-edge point lies on the xl line and is placed from the
                            // colLevels pair; the left-edge point is scaled by yl. For example,
                            // colLevels[a] = 1 and colLevels[a + 1] = -3 put the top point at a +
                            // 0.25.
                            out[bufferIndex][counts[bufferIndex]] = (float) (a + Math.abs(colLevels[a]) / (Math.abs(colLevels[a]) + Math.abs(colLevels[a + 1]))) * cellSize;
                            out[bufferIndex][counts[bufferIndex] + 1] = baseline - xl * offset;
                            
                            out[bufferIndex][counts[bufferIndex] + 2] = cellSize * a;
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
                            // Top right corner alone: a top-edge point on the xl line, then a
                            // right-edge point between grid[a + 1][b] and colLevels[a + 1], scaled
                            // by yl.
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
                            // Example: grid[a][b] = -2, grid[a + 1][b] = 1, colLevels[a + 1] = -2
                            // and colLevels[a] = 1 give pattern 10 and sum -2. The first branch
                            // therefore runs and cuts off the bottom right and top left corners,
                            // the positive ones here.
                            if (((grid[a][b] + grid[a + 1][b] + colLevels[a + 1] + colLevels[a]) > 0 && xCase == 5)
                                    || ((grid[a][b] + grid[a + 1][b] + colLevels[a + 1] + colLevels[a]) <= 0 && xCase == 10)) {
                                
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
                    // yr is the height share of the upper half. With yl = 0.25 it is 0.75, so
                    // upper-half vertical points lie between xl and xl + 0.75.
                    float yr = 1-yl;
                    for (int c = 0; c < cellCount; c++) {

                        int xCase = 0;

                        // Upper half: the bottom corners come from rowLevels on the xl line, and
                        // the top corners from grid on row line b + 1.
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
                            // Left-edge point of the upper half: xl plus yr times the fraction
                            // from rowLevels[c] toward grid[c][b + 1]. For example, rowLevels[c] =
                            // -1 and grid[c][b + 1] = 3 give xl + 0.25 * yr.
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
                            // The bottom point lies on the xl line and is placed from the
                            // rowLevels pair. The top point lies on row line b + 1 and is placed
                            // from the grid pair.
                            out[bufferIndex][counts[bufferIndex]] = (float) (c + Math.abs(rowLevels[c]) / (Math.abs(rowLevels[c]) + Math.abs(rowLevels[c + 1]))) * cellSize;
                            out[bufferIndex][counts[bufferIndex] + 1] = baseline - xl * offset;
                            out[bufferIndex][counts[bufferIndex] + 2] = (float) (c + Math.abs(grid[c][b + 1]) / (Math.abs(grid[c][b + 1]) + Math.abs(grid[c + 1][b + 1]))) * cellSize;
                            out[bufferIndex][counts[bufferIndex] + 3] = baseline - (b + 1) * offset;
                            counts[bufferIndex] += 4;
                            break;
                        case 5:
                        case 10:
                            // The upper half's centre estimate adds both rowLevels values and both
                            // grid values on row line b + 1, with the same branch meanings as the
                            // lower half.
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
                    // Ordinary row: all four corners come from grid, and vertical edges span a
                    // full row, so interpolated heights are b plus an unscaled fraction.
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

                        // Here the cases appear with 7 and 8 last, but each pattern still maps to
                        // the same segment.
                        switch (xCase) {

                        case 1:
                        case 14:
                            out[bufferIndex][counts[bufferIndex]] = (float) (a + Math.abs(grid[a][b]) / (Math.abs(grid[a][b]) + Math.abs(grid[a + 1][b]))) * cellSize;
                            out[bufferIndex][counts[bufferIndex] + 1] = baseline - b * offset;
                            out[bufferIndex][counts[bufferIndex] + 2] = cellSize * a;
                            // Left-edge crossing: grid[a][b] = 1 and grid[a][b + 1] = -1 give b +
                            // 0.5, which is pixel baseline - (b + 0.5) * offset.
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
                            // Example: corners 1, -3, 1, -3 (bottom left, bottom right, top right,
                            // top left) give pattern 5 and sum -4. The else branch therefore cuts
                            // off the bottom left and top right corners, each positive one on its
                            // own.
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
                    // The margin is cellCount * 10 floats, while a pass over an ordinary row adds
                    // at most 8 per cell. The larger array is stored back into the shared out
                    // array, which is how buildMesh finds it after join.
                    float[] tmp = new float[out[bufferIndex].length + cellCount * 10];
                    System.arraycopy(out[bufferIndex], 0, tmp, 0, counts[bufferIndex]);
                    out[bufferIndex] = tmp;
                }
                
                
                // The second grid is processed only when the outer appendOnly flag is set and
                // heightsAlt, secondRowLevels and secondColLevels are all non-null. Its segments
                // are appended after the first grid's segments for the same column, in the same
                // buffer.
                if (appendOnly && heightsAlt != null && (secondRowLevels != null & secondColLevels != null)) {
                    
                    

                    // Same split test and the same yl and xl as the first set. The second set's
                    // segments for row b follow the first set's segments in this worker's buffer.
                    if(tl<0&&tr>=0){
                        // the column holds the zero crossing of the x range: split it at xl
                        float yl = (float) ((-tl)/(-tl+tr));
                        float xl = b+yl;
                        for (int a = 0; a < cellCount; a++) {

                            int xCase = 0;
                            // Lower half of the second set: the corners are heightsAlt on row line
                            // b and secondColLevels on the xl line.
                            if (heightsAlt[a][b] > 0)
                                xCase += 1;
                            if (heightsAlt[a + 1][b] > 0)
                                xCase += 2;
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
                                // Second-set saddle in the lower half. The sum uses heightsAlt and
                                // secondColLevels, with the same branch meanings as the first set.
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
                        
                        // The second set's upper half, scaled by yr from the xl line.
                        float yr = 1-yl;
                        for (int c = 0; c < cellCount; c++) {

                            int xCase = 0;

                            // Bottom corners come from secondRowLevels on the xl line, and top
                            // corners from heightsAlt on row line b + 1.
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
                                // Saddle in the second set's upper half. The sum adds both
                                // secondRowLevels values and both heightsAlt values on row line b
                                // + 1.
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
                        // Ordinary row of the second set, with all four corners from heightsAlt.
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
                                // Example: heightsAlt corners -1, 2, -1, 2 give pattern 10 and sum
                                // 2. The else branch therefore cuts off the bottom left and top
                                // right corners, and the positive pair stays joined through the
                                // centre.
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
                        // This growth comes after the second set, so the next row taken from
                        // nextId again starts with at least cellCount * 10 floats free in
                        // out[bufferIndex].
                        float[] tmp = new float[out[bufferIndex].length + cellCount * 10];
                        System.arraycopy(out[bufferIndex], 0, tmp, 0, counts[bufferIndex]);
                        out[bufferIndex] = tmp;
                    }
                    
                
                    
                }
            }
        }
    }
}
