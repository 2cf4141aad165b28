package zaltara.graphmaker;

import BridaLio.ConstantControllerGroup;
import RennoRa.Equations;

import ZendaTix.AreaSelectorButton;
import ZendaTix.ColorSettings;
import ZendaTix.CursorMoveButton;
import ZendaTix.ExpressionChars;
import ZendaTix.ExpressionParser;
import ZendaTix.FloatingActionButton;
import ZendaTix.Graph;
import ZendaTix.GraphFunction;
import ZendaTix.GraphSettings;
import ZendaTix.LanguageHelper;

import GarteTro.ScreenPowerSetting;
import SettingsPackage.Settings;
import SettingsPackage.SettingsListenerHost;
import analytics.AnalyticsSession;
import analytics.BitmapColorizer;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;

import androidx.drawerlayout.widget.DrawerLayout;
import theme.AngleMode;
import dialogs.YesNoDialogFragment;

public class GraphActivity extends BaseActivity implements View.OnTouchListener, SettingsListenerHost.SettingsListener, Equations.EquationsListener, ConstantControllerGroup.ConstantListener
{
    ScaleGestureDetector scaleDetector;
    GestureDetector gestureDetector;
    public Graph graph;
    DrawerLayout drawerLayout;
    ViewGroup container;
    public Settings settings;
    public Equations equations;
    public ConstantControllerGroup constantController;
    public GraphSettings graphSettings;
    ColorSettings colorSettings;
    LanguageHelper helper;
    int precisionDigits;
    int drawerState;
    int index3;
    int index5;
    public AreaSelectorButton areaSelector;
    public Bitmap graphBitmap;
    public Bitmap modeIcon;
    public FloatingActionButton fabFirst;
    public FloatingActionButton fabSecond;
    public FloatingActionButton fabThird;
    public CursorMoveButton cursorLeftButton;
    public CursorMoveButton cursorDownButton;
    public CursorMoveButton cursorLeftButton2;
    public CursorMoveButton cursorDownButton2;
    View cursorHolder;
    String axisLabelX = "=";
    String axisLabelY = "=";
    String axisLabelZ = "=";
    String axisLabelU = "=";
    String axisLabelV = "=";
    double[] valueBuffer = new double[0];
    double[] xValues;
    double[] yValues;
    double[] zValues;
    double[] aValues;
    public GraphComputeThread renderThread;
    int cursorIndex;
    double cachedX = Double.NaN;
    double cachedY = Double.NaN;
    GraphFunction equation0Value;
    int graphMode;
    GraphFunction eighthCurve;
    int mode2;
    GraphFunction equation2Value;

    GraphFunction equation3Value;
    GraphFunction derivativeA;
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
    double minX2;
    double maxX2;
    double minY;
    double maxY;
    double anchorX;
    double anchorY;
    double dragDeltaX;
    double dragDeltaY;
    int fabState;
    int cursorStepP;
    int cursorStepQ;
    int cursorStepO;
    AnimationTicker animationTicker = new AnimationTicker();
    Handler handler = new Handler();
    boolean animating3 = false;
    boolean animating2 = false;

