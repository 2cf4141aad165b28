/*
 * Starts the program as a launcher would and returns whichever screen MainActivity opens. start()
 * is shared with the 3D tests: it builds MainActivity, takes the intent it started, builds that
 * activity, and runs a second of frames on the paused choreographer so the first layouts finish.
 * picture() draws the window into a PNG file, which the first test writes to show the screen that
 * opened. The second test sets the saved screen in the settings before each start and resets it
 * afterwards, since the settings singleton is shared between tests.
 */
package zaltara.graphmaker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowLooper;


import settings.SettingsState;

/**
 * Starts the program as a phone would: GraphMakerApplication (Robolectric creates it from the
 * manifest), then MainActivity, which opens the screen that the saved setting names.
 * `mvn test -Dtest=ProgramStartTest` is the README's start command: it prints which screen opened
 * and writes a picture of it to target/start-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp-xxhdpi") // a common phone's screen
public class ProgramStartTest
{
    @SuppressWarnings("unchecked")
    static Activity start() throws Exception
    {
        // The screens run endless tickers (ad status, animations): frames come only as the clock moves.
        ShadowChoreographer.setPaused(true);
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // MainActivity only chooses the screen; the started intent names the class built next.
        Intent next = shadowOf(main).getNextStartedActivity();
        Class<? extends Activity> screen = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
        // The intent is passed along, so the screen sees the same extras it would on a phone.
        Activity activity = Robolectric.buildActivity(screen, next).setup().visible().get();
        // Frame by frame, so that the layout passes that the first one asks for run too.
        for (int i = 0; i < 50; i++)
            ShadowLooper.idleMainLooper(20, java.util.concurrent.TimeUnit.MILLISECONDS);
        return activity;
    }

    /** Sends a touch through the window, as a finger would, at (x, y) in the view's own coordinates. */
    static void touch(View view, int action, long downTime, float x, float y)
    {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        MotionEvent e = MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, at[0] + x, at[1] + y, 0);
        view.getRootView().dispatchTouchEvent(e);
        e.recycle();
    }

    /**
     * Draws the decor view at its laid-out size into an ARGB bitmap and saves it as PNG, which is
     * lossless, so the 100 quality is ignored.
     */
    static void picture(Activity activity, String path) throws Exception
    {
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(path))
        {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    @Test
    public void aFirstStartOpensThe2DScreenWithItsGraph() throws Exception
    {
        // Starting with no saved screen must open the 2D graph screen.
        Activity screen = start();
        System.out.println("opened: " + screen.getClass().getSimpleName());
        picture(screen, "target/start-screen.png");

        assertTrue(screen instanceof GraphActivity);
        View graph = screen.findViewById(R.id.graphView);
        // The graph must be shown and must have a real size, meaning layout has run.
        assertTrue(graph.isShown() && graph.getWidth() > 0 && graph.getHeight() > 0);
    }

    @Test
    public void theSavedScreenOpensOnStart() throws Exception
    {
        // The settings are created here before start() so that currentActivity can be set first.
        SettingsState.init(org.robolectric.RuntimeEnvironment.getApplication());
        try
        {
            // 1 opens the 3D screen and 2 opens the FunctionZ screen.
            SettingsState.getInstance().currentActivity = 1;
            assertEquals(Graph3DActivity.class, start().getClass());

            SettingsState.getInstance().currentActivity = 2;
            assertEquals(FunctionZActivity.class, start().getClass());
        }
        finally
        {
            // The settings object outlives a test: the next start is a first start again.
            SettingsState.getInstance().currentActivity = 0;
        }
    }
}
