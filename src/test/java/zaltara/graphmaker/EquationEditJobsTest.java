/*
 * Drives the equation editor end to end under Robolectric. Each test starts the program and taps
 * an equation row to get the started intent, then builds the editor from that intent. Keys are
 * pressed by touching their hit areas, and the editor's result is handed back to the screen with
 * receiveResult, as Android would deliver it. Results are checked through the parsed equation's
 * value, or by drawing the graph into a bitmap and looking for blue curve pixels. The main looper
 * only advances through idle, so every step that posts work needs an idle long enough for that
 * work to run. keep and restore save and put back the static and singleton settings the tests
 * change, because those outlive a single test.
 */
package zaltara.graphmaker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import app.keyboard.KeyboardPanel;
import contour.PhysicalConstants;
import settings.SettingsState;

/**
 * The equation editor as a user reaches it from a graph screen, types on its maths
 * keyboard and returns the equation to the screen.
 */
@RunWith(RobolectricTestRunner.class)
public class EquationEditJobsTest
{
    /**
     * Characters compared against the editor's text and its key labels, so they must match the
     * characters the editor itself writes.
     */
    static final char X = '\ue8e7', Y = '\ue900', SIN = '\ue874';
    /**
     * Saved by keep before each test and written back by restore after it.
     */
    boolean autoBracket, hiddenMultiplier;
    int decimalMarker, customNumber;

    @Before
    public void keep()
    {
        autoBracket = SettingsState.autoBracket;
        hiddenMultiplier = SettingsState.hiddenMultiplier;
        decimalMarker = SettingsState.getInstance().decimalMarker;
        customNumber = SettingsState.customNumber;
        // Typing tests expect a function key to add its closing bracket: sin followed by x gives
        // SIN(X), not SIN(X.
        SettingsState.autoBracket = true;
    }

    @After
    public void restore()
    {
        SettingsState.autoBracket = autoBracket;
        SettingsState.hiddenMultiplier = hiddenMultiplier;
        SettingsState s = SettingsState.getInstance();
        s.decimalMarker = decimalMarker;
        // The decimal marker and separator tests switch isSeparator on, and keep does not save it,
        // so restore simply clears it.
        s.isSeparator = false;
        SettingsState.customNumber = customNumber;
        // Screen choice and coordinate kinds are set by the 3D, f(z), polar and spherical tests
        // and are not saved, so they are put back to 0 here.
        s.currentActivity = 0;
        s.coordTypeA = s.coordTypeB = 0;
        s.coordType3DA = s.coordType3DB = 0;
    }

    /**
     * Runs the main-looper tasks that fall due within ms of fake time; posted work, delayed taps
     * and result delivery happen only inside such calls.
     */
    static void idle(long ms)
    {
        ShadowLooper.idleMainLooper(ms, TimeUnit.MILLISECONDS);
    }

    static void touch(View view, int action, float x, float y)
    {
        // Down time and event time are both now, so each event stands alone; the ACTION_DOWN and
        // ACTION_UP pair is built by two calls.
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(event);
        // Returns the event to MotionEvent's pool once it has been dispatched.
        event.recycle();
    }

    /** Taps the equation row as a finger would and returns the intent the screen started. */
    static ShadowActivity.IntentForResult tapEquation(GraphActivity graph, int row)
    {
        return tapEquation(graph, graph.equations, row);
    }

    static ShadowActivity.IntentForResult tapEquation(Activity graph, RennoRa.Equations equations, int row)
    {
        View element = equations.elements[row];
        // Down and up at x = 10, half height, tap near the row's left end, away from the tick box
        // that sits at the right edge.
        touch(element, MotionEvent.ACTION_DOWN, 10, element.getHeight() / 2f);
        touch(element, MotionEvent.ACTION_UP, 10, element.getHeight() / 2f);
        // The row answers a tap after a delay, so 300 ms lets it start the editor before the
        // intent is read.
        idle(300);
        // Pops the most recent started-for-result intent, so a tap that started nothing leaves
        // null here.
        return shadowOf(graph).getNextStartedActivityForResult();
    }

    static EquationEditActivity openEditor(Intent intent)
    {
        EquationEditActivity editor = Robolectric.buildActivity(EquationEditActivity.class, intent).setup().visible().get();
        // Lets layout and posted startup work finish, so key hit areas have their final positions
        // before press reads them.
        idle(500);
        return editor;
    }

    /**
     * Codes are the keyboard's key codes, not characters; each key is tapped at the centre of its
     * hitArea, with 20 ms between keys so one tap is handled before the next arrives.
     */
    static void press(EquationEditActivity editor, int... codes)
    {
        for (int code : codes)
        {
            KeyboardPanel key = editor.keyboard.findKey(code);
            touch(editor.keyboard, MotionEvent.ACTION_DOWN, key.hitArea.centerX(), key.hitArea.centerY());
            touch(editor.keyboard, MotionEvent.ACTION_UP, key.hitArea.centerX(), key.hitArea.centerY());
            idle(20);
        }
    }

