package zaltara.graphmaker;

import BridaLio.ConstantControllerGroup;
import RennoRa.Equations;
import ZendaTix.ExpressionChars;
import ZendaTix.Graph;
import ZendaTix.GraphEquation;
import ZendaTix.GraphFunction;
import ZendaTix.SimpleTextView;
import SettingsPackage.SettingsListenerHost;
import android.animation.ValueAnimator;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.drawerlayout.widget.DrawerLayout;
import evaluation.CurveEvaluator;
import helpers.GraphCalculator;
import helpers.PressFeedback;

public class GraphActivity extends BaseActivity implements View.OnTouchListener, SettingsListenerHost.SettingsListener, Equations.EquationsListener, ConstantControllerGroup.ConstantListener {
    GraphEquation gr4th;
    double dblAnimatedYDifference;
    GraphEquation gr0dth;
    double dblAnimatedXNegDiff;
    GraphEquation gr1dat;
    double dbl_startXMin2;
    GraphEquation var2nddat;
    double dbl_zoomLeft2;
    GraphEquation gr3rdXdat;
    double dbl_startYMin2;
    GraphEquation gr4thdat;
    double dbl_zoomRight2;
    double valueToDotSmallStartX;
    double valueToDotSmallEndX;
    double dbl_startXMin;
    double dbl_zoomLeft;
    double dbl_DarkLight;
    double dblGridRight;
    double dblGridBottom;
    double dblDrawRight;
    double dblDistBase;
    double dblGraph2Right;
    double[] valueToDotSmall;
    double[] arrBuffer4;
    double[] arrHighestBuffer;
    double[] arrTopBuffer;
    double[] arrNewBuffer;
    public Graph graph;
    double boundC;
    double boundD;
    CurveEvaluator selectedCurve;
    double boundE;
    double boundF;
    double cachedLowerValue;
    double cachedUpperValue;
    int intGraphMode;
    int intInvTrigMult;
    int int_graph_operation;
    int intMultiTouchRad;
    int intGraphMode2;
    public LinearLayout dropDownMenu;
    DrawerLayout drawerLayout;
    double dblMaxGraphX;
    View overlayView;
    double dblMaxGraphX2;
    ViewGroup equationsDrawer;
    View answersButton;
    GraphEquation gr0th;
    double dblMaxGraphY;
    SimpleTextView appTitleView;
    GraphEquation gr1st;
    double dblMaxGraphY2;
    public GraphFunction graphSettings;
    FrameLayout overlayFrame;
    GraphEquation gr2nd;
    double dblAnimatedGraphDifference;
    GraphEquation gr3rd;
    double dblAnimatedXDifference;
    double[] bufferA1 = new double[0];
    double[] bufferB1 = new double[0];
    boolean[] arrBooMultiTouch = new boolean[]{false, false, false, false, false};
    double dblSavedDotX = Double.NaN;
    double dblSavedDotY = Double.NaN;
    FlingRunnable animationTicker = new FlingRunnable();
    Handler handler = new Handler();
    boolean booAnimating3 = false;
    ValueAnimator animator = new ValueAnimator();
    int sampleCount = 20001;
    boolean inSubScreen = false;

