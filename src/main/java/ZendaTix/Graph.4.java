package ZendaTix;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.RectF;
import android.view.View;
import contour.AppSettings;

import app.math.TextScale;

public class Graph extends View {
    private int sampleCount;
    double measureLabelX;
    double rangeMin;
    double measureLabelY;
    double zScale;
    double rangeSpan;
    private double[] circleX;
    float[][] inequalityFirst;
    private double[] circleY;
    float[][] inequalitySecond;
    private double[] series1;
    double lastFracF;
    float[][] inequalityThird;
    private double[] series2;
    double lastFracG;
    float[][] inequalityFourth;
    private double[] series3;
    float[][] inequalityFifth;
    private double[] series4;
    private double[] points;
    float[] implicitPointsFirst;
    float[] implicitPointsSecond;
    float[] implicitPointsThird;
    String labelText;
    float[] implicitPointsFourth;
    private double baseFraction;
    float[] implicitPointsFifth;
    float[] polarPointsFirst;
    private double focusX;
    float[] polarPointsSecond;
    private double focusY;
    float[] polarPointsThird;
    private double rangeStart;
    float[] polarPointsFourth;
    private double rangeEnd;
    float[] polarPointsFifth;
    float[] polarPointsSixth;
    float[] polarPointsSeventh;
    float[] polarPointsEighth;
    float[] polarPointsNinth;
    private boolean dataLoaded;
    float[] polarPointsTenth;
    private boolean pendingRedraw;
    float[] polarPointsEleventh;
    float[] polarPointsTwelfth;
    float[] polarPointsThirteenth;
    float[] polarPointsFourteenth;
    float[] polarPointsFifteenth;
    // Singularities come in triples: position, value before it, value after it
    double[] singularitiesPrimary;
    double[] singularitiesSecondary;
    double[] singularitiesTertiary;
    double measureVertexX;
    double[] singularitiesQuaternary;
    double measureVertexY;
    double[] singularitiesQuinary;
    // 0 draws the series as a line, 1 and 2 fill it towards one of the edges
    private int series1Size;
    double measureStartX;
    private int series2Size;
    double measureStartY;
    double domainMin;
    private int series3Size;
    double measureEndX;
    double domainMax;
    private int series4Size;
    double measureEndY;
    double domainSpan;
    public int viewWidth = 1;
    public int height = 1;
    public boolean showPoints = false;
    public boolean showMarkers = false;
    public boolean valid = false;
    Point pointA1 = new Point();
    Point pointA2 = new Point();
    Point pointB1 = new Point();
    Point pointB2 = new Point();
    Point cursorA = new Point();
    Point cursorB = new Point();
    RectF selectionRect = new RectF();
    boolean firstPoint = true;
    boolean inSegment = false;
    float hoverValue = -1.0F;
    float hoverFrac = Float.NaN;
    boolean highlightEnabled = false;
    boolean showCircle = false;
    float cursorRadius = getResources().getDimensionPixelSize(zaltara.graphmaker.R.dimen.cursorSize);
    boolean axisOnTop = false;
    Path drawPath = new Path();
    boolean showSeriesA = true;
    boolean showSeriesB = true;
    boolean showSeriesC = true;
    boolean showSeriesD = true;
    boolean showSeriesE = true;
    boolean stepF = true;
    boolean stepG = true;
    boolean stepH = true;
    boolean stepI = true;
    boolean stepJ = true;
    float labelOffset = TextScale.scale * 10.0F;
    AppSettings settings = AppSettings.getInstance();
    private Paint gridPaint;
    private Paint axisStrokePaint;
    private Paint axisPaint;
    private Paint axisPaint2;
    private Paint outlinePaint;
    private Paint bandPaint1;
    private Paint bandPaint1Fill;
    private Paint bandPaint2;
    private Paint bandPaint2Fill;
    private Paint bandPaint3;
    private Paint bandPaint3Fill;
    private Paint bandPaint4;
    private Paint bandPaint4Fill;
    private Paint bandPaint5;
    private Paint bandPaint5Fill;
    private Paint labelPaint2;
    Paint axisColorPaint;

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Data y maps to screen y as (domainMax - value) * yFactor, so larger values sit higher.
        // Example: height 800, domainSpan 20, domainMax 10, value 5 gives (10 - 5) * 40 = 200 px
        // from the top.
        double yFactor = height / domainSpan;
        // Data x maps to screen x as (value - rangeMin) * xFactor. Example: viewWidth 600,
        // rangeSpan 12, rangeMin -6, value 0 gives 6 * 50 = 300 px from the left.
        double xFactor = viewWidth / rangeSpan;

        // When axisOnTop is false the axes are painted first and every curve covers them. When it
        // is true they are painted near the end instead.
        if (!axisOnTop) {
            drawAxes(canvas);
        }

        if (inequalityFirst != null && showSeriesA) {
            // One Path is reused for every series. rewind clears it before each series so earlier
            // geometry is not painted again with the next paint.
            drawPath.rewind();
            for (int i = 0; i < inequalityFirst.length; i++) {
                // A region is drawn only if none of its coordinates is NaN
                int flag = 0;
                for (int j = 0; j < inequalityFirst[i].length; j++) {
                    if (flag != 0 || Double.isNaN(inequalityFirst[i][j])) {
                        flag = 1;
                    } else {
                        flag = 0;
                    }
                }
                if (flag == 0) {
                    // Each row is a flat list of x, y pairs in screen pixels, so its length must
                    // be even. An odd length reads past the end at j + 1.
                    drawPath.moveTo(inequalityFirst[i][0], inequalityFirst[i][1]);
                    for (int j = 0; j < inequalityFirst[i].length; j += 2) {
                        drawPath.lineTo(inequalityFirst[i][j], inequalityFirst[i][j + 1]);
                    }
                    // Returning to the first vertex closes the outline so the fill covers exactly
                    // the listed polygon.
                    drawPath.lineTo(inequalityFirst[i][0], inequalityFirst[i][1]);
                }
            }
            // All polygons of this series go into one path and are filled in a single draw call.
            canvas.drawPath(drawPath, bandPaint1Fill);
        }

        // A non-zero size selects filled-band drawing. Size 0 is drawn later as a plain line,
        // after all fills, so lines always sit on top of every band.
        if (series1 != null && series1Size != 0 && showSeriesA) {
            drawPath.rewind();
            int count = series1.length;
            // stepF chooses the orientation. When true, samples are evenly spaced across the width
            // and the values give y. When false, samples are evenly spaced up the height and the
            // values give x.
            if (stepF) {
                float edge;
                // Size 2 fills towards a line 10 px above the top edge, and any other non-zero
                // size fills towards 10 px below the bottom edge. The 10 px margin keeps the
                // fill's closing edge off screen.
                if (series1Size == 2) {
                    edge = -10.0F;
                } else {
                    edge = height + 10;
                }
                // There must be at least two samples. With count 1 the step becomes infinite.
                // Example: 101 samples on a 1000 px width are 10 px apart.
                double step = (double) viewWidth / (count - 1);
                // Values are clamped to 1000 view heights either side so extreme values stay
                // representable as float path coordinates. NaN passes through Math.max and
                // Math.min unchanged, so it is still detected on the next line.
                float lastY = (float) Math.max((domainMax - series1[0]) * yFactor, height * -1000.0);
                lastY = (float) Math.min(lastY, height * 1000.0);
                // endNaN marks that the previous point was undefined. The next quad is then
                // skipped rather than drawn to a NaN corner.
                boolean endNaN = Double.isNaN(lastY);
                float lastX = 0.0F;
                // Without singularities each step is filled as one quad. That branch does not
                // consult endNaN.
                if (singularitiesPrimary != null) {
                    boolean checkSingularity = true;
                    int k = 0;
                    // Each step from sample j-1 to j becomes a quadrilateral: previous point, down
                    // or up to the edge, across, and back up to the current point.
                    for (int j = 1; j < count; j++) {
                        float x = (float) (j * step);
                        float y = (float) Math.max((domainMax - series1[j]) * yFactor, height * -1000.0);
                        y = (float) Math.min(y, height * 1000.0);
                        // Singularity positions are fractions of the view width and must be in
                        // ascending order. Only the singularity at index k is tested, so at most
                        // one is handled per step. Two singularities inside one step leave the
                        // second unmatched until a later step, if ever.
                        if (checkSingularity && lastX <= viewWidth * singularitiesPrimary[k]
                                && x > singularitiesPrimary[k] * viewWidth) {
                            // Split the step at the singularity
                            double before = Math.min(Math.max((domainMax - singularitiesPrimary[k + 1]) * yFactor, height * -1000.0), height * 1000.0);
                            double after = Math.min(Math.max((domainMax - singularitiesPrimary[k + 2]) * yFactor, height * -1000.0), height * 1000.0);
                            // Here the cast applies only to singularitiesPrimary[k]. The product
                            // with viewWidth is then computed in float.
                            float singX = (float) singularitiesPrimary[k] * viewWidth;
                            // If the point before the singularity is NaN, the left half is skipped
                            // and the flag is cleared, because the right half starts from the
                            // known after value.
                            if (endNaN) {
                                endNaN = false;
                            } else {
                                drawPath.moveTo(lastX, lastY);
                                drawPath.lineTo(lastX, edge);
                                drawPath.lineTo(singX, edge);
                                drawPath.lineTo(singX, (float) before);
                                drawPath.lineTo(lastX, lastY);
                            }
                            // If the sample after the singularity is NaN, the right half is
                            // skipped and the flag carries the gap into the next step.
                            if (Double.isNaN(y)) {
                                endNaN = true;
                            } else {
                                drawPath.moveTo(singX, (float) after);
                                drawPath.lineTo(singX, edge);
                                drawPath.lineTo(x, edge);
                                drawPath.lineTo(x, y);
                                drawPath.lineTo(singX, (float) after);
                            }
                            // Each singularity occupies three entries, so k advances by 3. Once
                            // past the end no further checks are made, which also keeps k + 1 and
                            // k + 2 in range.
                            k = k + 3;
                            // The array length must be a multiple of 3. Otherwise k + 1 or k + 2
                            // can index past the end.
                            if (k >= singularitiesPrimary.length) {
                                checkSingularity = false;
                            }
                        } else if (!endNaN) {
                            drawPath.moveTo(lastX, lastY);
                            drawPath.lineTo(lastX, edge);
                            drawPath.lineTo(x, edge);
                            drawPath.lineTo(x, y);
                            drawPath.lineTo(lastX, lastY);
                        }
                        // The previous point advances even when nothing was drawn, so the next
                        // step starts from this sample.
                        lastX = x;
                        lastY = y;
                    }
                } else {
                    for (int j = 1; j < count; j++) {
                        float x = (float) (j * step);
                        float y = (float) Math.max((domainMax - series1[j]) * yFactor, height * -1000.0);
                        y = (float) Math.min(y, height * 1000.0);
                        drawPath.moveTo(lastX, lastY);
                        drawPath.lineTo(lastX, edge);
                        drawPath.lineTo(x, edge);
                        drawPath.lineTo(x, y);
                        drawPath.lineTo(lastX, lastY);
                        lastX = x;
                        lastY = y;
                    }
                }
            } else {
                // In this orientation, size 2 fills towards a line 10 px right of the view and
                // other sizes fill towards 10 px left of it.
                float edge;
                if (series1Size == 2) {
                    edge = viewWidth + 10;
                } else {
                    edge = -10.0F;
                }
                // Samples are spaced up the height. Sample 0 sits at the bottom, y = height, and
                // later samples move towards y = 0.
                double step = (double) height / (count - 1);
                float lastY = height;
                float lastX = (float) Math.max((series1[0] - rangeMin) * xFactor, viewWidth * -1000.0);
                lastX = (float) Math.min(lastX, viewWidth * 1000.0);
                boolean endNaN = Double.isNaN(lastX);
                if (singularitiesPrimary != null) {
                    boolean checkSingularity = true;
                    int k = 0;
                    for (int j = 1; j < count; j++) {
                        float y = (float) (height - j * step);
                        float x = (float) Math.max((series1[j] - rangeMin) * xFactor, viewWidth * -1000.0);
                        x = (float) Math.min(x, viewWidth * 1000.0);
                        // Singularity positions here are fractions of the height measured from the
                        // bottom, hence 1 - position. The test looks for the step whose y range
                        // crosses it while moving upwards.
                        if (checkSingularity && lastY >= (1.0 - singularitiesPrimary[k]) * height
                                && y < (1.0 - singularitiesPrimary[k]) * height) {
                            double before = Math.min(Math.max((singularitiesPrimary[k + 1] - rangeMin) * xFactor, viewWidth * -1000.0), viewWidth * 1000.0);
                            double after = Math.min(Math.max((singularitiesPrimary[k + 2] - rangeMin) * xFactor, viewWidth * -1000.0), viewWidth * 1000.0);
                            // As above, the cast applies only to the factor before the
                            // multiplication by height.
                            float singY = (float) (1.0 - singularitiesPrimary[k]) * height;
                            if (endNaN) {
                                endNaN = false;
                            } else {
                                drawPath.moveTo(lastX, lastY);
                                drawPath.lineTo(edge, lastY);
                                drawPath.lineTo(edge, singY);
                                drawPath.lineTo((float) before, singY);
                                drawPath.lineTo(lastX, lastY);
                            }
                            // A NaN x after the singularity suppresses the right half and carries
                            // the gap forward, mirroring the width-oriented case.
                            if (Double.isNaN(x)) {
                                endNaN = true;
                            } else {
                                drawPath.moveTo((float) after, singY);
                                drawPath.lineTo(edge, singY);
                                drawPath.lineTo(edge, y);
                                drawPath.lineTo(x, y);
                                drawPath.lineTo((float) after, singY);
                            }
                            k = k + 3;
                            if (k >= singularitiesPrimary.length) {
                                checkSingularity = false;
                            }
                        } else if (!endNaN) {
                            drawPath.moveTo(lastX, lastY);
                            drawPath.lineTo(edge, lastY);
                            drawPath.lineTo(edge, y);
                            drawPath.lineTo(x, y);
                            drawPath.lineTo(lastX, lastY);
                        }
                        lastX = x;
                        lastY = y;
                    }
                } else {
                    for (int j = 1; j < count; j++) {
                        float y = (float) (height - j * step);
                        float x = (float) Math.max((series1[j] - rangeMin) * xFactor, viewWidth * -1000.0);
                        x = (float) Math.min(x, viewWidth * 1000.0);
                        drawPath.moveTo(lastX, lastY);
                        drawPath.lineTo(edge, lastY);
                        drawPath.lineTo(edge, y);
                        drawPath.lineTo(x, y);
                        drawPath.lineTo(lastX, lastY);
                        lastY = y;
                        lastX = x;
                    }
                }
            }
            // All quads of the series are filled in one call with the fill paint of the series.
            canvas.drawPath(drawPath, bandPaint1Fill);
        }