    static void longPress(EquationEditActivity editor, int code)
    {
        KeyboardPanel key = editor.keyboard.findKey(code);
        touch(editor.keyboard, MotionEvent.ACTION_DOWN, key.hitArea.centerX(), key.hitArea.centerY());
        // Holding 700 ms of looper time lets the keyboard's long-press handling fire; the tests
        // use this for keys whose second or third function opens a dialog.
        idle(700);
        touch(editor.keyboard, MotionEvent.ACTION_UP, key.hitArea.centerX(), key.hitArea.centerY());
        idle(20);
    }

    /** Clicks an entry of the dialog that the editor shows under the tag. */
    static void pick(EquationEditActivity editor, String tag, int entry)
    {
        pick(editor, tag, entry, true);
    }

    static void pick(EquationEditActivity editor, String tag, int entry, boolean closes)
    {
        idle(100);
        // The fragment is found by the tag the editor shows it under; the idle before lets the
        // fragment transaction commit so the lookup can find it.
        androidx.fragment.app.DialogFragment dialog = (androidx.fragment.app.DialogFragment) editor.getSupportFragmentManager().findFragmentByTag(tag);
        assertNotNull(tag, dialog);
        View view = dialog.getDialog().findViewById(entry);
        view.performClick();
        idle(300);
        // A second idle runs work that was posted during the first, such as the insertion and the
        // dismissal.
        idle(300);
        // With closes false the dialog must still be added: a menu entry such as menuDist opens a
        // submenu in the same dialog.
        assertEquals(!closes, dialog.isAdded());
    }

    /** The editor presses enter; the screen takes the result as Android hands it over. */
    static void confirm(GraphActivity graph, ShadowActivity.IntentForResult started, EquationEditActivity editor)
    {
        // Key 12 must finish the editor with RESULT_OK and a result intent; the 1000 ms idle
        // afterwards lets the screen parse the text and start redrawing.
        press(editor, 12);
        assertTrue(editor.isFinishing());
        ShadowActivity editorShadow = shadowOf(editor);
        assertEquals(Activity.RESULT_OK, editorShadow.getResultCode());
        shadowOf(graph).receiveResult(started.intent, editorShadow.getResultCode(), editorShadow.getResultIntent());
        idle(1000);
    }

    static double y0(GraphActivity graph, double x)
    {
        // Evaluates equation 0's parsed root at (x, 0, 0); equation0Value is null after an empty
        // equation, so this only works after a non-empty one.
        return graph.equation0Value.root.evaluate(x, 0, 0);
    }

    /** Waits for the screen's plot thread, whose results come to the main thread. */
    Bitmap draw(GraphActivity graph) throws InterruptedException
    {
        GraphActivity.GraphComputeThread thread;
        // The screen can replace renderThread while the old thread runs. Each pass joins the
        // current thread for up to 20 s and idles so its posted results reach the main thread, and
        // the loop repeats until no newer thread has appeared.
        do
        {
            thread = graph.renderThread;
            thread.join(20000);
            idle(100);
        }
        while (thread != graph.renderThread);
        // The bitmap takes the graph view's size, so pixel coordinates match the mapping used by
        // drawn.
        Bitmap bitmap = Bitmap.createBitmap(graph.graph.getWidth(), graph.graph.getHeight(), Bitmap.Config.ARGB_8888);
        graph.graph.draw(new Canvas(bitmap));
        return bitmap;
    }

    /** True when a pixel within 3 px of graph point (x, y) is tinted blue, the colour of curve 0 (grid grey, axes black). */
    static boolean drawn(GraphActivity graph, Bitmap b, double x, double y)
    {
        // The tint test below relies on curve 0 being pure blue in the theme.
        assertEquals(0xff0000ff, contour.ThemeColors.getInstance().colorA);
        // Graph x maps to pixels over minX2..maxX2, and y is flipped because pixel rows grow
        // downward. With x from -10 to 10 on 200 px, x = 1 maps to (11 × 200 / 20) = 110.
        int cx = (int) Math.round((x - graph.minX2) * b.getWidth() / (graph.maxX2 - graph.minX2));
        int cy = (int) Math.round((graph.maxY - y) * b.getHeight() / (graph.maxY - graph.minY));
        // Searches a 7 × 7 box around the point, clipped to the bitmap, so line width and rounding
        // do not matter.
        for (int i = cx - 3; i <= cx + 3; i++)
            for (int j = cy - 3; j <= cy + 3; j++)
                if (i >= 0 && j >= 0 && i < b.getWidth() && j < b.getHeight())
                {
                    int p = b.getPixel(i, j);
                    // Blue must beat both red and green by more than 40. Grey grid pixels have
                    // equal channels and black axes have none, so neither can pass, while an
                    // antialiased blue edge still can.
                    if (Color.blue(p) - Math.max(Color.red(p), Color.green(p)) > 40)
                        return true;
                }
        return false;
    }

