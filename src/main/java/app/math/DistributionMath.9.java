package app.math;

import android.os.Looper;

import contour.ExpressionParser2;
import contour.ExpressionParser3;

import expr.Constant;
import expr.Difference;
import expr.Divide;
import expr.Expression;
import expr.FunctionArgs;
import expr.Power3;
import expr.Product;
import expr.Round2;
import expr.RoundNode;
import expr.Sin;
import expr.SumNode;
import expr.VariableX;

import zaltara.graphmaker.FunctionZActivity;

@SuppressWarnings("ALL")
public abstract class DistributionMath {
    public static double fromLog(double x) {
        return besselK1(Math.log(x));
    }

    public static double zeta(double x) {
        // For negative x, the product expression is differentiated and then evaluated at x.
        if(x<0.0) {
            return new Product(new Product(new Product(new Product(new Power3(new Constant(2.0), new VariableX(),false, 0.0, 0.0), new Power3(new Constant(Math.PI), new Difference(new VariableX(), new Constant(1.0)), false, 0.0, 0.0)), new Sin(new Divide(new Product(new Constant(Math.PI), new VariableX()), new Constant(2.0)))), new Round2(new Difference(new Constant(1.0), new VariableX()))), new RoundNode(new Difference(new Constant(1.0), new VariableX()))).simplify().derivative(0).simplify().evaluate(x,0.0/0.0,0.0/0.0);
        }
        // At 10 and above, the negated sum of log(k)/k^x is taken for k up to 49.
        if(x>=10.0){
            // direct series for large arguments
            double first=0.0;
            for(int k=1;k<50;k++){
                first+=Math.log(k)/Math.pow(k,x);
            }
            return -first;
        }
        // The derivative of 1/(1-2^(1-s)) times 1/(k+1)^s, with k taken from the second evaluate
        // argument; it is built once and reused by the loop.
        Expression eta2=new Product(new Divide(new Constant(1.0), new Difference(new Constant(1.0), new Power3(new Constant(2.0), new Difference(new Constant(1.0), new VariableX()), false, 0.0, 0.0))), new Divide(new Constant(1.0), new Power3(new SumNode(new FunctionArgs(), new Constant(1.0)), new VariableX(), false, 0.0, 0.0))).simplify().derivative(1).simplify();
        // alternating binomial series, 25 terms
        double sum=0.0;
        // Each term n is weighted by 1/2^(n+1); the inner sum alternates in sign over binomial(n,
        // k).
        for(int n=0;n<25;n++){
            double innersum=0.0;
            for(int k=0;k<=n;k++){
                innersum+=binomialCoefficient(n,k)*Math.pow(-1.0,k)*eta2.evaluate(x,k,0.0/0.0);
            }
            sum+=innersum/Math.pow(2.0,n+1);
        }
        return sum;
    }

    // Bisects in x towards the edge where the expression stops being defined.
    private static double findDefinedEdgeX(double low, double lowValue, double high, double highValue, ExpressionParser3 parser) {
        int iteration = 0;
        while (true) {
            double mid = (low + high) / 2.0;
            double value = parser.root.evaluate(mid, 0.0, 0.0);
            // Stops after 10 halvings or once the midpoint cannot be told apart from an end in
            // double precision; the last midpoint's value is not used.
            if (iteration == 10 || mid == low || mid == high) {
                break;
            }
            // An undefined midpoint replaces whichever end is also undefined, so one defined end
            // and one undefined end remain.
            if (Double.isNaN(value)) {
                if (Double.isNaN(lowValue)) {
                    low = mid;
                } else {
                    high = mid;
                }
            } else if (!Double.isNaN(lowValue)) {
                low = mid;
                lowValue = value;
            } else {
                high = mid;
            }
            iteration++;
        }
        // Returns the end on the defined side: high when low is the NaN end, otherwise low.
        if (Double.isNaN(lowValue)) {
            return high;
        }
        return low;
    }

    // Bisects in y towards the edge where the expression stops being defined.
    private static double findDefinedEdgeY(double low, double lowValue, double high, double highValue, ExpressionParser3 parser) {
        int iteration = 0;
        while (true) {
            double mid = (low + high) / 2.0;
            double value = parser.root.evaluate(0.0, mid, 0.0);
            // Same stopping rule as the x search: 10 halvings or a midpoint equal to an end.
            if (iteration == 10 || mid == low || mid == high) {
                break;
            }
            // Same update as the x search, with y as the moving coordinate and x held at 0.
            if (Double.isNaN(value)) {
                if (Double.isNaN(lowValue)) {
                    low = mid;
                } else {
                    high = mid;
                }
            } else if (!Double.isNaN(lowValue)) {
                low = mid;
                lowValue = value;
            } else {
                high = mid;
            }
            iteration++;
        }
        if (Double.isNaN(lowValue)) {
            return high;
        }
        return low;
    }

