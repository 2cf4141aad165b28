/*
 * Builds the line segments of the curve where a two-variable expression changes sign, laid out for
 * a pixel area of the given width and height. traceSegments samples the expression on a grid
 * through DistributionMath.surfaceGrid. It then flips the signs of whole columns and rows wherever
 * a sign change along an axis line is confirmed, and runs marching squares over the m by n cells.
 * With more than one processor, RowWorker threads pull rows from the shared nextRow counter
 * through takeNextRow, and each writes into its own slot of a per-thread buffer and count array;
 * the slots are joined in thread-index order at the end. nextRow and failed are reset on each call
 * and shared by that call's workers, so one instance runs one trace at a time.
 */
package contour;

import android.os.Looper;

import app.math.DistributionMath;
import zaltara.graphmaker.GraphActivity;

/**
 * Traces the zero contour of an expression over a sampled grid with
 * marching squares, splitting the rows across worker threads when more
 * than one core is available.
 *
 * <p>The result is a flat {@code float[]} of
 * {@code (x1,y1, x2,y2, ...)} line segment pairs in pixel coordinates.</p>
 */
public class ContourTracer {

    // next grid row to hand out to a RowWorker
    volatile int nextRow;
    //set when a worker thread dies with an uncaught exception
    boolean failed = false;

