/*
 * Drives the 3D graph screen end to end under Robolectric: open() starts the program on that
 * screen and saves the settings that restore() puts back afterwards, and enter() feeds an equation
 * back as the editor's result. surfaceReady() and settle() then wait in turn for the build task,
 * the main looper and the GL thread, so the meshes are read only once they are up to date. mesh()
 * maps the renderer's vertex buffers back to world coordinates, and assertOn() checks each
 * unclamped vertex against a surface's error function. Every helper uses the shared screen field,
 * so open() must run first in each test.
 */
package zaltara.graphmaker;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;

import java.io.ByteArrayOutputStream;
import java.nio.FloatBuffer;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import contour.GraphRenderer;
import contour.PhysicalConstants;
import exact.RealNumber;
import settings.SettingsState;

/**
 * The 3D screen's jobs, driven from the program's start. Robolectric draws no GL
 * frames, so the test plays the GPU: it gives the renderer its surface (onSurfaceCreated/Changed on
 * the GL thread, which starts the first build as on a phone) and reads back the meshes that the
 * program handed to the renderer. Mesh coordinates run from -1 to 1 over the sliders' ranges.
 */
@RunWith(RobolectricTestRunner.class)
public class Graph3DJobsTest
{
    /**
     * Characters spliced into equation text as the editor would send it; what X, Y and Z stand for
     * shows only through the checks that each test makes on the resulting meshes.
     */
    static final String X = "\ue8e7", Y = "\ue900", Z = "\ue8fa", TIMES = "\u00d7", MINUS = "\u2212", SEP = "\u231f";

    static String square(String base) { return base + "^2\u00bf"; }

    /**
     * Signed distance or relative error of a point from the expected surface; assertOn accepts a
     * vertex when the absolute value is within tolerance.
     */
    interface Surface { double error(double x, double y, double z); }

    /**
     * Saved before the test, because the angle-unit test changes this shared static value (it
     * cycles 0, 1, 2), and restore() writes it back.
     */
    int angleUnit = RealNumber.instanceCount;
    /**
     * Null until open() runs, which tells restore() that there are no saved preferences to write
     * back.
     */
    int[] coordTypes;
    float ambientLight;
    boolean rNegative;
    double constantA = PhysicalConstants.customConstantT;
    String constantAText;
    Graph3DActivity screen;

    @After
    public void restore()
    {
        // Statics and the settings singleton outlive a test, so every value open() saved is put
        // back here, or the next test would start from changed settings.
        RealNumber.instanceCount = angleUnit;
        PhysicalConstants.customConstantT = constantA;
        SettingsState prefs = SettingsState.getInstance();
        if (prefs != null)
        {
            // Zero again, so the next program start opens the default screen, as on a first start.
            prefs.currentActivity = 0;
            if (coordTypes != null)
            {
                prefs.coordType3DA = coordTypes[0];
                prefs.coordType3DB = coordTypes[1];
                prefs.coordType3DC = coordTypes[2];
                prefs.coordType3DD = coordTypes[3];
                prefs.coordType3DE = coordTypes[4];
                prefs.ambientLight = ambientLight;
                prefs.constaStr3D = constantAText;
                prefs.rNegative = rNegative;
            }
        }
        // Stops any background build still running, so it does not touch the renderer after the
        // test ends.
        if (screen != null && screen.buildTask != null) screen.buildTask.cancelled = true;
    }

    /** Moves the clock in frame-sized steps, so animators see their frames. */
    static void idle(long ms)
    {
        // Steps the clock by at most 20 ms: idle(50) runs steps of 20, 20 and 10.
        for (long t = 0; t < ms; t += 20)
            ShadowLooper.idleMainLooper(Math.min(20, ms - t), TimeUnit.MILLISECONDS);
    }

