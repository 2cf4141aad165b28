package zaltara.graphmaker;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import java.nio.FloatBuffer;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import ZendaTix.SimpleButton;
import contour.PhysicalConstants;
import settings.SettingsState;

/** The f(z) screen's jobs, driven from the program's start. */
@RunWith(RobolectricTestRunner.class)
public class ComplexJobsTest
{
    static final String W = "\ue9ee=", Z = "\ue8fa";

    /** A complex function of one complex number, as the test expects the screen to compute it. */
    interface F { double[] at(double re, double im); }

    static void idle(long ms) { ShadowLooper.idleMainLooper(ms, TimeUnit.MILLISECONDS); }

    /** Moves the clock frame by frame, so that animations step as on a phone. */
    static void frames(long ms) { for (long t = 0; t < ms; t += 16) idle(16); }

    /** Opens the program with the f(z) screen saved as the last one. */
    static FunctionZActivity open() throws Exception
    {
        SettingsState.init(RuntimeEnvironment.getApplication());
        SettingsState.getInstance().currentActivity = 2;
        return (FunctionZActivity) ProgramStartTest.start();
    }

    /** Taps equation slot n and lets the editor return the text, as the editor would. */
    static void enter(FunctionZActivity screen, int n, String text)
    {
        screen.onTickChanged(n, false);
        Intent editor = shadowOf(screen).getNextStartedActivity();
        assertEquals(EquationEditActivity.class.getName(), editor.getComponent().getClassName());
        Intent result = new Intent().putExtra("calculation", text).putExtra("eqNum", n).putExtra("type", 2);
        shadowOf(screen).receiveResult(editor, Activity.RESULT_OK, result);
        idle(100);
    }

    /** The GL thread's surface start (no GPU here): the renderers ask the screen for its graph. */
    static void surfacesCreated(FunctionZActivity screen)
    {
        screen.graphView1.renderer.onSurfaceCreated(null, null);
        screen.graphView2.renderer.onSurfaceCreated(null, null);
        idle(100);
    }

    /**
     * Checks every vertex handed to one view: x and y run over the sliders' region and the height
     * is part 0 (view 1) or part 1 (view 2) of f, or its modulus / argument in polar output,
     * scaled from the z slider's range. Returns how many vertices were checked.
     */
    static int check(FunctionZActivity s, FloatBuffer mesh, int count, int part, F f)
    {
        assertNotNull(mesh);
        int n = (int) Math.round(Math.sqrt(count / 18.0));
        assertTrue(n >= 2);
        boolean polar = s.appSettings.compPolGraph;
        int checked = 0;
        for (int k = 0; k + 2 < count; k += 3)
        {
            // The grid point the program sampled, in its own arithmetic.
            double re = s.xMin + Math.round((mesh.get(k) + 1) * n / 2) * ((s.xMax - s.xMin) / n);
            double im = s.yMin + Math.round((mesh.get(k + 1) + 1) * n / 2) * ((s.yMax - s.yMin) / n);
            double[] w = f.at(re, im);
            // On the negative real axis the argument is +-pi by the sign of a zero: not checked.
            if (polar && part == 1 && w[0] < 0 && Math.abs(w[1]) < 1e-9 * -w[0]) continue;
            double value = polar ? (part == 0 ? Math.hypot(w[0], w[1]) : Math.atan2(w[1], w[0])) : w[part];
            double height = Math.max(-100, Math.min(100, (value - s.zMin) * 2 / (s.zMax - s.zMin) - 1));
            if (Double.isNaN(height)) continue;
            assertEquals("f(" + re + " + " + im + "i) part " + part, height, mesh.get(k + 2), 2e-3 * Math.max(1, Math.abs(height)));
            checked++;
        }
        return checked;
    }

    static void checkBoth(FunctionZActivity s, F f)
    {
        assertTrue(check(s, s.verts1A, s.count1A, 0, f) > 100);
        assertTrue(check(s, s.verts2A, s.count2A, 1, f) > 100);
    }

