/*
 * Drives the app under Robolectric from its launcher screen: open() builds MainActivity only to
 * read the intent it starts, then builds that screen visible, so every test begins where a phone
 * would. A restart is simulated by pausing, stopping and destroying the screen, dropping the
 * SettingsState singleton by reflection and reading it back from preferences, then opening again;
 * @After clears the preference file so each test starts fresh. The touch helpers aim at points
 * worked out from a row's private unit and paddingX fields, and idle() moves the main looper's
 * clock so posted work, animations and dialogs run before the assertions read state.
 */
package zaltara.graphmaker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.DialogFragment;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowLooper;

import SettingsPackage.SettingView;
import contour.LanguageHelper;
import contour.ThemeColors;
import settings.SettingsState;

/** Settings, themes, languages, saved state, ads and rate prompt, from the program's start. */
@RunWith(RobolectricTestRunner.class)
public class SettingsJobsTest
{
    /**
     * Runs every main-looper task that falls due within the next ms milliseconds; the helpers
     * below call it after each touch so that posted click handlers and animations have happened
     * before anything is read.
     */
    static void idle(long ms) { ShadowLooper.idleMainLooper(ms, TimeUnit.MILLISECONDS); }

    /** Starts the program as a phone would and keeps the screen's controller for a later restart. */
    @SuppressWarnings("unchecked")
    static ActivityController<Activity> open() throws Exception
    {
        // Frame callbacks are tied to the looper clock from here on, so animations and drawer
        // slides move only as idle() advances time.
        ShadowChoreographer.setPaused(true);
        // Robolectric records a started activity but does not launch it, so MainActivity is built
        // only to learn which screen it forwards to.
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Intent next = shadowOf(main).getNextStartedActivity();
        // The unchecked cast assumes the started component is an Activity; if MainActivity started
        // nothing, next would be null and this line would throw.
        Class<Activity> screen = (Class<Activity>) Class.forName(next.getComponent().getClassName());
        // visible() attaches the window, so views get laid out with real sizes; plus() and
        // frames() need getWidth() and getHeight() to be non-zero.
        ActivityController<Activity> c = Robolectric.buildActivity(screen, next).setup().visible();
        // Gives start-up work that the screen posts a second to finish before the caller touches
        // anything.
        idle(1000);
        return c;
    }

    /** A new process: the saved settings are read again from the preferences the program wrote. */
    static void newProcess() throws Exception
    {
        // Only the static instance field is reset; other static fields of SettingsState keep their
        // values unless init sets them.
        Field f = SettingsState.class.getDeclaredField("instance");
        f.setAccessible(true);
        f.set(null, null);
        // With the singleton gone, init builds a new one from whatever the preferences hold, as a
        // fresh process would.
        SettingsState.init(RuntimeEnvironment.getApplication());
    }

    /** The program is closed (the screen goes through pause, stop, destroy) and started again. */
    static ActivityController<Activity> restart(ActivityController<Activity> c) throws Exception
    {
        // The full shutdown comes first so that whatever the screen writes on its way down is in
        // the preferences before newProcess reads them.
        c.pause().stop().destroy();
        newProcess();
        return open();
    }

    /**
     * Every test starts from state read freshly from the preferences, which the previous test's
     * forget() left empty.
     */
    @Before
    public void firstStart() throws Exception { newProcess(); }

    @After
    public void forget() throws Exception
    {
        // commit() rather than apply() writes synchronously, so the file is empty before
        // newProcess reads it again.
        RuntimeEnvironment.getApplication().getSharedPreferences(
                RuntimeEnvironment.getApplication().getString(R.string.save_data_string), 0).edit().clear().commit();
        newProcess();
    }

    /**
     * Reads a private field by name, searching the object's class and then each superclass in
     * turn, because getDeclaredField sees only fields declared in that exact class.
     */
    static Object field(Object o, String name) throws Exception
    {
        for (Class<?> k = o.getClass(); k != null; k = k.getSuperclass())
        {
            try
            {
                // The first class that declares the name wins, so a subclass field hides one of
                // the same name higher up.
                Field f = k.getDeclaredField(name);
                f.setAccessible(true);
                return f.get(o);
            }
            catch (NoSuchFieldException e) { }
        }
        // Reached only when no class in the chain declares the name.
        throw new NoSuchFieldException(name);
    }

    /**
     * Coordinates are in the view's own pixels, not the screen's.
     */
    static void tap(View v, float x, float y)
    {
        long t = SystemClock.uptimeMillis();
        // Down and up share the same down time and point, 50 ms apart, which the view treats as
        // one short touch rather than a drag.
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        // Lets handlers that the touch posted run before the caller checks the result.
        idle(100);
    }