    /**
     * The order matters: the settings are read and saved before currentActivity is set to 1, and
     * the program starts only after that, so MainActivity opens the 3D screen.
     */
    Graph3DActivity open() throws Exception
    {
        SettingsState.init(RuntimeEnvironment.getApplication());
        SettingsState prefs = SettingsState.getInstance();
        coordTypes = new int[] { prefs.coordType3DA, prefs.coordType3DB, prefs.coordType3DC, prefs.coordType3DD, prefs.coordType3DE };
        ambientLight = prefs.ambientLight;
        rNegative = prefs.rNegative;
        constantAText = prefs.constaStr3D;
        prefs.currentActivity = 1;
        // surfaceReady() is needed as well, because without a GL surface the renderer never asks
        // for a build and no mesh would exist.
        screen = (Graph3DActivity) ProgramStartTest.start();
        surfaceReady();
        return screen;
    }

    /** Runs r on the renderer's GL thread, as GLSurfaceView does, and waits for it. */
    void onGlThread(Runnable r) throws Exception
    {
        CountDownLatch done = new CountDownLatch(1);
        // The throwable is stored for the test thread and rethrown there; otherwise a failure on
        // the GL thread would be lost and the test would pass.
        Throwable[] failed = new Throwable[1];
        screen.graphView.queueEvent(() -> { try { r.run(); } catch (Throwable t) { failed[0] = t; } finally { done.countDown(); } });
        // Fails after 30 s instead of hanging if the GL thread never runs the event.
        assertTrue(done.await(30, TimeUnit.SECONDS));
        if (failed[0] != null) throw new AssertionError(failed[0]);
    }

    /** The GPU gives the view its surface (as on start and on return from the editor). */
    void surfaceReady() throws Exception
    {
        GraphRenderer renderer = screen.graphView.renderer;
        // The task object is compared by identity below, so a new build is seen even if the old
        // task has already finished.
        Graph3DActivity.GraphBuildTask before = screen.buildTask;
        onGlThread(() -> { renderer.onSurfaceCreated(null, null); renderer.onSurfaceChanged(null, 600, 800); });
        // the renderer asks the main thread for the first build
        for (int i = 0; i < 500 && screen.buildTask == before; i++)
        {
            Thread.sleep(20);
            idle(10);
        }
        assertNotSame(before, screen.buildTask);
        settle();
    }

    /** Lets posts reach the main thread, the background refinement end and the GL thread take its meshes. */
    void settle() throws Exception
    {
        // Three rounds, because each step can post work to the next one: main looper, then the
        // build task (joined for up to 120 s), then an empty GL event that lets the renderer take
        // the meshes handed to it.
        for (int i = 0; i < 3; i++)
        {
            Thread.sleep(50);
            idle(10);
            if (screen.buildTask != null) screen.buildTask.join(120000);
            onGlThread(() -> { });
        }
    }

    /** Taps equation slot n and returns from the editor with the text, as the editor would. */
    void enter(int n, String text, int type) throws Exception
    {
        // Passing false opens the editor for slot n; the test checks that the editor was started
        // and then answers for it.
        screen.onTickChanged(n, false);
        Intent editor = shadowOf(screen).getNextStartedActivity();
        assertEquals(EquationEditActivity.class.getName(), editor.getComponent().getClassName());
        // The type extra selects the coordinate system; the tests below use 0 for plain x, y, z
        // equations, 2 for spherical, 3 for cylindrical and 4 for a parametric curve.
        Intent result = new Intent().putExtra("calculation", text).putExtra("eqNum", n).putExtra("type", type);
        shadowOf(screen).receiveResult(editor, Activity.RESULT_OK, result);
        idle(100);
        // Returning from the editor gives the view its surface again, which starts the rebuild
        // that is waited for here.
        surfaceReady();
    }

