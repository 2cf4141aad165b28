package zaltara.graphmaker;

import BridaLio.ConstantControllerGroup;
import RennoRa.Equations;
import ZendaTix.Graph;
import ZendaTix.GraphFunction;
import ZendaTix.GraphSettings;
import android.animation.ValueAnimator;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Handler;
import android.view.View;
import android.widget.LinearLayout;

import functions.AnimationStep;
import functions.CurveEvaluator;
import functions.FunctionAtValue;
import functions.Gradient;
import functions.Hessian;
import functions.ParametricSubstitution;
import functions.SecondaryTransform;
import helpers.AnalyticsSession;
import helpers.GraphCalculator;

//The Activity for the graphing window.
public class GraphActivity extends BaseActivity implements View.OnTouchListener, SettingsPackage.SettingsPanel.SettingsListener, Equations.EquationsListener, ConstantControllerGroup.ConstantListener
{

    public Bitmap graphBitmap;
    public Graph graph;
    public LinearLayout dropDownMenu;
    public GraphSettings graphSettings;
    View overlayView;
    CurveEvaluator selectedEvaluator;
    double traceValue;
    //graph mode of each of the five equations
    int cursorIndex;
    int graphMode;
    int mode2;
    int fabState;
    int cursorStepO;
    int cursorStepQ;
    //the five equations
    GraphFunction equation0Value;
    GraphFunction eighthCurve;
    GraphFunction equation2Value;
    GraphFunction equation3Value;
    GraphFunction derivativeA;
    //second functions of the equations in mode 9
    GraphFunction derivative0;
    GraphFunction derivative1;
    GraphFunction derivative2;
    GraphFunction derivative3;
    GraphFunction derivative4;
    double domainMin0;
    double domainMax0;
    double domainMin1;
    double domainMax1;
    double domainMin2;
    double domainMax2;
    double domainMin3;
    double domainMax3;
    double domainMin4;
    double domainMax4;
    double[] curveXValues;
    double[] curveYValues;
    double[] curveZValues;
    double[] parametricValuesD;
    double[] parametricValuesE;
    double boundC, boundD, boundE, boundF;
    double minX2, maxX2, minY, maxY;
    double cursorScale, cursorOffsetZ, deltaY4, deltaY5;
    double startXMin, fourthCurveScale, fifthCurveScale, sixthCurveScale;
    double[] bufferA1 = new double[0];
    double[] bufferB1 = new double[0];
    /**
     * NaN means no point is currently selected. The readout methods are called with NaN to clear
     * it.
     */
    double cachedX = Double.NaN;
    double cachedY = Double.NaN;
    FlingRunnable animationTicker = new FlingRunnable();
    Handler handler = new Handler();
    boolean animating3 = false;
    ValueAnimator animator = new ValueAnimator();
    boolean inSubScreen = false;

