package app.math;

import android.os.Looper;
import contour.ExpressionParser3;
import exact.RealNumber;

import zaltara.graphmaker.Graph3DActivity;
import zaltara.graphmaker.GraphActivity;

// Numeric grid builders for graphing and probability distribution helpers.
public abstract class DistributionMath {
    /**** Discrete Distributions ****/

    // Number of ordered selections of k items out of n: n! / (n - k)!
    public static double binomial(double n, double k) {
        // Must be positive integer values of n and k
        if (n < 0 || k < 0 || k > n || (n % 1) != 0 || (k % 1) != 0)
            return Double.NaN;

        // Test for small value of n in table
        if (n < 15)
            return FactorialTable.values[(int)n] / FactorialTable.values[(int)(n - k)];

        // Log-Gamma fast method
        double result = Math.exp(logGamma(n + 1) - logGamma(n - k + 1));
        // Round the result when it fits in a long
        if (result <= Long.MAX_VALUE)
            return Math.round(result);
        else
            return result;
    }

    // Get the probability mass of the negative binomial distribution
    public static double binomialPmf(double r, double p, double k) {
        // Error checking
        if (p < 0 || p > 1 || (r % 1) != 0 || r < 1)
            return Double.NaN;
        // Negative k is rejected before flooring, so k = -0.5 gives 0 rather than being floored to
        // -1.
        if (k < 0)
            return 0;

        // Floor parameters
        k = Math.floor(k);

        // Working in logs keeps large binomial factors from overflowing before the powers shrink
        // them. With p = 1 the term r * log(0) is negative infinity, so the result is 0. With p =
        // 0 and k = 0 it is 0 * log(0), which is NaN.
        double value = Math.exp(logBinomial(k + r - 1, k) + k * Math.log(p) + r * Math.log(1 - p));
        return value;
    }

    // Get the cumulative probability of the negative binomial distribution
    public static double binomialTail(double n, double p, double k, boolean complement) {
        // Error checking
        if (p < 0 || p > 1 || (n % 1) != 0 || n < 1)
            return Double.NaN;
        if (k < 0)
            return 0;

        // Floor parameter
        k = Math.floor(k);

        // Use a Normal approximation for large values of n or k
        double result;
        // Above 1e6 a normal approximation replaces the beta form, with mean n p / (1 - p),
        // variance n p / (1 - p)^2, and a 0.5 continuity correction on k.
        if (Math.max(n, k) > 1e6) {
            double u = n * p;
            double v = 1 - p;
            result = normalCdf(u / v, u / (v * v), k + 0.5);
        }
        else
            result = Math.min(1, Math.max(0, 1 - betaCdf(p, k + 1, n, complement)));
        // Only the complement is rounded to 10 significant digits.
        if (complement)
            result = roundSignificant(result, 10);
        return result;
    }

    /**** Continuous Distributions ****/
    public static double normalPdf(double mean, double variance, double x) {
        // The density is scaled by 1/sigma. A negative variance gives NaN through the square root.
        return 1 / Math.sqrt(variance) * standardNormalPdf((x - mean) / Math.sqrt(variance));
    }

    public static double normalCdf(double mean, double variance, double x) {
       // The clamp keeps rounding in the standard CDF from leaving [0, 1].
       return Math.min(1, Math.max(0, standardNormalCdf((x - mean) / Math.sqrt(variance))));
    }