    /** The vertices (world coordinates) of the renderer's mesh in the given field (curveA, linesB ...). */
    double[][] mesh(String field)
    {
        Object mesh = ReflectionHelpers.getField(screen.graphView.renderer, field);
        assertNotNull(field, mesh);
        // duplicate() gives a separate position, so reading from index 0 does not move the
        // renderer's own buffer.
        FloatBuffer buffer = ((FloatBuffer) ReflectionHelpers.getField(mesh, "vertexBuffer")).duplicate();
        buffer.position(0);
        // Curve meshes keep their size in vertexCount and line meshes keep theirs in floatCount;
        // either way the buffer is read as count / 3 triples.
        int count = field.startsWith("curve") ? (int) ReflectionHelpers.getField(mesh, "vertexCount") : (int) ReflectionHelpers.getField(mesh, "floatCount");
        // At least nine floats, that is three points, so an empty or near-empty mesh fails here.
        assertTrue(field + " is empty", count >= 9);
        double[][] points = new double[count / 3][];
        for (int i = 0; i < points.length; i++)
        {
            // Maps -1..1 back onto each slider range: with xMin = -5 and xMax = 5, a buffer value
            // of 0.5 gives -5 + 1.5 * 10 / 2 = 2.5. The fourth entry is 1 for a clamped vertex.
            points[i] = new double[] {
                screen.xMin + (buffer.get(3 * i) + 1) * (screen.xMax - screen.xMin) / 2,
                screen.yMin + (buffer.get(3 * i + 1) + 1) * (screen.yMax - screen.yMin) / 2,
                screen.zMin + (buffer.get(3 * i + 2) + 1) * (screen.zMax - screen.zMin) / 2,
                // the surface builders clamp heights far outside the box to +-100 (box units)
                Math.max(Math.abs(buffer.get(3 * i)), Math.max(Math.abs(buffer.get(3 * i + 1)), Math.abs(buffer.get(3 * i + 2)))) >= 100 ? 1 : 0 };
        }
        return points;
    }

    /** Every vertex of the mesh lies on the surface within tolerance; returns the vertices. */
    double[][] assertOn(String field, Surface surface, double tolerance)
    {
        double[][] points = mesh(field);
        for (double[] p : points)
        {
            // Clamped vertices lie far outside the box, so they are not expected to satisfy the
            // equation and are skipped.
            if (p[3] != 0) continue;
            double e = surface.error(p[0], p[1], p[2]);
            assertTrue(field + " vertex " + p[0] + ", " + p[1] + ", " + p[2] + " off by " + e, Math.abs(e) <= tolerance);
        }
        return points;
    }

    static double span(double[][] points, int axis, boolean max)
    {
        // Starts from the opposite extreme, so the first point always replaces it; an empty array
        // would return that extreme itself.
        double v = max ? -Double.MAX_VALUE : Double.MAX_VALUE;
        for (double[] p : points) v = max ? Math.max(v, p[axis]) : Math.min(v, p[axis]);
        return v;
    }

    /**
     * Error scaled by the expected value's size: value 101 against 100 gives 1 / 101, about
     * 0.0099. Near zero it becomes an absolute error.
     */
    static double relative(double value, double expected) { return (value - expected) / (1 + Math.abs(expected)); }

    @Test
    public void explicitSurfacesOnEachAxis() throws Exception
    {
        open();
        enter(0, Z + "=" + square(X) + "+" + square(Y), 0);
        enter(1, X + "=" + Y + TIMES + Z + "\u00f78", 0);
        enter(2, Y + "=" + square(X) + MINUS + Z, 0);
        enter(3, X + "+" + Z + "=" + Y, 0);
        // The type code each slot was given shows which variable the screen solved for; the mesh
        // checks below confirm the same thing, D for example is checked as y = x + z.
        assertEquals(0, screen.typeA);
        assertEquals(5, screen.typeB);
        assertEquals(7, screen.typeC);
        assertEquals(8, screen.typeD);

        double[][] a = assertOn("curveA", (x, y, z) -> relative(z, x * x + y * y), 1e-4);
        // the grid covers the sliders' ranges
        assertEquals(screen.xMin, span(a, 0, false), 1e-4);
        assertEquals(screen.xMax, span(a, 0, true), 1e-4);
        assertEquals(screen.yMax, span(a, 1, true), 1e-4);
        assertOn("curveB", (x, y, z) -> relative(x, y * z / 8), 1e-4);
        assertOn("curveC", (x, y, z) -> relative(y, x * x - z), 1e-4);
        assertOn("curveD", (x, y, z) -> relative(y, x + z), 1e-4);
    }

