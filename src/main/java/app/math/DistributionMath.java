package app.math;

import android.os.Looper;
import contour.ExpressionParser3;
import exact.RealNumber;
import expr.Expression;

import zaltara.graphmaker.Graph3DActivity;

public abstract class DistributionMath {

	/**
	 * Evaluates the continued fraction from the deepest term outward, so the result is only as
	 * accurate as the term count allows. A larger a needs more terms, and highPrecision raises the
	 * count for a above 1e4 and 1e6.
	 */
	public static double incompleteGammaContinuedFraction(double a, double x, boolean highPrecision) {
		// the number of terms grows with a
		int terms = 1000;
		if (highPrecision) {
			if (a > 10000.0) {
				terms = 10000;
			}
			if (a > 1e6) {
				terms = 100000;
			}
		} else if (!(a > 1000.0)) {
			terms = 100;
		}
		double fraction = terms + a + 1.0;
		// evaluated from the last term back to the first
		for (; terms >= 0; terms--) {
			double partial_numerator;
			if (terms % 2 == 0) {
				// Partial numerators alternate. An even index gives -(n/2 + a), and an odd index
				// gives (n+1)/2 using integer division. For example, n = 3 gives 2, and n = 4
				// gives -(2 + a).
				partial_numerator = -(terms / 2 + a);
			} else {
				partial_numerator = (terms + 1) / 2;
			}
			fraction = terms + a + partial_numerator * x / fraction;
		}
		return fraction;
	}

	public static double incompleteGammaLower(double a, double x) {
		// if x=0 then answer is 0
		if (x == 0) {
			return 0;
		}

		// if a is a non-positive integer, the answer is NaN
		if (a <= 0 && (a % 1) == 0) {
			return Double.NaN;
		}

		double returnValue = Double.NaN;

		// For small a and x the power and exponential are computed directly. Otherwise logarithms
		// are used, because x^a would overflow.
		if (a < 50 && x < 50) {
			double tmp = Math.pow(x, a) * Math.exp(-x);
			// When a > x the lower value comes straight from the fraction. Otherwise it is
			// gamma(a) minus the upper part.
			if (x < 0 || (x > 0 && a > x)) {
				return tmp / incompleteGammaContinuedFraction(a, x, false);
			} else {
				return gamma(a) - tmp / continuedFraction(a, x, false);
			}
		} else {
			// work with logarithms to avoid overflow
			double tmp = Math.log(x) * a - x;
			if (x < 0 || (x > 0 && a > x)) {
				returnValue = Math.exp(tmp - Math.log(incompleteGammaContinuedFraction(a, x, false)));
			} else {
				// An infinite gamma(a) would make the subtraction give infinity minus a finite
				// value, so infinity is returned directly.
				if (Double.isInfinite(gamma(a))) {
					return Double.POSITIVE_INFINITY;
				}
				returnValue = gamma(a) - Math.exp(tmp - Math.log(continuedFraction(a, x, false)));
			}
		}

		return returnValue;
	}

	public static double regularizedGammaQ(double a, double x, boolean upper_incomplete) {
		// Negative inputs and a above 1e9 give NaN. When upper_incomplete is false, a above 1e7
		// also gives NaN, because the lower term counts are smaller.
		if (x < 0 || a < 0 || a > 1e9 || (a > 1e7 && !upper_incomplete)) {
			return Double.NaN;
		}

		// if x=0 then answer is 0
		if (x == 0) {
			return 0;
		}

		double returnValue = Double.NaN;

		if (a < 50 && x < 50) {
			double tmp = Math.pow(x, a) * Math.exp(-x);
			if (x < 0 || (x > 0 && a > x)) {
				// The result is normalised by gamma(a), or by logGamma(a) in the logarithm branch,
				// so it lies in 0..1.
				return tmp / incompleteGammaContinuedFraction(a, x, upper_incomplete)
						/ gamma(a);
			} else {
				return 1 - tmp / continuedFraction(a, x, upper_incomplete)
						/ gamma(a);
			}
		} else {
			// work with logarithms to avoid overflow
			double tmp = Math.log(x) * a - x;
			if (x < 0 || (x > 0 && a > x)) {
				returnValue = Math.exp(tmp
						- Math.log(incompleteGammaContinuedFraction(a, x, upper_incomplete)) - logGamma(a));
			} else {
				returnValue = 1 - Math.exp(tmp - Math.log(continuedFraction(a, x, upper_incomplete)) - logGamma(a));
			}
		}

		return returnValue;
	}

