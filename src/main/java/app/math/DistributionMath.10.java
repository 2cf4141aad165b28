package app.math;

import android.os.Looper;
import expr.Expression;

import contour.ExpressionParser3;
import exact.RealNumber;
import zaltara.graphmaker.Graph3DActivity;

public abstract class DistributionMath {

    /**
     * Samples z = f(x, y) on a (resolution + 1) x (resolution + 1) grid, maps z into [-1, 1]
     * and builds two triangles per grid cell. Returns an empty array when the calling render
     * thread was cancelled.
     */
    public static float[] buildMeshOverXY(ExpressionParser3 parser, double xMin, double yMin, double zMin, double xMax, double yMax, double zMax, int resolution) {
        // The thread count is capped at resolution so that rowsPerThread is at least 1. resolution
        // must be at least 1, or the division below divides by zero.
        int threadCount = Runtime.getRuntime().availableProcessors();
        if (threadCount > resolution) {
            threadCount = resolution;
        }
        // Rows are split so that each x index is written by exactly one sampler. Sampler 0 takes
        // 0..rowsPerThread inclusive, and sampler t takes t*rowsPerThread+1..(t+1)*rowsPerThread.
        // The last sampler runs to resolution and absorbs the remainder. For example, resolution
        // 10 on 4 threads gives rowsPerThread 2 and rows 0-2, 3-4, 5-6 and 7-10.
        int rowsPerThread = resolution / threadCount;
        // Each cell gets 2 triangles of 3 vertices with 3 floats each, so 18 floats per cell.
        float[] vertices = new float[resolution * resolution * 2 * 3 * 3];
        int gridSize = resolution + 1;
        // The first index is the x step and the second is the y step. The mesh loop below reads
        // grid[col][row] with col as the x index.
        float[][] grid = new float[gridSize][gridSize];
        double xStep = (xMax - xMin) / resolution;
        double yStep = (yMax - yMin) / resolution;
        if (threadCount > 1) {
            SurfaceGridThread[] samplers = new SurfaceGridThread[threadCount];
            // Only sampler 0 evaluates with parser itself. Every other sampler gets its own clone.
            samplers[0] = new SurfaceGridThread(parser, xMin, xStep, yMin, yStep, zMin, zMax, 0, rowsPerThread, resolution, grid);
            int last = threadCount - 1;
            for (int t = 1; t < last; t++) {
                ExpressionParser3 copy = parser.clone();
                samplers[t] = new SurfaceGridThread(copy, xMin, xStep, yMin, yStep, zMin, zMax, t * rowsPerThread + 1, (t + 1) * rowsPerThread, resolution, grid);
            }
            ExpressionParser3 copy = parser.clone();
            samplers[last] = new SurfaceGridThread(copy, xMin, xStep, yMin, yStep, zMin, zMax, last * rowsPerThread + 1, resolution, resolution, grid);
            for (int t = 0; t < threadCount; t++) {
                samplers[t].start();
            }
            boolean finished = false;
            // The loop polls every millisecond until all samplers have ended, or the render thread
            // is cancelled.
            while (!finished) {
                try {
                    Thread.sleep(1L);
                } catch (Exception e) {}
                // The Looper test keeps the cast off the main thread. Any other calling thread is
                // assumed to be a Graph3DActivity.RenderThread.
                if (Looper.myLooper() != Looper.getMainLooper() && ((Graph3DActivity.RenderThread) Thread.currentThread()).cancelled) {
                    for (int t = 0; t < threadCount; t++) {
                        SurfaceGridThread sampler = samplers[t];
                        if (sampler != null) {
                            // Samplers check stopped only after finishing a row, so they may still
                            // write into grid briefly after this returns.
                            sampler.stopped = true;
                        }
                    }
                    return new float[0];
                }
                finished = !samplers[0].isAlive();
                for (int t = 1; t < threadCount; t++) {
                    finished = finished && !samplers[t].isAlive();
                }
            }
        } else {
            // z is mapped linearly so that zMin becomes -1 and zMax becomes 1. For example, with
            // zMin 0 and zMax 4, z = 3 gives 0.5. zMax must differ from zMin.
            double zScale = 2.0 / (zMax - zMin);
            for (int row = 0; row < gridSize; row++) {
                for (int col = 0; col < gridSize; col++) {
                    grid[row][col] = (float) ((parser.root.evaluate(xMin + row * xStep, yMin + col * yStep, 0.0) - zMin) * zScale - 1.0);
                    // Values far outside the box are clamped to plus or minus 100, which keeps
                    // vertex coordinates bounded.
                    if (grid[row][col] > 100.0F) {
                        grid[row][col] = 100.0F;
                    }
                    if (grid[row][col] < -100.0F) {
                        grid[row][col] = -100.0F;
                    }
                }
                // Cancellation is checked once per grid row, not per sample.
                if (Looper.myLooper() != Looper.getMainLooper() && ((Graph3DActivity.RenderThread) Thread.currentThread()).cancelled) {
                    return new float[0];
                }
            }
        }
        if (threadCount > 1) {
            TriangleMeshBuilder[] builders = new TriangleMeshBuilder[threadCount];
            // Mesh ranges start at t*rowsPerThread without the +1 used for the samplers. This
            // split is passed as given to TriangleMeshBuilder.
            builders[0] = new TriangleMeshBuilder(0, rowsPerThread, resolution, grid, vertices);
            int last = threadCount - 1;
            for (int t = 1; t < last; t++) {
                builders[t] = new TriangleMeshBuilder(t * rowsPerThread, (t + 1) * rowsPerThread, resolution, grid, vertices);
            }
            builders[last] = new TriangleMeshBuilder(last * rowsPerThread, resolution, resolution, grid, vertices);
            for (int t = 0; t < threadCount; t++) {
                builders[t].start();
            }
            boolean finished = false;
            while (!finished) {
                try {
                    Thread.sleep(1L);
                } catch (Exception e) {}
                if (Looper.myLooper() != Looper.getMainLooper() && ((Graph3DActivity.RenderThread) Thread.currentThread()).cancelled) {
                    for (int t = 0; t < threadCount; t++) {
                        TriangleMeshBuilder builder = builders[t];
                        if (builder != null) {
                            builder.stopped = true;
                        }
                    }
                    return new float[0];
                }
                finished = !builders[0].isAlive();
                for (int t = 1; t < threadCount; t++) {
                    finished = finished && !builders[t].isAlive();
                }
            }
            return vertices;
        }
        // Grid indices are mapped onto [-1, 1]. For example, resolution 4 gives step 0.5, so col 1
        // spans from -0.5 to 0.
        float step = 2.0F / resolution;
        for (int row = 0; row < resolution; row++) {
            for (int col = 0; col < resolution; col++) {
                // Cells are laid out row by row in 18-float blocks. For example, with resolution
                // 4, cell (row 1, col 2) starts at 2*18 + 1*4*18 = 108.
                int offset = col * 18 + row * resolution * 18;
                float left = col * step - 1.0F;
                float right = (col + 1) * step - 1.0F;
                float bottom = row * step - 1.0F;
                float top = (row + 1) * step - 1.0F;
                float[] column0 = grid[col];
                float[] column1 = grid[col + 1];
                // The first triangle is (left,bottom), (right,bottom), (left,top). The second is
                // (right,bottom), (right,top), (left,top). Both share the diagonal from
                // (right,bottom) to (left,top).
                vertices[offset] = left;
                vertices[offset + 1] = bottom;
                vertices[offset + 2] = column0[row];
                vertices[offset + 3] = right;
                vertices[offset + 4] = bottom;
                vertices[offset + 5] = column1[row];
                vertices[offset + 6] = left;
                vertices[offset + 7] = top;
                vertices[offset + 8] = column0[row + 1];
                vertices[offset + 9] = right;
                vertices[offset + 10] = bottom;
                vertices[offset + 11] = column1[row];
                vertices[offset + 12] = right;
                vertices[offset + 13] = top;
                vertices[offset + 14] = column1[row + 1];
                vertices[offset + 15] = left;
                vertices[offset + 16] = top;
                vertices[offset + 17] = column0[row + 1];
            }
            if (Looper.myLooper() != Looper.getMainLooper() && ((Graph3DActivity.RenderThread) Thread.currentThread()).cancelled) {
                return new float[0];
            }
        }
        return vertices;
    }

