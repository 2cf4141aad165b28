package ZendaTix;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;
import settings.SettingsState;
import contour.CalcParser;
import contour.LanguageHelper;
import app.math.DistributionMath;
import app.math.TextScale;

import java.math.BigDecimal;
import java.math.MathContext;

public class Graph extends View {

    /**
     * Mode of the sample array set by setSamples: 0 draws it as a line with bandPaint5, any other
     * value fills a band with bandPaint5Fill. The value 2 puts the band's outer edge above the
     * view (or to its right when pointsVisible is false), and every other non-zero value puts it
     * below (or to the left).
     */
    private int sampleCount;
    /**
     * Set by setRanges and read only when valid is true: xScale is a fraction of the width and
     * yScale a fraction of the height counted from the bottom, and the measured-value label is
     * right-aligned to that point.
     */
    double xScale = 0.0d;
    /**
     * With rangeMax and rangeSpan, taken from the yMin and yMax arguments of setViewport, this
     * maps a data value v to a horizontal pixel as (v - rangeMin) * viewWidth / rangeSpan, so a
     * range of -5 to 5 on a 200 pixel wide view puts v = 2 at pixel 140.
     */
    double rangeMin = 0.0d;
    double yScale = 0.0d;
    double rangeMax = 0.0d;
    /**
     * The number printed in the angle-marker label, stored by setRanges after
     * DistributionMath.roundSignificant with a precision argument of 10.
     */
    double zScale = 0.0d;
    double rangeSpan = 0.0d;
    /**
     * Horizontal position of each marker as a fraction of the view width, paired by index with
     * secondaryValues, which holds the vertical fractions counted from the bottom.
     */
    private double[] primaryValues;
    /**
     * Filled regions of colour group A: each row is one closed polygon written as a flat list of
     * pixel x, y pairs, and onDraw outlines every row whose entries are all numbers into a single
     * path.
     */
    float[][] inequalityFirst;
    private double[] secondaryValues;
    float[][] inequalitySecond;
    /**
     * Samples of the first curve in data units. setSeries1 stores the array itself together with
     * series1Size, which chooses line or band, and visible1, which chooses the orientation.
     */
    private double[] series1;
    /**
     * Read only by the shading pass in onDraw; fractionFirst is the curve height at the start of
     * the shaded range and fractionSecond the height at its end, both as fractions of the height
     * from the bottom.
     */
    double fractionFirst;
    float[][] inequalityThird;
    private double[] series2;
    double fractionSecond;
    float[][] inequalityFourth;
    private double[] series3;
    float[][] inequalityFifth;
    private double[] series4;
    private double[] points;
    /**
     * Positions of the major vertical grid lines as fractions of the width, set by setSeries;
     * seriesY1 holds the horizontal ones as fractions of the height from the bottom.
     */
    private double[] seriesX1;
    /**
     * Scratch text shared by both label passes in drawAxes; each iteration overwrites it with the
     * result of formatValue before drawing.
     */
    String currentLabel;
    /**
     * The fields labelX and labelY are written only by the rotated horizontal-label branch of
     * drawAxes, and every other label branch declares locals with these names that hide them.
     */
    float labelX;
    private double[] seriesY1;
    float labelY;
    /**
     * Radii of the major polar rings in data units, set by setFadeLevels. Its first and last
     * entries also give the inner and outer ends of the radial segments, and the last one the
     * length of the rays from the origin.
     */
    private double[] labelX1;
    /**
     * Angles in radians. The first and last entries bound every polar arc, and each entry is also
     * drawn as a radial segment between the innermost and outermost major rings.
     */
    private double[] labelX2;
    /**
     * Working string of formatValue; the method builds its result here step by step and returns
     * it, so the field holds the last formatted value.
     */
    String formattedValue;
    /**
     * Minor grid positions set by setSeries (from its xLabels and yLabels arguments) and drawn
     * together in one path with minorGridPaint.
     */
    private double[] secondaryXGrid;
    private double[] secondaryYGrid;
    /**
     * pointIndex, count, pointX, lastY and slope are working state of setPath. onDraw declares
     * locals named count and lastY that hide the fields inside its own blocks.
     */
    int pointIndex;
    /**
     * Radii of the minor polar rings in data units. Each non-zero radius also carries a ring label
     * at every angle in polarAngles, and angle labels are placed on these radii.
     */
    private double[] labelY1;
    /**
     * Angles in radians of the rays drawn from the origin; the value printed along each ray comes
     * from angleLabelValues at the same index.
     */
    private double[] polarAngles;
    int count;
    private double[] extraValues;
    int pointX;
    /**
     * Values of the horizontal-axis labels, set by setData; dataB holds their positions as
     * fractions of the width at the same indexes.
     */
    private double[] dataA;
    double lastY;
    /**
     * Values of the vertical-axis labels, set by setData; dataD holds their positions as fractions
     * of the height from the bottom at the same indexes.
     */
    private double[] dataC;
    double slope;
    private double[] dataB;
    private double[] dataD;
    /**
     * Label unit for the horizontal axis and for polar radii: labels on whole multiples of it use
     * the emphasised paint, and horizontal labels with magnitude up to sizeOne / 20 are skipped.
     * setData sets it to A * 10 and setFadeLevels to zoomX * 10, whichever ran last wins.
     */
    private double sizeOne;
    /**
     * Implicit-curve segments of colour group A in pixels, four floats per segment (x1, y1, x2,
     * y2); the other four arrays hold groups B to E.
     */
    float[] implicitPointsFirst;
    float[] implicitPointsSecond;
    float[] implicitPointsThird;
    String labelText;
    /**
     * Unit for vertical labels in cartesian mode and for angles in radians in polar mode, used the
     * same way as sizeOne. setData sets it to alpha * 10, setFadeLevels to zoomY * 12.
     */
    private double angleStep;
    float[] implicitPointsFourth;
    /**
     * Height of the horizontal axis and of the shading base line as a fraction from the bottom;
     * fractionY is the position of the vertical axis as a fraction from the left. setFractions
     * clamps both to 0 to 1.
     */
    private double fractionX;
    float[] implicitPointsFifth;
    /**
     * Numbers printed along each ray of polarAngles, matched by index, set by setFadeLevels from
     * its scaleFactors argument.
     */
    double[] angleLabelValues;
    private double fractionY;
    /**
     * Polylines in view fractions (x from the left, y from the bottom). Each colour group has
     * three such arrays, drawn with the same paint as that group's curve.
     */
    float[] polarPointsFirst;
    /**
     * Centre of the focus circle, as fractions of the width and of the height from the bottom, set
     * by setFocus.
     */
    private double focusX;
    float[] polarPointsSecond;
    private double focusY;
    float[] polarPointsThird;
    /**
     * Start of the shaded range as a fraction of the view width; depthFraction is its end. Only
     * the shading pass in onDraw reads them.
     */
    private double fractionZ;
    float[] polarPointsFourth;
    private double depthFraction;
    float[] polarPointsFifth;
    float[] polarPointsSixth;
    float[] polarPointsSeventh;
    float[] polarPointsEighth;
    float[] polarPointsNinth;
    /**
     * When true, onDraw draws a crosshair at cursorA. setPointer sets it and resetState clears it.
     */
    private boolean dataLoaded = false;
    float[] polarPointsTenth;
    /**
     * When true, onDraw draws a crosshair at cursorB and the rectangle spanned by both cursors.
     * setOrigin sets it and resetState clears it.
     */
    private boolean pendingRedraw = false;
    float[] polarPointsEleventh;
    float[] polarPointsTwelfth;
    /**
     * Third polyline of colour group C, set by setPolarPointsc3 and drawn with bandPaint3.
     */
    float[] pointBuffer;
    float[] polarPointsFourteenth;
    float[] polarPointsFifteenth;
    /**
     * Breaks in the curve of each colour group, stored as triples: position as a fraction of the
     * sampled axis, value just before the break, value just after it, all in ascending position
     * order as they are consumed front to back.
     */
    double[] singularitiesPrimary;
    double[] singularitiesSecondary;
    double[] singularitiesTertiary;
    /**
     * Set by setRanges from its min and max arguments and read by onDraw as fraction coordinates:
     * the vertex of the angle is (originX, extentX) and the two arm ends are (originY, extentY)
     * and (originZ, extentZ).
     */
    double originX;
    double[] singularitiesQuaternary;
    double extentX;
    double[] singularitiesQuinary;
    private int series1Size;
    double originY;
    private int series2Size;
    double extentY;
    /**
     * With domainMax and domainSpan, taken from the xMin and xMax arguments of setViewport, this
     * maps data values to vertical pixels as (domainMax - v) * height / domainSpan, so larger
     * values land higher on screen.
     */
    double domainMin;
    private int series3Size;
    double originZ;
    double domainMax;
    private int series4Size;
    double extentZ;
    double domainSpan;
    /**
     * Pixel size of the view. Both start at 1 and onSizeChanged keeps them at least 1, because
     * every mapping multiplies by them and the polar ring labels divide by a product containing
     * viewWidth.
     */
    public int viewWidth = 1;
    public int height = 1;
    /**
     * Turns on the shading pass for series1 between fractionZ and depthFraction.
     */
    public boolean showPoints = false;
    /**
     * Turns on the marker circles built from primaryValues and secondaryValues.
     */
    public boolean showMarkers = false;
    /**
     * True when setRanges received numeric maximum values; it gates the angle marker and its
     * label.
     */
    public boolean valid = false;
    /**
     * Corners of one shaded piece handed to setPath: A1 on the base line and A2 on the curve at
     * the left column, B1 on the curve and B2 on the base line at the right column.
     */
    Point pointA1 = new Point();
    Point pointA2 = new Point();
    Point pointB1 = new Point();
    Point pointB2 = new Point();
    /**
     * Positions in pixels of the two crosshair cursors; cursorA comes from setPointer and cursorB
     * from setOrigin.
     */
    Point cursorA = new Point();
    Point cursorB = new Point();
    RectF selectionRect = new RectF();
    /**
     * Per-frame state of the shading pass, reset at its start: autoRange stays true until the
     * first step inside the range, inSegment is true while the previous step was inside.
     */
    boolean autoRange = true;
    boolean inSegment = false;
    /**
     * Point that the series1 line is bent through when highlightEnabled is true: hoverValue is a
     * fraction of the width, hoverFrac a fraction of the height from the bottom.
     */
    float hoverValue = -1.0f;
    float hoverFrac = Float.NaN;
    boolean highlightEnabled = false;
    /**
     * Reused by every getTextBounds call so that label measurement allocates no new Rect per
     * label.
     */
    Rect textBounds = new Rect();
    /**
     * dataReady is set once setData has stored label data, hasFocus once setFocus has placed a
     * focus point; onDraw reads only hasFocus.
     */
    boolean dataReady = false;
    boolean hasFocus = false;
    boolean needsRedraw = false;
    /**
     * Half of the requested curve stroke width; each curve paint gets lineHalfWidth *
     * TextScale.density as its stroke width.
     */
    float lineHalfWidth = 0.5f;
    /**
     * Radius in pixels of marker and focus circles, read from a dimension resource when the view
     * is created.
     */
    float cursorRadius = getResources().getDimensionPixelSize(zaltara.graphmaker.R.dimen.cursorSize);
    /**
     * When false the grid and labels are painted before the curves, when true after them, so they
     * cover the curves.
     */
    boolean axisOnTop = false;
    /**
     * Alpha from 0 to 255 for all five fill paints; applyColors sets it again because setColor
     * also replaces the alpha.
     */
    int alpha = 100;
    /**
     * Chooses between horizontal labels under the x axis and labels rotated by -90 degrees.
     */
    boolean horizontalLabels = true;
    /**
     * drawPath serves onDraw and path serves drawAxes; each is rewound before a new shape set,
     * since otherwise the next drawPath call would paint the previous shapes again.
     */
    Path drawPath = new Path();
    Path path = new Path();
    /**
     * Visibility of each colour group; every layer of group A (fills, bands, lines, implicit
     * segments, polylines) is skipped when showSeriesA is false, and likewise for B to E.
     */
    boolean showSeriesA = true;
    boolean showSeriesB = true;
    boolean showSeriesC = true;
    boolean showSeriesD = true;
    boolean showSeriesE = true;
    /**
     * Orientation of each sample array: true samples evenly across the width and maps values to y,
     * false samples evenly up the height and maps values to x. pointsVisible does the same for the
     * fifth array.
     */
    boolean visible1 = true;
    boolean visible2 = true;
    boolean visible3 = true;
    boolean visible4 = true;
    boolean pointsVisible = true;
    /**
     * Horizontal gap in pixels between the focus point and its label, 10 scaled by
     * TextScale.density.
     */
    float labelOffset = TextScale.density * 10.0f;
    /**
     * Shared settings object; drawAxes and onDraw read polarAxis from it on every frame, so a
     * change shows on the next draw.
     */
    SettingsState settings = SettingsState.getInstance();