    /**
     * Searches pairs of visible equations for one intersection and stores it in cachedX and
     * cachedY. Only the first intersection found is kept, with pairs tried in order (0,1), (0,2) …
     * (3,4).
     */
    public void findIntersections()
    {
        final double[][] curveIntersectionValues = new double[5][];
        final boolean[] hasIndependentVar = {false, false, false, false, false};
        final boolean[] derivativeCheck = {false, false, false, false, false};
        final CurveEvaluator[] curves = new CurveEvaluator[5];
        final CurveEvaluator[] derivatives = new CurveEvaluator[5];
        final double[] domainMins = new double[5];
        final double[] domainMaxs = new double[5];
        final double[][] curveValues = new double[5][];
        //build the evaluated function of each visible equation according to its graph mode
        if (equation0Value != null && graphSettings.showEquation0)
        {
            switch (cursorIndex)
            {
                case 0:
                case 1:
                    curves[0] = new FunctionAtValue(equation0Value.clone().evaluator, new Gradient());
                    break;
                case 4:
                    curves[0] = null;
                    break;
                case 5:
                case 6:
                {
                    curves[0] = new FunctionAtValue(equation0Value.clone().evaluator, new SecondaryTransform());
                    break;
                }
                case 9:
                {
                    // Mode 9 assumes derivative0 is set. A null second function here would throw.
                    curves[0] = equation0Value.clone().evaluator;
                    derivatives[0] = derivative0.clone().evaluator;
                    domainMins[0] = domainMin0;
                    domainMaxs[0] = domainMax0;
                    curveValues[0] = curveXValues;
                    break;
                }
                default:
                    curves[0] = equation0Value.clone().evaluator;
            }
        } else
        {
            curves[0] = null;
        }
        if (eighthCurve != null && graphSettings.showEquation1)
        {
            switch (graphMode)
            {
                case 0:
                case 1:
                    curves[1] = new FunctionAtValue(eighthCurve.clone().evaluator, new Gradient());
                    break;
                case 4:
                    curves[1] = null;
                    break;
                case 5:
                case 6:
                {
                    curves[1] = new FunctionAtValue(eighthCurve.clone().evaluator, new SecondaryTransform());
                    break;
                }
                case 9:
                {
                    curves[1] = eighthCurve.clone().evaluator;
                    derivatives[1] = derivative1.clone().evaluator;
                    domainMins[1] = domainMin1;
                    domainMaxs[1] = domainMax1;
                    curveValues[1] = curveYValues;
                    break;
                }
                default:
                    curves[1] = eighthCurve.clone().evaluator;
            }
        } else
        {
            curves[1] = null;
        }
        if (equation2Value != null && graphSettings.showEquation2)
        {
            switch (mode2)
            {
                case 0:
                case 1:
                    curves[2] = new FunctionAtValue(equation2Value.clone().evaluator, new Gradient());
                    break;
                case 4:
                    curves[2] = null;
                    break;
                case 5:
                case 6:
                {
                    curves[2] = new FunctionAtValue(equation2Value.clone().evaluator, new SecondaryTransform());
                    break;
                }
                case 9:
                {
                    curves[2] = equation2Value.clone().evaluator;
                    derivatives[2] = derivative2.clone().evaluator;
                    domainMins[2] = domainMin2;
                    domainMaxs[2] = domainMax2;
                    curveValues[2] = curveZValues;
                    break;
                }
                default:
                    curves[2] = equation2Value.clone().evaluator;
            }
        } else
        {
            curves[2] = null;
        }
        if (equation3Value != null && graphSettings.showEquation3)
        {
            switch (fabState)
            {
                case 0:
                case 1:
                    curves[3] = new FunctionAtValue(equation3Value.clone().evaluator, new Gradient());
                    break;
                case 4:
                    curves[3] = null;
                    break;
                case 5:
                case 6:
                {
                    curves[3] = new FunctionAtValue(equation3Value.clone().evaluator, new SecondaryTransform());
                    break;
                }
                case 9:
                {
                    curves[3] = equation3Value.clone().evaluator;
                    derivatives[3] = derivative3.clone().evaluator;
                    domainMins[3] = domainMin3;
                    domainMaxs[3] = domainMax3;
                    curveValues[3] = parametricValuesD;
                    break;
                }
                default:
                    curves[3] = equation3Value.clone().evaluator;
            }
        } else
        {
            curves[3] = null;
        }
        if (derivativeA != null && graphSettings.showEquation4)
        {
            switch (cursorStepO)
            {
                case 0:
                case 1:
                    curves[4] = new FunctionAtValue(derivativeA.clone().evaluator, new Gradient());
                    break;
                case 4:
                    curves[4] = null;
                    break;
                case 5:
                case 6:
                {
                    curves[4] = new FunctionAtValue(derivativeA.clone().evaluator, new SecondaryTransform());
                    break;
                }
                case 9:
                {
                    curves[4] = derivativeA.clone().evaluator;
                    derivatives[4] = derivative4.clone().evaluator;
                    domainMins[4] = domainMin4;
                    domainMaxs[4] = domainMax4;
                    curveValues[4] = parametricValuesE;
                    break;
                }
                default:
                    curves[4] = derivativeA.clone().evaluator;
            }
        } else
        {
            curves[4] = null;
        }
        // Modes 7 and 8 are flagged so the calculator treats that curve as a function of the other
        // variable.
        if (cursorIndex == 7 || cursorIndex == 8)
        {
            hasIndependentVar[0] = true;
        }
        if (graphMode == 7 || graphMode == 8)
        {
            hasIndependentVar[1] = true;
        }
        if (mode2 == 7 || mode2 == 8)
        {
            hasIndependentVar[2] = true;
        }
        if (fabState == 7 || fabState == 8)
        {
            hasIndependentVar[3] = true;
        }
        if (cursorStepO == 7 || cursorStepO == 8)
        {
            hasIndependentVar[4] = true;
        }
        // Mode 9 curves are parametric and follow a separate intersection path below.
        if (cursorIndex == 9)
        {
            derivativeCheck[0] = true;
        }
        if (graphMode == 9)
        {
            derivativeCheck[1] = true;
        }
        if (mode2 == 9)
        {
            derivativeCheck[2] = true;
        }
        if (fabState == 9)
        {
            derivativeCheck[3] = true;
        }
        if (cursorStepO == 9)
        {
            derivativeCheck[4] = true;
        }
        boolean found = false;
        // Each unordered pair is visited once because k starts after i.
        for (int i = 0; i < 5; i++)
        {
            for (int k = i + 1; k < 5; k++)
            {
                if (curves[i] != null && curves[k] != null)
                {
                    // A parametric curve is sampled only the first time it appears in a pair. The
                    // result is cached in curveIntersectionValues and reused for its later pairs.
                    if (derivativeCheck[i] && curveIntersectionValues[i] == null)
                    {
                        curveIntersectionValues[i] = GraphCalculator.sampleParametricCurve(
                                curves[i], derivatives[i], domainMins[i], domainMaxs[i], boundC, boundD, boundE, boundF, curveValues[i]
                        );
                    }
                    if (derivativeCheck[k] && curveIntersectionValues[k] == null)
                    {
                        curveIntersectionValues[k] = GraphCalculator.sampleParametricCurve(
                                curves[k], derivatives[k], domainMins[k], domainMaxs[k], boundC, boundD, boundE, boundF, curveValues[k]
                        );
                    }
                    // Index 0 of the result says whether a candidate exists. Indices 1 and 2 are
                    // the per-curve flags passed on to the estimating and composing calls.
                    boolean[] searchSettings = GraphCalculator.findIntersectionCandidate(
                            curves[i], curves[k], hasIndependentVar[i], hasIndependentVar[k],
                            graphSettings.intersectionAccuracy, boundC, boundD, boundE, boundF,
                            derivativeCheck[i], derivativeCheck[k], curveIntersectionValues[i], curveIntersectionValues[k]
                    );
                    if (searchSettings[0])
                    {
                        // With no parametric curve, the Newton estimate is only accepted after
                        // verifyIntersection confirms it. A failed check moves on to the next
                        // pair.
                        if (!derivativeCheck[i] && !derivativeCheck[k])
                        {
                            double[] newtonSeed = GraphCalculator.estimateIntersection(
                                    curves[i], curves[k], hasIndependentVar[i], hasIndependentVar[k], searchSettings[1], searchSettings[2],
                                    boundC, boundD, boundE, boundF
                            );
                            if (GraphCalculator.verifyIntersection(
                                    curves[i], curves[k], hasIndependentVar[i], hasIndependentVar[k], searchSettings[1],
                                    searchSettings[2], newtonSeed[0], newtonSeed[1]
                            ))
                            {
                                cachedX = newtonSeed[0];
                                cachedY = newtonSeed[1];
                                found = true;
                                break;
                            }
                        } else
                        {
                            // When a parametric curve is involved, the result is accepted without
                            // the verification step.
                            double[] newtonSeed;
                            if (derivativeCheck[i] && derivativeCheck[k])
                            {
                                newtonSeed = GraphCalculator.intersectParametricCurves(
                                        curves[i], derivatives[i], curveIntersectionValues[i],
                                        curves[k], derivatives[k], curveIntersectionValues[k]
                                );
                            } else if (derivativeCheck[i])
                            {
                                // The ordinary curve is composed with the parametric one, so the
                                // intersection becomes a search along the parametric curve alone.
                                CurveEvaluator loopFunction;
                                if (hasIndependentVar[k])
                                {
                                    loopFunction = curves[k].compose(
                                            new ParametricSubstitution(
                                                    curves[i], derivatives[i], searchSettings[2]
                                            ),
                                            new AnimationStep(
                                                    derivatives[i], curves[i],
                                                    searchSettings[2]
                                            ),
                                            new Hessian()
                                    );
                                } else
                                {
                                    loopFunction = curves[k].compose(curves[i], derivatives[i], new Hessian());
                                }
                                // Reads entries 4 and 5 of the sampled array, so
                                // sampleParametricCurve must return at least six values.
                                newtonSeed = GraphCalculator.intersectWithParametric(
                                        loopFunction,
                                        curveIntersectionValues[i][4], curveIntersectionValues[i][5], curves[i], derivatives[i]
                                );
                            } else
                            {
                                CurveEvaluator loopFunction;
                                if (hasIndependentVar[i])
                                {
                                    loopFunction = curves[i].compose(
                                            new ParametricSubstitution(
                                                    curves[k], derivatives[k], searchSettings[1]
                                            ),
                                            new AnimationStep(
                                                    derivatives[k], curves[k], searchSettings[1]
                                            ),
                                            new Hessian()
                                    );
                                } else
                                {
                                    loopFunction = curves[i].compose(curves[k], derivatives[k], new Hessian());
                                }
                                // Same as the branch above with the roles of i and k swapped, so
                                // index k supplies the sampled range.
                                newtonSeed = GraphCalculator.intersectWithParametric(
                                        loopFunction,
                                        curveIntersectionValues[k][4], curveIntersectionValues[k][5], curves[k], derivatives[k]
                                );
                            }
                            cachedX = newtonSeed[0];
                            cachedY = newtonSeed[1];
                            found = true;
                            break;
                        }
                    }
                }
            }
            // The inner break leaves only the k loop, so the outer loop needs its own break.
            if (found)
            {
                break;
            }
        }
        if (found)
        {
            // Coordinates within 1e-50 of zero are snapped to exactly 0. For example, 3e-60
            // becomes 0, so the readout does not show a tiny exponent.
            if (cachedX < 1e-50 && cachedX > -1e-50)
            {
                cachedX = 0;
            }
            if (cachedY < 1e-50 && cachedY > -1e-50)
            {
                cachedY = 0;
            }
            updateTouchReadout();
        } else
        {
            // NaN marks that no intersection exists, and the readout is still refreshed so an old
            // point is cleared.
            cachedX = Double.NaN;
            cachedY = Double.NaN;
            updateTouchReadout();
        }
    }