    /**
     * sigma is used as the variance of ln x, not the standard deviation. A sigma of zero or less
     * gives NaN, and x of zero or less gives 0. The result is clamped to [0, 1] against rounding
     * in erf.
     */
    public static double logNormalCdf(double mu, double sigma, double x) {
        if (sigma <= 0.0) {
            return Double.NaN;
        }
        if (x <= 0.0) {
            return 0.0;
        }
        return Math.min(1.0, Math.max(0.0, erf((Math.log(x) - mu) / Math.sqrt(sigma * 2.0)) * 0.5 + 0.5));
    }

    /**
     * Samples x = f(y, z) on a (resolution + 1) x (resolution + 1) grid, maps x into [-1, 1]
     * and builds two triangles per grid cell. Returns an empty array when the calling render
     * thread was cancelled.
     */
    public static float[] buildMeshOverYZ(ExpressionParser3 parser, double xMin, double yMin, double zMin, double xMax, double yMax, double zMax, int resolution) {
        // This uses the same row split as buildMeshOverXY. Here the first grid index steps y and
        // the second steps z.
        int threadCount = Runtime.getRuntime().availableProcessors();
        if (threadCount > resolution) {
            threadCount = resolution;
        }
        int rowsPerThread = resolution / threadCount;
        float[] vertices = new float[resolution * resolution * 2 * 3 * 3];
        int gridSize = resolution + 1;
        float[][] grid = new float[gridSize][gridSize];
        double zStep = (zMax - zMin) / resolution;
        double yStep = (yMax - yMin) / resolution;
        if (threadCount > 1) {
            SliceSampler[] samplers = new SliceSampler[threadCount];
            samplers[0] = new SliceSampler(parser, yMin, yStep, zMin, zStep, xMin, xMax, 0, rowsPerThread, resolution, grid);
            int last = threadCount - 1;
            for (int t = 1; t < last; t++) {
                ExpressionParser3 copy = parser.clone();
                samplers[t] = new SliceSampler(copy, yMin, yStep, zMin, zStep, xMin, xMax, t * rowsPerThread + 1, (t + 1) * rowsPerThread, resolution, grid);
            }
            ExpressionParser3 copy = parser.clone();
            samplers[last] = new SliceSampler(copy, yMin, yStep, zMin, zStep, xMin, xMax, last * rowsPerThread + 1, resolution, resolution, grid);
            for (int t = 0; t < threadCount; t++) {
                samplers[t].start();
            }
            boolean finished = false;
            while (!finished) {
                try {
                    Thread.sleep(1L);
                } catch (Exception e) {}
                if (Looper.myLooper() != Looper.getMainLooper() && ((Graph3DActivity.RenderThread) Thread.currentThread()).cancelled) {
                    for (int t = 0; t < threadCount; t++) {
                        SliceSampler sampler = samplers[t];
                        if (sampler != null) {
                            sampler.stopped = true;
                        }
                    }
                    return new float[0];
                }
                finished = !samplers[0].isAlive();
                for (int t = 1; t < threadCount; t++) {
                    finished = finished && !samplers[t].isAlive();
                }
            }
        } else {
            // x is mapped so that xMin becomes -1 and xMax becomes 1. xMax must differ from xMin.
            double xScale = 2.0 / (xMax - xMin);
            for (int row = 0; row < gridSize; row++) {
                for (int col = 0; col < gridSize; col++) {
                    // The x argument passed to evaluate is always 0. The expression is read as a
                    // function of y and z only.
                    grid[row][col] = (float) ((parser.root.evaluate(0.0, yMin + row * yStep, zMin + col * zStep) - xMin) * xScale - 1.0);
                    if (grid[row][col] > 100.0F) {
                        grid[row][col] = 100.0F;
                    }
                    if (grid[row][col] < -100.0F) {
                        grid[row][col] = -100.0F;
                    }
                }
                if (Looper.myLooper() != Looper.getMainLooper() && ((Graph3DActivity.RenderThread) Thread.currentThread()).cancelled) {
                    return new float[0];
                }
            }
        }
        if (threadCount > 1) {
            StripMeshBuilder[] builders = new StripMeshBuilder[threadCount];
            builders[0] = new StripMeshBuilder(0, rowsPerThread, resolution, grid, vertices);
            int last = threadCount - 1;
            for (int t = 1; t < last; t++) {
                builders[t] = new StripMeshBuilder(t * rowsPerThread, (t + 1) * rowsPerThread, resolution, grid, vertices);
            }
            builders[last] = new StripMeshBuilder(last * rowsPerThread, resolution, resolution, grid, vertices);
            for (int t = 0; t < threadCount; t++) {
                builders[t].start();
            }
            boolean finished = false;
            while (!finished) {
                try {
                    Thread.sleep(1L);
                } catch (Exception e) {}
                if (Looper.myLooper() != Looper.getMainLooper() && ((Graph3DActivity.RenderThread) Thread.currentThread()).cancelled) {
                    for (int t = 0; t < threadCount; t++) {
                        StripMeshBuilder builder = builders[t];
                        if (builder != null) {
                            builder.stopped = true;
                        }
                    }
                    return new float[0];
                }
                finished = !builders[0].isAlive();
                for (int t = 1; t < threadCount; t++) {
                    finished = finished && !builders[t].isAlive();
                }
            }
            return vertices;
        }
        // The layout matches buildMeshOverXY, but each vertex is stored as (value, y, z). The
        // sampled value goes first, so the surface lies along x.
        float step = 2.0F / resolution;
        for (int row = 0; row < resolution; row++) {
            for (int col = 0; col < resolution; col++) {
                int offset = col * 18 + row * resolution * 18;
                float left = col * step - 1.0F;
                float right = (col + 1) * step - 1.0F;
                float bottom = row * step - 1.0F;
                float top = (row + 1) * step - 1.0F;
                float[] column0 = grid[col];
                float[] column1 = grid[col + 1];
                vertices[offset] = column0[row];
                vertices[offset + 1] = left;
                vertices[offset + 2] = bottom;
                vertices[offset + 3] = column1[row];
                vertices[offset + 4] = right;
                vertices[offset + 5] = bottom;
                vertices[offset + 6] = column0[row + 1];
                vertices[offset + 7] = left;
                vertices[offset + 8] = top;
                vertices[offset + 9] = column1[row];
                vertices[offset + 10] = right;
                vertices[offset + 11] = bottom;
                vertices[offset + 12] = column1[row + 1];
                vertices[offset + 13] = right;
                vertices[offset + 14] = top;
                vertices[offset + 15] = column0[row + 1];
                vertices[offset + 16] = left;
                vertices[offset + 17] = top;
            }
            if (Looper.myLooper() != Looper.getMainLooper() && ((Graph3DActivity.RenderThread) Thread.currentThread()).cancelled) {
                return new float[0];
            }
        }
        return vertices;
    }

