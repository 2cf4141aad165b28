/*
 * Drives the 2D graph screen from a fresh program start and checks both the values the screen
 * computes and the pixels its graph view paints. Each test follows the same order: open() starts
 * the program; enter() fills an equation slot through the editor's result; gestures or button
 * clicks follow; then idle() lets animations and the background plot thread settle before draw()
 * and the pixel checks run. px and py map graph coordinates to bitmap pixels, and near, shaded and
 * drawn compare those pixels with an equation's theme colour. SettingsState, RealNumber and
 * PhysicalConstants hold static state that outlives a test, so restore() and the try/finally
 * blocks put it back.
 */
package zaltara.graphmaker;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Path;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import java.lang.reflect.Field;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

import ZendaTix.Graph;
import exact.RealNumber;
import contour.PhysicalConstants;
import contour.ThemeColors;
import settings.SettingsState;

/**
 * The 2D screen's jobs, each driven from the program's start as a user would: the
 * editor's result comes back through onActivityResult, touches go to the graph view, buttons are
 * clicked; the checks read what the screen computed and the pixels the graph view drew.
 */
@RunWith(RobolectricTestRunner.class)
public class Graph2DJobsTest
{
    /**
     * X and Y are the tokens the equation text uses for the two axis variables, and MINUS is the
     * Unicode minus sign used in place of an ASCII hyphen. SEP separates the arguments of one
     * construct, such as the four parts of a parametric entry or the two arguments of min.
     */
    static final String X = "\ue8e7", Y = "\ue900", MINUS = "\u2212", SEP = "\u231f";

    /**
     * Replaced in every open(), so no test sees another test's activity.
     */
    GraphActivity screen;
    /**
     * JUnit builds a new test instance for each test, so these initialisers capture the static
     * values before open() runs, and restore() writes them back. RealNumber.instanceCount is the
     * angle unit: angleUnitButton pairs 0, 1 and 2 with the degree, radian and grad scales.
     */
    int angleUnit = RealNumber.instanceCount, boxMode;
    boolean autoBracket = SettingsState.autoBracket;
    /**
     * Saved in open() together with boxMode, because the area-select button and the constants pad
     * change both settings.
     */
    String constantA;

    /**
     * Builds the squared form of a base as the equation text spells it; the tests' own comments
     * read square(X) as x².
     */
    static String square(String base) { return base + "^2\u00bf"; }

    @Before
    public void open() throws Exception
    {
        // The started program opens on the 2D screen, so the result can be cast to GraphActivity.
        screen = (GraphActivity) ProgramStartTest.start();
        boxMode = SettingsState.getInstance().graphBoxType;
        constantA = SettingsState.getInstance().constaStr2D;
    }

    @After
    public void restore()
    {
        // Puts the shared singleton back to a known state: all five tick boxes checked, every
        // coordinate type 0, polar readout off and the constant at 1. constantsPanel relies on the
        // constant starting at 1.
        SettingsState s = SettingsState.getInstance();
        s.graphBoxType = boxMode;
        s.constaStr2D = constantA;
        s.polarAxis = false;
        SettingsState.autoBracket = autoBracket;
        s.checkeda = s.checkedb = s.checkedc = s.checkedd = s.checkede = true;
        s.coordTypeA = s.coordTypeB = s.coordTypeC = s.coordTypeD = s.coordTypeE = 0;
        RealNumber.instanceCount = angleUnit;
        PhysicalConstants.customConstantO = 1;
    }

    /** Taps equation slot n, and the editor returns the text with the given kind as it would. */
    void enter(int n, String text, int type)
    {
        // A tap on the row's text, not its tick box, opens the equation editor.
        tapElement(n, false);
        // Robolectric records started activities instead of running them, so the editor's intent
        // is read here and answered by hand.
        Intent editor = shadowOf(screen).getNextStartedActivity();
        assertEquals(EquationEditActivity.class.getName(), editor.getComponent().getClassName());
        // The kind values used in this file are 0 for the x–y forms, 1 for polar and 4 for
        // parametric.
        Intent result = new Intent().putExtra("calculation", text).putExtra("eqNum", n).putExtra("type", type);
        // receiveResult delivers the result to the screen's onActivityResult, just as the editor
        // returning would.
        shadowOf(screen).receiveResult(editor, Activity.RESULT_OK, result);
        // A full second gives the redraw and the background plot thread time to finish before any
        // check reads the graph.
        idle(1000);
    }

