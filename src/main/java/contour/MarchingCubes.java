package contour;

import android.os.Looper;

import app.math.DistributionMath;
import app.math.MarchingTables;
import zaltara.graphmaker.GraphBaseActivity;

public class MarchingCubes {
	boolean failed = false;


	// Wrapper that allows me to catch exceptions thrown from threads and translate the exception to the calling thread
	public float[] polygonize(ExpressionParser3 fxyz, double xmin, double ymin, double zmin, double xmax, double ymax, double zmax, int n) {
		// The slice counter is shared by all workers, so it is reset before any are started, or a
		// second call would begin past the last slice.
		nextslice = 0;
		failed = false;


		// sample fxyz over the domain
        double[][][] F = DistributionMath.sampleScalarVolume(fxyz, xmin, ymin, zmin, xmax, ymax, zmax, n);
		// If this is not the main thread and the current DrawThread has been cancelled,
		// sampling is abandoned and an empty array is returned. The cast assumes every non-main
		// caller is a DrawThread.
		if (Looper.myLooper() != Looper.getMainLooper() && ((GraphBaseActivity.DrawThread) Thread.currentThread()).cancelled) {
			return new float[0];
		}


        float[] points;

		// Use one worker per core, but no more than n, since work is handed out one x slice at a
		// time and a thread beyond n would get nothing.
		int nthreads = Runtime.getRuntime().availableProcessors();
		if (nthreads > n)
			nthreads = n;

		// one point buffer and fill count per thread
		int ptlens[] = new int[nthreads];
		// Each thread owns its own buffer and fill count, so workers never write to the same array
		// and need no locking. The starting size of 13*n*n floats grows later if needed.
		float pts[][] = new float[nthreads][13 * n * n];
		if (nthreads > 1) {
			Thread[] work = new Thread[nthreads];
			for (int t = 0; t < nthreads; t++) {
				// All workers are built before any start, so none can run ahead of the array
				// setup.
				work[t] = new Thread(new SliceWorker(F, pts, n, ptlens, t));
			}
			for (int t = 0; t < nthreads; t++) {
				// record uncaught exceptions in worker threads
				work[t].setUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
					@Override
					public void uncaughtException(Thread th, Throwable ex) {
						// Any exception in any worker only sets this flag. The partial output is
						// dropped after the joins.
						failed = true;
					}
				});
				work[t].start();
			}
			for (int t = 0; t < nthreads; t++) {
				try {
					// Joining is what makes each worker's ptlens and pts entries visible to this
					// thread before they are summed below.
					work[t].join();
				}
				catch (Exception x) {
				}
			}