        if (inequalitySecond != null && showSeriesB) {
            drawPath.rewind();
            for (int i = 0; i < inequalitySecond.length; i++) {
                int flag = 0;
                for (int j = 0; j < inequalitySecond[i].length; j++) {
                    if (flag != 0 || Double.isNaN(inequalitySecond[i][j])) {
                        flag = 1;
                    } else {
                        flag = 0;
                    }
                }
                if (flag == 0) {
                    drawPath.moveTo(inequalitySecond[i][0], inequalitySecond[i][1]);
                    for (int j = 0; j < inequalitySecond[i].length; j += 2) {
                        drawPath.lineTo(inequalitySecond[i][j], inequalitySecond[i][j + 1]);
                    }
                    drawPath.lineTo(inequalitySecond[i][0], inequalitySecond[i][1]);
                }
            }
            canvas.drawPath(drawPath, bandPaint2Fill);
        }
        // The second to fifth series repeat the first series' rules with their own size,
        // orientation flag, singularity array and paint.
        if (series2 != null && series2Size != 0 && showSeriesB) {
            drawPath.rewind();
            int count = series2.length;
            if (stepG) {
                float edge;
                if (series2Size == 2) {
                    edge = -10.0F;
                } else {
                    edge = height + 10;
                }
                double step = (double) viewWidth / (count - 1);
                float lastY = (float) Math.max((domainMax - series2[0]) * yFactor, height * -1000.0);
                lastY = (float) Math.min(lastY, height * 1000.0);
                boolean endNaN = Double.isNaN(lastY);
                float lastX = 0.0F;
                if (singularitiesSecondary != null) {
                    boolean checkSingularity = true;
                    int k = 0;
                    for (int j = 1; j < count; j++) {
                        float x = (float) (j * step);
                        float y = (float) Math.max((domainMax - series2[j]) * yFactor, height * -1000.0);
                        y = (float) Math.min(y, height * 1000.0);
                        if (checkSingularity && lastX <= viewWidth * singularitiesSecondary[k]
                                && x > singularitiesSecondary[k] * viewWidth) {
                            double before = Math.min(Math.max((domainMax - singularitiesSecondary[k + 1]) * yFactor, height * -1000.0), height * 1000.0);
                            double after = Math.min(Math.max((domainMax - singularitiesSecondary[k + 2]) * yFactor, height * -1000.0), height * 1000.0);
                            float singX = (float) singularitiesSecondary[k] * viewWidth;
                            if (endNaN) {
                                endNaN = false;
                            } else {
                                drawPath.moveTo(lastX, lastY);
                                drawPath.lineTo(lastX, edge);
                                drawPath.lineTo(singX, edge);
                                drawPath.lineTo(singX, (float) before);
                                drawPath.lineTo(lastX, lastY);
                            }
                            if (Double.isNaN(y)) {
                                endNaN = true;
                            } else {
                                drawPath.moveTo(singX, (float) after);
                                drawPath.lineTo(singX, edge);
                                drawPath.lineTo(x, edge);
                                drawPath.lineTo(x, y);
                                drawPath.lineTo(singX, (float) after);
                            }
                            k = k + 3;
                            if (k >= singularitiesSecondary.length) {
                                checkSingularity = false;
                            }
                        } else if (!endNaN) {
                            drawPath.moveTo(lastX, lastY);
                            drawPath.lineTo(lastX, edge);
                            drawPath.lineTo(x, edge);
                            drawPath.lineTo(x, y);
                            drawPath.lineTo(lastX, lastY);
                        }
                        lastX = x;
                        lastY = y;
                    }
                } else {
                    for (int j = 1; j < count; j++) {
                        float x = (float) (j * step);
                        float y = (float) Math.max((domainMax - series2[j]) * yFactor, height * -1000.0);
                        y = (float) Math.min(y, height * 1000.0);
                        drawPath.moveTo(lastX, lastY);
                        drawPath.lineTo(lastX, edge);
                        drawPath.lineTo(x, edge);
                        drawPath.lineTo(x, y);
                        drawPath.lineTo(lastX, lastY);
                        lastX = x;
                        lastY = y;
                    }
                }
            } else {
                float edge;
                if (series2Size == 2) {
                    edge = viewWidth + 10;
                } else {
                    edge = -10.0F;
                }
                double step = (double) height / (count - 1);
                float lastY = height;
                float lastX = (float) Math.max((series2[0] - rangeMin) * xFactor, viewWidth * -1000.0);
                lastX = (float) Math.min(lastX, viewWidth * 1000.0);
                boolean endNaN = Double.isNaN(lastX);
                if (singularitiesSecondary != null) {
                    boolean checkSingularity = true;
                    int k = 0;
                    for (int j = 1; j < count; j++) {
                        float y = (float) (height - j * step);
                        float x = (float) Math.max((series2[j] - rangeMin) * xFactor, viewWidth * -1000.0);
                        x = (float) Math.min(x, viewWidth * 1000.0);
                        if (checkSingularity && lastY >= (1.0 - singularitiesSecondary[k]) * height
                                && y < (1.0 - singularitiesSecondary[k]) * height) {
                            double before = Math.min(Math.max((singularitiesSecondary[k + 1] - rangeMin) * xFactor, viewWidth * -1000.0), viewWidth * 1000.0);
                            double after = Math.min(Math.max((singularitiesSecondary[k + 2] - rangeMin) * xFactor, viewWidth * -1000.0), viewWidth * 1000.0);
                            float singY = (float) (1.0 - singularitiesSecondary[k]) * height;
                            if (endNaN) {
                                endNaN = false;
                            } else {
                                drawPath.moveTo(lastX, lastY);
                                drawPath.lineTo(edge, lastY);
                                drawPath.lineTo(edge, singY);
                                drawPath.lineTo((float) before, singY);
                                drawPath.lineTo(lastX, lastY);
                            }
                            if (Double.isNaN(x)) {
                                endNaN = true;
                            } else {
                                drawPath.moveTo((float) after, singY);
                                drawPath.lineTo(edge, singY);
                                drawPath.lineTo(edge, y);
                                drawPath.lineTo(x, y);
                                drawPath.lineTo((float) after, singY);
                            }
                            k = k + 3;
                            if (k >= singularitiesSecondary.length) {
                                checkSingularity = false;
                            }
                        } else if (!endNaN) {
                            drawPath.moveTo(lastX, lastY);
                            drawPath.lineTo(edge, lastY);
                            drawPath.lineTo(edge, y);
                            drawPath.lineTo(x, y);
                            drawPath.lineTo(lastX, lastY);
                        }
                        lastX = x;
                        lastY = y;
                    }
                } else {
                    for (int j = 1; j < count; j++) {
                        float y = (float) (height - j * step);
                        float x = (float) Math.max((series2[j] - rangeMin) * xFactor, viewWidth * -1000.0);
                        x = (float) Math.min(x, viewWidth * 1000.0);
                        drawPath.moveTo(lastX, lastY);
                        drawPath.lineTo(edge, lastY);
                        drawPath.lineTo(edge, y);
                        drawPath.lineTo(x, y);
                        drawPath.lineTo(lastX, lastY);
                        lastY = y;
                        lastX = x;
                    }
                }
            }
            canvas.drawPath(drawPath, bandPaint2Fill);
        }
        if (inequalityThird != null && showSeriesC) {
            drawPath.rewind();
            for (int i = 0; i < inequalityThird.length; i++) {
                int flag = 0;
                for (int j = 0; j < inequalityThird[i].length; j++) {
                    if (flag != 0 || Double.isNaN(inequalityThird[i][j])) {
                        flag = 1;
                    } else {
                        flag = 0;
                    }
                }
                if (flag == 0) {
                    drawPath.moveTo(inequalityThird[i][0], inequalityThird[i][1]);
                    for (int j = 0; j < inequalityThird[i].length; j += 2) {
                        drawPath.lineTo(inequalityThird[i][j], inequalityThird[i][j + 1]);
                    }
                    drawPath.lineTo(inequalityThird[i][0], inequalityThird[i][1]);
                }
            }
            canvas.drawPath(drawPath, bandPaint3Fill);
        }
        if (series3 != null && series3Size != 0 && showSeriesC) {
            drawPath.rewind();
            int count = series3.length;
            if (stepH) {
                float edge;
                if (series3Size == 2) {
                    edge = -10.0F;
                } else {
                    edge = height + 10;
                }
                double step = (double) viewWidth / (count - 1);
                float lastY = (float) Math.max((domainMax - series3[0]) * yFactor, height * -1000.0);
                lastY = (float) Math.min(lastY, height * 1000.0);
                boolean endNaN = Double.isNaN(lastY);
                float lastX = 0.0F;
                if (singularitiesTertiary != null) {
                    boolean checkSingularity = true;
                    int k = 0;
                    for (int j = 1; j < count; j++) {
                        float x = (float) (j * step);
                        float y = (float) Math.max((domainMax - series3[j]) * yFactor, height * -1000.0);
                        y = (float) Math.min(y, height * 1000.0);
                        if (checkSingularity && lastX <= viewWidth * singularitiesTertiary[k]
                                && x > singularitiesTertiary[k] * viewWidth) {
                            double before = Math.min(Math.max((domainMax - singularitiesTertiary[k + 1]) * yFactor, height * -1000.0), height * 1000.0);
                            double after = Math.min(Math.max((domainMax - singularitiesTertiary[k + 2]) * yFactor, height * -1000.0), height * 1000.0);
                            float singX = (float) singularitiesTertiary[k] * viewWidth;
                            if (endNaN) {
                                endNaN = false;
                            } else {
                                drawPath.moveTo(lastX, lastY);
                                drawPath.lineTo(lastX, edge);
                                drawPath.lineTo(singX, edge);
                                drawPath.lineTo(singX, (float) before);
                                drawPath.lineTo(lastX, lastY);
                            }
                            if (Double.isNaN(y)) {
                                endNaN = true;
                            } else {
                                drawPath.moveTo(singX, (float) after);
                                drawPath.lineTo(singX, edge);
                                drawPath.lineTo(x, edge);
                                drawPath.lineTo(x, y);
                                drawPath.lineTo(singX, (float) after);
                            }
                            k = k + 3;
                            if (k >= singularitiesTertiary.length) {
                                checkSingularity = false;
                            }
                        } else if (!endNaN) {
                            drawPath.moveTo(lastX, lastY);
                            drawPath.lineTo(lastX, edge);
                            drawPath.lineTo(x, edge);
                            drawPath.lineTo(x, y);
                            drawPath.lineTo(lastX, lastY);
                        }
                        lastX = x;
                        lastY = y;
                    }
                } else {
                    for (int j = 1; j < count; j++) {
                        float x = (float) (j * step);
                        float y = (float) Math.max((domainMax - series3[j]) * yFactor, height * -1000.0);
                        y = (float) Math.min(y, height * 1000.0);
                        drawPath.moveTo(lastX, lastY);
                        drawPath.lineTo(lastX, edge);
                        drawPath.lineTo(x, edge);
                        drawPath.lineTo(x, y);
                        drawPath.lineTo(lastX, lastY);
                        lastX = x;
                        lastY = y;
                    }
                }
            } else {
                float edge;
                if (series3Size == 2) {
                    edge = viewWidth + 10;
                } else {
                    edge = -10.0F;
                }
                double step = (double) height / (count - 1);
                float lastY = height;
                float lastX = (float) Math.max((series3[0] - rangeMin) * xFactor, viewWidth * -1000.0);
                lastX = (float) Math.min(lastX, viewWidth * 1000.0);
                boolean endNaN = Double.isNaN(lastX);
                if (singularitiesTertiary != null) {
                    boolean checkSingularity = true;
                    int k = 0;
                    for (int j = 1; j < count; j++) {
                        float y = (float) (height - j * step);
                        float x = (float) Math.max((series3[j] - rangeMin) * xFactor, viewWidth * -1000.0);
                        x = (float) Math.min(x, viewWidth * 1000.0);
                        if (checkSingularity && lastY >= (1.0 - singularitiesTertiary[k]) * height
                                && y < (1.0 - singularitiesTertiary[k]) * height) {
                            double before = Math.min(Math.max((singularitiesTertiary[k + 1] - rangeMin) * xFactor, viewWidth * -1000.0), viewWidth * 1000.0);
                            double after = Math.min(Math.max((singularitiesTertiary[k + 2] - rangeMin) * xFactor, viewWidth * -1000.0), viewWidth * 1000.0);
                            float singY = (float) (1.0 - singularitiesTertiary[k]) * height;
                            if (endNaN) {
                                endNaN = false;
                            } else {
                                drawPath.moveTo(lastX, lastY);
                                drawPath.lineTo(edge, lastY);
                                drawPath.lineTo(edge, singY);
                                drawPath.lineTo((float) before, singY);
                                drawPath.lineTo(lastX, lastY);
                            }
                            if (Double.isNaN(x)) {
                                endNaN = true;
                            } else {
                                drawPath.moveTo((float) after, singY);
                                drawPath.lineTo(edge, singY);
                                drawPath.lineTo(edge, y);
                                drawPath.lineTo(x, y);
                                drawPath.lineTo((float) after, singY);
                            }
                            k = k + 3;
                            if (k >= singularitiesTertiary.length) {
                                checkSingularity = false;
                            }
                        } else if (!endNaN) {
                            drawPath.moveTo(lastX, lastY);
                            drawPath.lineTo(edge, lastY);
                            drawPath.lineTo(edge, y);
                            drawPath.lineTo(x, y);
                            drawPath.lineTo(lastX, lastY);
                        }
                        lastX = x;
                        lastY = y;
                    }
                } else {
                    for (int j = 1; j < count; j++) {
                        float y = (float) (height - j * step);
                        float x = (float) Math.max((series3[j] - rangeMin) * xFactor, viewWidth * -1000.0);
                        x = (float) Math.min(x, viewWidth * 1000.0);
                        drawPath.moveTo(lastX, lastY);
                        drawPath.lineTo(edge, lastY);
                        drawPath.lineTo(edge, y);
                        drawPath.lineTo(x, y);
                        drawPath.lineTo(lastX, lastY);
                        lastY = y;
                        lastX = x;
                    }
                }
            }
            canvas.drawPath(drawPath, bandPaint3Fill);
        }
        if (inequalityFourth != null && showSeriesD) {
            drawPath.rewind();
            for (int i = 0; i < inequalityFourth.length; i++) {
                int flag = 0;
                for (int j = 0; j < inequalityFourth[i].length; j++) {
                    if (flag != 0 || Double.isNaN(inequalityFourth[i][j])) {
                        flag = 1;
                    } else {
                        flag = 0;
                    }
                }
                if (flag == 0) {
                    drawPath.moveTo(inequalityFourth[i][0], inequalityFourth[i][1]);
                    for (int j = 0; j < inequalityFourth[i].length; j += 2) {
                        drawPath.lineTo(inequalityFourth[i][j], inequalityFourth[i][j + 1]);
                    }
                    drawPath.lineTo(inequalityFourth[i][0], inequalityFourth[i][1]);
                }
            }
            canvas.drawPath(drawPath, bandPaint4Fill);
        }
        if (series4 != null && series4Size != 0 && showSeriesD) {
            drawPath.rewind();
            int count = series4.length;
            if (stepI) {
                float edge;
                if (series4Size == 2) {
                    edge = -10.0F;
                } else {
                    edge = height + 10;
                }
                double step = (double) viewWidth / (count - 1);
                float lastY = (float) Math.max((domainMax - series4[0]) * yFactor, height * -1000.0);
                lastY = (float) Math.min(lastY, height * 1000.0);
                boolean endNaN = Double.isNaN(lastY);
                float lastX = 0.0F;
                if (singularitiesQuaternary != null) {
                    boolean checkSingularity = true;
                    int k = 0;
                    for (int j = 1; j < count; j++) {
                        float x = (float) (j * step);
                        float y = (float) Math.max((domainMax - series4[j]) * yFactor, height * -1000.0);
                        y = (float) Math.min(y, height * 1000.0);
                        if (checkSingularity && lastX <= viewWidth * singularitiesQuaternary[k]
                                && x > singularitiesQuaternary[k] * viewWidth) {
                            double before = Math.min(Math.max((domainMax - singularitiesQuaternary[k + 1]) * yFactor, height * -1000.0), height * 1000.0);
                            double after = Math.min(Math.max((domainMax - singularitiesQuaternary[k + 2]) * yFactor, height * -1000.0), height * 1000.0);
                            float singX = (float) singularitiesQuaternary[k] * viewWidth;
                            if (endNaN) {
                                endNaN = false;
                            } else {
                                drawPath.moveTo(lastX, lastY);
                                drawPath.lineTo(lastX, edge);
                                drawPath.lineTo(singX, edge);
                                drawPath.lineTo(singX, (float) before);
                                drawPath.lineTo(lastX, lastY);
                            }
                            if (Double.isNaN(y)) {
                                endNaN = true;
                            } else {
                                drawPath.moveTo(singX, (float) after);
                                drawPath.lineTo(singX, edge);
                                drawPath.lineTo(x, edge);
                                drawPath.lineTo(x, y);
                                drawPath.lineTo(singX, (float) after);
                            }
                            k = k + 3;
                            if (k >= singularitiesQuaternary.length) {
                                checkSingularity = false;
                            }
                        } else if (!endNaN) {
                            drawPath.moveTo(lastX, lastY);
                            drawPath.lineTo(lastX, edge);
                            drawPath.lineTo(x, edge);
                            drawPath.lineTo(x, y);
                            drawPath.lineTo(lastX, lastY);
                        }
                        lastX = x;
                        lastY = y;
                    }
                } else {
                    for (int j = 1; j < count; j++) {
                        float x = (float) (j * step);
                        float y = (float) Math.max((domainMax - series4[j]) * yFactor, height * -1000.0);
                        y = (float) Math.min(y, height * 1000.0);
                        drawPath.moveTo(lastX, lastY);
                        drawPath.lineTo(lastX, edge);
                        drawPath.lineTo(x, edge);
                        drawPath.lineTo(x, y);
                        drawPath.lineTo(lastX, lastY);
                        lastX = x;
                        lastY = y;
                    }
                }
            } else {
                float edge;
                if (series4Size == 2) {
                    edge = viewWidth + 10;
                } else {
                    edge = -10.0F;
                }
                double step = (double) height / (count - 1);
                float lastY = height;
                float lastX = (float) Math.max((series4[0] - rangeMin) * xFactor, viewWidth * -1000.0);
                lastX = (float) Math.min(lastX, viewWidth * 1000.0);
                boolean endNaN = Double.isNaN(lastX);
                if (singularitiesQuaternary != null) {
                    boolean checkSingularity = true;
                    int k = 0;
                    for (int j = 1; j < count; j++) {
                        float y = (float) (height - j * step);
                        float x = (float) Math.max((series4[j] - rangeMin) * xFactor, viewWidth * -1000.0);
                        x = (float) Math.min(x, viewWidth * 1000.0);
                        if (checkSingularity && lastY >= (1.0 - singularitiesQuaternary[k]) * height
                                && y < (1.0 - singularitiesQuaternary[k]) * height) {
                            double before = Math.min(Math.max((singularitiesQuaternary[k + 1] - rangeMin) * xFactor, viewWidth * -1000.0), viewWidth * 1000.0);
                            double after = Math.min(Math.max((singularitiesQuaternary[k + 2] - rangeMin) * xFactor, viewWidth * -1000.0), viewWidth * 1000.0);
                            float singY = (float) (1.0 - singularitiesQuaternary[k]) * height;
                            if (endNaN) {
                                endNaN = false;
                            } else {
                                drawPath.moveTo(lastX, lastY);
                                drawPath.lineTo(edge, lastY);
                                drawPath.lineTo(edge, singY);
                                drawPath.lineTo((float) before, singY);
                                drawPath.lineTo(lastX, lastY);
                            }
                            if (Double.isNaN(x)) {
                                endNaN = true;
                            } else {
                                drawPath.moveTo((float) after, singY);
                                drawPath.lineTo(edge, singY);
                                drawPath.lineTo(edge, y);
                                drawPath.lineTo(x, y);
                                drawPath.lineTo((float) after, singY);
                            }
                            k = k + 3;
                            if (k >= singularitiesQuaternary.length) {
                                checkSingularity = false;
                            }
                        } else if (!endNaN) {
                            drawPath.moveTo(lastX, lastY);
                            drawPath.lineTo(edge, lastY);
                            drawPath.lineTo(edge, y);
                            drawPath.lineTo(x, y);
                            drawPath.lineTo(lastX, lastY);
                        }
                        lastX = x;
                        lastY = y;
                    }
                } else {
                    for (int j = 1; j < count; j++) {
                        float y = (float) (height - j * step);
                        float x = (float) Math.max((series4[j] - rangeMin) * xFactor, viewWidth * -1000.0);
                        x = (float) Math.min(x, viewWidth * 1000.0);
                        drawPath.moveTo(lastX, lastY);
                        drawPath.lineTo(edge, lastY);
                        drawPath.lineTo(edge, y);
                        drawPath.lineTo(x, y);
                        drawPath.lineTo(lastX, lastY);
                        lastY = y;
                        lastX = x;
                    }
                }
            }
            canvas.drawPath(drawPath, bandPaint4Fill);
        }
        if (inequalityFifth != null && showSeriesE) {
            drawPath.rewind();
            for (int i = 0; i < inequalityFifth.length; i++) {
                int flag = 0;
                for (int j = 0; j < inequalityFifth[i].length; j++) {
                    if (flag != 0 || Double.isNaN(inequalityFifth[i][j])) {
                        flag = 1;
                    } else {
                        flag = 0;
                    }
                }
                if (flag == 0) {
                    drawPath.moveTo(inequalityFifth[i][0], inequalityFifth[i][1]);
                    for (int j = 0; j < inequalityFifth[i].length; j += 2) {
                        drawPath.lineTo(inequalityFifth[i][j], inequalityFifth[i][j + 1]);
                    }
                    drawPath.lineTo(inequalityFifth[i][0], inequalityFifth[i][1]);
                }
            }
            canvas.drawPath(drawPath, bandPaint5Fill);
        }
        // For points, sampleCount takes the role that the size fields play for the other series.
        if (points != null && sampleCount != 0 && showSeriesE) {
            drawPath.rewind();
            int count = points.length;
            if (stepJ) {
                float edge;
                if (sampleCount == 2) {
                    edge = -10.0F;
                } else {
                    edge = height + 10;
                }
                double step = (double) viewWidth / (count - 1);
                float lastY = (float) Math.max((domainMax - points[0]) * yFactor, height * -1000.0);
                lastY = (float) Math.min(lastY, height * 1000.0);
                boolean endNaN = Double.isNaN(lastY);
                float lastX = 0.0F;
                if (singularitiesQuinary != null) {
                    boolean checkSingularity = true;
                    int k = 0;
                    for (int j = 1; j < count; j++) {
                        float x = (float) (j * step);
                        float y = (float) Math.max((domainMax - points[j]) * yFactor, height * -1000.0);
                        y = (float) Math.min(y, height * 1000.0);
                        if (checkSingularity && lastX <= viewWidth * singularitiesQuinary[k]
                                && x > singularitiesQuinary[k] * viewWidth) {
                            double before = Math.min(Math.max((domainMax - singularitiesQuinary[k + 1]) * yFactor, height * -1000.0), height * 1000.0);
                            double after = Math.min(Math.max((domainMax - singularitiesQuinary[k + 2]) * yFactor, height * -1000.0), height * 1000.0);
                            float singX = (float) singularitiesQuinary[k] * viewWidth;
                            if (endNaN) {
                                endNaN = false;
                            } else {
                                drawPath.moveTo(lastX, lastY);
                                drawPath.lineTo(lastX, edge);
                                drawPath.lineTo(singX, edge);
                                drawPath.lineTo(singX, (float) before);
                                drawPath.lineTo(lastX, lastY);
                            }
                            if (Double.isNaN(y)) {
                                endNaN = true;
                            } else {
                                drawPath.moveTo(singX, (float) after);
                                drawPath.lineTo(singX, edge);
                                drawPath.lineTo(x, edge);
                                drawPath.lineTo(x, y);
                                drawPath.lineTo(singX, (float) after);
                            }
                            k = k + 3;
                            if (k >= singularitiesQuinary.length) {
                                checkSingularity = false;
                            }
                        } else if (!endNaN) {
                            drawPath.moveTo(lastX, lastY);
                            drawPath.lineTo(lastX, edge);
                            drawPath.lineTo(x, edge);
                            drawPath.lineTo(x, y);
                            drawPath.lineTo(lastX, lastY);
                        }
                        lastX = x;
                        lastY = y;
                    }
                } else {
                    for (int j = 1; j < count; j++) {
                        float x = (float) (j * step);
                        float y = (float) Math.max((domainMax - points[j]) * yFactor, height * -1000.0);
                        y = (float) Math.min(y, height * 1000.0);
                        drawPath.moveTo(lastX, lastY);
                        drawPath.lineTo(lastX, edge);
                        drawPath.lineTo(x, edge);
                        drawPath.lineTo(x, y);
                        drawPath.lineTo(lastX, lastY);
                        lastX = x;
                        lastY = y;
                    }
                }
            } else {
                float edge;
                if (sampleCount == 2) {
                    edge = viewWidth + 10;
                } else {
                    edge = -10.0F;
                }
                double step = (double) height / (count - 1);
                float lastY = height;
                float lastX = (float) Math.max((points[0] - rangeMin) * xFactor, viewWidth * -1000.0);
                lastX = (float) Math.min(lastX, viewWidth * 1000.0);
                boolean endNaN = Double.isNaN(lastX);
                if (singularitiesQuinary != null) {
                    boolean checkSingularity = true;
                    int k = 0;
                    for (int j = 1; j < count; j++) {
                        float y = (float) (height - j * step);
                        float x = (float) Math.max((points[j] - rangeMin) * xFactor, viewWidth * -1000.0);
                        x = (float) Math.min(x, viewWidth * 1000.0);
                        if (checkSingularity && lastY >= (1.0 - singularitiesQuinary[k]) * height
                                && y < (1.0 - singularitiesQuinary[k]) * height) {
                            double before = Math.min(Math.max((singularitiesQuinary[k + 1] - rangeMin) * xFactor, viewWidth * -1000.0), viewWidth * 1000.0);
                            double after = Math.min(Math.max((singularitiesQuinary[k + 2] - rangeMin) * xFactor, viewWidth * -1000.0), viewWidth * 1000.0);
                            float singY = (float) (1.0 - singularitiesQuinary[k]) * height;
                            if (endNaN) {
                                endNaN = false;
                            } else {
                                drawPath.moveTo(lastX, lastY);
                                drawPath.lineTo(edge, lastY);
                                drawPath.lineTo(edge, singY);
                                drawPath.lineTo((float) before, singY);
                                drawPath.lineTo(lastX, lastY);
                            }
                            if (Double.isNaN(x)) {
                                endNaN = true;
                            } else {
                                drawPath.moveTo((float) after, singY);
                                drawPath.lineTo(edge, singY);
                                drawPath.lineTo(edge, y);
                                drawPath.lineTo(x, y);
                                drawPath.lineTo((float) after, singY);
                            }
                            k = k + 3;
                            if (k >= singularitiesQuinary.length) {
                                checkSingularity = false;
                            }
                        } else if (!endNaN) {
                            drawPath.moveTo(lastX, lastY);
                            drawPath.lineTo(edge, lastY);
                            drawPath.lineTo(edge, y);
                            drawPath.lineTo(x, y);
                            drawPath.lineTo(lastX, lastY);
                        }
                        lastX = x;
                        lastY = y;
                    }
                } else {
                    for (int j = 1; j < count; j++) {
                        float y = (float) (height - j * step);
                        float x = (float) Math.max((points[j] - rangeMin) * xFactor, viewWidth * -1000.0);
                        x = (float) Math.min(x, viewWidth * 1000.0);
                        drawPath.moveTo(lastX, lastY);
                        drawPath.lineTo(edge, lastY);
                        drawPath.lineTo(edge, y);
                        drawPath.lineTo(x, y);
                        drawPath.lineTo(lastX, lastY);
                        lastY = y;
                        lastX = x;
                    }
                }
            }
            canvas.drawPath(drawPath, bandPaint5Fill);
        }