    /**** Multi-Threaded Graphing ****/
    public static double[][] surfaceGrid(ExpressionParser3 parser, double xmin, double ymin, double xmax, double ymax, int xnum, int ynum) {
        // Get the number of cores
        int numProcessors = Runtime.getRuntime().availableProcessors();
        // Integer division; the remainder goes to the last thread. With xnum = 10 and 4 cores this
        // gives 2, so rows are split as 0..2, 3..4, 5..6 and 7..10, each later thread starting one
        // past the previous end.
        int pointsPerProcessor = xnum / numProcessors;

        // Both endpoints are sampled, so there are xnum + 1 columns and ynum + 1 rows.
        double result[][] = new double[xnum + 1][ynum + 1];

        // An xnum or ynum of zero makes this step infinite or NaN.
        double xDelta = (xmax - xmin) / xnum;
        double yDelta = (ymax - ymin) / ynum;

        // Initialize threads
        SurfaceThread threads[] = new SurfaceThread[numProcessors];

        boolean running;

        // Spawns threads only if more than 1 core exists
        if (numProcessors > 1) {            // Set the first thread
            // Each thread gets parser.clone() rather than the shared parser.
            threads[0] = new SurfaceThread(parser.clone(), xmin, xDelta, ymin, yDelta, 0, pointsPerProcessor, ynum, result);

            // Create the middle (numProcessors-2) threads
            for (int i = 1; i < numProcessors - 1; i++) {
                threads[i] = new SurfaceThread(parser.clone(), xmin, xDelta, ymin, yDelta, pointsPerProcessor * i + 1, pointsPerProcessor * (i + 1),
                        ynum, result);
            }

            // Set the last thread
            threads[numProcessors - 1] = new SurfaceThread(parser.clone(), xmin, xDelta, ymin, yDelta, pointsPerProcessor * (numProcessors - 1) + 1,
                    xnum, ynum, result);

            // Run all the threads
            for (int i = 0; i < numProcessors; i++) {
                threads[i].start();
            }

            // Wait until all the threads have finished or the build has been cancelled
            running = false;
            // Despite its name, running becomes true only once every worker has finished, which
            // ends the wait loop.
            while (!running) {
                // Wait for 1ms so not using up too much CPU
                try {
                    Thread.sleep(1);
                } catch (Exception e) {
                }

                // If the build is cancelled...
                if (Looper.myLooper() != Looper.getMainLooper() && ((GraphActivity.ComputeThread) Thread.currentThread()).cancelled) {
                    // Tell all the threads to stop
                    for (int i = 0; i < numProcessors; i++) {
                        // The null check lets this loop run over the array in any state of setup.
                        if (threads[i] != null)
                            threads[i].stopped = true;
                    }

                    // Return an empty array
                    return new double[0][0];
                }

                // Check whether all the threads have finished
                running = !threads[0].isAlive();
                // The loop stops at the first live thread, leaving running false so polling
                // continues.
                for (int i = 1; i < numProcessors && running; i++) {
                    if (!threads[i].isAlive()) {
                        running = true;
                    } else {
                        running = false;
                    }
                }
            }
        } else {
            for (int i = 0; i <= xnum; i++) {
                for (int j = 0; j <= ynum; j++) {
                    try {
                        // On a single core every point is evaluated here, and a failing point
                        // becomes NaN instead of aborting the grid.
                        result[i][j] = parser.root.evaluate(xmin + i * xDelta, ymin + j * yDelta, 0);
                    } catch (Exception e) {
                        result[i][j] = Double.NaN;
                    }
                }

                // If the build is cancelled...
                if (Looper.myLooper() != Looper.getMainLooper() && ((GraphActivity.ComputeThread) Thread.currentThread()).cancelled)
                    return new double[0][0];
            }
        }

        // Checked again after the work so a cancel arriving during the last row still discards the
        // result. Off the main looper the current thread must be a GraphActivity.ComputeThread or
        // the cast throws.
        if (Looper.myLooper() != Looper.getMainLooper() && ((GraphActivity.ComputeThread) Thread.currentThread()).cancelled)
            return new double[0][0];
        else
            return result;
    }