            // Throw the exception now that we are back in the calling thread.
            if (failed)
                throw new OutOfMemoryError();
		}

		// single thread
		else {

			// size of small cubes in the normalized [-1, 1] space
			float w = 2f / n;
			// The original buffer size becomes the growth step. For n = 10 that is 1300 floats
			// each time.
			int len = pts[0].length;
			ptlens[0] = 0;

			// for each row and major column
			for (int x = 0; x < n; x++) {
				// F needs n+1 samples on each axis, because corners are read at x+1, y+1 and z+1
				// with x, y and z up to n-1.
				for (int y = 0; y < n; y++) {

					// for each cross section except the last one
					for (int z = 0; z < n; z++) {

						// build an 8-bit cube index, one bit per corner where the value is positive
						int cube = (F[y][x][z] > 0 ? 1 : 0) + (F[y + 1][x][z] > 0 ? 2 : 0) + (F[y + 1][x + 1][z] > 0 ? 4 : 0) + (F[y][x + 1][z] > 0 ? 8 : 0) +
								(F[y][x][z + 1] > 0 ? 16 : 0) + (F[y + 1][x][z + 1] > 0 ? 32 : 0) + (F[y + 1][x + 1][z + 1] > 0 ? 64 : 0) + (F[y][x + 1][z + 1] > 0 ? 128 : 0);
						// find the list of triangles for this cube case
						int[] tri = MarchingTables.triangleTable[cube];

						// for each of the triangle vertices, find the 3D position of the vertex
						for (int i = 0; tri[i] != -1; i++) {

							// edge along y at x, z; interpolate the crossing
							if (tri[i] == 0) {
								// This places the vertex where the linear interpolation between
								// the two corner values crosses zero. For corner values -1 and 3
								// the fraction is 1/(1+3) = 0.25 of a cell along the edge. The y
								// index maps to the first output coordinate and x to the second.
								pts[0][ptlens[0]] = (float) (-1 + w * (y + Math.abs(F[y][x][z]) / (Math.abs(F[y][x][z]) + Math.abs(F[y + 1][x][z]))));
								pts[0][ptlens[0] + 1] = x * w - 1;
								pts[0][ptlens[0] + 2] = z * w - 1;
							}
							// edge along x at y+1, z
							else if (tri[i] == 1) {
								pts[0][ptlens[0]] = (y + 1) * w - 1;
								pts[0][ptlens[0] + 1] = (float) (-1 + w * (x + Math.abs(F[y + 1][x][z]) / (Math.abs(F[y + 1][x][z]) + Math.abs(F[y + 1][x + 1][z]))));
								pts[0][ptlens[0] + 2] = z * w - 1;
							}
							// edge along y at x+1, z
							else if (tri[i] == 2) {
								pts[0][ptlens[0]] = (float) (-1 + w * (y + Math.abs(F[y][x + 1][z]) / (Math.abs(F[y][x + 1][z]) + Math.abs(F[y + 1][x + 1][z]))));
								pts[0][ptlens[0] + 1] = (x + 1) * w - 1;
								pts[0][ptlens[0] + 2] = z * w - 1;
							}
							// edge along x at y, z
							else if (tri[i] == 3) {
								pts[0][ptlens[0]] = y * w - 1;
								pts[0][ptlens[0] + 1] = (float) (-1 + w * (x + Math.abs(F[y][x][z]) / (Math.abs(F[y][x][z]) + Math.abs(F[y][x + 1][z]))));
								pts[0][ptlens[0] + 2] = z * w - 1;
							}
							// edge along y at x, z+1
							else if (tri[i] == 4) {
								pts[0][ptlens[0]] = (float) (-1 + w * (y + Math.abs(F[y][x][z + 1]) / (Math.abs(F[y][x][z + 1]) + Math.abs(F[y + 1][x][z + 1]))));
								pts[0][ptlens[0] + 1] = x * w - 1;
								pts[0][ptlens[0] + 2] = (z + 1) * w - 1;
							}
							// edge along x at y+1, z+1
							else if (tri[i] == 5) {
								pts[0][ptlens[0]] = (y + 1) * w - 1;
								pts[0][ptlens[0] + 1] = (float) (-1 + w * (x + Math.abs(F[y + 1][x][z + 1]) / (Math.abs(F[y + 1][x][z + 1]) + Math.abs(F[y + 1][x + 1][z + 1]))));
								pts[0][ptlens[0] + 2] = (z + 1) * w - 1;
							}
							// edge along y at x+1, z+1
							else if (tri[i] == 6) {
								pts[0][ptlens[0]] = (float) (-1 + w * (y + Math.abs(F[y][x + 1][z + 1]) / (Math.abs(F[y][x + 1][z + 1]) + Math.abs(F[y + 1][x + 1][z + 1]))));
								pts[0][ptlens[0] + 1] = (x + 1) * w - 1;
								pts[0][ptlens[0] + 2] = (z + 1) * w - 1;
							}
							// edge along x at y, z+1
							else if (tri[i] == 7) {
								pts[0][ptlens[0]] = y * w - 1;
								pts[0][ptlens[0] + 1] = (float) (-1 + w * (x + Math.abs(F[y][x][z + 1]) / (Math.abs(F[y][x][z + 1]) + Math.abs(F[y][x + 1][z + 1]))));
								pts[0][ptlens[0] + 2] = (z + 1) * w - 1;
							}
							// edge along z at y, x
							else if (tri[i] == 8) {
								pts[0][ptlens[0]] = y * w - 1;
								pts[0][ptlens[0] + 1] = x * w - 1;
								pts[0][ptlens[0] + 2] = (float) (-1 + w * (z + Math.abs(F[y][x][z]) / (Math.abs(F[y][x][z]) + Math.abs(F[y][x][z + 1]))));
							}
							// edge along z at y+1, x
							else if (tri[i] == 9) {
								pts[0][ptlens[0]] = (y + 1) * w - 1;
								pts[0][ptlens[0] + 1] = x * w - 1;
								pts[0][ptlens[0] + 2] = (float) (-1 + w * (z + Math.abs(F[y + 1][x][z]) / (Math.abs(F[y + 1][x][z]) + Math.abs(F[y + 1][x][z + 1]))));
							}
							// edge along z at y+1, x+1
							else if (tri[i] == 10) {
								pts[0][ptlens[0]] = (y + 1) * w - 1;
								pts[0][ptlens[0] + 1] = (x + 1) * w - 1;
								pts[0][ptlens[0] + 2] = (float) (-1 + w * (z + Math.abs(F[y + 1][x + 1][z]) / (Math.abs(F[y + 1][x + 1][z]) + Math.abs(F[y + 1][x + 1][z + 1]))));
							}
							// edge along z at y, x+1
							else if (tri[i] == 11) {
								pts[0][ptlens[0]] = y * w - 1;
								pts[0][ptlens[0] + 1] = (x + 1) * w - 1;
								pts[0][ptlens[0] + 2] = (float) (-1 + w * (z + Math.abs(F[y][x + 1][z]) / (Math.abs(F[y][x + 1][z]) + Math.abs(F[y][x + 1][z + 1]))));
							}
							// Each vertex takes three floats, so a cube case's triangles add a
							// multiple of 9 floats.
							ptlens[0] += 3;
						}

						// if we are running out of points, grow the list
						if (pts[0].length - ptlens[0] < 50) {

							// The standard case table lists at most 15 edges per cube, which is 45
							// floats, so keeping at least 50 free before each cube means a single
							// cube never overruns the buffer.
							float[] newbig = new float[pts[0].length+len];
							System.arraycopy(pts[0],0,newbig,0,ptlens[0]);
							pts[0] = newbig;
						}
					}
				}
			}
		}

		// find total of thread outputs
		int len = 0;
		// Output is grouped by thread in thread order, not by slice order. With several threads
		// the triangle order can change from run to run, but the set of triangles does not.
		for (int t = 0; t < nthreads; t++)
			len += ptlens[t];
		points = new float[len];

		// copy in from working arrays
		int ptr = 0;
		for (int t = 0; t < nthreads; t++) {
			System.arraycopy(pts[t], 0, points, ptr, ptlens[t]);
			ptr += ptlens[t];
		}

		return points;
	}

	// counter of next slice available
	volatile int nextslice;

	/**
	 * A worker takes whole x slices from the shared counter until it passes n, and writes only to
	 * pts[ind] and ptlens[ind].
	 */
	public class SliceWorker implements Runnable {
		double[][][] F;

		// points
		float[][] pts;

		// resolution
		float n;

		// position in points
		int[] ptlens;

		// index of this thread
		int ind;

		public SliceWorker(double[][][] F, float[][] pts, int n, int[] ptlens, int ind) {
			this.F = F;
			this.pts = pts;
			this.n = n;
			this.ptlens = ptlens;
			this.ind = ind;
		}

		@Override
		public void run() {

			// size of small cubes in the normalized [-1, 1] space
			float w = 2 / n;
			int len = pts[ind].length;
			ptlens[ind] = 0;

			// each thread grabs the next available slice unless all slices have been done
			int x;
			// nextslice() is synchronized, so each slice index is handed out exactly once across
			// all workers.
			while ((x = nextslice()) < n) {

				// for each cross section in the slice
				for (int y = 0; y < n; y++) {

					// for each cross section except the last one
					for (int z = 0; z < n; z++) {

						// build an 8-bit cube index, one bit per corner where the value is positive
						int cube = (F[y][x][z] > 0 ? 1 : 0) + (F[y + 1][x][z] > 0 ? 2 : 0) + (F[y + 1][x + 1][z] > 0 ? 4 : 0) + (F[y][x + 1][z] > 0 ? 8 : 0) +
								(F[y][x][z + 1] > 0 ? 16 : 0) + (F[y + 1][x][z + 1] > 0 ? 32 : 0) + (F[y + 1][x + 1][z + 1] > 0 ? 64 : 0) + (F[y][x + 1][z + 1] > 0 ? 128 : 0);

						// find the list of triangles for this cube case
						int[] tri = MarchingTables.triangleTable[cube];

						// for each of the triangle vertices, find the 3D position of the vertex
						for (int i = 0; tri[i] != -1; i++) {

							// edge along y at x, z; interpolate the crossing
							if (tri[i] == 0) {
								pts[ind][ptlens[ind]] = (float) (-1 + w * (y + Math.abs(F[y][x][z]) / (Math.abs(F[y][x][z]) + Math.abs(F[y + 1][x][z]))));
								pts[ind][ptlens[ind] + 1] = x * w - 1;
								pts[ind][ptlens[ind] + 2] = z * w - 1;
							}
							// edge along x at y+1, z
							else if (tri[i] == 1) {
								pts[ind][ptlens[ind]] = (y + 1) * w - 1;
								pts[ind][ptlens[ind] + 1] = (float) (-1 + w * (x + Math.abs(F[y + 1][x][z]) / (Math.abs(F[y + 1][x][z]) + Math.abs(F[y + 1][x + 1][z]))));
								pts[ind][ptlens[ind] + 2] = z * w - 1;
							}
							// edge along y at x+1, z
							else if (tri[i] == 2) {
								pts[ind][ptlens[ind]] = (float) (-1 + w * (y + Math.abs(F[y][x + 1][z]) / (Math.abs(F[y][x + 1][z]) + Math.abs(F[y + 1][x + 1][z]))));
								pts[ind][ptlens[ind] + 1] = (x + 1) * w - 1;
								pts[ind][ptlens[ind] + 2] = z * w - 1;
							}
							// edge along x at y, z
							else if (tri[i] == 3) {
								pts[ind][ptlens[ind]] = y * w - 1;
								pts[ind][ptlens[ind] + 1] = (float) (-1 + w * (x + Math.abs(F[y][x][z]) / (Math.abs(F[y][x][z]) + Math.abs(F[y][x + 1][z]))));
								pts[ind][ptlens[ind] + 2] = z * w - 1;
							}
							// edge along y at x, z+1
							else if (tri[i] == 4) {
								pts[ind][ptlens[ind]] = (float) (-1 + w * (y + Math.abs(F[y][x][z + 1]) / (Math.abs(F[y][x][z + 1]) + Math.abs(F[y + 1][x][z + 1]))));
								pts[ind][ptlens[ind] + 1] = x * w - 1;
								pts[ind][ptlens[ind] + 2] = (z + 1) * w - 1;
							}
							// edge along x at y+1, z+1
							else if (tri[i] == 5) {
								pts[ind][ptlens[ind]] = (y + 1) * w - 1;
								pts[ind][ptlens[ind] + 1] = (float) (-1 + w * (x + Math.abs(F[y + 1][x][z + 1]) / (Math.abs(F[y + 1][x][z + 1]) + Math.abs(F[y + 1][x + 1][z + 1]))));
								pts[ind][ptlens[ind] + 2] = (z + 1) * w - 1;
							}
							// edge along y at x+1, z+1
							else if (tri[i] == 6) {
								pts[ind][ptlens[ind]] = (float) (-1 + w * (y + Math.abs(F[y][x + 1][z + 1]) / (Math.abs(F[y][x + 1][z + 1]) + Math.abs(F[y + 1][x + 1][z + 1]))));
								pts[ind][ptlens[ind] + 1] = (x + 1) * w - 1;
								pts[ind][ptlens[ind] + 2] = (z + 1) * w - 1;
							}
							// edge along x at y, z+1
							else if (tri[i] == 7) {
								pts[ind][ptlens[ind]] = y * w - 1;
								pts[ind][ptlens[ind] + 1] = (float) (-1 + w * (x + Math.abs(F[y][x][z + 1]) / (Math.abs(F[y][x][z + 1]) + Math.abs(F[y][x + 1][z + 1]))));
								pts[ind][ptlens[ind] + 2] = (z + 1) * w - 1;
							}
							// edge along z at y, x
							else if (tri[i] == 8) {
								pts[ind][ptlens[ind]] = y * w - 1;
								pts[ind][ptlens[ind] + 1] = x * w - 1;
								pts[ind][ptlens[ind] + 2] = (float) (-1 + w * (z + Math.abs(F[y][x][z]) / (Math.abs(F[y][x][z]) + Math.abs(F[y][x][z + 1]))));
							}
							// edge along z at y+1, x
							else if (tri[i] == 9) {
								pts[ind][ptlens[ind]] = (y + 1) * w - 1;
								pts[ind][ptlens[ind] + 1] = x * w - 1;
								pts[ind][ptlens[ind] + 2] = (float) (-1 + w * (z + Math.abs(F[y + 1][x][z]) / (Math.abs(F[y + 1][x][z]) + Math.abs(F[y + 1][x][z + 1]))));
							}
							// edge along z at y+1, x+1
							else if (tri[i] == 10) {
								pts[ind][ptlens[ind]] = (y + 1) * w - 1;
								pts[ind][ptlens[ind] + 1] = (x + 1) * w - 1;
								pts[ind][ptlens[ind] + 2] = (float) (-1 + w * (z + Math.abs(F[y + 1][x + 1][z]) / (Math.abs(F[y + 1][x + 1][z]) + Math.abs(F[y + 1][x + 1][z + 1]))));
							}
							// edge along z at y, x+1
							else if (tri[i] == 11) {
								pts[ind][ptlens[ind]] = y * w - 1;
								pts[ind][ptlens[ind] + 1] = (x + 1) * w - 1;
								pts[ind][ptlens[ind] + 2] = (float) (-1 + w * (z + Math.abs(F[y][x + 1][z]) / (Math.abs(F[y][x + 1][z]) + Math.abs(F[y][x + 1][z + 1]))));
							}
							ptlens[ind] += 3;
						}

						// if we are running out of points, grow the list
						if (pts[ind].length - ptlens[ind] < 50) {

							// The grown array replaces pts[ind] in the shared outer array, which
							// is how polygonize sees the larger buffer after the join.
							float[] newbig = new float[pts[ind].length+len];
							System.arraycopy(pts[ind],0,newbig,0,ptlens[ind]);
							pts[ind] = newbig;
						}
					}
				}
			}
		}
	}

	// return the next slice number and advance the counter
	public synchronized int nextslice() {
		// The post-increment returns the old value. Once the counter reaches n, every later call
		// returns n or more, which stops each worker's loop.
		return nextslice++;
	}
}
