package ZendaTix;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import contour.AppSettings;
import contour.CalcParser;
import app.math.TextScale;

/**
 * Custom view that draws graph axes, bands and labels using Paints configured once in the
 * constructor.
 */
public class Graph extends View {

    private int sampleCount;
    double xScale = 0.0d;
    double rangeMin = 0.0d;
    double yScale = 0.0d;
    double rangeMax = 0.0d;
    double zScale = 0.0d;
    double rangeSpan = 0.0d;
    private double[] primaryValues;
    float[][] inequalityFirst;
    private double[] secondaryValues;
    float[][] inequalitySecond;
    private double[] series1;
    double fractionFirst;
    float[][] inequalityThird;
    private double[] series2;
    double fractionSecond;
    float[][] inequalityFourth;
    private double[] series3;
    float[][] inequalityFifth;
    private double[] series4;
    private double[] points;
    private double[] seriesX1;
    String currentLabel;
    float labelX;
    private double[] seriesY1;
    float labelY;
    private double[] labelX1;
    private double[] labelX2;
    String formattedValue;
    private double[] secondaryXGrid;
    private double[] secondaryYGrid;
    int pointIndex;
    private double[] labelY1;
    int count;
    private double[] extraValues;
    int pointX;
    private double[] dataA;
    double lastY;
    private double[] dataC;
    double slope;
    private double[] dataB;
    private double[] dataD;
    private double sizeOne;
    float[] implicitPointsFirst;
    float[] implicitPointsSecond;
    float[] implicitPointsThird;
    String labelText;
    private double angleStep;
    float[] implicitPointsFourth;
    private double fractionX;
    float[] implicitPointsFifth;
    double[] angleLabelValues;
    private double fractionY;
    float[] polarPointsFirst;
    private double focusX;
    float[] polarPointsSecond;
    private double focusY;
    float[] polarPointsThird;
    private double fractionZ;
    float[] polarPointsFourth;
    private double depthFraction;
    float[] polarPointsFifth;
    float[] polarPointsSixth;
    float[] polarPointsSeventh;
    float[] polarPointsEighth;
    float[] polarPointsNinth;
    private boolean dataLoaded = false;
    float[] polarPointsTenth;
    private boolean pendingRedraw = false;
    float[] polarPointsEleventh;
    float[] polarPointsTwelfth;
    float[] pointBuffer;
    float[] polarPointsFourteenth;
    float[] polarPointsFifteenth;
    double[] singularitiesPrimary;
    double[] singularitiesSecondary;
    double[] singularitiesTertiary;
    double originX;
    double[] singularitiesQuaternary;
    double extentX;
    double[] singularitiesQuinary;
    private int series1Size;
    double originY;
    private int series2Size;
    double extentY;
    double domainMin;
    private int series3Size;
    double originZ;
    double domainMax;
    private int series4Size;
    double extentZ;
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
    boolean autoRange = true;
    boolean inSegment = false;
    float hoverValue = -1.0f;
    float hoverFrac = Float.NaN;
    boolean highlightEnabled = false;
    Rect textBounds = new Rect();
    boolean dataReady = false;
    boolean hasFocus = false;
    boolean needsRedraw = false;
    float lineHalfWidth = 0.5f;
    float cursorRadius = getResources().getDimensionPixelSize(zaltara.graphmaker.R.dimen.cursorSize);
    boolean axisOnTop = false;
    int alpha = 100;
    boolean horizontalLabels = true;
    Path drawPath = new Path();
    Path path = new Path();
    boolean showSeriesA = true;
    boolean showSeriesB = true;
    boolean showSeriesC = true;
    boolean showSeriesD = true;
    boolean showSeriesE = true;
    boolean visible1 = true;
    boolean visible2 = true;
    boolean visible3 = true;
    boolean visible4 = true;
    boolean pointsVisible = true;
    float labelOffset = TextScale.density * 10.0f;
    AppSettings settings = AppSettings.getInstance();

