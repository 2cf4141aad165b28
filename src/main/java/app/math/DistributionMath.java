package app.math;

import android.os.Looper;
import app.complex.ComplexFunctions;
import contour.ExpressionParser2;
import contour.ExpressionParser3;
import exact.RealNumber;
import expr.Constant;
import expr.Difference;
import expr.Divide;
import expr.Expression;
import expr.VariableY;
import expr.Power3;
import expr.Product;
import expr.Gamma;
import expr.Zeta;
import expr.Sin;
import expr.SumNode;
import expr.VariableZ;
import expr.VariableX;
import java.math.BigDecimal;
import java.math.MathContext;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;
import zaltara.graphmaker.FunctionZActivity;
import zaltara.graphmaker.Graph3DActivity;
import zaltara.graphmaker.GraphActivity;

/**
 * Static numeric helpers for plotting, distributions, random sampling and root finding. Invalid
 * parameters return NaN rather than throwing.
 */
@SuppressWarnings("ALL")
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
				if (!(Looper.myLooper() == Looper.getMainLooper()) && ((Graph3DActivity.GraphBuildTask) Thread.currentThread()).cancelled) {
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
						heightMap[i][j] = (float) ((parameterization.root.evaluate(xmin + dx * i, 0, zmin + dz * j) - ymin) * elevation_factor - 1);
						// Heights are clamped to +-100 so values far outside the range stay finite
						// in the mesh.
						if (heightMap[i][j] > 100) {
							heightMap[i][j] = 100;
						}
						if (heightMap[i][j] < -100) {
							heightMap[i][j] = -100;
						}
					}
					if (!(Looper.myLooper() == Looper.getMainLooper()) && ((Graph3DActivity.GraphBuildTask) Thread.currentThread()).cancelled) {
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
				if (!(Looper.myLooper() == Looper.getMainLooper()) && ((Graph3DActivity.GraphBuildTask) Thread.currentThread()).cancelled) {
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
				if (!(Looper.myLooper() == Looper.getMainLooper()) && ((Graph3DActivity.GraphBuildTask) Thread.currentThread()).cancelled) {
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
					double[] p_ar = sampleParallel2(h, k, p_in, p, check_q_points + 1);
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
				if (!(Looper.myLooper() == Looper.getMainLooper()) && ((Graph3DActivity.GraphBuildTask) Thread.currentThread()).cancelled) {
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
						sampledVolume[i][j][k] = parameterization.root.evaluate(xmin + dx * i, ymin + dy * j, zmin + dz * k);
					}
					if (!(Looper.myLooper() == Looper.getMainLooper()) && ((Graph3DActivity.GraphBuildTask) Thread.currentThread()).cancelled) {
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
				if (!(Looper.myLooper() == Looper.getMainLooper()) && ((Graph3DActivity.GraphBuildTask) Thread.currentThread()).cancelled) {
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
						sampledVolume[i][j][k] = parameterization.root.evaluate(rho, theta, phi);
					}
					if (!(Looper.myLooper() == Looper.getMainLooper()) && ((Graph3DActivity.GraphBuildTask) Thread.currentThread()).cancelled) {
						return new double[0][0][0];
					}
				}
			}
		}
		return sampledVolume;
	}

    /**** Discrete Distributions ****/

    // Number of ordered selections of k items out of n: n! / (n - k)!
    public static double binomial(double n, double k) {
        // Must be positive integer values of n and k
        if (n < 0 || k < 0 || k > n || (n % 1) != 0 || (k % 1) != 0)
            return Double.NaN;

        // Test for small value of n in table
        if (n < 15)
            return FactorialTable.factorialDoubles[(int)n] / FactorialTable.factorialDoubles[(int)(n - k)];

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
        return 1 / Math.sqrt(variance) * normalPdf((x - mean) / Math.sqrt(variance));
    }

    public static double normalCdf(double mean, double variance, double x) {
       // The clamp keeps rounding in the standard CDF from leaving [0, 1].
       return Math.min(1, Math.max(0, normalCdf((x - mean) / Math.sqrt(variance))));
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
        GridSampleThread threads[] = new GridSampleThread[numProcessors];

        boolean running;

        // Spawns threads only if more than 1 core exists
        if (numProcessors > 1) {            // Set the first thread
            // Each thread gets parser.clone() rather than the shared parser.
            threads[0] = new GridSampleThread(parser.clone(), xmin, xDelta, ymin, yDelta, 0, pointsPerProcessor, ynum, result);

            // Create the middle (numProcessors-2) threads
            for (int i = 1; i < numProcessors - 1; i++) {
                threads[i] = new GridSampleThread(parser.clone(), xmin, xDelta, ymin, yDelta, pointsPerProcessor * i + 1, pointsPerProcessor * (i + 1),
                        ynum, result);
            }

            // Set the last thread
            threads[numProcessors - 1] = new GridSampleThread(parser.clone(), xmin, xDelta, ymin, yDelta, pointsPerProcessor * (numProcessors - 1) + 1,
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
                if (Looper.myLooper() != Looper.getMainLooper() && ((GraphActivity.GraphComputeThread) Thread.currentThread()).cancelled) {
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
                if (Looper.myLooper() != Looper.getMainLooper() && ((GraphActivity.GraphComputeThread) Thread.currentThread()).cancelled)
                    return new double[0][0];
            }
        }

        // Checked again after the work so a cancel arriving during the last row still discards the
        // result. Off the main looper the current thread must be a GraphActivity.ComputeThread or
        // the cast throws.
        if (Looper.myLooper() != Looper.getMainLooper() && ((GraphActivity.GraphComputeThread) Thread.currentThread()).cancelled)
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
        PolarGridThread threads[] = new PolarGridThread[numProcessors];

        boolean running;

        // Spawns threads only if more than 1 core exists
        if (numProcessors > 1) {            // Set the first thread
            // The contour workers receive the same anglePoints and radiusPoints arrays as the
            // single-core path.
            threads[0] = new PolarGridThread(parser.clone(), xmin, xDelta, ymin, yDelta, 0, pointsPerProcessor, ynum, result, r2theta, anglePoints, radiusPoints);

            // Create the middle (numProcessors-2) threads
            for (int i = 1; i < numProcessors - 1; i++) {
                threads[i] = new PolarGridThread(parser.clone(), xmin, xDelta, ymin, yDelta, pointsPerProcessor * i + 1, pointsPerProcessor * (i + 1),
                        ynum, result, r2theta, anglePoints, radiusPoints);
            }

            // Set the last thread
            threads[numProcessors - 1] = new PolarGridThread(parser.clone(), xmin, xDelta, ymin, yDelta, pointsPerProcessor * (numProcessors - 1) + 1,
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
                if (Looper.myLooper() != Looper.getMainLooper() && ((GraphActivity.GraphComputeThread) Thread.currentThread()).cancelled) {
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
                    if (RealNumber.instanceCount == 0)
                        phi = phi * 180 / Math.PI;
                    else if (RealNumber.instanceCount == 2)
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
                if (Looper.myLooper() != Looper.getMainLooper() && ((GraphActivity.GraphComputeThread) Thread.currentThread()).cancelled)
                    return new double[0][0];
            }
        }

        if (Looper.myLooper() != Looper.getMainLooper() && ((GraphActivity.GraphComputeThread) Thread.currentThread()).cancelled)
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
        SphericalMapper threads[] = new SphericalMapper[numProcessors];

        boolean running;

        // Spawns threads only if more than 1 core exists
        if (numProcessors > 1) {            // Set the first thread
            // The first 3D worker uses the caller's parser, while the others get clones.
            threads[0] = new SphericalMapper(parser, xmin, xDelta, ymin, yDelta, zmin, zDelta, 0, pointsPerProcessor, num, result, phi3d);

            // Create the middle (numProcessors-2) threads
            for (int i = 1; i < numProcessors - 1; i++) {
                threads[i] = new SphericalMapper(parser.clone(), xmin, xDelta, ymin, yDelta, zmin, zDelta, pointsPerProcessor * i + 1, pointsPerProcessor * (i + 1),
                        num, result, phi3d);
            }

            // Set the last thread
            threads[numProcessors - 1] = new SphericalMapper(parser.clone(), xmin, xDelta, ymin, yDelta, zmin, zDelta, pointsPerProcessor * (numProcessors - 1) + 1,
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
                if (Looper.myLooper() != Looper.getMainLooper() && ((Graph3DActivity.GraphBuildTask) Thread.currentThread()).cancelled) {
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
                        if (RealNumber.instanceCount == 0)
                            theta = theta * 180 / Math.PI;
                        else if (RealNumber.instanceCount == 2)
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
                        if (RealNumber.instanceCount == 0)
                            phi = phi * 180 / Math.PI;
                        else if (RealNumber.instanceCount == 2)
                            phi = phi * 200 / Math.PI;

                        // Unlike the 2D grids, this call is not wrapped, so an exception from
                        // evaluate leaves grid3D.
                        result[i][j][q] = parser.root.evaluate(r, theta, phi);
                    }

                    // If the build is cancelled...
                    if (Looper.myLooper() != Looper.getMainLooper() && ((Graph3DActivity.GraphBuildTask) Thread.currentThread()).cancelled)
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
        if (RealNumber.instanceCount == 0) {
            phi = phi * 180 / Math.PI;
            oppPhi = 180;
        } else if (RealNumber.instanceCount == 2) {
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
                if (RealNumber.instanceCount == 0)
                    theta = theta * 180 / Math.PI;
                else if (RealNumber.instanceCount == 2)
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
            if (Looper.myLooper() != Looper.getMainLooper() && ((Graph3DActivity.GraphBuildTask) Thread.currentThread()).cancelled)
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
        if (RealNumber.instanceCount == 0) {
            oppPhi = 180;
            phi = phi * oppPhi / Math.PI;
        } else if (RealNumber.instanceCount == 2) {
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
            if (Looper.myLooper() != Looper.getMainLooper() && ((Graph3DActivity.GraphBuildTask) Thread.currentThread()).cancelled)
                return new double[0][0];
        }

        return result;
    }


    public static double[] sampleCurve(ExpressionParser3 expression, double domainStart, double domainEnd, int steps, boolean unitCircle, boolean evenSymmetry, Double[] startBreakpoints, Double[] endBreakpoints) {
        int pointCount = steps + 1;
        double[] result = new double[pointCount];
        double step = (domainEnd - domainStart) / ((double) steps);
        // Default start angle is 2*pi in radians; unitCircle replaces it with zero.
        double startLimit = 6.283185307179586d;
        if (unitCircle) {
            startLimit = 0.0d;
        }
        double endLimit;
        // The angle unit mode decides the limits. Mode 0 converts to degrees (2*pi becomes 360,
        // end limit 180), mode 2 to a 200-unit half turn (2*pi becomes 400), and any other mode
        // stays in radians with an end limit of pi.
        switch (RealNumber.instanceCount) {
            case 0:
                endLimit = 180.0d;
                startLimit = (startLimit * endLimit) / Math.PI;
                break;
            case 2:
                endLimit = 200.0d;
                startLimit = (startLimit * endLimit) / Math.PI;
                break;
            default:
                endLimit = Math.PI;
                break;
        }
        double startValue = 1.0d;
        // startValue flips sign once per start breakpoint up to endLimit; the breakpoints are
        // expected in ascending order, because the loop stops at the first one above endLimit.
        for (int i = 0; i < startBreakpoints.length && !(endLimit < startBreakpoints[i]); i++) {
            startValue *= -1.0d;
        }
        // Exactly steps + 1 samples are taken, so both domainStart and domainEnd are included;
        // with steps = 4 on [0, 2] the x values are 0, 0.5, 1, 1.5, 2.
        for (int i = 0; i < pointCount; i++) {
            double x = domainStart + (((double) i) * step);
            int sign = -1;
            // Non-negative x under evenSymmetry, and negative x without it, are evaluated at -x
            // against endLimit and scaled by startValue; the other two branches evaluate x itself
            // against startLimit.
            if (x >= 0.0d) {
                if (evenSymmetry) {
                    int multiplier = 1;
                    // multiplier flips once for each end breakpoint at or below the evaluated
                    // argument; like the start breakpoints, these must be sorted ascending.
                    for (int j = 0; j < endBreakpoints.length && !(-x < endBreakpoints[j]); j++) {
                        multiplier *= -1;
                    }
                    try {
                        double y = expression.root.evaluate(-x, endLimit, 0.0d);
                        result[i] = y * startValue * ((double) multiplier);
                    } catch (Exception e) {
                        result[i] = Double.NaN;
                    }
                } else {
                    int multiplier = 1;
                    try {
                        for (int k = 0; k < endBreakpoints.length && !(x < endBreakpoints[k]); k++) {
                            multiplier *= -1;
                        }
                        // sign stays -1 unless unitCircle is set or the number of start
                        // breakpoints is even.
                        if (unitCircle || startBreakpoints.length % 2 == 0) {
                            sign = 1;
                        }
                        double y = expression.root.evaluate(x, startLimit, 0.0d);
                        result[i] = y * ((double) sign) * ((double) multiplier);
                    } catch (Exception e) {
                        result[i] = Double.NaN;
                    }
                }
            } else if (evenSymmetry) {
                int multiplier = 1;
                try {
                    for (int k = 0; k < endBreakpoints.length && !(x < endBreakpoints[k]); k++) {
                        multiplier *= -1;
                    }
                    if (unitCircle || startBreakpoints.length % 2 == 0) {
                        sign = 1;
                    }
                    double y = expression.root.evaluate(x, startLimit, 0.0d);
                    result[i] = y * ((double) sign) * ((double) multiplier);
                } catch (Exception e) {
                    result[i] = Double.NaN;
                }
            } else {
                int multiplier = 1;
                try {
                    for (int j = 0; j < endBreakpoints.length && !(-x < endBreakpoints[j]); j++) {
                        multiplier *= -1;
                    }
                    double y = expression.root.evaluate(-x, endLimit, 0.0d);
                    result[i] = y * startValue * ((double) multiplier);
                } catch (Exception e) {
                    result[i] = Double.NaN;
                }
            }
        }
        // A worker thread is assumed to be a GraphActivity.ComputeThread; any other non-main
        // thread fails the cast. A cancelled computation yields an empty array rather than partial
        // samples.
        if (Looper.myLooper() == Looper.getMainLooper() || !((GraphActivity.GraphComputeThread) Thread.currentThread()).cancelled) {
            return result;
        }
        return new double[0];
    }

    public static float[] buildSegments(double graphLeft, double graphBottom, double graphRight, double graphTop, int widthPx, int heightPx, double[] values, double[] discontinuityXValues, double[] discontinuityYValues, boolean unitCircle, double domainStart, double domainEnd) {
        // In unitCircle mode only every tenth sample is used as a segment end point.
        int dotStride = unitCircle ? 10 : 1;
        double graphWidth = graphRight - graphLeft;
        double graphHeight = graphTop - graphBottom;
        float clipBottom;
        float clipRight;
        // Pixel coordinates are clamped to 1000 times the view size, scaled by the aspect ratio,
        // so that points far off screen still give finite floats with the right direction.
        if (graphWidth > graphHeight) {
            clipBottom = (float) (((double) heightPx) * 1000.0d * graphWidth / graphHeight);
            clipRight = widthPx * 1000.0f;
        } else {
            clipRight = (float) (((double) widthPx) * 1000.0d * graphHeight / graphWidth);
            clipBottom = 1000.0f * heightPx;
        }
        // values holds interleaved x,y pairs, so count is the number of pairs minus one, which is
        // the number of steps between pairs.
        int count = (values.length / 2) - 1;
        double stepSize = (domainEnd - domainStart) / ((double) count);
        // Each plain step writes one segment (4 floats); a discontinuity writes two segments (8
        // floats). The extra room is sized by the lengths of the discontinuity arrays, and only
        // the filled part is returned at the end.
        float[] out = new float[count * 4 + discontinuityXValues.length + discontinuityYValues.length];
        double pixelWidth = widthPx;
        double boxWidth = Math.abs(graphWidth / pixelWidth);
        double pixelHeight = heightPx;
        double boxHeight = Math.abs(graphHeight / pixelHeight);
        // Each discontinuity record takes 4 doubles: the parameter where it occurs, two
        // coordinates on the jumping axis, and the fixed coordinate on the other axis.
        double x = values[0];
        double y = values[1];
        double nextBeforeX = domainStart;
        double beforeX = nextBeforeX;
        double discontY = 0.0d;
        int freeEntry = 0;
        float prevX = 0.0f;
        float prevY = 0.0f;
        int expectedDiscontIndexX = 0;
        int expectedDiscontIndexY = 0;
        double discontX = 0.0d;
        // true when the last point was emitted and a new segment starts from it
        boolean useSimpleDraw = true;
        for (int i = dotStride; i < count; i += dotStride) {
            if (useSimpleDraw) {
                discontX = x;
                discontY = y;
                beforeX = nextBeforeX;
            }
            int xIndex;
            // Skip X discontinuities whose parameter falls before the start of the current run;
            // the records must be sorted by parameter for this forward-only scan to work.
            while (true) {
                xIndex = expectedDiscontIndexX * 4;
                if (xIndex >= discontinuityXValues.length || !(discontinuityXValues[xIndex] < beforeX)) {
                    break;
                }
                expectedDiscontIndexX++;
            }
            int yIndex;
            while (true) {
                yIndex = expectedDiscontIndexY * 4;
                if (yIndex >= discontinuityYValues.length || !(discontinuityYValues[yIndex] < beforeX)) {
                    break;
                }
                expectedDiscontIndexY++;
            }
            int valueIndex = i * 2;
            double newX = values[valueIndex];
            double newY = values[valueIndex + 1];
            // dEnd is the parameter value at sample i and bounds the parameter window [beforeX,
            // dEnd] tested against discontinuities.
            double dEnd = domainStart + (((double) i) * stepSize);
            // the step lies outside the visible area and crosses no visible discontinuity
            if ((((!(discontX < graphRight) || !(newX > graphLeft)) && (!(newX < graphRight) || !(discontX > graphLeft)))
                    || ((!(discontY < graphTop) || !(newY > graphBottom)) && (!(newY < graphTop) || !(discontY > graphBottom))))
                    && (xIndex >= discontinuityXValues.length || !(discontinuityXValues[xIndex] >= beforeX) || !(discontinuityXValues[xIndex] <= dEnd)
                    || !(discontinuityXValues[xIndex + 3] >= graphBottom) || !(discontinuityXValues[xIndex + 3] <= graphTop))
                    && (yIndex >= discontinuityYValues.length || !(discontinuityYValues[yIndex] >= beforeX) || !(discontinuityYValues[yIndex] <= dEnd)
                    || !(discontinuityYValues[yIndex + 3] >= graphLeft) || !(discontinuityYValues[yIndex + 3] <= graphRight))) {
                nextBeforeX = dEnd;
                // A pending run of sub-pixel steps is flushed before moving off screen, so the
                // last visible stretch is not lost. Its window then extends to the next sample.
                if (!useSimpleDraw) {
                    float minX = -clipRight;
                    float endX = Math.max(minX, Math.min(clipRight, (float) (pixelWidth * (newX - graphLeft) / graphWidth)));
                    float minY = -clipBottom;
                    float endY = Math.max(minY, Math.min(clipBottom, (float) ((graphTop - newY) * pixelHeight / graphHeight)));
                    double nextStep = i + dotStride;
                    nextBeforeX = domainStart + nextStep * stepSize;
                    if ((xIndex >= discontinuityXValues.length || !(discontinuityXValues[xIndex] >= beforeX) || !(discontinuityXValues[xIndex] <= nextBeforeX))
                            && (yIndex >= discontinuityYValues.length || !(discontinuityYValues[yIndex] >= beforeX) || !(discontinuityYValues[yIndex] <= nextBeforeX))) {
                        int base = freeEntry * 4;
                        out[base] = prevX;
                        out[base + 1] = prevY;
                        out[base + 2] = endX;
                        out[base + 3] = endY;
                        freeEntry++;
                    } else {
                        if (xIndex < discontinuityXValues.length && discontinuityXValues[xIndex] >= beforeX && discontinuityXValues[xIndex] <= nextBeforeX
                                && yIndex < discontinuityYValues.length && discontinuityYValues[yIndex] >= beforeX && discontinuityYValues[yIndex] <= nextBeforeX) {
                            // When both an X and a Y discontinuity fall inside the window, the one
                            // with the smaller parameter is written first.
                            if (discontinuityXValues[xIndex] < discontinuityYValues[yIndex]) {
                                int base = freeEntry * 4;
                                out[base] = prevX;
                                out[base + 1] = prevY;
                                // Like the plain end points, these coordinates are scaled from
                                // graph units to pixels.
                                out[base + 2] = Math.max(minX, Math.min(clipRight, (float) ((discontinuityXValues[xIndex + 1] - graphLeft) * pixelWidth / graphWidth)));
                                out[base + 3] = Math.max(minY, Math.min(clipBottom, (float) ((graphTop - discontinuityXValues[xIndex + 3]) * pixelHeight / graphHeight)));
                                out[base + 4] = Math.max(minX, Math.min(clipRight, (float) ((discontinuityXValues[xIndex + 2] - graphLeft) * pixelWidth / graphWidth)));
                                out[base + 5] = out[base + 3];
                                out[base + 6] = endX;
                                out[base + 7] = endY;
                                // The second record starts two entries on, because the first one
                                // used 8 floats.
                                int secondEntry = freeEntry + 2;
                                int secondBase = secondEntry * 4;
                                out[secondBase] = prevX;
                                out[secondBase + 1] = prevY;
                                out[secondBase + 2] = Math.max(minX, Math.min(clipRight, (float) ((discontinuityYValues[yIndex + 3] - graphLeft) * pixelWidth / graphWidth)));
                                out[secondBase + 3] = Math.max(minY, Math.min(clipBottom, (float) ((graphTop - discontinuityYValues[yIndex + 1]) * pixelHeight / graphHeight)));
                                out[secondBase + 4] = out[secondBase + 2];
                                out[secondBase + 5] = Math.max(minY, Math.min(clipBottom, (float) ((graphTop - discontinuityYValues[yIndex + 2]) * pixelHeight / graphHeight)));
                                out[secondBase + 6] = endX;
                                out[secondBase + 7] = endY;
                                freeEntry = secondEntry + 2;
                            }
                            if (discontinuityXValues[xIndex] > discontinuityYValues[yIndex]) {
                                int base = freeEntry * 4;
                                out[base] = prevX;
                                out[base + 1] = prevY;
                                out[base + 2] = Math.max(minX, Math.min(clipRight, (float) ((discontinuityYValues[yIndex + 3] - graphLeft) * pixelWidth / graphWidth)));
                                out[base + 3] = Math.max(minY, Math.min(clipBottom, (float) ((graphTop - discontinuityYValues[yIndex + 1]) * pixelHeight / graphHeight)));
                                out[base + 4] = out[base + 2];
                                out[base + 5] = Math.max(minY, Math.min(clipBottom, (float) ((graphTop - discontinuityYValues[yIndex + 2]) * pixelHeight / graphHeight)));
                                out[base + 6] = endX;
                                out[base + 7] = endY;
                                freeEntry += 2;
                                int secondBase = freeEntry * 4;
                                out[secondBase] = prevX;
                                out[secondBase + 1] = prevY;
                                out[secondBase + 2] = Math.max(minX, Math.min(clipRight, (float) ((discontinuityXValues[xIndex + 1] - graphLeft) * pixelWidth / graphWidth)));
                                out[secondBase + 3] = Math.max(minY, Math.min(clipBottom, (float) ((graphTop - discontinuityXValues[xIndex + 3]) * pixelHeight / graphHeight)));
                                out[secondBase + 4] = Math.max(minX, Math.min(clipRight, (float) ((discontinuityXValues[xIndex + 2] - graphLeft) * pixelWidth / graphWidth)));
                                out[secondBase + 5] = out[secondBase + 3];
                                out[secondBase + 6] = endX;
                                out[secondBase + 7] = endY;
                                freeEntry += 2;
                            }
                            if (discontinuityXValues[xIndex] == discontinuityYValues[yIndex]) {
                                int base = freeEntry * 4;
                                out[base] = prevX;
                                out[base + 1] = prevY;
                                out[base + 2] = Math.max(minX, Math.min(clipRight, (float) ((discontinuityXValues[xIndex + 1] - graphLeft) * pixelWidth / graphWidth)));
                                out[base + 3] = Math.max(minY, Math.min(clipBottom, (float) ((graphTop - discontinuityYValues[yIndex + 1]) * pixelHeight / graphHeight)));
                                // When both discontinuities share a parameter, one combined jump
                                // is drawn, with x taken from the X record and y taken from the Y
                                // record.
                                xIndex += 2;
                                out[base + 4] = Math.max(minX, Math.min(clipRight, (float) ((discontinuityXValues[xIndex] - graphLeft) * pixelWidth / graphWidth)));
                                yIndex += 2;
                                out[base + 5] = Math.max(minY, Math.min(clipBottom, (float) ((graphTop - discontinuityYValues[yIndex]) * pixelHeight / graphHeight)));
                                out[base + 6] = endX;
                                out[base + 7] = endY;
                                freeEntry += 2;
                            }
                            // The discontinuities consumed in this window are advanced past so
                            // they are not drawn again.
                            expectedDiscontIndexX++;
                            expectedDiscontIndexY++;
                        } else {
                            if (xIndex < discontinuityXValues.length) {
                                double discontinuityStart = discontinuityXValues[xIndex];
                                if (discontinuityStart >= beforeX && discontinuityStart <= nextBeforeX) {
                                    int base = freeEntry * 4;
                                    out[base] = prevX;
                                    out[base + 1] = prevY;
                                    out[base + 2] = Math.max(minX, Math.min(clipRight, (float) ((discontinuityXValues[xIndex + 1] - graphLeft) * pixelWidth / graphWidth)));
                                    out[base + 3] = Math.max(minY, Math.min(clipBottom, (float) ((graphTop - discontinuityXValues[xIndex + 3]) * pixelHeight / graphHeight)));
                                    xIndex += 2;
                                    out[base + 4] = Math.max(minX, Math.min(clipRight, (float) ((discontinuityXValues[xIndex] - graphLeft) * pixelWidth / graphWidth)));
                                    out[base + 5] = out[base + 3];
                                    out[base + 6] = endX;
                                    out[base + 7] = endY;
                                    freeEntry += 2;
                                    expectedDiscontIndexX++;
                                }
                            }
                            if (yIndex < discontinuityYValues.length) {
                                double discontinuityStart = discontinuityYValues[yIndex];
                                if (discontinuityStart >= beforeX && discontinuityStart <= nextBeforeX) {
                                    int base = freeEntry * 4;
                                    out[base] = prevX;
                                    out[base + 1] = prevY;
                                    out[base + 2] = Math.max(minX, Math.min(clipRight, (float) ((discontinuityYValues[yIndex + 3] - graphLeft) * pixelWidth / graphWidth)));
                                    out[base + 3] = Math.max(minY, Math.min(clipBottom, (float) ((graphTop - discontinuityYValues[yIndex + 1]) * pixelHeight / graphHeight)));
                                    out[base + 4] = out[base + 2];
                                    yIndex += 2;
                                    out[base + 5] = Math.max(minY, Math.min(clipBottom, (float) ((graphTop - discontinuityYValues[yIndex]) * pixelHeight / graphHeight)));
                                    out[base + 6] = endX;
                                    out[base + 7] = endY;
                                    freeEntry += 2;
                                    expectedDiscontIndexY++;
                                }
                            }
                        }
                    }
                    useSimpleDraw = true;
                }
                y = newY;
                x = newX;
                continue;
            }
            if (useSimpleDraw) {
                // A new run starts at the last emitted point, converted to clamped pixel space,
                // and it becomes the start of every segment written for this run.
                prevX = Math.max(-clipRight, Math.min(clipRight, (float) ((discontX - graphLeft) * pixelWidth / graphWidth)));
                prevY = Math.max(-clipBottom, Math.min(clipBottom, (float) ((graphTop - discontY) * pixelHeight / graphHeight)));
            }
            // steps smaller than one pixel are merged into the next one
            if (!(Math.abs(newX - discontX) > boxWidth) && !(Math.abs(newY - discontY) > boxHeight)) {
                // The start point stays fixed across merged steps, so a string of tiny steps
                // becomes one longer segment later instead of many zero-length ones.
                useSimpleDraw = false;
            } else {
                float minX = -clipRight;
                double offsetX = newX - graphLeft;
                float endX = Math.max(minX, Math.min(clipRight, (float) (offsetX * pixelWidth / graphWidth)));
                float minY = -clipBottom;
                float endY = Math.max(minY, Math.min(clipBottom, (float) ((graphTop - newY) * pixelHeight / graphHeight)));
                // With no discontinuity in (beforeX, dEnd) a single straight segment is written.
                if ((xIndex >= discontinuityXValues.length || !(discontinuityXValues[xIndex] >= beforeX) || !(discontinuityXValues[xIndex] <= dEnd))
                        && (yIndex >= discontinuityYValues.length || !(discontinuityYValues[yIndex] >= beforeX) || !(discontinuityYValues[yIndex] <= dEnd))) {
                    nextBeforeX = dEnd;
                    int base = freeEntry * 4;
                    out[base] = prevX;
                    out[base + 1] = prevY;
                    out[base + 2] = endX;
                    out[base + 3] = endY;
                    freeEntry++;
                } else {
                    if (xIndex < discontinuityXValues.length && discontinuityXValues[xIndex] >= beforeX && discontinuityXValues[xIndex] <= dEnd
                            && yIndex < discontinuityYValues.length && discontinuityYValues[yIndex] >= beforeX && discontinuityYValues[yIndex] <= dEnd) {
                        if (discontinuityXValues[xIndex] < discontinuityYValues[yIndex]) {
                            nextBeforeX = dEnd;
                            int base = freeEntry * 4;
                            out[base] = prevX;
                            out[base + 1] = prevY;
                            out[base + 2] = Math.max(minX, Math.min(clipRight, (float) ((discontinuityXValues[xIndex + 1] - graphLeft) * pixelWidth / graphWidth)));
                            out[base + 3] = Math.max(minY, Math.min(clipBottom, (float) ((graphTop - discontinuityXValues[xIndex + 3]) * pixelHeight / graphHeight)));
                            out[base + 4] = Math.max(minX, Math.min(clipRight, (float) ((discontinuityXValues[xIndex + 2] - graphLeft) * pixelWidth / graphWidth)));
                            out[base + 5] = out[base + 3];
                            out[base + 6] = endX;
                            out[base + 7] = endY;
                            int secondEntry = freeEntry + 2;
                            int secondBase = secondEntry * 4;
                            out[secondBase] = prevX;
                            out[secondBase + 1] = prevY;
                            out[secondBase + 2] = Math.max(minX, Math.min(clipRight, (float) ((discontinuityYValues[yIndex + 3] - graphLeft) * pixelWidth / graphWidth)));
                            out[secondBase + 3] = Math.max(minY, Math.min(clipBottom, (float) ((graphTop - discontinuityYValues[yIndex + 1]) * pixelHeight / graphHeight)));
                            out[secondBase + 4] = out[secondBase + 2];
                            out[secondBase + 5] = Math.max(minY, Math.min(clipBottom, (float) ((graphTop - discontinuityYValues[yIndex + 2]) * pixelHeight / graphHeight)));
                            out[secondBase + 6] = endX;
                            out[secondBase + 7] = endY;
                            freeEntry = secondEntry + 2;
                        } else {
                            nextBeforeX = dEnd;
                        }
                        if (discontinuityXValues[xIndex] > discontinuityYValues[yIndex]) {
                            int base = freeEntry * 4;
                            out[base] = prevX;
                            out[base + 1] = prevY;
                            out[base + 2] = Math.max(minX, Math.min(clipRight, (float) ((discontinuityYValues[yIndex + 3] - graphLeft) * pixelWidth / graphWidth)));
                            out[base + 3] = Math.max(minY, Math.min(clipBottom, (float) ((graphTop - discontinuityYValues[yIndex + 1]) * pixelHeight / graphHeight)));
                            out[base + 4] = out[base + 2];
                            out[base + 5] = Math.max(minY, Math.min(clipBottom, (float) ((graphTop - discontinuityYValues[yIndex + 2]) * pixelHeight / graphHeight)));
                            out[base + 6] = endX;
                            out[base + 7] = endY;
                            freeEntry += 2;
                            int secondBase = freeEntry * 4;
                            out[secondBase] = prevX;
                            out[secondBase + 1] = prevY;
                            out[secondBase + 2] = Math.max(minX, Math.min(clipRight, (float) ((discontinuityXValues[xIndex + 1] - graphLeft) * pixelWidth / graphWidth)));
                            out[secondBase + 3] = Math.max(minY, Math.min(clipBottom, (float) ((graphTop - discontinuityXValues[xIndex + 3]) * pixelHeight / graphHeight)));
                            out[secondBase + 4] = Math.max(minX, Math.min(clipRight, (float) ((discontinuityXValues[xIndex + 2] - graphLeft) * pixelWidth / graphWidth)));
                            out[secondBase + 5] = out[secondBase + 3];
                            out[secondBase + 6] = endX;
                            out[secondBase + 7] = endY;
                            freeEntry += 2;
                        }
                        if (discontinuityXValues[xIndex] == discontinuityYValues[yIndex]) {
                            int base = freeEntry * 4;
                            out[base] = prevX;
                            out[base + 1] = prevY;
                            out[base + 2] = Math.max(minX, Math.min(clipRight, (float) ((discontinuityXValues[xIndex + 1] - graphLeft) * pixelWidth / graphWidth)));
                            out[base + 3] = Math.max(minY, Math.min(clipBottom, (float) ((graphTop - discontinuityYValues[yIndex + 1]) * pixelHeight / graphHeight)));
                            xIndex += 2;
                            out[base + 4] = Math.max(minX, Math.min(clipRight, (float) ((discontinuityXValues[xIndex] - graphLeft) * pixelWidth / graphWidth)));
                            yIndex += 2;
                            out[base + 5] = Math.max(minY, Math.min(clipBottom, (float) ((graphTop - discontinuityYValues[yIndex]) * pixelHeight / graphHeight)));
                            out[base + 6] = endX;
                            out[base + 7] = endY;
                            freeEntry += 2;
                        }
                        expectedDiscontIndexX++;
                        expectedDiscontIndexY++;
                    } else {
                        nextBeforeX = dEnd;
                        if (xIndex < discontinuityXValues.length) {
                            double discontinuityStart = discontinuityXValues[xIndex];
                            if (discontinuityStart >= beforeX && discontinuityStart <= nextBeforeX) {
                                int base = freeEntry * 4;
                                out[base] = prevX;
                                out[base + 1] = prevY;
                                out[base + 2] = Math.max(minX, Math.min(clipRight, (float) ((discontinuityXValues[xIndex + 1] - graphLeft) * pixelWidth / graphWidth)));
                                out[base + 3] = Math.max(minY, Math.min(clipBottom, (float) ((graphTop - discontinuityXValues[xIndex + 3]) * pixelHeight / graphHeight)));
                                xIndex += 2;
                                out[base + 4] = Math.max(minX, Math.min(clipRight, (float) ((discontinuityXValues[xIndex] - graphLeft) * pixelWidth / graphWidth)));
                                out[base + 5] = out[base + 3];
                                out[base + 6] = endX;
                                out[base + 7] = endY;
                                freeEntry += 2;
                                expectedDiscontIndexX++;
                            }
                        }
                        if (yIndex < discontinuityYValues.length) {
                            double discontinuityStart = discontinuityYValues[yIndex];
                            if (discontinuityStart >= beforeX && discontinuityStart <= nextBeforeX) {
                                int base = freeEntry * 4;
                                out[base] = prevX;
                                out[base + 1] = prevY;
                                out[base + 2] = Math.max(minX, Math.min(clipRight, (float) ((discontinuityYValues[yIndex + 3] - graphLeft) * pixelWidth / graphWidth)));
                                out[base + 3] = Math.max(minY, Math.min(clipBottom, (float) ((graphTop - discontinuityYValues[yIndex + 1]) * pixelHeight / graphHeight)));
                                out[base + 4] = out[base + 2];
                                yIndex += 2;
                                out[base + 5] = Math.max(minY, Math.min(clipBottom, (float) ((graphTop - discontinuityYValues[yIndex]) * pixelHeight / graphHeight)));
                                out[base + 6] = endX;
                                out[base + 7] = endY;
                                freeEntry += 2;
                                expectedDiscontIndexY++;
                            }
                        }
                    }
                }
                y = newY;
                x = newX;
                useSimpleDraw = true;
            }
        }
        // Trim to the segments actually written; an empty input range gives an empty array.
        return Arrays.copyOf(out, freeEntry * 4);
    }

    public static double digamma(double x) {
        if (x == Double.POSITIVE_INFINITY) {
            return Double.POSITIVE_INFINITY;
        }
        if (x != Double.NEGATIVE_INFINITY) {
            double shift = 0.0d;
            // Zero and negative integers are poles, so they fall through to NaN; negative infinity
            // does too.
            if (!(x <= 0.0d) || x % 1.0d != 0.0d) {
                if (x < 0.5d) {
                    // Reflection formula: psi(x) = psi(1 - x) - pi / tan(pi x), which maps any x
                    // below 0.5 onto an argument of at least 0.5.
                    return digamma(1.0d - x) - (Math.PI / Math.tan(x * Math.PI));
                }
                // shift the argument up so the asymptotic series converges
                if (x < 10.0d) {
                    // Recurrence psi(x) = psi(x + n) - sum of 1/(x + i) for i below n. For x =
                    // 2.3, reps = 7, so the series is evaluated at 9.3 and 1/2.3 + ... + 1/8.3 is
                    // subtracted at the end.
                    int reps = (int) (10.0d - x);
                    for (int i = 0; i < reps; i++) {
                        shift += 1.0d / (x + ((double) i));
                    }
                    x += (double) reps;
                }
                // Asymptotic expansion ln x - 1/(2x) - sum of B(2k) / (2k x^(2k)) for k = 1..7;
                // only even-indexed Bernoulli entries are read, so the table must hold at least 15
                // values.
                double out = Math.log(x) - (1.0d / (x * 2.0d));
                double inverseSquare = 1.0d / (x * x);
                double pow = inverseSquare;
                // pow holds x^(-2k) for the current term k, starting at x^(-2) and multiplied by
                // x^(-2) after each term.
                for (int i2 = 1; i2 < 8; i2++) {
                    double term = -BernoulliTable.approxValues[i2 * 2] * pow;
                    out += term / (((double) i2) * 2.0d);
                    pow *= inverseSquare;
                }
                return out - shift;
            }
        }
        return Double.NaN;
    }


    /**
     * Clips a 3D line strip to the given box and maps the kept segments to [-1, 1] on each axis.
     * Points closer than 1/2000 of the range to the segment start are merged into the segment.
     */
    public static float[] clipLineStrip(double xMin, double yMin, double zMin, double xMax, double yMax, double zMax, double[] points, boolean coarse) {
        // In coarse mode only every tenth input segment is read. The output array is still sized
        // for all of them and trimmed at the end.
        int step = coarse ? 10 : 1;
        // The input holds xyz triples, so n points give n - 1 segments. At least one point is
        // required, because points[0..2] are read unconditionally.
        int numOriginalSegments = (points.length / 3) - 1;
        float[] lineSegments = new float[numOriginalSegments * 6];
        double xRange = xMax - xMin;
        // The merge tolerance is 1/2000 of each axis span. For x in [0, 10], steps up to 0.005 on
        // every axis are merged.
        double xRes = Math.abs(xRange / 2000.0d);
        double yRange = yMax - yMin;
        double yRes = Math.abs(yRange / 2000.0d);
        double zRange = zMax - zMin;
        double zRes = Math.abs(zRange / 2000.0d);
        double x1 = points[0];
        double y1 = points[1];
        double z1 = points[2];
        double x0 = 0.0d;
        double y0 = 0.0d;
        double z0 = 0.0d;
        int i = 0;
        float x0Scaled = 0.0f;
        float y0Scaled = 0.0f;
        float z0Scaled = 0.0f;
        int numSegmentsClipped = 0;
        boolean prevPointVisible = true;
        while (i < numOriginalSegments) {
            // While a segment is pending after a merge, x0/y0/z0 stay pinned to its start, so
            // short steps accumulate into one segment.
            if (prevPointVisible) {
                x0 = x1;
                y0 = y1;
                z0 = z1;
            }
            int index = i * 3;
            double nextX = points[index + 3];
            double nextY = points[index + 4];
            double nextZ = points[index + 5];
            // On every axis the segment must overlap the open interval (min, max). A segment lying
            // entirely on or outside one face is treated as outside.
            if (((x0 < xMax && nextX > xMin) || (nextX < xMax && x0 > xMin)) && ((y0 < yMax && nextY > yMin) || (nextY < yMax && y0 > yMin))
                    && ((z0 < zMax && nextZ > zMin) || (nextZ < zMax && z0 > zMin))) {
                // The scaled start is cached while a merge is pending, so it is only recomputed
                // for a fresh start point.
                if (prevPointVisible) {
                    // This maps [min, max] to [-1, 1]. For x in [0, 10], x = 7.5 gives 0.5.
                    x0Scaled = (float) ((((x0 - xMin) * 2.0d) / xRange) + (-1.0d));
                    y0Scaled = (float) ((((y0 - yMin) * 2.0d) / yRange) + (-1.0d));
                    z0Scaled = (float) ((((z0 - zMin) * 2.0d) / zRange) + (-1.0d));
                }
                // Every axis moved no more than the tolerance, so the point is absorbed. The
                // segment stays open with its start unchanged.
                if (!(Math.abs(nextX - x0) > xRes) && !(Math.abs(nextY - y0) > yRes) && !(Math.abs(nextZ - z0) > zRes)) {
                    // Writing y1 back here makes the later assignment y1 = nextY leave y1
                    // unchanged. x1 and z1 are not updated on this path either.
                    nextY = y1;
                    prevPointVisible = false;
                } else {
                    float x1Scaled = (float) ((((nextX - xMin) * 2.0d) / xRange) + (-1.0d));
                    float y1Scaled = (float) ((((nextY - yMin) * 2.0d) / yRange) + (-1.0d));
                    float z1Scaled = (float) ((((nextZ - zMin) * 2.0d) / zRange) + (-1.0d));
                    // Segments are emitted only if every scaled coordinate is within ±1000. This
                    // keeps far-off clipped points from producing huge float coordinates.
                    if (Math.abs(x0Scaled) < 1000.0f && Math.abs(y0Scaled) < 1000.0f && Math.abs(z0Scaled) < 1000.0f && Math.abs(x1Scaled) < 1000.0f && Math.abs(y1Scaled) < 1000.0f && Math.abs(z1Scaled) < 1000.0f) {
                        lineSegments[numSegmentsClipped * 6] = x0Scaled;
                        lineSegments[(numSegmentsClipped * 6) + 1] = y0Scaled;
                        lineSegments[(numSegmentsClipped * 6) + 2] = z0Scaled;
                        lineSegments[(numSegmentsClipped * 6) + 3] = x1Scaled;
                        lineSegments[(numSegmentsClipped * 6) + 4] = y1Scaled;
                        lineSegments[(numSegmentsClipped * 6) + 5] = z1Scaled;
                        numSegmentsClipped++;
                    }
                    x1 = nextX;
                    z1 = nextZ;
                    prevPointVisible = true;
                }
            } else {
                // The segment lies outside the box. A segment still pending from merged steps is
                // flushed first, ending at this point.
                if (!prevPointVisible) {
                    float x1Scaled = (float) ((((nextX - xMin) * 2.0d) / xRange) + (-1.0d));
                    float y1Scaled = (float) ((((nextY - yMin) * 2.0d) / yRange) + (-1.0d));
                    float z1Scaled = (float) ((((nextZ - zMin) * 2.0d) / zRange) + (-1.0d));
                    if (Math.abs(x0Scaled) < 1000.0f && Math.abs(y0Scaled) < 1000.0f && Math.abs(z0Scaled) < 1000.0f && Math.abs(x1Scaled) < 1000.0f && Math.abs(y1Scaled) < 1000.0f && Math.abs(z1Scaled) < 1000.0f) {
                        lineSegments[numSegmentsClipped * 6] = x0Scaled;
                        lineSegments[(numSegmentsClipped * 6) + 1] = y0Scaled;
                        lineSegments[(numSegmentsClipped * 6) + 2] = z0Scaled;
                        lineSegments[(numSegmentsClipped * 6) + 3] = x1Scaled;
                        lineSegments[(numSegmentsClipped * 6) + 4] = y1Scaled;
                        lineSegments[(numSegmentsClipped * 6) + 5] = z1Scaled;
                        numSegmentsClipped++;
                    }
                    prevPointVisible = true;
                }
                x1 = nextX;
                z1 = nextZ;
            }
            i += step;
            y1 = nextY;
        }
        // The result holds 6 floats per kept segment and has length zero if nothing was kept.
        return Arrays.copyOf(lineSegments, numSegmentsClipped * 6);
    }

    /**
     * Odd function: the value is computed for |x| and the sign is restored at the end.
     */
    public static double erf(double x) {
        double result;
        boolean isNegative = false;
        if (x < 0.0d) {
            isNegative = true;
            x = -x;
        }
        // Above 1.3 the continued fraction is used. Above 6 the result is 1 to double precision.
        if (x > 1.3d) {
            if (x > 6.0d) {
                result = 1.0d;
            } else {
                result = erfContinuedFraction(x, 100);
            }
        } else {
            // Taylor series denominators n! * (2n + 1)
            double[] denominators = {1.0d, 3.0d, 10.0d, 42.0d, 216.0d, 1320.0d, 9360.0d, 75600.0d, 685440.0d, 6894720.0d, 76204800.0d, 918086400.0d, 11975040000.0d, 168129561600.0d, 2528170444800.0d, 40537905408000.0d, 690452066304000.0d, 12449059983360000.0d, 236887827111936000.0d, 4.744158915944448E18d, 9.974898233524224E19d};
            double sum = 0.0d;
            // Alternating series 2/√π · Σ (-1)^n x^(2n+1) / (n!(2n+1)) with 21 terms. For example,
            // n = 2 gives the denominator 2!·5 = 10.
            for (int i = 0; i < 21; i++) {
                if (i % 2 == 0) {
                    sum += Math.pow(x, (i * 2) + 1) / denominators[i];
                } else {
                    sum -= Math.pow(x, (i * 2) + 1) / denominators[i];
                }
            }
            result = (2.0d / Math.sqrt(Math.PI)) * sum;
        }
        if (isNegative) {
            return -result;
        }
        return result;
    }

    /**
     * Returns P(X ≤ floor(x)) for a Poisson variable with mean lambda. Non-positive lambda gives
     * NaN and negative x gives 0.
     */
    public static double poissonCdf(double lambda, double x, boolean precise) {
        if (lambda <= 0.0d) {
            return Double.NaN;
        }
        if (x < 0.0d) {
            return 0.0d;
        }
        double kFloor = Math.floor(x);
        double result;
        // The gamma route is used below 1e7, or below 1e6 when not precise. Otherwise the normal
        // approximation is used.
        if (!(kFloor >= 1.0E7d) && !(lambda >= 1.0E7d) && (precise || (!(kFloor > 1000000.0d) && !(lambda > 1000000.0d)))) {
            // Uses P(X ≤ k) = Q(k + 1, lambda), clamped to [0, 1] to absorb rounding.
            result = Math.min(1.0d, Math.max(0.0d, upperTail(kFloor + 1.0d, lambda, precise)));
        } else {
            // normal approximation with continuity correction
            result = normalCdf(lambda, lambda, kFloor + 0.5d);
        }
        // Precise results are rounded to 10 significant digits.
        return precise ? roundSignificant(result, 10) : result;
    }

    /**
     * Continued-fraction form of erf(x) for positive x, evaluated from the innermost level
     * outwards over iter levels.
     */
    public static double erfContinuedFraction(double x, int iter) {
        double partialFraction;
        // Only iter = -1 takes this branch. For any non-negative iter the tail starts from x².
        if (iter + 1 == 0) {
            partialFraction = 1.0d;
        } else {
            partialFraction = x * x;
        }
        for (int i = iter; i >= 1; i--) {
            // Odd levels add x² and even levels add 1, each with partial numerator i/2.
            partialFraction = (i % 2 == 0 ? 1.0d : x * x) + ((i / 2.0d) / partialFraction);
        }
        return 1.0d - x / Math.sqrt(Math.PI) * Math.exp(-x * x) / partialFraction;
    }

    public static double poissonPmf(double lambda, double x) {
        if (lambda <= 0.0d) {
            return Double.NaN;
        }
        if (x < 0.0d) {
            return 0.0d;
        }
        double xFloor = Math.floor(x);
        // Computed in log space, λ^k e^(-λ) / k! = exp(k·ln λ - λ - ln k!), so large k and λ do
        // not overflow.
        return Math.exp(Math.log(lambda) * xFloor - lambda - logFactorial(xFloor));
    }

    public static double exponentialCdf(double lambda, double x) {
        if (lambda <= 0.0d) {
            return Double.NaN;
        }
        if (x <= 0.0d) {
            return 0.0d;
        }
        // 1 - e^(-λx), clamped to [0, 1].
        return Math.min(1.0d, Math.max(0.0d, 1.0d - Math.exp(-lambda * x)));
    }

    /**
     * Polygamma function of integer degree: reflection below 0.5, recurrence up to 10, then the asymptotic series.
     */
    public static double polygamma(double degree, double x, double[][] zetaTable) {
        double sum = 0.0d;
        // Only non-negative integer degrees are accepted. Degrees 0 and 1 are handed to dedicated
        // routines.
        if (degree < 0.0d || degree % 1.0d != 0.0d) {
            return Double.NaN;
        }
        if (degree == 0.0d) {
            return digamma(x);
        }
        if (degree == 1.0d) {
            return digamma2(x);
        }
        if (x == Double.POSITIVE_INFINITY) {
            return 0.0d;
        }
        if (x == Double.NEGATIVE_INFINITY) {
            return Double.NaN;
        }
        int m = (int) degree;
        // At non-positive integers the function has poles. Even degrees return NaN there and odd
        // degrees return +∞.
        if (m % 2 == 0) {
            if (x <= 0.0d && x % 1.0d == 0.0d) {
                return Double.NaN;
            }
        } else if (x <= 0.0d && x % 1.0d == 0.0d) {
            return Double.POSITIVE_INFINITY;
        }
        if (x < 0.5d) {
            // Reflection for x < 0.5: the value at 1 - x times (-1)^m, plus the trigonometric
            // correction from reflectedZetaSum.
            return Math.pow(-1.0d, m) * polygamma(m, 1.0d - x, zetaTable) + reflectedZetaSum(zetaTable, x);
        }
        if (x < 10.0d) {
            // The recurrence ψ^(m)(x) = ψ^(m)(x + 1) + (-1)^(m+1) m!/x^(m+1) raises x to at least
            // about 9. For x = 3.2 it adds 6 terms and continues at 9.2.
            int numTerms = (int) (10.0d - x);
            for (int n = 0; n < numTerms; n++) {
                // Factorial indices are capped at 200, the largest index used from FactorialTable.
                sum += FactorialTable.factorialDoubles[Math.min(m, 200)] / Math.pow(n + x, m + 1);
            }
            x += numTerms;
        }
        double sign = Math.pow(-1.0d, m + 1);
        double z = 1.0d / x;
        double zToPower = 1.0d / Math.pow(x, m);
        double leadingTerm = FactorialTable.factorialDoubles[Math.min(m - 1, 200)] * zToPower;
        double zToNextPower = zToPower * z;
        // Asymptotic series: (m-1)!/x^m + m!/(2x^(m+1)) + Σ B_k (k+m-1)!/k! / x^(k+m), for k =
        // 2..14.
        double s = leadingTerm + FactorialTable.factorialDoubles[Math.min(m, 200)] * 0.5d * zToNextPower;
        double z4 = zToNextPower * z;
        double z2 = z * z;
        for (int k = 2; k < 16; k += 2) {
            s += (BernoulliTable.approxValues[k] * (FactorialTable.factorialDoubles[Math.min((k + m) - 1, 200)] / FactorialTable.factorialDoubles[k])) * z4;
            z4 *= z2;
        }
        // The sign (-1)^(m+1) applies both to the asymptotic part and to the recurrence terms.
        return (s * sign) + (sign * sum);
    }

    public static double exponentialPdf(double lambda, double x) {
        if (lambda <= 0.0d) {
            return Double.NaN;
        }
        if (x < 0.0d) {
            return 0.0d;
        }
        // λe^(-λx) is evaluated as exp(ln λ - λx).
        return Math.exp(Math.log(lambda) - (lambda * x));
    }

    /**
     * Each parameter row is {coefficient, power of cos(πx)}. The first row's power plus 2 also
     * sets the power of -π/sin(πx).
     */
    public static double reflectedZetaSum(double[][] parameters, double x) {
        double rr2 = x % 2.0d;
        double t = Math.PI * rr2;
        double sinT = Math.sin(t);
        double cosT = Math.cos(t);
        double secondPart = 0.0d;
        // At integers, exact values are forced, because sin(πx) computed in floating point is not
        // exactly 0 there.
        if (rr2 % 1.0d == 0.0d) {
            cosT = rr2 % 2.0d == 0.0d ? 1.0d : -1.0d;
            sinT = 0.0d;
        }
        double firstPart = Math.pow(-Math.PI / sinT, parameters[0][1] + 2.0d);
        for (double[] parameters3 : parameters) {
            secondPart += parameters3[0] * Math.pow(cosT, parameters3[1]);
        }
        return firstPart * secondPart;
    }

    /**
     * Returns a root of expr in [a, b] (the bounds may be given in either order), or NaN if none
     * is found.
     */
    public static double findRoot(Expression expr, double a, double b) {
        double min;
        double max;
        if (a > b) {
            max = a;
            min = b;
        } else {
            min = a;
            max = b;
        }
        double startPointValue = expr.evaluate(min, 0.0d, 0.0d);
        double endPointValue = expr.evaluate(max, 0.0d, 0.0d);
        // An exact zero at an endpoint counts only when both neighbourhood checks report false.
        if (startPointValue == 0.0d && !noRootBelow(expr, min) && !noRootAbove(expr, min)) {
            return min;
        }
        // The first pass uses 10,000 steps, then 100,000, then 1,000,000. The first sign change
        // that bisects to a value wins.
        double interval = (max - min) / 10000.0d;
        // scan for a sign change, with a ten times finer step on each pass
        for (int numLoops = 0; numLoops < 3; numLoops++) {
            double lastResult = expr.evaluate(min, 0.0d, 0.0d);
            double curX = min;
            double nextX = min + interval;
            while (nextX < max) {
                double result = expr.evaluate(nextX, 0.0d, 0.0d);
                if ((lastResult > 0.0d && result < 0.0d) || (lastResult < 0.0d && result > 0.0d)) {
                    double root = findRootInInterval(expr, curX, nextX);
                    if (!Double.isNaN(root)) {
                        return root;
                    }
                }
                if (result == 0.0d && !noRootBelow(expr, nextX) && !noRootAbove(expr, nextX)) {
                    return nextX;
                }
                curX = nextX;
                nextX = curX + interval;
                lastResult = result;
            }
            interval *= 0.1d;
            // The zero at max is checked only after a full scan, so interior roots take
            // precedence.
            if (endPointValue == 0.0d && !noRootBelow(expr, max) && !noRootAbove(expr, max)) {
                return max;
            }
        }
        return Double.NaN;
    }

    public static double uniformRandom(double lower, double upper) {
        // The bounds are limited to ±1e14 in magnitude and must satisfy lower ≤ upper.
        if (lower < -9.9999999999999E13d || lower > 9.9999999999999E13d || upper < -9.9999999999999E13d || upper > 9.9999999999999E13d || lower > upper) {
            return Double.NaN;
        }
        Random rand = new Random();
        return ((upper - lower) * rand.nextDouble()) + lower;
    }

    /**
     * Searches outward from zero on both sides with growing step sizes and returns the first root found.
     */
    public static double findFirstRoot(Expression expr) {
        double curX = 0.0d;
        double zeroValue = expr.evaluate(curX, 0.0d, 0.0d);
        if (zeroValue == 0.0d && !noRootAbove(expr, curX) && !noRootBelow(expr, curX)) {
            return curX;
        }
        boolean searchPositive = true;
        boolean searchNegative = true;
        for (int numDiffs = 0; numDiffs < 30; numDiffs++) {
            double interval = Math.pow(10.0d, numDiffs) * 0.001d;
            double curX2 = curX;
            double nextX = interval;
            while (curX2 < interval * 10000.0d && searchPositive) {
                double value1 = expr.evaluate(curX2, 0.0d, 0.0d);
                double value2 = expr.evaluate(nextX, 0.0d, 0.0d);
                // An exact zero that is rejected stops the positive side for all later passes.
                if (value2 == 0.0d) {
                    if (!noRootAbove(expr, nextX)) {
                        return nextX;
                    }
                    searchPositive = false;
                } else {
                    if ((value1 > 0.0d && value2 < 0.0d) || (value1 < 0.0d && value2 > 0.0d)) {
                        double root = findRootInInterval(expr, curX2, nextX);
                        if (!Double.isNaN(root)) {
                            return root;
                        }
                    }
                    curX2 = nextX;
                    nextX += interval;
                }
            }
            double lowerStep = -interval;
            double curX3 = lowerStep;
            double prevX = 0.0d;
            while (prevX > lowerStep * 10000.0d && searchNegative) {
                double value12 = expr.evaluate(prevX, 0.0d, 0.0d);
                double value22 = expr.evaluate(curX3, 0.0d, 0.0d);
                // The same rule applies on the negative side: a rejected exact zero ends the
                // negative search.
                if (value22 == 0.0d) {
                    if (!noRootBelow(expr, curX3)) {
                        return curX3;
                    }
                    searchNegative = false;
                } else {
                    if ((value12 > 0.0d && value22 < 0.0d) || (value12 < 0.0d && value22 > 0.0d)) {
                        double root2 = findRootInInterval(expr, curX3, prevX);
                        if (!Double.isNaN(root2)) {
                            return root2;
                        }
                    }
                    prevX = curX3;
                    curX3 = prevX - interval;
                }
            }
        }
        return Double.NaN;
    }

    public static double binomialRandom(double trials, double probability) {
        if (trials % 1.0d != 0.0d || trials < 0.0d || probability < 0.0d || probability > 1.0d) {
            return Double.NaN;
        }
        // Above 10,000 trials the result is sampled from a normal with mean np and variance
        // np(1-p), rounded to an integer.
        if (trials > 10000.0d) {
            // normal approximation for large trial counts
            double mean = trials * probability;
            return Math.round(normalRandom(mean, (1.0d - probability) * mean));
        }
        int n = (int) trials;
        Random rand = new Random();
        int num = 0;
        // Direct simulation: one uniform draw per trial.
        for (int i = 0; i < n; i++) {
            if (rand.nextDouble() < probability) {
                num++;
            }
        }
        return (double) num;
    }

    /**
     * Lanczos approximation of the gamma function, with reflection below 0.5.
     */
    public static double gamma(double x) {
        // Poles at negative integers return NaN. Zero itself goes through the reflection below.
        if (x < 0.0d && x % 1.0d == 0.0d) {
            return Double.NaN;
        }
        double[] p = {0.9999999999998099d, 676.5203681218851d, -1259.1392167224028d, 771.3234287776531d, -176.6150291621406d, 12.507343278686905d, -0.13857109526572012d, 9.984369578019572E-6d, 1.5056327351493116E-7d};
        if (x < 0.5d) {
            // Reflection: Γ(x)Γ(1-x) = π / sin(πx).
            return Math.PI / (Math.sin(Math.PI * x) * gamma(1.0d - x));
        }
        double shifted = x - 1.0d;
        // Lanczos with g = 7, giving t = x - 1 + 7.5.
        double t = (9.0d + shifted) - 1.5d;
        double ag = p[0];
        for (int i = 1; i < 9; i++) {
            double coeff = p[i];
            double d2 = (double) i;
            ag += coeff / (d2 + shifted);
        }
        // √(2π) · t^(x-0.5) · e^(-t) · A(x).
        return Math.sqrt(6.283185307179586d) * Math.pow(t, shifted + 0.5d) * Math.exp(-t) * ag;
    }

    public static double uniformIntRandom(double lower, double upper) {
        // Both bounds must be integers within ±1e15 in magnitude. The range is inclusive of both
        // ends.
        if ((lower % 1.0d != 0.0d) || (upper % 1.0d != 0.0d) || lower < -9.99999999999999E14d || lower > 9.99999999999999E14d || upper < -9.99999999999999E14d || upper > 9.99999999999999E14d) {
            return Double.NaN;
        }
        long n = (long) lower;
        long rangeTop = ((long) upper) + 1;
        if (rangeTop - 1 < n) {
            return Double.NaN;
        }
        Random rand = new Random();
        // rejection sampling avoids modulo bias
        while (true) {
            // Clearing the sign bit leaves a uniform non-negative 63-bit value.
            long bits = (rand.nextLong() << 1) >>> 1;
            long range = rangeTop - n;
            long res = bits % range;
            // Overflow to a negative number means the draw fell in the incomplete final block of
            // size range, so it is redrawn.
            if (bits - res + (range - 1) >= 0) {
                return res + n;
            }
        }
    }

    public static double gammaCdf(double shape, double rate, double x, boolean precise) {
        if (shape <= 0.0d || rate <= 0.0d) {
            return Double.NaN;
        }
        if (x <= 0.0d) {
            return 0.0d;
        }
        // Regularized lower gamma P(shape, rate·x), clamped and rounded to 10 significant digits.
        return roundSignificant(Math.min(1.0d, Math.max(0.0d, regularizedGammaQ(shape, rate * x, precise))), 10);
    }

    public static double normalRandom(double mean, double var) {
        if (var < 0.0d) {
            return Double.NaN;
        }
        double sd = Math.sqrt(var);
        Random rand = new Random();
        return (rand.nextGaussian() * sd) + mean;
    }

    public static double gammaPdf(double shape, double rate, double x) {
        if (shape <= 0.0d || rate <= 0.0d) {
            return Double.NaN;
        }
        if (x < 0.0d) {
            return 0.0d;
        }
        // Density in log space: exp(shape·ln rate + (shape-1)·ln x - rate·x - ln Γ(shape)).
        return Math.exp(Math.log(rate) * shape + (shape - 1.0d) * Math.log(x) - x * rate - logGamma(shape));
    }

    public static double betaCdf(double x, double alpha, double beta, boolean precise) {
        // Parameters above 1e7 require precise mode, and parameters above 1e9 are always rejected.
        if (!(x < 0.0d) && !(x > 1.0d) && !(alpha <= 0.0d) && !(beta <= 0.0d) && !(alpha > 1.0E9d) && !(beta > 1.0E9d)
                && ((!(alpha > 1.0E7d) && !(beta > 1.0E7d)) || precise)) {
            if (x == 1.0d) {
                return 1.0d;
            }
            if (x == 0.0d) {
                return 0.0d;
            }
            // Beyond the mean-like split point the symmetry I_x(a, b) = 1 - I_(1-x)(b, a) is used,
            // so the series runs where it converges fast.
            if (x > (alpha + 1.0d) / ((alpha + beta) + 2.0d)) {
                return 1.0d - betaCdf(1.0d - x, beta, alpha, precise);
            }
            if (alpha < 50.0d && beta < 50.0d) {
                // For small parameters a direct product is used. Larger ones go through logs to
                // avoid overflow of the powers.
                return (Math.pow(x, alpha) * Math.pow(1.0d - x, beta)) / (alpha * betaFunction(alpha, beta) * hypergeometricSeries(x, alpha, beta, false));
            }
            // large parameters: evaluate in log space
            return Math.exp(Math.log(x) * alpha + Math.log(1.0d - x) * beta - Math.log(alpha) - logBeta(alpha, beta)
                    - Math.log(hypergeometricSeries(x, alpha, beta, precise)));
        }
        return Double.NaN;
    }

    public static double gcdDouble(double a, double b) {
        // The inputs must be non-negative whole numbers. gcd(0, b) = b.
        if (a < 0.0d || a % 1.0d != 0.0d || b < 0.0d || b % 1.0d != 0.0d || Double.isNaN(a) || Double.isNaN(b)) {
            return Double.NaN;
        }
        if (a == 0.0d) {
            return b;
        }
        if (b == 0.0d) {
            return a;
        }
        if (a > b) {
            double tmp = a;
            a = b;
            b = tmp;
        }
        return euclidGcdDouble(a, b);
    }

    /**
     * Halves the box repeatedly, keeping a half or quarter in which the sign change persists, until it cannot shrink further.
     */
    public static double[] bisectBoundary(Expression expr1, Expression expr2, final boolean a, boolean b, boolean c, boolean d, double lowerX, double lowerY, double upperX, double upperY) {
        boolean yConverged = false;
        boolean xConverged = false;
        double midX;
        double midY;
        while (true) {
            midX = (lowerX + upperX) / 2.0d;
            midY = (lowerY + upperY) / 2.0d;
            // An axis is converged when its midpoint equals an endpoint, that is, adjacent doubles
            // are reached.
            if (midX == lowerX || midX == upperX) {
                xConverged = true;
            }
            if (midY == lowerY || midY == upperY) {
                yConverged = true;
            }
            if (yConverged && xConverged) {
                break;
            }
            upperHalfY: {
                if (xConverged) {
                    if (contoursCrossInCell(expr1, expr2, a, b, c, d, lowerX, lowerY, upperX, midY)) {
                        upperY = midY;
                        continue;
                    }
                    if (contoursCrossInCell(expr1, expr2, a, b, c, d, lowerX, midY, upperX, upperY)) {
                        // Breaking out of the labelled block falls through to lowerY = midY, which
                        // keeps the upper half.
                        break upperHalfY;
                    }
                }
                if (yConverged) {
                    if (contoursCrossInCell(expr1, expr2, a, b, c, d, lowerX, lowerY, midX, upperY)) {
                        upperX = midX;
                        continue;
                    }
                    if (contoursCrossInCell(expr1, expr2, a, b, c, d, midX, lowerY, upperX, upperY)) {
                        lowerX = midX;
                        continue;
                    }
                }
                // If one axis is converged and neither of its halves shows a change, the search
                // stops.
                if (xConverged || yConverged) {
                    break;
                }
                // The quadrant order is lower-left, lower-right, upper-left, upper-right. The
                // upper quadrants reach lowerY = midY below the block.
                if (contoursCrossInCell(expr1, expr2, a, b, c, d, lowerX, lowerY, midX, midY)) {
                    upperX = midX;
                    upperY = midY;
                    continue;
                }
                if (contoursCrossInCell(expr1, expr2, a, b, c, d, midX, lowerY, upperX, midY)) {
                    lowerX = midX;
                    upperY = midY;
                    continue;
                }
                if (contoursCrossInCell(expr1, expr2, a, b, c, d, lowerX, midY, midX, upperY)) {
                    upperX = midX;
                } else {
                    if (!contoursCrossInCell(expr1, expr2, a, b, c, d, midX, midY, upperX, upperY)) {
                        break;
                    }
                    lowerX = midX;
                }
            }
            lowerY = midY;
        }
        return new double[]{midX, midY};
    }

    /**
     * The arguments are ordered so that the smaller one becomes the divisor.
     */
    public static int gcdInt(int a, int b) {
        if (a > b) {
            int tmp = b;
            b = a;
            a = tmp;
        }
        return euclidGcdInt(a, b);
    }

    public static double[] evaluateAtRoot(Expression expr, double lowerRoot, double upperRoot, Expression expr1, Expression expr2) {
        double sol = findRootInInterval(expr, lowerRoot, upperRoot);
        return new double[]{expr1.evaluate(sol, 0.0d, 0.0d), expr2.evaluate(sol, 0.0d, 0.0d)};
    }

    private static double euclidGcdDouble(double a, double b) {
        double remainder = b % a;
        if (remainder == 0.0d) {
            return a;
        }
        return euclidGcdDouble(remainder, a);
    }

    public static double[] locateBoundaryValues(Expression primaryConstraint, Expression primaryClipping, double[] lowerPoint, Expression secondaryConstraint, Expression secondaryClipping, double[] upperPoint) {
        // The second point's constraint and clipping expressions are substituted and then
        // subtracted from the first's. The bisection box comes from indices 4 and 5 of the two
        // points, so both arrays need at least 6 entries.
        double[] intersection = bisectBoundary(new Difference(primaryConstraint, secondaryConstraint.substitute(new VariableY(), new VariableY(), new VariableZ())),
                new Difference(primaryClipping, secondaryClipping.substitute(new VariableY(), new VariableY(), new VariableZ())), false, false, false, false,
                lowerPoint[4], upperPoint[4], lowerPoint[5], upperPoint[5]);
        return new double[]{primaryConstraint.evaluate(intersection[0], 0.0d, 0.0d), primaryClipping.evaluate(intersection[0], 0.0d, 0.0d)};
    }

    private static int euclidGcdInt(int a, int b) {
        int remainder = b % a;
        if (remainder == 0) {
            return a;
        }
        return euclidGcdInt(remainder, a);
    }

    public static double findRootInInterval(Expression expr, double lowerX, double upperX) {
        double leftResult = expr.evaluate(lowerX, 0.0d, 0.0d);
        double rightResult = expr.evaluate(upperX, 0.0d, 0.0d);
        // An endpoint zero is returned directly. Values within 1e-50 of zero are snapped to
        // exactly 0.0.
        if (leftResult == 0.0d) {
            if (lowerX < 1.0E-50d && lowerX > -1.0E-50d) {
                return 0.0d;
            }
            return lowerX;
        } else if (rightResult == 0.0d) {
            if (upperX < 1.0E-50d && upperX > -1.0E-50d) {
                return 0.0d;
            }
            return upperX;
        } else if (((leftResult <= 0.0d || rightResult >= 0.0d) && (leftResult >= 0.0d || rightResult <= 0.0d)) || Double.isInfinite(leftResult) || Double.isInfinite(rightResult) || Double.isNaN(leftResult) || Double.isNaN(rightResult)) {
            return Double.NaN;
        } else {
            return bisectRoot(lowerX, leftResult, upperX, rightResult, expr);
        }
    }

    public static double geometricCdf(double p, double k) {
        if (p < 0.0d || p > 1.0d) {
            return Double.NaN;
        }
        if (k < 0.0d) {
            return 0.0d;
        }
        // P(X ≤ k) = 1 - (1-p)^(floor(k)+1). For p = 0.5 and k = 2 this gives 0.875.
        return Math.min(1.0d, Math.max(0.0d, 1.0d - Math.pow(1.0d - p, Math.floor(k) + 1.0d)));
    }

    public static double[] sampleParallel2(Expression f1, Expression f2, double xMin, double xMax, int resolution) {
        double xVal = 0.0D;
        // With resolution samples there are resolution - 1 gaps, so the first sample lands on xMin
        // and the last on xMax. A resolution of 1 divides by zero and gives a non-finite step.
        double stepSize = (xMax - xMin) / ((resolution - 1));

        // Two values per sample: f1(x) followed by f2(x)
        double[] result = new double[resolution * 2];

        int processors = Runtime.getRuntime().availableProcessors();
        // Each thread gets blockSize samples, and the last thread also takes the remainder, so its
        // range runs to resolution. With resolution 10 and 4 processors, blockSize is 2 and the
        // ranges are [0,2), [2,4), [4,6) and [6,10).
        int blockSize = resolution / processors;

        if (processors > 1) {
            Thread[] sampleThreads = new Thread[processors];
            // Every worker evaluates its own copy of f1 and f2, so no two threads share an
            // Expression instance while evaluating.
            Expression ag1 = f1.copy();
            Expression ag2 = f2.copy();

            sampleThreads[0] = new Thread(new PairSampleTask(ag1, ag2, result, stepSize, xMin, 0, blockSize));

            for (int i = 1; i < processors - 1; i++) {
                ag1 = f1.copy();
                ag2 = f2.copy();
                sampleThreads[i] = new Thread(new PairSampleTask(ag1, ag2, result, stepSize, xMin, i * blockSize, (i + 1) * blockSize));
            }

            ag1 = f1.copy();
            ag2 = f2.copy();
            sampleThreads[processors - 1] = new Thread(new PairSampleTask(ag1, ag2, result, stepSize, xMin, (processors - 1) * blockSize, resolution));

            // All threads are started before any join, so the blocks run at the same time. Each
            // block writes only its own disjoint slots of result.
            for (int i = 0; i < processors; i++) {
                sampleThreads[i].start();
            }

            try {
                for (int i = 0; i < processors; i++) {
                    sampleThreads[i].join();
                }

            } catch (Exception e) {
                return result;
            }
        } else {
            for (int i = 0; i < resolution; i++) {
                int i2 = i * 2;
                xVal = xMin + stepSize * i;
                result[i2] = f1.evaluate(xVal, 0.0D, 0.0D);
                result[(i2 + 1)] = f2.evaluate(xVal, 0.0D, 0.0D);
            }
        }

        return result;
    }

    /**
     * Fills interleaved pairs arr[2i] and arr[2i+1] for indices in [i0, i1). The task owns the
     * Expression copies it was given.
     */
    public static class PairSampleTask
            implements Runnable {
        Expression f1;
        Expression f2;
        double[] arr;
        double step;
        double x0;
        double xVal;
        int i0;
        int i1;

        public PairSampleTask(Expression f1, Expression f2, double[] arr, double step, double x0, int i0, int i1) {
            this.f1 = f1;
            this.f2 = f2;
            this.arr = arr;
            this.step = step;
            this.x0 = x0;
            this.i0 = i0;
            this.i1 = i1;
        }

        @Override
        public void run() {
            for (int i = this.i0; i < this.i1; i++) {
                int i2 = i * 2;
                // x is rebuilt from the index each time instead of adding step over and over, so
                // rounding does not build up along the block.
                this.xVal = (this.x0 + this.step * i);
                this.arr[i2] = this.f1.evaluate(this.xVal, 0.0D, 0.0D);
                this.arr[(i2 + 1)] = this.f2.evaluate(this.xVal, 0.0D, 0.0D);
            }
        }
    }

    public static double[] sampleParallel3(Expression f1, Expression f2, Expression f3, double xMin, double xMax, int resolution) {
        double xVal = 0.0D;
        double stepSize = (xMax - xMin) / ((resolution - 1));

        // Three values per sample: f1(x), f2(x), f3(x)
        double[] result = new double[resolution * 3];

        int processors = Runtime.getRuntime().availableProcessors();
        int blockSize = resolution / processors;

        if (processors > 1) {
            Thread[] sampleThreads = new Thread[processors];
            Expression ag1 = f1.copy();
            Expression ag2 = f2.copy();
            Expression ag3 = f3.copy();
            sampleThreads[0] = new Thread(new TripleSampleTask(ag1, ag2, ag3, result, stepSize, xMin, 0, blockSize));

            for (int i = 1; i < processors - 1; i++) {
                ag1 = f1.copy();
                ag2 = f2.copy();
                ag3 = f3.copy();
                sampleThreads[i] = new Thread(new TripleSampleTask(ag1, ag2, ag3, result, stepSize, xMin, i * blockSize, (i + 1) * blockSize));
            }

            ag1 = f1.copy();
            ag2 = f2.copy();
            ag3 = f3.copy();
            sampleThreads[processors - 1] = new Thread(new TripleSampleTask(ag1, ag2, ag3, result, stepSize, xMin, (processors - 1) * blockSize, resolution));

            for (int i = 0; i < processors; i++) {
                sampleThreads[i].start();
            }

            try {
                for (int i = 0; i < processors; i++) {
                    sampleThreads[i].join();
                }
            } catch (Exception e) {
                return result;
            }
        } else {
            for (int i = 0; i < resolution; i++) {
                int i3 = i * 3;
                xVal = xMin + stepSize * i;
                result[i3] = f1.evaluate(xVal, 0.0D, 0.0D);
                result[(i3 + 1)] = f2.evaluate(xVal, 0.0D, 0.0D);
                result[(i3 + 2)] = f3.evaluate(xVal, 0.0D, 0.0D);
            }
        }

        return result;
    }

    /**
     * Same as PairSampleTask, but writes triples at arr[3i], arr[3i+1] and arr[3i+2].
     */
    public static class TripleSampleTask
            implements Runnable {
        Expression f1;
        Expression f2;
        Expression f3;
        double[] arr;
        double step;
        double x0;
        double xVal;
        int i0;
        int i1;

        public TripleSampleTask(Expression f1, Expression f2, Expression f3, double[] arr, double step, double x0, int i0, int i1) {
            this.f1 = f1;
            this.f2 = f2;
            this.f3 = f3;
            this.arr = arr;
            this.step = step;
            this.x0 = x0;
            this.i0 = i0;
            this.i1 = i1;
        }

        @Override
        public void run() {
            for (int i = this.i0; i < this.i1; i++) {
                int i3 = i * 3;
                this.xVal = (this.x0 + this.step * i);

                this.arr[i3] = this.f1.evaluate(this.xVal, 0.0D, 0.0D);
                this.arr[(i3 + 1)] = this.f2.evaluate(this.xVal, 0.0D, 0.0D);
                this.arr[(i3 + 2)] = this.f3.evaluate(this.xVal, 0.0D, 0.0D);
            }
        }
    }

    /**
     * Samples the parser's root along one axis. When forceRealY is set, x sweeps xMin..xMax with y
     * = 0. Otherwise y sweeps yMin..yMax with x = 0.
     */
    public static double[] sampleSeries(ExpressionParser3 parser, double xMin, double yMin, double xMax, double yMax, int resolution, boolean forceRealY) {
        int processors = Runtime.getRuntime().availableProcessors();
        // Both axis branches share this split. The tasks treat their upper bound as inclusive, so
        // the last thread ends at resolution - 1.
        int blockSize = resolution / processors;

        if (forceRealY) {
            double step = (xMax - xMin) / (resolution - 1);

            double[] result = new double[resolution];
            Thread[] sampleThreads = new Thread[processors];

            if (processors > 1) {
                // Each thread works on its own parser clone
                ExpressionParser3 ce = parser.clone();
                sampleThreads[0] = new Thread(new AxisSampleTask(result, ce, xMin, step, yMin, yMax, 0, blockSize));

                for (int p = 1; p < processors - 1; p++) {
                    ce = parser.clone();
                    // The middle and last blocks start at p * blockSize + 1 because the block
                    // before them already wrote index p * blockSize through its inclusive upper
                    // bound.
                    sampleThreads[p] = new Thread(new AxisSampleTask(result, ce, xMin, step, yMin, yMax, p * blockSize + 1, (p + 1) * blockSize));
                }

                ce = parser.clone();
                sampleThreads[(processors - 1)] = new Thread(new AxisSampleTask(result, ce, xMin, step, yMin, yMax, (processors - 1) * blockSize + 1, resolution - 1));

                for (int p = 0; p < processors; p++) {
                    sampleThreads[p].start();
                }

                try {
                    for (int p = 0; p < processors; p++) {
                        sampleThreads[p].join();
                    }
                } catch (Exception e) {
                    return result;
                }
            } else {
                for (int i = 0; i < resolution; i++) {
                    double xVal = xMin + step * i;
                    result[i] = parser.root.evaluate(xVal, 0.0D, 0.0D);
                }
            }

            return result;
        }

        double step = (yMax - yMin) / (resolution - 1);

        double[] result = new double[resolution];
        Thread[] sampleThreads = new Thread[processors];

        if (processors > 1) {
            ExpressionParser3 ce = parser.clone();
            sampleThreads[0] = new Thread(new YAxisSampleTask(result, ce, yMin, step, xMin, xMax, 0, blockSize));

            for (int p = 1; p < processors - 1; p++) {
                ce = parser.clone();
                sampleThreads[p] = new Thread(new YAxisSampleTask(result, ce, yMin, step, xMin, xMax, p * blockSize + 1, (p + 1) * blockSize));
            }

            ce = parser.clone();
            sampleThreads[(processors - 1)] = new Thread(new YAxisSampleTask(result, ce, yMin, step, xMin, xMax, (processors - 1) * blockSize + 1, resolution - 1));

            for (int p = 0; p < processors; p++) {
                sampleThreads[p].start();
            }

            try {
                for (int p = 0; p < processors; p++) {
                    sampleThreads[p].join();
                }
            } catch (Exception e) {
                return result;
            }
        } else {
            for (int i = 0; i < resolution; i++) {
                double yVal = yMin + step * i;
                result[i] = parser.root.evaluate(0.0D, yVal, 0.0D);
            }
        }

        return result;
    }

    /**
     * Samples the second evaluation argument (y) at x0 + i * step for i in [i0, i1], inclusive of
     * both ends. Here x0 holds the start of the y range.
     */
    public static class YAxisSampleTask
            implements Runnable {
        ExpressionParser3 ce;
        double[] arr;
        double step;
        double x0;
        double xMin;
        double xMax;
        int i0;
        int i1;

        public YAxisSampleTask(double[] arr, ExpressionParser3 ce, double x0, double step, double xMin, double xMax, int i0, int i1) {
            this.arr = arr;
            this.ce = ce;
            this.step = step;
            this.x0 = x0;
            this.xMin = xMin;
            this.xMax = xMax;
            this.i0 = i0;
            this.i1 = i1;
        }

        @Override
        public void run() {
            // The loop bound is i1 + 1 because callers pass an inclusive end index.
            for (int i = this.i0; i < this.i1 + 1; i++) {
                this.arr[i] = this.ce.root.evaluate(0.0D, this.x0 + i * this.step, 0.0D);
            }
        }
    }

    /**
     * Samples the first evaluation argument at x0 + i * step for i in [i0, i1], inclusive, with
     * the other arguments set to 0.
     */
    public static class AxisSampleTask implements Runnable {
        ExpressionParser3 ce;
        double[] arr;
        double step;
        double x0;
        double xMin;
        double xMax;
        int i0;
        int i1;

        public AxisSampleTask(double[] arr, ExpressionParser3 ce, double x0, double step, double xMin, double xMax, int i0, int i1) {
            this.arr = arr;
            this.ce = ce;
            this.step = step;
            this.x0 = x0;
            this.xMin = xMin;
            this.xMax = xMax;
            this.i0 = i0;
            this.i1 = i1;
        }

        @Override
        public void run() {
            for (int i = this.i0; i < this.i1 + 1; i++) {
                this.arr[i] = this.ce.root.evaluate(this.x0 + i * this.step, 0.0D, 0.0D);
            }
        }
    }

    /**
     * Solves newPair for y at each x end, then checks eq at both ends. It refines only when the
     * results have opposite signs and are finite. Any other case gives NaN, except an exact zero,
     * which returns that endpoint.
     */
    public static double bracketedRoot(Expression eq, Expression newPair, double lowXround, double highXround, double lowYround, double highYround, boolean CALC_GRAPH_SEG_DIT_3D_POLAR, boolean usePolarPlane) {
        Expression clm = newPair.substitute(new Constant(lowXround), new VariableY(), new VariableZ());
        Expression b1 = clm;
        double lowYround2 = findRoot2(b1, highYround, lowYround);
        clm = newPair.substitute(new Constant(highXround), new VariableY(), new VariableZ());
        b1 = clm;
        double highYround2 = findRoot2(b1, highYround, lowYround);
        double lowerEval = newtonStep(eq, lowXround, lowYround2, CALC_GRAPH_SEG_DIT_3D_POLAR, usePolarPlane);
        double upperEval = newtonStep(eq, highXround, highYround2, CALC_GRAPH_SEG_DIT_3D_POLAR, usePolarPlane);
        if (lowerEval == 0.0D) {
            // An exact-zero endpoint within ±1e-50 is reported as 0.0, so a tiny residual is not
            // returned in place of zero.
            if ((lowXround < 1.0E-50D) && (lowXround > -1.0E-50D)) {
                return 0.0D;
            }
            return lowXround;
        }
        if (upperEval == 0.0D) {
            if ((highXround < 1.0E-50D) && (highXround > -1.0E-50D)) {
                return 0.0D;
            }
            return highXround;
        }
        // The sign test runs before the infinity and NaN checks. A NaN never passes either
        // comparison, so this path is reached only with ordered values.
        if (((lowerEval > 0.0D) && (upperEval < 0.0D)) || ((lowerEval < 0.0D) && (upperEval > 0.0D))) {
            if ((Double.isInfinite(lowerEval)) || (Double.isInfinite(upperEval))) {
                return Double.NaN;
            }
            if ((Double.isNaN(lowerEval)) || (Double.isNaN(upperEval))) {
                return Double.NaN;
            }
            return bisectCorrelatedRoot(eq, newPair, lowXround, highXround, lowerEval, upperEval, lowYround, highYround, CALC_GRAPH_SEG_DIT_3D_POLAR, usePolarPlane);
        }
        return Double.NaN;
    }

    /**
     * Returns -f / (f' - f), using the third evaluation argument 1.0 for the derivative form. In
     * polar mode the point is first moved to (r, theta), and the result is turned back into a
     * Cartesian slope.
     */
    public static double newtonStep(Expression eq, double xroot, double yroot, boolean CALC_GRAPH_SEG_DIT_3D_POLAR, boolean usePolarPlane) {
        if (CALC_GRAPH_SEG_DIT_3D_POLAR) {
            double rVal = Math.hypot(yroot, xroot);
            double thVal = Math.atan2(yroot, xroot);
            if (usePolarPlane) {
                // For the polar plane, theta is turned half a revolution and r is negated, which
                // names the same point. The % can still leave a negative angle, and the next step
                // corrects that.
                thVal = (thVal + Math.PI) % 6.283185307179586D;
                rVal = -rVal;
            }

            // This keeps theta in [0, 2π) before scaling.
            if (thVal < 0.0D) {
                thVal += 6.283185307179586D;
            }

            // Radians to the current angle unit: 0 = degrees, 2 = gradians, otherwise radians
            double angleFactor = RealNumber.instanceCount == 1 ? 1.0D : RealNumber.instanceCount == 0 ? 57.29577951308232D : RealNumber.instanceCount == 2 ? 63.66197723675813D : 1.0D;

            double thScaled = thVal * angleFactor;

            double fNew = eq.evaluate(rVal, thScaled, 0.0D);
            double dx = 0.0D - fNew;
            double derivative = eq.evaluate(rVal, thScaled, 1.0D);
            // If the derivative value equals fNew, this divides by zero and gives an infinite or
            // NaN step.
            dx /= (derivative - fNew);

            return (dx * Math.sin(thVal) + rVal * (1.0D / angleFactor) * Math.cos(thVal)) / (dx * Math.cos(thVal) - rVal * (1.0D / angleFactor) * Math.sin(thVal));
        }

        double fNew = eq.evaluate(xroot, yroot, 0.0D);
        double dx = 0.0D - fNew;
        double derivative = eq.evaluate(xroot, yroot, 1.0D);
        dx /= (derivative - fNew);

        return dx;
    }

    public static double besselK0(double x) {
        if (x < 0.0D) {
            return Double.NaN;
        }
        double[] r = new double[2];
        ComplexFunctions.complexSubtractLog(x, 0.0D, r);
        return r[0];
    }

    public static double besselK1(double x) {
        double[] r = new double[2];
        ComplexFunctions.complexInverseTangent(x, 0.0D, r);
        return r[0];
    }

    public static double roundToScale(double x, int scale) {
        // BigDecimal.valueOf uses the shortest decimal form of the double, so 2.675 at scale 2
        // rounds half-up to 2.68. NaN and infinities pass through unchanged, because BigDecimal
        // cannot hold them.
        return (Double.isNaN(x)) || (Double.isInfinite(x)) ? x : BigDecimal.valueOf(x).setScale(scale, RoundingMode.HALF_UP).doubleValue();
    }

    public static double roundSignificant(double x, int sigDigits) {
        // new BigDecimal(double) uses the exact binary value, so rounding follows that value and
        // not its printed form. The default rounding of MathContext is HALF_UP.
        return (Double.isNaN(x)) || (Double.isInfinite(x)) ? x : new BigDecimal(x, new MathContext(sigDigits)).stripTrailingZeros().doubleValue();
    }

    public static double exponentialIntegral(double z) {
        double ps = -0.25D;
        double qs = 1.0D;
        double az = Math.abs(z);
        // For |z| <= 4 a rational series in z² is used. ps has six terms and qs has seven, so p is
        // read only while km < 6.
        if (az <= 4.0D) {
            // Rational approximation for small arguments
            double[] p = {0.007518515244388983D, -0.0001275283422402677D, 1.052973638462392E-06D, -4.68889508144848E-09D, 1.0648080289118924E-11D, -9.937284888575855E-15D};
            double[] q = {0.011592605689110734D, 6.721268008142544E-05D, 2.5553327708612963E-07D, 6.970712957609589E-10D, 1.3853635277277863E-12D, 1.8910605471305976E-15D, 1.3975961673137686E-18D};

            double r = 0.0D;
            for (int km = 0; km < 7; km++) {
                r = Math.pow(z, 2 * km + 2);

                if (km < 6) {
                    ps += p[km] * r;
                }
                qs += q[km] * r;
            }

            double Si = z * z * ps / qs;
            // Math.log gives NaN for negative z, so negative inputs in this range return NaN.
            double Ei = Math.log(z) + 0.5772156649015329D + Si;
            return Ei;
        }
        // Negative z only reaches here when |z| > 4. Small negative values already went through
        // the series branch.
        if (z < 0.0D) {
            return Double.NaN;
        }
        double sinz = Math.sin(z);
        double cosz = Math.cos(z);

        double Si = sinz * asymptoticG(z) - cosz * asymptoticH(z);

        return Si;
    }

    public static double[][] coefficientTable(int order) {
        // There are ceil(order / 2) rows, each a [coefficient, index] pair. For order 5 that is 3
        // rows.
        double[][] cTable = new double[order % 2 == 0 ? order / 2 : (order + 1) / 2][2];
        cTable[0][0] = 2.0D;
        cTable[0][1] = 1.0D;
        int rowShift = 0;

        // Each new m first fills the highest active row, either by scaling (even m) or by seeding
        // from the row below (odd m). It then updates the lower rows from the top down, so each
        // row reads its lower neighbour before that neighbour changes. Orders below 3 return just
        // the seed row {2, 1}.
        for (int m = 3; m <= order; m++) {
            if (m % 2 == 0) {
                rowShift = m / 2 - 1;
                cTable[(rowShift)][0] *= m;
                cTable[(rowShift)][0] += cTable[(rowShift - 1)][0] * cTable[(rowShift - 1)][1];
                cTable[(rowShift)][1] = 1.0D;
            } else {
                rowShift = (m + 1) / 2 - 1;
                cTable[(rowShift)][0] = (cTable[(rowShift - 1)][0] * cTable[(rowShift - 1)][1]);
            }

            int n = rowShift - 1;
            for (int i = 0; n - i > 0; i++) {
                cTable[n - i][0] *= (m - cTable[(n - i)][1]);
                cTable[n - i][0] += cTable[(n - i - 1)][0] * cTable[(n - i - 1)][1];

                cTable[(n - i)][1] += 1.0D;
            }

            cTable[0][0] *= (m - cTable[0][1]);
            cTable[0][1] += 1.0D;
        }

        return cTable;
    }

    /**
     * lowY and highY are y bounds with x fixed at 0. Brent's method runs only on a strict sign
     * change with finite ends. Otherwise the result is NaN, or an endpoint that evaluates to
     * exactly zero.
     */
    public static double findRoot2(Expression calcm, double lowY, double highY) {
        double dyLow = calcm.evaluate(0.0D, lowY, 0.0D);
        double dyHigh = calcm.evaluate(0.0D, highY, 0.0D);

        if (dyLow == 0.0D) {
            if ((lowY < 1.0E-50D) && (lowY > -1.0E-50D)) {
                return 0.0D;
            }
            return lowY;
        }
        if (dyHigh == 0.0D) {
            if ((highY < 1.0E-50D) && (highY > -1.0E-50D)) {
                return 0.0D;
            }
            return highY;
        }
        if (((dyLow > 0.0D) && (dyHigh < 0.0D)) || ((dyLow < 0.0D) && (dyHigh > 0.0D))) {
            if ((Double.isInfinite(dyLow)) || (Double.isInfinite(dyHigh))) {
                return Double.NaN;
            }
            if ((Double.isNaN(dyLow)) || (Double.isNaN(dyHigh))) {
                return Double.NaN;
            }
            return bisectRootY(lowY, dyLow, highY, dyHigh, calcm);
        }
        return Double.NaN;
    }

    /**
     * Returns null when nothing is found, never an empty array. Each entry is three values: the
     * position in [0,1] across xMin..xMax, then the values on the left and right sides.
     */
    public static double[] collectCrossings(double xMin, double xMax, double[] series, ExpressionParser3 parser) {
        int n = series.length;
        double xRange = xMax - xMin;
        double step = xRange / (n - 1);

        // Three values per crossing: relative position and the values on either side
        double[] intersections = new double[series.length * 3];
        int interLen = 0;

        for (int i = 0; i < n - 1; i++) {
            double y0 = series[i];
            double y1 = series[(i + 1)];
            // For a sign change, the sides are marked ±infinity to show a jump. If the bisection
            // throws, that crossing is skipped.
            if (((y0 > 0.0D) && (y1 < 0.0D)) || ((y0 < 0.0D) && (y1 > 0.0D))) {

                double x0 = xMin + i * step;
                double x1 = xMin + (i + 1) * step;
                try {
                    double lX = bisectSearch(x0, y0, x1, y1, parser);

                    intersections[interLen] = ((lX - xMin) / xRange);

                    if (y0 > 0.0D) {
                        intersections[(interLen + 1)] = Double.POSITIVE_INFINITY;
                        intersections[(interLen + 2)] = Double.NEGATIVE_INFINITY;
                    } else {
                        intersections[(interLen + 1)] = Double.NEGATIVE_INFINITY;
                        intersections[(interLen + 2)] = Double.POSITIVE_INFINITY;
                    }

                    interLen += 3;
                } catch (Exception ex) {
                }
            }

            // At a boundary between NaN and a number, the edge is located and the same evaluated
            // value is stored on both sides.
            if (((Double.isNaN(y0)) && (!Double.isNaN(y1))) || ((!Double.isNaN(y0)) && (Double.isNaN(y1)))) {

                double x0 = xMin + i * step;
                double x1 = xMin + (i + 1) * step;
                double lX = findDefinedEdgeX(x0, y0, x1, y1, parser);

                intersections[interLen] = ((lX - xMin) / xRange);
                double eY = evaluateAlongX(parser, lX);
                intersections[(interLen + 1)] = eY;
                intersections[(interLen + 2)] = eY;

                interLen += 3;
            }
        }

        if (interLen == 0) {
            return null;
        }

        double[] pVals = new double[interLen];
        System.arraycopy(intersections, 0, pVals, 0, interLen);
        return pVals;
    }

    public static Double[] findAllRoots(double lowerX, double upperX, double initX, ExpressionParser3 expressionY) {
        if (expressionY == null) {
            return new Double[0];
        }
        // The range is scanned in 4000 steps. The loop runs to samples + 1, so the last sample
        // lies one step past upperX.
        int samples = 4000;

        double h = (upperX - lowerX) / samples;

        List<Double> poss = new ArrayList<>();

        double lastX = lowerX;
        // The sweep varies the second argument, with initX held in the first.
        double lastY = expressionY.root.evaluate(initX, lowerX, 0.0D);
        double xIncrement;
        for (int i = 1; i <= samples + 1; i++) {
            xIncrement = lowerX + i * h;
            double nextY = expressionY.root.evaluate(initX, xIncrement, 0.0D);
            if (((lastY > 0.0D) && (nextY < 0.0D)) || ((lastY < 0.0D) && (nextY > 0.0D))) {

                double minY;
                double maxY;

                if (lastY > nextY) {
                    maxY = lastY;
                    minY = nextY;
                } else {
                    minY = lastY;
                    maxY = nextY;
                }
                double a = lastX;
                double b = xIncrement;
                double xNew = 0.0D;
                double yNew = 0.0D;
                // Thirty halvings narrow the bracket to about h / 2^30. The loop stops early on an
                // exact zero or an infinite value.
                for (int x = 0; x < 30; x++) {
                    xNew = (a + b) / 2.0D;
                    yNew = expressionY.root.evaluate(initX, xNew, 0.0D);
                    if ((Double.isInfinite(yNew)) || (yNew == 0.0D)) {
                        break;
                    }
                    if (yNew < 0.0D) {
                        if (lastY < 0.0D) {
                            a = xNew;
                            lastY = yNew;
                        } else {
                            b = xNew;
                        }
                    } else if (lastY > 0.0D) {
                        a = xNew;
                        lastY = yNew;
                    } else {
                        b = xNew;
                    }
                }

                // Keep only crossings whose bisected value leaves the bracketing range
                if ((yNew < minY) || (yNew > maxY)) {
                    poss.add(Double.valueOf(xNew));
                }
            }

            lastX = xIncrement;
            lastY = nextY;
        }

        Double[] d = new Double[poss.size()];
        poss.toArray(d);

        return d;
    }

    public static double negBinomialPmf(double r, double successes) {
        if ((r < 0.0D) || (r > 1.0D)) {
            return Double.NaN;
        }
        if (successes < 0.0D) {
            return 0.0D;
        }
        // This uses floor(successes), so fractional counts round down. Negative counts return 0.
        return Math.pow(1.0D - r, Math.floor(successes)) * r;
    }

    public static double betaDensity(double a, double b) {
        return Math.pow(b, a - 1.0D) * poissonCdf(1.0D - a, b);
    }

    public static double fDistribution(double df1, double df2, double F, boolean BESSEL_CORR) {
        if ((df1 <= 0.0D) || (df2 <= 0.0D)) {
            return Double.NaN;
        }
        if (F <= 0.0D) {
            return 0.0D;
        }
        // I = df1·F / (df1·F + df2). For example, df1 = 2, df2 = 4 and F = 2 give I = 4/8 = 0.5.
        double C = df1 * F;
        double I = C / (C + df2);
        // The probability is clamped to [0,1] so rounding in betaCdf cannot go past those bounds.
        double P = Math.max(0.0D, betaCdf(I, df1 / 2.0D, df2 / 2.0D, BESSEL_CORR));
        P = Math.min(1.0D, P);
        return BESSEL_CORR ? roundSignificant(P, 10) : P;
    }

    /**
     * Scans x over [-1000, 1000] at the given y and bisects each sign change.
     * A point is kept when the bisected value ends up outside the bracketing values.
     *
     * @param b y value passed to the expression
     * @param evaluating expression to evaluate
     * @return x positions of the kept sign changes
     */
    public static Double[] findRoots(final double b, final ExpressionParser3
            evaluating    ) {
        if (evaluating == null) return new Double[0];
        // The scan takes 4000 steps of 0.5 from -1000. The loop runs to n+1, so the last sample is
        // at x = 1000.5.
        double a,c,fa,fb,fc,xm,xMin=-1E3,xMax=1E3;
        a = xMin;
        double n = 4000;
        double increment = (xMax-xMin)/n;
        ArrayList<Double> roots = new ArrayList<>();
        // fa always holds the value at the left end a of the current bracket. It is carried
        // forward from fb, so each grid point is evaluated once.
        fa = evaluating.root.evaluate(a,b,0);
        for (int i = 1; i <= n+1; i++) {
            double x = i*increment+xMin;
            fb = evaluating.root.evaluate(x,b,0);
            // Only a strict change of sign opens a bracket. A sample that is exactly 0 or NaN
            // never starts a bisection.
            if (fa>0&&fb<0||fa<0&&fb>0) {
                double yMaxDiff, yMinDiff;
                if (fa>fb) {
                    yMaxDiff = fa;
                    yMinDiff = fb;
                } else {
                    yMaxDiff = fb;
                    yMinDiff = fa;
                }
                // Bisection runs on [a, xm]. Twenty halvings of a 0.5-wide step leave about
                // 0.5/2^20 ≈ 4.8e-7.
                xm = x;
                c = 0;
                fc = 0;
                for (int j = 0; j < 20; j++) {
                    c=(a+xm)/2;
                    fc=evaluating.root.evaluate(c,b,0);
                    // An infinite midpoint value ends the bisection early. c then holds that
                    // midpoint.
                    if (Double.isInfinite(fc)) break;
                    if (fc==0) break;
                    // The left end moves when fc has the sign of fa. Otherwise the right end
                    // moves, so the sign change stays inside [a, xm].
                    if (fc < 0 ? fa < 0 : fa > 0) {
                        a=c;
                        fa=fc;
                    } else {
                        xm=c;
                    }
                }
                // c is kept only when fc lies outside [yMinDiff, yMaxDiff], the values at the two
                // original grid points.
                if ( fc<yMinDiff||fc>yMaxDiff) roots.add(c);
            }
            // a and fa are reset to the grid point here, because the bisection may have moved
            // them.
            a = x;
            fa = fb;
        }
        Double[] rootMas = new Double[roots.size()];
        roots.toArray(rootMas);
        return rootMas;
    }

    public static double densityF(double nu1, double nu2, double f) {
        if (nu1<=0||nu2<=0) return Double.NaN;
        if (f<0) return 0;
        return Math.exp((nu1/2)*Math.log(nu1/nu2)+(nu1/2-1)*Math.log(f)-((nu1+nu2)/2)*Math.log(nu1/nu2*f+1)-(DistributionMath.logBeta((nu1/2),(nu2/2))));
    }

    public static double[] findBracketedRoots(final double t, final double s, final double[] r, final ExpressionParser3 p, final ExpressionParser3
            evaluating,final boolean f) {
        // r holds interleaved pairs. f picks the even slots (z = 0) and !f picks the odd slots (z
        // = 1).
        final int z = f ? 0 : 1;
        final int k = r.length/2;
        // k samples span [t, s], so the step is (s-t)/(k-1). For example, t=0, s=10 and 6 pairs
        // give a step of 2.
        final double center = (s-t)/(k-1);
        // Each hit writes 4 values: the root, two marker values, and evaluating at the root. k*4
        // is the upper bound on the output size.
        final double[] results = new double[(k)*4];
        int resultIndex = 0;
        for (int i = 0; i < k-1; i++) {
            final double x = r[i*2+z];
            final double y = r[i*2+2+z];
            // A strict sign change across the step writes opposite infinities in the order of the
            // sign. A failed search is skipped silently.
            if (x>0&&y<0||x<0&&y>0) {
                final double xMin = t+i*center;
                final double xMax = t+(i+1)*center;
                try {
                    double potentialRoot = bisectSearch(xMin,x,xMax,y,p  );
                    results[resultIndex] = potentialRoot;
                    if (x>0) {
                        results[resultIndex+1]=Double.POSITIVE_INFINITY;
                        results[resultIndex + 2] = Double.NEGATIVE_INFINITY;
                    } else {
                        results[resultIndex+1]=Double.NEGATIVE_INFINITY;
                        results[resultIndex + 2] = Double.POSITIVE_INFINITY;
                    }
                    results[resultIndex+3] = evaluateAlongX(evaluating  ,potentialRoot);
                    resultIndex+=4;
                } catch (Exception ignored) {
                }
            }
            // A step where exactly one end is NaN marks a domain edge. Both marker slots then hold
            // p evaluated at that x.
            if (Double.isNaN(x)&&!Double.isNaN(y)||!Double.isNaN(x)&&Double.isNaN(y)) {
                final double xMin = t+i*center;
                final double xMax = t+(i+1)*center;
                double potentialRoot = findDefinedEdgeX(xMin,x,xMax,y,p  );
                results[resultIndex] = potentialRoot;
                double potentialY = evaluateAlongX(  p,potentialRoot);
                results[resultIndex+1]=potentialY;
                results[resultIndex+2] = potentialY;
                results[resultIndex+3] = evaluateAlongX(evaluating  ,potentialRoot);
                resultIndex+=4;
            }
        }
        // No hits gives an empty array, not null.
        if (resultIndex == 0) return new double[0];
        double[] resultCopy = new double[resultIndex];
        System.arraycopy(results, 0, resultCopy, 0, resultIndex);
        return resultCopy;
    }

    public static double normalCdf(double a) {
        final double t = a/Math.sqrt(2);
        // Standard normal CDF via Φ(a) = (1 + erf(a/√2))/2.
        return (1+DistributionMath.erf(t))/2;
    }

    /**
     * Rational approximation in 1/g²: the numerator has 10 terms and the denominator 9. It is only
     * reached for |g| > 4 through cosineSineExpansion.
     */
    private static double asymptoticG(double g) {
        double[] q = new double[]{744.4370681619367, 196396.37289514687, 2.3775031012543183E7, 1.4307340382127464E9, 4.337362388704325E10, 6.40533830574022E11, 4.2096818057107695E12, 1.0079518298036857E13, 4.94816688199952E12, -4.9470116864541595E11 };
        double[] x = new double[]{746.4370681619276, 197865.24703158395, 2.4153567016512685E7, 1.4747895219298546E9, 4.585951158477658E10, 7.085013081495154E11, 5.060844645934751E12, 1.4346854917158102E13, 1.1153549350991426E13};
        double y =1;
        double z = 1;
        for (int i = 0; i < 10; i++) {
            double u = Math.pow(g , -2*i-2);
            y+=q[i]*u;
            if (i<9) z+=x[i]*u;
        }
        return y/(g*z);
    }

    public static double[] findBoundedRoots(final double yMinIn, final double yMaxIn, final double xStart, final double xEnd, final double[] discrete, final ExpressionParser3
            evaluating) {
        final int n = discrete.length;
        final double range = xEnd-xStart;
        // n samples span [xStart, xEnd], so the step is range/(n-1).
        final double increment = range/(n-1);
        // Each hit writes 3 values. The first is the root as a fraction of the range, e.g. 2.5 on
        // [0, 10] gives 0.25.
        final double[] results = new double[(discrete.length*3)];
        int resultIndex = 0;
        for (int i = 0; i < n-1; i++) {
            final double x = discrete[i];
            final double y = discrete[i+1];
            if (x>0&&y<0||x<0&&y>0) {
                final double xMin = xStart+i*increment;
                final double xMax = xStart+(i+1)*increment;
                try {
                    double potentialRoot = bisectSearchAlt(xMin,x,xMax,y,evaluating  );
                    results[resultIndex++] = (potentialRoot-xStart)/(range);
                    if (x>0) {
                        results[resultIndex++]=Double.POSITIVE_INFINITY;
                        results[resultIndex++] = Double.NEGATIVE_INFINITY;
                    } else {
                        results[resultIndex++]=Double.NEGATIVE_INFINITY;
                        results[resultIndex++] = Double.POSITIVE_INFINITY;
                    }
                } catch (Exception ignored) {
                }
            }
            if (Double.isNaN(x)&&!Double.isNaN(y)||!Double.isNaN(x)&&Double.isNaN(y)) {
                final double xMin = xStart+i*increment;
                final double xMax = xStart+(i+1)*increment;
                double potentialRoot = findDefinedEdgeY(xMin,x,xMax,y,evaluating  );
                results[resultIndex++] = (potentialRoot-xStart)/(xEnd-xStart);
                double potentialY = evaluateAlongY(  evaluating,potentialRoot);
                results[resultIndex++]=potentialY;
                results[resultIndex++] = potentialY;
            }
        }
        // Unlike findBracketedRoots, no hits returns null here.
        if (resultIndex == 0) return null;
        double[] resultCopy = new double[resultIndex];
        System.arraycopy(results, 0, resultCopy, 0, resultIndex);
        return resultCopy;
    }

    // y=e^(-x^2/2), (1/sqrt(2*pi)) *y
    public static double normalPdf(double t) {
        return (1/Math.sqrt(Math.PI*2))*Math.exp(-(t*t)/2);
    }

    private static double asymptoticH(double g) {
        double[] q = new double[]{813.5952011516862, 235239.1816264782, 3.1255757079577874E7, 2.0629759514676335E9, 6.83052205423625E10, 1.0904952845036278E12, 7.576645832578344E12, 1.8100448746466457E13, 6.432916131430495E12, -1.3651713767087168E12 };
        double[] x = new double[]{819.5952011514515, 240036.75283557878, 3.2602666164709084E7, 2.2335554327809935E9, 7.8746501734183E10, 1.3986671069641458E12,1.171647233717366E13, 4.0183908730765664E13, 3.99653257887490800E13};
        double y =1;
        double z = 1;
        for (int i = 0; i < 10; i++) {
            double u = Math.pow(g , -2*i-2);
            y+=q[i]*u;
            if (i<9) z+=x[i]*u;
        }

        return y/(g*g*z);
    }

    public static double evaluateAlongX(final ExpressionParser3
            evaluating,double x) {
        return evaluating.root.evaluate(x,0,0);
    }

    public static double studentTCdf(double df, double x, boolean d) {
        if (df<=0) return Double.NaN;
        double v;
        // For df above 1E7 a normal approximation with variance df/(df-2) replaces the beta form.
        if (df>1E7) {
            v = normalCdf(0,(df/(df-2)),x);
        } else {
            boolean n = false;
            // The negative tail is handled by symmetry: x is made positive and v is flipped to 1-v
            // after the beta evaluation.
            if (x<0) {
                x=-x;
                n = true;
            }
            // k = df/(x²+df) is the beta argument, so the tail mass is l/2 and v = 1 - l/2.
            final double k = df/(x*x+df);
            final double l = betaCdf(k, df/2,.5,d);
            v = 1-.5*l;
            v = Math.min(1,Math.max(0,n ? 1-v : v));
        }
        // With d, the result is rounded to 10 significant digits.
        return d ? roundSignificant(v,10) : v;
    }

    public static double evaluateFirstOutput(double x) {
        final double[] results = new double[2];
        ComplexFunctions.complexCotangent(x,0,results);
        return results[0];
    }

    public static double evaluateAlongY(final ExpressionParser3 evaluating,double y) {
        return evaluating.root.evaluate(0,y,0);
    }

    public static double tDensity(double v, double x) {
        if (v<=0) return Double.NaN;
        return Math.exp(logGamma((v+1)/2)-(Math.log(Math.PI*v)/2) - logGamma(v/2)-((v+1)/2)*Math.log(1+x/v*x));
    }

    public static double cosineSineExpansion(double j) {
        double sum=1;
        // For |j| ≤ 4 the value is j·P(j²)/Q(j²) with the coefficient tables below.
        if (Math.abs(j)<=4) {
            double[] p = new double[]{
                    -0.045439340981633, 0.0011545722575101668, -1.4101853682133025E-5, 9.432808094387131E-8, -3.5320197899716837E-10, 7.08240282274876E-13, -6.053382120104225E-16
            };
            double[] q = new double[]{
                    0.010116214573922557, 4.9917511616975513E-5, 1.556549863087456E-7, 3.280675710557897E-10, 4.504909757538658E-13,3.2110705119371216E-16
            };
            double sq=1;
            for (int i = 0; i < 7; i++) {
                double u = Math.pow(j , 2*i
                        +2);
                sum+=p[i]*u;
                if (i< 6) sq += q[i]*u;
            }
            return j*sum/sq;
        } else {
            // For |j| > 4 the function is treated as odd: the sign is saved in sum and the
            // asymptotic form π/2 - G·cos - H·sin is applied to |j|.
            if (j<0) {
                sum = -1;
                j = -j;
            }
            double x = 1.57079632679489662 - asymptoticG(j)* Math.cos(j) - asymptoticH(j)* Math.sin(j);
            return sum*x;
        }
    }

    public static double hypergeometricCdf(double N, double K, double n, double k, boolean precise) {
        // k above 10000 is always rejected. n above 10000 is rejected unless precise.
        if (N<0||K<0||K>N||n>N|| k>10000 || n>10000&&!precise) return Double.NaN;
        if (k<Math.max(0,n+K-N)) return 0;
        // k at or past min(n, K) covers every possible outcome, so the CDF is 1.
        if (k>=Math.min(n, K))
            return 1;
        // Sums the PMF values of all k from 0 to k
        double factor = 0;
        for (int i = 0; i <= k; i++) {
            factor+= hypergeometricPmf(N, K, n, i);
        }
        // The sum is clamped to [0, 1] to absorb rounding in the summed PMF terms.
        return Math.min(1,Math.max(0,factor));
    }

    public static double digamma2(double z) {
        // Trigamma function: reflection for small z, recurrence up to 10, then the asymptotic series
        double f = 0;
        if (z==Double.POSITIVE_INFINITY) return 0;
        // Non-positive integers are poles.
        if (z<=0&&z%1==0) return Double.POSITIVE_INFINITY;
        if (z<.5) return Math.PI*Math.PI/(Math.pow(Math.sin(Math.PI*z), 2))- digamma2(1-z);
        if (z<10) {
            // Recurrence shifts z to at least 10 before the series. For example, z=2.3 gives n=7,
            // adds 1/z² for 2.3 … 8.3, then uses z=9.3.
            int n  = (int)(10-z);
            for (int i = 0; i < n; i++) {
                f+= 1/((i+z)*(i+z));
            }
            z = n+z;
        }
        double y;
        double[] coefficients = new double[]{1.0, 0.16666666666666666, -0.03333333333333333,
                0.023809523809523808, -0.03333333333333333, 0.07575757575757576, -0.2531135531135531, 1.1666666666666667};
        y = 1/z+1/(2*z*z);
        double zl = z*z;
        double ci = 1/(zl*z);
        double cnt = 1/zl;
        for (int i = 1; i < 8; i++) {
            y += ci*coefficients[i];
            ci*=cnt;
        }
        return y+f;
    }

    public static double betaQuantile(double a, double b, double x, boolean z) {
        if (a<=0||b<=0) return Double.NaN;
        if (x<=0) return 0;
        if (x>=1) return 1;
        return roundSignificant(Math.min(1, Math.max(0, betaCdf(x, a, b, z))),10);
    }

    public static double hypergeometricPmf(double N, double K, double n, double k) {
        if (N<0||K<0||K>N||n>N) return Double.NaN;
        if (k<Math.max(0,n+K-N)) return 0;
        // k above min(n, K) has zero probability. A fractional k is floored only after these range
        // checks.
        if (k>=Math.min(n, K)+1) return 0;
        k = Math.floor(k);
        // Below N=50 the exact coefficients are used. Larger N goes through logarithms to avoid
        // overflow.
        if (N<50) {
            return (binomialCoefficient(K, k)* binomialCoefficient(N-K, n-k))/(
                    binomialCoefficient(N, n));
        }
        return Math.exp(logBinomial(K, k)+logBinomial(N-K, n-k)-logBinomial(N, n));
    }

    public static double continuedFraction(double x, double s,  boolean precise) {
        // The fraction depth y grows with x and precise: 100, 1000, 10000 or 100000 terms.
        int y = 1000;
        if (precise) {
            if (x>10000) y  = 10000;
            if (x>1000000) y  = 100000;
        } else if (!(x>1000)) {
            y  = 100;
        }
        // Evaluation runs backward from the deepest term. With the even depths used here, the seed
        // is 1.
        double k = (y+2)%2==0 ? 1 : s;
        for (int i = y+1; i >= 1; i--) {
            k = i%2==0 ? 1+(i/2)/k : s+((i+1)/2-x)/k;
        }
        return k;
    }

    public static double betaFunction(double s, double t) {
        // beta function= gamma(x)gamma(y)/gamma(x+y)
        // small values -directly, others - through the log gamma
        if (s<50&&t<50) return (gamma(s)*gamma(t)/gamma(s+t));
        return Math.exp(logGamma(s)+logGamma(t)-logGamma(s+t));
    }

    public static double hypergeometricSeries(double a, double b, double c, boolean precise) {
        int y = 1000;
        if (precise) {
            if (b>10000||c>10000) y  = 10000;
            if (b>10000000||c>10000000) y  = 100000;
        } else if (!(b>1000)&&!(c>1000)) {
            y  = 100;
        }
        double k = 1;
        double result;
        // The fraction is evaluated from depth y down to 1. Integer division makes i/2 and (i-1)/2
        // whole numbers.
        for (int i = y; i >= 1; i--) {
            if (i%2==0) {
                final double value1 = i/2;
                result = value1*(c-value1)*a;
            } else {
                final double value1 = ((i-1)/2);
                result = -((b+value1)*(b+c+value1)*a);
            }
            final double value2 = i+b;
            k = result/((value2-1)*value2)/k+1;
        }
        return k;

    }

    public static double poissonCdf(double x, double l) {
        // With l = 0 the result is gamma(x).
        if (l==0) return gamma(x);
        double g = 0;
        if (x<50&&l<50) {
            g = Math.pow(l, x)*Math.exp(-l); // too large will just result in infinity
            // For x ≤ l the continued fraction is used directly. Otherwise the complement from
            // gamma(x) is used.
            if (!(l<0)&&(!(l>0)||!(x>l))) return g /continuedFraction(x, l, false);
            return gamma(x) - g / incompleteGammaContinuedFraction(x, l, false);
        }
        // Large arguments use the logarithm of l^x·e^(-l) so the power does not overflow.
        g = Math.log(l)*x-l;
        if (!(l<0)&&(!(l>0)||!(x>l)))
            return Math.exp(g- Math.log(continuedFraction(x, l, false)));
        // If gamma(x) is infinite, the complement is returned as infinity instead of infinity
        // minus a value.
        if (Double.isInfinite(gamma(x))) return Double.POSITIVE_INFINITY;
        return gamma(x)-Math.exp(g- Math.log(incompleteGammaContinuedFraction(x, l, false)));
    }

    public static double betaPdf(double A, double B, double x) {
        if (A<=0||B<=0) return Double.NaN;
        if (x<0||x>1) return 0;
        // Computed in log form, so large A or B do not overflow the powers or the beta function.
        return Math.exp((A-1)*Math.log(x)+(B-1)*Math.log(1-x)-logBeta(A,B));
    }


    /*
     * Checks whether the zero sets of the two expressions cross inside the rectangle. Polar expressions may be
     * retried with a negated radius; the second and third entries of the result tell whether the first or the
     * second expression was flipped when the crossing was found.
     */
    public static boolean[] classifyRectangle(
            Expression expr1, Expression expr2,
            boolean isExpr1, boolean isExpr2, boolean boundary,
            double xMin, double yMin, double xMax, double yMax,
            boolean line1, boolean line2, double[] cutLine1, double[] cutLine2) {
        double[][] region = new double[2][2];
        // Each row holds up to two segments as (x0, y0, x1, y1) pairs. Slots 4 to 7 are only read
        // when degenerate is set for that row.
        double[][] solution = new double[2][8];
        boolean[] degenerate = new boolean[]{ false, false };
        int encounteredZeroes = 0;

        while (true) {
            boolean noZeroes = false;

            curves:
            for (int i = 0; i < 2; i++) {
                if (((i == 0) && line1) || ((i == 1) && line2)) {
                    if (i == 0) {
                        // Cut lines are rescaled to the unit square, the same frame the
                        // interpolated endpoints use. With xMin = 2 and xMax = 6, x = 3 maps to
                        // 0.25. They skip the corner sign test, so they never count as having no
                        // zero and are never degenerate.
                        solution[i][0] = (cutLine1[0] - xMin) / (xMax - xMin);
                        solution[i][1] = (cutLine1[1] - yMin) / (yMax - yMin);
                        solution[i][2] = (cutLine1[2] - xMin) / (xMax - xMin);
                        solution[i][3] = (cutLine1[3] - yMin) / (yMax - yMin);
                    } else {
                        solution[i][0] = (cutLine2[0] - xMin) / (xMax - xMin);
                        solution[i][1] = (cutLine2[1] - yMin) / (yMax - yMin);
                        solution[i][2] = (cutLine2[2] - xMin) / (xMax - xMin);
                        solution[i][3] = (cutLine2[3] - yMin) / (yMax - yMin);
                    }
                    // The corner evaluation is skipped here because the segment is already given.
                    continue;
                }

                if (((i == 0) && isExpr1) || ((i == 1) && isExpr2)) {
                    // encounteredZeroes picks which polar expression gets its radius negated: 1
                    // flips the first, 2 flips the second, 3 flips both. On pass 0 neither is
                    // flipped.
                    boolean isFlip = ((encounteredZeroes == 1) && (i == 0))
                            || ((encounteredZeroes == 2) && (i == 1))
                            || (encounteredZeroes == 3);

                    for (int xCoord = 0; xCoord < 2; xCoord++) {
                        double x = (xCoord == 0) ? xMin : xMax;

                        for (int yCoord = 0; yCoord < 2; yCoord++) {
                            double y = (yCoord == 0) ? yMin : yMax;
                            double r = Math.sqrt((x * x) + (y * y));
                            double theta = Math.acos(x / r);

                            if (isFlip) {
                                theta += Math.PI;
                                r = -r;
                            }

                            // Math.acos only returns angles in [0, PI], so corners below the x
                            // axis are mirrored to 2*PI - theta. This gives the lower half-plane
                            // its own angles.
                            if (y < 0) {
                                theta = (2 * Math.PI) - theta;
                            }

                            // The angle handed to the expression follows RealNumber.instanceCount.
                            // At 0 it becomes degrees, at 2 it becomes gradians (for example PI/2
                            // becomes 100), and any other value leaves it in radians.
                            switch (RealNumber.instanceCount) {
                                case 0: theta = (theta * 180) / Math.PI; break;
                                case 2: theta = (theta * 200) / Math.PI; break;
                                default: break;
                            }

                            if (i == 0) {
                                region[xCoord][yCoord] = expr1.evaluate(r, theta, 0);
                            } else {
                                region[xCoord][yCoord] = expr2.evaluate(r, theta, 0);
                            }
                        }
                    }
                } else {
                    if (i == 0) {
                        region[0][0] = expr1.evaluate(xMin, yMin, 0);
                        region[1][0] = expr1.evaluate(xMax, yMin, 0);
                        region[0][1] = expr1.evaluate(xMin, yMax, 0);
                        region[1][1] = expr1.evaluate(xMax, yMax, 0);
                    } else {
                        region[0][0] = expr2.evaluate(xMin, yMin, 0);
                        region[1][0] = expr2.evaluate(xMax, yMin, 0);
                        region[0][1] = expr2.evaluate(xMin, yMax, 0);
                        region[1][1] = expr2.evaluate(xMax, yMax, 0);
                    }
                }

                // One bit per corner with a non-negative value: 1 = (xMin, yMin), 2 = (xMax, yMin),
                // 4 = (xMax, yMax), 8 = (xMin, yMax).
                int side = ((region[0][0] >= 0) ? 1 : 0)
                        + ((region[1][0] >= 0) ? 2 : 0)
                        + ((region[1][1] >= 0) ? 4 : 0)
                        + ((region[0][1] >= 0) ? 8 : 0);

                switch (side) {
                    case 0:
                    case 15: {
                        // No sign change at the corners: this expression has no zero here.
                        noZeroes = true;
                        // With one expression free of zeros in this rectangle no crossing is
                        // possible, so the other expression is not evaluated. The crossing test is
                        // then skipped and only a retry remains.
                        break curves;
                    }
                    case 1:
                    case 14: {
                        // Each endpoint is placed by linear interpolation of the corner values
                        // along a rectangle edge. For example, corner values -1 and 3 put the zero
                        // at 1 / (1 + 3) = 0.25 of the way along that edge.
                        solution[i][0] = Math.abs(region[0][0]) / (Math.abs(region[0][0]) + Math.abs(region[1][0]));
                        solution[i][1] = 0;
                        solution[i][2] = 0;
                        solution[i][3] = Math.abs(region[0][0]) / (Math.abs(region[0][0]) + Math.abs(region[0][1]));
                        break;
                    }
                    case 2:
                    case 13: {
                        solution[i][0] = Math.abs(region[0][0]) / (Math.abs(region[0][0]) + Math.abs(region[1][0]));
                        solution[i][1] = 0;
                        solution[i][2] = 1;
                        solution[i][3] = Math.abs(region[1][0]) / (Math.abs(region[1][0]) + Math.abs(region[1][1]));
                        break;
                    }
                    case 3:
                    case 12: {
                        solution[i][0] = 0;
                        solution[i][1] = Math.abs(region[0][0]) / (Math.abs(region[0][0]) + Math.abs(region[0][1]));
                        solution[i][2] = 1;
                        solution[i][3] = Math.abs(region[1][0]) / (Math.abs(region[1][0]) + Math.abs(region[1][1]));
                        break;
                    }
                    case 4:
                    case 11: {
                        solution[i][0] = Math.abs(region[0][1]) / (Math.abs(region[0][1]) + Math.abs(region[1][1]));
                        solution[i][1] = 1;
                        solution[i][2] = 1;
                        solution[i][3] = Math.abs(region[1][0]) / (Math.abs(region[1][0]) + Math.abs(region[1][1]));
                        break;
                    }
                    /* Opposite corners share a sign, so the zero set crosses the rectangle in two segments. */
                    case 5:
                    case 10: {
                        degenerate[i] = true;
                        // With the saddle sign pattern, the sign of the corner sum decides which
                        // pair of edges each segment joins. Swapping this choice would pair the
                        // endpoints across the wrong diagonal.
                        double total = region[1][0] + region[0][0] + region[1][1] + region[0][1];

                        if (((total > 0) && (side == 5)) || ((total <= 0) && (side == 10))) {
                            solution[i][0] = Math.abs(region[0][0]) / (Math.abs(region[0][0]) + Math.abs(region[1][0]));
                            solution[i][1] = 0;
                            solution[i][2] = 1;
                            solution[i][3] = Math.abs(region[1][0]) / (Math.abs(region[1][0]) + Math.abs(region[1][1]));
                            solution[i][4] = Math.abs(region[0][1]) / (Math.abs(region[0][1]) + Math.abs(region[1][1]));
                            solution[i][5] = 1;
                            solution[i][6] = 0;
                            solution[i][7] = Math.abs(region[0][0]) / (Math.abs(region[0][0]) + Math.abs(region[0][1]));
                        } else {
                            solution[i][0] = Math.abs(region[0][0]) / (Math.abs(region[0][0]) + Math.abs(region[1][0]));
                            solution[i][1] = 0;
                            solution[i][2] = 0;
                            solution[i][3] = Math.abs(region[0][0]) / (Math.abs(region[0][0]) + Math.abs(region[0][1]));
                            solution[i][4] = Math.abs(region[0][1]) / (Math.abs(region[0][1]) + Math.abs(region[1][1]));
                            solution[i][5] = 1;
                            solution[i][6] = 1;
                            solution[i][7] = Math.abs(region[1][0]) / (Math.abs(region[1][0]) + Math.abs(region[1][1]));
                        }
                        break;
                    }
                    case 6:
                    case 9: {
                        solution[i][0] = Math.abs(region[0][0]) / (Math.abs(region[0][0]) + Math.abs(region[1][0]));
                        solution[i][1] = 0;
                        solution[i][2] = Math.abs(region[0][1]) / (Math.abs(region[0][1]) + Math.abs(region[1][1]));
                        solution[i][3] = 1;
                        break;
                    }
                    case 7:
                    case 8: {
                        solution[i][0] = Math.abs(region[0][1]) / (Math.abs(region[0][1]) + Math.abs(region[1][1]));
                        solution[i][1] = 1;
                        solution[i][2] = 0;
                        solution[i][3] = Math.abs(region[0][0]) / (Math.abs(region[0][0]) + Math.abs(region[0][1]));
                        break;
                    }
                    default: break;
                }
            }

            if (!noZeroes) {
                /* Check whether a zero segment of the second expression crosses one of the first. */
                double p0 = solution[0][0];
                double p1 = solution[0][1];
                double p2 = solution[0][2];
                double p3 = solution[0][3];

                // A vertical first segment has no finite slope. Instead the test checks whether
                // the second segment's x values lie on opposite sides of it.
                if (p2 == p0) {
                    if ((solution[1][0] > p0) ^ (solution[1][2] > p0)) {
                        // The first entry reports the crossing. The other two record which
                        // expressions were flipped on this pass, derived from encounteredZeroes.
                        switch (encounteredZeroes) {
                            case 0: return new boolean[]{ true, false, false };
                            case 1: return new boolean[]{ true, true, false };
                            case 2: return new boolean[]{ true, false, true };
                            case 3: return new boolean[]{ true, true, true };
                        }
                    }
                } else {
                    // The first segment is extended to the line y = slope * x + yInt. A crossing
                    // is reported when the two endpoints of the second segment lie strictly on
                    // opposite sides of that line. An endpoint exactly on the line counts as below
                    // it.
                    double slope = (p3 - p1) / (p2 - p0);
                    double yInt = p1 - (slope * p0);

                    if (((solution[1][1] - (solution[1][0] * slope) - yInt) > 0)
                            ^ ((solution[1][3] - (slope * solution[1][2]) - yInt) > 0)) {
                        switch (encounteredZeroes) {
                            case 0: return new boolean[]{ true, false, false };
                            case 1: return new boolean[]{ true, true, false };
                            case 2: return new boolean[]{ true, false, true };
                            case 3: return new boolean[]{ true, true, true };
                        }
                    }
                }

                // A degenerate first expression also has its second segment tested, against the
                // second expression's first segment and, if that one is degenerate too, against
                // its second segment.
                if (degenerate[0]) {
                    double p4 = solution[0][4];
                    double p5 = solution[0][5];
                    double p6 = solution[0][6];
                    double p7 = solution[0][7];

                    if (p6 == p4) {
                        if ((solution[1][0] > p4) ^ (solution[1][2] > p4)) {
                            switch (encounteredZeroes) {
                                case 0: return new boolean[]{ true, false, false };
                                case 1: return new boolean[]{ true, true, false };
                                case 2: return new boolean[]{ true, false, true };
                                case 3: return new boolean[]{ true, true, true };
                            }
                        }
                    } else {
                        double slope = (p7 - p5) / (p6 - p4);
                        double yInt = p5 - (slope * p4);

                        if (((solution[1][1] - (solution[1][0] * slope) - yInt) > 0)
                                ^ ((solution[1][3] - (slope * solution[1][2]) - yInt) > 0)) {
                            switch (encounteredZeroes) {
                                case 0: return new boolean[]{ true, false, false };
                                case 1: return new boolean[]{ true, true, false };
                                case 2: return new boolean[]{ true, false, true };
                                case 3: return new boolean[]{ true, true, true };
                            }
                        }
                    }

                    if (degenerate[1]) {
                        boolean foundIntersection = false;

                        if (p6 == p4) {
                            foundIntersection = ((solution[1][4] > p4) ^ (solution[1][6] > p4));
                        } else {
                            double slope = (p7 - p5) / (p6 - p4);
                            double yInt = p5 - (slope * p4);

                            foundIntersection = (((solution[1][5] - (slope * solution[1][4]) - yInt) > 0)
                                    ^ ((solution[1][7] - (slope * solution[1][6]) - yInt) > 0));
                        }

                        if (foundIntersection) {
                            switch (encounteredZeroes) {
                                case 0: return new boolean[]{ true, false, false };
                                case 1: return new boolean[]{ true, true, false };
                                case 2: return new boolean[]{ true, false, true };
                                case 3: return new boolean[]{ true, true, true };
                            }
                        }
                    }
                }

                // The first segment of the first expression is also tested against the second
                // segment of a degenerate second expression.
                if (degenerate[1]) {
                    boolean foundIntersection = false;

                    if (p2 == p0) {
                        foundIntersection = ((solution[1][4] > p0) ^ (solution[1][6] > p0));
                    } else {
                        double slope = (p3 - p1) / (p2 - p0);
                        double yInt = p1 - (p0 * slope);

                        foundIntersection = (((solution[1][5] - (slope * solution[1][4]) - yInt) > 0)
                                ^ ((solution[1][7] - (slope * solution[1][6]) - yInt) > 0));
                    }

                    if (foundIntersection) {
                        switch (encounteredZeroes) {
                            case 0: return new boolean[]{ true, false, false };
                            case 1: return new boolean[]{ true, true, false };
                            case 2: return new boolean[]{ true, false, true };
                            case 3: return new boolean[]{ true, true, true };
                        }
                    }
                }
            }

            /* Retry with the radius of a polar expression negated, if that is allowed. */
            if ((encounteredZeroes == 0) && isExpr1 && boundary) {
                encounteredZeroes = 1;
            } else if (((encounteredZeroes == 0) || (encounteredZeroes == 1)) && isExpr2 && boundary) {
                encounteredZeroes = 2;
            } else if ((encounteredZeroes == 2) && isExpr1 && boundary) {
                encounteredZeroes = 3;
            } else {
                return new boolean[]{ false, false, false };
            }
        }
    }

    /** Returns 1 - regularizedGammaQ(leftTail, rightTail), or NaN if an argument is negative. */
    public static double upperTail(double leftTail, double rightTail, boolean doubly) {
        // Negative arguments give NaN rather than a value outside [0, 1].
        if (rightTail < 0 || leftTail < 0) {
            return Double.NaN;
        }

        // A zero right argument returns 1 directly, without calling regularizedGammaQ.
        if (rightTail == 0) {
            return 1;
        }

        return 1.0 - regularizedGammaQ(leftTail, rightTail, doubly);
    }

    /* Calculates the CDF of a Binomial distribution. */
    public static double binomialCdf(double n, double p, double x, boolean doubly) {
        // n must be a non-negative whole number and p must lie in [0, 1]. Anything else gives NaN.
        if ((p < 0) || (p > 1) || (n % 1 != 0) || (n < 0)) {
            return Double.NaN;
        } else if (x < 0) {
            return 0;
        } else if (x >= n) {
            return 1;
        } else {
            // Only whole success counts matter, so 2.7 is treated as 2.
            x = Math.floor(x);

            double middleMan = 1.0 - p;
            double minMult = Math.min(p, middleMan) * n;
            double answer;

            // When the smaller of n*p and n*(1-p) exceeds one million, a normal approximation is
            // used. Its mean is n*p, its variance is n*p*(1-p), and it adds a 0.5 continuity
            // correction. For n = 4e6 and p = 0.5 the mean is 2e6 and the variance is 1e6.
            if (minMult > 1000 * 1000) {
                minMult = p * n;
                answer = normalCdf(minMult, minMult * middleMan, 0.5 + x);
            } else {
                // P(X <= x) is computed as a beta CDF at 1 - p with shapes n - x and x + 1.
                answer = betaCdf(middleMan, (n - x), x + 1, doubly);

                // The beta result is clamped into [0, 1] so rounding error cannot push a
                // probability outside that range. The normal branch is not clamped.
                answer = Math.max(0, answer);
                answer = Math.min(1, answer);
            }

            // With doubly set, the result is rounded to 10 significant digits.
            return doubly ? DistributionMath.roundSignificant(answer, 10) : answer;
        }
    }


	public static double weibullCdf(double shape, double scale, double x) {
		if (shape<=0 || scale<=0)
			return java.lang.Double.NaN;
		if (x<=0)
			return 0;
		// The result is clamped to [0,1] to absorb rounding in 1-exp.
		return Math.min(1, Math.max(0, 1-Math.exp(-Math.pow(x/shape, scale))));
	}

	public static double weibullPdf(double shape, double scale, double x) {
		if (shape<=0 || scale<=0)
			return java.lang.Double.NaN;
		if (x<0)
			return 0;
		// Computed in log space; at x=0 with scale<1 the log of 0 makes the result infinite.
		return Math.exp(Math.log(scale/shape) + (scale-1)*Math.log(x/shape) - Math.pow(x/shape, scale));
	}

	public static double binomialPmf2(double n, double p, double x) {
		// n must be a non-negative whole number and p a probability, else NaN.
		if (p<0 || p>1 || n%1!=0 || n<0)
			return java.lang.Double.NaN;
		// Any x in [n, n+1) is floored to n below, so it still gets mass; negative x gives 0.
		if (x>=n+1 || x<0)
			return 0;
		x = Math.floor(x);
		// Uses the non-short-circuit & on booleans; every operand is evaluated, with the same
		// result as &&.
		if (n<15 & p>0.1 & p<0.9)
			return binomialCoefficient(n, x)*Math.pow(p, x)*Math.pow(1-p, n-x);
		else
			return Math.exp(logBinomial(n, x) + Math.log(p)*x + Math.log(1-p)*(n-x));
	}

	public static double chiSquarePdf(double n, double x) {
		if (n<=0)
			return java.lang.Double.NaN;
		if (x<0)
			return 0;
		return Math.exp((0.5*n-1)*Math.log(x) - 0.5*x - 0.5*n*Math.log(2) - logGamma(0.5*n));
	}

	public static double fCdf(double df1, double df2, boolean round) {
		if (df1<=0)
			return java.lang.Double.NaN;
		if (df2<=0)
			return 0;
		double prb;
		// Above 10^7 on either argument the normal approximation is used in place of the gamma
		// function.
		if (df1>10000000 || df2>10000000)
			prb = normalCdf(df1, 2*df1, df2);
		else
			prb = regularizedGammaQ(df1/2, df2/2, round);
		// Clamped before rounding so rounding to 10 significant digits cannot push it past 0 or 1.
		prb = Math.min(1, Math.max(0, prb));
		if (round)
			prb = roundSignificant(prb, 10);
		return prb;
	}

	public static boolean hasSignChangeInSecondArg(double leftX, double rightX, double leftY, double rightY, double given, ExpressionParser3 f) {
		double top, bottom;
		if (leftY > rightY) {
			top = leftY;
			bottom = rightY;
		} else {
			bottom = leftY;
			top = rightY;
		}
		double root = 0;
		// Ten halvings shrink the bracket by a factor of 1024; the last value is then checked
		// against the end values.
		for (int i=0; i<10; i++) {
			double mid = (leftX+rightX)/2;
			root = f.root.evaluate(given, mid, 0);
			if (Double.isInfinite(root))
				return true;	// vertical asymptote
			if (root==0)
				return false;
			// Moves the left end when the midpoint value has the same sign as the left value,
			// keeping the sign change between the ends.
			if ((root<0) ? ((leftY<0)) : (leftY>0)) { // go to right part
				leftX = mid;
				leftY = root;
			} else { 									// go to left part
				rightX = mid;
			}
		}
		// A final value outside the range of the end values points to a pole rather than a root.
		if (root>top || root<bottom) {
			return true;
		}
		return false;
	}

	public static boolean hasSignChangeOnInterval(double leftX, double rightX, double leftY, double rightY, double given, ExpressionParser3 f) {
		double top, bottom;
		if (leftY > rightY) {
			top = leftY;
			bottom = rightY;
		} else {
			bottom = leftY;
			top = rightY;
		}
		double mid = 0;
		double root = 0;
		for (int i = 0; i < 10; i++) {
			mid = (leftX + rightX) / 2;
			root = f.root.evaluate(mid, given, 0);
			if (java.lang.Double.isInfinite(root))
				return true; // vertical
			if (root == 0)
				return false; // found root
			if ((root < 0) ? ((leftY < 0)) : (leftY > 0)) { // go to right part
				leftX = mid;
				leftY = root;
			} else { // go to left part
				rightX = mid;
			}
		} // 10 iterations: no root found
		if (root > top || root < bottom) {
			return true;
		}
		return false;
	}

	/** 
	 * Returns true if f is zero at X+0.01, X+0.1, ..., X+10^7 on the x-axis.
	 */
	public static boolean noRootAbove(Expression f, double X) {
		// Samples at offsets 0.01, 0.1, ... up to 10^7, ten points in all.
		for (int k=0; k<10; k++) {
			if (f.evaluate(X+Math.pow(10, k)*0.01, 0, 0)!=0) {
				return false;
			}
		}
		return true;
	}
	/** 
	 * Returns true if f is zero at X-0.01, X-0.1, ..., X-10^7 on the x-axis.
	 */
	public static boolean noRootBelow(Expression f, double X) {
		for (int k=0; k<10; k++) {
			if (f.evaluate(X-Math.pow(10, k)*0.01, 0, 0)!=0) {
				return false;
			}
		}
		return true;
	}
	
	/**
	 * Marching-squares test: returns true if the zero contours of f1 and f2 cross inside the cell
	 * spanned by (x1, y1) and (x2, y2). Contour segments are kept in cell units (0..1).
	 */
	public static boolean contoursCrossInCell(Expression f1, Expression f2, boolean p1, boolean p2, boolean q1, boolean q2, double x1, double y1, double x2, double y2) {
		double[][] value = new double[2][2];	// function values at the cell's corners
		double[][] seg = new double[2][8];		// up to two segments per function
		boolean[] twoSegments = {false, false};
		for (int k=0; k<2; k++) {
			if ((k==0&&p1)||(k==1&&p2)) { // polar coord
				for (int i=0; i<2; i++) {
					double x = (i==0) ? x1 : x2;
					for (int j=0; j<2; j++) {
						double y = (j==0) ? y1 : y2;
						double r = Math.sqrt(x*x+y*y);
						// At the origin r is 0, so x/r is NaN and so is the angle.
						double t = Math.acos(x/r);
						// The q flag evaluates at the opposite angle with a negated radius, which
						// names the same point.
						if ((q1&&k==0)||(q2&&k==1)) {
							t += Math.PI;
							r = -r;
						}
						// acos only returns 0..pi, so points below the x-axis are mirrored to
						// pi..2pi.
						if (y<0)
							t = 2*Math.PI - t;
						// A count of 0 selects degrees and 2 gradians; any other count leaves t in
						// radians.
						switch (RealNumber.instanceCount) {
						case 0: t = t*180/Math.PI; break; // degrees
						case 2: t = t*200/Math.PI; break; // gradians
						}
						if (k==0) value[i][j] = f1.evaluate(r, t, 0);
						else	  value[i][j] = f2.evaluate(r, t, 0);
					}
				}
			} else if (k==0) {
				value[0][0] = f1.evaluate(x1, y1, 0);
				value[1][0] = f1.evaluate(x2, y1, 0);
				value[0][1] = f1.evaluate(x1, y2, 0);
				value[1][1] = f1.evaluate(x2, y2, 0);
			} else {
				value[0][0] = f2.evaluate(x1, y1, 0);
				value[1][0] = f2.evaluate(x2, y1, 0);
				value[0][1] = f2.evaluate(x1, y2, 0);
				value[1][1] = f2.evaluate(x2, y2, 0);
			}
			// one bit per non-negative corner
			int index = (value[0][0]>=0) ? 1 : 0;
			if (value[1][0]>=0) index += 2;
			if (value[1][1]>=0) index += 4;
			if (value[0][1]>=0) index += 8;
			double v00 = Math.abs(value[0][0]), v10 = Math.abs(value[1][0]);
			double v11 = Math.abs(value[1][1]), v01 = Math.abs(value[0][1]);
			switch (index) {
			case 0: case 15:
				return false;	// no zero contour of this function in the cell
			case 1: case 14:
				// Crossing points come from linear interpolation of absolute values; e.g. v00=1
				// and v10=3 puts the crossing at 0.25 along the bottom edge.
				seg[k][0] = v00/(v00+v10);
				seg[k][1] = 0;
				seg[k][2] = 0;
				seg[k][3] = v00/(v00+v01);
				break;
			case 2: case 13:
				seg[k][0] = v00/(v00+v10);
				seg[k][1] = 0;
				seg[k][2] = 1;
				seg[k][3] = v10/(v10+v11);
				break;
			case 3: case 12:
				seg[k][0] = 0;
				seg[k][1] = v00/(v00+v01);
				seg[k][2] = 1;
				seg[k][3] = v10/(v10+v11);
				break;
			case 4: case 11:
				seg[k][0] = v01/(v01+v11);
				seg[k][1] = 1;
				seg[k][2] = 1;
				seg[k][3] = v10/(v10+v11);
				break;
			case 5: case 10: {
				// saddle: two segments, chosen by the sign of the corner sum
				twoSegments[k] = true;
				double sum = value[0][0]+value[1][0]+value[1][1]+value[0][1];
				// Saddle cases split by the sign of the corner sum, so the two segments of 5 and
				// 10 pair opposite corners depending on whether the centre is taken as positive or
				// negative.
				if ((sum>0 && index==5) || (sum<=0 && index==10)) {
					seg[k][0] = v00/(v00+v10);
					seg[k][1] = 0;
					seg[k][2] = 1;
					seg[k][3] = v10/(v10+v11);
					seg[k][4] = v01/(v01+v11);
					seg[k][5] = 1;
					seg[k][6] = 0;
					seg[k][7] = v00/(v00+v01);
				} else {
					seg[k][0] = v00/(v00+v10);
					seg[k][1] = 0;
					seg[k][2] = 0;
					seg[k][3] = v00/(v00+v01);
					seg[k][4] = v01/(v01+v11);
					seg[k][5] = 1;
					seg[k][6] = 1;
					seg[k][7] = v10/(v10+v11);
				}
				break;
			}
			case 6: case 9:
				seg[k][0] = v00/(v00+v10);
				seg[k][1] = 0;
				seg[k][2] = v01/(v01+v11);
				seg[k][3] = 1;
				break;
			case 7: case 8:
				seg[k][0] = v01/(v01+v11);
				seg[k][1] = 1;
				seg[k][2] = 0;
				seg[k][3] = v00/(v00+v01);
				break;
			default:
				break;
			}
		}
		double[] first = seg[0], second = seg[1];
		// first segment of f1 against first segment of f2
		if (first[2]==first[0]) {
			if ((second[0]>first[0]) ^ (second[2]>first[0]))
				return true;
		} else {
			double slope = (first[3]-first[1])/(first[2]-first[0]);
			double intercept = first[1] - slope*first[0];
			if ((second[1]-second[0]*slope-intercept>0) ^ (second[3]-slope*second[2]-intercept>0))
				return true;
		}
		if (twoSegments[0]) {
			// second segment of f1 against the segments of f2
			if (first[6]==first[4]) {
				if ((second[0]>first[4]) ^ (second[2]>first[4]))
					return true;
			} else {
				double slope = (first[7]-first[5])/(first[6]-first[4]);
				double intercept = first[5] - slope*first[4];
				if ((second[1]-second[0]*slope-intercept>0) ^ (second[3]-slope*second[2]-intercept>0))
					return true;
			}
			if (twoSegments[1]) {
				if (first[6]==first[4]) {
					if ((second[4]>first[4]) ^ (second[6]>first[4]))
						return true;
				} else {
					double slope = (first[7]-first[5])/(first[6]-first[4]);
					double intercept = first[5] - first[4]*slope;
					if ((second[5]-second[4]*slope-intercept>0) ^ (second[7]-slope*second[6]-intercept>0))
						return true;
				}
			}
		}
		if (twoSegments[1]) {
			// first segment of f1 against second segment of f2
			if (first[2]==first[0]) {
				if ((second[4]>first[0]) ^ (second[6]>first[0]))
					return true;
			} else {
				double slope = (first[3]-first[1])/(first[2]-first[0]);
				double intercept = first[1] - first[0]*slope;
				if ((second[5]-second[4]*slope-intercept>0) ^ (second[7]-slope*second[6]-intercept>0))
					return true;
			}
		}
		return false;
	}
	
	public static boolean bothNearZero(Expression f1, Expression f2, boolean p1, boolean p2, boolean q1, boolean q2, double x, double y) {
		double[] value = new double[2];
		for (int k=0; k<2; k++) {	// values of f1 and f2 at (x, y)
			if ((k==0&&p1)||(k==1&&p2)) { // polar coord
				double r = Math.sqrt(x*x+y*y);
				double t = Math.acos(x/r);
				if ((q1&&k==0)||(q2&&k==1)) {
					t += Math.PI;
					r = -r;
				}
				if (y<0) 
					t = 2*Math.PI - t;
				switch (RealNumber.instanceCount) {
				case 0: t = t*180/Math.PI; break; // degrees
				case 2: t = t*200/Math.PI; break; // gradians
				}
				if (k==0) value[k] = f1.evaluate(r, t, 0);
				else	  value[k] = f2.evaluate(r, t, 0);
			} else {
				if (k==0) value[k] = f1.evaluate(x, y, 0);
				else 	  value[k] = f2.evaluate(x, y, 0);
			}
		}
		if (Math.abs(value[0])<1e-11 && Math.abs(value[1])<1e-11)
			return true;
		return false;
	}
	
	
	/**
	 * Bisects on the first argument with the second fixed at 0; returns NaN on an infinite or NaN
	 * value or when the final value lies outside the end values, which marks a jump rather than a
	 * root.
	 */
	private static double bisectRoot(double placeholder1, double firstFx, double placeholder2, double secondFx, Expression f) {
		double upperError, lowerError;
		if (firstFx > secondFx) {
			upperError = firstFx; 
			lowerError = secondFx;
		} else {
			lowerError = firstFx;
			upperError = secondFx;
		}
		double mid, root;
		while (true) { 
			mid = (placeholder1 + placeholder2)/2.0;
			root = f.evaluate(mid, 0, 0);
			if (java.lang.Double.isInfinite(root) || java.lang.Double.isNaN(root))
				return java.lang.Double.NaN;
			if (root==0)
				return (mid<1e-50 && mid>-1e-50) ? 0 : mid;
			// Stops when doubles cannot split the interval any more, so the loop always ends for
			// finite ends.
			if (mid==placeholder1 || mid==placeholder2)	// interval cannot shrink further
				break;
			if (root<0) { // go to right part
				if (firstFx<0) {
					placeholder1 = mid;
					firstFx = root;
					continue;
				}
			} else { // root>0
				if (firstFx>0) {
					placeholder1 = mid;
					firstFx = root;
					continue;
				}
			}
			placeholder2 = mid;
		}
		// A small final value below the lower end is rejected the same way as one above the upper
		// end.
		if (root>upperError || (root<lowerError && root<1&&root>-1) )
			return java.lang.Double.NaN;
		return (mid<1e-50 && mid>-1e-50) ? 0 : mid;
	}
	private static double bisectSearch(double placeholder1, double firstFx, double placeholder2, double secondFx, ExpressionParser3 f) {
		// locate a pole between the two points along the first argument; throws if the values stay bounded
		try {
			double upperError, lowerError;
			if (firstFx > secondFx) {
				upperError = firstFx; 
				lowerError = secondFx;
			} else {
				lowerError = firstFx;
				upperError = secondFx;
			}
			double mid=0, root=0;
			int iterations = 0;
			while (true) {
				mid = (placeholder1 + placeholder2)/2.0;
				root = f.root.evaluate(mid, 0, 0);
				if (java.lang.Double.isInfinite(root))
					return mid;
				// At most ten steps; the search ends early on reaching the floating-point limit.
				if (iterations==10 || mid==placeholder1 || mid==placeholder2)
					break;
				if (root<0) { // go to right part
					if (firstFx<0) {
						placeholder1 = mid;
						firstFx = root;
						iterations++;
						continue;
					}
				} else { // root>0
					if (firstFx>0) {
						placeholder1 = mid;
						firstFx = root;
						iterations++;
						continue;
					}
				}
				placeholder2 = mid;
				iterations++;
			}
			// A pole is taken only when the final value exceeds both the end values and magnitude
			// 1; else the exception below is rethrown unchecked.
			if (root>upperError && root>1)
				return mid;
			if (root<lowerError && root<-1)
				return mid;
			throw new Exception();
		} catch (Throwable thrown) {
			throw sneakyThrow(thrown);
		}
	}
	private static double bisectSearchAlt(double placeholder1, double firstFx, double placeholder2, double secondFx, ExpressionParser3 f) {
		// locate a pole between the two points along the second argument; throws if the values stay bounded
		try {
			double upperError, lowerError;
			if (firstFx > secondFx) {
				upperError = firstFx; 
				lowerError = secondFx;
			} else {
				lowerError = firstFx;
				upperError = secondFx;
			}
			double mid=0, root=0;
			int iterations = 0;
			while (true) {
				mid = (placeholder1 + placeholder2)/2.0;
				root = f.root.evaluate(0, mid, 0);
				if (java.lang.Double.isInfinite(root))
					return mid;
				if (iterations==10 || mid==placeholder1 || mid==placeholder2) // too close up
					break;
				if (root<0) { // go to right part
					if (firstFx<0) {
						placeholder1 = mid;
						firstFx = root;
						iterations++;
						continue;
					}
				} else { // root>0
					if (firstFx>0) {
						placeholder1 = mid;
						firstFx = root;
						iterations++;
						continue;
					}
				}
				placeholder2 = mid;
				iterations++;
			}
			if (root>upperError && root>1)
				return mid;
			if (root<lowerError && root<-1)
				return mid;
			throw new Exception();
		} catch (Throwable thrown) {
			throw sneakyThrow(thrown);
		}
	}

	// Rethrows any throwable without declaring it, so callers can write "throw sneakyThrow(t)".
	private static RuntimeException sneakyThrow(Throwable thrown) {
		return DistributionMath.<RuntimeException>sneakyThrow0(thrown);
	}
	private static <T extends Throwable> T sneakyThrow0(Throwable thrown) throws T {
		throw (T) thrown;
	}

	/**
	 * Bisects in x; at each midpoint y is solved on f2 between midY2 and midY1, and the step value
	 * of f1 there steers the search, giving x where both curves meet.
	 */
	private static double bisectCorrelatedRoot(Expression f1, Expression f2, double firstX, double secondX, double firstY, double secondY, double midY1, double midY2, boolean polar1, boolean polar2) {
		double upperError, lowerError;
		if (firstY > secondY) {
			upperError = firstY; 
			lowerError = secondY;
		} else {
			upperError = secondY;
			lowerError = firstY;
		}
		double deltaY, midX;
		while(true) {
			// bisection on the x-axis
			midX = (firstX + secondX)/2.0;
			
			// find y on the curve f2 at midX, then evaluate f1 there
			double rootY = findRoot2(f2.substitute(new Constant(midX), new VariableY(), new VariableZ()), midY2, midY1);
			deltaY = newtonStep(f1, midX, rootY, polar1, polar2);
			if (java.lang.Double.isInfinite(deltaY) || java.lang.Double.isNaN(deltaY))
				return java.lang.Double.NaN;
			
			if (deltaY==0) return (midX<1e-50&&midX>-1e-50)?0:midX;
			if (midX==firstX||midX==secondX)
				break;
			if (deltaY<0) {
				// go to right part
				if (firstY<0) {
					firstX = midX;
					firstY = deltaY;
					continue;
				}
			} else { // deltaY>0
				if (firstY>0) {
					firstX = midX;
					firstY = deltaY;
					continue;
				}
			}
			secondX = midX;
		}
		if (deltaY>upperError || (deltaY<lowerError && deltaY<1&&deltaY>-1))
			return java.lang.Double.NaN;
		return (midX<1e-50&&midX>-1e-50)?0:midX;
	}
	
	public static double riemannZeta(double n) {
		// Negative even arguments are the trivial zeros.
		if (n<0 && n%2==0)
			return 0;
		if (n<0) {
			// Reflection formula for negative n; the product is taken in logs with its sign kept
			// apart, since log needs a positive argument.
			double part1 = Math.sin(n*Math.PI/2.0) * riemannZeta(1.0-n);
			double sign = part1<0?-1.0:1.0;
			part1 = sign*part1;
			// zeta function of 1-n must be non-negative, too.
			part1 = Math.exp(n*Math.log(2) + (n-1)*Math.log(Math.PI) + logGamma(1.0-n) + Math.log(part1));
			return sign*part1;
		}
		double res = 0;
		// From 10 upward, 49 terms of the plain series are used, since the terms fall fast.
		if (n>=10) {
			for (int i=1; i<50; i++)
				res += 1/Math.pow(i, n);
			return res;
		}
		// Below 10, the alternating binomial series over 26 outer terms; at n=1 the factor
		// 1/(1-2^0) divides by zero.
		for (int i=0; i<=25; i++) {
			double temp = 0;
			for (int j=0; j<=i; j++) 
				temp += binomialCoefficient(i,j)*Math.pow(-1,j) / Math.pow(j+1, n);
			res += temp/Math.pow(2,i+1);
		}
		return 1/(1-Math.pow(2, 1-n)) * res;
	}

    public static double fromLog(double x) {
        return besselK1(Math.log(x));
    }

    public static double zeta(double x) {
        // For negative x, the product expression is differentiated and then evaluated at x.
        if(x<0.0) {
            return new Product(new Product(new Product(new Product(new Power3(new Constant(2.0), new VariableX(),false, 0.0, 0.0), new Power3(new Constant(Math.PI), new Difference(new VariableX(), new Constant(1.0)), false, 0.0, 0.0)), new Sin(new Divide(new Product(new Constant(Math.PI), new VariableX()), new Constant(2.0)))), new Gamma(new Difference(new Constant(1.0), new VariableX()))), new Zeta(new Difference(new Constant(1.0), new VariableX()))).simplify().derivative(0).simplify().evaluate(x,0.0/0.0,0.0/0.0);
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
        Expression eta2=new Product(new Divide(new Constant(1.0), new Difference(new Constant(1.0), new Power3(new Constant(2.0), new Difference(new Constant(1.0), new VariableX()), false, 0.0, 0.0))), new Divide(new Constant(1.0), new Power3(new SumNode(new VariableY(), new Constant(1.0)), new VariableX(), false, 0.0, 0.0))).simplify().derivative(1).simplify();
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
            return FactorialTable.logFactorials[(int) x];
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
                    parser.root.apply(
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
                // assumed to be a Graph3DActivity.GraphBuildTask.
                if (Looper.myLooper() != Looper.getMainLooper() && ((Graph3DActivity.GraphBuildTask) Thread.currentThread()).cancelled) {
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
                if (Looper.myLooper() != Looper.getMainLooper() && ((Graph3DActivity.GraphBuildTask) Thread.currentThread()).cancelled) {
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
                if (Looper.myLooper() != Looper.getMainLooper() && ((Graph3DActivity.GraphBuildTask) Thread.currentThread()).cancelled) {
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
            if (Looper.myLooper() != Looper.getMainLooper() && ((Graph3DActivity.GraphBuildTask) Thread.currentThread()).cancelled) {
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
                if (Looper.myLooper() != Looper.getMainLooper() && ((Graph3DActivity.GraphBuildTask) Thread.currentThread()).cancelled) {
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
                if (Looper.myLooper() != Looper.getMainLooper() && ((Graph3DActivity.GraphBuildTask) Thread.currentThread()).cancelled) {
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
                if (Looper.myLooper() != Looper.getMainLooper() && ((Graph3DActivity.GraphBuildTask) Thread.currentThread()).cancelled) {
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
            if (Looper.myLooper() != Looper.getMainLooper() && ((Graph3DActivity.GraphBuildTask) Thread.currentThread()).cancelled) {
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
                        theta += Math.PI;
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
                            theta = (180.0d * theta) / Math.PI;
                            break;
                        case 2:
                            theta = (200.0d * theta) / Math.PI;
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

	/**
	 * Builds a flat vertex array for the height grid: each cell becomes two triangles, nine floats
	 * each, with the height in the third slot of every vertex. Each thread fills only rows
	 * startRow up to endRow, so several threads can share one vertices array as long as their row
	 * ranges do not overlap. The array needs 18*gridSize*gridSize floats, and heightGrid needs
	 * gridSize+1 entries in both dimensions because the cell corners at y+1 and x+1 are read.
	 */
	public static class TriangleMeshBuilder extends Thread
	{
		boolean stopped = false;
		int startRow;
		int endRow;
		int gridSize;
		float[][] heightGrid;
		float[] vertices;
		public TriangleMeshBuilder(int startRow,int endRow,int gridSize,float[][] heightGrid,float[] vertices)
		{
			this.startRow = startRow;
			this.endRow = endRow;
			this.gridSize = gridSize;
			this.heightGrid = heightGrid;
			this.vertices = vertices;
		}

		public void run()
		{
			// Grid step in the range -1..1. For example, gridSize 4 gives 0.5, so the corners fall
			// at -1, -0.5, 0, 0.5 and 1.
			float trireg = 2F/(float)(this.gridSize);
			for (int x = startRow;x<endRow;x++)
			{
				// each grid cell becomes two triangles of three (x, y, z) vertices: 18 floats
				for (int y = 0;y<this.gridSize;y++)
				{
					
					// The first triangle uses corners (y,x), (y+1,x) and (y,x+1). The second uses
					// (y+1,x), (y+1,x+1) and (y,x+1), so the two share the cell's diagonal.
					// Changing this order flips the winding, and with it the normals computed from
					// these vertices.
					this.vertices[x*18*(this.gridSize)+18*y+0] = -1+trireg*(float)y;
					this.vertices[x*18*(this.gridSize)+18*y+1] = -1+trireg*(float)x;
					this.vertices[x*18*(this.gridSize)+18*y+2] = (float)heightGrid[y][x];
					
					this.vertices[x*18*(this.gridSize)+18*y+3] = -1+trireg*(float)(y+1);
					this.vertices[x*18*(this.gridSize)+18*y+4] = -1+trireg*(float)x;
					this.vertices[x*18*(this.gridSize)+18*y+5] = (float)heightGrid[y+1][x];
					
					this.vertices[x*18*(this.gridSize)+18*y+6] = -1+trireg*(float)y;
					this.vertices[x*18*(this.gridSize)+18*y+7] = -1+trireg*(float)(x+1);
					this.vertices[x*18*(this.gridSize)+18*y+8] = (float)heightGrid[y][x+1];
					
					
					
					
					this.vertices[x*18*(this.gridSize)+18*y+9] = -1+trireg*(float)(y+1);
					this.vertices[x*18*(this.gridSize)+18*y+10] = -1+trireg*(float)x;
					this.vertices[x*18*(this.gridSize)+18*y+11] = (float)heightGrid[y+1][x];
					
					this.vertices[x*18*(this.gridSize)+18*y+12] = -1+trireg*(float)(y+1);
					this.vertices[x*18*(this.gridSize)+18*y+13] = -1+trireg*(float)(x+1);
					this.vertices[x*18*(this.gridSize)+18*y+14] = (float)heightGrid[y+1][x+1];
					
					this.vertices[x*18*(this.gridSize)+18*y+15] =  -1+trireg*(float)y;
					this.vertices[x*18*(this.gridSize)+18*y+16] = -1+trireg*(float)(x+1);
					this.vertices[x*18*(this.gridSize)+18*y+17] = (float)heightGrid[y][x+1];
					
					
				}
				// The stop flag is checked only after a whole row, so a stop request takes effect
				// at the next row boundary.
				if (stopped)
				{
					return;
				}
			}
		}
	}
	/**
	 * Samples a two-valued function over a grid and writes both values into output[0] and
	 * output[1], each scaled so that rangeMin..rangeMax maps to -1..1. Both ends are inclusive: i
	 * runs through endIndex and j through sampleCount, so each output plane needs at least
	 * endIndex+1 by sampleCount+1 entries.
	 */
	public static class ComplexMapSampler extends Thread
	{
		boolean stopped = false;
		ExpressionParser2 evaluator;
		double xOrigin;
		double yOrigin;
		double yStep;
		int startIndex;
		int endIndex;
		double xStep;
		double rangeMin;
		double rangeMax;
		int sampleCount;
		float[][][] output;
		boolean polar;
		public ComplexMapSampler(ExpressionParser2 evaluator,double xOrigin,double xStep,double yOrigin,double yStep,double rangeMin,double rangeMax,int startIndex,int endIndex,int sampleCount,float[][][] output,boolean polar)
		{
			this.evaluator = evaluator;
			this.xOrigin = xOrigin;
			this.yOrigin = yOrigin;
			this.yStep = yStep;
			this.startIndex = startIndex;
			this.endIndex = endIndex;
			this.xStep = xStep;
			this.rangeMin = rangeMin;
			this.rangeMax = rangeMax;
			this.sampleCount = sampleCount;
			this.output = output;
			this.polar = polar;
		}
		public void run()
		{
			// For example, rangeMin -2 and rangeMax 2 give a scale of 0.5, so a value of 2 maps to
			// 1 and -2 maps to -1. If rangeMin equals rangeMax, the scale is infinite.
			double scale = 2/(rangeMax-rangeMin);
			// One scratch pair is reused for every sample. evaluateInto writes the two results
			// into x[0] and x[1].
			double[] x = new double[2];
			for (int i = startIndex;i<endIndex+1;i++)
			{
				for (int j = 0;j<sampleCount+1;j++)
				{
					this.evaluator.root.apply(
							this.xOrigin+(double)(i)*xStep,this.yOrigin+(double)(j)*this.yStep,0,x
							);
					double first;
					double second;
					if (polar)
					{
						// In polar mode the pair becomes a magnitude and an angle in -pi..pi.
						first = Math.hypot(x[0],x[1]);
						second = Math.atan2(x[1],x[0]);
					}
					else
					{
						first = x[0];
						second = x[1];
					}
					
					
					
					output[0][i][j] = (float)(scale*(first-rangeMin)-1);
					output[1][i][j] = (float)(scale*(second-rangeMin)-1);
					// Results are clamped to -100..100, so values far outside the range cannot
					// produce huge coordinates. An infinite value is clamped the same way, but NaN
					// passes through unchanged.
					if (output[0][i][j]>100)
					{
						output[0][i][j] = 100F;
					}
					if (output[0][i][j]<-100)
					{
						output[0][i][j] = -100F;
					}
					if (output[1][i][j]>100)
					{
						output[1][i][j] = 100F;
					}
					if (output[1][i][j]<-100)
					{
						output[1][i][j] = -100F;
					}
				}
				if (stopped)
				{
					return;
				}
			}
		}
	}
	/**
	 * Like TriangleMeshBuilder, but builds two meshes at once from layerGrids[0] and
	 * layerGrids[1]. Here the outer loop is over y and the grids are indexed [x][y]. The two index
	 * forms used below, y*18*gridSize+18*x and 18*(y*gridSize+x), give the same offset.
	 */
	public static class PairedMeshBuilder extends Thread
	{
		boolean stopped = false;
        float[][][] layerGrids;
        int startRow;
        int endRow;
        int gridSize;
        float[][] vertexRows;

        public PairedMeshBuilder(int startRow, int endRow, int gridSize, float[][][] layerGrids, float[][] vertexRows)
        {
            this.layerGrids = layerGrids;
            this.startRow = startRow;
            this.endRow = endRow;
            this.gridSize = gridSize;
            this.vertexRows = vertexRows;
        }

        public void run()
        {
            float trireg = 2F / (float)gridSize;

            for(int y = startRow; y < endRow; y++)
            {
                for(int x = 0; x < gridSize; x++)
                {
                    vertexRows[0][y * 18 * gridSize + 18 * (x + 0)] = -1F + trireg * (float)(x + 0);
                    vertexRows[0][y * 18 * gridSize + 18 * (x + 0) + 1] = -1F + trireg * (float)(y + 0);
                    vertexRows[0][y * 18 * gridSize + 18 * (x + 0) + 2] = layerGrids[0][x][y];

                    vertexRows[0][18 * (y * gridSize + x) + 3] = -1F + trireg * (float)(x + 1);
                    vertexRows[0][18 * (y * gridSize + x) + 4] = -1F + trireg * (float)(y + 0);
                    vertexRows[0][y * 18 * gridSize + 18 * (x + 0) + 5] = layerGrids[0][x + 1][y];

                    vertexRows[0][y * 18 * gridSize + 18 * (x + 0) + 6] = -1F + trireg * (float)(x + 0);
                    vertexRows[0][18 * (y * gridSize + x) + 7] = -1F + trireg * (float)(y + 1);
                    vertexRows[0][18 * (y * gridSize + x) + 8] = layerGrids[0][x][y + 1];

                    vertexRows[0][y * 18 * gridSize + 18 * (x + 0) + 9] = -1F + trireg * (float)(x + 1);
                    vertexRows[0][y * 18 * gridSize + 18 * (x + 0) + 10] = -1F + trireg * (float)(y + 0);
                    vertexRows[0][y * 18 * gridSize + 18 * (x + 0) + 11] = layerGrids[0][x + 1][y];

                    vertexRows[0][y * 18 * gridSize + 18 * (x + 0) + 12] = -1F + trireg * (float)(x + 1);
                    vertexRows[0][y * 18 * gridSize + 18 * (x + 0) + 13] = -1F + trireg * (float)(y + 1);
                    vertexRows[0][y * 18 * gridSize + 18 * (x + 0) + 14] = layerGrids[0][x + 1][y + 1];

                    vertexRows[0][y * 18 * gridSize + 18 * (x + 0) + 15] = -1F + trireg * (float)(x + 0);
                    vertexRows[0][18 * (y * gridSize + x) + 16] = -1F + trireg * (float)(y + 1);
                    vertexRows[0][y * 18 * gridSize + 18 * (x + 0) + 17] = layerGrids[0][x][y + 1];

                    vertexRows[1][18 * (y * gridSize + x) + 0] = -1F + trireg * (float)(x + 0);
                    vertexRows[1][18 * (y * gridSize + x) + 1] = -1F + trireg * (float)(y + 0);
                    vertexRows[1][y * 18 * gridSize + 18 * (x + 0) + 2] = layerGrids[1][x][y];

                    vertexRows[1][18 * (y * gridSize + x) + 3] = -1F + trireg * (float)(x + 1);
                    vertexRows[1][y * 18 * gridSize + 18 * (x + 0) + 4] = -1F + trireg * (float)(y + 0);
                    vertexRows[1][y * 18 * gridSize + 18 * (x + 0) + 5] = layerGrids[1][x + 1][y];

                    vertexRows[1][y * 18 * gridSize + 18 * (x + 0) + 6] = -1F + trireg * (float)(x + 0);
                    vertexRows[1][18 * (y * gridSize + x) + 7] = -1F + trireg * (float)(y + 1);
                    vertexRows[1][y * 18 * gridSize + 18 * (x + 0) + 8] = layerGrids[1][x][y + 1];

                    vertexRows[1][y * 18 * gridSize + 18 * (x + 0) + 9] = -1F + trireg * (float)(x + 1);
                    vertexRows[1][y * 18 * gridSize + 18 * (x + 0) + 10] = -1F + trireg * (float)(y + 0);
                    vertexRows[1][y * 18 * gridSize + 18 * (x + 0) + 11] = layerGrids[1][x + 1][y];

                    vertexRows[1][y * 18 * gridSize + 18 * (x + 0) + 12] = -1F + trireg * (float)(x + 1);
                    vertexRows[1][y * 18 * gridSize + 18 * (x + 0) + 13] = -1F + trireg * (float)(y + 1);
                    vertexRows[1][y * 18 * gridSize + 18 * (x + 0) + 14] = layerGrids[1][x + 1][y + 1];

                    vertexRows[1][y * 18 * gridSize + 18 * (x + 0) + 15] = -1F + trireg * (float)(x + 0);
                    vertexRows[1][18 * (y * gridSize + x) + 16] = -1F + trireg * (float)(y + 1);
                    vertexRows[1][y * 18 * gridSize + 18 * (x + 0) + 17] = layerGrids[1][x][y + 1];
                }
                if(stopped)
                    return;
            }
        }
	}
	/**
	 * Samples a scalar function on a plane with the first argument fixed at 0, scaled to -1..1 and
	 * clamped like ComplexMapSampler. Indices are inclusive, so output needs endIndex+1 by
	 * sampleCount+1 entries.
	 */
	public static class SliceSampler extends Thread
	{
		boolean stopped = false;
		ExpressionParser3 sampler;
		double origin1;
		double origin2;
		double step1;
		int startIndex;
		int endIndex;
		double step2;
		double rangeMin;
		double rangeMax;
		int sampleCount;
		float[][] output;
		public SliceSampler(ExpressionParser3 evaluator,double origin1,double step1,double origin2,double step2,double rangeMin,double rangeMax,int startIndex,int endIndex,int sampleCount,float[][] output)
		{
			this.sampler = evaluator;
			this.origin1 = origin1;
			this.origin2 = origin2;
			this.step1 = step1;
			this.startIndex = startIndex;
			this.endIndex = endIndex;
			this.step2 = step2;
			this.rangeMin = rangeMin;
			this.rangeMax = rangeMax;
			this.sampleCount = sampleCount;
			this.output = output;
		}
		public void run()
		{
			double scale = 2/(rangeMax-rangeMin);
			for (int i = startIndex;i<endIndex+1;i++)
			{
				for (int j = 0;j<sampleCount+1;j++)
				{
					output[i][j] = (float)(scale*(
							sampler.root.evaluate(
									0,origin1+(double)(i)*step1,origin2+(double)(j)*step2
									)
							-rangeMin)-1);
					if (output[i][j]>100)
					{
						output[i][j] = 100F;
					}
					if (output[i][j]<-100)
					{
						output[i][j] = -100F;
					}
				}
				if (stopped)
				{
					return;
				}
			}
		}
	}
	/**
	 * Same triangle layout as TriangleMeshBuilder, but each vertex is stored as (height, y
	 * coordinate, x coordinate), so the height lies along the first axis.
	 */
	public static class StripMeshBuilder extends Thread
	{
		boolean stopped = false;
		int startRow;
		int endRow;
		int gridSize;
		float[][] heightGrid;
		float[] vertices;
		public StripMeshBuilder(int startRow,int endRow,int gridSize,float[][] heightGrid,float[] vertices)
		{
			this.startRow = startRow;
			this.endRow = endRow;
			this.gridSize = gridSize;
			this.heightGrid = heightGrid;
			this.vertices = vertices;
		}

		public void run()
		{
			float trireg = 2F/(float)(this.gridSize);
			for (int x = startRow;x<endRow;x++)
			{
				for (int y = 0;y<this.gridSize;y++)
				{
					this.vertices[x*18*(this.gridSize)+18*y+0] = (float)heightGrid[y][x];
					this.vertices[x*18*(this.gridSize)+18*y+1] = -1+trireg*(float)y;
					this.vertices[x*18*(this.gridSize)+18*y+2] = -1+trireg*(float)x;
					
					this.vertices[x*18*(this.gridSize)+18*y+3] = (float)heightGrid[y+1][x];
					this.vertices[x*18*(this.gridSize)+18*y+4] = -1+trireg*(float)(y+1);
					this.vertices[x*18*(this.gridSize)+18*y+5] = -1+trireg*(float)x;
					
					this.vertices[x*18*(this.gridSize)+18*y+6] = (float)heightGrid[y][x+1];
					this.vertices[x*18*(this.gridSize)+18*y+7] = -1+trireg*(float)y;
					this.vertices[x*18*(this.gridSize)+18*y+8] = -1+trireg*(float)(x+1);
					
					
					
					
					this.vertices[x*18*(this.gridSize)+18*y+9] =  (float)heightGrid[y+1][x];
					this.vertices[x*18*(this.gridSize)+18*y+10] = -1+trireg*(float)(y+1);
					this.vertices[x*18*(this.gridSize)+18*y+11] = -1+trireg*(float)x;
					
					this.vertices[x*18*(this.gridSize)+18*y+12] = (float)heightGrid[y+1][x+1];
					this.vertices[x*18*(this.gridSize)+18*y+13] = -1+trireg*(float)(y+1);
					this.vertices[x*18*(this.gridSize)+18*y+14] = -1+trireg*(float)(x+1);
					
					this.vertices[x*18*(this.gridSize)+18*y+15] = (float)heightGrid[y][x+1];
					this.vertices[x*18*(this.gridSize)+18*y+16] = -1+trireg*(float)y;
					this.vertices[x*18*(this.gridSize)+18*y+17] = -1+trireg*(float)(x+1);

				}
				if (stopped)
				{
					return;
				}
			}
		}
	}
	/**
	 * Same as SliceSampler, but the second argument is fixed at 0 instead of the first.
	 */
	public static class AxisSliceSampler extends Thread
	{
		boolean stopped = false;
		ExpressionParser3 sampler;
		double origin1;
		double origin2;
		double step1;
		int startIndex;
		int endIndex;
		double step2;
		double rangeMin;
		double rangeMax;
		int sampleCount;
		float[][] output;
		public AxisSliceSampler(ExpressionParser3 evaluator,double origin1,double step1,double origin2,double step2,double rangeMin,double rangeMax,int startIndex,int endIndex,int sampleCount,float[][] output)
		{
			this.sampler = evaluator;
			this.origin1 = origin1;
			this.origin2 = origin2;
			this.step1 = step1;
			this.startIndex = startIndex;
			this.endIndex = endIndex;
			this.step2 = step2;
			this.rangeMin = rangeMin;
			this.rangeMax = rangeMax;
			this.sampleCount = sampleCount;
			this.output = output;
		}
		public void run()
		{
			double scale = 2/(rangeMax-rangeMin);
			for (int i = startIndex;i<endIndex+1;i++)
			{
				for (int j = 0;j<sampleCount+1;j++)
				{
					output[i][j] = (float)(scale*(
							sampler.root.evaluate(
									origin1+(double)(i)*step1,0,origin2+(double)(j)*step2
									)
							-rangeMin)-1);
					if (output[i][j]>100)
					{
						output[i][j] = 100F;
					}
					if (output[i][j]<-100)
					{
						output[i][j] = -100F;
					}
				}
				if (stopped)
				{
					return;
				}
			}
		}
	}
	/**
	 * Same triangle layout as TriangleMeshBuilder, but each vertex is stored as (y coordinate,
	 * height, x coordinate), so the height lies along the middle axis.
	 */
	public static class FanMeshBuilder extends Thread
	{
		boolean stopped = false;
		int startRow;
		int endRow;
		int gridSize;
		float[][] heightGrid;
		float[] vertices;
		public FanMeshBuilder(int startRow,int endRow,int gridSize,float[][] heightGrid,float[] vertices)
		{
			this.startRow = startRow;
			this.endRow = endRow;
			this.gridSize = gridSize;
			this.heightGrid = heightGrid;
			this.vertices = vertices;
		}

		public void run()
		{
			float trireg = 2F/(float)(this.gridSize);
			for (int x = startRow;x<endRow;x++)
			{
				for (int y = 0;y<this.gridSize;y++)
				{
					this.vertices[x*18*(this.gridSize)+18*y+0] = -1+trireg*(float)y;
					this.vertices[x*18*(this.gridSize)+18*y+1] = (float)heightGrid[y][x];
					this.vertices[x*18*(this.gridSize)+18*y+2] = -1+trireg*(float)x;
					
					this.vertices[x*18*(this.gridSize)+18*y+3] = -1+trireg*(float)(y+1);
					this.vertices[x*18*(this.gridSize)+18*y+4] = (float)heightGrid[y+1][x];
					this.vertices[x*18*(this.gridSize)+18*y+5] = -1+trireg*(float)(x);
					
					this.vertices[x*18*(this.gridSize)+18*y+6] = -1+trireg*(float)y;
					this.vertices[x*18*(this.gridSize)+18*y+7] = (float)heightGrid[y][x+1];
					this.vertices[x*18*(this.gridSize)+18*y+8] = -1+trireg*(float)(x+1);
					
					
					
					
					this.vertices[x*18*(this.gridSize)+18*y+9] = -1+trireg*(float)(y+1);
					this.vertices[x*18*(this.gridSize)+18*y+10] = (float)heightGrid[y+1][x];
					this.vertices[x*18*(this.gridSize)+18*y+11] = -1+trireg*(float)(x);
					
					this.vertices[x*18*(this.gridSize)+18*y+12] = -1+trireg*(float)(y+1);
					this.vertices[x*18*(this.gridSize)+18*y+13] = (float)heightGrid[y+1][x+1];
					this.vertices[x*18*(this.gridSize)+18*y+14] = -1+trireg*(float)(x+1);
					
					this.vertices[x*18*(this.gridSize)+18*y+15] =  -1+trireg*(float)y;
					this.vertices[x*18*(this.gridSize)+18*y+16] = (float)heightGrid[y][x+1];
					this.vertices[x*18*(this.gridSize)+18*y+17] = -1+trireg*(float)(x+1);
				}
				if (stopped)
				{
					return;
				}
			}
		}
	}
	/**
	 * Computes one flat normal per triangle of nine floats and copies it to all three of its
	 * vertices. startIndex must start a triangle, and endIndex-startIndex should be a multiple of
	 * 9; otherwise the last step reads past the triangle. The normal is not normalised: its length
	 * is twice the triangle's area, so a degenerate triangle gives a zero vector. Its direction
	 * follows the vertex winding.
	 */
	public static class FaceNormalTask implements Runnable
	{
		int startIndex;
        int endIndex;
        float[] vertices;
        float[] normals;

        public FaceNormalTask(int startIndex, int endIndex, float[] vertices, float[] normals)
        {
            this.startIndex = startIndex;
            this.endIndex = endIndex;
            this.vertices = vertices;
            this.normals = normals;
        }

        public void run()
        {
            int x;
            int y1;
            int z1;
            int z2;
            int y2;
            int x2;
            int y3;
            float cx;
            float cy;
            float cz;
            int u;
            x = startIndex;
            while(x < endIndex)
            {
                y1 = x + 3;
                z1 = x + 6;
                y2 = x + 1;
                x2 = x + 4;
                y3 = x + 7;
                z2 = x + 2;
                u = x + 5;
                // cross product of the triangle's two edges, stored for each of its three vertices
                cx = (vertices[x2] - vertices[y2]) * (vertices[x + 8] - vertices[z2]) - (vertices[u] - vertices[z2]) * (vertices[y3] - vertices[y2]);
                cy = (vertices[u] - vertices[z2]) * (vertices[z1] - vertices[x]) - (vertices[x + 8] - vertices[z2]) * (vertices[y1] - vertices[x]);
                cz = (vertices[y1] - vertices[x]) * (vertices[y3] - vertices[y2]) - (vertices[x2] - vertices[y2]) * (vertices[z1] - vertices[x]);
                normals[x] = cx;
                normals[y2] = cy;
                normals[z2] = cz;
                normals[y1] = cx;
                normals[x2] = cy;
                normals[u] = cz;
                normals[z1] = cx;
                normals[y3] = cy;
                normals[x + 8] = cz;
                x += 9;
            }
        }
	}
	/**
	 * Samples a scalar function on a 3D grid without scaling or clamping. i runs through endIndex,
	 * and j and k through sampleCount, so output needs endIndex+1 by sampleCount+1 by
	 * sampleCount+1 entries. The stop flag is checked after each j line.
	 */
	public static class VolumeSampler extends Thread
	{
		boolean stopped = false;
		ExpressionParser3 sampler;
		double origin1;
		double origin2;
		double origin3;
		double step1;
		double step2;
		double step3;
		int startIndex;
		int endIndex;
		int sampleCount;
		double[][][] output;
		public VolumeSampler(ExpressionParser3 evaluator,double origin1,double step1,double origin2,double step2,double origin3,double step3,int startIndex,int endIndex,int sampleCount,double[][][] output)
		{
			this.sampler = evaluator;
			this.origin1 = origin1;
			this.origin2 = origin2;
			this.origin3 = origin3;
			this.step1 = step1;
			this.step2 = step2;
			this.step3 = step3;
			this.startIndex = startIndex;
			this.endIndex = endIndex;
			this.sampleCount = sampleCount;
			this.output = output;
		}
		public void run()
		{
			for (int i = startIndex;i<endIndex+1;i++)
			{
				for (int j = 0;j<sampleCount+1;j++)
				{
					for (int k = 0;k<sampleCount+1;k++)
					{
						output[i][j][k] = sampler.root.evaluate(
								origin1+(double)(i)*step1,origin2+(double)(j)*step2,origin3+(double)(k)*step3
								);
						
					}
					if (stopped)
					{
						return;
					}
				}
			}
		}
	}
	/**
	 * Converts each Cartesian grid point to (rho, theta, phi) and evaluates the function at those
	 * coordinates. theta is the angle in the x-y plane and phi is the angle from the z axis. Both
	 * angles are converted to the current angle unit.
	 */
	public static class SphericalMapper extends Thread
	{
		boolean stopped = false;
		ExpressionParser3 sampler;
		double origin1;
		double origin2;
		double origin3;
		double step1;
		double step2;
		double step3;
		int startIndex;
		int endIndex;
		int sampleCount;
		double[][][] output;
		boolean mirrored;
		public SphericalMapper(ExpressionParser3 evaluator,double origin1,double step1,double origin2,double step2,double origin3,double step3,int startIndex,int endIndex,int sampleCount,double[][][] output,boolean mirrored)
		{
			this.sampler = evaluator;
			this.origin1 = origin1;
			this.origin2 = origin2;
			this.origin3 = origin3;
			this.step1 = step1;
			this.step2 = step2;
			this.step3 = step3;
			this.startIndex = startIndex;
			this.endIndex = endIndex;
			this.sampleCount = sampleCount;
			this.output = output;
			this.mirrored = mirrored;
		}
		public void run()
		{
			double phi;
			double theta;
			double rho;
			double x;
			double y;
			double z;
			for (int i = startIndex;i<endIndex+1;i++)
			{
				for (int j = 0;j<sampleCount+1;j++)
				{
					for (int k = 0;k<sampleCount+1;k++)
					{
						x = origin1+(double)(i)*step1;
						y = origin2+(double)(j)*step2;
						z = origin3+(double)(k)*step3;
						rho = Math.sqrt(x*x+y*y);
						// At rho 0, x/rho is 0/0 and acos gives NaN. The check below resets it to
						// 0, and adding pi first still leaves NaN, so the reset also covers
						// mirrored mode.
						theta = Math.acos(x/rho);
						if (mirrored)
						{
							theta = theta+Math.PI;
						}
						if (Double.isNaN(theta))
						{
							theta = 0;
						}
						// acos alone gives only 0..pi. Reflecting for negative y gives the full
						// turn, 0..2pi. For example, the point (0,-1) gives 2pi - pi/2 = 3pi/2.
						if (y<0)
						{
							theta = 2*Math.PI-theta;
						}
						// angle unit: 0 = degrees, 2 = gradians, anything else stays in radians
						switch (RealNumber.instanceCount)
						{
						case 0:
							theta = theta*180/Math.PI;
							break;
						case 2:
							theta = theta*200/Math.PI;
							break;
						}
						// From here on, rho is the distance in 3D, not in the x-y plane.
						rho = Math.sqrt(rho*rho+z*z);
						// phi is NaN only at the origin, where 0/0 occurs. It is set to 0 there
						// instead of being converted.
						phi = Math.acos(z/rho);
						if (mirrored)
						{
							phi = Math.PI-phi;
							// In mirrored mode rho becomes negative and phi is reflected about the
							// equator.
							rho = -rho;
						}
						if (!Double.isNaN(phi))
						{
							switch (RealNumber.instanceCount)
							{
							case 0:
								phi = phi*180/Math.PI;
								break;
							case 2:
								phi = phi*200/Math.PI;
								break;
							}
						}
						else
						{
							phi = 0;
						}
						output[i][j][k] = sampler.root.evaluate(
								rho,theta,phi
								);
					}
					if (stopped)
					{
						return;
					}
				}
			}
		}
	}
	/**
	 * Cylindrical version of SphericalMapper: it evaluates the function at (rho, theta, z), where
	 * rho is the distance in the x-y plane. In mirrored mode rho is negated together with the
	 * half-turn added to theta.
	 */
	public static class AltSphericalMapper extends Thread
	{
		boolean stopped = false;
		ExpressionParser3 sampler;
		double origin1;
		double origin2;
		double origin3;
		double step1;
		double step2;
		double step3;
		int startIndex;
		int endIndex;
		int sampleCount;
		double[][][] output;
		boolean mirrored;
		public AltSphericalMapper(ExpressionParser3 evaluator,double origin1,double step1,double origin2,double step2,double origin3,double step3,int startIndex,int endIndex,int sampleCount,double[][][] output,boolean mirrored)
		{
			this.sampler = evaluator;
			this.origin1 = origin1;
			this.origin2 = origin2;
			this.origin3 = origin3;
			this.step1 = step1;
			this.step2 = step2;
			this.step3 = step3;
			this.startIndex = startIndex;
			this.endIndex = endIndex;
			this.sampleCount = sampleCount;
			this.output = output;
			this.mirrored = mirrored;
		}
		public void run()
		{
			double theta;
			double rho;
			double x;
			double y;
			double z;
			for (int i = startIndex;i<endIndex+1;i++)
			{
				for (int j = 0;j<sampleCount+1;j++)
				{
					for (int k = 0;k<sampleCount+1;k++)
					{
						x = origin1+(double)(i)*step1;
						y = origin2+(double)(j)*step2;
						z = origin3+(double)(k)*step3;
						rho = Math.sqrt(x*x+y*y);
						theta = Math.acos(x/rho);
						if (mirrored)
						{
							theta = theta+Math.PI;
							rho = -rho;
						}
						if (Double.isNaN(theta))
						{
							theta = 0;
						}
						if (y<0)
						{
							theta = 2*Math.PI-theta;
						}
						switch (RealNumber.instanceCount)
						{
						case 0:
							theta = theta*180/Math.PI;
							break;
						case 2:
							theta = theta*200/Math.PI;
							break;
						}
						output[i][j][k] = sampler.root.evaluate(
								rho,theta,z
								);
					}
					if (stopped)
					{
						return;
					}
				}
			}
		}
	}
}
