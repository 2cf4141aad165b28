package zaltara.graphmaker;

import BridaLio.ConstantControllerGroup;
import RennoRa.Equations;
import ZendaTix.Graph;
import ZendaTix.GraphSettings;
import SettingsPackage.SettingsListenerHost;
import analytics.AnalyticsSession;
import analytics.GraphCalculator;
import android.graphics.Bitmap;
import android.view.View;

import expression.ConstantValue;
import expression.CurveEvaluator;
import expression.FunctionAtValue;
import expression.Hessian;
import expression.InputVariable;

public class GraphActivity extends BaseActivity implements View.OnTouchListener, SettingsListenerHost.SettingsListener, Equations.EquationsListener, ConstantControllerGroup.ConstantListener {

    //Global variables
    public Graph graph;
    public GraphSettings graphSettings;
    public Bitmap graphBitmap;

    //Variables used during user interactions.
    double scaleFactor, range, anchorY;
    double rangeStep, xStep, yStep, anchorX;
    double minX, maxX;
    double minX2, maxX2;
    int pendingMode; //Passed negated to GraphCalculator.round when stepping to a new value
    double[] sampleValues, bufferA1 = new double[0], bufferD1 = new double[0];

    //Other variables used during user interactions.
    boolean[] buttonStates = { false, false, false, false, false };

    //function gives the curve's value, inverseFunction maps back to the x coordinate.
    CurveEvaluator function, inverseFunction;
    /**
     * NaN until a point has been traced; the seekers read these as the current position.
     */
    double cachedX = Double.NaN, cachedY = Double.NaN;
    int mode = 5; //5: nothing to step along
    View overlayView;

    public class FabLongClickListener implements View.OnLongClickListener {
        @Override
        public boolean onLongClick(View v) {
            //Only the FAB that belongs to the current graph type reacts.
            switch (graphSettings.graphType) {
                // Returning true consumes the long click so no normal click follows; other buttons
                // return false and keep their default handling.
                case 0: if (v.getId() == R.id.fab)  { toggleFabMenu(); return true; } break;
                case 1: if (v.getId() == R.id.fab1) { toggleFabMenu(); return true; } break;
                case 2: if (v.getId() == R.id.fab2) { toggleFabMenu(); return true; } break;
            }
            return false;
        }
    }

    /**
     * Moves the traced point up to the next rounded y value that lies one yStep above it, using
     * the method that fits the current mode.
     */
    public class MaximumSeeker implements View.OnClickListener {
        double limit; //Target output value

        //Steps left while the curve rises, until it reaches the limit.
        public void searchLeft() {
            // lastX and lastY start at the current point so the first bracket passed to findRoot
            // is [x, cachedX].
            double lastX = cachedX, x = cachedX - xStep, lastY = cachedY, y = function.evaluate(x, 0.0, 0.0);
            for(;;) {
                if (y >= limit) {
                    // The crossing of f with the limit lies between x and lastX, given low to
                    // high. A NaN root leaves the point where it was.
                    double root = GraphCalculator.findRoot(new FunctionAtValue(function, new ConstantValue(limit)), x, lastX);
                    if (!Double.isNaN(root)) {
                        cachedX = root;
                        cachedY = limit;
                        updateTouchReadout();
                    }
                    return;
                }
                // A sample no higher than the previous one means the curve stopped rising before
                // the limit, so the search ends without moving.
                if (y <= lastY) return;
                // The search gives up ten visible widths to the left of the view.
                if (x < minX2 - (maxX2 - minX2) * 10.0) break;
                lastY = y;
                lastX = x;
                x = x - xStep;
                y = function.evaluate(x, 0.0, 0.0);
            }
        }

        //Steps right while the curve rises, until it reaches the limit.
        public void searchRight() {
            double lastX = cachedX, x = xStep + cachedX, lastY = cachedY, y = function.evaluate(x, 0.0, 0.0);
            for(;;) {
                if (y >= limit) {
                    double root = GraphCalculator.findRoot(new FunctionAtValue(function, new ConstantValue(limit)), lastX, x);
                    if (!Double.isNaN(root)) {
                        cachedX = root;
                        cachedY = limit;
                        updateTouchReadout();
                    }
                    return;
                }
                if (y <= lastY) return;
                if (x > maxX2 + (maxX2 - minX2) * 10.0) break;
                // The next sample is evaluated before the shift so lastX and lastY always trail x
                // and y by one step.
                double nextX = xStep + x;
                double nextY = function.evaluate(nextX, 0.0, 0.0);
                lastY = y;
                y = nextY;
                lastX = x;
                x = nextX;
            }
        }