    /**
     * log B(a,b) = log Gamma(a) + log Gamma(b) - log Gamma(a+b).
     */
    public static double logBeta(double a, double b) {
        return logGamma(a) + logGamma(b) - logGamma(a + b);
    }

    // Bisects in y for a sign change; gives NaN when the result falls outside the end values.
    private static double bisectRootY(double low, double lowValue, double high, double highValue, Expression expression) {
        double maxValue;
        double minValue;
        if (lowValue > highValue) {
            maxValue = lowValue;
            minValue = highValue;
        } else {
            minValue = lowValue;
            maxValue = highValue;
        }
        double mid;
        double value;
        while (true) {
            mid = (low + high) / 2.0;
            value = expression.evaluate(0.0, mid, 0.0);
            if (Double.isInfinite(value) || Double.isNaN(value)) {
                return Double.NaN;
            }
            if (value == 0.0) {
                // Results within 1e-50 of zero are returned as exactly 0.0.
                if (mid < 1e-50 && mid > -1e-50) {
                    return 0.0;
                }
                return mid;
            }
            if (mid == low || mid == high) {
                break;
            }
            // Moves low to mid when value has the same sign as lowValue, so low and high keep
            // opposite signs and the root stays bracketed.
            if (value < 0.0 ? lowValue < 0.0 : lowValue > 0.0) {
                low = mid;
                lowValue = value;
                continue;
            }
            high = mid;
        }
        // The midpoint is accepted only if its value lies within the two end values, or within
        // (-1, 1); otherwise NaN is returned.
        if (!(value > maxValue) && (!(value < minValue) || !(value < 1.0) || !(value > -1.0))) {
            if (mid < 1e-50 && mid > -1e-50) {
                return 0.0;
            }
            return mid;
        }
        return Double.NaN;
    }

    // Table lookup up to 200, log-gamma beyond.
    private static double logFactorial(double x) {
        // Only whole numbers are accepted; values up to 200 come from the table, which must hold
        // at least 201 entries.
        if (x % 1.0 != 0.0) {
            return Double.NaN;
        }
        if (x <= 200.0) {
            return LogFactorialTable.values[(int) x];
        }
        return logGamma(x + 1.0);
    }

