package zaltara.graphmaker;

import BridaLio.ConstantControllerGroup;
import RennoRa.Equations;
import ZendaTix.Graph;
import ZendaTix.GraphSettings;
import SettingsPackage.SettingsListenerHost;
import analytics.AnalyticsSession;
import analytics.DensityUtils;
import android.os.Handler;
import android.os.SystemClock;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import evaluation.CurveEvaluator;

public class GraphActivity extends BaseActivity implements View.OnTouchListener, SettingsListenerHost.SettingsListener, Equations.EquationsListener, ConstantControllerGroup.ConstantListener {
    double[] yValues;
    double[] aValues;
    double[] bufferA1 = new double[0];
    double[] bufferC1 = new double[0];
    boolean[] enabledSeries = new boolean[]{false, false, false, false, false};

    double flingVelocityY;
    double flingVelocityX;

    double cachedX = Double.NaN;
    double cachedY = Double.NaN;

    FlingRunnable animationTicker = new FlingRunnable();
    Handler handler = new Handler();
    long lastFrameTime;
    double flingSpeed = 0.0;
    boolean flinging = false;
    long flingDelayMs = 20;
    boolean animating;

    CurveEvaluator inverseFunction;
    Handler redrawHandler = new Handler();
    Runnable redrawRunner = new RedrawRunnable();
    double prevMinX;
    double prevMaxX;
    double prevMinY;
    double prevMaxY;
    double minX2;
    double maxX2;
    double minY;
    double maxY;
    double domainMax2;
    int missingData;

    double scaleFactor;
    double dragDeltaX;
    double dragDeltaY;

    double firstPointX;
    double firstPointY;
    double secondPointX;
    double secondPointY;
    boolean firstPointSet;
    public Graph graph;
    public GraphSettings graphSettings;

    boolean inSubScreen = false;

    /**
     * Clears the tap markers, then starts the delayed analysis only when the last completed
     * selection was in mode 1.
     */
    class RedrawRunnable implements Runnable {
        @Override
        public void run() {
            GraphActivity.this.graph.clearMarkers();
            if (GraphActivity.this.animating) {
                GraphActivity.this.runDelayedAnalysis();
            }
        }
    }

