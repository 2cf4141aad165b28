/*
 * Runs the 3D graphing screen. Up to five equations are loaded from the equations panel and each
 * gets a numeric type code. Each is parsed into expression trees and turned into vertex and normal
 * buffers, which are handed to the renderer through graphView.queueEvent. Any change of equations,
 * axis ranges or settings first runs rebuildAllGraphs on the calling thread for a quick coarse
 * mesh, whose resolution is tuned by how long the previous build took. drawGraph then starts a
 * GraphBuildTask that copies the parsed trees and raises the resolution step by step in the
 * background until it is done or cancelled. The field groups suffixed A to E stay matched by slot
 * index 0 to 4 across the settings flags, types, parsers, timings and buffers. Drawer, slider,
 * settings, floating action button and constant-controller callbacks all lead into the same
 * rebuild and render calls, and onPause saves the ranges, equations and colours.
 */
package zaltara.graphmaker;

import BridaLio.ConstantControllerGroup;

import RennoRa.AnswersTitle;
import RennoRa.Equations;

import ZendaTix.FloatingActionButton;
import ZendaTix.Graph3DSlider;
import ZendaTix.SimpleTextView;

import SettingsPackage.SettingView;
import SettingsPackage.Settings;
import SettingsPackage.TitleView;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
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
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import app.conversion.YesNoDialog;

import contour.CalcParser;
import contour.ExpressionParser;
import contour.ExpressionParser3;
import contour.GraphRenderer;
import contour.GraphSurfaceView;
import contour.IsosurfaceBuilder;
import contour.LanguageHelper;
import contour.MarchingCubes;
import contour.ThemeColors;

import exact.RealNumber;

import formula.LayoutNode;

import app.ui.layout.Graph3DLayoutListener;

import app.math.BitmapTinter;
import app.math.ClickFeedback;
import app.math.DistributionMath;
import app.math.TextScale;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.Arrays;

import settings.SettingsState;

public class Graph3DActivity extends GraphBaseActivity implements SettingView.ValueListener, Equations.EquationListener, Graph3DSlider.OnRangeChangeListener, ConstantControllerGroup.ConstantListener {

	// buffers sent to the OpenGL surface: vertices and their normals, one pair per equation
	FloatBuffer vertexBufferA, normalBufferA; int vertexCountA, sampleCountA, typeA;
	/**
	 * Each vertexCount field holds the length of the float array handed to the renderer, not a
	 * number of vertices. The sampleCount fields hold the samples per side from the last coarse
	 * build, which GraphBuildTask uses as its starting point.
	 */
	FloatBuffer vertexBufferB, normalBufferB; int vertexCountB, sampleCountB, typeB;
	FloatBuffer vertexBufferC, normalBufferC; int vertexCountC, sampleCountC, typeC;
	FloatBuffer vertexBufferD, normalBufferD; int vertexCountD, sampleCountD, typeD;
	FloatBuffer vertexBufferE, normalBufferE; int vertexCountE, sampleCountE, typeE;
	/**
	 * Scratch array shared by all five branches of rebuildAllGraphs. Within one branch it first
	 * holds the vertices and then the normals, so its content only means something right after the
	 * step that filled it.
	 */
	float[] vertexData = null;

	// whether an equation uses each of the five adjustable constants
	boolean[] variableRefsA = {false,false,false,false,false};
	/**
	 * Filled by findVariableRefs and indexed by constant slot in onEquationUpdated, so each array
	 * must keep exactly five entries.
	 */
	boolean[] variableRefsB = {false,false,false,false,false};
	boolean[] variableRefsC = {false,false,false,false,false};
	boolean[] variableRefsD = {false,false,false,false,false};
	boolean[] variableRefsE = {false,false,false,false,false};

	// equation texts displayed on the functions screen
	String equationTextA = "=", equationTextB = "=", equationTextC = "=", equationTextD = "=", equationTextE = "=";

	// parsed equations; for parametric curves the three coordinate expressions
	ExpressionParser3 surfaceA, surfaceAY, surfaceAZ;
	/**
	 * For a parametric equation, the first field of each row (surfaceA and so on) holds the first
	 * coordinate expression, taken by the type-10 branch of parseEquation. The Y and Z fields come
	 * from parseSubexprY and parseSubexprZ. For every other type only the first field is set.
	 */
	ExpressionParser3 surfaceB, surfaceBY, surfaceBZ;
	ExpressionParser3 surfaceC, surfaceCY, surfaceCZ;
	ExpressionParser3 surfaceD, surfaceDY, surfaceDZ;
	ExpressionParser3 surfaceE, surfaceEY, surfaceEZ;

	// scaling factors adjusting the grid resolution to the time the last build took
	double scaleA, scaleB, scaleC, scaleD, scaleE;

	// share of the time budget for each function and the measured time per grid point
	int sharePerGraph;
	/**
	 * Milliseconds per grid point, measured by the last coarse build. A graph that is hidden or
	 * did not parse gets sharePerGraph here instead, and GraphBuildTask copies these values as its
	 * cost estimates.
	 */
	double frameTimeA, frameTimeB, frameTimeC, frameTimeD, frameTimeE;

	// parameter range of the parametric curves
	double rangeAStart, rangeAEnd, rangeBStart, rangeBEnd, rangeCStart, rangeCEnd, rangeDStart, rangeDEnd, rangeEStart, rangeEEnd;

	// calculated curve points of the parametric curves
	double[] curvePointsA, curvePointsB, curvePointsC, curvePointsD, curvePointsE;

	GraphSurfaceView graphView;
	View settingsButton;
	View answersButton;
	SimpleTextView appTitle;
	FrameLayout topLevel;
	public Settings settingsMenu;

	public SettingsState prefs;
	LanguageHelper localeManager;
	DrawerLayout drawerLayout;
	ViewGroup settingsDrawer, equationsDrawer;
	public Equations equationsView;

	/**
	 * Each update writes the animated Integer into the action bar's height through
	 * ResetValueAnimator; the cast needs the animator to be given int values.
	 */
	ValueAnimator actionBarAnimator = new ValueAnimator();

	// animates the axes back to their default ranges
	ValueAnimator resetViewAnimator = new ValueAnimator();
	/**
	 * The latest background refinement. rebuildAllGraphs and onPause set its cancelled flag, and
	 * drawGraph replaces it with a fresh task right after each coarse build.
	 */
	public GraphBuildTask buildTask;

	// three range sliders on the top of the screen
	public Graph3DSlider sliderX, sliderY, sliderZ;
	public LinearLayout dropDownMenu;
	public LinearLayout holderLayout;
	public FloatingActionButton fabPrimary, fabSecondary, fabTertiary;
	public ConstantControllerGroup constantControls;
	public Bitmap mathIcon, cameraIcon, themeIcon;

	// the animated FABs and the animators moving them
	FloatingActionButton animatedFabFirst, animatedFabSecond;
	ValueAnimator fabAnimatorA = new ValueAnimator();
	ValueAnimator fabAnimatorB = new ValueAnimator();
	/**
	 * Used only by rebuildAllGraphs on the calling thread. GraphBuildTask creates its own
	 * MarchingCubes and IsosurfaceBuilder, so the background thread never works on these
	 * instances.
	 */
	MarchingCubes surfaceSolver = new MarchingCubes();
	IsosurfaceBuilder implicitSolver = new IsosurfaceBuilder();

	// options used to decode the FAB icons as mutable bitmaps so they can be tinted
	BitmapFactory.Options decodeOptions = new BitmapFactory.Options();

	/**
	 * fabAnimatorA runs this long and fabAnimatorB twice as long. Since B's FAB travels 144 units
	 * against A's 72, both FABs move at the same speed.
	 */
	long fabAnimDuration = 100L;

	/**
	 * Flipped by toggleFabs before the animators start, so the end listeners already see the state
	 * being animated towards.
	 */
	boolean fabsExpanded = false;
	/**
	 * The two done flags are cleared by toggleFabs and set again by the end listeners only while
	 * collapsing. resetFabVisibility runs once both are set, so neither FAB is hidden while the
	 * other is still sliding.
	 */
	boolean fabAnimDoneA = true;
	boolean fabAnimDoneB = true;
	boolean dropDownOpen = false;

	/**
	 * Counts the equations that are ticked, are not parametric (type 10) and parsed, then splits a
	 * 100 ms budget among them by integer division. For example, three such graphs give 100 / 3 =
	 * 33. With none, the count is raised to 1 and the result is 100. Parametric curves take no
	 * share because they are built from precomputed points.
	 */
	public int computeSharePerGraph() {
		SettingsState settings = prefs;
		int numGraphs = 0;

		if (settings.checkeda3D && this.typeA != 10 && surfaceA != null) {
			numGraphs++;
		}

		if (settings.checkedb3D && this.typeB != 10 && surfaceB != null) {
			numGraphs++;
		}

		if (settings.checkedc3D && this.typeC != 10 && surfaceC != null) {
			numGraphs++;
		}

		if (settings.checkedd3D && this.typeD != 10 && surfaceD != null) {
			numGraphs++;
		}

		if (settings.checkede3D && this.typeE != 10 && surfaceE != null) {
			numGraphs++;
		}

		return 100 / Math.max(1, numGraphs);
	}