    // Reference Γ: Lanczos (g = 7) with reflection, in plain complex arithmetic.
    static final double[] LANCZOS = {0.99999999999980993, 676.5203681218851, -1259.1392167224028, 771.32342877765313,
        -176.61502916214059, 12.507343278686905, -0.13857109526572012, 9.9843695780195716e-6, 1.5056327351493116e-7};

    static double[] mul(double[] a, double[] b) { return new double[]{a[0] * b[0] - a[1] * b[1], a[0] * b[1] + a[1] * b[0]}; }

    static double[] div(double[] a, double[] b)
    {
        double d = b[0] * b[0] + b[1] * b[1];
        return new double[]{(a[0] * b[0] + a[1] * b[1]) / d, (a[1] * b[0] - a[0] * b[1]) / d};
    }

    static double[] exp(double[] a) { double m = Math.exp(a[0]); return new double[]{m * Math.cos(a[1]), m * Math.sin(a[1])}; }

    static double[] gamma(double x, double y)
    {
        if (y == 0 && x <= 0 && x == Math.rint(x)) return new double[]{Double.NaN, Double.NaN};  // a pole
        if (x < 0.5)
        {
            double[] sin = {Math.sin(Math.PI * x) * Math.cosh(Math.PI * y), Math.cos(Math.PI * x) * Math.sinh(Math.PI * y)};
            return div(new double[]{Math.PI, 0}, mul(sin, gamma(1 - x, -y)));
        }
        x -= 1;
        double[] a = {LANCZOS[0], 0};
        for (int i = 1; i < 9; i++)
        {
            double[] term = div(new double[]{LANCZOS[i], 0}, new double[]{x + i, y});
            a[0] += term[0];
            a[1] += term[1];
        }
        double[] t = {x + 7.5, y};
        double[] logT = {Math.log(Math.hypot(t[0], t[1])), Math.atan2(t[1], t[0])};
        double[] power = exp(mul(new double[]{x + 0.5, y}, logT));
        double[] e = exp(new double[]{-t[0], -t[1]});
        double[] g = mul(mul(power, e), a);
        return new double[]{Math.sqrt(2 * Math.PI) * g[0], Math.sqrt(2 * Math.PI) * g[1]};
    }

    static double poisson(double lambda, double k)
    {
        double cdf = 0, term = Math.exp(-lambda);
        for (int i = 0; i <= k; i++, term *= lambda / i) cdf += term;
        return cdf;
    }

