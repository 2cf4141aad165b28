package zaltara.graphmaker;

import BridaLio.ConstantControllerGroup;
import RennoRa.Equations;
import ZendaTix.Graph;
import ZendaTix.GraphFunction;
import ZendaTix.GraphSettings;
import SettingsPackage.SettingsListenerHost;
import android.os.Handler;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import calculation.CurveEvaluator;

/**
 * Screen that plots up to five functions, A to E, on a shared graph. Heavy sampling runs on
 * GraphComputeThread, and all Graph updates are made on the UI thread.
 */
public class GraphActivity extends BaseActivity implements View.OnTouchListener, SettingsListenerHost.SettingsListener, Equations.EquationsListener, ConstantControllerGroup.ConstantListener {

    GraphFunction currentFunction;
    double dragDeltaX;
    double dragDeltaY;
    double[] sampleBufferA;
    double[] sampleBufferB;
    public Graph graph;
    double[] sampleBufferC;
    double scaleFactor;
    double cursorStartX;
    CurveEvaluator curveEvaluator;
    double boundE;
    double boundF;
    boolean flagG;
    Double[] cachedValuesH;
    Double[] cachedValuesI;
    double anchorY;
    Double[] cachedValuesJ;
    double flingVelocityY;
    Double[] cachedValuesK;
    int graphMode;
    long lastFrameTime;
    Double[] cachedValuesL;
    int mode2;
    Double[] cachedValuesM;
    int index3;
    Double[] cachedValuesN;
    int drawerState;
    int cursorStepO;
    int cursorStepP;
    int cursorStepQ;
    int cursorStepR;
    int index5;
    int cursorStepT;
    double minX2;
    ViewGroup container;
    double maxX2;
    double minY;
    double maxY;
    public GraphSettings graphSettings;
    double lastResult = Double.NaN;
    AnimationTicker flingTicker = new AnimationTicker();
    Handler handler = new Handler();
    double flingSpeed = 0.0;
    boolean animating3 = false;
    long flingDelayMs = 20L;

    /**
     * Refreshes the graph once per run and keeps rescheduling itself only while animating is true,
     * so clearing that flag ends the loop after the current frame.
     */
    class RedrawRunnable implements Runnable {
        @Override
        public void run() {
            graph.refresh();
            if (animating) {
                scheduleNextFrame();
            }
        }
    }