        // Size 0 draws the series as an open polyline rather than a band.
        if (series1 != null && series1Size == 0 && showSeriesA) {
            drawPath.rewind();
            int count = series1.length;
            if (stepF) {
                double step = (double) viewWidth / (count - 1);
                float firstY = (float) Math.max((domainMax - series1[0]) * yFactor, height * -1000.0);
                firstY = (float) Math.min(firstY, height * 1000.0);
                boolean endNaN;
                // A NaN start leaves the path without a starting point. endNaN then keeps lines
                // from being drawn until a singularity restart supplies a new moveTo.
                if (Double.isNaN(firstY)) {
                    endNaN = true;
                } else {
                    drawPath.moveTo(0.0F, firstY);
                    endNaN = false;
                }
                // With highlighting on, segments are drawn straight onto the canvas instead of
                // into drawPath, and singularities are not split here.
                if (highlightEnabled) {
                    // The line is broken at the hovered point so that it passes through it
                    float lastY = firstY;
                    float lastX = 0.0F;
                    for (int j = 1; j < count; j++) {
                        float x = (float) (j * step);
                        float y = (float) Math.max((domainMax - series1[j]) * yFactor, height * -1000.0);
                        y = (float) Math.min(y, height * 1000.0);
                        // hoverValue is a fraction of the width and hoverFrac is a fraction of the
                        // height from the bottom. The step containing the hover x is split into
                        // two lines meeting at the hovered point.
                        if (viewWidth * hoverValue > lastX && viewWidth * hoverValue < x) {
                            canvas.drawLine(lastX, lastY, viewWidth * hoverValue, height * (1.0F - hoverFrac), bandPaint1);
                            lastX = viewWidth * hoverValue;
                            lastY = height * (1.0F - hoverFrac);
                        }
                        canvas.drawLine(lastX, lastY, x, y, bandPaint1);
                        lastX = x;
                        lastY = y;
                    }
                } else if (singularitiesPrimary != null) {
                    boolean checkSingularity = true;
                    float lastX = 0.0F;
                    int k = 0;
                    for (int j = 1; j < count; j++) {
                        float x = (float) (j * step);
                        float y = (float) Math.max((domainMax - series1[j]) * yFactor, height * -1000.0);
                        y = (float) Math.min(y, height * 1000.0);
                        if (checkSingularity && lastX <= viewWidth * singularitiesPrimary[k]
                                && x > singularitiesPrimary[k] * viewWidth) {
                            double before = Math.min(Math.max((domainMax - singularitiesPrimary[k + 1]) * yFactor, height * -1000.0), height * 1000.0);
                            double after = Math.min(Math.max((domainMax - singularitiesPrimary[k + 2]) * yFactor, height * -1000.0), height * 1000.0);
                            if (endNaN) {
                                endNaN = false;
                            } else {
                                // The line is finished at the singularity with the before value.
                                // The moveTo that follows starts a new contour at the after value,
                                // so no vertical jump is drawn across it.
                                drawPath.lineTo((float) singularitiesPrimary[k] * viewWidth, (float) before);
                            }
                            drawPath.moveTo((float) singularitiesPrimary[k] * viewWidth, (float) after);
                            if (Double.isNaN(y)) {
                                endNaN = true;
                            } else {
                                drawPath.lineTo(x, y);
                            }
                            k = k + 3;
                            if (k >= singularitiesPrimary.length) {
                                checkSingularity = false;
                            }
                        } else if (!endNaN) {
                            // Ordinary steps extend the current contour only while the previous
                            // point was defined.
                            drawPath.lineTo(x, y);
                        }
                        lastX = x;
                    }
                } else {
                    // Without singularities every sample is joined. A NaN coordinate is passed to
                    // lineTo as it is.
                    for (int j = 1; j < count; j++) {
                        float y = (float) Math.max((domainMax - series1[j]) * yFactor, height * -1000.0);
                        y = (float) Math.min(y, height * 1000.0);
                        drawPath.lineTo((float) (j * step), y);
                    }
                }
            } else {
                double step = (double) height / (count - 1);
                float lastY = height;
                float firstX = (float) Math.max((series1[0] - rangeMin) * xFactor, viewWidth * -1000.0);
                firstX = (float) Math.min(firstX, viewWidth * 1000.0);
                boolean endNaN;
                if (Double.isNaN(firstX)) {
                    endNaN = true;
                } else {
                    // In the height orientation the line starts at the bottom edge.
                    drawPath.moveTo(firstX, lastY);
                    endNaN = false;
                }
                if (singularitiesPrimary != null) {
                    boolean checkSingularity = true;
                    int k = 0;
                    for (int j = 1; j < count; j++) {
                        float y = (float) (height - j * step);
                        float x = (float) Math.max((series1[j] - rangeMin) * xFactor, viewWidth * -1000.0);
                        x = (float) Math.min(x, viewWidth * 1000.0);
                        if (checkSingularity && lastY >= (1.0 - singularitiesPrimary[k]) * height
                                && y < (1.0 - singularitiesPrimary[k]) * height) {
                            double before = Math.min(Math.max((singularitiesPrimary[k + 1] - rangeMin) * xFactor, viewWidth * -1000.0), viewWidth * 1000.0);
                            double after = Math.min(Math.max((singularitiesPrimary[k + 2] - rangeMin) * xFactor, viewWidth * -1000.0), viewWidth * 1000.0);
                            if (endNaN) {
                                endNaN = false;
                            } else {
                                // The contour ends at the singularity height with the before x and
                                // restarts there with the after x.
                                drawPath.lineTo((float) before, (float) (1.0 - singularitiesPrimary[k]) * height);
                            }
                            drawPath.moveTo((float) after, (float) (1.0 - singularitiesPrimary[k]) * height);
                            if (Double.isNaN(x)) {
                                endNaN = true;
                            } else {
                                drawPath.lineTo(x, y);
                            }
                            k = k + 3;
                            if (k >= singularitiesPrimary.length) {
                                checkSingularity = false;
                            }
                        } else if (!endNaN) {
                            drawPath.lineTo(x, y);
                        }
                        lastY = y;
                    }
                } else {
                    for (int j = 1; j < count; j++) {
                        float x = (float) Math.max((series1[j] - rangeMin) * xFactor, viewWidth * -1000.0);
                        x = (float) Math.min(x, viewWidth * 1000.0);
                        drawPath.lineTo(x, (float) (height - j * step));
                    }
                }
            }
            // Drawn with the stroke paint, after all fills.
            canvas.drawPath(drawPath, bandPaint1);
        }
        if (series1 != null && showPoints && showSeriesA) {
            // Shades the area between the curve and the base line inside the selected range
            firstPoint = true;
            inSegment = false;
            int count = series1.length;
            // The width is cast to float before the division, unlike the band code, so the spacing
            // can differ slightly in low-order digits.
            double step = (float) viewWidth / (count - 1);
            // These y values are not clamped, unlike the band and line code.
            float lastY = (float) ((domainMax - series1[0]) * yFactor);
            float lastX = 0.0F;
            for (int i = 1; i < count; i++) {
                float x = (float) (i * step);
                float y = (float) ((domainMax - series1[i]) * yFactor);
                // A step is shaded only when both of its samples are defined.
                if (!Double.isNaN(series1[i - 1]) && !Double.isNaN(series1[i])) {
                    // rangeStart and rangeEnd are fractions of the width. Only steps lying
                    // completely inside the range are shaded in full.
                    if (lastX > rangeStart * viewWidth && x < rangeEnd * viewWidth) {
                        if (firstPoint) {
                            // On the first step inside the range, the gap from rangeStart to that
                            // step is shaded as an extra piece. Its height at the range start is
                            // lastFracF, a fraction from the bottom. NaN skips it, and it is also
                            // skipped when the range begins before the second sample.
                            if (!Double.isNaN(lastFracF) && i > 1) {
                                pointA1.x = (int) (viewWidth * rangeStart);
                                // baseFraction is the level of the base line as a fraction of the
                                // height from the bottom. Every shaded piece has two corners on
                                // that line.
                                pointA1.y = (int) (height * (1.0 - baseFraction));
                                pointA2.x = (int) (viewWidth * rangeStart);
                                pointA2.y = (int) (height * (1.0 - lastFracF));
                                pointB1.x = (int) lastX;
                                pointB1.y = (int) lastY;
                                pointB2.x = (int) lastX;
                                pointB2.y = (int) (height * (1.0 - baseFraction));
                                // The four corners are passed to setPath in fields, not as
                                // arguments. They must all be set before each call.
                                setPath(canvas);
                            }
                            firstPoint = false;
                            inSegment = true;
                        }
                        // Corners run base, curve at lastX, curve at x, then base again.
                        pointA1.x = (int) lastX;
                        pointA1.y = (int) (height * (1.0 - baseFraction));
                        pointA2.x = (int) lastX;
                        pointA2.y = (int) lastY;
                        pointB1.x = (int) x;
                        pointB1.y = (int) y;
                        pointB2.x = (int) x;
                        pointB2.y = (int) (height * (1.0 - baseFraction));
                        setPath(canvas);
                    } else if (inSegment) {
                        // On the first step leaving the range, the gap up to rangeEnd is shaded
                        // using lastFracG. NaN skips it, and it is also skipped on the last step.
                        if (!Double.isNaN(lastFracG) && i < series1.length - 1) {
                            pointA1.x = (int) lastX;
                            pointA1.y = (int) (height * (1.0 - baseFraction));
                            pointA2.x = (int) lastX;
                            pointA2.y = (int) lastY;
                            pointB1.x = (int) (viewWidth * rangeEnd);
                            pointB1.y = (int) (height * (1.0 - lastFracG));
                            pointB2.x = (int) (viewWidth * rangeEnd);
                            pointB2.y = (int) (height * (1.0 - baseFraction));
                            setPath(canvas);
                        }
                        // After leaving the range, firstPoint stays false. A later return into the
                        // range therefore gets no leading partial piece.
                        inSegment = false;
                    }
                }
                // The previous point advances even for skipped steps, so shading resumes from the
                // correct sample.
                lastX = x;
                lastY = y;
            }
        }
        if (series2 != null && series2Size == 0 && showSeriesB) {
            drawPath.rewind();
            int count = series2.length;
            if (stepG) {
                double step = (double) viewWidth / (count - 1);
                float firstY = (float) Math.max((domainMax - series2[0]) * yFactor, height * -1000.0);
                firstY = (float) Math.min(firstY, height * 1000.0);
                boolean endNaN;
                if (Double.isNaN(firstY)) {
                    endNaN = true;
                } else {
                    drawPath.moveTo(0.0F, firstY);
                    endNaN = false;
                }
                if (singularitiesSecondary != null) {
                    boolean checkSingularity = true;
                    float lastX = 0.0F;
                    int k = 0;
                    for (int j = 1; j < count; j++) {
                        float x = (float) (j * step);
                        float y = (float) Math.max((domainMax - series2[j]) * yFactor, height * -1000.0);
                        y = (float) Math.min(y, height * 1000.0);
                        if (checkSingularity && lastX <= viewWidth * singularitiesSecondary[k]
                                && x > singularitiesSecondary[k] * viewWidth) {
                            double before = Math.min(Math.max((domainMax - singularitiesSecondary[k + 1]) * yFactor, height * -1000.0), height * 1000.0);
                            double after = Math.min(Math.max((domainMax - singularitiesSecondary[k + 2]) * yFactor, height * -1000.0), height * 1000.0);
                            if (endNaN) {
                                endNaN = false;
                            } else {
                                drawPath.lineTo((float) singularitiesSecondary[k] * viewWidth, (float) before);
                            }
                            drawPath.moveTo((float) singularitiesSecondary[k] * viewWidth, (float) after);
                            if (Double.isNaN(y)) {
                                endNaN = true;
                            } else {
                                drawPath.lineTo(x, y);
                            }
                            k = k + 3;
                            if (k >= singularitiesSecondary.length) {
                                checkSingularity = false;
                            }
                        } else if (!endNaN) {
                            drawPath.lineTo(x, y);
                        }
                        lastX = x;
                    }
                } else {
                    for (int j = 1; j < count; j++) {
                        float y = (float) Math.max((domainMax - series2[j]) * yFactor, height * -1000.0);
                        y = (float) Math.min(y, height * 1000.0);
                        drawPath.lineTo((float) (j * step), y);
                    }
                }
            } else {
                double step = (double) height / (count - 1);
                float lastY = height;
                float firstX = (float) Math.max((series2[0] - rangeMin) * xFactor, viewWidth * -1000.0);
                firstX = (float) Math.min(firstX, viewWidth * 1000.0);
                boolean endNaN;
                if (Double.isNaN(firstX)) {
                    endNaN = true;
                } else {
                    drawPath.moveTo(firstX, lastY);
                    endNaN = false;
                }
                if (singularitiesSecondary != null) {
                    boolean checkSingularity = true;
                    int k = 0;
                    for (int j = 1; j < count; j++) {
                        float y = (float) (height - j * step);
                        float x = (float) Math.max((series2[j] - rangeMin) * xFactor, viewWidth * -1000.0);
                        x = (float) Math.min(x, viewWidth * 1000.0);
                        if (checkSingularity && lastY >= (1.0 - singularitiesSecondary[k]) * height
                                && y < (1.0 - singularitiesSecondary[k]) * height) {
                            double before = Math.min(Math.max((singularitiesSecondary[k + 1] - rangeMin) * xFactor, viewWidth * -1000.0), viewWidth * 1000.0);
                            double after = Math.min(Math.max((singularitiesSecondary[k + 2] - rangeMin) * xFactor, viewWidth * -1000.0), viewWidth * 1000.0);
                            if (endNaN) {
                                endNaN = false;
                            } else {
                                drawPath.lineTo((float) before, (float) (1.0 - singularitiesSecondary[k]) * height);
                            }
                            drawPath.moveTo((float) after, (float) (1.0 - singularitiesSecondary[k]) * height);
                            if (Double.isNaN(x)) {
                                endNaN = true;
                            } else {
                                drawPath.lineTo(x, y);
                            }
                            k = k + 3;
                            if (k >= singularitiesSecondary.length) {
                                checkSingularity = false;
                            }
                        } else if (!endNaN) {
                            drawPath.lineTo(x, y);
                        }
                        lastY = y;
                    }
                } else {
                    for (int j = 1; j < count; j++) {
                        float x = (float) Math.max((series2[j] - rangeMin) * xFactor, viewWidth * -1000.0);
                        x = (float) Math.min(x, viewWidth * 1000.0);
                        drawPath.lineTo(x, (float) (height - j * step));
                    }
                }
            }
            canvas.drawPath(drawPath, bandPaint2);
        }