    public static float[][] buildSurfaceMesh(ExpressionParser2 parser, double minX, double minY, double minZ, double maxX, double maxY, double maxZ, int numSamples, boolean polarFlag)
    {
        int numThreads = Runtime.getRuntime().availableProcessors();
        if(numThreads>numSamples)
            numThreads = numSamples;

        // The last thread also takes the remainder rows; 10 samples on 4 threads gives rows 0-2,
        // 3-4, 5-6 and 7-10 for sampling.
        int numSamplesPerThread = numSamples/numThreads;

        // These are needed by both sampling and triangle creation
        float[][][] sampledPoints = new float[2][numSamples+1][numSamples+1];
        // Each grid cell holds two triangles of three vertices with three floats each, so 18
        // floats per cell; 10 samples give 1800 floats per surface.
        float[][] meshArray = new float[2][3*3*2*numSamples*numSamples];

        ////////////////////////////////////////////////////////////
        //
        // Sample all points of the surface
        //

        double deltaX = (maxX - minX) / numSamples;
        double deltaY = (maxY - minY) / numSamples;

        if (numThreads <= 1){
            // single threaded
            double[] dest = new double[2];      // need a location to store the point
            // Maps [minZ, maxZ] onto [-1, 1]; with minZ=-5 and maxZ=5, a value of 5 becomes 1 and
            // 0 becomes 0.
            double rangeFrac = 2.0/(maxZ - minZ);
            for (int i = 0; i<=numSamples; i++) {
                for (int j = 0; j<=numSamples; j++) {
                    parser.root.transform(
                            minX + i * deltaX, minY + j * deltaY, 0, dest);

                    double a, b;
                    if (polarFlag) {
                        a = Math.hypot(dest[0], dest[1]);
                        b = Math.atan2(dest[1], dest[0]);
                    }
                    else
                    {
                        a = dest[0];
                        b = dest[1];
                    }
                    sampledPoints[0][i][j] = (float)((a - minZ) * rangeFrac - 1);
                    // Both components are scaled with the same minZ and rangeFrac.
                    sampledPoints[1][i][j] = (float)((b - minZ) * rangeFrac - 1);

                    // limit min/max to +/- 100
                    if (sampledPoints[0][i][j] > 100) sampledPoints[0][i][j] = (float) 100;
                    if (sampledPoints[0][i][j] < -100) sampledPoints[0][i][j] = (float) -100;

                    if (sampledPoints[1][i][j] > 100) sampledPoints[1][i][j] = (float) 100;
                    if (sampledPoints[1][i][j] < -100) sampledPoints[1][i][j] = (float) -100;
                }
                // Cancellation is checked only off the main thread, where the current thread is
                // cast to GraphRenderThread; the check happens once per row, and a cancel returns
                // an empty mesh.
                if(Looper.myLooper() != Looper.getMainLooper()) {
                    if (((FunctionZActivity.GraphRenderThread) Thread.currentThread()).cancelled) {
                        meshArray = new float[2][0];
                        return meshArray;
                    }
                }
            }
        } else {
            // multi-threaded
            ComplexMapSampler[] sampler = new ComplexMapSampler[numThreads];

            // The first sampler uses the given parser; every other sampler gets its own clone.
            sampler[0] = new ComplexMapSampler(parser,
                    minX, deltaX, minY, deltaY, minZ, maxZ,
                    0, numSamplesPerThread, numSamples, sampledPoints, polarFlag);

            // Later samplers start one row past the previous range's end so that no shared row is
            // sampled twice.
            for (int t=1; t<numThreads-1; t++) {
                sampler[t] = new ComplexMapSampler(parser.clone(),
                        minX, deltaX, minY, deltaY, minZ, maxZ,
                        t * numSamplesPerThread + 1,
                        (t + 1) * numSamplesPerThread,
                        numSamples,
                        sampledPoints, polarFlag);
            }

            sampler[numThreads-1] = new ComplexMapSampler(parser.clone(),
                    minX, deltaX, minY, deltaY, minZ, maxZ,
                    (numThreads-1) * numSamplesPerThread + 1,
                    numSamples,
                    numSamples,
                    sampledPoints, polarFlag);

            for (int t=0; t<numThreads; t++) {
                sampler[t].start();
            }

            // Wait for all threads to join
            boolean done = false;
            // Polls every millisecond rather than joining, so a cancel request can stop the
            // workers and return an empty mesh.
            while(!done) {
                try {
                    Thread.sleep(1);
                }catch(Exception ex){}
                if(Looper.myLooper() != Looper.getMainLooper()) {
                    if (((FunctionZActivity.GraphRenderThread) Thread.currentThread()).cancelled) {
                        for(int t=0;t<numThreads;t++){
                            if(sampler[t]!=null)
                                sampler[t].stopped = true;
                        }
                        meshArray = new float[2][0];
                        return meshArray;
                    }
                }
                done = ! sampler[0].isAlive();
                for(int t=1; t<numThreads; t++) {
                    if (done){
                        done = !sampler[t].isAlive();
                    } else {
                        done = false;
                        break;
                    }
                }
            }
        }


        ////////////////////////////////////////////////////////////
        //
        // Build triangle array
        //

        if (numThreads > 1) {
            PairedMeshBuilder[] builder = new PairedMeshBuilder[numThreads];
            builder[0] = new PairedMeshBuilder(
                    0, numSamplesPerThread, numSamples, sampledPoints, meshArray);

            // Builder ranges share their end rows, unlike sampler ranges, because each builder
            // makes the cells from its start row up to its end row.
            for (int t=1; t<numThreads-1; t++) {
                builder[t] = new PairedMeshBuilder(
                        t*numSamplesPerThread, (t+1)*numSamplesPerThread, numSamples, sampledPoints, meshArray);
            }

            builder[numThreads-1] = new PairedMeshBuilder(
                    (numThreads-1)*numSamplesPerThread, numSamples, numSamples, sampledPoints, meshArray);

            for (int t=0; t<numThreads; t++) {
                builder[t].start();
            }

            // Wait for all threads to join
            boolean done = false;
            while(!done) {
                try {
                    Thread.sleep(1);
                }catch(Exception ex){}
                if(Looper.myLooper() != Looper.getMainLooper()) {
                    if (((FunctionZActivity.GraphRenderThread) Thread.currentThread()).cancelled) {
                        for(int t=0;t<numThreads;t++){
                            if(builder[t]!=null)
                                builder[t].stopped = true;
                        }
                        meshArray = new float[2][0];
                        return meshArray;
                    }
                }
                done = ! builder[0].isAlive();
                for(int t=1; t<numThreads; t++) {
                    if (done){
                        done = !builder[t].isAlive();
                    } else {
                        done = false;
                        break;
                    }
                }
            }
        } else {
            float deltaXyz = (float)2 / numSamples;
            for (int j = 0; j < numSamples; j++) {
                for (int i = 0; i < numSamples; i++) {
                    // Cell (i, j) starts at 18*(j*numSamples+i); vertex x and y run over [-1, 1]
                    // in steps of 2/numSamples, and z is the sampled value.
                    meshArray[0][6*3*j*numSamples+6*3*i  ] =  (float)i   *deltaXyz-1;
                    meshArray[0][6*3*j*numSamples+6*3*i+1] =  (float)j   *deltaXyz-1;
                    meshArray[0][6*3*j*numSamples+6*3*i+2] =  sampledPoints[0][i  ][j  ];
                    meshArray[0][6*3*j*numSamples+6*3*i+3] =  (float)(i+1)*deltaXyz-1;
                    meshArray[0][6*3*j*numSamples+6*3*i+4] =  (float)j   *deltaXyz-1;
                    meshArray[0][6*3*j*numSamples+6*3*i+5] =  sampledPoints[0][i+1][j  ];
                    meshArray[0][6*3*j*numSamples+6*3*i+6] =  (float)i   *deltaXyz-1;
                    meshArray[0][6*3*j*numSamples+6*3*i+7] =  (float)(j+1)*deltaXyz-1;
                    meshArray[0][6*3*j*numSamples+6*3*i+8] =  sampledPoints[0][i  ][j+1];

                    // The second triangle uses corners (i+1,j), (i+1,j+1) and (i,j+1), so the two
                    // triangles together cover the cell.
                    meshArray[0][6*3*j*numSamples+6*3*i+9] = (float)(i+1)*deltaXyz-1;
                    meshArray[0][6*3*j*numSamples+6*3*i+10]= (float)j   *deltaXyz-1;
                    meshArray[0][6*3*j*numSamples+6*3*i+11]= sampledPoints[0][i+1][j  ];
                    meshArray[0][6*3*j*numSamples+6*3*i+12]= (float)(i+1)*deltaXyz-1;
                    meshArray[0][6*3*j*numSamples+6*3*i+13]= (float)(j+1)*deltaXyz-1;
                    meshArray[0][6*3*j*numSamples+6*3*i+14]= sampledPoints[0][i+1][j+1];
                    meshArray[0][6*3*j*numSamples+6*3*i+15]= (float)i   *deltaXyz-1;
                    meshArray[0][6*3*j*numSamples+6*3*i+16]= (float)(j+1)*deltaXyz-1;
                    meshArray[0][6*3*j*numSamples+6*3*i+17]= sampledPoints[0][i  ][j+1];

                    meshArray[1][6*3*j*numSamples+6*3*i  ] = (float)i   *deltaXyz-1;
                    meshArray[1][6*3*j*numSamples+6*3*i+1] = (float)j   *deltaXyz-1;
                    meshArray[1][6*3*j*numSamples+6*3*i+2] = sampledPoints[1][i  ][j  ];
                    meshArray[1][6*3*j*numSamples+6*3*i+3] = (float)(i+1)*deltaXyz-1;
                    meshArray[1][6*3*j*numSamples+6*3*i+4] = (float)j   *deltaXyz-1;
                    meshArray[1][6*3*j*numSamples+6*3*i+5] = sampledPoints[1][i+1][j  ];
                    meshArray[1][6*3*j*numSamples+6*3*i+6] = (float)i   *deltaXyz-1;
                    meshArray[1][6*3*j*numSamples+6*3*i+7] = (float)(j+1)*deltaXyz-1;
                    meshArray[1][6*3*j*numSamples+6*3*i+8] = sampledPoints[1][i  ][j+1];

                    meshArray[1][6*3*j*numSamples+6*3*i+9] = (float)(i+1)*deltaXyz-1;
                    meshArray[1][6*3*j*numSamples+6*3*i+10]= (float)j   *deltaXyz-1;
                    meshArray[1][6*3*j*numSamples+6*3*i+11]= sampledPoints[1][i+1][j  ];
                    meshArray[1][6*3*j*numSamples+6*3*i+12]= (float)(i+1)*deltaXyz-1;
                    meshArray[1][6*3*j*numSamples+6*3*i+13]= (float)(j+1)*deltaXyz-1;
                    meshArray[1][6*3*j*numSamples+6*3*i+14]= sampledPoints[1][i+1][j+1];
                    meshArray[1][6*3*j*numSamples+6*3*i+15]= (float)i   *deltaXyz-1;
                    meshArray[1][6*3*j*numSamples+6*3*i+16]= (float)(j+1)*deltaXyz-1;
                    meshArray[1][6*3*j*numSamples+6*3*i+17]= sampledPoints[1][i  ][j+1];
                }
                if(Looper.myLooper() != Looper.getMainLooper()) {
                    if (((FunctionZActivity.GraphRenderThread) Thread.currentThread()).cancelled) {
                        meshArray = new float[2][0];
                        return meshArray;
                    }
                }
            }
        }

        return meshArray;
    }

