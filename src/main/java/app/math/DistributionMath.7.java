package app.math;
import exact.RealNumber;
import expr.Expression;

public abstract class DistributionMath {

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

}
