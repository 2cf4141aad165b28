package zaltara.graphmaker;

import BridaLio.ConstantControllerGroup;
import RennoRa.Equations;
import ZendaTix.Expression;
import ZendaTix.Graph;
import ZendaTix.GraphSettings;
import ZendaTix.ImplicitSolver;
import ZendaTix.InequalitySolver;
import ZendaTix.PixelSolver;
import ZendaTix.SeededImplicitSolver;
import SettingsPackage.SettingsPanel;
import android.view.View;
import core.CurveEvaluator;

/**
 * Graphing screen that samples and draws up to five equations.
 */
public class GraphActivity extends BaseActivity implements View.OnTouchListener,
        SettingsPanel.SettingsListener, Equations.EquationsListener, ConstantControllerGroup.ConstantListener {

    Expression derivativeA;
    public RenderThread renderThread;
    Expression derivative0;
    Expression derivative1;
    Expression derivative2;
    Expression derivative3;
    Expression derivative4;
    double domainMin0;
    double domainMax0;
    double domainMin1;
    double lastYDelta;
    double domainMax1;
    double sampleDensityB;
    double domainMin2;
    double panStartY;
    double domainMax2;
    double sampleDensityD;
    double domainMin3;
    double prevTouchY;
    double domainMax3;
    int pointCountA;
    double domainMin4;
    int labelIndex;
    double domainMax4;
    int markerIndex;
    double[] curveXValues;
    int curveXCount;
    double[] curveYValues;
    int curveYCount;
    double[] curveZValues;
    int calcResult;
    double[] parametricValuesD;
    double tickSpacing;
    double[] parametricValuesE;
    double startTime;
    double endTime;
    double angleA;
    double[] xValues;
    double angleB;
    double[] yValues;
    double[] zValues;
    double[] aValues;
    public Graph graph;
    double[] bSamples;
    double cursorStartY;
    double cursorStartX;
    CurveEvaluator curveEvaluator;
    Double[] bounds0;
    Double[] bounds1;
    double referenceValue;
    Double[] bounds2;
    Double[] bounds3;
    int cursorIndex;
    Double[] bounds4;
    int graphMode;
    Double[] cachedValuesM;
    int mode2;
    Double[] cachedValuesN;
    int fabState;
    Double[] cachedValuesO;
    int cursorStepO;
    Double[] cachedValuesP;
    int cursorStepP;
    Double[] cachedValuesQ;
    int cursorStepQ;
    int index3;
    int drawerState;
    int index5;
    double minX2;
    double maxX2;
    Expression equation0Value;
    double minY;
    Expression eighthCurve;
    double maxY;
    public GraphSettings graphSettings;
    Expression equation2Value;
    Expression equation3Value;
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
    boolean[] graphLoaded = {false, false, false, false, false};
    double pendingValue = Double.NaN;
    ImplicitSolver implicitSolver = new ImplicitSolver();
    SeededImplicitSolver seededSolver = new SeededImplicitSolver();
    InequalitySolver inequalitySolver = new InequalitySolver();
    PixelSolver pixelSolver = new PixelSolver();

    /**
     * Posted work that redraws the graph and, while animating is set, schedules the next animation
     * step, so the loop ends once animating goes false.
     */
    class RedrawRunnable implements Runnable {
        @Override
        public void run() {
            graph.redraw();
            if (animating) continueAnimation();
        }
    }

    /**
     * Switches screens by button id: goGraph3D opens screen 1 and goGraphFZ opens screen 2. Any
     * other id only plays the click feedback.
     */
    class GraphTypeClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            analytics.ClickFeedback.play();
            switch (view.getId()) {
                case zaltara.graphmaker.R.id.goGraph3D:
                    GraphActivity.this.openGraphScreen(1);
                    break;
                case zaltara.graphmaker.R.id.goGraphFZ:
                    GraphActivity.this.openGraphScreen(2);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Toggles the panel from panelOpen, so each tap flips between openPanel and closePanel.
     */
    class PanelToggleClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            analytics.ClickFeedback.play();
            GraphActivity activity = GraphActivity.this;
            if (activity.panelOpen) {
                activity.closePanel();
            } else {
                activity.openPanel();
            }
        }
    }

    /**
     * Recomputes the drawable data for all five equation slots, then pushes the viewport and
     * refreshes the graph. Each slot is computed only when its expression is non-null and its show
     * flag is set. Otherwise all three of its outputs (curve, implicit points, inequality) are
     * cleared.
     */
    public void updateAllGraphs() {
        long calculationTime;
        long timeTaken;
        // Sets the stop flag on any running render thread before new data is written into the
        // graph.
        if (renderThread != null) renderThread.stopRequested = true;
        if (equation0Value != null && graphSettings.showA) {
            calculationTime = System.currentTimeMillis();
            int height = 1;
            // cursorIndex picks how slot A is computed. Modes 0/1 and 5/6 sample a curve, 2 and 7
            // solve an implicit grid, 3 and 8 fill an inequality grid, and 9 traces stored points.
            // Any other value leaves slot A's graph data unchanged, but the timing update below
            // still runs.
            switch (cursorIndex) {
                case 0:
                case 1:
                    // Sample the curve across the visible range
                    pointCountA = (int) Math.max(2, Math.min(1000, 100 * lastYDelta));
                    // Modes 0/1 pass true to sample and use findSingularities over x. Modes 5/6
                    // pass false and use the parametric variant, which also takes the y range.
                    xValues = analytics.GraphCalculator.sample(
                            equation0Value, minX2, minY, maxX2, maxY, pointCountA, true);

                    //Singularities
                    graph.setSingularitiesA(analytics.GraphCalculator.findSingularities(minX2, maxX2, xValues, equation0Value));

                    // Each branch fills one output for the slot and nulls the other two, so a slot
                    // never holds data for two drawing styles at once.
                    graph.setCurveA(xValues, cursorStepP, true);
                    graph.setImplicitPointsa(null);
                    graph.setInequalityA(null);
                    break;
                case 2:
                    //Calculate points for implicit graph
                    pointCountA = (int) Math.max(2, Math.min(400, 10 * Math.sqrt(lastYDelta)));
                    // Rows follow the screen aspect ratio using integer division. For example, 100
                    // columns on a 1080x1920 view give 100*1920/1080 = 177 rows.
                    height = pointCountA * graph.pixelHeight / graph.pixelWidth;

                    graph.setCurveA(null, 0, true);
                    graph.setImplicitPointsa(implicitSolver.solve(equation0Value, minX2, minY,
                            maxX2, maxY, pointCountA, height, graph.pixelWidth, graph.pixelHeight));
                    graph.setInequalityA(null);
                    break;

                case 3:
                    //Calculate points for inequality graph
                    pointCountA = (int) Math.max(2, Math.min(400, 10 * Math.sqrt(lastYDelta)));
                    height = pointCountA * graph.pixelHeight / graph.pixelWidth;

                    graph.setCurveA(null, 0, true);
                    graph.setImplicitPointsa(null);
                    graph.setInequalityA(inequalitySolver.solve(equation0Value, minX2, minY,
                            maxX2, maxY, pointCountA, height, graph.pixelWidth, graph.pixelHeight));
                    break;

                case 5:
                case 6:
                    // Sample the curve across the visible range
                    pointCountA = (int) Math.max(2, Math.min(1000, 100 * lastYDelta));
                    xValues = analytics.GraphCalculator.sample(
                            equation0Value, minX2, minY, maxX2, maxY, pointCountA, false);

                    //Singularities
                    graph.setSingularitiesA(analytics.GraphCalculator.findParametricSingularities(minX2, maxX2, minY, maxY, xValues, equation0Value));

                    graph.setCurveA(xValues, cursorStepP, false);
                    graph.setImplicitPointsa(null);
                    graph.setInequalityA(null);
                    break;

                case 7:
                    //Calculate points for implicit graph
                    pointCountA = (int) Math.max(2, Math.min(400, 10 * Math.sqrt(lastYDelta)));
                    height = pointCountA * graph.pixelHeight / graph.pixelWidth;

                    graph.setCurveA(null, 0, true);
                    // Mode 7 also passes the implicit option, bounds0 and cachedValuesM to the
                    // seeded solver. Slots B to E each pass their own bounds and cached arrays.
                    graph.setImplicitPointsa(seededSolver.solve(equation0Value, minX2, minY,
                            maxX2, maxY, pointCountA, height, graph.pixelWidth, graph.pixelHeight,
                            graphSettings.implicitOption, bounds0, cachedValuesM));
                    graph.setInequalityA(null);
                    break;

                case 8:
                    //Calculate points for inequality graph
                    pointCountA = (int) Math.max(2, Math.min(400, 10 * Math.sqrt(lastYDelta)));
                    height = pointCountA * graph.pixelHeight / graph.pixelWidth;

                    graph.setCurveA(null, 0, true);
                    graph.setImplicitPointsa(null);
                    graph.setInequalityA(pixelSolver.solve(equation0Value, minX2, minY,
                            maxX2, maxY, pointCountA, height, graph.pixelWidth, graph.pixelHeight));
                    break;

                case 9:
                    // Tracing needs both the derivative and a non-NaN domain. Without them, all
                    // three outputs are cleared and nothing is drawn for the slot.
                    if (derivative0 != null
                            && !Double.isNaN(domainMin0) && !Double.isNaN(domainMax0)) {
                        graph.setCurveA(null, 0, true);
                        graph.setImplicitPointsa(analytics.GraphCalculator.tracePoints(
                                minX2, minY, maxX2, maxY, graph.pixelWidth, graph.pixelHeight, curveXValues, bufferV0, bufferA1, true, domainMin0, domainMax0));
                        graph.setInequalityA(null);
                    } else {
                        graph.setCurveA(null, 0, true);
                        graph.setImplicitPointsa(null);
                        graph.setInequalityA(null);
                    }
                    break;
            }
            // Adapt the sampling density to the time budget
            timeTaken = System.currentTimeMillis() - calculationTime;
            tickSpacing = (double) (timeTaken) / (pointCountA * height);
            // The density factor is then rescaled by calcResult / timeTaken. For example, with
            // calcResult 50 and 100 ms measured, the density halves, so the next pass does about
            // half the work whether it samples a curve or a grid.
            lastYDelta = lastYDelta * calcResult / (double) timeTaken;
        } else {
            graph.setCurveA(null, 0, true);
            graph.setImplicitPointsa(null);
            graph.setInequalityA(null);
            // A hidden or empty slot stores calcResult itself in its per-sample time field.
            tickSpacing = calcResult;
        }

        // The origin is given as a fraction of the visible range. For example, x from -5 to 15
        // gives 5/20 = 0.25.
        cursorStartX = -minX2 / (maxX2 - minX2);
        cursorStartY = -minY / (maxY - minY);
        // setOrigin takes the y fraction first and the x fraction second.
        graph.setOrigin(cursorStartY, cursorStartX);

        // Grid lines are updated after the origin fractions are set for this pass.
        updateGridLines();

        // Slot B repeats slot A's scheme, with graphMode as the mode, sampleDensityB as the
        // density and startTime as the per-sample time.
        if (eighthCurve != null && graphSettings.showB) {
            calculationTime = System.currentTimeMillis();
            int height = 1;
            switch (graphMode) {
                case 0:
                case 1:
                    // Sample the curve across the visible range
                    labelIndex = (int) Math.max(2, Math.min(1000, 100 * sampleDensityB));
                    yValues = analytics.GraphCalculator.sample(
                            eighthCurve, minX2, minY, maxX2, maxY, labelIndex, true);

                    //Singularities
                    graph.setSingularitiesB(analytics.GraphCalculator.findSingularities(minX2, maxX2, yValues, eighthCurve));

                    graph.setCurveB(yValues, cursorStepQ, true);
                    graph.setImplicitPointsb(null);
                    graph.setInequalityB(null);
                    break;
                case 2:
                    //Calculate points for implicit graph
                    labelIndex = (int) Math.max(2, Math.min(400, 10 * Math.sqrt(sampleDensityB)));
                    height = labelIndex * graph.pixelHeight / graph.pixelWidth;

                    graph.setCurveB(null, 0, true);
                    graph.setImplicitPointsb(implicitSolver.solve(eighthCurve, minX2, minY,
                            maxX2, maxY, labelIndex, height, graph.pixelWidth, graph.pixelHeight));
                    graph.setInequalityB(null);
                    break;

                case 3:
                    //Calculate points for inequality graph
                    labelIndex = (int) Math.max(2, Math.min(400, 10 * Math.sqrt(sampleDensityB)));
                    height = labelIndex * graph.pixelHeight / graph.pixelWidth;

                    graph.setCurveB(null, 0, true);
                    graph.setImplicitPointsb(null);
                    graph.setInequalityB(inequalitySolver.solve(eighthCurve, minX2, minY,
                            maxX2, maxY, labelIndex, height, graph.pixelWidth, graph.pixelHeight));
                    break;

                case 5:
                case 6:
                    // Sample the curve across the visible range
                    labelIndex = (int) Math.max(2, Math.min(1000, 100 * sampleDensityB));
                    yValues = analytics.GraphCalculator.sample(
                            eighthCurve, minX2, minY, maxX2, maxY, labelIndex, false);

                    //Singularities
                    graph.setSingularitiesB(analytics.GraphCalculator.findParametricSingularities(minX2, maxX2, minY, maxY, yValues, eighthCurve));

                    graph.setCurveB(yValues, cursorStepQ, false);
                    graph.setImplicitPointsb(null);
                    graph.setInequalityB(null);
                    break;
                case 7:
                    //Calculate points for implicit graph
                    labelIndex = (int) Math.max(2, Math.min(400, 10 * Math.sqrt(sampleDensityB)));
                    height = labelIndex * graph.pixelHeight / graph.pixelWidth;

                    graph.setCurveB(null, 0, true);
                    graph.setImplicitPointsb(seededSolver.solve(eighthCurve, minX2, minY,
                            maxX2, maxY, labelIndex, height, graph.pixelWidth, graph.pixelHeight,
                            graphSettings.implicitOption, bounds1, cachedValuesN));
                    graph.setInequalityB(null);
                    break;
                case 8:
                    //Calculate points for inequality graph
                    labelIndex = (int) Math.max(2, Math.min(400, 10 * Math.sqrt(sampleDensityB)));
                    height = labelIndex * graph.pixelHeight / graph.pixelWidth;

                    graph.setCurveB(null, 0, true);
                    graph.setImplicitPointsb(null);
                    graph.setInequalityB(pixelSolver.solve(eighthCurve, minX2, minY,
                            maxX2, maxY, labelIndex, height, graph.pixelWidth, graph.pixelHeight));
                    break;

                case 9:
                    // Slot B traces curveYValues within domainMin1..domainMax1, and only when
                    // derivative1 is set.
                    if (derivative1 != null
                            && !Double.isNaN(domainMin1) && !Double.isNaN(domainMax1)) {
                        graph.setCurveB(null, 0, true);
                        graph.setImplicitPointsb(analytics.GraphCalculator.tracePoints(
                                minX2, minY, maxX2, maxY, graph.pixelWidth, graph.pixelHeight, curveYValues, bufferW0, bufferB1, true, domainMin1, domainMax1));
                        graph.setInequalityB(null);
                    } else {
                        graph.setCurveB(null, 0, true);
                        graph.setImplicitPointsb(null);
                        graph.setInequalityB(null);
                    }
                    break;
            }
            timeTaken = System.currentTimeMillis() - calculationTime;
            startTime = (double) (timeTaken) / (labelIndex * height);
            // Scales sampleDensityB by calcResult / timeTaken, as slot A does.
            sampleDensityB = sampleDensityB * calcResult / (double) timeTaken;
        } else {
            graph.setCurveB(null, 0, true);
            graph.setImplicitPointsb(null);
            graph.setInequalityB(null);
            startTime = calcResult;
        }

        // Slot C repeats the scheme with mode2, density panStartY and time field endTime.
        if (equation2Value != null && graphSettings.showC) {
            calculationTime = System.currentTimeMillis();
            int height = 1;
            switch (mode2) {
                case 0:
                case 1:
                    // Sample the curve across the visible range
                    markerIndex = (int) Math.max(2, Math.min(1000, 100 * panStartY));
                    zValues = analytics.GraphCalculator.sample(
                            equation2Value, minX2, minY, maxX2, maxY, markerIndex, true);

                    //Singularities
                    graph.setSingularitiesC(analytics.GraphCalculator.findSingularities(minX2, maxX2, zValues, equation2Value));

                    graph.setCurveC(zValues, index3, true);
                    graph.setImplicitPointsc(null);
                    graph.setInequalityC(null);
                    break;
                case 2:
                    //Calculate points for implicit graph
                    markerIndex = (int) Math.max(2, Math.min(400, 10 * Math.sqrt(panStartY)));
                    height = markerIndex * graph.pixelHeight / graph.pixelWidth;

                    graph.setCurveC(null, 0, true);
                    graph.setImplicitPointsc(implicitSolver.solve(equation2Value, minX2, minY,
                            maxX2, maxY, markerIndex, height, graph.pixelWidth, graph.pixelHeight));
                    graph.setInequalityC(null);
                    break;

                case 3:
                    //Calculate points for inequality graph
                    markerIndex = (int) Math.max(2, Math.min(400, 10 * Math.sqrt(panStartY)));
                    height = markerIndex * graph.pixelHeight / graph.pixelWidth;

                    graph.setCurveC(null, 0, true);
                    graph.setImplicitPointsc(null);
                    graph.setInequalityC(inequalitySolver.solve(equation2Value, minX2, minY,
                            maxX2, maxY, markerIndex, height, graph.pixelWidth, graph.pixelHeight));
                    break;

                case 5:
                case 6:
                    // Sample the curve across the visible range
                    markerIndex = (int) Math.max(2, Math.min(1000, 100 * panStartY));
                    zValues = analytics.GraphCalculator.sample(
                            equation2Value, minX2, minY, maxX2, maxY, markerIndex, false);

                    //Singularities
                    graph.setSingularitiesC(analytics.GraphCalculator.findParametricSingularities(minX2, maxX2, minY, maxY, zValues, equation2Value));

                    graph.setCurveC(zValues, index3, false);
                    graph.setImplicitPointsc(null);
                    graph.setInequalityC(null);
                    break;
                case 7:
                    //Calculate points for implicit graph
                    markerIndex = (int) Math.max(2, Math.min(400, 10 * Math.sqrt(panStartY)));
                    height = markerIndex * graph.pixelHeight / graph.pixelWidth;

                    graph.setCurveC(null, 0, true);
                    graph.setImplicitPointsc(seededSolver.solve(equation2Value, minX2, minY,
                            maxX2, maxY, markerIndex, height, graph.pixelWidth, graph.pixelHeight,
                            graphSettings.implicitOption, bounds2, cachedValuesO));
                    graph.setInequalityC(null);
                    break;
                case 8:
                    //Calculate points for inequality graph
                    markerIndex = (int) Math.max(2, Math.min(400, 10 * Math.sqrt(panStartY)));
                    height = markerIndex * graph.pixelHeight / graph.pixelWidth;

                    graph.setCurveC(null, 0, true);
                    graph.setImplicitPointsc(null);
                    graph.setInequalityC(pixelSolver.solve(equation2Value, minX2, minY,
                            maxX2, maxY, markerIndex, height, graph.pixelWidth, graph.pixelHeight));
                    break;

                case 9:
                    // Slot C traces curveZValues within domainMin2..domainMax2, and only when
                    // derivative2 is set.
                    if (derivative2 != null
                            && !Double.isNaN(domainMin2) && !Double.isNaN(domainMax2)) {
                        graph.setCurveC(null, 0, true);
                        graph.setImplicitPointsc(analytics.GraphCalculator.tracePoints(
                                minX2, minY, maxX2, maxY, graph.pixelWidth, graph.pixelHeight, curveZValues, bufferX0, bufferC1, true, domainMin2, domainMax2));
                        graph.setInequalityC(null);
                    } else {
                        graph.setCurveC(null, 0, true);
                        graph.setImplicitPointsc(null);
                        graph.setInequalityC(null);
                    }
                    break;
            }
            timeTaken = System.currentTimeMillis() - calculationTime;
            endTime = (double) (timeTaken) / (markerIndex * height);
            // Scales panStartY by calcResult / timeTaken, as slot A does.
            panStartY = panStartY * calcResult / (double) timeTaken;
        } else {
            graph.setCurveC(null, 0, true);
            graph.setImplicitPointsc(null);
            graph.setInequalityC(null);
            endTime = calcResult;
        }


        // Slot D repeats the scheme with fabState as the mode, density sampleDensityD and time
        // field angleA.
        if (equation3Value != null && graphSettings.showD) {
            calculationTime = System.currentTimeMillis();
            int height = 1;
            switch (fabState) {
                case 0:
                case 1:
                    // Sample the curve across the visible range
                    curveXCount = (int) Math.max(2, Math.min(1000, 100 * sampleDensityD));
                    aValues = analytics.GraphCalculator.sample(
                            equation3Value, minX2, minY, maxX2, maxY, curveXCount, true);

                    //Singularities
                    graph.setSingularitiesD(analytics.GraphCalculator.findSingularities(minX2, maxX2, aValues, equation3Value));

                    graph.setCurveD(aValues, drawerState, true);
                    graph.setImplicitPointsd(null);
                    graph.setInequalityD(null);
                    break;
                case 2:
                    //Calculate points for implicit graph
                    curveXCount = (int) Math.max(2, Math.min(400, 10 * Math.sqrt(sampleDensityD)));
                    height = curveXCount * graph.pixelHeight / graph.pixelWidth;

                    graph.setCurveD(null, 0, true);
                    graph.setImplicitPointsd(implicitSolver.solve(equation3Value, minX2, minY,
                            maxX2, maxY, curveXCount, height, graph.pixelWidth, graph.pixelHeight));
                    graph.setInequalityD(null);
                    break;

                case 3:
                    //Calculate points for inequality graph
                    curveXCount = (int) Math.max(2, Math.min(400, 10 * Math.sqrt(sampleDensityD)));
                    height = curveXCount * graph.pixelHeight / graph.pixelWidth;

                    graph.setCurveD(null, 0, true);
                    graph.setImplicitPointsd(null);
                    graph.setInequalityD(inequalitySolver.solve(equation3Value, minX2, minY,
                            maxX2, maxY, curveXCount, height, graph.pixelWidth, graph.pixelHeight));
                    break;

                case 5:
                case 6:
                    // Sample the curve across the visible range
                    curveXCount = (int) Math.max(2, Math.min(1000, 100 * sampleDensityD));
                    aValues = analytics.GraphCalculator.sample(
                            equation3Value, minX2, minY, maxX2, maxY, curveXCount, false);

                    //Singularities
                    graph.setSingularitiesD(analytics.GraphCalculator.findParametricSingularities(minX2, maxX2, minY, maxY, aValues, equation3Value));

                    graph.setCurveD(aValues, drawerState, false);
                    graph.setImplicitPointsd(null);
                    graph.setInequalityD(null);
                    break;
                case 7:
                    //Calculate points for implicit graph
                    curveXCount = (int) Math.max(2, Math.min(400, 10 * Math.sqrt(sampleDensityD)));
                    height = curveXCount * graph.pixelHeight / graph.pixelWidth;

                    graph.setCurveD(null, 0, true);
                    graph.setImplicitPointsd(seededSolver.solve(equation3Value, minX2, minY,
                            maxX2, maxY, curveXCount, height, graph.pixelWidth, graph.pixelHeight,
                            graphSettings.implicitOption, bounds3, cachedValuesP));
                    graph.setInequalityD(null);
                    break;
                case 8:
                    //Calculate points for inequality graph
                    curveXCount = (int) Math.max(2, Math.min(400, 10 * Math.sqrt(sampleDensityD)));
                    height = curveXCount * graph.pixelHeight / graph.pixelWidth;

                    graph.setCurveD(null, 0, true);
                    graph.setImplicitPointsd(null);
                    graph.setInequalityD(pixelSolver.solve(equation3Value, minX2, minY,
                            maxX2, maxY, curveXCount, height, graph.pixelWidth, graph.pixelHeight));
                    break;

                case 9:
                    // Slot D traces parametricValuesD within domainMin3..domainMax3, and only when
                    // derivative3 is set.
                    if (derivative3 != null
                            && !Double.isNaN(domainMin3) && !Double.isNaN(domainMax3)) {
                        graph.setCurveD(null, 0, true);
                        graph.setImplicitPointsd(analytics.GraphCalculator.tracePoints(
                                minX2, minY, maxX2, maxY, graph.pixelWidth, graph.pixelHeight, parametricValuesD, bufferY0, bufferD1, true, domainMin3, domainMax3));
                        graph.setInequalityD(null);
                    } else {
                        graph.setCurveD(null, 0, true);
                        graph.setImplicitPointsd(null);
                        graph.setInequalityD(null);
                    }
                    break;
            }
            timeTaken = System.currentTimeMillis() - calculationTime;
            angleA = (double) (timeTaken) / (curveXCount * height);
            // Scales sampleDensityD by calcResult / timeTaken, as slot A does.
            sampleDensityD = sampleDensityD * calcResult / (double) timeTaken;
        } else {
            graph.setCurveD(null, 0, true);
            graph.setImplicitPointsd(null);
            graph.setInequalityD(null);
            angleA = calcResult;
        }

        // Slot E repeats the scheme with cursorStepO as the mode, density prevTouchY and time
        // field angleB.
        if (derivativeA != null && graphSettings.showE) {
            calculationTime = System.currentTimeMillis();
            int height = 1;
            switch (cursorStepO) {
                case 0:
                case 1:
                    // Sample the curve across the visible range
                    curveYCount = (int) Math.max(2, Math.min(1000, 100 * prevTouchY));
                    bSamples = analytics.GraphCalculator.sample(
                            derivativeA, minX2, minY, maxX2, maxY, curveYCount, true);

                    //Singularities
                    graph.setSingularitiesE(analytics.GraphCalculator.findSingularities(minX2, maxX2, bSamples, derivativeA));

                    graph.setCurveE(bSamples, index5, true);
                    graph.setImplicitPointse(null);
                    graph.setInequalityE(null);
                    break;
                case 2:
                    //Calculate points for implicit graph
                    curveYCount = (int) Math.max(2, Math.min(400, 10 * Math.sqrt(prevTouchY)));
                    height = curveYCount * graph.pixelHeight / graph.pixelWidth;

                    graph.setCurveE(null, 0, true);
                    graph.setImplicitPointse(implicitSolver.solve(derivativeA, minX2, minY,
                            maxX2, maxY, curveYCount, height, graph.pixelWidth, graph.pixelHeight));
                    graph.setInequalityE(null);
                    break;

                case 3:
                    //Calculate points for inequality graph
                    curveYCount = (int) Math.max(2, Math.min(400, 10 * Math.sqrt(prevTouchY)));
                    height = curveYCount * graph.pixelHeight / graph.pixelWidth;

                    graph.setCurveE(null, 0, true);
                    graph.setImplicitPointse(null);
                    graph.setInequalityE(inequalitySolver.solve(derivativeA, minX2, minY,
                            maxX2, maxY, curveYCount, height, graph.pixelWidth, graph.pixelHeight));
                    break;

                case 5:
                case 6:
                    // Sample the curve across the visible range
                    curveYCount = (int) Math.max(2, Math.min(1000, 100 * prevTouchY));
                    bSamples = analytics.GraphCalculator.sample(
                            derivativeA, minX2, minY, maxX2, maxY, curveYCount, false);

                    //Singularities
                    graph.setSingularitiesE(analytics.GraphCalculator.findParametricSingularities(minX2, maxX2, minY, maxY, bSamples, derivativeA));

                    graph.setCurveE(bSamples, index5, false);
                    graph.setImplicitPointse(null);
                    graph.setInequalityE(null);
                    break;
                case 7:
                    //Calculate points for implicit graph
                    curveYCount = (int) Math.max(2, Math.min(400, 10 * Math.sqrt(prevTouchY)));
                    height = curveYCount * graph.pixelHeight / graph.pixelWidth;

                    graph.setCurveE(null, 0, true);
                    graph.setImplicitPointse(seededSolver.solve(derivativeA, minX2, minY,
                            maxX2, maxY, curveYCount, height, graph.pixelWidth, graph.pixelHeight,
                            graphSettings.implicitOption, bounds4, cachedValuesQ));
                    graph.setInequalityE(null);
                    break;
                case 8:
                    //Calculate points for inequality graph
                    curveYCount = (int) Math.max(2, Math.min(400, 10 * Math.sqrt(prevTouchY)));
                    height = curveYCount * graph.pixelHeight / graph.pixelWidth;

                    graph.setCurveE(null, 0, true);
                    graph.setImplicitPointse(null);
                    graph.setInequalityE(pixelSolver.solve(derivativeA, minX2, minY,
                            maxX2, maxY, curveYCount, height, graph.pixelWidth, graph.pixelHeight));
                    break;

                case 9:
                    // Slot E traces parametricValuesE within domainMin4..domainMax4, and only when
                    // derivative4 is set.
                    if (derivative4 != null
                            && !Double.isNaN(domainMin4) && !Double.isNaN(domainMax4)) {
                        graph.setCurveE(null, 0, true);
                        graph.setImplicitPointse(analytics.GraphCalculator.tracePoints(
                                minX2, minY, maxX2, maxY, graph.pixelWidth, graph.pixelHeight, parametricValuesE, bufferZ0, bufferE1, true, domainMin4, domainMax4));
                        graph.setInequalityE(null);
                    } else {
                        graph.setCurveE(null, 0, true);
                        graph.setImplicitPointse(null);
                        graph.setInequalityE(null);
                    }
                    break;
            }
            timeTaken = System.currentTimeMillis() - calculationTime;
            angleB = (double) (timeTaken) / (curveYCount * height);
            // Scales prevTouchY by calcResult / timeTaken, as slot A does.
            prevTouchY = prevTouchY * calcResult / (double) timeTaken;
        } else {
            graph.setCurveE(null, 0, true);
            graph.setImplicitPointse(null);
            graph.setInequalityE(null);
            angleB = calcResult;
        }

        // setViewport takes the y range first, then the x range. It runs after all five slots are
        // filled, so the readout and refresh see the new data.
        graph.setViewport(minY, maxY, minX2, maxX2);
        updateTouchReadout();
        graph.refresh();
    }

}