    class GestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            if (GraphActivity.this.firstPointSet) {
                // Second tap: store the second point and run the selected analysis
                AnalyticsSession.onUserAction();
                GraphActivity.this.firstPointSet = false;
                GraphActivity graphActivity = GraphActivity.this;
                // Screen-to-graph conversion, where dragDeltaX and dragDeltaY are graph units per
                // pixel. Y is measured down from maxY because screen y grows downward.
                graphActivity.secondPointX = graphActivity.minX2 + (((double) e.getX()) * GraphActivity.this.dragDeltaX);
                GraphActivity graphActivity2 = GraphActivity.this;
                graphActivity2.secondPointY = graphActivity2.maxY - (((double) e.getY()) * GraphActivity.this.dragDeltaY);
                GraphActivity.this.graph.setSecondPoint(Math.round(e.getX()), Math.round(e.getY()));
                // The redraw runs on this thread after the switch below has set animating. Only
                // mode 1 therefore reaches runDelayedAnalysis when the runnable fires.
                GraphActivity.this.redrawHandler.postDelayed(GraphActivity.this.redrawRunner, 100);
                // Sort each axis separately so that afterwards firstPoint holds the lower value on
                // both X and Y, whichever order the taps came in.
                if (GraphActivity.this.firstPointX > GraphActivity.this.secondPointX) {
                    double temp = GraphActivity.this.firstPointX;
                    GraphActivity.this.firstPointX = GraphActivity.this.secondPointX;
                    GraphActivity.this.secondPointX = temp;
                }
                if (GraphActivity.this.firstPointY > GraphActivity.this.secondPointY) {
                    double temp = GraphActivity.this.firstPointY;
                    GraphActivity.this.firstPointY = GraphActivity.this.secondPointY;
                    GraphActivity.this.secondPointY = temp;
                }
                GraphActivity graphActivity3 = GraphActivity.this;
                // Tap modes 0 to 6 pick the analysis. Every mode except 1 clears animating so a
                // pending redraw does not start the delayed analysis. Other values only store the
                // points.
                switch (graphActivity3.graphSettings.tapMode) {
                    case 0:
                        graphActivity3.animating = false;
                        GraphActivity.this.findIntersections();
                        break;
                    case 1:
                        graphActivity3.animating = true;
                        break;
                    case 2:
                        graphActivity3.animating = false;
                        GraphActivity.this.findIntersections2();
                        break;
                    case 3:
                        graphActivity3.animating = false;
                        graphActivity3.analyzeSelection();
                        break;
                    case 4:
                        graphActivity3.animating = false;
                        graphActivity3.prepareReadout();
                        GraphActivity.this.updateTouchReadout();
                        break;
                    case 5:
                        graphActivity3.animating = false;
                        graphActivity3.prepareReadout();
                        GraphActivity.this.loadPalettes();
                        GraphActivity.this.updateTouchReadout();
                        break;
                    case 6:
                        graphActivity3.animating = false;
                        graphActivity3.updateSelection();
                        break;
                }
            } else {
                // First tap: store the first point and wait for the second one
                GraphActivity graphActivity = GraphActivity.this;
                graphActivity.firstPointX = graphActivity.minX2 + (((double) e.getX()) * GraphActivity.this.dragDeltaX);
                graphActivity = GraphActivity.this;
                graphActivity.firstPointY = graphActivity.maxY - (((double) e.getY()) * GraphActivity.this.dragDeltaY);
                GraphActivity.this.graph.setFirstPoint(Math.round(e.getX()), Math.round(e.getY()));
                graphActivity = GraphActivity.this;
                graphActivity.firstPointSet = true;
                // Cached values are reset to NaN so that results from an earlier selection are not
                // reused for the new one.
                graphActivity.cachedX = Double.NaN;
                graphActivity.cachedY = Double.NaN;
                // Controls stay inactive while the selection waits for its second tap.
                GraphActivity.this.setControlsActive(false);
            }
            return true;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            GraphActivity graphActivity = GraphActivity.this;
            // Any fling cancels a half-made selection and clears the markers, since the stored
            // points belong to the old view.
            graphActivity.firstPointSet = false;
            graphActivity.graph.clearMarkers();
            graphActivity = GraphActivity.this;
            graphActivity.flinging = true;
            // Velocity is split into a unit direction and a speed, and the speed is halved. For
            // example, (300, 400) px/s gives speed 500, direction (0.6, 0.8), and a starting speed
            // of 250. A zero velocity would make the direction NaN.
            double sqrt = Math.sqrt((double) ((velocityX * velocityX) + (velocityY * velocityY)));
            graphActivity.flingSpeed = sqrt;
            GraphActivity graphActivity2 = GraphActivity.this;
            graphActivity2.flingVelocityY = ((double) velocityY) / sqrt;
            double d = (double) velocityX;
            graphActivity2.flingVelocityX = d / graphActivity2.flingSpeed;
            graphActivity2.flingSpeed /= 2.0;
            // Timestamp used as the baseline for the first animation frame.
            graphActivity2.lastFrameTime = SystemClock.uptimeMillis();
            GraphActivity graphActivity3 = GraphActivity.this;
            graphActivity3.handler.postDelayed(graphActivity3.animationTicker, graphActivity3.flingDelayMs);
            return true;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            GraphActivity graphActivity = GraphActivity.this;
            // Panning also cancels a pending two-tap selection.
            graphActivity.firstPointSet = false;
            graphActivity.graph.clearMarkers();
            graphActivity = GraphActivity.this;
            double d = graphActivity.minX2;
            double d2 = (double) distanceX;
            double d3 = graphActivity.dragDeltaX;
            // distanceX is the previous finger position minus the current one, so dragging left
            // moves the window right. Both bounds shift by the same amount, which keeps the width
            // unchanged.
            graphActivity.minX2 = d + (d2 * d3);
            graphActivity = GraphActivity.this;
            graphActivity.maxX2 += d2 * graphActivity.dragDeltaX;
            graphActivity = GraphActivity.this;
            d2 = graphActivity.minY;
            double d4 = (double) distanceY;
            double d5 = graphActivity.dragDeltaY;
            // Y is subtracted because screen y grows downward while graph y grows upward.
            graphActivity.minY = d2 - (d4 * d5);
            graphActivity = GraphActivity.this;
            d = (double) graphActivity.maxY;
            graphActivity.maxY = (d - (d4 * d5));
            return true;
        }
    }

    class GraphTypeClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            AnalyticsSession.onUserAction();
            // Unlisted view ids are ignored.
            switch (v.getId()) {
                case R.id.goGraph3D:
                    GraphActivity.this.openGraph(1);
                    return;
                case R.id.goGraphFZ:
                    GraphActivity.this.openGraph(2);
                    return;
                default:
                    return;
            }
        }
    }

    /**
     * Each tap toggles between the settings panel and closing the side panel, depending on
     * inSubScreen.
     */
    class ToggleClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            AnalyticsSession.onUserAction();
            if (GraphActivity.this.inSubScreen) {
                GraphActivity.this.hideSidePanel();
            } else {
                GraphActivity.this.showSettingsPanel();
            }
        }
    }

    class ScaleListener implements ScaleGestureDetector.OnScaleGestureListener {
        double focusX;
        double focusY;
        double minSpan;
        double scaleRatioX;
        double scaleRatioY;

        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            // The previous bounds are saved first so the limit checks below can roll back this
            // step.
            GraphActivity.this.prevMinY = GraphActivity.this.minY;
            GraphActivity.this.prevMaxY = GraphActivity.this.maxY;
            GraphActivity.this.prevMinX = GraphActivity.this.minX2;
            GraphActivity.this.prevMaxX = GraphActivity.this.maxX2;
            // Threshold of 20 density units, converted to pixels so it matches the detector spans.
            this.minSpan = DensityUtils.density * 20.0F;
            this.scaleRatioX = (double) (detector.getPreviousSpanX() / detector.getCurrentSpanX());
            this.scaleRatioY = (double) (detector.getPreviousSpanY() / detector.getCurrentSpanY());
            this.focusX = GraphActivity.this.minX2 + ((GraphActivity.this.maxX2 - GraphActivity.this.minX2) * ((double) detector.getFocusX()) / ((double) GraphActivity.this.graph.viewWidth));
            this.focusY = GraphActivity.this.minY + ((GraphActivity.this.maxY - GraphActivity.this.minY) * ((double) detector.getFocusY()) / ((double) GraphActivity.this.graph.viewHeight));
            if (GraphActivity.this.graphSettings.lockAspectRatio) {
                // With the aspect ratio locked, both axes take the smaller ratio. The ratio is
                // previous span over current span, so the smaller value is the stronger zoom-in.
                // For example, spreading the fingers from 100 to 200 px gives 0.5, and the visible
                // range halves.
                this.scaleRatioY = this.scaleRatioX = Math.min(this.scaleRatioX, this.scaleRatioY);
                // All four spans must exceed the minimum. Spans close to zero give large, jumpy
                // ratios, and a zero current span would divide by zero.
                if (((double) detector.getPreviousSpanX()) > this.minSpan && ((double) detector.getCurrentSpanX()) > this.minSpan && ((double) detector.getPreviousSpanY()) > this.minSpan && ((double) detector.getCurrentSpanY()) > this.minSpan) {
                    // Scaling the distance from the focus keeps the focus point fixed on screen.
                    // For example, with min 0, max 10, focus 5 and ratio 0.5, the new range is 2.5
                    // to 7.5.
                    GraphActivity.this.minX2 = this.focusX - ((this.focusX - GraphActivity.this.minX2) * this.scaleRatioX);
                    GraphActivity.this.maxX2 = this.focusX + ((GraphActivity.this.maxX2 - this.focusX) * this.scaleRatioX);
                    GraphActivity.this.minY = this.focusY - ((this.focusY - GraphActivity.this.minY) * this.scaleRatioY);
                    GraphActivity.this.maxY = this.focusY + ((GraphActivity.this.maxY - this.focusY) * this.scaleRatioY);
                }
            } else {
                // Unlocked, each axis scales independently and is skipped when its own span is too
                // small.
                if (((double) detector.getPreviousSpanX()) > this.minSpan && ((double) detector.getCurrentSpanX()) > this.minSpan) {
                    GraphActivity.this.minX2 = this.focusX - ((this.focusX - GraphActivity.this.minX2) * this.scaleRatioX);
                    GraphActivity.this.maxX2 = this.focusX + ((GraphActivity.this.maxX2 - this.focusX) * this.scaleRatioX);
                }
                if (((double) detector.getPreviousSpanY()) > this.minSpan && ((double) detector.getCurrentSpanY()) > this.minSpan) {
                    GraphActivity.this.minY = this.focusY - ((this.focusY - GraphActivity.this.minY) * this.scaleRatioY);
                    GraphActivity.this.maxY = this.focusY + ((GraphActivity.this.maxY - this.focusY) * this.scaleRatioY);
                }
            }
            // Undo the zoom when the visible range gets too small or too large
            if (GraphActivity.this.maxX2 - GraphActivity.this.minX2 < GraphActivity.this.prevMaxX - GraphActivity.this.prevMinX) {
                // Zoom-in is undone once the width drops below a 1e-10 fraction of the bound's
                // magnitude. For example, with maxX2 = 1e6 the width must stay at least 1e-4, so
                // the range keeps enough double precision to separate pixels.
                if (GraphActivity.this.maxX2 - GraphActivity.this.minX2 < Math.abs(GraphActivity.this.maxX2 / 10000000000.0d)) {
                    GraphActivity.this.minX2 = GraphActivity.this.prevMinX;
                    GraphActivity.this.maxX2 = GraphActivity.this.prevMaxX;
                } else if (GraphActivity.this.maxX2 - GraphActivity.this.minX2 < Math.abs(GraphActivity.this.minX2 / 1.0E10d)) {
                    GraphActivity.this.minX2 = GraphActivity.this.prevMinX;
                    GraphActivity.this.maxX2 = GraphActivity.this.prevMaxX;
                } else if (GraphActivity.this.maxX2 - GraphActivity.this.minX2 < 1.0E-200d) {
                    GraphActivity.this.minX2 = GraphActivity.this.prevMinX;
                    GraphActivity.this.maxX2 = GraphActivity.this.prevMaxX;
                }
            }
            // Zoom-out is undone only when the width actually grew and passed 1e210, which keeps
            // later arithmetic on the bounds finite.
            if (GraphActivity.this.maxX2 - GraphActivity.this.minX2 > GraphActivity.this.prevMaxX - GraphActivity.this.prevMinX && GraphActivity.this.maxX2 - GraphActivity.this.minX2 > 1.0E210d) {
                GraphActivity.this.minX2 = GraphActivity.this.prevMinX;
                GraphActivity.this.maxX2 = GraphActivity.this.prevMaxX;
            }
            if (GraphActivity.this.maxY - GraphActivity.this.minY < GraphActivity.this.prevMaxY - GraphActivity.this.prevMinY) {
                if (GraphActivity.this.maxY - GraphActivity.this.minY < Math.abs(GraphActivity.this.maxY / 1.0E10d)) {
                    GraphActivity.this.minY = GraphActivity.this.prevMinY;
                    GraphActivity.this.maxY = GraphActivity.this.prevMaxY;
                    // Returning here skips the Y zoom-out check below, which cannot apply once the
                    // range has been restored.
                    return true;
                } else if (GraphActivity.this.maxY - GraphActivity.this.minY < Math.abs(GraphActivity.this.minY / 1.0E10d)) {
                    GraphActivity.this.minY = GraphActivity.this.prevMinY;
                    GraphActivity.this.maxY = GraphActivity.this.prevMaxY;
                    return true;
                } else if (GraphActivity.this.maxY - GraphActivity.this.minY < 1.0E-200d) {
                    GraphActivity.this.minY = GraphActivity.this.prevMinY;
                    GraphActivity.this.maxY = GraphActivity.this.prevMaxY;
                    return true;
                }
            }
            // Keep the new Y range unless it both grew and exceeded 1e210. Only that case falls
            // through to the restore.
            if (!(GraphActivity.this.maxY - GraphActivity.this.minY > GraphActivity.this.prevMaxY - GraphActivity.this.prevMinY) || !(GraphActivity.this.maxY - GraphActivity.this.minY > 1.0E210d)) {
                return true;
            }
            GraphActivity.this.minY = GraphActivity.this.prevMinY;
            GraphActivity.this.maxY = GraphActivity.this.prevMaxY;
            return true;
        }

        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector) {
            // Starting a pinch cancels the pending selection for the same reason as panning.
            GraphActivity.this.firstPointSet = false;
            GraphActivity.this.graph.clearMarkers();
            return true;
        }

        @Override
        public void onScaleEnd(ScaleGestureDetector detector) {
        }
    }
}
