package zaltara.graphmaker;

import contour.ThemeColors;

import app.ui.layout.BaseAdActivity;

public abstract class GraphBaseActivity extends BaseAdActivity {
    /**
     * The default range is -12 to 12 on each axis; subclasses redraw from these bounds.
     */
    public float unitStep = 0.1f;
    public double xMin = -12;
    public double xMax = 12;
    public double yMin = -12;
    public double yMax = 12;
    public double zMin = -12;
    public double zMax = 12;

    double minViewX;
    double minViewY;
    double maxViewX;
    double maxViewY;
    double viewScaleX;
    double viewScaleY;
    double viewScaleZ;
    double rotationX;
    double rotationY;
    double rotationZ;
    double viewOffsetX;
    double viewOffsetY;

    public ThemeColors fontManager;

    public abstract void updateGraph();

    public abstract void initGraph();

    public abstract void drawGraph();

    /**
     * Loops that extend this should check cancelled and stop once it is set; volatile makes a
     * change from another thread visible.
     */
    public abstract class DrawThread extends Thread {
        public volatile boolean cancelled = false;
    }
}
