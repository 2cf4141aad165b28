package zaltara.graphmaker;

import BridaLio.ConstantControllerGroup;
import RennoRa.Equations;

import ZendaTix.AreaSelectorButton;
import ZendaTix.CursorMoveButton;
import ZendaTix.ExpressionChars;
import ZendaTix.ExpressionParser;
import ZendaTix.FloatingActionButton;
import ZendaTix.Graph;
import ZendaTix.GraphFunction;
import ZendaTix.GraphSettings;

import SettingsPackage.Settings;
import SettingsPackage.SettingsListenerHost;
import android.animation.ValueAnimator;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.view.WindowManager;

import expressions.BranchTerm;
import expressions.ConstantValue;
import expressions.CurveEvaluator;
import expressions.FunctionAtValue;
import expressions.Gradient;
import expressions.Hessian;
import expressions.SwappedBranchTerm;
import expressions.VariableTerm;
import expressions.ViewTheme;
import units.AngleMode;

public class GraphActivity extends BaseActivity implements View.OnTouchListener, SettingsListenerHost.SettingsListener, Equations.EquationsListener, ConstantControllerGroup.ConstantListener {
    View overlayView;
    public Bitmap graphBitmap;

    public Graph graph;
    public Equations equations;
    public GraphSettings graphSettings;
    public Settings settings;
    public ConstantControllerGroup constantController;
    double[] xValues;
    double[] zValues;
    double[] bufferA1 = new double[0], bufferB1 = new double[0], bufferC1 = new double[0], bufferD1 = new double[0];
    double minX, maxX, scaleFactor, anchorX, anchorY, rangeStep;
    /**
     * NaN marks that no cursor point is cached.
     */
    double cachedX=Double.NaN, cachedY=Double.NaN;

    public FloatingActionButton fabFirst, fabSecond, fabThird;
    ValueAnimator animator=new ValueAnimator();
    boolean animating2=false, isFabVisibleA=true, isFabVisibleB=true, isRenderPending;

    public CursorMoveButton cursorLeftButton, cursorDownButton, cursorLeftButton2, cursorDownButton2;
    public AreaSelectorButton areaSelector;
    int cursorStepQ;
    double cursorOffsetZ;

    GraphFunction equation2Value;
    CurveEvaluator activeFunction;
    /**
     * Parametric graphs use this sample count to convert pair indices to parameter values. The
     * sample buffers must match it.
     */
    int sampleCount = 20001;
    int calcResult;
    double boundC, boundD, boundE, boundF;
    /**
     * Mode 5 is the state with no cursor selection, as set when selectNearestPoint fails.
     */
    int mode = 5;
    CurveEvaluator inverseFunction, function;

    @Override
    protected int getLayoutId() { return R.layout.activity_graph; }

    /**
     * Samples the function over one full turn in the current angle unit.
     *
     * @param gf The {@link GraphFunction} to be evaluated.
     * @return The points found, or an empty array if {@code gf} is null.
     */
    Double[] findPeriodicPoints(GraphFunction gf) {
        if (gf == null) {
            return new Double[0];
        } else {
            // Default is a full turn in radians (2π). Angle mode 0 switches to 360 (degrees) and
            // mode 2 to 400 (gradians); any other mode keeps radians.
            double steps = 6.283185307179586;

            /* Full turn in the current angle unit */
            int sam = AngleMode.mode;
            if (sam == 0) {
                steps = 360.0;
            } else if (sam == 2) {
                steps = 400.0;
            }

            double constant = 0.0;

            // Start off the origin when the function is undefined there
            double atOrigin = gf.expression.evaluate(0.0, 0.0, 0.0);
            if (Double.isInfinite(atOrigin) || Double.isNaN(atOrigin)) {
                double nearOrigin = gf.expression.evaluate(0.0, 0.0212467, 0.0);
                if (Double.isInfinite(nearOrigin) || Double.isNaN(nearOrigin)) {
                    constant = 0.12324535654356736;
                }
            }

            // The origin is evaluated again here, so a NaN at the origin always uses the fixed
            // start offset. An infinite value uses it only when the probe near the origin is also
            // undefined; otherwise sampling starts at 0.
            return analytics.GraphCalculator.pointsInPeriod(0.0, steps, Double.isNaN(gf.expression.evaluate(0.0, 0.0, 0.0)) ? 0.12324535654356736 : constant, gf);
        }
    }