    // Lanczos approximation of log(Gamma(x)), with the reflection formula below 0.5
    public static double logGamma(double x) {
        // Gamma has poles at zero and the negative integers, so NaN is returned there.
        if (x<0&&x%1==0)return 0.0/0.0;
        double[] coefficient ={0.99999999999980993,676.5203681218851,-1259.1392167224028,771.32342877765313,-176.61502916214059,12.507343278686905,-0.13857109526572012,9.9843695780195716e-6,1.5056327351493116e-7};
        // Below 0.5 the reflection formula is used: log Gamma(x) = log pi - log sin(pi x) - log
        // Gamma(1-x).
        if(x<0.5){
            return Math.log(Math.PI)-Math.log(Math.sin(Math.PI *x))-logGamma(1-x);
        }
        x-=1;
        double a=coefficient[0];
        // t = x + 7.5 once x has been reduced by 1, the shift that goes with these nine
        // coefficients.
        double t=9+x-1.5;
        for(int i=1;i<9;i++){
            a+=coefficient[i]/(x+i);
        }
        return Math.log(Math.sqrt(2*Math.PI))+(x+0.5)*Math.log(t)-t+Math.log(a);
    }

    public static float[] computeTriangleNormals(float[] vertexArray) {
        int numThreads = Runtime.getRuntime().availableProcessors();
        // Each triangle takes 9 floats; any trailing floats short of a whole triangle fall to the
        // last thread's range.
        int numTriangles = vertexArray.length /9;
        if(numThreads>numTriangles)numThreads = numTriangles;
        // An empty array gives 0 triangles, so one thread is kept to avoid dividing by zero.
        if(numThreads==0)numThreads = 1;

        int numTrianglesPerThread = numTriangles/numThreads;

        float[] normals = new float[vertexArray.length];

        if(numThreads>1) {
            Thread[] threads = new Thread[numThreads];
            threads[0] = new Thread(new FaceNormalTask(0,numTrianglesPerThread*9,vertexArray,normals));
            for (int i = 1; i < numThreads-1; i++) {
                threads[i] = new Thread(new FaceNormalTask(i*numTrianglesPerThread*9,(i+1)*numTrianglesPerThread*9,vertexArray,normals));
            }
            threads[numThreads-1] = new Thread(new FaceNormalTask((numThreads-1)*numTrianglesPerThread*9,vertexArray.length,vertexArray,normals));
            for (int i = 0; i < numThreads; i++) {
                threads[i].start();
            }
            for (int i = 0; i < numThreads; i++) {
                try {
                    threads[i].join();
                }catch(Exception ex){return normals;}
            }
        } else {
            for (int i = 0; i < vertexArray.length; i += 9) {
                // Unnormalised cross product of (v1 - v0) and (v2 - v0); every vertex of the
                // triangle gets the same normal.
                final float nx = (vertexArray[i + 4] - vertexArray[i + 1]) * (vertexArray[i + 8] - vertexArray[i + 2])
                        - (vertexArray[i + 5] - vertexArray[i + 2]) * (vertexArray[i + 7] - vertexArray[i + 1]);

                final float ny = (vertexArray[i + 5] - vertexArray[i + 2]) * (vertexArray[i + 6] - vertexArray[i])
                        - (vertexArray[i + 3] - vertexArray[i]) * (vertexArray[i + 8] - vertexArray[i + 2]);

                final float nz = (vertexArray[i + 3] - vertexArray[i]) * (vertexArray[i + 7] - vertexArray[i + 1])
                        - (vertexArray[i + 4] - vertexArray[i + 1]) * (vertexArray[i + 6] - vertexArray[i]);

                normals[i] = nx;
                normals[i + 1] = ny;
                normals[i + 2] = nz;

                normals[i + 3] = nx;
                normals[i + 4] = ny;
                normals[i + 5] = nz;

                normals[i + 6] = nx;
                normals[i + 7] = ny;
                normals[i + 8] = nz;
            }
        }

        return normals;
    }

    public static double logBinomial(double n, double k) {
        // Returns NaN unless 0 <= k <= n and both are whole numbers.
        if(n<0||k<0||k>n||n%1!=0||k%1!=0)return 0.0/0.0;
        return logGamma(n+1)-logGamma(k+1)-logGamma(n-k+1);
    }
}
