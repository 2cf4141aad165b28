package app.math;

import expr.Constant;
import expr.Expression;
import expr.FunctionArgs;
import expr.TimeVariable;
import contour.ExpressionParser3;
import exact.RealNumber;

/**
 * Static helpers for distribution functions, sign-change and pole searches, contour-cell crossing
 * tests and the zeta function; every method is static.
 */
public abstract class DistributionMath {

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
	 * Returns true if f is zero at, ..., X-10^7 on the x-axis.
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
			double rootY = findRoot2(f2.substitute(new Constant(midX), new FunctionArgs(), new TimeVariable()), midY2, midY1);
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

}