    @Test
    public void implicitSphereByMarchingCubes() throws Exception
    {
        open();
        enter(0, square(X) + "+" + square(Y) + "+" + square(Z) + "=4", 0);
        assertEquals(2, screen.typeA);
        // A marching-cubes vertex can be off by up to one grid cell: a range of 10 sampled 50
        // times gives a tolerance of 0.2.
        double cell = (screen.xMax - screen.xMin) / screen.buildTask.samplesA;
        double[][] sphere = assertOn("curveA", (x, y, z) -> Math.sqrt(x * x + y * y + z * z) - 2, cell);
        // The top and bottom poles at z = 2 and -2 show that the whole sphere was drawn, not just
        // a cap.
        assertEquals(2, span(sphere, 2, true), cell);
        assertEquals(-2, span(sphere, 2, false), cell);
    }

    @Test
    public void sphericalCylindricalAndSpaceCurve() throws Exception
    {
        open();
        enter(0, "r=2", 2);                    // spherical (r, θ, Φ)
        enter(1, "r=3", 3);                    // cylindrical (r, θ, z)
        // A curve whose checks below read it as (t, t^2, 2t) for t from -2 to 2.
        enter(2, "\ue962t" + SEP + square("t") + SEP + "2" + TIMES + "t" + SEP + MINUS + "2" + SEP + "2\ue963", 4);
        assertEquals(3, screen.typeA);
        assertEquals(9, screen.typeB);
        assertEquals(10, screen.typeC);

        double cell = (screen.xMax - screen.xMin) / screen.buildTask.samplesA;
        double[][] sphere = assertOn("curveA", (x, y, z) -> Math.sqrt(x * x + y * y + z * z) - 2, cell);
        assertEquals(2, span(sphere, 2, true), cell);
        assertEquals(-2, span(sphere, 0, false), cell);
        cell = (screen.xMax - screen.xMin) / screen.buildTask.samplesB;
        double[][] cylinder = assertOn("curveB", (x, y, z) -> Math.hypot(x, y) - 3, cell);
        // The cylinder must reach the z range at both ends, since its height is not limited by the
        // equation.
        assertEquals(screen.zMax, span(cylinder, 2, true), cell);
        assertEquals(screen.zMin, span(cylinder, 2, false), cell);
        // The error sums how far y and z are from y = x^2 and z = 2x at the vertex's x, so both
        // coordinates must fit.
        double[][] curve = assertOn("linesC", (x, y, z) -> Math.abs(y - x * x) + Math.abs(z - 2 * x), 1e-3);
        assertEquals(-2, span(curve, 0, false), 1e-3);
        assertEquals(2, span(curve, 0, true), 1e-3);
    }