	/**
	 * Sets up the screen in an order the later steps depend on. Colours and locale are loaded
	 * before the equations. Equations are typed before they are parsed, since parsing picks its
	 * text by type. Curves are sampled only after parsing, and the axis ranges are read from
	 * settings before the sliders get them. Animators, FAB listeners and the layout listener are
	 * attached last.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		Typeface widgetFont = Typeface.createFromAsset(getAssets(), "Roboto-Regular.ttf");
		settingsButton = findViewById(R.id.settings_button);
		answersButton = findViewById(R.id.answers_button);
		topLevel = (FrameLayout) findViewById(R.id.top_level);
		appTitle = (SimpleTextView) findViewById(R.id.appTitile);
		appTitle.setTypeface(widgetFont);
		appTitle.setOnClickListener(new DropDownToggleListener());
		SimpleTextView goToGraph = (SimpleTextView) findViewById(R.id.goGraph);
		goToGraph.setTypeface(widgetFont);
		goToGraph.setOnClickListener(new GoGraphClickListener());
		goToGraph = (SimpleTextView) findViewById(R.id.goGraphFZ);
		goToGraph.setTypeface(widgetFont);
		goToGraph.setOnClickListener(new GoGraphClickListener());
		TitleView settingsTitle = (TitleView) findViewById(R.id.settingsTitle);
		settingsTitle.setFont(widgetFont);
		AnswersTitle equationsTitle = (AnswersTitle) findViewById(R.id.equationsTitle);
		equationsTitle.setFont(widgetFont);
		dropDownMenu = (LinearLayout) findViewById(R.id.dropDownMenu);
		dropDownMenu.setVisibility(View.GONE);
		fontManager = ThemeColors.getInstance();
		localeManager = LanguageHelper.getInstance();
		prefs = SettingsState.getInstance();
		fontManager.set3DThemeColors(this);
		SharedPreferences fontPrefs = prefs.prefs(this);
		fontManager.load3DColors(fontPrefs, this);
		if (prefs.keepScreenOn) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		}
		localeManager.applyLocale(this, prefs.languageCodeNew);
		SharedPreferences prefs2 = prefs.prefs(this);
		equationsView = (Equations) findViewById(R.id.equationsTop);
		equationsView.initViews();
		equationsView.setEquationsListener(this);
		equationsView.load3DEquations(prefs2);
		// The surface view is created in code and added to the container. All later renderer
		// changes in this class reach it through its queueEvent.
		graphView = new GraphSurfaceView(this, 5, "r");
		LinearLayout containerLayout = (LinearLayout) findViewById(R.id.graph3dview);
		containerLayout.addView(graphView);
		// Copied after load3DEquations, so classification below works on the saved equations.
		equationTextA = equationsView.texts[0];
		equationTextB = equationsView.texts[1];
		equationTextC = equationsView.texts[2];
		equationTextD = equationsView.texts[3];
		equationTextE = equationsView.texts[4];
		prefs.currentActivity = 1;
		settingsMenu = (Settings) findViewById(R.id.menuTop);
		settingsMenu.setup(this);
		// A scale of 1.0 makes the first coarse build use 30 samples per side for surface grids
		// (30 * sqrt(1)) and 10 for volume grids (10 * cbrt(1)).
		scaleA = 1.0;
		scaleB = 1.0;
		scaleC = 1.0;
		scaleD = 1.0;
		scaleE = 1.0;
		// The type must be known before parseEquation, which decides from it which part of the
		// text to parse.
		typeA = classifyEquation(equationTextA, 0);
		typeB = classifyEquation(equationTextB, 1);
		typeC = classifyEquation(equationTextC, 2);
		typeD = classifyEquation(equationTextD, 3);
		typeE = classifyEquation(equationTextE, 4);
		surfaceA = parseEquation(equationTextA, typeA);
		surfaceB = parseEquation(equationTextB, typeB);
		surfaceC = parseEquation(equationTextC, typeC);
		surfaceD = parseEquation(equationTextD, typeD);
		surfaceE = parseEquation(equationTextE, typeE);
		equationsView.elements[0].setTicked(prefs.checkeda3D);
		equationsView.elements[1].setTicked(prefs.checkedb3D);
		equationsView.elements[2].setTicked(prefs.checkedc3D);
		equationsView.elements[3].setTicked(prefs.checkedd3D);
		equationsView.elements[4].setTicked(prefs.checkede3D);
		// Only parametric equations need the second and third coordinate expressions and the
		// parameter bounds; for other types these fields are left untouched.
		if (typeA == 10) {
			surfaceAY = parseSubexprY(equationTextA);
			surfaceAZ = parseSubexprZ(equationTextA);
			rangeAStart = parseParamOne(equationTextA);
			rangeAEnd = parseParamTwo(equationTextA);
		}
		if (typeB == 10) {
			surfaceBY = parseSubexprY(equationTextB);
			surfaceBZ = parseSubexprZ(equationTextB);
			rangeBStart = parseParamOne(equationTextB);
			rangeBEnd = parseParamTwo(equationTextB);
		}
		if (typeC == 10) {
			surfaceCY = parseSubexprY(equationTextC);
			surfaceCZ = parseSubexprZ(equationTextC);
			rangeCStart = parseParamOne(equationTextC);
			rangeCEnd = parseParamTwo(equationTextC);
		}
		if (typeD == 10) {
			surfaceDY = parseSubexprY(equationTextD);
			surfaceDZ = parseSubexprZ(equationTextD);
			rangeDStart = parseParamOne(equationTextD);
			rangeDEnd = parseParamTwo(equationTextD);
		}
		if (typeE == 10) {
			surfaceEY = parseSubexprY(equationTextE);
			surfaceEZ = parseSubexprZ(equationTextE);
			rangeEStart = parseParamOne(equationTextE);
			rangeEEnd = parseParamTwo(equationTextE);
		}
		// 31 is 1 + 2 + 4 + 8 + 16, so every parametric curve is sampled before the first build
		// reads curvePointsA to curvePointsE.
		rebuildCurves(31);
		constantControls = (ConstantControllerGroup) findViewById(R.id.constantControllerGroup);
		constantControls.setConstantControllerGroupListener(this);
		updateConstantControlsVisibility();
		findVariableRefs();
		// Computed after types and parsers are known, because computeSharePerGraph checks both.
		sharePerGraph = computeSharePerGraph();
		SettingsState prefs4 = prefs;
		// Restores the axis ranges saved by onPause; the sliders below are set from these fields.
		xMin = prefs4.x13D;
		xMax = prefs4.x23D;
		yMin = prefs4.y13D;
		yMax = prefs4.y23D;
		zMin = prefs4.z13D;
		zMax = prefs4.z23D;
		holderLayout = (LinearLayout) findViewById(R.id.holder);
		sliderX = (Graph3DSlider) findViewById(R.id.xSlider);
		sliderX.setSliderLetter(0);
		sliderX.setRange(xMin, xMax);
		sliderX.setFont(widgetFont);
		sliderX.setRangeListener(this);
		sliderY = (Graph3DSlider) findViewById(R.id.ySlider);
		sliderY.setSliderLetter(1);
		sliderY.setRange(yMin, yMax);
		sliderY.setFont(widgetFont);
		sliderY.setRangeListener(this);
		sliderZ = (Graph3DSlider) findViewById(R.id.zSlider);
		sliderZ.setSliderLetter(2);
		sliderZ.setRange(zMin, zMax);
		sliderZ.setFont(widgetFont);
		sliderZ.setRangeListener(this);
		settingsDrawer = (ViewGroup) findViewById(R.id.settingsDrawer);
		equationsDrawer = (ViewGroup) findViewById(R.id.equationsDrawer);
		drawerLayout = (DrawerLayout) findViewById(R.id.drawer_top_level);

		// Keeps the two drawers exclusive. Opening one locks the other closed, and closing either
		// one resets its content and unlocks both.
		class DrawersListener extends DrawerLayout.SimpleDrawerListener {
			@Override
			public void onDrawerSlide(View drawerView, float slideOffset) {
				// While a drawer slides, it is brought to the front and the layout is redone, so
				// it is drawn above the other children during the whole movement.
				drawerLayout.bringChildToFront(drawerView);
				drawerLayout.requestLayout();
			}
			@Override
			public void onDrawerOpened(View drawerView) {
				super.onDrawerOpened(drawerView);
				// keep the other drawer closed while one is open
				if (drawerView.getId() == R.id.settingsDrawer) {
					drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, equationsDrawer);
				} else {
					drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, settingsDrawer);
				}
			}
			@Override
			public void onDrawerClosed(View drawerView) {
				super.onDrawerClosed(drawerView);
				if (drawerView.getId() == R.id.settingsDrawer) {
					settingsMenu.resetCustomRows();
				} else {
					equationsView.reset();
				}
				// Called without a drawer argument, this applies to every drawer edge and undoes
				// the lock set in onDrawerOpened.
				drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
			}
		}
		drawerLayout.addDrawerListener(new DrawersListener());
		class ResetValueAnimator implements ValueAnimator.AnimatorUpdateListener {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) findViewById(R.id.action_bar)
						.getLayoutParams();
				params.height = (Integer) animation.getAnimatedValue();
				findViewById(R.id.action_bar).setLayoutParams(params);
			}
		}
		actionBarAnimator.setDuration(40L);
		actionBarAnimator.addUpdateListener(new ResetValueAnimator());
		// Interpolates each bound as default plus fraction times offset. updateThemeCode stored
		// the defaults in viewOffsetX to maxViewY and the offsets from them in viewScaleX to
		// rotationZ. The animator runs from 1 to 0, so the first frame gives the current range and
		// the last gives the default. For example, xMin = -10 with a default of -5 has an offset
		// of -5, so at fraction 0.5 xMin = -5 + 0.5 * -5 = -7.5.
		class ResetViewListener implements ValueAnimator.AnimatorUpdateListener {
			float lastFrac;
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				float val = (Float) animation.getAnimatedValue();
				lastFrac = val;
				xMin = viewOffsetX + val * viewScaleX;
				xMax = viewOffsetY + val * viewScaleY;
				yMin = minViewX + val * viewScaleZ;
				yMax = minViewY + val * rotationX;
				zMin = maxViewX + val * rotationY;
				zMax = maxViewY + val * rotationZ;
				sliderX.setRange(xMin, xMax);
				sliderY.setRange(yMin, yMax);
				sliderZ.setRange(zMin, zMax);
				// Each frame redraws the slider bitmap and runs only a coarse rebuild; the
				// refining task is started once at the end by ToggleAnimatorListener.
				updateGraph();
				rebuildAllGraphs();
			}
		}
		resetViewAnimator.setDuration(200L);
		resetViewAnimator.addUpdateListener(new ResetViewListener());

		// At the end, sets the ranges straight to the stored defaults instead of relying on the
		// last animated frame. It then calls drawGraph so the background task refines the final
		// view.
		class ToggleAnimatorListener extends AnimatorListenerAdapter {
			@Override
			public void onAnimationEnd(Animator animation) {
				super.onAnimationEnd(animation);
				xMin = viewOffsetX;
				xMax = viewOffsetY;
				yMin = minViewX;
				yMax = minViewY;
				zMin = maxViewX;
				zMax = maxViewY;
				sliderX.setRange(xMin, xMax);
				sliderY.setRange(yMin, yMax);
				sliderZ.setRange(zMin, zMax);
				updateGraph();
				drawGraph();
			}
		}

		resetViewAnimator.addListener(new ToggleAnimatorListener());
		fabAnimatorA.setDuration(fabAnimDuration);
		fabAnimatorB.setDuration(fabAnimDuration * 2L);
		// Both update listeners move whichever FABs toggleFabs placed in animatedFabFirst and
		// animatedFabSecond; those fields must be set before the animators start.
		class ActionValueAnimator implements ValueAnimator.AnimatorUpdateListener {
			@Override
			public void onAnimationUpdate(ValueAnimator anim) {
				animatedFabFirst.setTranslationY((Float) anim.getAnimatedValue());
			}
		}
		class SecondaryValueAnimator implements ValueAnimator.AnimatorUpdateListener {
			@Override
			public void onAnimationUpdate(ValueAnimator anim) {
				animatedFabSecond.setTranslationY((Float) anim.getAnimatedValue());
			}
		}
		fabAnimatorA.addUpdateListener(new ActionValueAnimator());
		fabAnimatorB.addUpdateListener(new SecondaryValueAnimator());
		// Each end listener plays a tick, and while collapsing it marks its own animator as done.
		// Whichever animator finishes second hides the two FABs that are not selected. Because
		// fabAnimatorB lasts twice as long, that is normally the B listener.
		class ToggleAnimatorEndListener extends AnimatorListenerAdapter {
			@Override
			public void onAnimationEnd(Animator a) {
				ClickFeedback.playKeyTickSound();
				if (!fabsExpanded) {
					fabAnimDoneA = true;
					if (fabAnimDoneB) {
						resetFabVisibility();
					}
				}
			}
		}
		class SecondaryAnimatorEndListener extends AnimatorListenerAdapter {
			@Override
			public void onAnimationEnd(Animator a) {
				ClickFeedback.playKeyTickSound();
				if (!fabsExpanded) {
					fabAnimDoneB = true;
					if (fabAnimDoneA) {
						resetFabVisibility();
					}
				}
			}
		}

		fabAnimatorA.addListener(new ToggleAnimatorEndListener());
		fabAnimatorB.addListener(new SecondaryAnimatorEndListener());
		fabPrimary = (FloatingActionButton) findViewById(R.id.fab);
		fabSecondary = (FloatingActionButton) findViewById(R.id.fab1);
		fabTertiary = (FloatingActionButton) findViewById(R.id.fab2);
		decodeOptions.inMutable = true;
		mathIcon = BitmapFactory.decodeResource(getResources(), R.drawable.mathematics, decodeOptions);
		cameraIcon = BitmapFactory.decodeResource(getResources(), R.drawable.camera, decodeOptions);
		// Picks one of three icons from the static counter that cycleThemeIcon advances 0 → 1 → 2
		// → 0. For any other value themeIcon keeps its previous value.
		if (RealNumber.instanceCount == 0) {
			themeIcon = BitmapFactory.decodeResource(getResources(), R.drawable.d, decodeOptions);
		} else if (RealNumber.instanceCount == 1) {
			themeIcon = BitmapFactory.decodeResource(getResources(), R.drawable.r, decodeOptions);
		} else if (RealNumber.instanceCount == 2) {
			themeIcon = BitmapFactory.decodeResource(getResources(), R.drawable.g, decodeOptions);
		}
		// Brings the selected FAB in front of the other two.
		if (prefs.actionButtonType3D == 0) {
			fabPrimary.bringToFront();
		} else if (prefs.actionButtonType3D == 1) {
			fabSecondary.bringToFront();
		} else if (prefs.actionButtonType3D == 2) {
			fabTertiary.bringToFront();
		}
		SettingsState settings = prefs;
		// With the FAB option off, all three FABs are hidden along with the two settings rows that
		// configure them.
		if (settings.showActionButton3D) {
			if (settings.actionButtonType3D == 0) {
				fabPrimary.show();
				fabSecondary.hide();
				fabTertiary.hide();
			} else if (settings.actionButtonType3D == 1) {
				fabPrimary.hide();
				fabSecondary.show();
				fabTertiary.hide();
			} else if (settings.actionButtonType3D == 2) {
				fabPrimary.hide();
				fabSecondary.hide();
				fabTertiary.show();
			}
			settingsMenu.findViewById(R.id.fabFunc).setVisibility(View.VISIBLE);
			settingsMenu.findViewById(R.id.fabLongPress).setVisibility(View.VISIBLE);
		} else {
			fabPrimary.hide();
			fabSecondary.hide();
			fabTertiary.hide();
			settingsMenu.findViewById(R.id.fabFunc).setVisibility(View.GONE);
			settingsMenu.findViewById(R.id.fabLongPress).setVisibility(View.GONE);
		}
		// When the FABs are expanded and longPressFabAction is 1, a tap makes this FAB the
		// selected one, updates the settings row and collapses the others. Otherwise the tap runs
		// this FAB's own action, which for the primary FAB is the animated reset of the axes.
		class ActionFabClickListener implements View.OnClickListener {
			@Override
			public void onClick(View v) {
				if (fabsExpanded && prefs.longPressFabAction == 1) {
					prefs.actionButtonType3D = 0;
					fabPrimary.bringToFront();
					settingsMenu.findRowById(R.id.fabFunc).setValueTextIndex(0);
					toggleFabs();
				} else {
					updateThemeCode();
				}
			}
		}
		// Same selection rule as the primary FAB; its own action is the screenshot through
		// updateCameraIcon.
		class SecondaryFabClickListener implements View.OnClickListener {
			@Override
			public void onClick(View v) {
				if (fabsExpanded && prefs.longPressFabAction == 1) {
					prefs.actionButtonType3D = 1;
					fabSecondary.bringToFront();
					settingsMenu.findRowById(R.id.fabFunc).setValueTextIndex(1);
					toggleFabs();
				} else {
					updateCameraIcon();
				}
			}
		}

		// Same selection rule; its own action is cycling the theme icon through cycleThemeIcon.
		class TertiaryFabClickListener implements View.OnClickListener {
			@Override
			public void onClick(View v) {
				if (fabsExpanded && prefs.longPressFabAction == 1) {
					prefs.actionButtonType3D = 2;
					fabTertiary.bringToFront();
					settingsMenu.findRowById(R.id.fabFunc).setValueTextIndex(2);
					toggleFabs();
				} else {
					cycleThemeIcon();
				}
			}
		}
		fabPrimary.setOnClickListener(new ActionFabClickListener());
		fabSecondary.setOnClickListener(new SecondaryFabClickListener());
		fabTertiary.setOnClickListener(new TertiaryFabClickListener());
		// All three FABs share one long-click listener type, and only the currently selected FAB
		// reacts; see FabLongClickListener.
		fabPrimary.setOnLongClickListener(new FabLongClickListener());
		fabSecondary.setOnLongClickListener(new FabLongClickListener());
		fabTertiary.setOnLongClickListener(new FabLongClickListener());
		// Mirrors the ambient light setting into unitStep; onSlide keeps the two in step later.
		unitStep = prefs.ambientLight;
		localeManager.setGraph3DTitles(this);
		localeManager.populateGraph3DSettings(this);
		fontManager.apply3DTheme(this);
		// Registered last, so the layout listener receives a fully set-up activity when the first
		// layout pass fires.
		topLevel.getViewTreeObserver().addOnGlobalLayoutListener(new Graph3DLayoutListener(this));
	}

	/**
	 * Maps an equation text and its slot to the type code used throughout the class. Editor type 4
	 * gives 10 before the text is looked at. A text with no equals sign after position 0, or
	 * nothing after it, gives 4. Editor types 2 and 3 give 3 and 9. Other non-zero editor types
	 * give 2. Editor type 0 gives 0, 5 or 7 when one marker character stands alone left of the
	 * sign, 1, 6 or 8 when it stands alone on the right, and 2 otherwise.
	 */
	public int classifyEquation(String fullText, int equationIndex) {
		int equationType;
		// The editor type is stored per slot in settings; an index outside 0 to 4 falls back to
		// editor type 0.
		if (equationIndex == 0) {
			equationType = prefs.coordType3DA;
		} else if (equationIndex == 1) {
			equationType = prefs.coordType3DB;
		} else if (equationIndex == 2) {
			equationType = prefs.coordType3DC;
		} else if (equationIndex == 3) {
			equationType = prefs.coordType3DD;
		} else if (equationIndex == 4) {
			equationType = prefs.coordType3DE;
		} else {
			equationType = 0;
		}

		// editor type 4 is a parametric curve
		if (equationType == 4) {
			return 10;
		}

		// indexEquals stays 0 when no sign is found. A sign at position 0 looks the same, so both
		// cases end up as type 4 below.
		int indexEquals = 0;
		for (int i = 0; i < fullText.length(); i++) {
			if (CalcParser.isEqualsSign(fullText.charAt(i))) {
				indexEquals = i;
				break;
			}
		}

		// no relation or an empty side: nothing to draw
		if (indexEquals == 0 || fullText.length() - indexEquals == 1) {
			// For example, a text of length 5 with the sign at index 4 gives 5 - 4 = 1: the sign
			// is the last character and the right side is empty.
			return 4;
		}

		if (equationType == 2) {
			return 3;
		}
		if (equationType == 3) {
			return 9;
		}
		// Any other non-zero editor type is treated as a general equation; only editor type 0 goes
		// on to the single-marker checks.
		if (equationType != 0) {
			return 2;
		}

		char first = fullText.charAt(0);
		char last = fullText.charAt(fullText.length() - 1);
		if (indexEquals == 1 && (first == '\ue8fa' || first == '\ue8e7' || first == '\ue900')) {
			// a lone variable on the left is explicit unless it appears on the right too
			for (int i = 2; i < fullText.length(); i++) {
				if (fullText.charAt(i) == first) {
					return 2;
				}
			}
			if (first == '\ue8fa') {
				return 0;
			}
			if (first == '\ue8e7') {
				return 5;
			}
			return 7;
		}
		// The case with nothing after the sign already returned 4, so this test means exactly one
		// character follows the sign, and last is that character.
		if (indexEquals > 1 && fullText.length() - indexEquals <= 2
				&& (last == '\ue8fa' || last == '\ue8e7' || last == '\ue900')) {
			// a lone variable on the right is explicit unless it appears on the left too
			for (int i = 0; i < fullText.length() - 2; i++) {
				if (fullText.charAt(i) == last) {
					return 2;
				}
			}
			if (last == '\ue8fa') {
				return 1;
			}
			if (last == '\ue8e7') {
				return 6;
			}
			return 8;
		}
		// Everything else is a general equation, later rewritten as right minus left.
		return 2;
	}