	/**
	 * Builds two triangles per grid cell from a height map sampled over x and z, and returns an
	 * empty array if the build task is stopped. The grid has samplePoints + 1 points on each side,
	 * so a cell (i, j) uses corners i..i+1 and j..j+1.
	 */
	public static float[] surfaceVertices(ExpressionParser3 parameterization, double xmin, double ymin, double zmin, double xmax, double ymax, double zmax, int samplePoints) {
		int processors_to_use = Runtime.getRuntime().availableProcessors();
		if (processors_to_use > samplePoints) {
			processors_to_use = samplePoints;
		}
		// Rows are split into blocks, and the last block takes the remainder. With samplePoints =
		// 10 and 4 processors the block is 2, so the samplers cover rows 0-2, 3-4, 5-6 and 7-10.
		int processor_block_points = samplePoints / (processors_to_use);
		int xpoints = samplePoints;
		int zpoints = samplePoints;
		// y is the vertical axis: the function is sampled over x and z
		double dx = (xmax - xmin) / samplePoints;
		double dz = (zmax - zmin) / samplePoints;

		// Each cell gives 2 triangles of 3 vertices with 3 floats each, so 18 floats per cell. For
		// samplePoints = 10 that is 1800 floats.
		float[] vertex_ar = new float[3 * 3 * 2 * samplePoints * samplePoints];

		float[][] heightMap = new float[samplePoints + 1][samplePoints + 1];

		if (processors_to_use > 1) {
			AxisSliceSampler[] sampler_ar = new AxisSliceSampler[processors_to_use];
			// The first sampler gets the caller's parser and every other sampler gets a clone, so
			// no two threads share one parser.
			sampler_ar[0] = new AxisSliceSampler(parameterization, xmin, dx, zmin, dz, ymin, ymax, 0, processor_block_points, samplePoints, heightMap);
			for (int k = 1; k < processors_to_use - 1; k++) {
				sampler_ar[k] = new AxisSliceSampler(parameterization.clone(), xmin, dx, zmin, dz, ymin, ymax, 1 + processor_block_points * k, processor_block_points * (k + 1),
						samplePoints, heightMap);
			}
			sampler_ar[processors_to_use - 1] = new AxisSliceSampler(parameterization.clone(), xmin, dx, zmin, dz, ymin, ymax, 1 + processor_block_points * (processors_to_use - 1),
					samplePoints, samplePoints, heightMap);
			for (int k = 0; k < processors_to_use; k++) {
				sampler_ar[k].start();
			}
			boolean finished = false;
			while (!finished) {
				try {
					Thread.sleep(1);
				} catch (Exception e) {
				}
				// The cast to GraphBuildTask is only made off the main thread, and the caller is
				// expected to be that task there. On cancel each worker is flagged and an empty
				// array is returned.
				if (!(Looper.myLooper() == Looper.getMainLooper()) && ((Graph3DActivity.GraphBuildTask) Thread.currentThread()).stopped) {
					for (int k = 0; k < processors_to_use; k++) {
						if (sampler_ar[k] != null) {
							sampler_ar[k].stopped = true;
						}
					}
					return new float[0];
				}
				// The loop is finished only when every worker thread has ended.
				finished = !sampler_ar[0].isAlive();
				for (int k = 1; k < processors_to_use; k++) {
					if (finished && !sampler_ar[k].isAlive()) {
						// do nothing
					} else {
						finished = false;
					}
				}
			}
		} else { // Don't use multithreading
			{
				// Maps ymin..ymax onto -1..1. For example, with ymin = 0 and ymax = 4, y = 3 gives
				// 3 * 0.5 - 1 = 0.5.
				double elevation_factor = 2 / (ymax - ymin);
				for (int i = 0; i <= xpoints; i++) {
					for (int j = 0; j <= zpoints; j++) {
						// xmin + dx * i < x < xmin + dx * (i + 1)
						// zmin + dz * j < z < zmin + dz * (j + 1)
						heightMap[i][j] = (float) ((parameterization.expression.evaluate(xmin + dx * i, 0, zmin + dz * j) - ymin) * elevation_factor - 1);
						// Heights are clamped to +-100 so values far outside the range stay finite
						// in the mesh.
						if (heightMap[i][j] > 100) {
							heightMap[i][j] = 100;
						}
						if (heightMap[i][j] < -100) {
							heightMap[i][j] = -100;
						}
					}
					if (!(Looper.myLooper() == Looper.getMainLooper()) && ((Graph3DActivity.GraphBuildTask) Thread.currentThread()).stopped) {
						return new float[0];
					}
				}
			}
		}

		if (processors_to_use > 1) {
			FanMeshBuilder[] builder_ar = new FanMeshBuilder[processors_to_use];
			// The builder ranges start at processor_block_points * k rather than one past it,
			// because a mesh cell row needs rows i and i + 1 of the height map, and each builder
			// writes only its own cells.
			builder_ar[0] = new FanMeshBuilder(0, processor_block_points, samplePoints, heightMap, vertex_ar);
			for (int k = 1; k < processors_to_use - 1; k++) {
				builder_ar[k] = new FanMeshBuilder(processor_block_points * k, processor_block_points * (k + 1), samplePoints, heightMap, vertex_ar);
			}
			builder_ar[processors_to_use - 1] = new FanMeshBuilder(processor_block_points * (processors_to_use - 1), samplePoints, samplePoints, heightMap, vertex_ar);
			for (int k = 0; k < processors_to_use; k++) {
				builder_ar[k].start();
			}
			boolean finished = false;
			while (!finished) {
				try {
					Thread.sleep(1);
				} catch (Exception e) {
				}
				if (!(Looper.myLooper() == Looper.getMainLooper()) && ((Graph3DActivity.GraphBuildTask) Thread.currentThread()).stopped) {
					for (int k = 0; k < processors_to_use; k++) {
						if (builder_ar[k] != null) {
							builder_ar[k].stopped = true;
						}
					}
					return new float[0];
				}
				finished = !builder_ar[0].isAlive();
				for (int k = 1; k < processors_to_use; k++) {
					if (finished && !builder_ar[k].isAlive()) {
						// do nothing
					} else {
						finished = false;
					}
				}
			}
		} else { // Don't use multithreading
			// The mesh spans -1..1 on both horizontal axes, so one cell is 2 / samplePoints wide.
			float surface_point_dx = 2f / samplePoints;
			float surface_point_dy = 2f / samplePoints;

			for (int i = 0; i < samplePoints; i++) {
				for (int j = 0; j < samplePoints; j++) {
					int base_index = 3 * 3 * 2 * (j + i * samplePoints);

					{ // make one triangle patch
						// first point:
						vertex_ar[base_index + 0] = -1 + (j) * surface_point_dx;
						// The first height map index follows the x column j, so heightMap is
						// indexed [x][z] here.
						vertex_ar[base_index + 1] = heightMap[j][i];
						vertex_ar[base_index + 2] = -1 + (i) * surface_point_dy;
						// second point:
						vertex_ar[base_index + 3] = -1 + (j + 1) * surface_point_dx;
						vertex_ar[base_index + 4] = heightMap[j + 1][i];
						vertex_ar[base_index + 5] = -1 + (i) * surface_point_dy;
						// third point:
						vertex_ar[base_index + 6] = -1 + (j) * surface_point_dx;
						vertex_ar[base_index + 7] = heightMap[j][i + 1];
						vertex_ar[base_index + 8] = -1 + (i + 1) * surface_point_dy;

						// make another triangle patch
						// first point:
						vertex_ar[base_index + 9] = -1 + (j + 1) * surface_point_dx;
						vertex_ar[base_index + 10] = heightMap[j + 1][i];
						vertex_ar[base_index + 11] = -1 + (i) * surface_point_dy;
						// second point:
						vertex_ar[base_index + 12] = -1 + (j + 1) * surface_point_dx;
						vertex_ar[base_index + 13] = heightMap[j + 1][i + 1];
						vertex_ar[base_index + 14] = -1 + (i + 1) * surface_point_dy;
						// third point:
						vertex_ar[base_index + 15] = -1 + (j) * surface_point_dx;
						vertex_ar[base_index + 16] = heightMap[j][i + 1];
						vertex_ar[base_index + 17] = -1 + (i + 1) * surface_point_dy;
					}
				}
				if (!(Looper.myLooper() == Looper.getMainLooper()) && ((Graph3DActivity.GraphBuildTask) Thread.currentThread()).stopped) {
					return new float[0];
				}
			}
		}
		return vertex_ar;
	}

