package SettingsPackage;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import settings.SettingsState;

import zaltara.graphmaker.EquationEditActivity;
import zaltara.graphmaker.FunctionZActivity;
import zaltara.graphmaker.Graph3DActivity;
import zaltara.graphmaker.GraphActivity;
import zaltara.graphmaker.R;

/**
 * A scrolling settings panel whose rows are the children of elementsHolder. There is one setup
 * overload per activity, and each must run before any other method, because they all use rows.
 */
public class Settings extends ScrollView {
    LinearLayout elementsHolder;
    public TitleView titleView;
    boolean touchBlocked = false;
    SettingView[] rows;

    public Settings(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    public void setup(EquationEditActivity activity) {
        // get a reference to the app's preferences
        SettingsState prefs = SettingsState.getInstance();
        //grab references to all of the children
        elementsHolder = findViewById(R.id.elementsHolder);
        titleView = findViewById(R.id.settingsTitle);
        // The last child of elementsHolder is left out, and every other child must be a
        // SettingView or the cast fails. Each row's index equals its child position, which
        // scrollToRow relies on.
        rows = new SettingView[elementsHolder.getChildCount() - 1];
        for (int i = 0; i < rows.length; i++) {
            rows[i] = (SettingView) elementsHolder.getChildAt(i);
            rows[i].setIndex(i);
            rows[i].setSettings(this);
        }
        //set up the rows that need it
        findRowById(R.id.volume).setRange(SettingsState.volume, 20);
        findRowById(R.id.hapticFeedback).setRange((int) SettingsState.vibLength, 20);
        findRowById(R.id.scrTeHeight).setRange(prefs.screenTextSize, 20);
        //initialize the check box views
        findRowById(R.id.thouSep).setIsOn(prefs.isSeparator);
        findRowById(R.id.keepPhoneOn).setIsOn(prefs.keepScreenOn);
        findRowById(R.id.autoBrack).setIsOn(SettingsState.autoBracket);
        findRowById(R.id.screenSizeLock).setIsOn(prefs.screenLockOn);
        //set the visibility of the separator rows
        if (prefs.isSeparator) {
            findRowById(R.id.thouSepType).setVisibility(VISIBLE);
        } else {
            findRowById(R.id.thouSepType).setVisibility(GONE);
        }
        //set up the rows' font
        Typeface font = Typeface.createFromAsset(activity.getAssets(), "Roboto-Regular.ttf");
        for (SettingView sv : rows) {
            sv.setListener(activity);
            sv.setFont(font);
        }
        //handle special custom button color coloring, if necessary
        findRowById(R.id.button_colors_on).setIsOn(activity.colorsOn);
        // if the custom color isn't selected, disable the on switch and the reset row
        if (SettingsState.customNumber == 0) {
            disableColorRows();
        }
    }

    public void setup(FunctionZActivity activity) {
        // get a reference to the app's preferences
        SettingsState prefs = SettingsState.getInstance();
        //grab references to all of the children
        elementsHolder = findViewById(R.id.elementsHolder);
        titleView = findViewById(R.id.settingsTitle);
        rows = new SettingView[elementsHolder.getChildCount() - 1];
        for (int i = 0; i < rows.length; i++) {
            rows[i] = (SettingView) elementsHolder.getChildAt(i);
            rows[i].setIndex(i);
            rows[i].setSettings(this);
        }
        //set up the rows that need it
        findRowById(R.id.volume).setRange(SettingsState.volume, 20);
        findRowById(R.id.hapticFeedback).setRange((int) SettingsState.vibLength, 20);
        //initialize the check box views
        findRowById(R.id.hideStatusBar).setIsOn(prefs.hideStatusBar);
        findRowById(R.id.hideNavigationBar).setIsOn(prefs.hideNavigationBar);
        findRowById(R.id.thouSep).setIsOn(prefs.isSeparator);
        findRowById(R.id.keepPhoneOn).setIsOn(prefs.keepScreenOn);
        findRowById(R.id.axesReset).setIsOn(prefs.showActionButtonfZ);
        findRowById(R.id.ambientLight).setPosition(activity.appSettings.ambientLightfZ);
        //set the visibility of the separator rows
        if (prefs.isSeparator) {
            findRowById(R.id.thouSepType).setVisibility(VISIBLE);
        } else {
            findRowById(R.id.thouSepType).setVisibility(GONE);
        }
        //set up the rows' font
        Typeface font = Typeface.createFromAsset(activity.getAssets(), "Roboto-Regular.ttf");
        for (SettingView sv : rows) {
            sv.setListener(activity);
            sv.setFont(font);
        }
        // These layouts use disableCustomColors, which leaves the button_colors_on row alone.
        if (SettingsState.customNumber == 0) {
            disableCustomColors();
        }
    }

    public void setup(Graph3DActivity activity) {
        // get a reference to the app's preferences
        SettingsState prefs = SettingsState.getInstance();
        //grab references to all of the children
        elementsHolder = findViewById(R.id.elementsHolder);
        titleView = findViewById(R.id.settingsTitle);
        rows = new SettingView[elementsHolder.getChildCount() - 1];
        for (int i = 0; i < rows.length; i++) {
            rows[i] = (SettingView) elementsHolder.getChildAt(i);
            rows[i].setIndex(i);
            rows[i].setSettings(this);
        }
        //set up the rows that need it
        findRowById(R.id.volume).setRange(SettingsState.volume, 20);
        findRowById(R.id.hapticFeedback).setRange((int) SettingsState.vibLength, 20);
        //initialize the check box views
        findRowById(R.id.hideStatusBar).setIsOn(prefs.hideStatusBar);
        findRowById(R.id.hideNavigationBar).setIsOn(prefs.hideNavigationBar);
        findRowById(R.id.thouSep).setIsOn(prefs.isSeparator);
        findRowById(R.id.keepPhoneOn).setIsOn(prefs.keepScreenOn);
        findRowById(R.id.axesReset).setIsOn(prefs.showActionButton3D);
        findRowById(R.id.ambientLight).setPosition(activity.prefs.ambientLight);
        //set the visibility of the separator rows
        if (prefs.isSeparator) {
            findRowById(R.id.thouSepType).setVisibility(VISIBLE);
        } else {
            findRowById(R.id.thouSepType).setVisibility(GONE);
        }
        //set up the rows' font
        Typeface font = Typeface.createFromAsset(activity.getAssets(), "Roboto-Regular.ttf");
        for (SettingView sv : rows) {
            sv.setListener(activity);
            sv.setFont(font);
        }
        //handle special custom button color coloring, if necessary
        if (SettingsState.customNumber == 0) {
            disableCustomColors();
        }
    }

    public void setup(GraphActivity activity) {
        // get a reference to the app's preferences
        SettingsState prefs = SettingsState.getInstance();
        //grab references to all of the children
        elementsHolder = findViewById(R.id.elementsHolder);
        titleView = findViewById(R.id.settingsTitle);
        rows = new SettingView[elementsHolder.getChildCount() - 1];
        for (int i = 0; i < rows.length; i++) {
            rows[i] = (SettingView) elementsHolder.getChildAt(i);
            rows[i].setIndex(i);
            rows[i].setSettings(this);
        }
        //set up the rows that need it
        findRowById(R.id.volume).setRange(SettingsState.volume, 20);
        findRowById(R.id.hapticFeedback).setRange((int) SettingsState.vibLength, 20);
        //initialize the check box views
        findRowById(R.id.hideStatusBar).setIsOn(prefs.hideStatusBar);
        findRowById(R.id.hideNavigationBar).setIsOn(prefs.hideNavigationBar);
        findRowById(R.id.thouSep).setIsOn(prefs.isSeparator);
        findRowById(R.id.keepPhoneOn).setIsOn(prefs.keepScreenOn);
        findRowById(R.id.axesReset).setIsOn(prefs.showActionButton);
        findRowById(R.id.areaSelectButtonShow).setIsOn(prefs.showAreaSelect);
        //set the visibility of the separator rows
        if (prefs.isSeparator) {
            findRowById(R.id.thouSepType).setVisibility(VISIBLE);
        } else {
            findRowById(R.id.thouSepType).setVisibility(GONE);
        }
        //set up the line width row
        findRowById(R.id.lineWidth).setRange(prefs.lineWidth, 10);
        //set up the rows' font
        Typeface font = Typeface.createFromAsset(activity.getAssets(), "Roboto-Regular.ttf");
        for (SettingView sv : rows) {
            sv.setListener(activity);
            sv.setFont(font);
        }
        //handle special custom button color coloring, if necessary
        if (SettingsState.customNumber == 0) {
            disableCustomColors();
        }
    }

    /**
     * Rows with type 3 are treated as the custom color rows.
     */
    public void disableColorRows() {
        findRowById(R.id.button_colors_on).setEnabled(false);
        findRowById(R.id.resetColors).setEnabled(false);
        for (SettingView s : rows) {
            if (s.getType() == 3) {
                s.setEnabled(false);
            }
        }
    }

    public void enableColorRows() {
        findRowById(R.id.button_colors_on).setEnabled(true);
        findRowById(R.id.resetColors).setEnabled(true);
        for (SettingView s : rows) {
            if (s.getType() == 3) {
                s.setEnabled(true);
            }
        }
    }

    /**
     * Scrolls down only when the bottom of the row, offset by the title height, falls below the
     * visible area. Rows that are above the view are not scrolled to. Position must be a valid row
     * index.
     */
    public void scrollToRow(int position) {
        if (rows[position].getY() + titleView.titleHeight + rows[position].getHeight() > getHeight() + getScrollY()) {
            scrollTo(0, (int) rows[position].getY() + rows[position].getHeight() + titleView.titleHeight - getHeight());
        }
    }

    //Returns the row with the parameter ID, or null
    public SettingView findRowById(int id) {
        for (SettingView row : rows) {
            if (row.getId() == id) {
                return row;
            }
        }
        return null;
    }

    public void disableCustomColors() {
        findRowById(R.id.resetColors).setEnabled(false);
        for (SettingView s : rows) {
            if (s.getType() == 3) {
                s.setEnabled(false);
            }
        }
    }

    public void enableCustomColors() {
        findRowById(R.id.resetColors).setEnabled(true);
        for (SettingView s : rows) {
            if (s.getType() == 3) {
                s.setEnabled(true);
            }
        }
    }

    public void setTouchBlocked(Boolean touchBlocked) {
        this.touchBlocked = touchBlocked;
    }

    /**
     * Resets every type-3 row, then returns to the top of the list.
     */
    public void resetCustomRows() {
        for (SettingView s : rows) {
            if (s.getType() == 3) {
                s.reset();
            }
        }
        scrollTo(0, 0);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (touchBlocked) {
            return false;
        }
        return super.onInterceptTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (touchBlocked) {
            return false;
        }
        return super.onTouchEvent(ev);
    }
}
