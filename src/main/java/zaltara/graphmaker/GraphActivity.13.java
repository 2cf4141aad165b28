package zaltara.graphmaker;

import BridaLio.ConstantControllerGroup;
import RennoRa.Equations;
import ZendaTix.ColorBuffer;
import ZendaTix.GraphFunction;
import ZendaTix.PolarSampler;
import ZendaTix.RectSampler;
import analytics.AnalyticsSession;
import android.view.View;
import java.util.Arrays;

/**
 * Screen that draws graphs. It handles touch, settings, equation and constant events, and holds
 * the graph state that a GraphComputeThread copies when it is built.
 */
public class GraphActivity extends BaseActivity
        implements View.OnTouchListener, SettingsPackage.SettingsPanel.SettingsListener,
        Equations.EquationsListener, ConstantControllerGroup.ConstantListener {

    GraphFunction equation0Value;
    GraphFunction equation2Value;
    GraphFunction equation3Value;
    GraphFunction derivativeA;
    GraphFunction derivative0;
    GraphFunction derivative1;
    GraphFunction derivative2;
    GraphFunction derivative3;
    GraphFunction derivative4;
    GraphFunction eighthCurve;
    double domainMin0, domainMax0;
    double domainMin1, domainMax1;
    double domainMin2, domainMax2;
    double domainMin3, domainMax3;
    double domainMin4, domainMax4;
    Double[] bounds0, bounds1, bounds2, bounds3, bounds4;
    Double[] cachedValuesM;
    Double[] cachedValuesN;
    Double[] cachedValuesO;
    Double[] cachedValuesP, cachedValuesQ;
    int graphMode;
    int mode2;

    int pointCountA;
    double[] curveXValues, curveYValues, curveZValues;
    int curveXCount, curveYCount;
    double[] xValues, yValues, zValues, aValues, bSamples;
    double boundC, boundD;
    int cursorIndex, fabState, cursorStepO;
    int labelIndex, markerIndex;
    double angleA, angleB, tickSpacing;
    int calcResult;
    String axisLabelX = "=";
    String axisLabelY = "=";
    String axisLabelZ = "=";
    String axisLabelU = "=";
    String axisLabelV = "=";
    double[] parametricValuesD, parametricValuesE;
    double startTime, endTime;

    /**
     * These start as empty arrays rather than null, so code that reads their length works before
     * any data arrives.
     */
    double[] bufferZ0 = new double[0];
    double[] bufferD1 = new double[0];
    double[] bufferC1 = new double[0];
    double[] bufferX0 = new double[0];
    double[] bufferW0 = new double[0];
    double[] bufferB1 = new double[0];
    double[] bufferA1 = new double[0];
    double[] bufferY0 = new double[0];
    double[] bufferV0 = new double[0];
    double[] bufferE1 = new double[0];

    /**
     * Background worker. It takes copies of the activity's fields at construction, so later
     * changes on the UI thread do not reach a running computation.
     */
    public class GraphComputeThread extends Thread {
        GraphFunction funcH, dxEquation, dyEquation, dzEquation;
        GraphFunction funcF, funcG;
        GraphFunction funcL, funcM, funcN, curvatureEquation;
        double minA, maxA, minB, maxB, minC, maxC, minD, maxD, minE, maxE;
        ZendaTix.RectSampler rangeSampler;
        PolarSampler meshBuilder;
        double[] bufB;
        Double[] cacheL, cacheM, cacheN, cacheO, cacheP, cacheQ, cacheR, cacheS, cacheT, cacheU;
        boolean activeH, activeI;
        double[] gridZ, sampleAArr, sampleBArr, sampleCArr, sampleDArr;
        ZendaTix.PanState samplerS;
        ColorBuffer lightingModel;
        /**
         * Volatile so that a change made on another thread is seen by this one without extra
         * locking.
         */
        public volatile boolean running;
        int countO, countP, countQ, countR, countS;
        double scaleT, scaleU, scaleV, scaleW, scaleX;
        boolean continueJ, continueK, continueL, continueM, continueN;
        double elapsed;
        double snapshotSliceY;

        // Takes private copies of the activity's graph state for this thread to work on.
        public GraphComputeThread() {
            rangeSampler = new RectSampler();
            meshBuilder = new PolarSampler();
            samplerS = new ZendaTix.PanState();
            lightingModel = new ColorBuffer();
            activeH = true; activeI = true; running = true;
            // Each equation is cloned, not shared, so this thread and the UI never evaluate the
            // same GraphFunction object. A null equation stays null here.
            funcF = (equation0Value != null) ? equation0Value.clone() : null;
            funcG = (eighthCurve != null) ? eighthCurve.clone() : null;
            funcH = (equation2Value != null) ? equation2Value.clone() : null;
            dxEquation = (equation3Value != null) ? equation3Value.clone() : null;
            dyEquation = (derivativeA != null) ? derivativeA.clone() : null;
            dzEquation = (derivative0 != null) ? derivative0.clone() : null;
            funcL = (derivative1 != null) ? derivative1.clone() : null;
            funcM = (derivative2 != null) ? derivative2.clone() : null;
            funcN = (derivative3 != null) ? derivative3.clone() : null;
            curvatureEquation = (derivative4 != null) ? derivative4.clone() : null;
            minA = domainMin0; maxA = domainMax0;
            minB = domainMin1; maxB = domainMax1;
            minC = domainMin2; maxC = domainMax2;
            minD = domainMin3; maxD = domainMax3;
            minE = domainMin4; maxE = domainMax4;
            // The Double caches are copied only when present. A null source leaves the matching
            // cache null, so readers must check before using it.
            if (bounds0 != null) { cacheL = bounds0.clone(); }
            if (bounds1 != null) { cacheM = bounds1.clone(); }
            if (bounds2 != null) { cacheN = bounds2.clone(); }
            if (bounds3 != null) { cacheO = bounds3.clone(); }
            if (bounds4 != null) { cacheP = bounds4.clone(); }
            if (cachedValuesM != null) { cacheQ = cachedValuesM.clone(); }
            if (cachedValuesN != null) { cacheR = cachedValuesN.clone(); }
            if (cachedValuesO != null) { cacheS = cachedValuesO.clone(); }
            if (cachedValuesP != null) { cacheT = cachedValuesP.clone(); }
            if (cachedValuesQ != null) { cacheU = cachedValuesQ.clone(); }
            // Sample arrays are copied at full length, so edits the activity makes to its own
            // arrays after this point do not show up here.
            if (curveXValues != null) { gridZ = Arrays.copyOf(curveXValues, curveXValues.length); }
            if (curveYValues != null) { sampleAArr = Arrays.copyOf(curveYValues, curveYValues.length); }
            if (curveZValues != null) { sampleBArr = Arrays.copyOf(curveZValues, curveZValues.length); }
            if (parametricValuesD != null) { sampleCArr = Arrays.copyOf(parametricValuesD, parametricValuesD.length); }
            if (parametricValuesE != null) { sampleDArr = Arrays.copyOf(parametricValuesE, parametricValuesE.length); }
            if (bufferV0 != null) { double[] copy = bufferV0.clone(); }
            if (bufferA1 != null) { double[] copy = bufferA1.clone(); }
            if (bufferW0 != null) { double[] copy = bufferW0.clone(); }
            if (bufferB1 != null) { double[] copy = bufferB1.clone(); }
            if (bufferX0 != null) { double[] copy = bufferX0.clone(); }
            if (bufferC1 != null) { double[] copy = bufferC1.clone(); }
            if (bufferY0 != null) { double[] copy = bufferY0.clone(); }
            if (bufferD1 != null) { double[] copy = bufferD1.clone(); }
            if (bufferZ0 != null) { double[] copy = bufferZ0.clone(); }
            if (bufferE1 != null) { double[] copy = bufferE1.clone(); }
            countO = pointCountA; countP = labelIndex; countQ = markerIndex;
            countR = curveXCount; countS = curveYCount;
            scaleT = tickSpacing; scaleU = startTime; scaleV = endTime;
            scaleW = angleA; scaleX = angleB;
            // The continue flags must be worked out before the counts below are replaced.
            // needsMoreSamples has to see the original counts taken from the activity.
            continueJ = needsMoreSamples(cursorIndex, countO);
            continueK = needsMoreSamples(graphMode, countP);
            continueL = needsMoreSamples(mode2, countQ);
            continueM = needsMoreSamples(fabState, countR);
            continueN = needsMoreSamples(cursorStepO, countS);
            // Each count is now replaced by sampleCountFor, using the same mode or index value
            // that its continue flag used above.
            countO = sampleCountFor(cursorIndex, countO);
            countP = sampleCountFor(graphMode, countP);
            countQ = sampleCountFor(mode2, countQ);
            countR = sampleCountFor(fabState, countR);
            countS = sampleCountFor(cursorStepO, countS);
            scaleT = tickSpacing; scaleU = startTime; scaleV = endTime;
            scaleW = angleA; scaleX = angleB;
            // elapsed is twice calcResult, for example 3 gives 6.0. snapshotSliceY keeps the plain
            // value.
            elapsed = calcResult * 2;
            snapshotSliceY = calcResult;
        }
    }

    /**
     * Renders one frame. It asks for the next frame only while animating is set, so clearing that
     * flag ends the loop after the current frame.
     */
    class RedrawRunnable implements Runnable {
        @Override
        public void run() {
            graph.render();
            if (animating) {
                redrawFrame();
            }
        }
    }

    /**
     * One button both opens and closes. It hides the side panel when a sub screen is showing and
     * otherwise opens settings.
     */
    class ToggleClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // The event is logged before the branch, so both the open and the close action are
            // counted.
            AnalyticsSession.logEvent();
            if (inSubScreen) {
                hideSidePanel();
            } else {
                showSettingsPanel();
            }
        }
    }

    class GraphTypeClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            AnalyticsSession.logEvent();
            // Only the 3D and FZ buttons change the mode. Clicks from any other id are logged but
            // do nothing else.
            switch (v.getId()) {
                case R.id.goGraph3D:
                    switchGraphMode(1);
                    break;
                case R.id.goGraphFZ:
                    switchGraphMode(2);
                    break;
            }
        }
    }

    /**
     * A long press opens or closes the fab menu only when it comes from the fab that matches the
     * current fabMode.
     */
    public class FabLongClickListener implements View.OnLongClickListener {
        @Override
        public boolean onLongClick(View v) {
            // fabMode 0, 1 and 2 map to fab, fab1 and fab2. For any other mode, or a view that
            // does not match, the method returns false and the long press is not consumed.
            switch (graphSettings.fabMode) {
                case 0:
                    if (v.getId() == R.id.fab) {
                        toggleFabMenu();
                        return true;
                    }
                    break;
                case 1:
                    if (v.getId() == R.id.fab1) {
                        toggleFabMenu();
                        return true;
                    }
                    break;
                case 2:
                    if (v.getId() == R.id.fab2) {
                        toggleFabMenu();
                        return true;
                    }
                    break;
            }
            return false;
        }
    }
}