        if (series3 != null && series3Size == 0 && showSeriesC) {
            drawPath.rewind();
            int count = series3.length;
            if (stepH) {
                // The width is cast to float before the division here too, unlike the first two
                // series.
                double step = (float) viewWidth / (count - 1);
                float firstY = (float) Math.max((domainMax - series3[0]) * yFactor, height * -1000.0);
                firstY = (float) Math.min(firstY, height * 1000.0);
                boolean endNaN;
                if (Double.isNaN(firstY)) {
                    endNaN = true;
                } else {
                    drawPath.moveTo(0.0F, firstY);
                    endNaN = false;
                }
                if (singularitiesTertiary != null) {
                    boolean checkSingularity = true;
                    float lastX = 0.0F;
                    int k = 0;
                    for (int j = 1; j < count; j++) {
                        float x = (float) (j * step);
                        float y = (float) Math.max((domainMax - series3[j]) * yFactor, height * -1000.0);
                        y = (float) Math.min(y, height * 1000.0);
                        if (checkSingularity && lastX <= viewWidth * singularitiesTertiary[k]
                                && x > singularitiesTertiary[k] * viewWidth) {
                            double before = Math.min(Math.max((domainMax - singularitiesTertiary[k + 1]) * yFactor, height * -1000.0), height * 1000.0);
                            double after = Math.min(Math.max((domainMax - singularitiesTertiary[k + 2]) * yFactor, height * -1000.0), height * 1000.0);
                            if (endNaN) {
                                endNaN = false;
                            } else {
                                drawPath.lineTo((float) singularitiesTertiary[k] * viewWidth, (float) before);
                            }
                            drawPath.moveTo((float) singularitiesTertiary[k] * viewWidth, (float) after);
                            if (Double.isNaN(y)) {
                                endNaN = true;
                            } else {
                                drawPath.lineTo(x, y);
                            }
                            k = k + 3;
                            if (k >= singularitiesTertiary.length) {
                                checkSingularity = false;
                            }
                        } else if (!endNaN) {
                            drawPath.lineTo(x, y);
                        }
                        lastX = x;
                    }
                } else {
                    for (int j = 1; j < count; j++) {
                        float y = (float) Math.max((domainMax - series3[j]) * yFactor, height * -1000.0);
                        y = (float) Math.min(y, height * 1000.0);
                        drawPath.lineTo((float) (j * step), y);
                    }
                }
            } else {
                double step = (double) height / (count - 1);
                float lastY = height;
                float firstX = (float) Math.max((series3[0] - rangeMin) * xFactor, viewWidth * -1000.0);
                firstX = (float) Math.min(firstX, viewWidth * 1000.0);
                boolean endNaN;
                if (Double.isNaN(firstX)) {
                    endNaN = true;
                } else {
                    drawPath.moveTo(firstX, lastY);
                    endNaN = false;
                }
                if (singularitiesTertiary != null) {
                    boolean checkSingularity = true;
                    int k = 0;
                    for (int j = 1; j < count; j++) {
                        float y = (float) (height - j * step);
                        float x = (float) Math.max((series3[j] - rangeMin) * xFactor, viewWidth * -1000.0);
                        x = (float) Math.min(x, viewWidth * 1000.0);
                        if (checkSingularity && lastY >= (1.0 - singularitiesTertiary[k]) * height
                                && y < (1.0 - singularitiesTertiary[k]) * height) {
                            double before = Math.min(Math.max((singularitiesTertiary[k + 1] - rangeMin) * xFactor, viewWidth * -1000.0), viewWidth * 1000.0);
                            double after = Math.min(Math.max((singularitiesTertiary[k + 2] - rangeMin) * xFactor, viewWidth * -1000.0), viewWidth * 1000.0);
                            if (endNaN) {
                                endNaN = false;
                            } else {
                                drawPath.lineTo((float) before, (float) (1.0 - singularitiesTertiary[k]) * height);
                            }
                            drawPath.moveTo((float) after, (float) (1.0 - singularitiesTertiary[k]) * height);
                            if (Double.isNaN(x)) {
                                endNaN = true;
                            } else {
                                drawPath.lineTo(x, y);
                            }
                            k = k + 3;
                            if (k >= singularitiesTertiary.length) {
                                checkSingularity = false;
                            }
                        } else if (!endNaN) {
                            drawPath.lineTo(x, y);
                        }
                        lastY = y;
                    }
                } else {
                    for (int j = 1; j < count; j++) {
                        float x = (float) Math.max((series3[j] - rangeMin) * xFactor, viewWidth * -1000.0);
                        x = (float) Math.min(x, viewWidth * 1000.0);
                        drawPath.lineTo(x, (float) (height - j * step));
                    }
                }
            }
            canvas.drawPath(drawPath, bandPaint3);
        }