    /**
     * Looks for the first visible graph that crosses the y-axis inside the current view and
     * stores the crossing point; both coordinates become NaN when none is found.
     * For parametric graphs (mode 9) the samples hold x/y pairs, one pair per parameter step.
     */
    public void findCrossing() {
        // Graphs are tried in order 1 to 5 and the first crossing found wins, so a later graph
        // only gets the dot when every earlier one has none. The y-axis must lie strictly inside
        // the view (boundC < 0 < boundE). Mode 4 is never searched.
        if (this.boundC < 0 && this.boundE > 0 && this.gr0th != null && this.intGraphMode != 4 && this.graphSettings.showGraph1) {
            CurveEvaluator curve = this.gr0th.curve;
            // In mode 9 the sample buffer alternates x and y, so index always points at an x value
            // and index + 1 at its y.
            if (this.intGraphMode == 9) {
                double[] samples = this.valueToDotSmall;
                CurveEvaluator partner = this.gr0dth.curve;
                double start = this.valueToDotSmallStartX;
                double end = this.valueToDotSmallEndX;
                // With 20001 samples there are 20000 intervals. For example, start 0 and end 10
                // give a step of 0.0005, so the pair at index 40 (sample 20) belongs to parameter
                // 0.01.
                double intervals = this.sampleCount - 1;
                double step = (end - start) / intervals;
                int index = 0;
                // The loop stops before the final pair, which is checked on its own after the
                // loop.
                while (index < samples.length - 2) {
                    // A sample that is exactly on the axis is taken directly, but only when its y
                    // and the next sample's y are both strictly inside the vertical range.
                    if (samples[index] == 0 && samples[index + 1] > this.boundD && samples[index + 1] < this.boundF && samples[index + 3] > this.boundD && samples[index + 3] < this.boundF) {
                        // index is even, so the integer division gives the exact sample number.
                        double position = index / 2;
                        this.dblSavedDotX = 0;
                        // The dot's y comes from the partner curve at the same parameter, not from
                        // the sample buffer.
                        this.dblSavedDotY = partner.evaluate(start + position * step, 0, 0);
                        updateTouchReadout();
                        return;
                    }
                    // A sign change in x between neighbouring samples brackets a crossing. Samples
                    // equal to zero are excluded here because the branch above handles them.
                    if ((samples[index] > 0 && samples[index + 2] < 0 || samples[index] < 0 && samples[index + 2] > 0) && samples[index + 1] > this.boundD && samples[index + 1] < this.boundF && samples[index + 3] > this.boundD && samples[index + 3] < this.boundF) {
                        double position = index / 2;
                        double nextPosition = (index + 2) / 2;
                        // The root is refined on the x curve between the two neighbouring
                        // parameter values and is a parameter, not a coordinate.
                        double root = GraphCalculator.findRoot(curve, position * step + start, nextPosition * step + start);
                        // A NaN root means no crossing was confirmed, so the scan carries on with
                        // the next pair.
                        if (!Double.isNaN(root)) {
                            this.dblSavedDotX = 0;
                            this.dblSavedDotY = partner.evaluate(root, 0, 0);
                            updateTouchReadout();
                            return;
                        }
                    }
                    index += 2;
                }
                // The last pair is at index length - 2. Its y is compared together with the y
                // before it, and its parameter is the range end.
                if (samples[samples.length - 2] == 0 && samples[samples.length - 3] > this.boundD && samples[samples.length - 3] < this.boundF && samples[samples.length - 1] > this.boundD && samples[samples.length - 1] < this.boundF) {
                    this.dblSavedDotX = 0;
                    this.dblSavedDotY = partner.evaluate(end, 0, 0);
                    updateTouchReadout();
                    return;
                }
            } else {
                // Outside mode 9 the search runs over the vertical range boundD..boundF, so the
                // root found is already the y coordinate of the crossing.
                double root = GraphCalculator.findRoot(applyTransform(curve, this.intGraphMode, false), this.boundD, this.boundF);
                if (!Double.isNaN(root)) {
                    this.dblSavedDotX = 0;
                    this.dblSavedDotY = root;
                    updateTouchReadout();
                    return;
                } else if ((this.intGraphMode == 7 || this.intGraphMode == 8) && this.graphSettings.showSecondBranch) {
                    root = GraphCalculator.findRoot(applyTransform(curve, this.intGraphMode, true), this.boundD, this.boundF);
                    if (!Double.isNaN(root)) {
                        this.dblSavedDotX = 0;
                        this.dblSavedDotY = root;
                        updateTouchReadout();
                        return;
                    }
                }
            }
        }
        // This block repeats the search for graph 2 with its own mode, buffer, partner curve and
        // parameter range.
        if (this.boundC < 0 && this.boundE > 0 && this.gr1st != null && this.intInvTrigMult != 4 && this.graphSettings.showGraph2) {
            CurveEvaluator curve = this.gr1st.curve;
            if (this.intInvTrigMult == 9) {
                double[] samples = this.arrBuffer4;
                CurveEvaluator partner = this.gr1dat.curve;
                double start = this.dbl_startXMin;
                double end = this.dbl_zoomLeft;
                double intervals = this.sampleCount - 1;
                double step = (end - start) / intervals;
                int index = 0;
                while (index < samples.length - 2) {
                    if (samples[index] == 0) {
                        if (samples[index + 1] > this.boundD && samples[index + 1] < this.boundF && samples[index + 3] > this.boundD && samples[index + 3] < this.boundF) {
                            double position = index / 2;
                            this.dblSavedDotX = 0;
                            this.dblSavedDotY = partner.evaluate(start + position * step, 0, 0);
                            updateTouchReadout();
                            return;
                        }
                    }
                    if (samples[index] > 0 && samples[index + 2] < 0 || samples[index] < 0 && samples[index + 2] > 0) {
                        if (samples[index + 1] > this.boundD && samples[index + 1] < this.boundF && samples[index + 3] > this.boundD && samples[index + 3] < this.boundF) {
                            double position = index / 2;
                            double nextPosition = (index + 2) / 2;
                            double root = GraphCalculator.findRoot(curve, position * step + start, nextPosition * step + start);
                            if (!Double.isNaN(root)) {
                                this.dblSavedDotX = 0;
                                this.dblSavedDotY = partner.evaluate(root, 0, 0);
                                updateTouchReadout();
                                return;
                            }
                        }
                    }
                    index += 2;
                }
                if (samples[samples.length - 2] == 0 && samples[samples.length - 3] > this.boundD && samples[samples.length - 3] < this.boundF && samples[samples.length - 1] > this.boundD && samples[samples.length - 1] < this.boundF) {
                    this.dblSavedDotX = 0;
                    this.dblSavedDotY = partner.evaluate(end, 0, 0);
                    updateTouchReadout();
                    return;
                }
            } else {
                double root = GraphCalculator.findRoot(applyTransform(curve, this.intInvTrigMult, false), this.boundD, this.boundF);
                if (!Double.isNaN(root)) {
                    this.dblSavedDotX = 0;
                    this.dblSavedDotY = root;
                    updateTouchReadout();
                    return;
                } else if ((this.intInvTrigMult == 7 || this.intInvTrigMult == 8) && this.graphSettings.showSecondBranch) {
                    root = GraphCalculator.findRoot(applyTransform(curve, this.intInvTrigMult, true), this.boundD, this.boundF);
                    if (!Double.isNaN(root)) {
                        this.dblSavedDotX = 0;
                        this.dblSavedDotY = root;
                        updateTouchReadout();
                        return;
                    }
                }
            }
        }
        // This block repeats the search for graph 3 with its own mode, buffer, partner curve and
        // parameter range.
        if (this.boundC < 0 && this.boundE > 0 && this.gr2nd != null && this.int_graph_operation != 4 && this.graphSettings.showGraph3) {
            CurveEvaluator curve = this.gr2nd.curve;
            if (this.int_graph_operation == 9) {
                double[] samples = this.arrHighestBuffer;
                CurveEvaluator partner = this.var2nddat.curve;
                double start = this.dbl_DarkLight;
                double end = this.dblGridRight;
                double intervals = this.sampleCount - 1;
                double step = (end - start) / intervals;
                int index = 0;
                while (index < samples.length - 2) {
                    if (samples[index] == 0) {
                        if (samples[index + 1] > this.boundD && samples[index + 1] < this.boundF && samples[index + 3] > this.boundD && samples[index + 3] < this.boundF) {
                            double position = index / 2;
                            this.dblSavedDotX = 0;
                            this.dblSavedDotY = partner.evaluate(start + position * step, 0, 0);
                            updateTouchReadout();
                            return;
                        }
                    }
                    if (samples[index] > 0 && samples[index + 2] < 0 || samples[index] < 0 && samples[index + 2] > 0) {
                        if (samples[index + 1] > this.boundD && samples[index + 1] < this.boundF && samples[index + 3] > this.boundD && samples[index + 3] < this.boundF) {
                            double position = index / 2;
                            double nextPosition = (index + 2) / 2;
                            double root = GraphCalculator.findRoot(curve, position * step + start, nextPosition * step + start);
                            if (!Double.isNaN(root)) {
                                this.dblSavedDotX = 0;
                                this.dblSavedDotY = partner.evaluate(root, 0, 0);
                                updateTouchReadout();
                                return;
                            }
                        }
                    }
                    index += 2;
                }
                if (samples[samples.length - 2] == 0 && samples[samples.length - 3] > this.boundD && samples[samples.length - 3] < this.boundF && samples[samples.length - 1] > this.boundD && samples[samples.length - 1] < this.boundF) {
                    this.dblSavedDotX = 0;
                    this.dblSavedDotY = partner.evaluate(end, 0, 0);
                    updateTouchReadout();
                    return;
                }
            } else {
                double root = GraphCalculator.findRoot(applyTransform(curve, this.int_graph_operation, false), this.boundD, this.boundF);
                if (!Double.isNaN(root)) {
                    this.dblSavedDotX = 0;
                    this.dblSavedDotY = root;
                    updateTouchReadout();
                    return;
                } else if ((this.int_graph_operation == 7 || this.int_graph_operation == 8) && this.graphSettings.showSecondBranch) {
                    root = GraphCalculator.findRoot(applyTransform(curve, this.int_graph_operation, true), this.boundD, this.boundF);
                    if (!Double.isNaN(root)) {
                        this.dblSavedDotX = 0;
                        this.dblSavedDotY = root;
                        updateTouchReadout();
                        return;
                    }
                }
            }
        }
        // This block repeats the search for graph 4 with its own mode, buffer, partner curve and
        // parameter range.
        if (this.boundC < 0 && this.boundE > 0 && this.gr3rd != null && this.intMultiTouchRad != 4 && this.graphSettings.showGraph4) {
            CurveEvaluator curve = this.gr3rd.curve;
            if (this.intMultiTouchRad == 9) {
                double[] samples = this.arrTopBuffer;
                CurveEvaluator partner = this.gr3rdXdat.curve;
                double start = this.dblGridBottom;
                double end = this.dblDrawRight;
                double intervals = this.sampleCount - 1;
                double step = (end - start) / intervals;
                int index = 0;
                while (index < samples.length - 2) {
                    if (samples[index] == 0) {
                        if (samples[index + 1] > this.boundD && samples[index + 1] < this.boundF && samples[index + 3] > this.boundD && samples[index + 3] < this.boundF) {
                            double position = index / 2;
                            this.dblSavedDotX = 0;
                            this.dblSavedDotY = partner.evaluate(start + position * step, 0, 0);
                            updateTouchReadout();
                            return;
                        }
                    }
                    if ((samples[index] > 0 && samples[index + 2] < 0 || samples[index] < 0 && samples[index + 2] > 0)) {
                        if (samples[index + 1] > this.boundD && samples[index + 1] < this.boundF && samples[index + 3] > this.boundD && samples[index + 3] < this.boundF) {
                            double position = index / 2;
                            double nextPosition = (index + 2) / 2;
                            double root = GraphCalculator.findRoot(curve, position * step + start, nextPosition * step + start);
                            if (!Double.isNaN(root)) {
                                this.dblSavedDotX = 0;
                                this.dblSavedDotY = partner.evaluate(root, 0, 0);
                                updateTouchReadout();
                                return;
                            }
                        }
                    }
                    index += 2;
                }
                if (samples[samples.length - 2] == 0 && samples[samples.length - 3] > this.boundD && samples[samples.length - 3] < this.boundF && samples[samples.length - 1] > this.boundD && samples[samples.length - 1] < this.boundF) {
                    this.dblSavedDotX = 0;
                    this.dblSavedDotY = partner.evaluate(end, 0, 0);
                    updateTouchReadout();
                    return;
                }
            } else {
                double root = GraphCalculator.findRoot(applyTransform(curve, this.intMultiTouchRad, false), this.boundD, this.boundF);
                if (!Double.isNaN(root)) {
                    this.dblSavedDotX = 0;
                    this.dblSavedDotY = root;
                    updateTouchReadout();
                    return;
                } else if (this.intMultiTouchRad == 7 || this.intMultiTouchRad == 8) {
                    if (this.graphSettings.showSecondBranch) {
                        root = GraphCalculator.findRoot(applyTransform(curve, this.intMultiTouchRad, true), this.boundD, this.boundF);
                        if (!Double.isNaN(root)) {
                            this.dblSavedDotX = 0;
                            this.dblSavedDotY = root;
                            updateTouchReadout();
                            return;
                        }
                    }
                }
            }
        }
        // This block repeats the search for graph 5 with its own mode, buffer, partner curve and
        // parameter range.
        if (this.boundC < 0 && this.boundE > 0 && this.gr4th != null && this.intGraphMode2 != 4 && this.graphSettings.showGraph5) {
            CurveEvaluator curve = this.gr4th.curve;
            if (this.intGraphMode2 == 9) {
                double[] samples = this.arrNewBuffer;
                CurveEvaluator partner = this.gr4thdat.curve;
                double start = this.dblDistBase;
                double end = this.dblGraph2Right;
                double intervals = this.sampleCount - 1;
                double step = (end - start) / intervals;
                int index = 0;
                while (index < samples.length - 2) {
                    if (samples[index] == 0) {
                        if (samples[index + 1] > this.boundD && samples[index + 1] < this.boundF && samples[index + 3] > this.boundD && samples[index + 3] < this.boundF) {
                            double position = index / 2;
                            this.dblSavedDotX = 0;
                            this.dblSavedDotY = partner.evaluate(start + position * step, 0, 0);
                            updateTouchReadout();
                            return;
                        }
                    }
                    if (samples[index] > 0 && samples[index + 2] < 0 || samples[index] < 0 && samples[index + 2] > 0) {
                        if (samples[index + 1] > this.boundD && samples[index + 1] < this.boundF && samples[index + 3] > this.boundD && samples[index + 3] < this.boundF) {
                            double position = index / 2;
                            double nextPosition = (index + 2) / 2;
                            double root = GraphCalculator.findRoot(curve, position * step + start, nextPosition * step + start);
                            if (!Double.isNaN(root)) {
                                this.dblSavedDotX = 0;
                                this.dblSavedDotY = partner.evaluate(root, 0, 0);
                                updateTouchReadout();
                                return;
                            }
                        }
                    }
                    index += 2;
                }
                if (samples[samples.length - 2] == 0 && samples[samples.length - 3] > this.boundD && samples[samples.length - 3] < this.boundF && samples[samples.length - 1] > this.boundD && samples[samples.length - 1] < this.boundF) {
                    this.dblSavedDotX = 0;
                    this.dblSavedDotY = partner.evaluate(end, 0, 0);
                    updateTouchReadout();
                    return;
                }
            } else {
                double root = GraphCalculator.findRoot(applyTransform(curve, this.intGraphMode2, false), this.boundD, this.boundF);
                if (!Double.isNaN(root)) {
                    this.dblSavedDotX = 0;
                    this.dblSavedDotY = root;
                    updateTouchReadout();
                    return;
                } else if ((this.intGraphMode2 == 7 || this.intGraphMode2 == 8) && this.graphSettings.showSecondBranch) {
                    root = GraphCalculator.findRoot(applyTransform(curve, this.intGraphMode2, true), this.boundD, this.boundF);
                    if (!Double.isNaN(root)) {
                        this.dblSavedDotX = 0;
                        this.dblSavedDotY = root;
                        updateTouchReadout();
                        return;
                    }
                }
            }
        }
        // When no graph crosses, both coordinates are set to NaN before the readout refreshes, so
        // a stale dot is never shown.
        this.dblSavedDotX = Double.NaN;
        this.dblSavedDotY = Double.NaN;
        updateTouchReadout();
    }