    /** Drags a slider sideways, as a finger would, and lets any fling run out. */
    static void drag(View slider, float dx)
    {
        long t = android.os.SystemClock.uptimeMillis();
        float x = slider.getWidth() / 2f, y = slider.getHeight() / 2f;
        slider.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 10; i++)
        {
            slider.dispatchTouchEvent(MotionEvent.obtain(t, t + 100 * i, MotionEvent.ACTION_MOVE, x + dx * i / 10, y, 0));
        }
        slider.dispatchTouchEvent(MotionEvent.obtain(t, t + 1500, MotionEvent.ACTION_UP, x + dx, y, 0));
        idle(3000);
    }

    static void tap(View view)
    {
        long t = android.os.SystemClock.uptimeMillis();
        float x = view.getWidth() / 2f, y = view.getHeight() / 2f;
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        idle(100);
    }

    /** Clicks the number pad key that shows the label. */
    static void key(FunctionZActivity screen, String label)
    {
        ViewGroup pad = screen.findViewById(R.id.constantNumberPad);
        for (int i = 0; i < pad.getChildCount(); i++)
        {
            if (label.equals(((SimpleButton) pad.getChildAt(i)).getText()))
            {
                pad.getChildAt(i).performClick();
                idle(50);
                return;
            }
        }
        fail("no key " + label);
    }

    /** The colour at (x, y) of a view inside root, drawn as the window draws it. */
    static int pixel(View root, View view, int x, int y)
    {
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        int[] rootAt = new int[2], viewAt = new int[2];
        root.getLocationInWindow(rootAt);
        view.getLocationInWindow(viewAt);
        return bitmap.getPixel(viewAt[0] - rootAt[0] + x, viewAt[1] - rootAt[1] + y);
    }

    Long savedInterTime;
    boolean savedInterBlock;
    String[] savedConstA;
    double[] savedA = {PhysicalConstants.customConstantY, PhysicalConstants.customConstantUpperD};

    @After
    public void restore()
    {
        SettingsState st = SettingsState.getInstance();
        st.currentActivity = 0;
        st.compPolGraph = false;
        PhysicalConstants.customConstantY = savedA[0];
        PhysicalConstants.customConstantUpperD = savedA[1];
        s1.a_2.served = null;
        if (savedConstA != null)
        {
            st.constaStrZ = savedConstA[0];
            st.constaiStrZ = savedConstA[1];
        }
        if (savedInterTime != null)
        {
            st.interTime = savedInterTime;
            st.interBlock = savedInterBlock;
        }
    }

    @Test
    public void wSquaredGivesBothViewsItsPartsOrModulusAndArgument() throws Exception
    {
        FunctionZActivity screen = open();
        enter(screen, 0, W + Z + "^2\u00bf");
        surfacesCreated(screen);
        F square = (x, y) -> new double[]{x * x - y * y, 2 * x * y};
        checkBoth(screen, square);

        // Settings: output as modulus and argument.
        screen.onText(0, R.id.complexOutput, 1, "");
        idle(100);
        assertTrue(screen.appSettings.compPolGraph);
        checkBoth(screen, square);

        // Unticking the function takes its surfaces from both views; ticking brings them back.
        screen.onTickChanged(0, true);
        assertNull(screen.verts1A);
        assertNull(screen.verts2A);
        screen.onTickChanged(0, true);
        checkBoth(screen, square);
    }

    @Test
    public void dialogAndCatalogueFunctionsGiveTheirValues() throws Exception
    {
        FunctionZActivity screen = open();
        String[] texts = {
            "\ue964" + Z + "\u1edb",       // conj, from the complex dialog
            "\ue91e(" + Z + ")",           // Re
            "\ue91f(" + Z + ")",           // Im
            "\ue9d6(" + Z + ")",           // |z|
            "\ue8a5(" + Z + ")",           // arg
            "\u0393(" + Z + ")",           // Γ, from the catalogue
            "\uea8b3\u231f\ue91e(" + Z + ")\u1edb",   // Poisson cdf, λ = 3, k = Re z
            "100\u00d7\uea8a180\u231f\ue91e(" + Z + ")+180\u1edb",   // Poisson pmf, λ = 180, k = Re z + 180 (past 170!)
        };
        F[] expected = {
            (x, y) -> new double[]{x, -y},
            (x, y) -> new double[]{x, 0},
            (x, y) -> new double[]{y, 0},
            (x, y) -> new double[]{Math.hypot(x, y), 0},
            (x, y) -> new double[]{Math.atan2(y, x), 0},
            (x, y) -> gamma(x, y),
            (x, y) -> new double[]{poisson(3, x), 0},
            (x, y) -> new double[]{100 * (poisson(180, x + 180) - poisson(180, x + 179)), 0},
        };
        for (int i = 0; i < texts.length; i++)
        {
            enter(screen, 0, W + texts[i]);
            assertNotNull(texts[i], screen.parsedA);
            surfacesCreated(screen);
            checkBoth(screen, expected[i]);
        }
    }

    @Test
    public void theFourSlidersChangeTheRegionAndThePlotFollows() throws Exception
    {
        FunctionZActivity screen = open();
        enter(screen, 0, W + Z + "^2\u00bf");
        surfacesCreated(screen);
        F square = (x, y) -> new double[]{x * x - y * y, 2 * x * y};

        View[] sliders = {screen.xSlider, screen.ySlider, screen.zSlider, screen.zSlider2};
        for (View slider : sliders)
        {
            double[] before = {screen.xMin, screen.xMax, screen.yMin, screen.yMax, screen.zMin, screen.zMax};
            FloatBuffer mesh = screen.verts1A;
            drag(slider, -slider.getWidth() / 4f);
            double[] after = {screen.xMin, screen.xMax, screen.yMin, screen.yMax, screen.zMin, screen.zMax};
            assertFalse("slider " + slider.getId() + " moved nothing", java.util.Arrays.equals(before, after));
            assertNotSame(mesh, screen.verts1A);
            checkBoth(screen, square);
        }

        // The reset button brings the saved default region back and plots over it.
        screen.fabFunc1.performClick();
        frames(500);
        assertArrayEquals(new double[]{-12, 12, -12, 12, -12, 12},
            new double[]{screen.xMin, screen.xMax, screen.yMin, screen.yMax, screen.zMin, screen.zMax}, 1e-9);
        checkBoth(screen, square);
    }

    @Test
    public void theConstantsPanelChangesThePlot() throws Exception
    {
        FunctionZActivity screen = open();
        enter(screen, 0, W + "\uea69\u00d7" + Z);
        View panel = screen.constantControllerGroup;
        assertEquals(View.VISIBLE, panel.getVisibility());
        idle(500);
        surfacesCreated(screen);
        savedConstA = new String[]{screen.appSettings.constaStrZ, screen.appSettings.constaiStrZ};

        // a = 2 + i: tap the real part, clear, type 2; tap the imaginary part, clear, type 1; enter.
        tap(screen.findViewById(R.id.constant));
        key(screen, "AC");
        key(screen, "2");
        tap(screen.findViewById(R.id.constanti));
        // A layout pass while the imaginary part is edited keeps it edited; the panel and its pad
        // draw their borders.
        View controller = screen.findViewById(R.id.constantControlleri);
        controller.requestLayout();
        idle(50);
        screen.constantControllerGroup.setBorderColor(Color.GREEN);
        assertEquals(Color.GREEN, pixel(panel, controller, 1, 1));
        assertEquals(Color.GREEN, pixel(panel, screen.findViewById(R.id.constantNumberPad), 1, 1));
        key(screen, "AC");
        key(screen, "1");
        key(screen, "\u21b5");
        idle(100);

        checkBoth(screen, (x, y) -> new double[]{2 * x - y, x + 2 * y});
    }

    /** An ad that a test hands to the interstitial stand-in; it records being shown. */
    static class RecordingAd extends s1.a_2
    {
        Activity shownOn;

        @Override public void e(Activity activity) { shownOn = activity; }

        boolean told() { return callback != null; }
    }

    @Test
    public void anEditAsksForTheInterstitialWhichShowsOnlyWhenDelivered() throws Exception
    {
        SettingsState.init(RuntimeEnvironment.getApplication());
        SettingsState st = SettingsState.getInstance();
        savedInterTime = st.interTime;
        savedInterBlock = st.interBlock;
        // A first day of use: the program asks for no interstitial, so the ready ad stays unused.
        st.interTime = System.currentTimeMillis();
        st.interBlock = true;
        RecordingAd ad = new RecordingAd();
        s1.a_2.served = ad;
        FunctionZActivity screen = open();
        idle(2000);
        enter(screen, 0, W + Z);
        assertSame(ad, s1.a_2.served);
        assertNull(ad.shownOn);

        // A day later the ticker lifts the block and loads the ad the stand-in delivers.
        st.interTime -= 25 * 60 * 60 * 1000L;
        idle(1000);
        assertNull(s1.a_2.served);
        assertTrue(ad.told());
        assertNull(ad.shownOn);
        enter(screen, 0, W + Z + "^2\u00bf");
        assertSame(screen, ad.shownOn);
    }
}
