package zaltara.graphmaker;

import BridaLio.ConstantControllerGroup;
import contour.ContourBuilder;
import contour.ContourLineBuilder;
import contour.ContourMesher;
import contour.ContourTracer;
import RennoRa.AnswersTitle;
import RennoRa.Equations;
import ZendaTix.AreaSelectorButton;
import contour.ThemeColors;
import ZendaTix.CursorMoveButton;
import contour.CalcParser;
import contour.ExpressionParser;
import contour.ExpressionParser3;
import expr.Atan23;
import expr.Constant;
import expr.Difference;
import expr.Divide;
import expr.Expression;
import expr.VariableY;
import expr.Hypot;
import expr.VariableZ;
import expr.VariableX;
import ZendaTix.FloatingActionButton;
import ZendaTix.Graph;
import settings.SettingsState;
import contour.LanguageHelper;
import ZendaTix.SimpleTextView;
import SettingsPackage.Settings;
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
import formula.LayoutNode;
import SettingsPackage.SettingView;
import app.math.BitmapTinter;
import app.math.ClickFeedback;
import app.math.DistributionMath;
import app.math.TextScale;
import exact.RealNumber;
import app.ui.layout.BaseAdActivity;
import app.ui.layout.GraphLayoutListener;
import android.content.pm.PackageManager;
import android.os.Handler;
import app.conversion.YesNoDialog;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.Build;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import utils.DensityUtils;
import android.content.Intent;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.net.Uri;
import android.provider.MediaStore;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.Arrays;
import android.os.SystemClock;