    /** Opens a list row and touches its option number choice. */
    static void choose(SettingView row, int choice) throws Exception
    {
        // unit is the height of one line of the row; the open list draws the title line first and
        // then one line per option.
        float unit = ((Number) field(row, "unit")).floatValue();
        // The click opens the option list; the tap that follows lands on the opened list.
        row.performClick();
        idle(100);
        // Aims at the middle of line choice + 1, skipping the title line: choice 1 gives y = 2.5
        // units, the middle of the third line, while choice -1 gives 0.5 units, the title line
        // itself.
        tap(row, 20, unit * (choice + 1.5f));
    }

    /** Touches the plus (true) or minus (false) button of a number row. */
    static void plus(SettingView row, boolean plus) throws Exception
    {
        // The buttons sit on the title line, so y is half a unit down.
        float unit = ((Number) field(row, "unit")).floatValue();
        float paddingX = ((Number) field(row, "paddingX")).floatValue();
        // Plus is touched two pixels from the right edge, minus further left by paddingX and 2.5
        // units; with width 1000, paddingX 20 and unit 100, plus is at x 998 and minus at x 730.
        tap(row, plus ? row.getWidth() - 2 : row.getWidth() - paddingX - 2.5f * unit, unit / 2f);
    }

    /** Lets the screen draw frames for a second, as a phone would (the drawers slide as they are drawn). */
    static void frames(Activity a)
    {
        // The decor view must already have a size, since createBitmap throws on a zero width or
        // height; open() makes the screen visible for this.
        View root = a.getWindow().getDecorView();
        android.graphics.Bitmap b = android.graphics.Bitmap.createBitmap(root.getWidth(), root.getHeight(), android.graphics.Bitmap.Config.ARGB_8888);
        // Sixty draws 16 ms apart give about one second at sixty frames a second.
        for (int i = 0; i < 60; i++)
        {
            idle(16);
            root.draw(new android.graphics.Canvas(b));
        }
    }

    /**
     * Assumes the view's background is a ColorDrawable; any other drawable makes the cast throw.
     */
    static int background(View v) { return ((ColorDrawable) v.getBackground()).getColor(); }