    /**
     * Builds an event with one pointer for each (x, y) pair, pointer ids 0, 1 and so on, in view
     * coordinates; the view receives it directly, not through the window.
     */
    static MotionEvent touch(long down, long time, int action, float... xy)
    {
        int n = xy.length / 2;
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[n];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[n];
        for (int i = 0; i < n; i++)
        {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            properties[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
            coords[i].pressure = 1;
            coords[i].size = 1;
        }
        // Pressure and size are 1, and the metaState, buttonState, edge flags, device id, source
        // and flags passed here are all 0.
        return MotionEvent.obtain(down, time, action, n, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    /** A one-finger drag over the view, in steps, 20 ms apart. */
    static void drag(View view, float x0, float y0, float x1, float y1)
    {
        long down = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(touch(down, down, MotionEvent.ACTION_DOWN, x0, y0));
        // Five moves at equal fractions of the path, with 20 ms of clock between them, so the view
        // sees a velocity and, for the sliders, a fling.
        for (int i = 1; i <= 5; i++)
        {
            idle(20);
            view.dispatchTouchEvent(touch(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, x0 + (x1 - x0) * i / 5, y0 + (y1 - y0) * i / 5));
        }
        idle(20);
        view.dispatchTouchEvent(touch(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x1, y1));
    }

    @Test
    public void rangeSlidersGesturesResetAndAngleUnit() throws Exception
    {
        open();
        enter(0, Z + "=" + square(X) + "+" + square(Y), 0);
        // dragging a range slider to the right moves its range left (the drag ends in a fling),
        // and the mesh is rebuilt over the new ranges
        View[] sliders = { screen.sliderX, screen.sliderY, screen.sliderZ };
        double[][] a = null;
        for (int i = 0; i < 3; i++)
        {
            double[] before = { screen.xMin, screen.xMax, screen.yMin, screen.yMax, screen.zMin, screen.zMax };
            int w = sliders[i].getWidth(), h = sliders[i].getHeight();
            assertTrue(w > 0 && h > 0);
            // Drags right by 30% of the width at half the height.
            drag(sliders[i], w * 0.3f, h * 0.5f, w * 0.6f, h * 0.5f);
            // 1.5 s of frames lets the fling run out before the new ranges are read.
            idle(1500);
            settle();
            double[] after = { screen.xMin, screen.xMax, screen.yMin, screen.yMax, screen.zMin, screen.zMax };
            for (int j = 0; j < 3; j++)
            {
                if (j == i)
                {
                    // The moved range must fall by more than 1 but keep its width, so the drag
                    // shifted it and did not stretch it.
                    assertTrue("range " + i + " moved: " + after[2 * j], after[2 * j] < before[2 * j] - 1);
                    assertEquals(before[2 * j + 1] - before[2 * j], after[2 * j + 1] - after[2 * j], 1e-6);
                }
                else
                {
                    // Exact comparison: a drag on one slider must not change another axis at all.
                    assertEquals(before[2 * j], after[2 * j], 0);
                    assertEquals(before[2 * j + 1], after[2 * j + 1], 0);
                }
            }
            // After each drag the mesh is checked again over the new ranges.
            a = assertOn("curveA", (x, y, z) -> relative(z, x * x + y * y), 1e-4);
        }
        assertEquals(screen.xMin, span(a, 0, false), 1e-4);
        assertEquals(screen.yMax, span(a, 1, true), 1e-4);

        // a drag on the graph turns the camera, a pinch zooms
        GraphRenderer renderer = screen.graphView.renderer;
        // Saved before the drag and the pinch, so each gesture's effect is compared with the
        // values it started from.
        float turn = renderer.getRotationX(), tilt = renderer.getRotationY(), zoom = renderer.zoom;
        drag(screen.graphView, 100, 300, 300, 250);
        assertNotEquals(turn, renderer.getRotationX(), 1e-4f);
        assertNotEquals(tilt, renderer.getRotationY(), 1e-4f);
        long down = SystemClock.uptimeMillis();
        screen.graphView.dispatchTouchEvent(touch(down, down, MotionEvent.ACTION_DOWN, 250, 300));
        // The second finger goes down as pointer index 1, 100 px to the right of the first.
        screen.graphView.dispatchTouchEvent(touch(down, down, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 250, 300, 350, 300));
        for (int i = 1; i <= 5; i++)
        {
            idle(20);
            // Both fingers move outward by 20 px a step, so after five steps they are 300 px apart
            // instead of 100.
            screen.graphView.dispatchTouchEvent(touch(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, 250 - 20 * i, 300, 350 + 20 * i, 300));
        }
        screen.graphView.dispatchTouchEvent(touch(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 150, 300, 450, 300));
        screen.graphView.dispatchTouchEvent(touch(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 150, 300));
        // The pinch must lower zoom by more than 0.5.
        assertTrue("pinching out brings the camera nearer: " + renderer.zoom, renderer.zoom < zoom - 0.5f);

        // the reset button brings the default ranges back and rebuilds the mesh for them
        screen.fabPrimary.performClick();
        idle(500);
        settle();
        SettingsState prefs = SettingsState.getInstance();
        // The reset must restore each default from the settings; the x minimum is also checked
        // against the rebuilt mesh.
        assertEquals(prefs.x13DDef, screen.xMin, 1e-9);
        assertEquals(prefs.x23DDef, screen.xMax, 1e-9);
        assertEquals(prefs.y13DDef, screen.yMin, 1e-9);
        assertEquals(prefs.z23DDef, screen.zMax, 1e-9);
        a = assertOn("curveA", (x, y, z) -> relative(z, x * x + y * y), 1e-4);
        assertEquals(prefs.x13DDef, span(a, 0, false), 1e-4);

        // the angle-unit button cycles degrees, radians, gradians and replots
        enter(0, Z + "=\ue874(" + X + ")", 0);
        for (int i = 0; i < 3; i++)
        {
            // Each click must move the unit one step on, wrapping after 2.
            int before = RealNumber.instanceCount;
            screen.fabTertiary.performClick();
            settle();
            int unit = RealNumber.instanceCount;
            assertEquals((before + 1) % 3, unit);
            // The unit value chooses the conversion the check uses: 0 is degrees, 2 is gradians
            // and 1 is radians. In degrees, x = 90 gives sin(pi / 2) = 1.
            double toRadians = unit == 0 ? Math.PI / 180 : unit == 2 ? Math.PI / 200 : 1;
            assertOn("curveA", (x, y, z) -> z - Math.sin(x * toRadians), 1e-4);
        }
    }

    @Test
    public void constantsPanelChangesTheSurface() throws Exception
    {
        open();
        // The constant appears both in a surface and in a parametric curve, so the test sees the
        // change reach both kinds of mesh.
        enter(0, Z + "=\uea64" + TIMES + X + TIMES + Y, 0);
        enter(1, "\ue962t" + SEP + "\uea64" + TIMES + "t" + SEP + "0" + SEP + MINUS + "2" + SEP + "2\ue963", 4);
        // Entering an equation that uses the constant makes its controls panel visible.
        assertEquals(View.VISIBLE, screen.constantControls.getVisibility());
        // Read after the equations are entered, so the checks use the value that the build used.
        double a = PhysicalConstants.customConstantT;
        assertOn("curveA", (x, y, z) -> relative(z, a * x * y), 1e-4);
        assertOn("linesB", (x, y, z) -> Math.abs(y - a * x) + Math.abs(z), 1e-3);

        // the + button adds the step to a, and the surface follows
        View plus = screen.constantControls.findViewById(R.id.constPlus);
        long down = SystemClock.uptimeMillis();
        // A short tap of 50 ms, as a finger would make.
        plus.dispatchTouchEvent(touch(down, down, MotionEvent.ACTION_DOWN, 1, 1));
        plus.dispatchTouchEvent(touch(down, down + 50, MotionEvent.ACTION_UP, 1, 1));
        settle();
        double a2 = PhysicalConstants.customConstantT;
        // The tap must change the constant; the surface is then checked against the new value.
        assertNotEquals(a, a2, 1e-9);
        assertOn("curveA", (x, y, z) -> relative(z, a2 * x * y), 1e-4);
        // the parametric curve's cached points are computed again for the new a
        assertOn("linesB", (x, y, z) -> Math.abs(y - a2 * x) + Math.abs(z), 1e-3);
    }

    @Test
    public void savePictureAndAmbientLight() throws Exception
    {
        open();
        enter(0, Z + "=" + square(X) + "+" + square(Y), 0);
        GraphRenderer renderer = screen.graphView.renderer;

        // the ambient-light row of the settings reaches the lit surface
        View light = screen.findViewById(R.id.ambientLight);
        assertTrue(light.getWidth() > 0);
        long down = SystemClock.uptimeMillis();
        // The tap lands at three quarters of the row's width, which must set the light strictly
        // between 0.5 and 1.
        float x = light.getWidth() * 0.75f, y = light.getHeight() * 0.75f;
        light.dispatchTouchEvent(touch(down, down, MotionEvent.ACTION_DOWN, x, y));
        light.dispatchTouchEvent(touch(down, down + 50, MotionEvent.ACTION_UP, x, y));
        settle();
        float ambient = SettingsState.getInstance().ambientLight;
        assertTrue("ambient " + ambient, ambient > 0.5f && ambient < 1f);
        Object surface = ReflectionHelpers.getField(renderer, "curveA");
        // The lit surface mesh must carry the value from the settings, showing that the setting
        // reached the renderer.
        assertEquals(ambient, (float) ReflectionHelpers.getField(surface, "ambientLight"), 1e-6f);

        // the save-picture button: the next frame is read back and written as a PNG to Pictures/GraphMaker
        ShadowEnvironment.setExternalStorageState("mounted");
        Uri images = MediaStore.Images.Media.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // Robolectric numbers the test's first insert 1
        shadowOf(screen.getContentResolver()).registerOutputStream(Uri.withAppendedPath(images, "1"), png);
        screen.fabSecondary.performClick();
        // The click only sets the request flag; the picture is taken on the next frame.
        assertTrue(renderer.screenshotRequested);
        // Draws one frame on the GL thread, which must read the picture back and clear the flag.
        onGlThread(() -> renderer.onDrawFrame(null));
        assertFalse(renderer.screenshotRequested);
        // The PNG can arrive after the frame returns, so this waits up to 5 s for bytes in the
        // registered stream.
        for (int i = 0; i < 100 && png.size() == 0; i++) Thread.sleep(50);
        byte[] bytes = png.toByteArray();
        // Checks bytes 1 to 3 of the PNG signature.
        assertTrue("a PNG was written", bytes.length > 8 && bytes[1] == 'P' && bytes[2] == 'N' && bytes[3] == 'G');
        // The first insert's values must name a PNG under Pictures/GraphMaker.
        android.content.ContentValues values = shadowOf(screen.getContentResolver()).getInsertStatements().get(0).getContentValues();
        assertEquals("image/png", values.getAsString(MediaStore.Images.Media.MIME_TYPE));
        assertEquals("Pictures/GraphMaker", values.getAsString(MediaStore.Images.Media.RELATIVE_PATH));
    }

    @Test
    public void incompleteHiddenAndSelfReferringEquations() throws Exception
    {
        open();
        enter(0, Z + "=" + square(X) + "+" + square(Y), 0);
        // Proves the surface exists before the half-typed text replaces it.
        mesh("curveA");
        // a half-typed equation draws nothing, and no longer the old surface
        enter(0, Z + "=" + X + "+", 0);
        // Both the screen's surface and the renderer's mesh must be gone.
        assertNull(screen.surfaceA);
        assertNull(ReflectionHelpers.getField(screen.graphView.renderer, "curveA"));

        // a lone z that also stands on the right is solved as an implicit surface: z = x + z/2 is z = 2x
        enter(1, Z + "=" + X + "+" + Z + "\u00f72", 0);
        assertEquals(2, screen.typeB);
        double cell = (screen.xMax - screen.xMin) / screen.buildTask.samplesB;
        // Distance from the plane z - 2x = 0: its normal (-2, 0, 1) has length sqrt(5), so the
        // point (1, 0, 2.1) is 0.1 / 2.24, about 0.045, away.
        assertOn("curveB", (x, y, z) -> (z - 2 * x) / Math.sqrt(5), cell);

        // the tick box hides a surface and shows it again
        screen.onTickChanged(1, true);
        settle();
        assertNull(ReflectionHelpers.getField(screen.graphView.renderer, "curveB"));
        screen.onTickChanged(1, true);
        settle();
        assertOn("curveB", (x, y, z) -> (z - 2 * x) / Math.sqrt(5), cell);
        // Showing it again leaves the saved check flag true.
        assertTrue(SettingsState.getInstance().checkedb3D);
    }

    @Test
    public void negativeRadiusSettingForSphericalEquations() throws Exception
    {
        open();
        // 1 excludes negative r, so r = -2 matches nothing.
        screen.onText(0, R.id.rNegative, 1, "");               // exclude negative r
        enter(0, "r=" + MINUS + "2", 2);
        // No vertices at all: excluding negative r leaves an empty mesh, not a missing one.
        assertEquals(0, (int) ReflectionHelpers.getField(ReflectionHelpers.getField(screen.graphView.renderer, "curveA"), "vertexCount"));

        // 0 includes negative r; settle() waits for the rebuild that the change starts.
        screen.onText(0, R.id.rNegative, 0, "");               // include negative r: r = -2 is the sphere of radius 2
        settle();
        assertTrue(SettingsState.getInstance().rNegative);
        double cell = (screen.xMax - screen.xMin) / screen.buildTask.samplesA;
        double[][] sphere = assertOn("curveA", (x, y, z) -> Math.sqrt(x * x + y * y + z * z) - 2, cell);
        assertEquals(2, span(sphere, 2, true), cell);
        assertEquals(-2, span(sphere, 2, false), cell);
    }
}