	/**
	 * Returns the simplified tree for the part of the text the type selects. It returns null for
	 * type 4 and whenever slicing or parsing throws. Types 0, 5 and 7 drop the first two
	 * characters. Types 1, 6 and 8 drop the last two. Type 10 keeps the text from index 1 up to
	 * the first top-level separator. All other types combine both sides into one expression as
	 * described at the last branch.
	 */
	public ExpressionParser3 parseEquation(String fullText, int equationType) {
		String eqText;
		ExpressionParser3 equationAnalysis = null;
		try {
			if (equationType == 0 || equationType == 5 || equationType == 7) {
				eqText = fullText.substring(2);
			} else if (equationType == 1 || equationType == 6 || equationType == 8) {
				eqText = fullText.substring(0, fullText.length() - 2);
			} else if (equationType == 4) {
				return null;
			} else if (equationType == 10) {
				// A separator counts only at bracket depth 0, so separators inside brackets stay
				// part of the expression. If none is found, indexComma stays 1 and the empty slice
				// from 1 to 1 goes to the parser.
				int openCount = 0;
				int indexComma = 1;
				for (int i = 1; i < fullText.length(); i++) {
					if (CalcParser.isOpenParen(fullText.charAt(i))) {
						openCount++;
					}
					if (CalcParser.isCloseParen(fullText.charAt(i))) {
						openCount--;
					}
					if (fullText.charAt(i) == '\u231f' && openCount == 0) {
						indexComma = i;
						break;
					}
				}
				eqText = fullText.substring(1, indexComma);
			} else {
				int indexEquals = 0;
				for (int i = 0; i < fullText.length(); i++) {
					if (CalcParser.isEqualsSign(fullText.charAt(i))) {
						indexEquals = i;
						break;
					}
				}
				eqText = "(" + fullText.substring(indexEquals + 1) + ")\u2212(" + fullText.substring(0, indexEquals) + ")";
			}
			equationAnalysis = ExpressionParser.parse(eqText);
		} catch (Exception exc) {
			// an incomplete equation gives no surface
		}
		// simplify runs only when parsing produced a tree; failures stay null.
		return equationAnalysis != null ? equationAnalysis.simplify() : equationAnalysis;
	}

	/**
	 * Returns the parsed text between the first and second top-level separators, which is the
	 * second coordinate of a parametric equation. Unlike parseEquation, the result is not
	 * simplified. If the second separator is missing, indexEquals stays 0. The slice then either
	 * throws, when startIndex is above 0, and the catch returns null, or is empty when no
	 * separator was found.
	 */
	public ExpressionParser3 parseSubexprY(String fullText) {
		int indexEquals = 0, startIndex = 0;
		ExpressionParser3 subexprAnalysis = null;
		int openCount = 0;
		try {
			for (int i = 1; i < fullText.length(); i++) {
				if (CalcParser.isOpenParen(fullText.charAt(i))) {
					openCount++;
				}
				if (CalcParser.isCloseParen(fullText.charAt(i))) {
					openCount--;
				}
				// The closing test comes before the opening test, so one separator cannot both
				// start and end the slice.
				if (fullText.charAt(i) == '\u231f' && openCount == 0 && startIndex != 0) {
					indexEquals = i;
					break;
				}
				if (fullText.charAt(i) == '\u231f' && openCount == 0 && startIndex == 0) {
					startIndex = i + 1;
				}
			}
			return ExpressionParser.parse(fullText.substring(startIndex, indexEquals));
		} catch (Exception exc) {
			// an incomplete equation gives no curve
		}
		return subexprAnalysis;
	}

	/**
	 * Same scan as parseSubexprY, except the first separator is only counted. startIndex is set at
	 * the second, and the third ends the slice. Example with separators at 5, 9 and 14: commaCount
	 * becomes 1 at 5, startIndex becomes 10 at 9, and the slice runs from 10 to 14.
	 */
	public ExpressionParser3 parseSubexprZ(String fullText) {
		int indexEquals = 0, startIndex = 0;
		ExpressionParser3 subexprAnalysis = null;
		int openCount = 0, commaCount = 0;
		try {
			for (int i = 1; i < fullText.length(); i++) {
				if (CalcParser.isOpenParen(fullText.charAt(i))) {
					openCount++;
				}
				if (CalcParser.isCloseParen(fullText.charAt(i))) {
					openCount--;
				}
				if (fullText.charAt(i) == '\u231f' && openCount == 0 && startIndex != 0) {
					indexEquals = i;
					break;
				}
				if (fullText.charAt(i) == '\u231f' && openCount == 0 && startIndex == 0) {
					if (commaCount == 1) {
						startIndex = i + 1;
					} else {
						commaCount++;
					}
				}
			}
			return ExpressionParser.parse(fullText.substring(startIndex, indexEquals));
		} catch (Exception exc) {
			// an incomplete equation gives no curve
		}
		return subexprAnalysis;
	}

	/**
	 * Parses the slice between the third and fourth top-level separators and evaluates it as a
	 * number. It passes NaN as the first argument and 0 as the other two. NaN is returned when the
	 * slice, the parse or the evaluation throws.
	 */
	public double parseParamOne(String fullText) {
		int indexEquals = 0, startIndex = 0;
		double paramOneValue = Double.NaN;
		int openCount = 0, commaCount = 0;
		try {
			for (int i = 1; i < fullText.length(); i++) {
				if (CalcParser.isOpenParen(fullText.charAt(i))) {
					openCount++;
				}
				if (CalcParser.isCloseParen(fullText.charAt(i))) {
					openCount--;
				}
				if (fullText.charAt(i) == '\u231f' && openCount == 0 && startIndex != 0) {
					indexEquals = i;
					break;
				}
				// commaCount is raised only after this test on each separator, so the test sees 0,
				// 1 and 2 on the first three. startIndex is therefore set at the third separator,
				// and the fourth one ends the slice.
				if (fullText.charAt(i) == '\u231f' && openCount == 0 && startIndex == 0 && commaCount == 2) {
					startIndex = i + 1;
				}
				if (fullText.charAt(i) == '\u231f' && openCount == 0) {
					commaCount++;
				}
			}
			return ExpressionParser.parse(fullText.substring(startIndex, indexEquals)).root.evaluate(Double.NaN, 0.0, 0.0);
		} catch (Exception exc) {
			// an incomplete equation gives no value
		}
		return paramOneValue;
	}

	/**
	 * The slice starts after the fourth top-level separator and ends at the first occurrence of a
	 * fixed marker character. That marker is matched at any bracket depth. It is evaluated like
	 * parseParamOne and gives NaN when anything throws, including when the marker is absent and
	 * the slice would be 0 to 0 with a start above 0.
	 */
	public double parseParamTwo(String fullText) {
		int indexEquals = 0, startIndex = 0;
		double paramTwoValue = Double.NaN;
		int openCount = 0, commaCount = 0;
		try {
			for (int i = 1; i < fullText.length(); i++) {
				if (CalcParser.isOpenParen(fullText.charAt(i))) {
					openCount++;
				}
				if (CalcParser.isCloseParen(fullText.charAt(i))) {
					openCount--;
				}
				if (fullText.charAt(i) == '\ue963') {
					indexEquals = i;
					break;
				}
				if (fullText.charAt(i) == '\u231f' && openCount == 0 && startIndex == 0 && commaCount == 3) {
					startIndex = i + 1;
				}
				if (fullText.charAt(i) == '\u231f' && openCount == 0) {
					commaCount++;
				}
			}
			return ExpressionParser.parse(fullText.substring(startIndex, indexEquals)).root.evaluate(Double.NaN, 0.0, 0.0);
		} catch (Exception exc) {
			// an incomplete equation gives no value
		}
		return paramTwoValue;
	}

	/**
	 * For each equation and each of the five constant slots, records whether the text contains
	 * that slot's code point, 60004 to 60008 in slot order. It is a pure presence test, so an
	 * occurrence anywhere in the text counts.
	 */
	public void findVariableRefs() {
		variableRefsA[0] = equationTextA.indexOf(60004) != -1;
		variableRefsA[1] = equationTextA.indexOf(60005) != -1;
		variableRefsA[2] = equationTextA.indexOf(60006) != -1;
		variableRefsA[3] = equationTextA.indexOf(60007) != -1;
		variableRefsA[4] = equationTextA.indexOf(60008) != -1;
		variableRefsB[0] = equationTextB.indexOf(60004) != -1;
		variableRefsB[1] = equationTextB.indexOf(60005) != -1;
		variableRefsB[2] = equationTextB.indexOf(60006) != -1;
		variableRefsB[3] = equationTextB.indexOf(60007) != -1;
		variableRefsB[4] = equationTextB.indexOf(60008) != -1;
		variableRefsC[0] = equationTextC.indexOf(60004) != -1;
		variableRefsC[1] = equationTextC.indexOf(60005) != -1;
		variableRefsC[2] = equationTextC.indexOf(60006) != -1;
		variableRefsC[3] = equationTextC.indexOf(60007) != -1;
		variableRefsC[4] = equationTextC.indexOf(60008) != -1;
		variableRefsD[0] = equationTextD.indexOf(60004) != -1;
		variableRefsD[1] = equationTextD.indexOf(60005) != -1;
		variableRefsD[2] = equationTextD.indexOf(60006) != -1;
		variableRefsD[3] = equationTextD.indexOf(60007) != -1;
		variableRefsD[4] = equationTextD.indexOf(60008) != -1;
		variableRefsE[0] = equationTextE.indexOf(60004) != -1;
		variableRefsE[1] = equationTextE.indexOf(60005) != -1;
		variableRefsE[2] = equationTextE.indexOf(60006) != -1;
		variableRefsE[3] = equationTextE.indexOf(60007) != -1;
		variableRefsE[4] = equationTextE.indexOf(60008) != -1;
	}

	/**
	 * Handles the editor's reply for request code 1, the code onTickChanged uses. The returned
	 * text replaces slot eqNum both on the panel and here. The returned editor type is stored
	 * before classifyEquation reads it, and the slot's parse fields are rebuilt. After that, all
	 * curves are resampled, the time share is recomputed and every scale goes back to 1.0, so the
	 * next coarse build starts again from 30 or 10 samples.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 1) {
			if (resultCode == android.app.Activity.RESULT_OK) {
				showInterstitial();
				String rText;
				rText = data.getStringExtra("calculation");

				// A missing text becomes "=". classifyEquation types that as 4 (sign at index 0)
				// unless the editor type is 4, and parseEquation then returns null.
				if (rText == null) {
					rText = "=";
				}

				int eqNum = data.getIntExtra("eqNum", 0);
				int origEqType = data.getIntExtra("type", 0);
				equationsView.setEquationText(rText, eqNum);
				if (eqNum == 0) {
					equationTextA = rText;
					// Must be stored before classifyEquation, which reads coordType3DA for slot 0;
					// the same holds for the other slots below.
					prefs.coordType3DA = origEqType;
					typeA = classifyEquation(rText, 0);
					surfaceA = parseEquation(equationTextA, typeA);
					if (typeA == 10) {
						surfaceAY = parseSubexprY(equationTextA);
						surfaceAZ = parseSubexprZ(equationTextA);
						rangeAStart = parseParamOne(equationTextA);
						rangeAEnd = parseParamTwo(equationTextA);
					}
				} else if (eqNum == 1) {
					equationTextB = rText;
					prefs.coordType3DB = origEqType;
					typeB = classifyEquation(rText, 1);
					surfaceB = parseEquation(equationTextB, typeB);
					if (typeB == 10) {
						surfaceBY = parseSubexprY(equationTextB);
						surfaceBZ = parseSubexprZ(equationTextB);
						rangeBStart = parseParamOne(equationTextB);
						rangeBEnd = parseParamTwo(equationTextB);
					}
				} else if (eqNum == 2) {
					equationTextC = rText;
					prefs.coordType3DC = origEqType;
					typeC = classifyEquation(rText, 2);
					surfaceC = parseEquation(equationTextC, typeC);
					if (typeC == 10) {
						surfaceCY = parseSubexprY(equationTextC);
						surfaceCZ = parseSubexprZ(equationTextC);
						rangeCStart = parseParamOne(equationTextC);
						rangeCEnd = parseParamTwo(equationTextC);
					}
				} else if (eqNum == 3) {
					equationTextD = rText;
					prefs.coordType3DD = origEqType;
					typeD = classifyEquation(rText, 3);
					surfaceD = parseEquation(equationTextD, typeD);
					if (typeD == 10) {
						surfaceDY = parseSubexprY(equationTextD);
						surfaceDZ = parseSubexprZ(equationTextD);
						rangeDStart = parseParamOne(equationTextD);
						rangeDEnd = parseParamTwo(equationTextD);
					}
				} else if (eqNum == 4) {
					equationTextE = rText;
					prefs.coordType3DE = origEqType;
					typeE = classifyEquation(rText, 4);
					surfaceE = parseEquation(equationTextE, typeE);
					if (typeE == 10) {
						surfaceEY = parseSubexprY(equationTextE);
						surfaceEZ = parseSubexprZ(equationTextE);
						rangeEStart = parseParamOne(equationTextE);
						rangeEEnd = parseParamTwo(equationTextE);
					}
				}
				// 31 resamples every curve, not only the edited one, since the bits for all five
				// slots are set.
				rebuildCurves(31);
				sharePerGraph = computeSharePerGraph();
				scaleA = 1.0;
				scaleB = 1.0;
				scaleC = 1.0;
				scaleD = 1.0;
				scaleE = 1.0;
				updateConstantControlsVisibility();
				findVariableRefs();
			}
		}
	}

	/**
	 * Stops slider flings before the ranges are read, so the values saved are the ones on screen.
	 * It then saves ranges, equations and colours; commit writes the preferences synchronously.
	 * Finally it cancels the running refinement task.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		sliderX.stopFling();
		sliderY.stopFling();
		sliderZ.stopFling();
		SettingsState settings = prefs;
		settings.x13D = xMin;
		settings.x23D = xMax;
		settings.y13D = yMin;
		settings.y23D = yMax;
		settings.z13D = zMin;
		settings.z23D = zMax;
		settings.save(this);
		SharedPreferences.Editor editor = prefs.edit(this);
		equationsView.save3DEquations(editor);
		fontManager.save3DColors(editor);
		editor.commit();
		// Only the flag is set. The task checks it between builds and before queueing buffers,
		// then stops on its own.
		DrawThread drawThread = buildTask;
		if (drawThread != null) {
			drawThread.cancelled = true;
		}
	}

	/**
	 * Reloads the theme icon, because the counter that chooses it is a static field read through
	 * the class and may have changed. The icon is tinted with the theme text colour before it is
	 * shown on the tertiary FAB.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		if (RealNumber.instanceCount == 0) {
			themeIcon = BitmapFactory.decodeResource(getResources(), R.drawable.d, decodeOptions);
		} else if (RealNumber.instanceCount == 1) {
			themeIcon = BitmapFactory.decodeResource(getResources(), R.drawable.r, decodeOptions);
		} else if (RealNumber.instanceCount == 2) {
			themeIcon = BitmapFactory.decodeResource(getResources(), R.drawable.g, decodeOptions);
		}
		BitmapTinter.tint(themeIcon, fontManager.themeTextColor);
		fabTertiary.setImageBitmap(themeIcon);
	}

	/**
	 * The surface view's onResume and onPause are paired with onStart and onStop here, together
	 * with acquiring and releasing the click sounds.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		ClickFeedback.acquire(this);
		graphView.onResume();
	}

	@Override
	protected void onStop() {
		super.onStop();
		ClickFeedback.release();
		graphView.onPause();
	}

	/**
	 * Queued onto the renderer's thread. The colour is read when the event runs, so the latest
	 * complexColorA value wins even if it changed after queueing. The other four updateColor
	 * methods work the same way for their slots.
	 */
	public void updateColorA() {
		graphView.queueEvent(new Runnable() {
			@Override
			public void run() {
				graphView.renderer.setCurveAColor(fontManager.complexColorA);
			}
		});
	}