        @Override
        public void onClick(View v) {
            // Mode 5 means there is no curve to step along, so the press is ignored and not
            // recorded.
            if (mode == 5) return;
            AnalyticsSession.recordInteraction();
            switch (mode) {
                case 0: { //Step up along y = f(x)
                    // The target is rounded using pendingMode negated. For example, cachedY 1.37
                    // and yStep 0.5 give 1.87 before rounding.
                    limit = GraphCalculator.round(cachedY + yStep, -pendingMode);
                    // Sample a tenth of a step on each side to find which side rises. At a local
                    // peak or in a flat region neither test holds and nothing moves.
                    double lastX = cachedX - xStep * 0.1, lastY = function.evaluate(lastX, 0.0, 0.0);
                    double nextX = cachedX + xStep * 0.1, nextY = function.evaluate(nextX, 0.0, 0.0);
                    if (nextY > cachedY && nextY > lastY) {
                        searchRight();
                    }
                    else if (lastY > cachedY && lastY > nextY) {
                        searchLeft();
                    }
                    break;
                }
                case 1: { //Step up along x = f(y)
                    double y0 = GraphCalculator.round(cachedY + yStep, -pendingMode);
                    // x = f(y) gives one x for each y, so the new point comes from a direct
                    // evaluation with no search.
                    double x1 = inverseFunction.evaluate(0.0, y0, 0.0);
                    // The point is kept unchanged when either value is NaN, so the readout never
                    // shows an undefined position.
                    if (!Double.isNaN(x1) && !Double.isNaN(y0)) {
                        cachedX = x1;
                        cachedY = y0;
                        updateTouchReadout();
                    }
                    break;
                }
                case 2: { //Step up along a parametric curve
                    double t = anchorX;
                    double lastY = cachedY;
                    limit = GraphCalculator.round(cachedY + yStep, -pendingMode);
                    // A tenth of a step ahead in t shows whether increasing t raises y, which
                    // decides the direction of the walk in t.
                    boolean forward = function.evaluate(anchorX + rangeStep * 0.1, 0.0, 0.0) > cachedY;
                    for(;;) {
                        double nextT;
                        if (forward) {
                            nextT = rangeStep + t;
                        } else {
                            nextT = t - rangeStep;
                        }
                        double y = function.evaluate(nextT, 0.0, 0.0);
                        // The first sample at or above the limit brackets the crossing between t
                        // and nextT, ordered low to high for the root finder.
                        if (y >= limit) {
                            double root;
                            if (forward) {
                                root = GraphCalculator.findRoot(new FunctionAtValue(function, new ConstantValue(limit)), t, nextT);
                            } else {
                                root = GraphCalculator.findRoot(new FunctionAtValue(function, new ConstantValue(limit)), nextT, t);
                            }
                            if (!Double.isNaN(root)) {
                                // The root is a parameter value, so inverseFunction maps it back
                                // to the x coordinate before anything is stored.
                                double x = inverseFunction.evaluate(root, 0.0, 0.0);
                                if (!Double.isNaN(x)) {
                                    // anchorX keeps the parameter of the current point so the next
                                    // press starts its walk from it.
                                    anchorX = root;
                                    cachedX = x;
                                    cachedY = limit;
                                    updateTouchReadout();
                                }
                            }
                            return;
                        }
                        // If y drops before reaching the limit the curve turned over, so there is
                        // no crossing in this direction.
                        if (y < lastY) return;
                        // The parameter walk is bounded by minX and maxX rather than by the
                        // widened view used for the other curve types.
                        if (nextT > maxX || nextT < minX) return;
                        t = nextT;
                        lastY = y;
                    }
                }
                case 3: case 4: { //Step up along an implicit curve f(x, y) = 0
                    double x = cachedX;
                    limit = GraphCalculator.round(cachedY + yStep, -pendingMode);
                    double value = function.evaluate(x, limit, 0.0);
                    // When f(x, limit) is exactly zero the current x already lies on the curve at
                    // the new height, so the loop is skipped and only cachedY changes.
                    if (value != 0.0) {
                        boolean positive = value > 0.0;
                        //Move the way in which f(x, limit) heads towards zero.
                        boolean stepLeft;
                        if (positive) {
                            // Probe a tenth of a step to the right; if moving right pushes f(x,
                            // limit) further from zero, stepping has to go left instead.
                            stepLeft = function.evaluate(x + xStep * 0.1, limit, 0.0) > value;
                        } else {
                            stepLeft = function.evaluate(x + xStep * 0.1, limit, 0.0) < value;
                        }
                        for(;;) {
                            double nextX;
                            if (stepLeft) {
                                nextX = x - xStep;
                            } else {
                                nextX = xStep + x;
                            }
                            double nextValue = function.evaluate(nextX, limit, 0.0);
                            // Stop once f(x, limit) moves away from zero again, since the curve
                            // then has no crossing at the new height in this direction.
                            if (nextValue > value && positive || nextValue < value && !positive) return;
                            // The search gives up ten visible widths beyond the view. For example,
                            // with minX2 = 0 and maxX2 = 2 it stops past x = 22 on the right or x
                            // = -20 on the left.
                            if (!stepLeft && nextX > maxX2 + (maxX2 - minX2) * 10.0) return;
                            if (stepLeft && nextX < minX2 - (maxX2 - minX2) * 10.0) return;
                            // A sign change between x and nextX brackets a root of f(x, limit), so
                            // the root finder gets both ends ordered low to high.
                            if (nextValue <= 0.0 && positive || nextValue >= 0.0 && !positive) {
                                double root;
                                if (stepLeft) {
                                    // The input variable is replaced by the constant limit so the
                                    // root finder searches a one-variable function of x alone.
                                    root = GraphCalculator.findRoot(function.substitute(new InputVariable(), new ConstantValue(limit), new Hessian()), nextX, x);
                                } else {
                                    root = GraphCalculator.findRoot(function.substitute(new InputVariable(), new ConstantValue(limit), new Hessian()), x, nextX);
                                }
                                if (!Double.isNaN(root)) {
                                    cachedX = root;
                                    cachedY = limit;
                                    updateTouchReadout();
                                }
                                return;
                            }
                            x = nextX;
                            value = nextValue;
                        }
                    }
                    // Reached only when f(x, limit) was zero at the start; every loop exit returns
                    // before here.
                    cachedY = limit;
                    updateTouchReadout();
                    break;
                }
            }
        }
    }