    /**
     * Captures the current bounds as the animation start and the offsets to the target bounds. The
     * animator value runs from 1 down to 0.
     */
    public void startAnimation() {
        // A call made while the animation is running is ignored, so its start point and offsets
        // stay fixed.
        if (!this.animator.isRunning()) {
            // Any pending fling tick is cancelled first, so the fling cannot move the bounds while
            // they are being captured.
            this.handler.removeCallbacks(this.animationTicker);
            this.booAnimating3 = false;
            this.dbl_startXMin2 = this.boundC;
            this.dbl_zoomLeft2 = this.boundE;
            this.dbl_startYMin2 = this.boundD;
            if (this.graphSettings.equalAxes) {
                Graph g = this.graph;
                // Keep the y range in the view's aspect ratio
                this.dbl_zoomRight2 = this.dbl_startYMin2 + (this.dbl_zoomLeft2 - this.dbl_startXMin2) * (double) g.viewHeight / (double) g.viewWidth;
            } else {
                this.dbl_zoomRight2 = this.boundF;
            }
            // Each difference is target minus start, so adding it scaled by a fraction between 0
            // and 1 gives a value between the start and the target.
            this.dblAnimatedGraphDifference = this.dblMaxGraphX - this.dbl_startXMin2;
            this.dblAnimatedXDifference = this.dblMaxGraphX2 - this.dbl_zoomLeft2;
            this.dblAnimatedYDifference = this.dblMaxGraphY - this.dbl_startYMin2;
            this.dblAnimatedXNegDiff = this.dblMaxGraphY2 - this.dbl_zoomRight2;

            this.animator.setFloatValues(1.0F, 0.0F);
            this.animator.start();
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent motion) {
        // While a side panel is open, a touch outside the drop-down menu closes the panel and
        // returns false without passing the event on.
        if (this.inSubScreen && ExpressionChars.isOutside(this.dropDownMenu, motion)) {
            hideSidePanel();
            return false;
        }

        // Touches near the small buttons are moved onto their centres to enlarge their touch areas
        int[] location = new int[2];
        this.overlayView.getLocationInWindow(location);
        float width = this.overlayView.getWidth();
        float height = this.overlayView.getHeight();
        // The overlay's zone reaches 1.4 times its width to the right and 1.4 times its height
        // downward. On the left it is bounded only by touchX > 0.
        float right = location[0] + width * 1.4F;
        float top = location[1];
        float bottom = location[1] + height * 1.4F;
        // The touch coordinates are read once before any setLocation call, so every later zone
        // test uses the original touch point.
        float touchX = motion.getX();
        float touchY = motion.getY();

        if (touchX > 0.0F && touchX < right && touchY > top && touchY < bottom) {
            motion.setLocation(location[0] + width * 0.5F, location[1] + height * 0.5F);
        }

        this.answersButton.getLocationInWindow(location);
        width = this.answersButton.getWidth();
        height = this.answersButton.getHeight();
        // The answers button zone extends 0.4 of its width to the left and runs to the right edge
        // of the overlay frame.
        float left = location[0] - 0.4F * width;
        right = this.overlayFrame.getWidth();
        top = location[1];
        bottom = location[1] + height * 1.4F;

        if (touchX > left && touchX < right && touchY > top && touchY < bottom) {
            motion.setLocation(location[0] + width * 0.5F, location[1] + height * 0.5F);
        }

        // The title is enlarged only when no side panel is open.
        if (!this.inSubScreen) {
            this.appTitleView.getLocationInWindow(location);
            width = this.appTitleView.getWidth();
            height = this.appTitleView.getHeight();
            left = location[0];
            right = location[0] + width;
            top = location[1];
            // The title zone grows downward only. Its horizontal extent matches the view.
            bottom = location[1] + 1.4F * height;
            if (touchX > left && touchX < right && touchY > top && touchY < bottom) {
                motion.setLocation(location[0] + width * 0.5F, location[1] + height * 0.5F);
            }
        }
        return super.dispatchTouchEvent(motion);
    }

    public void equationsPress(View view) {
        // Feedback plays before the drawer call.
        PressFeedback.play();
        this.drawerLayout.k(this.equationsDrawer);
    }
}