    @Override
    protected void onPause()
    {
        super.onPause();

        // The live window is copied into the settings before saveWindow, so the saved window
        // matches what is on screen.
        graphSettings.windowMinX = minX2;
        graphSettings.windowMaxX = maxX2;
        graphSettings.windowMinY = minY;
        graphSettings.windowMaxY = maxY;
        graphSettings.saveWindow(this);

        SharedPreferences.Editor editor = graphSettings.getEditor(this);
        equations.save(editor);
        colorSettings.save(editor);
        // commit writes synchronously, so the values are stored before the activity can be
        // stopped.
        editor.commit();

        // Pending redraw and animation callbacks are dropped so they do not run while the activity
        // is paused.
        redrawHandler.removeCallbacks(redrawRunner);

        handler.removeCallbacks(animationTicker);

        if(renderThread != null) {
            renderThread.running = true;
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

    BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();

    @Override
    protected void onResume()
    {
        super.onResume();

        // 0 = degrees, 1 = radians, 2 = gradians.
        if(AngleMode.current == 0) {
            modeIcon = BitmapFactory.decodeResource(getResources(), R.drawable.d, bitmapOptions);
        }
        else
        {
            if (AngleMode.current == 1) {
                modeIcon = BitmapFactory.decodeResource(getResources(), R.drawable.r, bitmapOptions);
            }
            else
            {
                if (AngleMode.current == 2) {
                    modeIcon = BitmapFactory.decodeResource(getResources(), R.drawable.g, bitmapOptions);
                }
            }
        }
        BitmapColorizer.colorize(modeIcon, colorSettings.fabIconColor);
        fabThird.setImageBitmap(modeIcon);
    }

    @Override
    protected void onStart()
    {
        super.onStart();
        AnalyticsSession.begin(this);
    }

    @Override
    protected void onStop()
    {
        super.onStop();
        AnalyticsSession.end();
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

        scaleDetector.onTouchEvent(event);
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

    @Override
    public String getExpressionText()
    {
        String retVal = getEquationText(0);

        return retVal;
    }

    class GraphTypeClickListener implements View.OnClickListener
    {
        @Override
        public void onClick(View v)
        {
            AnalyticsSession.recordClick();

            switch(v.getId())
            {
                default:
                    break;
                case R.id.goGraph3D:
                    openGraphScreen(1);
                    break;
                case R.id.goGraphFZ:
                    openGraphScreen(2);
                    break;
            }
        }
    }

    public void settingsPress(View view)
    {
        AnalyticsSession.recordClick();
        drawerLayout.k(container);
    }

    public GraphFunction parseExpression(String expressionString)
    {
        GraphFunction retVal = null;

        try {
            // The first top-level marker sets the segment start just after itself, and the second
            // ends the scan. The text between them is parsed; with fewer than two markers the
            // substring call can throw, and null is returned.
            int parenDepth2d1 = 0;

            int endOfLoopIndex2d1 = 0;
            int startOfLoopIndex2d1 = 0;
            for(int curIndex = 1; curIndex < expressionString.length(); curIndex++)
            {
                if(ExpressionChars.isOpening(expressionString.charAt(curIndex))) {
                    parenDepth2d1++;
                }
                if(ExpressionChars.isClosing(expressionString.charAt(curIndex)))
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

            GraphFunction baseLoopExpression2d1 =
                ExpressionParser.parse(expressionString.substring(endOfLoopIndex2d1, startOfLoopIndex2d1));

            return baseLoopExpression2d1;
        }
        catch(Exception ignore)
        {

        }

        return retVal;
    }

    @Override
    public void setDrawerLocked(boolean isLocked)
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
                coreMode = graphSettings.equationMode0;
                break;
            case 1:
                coreMode = graphSettings.equationMode1;
                break;
            case 2:
                coreMode = graphSettings.equationMode2;
                break;
            case 3:
                coreMode = graphSettings.equationMode3;
                break;
            case 4:
                coreMode = graphSettings.equationMode4;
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
            if (ExpressionChars.isRelation(expressionString.charAt(curDex)))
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
    public void onSettingChanged(int group, int child, int value, String description)
    {
        switch (child) {
            default:
                break;
            case R.id.language:
                graphSettings.language = value;
                helper.setLanguage(this, graphSettings.language);
                helper.applyLanguage(this);
                helper.reload(this);
                break;
            case R.id.axesCoords:
                graphSettings.axesCoords = (value == 1);
                updateAxesCoords();
                break;
            case R.id.inequalities:
                graphSettings.inequalities = (value == 0);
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
                    bounds0 = findRoots(equation0Value);
                    cachedValuesM = findExtrema(equation0Value);
                }

                if(graphMode == 7)
                {
                    bounds1 = findRoots(eighthCurve);
                    cachedValuesN = findExtrema(eighthCurve);
                }

                if(mode2 == 7)
                {
                    bounds2 = findRoots(equation2Value);
                    cachedValuesO = findExtrema(equation2Value);
                }

                if(fabState == 7)
                {
                    bounds3 = findRoots(equation3Value);
                    cachedValuesP = findExtrema(equation3Value);
                }

                if(cursorStepO == 7)
                {
                    bounds4 = findRoots(derivativeA);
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
                GraphSettings.hiddenMultiply = (value == 0);
                equation0Value = parseWithType(axisLabelX, cursorIndex);
                eighthCurve = parseWithType(axisLabelY, graphMode);

                equation2Value = parseWithType(axisLabelZ, mode2);
                equation3Value = parseWithType(axisLabelU, fabState);
                derivativeA = parseWithType(axisLabelV, cursorStepO);

                if(cursorIndex == 7)
                {
                    bounds0 = findRoots(equation0Value);
                    cachedValuesM = findExtrema(equation0Value);
                }

                if(graphMode == 7)
                {
                    bounds1 = findRoots(eighthCurve);
                    cachedValuesN = findExtrema(eighthCurve);
                }

                if(mode2 == 7)
                {
                    bounds2 = findRoots(equation2Value);
                    cachedValuesO = findExtrema(equation2Value);
                }

                if(fabState == 7)
                {
                    bounds3 = findRoots(equation3Value);
                    cachedValuesP = findExtrema(equation3Value);
                }

                if(cursorStepO == 7)
                {
                    bounds4 = findRoots(derivativeA);
                    cachedValuesQ = findExtrema(derivativeA);
                }

                restartPlotThread();
                break;
            case R.id.areaSelect:
                graphSettings.areaSelectMode = value;
                resetAreaSelection();

                switch(graphSettings.areaSelectMode)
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
                BitmapColorizer.colorize(graphBitmap, colorSettings.selectorIconColor);
                areaSelector.setIcon(graphBitmap);
                break;
            case R.id.powerShrink:
                ScreenPowerSetting.powerShrink = value;
                break;
            case R.id.colorScheme:
                graphSettings.colorScheme = value;
                // The editor is committed before loading, so the load reads what was just saved.
                SharedPreferences.Editor editor = graphSettings.getEditor(this);
                colorSettings.save(editor);
                editor.commit();
                SharedPreferences loadColorPrefs = graphSettings.getPreferences(this);
                colorSettings.load(loadColorPrefs, this);
                colorSettings.apply(this);
                restartPlotThread();
                break;
            case R.id.fabFunc:
                graphSettings.fabFunction = value;
                // An open menu is collapsed before switching, so the buttons are not left
                // half-shown.
                if(animating2)
                    toggleFabMenu();
                switch(graphSettings.fabFunction)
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
                graphSettings.fabLongPress = value;
                break;
            case R.id.customNumber:
                if(value == 0)
                {
                    settings.disableCustomNumber();
                }
                if(value == 1)
                {
                    settings.enableCustomNumber();
                }
                SharedPreferences.Editor editor2 = graphSettings.getEditor(this);
                colorSettings.save(editor2);
                editor2.commit();
                // The static value is updated between the save and the load, so the load and apply
                // run with the new setting.
                GraphSettings.customNumber = value;
                SharedPreferences loadColorPrefs2 = graphSettings.getPreferences(this);
                colorSettings.load(loadColorPrefs2, this);
                colorSettings.apply(this);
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
                graphSettings.thousandsSeparator = value;
                constantController.refreshFormatting();
                break;
            case R.id.decimalMarker:
                graphSettings.decimalMarker = value;
                // The thousands-separator choices are rebuilt whenever the decimal marker changes,
                // keeping the current separator index.
                if(value == 0)
                    settings.getItem(R.id.thouSepType).setChoices(new String[]{getString(R.string.space), getString(R.string.comma)}, graphSettings.thousandsSeparator);
                else
                    settings.getItem(R.id.thouSepType).setChoices(new String[]{getString(R.string.space), getString(R.string.point)}, graphSettings.thousandsSeparator);
                constantController.refreshFormatting();
                constantController.refreshDecimalMarker();
                break;
            case R.id.xAxisDirection:
                graphSettings.xHorizontal = (value == 0);
                graph.setxHorizontal(graphSettings.xHorizontal);
                break;
        }

        // Runs for every setting, including those not listed above.
        graph.refresh();
    }

    class ToggleClickListener implements View.OnClickListener
    {
        @Override
        public void onClick(View v)
        {
            AnalyticsSession.recordClick();

            if(inSubScreen)
                hideSidePanel();
            else
                showSettingsPanel();
        }
    }

    @Override
    public void onDialogAction(int dialogCode, int dialogAction)
    {
        if(dialogAction == R.id.resetColors)
        {
            YesNoDialogFragment ynDialog = new YesNoDialogFragment();
            Bundle args = new Bundle();
            args.putInt("textInt", R.string.reset_yes_no);
            // Code 0 is what onFlagChanged checks for before resetting colors.
            args.putInt("yesNoCode", 0);
            ynDialog.setArguments(args);
            ynDialog.setListener((YesNoDialogFragment.Listener) this);
            ynDialog.show(getSupportFragmentManager(), "tagynfrag");

            restartPlotThread();
        }

        onSettingsButton(dialogAction);
    }

    @Override
    public void onFlagChanged(boolean value, int dialogCode)
    {
        super.onFlagChanged(value, dialogCode);

        // 0 is reset colors routine.
        if((dialogCode == 0) && value)
        {
            colorSettings.reset(this);
            colorSettings.apply(this);
            SharedPreferences.Editor editor = graphSettings.getEditor(this);
            colorSettings.save(editor);
            editor.commit();
        }
    }

    public GraphFunction parseWithType(String expressionString, int type)
    {
        GraphFunction retVal = null;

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
                        if(ExpressionChars.isOpening(expressionString.charAt(curIndex))) {
                            parenDepth2d1++;
                        }
                        if(ExpressionChars.isClosing(expressionString.charAt(curIndex)))
                            parenDepth2d1--;
                        if((expressionString.charAt(curIndex) == '\u231f') && (parenDepth2d1 == 0) )
                        {
                            startOfLoopIndex2d1 = curIndex;
                            break;
                        }
                    }

                    GraphFunction baseLoopExpression2d1 =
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
                    if (ExpressionChars.isRelation(expressionString.charAt(curDex)))
                    {
                        signPos2d1 = curDex;
                        break;
                    }
                }

                if(((expressionString.charAt(signPos2d1) == '\ue911') && (!graphSettings.inequalities)) ||
                        ((expressionString.charAt(signPos2d1) == '\ue912') && (graphSettings.inequalities)))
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
            cursorDownButton.setVisibility(View.VISIBLE);
            cursorLeftButton2.setVisibility(View.VISIBLE);
            cursorDownButton2.setVisibility(View.VISIBLE);
            cursorHolder.setVisibility(View.VISIBLE);
        }
        else
        {
            cursorLeftButton.setVisibility(View.GONE);
            cursorDownButton.setVisibility(View.GONE);
            cursorLeftButton2.setVisibility(View.GONE);
            cursorDownButton2.setVisibility(View.GONE);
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
                if(ExpressionChars.isOpening(expressionString.charAt(curIndex))) {
                    parenDepth2d1++;
                }
                if(ExpressionChars.isClosing(expressionString.charAt(curIndex)))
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

            GraphFunction baseLoopExpression2d1 =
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
}