    @Override
    public void onSeekChanged(int group, int id, float value) {

    }

    /**
     * Applies the forward coordinate transformation to a mathematical function.
     *
     * @param evaluator The base {@link CurveEvaluator} representing the raw mathematical expression.
     * @param graphType The graph type selecting the transformation.
     * @param top       Selects the branch for boundary graph types.
     * @return A new {@link CurveEvaluator} incorporating the requested coordinate transformation.
     */
    public CurveEvaluator applyTransform(CurveEvaluator evaluator, int graphType, boolean top) {
        if (graphType == 0 || graphType == 1) {
            // The forward and inverse transforms differ only in which slot receives the variable
            // and which receives the constant 0.
            return new FunctionAtValue(evaluator.clone(), new Gradient()).substitute(new ConstantValue(0.0), new VariableTerm(), new Hessian());
        } else if (graphType == 5 || graphType == 6) {
            return new FunctionAtValue(evaluator.clone(), new VariableTerm()).substitute(new ConstantValue(0.0), new VariableTerm(), new Hessian());
        } else if (graphType == 7 || graphType == 8) {
            // Branch graph types pass top through to both branch terms, so each call yields a
            // single branch.
            return evaluator.clone().substitute(new BranchTerm(new ConstantValue(0.0), new VariableTerm(), top), new SwappedBranchTerm(new VariableTerm(), new ConstantValue(0.0), top), new Hessian());
        } else {
            return evaluator.clone().substitute(new ConstantValue(0.0), new VariableTerm(), new Hessian());
        }
    }

    /**
     * Enables or disables the four cursor control buttons.
     *
     * @param active If {@code true}, the buttons are enabled; otherwise, they are disabled.
     */
    public void setControlsActive(boolean active) {
        cursorLeftButton.setActive(active);
        cursorDownButton.setActive(active);
        cursorLeftButton2.setActive(active);
        cursorDownButton2.setActive(active);
    }