	/**
	 * existing_crossing_coordinates holds interleaved x,y pairs and must have at least 2 *
	 * check_p_points + 2 entries. The result is {x inside, y inside, x at exit, y at exit, p
	 * inside, p at exit}, and when nothing is found the values are NaN.
	 */
	public static double[] findBoundaryCrossing(Expression h, Expression k, double p_min, double p_max, double x_min, double y_min, double x_max,
			double y_max, double[] existing_crossing_coordinates) {
		final int check_p_points = 20000;
		final int check_q_points = 1000;
		final int max_checks = 5;
		double dp = (p_max - p_min) / (1.0 * check_p_points);

		boolean current_indicator = false;
		int check_count = 0;
		double p_in = 0;
		boolean valid_crossing_found = false;
		double x_crossing = Double.NaN;
		double y_crossing = Double.NaN;
		double p_crossing = Double.NaN;
		double p;
		double x;
		double y;

		int j = 0;
		while (true) {
			if (j >= check_p_points) {
				y = Double.NaN;
				p = Double.NaN;
				x = Double.NaN;
				break;
			}
			p = p_min + j * dp;
			x = existing_crossing_coordinates[2 * j];
			y = existing_crossing_coordinates[2 * j + 1];
			double x_next = existing_crossing_coordinates[2 * j + 2];
			double y_next = existing_crossing_coordinates[2 * j + 3];
			// the step to the next sample overlaps the bounding region
			if ((x < x_max && x_next > x_min || x_next < x_max && x > x_min) && (y < y_max && y_next > y_min || y_next < y_max && y > y_min)) {
				if (!current_indicator) {
					p_in = p;
				}
				if (!valid_crossing_found && x > x_min && x < x_max && y > y_min && y < y_max) {
					p_crossing = p;
					x_crossing = x;
					y_crossing = y;
					valid_crossing_found = true;
				}
				// The coarse search stops once a point inside has been found and the next sample
				// leaves the box.
				if (valid_crossing_found && (x_next < x_min || x_next > x_max || y_next < y_min || y_next > y_max) && p_crossing != p) {
					break;
				}
				current_indicator = true;
			} else {
				// When the curve has left the box without a coarse crossing, the stretch from p_in
				// to p is resampled with 1001 points. This is tried at most max_checks times.
				if (current_indicator && check_count < max_checks) {
					check_count++;
					// sample the last overlapping stretch more finely
					double[] p_ar = sampleParametricCurve(h, k, p_in, p, check_q_points + 1);
					double dq = (p - p_in) / (1.0 * check_q_points);
					boolean fine_crossing_found = false;
					double q_crossing = 0;
					double x_fine = 0;
					double y_fine = 0;
					double q_prev = 0;
					double x_prev = 0;
					double y_prev = 0;
					for (int m = 0; m < check_q_points + 1; m++) {
						double q = m * dq + p_in;
						double x_q = p_ar[2 * m];
						double y_q = p_ar[2 * m + 1];
						if (!fine_crossing_found && x_q > x_min && x_q < x_max && y_q > y_min && y_q < y_max) {
							q_crossing = q;
							x_fine = x_q;
							y_fine = y_q;
							fine_crossing_found = true;
						}
						if (fine_crossing_found && (x_q < x_min || x_q > x_max || y_q < y_min || y_q > y_max)) {
							// This returns the first fine sample inside the box and the last
							// sample before the curve left it.
							return new double[] { x_fine, y_fine, x_prev, y_prev, q_crossing, q_prev };
						}
						q_prev = q;
						x_prev = x_q;
						y_prev = y_q;
					}
				}
				current_indicator = false;
			}
			j++;
		}
		return new double[] { x_crossing, y_crossing, x, y, p_crossing, p };
	}

