package zaltara.graphmaker;

import BridaLio.ConstantControllerGroup;

import RennoRa.AnswersTitle;
import RennoRa.Equations;

import ZendaTix.AreaSelectorButton;
import ZendaTix.ColorSettings;
import ZendaTix.CursorMoveButton;
import ZendaTix.ExpressionChars;
import ZendaTix.FloatingActionButton;
import ZendaTix.Graph;
import ZendaTix.GraphFunction;
import ZendaTix.GraphSettings;
import ZendaTix.LanguageHelper;
import ZendaTix.SimpleTextView;

import SettingsPackage.Settings;
import SettingsPackage.SettingsItem;
import SettingsPackage.TitleView;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.animation.ValueAnimator.AnimatorUpdateListener;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.drawerlayout.widget.DrawerLayout;
import curves.CurveEvaluator;
import evaluator.AngleMode;
import utils.AnalyticsSession;
import utils.BitmapColorizer;

/**
 * The main graph screen. Sets up the graph view, the settings and equations drawers,
 * the cursor and area selection controls and the floating action buttons with their animations.
 * Bitmaps for the icons (area selection mode, angle mode, camera) are decoded here as well.
 */
public class GraphActivity extends BaseActivity implements OnTouchListener, SettingsItem.SettingsListener,
        Equations.EquationsListener, ConstantControllerGroup.ConstantListener {

    public Bitmap cursorBitmap;
    public Bitmap graphBitmap;
    public Bitmap cameraIcon;
    public Bitmap modeIcon;
    public AreaSelectorButton areaSelector;

    public Graph graph;
    ScaleGestureDetector mScaleDetectorX;
    GestureDetector gestureDetector;

    // Functions parsed from the five equations.
    GraphFunction equation0Value;
    GraphFunction eighthCurve;
    GraphFunction equation2Value;
    GraphFunction equation3Value;
    GraphFunction derivativeA;
    GraphFunction derivative0;
    GraphFunction derivative1;
    GraphFunction derivative2;
    GraphFunction derivative3;
    GraphFunction derivative4;
    CurveEvaluator inverseFunction;
    Double[] bounds0;
    Double[] bounds1;
    Double[] bounds2;
    Double[] bounds3;
    Double[] bounds4;
    Double[] cachedValuesM;
    Double[] cachedValuesN;
    Double[] cachedValuesO;
    Double[] cachedValuesP;
    Double[] cachedValuesQ;
    double domainMin0;
    double domainMax0;
    double domainMin1;
    double domainMax1;
    double domainMin2;
    double domainMax2;
    double domainMin3;
    double barWidth;
    double domainMin4;
    double domainMax4;

    double lastYDelta;
    double sampleDensityB;
    double panStartY;
    double sampleDensityD;
    double prevTouchY;
    double[] xValues;
    double[] yValues;
    double[] zValues;
    double[] aValues;
    double[] bSamples;
    double savedValue;
    public GraphSettings graphSettings;
    ColorSettings colorSettings;
    LanguageHelper helper;
    public Settings settings;
    DrawerLayout drawerLayout;
    public Equations equations;
    public ConstantControllerGroup constantController;

    // Equation types and token types of the five equations.
    int cursorIndex;
    int graphMode;
    int mode2;
    int fabState;
    int cursorStepO;
    int cursorStepP;
    int cursorStepQ;
    int index3;
    int drawerState;
    int index5;
    int calcResult;

    // Buttons used to move the cursor on the graph.
    public CursorMoveButton cursorLeftButton;
    public CursorMoveButton cursorLeftButton2;
    public CursorMoveButton cursorDownButton;
    public CursorMoveButton cursorDownButton2;
    View cursorHolder;

    // Current visible range of the graph.
    double minX2;
    double maxX2;
    double minY;
    double maxY;

    // Range the zoom animation ends at, and the offsets from it.
    double targetMinX;
    double targetMaxX;
    double targetMinY;
    double targetMaxY;
    double offsetMinX;
    double offsetMaxX;
    double offsetMinY;
    double offsetMaxY;

    ViewGroup container;
    ViewGroup equationsDrawer;

    public LinearLayout dropDownMenu;

    // Texts of the five equations.
    String axisLabelX = "=";
    String axisLabelY = "=";
    String axisLabelZ = "=";
    String axisLabelU = "=";
    String axisLabelV = "=";

    View overlayView;
    View answersButton;
    SimpleTextView appTitleView;

    double cachedX = Double.NaN;

    FrameLayout overlayFrame;

    public FloatingActionButton fabFirst;
    public FloatingActionButton fabSecond;
    public FloatingActionButton fabThird;
    FloatingActionButton fabAnimTarget;
    FloatingActionButton bottomFab;

    ValueAnimator actionBarAnimator = new ValueAnimator();
    ValueAnimator animator = new ValueAnimator();
    BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();
    ValueAnimator fabAnimatorA = new ValueAnimator();
    ValueAnimator fabAnimatorB = new ValueAnimator();
    long fabAnimDuration = 100L;
    boolean animating2 = false;
    boolean isFabVisibleB = true;
    boolean isFabVisibleA = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The volume keys adjust the music stream while this screen is shown.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        Typeface globalFont = Typeface.createFromAsset(getAssets(), "Roboto-Regular.ttf");

        overlayView = findViewById(R.id.settings_button);
        answersButton = findViewById(R.id.answers_button);
        overlayFrame = findViewById(R.id.top_level);

        appTitleView = findViewById(R.id.appTitile);
        appTitleView.setTypeface(globalFont);
        appTitleView.setOnClickListener(new ToggleClickListener());

        SimpleTextView goGraph3D = findViewById(R.id.goGraph3D);
        goGraph3D.setTypeface(globalFont);
        goGraph3D.setOnClickListener(new GraphTypeClickListener());

        SimpleTextView goGraphFZ = findViewById(R.id.goGraphFZ);
        goGraphFZ.setTypeface(globalFont);
        goGraphFZ.setOnClickListener(new GraphTypeClickListener());

        ((TitleView) findViewById(R.id.settingsTitle)).setFont(globalFont);
        ((AnswersTitle) findViewById(R.id.equationsTitle)).setFont(globalFont);

        dropDownMenu = findViewById(R.id.dropDownMenu);
        // The drop-down menu starts hidden.
        dropDownMenu.setVisibility(View.GONE);

        equations = findViewById(R.id.equationsTop);
        equations.initialize();
        equations.setEquationsListener(this);

        graph = findViewById(R.id.graphView);

        colorSettings = ColorSettings.getInstance();
        helper = LanguageHelper.getInstance();
        graphSettings = GraphSettings.getInstance();
        colorSettings.initialize(this);
        colorSettings.load(graphSettings.getPreferences(this), this);

        // The screen stays on only when the setting asks for it.
        if (graphSettings.keepScreenOn) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }

        helper.setLanguage(this, graphSettings.language);

        SharedPreferences preferences = graphSettings.getPreferences(this);
        equations.load(preferences);
        Equations equationsPart = equations;
        axisLabelX = equationsPart.equationStrings[0];
        axisLabelY = equationsPart.equationStrings[1];
        axisLabelZ = equationsPart.equationStrings[2];
        axisLabelU = equationsPart.equationStrings[3];
        axisLabelV = equationsPart.equationStrings[4];
        // This screen is graph 0.
        graphSettings.currentGraph = 0;

        // initialize the settings view
        settings = findViewById(R.id.menuTop);
        settings.setup(this);


        // These values start at 1.0 before any touch has set them.
        lastYDelta = 1.0;

        sampleDensityB = 1.0;

        panStartY = 1.0;

        sampleDensityD = 1.0;

        prevTouchY = 1.0;

        // Each equation's text is classified, and the type decides which of the later steps apply
        // to it.
        cursorIndex = classifyInequality(axisLabelX, 0);
        graphMode = classifyInequality(axisLabelY, 1);

        mode2 = classifyInequality(axisLabelZ, 2);
        fabState = classifyInequality(axisLabelU, 3);

        cursorStepO = classifyInequality(axisLabelV, 4);

        // The token type is looked up only for equation types 0, 1, 5 and 6. For any other type
        // the matching field keeps its previous value, which is 0 on first creation.
        if (cursorIndex == 1 || cursorIndex == 0 || cursorIndex == 6 || cursorIndex == 5) {
            cursorStepP = findTokenType(axisLabelX, cursorIndex);
        }
        if (graphMode == 1 || graphMode == 0 || graphMode == 6 || graphMode == 5) {
            cursorStepQ = findTokenType(axisLabelY, graphMode);
        }
        if (mode2 == 1 || mode2 == 0 || mode2 == 6 || mode2 == 5) {
            index3 = findTokenType(axisLabelZ, mode2);
        }
        if (fabState == 1 || fabState == 0 || fabState == 6 || fabState == 5) {
            drawerState = findTokenType(axisLabelU, fabState);
        }
        if (cursorStepO == 1 || cursorStepO == 0 || cursorStepO == 6 || cursorStepO == 5) {
            index5 = findTokenType(axisLabelV, cursorStepO);
        }

        // Each equation is parsed according to the type found above.
        equation0Value = parseWithType(axisLabelX, cursorIndex);
        eighthCurve = parseWithType(axisLabelY, graphMode);

        equation2Value = parseWithType(axisLabelZ, mode2);
        equation3Value = parseWithType(axisLabelU, fabState);
        derivativeA = parseWithType(axisLabelV, cursorStepO);

        // Equations of type 9 get a second parsed function and two extra values taken from the
        // same text. For other types these fields are not assigned here.
        if (cursorIndex == 9) {
            derivative0 = parseExpression(axisLabelX);
            domainMin0 = evaluateExpression(axisLabelX);
            domainMax0 = evaluateSegment(axisLabelX);
        }
        if (graphMode == 9) {
            derivative1 = parseExpression(axisLabelY);
            domainMin1 = evaluateExpression(axisLabelY);
            domainMax1 = evaluateSegment(axisLabelY);
        }
        if (mode2 == 9) {
            derivative2 = parseExpression(axisLabelZ);
            domainMin2 = evaluateExpression(axisLabelZ);
            domainMax2 = evaluateSegment(axisLabelZ);
        }
        if (fabState == 9) {
            derivative3 = parseExpression(axisLabelU);
            domainMin3 = evaluateExpression(axisLabelU);
            barWidth = evaluateSegment(axisLabelU);
        }
        if (cursorStepO == 9) {
            derivative4 = parseExpression(axisLabelV);
            domainMin4 = evaluateExpression(axisLabelV);
            domainMax4 = evaluateSegment(axisLabelV);
        }


        // Roots and extrema are computed only for equations of type 7. For other types the arrays
        // stay null, so readers must check for null.
        if (cursorIndex == 7) {
            bounds0 = findRoots(equation0Value);
            cachedValuesM = findExtrema(equation0Value);
        }
        if (graphMode == 7) {
            bounds1 = findRoots(eighthCurve);
            cachedValuesN = findExtrema(eighthCurve);
        }
        if (mode2 == 7) {
            bounds2 = findRoots(equation2Value);
            cachedValuesO = findExtrema(equation2Value);
        }
        if (fabState == 7) {
            bounds3 = findRoots(equation3Value);
            cachedValuesP = findExtrema(equation3Value);
        }
        if (cursorStepO == 7) {
            bounds4 = findRoots(derivativeA);
            cachedValuesQ = findExtrema(derivativeA);
        }

        // The samples must be recalculated after every function above is parsed, because they are
        // built from those functions.
        recalculateSamples(31);

        calcResult = computeStepSize();
        // The tick state of each checkbox is restored from the saved settings.
        equations.checkBoxes[0].setTicked(graphSettings.equation0Ticked);
        equations.checkBoxes[1].setTicked(graphSettings.equation1Ticked);
        equations.checkBoxes[2].setTicked(graphSettings.equation2Ticked);
        equations.checkBoxes[3].setTicked(graphSettings.equation3Ticked);
        equations.checkBoxes[4].setTicked(graphSettings.equation4Ticked);
        constantController = findViewById(R.id.constantControllerGroup);
        constantController.setConstantControllerGroupListener(this);

        updateWarningVisibility();
        parseSeriesFlags();

        graph.setxHorizontal(graphSettings.xHorizontal);
        graph.setAxisOnTop(false);

        // Sets the gesture detectors and the touch listener of the graph.
        mScaleDetectorX = new ScaleGestureDetector(this, new ScaleListener());

        gestureDetector = new GestureDetector(this, new GestureListener());
        // Long presses are disabled, so the gesture detector never reports onLongPress.
        gestureDetector.setIsLongpressEnabled(false);

        graph.setOnTouchListener(this);

        graph.setLineThickness(graphSettings.lineThickness);
        graph.setFont(globalFont);

        // fitBounds returns the adjusted range in the order min X, max X, min Y, max Y.
        double[] variableSet = ExpressionChars.fitBounds(graphSettings.savedMinX, graphSettings.savedMaxX,
                graphSettings.savedMinY, graphSettings.savedMaxY);
        minX2 = variableSet[0];
        maxX2 = variableSet[1];
        minY = variableSet[2];
        maxY = variableSet[3];

        container = findViewById(R.id.settingsDrawer);
        equationsDrawer = findViewById(R.id.equationsDrawer);
        drawerLayout = findViewById(R.id.drawer_top_level);
        drawerLayout.addDrawerListener(new DrawerLayout.SimpleDrawerListener() {
            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                // Keep the other drawer closed while one is open.
                if (drawerView.getId() == R.id.settingsDrawer)
                    drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, equationsDrawer);
                else
                    drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, container);
            }

            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);
                if (drawerView.getId() == R.id.settingsDrawer)
                    settings.onDrawerClosed();
                else
                    equations.onDrawerClosed();
                // Closing either drawer unlocks both, which undoes the lock set in onDrawerOpened.
                drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
            }
        });

        // initiate transition animators
        actionBarAnimator.setDuration(40L);
        actionBarAnimator.addUpdateListener(new AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) findViewById(R.id.action_bar)
                        .getLayoutParams();
                // The height values given to this animator must be Integers, or this cast throws.
                layoutParams.height = (Integer) animation.getAnimatedValue();
                findViewById(R.id.action_bar).setLayoutParams(layoutParams);
            }
        });

        animator.setDuration(200L);
        animator.addUpdateListener(new AnimatorUpdateListener() {
            // The animated value is a fraction. At 0 the range equals the target. For example,
            // with targetMinX = -10, offsetMinX = 5 and fraction 0.4, minX2 is -8.
            float currentFraction;

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // The animator's values must be set as floats, or this cast throws.
                currentFraction = (Float) animation.getAnimatedValue();

                minX2 = targetMinX + currentFraction * offsetMinX;
                maxX2 = targetMaxX + currentFraction * offsetMaxX;
                minY = targetMinY + currentFraction * offsetMinY;
                maxY = targetMaxY + currentFraction * offsetMaxY;

                updateAllGraphs();
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // On end the range snaps exactly to the target, so float rounding in the last
                // frame leaves no residue. Only then is the plot thread restarted at full detail.
                minX2 = targetMinX;
                maxX2 = targetMaxX;
                minY = targetMinY;
                maxY = targetMaxY;

                restartPlotThread();
            }
        });

        fabAnimatorA.setDuration(fabAnimDuration);
        // The bottom FAB moves for twice as long as the other, so the two animations end at
        // different times.
        fabAnimatorB.setDuration(fabAnimDuration * 2L);

        fabAnimatorA.addUpdateListener(new AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // The values given to fabAnimatorA must be floats, and fabAnimTarget must be set
                // before the animator starts.
                fabAnimTarget.setTranslationY((Float) animation.getAnimatedValue());
            }
        });
        fabAnimatorB.addUpdateListener(new AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // The values given to fabAnimatorB must be floats, and bottomFab must be set
                // before the animator starts.
                bottomFab.setTranslationY((Float) animation.getAnimatedValue());
            }
        });

        // Each end listener marks the other FAB as visible. The menu is closed only when both are
        // marked and animating2 is false, so closeFabMenu runs once after both animations finish.
        fabAnimatorA.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                AnalyticsSession.onUserAction();
                if (!animating2) {

                    isFabVisibleB = true;
                    if (isFabVisibleA) {
                        closeFabMenu();
                    }
                }
            }
        });
        fabAnimatorB.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                AnalyticsSession.onUserAction();
                if (!animating2) {
                    isFabVisibleA = true;
                    if (isFabVisibleB) {
                        closeFabMenu();
                    }
                }
            }
        });
        areaSelector = findViewById(R.id.areaSelectButton);
        if (!graphSettings.areaSelectEnabled) {
            areaSelector.setVisibility(View.GONE);
        }

        // The icons are decoded mutable because BitmapColorizer.tint recolors them in place.
        bitmapOptions.inMutable = true;

        cursorLeftButton = findViewById(R.id.leftMoveButton);
        cursorLeftButton.setOnClickListener(new MinFinderClickListener());
        cursorDownButton = findViewById(R.id.rightMoveButton);
        cursorDownButton.setOnClickListener(new MaxFinderClickListener());
        cursorDownButton2 = findViewById(R.id.downMoveButton);
        cursorDownButton2.setOnClickListener(new MinimumSeeker());
        cursorLeftButton2 = findViewById(R.id.upMoveButton);
        cursorLeftButton2.setOnClickListener(new MaximumSeeker());


        cursorHolder = findViewById(R.id.graphMask);
        // The mask consumes every touch, so while it is visible, gestures never reach the graph
        // underneath.
        cursorHolder.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        // The controls start inactive until something turns them on.
        setControlsActive(false);

        // Only the point mode (4) and slope mode (5) show the cursor buttons. A mode outside 0 to
        // 6 leaves graphBitmap unassigned.
        switch (graphSettings.areaSelectMode) {
            case 0: { // intersect

                setCursorButtonsVisible(false);
                graphBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.intersection, bitmapOptions);
                break;
            }
            case 1: { //zoom

                setCursorButtonsVisible(false);
                graphBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.zoom, bitmapOptions);
                break;
            }
            case 2: { // x - intercept

                setCursorButtonsVisible(false);
                graphBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.xintercept, bitmapOptions);
                break;
            }
            case 3: { // y - intercept

                setCursorButtonsVisible(false);
                graphBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.yintercept, bitmapOptions);
                break;
            }
            case 4: { //point

                setCursorButtonsVisible(true);
                graphBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.point, bitmapOptions);
                break;
            }
            case 5: { // slope

                setCursorButtonsVisible(true);
                graphBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.slope, bitmapOptions);
                break;
            }
            case 6: { //minmax

                setCursorButtonsVisible(false);
                graphBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.minmax, bitmapOptions);
                break;
            }
        }
        areaSelector.setOnClickListener(new OnClickListener() { // Cycles through the area selection modes

            @Override
            public void onClick(View v) {
                AnalyticsSession.onUserAction();
                // The current selection is cleared before the mode changes, so it is never read
                // under the new mode.
                clearAreaSelection();
                // The mode goes from 0 to 6 and wraps back to 0 after 6.
                if (++graphSettings.areaSelectMode > 6) {
                    graphSettings.areaSelectMode = 0;
                }

                // This keeps the settings entry showing the same mode as the button.
                settings.findSetting(R.id.areaSelect).setValueTextIndex(graphSettings.areaSelectMode);
                switch (graphSettings.areaSelectMode) {
                    case 0: { // intersect

                        setCursorButtonsVisible(false);
                        graphBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.intersection, bitmapOptions);
                        break;
                    }
                    case 1: { //zoom

                        setCursorButtonsVisible(false);
                        graphBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.zoom, bitmapOptions);
                        break;
                    }
                    case 2: { // x - intercept

                        setCursorButtonsVisible(false);
                        graphBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.xintercept, bitmapOptions);
                        break;
                    }
                    case 3: { // y - intercept

                        setCursorButtonsVisible(false);
                        graphBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.yintercept, bitmapOptions);
                        break;
                    }
                    case 4: { //point

                        setCursorButtonsVisible(true);
                        setControlsActive(false);
                        graphBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.point, bitmapOptions);
                        break;
                    }
                    case 5: { // slope

                        setCursorButtonsVisible(true);
                        setControlsActive(false);
                        graphBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.slope, bitmapOptions);
                        break;
                    }
                    case 6: { //minmax

                        setCursorButtonsVisible(false);
                        graphBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.minmax, bitmapOptions);
                        break;
                    }
                }

                // The icon is tinted after decoding, because each decode returns an untinted
                // bitmap.
                BitmapColorizer.tint(graphBitmap, colorSettings.iconColor);
                areaSelector.setIcon(graphBitmap);

            }
        });

        fabFirst = findViewById(R.id.fab);
        fabSecond = findViewById(R.id.fab1);
        fabThird = findViewById(R.id.fab2);

        cursorBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.mathematics, bitmapOptions);
        cameraIcon = BitmapFactory.decodeResource(getResources(), R.drawable.camera, bitmapOptions);
        // Angle modes other than 0, 1 and 2 leave modeIcon unassigned.
        switch (AngleMode.current) {
            case 0:
                modeIcon = BitmapFactory.decodeResource(getResources(), R.drawable.d, bitmapOptions);
                break;
            case 1:
                modeIcon = BitmapFactory.decodeResource(getResources(), R.drawable.r, bitmapOptions);
                break;
            case 2:
                modeIcon = BitmapFactory.decodeResource(getResources(), R.drawable.g, bitmapOptions);
                break;
        }

        // The FAB for the chosen function is raised to the top of its siblings, so it sits above
        // the other two where they overlap.
        switch (graphSettings.fabFunction) {
            case 0:
                fabFirst.bringToFront();
                break;
            case 1:
                fabSecond.bringToFront();
                break;
            case 2:
                fabThird.bringToFront();
                break;
        }
        if (graphSettings.fabEnabled) {
            switch (graphSettings.fabFunction) {
                case 0:
                    fabFirst.show();
                    fabSecond.hide();
                    fabThird.hide();
                    break;
                case 1:
                    fabFirst.hide();
                    fabSecond.show();
                    fabThird.hide();
                    break;
                case 2: {
                    fabFirst.hide();
                    fabSecond.hide();
                    fabThird.show();
                    break;
                }
            }

            // The FAB settings rows are shown only while FABs are enabled.
            settings.findViewById(R.id.fabFunc).setVisibility(View.VISIBLE);
            settings.findViewById(R.id.fabLongPress).setVisibility(View.VISIBLE);
        } else {
            fabFirst.hide();
            fabSecond.hide();
            fabThird.hide();

            settings.findViewById(R.id.fabFunc).setVisibility(View.GONE);
            settings.findViewById(R.id.fabLongPress).setVisibility(View.GONE);
        }
        fabFirst.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // While the FAB menu is open and the long-press action is 1, a tap chooses this
                // FAB's function and closes the menu instead of running the action.
                if (animating2) {
                    if (graphSettings.fabLongPressAction == 1) {
                        graphSettings.fabFunction = 0;
                        fabFirst.bringToFront();
                        settings.findSetting(R.id.fabFunc).setValueTextIndex(0);
                        toggleFabMenu();
                        return;
                    }
                }
                AnalyticsSession.onUserAction();
                startZoomAnimation();
            }
        });
        fabSecond.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Same as the first FAB, but this one selects function 1.
                if (animating2) {
                    if (graphSettings.fabLongPressAction == 1) {
                        graphSettings.fabFunction = 1;
                        fabSecond.bringToFront();
                        settings.findSetting(R.id.fabFunc).setValueTextIndex(1);
                        toggleFabMenu();
                        return;
                    }
                }
                requestStoragePermission();
            }
        });
        fabThird.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Same as the first FAB, but this one selects function 2.
                if (animating2) {
                    if (graphSettings.fabLongPressAction == 1) {
                        graphSettings.fabFunction = 2;
                        fabThird.bringToFront();
                        settings.findSetting(R.id.fabFunc).setValueTextIndex(2);
                        toggleFabMenu();
                        return;
                    }
                }
                cycleIconAndRedraw();
            }
        });
        fabFirst.setOnLongClickListener(new FabLongClickListener());
        fabSecond.setOnLongClickListener(new FabLongClickListener());
        fabThird.setOnLongClickListener(new FabLongClickListener());

        // The language and theme are applied last, after every view above has been found and set
        // up.
        helper.attach(this);
        helper.applyLanguage(this);
        colorSettings.applyTheme(this);
        // This listener is added at the end and runs once the layout has been measured.
        overlayFrame.getViewTreeObserver().addOnGlobalLayoutListener(new GlobalLayoutListener(this));
    }

    class GraphTypeClickListener implements OnClickListener {
        @Override
        public void onClick(final View v) {
            AnalyticsSession.onUserAction();
            // The two title buttons open graph screens 1 and 2.
            switch (v.getId()) {
                case R.id.goGraph3D: {
                    openGraphScreen(1);
                    break;
                }
                case R.id.goGraphFZ: {
                    openGraphScreen(2);
                    break;
                }
            }
        }
    }

    class ToggleClickListener implements OnClickListener {
        @Override
        public void onClick(final View v) {
            AnalyticsSession.onUserAction();
            // The title acts as a toggle. It closes the side panel when one is open and opens the
            // settings otherwise.
            if (inSubScreen)
                hideSidePanel();
            else
                showSettingsPanel();
        }
    }

    /**
     * A long press opens or closes the menu only on the FAB that matches the current function.
     * Otherwise it returns false, so the press is not consumed.
     */
    public class FabLongClickListener implements OnLongClickListener {
        @Override
        public boolean onLongClick(View v) {
            switch (graphSettings.fabFunction) {
                case 0: {
                    if (v.getId() == R.id.fab) {
                        toggleFabMenu();
                        return true;
                    }
                    break;
                }
                case 1: {
                    if (v.getId() == R.id.fab1) {
                        toggleFabMenu();
                        return true;
                    }
                    break;
                }
                case 2: {

                    if (v.getId() == R.id.fab2) {
                        toggleFabMenu();
                        return true;
                    }
                }
            }
            return false;
        }
    }

    /**
     * While animating is true, each run asks for the next frame, so the redraw repeats until the
     * animation stops.
     */
    class RedrawRunnable implements Runnable {
        @Override
        public void run() {
            graph.refresh();
            if (animating)
                nextAnimationFrame();
        }
    }
}