    // Samples the grid, makes the signs continuous along x and y, then traces the contour segments.
    public float[] traceSegments(ExpressionParser3 p, double R, double L, double B, double T, int m, int n, int width, int height) {
        // Resetting the shared row counter and failure flag here lets one instance be reused, and
        // workers always start taking rows from 0.
        nextRow = 0;
        failed = false;
        // Pixels per grid cell: width 800 with m 100 gives xf = 8, so a grid x position of 10.25
        // maps to pixel x 82.
        float xf = (float) width / m;
        float yf = (float) height / n;

        // The grid is indexed vals[x][y], and the loops below read vals[col+1][row+1] for col up
        // to m-1 and row up to n-1, so it needs at least m+1 columns of n+1 values each.
        double[][] vals;
        try {
            vals=DistributionMath.surfaceGrid(p,R,L,B,T,m,n);
        } catch ( Exception e) {
            // If sampling throws, the grid is empty and the result is an empty array.
            return new float[0];
        }
        // The sign pass runs only when sampling produced at least one column; it keeps the grid
        // magnitudes and only multiplies whole columns and rows by +1 or -1.
        if(vals.length>0) {
            //walk along x first, flipping the sign of each later column where the checker accepts a sign change
            double dx=((B-R)/m);
            // current starts as the expression at the left edge x = R on the line y = 0 and
            // becomes the first last sample in the loop.
            double last,current=p.root.evaluate(R,0,0);
            boolean atBoundary=false;
            //when the function is undefined on the axis, sample slightly off it
            if(Double.isInfinite(current)||Double.isNaN(current)){
                // The line is switched only when both x = R and the next step x = R + dx are
                // non-finite; a single bad sample at the edge does not change which line is used.
                double next=p.root.evaluate(R+dx,0,0);
                if(Double.isInfinite(next)||Double.isNaN(next)){
                    atBoundary=true;
                }
            }
            // A NaN at the origin also switches sampling to the offset line, even when the left
            // edge was finite.
            if(Double.isNaN(p.root.evaluate(0,0,0))){
                atBoundary=true;
            }
            // xprime trails xBoundaries by one step, so each check covers exactly one column
            // interval [xprime, xBoundaries].
            double xprime=R;
            double xBoundaries;
            // sign is cumulative: once flipped it stays flipped for every later column until
            // another confirmed change flips it back.
            int sign=1;
            for(int i=0;i<vals.length-1;i++){
                xBoundaries=R+(i+1)*dx;
                last=current;
                // The sampled line is y = 0, or y equal to the fixed offset when atBoundary is
                // set; the same value goes to the checker so both look at the same line.
                current=p.root.evaluate(xBoundaries,atBoundary? 0.12324535654356736:0.0,0);
                // The checker is consulted only when the two samples have strictly opposite signs;
                // a zero or NaN sample fails both comparisons and never causes a flip.
                if(last>0&&current<0||last<0&&current>0)
                if(DistributionMath.hasSignChangeOnInterval(xprime,xBoundaries,last,current,atBoundary? 0.12324535654356736:0.0,p)){
                    sign*=-1;
                }
                // The running sign is applied to column i+1 whether or not it just changed.
                // Example: with one confirmed change between columns 2 and 3, columns 3 to m are
                // all negated and columns 0 to 2 keep their sampled signs.
                for(int j=0;j<vals[0].length;j++){
                    vals[i+1][j]*=sign;
                }
                xprime=xBoundaries;
            }

            //then y
            double dy=((T-L)/n);
            // The y pass mirrors the x pass on the line x = 0 (or x equal to the offset), stepping
            // up from y = L by dy and flipping whole rows of the already column-adjusted grid.
            last=p.root.evaluate(0,L,0);
            // atBoundary is worked out afresh for the y axis, so the x pass's choice does not
            // carry over.
            atBoundary=false;
            if(Double.isInfinite(last)||Double.isNaN(last)){
                double next=p.root.evaluate(0,L+dy,0);
                if(Double.isInfinite(next)||Double.isNaN(next)){
                    atBoundary=true;
                }
            }
            if(Double.isNaN(p.root.evaluate(0,0,0))){
                atBoundary=true;
            }
            double yprime=L;
            double yBoundaries;
            sign=1;
            for(int i=0;i<vals[0].length-1;i++){
                yBoundaries=L+(i+1)*dy;
                current=p.root.evaluate(atBoundary? 0.12324535654356736:0.0, yBoundaries,0);
                // With strictly opposite samples, hasSignChangeInSecondArg is asked about [yprime,
                // yBoundaries] with the sampled x held fixed.
                if(last>0&&current<0||last<0&&current>0)
                if(DistributionMath.hasSignChangeInSecondArg(yprime,yBoundaries,last,current,atBoundary? 0.12324535654356736:0.0,p)){
                    sign*=-1;
                }
                // Row i+1 is scaled across every column, so after both passes each grid value has
                // been multiplied by its column sign times its row sign.
                for(int j=0;j<vals.length;j++){
                    vals[j][i+1]*=sign;
                }
                yprime=yBoundaries;
                // last advances at the end of the body here rather than at the start, which pairs
                // consecutive samples the same way as the x loop.
                last=current;
            }

        }
        // Cancellation is checked once, between sampling and tracing. Off the main looper the
        // current thread is cast without a check, so it must be a
        // GraphActivity.GraphComputeThread; on the main thread the check is skipped.
        if (Looper.myLooper() != Looper.getMainLooper()
                && ((GraphActivity.GraphComputeThread) Thread.currentThread()).cancelled) {
            return new float[0];
        }
        // The processor count fixes both the number of workers and the sizes of fmatrix and
        // floats, so the merge below can sum every slot; in the single-threaded branch only slot 0
        // is written.
        int maxThreads = Runtime.getRuntime()
                .availableProcessors();
        // Each slot starts at m*40 floats. A row of m cells writes at most 8 floats per cell, 8m
        // in all, so the first row always fits, and the growth check after each row keeps that
        // true for the next.
        final float[][] fmatrix = new float[maxThreads][m * 5 * 8];
        int[] floats = new int[maxThreads];
        if (maxThreads > 1) { //multithreaded generation
            Thread[] threads = new Thread[maxThreads];
            // Every worker shares vals, fmatrix and floats but gets its own index i and writes
            // only fmatrix[i] and floats[i], so the output needs no locking.
            for (int i = 0; i < maxThreads; i++) {
                Runnable r = new RowWorker(vals, fmatrix, xf, yf,
                        m, n, floats, i,height);
                threads[i] = new Thread(r);
            }
            for (int i = 0; i < maxThreads; i++) {
                // The handler is installed before start, so a throw at any point in run is
                // recorded in failed.
                threads[i].setUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
                    @Override
                    public void uncaughtException(Thread pthread, Throwable ex) {
                        failed=true;
                    }
                });
                threads[i].start();
            }
            // Joining every thread before reading fmatrix and floats makes the workers' writes
            // visible here, including any slot array a worker replaced while growing it.
            for (int i = 0; i < maxThreads; i++) {
                try {
                    threads[i].join();
                } catch (Exception e) {
                }
            }
            // A worker that died may have left its slot partly written, so no segments are
            // returned in that case.
            if(failed){
                throw new OutOfMemoryError();//a worker died, reported as out of memory
            }
        } else {
            // The single-threaded path runs the same marching-squares body as RowWorker.run,
            // visiting rows in order and writing only to slot 0.
            floats[0]=0;
            for (int row = 0; row < n; row++) {
                for (int col = 0; col < m; col++) {
                    // Each corner above zero sets one bit: 1 for (col,row), 2 for (col+1,row), 4
                    // for (col+1,row+1), 8 for (col,row+1); a value of exactly zero counts as not
                    // above. Example: only the lower-left corner positive gives 1; all four
                    // positive gives 15, which, like 0, has no crossing.
                    int cell=(vals[col][row]>0? 1:0);
                    cell+=(vals[col+1][row]>0? 2:0);
                    cell+=(vals[col+1][row+1]>0? 4:0);
                    cell+=(vals[col][row+1]>0? 8:0);
                    // Complementary codes share a case because swapping inside and outside leaves
                    // the crossed edges the same, so each such pair emits one segment of four
                    // floats.
                    switch(cell){
                        case 0:
                        case 15: break;
                        case 1:
                        case 14: {
                        //left-bottom
                        fmatrix[0][floats[0]]=(float)(col+Math.abs(vals[col][row])/(Math.abs(vals[col][row])+Math.abs(vals[col+1][row])))*xf;
                        // y is flipped with height - row * yf, so grid row 0 lies on the bottom
                        // pixel edge and row n on the top.
                        fmatrix[0][floats[0]+1]=height-row*yf;
                        fmatrix[0][floats[0]+2]=col*xf;
                        // The left-edge crossing uses the same ratio, taken between (col,row) and
                        // (col,row+1).
                        fmatrix[0][floats[0]+3]=height-(float)(row+Math.abs(vals[col][row])/(Math.abs(vals[col][row])+Math.abs(vals[col][row+1])))*yf;
                        floats[0]+=4;
                        break;}
                        case 2:
                        case 13: {
                        //right-bottom
                        fmatrix[0][floats[0]]=(float)(col+Math.abs(vals[col][row])/(Math.abs(vals[col][row])+Math.abs(vals[col+1][row])))*xf;
                        fmatrix[0][floats[0]+1]=height-row*yf;
                        fmatrix[0][floats[0]+2]=(col+1)*xf;
                        fmatrix[0][floats[0]+3]=height-(float)(row+Math.abs(vals[col+1][row])/(Math.abs(vals[col+1][row])+Math.abs(vals[col+1][row+1])))*yf;
                        floats[0]+=4;
                        break;}
                        case 3:
                        case 12: {
                        //left-right
                        fmatrix[0][floats[0]]=col*xf;
                        fmatrix[0][floats[0]+1]=height-(float)(row+Math.abs(vals[col][row])/(Math.abs(vals[col][row])+Math.abs(vals[col][row+1])))*yf;
                        fmatrix[0][floats[0]+2]=(col+1)*xf;
                        fmatrix[0][floats[0]+3]=height-(float)(row+Math.abs(vals[col+1][row])/(Math.abs(vals[col+1][row])+Math.abs(vals[col+1][row+1])))*yf;
                        floats[0]+=4;
                        break;}
                        case 4:
                        case 11: {
                        //right-top
                        fmatrix[0][floats[0]]=(float)(col+Math.abs(vals[col][row+1])/(Math.abs(vals[col][row+1])+Math.abs(vals[col+1][row+1])))*xf;
                        fmatrix[0][floats[0]+1]=height-(row+1)*yf;
                        fmatrix[0][floats[0]+2]=(col+1)*xf;
                        fmatrix[0][floats[0]+3]=height-(float)(row+Math.abs(vals[col+1][row])/(Math.abs(vals[col+1][row])+Math.abs(vals[col+1][row+1])))*yf;
                        floats[0]+=4;
                        break;}
                        case 6:
                        case 9: {
                        //bottom-top
                        fmatrix[0][floats[0]]=(float)(col+Math.abs(vals[col][row])/(Math.abs(vals[col][row])+Math.abs(vals[col+1][row])))*xf;
                        fmatrix[0][floats[0]+1]=height-row*yf;
                        fmatrix[0][floats[0]+2]=(float)(col+Math.abs(vals[col][row+1])/(Math.abs(vals[col][row+1])+Math.abs(vals[col+1][row+1])))*xf;
                        fmatrix[0][floats[0]+3]=height-(row+1)*yf;
                        floats[0]+=4;
                        break;}
                        case 7:
                        case 8: {
                        //topleft
                        fmatrix[0][floats[0]]=(float)(col+Math.abs(vals[col][row+1])/(Math.abs(vals[col][row+1])+Math.abs(vals[col+1][row+1])))*xf;
                        fmatrix[0][floats[0]+1]=height-(row+1)*yf;
                        fmatrix[0][floats[0]+2]=col*xf;
                        fmatrix[0][floats[0]+3]=height-(float)(row+Math.abs(vals[col][row])/(Math.abs(vals[col][row])+Math.abs(vals[col][row+1])))*yf;
                        floats[0]+=4;
                        break;}
                        case 5:
                        case 10: {
                        //saddle cell, the pairing is chosen by the sign of the corner sum
                        if(vals[col][row]+vals[col+1][row]+vals[col+1][row+1]+vals[col][row+1]>0&&cell==5
                                || vals[col][row]+vals[col+1][row]+vals[col+1][row+1]+vals[col][row+1]<=0&&cell==10 ) {
                            //bottom-right
                            fmatrix[0][floats[0]] = (float) (col + Math.abs(vals[col][row]) / (Math.abs(vals[col][row]) + Math.abs(vals[col + 1][row]))) * xf;
                            fmatrix[0][floats[0] + 1] = height - row * yf;
                            fmatrix[0][floats[0] + 2] = (col + 1) * xf;
                            fmatrix[0][floats[0] + 3] = height - (float) (row + Math.abs(vals[col + 1][row]) / (Math.abs(vals[col + 1][row]) + Math.abs(vals[col + 1][row + 1]))) * yf;
                            //top-left
                            fmatrix[0][floats[0] + 4] = (float) (col + Math.abs(vals[col][row + 1]) / (Math.abs(vals[col][row + 1]) + Math.abs(vals[col + 1][row + 1]))) * xf;
                            fmatrix[0][floats[0] + 5] = height - (row + 1) * yf;
                            fmatrix[0][floats[0] + 6] = col * xf;
                            fmatrix[0][floats[0] + 7] = height - (float) (row + Math.abs(vals[col][row]) / (Math.abs(vals[col][row]) + Math.abs(vals[col][row + 1]))) * yf;
                        } else {
                            //bottom-left
                            fmatrix[0][floats[0]] = (float) (col + Math.abs(vals[col][row]) / (Math.abs(vals[col][row]) + Math.abs(vals[col + 1][row]))) * xf;
                            fmatrix[0][floats[0] + 1] = height - row * yf;
                            fmatrix[0][floats[0] + 2] = col * xf;
                            fmatrix[0][floats[0] + 3] = height - (float) (row + Math.abs(vals[col][row]) / (Math.abs(vals[col][row]) + Math.abs(vals[col][row + 1]))) * yf;
                            //top-right
                            fmatrix[0][floats[0] + 4] = (float) (col + Math.abs(vals[col][row + 1]) / (Math.abs(vals[col][row + 1]) + Math.abs(vals[col + 1][row + 1]))) * xf;
                            fmatrix[0][floats[0] + 5] = height - (row + 1) * yf;
                            fmatrix[0][floats[0] + 6] = (col + 1) * xf;
                            fmatrix[0][floats[0] + 7] = height - (float) (row + Math.abs(vals[col + 1][row]) / (Math.abs(vals[col + 1][row]) + Math.abs(vals[col + 1][row + 1]))) * yf;
                        }
                        // Saddle cells are the only ones that add eight floats, which is what sets
                        // the per-row budget of 8 floats per cell.
                        floats[0]+=8;
                        break;}
                    }
                }
                // After each row the slot grows by m*10 floats whenever fewer than m*10 remain, so
                // the next row, at most 8m floats, always fits. Example: m 100, capacity 4000 and
                // 3100 used leave 900, below 1000, so the slot grows to 5000.
                if(fmatrix[0].length-floats[0]<m*10){
                    float[] newfmatrix=new float[fmatrix[0].length+m*10];
                    // Only the floats[0] entries written so far are copied; the new tail is free
                    // space.
                    System.arraycopy(fmatrix[0],0,newfmatrix,0,floats[0]);
                    fmatrix[0]=newfmatrix;
                }
            }
        }
        // The output length is the sum of the per-slot counts; a worker that got no rows
        // contributes 0 because run resets its count before the first row.
        int flooze = 0;
        for (int i = 0; i < maxThreads; i++) {
            flooze += floats[i];
        }
        float[] segs = new float[flooze];
        flooze = 0;
        // Slots are joined in thread-index order, so in the multithreaded case segment order
        // follows which worker took which row, not row order. Segments stay whole because each
        // count only ever grows by 4 or 8.
        for (int i = 0; i < maxThreads; i++) {
            System.arraycopy(fmatrix[i], 0, segs, flooze, floats[i]);
            flooze += floats[i];
        }

        return segs;
    }
    /**
     * Runnable for the multithreaded branch: each instance handles whichever rows takeNextRow
     * hands it and appends their segments to its own slot of the shared arrays.
     */
    public class RowWorker implements Runnable {
        int pixelHeight;

        float scaleX;
        float scaleY;
        int xCount;
        int yCount;
        /**
         * The count array shared with traceSegments; this worker reads and writes only index
         * threadIndex.
         */
        int[] outCounts;
        /**
         * The per-thread buffers shared with traceSegments; this worker may replace
         * segments[threadIndex] with a larger copy, which the caller reads after join.
         */
        float[][] segments;
        int threadIndex;
        double[][] values;

        /**
         * Keeps references to the grid and the two shared output arrays; xCount and yCount are the
         * cell counts m and n, and pxHeight is used to flip y.
         */
        public RowWorker(double[][] vals,float[][] segs,float scaleX,float scaleY,int xCount, int yCount,int[] counts, int threadNum,int pxHeight){
            values=vals;
            segments=segs;
            this.scaleX=scaleX;
            this.scaleY=scaleY;
            this.xCount=xCount;
            this.yCount=yCount;
            outCounts=counts;
            threadIndex=threadNum;
            pixelHeight=pxHeight;
        }

        public void run(){
            int row,col;
            // The count is reset before the first row, so a stale value in the shared array cannot
            // offset this worker's writes.
            outCounts[threadIndex] =0;
            // takeNextRow returns each row number to one caller only; the loop ends once it
            // returns yCount or more, so each worker's last call uses up one number past the end.
            while ((row=takeNextRow())<yCount) {
                for (col = 0; col < xCount; col++) {
                    // Same corner coding and cases as the single-threaded branch in traceSegments;
                    // a change to one copy needs the same change in the other.
                    int cell=(values[col][row]>0? 1:0);
                    cell+=(values[col+1][row]>0? 2:0);
                    cell+=(values[col+1][row+1]>0? 4:0);
                    cell+=(values[col][row+1]>0? 8:0);
                    switch(cell){
                        case 0:
                        case 15: break;
                        case 1:
                        case 14: {
                            //left-bottom
                            segments[threadIndex][outCounts[threadIndex]]=(float)(col+Math.abs(values[col][row])/(Math.abs(values[col][row])+Math.abs(values[col+1][row])))*scaleX;
                            segments[threadIndex][outCounts[threadIndex] +1]=pixelHeight-row*scaleY;
                            segments[threadIndex][outCounts[threadIndex] +2]=col*scaleX;
                            segments[threadIndex][outCounts[threadIndex] +3]=pixelHeight-(float)(row+Math.abs(values[col][row])/(Math.abs(values[col][row])+Math.abs(values[col][row+1])))*scaleY;
                            outCounts[threadIndex] +=4;
                            break;}
                        case 2:
                        case 13: {
                            //right-bottom
                            segments[threadIndex][outCounts[threadIndex]]=(float)(col+Math.abs(values[col][row])/(Math.abs(values[col][row])+Math.abs(values[col+1][row])))*scaleX;
                            segments[threadIndex][outCounts[threadIndex] +1]=pixelHeight-row*scaleY;
                            segments[threadIndex][outCounts[threadIndex] +2]=(col+1)*scaleX;
                            segments[threadIndex][outCounts[threadIndex] +3]=pixelHeight-(float)(row+Math.abs(values[col+1][row])/(Math.abs(values[col+1][row])+Math.abs(values[col+1][row+1])))*scaleY;
                            outCounts[threadIndex] +=4;
                            break;}
                        case 3:
                        case 12: {
                            //left-right
                            segments[threadIndex][outCounts[threadIndex]]=col*scaleX;
                            segments[threadIndex][outCounts[threadIndex] +1]=pixelHeight-(float)(row+Math.abs(values[col][row])/(Math.abs(values[col][row])+Math.abs(values[col][row+1])))*scaleY;
                            segments[threadIndex][outCounts[threadIndex] +2]=(col+1)*scaleX;
                            segments[threadIndex][outCounts[threadIndex] +3]=pixelHeight-(float)(row+Math.abs(values[col+1][row])/(Math.abs(values[col+1][row])+Math.abs(values[col+1][row+1])))*scaleY;
                            outCounts[threadIndex] +=4;
                            break;}
                        case 4:
                        case 11: {
                            //right-top
                            segments[threadIndex][outCounts[threadIndex]]=(float)(col+Math.abs(values[col][row+1])/(Math.abs(values[col][row+1])+Math.abs(values[col+1][row+1])))*scaleX;
                            segments[threadIndex][outCounts[threadIndex] +1]=pixelHeight-(row+1)*scaleY;
                            segments[threadIndex][outCounts[threadIndex] +2]=(col+1)*scaleX;
                            segments[threadIndex][outCounts[threadIndex] +3]=pixelHeight-(float)(row+Math.abs(values[col+1][row])/(Math.abs(values[col+1][row])+Math.abs(values[col+1][row+1])))*scaleY;
                            outCounts[threadIndex] +=4;
                            break;}
                        case 6:
                        case 9: {
                            //bottom-top
                            segments[threadIndex][outCounts[threadIndex]]=(float)(col+Math.abs(values[col][row])/(Math.abs(values[col][row])+Math.abs(values[col+1][row])))*scaleX;
                            segments[threadIndex][outCounts[threadIndex] +1]=pixelHeight-row*scaleY;
                            segments[threadIndex][outCounts[threadIndex] +2]=(float)(col+Math.abs(values[col][row+1])/(Math.abs(values[col][row+1])+Math.abs(values[col+1][row+1])))*scaleX;
                            segments[threadIndex][outCounts[threadIndex] +3]=pixelHeight-(row+1)*scaleY;
                            outCounts[threadIndex] +=4;
                            break;}
                        case 7:
                        case 8: {
                            //topleft
                            segments[threadIndex][outCounts[threadIndex]]=(float)(col+Math.abs(values[col][row+1])/(Math.abs(values[col][row+1])+Math.abs(values[col+1][row+1])))*scaleX;
                            segments[threadIndex][outCounts[threadIndex] +1]=pixelHeight-(row+1)*scaleY;
                            segments[threadIndex][outCounts[threadIndex] +2]=col*scaleX;
                            segments[threadIndex][outCounts[threadIndex] +3]=pixelHeight-(float)(row+Math.abs(values[col][row])/(Math.abs(values[col][row])+Math.abs(values[col][row+1])))*scaleY;
                            outCounts[threadIndex] +=4;
                            break;}
                        case 5:
                        case 10: {
                            //saddle cell, the pairing is chosen by the sign of the corner sum
                            if(values[col][row]+values[col+1][row]+values[col+1][row+1]+values[col][row+1]>0&&cell==5
                                    || values[col][row]+values[col+1][row]+values[col+1][row+1]+values[col][row+1]<=0&&cell==10 ) {
                                //bottom-right
                                segments[threadIndex][outCounts[threadIndex]] = (float) (col + Math.abs(values[col][row]) / (Math.abs(values[col][row]) + Math.abs(values[col + 1][row]))) * scaleX;
                                segments[threadIndex][outCounts[threadIndex] + 1] = pixelHeight - row * scaleY;
                                segments[threadIndex][outCounts[threadIndex] + 2] = (col + 1) * scaleX;
                                segments[threadIndex][outCounts[threadIndex] + 3] = pixelHeight - (float) (row + Math.abs(values[col + 1][row]) / (Math.abs(values[col + 1][row]) + Math.abs(values[col + 1][row + 1]))) * scaleY;
                                //top-left
                                segments[threadIndex][outCounts[threadIndex] + 4] = (float) (col + Math.abs(values[col][row + 1]) / (Math.abs(values[col][row + 1]) + Math.abs(values[col + 1][row + 1]))) * scaleX;
                                segments[threadIndex][outCounts[threadIndex] + 5] = pixelHeight - (row + 1) * scaleY;
                                segments[threadIndex][outCounts[threadIndex] + 6] = col * scaleX;
                                segments[threadIndex][outCounts[threadIndex] + 7] = pixelHeight - (float) (row + Math.abs(values[col][row]) / (Math.abs(values[col][row]) + Math.abs(values[col][row + 1]))) * scaleY;
                            } else {
                                //bottom-left
                                segments[threadIndex][outCounts[threadIndex]] = (float) (col + Math.abs(values[col][row]) / (Math.abs(values[col][row]) + Math.abs(values[col + 1][row]))) * scaleX;
                                segments[threadIndex][outCounts[threadIndex] + 1] = pixelHeight - row * scaleY;
                                segments[threadIndex][outCounts[threadIndex] + 2] = col * scaleX;
                                segments[threadIndex][outCounts[threadIndex] + 3] = pixelHeight - (float) (row + Math.abs(values[col][row]) / (Math.abs(values[col][row]) + Math.abs(values[col][row + 1]))) * scaleY;
                                //top-right
                                segments[threadIndex][outCounts[threadIndex] + 4] = (float) (col + Math.abs(values[col][row + 1]) / (Math.abs(values[col][row + 1]) + Math.abs(values[col + 1][row + 1]))) * scaleX;
                                segments[threadIndex][outCounts[threadIndex] + 5] = pixelHeight - (row + 1) * scaleY;
                                segments[threadIndex][outCounts[threadIndex] + 6] = (col + 1) * scaleX;
                                segments[threadIndex][outCounts[threadIndex] + 7] = pixelHeight - (float) (row + Math.abs(values[col + 1][row]) / (Math.abs(values[col + 1][row]) + Math.abs(values[col + 1][row + 1]))) * scaleY;
                            }
                            // A saddle cell adds two segments, eight floats.
                            outCounts[threadIndex] +=8;
                            break;}
                    }
                }
                // Same growth rule as the single-threaded loop, applied only to this worker's
                // slot; replacing segments[threadIndex] leaves the other slots untouched.
                if(segments[threadIndex].length-outCounts[threadIndex]<xCount*10){
                    float[] newfmatrix=new float[segments[threadIndex].length+xCount*10];
                    System.arraycopy(segments[threadIndex],0,newfmatrix,0, outCounts[threadIndex]);
                    segments[threadIndex]=newfmatrix;
                }
            }
        }
    }

    /**
     * synchronized makes the read and increment a single step across workers, so no two workers
     * get the same row; traceSegments resets nextRow before any worker starts.
     */
    public synchronized int takeNextRow()
    {
        return nextRow++;
    }

}
