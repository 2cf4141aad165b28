package ZendaTix;

import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Typeface;
import android.view.View;

import contour.AppSettings;
import contour.LanguageHelper;

import java.math.BigDecimal;
import java.math.MathContext;

import app.math.TextScale;

public class Graph extends View {

    public int viewWidth = 1;
    public int height = 1;
    boolean needsRedraw = false;
    float lineHalfWidth = 0.5f;
    Point origin = new Point();
    boolean axisOnTop = false;
    double rangeMin, rangeMax, rangeSpan;
    boolean horizontalLabels = true;
    float[][] inequalityFirst, inequalitySecond, inequalityThird, inequalityFourth, inequalityFifth;
    private Paint axisPaint, tickPaint, axisPaint2;
    private Paint gridLinePaint;
    private Paint gridPaint, ringPaint, minorGridPaint;
    private Paint axisStrokePaint, bandPaint1Stroke,
            bandPaint2, bandPaint3, bandPaint3Fill, bandPaint4, bandPaint5;
    private double[] points;
    private double[] seriesX1, seriesY1, labelX1, labelX2;
    boolean pointsVisible = true;
    double domainMin, domainMax, domainSpan;
    String formattedValue;
    private int sampleCount;
    private double[] secondaryXGrid, secondaryYGrid, labelY1, labelY2;
    private double sizeOne;
    float[] implicitPointsFirst, implicitPointsSecond, implicitPointsThird;
    Paint axisColorPaint;
    float[] implicitPointsFourth, implicitPointsFifth;
    double[] angleLabelValues;
    private double angleStep;
    float[] polarPointsFirst, polarPointsSecond, polarPointsThird, polarPointsFourth, polarPointsFifth, polarPointsSixth, polarPointsSeventh,
            polarPointsEighth, polarPointsNinth, polarPointsTenth, polarPointsEleventh, polarPointsTwelfth, pointBuffer, polarPointsFourteenth,
            polarPointsFifteenth;
    double[] singularitiesPrimary, singularitiesSecondary, singularitiesTertiary, singularitiesQuaternary, singularitiesQuinary;
    private Paint centerLabelPaint;
    private Paint alternateTextPaint, labelPaint, labelPaint2;
    private boolean dataLoaded, pendingRedraw;

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Clamped to at least 1 so later divisions by width or height never hit zero before the
        // first layout.
        viewWidth = Math.max(w, 1);
        height = Math.max(h, 1);
    }

    /**
     * The array is kept by reference, not copied, and sampleCount says how many entries are in
     * use.
     */
    public void setSamples(double[] values, int sampleCount, boolean pointsVisible) {
        this.points = values;
        this.sampleCount = sampleCount;
        this.pointsVisible = pointsVisible;
    }

    public void setOrigin(int x, int y) {
        origin.set(x, y);
        pendingRedraw = true;
        invalidate();
    }

    public void setSeries(double[] xGrid, double[] yGrid, double brightnessA, double brightnessB, double[] xLabels, double[] yLabels) {
        this.seriesX1 = xGrid;
        this.seriesY1 = yGrid;
        this.secondaryXGrid = xLabels;
        this.secondaryYGrid = yLabels;
        // Only the alpha changes here; the existing RGB of the paint is kept. brightness 0 gives
        // full opacity and 1 makes it invisible. Values outside 0..1 give an alpha outside 0..255.
        gridPaint.setColor(Color.argb((int) ((1 - brightnessA) * 255), Color.red(gridPaint.getColor()),
                Color.green(gridPaint.getColor()), Color.blue(gridPaint.getColor())));
        ringPaint.setColor(Color.argb((int) ((1 - brightnessB) * 255), Color.red(ringPaint.getColor()),
                Color.green(ringPaint.getColor()), Color.blue(ringPaint.getColor())));
        needsRedraw = true;
    }

    /**
     * The spans are cached here, and callers must pass min below max for the spans to be positive.
     */
    public void setViewport(double xMin, double xMax, double yMin, double yMax) {
        domainMin = xMin;
        domainMax = xMax;
        rangeMin = yMin;
        rangeMax = yMax;
        domainSpan = xMax - xMin;
        rangeSpan = yMax - yMin;
    }

    public void setAxesColor(int color) {
        axisPaint.setColor(color);
        axisColorPaint.setColor(color);
        tickPaint.setColor(color);
        axisPaint2.setColor(color);
        labelPaint2.setColor(color);
        centerLabelPaint.setColor(color);
        labelPaint.setColor(color);
        alternateTextPaint.setColor(color);
        // The grid lines share the axis colour but are drawn faint, at alpha 50 out of 255. This
        // must come after setColor, which resets the alpha.
        gridLinePaint.setColor(color);
        gridLinePaint.setAlpha(50);
    }

    public void setAxisOnTop(boolean axisOnTop) {
        this.axisOnTop = axisOnTop;
        invalidate();
    }

    public void setFont(Typeface typeface) {
        labelPaint.setTypeface(typeface);
        centerLabelPaint.setTypeface(typeface);
        alternateTextPaint.setTypeface(typeface);
        labelPaint2.setTypeface(typeface);
    }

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
     * times TextScale.scale, so t 4 at scale 2 gives a stroke of 4.
     */
    public void setLineThickness(int t) {
        lineHalfWidth = t / 2f;
        axisStrokePaint.setStrokeWidth(lineHalfWidth * TextScale.scale);
        bandPaint2.setStrokeWidth(lineHalfWidth * TextScale.scale);
        bandPaint3.setStrokeWidth(lineHalfWidth * TextScale.scale);
        bandPaint4.setStrokeWidth(lineHalfWidth * TextScale.scale);
        bandPaint5.setStrokeWidth(lineHalfWidth * TextScale.scale);
        invalidate();
    }

    public void setLinesColor(int color) {
        gridPaint.setColor(color);
        ringPaint.setColor(color);
        minorGridPaint.setColor(color);
    }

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

    public void setxHorizontal(boolean value) {
        horizontalLabels = value;
        invalidate();
    }

    /**
     * Stores the label positions and fades the label and grid paints. Alpha is recomputed from
     * each paint's current RGB, so calling setAxesColor or setLinesColor first and then this keeps
     * both the colour and the fade.
     */
    public void setFadeLevels(double[] xLabels, double brightnessA, double[] yLabels, double[] xScaleLabels, double brightnessB,
                              double[] yScaleLabels, double zoomX, double zoomY, double[] scaleFactors) {
        this.labelX1 = xLabels;
        this.labelY1 = yLabels;
        this.labelX2 = xScaleLabels;
        this.labelY2 = yScaleLabels;
        labelPaint.setColor(Color.argb((int) ((1 - brightnessA) * 255), Color.red(labelPaint.getColor()),
                Color.green(labelPaint.getColor()), Color.blue(labelPaint.getColor())));
        centerLabelPaint.setColor(Color.argb((int) ((1 - brightnessB) * 255), Color.red(centerLabelPaint.getColor()),
                Color.green(centerLabelPaint.getColor()), Color.blue(centerLabelPaint.getColor())));
        // The mixed text takes the lower of the two label alphas but keeps the RGB of labelPaint,
        // so it matches the colour of the main labels.
        alternateTextPaint.setColor(Color.argb((int) (Math.min(1 - brightnessA, 1 - brightnessB) * 255), Color.red(labelPaint.getColor()),
                Color.green(labelPaint.getColor()), Color.blue(labelPaint.getColor())));
        gridPaint.setColor(Color.argb((int) ((1 - brightnessA) * 255), Color.red(gridPaint.getColor()),
                Color.green(gridPaint.getColor()), Color.blue(gridPaint.getColor())));
        // This works out to the square of (1 - brightnessB), so the ring alpha fades faster than
        // the centre labels. For example, brightnessB 0.5 gives alpha 63 rather than 127.
        ringPaint.setColor(Color.argb((int) ((1 - (1 - (1 - brightnessB) * (1 - brightnessB))) * 255), Color.red(ringPaint.getColor()),
                Color.green(ringPaint.getColor()), Color.blue(ringPaint.getColor())));
        // sizeOne and angleStep are derived from the zoom factors, for example zoomX 2 gives
        // sizeOne 20.
        sizeOne = zoomX * 10;
        angleStep = zoomY * 12;
        this.angleLabelValues = scaleFactors;
        needsRedraw = true;
    }

    public String formatValue(double value) {
        // NaN, infinity and negative infinity are handled before BigDecimal, whose constructor
        // throws on these values.
        if (Double.isNaN(value))
            return LanguageHelper.getInstance().getString(zaltara.graphmaker.R.string.undefined);
        if (value == Double.NEGATIVE_INFINITY)
            return String.valueOf('\ue91c');
        if (value == Double.POSITIVE_INFINITY)
            return String.valueOf('\u221e');
        BigDecimal big;
        // Rounds to ten significant digits so binary float noise such as 0.30000000000000004
        // prints as 0.3.
        big = new BigDecimal(value, new MathContext(10)).stripTrailingZeros();
        big = big.stripTrailingZeros();
        // Values whose plain form would need ten or more characters of digits and exponent switch
        // to scientific notation. For example, 1.5E+12 has precision 2 and scale -11, giving 13,
        // so it stays as "1.5E+12"; 1234.5 has precision 5 and scale 1, giving 6, so it prints
        // plainly.
        formattedValue = big.precision() + Math.abs(big.scale()) < 10 ? big.toPlainString() : big.toString();
        if (formattedValue.contains("E")) {
            int plusIndex = formattedValue.indexOf('+');
            // The exponent loses its plus sign, so "1.5E+12" becomes "1.5E12"; negative exponents
            // keep their minus.
            if (plusIndex != -1) {
                formattedValue = formattedValue.substring(0, plusIndex) + formattedValue.substring(plusIndex + 1);
            }
        } else {
            if (AppSettings.getInstance().isSeparator) {
                int groupIndex = formattedValue.indexOf('.');
                if (groupIndex == -1) {
                    groupIndex = formattedValue.length();
                }
                String separator;
                // A thin space is the default group separator. The other setting picks one of two
                // glyphs depending on the decimal marker, so the separator never clashes with the
                // marker.
                separator = String.valueOf('\u2009');
                if (AppSettings.getInstance().separatorType == 1) {
                    char separatorChar;
                    separatorChar = AppSettings.getInstance().decimalMarker == 0 ? '\ue921' : '\ue922';
                    separator = String.valueOf(separatorChar);
                }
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
        // The comma is swapped in after grouping, so a decimal point can still be found while
        // separators are being placed. Exponent forms also get the comma.
        if (AppSettings.getInstance().decimalMarker == 1) {
            formattedValue = formattedValue.replace('.', ',');
        }
        return formattedValue;
    }

    /**
     * This clears the loaded and pending flags, so the next draw starts as if no data had been
     * given.
     */
    public void resetState() {
        dataLoaded = false;
        pendingRedraw = false;
        invalidate();
    }
}