	/**
	 * Samples the function on a (samplePoints + 1)^3 grid. It uses the same row split and
	 * cancellation as surfaceVertices.
	 */
	public static double[][][] sampleScalarVolume(ExpressionParser3 parameterization, double xmin, double ymin, double zmin, double xmax, double ymax, double zmax,
			int samplePoints) {
		int processors_to_use = Runtime.getRuntime().availableProcessors();
		if (processors_to_use > samplePoints) {
			processors_to_use = samplePoints;
		}
		int processor_block_points = samplePoints / (processors_to_use);
		int xpoints = samplePoints;
		int ypoints = samplePoints;
		int zpoints = samplePoints;
		double dx = (xmax - xmin) / samplePoints;
		double dy = (ymax - ymin) / samplePoints;
		double dz = (zmax - zmin) / samplePoints;

		double[][][] sampledVolume = new double[samplePoints + 1][samplePoints + 1][samplePoints + 1];

		if (processors_to_use > 1) {
			VolumeSampler[] sampler_ar = new VolumeSampler[processors_to_use];
			sampler_ar[0] = new VolumeSampler(parameterization, xmin, dx, ymin, dy, zmin, dz, 0, processor_block_points, samplePoints, sampledVolume);
			for (int k = 1; k < processors_to_use - 1; k++) {
				sampler_ar[k] = new VolumeSampler(parameterization.clone(), xmin, dx, ymin, dy, zmin, dz, 1 + processor_block_points * k, processor_block_points * (k + 1),
						samplePoints, sampledVolume);
			}
			sampler_ar[processors_to_use - 1] = new VolumeSampler(parameterization.clone(), xmin, dx, ymin, dy, zmin, dz, 1 + processor_block_points
					* (processors_to_use - 1), samplePoints, samplePoints, sampledVolume);
			for (int k = 0; k < processors_to_use; k++) {
				sampler_ar[k].start();
			}
			boolean finished = false;
			while (!finished) {
				try {
					Thread.sleep(1);
				} catch (Exception e) {
				}
				if (!(Looper.myLooper() == Looper.getMainLooper()) && ((Graph3DActivity.GraphBuildTask) Thread.currentThread()).stopped) {
					for (int k = 0; k < processors_to_use; k++) {
						if (sampler_ar[k] != null) {
							sampler_ar[k].stopped = true;
						}
					}
					return new double[0][0][0];
				}
				finished = !sampler_ar[0].isAlive();
				for (int k = 1; k < processors_to_use; k++) {
					if (finished && !sampler_ar[k].isAlive()) {
						// do nothing
					} else {
						finished = false;
					}
				}
			}
		} else {
			for (int i = 0; i <= xpoints; i++) {
				for (int j = 0; j <= ypoints; j++) {
					for (int k = 0; k <= zpoints; k++) {
						// xmin + dx * i < x < xmin + dx * (i + 1)
						// ymin + dy * j < y < ymin + dy * (j + 1)
						// zmin + dz * k < z < zmin + dz * (k + 1)
						sampledVolume[i][j][k] = parameterization.expression.evaluate(xmin + dx * i, ymin + dy * j, zmin + dz * k);
					}
					if (!(Looper.myLooper() == Looper.getMainLooper()) && ((Graph3DActivity.GraphBuildTask) Thread.currentThread()).stopped) {
						return new double[0][0][0];
					}
				}
			}
		}
		return sampledVolume;
	}