    /**
     * Updates the application state and UI elements in response to a switch setting change.
     *
     * @param group The category ID of the settings group.
     * @param id    The unique ID of the specific setting that was changed.
     * @param value The new {@code boolean} value of the setting.
     */
    @Override
    public void onSettingChanged(int group, int id, boolean value) {
        switch (id) {

            case R.id.axesReset:
                graphSettings.axesResetEnabled=value;
                if (graphSettings.axesResetEnabled) {
                    // Translations are reset so that buttons slid away by an earlier animation
                    // reappear in place.
                    fabFirst.setTranslationY(0);
                    fabSecond.setTranslationY(0);
                    fabThird.setTranslationY(0);
                    // Reset animation state
                    isFabVisibleA = true;
                    isFabVisibleB = true;
                    animating2 = false;
                    // Show the FAB for the current mode
                    if (graphSettings.fabMode == 0) {
                        fabFirst.show();
                    }
                    if (graphSettings.fabMode == 1) {
                        fabSecond.show();
                    }
                    if (graphSettings.fabMode == 2) {
                        fabThird.show();
                    }
                    settings.findViewById(R.id.fabFunc).setVisibility(View.VISIBLE);
                    settings.findViewById(R.id.fabLongPress).setVisibility(View.VISIBLE);
                } else {
                    fabFirst.hide();
                    fabSecond.hide();
                    fabThird.hide();
                    settings.findViewById(R.id.fabFunc).setVisibility(View.GONE);
                    settings.findViewById(R.id.fabLongPress).setVisibility(View.GONE);
                }
                break;

            case R.id.thouSep:
                graphSettings.thousandsSeparator = value;
                if (graphSettings.thousandsSeparator) {
                    settings.findSettingView(R.id.thouSepType).setVisibility(View.VISIBLE);
                } else {
                    settings.findSettingView(R.id.thouSepType).setVisibility(View.GONE);
                }
                // Constant labels and the plot both show formatted numbers, so both are refreshed
                // after the separator setting changes.
                constantController.refresh();
                restartPlotThread();
                break;

            case R.id.keepPhoneOn:
                graphSettings.keepScreenOn = value;
                if (graphSettings.keepScreenOn) {getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                    } else {getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);}
                break;

            case R.id.areaSelectButtonShow:
                graphSettings.showAreaSelector = value;
                if (graphSettings.showAreaSelector) {areaSelector.setVisibility(View.VISIBLE);} else {areaSelector.setVisibility(View.GONE);}
                break;

            case R.id.hideStatusBar:
                graphSettings.hideStatusBar = value;
                applyStatusBarVisibility();
                // Hiding a system bar changes the drawable area, so the plot is restarted.
                restartPlotThread();
                break;
            case R.id.hideNavigationBar:
                graphSettings.hideNavigationBar = value;
                applyNavigationBarVisibility();
                restartPlotThread();
                break;

        }
    }

    /**
     * Handles interaction events for a specific equation block.
     * <p>
     * When {@code checked} is true, the equation's shown state is toggled and the
     * graph is refreshed. Otherwise the editing interface is launched.
     *
     * @param equationID The unique identifier for the equation.
     * @param checked    Whether the event is a toggle rather than an edit request.
     */
    @Override
    public void onEquationToggled(final int equationID, boolean checked) {
        if (checked) {
            // The cached point is cleared before the readout is refreshed, so a hidden or changed
            // curve does not keep a stale point.
            cachedX = Double.NaN;
            cachedY = Double.NaN;
            updateTouchReadout();

            switch (equationID) {
                case 0:
                    graphSettings.equation0Shown = !graphSettings.equation0Shown;
                    // checked is reused to hold the new shown state for the tick box. IDs outside
                    // 0 to 4 only recompute and replot.
                    checked = graphSettings.equation0Shown;
                    equations.tickBoxes[0].setTicked(checked);
                    break;
                case 1:
                    graphSettings.equation1Shown = !graphSettings.equation1Shown;
                    checked = graphSettings.equation1Shown;
                    equations.tickBoxes[1].setTicked(checked);
                    break;
                case 2:
                    graphSettings.equation2Shown = !graphSettings.equation2Shown;
                    checked = graphSettings.equation2Shown;
                    equations.tickBoxes[2].setTicked(checked);
                    break;
                case 3:
                    graphSettings.equation3Shown = !graphSettings.equation3Shown;
                    checked = graphSettings.equation3Shown;
                    equations.tickBoxes[3].setTicked(checked);
                    break;
                case 4:
                    graphSettings.equation4Shown = !graphSettings.equation4Shown;
                    checked = graphSettings.equation4Shown;
                    equations.tickBoxes[4].setTicked(checked);
                    break;
            }

            calcResult = computeStepSize();
            updateWarningVisibility();
            restartPlotThread();
        } else {
            // The editor is launched with request code 0, and the equation number is passed along
            // so the result can be matched back to this equation.
            Intent intent = new Intent(this, EquationEditActivity.class);
            intent.putExtra("type", 0);
            intent.putExtra("calculation", equations.calculations[equationID]);
            intent.putExtra("eqNum", equationID);
            startActivityForResult(intent, 0);
        }
    }

    /**
     * Evaluates the part of an equation string that follows the third top-level
     * separator and ends at the closing marker.
     *
     * @param equationStr The full string representation of the equation.
     * @return The evaluated value of the segment, or NaN if an error occurs.
     */
    public double evaluateSegment(String equationStr) {
        double segVal = Double.NaN;
        int leftP = 0;
        int firstBarLoc = 0, secondBarCount = 0, startLoc = 0;

        try {
            // Scanning starts at index 1, so a bracket or separator at index 0 is never counted.
            for (int i = 1; i < equationStr.length(); ++i) {
                if (ExpressionChars.isOpenBracket(equationStr.charAt(i))) {
                    ++leftP;
                }
                if (ExpressionChars.isCloseBracket(equationStr.charAt(i))) {
                    --leftP;
                }
                if (equationStr.charAt(i) == '\ue963'){
                    startLoc = i;
                    break;
                }
                // The count is tested before it is incremented, so firstBarLoc is set just after
                // the third top-level separator. Separators inside brackets are ignored because
                // leftP must be 0.
                if (equationStr.charAt(i) == '\u231f' && leftP == 0 && firstBarLoc == 0 && secondBarCount == 2) {
                    firstBarLoc = i + 1;
                }
                if (equationStr.charAt(i) == '\u231f' && leftP == 0){
                    secondBarCount += 1;
                }
            }

            // If no separator qualifies, firstBarLoc stays 0 and the segment starts at the
            // beginning. If the closing marker is absent, startLoc stays 0 and the substring call
            // throws, so the result is NaN.
            String expr = equationStr.substring(firstBarLoc, startLoc);
            // The segment is evaluated with NaN as the first argument, so it only yields a number
            // when it does not depend on that variable.
            segVal = ExpressionParser.parse(expr).expression.evaluate(Double.NaN, 0.0, 0.0);

        } catch (Exception e) {
            // Malformed input yields NaN
        }

        return segVal;
    }

    /**
     * Identifies the type of an equation from the first type marker it contains,
     * taking the graph type and {@link GraphSettings#reversedOrientation} into account.
     *
     * @param line      The string representation of the equation or expression.
     * @param graphType The current graph type.
     * @return 0 if neither marker is found, otherwise 1 or 2.
     */
    public int findTokenType(String line, int graphType) {

        /* Variables */
        int type = 0;

        /* Establish the type */
        int bracket = 0;
        // Only the first type marker counts. If none is found, bracket stays 0 and character 0 is
        // tested instead. An empty line makes charAt throw.
        for (int i = 0; i < line.length(); ++i) {
            if (ExpressionChars.isTypeMarker(line.charAt(i))) {
                bracket = i;
                break;
            }
        }
        if (line.charAt(bracket) == '\ue912') {
            type = 2;

            // Reversed orientation moves the type swap from graph types 0 and 5 to graph types 1
            // and 6.
            if (graphSettings.reversedOrientation) {
                if (graphType == 1 || graphType == 6)
                    type = 1;
            } else {
                if (graphType == 0 || graphType == 5)
                    type = 1;
            }
        }
        if (line.charAt(bracket) == '\ue911') {
            type = 1;

            if (graphSettings.reversedOrientation) {
                if (graphType == 1 || graphType == 6)
                    type = 2;

            } else {
                if (graphType == 0 || graphType == 5)
                    type = 2;
            }
        }

        /* Return the result */
        return type;
    }

    /**
     * Finds points of the function starting from an offset expressed in the
     * current angle unit.
     *
     * @param gf The {@link GraphFunction} to be evaluated.
     * @return The points found, or an empty array if {@code gf} is null.
     */
    Double[] findExtrema(GraphFunction gf) {
        if (gf == null) {
            return new Double[0];
        } else {
            double min = 0.0D;
            double atOrigin = gf.expression.evaluate(0.0, 0.0, 0.0);
            double real = 0.23245356543567355;

            // Start off the origin when the function is undefined there
            if (Double.isInfinite(atOrigin) || Double.isNaN(atOrigin)) {
                double nearOrigin = gf.expression.evaluate(0.2, 0.0, 0.0);
                if (Double.isInfinite(nearOrigin) || Double.isNaN(nearOrigin)) {
                    min = 0.23245356543567355;
                }
            }
            // Only a NaN at the origin keeps the default offset. A finite or infinite value at the
            // origin replaces it with min, which is 0 unless the probe at 0.2 was also undefined.
            if (!Double.isNaN(gf.expression.evaluate(0.0, 0.0, 0.0))) {
                real = min;
            }

            /* Convert the offset from radians to the current angle unit */
            int angleMode = AngleMode.mode;
            if (angleMode == 0) {
                // The offset is held in radians and converted to the active unit before use. For
                // example, π radians becomes 180 in degree mode and 200 in gradian mode.
                real = real * 180.0 / Math.PI;
            } else if (angleMode == 2) {
                real = real * 200.0 / Math.PI;
            }

            return analytics.GraphCalculator.pointsFrom(real, gf);
        }
    }

    /**
     * Applies the inverse coordinate transformation to a mathematical function.
     *
     * @param evaluator The {@link CurveEvaluator} to transform.
     * @param graphType The graph type selecting the transformation.
     * @param top       Selects the branch for boundary graph types.
     * @return A new {@link CurveEvaluator} incorporating the requested coordinate transformation.
     */
    public CurveEvaluator applyInverseTransform(CurveEvaluator evaluator, int graphType, boolean top) {
        if (graphType == 0 || graphType == 1) {
            // This mirrors applyTransform with the variable and constant slots swapped.
            return new FunctionAtValue(evaluator.clone(), new Gradient()).substitute(new VariableTerm(), new ConstantValue(0.0), new Hessian());
        } else if (graphType == 5 || graphType == 6) {
            return new FunctionAtValue(evaluator.clone(), new VariableTerm()).substitute(new VariableTerm(), new ConstantValue(0.0), new Hessian());
        } else if (graphType == 7 || graphType == 8) {
            return evaluator.clone().substitute(new BranchTerm(new VariableTerm(), new ConstantValue(0.0), top), new SwappedBranchTerm(new ConstantValue(0.0), new VariableTerm(), top), new Hessian());
        } else {
            return evaluator.clone().substitute(new VariableTerm(), new ConstantValue(0.0), new Hessian());
        }
    }

    /**
     * Searches for a point of the curve inside the current view.
     *
     * @param equation The graph type.
     * @param f The primary evaluator function.
     * @param g The second evaluator function, used by parametric graphs.
     * @param range1 The starting bound of the sampled parameter interval.
     * @param range2 The ending bound of the sampled parameter interval.
     * @param arr Sampled (x, y) pairs of the curve.
     * @return {@code true} if a point was found and {@link #cachedX} and {@link #cachedY} were updated; {@code false} otherwise.
     */
    public boolean findRootInRange(int equation, CurveEvaluator f, CurveEvaluator g, double range1, double range2, double[] arr) {
        if (equation == 0 || equation == 1) {
            double ret = analytics.GraphCalculator.findRoot(activeFunction = f.forMode(0).build(), boundC, boundE);
            if (Double.isNaN(ret)) {
                // A NaN root means no crossing was found between boundC and boundE.
                return false;
            }
            double z = f.evaluate(ret, 0.0, 0.0);
            // The comparisons are negated so that a NaN value is rejected as well as an
            // out-of-view one.
            if (!(z > boundD) || !(z < boundF)) {
                return false;
            }
            cachedX = ret;
            cachedY = z;
            return true;
        } else if (equation == 2 || equation == 3) {
            double max = boundE;
            double min = boundC;
            // The view width is scanned in 1000 equal steps. A negative product means f has
            // opposite signs at the bottom and top edges, so the curve crosses that column.
            double step = (max - min) / 1000.0;

            /* Find the first x where f changes sign between the bottom and top edges */
            while (true) {
                // Written as a negated comparison so that a NaN min also ends the scan with no
                // result.
                if (!(min <= boundE)) {
                    min = Double.NaN;
                    break;
                }
                if (f.evaluate(min, boundD, 0.0) * f.evaluate(min, boundF, 0.0) < 0.0) {
                    break;
                }
                min += step;
            }
            if (Double.isNaN(min)) {
                return false;
            }

            /* Find where the sign change ends */
            double i = min;
            // If the sign change lasts to the right edge, max stays at boundE.
            while (i <= boundE) {
                i += step;
                if (f.evaluate(i, boundD, 0.0) * f.evaluate(i, boundF, 0.0) > 0.0) {
                    max = i - step;
                    break;
                }
            }
            // An equal min and max would give the boundary search an empty interval.
            if (min == max) {
                return false;
            }

            double ret = analytics.GraphCalculator.findBoundaryPoint(f.forMode(6).build(), f, min, max, boundD, boundF, false, false);
            if (!Double.isNaN(ret)) {
                double z = analytics.GraphCalculator.findRootVertical(f.substitute(new ConstantValue(ret), new Gradient(), new Hessian()), boundD, boundF);
                if (z > boundD && z < boundF) {
                    cachedX = ret;
                    cachedY = z;
                    return true;
                }
            }
            return false;
        } else if (equation == 7 || equation == 8) {
            boolean top = true;
            for (int j = 0; j < 2; j++) {
                // top starts as true and is flipped before use. The first pass therefore uses the
                // false branch, and the true branch is tried only when bothBranches is set.
                top ^= true;
                if (!top || graphSettings.bothBranches) {
                    double max = boundE;
                    double min = boundC;
                    double step = (max - min) / 1000.0;
                    CurveEvaluator branch = f.substitute(new BranchTerm(new VariableTerm(), new Gradient(), top), new SwappedBranchTerm(new Gradient(), new VariableTerm(), top), new Hessian());
                    while (true) {
                        if (!(min <= boundE)) {
                            min = Double.NaN;
                            break;
                        }
                        if (branch.evaluate(min, boundD, 0.0) * branch.evaluate(min, boundF, 0.0) < 0.0) {
                            break;
                        }
                        min += step;
                    }
                    if (!Double.isNaN(min)) {
                        double i = min;
                        while (i <= boundE) {
                            i += step;
                            if (branch.evaluate(i, boundD, 0.0) * branch.evaluate(i, boundF, 0.0) > 0.0) {
                                max = i - step;
                                break;
                            }
                        }
                        if (min == max) {
                            continue;
                        }
                        double ret = analytics.GraphCalculator.findBoundaryPoint(f.forMode(8).build(), branch, min, max, boundD, boundF, true, top);
                        if (!Double.isNaN(ret)) {
                            double z = analytics.GraphCalculator.findRootVertical(branch.substitute(new ConstantValue(ret), new Gradient(), new Hessian()), boundD, boundF);
                            if (z > boundD && z < boundF) {
                                cachedX = ret;
                                cachedY = z;
                                return true;
                            }
                        }
                    }
                }
            }
            return false;
        } else if (equation == 9) {
            // Samples are spaced evenly across the parameter range. For example, a range of 0 to
            // 10 with 20001 samples gives a step of 0.0005.
            double step = (range2 - range1) / (sampleCount - 1);

            /* First sample inside the view */
            int i = 0;
            double min;
            while (true) {
                if (i >= arr.length) {
                    min = Double.NaN;
                    break;
                }
                if (arr[i] > boundC && arr[i] < boundE) {
                    // This reads arr[i + 1], so arr must have an even length.
                    if (arr[i + 1] > boundD && arr[i + 1] < boundF) {
                        // arr stores (x, y) pairs, so pair index i/2 maps to a parameter value.
                        // For example, i = 4 with a step of 0.0005 gives range1 + 0.001.
                        min = range1 + i / 2.0 * step;
                        break;
                    }
                }
                i += 2;
            }

            if (Double.isNaN(min)) {
                return false;
            }

            /* First following sample outside the view */
            double max = range2;
            while (i < arr.length) {
                // Negated comparisons mean a NaN coordinate counts as inside the view, and the
                // scan continues past it.
                if (!(arr[i] < boundC) && !(arr[i] > boundE)) {
                    if (!(arr[i + 1] < boundD) && !(arr[i + 1] > boundF)) {
                        i += 2;
                        continue;
                    }
                }
                max = range1 + i / 2.0 * step;
                break;
            }

            if (min == max) {
                return false;
            }

            // The root is searched in parameter space between the first sample inside the view and
            // the first sample after it that leaves the view.
            double ret = analytics.GraphCalculator.findRoot(new ViewTheme(g.forMode(0), f.forMode(0)).build(), min, max);

            if (!Double.isNaN(ret)) {

                double q = f.evaluate(ret, 0.0, 0.0);
                double z = g.evaluate(ret, 0.0, 0.0);

                // The cached point is the evaluated (x, y) position, not the parameter value.
                if (q > boundC && q < boundE && z > boundD && z < boundF) {
                    cachedX = q;
                    cachedY = z;
                    return true;
                }
            }

            return false;
        }
        return false;
    }

    /**
     * Places the cursor on the first point of the curve found inside the current view
     * and stores the evaluators needed to move it.
     *
     * @param graphType The type of graph being interacted with.
     * @param f         The primary evaluator function.
     * @param df        The second evaluator function, used by parametric graphs.
     * @param rows      Sampled (x, y) pairs of the curve.
     * @param minX      The start of the sampled parameter interval.
     * @param maxX      The end of the sampled parameter interval.
     * @return {@code true} if a point was found (updating {@link #cachedX} and {@link #cachedY});
     * {@code false} otherwise.
     */
    public boolean selectNearestPoint(int graphType, CurveEvaluator f, CurveEvaluator df, double[] rows, double minX, double maxX) {
        if (graphType == 0 || graphType == 1) {
            final double step = (boundE - boundC) / 100.0;
            // 101 points cover the width with both edges included, at 1/100 of the width apart.
            for (int i = 0; i < 101; ++i) {
                double row = boundC + i * step;
                double ret = f.evaluate(row, 0.0, 0.0);
                if (ret > boundD && ret < boundF) {
                    cachedX = row;
                    cachedY = ret;
                    this.inverseFunction = null;
                    this.function = f;
                    mode = 0;
                    setControlsActive(true);
                    return true;
                }
            }
        } else if (graphType == 5 || graphType == 6) {
            // Graph types 5 and 6 are sampled along y, so f maps y to x and is stored as
            // inverseFunction.
            final double step = (boundF - boundD) / 100.0;
            for (int i = 0; i < 101; ++i) {
                double row = boundD + i * step;
                double ret = f.evaluate(0.0, row, 0.0);
                if (ret > boundC && ret < boundE) {
                    cachedX = ret;
                    cachedY = row;
                    this.inverseFunction = f;
                    this.function = null;
                    mode = 1;
                    setControlsActive(true);
                    return true;
                }
            }
        } else if (graphType == 9) {
            for (int i = 0; i < rows.length; i += 2) {
                if (((rows[i] > boundC && rows[i] < boundE) && (rows[i + 1] > boundD && rows[i + 1] < boundF))) {
                    cachedX = rows[i];
                    cachedY = rows[i + 1];
                    this.inverseFunction = f;
                    this.function = df;
                    mode = 2;
                    this.minX = minX;
                    this.maxX = maxX;

                    // Parameter value of the selected sample
                    final double step = rangeStep = (maxX - minX) / (sampleCount - 1);
                    // i is always even here, so i / 2 is the exact pair index.
                    anchorX = (i / 2) * step + minX;

                    setControlsActive(true);
                    return true;
                }
            }
        } else {
            CurveEvaluator active;
            if (graphType == 7 || graphType == 8) {
                active = f.substitute(new BranchTerm(new VariableTerm(),
                        new Gradient(), false), new SwappedBranchTerm(new Gradient(), new VariableTerm(), false), new Hessian());
                this.inverseFunction = null;
                this.function = active;
                // For branch graphs, activeFunction is built before any crossing is found, and
                // mode 4 marks the branch path.
                activeFunction = f.forMode(8).build();
                mode = 4;
                isRenderPending = false;
            } else {
                active = f.clone();
                this.inverseFunction = null;
                this.function = active;
                mode = 3;
            }

            // Values at the four corners of the view
            final double ret_cd = active.evaluate(boundC, boundD, 0.0);
            final double ret_cf = active.evaluate(boundC, boundF, 0.0);
            final double ret_ed = active.evaluate(boundE, boundD, 0.0);
            final double ret_ef = active.evaluate(boundE, boundF, 0.0);

            // A sign change along an edge means the curve crosses that edge
            if ((ret_cd > 0 && ret_cf < 0) || (ret_cd < 0 && ret_cf > 0)) {
                final double z = analytics.GraphCalculator.findRootVertical(active.substitute(new ConstantValue(boundC), new Gradient(), new Hessian()), boundD, boundF);
                if (!Double.isNaN(z)) {
                    cachedX = boundC;
                    cachedY = z;
                    setControlsActive(true);
                    return true;
                }
            }
            if ((ret_ed > 0 && ret_ef < 0) || (ret_ed < 0 && ret_ef > 0)) {
                final double z = analytics.GraphCalculator.findRootVertical(active.substitute(new ConstantValue(boundE), new Gradient(), new Hessian()), boundD, boundF);
                if (!Double.isNaN(z)) {
                    cachedX = boundE;
                    cachedY = z;
                    setControlsActive(true);
                    return true;
                }
            }
            if ((ret_cd > 0 && ret_ed < 0) || (ret_cd < 0 && ret_ed > 0)) {
                final double x = analytics.GraphCalculator.findRoot(active.substitute(new VariableTerm(), new ConstantValue(boundD), new Hessian()), boundC, boundE);
                if (!Double.isNaN(x)) {
                    cachedX = x;
                    cachedY = boundD;
                    setControlsActive(true);
                    return true;
                }
            }
            if ((ret_cf > 0 && ret_ef < 0) || (ret_cf < 0 && ret_ef > 0)) {
                final double x = analytics.GraphCalculator.findRoot(active.substitute(new VariableTerm(), new ConstantValue(boundF), new Hessian()), boundC, boundE);
                if (!Double.isNaN(x)) {
                    cachedX = x;
                    cachedY = boundF;
                    setControlsActive(true);
                    return true;
                }
            }

            // Try the other branch as well
            if ((graphType == 7 || graphType == 8) && graphSettings.bothBranches) {
                CurveEvaluator other = f.substitute(new BranchTerm(new VariableTerm(),
                        new Gradient(), true), new SwappedBranchTerm(new Gradient(), new VariableTerm(), true), new Hessian());
                this.inverseFunction = null;
                this.function = other;
                // isRenderPending is true only when the second branch is the one being tried. It
                // stays set even if that branch finds no point.
                isRenderPending = true;

                final double ret_cd2 = other.evaluate(boundC, boundD, 0.0);
                final double ret_cf2 = other.evaluate(boundC, boundF, 0.0);
                final double ret_ed2 = other.evaluate(boundE, boundD, 0.0);
                final double ret_ef2 = other.evaluate(boundE, boundF, 0.0);

                if ((ret_cd2 > 0 && ret_cf2 < 0) || (ret_cd2 < 0 && ret_cf2 > 0)) {
                    final double z = analytics.GraphCalculator.findRootVertical(other.substitute(new ConstantValue(boundC), new Gradient(), new Hessian()), boundD, boundF);
                    if (!Double.isNaN(z)) {
                        cachedX = boundC;
                        cachedY = z;
                        setControlsActive(true);
                        return true;
                    }
                }
                if ((ret_ed2 > 0 && ret_ef2 < 0) || (ret_ed2 < 0 && ret_ef2 > 0)) {
                    final double z = analytics.GraphCalculator.findRootVertical(other.substitute(new ConstantValue(boundE), new Gradient(), new Hessian()), boundD, boundF);
                    if (!Double.isNaN(z)) {
                        cachedX = boundE;
                        cachedY = z;
                        setControlsActive(true);
                        return true;
                    }
                }
                if ((ret_cd2 > 0 && ret_ed2 < 0) || (ret_cd2 < 0 && ret_ed2 > 0)) {
                    final double x = analytics.GraphCalculator.findRoot(other.substitute(new VariableTerm(), new ConstantValue(boundD), new Hessian()), boundC, boundE);
                    if (!Double.isNaN(x)) {
                        cachedX = x;
                        cachedY = boundD;
                        setControlsActive(true);
                        return true;
                    }
                }
                if ((ret_cf2 > 0 && ret_ef2 < 0) || (ret_cf2 < 0 && ret_ef2 > 0)) {
                    final double x = analytics.GraphCalculator.findRoot(other.substitute(new VariableTerm(), new ConstantValue(boundF), new Hessian()), boundC, boundE);
                    if (!Double.isNaN(x)) {
                        cachedX = x;
                        cachedY = boundF;
                        setControlsActive(true);
                        return true;
                    }
                }
            }
        }

        // Mode 5 together with null evaluators marks "no cursor point", and the controls are
        // disabled to match.
        mode = 5;
        setControlsActive(false);
        inverseFunction = null;
        function = null;
        return false;
    }
}