    /** Pixels of the display in its text colour. */
    static int ink(EquationEditActivity editor)
    {
        View screen = editor.calcScreen;
        Bitmap b = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(b));
        // Only exact matches with screenTextColor count; callers use the total relative to the
        // empty display, not as an absolute size.
        int color = contour.ThemeColors.getInstance().screenTextColor, n = 0;
        for (int i = 0; i < b.getWidth(); i++)
            for (int j = 0; j < b.getHeight(); j++)
                if (b.getPixel(i, j) == color)
                    n++;
        return n;
    }

    static String text(EquationEditActivity editor)
    {
        // Reads the display's raw text field, including structure marks and private-use
        // characters.
        return editor.calcScreen.text;
    }

    // Tap opens the editor; keys type, delete and move; second function keys.
    @Test
    public void typingOnTheKeyboardEditsTheEquation() throws Exception
    {
        GraphActivity graph = (GraphActivity) ProgramStartTest.start();
        ShadowActivity.IntentForResult started = tapEquation(graph, 1);
        assertNotNull(started);
        assertEquals(EquationEditActivity.class.getName(), started.intent.getComponent().getClassName());
        // The plain graph screen sends type 0 and the row number as eqNum; the 3D and f(z) tests
        // expect types 1 and 2.
        assertEquals(0, started.intent.getIntExtra("type", -1));
        assertEquals(1, started.intent.getIntExtra("eqNum", -1));
        // The editor is handed the row's current text as calculation.
        assertEquals(graph.equations.texts[1], started.intent.getStringExtra("calculation"));

        EquationEditActivity editor = openEditor(started.intent);
        press(editor, 11);                                   // AC
        assertEquals("", text(editor));
        // Ink of the empty display is the baseline for the drawing check that follows.
        int empty = ink(editor);
        press(editor, 41, 21, 2, 16, 43);                    // y = 2 × x
        assertEquals("" + Y + "=2\u00d7" + X, text(editor));
        assertTrue(ink(editor) > empty + 100);               // the display draws it
        press(editor, 19, 19, 10, 3, 20, 20);                // left, left, delete the 2, type 3, right, right
        assertEquals("" + Y + "=3\u00d7" + X, text(editor));
        // Positions count characters: Y, =, 3, × and X are five characters, so 5 is just after X.
        assertEquals(5, editor.calcScreen.cursorPosition);
        press(editor, 28, 14, 38, 43);                       // x², +, sin, x
        assertEquals("" + Y + "=3\u00d7" + X + "^2\u00bf+" + SIN + "(" + X + ")", text(editor));
        press(editor, 20, 16, 22, 1, 26, 4);                 // out of the bracket, ×, (1, second function of 4
        // The second function of key 4 inserts a single character, and the closing bracket stays
        // after it.
        assertEquals("" + Y + "=3\u00d7" + X + "^2\u00bf+" + SIN + "(" + X + ")\u00d7(1\uea5f)", text(editor));
        press(editor, 4);                                    // the second function lasts one key
        assertEquals("" + Y + "=3\u00d7" + X + "^2\u00bf+" + SIN + "(" + X + ")\u00d7(1\uea5f4)", text(editor));
    }

    // Enter returns the equation and the screen draws it; back leaves the old one.
    @Test
    public void confirmingDrawsTheEquationAndCancellingKeepsTheOldOne() throws Exception
    {
        GraphActivity graph = (GraphActivity) ProgramStartTest.start();
        ShadowActivity.IntentForResult started = tapEquation(graph, 0);
        EquationEditActivity editor = openEditor(started.intent);
        press(editor, 11, 41, 21, 2, 16, 43, 14, 1);         // y = 2 × x + 1
        confirm(graph, started, editor);
        String equation = "" + Y + "=2\u00d7" + X + "+1";
        assertEquals(equation, graph.equations.texts[0]);
        // y = 2x + 1 at x = 3 gives 7.
        assertEquals(7, y0(graph, 3), 1e-12);
        Bitmap b = draw(graph);
        // (1, 3) and (-2, -3) lie on y = 2x + 1, while (1, 0) would need y = 3.
        assertTrue(drawn(graph, b, 1, 3) && drawn(graph, b, -2, -3));
        assertFalse(drawn(graph, b, 1, 0));

        started = tapEquation(graph, 0);
        // Reopening passes the confirmed text back to the editor.
        assertEquals(equation, started.intent.getStringExtra("calculation"));
        editor = openEditor(started.intent);
        press(editor, 11, 41, 21, 5);
        // Back must finish the editor with RESULT_CANCELED; once the screen receives that, both
        // its text and its parsed value must stay unchanged.
        editor.onBackPressed();
        assertTrue(editor.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(editor).getResultCode());
        shadowOf(graph).receiveResult(started.intent, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
        idle(1000);
        assertEquals(equation, graph.equations.texts[0]);
        assertEquals(7, y0(graph, 3), 1e-12);
    }

    // Constants, catalogue, conversion and complex dialogs insert into the equation.
    @Test
    public void dialogsInsertWhatIsChosen() throws Exception
    {
        GraphActivity graph = (GraphActivity) ProgramStartTest.start();
        ShadowActivity.IntentForResult started = tapEquation(graph, 0);
        EquationEditActivity editor = openEditor(started.intent);
        press(editor, 11, 41, 21);
        longPress(editor, 29);                               // π key, second function: constants
        pick(editor, "constantsfrag", R.id.constantline1);   // speed of light
        assertEquals("" + Y + "=\ue8c5", text(editor));
        confirm(graph, started, editor);
        // The equation is y equal to the constant, so its value is 299792458 at any x.
        assertEquals(299792458, y0(graph, 0), 1e-3);

        started = tapEquation(graph, 0);
        editor = openEditor(started.intent);
        press(editor, 11, 41, 21, 24);                       // catalogue
        pick(editor, "catalogfrag", R.id.menuDist, false);
        pick(editor, "catalogfrag", R.id.dialogCatNpdf);
        press(editor, 1, 20, 4, 20, 43);                     // μ = 1, σ² = 4, X = x
        confirm(graph, started, editor);
        // Normal pdf with μ = 1 and σ² = 4 at x = 2: exp(-(2 − 1)² / 8) / (2√(2π)), and -0.5 ×
        // 0.25 is that -0.125.
        assertEquals(Math.exp(-0.5 * 0.25) / (2 * Math.sqrt(2 * Math.PI)), y0(graph, 2), 1e-9);

        started = tapEquation(graph, 0);
        editor = openEditor(started.intent);
        press(editor, 11, 41, 21, 43);
        press(editor, 26, 37);                               // second function of hyp: conversions
        pick(editor, "conversionfrag", R.id.cv1);            // inches to metres
        confirm(graph, started, editor);
        // y = x in inches converted to metres, so x = 100 gives 100 × 0.0254 = 2.54.
        assertEquals(2.54, y0(graph, 100), 1e-9);

        started = tapEquation(graph, 0);
        editor = openEditor(started.intent);
        press(editor, 11, 41, 21);
        longPress(editor, 30);                               // i key, third function: complex dialog
        pick(editor, "complexfrag", R.id.dialogCplxMod);
        press(editor, 43, 14, 1);                            // |x + 1|
        confirm(graph, started, editor);
        // |−4 + 1| = 3.
        assertEquals(3, y0(graph, -4), 1e-12);
    }

    // Other screens: the 3D and f(z) screens open the editor for their kind.
    @Test
    public void theOtherScreensOpenTheEditorForTheirKind() throws Exception
    {
        SettingsState.init(org.robolectric.RuntimeEnvironment.getApplication());
        // With currentActivity 1, start opens a Graph3DActivity, which the cast requires.
        SettingsState.getInstance().currentActivity = 1;
        Graph3DActivity graph3D = (Graph3DActivity) ProgramStartTest.start();
        ShadowActivity.IntentForResult started = tapEquation(graph3D, graph3D.equationsView, 1);
        assertEquals(1, started.intent.getIntExtra("type", -1));
        assertEquals(1, started.intent.getIntExtra("eqNum", -1));
        EquationEditActivity editor = openEditor(started.intent);
        // The 3D editor shows the graph-type row and labels keys 43 and 42 differently from the
        // f(z) editor, which hides that row.
        assertEquals(View.VISIBLE, editor.settingsMenu.findRowById(R.id.graphType).getVisibility());
        assertEquals("" + X, editor.keyboard.findKey(43).getLabel());
        assertEquals("\ue8fa", editor.keyboard.findKey(42).getLabel());

        SettingsState.getInstance().currentActivity = 2;
        FunctionZActivity graphZ = (FunctionZActivity) ProgramStartTest.start();
        started = tapEquation(graphZ, graphZ.equationsView, 0);
        assertEquals(2, started.intent.getIntExtra("type", -1));
        editor = openEditor(started.intent);
        assertEquals(View.GONE, editor.settingsMenu.findRowById(R.id.graphType).getVisibility());
        assertEquals("\ue9ed", editor.keyboard.findKey(41).getLabel());
        press(editor, 11, 10, 10);                           // AC keeps "w=", delete cannot remove it
        assertEquals("\ue9ee=", text(editor));
        press(editor, 41, 14, 1);                            // z + 1
        assertEquals("\ue9ee=\ue9ed+1", text(editor));
        press(editor, 11);
        longPress(editor, 30);                               // the complex dialog: |z|
        pick(editor, "complexfrag", R.id.dialogCplxMod);
        // Key 42 is typed into the modulus bracket, and key 12 then sets the editor's result.
        press(editor, 42, 12);
        // The result is handed over with RESULT_OK directly, without the checks that confirm
        // makes.
        shadowOf(graphZ).receiveResult(started.intent, Activity.RESULT_OK, shadowOf(editor).getResultIntent());
        idle(500);
        assertEquals("\ue9ee=\ue9d6(\ue8fa)", graphZ.equationsView.texts[0]);
        double[] w = new double[2];
        // The f(z) root writes the real and imaginary parts into w; |3 − 4i| = 5, with an
        // imaginary part of 0.
        graphZ.parsedA.root.apply(3, -4, 0, w);
        assertEquals(5, w[0], 1e-12);
        assertEquals(0, w[1], 1e-12);
    }

    static RennoRa.Equations equationsOf(Activity screen)
    {
        // Each screen keeps its rows under a different field; any activity that is neither of the
        // first two is cast to FunctionZActivity.
        return screen instanceof GraphActivity ? ((GraphActivity) screen).equations
                : screen instanceof Graph3DActivity ? ((Graph3DActivity) screen).equationsView : ((FunctionZActivity) screen).equationsView;
    }

    /** The value of a screen's equation 0 at x = 2 (z = 2 on the f(z) screen), as the screen parsed it. */
    static double[] valueAt2(Activity screen)
    {
        // Returns {real, imaginary}; the real-valued screens give 0 as the second part, and the 3D
        // surface is evaluated at (2, 0, 0).
        if (screen instanceof GraphActivity) return new double[] {y0((GraphActivity) screen, 2), 0};
        if (screen instanceof Graph3DActivity) return new double[] {((Graph3DActivity) screen).surfaceA.root.evaluate(2, 0, 0), 0};
        double[] w = new double[2];
        ((FunctionZActivity) screen).parsedA.root.apply(2, 0, 0, w);
        return w;
    }

    // Constant keys: a on the keyboard types the open screen's own constant, which that screen's panel moves.
    @Test
    public void theConstantKeysTypeTheOpenScreensConstants() throws Exception
    {
        SettingsState.init(org.robolectric.RuntimeEnvironment.getApplication());
        // The constants and their texts are saved here and put back in finally, because the
        // panel's plus button changes them.
        double[] kept = {PhysicalConstants.customConstantO, PhysicalConstants.customConstantT, PhysicalConstants.customConstantY};
        SettingsState st = SettingsState.getInstance();
        String[] keptTexts = {st.constaStr2D, st.constaStr3D, st.constaStrZ};
        try
        {
            for (int kind = 0; kind < 3; kind++)
            {
                st.currentActivity = kind;
                Activity screen = ProgramStartTest.start();
                ShadowActivity.IntentForResult started = tapEquation(screen, equationsOf(screen), 0);
                EquationEditActivity editor = openEditor(started.intent);
                press(editor, 11);
                if (kind < 2) press(editor, kind == 0 ? 41 : 42, 21);  // y = or z =; the f(z) editor keeps w =
                press(editor, 26, 4, 16, kind == 2 ? 42 : 43);       // a × x (a × z)
                // Each screen's constant character sits 5 code points after the previous screen's:
                // kind 0 gives U+EA5F, kind 1 U+EA64 and kind 2 U+EA69.
                char a = (char) ('\uea5f' + 5 * kind);
                // Only the end of the text is compared, because the f(z) text keeps its fixed
                // prefix.
                assertTrue(text(editor), text(editor).endsWith("=" + a + "\u00d7" + editor.keyboard.findKey(kind == 2 ? 42 : 43).getLabel()));
                press(editor, 12);
                shadowOf(screen).receiveResult(started.intent, Activity.RESULT_OK, shadowOf(editor).getResultIntent());
                idle(1000);

                double before = PhysicalConstants.getValue(a);
                // The equation is a × x, so at x = 2 its value is twice the constant.
                assertEquals(2 * before, valueAt2(screen)[0], 1e-9);
                View plus = screen.findViewById(R.id.constPlus);
                assertTrue(plus.isShown());
                // The tap goes through the window, so the button must be both shown and on top to
                // be hit.
                tapThroughWindow(plus, plus.getWidth() / 2f, plus.getHeight() / 2f);
                double after = PhysicalConstants.getValue(a);
                assertTrue(after > before);
                // The parsed equation reads the constant as it is evaluated, so after the tap its
                // value follows at twice the new constant.
                assertEquals(2 * after, valueAt2(screen)[0], 1e-9);
            }
        }
        finally
        {
            PhysicalConstants.customConstantO = kept[0];
            PhysicalConstants.customConstantT = kept[1];
            PhysicalConstants.customConstantY = kept[2];
            st.constaStr2D = keptTexts[0];
            st.constaStr3D = keptTexts[1];
            st.constaStrZ = keptTexts[2];
        }
    }

    /** A tap sent through the window at (x, y) in the view, after a pause so that two taps are not a double tap. */
    static void tapThroughWindow(View view, float x, float y)
    {
        // Waits 400 ms before each tap so that two taps in a row are not taken as a double tap.
        idle(400);
        long t = SystemClock.uptimeMillis();
        ProgramStartTest.touch(view, MotionEvent.ACTION_DOWN, t, x, y);
        ProgramStartTest.touch(view, MotionEvent.ACTION_UP, t, x, y);
        idle(150);                                           // a row answers a tap after 100 ms
    }

    // Drawers: on each screen, a tap anywhere on an equation row opens its editor and one on its tick box toggles it.
    @Test
    public void everyEquationRowAndTickBoxAnswersATapThroughTheWindow() throws Exception
    {
        SettingsState.init(org.robolectric.RuntimeEnvironment.getApplication());
        for (int kind = 0; kind < 3; kind++)
        {
            SettingsState.getInstance().currentActivity = kind;
            Activity screen = ProgramStartTest.start();
            RennoRa.Equations equations = equationsOf(screen);
            View button = screen.findViewById(R.id.answers_button);
            // The answers button opens the drawer, and frames then lets its slide animation lay
            // the rows out.
            tapThroughWindow(button, button.getWidth() / 2f, button.getHeight() / 2f);
            SettingsJobsTest.frames(screen);                 // the drawer slides open as it is drawn
            assertTrue(equations.answersTitle.isShown() && equations.answersTitle.getHeight() > 0);
            assertTrue(screen.findViewById(R.id.settingsTitle).getHeight() > 0);
            for (int n = 0; n < 5; n++)
            {
                View row = equations.elements[n];
                // Top edge, middle and bottom edge of each row: a tap at each of them must open
                // the editor for row n.
                for (float y : new float[] {1, row.getHeight() / 2f, row.getHeight() - 1})
                {
                    tapThroughWindow(row, row.getWidth() / 4f, y);
                    assertEquals(n, shadowOf(screen).getNextStartedActivity().getIntExtra("eqNum", -1));
                }
                // The tick state is read by field name, so that name must match the row's field.
                boolean ticked = ReflectionHelpers.getField(row, "ticked");
                for (float y : new float[] {1, row.getHeight() / 2f})
                {
                    // Taps two pixels from the right edge hit the tick box; each one must flip the
                    // stored state, starting from its current value.
                    tapThroughWindow(row, row.getWidth() - 2, y);
                    assertEquals(ticked = !ticked, ReflectionHelpers.getField(row, "ticked"));
                }
                // The tick-box taps must start no editor.
                assertNull(shadowOf(screen).getNextStartedActivity());
            }
        }
    }

    // Graph type, auto brackets, implicit multiplication and decimal marker.
    @Test
    public void editorSettingsChangeWhatIsShownAndDrawn() throws Exception
    {
        GraphActivity graph = (GraphActivity) ProgramStartTest.start();
        ShadowActivity.IntentForResult started = tapEquation(graph, 0);
        EquationEditActivity editor = openEditor(started.intent);
        editor.onText(0, R.id.graphType, 1, null);           // polar
        assertEquals("r", editor.keyboard.findKey(43).getLabel());
        assertEquals("\u03b8", editor.keyboard.findKey(41).getLabel());
        press(editor, 11, 43, 21, 2);                        // r = 2
        confirm(graph, started, editor);
        // Confirming records the polar kind as coordTypeA 1 in the screen's settings.
        assertEquals(1, graph.graphSettings.coordTypeA);
        Bitmap b = draw(graph);
        // r = 2 is the circle of radius 2: (0, 2), (−2, 0) and (√2, −√2) lie on it, while (1, 1)
        // is at radius √2.
        assertTrue(drawn(graph, b, 0, 2) && drawn(graph, b, -2, 0) && drawn(graph, b, Math.sqrt(2), -Math.sqrt(2)));
        assertFalse(drawn(graph, b, 1, 1));

        started = tapEquation(graph, 0);
        editor = openEditor(started.intent);
        // The editor reopens in the kind last confirmed for this row.
        assertEquals(1, editor.equationType);
        editor.onText(0, R.id.graphType, 2, null);           // parametric: x(t), y(t), t from, t to
        // Switching the kind replaces the text with the parametric frame, whose four fields are
        // empty.
        assertEquals("\ue961\u231f\u231f\u231f\ue963", text(editor));
        assertEquals("t", editor.keyboard.findKey(43).getLabel());
        press(editor, 43, 20, 43, 28, 20, 15, 2, 20, 2);     // t, t², −2, 2
        assertEquals("\ue961t\u231ft^2\u00bf\u231f\u22122\u231f2\ue963", text(editor));
        confirm(graph, started, editor);
        b = draw(graph);
        assertTrue(drawn(graph, b, 1, 1));
        // x = t and y = t² pass through (±1.5, 2.25); (3, 9) would need t = 3.
        assertTrue(drawn(graph, b, -1.5, 2.25));
        assertTrue(drawn(graph, b, 1.5, 2.25));
        assertFalse(drawn(graph, b, 3, 9));                  // t stops at 2

        started = tapEquation(graph, 0);
        editor = openEditor(started.intent);
        editor.onText(0, R.id.graphType, 0, null);           // cartesian again
        press(editor, 11);
        editor.onToggle(0, R.id.autoBrack, false);
        press(editor, 38);
        // With autoBrack off, sin adds only its opening bracket.
        assertEquals("" + SIN + "(", text(editor));
        editor.onToggle(0, R.id.autoBrack, true);
        press(editor, 11, 38);
        assertEquals("" + SIN + "()", text(editor));

        editor.onText(0, R.id.decimalMarker, 1, null);
        assertEquals(1, SettingsState.getInstance().decimalMarker);
        // Marker 1 changes the label of key 13, and marker 0 brings the other label back.
        assertEquals("\u1808", editor.keyboard.findKey(13).getLabel());
        editor.onText(0, R.id.decimalMarker, 0, null);
        assertEquals("\u00b7", editor.keyboard.findKey(13).getLabel());
        editor.onToggle(0, R.id.thouSep, true);
        assertTrue(SettingsState.getInstance().isSeparator);
        // Turning the separator on shows its type row, and turning it off hides it again.
        assertEquals(View.VISIBLE, editor.settingsMenu.findRowById(R.id.thouSepType).getVisibility());
        editor.onToggle(0, R.id.thouSep, false);
        assertEquals(View.GONE, editor.settingsMenu.findRowById(R.id.thouSepType).getVisibility());

        editor.onText(0, R.id.hiddenMultiplySelect, 0, null);  // like a CAS: 1 ÷ 2x is 1 ÷ (2x)
        press(editor, 11, 41, 21, 1, 17, 2, 43);
        confirm(graph, started, editor);
        // The CAS reading takes 1 ÷ (2 × 4) = 0.125.
        assertEquals(0.125, y0(graph, 4), 1e-12);
        started = tapEquation(graph, 0);
        editor = openEditor(started.intent);
        editor.onText(0, R.id.hiddenMultiplySelect, 1, null);  // like TeX: 1 ÷ 2x is (1 ÷ 2) x
        // Only the setting changes and the text is confirmed unchanged, so the new value comes
        // from parsing alone: (1 ÷ 2) × 4 = 2.
        confirm(graph, started, editor);
        assertEquals(2, y0(graph, 4), 1e-12);
    }

    // 3D: spherical and cylindrical equations go back with their kind.
    @Test
    public void sphericalAndCylindricalIn3D() throws Exception
    {
        SettingsState.init(org.robolectric.RuntimeEnvironment.getApplication());
        SettingsState.getInstance().currentActivity = 1;
        Graph3DActivity graph = (Graph3DActivity) ProgramStartTest.start();
        ShadowActivity.IntentForResult started = tapEquation(graph, graph.equationsView, 0);
        EquationEditActivity editor = openEditor(started.intent);
        editor.onText(0, R.id.graphType, 1, null);           // spherical
        assertEquals("\u03a6", editor.keyboard.findKey(42).getLabel());
        press(editor, 11, 43, 21, 2);                        // r = 2
        press(editor, 12);
        shadowOf(graph).receiveResult(started.intent, Activity.RESULT_OK, shadowOf(editor).getResultIntent());
        idle(500);
        // Spherical is stored as coordType3DA 2 and screen type 3; cylindrical, further down, as 3
        // and 9.
        assertEquals(2, SettingsState.getInstance().coordType3DA);
        assertEquals(3, graph.typeA);
        // At r = 2 the root is 0, whatever the other two arguments are.
        assertEquals(0, graph.surfaceA.root.evaluate(2, 0.3, 1.1), 1e-12);   // the surface is r − 2 = 0
        assertEquals(0.5, graph.surfaceA.root.evaluate(1.5, 0.3, 1.1), 1e-12);

        started = tapEquation(graph, graph.equationsView, 0);
        editor = openEditor(started.intent);
        editor.onText(0, R.id.graphType, 2, null);           // cylindrical
        assertEquals("\ue8fa", editor.keyboard.findKey(42).getLabel());
        press(editor, 12);
        shadowOf(graph).receiveResult(started.intent, Activity.RESULT_OK, shadowOf(editor).getResultIntent());
        idle(500);
        assertEquals(3, SettingsState.getInstance().coordType3DA);
        assertEquals(9, graph.typeA);
    }

    // A key's custom colour shows on the key and is there again after a restart.
    @Test
    public void customKeyColourIsShownAndKept() throws Exception
    {
        GraphActivity graph = (GraphActivity) ProgramStartTest.start();
        ShadowActivity.IntentForResult started = tapEquation(graph, 0);
        // The controller is kept so that this editor can be destroyed and a new one built from the
        // same intent, which shows the colour is stored outside the activity.
        org.robolectric.android.controller.ActivityController<EquationEditActivity> controller =
                Robolectric.buildActivity(EquationEditActivity.class, started.intent).setup().visible();
        EquationEditActivity editor = controller.get();
        idle(500);
        editor.onText(0, R.id.customNumber, 1, null);
        // Custom number 1 with button colours on makes a key press choose that key for colouring
        // instead of typing it.
        editor.onToggle(0, R.id.button_colors_on, true);
        String before = text(editor);
        press(editor, 7);
        assertEquals(before, text(editor));                  // the key is chosen, not typed
        assertEquals(View.VISIBLE, editor.colorDialog.getVisibility());
        editor.onLowColor(0, R.id.buttonColorBox, 0xff00c000);
        assertEquals(0xff00c000, editor.keyboard.findKey(7).fillColor);
        // Destroying the editor here means the new one must load the colour from storage.
        controller.pause().stop().destroy();

        editor = openEditor(started.intent);
        KeyboardPanel key = editor.keyboard.findKey(7);
        assertEquals(0xff00c000, editor.keyboard.getKeyColor(7));
        Bitmap b = Bitmap.createBitmap(editor.keyboard.getWidth(), editor.keyboard.getHeight(), Bitmap.Config.ARGB_8888);
        editor.keyboard.draw(new Canvas(b));
        // Samples the key's centre, 3 px above its bottom edge, which lies inside the key's fill.
        assertEquals(0xff00c000, b.getPixel((int) key.hitArea.centerX(), (int) key.hitArea.bottom - 3));
        int other = editor.keyboard.getKeyColor(8);
        assertFalse(0xff00c000 == b.getPixel((int) editor.keyboard.findKey(8).hitArea.centerX(), (int) key.hitArea.bottom - 3));

        editor.onSelect(0, R.id.resetColors);                // "reset colours?" yes: the theme's colours again
        // Picking yes must give key 7 the colour that key 8 had all along.
        pick(editor, "tagynfrag", R.id.yes);
        assertEquals(other, editor.keyboard.getKeyColor(7));
        assertEquals(other, editor.keyboard.findKey(7).fillColor);
    }

    // An empty equation comes back empty and nothing is drawn for it.
    @Test
    public void anEmptyEquationIsTakenWithoutACrash() throws Exception
    {
        GraphActivity graph = (GraphActivity) ProgramStartTest.start();
        ShadowActivity.IntentForResult started = tapEquation(graph, 0);
        EquationEditActivity editor = openEditor(started.intent);
        press(editor, 11);
        confirm(graph, started, editor);
        assertEquals("", graph.equations.texts[0]);
        // An empty text leaves the screen with no parsed equation.
        assertEquals(null, graph.equation0Value);
        // The plot thread must finish and the graph must draw without throwing.
        draw(graph);
    }

    // The display lays out a system in x, y and z, and a power that has lost its end.
    @Test
    public void systemsAndUnclosedStructuresAreShown() throws Exception
    {
        GraphActivity graph = (GraphActivity) ProgramStartTest.start();
        ShadowActivity.IntentForResult started = tapEquation(graph, 0);
        String[] texts = {
            "\ue9c81\u231f2\u231f3\u231f4\u231f5\u231f6\u231f7\u231f8\u231f9\u231f1\u231f2\u231f3\u1edb",
            "" + Y + "=" + X + "^2+1",
        };
        for (String calculation : texts)
        {
            // Each pass reuses the started intent with its calculation replaced; the editor must
            // keep that text unchanged and still draw more than 100 ink pixels.
            EquationEditActivity editor = openEditor(started.intent.putExtra("calculation", calculation));
            assertEquals(calculation, text(editor));
            assertTrue(ink(editor) > 100);
        }
    }

    // Rules the editing rests on: structures, function brackets and the fixed parts of a kind.
    @Test
    public void deleteAndCursorKeepStructuresWhole() throws Exception
    {
        GraphActivity graph = (GraphActivity) ProgramStartTest.start();
        ShadowActivity.IntentForResult started = tapEquation(graph, 0);
        EquationEditActivity editor = openEditor(started.intent);
        press(editor, 11, 38, 43);                           // sin(x|)
        press(editor, 19, 19);                               // the cursor jumps over sin( to the start
        assertEquals(0, editor.calcScreen.cursorPosition);
        // Right steps back over sin( as one unit, so a single delete removes the whole function
        // head.
        press(editor, 20, 10);                               // sin( goes as one
        assertEquals(X, text(editor).charAt(0));
        assertFalse(text(editor).contains("" + SIN));

        press(editor, 11, 28);                               // ^2¿ : delete steps over ¿, removes 2, then ^ with its ¿
        assertEquals("^2\u00bf", text(editor));
        press(editor, 10);
        assertEquals("^2\u00bf", text(editor));
        // Cursor 2 sits just before the closing mark, so that delete changed nothing.
        assertEquals(2, editor.calcScreen.cursorPosition);
        press(editor, 10, 10);
        assertEquals("", text(editor));

        press(editor, 36, 2, 20, 8);                         // log₂ 8 in its two fields
        // The log key builds a structure with two fields and a separator, and right moves from the
        // first field into the second.
        assertEquals("{2\u231f8}", text(editor));
        press(editor, 19, 19, 19, 10);                       // the structure's head goes, its fields stay
        // Deleting at the head removes the braces and the separator, leaving the two fields'
        // contents joined.
        assertEquals("28", text(editor));

        editor.onText(0, R.id.graphType, 2, null);           // parametric: the cursor stays in the field list
        press(editor, 19, 19, 10);
        // Delete cannot remove the frame's opening mark, so the cursor stays at 1, inside the
        // first field.
        assertEquals(1, editor.calcScreen.cursorPosition);
        assertEquals("\ue961\u231f\u231f\u231f\ue963", text(editor));
        // From 1, three rights reach 4, the last field, and the extra rights do not leave the
        // frame, so 1 is typed into the fourth field.
        press(editor, 20, 20, 20, 20, 20, 1);
        assertEquals("\ue961\u231f\u231f\u231f1\ue963", text(editor));
    }
}