        if (series4 != null && series4Size == 0 && showSeriesD) {
            drawPath.rewind();
            int count = series4.length;
            if (stepI) {
                double step = (float) viewWidth / (count - 1);
                float firstY = (float) Math.max((domainMax - series4[0]) * yFactor, height * -1000.0);
                firstY = (float) Math.min(firstY, height * 1000.0);
                boolean endNaN;
                if (Double.isNaN(firstY)) {
                    endNaN = true;
                } else {
                    drawPath.moveTo(0.0F, firstY);
                    endNaN = false;
                }
                if (singularitiesQuaternary != null) {
                    boolean checkSingularity = true;
                    float lastX = 0.0F;
                    int k = 0;
                    for (int j = 1; j < count; j++) {
                        float x = (float) (j * step);
                        float y = (float) Math.max((domainMax - series4[j]) * yFactor, height * -1000.0);
                        y = (float) Math.min(y, height * 1000.0);
                        if (checkSingularity && lastX <= viewWidth * singularitiesQuaternary[k]
                                && x > singularitiesQuaternary[k] * viewWidth) {
                            double before = Math.min(Math.max((domainMax - singularitiesQuaternary[k + 1]) * yFactor, height * -1000.0), height * 1000.0);
                            double after = Math.min(Math.max((domainMax - singularitiesQuaternary[k + 2]) * yFactor, height * -1000.0), height * 1000.0);
                            if (endNaN) {
                                endNaN = false;
                            } else {
                                drawPath.lineTo((float) singularitiesQuaternary[k] * viewWidth, (float) before);
                            }
                            drawPath.moveTo((float) singularitiesQuaternary[k] * viewWidth, (float) after);
                            if (Double.isNaN(y)) {
                                endNaN = true;
                            } else {
                                drawPath.lineTo(x, y);
                            }
                            k = k + 3;
                            if (k >= singularitiesQuaternary.length) {
                                checkSingularity = false;
                            }
                        } else if (!endNaN) {
                            drawPath.lineTo(x, y);
                        }
                        lastX = x;
                    }
                } else {
                    for (int j = 1; j < count; j++) {
                        float y = (float) Math.max((domainMax - series4[j]) * yFactor, height * -1000.0);
                        y = (float) Math.min(y, height * 1000.0);
                        drawPath.lineTo((float) (j * step), y);
                    }
                }
            } else {
                double step = (double) height / (count - 1);
                float lastY = height;
                float firstX = (float) Math.max((series4[0] - rangeMin) * xFactor, viewWidth * -1000.0);
                firstX = (float) Math.min(firstX, viewWidth * 1000.0);
                boolean endNaN;
                if (Double.isNaN(firstX)) {
                    endNaN = true;
                } else {
                    drawPath.moveTo(firstX, lastY);
                    endNaN = false;
                }
                if (singularitiesQuaternary != null) {
                    boolean checkSingularity = true;
                    int k = 0;
                    for (int j = 1; j < count; j++) {
                        float y = (float) (height - j * step);
                        float x = (float) Math.max((series4[j] - rangeMin) * xFactor, viewWidth * -1000.0);
                        x = (float) Math.min(x, viewWidth * 1000.0);
                        if (checkSingularity && lastY >= (1.0 - singularitiesQuaternary[k]) * height
                                && y < (1.0 - singularitiesQuaternary[k]) * height) {
                            double before = Math.min(Math.max((singularitiesQuaternary[k + 1] - rangeMin) * xFactor, viewWidth * -1000.0), viewWidth * 1000.0);
                            double after = Math.min(Math.max((singularitiesQuaternary[k + 2] - rangeMin) * xFactor, viewWidth * -1000.0), viewWidth * 1000.0);
                            if (endNaN) {
                                endNaN = false;
                            } else {
                                drawPath.lineTo((float) before, (float) (1.0 - singularitiesQuaternary[k]) * height);
                            }
                            drawPath.moveTo((float) after, (float) (1.0 - singularitiesQuaternary[k]) * height);
                            if (Double.isNaN(x)) {
                                endNaN = true;
                            } else {
                                drawPath.lineTo(x, y);
                            }
                            k = k + 3;
                            if (k >= singularitiesQuaternary.length) {
                                checkSingularity = false;
                            }
                        } else if (!endNaN) {
                            drawPath.lineTo(x, y);
                        }
                        lastY = y;
                    }
                } else {
                    for (int j = 1; j < count; j++) {
                        float x = (float) Math.max((series4[j] - rangeMin) * xFactor, viewWidth * -1000.0);
                        x = (float) Math.min(x, viewWidth * 1000.0);
                        drawPath.lineTo(x, (float) (height - j * step));
                    }
                }
            }
            canvas.drawPath(drawPath, bandPaint4);
        }
        if (points != null && sampleCount == 0 && showSeriesE) {
            drawPath.rewind();
            int count = points.length;
            if (stepJ) {
                double step = (float) viewWidth / (count - 1);
                float firstY = (float) Math.max((domainMax - points[0]) * yFactor, height * -1000.0);
                firstY = (float) Math.min(firstY, height * 1000.0);
                boolean endNaN;
                if (Double.isNaN(firstY)) {
                    endNaN = true;
                } else {
                    drawPath.moveTo(0.0F, firstY);
                    endNaN = false;
                }
                if (singularitiesQuinary != null) {
                    boolean checkSingularity = true;
                    float lastX = 0.0F;
                    int k = 0;
                    for (int j = 1; j < count; j++) {
                        float x = (float) (j * step);
                        float y = (float) Math.max((domainMax - points[j]) * yFactor, height * -1000.0);
                        y = (float) Math.min(y, height * 1000.0);
                        if (checkSingularity && lastX <= viewWidth * singularitiesQuinary[k]
                                && x > singularitiesQuinary[k] * viewWidth) {
                            double before = Math.min(Math.max((domainMax - singularitiesQuinary[k + 1]) * yFactor, height * -1000.0), height * 1000.0);
                            double after = Math.min(Math.max((domainMax - singularitiesQuinary[k + 2]) * yFactor, height * -1000.0), height * 1000.0);
                            if (endNaN) {
                                endNaN = false;
                            } else {
                                drawPath.lineTo((float) singularitiesQuinary[k] * viewWidth, (float) before);
                            }
                            drawPath.moveTo((float) singularitiesQuinary[k] * viewWidth, (float) after);
                            if (Double.isNaN(y)) {
                                endNaN = true;
                            } else {
                                drawPath.lineTo(x, y);
                            }
                            k = k + 3;
                            if (k >= singularitiesQuinary.length) {
                                checkSingularity = false;
                            }
                        } else if (!endNaN) {
                            drawPath.lineTo(x, y);
                        }
                        lastX = x;
                    }
                } else {
                    for (int j = 1; j < count; j++) {
                        float y = (float) Math.max((domainMax - points[j]) * yFactor, height * -1000.0);
                        y = (float) Math.min(y, height * 1000.0);
                        drawPath.lineTo((float) (j * step), y);
                    }
                }
            } else {
                double step = (double) height / (count - 1);
                float lastY = height;
                float firstX = (float) Math.max((points[0] - rangeMin) * xFactor, viewWidth * -1000.0);
                firstX = (float) Math.min(firstX, viewWidth * 1000.0);
                boolean endNaN;
                if (Double.isNaN(firstX)) {
                    endNaN = true;
                } else {
                    drawPath.moveTo(firstX, lastY);
                    endNaN = false;
                }
                if (singularitiesQuinary != null) {
                    boolean checkSingularity = true;
                    int k = 0;
                    for (int j = 1; j < count; j++) {
                        float y = (float) (height - j * step);
                        float x = (float) Math.max((points[j] - rangeMin) * xFactor, viewWidth * -1000.0);
                        x = (float) Math.min(x, viewWidth * 1000.0);
                        if (checkSingularity && lastY >= (1.0 - singularitiesQuinary[k]) * height
                                && y < (1.0 - singularitiesQuinary[k]) * height) {
                            double before = Math.min(Math.max((singularitiesQuinary[k + 1] - rangeMin) * xFactor, viewWidth * -1000.0), viewWidth * 1000.0);
                            double after = Math.min(Math.max((singularitiesQuinary[k + 2] - rangeMin) * xFactor, viewWidth * -1000.0), viewWidth * 1000.0);
                            if (endNaN) {
                                endNaN = false;
                            } else {
                                drawPath.lineTo((float) before, (float) (1.0 - singularitiesQuinary[k]) * height);
                            }
                            drawPath.moveTo((float) after, (float) (1.0 - singularitiesQuinary[k]) * height);
                            if (Double.isNaN(x)) {
                                endNaN = true;
                            } else {
                                drawPath.lineTo(x, y);
                            }
                            k = k + 3;
                            if (k >= singularitiesQuinary.length) {
                                checkSingularity = false;
                            }
                        } else if (!endNaN) {
                            drawPath.lineTo(x, y);
                        }
                        lastY = y;
                    }
                } else {
                    for (int j = 1; j < count; j++) {
                        float x = (float) Math.max((points[j] - rangeMin) * xFactor, viewWidth * -1000.0);
                        x = (float) Math.min(x, viewWidth * 1000.0);
                        drawPath.lineTo(x, (float) (height - j * step));
                    }
                }
            }
            canvas.drawPath(drawPath, bandPaint5);
        }