    /**
     * As in logNormalCdf, sigma is the variance, so the density uses sqrt(sigma) as the standard
     * deviation. 6.283185307179586 is 2*pi.
     */
    public static double logNormalPdf(double mu, double sigma, double x) {
        if (sigma <= 0.0) {
            return Double.NaN;
        }
        if (x <= 0.0) {
            return 0.0;
        }
        return 1.0 / (Math.sqrt(sigma) * x * Math.sqrt(6.283185307179586))
                * Math.exp(-(Math.log(x) - mu) * (Math.log(x) - mu) / (sigma * 2.0));
    }

    /**
     * This fills values[from..to]. Both ends are inclusive.
     */
    public static class AxisSampleTask implements Runnable {
        double[] values;
        ExpressionParser3 holder;
        double fixedValue;
        double start;
        double spare;
        int from;
        int to;
        double step;

        public AxisSampleTask(double[] values, ExpressionParser3 holder, double fixedValue, double step, double start, double spare, int from, int to) {
            this.values = values;
            this.holder = holder;
            this.fixedValue = fixedValue;
            this.start = start;
            this.spare = spare;
            this.from = from;
            this.to = to;
            this.step = step;
        }

        @Override
        public void run() {
            for (int i = this.from; i < this.to + 1; i++) {
                // The sample point is fixedValue + i*step. start and spare are stored but not read
                // here.
                this.values[i] = this.holder.root.evaluate(this.fixedValue + (((double) i) * this.step), 0.0d, 0.0d);
            }
        }
    }