    /** Taps equation row n in the equations drawer: on its tick box, or on its text. */
    void tapElement(int n, boolean tickBox)
    {
        ShadowLooper.idleMainLooper(400, TimeUnit.MILLISECONDS);            // a pause, so two taps are not a double tap
        View row = screen.equations.elements[n];
        // The tick box is hit 2 px inside the row's right edge; a text tap lands a quarter of the
        // way across.
        float x = tickBox ? row.getWidth() - 2 : row.getWidth() / 4f;
        long t = SystemClock.uptimeMillis();
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP})
        {
            // Both events share the down time t. Together they make one 50 ms tap at half the
            // row's height.
            MotionEvent e = MotionEvent.obtain(t, t + 50, action, x, row.getHeight() / 2f, 0);
            row.dispatchTouchEvent(e);
            e.recycle();
        }
        ShadowLooper.idleMainLooper(150, TimeUnit.MILLISECONDS);            // the row answers a tap after 100 ms
    }

    /**
     * Moves the clock in frame-sized steps, so animators and tickers see their frames, then lets
     * the background plot thread finish and hand its finer results to the graph.
     */
    void idle(long ms)
    {
        // Runs in 20 ms steps, so idle(1000) gives 50 frames and idle(100) gives 5; a single jump
        // of the clock would skip the animator frames in between.
        for (long t = 0; t < ms; t += 20)
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
        // The plot thread runs on the real clock, so this loop sleeps in real time and waits at
        // most 500 × 20 ms = 10 s. Idling the looper on each pass delivers any results the thread
        // has already posted.
        for (int i = 0; i < 500 && screen.renderThread != null && screen.renderThread.isAlive(); i++)
        {
            try { Thread.sleep(20); } catch (InterruptedException e) { return; }
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
        }
        // One more step delivers whatever the thread posted just before it ended.
        ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
    }

    /**
     * Paints the graph view into a new ARGB bitmap of the same size, so the checks read exactly
     * what the view's draw produces.
     */
    Bitmap draw()
    {
        Graph graph = screen.graph;
        Bitmap bitmap = Bitmap.createBitmap(graph.getWidth(), graph.getHeight(), Bitmap.Config.ARGB_8888);
        graph.draw(new Canvas(bitmap));
        return bitmap;
    }

    /**
     * Linear map from minX2 at pixel 0 to maxX2 at the right edge. With a range of −10 to 10 and a
     * width of 1000 px, x = 2.5 maps to 12.5 × 1000 / 20 = 625.
     */
    float px(double x) { return (float) ((x - screen.minX2) * screen.graph.getWidth() / (screen.maxX2 - screen.minX2)); }

    /**
     * Inverted map, because screen y grows downwards: maxY lands on row 0. With a range of −10 to
     * 10 and a height of 800 px, y = −1.75 maps to 11.75 × 800 / 20 = 470.
     */
    float py(double y) { return (float) ((screen.maxY - y) * screen.graph.getHeight() / (screen.maxY - screen.minY)); }

    /** Pixel p is colour c drawn thin over the background: it lies at least 40% of the way from the background to c. */
    static boolean near(int p, int c)
    {
        int bg = ThemeColors.getInstance().graphBackgroundColor;
        // d runs from the background to the pixel and e from the background to the target colour,
        // both in RGB space.
        double[] d = {Color.red(p) - Color.red(bg), Color.green(p) - Color.green(bg), Color.blue(p) - Color.blue(bg)};
        double[] e = {Color.red(c) - Color.red(bg), Color.green(c) - Color.green(bg), Color.blue(c) - Color.blue(bg)};
        double dot = d[0] * e[0] + d[1] * e[1] + d[2] * e[2];
        double dd = Math.sqrt(d[0] * d[0] + d[1] * d[1] + d[2] * d[2]), ee = Math.sqrt(e[0] * e[0] + e[1] * e[1] + e[2] * e[2]);
        // The pixel must lie at least 40% of the colour's distance from the background and within
        // about 14° of its direction (cosine above 0.97). On a white background with pure red,
        // (255,128,128) passes with a cosine of 1, while grey (200,200,200) fails with a cosine of
        // about 0.82.
        return dd > 0.4 * ee && dot > 0.97 * dd * ee;
    }

    /** The pixel at graph point (x, y) is tinted towards c (a shaded region). */
    boolean shaded(Bitmap b, double x, double y, int c)
    {
        int p = b.getPixel(Math.round(px(x)), Math.round(py(y)));
        int bg = ThemeColors.getInstance().graphBackgroundColor;
        // moved is the pixel's total shift from the background, summed over the channels.
        double moved = Math.abs(Color.red(p) - Color.red(bg)) + Math.abs(Color.green(p) - Color.green(bg)) + Math.abs(Color.blue(p) - Color.blue(bg));
        // Each channel's shift counts as positive only if it goes the way the colour differs from
        // the background. A channel where the colour equals the background has signum 0, so any
        // shift in it only adds to moved.
        double towards = (Color.blue(p) - Color.blue(bg)) * Math.signum(Color.blue(c) - Color.blue(bg))
                + (Color.red(p) - Color.red(bg)) * Math.signum(Color.red(c) - Color.red(bg))
                + (Color.green(p) - Color.green(bg)) * Math.signum(Color.green(c) - Color.green(bg));
        // Requires a visible tint of more than 30 and at least 90% of it towards c. On white with
        // red, (255,215,215) gives 80 of 80 and passes; (235,215,215) gives 80 of 100 and fails.
        return moved > 30 && towards > 0.9 * moved;
    }

    /** True when a pixel within 3 px of graph point (x, y) has the given colour. */
    boolean drawn(Bitmap b, double x, double y, int color)
    {
        // The 7 × 7 window around the rounded point absorbs rounding and antialiasing. Window
        // pixels outside the bitmap are skipped, so points near an edge can still be checked.
        int cx = Math.round(px(x)), cy = Math.round(py(y));
        for (int i = cx - 3; i <= cx + 3; i++)
            for (int j = cy - 3; j <= cy + 3; j++)
                if (i >= 0 && j >= 0 && i < b.getWidth() && j < b.getHeight() && near(b.getPixel(i, j), color))
                    return true;
        return false;
    }

    static int[] colors()
    {
        ThemeColors t = ThemeColors.getInstance();
        // Slots 0 to 4 draw in colours A to E, in this order.
        return new int[] {t.colorA, t.colorB, t.colorC, t.colorD, t.colorE};
    }

    /**
     * getDeclaredField looks only at the object's own class, not its superclasses, and throws
     * NoSuchFieldException when the name is absent; setAccessible opens private fields.
     */
    static Object field(Object o, String name) throws Exception
    {
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    void touch(int action, float x, float y, long down, long time)
    {
        // A single-pointer event whose down time marks the gesture's start and whose time marks
        // this event, so a caller can set the speed of a drag.
        MotionEvent e = MotionEvent.obtain(down, time, action, x, y, 0);
        screen.graph.dispatchTouchEvent(e);
        e.recycle();
    }

    void tap(double x, double y)
    {
        long t = SystemClock.uptimeMillis();
        touch(MotionEvent.ACTION_DOWN, px(x), py(y), t, t);
        touch(MotionEvent.ACTION_UP, px(x), py(y), t, t + 50);
        // Each tap is followed by 400 ms, which lets the screen handle it before the next tap.
        idle(400);
    }

    /** Two taps make the selection box; the area-select mode decides what is computed. */
    void box(int mode, double x1, double y1, double x2, double y2)
    {
        // Each click moves the mode on by one, wrapping after seven, so the loop reaches any mode
        // within six clicks.
        while (SettingsState.getInstance().graphBoxType != mode)
            screen.findViewById(R.id.areaSelectButton).performClick();
        // The two taps mark opposite corners of the box in graph coordinates.
        tap(x1, y1);
        tap(x2, y2);
    }

    // y = x² − 2 draws the parabola; the tick box hides and shows it; five equations in five colours.
    @Test
    public void parabolaTickBoxAndFiveColours() throws Exception
    {
        int[] colors = colors();
        // The parabola passes through (0.5, −1.75), since 0.25 − 2 = −1.75, and through (±2, 2)
        // and (3, 7); the point (0.5, 2) lies off it.
        enter(0, Y + "=" + square(X) + MINUS + "2", 0);
        Bitmap b = draw();
        assertTrue(drawn(b, 0.5, -1.75, colors[0]));
        assertTrue(drawn(b, 2, 2, colors[0]) && drawn(b, -2, 2, colors[0]) && drawn(b, 3, 7, colors[0]));
        assertFalse(drawn(b, 0.5, 2, colors[0]));

        // Tapping the tick box unchecks slot 0, which hides its curve; a second tap brings it
        // back.
        tapElement(0, true);
        idle(500);
        assertFalse(SettingsState.getInstance().checkeda);
        assertFalse(drawn(draw(), 0.5, -1.75, colors[0]));
        tapElement(0, true);
        idle(500);
        assertTrue(drawn(draw(), 0.5, -1.75, colors[0]));

        // Lines y = x + n, so at x = 5 line n passes through y = 5 + n, in colour n.
        for (int n = 0; n < 5; n++)
            enter(n, Y + "=" + X + "+" + n, 0);
        b = draw();
        for (int n = 0; n < 5; n++)
        {
            assertTrue("line " + n, drawn(b, 5, 5 + n, colors[n]));
            // The line must not be found both half a unit above and half a unit below its point.
            // This shows each colour traces one thin line rather than a band.
            assertFalse("line " + n, drawn(b, 5, 5 + n + 0.5, colors[n]) && drawn(b, 5, 5 + n - 0.5, colors[n]));
        }

        // Thirty X tokens joined by + give a row wider than the drawer. Dragging from 60% to 10%
        // of the width makes scrollOffset negative, and a drag to the right raises it again.
        enter(0, Y + "=" + String.join("+", java.util.Collections.nCopies(30, X)), 0);   // a long row scrolls left, and back right
        View row = screen.equations.elements[0];
        float w = row.getWidth(), h = row.getHeight() / 2f;
        Graph3DJobsTest.drag(row, .6f * w, h, .1f * w, h);
        idle(1000);
        float left = (float) field(row, "scrollOffset");
        assertTrue(left < 0);
        Graph3DJobsTest.drag(row, .2f * w, h, .5f * w, h);
        idle(1000);
        assertTrue((float) field(row, "scrollOffset") > left);
    }

    // Each kind of equation is recognised and drawn as its kind.
    @Test
    public void eachKindIsDrawnAsItsKind() throws Exception
    {
        // Radians, so sin x has its usual shape for the inequality below.
        RealNumber.instanceCount = 1;
        int a = colors()[0];
        Graph graph = screen.graph;

        enter(0, X + "=" + square(Y), 0);                                     // x = y²
        // The screen stores the kind it recognised in cursorIndex: 5 here, then 2 for the circle,
        // 0 for the shaded curve, 7 for polar, 8 for the polar inequality and 9 for parametric.
        assertEquals(5, screen.cursorIndex);
        Bitmap b = draw();
        // For x = y², y = ±2 gives x = 4 and y = 3 gives x = 9; no point has x = −4.
        assertTrue(drawn(b, 4, 2, a) && drawn(b, 4, -2, a) && drawn(b, 9, 3, a));
        assertFalse(drawn(b, -4, 2, a));

        enter(0, square(X) + "+" + square(Y) + "=9", 0);                      // circle
        assertEquals(2, screen.cursorIndex);
        // The circle is drawn from implicit points, which fills this field.
        assertNotNull(field(graph, "implicitPointsFirst"));
        b = draw();
        // 2.1213 is 3/√2, so both points lie on the radius-3 circle at 45° and 225°. (1, 1) lies
        // inside it and (4, 4) outside.
        assertTrue(drawn(b, 2.1213, 2.1213, a) && drawn(b, -2.1213, -2.1213, a));
        assertFalse(drawn(b, 1, 1, a) || drawn(b, 4, 4, a));

        enter(0, Y + "\ue911\ue874(" + X + ")", 0);                             // y < sin x, shaded
        assertEquals(0, screen.cursorIndex);                                  // a curve y = f(x) with the side below shaded
        assertEquals(1, screen.cursorStepP);
        b = draw();
        // sin x never exceeds 1, so points with y = −5.5 lie below the curve, and so does (−5.5,
        // −3.5), where sin(−5.5) ≈ 0.71.
        assertTrue(shaded(b, 1.5, -5.5, a) && shaded(b, -5.5, -3.5, a));
        assertFalse(shaded(b, 1.5, 5.5, a) || shaded(b, -5.5, 3.5, a));

        enter(0, "r=2\ue875(3\u03b8)", 1);                                     // polar rose r = 2cos 3θ
        assertEquals(7, screen.cursorIndex);
        b = draw();
        // At θ = 10°, r = 2cos 30° ≈ 1.732, which puts the point at about (1.706, 0.301) on the
        // first petal.
        double t = Math.toRadians(10), r = 2 * Math.cos(3 * t);
        assertTrue(drawn(b, r * Math.cos(t), r * Math.sin(t), a));
        // At 130°, 3θ = 390° gives the same r ≈ 1.732 on another petal. (3, 3) lies about 4.24
        // from the origin, beyond the rose's reach of 2.
        t = Math.toRadians(120 + 10);
        r = 2 * Math.cos(3 * t);
        assertTrue(drawn(b, r * Math.cos(t), r * Math.sin(t), a));
        assertFalse(drawn(b, 3, 3, a));

        enter(0, "r\ue9112", 1);                                                // polar inequality r < 2
        assertEquals(8, screen.cursorIndex);
        b = draw();
        // These points lie about 0.99 and 1.44 from the origin, inside the disc of radius 2; (3.3,
        // 3.3) lies about 4.67 away.
        assertTrue(shaded(b, 0.7, 0.7, a) && shaded(b, -1.2, -0.8, a));
        assertFalse(shaded(b, 3.3, 3.3, a));

        // The four parts are x, y, and the start and end of t. The range 0 to 7 is longer than 2π
        // ≈ 6.28, so the circle closes.
        enter(0, "\ue961" + "3\ue875(t)" + SEP + "3\ue874(t)" + SEP + "0" + SEP + "7" + "\ue963", 4);   // parametric circle
        assertEquals(9, screen.cursorIndex);
        b = draw();
        assertTrue(drawn(b, 2.1213, 2.1213, a) && drawn(b, -2.1213, -2.1213, a));
        assertFalse(drawn(b, 1, 1, a));

        // √t is undefined below 0, so the curve should start at (0, 0) and end at (4, 2).
        enter(0, "\ue961t" + SEP + "\u221at@" + SEP + MINUS + "3" + SEP + "4\ue963", 4);   // (t, √t) from t = -3: starts at its domain's edge
        b = draw();
        assertTrue(drawn(b, 4, 2, a));
        // The middle of the upper-left quarter of the view must stay empty, with no stray stroke
        // from the part of the range where the curve is undefined.
        assertFalse(drawn(b, screen.minX2 / 2, screen.maxY / 2, a));
    }

    static void save(Bitmap b, String path) throws Exception
    {
        // Try-with-resources closes the file even when compress fails.
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(path)) { b.compress(Bitmap.CompressFormat.PNG, 100, out); }
    }

    static double span(GraphActivity s) { return s.maxX2 - s.minX2; }

    // Pan, fling and pinch change the visible range; the reset-axes button restores it.
    @Test
    public void panFlingPinchAndReset()
    {
        double minX = screen.minX2, maxX = screen.maxX2, minY = screen.minY, maxY = screen.maxY;
        float cx = screen.graph.getWidth() / 2f, cy = screen.graph.getHeight() / 2f;
        // Example: a span of 20 units on a 1000 px view gives 0.02 units per pixel.
        double unitsPerPixel = span(screen) / screen.graph.getWidth();

        // The drag moves 10 px every 50 ms, then holds still for the last 300 ms. The finger has
        // no speed when it lifts, so no fling follows.
        long t = SystemClock.uptimeMillis();                                   // slow drag 60 px right
        touch(MotionEvent.ACTION_DOWN, cx, cy, t, t);
        for (int i = 1; i <= 6; i++)
            touch(MotionEvent.ACTION_MOVE, cx + 10 * i, cy, t, t + 50 * i);
        touch(MotionEvent.ACTION_MOVE, cx + 60, cy, t, t + 600);
        touch(MotionEvent.ACTION_UP, cx + 60, cy, t, t + 650);
        idle(500);
        // Dragging right moves the window left by the dragged distance, 60 × 0.02 = 1.2 units in
        // the example, with a tolerance of 3 px.
        assertEquals(minX - 60 * unitsPerPixel, screen.minX2, 3 * unitsPerPixel);
        assertEquals(span(screen), maxX - minX, 1e-9);
        assertEquals(minY, screen.minY, 1e-9);

        // 60 px in 20 ms is about 3000 px/s, fast enough to count as a fling.
        double before = screen.minX2;                                          // fling to the left
        t = SystemClock.uptimeMillis();
        touch(MotionEvent.ACTION_DOWN, cx, cy, t, t);
        touch(MotionEvent.ACTION_MOVE, cx - 30, cy, t, t + 10);
        touch(MotionEvent.ACTION_MOVE, cx - 60, cy, t, t + 20);
        touch(MotionEvent.ACTION_UP, cx - 60, cy, t, t + 30);
        // The view has already moved with the finger before the glide starts.
        double released = screen.minX2;
        assertTrue(released > before);
        idle(1000);
        assertTrue("the view glides on after the finger left", screen.minX2 > released + 5 * unitsPerPixel);

        // The fingers move from 40 px apart to 160 px apart, a fourfold spread, so the span must
        // fall below 85% of its old value.
        double spanBefore = span(screen);                                      // pinch out: zoom in
        pinch(cx, cy, 40, 160);
        idle(500);
        double centre = (screen.minX2 + screen.maxX2) / 2;
        assertTrue(span(screen) < spanBefore * 0.85);
        assertEquals(centre, (screen.minX2 + screen.maxX2) / 2, spanBefore * 0.05);

        // Reset must restore the exact starting range, to within 1e-9.
        screen.fabFirst.performClick();                                        // reset axes
        idle(1000);
        assertEquals(minX, screen.minX2, 1e-9);
        assertEquals(maxX, screen.maxX2, 1e-9);
        assertEquals(minY, screen.minY, 1e-9);
        assertEquals(maxY, screen.maxY, 1e-9);
    }

    // A pinch away from the centre keeps the graph point under the fingers in place.
    @Test
    public void pinchKeepsThePointUnderTheFingers()
    {
        // The fingers are centred at 70% of the width and 30% of the height.
        float fx = screen.graph.getWidth() * 0.7f, fy = screen.graph.getHeight() * 0.3f;
        // The graph point under the fingers, found by inverting px and py.
        double x = screen.minX2 + span(screen) * fx / screen.graph.getWidth();
        double y = screen.maxY - (screen.maxY - screen.minY) * fy / screen.graph.getHeight();
        double spanBefore = span(screen);
        pinch(fx, fy, 40, 160);
        idle(500);
        assertTrue(span(screen) < spanBefore * 0.85);
        // After zooming, the same pixel must still show that point, to within 1% of the old x span
        // and 2% of the y range.
        assertEquals(x, screen.minX2 + span(screen) * fx / screen.graph.getWidth(), spanBefore * 0.01);
        assertEquals(y, screen.maxY - (screen.maxY - screen.minY) * fy / screen.graph.getHeight(), (screen.maxY - screen.minY) * 0.02);
    }

    void pinch(float cx, float cy, float fromGap, float toGap)
    {
        long t = SystemClock.uptimeMillis();
        MotionEvent.PointerProperties[] props = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
        props[0].id = 0;
        props[1].id = 1;
        // The first finger goes down alone, at the upper-left end of the opening gap.
        touch(MotionEvent.ACTION_DOWN, cx - fromGap / 2, cy - fromGap / 2, t, t);
        // Eleven frames, 20 ms apart. The gap grows linearly, so with 40 to 160 it is 100 px at i
        // = 5. Both pointers stay symmetric about (cx, cy), so their midpoint never moves.
        for (int i = 0; i <= 10; i++)
        {
            float gap = fromGap + (toGap - fromGap) * i / 10f;
            MotionEvent.PointerCoords[] c = {new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
            c[0].x = cx - gap / 2; c[0].y = cy - gap / 2; c[0].pressure = 1; c[0].size = 1;
            c[1].x = cx + gap / 2; c[1].y = cy + gap / 2; c[1].pressure = 1; c[1].size = 1;
            // Frame 0 puts down the second pointer, index 1 shifted into the action; the later
            // frames are moves.
            int action = i == 0 ? MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT) : MotionEvent.ACTION_MOVE;
            MotionEvent e = MotionEvent.obtain(t, t + 20 * i + 10, action, 2, props, c, 0, 0, 1, 1, 0, 0, 0, 0);
            screen.graph.dispatchTouchEvent(e);
            e.recycle();
        }
        MotionEvent.PointerCoords[] c = {new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
        c[0].x = cx - toGap / 2; c[0].y = cy - toGap / 2; c[1].x = cx + toGap / 2; c[1].y = cy + toGap / 2;
        // The second pointer lifts first, then the remaining first pointer ends the gesture 50 ms
        // later.
        MotionEvent e = MotionEvent.obtain(t, t + 400, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 2, props, c, 0, 0, 1, 1, 0, 0, 0, 0);
        screen.graph.dispatchTouchEvent(e);
        e.recycle();
        touch(MotionEvent.ACTION_UP, cx - toGap / 2, cy - toGap / 2, t, t + 450);
    }

    // The area-select button cycles seven modes; in each, a two-tap box gives the mode's answer.
    @Test
    public void areaSelectModes() throws Exception
    {
        SettingsState s = SettingsState.getInstance();
        View button = screen.findViewById(R.id.areaSelectButton);
        int start = s.graphBoxType;
        // Seven clicks must visit every mode and come back to the start; from mode 5 they give 6,
        // 0, 1, 2, 3, 4, 5.
        for (int i = 1; i <= 7; i++)
        {
            button.performClick();
            assertEquals((start + i) % 7, s.graphBoxType);
        }

        enter(0, Y + "=" + X, 0);
        enter(1, Y + "=" + square(X), 0);
        // y = x and y = x² meet at (0, 0) and (1, 1), and each box holds exactly one of them.
        box(0, -0.4, -0.4, 0.4, 0.4);                                          // intersections
        assertEquals(0, screen.cachedX, 1e-6);
        assertEquals(0, screen.cachedY, 1e-6);
        box(0, 0.6, 0.6, 1.4, 1.4);
        assertEquals(1, screen.cachedX, 1e-6);
        assertEquals(1, screen.cachedY, 1e-6);
        assertEquals("(1 , 1)", field(screen.graph, "labelText"));

        // A bare "=" replaces slot 1's parabola, so the single-curve modes below see only slot 0.
        enter(1, "=", 0);
        enter(0, Y + "=" + square(X) + MINUS + "2", 0);
        // The roots of x² − 2 are ±√2 ≈ ±1.414, and only +√2 lies in the box from 1 to 2.
        box(2, 1, -1, 2, 1);                                                   // x-intercepts
        assertEquals(Math.sqrt(2), screen.cachedX, 1e-6);
        assertEquals(0, screen.cachedY, 1e-9);
        box(2, -2, -1, -1, 1);
        assertEquals(-Math.sqrt(2), screen.cachedX, 1e-6);

        // At x = 0 the curve is at y = −2.
        box(3, -1, -3, 1, -1);                                                 // y-intercept
        assertEquals(0, screen.cachedX, 1e-9);
        assertEquals(-2, screen.cachedY, 1e-6);

        // The readout picks some x inside the box, and its y must lie on the curve.
        box(4, 0.5, -2.5, 1.5, 0.5);                                           // point readout
        assertTrue(screen.cachedX > 0.4 && screen.cachedX < 1.6);
        assertEquals(screen.cachedX * screen.cachedX - 2, screen.cachedY, 1e-6);
        assertNotNull(field(screen.graph, "labelText"));

        // The minimum of x² − 2 is at (0, −2).
        box(6, -1, -3, 1, 0);                                                  // minimum
        assertEquals(0, screen.cachedX, 1e-4);
        assertEquals(-2, screen.cachedY, 1e-6);

        enter(0, Y + "=" + square(X), 0);
        // For y = x² near x = 1, the slope readout stores 2x in zScale.
        box(5, 0.8, 0.5, 1.2, 1.5);                                            // slope
        assertEquals(1, screen.cachedX, 0.2);
        assertEquals(2 * screen.cachedX, (Double) field(screen.graph, "zScale"), 1e-6);
        enter(0, Y + "=\uea58" + X + SEP + "1\u1edb", 0);                     // min(x, 1) is flat right of x = 1
        // Between 2.5 and 3.5 min(x, 1) stays at 1, so the slope is 0.
        box(5, 2.5, 0.5, 3.5, 1.5);
        assertEquals(0, (Double) field(screen.graph, "zScale"), 1e-9);

        enter(0, Y + "=" + X, 0);                                              // zoom to the box
        // Mode 1 zooms the view to the box from (−2, −1) to (2, 3); 1500 ms lets the animation
        // finish.
        box(1, -2, -1, 2, 3);
        idle(1500);
        assertEquals(-2, screen.minX2, 0.1);
        assertEquals(2, screen.maxX2, 0.1);
        assertEquals(-1, screen.minY, 0.1);
        assertEquals(3, screen.maxY, 0.1);
    }

    void press(int id, int times)
    {
        for (int i = 0; i < times; i++)
            screen.findViewById(id).performClick();
        // The clicks land without delay; only after the last one do 100 ms pass.
        idle(100);
    }

    // The trace cursor steps along the curve with its four arrow buttons; the readout is x, y or r, θ.
    @Test
    public void traceCursor() throws Exception
    {
        enter(0, Y + "=" + square(X) + MINUS + "2", 0);
        box(4, 0.5, -2.5, 1.5, 0.5);
        assertEquals(screen.cachedX * screen.cachedX - 2, screen.cachedY, 1e-6);
        // Each row holds a button id and the expected horizontal and vertical direction of its
        // arrow. Screen y grows downwards, so up is −1.
        int[][] arrows = {{R.id.upMoveButton, 0, -1}, {R.id.downMoveButton, 0, 1}, {R.id.rightMoveButton, 1, 0}, {R.id.leftMoveButton, -1, 0}};
        for (int[] arrow : arrows)                                             // each arrow points the way its button moves
        {
            View button = screen.findViewById(arrow[0]);
            RectF r = new RectF();
            ((Path) field(button, "trianglePath")).computeBounds(r, true);
            // The centre of the triangle's bounds is compared with the button's centre. Rounding
            // to whole pixels turns a sub-pixel offset into 0.
            assertEquals(arrow[1], (int) Math.signum(Math.round(r.centerX() - button.getWidth() / 2f)));
            assertEquals(arrow[2], (int) Math.signum(Math.round(r.centerY() - button.getHeight() / 2f)));
        }
        // At x = 1 the curve gives 1 − 2 = −1.
        press(R.id.rightMoveButton, 1);                                        // to the next whole x
        assertEquals(1, screen.cachedX, 1e-9);
        assertEquals(-1, screen.cachedY, 1e-9);
        assertEquals("(1 , -1)", field(screen.graph, "labelText"));
        // Two presses move x from 1 to −1, so each step here is one unit.
        press(R.id.leftMoveButton, 2);
        assertEquals(-1, screen.cachedX, 1e-9);
        assertEquals(-1, screen.cachedY, 1e-9);
        View right = screen.findViewById(R.id.rightMoveButton);                // a held button stops when the controls go off under it
        long t = SystemClock.uptimeMillis();
        ProgramStartTest.touch(right, MotionEvent.ACTION_DOWN, t, right.getWidth() / 2f, right.getHeight() / 2f);
        idle(700);
        // The controls go off while the finger is still down, then the finger lifts; x must not
        // change in the following second.
        screen.setControlsActive(false);
        ProgramStartTest.touch(right, MotionEvent.ACTION_UP, t, right.getWidth() / 2f, right.getHeight() / 2f);
        double heldX = screen.cachedX;
        idle(1000);
        assertEquals(heldX, screen.cachedX, 0);
        screen.setControlsActive(true);
        // One-unit steps from heldX bring the cursor back to x = −1.
        press(R.id.leftMoveButton, (int) Math.round(heldX + 1));

        double lastY = screen.cachedY;                                         // down the curve towards its minimum
        for (int i = 0; i < 12; i++)
        {
            press(R.id.downMoveButton, 1);
            assertEquals(screen.cachedX * screen.cachedX - 2, screen.cachedY, 1e-6);
            // Each down press lowers y but never below −2, and x stays on the left branch.
            assertTrue(screen.cachedY <= lastY && screen.cachedY >= -2 && screen.cachedX < 0);
            lastY = screen.cachedY;
        }
        assertTrue(lastY <= -1.5);
        press(R.id.upMoveButton, 3);                                           // and back up
        // Three up presses raise y by exactly 0.3, so each vertical step is 0.1, and x is
        // recomputed on the left branch as −√(y + 2).
        assertEquals(lastY + 0.3, screen.cachedY, 1e-9);
        assertEquals(-Math.sqrt(screen.cachedY + 2), screen.cachedX, 1e-6);

        SettingsState.getInstance().polarAxis = true;                          // polar readout: r, θ in degrees
        // Degrees, matching the 0 entry of the angle-unit scale.
        RealNumber.instanceCount = 0;
        press(R.id.upMoveButton, 1);
        // The cursor is in the third quadrant, where atan2 is negative, and adding 360 gives the
        // label's range. At (−0.5, −1.75), atan2 is about −105.9° and the expected θ is 254.1°.
        double r = Math.hypot(screen.cachedX, screen.cachedY), theta = Math.toDegrees(Math.atan2(screen.cachedY, screen.cachedX)) + 360;
        String label = (String) field(screen.graph, "labelText");
        // The label reads "(r , θ)": the brackets are dropped and the text is split on " , ".
        String[] parts = label.substring(1, label.length() - 1).split(" , ");
        assertEquals(r, Double.parseDouble(parts[0]), 1e-6);
        assertEquals(theta, Double.parseDouble(parts[1]), 1e-4);
    }

    double[] samples() throws Exception
    {
        // Looked up on Graph itself, so the private field is found even if the view's runtime
        // class is a subclass.
        Field f = Graph.class.getDeclaredField("series1");
        f.setAccessible(true);
        return (double[]) f.get(screen.graph);
    }

    // The angle-unit button cycles degrees, radians, grads; y = sin x is recomputed and redrawn for each.
    @Test
    public void angleUnitButton() throws Exception
    {
        RealNumber.instanceCount = 0;
        enter(0, Y + "=\ue874(" + X + ")", 0);
        // Indexed by the unit value: 0 for degrees, 1 for radians, 2 for grads.
        double[] scale = {Math.PI / 180, 1, Math.PI / 200};
        int a = colors()[0];
        // Starting from degrees, each click moves the unit on by one and wraps, giving 1, 2, 0, 1.
        for (int unit : new int[] {1, 2, 0, 1})
        {
            screen.fabThird.performClick();
            idle(1000);
            assertEquals(unit, RealNumber.instanceCount);
            double[] y = samples();
            for (int j = 0; j < y.length; j += 7)
            {
                // The samples span minX2 to maxX2 evenly and include both ends: sample 0 is minX2
                // and the last one is maxX2.
                double x = screen.minX2 + j * (screen.maxX2 - screen.minX2) / (y.length - 1);
                assertEquals(Math.sin(x * scale[unit]), y[j], 1e-6);
            }
            Bitmap b = draw();
            // Only radians put the peak at (π/2, 1) and the trough at (−π/2, −1). In degrees,
            // sin(π/2°) is about 0.027.
            assertEquals(unit == 1, drawn(b, Math.PI / 2, 1, a) && drawn(b, -Math.PI / 2, -1, a));
        }
    }

    // The constants panel: y = a·x, a changed from 1 to 3 on the number pad; an empty value is refused without a crash.
    @Test
    public void constantsPanel() throws Exception
    {
        ViewGroup panel = screen.constantController;
        // The parabola uses no constant, so the panel stays hidden.
        enter(0, Y + "=" + square(X) + MINUS + "2", 0);                      // the panel shows only while a shown equation uses a constant
        assertEquals(View.GONE, panel.getVisibility());
        enter(0, Y + "=\uea5f" + X, 0);
        assertEquals(1, PhysicalConstants.customConstantO, 0);
        assertEquals(View.VISIBLE, panel.getVisibility());
        // Unticking the only equation that uses the constant hides the panel.
        tapElement(0, true);
        assertEquals(View.GONE, panel.getVisibility());
        tapElement(0, true);
        idle(500);
        assertEquals(View.VISIBLE, panel.getVisibility());
        int a = colors()[0];
        // With a = 1 the line passes through (5.5, 5.5).
        assertTrue(drawn(draw(), 5.5, 5.5, a));
        for (int id : new int[] {R.id.constantArrowLeft, R.id.constantArrowRight})  // each arrow's tip points its way
        {
            View arrow = panel.findViewById(id);
            Bitmap b = Bitmap.createBitmap(arrow.getWidth(), arrow.getHeight(), Bitmap.Config.ARGB_8888);
            arrow.draw(new Canvas(b));
            // The tip column sits 2 px in from the edge the arrow points to. The opposite column,
            // width − 1 − tip, lies at the arrow's wide end.
            int tip = id == R.id.constantArrowLeft ? 2 : arrow.getWidth() - 3;
            // At a quarter of the height the tip column is transparent while the wide end is
            // painted, so the arrow narrows towards its tip.
            assertEquals(0, Color.alpha(b.getPixel(tip, arrow.getHeight() / 4)));
            assertNotEquals(0, Color.alpha(b.getPixel(arrow.getWidth() - 1 - tip, arrow.getHeight() / 4)));
        }

        View display = panel.findViewById(R.id.constant);
        ViewGroup pad = panel.findViewById(R.id.constantNumberPad);
        long t = SystemClock.uptimeMillis();
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP})
        {
            // A tap 2 px inside the value display's right edge opens the number pad.
            MotionEvent e = MotionEvent.obtain(t, t + 50, action, display.getWidth() - 2, display.getHeight() / 2f, 0);
            display.dispatchTouchEvent(e);
            e.recycle();
        }
        idle(100);
        assertEquals(View.VISIBLE, pad.getVisibility());
        screen.constantController.setBorderColor(Color.GREEN);                 // the controller draws its border
        // The pixel at (1, 1) of the controller is read through the panel, so the border must be
        // painted there.
        assertEquals(Color.GREEN, ComplexJobsTest.pixel(panel, panel.findViewById(R.id.constantController), 1, 1));
        pad.getChildAt(7).performClick();                                      // AC
        pad.getChildAt(14).performClick();                                     // 3
        pad.getChildAt(19).performClick();                                     // enter
        idle(1000);
        // y = 3x passes through (±2.5, ±7.5) and no longer through (5.5, 5.5).
        assertEquals(3, PhysicalConstants.customConstantO, 0);
        Bitmap b = draw();
        assertTrue(drawn(b, 2.5, 7.5, a) && drawn(b, -2.5, -7.5, a));
        assertFalse(drawn(b, 5.5, 5.5, a));

        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP})
        {
            // The times are 1000 ms later than the first tap, so the two taps stay separate.
            MotionEvent e = MotionEvent.obtain(t + 1000, t + 1050, action, display.getWidth() - 2, display.getHeight() / 2f, 0);
            display.dispatchTouchEvent(e);
            e.recycle();
        }
        pad.getChildAt(7).performClick();                                      // AC, then enter on an empty value
        pad.getChildAt(19).performClick();
        idle(1000);
        // An empty value makes the constant NaN rather than causing a crash.
        assertTrue(Double.isNaN(PhysicalConstants.customConstantO));          // undefined: the line is not drawn
        b = draw();
        assertFalse(drawn(b, 2.5, 7.5, a) || drawn(b, 5.5, 5.5, a));
    }

    /** A tap on + steps the constant once; a press on − held for a second repeats, and stops on lift. */
    void tapAndHold(View plus, View minus, java.util.function.DoubleSupplier constant)
    {
        double a = constant.getAsDouble();
        long t = SystemClock.uptimeMillis();
        // Down and up at the same instant make a tap, and its single step shows at once.
        ProgramStartTest.touch(plus, MotionEvent.ACTION_DOWN, t, plus.getWidth() / 2f, plus.getHeight() / 2f);
        ProgramStartTest.touch(plus, MotionEvent.ACTION_UP, t, plus.getWidth() / 2f, plus.getHeight() / 2f);
        double once = constant.getAsDouble(), step = once - a;
        assertTrue(step > 0);
        // Two quiet seconds must leave the value unchanged, so a tap never starts repeating.
        idle(2000);
        assertEquals(once, constant.getAsDouble(), 1e-9);

        t = SystemClock.uptimeMillis();
        ProgramStartTest.touch(minus, MotionEvent.ACTION_DOWN, t, minus.getWidth() / 2f, minus.getHeight() / 2f);
        idle(1000);
        ProgramStartTest.touch(minus, MotionEvent.ACTION_UP, t, minus.getWidth() / 2f, minus.getHeight() / 2f);
        double lifted = constant.getAsDouble();
        // A one-second hold must step down at least three times. With a = 1 and a step of 0.1,
        // once is 1.1 and lifted must be at most 0.8.
        assertTrue(lifted <= once - 3 * step + 1e-9);
        // After the lift the value must stay still.
        idle(1000);
        assertEquals(lifted, constant.getAsDouble(), 1e-9);
    }

    // The + and − buttons of the real (2D) and complex (f(z)) constants panels, tapped and held through the window.
    @Test
    public void constantButtonsStepOnceOnATapAndRepeatOnlyWhileHeld() throws Exception
    {
        enter(0, Y + "=\uea5f" + X, 0);
        tapAndHold(screen.findViewById(R.id.constPlus), screen.findViewById(R.id.constMinus), () -> PhysicalConstants.customConstantO);

        SettingsState s = SettingsState.getInstance();
        // The complex screen's texts and constants are static and outlive the test, so they are
        // saved here and restored in the finally block even if an assertion fails.
        String[] texts = {s.constaStrZ, s.constaiStrZ};
        double[] kept = {PhysicalConstants.customConstantY, PhysicalConstants.customConstantUpperD};
        try
        {
            FunctionZActivity complex = ComplexJobsTest.open();
            ComplexJobsTest.enter(complex, 0, ComplexJobsTest.W + "\uea69\u00d7" + ComplexJobsTest.Z);
            idle(500);
            tapAndHold(complex.findViewById(R.id.constPlusi), complex.findViewById(R.id.constMinusi), () -> PhysicalConstants.customConstantUpperD);
        }
        finally
        {
            // Marks the 2D screen as current again for the tests that follow.
            s.currentActivity = 0;
            s.constaStrZ = texts[0];
            s.constaiStrZ = texts[1];
            PhysicalConstants.customConstantY = kept[0];
            PhysicalConstants.customConstantUpperD = kept[1];
        }
    }

    // The save-picture button writes a PNG of the graph.
    @Test
    public void savePictureWritesPng() throws Exception
    {
        // The image Uri that the fake provider's insert returns; it is also the Uri whose output
        // the test captures.
        final Uri image = Uri.withAppendedPath(android.provider.MediaStore.Images.Media.getContentUri("external_primary"), "1");
        final ContentValues[] inserted = new ContentValues[1];
        final boolean[] finished = new boolean[1];
        // Registered under the "media" authority, so the screen's MediaStore insert and update
        // calls reach this provider.
        ShadowContentResolver.registerProviderInternal("media", new ContentProvider()
        {
            @Override public boolean onCreate() { return true; }
            @Override public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
            @Override public String getType(Uri u) { return "image/png"; }
            @Override public Uri insert(Uri u, ContentValues v) { inserted[0] = new ContentValues(v); return image; }
            @Override public int delete(Uri u, String s, String[] a) { return 0; }
            // Saving is complete once an update sets is_pending to 0.
            @Override public int update(Uri u, ContentValues v, String s, String[] a) { finished[0] = Integer.valueOf(0).equals(v.getAsInteger("is_pending")); return 1; }
        });
        java.io.ByteArrayOutputStream png = new java.io.ByteArrayOutputStream();
        // The bytes the screen writes to the image Uri collect in png.
        shadowOf(screen.getContentResolver()).registerOutputStream(image, png);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        enter(0, Y + "=" + square(X) + MINUS + "2", 0);

        screen.fabSecond.performClick();
        // Waits in real time, up to 100 × 50 ms = 5 s, for the completing update.
        for (int i = 0; i < 100 && !finished[0]; i++)
            Thread.sleep(50);
        assertTrue(finished[0]);
        assertEquals("image/png", inserted[0].getAsString("mime_type"));
        assertEquals("Pictures/GraphMaker", inserted[0].getAsString("relative_path"));
        // Decoding shows the bytes form a valid image, of the graph's size and with the parabola
        // at (2, 2).
        Bitmap picture = BitmapFactory.decodeByteArray(png.toByteArray(), 0, png.size());
        assertEquals(screen.graph.getWidth(), picture.getWidth());
        assertEquals(screen.graph.getHeight(), picture.getHeight());
        assertTrue(drawn(picture, 2, 2, colors()[0]));
    }

    // An equation that does not parse is left undrawn, without a crash; the others still draw.
    @Test
    public void unparsableEquation() throws Exception
    {
        enter(1, Y + "=" + X, 0);
        SettingsState.autoBracket = true;                                      // the parser closes the bracket itself
        // With auto-bracketing, "(x+1" is closed to give y = x + 1, which passes through (5.5,
        // 6.5).
        enter(0, Y + "=(" + X + "+1", 0);
        assertTrue(drawn(draw(), 5.5, 6.5, colors()[0]));
        SettingsState.autoBracket = false;                                     // or refuses the equation
        enter(0, Y + "=(" + X + "+1", 0);
        // Without it the equation is refused and slot 0 holds no value.
        assertNull(screen.equation0Value);
        Bitmap b = draw();
        // Slot 1's y = x still draws in colour B.
        assertTrue(drawn(b, 5.5, 5.5, colors()[1]));
        assertFalse(drawn(b, 5.5, 6.5, colors()[0]));
        box(0, 4, 4, 7, 7);                                                    // the analyses pass it over
        // With slot 0 empty there is nothing to intersect, so cachedX is NaN. JUnit's delta form
        // counts two NaNs as equal.
        assertEquals(Double.NaN, screen.cachedX, 0);
        box(4, 4, 4, 7, 7);
        // The point readout falls back to y = x, so y equals x.
        assertEquals(screen.cachedX, screen.cachedY, 1e-6);
    }

    // The shade inside / outside setting turns both kinds of inequality the same way: y < sin x
    // (a curve with one side filled) and x + y < 0 (a region) shade where they hold, or the rest.
    @Test
    public void shadeSettingAppliesToEveryInequality() throws Exception
    {
        RealNumber.instanceCount = 1;
        SettingsState s = SettingsState.getInstance();
        boolean shadeIn = s.shadeIn;
        int[] c = colors();
        try
        {
            for (int setting : new int[] {0, 1})
            {
                // Setting 0 shades where the inequality holds and setting 1 shades the rest.
                screen.onText(0, R.id.inequalities, setting, null);
                boolean inside = setting == 0;
                enter(0, Y + "\ue911\ue874(" + X + ")", 0);
                Bitmap b = draw();
                // y < sin x holds at (1.5, −5.5) and fails at (1.5, 5.5).
                assertEquals(inside, shaded(b, 1.5, -5.5, c[0]));
                assertEquals(!inside, shaded(b, 1.5, 5.5, c[0]));
                enter(0, X + "+" + Y + "\ue9110", 0);
                b = draw();
                // x + y < 0 holds at (−5.5, −5.5) and fails at (5.5, 5.5).
                assertEquals(inside, shaded(b, -5.5, -5.5, c[0]));
                assertEquals(!inside, shaded(b, 5.5, 5.5, c[0]));
            }
        }
        finally
        {
            s.shadeIn = shadeIn;
        }
    }
}