    public static double[][] contourGrid(ExpressionParser3 parser, double xmin, double ymin, double xmax, double ymax, int xnum, int ynum, boolean r2theta, Double[] anglePoints, Double[] radiusPoints) {
        // Get the number of cores
        int numProcessors = Runtime.getRuntime().availableProcessors();
        int pointsPerProcessor = xnum / numProcessors;

        double result[][] = new double[xnum + 1][ynum + 1];

        double xDelta = (xmax - xmin) / xnum;
        double yDelta = (ymax - ymin) / ynum;

        // Initialize threads
        ContourThread threads[] = new ContourThread[numProcessors];

        boolean running;

        // Spawns threads only if more than 1 core exists
        if (numProcessors > 1) {            // Set the first thread
            // The contour workers receive the same anglePoints and radiusPoints arrays as the
            // single-core path.
            threads[0] = new ContourThread(parser.clone(), xmin, xDelta, ymin, yDelta, 0, pointsPerProcessor, ynum, result, r2theta, anglePoints, radiusPoints);

            // Create the middle (numProcessors-2) threads
            for (int i = 1; i < numProcessors - 1; i++) {
                threads[i] = new ContourThread(parser.clone(), xmin, xDelta, ymin, yDelta, pointsPerProcessor * i + 1, pointsPerProcessor * (i + 1),
                        ynum, result, r2theta, anglePoints, radiusPoints);
            }

            // Set the last thread
            threads[numProcessors - 1] = new ContourThread(parser.clone(), xmin, xDelta, ymin, yDelta, pointsPerProcessor * (numProcessors - 1) + 1,
                    xnum, ynum, result, r2theta, anglePoints, radiusPoints);

            // Run all the threads
            for (int i = 0; i < numProcessors; i++) {
                threads[i].start();
            }

            // Wait until all the threads have finished or the build has been cancelled
            running = false;
            while (!running) {
                // Wait for 1ms so not using up too much CPU
                try {
                    Thread.sleep(1);
                } catch (Exception e) {
                }

                // If the build is cancelled...
                if (Looper.myLooper() != Looper.getMainLooper() && ((GraphActivity.ComputeThread) Thread.currentThread()).cancelled) {
                    // Tell all the threads to stop
                    for (int i = 0; i < numProcessors; i++) {
                        if (threads[i] != null)
                            threads[i].stopped = true;
                    }

                    // Return an empty array
                    return new double[0][0];
                }

                // Check whether all the threads have finished
                running = !threads[0].isAlive();
                for (int i = 1; i < numProcessors && running; i++) {
                    if (!threads[i].isAlive()) {
                        running = true;
                    } else {
                        running = false;
                    }
                }
            }
        } else {
            int phiMul, rMul;
            double x, y, r, phi;
            for (int i = 0; i <= xnum; i++) {
                for (int j = 0; j <= ynum; j++) {
                    x = xmin + i * xDelta;
                    y = ymin + j * yDelta;

                    // Convert the xy to r, theta
                    r = Math.sqrt(x * x + y * y);

                    // Get theta
                    phi = Math.acos(x / r);

                    // Turn by a half turn and negate r for negative-radius functions
                    if (r2theta) {
                        // For negative-radius functions the point is reached by turning half a
                        // turn and negating r.
                        phi += Math.PI;
                        r = -r;
                    }

                    // Set phi = 0 if NaN
                    if (Double.isNaN(phi))
                        phi = 0;

                    // Use the lower half-plane angle when y is negative
                    if (y < 0)
                        phi = 2 * Math.PI - phi;

                    // Convert phi to the current angle unit
                    if (RealNumber.angleUnit == 0)
                        phi = phi * 180 / Math.PI;
                    else if (RealNumber.angleUnit == 2)
                        phi = phi * 200 / Math.PI;

                    // Calculate z value of function
                    phiMul = 1;
                    // Each multiplier flips sign once for every boundary at or below the value.
                    // The scan stops at the first larger boundary, so the arrays are expected in
                    // ascending order. With anglePoints {90, 180} and phi = 120, phiMul ends at
                    // -1.
                    rMul = 1;

                    // Find the phi and r multipliers: the sign flips for every point passed
                    for (int k = 0; k < anglePoints.length && !(phi < ((double) anglePoints[k])); k++)
                        phiMul *= -1;
                    for (int k = 0; k < radiusPoints.length && !(r < ((double) radiusPoints[k])); k++)
                        rMul *= -1;

                    // A point that throws is stored as NaN, so one bad point does not stop the
                    // grid.
                    try {
                        result[i][j] = parser.root.evaluate(r, phi, 0) * phiMul * rMul;
                    } catch (Exception e) {
                        result[i][j] = Double.NaN;
                    }
                }

                // If the build is cancelled...
                if (Looper.myLooper() != Looper.getMainLooper() && ((GraphActivity.ComputeThread) Thread.currentThread()).cancelled)
                    return new double[0][0];
            }
        }

        if (Looper.myLooper() != Looper.getMainLooper() && ((GraphActivity.ComputeThread) Thread.currentThread()).cancelled)
            return new double[0][0];
        else
            return result;
    }