    /**
     * This fills values[from..to] inclusive, sampling along the second evaluate argument.
     */
    public static class YAxisSampleTask implements Runnable {
        double[] values;
        ExpressionParser3 holder;
        double fixedValue;
        double start;
        double spare;
        int from;
        int to;
        double step;

        public YAxisSampleTask(double[] values, ExpressionParser3 holder, double start, double step, double fixedValue, double spare, int from, int to) {
            this.values = values;
            this.holder = holder;
            this.fixedValue = fixedValue;
            this.start = start;
            this.spare = spare;
            this.from = from;
            this.to = to;
            this.step = step;
        }

        @Override
        public void run() {
            for (int i = this.from; i < this.to + 1; i++) {
                // The sample point is start + i*step. fixedValue and spare are not read here.
                this.values[i] = this.holder.root.evaluate(0.0d, this.start + (((double) i) * this.step), 0.0d);
            }
        }
    }

    /**
     * Results are interleaved, so signs must hold 2*to entries: eq1 goes at 2*i and eq2 at 2*i+1.
     * The range from..to excludes to, unlike the axis tasks.
     */
    public static class PairSampleTask implements Runnable {
        double delta;
        Expression eq1;
        Expression eq2;
        double[] signs;
        double step;
        double start;
        int from;
        int to;

