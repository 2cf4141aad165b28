package app.math;

import android.os.Looper;
import contour.ExpressionParser3;
import exact.RealNumber;
import java.util.Arrays;
import zaltara.graphmaker.GraphActivity;

public abstract class DistributionMath {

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
        if (Looper.myLooper() == Looper.getMainLooper() || !((GraphActivity.ComputeThread) Thread.currentThread()).cancelled) {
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
                                // Unlike the plain end points, these coordinates are divided by
                                // the graph size without multiplying by the pixel size.
                                out[base + 2] = Math.max(minX, Math.min(clipRight, (float) ((discontinuityXValues[xIndex + 1] - graphLeft) / graphWidth)));
                                out[base + 3] = Math.max(minY, Math.min(clipBottom, (float) ((graphTop - discontinuityXValues[xIndex + 3]) / graphHeight)));
                                out[base + 4] = Math.max(minX, Math.min(clipRight, (float) ((discontinuityXValues[xIndex + 2] - graphLeft) / graphWidth)));
                                out[base + 5] = out[base + 3];
                                out[base + 6] = endX;
                                out[base + 7] = endY;
                                // The second record starts two entries on, because the first one
                                // used 8 floats.
                                int secondEntry = freeEntry + 2;
                                int secondBase = secondEntry * 4;
                                out[secondBase] = prevX;
                                out[secondBase + 1] = prevY;
                                out[secondBase + 2] = Math.max(minX, Math.min(clipRight, (float) ((discontinuityYValues[yIndex + 3] - graphLeft) / graphWidth)));
                                out[secondBase + 3] = Math.max(minY, Math.min(clipBottom, (float) ((graphTop - discontinuityYValues[yIndex + 1]) / graphHeight)));
                                out[secondBase + 4] = out[secondBase + 2];
                                out[secondBase + 5] = Math.max(minY, Math.min(clipBottom, (float) ((graphTop - discontinuityYValues[yIndex + 2]) / graphHeight)));
                                out[secondBase + 6] = endX;
                                out[secondBase + 7] = endY;
                                freeEntry = secondEntry + 2;
                            }
                            if (discontinuityXValues[xIndex] > discontinuityYValues[yIndex]) {
                                int base = freeEntry * 4;
                                out[base] = prevX;
                                out[base + 1] = prevY;
                                out[base + 2] = Math.max(minX, Math.min(clipRight, (float) ((discontinuityYValues[yIndex + 3] - graphLeft) / graphWidth)));
                                out[base + 3] = Math.max(minY, Math.min(clipBottom, (float) ((graphTop - discontinuityYValues[yIndex + 1]) / graphHeight)));
                                out[base + 4] = out[base + 2];
                                out[base + 5] = Math.max(minY, Math.min(clipBottom, (float) ((graphTop - discontinuityYValues[yIndex + 2]) / graphHeight)));
                                out[base + 6] = endX;
                                out[base + 7] = endY;
                                freeEntry += 2;
                                int secondBase = freeEntry * 4;
                                out[secondBase] = prevX;
                                out[secondBase + 1] = prevY;
                                out[secondBase + 2] = Math.max(minX, Math.min(clipRight, (float) ((discontinuityXValues[xIndex + 1] - graphLeft) / graphWidth)));
                                out[secondBase + 3] = Math.max(minY, Math.min(clipBottom, (float) ((graphTop - discontinuityXValues[xIndex + 3]) / graphHeight)));
                                out[secondBase + 4] = Math.max(minX, Math.min(clipRight, (float) ((discontinuityXValues[xIndex + 2] - graphLeft) / graphWidth)));
                                out[secondBase + 5] = out[secondBase + 3];
                                out[secondBase + 6] = endX;
                                out[secondBase + 7] = endY;
                                freeEntry += 2;
                            }
                            if (discontinuityXValues[xIndex] == discontinuityYValues[yIndex]) {
                                int base = freeEntry * 4;
                                out[base] = prevX;
                                out[base + 1] = prevY;
                                out[base + 2] = Math.max(minX, Math.min(clipRight, (float) ((discontinuityXValues[xIndex + 1] - graphLeft) / graphWidth)));
                                out[base + 3] = Math.max(minY, Math.min(clipBottom, (float) ((graphTop - discontinuityYValues[yIndex + 1]) / graphHeight)));
                                // When both discontinuities share a parameter, one combined jump
                                // is drawn, with x taken from the X record and y taken from the Y
                                // record.
                                xIndex += 2;
                                out[base + 4] = Math.max(minX, Math.min(clipRight, (float) ((discontinuityXValues[xIndex] - graphLeft) / graphWidth)));
                                yIndex += 2;
                                out[base + 5] = Math.max(minY, Math.min(clipBottom, (float) ((graphTop - discontinuityYValues[yIndex]) / graphHeight)));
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
                                    out[base + 2] = Math.max(minX, Math.min(clipRight, (float) ((discontinuityXValues[xIndex + 1] - graphLeft) / graphWidth)));
                                    out[base + 3] = Math.max(minY, Math.min(clipBottom, (float) ((graphTop - discontinuityXValues[xIndex + 3]) / graphHeight)));
                                    xIndex += 2;
                                    out[base + 4] = Math.max(minX, Math.min(clipRight, (float) ((discontinuityXValues[xIndex] - graphLeft) / graphWidth)));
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
                                    out[base + 2] = Math.max(minX, Math.min(clipRight, (float) ((discontinuityYValues[yIndex + 3] - graphLeft) / graphWidth)));
                                    out[base + 3] = Math.max(minY, Math.min(clipBottom, (float) ((graphTop - discontinuityYValues[yIndex + 1]) / graphHeight)));
                                    out[base + 4] = out[base + 2];
                                    yIndex += 2;
                                    out[base + 5] = Math.max(minY, Math.min(clipBottom, (float) ((graphTop - discontinuityYValues[yIndex]) / graphHeight)));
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
                            out[base + 2] = Math.max(minX, Math.min(clipRight, (float) ((discontinuityXValues[xIndex + 1] - graphLeft) / graphWidth)));
                            out[base + 3] = Math.max(minY, Math.min(clipBottom, (float) ((graphTop - discontinuityXValues[xIndex + 3]) / graphHeight)));
                            out[base + 4] = Math.max(minX, Math.min(clipRight, (float) ((discontinuityXValues[xIndex + 2] - graphLeft) / graphWidth)));
                            out[base + 5] = out[base + 3];
                            out[base + 6] = endX;
                            out[base + 7] = endY;
                            int secondEntry = freeEntry + 2;
                            int secondBase = secondEntry * 4;
                            out[secondBase] = prevX;
                            out[secondBase + 1] = prevY;
                            out[secondBase + 2] = Math.max(minX, Math.min(clipRight, (float) ((discontinuityYValues[yIndex + 3] - graphLeft) / graphWidth)));
                            out[secondBase + 3] = Math.max(minY, Math.min(clipBottom, (float) ((graphTop - discontinuityYValues[yIndex + 1]) / graphHeight)));
                            out[secondBase + 4] = out[secondBase + 2];
                            out[secondBase + 5] = Math.max(minY, Math.min(clipBottom, (float) ((graphTop - discontinuityYValues[yIndex + 2]) / graphHeight)));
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
                            out[base + 2] = Math.max(minX, Math.min(clipRight, (float) ((discontinuityYValues[yIndex + 3] - graphLeft) / graphWidth)));
                            out[base + 3] = Math.max(minY, Math.min(clipBottom, (float) ((graphTop - discontinuityYValues[yIndex + 1]) / graphHeight)));
                            out[base + 4] = out[base + 2];
                            out[base + 5] = Math.max(minY, Math.min(clipBottom, (float) ((graphTop - discontinuityYValues[yIndex + 2]) / graphHeight)));
                            out[base + 6] = endX;
                            out[base + 7] = endY;
                            freeEntry += 2;
                            int secondBase = freeEntry * 4;
                            out[secondBase] = prevX;
                            out[secondBase + 1] = prevY;
                            out[secondBase + 2] = Math.max(minX, Math.min(clipRight, (float) ((discontinuityXValues[xIndex + 1] - graphLeft) / graphWidth)));
                            out[secondBase + 3] = Math.max(minY, Math.min(clipBottom, (float) ((graphTop - discontinuityXValues[xIndex + 3]) / graphHeight)));
                            out[secondBase + 4] = Math.max(minX, Math.min(clipRight, (float) ((discontinuityXValues[xIndex + 2] - graphLeft) / graphWidth)));
                            out[secondBase + 5] = out[secondBase + 3];
                            out[secondBase + 6] = endX;
                            out[secondBase + 7] = endY;
                            freeEntry += 2;
                        }
                        if (discontinuityXValues[xIndex] == discontinuityYValues[yIndex]) {
                            int base = freeEntry * 4;
                            out[base] = prevX;
                            out[base + 1] = prevY;
                            out[base + 2] = Math.max(minX, Math.min(clipRight, (float) ((discontinuityXValues[xIndex + 1] - graphLeft) / graphWidth)));
                            out[base + 3] = Math.max(minY, Math.min(clipBottom, (float) ((graphTop - discontinuityYValues[yIndex + 1]) / graphHeight)));
                            xIndex += 2;
                            out[base + 4] = Math.max(minX, Math.min(clipRight, (float) ((discontinuityXValues[xIndex] - graphLeft) / graphWidth)));
                            yIndex += 2;
                            out[base + 5] = Math.max(minY, Math.min(clipBottom, (float) ((graphTop - discontinuityYValues[yIndex]) / graphHeight)));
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
                                out[base + 2] = Math.max(minX, Math.min(clipRight, (float) ((discontinuityXValues[xIndex + 1] - graphLeft) / graphWidth)));
                                out[base + 3] = Math.max(minY, Math.min(clipBottom, (float) ((graphTop - discontinuityXValues[xIndex + 3]) / graphHeight)));
                                xIndex += 2;
                                out[base + 4] = Math.max(minX, Math.min(clipRight, (float) ((discontinuityXValues[xIndex] - graphLeft) / graphWidth)));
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
                                out[base + 2] = Math.max(minX, Math.min(clipRight, (float) ((discontinuityYValues[yIndex + 3] - graphLeft) / graphWidth)));
                                out[base + 3] = Math.max(minY, Math.min(clipBottom, (float) ((graphTop - discontinuityYValues[yIndex + 1]) / graphHeight)));
                                out[base + 4] = out[base + 2];
                                yIndex += 2;
                                out[base + 5] = Math.max(minY, Math.min(clipBottom, (float) ((graphTop - discontinuityYValues[yIndex]) / graphHeight)));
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
                    double term = -BernoulliTable.coefficients[i2 * 2] * pow;
                    out += term / (((double) i2) * 2.0d);
                    pow *= inverseSquare;
                }
                return out - shift;
            }
        }
        return Double.NaN;
    }
}