        // Implicit curves are stored as separate segments of four coordinates
        if (implicitPointsFirst != null && showSeriesA) {
            int count = implicitPointsFirst.length;
            drawPath.rewind();
            for (int ii = 0; ii < count; ii = ii + 4) {
                if (!Float.isNaN(implicitPointsFirst[ii]) && !Float.isNaN(implicitPointsFirst[ii + 1]) && !Float.isNaN(implicitPointsFirst[ii + 2]) && !Float.isNaN(implicitPointsFirst[ii + 3])
                        && !Float.isInfinite(implicitPointsFirst[ii]) && !Float.isInfinite(implicitPointsFirst[ii + 1]) && !Float.isInfinite(implicitPointsFirst[ii + 2]) && !Float.isInfinite(implicitPointsFirst[ii + 3])) {
                    drawPath.moveTo(implicitPointsFirst[ii], implicitPointsFirst[ii + 1]);
                    drawPath.lineTo(implicitPointsFirst[ii + 2], implicitPointsFirst[ii + 3]);
                }
            }
            canvas.drawPath(drawPath, bandPaint1);
        }
        if (implicitPointsSecond != null && showSeriesB) {
            int count = implicitPointsSecond.length;
            drawPath.rewind();
            for (int ii = 0; ii < count; ii = ii + 4) {
                if (!Float.isNaN(implicitPointsSecond[ii]) && !Float.isNaN(implicitPointsSecond[ii + 1]) && !Float.isNaN(implicitPointsSecond[ii + 2]) && !Float.isNaN(implicitPointsSecond[ii + 3])
                        && !Float.isInfinite(implicitPointsSecond[ii]) && !Float.isInfinite(implicitPointsSecond[ii + 1]) && !Float.isInfinite(implicitPointsSecond[ii + 2]) && !Float.isInfinite(implicitPointsSecond[ii + 3])) {
                    drawPath.moveTo(implicitPointsSecond[ii], implicitPointsSecond[ii + 1]);
                    drawPath.lineTo(implicitPointsSecond[ii + 2], implicitPointsSecond[ii + 3]);
                }
            }
            canvas.drawPath(drawPath, bandPaint2);
        }
        if (implicitPointsThird != null && showSeriesC) {
            int count = implicitPointsThird.length;
            drawPath.rewind();
            for (int ii = 0; ii < count; ii = ii + 4) {
                if (!Float.isNaN(implicitPointsThird[ii]) && !Float.isNaN(implicitPointsThird[ii + 1]) && !Float.isNaN(implicitPointsThird[ii + 2]) && !Float.isNaN(implicitPointsThird[ii + 3])
                        && !Float.isInfinite(implicitPointsThird[ii]) && !Float.isInfinite(implicitPointsThird[ii + 1]) && !Float.isInfinite(implicitPointsThird[ii + 2]) && !Float.isInfinite(implicitPointsThird[ii + 3])) {
                    drawPath.moveTo(implicitPointsThird[ii], implicitPointsThird[ii + 1]);
                    drawPath.lineTo(implicitPointsThird[ii + 2], implicitPointsThird[ii + 3]);
                }
            }
            canvas.drawPath(drawPath, bandPaint3);
        }
        if (implicitPointsFourth != null && showSeriesD) {
            int count = implicitPointsFourth.length;
            drawPath.rewind();
            for (int ii = 0; ii < count; ii = ii + 4) {
                if (!Float.isNaN(implicitPointsFourth[ii]) && !Float.isNaN(implicitPointsFourth[ii + 1]) && !Float.isNaN(implicitPointsFourth[ii + 2]) && !Float.isNaN(implicitPointsFourth[ii + 3])
                        && !Float.isInfinite(implicitPointsFourth[ii]) && !Float.isInfinite(implicitPointsFourth[ii + 1]) && !Float.isInfinite(implicitPointsFourth[ii + 2]) && !Float.isInfinite(implicitPointsFourth[ii + 3])) {
                    drawPath.moveTo(implicitPointsFourth[ii], implicitPointsFourth[ii + 1]);
                    drawPath.lineTo(implicitPointsFourth[ii + 2], implicitPointsFourth[ii + 3]);
                }
            }
            canvas.drawPath(drawPath, bandPaint4);
        }
        if (implicitPointsFifth != null && showSeriesE) {
            int count = implicitPointsFifth.length;
            drawPath.rewind();
            for (int ii = 0; ii < count; ii = ii + 4) {
                if (!Float.isNaN(implicitPointsFifth[ii]) && !Float.isNaN(implicitPointsFifth[ii + 1]) && !Float.isNaN(implicitPointsFifth[ii + 2]) && !Float.isNaN(implicitPointsFifth[ii + 3])
                        && !Float.isInfinite(implicitPointsFifth[ii]) && !Float.isInfinite(implicitPointsFifth[ii + 1]) && !Float.isInfinite(implicitPointsFifth[ii + 2]) && !Float.isInfinite(implicitPointsFifth[ii + 3])) {
                    drawPath.moveTo(implicitPointsFifth[ii], implicitPointsFifth[ii + 1]);
                    drawPath.lineTo(implicitPointsFifth[ii + 2], implicitPointsFifth[ii + 3]);
                }
            }
            canvas.drawPath(drawPath, bandPaint5);
        }

