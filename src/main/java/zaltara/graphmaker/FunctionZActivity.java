/*
 * Shows up to five stored equations as 3D surface meshes in two graph views, with range sliders, a
 * settings drawer, an equations drawer and a floating action button menu. Equation text is parsed
 * into ExpressionParser2 objects, and each ticked equation that parsed is meshed by
 * DistributionMath over the current x, y and z ranges; every mesh call yields two vertex arrays,
 * the first for graphView1 and the second for graphView2. recomputeGraphBuffers runs a quick build
 * on the UI thread whose grid size adapts to how long the last build took, and drawGraph follows
 * it with a GraphRenderThread that rebuilds on finer grids while a time budget allows. Renderer
 * changes are posted with queueEvent and followed by requestRender. Settings, slider, drawer and
 * equation callbacks write into the shared SettingsState and the range fields, then start rebuilds
 * or redraws, and onPause persists them.
 */
package zaltara.graphmaker;

import BridaLio.ConstantControlleriGroup;

import RennoRa.AnswersTitle;
import RennoRa.Equations;

import ZendaTix.FloatingActionButton;
import ZendaTix.Graph3DSlider;
import ZendaTix.SimpleTextView;

import SettingsPackage.SettingView;
import SettingsPackage.Settings;
import SettingsPackage.TitleView;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import app.conversion.YesNoDialog;
import app.math.BitmapTinter;
import app.math.ClickFeedback;
import app.math.DistributionMath;
import app.math.TextScale;
import app.ui.layout.FunctionZLayoutListener;

import contour.CalcParser;
import contour.ExpressionParser;
import contour.ExpressionParser2;
import contour.GraphSurfaceView;
import contour.LanguageHelper;
import contour.ThemeColors;

import formula.LayoutNode;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import settings.SettingsState;

/**
 * Implements the setting-row, equation-list, range-slider and constant-controller listener
 * interfaces, so those widgets call back into this activity directly rather than through separate
 * listener objects.
 */
public class FunctionZActivity extends GraphBaseActivity implements SettingView.ValueListener, Equations.EquationListener, Graph3DSlider.OnRangeChangeListener, ConstantControlleriGroup.ConstantControlleriGroupListener
{

    /**
     * Two render views fed from the same meshes: graphView1 always receives array 0 of each mesh
     * and graphView2 array 1, while compGraphOutput decides which of them are visible.
     */
    GraphSurfaceView graphView1;
    GraphSurfaceView graphView2;

    LinearLayout graphHolder1;
    LinearLayout graphHolder2;

    LanguageHelper languageManager;

    View settingsButton;
    View answersButton;

    /**
     * Three action buttons. actionButtonTypefZ (0, 1 or 2) picks which one is the visible primary;
     * the other two only appear while the long-press menu is expanded.
     */
    public FloatingActionButton fabFunc1, fabFunc2;
    public FloatingActionButton fabFunc3;

    public Graph3DSlider xSlider;
    public Graph3DSlider ySlider;
    public Graph3DSlider zSlider;
    public Graph3DSlider zSlider2;

    public ConstantControlleriGroup constantControllerGroup;
    View complexSpacer;

    /**
     * Sample-density factors for equations A, B and C (scaleA and scaleB further down cover D and
     * E). Each coarse build sets its grid side to 30 times the square root of the factor, then
     * rescales the factor by budget over measured time. All five are reset to 1 in onCreate and
     * after an equation edit.
     */
    double scaleX;
    double scaleY;
    double scaleZ;

    /**
     * Latest background refinement thread. Only its cancelled flag is used to stop it, by
     * recomputeGraphBuffers and onPause.
     */
    public GraphRenderThread renderThread;

    /**
     * Scratch holder for the two float arrays of the latest coarse mesh; each entry is overwritten
     * by its normals once its vertices have been copied into a buffer.
     */
    float[][] vertexData = null;
    /**
     * Direct buffers handed to the renderers. The letter names the equation and the digit the view
     * (1 for graphView1, 2 for graphView2); they are null while that equation is not drawn.
     */
    FloatBuffer verts1A, normals1A, verts2A, normals2A;
    FloatBuffer verts1B, normals1B, verts2B, normals2B;
    FloatBuffer verts1C, normals1C, verts2C, normals2C;
    FloatBuffer verts1D, normals1D, verts2D, normals2D;
    FloatBuffer verts1E, normals1E, verts2E, normals2E;

    /**
     * Float counts of each vertex array (the array length, not the number of vertices), taken
     * before the array is replaced by its normals.
     */
    int count1A, count2A;
    int count1B, count2B;
    int count1C, count2C;
    int count1D, count2D;
    int count1E, count2E;

    /**
     * segmentsA to segmentsD hold the grid side of the last coarse build for equations B to E
     * (xRange holds it for A), while segmentsE is the per-equation time budget returned by
     * computeSliderShare.
     */
    int segmentsA, segmentsB, segmentsC, segmentsD, segmentsE;
    /**
     * Measured milliseconds per grid point of the last coarse build of each equation, which
     * GraphRenderThread uses to predict the cost of finer grids; set to segmentsE when that
     * equation is not built.
     */
    double timePerSampleA, timePerSampleB, timePerSampleC, timePerSampleD, timePerSampleE;
    int xRange;

    /**
     * menuAnimator animates the action bar height. resetAnimator runs from 1 to 0 when
     * animateReset starts it, blending the ranges back to their defaults.
     */
    ValueAnimator menuAnimator = new ValueAnimator();
    ValueAnimator resetAnimator = new ValueAnimator();
    public LinearLayout holder;

    BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();

    /**
     * fabAnimator1 moves fabMoving1 and fabAnimator2 moves fabMoving2; the second runs twice as
     * long over twice the distance, so both buttons travel at the same speed.
     */
    ValueAnimator fabAnimator1 = new ValueAnimator();
    ValueAnimator fabAnimator2 = new ValueAnimator();

    long animDuration = 100;

    /**
     * fabExpanded tracks the menu state. fabReady1 and fabReady2 are cleared when a toggle starts
     * and set again by each collapse animation's end, so the secondary buttons are hidden only
     * after both have slid back.
     */
    boolean fabExpanded = false;
    boolean fabReady1 = true;
    boolean fabReady2 = true;

    FloatingActionButton fabMoving1;
    FloatingActionButton fabMoving2;