    private Paint axisPaint;
    private Paint tickPaint;
    private Paint axisPaint2;
    private Paint gridLinePaint;
    private Paint gridPaint;
    private Paint ringPaint;
    private Paint minorGridPaint;
    private Paint axisStrokePaint;
    private Paint bandPaint1Fill;
    private Paint bandPaint1Stroke;
    private Paint bandPaint2;
    private Paint bandPaint2Fill;
    private Paint bandPaint3;
    private Paint bandPaint3Fill;
    private Paint bandPaint4;
    private Paint bandPaint4Fill;
    private Paint bandPaint5;
    private Paint bandPaint5Fill;
    private Paint labelPaint;
    private Paint centerLabelPaint;
    private Paint alternateTextPaint;
    private Paint labelPaint2;
    Paint axisColorPaint;
    private double xInset;

    /**
     * All Paints are built here once, so onDraw-time code can reuse them without allocating.
     * Stroke widths come from dimension resources or are scaled by TextScale.density, so lines
     * keep the same physical size on any screen.
     */
    public Graph(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(-789517);
        int axisStrokeWidth = getContext().getResources()
                .getDimensionPixelSize(zaltara.graphmaker.R.dimen.graph_axes_width);
        axisPaint = new Paint(1);
        axisPaint.setAntiAlias(false);
        axisPaint.setStrokeWidth((float) axisStrokeWidth);
        axisPaint.setStyle(Paint.Style.STROKE);
        axisPaint.setColor(-16777216);
        tickPaint = new Paint(1);
        tickPaint.setColor(-16777216);
        tickPaint.setStyle(Paint.Style.FILL);
        axisPaint2 = new Paint(1);
        axisPaint2.setColor(-16777216);
        axisPaint2.setStyle(Paint.Style.STROKE);
        axisPaint2.setStrokeWidth(2.0f);
        gridLinePaint = new Paint(1);
        gridLinePaint.setColor(-16777216);
        tickPaint.setStyle(Paint.Style.FILL);
        gridLinePaint.setAlpha(50);
        int lineStrokeWidth = getContext().getResources()
                .getDimensionPixelSize(zaltara.graphmaker.R.dimen.graph_lines_width);
        gridPaint = new Paint(1);
        gridPaint.setAntiAlias(false);
        gridPaint.setStrokeWidth((float) lineStrokeWidth);
        gridPaint.setStyle(Paint.Style.STROKE);
        gridPaint.setColor(-3355444);
        ringPaint = new Paint(1);
        ringPaint.setAntiAlias(false);
        ringPaint.setStrokeWidth((float) lineStrokeWidth);
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setColor(-3355444);
        minorGridPaint = new Paint(1);
        minorGridPaint.setAntiAlias(false);
        minorGridPaint.setStrokeWidth((float) lineStrokeWidth);
        minorGridPaint.setStyle(Paint.Style.STROKE);
        minorGridPaint.setColor(-3355444);
        axisStrokePaint = new Paint(1);
        axisStrokePaint.setColor(-16776961);
        axisStrokePaint.setStyle(Paint.Style.STROKE);
        axisStrokePaint.setStrokeWidth(lineHalfWidth * TextScale.density);
        // Each band has a stroke Paint and a fill Paint in the same color. The fills use the
        // shared alpha (100 of 255), so overlapping shaded regions stay visible through each
        // other.
        bandPaint1Fill = new Paint();
        bandPaint1Fill.setColor(-16776961);
        bandPaint1Fill.setAlpha(alpha);
        bandPaint1Fill.setAntiAlias(false);
        bandPaint1Fill.setStyle(Paint.Style.FILL);
        bandPaint1Fill.setStrokeWidth(0.0f);
        bandPaint1Stroke = new Paint();
        bandPaint1Stroke.setColor(-16776961);
        bandPaint1Stroke.setAntiAlias(false);
        bandPaint1Stroke.setStrokeWidth(0.0f);
        bandPaint2 = new Paint(1);
        bandPaint2.setColor(-65536);
        bandPaint2.setStyle(Paint.Style.STROKE);
        bandPaint2.setStrokeWidth(lineHalfWidth * TextScale.density);
        bandPaint2Fill = new Paint();
        bandPaint2Fill.setColor(-65536);
        bandPaint2Fill.setAlpha(alpha);
        bandPaint2Fill.setAntiAlias(false);
        bandPaint2Fill.setStyle(Paint.Style.FILL);
        bandPaint2Fill.setStrokeWidth(0.0f);
        bandPaint3 = new Paint(1);
        bandPaint3.setColor(-16711936);
        bandPaint3.setStyle(Paint.Style.STROKE);
        bandPaint3.setStrokeWidth(lineHalfWidth * TextScale.density);
        bandPaint3Fill = new Paint();
        bandPaint3Fill.setColor(-16711936);
        bandPaint3Fill.setAlpha(alpha);
        bandPaint3Fill.setAntiAlias(false);
        bandPaint3Fill.setStyle(Paint.Style.FILL);
        bandPaint3Fill.setStrokeWidth(0.0f);
        bandPaint4 = new Paint(1);
        bandPaint4.setColor(-65281);
        bandPaint4.setStyle(Paint.Style.STROKE);
        bandPaint4.setStrokeWidth(lineHalfWidth * TextScale.density);
        bandPaint4Fill = new Paint();
        bandPaint4Fill.setColor(-65281);
        bandPaint4Fill.setAlpha(alpha);
        bandPaint4Fill.setAntiAlias(false);
        bandPaint4Fill.setStyle(Paint.Style.FILL);
        bandPaint4Fill.setStrokeWidth(0.0f);
        bandPaint5 = new Paint(1);
        bandPaint5.setColor(-256);
        bandPaint5.setStyle(Paint.Style.STROKE);
        bandPaint5.setStrokeWidth(lineHalfWidth * TextScale.density);
        bandPaint5Fill = new Paint();
        bandPaint5Fill.setColor(-16711681);
        bandPaint5Fill.setAlpha(alpha);
        bandPaint5Fill.setAntiAlias(false);
        bandPaint5Fill.setStyle(Paint.Style.FILL);
        bandPaint5Fill.setStrokeWidth(0.0f);
        labelPaint = new Paint(1);
        labelPaint.setColor(-16777216);
        labelPaint.setTextSize(TextScale.density * 12.0f);
        centerLabelPaint = new Paint(1);
        centerLabelPaint.setColor(-16777216);
        centerLabelPaint.setTextSize(TextScale.density * 12.0f);
        alternateTextPaint = new Paint(1);
        alternateTextPaint.setColor(-16777216);
        alternateTextPaint.setTextSize(TextScale.density * 12.0f);
        labelPaint2 = new Paint(1);
        labelPaint2.setColor(-16777216);
        labelPaint2.setTextSize(TextScale.density * 12.0f);
        axisColorPaint = new Paint(1);
        axisColorPaint.setColor(-16777216);
        axisColorPaint.setStyle(Paint.Style.STROKE);
        axisColorPaint.setStrokeWidth((float) getContext().getResources()
                .getDimensionPixelSize(zaltara.graphmaker.R.dimen.grad_line_width));
        // Horizontal inset in pixels: 5 density-independent units, for example 10 px at density 2.
        xInset = TextScale.density * 5.0f;
    }

