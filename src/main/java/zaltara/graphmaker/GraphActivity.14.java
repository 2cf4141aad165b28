package zaltara.graphmaker;

import BridaLio.ConstantControllerGroup;
import RennoRa.Equations;
import ZendaTix.ColorBuffer;
import ZendaTix.Graph;
import ZendaTix.GraphFunction;
import ZendaTix.GraphSettings;
import ZendaTix.PanState;
import ZendaTix.PolarSampler;
import ZendaTix.RectSampler;
import analytics.AnalyticsSession;
import analytics.GraphCalculator;
import android.view.View;
import core.CurveEvaluator;

public class GraphActivity
        extends BaseActivity
        implements View.OnTouchListener,
        SettingsPackage.SettingsListenerHost.SettingsListener,
        Equations.EquationsListener, ConstantControllerGroup.ConstantListener {
    GraphFunction graphFunctionE;
    GraphFunction graphFunctionF;
    GraphFunction graphFunctionG;
    GraphFunction graphFunctionH;
    GraphFunction graphFunctionI;
    double[] valuesA;
    double[] valuesB;
    double[] valuesC;
    double[] valuesD;
    /** The graph that is actually onscreen. */
    public Graph graph;
    double[] valuesE;
    double auxValueA;
    double auxValueB;
    CurveEvaluator curveEvaluator;
    double auxValueC;
    double auxValueD;
    boolean auxFlag;
    Double[] cachedValuesA;
    Double[] cachedValuesB;
    double auxValueE;
    double auxValueF;
    Double[] cachedValuesC;
    Double[] cachedValuesD;
    /** Graphing mode of each of the five equations. */
    int modeF;
    Double[] cachedValuesE;
    int modeG;
    Double[] cachedValuesF;
    int modeH;
    Double[] cachedValuesG;
    int modeI;
    Double[] cachedValuesH;
    int modeJ;
    Double[] cachedValuesI;
    Double[] cachedValuesJ;
    double minX;
    double maxX;
    GraphFunction graphFunctionA;
    double minY;
    GraphFunction graphFunctionB;
    double maxY;
    public GraphSettings graphSettings;
    GraphFunction graphFunctionC;
    GraphFunction graphFunctionD;
    String axisLabelX = "=";
    String axisLabelY = "=";
    String axisLabelZ = "=";
    String axisLabelU = "=";
    String axisLabelV = "=";
    double[] pointBufferF = new double[0];
    double[] pointBufferG = new double[0];
    double[] pointBufferH = new double[0];
    double[] pointBufferI = new double[0];
    double[] pointBufferJ = new double[0];
    double[] valueBufferF = new double[0];
    double[] valueBufferG = new double[0];
    double[] valueBufferH = new double[0];
    double[] valueBufferI = new double[0];
    double[] valueBufferJ = new double[0];
    boolean[] equationFlags = {false, false, false, false, false};
    double pendingValue = Double.NaN;

    /** Long-clicking the fab that belongs to the current graph type toggles the fab menu. */
    public class FabLongClickListener implements View.OnLongClickListener {
        /**
         * Only the fab that matches the current graph type toggles the menu. A long click on
         * another fab, or any graph type outside 0 to 2, returns false so the click is not
         * consumed.
         */
        @Override
        public boolean onLongClick(View v) {
            boolean retVal = false;
            switch (graphSettings.graphType)
            {
                case 0:
                    switch (v.getId())
                    {
                        case R.id.fab:
                            toggleFabMenu();
                            retVal = true;
                            break;
                    }
                    break;
                case 1:
                    switch (v.getId())
                    {
                        case R.id.fab1:
                            toggleFabMenu();
                            retVal = true;
                            break;
                    }
                    break;
                case 2:
                    switch (v.getId())
                    {
                        case R.id.fab2:
                            toggleFabMenu();
                            retVal = true;
                            break;
                    }
            }
            return retVal;
        }
    }

    /** Resets the graph, and refreshes the graphs while animating. */
    class RedrawRunnable
            implements Runnable
    {

        @Override
        public void run() {
            // The graph is reset every time this runs. Graphs are refreshed only while the
            // animating flag is set.
            graph.reset();
            if (animating)
            {
                refreshGraphs();
            }
        }
    }

    /** Switches to the 3D graph or the f(z) graph. */
    class GraphTypeClickListener
            implements View.OnClickListener
    {

        @Override
        public void onClick(View v) {
            AnalyticsSession.trackClick();
            // Any view id other than the two graph-type buttons is ignored, although the click is
            // still tracked.
            switch (v.getId()) {
                case R.id.goGraph3D:
                    changeGraphType(1);
                    break;
                case R.id.goGraphFZ:
                    changeGraphType(2);
                    break;
                default:
                    break;
            }
        }
    }

    /** Hides the side panel when it is shown, else shows the settings panel. */
    class ToggleClickListener
            implements View.OnClickListener
    {

        @Override
        public void onClick(View v) {
            AnalyticsSession.trackClick();
            if (inSubScreen) {
                hideSidePanel();
            } else {
                showSettingsPanel();
            }
        }
    }

    /**
     * Samples the five equations. Each equation's sample count is raised step by step
     * while the estimated cost of the next pass stays within the time budget.
     */
    public class GraphComputeThread extends Thread {

        float[][] gridF;
        float[][] gridG;
        float[][] gridH;
        float[][] gridI;
        float[][] gridJ;
        double[] samplesF;
        double[] samplesG;
        double[] samplesH;
        double[] samplesI;
        double[] samplesJ;
        double[] mappedF;
        double[] mappedG;
        double[] mappedH;
        double[] mappedI;
        double[] mappedJ;
        float[] pixelsF;
        float[] pixelsG;
        float[] pixelsH;
        float[] pixelsI;
        float[] pixelsJ;
        /** Whether the equation was sampled in the current pass. */
        boolean activeF = true;
        boolean activeG = true;
        boolean activeH = true;
        boolean activeI = true;
        boolean activeJ = true;
        /** When set, the pass stops between equations. */
        public volatile boolean stopped = true;
        RectSampler rangeSampler = new RectSampler();
        PolarSampler meshBuilder = new PolarSampler();
        PanState gridSampler = new PanState();
        ColorBuffer lightingModel = new ColorBuffer();
        GraphFunction functionF;
        GraphFunction functionG;
        GraphFunction functionH;
        GraphFunction functionI;
        GraphFunction functionJ;
        GraphFunction limitFunctionF;
        GraphFunction limitFunctionG;
        GraphFunction limitFunctionH;
        GraphFunction limitFunctionI;
        GraphFunction limitFunctionJ;
        double lowerF;
        double upperF;
        double lowerG;
        double upperG;
        double lowerH;
        double upperH;
        double lowerI;
        double upperI;
        double lowerJ;
        double upperJ;
        Double[] cacheF;
        Double[] cacheG;
        Double[] cacheH;
        Double[] cacheI;
        Double[] cacheJ;
        Double[] extraCacheF;
        Double[] extraCacheG;
        Double[] extraCacheH;
        Double[] extraCacheI;
        Double[] extraCacheJ;
        double[] rangeValuesF;
        double[] rangeValuesG;
        double[] rangeValuesH;
        double[] rangeValuesI;
        double[] rangeValuesJ;
        int countF;
        int countG;
        int countH;
        int countI;
        int countJ;
        /** Estimated time per sample of each equation. */
        double costF;
        double costG;
        double costH;
        double costI;
        double costJ;
        /** Whether the equation may still be sampled more finely. */
        boolean refiningF;
        boolean refiningG;
        boolean refiningH;
        boolean refiningI;
        boolean refiningJ;
        /** Time budget for a pass. */
        double elapsed;
        double elapsedStep;

        /**
         * One pass over the five equations, always in the order F, G, H, I, J. An equation is
         * sampled only when it has a function, is enabled in the settings and is still refining. A
         * pass can end early when stopped is set, and the equations left unvisited keep their
         * previous results and counts.
         */
        public void computeGraphs()
        {
            // Grow the budget once no equation could be sampled in the last pass.
            if (!activeF && !activeG && !activeH && !activeI && !activeJ)
            {
                elapsed += elapsedStep;
            }
            // Each equation starts the pass active only if it is still refining. The switch below
            // may clear it again when the next sampling would cost more than the budget.
            activeF = refiningF;
            activeG = refiningG;
            activeH = refiningH;
            activeI = refiningI;
            activeJ = refiningJ;

            // The estimated cost is cost per sample times the sample count. One-dimensional modes
            // use the count alone, written as count times 1. Grid modes use count times rowCount.
            // For example, with costF at 0.001, countF at 200 and rowCount at 100, the estimate is
            // 20, so sampling happens only when elapsed is above 20.
            if (functionF != null && graphSettings.enableF && activeF)
            {
                // Modes 0 and 1, and modes 5 and 6, share one branch each. Mode 4 and any unlisted
                // mode fall to default, which samples nothing and leaves activeF true. That means
                // sampleCountFor is still applied to the count.
                switch (modeF) {
                    case 0:
                    case 1:
                        if (costF * countF * 1 < elapsed)
                        {
                            // The final argument is true here and false in modes 5 and 6. Those
                            // modes also map the samples with mapCurveInRange, which is bounded by
                            // minY and maxY as well as by the x range.
                            samplesF = GraphCalculator.sampleCurve(functionF, minX, minY, maxX, maxY, countF, true);
                            mappedF = GraphCalculator.mapCurve(minX, maxX, samplesF, functionF);
                            // Refinement for curve modes ends only when the count is exactly 1000.
                            // If sampleCountFor steps past 1000 without landing on it, refiningF
                            // never clears through this branch.
                            if (countF == 1000) {
                                refiningF = false;
                            }
                        }
                        else
                        {
                            activeF = false;
                        }
                        break;
                    case 2: {
                        // rowCount scales the count by the view's aspect ratio using integer
                        // division, so the fraction is dropped. For example, countF 40 on a view
                        // 1080 wide and 1920 high gives 40 * 1080 / 1920 = 22. Very small counts
                        // can give a rowCount of 0, which also makes the cost estimate 0. A height
                        // of 0 would throw an ArithmeticException.
                        int rowCount = countF * graph.width / graph.height;
                        if (costF * countF * rowCount < elapsed)
                        {
                            pixelsF = rangeSampler.sample(functionF, minX, minY, maxX, maxY, countF, rowCount, graph.height, graph.width);
                            // Grid modes stop refining when the count is exactly 400, lower than
                            // the 1000 used for curve modes, because a grid's cost grows with the
                            // count times rowCount.
                            if (countF == 400)
                            {
                                refiningF = false;
                            }
                        }
                        else
                        {
                            activeF = false;
                        }
                        break;
                    }
                    case 3: {
                        int rowCount = countF * graph.width / graph.height;
                        if (costF * countF * rowCount < elapsed)
                        {
                            gridF = gridSampler.sample(functionF, minX, minY, maxX, maxY, countF, rowCount, graph.height, graph.width);
                            if (countF == 400)
                            {
                                refiningF = false;
                            }
                        }
                        else
                        {
                            activeF = false;
                        }
                        break;
                    }
                    case 5:
                    case 6:
                        if (costF * countF * 1 < elapsed)
                        {
                            samplesF = GraphCalculator.sampleCurve(functionF, minX, minY, maxX, maxY, countF, false);
                            mappedF = GraphCalculator.mapCurveInRange(minX, maxX, minY, maxY, samplesF, functionF);
                            if (countF == 1000)
                            {
                                refiningF = false;
                            }
                        }
                        else
                        {
                            activeF = false;
                        }
                        break;
                    case 7: {
                        int rowCount = countF * graph.width / graph.height;
                        if (costF * countF * rowCount < elapsed)
                        {
                            // Mode 7 is the only grid mode that also passes graphSettings.detail
                            // and the cacheF and extraCacheF arrays to its sampler.
                            pixelsF = meshBuilder.sample(functionF, minX, minY, maxX, maxY, countF, rowCount, graph.height, graph.width, graphSettings.detail, cacheF, extraCacheF);
                            if (countF == 400)
                            {
                                refiningF = false;
                            }
                        }
                        else
                        {
                            activeF = false;
                        }
                        break;
                    }
                    case 8: {
                        int rowCount = countF * graph.width / graph.height;
                        if (costF * countF * rowCount < elapsed)
                        {
                            gridF = lightingModel.sample(functionF, minX, minY, maxX, maxY, countF, rowCount, graph.height, graph.width);
                            if (countF == 400)
                            {
                                refiningF = false;
                            }
                        }
                        else
                        {
                            activeF = false;
                        }
                        break;
                    }
                    // Mode 9 does not use the budget or the count. It samples once, and only when
                    // the limit function exists and both bounds are numbers. It then stops
                    // refining whether or not it sampled, so activeF stays true while refiningF
                    // becomes false. With a null limit function or a NaN bound, pixelsF keeps its
                    // old value.
                    case 9:
                        if (limitFunctionF != null && !Double.isNaN(lowerF) && !Double.isNaN(upperF))
                        {
                            pixelsF = GraphCalculator.sampleRange(minX, minY, maxX, maxY, graph.height, graph.width, rangeValuesF, pointBufferF, valueBufferF, false, lowerF, upperF);
                        }
                        refiningF = false;
                        break;
                    default:
                        break;
                }
                // The count is raised only after a pass in which this equation's sampling was done
                // or skipped without going over budget. When the budget was exceeded, the count
                // stays the same so the same step is tried again once elapsed has grown.
                if (activeF)
                {
                    countF = sampleCountFor(modeF, countF);
                }
            }
            else
            {
                // A missing, disabled or inactive equation stops refining. So it is never sampled
                // again until refiningF is set back elsewhere. This also lets the growth check at
                // the top see that equation as done.
                refiningF = false;
            }

            // Checked between equations only, so setting stopped never interrupts a sampler call
            // that is already running. It is volatile so a write from another thread is seen here.
            if (stopped) return;
            // G repeats F's steps with its own mode, count, cost, caches and outputs. Any change
            // to one equation's branch has to be copied to the other four to keep them in step.
            if (functionG != null && graphSettings.enableG && activeG)
            {
                switch (modeG)
                {
                    case 0:
                    case 1:
                        if (costG * countG * 1 < elapsed)
                        {
                            samplesG = GraphCalculator.sampleCurve(functionG, minX, minY, maxX, maxY, countG, true);
                            mappedG = GraphCalculator.mapCurve(minX, maxX, samplesG, functionG);
                            if (countG == 1000) {
                                refiningG = false;
                            }
                        }
                        else
                        {
                            activeG = false;
                        }
                        break;
                    case 2: {
                        int rowCount = countG * graph.width / graph.height;
                        if (costG * countG * rowCount < elapsed)
                        {
                            pixelsG = rangeSampler.sample(functionG, minX, minY, maxX, maxY, countG, rowCount, graph.height, graph.width);
                            if (countG == 400)
                            {
                                refiningG = false;
                            }
                        }
                        else
                        {
                            activeG = false;
                        }
                        break;
                    }
                    case 3: {
                        int rowCount = countG * graph.width / graph.height;
                        if (costG * countG * rowCount < elapsed)
                        {
                            gridG = gridSampler.sample(functionG, minX, minY, maxX, maxY, countG, rowCount, graph.height, graph.width);
                            if (countG == 400)
                            {
                                refiningG = false;
                            }
                        }
                        else
                        {
                            activeG = false;
                        }
                        break;
                    }
                    case 5:
                    case 6:
                        if (costG * countG * 1 < elapsed)
                        {
                            samplesG = GraphCalculator.sampleCurve(functionG, minX, minY, maxX, maxY, countG, false);
                            mappedG = GraphCalculator.mapCurveInRange(minX, maxX, minY, maxY, samplesG, functionG);
                            if (countG == 1000)
                            {
                                refiningG = false;
                            }
                        }
                        else
                        {
                            activeG = false;
                        }
                        break;
                    case 7: {
                        int rowCount = countG * graph.width / graph.height;
                        if (costG * countG * rowCount < elapsed)
                        {
                            pixelsG = meshBuilder.sample(functionG, minX, minY, maxX, maxY, countG, rowCount, graph.height, graph.width, graphSettings.detail, cacheG, extraCacheG);
                            if (countG == 400)
                            {
                                refiningG = false;
                            }
                        }
                        else
                        {
                            activeG = false;
                        }
                        break;
                    }
                    case 8: {
                        int rowCount = countG * graph.width / graph.height;
                        if (costG * countG * rowCount < elapsed)
                        {
                            gridG = lightingModel.sample(functionG, minX, minY, maxX, maxY, countG, rowCount, graph.height, graph.width);
                            if (countG == 400)
                            {
                                refiningG = false;
                            }
                        }
                        else
                        {
                            activeG = false;
                        }
                        break;
                    }
                    case 9:
                        if (limitFunctionG != null && !Double.isNaN(lowerG) && !Double.isNaN(upperG))
                        {
                            pixelsG = GraphCalculator.sampleRange(minX, minY, maxX, maxY, graph.height, graph.width, rangeValuesG, pointBufferG, valueBufferG, false, lowerG, upperG);
                        }
                        refiningG = false;
                        break;
                    default:
                        break;
                }
                if (activeG)
                {
                    countG = sampleCountFor(modeG, countG);
                }
            }
            else
            {
                refiningG = false;
            }

            if (stopped) return;
            // H follows the same steps as F, using H's mode, count, cost, caches and outputs.
            if (functionH != null && graphSettings.enableH && activeH)
            {
                switch (modeH)
                {
                    case 0:
                    case 1:
                        if (costH * countH * 1 < elapsed)
                        {
                            samplesH = GraphCalculator.sampleCurve(functionH, minX, minY, maxX, maxY, countH, true);
                            mappedH = GraphCalculator.mapCurve(minX, maxX, samplesH, functionH);
                            if (countH == 1000) {
                                refiningH = false;
                            }
                        }
                        else
                        {
                            activeH = false;
                        }
                        break;
                    case 2: {
                        int rowCount = countH * graph.width / graph.height;
                        if (costH * countH * rowCount < elapsed)
                        {
                            pixelsH = rangeSampler.sample(functionH, minX, minY, maxX, maxY, countH, rowCount, graph.height, graph.width);
                            if (countH == 400)
                            {
                                refiningH = false;
                            }
                        }
                        else
                        {
                            activeH = false;
                        }
                        break;
                    }
                    case 3: {
                        int rowCount = countH * graph.width / graph.height;
                        if (costH * countH * rowCount < elapsed)
                        {
                            gridH = gridSampler.sample(functionH, minX, minY, maxX, maxY, countH, rowCount, graph.height, graph.width);
                            if (countH == 400)
                            {
                                refiningH = false;
                            }
                        }
                        else
                        {
                            activeH = false;
                        }
                        break;
                    }
                    case 5:
                    case 6:
                        if (costH * countH * 1 < elapsed)
                        {
                            samplesH = GraphCalculator.sampleCurve(functionH, minX, minY, maxX, maxY, countH, false);
                            mappedH = GraphCalculator.mapCurveInRange(minX, maxX, minY, maxY, samplesH, functionH);
                            if (countH == 1000)
                            {
                                refiningH = false;
                            }
                        }
                        else
                        {
                            activeH = false;
                        }
                        break;
                    case 7: {
                        int rowCount = countH * graph.width / graph.height;
                        if (costH * countH * rowCount < elapsed)
                        {
                            pixelsH = meshBuilder.sample(functionH, minX, minY, maxX, maxY, countH, rowCount, graph.height, graph.width, graphSettings.detail, cacheH, extraCacheH);
                            if (countH == 400)
                            {
                                refiningH = false;
                            }
                        }
                        else
                        {
                            activeH = false;
                        }
                        break;
                    }
                    case 8: {
                        int rowCount = countH * graph.width / graph.height;
                        if (costH * countH * rowCount < elapsed)
                        {
                            gridH = lightingModel.sample(functionH, minX, minY, maxX, maxY, countH, rowCount, graph.height, graph.width);
                            if (countH == 400)
                            {
                                refiningH = false;
                            }
                        }
                        else
                        {
                            activeH = false;
                        }
                        break;
                    }
                    case 9:
                        if (limitFunctionH != null && !Double.isNaN(lowerH) && !Double.isNaN(upperH))
                        {
                            pixelsH = GraphCalculator.sampleRange(minX, minY, maxX, maxY, graph.height, graph.width, rangeValuesH, pointBufferH, valueBufferH, false, lowerH, upperH);
                        }
                        refiningH = false;
                        break;
                    default:
                        break;
                }
                if (activeH)
                {
                    countH = sampleCountFor(modeH, countH);
                }
            }
            else
            {
                refiningH = false;
            }

            if (stopped) return;
            if (functionI != null && graphSettings.enableI && activeI)
            {
                switch (modeI)
                {
                    case 0:
                    case 1:
                        if (costI * countI * 1 < elapsed)
                        {
                            samplesI = GraphCalculator.sampleCurve(functionI, minX, minY, maxX, maxY, countI, true);
                            mappedI = GraphCalculator.mapCurve(minX, maxX, samplesI, functionI);
                            if (countI == 1000) {
                                refiningI = false;
                            }
                        }
                        else
                        {
                            activeI = false;
                        }
                        break;
                    case 2: {
                        int rowCount = countI * graph.width / graph.height;
                        if (costI * countI * rowCount < elapsed)
                        {
                            pixelsI = rangeSampler.sample(functionI, minX, minY, maxX, maxY, countI, rowCount, graph.height, graph.width);
                            if (countI == 400)
                            {
                                refiningI = false;
                            }
                        }
                        else
                        {
                            activeI = false;
                        }
                        break;
                    }
                    case 3: {
                        int rowCount = countI * graph.width / graph.height;
                        if (costI * countI * rowCount < elapsed)
                        {
                            gridI = gridSampler.sample(functionI, minX, minY, maxX, maxY, countI, rowCount, graph.height, graph.width);
                            if (countI == 400)
                            {
                                refiningI = false;
                            }
                        }
                        else
                        {
                            activeI = false;
                        }
                        break;
                    }
                    case 5:
                    case 6:
                        if (costI * countI * 1 < elapsed)
                        {
                            samplesI = GraphCalculator.sampleCurve(functionI, minX, minY, maxX, maxY, countI, false);
                            mappedI = GraphCalculator.mapCurveInRange(minX, maxX, minY, maxY, samplesI, functionI);
                            if (countI == 1000)
                            {
                                refiningI = false;
                            }
                        }
                        else
                        {
                            activeI = false;
                        }
                        break;
                    case 7: {
                        int rowCount = countI * graph.width / graph.height;
                        if (costI * countI * rowCount < elapsed)
                        {
                            pixelsI = meshBuilder.sample(functionI, minX, minY, maxX, maxY, countI, rowCount, graph.height, graph.width, graphSettings.detail, cacheI, extraCacheI);
                            if (countI == 400)
                            {
                                refiningI = false;
                            }
                        }
                        else
                        {
                            activeI = false;
                        }
                        break;
                    }
                    case 8: {
                        int rowCount = countI * graph.width / graph.height;
                        if (costI * countI * rowCount < elapsed)
                        {
                            gridI = lightingModel.sample(functionI, minX, minY, maxX, maxY, countI, rowCount, graph.height, graph.width);
                            if (countI == 400)
                            {
                                refiningI = false;
                            }
                        }
                        else
                        {
                            activeI = false;
                        }
                        break;
                    }
                    case 9:
                        if (limitFunctionI != null && !Double.isNaN(lowerI) && !Double.isNaN(upperI))
                        {
                            pixelsI = GraphCalculator.sampleRange(minX, minY, maxX, maxY, graph.height, graph.width, rangeValuesI, pointBufferI, valueBufferI, false, lowerI, upperI);
                        }
                        refiningI = false;
                        break;
                    default:
                        break;
                }
                if (activeI)
                {
                    countI = sampleCountFor(modeI, countI);
                }
            }
            else
            {
                refiningI = false;
            }

            if (stopped) return;
            // J follows the same steps as F, using J's mode, count, cost, caches and outputs.
            if (functionJ != null && graphSettings.enableJ && activeJ)
            {
                switch (modeJ)
                {
                    case 0:
                    case 1:
                        if (costJ * countJ * 1 < elapsed)
                        {
                            samplesJ = GraphCalculator.sampleCurve(functionJ, minX, minY, maxX, maxY, countJ, true);
                            mappedJ = GraphCalculator.mapCurve(minX, maxX, samplesJ, functionJ);
                            if (countJ == 1000) {
                                refiningJ = false;
                            }
                        }
                        else
                        {
                            activeJ = false;
                        }
                        break;
                    case 2: {
                        int rowCount = countJ * graph.width / graph.height;
                        if (costJ * countJ * rowCount < elapsed)
                        {
                            pixelsJ = rangeSampler.sample(functionJ, minX, minY, maxX, maxY, countJ, rowCount, graph.height, graph.width);
                            if (countJ == 400)
                            {
                                refiningJ = false;
                            }
                        }
                        else
                        {
                            activeJ = false;
                        }
                        break;
                    }
                    case 3: {
                        int rowCount = countJ * graph.width / graph.height;
                        if (costJ * countJ * rowCount < elapsed)
                        {
                            gridJ = gridSampler.sample(functionJ, minX, minY, maxX, maxY, countJ, rowCount, graph.height, graph.width);
                            if (countJ == 400)
                            {
                                refiningJ = false;
                            }
                        }
                        else
                        {
                            activeJ = false;
                        }
                        break;
                    }
                    case 5:
                    case 6:
                        if (costJ * countJ * 1 < elapsed)
                        {
                            samplesJ = GraphCalculator.sampleCurve(functionJ, minX, minY, maxX, maxY, countJ, false);
                            mappedJ = GraphCalculator.mapCurveInRange(minX, maxX, minY, maxY, samplesJ, functionJ);
                            if (countJ == 1000)
                            {
                                refiningJ = false;
                            }
                        }
                        else
                        {
                            activeJ = false;
                        }
                        break;
                    case 7: {
                        int rowCount = countJ * graph.width / graph.height;
                        if (costJ * countJ * rowCount < elapsed)
                        {
                            pixelsJ = meshBuilder.sample(functionJ, minX, minY, maxX, maxY, countJ, rowCount, graph.height, graph.width, graphSettings.detail, cacheJ, extraCacheJ);
                            if (countJ == 400)
                            {
                                refiningJ = false;
                            }
                        }
                        else
                        {
                            activeJ = false;
                        }
                        break;
                    }
                    case 8: {
                        int rowCount = countJ * graph.width / graph.height;
                        if (costJ * countJ * rowCount < elapsed)
                        {
                            gridJ = lightingModel.sample(functionJ, minX, minY, maxX, maxY, countJ, rowCount, graph.height, graph.width);
                            if (countJ == 400)
                            {
                                refiningJ = false;
                            }
                        }
                        else
                        {
                            activeJ = false;
                        }
                        break;
                    }
                    case 9:
                        if (limitFunctionJ != null && !Double.isNaN(lowerJ) && !Double.isNaN(upperJ))
                        {
                            pixelsJ = GraphCalculator.sampleRange(minX, minY, maxX, maxY, graph.height, graph.width, rangeValuesJ, pointBufferJ, valueBufferJ, false, lowerJ, upperJ);
                        }
                        refiningJ = false;
                        break;
                    default:
                        break;
                }
                if (activeJ)
                {
                    countJ = sampleCountFor(modeJ, countJ);
                }
            }
            else
            {
                refiningJ = false;
            }
        }
    }

}