    /**
     * Moves the traced point down to the next rounded y value that lies one yStep below it. It
     * mirrors MaximumSeeker with the comparisons reversed.
     */
    public class MinimumSeeker implements View.OnClickListener {
        double limit; //Target output value

        //Steps left while the curve falls, until it reaches the limit.
        public void searchLeft() {
            double lastX = cachedX, x = cachedX - xStep, lastY = cachedY, y = function.evaluate(x, 0.0, 0.0);
            for(;;) {
                if (y <= limit) {
                    double root = GraphCalculator.findRoot(new FunctionAtValue(function, new ConstantValue(limit)), x, lastX);
                    if (!Double.isNaN(root)) {
                        cachedX = root;
                        cachedY = limit;
                        updateTouchReadout();
                    }
                    return;
                }
                // A sample no lower than the previous one means the curve stopped falling before
                // the limit.
                if (y >= lastY) return;
                if (x < minX2 - (maxX2 - minX2) * 10.0) break;
                lastY = y;
                lastX = x;
                x = x - xStep;
                y = function.evaluate(x, 0.0, 0.0);
            }
        }

        //Steps right while the curve falls, until it reaches the limit.
        public void searchRight() {
            double lastX = cachedX, x = xStep + cachedX, lastY = cachedY, y = function.evaluate(x, 0.0, 0.0);
            for(;;) {
                if (y <= limit) {
                    double root = GraphCalculator.findRoot(new FunctionAtValue(function, new ConstantValue(limit)), lastX, x);
                    if (!Double.isNaN(root)) {
                        cachedX = root;
                        cachedY = limit;
                        updateTouchReadout();
                    }
                    return;
                }
                if (y >= lastY) return;
                if (x > maxX2 + (maxX2 - minX2) * 10.0) break;
                double nextX = xStep + x;
                double nextY = function.evaluate(nextX, 0.0, 0.0);
                lastY = y;
                y = nextY;
                lastX = x;
                x = nextX;
            }
        }