public class GraphActivity extends BaseAdActivity
        implements View.OnTouchListener, SettingView.ValueListener, Equations.EquationListener, ConstantControllerGroup.ConstantListener {

    public Bitmap cursorBitmap;
    public Bitmap graphBitmap;
    public Bitmap cameraIcon;
    public Bitmap modeIcon;
    public AreaSelectorButton areaSelector;

    public Graph graph;
    ScaleGestureDetector mScaleDetectorX;
    GestureDetector gestureDetector;

    // Functions parsed from the five equations.
    ExpressionParser3 equation0Value;
    ExpressionParser3 eighthCurve;
    ExpressionParser3 equation2Value;
    ExpressionParser3 equation3Value;
    ExpressionParser3 derivativeA;
    ExpressionParser3 derivative0;
    ExpressionParser3 derivative1;
    ExpressionParser3 derivative2;
    ExpressionParser3 derivative3;
    ExpressionParser3 derivative4;
    Expression inverseFunction;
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
    double domainMin4;
    double domainMax4;

    double sampleDensityA;
    double sampleDensityB;
    double sampleDensityC;
    double sampleDensityD;
    double sampleDensityE;
    double[] xValues;
    double[] yValues;
    double[] zValues;
    double[] aValues;
    double[] bSamples;
    public SettingsState graphSettings;
    ThemeColors colorSettings;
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
    public CursorMoveButton cursorUpButton;
    public CursorMoveButton cursorRightButton;
    public CursorMoveButton cursorDownButton;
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
        equations.initViews();
        equations.setEquationsListener(this);

        graph = findViewById(R.id.graphView);

        colorSettings = ThemeColors.getInstance();
        helper = LanguageHelper.getInstance();
        graphSettings = SettingsState.getInstance();
        colorSettings.setGraphThemeColors(this);
        colorSettings.loadGraphColors(graphSettings.prefs(this), this);

        // The screen stays on only when the setting asks for it.
        if (graphSettings.keepScreenOn) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }

        helper.applyLocale(this, graphSettings.languageCodeNew);

        SharedPreferences preferences = graphSettings.prefs(this);
        equations.loadEquations(preferences);
        Equations equationsPart = equations;
        axisLabelX = equationsPart.texts[0];
        axisLabelY = equationsPart.texts[1];
        axisLabelZ = equationsPart.texts[2];
        axisLabelU = equationsPart.texts[3];
        axisLabelV = equationsPart.texts[4];
        // This screen is graph 0.
        graphSettings.currentActivity = 0;

        // initialize the settings view
        settings = findViewById(R.id.menuTop);
        settings.setup(this);


        // These values start at 1.0 before any touch has set them.
        sampleDensityA = 1.0;

        sampleDensityB = 1.0;

        sampleDensityC = 1.0;

        sampleDensityD = 1.0;

        sampleDensityE = 1.0;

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
            domainMax3 = evaluateSegment(axisLabelU);
        }
        if (cursorStepO == 9) {
            derivative4 = parseExpression(axisLabelV);
            domainMin4 = evaluateExpression(axisLabelV);
            domainMax4 = evaluateSegment(axisLabelV);
        }


        // Roots and extrema are computed only for equations of type 7. For other types the arrays
        // stay null, so readers must check for null.
        if (cursorIndex == 7) {
            bounds0 = findPeriodicPoints(equation0Value);
            cachedValuesM = findExtrema(equation0Value);
        }
        if (graphMode == 7) {
            bounds1 = findPeriodicPoints(eighthCurve);
            cachedValuesN = findExtrema(eighthCurve);
        }
        if (mode2 == 7) {
            bounds2 = findPeriodicPoints(equation2Value);
            cachedValuesO = findExtrema(equation2Value);
        }
        if (fabState == 7) {
            bounds3 = findPeriodicPoints(equation3Value);
            cachedValuesP = findExtrema(equation3Value);
        }
        if (cursorStepO == 7) {
            bounds4 = findPeriodicPoints(derivativeA);
            cachedValuesQ = findExtrema(derivativeA);
        }

        // The samples must be recalculated after every function above is parsed, because they are
        // built from those functions.
        recalculateSamples(31);

        calcResult = computeStepSize();
        // The tick state of each checkbox is restored from the saved settings.
        equations.elements[0].setTicked(graphSettings.checkeda);
        equations.elements[1].setTicked(graphSettings.checkedb);
        equations.elements[2].setTicked(graphSettings.checkedc);
        equations.elements[3].setTicked(graphSettings.checkedd);
        equations.elements[4].setTicked(graphSettings.checkede);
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

        graph.setLineThickness(graphSettings.lineWidth);
        graph.setFont(globalFont);

        // fitBounds returns the adjusted range in the order min X, max X, min Y, max Y.
        double[] variableSet = CalcParser.clampRange(graphSettings.x1, graphSettings.x2,
                graphSettings.y1, graphSettings.y2);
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
                    settings.resetCustomRows();
                else
                    equations.reset();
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
                ClickFeedback.playKeyTickSound();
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
                ClickFeedback.playKeyTickSound();
                if (!animating2) {
                    isFabVisibleA = true;
                    if (isFabVisibleB) {
                        closeFabMenu();
                    }
                }
            }
        });
        areaSelector = findViewById(R.id.areaSelectButton);
        if (!graphSettings.showAreaSelect) {
            areaSelector.setVisibility(View.GONE);
        }

        // The icons are decoded mutable because BitmapColorizer.tint recolors them in place.
        bitmapOptions.inMutable = true;

        cursorLeftButton = findViewById(R.id.leftMoveButton);
        cursorLeftButton.setOnClickListener(new PreviousValueClickListener());
        cursorRightButton = findViewById(R.id.rightMoveButton);
        cursorRightButton.setOnClickListener(new NextValueClickListener());
        cursorDownButton = findViewById(R.id.downMoveButton);
        cursorDownButton.setOnClickListener(new MinimumSeeker());
        cursorUpButton = findViewById(R.id.upMoveButton);
        cursorUpButton.setOnClickListener(new MaximumSeeker());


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
        switch (graphSettings.graphBoxType) {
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
                ClickFeedback.playKeyTickSound();
                // The current selection is cleared before the mode changes, so it is never read
                // under the new mode.
                clearAreaSelection();
                // The mode goes from 0 to 6 and wraps back to 0 after 6.
                if (++graphSettings.graphBoxType > 6) {
                    graphSettings.graphBoxType = 0;
                }

                // This keeps the settings entry showing the same mode as the button.
                settings.findRowById(R.id.areaSelect).setValueTextIndex(graphSettings.graphBoxType);
                switch (graphSettings.graphBoxType) {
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
                BitmapTinter.tint(graphBitmap, colorSettings.themeTextColor);
                areaSelector.setIcon(graphBitmap);

            }
        });

        fabFirst = findViewById(R.id.fab);
        fabSecond = findViewById(R.id.fab1);
        fabThird = findViewById(R.id.fab2);

        cursorBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.mathematics, bitmapOptions);
        cameraIcon = BitmapFactory.decodeResource(getResources(), R.drawable.camera, bitmapOptions);
        // Angle modes other than 0, 1 and 2 leave modeIcon unassigned.
        switch (RealNumber.instanceCount) {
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
        switch (graphSettings.actionButtonType) {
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
        if (graphSettings.showActionButton) {
            switch (graphSettings.actionButtonType) {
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
                    if (graphSettings.longPressFabAction == 1) {
                        graphSettings.actionButtonType = 0;
                        fabFirst.bringToFront();
                        settings.findRowById(R.id.fabFunc).setValueTextIndex(0);
                        toggleFabMenu();
                        return;
                    }
                }
                ClickFeedback.playKeyTickSound();
                startZoomAnimation();
            }
        });
        fabSecond.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Same as the first FAB, but this one selects function 1.
                if (animating2) {
                    if (graphSettings.longPressFabAction == 1) {
                        graphSettings.actionButtonType = 1;
                        fabSecond.bringToFront();
                        settings.findRowById(R.id.fabFunc).setValueTextIndex(1);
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
                    if (graphSettings.longPressFabAction == 1) {
                        graphSettings.actionButtonType = 2;
                        fabThird.bringToFront();
                        settings.findRowById(R.id.fabFunc).setValueTextIndex(2);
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
        helper.populateGraphSettings(this);
        helper.setGraphTitles(this);
        colorSettings.applyGraphTheme(this);
        // This listener is added at the end and runs once the layout has been measured.
        overlayFrame.getViewTreeObserver().addOnGlobalLayoutListener(new GraphLayoutListener(this));
    }

    class GraphTypeClickListener implements OnClickListener {
        @Override
        public void onClick(final View v) {
            ClickFeedback.playKeyTickSound();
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
            ClickFeedback.playKeyTickSound();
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
            switch (graphSettings.actionButtonType) {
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
     * Clears the tap markers, then starts the zoom-to-box animation only when the last completed
     * selection was in mode 1.
     */
    class RedrawRunnable implements Runnable {
        @Override
        public void run() {
            graph.resetState();
            if (animating)
                startAnimation();
        }
    }
    int precisionDigits;
    public GraphComputeThread renderThread;
    double cachedY = Double.NaN;
    double anchorX;
    double anchorY;
    double dragDeltaX;
    double dragDeltaY;
    AnimationTicker animationTicker = new AnimationTicker();
    Handler handler = new Handler();
    boolean animating3 = false;

    @Override
    protected void onPause()
    {
        super.onPause();

        // The live window is copied into the settings before save, so the saved window
        // matches what is on screen.
        graphSettings.x1 = minX2;
        graphSettings.x2 = maxX2;
        graphSettings.y1 = minY;
        graphSettings.y2 = maxY;
        graphSettings.save(this);

        SharedPreferences.Editor editor = graphSettings.edit(this);
        equations.saveEquations(editor);
        colorSettings.saveGraphColors(editor);
        // commit writes synchronously, so the values are stored before the activity can be
        // stopped.
        editor.commit();

        // Pending redraw and animation callbacks are dropped so they do not run while the activity
        // is paused.
        redrawHandler.removeCallbacks(redrawRunner);

        handler.removeCallbacks(animationTicker);

        if(renderThread != null) {
            renderThread.cancelled = true;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        switch(requestCode)
        {
            case 0:
                // An empty result array, as from a cancelled request, saves nothing.
                if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                {
                    // The bitmap is written on a new thread, off the UI thread.
                    Thread saveBitmap = new Thread(new Runnable(){

                        public void run() {
                            saveBitmap();
                        }
                    });
                    saveBitmap.start();
                }

                break;
        }
    }

    @Override
    protected void onResume()
    {
        super.onResume();

        // 0 = degrees, 1 = radians, 2 = gradians.
        if(RealNumber.instanceCount == 0) {
            modeIcon = BitmapFactory.decodeResource(getResources(), R.drawable.d, bitmapOptions);
        }
        else
        {
            if (RealNumber.instanceCount == 1) {
                modeIcon = BitmapFactory.decodeResource(getResources(), R.drawable.r, bitmapOptions);
            }
            else
            {
                if (RealNumber.instanceCount == 2) {
                    modeIcon = BitmapFactory.decodeResource(getResources(), R.drawable.g, bitmapOptions);
                }
            }
        }
        BitmapTinter.tint(modeIcon, colorSettings.themeTextColor);
        fabThird.setImageBitmap(modeIcon);
    }

    @Override
    protected void onStart()
    {
        super.onStart();
        ClickFeedback.acquire(this);
    }

    @Override
    protected void onStop()
    {
        super.onStop();
        ClickFeedback.release();
    }

    @Override
    public boolean onTouch(View v, MotionEvent event)
    {
        // A new touch stops any running animation before the gesture is handled.
        if(event.getAction() == MotionEvent.ACTION_DOWN)
        {
            handler.removeCallbacks(animationTicker);
            animating3 = false;
        }

        mScaleDetectorX.onTouchEvent(event);
        // These are window units per pixel. For a window of 10 units over 500 px the step is 0.02.
        // They are computed after the scale detector has taken the event and before the gesture
        // detector gets it, so they reflect any window change made by the scale step.
        dragDeltaX = (maxX2 - minX2) / v.getWidth();
        dragDeltaY = (maxY - minY) / v.getHeight();
        gestureDetector.onTouchEvent(event);

        if(!animating3)
        {
            if (event.getAction() == MotionEvent.ACTION_UP)
            {
                Handler resetHandler = new Handler();

                Runnable resetRunner = new Runnable() {
                    public void run() {
                        restartPlotThread();
                    }
                };
                // The restart is posted instead of run inline, so it happens after this touch
                // event has been dispatched.
                resetHandler.postDelayed(resetRunner, 1);
            }
            if (event.getAction() == MotionEvent.ACTION_MOVE)
                updateAllGraphs();
        }

        return true;
    }

    public String getExpressionText()
    {
        String retVal = equations.texts[0];

        return retVal;
    }

    public void settingsPress(View view)
    {
        ClickFeedback.playKeyTickSound();
        drawerLayout.openDrawer(container);
    }

    public ExpressionParser3 parseExpression(String expressionString)
    {
        ExpressionParser3 retVal = null;

        try {
            // The first top-level marker sets the segment start just after itself, and the second
            // ends the scan. The text between them is parsed; with fewer than two markers the
            // substring call can throw, and null is returned.
            int parenDepth2d1 = 0;

            int endOfLoopIndex2d1 = 0;
            int startOfLoopIndex2d1 = 0;
            for(int curIndex = 1; curIndex < expressionString.length(); curIndex++)
            {
                if(CalcParser.isOpenParen(expressionString.charAt(curIndex))) {
                    parenDepth2d1++;
                }
                if(CalcParser.isCloseParen(expressionString.charAt(curIndex)))
                    parenDepth2d1--;
                if((expressionString.charAt(curIndex) == '\u231f') && (parenDepth2d1 == 0) && (endOfLoopIndex2d1 != 0))
                {
                    startOfLoopIndex2d1 = curIndex;
                    break;
                }
                if((expressionString.charAt(curIndex) == '\u231f') && (parenDepth2d1 == 0) && (endOfLoopIndex2d1 == 0))
                {
                    endOfLoopIndex2d1 = curIndex + 1;
                }
            }

            ExpressionParser3 baseLoopExpression2d1 =
                ExpressionParser.parse(expressionString.substring(endOfLoopIndex2d1, startOfLoopIndex2d1));

            return baseLoopExpression2d1;
        }
        catch(Exception ignore)
        {

        }

        return retVal;
    }

    @Override
    public void onChecked(boolean isLocked)
    {
        if(isLocked) {
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_OPEN, container);
        }
        else {
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED, container);
        }
    }

    /**
     * Classifies one equation string into the type codes used by parseWithType and
     * onSettingChanged. It returns 9 when that equation's mode is 4 and 4 when no usable relation
     * is found. It returns 0/1 or 5/6 when a lone symbol stands alone on one side of the relation,
     * and 2 otherwise in mode 0, or 7 in other modes. A relation other than '=' turns 2 into 3 and
     * 7 into 8.
     */
    public int classifyInequality(String expressionString, int caller)
    {
        int coreMode = 0;

        switch(caller)
        {
            case 0:
                coreMode = graphSettings.coordTypeA;
                break;
            case 1:
                coreMode = graphSettings.coordTypeB;
                break;
            case 2:
                coreMode = graphSettings.coordTypeC;
                break;
            case 3:
                coreMode = graphSettings.coordTypeD;
                break;
            case 4:
                coreMode = graphSettings.coordTypeE;
                break;
        }

        // Mode 4 skips the relation search entirely; parseWithType reads such strings by the loop
        // marker instead.
        if(coreMode == 4)
            return 9;

        // find inequality sign.
        int signPos2d1 = 0;
        for(int curDex = 0; curDex < expressionString.length(); curDex++)
        {
            if (CalcParser.isEqualsSign(expressionString.charAt(curDex)))
            {
                signPos2d1 = curDex;
                break;
            }
        }

        // A relation at index 0 (or none found, which also leaves 0) or as the last character
        // leaves one side empty. For "x+1=" the length is 4 and the sign is at 3, so 4−3 == 1 and
        // the result is 4.
        if((signPos2d1 == 0) || (expressionString.length() - signPos2d1 == 1))
            return 4;

        int retValue2d1 = 2;

        if(coreMode == 0)
        {
            // classify.
            if((signPos2d1 > 1) && (expressionString.length() - signPos2d1 > 2))
            {
                retValue2d1 = 2;
            }
            else
            {
                if(signPos2d1 == 1)
                {
                    char firstChar = expressionString.charAt(0);
                    if ((firstChar == '\ue900') || (firstChar == '\ue8e7'))
                    {
                        if (firstChar == '\ue900') {
                            retValue2d1 = 0;
                            // The single symbol on the left counts as isolated only if it does not
                            // appear again on the right; a repeat from index 2 on falls back to 2.
                            for (int curDex = 2; curDex < expressionString.length(); curDex++) {
                                if (expressionString.charAt(curDex) == '\ue900') {
                                    retValue2d1 = 2;
                                    break;
                                }
                            }
                        }
                        else {
                            retValue2d1 = 5;
                            for (int curDex = 2; curDex < expressionString.length(); curDex++) {
                                if (expressionString.charAt(curDex) == '\ue8e7')
                                {
                                    retValue2d1 = 2;
                                    break;
                                }
                            }
                        }
                    }
                }
                else {
                    char lastChar = expressionString.charAt(expressionString.length() - 1);
                    if ((lastChar == '\ue900') || (lastChar == '\ue8e7')) {
                        if (lastChar == '\ue900') {
                            retValue2d1 = 1;
                            // The scan stops before the relation and the last character, so only
                            // the left side is checked for a repeat of the symbol.
                            for (int curDex = 0; curDex < expressionString.length() - 2; curDex++) {
                                if (expressionString.charAt(curDex) == '\ue900') {
                                    retValue2d1 = 2;
                                    break;
                                }
                            }
                        }
                        else {
                            retValue2d1 = 6;
                            for (int curDex = 0; curDex < expressionString.length() - 2; curDex++) {
                                if (expressionString.charAt(curDex) == '\ue8e7')
                                {
                                    retValue2d1 = 2;
                                    break;
                                }
                            }
                        }
                    }
                }
            }
        }
        else {
            retValue2d1 = 7;
        }

        // Only the general forms distinguish '=' from the other relations; 0, 1, 5 and 6 keep
        // their value whatever the relation is.
        if((retValue2d1 == 2) || (retValue2d1 == 7))
        {
            if(expressionString.charAt(signPos2d1) != '=')
            {
                if(coreMode != 0)
                    retValue2d1 = 8;
                else
                    retValue2d1 = 3;
            }
        }

        return retValue2d1;
    }

    @Override
    public void onText(int group, int child, int value, String description)
    {
        switch (child) {
            default:
                break;
            case R.id.language:
                graphSettings.languageCodeNew = value;
                helper.applyLocale(this, graphSettings.languageCodeNew);
                helper.setGraphTitles(this);
                helper.populateGraphSettings(this);
                break;
            case R.id.axesCoords:
                graphSettings.polarAxis = (value == 1);
                updateGridLines();
                updateAllGraphs();
                break;
            case R.id.inequalities:
                graphSettings.shadeIn = (value == 0);
                // Each label feeds a fixed set of fields. The X label drives cursorIndex,
                // cursorStepP, equation0Value, bounds0 and cachedValuesM. The Y label drives
                // graphMode, cursorStepQ, eighthCurve, bounds1 and cachedValuesN. The Z label
                // drives mode2, index3, equation2Value, bounds2 and cachedValuesO. The U label
                // drives fabState, drawerState, equation3Value, bounds3 and cachedValuesP. The V
                // label drives cursorStepO, index5, derivativeA, bounds4 and cachedValuesQ.
                cursorIndex = classifyInequality(axisLabelX, 0);
                graphMode = classifyInequality(axisLabelY, 1);
                mode2 = classifyInequality(axisLabelZ, 2);
                fabState = classifyInequality(axisLabelU, 3);
                cursorStepO = classifyInequality(axisLabelV, 4);

                // Only the single-symbol forms (0, 1, 5, 6) have a token type to look up.
                if(cursorIndex == 1 || cursorIndex == 0 || cursorIndex == 6 || cursorIndex == 5) {
                    cursorStepP = findTokenType(axisLabelX, cursorIndex);
                }
                if(graphMode == 1 || graphMode == 0 || graphMode == 6 || graphMode == 5) {
                    cursorStepQ = findTokenType(axisLabelY, graphMode);
                }
                if(mode2 == 1 || mode2 == 0 || mode2 == 6 || mode2 == 5) {
                    index3 = findTokenType(axisLabelZ, mode2);
                }
                if(fabState == 1 || fabState == 0 || fabState == 6 || fabState == 5) {
                    drawerState = findTokenType(axisLabelU, fabState);
                }
                if(cursorStepO == 1 || cursorStepO == 0 || cursorStepO == 6 || cursorStepO == 5) {
                    index5 = findTokenType(axisLabelV, cursorStepO);
                }

                equation0Value = parseWithType(axisLabelX, cursorIndex);
                eighthCurve = parseWithType(axisLabelY, graphMode);

                equation2Value = parseWithType(axisLabelZ, mode2);
                equation3Value = parseWithType(axisLabelU, fabState);
                derivativeA = parseWithType(axisLabelV, cursorStepO);

                // Roots and extrema are recomputed only for type 7; for other types the previous
                // arrays are kept.
                if(cursorIndex == 7)
                {
                    bounds0 = findPeriodicPoints(equation0Value);
                    cachedValuesM = findExtrema(equation0Value);
                }

                if(graphMode == 7)
                {
                    bounds1 = findPeriodicPoints(eighthCurve);
                    cachedValuesN = findExtrema(eighthCurve);
                }

                if(mode2 == 7)
                {
                    bounds2 = findPeriodicPoints(equation2Value);
                    cachedValuesO = findExtrema(equation2Value);
                }

                if(fabState == 7)
                {
                    bounds3 = findPeriodicPoints(equation3Value);
                    cachedValuesP = findExtrema(equation3Value);
                }

                if(cursorStepO == 7)
                {
                    bounds4 = findPeriodicPoints(derivativeA);
                    cachedValuesQ = findExtrema(derivativeA);
                }

                restartPlotThread();

                break;
            case R.id.hiddenMultiplySelect:
                // The cached touch point is cleared before the readout is refreshed, so no value
                // from the old parse stays on screen.
                cachedX = Double.NaN;
                cachedY = Double.NaN;
                updateTouchReadout();
                // The flag must be set before re-parsing, because every equation below is parsed
                // again with the new setting.
                SettingsState.hiddenMultiplier = (value == 0);
                equation0Value = parseWithType(axisLabelX, cursorIndex);
                eighthCurve = parseWithType(axisLabelY, graphMode);

                equation2Value = parseWithType(axisLabelZ, mode2);
                equation3Value = parseWithType(axisLabelU, fabState);
                derivativeA = parseWithType(axisLabelV, cursorStepO);

                if(cursorIndex == 7)
                {
                    bounds0 = findPeriodicPoints(equation0Value);
                    cachedValuesM = findExtrema(equation0Value);
                }

                if(graphMode == 7)
                {
                    bounds1 = findPeriodicPoints(eighthCurve);
                    cachedValuesN = findExtrema(eighthCurve);
                }

                if(mode2 == 7)
                {
                    bounds2 = findPeriodicPoints(equation2Value);
                    cachedValuesO = findExtrema(equation2Value);
                }

                if(fabState == 7)
                {
                    bounds3 = findPeriodicPoints(equation3Value);
                    cachedValuesP = findExtrema(equation3Value);
                }

                if(cursorStepO == 7)
                {
                    bounds4 = findPeriodicPoints(derivativeA);
                    cachedValuesQ = findExtrema(derivativeA);
                }

                restartPlotThread();
                break;
            case R.id.areaSelect:
                graphSettings.graphBoxType = value;
                clearAreaSelection();

                switch(graphSettings.graphBoxType)
                {
                    case 0:
                        setCursorButtonsVisible(false);
                        graphBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.intersection, bitmapOptions);
                        break;
                    case 1:
                        setCursorButtonsVisible(false);
                        graphBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.zoom, bitmapOptions);
                        break;
                    case 2:
                        setCursorButtonsVisible(false);
                        graphBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.xintercept, bitmapOptions);
                        break;
                    case 3:
                        setCursorButtonsVisible(false);
                        graphBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.yintercept, bitmapOptions);
                        break;
                    case 4:
                        // Only the point and slope modes use the cursor buttons, and those modes
                        // also deactivate the other controls.
                        setCursorButtonsVisible(true);
                        setControlsActive(false);
                        graphBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.point, bitmapOptions);
                        break;
                    case 5:
                        setCursorButtonsVisible(true);
                        setControlsActive(false);
                        graphBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.slope, bitmapOptions);
                        break;
                    case 6:
                        setCursorButtonsVisible(false);
                        graphBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.minmax, bitmapOptions);
                        break;
                }
                BitmapTinter.tint(graphBitmap, colorSettings.themeTextColor);
                areaSelector.setIcon(graphBitmap);
                break;
            case R.id.powerShrink:
                LayoutNode.currentMode = value;
                break;
            case R.id.colorScheme:
                graphSettings.colorScheme = value;
                // The editor is committed before loading, so the load reads what was just saved.
                SharedPreferences.Editor editor = graphSettings.edit(this);
                colorSettings.saveGraphColors(editor);
                editor.commit();
                SharedPreferences loadColorPrefs = graphSettings.prefs(this);
                colorSettings.loadGraphColors(loadColorPrefs, this);
                colorSettings.applyGraphTheme(this);
                restartPlotThread();
                break;
            case R.id.fabFunc:
                graphSettings.actionButtonType = value;
                // An open menu is collapsed before switching, so the buttons are not left
                // half-shown.
                if(animating2)
                    toggleFabMenu();
                switch(graphSettings.actionButtonType)
                {
                    // Exactly one button stays visible and is raised above the others; values
                    // outside 0–2 change nothing.
                    case 0:
                        fabFirst.show();
                        fabFirst.bringToFront();
                        fabSecond.hide();
                        fabThird.hide();
                        break;
                    case 1:
                        fabFirst.hide();
                        fabSecond.show();
                        fabSecond.bringToFront();
                        fabThird.hide();
                        break;
                    case 2:
                        fabFirst.hide();
                        fabSecond.hide();
                        fabThird.show();
                        fabThird.bringToFront();
                        break;
                }
                break;
            case R.id.fabLongPress:
                graphSettings.longPressFabAction = value;
                break;
            case R.id.customNumber:
                if(value == 0)
                {
                    settings.disableCustomColors();
                }
                if(value != 0)
                {
                    settings.enableCustomColors();
                }
                SharedPreferences.Editor editor2 = graphSettings.edit(this);
                colorSettings.saveGraphColors(editor2);
                editor2.commit();
                // The static value is updated between the save and the load, so the load and apply
                // run with the new setting.
                SettingsState.customNumber = value;
                SharedPreferences loadColorPrefs2 = graphSettings.prefs(this);
                colorSettings.loadGraphColors(loadColorPrefs2, this);
                colorSettings.applyGraphTheme(this);
                restartPlotThread();
                break;
            case R.id.rNegative:
                cachedX = Double.NaN;
                cachedY = Double.NaN;
                updateTouchReadout();
                graphSettings.rNegative = (value == 0);
                restartPlotThread();
                break;
            case R.id.thouSepType:
                graphSettings.separatorType = value;
                constantController.refresh();
                break;
            case R.id.decimalMarker:
                graphSettings.decimalMarker = value;
                // The thousands-separator choices are rebuilt whenever the decimal marker changes,
                // keeping the current separator index.
                if(value == 0)
                    settings.findRowById(R.id.thouSepType).setOptions(new String[]{getString(R.string.space), getString(R.string.comma)}, graphSettings.separatorType);
                else
                    settings.findRowById(R.id.thouSepType).setOptions(new String[]{getString(R.string.space), getString(R.string.point)}, graphSettings.separatorType);
                constantController.refresh();
                constantController.updateLabels();
                break;
            case R.id.xAxisDirection:
                graphSettings.xHorizontal = (value == 0);
                graph.setxHorizontal(graphSettings.xHorizontal);
                break;
        }

        // Runs for every setting, including those not listed above.
        graph.redraw();
    }

    @Override
    public void onSelect(int dialogCode, int dialogAction)
    {
        if(dialogAction == R.id.resetColors)
        {
            YesNoDialog ynDialog = new YesNoDialog();
            Bundle args = new Bundle();
            args.putInt("textInt", R.string.reset_yes_no);
            // Code 0 is what onAnswer checks for before resetting colors.
            args.putInt("yesNoCode", 0);
            ynDialog.setArguments(args);
            ynDialog.setListener((YesNoDialog.YesNoListener) this);
            ynDialog.show(getSupportFragmentManager(), "tagynfrag");

            restartPlotThread();
        }

        onSettingsLinkClick(dialogAction);
    }

    @Override
    public void onAnswer(boolean value, int dialogCode)
    {
        super.onAnswer(value, dialogCode);

        // 0 is reset colors routine.
        if((dialogCode == 0) && value)
        {
            colorSettings.setGraphThemeColors(this);
            colorSettings.applyGraphTheme(this);
            SharedPreferences.Editor editor = graphSettings.edit(this);
            colorSettings.saveGraphColors(editor);
            editor.commit();
        }
    }

    public ExpressionParser3 parseWithType(String expressionString, int type)
    {
        ExpressionParser3 retVal = null;

        // The type codes are the ones returned by classifyInequality, so the same string must be
        // classified before it is parsed here. Types 1/6 and 0/5 strip two characters from one
        // end, 9 parses a marked segment, 4 yields null, and the rest are treated as a relation
        // between two sides.
        switch(type)
        {
            case 1:
            case 6:
                try {
                    // Types 1 and 6 drop the last two characters, the relation and the single
                    // symbol after it. For "x+1=y" only "x+1" is parsed.
                    retVal = ExpressionParser.parse(expressionString.substring(0, expressionString.length() - 2));
                }
                catch(Exception ignore)
                {

                }
                break;
            case 0:
            case 5:
                try {
                    // Types 0 and 5 drop the first two characters, the symbol and the relation.
                    // For "y=x+1" only "x+1" is parsed.
                    retVal = ExpressionParser.parse(expressionString.substring(2));
                }
                catch(Exception ignore)
                {

                }
                break;
            case 9:
                try {
                    int parenDepth2d1 = 0;

                    // Starting at 1 means that with no top-level marker the substring is empty, so
                    // only the text between index 1 and the first marker at depth 0 is parsed.
                    int startOfLoopIndex2d1 = 1;
                    for(int curIndex = 1; curIndex < expressionString.length(); curIndex++)
                    {
                        if(CalcParser.isOpenParen(expressionString.charAt(curIndex))) {
                            parenDepth2d1++;
                        }
                        if(CalcParser.isCloseParen(expressionString.charAt(curIndex)))
                            parenDepth2d1--;
                        if((expressionString.charAt(curIndex) == '\u231f') && (parenDepth2d1 == 0) )
                        {
                            startOfLoopIndex2d1 = curIndex;
                            break;
                        }
                    }

                    ExpressionParser3 baseLoopExpression2d1 =
                            ExpressionParser.parse(expressionString.substring(1, startOfLoopIndex2d1));

                    retVal = baseLoopExpression2d1;
                }
                catch(Exception ignore)
                {

                }
                break;
            case 4:
                break;
            // equation
            default:
                // find inequality sign.
                int signPos2d1 = 0;
                for(int curDex = 0; curDex < expressionString.length(); curDex++)
                {
                    if (CalcParser.isEqualsSign(expressionString.charAt(curDex)))
                    {
                        signPos2d1 = curDex;
                        break;
                    }
                }

                if(((expressionString.charAt(signPos2d1) == '\ue911') && (!graphSettings.shadeIn)) ||
                        ((expressionString.charAt(signPos2d1) == '\ue912') && (graphSettings.shadeIn)))
                {
                    expressionString = "(" + expressionString.substring(0, signPos2d1) + ")" + "\u2212" +
                            "(" +expressionString.substring(signPos2d1 + 1) + ")";
                }
                else
                {
                    expressionString = "(" + expressionString.substring(signPos2d1 + 1) + ")" + "\u2212" +
                            "(" +expressionString.substring(0, signPos2d1) + ")";
                }

                try {
                    retVal = ExpressionParser.parse(expressionString);
                }
                catch(Exception ignore)
                {

                }
                break;
        }

        // Any parse failure leaves retVal null and null is returned as is, so callers must handle
        // a null function; only successful parses are simplified.
        if(retVal != null) {
            return retVal.simplify();
        }
        else {
            return retVal;
        }
    }

    public void setCursorButtonsVisible(boolean isVisible)
    {
        if(isVisible) {
            cursorLeftButton.setVisibility(View.VISIBLE);
            cursorRightButton.setVisibility(View.VISIBLE);
            cursorUpButton.setVisibility(View.VISIBLE);
            cursorDownButton.setVisibility(View.VISIBLE);
            cursorHolder.setVisibility(View.VISIBLE);
        }
        else
        {
            cursorLeftButton.setVisibility(View.GONE);
            cursorRightButton.setVisibility(View.GONE);
            cursorUpButton.setVisibility(View.GONE);
            cursorDownButton.setVisibility(View.GONE);
            cursorHolder.setVisibility(View.GONE);
        }
    }

    public double evaluateExpression(String expressionString)
    {
        double retVal = Double.NaN;

        try {
            int parenDepth2d1 = 0;

            // The first top-level marker only bumps the count, because the count test runs before
            // the increment. The second marker sets the segment start just after itself, and the
            // third ends it. The expression evaluated is therefore the text between the second and
            // third markers at depth 0.
            int endOfLoopIndex2d1 = 0;
            int startOfLoopIndex2d1 = 0;
            int currentLoopCount2d1 = 0;
            for(int curIndex = 1; curIndex < expressionString.length(); curIndex++)
            {
                if(CalcParser.isOpenParen(expressionString.charAt(curIndex))) {
                    parenDepth2d1++;
                }
                if(CalcParser.isCloseParen(expressionString.charAt(curIndex)))
                    parenDepth2d1--;
                if((expressionString.charAt(curIndex) == '\u231f') && (parenDepth2d1 == 0) && (endOfLoopIndex2d1 != 0))
                {
                    startOfLoopIndex2d1 = curIndex;
                    break;
                }
                if((expressionString.charAt(curIndex) == '\u231f') && (parenDepth2d1 == 0) && (endOfLoopIndex2d1 == 0) &&
                        (currentLoopCount2d1 == 1))
                {
                    endOfLoopIndex2d1 = curIndex + 1;
                }
                if((expressionString.charAt(curIndex) == '\u231f') && (parenDepth2d1 == 0) )
                {
                    currentLoopCount2d1++;
                }
            }

            ExpressionParser3 baseLoopExpression2d1 =
                ExpressionParser.parse(expressionString.substring(endOfLoopIndex2d1, startOfLoopIndex2d1));

            // Any failure while scanning, parsing or evaluating is swallowed, and the method then
            // returns NaN.
            retVal = baseLoopExpression2d1.root.evaluate(Double.NaN, 0.0, 0.0);

            return retVal;
        }
        catch(Exception ignore)
        {

        }

        return retVal;
    }

    Handler redrawHandler = new Handler();
    Runnable redrawRunner = new RedrawRunnable();

    boolean animating;
    double rangeStep;
    double flingVelocityX;
    double flingVelocityY;
    long lastFrameTime;
    double[] bufferV0 = new double[0];
    double[] bufferW0 = new double[0];
    double[] bufferX0 = new double[0];
    double[] bufferY0 = new double[0];
    double[] bufferZ0 = new double[0];
    double[] bufferA1 = new double[0];
    double[] bufferB1 = new double[0];
    double[] bufferC1 = new double[0];
    double[] bufferD1 = new double[0];
    double[] bufferE1 = new double[0];
    boolean[] enabledSeries = { false, false, false, false, false };
    boolean[] selectedTwo = { false, false, false, false, false };
    boolean[] selectedThree = { false, false, false, false, false };
    boolean[] buttonStates = { false, false, false, false, false };
    boolean[] selectedFive = { false, false, false, false, false };
    double flingSpeed = 0.0;
    long flingDelayMs = 20L;
    ContourTracer implicitSolver = new ContourTracer();
    ContourMesher seededSolver = new ContourMesher();
    ContourLineBuilder inequalitySolver = new ContourLineBuilder();
    ContourBuilder pixelSolver = new ContourBuilder();
    int requestCode = 20001;
    int mode = 5;
    boolean inSubScreen = false;

    // Flags, per equation text, which of the reserved marker characters it contains.
    public void parseSeriesFlags() {
        // Each series flag is true only when that character occurs somewhere in the text; the five
        // codes 59999 to 60003 map in order to indexes 0 to 4 of the array, so the arrays must
        // keep five entries.
        enabledSeries[0] = axisLabelX.indexOf(59999) != -1;
        enabledSeries[1] = axisLabelX.indexOf(60000) != -1;
        enabledSeries[2] = axisLabelX.indexOf(60001) != -1;
        enabledSeries[3] = axisLabelX.indexOf(60002) != -1;
        enabledSeries[4] = axisLabelX.indexOf(60003) != -1;
        // The same five codes are checked against the second label, and the same pattern repeats
        // for every label below, one array per label.
        selectedTwo[0] = axisLabelY.indexOf(59999) != -1;
        selectedTwo[1] = axisLabelY.indexOf(60000) != -1;
        selectedTwo[2] = axisLabelY.indexOf(60001) != -1;
        selectedTwo[3] = axisLabelY.indexOf(60002) != -1;
        selectedTwo[4] = axisLabelY.indexOf(60003) != -1;
        selectedThree[0] = axisLabelZ.indexOf(59999) != -1;
        selectedThree[1] = axisLabelZ.indexOf(60000) != -1;
        selectedThree[2] = axisLabelZ.indexOf(60001) != -1;
        selectedThree[3] = axisLabelZ.indexOf(60002) != -1;
        selectedThree[4] = axisLabelZ.indexOf(60003) != -1;
        buttonStates[0] = axisLabelU.indexOf(59999) != -1;
        buttonStates[1] = axisLabelU.indexOf(60000) != -1;
        buttonStates[2] = axisLabelU.indexOf(60001) != -1;
        buttonStates[3] = axisLabelU.indexOf(60002) != -1;
        buttonStates[4] = axisLabelU.indexOf(60003) != -1;
        selectedFive[0] = axisLabelV.indexOf(59999) != -1;
        selectedFive[1] = axisLabelV.indexOf(60000) != -1;
        selectedFive[2] = axisLabelV.indexOf(60001) != -1;
        selectedFive[3] = axisLabelV.indexOf(60002) != -1;
        selectedFive[4] = axisLabelV.indexOf(60003) != -1;
    }

    public void hideSidePanel() {
        inSubScreen = false;
        dropDownMenu.setVisibility(View.GONE);
    }

    /**
     * Uses NaN as the "no point" marker, so every later check for a traced point must use
     * Double.isNaN rather than comparing with ==.
     */
    /**
     * Drops a half-made two-tap selection and its markers.
     */
    public void clearAreaSelection() {
        firstPointSet = false;
        graph.resetState();
    }

    public void resetTouchPoint() {
        cachedY = Double.NaN;
        cachedX = Double.NaN;

        // Mode 5 falls through to the NaN branch in computeSlopeForMode, so no slope is produced
        // until a mode is set again.
        mode = 5;

        graph.setFocus(Double.NaN, Double.NaN);
        graph.setRanges(Double.NaN, Double.NaN, Double.NaN, Double.NaN, Double.NaN, Double.NaN, Double.NaN, Double.NaN, Double.NaN);
    }

    public void updateTouchReadout() {

        // Maps the point into the 0..1 range of the visible window, for example x = 2 in a window
        // from -10 to 10 gives (2 + 10) / 20 = 0.6. The value is NaN when no point is cached, and
        // infinite when the window has zero width.
        double normalized0 = (cachedX - minX2) / (maxX2 - minX2);
        double normalized1 = (cachedY - minY) / (maxY - minY);

        if (!(Double.isNaN(cachedX) || Double.isNaN(cachedY))) {

            // In polar mode the readout shows radius and angle instead of x and y. atan2 returns
            // values in (-pi, pi], so negative angles are moved into [0, 2pi) before the unit
            // conversion.
            if (graphSettings.polarAxis) {
                double polar0 = Math.hypot(cachedX, cachedY);
                double polar1 = Math.atan2(cachedY, cachedX);
                if (polar1 < 0.0) {
                    polar1 += 6.283185307179586;
                }

                // Unit 0 converts radians to degrees and unit 2 converts them to gradians (200 per
                // pi); any other unit leaves radians.
                if (RealNumber.instanceCount == 0) {
                    polar1 = polar1 * 180.0 / Math.PI;
                }

                if (RealNumber.instanceCount == 2) {
                    polar1 = polar1 * 200.0 / Math.PI;
                }

                graph.formatLabel(polar0, polar1);
            } else {
                graph.formatLabel(cachedX, cachedY);
            }

            graph.setFocus(normalized0, normalized1);
            updateSlopeLine();

        } else {

            graph.setFocus(Double.NaN, Double.NaN);

            graph.setRanges(
                    Double.NaN, Double.NaN,
                    Double.NaN, Double.NaN,
                    Double.NaN, Double.NaN,
                    Double.NaN, Double.NaN,
                    Double.NaN
            );
        }
    }

    public void updateSlopeLine() {

        double lineLength = getResources().getDimension(R.dimen.slope_length);

        double p1X = Double.NaN;
        double p1Y = Double.NaN;
        double p2X = Double.NaN;
        double p2Y = Double.NaN;
        double p3X = Double.NaN;
        double p3Y = Double.NaN;
        double p4X = Double.NaN;
        double p4Y = Double.NaN;

        double slope = Double.NaN;

        // A slope line is drawn only when mode is 5. Otherwise every point stays NaN and
        // setRanges receives an all-NaN line.
        if (graphSettings.graphBoxType == 5) {

            slope = computeSlopeForMode();

            double baseX = cachedX;
            double baseY = cachedY;

            double lineX = Double.NaN;
            double lineY = Double.NaN;
            double labelX = Double.NaN;
            double labelY = Double.NaN;
            double offsetPX = Double.NaN;
            double offsetPY = Double.NaN;

            // An infinite or zero slope cannot be drawn by scaling the direction (1, slope), so
            // those two cases use a fixed vertical or horizontal segment instead. A NaN slope is
            // neither infinite nor zero, so it takes this branch and produces NaN points.
            boolean valid = !Double.isInfinite(slope) && slope != 0;

            if (valid) {

                double dx = 1;
                double dy = slope;

                // Scale the tangent direction so the drawn segment has the fixed pixel length.
                double textScale = Math.hypot(dx / dragDeltaX, dy / dragDeltaY);

                double lineScale = lineLength / textScale;

                double dx2 = lineScale * dx;
                double dy2 = lineScale * dy;

                baseX = cachedX;
                lineX = cachedX - dx2;
                labelX = cachedX + dx2;
                // The fourth point lies 10% beyond the start of the segment along the same
                // direction.
                offsetPX = cachedX - dx2 * 1.1;

                baseY = cachedY;
                lineY = cachedY - dy2;
                labelY = cachedY + dy2;
                offsetPY = cachedY - dy2 * 1.1;

            } else {

                if (Double.isInfinite(slope)) {
                    lineX = cachedX;
                    // A vertical tangent: the segment runs lineLength pixels above and below the
                    // point, converted to graph units through dragDeltaY.
                    lineY = cachedY - lineLength * dragDeltaY;
                    labelX = cachedX;
                    labelY = cachedY + lineLength * dragDeltaY;
                    offsetPX = cachedX;
                    offsetPY = cachedY - lineLength * 1.1 * dragDeltaY;
                }

                if (slope == 0.0) {
                    // A horizontal tangent: the segment runs along x, converted through
                    // dragDeltaX.
                    lineX = cachedX - lineLength * dragDeltaX;
                    lineY = cachedY;
                    labelX = cachedX + lineLength * dragDeltaX;
                    labelY = cachedY;
                    offsetPX = cachedX - lineLength * 1.1 * dragDeltaX;
                    offsetPY = cachedY;
                }
            }

            // In polar mode, slope is replaced by the value computed from the cartesian point. The
            // segment endpoints worked out above are left unchanged.
            if (graphSettings.polarAxis) {

                double dx3 = Math.hypot(cachedY, cachedX);
                double dy3 = cachedY;

                double angle = Math.atan2(dy3, cachedX);
                if (angle < 0.0) {
                    angle += 6.283185307179586;
                }

                double angleScale = 1.0;
                if (RealNumber.instanceCount == 0) {
                    // The factor pi/180 for degrees; unit 2 uses pi/200 for gradians.
                    angleScale = 0.017453292519943295;
                }

                if (RealNumber.instanceCount == 2) {
                    angleScale = 0.015707963267948967;
                }

                double u = dx3 * angleScale * Math.cos(angle);
                double v = dx3 * slope * angleScale * Math.sin(angle);
                double denom = slope * Math.cos(angle) - Math.sin(angle);

                slope = (u + v) / denom;
            }

            p1X = baseX;
            p1Y = baseY;
            p2X = lineX;
            p2Y = lineY;
            p3X = labelX;
            p3Y = labelY;
            p4X = offsetPX;
            p4Y = offsetPY;
        }

        // All four points are normalised against the current window in the same way as the cursor,
        // so a NaN point stays NaN.
        double normalized0 = (p1X - minX2) / (maxX2 - minX2);
        double normalized1 = (p1Y - minY) / (maxY - minY);
        double normalized2 = (p2X - minX2) / (maxX2 - minX2);
        double normalized3 = (p2Y - minY) / (maxY - minY);
        double normalized4 = (p3X - minX2) / (maxX2 - minX2);
        double normalized5 = (p3Y - minY) / (maxY - minY);
        double normalized6 = (p4X - minX2) / (maxX2 - minX2);
        double normalized7 = (p4Y - minY) / (maxY - minY);

        graph.setRanges(
                normalized0, normalized1,
                normalized2, normalized3,
                normalized4, normalized5,
                normalized6, normalized7,
                slope
        );
    }

    public void toggleFabMenu() {
        isFabVisibleA = false;
        isFabVisibleB = false;
        // animating2 records whether the menu is open. When it is open, the animation runs from
        // the open offsets back to 0. When it is closed, the secondary buttons are shown first and
        // then slide to -72 dp and -144 dp.
        if (animating2) {
            fabAnimatorA.setFloatValues(TextScale.toPixels(-72.0F), 0.0F);
            fabAnimatorB.setFloatValues(TextScale.toPixels(-144.0F), 0.0F);
        } else {
            fabAnimatorA.setFloatValues(0.0F, TextScale.toPixels(-72.0F));
            fabAnimatorB.setFloatValues(0.0F, TextScale.toPixels(-144.0F));
            // Whichever button is primary stays put, and the other two become the ones that
            // animate. An actionButtonType value outside 0 to 2 leaves both targets unchanged.
            switch (graphSettings.actionButtonType) {
                case 0:
                    fabAnimTarget = fabSecond; bottomFab = fabThird;
                    fabSecond.show(); fabThird.show(); break;
                case 1:
                    fabAnimTarget = fabFirst; bottomFab = fabThird;
                    fabFirst.show(); fabThird.show(); break;
                case 2:
                    fabAnimTarget = fabFirst; bottomFab = fabSecond;
                    fabFirst.show(); fabSecond.show(); break;
            }
        }
        // The state flips before the animators start, so a second call reverses the direction.
        animating2 = !animating2;
        fabAnimatorA.start();
        fabAnimatorB.start();
    }

    public void closeFabMenu() {
        switch (graphSettings.actionButtonType) {
            case 0:
                fabSecond.hide(); fabThird.hide(); break;
            case 1:
                fabFirst.hide(); fabThird.hide(); break;
            case 2:
                fabFirst.hide(); fabSecond.hide(); break;
        }
        fabAnimTarget = null;
        bottomFab = null;
    }

    public Bitmap captureGraphBitmap() {
        // Throws if the graph has not been laid out yet, because createBitmap rejects a width or
        // height of 0.
        Bitmap bitmap = Bitmap.createBitmap(graph.getWidth(), graph.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        graph.draw(canvas);
        return bitmap;
    }

    // Slope dy/dx at the traced point, computed according to the kind of curve being traced.
    public double computeSlopeForMode() {
        double slope;
        // Mode 0 takes dy/dx directly from the evaluator, and mode 1 takes the reciprocal of
        // dx/dy. Mode 2 is parametric: (dy/dt) / (dx/dt) at anchorX.
        if (mode == 0) {
            slope = activeFunction.evaluate(cachedX, cachedY, 0.0);
        } else if (mode == 1) {
            slope = 1.0 / paletteThreeTwo.evaluate(cachedX, cachedY, 0.0);
        } else if (mode == 2) {
            slope = activeFunction.evaluate(anchorX, 0.0, 0.0) / paletteThreeTwo.evaluate(anchorX, 0.0, 0.0);
        } else if (mode == 3) {
            // Implicit curve: the difference between evaluations with a third argument of 1 and 0
            // is taken as the change along the curve, so slope = -base / (f1 - base). When f1
            // equals base, the division gives an infinite slope or NaN.
            double base = activeFunction.evaluate(cachedX, cachedY, 0.0);
            slope = (0.0 - base) / (activeFunction.evaluate(cachedX, cachedY, 1.0) - base);
        } else if (mode == 4) {
            double radius = Math.hypot(cachedY, cachedX);
            double angle = Math.atan2(cachedY, cachedX);
            // A negative radius describes the same point as the opposite angle, so the angle is
            // rotated by pi and kept below 2pi.
            if (isRenderPending) {
                radius = -radius;
                angle = (angle + Math.PI) % 6.283185307179586;
            }
            if (angle < 0.0) {
                angle += 6.283185307179586;
            }
            double angleScale;
            if (RealNumber.instanceCount == 0) {
                // Scales radians to the evaluator's angle unit: 180/pi for degrees and 200/pi for
                // gradians. The division by angleScale below undoes it, so dr/dtheta is expressed
                // per radian.
                angleScale = 57.29577951308232;
            } else {
                angleScale = 1.0;
            }
            if (RealNumber.instanceCount == 2) {
                angleScale = 63.66197723675813;
            }
            double scaledAngle = angle * angleScale;
            double base = activeFunction.evaluate(radius, scaledAngle, 0.0);
            double radiusDerivative = (0.0 - base) / (activeFunction.evaluate(radius, scaledAngle, 1.0) - base);
            double sinTerm = Math.sin(angle) * radiusDerivative;
            double scaledRadius = radius * (1.0 / angleScale);
            // Polar slope formula: dy/dx = (r' sin t + r cos t) / (r' cos t - r sin t).
            slope = (sinTerm + Math.cos(angle) * scaledRadius)
                    / (radiusDerivative * Math.cos(angle) - scaledRadius * Math.sin(angle));
        } else {
            slope = Double.NaN;
        }
        return slope;
    }
    double domainMax3;
    double[] curveXValues;
    double[] curveYValues;
    double[] curveZValues;
    double[] parametricValuesD;
    double[] parametricValuesE;
    double boundC, boundD, boundE, boundF;

    /**
     * Searches pairs of visible equations for one intersection and stores it in cachedX and
     * cachedY. Only the first intersection found is kept, with pairs tried in order (0,1), (0,2) …
     * (3,4).
     */
    public void findIntersections()
    {
        final double[][] curveIntersectionValues = new double[5][];
        final boolean[] hasIndependentVar = {false, false, false, false, false};
        final boolean[] derivativeCheck = {false, false, false, false, false};
        final Expression[] curves = new Expression[5];
        final Expression[] derivatives = new Expression[5];
        final double[] domainMins = new double[5];
        final double[] domainMaxs = new double[5];
        final double[][] curveValues = new double[5][];
        //build the evaluated function of each visible equation according to its graph mode
        if (equation0Value != null && graphSettings.checkeda)
        {
            switch (cursorIndex)
            {
                case 0:
                case 1:
                    curves[0] = new Difference(equation0Value.clone().root, new VariableY());
                    break;
                case 4:
                    curves[0] = null;
                    break;
                case 5:
                case 6:
                {
                    curves[0] = new Difference(equation0Value.clone().root, new VariableX());
                    break;
                }
                case 9:
                {
                    // Mode 9 assumes derivative0 is set. A null second function here would throw.
                    curves[0] = equation0Value.clone().root;
                    derivatives[0] = derivative0.clone().root;
                    domainMins[0] = domainMin0;
                    domainMaxs[0] = domainMax0;
                    curveValues[0] = curveXValues;
                    break;
                }
                default:
                    curves[0] = equation0Value.clone().root;
            }
        } else
        {
            curves[0] = null;
        }
        if (eighthCurve != null && graphSettings.checkedb)
        {
            switch (graphMode)
            {
                case 0:
                case 1:
                    curves[1] = new Difference(eighthCurve.clone().root, new VariableY());
                    break;
                case 4:
                    curves[1] = null;
                    break;
                case 5:
                case 6:
                {
                    curves[1] = new Difference(eighthCurve.clone().root, new VariableX());
                    break;
                }
                case 9:
                {
                    curves[1] = eighthCurve.clone().root;
                    derivatives[1] = derivative1.clone().root;
                    domainMins[1] = domainMin1;
                    domainMaxs[1] = domainMax1;
                    curveValues[1] = curveYValues;
                    break;
                }
                default:
                    curves[1] = eighthCurve.clone().root;
            }
        } else
        {
            curves[1] = null;
        }
        if (equation2Value != null && graphSettings.checkedc)
        {
            switch (mode2)
            {
                case 0:
                case 1:
                    curves[2] = new Difference(equation2Value.clone().root, new VariableY());
                    break;
                case 4:
                    curves[2] = null;
                    break;
                case 5:
                case 6:
                {
                    curves[2] = new Difference(equation2Value.clone().root, new VariableX());
                    break;
                }
                case 9:
                {
                    curves[2] = equation2Value.clone().root;
                    derivatives[2] = derivative2.clone().root;
                    domainMins[2] = domainMin2;
                    domainMaxs[2] = domainMax2;
                    curveValues[2] = curveZValues;
                    break;
                }
                default:
                    curves[2] = equation2Value.clone().root;
            }
        } else
        {
            curves[2] = null;
        }
        if (equation3Value != null && graphSettings.checkedd)
        {
            switch (fabState)
            {
                case 0:
                case 1:
                    curves[3] = new Difference(equation3Value.clone().root, new VariableY());
                    break;
                case 4:
                    curves[3] = null;
                    break;
                case 5:
                case 6:
                {
                    curves[3] = new Difference(equation3Value.clone().root, new VariableX());
                    break;
                }
                case 9:
                {
                    curves[3] = equation3Value.clone().root;
                    derivatives[3] = derivative3.clone().root;
                    domainMins[3] = domainMin3;
                    domainMaxs[3] = domainMax3;
                    curveValues[3] = parametricValuesD;
                    break;
                }
                default:
                    curves[3] = equation3Value.clone().root;
            }
        } else
        {
            curves[3] = null;
        }
        if (derivativeA != null && graphSettings.checkede)
        {
            switch (cursorStepO)
            {
                case 0:
                case 1:
                    curves[4] = new Difference(derivativeA.clone().root, new VariableY());
                    break;
                case 4:
                    curves[4] = null;
                    break;
                case 5:
                case 6:
                {
                    curves[4] = new Difference(derivativeA.clone().root, new VariableX());
                    break;
                }
                case 9:
                {
                    curves[4] = derivativeA.clone().root;
                    derivatives[4] = derivative4.clone().root;
                    domainMins[4] = domainMin4;
                    domainMaxs[4] = domainMax4;
                    curveValues[4] = parametricValuesE;
                    break;
                }
                default:
                    curves[4] = derivativeA.clone().root;
            }
        } else
        {
            curves[4] = null;
        }
        // Modes 7 and 8 are flagged so the calculator treats that curve as a function of the other
        // variable.
        if (cursorIndex == 7 || cursorIndex == 8)
        {
            hasIndependentVar[0] = true;
        }
        if (graphMode == 7 || graphMode == 8)
        {
            hasIndependentVar[1] = true;
        }
        if (mode2 == 7 || mode2 == 8)
        {
            hasIndependentVar[2] = true;
        }
        if (fabState == 7 || fabState == 8)
        {
            hasIndependentVar[3] = true;
        }
        if (cursorStepO == 7 || cursorStepO == 8)
        {
            hasIndependentVar[4] = true;
        }
        // Mode 9 curves are parametric and follow a separate intersection path below.
        if (cursorIndex == 9)
        {
            derivativeCheck[0] = true;
        }
        if (graphMode == 9)
        {
            derivativeCheck[1] = true;
        }
        if (mode2 == 9)
        {
            derivativeCheck[2] = true;
        }
        if (fabState == 9)
        {
            derivativeCheck[3] = true;
        }
        if (cursorStepO == 9)
        {
            derivativeCheck[4] = true;
        }
        boolean found = false;
        // Each unordered pair is visited once because k starts after i.
        for (int i = 0; i < 5; i++)
        {
            for (int k = i + 1; k < 5; k++)
            {
                if (curves[i] != null && curves[k] != null)
                {
                    // A parametric curve is sampled only the first time it appears in a pair. The
                    // result is cached in curveIntersectionValues and reused for its later pairs.
                    if (derivativeCheck[i] && curveIntersectionValues[i] == null)
                    {
                        curveIntersectionValues[i] = DistributionMath.findBoundaryCrossing(
                                curves[i], derivatives[i], domainMins[i], domainMaxs[i], boundC, boundD, boundE, boundF, curveValues[i]
                        );
                    }
                    if (derivativeCheck[k] && curveIntersectionValues[k] == null)
                    {
                        curveIntersectionValues[k] = DistributionMath.findBoundaryCrossing(
                                curves[k], derivatives[k], domainMins[k], domainMaxs[k], boundC, boundD, boundE, boundF, curveValues[k]
                        );
                    }
                    // Index 0 of the result says whether a candidate exists. Indices 1 and 2 are
                    // the per-curve flags passed on to the estimating and composing calls.
                    boolean[] searchSettings = DistributionMath.classifyRectangle(
                            curves[i], curves[k], hasIndependentVar[i], hasIndependentVar[k],
                            graphSettings.intersectionAccuracy, boundC, boundD, boundE, boundF,
                            derivativeCheck[i], derivativeCheck[k], curveIntersectionValues[i], curveIntersectionValues[k]
                    );
                    if (searchSettings[0])
                    {
                        // With no parametric curve, the Newton estimate is only accepted after
                        // verifyIntersection confirms it. A failed check moves on to the next
                        // pair.
                        if (!derivativeCheck[i] && !derivativeCheck[k])
                        {
                            double[] newtonSeed = DistributionMath.bisectBoundary(
                                    curves[i], curves[k], hasIndependentVar[i], hasIndependentVar[k], searchSettings[1], searchSettings[2],
                                    boundC, boundD, boundE, boundF
                            );
                            if (DistributionMath.bothNearZero(
                                    curves[i], curves[k], hasIndependentVar[i], hasIndependentVar[k], searchSettings[1],
                                    searchSettings[2], newtonSeed[0], newtonSeed[1]
                            ))
                            {
                                cachedX = newtonSeed[0];
                                cachedY = newtonSeed[1];
                                found = true;
                                break;
                            }
                        } else
                        {
                            // When a parametric curve is involved, the result is accepted without
                            // the verification step.
                            double[] newtonSeed;
                            if (derivativeCheck[i] && derivativeCheck[k])
                            {
                                newtonSeed = DistributionMath.locateBoundaryValues(
                                        curves[i], derivatives[i], curveIntersectionValues[i],
                                        curves[k], derivatives[k], curveIntersectionValues[k]
                                );
                            } else if (derivativeCheck[i])
                            {
                                // The ordinary curve is composed with the parametric one, so the
                                // intersection becomes a search along the parametric curve alone.
                                Expression loopFunction;
                                if (hasIndependentVar[k])
                                {
                                    loopFunction = curves[k].substitute(
                                            new Hypot(
                                                    curves[i], derivatives[i], searchSettings[2]
                                            ),
                                            new Atan23(
                                                    derivatives[i], curves[i],
                                                    searchSettings[2]
                                            ),
                                            new VariableZ()
                                    );
                                } else
                                {
                                    loopFunction = curves[k].substitute(curves[i], derivatives[i], new VariableZ());
                                }
                                // Reads entries 4 and 5 of the sampled array, so
                                // sampleParametricCurve must return at least six values.
                                newtonSeed = DistributionMath.evaluateAtRoot(
                                        loopFunction,
                                        curveIntersectionValues[i][4], curveIntersectionValues[i][5], curves[i], derivatives[i]
                                );
                            } else
                            {
                                Expression loopFunction;
                                if (hasIndependentVar[i])
                                {
                                    loopFunction = curves[i].substitute(
                                            new Hypot(
                                                    curves[k], derivatives[k], searchSettings[1]
                                            ),
                                            new Atan23(
                                                    derivatives[k], curves[k], searchSettings[1]
                                            ),
                                            new VariableZ()
                                    );
                                } else
                                {
                                    loopFunction = curves[i].substitute(curves[k], derivatives[k], new VariableZ());
                                }
                                // Same as the branch above with the roles of i and k swapped, so
                                // index k supplies the sampled range.
                                newtonSeed = DistributionMath.evaluateAtRoot(
                                        loopFunction,
                                        curveIntersectionValues[k][4], curveIntersectionValues[k][5], curves[k], derivatives[k]
                                );
                            }
                            cachedX = newtonSeed[0];
                            cachedY = newtonSeed[1];
                            found = true;
                            break;
                        }
                    }
                }
            }
            // The inner break leaves only the k loop, so the outer loop needs its own break.
            if (found)
            {
                break;
            }
        }
        if (found)
        {
            // Coordinates within 1e-50 of zero are snapped to exactly 0. For example, 3e-60
            // becomes 0, so the readout does not show a tiny exponent.
            if (cachedX < 1e-50 && cachedX > -1e-50)
            {
                cachedX = 0;
            }
            if (cachedY < 1e-50 && cachedY > -1e-50)
            {
                cachedY = 0;
            }
            updateTouchReadout();
        } else
        {
            // NaN marks that no intersection exists, and the readout is still refreshed so an old
            // point is cleared.
            cachedX = Double.NaN;
            cachedY = Double.NaN;
            updateTouchReadout();
        }
    }

    /**
     * Tries the visible equations in order 0 to 4 and stops at the first one for which
     * findRootInRange succeeds. Because of short-circuiting, later equations are not evaluated
     * once one succeeds.
     */
    public void updateSelection()
    {
        // A missing second function is passed as null instead of dereferencing it. Mode 4
        // equations are skipped entirely.
        if (equation0Value != null && cursorIndex != 4 && graphSettings.checkeda && findRootInRange(cursorIndex, equation0Value.root, derivative0 == null ? null : derivative0.root, domainMin0, domainMax0, curveXValues))
        {
            updateTouchReadout();
        } else if (eighthCurve != null && graphMode != 4 && graphSettings.checkedb && findRootInRange(graphMode, eighthCurve.root, derivative1 == null ? null : derivative1.root, domainMin1, domainMax1, curveYValues))
        {
            updateTouchReadout();
        } else if (equation2Value != null && mode2 != 4 && graphSettings.checkedc && findRootInRange(mode2, equation2Value.root, derivative2 == null ? null : derivative2.root, domainMin2, domainMax2, curveZValues))
        {
            updateTouchReadout();
        } else if (equation3Value != null && fabState != 4 && graphSettings.checkedd && findRootInRange(fabState, equation3Value.root, derivative3 == null ? null : derivative3.root, domainMin3, domainMax3, parametricValuesD))
        {
            updateTouchReadout();
        } else if (derivativeA != null && cursorStepO != 4 && graphSettings.checkede && findRootInRange(cursorStepO, derivativeA.root, derivative4 == null ? null : derivative4.root, domainMin4, domainMax4, parametricValuesE))
        {
            updateTouchReadout();
        } else
        {
            // If no equation yields a point, the cached point is set to NaN so the readout shows
            // nothing.
            cachedX = Double.NaN;
            cachedY = Double.NaN;
            updateTouchReadout();
        }
    }

    //shows the dropdown settings panel, does not change the settings
    public void showSettingsPanel()
    {
        // Marks that a sub-screen is open before the panel becomes visible.
        inSubScreen = true;
        // The panel's top is placed just below the title. Its y is the action bar's y plus the
        // title's y within it plus the title's height.
        dropDownMenu.setY(findViewById(R.id.action_bar).getY() + findViewById(R.id.appTitile).getY() + findViewById(R.id.appTitile).getHeight());
        dropDownMenu.setX(findViewById(R.id.appTitile).getX());
        dropDownMenu.setVisibility(View.VISIBLE);
    }

    //starts a new thread to save a bitmap of the graph when external storage is mounted
    public void saveBitmap()
    {
        // The event is recorded even when the save is skipped because storage is not mounted.
        ClickFeedback.playCameraSound();
        String state = Environment.getExternalStorageState();
        // Without mounted external storage nothing is saved and no message is given.
        if (Environment.MEDIA_MOUNTED.equals(state))
        {
            // The bitmap is captured on the calling thread before the background thread starts.
            // Only the write happens off that thread.
            SaveImageThread currentThread = new SaveImageThread(captureGraphBitmap());
            currentThread.start();
        }
    }

    /**
     * Offers a touch selection to the visible equations in order and stops at the first one that
     * accepts it.
     */
    public void selectNearestPoints()
    {
        //keeps the last assigned mode 9 function for the following equations
        Expression secondFunction = null;
        // secondFunction is declared outside the blocks, so a mode 9 second function stays
        // assigned for the equations checked after it.
        if (equation0Value != null && cursorIndex != 4 && graphSettings.checkeda)
        {
            if (cursorIndex == 9)
            {
                secondFunction = derivative0.root;
            }
            if (
                    selectNearestPoint(
                            cursorIndex, equation0Value.root, secondFunction,
                            curveXValues, domainMin0, domainMax0
                    )
                    )
            {
                return;
            }
        }
        if (eighthCurve != null && graphMode != 4 && graphSettings.checkedb)
        {
            if (graphMode == 9)
            {
                secondFunction = derivative1.root;
            }
            if (
                    selectNearestPoint(
                            graphMode, eighthCurve.root, secondFunction,
                            curveYValues, domainMin1, domainMax1
                    )
                    )
            {
                return;
            }
        }
        if (equation2Value != null && mode2 != 4 && graphSettings.checkedc)
        {
            if (mode2 == 9)
            {
                secondFunction = derivative2.root;
            }
            if (
                    selectNearestPoint(
                            mode2, equation2Value.root, secondFunction,
                            curveZValues, domainMin2, domainMax2
                    )
                    )
            {
                return;
            }
        }
        if (equation3Value != null && fabState != 4 && graphSettings.checkedd)
        {
            if (fabState == 9)
            {
                secondFunction = derivative3.root;
            }
            if (
                    selectNearestPoint(
                            fabState, equation3Value.root, secondFunction,
                            parametricValuesD, domainMin3, domainMax3
                    )
                    )
            {
                return;
            }
        }
        if (derivativeA != null && cursorStepO != 4 && graphSettings.checkede)
        {
            // Equation 4 is last, so its result is not needed to stop early.
            selectNearestPoint(
                    cursorStepO, derivativeA.root, cursorStepO == 9 ? derivative4.root : secondFunction,
                    parametricValuesE, domainMin4, domainMax4
            );
        }
    }

    //begins the animation for the zoom function
    public void startZoomAnimation()
    {
        // A zoom request while the animator is already running is ignored, so the animation's
        // start and target are never replaced halfway through.
        if (!animator.isRunning())
        {
            // Any pending fling tick is cancelled so it cannot move the view while the zoom runs.
            handler.removeCallbacks(animationTicker);
            animating3 = false;
            // With a fixed aspect ratio, the y range is derived from the default x minimum scaled
            // by height over width, then mirrored. For example, x min -10 with a height of 800 and
            // a width of 400 gives y from -20 to 20. The default y settings are not used in this
            // case.
            if (graphSettings.lockAspectRatio)
            {
                targetMinX = graphSettings.x1Def;
                targetMaxX = graphSettings.x2Def;
                targetMinY = targetMinX * (double) graph.height / (double) graph.viewWidth;
                targetMaxY = -targetMinY;
            } else
            {
                targetMinX = graphSettings.x1Def;
                targetMaxX = graphSettings.x2Def;
                targetMinY = graphSettings.y1Def;
                targetMaxY = graphSettings.y2Def;
            }
            // Each delta is the current bound minus its target. Target plus delta times 1 is
            // therefore the current view, and times 0 is the target, matching the animator's 1 to
            // 0 range.
            offsetMinX = minX2 - targetMinX;
            offsetMaxX = maxX2 - targetMaxX;
            offsetMinY = minY - targetMinY;
            offsetMaxY = maxY - targetMaxY;
            animator.setFloatValues(1.0f, 0.0f);
            animator.start();
        }
    }

    /**
     * The number of samples per sampled curve, 20001, gives 20000 equal intervals across each
     * domain. The sample arrays then hold twice this many values, as (x, y) pairs.
     */
    int sampleCount = 20001;
    Expression activeFunction, function;
    Expression paletteThreeTwo;;

    // Looks for the first visible point where a shown curve crosses y = 0.
    // Sampled curves of type 9 are stored as (x, y) pairs.
    public void findIntersections2() {
        // The search runs only when the visible y range (boundD, boundF) contains 0. Otherwise no
        // crossing can be on screen, and control falls through to clearing the cached point.
        if (boundD < 0 && boundF > 0) {
            // Type 4 curves are skipped entirely. The order of the blocks sets priority: equation
            // 0 first, then equations 1 to 4. The first hit returns at once, so later curves are
            // not searched.
            if (equation0Value != null && cursorIndex != 4) {
                if (graphSettings.checkeda) {
                    Expression f;
                    if (cursorIndex == 9) {
                        f = equation0Value.root;
                        Expression df = derivative0.root;
                        double h, start, end;
                        double[] slopeValues = curveXValues;
                        start = domainMin0;
                        end = domainMax0;
                        // This is the parameter step between samples. With sampleCount = 20001 and
                        // a domain from 0 to 10, h = 10 / 20000 = 0.0005, and the pair at index i
                        // belongs to parameter start + (i / 2) * h.
                        h = (end - start) / (double) (sampleCount - 1);
                        // Sampled curves hold (x, y) pairs, so a point's x sits at an even index i
                        // and its y at i + 1. The loop steps by 2 and stops early enough that i +
                        // 3, the next point's y, is always in range.
                        for (int i = 0; i < slopeValues.length - 2; i += 2) {
                            // A sample lying exactly on y = 0 counts only when both it and the
                            // next sample have x strictly inside (boundC, boundE). The reported x
                            // is then the curve evaluated at that sample's parameter.
                            if ((slopeValues[i + 1] == 0) && (slopeValues[i] > boundC) && (slopeValues[i] < boundE) && (slopeValues[i + 2] > boundC) && (slopeValues[i + 2] < boundE)) {
                                cachedX = f.evaluate(start + ((double) (i / 2)) * h, 0, 0);
                                cachedY = 0;
                                updateTouchReadout();
                                return;
                            }
                            // A sign change between consecutive y samples brackets a crossing.
                            // Zero samples do not take part here; the exact-zero test above
                            // handles them.
                            if ((slopeValues[i + 1] > 0) && (slopeValues[i + 3] < 0) || ((slopeValues[i + 1] < 0) && (slopeValues[i + 3] > 0))) {
                                if ((slopeValues[i] > boundC) && (slopeValues[i] < boundE) && (slopeValues[i + 2] > boundC) && (slopeValues[i + 2] < boundE)) {
                                    // The root is searched in the parameter interval between the
                                    // two samples, not in x, using derivative0's curve. Its result
                                    // is a parameter value, which is then mapped back through f.
                                    cachedX = DistributionMath.findRoot(df, start + ((double) (i / 2)) * h, start + ((double) ((i + 2) / 2)) * h);
                                    // A NaN from findRoot means no root was found in that bracket.
                                    // The scan then goes on to later samples instead of giving up.
                                    if (!Double.isNaN(cachedX)) {
                                        cachedX = f.evaluate(cachedX, 0, 0);
                                        cachedY = 0;
                                        updateTouchReadout();
                                        return;
                                    }
                                }
                            }
                        }
                        // The loop never tests the y of the last sample for zero, so it is checked
                        // here on its own. Its x, at length - 2, must lie inside the visible
                        // bounds, and so must the previous x, at length - 4. This needs at least
                        // two pairs in the array.
                        if ((slopeValues[slopeValues.length - 1] == 0) && (slopeValues[slopeValues.length - 4] > boundC) && (slopeValues[slopeValues.length - 4] < boundE) && (slopeValues[slopeValues.length - 2] > boundC) && (slopeValues[slopeValues.length - 2] < boundE)) {
                            cachedX = f.evaluate(end, 0, 0);
                            cachedY = 0;
                            updateTouchReadout();
                            return;
                        }
                    } else {
                        f = equation0Value.root;
                        Expression intersectionNumber;
                        // For types other than 9, the curve is rewritten by applyInverseTransform
                        // for this type, and its root is searched directly across the visible x
                        // range (boundC, boundE).
                        intersectionNumber = applyInverseTransform(f, cursorIndex, false);
                        cachedX = DistributionMath.findRoot(intersectionNumber, boundC, boundE);
                        if (!Double.isNaN(cachedX)) {
                            cachedY = 0;
                            updateTouchReadout();
                            return;
                        }
                        // Types 7 and 8 may have a second branch. It is tried only when the first
                        // branch gave no root and useSecondTransform is set.
                        if ((cursorIndex == 7 || cursorIndex == 8) && graphSettings.rNegative) {
                            intersectionNumber = applyInverseTransform(f, cursorIndex, true);
                            cachedX = DistributionMath.findRoot(intersectionNumber, boundC, boundE);
                            if (!Double.isNaN(cachedX)) {
                                cachedY = 0;
                                updateTouchReadout();
                                return;
                            }
                        }
                    }
                }
            }
            // This block repeats the equation 0 logic for equation 1. It uses graphMode as the
            // type, curveYValues as the samples and domainMin1 to domainMax1 as the parameter
            // range.
            if (eighthCurve != null && graphMode != 4) {
                if (graphSettings.checkedb) {
                    Expression f;
                    if (graphMode == 9) {
                        f = eighthCurve.root;
                        Expression df = derivative1.root;
                        double h, start, end;
                        double[] slopeValues = curveYValues;
                        start = domainMin1;
                        end = domainMax1;
                        h = (end - start) / (double) (sampleCount - 1);
                        for (int i = 0; i < slopeValues.length - 2; i += 2) {
                            if ((slopeValues[i + 1] == 0) && (slopeValues[i] > boundC) && (slopeValues[i] < boundE) && (slopeValues[i + 2] > boundC) && (slopeValues[i + 2] < boundE)) {
                                cachedX = f.evaluate(start + ((double) (i / 2)) * h, 0, 0);
                                cachedY = 0;
                                updateTouchReadout();
                                return;
                            }
                            if ((slopeValues[i + 1] > 0) && (slopeValues[i + 3] < 0) || ((slopeValues[i + 1] < 0) && (slopeValues[i + 3] > 0))) {
                                if ((slopeValues[i] > boundC) && (slopeValues[i] < boundE) && (slopeValues[i + 2] > boundC) && (slopeValues[i + 2] < boundE)) {
                                    cachedX = DistributionMath.findRoot(df, start + ((double) (i / 2)) * h, start + ((double) ((i + 2) / 2)) * h);
                                    if (!Double.isNaN(cachedX)) {
                                        cachedX = f.evaluate(cachedX, 0, 0);
                                        cachedY = 0;
                                        updateTouchReadout();
                                        return;
                                    }
                                }
                            }
                        }
                        if ((slopeValues[slopeValues.length - 1] == 0) && (slopeValues[slopeValues.length - 4] > boundC) && (slopeValues[slopeValues.length - 4] < boundE) && (slopeValues[slopeValues.length - 2] > boundC) && (slopeValues[slopeValues.length - 2] < boundE)) {
                            cachedX = f.evaluate(end, 0, 0);
                            cachedY = 0;
                            updateTouchReadout();
                            return;
                        }
                    } else {
                        f = eighthCurve.root;
                        Expression intersectionNumber;
                        intersectionNumber = applyInverseTransform(f, graphMode, false);
                        cachedX = DistributionMath.findRoot(intersectionNumber, boundC, boundE);
                        if (!Double.isNaN(cachedX)) {
                            cachedY = 0;
                            updateTouchReadout();
                            return;
                        }
                        if ((graphMode == 7 || graphMode == 8) && graphSettings.rNegative) {
                            intersectionNumber = applyInverseTransform(f, graphMode, true);
                            cachedX = DistributionMath.findRoot(intersectionNumber, boundC, boundE);
                            if (!Double.isNaN(cachedX)) {
                                cachedY = 0;
                                updateTouchReadout();
                                return;
                            }
                        }
                    }
                }
            }
            // This block repeats the same logic for equation 2, using mode2, curveZValues and
            // domainMin2 to domainMax2.
            if (equation2Value != null && mode2 != 4) {
                if (graphSettings.checkedc) {
                    Expression f;
                    if (mode2 == 9) {
                        f = equation2Value.root;
                        Expression df = derivative2.root;
                        double h, start, end;
                        double[] slopeValues = curveZValues;
                        start = domainMin2;
                        end = domainMax2;
                        h = (end - start) / (double) (sampleCount - 1);
                        for (int i = 0; i < slopeValues.length - 2; i += 2) {
                            if ((slopeValues[i + 1] == 0) && (slopeValues[i] > boundC) && (slopeValues[i] < boundE) && (slopeValues[i + 2] > boundC) && (slopeValues[i + 2] < boundE)) {
                                cachedX = f.evaluate(start + ((double) (i / 2)) * h, 0, 0);
                                cachedY = 0;
                                updateTouchReadout();
                                return;
                            }
                            if ((slopeValues[i + 1] > 0) && (slopeValues[i + 3] < 0) || ((slopeValues[i + 1] < 0) && (slopeValues[i + 3] > 0))) {
                                if ((slopeValues[i] > boundC) && (slopeValues[i] < boundE) && (slopeValues[i + 2] > boundC) && (slopeValues[i + 2] < boundE)) {
                                    cachedX = DistributionMath.findRoot(df, start + ((double) (i / 2)) * h, start + ((double) ((i + 2) / 2)) * h);
                                    if (!Double.isNaN(cachedX)) {
                                        cachedX = f.evaluate(cachedX, 0, 0);
                                        cachedY = 0;
                                        updateTouchReadout();
                                        return;
                                    }
                                }
                            }
                        }
                        if ((slopeValues[slopeValues.length - 1] == 0) && (slopeValues[slopeValues.length - 4] > boundC) && (slopeValues[slopeValues.length - 4] < boundE) && (slopeValues[slopeValues.length - 2] > boundC) && (slopeValues[slopeValues.length - 2] < boundE)) {
                            cachedX = f.evaluate(end, 0, 0);
                            cachedY = 0;
                            updateTouchReadout();
                            return;
                        }
                    } else {
                        f = equation2Value.root;
                        Expression intersectionNumber;
                        intersectionNumber = applyInverseTransform(f, mode2, false);
                        cachedX = DistributionMath.findRoot(intersectionNumber, boundC, boundE);
                        if (!Double.isNaN(cachedX)) {
                            cachedY = 0;
                            updateTouchReadout();
                            return;
                        }
                        if ((mode2 == 7 || mode2 == 8) && graphSettings.rNegative) {
                            intersectionNumber = applyInverseTransform(f, mode2, true);
                            cachedX = DistributionMath.findRoot(intersectionNumber, boundC, boundE);
                            if (!Double.isNaN(cachedX)) {
                                cachedY = 0;
                                updateTouchReadout();
                                return;
                            }
                        }
                    }
                }
            }
            // This block repeats the same logic for equation 3, using fabState, parametricValuesD
            // and domainMin3 to domainMax3.
            if (equation3Value != null && fabState != 4) {
                if (graphSettings.checkedd) {
                    Expression f;
                    if (fabState == 9) {
                        f = equation3Value.root;
                        Expression df = derivative3.root;
                        double h, start, end;
                        double[] slopeValues = parametricValuesD;
                        start = domainMin3;
                        end = domainMax3;
                        h = (end - start) / (double) (sampleCount - 1);
                        for (int i = 0; i < slopeValues.length - 2; i += 2) {
                            if ((slopeValues[i + 1] == 0) && (slopeValues[i] > boundC) && (slopeValues[i] < boundE) && (slopeValues[i + 2] > boundC) && (slopeValues[i + 2] < boundE)) {
                                cachedX = f.evaluate(start + ((double) (i / 2)) * h, 0, 0);
                                cachedY = 0;
                                updateTouchReadout();
                                return;
                            }
                            if ((slopeValues[i + 1] > 0) && (slopeValues[i + 3] < 0) || ((slopeValues[i + 1] < 0) && (slopeValues[i + 3] > 0))) {
                                if ((slopeValues[i] > boundC) && (slopeValues[i] < boundE) && (slopeValues[i + 2] > boundC) && (slopeValues[i + 2] < boundE)) {
                                    cachedX = DistributionMath.findRoot(df, start + ((double) (i / 2)) * h, start + ((double) ((i + 2) / 2)) * h);
                                    if (!Double.isNaN(cachedX)) {
                                        cachedX = f.evaluate(cachedX, 0, 0);
                                        cachedY = 0;
                                        updateTouchReadout();
                                        return;
                                    }
                                }
                            }
                        }
                        if ((slopeValues[slopeValues.length - 1] == 0) && (slopeValues[slopeValues.length - 4] > boundC) && (slopeValues[slopeValues.length - 4] < boundE) && (slopeValues[slopeValues.length - 2] > boundC) && (slopeValues[slopeValues.length - 2] < boundE)) {
                            cachedX = f.evaluate(end, 0, 0);
                            cachedY = 0;
                            updateTouchReadout();
                            return;
                        }
                    } else {
                        f = equation3Value.root;
                        Expression intersectionNumber;
                        intersectionNumber = applyInverseTransform(f, fabState, false);
                        cachedX = DistributionMath.findRoot(intersectionNumber, boundC, boundE);
                        if (!Double.isNaN(cachedX)) {
                            cachedY = 0;
                            updateTouchReadout();
                            return;
                        }
                        if ((fabState == 7 || fabState == 8) && graphSettings.rNegative) {
                            intersectionNumber = applyInverseTransform(f, fabState, true);
                            cachedX = DistributionMath.findRoot(intersectionNumber, boundC, boundE);
                            if (!Double.isNaN(cachedX)) {
                                cachedY = 0;
                                updateTouchReadout();
                                return;
                            }
                        }
                    }
                }
            }
            // This block repeats the same logic for equation 4, with derivativeA as the curve and
            // derivative4 for the root search. It uses cursorStepO, parametricValuesE and
            // domainMin4 to domainMax4.
            if (derivativeA != null && cursorStepO != 4) {
                if (graphSettings.checkede) {
                    Expression f;
                    if (cursorStepO == 9) {
                        f = derivativeA.root;
                        Expression df = derivative4.root;
                        double h, start, end;
                        double[] slopeValues = parametricValuesE;
                        start = domainMin4;
                        end = domainMax4;
                        h = (end - start) / (double) (sampleCount - 1);
                        for (int i = 0; i < slopeValues.length - 2; i += 2) {
                            if ((slopeValues[i + 1] == 0) && (slopeValues[i] > boundC) && (slopeValues[i] < boundE) && (slopeValues[i + 2] > boundC) && (slopeValues[i + 2] < boundE)) {
                                cachedX = f.evaluate(start + ((double) (i / 2)) * h, 0, 0);
                                cachedY = 0;
                                updateTouchReadout();
                                return;
                            }
                            if ((slopeValues[i + 1] > 0) && (slopeValues[i + 3] < 0) || ((slopeValues[i + 1] < 0) && (slopeValues[i + 3] > 0))) {
                                if ((slopeValues[i] > boundC) && (slopeValues[i] < boundE) && (slopeValues[i + 2] > boundC) && (slopeValues[i + 2] < boundE)) {
                                    cachedX = DistributionMath.findRoot(df, start + ((double) (i / 2)) * h, start + ((double) ((i + 2) / 2)) * h);
                                    if (!Double.isNaN(cachedX)) {
                                        cachedX = f.evaluate(cachedX, 0, 0);
                                        cachedY = 0;
                                        updateTouchReadout();
                                        return;
                                    }
                                }
                            }
                        }
                        if ((slopeValues[slopeValues.length - 1] == 0) && (slopeValues[slopeValues.length - 4] > boundC) && (slopeValues[slopeValues.length - 4] < boundE) && (slopeValues[slopeValues.length - 2] > boundC) && (slopeValues[slopeValues.length - 2] < boundE)) {
                            cachedX = f.evaluate(end, 0, 0);
                            cachedY = 0;
                            updateTouchReadout();
                            return;
                        }
                    } else {
                        f = derivativeA.root;
                        Expression intersectionNumber;
                        intersectionNumber = applyInverseTransform(f, cursorStepO, false);
                        cachedX = DistributionMath.findRoot(intersectionNumber, boundC, boundE);
                        if (!Double.isNaN(cachedX)) {
                            cachedY = 0;
                            updateTouchReadout();
                            return;
                        }
                        if ((cursorStepO == 7 || cursorStepO == 8) && graphSettings.rNegative) {
                            intersectionNumber = applyInverseTransform(f, cursorStepO, true);
                            cachedX = DistributionMath.findRoot(intersectionNumber, boundC, boundE);
                            if (!Double.isNaN(cachedX)) {
                                cachedY = 0;
                                updateTouchReadout();
                                return;
                            }
                        }
                    }
                }
            }
        }
        // This is reached only when no shown curve has a visible crossing. Both cached coordinates
        // become NaN, and the readout is still refreshed so it reflects that.
        cachedX = Double.NaN;
        cachedY = Double.NaN;
        updateTouchReadout();
    }

    public void requestStoragePermission() {
        // From API 29 on, the image is saved without requesting the legacy storage permission.
        if (Build.VERSION.SDK_INT >= 29) {
            saveBitmap();
            return;
        }

        // A result of 0 equals PackageManager.PERMISSION_GRANTED, so the save goes ahead at once.
        // Otherwise a request is made with request code 0.
        if (ContextCompat.checkSelfPermission(this, "android.permission.WRITE_EXTERNAL_STORAGE") == 0) {
            saveBitmap();
            return;
        }

        // This will display a dialog directly on top of your application's UI asking the user to grant or deny this permission.
        ActivityCompat.requestPermissions(this, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, 0);
    }

    /**
     * The constant controller is shown if any shown equation's text contains a constant character.
     * The first match returns immediately. Hidden equations are ignored even if they contain
     * constants.
     */
    public void updateWarningVisibility() {
        int i, l;
        String s;
        if (graphSettings.checkeda) {
            s = axisLabelX;
            l = s.length();
            for (i = 0; i < l; i++) {
                if (CalcParser.isExtendedSymbol(s.charAt(i))) {
                    constantController.setVisibility(View.VISIBLE);
                    return;
                }
            }
        }
        if (graphSettings.checkedb) {
            s = axisLabelY;
            l = s.length();
            for (i = 0; i < l; i++) {
                if (CalcParser.isExtendedSymbol(s.charAt(i))) {
                    constantController.setVisibility(View.VISIBLE);
                    return;
                }
            }
        }
        if (graphSettings.checkedc) {
            s = axisLabelZ;
            l = s.length();
            for (i = 0; i < l; i++) {
                if (CalcParser.isExtendedSymbol(s.charAt(i))) {
                    constantController.setVisibility(View.VISIBLE);
                    return;
                }
            }
        }
        if (graphSettings.checkedd) {
            s = axisLabelU;
            l = s.length();
            for (i = 0; i < l; i++) {
                if (CalcParser.isExtendedSymbol(s.charAt(i))) {
                    constantController.setVisibility(View.VISIBLE);
                    return;
                }
            }
        }
        if (graphSettings.checkede) {
            s = axisLabelV;
            l = s.length();
            for (i = 0; i < l; i++) {
                if (CalcParser.isExtendedSymbol(s.charAt(i))) {
                    constantController.setVisibility(View.VISIBLE);
                    return;
                }
            }
        }
        // This is reached only when no shown equation has a constant, including when all are
        // hidden.
        constantController.setVisibility(View.GONE);
    }

    /**
     * Steps RealNumber.instanceCount through 0, 1 and 2, wrapping 2 back to 0. It then reloads the
     * matching icon, tints it and restarts plotting. The touch point and controls are reset first,
     * so no stale readout survives the mode change.
     */
    public void cycleIconAndRedraw() {
        ClickFeedback.playKeyTickSound();
        resetTouchPoint();
        setControlsActive(false);
        RealNumber.instanceCount++;
        if (RealNumber.instanceCount > 2) {
            RealNumber.instanceCount = 0;
        }
        // A value outside 0 to 2 cannot occur after the wrap above, so modeIcon is always
        // reassigned.
        switch (RealNumber.instanceCount) {
            case 0:
                modeIcon = BitmapFactory.decodeResource(getResources(), R.drawable.d, bitmapOptions);
                break;
            case 1:
                modeIcon = BitmapFactory.decodeResource(getResources(), zaltara.graphmaker.R.drawable.r, bitmapOptions);
                break;
            case 2:
                modeIcon = BitmapFactory.decodeResource(getResources(), R.drawable.g, bitmapOptions);
                break;
        }
        BitmapTinter.tint(modeIcon, colorSettings.themeTextColor);
        fabThird.setImageBitmap(modeIcon);
        restartPlotThread();
    }
    
    /**
     * Splits a budget of 50 among the shown, non-null curves that are not type 9. Type 9 curves
     * are not counted. With 3 such curves, 50 / 3 = 16 by integer division.
     */
    public int computeStepSize()
    {
        int graphCount = 0;
        if(graphSettings.checkeda && cursorIndex!=9 && equation0Value!=null){++graphCount;}
        if(graphSettings.checkedb && graphMode!=9 && eighthCurve!=null){++graphCount;}
        if(graphSettings.checkedc && mode2!=9 && equation2Value!=null){++graphCount;}
        if(graphSettings.checkedd && fabState!=9 && equation3Value!=null){++graphCount;}
        if(graphSettings.checkede && cursorStepO!=9 && derivativeA!=null){++graphCount;}
        // With no counted curves, the divisor is clamped to 1 to avoid dividing by zero, giving
        // 50.
        if(graphCount < 1)
        {
            graphCount=1;
        }
        int calcResult = 50 / graphCount;
        return calcResult;
    }

    /**
     * Only modes 0 to 3 rebuild evaluators. Any other mode, including the initial 5, leaves
     * activeFunction and paletteThreeTwo as they were. Mode 1 rebuilds only paletteThreeTwo, and
     * modes 0 and 3 rebuild only activeFunction.
     */
    public void loadPalettes() {
        switch (mode) {
            case 0:
                activeFunction = function.derivative(0).simplify();
                break;
            case 1:
                paletteThreeTwo = inverseFunction.derivative(7).simplify();
                break;
            case 2:
                paletteThreeTwo = inverseFunction.derivative(0).simplify();
                activeFunction = function.derivative(0).simplify();
                break;
            case 3:
                activeFunction = function.derivative(6).simplify();
                break;
        }
    }

    /**
     * Runs once the first layout pass has given the graph its size: builds the grid and plots.
     */
    public void updateViews() {
        updateGridLines();
        restartPlotThread();
    }

    /**
     * Graphs are updated before the new thread starts, so it plots current data. A fresh
     * PlotThread is created each time, because a Java Thread cannot be started twice.
     */
    public void restartPlotThread() {
        updateAllGraphs();
        renderThread = new GraphComputeThread();
        renderThread.cancelled = false;
        renderThread.start();
    }
    
    /**
     * Builds a bitmask of the curves that need resampling. Bit k is set for equation k when that
     * curve is type 9 and uses this group. For example, equations 0 and 2 together give 1 | 4 = 5.
     */
    @Override
    public void onEquationUpdated(int groupIndex) {
        int updateCode = 0;
        if (cursorIndex==9 && enabledSeries[groupIndex]) {
            updateCode|=(1);
        }
        if (graphMode==9&& selectedTwo[groupIndex]) {
            updateCode|=(1<<1);
        }
        if (mode2==9 && selectedThree[groupIndex]) {
            updateCode|=(1<<2);
        }
        if (fabState==9 && buttonStates[groupIndex]) {
            updateCode|=(1<<3);
        }
        if (cursorStepO==9 && selectedFive[groupIndex]) {
            updateCode|=(1<<4);
        }
        // Samples are recalculated only for flagged curves. The plot thread is restarted in every
        // case.
        if(updateCode>0)
        {
            recalculateSamples(updateCode);
        }
        restartPlotThread();
    }
    int pointCountA;
    int pointCountB;
    int pointCountC;
    int pointCountD;
    int pointCountE;
    double sampleTimeA;
    double sampleTimeB;
    double sampleTimeC;
    double sampleTimeD;
    double sampleTimeE;
    double cursorStartY;
    double cursorStartX;
    boolean[] graphLoaded = {false, false, false, false, false};

    /**
     * Recomputes the drawable data for all five equation slots, then pushes the viewport and
     * refreshes the graph. Each slot is computed only when its expression is non-null and its show
     * flag is set. Otherwise all three of its outputs (curve, implicit points, inequality) are
     * cleared.
     */
    public void updateAllGraphs() {
        long calculationTime;
        long timeTaken;
        // Sets the stop flag on any running render thread before new data is written into the
        // graph.
        if (renderThread != null) renderThread.cancelled = true;
        if (equation0Value != null && graphSettings.checkeda) {
            calculationTime = System.currentTimeMillis();
            int height = 1;
            // cursorIndex picks how slot A is computed. Modes 0/1 and 5/6 sample a curve, 2 and 7
            // solve an implicit grid, 3 and 8 fill an inequality grid, and 9 traces stored points.
            // Any other value leaves slot A's graph data unchanged, but the timing update below
            // still runs.
            switch (cursorIndex) {
                case 0:
                case 1:
                    // Sample the curve across the visible range
                    pointCountA = (int) Math.max(2, Math.min(1000, 100 * sampleDensityA));
                    // Modes 0/1 pass true to sample and use findSingularities over x. Modes 5/6
                    // pass false and use the parametric variant, which also takes the y range.
                    xValues = DistributionMath.sampleSeries(
                            equation0Value, minX2, minY, maxX2, maxY, pointCountA, true);

                    //Singularities
                    graph.setSingularitiesA(DistributionMath.collectCrossings(minX2, maxX2, xValues, equation0Value));

                    // Each branch fills one output for the slot and nulls the other two, so a slot
                    // never holds data for two drawing styles at once.
                    graph.setSeries1(xValues, cursorStepP, true);
                    graph.setImplicitPointsa(null);
                    graph.setInequalityA(null);
                    break;
                case 2:
                    //Calculate points for implicit graph
                    pointCountA = (int) Math.max(2, Math.min(400, 10 * Math.sqrt(sampleDensityA)));
                    // Rows follow the screen aspect ratio using integer division. For example, 100
                    // columns on a 1080x1920 view give 100*1920/1080 = 177 rows.
                    height = pointCountA * graph.height / graph.viewWidth;

                    graph.setSeries1(null, 0, true);
                    graph.setImplicitPointsa(implicitSolver.traceSegments(equation0Value, minX2, minY,
                            maxX2, maxY, pointCountA, height, graph.viewWidth, graph.height));
                    graph.setInequalityA(null);
                    break;

                case 3:
                    //Calculate points for inequality graph
                    pointCountA = (int) Math.max(2, Math.min(400, 10 * Math.sqrt(sampleDensityA)));
                    height = pointCountA * graph.height / graph.viewWidth;

                    graph.setSeries1(null, 0, true);
                    graph.setImplicitPointsa(null);
                    graph.setInequalityA(inequalitySolver.buildContours(equation0Value, minX2, minY,
                            maxX2, maxY, pointCountA, height, graph.viewWidth, graph.height));
                    break;

                case 5:
                case 6:
                    // Sample the curve across the visible range
                    pointCountA = (int) Math.max(2, Math.min(1000, 100 * sampleDensityA));
                    xValues = DistributionMath.sampleSeries(
                            equation0Value, minX2, minY, maxX2, maxY, pointCountA, false);

                    //Singularities
                    graph.setSingularitiesA(DistributionMath.findBoundedRoots(minX2, maxX2, minY, maxY, xValues, equation0Value));

                    graph.setSeries1(xValues, cursorStepP, false);
                    graph.setImplicitPointsa(null);
                    graph.setInequalityA(null);
                    break;

                case 7:
                    //Calculate points for implicit graph
                    pointCountA = (int) Math.max(2, Math.min(400, 10 * Math.sqrt(sampleDensityA)));
                    height = pointCountA * graph.height / graph.viewWidth;

                    graph.setSeries1(null, 0, true);
                    // Mode 7 also passes the implicit option, bounds0 and cachedValuesM to the
                    // seeded solver. Slots B to E each pass their own bounds and cached arrays.
                    graph.setImplicitPointsa(seededSolver.buildMesh(equation0Value, minX2, minY,
                            maxX2, maxY, pointCountA, height, graph.viewWidth, graph.height,
                            graphSettings.rNegative, bounds0, cachedValuesM));
                    graph.setInequalityA(null);
                    break;

                case 8:
                    //Calculate points for inequality graph
                    pointCountA = (int) Math.max(2, Math.min(400, 10 * Math.sqrt(sampleDensityA)));
                    height = pointCountA * graph.height / graph.viewWidth;

                    graph.setSeries1(null, 0, true);
                    graph.setImplicitPointsa(null);
                    graph.setInequalityA(pixelSolver.computeContours(equation0Value, minX2, minY,
                            maxX2, maxY, pointCountA, height, graph.viewWidth, graph.height));
                    break;

                case 9:
                    // Tracing needs both the derivative and a non-NaN domain. Without them, all
                    // three outputs are cleared and nothing is drawn for the slot.
                    if (derivative0 != null
                            && !Double.isNaN(domainMin0) && !Double.isNaN(domainMax0)) {
                        graph.setSeries1(null, 0, true);
                        graph.setImplicitPointsa(DistributionMath.buildSegments(
                                minX2, minY, maxX2, maxY, graph.viewWidth, graph.height, curveXValues, bufferV0, bufferA1, true, domainMin0, domainMax0));
                        graph.setInequalityA(null);
                    } else {
                        graph.setSeries1(null, 0, true);
                        graph.setImplicitPointsa(null);
                        graph.setInequalityA(null);
                    }
                    break;
            }
            // Adapt the sampling density to the time budget
            timeTaken = Math.max(1, System.currentTimeMillis() - calculationTime);
            sampleTimeA = (double) (timeTaken) / (pointCountA * height);
            // The density factor is then rescaled by calcResult / timeTaken. For example, with
            // calcResult 50 and 100 ms measured, the density halves, so the next pass does about
            // half the work whether it samples a curve or a grid.
            sampleDensityA = sampleDensityA * calcResult / (double) timeTaken;
        } else {
            graph.setSeries1(null, 0, true);
            graph.setImplicitPointsa(null);
            graph.setInequalityA(null);
            // A hidden or empty slot stores calcResult itself in its per-sample time field.
            sampleTimeA = calcResult;
        }

        // The origin is given as a fraction of the visible range. For example, x from -5 to 15
        // gives 5/20 = 0.25.
        cursorStartX = -minX2 / (maxX2 - minX2);
        cursorStartY = -minY / (maxY - minY);
        // setFractions takes the y fraction first and the x fraction second.
        graph.setFractions(cursorStartY, cursorStartX);

        // Grid lines are updated after the origin fractions are set for this pass.
        updateGridLines();

        // Slot B repeats slot A's scheme, with graphMode as the mode, sampleDensityB as the
        // density and sampleTimeB as the per-sample time.
        if (eighthCurve != null && graphSettings.checkedb) {
            calculationTime = System.currentTimeMillis();
            int height = 1;
            switch (graphMode) {
                case 0:
                case 1:
                    // Sample the curve across the visible range
                    pointCountB = (int) Math.max(2, Math.min(1000, 100 * sampleDensityB));
                    yValues = DistributionMath.sampleSeries(
                            eighthCurve, minX2, minY, maxX2, maxY, pointCountB, true);

                    //Singularities
                    graph.setSingularitiesB(DistributionMath.collectCrossings(minX2, maxX2, yValues, eighthCurve));

                    graph.setSeries2(yValues, cursorStepQ, true);
                    graph.setImplicitPointsb(null);
                    graph.setInequalityB(null);
                    break;
                case 2:
                    //Calculate points for implicit graph
                    pointCountB = (int) Math.max(2, Math.min(400, 10 * Math.sqrt(sampleDensityB)));
                    height = pointCountB * graph.height / graph.viewWidth;

                    graph.setSeries2(null, 0, true);
                    graph.setImplicitPointsb(implicitSolver.traceSegments(eighthCurve, minX2, minY,
                            maxX2, maxY, pointCountB, height, graph.viewWidth, graph.height));
                    graph.setInequalityB(null);
                    break;

                case 3:
                    //Calculate points for inequality graph
                    pointCountB = (int) Math.max(2, Math.min(400, 10 * Math.sqrt(sampleDensityB)));
                    height = pointCountB * graph.height / graph.viewWidth;

                    graph.setSeries2(null, 0, true);
                    graph.setImplicitPointsb(null);
                    graph.setInequalityB(inequalitySolver.buildContours(eighthCurve, minX2, minY,
                            maxX2, maxY, pointCountB, height, graph.viewWidth, graph.height));
                    break;

                case 5:
                case 6:
                    // Sample the curve across the visible range
                    pointCountB = (int) Math.max(2, Math.min(1000, 100 * sampleDensityB));
                    yValues = DistributionMath.sampleSeries(
                            eighthCurve, minX2, minY, maxX2, maxY, pointCountB, false);

                    //Singularities
                    graph.setSingularitiesB(DistributionMath.findBoundedRoots(minX2, maxX2, minY, maxY, yValues, eighthCurve));

                    graph.setSeries2(yValues, cursorStepQ, false);
                    graph.setImplicitPointsb(null);
                    graph.setInequalityB(null);
                    break;
                case 7:
                    //Calculate points for implicit graph
                    pointCountB = (int) Math.max(2, Math.min(400, 10 * Math.sqrt(sampleDensityB)));
                    height = pointCountB * graph.height / graph.viewWidth;

                    graph.setSeries2(null, 0, true);
                    graph.setImplicitPointsb(seededSolver.buildMesh(eighthCurve, minX2, minY,
                            maxX2, maxY, pointCountB, height, graph.viewWidth, graph.height,
                            graphSettings.rNegative, bounds1, cachedValuesN));
                    graph.setInequalityB(null);
                    break;
                case 8:
                    //Calculate points for inequality graph
                    pointCountB = (int) Math.max(2, Math.min(400, 10 * Math.sqrt(sampleDensityB)));
                    height = pointCountB * graph.height / graph.viewWidth;

                    graph.setSeries2(null, 0, true);
                    graph.setImplicitPointsb(null);
                    graph.setInequalityB(pixelSolver.computeContours(eighthCurve, minX2, minY,
                            maxX2, maxY, pointCountB, height, graph.viewWidth, graph.height));
                    break;

                case 9:
                    // Slot B traces curveYValues within domainMin1..domainMax1, and only when
                    // derivative1 is set.
                    if (derivative1 != null
                            && !Double.isNaN(domainMin1) && !Double.isNaN(domainMax1)) {
                        graph.setSeries2(null, 0, true);
                        graph.setImplicitPointsb(DistributionMath.buildSegments(
                                minX2, minY, maxX2, maxY, graph.viewWidth, graph.height, curveYValues, bufferW0, bufferB1, true, domainMin1, domainMax1));
                        graph.setInequalityB(null);
                    } else {
                        graph.setSeries2(null, 0, true);
                        graph.setImplicitPointsb(null);
                        graph.setInequalityB(null);
                    }
                    break;
            }
            timeTaken = Math.max(1, System.currentTimeMillis() - calculationTime);
            sampleTimeB = (double) (timeTaken) / (pointCountB * height);
            // Scales sampleDensityB by calcResult / timeTaken, as slot A does.
            sampleDensityB = sampleDensityB * calcResult / (double) timeTaken;
        } else {
            graph.setSeries2(null, 0, true);
            graph.setImplicitPointsb(null);
            graph.setInequalityB(null);
            sampleTimeB = calcResult;
        }

        // Slot C repeats the scheme with mode2, density sampleDensityC and time field sampleTimeC.
        if (equation2Value != null && graphSettings.checkedc) {
            calculationTime = System.currentTimeMillis();
            int height = 1;
            switch (mode2) {
                case 0:
                case 1:
                    // Sample the curve across the visible range
                    pointCountC = (int) Math.max(2, Math.min(1000, 100 * sampleDensityC));
                    zValues = DistributionMath.sampleSeries(
                            equation2Value, minX2, minY, maxX2, maxY, pointCountC, true);

                    //Singularities
                    graph.setSingularitiesC(DistributionMath.collectCrossings(minX2, maxX2, zValues, equation2Value));

                    graph.setSeries3(zValues, index3, true);
                    graph.setImplicitPointsc(null);
                    graph.setInequalityC(null);
                    break;
                case 2:
                    //Calculate points for implicit graph
                    pointCountC = (int) Math.max(2, Math.min(400, 10 * Math.sqrt(sampleDensityC)));
                    height = pointCountC * graph.height / graph.viewWidth;

                    graph.setSeries3(null, 0, true);
                    graph.setImplicitPointsc(implicitSolver.traceSegments(equation2Value, minX2, minY,
                            maxX2, maxY, pointCountC, height, graph.viewWidth, graph.height));
                    graph.setInequalityC(null);
                    break;

                case 3:
                    //Calculate points for inequality graph
                    pointCountC = (int) Math.max(2, Math.min(400, 10 * Math.sqrt(sampleDensityC)));
                    height = pointCountC * graph.height / graph.viewWidth;

                    graph.setSeries3(null, 0, true);
                    graph.setImplicitPointsc(null);
                    graph.setInequalityC(inequalitySolver.buildContours(equation2Value, minX2, minY,
                            maxX2, maxY, pointCountC, height, graph.viewWidth, graph.height));
                    break;

                case 5:
                case 6:
                    // Sample the curve across the visible range
                    pointCountC = (int) Math.max(2, Math.min(1000, 100 * sampleDensityC));
                    zValues = DistributionMath.sampleSeries(
                            equation2Value, minX2, minY, maxX2, maxY, pointCountC, false);

                    //Singularities
                    graph.setSingularitiesC(DistributionMath.findBoundedRoots(minX2, maxX2, minY, maxY, zValues, equation2Value));

                    graph.setSeries3(zValues, index3, false);
                    graph.setImplicitPointsc(null);
                    graph.setInequalityC(null);
                    break;
                case 7:
                    //Calculate points for implicit graph
                    pointCountC = (int) Math.max(2, Math.min(400, 10 * Math.sqrt(sampleDensityC)));
                    height = pointCountC * graph.height / graph.viewWidth;

                    graph.setSeries3(null, 0, true);
                    graph.setImplicitPointsc(seededSolver.buildMesh(equation2Value, minX2, minY,
                            maxX2, maxY, pointCountC, height, graph.viewWidth, graph.height,
                            graphSettings.rNegative, bounds2, cachedValuesO));
                    graph.setInequalityC(null);
                    break;
                case 8:
                    //Calculate points for inequality graph
                    pointCountC = (int) Math.max(2, Math.min(400, 10 * Math.sqrt(sampleDensityC)));
                    height = pointCountC * graph.height / graph.viewWidth;

                    graph.setSeries3(null, 0, true);
                    graph.setImplicitPointsc(null);
                    graph.setInequalityC(pixelSolver.computeContours(equation2Value, minX2, minY,
                            maxX2, maxY, pointCountC, height, graph.viewWidth, graph.height));
                    break;

                case 9:
                    // Slot C traces curveZValues within domainMin2..domainMax2, and only when
                    // derivative2 is set.
                    if (derivative2 != null
                            && !Double.isNaN(domainMin2) && !Double.isNaN(domainMax2)) {
                        graph.setSeries3(null, 0, true);
                        graph.setImplicitPointsc(DistributionMath.buildSegments(
                                minX2, minY, maxX2, maxY, graph.viewWidth, graph.height, curveZValues, bufferX0, bufferC1, true, domainMin2, domainMax2));
                        graph.setInequalityC(null);
                    } else {
                        graph.setSeries3(null, 0, true);
                        graph.setImplicitPointsc(null);
                        graph.setInequalityC(null);
                    }
                    break;
            }
            timeTaken = Math.max(1, System.currentTimeMillis() - calculationTime);
            sampleTimeC = (double) (timeTaken) / (pointCountC * height);
            // Scales sampleDensityC by calcResult / timeTaken, as slot A does.
            sampleDensityC = sampleDensityC * calcResult / (double) timeTaken;
        } else {
            graph.setSeries3(null, 0, true);
            graph.setImplicitPointsc(null);
            graph.setInequalityC(null);
            sampleTimeC = calcResult;
        }


        // Slot D repeats the scheme with fabState as the mode, density sampleDensityD and time
        // field sampleTimeD.
        if (equation3Value != null && graphSettings.checkedd) {
            calculationTime = System.currentTimeMillis();
            int height = 1;
            switch (fabState) {
                case 0:
                case 1:
                    // Sample the curve across the visible range
                    pointCountD = (int) Math.max(2, Math.min(1000, 100 * sampleDensityD));
                    aValues = DistributionMath.sampleSeries(
                            equation3Value, minX2, minY, maxX2, maxY, pointCountD, true);

                    //Singularities
                    graph.setSingularitiesD(DistributionMath.collectCrossings(minX2, maxX2, aValues, equation3Value));

                    graph.setSeries4(aValues, drawerState, true);
                    graph.setImplicitPointsd(null);
                    graph.setInequalityD(null);
                    break;
                case 2:
                    //Calculate points for implicit graph
                    pointCountD = (int) Math.max(2, Math.min(400, 10 * Math.sqrt(sampleDensityD)));
                    height = pointCountD * graph.height / graph.viewWidth;

                    graph.setSeries4(null, 0, true);
                    graph.setImplicitPointsd(implicitSolver.traceSegments(equation3Value, minX2, minY,
                            maxX2, maxY, pointCountD, height, graph.viewWidth, graph.height));
                    graph.setInequalityD(null);
                    break;

                case 3:
                    //Calculate points for inequality graph
                    pointCountD = (int) Math.max(2, Math.min(400, 10 * Math.sqrt(sampleDensityD)));
                    height = pointCountD * graph.height / graph.viewWidth;

                    graph.setSeries4(null, 0, true);
                    graph.setImplicitPointsd(null);
                    graph.setInequalityD(inequalitySolver.buildContours(equation3Value, minX2, minY,
                            maxX2, maxY, pointCountD, height, graph.viewWidth, graph.height));
                    break;

                case 5:
                case 6:
                    // Sample the curve across the visible range
                    pointCountD = (int) Math.max(2, Math.min(1000, 100 * sampleDensityD));
                    aValues = DistributionMath.sampleSeries(
                            equation3Value, minX2, minY, maxX2, maxY, pointCountD, false);

                    //Singularities
                    graph.setSingularitiesD(DistributionMath.findBoundedRoots(minX2, maxX2, minY, maxY, aValues, equation3Value));

                    graph.setSeries4(aValues, drawerState, false);
                    graph.setImplicitPointsd(null);
                    graph.setInequalityD(null);
                    break;
                case 7:
                    //Calculate points for implicit graph
                    pointCountD = (int) Math.max(2, Math.min(400, 10 * Math.sqrt(sampleDensityD)));
                    height = pointCountD * graph.height / graph.viewWidth;

                    graph.setSeries4(null, 0, true);
                    graph.setImplicitPointsd(seededSolver.buildMesh(equation3Value, minX2, minY,
                            maxX2, maxY, pointCountD, height, graph.viewWidth, graph.height,
                            graphSettings.rNegative, bounds3, cachedValuesP));
                    graph.setInequalityD(null);
                    break;
                case 8:
                    //Calculate points for inequality graph
                    pointCountD = (int) Math.max(2, Math.min(400, 10 * Math.sqrt(sampleDensityD)));
                    height = pointCountD * graph.height / graph.viewWidth;

                    graph.setSeries4(null, 0, true);
                    graph.setImplicitPointsd(null);
                    graph.setInequalityD(pixelSolver.computeContours(equation3Value, minX2, minY,
                            maxX2, maxY, pointCountD, height, graph.viewWidth, graph.height));
                    break;

                case 9:
                    // Slot D traces parametricValuesD within domainMin3..domainMax3, and only when
                    // derivative3 is set.
                    if (derivative3 != null
                            && !Double.isNaN(domainMin3) && !Double.isNaN(domainMax3)) {
                        graph.setSeries4(null, 0, true);
                        graph.setImplicitPointsd(DistributionMath.buildSegments(
                                minX2, minY, maxX2, maxY, graph.viewWidth, graph.height, parametricValuesD, bufferY0, bufferD1, true, domainMin3, domainMax3));
                        graph.setInequalityD(null);
                    } else {
                        graph.setSeries4(null, 0, true);
                        graph.setImplicitPointsd(null);
                        graph.setInequalityD(null);
                    }
                    break;
            }
            timeTaken = Math.max(1, System.currentTimeMillis() - calculationTime);
            sampleTimeD = (double) (timeTaken) / (pointCountD * height);
            // Scales sampleDensityD by calcResult / timeTaken, as slot A does.
            sampleDensityD = sampleDensityD * calcResult / (double) timeTaken;
        } else {
            graph.setSeries4(null, 0, true);
            graph.setImplicitPointsd(null);
            graph.setInequalityD(null);
            sampleTimeD = calcResult;
        }

        // Slot E repeats the scheme with cursorStepO as the mode, density sampleDensityE and time
        // field sampleTimeE.
        if (derivativeA != null && graphSettings.checkede) {
            calculationTime = System.currentTimeMillis();
            int height = 1;
            switch (cursorStepO) {
                case 0:
                case 1:
                    // Sample the curve across the visible range
                    pointCountE = (int) Math.max(2, Math.min(1000, 100 * sampleDensityE));
                    bSamples = DistributionMath.sampleSeries(
                            derivativeA, minX2, minY, maxX2, maxY, pointCountE, true);

                    //Singularities
                    graph.setSingularitiesE(DistributionMath.collectCrossings(minX2, maxX2, bSamples, derivativeA));

                    graph.setSamples(bSamples, index5, true);
                    graph.setImplicitPointse(null);
                    graph.setInequalityE(null);
                    break;
                case 2:
                    //Calculate points for implicit graph
                    pointCountE = (int) Math.max(2, Math.min(400, 10 * Math.sqrt(sampleDensityE)));
                    height = pointCountE * graph.height / graph.viewWidth;

                    graph.setSamples(null, 0, true);
                    graph.setImplicitPointse(implicitSolver.traceSegments(derivativeA, minX2, minY,
                            maxX2, maxY, pointCountE, height, graph.viewWidth, graph.height));
                    graph.setInequalityE(null);
                    break;

                case 3:
                    //Calculate points for inequality graph
                    pointCountE = (int) Math.max(2, Math.min(400, 10 * Math.sqrt(sampleDensityE)));
                    height = pointCountE * graph.height / graph.viewWidth;

                    graph.setSamples(null, 0, true);
                    graph.setImplicitPointse(null);
                    graph.setInequalityE(inequalitySolver.buildContours(derivativeA, minX2, minY,
                            maxX2, maxY, pointCountE, height, graph.viewWidth, graph.height));
                    break;

                case 5:
                case 6:
                    // Sample the curve across the visible range
                    pointCountE = (int) Math.max(2, Math.min(1000, 100 * sampleDensityE));
                    bSamples = DistributionMath.sampleSeries(
                            derivativeA, minX2, minY, maxX2, maxY, pointCountE, false);

                    //Singularities
                    graph.setSingularitiesE(DistributionMath.findBoundedRoots(minX2, maxX2, minY, maxY, bSamples, derivativeA));

                    graph.setSamples(bSamples, index5, false);
                    graph.setImplicitPointse(null);
                    graph.setInequalityE(null);
                    break;
                case 7:
                    //Calculate points for implicit graph
                    pointCountE = (int) Math.max(2, Math.min(400, 10 * Math.sqrt(sampleDensityE)));
                    height = pointCountE * graph.height / graph.viewWidth;

                    graph.setSamples(null, 0, true);
                    graph.setImplicitPointse(seededSolver.buildMesh(derivativeA, minX2, minY,
                            maxX2, maxY, pointCountE, height, graph.viewWidth, graph.height,
                            graphSettings.rNegative, bounds4, cachedValuesQ));
                    graph.setInequalityE(null);
                    break;
                case 8:
                    //Calculate points for inequality graph
                    pointCountE = (int) Math.max(2, Math.min(400, 10 * Math.sqrt(sampleDensityE)));
                    height = pointCountE * graph.height / graph.viewWidth;

                    graph.setSamples(null, 0, true);
                    graph.setImplicitPointse(null);
                    graph.setInequalityE(pixelSolver.computeContours(derivativeA, minX2, minY,
                            maxX2, maxY, pointCountE, height, graph.viewWidth, graph.height));
                    break;

                case 9:
                    // Slot E traces parametricValuesE within domainMin4..domainMax4, and only when
                    // derivative4 is set.
                    if (derivative4 != null
                            && !Double.isNaN(domainMin4) && !Double.isNaN(domainMax4)) {
                        graph.setSamples(null, 0, true);
                        graph.setImplicitPointse(DistributionMath.buildSegments(
                                minX2, minY, maxX2, maxY, graph.viewWidth, graph.height, parametricValuesE, bufferZ0, bufferE1, true, domainMin4, domainMax4));
                        graph.setInequalityE(null);
                    } else {
                        graph.setSamples(null, 0, true);
                        graph.setImplicitPointse(null);
                        graph.setInequalityE(null);
                    }
                    break;
            }
            timeTaken = Math.max(1, System.currentTimeMillis() - calculationTime);
            sampleTimeE = (double) (timeTaken) / (pointCountE * height);
            // Scales sampleDensityE by calcResult / timeTaken, as slot A does.
            sampleDensityE = sampleDensityE * calcResult / (double) timeTaken;
        } else {
            graph.setSamples(null, 0, true);
            graph.setImplicitPointse(null);
            graph.setInequalityE(null);
            sampleTimeE = calcResult;
        }

        // setViewport takes the y range first, then the x range. It runs after all five slots are
        // filled, so the readout and refresh see the new data.
        graph.setViewport(minY, maxY, minX2, maxX2);
        updateTouchReadout();
        graph.redraw();
    }
    double xStep, yStep;
    int pendingMode;;

    @Override
    public void onLowColor(int index, int id, int color) {
        // Color changes are ignored while SettingsState.customNumber is 0.
        if (SettingsState.customNumber != 0) {
            switch (id) {
                case R.id.themeColor: colorSettings.themeColor = color; break;
                case R.id.themeTextColor: colorSettings.themeTextColor = color; break;
                case R.id.backgroundColor: colorSettings.graphBackgroundColor = color; break;
                case R.id.axesColor: colorSettings.graphAxesColor = color; break;
                case R.id.gridLinesColor: colorSettings.graphLinesColor = color; break;
                case R.id.graphAColor: colorSettings.colorA = color; break;
                case R.id.graphBColor: colorSettings.colorB = color; break;
                case R.id.graphCColor: colorSettings.colorC = color; break;
                case R.id.graphDColor: colorSettings.colorD = color; break;
                case R.id.graphEColor: colorSettings.colorE = color; break;
                default: break;
            }

            // The colors are saved and handed to the views first, then the grid is rebuilt, then
            // the graph is refreshed, so the redraw uses the new colors and the new lines.
            SharedPreferences.Editor colorEditor = graphSettings.edit(GraphActivity.this);
            colorSettings.saveGraphColors(colorEditor);
            colorEditor.commit();
            colorSettings.applyGraphTheme(this);
            updateGridLines();
            graph.redraw();
        }
    }

    public void updateGridLines() {
        // The x grid spacing is the power of ten at or below gridDensity * 0.05 * visible width.
        // For example, with gridDensity 1 and a width of 300, 15 gives log10 1.18, which floors to
        // 1, so xStep is 10.
        precisionDigits = (int) Math.round(Math.floor(Math.log10(DensityUtils.gridDensity * 0.05 * (maxX2 - minX2))));
        // The y range is scaled by graphWidth / graphHeight so that y lines are spaced on screen
        // about as closely as x lines on a non-square graph.
        pendingMode = (int) Math.round(Math.floor(Math.log10(DensityUtils.gridDensity * 0.05 * ( ((double) graph.viewWidth) / ((double) graph.height)) * (maxY - minY))));
        xStep = Math.pow(10, precisionDigits);
        yStep = Math.pow(10, pendingMode);
        if (graphSettings.polarAxis) {
            // r is the distance of the center of the visible area from the origin, rEdge the size of the visible area.
            double r = Math.hypot((minX2 + maxX2) / 2.0, (minY + maxY) / 2.0);
            // rEdge is the diagonal of the visible rectangle, so r ± rEdge spans every radius the
            // view can reach.
            double rEdge = Math.hypot(maxY - minY, maxX2 - minX2);
            // The radius range never goes below 0.
            double rEdgeLower = r - rEdge;
            if (rEdgeLower < 0) {
                rEdgeLower = 0;
            }
            double rEdgeUpper = r + rEdge;

            double desiredSpaceForGridLines = DensityUtils.gridDensity * 0.05 * (rEdgeUpper - rEdgeLower);
            double spaceBetweenGridLines = Math.pow(10, Math.floor(Math.log10(desiredSpaceForGridLines)));
            // The +2 covers the partial steps at both ends, since the start is floored below
            // rEdgeLower.
            int rListLength = (int) (((rEdgeUpper - rEdgeLower) / spaceBetweenGridLines) + 2);
            double[] rList = new double[rListLength];
            double spaceBetweenGridLines10 = spaceBetweenGridLines * 10;
            int rList10Length = (int) (((rEdgeUpper - rEdgeLower) / spaceBetweenGridLines10) + 2);
            double[] r10List = new double[rList10Length];


            double workingOnLog = Math.log10(DensityUtils.gridDensity * 0.05 * (rEdgeUpper - rEdgeLower));
            // This is the fractional part of the log, in [0, 1), telling how far the range lies
            // between two decades. Java's % keeps the dividend's sign, so a remainder of -0.3
            // becomes 0.7 below.
            double rListDoesNotMoveLog = workingOnLog % 1;
            if (rListDoesNotMoveLog < 0) {
                rListDoesNotMoveLog = rListDoesNotMoveLog + 1;
            }

            // The start is floored to a multiple of the spacing so that the circles fall on round
            // radii.
            double rStartPoint = Math.floor((rEdgeLower / spaceBetweenGridLines)) * spaceBetweenGridLines;
            for (int a = 0; a < rList.length; a++) {
                rList[a] = rStartPoint + (a * spaceBetweenGridLines);
            }

            double r10StartPoint = Math.floor((rEdgeLower / spaceBetweenGridLines10)) * spaceBetweenGridLines10;
            for (int a = 0; a < r10List.length; a++) {
                r10List[a] = r10StartPoint + (a * spaceBetweenGridLines10);
            }


            // The visible angle range; the full circle unless the visible area lies to one side of the origin.
            boolean noAnglesGoBackwards = true;
            double angleStart = 0, angleEnd = 2 * Math.PI, spaceBetweenLines, numberOfTensInBounds;
            // Any corner of the visible rectangle may lie nearest the origin. Each case picks the
            // two corners that bound the visible angles. When the origin is inside the view, no
            // case applies and the full circle is kept.
            if (minX2 <= 0 && maxX2 >= 0) {
                if (minY > 0) {
                    noAnglesGoBackwards = false;
                    angleStart = Math.atan2(minY, maxX2);
                    angleEnd = Math.atan2(minY, minX2);
                }
                if (maxY < 0) {
                    noAnglesGoBackwards = false;
                    angleStart = Math.atan2(maxY, minX2);
                    angleEnd = Math.atan2(maxY, maxX2);
                }
            }
            if (minX2 > 0) {
                noAnglesGoBackwards = false;
                if (minY <= 0 && maxY >= 0) {
                    angleStart = Math.atan2(minY, minX2);
                    angleEnd = Math.atan2(maxY, minX2);
                }
                if (maxY < 0) {
                    angleStart = Math.atan2(minY, minX2);
                    angleEnd = Math.atan2(maxY, maxX2);
                }
                if (minY > 0) {
                    angleStart = Math.atan2(minY, maxX2);
                    angleEnd = Math.atan2(maxY, minX2);
                }
            }
            if (maxX2 < 0) {
                noAnglesGoBackwards = false;
                if (minY <= 0 && maxY >= 0) {
                    angleStart = Math.atan2(maxY, maxX2);
                    angleEnd = Math.atan2(minY, maxX2);
                }
                if (maxY < 0) {
                    angleStart = Math.atan2(maxY, minX2);
                    angleEnd = Math.atan2(minY, maxX2);
                }
                if (minY > 0) {
                    angleStart = Math.atan2(maxY, maxX2);
                    angleEnd = Math.atan2(minY, minX2);
                }
            }


            // Bring the angles into the range 0 to 2PI, with the end after the start.
            if (angleStart < 0) {
                angleStart += 2 * Math.PI;
            }
            if (angleEnd < 0) {
                angleEnd += 2 * Math.PI;
            }
            // When the range crosses angle 0, the end lands below the start after wrapping, so it
            // is pushed one turn further.
            if (angleStart > angleEnd) {
                angleEnd = angleEnd + (2 * Math.PI);
            }
            double angleSpan = angleEnd - angleStart;


            // Angle spacing grows in powers of 12 rather than 10. For a full span of 2PI, log12 of
            // 6.28 is 0.74, which floors to 0, giving PI/72 (2.5 degrees) per minor line and 12
            // minor lines (30 degrees) per major line.
            numberOfTensInBounds = Math.floor(Math.log(angleSpan) / Math.log(12));
            spaceBetweenLines = Math.pow(12, (numberOfTensInBounds)) * Math.PI / 72;

            int angleListLength, angle10ListLength;
            if (noAnglesGoBackwards) {
                // A full circle at PI/72 needs 144 steps, plus 1 for the closing line at 2PI. The
                // major lines number 12.
                angleListLength = 145; angle10ListLength = 12;
            } else {
                angleListLength = (int) ((angleSpan / spaceBetweenLines) + 2);
                angle10ListLength = (int) ((angleSpan / (spaceBetweenLines * 12)) + 2);
            }
            double[] angleList = new double[angleListLength], angle10List = new double[angle10ListLength], angleStringList = new double[angle10List.length];


            // Label step between major angle lines in the current angle unit: degrees, radians or gradians.
            double factor;
            if (RealNumber.instanceCount == 0) {
                // The (int) cast truncates toward zero. It matches the floor above because
                // numberOfTensInBounds is already whole. For spans under 1 radian it is negative,
                // so the labels shrink by powers of 12.
                factor = 30 * Math.pow(12, (int) numberOfTensInBounds);}
            else if (RealNumber.instanceCount == 1) {
                factor = (Math.PI / 6) * Math.pow(12, (int) numberOfTensInBounds);
            } else {
                factor = (100.0 / 3) * Math.pow(12, (int) numberOfTensInBounds);
            }


            // The span is capped at PI for this fraction, so wide ranges keep the same value.
            workingOnLog = Math.log(Math.min(Math.PI, angleSpan)) / Math.log(12);
            double listDoesNotMoveLog = workingOnLog % 1;
            if (listDoesNotMoveLog < 0) {
                listDoesNotMoveLog = listDoesNotMoveLog + 1;
            }


            // Minor angle lines start at the multiple of the spacing at or below angleStart.
            double angleStartPoint = Math.floor((angleStart / spaceBetweenLines)) * spaceBetweenLines;
            for (int a = 0; a < angleList.length; a++) {
                angleList[a] = angleStartPoint + (a * spaceBetweenLines);
            }


            angleStartPoint = Math.floor((angleStart / (spaceBetweenLines * 12))) * (spaceBetweenLines * 12);
            for (int a = 0; a < angle10List.length; a++) {
                angle10List[a] = angleStartPoint + (a * (spaceBetweenLines * 12));
            }


            // Labels count up by factor from the first major line; the line at 2PI is labelled 0.
            angleStringList[0] = Math.floor(angleStart / (spaceBetweenLines * 12)) * factor;
            for (int a = 1; a < angleStringList.length; a++) {
                // A major line within half a step of 2PI is labelled 0 rather than 360 degrees,
                // 2PI or 400 gradians. Later labels count on from it.
                if ((angle10List[a] > (2 * Math.PI) - (0.5 * (spaceBetweenLines * 12))) && (angle10List[a] < (2 * Math.PI) + (0.5 * (spaceBetweenLines * 12)))) {
                    angleStringList[a] = 0;
                } else {
                    angleStringList[a] = angleStringList[a - 1] + factor;
                }
            }
            graph.setFadeLevels(rList, rListDoesNotMoveLog, r10List, angleList, listDoesNotMoveLog, angle10List, spaceBetweenGridLines10, spaceBetweenLines * 12, angleStringList);
        } else {
            double spaceBetweenGridLinesX = Math.pow(10, Math.floor(Math.log10(DensityUtils.gridDensity * 0.05 * (maxX2 - minX2))));
            double spaceBetweenGridLinesY = Math.pow(10, Math.floor(Math.log10(DensityUtils.gridDensity * 0.05 * (((double) graph.viewWidth) / ((double) graph.height)) * (maxY - minY))));
            int xListLength = (int) (((maxX2 - minX2) / spaceBetweenGridLinesX) + 2), yListLength = (int) (((maxY - minY) / spaceBetweenGridLinesY) + 2);
            double[] xListNormalized, yListNormalized;

            double spaceBetweenGridLinesX10 = spaceBetweenGridLinesX * 10, spaceBetweenGridLinesY10 = spaceBetweenGridLinesY * 10;
            int xList10Length = (int) (((maxX2 - minX2) / spaceBetweenGridLinesX10) + 2), yList10Length = (int) (((maxY - minY) / spaceBetweenGridLinesY10) + 2);
            double[] x10ListNormalized, y10ListNormalized;

            // The same fractional decade position is used here for the Cartesian axes. Its
            // expression matches the spacing calculation above.
            double xListDoesNotMoveLog = (Math.log10(DensityUtils.gridDensity * 0.05 * (maxX2 - minX2))) % 1;
            double yListDoesNotMoveLog = (Math.log10(DensityUtils.gridDensity * 0.05 * ((double) graph.viewWidth) / ((double) graph.height) * ((maxY - minY)))) % 1;
            if (xListDoesNotMoveLog < 0) {
                xListDoesNotMoveLog = xListDoesNotMoveLog + 1;
            }
            if (yListDoesNotMoveLog < 0) {
                yListDoesNotMoveLog = yListDoesNotMoveLog + 1;
            }


            xListNormalized = new double[xListLength]; yListNormalized = new double[yListLength];
            for (int a = 0; a < xListLength; a++) {
                // Positions are fractions of the visible width, 0 at minX2 and 1 at maxX2. The
                // first line may be negative and the last above 1, because of the floored start
                // and the +2.
                xListNormalized[a] = ((((Math.floor(minX2 / spaceBetweenGridLinesX)) * spaceBetweenGridLinesX) + (a * spaceBetweenGridLinesX) - minX2) / (maxX2 - minX2));
            }
            for (int a = 0; a < yListLength; a++) {
                yListNormalized[a] = ((((Math.floor(minY / spaceBetweenGridLinesY)) * spaceBetweenGridLinesY) + (a * spaceBetweenGridLinesY) - minY) / (maxY - minY));
            }


            x10ListNormalized = new double[xList10Length]; y10ListNormalized = new double[yList10Length];
            for (int a = 0; a < xList10Length; a++) {
                x10ListNormalized[a] = ((((Math.floor(minX2 / spaceBetweenGridLinesX10)) * spaceBetweenGridLinesX10) + (a * spaceBetweenGridLinesX10) - minX2) / (maxX2 - minX2));
            }
            for (int a = 0; a < yList10Length; a++) {
                y10ListNormalized[a] = ((((Math.floor(minY / spaceBetweenGridLinesY10)) * spaceBetweenGridLinesY10) + (a * spaceBetweenGridLinesY10) - minY) / (maxY - minY));
            }


            // Major line positions for the labels start five steps before the visible range and run ten entries past its length.
            int pointsInDrawingBoundX = (int) (((maxX2 - minX2) / spaceBetweenGridLinesX10) + 10);
            double xStart10Point = (Math.floor((minX2) / spaceBetweenGridLinesX10)) * spaceBetweenGridLinesX10;
            double[] xList10Save = new double[pointsInDrawingBoundX], xList10NormalizedSave = new double[pointsInDrawingBoundX];
            int pointsInDrawingBoundY = (int) (((maxY - minY) / spaceBetweenGridLinesY10) + 10);
            double yStart10Point = (Math.floor((minY) / spaceBetweenGridLinesY10)) * spaceBetweenGridLinesY10;
            double[] yList10Save = new double[pointsInDrawingBoundY], yList10NormalizedSave = new double[pointsInDrawingBoundY];
            for (int a = 0; a < pointsInDrawingBoundX; a++) {
                // The label list runs five major steps before the visible range, so that labels
                // exist just outside the edges.
                xList10Save[a] = xStart10Point - (5 * spaceBetweenGridLinesX10) + (a * spaceBetweenGridLinesX10);
                xList10NormalizedSave[a] = (xList10Save[a] - minX2) / (maxX2 - minX2);
            }
            for (int a = 0; a < pointsInDrawingBoundY; a++) {
                yList10Save[a] = yStart10Point - (5 * spaceBetweenGridLinesY10) + (a * spaceBetweenGridLinesY10);
                yList10NormalizedSave[a] = (yList10Save[a] - minY) / (maxY - minY);
            }

            graph.setData(xList10Save, xList10NormalizedSave, yList10Save, yList10NormalizedSave, xListDoesNotMoveLog, yListDoesNotMoveLog, spaceBetweenGridLinesX10, spaceBetweenGridLinesY10);

            graph.setSeries(xListNormalized, yListNormalized, xListDoesNotMoveLog, yListDoesNotMoveLog, x10ListNormalized, y10ListNormalized);
        }

    }

    @Override
    public void onNumberChanged(int index, int id, int lineWidth) {
        if (id == R.id.lineWidth) {
            // The width is stored in the settings and also pushed to the graph, so the change
            // shows at once.
            graphSettings.lineWidth = lineWidth;
            graph.setLineThickness(lineWidth);
        }
    }

    /**
     * Looks for the first visible graph that crosses the y-axis inside the current view and
     * stores the crossing point; both coordinates become NaN when none is found.
     * For parametric graphs (mode 9) the samples hold x/y pairs, one pair per parameter step.
     */
    public void findCrossing() {
        // Graphs are tried in order 1 to 5 and the first crossing found wins, so a later graph
        // only gets the dot when every earlier one has none. The y-axis must lie strictly inside
        // the view (boundC < 0 < boundE). Mode 4 is never searched.
        if (this.boundC < 0 && this.boundE > 0 && this.equation0Value != null && this.cursorIndex != 4 && this.graphSettings.checkeda) {
            Expression curve = this.equation0Value.root;
            // In mode 9 the sample buffer alternates x and y, so index always points at an x value
            // and index + 1 at its y.
            if (this.cursorIndex == 9) {
                double[] samples = this.curveXValues;
                Expression partner = this.derivative0.root;
                double start = this.domainMin0;
                double end = this.domainMax0;
                // With 20001 samples there are 20000 intervals. For example, start 0 and end 10
                // give a step of 0.0005, so the pair at index 40 (sample 20) belongs to parameter
                // 0.01.
                double intervals = this.sampleCount - 1;
                double step = (end - start) / intervals;
                int index = 0;
                // The loop stops before the final pair, which is checked on its own after the
                // loop.
                while (index < samples.length - 2) {
                    // A sample that is exactly on the axis is taken directly, but only when its y
                    // and the next sample's y are both strictly inside the vertical range.
                    if (samples[index] == 0 && samples[index + 1] > this.boundD && samples[index + 1] < this.boundF && samples[index + 3] > this.boundD && samples[index + 3] < this.boundF) {
                        // index is even, so the integer division gives the exact sample number.
                        double position = index / 2;
                        this.cachedX = 0;
                        // The dot's y comes from the partner curve at the same parameter, not from
                        // the sample buffer.
                        this.cachedY = partner.evaluate(start + position * step, 0, 0);
                        updateTouchReadout();
                        return;
                    }
                    // A sign change in x between neighbouring samples brackets a crossing. Samples
                    // equal to zero are excluded here because the branch above handles them.
                    if ((samples[index] > 0 && samples[index + 2] < 0 || samples[index] < 0 && samples[index + 2] > 0) && samples[index + 1] > this.boundD && samples[index + 1] < this.boundF && samples[index + 3] > this.boundD && samples[index + 3] < this.boundF) {
                        double position = index / 2;
                        double nextPosition = (index + 2) / 2;
                        // The root is refined on the x curve between the two neighbouring
                        // parameter values and is a parameter, not a coordinate.
                        double root = DistributionMath.findRoot(curve, position * step + start, nextPosition * step + start);
                        // A NaN root means no crossing was confirmed, so the scan carries on with
                        // the next pair.
                        if (!Double.isNaN(root)) {
                            this.cachedX = 0;
                            this.cachedY = partner.evaluate(root, 0, 0);
                            updateTouchReadout();
                            return;
                        }
                    }
                    index += 2;
                }
                // The last pair is at index length - 2. Its y is compared together with the y
                // before it, and its parameter is the range end.
                if (samples[samples.length - 2] == 0 && samples[samples.length - 3] > this.boundD && samples[samples.length - 3] < this.boundF && samples[samples.length - 1] > this.boundD && samples[samples.length - 1] < this.boundF) {
                    this.cachedX = 0;
                    this.cachedY = partner.evaluate(end, 0, 0);
                    updateTouchReadout();
                    return;
                }
            } else {
                // Outside mode 9 the search runs over the vertical range boundD..boundF, so the
                // root found is already the y coordinate of the crossing.
                double root = DistributionMath.findRoot(applyTransform(curve, this.cursorIndex, false), this.boundD, this.boundF);
                if (!Double.isNaN(root)) {
                    this.cachedX = 0;
                    this.cachedY = root;
                    updateTouchReadout();
                    return;
                } else if ((this.cursorIndex == 7 || this.cursorIndex == 8) && this.graphSettings.rNegative) {
                    root = DistributionMath.findRoot(applyTransform(curve, this.cursorIndex, true), this.boundD, this.boundF);
                    if (!Double.isNaN(root)) {
                        this.cachedX = 0;
                        this.cachedY = root;
                        updateTouchReadout();
                        return;
                    }
                }
            }
        }
        // This block repeats the search for graph 2 with its own mode, buffer, partner curve and
        // parameter range.
        if (this.boundC < 0 && this.boundE > 0 && this.eighthCurve != null && this.graphMode != 4 && this.graphSettings.checkedb) {
            Expression curve = this.eighthCurve.root;
            if (this.graphMode == 9) {
                double[] samples = this.curveYValues;
                Expression partner = this.derivative1.root;
                double start = this.domainMin1;
                double end = this.domainMax1;
                double intervals = this.sampleCount - 1;
                double step = (end - start) / intervals;
                int index = 0;
                while (index < samples.length - 2) {
                    if (samples[index] == 0) {
                        if (samples[index + 1] > this.boundD && samples[index + 1] < this.boundF && samples[index + 3] > this.boundD && samples[index + 3] < this.boundF) {
                            double position = index / 2;
                            this.cachedX = 0;
                            this.cachedY = partner.evaluate(start + position * step, 0, 0);
                            updateTouchReadout();
                            return;
                        }
                    }
                    if (samples[index] > 0 && samples[index + 2] < 0 || samples[index] < 0 && samples[index + 2] > 0) {
                        if (samples[index + 1] > this.boundD && samples[index + 1] < this.boundF && samples[index + 3] > this.boundD && samples[index + 3] < this.boundF) {
                            double position = index / 2;
                            double nextPosition = (index + 2) / 2;
                            double root = DistributionMath.findRoot(curve, position * step + start, nextPosition * step + start);
                            if (!Double.isNaN(root)) {
                                this.cachedX = 0;
                                this.cachedY = partner.evaluate(root, 0, 0);
                                updateTouchReadout();
                                return;
                            }
                        }
                    }
                    index += 2;
                }
                if (samples[samples.length - 2] == 0 && samples[samples.length - 3] > this.boundD && samples[samples.length - 3] < this.boundF && samples[samples.length - 1] > this.boundD && samples[samples.length - 1] < this.boundF) {
                    this.cachedX = 0;
                    this.cachedY = partner.evaluate(end, 0, 0);
                    updateTouchReadout();
                    return;
                }
            } else {
                double root = DistributionMath.findRoot(applyTransform(curve, this.graphMode, false), this.boundD, this.boundF);
                if (!Double.isNaN(root)) {
                    this.cachedX = 0;
                    this.cachedY = root;
                    updateTouchReadout();
                    return;
                } else if ((this.graphMode == 7 || this.graphMode == 8) && this.graphSettings.rNegative) {
                    root = DistributionMath.findRoot(applyTransform(curve, this.graphMode, true), this.boundD, this.boundF);
                    if (!Double.isNaN(root)) {
                        this.cachedX = 0;
                        this.cachedY = root;
                        updateTouchReadout();
                        return;
                    }
                }
            }
        }
        // This block repeats the search for graph 3 with its own mode, buffer, partner curve and
        // parameter range.
        if (this.boundC < 0 && this.boundE > 0 && this.equation2Value != null && this.mode2 != 4 && this.graphSettings.checkedc) {
            Expression curve = this.equation2Value.root;
            if (this.mode2 == 9) {
                double[] samples = this.curveZValues;
                Expression partner = this.derivative2.root;
                double start = this.domainMin2;
                double end = this.domainMax2;
                double intervals = this.sampleCount - 1;
                double step = (end - start) / intervals;
                int index = 0;
                while (index < samples.length - 2) {
                    if (samples[index] == 0) {
                        if (samples[index + 1] > this.boundD && samples[index + 1] < this.boundF && samples[index + 3] > this.boundD && samples[index + 3] < this.boundF) {
                            double position = index / 2;
                            this.cachedX = 0;
                            this.cachedY = partner.evaluate(start + position * step, 0, 0);
                            updateTouchReadout();
                            return;
                        }
                    }
                    if (samples[index] > 0 && samples[index + 2] < 0 || samples[index] < 0 && samples[index + 2] > 0) {
                        if (samples[index + 1] > this.boundD && samples[index + 1] < this.boundF && samples[index + 3] > this.boundD && samples[index + 3] < this.boundF) {
                            double position = index / 2;
                            double nextPosition = (index + 2) / 2;
                            double root = DistributionMath.findRoot(curve, position * step + start, nextPosition * step + start);
                            if (!Double.isNaN(root)) {
                                this.cachedX = 0;
                                this.cachedY = partner.evaluate(root, 0, 0);
                                updateTouchReadout();
                                return;
                            }
                        }
                    }
                    index += 2;
                }
                if (samples[samples.length - 2] == 0 && samples[samples.length - 3] > this.boundD && samples[samples.length - 3] < this.boundF && samples[samples.length - 1] > this.boundD && samples[samples.length - 1] < this.boundF) {
                    this.cachedX = 0;
                    this.cachedY = partner.evaluate(end, 0, 0);
                    updateTouchReadout();
                    return;
                }
            } else {
                double root = DistributionMath.findRoot(applyTransform(curve, this.mode2, false), this.boundD, this.boundF);
                if (!Double.isNaN(root)) {
                    this.cachedX = 0;
                    this.cachedY = root;
                    updateTouchReadout();
                    return;
                } else if ((this.mode2 == 7 || this.mode2 == 8) && this.graphSettings.rNegative) {
                    root = DistributionMath.findRoot(applyTransform(curve, this.mode2, true), this.boundD, this.boundF);
                    if (!Double.isNaN(root)) {
                        this.cachedX = 0;
                        this.cachedY = root;
                        updateTouchReadout();
                        return;
                    }
                }
            }
        }
        // This block repeats the search for graph 4 with its own mode, buffer, partner curve and
        // parameter range.
        if (this.boundC < 0 && this.boundE > 0 && this.equation3Value != null && this.fabState != 4 && this.graphSettings.checkedd) {
            Expression curve = this.equation3Value.root;
            if (this.fabState == 9) {
                double[] samples = this.parametricValuesD;
                Expression partner = this.derivative3.root;
                double start = this.domainMin3;
                double end = this.domainMax3;
                double intervals = this.sampleCount - 1;
                double step = (end - start) / intervals;
                int index = 0;
                while (index < samples.length - 2) {
                    if (samples[index] == 0) {
                        if (samples[index + 1] > this.boundD && samples[index + 1] < this.boundF && samples[index + 3] > this.boundD && samples[index + 3] < this.boundF) {
                            double position = index / 2;
                            this.cachedX = 0;
                            this.cachedY = partner.evaluate(start + position * step, 0, 0);
                            updateTouchReadout();
                            return;
                        }
                    }
                    if ((samples[index] > 0 && samples[index + 2] < 0 || samples[index] < 0 && samples[index + 2] > 0)) {
                        if (samples[index + 1] > this.boundD && samples[index + 1] < this.boundF && samples[index + 3] > this.boundD && samples[index + 3] < this.boundF) {
                            double position = index / 2;
                            double nextPosition = (index + 2) / 2;
                            double root = DistributionMath.findRoot(curve, position * step + start, nextPosition * step + start);
                            if (!Double.isNaN(root)) {
                                this.cachedX = 0;
                                this.cachedY = partner.evaluate(root, 0, 0);
                                updateTouchReadout();
                                return;
                            }
                        }
                    }
                    index += 2;
                }
                if (samples[samples.length - 2] == 0 && samples[samples.length - 3] > this.boundD && samples[samples.length - 3] < this.boundF && samples[samples.length - 1] > this.boundD && samples[samples.length - 1] < this.boundF) {
                    this.cachedX = 0;
                    this.cachedY = partner.evaluate(end, 0, 0);
                    updateTouchReadout();
                    return;
                }
            } else {
                double root = DistributionMath.findRoot(applyTransform(curve, this.fabState, false), this.boundD, this.boundF);
                if (!Double.isNaN(root)) {
                    this.cachedX = 0;
                    this.cachedY = root;
                    updateTouchReadout();
                    return;
                } else if (this.fabState == 7 || this.fabState == 8) {
                    if (this.graphSettings.rNegative) {
                        root = DistributionMath.findRoot(applyTransform(curve, this.fabState, true), this.boundD, this.boundF);
                        if (!Double.isNaN(root)) {
                            this.cachedX = 0;
                            this.cachedY = root;
                            updateTouchReadout();
                            return;
                        }
                    }
                }
            }
        }
        // This block repeats the search for graph 5 with its own mode, buffer, partner curve and
        // parameter range.
        if (this.boundC < 0 && this.boundE > 0 && this.derivativeA != null && this.cursorStepO != 4 && this.graphSettings.checkede) {
            Expression curve = this.derivativeA.root;
            if (this.cursorStepO == 9) {
                double[] samples = this.parametricValuesE;
                Expression partner = this.derivative4.root;
                double start = this.domainMin4;
                double end = this.domainMax4;
                double intervals = this.sampleCount - 1;
                double step = (end - start) / intervals;
                int index = 0;
                while (index < samples.length - 2) {
                    if (samples[index] == 0) {
                        if (samples[index + 1] > this.boundD && samples[index + 1] < this.boundF && samples[index + 3] > this.boundD && samples[index + 3] < this.boundF) {
                            double position = index / 2;
                            this.cachedX = 0;
                            this.cachedY = partner.evaluate(start + position * step, 0, 0);
                            updateTouchReadout();
                            return;
                        }
                    }
                    if (samples[index] > 0 && samples[index + 2] < 0 || samples[index] < 0 && samples[index + 2] > 0) {
                        if (samples[index + 1] > this.boundD && samples[index + 1] < this.boundF && samples[index + 3] > this.boundD && samples[index + 3] < this.boundF) {
                            double position = index / 2;
                            double nextPosition = (index + 2) / 2;
                            double root = DistributionMath.findRoot(curve, position * step + start, nextPosition * step + start);
                            if (!Double.isNaN(root)) {
                                this.cachedX = 0;
                                this.cachedY = partner.evaluate(root, 0, 0);
                                updateTouchReadout();
                                return;
                            }
                        }
                    }
                    index += 2;
                }
                if (samples[samples.length - 2] == 0 && samples[samples.length - 3] > this.boundD && samples[samples.length - 3] < this.boundF && samples[samples.length - 1] > this.boundD && samples[samples.length - 1] < this.boundF) {
                    this.cachedX = 0;
                    this.cachedY = partner.evaluate(end, 0, 0);
                    updateTouchReadout();
                    return;
                }
            } else {
                double root = DistributionMath.findRoot(applyTransform(curve, this.cursorStepO, false), this.boundD, this.boundF);
                if (!Double.isNaN(root)) {
                    this.cachedX = 0;
                    this.cachedY = root;
                    updateTouchReadout();
                    return;
                } else if ((this.cursorStepO == 7 || this.cursorStepO == 8) && this.graphSettings.rNegative) {
                    root = DistributionMath.findRoot(applyTransform(curve, this.cursorStepO, true), this.boundD, this.boundF);
                    if (!Double.isNaN(root)) {
                        this.cachedX = 0;
                        this.cachedY = root;
                        updateTouchReadout();
                        return;
                    }
                }
            }
        }
        // When no graph crosses, both coordinates are set to NaN before the readout refreshes, so
        // a stale dot is never shown.
        this.cachedX = Double.NaN;
        this.cachedY = Double.NaN;
        updateTouchReadout();
    }

    /**
     * Captures the current bounds as the animation start and the offsets to the target bounds. The
     * animator value runs from 1 down to 0.
     */
    public void startAnimation() {
        // A call made while the animation is running is ignored, so its start point and offsets
        // stay fixed.
        if (!this.animator.isRunning()) {
            // Any pending fling tick is cancelled first, so the fling cannot move the bounds while
            // they are being captured.
            this.handler.removeCallbacks(this.animationTicker);
            this.animating3 = false;
            this.targetMinX = this.boundC;
            this.targetMaxX = this.boundE;
            this.targetMinY = this.boundD;
            if (this.graphSettings.lockAspectRatio) {
                Graph g = this.graph;
                // Keep the y range in the view's aspect ratio
                this.targetMaxY = this.targetMinY + (this.targetMaxX - this.targetMinX) * (double) g.height / (double) g.viewWidth;
            } else {
                this.targetMaxY = this.boundF;
            }
            // Each difference is target minus start, so adding it scaled by a fraction between 0
            // and 1 gives a value between the start and the target.
            this.offsetMinX = this.minX2 - this.targetMinX;
            this.offsetMaxX = this.maxX2 - this.targetMaxX;
            this.offsetMinY = this.minY - this.targetMinY;
            this.offsetMaxY = this.maxY - this.targetMaxY;

            this.animator.setFloatValues(1.0F, 0.0F);
            this.animator.start();
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent motion) {
        // While a side panel is open, a touch outside the drop-down menu closes the panel and
        // returns false without passing the event on.
        if (this.inSubScreen && CalcParser.isOutsideWindowView(this.dropDownMenu, motion)) {
            hideSidePanel();
            return false;
        }

        // Touches near the small buttons are moved onto their centres to enlarge their touch areas
        int[] location = new int[2];
        this.overlayView.getLocationInWindow(location);
        float width = this.overlayView.getWidth();
        float height = this.overlayView.getHeight();
        // The overlay's zone reaches 1.4 times its width to the right and 1.4 times its height
        // downward. On the left it is bounded only by touchX > 0.
        float right = location[0] + width * 1.4F;
        float top = location[1];
        float bottom = location[1] + height * 1.4F;
        // The touch coordinates are read once before any setLocation call, so every later zone
        // test uses the original touch point.
        float touchX = motion.getX();
        float touchY = motion.getY();

        if (touchX > 0.0F && touchX < right && touchY > top && touchY < bottom) {
            motion.setLocation(location[0] + width * 0.5F, location[1] + height * 0.5F);
        }

        this.answersButton.getLocationInWindow(location);
        width = this.answersButton.getWidth();
        height = this.answersButton.getHeight();
        // The answers button zone extends 0.4 of its width to the left and runs to the right edge
        // of the overlay frame.
        float left = location[0] - 0.4F * width;
        right = this.overlayFrame.getWidth();
        top = location[1];
        bottom = location[1] + height * 1.4F;

        if (touchX > left && touchX < right && touchY > top && touchY < bottom) {
            motion.setLocation(location[0] + width * 0.5F, location[1] + height * 0.5F);
        }

        // The title is enlarged only when no side panel is open.
        if (!this.inSubScreen) {
            this.appTitleView.getLocationInWindow(location);
            width = this.appTitleView.getWidth();
            height = this.appTitleView.getHeight();
            left = location[0];
            right = location[0] + width;
            top = location[1];
            // The title zone grows downward only. Its horizontal extent matches the view.
            bottom = location[1] + 1.4F * height;
            if (touchX > left && touchX < right && touchY > top && touchY < bottom) {
                motion.setLocation(location[0] + width * 0.5F, location[1] + height * 0.5F);
            }
        }
        return super.dispatchTouchEvent(motion);
    }

    public void equationsPress(View view) {
        // Feedback plays before the drawer call.
        ClickFeedback.playKeyTickSound();
        this.drawerLayout.openDrawer(this.equationsDrawer);
    }

    /**
     * Recomputes the sample buffers of the equations of type 9 whose bit is set
     * in {@code samples} (bit 0 for equation 0 up to bit 4 for equation 4).
     */
    public void recalculateSamples(int samples) {
        // Equation 0
        if (cursorIndex == 9
                && equation0Value != null && derivative0 != null
                && (samples & 1) != 0) {
            // Sample points are computed over the stored domain with sampleCount points. Both
            // value buffers are then filled from the same points: the first with the equation and
            // its derivative in order with true, the second with the pair swapped and false.
            curveXValues = DistributionMath.sampleParallel2(equation0Value.root, derivative0.root, domainMin0, domainMax0, sampleCount);
            bufferV0 = DistributionMath.findBracketedRoots(domainMin0, domainMax0, curveXValues, equation0Value, derivative0, true);
            // The second buffer reuses curveXValues, so it has to be computed after the sample
            // points above, never before.
            bufferA1 = DistributionMath.findBracketedRoots(domainMin0, domainMax0, curveXValues, derivative0, equation0Value, false);
        }
        // Equation 1
        if (graphMode == 9
                && eighthCurve != null && derivative1 != null
                && (samples & 2) != 0) {
            curveYValues = DistributionMath.sampleParallel2(eighthCurve.root, derivative1.root, domainMin1, domainMax1, sampleCount);
            bufferW0 = DistributionMath.findBracketedRoots(domainMin1, domainMax1, curveYValues, eighthCurve, derivative1, true);
            bufferB1 = DistributionMath.findBracketedRoots(domainMin1, domainMax1, curveYValues, derivative1, eighthCurve, false);
        }
        // Equation 2
        if (mode2 == 9
                && equation2Value != null && derivative2 != null
                && (samples & 4) != 0) {
            curveZValues = DistributionMath.sampleParallel2(equation2Value.root, derivative2.root, domainMin2, domainMax2, sampleCount);
            bufferX0 = DistributionMath.findBracketedRoots(domainMin2, domainMax2, curveZValues, equation2Value, derivative2, true);
            bufferC1 = DistributionMath.findBracketedRoots(domainMin2, domainMax2, curveZValues, derivative2, equation2Value, false);
        }
        // Equation 3
        if (fabState == 9
                && equation3Value != null && derivative3 != null
                && (samples & 8) != 0) {
            parametricValuesD = DistributionMath.sampleParallel2(equation3Value.root, derivative3.root, domainMin3, domainMax3, sampleCount);
            bufferY0 = DistributionMath.findBracketedRoots(domainMin3, domainMax3, parametricValuesD, equation3Value, derivative3, true);
            bufferD1 = DistributionMath.findBracketedRoots(domainMin3, domainMax3, parametricValuesD, derivative3, equation3Value, false);
        }
        // Equation 4
        if (cursorStepO == 9
                && derivativeA != null && derivative4 != null
                && (samples & 0x10) != 0) {
            // For equation 4, the main function is held in derivativeA and its partner in
            // derivative4. The argument order therefore mirrors the other four blocks with those
            // two fields in place of the equation and derivative fields.
            parametricValuesE = DistributionMath.sampleParallel2(derivativeA.root, derivative4.root, domainMin4, domainMax4, sampleCount);
            bufferZ0 = DistributionMath.findBracketedRoots(domainMin4, domainMax4, parametricValuesE, derivativeA, derivative4, true);
            bufferE1 = DistributionMath.findBracketedRoots(domainMin4, domainMax4, parametricValuesE, derivative4, derivativeA, false);
        }
    }

    /**
     * A redraw request from the settings simply restarts the plot thread.
     */
    public void onRedraw() { restartPlotThread(); }

    /**
     * Takes over an equation edited in the calculation screen: stores it, classifies
     * it, reparses all equations and redraws the graph.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // The cached touch coordinates are reset to NaN and the readout is refreshed before the
        // result code is checked. This happens on every return, even a cancelled one, so a stale
        // readout never survives the calculation screen.
        cachedX = Double.NaN;
        cachedY = Double.NaN;
        updateTouchReadout();
        // A resultCode of -1 is Activity.RESULT_OK. Any other result, or any other request code,
        // leaves the equations and graph state untouched.
        if (requestCode == 0 && resultCode == -1) {
            showInterstitial();
            String calculation = intent.getStringExtra("calculation");
            // If the extra is missing, the equation falls back to "=", the same text every axis
            // label starts with.
            if (calculation == null) {
                calculation = "=";
            }
            int eqNum = intent.getIntExtra("eqNum", 0);
            int type = intent.getIntExtra("type", 0);
            // The equation is stored in the Equations view first, whatever eqNum is. A value
            // outside 0 to 4 matches no branch below, yet the resampling, zoom reset and redraw
            // after the branches still run.
            equations.setEquationText(calculation, eqNum);
            if (eqNum == 0) {
                axisLabelX = calculation;
                graphSettings.coordTypeA = type;
                int kind = classifyInequality(calculation, 0);
                cursorIndex = kind;
                // Only kinds 1, 0, 6 and 5 carry a variable index. For any other kind,
                // cursorStepP keeps its previous value.
                if (kind == 1 || kind == 0 || kind == 6 || kind == 5) {
                    cursorStepP = findTokenType(axisLabelX, cursorIndex);
                }
                // All five equations are reparsed, not only the edited one. Each parse takes its
                // label together with that equation's current kind, and only one kind changed
                // above, so the others reuse their stored kinds.
                equation0Value = parseWithType(axisLabelX, cursorIndex);
                eighthCurve = parseWithType(axisLabelY, graphMode);
                equation2Value = parseWithType(axisLabelZ, mode2);
                equation3Value = parseWithType(axisLabelU, fabState);
                derivativeA = parseWithType(axisLabelV, cursorStepO);
                // Kind 9 equations need a derivative and a domain from their own label.
                // recalculateSamples skips an equation whose derivative is null, so these
                // assignments must come before the resampling.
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
                    domainMax3 = evaluateSegment(axisLabelU);
                }
                if (cursorStepO == 9) {
                    derivative4 = parseExpression(axisLabelV);
                    domainMin4 = evaluateExpression(axisLabelV);
                    domainMax4 = evaluateSegment(axisLabelV);
                }
                // Kind 7 bounds and limits come from the function parsed just above, so they must
                // follow the parse. An equation that is no longer kind 7 keeps its old bounds and
                // limits arrays.
                if (cursorIndex == 7) {
                    bounds0 = findPeriodicPoints(equation0Value);
                    cachedValuesM = findExtrema(equation0Value);
                }
                if (graphMode == 7) {
                    bounds1 = findPeriodicPoints(eighthCurve);
                    cachedValuesN = findExtrema(eighthCurve);
                }
                if (mode2 == 7) {
                    bounds2 = findPeriodicPoints(equation2Value);
                    cachedValuesO = findExtrema(equation2Value);
                }
                if (fabState == 7) {
                    bounds3 = findPeriodicPoints(equation3Value);
                    cachedValuesP = findExtrema(equation3Value);
                }
                if (cursorStepO == 7) {
                    bounds4 = findPeriodicPoints(derivativeA);
                    cachedValuesQ = findExtrema(derivativeA);
                }
            } else if (eqNum == 1) {
                axisLabelY = calculation;
                graphSettings.coordTypeB = type;
                int kind = classifyInequality(calculation, 1);
                graphMode = kind;
                if (kind == 1 || kind == 0 || kind == 6 || kind == 5) {
                    cursorStepQ = findTokenType(axisLabelY, graphMode);
                }
                equation0Value = parseWithType(axisLabelX, cursorIndex);
                eighthCurve = parseWithType(axisLabelY, graphMode);
                equation2Value = parseWithType(axisLabelZ, mode2);
                equation3Value = parseWithType(axisLabelU, fabState);
                derivativeA = parseWithType(axisLabelV, cursorStepO);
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
                    domainMax3 = evaluateSegment(axisLabelU);
                }
                if (cursorStepO == 9) {
                    derivative4 = parseExpression(axisLabelV);
                    domainMin4 = evaluateExpression(axisLabelV);
                    domainMax4 = evaluateSegment(axisLabelV);
                }
                if (cursorIndex == 7) {
                    bounds0 = findPeriodicPoints(equation0Value);
                    cachedValuesM = findExtrema(equation0Value);
                }
                if (graphMode == 7) {
                    bounds1 = findPeriodicPoints(eighthCurve);
                    cachedValuesN = findExtrema(eighthCurve);
                }
                if (mode2 == 7) {
                    bounds2 = findPeriodicPoints(equation2Value);
                    cachedValuesO = findExtrema(equation2Value);
                }
                if (fabState == 7) {
                    bounds3 = findPeriodicPoints(equation3Value);
                    cachedValuesP = findExtrema(equation3Value);
                }
                if (cursorStepO == 7) {
                    bounds4 = findPeriodicPoints(derivativeA);
                    cachedValuesQ = findExtrema(derivativeA);
                }
            } else if (eqNum == 2) {
                axisLabelZ = calculation;
                graphSettings.coordTypeC = type;
                int kind = classifyInequality(calculation, 2);
                mode2 = kind;
                if (kind == 1 || kind == 0 || kind == 6 || kind == 5) {
                    index3 = findTokenType(axisLabelZ, mode2);
                }
                equation0Value = parseWithType(axisLabelX, cursorIndex);
                eighthCurve = parseWithType(axisLabelY, graphMode);
                equation2Value = parseWithType(axisLabelZ, mode2);
                equation3Value = parseWithType(axisLabelU, fabState);
                derivativeA = parseWithType(axisLabelV, cursorStepO);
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
                    domainMax3 = evaluateSegment(axisLabelU);
                }
                if (cursorStepO == 9) {
                    derivative4 = parseExpression(axisLabelV);
                    domainMin4 = evaluateExpression(axisLabelV);
                    domainMax4 = evaluateSegment(axisLabelV);
                }
                if (cursorIndex == 7) {
                    bounds0 = findPeriodicPoints(equation0Value);
                    cachedValuesM = findExtrema(equation0Value);
                }
                if (graphMode == 7) {
                    bounds1 = findPeriodicPoints(eighthCurve);
                    cachedValuesN = findExtrema(eighthCurve);
                }
                if (mode2 == 7) {
                    bounds2 = findPeriodicPoints(equation2Value);
                    cachedValuesO = findExtrema(equation2Value);
                }
                if (fabState == 7) {
                    bounds3 = findPeriodicPoints(equation3Value);
                    cachedValuesP = findExtrema(equation3Value);
                }
                if (cursorStepO == 7) {
                    bounds4 = findPeriodicPoints(derivativeA);
                    cachedValuesQ = findExtrema(derivativeA);
                }
            } else if (eqNum == 3) {
                axisLabelU = calculation;
                graphSettings.coordTypeD = type;
                int kind = classifyInequality(calculation, 3);
                fabState = kind;
                if (kind == 1 || kind == 0 || kind == 6 || kind == 5) {
                    drawerState = findTokenType(axisLabelU, fabState);
                }
                equation0Value = parseWithType(axisLabelX, cursorIndex);
                eighthCurve = parseWithType(axisLabelY, graphMode);
                equation2Value = parseWithType(axisLabelZ, mode2);
                equation3Value = parseWithType(axisLabelU, fabState);
                derivativeA = parseWithType(axisLabelV, cursorStepO);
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
                    domainMax3 = evaluateSegment(axisLabelU);
                }
                if (cursorStepO == 9) {
                    derivative4 = parseExpression(axisLabelV);
                    domainMin4 = evaluateExpression(axisLabelV);
                    domainMax4 = evaluateSegment(axisLabelV);
                }
                if (cursorIndex == 7) {
                    bounds0 = findPeriodicPoints(equation0Value);
                    cachedValuesM = findExtrema(equation0Value);
                }
                if (graphMode == 7) {
                    bounds1 = findPeriodicPoints(eighthCurve);
                    cachedValuesN = findExtrema(eighthCurve);
                }
                if (mode2 == 7) {
                    bounds2 = findPeriodicPoints(equation2Value);
                    cachedValuesO = findExtrema(equation2Value);
                }
                if (fabState == 7) {
                    bounds3 = findPeriodicPoints(equation3Value);
                    cachedValuesP = findExtrema(equation3Value);
                }
                if (cursorStepO == 7) {
                    bounds4 = findPeriodicPoints(derivativeA);
                    cachedValuesQ = findExtrema(derivativeA);
                }
            } else if (eqNum == 4) {
                axisLabelV = calculation;
                graphSettings.coordTypeE = type;
                int kind = classifyInequality(calculation, 4);
                cursorStepO = kind;
                if (kind == 1 || kind == 0 || kind == 6 || kind == 5) {
                    index5 = findTokenType(axisLabelV, cursorStepO);
                }
                equation0Value = parseWithType(axisLabelX, cursorIndex);
                eighthCurve = parseWithType(axisLabelY, graphMode);
                equation2Value = parseWithType(axisLabelZ, mode2);
                equation3Value = parseWithType(axisLabelU, fabState);
                derivativeA = parseWithType(axisLabelV, cursorStepO);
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
                    domainMax3 = evaluateSegment(axisLabelU);
                }
                if (cursorStepO == 9) {
                    derivative4 = parseExpression(axisLabelV);
                    domainMin4 = evaluateExpression(axisLabelV);
                    domainMax4 = evaluateSegment(axisLabelV);
                }
                if (cursorIndex == 7) {
                    bounds0 = findPeriodicPoints(equation0Value);
                    cachedValuesM = findExtrema(equation0Value);
                }
                if (graphMode == 7) {
                    bounds1 = findPeriodicPoints(eighthCurve);
                    cachedValuesN = findExtrema(eighthCurve);
                }
                if (mode2 == 7) {
                    bounds2 = findPeriodicPoints(equation2Value);
                    cachedValuesO = findExtrema(equation2Value);
                }
                if (fabState == 7) {
                    bounds3 = findPeriodicPoints(equation3Value);
                    cachedValuesP = findExtrema(equation3Value);
                }
                if (cursorStepO == 7) {
                    bounds4 = findPeriodicPoints(derivativeA);
                    cachedValuesQ = findExtrema(derivativeA);
                }
            }
            // The mask 31 sets bits 0 through 4, so every equation of type 9 is resampled, not
            // just the edited one. This call reads the derivatives and domains parsed above, so it
            // must stay after all five branches.
            recalculateSamples(31);
            // The step size is recomputed after resampling, so it sees the new equations and
            // buffers.
            calcResult = computeStepSize();
            // Every zoom factor returns to 1.0 after any equation edit, not only the edited
            // equation's factor.
            sampleDensityA = 1.0;
            sampleDensityB = 1.0;
            sampleDensityC = 1.0;
            sampleDensityD = 1.0;
            sampleDensityE = 1.0;
            updateWarningVisibility();
            // The graph is drawn once directly before the plot thread is restarted. An exception
            // from the restart is swallowed, so that drawing still stands.
            updateAllGraphs();
            try {
                restartPlotThread();
            } catch (Exception ignored) {}
        }
    }

    @Override
    public void onBackPressed() {
        // Back closes the settings drawer first, then the equations drawer, then the side panel.
        // Only when none of those is open and constantController.canGoBack() returns true does the
        // activity handle back as usual. Otherwise the press is consumed with no effect here.
        if (drawerLayout.isDrawerOpen(container)) {
            drawerLayout.closeDrawer(container);
        } else if (drawerLayout.isDrawerOpen(equationsDrawer)) {
            drawerLayout.closeDrawer(equationsDrawer);
        } else if (inSubScreen) {
            hideSidePanel();
        } else if (constantController.canGoBack()) {
            super.onBackPressed();
        }
    }
    double minX, maxX;
    boolean isRenderPending;

    @Override
    protected int getLayoutResId() { return R.layout.activity_graph; }

    @Override
    public void refreshBanner() {
    }

    @Override
    public String getBannerAdUnitId() {
        return getBannerAdUnitIdFor(0);
    }

    @Override
    public void onHighColor(int id, int index, int color) {
    }

    /**
     * Samples the function over one full turn in the current angle unit.
     *
     * @param gf The {@link ExpressionParser3} to be evaluated.
     * @return The points found, or an empty array if {@code gf} is null.
     */
    Double[] findPeriodicPoints(ExpressionParser3 gf) {
        if (gf == null) {
            return new Double[0];
        } else {
            // Default is a full turn in radians (2π). Angle mode 0 switches to 360 (degrees) and
            // mode 2 to 400 (gradians); any other mode keeps radians.
            double steps = 6.283185307179586;

            /* Full turn in the current angle unit */
            int sam = RealNumber.instanceCount;
            if (sam == 0) {
                steps = 360.0;
            } else if (sam == 2) {
                steps = 400.0;
            }

            double constant = 0.0;

            // Start off the origin when the function is undefined there
            double atOrigin = gf.root.evaluate(0.0, 0.0, 0.0);
            if (Double.isInfinite(atOrigin) || Double.isNaN(atOrigin)) {
                double nearOrigin = gf.root.evaluate(0.0, 0.0212467, 0.0);
                if (Double.isInfinite(nearOrigin) || Double.isNaN(nearOrigin)) {
                    constant = 0.12324535654356736;
                }
            }

            // The origin is evaluated again here, so a NaN at the origin always uses the fixed
            // start offset. An infinite value uses it only when the probe near the origin is also
            // undefined; otherwise sampling starts at 0.
            return DistributionMath.findAllRoots(0.0, steps, Double.isNaN(gf.root.evaluate(0.0, 0.0, 0.0)) ? 0.12324535654356736 : constant, gf);
        }
    }

    @Override
    public void onSlide(int group, int id, float value) {

    }

    /**
     * Applies the forward coordinate transformation to a mathematical function.
     *
     * @param evaluator The base {@link Expression} representing the raw mathematical expression.
     * @param graphType The graph type selecting the transformation.
     * @param top       Selects the branch for boundary graph types.
     * @return A new {@link Expression} incorporating the requested coordinate transformation.
     */
    public Expression applyTransform(Expression evaluator, int graphType, boolean top) {
        if (graphType == 0 || graphType == 1) {
            // The forward and inverse transforms differ only in which slot receives the variable
            // and which receives the constant 0.
            return new Difference(evaluator.copy(), new VariableY()).substitute(new Constant(0.0), new VariableX(), new VariableZ());
        } else if (graphType == 5 || graphType == 6) {
            return new Difference(evaluator.copy(), new VariableX()).substitute(new Constant(0.0), new VariableX(), new VariableZ());
        } else if (graphType == 7 || graphType == 8) {
            // Branch graph types pass top through to both branch terms, so each call yields a
            // single branch.
            return evaluator.copy().substitute(new Hypot(new Constant(0.0), new VariableX(), top), new Atan23(new VariableX(), new Constant(0.0), top), new VariableZ());
        } else {
            return evaluator.copy().substitute(new Constant(0.0), new VariableX(), new VariableZ());
        }
    }

    /**
     * Enables or disables the four cursor control buttons.
     *
     * @param active If {@code true}, the buttons are enabled; otherwise, they are disabled.
     */
    public void setControlsActive(boolean active) {
        cursorLeftButton.setActive(active);
        cursorRightButton.setActive(active);
        cursorUpButton.setActive(active);
        cursorDownButton.setActive(active);
    }

    /**
     * Updates the application state and UI elements in response to a switch setting change.
     *
     * @param group The category ID of the settings group.
     * @param id    The unique ID of the specific setting that was changed.
     * @param value The new {@code boolean} value of the setting.
     */
    @Override
    public void onToggle(int group, int id, boolean value) {
        switch (id) {

            case R.id.axesReset:
                graphSettings.showActionButton=value;
                if (graphSettings.showActionButton) {
                    // Translations are reset so that buttons slid away by an earlier animation
                    // reappear in place.
                    fabFirst.setTranslationY(0);
                    fabSecond.setTranslationY(0);
                    fabThird.setTranslationY(0);
                    // Reset animation state
                    isFabVisibleA = true;
                    isFabVisibleB = true;
                    animating2 = false;
                    // Show the FAB for the current mode
                    if (graphSettings.actionButtonType == 0) {
                        fabFirst.show();
                    }
                    if (graphSettings.actionButtonType == 1) {
                        fabSecond.show();
                    }
                    if (graphSettings.actionButtonType == 2) {
                        fabThird.show();
                    }
                    settings.findViewById(R.id.fabFunc).setVisibility(View.VISIBLE);
                    settings.findViewById(R.id.fabLongPress).setVisibility(View.VISIBLE);
                } else {
                    fabFirst.hide();
                    fabSecond.hide();
                    fabThird.hide();
                    settings.findViewById(R.id.fabFunc).setVisibility(View.GONE);
                    settings.findViewById(R.id.fabLongPress).setVisibility(View.GONE);
                }
                break;

            case R.id.thouSep:
                graphSettings.isSeparator = value;
                if (graphSettings.isSeparator) {
                    settings.findRowById(R.id.thouSepType).setVisibility(View.VISIBLE);
                } else {
                    settings.findRowById(R.id.thouSepType).setVisibility(View.GONE);
                }
                // Constant labels and the plot both show formatted numbers, so both are refreshed
                // after the separator setting changes.
                constantController.refresh();
                restartPlotThread();
                break;

            case R.id.keepPhoneOn:
                graphSettings.keepScreenOn = value;
                if (graphSettings.keepScreenOn) {getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                    } else {getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);}
                break;

            case R.id.areaSelectButtonShow:
                graphSettings.showAreaSelect = value;
                if (graphSettings.showAreaSelect) {areaSelector.setVisibility(View.VISIBLE);} else {areaSelector.setVisibility(View.GONE);}
                break;

            case R.id.hideStatusBar:
                graphSettings.hideStatusBar = value;
                applyFullscreenFlags();
                // Hiding a system bar changes the drawable area, so the plot is restarted.
                restartPlotThread();
                break;
            case R.id.hideNavigationBar:
                graphSettings.hideNavigationBar = value;
                applyImmersiveMode();
                restartPlotThread();
                break;

        }
    }

    /**
     * Handles interaction events for a specific equation block.
     * <p>
     * When {@code checked} is true, the equation's shown state is toggled and the
     * graph is refreshed. Otherwise the editing interface is launched.
     *
     * @param equationID The unique identifier for the equation.
     * @param checked    Whether the event is a toggle rather than an edit request.
     */
    @Override
    public void onTickChanged(final int equationID, boolean checked) {
        if (checked) {
            // The cached point is cleared before the readout is refreshed, so a hidden or changed
            // curve does not keep a stale point.
            cachedX = Double.NaN;
            cachedY = Double.NaN;
            updateTouchReadout();

            switch (equationID) {
                case 0:
                    graphSettings.checkeda = !graphSettings.checkeda;
                    // checked is reused to hold the new shown state for the tick box. IDs outside
                    // 0 to 4 only recompute and replot.
                    checked = graphSettings.checkeda;
                    equations.elements[0].setTicked(checked);
                    break;
                case 1:
                    graphSettings.checkedb = !graphSettings.checkedb;
                    checked = graphSettings.checkedb;
                    equations.elements[1].setTicked(checked);
                    break;
                case 2:
                    graphSettings.checkedc = !graphSettings.checkedc;
                    checked = graphSettings.checkedc;
                    equations.elements[2].setTicked(checked);
                    break;
                case 3:
                    graphSettings.checkedd = !graphSettings.checkedd;
                    checked = graphSettings.checkedd;
                    equations.elements[3].setTicked(checked);
                    break;
                case 4:
                    graphSettings.checkede = !graphSettings.checkede;
                    checked = graphSettings.checkede;
                    equations.elements[4].setTicked(checked);
                    break;
            }

            calcResult = computeStepSize();
            updateWarningVisibility();
            restartPlotThread();
        } else {
            // The editor is launched with request code 0, and the equation number is passed along
            // so the result can be matched back to this equation.
            Intent intent = new Intent(this, EquationEditActivity.class);
            intent.putExtra("type", 0);
            intent.putExtra("calculation", equations.texts[equationID]);
            intent.putExtra("eqNum", equationID);
            startActivityForResult(intent, 0);
        }
    }

    /**
     * Evaluates the part of an equation string that follows the third top-level
     * separator and ends at the closing marker.
     *
     * @param equationStr The full string representation of the equation.
     * @return The evaluated value of the segment, or NaN if an error occurs.
     */
    public double evaluateSegment(String equationStr) {
        double segVal = Double.NaN;
        int leftP = 0;
        int firstBarLoc = 0, secondBarCount = 0, startLoc = 0;

        try {
            // Scanning starts at index 1, so a bracket or separator at index 0 is never counted.
            for (int i = 1; i < equationStr.length(); ++i) {
                if (CalcParser.isOpenParen(equationStr.charAt(i))) {
                    ++leftP;
                }
                if (CalcParser.isCloseParen(equationStr.charAt(i))) {
                    --leftP;
                }
                if (equationStr.charAt(i) == '\ue963'){
                    startLoc = i;
                    break;
                }
                // The count is tested before it is incremented, so firstBarLoc is set just after
                // the third top-level separator. Separators inside brackets are ignored because
                // leftP must be 0.
                if (equationStr.charAt(i) == '\u231f' && leftP == 0 && firstBarLoc == 0 && secondBarCount == 2) {
                    firstBarLoc = i + 1;
                }
                if (equationStr.charAt(i) == '\u231f' && leftP == 0){
                    secondBarCount += 1;
                }
            }

            // If no separator qualifies, firstBarLoc stays 0 and the segment starts at the
            // beginning. If the closing marker is absent, startLoc stays 0 and the substring call
            // throws, so the result is NaN.
            String expr = equationStr.substring(firstBarLoc, startLoc);
            // The segment is evaluated with NaN as the first argument, so it only yields a number
            // when it does not depend on that variable.
            segVal = ExpressionParser.parse(expr).root.evaluate(Double.NaN, 0.0, 0.0);

        } catch (Exception e) {
            // Malformed input yields NaN
        }

        return segVal;
    }

    /**
     * Identifies the type of an equation from the first type marker it contains,
     * taking the graph type and {@link SettingsState#shadeIn} (shade inside or outside) into account.
     *
     * @param line      The string representation of the equation or expression.
     * @param graphType The current graph type.
     * @return 0 if neither marker is found, otherwise 1 or 2.
     */
    public int findTokenType(String line, int graphType) {

        /* Variables */
        int type = 0;

        /* Establish the type */
        int bracket = 0;
        // Only the first type marker counts. If none is found, bracket stays 0 and character 0 is
        // tested instead. An empty line makes charAt throw.
        for (int i = 0; i < line.length(); ++i) {
            if (CalcParser.isEqualsSign(line.charAt(i))) {
                bracket = i;
                break;
            }
        }
        if (line.charAt(bracket) == '\ue912') {
            type = 2;

            // Shading inside (shadeIn) moves the type swap from graph types 0 and 5 to graph types 1
            // and 6.
            if (graphSettings.shadeIn) {
                if (graphType == 1 || graphType == 6)
                    type = 1;
            } else {
                if (graphType == 0 || graphType == 5)
                    type = 1;
            }
        }
        if (line.charAt(bracket) == '\ue911') {
            type = 1;

            if (graphSettings.shadeIn) {
                if (graphType == 1 || graphType == 6)
                    type = 2;

            } else {
                if (graphType == 0 || graphType == 5)
                    type = 2;
            }
        }

        /* Return the result */
        return type;
    }

    /**
     * Finds points of the function starting from an offset expressed in the
     * current angle unit.
     *
     * @param gf The {@link ExpressionParser3} to be evaluated.
     * @return The points found, or an empty array if {@code gf} is null.
     */
    Double[] findExtrema(ExpressionParser3 gf) {
        if (gf == null) {
            return new Double[0];
        } else {
            double min = 0.0D;
            double atOrigin = gf.root.evaluate(0.0, 0.0, 0.0);
            double real = 0.23245356543567355;

            // Start off the origin when the function is undefined there
            if (Double.isInfinite(atOrigin) || Double.isNaN(atOrigin)) {
                double nearOrigin = gf.root.evaluate(0.2, 0.0, 0.0);
                if (Double.isInfinite(nearOrigin) || Double.isNaN(nearOrigin)) {
                    min = 0.23245356543567355;
                }
            }
            // Only a NaN at the origin keeps the default offset. A finite or infinite value at the
            // origin replaces it with min, which is 0 unless the probe at 0.2 was also undefined.
            if (!Double.isNaN(gf.root.evaluate(0.0, 0.0, 0.0))) {
                real = min;
            }

            /* Convert the offset from radians to the current angle unit */
            int angleMode = RealNumber.instanceCount;
            if (angleMode == 0) {
                // The offset is held in radians and converted to the active unit before use. For
                // example, π radians becomes 180 in degree mode and 200 in gradian mode.
                real = real * 180.0 / Math.PI;
            } else if (angleMode == 2) {
                real = real * 200.0 / Math.PI;
            }

            return DistributionMath.findRoots(real, gf);
        }
    }

    /**
     * Applies the inverse coordinate transformation to a mathematical function.
     *
     * @param evaluator The {@link Expression} to transform.
     * @param graphType The graph type selecting the transformation.
     * @param top       Selects the branch for boundary graph types.
     * @return A new {@link Expression} incorporating the requested coordinate transformation.
     */
    public Expression applyInverseTransform(Expression evaluator, int graphType, boolean top) {
        if (graphType == 0 || graphType == 1) {
            // This mirrors applyTransform with the variable and constant slots swapped.
            return new Difference(evaluator.copy(), new VariableY()).substitute(new VariableX(), new Constant(0.0), new VariableZ());
        } else if (graphType == 5 || graphType == 6) {
            return new Difference(evaluator.copy(), new VariableX()).substitute(new VariableX(), new Constant(0.0), new VariableZ());
        } else if (graphType == 7 || graphType == 8) {
            return evaluator.copy().substitute(new Hypot(new VariableX(), new Constant(0.0), top), new Atan23(new Constant(0.0), new VariableX(), top), new VariableZ());
        } else {
            return evaluator.copy().substitute(new VariableX(), new Constant(0.0), new VariableZ());
        }
    }

    /**
     * Searches for a point of the curve inside the current view.
     *
     * @param equation The graph type.
     * @param f The primary evaluator function.
     * @param g The second evaluator function, used by parametric graphs.
     * @param range1 The starting bound of the sampled parameter interval.
     * @param range2 The ending bound of the sampled parameter interval.
     * @param arr Sampled (x, y) pairs of the curve.
     * @return {@code true} if a point was found and {@link #cachedX} and {@link #cachedY} were updated; {@code false} otherwise.
     */
    public boolean findRootInRange(int equation, Expression f, Expression g, double range1, double range2, double[] arr) {
        if (equation == 0 || equation == 1) {
            double ret = DistributionMath.findRoot(activeFunction = f.derivative(0).simplify(), boundC, boundE);
            if (Double.isNaN(ret)) {
                // A NaN root means no crossing was found between boundC and boundE.
                return false;
            }
            double z = f.evaluate(ret, 0.0, 0.0);
            // The comparisons are negated so that a NaN value is rejected as well as an
            // out-of-view one.
            if (!(z > boundD) || !(z < boundF)) {
                return false;
            }
            cachedX = ret;
            cachedY = z;
            return true;
        } else if (equation == 2 || equation == 3) {
            double max = boundE;
            double min = boundC;
            // The view width is scanned in 1000 equal steps. A negative product means f has
            // opposite signs at the bottom and top edges, so the curve crosses that column.
            double step = (max - min) / 1000.0;

            /* Find the first x where f changes sign between the bottom and top edges */
            while (true) {
                // Written as a negated comparison so that a NaN min also ends the scan with no
                // result.
                if (!(min <= boundE)) {
                    min = Double.NaN;
                    break;
                }
                if (f.evaluate(min, boundD, 0.0) * f.evaluate(min, boundF, 0.0) < 0.0) {
                    break;
                }
                min += step;
            }
            if (Double.isNaN(min)) {
                return false;
            }

            /* Find where the sign change ends */
            double i = min;
            // If the sign change lasts to the right edge, max stays at boundE.
            while (i <= boundE) {
                i += step;
                if (f.evaluate(i, boundD, 0.0) * f.evaluate(i, boundF, 0.0) > 0.0) {
                    max = i - step;
                    break;
                }
            }
            // An equal min and max would give the boundary search an empty interval.
            if (min == max) {
                return false;
            }

            double ret = DistributionMath.bracketedRoot(f.derivative(6).simplify(), f, min, max, boundD, boundF, false, false);
            if (!Double.isNaN(ret)) {
                double z = DistributionMath.findRoot2(f.substitute(new Constant(ret), new VariableY(), new VariableZ()), boundD, boundF);
                if (z > boundD && z < boundF) {
                    cachedX = ret;
                    cachedY = z;
                    return true;
                }
            }
            return false;
        } else if (equation == 7 || equation == 8) {
            boolean top = true;
            for (int j = 0; j < 2; j++) {
                // top starts as true and is flipped before use. The first pass therefore uses the
                // false branch, and the true branch is tried only when bothBranches is set.
                top ^= true;
                if (!top || graphSettings.rNegative) {
                    double max = boundE;
                    double min = boundC;
                    double step = (max - min) / 1000.0;
                    Expression branch = f.substitute(new Hypot(new VariableX(), new VariableY(), top), new Atan23(new VariableY(), new VariableX(), top), new VariableZ());
                    while (true) {
                        if (!(min <= boundE)) {
                            min = Double.NaN;
                            break;
                        }
                        if (branch.evaluate(min, boundD, 0.0) * branch.evaluate(min, boundF, 0.0) < 0.0) {
                            break;
                        }
                        min += step;
                    }
                    if (!Double.isNaN(min)) {
                        double i = min;
                        while (i <= boundE) {
                            i += step;
                            if (branch.evaluate(i, boundD, 0.0) * branch.evaluate(i, boundF, 0.0) > 0.0) {
                                max = i - step;
                                break;
                            }
                        }
                        if (min == max) {
                            continue;
                        }
                        double ret = DistributionMath.bracketedRoot(f.derivative(8).simplify(), branch, min, max, boundD, boundF, true, top);
                        if (!Double.isNaN(ret)) {
                            double z = DistributionMath.findRoot2(branch.substitute(new Constant(ret), new VariableY(), new VariableZ()), boundD, boundF);
                            if (z > boundD && z < boundF) {
                                cachedX = ret;
                                cachedY = z;
                                return true;
                            }
                        }
                    }
                }
            }
            return false;
        } else if (equation == 9) {
            // Samples are spaced evenly across the parameter range. For example, a range of 0 to
            // 10 with 20001 samples gives a step of 0.0005.
            double step = (range2 - range1) / (sampleCount - 1);

            /* First sample inside the view */
            int i = 0;
            double min;
            while (true) {
                if (i >= arr.length) {
                    min = Double.NaN;
                    break;
                }
                if (arr[i] > boundC && arr[i] < boundE) {
                    // This reads arr[i + 1], so arr must have an even length.
                    if (arr[i + 1] > boundD && arr[i + 1] < boundF) {
                        // arr stores (x, y) pairs, so pair index i/2 maps to a parameter value.
                        // For example, i = 4 with a step of 0.0005 gives range1 + 0.001.
                        min = range1 + i / 2.0 * step;
                        break;
                    }
                }
                i += 2;
            }

            if (Double.isNaN(min)) {
                return false;
            }

            /* First following sample outside the view */
            double max = range2;
            while (i < arr.length) {
                // Negated comparisons mean a NaN coordinate counts as inside the view, and the
                // scan continues past it.
                if (!(arr[i] < boundC) && !(arr[i] > boundE)) {
                    if (!(arr[i + 1] < boundD) && !(arr[i + 1] > boundF)) {
                        i += 2;
                        continue;
                    }
                }
                max = range1 + i / 2.0 * step;
                break;
            }

            if (min == max) {
                return false;
            }

            // The root is searched in parameter space between the first sample inside the view and
            // the first sample after it that leaves the view.
            double ret = DistributionMath.findRoot(new Divide(g.derivative(0), f.derivative(0)).simplify(), min, max);

            if (!Double.isNaN(ret)) {

                double q = f.evaluate(ret, 0.0, 0.0);
                double z = g.evaluate(ret, 0.0, 0.0);

                // The cached point is the evaluated (x, y) position, not the parameter value.
                if (q > boundC && q < boundE && z > boundD && z < boundF) {
                    cachedX = q;
                    cachedY = z;
                    return true;
                }
            }

            return false;
        }
        return false;
    }

    /**
     * Places the cursor on the first point of the curve found inside the current view
     * and stores the evaluators needed to move it.
     *
     * @param graphType The type of graph being interacted with.
     * @param f         The primary evaluator function.
     * @param df        The second evaluator function, used by parametric graphs.
     * @param rows      Sampled (x, y) pairs of the curve.
     * @param minX      The start of the sampled parameter interval.
     * @param maxX      The end of the sampled parameter interval.
     * @return {@code true} if a point was found (updating {@link #cachedX} and {@link #cachedY});
     * {@code false} otherwise.
     */
    public boolean selectNearestPoint(int graphType, Expression f, Expression df, double[] rows, double minX, double maxX) {
        if (graphType == 0 || graphType == 1) {
            final double step = (boundE - boundC) / 100.0;
            // 101 points cover the width with both edges included, at 1/100 of the width apart.
            for (int i = 0; i < 101; ++i) {
                double row = boundC + i * step;
                double ret = f.evaluate(row, 0.0, 0.0);
                if (ret > boundD && ret < boundF) {
                    cachedX = row;
                    cachedY = ret;
                    this.inverseFunction = null;
                    this.function = f;
                    mode = 0;
                    setControlsActive(true);
                    return true;
                }
            }
        } else if (graphType == 5 || graphType == 6) {
            // Graph types 5 and 6 are sampled along y, so f maps y to x and is stored as
            // inverseFunction.
            final double step = (boundF - boundD) / 100.0;
            for (int i = 0; i < 101; ++i) {
                double row = boundD + i * step;
                double ret = f.evaluate(0.0, row, 0.0);
                if (ret > boundC && ret < boundE) {
                    cachedX = ret;
                    cachedY = row;
                    this.inverseFunction = f;
                    this.function = null;
                    mode = 1;
                    setControlsActive(true);
                    return true;
                }
            }
        } else if (graphType == 9) {
            for (int i = 0; i < rows.length; i += 2) {
                if (((rows[i] > boundC && rows[i] < boundE) && (rows[i + 1] > boundD && rows[i + 1] < boundF))) {
                    cachedX = rows[i];
                    cachedY = rows[i + 1];
                    this.inverseFunction = f;
                    this.function = df;
                    mode = 2;
                    this.minX = minX;
                    this.maxX = maxX;

                    // Parameter value of the selected sample
                    final double step = rangeStep = (maxX - minX) / (sampleCount - 1);
                    // i is always even here, so i / 2 is the exact pair index.
                    anchorX = (i / 2) * step + minX;

                    setControlsActive(true);
                    return true;
                }
            }
        } else {
            Expression active;
            if (graphType == 7 || graphType == 8) {
                active = f.substitute(new Hypot(new VariableX(),
                        new VariableY(), false), new Atan23(new VariableY(), new VariableX(), false), new VariableZ());
                this.inverseFunction = null;
                this.function = active;
                // For branch graphs, activeFunction is built before any crossing is found, and
                // mode 4 marks the branch path.
                activeFunction = f.derivative(8).simplify();
                mode = 4;
                isRenderPending = false;
            } else {
                active = f.copy();
                this.inverseFunction = null;
                this.function = active;
                mode = 3;
            }

            // Values at the four corners of the view
            final double ret_cd = active.evaluate(boundC, boundD, 0.0);
            final double ret_cf = active.evaluate(boundC, boundF, 0.0);
            final double ret_ed = active.evaluate(boundE, boundD, 0.0);
            final double ret_ef = active.evaluate(boundE, boundF, 0.0);

            // A sign change along an edge means the curve crosses that edge
            if ((ret_cd > 0 && ret_cf < 0) || (ret_cd < 0 && ret_cf > 0)) {
                final double z = DistributionMath.findRoot2(active.substitute(new Constant(boundC), new VariableY(), new VariableZ()), boundD, boundF);
                if (!Double.isNaN(z)) {
                    cachedX = boundC;
                    cachedY = z;
                    setControlsActive(true);
                    return true;
                }
            }
            if ((ret_ed > 0 && ret_ef < 0) || (ret_ed < 0 && ret_ef > 0)) {
                final double z = DistributionMath.findRoot2(active.substitute(new Constant(boundE), new VariableY(), new VariableZ()), boundD, boundF);
                if (!Double.isNaN(z)) {
                    cachedX = boundE;
                    cachedY = z;
                    setControlsActive(true);
                    return true;
                }
            }
            if ((ret_cd > 0 && ret_ed < 0) || (ret_cd < 0 && ret_ed > 0)) {
                final double x = DistributionMath.findRoot(active.substitute(new VariableX(), new Constant(boundD), new VariableZ()), boundC, boundE);
                if (!Double.isNaN(x)) {
                    cachedX = x;
                    cachedY = boundD;
                    setControlsActive(true);
                    return true;
                }
            }
            if ((ret_cf > 0 && ret_ef < 0) || (ret_cf < 0 && ret_ef > 0)) {
                final double x = DistributionMath.findRoot(active.substitute(new VariableX(), new Constant(boundF), new VariableZ()), boundC, boundE);
                if (!Double.isNaN(x)) {
                    cachedX = x;
                    cachedY = boundF;
                    setControlsActive(true);
                    return true;
                }
            }

            // Try the other branch as well
            if ((graphType == 7 || graphType == 8) && graphSettings.rNegative) {
                Expression other = f.substitute(new Hypot(new VariableX(),
                        new VariableY(), true), new Atan23(new VariableY(), new VariableX(), true), new VariableZ());
                this.inverseFunction = null;
                this.function = other;
                // isRenderPending is true only when the second branch is the one being tried. It
                // stays set even if that branch finds no point.
                isRenderPending = true;

                final double ret_cd2 = other.evaluate(boundC, boundD, 0.0);
                final double ret_cf2 = other.evaluate(boundC, boundF, 0.0);
                final double ret_ed2 = other.evaluate(boundE, boundD, 0.0);
                final double ret_ef2 = other.evaluate(boundE, boundF, 0.0);

                if ((ret_cd2 > 0 && ret_cf2 < 0) || (ret_cd2 < 0 && ret_cf2 > 0)) {
                    final double z = DistributionMath.findRoot2(other.substitute(new Constant(boundC), new VariableY(), new VariableZ()), boundD, boundF);
                    if (!Double.isNaN(z)) {
                        cachedX = boundC;
                        cachedY = z;
                        setControlsActive(true);
                        return true;
                    }
                }
                if ((ret_ed2 > 0 && ret_ef2 < 0) || (ret_ed2 < 0 && ret_ef2 > 0)) {
                    final double z = DistributionMath.findRoot2(other.substitute(new Constant(boundE), new VariableY(), new VariableZ()), boundD, boundF);
                    if (!Double.isNaN(z)) {
                        cachedX = boundE;
                        cachedY = z;
                        setControlsActive(true);
                        return true;
                    }
                }
                if ((ret_cd2 > 0 && ret_ed2 < 0) || (ret_cd2 < 0 && ret_ed2 > 0)) {
                    final double x = DistributionMath.findRoot(other.substitute(new VariableX(), new Constant(boundD), new VariableZ()), boundC, boundE);
                    if (!Double.isNaN(x)) {
                        cachedX = x;
                        cachedY = boundD;
                        setControlsActive(true);
                        return true;
                    }
                }
                if ((ret_cf2 > 0 && ret_ef2 < 0) || (ret_cf2 < 0 && ret_ef2 > 0)) {
                    final double x = DistributionMath.findRoot(other.substitute(new VariableX(), new Constant(boundF), new VariableZ()), boundC, boundE);
                    if (!Double.isNaN(x)) {
                        cachedX = x;
                        cachedY = boundF;
                        setControlsActive(true);
                        return true;
                    }
                }
            }
        }

        // Mode 5 together with null evaluators marks "no cursor point", and the controls are
        // disabled to match.
        mode = 5;
        setControlsActive(false);
        inverseFunction = null;
        function = null;
        return false;
    }

    //Variables used during user interactions.
    double range; //Passed negated to DistributionMath.roundToScale when stepping to a new value
    double[] sampleValues;;

    /**
     * Moves the traced point up to the next rounded y value that lies one yStep above it, using
     * the method that fits the current mode.
     */
    public class MaximumSeeker implements View.OnClickListener {
        double limit; //Target output value

        //Steps left while the curve rises, until it reaches the limit.
        public void searchLeft() {
            // lastX and lastY start at the current point so the first bracket passed to findRoot
            // is [x, cachedX].
            double lastX = cachedX, x = cachedX - xStep, lastY = cachedY, y = function.evaluate(x, 0.0, 0.0);
            for(;;) {
                if (y >= limit) {
                    // The crossing of f with the limit lies between x and lastX, given low to
                    // high. A NaN root leaves the point where it was.
                    double root = DistributionMath.findRoot(new Difference(function, new Constant(limit)), x, lastX);
                    if (!Double.isNaN(root)) {
                        cachedX = root;
                        cachedY = limit;
                        updateTouchReadout();
                    }
                    return;
                }
                // A sample no higher than the previous one means the curve stopped rising before
                // the limit, so the search ends without moving.
                if (y <= lastY) return;
                // The search gives up ten visible widths to the left of the view.
                if (x < minX2 - (maxX2 - minX2) * 10.0) break;
                lastY = y;
                lastX = x;
                x = x - xStep;
                y = function.evaluate(x, 0.0, 0.0);
            }
        }

        //Steps right while the curve rises, until it reaches the limit.
        public void searchRight() {
            double lastX = cachedX, x = xStep + cachedX, lastY = cachedY, y = function.evaluate(x, 0.0, 0.0);
            for(;;) {
                if (y >= limit) {
                    double root = DistributionMath.findRoot(new Difference(function, new Constant(limit)), lastX, x);
                    if (!Double.isNaN(root)) {
                        cachedX = root;
                        cachedY = limit;
                        updateTouchReadout();
                    }
                    return;
                }
                if (y <= lastY) return;
                if (x > maxX2 + (maxX2 - minX2) * 10.0) break;
                // The next sample is evaluated before the shift so lastX and lastY always trail x
                // and y by one step.
                double nextX = xStep + x;
                double nextY = function.evaluate(nextX, 0.0, 0.0);
                lastY = y;
                y = nextY;
                lastX = x;
                x = nextX;
            }
        }

        @Override
        public void onClick(View v) {
            // Mode 5 means there is no curve to step along, so the press is ignored and not
            // recorded.
            if (mode == 5) return;
            ClickFeedback.playKeyTickSound();
            switch (mode) {
                case 0: { //Step up along y = f(x)
                    // The target is rounded using pendingMode negated. For example, cachedY 1.37
                    // and yStep 0.5 give 1.87 before rounding.
                    limit = DistributionMath.roundToScale(cachedY + yStep, -pendingMode);
                    // Sample a tenth of a step on each side to find which side rises. At a local
                    // peak or in a flat region neither test holds and nothing moves.
                    double lastX = cachedX - xStep * 0.1, lastY = function.evaluate(lastX, 0.0, 0.0);
                    double nextX = cachedX + xStep * 0.1, nextY = function.evaluate(nextX, 0.0, 0.0);
                    if (nextY > cachedY && nextY > lastY) {
                        searchRight();
                    }
                    else if (lastY > cachedY && lastY > nextY) {
                        searchLeft();
                    }
                    break;
                }
                case 1: { //Step up along x = f(y)
                    double y0 = DistributionMath.roundToScale(cachedY + yStep, -pendingMode);
                    // x = f(y) gives one x for each y, so the new point comes from a direct
                    // evaluation with no search.
                    double x1 = inverseFunction.evaluate(0.0, y0, 0.0);
                    // The point is kept unchanged when either value is NaN, so the readout never
                    // shows an undefined position.
                    if (!Double.isNaN(x1) && !Double.isNaN(y0)) {
                        cachedX = x1;
                        cachedY = y0;
                        updateTouchReadout();
                    }
                    break;
                }
                case 2: { //Step up along a parametric curve
                    double t = anchorX;
                    double lastY = cachedY;
                    limit = DistributionMath.roundToScale(cachedY + yStep, -pendingMode);
                    // A tenth of a step ahead in t shows whether increasing t raises y, which
                    // decides the direction of the walk in t.
                    boolean forward = function.evaluate(anchorX + rangeStep * 0.1, 0.0, 0.0) > cachedY;
                    for(;;) {
                        double nextT;
                        if (forward) {
                            nextT = rangeStep + t;
                        } else {
                            nextT = t - rangeStep;
                        }
                        double y = function.evaluate(nextT, 0.0, 0.0);
                        // The first sample at or above the limit brackets the crossing between t
                        // and nextT, ordered low to high for the root finder.
                        if (y >= limit) {
                            double root;
                            if (forward) {
                                root = DistributionMath.findRoot(new Difference(function, new Constant(limit)), t, nextT);
                            } else {
                                root = DistributionMath.findRoot(new Difference(function, new Constant(limit)), nextT, t);
                            }
                            if (!Double.isNaN(root)) {
                                // The root is a parameter value, so inverseFunction maps it back
                                // to the x coordinate before anything is stored.
                                double x = inverseFunction.evaluate(root, 0.0, 0.0);
                                if (!Double.isNaN(x)) {
                                    // anchorX keeps the parameter of the current point so the next
                                    // press starts its walk from it.
                                    anchorX = root;
                                    cachedX = x;
                                    cachedY = limit;
                                    updateTouchReadout();
                                }
                            }
                            return;
                        }
                        // If y drops before reaching the limit the curve turned over, so there is
                        // no crossing in this direction.
                        if (y < lastY) return;
                        // The parameter walk is bounded by minX and maxX rather than by the
                        // widened view used for the other curve types.
                        if (nextT > maxX || nextT < minX) return;
                        t = nextT;
                        lastY = y;
                    }
                }
                case 3: case 4: { //Step up along an implicit curve f(x, y) = 0
                    double x = cachedX;
                    limit = DistributionMath.roundToScale(cachedY + yStep, -pendingMode);
                    double value = function.evaluate(x, limit, 0.0);
                    // When f(x, limit) is exactly zero the current x already lies on the curve at
                    // the new height, so the loop is skipped and only cachedY changes.
                    if (value != 0.0) {
                        boolean positive = value > 0.0;
                        //Move the way in which f(x, limit) heads towards zero.
                        boolean stepLeft;
                        if (positive) {
                            // Probe a tenth of a step to the right; if moving right pushes f(x,
                            // limit) further from zero, stepping has to go left instead.
                            stepLeft = function.evaluate(x + xStep * 0.1, limit, 0.0) > value;
                        } else {
                            stepLeft = function.evaluate(x + xStep * 0.1, limit, 0.0) < value;
                        }
                        for(;;) {
                            double nextX;
                            if (stepLeft) {
                                nextX = x - xStep;
                            } else {
                                nextX = xStep + x;
                            }
                            double nextValue = function.evaluate(nextX, limit, 0.0);
                            // Stop once f(x, limit) moves away from zero again, since the curve
                            // then has no crossing at the new height in this direction.
                            if (nextValue > value && positive || nextValue < value && !positive) return;
                            // The search gives up ten visible widths beyond the view. For example,
                            // with minX2 = 0 and maxX2 = 2 it stops past x = 22 on the right or x
                            // = -20 on the left.
                            if (!stepLeft && nextX > maxX2 + (maxX2 - minX2) * 10.0) return;
                            if (stepLeft && nextX < minX2 - (maxX2 - minX2) * 10.0) return;
                            // A sign change between x and nextX brackets a root of f(x, limit), so
                            // the root finder gets both ends ordered low to high.
                            if (nextValue <= 0.0 && positive || nextValue >= 0.0 && !positive) {
                                double root;
                                if (stepLeft) {
                                    // The input variable is replaced by the constant limit so the
                                    // root finder searches a one-variable function of x alone.
                                    root = DistributionMath.findRoot(function.substitute(new VariableX(), new Constant(limit), new VariableZ()), nextX, x);
                                } else {
                                    root = DistributionMath.findRoot(function.substitute(new VariableX(), new Constant(limit), new VariableZ()), x, nextX);
                                }
                                if (!Double.isNaN(root)) {
                                    cachedX = root;
                                    cachedY = limit;
                                    updateTouchReadout();
                                }
                                return;
                            }
                            x = nextX;
                            value = nextValue;
                        }
                    }
                    // Reached only when f(x, limit) was zero at the start; every loop exit returns
                    // before here.
                    cachedY = limit;
                    updateTouchReadout();
                    break;
                }
            }
        }
    }

    /**
     * Moves the traced point down to the next rounded y value that lies one yStep below it. It
     * mirrors MaximumSeeker with the comparisons reversed.
     */
    public class MinimumSeeker implements View.OnClickListener {
        double limit; //Target output value

        //Steps left while the curve falls, until it reaches the limit.
        public void searchLeft() {
            double lastX = cachedX, x = cachedX - xStep, lastY = cachedY, y = function.evaluate(x, 0.0, 0.0);
            for(;;) {
                if (y <= limit) {
                    double root = DistributionMath.findRoot(new Difference(function, new Constant(limit)), x, lastX);
                    if (!Double.isNaN(root)) {
                        cachedX = root;
                        cachedY = limit;
                        updateTouchReadout();
                    }
                    return;
                }
                // A sample no lower than the previous one means the curve stopped falling before
                // the limit.
                if (y >= lastY) return;
                if (x < minX2 - (maxX2 - minX2) * 10.0) break;
                lastY = y;
                lastX = x;
                x = x - xStep;
                y = function.evaluate(x, 0.0, 0.0);
            }
        }

        //Steps right while the curve falls, until it reaches the limit.
        public void searchRight() {
            double lastX = cachedX, x = xStep + cachedX, lastY = cachedY, y = function.evaluate(x, 0.0, 0.0);
            for(;;) {
                if (y <= limit) {
                    double root = DistributionMath.findRoot(new Difference(function, new Constant(limit)), lastX, x);
                    if (!Double.isNaN(root)) {
                        cachedX = root;
                        cachedY = limit;
                        updateTouchReadout();
                    }
                    return;
                }
                if (y >= lastY) return;
                if (x > maxX2 + (maxX2 - minX2) * 10.0) break;
                double nextX = xStep + x;
                double nextY = function.evaluate(nextX, 0.0, 0.0);
                lastY = y;
                y = nextY;
                lastX = x;
                x = nextX;
            }
        }

        @Override
        public void onClick(View v) {
            if (mode == 5) return;
            ClickFeedback.playKeyTickSound();
            switch (mode) {
                case 0: { //Step down along y = f(x)
                    limit = DistributionMath.roundToScale(cachedY - yStep, -pendingMode);
                    double lastX = cachedX - xStep * 0.1, lastY = function.evaluate(lastX, 0.0, 0.0);
                    double nextX = cachedX + xStep * 0.1, nextY = function.evaluate(nextX, 0.0, 0.0);
                    // Only a side that falls below both the current point and the other side is
                    // searched; at a local minimum nothing moves.
                    if (nextY < cachedY && nextY < lastY) {
                        searchRight();
                    }
                    else if (lastY < cachedY && lastY < nextY) {
                        searchLeft();
                    }
                    break;
                }
                case 1: { //Step down along x = f(y)
                    double y0 = DistributionMath.roundToScale(cachedY - yStep, -pendingMode);
                    double x1 = inverseFunction.evaluate(0.0, y0, 0.0);
                    if (!Double.isNaN(x1) && !Double.isNaN(y0)) {
                        cachedX = x1;
                        cachedY = y0;
                        updateTouchReadout();
                    }
                    break;
                }
                case 2: { //Step down along a parametric curve
                    double t = anchorX;
                    double lastY = cachedY;
                    limit = DistributionMath.roundToScale(cachedY - yStep, -pendingMode);
                    // Decides whether increasing t lowers y, which sets the direction of the walk
                    // in t.
                    boolean forward = function.evaluate(anchorX + rangeStep * 0.1, 0.0, 0.0) < cachedY;
                    for(;;) {
                        double nextT;
                        if (forward) {
                            nextT = rangeStep + t;
                        } else {
                            nextT = t - rangeStep;
                        }
                        double y = function.evaluate(nextT, 0.0, 0.0);
                        if (y <= limit) {
                            double root;
                            if (forward) {
                                root = DistributionMath.findRoot(new Difference(function, new Constant(limit)), t, nextT);
                            } else {
                                root = DistributionMath.findRoot(new Difference(function, new Constant(limit)), nextT, t);
                            }
                            if (!Double.isNaN(root)) {
                                double x = inverseFunction.evaluate(root, 0.0, 0.0);
                                if (!Double.isNaN(x)) {
                                    anchorX = root;
                                    cachedX = x;
                                    cachedY = limit;
                                    updateTouchReadout();
                                }
                            }
                            return;
                        }
                        // A rise before reaching the limit means the curve turned upward, so there
                        // is no crossing in this direction.
                        if (y > lastY) return;
                        if (nextT > maxX || nextT < minX) return;
                        t = nextT;
                        lastY = y;
                    }
                }
                case 3: case 4: { //Step down along an implicit curve f(x, y) = 0
                    double x = cachedX;
                    limit = DistributionMath.roundToScale(cachedY - yStep, -pendingMode);
                    double value = function.evaluate(x, limit, 0.0);
                    if (value != 0.0) {
                        boolean positive = value > 0.0;
                        //Move the way in which f(x, limit) heads towards zero.
                        boolean stepLeft;
                        if (positive) {
                            stepLeft = function.evaluate(x + xStep * 0.1, limit, 0.0) > value;
                        } else {
                            stepLeft = function.evaluate(x + xStep * 0.1, limit, 0.0) < value;
                        }
                        for(;;) {
                            double nextX;
                            if (stepLeft) {
                                nextX = x - xStep;
                            } else {
                                nextX = xStep + x;
                            }
                            double nextValue = function.evaluate(nextX, limit, 0.0);
                            // Stop once f(x, limit) moves away from zero, since there is no
                            // crossing at the lower height in this direction.
                            if (nextValue > value && positive || nextValue < value && !positive) return;
                            if (!stepLeft && nextX > maxX2 + (maxX2 - minX2) * 10.0) return;
                            if (stepLeft && nextX < minX2 - (maxX2 - minX2) * 10.0) return;
                            if (nextValue <= 0.0 && positive || nextValue >= 0.0 && !positive) {
                                double root;
                                if (stepLeft) {
                                    root = DistributionMath.findRoot(function.substitute(new VariableX(), new Constant(limit), new VariableZ()), nextX, x);
                                } else {
                                    root = DistributionMath.findRoot(function.substitute(new VariableX(), new Constant(limit), new VariableZ()), x, nextX);
                                }
                                if (!Double.isNaN(root)) {
                                    cachedX = root;
                                    cachedY = limit;
                                    updateTouchReadout();
                                }
                                return;
                            }
                            x = nextX;
                            value = nextValue;
                        }
                    }
                    // Reached only when f(x, limit) was already zero, so x stays and only the
                    // height changes.
                    cachedY = limit;
                    updateTouchReadout();
                    break;
                }
            }
        }
    }

    /** Moves the trace point to the next larger x value. */
    public class NextValueClickListener implements View.OnClickListener {
        double target;

        // Walks down in y until the x of y curve reaches the target x.
        public void searchDown() {
            double y = cachedY;
            double nextY = y - yStep;
            double x = cachedX;
            // The first sample is taken one yStep below the trace point. Each later sample moves a
            // further yStep down until the x of y curve crosses the target.
            double nextX = inverseFunction.evaluate(0.0, nextY, 0.0);
            while (true) {
                double previousX = x;
                x = nextX;
                double previousY = y;
                y = nextY;
                double value = target;
                if (x >= value) {
                    // The bracket is passed lower y first: y is the new, lower point and previousY
                    // the one above it, so the root lies between the last two samples.
                    double root = DistributionMath.findRoot2(new Difference(inverseFunction, new Constant(value)), y, previousY);
                    if (!Double.isNaN(root)) {
                        cachedY = root;
                        cachedX = target;
                        updateTouchReadout();
                    }
                    return;
                }
                // If x stops increasing, the curve has turned back before reaching the target, so
                // the search gives up rather than walk off along another branch.
                if (x <= previousX) {
                    return;
                }
                // Limits the walk to ten visible heights below minY. For a view from 0 to 2 it
                // stops once y falls below -20, so a curve that never reaches the target cannot
                // loop forever.
                if (y < minY - (maxY - minY) * 10.0) {
                    return;
                }
                nextY = y - yStep;
                nextX = inverseFunction.evaluate(0.0, nextY, 0.0);
            }
        }

        // Walks up in y until the x of y curve reaches the target x.
        public void searchUp() {
            double y = cachedY;
            double nextY = yStep + y;
            double x = cachedX;
            double nextX = inverseFunction.evaluate(0.0, nextY, 0.0);
            while (true) {
                double value = target;
                if (nextX >= value) {
                    // Here y is the lower end and nextY the upper, so the bracket is already in
                    // ascending order.
                    double root = DistributionMath.findRoot2(new Difference(inverseFunction, new Constant(value)), y, nextY);
                    if (!Double.isNaN(root)) {
                        cachedY = root;
                        cachedX = target;
                        updateTouchReadout();
                    }
                    return;
                }
                // Stops once x no longer grows while y rises, because the target cannot be reached
                // along this monotone piece.
                if (nextX <= x) {
                    return;
                }
                // Limits the walk to ten visible heights above maxY, mirroring searchDown.
                if (nextY > maxY + (maxY - minY) * 10.0) {
                    return;
                }
                // The loop checks nextX before moving on, so the pair (x, nextX) always spans the
                // last step taken.
                double followingY = yStep + nextY;
                double followingX = inverseFunction.evaluate(0.0, followingY, 0.0);
                x = nextX;
                nextX = followingX;
                y = nextY;
                nextY = followingY;
            }
        }

        @Override
        public void onClick(View view) {
            // Ignores presses while tracing is off.
            if (mode != 5) {
                ClickFeedback.playKeyTickSound();
                int currentMode = mode;
                if (currentMode != 0) {
                    if (currentMode != 1) {
                        if (currentMode == 2) {
                            double t = anchorX;
                            double x = cachedX;
                            target = DistributionMath.roundToScale(xStep + x, -precisionDigits);
                            // Whether stepping the parameter forward increases x.
                            boolean stepForward = inverseFunction.evaluate(anchorX + rangeStep * 0.1, 0.0, 0.0) > cachedX;
                            while (true) {
                                double nextT;
                                if (stepForward) {
                                    nextT = rangeStep + t;
                                } else {
                                    nextT = t - rangeStep;
                                }
                                double nextX = inverseFunction.evaluate(nextT, 0.0, 0.0);
                                double value = target;
                                if (nextX >= value) {
                                    double root;
                                    if (stepForward) {
                                        // findRootInX takes the smaller parameter first, so the
                                        // bracket order depends on the stepping direction.
                                        root = DistributionMath.findRootInInterval(new Difference(inverseFunction, new Constant(value)), t, nextT);
                                    } else {
                                        root = DistributionMath.findRootInInterval(new Difference(inverseFunction, new Constant(value)), nextT, t);
                                    }
                                    if (!Double.isNaN(root)) {
                                        double y = function.evaluate(root, 0.0, 0.0);
                                        // If y is undefined at the found parameter, the trace
                                        // point is left unchanged.
                                        if (!Double.isNaN(y)) {
                                            anchorX = root;
                                            cachedY = y;
                                            cachedX = target;
                                            updateTouchReadout();
                                            return;
                                        }
                                    }
                                    return;
                                }
                                // Stops when x decreases, meaning the parametric curve has turned
                                // back before reaching the target.
                                if (nextX < x) {
                                    return;
                                }
                                // Stepping never leaves the parameter range from minX to maxX.
                                if (nextT > maxX || nextT < minX) {
                                    return;
                                }
                                t = nextT;
                                x = nextX;
                            }
                        }
                        if (currentMode == 3 || currentMode == 4) {
                            double y = cachedY;
                            double x = target = DistributionMath.roundToScale(cachedX + xStep, -precisionDigits);
                            double value = function.evaluate(x, y, 0.0);
                            // A value of exactly zero means (target, y) already lies on the
                            // implicit curve, so only x moves (see below).
                            if (value != 0.0) {
                                boolean positive = value > 0.0;
                                // Whether the equation approaches zero when searching downward in y.
                                boolean downward;
                                if (positive) {
                                    // When the value is positive and a small step up increases it,
                                    // zero must lie below, so the search goes down. The negative
                                    // case is the mirror image.
                                    downward = function.evaluate(target, y + yStep * 0.1, 0.0) > value;
                                } else {
                                    downward = function.evaluate(target, yStep * 0.1 + y, 0.0) < value;
                                }
                                while (true) {
                                    double nextY;
                                    if (downward) {
                                        nextY = y - yStep;
                                    } else {
                                        nextY = yStep + y;
                                    }
                                    double nextValue = function.evaluate(target, nextY, 0.0);
                                    // If the next sample is further from zero than the current
                                    // one, the curve does not cross at this x in the chosen
                                    // direction, so the search stops without moving.
                                    if (nextValue > value && positive || nextValue < value && !positive) {
                                        return;
                                    }
                                    if (!downward && nextY > maxY + (maxY - minY) * 10.0) {
                                        return;
                                    }
                                    if (downward && nextY < minY - (maxY - minY) * 10.0) {
                                        return;
                                    }
                                    // A sign change, or reaching zero, between y and nextY
                                    // brackets a root. The bracket is passed lower y first, which
                                    // is why the two branches swap the arguments.
                                    if (nextValue <= 0.0 && positive || nextValue >= 0.0 && !positive) {
                                        double root;
                                        if (downward) {
                                            // Fixing x at the target turns the implicit equation
                                            // into a function of y alone for the root finder.
                                            root = DistributionMath.findRoot2(function.substitute(new Constant(target), new VariableY(), new VariableZ()), nextY, y);
                                        } else {
                                            root = DistributionMath.findRoot2(function.substitute(new Constant(target), new VariableY(), new VariableZ()), y, nextY);
                                        }
                                        if (!Double.isNaN(root)) {
                                            cachedY = root;
                                            cachedX = target;
                                            updateTouchReadout();
                                        }
                                        return;
                                    }
                                    y = nextY;
                                    value = nextValue;
                                }
                            }
                            // Reached only when the value at (target, y) was exactly zero.
                            cachedX = target;
                            updateTouchReadout();
                        }
                    } else {
                        target = DistributionMath.roundToScale(cachedX + xStep, -precisionDigits);
                        // Probes a tenth of a step below and above the trace point. The search
                        // walks toward the side where x grows more, and does nothing if neither
                        // side grows.
                        double belowY = cachedY - yStep * 0.1;
                        double xBelow = inverseFunction.evaluate(0.0, belowY, 0.0);
                        double aboveY = cachedY + yStep * 0.1;
                        double xAbove = inverseFunction.evaluate(0.0, aboveY, 0.0);
                        if (xBelow > cachedX && xBelow > xAbove) {
                            searchDown();
                        } else if (xAbove > cachedX && xAbove > xBelow) {
                            searchUp();
                        }
                    }
                } else {
                    // Rounding the new x to precisionDigits places keeps stepped values on a clean
                    // grid. For example, cachedX 1.23 with xStep 0.1 and 2 digits gives 1.33.
                    double x = DistributionMath.roundToScale(cachedX + xStep, -precisionDigits);
                    double y = function.evaluate(x, 0.0, 0.0);
                    // The trace point moves only if the curve is defined at the new x, so stepping
                    // into a gap leaves it where it was.
                    if (!Double.isNaN(x) && !Double.isNaN(y)) {
                        cachedX = x;
                        cachedY = y;
                        updateTouchReadout();
                    }
                }
            }
        }
    }

    /** Moves the trace point to the next smaller x value. */
    public class PreviousValueClickListener implements View.OnClickListener {
        double target;

        // Walks down in y until the x of y curve falls to the target x.
        public void searchDown() {
            double y = cachedY;
            double nextY = y - yStep;
            double x = cachedX;
            double nextX = inverseFunction.evaluate(0.0, nextY, 0.0);
            while (true) {
                double previousX = x;
                x = nextX;
                double previousY = y;
                y = nextY;
                double value = target;
                if (x <= value) {
                    // As in the forward listener, the lower y comes first in the bracket.
                    double root = DistributionMath.findRoot2(new Difference(inverseFunction, new Constant(value)), y, previousY);
                    if (!Double.isNaN(root)) {
                        cachedY = root;
                        cachedX = target;
                        updateTouchReadout();
                    }
                    return;
                }
                // Stops once x no longer decreases, since the curve has turned back.
                if (x >= previousX) {
                    return;
                }
                if (y < minY - (maxY - minY) * 10.0) {
                    return;
                }
                nextY = y - yStep;
                nextX = inverseFunction.evaluate(0.0, nextY, 0.0);
            }
        }

        // Walks up in y until the x of y curve falls to the target x.
        public void searchUp() {
            double y = cachedY;
            double nextY = yStep + y;
            double x = cachedX;
            double nextX = inverseFunction.evaluate(0.0, nextY, 0.0);
            while (true) {
                double value = target;
                if (nextX <= value) {
                    double root = DistributionMath.findRoot2(new Difference(inverseFunction, new Constant(value)), y, nextY);
                    if (!Double.isNaN(root)) {
                        cachedY = root;
                        cachedX = target;
                        updateTouchReadout();
                    }
                    return;
                }
                // Stops once x no longer decreases while y rises.
                if (nextX >= x) {
                    return;
                }
                if (nextY > maxY + (maxY - minY) * 10.0) {
                    return;
                }
                double followingY = yStep + nextY;
                double followingX = inverseFunction.evaluate(0.0, followingY, 0.0);
                x = nextX;
                nextX = followingX;
                y = nextY;
                nextY = followingY;
            }
        }

        @Override
        public void onClick(View view) {
            // Ignores presses while tracing is off.
            if (mode != 5) {
                ClickFeedback.playKeyTickSound();
                int currentMode = mode;
                if (currentMode != 0) {
                    if (currentMode != 1) {
                        if (currentMode == 2) {
                            double t = anchorX;
                            double x = cachedX;
                            target = DistributionMath.roundToScale(x - xStep, -precisionDigits);
                            // Whether stepping the parameter forward decreases x.
                            boolean stepForward = inverseFunction.evaluate(anchorX + rangeStep * 0.1, 0.0, 0.0) < cachedX;
                            while (true) {
                                double nextT;
                                if (stepForward) {
                                    nextT = rangeStep + t;
                                } else {
                                    nextT = t - rangeStep;
                                }
                                double nextX = inverseFunction.evaluate(nextT, 0.0, 0.0);
                                double value = target;
                                if (nextX <= value) {
                                    double root;
                                    if (stepForward) {
                                        root = DistributionMath.findRootInInterval(new Difference(inverseFunction, new Constant(value)), t, nextT);
                                    } else {
                                        root = DistributionMath.findRootInInterval(new Difference(inverseFunction, new Constant(value)), nextT, t);
                                    }
                                    if (!Double.isNaN(root)) {
                                        double y = function.evaluate(root, 0.0, 0.0);
                                        if (!Double.isNaN(y)) {
                                            anchorX = root;
                                            cachedY = y;
                                            cachedX = target;
                                            updateTouchReadout();
                                            return;
                                        }
                                    }
                                    return;
                                }
                                // Stops if x grows, meaning the curve turned back before reaching
                                // the smaller target.
                                if (nextX > x) {
                                    return;
                                }
                                if (nextT > maxX || nextT < minX) {
                                    return;
                                }
                                t = nextT;
                                x = nextX;
                            }
                        }
                        if (currentMode == 3 || currentMode == 4) {
                            double y = cachedY;
                            double x = target = DistributionMath.roundToScale(cachedX - xStep, -precisionDigits);
                            double value = function.evaluate(x, y, 0.0);
                            if (value != 0.0) {
                                boolean positive = value > 0.0;
                                // Whether the equation approaches zero when searching downward in y.
                                boolean downward;
                                if (positive) {
                                    downward = function.evaluate(target, y + yStep * 0.1, 0.0) > value;
                                } else {
                                    downward = function.evaluate(target, yStep * 0.1 + y, 0.0) < value;
                                }
                                while (true) {
                                    double nextY;
                                    if (downward) {
                                        nextY = y - yStep;
                                    } else {
                                        nextY = yStep + y;
                                    }
                                    double nextValue = function.evaluate(target, nextY, 0.0);
                                    // The search stops if the next sample moves away from zero.
                                    if (nextValue > value && positive || nextValue < value && !positive) {
                                        return;
                                    }
                                    if (!downward && nextY > maxY + (maxY - minY) * 10.0) {
                                        return;
                                    }
                                    if (downward && nextY < minY - (maxY - minY) * 10.0) {
                                        return;
                                    }
                                    if (nextValue <= 0.0 && positive || nextValue >= 0.0 && !positive) {
                                        double root;
                                        if (downward) {
                                            root = DistributionMath.findRoot2(function.substitute(new Constant(target), new VariableY(), new VariableZ()), nextY, y);
                                        } else {
                                            root = DistributionMath.findRoot2(function.substitute(new Constant(target), new VariableY(), new VariableZ()), y, nextY);
                                        }
                                        if (!Double.isNaN(root)) {
                                            cachedY = root;
                                            cachedX = target;
                                            updateTouchReadout();
                                        }
                                        return;
                                    }
                                    y = nextY;
                                    value = nextValue;
                                }
                            }
                            cachedX = target;
                            updateTouchReadout();
                        }
                    } else {
                        target = DistributionMath.roundToScale(cachedX - xStep, -precisionDigits);
                        double belowY = cachedY - yStep * 0.1;
                        double xBelow = inverseFunction.evaluate(0.0, belowY, 0.0);
                        double aboveY = cachedY + yStep * 0.1;
                        double xAbove = inverseFunction.evaluate(0.0, aboveY, 0.0);
                        // Walks toward the side where x shrinks more. If neither side shrinks, the
                        // trace point stays put.
                        if (xBelow < cachedX && xBelow < xAbove) {
                            searchDown();
                        } else if (xAbove < cachedX && xAbove < xBelow) {
                            searchUp();
                        }
                    }
                } else {
                    double x = DistributionMath.roundToScale(cachedX - xStep, -precisionDigits);
                    double y = function.evaluate(x, 0.0, 0.0);
                    // Leaves the trace point unchanged when the curve is undefined at the new x.
                    if (!Double.isNaN(x) && !Double.isNaN(y)) {
                        cachedX = x;
                        cachedY = y;
                        updateTouchReadout();
                    }
                }
            }
        }
    }

    /** Saves a bitmap as a PNG image in the device's Pictures/GraphMaker folder. */
    public class SaveImageThread extends Thread {
        Bitmap bitmap;

        SaveImageThread(Bitmap bitmap) {
            this.bitmap = bitmap;
        }

        @Override
        public void run() {
            try {
                // Below API 29 the PNG is written straight into the public Pictures/GraphMaker
                // folder and then registered with MediaStore through its file path.
                if (Build.VERSION.SDK_INT < 29) {
                    File directory = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                            "GraphMaker");
                    // The save is abandoned if the folder is missing and cannot be created.
                    if (!directory.exists() && !directory.mkdirs()) {
                        return;
                    }
                    // The current time in milliseconds names the file. Two saves within the same
                    // millisecond would share a name.
                    String fileName = System.currentTimeMillis() + ".png";
                    File file = new File(directory, fileName);
                    String absolutePath = file.getAbsolutePath();
                    FileOutputStream stream = new FileOutputStream(file);
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
                    stream.close();
                    ContentValues values = new ContentValues();
                    // MediaStore expects date_added in seconds, hence the division by 1000.
                    values.put("date_added", Long.valueOf(System.currentTimeMillis() / 1000L));
                    values.put("mime_type", "image/png");
                    values.put("_data", absolutePath);
                    GraphActivity.this.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                } else {
                    ContentValues values = new ContentValues();
                    values.put("date_added", Long.valueOf(System.currentTimeMillis() / 1000L));
                    values.put("_display_name", System.currentTimeMillis() + ".png");
                    values.put("mime_type", "image/png");
                    values.put("relative_path", "Pictures/GraphMaker");
                    // Marking the entry pending keeps other apps from seeing the image until it is
                    // fully written. The pending flag is cleared after the stream closes.
                    values.put("is_pending", Integer.valueOf(1));
                    ContentResolver contentResolver = GraphActivity.this.getContentResolver();
                    // The PNG is written through the content resolver into Pictures/GraphMaker,
                    // with no file path.
                    Uri uri = contentResolver.insert(MediaStore.Images.Media.getContentUri("external_primary"), values);
                    OutputStream stream = contentResolver.openOutputStream(uri);
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
                    stream.close();
                    values.clear();
                    values.put("is_pending", Integer.valueOf(0));
                    contentResolver.update(uri, values, null, null);
                }
            } catch (Exception e) {
                // Saving fails silently.
            }
        }
    }


    /**
     * Background thread for graph computation. Results are handed to the graph on the UI thread.
     */
    public class GraphComputeThread extends Thread {
        float[][] inequalityA;
        float[][] inequalityB;
        float[][] inequalityC;
        float[][] inequalityD;
        float[][] inequalityE;
        double[] bufB;
        double[] bufC;
        double[] bufD;
        double[] bufE;
        double[] bufF;
        double[] bufG;
        double[] bufH;
        double[] bufI;
        double[] bufJ;
        double[] bufK;
        float[] floatV;
        float[] floatW;
        float[] floatX;
        float[] floatY;
        float[] floatZ;
        boolean activeE;
        boolean activeF;
        boolean activeG;
        boolean activeH;
        boolean activeI;
        // While true, the loop stops and pending results are discarded.
        public volatile boolean cancelled;
        ExpressionParser3 funcF;
        ExpressionParser3 funcG;
        ExpressionParser3 funcH;
        ExpressionParser3 dxEquation;
        ExpressionParser3 dyEquation;
        Double[] cacheM;
        Double[] cacheN;
        Double[] cacheO;
        Double[] cacheP;
        Double[] cacheQ;
        Double[] cacheU;
        double[] sampleBuffer;
        boolean continueJ;
        boolean continueK;
        boolean continueL;
        boolean continueM;
        boolean continueN;

        ExpressionParser3 dzEquation;
        ExpressionParser3 funcL, funcM, funcN, curvatureEquation;
        double minA, maxA, minB, maxB, minC, maxC, minD, maxD, minE, maxE;
        ContourTracer rangeSampler;
        ContourMesher meshBuilder;
        Double[] cacheL, cacheR, cacheS, cacheT;
        double[] gridZ, sampleAArr, sampleBArr, sampleCArr, sampleDArr;
        ContourLineBuilder samplerS;
        ContourBuilder lightingModel;
        int countO, countP, countQ, countR, countS;
        double scaleT, scaleU, scaleV, scaleW, scaleX;
        double elapsed;
        double snapshotSliceY;

        /**
         * All five active flags start true, so the first applyResults pushes every slot. cancelled
         * also starts true, so run() does nothing until the flag is cleared before start.
         */
        // Takes private copies of the activity's graph state for this thread to work on.
        public GraphComputeThread() {
            rangeSampler = new ContourTracer();
            meshBuilder = new ContourMesher();
            samplerS = new ContourLineBuilder();
            lightingModel = new ContourBuilder();
            activeE = true; activeF = true; activeG = true; activeH = true; activeI = true; cancelled = true;
            // Each equation is cloned, not shared, so this thread and the UI never evaluate the
            // same ExpressionParser3 object. A null equation stays null here.
            funcF = (equation0Value != null) ? equation0Value.clone() : null;
            funcG = (eighthCurve != null) ? eighthCurve.clone() : null;
            funcH = (equation2Value != null) ? equation2Value.clone() : null;
            dxEquation = (equation3Value != null) ? equation3Value.clone() : null;
            dyEquation = (derivativeA != null) ? derivativeA.clone() : null;
            dzEquation = (derivative0 != null) ? derivative0.clone() : null;
            funcL = (derivative1 != null) ? derivative1.clone() : null;
            funcM = (derivative2 != null) ? derivative2.clone() : null;
            funcN = (derivative3 != null) ? derivative3.clone() : null;
            curvatureEquation = (derivative4 != null) ? derivative4.clone() : null;
            minA = domainMin0; maxA = domainMax0;
            minB = domainMin1; maxB = domainMax1;
            minC = domainMin2; maxC = domainMax2;
            minD = domainMin3; maxD = domainMax3;
            minE = domainMin4; maxE = domainMax4;
            // The Double caches are copied only when present. A null source leaves the matching
            // cache null, so readers must check before using it.
            if (bounds0 != null) { cacheL = bounds0.clone(); }
            if (bounds1 != null) { cacheM = bounds1.clone(); }
            if (bounds2 != null) { cacheN = bounds2.clone(); }
            if (bounds3 != null) { cacheO = bounds3.clone(); }
            if (bounds4 != null) { cacheP = bounds4.clone(); }
            if (cachedValuesM != null) { cacheQ = cachedValuesM.clone(); }
            if (cachedValuesN != null) { cacheR = cachedValuesN.clone(); }
            if (cachedValuesO != null) { cacheS = cachedValuesO.clone(); }
            if (cachedValuesP != null) { cacheT = cachedValuesP.clone(); }
            if (cachedValuesQ != null) { cacheU = cachedValuesQ.clone(); }
            // Sample arrays are copied at full length, so edits the activity makes to its own
            // arrays after this point do not show up here.
            if (curveXValues != null) { gridZ = Arrays.copyOf(curveXValues, curveXValues.length); }
            if (curveYValues != null) { sampleAArr = Arrays.copyOf(curveYValues, curveYValues.length); }
            if (curveZValues != null) { sampleBArr = Arrays.copyOf(curveZValues, curveZValues.length); }
            if (parametricValuesD != null) { sampleCArr = Arrays.copyOf(parametricValuesD, parametricValuesD.length); }
            if (parametricValuesE != null) { sampleDArr = Arrays.copyOf(parametricValuesE, parametricValuesE.length); }
            if (bufferV0 != null) { double[] copy = bufferV0.clone(); }
            if (bufferA1 != null) { double[] copy = bufferA1.clone(); }
            if (bufferW0 != null) { double[] copy = bufferW0.clone(); }
            if (bufferB1 != null) { double[] copy = bufferB1.clone(); }
            if (bufferX0 != null) { double[] copy = bufferX0.clone(); }
            if (bufferC1 != null) { double[] copy = bufferC1.clone(); }
            if (bufferY0 != null) { double[] copy = bufferY0.clone(); }
            if (bufferD1 != null) { double[] copy = bufferD1.clone(); }
            if (bufferZ0 != null) { double[] copy = bufferZ0.clone(); }
            if (bufferE1 != null) { double[] copy = bufferE1.clone(); }
            countO = pointCountA; countP = pointCountB; countQ = pointCountC;
            countR = pointCountD; countS = pointCountE;
            scaleT = sampleTimeA; scaleU = sampleTimeB; scaleV = sampleTimeC;
            scaleW = sampleTimeD; scaleX = sampleTimeE;
            // The continue flags must be worked out before the counts below are replaced.
            // needsMoreSamples has to see the original counts taken from the activity.
            continueJ = needsMoreSamples(cursorIndex, countO);
            continueK = needsMoreSamples(graphMode, countP);
            continueL = needsMoreSamples(mode2, countQ);
            continueM = needsMoreSamples(fabState, countR);
            continueN = needsMoreSamples(cursorStepO, countS);
            // Each count is now replaced by sampleCountFor, using the same mode or index value
            // that its continue flag used above.
            countO = sampleCountFor(cursorIndex, countO);
            countP = sampleCountFor(graphMode, countP);
            countQ = sampleCountFor(mode2, countQ);
            countR = sampleCountFor(fabState, countR);
            countS = sampleCountFor(cursorStepO, countS);
            scaleT = sampleTimeA; scaleU = sampleTimeB; scaleV = sampleTimeC;
            scaleW = sampleTimeD; scaleX = sampleTimeE;
            // elapsed is twice calcResult, for example 3 gives 6.0. snapshotSliceY keeps the plain
            // value.
            elapsed = calcResult * 2;
            snapshotSliceY = calcResult;
        }

        @Override
        public void run() {
            // Work continues only while at least one slot still wants more passes and cancelled is
            // false. Setting cancelled to true stops the loop at the next check.
            while ((continueJ || continueK || continueL || continueM || continueN) && !cancelled) {
                try {
                    computeGraphs();
                } catch (Error e) {
                    return;
                }
                // Checked again after computing, because cancelled may have been set while
                // computeGraphs was busy. Those results are then dropped rather than posted.
                if (cancelled) {
                    break;
                }
                applyResults(activeE, activeF, activeG, activeH, activeI);
            }
        }

        /**
         * Posts the latest buffers to the graph on the UI thread. The five flags choose which
         * slots A to E are touched, and if none is set nothing is posted.
         */
        public void applyResults(final boolean bl, final boolean bl2,
                final boolean bl3, final boolean bl4, final boolean bl5) {
            if (bl || bl2 || bl3 || bl4 || bl5) {
                GraphActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Checked again on the UI thread, since cancelled can change between posting
                        // and executing. A stopped thread must not overwrite newer state.
                        if (GraphComputeThread.this.cancelled) {
                            return;
                        }
                        // Fraction of the x range at which x = 0 falls. For example, minX2 = -2
                        // and maxX2 = 6 give 2 / 8 = 0.25. The value is outside 0 to 1 when the
                        // origin is off screen.
                        cursorStartX = -minX2 / (maxX2 - minX2);
                        // Same for y. For example, minY = -1 and maxY = 3 give 0.25.
                        cursorStartY = -minY / (maxY - minY);
                        // Note the argument order: the y fraction comes first, then the x
                        // fraction.
                        graph.setFractions(cursorStartY, cursorStartX);
                        updateGridLines();
                        if (bl) {
                            if (GraphComputeThread.this.funcF != null) {
                                GraphComputeThread graphComputeThread = GraphComputeThread.this;
                                GraphActivity activity = graphComputeThread.owner();
                                if (activity.graphSettings.checkeda) {
                                    // The mode picks which of the three layers carries data, and
                                    // the other two are set to null. Modes 0 and 1 draw a sampled
                                    // curve with the flag true, and 5 and 6 draw the same curve
                                    // with the flag false. Modes 2, 7 and 9 use implicit points,
                                    // and 3 and 8 use inequality regions. Any other mode leaves
                                    // this slot's layers as they were.
                                    switch (activity.cursorIndex) {
                                        case 0:
                                        case 1: {
                                            graph.setSingularitiesA(graphComputeThread.bufG);
                                            graph.setSeries1(graphComputeThread.bufB, activity.cursorStepP, true);
                                            // Only one layer per slot holds data, so the stale
                                            // implicit and inequality data from an earlier mode is
                                            // cleared.
                                            graph.setImplicitPointsa(null);
                                            graph.setInequalityA(null);
                                            break;
                                        }
                                        case 2:
                                        case 7:
                                        case 9: {
                                            graph.setSeries1(null, 0, true);
                                            graph.setImplicitPointsa(graphComputeThread.floatV);
                                            graph.setInequalityA(null);
                                            break;
                                        }
                                        case 3:
                                        case 8: {
                                            graph.setSeries1(null, 0, true);
                                            graph.setImplicitPointsa(null);
                                            graph.setInequalityA(graphComputeThread.inequalityA);
                                            break;
                                        }
                                        case 5:
                                        case 6: {
                                            graph.setSingularitiesA(graphComputeThread.bufG);
                                            graph.setSeries1(graphComputeThread.bufB, activity.cursorStepP, false);
                                            graph.setImplicitPointsa(null);
                                            graph.setInequalityA(null);
                                            break;
                                        }
                                        default:
                                            break;
                                    }
                                } else {
                                    graph.setSeries1(null, 0, true);
                                    graph.setImplicitPointsa(null);
                                    graph.setInequalityA(null);
                                }
                            } else {
                                graph.setSeries1(null, 0, true);
                                graph.setImplicitPointsa(null);
                                graph.setInequalityA(null);
                            }
                        }
                        // Slot B repeats the slot A logic using funcG, mode2, bufC, bufH, floatW,
                        // inequalityB and cursorStepQ.
                        if (bl2) {
                            if (GraphComputeThread.this.funcG != null) {
                                GraphComputeThread graphComputeThread2 = GraphComputeThread.this;
                                GraphActivity activity2 = graphComputeThread2.owner();
                                if (activity2.graphSettings.checkedb) {
                                    switch (activity2.graphMode) {
                                        case 0:
                                        case 1: {
                                            graph.setSingularitiesB(graphComputeThread2.bufH);
                                            graph.setSeries2(graphComputeThread2.bufC, activity2.cursorStepQ, true);
                                            graph.setImplicitPointsb(null);
                                            graph.setInequalityB(null);
                                            break;
                                        }
                                        case 2:
                                        case 7:
                                        case 9: {
                                            graph.setSeries2(null, 0, true);
                                            graph.setImplicitPointsb(graphComputeThread2.floatW);
                                            graph.setInequalityB(null);
                                            break;
                                        }
                                        case 3:
                                        case 8: {
                                            graph.setSeries2(null, 0, true);
                                            graph.setImplicitPointsb(null);
                                            graph.setInequalityB(graphComputeThread2.inequalityB);
                                            break;
                                        }
                                        case 5:
                                        case 6: {
                                            graph.setSingularitiesB(graphComputeThread2.bufH);
                                            graph.setSeries2(graphComputeThread2.bufC, activity2.cursorStepQ, false);
                                            graph.setImplicitPointsb(null);
                                            graph.setInequalityB(null);
                                            break;
                                        }
                                        default:
                                            break;
                                    }
                                } else {
                                    graph.setSeries2(null, 0, true);
                                    graph.setImplicitPointsb(null);
                                    graph.setInequalityB(null);
                                }
                            } else {
                                graph.setSeries2(null, 0, true);
                                graph.setImplicitPointsb(null);
                                graph.setInequalityB(null);
                            }
                        }
                        // Slot C repeats it using funcH, index3, bufD, bufI, floatX, inequalityC
                        // and cursorStepR.
                        if (bl3) {
                            if (GraphComputeThread.this.funcH != null) {
                                GraphComputeThread graphComputeThread3 = GraphComputeThread.this;
                                GraphActivity activity3 = graphComputeThread3.owner();
                                if (activity3.graphSettings.checkedc) {
                                    switch (activity3.mode2) {
                                        case 0:
                                        case 1: {
                                            graph.setSingularitiesC(graphComputeThread3.bufI);
                                            graph.setSeries3(graphComputeThread3.bufD, activity3.index3, true);
                                            graph.setImplicitPointsc(null);
                                            graph.setInequalityC(null);
                                            break;
                                        }
                                        case 2:
                                        case 7:
                                        case 9: {
                                            graph.setSeries3(null, 0, true);
                                            graph.setImplicitPointsc(graphComputeThread3.floatX);
                                            graph.setInequalityC(null);
                                            break;
                                        }
                                        case 3:
                                        case 8: {
                                            graph.setSeries3(null, 0, true);
                                            graph.setImplicitPointsc(null);
                                            graph.setInequalityC(graphComputeThread3.inequalityC);
                                            break;
                                        }
                                        case 5:
                                        case 6: {
                                            graph.setSingularitiesC(graphComputeThread3.bufI);
                                            graph.setSeries3(graphComputeThread3.bufD, activity3.index3, false);
                                            graph.setImplicitPointsc(null);
                                            graph.setInequalityC(null);
                                            break;
                                        }
                                        default:
                                            break;
                                    }
                                } else {
                                    graph.setSeries3(null, 0, true);
                                    graph.setImplicitPointsc(null);
                                    graph.setInequalityC(null);
                                }
                            } else {
                                graph.setSeries3(null, 0, true);
                                graph.setImplicitPointsc(null);
                                graph.setInequalityC(null);
                            }
                        }
                        // Slot D repeats it using dxEquation, drawerState, bufE, bufJ, floatY,
                        // inequalityD and index5.
                        if (bl4) {
                            if (GraphComputeThread.this.dxEquation != null) {
                                GraphComputeThread graphComputeThread4 = GraphComputeThread.this;
                                GraphActivity activity4 = graphComputeThread4.owner();
                                if (activity4.graphSettings.checkedd) {
                                    switch (activity4.fabState) {
                                        case 0:
                                        case 1: {
                                            graph.setSingularitiesD(graphComputeThread4.bufJ);
                                            graph.setSeries4(graphComputeThread4.bufE, activity4.drawerState, true);
                                            graph.setImplicitPointsd(null);
                                            graph.setInequalityD(null);
                                            break;
                                        }
                                        case 2:
                                        case 7:
                                        case 9: {
                                            graph.setSeries4(null, 0, true);
                                            graph.setImplicitPointsd(graphComputeThread4.floatY);
                                            graph.setInequalityD(null);
                                            break;
                                        }
                                        case 3:
                                        case 8: {
                                            graph.setSeries4(null, 0, true);
                                            graph.setImplicitPointsd(null);
                                            graph.setInequalityD(graphComputeThread4.inequalityD);
                                            break;
                                        }
                                        case 5:
                                        case 6: {
                                            graph.setSingularitiesD(graphComputeThread4.bufJ);
                                            graph.setSeries4(graphComputeThread4.bufE, activity4.drawerState, false);
                                            graph.setImplicitPointsd(null);
                                            graph.setInequalityD(null);
                                            break;
                                        }
                                        default:
                                            break;
                                    }
                                } else {
                                    graph.setSeries4(null, 0, true);
                                    graph.setImplicitPointsd(null);
                                    graph.setInequalityD(null);
                                }
                            } else {
                                graph.setSeries4(null, 0, true);
                                graph.setImplicitPointsd(null);
                                graph.setInequalityD(null);
                            }
                        }
                        // Slot E repeats it using dyEquation, cursorStepO, bufF, bufK, floatZ,
                        // inequalityE and cursorStepT.
                        if (bl5) {
                            if (GraphComputeThread.this.dyEquation != null) {
                                GraphComputeThread graphComputeThread5 = GraphComputeThread.this;
                                GraphActivity activity5 = graphComputeThread5.owner();
                                if (activity5.graphSettings.checkede) {
                                    switch (activity5.cursorStepO) {
                                        case 0:
                                        case 1: {
                                            graph.setSingularitiesE(graphComputeThread5.bufK);
                                            graph.setSamples(graphComputeThread5.bufF, activity5.index5, true);
                                            graph.setImplicitPointse(null);
                                            graph.setInequalityE(null);
                                            break;
                                        }
                                        case 2:
                                        case 7:
                                        case 9: {
                                            graph.setSamples(null, 0, true);
                                            graph.setImplicitPointse(graphComputeThread5.floatZ);
                                            graph.setInequalityE(null);
                                            break;
                                        }
                                        case 3:
                                        case 8: {
                                            graph.setSamples(null, 0, true);
                                            graph.setImplicitPointse(null);
                                            graph.setInequalityE(graphComputeThread5.inequalityE);
                                            break;
                                        }
                                        case 5:
                                        case 6: {
                                            graph.setSingularitiesE(graphComputeThread5.bufK);
                                            graph.setSamples(graphComputeThread5.bufF, activity5.index5, false);
                                            graph.setImplicitPointse(null);
                                            graph.setInequalityE(null);
                                            break;
                                        }
                                        default:
                                            break;
                                    }
                                } else {
                                    graph.setSamples(null, 0, true);
                                    graph.setImplicitPointse(null);
                                    graph.setInequalityE(null);
                                }
                            } else {
                                graph.setSamples(null, 0, true);
                                graph.setImplicitPointse(null);
                                graph.setInequalityE(null);
                            }
                        }
                        // Bounds are set after all slots are updated, in the order minY, maxY,
                        // minX2, maxX2. The readout is refreshed before the single redraw.
                        graph.setViewport(minY, maxY, minX2, maxX2);
                        updateTouchReadout();
                        graph.redraw();
                    }
                });
            }
        }

        // Next sample count step for the given curve type.
        public int sampleCountFor(int curveType, int currentPointCount) {
            switch (curveType) {
                case 0:
                case 1:
                case 5:
                case 6: {
                    if (currentPointCount < 50) {
                        return 50;
                    }
                    if (currentPointCount < 100) {
                        return 100;
                    }
                    if (currentPointCount < 200) {
                        return 200;
                    }
                    if (currentPointCount < 400) {
                        return 400;
                    }
                    if (currentPointCount < 700) {
                        return 700;
                    }
                    return 1000;
                }
                case 9:
                    return currentPointCount;
                default: {
                    if (currentPointCount < 25) {
                        return 25;
                    }
                    if (currentPointCount < 50) {
                        return 50;
                    }
                    if (currentPointCount < 100) {
                        return 100;
                    }
                    if (currentPointCount < 200) {
                        return 200;
                    }
                    if (currentPointCount < 300) {
                        return 300;
                    }
                    return 400;
                }
            }
        }

        final GraphActivity owner() {
            return GraphActivity.this;
        }

        // Whether the curve type has not yet reached its highest sample count.
        public boolean needsMoreSamples(int curveType, int currentPointCount) {
            switch (curveType) {
                case 0:
                case 1:
                case 5:
                case 6: {
                    return currentPointCount < 400;
                }
                case 9: {
                    return true;
                }
                default: {
                    return currentPointCount < 1000;
                }
            }
        }

        /**
         * One pass over the five equations, always in the order F, G, H, I, J. An equation is
         * sampled only when it has a function, is enabled in the settings and is still refining. A
         * pass can end early when cancelled is set, and the equations left unvisited keep their
         * previous results and counts.
         */
        public void computeGraphs()
        {
            // Grow the budget once no equation could be sampled in the last pass.
            if (!activeE && !activeF && !activeG && !activeH && !activeI)
            {
                elapsed += snapshotSliceY;
            }
            // Each equation starts the pass active only if it is still refining. The switch below
            // may clear it again when the next sampling would cost more than the budget.
            activeE = continueJ;
            activeF = continueK;
            activeG = continueL;
            activeH = continueM;
            activeI = continueN;

            // The estimated cost is cost per sample times the sample count. One-dimensional modes
            // use the count alone, written as count times 1. Grid modes use count times rowCount.
            // For example, with scaleT at 0.001, countO at 200 and rowCount at 100, the estimate is
            // 20, so sampling happens only when elapsed is above 20.
            if (funcF != null && graphSettings.checkeda && activeE)
            {
                // Modes 0 and 1, and modes 5 and 6, share one branch each. Mode 4 and any unlisted
                // mode fall to default, which samples nothing and leaves activeE true. That means
                // sampleCountFor is still applied to the count.
                switch (cursorIndex) {
                    case 0:
                    case 1:
                        if (scaleT * countO * 1 < elapsed)
                        {
                            // The final argument is true here and false in modes 5 and 6. Those
                            // modes also map the samples with mapCurveInRange, which is bounded by
                            // minY and maxY as well as by the x range.
                            bufB = DistributionMath.sampleSeries(funcF, minX2, minY, maxX2, maxY, countO, true);
                            bufG = DistributionMath.collectCrossings(minX2, maxX2, bufB, funcF);
                            // Refinement for curve modes ends only when the count is exactly 1000.
                            // If sampleCountFor steps past 1000 without landing on it, continueJ
                            // never clears through this branch.
                            if (countO == 1000) {
                                continueJ = false;
                            }
                        }
                        else
                        {
                            activeE = false;
                        }
                        break;
                    case 2: {
                        // rowCount scales the count by the view's aspect ratio using integer
                        // division, so the fraction is dropped. For example, countO 40 on a view
                        // 1080 wide and 1920 high gives 40 * 1920 / 1080 = 71. Very small counts
                        // can give a rowCount of 0, which also makes the cost estimate 0.
                        int rowCount = countO * graph.height / graph.viewWidth;
                        if (scaleT * countO * rowCount < elapsed)
                        {
                            floatV = rangeSampler.traceSegments(funcF, minX2, minY, maxX2, maxY, countO, rowCount, graph.viewWidth, graph.height);
                            // Grid modes stop refining when the count is exactly 400, lower than
                            // the 1000 used for curve modes, because a grid's cost grows with the
                            // count times rowCount.
                            if (countO == 400)
                            {
                                continueJ = false;
                            }
                        }
                        else
                        {
                            activeE = false;
                        }
                        break;
                    }
                    case 3: {
                        int rowCount = countO * graph.height / graph.viewWidth;
                        if (scaleT * countO * rowCount < elapsed)
                        {
                            inequalityA = samplerS.buildContours(funcF, minX2, minY, maxX2, maxY, countO, rowCount, graph.viewWidth, graph.height);
                            if (countO == 400)
                            {
                                continueJ = false;
                            }
                        }
                        else
                        {
                            activeE = false;
                        }
                        break;
                    }
                    case 5:
                    case 6:
                        if (scaleT * countO * 1 < elapsed)
                        {
                            bufB = DistributionMath.sampleSeries(funcF, minX2, minY, maxX2, maxY, countO, false);
                            bufG = DistributionMath.findBoundedRoots(minX2, maxX2, minY, maxY, bufB, funcF);
                            if (countO == 1000)
                            {
                                continueJ = false;
                            }
                        }
                        else
                        {
                            activeE = false;
                        }
                        break;
                    case 7: {
                        int rowCount = countO * graph.height / graph.viewWidth;
                        if (scaleT * countO * rowCount < elapsed)
                        {
                            // Mode 7 is the only grid mode that also passes graphSettings.rNegative
                            // and the cacheL and cacheQ arrays to its sampler.
                            floatV = meshBuilder.buildMesh(funcF, minX2, minY, maxX2, maxY, countO, rowCount, graph.viewWidth, graph.height, graphSettings.rNegative, cacheL, cacheQ);
                            if (countO == 400)
                            {
                                continueJ = false;
                            }
                        }
                        else
                        {
                            activeE = false;
                        }
                        break;
                    }
                    case 8: {
                        int rowCount = countO * graph.height / graph.viewWidth;
                        if (scaleT * countO * rowCount < elapsed)
                        {
                            inequalityA = lightingModel.computeContours(funcF, minX2, minY, maxX2, maxY, countO, rowCount, graph.viewWidth, graph.height);
                            if (countO == 400)
                            {
                                continueJ = false;
                            }
                        }
                        else
                        {
                            activeE = false;
                        }
                        break;
                    }
                    // Mode 9 does not use the budget or the count. It samples once, and only when
                    // the limit function exists and both bounds are numbers. It then stops
                    // refining whether or not it sampled, so activeE stays true while continueJ
                    // becomes false. With a null limit function or a NaN bound, floatV keeps its
                    // old value.
                    case 9:
                        if (dzEquation != null && !Double.isNaN(minA) && !Double.isNaN(maxA))
                        {
                            floatV = DistributionMath.buildSegments(minX2, minY, maxX2, maxY, graph.viewWidth, graph.height, gridZ, bufferV0, bufferA1, false, minA, maxA);
                        }
                        continueJ = false;
                        break;
                    default:
                        break;
                }
                // The count is raised only after a pass in which this equation's sampling was done
                // or skipped without going over budget. When the budget was exceeded, the count
                // stays the same so the same step is tried again once elapsed has grown.
                if (activeE)
                {
                    countO = sampleCountFor(cursorIndex, countO);
                }
            }
            else
            {
                // A missing, disabled or inactive equation stops refining. So it is never sampled
                // again until continueJ is set back elsewhere. This also lets the growth check at
                // the top see that equation as done.
                continueJ = false;
            }

            // Checked between equations only, so setting cancelled never interrupts a sampler call
            // that is already running. It is volatile so a write from another thread is seen here.
            if (cancelled) return;
            // G repeats F's steps with its own mode, count, cost, caches and outputs. Any change
            // to one equation's branch has to be copied to the other four to keep them in step.
            if (funcG != null && graphSettings.checkedb && activeF)
            {
                switch (graphMode)
                {
                    case 0:
                    case 1:
                        if (scaleU * countP * 1 < elapsed)
                        {
                            bufC = DistributionMath.sampleSeries(funcG, minX2, minY, maxX2, maxY, countP, true);
                            bufH = DistributionMath.collectCrossings(minX2, maxX2, bufC, funcG);
                            if (countP == 1000) {
                                continueK = false;
                            }
                        }
                        else
                        {
                            activeF = false;
                        }
                        break;
                    case 2: {
                        int rowCount = countP * graph.height / graph.viewWidth;
                        if (scaleU * countP * rowCount < elapsed)
                        {
                            floatW = rangeSampler.traceSegments(funcG, minX2, minY, maxX2, maxY, countP, rowCount, graph.viewWidth, graph.height);
                            if (countP == 400)
                            {
                                continueK = false;
                            }
                        }
                        else
                        {
                            activeF = false;
                        }
                        break;
                    }
                    case 3: {
                        int rowCount = countP * graph.height / graph.viewWidth;
                        if (scaleU * countP * rowCount < elapsed)
                        {
                            inequalityB = samplerS.buildContours(funcG, minX2, minY, maxX2, maxY, countP, rowCount, graph.viewWidth, graph.height);
                            if (countP == 400)
                            {
                                continueK = false;
                            }
                        }
                        else
                        {
                            activeF = false;
                        }
                        break;
                    }
                    case 5:
                    case 6:
                        if (scaleU * countP * 1 < elapsed)
                        {
                            bufC = DistributionMath.sampleSeries(funcG, minX2, minY, maxX2, maxY, countP, false);
                            bufH = DistributionMath.findBoundedRoots(minX2, maxX2, minY, maxY, bufC, funcG);
                            if (countP == 1000)
                            {
                                continueK = false;
                            }
                        }
                        else
                        {
                            activeF = false;
                        }
                        break;
                    case 7: {
                        int rowCount = countP * graph.height / graph.viewWidth;
                        if (scaleU * countP * rowCount < elapsed)
                        {
                            floatW = meshBuilder.buildMesh(funcG, minX2, minY, maxX2, maxY, countP, rowCount, graph.viewWidth, graph.height, graphSettings.rNegative, cacheM, cacheR);
                            if (countP == 400)
                            {
                                continueK = false;
                            }
                        }
                        else
                        {
                            activeF = false;
                        }
                        break;
                    }
                    case 8: {
                        int rowCount = countP * graph.height / graph.viewWidth;
                        if (scaleU * countP * rowCount < elapsed)
                        {
                            inequalityB = lightingModel.computeContours(funcG, minX2, minY, maxX2, maxY, countP, rowCount, graph.viewWidth, graph.height);
                            if (countP == 400)
                            {
                                continueK = false;
                            }
                        }
                        else
                        {
                            activeF = false;
                        }
                        break;
                    }
                    case 9:
                        if (funcL != null && !Double.isNaN(minB) && !Double.isNaN(maxB))
                        {
                            floatW = DistributionMath.buildSegments(minX2, minY, maxX2, maxY, graph.viewWidth, graph.height, sampleAArr, bufferW0, bufferB1, false, minB, maxB);
                        }
                        continueK = false;
                        break;
                    default:
                        break;
                }
                if (activeF)
                {
                    countP = sampleCountFor(graphMode, countP);
                }
            }
            else
            {
                continueK = false;
            }

            if (cancelled) return;
            // H follows the same steps as F, using H's mode, count, cost, caches and outputs.
            if (funcH != null && graphSettings.checkedc && activeG)
            {
                switch (mode2)
                {
                    case 0:
                    case 1:
                        if (scaleV * countQ * 1 < elapsed)
                        {
                            bufD = DistributionMath.sampleSeries(funcH, minX2, minY, maxX2, maxY, countQ, true);
                            bufI = DistributionMath.collectCrossings(minX2, maxX2, bufD, funcH);
                            if (countQ == 1000) {
                                continueL = false;
                            }
                        }
                        else
                        {
                            activeG = false;
                        }
                        break;
                    case 2: {
                        int rowCount = countQ * graph.height / graph.viewWidth;
                        if (scaleV * countQ * rowCount < elapsed)
                        {
                            floatX = rangeSampler.traceSegments(funcH, minX2, minY, maxX2, maxY, countQ, rowCount, graph.viewWidth, graph.height);
                            if (countQ == 400)
                            {
                                continueL = false;
                            }
                        }
                        else
                        {
                            activeG = false;
                        }
                        break;
                    }
                    case 3: {
                        int rowCount = countQ * graph.height / graph.viewWidth;
                        if (scaleV * countQ * rowCount < elapsed)
                        {
                            inequalityC = samplerS.buildContours(funcH, minX2, minY, maxX2, maxY, countQ, rowCount, graph.viewWidth, graph.height);
                            if (countQ == 400)
                            {
                                continueL = false;
                            }
                        }
                        else
                        {
                            activeG = false;
                        }
                        break;
                    }
                    case 5:
                    case 6:
                        if (scaleV * countQ * 1 < elapsed)
                        {
                            bufD = DistributionMath.sampleSeries(funcH, minX2, minY, maxX2, maxY, countQ, false);
                            bufI = DistributionMath.findBoundedRoots(minX2, maxX2, minY, maxY, bufD, funcH);
                            if (countQ == 1000)
                            {
                                continueL = false;
                            }
                        }
                        else
                        {
                            activeG = false;
                        }
                        break;
                    case 7: {
                        int rowCount = countQ * graph.height / graph.viewWidth;
                        if (scaleV * countQ * rowCount < elapsed)
                        {
                            floatX = meshBuilder.buildMesh(funcH, minX2, minY, maxX2, maxY, countQ, rowCount, graph.viewWidth, graph.height, graphSettings.rNegative, cacheN, cacheS);
                            if (countQ == 400)
                            {
                                continueL = false;
                            }
                        }
                        else
                        {
                            activeG = false;
                        }
                        break;
                    }
                    case 8: {
                        int rowCount = countQ * graph.height / graph.viewWidth;
                        if (scaleV * countQ * rowCount < elapsed)
                        {
                            inequalityC = lightingModel.computeContours(funcH, minX2, minY, maxX2, maxY, countQ, rowCount, graph.viewWidth, graph.height);
                            if (countQ == 400)
                            {
                                continueL = false;
                            }
                        }
                        else
                        {
                            activeG = false;
                        }
                        break;
                    }
                    case 9:
                        if (funcM != null && !Double.isNaN(minC) && !Double.isNaN(maxC))
                        {
                            floatX = DistributionMath.buildSegments(minX2, minY, maxX2, maxY, graph.viewWidth, graph.height, sampleBArr, bufferX0, bufferC1, false, minC, maxC);
                        }
                        continueL = false;
                        break;
                    default:
                        break;
                }
                if (activeG)
                {
                    countQ = sampleCountFor(mode2, countQ);
                }
            }
            else
            {
                continueL = false;
            }

            if (cancelled) return;
            if (dxEquation != null && graphSettings.checkedd && activeH)
            {
                switch (fabState)
                {
                    case 0:
                    case 1:
                        if (scaleW * countR * 1 < elapsed)
                        {
                            bufE = DistributionMath.sampleSeries(dxEquation, minX2, minY, maxX2, maxY, countR, true);
                            bufJ = DistributionMath.collectCrossings(minX2, maxX2, bufE, dxEquation);
                            if (countR == 1000) {
                                continueM = false;
                            }
                        }
                        else
                        {
                            activeH = false;
                        }
                        break;
                    case 2: {
                        int rowCount = countR * graph.height / graph.viewWidth;
                        if (scaleW * countR * rowCount < elapsed)
                        {
                            floatY = rangeSampler.traceSegments(dxEquation, minX2, minY, maxX2, maxY, countR, rowCount, graph.viewWidth, graph.height);
                            if (countR == 400)
                            {
                                continueM = false;
                            }
                        }
                        else
                        {
                            activeH = false;
                        }
                        break;
                    }
                    case 3: {
                        int rowCount = countR * graph.height / graph.viewWidth;
                        if (scaleW * countR * rowCount < elapsed)
                        {
                            inequalityD = samplerS.buildContours(dxEquation, minX2, minY, maxX2, maxY, countR, rowCount, graph.viewWidth, graph.height);
                            if (countR == 400)
                            {
                                continueM = false;
                            }
                        }
                        else
                        {
                            activeH = false;
                        }
                        break;
                    }
                    case 5:
                    case 6:
                        if (scaleW * countR * 1 < elapsed)
                        {
                            bufE = DistributionMath.sampleSeries(dxEquation, minX2, minY, maxX2, maxY, countR, false);
                            bufJ = DistributionMath.findBoundedRoots(minX2, maxX2, minY, maxY, bufE, dxEquation);
                            if (countR == 1000)
                            {
                                continueM = false;
                            }
                        }
                        else
                        {
                            activeH = false;
                        }
                        break;
                    case 7: {
                        int rowCount = countR * graph.height / graph.viewWidth;
                        if (scaleW * countR * rowCount < elapsed)
                        {
                            floatY = meshBuilder.buildMesh(dxEquation, minX2, minY, maxX2, maxY, countR, rowCount, graph.viewWidth, graph.height, graphSettings.rNegative, cacheO, cacheT);
                            if (countR == 400)
                            {
                                continueM = false;
                            }
                        }
                        else
                        {
                            activeH = false;
                        }
                        break;
                    }
                    case 8: {
                        int rowCount = countR * graph.height / graph.viewWidth;
                        if (scaleW * countR * rowCount < elapsed)
                        {
                            inequalityD = lightingModel.computeContours(dxEquation, minX2, minY, maxX2, maxY, countR, rowCount, graph.viewWidth, graph.height);
                            if (countR == 400)
                            {
                                continueM = false;
                            }
                        }
                        else
                        {
                            activeH = false;
                        }
                        break;
                    }
                    case 9:
                        if (funcN != null && !Double.isNaN(minD) && !Double.isNaN(maxD))
                        {
                            floatY = DistributionMath.buildSegments(minX2, minY, maxX2, maxY, graph.viewWidth, graph.height, sampleCArr, bufferY0, bufferD1, false, minD, maxD);
                        }
                        continueM = false;
                        break;
                    default:
                        break;
                }
                if (activeH)
                {
                    countR = sampleCountFor(fabState, countR);
                }
            }
            else
            {
                continueM = false;
            }

            if (cancelled) return;
            // J follows the same steps as F, using J's mode, count, cost, caches and outputs.
            if (dyEquation != null && graphSettings.checkede && activeI)
            {
                switch (cursorStepO)
                {
                    case 0:
                    case 1:
                        if (scaleX * countS * 1 < elapsed)
                        {
                            bufF = DistributionMath.sampleSeries(dyEquation, minX2, minY, maxX2, maxY, countS, true);
                            bufK = DistributionMath.collectCrossings(minX2, maxX2, bufF, dyEquation);
                            if (countS == 1000) {
                                continueN = false;
                            }
                        }
                        else
                        {
                            activeI = false;
                        }
                        break;
                    case 2: {
                        int rowCount = countS * graph.height / graph.viewWidth;
                        if (scaleX * countS * rowCount < elapsed)
                        {
                            floatZ = rangeSampler.traceSegments(dyEquation, minX2, minY, maxX2, maxY, countS, rowCount, graph.viewWidth, graph.height);
                            if (countS == 400)
                            {
                                continueN = false;
                            }
                        }
                        else
                        {
                            activeI = false;
                        }
                        break;
                    }
                    case 3: {
                        int rowCount = countS * graph.height / graph.viewWidth;
                        if (scaleX * countS * rowCount < elapsed)
                        {
                            inequalityE = samplerS.buildContours(dyEquation, minX2, minY, maxX2, maxY, countS, rowCount, graph.viewWidth, graph.height);
                            if (countS == 400)
                            {
                                continueN = false;
                            }
                        }
                        else
                        {
                            activeI = false;
                        }
                        break;
                    }
                    case 5:
                    case 6:
                        if (scaleX * countS * 1 < elapsed)
                        {
                            bufF = DistributionMath.sampleSeries(dyEquation, minX2, minY, maxX2, maxY, countS, false);
                            bufK = DistributionMath.findBoundedRoots(minX2, maxX2, minY, maxY, bufF, dyEquation);
                            if (countS == 1000)
                            {
                                continueN = false;
                            }
                        }
                        else
                        {
                            activeI = false;
                        }
                        break;
                    case 7: {
                        int rowCount = countS * graph.height / graph.viewWidth;
                        if (scaleX * countS * rowCount < elapsed)
                        {
                            floatZ = meshBuilder.buildMesh(dyEquation, minX2, minY, maxX2, maxY, countS, rowCount, graph.viewWidth, graph.height, graphSettings.rNegative, cacheP, cacheU);
                            if (countS == 400)
                            {
                                continueN = false;
                            }
                        }
                        else
                        {
                            activeI = false;
                        }
                        break;
                    }
                    case 8: {
                        int rowCount = countS * graph.height / graph.viewWidth;
                        if (scaleX * countS * rowCount < elapsed)
                        {
                            inequalityE = lightingModel.computeContours(dyEquation, minX2, minY, maxX2, maxY, countS, rowCount, graph.viewWidth, graph.height);
                            if (countS == 400)
                            {
                                continueN = false;
                            }
                        }
                        else
                        {
                            activeI = false;
                        }
                        break;
                    }
                    case 9:
                        if (curvatureEquation != null && !Double.isNaN(minE) && !Double.isNaN(maxE))
                        {
                            floatZ = DistributionMath.buildSegments(minX2, minY, maxX2, maxY, graph.viewWidth, graph.height, sampleDArr, bufferZ0, bufferE1, false, minE, maxE);
                        }
                        continueN = false;
                        break;
                    default:
                        break;
                }
                if (activeI)
                {
                    countS = sampleCountFor(cursorStepO, countS);
                }
            }
            else
            {
                continueN = false;
            }
        }
    }
    /** Graphing mode of each of the five equations. */
    boolean[] equationFlags = {false, false, false, false, false};


    /**
     * One fling frame. flingSpeed drops by the elapsed milliseconds, so a fling lasts at most its
     * starting value in milliseconds. Each frame's shift scales with the remaining speed times the
     * elapsed seconds, so the motion slows as the speed runs down.
     */
    public class AnimationTicker implements Runnable {
        @Override
        public void run() {
            long currentTime = SystemClock.uptimeMillis();
            long delta = currentTime - lastFrameTime;
            lastFrameTime = SystemClock.uptimeMillis();
            // For example, a speed of 300 after a 20 ms frame becomes 280, and the x shift is -280
            // * flingVelocityX * 0.02 * dragDeltaX.
            flingSpeed -= delta;
            // Clamped so the motion never reverses direction on the final frame.
            if (flingSpeed < 0) {
                flingSpeed = 0;
            }
            double mixDragDeltas = -flingSpeed * flingVelocityX * delta / 1000.0;
            double yOffset = -flingSpeed * flingVelocityY * delta / 1000.0;
            // Both x bounds move by the same amount, so the visible width stays the same and only
            // the view pans.
            minX2 += mixDragDeltas * dragDeltaX;
            maxX2 += mixDragDeltas * dragDeltaX;
            // y is subtracted while x is added, so the two axes follow opposite sign conventions.
            // The height stays the same.
            minY -= yOffset * dragDeltaY;
            maxY -= yOffset * dragDeltaY;
            // While speed remains, the plots are redrawn cheaply and the next frame is scheduled
            // after flingDelayMs. On the last frame the animating flag is cleared and the full
            // plot thread is restarted for the final view.
            if (flingSpeed != 0) {
                updateAllGraphs();
                handler.postDelayed(animationTicker, flingDelayMs);
            } else {
                animating3 = false;
                restartPlotThread();
            }
        }
    }