    /**
     * Paints, all built in the constructor. axisPaint draws the axis lines and the cursor
     * crosshairs; gridPaint, ringPaint and minorGridPaint draw grid lines; axisStrokePaint and
     * bandPaint2 to bandPaint5 stroke the curves of groups A to E; the Fill paints fill their
     * bands and regions; the four text paints are chosen per label by emphasis.
     */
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
    /**
     * Gap in pixels between the axes and their labels, 5 scaled by TextScale.density.
     */
    private double xInset;

    /**
     * Builds every paint with its default colour and width; colours are packed ARGB ints and are
     * replaced later by applyColors, setAxesColor and setLinesColor.
     */
    public Graph(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The packed ARGB int sets the view's background, which View paints before onDraw runs.
        setBackgroundColor(-789517);
        // Axis stroke width comes from a dimension resource, so it is already in device pixels.
        int axisStrokeWidth = getContext().getResources()
                .getDimensionPixelSize(zaltara.graphmaker.R.dimen.graph_axes_width);
        // Paint(1) sets Paint.ANTI_ALIAS_FLAG; the next line clears it again for the axis lines.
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
        // gridLinePaint keeps only alpha 50 out of 255; onDraw fills the focus circle with it.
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
        // Curve strokes start at 0.5 * TextScale.density and are changed together by
        // setLineThickness.
        axisStrokePaint.setStrokeWidth(lineHalfWidth * TextScale.density);
        bandPaint1Fill = new Paint();
        bandPaint1Fill.setColor(-16776961);
        // Fills take the shared alpha so that overlapping bands and regions of different groups
        // stay visible through each other.
        bandPaint1Fill.setAlpha(alpha);
        bandPaint1Fill.setAntiAlias(false);
        bandPaint1Fill.setStyle(Paint.Style.FILL);
        bandPaint1Fill.setStrokeWidth(0.0f);
        // A stroke width of 0 draws hairlines; setPath uses this paint for the one-pixel columns
        // of shaded pieces.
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
        // All four label paints use 12 scaled by TextScale.density as text size; they differ only
        // in the alpha set later by setData, setFadeLevels and setAxesColor.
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
        // Width of the angle marker arms, again from a dimension resource.
        axisColorPaint.setStrokeWidth((float) getContext().getResources()
                .getDimensionPixelSize(zaltara.graphmaker.R.dimen.grad_line_width));
        xInset = TextScale.density * 5.0f;
    }