        @Override
        public void onClick(View v) {
            if (mode == 5) return;
            AnalyticsSession.recordInteraction();
            switch (mode) {
                case 0: { //Step down along y = f(x)
                    limit = GraphCalculator.round(cachedY - yStep, -pendingMode);
                    double lastX = cachedX - xStep * 0.1, lastY = function.evaluate(lastX, 0.0, 0.0);
                    double nextX = cachedX + xStep * 0.1, nextY = function.evaluate(nextX, 0.0, 0.0);
                    // Only a side that falls below both the current point and the other side is
                    // searched; at a local minimum nothing moves.
                    if (nextY < cachedY && nextY < lastY) {
                        searchRight();
                    }
                    else if (lastY < cachedY && lastY < nextY) {
                        searchLeft();
                    }
                    break;
                }
                case 1: { //Step down along x = f(y)
                    double y0 = GraphCalculator.round(cachedY - yStep, -pendingMode);
                    double x1 = inverseFunction.evaluate(0.0, y0, 0.0);
                    if (!Double.isNaN(x1) && !Double.isNaN(y0)) {
                        cachedX = x1;
                        cachedY = y0;
                        updateTouchReadout();
                    }
                    break;
                }
                case 2: { //Step down along a parametric curve
                    double t = anchorX;
                    double lastY = cachedY;
                    limit = GraphCalculator.round(cachedY - yStep, -pendingMode);
                    // Decides whether increasing t lowers y, which sets the direction of the walk
                    // in t.
                    boolean forward = function.evaluate(anchorX + rangeStep * 0.1, 0.0, 0.0) < cachedY;
                    for(;;) {
                        double nextT;
                        if (forward) {
                            nextT = rangeStep + t;
                        } else {
                            nextT = t - rangeStep;
                        }
                        double y = function.evaluate(nextT, 0.0, 0.0);
                        if (y <= limit) {
                            double root;
                            if (forward) {
                                root = GraphCalculator.findRoot(new FunctionAtValue(function, new ConstantValue(limit)), t, nextT);
                            } else {
                                root = GraphCalculator.findRoot(new FunctionAtValue(function, new ConstantValue(limit)), nextT, t);
                            }
                            if (!Double.isNaN(root)) {
                                double x = inverseFunction.evaluate(root, 0.0, 0.0);
                                if (!Double.isNaN(x)) {
                                    anchorX = root;
                                    cachedX = x;
                                    cachedY = limit;
                                    updateTouchReadout();
                                }
                            }
                            return;
                        }
                        // A rise before reaching the limit means the curve turned upward, so there
                        // is no crossing in this direction.
                        if (y > lastY) return;
                        if (nextT > maxX || nextT < minX) return;
                        t = nextT;
                        lastY = y;
                    }
                }
                case 3: case 4: { //Step down along an implicit curve f(x, y) = 0
                    double x = cachedX;
                    limit = GraphCalculator.round(cachedY - yStep, -pendingMode);
                    double value = function.evaluate(x, limit, 0.0);
                    if (value != 0.0) {
                        boolean positive = value > 0.0;
                        //Move the way in which f(x, limit) heads towards zero.
                        boolean stepLeft;
                        if (positive) {
                            stepLeft = function.evaluate(x + xStep * 0.1, limit, 0.0) > value;
                        } else {
                            stepLeft = function.evaluate(x + xStep * 0.1, limit, 0.0) < value;
                        }
                        for(;;) {
                            double nextX;
                            if (stepLeft) {
                                nextX = x - xStep;
                            } else {
                                nextX = xStep + x;
                            }
                            double nextValue = function.evaluate(nextX, limit, 0.0);
                            // Stop once f(x, limit) moves away from zero, since there is no
                            // crossing at the lower height in this direction.
                            if (nextValue > value && positive || nextValue < value && !positive) return;
                            if (!stepLeft && nextX > maxX2 + (maxX2 - minX2) * 10.0) return;
                            if (stepLeft && nextX < minX2 - (maxX2 - minX2) * 10.0) return;
                            if (nextValue <= 0.0 && positive || nextValue >= 0.0 && !positive) {
                                double root;
                                if (stepLeft) {
                                    root = GraphCalculator.findRoot(function.substitute(new InputVariable(), new ConstantValue(limit), new Hessian()), nextX, x);
                                } else {
                                    root = GraphCalculator.findRoot(function.substitute(new InputVariable(), new ConstantValue(limit), new Hessian()), x, nextX);
                                }
                                if (!Double.isNaN(root)) {
                                    cachedX = root;
                                    cachedY = limit;
                                    updateTouchReadout();
                                }
                                return;
                            }
                            x = nextX;
                            value = nextValue;
                        }
                    }
                    // Reached only when f(x, limit) was already zero, so x stays and only the
                    // height changes.
                    cachedY = limit;
                    updateTouchReadout();
                    break;
                }
            }
        }
    }
}