        // Polylines of (x, y) pairs given as fractions of the view
        if (polarPointsFirst != null && showSeriesA) {
            // The loop bound of length - 3 keeps ii + 3 in range. Consecutive pairs are joined, so
            // each point except the first and last is shared by two lines. y is flipped with 1 -
            // value so 0 is the bottom.
            for (int ii = 0; ii < polarPointsFirst.length - 3; ii += 2) {
                canvas.drawLine(viewWidth * polarPointsFirst[ii], height * (1.0F - polarPointsFirst[ii + 1]),
                        polarPointsFirst[ii + 2] * viewWidth, height * (1.0F - polarPointsFirst[ii + 3]), bandPaint1);
            }
        }
        if (polarPointsSecond != null && showSeriesB) {
            for (int ii = 0; ii < polarPointsSecond.length - 3; ii += 2) {
                canvas.drawLine(viewWidth * polarPointsSecond[ii], height * (1.0F - polarPointsSecond[ii + 1]),
                        polarPointsSecond[ii + 2] * viewWidth, height * (1.0F - polarPointsSecond[ii + 3]), bandPaint2);
            }
        }
        if (polarPointsThird != null && showSeriesC) {
            for (int ii = 0; ii < polarPointsThird.length - 3; ii += 2) {
                canvas.drawLine(viewWidth * polarPointsThird[ii], height * (1.0F - polarPointsThird[ii + 1]),
                        polarPointsThird[ii + 2] * viewWidth, height * (1.0F - polarPointsThird[ii + 3]), bandPaint3);
            }
        }
        if (polarPointsFourth != null && showSeriesD) {
            for (int ii = 0; ii < polarPointsFourth.length - 3; ii += 2) {
                canvas.drawLine(viewWidth * polarPointsFourth[ii], height * (1.0F - polarPointsFourth[ii + 1]),
                        polarPointsFourth[ii + 2] * viewWidth, height * (1.0F - polarPointsFourth[ii + 3]), bandPaint4);
            }
        }
        if (polarPointsFifth != null && showSeriesE) {
            for (int ii = 0; ii < polarPointsFifth.length - 3; ii += 2) {
                canvas.drawLine(viewWidth * polarPointsFifth[ii], height * (1.0F - polarPointsFifth[ii + 1]),
                        polarPointsFifth[ii + 2] * viewWidth, height * (1.0F - polarPointsFifth[ii + 3]), bandPaint5);
            }
        }
        // The sixth to fifteenth arrays reuse the five series paints and visibility flags in turn,
        // so arrays five apart share a colour.
        if (polarPointsSixth != null && showSeriesA) {
            for (int ii = 0; ii < polarPointsSixth.length - 3; ii += 2) {
                canvas.drawLine(viewWidth * polarPointsSixth[ii], height * (1.0F - polarPointsSixth[ii + 1]),
                        polarPointsSixth[ii + 2] * viewWidth, height * (1.0F - polarPointsSixth[ii + 3]), bandPaint1);
            }
        }
        if (polarPointsSeventh != null && showSeriesB) {
            for (int ii = 0; ii < polarPointsSeventh.length - 3; ii += 2) {
                canvas.drawLine(viewWidth * polarPointsSeventh[ii], height * (1.0F - polarPointsSeventh[ii + 1]),
                        polarPointsSeventh[ii + 2] * viewWidth, height * (1.0F - polarPointsSeventh[ii + 3]), bandPaint2);
            }
        }
        if (polarPointsEighth != null && showSeriesC) {
            for (int ii = 0; ii < polarPointsEighth.length - 3; ii += 2) {
                canvas.drawLine(viewWidth * polarPointsEighth[ii], height * (1.0F - polarPointsEighth[ii + 1]),
                        polarPointsEighth[ii + 2] * viewWidth, height * (1.0F - polarPointsEighth[ii + 3]), bandPaint3);
            }
        }
        if (polarPointsNinth != null && showSeriesD) {
            for (int ii = 0; ii < polarPointsNinth.length - 3; ii += 2) {
                canvas.drawLine(viewWidth * polarPointsNinth[ii], height * (1.0F - polarPointsNinth[ii + 1]),
                        polarPointsNinth[ii + 2] * viewWidth, height * (1.0F - polarPointsNinth[ii + 3]), bandPaint4);
            }
        }
        if (polarPointsTenth != null && showSeriesE) {
            for (int ii = 0; ii < polarPointsTenth.length - 3; ii += 2) {
                canvas.drawLine(viewWidth * polarPointsTenth[ii], height * (1.0F - polarPointsTenth[ii + 1]),
                        polarPointsTenth[ii + 2] * viewWidth, height * (1.0F - polarPointsTenth[ii + 3]), bandPaint5);
            }
        }
        if (polarPointsEleventh != null && showSeriesA) {
            for (int ii = 0; ii < polarPointsEleventh.length - 3; ii += 2) {
                canvas.drawLine(viewWidth * polarPointsEleventh[ii], height * (1.0F - polarPointsEleventh[ii + 1]),
                        polarPointsEleventh[ii + 2] * viewWidth, height * (1.0F - polarPointsEleventh[ii + 3]), bandPaint1);
            }
        }
        if (polarPointsTwelfth != null && showSeriesB) {
            for (int ii = 0; ii < polarPointsTwelfth.length - 3; ii += 2) {
                canvas.drawLine(viewWidth * polarPointsTwelfth[ii], height * (1.0F - polarPointsTwelfth[ii + 1]),
                        polarPointsTwelfth[ii + 2] * viewWidth, height * (1.0F - polarPointsTwelfth[ii + 3]), bandPaint2);
            }
        }
        if (polarPointsThirteenth != null && showSeriesC) {
            for (int ii = 0; ii < polarPointsThirteenth.length - 3; ii += 2) {
                canvas.drawLine(viewWidth * polarPointsThirteenth[ii], height * (1.0F - polarPointsThirteenth[ii + 1]),
                        polarPointsThirteenth[ii + 2] * viewWidth, height * (1.0F - polarPointsThirteenth[ii + 3]), bandPaint3);
            }
        }
        if (polarPointsFourteenth != null && showSeriesD) {
            for (int ii = 0; ii < polarPointsFourteenth.length - 3; ii += 2) {
                canvas.drawLine(viewWidth * polarPointsFourteenth[ii], height * (1.0F - polarPointsFourteenth[ii + 1]),
                        polarPointsFourteenth[ii + 2] * viewWidth, height * (1.0F - polarPointsFourteenth[ii + 3]), bandPaint4);
            }
        }
        if (polarPointsFifteenth != null && showSeriesE) {
            for (int ii = 0; ii < polarPointsFifteenth.length - 3; ii += 2) {
                canvas.drawLine(viewWidth * polarPointsFifteenth[ii], height * (1.0F - polarPointsFifteenth[ii + 1]),
                        polarPointsFifteenth[ii + 2] * viewWidth, height * (1.0F - polarPointsFifteenth[ii + 3]), bandPaint5);
            }
        }