;
    double prevMinX;
    double prevMaxX;
    double prevMinY;
    double prevMaxY;

    boolean firstPointSet;

    class GestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            if (GraphActivity.this.firstPointSet) {
                // Second tap: store the second point and run the selected analysis
                ClickFeedback.playKeyTickSound();
                GraphActivity.this.firstPointSet = false;
                GraphActivity graphActivity = GraphActivity.this;
                // Screen-to-graph conversion, where dragDeltaX and dragDeltaY are graph units per
                // pixel. Y is measured down from maxY because screen y grows downward.
                graphActivity.boundE = graphActivity.minX2 + (((double) e.getX()) * GraphActivity.this.dragDeltaX);
                GraphActivity graphActivity2 = GraphActivity.this;
                graphActivity2.boundF = graphActivity2.maxY - (((double) e.getY()) * GraphActivity.this.dragDeltaY);
                GraphActivity.this.graph.setOrigin(Math.round(e.getX()), Math.round(e.getY()));
                // The redraw runs on this thread after the switch below has set animating. Only
                // mode 1 therefore reaches startAnimation when the runnable fires.
                GraphActivity.this.redrawHandler.postDelayed(GraphActivity.this.redrawRunner, 100);
                // Sort each axis separately so that afterwards firstPoint holds the lower value on
                // both X and Y, whichever order the taps came in.
                if (GraphActivity.this.boundC > GraphActivity.this.boundE) {
                    double temp = GraphActivity.this.boundC;
                    GraphActivity.this.boundC = GraphActivity.this.boundE;
                    GraphActivity.this.boundE = temp;
                }
                if (GraphActivity.this.boundD > GraphActivity.this.boundF) {
                    double temp = GraphActivity.this.boundD;
                    GraphActivity.this.boundD = GraphActivity.this.boundF;
                    GraphActivity.this.boundF = temp;
                }
                GraphActivity graphActivity3 = GraphActivity.this;
                // Tap modes 0 to 6 pick the analysis. Every mode except 1 clears animating so a
                // pending redraw does not start the delayed analysis. Other values only store the
                // points.
                switch (graphActivity3.graphSettings.graphBoxType) {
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
                        graphActivity3.findCrossing();
                        break;
                    case 4:
                        graphActivity3.animating = false;
                        graphActivity3.selectNearestPoints();
                        GraphActivity.this.updateTouchReadout();
                        break;
                    case 5:
                        graphActivity3.animating = false;
                        graphActivity3.selectNearestPoints();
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
                graphActivity.boundC = graphActivity.minX2 + (((double) e.getX()) * GraphActivity.this.dragDeltaX);
                graphActivity = GraphActivity.this;
                graphActivity.boundD = graphActivity.maxY - (((double) e.getY()) * GraphActivity.this.dragDeltaY);
                GraphActivity.this.graph.setPointer(Math.round(e.getX()), Math.round(e.getY()));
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
            graphActivity.graph.resetState();
            graphActivity = GraphActivity.this;
            graphActivity.animating3 = true;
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
            graphActivity.graph.resetState();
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
            this.minSpan = TextScale.density * 20.0F;
            this.scaleRatioX = (double) (detector.getPreviousSpanX() / detector.getCurrentSpanX());
            this.scaleRatioY = (double) (detector.getPreviousSpanY() / detector.getCurrentSpanY());
            this.focusX = GraphActivity.this.minX2 + ((GraphActivity.this.maxX2 - GraphActivity.this.minX2) * ((double) detector.getFocusX()) / ((double) GraphActivity.this.graph.viewWidth));
            this.focusY = GraphActivity.this.maxY - ((GraphActivity.this.maxY - GraphActivity.this.minY) * ((double) detector.getFocusY()) / ((double) GraphActivity.this.graph.height));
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
            GraphActivity.this.graph.resetState();
            return true;
        }

        @Override
        public void onScaleEnd(ScaleGestureDetector detector) {
        }
    }
}