        public PairSampleTask(Expression eq1, Expression eq2, double[] signs, double step, double start, int from, int to) {
            this.eq1 = eq1;
            this.eq2 = eq2;
            this.signs = signs;
            this.step = step;
            this.start = start;
            this.from = from;
            this.to = to;
        }

        @Override
        public void run() {
            for (int i = this.from; i < this.to; i++) {
                // delta is a field and is overwritten on each step, so one instance must not run
                // on two threads at once.
                this.delta = this.start + (this.step * ((double) i));
                this.signs[2 * i] = this.eq1.evaluate(this.delta, 0.0d, 0.0d);
                this.signs[(2 * i) + 1] = this.eq2.evaluate(this.delta, 0.0d, 0.0d);
            }
        }
    }

    /**
     * Results are interleaved three per step at 3*i, 3*i+1 and 3*i+2. signs must hold 3*to
     * entries, and to is exclusive.
     */
    public static class TripleSampleTask implements Runnable {
        double delta;
        Expression eq1;
        Expression eq2;
        Expression eq3;
        double[] signs;
        double step;
        double start;
        int from;
        int to;

        public TripleSampleTask(Expression eq1, Expression eq2, Expression eq3, double[] signs, double step, double start, int from, int to) {
            this.eq1 = eq1;
            this.eq2 = eq2;
            this.eq3 = eq3;
            this.signs = signs;
            this.step = step;
            this.start = start;
            this.from = from;
            this.to = to;
        }

        @Override
        public void run() {
            for (int i = this.from; i < this.to; i++) {
                this.delta = this.start + (this.step * ((double) i));
                this.signs[3 * i] = this.eq1.evaluate(this.delta, 0.0d, 0.0d);
                this.signs[(3 * i) + 1] = this.eq2.evaluate(this.delta, 0.0d, 0.0d);
                this.signs[(3 * i) + 2] = this.eq3.evaluate(this.delta, 0.0d, 0.0d);
            }
        }
    }

    /**
     * This fills out[fromRow..toRow][0..columns], with both ends inclusive. The first index steps
     * x and the second steps y.
     */
    public static class GridSampleThread extends Thread {
        boolean stopped;
        ExpressionParser3 model;
        double startX;
        double startY;
        double stepY;
        int fromRow;
        int toRow;
        double stepX;
        int columns;
        double[][] out;

        public GridSampleThread(ExpressionParser3 model, double startX, double stepX, double startY, double stepY, int fromRow, int toRow, int columns, double[][] out) {
            this.stopped = false;
            this.model = model;
            this.startX = startX;
            this.startY = startY;
            this.stepY = stepY;
            this.fromRow = fromRow;
            this.toRow = toRow;
            this.stepX = stepX;
            this.columns = columns;
            this.out = out;
        }

        @Override
        public void run() {
            for (int i = this.fromRow; i < this.toRow + 1; i++) {
                for (int j = 0; j < this.columns + 1; j++) {
                    try {
                        this.out[i][j] = this.model.root.evaluate(this.startX + (this.stepX * ((double) i)), this.startY + (this.stepY * ((double) j)), 0.0d);
                    } catch (Exception e) {
                        this.out[i][j] = Double.NaN;
                    }
                }
                // stopped is checked once per row, so a stop request takes effect after the
                // current row.
                if (this.stopped) {
                    return;
                }
            }
        }
    }

    /**
     * This samples a Cartesian grid, but evaluates the model at polar (r, theta). Each result is
     * sign-flipped once for every break that r or theta has reached.
     */
    public static class PolarGridThread extends Thread {
        int sign;
        boolean stopped;
        ExpressionParser3 model;
        double startX;
        double startY;
        double stepY;
        int fromRow;
        int toRow;
        double stepX;
        int columns;
        double[][] out;
        boolean flipped;
        Double[] angleBreaks;
        Double[] radiusBreaks;