    public static double[][][] grid3D(ExpressionParser3 parser, double xmin, double ymin, double zmin, double xmax, double ymax, double zmax, int num, boolean phi3d) {
        // Get the number of cores, using no more threads than grid steps
        int numProcessors = Runtime.getRuntime().availableProcessors();
        // Using no more threads than steps keeps pointsPerProcessor at least 1.
        if (numProcessors > num)
            numProcessors = num;
        int pointsPerProcessor = num / numProcessors;

        double result[][][] = new double[num + 1][num + 1][num + 1];

        double xDelta = (xmax - xmin) / num;
        double yDelta = (ymax - ymin) / num;
        double zDelta = (zmax - zmin) / num;

        // Initialize threads
        Grid3DThread threads[] = new Grid3DThread[numProcessors];

        boolean running;

        // Spawns threads only if more than 1 core exists
        if (numProcessors > 1) {            // Set the first thread
            // The first 3D worker uses the caller's parser, while the others get clones.
            threads[0] = new Grid3DThread(parser, xmin, xDelta, ymin, yDelta, zmin, zDelta, 0, pointsPerProcessor, num, result, phi3d);

            // Create the middle (numProcessors-2) threads
            for (int i = 1; i < numProcessors - 1; i++) {
                threads[i] = new Grid3DThread(parser.clone(), xmin, xDelta, ymin, yDelta, zmin, zDelta, pointsPerProcessor * i + 1, pointsPerProcessor * (i + 1),
                        num, result, phi3d);
            }

            // Set the last thread
            threads[numProcessors - 1] = new Grid3DThread(parser.clone(), xmin, xDelta, ymin, yDelta, zmin, zDelta, pointsPerProcessor * (numProcessors - 1) + 1,
                    num, num, result, phi3d);

            // Run all the threads
            for (int i = 0; i < numProcessors; i++) {
                threads[i].start();
            }

            // Wait until all the threads have finished or the build has been cancelled
            running = false;
            while (!running) {
                // Wait for 1ms so not using up too much CPU
                try {
                    Thread.sleep(1);
                } catch (Exception e) {
                }

                // If the build is cancelled...
                if (Looper.myLooper() != Looper.getMainLooper() && ((Graph3DActivity.GraphBuildTask) Thread.currentThread()).cancelRequested) {
                    // Tell all the threads to stop
                    for (int i = 0; i < numProcessors; i++) {
                        if (threads[i] != null)
                            threads[i].stopped = true;
                    }

                    // Return an empty array
                    return new double[0][0][0];
                }

                // Check whether all the threads have finished
                running = !threads[0].isAlive();
                for (int i = 1; i < numProcessors && running; i++) {
                    if (!threads[i].isAlive()) {
                        running = true;
                    } else {
                        running = false;
                    }
                }
            }
        } else {
            double x, y, z, r, theta, phi;
            for (int i = 0; i <= num; i++)
                for (int j = 0; j <= num; j++) {
                    for (int q = 0; q <= num; q++) {
                        // Get current x and y
                        x = xmin + i * xDelta;
                        y = ymin + j * yDelta;
                        z = zmin + q * zDelta;

                        // Get r and theta from current x and y
                        r = Math.sqrt(x * x + y * y);
                        // At the origin x / r is 0 / 0, so acos gives NaN, which is reset to 0
                        // below.
                        theta = Math.acos(x / r);

                        // Add pi to make phi 3D if sphereSurface function
                        if (phi3d)
                            theta += Math.PI;

                        // Set theta = 0 if NaN
                        if (Double.isNaN(theta))
                            theta = 0;

                        // Adjust theta to correct point
                        if (y < 0)
                            theta = 2 * Math.PI - theta;

                        // Convert theta to the current angle unit
                        if (RealNumber.angleUnit == 0)
                            theta = theta * 180 / Math.PI;
                        else if (RealNumber.angleUnit == 2)
                            theta = theta * 200 / Math.PI;

                        // Get r and phi
                        r = Math.sqrt(r * r + z * z);
                        // At the origin z / r is NaN as well, and phi is reset to 0 below.
                        phi = Math.acos(z / r);

                        // Adjust phi and r if phi 3D function
                        if (phi3d) {
                            phi = Math.PI - phi;
                            r = -r;
                        }

                        // Set phi = 0 if NaN
                        if (Double.isNaN(phi))
                            phi = 0;

                        // Convert phi to the current angle unit
                        if (RealNumber.angleUnit == 0)
                            phi = phi * 180 / Math.PI;
                        else if (RealNumber.angleUnit == 2)
                            phi = phi * 200 / Math.PI;

                        // Unlike the 2D grids, this call is not wrapped, so an exception from
                        // evaluate leaves grid3D.
                        result[i][j][q] = parser.root.evaluate(r, theta, phi);
                    }

                    // If the build is cancelled...
                    if (Looper.myLooper() != Looper.getMainLooper() && ((Graph3DActivity.GraphBuildTask) Thread.currentThread()).cancelRequested)
                        return new double[0][0][0];
                }
        }

        return result;
    }