    /**
     * Tries the visible equations in order 0 to 4 and stops at the first one for which
     * findRootInRange succeeds. Because of short-circuiting, later equations are not evaluated
     * once one succeeds.
     */
    public void updateSelection()
    {
        // A missing second function is passed as null instead of dereferencing it. Mode 4
        // equations are skipped entirely.
        if (equation0Value != null && cursorIndex != 4 && graphSettings.showEquation0 && findRootInRange(cursorIndex, equation0Value.evaluator, derivative0 == null ? null : derivative0.evaluator, domainMin0, domainMax0, curveXValues))
        {
            updateTouchReadout();
        } else if (eighthCurve != null && graphMode != 4 && graphSettings.showEquation1 && findRootInRange(graphMode, eighthCurve.evaluator, derivative1 == null ? null : derivative1.evaluator, domainMin1, domainMax1, curveYValues))
        {
            updateTouchReadout();
        } else if (equation2Value != null && mode2 != 4 && graphSettings.showEquation2 && findRootInRange(mode2, equation2Value.evaluator, derivative2 == null ? null : derivative2.evaluator, domainMin2, domainMax2, curveZValues))
        {
            updateTouchReadout();
        } else if (equation3Value != null && fabState != 4 && graphSettings.showEquation3 && findRootInRange(fabState, equation3Value.evaluator, derivative3 == null ? null : derivative3.evaluator, domainMin3, domainMax3, parametricValuesD))
        {
            updateTouchReadout();
        } else if (derivativeA != null && cursorStepO != 4 && graphSettings.showEquation4 && findRootInRange(cursorStepO, derivativeA.evaluator, derivative4 == null ? null : derivative4.evaluator, domainMin4, domainMax4, parametricValuesE))
        {
            updateTouchReadout();
        } else
        {
            // If no equation yields a point, the cached point is set to NaN so the readout shows
            // nothing.
            cachedX = Double.NaN;
            cachedY = Double.NaN;
            updateTouchReadout();
        }
    }