        public PolarGridThread(ExpressionParser3 model, double startX, double stepX, double startY, double stepY, int fromRow, int toRow, int columns, double[][] out, boolean flipped, Double[] angleBreaks, Double[] radiusBreaks) {
            this.stopped = false;
            this.model = model;
            this.startX = startX;
            this.startY = startY;
            this.stepY = stepY;
            this.fromRow = fromRow;
            this.toRow = toRow;
            this.stepX = stepX;
            this.columns = columns;
            this.out = out;
            this.flipped = flipped;
            this.angleBreaks = angleBreaks;
            this.radiusBreaks = radiusBreaks;
        }

        @Override
        public void run() {
            for (int i = this.fromRow; i < this.toRow + 1; i++) {
                for (int j = 0; j < this.columns + 1; j++) {
                    double x = this.startX + (this.stepX * ((double) i));
                    double y = this.startY + (this.stepY * ((double) j));
                    double r = Math.sqrt((x * x) + (y * y));
                    // At the origin r is 0, which makes x / r NaN. theta is then reset to 0 below.
                    double theta = Math.acos(x / r);
                    // When flipped, the same point is expressed with a negative radius and theta
                    // moved by pi.
                    if (this.flipped) {
                        theta += 3.141592653589793d;
                        r = -r;
                    }
                    this.sign = 1;
                    // The breaks must be in ascending order. Counting stops at the first break
                    // above r, and the sign flips once per break passed.
                    for (int k = 0; k < this.radiusBreaks.length && r >= this.radiusBreaks[k].doubleValue(); k++) {
                        this.sign *= -1;
                    }
                    if (Double.isNaN(theta)) {
                        theta = 0.0d;
                    }
                    // acos only returns 0..pi, so points below the x axis are mirrored into
                    // pi..2*pi.
                    if (y < 0.0d) {
                        theta = 6.283185307179586d - theta;
                    }
                    int sign2 = 1;
                    // convert the angle from radians to the current angle unit
                    switch (RealNumber.instanceCount) {
                        case 0:
                            theta = (180.0d * theta) / 3.141592653589793d;
                            break;
                        case 2:
                            theta = (200.0d * theta) / 3.141592653589793d;
                            break;
                    }
                    // The angle breaks are compared after the unit conversion, so they must be in
                    // the same unit. They must also be ascending.
                    for (int s = 0; s < this.angleBreaks.length && theta >= this.angleBreaks[s].doubleValue(); s++) {
                        sign2 *= -1;
                    }
                    try {
                        this.out[i][j] = this.model.root.evaluate(r, theta, 0.0d) * ((double) sign2) * ((double) this.sign);
                    } catch (Exception e) {
                        this.out[i][j] = Double.NaN;
                    }
                }
                if (this.stopped) {
                    return;
                }
            }
        }
    }

    /**
     * This fills out[fromRow..toRow][0..columns] inclusive, with z mapped so that zMin becomes -1
     * and zMax becomes 1.
     */
    public static class SurfaceGridThread extends Thread {
        boolean stopped;
        ExpressionParser3 model;
        double startX;
        double startY;
        double stepY;
        int fromRow;
        int toRow;
        double stepX;
        double zMin;
        double zMax;
        int columns;
        float[][] out;

        public SurfaceGridThread(ExpressionParser3 model, double startX, double stepX, double startY, double stepY, double zMin, double zMax, int fromRow, int toRow, int columns, float[][] out) {
            this.stopped = false;
            this.model = model;
            this.startX = startX;
            this.startY = startY;
            this.stepY = stepY;
            this.fromRow = fromRow;
            this.toRow = toRow;
            this.stepX = stepX;
            this.zMin = zMin;
            this.zMax = zMax;
            this.columns = columns;
            this.out = out;
        }

        @Override
        public void run() {
            // zMax must differ from zMin. Otherwise scale is infinite and every value clamps to
            // plus or minus 100, or becomes NaN.
            double scale = 2.0d / (this.zMax - this.zMin);
            for (int i = this.fromRow; i < this.toRow + 1; i++) {
                for (int j = 0; j < this.columns + 1; j++) {
                    this.out[i][j] = (float) (((this.model.root.evaluate(this.startX + (this.stepX * ((double) i)), this.startY + (this.stepY * ((double) j)), 0.0d) - this.zMin) * scale) - 1.0d);
                    // The clamp is the same as in the single-threaded path, so both paths produce
                    // identical grids.
                    if (this.out[i][j] > 100.0f) {
                        this.out[i][j] = 100.0f;
                    }
                    if (this.out[i][j] < -100.0f) {
                        this.out[i][j] = -100.0f;
                    }
                }
                if (this.stopped) {
                    return;
                }
            }
        }
    }
}