    public SettingsState appSettings;

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_function_z;
    }

    DrawerLayout drawerLayout;

    public Settings settingsView;
    ViewGroup settingsDrawer;

    public Equations equationsView;
    ViewGroup equationsDrawer;

    public Bitmap mathBitmap;
    public Bitmap cameraBitmap;
    public Bitmap rBitmap;

    /**
     * Raw equation texts as stored by the Equations view; parseEquation drops their first two
     * characters before parsing.
     */
    String equationA = "";
    String equationB = "";
    String equationC = "";
    String equationD = "";
    String equationE = "";

    /**
     * Parsed forms of equationA to equationE, or null when parsing failed. A null parser keeps
     * that equation out of the coarse builds, the refinement thread and computeSliderShare.
     */
    ExpressionParser2 parsedA, parsedB, parsedC, parsedD, parsedE;

    public LinearLayout dropDownMenu;
    /**
     * Mirrors the drop-down's visibility; dispatchTouchEvent, onBackPressed and the title click
     * all branch on it.
     */
    boolean dropDownShown = false;

    FrameLayout topLevel;

    SimpleTextView titleView;

    @Override
    public String getBannerAdUnitId() {
        return getBannerAdUnitIdFor(2);
    }

    @Override
    public void refreshBanner() {
    }

    /**
     * Builds the screen in dependency order. Equations are loaded before their texts are read and
     * parsed, the parsed equations and tick flags exist before computeSliderShare and
     * updateCalcVisibility run, and the ranges are read from settings before the sliders receive
     * them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The hardware volume keys adjust the music stream while this activity is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        // One font loaded from assets is shared by the title, both screen-switch buttons, both
        // drawer titles and all four sliders.
        Typeface sliderFont = Typeface.createFromAsset(this.getAssets(), "Roboto-Regular.ttf");

        settingsButton = findViewById(R.id.settings_button);
        answersButton = findViewById(R.id.answers_button);

        topLevel = (FrameLayout) findViewById(R.id.top_level);

        titleView = (SimpleTextView) findViewById(R.id.appTitile);
        titleView.setTypeface(sliderFont);
        titleView.setOnClickListener(new TitleClickListener());

        SimpleTextView goGraphView = (SimpleTextView) findViewById(R.id.goGraph);
        goGraphView.setTypeface(sliderFont);
        goGraphView.setOnClickListener(new GoButtonClickListener());

        SimpleTextView goGraph3DView = (SimpleTextView) findViewById(R.id.goGraph3D);
        goGraph3DView.setTypeface(sliderFont);
        goGraph3DView.setOnClickListener(new GoButtonClickListener());

        TitleView settingsTitle = (TitleView) findViewById(R.id.settingsTitle);
        settingsTitle.setFont(sliderFont);

        AnswersTitle equationsTitle = (AnswersTitle) findViewById(R.id.equationsTitle);
        equationsTitle.setFont(sliderFont);

        dropDownMenu = (LinearLayout) findViewById(R.id.dropDownMenu);
        dropDownMenu.setVisibility(View.GONE);

        // fontManager is assigned here because the theme colour calls just below use it.
        fontManager = ThemeColors.getInstance();
        languageManager = LanguageHelper.getInstance();

        appSettings = SettingsState.getInstance();

        fontManager.setFunctionZThemeColors(this);
        fontManager.loadFunctionZColors(appSettings.prefs(this), this);

        if (appSettings.keepScreenOn) {
            getWindow().addFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }

        // The locale is applied before setFunctionZTitles and populateFunctionZSettings run at the
        // end of onCreate, so those texts come out in the chosen language.
        languageManager.applyLocale(this, appSettings.languageCodeNew);

        SharedPreferences prefs = appSettings.prefs(this);

        equationsView = (Equations) findViewById(R.id.equationsTop);
        equationsView.initViews();
        equationsView.setEquationsListener(this);
        // This has to run before the reads of equationsView.texts below, which take the loaded
        // equation strings.
        equationsView.loadComplexEquations(prefs);

        // The constructor argument is chosen from compGraphOutput only here. Later changes to
        // compGraphOutput in onText switch view visibility but do not recreate the views.
        if (appSettings.compGraphOutput == 0)
        {
            graphView1 = new GraphSurfaceView(this, 4, "");
            graphView2 = new GraphSurfaceView(this, 4, "");
        }
        else
        {
            graphView1 = new GraphSurfaceView(this, 5, "");
            graphView2 = new GraphSurfaceView(this, 5, "");
        }

        graphHolder1 = (LinearLayout) findViewById(R.id.graph3dview);
        graphHolder2 = (LinearLayout) findViewById(R.id.graph3dview2);

        graphHolder1.addView(graphView1);
        graphHolder2.addView(graphView2);

        equationA = equationsView.texts[0];
        equationB = equationsView.texts[1];
        equationC = equationsView.texts[2];
        equationD = equationsView.texts[3];
        equationE = equationsView.texts[4];

        appSettings.currentActivity = 2;

        settingsView = (Settings) findViewById(R.id.menuTop);
        settingsView.setup(this);

        scaleX = 1;
        scaleY = 1;
        scaleZ = 1;

        scaleA = 1;
        scaleB = 1;

        // A null result from text that does not parse just removes that equation from drawing;
        // nothing is reported here.
        parsedA = parseEquation(equationA);
        parsedB = parseEquation(equationB);
        parsedC = parseEquation(equationC);
        parsedD = parseEquation(equationD);
        parsedE = parseEquation(equationE);

        // The list's tick marks are restored from the saved checked flags, which the mesh builds
        // also read directly.
        equationsView.elements[0].setTicked(appSettings.checkedaComp);
        equationsView.elements[1].setTicked(appSettings.checkedbComp);
        equationsView.elements[2].setTicked(appSettings.checkedcComp);
        equationsView.elements[3].setTicked(appSettings.checkeddComp);
        equationsView.elements[4].setTicked(appSettings.checkedeComp);

        constantControllerGroup = (ConstantControlleriGroup) findViewById(R.id.constantControlleriGroup);
        constantControllerGroup.setConstantControlleriGroupListener(this);

        // Needs constantControllerGroup, found just above, and the equation strings set earlier.
        updateCalcVisibility();

        // Per-equation time budget: 100 divided by the number of ticked equations that parsed,
        // e.g. 33 when three are active.
        segmentsE = computeSliderShare();
        complexSpacer = findViewById(R.id.complexSpacer);

        // compGraphOutput 1 keeps only graphView1 and 2 keeps only graphView2; with 0 both stay,
        // separated by complexSpacer.
        if (appSettings.compGraphOutput == 1)
        {
            graphHolder2.setVisibility(View.GONE);
            graphView2.setVisibility(View.GONE);
            complexSpacer.setVisibility(View.GONE);
        }

        if (appSettings.compGraphOutput == 2)
        {
            graphHolder1.setVisibility(View.GONE);
            graphView1.setVisibility(View.GONE);
            complexSpacer.setVisibility(View.GONE);
        }

        // Ranges saved by the last onPause.
        xMin = appSettings.x1fZ; xMax = appSettings.x2fZ;
        yMin = appSettings.y1fZ; yMax = appSettings.y2fZ;
        zMin = appSettings.z1fZ; zMax = appSettings.z2fZ;

        holder = (LinearLayout) findViewById(R.id.holder);

        // Letters 0 and 3 are fixed for x and y. The two z sliders switch between letters 6/7 and
        // 4/5 with compPolGraph, the same switch onText makes for complexOutput.
        xSlider = (Graph3DSlider) findViewById(R.id.xSlider);
        xSlider.setSliderLetter(0);
        xSlider.setRange(xMin, xMax);
        xSlider.setFont(sliderFont);
        xSlider.setRangeListener(this);

        ySlider = (Graph3DSlider) findViewById(R.id.ySlider);
        ySlider.setSliderLetter(3);
        ySlider.setRange(yMin, yMax);
        ySlider.setFont(sliderFont);
        ySlider.setRangeListener(this);

        // zSlider and zSlider2 share zMin and zMax; onRangeChanged copies a change on either into
        // both.
        zSlider = (Graph3DSlider) findViewById(R.id.zSlider);
        zSlider.setRange(zMin, zMax);
        zSlider.setFont(sliderFont);
        zSlider.setRangeListener(this);

        zSlider2 = (Graph3DSlider) findViewById(R.id.zSlider2);
        zSlider2.setRange(zMin, zMax);
        zSlider2.setFont(sliderFont);
        zSlider2.setRangeListener(this);
        if (appSettings.compPolGraph)
        {
            zSlider.setSliderLetter(6);
            zSlider2.setSliderLetter(7);
        }
        else
        {
            zSlider.setSliderLetter(4);
            zSlider2.setSliderLetter(5);
        }

        settingsDrawer = (ViewGroup) findViewById(R.id.settingsDrawer);
        equationsDrawer = (ViewGroup) findViewById(R.id.equationsDrawer);

        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_top_level);
        drawerLayout.addDrawerListener(new DrawerLayout.SimpleDrawerListener()
        {
            @Override
            public void onDrawerSlide(View panel, float slideOffset)
            {
                // The drawer being dragged is brought above the other, so it is drawn on top
                // during the slide.
                drawerLayout.bringChildToFront(panel);
                drawerLayout.requestLayout();
            }

            @Override
            public void onDrawerOpened(View view) {
                super.onDrawerOpened(view);
                // Opening one drawer locks the other closed, so only one can be open at a time.
                if (view.getId() == R.id.settingsDrawer)
                {
                    drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, equationsDrawer);
                }
                else
                {
                    drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, settingsDrawer);
                }
            }

            @Override
            public void onDrawerClosed(View view) {
                super.onDrawerClosed(view);

                // Closing clears transient state: the settings drawer resets its custom rows and
                // the equations drawer resets its list.
                if (view.getId() == R.id.settingsDrawer)
                {
                    settingsView.resetCustomRows();
                }
                else
                {
                    equationsView.reset();
                }

                // Unlocks both drawers, undoing the lock from onDrawerOpened; this also clears a
                // LOCKED_OPEN set by onChecked.
                drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
            }
        });

        // Each frame sets the action bar's height to the animated value. The listener casts that
        // value to Integer, so the animator must be given int values.
        menuAnimator.setDuration(40);
        menuAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            public void onAnimationUpdate(ValueAnimator animation) {
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) findViewById(R.id.action_bar).getLayoutParams();
                layoutParams.height = (Integer) animation.getAnimatedValue();
                findViewById(R.id.action_bar).setLayoutParams(layoutParams);
            }
        });

        // Each frame places every range bound at default plus fraction times (start minus
        // default), using the values animateReset stored. Example: xMin 10 with default −5 gives a
        // difference of 15, so at fraction 0.5 xMin is 2.5 and at 0 it is −5.
        resetAnimator.setDuration(200);
        resetAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            float fraction;

            public void onAnimationUpdate(ValueAnimator animation)
            {
                fraction = (float) animation.getAnimatedValue();
                // The inherited fields are used as they stand: viewOffsetX/Y, minViewX/Y and
                // maxViewX/Y hold the default bounds, and viewScaleX/Y, viewScaleZ and
                // rotationX/Y/Z hold the differences.
                xMin = viewOffsetX + fraction * viewScaleX;
                xMax = viewOffsetY + fraction * viewScaleY;

                yMin = minViewX + fraction * viewScaleZ;
                yMax = minViewY + fraction * rotationX;

                zMin = maxViewX + fraction * rotationY;
                zMax = maxViewY + fraction * rotationZ;

                xSlider.setRange(xMin, xMax);
                ySlider.setRange(yMin, yMax);
                zSlider.setRange(zMin, zMax);
                zSlider2.setRange(zMin, zMax);

                // Each frame runs only the axes backdrop and a coarse rebuild; no refinement
                // thread starts until the animation ends.
                updateGraph();

                recomputeGraphBuffers();
            }
        });

        resetAnimator.addListener(new AnimatorListenerAdapter() {

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);

                // The exact defaults are set so rounding in the last animated fraction cannot
                // leave the ranges slightly off; drawGraph then runs a full build with background
                // refinement.
                xMin = viewOffsetX;
                xMax = viewOffsetY;

                yMin = minViewX;
                yMax = minViewY;

                zMin = maxViewX;
                zMax = maxViewY;

                xSlider.setRange(xMin, xMax);
                ySlider.setRange(yMin, yMax);
                zSlider.setRange(zMin, zMax);
                zSlider2.setRange(zMin, zMax);

                updateGraph();

                drawGraph();
            }

        });

        fabAnimator1.setDuration(animDuration);
        fabAnimator2.setDuration(animDuration * 2);

        // The update listeners move whichever buttons toggleFabMenu stored in fabMoving1 and
        // fabMoving2, so those must be set whenever the animators run.
        fabAnimator1.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            public void onAnimationUpdate(ValueAnimator animation) {
                fabMoving1.setTranslationY((float) animation.getAnimatedValue());
            }
        });

        fabAnimator2.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                fabMoving2.setTranslationY((float) animation.getAnimatedValue());
            }
        });

        // After a collapse (fabExpanded is already false) each end listener marks its button as
        // back, and whichever finishes second sees the other flag set and hides the secondary
        // buttons. After an expand only the tick sound plays.
        fabAnimator1.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                ClickFeedback.playKeyTickSound();
                if (!fabExpanded) {
                    fabReady1 = true;
                    if (fabReady2) {
                        hideFabs();
                    }
                }
            }
        });

        fabAnimator2.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                ClickFeedback.playKeyTickSound();
                if (!fabExpanded) {
                    fabReady2 = true;
                    if (fabReady1) {
                        hideFabs();
                    }
                }
            }
        });

        fabFunc1 = (FloatingActionButton) findViewById(R.id.fab);
        fabFunc2 = (FloatingActionButton) findViewById(R.id.fab1);
        fabFunc3 = (FloatingActionButton) findViewById(R.id.fab2);

        // The bitmaps are decoded mutable so BitmapTinter can recolour them in place, as
        // updateFabIcon does with rBitmap.
        bitmapOptions.inMutable = true;
        mathBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.mathematics, bitmapOptions);
        cameraBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.camera, bitmapOptions);
        rBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.r, bitmapOptions);

        // The primary button is brought to the front so it sits above the other two, which start
        // at the same place and slide out from under it.
        switch (appSettings.actionButtonTypefZ)
        {
            case 0:
                fabFunc1.bringToFront();
                break;
            case 1:
                fabFunc2.bringToFront();
                break;
            case 2:
                fabFunc3.bringToFront();
                break;
        }

        // The settings rows for the button's function and its long-press behaviour are visible
        // only while the button itself is enabled.
        if (appSettings.showActionButtonfZ)
        {
            switch (appSettings.actionButtonTypefZ)
            {
                case 0:
                    fabFunc1.show();
                    fabFunc2.hide();
                    fabFunc3.hide();
                    break;
                case 1:
                    fabFunc1.hide();
                    fabFunc2.show();
                    fabFunc3.hide();
                    break;
                case 2:
                    fabFunc1.hide();
                    fabFunc2.hide();
                    fabFunc3.show();
                    break;
            }

            settingsView.findViewById(R.id.fabFunc).setVisibility(View.VISIBLE);
            settingsView.findViewById(R.id.fabLongPress).setVisibility(View.VISIBLE);
        }
        else
        {
            fabFunc1.hide();
            fabFunc2.hide();
            fabFunc3.hide();

            settingsView.findViewById(R.id.fabFunc).setVisibility(View.GONE);
            settingsView.findViewById(R.id.fabLongPress).setVisibility(View.GONE);
        }

        // With the menu expanded and longPressFabAction 1, tapping a button makes it the primary
        // and collapses the menu. Otherwise each button runs its own action, and this one animates
        // the ranges back to their defaults.
        fabFunc1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (fabExpanded && appSettings.longPressFabAction == 1) {
                    appSettings.actionButtonTypefZ = 0;
                    fabFunc1.bringToFront();
                    settingsView.findRowById(R.id.fabFunc).setValueTextIndex(0);
                    toggleFabMenu();
                }
                else
                {
                    animateReset();
                }
            }
        });

        fabFunc2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Example: with fabFunc1 primary (type 0) and the menu expanded, fabFunc2 and
                // fabFunc3 are the moving pair. Tapping fabFunc2 sets type 1, and after the
                // collapse hideFabs hides fabFunc1 and fabFunc3 for the new type, leaving fabFunc2
                // as the only visible button.
                if (fabExpanded && appSettings.longPressFabAction == 1) {
                    appSettings.actionButtonTypefZ = 1;
                    fabFunc2.bringToFront();
                    settingsView.findRowById(R.id.fabFunc).setValueTextIndex(1);
                    toggleFabMenu();
                }
                else
                {
                    // Otherwise saves screenshots of the visible graph views, asking for storage
                    // permission first on older Android versions.
                    checkPermissionAndExport();
                }
            }
        });

        fabFunc3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (fabExpanded && appSettings.longPressFabAction == 1)
                {
                    appSettings.actionButtonTypefZ = 2;
                    fabFunc3.bringToFront();
                    settingsView.findRowById(R.id.fabFunc).setValueTextIndex(2);
                    toggleFabMenu();
                }
                else
                {
                    // Otherwise re-tints this button's icon and redraws the graph.
                    updateFabIcon();
                }
            }
        });

        // Add the long-click listener to the buttons
        fabFunc1.setOnLongClickListener(new FabLongClickListener());
        fabFunc2.setOnLongClickListener(new FabLongClickListener());
        fabFunc3.setOnLongClickListener(new FabLongClickListener());

        // unitStep mirrors the ambient light level; onSlide keeps the two equal.
        unitStep = appSettings.ambientLightfZ;
        languageManager.setFunctionZTitles(this);
        languageManager.populateFunctionZSettings(this);

        fontManager.applyFunctionZTheme(this);

        // FunctionZLayoutListener is given this activity and is called on each global layout pass
        // of the top-level frame.
        topLevel.getViewTreeObserver().addOnGlobalLayoutListener(new FunctionZLayoutListener(this));
    }

    /**
     * Code 0 is the reset-colours question raised from onSelect, and only a yes answer acts on it.
     */
    @Override
    public void onAnswer(boolean yesNo, int code)
    {
        super.onAnswer(yesNo, code);
        if (code == 0)
        {
            if (yesNo)
            {
                // Recomputes the theme colours, pushes the new background to both renderers,
                // refreshes slider ticks and curve colours, re-sends the axes colour through
                // initGraph, and commits the colours so they survive a restart.
                fontManager.setFunctionZThemeColors(this);
                fontManager.applyFunctionZTheme(this);
                // Renderer fields are changed inside queueEvent runnables so they are touched on
                // the view's render thread rather than the UI thread.
                graphView1.queueEvent(new Runnable() {
                    @Override
                    public void run() {
                        graphView1.renderer.backgroundColor = fontManager.graphBackgroundComplexColor;
                        graphView1.renderer.applyClearColor();
                    }
                });
                graphView2.queueEvent(new Runnable() {
                    @Override
                    public void run() {
                        graphView2.renderer.backgroundColor = fontManager.graphBackgroundComplexColor;
                        graphView2.renderer.applyClearColor();
                    }
                });

                xSlider.updateTicks();
                ySlider.updateTicks();
                zSlider.updateTicks();
                zSlider2.updateTicks();
        
                updateAllGraphColors();
                updateGraph();
                initGraph();
                
                SharedPreferences.Editor sharedPreferences = appSettings.edit(this);
                fontManager.saveFunctionZColors(sharedPreferences);
                // commit writes synchronously, so the colours are stored before this callback
                // returns.
                sharedPreferences.commit();
            }
        }
    }

    /**
     * Shared by both screen-switch buttons; the clicked view's id chooses openGraphScreen(0) or
     * openGraphScreen(1).
     */
    class GoButtonClickListener implements View.OnClickListener
    {
        @Override
        public void onClick(View view)
        {
            ClickFeedback.playKeyTickSound();
            switch (view.getId())
            {
                case R.id.goGraph:
                    openGraphScreen(0);
                    break;
                case R.id.goGraph3D:
                    openGraphScreen(1);
                    break;
            }
        }
    }

    /**
     * Toggles the drop-down under the title, with the usual click sound.
     */
    class TitleClickListener implements View.OnClickListener
    {
        @Override
        public void onClick(View view)
        {
            ClickFeedback.playKeyTickSound();
            if (dropDownShown)
            {
                hideDropDown();
            }
            else
            {
                showDropDown();
            }
        }
    }

    // Enlarges the touch areas of the header buttons
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev)
    {
        // While the drop-down is open, a touch outside it closes it and is swallowed: returning
        // false without calling super means no view receives that event, so the tap does not also
        // press something under the menu.
        if (dropDownShown && CalcParser.isOutsideWindowView(dropDownMenu, ev)) {
            hideDropDown();
            return false;
        }

        int[] outLoc = new int[2];

        //settings button
        settingsButton.getLocationInWindow(outLoc);
        // The settings target extends 1.4 times the button's size right and down from its window
        // position, and on the left reaches the window edge, since only touchX > 0 is tested. For
        // example, a 100 px button at x 20 accepts touchX up to 160.
        float xMinSettings = outLoc[0];
        float xMaxSettings = xMinSettings + 1.4f * settingsButton.getWidth();
        float yMinSettings = outLoc[1];
        float yMaxSettings = yMinSettings + 1.4f * settingsButton.getHeight();

        // The coordinates are read once, before any rewrite, so the answers and title tests below
        // still use where the finger actually was.
        float touchX = ev.getX();
        float touchY = ev.getY();

        if ((touchX > 0 && touchX < xMaxSettings && touchY > yMinSettings && touchY < yMaxSettings))
        {
            // A hit is moved to the button's centre, so normal dispatch delivers it to the button.
            ev.setLocation(outLoc[0] + 0.5f * settingsButton.getWidth(), outLoc[1] + 0.5f * settingsButton.getHeight());
        }

        //answers button
        answersButton.getLocationInWindow(outLoc);
        // The answers target starts 0.4 widths left of the button and runs to the right edge of
        // topLevel, with the same 1.4 times height.
        float xMinAnswers = outLoc[0] - 0.4f * answersButton.getWidth();
        float xMaxAnswers = topLevel.getWidth();
        float yMinAnswers = outLoc[1];
        float yMaxAnswers = yMinAnswers + 1.4f * answersButton.getHeight();

        if ((touchX > xMinAnswers && touchX < xMaxAnswers && touchY > yMinAnswers && touchY < yMaxAnswers))
        {
            ev.setLocation(outLoc[0] + 0.5f * answersButton.getWidth(), outLoc[1] + 0.5f * answersButton.getHeight());
        }

        // Skipped while the drop-down is open. showDropDown places the drop-down right under the
        // title, so a title area stretched 1.4 times down would cover its top.
        if (!dropDownShown) {
            titleView.getLocationInWindow(outLoc);
            float xMinTile = outLoc[0];
            float xMaxTitle = xMinTile + titleView.getWidth();
            float yMinTitle = outLoc[1];
            float yMaxTitle = yMinTitle + 1.4f * titleView.getHeight();

            if ((touchX > xMinTile && touchX < xMaxTitle && touchY > yMinTitle && touchY < yMaxTitle))
            {
                ev.setLocation(outLoc[0] + 0.5f * titleView.getWidth(), outLoc[1] + 0.5f * titleView.getHeight());
            }
        }

        return super.dispatchTouchEvent(ev);
    }

    /**
     * Sends the axes colour to both renderers through setGridSize on their render threads and asks
     * both to redraw; it is called after colour and output changes.
     */
    @Override
    public void initGraph()
    {
        graphView1.queueEvent(new Runnable() {
            @Override
            public void run() {
                graphView1.renderer.setGridSize(fontManager.graphAxesComplexColor);
            }
        });

        graphView2.queueEvent(new Runnable() {
            @Override
            public void run() {
                graphView2.renderer.setGridSize(fontManager.graphAxesComplexColor);
            }
        });

        graphView1.requestRender();
        graphView2.requestRender();
    }

    /**
     * Sample-density factors for equations D and E, used like scaleX to scaleZ.
     */
    double scaleA;
    double scaleB;

    /**
     * Opens the equations drawer after the click sound.
     */
    public void equationsPress(View view)
    {
        ClickFeedback.playKeyTickSound();

        drawerLayout.openDrawer(equationsDrawer);
    }

    /**
     * An update from this listener triggers a full coarse build followed by refinement.
     */
    @Override
    public void onUpdate() {
        drawGraph();
    }

    /**
     * Builds a coarse mesh on the calling thread for every ticked equation that parsed, then hands
     * all five curve slots to both renderers. Each build takes its grid side from the equation's
     * scale factor, times itself, and rescales the factor so the next build aims at segmentsE
     * milliseconds. Because cost grows with the square of the side, the side moves by the square
     * root: with two equations segmentsE is 50, and a 30-side build taking 25 ms doubles the scale
     * to 2, so the next build uses (int)(30·√2) = 42.
     */
    public void recomputeGraphBuffers()
    {
        // Any refinement in progress is stopped first. The old thread checks the flag before each
        // frame and before posting, so once it sees the flag it posts nothing further.
        if (renderThread != null)
        {
            renderThread.cancelled = true;
        }

        // Grid side used at scale 1.
        int splits = 30;

        if (parsedA != null && appSettings.checkedaComp)
        {
            long start = System.currentTimeMillis();
            // Clamped to 2–200 before the int cast. For example, scale 0.001 gives 0.95, which is
            // raised to 2, and scale 100 gives 300, which is cut to 200.
            xRange = (int) Math.max(2, Math.min(200, (splits * Math.sqrt(scaleX))));

            // Returns two float arrays, index 0 for graphView1 and index 1 for graphView2.
            vertexData = DistributionMath.buildSurfaceMesh(parsedA, xMin, yMin, zMin, xMax, yMax, zMax, xRange, appSettings.compPolGraph);

            // OpenGL ES vertex calls read direct buffers in native byte order. The position is
            // reset to 0 after put so reading starts at the first float.
            verts1A = ByteBuffer.allocateDirect(vertexData[0].length * Float.BYTES).order(ByteOrder.nativeOrder()).asFloatBuffer();
            verts1A.put(vertexData[0]);
            verts1A.position(0);
            // The count is taken from the vertex array before the next line replaces that array
            // with its normals.
            count1A = vertexData[0].length;
            // The normals overwrite this slot because the vertices are already copied into
            // verts1A.
            vertexData[0] = DistributionMath.computeTriangleNormals(vertexData[0]);
            normals1A = ByteBuffer.allocateDirect(vertexData[0].length * Float.BYTES).order(ByteOrder.nativeOrder()).asFloatBuffer();
            normals1A.put(vertexData[0]);
            normals1A.position(0);

            verts2A = ByteBuffer.allocateDirect(vertexData[1].length * Float.BYTES).order(ByteOrder.nativeOrder()).asFloatBuffer();
            verts2A.put(vertexData[1]);
            verts2A.position(0);
            count2A = vertexData[1].length;
            vertexData[1] = DistributionMath.computeTriangleNormals(vertexData[1]);
            normals2A = ByteBuffer.allocateDirect(vertexData[1].length * Float.BYTES).order(ByteOrder.nativeOrder()).asFloatBuffer();
            normals2A.put(vertexData[1]);
            normals2A.position(0);

            // A build within the clock's 1 ms resolution counts as 1 ms, so the scale stays finite.
            long end = Math.max(start + 1, System.currentTimeMillis());

            // Milliseconds per grid point; e.g. 18 ms over a 30×30 grid is 0.02 ms, which
            // GraphRenderThread multiplies by larger grid areas to predict their cost.
            timePerSampleA = (end - start) / (double)(xRange * xRange);

            // The scale is multiplied by budget over elapsed time, so a build under budget raises
            // the density next time and one over budget lowers it.
            scaleX = scaleX * segmentsE / (double)(end - start);
        }
        else
        {
            // Null buffers remove curve A from both renderers. timePerSampleA is set to segmentsE,
            // and the refinement thread does not build A in this state because it also checks the
            // tick and the parser.
            verts1A = null; normals1A = null;
            verts2A = null; normals2A = null;
            timePerSampleA = segmentsE;
        }

        // Equations B to E repeat A's steps with their own fields: B uses scaleY and segmentsA, C
        // uses scaleZ and segmentsB, D uses scaleA and segmentsC, and E uses scaleB and segmentsD.
        if (parsedB != null && appSettings.checkedbComp)
        {
            long start2 = System.currentTimeMillis();
            segmentsA = (int) Math.max(2, Math.min(200, (splits * Math.sqrt(scaleY))));

            vertexData = DistributionMath.buildSurfaceMesh(parsedB, xMin, yMin, zMin, xMax, yMax, zMax, segmentsA, appSettings.compPolGraph);

            verts1B = ByteBuffer.allocateDirect(vertexData[0].length * Float.BYTES).order(ByteOrder.nativeOrder()).asFloatBuffer();
            verts1B.put(vertexData[0]);
            verts1B.position(0);
            count1B = vertexData[0].length;
            vertexData[0] = DistributionMath.computeTriangleNormals(vertexData[0]);
            normals1B = ByteBuffer.allocateDirect(vertexData[0].length * Float.BYTES).order(ByteOrder.nativeOrder()).asFloatBuffer();
            normals1B.put(vertexData[0]);
            normals1B.position(0);

            verts2B = ByteBuffer.allocateDirect(vertexData[1].length * Float.BYTES).order(ByteOrder.nativeOrder()).asFloatBuffer();
            verts2B.put(vertexData[1]);
            verts2B.position(0);
            count2B = vertexData[1].length;
            vertexData[1] = DistributionMath.computeTriangleNormals(vertexData[1]);
            normals2B = ByteBuffer.allocateDirect(vertexData[1].length * Float.BYTES).order(ByteOrder.nativeOrder()).asFloatBuffer();
            normals2B.put(vertexData[1]);
            normals2B.position(0);

            long end2 = Math.max(start2 + 1, System.currentTimeMillis());

            timePerSampleB = (end2 - start2) / (double)(segmentsA * segmentsA);

            scaleY = scaleY * segmentsE / (double)(end2 - start2);
        }
        else
        {
            verts1B = null; normals1B = null;
            verts2B = null; normals2B = null;
            timePerSampleB = segmentsE;
        }

        if (parsedC != null && appSettings.checkedcComp)
        {
            long start3 = System.currentTimeMillis();
            segmentsB = (int) Math.max(2, Math.min(200, (splits * Math.sqrt(scaleZ))));

            vertexData = DistributionMath.buildSurfaceMesh(parsedC, xMin, yMin, zMin, xMax, yMax, zMax, segmentsB, appSettings.compPolGraph);

            verts1C = ByteBuffer.allocateDirect(vertexData[0].length * Float.BYTES).order(ByteOrder.nativeOrder()).asFloatBuffer();
            verts1C.put(vertexData[0]);
            verts1C.position(0);
            count1C = vertexData[0].length;
            vertexData[0] = DistributionMath.computeTriangleNormals(vertexData[0]);
            normals1C = ByteBuffer.allocateDirect(vertexData[0].length * Float.BYTES).order(ByteOrder.nativeOrder()).asFloatBuffer();
            normals1C.put(vertexData[0]);
            normals1C.position(0);

            verts2C = ByteBuffer.allocateDirect(vertexData[1].length * Float.BYTES).order(ByteOrder.nativeOrder()).asFloatBuffer();
            verts2C.put(vertexData[1]);
            verts2C.position(0);
            count2C = vertexData[1].length;
            vertexData[1] = DistributionMath.computeTriangleNormals(vertexData[1]);
            normals2C = ByteBuffer.allocateDirect(vertexData[1].length * Float.BYTES).order(ByteOrder.nativeOrder()).asFloatBuffer();
            normals2C.put(vertexData[1]);
            normals2C.position(0);

            long end3 = Math.max(start3 + 1, System.currentTimeMillis());

            timePerSampleC = (end3 - start3) / (double)(segmentsB * segmentsB);

            scaleZ = scaleZ * segmentsE / (double)(end3 - start3);
        }
        else
        {
            verts1C = null; normals1C = null;
            verts2C = null; normals2C = null;
            timePerSampleC = segmentsE;
        }

        if (parsedD != null && appSettings.checkeddComp)
        {
            long start5 = System.currentTimeMillis();
            segmentsC = (int) Math.max(2, Math.min(200, (splits * Math.sqrt(scaleA))));

            vertexData = DistributionMath.buildSurfaceMesh(parsedD, xMin, yMin, zMin, xMax, yMax, zMax, segmentsC, appSettings.compPolGraph);

            verts1D = ByteBuffer.allocateDirect(vertexData[0].length * Float.BYTES).order(ByteOrder.nativeOrder()).asFloatBuffer();
            verts1D.put(vertexData[0]);
            verts1D.position(0);
            count1D = vertexData[0].length;
            vertexData[0] = DistributionMath.computeTriangleNormals(vertexData[0]);
            normals1D = ByteBuffer.allocateDirect(vertexData[0].length * Float.BYTES).order(ByteOrder.nativeOrder()).asFloatBuffer();
            normals1D.put(vertexData[0]);
            normals1D.position(0);

            verts2D = ByteBuffer.allocateDirect(vertexData[1].length * Float.BYTES).order(ByteOrder.nativeOrder()).asFloatBuffer();
            verts2D.put(vertexData[1]);
            verts2D.position(0);
            count2D = vertexData[1].length;
            vertexData[1] = DistributionMath.computeTriangleNormals(vertexData[1]);
            normals2D = ByteBuffer.allocateDirect(vertexData[1].length * Float.BYTES).order(ByteOrder.nativeOrder()).asFloatBuffer();
            normals2D.put(vertexData[1]);
            normals2D.position(0);

            long end5 = Math.max(start5 + 1, System.currentTimeMillis());

            timePerSampleD = (end5 - start5) / (double) (segmentsC * segmentsC);

            scaleA = scaleA * segmentsE / (double)(end5 - start5);
        }
        else
        {
            verts1D = null; normals1D = null;
            verts2D = null; normals2D = null;
            timePerSampleD = segmentsE;
        }

        if (parsedE != null && appSettings.checkedeComp)
        {
            long start6 = System.currentTimeMillis();
            segmentsD = (int) Math.max(2, Math.min(200, (splits * Math.sqrt(scaleB))));

            vertexData = DistributionMath.buildSurfaceMesh(parsedE, xMin, yMin, zMin, xMax, yMax, zMax, segmentsD, appSettings.compPolGraph);

            verts1E = ByteBuffer.allocateDirect(vertexData[0].length * Float.BYTES).order(ByteOrder.nativeOrder()).asFloatBuffer();
            verts1E.put(vertexData[0]);
            verts1E.position(0);
            count1E = vertexData[0].length;
            vertexData[0] = DistributionMath.computeTriangleNormals(vertexData[0]);
            normals1E = ByteBuffer.allocateDirect(vertexData[0].length * Float.BYTES).order(ByteOrder.nativeOrder()).asFloatBuffer();
            normals1E.put(vertexData[0]);
            normals1E.position(0);

            verts2E = ByteBuffer.allocateDirect(vertexData[1].length * Float.BYTES).order(ByteOrder.nativeOrder()).asFloatBuffer();
            verts2E.put(vertexData[1]);
            verts2E.position(0);
            count2E = vertexData[1].length;
            vertexData[1] = DistributionMath.computeTriangleNormals(vertexData[1]);
            normals2E = ByteBuffer.allocateDirect(vertexData[1].length * Float.BYTES).order(ByteOrder.nativeOrder()).asFloatBuffer();
            normals2E.put(vertexData[1]);
            normals2E.position(0);

            long end6 = Math.max(start6 + 1, System.currentTimeMillis());

            timePerSampleE = (end6 - start6) / (double)(segmentsD * segmentsD);

            scaleB = scaleB * segmentsE / (double)(end6 - start6);
        }
        else
        {
            verts1E = null; normals1E = null;
            verts2E = null; normals2E = null;
            timePerSampleE = segmentsE;
        }

        // The runnables read the activity's buffer fields when they run on the render thread, not
        // when they are queued, so they send whatever buffers are current then. Every slot from A
        // to E is set, including null ones, which clears curves that are no longer drawn.
        graphView1.queueEvent(new Runnable() {
            @Override
            public void run() {
                graphView1.renderer.setCurveA(verts1A, normals1A, count1A);
                graphView1.renderer.setCurveB(verts1B, normals1B, count1B);
                graphView1.renderer.setCurveC(verts1C, normals1C, count1C);
                graphView1.renderer.setCurveD(verts1D, normals1D, count1D);
                graphView1.renderer.setCurveE(verts1E, normals1E, count1E);
            }
        });

        graphView2.queueEvent(new Runnable() {
            @Override
            public void run() {
                graphView2.renderer.setCurveA(verts2A, normals2A, count2A);
                graphView2.renderer.setCurveB(verts2B, normals2B, count2B);
                graphView2.renderer.setCurveC(verts2C, normals2C, count2C);
                graphView2.renderer.setCurveD(verts2D, normals2D, count2D);
                graphView2.renderer.setCurveE(verts2E, normals2E, count2E);
            }
        });

        // Both views are asked to draw again so the new meshes appear without waiting for another
        // trigger.
        graphView1.requestRender();
        graphView2.requestRender();
    }

    // Refines the surfaces in the background with finer grids while the time budget allows
    public class GraphRenderThread extends DrawThread
    {
        /**
         * Private clones of the parsers, made when the thread is constructed on the UI thread.
         * This thread evaluates its own copies, and later assignments to parsedA…parsedE do not
         * change them.
         */
        ExpressionParser2 parserA, parserB, parserC, parserD, parserE;

        /**
         * Next grid side to try for each equation. The nextCount, nextVerts and nextNormals fields
         * hold the latest refined buffers, named with the same letter and digit scheme as the
         * activity's fields.
         */
        int samplesA, samplesB, samplesC, samplesD, samplesE;
        int nextCount1A, nextCount1B, nextCount1C, nextCount1D, nextCount1E;
        int nextCount2A, nextCount2B, nextCount2C, nextCount2D, nextCount2E;
        FloatBuffer nextVerts1A, nextVerts1B, nextVerts1C, nextVerts1D, nextVerts1E;
        FloatBuffer nextNormals1A, nextNormals1B, nextNormals1C, nextNormals1D, nextNormals1E;
        FloatBuffer nextVerts2A, nextVerts2B, nextVerts2C, nextVerts2D, nextVerts2E;
        FloatBuffer nextNormals2A, nextNormals2B, nextNormals2C, nextNormals2D, nextNormals2E;

        float[][] mesh = null;
        /**
         * refineX stays true while equation X still has a finer grid to try; updatedX records
         * whether X was rebuilt in the current frame.
         */
        boolean refineA, refineB, refineC, refineD, refineE;
        boolean updatedA, updatedB, updatedC, updatedD, updatedE;
        /**
         * The sampleTime values are the coarse build's milliseconds-per-point estimates.
         * timeBudget is the largest predicted cost allowed in a frame; it starts at twice
         * segmentsE and grows by budgetStep after each frame in which nothing was rebuilt.
         */
        double sampleTimeA, sampleTimeB, sampleTimeC, sampleTimeD, sampleTimeE, timeBudget, budgetStep;

        /**
         * Must be constructed after recomputeGraphBuffers, since it copies the grid sizes and
         * timings that build just measured. The updated flags start true so the first frame does
         * not raise the budget.
         */
        GraphRenderThread()
        {
            updatedA = true;
            updatedB = true;
            updatedC = true;
            updatedD = true;
            updatedE = true;

            parserA = parsedA != null ? parsedA.clone() : null;
            parserB = parsedB != null ? parsedB.clone() : null;
            parserC = parsedC != null ? parsedC.clone() : null;
            parserD = parsedD != null ? parsedD.clone() : null;
            parserE = parsedE != null ? parsedE.clone() : null;

            samplesA = xRange;
            samplesB = segmentsA;
            samplesC = segmentsB;
            samplesD = segmentsC;
            samplesE = segmentsD;

            // A curve already built at 200 per side needs no refinement.
            refineA = xRange < 200;
            refineB = segmentsA < 200;
            refineC = segmentsB < 200;
            refineD = segmentsC < 200;
            refineE = segmentsD < 200;

            // The starting grid is the step above the coarse one; e.g. 30 becomes 60 and 60
            // becomes 110.
            samplesA = clampSamples(samplesA);
            samplesB = clampSamples(samplesB);
            samplesC = clampSamples(samplesC);
            samplesD = clampSamples(samplesD);
            samplesE = clampSamples(samplesE);

            sampleTimeA = timePerSampleA;
            sampleTimeB = timePerSampleB;
            sampleTimeC = timePerSampleC;
            sampleTimeD = timePerSampleD;
            sampleTimeE = timePerSampleE;

            timeBudget = segmentsE * 2;
            budgetStep = segmentsE;
        }

        /**
         * Returns the next grid side on the ladder 60, 110, 150, 200: below 60 maps to 60, 60–109
         * to 110, 110–149 to 150, and the rest to 200. Because each ladder value maps to the step
         * above it, calling this after a build advances one step (110 becomes 150), while 200
         * stays 200.
         */
        public int clampSamples(int val)
        {
            if (val < 60) return 60;
            if (val < 110) return 110;
            if (val < 150) return 150;
            return 200;
        }

        /**
         * Runs one refinement pass. For each active equation it builds the current grid only if
         * the predicted cost fits timeBudget, advances that equation's step, and posts the new
         * buffers. Example with one equation, segmentsE 100 and 0.01 ms per point: the budget is
         * 200, so 60 (cost 36) and 110 (121) build in turn; 150 (225) waits until an idle frame
         * raises the budget to 300; 200 (400) is skipped at 300 and at 400, since the test is
         * strict, and builds at 500, which ends refinement.
         */
        public void computeFrame() {

            // The budget grows only when the previous frame rebuilt nothing, so repeated skips
            // gradually admit the next, more expensive grid.
            if (!updatedA && !updatedB && !updatedC && !updatedD && !updatedE)
            {
                timeBudget += budgetStep;
            }

            // An equation counts as updated in this frame unless its branch below clears the flag.
            updatedA = refineA; updatedB = refineB; updatedC = refineC; updatedD = refineD; updatedE = refineE;

            if (parserA != null)
            {
                if (appSettings.checkedaComp && refineA)
                {
                    // Predicted cost is the coarse build's milliseconds per point times the points
                    // in the new grid. The estimate is not remeasured after refined builds.
                    if (sampleTimeA * samplesA * samplesA < timeBudget)
                    {
                        mesh = DistributionMath.buildSurfaceMesh(parserA, xMin, yMin, zMin, xMax, yMax, zMax, samplesA, appSettings.compPolGraph);
                        // Reaching 200 per side ends refinement for A after this build.
                        if (samplesA == 200) refineA = false;
                    }
                    else
                    {
                        // Over budget: A is left as it is this frame and tried again with the same
                        // grid next frame.
                        updatedA = false;
                    }

                    if (updatedA)
                    {
                        // Advances A to the next step, ready for its next build.
                        samplesA = clampSamples(samplesA);
                        nextVerts1A = ByteBuffer.allocateDirect(mesh[0].length * Float.BYTES).order(ByteOrder.nativeOrder()).asFloatBuffer();
                        nextVerts1A.put(mesh[0]); nextVerts1A.position(0); nextCount1A = mesh[0].length;
                        mesh[0] = DistributionMath.computeTriangleNormals(mesh[0]);
                        nextNormals1A = ByteBuffer.allocateDirect(mesh[0].length * Float.BYTES).order(ByteOrder.nativeOrder()).asFloatBuffer();
                        nextNormals1A.put(mesh[0]); nextNormals1A.position(0);

                        nextVerts2A = ByteBuffer.allocateDirect(mesh[1].length * Float.BYTES).order(ByteOrder.nativeOrder()).asFloatBuffer();
                        nextVerts2A.put(mesh[1]); nextVerts2A.position(0); nextCount2A = mesh[1].length;
                        mesh[1] = DistributionMath.computeTriangleNormals(mesh[1]);
                        nextNormals2A = ByteBuffer.allocateDirect(mesh[1].length * Float.BYTES).order(ByteOrder.nativeOrder()).asFloatBuffer();
                        nextNormals2A.put(mesh[1]); nextNormals2A.position(0);
                    }
                }
                else
                {
                    // A was unticked, or has nothing finer to try: its refinement stops for the
                    // rest of this thread.
                    refineA = false;
                }
            }
            else
            {
                // No parser for A, so there is nothing to refine.
                refineA = false;
            }

            // B to E follow exactly the same steps with their own fields.
            if (parserB != null)
            {
                if (appSettings.checkedbComp && refineB)
                {
                    if (sampleTimeB * samplesB * samplesB < timeBudget)
                    {
                        mesh = DistributionMath.buildSurfaceMesh(parserB, xMin, yMin, zMin, xMax, yMax, zMax, samplesB, appSettings.compPolGraph);
                        if (samplesB == 200) refineB = false;
                    }
                    else
                    {
                        updatedB = false;
                    }

                    if (updatedB)
                    {
                        samplesB = clampSamples(samplesB);
                        nextVerts1B = ByteBuffer.allocateDirect(mesh[0].length * Float.BYTES).order(ByteOrder.nativeOrder()).asFloatBuffer();
                        nextVerts1B.put(mesh[0]); nextVerts1B.position(0); nextCount1B = mesh[0].length;
                        mesh[0] = DistributionMath.computeTriangleNormals(mesh[0]);
                        nextNormals1B = ByteBuffer.allocateDirect(mesh[0].length * Float.BYTES).order(ByteOrder.nativeOrder()).asFloatBuffer();
                        nextNormals1B.put(mesh[0]); nextNormals1B.position(0);

                        nextVerts2B = ByteBuffer.allocateDirect(mesh[1].length * Float.BYTES).order(ByteOrder.nativeOrder()).asFloatBuffer();
                        nextVerts2B.put(mesh[1]); nextVerts2B.position(0); nextCount2B = mesh[1].length;
                        mesh[1] = DistributionMath.computeTriangleNormals(mesh[1]);
                        nextNormals2B = ByteBuffer.allocateDirect(mesh[1].length * Float.BYTES).order(ByteOrder.nativeOrder()).asFloatBuffer();
                        nextNormals2B.put(mesh[1]); nextNormals2B.position(0);
                    }
                }
                else
                {
                    refineB = false;
                }
            }
            else
            {
                refineB = false;
            }

            if (parserC != null)
            {
                if (appSettings.checkedcComp && refineC)
                {
                    if (sampleTimeC * samplesC * samplesC < timeBudget)
                    {
                        mesh = DistributionMath.buildSurfaceMesh(parserC, xMin, yMin, zMin, xMax, yMax, zMax, samplesC, appSettings.compPolGraph);
                        if (samplesC == 200) refineC = false;
                    }
                    else
                    {
                        updatedC = false;
                    }

                    if (updatedC)
                    {
                        samplesC = clampSamples(samplesC);
                        nextVerts1C = ByteBuffer.allocateDirect(mesh[0].length * Float.BYTES).order(ByteOrder.nativeOrder()).asFloatBuffer();
                        nextVerts1C.put(mesh[0]); nextVerts1C.position(0); nextCount1C = mesh[0].length;
                        mesh[0] = DistributionMath.computeTriangleNormals(mesh[0]);
                        nextNormals1C = ByteBuffer.allocateDirect(mesh[0].length * Float.BYTES).order(ByteOrder.nativeOrder()).asFloatBuffer();
                        nextNormals1C.put(mesh[0]); nextNormals1C.position(0);

                        nextVerts2C = ByteBuffer.allocateDirect(mesh[1].length * Float.BYTES).order(ByteOrder.nativeOrder()).asFloatBuffer();
                        nextVerts2C.put(mesh[1]); nextVerts2C.position(0); nextCount2C = mesh[1].length;
                        mesh[1] = DistributionMath.computeTriangleNormals(mesh[1]);
                        nextNormals2C = ByteBuffer.allocateDirect(mesh[1].length * Float.BYTES).order(ByteOrder.nativeOrder()).asFloatBuffer();
                        nextNormals2C.put(mesh[1]); nextNormals2C.position(0);
                    }
                }
                else
                {
                    refineC = false;
                }
            }
            else
            {
                refineC = false;
            }

            if (parserD != null)
            {
                if (appSettings.checkeddComp && refineD)
                {
                    if (sampleTimeD * samplesD * samplesD < timeBudget)
                    {
                        mesh = DistributionMath.buildSurfaceMesh(parserD, xMin, yMin, zMin, xMax, yMax, zMax, samplesD, appSettings.compPolGraph);
                        if (samplesD == 200) refineD = false;
                    }
                    else
                    {
                        updatedD = false;
                    }

                    if (updatedD)
                    {
                        samplesD = clampSamples(samplesD);
                        nextVerts1D = ByteBuffer.allocateDirect(mesh[0].length * Float.BYTES).order(ByteOrder.nativeOrder()).asFloatBuffer();
                        nextVerts1D.put(mesh[0]); nextVerts1D.position(0); nextCount1D = mesh[0].length;
                        mesh[0] = DistributionMath.computeTriangleNormals(mesh[0]);
                        nextNormals1D = ByteBuffer.allocateDirect(mesh[0].length * Float.BYTES).order(ByteOrder.nativeOrder()).asFloatBuffer();
                        nextNormals1D.put(mesh[0]); nextNormals1D.position(0);

                        nextVerts2D = ByteBuffer.allocateDirect(mesh[1].length * Float.BYTES).order(ByteOrder.nativeOrder()).asFloatBuffer();
                        nextVerts2D.put(mesh[1]); nextVerts2D.position(0); nextCount2D = mesh[1].length;
                        mesh[1] = DistributionMath.computeTriangleNormals(mesh[1]);
                        nextNormals2D = ByteBuffer.allocateDirect(mesh[1].length * Float.BYTES).order(ByteOrder.nativeOrder()).asFloatBuffer();
                        nextNormals2D.put(mesh[1]); nextNormals2D.position(0);
                    }
                }
                else
                {
                    refineD = false;
                }
            }
            else
            {
                refineD = false;
            }

            if (parserE != null)
            {
                if (appSettings.checkedeComp && refineE)
                {
                    if (sampleTimeE * samplesE * samplesE < timeBudget)
                    {
                        mesh = DistributionMath.buildSurfaceMesh(parserE, xMin, yMin, zMin, xMax, yMax, zMax, samplesE, appSettings.compPolGraph);
                        if (samplesE == 200) refineE = false;
                    }
                    else
                    {
                        updatedE = false;
                    }

                    if (updatedE)
                    {
                        samplesE = clampSamples(samplesE);
                        nextVerts1E = ByteBuffer.allocateDirect(mesh[0].length * Float.BYTES).order(ByteOrder.nativeOrder()).asFloatBuffer();
                        nextVerts1E.put(mesh[0]); nextVerts1E.position(0); nextCount1E = mesh[0].length;
                        mesh[0] = DistributionMath.computeTriangleNormals(mesh[0]);
                        nextNormals1E = ByteBuffer.allocateDirect(mesh[0].length * Float.BYTES).order(ByteOrder.nativeOrder()).asFloatBuffer();
                        nextNormals1E.put(mesh[0]); nextNormals1E.position(0);

                        nextVerts2E = ByteBuffer.allocateDirect(mesh[1].length * Float.BYTES).order(ByteOrder.nativeOrder()).asFloatBuffer();
                        nextVerts2E.put(mesh[1]); nextVerts2E.position(0); nextCount2E = mesh[1].length;
                        mesh[1] = DistributionMath.computeTriangleNormals(mesh[1]);
                        nextNormals2E = ByteBuffer.allocateDirect(mesh[1].length * Float.BYTES).order(ByteOrder.nativeOrder()).asFloatBuffer();
                        nextNormals2E.put(mesh[1]); nextNormals2E.position(0);
                    }
                }
                else
                {
                    refineE = false;
                }
            }
            else
            {
                refineE = false;
            }

            // A thread whose cancelled flag is already set posts nothing from this frame.
            if (!cancelled)
            {
                if (updatedA || updatedB || updatedC || updatedD || updatedE)
                {
                    // The flags are copied into finals because anonymous runnables can capture
                    // only effectively final locals; the buffer fields themselves are read when
                    // each runnable runs.
                    final boolean updateA = updatedA;
                    final boolean updateB = updatedB;
                    final boolean updateC = updatedC;
                    final boolean updateD = updatedD;
                    final boolean updateE = updatedE;

                    // Only the slots rebuilt this frame are replaced; the others keep their
                    // current meshes on the renderer.
                    graphView1.queueEvent(new Runnable() {
                        @Override
                        public void run() {
                            if (updateA)
                                graphView1.renderer.setCurveA(nextVerts1A, nextNormals1A, nextCount1A);
                            if (updateB)
                                graphView1.renderer.setCurveB(nextVerts1B, nextNormals1B, nextCount1B);
                            if (updateC)
                                graphView1.renderer.setCurveC(nextVerts1C, nextNormals1C, nextCount1C);
                            if (updateD)
                                graphView1.renderer.setCurveD(nextVerts1D, nextNormals1D, nextCount1D);
                            if (updateE)
                                graphView1.renderer.setCurveE(nextVerts1E, nextNormals1E, nextCount1E);
                        }
                    });

                    graphView2.queueEvent(new Runnable() {
                        @Override
                        public void run() {
                            if (updateA)
                                graphView2.renderer.setCurveA(nextVerts2A, nextNormals2A, nextCount2A);
                            if (updateB)
                                graphView2.renderer.setCurveB(nextVerts2B, nextNormals2B, nextCount2B);
                            if (updateC)
                                graphView2.renderer.setCurveC(nextVerts2C, nextNormals2C, nextCount2C);
                            if (updateD)
                                graphView2.renderer.setCurveD(nextVerts2D, nextNormals2D, nextCount2D);
                            if (updateE)
                                graphView2.renderer.setCurveE(nextVerts2E, nextNormals2E, nextCount2E);
                        }
                    });

                    graphView1.requestRender();
                    graphView2.requestRender();
                }
            }
        }

        @Override
        public void run()
        {
            // Calls computeFrame until no equation still wants refining or cancelled is set. An
            // Error thrown while building, such as running out of memory on a large grid, ends the
            // thread without further posting.
            while (refineA || refineB || refineC || refineD || refineE) {
                try {
                    if (!cancelled) {
                        computeFrame();
                    } else {
                        break;
                    }
                } catch (Error e) {
                    break;
                }
            }
        }
    }

    /**
     * Returns the per-equation time budget: 100 divided by the number of ticked equations that
     * parsed, using integer division and a divisor of at least 1. So 0 or 1 active gives 100, 2
     * gives 50, 3 gives 33, 4 gives 25 and 5 gives 20. It is recomputed in onCreate, onTickChanged
     * and onActivityResult.
     */
    public int computeSliderShare()
    {
        int count = 0;

        if (appSettings.checkedaComp && parsedA != null)
        {
            count++;
        }

        if (appSettings.checkedbComp && parsedB != null)
        {
            count++;
        }

        if (appSettings.checkedcComp && parsedC != null)
        {
            count++;
        }

        if (appSettings.checkeddComp && parsedD != null)
        {
            count++;
        }

        if (appSettings.checkedeComp && parsedE != null)
        {
            count++;
        }

        return 100 / Math.max(1, count);
    }

    /**
     * A full redraw: coarse meshes are built on this thread, which also cancels any old
     * refinement, and then a new refinement thread starts. The thread is created after the coarse
     * build because its constructor copies grid sizes and timings from it.
     */
    @Override
    public void drawGraph()
    {
        recomputeGraphBuffers();
        renderThread = new GraphRenderThread();
        // Cleared before start; recomputeGraphBuffers sets this flag only on whichever thread was
        // current before.
        renderThread.cancelled = false;
        renderThread.start();
    }

    /**
     * Redraws the axes backdrop for both views. The slider axes are painted into a new bitmap 900
     * px wide and slider_height tall, which is handed to the renderer as its background image.
     * View 1 uses zSlider's axis and view 2 zSlider2's, and both use the x and y axes.
     */
    @Override
    public void updateGraph()
    {
        int height = getResources().getDimensionPixelSize(R.dimen.slider_height);

        Bitmap back1 = Bitmap.createBitmap(900, height, Bitmap.Config.ARGB_8888);
        Canvas canvas1 = new Canvas(back1);
        canvas1.drawColor(android.graphics.Color.TRANSPARENT);
        xSlider.drawAxes(canvas1);
        ySlider.drawAxes(canvas1);
        zSlider.drawAxes(canvas1);

        // back1 and back2 are effectively final locals the runnables can capture. Each call makes
        // new bitmaps, so a queued runnable keeps the bitmap drawn for it.
        graphView1.queueEvent(new Runnable() {
            @Override
            public void run() {
                graphView1.renderer.setBackgroundImage(back1);
            }
        });

        Bitmap back2 = Bitmap.createBitmap(900, height, Bitmap.Config.ARGB_8888);
        Canvas canvas2 = new Canvas(back2);
        canvas1.drawColor(android.graphics.Color.TRANSPARENT);
        xSlider.drawAxes(canvas2);
        ySlider.drawAxes(canvas2);
        zSlider2.drawAxes(canvas2);

        graphView2.queueEvent(new Runnable() {
            @Override
            public void run() {
                graphView2.renderer.setBackgroundImage(back2);
            }
        });

        graphView1.requestRender();
        graphView2.requestRender();
    }

    /**
     * Slider ids 0 and 3 are x and y, and ids 4 to 7 are the z sliders under either letter pair; a
     * z change is copied to both z sliders so the two views share one z range. With stopped false
     * drawGraph starts refinement; with stopped true only a coarse rebuild runs, which also
     * cancels the current refinement thread.
     */
    @Override
    public void onRangeChanged(int sliderID, double val1, double val2, boolean stopped)
    {
        switch (sliderID)
        {
            case 0:
                xMin = val1;
                xMax = val2;
                break;
            case 3:
                yMin = val1;
                yMax = val2;
                break;

            case 4:
            case 5:
            case 6:
            case 7:
                zMin = val1;
                zMax = val2;

                zSlider.setRange(val1, val2);
                zSlider2.setRange(val1, val2);
                break;
        }

        updateGraph();
        if (stopped) {
            recomputeGraphBuffers();
        } else {
            drawGraph();
        }
    }

    /**
     * resetColors opens a yes/no dialog whose answer comes back to onAnswer with code 0. Every
     * selection, including that one, is then also passed to onSettingsLinkClick.
     */
    @Override
    public void onSelect(int sec_id, int id)
    {
        if (id == R.id.resetColors)
        {
            YesNoDialog yesNoDialog = new YesNoDialog();
            Bundle args = new Bundle();
            args.putInt("textInt", R.string.reset_yes_no);
            args.putInt("yesNoCode", 0);
            yesNoDialog.setArguments(args);
            yesNoDialog.setListener(this);
            yesNoDialog.show(getSupportFragmentManager(), "tagynfrag");
        }
        onSettingsLinkClick(id);
    }

    @Override
    public void onToggle(int sec_id, int id, boolean checked)
    {
        // The status and navigation bar rows store the flag, then reapply the window flags through
        // the inherited helpers.
        if (id == R.id.hideStatusBar)
        {
            appSettings.hideStatusBar = checked;
            applyFullscreenFlags();
        }
        else if (id == R.id.hideNavigationBar)
        {
            appSettings.hideNavigationBar = checked;
            applyImmersiveMode();
        }
        else if (id == R.id.thouSep)
        {
            // The separator-type row is shown only while separators are on. The constants, slider
            // labels and axes backdrop are redrawn so numbers use the new format.
            appSettings.isSeparator = checked;

            View thouSepTypeRow = settingsView.findRowById(R.id.thouSepType);
            if (checked)
            {
                thouSepTypeRow.setVisibility(View.VISIBLE);
            }
            else
            {
                thouSepTypeRow.setVisibility(View.GONE);
            }

            constantControllerGroup.refresh();

            xSlider.invalidate();
            ySlider.invalidate();
            zSlider.invalidate();
            zSlider2.invalidate();

            updateGraph();
            graphView1.requestRender();
            graphView2.requestRender();
        }
        else if (id == R.id.keepPhoneOn)
        {
            appSettings.keepScreenOn = checked;

            Window window = getWindow();
            if (checked)
            {
                window.addFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            }
            else
            {
                window.clearFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            }
        }
        else if (id == R.id.axesReset)
        {
            // This row switches the floating action button on and off. Turning it on puts all
            // three buttons back at rest and marks the menu collapsed, because any expansion was
            // abandoned when they were hidden; then only the primary is shown.
            appSettings.showActionButtonfZ = checked;

            if (checked)
            {
                fabFunc1.setTranslationY(0f);
                fabFunc2.setTranslationY(0f);
                fabFunc3.setTranslationY(0f);

                fabReady1 = true;
                fabReady2 = true;
                fabExpanded = false;

                switch (appSettings.actionButtonTypefZ)
                {
                    case 0:
                        fabFunc1.show();
                        break;
                    case 1:
                        fabFunc2.show();
                        break;
                    case 2:
                        fabFunc3.show();
                        break;
                }

                settingsView.findViewById(R.id.fabFunc).setVisibility(View.VISIBLE);
                settingsView.findViewById(R.id.fabLongPress).setVisibility(View.VISIBLE);
            }
            else
            {
                fabFunc1.hide();
                fabFunc2.hide();
                fabFunc3.hide();

                settingsView.findViewById(R.id.fabFunc).setVisibility(View.GONE);
                settingsView.findViewById(R.id.fabLongPress).setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onText(int sec_id, int id, int index, String s) {
        // A language change reapplies the locale and refills the titles and settings texts in the
        // new language.
        if (id == R.id.language) {
            appSettings.languageCodeNew = index;
            languageManager.applyLocale(this, index);

            languageManager.setFunctionZTitles(this);
            languageManager.populateFunctionZSettings(this);
        } else if (id == R.id.fabFunc) {
            // Changing the primary button collapses an open menu first, then shows only the chosen
            // one. Case 2 returns early because fabFunc3 is the one to keep; cases 0 and 1 fall
            // through to hide fabFunc3 after the switch.
            appSettings.actionButtonTypefZ = index;

            if (fabExpanded) toggleFabMenu();

            switch (appSettings.actionButtonTypefZ)
            {
                case 0:
                    fabFunc1.show();
                    fabFunc1.bringToFront();
                    fabFunc2.hide();
                    break;
                case 1:
                    fabFunc1.hide();
                    fabFunc2.show();
                    fabFunc2.bringToFront();
                    break;
                case 2:
                    fabFunc1.hide();
                    fabFunc2.hide();
                    fabFunc3.show();
                    fabFunc3.bringToFront();
                    return;
                default:
                    return;
            }

            fabFunc3.hide();
        }
        else if (id == R.id.hiddenMultiplySelect) {
            // Parsing depends on this static flag, so all five equations are reparsed before
            // redrawing.
            SettingsState.hiddenMultiplier = index == 0;
            parsedA = parseEquation(equationA);
            parsedB = parseEquation(equationB);
            parsedC = parseEquation(equationC);
            parsedD = parseEquation(equationD);
            parsedE = parseEquation(equationE);

            drawGraph();
        } else if (id == R.id.complexOutput) {
            // Index 0 clears compPolGraph and any other index sets it. The z slider letters switch
            // between 4/5 and 6/7, and a full redraw follows because the mesh builds take
            // compPolGraph as an argument.
            appSettings.compPolGraph = index != 0;

            xSlider.updateTicks();
            ySlider.updateTicks();
            zSlider.updateTicks();
            zSlider2.updateTicks();

            if (appSettings.compPolGraph)
            {
                settingsView.findRowById(R.id.complexGraphOutput).setOptions(new String[]{"","",""}, appSettings.compGraphOutput);
                zSlider.setSliderLetter(6);
                zSlider2.setSliderLetter(7);
            }
            else
            {
                settingsView.findRowById(R.id.complexGraphOutput).setOptions(new String[]{"","",""}, appSettings.compGraphOutput);
                zSlider.setSliderLetter(4);
                zSlider2.setSliderLetter(5);
            }

            drawGraph();
            updateGraph();
            initGraph();
        } else if (id == R.id.complexGraphOutput)
        {
            // Only visibility changes here; both views keep receiving meshes whichever of them is
            // shown.
            appSettings.compGraphOutput = index;

            if (appSettings.compGraphOutput == 0)
            {
                graphHolder1.setVisibility(View.VISIBLE);
                graphView1.setVisibility(View.VISIBLE);
                graphHolder2.setVisibility(View.VISIBLE);
                graphView2.setVisibility(View.VISIBLE);
                complexSpacer.setVisibility(View.VISIBLE);
            }

            if (appSettings.compGraphOutput == 1)
            {
                graphHolder1.setVisibility(View.VISIBLE);
                graphView1.setVisibility(View.VISIBLE);
                graphHolder2.setVisibility(View.GONE);
                graphView2.setVisibility(View.GONE);
                complexSpacer.setVisibility(View.GONE);
            }

            if (appSettings.compGraphOutput == 2)
            {
                graphHolder1.setVisibility(View.GONE);
                graphView1.setVisibility(View.GONE);
                graphHolder2.setVisibility(View.VISIBLE);
                graphView2.setVisibility(View.VISIBLE);
                complexSpacer.setVisibility(View.GONE);
            }

            drawGraph();
            updateGraph();
            initGraph();
        } else if (id == R.id.decimalMarker)
        {
            // With decimal marker index 0 the thousands separator offers space or comma, otherwise
            // space or point; the saved separatorType index stays selected.
            appSettings.decimalMarker = index;
    
            SettingView sv = settingsView.findRowById(R.id.thouSepType);
            if (index == 0)
            {
                sv.setOptions(new String[]{getString(R.string.space), getString(R.string.comma)}, appSettings.separatorType);
            } else
            {
                sv.setOptions(new String[]{getString(R.string.space), getString(R.string.point)}, appSettings.separatorType);
            }
    
            constantControllerGroup.refresh();
            constantControllerGroup.updateLabels();
    
            xSlider.invalidate();
            ySlider.invalidate();
            zSlider.invalidate();
            zSlider2.invalidate();
    
            updateGraph();
            graphView1.requestRender();
            graphView2.requestRender();
        } else if (id == R.id.thouSepType)
        {
            appSettings.separatorType = index;
    
            constantControllerGroup.refresh();
    
            xSlider.invalidate();
            ySlider.invalidate();
            zSlider.invalidate();
            zSlider2.invalidate();
    
            updateGraph();
            graphView1.requestRender();
            graphView2.requestRender();
        } else if (id == R.id.powerShrink)
        {
            // Stored in a static on LayoutNode, so it affects every place that reads
            // LayoutNode.currentMode.
            LayoutNode.currentMode = index;
        } else if (id == R.id.colorScheme)
        {
            // The current colours are saved before the reload, and the reload runs after
            // colorScheme is set. Renderer colours are refreshed only when customNumber is 0.
            appSettings.colorScheme = index;

            SharedPreferences.Editor sharedPreferences = appSettings.edit(this);
            fontManager.saveFunctionZColors(sharedPreferences);
            sharedPreferences.commit();

            SharedPreferences prefs = appSettings.prefs(this);
            fontManager.loadFunctionZColors(prefs, this);
            fontManager.applyFunctionZTheme(this);

            if (SettingsState.customNumber == 0)
            {
                graphView1.queueEvent(new Runnable() {
                    @Override
                    public void run() {
                        graphView1.renderer.backgroundColor = fontManager.graphBackgroundComplexColor;
                        graphView1.renderer.applyClearColor();
                    }
                });

                graphView2.queueEvent(new Runnable() {
                    @Override
                    public void run() {
                        graphView2.renderer.backgroundColor = fontManager.graphBackgroundComplexColor;
                        graphView2.renderer.applyClearColor();
                    }
                });

                xSlider.updateTicks();
                ySlider.updateTicks();
                zSlider.updateTicks();
                zSlider2.updateTicks();

                updateAllGraphColors();
                updateGraph();
                initGraph();
            }
        } else if (id == R.id.customNumber)
        {
            // The save runs before customNumber changes and the load runs after it, so the colours
            // in use are stored first and loadFunctionZColors then sees the new value. The
            // renderers, slider ticks and curves are refreshed for every index.
            if (index == 0)
                settingsView.disableCustomColors();
            if (index != 0)
                settingsView.enableCustomColors();

            SharedPreferences.Editor sharedPreferences = appSettings.edit(this);
            fontManager.saveFunctionZColors(sharedPreferences);
            sharedPreferences.commit();
            SettingsState.customNumber = index;
            SharedPreferences prefs = appSettings.prefs(this);
            fontManager.loadFunctionZColors(prefs, this);

            fontManager.applyFunctionZTheme(this);

            graphView1.queueEvent(new Runnable() {
                @Override
                public void run() {
                    graphView1.renderer.backgroundColor = fontManager.graphBackgroundComplexColor;
                    graphView1.renderer.applyClearColor();
                }
            });

            graphView2.queueEvent(new Runnable() {
                @Override
                public void run() {
                    graphView2.renderer.backgroundColor = fontManager.graphBackgroundComplexColor;
                    graphView2.renderer.applyClearColor();
                }
            });

            xSlider.updateTicks();
            ySlider.updateTicks();
            zSlider.updateTicks();
            zSlider2.updateTicks();

            updateAllGraphColors();
            updateGraph();
            initGraph();
        } else if (id == R.id.fabLongPress) {
            // With value 1, a tap on a button of the expanded menu makes that button the primary,
            // as the click listeners in onCreate check.
            appSettings.longPressFabAction = index;
        }
    }

    /**
     * One runnable on graphView1's queue sets the ambient level on both renderers; callers request
     * the redraw themselves.
     */
    public void updateAmbientLight()
    {
        graphView1.queueEvent(new Runnable() {
            @Override
            public void run() {
                graphView1.renderer.setAmbientLight(appSettings.ambientLightfZ);
                graphView2.renderer.setAmbientLight(appSettings.ambientLightfZ);
            }
        });
    }

    @Override
    public void onSlide(int sec_id, int id, float val)
    {
        // The ambient light setting updates both the stored value and unitStep, then redraws both
        // views with the new level.
        if (id == R.id.ambientLight)
        {
            appSettings.ambientLightfZ = val;
            unitStep = appSettings.ambientLightfZ;
            updateAmbientLight();
            graphView1.requestRender();
            graphView2.requestRender();
        }
    }

    /**
     * Colour picks apply only when a custom set is chosen (customNumber not 0). Theme colours just
     * restyle the UI; curve and background colours go to the renderers, followed by a redraw. The
     * axes colour refreshes ticks, backdrop and renderer axes, then returns early, as any other id
     * does, so the final applyFunctionZTheme is skipped in those two cases.
     */
    @Override
    public void onLowColor(int sec_id, int id, int color)
    {
        if (SettingsState.customNumber == 0) return;
        
        if (id == R.id.themeColor) {
            fontManager.themeColor = color;
        } else if (id == R.id.themeTextColor) {
            fontManager.themeTextColor = color;
        } else {
            if (id == R.id.graphAColor) {
                fontManager.complexColorA = color;
                updateGraphAColor();
            }
            else if (id == R.id.graphBColor)
            {
                fontManager.complexColorB = color;
                updateGraphBColor();
            }
            else if (id == R.id.graphCColor)
            {
                fontManager.complexColorC = color;
                updateGraphCColor();
            }
            else if (id == R.id.graphDColor)
            {
                fontManager.complexColorD = color;
                updateGraphDColor();
            }
            else if (id == R.id.graphEColor)
            {
                fontManager.complexColorE = color;
                updateGraphEColor();
            }
            else if (id == R.id.backgroundColor)
            {
                // color is an effectively final parameter, so the runnables can use it directly.
                fontManager.graphBackgroundComplexColor = color;
                graphView1.queueEvent(new Runnable() {
                    @Override
                    public void run() {
                        graphView1.renderer.backgroundColor = color;
                        graphView1.renderer.applyClearColor();
                    }
                });

                graphView2.queueEvent(new Runnable() {
                    @Override
                    public void run() {
                        graphView2.renderer.backgroundColor = color;
                        graphView2.renderer.applyClearColor();
                    }
                });
            }
            else
            {
                if (id == R.id.axesColor)
                {
                    fontManager.graphAxesComplexColor = color;
                    fontManager.applyFunctionZTheme(this);
                    xSlider.updateTicks();
                    ySlider.updateTicks();
                    zSlider.updateTicks();

                    initGraph();
                    updateGraph();
                    graphView1.requestRender();
                    graphView2.requestRender();
                }
                return;
            }

            graphView1.requestRender();
            graphView2.requestRender();
        }
        
        fontManager.applyFunctionZTheme(this);
    }

    /**
     * complexColorA is read when the runnable runs, and a single runnable on graphView1's queue
     * sets the colour on both renderers. updateGraphBColor to updateGraphEColor follow the same
     * pattern.
     */
    public void updateGraphAColor()
    {
        graphView1.queueEvent(new Runnable() {
            @Override
            public void run() {
                graphView1.renderer.setCurveAColor(fontManager.complexColorA);
                graphView2.renderer.setCurveAColor(fontManager.complexColorA);
            }
        });
    }

    public void updateGraphBColor()
    {
        graphView1.queueEvent(new Runnable() {
            @Override
            public void run() {
                graphView1.renderer.setCurveBColor(fontManager.complexColorB);
                graphView2.renderer.setCurveBColor(fontManager.complexColorB);
            }
        });
    }

    public void updateGraphCColor()
    {
        graphView1.queueEvent(new Runnable() {
            @Override
            public void run() {
                graphView1.renderer.setCurveCColor(fontManager.complexColorC);
                graphView2.renderer.setCurveCColor(fontManager.complexColorC);
            }
        });
    }

    public void updateGraphDColor()
    {
        graphView1.queueEvent(new Runnable() {
            @Override
            public void run() {
                graphView1.renderer.setCurveDColor(fontManager.complexColorD);
                graphView2.renderer.setCurveDColor(fontManager.complexColorD);
            }
        });
    }

    public void updateGraphEColor()
    {
        graphView1.queueEvent(new Runnable() {
            @Override
            public void run() {
                graphView1.renderer.setCurveEColor(fontManager.complexColorE);
                graphView2.renderer.setCurveEColor(fontManager.complexColorE);
            }
        });
    }

    /**
     * Queues one colour runnable per curve.
     */
    public void updateAllGraphColors()
    {
        updateGraphAColor();
        updateGraphBColor();
        updateGraphCColor();
        updateGraphDColor();
        updateGraphEColor();
    }

    @Override
    public void onHighColor(int id, int sec_id, int color) {}

    /**
     * Opens the settings drawer after the click sound.
     */
    public void settingsPress(View view)
    {
        ClickFeedback.playKeyTickSound();

        drawerLayout.openDrawer(settingsDrawer);
    }

    /**
     * Back closes, in order of priority, the settings drawer, the equations drawer and the
     * drop-down. Only when none is open and constantControllerGroup.canGoBack() returns true does
     * the activity handle back normally; otherwise the press is consumed.
     */
    @Override
    public void onBackPressed()
    {
        if (drawerLayout.isDrawerOpen(settingsDrawer))
        {
            drawerLayout.closeDrawer(settingsDrawer);
        }
        else if (drawerLayout.isDrawerOpen(equationsDrawer))
        {
            drawerLayout.closeDrawer(equationsDrawer);
        }
        else if (dropDownShown)
        {
            hideDropDown();
        }
        else if (constantControllerGroup.canGoBack())
        {
            super.onBackPressed();
        }
    }

    /**
     * While changed is true the settings drawer is locked open so it cannot be swiped away; false
     * unlocks it again.
     */
    @Override
    public void onChecked(boolean changed)
    {
        if (changed)
        {
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_OPEN, settingsDrawer);
        }
        else
        {
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED, settingsDrawer);
        }
    }

    /**
     * Places the menu under the title: y adds the action bar's y, the title's y and the title's
     * height, and x is the title's x.
     */
    public void showDropDown()
    {
        dropDownShown = true;
        dropDownMenu.setY(findViewById(R.id.action_bar).getY() + findViewById(R.id.appTitile).getY() + findViewById(R.id.appTitile).getHeight());
        dropDownMenu.setX(findViewById(R.id.appTitile).getX());
        dropDownMenu.setVisibility(View.VISIBLE);
    }

    public void hideDropDown()
    {
        dropDownShown = false;
        dropDownMenu.setVisibility(View.GONE);
    }

    /**
     * Shows the constant controllers only if some ticked equation contains a character that
     * CalcParser.isExtendedSymbol accepts. Unticked equations are ignored and an empty text adds
     * nothing, so with no ticked equations the group is hidden.
     */
    public void updateCalcVisibility()
    {
        boolean hide = true;

        if (appSettings.checkedaComp) {
            for (int i = 0; i < equationA.length(); i++) {
                if (CalcParser.isExtendedSymbol(equationA.charAt(i))) {
                    hide = false;
                    break;
                }
            }
        }

        if (appSettings.checkedbComp) {
            for (int i = 0; i < equationB.length(); i++) {
                if (CalcParser.isExtendedSymbol(equationB.charAt(i))) {
                    hide = false;
                    break;
                }
            }
        }

        if (appSettings.checkedcComp) {
            for (int i = 0; i < equationC.length(); i++) {
                if (CalcParser.isExtendedSymbol(equationC.charAt(i))) {
                    hide = false;
                    break;
                }
            }
        }

        if (appSettings.checkeddComp) {
            for (int i = 0; i < equationD.length(); i++) {
                if (CalcParser.isExtendedSymbol(equationD.charAt(i))) {
                    hide = false;
                    break;
                }
            }
        }

        if (appSettings.checkedeComp) {
            for (int i = 0; i < equationE.length(); i++) {
                if (CalcParser.isExtendedSymbol(equationE.charAt(i))) {
                    hide = false;
                    break;
                }
            }
        }

        constantControllerGroup.setVisibility(hide ? View.GONE : View.VISIBLE);
    }

    /**
     * When newIsTicked is false, the tap opens EquationEditActivity on that equation (type 2,
     * request code 2) and the checked flag is left as it is; the edit comes back in
     * onActivityResult. When true, the equation's checked flag is flipped and the list element
     * synced, then the budget share, constant visibility and graph are refreshed.
     */
    @Override
    public void onTickChanged(int eqID, boolean newIsTicked) {
        if (!newIsTicked)
        {
            Intent intent = new Intent(this, EquationEditActivity.class);
            intent.putExtra("type", 2);
            intent.putExtra("calculation", equationsView.texts[eqID]);
            intent.putExtra("eqNum", eqID);
            startActivityForResult(intent, 2);
        }
        else
        {
            switch (eqID)
            {
                case 0:
                    appSettings.checkedaComp = !appSettings.checkedaComp;
                    equationsView.elements[0].setTicked(appSettings.checkedaComp);
                    break;

                case 1:
                    appSettings.checkedbComp = !appSettings.checkedbComp;
                    equationsView.elements[1].setTicked(appSettings.checkedbComp);
                    break;

                case 2:
                    appSettings.checkedcComp = !appSettings.checkedcComp;
                    equationsView.elements[2].setTicked(appSettings.checkedcComp);
                    break;

                case 3:
                    appSettings.checkeddComp = !appSettings.checkeddComp;
                    equationsView.elements[3].setTicked(appSettings.checkeddComp);
                    break;

                case 4:
                    appSettings.checkedeComp = !appSettings.checkedeComp;
                    equationsView.elements[4].setTicked(appSettings.checkedeComp);
                    break;
            }

            segmentsE = computeSliderShare();

            updateCalcVisibility();

            // A build failure here is caught, so the tick handler itself does not throw.
            try {
                drawGraph();
            } catch (Exception ex) {

            }
        }
    }

    /**
     * Does nothing while a reset is already running. It stops slider flings so they do not keep
     * moving the ranges during the animation, stores each default bound and its distance from the
     * current bound, and animates the fraction from 1 (current ranges) to 0 (defaults).
     */
    public void animateReset() {
        if (!resetAnimator.isRunning()) {
            ClickFeedback.playKeyTickSound();
            xSlider.stopFling();
            ySlider.stopFling();
            zSlider.stopFling();

            viewOffsetX = appSettings.x1fZDef; viewOffsetY = appSettings.x2fZDef;
            minViewX = appSettings.y1fZDef; minViewY = appSettings.y2fZDef;
            maxViewX = appSettings.z1fZDef; maxViewY = appSettings.z2fZDef;

            // For example, current xMin 10 with default −5 stores viewScaleX = 15.
            viewScaleX = xMin - viewOffsetX;
            viewScaleY = xMax - viewOffsetY;

            viewScaleZ = yMin - minViewX;
            rotationX = yMax - minViewY;

            rotationY = zMin - maxViewX;
            rotationZ = zMax - maxViewY;

            resetAnimator.setFloatValues(1f, 0f);
            resetAnimator.start();
        }
    }

    /**
     * Below API 29 the storage write permission is needed; if it is missing it is requested with
     * code 0, and onRequestPermissionsResult takes the screenshot once it is granted. From API 29
     * on the screenshot is taken directly.
     */
    public void checkPermissionAndExport()
    {
        if (Build.VERSION.SDK_INT < 29)
        {
            int permissionCheck = ContextCompat.checkSelfPermission(FunctionZActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            if (permissionCheck != PackageManager.PERMISSION_GRANTED)
            {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 0);
            } else
            {
                takeScreenshot();
            }
        }
        else
        {
            takeScreenshot();
        }
    }

    /**
     * Only views visible under compGraphOutput are flagged: 0 means both, 1 the first and 2 the
     * second. Each flag is set on the renderer and followed by requestRender so a frame is drawn.
     */
    public void takeScreenshot()
    {
        ClickFeedback.playCameraSound();
        if (appSettings.compGraphOutput == 0 || appSettings.compGraphOutput == 1)
        {
            graphView1.renderer.screenshotRequested = true;
            graphView1.requestRender();
        }

        if (appSettings.compGraphOutput == 0 || appSettings.compGraphOutput == 2)
        {
            graphView2.renderer.screenshotRequested = true;
            graphView2.requestRender();
        }
    }
    
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the answer to the storage request made by checkPermissionAndExport is handled.
        if (requestCode != 0) return;
        // If request is cancelled, the result arrays are empty.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
        {
            takeScreenshot();
        }
    }

    /**
     * A fresh copy of the icon is decoded each time, so every tint starts from the original image.
     * It is tinted with the theme text colour and set on fabFunc3, and then the graph is redrawn.
     */
    public void updateFabIcon()
    {
        ClickFeedback.playKeyTickSound();
        rBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.r, bitmapOptions);
        BitmapTinter.tint(rBitmap, fontManager.themeTextColor);
        fabFunc3.setImageBitmap(rBitmap);

        drawGraph();
    }

    /**
     * Handles the editor started by onTickChanged with request code 2. A missing calculation is
     * stored as an empty string, and a missing eqNum defaults to equation 0. All five scale
     * factors go back to 1, so the next coarse build of every equation starts again at 30 per
     * side.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        if (requestCode == 2 && resultCode == Activity.RESULT_OK)
        {
            showInterstitial();

            String newEquation = intent.getStringExtra("calculation");
            if (newEquation == null) newEquation = "";

            int eqID = intent.getIntExtra("eqNum", 0);
            equationsView.setEquationText(newEquation, eqID);

            switch (eqID)
            {
                case 0:
                    equationA = newEquation;
                    parsedA = parseEquation(newEquation);
                    break;
                case 1:
                    equationB = newEquation;
                    parsedB = parseEquation(newEquation);
                    break;
                case 2:
                    equationC = newEquation;
                    parsedC = parseEquation(newEquation);
                    break;
                case 3:
                    equationD = newEquation;
                    parsedD = parseEquation(newEquation);
                    break;
                case 4:
                    equationE = newEquation;
                    parsedE = parseEquation(newEquation);
                    break;
            }

            segmentsE = computeSliderShare();

            scaleX = 1;
            scaleY = 1;
            scaleZ = 1;

            scaleA = 1;
            scaleB = 1;

            updateCalcVisibility();
        }
    }

    /**
     * Drops the first two characters of the stored text and parses the rest with
     * ExpressionParser.parseCompound. Any exception, including text shorter than two characters or
     * a null text, is caught and yields null, which the builders treat as an equation not to draw.
     */
    public ExpressionParser2 parseEquation(String text)
    {
        ExpressionParser2 expr = null;
        try
        {
            expr = ExpressionParser.parseCompound(text.substring(2));
        }
        catch (Exception ex)
        {

        }

        return expr;
    }

    public void drawGraph_unused()
    {

    }

    /**
     * Only a long press on the current primary button toggles the menu and consumes the event; on
     * the other buttons it returns false and the press is not consumed.
     */
    public class FabLongClickListener implements View.OnLongClickListener {

        @Override
        public boolean onLongClick(View v) {

            boolean selected = false;

            switch (appSettings.actionButtonTypefZ)
            {
                case 0:
                    if (v.getId() == R.id.fab) selected = true;
                    break;
                case 1:
                    if (v.getId() == R.id.fab1) selected = true;
                    break;
                case 2:
                    if (v.getId() == R.id.fab2) selected = true;
                    break;
            }

            if (selected)
            {
                toggleFabMenu();
                return true;
            }

            return false;
        }
    }


    /**
     * Clears both ready flags, then either slides the moving pair back from
     * TextScale.toPixels(−72) and TextScale.toPixels(−144) to 0, or, when expanding, picks the two
     * non-primary buttons as fabMoving1 and fabMoving2, shows them and slides them up. A collapse
     * reuses the pair chosen at expansion, so the buttons that slide back are the ones that slid
     * out, even if the primary changed in between.
     */
    public void toggleFabMenu()
    {
        fabReady1 = false;
        fabReady2 = false;

        if (fabExpanded)
        {
            fabAnimator1.setFloatValues(TextScale.toPixels(-72f), 0f);
            fabAnimator2.setFloatValues(TextScale.toPixels(-144f), 0f);
        }
        else
        {
            fabAnimator1.setFloatValues(0f, TextScale.toPixels(-72f));
            fabAnimator2.setFloatValues(0f, TextScale.toPixels(-144f));

            switch (appSettings.actionButtonTypefZ)
            {
                case 0:
                    fabMoving1 = fabFunc2;
                    fabMoving2 = fabFunc3;
                    fabFunc2.show();
                    fabFunc3.show();
                    break;
                case 1:
                    fabMoving1 = fabFunc1;
                    fabMoving2 = fabFunc3;
                    fabFunc1.show();
                    fabFunc3.show();
                    break;
                case 2:
                    fabMoving1 = fabFunc1;
                    fabMoving2 = fabFunc2;
                    fabFunc1.show();
                    fabFunc2.show();
                    break;
            }
        }

        // Flipped before the animators start, so their end listeners already see the new state.
        fabExpanded = !fabExpanded;
        fabAnimator1.start();
        fabAnimator2.start();
    }

    /**
     * Hides the two buttons that are not primary under the current actionButtonTypefZ and forgets
     * the moving pair; it runs once both collapse animations have ended.
     */
    public void hideFabs()
    {
        switch (appSettings.actionButtonTypefZ)
        {
            case 0:
                fabFunc2.hide();
                fabFunc3.hide();
                break;
            case 1:
                fabFunc1.hide();
                fabFunc3.hide();
                break;
            case 2:
                fabFunc1.hide();
                fabFunc2.hide();
        }

        fabMoving1 = null;
        fabMoving2 = null;
    }

    /**
     * Acquires the click-sound resources and resumes both graph views; onStop releases and pauses
     * them in the same pairing.
     */
    @Override
    protected void onStart() {
        super.onStart();
        ClickFeedback.acquire(this);
        graphView1.onResume();
        graphView2.onResume();
    }

    @Override
    protected void onStop() {
        super.onStop();
        ClickFeedback.release();
        graphView1.onPause();
        graphView2.onPause();

    }

    /**
     * Flings are stopped first so the saved ranges are final. Ranges, settings, equations and
     * colours are then stored with a synchronous commit, and finally the refinement thread is told
     * to stop.
     */
    @Override
    protected void onPause() {
        super.onPause();

        xSlider.stopFling();
        ySlider.stopFling();
        zSlider.stopFling();

        appSettings.x1fZ = xMin;
        appSettings.x2fZ = xMax;
        appSettings.y1fZ = yMin;
        appSettings.y2fZ = yMax;
        appSettings.z1fZ = zMin;
        appSettings.z2fZ = zMax;

        appSettings.save(this);
        SharedPreferences.Editor sharedPreferences = appSettings.edit(this);
        equationsView.saveComplexEquations(sharedPreferences);
        fontManager.saveFunctionZColors(sharedPreferences);
        sharedPreferences.commit();

        if (renderThread != null)
        {
            renderThread.cancelled = true;
        }
    }

}