    /**
     * Maps each button id to a graph screen index: goGraph3D opens 1 and goGraphFZ opens 2. Any
     * other id is ignored.
     */
    class GraphTypeClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            analytics.AnalyticsSession.logClick();
            switch (v.getId()) {
                case R.id.goGraph3D:
                    openGraphScreen(1);
                    break;
                case R.id.goGraphFZ:
                    openGraphScreen(2);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * One button toggles the side panel. While a sub screen is shown it hides the panel, otherwise
     * it opens the settings panel.
     */
    class ToggleClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            analytics.AnalyticsSession.logClick();
            if (inSubScreen) {
                hideSidePanel();
            } else {
                showSettingsPanel();
            }
        }
    }

    /**
     * Background thread for graph computation. Results are handed to the graph on the UI thread.
     */
    public class GraphComputeThread extends Thread {
        float[][] inequalityA;
        float[][] inequalityB;
        float[][] inequalityC;
        float[][] inequalityD;
        float[][] inequalityE;
        double[] bufB;
        double[] bufC;
        double[] bufD;
        double[] bufE;
        double[] bufF;
        double[] bufG;
        double[] bufH;
        double[] bufI;
        double[] bufJ;
        double[] bufK;
        float[] floatV;
        float[] floatW;
        float[] floatX;
        float[] floatY;
        float[] floatZ;
        boolean activeE;
        boolean activeF;
        boolean activeG;
        boolean activeH;
        boolean activeI;
        // While true, the loop stops and pending results are discarded.
        public volatile boolean running;
        GraphFunction funcF;
        GraphFunction funcG;
        GraphFunction funcH;
        GraphFunction dxEquation;
        GraphFunction dyEquation;
        Double[] cacheM;
        Double[] cacheN;
        Double[] cacheO;
        Double[] cacheP;
        Double[] cacheQ;
        Double[] cacheU;
        double[] sampleBuffer;
        boolean continueJ;
        boolean continueK;
        boolean continueL;
        boolean continueM;
        boolean continueN;

        /**
         * All five active flags start true, so the first applyResults pushes every slot. running
         * also starts true, so run() does nothing until the flag is cleared before start.
         */
        public GraphComputeThread() {
            activeE = true;
            activeF = true;
            activeG = true;
            activeH = true;
            activeI = true;
            running = true;
        }

        @Override
        public void run() {
            // Work continues only while at least one slot still wants more passes and running is
            // false. Setting running to true stops the loop at the next check.
            while ((continueJ || continueK || continueL || continueM || continueN) && !running) {
                try {
                    computeGraphs();
                } catch (Error e) {
                    return;
                }
                // Checked again after computing, because running may have been set while
                // computeGraphs was busy. Those results are then dropped rather than posted.
                if (running) {
                    break;
                }
                applyResults(activeE, activeF, activeG, activeH, activeI);
            }
        }

        /**
         * Posts the latest buffers to the graph on the UI thread. The five flags choose which
         * slots A to E are touched, and if none is set nothing is posted.
         */
        public void applyResults(final boolean bl, final boolean bl2,
                final boolean bl3, final boolean bl4, final boolean bl5) {
            if (bl || bl2 || bl3 || bl4 || bl5) {
                GraphActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Checked again on the UI thread, since running can change between posting
                        // and executing. A stopped thread must not overwrite newer state.
                        if (GraphComputeThread.this.running) {
                            return;
                        }
                        // Fraction of the x range at which x = 0 falls. For example, minX2 = -2
                        // and maxX2 = 6 give 2 / 8 = 0.25. The value is outside 0 to 1 when the
                        // origin is off screen.
                        cursorStartX = -minX2 / (maxX2 - minX2);
                        // Same for y. For example, minY = -1 and maxY = 3 give 0.25.
                        scaleFactor = -minY / (maxY - minY);
                        // Note the argument order: the y fraction comes first, then the x
                        // fraction.
                        graph.setOrigin(scaleFactor, cursorStartX);
                        updateGridLines();
                        if (bl) {
                            if (GraphComputeThread.this.funcF != null) {
                                GraphComputeThread graphComputeThread = GraphComputeThread.this;
                                GraphActivity activity = graphComputeThread.owner();
                                if (activity.graphSettings.showA) {
                                    // The mode picks which of the three layers carries data, and
                                    // the other two are set to null. Modes 0 and 1 draw a sampled
                                    // curve with the flag true, and 5 and 6 draw the same curve
                                    // with the flag false. Modes 2, 7 and 9 use implicit points,
                                    // and 3 and 8 use inequality regions. Any other mode leaves
                                    // this slot's layers as they were.
                                    switch (activity.graphMode) {
                                        case 0:
                                        case 1: {
                                            graph.setSingularitiesA(graphComputeThread.bufG);
                                            graph.setCurveA(graphComputeThread.bufB, activity.cursorStepP, true);
                                            // Only one layer per slot holds data, so the stale
                                            // implicit and inequality data from an earlier mode is
                                            // cleared.
                                            graph.setImplicitPointsa(null);
                                            graph.setInequalityA(null);
                                            break;
                                        }
                                        case 2:
                                        case 7:
                                        case 9: {
                                            graph.setCurveA(null, 0, true);
                                            graph.setImplicitPointsa(graphComputeThread.floatV);
                                            graph.setInequalityA(null);
                                            break;
                                        }
                                        case 3:
                                        case 8: {
                                            graph.setCurveA(null, 0, true);
                                            graph.setImplicitPointsa(null);
                                            graph.setInequalityA(graphComputeThread.inequalityA);
                                            break;
                                        }
                                        case 5:
                                        case 6: {
                                            graph.setSingularitiesA(graphComputeThread.bufG);
                                            graph.setCurveA(graphComputeThread.bufB, activity.cursorStepP, false);
                                            graph.setImplicitPointsa(null);
                                            graph.setInequalityA(null);
                                            break;
                                        }
                                        default:
                                            break;
                                    }
                                } else {
                                    graph.setCurveA(null, 0, true);
                                    graph.setImplicitPointsa(null);
                                    graph.setInequalityA(null);
                                }
                            } else {
                                graph.setCurveA(null, 0, true);
                                graph.setImplicitPointsa(null);
                                graph.setInequalityA(null);
                            }
                        }
                        // Slot B repeats the slot A logic using funcG, mode2, bufC, bufH, floatW,
                        // inequalityB and cursorStepQ.
                        if (bl2) {
                            if (GraphComputeThread.this.funcG != null) {
                                GraphComputeThread graphComputeThread2 = GraphComputeThread.this;
                                GraphActivity activity2 = graphComputeThread2.owner();
                                if (activity2.graphSettings.showB) {
                                    switch (activity2.mode2) {
                                        case 0:
                                        case 1: {
                                            graph.setSingularitiesB(graphComputeThread2.bufH);
                                            graph.setCurveB(graphComputeThread2.bufC, activity2.cursorStepQ, true);
                                            graph.setImplicitPointsb(null);
                                            graph.setInequalityB(null);
                                            break;
                                        }
                                        case 2:
                                        case 7:
                                        case 9: {
                                            graph.setCurveB(null, 0, true);
                                            graph.setImplicitPointsb(graphComputeThread2.floatW);
                                            graph.setInequalityB(null);
                                            break;
                                        }
                                        case 3:
                                        case 8: {
                                            graph.setCurveB(null, 0, true);
                                            graph.setImplicitPointsb(null);
                                            graph.setInequalityB(graphComputeThread2.inequalityB);
                                            break;
                                        }
                                        case 5:
                                        case 6: {
                                            graph.setSingularitiesB(graphComputeThread2.bufH);
                                            graph.setCurveB(graphComputeThread2.bufC, activity2.cursorStepQ, false);
                                            graph.setImplicitPointsb(null);
                                            graph.setInequalityB(null);
                                            break;
                                        }
                                        default:
                                            break;
                                    }
                                } else {
                                    graph.setCurveB(null, 0, true);
                                    graph.setImplicitPointsb(null);
                                    graph.setInequalityB(null);
                                }
                            } else {
                                graph.setCurveB(null, 0, true);
                                graph.setImplicitPointsb(null);
                                graph.setInequalityB(null);
                            }
                        }
                        // Slot C repeats it using funcH, index3, bufD, bufI, floatX, inequalityC
                        // and cursorStepR.
                        if (bl3) {
                            if (GraphComputeThread.this.funcH != null) {
                                GraphComputeThread graphComputeThread3 = GraphComputeThread.this;
                                GraphActivity activity3 = graphComputeThread3.owner();
                                if (activity3.graphSettings.showC) {
                                    switch (activity3.index3) {
                                        case 0:
                                        case 1: {
                                            graph.setSingularitiesC(graphComputeThread3.bufI);
                                            graph.setCurveC(graphComputeThread3.bufD, activity3.cursorStepR, true);
                                            graph.setImplicitPointsc(null);
                                            graph.setInequalityC(null);
                                            break;
                                        }
                                        case 2:
                                        case 7:
                                        case 9: {
                                            graph.setCurveC(null, 0, true);
                                            graph.setImplicitPointsc(graphComputeThread3.floatX);
                                            graph.setInequalityC(null);
                                            break;
                                        }
                                        case 3:
                                        case 8: {
                                            graph.setCurveC(null, 0, true);
                                            graph.setImplicitPointsc(null);
                                            graph.setInequalityC(graphComputeThread3.inequalityC);
                                            break;
                                        }
                                        case 5:
                                        case 6: {
                                            graph.setSingularitiesC(graphComputeThread3.bufI);
                                            graph.setCurveC(graphComputeThread3.bufD, activity3.cursorStepR, false);
                                            graph.setImplicitPointsc(null);
                                            graph.setInequalityC(null);
                                            break;
                                        }
                                        default:
                                            break;
                                    }
                                } else {
                                    graph.setCurveC(null, 0, true);
                                    graph.setImplicitPointsc(null);
                                    graph.setInequalityC(null);
                                }
                            } else {
                                graph.setCurveC(null, 0, true);
                                graph.setImplicitPointsc(null);
                                graph.setInequalityC(null);
                            }
                        }
                        // Slot D repeats it using dxEquation, drawerState, bufE, bufJ, floatY,
                        // inequalityD and index5.
                        if (bl4) {
                            if (GraphComputeThread.this.dxEquation != null) {
                                GraphComputeThread graphComputeThread4 = GraphComputeThread.this;
                                GraphActivity activity4 = graphComputeThread4.owner();
                                if (activity4.graphSettings.showD) {
                                    switch (activity4.drawerState) {
                                        case 0:
                                        case 1: {
                                            graph.setSingularitiesD(graphComputeThread4.bufJ);
                                            graph.setCurveD(graphComputeThread4.bufE, activity4.index5, true);
                                            graph.setImplicitPointsd(null);
                                            graph.setInequalityD(null);
                                            break;
                                        }
                                        case 2:
                                        case 7:
                                        case 9: {
                                            graph.setCurveD(null, 0, true);
                                            graph.setImplicitPointsd(graphComputeThread4.floatY);
                                            graph.setInequalityD(null);
                                            break;
                                        }
                                        case 3:
                                        case 8: {
                                            graph.setCurveD(null, 0, true);
                                            graph.setImplicitPointsd(null);
                                            graph.setInequalityD(graphComputeThread4.inequalityD);
                                            break;
                                        }
                                        case 5:
                                        case 6: {
                                            graph.setSingularitiesD(graphComputeThread4.bufJ);
                                            graph.setCurveD(graphComputeThread4.bufE, activity4.index5, false);
                                            graph.setImplicitPointsd(null);
                                            graph.setInequalityD(null);
                                            break;
                                        }
                                        default:
                                            break;
                                    }
                                } else {
                                    graph.setCurveD(null, 0, true);
                                    graph.setImplicitPointsd(null);
                                    graph.setInequalityD(null);
                                }
                            } else {
                                graph.setCurveD(null, 0, true);
                                graph.setImplicitPointsd(null);
                                graph.setInequalityD(null);
                            }
                        }
                        // Slot E repeats it using dyEquation, cursorStepO, bufF, bufK, floatZ,
                        // inequalityE and cursorStepT.
                        if (bl5) {
                            if (GraphComputeThread.this.dyEquation != null) {
                                GraphComputeThread graphComputeThread5 = GraphComputeThread.this;
                                GraphActivity activity5 = graphComputeThread5.owner();
                                if (activity5.graphSettings.showE) {
                                    switch (activity5.cursorStepO) {
                                        case 0:
                                        case 1: {
                                            graph.setSingularitiesE(graphComputeThread5.bufK);
                                            graph.setCurveE(graphComputeThread5.bufF, activity5.cursorStepT, true);
                                            graph.setImplicitPointse(null);
                                            graph.setInequalityE(null);
                                            break;
                                        }
                                        case 2:
                                        case 7:
                                        case 9: {
                                            graph.setCurveE(null, 0, true);
                                            graph.setImplicitPointse(graphComputeThread5.floatZ);
                                            graph.setInequalityE(null);
                                            break;
                                        }
                                        case 3:
                                        case 8: {
                                            graph.setCurveE(null, 0, true);
                                            graph.setImplicitPointse(null);
                                            graph.setInequalityE(graphComputeThread5.inequalityE);
                                            break;
                                        }
                                        case 5:
                                        case 6: {
                                            graph.setSingularitiesE(graphComputeThread5.bufK);
                                            graph.setCurveE(graphComputeThread5.bufF, activity5.cursorStepT, false);
                                            graph.setImplicitPointse(null);
                                            graph.setInequalityE(null);
                                            break;
                                        }
                                        default:
                                            break;
                                    }
                                } else {
                                    graph.setCurveE(null, 0, true);
                                    graph.setImplicitPointse(null);
                                    graph.setInequalityE(null);
                                }
                            } else {
                                graph.setCurveE(null, 0, true);
                                graph.setImplicitPointse(null);
                                graph.setInequalityE(null);
                            }
                        }
                        // Bounds are set after all slots are updated, in the order minY, maxY,
                        // minX2, maxX2. The readout is refreshed before the single redraw.
                        graph.setBounds(minY, maxY, minX2, maxX2);
                        updateTouchReadout();
                        graph.redraw();
                    }
                });
            }
        }

        // Next sample count step for the given curve type.
        public int sampleCountFor(int curveType, int currentPointCount) {
            switch (curveType) {
                case 0:
                case 1:
                case 5:
                case 6: {
                    if (currentPointCount < 50) {
                        return 50;
                    }
                    if (currentPointCount < 100) {
                        return 100;
                    }
                    if (currentPointCount < 200) {
                        return 200;
                    }
                    if (currentPointCount < 400) {
                        return 400;
                    }
                    if (currentPointCount < 700) {
                        return 700;
                    }
                    return 1000;
                }
                case 9:
                    return currentPointCount;
                default: {
                    if (currentPointCount < 25) {
                        return 25;
                    }
                    if (currentPointCount < 50) {
                        return 50;
                    }
                    if (currentPointCount < 100) {
                        return 100;
                    }
                    if (currentPointCount < 200) {
                        return 200;
                    }
                    if (currentPointCount < 300) {
                        return 300;
                    }
                    return 400;
                }
            }
        }

        final GraphActivity owner() {
            return GraphActivity.this;
        }

        // Whether the curve type has not yet reached its highest sample count.
        public boolean needsMoreSamples(int curveType, int currentPointCount) {
            switch (curveType) {
                case 0:
                case 1:
                case 5:
                case 6: {
                    return currentPointCount < 400;
                }
                case 9: {
                    return true;
                }
                default: {
                    return currentPointCount < 1000;
                }
            }
        }
    }

    /**
     * One fling frame. flingSpeed drops by the elapsed milliseconds, so a fling lasts at most its
     * starting value in milliseconds. Each frame's shift scales with the remaining speed times the
     * elapsed seconds, so the motion slows as the speed runs down.
     */
    public class AnimationTicker implements Runnable {
        @Override
        public void run() {
            long currentTime = SystemClock.uptimeMillis();
            long delta = currentTime - lastFrameTime;
            lastFrameTime = SystemClock.uptimeMillis();
            // For example, a speed of 300 after a 20 ms frame becomes 280, and the x shift is -280
            // * anchorY * 0.02 * dragDeltaX.
            flingSpeed -= delta;
            // Clamped so the motion never reverses direction on the final frame.
            if (flingSpeed < 0) {
                flingSpeed = 0;
            }
            double mixDragDeltas = -flingSpeed * anchorY * delta / 1000.0;
            double yOffset = -flingSpeed * flingVelocityY * delta / 1000.0;
            // Both x bounds move by the same amount, so the visible width stays the same and only
            // the view pans.
            minX2 += mixDragDeltas * dragDeltaX;
            maxX2 += mixDragDeltas * dragDeltaX;
            // y is subtracted while x is added, so the two axes follow opposite sign conventions.
            // The height stays the same.
            minY -= yOffset * dragDeltaY;
            maxY -= yOffset * dragDeltaY;
            // While speed remains, the plots are redrawn cheaply and the next frame is scheduled
            // after flingDelayMs. On the last frame the animating flag is cleared and the full
            // plot thread is restarted for the final view.
            if (flingSpeed != 0) {
                updateAllGraphs();
                handler.postDelayed(flingTicker, flingDelayMs);
            } else {
                animating3 = false;
                restartPlotThread();
            }
        }
    }

}