    /**
     * Formats a number string to the user's settings. First, every decimal separator becomes '.'
     * when decimalMarker is 0 and ',' otherwise, and space characters are removed. Then, if
     * isSeparator is set, a group separator is inserted every three digits of the integer part
     * only.
     */
    public static String groupDigits(String str, AppSettings appSettings) {
        for (int i = 0; i < str.length(); i++) {
            if (CalcParser.isDecimalSeparator(str.charAt(i))) {
                if (appSettings.decimalMarker == 0) {
                    str = str.substring(0, i) + "." + str.substring(i + 1);
                } else {
                    str = str.substring(0, i) + "," + str.substring(i + 1);
                }
            }
            if (CalcParser.isSpaceChar(str.charAt(i))) {
                str = str.substring(0, i) + str.substring(i + 1);
            }
        }
        if (appSettings.isSeparator) {
            // The group separator depends on separatorType, and when that is not 0, also on
            // decimalMarker. This keeps the group mark distinct from the decimal mark in use.
            char separator = appSettings.separatorType == 0 ? (char) 8201 : appSettings.decimalMarker == 0 ? (char) 59681 : (char) 59682;
            int digitRun = 0;
            // The scan runs right to left so that each group of three is counted from the decimal
            // point or the end of the number. For example, "1234567" becomes "1?234?567", where ?
            // is the separator. The loop stops at position 1, so a separator is never put in front
            // of the first character.
            for (int position = str.length() - 1; position > 0; position--) {
                if (CalcParser.isHexDigit(str.charAt(position))) {
                    digitRun++;
                } else {
                    digitRun = 0;
                }
                // A run of three counts only hex digits, so hex numbers are grouped as well. Any
                // other character resets the run.
                if (digitRun == 3) {
                    // Separators go only into the integer part: scan left to the number's start or its decimal point
                    boolean integerPart;
                    int scan = position - 1;
                    while (true) {
                        if (scan < 0 || CalcParser.isNonNumeric(str.charAt(scan))) {
                            integerPart = true;
                            break;
                        }
                        if (str.charAt(scan) == '.' || str.charAt(scan) == ',' || str.charAt(scan) == '\ue86d') {
                            integerPart = false;
                            break;
                        }
                        scan--;
                    }
                    // A separator is inserted only when another digit follows to the left. This
                    // avoids output like "?123" at the start of a number. After the insertion, the
                    // run restarts for the next group.
                    if (CalcParser.isHexDigit(str.charAt(position - 1)) && integerPart) {
                        str = str.substring(0, position) + separator + str.substring(position);
                        digitRun = 0;
                    }
                }
            }
        }
        return str;
    }