	public void updateColorB() {
		graphView.queueEvent(new Runnable() {
			@Override
			public void run() {
				graphView.renderer.setCurveBColor(fontManager.complexColorB);
			}
		});
	}

	public void updateColorC() {
		graphView.queueEvent(new Runnable() {
			@Override
			public void run() {
				graphView.renderer.setCurveCColor(fontManager.complexColorC);
			}
		});
	}

	public void updateColorD() {
		graphView.queueEvent(new Runnable() {
			@Override
			public void run() {
				graphView.renderer.setCurveDColor(fontManager.complexColorD);
			}
		});
	}

	public void updateColorE() {
		graphView.queueEvent(new Runnable() {
			@Override
			public void run() {
				graphView.renderer.setCurveEColor(fontManager.complexColorE);
			}
		});
	}

	/**
	 * Pushes all five graph colours, as needed after a scheme change or a reset.
	 */
	public void updateAllColors() {
		updateColorA();
		updateColorB();
		updateColorC();
		updateColorD();
		updateColorE();
	}

	/**
	 * Both navigation titles share this listener and are told apart by view id. goGraph passes 0
	 * and goGraphFZ passes 2 to openGraphScreen.
	 */
	class GoGraphClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			ClickFeedback.playKeyTickSound();
			int id = v.getId();
			if (id == R.id.goGraph) {
				openGraphScreen(0);
				return;
			}
			if (id == R.id.goGraphFZ) {
				openGraphScreen(2);
			}
		}
	}

	/**
	 * Closes open layers one at a time: the settings drawer, then the equations drawer, then the
	 * drop-down. Only when none is open, and constantControls.canGoBack() allows it, does the
	 * default back handling run.
	 */
	@Override
	public void onBackPressed() {
		if (drawerLayout.isDrawerOpen(settingsDrawer)) {
			drawerLayout.closeDrawer(settingsDrawer);
		} else if (drawerLayout.isDrawerOpen(equationsDrawer)) {
			drawerLayout.closeDrawer(equationsDrawer);
		} else if (dropDownOpen) {
			hideDropDown();
		} else {
			if (constantControls.canGoBack()) {
				super.onBackPressed();
			}
		}
	}

	// widens the touch areas of the toolbar buttons and the title
	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		// A touch outside the open drop-down closes it and returns false without dispatching, so
		// that touch reaches no view.
		if (dropDownOpen && CalcParser.isOutsideWindowView(dropDownMenu, event)) {
			hideDropDown();
			return false;
		}
		// location is reused for all three targets. Touch coordinates are compared with window
		// positions from getLocationInWindow.
		int[] location = new int[2];
		settingsButton.getLocationInWindow(location);
		float settingsWidth = settingsButton.getWidth();
		float settingsHeight = settingsButton.getHeight();
		// The settings zone runs from the left edge to 1.4 times the button's width and reaches
		// 1.4 times its height below the button's top. A touch inside is moved to the button's
		// centre. For a 100 px button at x 0, any x below 140 counts.
		float settingsRight = location[0] + settingsWidth * 1.4F;
		int settingsTop = location[1];
		float x = event.getX();
		float y = event.getY();
		if (x > 0.0F && x < settingsRight && y > settingsTop && y < settingsTop + settingsHeight * 1.4F) {
			event.setLocation(location[0] + settingsWidth * 0.5F, location[1] + settingsHeight * 0.5F);
		}
		answersButton.getLocationInWindow(location);
		float answersWidth = answersButton.getWidth();
		float answersHeight = answersButton.getHeight();
		// The answers zone starts 0.4 button widths left of the button and reaches the right edge
		// of the screen. For example, a 100 px button at x 900 catches touches from x 860.
		float answersLeft = location[0] - 0.4F * answersWidth;
		float screenRight = topLevel.getWidth();
		int answersTop = location[1];
		if (x > answersLeft && x < screenRight && y > answersTop && y < answersTop + answersHeight * 1.4F) {
			event.setLocation(location[0] + answersWidth * 0.5F, answersTop + answersHeight * 0.5F);
		}
		// The title gets a taller zone, 1.4 times its height, but only while the drop-down is
		// closed; otherwise touches near it are left alone.
		if (!dropDownOpen) {
			appTitle.getLocationInWindow(location);
			float titleWidth = appTitle.getWidth();
			float titleHeight = appTitle.getHeight();
			int titleLeft = location[0];
			int titleTop = location[1];
			if (x > titleLeft && x < titleLeft + titleWidth && y > titleTop && y < titleTop + 1.4F * titleHeight) {
				event.setLocation(titleLeft + titleWidth * 0.5F, titleTop + titleHeight * 0.5F);
			}
		}
		return super.dispatchTouchEvent(event);
	}

	public void settingsPress(View view) {
		ClickFeedback.playKeyTickSound();
		drawerLayout.openDrawer(settingsDrawer);
	}

	public void equationsPress(View view) {
		ClickFeedback.playKeyTickSound();
		drawerLayout.openDrawer(equationsDrawer);
	}

	/**
	 * While lock is true the settings drawer is locked open, so swipes can't close it; otherwise
	 * it is unlocked again.
	 */
	@Override
	public void onChecked(boolean lock) {
		if (lock) {
			drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_OPEN, settingsDrawer);
		} else {
			drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED, settingsDrawer);
		}
	}

	/**
	 * Dispatches switch changes by row sub id. Each branch first saves the value into prefs and
	 * then applies it.
	 */
	@Override
	public void onToggle(int id, int idSub, boolean toggle) {
		if (idSub == R.id.hideStatusBar) {
			prefs.hideStatusBar = toggle;
			applyFullscreenFlags();
		} else if (idSub == R.id.hideNavigationBar) {
			prefs.hideNavigationBar = toggle;
			applyImmersiveMode();
		} else if (idSub == R.id.thouSep) {
			prefs.isSeparator = toggle;
			// The separator type row is shown only while separators are on. Number text is then
			// redrawn in the constant controls, the slider views and the slider bitmap given to
			// the renderer.
			View sepCodes = settingsMenu.findRowById(R.id.thouSepType);
			if (toggle) {
				sepCodes.setVisibility(View.VISIBLE);
			} else {
				sepCodes.setVisibility(View.GONE);
			}
			constantControls.refresh();
			sliderX.invalidate();
			sliderY.invalidate();
			sliderZ.invalidate();
			updateGraph();
			graphView.requestRender();
		} else if (idSub == R.id.keepPhoneOn) {
			prefs.keepScreenOn = toggle;
			Window window = this.getWindow();
			if (toggle) {
				window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			} else {
				window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			}

		} else if (idSub == R.id.axesReset) {
			// This row controls whether the FABs are shown at all. Turning it on clears
			// translations and state flags, so a FAB left expanded earlier comes back at rest, and
			// only the selected FAB is shown.
			prefs.showActionButton3D = toggle;
			if (toggle) {
				fabPrimary.setTranslationY(0.0F);
				fabSecondary.setTranslationY(0.0F);
				fabTertiary.setTranslationY(0.0F);
				fabAnimDoneA = true;
				fabAnimDoneB = true;
				fabsExpanded = false;
				if (prefs.actionButtonType3D == 0) {
					fabPrimary.show();
				} else if (prefs.actionButtonType3D == 1) {
					fabSecondary.show();
				} else if (prefs.actionButtonType3D == 2) {
					fabTertiary.show();
				}
				settingsMenu.findViewById(R.id.fabFunc).setVisibility(View.VISIBLE);
				settingsMenu.findViewById(R.id.fabLongPress).setVisibility(View.VISIBLE);
			} else {
				fabPrimary.hide();
				fabSecondary.hide();
				fabTertiary.hide();
				settingsMenu.findViewById(R.id.fabFunc).setVisibility(View.GONE);
				settingsMenu.findViewById(R.id.fabLongPress).setVisibility(View.GONE);
			}
		}

	}

	/**
	 * Writes the new bounds for axis id 0, 1 or 2 and redraws the slider bitmap. With
	 * updateBounds, only a coarse rebuild runs, which also cancels any running task. Otherwise
	 * drawGraph runs the coarse build and starts a refining task. Any other id changes no range
	 * but still causes the redraw and rebuild.
	 */
	@Override
	public void onRangeChanged(int id, double rangeMin, double rangeMax, boolean updateBounds) {
		if (id == 0) {
			xMin = rangeMin;
			xMax = rangeMax;
		} else if (id == 1) {
			yMin = rangeMin;
			yMax = rangeMax;
		} else if (id == 2) {
			zMin = rangeMin;
			zMax = rangeMax;
		}
		updateGraph();
		if (updateBounds) {
			rebuildAllGraphs();
		} else {
			drawGraph();
		}
	}

	@Override
	public void onText(int id, int subId, int value, String selectedText) {
		if (subId == R.id.language) {
			// Applies the new language and re-sets every title and settings text.
			prefs.languageCodeNew = value;
			localeManager.applyLocale(this, value);
			localeManager.setGraph3DTitles(this);
			localeManager.populateGraph3DSettings(this);
		} else if (subId == R.id.fabFunc) {
			// If the FABs are expanded they are collapsed first; then only the newly selected FAB
			// is shown and brought to the front.
			prefs.actionButtonType3D = value;
			if (fabsExpanded) {
				toggleFabs();
			}
			if (prefs.actionButtonType3D == 0) {
				fabPrimary.show();
				fabPrimary.bringToFront();
				fabSecondary.hide();
				fabTertiary.hide();
			} else if (prefs.actionButtonType3D == 1) {
				fabPrimary.hide();
				fabSecondary.show();
				fabSecondary.bringToFront();
				fabTertiary.hide();
			} else if (prefs.actionButtonType3D == 2) {
				fabPrimary.hide();
				fabSecondary.hide();
				fabTertiary.show();
				fabTertiary.bringToFront();
			}

		} else if (subId == R.id.rNegative) {
			// option 0 turns the setting on
			prefs.rNegative = (value == 0);
			drawGraph();
		} else if (subId == R.id.hiddenMultiplySelect) {
			// The flag is static, and all five main expressions are parsed again after it changes
			// before the graphs are rebuilt.
			SettingsState.hiddenMultiplier = (value == 0);
			surfaceA = parseEquation(equationTextA, typeA);
			surfaceB = parseEquation(equationTextB, typeB);
			surfaceC = parseEquation(equationTextC, typeC);
			surfaceD = parseEquation(equationTextD, typeD);
			surfaceE = parseEquation(equationTextE, typeE);
			drawGraph();
		} else if (subId == R.id.decimalMarker) {
			prefs.decimalMarker = value;
			SettingView sepCodes = settingsMenu.findRowById(R.id.thouSepType);
			// Decimal marker 0 offers space or comma as the thousands separator, any other value
			// offers space or point. The current separatorType stays selected.
			if (value == 0) {
				sepCodes.setOptions(new String[] { getString(R.string.space), getString(R.string.comma) }, prefs.separatorType);
			} else {
				sepCodes.setOptions(new String[] { getString(R.string.space), getString(R.string.point) }, prefs.separatorType);
			}
			constantControls.refresh();
			constantControls.updateLabels();
			sliderX.invalidate();
			sliderY.invalidate();
			sliderZ.invalidate();
			updateGraph();
			graphView.requestRender();
		} else if (subId == R.id.thouSepType) {
			prefs.separatorType = value;
			constantControls.refresh();
			sliderX.invalidate();
			sliderY.invalidate();
			sliderZ.invalidate();
			updateGraph();
			graphView.requestRender();
		} else if (subId == R.id.powerShrink) {
			LayoutNode.currentMode = value;
		} else if (subId == R.id.colorScheme) {
			// The current colours are saved, loaded for the new scheme and applied to the views.
			// The renderer background, slider ticks, graph colours and grid are refreshed only
			// while customNumber is 0.
			prefs.colorScheme = value;
			SharedPreferences.Editor editor = prefs.edit(this);
			fontManager.save3DColors(editor);
			editor.commit();
			SharedPreferences prefs3 = prefs.prefs(this);
			fontManager.load3DColors(prefs3, this);
			fontManager.apply3DTheme(this);
			if (SettingsState.customNumber == 0) {
				graphView.queueEvent(new Runnable() {
					@Override
					public void run() {
						GraphRenderer renderer = graphView.renderer;
						renderer.backgroundColor = fontManager.graphBackgroundComplexColor;
						renderer.applyClearColor();
					}
				});
				sliderX.updateTicks();
				sliderY.updateTicks();
				sliderZ.updateTicks();
				updateAllColors();
				updateGraph();
				initGraph();
			}
		} else if (subId == R.id.customNumber) {
			// Value 0 disables the custom colour rows and any other value enables them. The
			// current colours are saved before customNumber changes and then loaded for the new
			// value, so each mode keeps its own colours.
			if (value == 0) {
				settingsMenu.disableCustomColors();
			}
			if (value != 0) {
				settingsMenu.enableCustomColors();
			}
			SharedPreferences.Editor editor = prefs.edit(this);
			fontManager.save3DColors(editor);
			editor.commit();
			SettingsState.customNumber = value;
			SharedPreferences prefs3 = prefs.prefs(this);
			fontManager.load3DColors(prefs3, this);
			fontManager.apply3DTheme(this);
			graphView.queueEvent(new Runnable() {
				@Override
				public void run() {
					GraphRenderer renderer = graphView.renderer;
					renderer.backgroundColor = fontManager.graphBackgroundComplexColor;
					renderer.applyClearColor();
				}
			});
			sliderX.updateTicks();
			sliderY.updateTicks();
			sliderZ.updateTicks();
			updateAllColors();
			updateGraph();
			initGraph();
		} else if (subId == R.id.fabLongPress) {
			prefs.longPressFabAction = value;
		}
	}

	/**
	 * Applies a colour only while customNumber is not 0. Graph colours go to the renderer through
	 * the matching updateColor method. The axes colour re-themes the sliders and the grid and then
	 * returns. The background colour is set on the renderer thread using the captured colorValue.
	 * Any other id returns with nothing changed. Theme and text colours reach the views through
	 * apply3DTheme at the end.
	 */
	@Override
	public void onLowColor(int id, int subId, final int colorValue) {
		if (SettingsState.customNumber != 0) {
			if (subId == R.id.themeColor) {
				fontManager.themeColor = colorValue;
			} else if (subId == R.id.themeTextColor) {
				fontManager.themeTextColor = colorValue;
			} else {
				if (subId == R.id.graphAColor) {
					fontManager.complexColorA = colorValue;
					updateColorA();
				} else if (subId == R.id.graphBColor) {
					fontManager.complexColorB = colorValue;
					updateColorB();
				} else if (subId == R.id.graphCColor) {
					fontManager.complexColorC = colorValue;
					updateColorC();
				} else if (subId == R.id.graphDColor) {
					fontManager.complexColorD = colorValue;
					updateColorD();
				} else if (subId == R.id.graphEColor) {
					fontManager.complexColorE = colorValue;
					updateColorE();
				} else {
					if (subId != R.id.backgroundColor) {
						if (subId == R.id.axesColor) {
							fontManager.graphAxesComplexColor = colorValue;
							fontManager.apply3DTheme(this);
							sliderX.updateTicks();
							sliderY.updateTicks();
							sliderZ.updateTicks();
							graphView.requestRender();
							initGraph();
						}
						return;
					}
					fontManager.graphBackgroundComplexColor = colorValue;
					graphView.queueEvent(new Runnable() {
						@Override
						public void run() {
							GraphRenderer renderer = graphView.renderer;
							renderer.backgroundColor = colorValue;
							renderer.applyClearColor();
						}
					});
				}
				graphView.requestRender();
			}
			fontManager.apply3DTheme(this);
		}
	}

	@Override
	public void onHighColor(int id, int subId, int colorValue) {

	}

	/**
	 * Dialog code 0 is the reset question opened by onSelect. On yes, the default 3D colours are
	 * restored, pushed to the views and the renderer, and saved right away.
	 */
	@Override
	public void onAnswer(boolean yesPress, int yesnoNum) {
		super.onAnswer(yesPress, yesnoNum);
		if (yesnoNum == 0) {
			if (yesPress) {
				fontManager.set3DThemeColors(this);
				fontManager.apply3DTheme(this);
				graphView.queueEvent(new Runnable() {
					@Override
					public void run() {
						GraphRenderer renderer = graphView.renderer;
						renderer.backgroundColor = fontManager.graphBackgroundComplexColor;
						renderer.applyClearColor();
					}
				});
				sliderX.updateTicks();
				sliderY.updateTicks();
				sliderZ.updateTicks();
				updateAllColors();
				updateGraph();
				initGraph();
				SharedPreferences.Editor editor = prefs.edit(this);
				fontManager.save3DColors(editor);
				editor.commit();
			}
		}
	}

	/**
	 * The ambient light is stored in prefs and unitStep and sent to the renderer, which reads
	 * prefs.ambientLight on its own thread.
	 */
	@Override
	public void onSlide(int id, int subId, float v) {
		if (subId == R.id.ambientLight) {
			prefs.ambientLight = v;
			unitStep = v;
			updateAmbientLight();
			graphView.requestRender();
		}
	}

	/**
	 * ticked true means the tick box was tapped. The slot's visibility flag is then flipped rather
	 * than set from the argument, and the time share, constants panel and graphs are updated.
	 * Otherwise the equation itself was tapped, and the editor opens with request code 1, which
	 * onActivityResult handles.
	 */
	@Override
	public void onTickChanged(int id, boolean ticked) {
		if (ticked) {
			if (id == 0) {
				prefs.checkeda3D = !prefs.checkeda3D;
				equationsView.elements[0].setTicked(prefs.checkeda3D);
			} else if (id == 1) {
				prefs.checkedb3D = !prefs.checkedb3D;
				equationsView.elements[1].setTicked(prefs.checkedb3D);
			} else if (id == 2) {
				prefs.checkedc3D = !prefs.checkedc3D;
				equationsView.elements[2].setTicked(prefs.checkedc3D);
			} else if (id == 3) {
				prefs.checkedd3D = !prefs.checkedd3D;
				equationsView.elements[3].setTicked(prefs.checkedd3D);
			} else if (id == 4) {
				prefs.checkede3D = !prefs.checkede3D;
				equationsView.elements[4].setTicked(prefs.checkede3D);
			}
			sharePerGraph = computeSharePerGraph();
			updateConstantControlsVisibility();
			// Exceptions from the rebuild are caught here, so a failing build does not leave the
			// tick handler.
			try {
				drawGraph();
			} catch (Exception exc) {
			}

		}

		else {
			Intent oIntent = new Intent(this, EquationEditActivity.class);
			oIntent.putExtra("type", 1);
			oIntent.putExtra("calculation", equationsView.texts[id]);
			oIntent.putExtra("eqNum", id);
			startActivityForResult(oIntent, 1);
		}
	}

	/**
	 * Only resetColors opens the confirmation dialog, whose code 0 is matched in onAnswer. Every
	 * selection is then also passed to onSettingsLinkClick.
	 */
	@Override
	public void onSelect(int id, int id2) {
		if (id2 == R.id.resetColors) {
			YesNoDialog dialog = new YesNoDialog();
			Bundle bundle = new Bundle();
			bundle.putInt("textInt", R.string.reset_yes_no);
			bundle.putInt("yesNoCode", 0);
			dialog.setArguments(bundle);
			dialog.setListener(this);
			dialog.show(getSupportFragmentManager(), "tagynfrag");
		}
		onSettingsLinkClick(id2);
	}

	/**
	 * Receives the index of a changed constant, which must be 0 to 4 to index the arrays. It
	 * builds a bit mask of the parametric equations that use it (1 for A, 2 for B, 4 for C, 8 for
	 * D, 16 for E) and resamples only those curves. Other types are rebuilt from their expressions
	 * by drawGraph anyway. Example: if only A and C use the constant, the mask is 1 + 4 = 5.
	 */
	@Override
	public void onEquationUpdated(int constantIndex) {
		int eqNeedsUpdateFlags = 0;
		if (typeA == 10 && variableRefsA[constantIndex]) {
			eqNeedsUpdateFlags = 1;
		}
		if (typeB == 10 && variableRefsB[constantIndex]) {
			eqNeedsUpdateFlags += 2;
		}
		if (typeC == 10 && variableRefsC[constantIndex]) {
			eqNeedsUpdateFlags += 4;
		}
		if (typeD == 10 && variableRefsD[constantIndex]) {
			eqNeedsUpdateFlags += 8;
		}
		if (typeE == 10 && variableRefsE[constantIndex]) {
			eqNeedsUpdateFlags += 16;
		}

		if (eqNeedsUpdateFlags > 0) {
			rebuildCurves(eqNeedsUpdateFlags);
		}
		drawGraph();
	}

	@Override
	protected int getLayoutResId() {
		return R.layout.activity_graph3d;
	}

	@Override
	public String getBannerAdUnitId() {
		return getBannerAdUnitIdFor(1);
	}

	@Override
	public void refreshBanner() {
	}

	/**
	 * Tapping the title opens the drop-down through r1 or closes it through hideDropDown.
	 */
	class DropDownToggleListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			ClickFeedback.playKeyTickSound();
			if (dropDownOpen) {
				hideDropDown();
			} else {
				r1();
			}
		}
	}

	// recomputes the points of the parametric curves selected by the bit flags
	public void rebuildCurves(int eqUpdateFlags) {
		// A curve is resampled only when all three of its expressions parsed and its bit is set.
		// The call asks for 20001 points between the parameter bounds. Otherwise the previous
		// points stay in place.
		if (typeA == 10) {
			if (surfaceA != null && surfaceAY != null && surfaceAZ != null && (eqUpdateFlags & 1) != 0) {
				curvePointsA = DistributionMath.sampleParallel3(surfaceA.root, surfaceAY.root, surfaceAZ.root, rangeAStart, rangeAEnd, 20001);
			}
		}

		if (typeB == 10) {
			if (surfaceB != null && surfaceBY != null && surfaceBZ != null && (eqUpdateFlags & 2) != 0) {
				curvePointsB = DistributionMath.sampleParallel3(surfaceB.root, surfaceBY.root, surfaceBZ.root, rangeBStart, rangeBEnd, 20001);
			}
		}

		if (typeC == 10) {
			if (surfaceC != null && surfaceCY != null && surfaceCZ != null && (eqUpdateFlags & 4) != 0) {
				curvePointsC = DistributionMath.sampleParallel3(surfaceC.root, surfaceCY.root, surfaceCZ.root, rangeCStart, rangeCEnd, 20001);
			}
		}

		if (typeD == 10) {
			if (surfaceD != null && surfaceDY != null && surfaceDZ != null && (eqUpdateFlags & 8) != 0) {
				curvePointsD = DistributionMath.sampleParallel3(surfaceD.root, surfaceDY.root, surfaceDZ.root, rangeDStart, rangeDEnd, 20001);
			}
		}

		if (typeE == 10) {
			if (surfaceE != null && surfaceEY != null && surfaceEZ != null && (eqUpdateFlags & 0x10) != 0) {
				curvePointsE = DistributionMath.sampleParallel3(surfaceE.root, surfaceEY.root, surfaceEZ.root, rangeEStart, rangeEEnd, 20001);
			}
		}

	}

	/**
	 * Opens the drop-down just below the title. Its y is the action bar's y plus the title's y
	 * within it plus the title's height, and its x is the title's x.
	 */
	public void r1() {
		dropDownOpen = true;
		dropDownMenu.setY(findViewById(R.id.action_bar).getY() + findViewById(R.id.appTitile).getY()
				+ findViewById(R.id.appTitile).getHeight());
		dropDownMenu.setX(findViewById(R.id.appTitile).getX());
		dropDownMenu.setVisibility(View.VISIBLE);
	}

	public void hideDropDown() {
		dropDownOpen = false;
		dropDownMenu.setVisibility(View.GONE);
	}

	// animates the axes back to the default ranges
	public void updateThemeCode() {
		// Ignored while the reset animation runs, so the defaults and offsets it reads are not
		// replaced mid-animation.
		if (!resetViewAnimator.isRunning()) {
			ClickFeedback.playKeyTickSound();
			sliderX.stopFling();
			sliderY.stopFling();
			sliderZ.stopFling();
			SettingsState settings = prefs;
			// The defaults go into viewOffsetX to maxViewY, and each current bound's distance from
			// its default goes into viewScaleX to rotationZ. ResetViewListener scales these
			// distances by a fraction going from 1 to 0.
			viewOffsetX = settings.x13DDef;
			viewOffsetY = settings.x23DDef;
			minViewX = settings.y13DDef;
			minViewY = settings.y23DDef;
			maxViewX = settings.z13DDef;
			maxViewY = settings.z23DDef;
			viewScaleX = xMin - viewOffsetX;
			viewScaleY = xMax - viewOffsetY;
			viewScaleZ = yMin - minViewX;
			rotationX = yMax - minViewY;
			rotationY = zMin - maxViewX;
			rotationZ = zMax - maxViewY;
			resetViewAnimator.setFloatValues(1.0F, 0.0F);
			resetViewAnimator.start();
		}
	}

	// takes a screenshot, asking for storage permission first where needed
	public void updateCameraIcon() {
		// Below API level 29, without the storage permission, the permission is requested with
		// code 0 and the screenshot waits for onRequestPermissionsResult.
		if (Build.VERSION.SDK_INT < 29 && ContextCompat.checkSelfPermission(this,
				"android.permission.WRITE_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED) {
			ActivityCompat.requestPermissions(this, new String[] { "android.permission.WRITE_EXTERNAL_STORAGE" }, 0);
		} else {
			s1();
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// The screenshot is taken only for request code 0 when the first result is granted; a
		// denial does nothing.
		if (requestCode == 0) {
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				s1();
			}
		}
	}

	/**
	 * Plays the shutter sound, sets the renderer's screenshot flag directly from this thread and
	 * asks for a frame.
	 */
	public void s1() {
		ClickFeedback.playCameraSound();
		GraphSurfaceView surfaceView = graphView;
		surfaceView.renderer.screenshotRequested = true;
		surfaceView.requestRender();
	}

	/**
	 * Advances the static counter 0 → 1 → 2 → 0, loads and tints the matching icon for the
	 * tertiary FAB, and rebuilds the graphs with drawGraph.
	 */
	public void cycleThemeIcon() {
		ClickFeedback.playKeyTickSound();
		RealNumber.instanceCount += 1;
		if (RealNumber.instanceCount > 2) {
			RealNumber.instanceCount = 0;
		}
		if (RealNumber.instanceCount == 0) {
			themeIcon = BitmapFactory.decodeResource(getResources(), R.drawable.d, decodeOptions);
		} else if (RealNumber.instanceCount == 1) {
			themeIcon = BitmapFactory.decodeResource(getResources(), R.drawable.r, decodeOptions);
		} else if (RealNumber.instanceCount == 2) {
			themeIcon = BitmapFactory.decodeResource(getResources(), R.drawable.g, decodeOptions);
		}
		BitmapTinter.tint(themeIcon, fontManager.themeTextColor);
		fabTertiary.setImageBitmap(themeIcon);
		drawGraph();
	}

	/**
	 * prefs.ambientLight is read when the event runs on the renderer's thread, not when it is
	 * queued.
	 */
	public void updateAmbientLight() {
		graphView.queueEvent(new Runnable() {
			@Override
			public void run() {
				graphView.renderer.setAmbientLight(prefs.ambientLight);
			}
		});
	}

	/**
	 * Passes the axes colour to the renderer's setGridSize on its own thread and requests a frame.
	 */
	@Override
	public void initGraph() {
		graphView.queueEvent(new Runnable() {
			@Override
			public void run() {
				graphView.renderer.setGridSize(fontManager.graphAxesComplexColor);
			}
		});
		graphView.requestRender();
	}

	// draws the three sliders into a bitmap shown by the renderer
	@Override
	public void updateGraph() {
		// Each call makes a new 900 px wide bitmap as tall as the slider_height dimension and
		// clears it to colour 0, which is fully transparent. Each slider then draws its axis into
		// it. After the bitmap is queued, this thread draws nothing more into it.
		final Bitmap sliderBitmap = Bitmap.createBitmap(900,
				getResources().getDimensionPixelSize(R.dimen.slider_height), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(sliderBitmap);
		canvas.drawColor(0);
		sliderX.drawAxes(canvas);
		sliderY.drawAxes(canvas);
		sliderZ.drawAxes(canvas);
		graphView.queueEvent(new Runnable() {
			@Override
			public void run() {
				graphView.renderer.setBackgroundImage(sliderBitmap);
			}
		});
		graphView.requestRender();
	}

	/**
	 * Runs the coarse rebuild synchronously, which cancels the previous task, and then starts a
	 * fresh GraphBuildTask. The task copies sample counts and per-point times in its constructor,
	 * so the coarse build must come first to set them.
	 */
	@Override
	public void drawGraph() {
		rebuildAllGraphs();
		buildTask = new GraphBuildTask();
		buildTask.cancelled = false;
		buildTask.start();
	}

	/**
	 * Clears both done flags and sets the slide distances. Expanding moves the two other FABs up
	 * by 72 and 144 units, converted to pixels by TextScale; collapsing brings them back to 0. The
	 * animated FABs are chosen only when expanding, so a collapse moves the same two that were
	 * expanded.
	 */
	public void toggleFabs() {
		fabAnimDoneA = false;
		fabAnimDoneB = false;
		if (fabsExpanded) {
			fabAnimatorA.setFloatValues(TextScale.toPixels(-72.0F), 0.0F);
			fabAnimatorB.setFloatValues(TextScale.toPixels(-144.0F), 0.0F);
		} else {
			fabAnimatorA.setFloatValues(0.0F, TextScale.toPixels(-72.0F));
			fabAnimatorB.setFloatValues(0.0F, TextScale.toPixels(-144.0F));
			// the two FABs not currently selected slide out
			int fabPos = prefs.actionButtonType3D;
			if (fabPos == 0) {
				animatedFabFirst = fabSecondary;
				animatedFabSecond = fabTertiary;
				fabSecondary.show();
				fabTertiary.show();
			} else if (fabPos == 1) {
				animatedFabFirst = fabPrimary;
				animatedFabSecond = fabTertiary;
				fabPrimary.show();
				fabTertiary.show();
			} else if (fabPos == 2) {
				animatedFabFirst = fabPrimary;
				animatedFabSecond = fabSecondary;
				fabPrimary.show();
				fabSecondary.show();
			}
		}
		// Flipped before the animators start, so their end listeners know whether this was a
		// collapse.
		fabsExpanded = !fabsExpanded;
		fabAnimatorA.start();
		fabAnimatorB.start();
	}

	/**
	 * Hides the two FABs that are not selected and clears the animation targets; the selected FAB
	 * is left as it is.
	 */
	public void resetFabVisibility() {
		if (prefs.actionButtonType3D == 0) {
			fabSecondary.hide();
			fabTertiary.hide();
		} else if (prefs.actionButtonType3D == 1) {
			fabPrimary.hide();
			fabTertiary.hide();
		} else if (prefs.actionButtonType3D == 2) {
			fabPrimary.hide();
			fabSecondary.hide();
		}
		animatedFabFirst = null;
		animatedFabSecond = null;
	}

	// the constant controls are shown only while a visible equation uses a constant
	public void updateConstantControlsVisibility() {
		// Any character accepted by CalcParser.isExtendedSymbol in a ticked equation shows the
		// panel. Once one is found, the remaining loops are skipped.
		boolean hasConstant = false;
		if (prefs.checkeda3D) {
			for (int i = 0; i < equationTextA.length(); i++) {
				if (CalcParser.isExtendedSymbol(equationTextA.charAt(i))) {
					hasConstant = true;
					break;
				}
			}
		}
		if (!hasConstant && prefs.checkedb3D) {
			for (int i = 0; i < equationTextB.length(); i++) {
				if (CalcParser.isExtendedSymbol(equationTextB.charAt(i))) {
					hasConstant = true;
					break;
				}
			}
		}
		if (!hasConstant && prefs.checkedc3D) {
			for (int i = 0; i < equationTextC.length(); i++) {
				if (CalcParser.isExtendedSymbol(equationTextC.charAt(i))) {
					hasConstant = true;
					break;
				}
			}
		}
		if (!hasConstant && prefs.checkedd3D) {
			for (int i = 0; i < equationTextD.length(); i++) {
				if (CalcParser.isExtendedSymbol(equationTextD.charAt(i))) {
					hasConstant = true;
					break;
				}
			}
		}
		if (!hasConstant && prefs.checkede3D) {
			for (int i = 0; i < equationTextE.length(); i++) {
				if (CalcParser.isExtendedSymbol(equationTextE.charAt(i))) {
					hasConstant = true;
					break;
				}
			}
		}
		if (hasConstant) {
			constantControls.setVisibility(View.VISIBLE);
		} else {
			constantControls.setVisibility(View.GONE);
		}
	}

	// builds a quick, coarse version of every visible graph; the resolution follows the time the last build took
	public void rebuildAllGraphs() {
		// The running task is cancelled first, so it stops at its next check instead of queueing
		// buffers built for the previous ranges.
		DrawThread drawThread = buildTask;
		if (drawThread != null) {
			drawThread.cancelled = true;
		}
		// Only ticked, parsed equations are built. Each branch times itself with the wall clock
		// from here to the end of its normals.
		if (surfaceA != null && prefs.checkeda3D) {
			long startTime = System.currentTimeMillis();
			// 1 for surface grids, the resolution for volume grids
			int gridFactor;
			switch (typeA) {
				case 0:
				case 1:
					// Surface grids use 30 * sqrt(scale) samples per side, clamped to 2..200; for
					// example, scale 4 gives 60. gridFactor 1 makes the timing below divide by
					// samples squared.
					sampleCountA = (int) Math.max(2.0, Math.min(200.0, 30.0 * Math.sqrt(scaleA)));
					vertexData = DistributionMath.buildMeshOverXY(surfaceA, xMin, yMin, zMin, xMax, yMax, zMax, sampleCountA);
					gridFactor = 1;
					break;
				case 2:
					// Volume grids use 10 * cbrt(scale) per side, clamped to 2..150; for example,
					// scale 8 gives 20. The same count is stored as gridFactor, so the timing
					// below divides by its cube.
					gridFactor = (int) Math.max(2.0, Math.min(150.0, 10.0 * Math.pow(scaleA, 0.3333333333333333)));
					sampleCountA = gridFactor;
					vertexData = surfaceSolver.polygonize(surfaceA, xMin, yMin, zMin, xMax, yMax, zMax, gridFactor);
					break;
				case 3:
					gridFactor = (int) Math.max(2.0, Math.min(150.0, 10.0 * Math.pow(scaleA, 0.3333333333333333)));
					sampleCountA = gridFactor;
					vertexData = implicitSolver.build(surfaceA, xMin, yMin, zMin, xMax, yMax, zMax, gridFactor, prefs.rNegative, false);
					break;
				case 5:
				case 6:
					sampleCountA = (int) Math.max(2.0, Math.min(200.0, 30.0 * Math.sqrt(scaleA)));
					vertexData = DistributionMath.buildMeshOverYZ(surfaceA, xMin, yMin, zMin, xMax, yMax, zMax, sampleCountA);
					gridFactor = 1;
					break;
				case 7:
				case 8:
					sampleCountA = (int) Math.max(2.0, Math.min(200.0, 30.0 * Math.sqrt(scaleA)));
					vertexData = DistributionMath.surfaceVertices(surfaceA, xMin, yMin, zMin, xMax, yMax, zMax, sampleCountA);
					gridFactor = 1;
					break;
				case 9:
					gridFactor = (int) Math.max(2.0, Math.min(150.0, 10.0 * Math.pow(scaleA, 0.3333333333333333)));
					sampleCountA = gridFactor;
					vertexData = implicitSolver.build(surfaceA, xMin, yMin, zMin, xMax, yMax, zMax, gridFactor, prefs.rNegative, true);
					break;
				case 10:
					// Curves reuse the points from rebuildCurves and leave sampleCountA as it was.
					// The last argument is true here, while GraphBuildTask passes false.
					vertexData = DistributionMath.clipLineStrip(xMin, yMin, zMin, xMax, yMax, zMax, curvePointsA, true);
					gridFactor = 1;
					break;
				default:
					gridFactor = 1;
					break;
			}
			// A direct buffer in native byte order, 4 bytes per float, as OpenGL reads it.
			// position(0) rewinds after put, so the renderer reads from the start.
			vertexBufferA = ByteBuffer.allocateDirect(vertexData.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
			vertexBufferA.put(vertexData);
			vertexBufferA.position(0);
			float[] vertices = vertexData;
			vertexCountA = vertices.length;
			// Curves are drawn as lines and get no normal buffer; the others get normals computed
			// from the vertex array.
			if (typeA != 10) {
				vertexData = DistributionMath.computeTriangleNormals(vertices);
				normalBufferA = ByteBuffer.allocateDirect(vertexData.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
				normalBufferA.put(vertexData);
				normalBufferA.position(0);
			}
			// Time per grid point. For example, a 60-sample surface taking 36 ms gives 36 / 3600 =
			// 0.01 ms. GraphBuildTask multiplies this by the square or cube of the next sample
			// count to predict the next build's cost.
			double elapsed = Math.max(1.0, System.currentTimeMillis() - startTime);
			frameTimeA = elapsed / (sampleCountA * sampleCountA * gridFactor);
			// The scale is rescaled so that the next coarse build targets sharePerGraph
			// milliseconds. For example, a share of 50 with an elapsed time of 25 ms doubles the
			// scale. An elapsed time below the 1 ms clock resolution counts as 1 ms, so the scale
			// stays finite.
			scaleA = scaleA * sharePerGraph / elapsed;
		} else {
			// A hidden or unparsed graph hands null buffers to the renderer; its per-point time is
			// set to sharePerGraph.
			vertexBufferA = null;
			normalBufferA = null;
			frameTimeA = sharePerGraph;
		}
		// Same steps as for A, using the B fields.
		if (surfaceB != null && prefs.checkedb3D) {
			long startTime = System.currentTimeMillis();
			int gridFactor;
			switch (typeB) {
				case 0:
				case 1:
					sampleCountB = (int) Math.max(2.0, Math.min(200.0, 30.0 * Math.sqrt(scaleB)));
					vertexData = DistributionMath.buildMeshOverXY(surfaceB, xMin, yMin, zMin, xMax, yMax, zMax, sampleCountB);
					gridFactor = 1;
					break;
				case 2:
					gridFactor = (int) Math.max(2.0, Math.min(150.0, 10.0 * Math.pow(scaleB, 0.3333333333333333)));
					sampleCountB = gridFactor;
					vertexData = surfaceSolver.polygonize(surfaceB, xMin, yMin, zMin, xMax, yMax, zMax, gridFactor);
					break;
				case 3:
					gridFactor = (int) Math.max(2.0, Math.min(150.0, 10.0 * Math.pow(scaleB, 0.3333333333333333)));
					sampleCountB = gridFactor;
					vertexData = implicitSolver.build(surfaceB, xMin, yMin, zMin, xMax, yMax, zMax, gridFactor, prefs.rNegative, false);
					break;
				case 5:
				case 6:
					sampleCountB = (int) Math.max(2.0, Math.min(200.0, 30.0 * Math.sqrt(scaleB)));
					vertexData = DistributionMath.buildMeshOverYZ(surfaceB, xMin, yMin, zMin, xMax, yMax, zMax, sampleCountB);
					gridFactor = 1;
					break;
				case 7:
				case 8:
					sampleCountB = (int) Math.max(2.0, Math.min(200.0, 30.0 * Math.sqrt(scaleB)));
					vertexData = DistributionMath.surfaceVertices(surfaceB, xMin, yMin, zMin, xMax, yMax, zMax, sampleCountB);
					gridFactor = 1;
					break;
				case 9:
					gridFactor = (int) Math.max(2.0, Math.min(150.0, 10.0 * Math.pow(scaleB, 0.3333333333333333)));
					sampleCountB = gridFactor;
					vertexData = implicitSolver.build(surfaceB, xMin, yMin, zMin, xMax, yMax, zMax, gridFactor, prefs.rNegative, true);
					break;
				case 10:
					vertexData = DistributionMath.clipLineStrip(xMin, yMin, zMin, xMax, yMax, zMax, curvePointsB, true);
				// Case 10 falls through to default, which sets gridFactor to 1 just as the A
				// branch does explicitly; the same holds for C, D and E.
				default:
					gridFactor = 1;
					break;
			}
			vertexBufferB = ByteBuffer.allocateDirect(vertexData.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
			vertexBufferB.put(vertexData);
			vertexBufferB.position(0);
			float[] vertices = vertexData;
			vertexCountB = vertices.length;
			if (typeB != 10) {
				vertexData = DistributionMath.computeTriangleNormals(vertices);
				normalBufferB = ByteBuffer.allocateDirect(vertexData.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
				normalBufferB.put(vertexData);
				normalBufferB.position(0);
			}
			double elapsed = Math.max(1.0, System.currentTimeMillis() - startTime);
			frameTimeB = elapsed / (sampleCountB * sampleCountB * gridFactor);
			scaleB = scaleB * sharePerGraph / elapsed;
		} else {
			vertexBufferB = null;
			normalBufferB = null;
			frameTimeB = sharePerGraph;
		}
		// Same steps as for A, using the C fields.
		if (surfaceC != null && prefs.checkedc3D) {
			long startTime = System.currentTimeMillis();
			int gridFactor;
			switch (typeC) {
				case 0:
				case 1:
					sampleCountC = (int) Math.max(2.0, Math.min(200.0, 30.0 * Math.sqrt(scaleC)));
					vertexData = DistributionMath.buildMeshOverXY(surfaceC, xMin, yMin, zMin, xMax, yMax, zMax, sampleCountC);
					gridFactor = 1;
					break;
				case 2:
					gridFactor = (int) Math.max(2.0, Math.min(150.0, 10.0 * Math.pow(scaleC, 0.3333333333333333)));
					sampleCountC = gridFactor;
					vertexData = surfaceSolver.polygonize(surfaceC, xMin, yMin, zMin, xMax, yMax, zMax, gridFactor);
					break;
				case 3:
					gridFactor = (int) Math.max(2.0, Math.min(150.0, 10.0 * Math.pow(scaleC, 0.3333333333333333)));
					sampleCountC = gridFactor;
					vertexData = implicitSolver.build(surfaceC, xMin, yMin, zMin, xMax, yMax, zMax, gridFactor, prefs.rNegative, false);
					break;
				case 5:
				case 6:
					sampleCountC = (int) Math.max(2.0, Math.min(200.0, 30.0 * Math.sqrt(scaleC)));
					vertexData = DistributionMath.buildMeshOverYZ(surfaceC, xMin, yMin, zMin, xMax, yMax, zMax, sampleCountC);
					gridFactor = 1;
					break;
				case 7:
				case 8:
					sampleCountC = (int) Math.max(2.0, Math.min(200.0, 30.0 * Math.sqrt(scaleC)));
					vertexData = DistributionMath.surfaceVertices(surfaceC, xMin, yMin, zMin, xMax, yMax, zMax, sampleCountC);
					gridFactor = 1;
					break;
				case 9:
					gridFactor = (int) Math.max(2.0, Math.min(150.0, 10.0 * Math.pow(scaleC, 0.3333333333333333)));
					sampleCountC = gridFactor;
					vertexData = implicitSolver.build(surfaceC, xMin, yMin, zMin, xMax, yMax, zMax, gridFactor, prefs.rNegative, true);
					break;
				case 10:
					vertexData = DistributionMath.clipLineStrip(xMin, yMin, zMin, xMax, yMax, zMax, curvePointsC, true);
				default:
					gridFactor = 1;
					break;
			}
			vertexBufferC = ByteBuffer.allocateDirect(vertexData.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
			vertexBufferC.put(vertexData);
			vertexBufferC.position(0);
			float[] vertices = vertexData;
			vertexCountC = vertices.length;
			if (typeC != 10) {
				vertexData = DistributionMath.computeTriangleNormals(vertices);
				normalBufferC = ByteBuffer.allocateDirect(vertexData.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
				normalBufferC.put(vertexData);
				normalBufferC.position(0);
			}
			double elapsed = Math.max(1.0, System.currentTimeMillis() - startTime);
			frameTimeC = elapsed / (sampleCountC * sampleCountC * gridFactor);
			scaleC = scaleC * sharePerGraph / elapsed;
		} else {
			vertexBufferC = null;
			normalBufferC = null;
			frameTimeC = sharePerGraph;
		}
		// Same steps as for A, using the D fields.
		if (surfaceD != null && prefs.checkedd3D) {
			long startTime = System.currentTimeMillis();
			int gridFactor;
			switch (typeD) {
				case 0:
				case 1:
					sampleCountD = (int) Math.max(2.0, Math.min(200.0, 30.0 * Math.sqrt(scaleD)));
					vertexData = DistributionMath.buildMeshOverXY(surfaceD, xMin, yMin, zMin, xMax, yMax, zMax, sampleCountD);
					gridFactor = 1;
					break;
				case 2:
					gridFactor = (int) Math.max(2.0, Math.min(150.0, 10.0 * Math.pow(scaleD, 0.3333333333333333)));
					sampleCountD = gridFactor;
					vertexData = surfaceSolver.polygonize(surfaceD, xMin, yMin, zMin, xMax, yMax, zMax, gridFactor);
					break;
				case 3:
					gridFactor = (int) Math.max(2.0, Math.min(150.0, 10.0 * Math.pow(scaleD, 0.3333333333333333)));
					sampleCountD = gridFactor;
					vertexData = implicitSolver.build(surfaceD, xMin, yMin, zMin, xMax, yMax, zMax, gridFactor, prefs.rNegative, false);
					break;
				case 5:
				case 6:
					sampleCountD = (int) Math.max(2.0, Math.min(200.0, 30.0 * Math.sqrt(scaleD)));
					vertexData = DistributionMath.buildMeshOverYZ(surfaceD, xMin, yMin, zMin, xMax, yMax, zMax, sampleCountD);
					gridFactor = 1;
					break;
				case 7:
				case 8:
					sampleCountD = (int) Math.max(2.0, Math.min(200.0, 30.0 * Math.sqrt(scaleD)));
					vertexData = DistributionMath.surfaceVertices(surfaceD, xMin, yMin, zMin, xMax, yMax, zMax, sampleCountD);
					gridFactor = 1;
					break;
				case 9:
					gridFactor = (int) Math.max(2.0, Math.min(150.0, 10.0 * Math.pow(scaleD, 0.3333333333333333)));
					sampleCountD = gridFactor;
					vertexData = implicitSolver.build(surfaceD, xMin, yMin, zMin, xMax, yMax, zMax, gridFactor, prefs.rNegative, true);
					break;
				case 10:
					vertexData = DistributionMath.clipLineStrip(xMin, yMin, zMin, xMax, yMax, zMax, curvePointsD, true);
				default:
					gridFactor = 1;
					break;
			}
			vertexBufferD = ByteBuffer.allocateDirect(vertexData.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
			vertexBufferD.put(vertexData);
			vertexBufferD.position(0);
			float[] vertices = vertexData;
			vertexCountD = vertices.length;
			if (typeD != 10) {
				vertexData = DistributionMath.computeTriangleNormals(vertices);
				normalBufferD = ByteBuffer.allocateDirect(vertexData.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
				normalBufferD.put(vertexData);
				normalBufferD.position(0);
			}
			double elapsed = Math.max(1.0, System.currentTimeMillis() - startTime);
			frameTimeD = elapsed / (sampleCountD * sampleCountD * gridFactor);
			scaleD = scaleD * sharePerGraph / elapsed;
		} else {
			vertexBufferD = null;
			normalBufferD = null;
			frameTimeD = sharePerGraph;
		}
		// Same steps as for A, using the E fields.
		if (surfaceE != null && prefs.checkede3D) {
			long startTime = System.currentTimeMillis();
			int gridFactor;
			switch (typeE) {
				case 0:
				case 1:
					sampleCountE = (int) Math.max(2.0, Math.min(200.0, 30.0 * Math.sqrt(scaleE)));
					vertexData = DistributionMath.buildMeshOverXY(surfaceE, xMin, yMin, zMin, xMax, yMax, zMax, sampleCountE);
					gridFactor = 1;
					break;
				case 2:
					gridFactor = (int) Math.max(2.0, Math.min(150.0, 10.0 * Math.pow(scaleE, 0.3333333333333333)));
					sampleCountE = gridFactor;
					vertexData = surfaceSolver.polygonize(surfaceE, xMin, yMin, zMin, xMax, yMax, zMax, gridFactor);
					break;
				case 3:
					gridFactor = (int) Math.max(2.0, Math.min(150.0, 10.0 * Math.pow(scaleE, 0.3333333333333333)));
					sampleCountE = gridFactor;
					vertexData = implicitSolver.build(surfaceE, xMin, yMin, zMin, xMax, yMax, zMax, gridFactor, prefs.rNegative, false);
					break;
				case 5:
				case 6:
					sampleCountE = (int) Math.max(2.0, Math.min(200.0, 30.0 * Math.sqrt(scaleE)));
					vertexData = DistributionMath.buildMeshOverYZ(surfaceE, xMin, yMin, zMin, xMax, yMax, zMax, sampleCountE);
					gridFactor = 1;
					break;
				case 7:
				case 8:
					sampleCountE = (int) Math.max(2.0, Math.min(200.0, 30.0 * Math.sqrt(scaleE)));
					vertexData = DistributionMath.surfaceVertices(surfaceE, xMin, yMin, zMin, xMax, yMax, zMax, sampleCountE);
					gridFactor = 1;
					break;
				case 9:
					gridFactor = (int) Math.max(2.0, Math.min(150.0, 10.0 * Math.pow(scaleE, 0.3333333333333333)));
					sampleCountE = gridFactor;
					vertexData = implicitSolver.build(surfaceE, xMin, yMin, zMin, xMax, yMax, zMax, gridFactor, prefs.rNegative, true);
					break;
				case 10:
					vertexData = DistributionMath.clipLineStrip(xMin, yMin, zMin, xMax, yMax, zMax, curvePointsE, true);
				default:
					gridFactor = 1;
					break;
			}
			vertexBufferE = ByteBuffer.allocateDirect(vertexData.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
			vertexBufferE.put(vertexData);
			vertexBufferE.position(0);
			float[] vertices = vertexData;
			vertexCountE = vertices.length;
			if (typeE != 10) {
				vertexData = DistributionMath.computeTriangleNormals(vertices);
				normalBufferE = ByteBuffer.allocateDirect(vertexData.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
				normalBufferE.put(vertexData);
				normalBufferE.position(0);
			}
			double elapsed = Math.max(1.0, System.currentTimeMillis() - startTime);
			frameTimeE = elapsed / (sampleCountE * sampleCountE * gridFactor);
			scaleE = scaleE * sharePerGraph / elapsed;
		} else {
			vertexBufferE = null;
			normalBufferE = null;
			frameTimeE = sharePerGraph;
		}
		// All five renderer slots are updated in one event on the renderer's thread, including
		// null buffers for hidden graphs. Type 10 slots get line data; the others get meshes with
		// normals.
		graphView.queueEvent(new Runnable() {
			@Override
			public void run() {
				if (typeA == 10) {
					graphView.renderer.setLinesA(vertexBufferA, vertexCountA);
				} else {
					graphView.renderer.setCurveA(vertexBufferA, normalBufferA, vertexCountA);
				}
				if (typeB == 10) {
					graphView.renderer.setLinesB(vertexBufferB, vertexCountB);
				} else {
					graphView.renderer.setCurveB(vertexBufferB, normalBufferB, vertexCountB);
				}
				if (typeC == 10) {
					graphView.renderer.setLinesC(vertexBufferC, vertexCountC);
				} else {
					graphView.renderer.setCurveC(vertexBufferC, normalBufferC, vertexCountC);
				}
				if (typeD == 10) {
					graphView.renderer.setLinesD(vertexBufferD, vertexCountD);
				} else {
					graphView.renderer.setCurveD(vertexBufferD, normalBufferD, vertexCountD);
				}
				if (typeE == 10) {
					graphView.renderer.setLinesE(vertexBufferE, vertexCountE);
				} else {
					graphView.renderer.setCurveE(vertexBufferE, normalBufferE, vertexCountE);
				}
			}
		});
		graphView.requestRender();
	}

	// refines the graphs in the background, raising the resolution step by step within the time budget
	public class GraphBuildTask extends DrawThread {

		// vertex and normal buffers of the finished meshes
		FloatBuffer meshA, meshB, meshC, meshD, meshE;
		/**
		 * The buffers of the last rebuilt round for each slot, read by the Runnable queued at the
		 * end of computeStep.
		 */
		FloatBuffer normalsA, normalsB, normalsC, normalsD, normalsE;
		int countA, countB, countC, countD, countE;
		float[] vertices = null;

		// whether a graph was rebuilt in the current step
		boolean updatedA = true, updatedB = true, updatedC = true, updatedD = true, updatedE = true;
		MarchingCubes taskSurfaceSolver = new MarchingCubes();
		IsosurfaceBuilder taskImplicitSolver = new IsosurfaceBuilder();
		ExpressionParser3 exprA, exprB, exprC, exprD, exprE;
		ExpressionParser3 exprAY, exprBY, exprCY, exprDY, exprEY;
		ExpressionParser3 exprAZ, exprBZ, exprCZ, exprDZ, exprEZ;
		double startA, endA, startB, endB, startC, endC, startD, endD, startE, endE;
		double[] pointsA, pointsB, pointsC, pointsD, pointsE;
		int samplesA, samplesB, samplesC, samplesD, samplesE;
		// whether a graph can still be refined
		boolean refineA, refineB, refineC, refineD, refineE;
		// measured time per grid point
		double timeA, timeB, timeC, timeD, timeE;
		double timeBudget;
		double budgetStep;

		/**
		 * Copies the activity's equation data the background thread needs: clones of every parsed
		 * tree, copies of the curve points, the parameter bounds, the coarse sample counts and the
		 * per-point times. Axis bounds, types and settings are still read live from the activity.
		 * It then decides which graphs can still be refined and moves each count to the first step
		 * above the coarse one. The budget starts at twice the share, so the first round may take
		 * up to two shares per graph.
		 */
		GraphBuildTask() {
			super();
			exprA = surfaceA != null ? surfaceA.clone() : null;
			exprB = surfaceB != null ? surfaceB.clone() : null;
			exprC = surfaceC != null ? surfaceC.clone() : null;
			exprD = surfaceD != null ? surfaceD.clone() : null;
			exprE = surfaceE != null ? surfaceE.clone() : null;
			exprAY = surfaceAY != null ? surfaceAY.clone() : null;
			exprBY = surfaceBY != null ? surfaceBY.clone() : null;
			exprCY = surfaceCY != null ? surfaceCY.clone() : null;
			exprDY = surfaceDY != null ? surfaceDY.clone() : null;
			exprEY = surfaceEY != null ? surfaceEY.clone() : null;
			exprAZ = surfaceAZ != null ? surfaceAZ.clone() : null;
			exprBZ = surfaceBZ != null ? surfaceBZ.clone() : null;
			exprCZ = surfaceCZ != null ? surfaceCZ.clone() : null;
			exprDZ = surfaceDZ != null ? surfaceDZ.clone() : null;
			exprEZ = surfaceEZ != null ? surfaceEZ.clone() : null;
			startA = rangeAStart;
			endA = rangeAEnd;
			startB = rangeBStart;
			endB = rangeBEnd;
			startC = rangeCStart;
			endC = rangeCEnd;
			startD = rangeDStart;
			endD = rangeDEnd;
			startE = rangeEStart;
			endE = rangeEEnd;

			if (curvePointsA != null) {
				pointsA = Arrays.copyOf(curvePointsA, curvePointsA.length);
			}
			if (curvePointsB != null) {
				pointsB = Arrays.copyOf(curvePointsB, curvePointsB.length);
			}
			if (curvePointsC != null) {
				pointsC = Arrays.copyOf(curvePointsC, curvePointsC.length);
			}
			if (curvePointsD != null) {
				pointsD = Arrays.copyOf(curvePointsD, curvePointsD.length);
			}
			if (curvePointsE != null) {
				pointsE = Arrays.copyOf(curvePointsE, curvePointsE.length);
			}

			samplesA = sampleCountA;
			samplesB = sampleCountB;
			samplesC = sampleCountC;
			samplesD = sampleCountD;
			samplesE = sampleCountE;

			refineA = shouldRebuild(typeA, samplesA);
			refineB = shouldRebuild(typeB, samplesB);
			refineC = shouldRebuild(typeC, samplesC);
			refineD = shouldRebuild(typeD, samplesD);
			refineE = shouldRebuild(typeE, samplesE);

			samplesA = clampSampleCount(typeA, samplesA);
			samplesB = clampSampleCount(typeB, samplesB);
			samplesC = clampSampleCount(typeC, samplesC);
			samplesD = clampSampleCount(typeD, samplesD);
			samplesE = clampSampleCount(typeE, samplesE);

			timeA = frameTimeA;
			timeB = frameTimeB;
			timeC = frameTimeC;
			timeD = frameTimeD;
			timeE = frameTimeE;

			timeBudget = sharePerGraph * 2;
			budgetStep = sharePerGraph;

		}

		// surface grids go up to 200 samples, volume grids up to 150, curves are built once
		public boolean shouldRebuild(int eqType, int sampleCount) {
			// Example: a coarse surface already at 200 samples, or a volume at 150, is not
			// refined. A curve is always built once more.
			return eqType == 0 || eqType == 1 || eqType == 5 || eqType == 6 || eqType == 7 || eqType == 8
					? (sampleCount < 200)
					: (eqType == 10 ? true : (sampleCount < 150));
		}

		// next resolution step for a graph type
		public int clampSampleCount(int eqType, int sampleCount) {
			// Surfaces step through 60, 110, 150 and 200, volumes through 20, 40, 70, 100 and 150,
			// always to the first step strictly above the count. Curves keep their count. Example:
			// a volume at 40 goes to 70, and 150 stays 150.
			return eqType == 0 || eqType == 1 || eqType == 5 || eqType == 6 || eqType == 7 || eqType == 8 ? (sampleCount < 60
					? 60
					: (sampleCount < 110 ? 110 : (sampleCount < 150 ? 150 : 200))) : (eqType == 10 ? sampleCount
							: (sampleCount < 20 ? 20
									: (sampleCount < 40 ? 40
											: (sampleCount < 70 ? 70 : (sampleCount < 100 ? 100 : 150)))));
		}

		/**
		 * One refinement round over the five graphs. A refinable graph is rebuilt at its next
		 * count only if its predicted cost fits under timeBudget. The cost is the per-point time
		 * times samples squared for surfaces, or cubed for volumes. The per-point times are never
		 * re-measured here, so every prediction uses the coarse build's timing. A rebuilt graph
		 * moves to the next step and stops refining at 200 or 150. Only rebuilt graphs are queued,
		 * and every cancel check returns before anything is queued.
		 */
		public void computeStep() {
			// nothing fitted into the budget last time: allow more time
			if (!updatedA && !updatedB && !updatedC && !updatedD && !updatedE) {
				timeBudget += budgetStep;
			}
			// Each updated flag starts equal to its refine flag and is cleared when the cost check
			// fails, so after the round it shows which graphs were rebuilt.
			updatedA = refineA;
			updatedB = refineB;
			updatedC = refineC;
			updatedD = refineD;
			updatedE = refineE;

			if (exprA != null && prefs.checkeda3D && updatedA) {
				switch (typeA) {
					case 0:
					case 1:
						// Example: timeA 0.01 ms and 110 samples give 0.01 * 12100 = 121 ms, which
						// is built under a budget of 200.
						if (timeA * samplesA * samplesA < timeBudget) {
							vertices = DistributionMath.buildMeshOverXY(exprA, xMin, yMin, zMin, xMax, yMax, zMax, samplesA);
							if (samplesA == 200) {
								refineA = false;
							}
							break;
						}
						updatedA = false;
						break;
					case 2:
						// Volumes use the cube: 0.001 ms at 40 samples gives 0.001 * 64000 = 64
						// ms.
						if (timeA * samplesA * samplesA * samplesA < timeBudget) {
							vertices = taskSurfaceSolver.polygonize(exprA, xMin, yMin, zMin, xMax, yMax, zMax, samplesA);
							if (samplesA == 150) {
								refineA = false;
							}
							break;
						}
						updatedA = false;
						break;
					case 3:
						if (timeA * samplesA * samplesA * samplesA < timeBudget) {
							vertices = taskImplicitSolver.build(exprA, xMin, yMin, zMin, xMax, yMax, zMax, samplesA, prefs.rNegative, false);
							if (samplesA == 150) {
								refineA = false;
							}
							break;
						}
						updatedA = false;
						break;
					case 5:
					case 6:
						if (timeA * samplesA * samplesA < timeBudget) {
							vertices = DistributionMath.buildMeshOverYZ(exprA, xMin, yMin, zMin, xMax, yMax, zMax, samplesA);
							if (samplesA == 200) {
								refineA = false;
							}
							break;
						}
						updatedA = false;
						break;
					case 7:
					case 8:
						if (timeA * samplesA * samplesA < timeBudget) {
							vertices = DistributionMath.surfaceVertices(exprA, xMin, yMin, zMin, xMax, yMax, zMax, samplesA);
							if (samplesA == 200) {
								refineA = false;
							}
							break;
						}
						updatedA = false;
						break;
					case 9:
						if (timeA * samplesA * samplesA * samplesA < timeBudget) {
							vertices = taskImplicitSolver.build(exprA, xMin, yMin, zMin, xMax, yMax, zMax, samplesA, prefs.rNegative, true);
							if (samplesA == 150) {
								refineA = false;
							}
							break;
						}
						updatedA = false;
						break;
					case 10:
						// A curve is clipped once, with false as the last argument, and is then
						// never refined again.
						vertices = DistributionMath.clipLineStrip(xMin, yMin, zMin, xMax, yMax, zMax, pointsA, false);
						refineA = false;
						break;
					default:
						break;
				}
				// Checked after the build, which can take long while the ranges change, so no
				// result from a cancelled task is stored or queued.
				if (cancelled) {
					return;
				}
				if (updatedA) {
					// The count moves to its next step before the buffers are stored, so the next
					// round tries a finer grid.
					samplesA = clampSampleCount(typeA, samplesA);
					meshA = ByteBuffer.allocateDirect(vertices.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
					meshA.put(vertices);
					meshA.position(0);
					float[] built = vertices;
					countA = built.length;
					if (typeA != 10) { // no normals for curves
						vertices = DistributionMath.computeTriangleNormals(built);
						if (cancelled) {
							return;
						}
						normalsA = ByteBuffer.allocateDirect(vertices.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
						normalsA.put(vertices);
						normalsA.position(0);
					}
				}
			} else {
				// A graph that is hidden, unparsed or already finished leaves refinement for the
				// rest of this task.
				refineA = false;
			}
			if (cancelled) {
				return;
			}
			// refineB equals updatedB at this point, since both were set together at the start of
			// the round.
			if (exprB != null && prefs.checkedb3D && refineB) {
				switch (typeB) {
					case 0:
					case 1:
						if (timeB * samplesB * samplesB < timeBudget) {
							vertices = DistributionMath.buildMeshOverXY(exprB, xMin, yMin, zMin, xMax, yMax, zMax, samplesB);
							if (samplesB == 200) {
								refineB = false;
							}
							break;
						}
						updatedB = false;
						break;
					case 2:
						if (timeB * samplesB * samplesB * samplesB < timeBudget) {
							vertices = taskSurfaceSolver.polygonize(exprB, xMin, yMin, zMin, xMax, yMax, zMax, samplesB);
							if (samplesB == 150) {
								refineB = false;
							}
							break;
						}
						updatedB = false;
						break;
					case 3:
						if (timeB * samplesB * samplesB * samplesB < timeBudget) {
							vertices = taskImplicitSolver.build(exprB, xMin, yMin, zMin, xMax, yMax, zMax, samplesB, prefs.rNegative, false);
							if (samplesB == 150) {
								refineB = false;
							}
							break;
						}
						updatedB = false;
						break;
					case 5:
					case 6:
						if (timeB * samplesB * samplesB < timeBudget) {
							vertices = DistributionMath.buildMeshOverYZ(exprB, xMin, yMin, zMin, xMax, yMax, zMax, samplesB);
							if (samplesB == 200) {
								refineB = false;
							}
							break;
						}
						updatedB = false;
						break;
					case 7:
					case 8:
						if (timeB * samplesB * samplesB < timeBudget) {
							vertices = DistributionMath.surfaceVertices(exprB, xMin, yMin, zMin, xMax, yMax, zMax, samplesB);
							if (samplesB == 200) {
								refineB = false;
							}
							break;
						}
						updatedB = false;
						break;
					case 9:
						if (timeB * samplesB * samplesB * samplesB < timeBudget) {
							vertices = taskImplicitSolver.build(exprB, xMin, yMin, zMin, xMax, yMax, zMax, samplesB, prefs.rNegative, true);
							if (samplesB == 150) {
								refineB = false;
							}
							break;
						}
						updatedB = false;
						break;
					case 10:
						vertices = DistributionMath.clipLineStrip(xMin, yMin, zMin, xMax, yMax, zMax, pointsB, false);
						refineB = false;
						break;
					default:
						break;
				}
				if (cancelled) {
					return;
				}
				if (updatedB) {
					samplesB = clampSampleCount(typeB, samplesB);
					meshB = ByteBuffer.allocateDirect(vertices.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
					meshB.put(vertices);
					meshB.position(0);
					float[] built = vertices;
					countB = built.length;
					if (typeB != 10) { // no normals for curves
						vertices = DistributionMath.computeTriangleNormals(built);
						if (cancelled) {
							return;
						}
						normalsB = ByteBuffer.allocateDirect(vertices.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
						normalsB.put(vertices);
						normalsB.position(0);
					}
				}
			} else {
				refineB = false;
			}
			if (cancelled) {
				return;
			}
			if (exprC != null && prefs.checkedc3D && refineC) {
				switch (typeC) {
					case 0:
					case 1:
						if (timeC * samplesC * samplesC < timeBudget) {
							vertices = DistributionMath.buildMeshOverXY(exprC, xMin, yMin, zMin, xMax, yMax, zMax, samplesC);
							if (samplesC == 200) {
								refineC = false;
							}
							break;
						}
						updatedC = false;
						break;
					case 2:
						if (timeC * samplesC * samplesC * samplesC < timeBudget) {
							vertices = taskSurfaceSolver.polygonize(exprC, xMin, yMin, zMin, xMax, yMax, zMax, samplesC);
							if (samplesC == 150) {
								refineC = false;
							}
							break;
						}
						updatedC = false;
						break;
					case 3:
						if (timeC * samplesC * samplesC * samplesC < timeBudget) {
							vertices = taskImplicitSolver.build(exprC, xMin, yMin, zMin, xMax, yMax, zMax, samplesC, prefs.rNegative, false);
							if (samplesC == 150) {
								refineC = false;
							}
							break;
						}
						updatedC = false;
						break;
					case 5:
					case 6:
						if (timeC * samplesC * samplesC < timeBudget) {
							vertices = DistributionMath.buildMeshOverYZ(exprC, xMin, yMin, zMin, xMax, yMax, zMax, samplesC);
							if (samplesC == 200) {
								refineC = false;
							}
							break;
						}
						updatedC = false;
						break;
					case 7:
					case 8:
						if (timeC * samplesC * samplesC < timeBudget) {
							vertices = DistributionMath.surfaceVertices(exprC, xMin, yMin, zMin, xMax, yMax, zMax, samplesC);
							if (samplesC == 200) {
								refineC = false;
							}
							break;
						}
						updatedC = false;
						break;
					case 9:
						if (timeC * samplesC * samplesC * samplesC < timeBudget) {
							vertices = taskImplicitSolver.build(exprC, xMin, yMin, zMin, xMax, yMax, zMax, samplesC, prefs.rNegative, true);
							if (samplesC == 150) {
								refineC = false;
							}
							break;
						}
						updatedC = false;
						break;
					case 10:
						vertices = DistributionMath.clipLineStrip(xMin, yMin, zMin, xMax, yMax, zMax, pointsC, false);
						refineC = false;
						break;
					default:
						break;
				}
				if (cancelled) {
					return;
				}
				if (updatedC) {
					samplesC = clampSampleCount(typeC, samplesC);
					meshC = ByteBuffer.allocateDirect(vertices.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
					meshC.put(vertices);
					meshC.position(0);
					float[] built = vertices;
					countC = built.length;
					if (typeC != 10) { // no normals for curves
						vertices = DistributionMath.computeTriangleNormals(built);
						if (cancelled) {
							return;
						}
						normalsC = ByteBuffer.allocateDirect(vertices.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
						normalsC.put(vertices);
						normalsC.position(0);
					}
				}
			} else {
				refineC = false;
			}
			if (cancelled) {
				return;
			}
			if (exprD != null && prefs.checkedd3D && refineD) {
				switch (typeD) {
					case 0:
					case 1:
						if (timeD * samplesD * samplesD < timeBudget) {
							vertices = DistributionMath.buildMeshOverXY(exprD, xMin, yMin, zMin, xMax, yMax, zMax, samplesD);
							if (samplesD == 200) {
								refineD = false;
							}
							break;
						}
						updatedD = false;
						break;
					case 2:
						if (timeD * samplesD * samplesD * samplesD < timeBudget) {
							vertices = taskSurfaceSolver.polygonize(exprD, xMin, yMin, zMin, xMax, yMax, zMax, samplesD);
							if (samplesD == 150) {
								refineD = false;
							}
							break;
						}
						updatedD = false;
						break;
					case 3:
						if (timeD * samplesD * samplesD * samplesD < timeBudget) {
							vertices = taskImplicitSolver.build(exprD, xMin, yMin, zMin, xMax, yMax, zMax, samplesD, prefs.rNegative, false);
							if (samplesD == 150) {
								refineD = false;
							}
							break;
						}
						updatedD = false;
						break;
					case 5:
					case 6:
						if (timeD * samplesD * samplesD < timeBudget) {
							vertices = DistributionMath.buildMeshOverYZ(exprD, xMin, yMin, zMin, xMax, yMax, zMax, samplesD);
							if (samplesD == 200) {
								refineD = false;
							}
							break;
						}
						updatedD = false;
						break;
					case 7:
					case 8:
						if (timeD * samplesD * samplesD < timeBudget) {
							vertices = DistributionMath.surfaceVertices(exprD, xMin, yMin, zMin, xMax, yMax, zMax, samplesD);
							if (samplesD == 200) {
								refineD = false;
							}
							break;
						}
						updatedD = false;
						break;
					case 9:
						if (timeD * samplesD * samplesD * samplesD < timeBudget) {
							vertices = taskImplicitSolver.build(exprD, xMin, yMin, zMin, xMax, yMax, zMax, samplesD, prefs.rNegative, true);
							if (samplesD == 150) {
								refineD = false;
							}
							break;
						}
						updatedD = false;
						break;
					case 10:
						vertices = DistributionMath.clipLineStrip(xMin, yMin, zMin, xMax, yMax, zMax, pointsD, false);
						refineD = false;
						break;
					default:
						break;
				}
				if (cancelled) {
					return;
				}
				if (updatedD) {
					samplesD = clampSampleCount(typeD, samplesD);
					meshD = ByteBuffer.allocateDirect(vertices.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
					meshD.put(vertices);
					meshD.position(0);
					float[] built = vertices;
					countD = built.length;
					if (typeD != 10) { // no normals for curves
						vertices = DistributionMath.computeTriangleNormals(built);
						if (cancelled) {
							return;
						}
						normalsD = ByteBuffer.allocateDirect(vertices.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
						normalsD.put(vertices);
						normalsD.position(0);
					}
				}
			} else {
				refineD = false;
			}
			if (cancelled) {
				return;
			}
			if (exprE != null && prefs.checkede3D && refineE) {
				switch (typeE) {
					case 0:
					case 1:
						if (timeE * samplesE * samplesE < timeBudget) {
							vertices = DistributionMath.buildMeshOverXY(exprE, xMin, yMin, zMin, xMax, yMax, zMax, samplesE);
							if (samplesE == 200) {
								refineE = false;
							}
							break;
						}
						updatedE = false;
						break;
					case 2:
						if (timeE * samplesE * samplesE * samplesE < timeBudget) {
							vertices = taskSurfaceSolver.polygonize(exprE, xMin, yMin, zMin, xMax, yMax, zMax, samplesE);
							if (samplesE == 150) {
								refineE = false;
							}
							break;
						}
						updatedE = false;
						break;
					case 3:
						if (timeE * samplesE * samplesE * samplesE < timeBudget) {
							vertices = taskImplicitSolver.build(exprE, xMin, yMin, zMin, xMax, yMax, zMax, samplesE, prefs.rNegative, false);
							if (samplesE == 150) {
								refineE = false;
							}
							break;
						}
						updatedE = false;
						break;
					case 5:
					case 6:
						if (timeE * samplesE * samplesE < timeBudget) {
							vertices = DistributionMath.buildMeshOverYZ(exprE, xMin, yMin, zMin, xMax, yMax, zMax, samplesE);
							if (samplesE == 200) {
								refineE = false;
							}
							break;
						}
						updatedE = false;
						break;
					case 7:
					case 8:
						if (timeE * samplesE * samplesE < timeBudget) {
							vertices = DistributionMath.surfaceVertices(exprE, xMin, yMin, zMin, xMax, yMax, zMax, samplesE);
							if (samplesE == 200) {
								refineE = false;
							}
							break;
						}
						updatedE = false;
						break;
					case 9:
						if (timeE * samplesE * samplesE * samplesE < timeBudget) {
							vertices = taskImplicitSolver.build(exprE, xMin, yMin, zMin, xMax, yMax, zMax, samplesE, prefs.rNegative, true);
							if (samplesE == 150) {
								refineE = false;
							}
							break;
						}
						updatedE = false;
						break;
					case 10:
						vertices = DistributionMath.clipLineStrip(xMin, yMin, zMin, xMax, yMax, zMax, pointsE, false);
						refineE = false;
						break;
					default:
						break;
				}
				if (cancelled) {
					return;
				}
				if (updatedE) {
					samplesE = clampSampleCount(typeE, samplesE);
					meshE = ByteBuffer.allocateDirect(vertices.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
					meshE.put(vertices);
					meshE.position(0);
					float[] built = vertices;
					countE = built.length;
					if (typeE != 10) { // no normals for curves
						vertices = DistributionMath.computeTriangleNormals(built);
						if (cancelled) {
							return;
						}
						normalsE = ByteBuffer.allocateDirect(vertices.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
						normalsE.put(vertices);
						normalsE.position(0);
					}
				}
			} else {
				refineE = false;
			}
			if (cancelled) {
				return;
			}
			// Copied into final locals, so the queued Runnable uses this round's flags.
			final boolean anyA, anyB, anyC, anyD, anyE;
			anyA = updatedA;
			anyB = updatedB;
			anyC = updatedC;
			anyD = updatedD;
			anyE = updatedE;
			// When no graph was rebuilt, nothing is queued or rendered; the next round then raises
			// the budget by one share.
			if (anyA || anyB || anyC || anyD || anyE) {
				graphView.queueEvent(new Runnable() {
					@Override
					public void run() {
						if (anyA) {
							if (typeA == 10) {
								graphView.renderer.setLinesA(meshA, countA);
							} else {
								graphView.renderer.setCurveA(meshA, normalsA, countA);
							}
						}
						if (anyB) {
							if (typeB == 10) {
								graphView.renderer.setLinesB(meshB, countB);
							} else {
								graphView.renderer.setCurveB(meshB, normalsB, countB);
							}
						}
						if (anyC) {
							if (typeC == 10) {
								graphView.renderer.setLinesC(meshC, countC);
							} else {
								graphView.renderer.setCurveC(meshC, normalsC, countC);
							}
						}
						if (anyD) {
							if (typeD == 10) {
								graphView.renderer.setLinesD(meshD, countD);
							} else {
								graphView.renderer.setCurveD(meshD, normalsD, countD);
							}
						}
						if (anyE) {
							if (typeE == 10) {
								graphView.renderer.setLinesE(meshE, countE);
							} else {
								graphView.renderer.setCurveE(meshE, normalsE, countE);
							}
						}
					}
				});
				graphView.requestRender();
			}
		}

		/**
		 * Runs rounds until no graph can be refined or the task is cancelled. The budget grows by
		 * one share in every round where nothing fits, so each refinable graph with a finite
		 * predicted cost eventually passes its check. An Error thrown by a build ends the thread
		 * quietly; exceptions are not caught here.
		 */
		@Override
		public void run() {

			while ((refineA || refineB || refineC || refineD || refineE) && !cancelled) {
				try {
					computeStep();
				} catch (Error error) {
					return;
				}
				if (cancelled) {
					break;
				}
			}
		}
	}

	/**
	 * Only a long press on the currently selected FAB expands or collapses the others. Returning
	 * false for the other FABs leaves the press unconsumed.
	 */
	public class FabLongClickListener implements View.OnLongClickListener {
		@Override
		public boolean onLongClick(View v) {
			boolean handled = false;
			if (prefs.actionButtonType3D == 0) {
				if (v.getId() == R.id.fab) {
					toggleFabs();
					handled = true;
				}
			} else if (prefs.actionButtonType3D == 1) {
				if (v.getId() == R.id.fab1) {
					toggleFabs();
					handled = true;
				}
			} else if (prefs.actionButtonType3D == 2) {
				if (v.getId() == R.id.fab2) {
					toggleFabs();
					handled = true;
				}
			}
			return handled;
		}
	}
}