    // The settings drawer opens, and each row changes what it names.
    @Test
    public void settingsRowsChangeWhatTheyName() throws Exception
    {
        // The cast assumes the empty preferences lead to the graph screen.
        GraphActivity s = (GraphActivity) open().get();
        SettingsState st = SettingsState.getInstance();
        s.findViewById(R.id.settings_button).performClick();
        DrawerLayout drawers = s.findViewById(R.id.drawer_top_level);
        frames(s);
        // frames() had to run first, since without drawing the drawer would not have finished
        // opening.
        assertTrue(drawers.isDrawerOpen(s.findViewById(R.id.settingsDrawer)));

        SettingView lineWidth = s.settings.findRowById(R.id.lineWidth);
        int width = st.lineWidth;
        // Two pluses and one minus leave the width one above where it began, so the checks compare
        // against width + 1.
        plus(lineWidth, true);
        plus(lineWidth, true);
        plus(lineWidth, false);
        assertEquals(width + 1, st.lineWidth);
        // The graph keeps half the line width: a width of 3 goes to 4 and lineHalfWidth to 2.0.
        assertEquals((width + 1) / 2f, (float) field(s.graph, "lineHalfWidth"), 1e-6);

        SettingView decimalMarker = s.settings.findRowById(R.id.decimalMarker);
        choose(decimalMarker, 1);
        assertEquals(1, st.decimalMarker);
        // A touch on the open list's title line closes it and keeps the choice.
        choose(decimalMarker, -1);
        assertEquals(1, st.decimalMarker);
        // A click toggles the separator, so this assumes it starts off.
        s.settings.findRowById(R.id.thouSep).performClick();
        assertTrue(st.isSeparator);
        SettingView sepType = s.settings.findRowById(R.id.thouSepType);
        // The separator-type row appears only once separators are on.
        assertEquals(View.VISIBLE, sepType.getVisibility());
        // Gives the row time to rebuild its options before they are read.
        idle(100);
        // With a comma for decimals, the separator offered besides the space is the point.
        assertEquals(Arrays.asList(s.getString(R.string.space), s.getString(R.string.point)), Arrays.asList((String[]) field(sepType, "options")));
        // Option 1 of the list just read, the point.
        choose(sepType, 1);
        assertEquals(1, st.separatorType);

        choose(s.settings.findRowById(R.id.hiddenMultiplySelect), 1);
        // hiddenMultiplier and, below, LayoutNode.currentMode are static fields, not fields of the
        // SettingsState instance.
        assertFalse(SettingsState.hiddenMultiplier);
        choose(s.settings.findRowById(R.id.powerShrink), 2);
        assertEquals(2, formula.LayoutNode.currentMode);

        s.settings.findRowById(R.id.keepPhoneOn).performClick();
        // Each window flag is checked by masking its bit out of the attributes.
        assertTrue((s.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
        // The status bar starts hidden: the row shows it, and a second touch hides it again.
        assertTrue((s.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        s.settings.findRowById(R.id.hideStatusBar).performClick();
        assertFalse((s.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        s.settings.findRowById(R.id.hideStatusBar).performClick();
        assertTrue((s.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        s.settings.findRowById(R.id.hideNavigationBar).performClick();
        // The navigation bar is controlled through the decor view's system UI visibility bits
        // rather than window flags.
        assertTrue((s.getWindow().getDecorView().getSystemUiVisibility() & View.SYSTEM_UI_FLAG_HIDE_NAVIGATION) != 0);

        // FAB behaviour: the button's function, then hiding the buttons altogether.
        choose(s.settings.findRowById(R.id.fabFunc), 1);
        assertEquals(1, st.actionButtonType);
        // The second button appears through an animation, so a second of clock passes before its
        // visibility is read.
        idle(1000);
        assertEquals(View.VISIBLE, s.fabSecond.getVisibility());
        // The row with id axesReset is the one that turns the action buttons off here; once they
        // are off, the fabFunc row is hidden as well.
        s.settings.findRowById(R.id.axesReset).performClick();
        idle(1000);
        assertFalse(st.showActionButton);
        assertEquals(View.GONE, s.settings.findRowById(R.id.fabFunc).getVisibility());

        s.settings.findRowById(R.id.areaSelectButtonShow).performClick();
        assertEquals(View.GONE, s.areaSelector.getVisibility());

        // Each of these lists has two entries, and option 1 flips the matching boolean from its
        // starting value.
        choose(s.settings.findRowById(R.id.axesCoords), 1);
        assertTrue(st.polarAxis);
        choose(s.settings.findRowById(R.id.inequalities), 1);
        assertFalse(st.shadeIn);
        choose(s.settings.findRowById(R.id.rNegative), 1);
        assertFalse(st.rNegative);
        choose(s.settings.findRowById(R.id.xAxisDirection), 1);
        assertFalse(st.xHorizontal);
        // The axis direction reaches the graph view as well as the saved state.
        assertEquals(false, field(s.graph, "horizontalLabels"));

        int volume = SettingsState.volume;
        plus(s.settings.findRowById(R.id.volume), true);
        assertEquals(volume + 1, SettingsState.volume);
        plus(s.settings.findRowById(R.id.hapticFeedback), true);
        // Assumes vibLength starts at 0, so one plus makes it 1.
        assertEquals(1, SettingsState.vibLength);
    }

    /** The dialog fragment shown under tag, after it has had time to build its view. */
    static DialogFragment dialog(GraphActivity s, String tag)
    {
        // Gives the fragment transaction time to commit and the dialog time to build; the result
        // is null when no fragment has that tag, which the rate-message test relies on.
        idle(500);
        return (DialogFragment) s.getSupportFragmentManager().findFragmentByTag(tag);
    }

    // The twelve themes recolour the screen; a custom palette is kept and reset on request.
    @Test
    public void themesRecolourAndCustomColoursAreKeptAndReset() throws Exception
    {
        ActivityController<Activity> c = open();
        GraphActivity s = (GraphActivity) c.get();
        ThemeColors tc = ThemeColors.getInstance();
        java.util.Set<String> looks = new java.util.HashSet<>();
        // Each of the twelve schemes is chosen by its list position, and the status bar, the
        // top-level background and the settings button's text must all follow ThemeColors at once.
        for (int i = 0; i < 12; i++)
        {
            choose(s.settings.findRowById(R.id.colorScheme), i);
            assertEquals(i, SettingsState.getInstance().colorScheme);
            assertEquals(tc.themeColor, s.getWindow().getStatusBarColor());
            assertEquals(tc.graphBackgroundColor, background(s.findViewById(R.id.top_level)));
            assertEquals(tc.graphAxesColor, ((android.widget.TextView) s.findViewById(R.id.settings_button)).getCurrentTextColor());
            // Recording three colours per scheme lets the size check show that no two schemes
            // share all three.
            looks.add(tc.themeColor + "/" + tc.graphBackgroundColor + "/" + tc.elementBackgroundColor);
        }
        assertEquals(12, looks.size());
        // Scheme 0 is chosen again and its theme colour is kept to compare with after the reset.
        choose(s.settings.findRowById(R.id.colorScheme), 0);
        int red = tc.themeColor;

        // The colour rows are locked until a custom palette is chosen.
        SettingView themeRow = s.settings.findRowById(R.id.themeColor);
        assertFalse(themeRow.isEnabled());
        // Custom palette 1 unlocks the colour rows; with no custom palette they stay disabled.
        choose(s.settings.findRowById(R.id.customNumber), 1);
        assertEquals(1, SettingsState.customNumber);
        assertTrue(themeRow.isEnabled());
        float unit = ((Number) field(themeRow, "unit")).floatValue();
        tap(themeRow, 10, unit / 2f);                                  // opens the colour strips
        tap(themeRow, themeRow.getWidth() * 0.75f, unit * 2.5f);     // a dark shade of the hue
        // The picked colour is read back from ThemeColors, since the tap gives no value of its
        // own.
        int picked = tc.themeColor;
        assertNotEquals(red, picked);
        assertEquals(picked, s.getWindow().getStatusBarColor());      // shown at once
        // The answers title's background follows the theme colour as well.
        assertEquals(picked, background(s.equations.answersTitle));

        c = restart(c);
        s = (GraphActivity) c.get();
        // ThemeColors is fetched again after the restart rather than reusing the earlier
        // reference.
        tc = ThemeColors.getInstance();
        assertEquals(1, SettingsState.customNumber);
        assertEquals(picked, tc.themeColor);
        assertEquals(picked, s.getWindow().getStatusBarColor());

        // Reset colours asks first; "no" keeps the palette, "yes" restores the theme's colours.
        s.settings.findRowById(R.id.resetColors).performClick();
        // tagynfrag is the yes/no dialog's fragment tag.
        DialogFragment ask = dialog(s, "tagynfrag");
        assertNotNull(ask);
        ask.getDialog().findViewById(R.id.no).performClick();
        idle(500);
        assertEquals(picked, tc.themeColor);
        s.settings.findRowById(R.id.resetColors).performClick();
        dialog(s, "tagynfrag").getDialog().findViewById(R.id.yes).performClick();
        idle(500);
        // Yes brings back scheme 0's own colour, recorded earlier as red.
        assertEquals(red, tc.themeColor);
        assertEquals(red, s.getWindow().getStatusBarColor());
        c = restart(c);
        // The reset is saved as well: a second restart still shows scheme 0's colour.
        assertEquals(red, ThemeColors.getInstance().themeColor);
    }

    // French, German and Italian show the screen's words in that language.
    @Test
    public void languagesShowTheScreensWords() throws Exception
    {
        GraphActivity s = (GraphActivity) open().get();
        LanguageHelper lh = LanguageHelper.getInstance();
        // Each row of words matches the locale code at the same index in codes: the screen title,
        // the language row and the keep-screen-on row.
        String[][] words = {{"Graphe", "Langue", "Garder l'écran allumé"}, {"Graph", "Sprache", "Bildschirm eingeschaltet lassen"},
                {"Grafico", "Lingua", "Mantieni lo schermo acceso"}};
        int[] codes = {400, 500, 700};
        try
        {
            for (int k = 0; k < 3; k++)
            {
                // localeCodes gives the list order, so a code's position in it is the option to
                // choose; a missing code gives -1, which touches the title line and changes
                // nothing, so the assertions would fail.
                choose(s.settings.findRowById(R.id.language), Arrays.asList(lh.localeCodes).indexOf(codes[k]));
                // The title's text is read from its private text field.
                assertEquals(words[k][0], field(s.findViewById(R.id.appTitile), "text"));
                assertEquals(words[k][1], s.settings.findRowById(R.id.language).getTitleText());
                assertEquals(words[k][2], s.settings.findRowById(R.id.keepPhoneOn).getTitleText());
            }
            // Code 100 brings back the English title.
            choose(s.settings.findRowById(R.id.language), Arrays.asList(lh.localeCodes).indexOf(100));
            assertEquals("Language", s.settings.findRowById(R.id.language).getTitleText());
        }
        finally
        {
            // LanguageHelper is a singleton, so the locale is put back to 0 even when an assertion
            // fails, before other tests run.
            lh.applyLocale(s, 0);
        }
    }

    // Equations, visible range and settings are kept across a restart.
    @Test
    public void equationsRangeAndSettingsAreKeptAcrossARestart() throws Exception
    {
        ActivityController<Activity> c = open();
        GraphActivity s = (GraphActivity) c.get();
        // y = a x squared, in the editor's own symbols, as the editor hands it back for slot 2; the
        // constants panel shows while a shown equation uses a constant.
        String eq = "\ue900=\uea5f\ue8e7^2\u00bf";
        // Touching slot 2's tick starts the equation editor; the next lines act as the editor by
        // returning a result for that slot.
        s.onTickChanged(2, false);
        Intent editor = shadowOf(s).getNextStartedActivity();
        assertEquals(EquationEditActivity.class.getName(), editor.getComponent().getClassName());
        // The result carries the calculation text, the slot number 2 and type 0.
        shadowOf(s).receiveResult(editor, Activity.RESULT_OK, new Intent().putExtra("calculation", eq).putExtra("eqNum", 2).putExtra("type", 0));
        idle(500);
        choose(s.settings.findRowById(R.id.decimalMarker), 1);
        plus(s.settings.findRowById(R.id.lineWidth), true);
        // The width is read after the plus so the restart can be checked against it.
        int width = SettingsState.getInstance().lineWidth;
        // Constant a (1 at first, step 1) goes up twice on the constants panel's plus button.
        View plusA = s.findViewById(R.id.constPlus);
        // Each tap raises constant a by its step of 1, taking it from 1 to 3.
        tap(plusA, 5, 5);
        tap(plusA, 5, 5);
        assertEquals(3, contour.PhysicalConstants.customConstantO, 1e-12);
        double x0 = s.minX2, y0 = s.minY;
        // A drag of 60 by 40 pixels shifts the visible range, so both x and y minima must change.
        drag(s.graph, 60, 40);
        double x1 = s.minX2, x2 = s.maxX2, y1 = s.minY, y2 = s.maxY;
        assertNotEquals(x0, x1);
        assertNotEquals(y0, y1);
        choose(s.settings.findRowById(R.id.colorScheme), 10);
        int dark = ThemeColors.getInstance().themeColor;
        LanguageHelper lh = LanguageHelper.getInstance();
        // 400 is the code whose words are French in the language test; the title should read
        // Graphe after the restart.
        choose(s.settings.findRowById(R.id.language), Arrays.asList(lh.localeCodes).indexOf(400));

        contour.PhysicalConstants.customConstantO = 1;      // a new process starts with the class's own value
        c = restart(c);
        s = (GraphActivity) c.get();
        assertEquals(3, contour.PhysicalConstants.customConstantO, 1e-12);
        // The equation comes back exactly as the editor handed it over, and its value is rebuilt.
        assertEquals(eq, s.equations.texts[2]);
        assertNotNull(s.equation2Value);
        assertEquals(1, SettingsState.getInstance().decimalMarker);
        assertEquals(width, SettingsState.getInstance().lineWidth);
        // The range after the drag, not the one before it, is what comes back.
        assertEquals(x1, s.minX2, 1e-9);
        assertEquals(x2, s.maxX2, 1e-9);
        assertEquals(y1, s.minY, 1e-9);
        assertEquals(y2, s.maxY, 1e-9);
        assertEquals(10, SettingsState.getInstance().colorScheme);
        assertEquals(dark, s.getWindow().getStatusBarColor());
        assertEquals("Graphe", field(s.findViewById(R.id.appTitile), "text"));
        // The locale is put back here without a finally, so a failed assertion above leaves it
        // changed.
        lh.applyLocale(s, 0);
    }

    /** A finger drags across the view by dx, dy pixels. */
    static void drag(View v, float dx, float dy)
    {
        long t = SystemClock.uptimeMillis();
        // The finger starts at the middle of the view.
        float x = v.getWidth() / 2f, y = v.getHeight() / 2f;
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // Ten moves, each a tenth of the way and 20 ms apart: with dx 60 the finger moves 6 pixels
        // at a time and ends at x + 60.
        for (int i = 1; i <= 10; i++)
        {
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + 20 * i, MotionEvent.ACTION_MOVE, x + dx * i / 10, y + dy * i / 10, 0));
            idle(20);
        }
        // The finger lifts 20 ms after the last move, at the end point.
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 220, MotionEvent.ACTION_UP, x + dx, y + dy, 0));
        // Gives the view half a second to finish redrawing after the finger lifts.
        idle(500);
    }

    // The screen switcher moves between the screens, and a restart opens the last one.
    @Test
    public void theSwitcherMovesBetweenScreensAndARestartOpensTheLast() throws Exception
    {
        ActivityController<Activity> c = open();
        Activity s = c.get();
        // Touching the title opens the drop-down screen menu.
        s.findViewById(R.id.appTitile).performClick();
        idle(500);
        assertEquals(View.VISIBLE, s.findViewById(R.id.dropDownMenu).getVisibility());
        s.findViewById(R.id.goGraph3D).performClick();
        Intent next = shadowOf(s).getNextStartedActivity();
        assertEquals(Graph3DActivity.class.getName(), next.getComponent().getClassName());
        // Switching finishes the current screen rather than keeping it underneath.
        assertTrue(s.isFinishing());
        c.pause().stop().destroy();
        // The double cast turns the Graph3DActivity class into the Class<Activity> that the
        // controller is typed with.
        c = Robolectric.buildActivity((Class<Activity>) (Class<?>) Graph3DActivity.class, next).setup().visible();
        idle(1000);
        s = c.get();
        // The new screen records itself as current: 1 for 3D here, 2 for f(z) below.
        assertEquals(1, SettingsState.getInstance().currentActivity);
        s.findViewById(R.id.appTitile).performClick();
        idle(500);
        s.findViewById(R.id.goGraphFZ).performClick();
        next = shadowOf(s).getNextStartedActivity();
        assertEquals(FunctionZActivity.class.getName(), next.getComponent().getClassName());
        c.pause().stop().destroy();
        c = Robolectric.buildActivity((Class<Activity>) (Class<?>) FunctionZActivity.class, next).setup().visible();
        idle(1000);
        assertEquals(2, SettingsState.getInstance().currentActivity);

        c = restart(c);
        // open() after the restart follows MainActivity, which forwards to the screen saved as
        // current, f(z) here.
        assertEquals(FunctionZActivity.class, c.get().getClass());
        c.get().findViewById(R.id.appTitile).performClick();
        idle(500);
        c.get().findViewById(R.id.goGraph).performClick();
        next = shadowOf(c.get()).getNextStartedActivity();
        assertEquals(GraphActivity.class.getName(), next.getComponent().getClassName());
    }

    /** The rewarded ad that a test hands to the stand-in: shown, the viewer watches it to the end. */
    static class WatchedVideo extends z1.c_2
    {
        /**
         * Runs the whole showing at once, before d returns: callback.e(), then the reward listener
         * with an empty z1.b_2, then callback.b().
         */
        @Override
        public void d(Activity activity, h1.o_2 rewardListener)
        {
            callback.e();
            rewardListener.a(new z1.b_2() {});
            callback.b();
        }
    }

    /**
     * The button's text is read from its private label field.
     */
    static String status(GraphActivity s) throws Exception { return (String) field(s.rewardedButton, "label"); }

    // Consent, banner and rewarded video against their stand-ins; a watched video hides the banners for a week.
    @Test
    public void aWatchedVideoHidesTheBannersForAWeek() throws Exception
    {
        ActivityController<Activity> c = open();
        GraphActivity s = (GraphActivity) c.get();
        // Ten steps of 200 ms give posted consent and ad callbacks two seconds of clock to run.
        settle();
        // Consent is not required, the ad service starts, and no ad comes by itself.
        assertEquals(View.GONE, s.consentChangeButton.getVisibility());
        assertEquals(View.VISIBLE, s.bannerAd.getVisibility());
        assertEquals(0, s.bannerAd.getChildCount());
        // adState 2 goes with an empty banner and no rewarded ad; 6 below goes with a loaded ad,
        // and 4 with a reward in force.
        assertEquals(2, s.adState);
        // The split keeps the text before the first space that is followed by a digit, so anything
        // numeric after the message is dropped before comparing.
        assertEquals(s.getString(R.string.no_ad_available), status(s).split(" \\d")[0]);
        assertFalse(s.rewardedButton.isEnabled());
        assertFalse(SettingsState.getInstance().rewarded);

        // On the next start the stand-in hands over the test's video; loading it grants nothing.
        z1.c_2.served = new WatchedVideo();
        c = restart(c);
        s = (GraphActivity) c.get();
        settle();
        assertEquals(6, s.adState);
        assertTrue(s.rewardedButton.isEnabled());
        assertEquals(s.getString(R.string.ad_loaded), status(s));
        assertFalse(SettingsState.getInstance().rewarded);
        assertEquals(View.VISIBLE, s.bannerAd.getVisibility());

        s.rewardedButton.performClick();
        // rewvidfrag is the dialog that asks before the video plays; yes starts it.
        DialogFragment ask = dialog(s, "rewvidfrag");
        ask.getDialog().findViewById(R.id.yes).performClick();
        settle();
        assertTrue(SettingsState.getInstance().rewarded);
        assertEquals(View.GONE, s.bannerAd.getVisibility());
        assertEquals(4, s.adState);
        long left = secondsLeft(s);
        // A fresh week is 604800 seconds; up to ten seconds may already have passed while the test
        // settled.
        assertTrue(status(s), left <= 7 * 86400 && left > 7 * 86400 - 10);

        // Still hidden after a restart, six days on (the reward's time lies six days back).
        c = restart(c);
        s = (GraphActivity) c.get();
        // Six days after the reward, one day of the week is left, so the countdown shows just
        // under 86400 seconds.
        SettingsState.getInstance().rewardTime -= 6 * DAY;
        settle();
        assertEquals(View.GONE, s.bannerAd.getVisibility());
        left = secondsLeft(s);
        assertTrue(status(s), left <= 86400 && left > 86400 - 10);
        // The week is over: the banner is back.
        SettingsState.getInstance().rewardTime -= DAY;
        settle();
        assertFalse(SettingsState.getInstance().rewarded);
        assertEquals(View.VISIBLE, s.bannerAd.getVisibility());
    }

    /**
     * Milliseconds in a day: 24 × 60 × 60 × 1000.
     */
    static final long DAY = 86_400_000L;

    /** The countdown on the rewarded button ("Banners removed for 6d 23:59:58"), in seconds. */
    static long secondsLeft(GraphActivity s) throws Exception
    {
        String t = status(s);
        assertTrue(t, t.startsWith(s.getString(R.string.banner_removed) + " "));
        t = t.substring(s.getString(R.string.banner_removed).length() + 1);
        // Splitting on the day marker (da, used as a regular expression) gives two parts when days
        // are shown: "6d 23:59:58" gives 6 × 86400 + 86398 = 604798; with no day part the whole
        // text is read as hours, minutes and seconds.
        String[] days = t.split(s.getString(R.string.da));
        return days.length == 2 ? Long.parseLong(days[0]) * 86400 + hms(days[1]) : hms(t);
    }

    static long hms(String t)
    {
        long seconds = 0;
        // Each part adds to the total times 60, and trim drops the space left after the day
        // marker: "23:59:58" gives (23 × 60 + 59) × 60 + 58 = 86398.
        for (String part : t.split(":")) seconds = seconds * 60 + Long.parseLong(part.trim());
        return seconds;
    }

    /**
     * Ten idles of 200 ms, two seconds of clock in all.
     */
    static void settle() { for (int i = 0; i < 10; i++) idle(200); }

    static android.content.pm.PackageInfo installInfo()
    {
        // The mutable package info is the object the package manager hands out, so changes to it
        // are what the app sees as its install time.
        return shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo(RuntimeEnvironment.getApplication().getPackageName());
    }

    /** Days pass: the install and the rate message's last showing lie that much further back. */
    static void daysPass(int days)
    {
        // days is an int but DAY is long, so the product is worked out in long and does not
        // overflow.
        installInfo().firstInstallTime -= days * DAY;
        android.content.SharedPreferences p = RuntimeEnvironment.getApplication().getSharedPreferences("reward_message", 0);
        // The last showing is moved back by the same amount only when one is saved, so the time
        // since the message was last shown grows with the days passed.
        if (p.contains("lastRewardShow")) p.edit().putLong("lastRewardShow", p.getLong("lastRewardShow", 0) - days * DAY).commit();
    }

    static DialogFragment rateMessage(GraphActivity s)
    {
        return dialog(s, "tagratemessfrag");
    }

    // The rate message appears from day two to day twenty-nine, five days apart, until "don't show again".
    @Test
    public void theRateMessageAppearsUnderItsConditionsAndCanBeStopped() throws Exception
    {
        // The install is made to look brand new, day 0, when no message may show.
        installInfo().firstInstallTime = System.currentTimeMillis();
        ActivityController<Activity> c = open();
        assertNull(rateMessage((GraphActivity) c.get()));

        // Day 2 is the first day the message appears; the closes below follow it through days 5, 8
        // and 14.
        daysPass(2);
        c = restart(c);
        DialogFragment message = rateMessage((GraphActivity) c.get());
        assertNotNull(message);
        assertEquals(c.get().getString(R.string.reward_message_text),
                ((android.widget.TextView) message.getDialog().findViewById(R.id.helpText)).getText().toString());
        message.getDialog().findViewById(R.id.closeHelp).performClick();
        idle(500);

        // Closed without the box: not again within five days, again after.
        daysPass(3);
        c = restart(c);
        assertNull(rateMessage((GraphActivity) c.get()));
        // Day 8 lies six days after the last showing, so the message is due again.
        daysPass(3);
        c = restart(c);
        message = rateMessage((GraphActivity) c.get());
        assertNotNull(message);
        // The box is ticked before closing, so the close records it.
        message.getDialog().findViewById(R.id.dontShowHelp).performClick();
        message.getDialog().findViewById(R.id.closeHelp).performClick();
        idle(500);

        // Day 14 lies six days after the day-8 showing and would be due, but the ticked box stops
        // it.
        daysPass(6);
        c = restart(c);
        assertNull(rateMessage((GraphActivity) c.get()));
    }

    // The links to the other apps and to the privacy page start the intents the code builds.
    @Test
    public void linksStartTheirIntents() throws Exception
    {
        GraphActivity s = (GraphActivity) open().get();
        // Each store link opens a view intent aimed at the Play Store package, with the app's
        // store page as its data.
        s.adFreeLink.performClick();
        Intent store = shadowOf(s).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("com.android.vending", store.getPackage());
        assertEquals("https://play.google.com/store/apps/details?id=com.example.graphadfree", store.getDataString());
        s.sciCalcLink.performClick();
        store = shadowOf(s).getNextStartedActivity();
        assertEquals("com.android.vending", store.getPackage());
        assertEquals("https://play.google.com/store/apps/details?id=com.example.scicalcpro", store.getDataString());
        s.privacyPolicyLink.performClick();
        Intent page = shadowOf(s).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        // The privacy page's address comes from the privacy_statement string.
        assertEquals(s.getString(R.string.privacy_statement), page.getDataString());
    }

    // Jobs 2 and 3 on the 3D and f(z) screens: theme, custom colour kept over a restart, language.
    @Test
    public void the3DAndFzScreensTakeThemesCustomColoursAndLanguages() throws Exception
    {
        LanguageHelper lh = LanguageHelper.getInstance();
        int[] screens = {1, 2};
        for (int screen : screens)
        {
            // The screen is set on the live state before open(), so MainActivity forwards to it as
            // it would after a restart.
            SettingsState.getInstance().currentActivity = screen;
            ActivityController<Activity> c = open();
            Activity s = c.get();
            // The two screens name their settings menus differently, so the field is picked by
            // screen.
            SettingsPackage.Settings menu = screen == 1 ? ((Graph3DActivity) s).settingsMenu : ((FunctionZActivity) s).settingsView;
            ThemeColors tc = ThemeColors.getInstance();
            choose(menu.findRowById(R.id.colorScheme), 10);
            assertEquals(10, SettingsState.getInstance().colorScheme);
            assertEquals(tc.themeColor, s.getWindow().getStatusBarColor());
            int dark = tc.themeColor;

            // Custom palette 2 unlocks the colour rows on these screens too.
            choose(menu.findRowById(R.id.customNumber), 2);
            SettingView themeRow = menu.findRowById(R.id.themeColor);
            assertTrue(themeRow.isEnabled());
            float unit = ((Number) field(themeRow, "unit")).floatValue();
            tap(themeRow, 10, unit / 2f);
            tap(themeRow, themeRow.getWidth() * 0.75f, unit * 2.5f);
            int picked = tc.themeColor;
            assertNotEquals(dark, picked);

            choose(menu.findRowById(R.id.language), Arrays.asList(lh.localeCodes).indexOf(500));
            assertEquals("Sprache", menu.findRowById(R.id.language).getTitleText());

            c = restart(c);
            s = c.get();
            menu = screen == 1 ? ((Graph3DActivity) s).settingsMenu : ((FunctionZActivity) s).settingsView;
            assertEquals(screen == 1 ? Graph3DActivity.class : FunctionZActivity.class, s.getClass());
            // customNumber is static and still holds 2 from before the restart.
            assertEquals(2, SettingsState.customNumber);
            assertEquals(picked, ThemeColors.getInstance().themeColor);
            assertEquals(picked, s.getWindow().getStatusBarColor());
            assertEquals("Sprache", menu.findRowById(R.id.language).getTitleText());
            // The locale is put back before leaving the screen; applyLocale takes an
            // AppCompatActivity, hence the cast.
            lh.applyLocale((androidx.appcompat.app.AppCompatActivity) s, 0);
            c.pause().stop().destroy();
            // forget() clears the preferences and state so the second screen starts fresh; @After
            // runs it once more after the loop.
            forget();
        }
    }
}