    /**
     * Rewrites a number string for display: each decimal separator recognised by CalcParser
     * becomes '.' or ',' according to decimalMarker, space characters are dropped, and if
     * isSeparator is set a group separator goes in front of every third digit of the integer part.
     * With grouping on, "1234567" becomes "1" + sep + "234" + sep + "567", while in "1234.5678"
     * only "1234" gets one.
     */
    public static String groupDigits(String str, SettingsState appSettings) {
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
            // separatorType 0 picks char 8201, the same character formatValue uses by default;
            // otherwise one of two characters chosen by decimalMarker, numerically the same pair
            // formatValue picks from.
            char separator = appSettings.separatorType == 0 ? (char) 8201 : appSettings.decimalMarker == 0 ? (char) 59681 : (char) 59682;
            int digitRun = 0;
            // Scanning from right to left lets insertions happen without shifting the characters
            // still to be scanned. Position 0 is never examined, so no separator can go in front
            // of the first character.
            for (int position = str.length() - 1; position > 0; position--) {
                // digitRun counts consecutive digits ending at position, reading leftwards; any
                // other character resets it to 0.
                if (CalcParser.isHexDigit(str.charAt(position))) {
                    digitRun++;
                } else {
                    digitRun = 0;
                }
                if (digitRun == 3) {
                    // Separators go only into the integer part: scan left to the number's start or its decimal point
                    boolean integerPart;
                    int scan = position - 1;
                    while (true) {
                        if (scan < 0 || CalcParser.isNonNumeric(str.charAt(scan))) {
                            integerPart = true;
                            break;
                        }
                        // Reaching '.', ',' or the other character tested here first means the run
                        // sits after a decimal mark, so no separator is added.
                        if (str.charAt(scan) == '.' || str.charAt(scan) == ',' || str.charAt(scan) == '\ue86d') {
                            integerPart = false;
                            break;
                        }
                        scan--;
                    }
                    // The character left of position must also be a digit, so a run of exactly
                    // three digits at the start of a number gets no leading separator. After an
                    // insertion digitRun restarts at 0 so the next group is counted afresh.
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
     * Appends to outPath an arc of the given radius from startAngle to endAngle, approximated by
     * 100 straight pieces through 101 points. Each point maps r cos a to x with the horizontal
     * range and r sin a to y with the vertical range; with width 200 and range -5 to 5, radius 2
     * at angle 0 lands at x 140. The arc opens with moveTo, so many arcs can share one path.
     */
    private void buildPolarPath(double startAngle, double endAngle, double radius, Path outPath) {
        double xPosition = ((double) viewWidth) * (Math.cos(startAngle) * radius - rangeMin) / (rangeMax - rangeMin);
        double yPosition = ((double) height) * (domainMax - Math.sin(startAngle) * radius) / (domainMax - domainMin);
        outPath.moveTo((float) xPosition, (float) yPosition);
        // startAngle itself is advanced by this increment, so after 100 steps it has reached
        // endAngle up to rounding.
        double angleIncrement = (endAngle - startAngle) / 100.0d;
        for (int i = 1; i < 101; i = i + 1) {
            startAngle = startAngle + angleIncrement;
            double nextX = ((double) viewWidth) * (Math.cos(startAngle) * radius - rangeMin) / (rangeMax - rangeMin);
            double nextY = ((double) height) * (domainMax - Math.sin(startAngle) * radius) / (domainMax - domainMin);
            outPath.lineTo((float) nextX, (float) nextY);
        }
    }

    /**
     * Fills the piece bounded by the corner fields with vertical hairlines, one per pixel column,
     * from the base line at pointA1.y to the straight edge from pointA2 to pointB1. With A1 (10,
     * 100), A2 (10, 60), B1 (13, 40), B2 (13, 100) it draws four columns whose tops are 60, 53, 46
     * and 40.
     */
    private void setPath(Canvas canvas) {
        // Nothing is drawn when the base line and both curve ends lie on the same row, since the
        // piece then has no height.
        if (pointA1.y == pointA2.y && pointA1.y == pointB1.y) {
            return;
        }
        // Number of pixel columns, counting both ends.
        count = (pointB2.x - pointA1.x) + 1;
        // Slope of the top edge in pixels per column. When both curve ends share a column this
        // divides by zero in double arithmetic and yields an infinity or NaN without an exception;
        // count is then 1 in the callers and the slope is not used.
        slope = ((double) (pointB1.y - pointA2.y)) / ((double) (pointB1.x - pointA2.x));
        if (count != 1) {
            // Fill column by column down to the sloped edge
            for (pointIndex = 0; pointIndex < count; pointIndex = pointIndex + 1) {
                pointX = pointA1.x + pointIndex;
                lastY = ((double) pointA2.y) + (((double) pointIndex) * slope);
                // The top is truncated to int, so the drawn edge can lie up to one pixel from the
                // exact line.
                canvas.drawLine((float) pointX, (float) pointA1.y, (float) pointX, (float) (int) lastY, bandPaint1Stroke);
            }
            return;
        }
        // With a single column only one vertical line from the base to pointA2 is drawn.
        canvas.drawLine((float) pointA1.x, (float) pointA1.y, (float) pointA1.x, (float) pointA2.y, bandPaint1Stroke);
    }

    /**
     * Paints the background layer: in polar mode arcs, rays and rotated labels, otherwise straight
     * grid lines, axis labels and the two axis lines. It reads the arrays set by setSeries,
     * setData and setFadeLevels, which must be non-null for the mode in use, and builds shapes in
     * the shared path.
     */
    public void drawAxes(Canvas canvas) {

        if (settings.polarAxis) {
            //region Draw the arches in the polar coordinate system
            // Reset the shared path to start drawing new elements.
            path.rewind();

            // Angular bounds of the polar grid.
            double p = labelX2[0], q = labelX2[labelX2.length - 1], innerR, extR;

            // Loop through and draw each concentric ring (circle arc) of the polar grid.
            for (int i = 0; i < labelX1.length; i++) {
                // Each major ring is appended to one path so that all of them are drawn with a
                // single drawPath call.
                double labelVal = labelX1[i];
                buildPolarPath(p, q, labelVal, path);
            }
            // Draw the accumulated circle paths to the canvas using the gridPaint style.
            canvas.drawPath(path, gridPaint);
            //endregion

            //region Draw the inner labelRadius rings in the polar coordinate system
            path.rewind();
            for (int i = 0; i < labelY1.length; i++) {
                double labelVal = labelY1[i];
                buildPolarPath(p, q, labelVal, path);
            }
            // Draw the accumulated circle paths to the canvas using the minorGridPaint style.
            canvas.drawPath(path, minorGridPaint);
            //endregion
            path.rewind();

            //region Radial lines between the innermost and the outermost ring
            extR = labelX1[labelX1.length - 1];
            innerR = labelX1[0];

            // Segments run along each labelX2 angle from the innermost major ring to the outermost
            // one, both taken from labelX1.
            for (int i = 0; i < labelX2.length; i++) {
                path.moveTo((float) (viewWidth * (Math.cos(labelX2[i]) * innerR - rangeMin) / (rangeMax - rangeMin)), (float) (height * (domainMax - Math.sin(labelX2[i]) * innerR) / (domainMax - domainMin)));
                path.lineTo((float) (viewWidth * (Math.cos(labelX2[i]) * extR - rangeMin) / (rangeMax - rangeMin)), (float) (height * (domainMax - Math.sin(labelX2[i]) * extR) / (domainMax - domainMin)));
            }
            canvas.drawPath(path, ringPaint);
            path.rewind();
            //endregion

            //region Draw the radial lines from the origin along each polar angle
            extR = labelX1[labelX1.length - 1];
            for (int i = 0; i < polarAngles.length; i++) {
                // The start point is the origin mapped to pixels: with width 400 and horizontal
                // range -10 to 10 its x is 400 * 10 / 20 = 200, and y follows the same way from
                // domainMax.
                path.moveTo((float) (viewWidth * (-rangeMin) / (rangeMax - rangeMin)), (float) (height * domainMax / (domainMax - domainMin)));
                path.lineTo((float) (viewWidth * (Math.cos(polarAngles[i]) * extR - rangeMin) / (rangeMax - rangeMin)), (float) (height * (domainMax - Math.sin(polarAngles[i]) * extR) / (domainMax - domainMin)));
            }
            canvas.drawPath(path, minorGridPaint);
            //endregion

            //region  Draw all Rotated labels
            //Draw labelRadius series
            for (int i = 0; i < labelY1.length; i++) {
                // One label per minor ring, repeated along every ray; zero radii are skipped
                // because the label would sit on the origin.
                currentLabel = formatValue(labelY1[i]);
                for (int j = 0; j < polarAngles.length; j++) {
                    if (labelY1[i] != 0) {
                        // The label is pushed off the ray by angleStep / 24 so it does not sit on
                        // the line.
                        final double angle = polarAngles[j] + angleStep / 24;
                        labelPaint2.getTextBounds(currentLabel, 0, currentLabel.length(), textBounds);
                        // The local alpha hides the int field alpha and is an angle in radians.
                        // Half the text width is turned into an angle by dividing by the ring's
                        // radius in pixels: with width 400, range -10 to 10 and radius 5 the ring
                        // spans 100 pixels, so a half width of 15 adds 0.15 rad.
                        final double alpha = angle + textBounds.exactCenterX() / (viewWidth * labelY1[i] / (rangeMax - rangeMin));
                        float labelX = (float) (viewWidth * (Math.cos(alpha) * labelY1[i] - rangeMin) / (rangeMax - rangeMin));
                        float labelY = (float) (height * (domainMax - labelY1[i] * Math.sin(alpha)) / (domainMax - domainMin));
                        // A radius counts as a whole multiple of sizeOne when the remainder ratio
                        // is within 0.000001 of 0 or of 1; with sizeOne 10, radius 20 qualifies
                        // and 25 gives 0.5 and does not. The angle tests do the same against
                        // angleStep and half of it.
                        boolean isIntegerRadius = Math.abs((labelY1[i] % sizeOne) / sizeOne) < 0.000001 || Math.abs((labelY1[i] % sizeOne) / sizeOne) > 0.99999;
                        boolean isIntegerAngle = Math.abs((angle % angleStep) / angleStep) < 0.000001 || Math.abs((angle % angleStep) / angleStep) > 0.99999;
                        boolean isIntegerAngle2 = Math.abs((angle % (0.5 * angleStep)) / (0.5 * angleStep)) < 0.000001 || Math.abs((angle % (0.5 * angleStep)) / (0.5 * angleStep)) > 0.99999;
                        canvas.save();
                        // Rotates the canvas about the text start so the baseline runs along the
                        // ring's tangent.
                        canvas.rotate((float) -(alpha * 180 / Math.PI - 90), labelX, labelY);

                        // Labels whose angle lies between pi and 2 pi are turned by a further 180
                        // degrees about their centre so they are not upside down.
                        if (angle > Math.PI && angle < 2 * Math.PI) {
                            canvas.rotate(180, labelX + textBounds.exactCenterX(), labelY + textBounds.exactCenterY());
                        }

                        // Checked case by case, every combination of the three tests ends in
                        // exactly one drawText, so a label is never drawn twice: labelPaint2 for
                        // whole radii on odd half steps, else centerLabelPaint for whole radii,
                        // labelPaint for odd half steps, and alternateTextPaint for the rest.
                        if (isIntegerRadius && isIntegerAngle2 && !isIntegerAngle) {
                            canvas.drawText(currentLabel, labelX, labelY, labelPaint2);
                        } else {
                            if (isIntegerRadius) canvas.drawText(currentLabel, labelX, labelY, centerLabelPaint);
                            if (isIntegerAngle2 && !isIntegerAngle) {
                                canvas.drawText(currentLabel, labelX, labelY, labelPaint);
                            }
                            if ((!isIntegerAngle2 || isIntegerAngle) && !isIntegerRadius) {
                                canvas.drawText(currentLabel, labelX, labelY, alternateTextPaint);
                            }
                        }
                        canvas.restore();
                    }
                }
            }

            //add secondary labels along labelRadius series
            for (int i = 0; i < polarAngles.length; i++) {
                final double angle = polarAngles[i];
                // The printed value comes from angleLabelValues rather than from the angle itself,
                // so the two arrays must have the same length as polarAngles.
                currentLabel = formatValue(angleLabelValues[i]);
                for (int j = 0; j < labelY1.length; j++) {
                    if (labelY1[j] != 0) {
                        labelPaint2.getTextBounds(currentLabel, 0, currentLabel.length(), textBounds);
                        float labelX = (float) (viewWidth * (Math.cos(angle) * labelY1[j] - rangeMin) / (rangeMax - rangeMin));
                        float labelY = (float) (height * (domainMax - labelY1[j] * Math.sin(angle)) / (domainMax - domainMin));
                        boolean isIntegerRadius = Math.abs((labelY1[j] % sizeOne) / sizeOne) < 0.000001 || Math.abs((labelY1[j] % sizeOne) / sizeOne) > 0.99999;
                        boolean isIntegerAngle = Math.abs((polarAngles[i] % angleStep) / angleStep) < 0.000001 || Math.abs((polarAngles[i] % angleStep) / angleStep) > 0.99999;
                        canvas.save();
                        // Rotating by the negative angle in degrees makes the label run outward
                        // along its ray.
                        canvas.rotate((float) (-angle * 180 / Math.PI), labelX, labelY);

                        // Labels on rays pointing into the left half, with a margin of angleStep /
                        // 24 on each side, are flipped by 180 degrees about their centre.
                        if (angle > Math.PI / 2 + angleStep / 24 && angle < 3 * Math.PI / 2 - angleStep / 24) {
                            canvas.rotate(180, labelX + textBounds.exactCenterX(), labelY + textBounds.exactCenterY());
                        }

                        // Again exactly one paint is used in every case: labelPaint2 when radius
                        // and angle are both whole multiples, otherwise centerLabelPaint,
                        // labelPaint or alternateTextPaint.
                        if (isIntegerRadius && isIntegerAngle) {
                            canvas.drawText(currentLabel, labelX, labelY, labelPaint2);
                        } else {
                            if (isIntegerRadius) canvas.drawText(currentLabel, labelX, labelY, centerLabelPaint);
                            if(isIntegerAngle){
                                canvas.drawText(currentLabel, labelX, labelY, labelPaint);
                            }
                            if (!isIntegerAngle && !isIntegerRadius) {
                                canvas.drawText(currentLabel, labelX, labelY, alternateTextPaint);
                            }
                        }
                        canvas.restore();
                    }
                }
            }
            //endregion
            // The polar grid replaces the cartesian grid and axes
            return;
        }

        //region Draw the grid lines
        // Start drawing the x-axis grid lines
        path.rewind();
        // Draw vertical lines for each x-grid point to delineate the x-axis
        for (int i = 0; i < seriesX1.length; i++) {
            // Move to the top of the canvas at the grid line position
            path.moveTo((float) (seriesX1[i] * viewWidth), -10);
            // Draw a vertical line to the bottom of the canvas
            path.lineTo((float) (seriesX1[i] * viewWidth), height + 10);
        }
        // Vertical lines overshoot the view by 10 pixels at both ends so their stroke ends never
        // show inside it.
        canvas.drawPath(path, gridPaint);
        path.rewind();

        // Draw horizontal lines for each y-grid point to delineate the y-axis
        for (int i = 0; i < seriesY1.length; i++) {
            // Fractions count from the bottom, so 0.25 on a 400 pixel high view puts the line at y
            // = 300.
            path.moveTo(-10, (float) (height * (1 - seriesY1[i])));
            path.lineTo(viewWidth + 10, (float) (height * (1 - seriesY1[i])));
        }
        // Horizontal major lines use ringPaint, whose alpha setSeries sets from brightnessB, while
        // vertical ones use gridPaint with brightnessA.
        canvas.drawPath(path, ringPaint);
        path.rewind();

        // Start drawing the secondary grid lines
        // Draw vertical lines for each x-grid point
        for (int i = 0; i < secondaryXGrid.length; i++) {
            path.moveTo((float) (secondaryXGrid[i] * viewWidth), -10);
            path.lineTo((float) (secondaryXGrid[i] * viewWidth), height + 10);
        }

        // Draw horizontal lines for each y-grid point
        for (int i = 0; i < secondaryYGrid.length; i++) {
            path.moveTo(-10, (float) (height * (1 - secondaryYGrid[i])));
            path.lineTo(viewWidth + 10, (float) (height * (1 - secondaryYGrid[i])));
        }
        canvas.drawPath(path, minorGridPaint);
        // Finished drawing grid lines
        //endregion

        //region labels for horizontal axis series
        if (horizontalLabels) {
            for (int i = 0; i < dataA.length; i++) {
                // Values whose magnitude is at most sizeOne / 20 are skipped; with sizeOne 10 that
                // drops everything from -0.5 to 0.5, including the label at zero where the axes
                // cross.
                if (!(dataA[i] / (sizeOne / 10) > 0.5 || dataA[i] / (sizeOne / 10) < -0.5)) continue;
                currentLabel = formatValue(dataA[i]);
                Paint p = labelPaint;
                // Whole multiples of sizeOne get labelPaint2, whose alpha setData and
                // setFadeLevels leave alone; the rest get labelPaint, which they fade.
                if (Math.abs((dataA[i] % sizeOne) / sizeOne) < 0.000001 || Math.abs((dataA[i] % sizeOne) / sizeOne) > 0.99999) {
                    p = labelPaint2;
                }
                p.getTextBounds(currentLabel, 0, currentLabel.length(), textBounds);
                // The label is centred on its tick by subtracting half its measured width.
                float labelX = (float) (dataB[i] * viewWidth - (textBounds.width() / 2));
                // The label sits below the axis by xInset plus its own height plus 2, but never
                // lower than its height plus 2 above the bottom edge: with height 400, axis
                // fraction 0.5, inset 10 and text height 20 it lands at 232, well above the cap of
                // 378.
                float labelY = (float) Math.min(height * (1 - fractionX) + xInset + textBounds.height() + 2, height - textBounds.height() - 2);
                canvas.drawText(currentLabel, labelX, labelY, p);
            }
        } else {
            for (int i = 0; i < dataA.length; i++) {
                if (!(dataA[i] / (sizeOne / 10) > 0.5 || dataA[i] / (sizeOne / 10) < -0.5)) continue;
                currentLabel = formatValue(dataA[i]);
                // Before rotation the text height shifts the anchor right and the text width moves
                // it down, since the rotation by -90 degrees swaps the two directions. textBounds
                // still holds the previous measurement at this point, because the bounds of this
                // label are taken only after the paint is chosen.
                labelX = (float) dataB[i] * viewWidth + textBounds.height() / 2.0F;
                labelY = (float) Math.min(height * (1 - fractionX) + xInset + textBounds.width() + 2, height - xInset - 2);
                canvas.save();
                // Rotating about the anchor makes the text read from bottom to top.
                canvas.rotate(-90, labelX, labelY);
                Paint p = labelPaint;
                if (Math.abs((dataA[i] % sizeOne) / sizeOne) < 0.000001 || Math.abs((dataA[i] % sizeOne) / sizeOne) > 0.99999) {
                    p = labelPaint2;
                }
                p.getTextBounds(currentLabel, 0, currentLabel.length(), textBounds);
                canvas.drawText(currentLabel, labelX, labelY, p);
                canvas.restore();
            }
        }
        //end region

        //region labels for vertical axis series

        for (int i = 0; i < dataC.length; i++) {
            // Vertical labels reuse angleStep as their unit in cartesian mode, with the same skip
            // rule as horizontal labels.
            if (!(dataC[i] / (angleStep / 10) > 0.5 || dataC[i] / (angleStep / 10) < -0.5))
                continue;
            currentLabel = formatValue(dataC[i]);
            // Ordinary vertical labels use centerLabelPaint, which setData fades with Degree2, and
            // whole multiples use labelPaint2.
            Paint p = centerLabelPaint;
            if (Math.abs((dataC[i] % angleStep) / angleStep) < 0.000001 || Math.abs((dataC[i] % angleStep) / angleStep) > 0.99999) {
                p = labelPaint2;
            }
            p.getTextBounds(currentLabel, 0, currentLabel.length(), textBounds);
            // Right-aligns the label left of the vertical axis with a gap of xInset + 2, but keeps
            // it at least xInset + 2 from the left edge, so labels stay visible when the axis is
            // near or beyond that edge.
            float labelX = (float) Math.max(viewWidth * fractionY - xInset - textBounds.width() - 2, xInset + 2);
            // Adding half the text height puts the middle of the text roughly on the tick.
            canvas.drawText(currentLabel, labelX, (float) ((1 - dataD[i]) * height + textBounds.height() / 2), p);
        }

        //end region

        //region axis lines
        canvas.drawLine(0, (float) (height * (1 - fractionX)), viewWidth, (float) (height * (1 - fractionX)), axisPaint);
        // The axes sit at fractionX from the bottom and fractionY from the left, as clamped by
        // setFractions.
        canvas.drawLine((float) (viewWidth * fractionY), 0, (float) (viewWidth * fractionY), height, axisPaint);
        //end region
    }


	/**
	 * Schedules onDraw; the data setters that do not invalidate on their own rely on a call like
	 * this.
	 */
	public void redraw()
	{
		invalidate();
	}

	/**
	 * Stores the axis positions as fractions, clamping each to 0 to 1, so x = 1.3 becomes 1 and y
	 * = -0.2 becomes 0. It does not repaint.
	 */
	public void setFractions(double x,double y)//Anteil am Graph, auf 0..1 begrenzt
	{
		if(x<0)
		{
			x=0;
		}
		if(x>1)
		{
			x=1;
		}
		if(y<0)
		{
			y=0;
		}
		if(y>1)
		{
			y=1;
		}
		fractionX=x;
		fractionY=y;
	}

	/**
	 * Places the first crosshair at pixel (x, y), turns it on and repaints.
	 */
	public void setPointer(int x,int y)
	{
		cursorA.set(x,y);
		dataLoaded=true;
		invalidate();
	}

	/**
	 * Places the focus circle at fractions of the width and of the height from the bottom and
	 * repaints. onDraw also draws labelText beside it, so the text shown is whatever formatLabel
	 * last produced.
	 */
	public void setFocus(double xSerie,double ySerie)//setzt den Fokus auf einen bestimmten Punkt der Zeichnung
	{
		focusX=xSerie;
		focusY=ySerie;
		hasFocus=true;
		invalidate();
	}

	/**
	 * Builds the focus label as "(x , y)" from both values after DistributionMath.roundSignificant
	 * with a precision argument of 8, each formatted by formatValue with its separators and
	 * decimal mark.
	 */
	public void formatLabel(double x,double y)//erzeugt aus den übergebenen Zahlenwerten einen String
	{
		labelText="("+formatValue(DistributionMath.roundSignificant(x,8))+" , "+formatValue(DistributionMath.roundSignificant(y,8))+")";
	}

	/**
	 * Gives colour groups A to E their colours; each colour goes to the group's stroke paint and
	 * fill paint. setColor also sets the alpha from the colour, so the fills get the shared alpha
	 * back afterwards.
	 */
	public void applyColors(int color0,int color1,int color2,int color3,int color4)
	{
		axisStrokePaint.setColor(color0);
		bandPaint1Fill.setColor(color0);
		bandPaint1Stroke.setColor(color0);
		bandPaint1Fill.setAlpha(alpha);

		bandPaint2.setColor(color1);
		bandPaint2Fill.setColor(color1);
		bandPaint2Fill.setAlpha(alpha);

		bandPaint3.setColor(color2);
		bandPaint3Fill.setColor(color2);
		bandPaint3Fill.setAlpha(alpha);

		bandPaint4.setColor(color3);
		bandPaint4Fill.setColor(color3);
		bandPaint4Fill.setAlpha(alpha);

		bandPaint5.setColor(color4);
		bandPaint5Fill.setColor(color4);
		bandPaint5Fill.setAlpha(alpha);
		invalidate();
	}

	/**
	 * Stores the angle marker: the min and max arguments of each axis become fraction coordinates
	 * of its three points, the step arguments give the label position and value. Any NaN among the
	 * three maxima hides the marker by clearing valid; the minima are not tested. It does not
	 * repaint.
	 */
	public void setRanges(double xMin,double xMax,double yMin,double yMax,double zMin,double zMax,double interimXSteps,double interimYSteps,double interimZSteps)
	{
		originX=xMin;
		extentX=xMax;
		originY=yMin;
		extentY=yMax;
		originZ=zMin;
		extentZ=zMax;

		xScale=interimXSteps;
		yScale=interimYSteps;
		zScale=DistributionMath.roundSignificant(interimZSteps,10);
		if((Double.isNaN(xMax))||(Double.isNaN(yMax))||(Double.isNaN(zMax)))
		{
			valid=false;
		}
		else
		{
			valid=true;
		}
	}

	/**
	 * Stores cartesian label values and positions and fades the two ordinary label paints: Degree
	 * 0.2 gives alpha (int) (255 * 0.8) = 204. The alpha argument hides the int field alpha;
	 * sizeOne becomes A * 10 and angleStep alpha * 10.
	 */
	public void setData(double[] ax,double[] axIntervals,double[] pk,double[] pki,double Degree,double Degree2,double A,double alpha)
	{
		dataA=ax;
		dataC=pk;
		dataB=axIntervals;
		dataD=pki;

		// The colour's red, green and blue are kept and only its alpha is replaced.
		labelPaint.setColor(Color.argb((int)(255*(1-Degree)),Color.red(labelPaint.getColor()),Color.green(labelPaint.getColor()),Color.blue(labelPaint.getColor())));
		centerLabelPaint.setColor(Color.argb((int)(255*(1-Degree2)),Color.red(centerLabelPaint.getColor()),Color.green(centerLabelPaint.getColor()),Color.blue(centerLabelPaint.getColor())));
		sizeOne=A*10;
		angleStep=alpha*10;
		dataReady=true;
	}

	/**
	 * Stores the array itself, not a copy, so later changes to it show on the next draw. length is
	 * a mode, not a count: 0 draws a line, other values fill a band as described at series1Size.
	 * The other three setters below work the same way for their groups.
	 */
	public void setSeries1(double[] series,int length,boolean visible)
	{
		series1=series;
		series1Size=length;
		visible1=visible;
	}

	public void setSeries2(double[] series,int length,boolean visible)
	{
		series2=series;
		series2Size=length;
		visible2=visible;
	}

	public void setSeries3(double[] series,int length,boolean visible)
	{
		series3=series;
		series3Size=length;
		visible3=visible;
	}

	public void setSeries4(double[] series,int length,boolean visible)
	{
		series4=series;
		series4Size=length;
		visible4=visible;
	}


    /**
     * Paints the layers in this order: grid and labels unless axisOnTop, then per colour group the
     * inequality regions and sample bands, then the sample lines, the shading under series1,
     * implicit segments, polylines, the angle marker, grid and labels if axisOnTop, markers, the
     * focus point and finally the cursors. Later layers cover earlier ones.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Pixels per data unit on each axis. A zero span from setViewport makes these infinite,
        // and every mapped sample becomes infinite or NaN.
        double yFactor = height / domainSpan;
        double xFactor = viewWidth / rangeSpan;

        if (!axisOnTop) {
            drawAxes(canvas);
        }

        if (inequalityFirst != null && showSeriesA) {
            drawPath.rewind();
            // All valid polygons go into one path and are filled with a single drawPath call, so
            // overlapping polygons of one group do not stack their alpha.
            for (int i = 0; i < inequalityFirst.length; i++) {
                // A region is drawn only if none of its coordinates is NaN
                int flag = 0;
                for (int j = 0; j < inequalityFirst[i].length; j++) {
                    // Once a NaN is seen the flag stays 1 for the rest of the row, because later
                    // numbers can no longer reset it.
                    if (flag != 0 || Double.isNaN(inequalityFirst[i][j])) {
                        flag = 1;
                    } else {
                        flag = 0;
                    }
                }
                if (flag == 0) {
                    // The polygon starts at its first pair; the loop then visits every pair
                    // including the first again and the last lineTo closes it back to the start.
                    // Rows must have an even length, since j + 1 is read for each even j.
                    drawPath.moveTo(inequalityFirst[i][0], inequalityFirst[i][1]);
                    for (int j = 0; j < inequalityFirst[i].length; j += 2) {
                        drawPath.lineTo(inequalityFirst[i][j], inequalityFirst[i][j + 1]);
                    }
                    drawPath.lineTo(inequalityFirst[i][0], inequalityFirst[i][1]);
                }
            }
            canvas.drawPath(drawPath, bandPaint1Fill);
        }

        // Band mode of series1: each sample step becomes a closed quadrilateral between the curve
        // and an edge just outside the view, and all of them are filled in one call.
        if (series1 != null && series1Size != 0 && showSeriesA) {
            drawPath.rewind();
            // A local count that hides the field of the same name and holds the number of samples;
            // at least two are needed because the step divides by count - 1.
            int count = series1.length;
            // visible1 chooses the orientation. When true, samples are evenly spaced across the width
            // and the values give y. When false, samples are evenly spaced up the height and the
            // values give x.
            if (visible1) {
                // The edge lies 10 pixels beyond the view, so the band's outer side is never
                // visible; size 2 fills upward to the top, other non-zero sizes fill downward to
                // the bottom.
                float edge;
                if (series1Size == 2) {
                    edge = -10.0F;
                } else {
                    edge = height + 10;
                }
                // Samples are spread evenly over the full width, so 301 samples on 300 pixels give
                // one pixel per step.
                double step = (double) viewWidth / (count - 1);
                // The mapped y is clamped to 1000 view heights either way so huge values stay
                // within float range. NaN passes through the clamp unchanged, because Math.max and
                // Math.min return NaN when an argument is NaN.
                float lastY = (float) Math.max((domainMax - series1[0]) * yFactor, height * -1000.0);
                lastY = (float) Math.min(lastY, height * 1000.0);
                // endNaN marks that the previous sample was undefined. It is set only from the
                // first sample or from the sample right after a break, and once set it suppresses
                // ordinary steps until the next break clears it.
                boolean endNaN = Double.isNaN(lastY);
                float lastX = 0.0F;
                if (singularitiesPrimary != null) {
                    boolean checkSingularity = true;
                    int k = 0;
                    // Each pass draws the step from the previous sample at lastX to sample j at x.
                    for (int j = 1; j < count; j++) {
                        float x = (float) (j * step);
                        float y = (float) Math.max((domainMax - series1[j]) * yFactor, height * -1000.0);
                        y = (float) Math.min(y, height * 1000.0);
                        // A break is handled in the step whose start is at or left of its position
                        // and whose end is right of it. Only the next triple is checked, so breaks
                        // must be in ascending order.
                        if (checkSingularity && lastX <= viewWidth * singularitiesPrimary[k]
                                && x > singularitiesPrimary[k] * viewWidth) {
                            // Split the step at the singularity
                            double before = Math.min(Math.max((domainMax - singularitiesPrimary[k + 1]) * yFactor, height * -1000.0), height * 1000.0);
                            double after = Math.min(Math.max((domainMax - singularitiesPrimary[k + 2]) * yFactor, height * -1000.0), height * 1000.0);
                            // With width 300 and a break at 0.505 this gives 151.5; the step from
                            // 151 to 152 is then filled as two pieces, one ending at the value
                            // before the break and one starting at the value after it, so no fill
                            // bridges the jump.
                            float singX = (float) singularitiesPrimary[k] * viewWidth;
                            // If the sample before the break was undefined, the left piece is
                            // skipped and the flag cleared, because the break starts a fresh
                            // defined stretch.
                            if (endNaN) {
                                endNaN = false;
                            } else {
                                drawPath.moveTo(lastX, lastY);
                                drawPath.lineTo(lastX, edge);
                                drawPath.lineTo(singX, edge);
                                drawPath.lineTo(singX, (float) before);
                                drawPath.lineTo(lastX, lastY);
                            }
                            // If the sample after the break is undefined the right piece is
                            // skipped and endNaN suppresses the steps that follow.
                            if (Double.isNaN(y)) {
                                endNaN = true;
                            } else {
                                drawPath.moveTo(singX, (float) after);
                                drawPath.lineTo(singX, edge);
                                drawPath.lineTo(x, edge);
                                drawPath.lineTo(x, y);
                                drawPath.lineTo(singX, (float) after);
                            }
                            // Moves on to the next triple; once all triples are used, no further
                            // steps are checked for breaks.
                            k = k + 3;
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
                        lastX = x;
                        lastY = y;
                    }
                } else {
                    // Without breaks every step is filled, and the step values are not tested for
                    // NaN here.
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
                // Sideways band: size 2 fills to the right edge, other non-zero sizes to the left,
                // both 10 pixels outside the view.
                float edge;
                if (series1Size == 2) {
                    edge = viewWidth + 10;
                } else {
                    edge = -10.0F;
                }
                // Samples are spread from the bottom edge upward; with height 400 and 401 samples
                // sample 100 lies at y = 300.
                double step = (double) height / (count - 1);
                float lastY = height;
                // Values map to x through the horizontal range and are clamped to 1000 view
                // widths, with NaN passing through as in the upright case.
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
                        // Break positions count from the bottom, so the step is split where it
                        // crosses (1 - position) * height going upward.
                        if (checkSingularity && lastY >= (1.0 - singularitiesPrimary[k]) * height
                                && y < (1.0 - singularitiesPrimary[k]) * height) {
                            double before = Math.min(Math.max((singularitiesPrimary[k + 1] - rangeMin) * xFactor, viewWidth * -1000.0), viewWidth * 1000.0);
                            double after = Math.min(Math.max((singularitiesPrimary[k + 2] - rangeMin) * xFactor, viewWidth * -1000.0), viewWidth * 1000.0);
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
            // All quadrilaterals of the group are filled in one call with the group's translucent
            // fill paint.
            canvas.drawPath(drawPath, bandPaint1Fill);
        }

        // Inequality regions of colour group B, handled exactly as those of group A but filled
        // with bandPaint2Fill.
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
        // Band mode of series2, the same construction as for series1 but with visible2,
        // series2Size, singularitiesSecondary and bandPaint2Fill.
        if (series2 != null && series2Size != 0 && showSeriesB) {
            drawPath.rewind();
            int count = series2.length;
            if (visible2) {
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
                        // A break triggers in the step that crosses its position, and its two
                        // values split the fill just as for the first group.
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
                        // In the sideways case the break is found where the upward step crosses (1
                        // - position) * height.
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
        // Inequality regions of colour group C, filled with bandPaint3Fill.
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
        // Band mode of series3, built from visible3, series3Size and singularitiesTertiary and
        // filled with bandPaint3Fill.
        if (series3 != null && series3Size != 0 && showSeriesC) {
            drawPath.rewind();
            int count = series3.length;
            if (visible3) {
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
                        // The break test compares pixel positions of the step's two ends with the
                        // break position scaled to the width.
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
                        // Upward step crossing the break height; the two pieces meet at singY.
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
        // Inequality regions of colour group D, filled with bandPaint4Fill.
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
        // Band mode of series4, built from visible4, series4Size and singularitiesQuaternary and
        // filled with bandPaint4Fill.
        if (series4 != null && series4Size != 0 && showSeriesD) {
            drawPath.rewind();
            int count = series4.length;
            if (visible4) {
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
                        // Same break split as for the other groups, here for
                        // singularitiesQuaternary.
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
                        // Sideways break test for series4, counting positions from the bottom.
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
        // Inequality regions of colour group E, filled with bandPaint5Fill.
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
        // Band mode of the fifth array from setSamples, controlled by sampleCount and
        // pointsVisible and drawn with singularitiesQuinary and bandPaint5Fill.
        if (points != null && sampleCount != 0 && showSeriesE) {
            drawPath.rewind();
            int count = points.length;
            if (pointsVisible) {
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
                        // Break split for the fifth array, just as for the other groups.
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
                        // Sideways break test for the fifth array.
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

        // Line mode of series1: the samples form one polyline in a single path that restarts after
        // undefined samples and at breaks, stroked with axisStrokePaint.
        if (series1 != null && series1Size == 0 && showSeriesA) {
            drawPath.rewind();
            int count = series1.length;
            if (visible1) {
                double step = (double) viewWidth / (count - 1);
                float firstY = (float) Math.max((domainMax - series1[0]) * yFactor, height * -1000.0);
                firstY = (float) Math.min(firstY, height * 1000.0);
                boolean endNaN;
                // An undefined first sample gives no starting point, so the path begins later, at
                // the first break.
                if (Double.isNaN(firstY)) {
                    endNaN = true;
                } else {
                    drawPath.moveTo(0.0F, firstY);
                    endNaN = false;
                }
                // With a hover point every step is drawn straight away with drawLine instead of
                // through the path, and breaks are ignored.
                if (highlightEnabled) {
                    // The line is broken at the hovered point so that it passes through it
                    float lastY = firstY;
                    float lastX = 0.0F;
                    for (int j = 1; j < count; j++) {
                        float x = (float) (j * step);
                        float y = (float) Math.max((domainMax - series1[j]) * yFactor, height * -1000.0);
                        y = (float) Math.min(y, height * 1000.0);
                        // The hover point is inserted only when it lies strictly between two
                        // sample columns; the line runs to it and continues from it.
                        if (viewWidth * hoverValue > lastX && viewWidth * hoverValue < x) {
                            canvas.drawLine(lastX, lastY, viewWidth * hoverValue, height * (1.0F - hoverFrac), axisStrokePaint);
                            lastX = viewWidth * hoverValue;
                            lastY = height * (1.0F - hoverFrac);
                        }
                        canvas.drawLine(lastX, lastY, x, y, axisStrokePaint);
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
                            // When the line was interrupted there is nothing to extend to the
                            // break, so only the flag is cleared.
                            if (endNaN) {
                                endNaN = false;
                            } else {
                                // The line is led up to the break at the value before it and then
                                // restarts at the value after it, so no vertical line spans the
                                // jump.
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
                            drawPath.lineTo(x, y);
                        }
                        lastX = x;
                    }
                } else {
                    // Without breaks every sample is joined in turn, and NaN samples are not
                    // checked here.
                    for (int j = 1; j < count; j++) {
                        float y = (float) Math.max((domainMax - series1[j]) * yFactor, height * -1000.0);
                        y = (float) Math.min(y, height * 1000.0);
                        drawPath.lineTo((float) (j * step), y);
                    }
                }
            } else {
                // Sideways line: samples run from the bottom edge upward and values map to x.
                double step = (double) height / (count - 1);
                float lastY = height;
                float firstX = (float) Math.max((series1[0] - rangeMin) * xFactor, viewWidth * -1000.0);
                firstX = (float) Math.min(firstX, viewWidth * 1000.0);
                boolean endNaN;
                if (Double.isNaN(firstX)) {
                    endNaN = true;
                } else {
                    // The sideways line starts on the bottom edge at the first value's x.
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
                                // At a break the line ends at the value before it and restarts at
                                // the value after it, both at the break's height.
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
            // The whole polyline is stroked in one call; in highlight mode the path holds only its
            // starting point, so this draws nothing more.
            canvas.drawPath(drawPath, axisStrokePaint);
        }
        // Shading pass for series1, independent of series1Size, so it works with line and band
        // mode alike.
        if (series1 != null && showPoints && showSeriesA) {
            // Shades the area between the curve and the base line inside the selected range
            autoRange = true;
            inSegment = false;
            int count = series1.length;
            // Sample spacing matches the series1 passes above, so the shaded columns line up with
            // the drawn curve.
            double step = (float) viewWidth / (count - 1);
            // Unlike the curve passes, y is not clamped here; it feeds directly into the int
            // corners of setPath.
            float lastY = (float) ((domainMax - series1[0]) * yFactor);
            float lastX = 0.0F;
            // With width 300, fractionZ 0.2 and depthFraction 0.6, steps are shaded in full only
            // when they start right of pixel 60 and end left of pixel 180.
            for (int i = 1; i < count; i++) {
                float x = (float) (i * step);
                float y = (float) ((domainMax - series1[i]) * yFactor);
                // Steps touching an undefined sample are neither shaded nor change the range
                // state.
                if (!Double.isNaN(series1[i - 1]) && !Double.isNaN(series1[i])) {
                    // fractionZ and depthFraction are fractions of the width. Only steps lying
                    // completely inside the range are shaded in full.
                    if (lastX > fractionZ * viewWidth && x < depthFraction * viewWidth) {
                        if (autoRange) {
                            // On the first step inside the range, the gap from fractionZ to that
                            // step is shaded as an extra piece. Its height at the range start is
                            // fractionFirst, a fraction from the bottom. NaN skips it, and it is also
                            // skipped when the range begins before the second sample.
                            if (!Double.isNaN(fractionFirst) && i > 1) {
                                pointA1.x = (int) (viewWidth * fractionZ);
                                // fractionX is the level of the base line as a fraction of the
                                // height from the bottom. Every shaded piece has two corners on
                                // that line.
                                pointA1.y = (int) (height * (1.0 - fractionX));
                                pointA2.x = (int) (viewWidth * fractionZ);
                                pointA2.y = (int) (height * (1.0 - fractionFirst));
                                pointB1.x = (int) lastX;
                                pointB1.y = (int) lastY;
                                pointB2.x = (int) lastX;
                                pointB2.y = (int) (height * (1.0 - fractionX));
                                setPath(canvas);
                            }
                            autoRange = false;
                            inSegment = true;
                        }
                        // Each full step becomes a piece from the base line up to the curve
                        // between lastX and x.
                        pointA1.x = (int) lastX;
                        pointA1.y = (int) (height * (1.0 - fractionX));
                        pointA2.x = (int) lastX;
                        pointA2.y = (int) lastY;
                        pointB1.x = (int) x;
                        pointB1.y = (int) y;
                        pointB2.x = (int) x;
                        pointB2.y = (int) (height * (1.0 - fractionX));
                        setPath(canvas);
                    } else if (inSegment) {
                        // On the first step leaving the range, the gap up to depthFraction is shaded
                        // using fractionSecond. NaN skips it, and it is also skipped on the last step.
                        if (!Double.isNaN(fractionSecond) && i < series1.length - 1) {
                            pointA1.x = (int) lastX;
                            pointA1.y = (int) (height * (1.0 - fractionX));
                            pointA2.x = (int) lastX;
                            pointA2.y = (int) lastY;
                            pointB1.x = (int) (viewWidth * depthFraction);
                            pointB1.y = (int) (height * (1.0 - fractionSecond));
                            pointB2.x = (int) (viewWidth * depthFraction);
                            pointB2.y = (int) (height * (1.0 - fractionX));
                            setPath(canvas);
                        }
                        // After leaving the range, autoRange stays false. A later return into the
                        // range therefore gets no leading partial piece.
                        inSegment = false;
                    }
                }
                lastX = x;
                lastY = y;
            }
        }
        // Line mode of series2, the same polyline construction as for series1 but without the
        // hover variant, stroked with bandPaint2.
        if (series2 != null && series2Size == 0 && showSeriesB) {
            drawPath.rewind();
            int count = series2.length;
            if (visible2) {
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
                        // At a break the line ends at the value before it and restarts at the
                        // value after it.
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
                        // Sideways break handling for series2, counting break positions from the
                        // bottom.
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
            // bandPaint2 is the stroke paint of colour group B, coloured by applyColors and sized
            // by setLineThickness.
            canvas.drawPath(drawPath, bandPaint2);
        }

        // Line mode of series3, stroked with bandPaint3; breaks come from singularitiesTertiary.
        if (series3 != null && series3Size == 0 && showSeriesC) {
            drawPath.rewind();
            int count = series3.length;
            if (visible3) {
                // The step is computed from a float cast of the width, which gives the same
                // spacing as the band pass for ordinary view sizes.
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
                        // Sideways break handling for series3.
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

        // Line mode of series4, stroked with bandPaint4; breaks come from singularitiesQuaternary.
        if (series4 != null && series4Size == 0 && showSeriesD) {
            drawPath.rewind();
            int count = series4.length;
            if (visible4) {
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
                        // Sideways break handling for series4.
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
        // Line mode of the fifth array, used when sampleCount is 0 and stroked with bandPaint5;
        // breaks come from singularitiesQuinary.
        if (points != null && sampleCount == 0 && showSeriesE) {
            drawPath.rewind();
            int count = points.length;
            if (pointsVisible) {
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
                        // Sideways break handling for the fifth array.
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
            // Coordinates are already in pixels; length must be a multiple of four because ii + 3
            // is read for every start index.
            int count = implicitPointsFirst.length;
            drawPath.rewind();
            for (int ii = 0; ii < count; ii = ii + 4) {
                // A segment is dropped if any of its four coordinates is NaN or infinite; each
                // kept segment is its own subpath, so segments are never joined to each other.
                if (!Float.isNaN(implicitPointsFirst[ii]) && !Float.isNaN(implicitPointsFirst[ii + 1]) && !Float.isNaN(implicitPointsFirst[ii + 2]) && !Float.isNaN(implicitPointsFirst[ii + 3])
                        && !Float.isInfinite(implicitPointsFirst[ii]) && !Float.isInfinite(implicitPointsFirst[ii + 1]) && !Float.isInfinite(implicitPointsFirst[ii + 2]) && !Float.isInfinite(implicitPointsFirst[ii + 3])) {
                    drawPath.moveTo(implicitPointsFirst[ii], implicitPointsFirst[ii + 1]);
                    drawPath.lineTo(implicitPointsFirst[ii + 2], implicitPointsFirst[ii + 3]);
                }
            }
            // Group A segments use the same stroke paint as its sample curve.
            canvas.drawPath(drawPath, axisStrokePaint);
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
            // Consecutive pairs are joined: with six floats ii takes 0 and 2, giving two segments
            // through three points. Each segment is drawn at once with drawLine, not through a
            // path.
            for (int ii = 0; ii < polarPointsFirst.length - 3; ii += 2) {
                // x is scaled by the width, and y is turned into a pixel row counted from the top.
                canvas.drawLine(viewWidth * polarPointsFirst[ii], height * (1.0F - polarPointsFirst[ii + 1]),
                        polarPointsFirst[ii + 2] * viewWidth, height * (1.0F - polarPointsFirst[ii + 3]), axisStrokePaint);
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
        // Second polyline of colour group A, set by setPolarPointsa2 and drawn like the first.
        if (polarPointsSixth != null && showSeriesA) {
            for (int ii = 0; ii < polarPointsSixth.length - 3; ii += 2) {
                canvas.drawLine(viewWidth * polarPointsSixth[ii], height * (1.0F - polarPointsSixth[ii + 1]),
                        polarPointsSixth[ii + 2] * viewWidth, height * (1.0F - polarPointsSixth[ii + 3]), axisStrokePaint);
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
        // Third polyline of colour group A, set by setPolarPointsa3; the pattern repeats for B to
        // E.
        if (polarPointsEleventh != null && showSeriesA) {
            for (int ii = 0; ii < polarPointsEleventh.length - 3; ii += 2) {
                canvas.drawLine(viewWidth * polarPointsEleventh[ii], height * (1.0F - polarPointsEleventh[ii + 1]),
                        polarPointsEleventh[ii + 2] * viewWidth, height * (1.0F - polarPointsEleventh[ii + 3]), axisStrokePaint);
            }
        }
        if (polarPointsTwelfth != null && showSeriesB) {
            for (int ii = 0; ii < polarPointsTwelfth.length - 3; ii += 2) {
                canvas.drawLine(viewWidth * polarPointsTwelfth[ii], height * (1.0F - polarPointsTwelfth[ii + 1]),
                        polarPointsTwelfth[ii + 2] * viewWidth, height * (1.0F - polarPointsTwelfth[ii + 3]), bandPaint2);
            }
        }
        if (pointBuffer != null && showSeriesC) {
            for (int ii = 0; ii < pointBuffer.length - 3; ii += 2) {
                canvas.drawLine(viewWidth * pointBuffer[ii], height * (1.0F - pointBuffer[ii + 1]),
                        pointBuffer[ii + 2] * viewWidth, height * (1.0F - pointBuffer[ii + 3]), bandPaint3);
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

        // The angle marker and its label are drawn only when setRanges saw numeric maxima.
        if (valid) {
            // Two lines meeting at the vertex, labelled with the measured value
            canvas.drawLine((float) (originY * viewWidth), (float) (height * (1.0 - extentY)),
                    (float) (originX * viewWidth), (float) (height * (1.0 - extentX)), axisColorPaint);
            // Second arm, from the vertex to (originZ, extentZ).
            canvas.drawLine((float) (originZ * viewWidth), (float) (height * (1.0 - extentZ)),
                    (float) (originX * viewWidth), (float) (height * (1.0 - extentX)), axisColorPaint);

            // The label prefix depends on settings.polarAxis, and the value after it is zScale as
            // formatted by formatValue.
            String label;
            if (settings.polarAxis) {
                label = "\ueb27= " + formatValue(zScale);
            } else {
                label = "\ueb26= " + formatValue(zScale);
            }
            // The measured width is subtracted from the anchor so the text ends exactly at xScale.
            float len = labelPaint2.measureText(label);
            // The label is right-aligned to xScale. ascent() is negative, so subtracting
            // 0.4 of it moves the baseline down, roughly centring the text vertically on the
            // point.
            canvas.drawText(label, (float) (xScale * viewWidth) - len,
                    (float) (height * (1.0 - yScale)) - labelPaint2.ascent() * 0.4F, labelPaint2);
        }
        // When axisOnTop is set the grid and labels are painted here, over every curve.
        if (axisOnTop) {
            drawAxes(canvas);
        }
        // Markers are drawn only when both coordinate arrays have the same length. Otherwise none
        // are drawn. primaryValues must be non-null whenever showMarkers is true.
        if (showMarkers && primaryValues.length == secondaryValues.length) {
            // Each marker is a filled circle of cursorRadius in colour group B's stroke paint;
            // positions are truncated to whole pixels.
            for (int i = 0; i < primaryValues.length; i++) {
                canvas.drawCircle((int) (primaryValues[i] * viewWidth), (int) (height * (1.0 - secondaryValues[i])), cursorRadius, bandPaint2);
            }
        }

        // The focus point is skipped while either coordinate is NaN or infinite, even when
        // hasFocus is true.
        if (hasFocus && !Double.isNaN(focusY) && !Double.isNaN(focusX) && !Double.isInfinite(focusY) && !Double.isInfinite(focusX)) {
            canvas.drawCircle((int) (focusX * viewWidth), (int) (height * (1.0 - focusY)), cursorRadius, gridLinePaint);
            // The label is shifted right by labelOffset, which scales with TextScale.density, so it
            // does not overlap the circle.
            canvas.drawText(labelText, (int) (focusX * viewWidth + labelOffset), (int) (height * (1.0 - focusY)), labelPaint2);
        }

        // Crosshair arms reach 10 pixels each way from the cursor.
        if (dataLoaded) {
            canvas.drawLine(cursorA.x - 10, cursorA.y, cursorA.x + 10, cursorA.y, axisPaint);
            canvas.drawLine(cursorA.x, cursorA.y - 10, cursorA.x, cursorA.y + 10, axisPaint);
        }
        if (pendingRedraw) {
            canvas.drawLine(cursorB.x - 10, cursorB.y, cursorB.x + 10, cursorB.y, axisPaint);
            canvas.drawLine(cursorB.x, cursorB.y - 10, cursorB.x, cursorB.y + 10, axisPaint);

            // min and max normalise the corners, so the rectangle is valid whichever way the
            // cursors lie relative to each other.
            selectionRect.set(Math.min(cursorA.x, cursorB.x), Math.min(cursorA.y, cursorB.y),
                    Math.max(cursorA.x, cursorB.x), Math.max(cursorA.y, cursorB.y));
            canvas.drawRect(selectionRect, axisPaint2);
        }
    }


    /**
     * Keeps the pixel size at least 1 even when layout reports zero, so the mappings in onDraw and
     * drawAxes stay finite.
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        viewWidth = Math.max(w, 1);
        height = Math.max(h, 1);
    }

    /**
     * Stores the fifth sample array together with its mode and orientation, the counterpart of
     * setSeries1 for colour group E. It does not repaint.
     */
    public void setSamples(double[] values, int sampleCount, boolean pointsVisible) {
        this.points = values;
        this.sampleCount = sampleCount;
        this.pointsVisible = pointsVisible;
    }

    /**
     * Places the second crosshair at pixel (x, y), turns on it and the selection rectangle, and
     * repaints.
     */
    public void setOrigin(int x, int y) {
        cursorB.set(x, y);
        pendingRedraw = true;
        invalidate();
    }

    /**
     * Stores the major grid positions and, from the arguments named xLabels and yLabels, the minor
     * ones. Major vertical lines get alpha (1 - brightnessA) * 255, so 0.4 gives 153; major
     * horizontal lines get the same from brightnessB.
     */
    public void setSeries(double[] xGrid, double[] yGrid, double brightnessA, double brightnessB, double[] xLabels, double[] yLabels) {
        this.seriesX1 = xGrid;
        this.seriesY1 = yGrid;
        this.secondaryXGrid = xLabels;
        this.secondaryYGrid = yLabels;
        gridPaint.setColor(Color.argb((int) ((1 - brightnessA) * 255), Color.red(gridPaint.getColor()),
                Color.green(gridPaint.getColor()), Color.blue(gridPaint.getColor())));
        ringPaint.setColor(Color.argb((int) ((1 - brightnessB) * 255), Color.red(ringPaint.getColor()),
                Color.green(ringPaint.getColor()), Color.blue(ringPaint.getColor())));
        needsRedraw = true;
    }

    /**
     * Stores the data bounds: the first pair drives vertical mapping through domainMin and
     * domainMax, the second horizontal mapping through rangeMin and rangeMax. Equal bounds give a
     * zero span, which makes the scale factors in onDraw infinite. It does not repaint.
     */
    public void setViewport(double xMin, double xMax, double yMin, double yMax) {
        domainMin = xMin;
        domainMax = xMax;
        rangeMin = yMin;
        rangeMax = yMax;
        domainSpan = xMax - xMin;
        rangeSpan = yMax - yMin;
    }

    /**
     * Gives axes, cursor lines, the angle marker and all text one colour. Because setColor also
     * replaces alpha, label fading from setData or setFadeLevels is undone, so those must run
     * after this call to take effect.
     */
    public void setAxesColor(int color) {
        axisPaint.setColor(color);
        axisColorPaint.setColor(color);
        tickPaint.setColor(color);
        axisPaint2.setColor(color);
        labelPaint2.setColor(color);
        centerLabelPaint.setColor(color);
        labelPaint.setColor(color);
        alternateTextPaint.setColor(color);
        gridLinePaint.setColor(color);
        // gridLinePaint gets its fixed alpha of 50 back after the new colour replaced it.
        gridLinePaint.setAlpha(50);
    }

    /**
     * Repaints because the order of layers in onDraw depends on this flag.
     */
    public void setAxisOnTop(boolean axisOnTop) {
        this.axisOnTop = axisOnTop;
        invalidate();
    }

    /**
     * Applies one typeface to all four label paints; text measurement in drawAxes picks it up on
     * the next draw.
     */
    public void setFont(Typeface typeface) {
        labelPaint.setTypeface(typeface);
        centerLabelPaint.setTypeface(typeface);
        alternateTextPaint.setTypeface(typeface);
        labelPaint2.setTypeface(typeface);
    }

    /**
     * The implicit and inequality setters only store the reference; redraw or another repainting
     * call is needed before the change appears.
     */
    public void setImplicitPointsa(float[] values) {
        this.implicitPointsFirst = values;
    }

    public void setImplicitPointsb(float[] values) {
        this.implicitPointsSecond = values;
    }

    public void setImplicitPointsc(float[] values) {
        this.implicitPointsThird = values;
    }

    public void setImplicitPointsd(float[] values) {
        this.implicitPointsFourth = values;
    }

    public void setImplicitPointse(float[] values) {
        this.implicitPointsFifth = values;
    }

    public void setInequalityA(float[][] values) {
        this.inequalityFirst = values;
    }

    public void setInequalityB(float[][] values) {
        this.inequalitySecond = values;
    }

    public void setInequalityC(float[][] values) {
        this.inequalityThird = values;
    }

    public void setInequalityD(float[][] values) {
        this.inequalityFourth = values;
    }

    public void setInequalityE(float[][] values) {
        this.inequalityFifth = values;
    }

    /**
     * t is a full stroke width in pixels, and only half is stored. The paints apply lineHalfWidth
     * times TextScale.density, so t 4 at scale 2 gives a stroke of 4.
     */
    public void setLineThickness(int t) {
        lineHalfWidth = t / 2f;
        axisStrokePaint.setStrokeWidth(lineHalfWidth * TextScale.density);
        bandPaint2.setStrokeWidth(lineHalfWidth * TextScale.density);
        bandPaint3.setStrokeWidth(lineHalfWidth * TextScale.density);
        bandPaint4.setStrokeWidth(lineHalfWidth * TextScale.density);
        bandPaint5.setStrokeWidth(lineHalfWidth * TextScale.density);
        invalidate();
    }

    /**
     * Recolours all three grid paints; the alpha in the colour replaces any fading set by
     * setSeries or setFadeLevels, so call this before those.
     */
    public void setLinesColor(int color) {
        gridPaint.setColor(color);
        ringPaint.setColor(color);
        minorGridPaint.setColor(color);
    }

    /**
     * Three polyline slots per colour group: the setters without a digit, with 2 and with 3 fill
     * the first, second and third slot of that group.
     */
    public void setPolarPointsa(float[] values) {
        this.polarPointsFirst = values;
    }

    public void setPolarPointsa2(float[] values) {
        this.polarPointsSixth = values;
    }

    public void setPolarPointsa3(float[] values) {
        this.polarPointsEleventh = values;
    }

    public void setPolarPointsb(float[] values) {
        this.polarPointsSecond = values;
    }

    public void setPolarPointsb2(float[] values) {
        this.polarPointsSeventh = values;
    }

    public void setPolarPointsb3(float[] values) {
        this.polarPointsTwelfth = values;
    }

    public void setPolarPointsc(float[] values) {
        this.polarPointsThird = values;
    }

    public void setPolarPointsc2(float[] values) {
        this.polarPointsEighth = values;
    }

    public void setPolarPointsc3(float[] values) {
        this.pointBuffer = values;
    }

    public void setPolarPointsd(float[] values) {
        this.polarPointsFourth = values;
    }

    public void setPolarPointsd2(float[] values) {
        this.polarPointsNinth = values;
    }

    public void setPolarPointsd3(float[] values) {
        this.polarPointsFourteenth = values;
    }

    public void setPolarPointse(float[] values) {
        this.polarPointsFifth = values;
    }

    public void setPolarPointse2(float[] values) {
        this.polarPointsTenth = values;
    }

    public void setPolarPointse3(float[] values) {
        this.polarPointsFifteenth = values;
    }

    /**
     * Triples of break position, value before and value after for colour group A; null turns break
     * handling off for that group.
     */
    public void setSingularitiesA(double[] values) {
        this.singularitiesPrimary = values;
    }

    public void setSingularitiesB(double[] values) {
        this.singularitiesSecondary = values;
    }

    public void setSingularitiesC(double[] values) {
        this.singularitiesTertiary = values;
    }

    public void setSingularitiesD(double[] values) {
        this.singularitiesQuaternary = values;
    }

    public void setSingularitiesE(double[] values) {
        this.singularitiesQuinary = values;
    }

    /**
     * Switches between horizontal and rotated x-axis labels and repaints.
     */
    public void setxHorizontal(boolean value) {
        horizontalLabels = value;
        invalidate();
    }

    /**
     * Stores the polar grid (ring radii, minor radii, arc angles, ray angles and ray label values)
     * and fades labels and grid. Paint alpha follows (1 - brightness) * 255; ringPaint gets (1 -
     * brightnessB) squared, so brightnessB 0.5 gives (int) 63.75 = 63.
     */
    public void setFadeLevels(double[] xLabels, double brightnessA, double[] yLabels, double[] xScaleLabels, double brightnessB,
                              double[] yScaleLabels, double zoomX, double zoomY, double[] scaleFactors) {
        this.labelX1 = xLabels;
        this.labelY1 = yLabels;
        this.labelX2 = xScaleLabels;
        this.polarAngles = yScaleLabels;
        labelPaint.setColor(Color.argb((int) ((1 - brightnessA) * 255), Color.red(labelPaint.getColor()),
                Color.green(labelPaint.getColor()), Color.blue(labelPaint.getColor())));
        centerLabelPaint.setColor(Color.argb((int) ((1 - brightnessB) * 255), Color.red(centerLabelPaint.getColor()),
                Color.green(centerLabelPaint.getColor()), Color.blue(centerLabelPaint.getColor())));
        // alternateTextPaint takes the larger fade of the two, and its red, green and blue come
        // from labelPaint, which was just updated above.
        alternateTextPaint.setColor(Color.argb((int) (Math.min(1 - brightnessA, 1 - brightnessB) * 255), Color.red(labelPaint.getColor()),
                Color.green(labelPaint.getColor()), Color.blue(labelPaint.getColor())));
        gridPaint.setColor(Color.argb((int) ((1 - brightnessA) * 255), Color.red(gridPaint.getColor()),
                Color.green(gridPaint.getColor()), Color.blue(gridPaint.getColor())));
        ringPaint.setColor(Color.argb((int) ((1 - (1 - (1 - brightnessB) * (1 - brightnessB))) * 255), Color.red(ringPaint.getColor()),
                Color.green(ringPaint.getColor()), Color.blue(ringPaint.getColor())));
        sizeOne = zoomX * 10;
        // Angle labels use a unit of zoomY * 12, while setData uses alpha * 10 for the same field.
        angleStep = zoomY * 12;
        this.angleLabelValues = scaleFactors;
        needsRedraw = true;
    }

    /**
     * Turns a number into display text: NaN gives the localised word for undefined, the two
     * infinities give one character each, and other values are rounded to ten significant digits
     * and written plain or in E notation.
     */
    public String formatValue(double value) {
        if (Double.isNaN(value))
            return LanguageHelper.getInstance().getString(zaltara.graphmaker.R.string.undefined);
        if (value == Double.NEGATIVE_INFINITY)
            return String.valueOf('\ue91c');
        if (value == Double.POSITIVE_INFINITY)
            return String.valueOf('\u221e');
        BigDecimal big;
        // MathContext(10) rounds to ten significant digits, so 1/3 becomes 0.3333333333.
        big = new BigDecimal(value, new MathContext(10)).stripTrailingZeros();
        big = big.stripTrailingZeros();
        // Plain notation is used when digits plus the size of the scale stay under 10: 1234.5 has
        // 5 + 1 = 6 and stays plain, while 1E+12 has 1 + 12 = 13 and uses toString, which can
        // still return plain text, as for 0.3333333333.
        formattedValue = big.precision() + Math.abs(big.scale()) < 10 ? big.toPlainString() : big.toString();
        // In E notation the plus sign of a positive exponent is removed, so 1E+12 becomes 1E12;
        // negative exponents keep their minus sign.
        if (formattedValue.contains("E")) {
            int plusIndex = formattedValue.indexOf('+');
            if (plusIndex != -1) {
                formattedValue = formattedValue.substring(0, plusIndex) + formattedValue.substring(plusIndex + 1);
            }
        } else {
            if (SettingsState.getInstance().isSeparator) {
                // Grouping starts from the decimal point, or from the end when there is none, so
                // only the integer part gets separators.
                int groupIndex = formattedValue.indexOf('.');
                if (groupIndex == -1) {
                    groupIndex = formattedValue.length();
                }
                String separator;
                separator = String.valueOf('\u2009');
                if (SettingsState.getInstance().separatorType == 1) {
                    char separatorChar;
                    separatorChar = SettingsState.getInstance().decimalMarker == 0 ? '\ue921' : '\ue922';
                    separator = String.valueOf(separatorChar);
                }
                // signOffset stops a separator from landing directly after the minus sign: "-123"
                // has groupIndex 4 - 3 = 1, which is not greater than 1, so nothing is inserted.
                int signOffset = 0;
                if (formattedValue.charAt(0) == '-') {
                    signOffset = 1;
                }
                // insert a group separator every three digits left of the decimal point
                for (groupIndex -= 3; groupIndex > signOffset; groupIndex -= 3) {
                    formattedValue = formattedValue.substring(0, groupIndex) + separator + formattedValue.substring(groupIndex);
                }
            }
        }
        // The comma is swapped in last, after grouping has searched for the '.', and it also
        // applies to E notation.
        if (SettingsState.getInstance().decimalMarker == 1) {
            formattedValue = formattedValue.replace('.', ',');
        }
        return formattedValue;
    }

    /**
     * Hides both crosshairs and the selection rectangle and repaints; the cursor positions are
     * kept for the next setPointer or setOrigin.
     */
    public void resetState() {
        dataLoaded = false;
        pendingRedraw = false;
        invalidate();
    }
}