    //shows the dropdown settings panel, does not change the settings
    public void showSettingsPanel()
    {
        // Marks that a sub-screen is open before the panel becomes visible.
        inSubScreen = true;
        // The panel's top is placed just below the title. Its y is the action bar's y plus the
        // title's y within it plus the title's height.
        dropDownMenu.setY(findViewById(R.id.action_bar).getY() + findViewById(R.id.appTitile).getY() + findViewById(R.id.appTitile).getHeight());
        dropDownMenu.setX(findViewById(R.id.appTitile).getX());
        dropDownMenu.setVisibility(View.VISIBLE);
    }

    //starts a new thread to save a bitmap of the graph when external storage is mounted
    public void saveBitmap()
    {
        // The event is recorded even when the save is skipped because storage is not mounted.
        AnalyticsSession.recordEvent();
        String state = Environment.getExternalStorageState();
        // Without mounted external storage nothing is saved and no message is given.
        if (Environment.MEDIA_MOUNTED.equals(state))
        {
            // The bitmap is captured on the calling thread before the background thread starts.
            // Only the write happens off that thread.
            SaveBitmapThread currentThread = new SaveBitmapThread(captureGraphBitmap());
            currentThread.start();
        }
    }

    /**
     * Offers a touch selection to the visible equations in order and stops at the first one that
     * accepts it.
     */
    public void selectNearestPoints()
    {
        //keeps the last assigned mode 9 function for the following equations
        CurveEvaluator secondFunction = null;
        // secondFunction is declared outside the blocks, so a mode 9 second function stays
        // assigned for the equations checked after it.
        if (equation0Value != null && cursorIndex != 4 && graphSettings.showEquation0)
        {
            if (cursorIndex == 9)
            {
                secondFunction = derivative0.evaluator;
            }
            if (
                    selectNearestPoint(
                            cursorIndex, equation0Value.evaluator, secondFunction,
                            curveXValues, domainMin0, domainMax0
                    )
                    )
            {
                return;
            }
        }
        if (eighthCurve != null && graphMode != 4 && graphSettings.showEquation1)
        {
            if (graphMode == 9)
            {
                secondFunction = derivative1.evaluator;
            }
            if (
                    selectNearestPoint(
                            graphMode, eighthCurve.evaluator, secondFunction,
                            curveYValues, domainMin1, domainMax1
                    )
                    )
            {
                return;
            }
        }
        if (equation2Value != null && mode2 != 4 && graphSettings.showEquation2)
        {
            if (mode2 == 9)
            {
                secondFunction = derivative2.evaluator;
            }
            if (
                    selectNearestPoint(
                            mode2, equation2Value.evaluator, secondFunction,
                            curveZValues, domainMin2, domainMax2
                    )
                    )
            {
                return;
            }
        }
        if (equation3Value != null && fabState != 4 && graphSettings.showEquation3)
        {
            if (fabState == 9)
            {
                secondFunction = derivative3.evaluator;
            }
            if (
                    selectNearestPoint(
                            fabState, equation3Value.evaluator, secondFunction,
                            parametricValuesD, domainMin3, domainMax3
                    )
                    )
            {
                return;
            }
        }
        if (derivativeA != null && cursorStepO != 4 && graphSettings.showEquation4)
        {
            // Equation 4 is last, so its result is not needed to stop early.
            selectNearestPoint(
                    cursorStepO, derivativeA.evaluator, cursorStepO == 9 ? derivative4.evaluator : secondFunction,
                    parametricValuesE, domainMin4, domainMax4
            );
        }
    }

