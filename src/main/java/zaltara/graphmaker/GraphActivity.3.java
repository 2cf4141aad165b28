package zaltara.graphmaker;

import BridaLio.ConstantControllerGroup;
import RennoRa.Equations;
import ZendaTix.ColorSettings;
import ZendaTix.ExpressionChars;
import ZendaTix.FloatingActionButton;
import ZendaTix.Graph;
import ZendaTix.GraphFunction;
import ZendaTix.GraphSettings;
import SettingsPackage.SettingsListenerHost;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.view.View;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import evaluator.CurveEvaluator;
import tools.AnalyticsSession;
import tools.BitmapColorizer;
import tools.GraphCalculator;
import units.AngleMode;

public class GraphActivity extends BaseActivity implements View.OnTouchListener,
        SettingsListenerHost.SettingsListener, Equations.EquationsListener, ConstantControllerGroup.ConstantListener {

    public Bitmap modeIcon;
    public PlotThread renderThread;
    public GraphSettings graphSettings;
    ColorSettings colorSettings;

    public Graph graph;

    /**
     * The number of samples per sampled curve, 20001, gives 20000 equal intervals across each
     * domain. The sample arrays then hold twice this many values, as (x, y) pairs.
     */
    int sampleCount = 20001;
    int mode = 5;

    GraphFunction equation0Value, eighthCurve, equation2Value, equation3Value, derivative0, derivative1, derivative2, derivative3, derivative4, derivativeA;
    CurveEvaluator activeFunction, function, inverseFunction;
    CurveEvaluator paletteThreeTwo;
    String axisLabelX = "=", axisLabelY = "=", axisLabelZ = "=", axisLabelU = "=", axisLabelV = "=";
    double[] xValues, yValues, zValues, curveXValues, curveYValues, curveZValues, aValues, parametricValuesD, parametricValuesE;
    double domainMin0, domainMax0, domainMin1, domainMax1, domainMin2, domainMax2, domainMin3, domainMax3, domainMin4, domainMax4;
    double anchorX, anchorY;
    double boundC, boundD, boundE, boundF;
    int cursorIndex, graphMode, mode2, fabState, cursorStepO;
    double[] bufferA1 = new double[0], bufferB1 = new double[0];
    boolean[] enabledSeries = {false,false,false,false,false}, selectedTwo = {false,false,false,false,false}, selectedThree = {false,false,false,false,false}, buttonStates = {false,false,false,false,false}, selectedFive = {false,false,false,false,false};

    public FloatingActionButton fabThird;
    /**
     * NaN marks that no crossing point is currently found.
     */
    double cachedX = Double.NaN, cachedY = Double.NaN;
    BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();
    public ConstantControllerGroup constantController;
    
    /**
     * A toggle: a tap leaves the side panel when a sub screen is open, and opens settings
     * otherwise. Each tap is recorded first.
     */
    class ToggleClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            AnalyticsSession.record();
            GraphActivity activity = GraphActivity.this;
            if (activity.inSubScreen) {
                activity.hideSidePanel();
            } else {
                activity.showSettingsPanel();
            }
        }
    }

    // Looks for the first visible point where a shown curve crosses y = 0.
    // Sampled curves of type 9 are stored as (x, y) pairs.
    public void findIntersections2() {
        // The search runs only when the visible y range (boundD, boundF) contains 0. Otherwise no
        // crossing can be on screen, and control falls through to clearing the cached point.
        if (boundD < 0 && boundF > 0) {
            // Type 4 curves are skipped entirely. The order of the blocks sets priority: equation
            // 0 first, then equations 1 to 4. The first hit returns at once, so later curves are
            // not searched.
            if (equation0Value != null && cursorIndex != 4) {
                if (graphSettings.showEquation0) {
                    CurveEvaluator f;
                    if (cursorIndex == 9) {
                        f = equation0Value.curve;
                        CurveEvaluator df = derivative0.curve;
                        double h, start, end;
                        double[] slopeValues = curveXValues;
                        start = domainMin0;
                        end = domainMax0;
                        // This is the parameter step between samples. With sampleCount = 20001 and
                        // a domain from 0 to 10, h = 10 / 20000 = 0.0005, and the pair at index i
                        // belongs to parameter start + (i / 2) * h.
                        h = (end - start) / (double) (sampleCount - 1);
                        // Sampled curves hold (x, y) pairs, so a point's x sits at an even index i
                        // and its y at i + 1. The loop steps by 2 and stops early enough that i +
                        // 3, the next point's y, is always in range.
                        for (int i = 0; i < slopeValues.length - 2; i += 2) {
                            // A sample lying exactly on y = 0 counts only when both it and the
                            // next sample have x strictly inside (boundC, boundE). The reported x
                            // is then the curve evaluated at that sample's parameter.
                            if ((slopeValues[i + 1] == 0) && (slopeValues[i] > boundC) && (slopeValues[i] < boundE) && (slopeValues[i + 2] > boundC) && (slopeValues[i + 2] < boundE)) {
                                cachedX = f.evaluate(start + ((double) (i / 2)) * h, 0, 0);
                                cachedY = 0;
                                updateTouchReadout();
                                return;
                            }
                            // A sign change between consecutive y samples brackets a crossing.
                            // Zero samples do not take part here; the exact-zero test above
                            // handles them.
                            if ((slopeValues[i + 1] > 0) && (slopeValues[i + 3] < 0) || ((slopeValues[i + 1] < 0) && (slopeValues[i + 3] > 0))) {
                                if ((slopeValues[i] > boundC) && (slopeValues[i] < boundE) && (slopeValues[i + 2] > boundC) && (slopeValues[i + 2] < boundE)) {
                                    // The root is searched in the parameter interval between the
                                    // two samples, not in x, using derivative0's curve. Its result
                                    // is a parameter value, which is then mapped back through f.
                                    cachedX = GraphCalculator.findRoot(df, start + ((double) (i / 2)) * h, start + ((double) ((i + 2) / 2)) * h);
                                    // A NaN from findRoot means no root was found in that bracket.
                                    // The scan then goes on to later samples instead of giving up.
                                    if (!Double.isNaN(cachedX)) {
                                        cachedX = f.evaluate(cachedX, 0, 0);
                                        cachedY = 0;
                                        updateTouchReadout();
                                        return;
                                    }
                                }
                            }
                        }
                        // The loop never tests the y of the last sample for zero, so it is checked
                        // here on its own. Its x, at length - 2, must lie inside the visible
                        // bounds, and so must the previous x, at length - 4. This needs at least
                        // two pairs in the array.
                        if ((slopeValues[slopeValues.length - 1] == 0) && (slopeValues[slopeValues.length - 4] > boundC) && (slopeValues[slopeValues.length - 4] < boundE) && (slopeValues[slopeValues.length - 2] > boundC) && (slopeValues[slopeValues.length - 2] < boundE)) {
                            cachedX = f.evaluate(end, 0, 0);
                            cachedY = 0;
                            updateTouchReadout();
                            return;
                        }
                    } else {
                        f = equation0Value.curve;
                        CurveEvaluator intersectionNumber;
                        // For types other than 9, the curve is rewritten by applyInverseTransform
                        // for this type, and its root is searched directly across the visible x
                        // range (boundC, boundE).
                        intersectionNumber = applyInverseTransform(f, cursorIndex, false);
                        cachedX = GraphCalculator.findRoot(intersectionNumber, boundC, boundE);
                        if (!Double.isNaN(cachedX)) {
                            cachedY = 0;
                            updateTouchReadout();
                            return;
                        }
                        // Types 7 and 8 may have a second branch. It is tried only when the first
                        // branch gave no root and useSecondTransform is set.
                        if ((cursorIndex == 7 || cursorIndex == 8) && graphSettings.useSecondTransform) {
                            intersectionNumber = applyInverseTransform(f, cursorIndex, true);
                            cachedX = GraphCalculator.findRoot(intersectionNumber, boundC, boundE);
                            if (!Double.isNaN(cachedX)) {
                                cachedY = 0;
                                updateTouchReadout();
                                return;
                            }
                        }
                    }
                }
            }
            // This block repeats the equation 0 logic for equation 1. It uses graphMode as the
            // type, curveYValues as the samples and domainMin1 to domainMax1 as the parameter
            // range.
            if (eighthCurve != null && graphMode != 4) {
                if (graphSettings.showEquation1) {
                    CurveEvaluator f;
                    if (graphMode == 9) {
                        f = eighthCurve.curve;
                        CurveEvaluator df = derivative1.curve;
                        double h, start, end;
                        double[] slopeValues = curveYValues;
                        start = domainMin1;
                        end = domainMax1;
                        h = (end - start) / (double) (sampleCount - 1);
                        for (int i = 0; i < slopeValues.length - 2; i += 2) {
                            if ((slopeValues[i + 1] == 0) && (slopeValues[i] > boundC) && (slopeValues[i] < boundE) && (slopeValues[i + 2] > boundC) && (slopeValues[i + 2] < boundE)) {
                                cachedX = f.evaluate(start + ((double) (i / 2)) * h, 0, 0);
                                cachedY = 0;
                                updateTouchReadout();
                                return;
                            }
                            if ((slopeValues[i + 1] > 0) && (slopeValues[i + 3] < 0) || ((slopeValues[i + 1] < 0) && (slopeValues[i + 3] > 0))) {
                                if ((slopeValues[i] > boundC) && (slopeValues[i] < boundE) && (slopeValues[i + 2] > boundC) && (slopeValues[i + 2] < boundE)) {
                                    cachedX = GraphCalculator.findRoot(df, start + ((double) (i / 2)) * h, start + ((double) ((i + 2) / 2)) * h);
                                    if (!Double.isNaN(cachedX)) {
                                        cachedX = f.evaluate(cachedX, 0, 0);
                                        cachedY = 0;
                                        updateTouchReadout();
                                        return;
                                    }
                                }
                            }
                        }
                        if ((slopeValues[slopeValues.length - 1] == 0) && (slopeValues[slopeValues.length - 4] > boundC) && (slopeValues[slopeValues.length - 4] < boundE) && (slopeValues[slopeValues.length - 2] > boundC) && (slopeValues[slopeValues.length - 2] < boundE)) {
                            cachedX = f.evaluate(end, 0, 0);
                            cachedY = 0;
                            updateTouchReadout();
                            return;
                        }
                    } else {
                        f = eighthCurve.curve;
                        CurveEvaluator intersectionNumber;
                        intersectionNumber = applyInverseTransform(f, graphMode, false);
                        cachedX = GraphCalculator.findRoot(intersectionNumber, boundC, boundE);
                        if (!Double.isNaN(cachedX)) {
                            cachedY = 0;
                            updateTouchReadout();
                            return;
                        }
                        if ((graphMode == 7 || graphMode == 8) && graphSettings.useSecondTransform) {
                            intersectionNumber = applyInverseTransform(f, graphMode, true);
                            cachedX = GraphCalculator.findRoot(intersectionNumber, boundC, boundE);
                            if (!Double.isNaN(cachedX)) {
                                cachedY = 0;
                                updateTouchReadout();
                                return;
                            }
                        }
                    }
                }
            }
            // This block repeats the same logic for equation 2, using mode2, curveZValues and
            // domainMin2 to domainMax2.
            if (equation2Value != null && mode2 != 4) {
                if (graphSettings.showEquation2) {
                    CurveEvaluator f;
                    if (mode2 == 9) {
                        f = equation2Value.curve;
                        CurveEvaluator df = derivative2.curve;
                        double h, start, end;
                        double[] slopeValues = curveZValues;
                        start = domainMin2;
                        end = domainMax2;
                        h = (end - start) / (double) (sampleCount - 1);
                        for (int i = 0; i < slopeValues.length - 2; i += 2) {
                            if ((slopeValues[i + 1] == 0) && (slopeValues[i] > boundC) && (slopeValues[i] < boundE) && (slopeValues[i + 2] > boundC) && (slopeValues[i + 2] < boundE)) {
                                cachedX = f.evaluate(start + ((double) (i / 2)) * h, 0, 0);
                                cachedY = 0;
                                updateTouchReadout();
                                return;
                            }
                            if ((slopeValues[i + 1] > 0) && (slopeValues[i + 3] < 0) || ((slopeValues[i + 1] < 0) && (slopeValues[i + 3] > 0))) {
                                if ((slopeValues[i] > boundC) && (slopeValues[i] < boundE) && (slopeValues[i + 2] > boundC) && (slopeValues[i + 2] < boundE)) {
                                    cachedX = GraphCalculator.findRoot(df, start + ((double) (i / 2)) * h, start + ((double) ((i + 2) / 2)) * h);
                                    if (!Double.isNaN(cachedX)) {
                                        cachedX = f.evaluate(cachedX, 0, 0);
                                        cachedY = 0;
                                        updateTouchReadout();
                                        return;
                                    }
                                }
                            }
                        }
                        if ((slopeValues[slopeValues.length - 1] == 0) && (slopeValues[slopeValues.length - 4] > boundC) && (slopeValues[slopeValues.length - 4] < boundE) && (slopeValues[slopeValues.length - 2] > boundC) && (slopeValues[slopeValues.length - 2] < boundE)) {
                            cachedX = f.evaluate(end, 0, 0);
                            cachedY = 0;
                            updateTouchReadout();
                            return;
                        }
                    } else {
                        f = equation2Value.curve;
                        CurveEvaluator intersectionNumber;
                        intersectionNumber = applyInverseTransform(f, mode2, false);
                        cachedX = GraphCalculator.findRoot(intersectionNumber, boundC, boundE);
                        if (!Double.isNaN(cachedX)) {
                            cachedY = 0;
                            updateTouchReadout();
                            return;
                        }
                        if ((mode2 == 7 || mode2 == 8) && graphSettings.useSecondTransform) {
                            intersectionNumber = applyInverseTransform(f, mode2, true);
                            cachedX = GraphCalculator.findRoot(intersectionNumber, boundC, boundE);
                            if (!Double.isNaN(cachedX)) {
                                cachedY = 0;
                                updateTouchReadout();
                                return;
                            }
                        }
                    }
                }
            }
            // This block repeats the same logic for equation 3, using fabState, parametricValuesD
            // and domainMin3 to domainMax3.
            if (equation3Value != null && fabState != 4) {
                if (graphSettings.showEquation3) {
                    CurveEvaluator f;
                    if (fabState == 9) {
                        f = equation3Value.curve;
                        CurveEvaluator df = derivative3.curve;
                        double h, start, end;
                        double[] slopeValues = parametricValuesD;
                        start = domainMin3;
                        end = domainMax3;
                        h = (end - start) / (double) (sampleCount - 1);
                        for (int i = 0; i < slopeValues.length - 2; i += 2) {
                            if ((slopeValues[i + 1] == 0) && (slopeValues[i] > boundC) && (slopeValues[i] < boundE) && (slopeValues[i + 2] > boundC) && (slopeValues[i + 2] < boundE)) {
                                cachedX = f.evaluate(start + ((double) (i / 2)) * h, 0, 0);
                                cachedY = 0;
                                updateTouchReadout();
                                return;
                            }
                            if ((slopeValues[i + 1] > 0) && (slopeValues[i + 3] < 0) || ((slopeValues[i + 1] < 0) && (slopeValues[i + 3] > 0))) {
                                if ((slopeValues[i] > boundC) && (slopeValues[i] < boundE) && (slopeValues[i + 2] > boundC) && (slopeValues[i + 2] < boundE)) {
                                    cachedX = GraphCalculator.findRoot(df, start + ((double) (i / 2)) * h, start + ((double) ((i + 2) / 2)) * h);
                                    if (!Double.isNaN(cachedX)) {
                                        cachedX = f.evaluate(cachedX, 0, 0);
                                        cachedY = 0;
                                        updateTouchReadout();
                                        return;
                                    }
                                }
                            }
                        }
                        if ((slopeValues[slopeValues.length - 1] == 0) && (slopeValues[slopeValues.length - 4] > boundC) && (slopeValues[slopeValues.length - 4] < boundE) && (slopeValues[slopeValues.length - 2] > boundC) && (slopeValues[slopeValues.length - 2] < boundE)) {
                            cachedX = f.evaluate(end, 0, 0);
                            cachedY = 0;
                            updateTouchReadout();
                            return;
                        }
                    } else {
                        f = equation3Value.curve;
                        CurveEvaluator intersectionNumber;
                        intersectionNumber = applyInverseTransform(f, fabState, false);
                        cachedX = GraphCalculator.findRoot(intersectionNumber, boundC, boundE);
                        if (!Double.isNaN(cachedX)) {
                            cachedY = 0;
                            updateTouchReadout();
                            return;
                        }
                        if ((fabState == 7 || fabState == 8) && graphSettings.useSecondTransform) {
                            intersectionNumber = applyInverseTransform(f, fabState, true);
                            cachedX = GraphCalculator.findRoot(intersectionNumber, boundC, boundE);
                            if (!Double.isNaN(cachedX)) {
                                cachedY = 0;
                                updateTouchReadout();
                                return;
                            }
                        }
                    }
                }
            }
            // This block repeats the same logic for equation 4, with derivativeA as the curve and
            // derivative4 for the root search. It uses cursorStepO, parametricValuesE and
            // domainMin4 to domainMax4.
            if (derivativeA != null && cursorStepO != 4) {
                if (graphSettings.showEquation4) {
                    CurveEvaluator f;
                    if (cursorStepO == 9) {
                        f = derivativeA.curve;
                        CurveEvaluator df = derivative4.curve;
                        double h, start, end;
                        double[] slopeValues = parametricValuesE;
                        start = domainMin4;
                        end = domainMax4;
                        h = (end - start) / (double) (sampleCount - 1);
                        for (int i = 0; i < slopeValues.length - 2; i += 2) {
                            if ((slopeValues[i + 1] == 0) && (slopeValues[i] > boundC) && (slopeValues[i] < boundE) && (slopeValues[i + 2] > boundC) && (slopeValues[i + 2] < boundE)) {
                                cachedX = f.evaluate(start + ((double) (i / 2)) * h, 0, 0);
                                cachedY = 0;
                                updateTouchReadout();
                                return;
                            }
                            if ((slopeValues[i + 1] > 0) && (slopeValues[i + 3] < 0) || ((slopeValues[i + 1] < 0) && (slopeValues[i + 3] > 0))) {
                                if ((slopeValues[i] > boundC) && (slopeValues[i] < boundE) && (slopeValues[i + 2] > boundC) && (slopeValues[i + 2] < boundE)) {
                                    cachedX = GraphCalculator.findRoot(df, start + ((double) (i / 2)) * h, start + ((double) ((i + 2) / 2)) * h);
                                    if (!Double.isNaN(cachedX)) {
                                        cachedX = f.evaluate(cachedX, 0, 0);
                                        cachedY = 0;
                                        updateTouchReadout();
                                        return;
                                    }
                                }
                            }
                        }
                        if ((slopeValues[slopeValues.length - 1] == 0) && (slopeValues[slopeValues.length - 4] > boundC) && (slopeValues[slopeValues.length - 4] < boundE) && (slopeValues[slopeValues.length - 2] > boundC) && (slopeValues[slopeValues.length - 2] < boundE)) {
                            cachedX = f.evaluate(end, 0, 0);
                            cachedY = 0;
                            updateTouchReadout();
                            return;
                        }
                    } else {
                        f = derivativeA.curve;
                        CurveEvaluator intersectionNumber;
                        intersectionNumber = applyInverseTransform(f, cursorStepO, false);
                        cachedX = GraphCalculator.findRoot(intersectionNumber, boundC, boundE);
                        if (!Double.isNaN(cachedX)) {
                            cachedY = 0;
                            updateTouchReadout();
                            return;
                        }
                        if ((cursorStepO == 7 || cursorStepO == 8) && graphSettings.useSecondTransform) {
                            intersectionNumber = applyInverseTransform(f, cursorStepO, true);
                            cachedX = GraphCalculator.findRoot(intersectionNumber, boundC, boundE);
                            if (!Double.isNaN(cachedX)) {
                                cachedY = 0;
                                updateTouchReadout();
                                return;
                            }
                        }
                    }
                }
            }
        }
        // This is reached only when no shown curve has a visible crossing. Both cached coordinates
        // become NaN, and the readout is still refreshed so it reflects that.
        cachedX = Double.NaN;
        cachedY = Double.NaN;
        updateTouchReadout();
    }

    public void requestStoragePermission() {
        // From API 29 on, the image is saved without requesting the legacy storage permission.
        if (Build.VERSION.SDK_INT >= 29) {
            saveBitmap();
            return;
        }

        // A result of 0 equals PackageManager.PERMISSION_GRANTED, so the save goes ahead at once.
        // Otherwise a request is made with request code 0.
        if (ContextCompat.checkSelfPermission(this, "android.permission.WRITE_EXTERNAL_STORAGE") == 0) {
            saveBitmap();
            return;
        }

        // This will display a dialog directly on top of your application's UI asking the user to grant or deny this permission.
        ActivityCompat.requestPermissions(this, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, 0);
    }

    /**
     * The constant controller is shown if any shown equation's text contains a constant character.
     * The first match returns immediately. Hidden equations are ignored even if they contain
     * constants.
     */
    public void updateWarningVisibility() {
        int i, l;
        String s;
        if (graphSettings.showEquation0) {
            s = axisLabelX;
            l = s.length();
            for (i = 0; i < l; i++) {
                if (ExpressionChars.isConstant(s.charAt(i))) {
                    constantController.setVisibility(View.VISIBLE);
                    return;
                }
            }
        }
        if (graphSettings.showEquation1) {
            s = axisLabelY;
            l = s.length();
            for (i = 0; i < l; i++) {
                if (ExpressionChars.isConstant(s.charAt(i))) {
                    constantController.setVisibility(View.VISIBLE);
                    return;
                }
            }
        }
        if (graphSettings.showEquation2) {
            s = axisLabelZ;
            l = s.length();
            for (i = 0; i < l; i++) {
                if (ExpressionChars.isConstant(s.charAt(i))) {
                    constantController.setVisibility(View.VISIBLE);
                    return;
                }
            }
        }
        if (graphSettings.showEquation3) {
            s = axisLabelU;
            l = s.length();
            for (i = 0; i < l; i++) {
                if (ExpressionChars.isConstant(s.charAt(i))) {
                    constantController.setVisibility(View.VISIBLE);
                    return;
                }
            }
        }
        if (graphSettings.showEquation4) {
            s = axisLabelV;
            l = s.length();
            for (i = 0; i < l; i++) {
                if (ExpressionChars.isConstant(s.charAt(i))) {
                    constantController.setVisibility(View.VISIBLE);
                    return;
                }
            }
        }
        // This is reached only when no shown equation has a constant, including when all are
        // hidden.
        constantController.setVisibility(View.GONE);
    }

    /**
     * Steps AngleMode.current through 0, 1 and 2, wrapping 2 back to 0. It then reloads the
     * matching icon, tints it and restarts plotting. The touch point and controls are reset first,
     * so no stale readout survives the mode change.
     */
    public void cycleIconAndRedraw() {
        AnalyticsSession.record();
        resetTouchPoint();
        setControlsActive(false);
        AngleMode.current++;
        if (AngleMode.current > 2) {
            AngleMode.current = 0;
        }
        // A value outside 0 to 2 cannot occur after the wrap above, so modeIcon is always
        // reassigned.
        switch (AngleMode.current) {
            case 0:
                modeIcon = BitmapFactory.decodeResource(getResources(), R.drawable.d, bitmapOptions);
                break;
            case 1:
                modeIcon = BitmapFactory.decodeResource(getResources(), zaltara.graphmaker.R.drawable.r, bitmapOptions);
                break;
            case 2:
                modeIcon = BitmapFactory.decodeResource(getResources(), R.drawable.g, bitmapOptions);
                break;
        }
        BitmapColorizer.colorize(modeIcon, colorSettings.iconColor);
        fabThird.setImageBitmap(modeIcon);
        restartPlotThread();
    }
    
    /**
     * Splits a budget of 50 among the shown, non-null curves that are not type 9. Type 9 curves
     * are not counted. With 3 such curves, 50 / 3 = 16 by integer division.
     */
    public int computeStepSize()
    {
        int graphCount = 0;
        if(graphSettings.showEquation0 && cursorIndex!=9 && equation0Value!=null){++graphCount;}
        if(graphSettings.showEquation1 && graphMode!=9 && eighthCurve!=null){++graphCount;}
        if(graphSettings.showEquation2 && mode2!=9 && equation2Value!=null){++graphCount;}
        if(graphSettings.showEquation3 && fabState!=9 && equation3Value!=null){++graphCount;}
        if(graphSettings.showEquation4 && cursorStepO!=9 && derivativeA!=null){++graphCount;}
        // With no counted curves, the divisor is clamped to 1 to avoid dividing by zero, giving
        // 50.
        if(graphCount < 1)
        {
            graphCount=1;
        }
        int stepSize = 50 / graphCount;
        return stepSize;
    }

    /**
     * Only modes 0 to 3 rebuild evaluators. Any other mode, including the initial 5, leaves
     * activeFunction and paletteThreeTwo as they were. Mode 1 rebuilds only paletteThreeTwo, and
     * modes 0 and 3 rebuild only activeFunction.
     */
    public void loadPalettes() {
        switch (mode) {
            case 0:
                activeFunction = function.withOption(0).build();
                break;
            case 1:
                paletteThreeTwo = inverseFunction.withOption(7).build();
                break;
            case 2:
                paletteThreeTwo = inverseFunction.withOption(0).build();
                activeFunction = function.withOption(0).build();
                break;
            case 3:
                activeFunction = function.withOption(6).build();
                break;
        }
    }

    /**
     * Graphs are updated before the new thread starts, so it plots current data. A fresh
     * PlotThread is created each time, because a Java Thread cannot be started twice.
     */
    public void restartPlotThread() {
        updateAllGraphs();
        renderThread = new PlotThread();
        renderThread.running = false;
        renderThread.start();
    }
    
    /**
     * Builds a bitmask of the curves that need resampling. Bit k is set for equation k when that
     * curve is type 9 and uses this group. For example, equations 0 and 2 together give 1 | 4 = 5.
     */
    @Override
    public void onSelectionChanged(int groupIndex) {
        int updateCode = 0;
        if (cursorIndex==9 && enabledSeries[groupIndex]) {
            updateCode|=(1);
        }
        if (graphMode==9&& selectedTwo[groupIndex]) {
            updateCode|=(1<<1);
        }
        if (mode2==9 && selectedThree[groupIndex]) {
            updateCode|=(1<<2);
        }
        if (fabState==9 && buttonStates[groupIndex]) {
            updateCode|=(1<<3);
        }
        if (cursorStepO==9 && selectedFive[groupIndex]) {
            updateCode|=(1<<4);
        }
        // Samples are recalculated only for flagged curves. The plot thread is restarted in every
        // case.
        if(updateCode>0)
        {
            recalculateSamples(updateCode);
        }
        restartPlotThread();
    }
}
