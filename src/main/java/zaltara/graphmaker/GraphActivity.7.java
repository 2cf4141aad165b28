package zaltara.graphmaker;

import BridaLio.ConstantControllerGroup;
import RennoRa.Equations;
import ZendaTix.GraphFunction;
import ZendaTix.GraphSettings;
import SettingsPackage.SettingsListenerHost;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import androidx.drawerlayout.widget.DrawerLayout;
import calculation.GraphCalculator;

/**
 * The graph screen holds up to five equations, numbered 0 to 4. Each one keeps its label text, a
 * kind, parsed functions, and per-kind data: variable indexes, domains and sample buffers for kind
 * 9, and bounds and limits for kind 7.
 */
public class GraphActivity extends BaseActivity implements
        View.OnTouchListener,
        SettingsListenerHost.SettingsListener,
        Equations.EquationsListener,
        ConstantControllerGroup.ConstantListener {

    GraphFunction derivativeA;
    GraphFunction derivative0;
    GraphFunction derivative1;
    GraphFunction derivative2;
    GraphFunction derivative3;
    GraphFunction derivative4;
    double domainMin0;
    double domainMax0;
    double domainMin1;
    double zoomFactor0;
    double domainMax1;
    double zoomFactor1;
    double domainMin2;
    double zoomFactor2;
    double domainMax2;
    double zoomFactor3;
    double domainMin3;
    double zoomFactor4;
    public ConstantControllerGroup constantController;
    double domainMax3;
    double domainMin4;
    double domainMax4;
    double[] curveXValues;
    double[] curveYValues;
    double[] curveZValues;
    int stepSize;
    double[] parametricValuesD;
    double[] parametricValuesE;
    double[] samplesX;
    double[] samplesZ;
    Double[] bounds0;
    Double[] bounds1;
    Double[] bounds2;
    Double[] bounds3;
    int cursorIndex;
    Double[] bounds4;
    int graphMode;
    Double[] limits0;
    int mode2;
    Double[] limits1;
    int fabState;
    Double[] limits2;
    int cursorStepO;
    Double[] limits3;
    int variableIndex0;
    Double[] limits4;
    int variableIndex1;
    int variableIndex2;
    int variableIndex3;
    int variableIndex4;
    DrawerLayout drawerLayout;
    ViewGroup container;
    ViewGroup equationsDrawer;
    GraphFunction equation0Value;
    public Equations equations;
    GraphFunction eighthCurve;
    public GraphSettings graphSettings;
    GraphFunction equation2Value;
    GraphFunction equation3Value;
    /**
     * Each label starts as "=", the same text used when a returned equation is missing.
     */
    String axisLabelX = "=";
    String axisLabelY = "=";
    String axisLabelZ = "=";
    String axisLabelU = "=";
    String axisLabelV = "=";
    /**
     * The sample buffers start as empty arrays rather than null, so code can read their length
     * before any equation has been sampled.
     */
    double[] xValues = new double[0];
    double[] zValues = new double[0];
    double[] bufferX0 = new double[0];
    double[] bufferY0 = new double[0];
    double[] bufferZ0 = new double[0];
    double[] bufferA1 = new double[0];
    double[] bufferB1 = new double[0];
    double[] bufferC1 = new double[0];
    double[] bufferD1 = new double[0];
    double[] bufferE1 = new double[0];
    /**
     * NaN marks that no touch position is cached.
     */
    double cachedX = Double.NaN;
    double cachedY = Double.NaN;
    boolean touchLocked = false;
    /**
     * This is the number of points passed to computeSamplePoints for every kind 9 equation.
     */
    int sampleCount = 20001;
    boolean inSubScreen = false;

    /**
     * Recomputes the sample buffers of the equations of type 9 whose bit is set
     * in {@code samples} (bit 0 for equation 0 up to bit 4 for equation 4).
     */
    public void recalculateSamples(int samples) {
        // Equation 0
        if (cursorIndex == 9
                && equation0Value != null && derivative0 != null
                && (samples & 1) != 0) {
            // Sample points are computed over the stored domain with sampleCount points. Both
            // value buffers are then filled from the same points: the first with the equation and
            // its derivative in order with true, the second with the pair swapped and false.
            curveXValues = GraphCalculator.computeSamplePoints(equation0Value.expression, derivative0.expression, domainMin0, domainMax0, sampleCount);
            xValues = GraphCalculator.computeValues(domainMin0, domainMax0, curveXValues, equation0Value, derivative0, true);
            // The second buffer reuses curveXValues, so it has to be computed after the sample
            // points above, never before.
            bufferA1 = GraphCalculator.computeValues(domainMin0, domainMax0, curveXValues, derivative0, equation0Value, false);
        }
        // Equation 1
        if (graphMode == 9
                && eighthCurve != null && derivative1 != null
                && (samples & 2) != 0) {
            curveYValues = GraphCalculator.computeSamplePoints(eighthCurve.expression, derivative1.expression, domainMin1, domainMax1, sampleCount);
            zValues = GraphCalculator.computeValues(domainMin1, domainMax1, curveYValues, eighthCurve, derivative1, true);
            bufferB1 = GraphCalculator.computeValues(domainMin1, domainMax1, curveYValues, derivative1, eighthCurve, false);
        }
        // Equation 2
        if (mode2 == 9
                && equation2Value != null && derivative2 != null
                && (samples & 4) != 0) {
            curveZValues = GraphCalculator.computeSamplePoints(equation2Value.expression, derivative2.expression, domainMin2, domainMax2, sampleCount);
            bufferX0 = GraphCalculator.computeValues(domainMin2, domainMax2, curveZValues, equation2Value, derivative2, true);
            bufferC1 = GraphCalculator.computeValues(domainMin2, domainMax2, curveZValues, derivative2, equation2Value, false);
        }
        // Equation 3
        if (fabState == 9
                && equation3Value != null && derivative3 != null
                && (samples & 8) != 0) {
            parametricValuesD = GraphCalculator.computeSamplePoints(equation3Value.expression, derivative3.expression, domainMin3, domainMax3, sampleCount);
            bufferY0 = GraphCalculator.computeValues(domainMin3, domainMax3, parametricValuesD, equation3Value, derivative3, true);
            bufferD1 = GraphCalculator.computeValues(domainMin3, domainMax3, parametricValuesD, derivative3, equation3Value, false);
        }
        // Equation 4
        if (cursorStepO == 9
                && derivativeA != null && derivative4 != null
                && (samples & 0x10) != 0) {
            // For equation 4, the main function is held in derivativeA and its partner in
            // derivative4. The argument order therefore mirrors the other four blocks with those
            // two fields in place of the equation and derivative fields.
            parametricValuesE = GraphCalculator.computeSamplePoints(derivativeA.expression, derivative4.expression, domainMin4, domainMax4, sampleCount);
            bufferZ0 = GraphCalculator.computeValues(domainMin4, domainMax4, parametricValuesE, derivativeA, derivative4, true);
            bufferE1 = GraphCalculator.computeValues(domainMin4, domainMax4, parametricValuesE, derivative4, derivativeA, false);
        }
    }

    /**
     * A redraw request from the settings simply restarts the plot thread.
     */
    @Override
    public void onRedraw() { restartPlotThread(); }

    /**
     * Takes over an equation edited in the calculation screen: stores it, classifies
     * it, reparses all equations and redraws the graph.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // The cached touch coordinates are reset to NaN and the readout is refreshed before the
        // result code is checked. This happens on every return, even a cancelled one, so a stale
        // readout never survives the calculation screen.
        cachedX = Double.NaN;
        cachedY = Double.NaN;
        updateTouchReadout();
        // A resultCode of -1 is Activity.RESULT_OK. Any other result, or any other request code,
        // leaves the equations and graph state untouched.
        if (requestCode == 0 && resultCode == -1) {
            prepareEquationUpdate();
            String calculation = intent.getStringExtra("calculation");
            // If the extra is missing, the equation falls back to "=", the same text every axis
            // label starts with.
            if (calculation == null) {
                calculation = "=";
            }
            int eqNum = intent.getIntExtra("eqNum", 0);
            int type = intent.getIntExtra("type", 0);
            // The equation is stored in the Equations view first, whatever eqNum is. A value
            // outside 0 to 4 matches no branch below, yet the resampling, zoom reset and redraw
            // after the branches still run.
            equations.setEquation(calculation, eqNum);
            if (eqNum == 0) {
                axisLabelX = calculation;
                graphSettings.equationType0 = type;
                int kind = classifyEquation(calculation, 0);
                cursorIndex = kind;
                // Only kinds 1, 0, 6 and 5 carry a variable index. For any other kind,
                // variableIndex0 keeps its previous value.
                if (kind == 1 || kind == 0 || kind == 6 || kind == 5) {
                    variableIndex0 = variableIndexOf(axisLabelX, cursorIndex);
                }
                // All five equations are reparsed, not only the edited one. Each parse takes its
                // label together with that equation's current kind, and only one kind changed
                // above, so the others reuse their stored kinds.
                equation0Value = parseEquation(axisLabelX, cursorIndex);
                eighthCurve = parseEquation(axisLabelY, graphMode);
                equation2Value = parseEquation(axisLabelZ, mode2);
                equation3Value = parseEquation(axisLabelU, fabState);
                derivativeA = parseEquation(axisLabelV, cursorStepO);
                // Kind 9 equations need a derivative and a domain from their own label.
                // recalculateSamples skips an equation whose derivative is null, so these
                // assignments must come before the resampling.
                if (cursorIndex == 9) {
                    derivative0 = parseDerivative(axisLabelX);
                    domainMin0 = parseDomainMin(axisLabelX);
                    domainMax0 = parseDomainMax(axisLabelX);
                }
                if (graphMode == 9) {
                    derivative1 = parseDerivative(axisLabelY);
                    domainMin1 = parseDomainMin(axisLabelY);
                    domainMax1 = parseDomainMax(axisLabelY);
                }
                if (mode2 == 9) {
                    derivative2 = parseDerivative(axisLabelZ);
                    domainMin2 = parseDomainMin(axisLabelZ);
                    domainMax2 = parseDomainMax(axisLabelZ);
                }
                if (fabState == 9) {
                    derivative3 = parseDerivative(axisLabelU);
                    domainMin3 = parseDomainMin(axisLabelU);
                    domainMax3 = parseDomainMax(axisLabelU);
                }
                if (cursorStepO == 9) {
                    derivative4 = parseDerivative(axisLabelV);
                    domainMin4 = parseDomainMin(axisLabelV);
                    domainMax4 = parseDomainMax(axisLabelV);
                }
                // Kind 7 bounds and limits come from the function parsed just above, so they must
                // follow the parse. An equation that is no longer kind 7 keeps its old bounds and
                // limits arrays.
                if (cursorIndex == 7) {
                    bounds0 = computeBounds(equation0Value);
                    limits0 = computeLimits(equation0Value);
                }
                if (graphMode == 7) {
                    bounds1 = computeBounds(eighthCurve);
                    limits1 = computeLimits(eighthCurve);
                }
                if (mode2 == 7) {
                    bounds2 = computeBounds(equation2Value);
                    limits2 = computeLimits(equation2Value);
                }
                if (fabState == 7) {
                    bounds3 = computeBounds(equation3Value);
                    limits3 = computeLimits(equation3Value);
                }
                if (cursorStepO == 7) {
                    bounds4 = computeBounds(derivativeA);
                    limits4 = computeLimits(derivativeA);
                }
            } else if (eqNum == 1) {
                axisLabelY = calculation;
                graphSettings.equationType1 = type;
                int kind = classifyEquation(calculation, 1);
                graphMode = kind;
                if (kind == 1 || kind == 0 || kind == 6 || kind == 5) {
                    variableIndex1 = variableIndexOf(axisLabelY, graphMode);
                }
                equation0Value = parseEquation(axisLabelX, cursorIndex);
                eighthCurve = parseEquation(axisLabelY, graphMode);
                equation2Value = parseEquation(axisLabelZ, mode2);
                equation3Value = parseEquation(axisLabelU, fabState);
                derivativeA = parseEquation(axisLabelV, cursorStepO);
                if (cursorIndex == 9) {
                    derivative0 = parseDerivative(axisLabelX);
                    domainMin0 = parseDomainMin(axisLabelX);
                    domainMax0 = parseDomainMax(axisLabelX);
                }
                if (graphMode == 9) {
                    derivative1 = parseDerivative(axisLabelY);
                    domainMin1 = parseDomainMin(axisLabelY);
                    domainMax1 = parseDomainMax(axisLabelY);
                }
                if (mode2 == 9) {
                    derivative2 = parseDerivative(axisLabelZ);
                    domainMin2 = parseDomainMin(axisLabelZ);
                    domainMax2 = parseDomainMax(axisLabelZ);
                }
                if (fabState == 9) {
                    derivative3 = parseDerivative(axisLabelU);
                    domainMin3 = parseDomainMin(axisLabelU);
                    domainMax3 = parseDomainMax(axisLabelU);
                }
                if (cursorStepO == 9) {
                    derivative4 = parseDerivative(axisLabelV);
                    domainMin4 = parseDomainMin(axisLabelV);
                    domainMax4 = parseDomainMax(axisLabelV);
                }
                if (cursorIndex == 7) {
                    bounds0 = computeBounds(equation0Value);
                    limits0 = computeLimits(equation0Value);
                }
                if (graphMode == 7) {
                    bounds1 = computeBounds(eighthCurve);
                    limits1 = computeLimits(eighthCurve);
                }
                if (mode2 == 7) {
                    bounds2 = computeBounds(equation2Value);
                    limits2 = computeLimits(equation2Value);
                }
                if (fabState == 7) {
                    bounds3 = computeBounds(equation3Value);
                    limits3 = computeLimits(equation3Value);
                }
                if (cursorStepO == 7) {
                    bounds4 = computeBounds(derivativeA);
                    limits4 = computeLimits(derivativeA);
                }
            } else if (eqNum == 2) {
                axisLabelZ = calculation;
                graphSettings.equationType2 = type;
                int kind = classifyEquation(calculation, 2);
                mode2 = kind;
                if (kind == 1 || kind == 0 || kind == 6 || kind == 5) {
                    variableIndex2 = variableIndexOf(axisLabelZ, mode2);
                }
                equation0Value = parseEquation(axisLabelX, cursorIndex);
                eighthCurve = parseEquation(axisLabelY, graphMode);
                equation2Value = parseEquation(axisLabelZ, mode2);
                equation3Value = parseEquation(axisLabelU, fabState);
                derivativeA = parseEquation(axisLabelV, cursorStepO);
                if (cursorIndex == 9) {
                    derivative0 = parseDerivative(axisLabelX);
                    domainMin0 = parseDomainMin(axisLabelX);
                    domainMax0 = parseDomainMax(axisLabelX);
                }
                if (graphMode == 9) {
                    derivative1 = parseDerivative(axisLabelY);
                    domainMin1 = parseDomainMin(axisLabelY);
                    domainMax1 = parseDomainMax(axisLabelY);
                }
                if (mode2 == 9) {
                    derivative2 = parseDerivative(axisLabelZ);
                    domainMin2 = parseDomainMin(axisLabelZ);
                    domainMax2 = parseDomainMax(axisLabelZ);
                }
                if (fabState == 9) {
                    derivative3 = parseDerivative(axisLabelU);
                    domainMin3 = parseDomainMin(axisLabelU);
                    domainMax3 = parseDomainMax(axisLabelU);
                }
                if (cursorStepO == 9) {
                    derivative4 = parseDerivative(axisLabelV);
                    domainMin4 = parseDomainMin(axisLabelV);
                    domainMax4 = parseDomainMax(axisLabelV);
                }
                if (cursorIndex == 7) {
                    bounds0 = computeBounds(equation0Value);
                    limits0 = computeLimits(equation0Value);
                }
                if (graphMode == 7) {
                    bounds1 = computeBounds(eighthCurve);
                    limits1 = computeLimits(eighthCurve);
                }
                if (mode2 == 7) {
                    bounds2 = computeBounds(equation2Value);
                    limits2 = computeLimits(equation2Value);
                }
                if (fabState == 7) {
                    bounds3 = computeBounds(equation3Value);
                    limits3 = computeLimits(equation3Value);
                }
                if (cursorStepO == 7) {
                    bounds4 = computeBounds(derivativeA);
                    limits4 = computeLimits(derivativeA);
                }
            } else if (eqNum == 3) {
                axisLabelU = calculation;
                graphSettings.equationType3 = type;
                int kind = classifyEquation(calculation, 3);
                fabState = kind;
                if (kind == 1 || kind == 0 || kind == 6 || kind == 5) {
                    variableIndex3 = variableIndexOf(axisLabelU, fabState);
                }
                equation0Value = parseEquation(axisLabelX, cursorIndex);
                eighthCurve = parseEquation(axisLabelY, graphMode);
                equation2Value = parseEquation(axisLabelZ, mode2);
                equation3Value = parseEquation(axisLabelU, fabState);
                derivativeA = parseEquation(axisLabelV, cursorStepO);
                if (cursorIndex == 9) {
                    derivative0 = parseDerivative(axisLabelX);
                    domainMin0 = parseDomainMin(axisLabelX);
                    domainMax0 = parseDomainMax(axisLabelX);
                }
                if (graphMode == 9) {
                    derivative1 = parseDerivative(axisLabelY);
                    domainMin1 = parseDomainMin(axisLabelY);
                    domainMax1 = parseDomainMax(axisLabelY);
                }
                if (mode2 == 9) {
                    derivative2 = parseDerivative(axisLabelZ);
                    domainMin2 = parseDomainMin(axisLabelZ);
                    domainMax2 = parseDomainMax(axisLabelZ);
                }
                if (fabState == 9) {
                    derivative3 = parseDerivative(axisLabelU);
                    domainMin3 = parseDomainMin(axisLabelU);
                    domainMax3 = parseDomainMax(axisLabelU);
                }
                if (cursorStepO == 9) {
                    derivative4 = parseDerivative(axisLabelV);
                    domainMin4 = parseDomainMin(axisLabelV);
                    domainMax4 = parseDomainMax(axisLabelV);
                }
                if (cursorIndex == 7) {
                    bounds0 = computeBounds(equation0Value);
                    limits0 = computeLimits(equation0Value);
                }
                if (graphMode == 7) {
                    bounds1 = computeBounds(eighthCurve);
                    limits1 = computeLimits(eighthCurve);
                }
                if (mode2 == 7) {
                    bounds2 = computeBounds(equation2Value);
                    limits2 = computeLimits(equation2Value);
                }
                if (fabState == 7) {
                    bounds3 = computeBounds(equation3Value);
                    limits3 = computeLimits(equation3Value);
                }
                if (cursorStepO == 7) {
                    bounds4 = computeBounds(derivativeA);
                    limits4 = computeLimits(derivativeA);
                }
            } else if (eqNum == 4) {
                axisLabelV = calculation;
                graphSettings.equationType4 = type;
                int kind = classifyEquation(calculation, 4);
                cursorStepO = kind;
                if (kind == 1 || kind == 0 || kind == 6 || kind == 5) {
                    variableIndex4 = variableIndexOf(axisLabelV, cursorStepO);
                }
                equation0Value = parseEquation(axisLabelX, cursorIndex);
                eighthCurve = parseEquation(axisLabelY, graphMode);
                equation2Value = parseEquation(axisLabelZ, mode2);
                equation3Value = parseEquation(axisLabelU, fabState);
                derivativeA = parseEquation(axisLabelV, cursorStepO);
                if (cursorIndex == 9) {
                    derivative0 = parseDerivative(axisLabelX);
                    domainMin0 = parseDomainMin(axisLabelX);
                    domainMax0 = parseDomainMax(axisLabelX);
                }
                if (graphMode == 9) {
                    derivative1 = parseDerivative(axisLabelY);
                    domainMin1 = parseDomainMin(axisLabelY);
                    domainMax1 = parseDomainMax(axisLabelY);
                }
                if (mode2 == 9) {
                    derivative2 = parseDerivative(axisLabelZ);
                    domainMin2 = parseDomainMin(axisLabelZ);
                    domainMax2 = parseDomainMax(axisLabelZ);
                }
                if (fabState == 9) {
                    derivative3 = parseDerivative(axisLabelU);
                    domainMin3 = parseDomainMin(axisLabelU);
                    domainMax3 = parseDomainMax(axisLabelU);
                }
                if (cursorStepO == 9) {
                    derivative4 = parseDerivative(axisLabelV);
                    domainMin4 = parseDomainMin(axisLabelV);
                    domainMax4 = parseDomainMax(axisLabelV);
                }
                if (cursorIndex == 7) {
                    bounds0 = computeBounds(equation0Value);
                    limits0 = computeLimits(equation0Value);
                }
                if (graphMode == 7) {
                    bounds1 = computeBounds(eighthCurve);
                    limits1 = computeLimits(eighthCurve);
                }
                if (mode2 == 7) {
                    bounds2 = computeBounds(equation2Value);
                    limits2 = computeLimits(equation2Value);
                }
                if (fabState == 7) {
                    bounds3 = computeBounds(equation3Value);
                    limits3 = computeLimits(equation3Value);
                }
                if (cursorStepO == 7) {
                    bounds4 = computeBounds(derivativeA);
                    limits4 = computeLimits(derivativeA);
                }
            }
            // The mask 31 sets bits 0 through 4, so every equation of type 9 is resampled, not
            // just the edited one. This call reads the derivatives and domains parsed above, so it
            // must stay after all five branches.
            recalculateSamples(31);
            // The step size is recomputed after resampling, so it sees the new equations and
            // buffers.
            stepSize = computeStepSize();
            // Every zoom factor returns to 1.0 after any equation edit, not only the edited
            // equation's factor.
            zoomFactor0 = 1.0;
            zoomFactor1 = 1.0;
            zoomFactor2 = 1.0;
            zoomFactor3 = 1.0;
            zoomFactor4 = 1.0;
            updateWarningVisibility();
            // The graph is drawn once directly before the plot thread is restarted. An exception
            // from the restart is swallowed, so that drawing still stands.
            plotGraph();
            try {
                restartPlotThread();
            } catch (Exception ignored) {}
        }
    }

    @Override
    public void onBackPressed() {
        // Back closes the settings drawer first, then the equations drawer, then the side panel.
        // Only when none of those is open and constantController.canClose() returns true does the
        // activity handle back as usual. Otherwise the press is consumed with no effect here.
        if (drawerLayout.isDrawerOpen(container)) {
            drawerLayout.closeDrawer(container);
        } else if (drawerLayout.isDrawerOpen(equationsDrawer)) {
            drawerLayout.closeDrawer(equationsDrawer);
        } else if (inSubScreen) {
            hideSidePanel();
        } else if (constantController.canClose()) {
            super.onBackPressed();
        }
    }
}