    //begins the animation for the zoom function
    public void startZoomAnimation()
    {
        // A zoom request while the animator is already running is ignored, so the animation's
        // start and target are never replaced halfway through.
        if (!animator.isRunning())
        {
            // Any pending fling tick is cancelled so it cannot move the view while the zoom runs.
            handler.removeCallbacks(animationTicker);
            animating3 = false;
            // With a fixed aspect ratio, the y range is derived from the default x minimum scaled
            // by height over width, then mirrored. For example, x min -10 with a height of 800 and
            // a width of 400 gives y from -20 to 20. The default y settings are not used in this
            // case.
            if (graphSettings.keepAspectRatio)
            {
                startXMin = graphSettings.defaultXMin;
                fourthCurveScale = graphSettings.defaultXMax;
                fifthCurveScale = startXMin * (double) graph.graphHeight / (double) graph.graphWidth;
                sixthCurveScale = -fifthCurveScale;
            } else
            {
                startXMin = graphSettings.defaultXMin;
                fourthCurveScale = graphSettings.defaultXMax;
                fifthCurveScale = graphSettings.defaultYMin;
                sixthCurveScale = graphSettings.defaultYMax;
            }
            // Each delta is the current bound minus its target. Target plus delta times 1 is
            // therefore the current view, and times 0 is the target, matching the animator's 1 to
            // 0 range.
            cursorScale = minX2 - startXMin;
            cursorOffsetZ = maxX2 - fourthCurveScale;
            deltaY4 = minY - fifthCurveScale;
            deltaY5 = maxY - sixthCurveScale;
            animator.setFloatValues(1.0f, 0.0f);
            animator.start();
        }
    }

}