        // All measure coordinates are fractions of the view, with y measured from the bottom.
        if (valid) {
            // Two lines meeting at the vertex, labelled with the measured value
            canvas.drawLine((float) (measureStartX * viewWidth), (float) (height * (1.0 - measureStartY)),
                    (float) (measureVertexX * viewWidth), (float) (height * (1.0 - measureVertexY)), axisColorPaint);
            canvas.drawLine((float) (measureEndX * viewWidth), (float) (height * (1.0 - measureEndY)),
                    (float) (measureVertexX * viewWidth), (float) (height * (1.0 - measureVertexY)), axisColorPaint);

            String label;
            // The prefix depends on settings.polarAxis. The value is formatted by formatValue.
            if (settings.polarAxis) {
                label = "\ueb27= " + formatValue(zScale);
            } else {
                label = "\ueb26= " + formatValue(zScale);
            }
            float len = labelPaint2.measureText(label);
            // The label is right-aligned to measureLabelX. ascent() is negative, so subtracting
            // 0.4 of it moves the baseline down, roughly centring the text vertically on the
            // point.
            canvas.drawText(label, (float) (measureLabelX * viewWidth) - len,
                    (float) (height * (1.0 - measureLabelY)) - labelPaint2.ascent() * 0.4F, labelPaint2);
        }
        if (axisOnTop) {
            drawAxes(canvas);
        }
        // Markers are drawn only when both coordinate arrays have the same length. Otherwise none
        // are drawn. circleX must be non-null whenever showMarkers is true.
        if (showMarkers && circleX.length == circleY.length) {
            for (int i = 0; i < circleX.length; i++) {
                canvas.drawCircle((int) (circleX[i] * viewWidth), (int) (height * (1.0 - circleY[i])), cursorRadius, bandPaint2);
            }
        }

        // The focus circle and its label are skipped when either coordinate is NaN or infinite.
        // labelText must be non-null when they are drawn.
        if (showCircle && !Double.isNaN(focusY) && !Double.isNaN(focusX) && !Double.isInfinite(focusY) && !Double.isInfinite(focusX)) {
            canvas.drawCircle((int) (focusX * viewWidth), (int) (height * (1.0 - focusY)), cursorRadius, axisStrokePaint);
            // The label is shifted right by labelOffset, which scales with TextScale.scale, so it
            // does not overlap the circle.
            canvas.drawText(labelText, (int) (focusX * viewWidth + labelOffset), (int) (height * (1.0 - focusY)), labelPaint2);
        }

        if (dataLoaded) {
            // Crosshair arms are a fixed 10 px, not scaled with density. cursorA and cursorB are
            // already in pixels.
            canvas.drawLine(cursorA.x - 10, cursorA.y, cursorA.x + 10, cursorA.y, axisPaint);
            canvas.drawLine(cursorA.x, cursorA.y - 10, cursorA.x, cursorA.y + 10, axisPaint);
        }
        if (pendingRedraw) {
            canvas.drawLine(cursorB.x - 10, cursorB.y, cursorB.x + 10, cursorB.y, axisPaint);
            canvas.drawLine(cursorB.x, cursorB.y - 10, cursorB.x, cursorB.y + 10, axisPaint);

            // Taking min and max normalises the rectangle, so it is drawn the same whichever way
            // the two cursors are placed.
            selectionRect.set(Math.min(cursorA.x, cursorB.x), Math.min(cursorA.y, cursorB.y),
                    Math.max(cursorA.x, cursorB.x), Math.max(cursorA.y, cursorB.y));
            canvas.drawRect(selectionRect, axisPaint2);
        }
    }

}
