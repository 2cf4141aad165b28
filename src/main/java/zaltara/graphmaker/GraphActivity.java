package zaltara.graphmaker;

import BridaLio.ConstantControllerGroup;
import RennoRa.Equations;

import ZendaTix.AreaSelectorButton;
import ZendaTix.CursorMoveButton;
import ZendaTix.FloatingActionButton;
import ZendaTix.Graph;
import ZendaTix.SimpleTextView;
import ZendaTix.LanguageHelper;

import SettingsPackage.Settings;
import android.animation.ValueAnimator;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.os.Handler;
import android.view.GestureDetector;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.drawerlayout.widget.DrawerLayout;
import evaluator.CurveEvaluator;

public class GraphActivity extends BaseActivity
        implements View.OnTouchListener, SettingsPackage.SettingsListenerHost.SettingsListener, Equations.EquationsListener, ConstantControllerGroup.ConstantListener {

    class RedrawRunnable implements Runnable {
        @Override
        public void run() {
            graph.redraw();
            if (animating) { advanceAnimation(); }
        }
    }

    class ToggleClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            analytics.AnalyticsSession.recordClick();
            if (inSubScreen) {
                hideSidePanel();
            } else {
                showSettingsPanel();
            }
        }
    }

    ZendaTix.GraphFunction function5;
    double previousBound3;
    public WorkerThread workerThread;
    boolean negativeRadius;
    ZendaTix.GraphFunction function6;
    double previousBound4;
    ZendaTix.GraphFunction function7;
    double previousBound5;
    ZendaTix.GraphFunction function8;
    double previousBound6;
    ZendaTix.GraphFunction function9;
    double previousBound7;
    ZendaTix.GraphFunction function10;
    double previousBound8;
    double functionValue1;
    double dragDeltaX;
    double functionValue2;
    double dragDeltaY;
    LanguageHelper helper;
    double functionValue3;
    double scale1;
    boolean animating;
    double functionValue4;
    double scale2;
    public FloatingActionButton fabFirst;
    double functionValue5;
    double scale3;
    public FloatingActionButton fabSecond;
    double functionValue6;
    double scale4;
    public FloatingActionButton fabThird;
    double functionValue7;
    double scale5;
    public ConstantControllerGroup constantController;
    double functionValue8;
    int dimension1;
    public Bitmap modeIcon;
    double functionValue9;
    int dimension2;
    public Bitmap cameraIcon;
    double functionValue10;
    int dimension3;
    public Bitmap cursorBitmap;
    double[] samples1;
    int dimension4;
    double[] samples2;
    int dimension5;
    double[] samples3;
    int dimension6;
    double[] samples4;
    double touchValue1;
    FloatingActionButton fabAnimTarget;
    double[] samples5;
    double touchValue2;
    FloatingActionButton bottomFab;
    double touchValue3;
    double touchValue4;
    double[] values1;
    double touchValue5;
    double[] values2;
    ScaleGestureDetector scaleDetector;
    double[] values3;
    GestureDetector gestureDetector;
    double[] values4;
    public Graph graph;
    public AreaSelectorButton areaSelector;
    double[] values5;
    double anchorX;
    public Bitmap graphBitmap;
    double limit1;
    double anchorY;
    double limit2;
    CurveEvaluator primaryEvaluator;
    double limit3;
    CurveEvaluator secondaryEvaluator;
    double limit4;
    double rangeStart;
    boolean enabled;
    double rangeEnd;
    Double[] bounds0;
    double rangeStep;
    Double[] bounds1;
    double flingVelocityX;
    double parameterT;
    Double[] bounds2;
    double flingVelocityY;
    double parameterMin;
    Double[] bounds3;
    int index1;
    long lastFrameTime;
    double parameterMax;
    Double[] bounds4;
    int index2;
    int touchPixelX;
    Double[] cachedValuesM;
    int index3;
    int touchPixelY;
    Double[] cachedValuesN;
    int index4;
    double panStartX;
    public CursorMoveButton cursorLeftButton;
    Double[] cachedValuesO;
    int index5;
    double panStartY;
    public CursorMoveButton cursorRightButton;
    Double[] cachedValuesP;
    int index6;
    double prevTouchX;
    public CursorMoveButton cursorUpButton;
    Double[] cachedValuesQ;
    int index7;
    double prevTouchY;
    public CursorMoveButton cursorDownButton;
    int index8;
    public Settings settings;
    View answersButton;
    int index9;
    ZendaTix.ColorSettings colorSettings;
    public LinearLayout dropDownMenu;
    int index10;
    DrawerLayout drawerLayout;
    double minX2;
    ViewGroup container;
    View overlayView;
    double maxX2;
    ViewGroup equationsDrawer;
    View cursorHolder;
    ZendaTix.GraphFunction function1;
    double minY;
    public Equations equations;
    SimpleTextView appTitleView;
    ZendaTix.GraphFunction function2;
    double maxY;
    public ZendaTix.GraphSettings graphSettings;
    FrameLayout overlayFrame;
    ZendaTix.GraphFunction function3;
    double previousBound1;
    CurveEvaluator slopeEvaluator;
    ZendaTix.GraphFunction function4;
    double previousBound2;
    CurveEvaluator inverseSlopeEvaluator;
    String axisLabelX = "=";
    String axisLabelY = "=";
    String axisLabelZ = "=";
    String axisLabelU = "=";
    String axisLabelV = "=";
    double[] bufferV0 = new double[0];
    double[] bufferW0 = new double[0];
    double[] bufferX0 = new double[0];
    double[] bufferY0 = new double[0];
    double[] bufferZ0 = new double[0];
    double[] bufferA1 = new double[0];
    double[] bufferB1 = new double[0];
    double[] bufferC1 = new double[0];
    double[] bufferD1 = new double[0];
    double[] bufferE1 = new double[0];
    boolean[] enabledSeries = { false, false, false, false, false };
    boolean[] selectedTwo = { false, false, false, false, false };
    boolean[] selectedThree = { false, false, false, false, false };
    boolean[] buttonStates = { false, false, false, false, false };
    boolean[] selectedFive = { false, false, false, false, false };
    double cachedX = Double.NaN;
    double cachedY = Double.NaN;
    AnimationStep animationTicker = new AnimationStep();
    Handler handler = new Handler();
    double flingSpeed = 0.0;
    boolean flinging = false;
    long flingDelayMs = 20L;
    ValueAnimator actionBarAnimator = new ValueAnimator();
    ValueAnimator animator = new ValueAnimator();
    ZendaTix.RectSampler implicitSolver = new ZendaTix.RectSampler();
    ZendaTix.PolarSampler seededSolver = new ZendaTix.PolarSampler();
    ZendaTix.PanState inequalitySolver = new ZendaTix.PanState();
    ZendaTix.ColorBuffer pixelSolver = new ZendaTix.ColorBuffer();
    Handler redrawHandler = new Handler();
    Runnable redrawRunner = new RedrawRunnable();
    BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();
    ValueAnimator fabAnimatorA = new ValueAnimator();
    ValueAnimator fabAnimatorB = new ValueAnimator();
    long fabAnimDuration = 100L;
    boolean animating2 = false;
    boolean isFabVisibleA = true;
    boolean isFabVisibleB = true;
    int requestCode = 20001;
    int mode = 5;
    boolean inSubScreen = false;

    // Flags, per equation text, which of the reserved marker characters it contains.
    public void parseSeriesFlags() {
        // Each series flag is true only when that character occurs somewhere in the text; the five
        // codes 59999 to 60003 map in order to indexes 0 to 4 of the array, so the arrays must
        // keep five entries.
        enabledSeries[0] = axisLabelX.indexOf(59999) != -1;
        enabledSeries[1] = axisLabelX.indexOf(60000) != -1;
        enabledSeries[2] = axisLabelX.indexOf(60001) != -1;
        enabledSeries[3] = axisLabelX.indexOf(60002) != -1;
        enabledSeries[4] = axisLabelX.indexOf(60003) != -1;
        // The same five codes are checked against the second label, and the same pattern repeats
        // for every label below, one array per label.
        selectedTwo[0] = axisLabelY.indexOf(59999) != -1;
        selectedTwo[1] = axisLabelY.indexOf(60000) != -1;
        selectedTwo[2] = axisLabelY.indexOf(60001) != -1;
        selectedTwo[3] = axisLabelY.indexOf(60002) != -1;
        selectedTwo[4] = axisLabelY.indexOf(60003) != -1;
        selectedThree[0] = axisLabelZ.indexOf(59999) != -1;
        selectedThree[1] = axisLabelZ.indexOf(60000) != -1;
        selectedThree[2] = axisLabelZ.indexOf(60001) != -1;
        selectedThree[3] = axisLabelZ.indexOf(60002) != -1;
        selectedThree[4] = axisLabelZ.indexOf(60003) != -1;
        buttonStates[0] = axisLabelU.indexOf(59999) != -1;
        buttonStates[1] = axisLabelU.indexOf(60000) != -1;
        buttonStates[2] = axisLabelU.indexOf(60001) != -1;
        buttonStates[3] = axisLabelU.indexOf(60002) != -1;
        buttonStates[4] = axisLabelU.indexOf(60003) != -1;
        selectedFive[0] = axisLabelV.indexOf(59999) != -1;
        selectedFive[1] = axisLabelV.indexOf(60000) != -1;
        selectedFive[2] = axisLabelV.indexOf(60001) != -1;
        selectedFive[3] = axisLabelV.indexOf(60002) != -1;
        selectedFive[4] = axisLabelV.indexOf(60003) != -1;
    }

    public void hideSidePanel() {
        inSubScreen = false;
        dropDownMenu.setVisibility(View.GONE);
    }

    /**
     * Uses NaN as the "no point" marker, so every later check for a traced point must use
     * Double.isNaN rather than comparing with ==.
     */
    public void resetTouchPoint() {
        cachedY = Double.NaN;
        cachedX = Double.NaN;

        // Mode 5 falls through to the NaN branch in computeSlopeForMode, so no slope is produced
        // until a mode is set again.
        mode = 5;

        graph.setCursorPosition(Double.NaN, Double.NaN);
        graph.setSlopeLine(Double.NaN, Double.NaN, Double.NaN, Double.NaN, Double.NaN, Double.NaN, Double.NaN, Double.NaN, Double.NaN);
    }

    public void updateTouchReadout() {

        // Maps the point into the 0..1 range of the visible window, for example x = 2 in a window
        // from -10 to 10 gives (2 + 10) / 20 = 0.6. The value is NaN when no point is cached, and
        // infinite when the window has zero width.
        double normalized0 = (cachedX - minX2) / (maxX2 - minX2);
        double normalized1 = (cachedY - minY) / (maxY - minY);

        if (!(Double.isNaN(cachedX) || Double.isNaN(cachedY))) {

            // In polar mode the readout shows radius and angle instead of x and y. atan2 returns
            // values in (-pi, pi], so negative angles are moved into [0, 2pi) before the unit
            // conversion.
            if (graphSettings.polarMode) {
                double polar0 = Math.hypot(cachedX, cachedY);
                double polar1 = Math.atan2(cachedY, cachedX);
                if (polar1 < 0.0) {
                    polar1 += 6.283185307179586;
                }

                // Unit 0 converts radians to degrees and unit 2 converts them to gradians (200 per
                // pi); any other unit leaves radians.
                if (theme.AngleMode.unit == 0) {
                    polar1 = polar1 * 180.0 / 3.141592653589793;
                }

                if (theme.AngleMode.unit == 2) {
                    polar1 = polar1 * 200.0 / 3.141592653589793;
                }

                graph.setCoordinates(polar0, polar1);
            } else {
                graph.setCoordinates(cachedX, cachedY);
            }

            graph.setCursorPosition(normalized0, normalized1);
            updateSlopeLine();

        } else {

            graph.setCursorPosition(Double.NaN, Double.NaN);

            graph.setSlopeLine(
                    Double.NaN, Double.NaN,
                    Double.NaN, Double.NaN,
                    Double.NaN, Double.NaN,
                    Double.NaN, Double.NaN,
                    Double.NaN
            );
        }
    }

    public void updateSlopeLine() {

        double lineLength = getResources().getDimension(R.dimen.slope_length);

        double p1X = Double.NaN;
        double p1Y = Double.NaN;
        double p2X = Double.NaN;
        double p2Y = Double.NaN;
        double p3X = Double.NaN;
        double p3Y = Double.NaN;
        double p4X = Double.NaN;
        double p4Y = Double.NaN;

        double slope = Double.NaN;

        // A slope line is drawn only when traceMode is 5. Otherwise every point stays NaN and
        // setSlopeLine receives an all-NaN line.
        if (graphSettings.traceMode == 5) {

            slope = computeSlopeForMode();

            double baseX = cachedX;
            double baseY = cachedY;

            double lineX = Double.NaN;
            double lineY = Double.NaN;
            double labelX = Double.NaN;
            double labelY = Double.NaN;
            double offsetPX = Double.NaN;
            double offsetPY = Double.NaN;

            // An infinite or zero slope cannot be drawn by scaling the direction (1, slope), so
            // those two cases use a fixed vertical or horizontal segment instead. A NaN slope is
            // neither infinite nor zero, so it takes this branch and produces NaN points.
            boolean valid = !Double.isInfinite(slope) && slope != 0;

            if (valid) {

                double dx = 1;
                double dy = slope;

                // Scale the tangent direction so the drawn segment has the fixed pixel length.
                double textScale = Math.hypot(dx / dragDeltaX, dy / dragDeltaY);

                double lineScale = lineLength / textScale;

                double dx2 = lineScale * dx;
                double dy2 = lineScale * dy;

                baseX = cachedX;
                lineX = cachedX - dx2;
                labelX = cachedX + dx2;
                // The fourth point lies 10% beyond the start of the segment along the same
                // direction.
                offsetPX = cachedX - dx2 * 1.1;

                baseY = cachedY;
                lineY = cachedY - dy2;
                labelY = cachedY + dy2;
                offsetPY = cachedY - dy2 * 1.1;

            } else {

                if (Double.isInfinite(slope)) {
                    lineX = cachedX;
                    // A vertical tangent: the segment runs lineLength pixels above and below the
                    // point, converted to graph units through dragDeltaY.
                    lineY = cachedY - lineLength * dragDeltaY;
                    labelX = cachedX;
                    labelY = cachedY + lineLength * dragDeltaY;
                    offsetPX = cachedX;
                    offsetPY = cachedY - lineLength * 1.1 * dragDeltaY;
                }

                if (slope == 0.0) {
                    // A horizontal tangent: the segment runs along x, converted through
                    // dragDeltaX.
                    lineX = cachedX - lineLength * dragDeltaX;
                    lineY = cachedY;
                    labelX = cachedX + lineLength * dragDeltaX;
                    labelY = cachedY;
                    offsetPX = cachedX - lineLength * 1.1 * dragDeltaX;
                    offsetPY = cachedY;
                }
            }

            // In polar mode, slope is replaced by the value computed from the cartesian point. The
            // segment endpoints worked out above are left unchanged.
            if (graphSettings.polarMode) {

                double dx3 = Math.hypot(cachedY, cachedX);
                double dy3 = cachedY;

                double angle = Math.atan2(dy3, cachedX);
                if (angle < 0.0) {
                    angle += 6.283185307179586;
                }

                double angleScale = 1.0;
                if (theme.AngleMode.unit == 0) {
                    // The factor pi/180 for degrees; unit 2 uses pi/200 for gradians.
                    angleScale = 0.017453292519943295;
                }

                if (theme.AngleMode.unit == 2) {
                    angleScale = 0.015707963267948967;
                }

                double u = dx3 * angleScale * Math.cos(angle);
                double v = dx3 * slope * angleScale * Math.sin(angle);
                double denom = slope * Math.cos(angle) - Math.sin(angle);

                slope = (u + v) / denom;
            }

            p1X = baseX;
            p1Y = baseY;
            p2X = lineX;
            p2Y = lineY;
            p3X = labelX;
            p3Y = labelY;
            p4X = offsetPX;
            p4Y = offsetPY;
        }

        // All four points are normalised against the current window in the same way as the cursor,
        // so a NaN point stays NaN.
        double normalized0 = (p1X - minX2) / (maxX2 - minX2);
        double normalized1 = (p1Y - minY) / (maxY - minY);
        double normalized2 = (p2X - minX2) / (maxX2 - minX2);
        double normalized3 = (p2Y - minY) / (maxY - minY);
        double normalized4 = (p3X - minX2) / (maxX2 - minX2);
        double normalized5 = (p3Y - minY) / (maxY - minY);
        double normalized6 = (p4X - minX2) / (maxX2 - minX2);
        double normalized7 = (p4Y - minY) / (maxY - minY);

        graph.setSlopeLine(
                normalized0, normalized1,
                normalized2, normalized3,
                normalized4, normalized5,
                normalized6, normalized7,
                slope
        );
    }

    public void toggleFabMenu() {
        isFabVisibleA = false;
        isFabVisibleB = false;
        // animating2 records whether the menu is open. When it is open, the animation runs from
        // the open offsets back to 0. When it is closed, the secondary buttons are shown first and
        // then slide to -72 dp and -144 dp.
        if (animating2) {
            fabAnimatorA.setFloatValues(analytics.DensityUtils.dpToPx(-72.0F), 0.0F);
            fabAnimatorB.setFloatValues(analytics.DensityUtils.dpToPx(-144.0F), 0.0F);
        } else {
            fabAnimatorA.setFloatValues(0.0F, analytics.DensityUtils.dpToPx(-72.0F));
            fabAnimatorB.setFloatValues(0.0F, analytics.DensityUtils.dpToPx(-144.0F));
            // Whichever button is primary stays put, and the other two become the ones that
            // animate. A primaryFab value outside 0 to 2 leaves both targets unchanged.
            switch (graphSettings.primaryFab) {
                case 0:
                    fabAnimTarget = fabSecond; bottomFab = fabThird;
                    fabSecond.show(); fabThird.show(); break;
                case 1:
                    fabAnimTarget = fabFirst; bottomFab = fabThird;
                    fabFirst.show(); fabThird.show(); break;
                case 2:
                    fabAnimTarget = fabFirst; bottomFab = fabSecond;
                    fabFirst.show(); fabSecond.show(); break;
            }
        }
        // The state flips before the animators start, so a second call reverses the direction.
        animating2 = !animating2;
        fabAnimatorA.start();
        fabAnimatorB.start();
    }

    public void closeFabMenu() {
        switch (graphSettings.primaryFab) {
            case 0:
                fabSecond.hide(); fabThird.hide(); break;
            case 1:
                fabFirst.hide(); fabThird.hide(); break;
            case 2:
                fabFirst.hide(); fabSecond.hide(); break;
        }
        fabAnimTarget = null;
        bottomFab = null;
    }

    public Bitmap captureGraphBitmap() {
        // Throws if the graph has not been laid out yet, because createBitmap rejects a width or
        // height of 0.
        Bitmap bitmap = Bitmap.createBitmap(graph.getWidth(), graph.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        graph.draw(canvas);
        return bitmap;
    }

    // Slope dy/dx at the traced point, computed according to the kind of curve being traced.
    public double computeSlopeForMode() {
        double slope;
        // Mode 0 takes dy/dx directly from the evaluator, and mode 1 takes the reciprocal of
        // dx/dy. Mode 2 is parametric: (dy/dt) / (dx/dt) at parameterT.
        if (mode == 0) {
            slope = slopeEvaluator.evaluate(cachedX, cachedY, 0.0);
        } else if (mode == 1) {
            slope = 1.0 / inverseSlopeEvaluator.evaluate(cachedX, cachedY, 0.0);
        } else if (mode == 2) {
            slope = slopeEvaluator.evaluate(parameterT, 0.0, 0.0) / inverseSlopeEvaluator.evaluate(parameterT, 0.0, 0.0);
        } else if (mode == 3) {
            // Implicit curve: the difference between evaluations with a third argument of 1 and 0
            // is taken as the change along the curve, so slope = -base / (f1 - base). When f1
            // equals base, the division gives an infinite slope or NaN.
            double base = slopeEvaluator.evaluate(cachedX, cachedY, 0.0);
            slope = (0.0 - base) / (slopeEvaluator.evaluate(cachedX, cachedY, 1.0) - base);
        } else if (mode == 4) {
            double radius = Math.hypot(cachedY, cachedX);
            double angle = Math.atan2(cachedY, cachedX);
            // A negative radius describes the same point as the opposite angle, so the angle is
            // rotated by pi and kept below 2pi.
            if (negativeRadius) {
                radius = -radius;
                angle = (angle + 3.141592653589793) % 6.283185307179586;
            }
            if (angle < 0.0) {
                angle += 6.283185307179586;
            }
            double angleScale;
            if (theme.AngleMode.unit == 0) {
                // Scales radians to the evaluator's angle unit: 180/pi for degrees and 200/pi for
                // gradians. The division by angleScale below undoes it, so dr/dtheta is expressed
                // per radian.
                angleScale = 57.29577951308232;
            } else {
                angleScale = 1.0;
            }
            if (theme.AngleMode.unit == 2) {
                angleScale = 63.66197723675813;
            }
            double scaledAngle = angle * angleScale;
            double base = slopeEvaluator.evaluate(radius, scaledAngle, 0.0);
            double radiusDerivative = (0.0 - base) / (slopeEvaluator.evaluate(radius, scaledAngle, 1.0) - base);
            double sinTerm = Math.sin(angle) * radiusDerivative;
            double scaledRadius = radius * (1.0 / angleScale);
            // Polar slope formula: dy/dx = (r' sin t + r cos t) / (r' cos t - r sin t).
            slope = (sinTerm + Math.cos(angle) * scaledRadius)
                    / (radiusDerivative * Math.cos(angle) - scaledRadius * Math.sin(angle));
        } else {
            slope = Double.NaN;
        }
        return slope;
    }
}