    /**
     * Appends to outPath an arc of the given radius from startAngle to endAngle, in radians,
     * mapped from graph coordinates to view pixels. x is scaled over rangeMin..rangeMax across
     * viewWidth. y is scaled over domainMin..domainMax and flipped, because screen y grows
     * downward. For example, with viewWidth 200, a range of -1..1, radius 1 and angle 0, x =
     * 200*(1-(-1))/2 = 200. Both spans must be non-zero.
     */
    private void buildPolarPath(double startAngle, double endAngle, double radius, Path outPath) {
        double xPosition = ((double) viewWidth) * (Math.cos(startAngle) * radius - rangeMin) / (rangeMax - rangeMin);
        double yPosition = ((double) height) * (domainMax - Math.sin(startAngle) * radius) / (domainMax - domainMin);
        outPath.moveTo((float) xPosition, (float) yPosition);
        // The arc is approximated by 100 straight segments, so 101 points including the moveTo. A
        // negative span draws the arc clockwise.
        double angleIncrement = (endAngle - startAngle) / 100.0d;
        for (int i = 1; i < 101; i = i + 1) {
            startAngle = startAngle + angleIncrement;
            double nextX = ((double) viewWidth) * (Math.cos(startAngle) * radius - rangeMin) / (rangeMax - rangeMin);
            double nextY = ((double) height) * (domainMax - Math.sin(startAngle) * radius) / (domainMax - domainMin);
            outPath.lineTo((float) nextX, (float) nextY);
        }
    }

    /**
     * Fills a band with vertical lines, one per pixel column from pointA1.x to pointB2.x
     * inclusive. Each line runs from pointA1.y down to a sloped edge that goes from pointA2 toward
     * pointB1.
     */
    private void setPath(Canvas canvas) {
        // When all three reference points share one y, the band has no height, so nothing is
        // drawn.
        if (pointA1.y == pointA2.y && pointA1.y == pointB1.y) {
            return;
        }
        // The count is inclusive of both ends. For example, x 10..14 gives 5 columns.
        count = (pointB2.x - pointA1.x) + 1;
        slope = ((double) (pointB1.y - pointA2.y)) / ((double) (pointB1.x - pointA2.x));
        if (count != 1) {
            // Fill column by column down to the sloped edge
            for (pointIndex = 0; pointIndex < count; pointIndex = pointIndex + 1) {
                pointX = pointA1.x + pointIndex;
                // The edge y is interpolated from pointA2 at this column offset and truncated to
                // an int pixel. For example, pointA2.y 50 with slope 0.5 at index 4 gives 52.
                lastY = ((double) pointA2.y) + (((double) pointIndex) * slope);
                canvas.drawLine((float) pointX, (float) pointA1.y, (float) pointX, (float) (int) lastY, bandPaint1Stroke);
            }
            return;
        }
        // A band one column wide cannot use the slope, so it draws a single line from pointA1.y to
        // pointA2.y.
        canvas.drawLine((float) pointA1.x, (float) pointA1.y, (float) pointA1.x, (float) pointA2.y, bandPaint1Stroke);
    }
}