	public static double binomialCoefficient(double n, double k) {
		// Only non-negative integers with k <= n are accepted.
		if (n < 0 || k < 0 || k > n || n % 1 != 0 || k % 1 != 0) {
			return Double.NaN;
		}

		// Small n is looked up in the table, which must have at least n + 1 entries per row.
		if (n < BinomialTable.table.length) return BinomialTable.table[(int) n][(int) k];

		// Larger n uses log-gamma, and the result is rounded to an integer while it fits in a
		// long.
		double tmp = Math.exp(logGamma(n + 1) - logGamma(k + 1) - logGamma(n - k + 1));
		// We round the result if the binomial coefficient is less than Long.MAX_VALUE
		return tmp <= Long.MAX_VALUE ? Math.round(tmp) : tmp;
	}

	/**
	 * Treats the grid x,y as polar coordinates and z as the third coordinate, so the function
	 * receives (rho, theta, z).
	 */
	public static double[][][] sampleSphericalVolume(ExpressionParser3 parameterization, double xmin, double ymin, double zmin, double xmax, double ymax, double zmax,
			int samplePoints, boolean toroidal) {
		int processors_to_use = Runtime.getRuntime().availableProcessors();
		if (processors_to_use > samplePoints) {
			processors_to_use = samplePoints;
		}
		int processor_block_points = samplePoints / (processors_to_use);
		double dx = (xmax - xmin) / samplePoints;
		double dy = (ymax - ymin) / samplePoints;
		double dz = (zmax - zmin) / samplePoints;

		double[][][] sampledVolume = new double[samplePoints + 1][samplePoints + 1][samplePoints + 1];

		if (processors_to_use > 1) {
			AltSphericalMapper[] sampler_ar = new AltSphericalMapper[processors_to_use];
			sampler_ar[0] = new AltSphericalMapper(parameterization, xmin, dx, ymin, dy, zmin, dz, 0, processor_block_points, samplePoints, sampledVolume, toroidal);
			for (int k = 1; k < processors_to_use - 1; k++) {
				sampler_ar[k] = new AltSphericalMapper(parameterization.clone(), xmin, dx, ymin, dy, zmin, dz, 1 + processor_block_points * k, processor_block_points
						* (k + 1), samplePoints, sampledVolume, toroidal);
			}
			sampler_ar[processors_to_use - 1] = new AltSphericalMapper(parameterization.clone(), xmin, dx, ymin, dy, zmin, dz, 1 + processor_block_points
					* (processors_to_use - 1), samplePoints, samplePoints, sampledVolume, toroidal);
			for (int k = 0; k < processors_to_use; k++) {
				sampler_ar[k].start();
			}
			boolean finished = false;
			while (!finished) {
				try {
					Thread.sleep(1);
				} catch (Exception e) {
				}
				if (!(Looper.myLooper() == Looper.getMainLooper()) && ((Graph3DActivity.GraphBuildTask) Thread.currentThread()).stopped) {
					for (int k = 0; k < processors_to_use; k++) {
						if (sampler_ar[k] != null) {
							sampler_ar[k].stopped = true;
						}
					}
					return new double[0][0][0];
				}
				finished = !sampler_ar[0].isAlive();
				for (int k = 1; k < processors_to_use; k++) {
					if (finished && !sampler_ar[k].isAlive()) {
						// do nothing
					} else {
						finished = false;
					}
				}
			}
		} else {
			double rho, theta, phi, x_tmp, y_tmp, z_tmp;
			for (int i = 0; i <= samplePoints; i++) {
				for (int j = 0; j <= samplePoints; j++) {
					for (int k = 0; k <= samplePoints; k++) {
						x_tmp = xmin + dx * i;
						y_tmp = ymin + dy * j;
						z_tmp = zmin + dz * k;
						// First we calculate the spherical (or toroidal) coordinates
						rho = Math.sqrt(x_tmp * x_tmp + y_tmp * y_tmp);
						// At the origin rho is 0, so acos gives NaN and theta falls back to 0.
						theta = Math.acos(x_tmp / rho);
						if (toroidal) {
							theta += Math.PI;
							// The toroidal mode turns theta by pi and negates rho.
							rho = -rho;
						}
						if (Double.isNaN(theta)) {
							theta = 0;
						}
						// acos only covers 0..pi, so points with negative y are mirrored into
						// pi..2pi.
						if (y_tmp < 0) {
							theta = 2 * Math.PI - theta;
						}
						// Theta is rescaled to 200 units per pi for value 2 and to degrees for
						// value 0. Any other value leaves it in radians.
						switch (RealNumber.instanceCount) {
						case 2:
							theta = theta * 200 / Math.PI;
							break;
						case 0:
							theta = theta * 180 / Math.PI;
							break;
						}
						phi = z_tmp;
						// Now we evaluate the function
						sampledVolume[i][j][k] = parameterization.expression.evaluate(rho, theta, phi);
					}
					if (!(Looper.myLooper() == Looper.getMainLooper()) && ((Graph3DActivity.GraphBuildTask) Thread.currentThread()).stopped) {
						return new double[0][0][0];
					}
				}
			}
		}
		return sampledVolume;
	}

}