    /**
     * The grid is square: both axes use xnum steps, and the y step comes from that same count.
     */
    public static double[][] polarGrid(ExpressionParser3 parser, double xmin, double ymin, double xmax, double ymax, int xnum, boolean inqi, boolean lplane) {
        double result[][] = new double[xnum + 1][xnum + 1];

        double xDelta = (xmax - xmin) / xnum;
        double yDelta = (ymax - ymin) / xnum;

        // phi is either zero or a full turn, oppPhi is a half turn, both in the current angle unit
        double phi = ((inqi && !lplane) || (!inqi && lplane)) ? 0 : 2 * Math.PI;
        double oppPhi;
        // In degrees phi is 0 or 360 and the half turn is 180. In gradians these are 0 or 400 and
        // 200. Otherwise radians are used.
        if (RealNumber.angleUnit == 0) {
            phi = phi * 180 / Math.PI;
            oppPhi = 180;
        } else if (RealNumber.angleUnit == 2) {
            phi = phi * 200 / Math.PI;
            oppPhi = 200;
        } else
            oppPhi = Math.PI;

        double r;

        // Get r and theta
        double theta;
        double x;
        double y;

        // Outermost loop for x-values
        for (int i = 0; i <= xnum; i++) {
            // Inner loop for y-values
            for (int j = 0; j <= xnum; j++) {
                x = xmin + i * xDelta;
                y = ymin + j * yDelta;

                r = Math.sqrt(x * x + y * y);
                // Here theta is measured from the y axis, acos(y / r), not from the x axis as in
                // the other grids.
                theta = Math.acos(y / r);
                if (lplane)
                    theta = Math.PI - theta;

                // Convert theta to the current angle unit
                if (RealNumber.angleUnit == 0)
                    theta = theta * 180 / Math.PI;
                else if (RealNumber.angleUnit == 2)
                    theta = theta * 200 / Math.PI;

                // Adjust theta and phi based on if the x value is positive
                if (x >= 0) {
                    // For x >= 0 the lower-plane case evaluates with a negated radius at the
                    // half-turn angle. The other cases use phi, or oppPhi for negative x.
                    if (lplane)
                        result[i][j] = parser.root.evaluate(-r, oppPhi, theta);
                    else
                        result[i][j] = parser.root.evaluate(r, phi, theta);
                } else {
                    if (lplane)
                        result[i][j] = parser.root.evaluate(-r, phi, theta);
                    else
                        result[i][j] = parser.root.evaluate(r, oppPhi, theta);
                }
            }

            // Cancellation is checked once per column of the outer loop.
            if (Looper.myLooper() != Looper.getMainLooper() && ((Graph3DActivity.GraphBuildTask) Thread.currentThread()).cancelRequested)
                return new double[0][0];
        }

        return result;
    }

    /**
     * As in polarGrid, one count xnum sets both axes. The raw x coordinate is passed as the radius
     * and y as the third argument.
     */
    public static double[][] polarGridSingle(ExpressionParser3 parser, double xmin, double ymin, double xmax, double ymax, int xnum, boolean lplane, boolean yplane) {
        double result[][] = new double[xnum + 1][xnum + 1];

        double xDelta = (xmax - xmin) / xnum;
        double yDelta = (ymax - ymin) / xnum;

        // phi is either zero or a full turn, oppPhi is a half turn, both in the current angle unit
        double phi = ((lplane && !yplane) || (!lplane && yplane)) ? 0 : 2 * Math.PI;
        double oppPhi;
        if (RealNumber.angleUnit == 0) {
            oppPhi = 180;
            phi = phi * oppPhi / Math.PI;
        } else if (RealNumber.angleUnit == 2) {
            oppPhi = 200;
            phi = phi * oppPhi / Math.PI;
        } else
            oppPhi = Math.PI;

        // Outermost loop for x-values
        for (int i = 0; i <= xnum; i++) {
            // Inner loop for y-values
            for (int j = 0; j <= xnum; j++) {
                // Adjust theta and phi based on if the x value is positive
                if ((xmin + i * xDelta) >= 0) {
                    // Negating a non-negative x with the half-turn angle reaches the same point
                    // from the opposite side.
                    if (yplane)
                        result[i][j] = parser.root.evaluate(-(xmin + i * xDelta), oppPhi, ymin + j * yDelta);
                    else
                        result[i][j] = parser.root.evaluate(xmin + i * xDelta, phi, ymin + j * yDelta);
                } else {
                    if (yplane)
                        result[i][j] = parser.root.evaluate(xmin + i * xDelta, phi, ymin + j * yDelta);
                    else
                        result[i][j] = parser.root.evaluate(-(xmin + i * xDelta), oppPhi, ymin + j * yDelta);
                }
            }

            // Cancellation is checked once per outer row, and an empty array is returned when it
            // is requested.
            if (Looper.myLooper() != Looper.getMainLooper() && ((Graph3DActivity.GraphBuildTask) Thread.currentThread()).cancelRequested)
                return new double[0][0];
        }

        return result;
    }
}
