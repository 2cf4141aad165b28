/*
 * Holds one shared set of color values for four screens (equation editing, the 2D graph, the
 * complex-function screen and the 3D graph) and pushes those values onto each screen's views. For
 * each screen, a loadXColors method first fills the fields from a preset picked by
 * SettingsState.getInstance().colorScheme, which is an index into themeCodes. When
 * SettingsState.customNumber is nonzero, it then overwrites the user-editable subset from
 * SharedPreferences under keys of the form name plus customNumber, and the matching saveXColors
 * writes that same subset back under the same keys. An applyXTheme method reads the fields and
 * sets them on that activity's settings rows, menus, buttons, dividers and status bar, and it ends
 * with the activity's own applyColors. There is one instance, made by createInstance and reached
 * through getInstance, so every screen reads and writes the same fields. A save therefore stores
 * the right colors only if the matching load for that screen was the last load to run.
 */
package contour;

import ZendaTix.SimpleTextView;

import SettingsPackage.CopyPasteButtonColors;
import SettingsPackage.SettingsButtonColor;
import SettingsPackage.SettingsColor;
import SettingsPackage.SettingsNumber;
import SettingsPackage.SettingsSlider;
import SettingsPackage.SettingsToggle;
import SettingsPackage.TitleView;

import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;

import app.math.BitmapTinter;

import settings.SettingsState;

import zaltara.graphmaker.EquationEditActivity;
import zaltara.graphmaker.FunctionZActivity;
import zaltara.graphmaker.Graph3DActivity;
import zaltara.graphmaker.GraphActivity;
import zaltara.graphmaker.R;

//This class gives the correct theme colors
public class ThemeColors {
    //This is so that we can get access to it anywhere
    //Singleton pattern
    private static ThemeColors instance;
    /**
     * Returns null until createInstance has run. Callers that dereference the result straight away
     * rely on createInstance having been called earlier in the app's start-up, or they fail with a
     * NullPointerException on first use.
     */
    public static ThemeColors getInstance(){return instance;}
    /**
     * Builds the object only on the first call, so the constructor (and with it loadThemeNames)
     * runs once. Later calls leave the existing instance and its field values untouched, so theme
     * names built then stay as they were until loadThemeNames is called directly.
     */
    public static void createInstance(){
        if(instance == null) instance = new ThemeColors();
    }

    /**
     * Menu and dialog colors. Every setXThemeColors method assigns all fourteen of these for every
     * preset, either one by one or through setHighlightColors. No load method reads them from
     * SharedPreferences, so a custom slot always shows the preset's values for them.
     */
    public int elementBackgroundColor;
    public int elementTextColor;
    /**
     * Secondary line color for settings rows. It is applied through setSmallTextColor only on rows
     * that have a second line of text, such as language or decimalMarker; toggle rows get
     * setTextColor alone.
     */
    public int elementSmallTextColor;
    /**
     * Applied only to rows that are cast to SettingsNumber, which are volume, hapticFeedback,
     * scrTeHeight on the equation screen and lineWidth on the graph screen.
     */
    public int plusMinusColor;
    public int menuDividerColor;
    /**
     * Off state of every SettingsToggle row. The on state of the same toggles is themeColor, so
     * both values must contrast with elementBackgroundColor for a toggle to read clearly in either
     * position.
     */
    public int toggleOffColor;
    /**
     * Used as the background of the constant controls on the three graph screens, which get
     * dialogTextColor as their text color and themeColor as their border.
     */
    public int dialogBackgroundColor;
    public int dialogTextColor;
    /**
     * For highlight presets, setHighlightColors copies themeColor into this field. A custom load
     * replaces themeColor only afterwards, so a saved custom theme color never reaches
     * dialogCheckColor. For full presets it comes from its own resource instead.
     */
    public int dialogCheckColor;
    public int dialogCheckTextColor;
    public int dialogDividerColor;
    public int dialogLinkColor;
    public int dialogLinkPressedColor;
    public int fallbackGrayColor;

    //Color picker values
    public String[] themeNames;
    /**
     * Maps a colorScheme index to a preset code. Indices 0 to 4 give 0, 100, 200, 400 and 600,
     * which the FunctionZ, 3D and graph setters flag as highlight presets. Indices 5 to 11 give
     * the full presets. Each of the four switches below lists all twelve codes, so every in-range
     * index hits a case. The order must stay in step with themeNames. Example: colorScheme 6 reads
     * themeCodes[6] = 2000000 and is labelled by themeNames[6].
     */
    public final int[] themeCodes = new int[]{0,100,200,400,600,1000000,2000000,3000000,4000000,6000000,7000000,100000000};
    /**
     * Linear search that turns a stored code back into a colorScheme index. If codes were ever
     * duplicated, the first match would win. An unknown code falls back to index 0, the first
     * highlight preset. Example: 400 returns 3, 2000000 returns 6, and 5 returns 0.
     */
    public int indexOfThemeCode(int themeCode){
        //This loops through all the codes and if the code matches it returns the array index
        for(int i = 0; i < themeCodes.length; i++){
            if(themeCodes[i] == themeCode) return i;
        }
        //If the code is none of those then the first entry is used
        return 0;
    }

    /**
     * Private, so the only instance comes from createInstance. The constructor builds themeNames
     * right away, and loadThemeNames dereferences LanguageHelper.getInstance() with no null check,
     * so the language helper must already be set up when createInstance first runs.
     */
    private ThemeColors(){
        loadThemeNames();
    }

    /**
     * Preset first, then overrides. setEquationThemeColors fills every equation field from
     * colorScheme, and each getInt below passes that field's new preset value as its default. A
     * slot with no saved entry for a key therefore shows the preset color. Example: customNumber 3
     * with nothing stored under "cursorColor3" leaves cursorColor at the preset's cursor color.
     */
    public void loadEquationColors(SharedPreferences appSettings, EquationEditActivity activity) {
        // Must come before the reads. If the order were swapped, the preset would overwrite the
        // values just read from the preferences and custom colors would never appear.
        setEquationThemeColors(activity);
        // customNumber 0 means the preset is used as is. Any other value picks a saved slot, and
        // that number is appended to every key below, so slot 2 reads "screenColor2",
        // "cursorColor2" and so on.
        if(SettingsState.customNumber != 0){
            //If it is a custom theme then the user colors are loaded
            themeColor = appSettings.getInt("themeColor"+SettingsState.customNumber,themeColor);
            // themeColor and themeTextColor use the same key names in all four load and save
            // pairs. Within one slot, changing the theme color on one screen therefore changes it
            // on all four, while the other keys are kept per screen.
            themeTextColor = appSettings.getInt("themeTextColor"+SettingsState.customNumber,themeTextColor);
            screenColor = appSettings.getInt("screenColor"+SettingsState.customNumber,screenColor);
            screenTextColor = appSettings.getInt("screenTextColor"+SettingsState.customNumber,screenTextColor);
            cursorColor = appSettings.getInt("cursorColor"+SettingsState.customNumber,cursorColor);
            // The key is "calcBackground", not the field name. saveEquationColors writes the same
            // string, and the two must be changed together or saved values stop being found and
            // the preset default is used instead.
            calcBackgroundColor = appSettings.getInt("calcBackground"+SettingsState.customNumber,calcBackgroundColor);
            secFuncColor = appSettings.getInt("secFuncColor"+SettingsState.customNumber,secFuncColor);
            // Like calcBackground, the key "screenOutline" differs from the field name and has to
            // match the string in saveEquationColors exactly.
            screenOutlineColor = appSettings.getInt("screenOutline"+SettingsState.customNumber,screenOutlineColor);
        }
    }
    /**
     * Same pattern as loadEquationColors, but the overridden set is themeColor, themeTextColor,
     * complexColorA to complexColorE and the two graph...Complex fields. These are the same fields
     * load3DColors fills, so whichever of the two loaders ran last decides what they hold.
     */
    public void loadFunctionZColors(SharedPreferences appSettings, FunctionZActivity activity) {
        // Resets every field the complex screen uses from the current preset before the saved
        // values are applied, so colors left by an earlier 3D load do not leak into this screen.
        setFunctionZThemeColors(activity);
        if(SettingsState.customNumber != 0){
            //If it is a custom theme then the user colors are loaded
            themeColor = appSettings.getInt("themeColor"+SettingsState.customNumber,themeColor);
            themeTextColor = appSettings.getInt("themeTextColor"+SettingsState.customNumber,themeTextColor);
            // The complex-function keys end in "Complex", while the 3D loader uses keys ending in
            // "3D" for the same fields. The two screens therefore keep separate saved colors in
            // one slot even though they share these fields in memory.
            complexColorA = appSettings.getInt("AColorComplex"+SettingsState.customNumber,complexColorA);
            complexColorB = appSettings.getInt("BColorComplex"+SettingsState.customNumber,complexColorB);
            complexColorC = appSettings.getInt("CColorComplex"+SettingsState.customNumber,complexColorC);
            complexColorD = appSettings.getInt("DColorComplex"+SettingsState.customNumber,complexColorD);
            complexColorE = appSettings.getInt("EColorComplex"+SettingsState.customNumber,complexColorE);
            // The two graph keys place "Complex" in different positions:
            // "graphBackgroundColorComplex" and "graphAxesComplexColor". saveFunctionZColors
            // spells both the same way, which is what makes a save-then-load round trip return the
            // same colors.
            graphBackgroundComplexColor = appSettings.getInt("graphBackgroundColorComplex"+SettingsState.customNumber, graphBackgroundComplexColor);
            graphAxesComplexColor = appSettings.getInt("graphAxesComplexColor"+SettingsState.customNumber, graphAxesComplexColor);
        }
    }
    /**
     * Fills the shared complex fields from the 3D preset and, for a custom slot, from the 3D keys.
     * After this call, any later saveFunctionZColors would write these 3D values under the
     * complex-function keys.
     */
    public void load3DColors(SharedPreferences appSettings, Graph3DActivity activity) {
        // As in the other loaders, the preset must be applied first so each getInt default below
        // is the matching 3D preset value rather than whatever the previous screen left.
        set3DThemeColors(activity);
        if(SettingsState.customNumber != 0){
            //If it is a custom theme then the user colors are loaded
            themeColor = appSettings.getInt("themeColor"+SettingsState.customNumber,themeColor);
            themeTextColor = appSettings.getInt("themeTextColor"+SettingsState.customNumber,themeTextColor);
            complexColorA = appSettings.getInt("AColor3D"+SettingsState.customNumber,complexColorA);
            complexColorB = appSettings.getInt("BColor3D"+SettingsState.customNumber,complexColorB);
            complexColorC = appSettings.getInt("CColor3D"+SettingsState.customNumber,complexColorC);
            complexColorD = appSettings.getInt("DColor3D"+SettingsState.customNumber,complexColorD);
            complexColorE = appSettings.getInt("EColor3D"+SettingsState.customNumber,complexColorE);
            // The background key puts "3D" at the end and the axes key puts it in the middle
            // ("graphAxes3DColor"). save3DColors repeats both spellings, so any rename has to be
            // made in both places.
            graphBackgroundComplexColor = appSettings.getInt("graphBackgroundColor3D"+SettingsState.customNumber, graphBackgroundComplexColor);
            graphAxesComplexColor = appSettings.getInt("graphAxes3DColor"+SettingsState.customNumber, graphAxesComplexColor);
        }
    }
    /**
     * The only loader that also restores graphLinesColor. colorA to colorE are separate fields
     * from the complex set, so loading the 2D graph screen leaves the FunctionZ and 3D graph
     * colors in memory alone, apart from the shared theme and menu colors.
     */
    public void loadGraphColors(SharedPreferences appSettings, GraphActivity activity) {
        setGraphThemeColors(activity);
        if(SettingsState.customNumber != 0){
            //If it is a custom theme then the user colors are loaded
            themeColor = appSettings.getInt("themeColor"+SettingsState.customNumber,themeColor);
            themeTextColor = appSettings.getInt("themeTextColor"+SettingsState.customNumber,themeTextColor);
            // Keys "AColor" to "EColor" have no suffix. The equation screen saves nothing under
            // these names, so only the 2D graph screen writes them.
            colorA = appSettings.getInt("AColor"+SettingsState.customNumber,colorA);
            colorB = appSettings.getInt("BColor"+SettingsState.customNumber,colorB);
            colorC = appSettings.getInt("CColor"+SettingsState.customNumber,colorC);
            colorD = appSettings.getInt("DColor"+SettingsState.customNumber,colorD);
            colorE = appSettings.getInt("EColor"+SettingsState.customNumber,colorE);
            graphBackgroundColor = appSettings.getInt("graphBackgroundColor"+SettingsState.customNumber, graphBackgroundColor);
            graphAxesColor = appSettings.getInt("graphAxesColor"+SettingsState.customNumber, graphAxesColor);
            graphLinesColor = appSettings.getInt("graphLinesColor"+SettingsState.customNumber, graphLinesColor);
        }
    }

    //This saves the custom theme colors in the app settings
    public void saveEquationColors(SharedPreferences.Editor editor){
        // Only fills the editor. Nothing reaches storage until the caller calls apply or commit on
        // it. With customNumber 0 nothing is written at all, so color edits made while a preset is
        // active are not kept.
        if(SettingsState.customNumber != 0){
            // Writes whatever the fields hold at this moment, so they must still be the equation
            // values. If another screen's loader ran in between, its themeColor and themeTextColor
            // would be stored under this slot.
            editor.putInt("themeColor"+SettingsState.customNumber,themeColor);
            editor.putInt("themeTextColor"+SettingsState.customNumber,themeTextColor);
            editor.putInt("screenColor"+SettingsState.customNumber,screenColor);
            editor.putInt("screenTextColor"+SettingsState.customNumber,screenTextColor);
            editor.putInt("cursorColor"+SettingsState.customNumber,cursorColor);
            editor.putInt("calcBackground"+SettingsState.customNumber,calcBackgroundColor);
            editor.putInt("secFuncColor"+SettingsState.customNumber,secFuncColor);
            editor.putInt("screenOutline"+SettingsState.customNumber,screenOutlineColor);
        }
    }
    /**
     * Writes complexColorA to complexColorE under the 3D keys. Because the complex-function screen
     * shares these fields, calling this after loadFunctionZColors, with no load3DColors in
     * between, stores the complex-function colors as 3D ones. Example: in slot 2, a complexColorA
     * read from "AColorComplex2" would be written to "AColor3D2".
     */
    public void save3DColors(SharedPreferences.Editor editor){
        if(SettingsState.customNumber != 0){
            editor.putInt("themeColor"+SettingsState.customNumber,themeColor);
            editor.putInt("themeTextColor"+SettingsState.customNumber,themeTextColor);
            editor.putInt("AColor3D"+SettingsState.customNumber,complexColorA);
            editor.putInt("BColor3D"+SettingsState.customNumber,complexColorB);
            editor.putInt("CColor3D"+SettingsState.customNumber,complexColorC);
            editor.putInt("DColor3D"+SettingsState.customNumber,complexColorD);
            editor.putInt("EColor3D"+SettingsState.customNumber,complexColorE);
            editor.putInt("graphBackgroundColor3D"+SettingsState.customNumber, graphBackgroundComplexColor);
            editor.putInt("graphAxes3DColor"+SettingsState.customNumber, graphAxesComplexColor);
        }
    }
    /**
     * Writes the ten keys that loadGraphColors reads, one for one, including graphLinesColor. The
     * two methods are a matched pair: a key added to one has to be added to the other.
     */
    public void saveGraphColors(SharedPreferences.Editor editor){
        if(SettingsState.customNumber != 0){
            editor.putInt("themeColor"+SettingsState.customNumber,themeColor);
            editor.putInt("themeTextColor"+SettingsState.customNumber,themeTextColor);
            editor.putInt("AColor"+SettingsState.customNumber,colorA);
            editor.putInt("BColor"+SettingsState.customNumber,colorB);
            editor.putInt("CColor"+SettingsState.customNumber,colorC);
            editor.putInt("DColor"+SettingsState.customNumber,colorD);
            editor.putInt("EColor"+SettingsState.customNumber,colorE);
            editor.putInt("graphBackgroundColor"+SettingsState.customNumber, graphBackgroundColor);
            editor.putInt("graphAxesColor"+SettingsState.customNumber, graphAxesColor);
            editor.putInt("graphLinesColor"+SettingsState.customNumber, graphLinesColor);
        }
    }
    /**
     * Mirror of loadFunctionZColors. It writes the nine keys that method reads, with the same
     * spellings, from the shared complex fields, so those fields must still hold the
     * complex-function values when it is called.
     */
    public void saveFunctionZColors(SharedPreferences.Editor editor){
        if(SettingsState.customNumber != 0){
            editor.putInt("themeColor"+SettingsState.customNumber,themeColor);
            editor.putInt("themeTextColor"+SettingsState.customNumber,themeTextColor);
            editor.putInt("AColorComplex"+SettingsState.customNumber,complexColorA);
            editor.putInt("BColorComplex"+SettingsState.customNumber,complexColorB);
            editor.putInt("CColorComplex"+SettingsState.customNumber,complexColorC);
            editor.putInt("DColorComplex"+SettingsState.customNumber,complexColorD);
            editor.putInt("EColorComplex"+SettingsState.customNumber,complexColorE);
            editor.putInt("graphBackgroundColorComplex"+SettingsState.customNumber, graphBackgroundComplexColor);
            editor.putInt("graphAxesComplexColor"+SettingsState.customNumber, graphAxesComplexColor);
        }
    }

    /**
     * Reads the fields and loads nothing itself, so loadEquationColors must run first or the views
     * get whatever another screen last left in the shared fields. Every findRowById result is used
     * directly and many are cast, so each id must be in the settings list with the row type named
     * here, or the call throws before the remaining views are colored.
     */
    public void applyEquationTheme(EquationEditActivity activity){
        //Here the colors are applied to all GUI elements using the color themes

        //The background behind everything
        activity.findViewById(R.id.top_level).setBackgroundColor(calcBackgroundColor);

        //Change screen colors
        activity.calcScreen.setCursorColor(cursorColor);
        // The outline and the text color come from one chained assignment in each preset, so they
        // match unless a custom slot has stored them as different values.
        activity.calcScreen.setOutlineColor(screenOutlineColor);
        activity.calcScreen.setBackgroundColor(screenColor);
        activity.calcScreen.setTextColor(screenTextColor);

        //Next we set the colors for the setting menu
        //We set the settings colors on the special setting elements
        final TitleView tv = activity.settingsMenu.titleView;
        // The title bar can be absent on an early call. Skipping it lets the rest of the theme
        // apply, and a later call colors the bar once it exists.
        if(tv != null){
            //If it is null, the top bar has not yet been initialised
            tv.setColors(themeColor,themeTextColor);
        }
        // Each toggle takes two calls. setToggleColor sets the on color to themeColor on the row
        // as returned, and setToggleOffColor is reached through a cast to SettingsToggle, so these
        // ids must belong to toggle rows.
        activity.settingsMenu.findRowById(R.id.thouSep).setToggleColor(themeColor);
        ((SettingsToggle)activity.settingsMenu.findRowById(R.id.thouSep)).setToggleOffColor(toggleOffColor);
        activity.settingsMenu.findRowById(R.id.autoBrack).setToggleColor(themeColor);
        ((SettingsToggle)activity.settingsMenu.findRowById(R.id.autoBrack)).setToggleOffColor(toggleOffColor);
        activity.settingsMenu.findRowById(R.id.keepPhoneOn).setToggleColor(themeColor);
        ((SettingsToggle)activity.settingsMenu.findRowById(R.id.keepPhoneOn)).setToggleOffColor(toggleOffColor);
        activity.settingsMenu.findRowById(R.id.screenSizeLock).setToggleColor(themeColor);
        ((SettingsToggle)activity.settingsMenu.findRowById(R.id.screenSizeLock)).setToggleOffColor(toggleOffColor);
        activity.settingsMenu.findRowById(R.id.button_colors_on).setToggleColor(themeColor);
        ((SettingsToggle)activity.settingsMenu.findRowById(R.id.button_colors_on)).setToggleOffColor(toggleOffColor);
        // Each color row is given the value it edits, so its swatch shows the field's current
        // color. After a custom load, this is the saved color rather than the preset color.
        activity.settingsMenu.findRowById(R.id.themeColor).setValueColor(themeColor);
        activity.settingsMenu.findRowById(R.id.themeTextColor).setValueColor(themeTextColor);
        activity.settingsMenu.findRowById(R.id.screenColor).setValueColor(screenColor);
        activity.settingsMenu.findRowById(R.id.screenTextColor).setValueColor(screenTextColor);
        activity.settingsMenu.findRowById(R.id.screenOutlineColor).setValueColor(screenOutlineColor);
        activity.settingsMenu.findRowById(R.id.calcBackColor).setValueColor(calcBackgroundColor);
        activity.settingsMenu.findRowById(R.id.secFuncColor).setValueColor(secFuncColor);
        activity.settingsMenu.findRowById(R.id.cursorColor).setValueColor(cursorColor);

        //This is the text at the top of the screen
        ((TextView)activity.findViewById(R.id.settings_button)).setTextColor(secFuncColor);
        ((SimpleTextView)activity.findViewById(R.id.appTitile)).setTextColor(secFuncColor);

        //The list of elements has dividers, which get changed here
        final GradientDrawable div = new GradientDrawable();
        // A new drawable is built on each call, so applying the theme again replaces the previous
        // divider rather than recoloring it. LinearLayout takes divider thickness from the
        // drawable's intrinsic size, which setSize supplies: the height is the menu_divider_width
        // dimension in pixels, and the width is a fixed 1000.
        div.setShape(GradientDrawable.RECTANGLE);
        div.setColor(menuDividerColor);
        div.setSize(1000,activity.getResources().getDimensionPixelSize(R.dimen.menu_divider_width));
        final LinearLayout elementListHolderLinear = activity.findViewById(R.id.elementsHolder);
        elementListHolderLinear.setDividerDrawable(div);

        //The button color dialog
        final View dialogBack = activity.findViewById(R.id.dialogButtonColor);
        // The button color dialog and the screen block share elementBackgroundColor with the
        // settings menu, so the panel and the list beside it match.
        dialogBack.setBackgroundColor(elementBackgroundColor);
        // screenBlock gets the same elementBackgroundColor as the dialog panel, so the block and
        // the panel form one flat area.
        activity.findViewById(R.id.screenBlock).setBackgroundColor(elementBackgroundColor);
        ((SettingsButtonColor)activity.findViewById(R.id.buttonColorBox)).setTextColor(elementTextColor);
        ((SettingsButtonColor)activity.findViewById(R.id.buttonTextColorBox)).setTextColor(elementTextColor);
        ((CopyPasteButtonColors)activity.findViewById(R.id.copyButtons)).setTextColor(elementTextColor);
        ((CopyPasteButtonColors)activity.findViewById(R.id.pasteButtons)).setTextColor(elementTextColor);
        // These dividers are plain views, not a LinearLayout divider drawable, so they take
        // menuDividerColor as a background color to match the list dividers built above.
        activity.findViewById(R.id.butColorDiv1).setBackgroundColor(menuDividerColor);
        activity.findViewById(R.id.butColorDiv2).setBackgroundColor(menuDividerColor);
        activity.findViewById(R.id.butColorDiv3).setBackgroundColor(menuDividerColor);

        //The settings menu has to have the elements recolored
        activity.settingsMenu.setBackgroundColor(elementBackgroundColor);
        // Rows with a second line get both setTextColor and setSmallTextColor. Rows without one,
        // such as screenSizeLock or keepPhoneOn, get only the main text color.
        activity.settingsMenu.findRowById(R.id.language).setTextColor(elementTextColor);
        activity.settingsMenu.findRowById(R.id.language).setSmallTextColor(elementSmallTextColor);
        activity.settingsMenu.findRowById(R.id.volume).setTextColor(elementTextColor);
        activity.settingsMenu.findRowById(R.id.volume).setSmallTextColor(elementSmallTextColor);
        ((SettingsNumber)activity.settingsMenu.findRowById(R.id.volume)).setPlusMinusColor(plusMinusColor);
        activity.settingsMenu.findRowById(R.id.hapticFeedback).setTextColor(elementTextColor);
        activity.settingsMenu.findRowById(R.id.hapticFeedback).setSmallTextColor(elementSmallTextColor);
        ((SettingsNumber)activity.settingsMenu.findRowById(R.id.hapticFeedback)).setPlusMinusColor(plusMinusColor);
        activity.settingsMenu.findRowById(R.id.scrTeHeight).setTextColor(elementTextColor);
        activity.settingsMenu.findRowById(R.id.scrTeHeight).setSmallTextColor(elementSmallTextColor);
        ((SettingsNumber)activity.settingsMenu.findRowById(R.id.scrTeHeight)).setPlusMinusColor(plusMinusColor);
        // The toggle rows keepPhoneOn, thouSep, autoBrack and screenSizeLock already received
        // their on and off colors above. Here they only get the label color.
        activity.settingsMenu.findRowById(R.id.screenSizeLock).setTextColor(elementTextColor);
        activity.settingsMenu.findRowById(R.id.graphType).setTextColor(elementTextColor);
        activity.settingsMenu.findRowById(R.id.graphType).setSmallTextColor(elementSmallTextColor);
        activity.settingsMenu.findRowById(R.id.keepPhoneOn).setTextColor(elementTextColor);
        activity.settingsMenu.findRowById(R.id.decimalMarker).setTextColor(elementTextColor);
        activity.settingsMenu.findRowById(R.id.decimalMarker).setSmallTextColor(elementSmallTextColor);
        activity.settingsMenu.findRowById(R.id.thouSep).setTextColor(elementTextColor);
        activity.settingsMenu.findRowById(R.id.thouSepType).setTextColor(elementTextColor);
        activity.settingsMenu.findRowById(R.id.thouSepType).setSmallTextColor(elementSmallTextColor);
        activity.settingsMenu.findRowById(R.id.hiddenMultiplySelect).setTextColor(elementTextColor);
        activity.settingsMenu.findRowById(R.id.hiddenMultiplySelect).setSmallTextColor(elementSmallTextColor);
        activity.settingsMenu.findRowById(R.id.autoBrack).setTextColor(elementTextColor);
        activity.settingsMenu.findRowById(R.id.powerShrink).setTextColor(elementTextColor);
        activity.settingsMenu.findRowById(R.id.powerShrink).setSmallTextColor(elementSmallTextColor);
        activity.settingsMenu.findRowById(R.id.colorScheme).setTextColor(elementTextColor);
        activity.settingsMenu.findRowById(R.id.colorScheme).setSmallTextColor(elementSmallTextColor);
        activity.settingsMenu.findRowById(R.id.customNumber).setTextColor(elementTextColor);
        activity.settingsMenu.findRowById(R.id.customNumber).setSmallTextColor(elementSmallTextColor);
        activity.settingsMenu.findRowById(R.id.resetColors).setTextColor(elementTextColor);
        activity.settingsMenu.findRowById(R.id.button_colors_on).setTextColor(elementTextColor);
        ((SettingsToggle)activity.settingsMenu.findRowById(R.id.button_colors_on)).setCoverPaint(elementBackgroundColor);
        activity.settingsMenu.findRowById(R.id.themeColor).setTextColor(elementTextColor);
        ((SettingsColor)activity.settingsMenu.findRowById(R.id.themeColor)).setBlockBackPaint(elementBackgroundColor);
        activity.settingsMenu.findRowById(R.id.themeTextColor).setTextColor(elementTextColor);
        ((SettingsColor)activity.settingsMenu.findRowById(R.id.themeTextColor)).setBlockBackPaint(elementBackgroundColor);
        activity.settingsMenu.findRowById(R.id.screenColor).setTextColor(elementTextColor);
        ((SettingsColor)activity.settingsMenu.findRowById(R.id.screenColor)).setBlockBackPaint(elementBackgroundColor);
        activity.settingsMenu.findRowById(R.id.screenTextColor).setTextColor(elementTextColor);
        ((SettingsColor)activity.settingsMenu.findRowById(R.id.screenTextColor)).setBlockBackPaint(elementBackgroundColor);
        activity.settingsMenu.findRowById(R.id.screenOutlineColor).setTextColor(elementTextColor);
        ((SettingsColor)activity.settingsMenu.findRowById(R.id.screenOutlineColor)).setBlockBackPaint(elementBackgroundColor);
        activity.settingsMenu.findRowById(R.id.calcBackColor).setTextColor(elementTextColor);
        ((SettingsColor)activity.settingsMenu.findRowById(R.id.calcBackColor)).setBlockBackPaint(elementBackgroundColor);
        activity.settingsMenu.findRowById(R.id.secFuncColor).setTextColor(elementTextColor);
        ((SettingsColor)activity.settingsMenu.findRowById(R.id.secFuncColor)).setBlockBackPaint(elementBackgroundColor);
        activity.settingsMenu.findRowById(R.id.cursorColor).setTextColor(elementTextColor);
        ((SettingsColor)activity.settingsMenu.findRowById(R.id.cursorColor)).setBlockBackPaint(elementBackgroundColor);
        // The screen slider takes secFuncColor, the same color used for the settings button and
        // title text on this screen.
        activity.screenSlider.setBackgroundColor(secFuncColor);

        //This changes the status bar color
        if(Build.VERSION.SDK_INT >= 21){
            // setStatusBarColor exists only from API 21, so the version check keeps older devices
            // from calling a missing method. Those devices keep their default status bar.
            activity.getWindow().setStatusBarColor(themeColor);
        }

        //Passes the background color on to the activity
        activity.applyColors(calcBackgroundColor);
    }
    /**
     * Same contract as applyEquationTheme: loadFunctionZColors must run first, and every looked-up
     * row must exist with the cast type. Graph-area views take graphBackgroundComplexColor and
     * graphAxesComplexColor, while menu rows take the element colors.
     */
    public void applyFunctionZTheme(FunctionZActivity activity) {
        //Here the colors are applied to all GUI elements using the color themes

        //The settings menu has to have the elements recolored
        //We set the settings colors on the special setting elements
        final TitleView tv = activity.settingsView.titleView;
        if(tv != null){
            //If it is null, the top bar has not yet been initialised
            tv.setColors(themeColor,themeTextColor);
        }
        // Toggle rows on this screen are thouSep, keepPhoneOn, hideStatusBar, hideNavigationBar
        // and axesReset. Each is cast to SettingsToggle for its off color.
        activity.settingsView.findRowById(R.id.thouSep).setToggleColor(themeColor);
        ((SettingsToggle)activity.settingsView.findRowById(R.id.thouSep)).setToggleOffColor(toggleOffColor);
        activity.settingsView.findRowById(R.id.keepPhoneOn).setToggleColor(themeColor);
        ((SettingsToggle)activity.settingsView.findRowById(R.id.keepPhoneOn)).setToggleOffColor(toggleOffColor);
        activity.settingsView.findRowById(R.id.hideStatusBar).setToggleColor(themeColor);
        ((SettingsToggle)activity.settingsView.findRowById(R.id.hideStatusBar)).setToggleOffColor(toggleOffColor);
        activity.settingsView.findRowById(R.id.hideNavigationBar).setToggleColor(themeColor);
        ((SettingsToggle)activity.settingsView.findRowById(R.id.hideNavigationBar)).setToggleOffColor(toggleOffColor);
        activity.settingsView.findRowById(R.id.axesReset).setToggleColor(themeColor);
        ((SettingsToggle)activity.settingsView.findRowById(R.id.axesReset)).setToggleOffColor(toggleOffColor);
        // The ambient light row is a slider, not a toggle. Its track takes themeColor here, and
        // further down it gets a SettingsSlider cover paint of elementBackgroundColor.
        activity.settingsView.findRowById(R.id.ambientLight).setSliderColor(themeColor);
        activity.settingsView.findRowById(R.id.themeColor).setValueColor(themeColor);
        activity.settingsView.findRowById(R.id.themeTextColor).setValueColor(themeTextColor);
        // The graphAColor to graphEColor rows show complexColorA to complexColorE, the same values
        // that color equation elements 0 to 4 below, so a row swatch and its equation text always
        // agree.
        activity.settingsView.findRowById(R.id.graphAColor).setValueColor(complexColorA);
        activity.settingsView.findRowById(R.id.graphBColor).setValueColor(complexColorB);
        activity.settingsView.findRowById(R.id.graphCColor).setValueColor(complexColorC);
        activity.settingsView.findRowById(R.id.graphDColor).setValueColor(complexColorD);
        activity.settingsView.findRowById(R.id.graphEColor).setValueColor(complexColorE);
        activity.settingsView.findRowById(R.id.backgroundColor).setValueColor(graphBackgroundComplexColor);
        activity.settingsView.findRowById(R.id.axesColor).setValueColor(graphAxesComplexColor);

        //The drop down menu has its background colored
        activity.dropDownMenu.setBackgroundColor(graphBackgroundComplexColor);
        //All of the text in this menu needs to be colored too
        ((SimpleTextView)activity.dropDownMenu.findViewById(R.id.goGraph)).setTextColor(graphAxesComplexColor);
        ((SimpleTextView)activity.dropDownMenu.findViewById(R.id.goGraph3D)).setTextColor(graphAxesComplexColor);

        //This is the text at the top of the screen
        ((TextView)activity.findViewById(R.id.settings_button)).setTextColor(graphAxesComplexColor);
        ((TextView)activity.findViewById(R.id.answers_button)).setTextColor(graphAxesComplexColor);
        ((SimpleTextView)activity.findViewById(R.id.appTitile)).setTextColor(graphAxesComplexColor);

        //Here we set the text colors and background colors for the equations view, coloring the top bar with the theme color
        activity.findViewById(R.id.top_level).setBackgroundColor(graphBackgroundComplexColor);

        // The answers title bar is the one part of the equations view drawn in the theme pair,
        // with themeColor behind themeTextColor. The rest of that view takes the graph background.
        activity.equationsView.answersTitle.setBackgroundColor(themeColor);
        activity.equationsView.answersTitle.setTextColor(themeTextColor);
        activity.equationsView.setBackgroundColor(graphBackgroundComplexColor);
        // holder is set to the graph background as well, so every layer behind the equations shows
        // one color.
        activity.holder.setBackgroundColor(graphBackgroundComplexColor);

        //Now here we set the complex colors for each function
        activity.equationsView.elements[0].setTextColor(complexColorA);
        // elements must hold at least five entries, or an ArrayIndexOutOfBoundsException stops the
        // theming partway. Indices 0 to 4 take complexColorA to complexColorE in order, matching
        // the A to E color rows.
        activity.equationsView.elements[1].setTextColor(complexColorB);
        activity.equationsView.elements[2].setTextColor(complexColorC);
        activity.equationsView.elements[3].setTextColor(complexColorD);
        activity.equationsView.elements[4].setTextColor(complexColorE);

        //The sliders use the axes color
        activity.xSlider.setAxersColor(graphAxesComplexColor);
        // All four sliders, including zSlider2, take the axes color so they match the axes drawn
        // on the graph.
        activity.ySlider.setAxersColor(graphAxesComplexColor);
        activity.zSlider.setAxersColor(graphAxesComplexColor);
        activity.zSlider2.setAxersColor(graphAxesComplexColor);

        //The constant controls are colored here
        activity.constantControllerGroup.setBorderColor(themeColor);
        // The constant controls take the dialog colors rather than the element colors. The border
        // is themeColor, and the arrows take themeTextColor just below.
        activity.constantControllerGroup.setBackgroundColor(dialogBackgroundColor);
        activity.constantControllerGroup.setTextColor(dialogTextColor);
        activity.constantControllerGroup.setArrowColor(themeTextColor);

        // The answers list gets its own divider in the graph axes color, unlike the equation
        // element list, which uses menuDividerColor. Like the other dividers, it is rebuilt on
        // each call and sized by the menu_divider_width dimension.
        final GradientDrawable AnsElema = new GradientDrawable();
        AnsElema.setShape(GradientDrawable.RECTANGLE);
        AnsElema.setColor(graphAxesComplexColor);
        AnsElema.setSize(1000,activity.getResources().getDimensionPixelSize(R.dimen.menu_divider_width));
        final LinearLayout ansElementHolder = activity.findViewById(R.id.answersElementHolder);
        ansElementHolder.setDividerDrawable(AnsElema);

        //The list of elements has dividers, which get changed here
        final GradientDrawable div = new GradientDrawable();
        // Second divider for the equation element list, colored menuDividerColor. It is a separate
        // drawable from AnsElema, so the two lists can differ in color.
        div.setShape(GradientDrawable.RECTANGLE);
        div.setColor(menuDividerColor);
        div.setSize(1000,activity.getResources().getDimensionPixelSize(R.dimen.menu_divider_width));
        final LinearLayout elementListHolderLinear = activity.findViewById(R.id.elementsHolder);
        elementListHolderLinear.setDividerDrawable(div);

        //All of the elements in the settings menu are changed here
        activity.settingsView.setBackgroundColor(elementBackgroundColor);
        // Rows with a second line get both text colors, and the volume and hapticFeedback rows are
        // also cast to SettingsNumber for their plus/minus color.
        activity.settingsView.findRowById(R.id.language).setTextColor(elementTextColor);
        activity.settingsView.findRowById(R.id.language).setSmallTextColor(elementSmallTextColor);
        activity.settingsView.findRowById(R.id.volume).setTextColor(elementTextColor);
        activity.settingsView.findRowById(R.id.volume).setSmallTextColor(elementSmallTextColor);
        ((SettingsNumber)activity.settingsView.findRowById(R.id.volume)).setPlusMinusColor(plusMinusColor);
        activity.settingsView.findRowById(R.id.hapticFeedback).setTextColor(elementTextColor);
        activity.settingsView.findRowById(R.id.hapticFeedback).setSmallTextColor(elementSmallTextColor);
        ((SettingsNumber)activity.settingsView.findRowById(R.id.hapticFeedback)).setPlusMinusColor(plusMinusColor);
        activity.settingsView.findRowById(R.id.keepPhoneOn).setTextColor(elementTextColor);
        activity.settingsView.findRowById(R.id.hideStatusBar).setTextColor(elementTextColor);
        activity.settingsView.findRowById(R.id.hideNavigationBar).setTextColor(elementTextColor);
        activity.settingsView.findRowById(R.id.axesReset).setTextColor(elementTextColor);
        // fabFunc, fabLongPress, complexOutput and complexGraphOutput appear in this screen's
        // list. The equation screen's list has no such rows, so those ids are only looked up here.
        activity.settingsView.findRowById(R.id.fabFunc).setTextColor(elementTextColor);
        activity.settingsView.findRowById(R.id.fabFunc).setSmallTextColor(elementSmallTextColor);
        activity.settingsView.findRowById(R.id.fabLongPress).setTextColor(elementTextColor);
        activity.settingsView.findRowById(R.id.fabLongPress).setSmallTextColor(elementSmallTextColor);
        activity.settingsView.findRowById(R.id.complexOutput).setTextColor(elementTextColor);
        activity.settingsView.findRowById(R.id.complexOutput).setSmallTextColor(elementSmallTextColor);
        activity.settingsView.findRowById(R.id.complexGraphOutput).setTextColor(elementTextColor);
        activity.settingsView.findRowById(R.id.complexGraphOutput).setSmallTextColor(elementSmallTextColor);
        activity.settingsView.findRowById(R.id.decimalMarker).setTextColor(elementTextColor);
        activity.settingsView.findRowById(R.id.decimalMarker).setSmallTextColor(elementSmallTextColor);
        activity.settingsView.findRowById(R.id.thouSep).setTextColor(elementTextColor);
        activity.settingsView.findRowById(R.id.thouSepType).setTextColor(elementTextColor);
        activity.settingsView.findRowById(R.id.thouSepType).setSmallTextColor(elementSmallTextColor);
        activity.settingsView.findRowById(R.id.hiddenMultiplySelect).setTextColor(elementTextColor);
        activity.settingsView.findRowById(R.id.hiddenMultiplySelect).setSmallTextColor(elementSmallTextColor);
        activity.settingsView.findRowById(R.id.powerShrink).setTextColor(elementTextColor);
        activity.settingsView.findRowById(R.id.powerShrink).setSmallTextColor(elementSmallTextColor);
        activity.settingsView.findRowById(R.id.ambientLight).setTextColor(elementTextColor);
        ((SettingsSlider)activity.settingsView.findRowById(R.id.ambientLight)).setCoverPaint(elementBackgroundColor);
        activity.settingsView.findRowById(R.id.colorScheme).setTextColor(elementTextColor);
        activity.settingsView.findRowById(R.id.colorScheme).setSmallTextColor(elementSmallTextColor);
        activity.settingsView.findRowById(R.id.customNumber).setTextColor(elementTextColor);
        activity.settingsView.findRowById(R.id.customNumber).setSmallTextColor(elementSmallTextColor);
        activity.settingsView.findRowById(R.id.resetColors).setTextColor(elementTextColor);
        // Each color row gets the label color and, through a cast to SettingsColor, a block back
        // paint of elementBackgroundColor. A row of another type would throw here.
        activity.settingsView.findRowById(R.id.themeColor).setTextColor(elementTextColor);
        ((SettingsColor)activity.settingsView.findRowById(R.id.themeColor)).setBlockBackPaint(elementBackgroundColor);
        activity.settingsView.findRowById(R.id.themeTextColor).setTextColor(elementTextColor);
        ((SettingsColor)activity.settingsView.findRowById(R.id.themeTextColor)).setBlockBackPaint(elementBackgroundColor);
        activity.settingsView.findRowById(R.id.graphAColor).setTextColor(elementTextColor);
        ((SettingsColor)activity.settingsView.findRowById(R.id.graphAColor)).setBlockBackPaint(elementBackgroundColor);
        activity.settingsView.findRowById(R.id.graphBColor).setTextColor(elementTextColor);
        ((SettingsColor)activity.settingsView.findRowById(R.id.graphBColor)).setBlockBackPaint(elementBackgroundColor);
        activity.settingsView.findRowById(R.id.graphCColor).setTextColor(elementTextColor);
        ((SettingsColor)activity.settingsView.findRowById(R.id.graphCColor)).setBlockBackPaint(elementBackgroundColor);
        activity.settingsView.findRowById(R.id.graphDColor).setTextColor(elementTextColor);
        ((SettingsColor)activity.settingsView.findRowById(R.id.graphDColor)).setBlockBackPaint(elementBackgroundColor);
        activity.settingsView.findRowById(R.id.graphEColor).setTextColor(elementTextColor);
        ((SettingsColor)activity.settingsView.findRowById(R.id.graphEColor)).setBlockBackPaint(elementBackgroundColor);
        activity.settingsView.findRowById(R.id.backgroundColor).setTextColor(elementTextColor);
        ((SettingsColor)activity.settingsView.findRowById(R.id.backgroundColor)).setBlockBackPaint(elementBackgroundColor);
        activity.settingsView.findRowById(R.id.axesColor).setTextColor(elementTextColor);
        ((SettingsColor)activity.settingsView.findRowById(R.id.axesColor)).setBlockBackPaint(elementBackgroundColor);

        //The complex spacer uses the axes color
        activity.findViewById(R.id.complexSpacer).setBackgroundColor(graphAxesComplexColor);

        //Here we set the colors on the floating buttons, starting by setting the right color
        activity.fabFunc1.setColor(themeColor);
        // All three floating buttons share themeColor as their fill. Their icons are tinted with
        // themeTextColor below, so the pair decides icon contrast.
        activity.fabFunc2.setColor(themeColor);
        activity.fabFunc3.setColor(themeColor);

        //Here we tint the FAB icons with the theme text color
        BitmapTinter.tint(activity.mathBitmap,themeTextColor);
        // Each bitmap is tinted before it is handed to its button, so the button receives the
        // bitmap after tinting. If the order were reversed, the button would get the bitmap before
        // the tint was applied.
        activity.fabFunc1.setImageBitmap(activity.mathBitmap);
        BitmapTinter.tint(activity.cameraBitmap,themeTextColor);
        activity.fabFunc2.setImageBitmap(activity.cameraBitmap);
        BitmapTinter.tint(activity.rBitmap,themeTextColor);
        activity.fabFunc3.setImageBitmap(activity.rBitmap);

        //This changes the status bar color
        if(Build.VERSION.SDK_INT >= 21){
            // Same API 21 guard as on the equation screen. On older devices the status bar keeps
            // its default color.
            activity.getWindow().setStatusBarColor(themeColor);
        }

        //Passes the background color on to the activity
        activity.applyColors(graphBackgroundComplexColor);
    }
    /**
     * Same contract as the complex-function version: load3DColors must run first, and the views
     * reached through settingsMenu and the activity fields must exist with the cast types.
     * Graph-area views use the same shared complex fields as the complex-function screen.
     */
    public void apply3DTheme(Graph3DActivity activity){
        //Here the colors are applied to all GUI elements using the color themes

        //The settings menu has to have the elements recolored
        //We set the settings colors on the special setting elements
        final TitleView tv = activity.settingsMenu.titleView;
        if(tv != null){
            //If it is null, the top bar has not yet been initialised
            tv.setColors(themeColor,themeTextColor);
        }
        // Toggle rows here match the complex-function screen's set: thouSep, keepPhoneOn,
        // hideStatusBar, hideNavigationBar and axesReset, each cast to SettingsToggle for its off
        // color.
        activity.settingsMenu.findRowById(R.id.thouSep).setToggleColor(themeColor);
        ((SettingsToggle)activity.settingsMenu.findRowById(R.id.thouSep)).setToggleOffColor(toggleOffColor);
        activity.settingsMenu.findRowById(R.id.keepPhoneOn).setToggleColor(themeColor);
        ((SettingsToggle)activity.settingsMenu.findRowById(R.id.keepPhoneOn)).setToggleOffColor(toggleOffColor);
        activity.settingsMenu.findRowById(R.id.hideStatusBar).setToggleColor(themeColor);
        ((SettingsToggle)activity.settingsMenu.findRowById(R.id.hideStatusBar)).setToggleOffColor(toggleOffColor);
        activity.settingsMenu.findRowById(R.id.hideNavigationBar).setToggleColor(themeColor);
        ((SettingsToggle)activity.settingsMenu.findRowById(R.id.hideNavigationBar)).setToggleOffColor(toggleOffColor);
        activity.settingsMenu.findRowById(R.id.axesReset).setToggleColor(themeColor);
        ((SettingsToggle)activity.settingsMenu.findRowById(R.id.axesReset)).setToggleOffColor(toggleOffColor);
        // Slider track for ambient light in themeColor. Its SettingsSlider cover paint is set
        // further down with the other settings rows.
        activity.settingsMenu.findRowById(R.id.ambientLight).setSliderColor(themeColor);
        activity.settingsMenu.findRowById(R.id.themeColor).setValueColor(themeColor);
        activity.settingsMenu.findRowById(R.id.themeTextColor).setValueColor(themeTextColor);
        // Swatches for the A to E rows show the shared complexColorA to complexColorE. After a
        // custom load these hold the 3D slot values read from the "3D" keys.
        activity.settingsMenu.findRowById(R.id.graphAColor).setValueColor(complexColorA);
        activity.settingsMenu.findRowById(R.id.graphBColor).setValueColor(complexColorB);
        activity.settingsMenu.findRowById(R.id.graphCColor).setValueColor(complexColorC);
        activity.settingsMenu.findRowById(R.id.graphDColor).setValueColor(complexColorD);
        activity.settingsMenu.findRowById(R.id.graphEColor).setValueColor(complexColorE);
        activity.settingsMenu.findRowById(R.id.backgroundColor).setValueColor(graphBackgroundComplexColor);
        activity.settingsMenu.findRowById(R.id.axesColor).setValueColor(graphAxesComplexColor);

        //The drop down menu has its background colored
        activity.dropDownMenu.setBackgroundColor(graphBackgroundComplexColor);
        //All of the text in this menu needs to be colored too
        ((SimpleTextView)activity.dropDownMenu.findViewById(R.id.goGraph)).setTextColor(graphAxesComplexColor);
        ((SimpleTextView)activity.dropDownMenu.findViewById(R.id.goGraphFZ)).setTextColor(graphAxesComplexColor);

        //This is the text at the top of the screen
        ((TextView)activity.findViewById(R.id.settings_button)).setTextColor(graphAxesComplexColor);
        ((TextView)activity.findViewById(R.id.answers_button)).setTextColor(graphAxesComplexColor);
        ((SimpleTextView)activity.findViewById(R.id.appTitile)).setTextColor(graphAxesComplexColor);

        //Here we set the text colors and background colors for the equations view, coloring the top bar with the theme color
        activity.findViewById(R.id.top_level).setBackgroundColor(graphBackgroundComplexColor);

        // The answers title uses the theme pair, while the equations view and holderLayout behind
        // it take the graph background.
        activity.equationsView.answersTitle.setBackgroundColor(themeColor);
        activity.equationsView.answersTitle.setTextColor(themeTextColor);
        activity.equationsView.setBackgroundColor(graphBackgroundComplexColor);
        activity.holderLayout.setBackgroundColor(graphBackgroundComplexColor);

        //Now here we set the colors for each function
        activity.equationsView.elements[0].setTextColor(complexColorA);
        // As on the complex-function screen, elements needs at least five entries, and index order
        // 0 to 4 follows complexColorA to complexColorE.
        activity.equationsView.elements[1].setTextColor(complexColorB);
        activity.equationsView.elements[2].setTextColor(complexColorC);
        activity.equationsView.elements[3].setTextColor(complexColorD);
        activity.equationsView.elements[4].setTextColor(complexColorE);

        //The sliders for x, y and z use the axes color
        activity.sliderX.setAxersColor(graphAxesComplexColor);
        // Three sliders, one each for x, y and z. Each takes the graph axes color so it matches
        // the drawn axes.
        activity.sliderY.setAxersColor(graphAxesComplexColor);
        activity.sliderZ.setAxersColor(graphAxesComplexColor);

        //The constant controls are colored here
        activity.constantControls.setBorderColor(themeColor);
        // Border, background and text of the constant controls come from themeColor and the dialog
        // colors. No arrow color is set on this screen's controls.
        activity.constantControls.setBackgroundColor(dialogBackgroundColor);
        activity.constantControls.setTextColor(dialogTextColor);

        // Answers list divider in the graph axes color, built fresh on each call with the
        // menu_divider_width thickness, the same as on the complex-function screen.
        final GradientDrawable AnsElema = new GradientDrawable();
        AnsElema.setShape(GradientDrawable.RECTANGLE);
        AnsElema.setColor(graphAxesComplexColor);
        AnsElema.setSize(1000,activity.getResources().getDimensionPixelSize(R.dimen.menu_divider_width));
        final LinearLayout ansElementHolder = activity.findViewById(R.id.answersElementHolder);
        ansElementHolder.setDividerDrawable(AnsElema);

        //The list of elements has dividers, which get changed here
        final GradientDrawable div = new GradientDrawable();
        // Element list divider in menuDividerColor, kept separate from the answers divider above
        // so each list can have its own color.
        div.setShape(GradientDrawable.RECTANGLE);
        div.setColor(menuDividerColor);
        div.setSize(1000,activity.getResources().getDimensionPixelSize(R.dimen.menu_divider_width));
        final LinearLayout elementListHolderLinear = activity.findViewById(R.id.elementsHolder);
        elementListHolderLinear.setDividerDrawable(div);

        //All of the elements in the settings menu are changed here
        activity.settingsMenu.setBackgroundColor(elementBackgroundColor);
        // The settings menu background and every row label switch to the element colors. Rows with
        // a second line also get elementSmallTextColor.
        activity.settingsMenu.findRowById(R.id.language).setTextColor(elementTextColor);
        activity.settingsMenu.findRowById(R.id.language).setSmallTextColor(elementSmallTextColor);
        activity.settingsMenu.findRowById(R.id.volume).setTextColor(elementTextColor);
        activity.settingsMenu.findRowById(R.id.volume).setSmallTextColor(elementSmallTextColor);
        ((SettingsNumber)activity.settingsMenu.findRowById(R.id.volume)).setPlusMinusColor(plusMinusColor);
        activity.settingsMenu.findRowById(R.id.hapticFeedback).setTextColor(elementTextColor);
        activity.settingsMenu.findRowById(R.id.hapticFeedback).setSmallTextColor(elementSmallTextColor);
        ((SettingsNumber)activity.settingsMenu.findRowById(R.id.hapticFeedback)).setPlusMinusColor(plusMinusColor);
        activity.settingsMenu.findRowById(R.id.keepPhoneOn).setTextColor(elementTextColor);
        activity.settingsMenu.findRowById(R.id.hideStatusBar).setTextColor(elementTextColor);
        activity.settingsMenu.findRowById(R.id.hideNavigationBar).setTextColor(elementTextColor);
        activity.settingsMenu.findRowById(R.id.axesReset).setTextColor(elementTextColor);
        activity.settingsMenu.findRowById(R.id.fabFunc).setTextColor(elementTextColor);
        activity.settingsMenu.findRowById(R.id.fabFunc).setSmallTextColor(elementSmallTextColor);
        activity.settingsMenu.findRowById(R.id.fabLongPress).setTextColor(elementTextColor);
        activity.settingsMenu.findRowById(R.id.fabLongPress).setSmallTextColor(elementSmallTextColor);
        // rNegative appears in the 3D and 2D graph lists but not in the complex-function list, so
        // that id has to exist in this screen's settings.
        activity.settingsMenu.findRowById(R.id.rNegative).setTextColor(elementTextColor);
        activity.settingsMenu.findRowById(R.id.rNegative).setSmallTextColor(elementSmallTextColor);
        activity.settingsMenu.findRowById(R.id.decimalMarker).setTextColor(elementTextColor);
        activity.settingsMenu.findRowById(R.id.decimalMarker).setSmallTextColor(elementSmallTextColor);
        activity.settingsMenu.findRowById(R.id.thouSep).setTextColor(elementTextColor);
        activity.settingsMenu.findRowById(R.id.thouSepType).setTextColor(elementTextColor);
        activity.settingsMenu.findRowById(R.id.thouSepType).setSmallTextColor(elementSmallTextColor);
        activity.settingsMenu.findRowById(R.id.hiddenMultiplySelect).setTextColor(elementTextColor);
        activity.settingsMenu.findRowById(R.id.hiddenMultiplySelect).setSmallTextColor(elementSmallTextColor);
        activity.settingsMenu.findRowById(R.id.powerShrink).setTextColor(elementTextColor);
        activity.settingsMenu.findRowById(R.id.powerShrink).setSmallTextColor(elementSmallTextColor);
        // The ambient light row gets its label color here and its cover paint from
        // elementBackgroundColor, which needs the row to be a SettingsSlider.
        activity.settingsMenu.findRowById(R.id.ambientLight).setTextColor(elementTextColor);
        ((SettingsSlider)activity.settingsMenu.findRowById(R.id.ambientLight)).setCoverPaint(elementBackgroundColor);
        activity.settingsMenu.findRowById(R.id.colorScheme).setTextColor(elementTextColor);
        activity.settingsMenu.findRowById(R.id.colorScheme).setSmallTextColor(elementSmallTextColor);
        activity.settingsMenu.findRowById(R.id.customNumber).setTextColor(elementTextColor);
        activity.settingsMenu.findRowById(R.id.customNumber).setSmallTextColor(elementSmallTextColor);
        activity.settingsMenu.findRowById(R.id.resetColors).setTextColor(elementTextColor);
        activity.settingsMenu.findRowById(R.id.themeColor).setTextColor(elementTextColor);
        ((SettingsColor)activity.settingsMenu.findRowById(R.id.themeColor)).setBlockBackPaint(elementBackgroundColor);
        activity.settingsMenu.findRowById(R.id.themeTextColor).setTextColor(elementTextColor);
        ((SettingsColor)activity.settingsMenu.findRowById(R.id.themeTextColor)).setBlockBackPaint(elementBackgroundColor);
        activity.settingsMenu.findRowById(R.id.graphAColor).setTextColor(elementTextColor);
        ((SettingsColor)activity.settingsMenu.findRowById(R.id.graphAColor)).setBlockBackPaint(elementBackgroundColor);
        activity.settingsMenu.findRowById(R.id.graphBColor).setTextColor(elementTextColor);
        ((SettingsColor)activity.settingsMenu.findRowById(R.id.graphBColor)).setBlockBackPaint(elementBackgroundColor);
        activity.settingsMenu.findRowById(R.id.graphCColor).setTextColor(elementTextColor);
        ((SettingsColor)activity.settingsMenu.findRowById(R.id.graphCColor)).setBlockBackPaint(elementBackgroundColor);
        activity.settingsMenu.findRowById(R.id.graphDColor).setTextColor(elementTextColor);
        ((SettingsColor)activity.settingsMenu.findRowById(R.id.graphDColor)).setBlockBackPaint(elementBackgroundColor);
        activity.settingsMenu.findRowById(R.id.graphEColor).setTextColor(elementTextColor);
        ((SettingsColor)activity.settingsMenu.findRowById(R.id.graphEColor)).setBlockBackPaint(elementBackgroundColor);
        activity.settingsMenu.findRowById(R.id.backgroundColor).setTextColor(elementTextColor);
        ((SettingsColor)activity.settingsMenu.findRowById(R.id.backgroundColor)).setBlockBackPaint(elementBackgroundColor);
        activity.settingsMenu.findRowById(R.id.axesColor).setTextColor(elementTextColor);
        ((SettingsColor)activity.settingsMenu.findRowById(R.id.axesColor)).setBlockBackPaint(elementBackgroundColor);

        //Here we set the colors on the floating buttons, starting by setting the right color
        activity.fabPrimary.setColor(themeColor);
        // Floating buttons filled with themeColor. Their icons are tinted with themeTextColor just
        // below, in the same tint-then-set order as the other screens.
        activity.fabSecondary.setColor(themeColor);
        activity.fabTertiary.setColor(themeColor);

        //Here we tint the FAB icons with the theme text color
        BitmapTinter.tint(activity.mathIcon,themeTextColor);
        // Each icon bitmap is tinted before setImageBitmap, so the button receives the bitmap
        // after tinting.
        activity.fabPrimary.setImageBitmap(activity.mathIcon);
        BitmapTinter.tint(activity.cameraIcon,themeTextColor);
        activity.fabSecondary.setImageBitmap(activity.cameraIcon);
        BitmapTinter.tint(activity.themeIcon,themeTextColor);
        activity.fabTertiary.setImageBitmap(activity.themeIcon);

        //This changes the status bar color
        if(Build.VERSION.SDK_INT >= 21){
            // The status bar is colored only from API 21, where setStatusBarColor exists.
            activity.getWindow().setStatusBarColor(themeColor);
        }

        //Passes the background color on to the activity
        activity.applyColors(graphBackgroundComplexColor);
    }

    /**
     * The largest apply method. Beyond settings and list colors, it pushes colorA to colorE, the
     * axes color and the grid line color into the graph view itself, and colors the area selector
     * and four cursor arrow buttons. loadGraphColors must run first so the graph fields hold this
     * screen's values.
     */
    public void applyGraphTheme(GraphActivity activity) {
        //Here the colors are applied to all GUI elements using the color themes

        //The settings menu has to have the elements recolored
        //We set the settings colors on the special setting elements
        final TitleView tv = activity.settings.titleView;
        if(tv != null){
            //If it is null, the top bar has not yet been initialised
            tv.setColors(themeColor,themeTextColor);
        }
        // Toggle rows here add areaSelectButtonShow to the common set. Each is cast to
        // SettingsToggle for its off color.
        activity.settings.findRowById(R.id.thouSep).setToggleColor(themeColor);
        ((SettingsToggle)activity.settings.findRowById(R.id.thouSep)).setToggleOffColor(toggleOffColor);
        activity.settings.findRowById(R.id.keepPhoneOn).setToggleColor(themeColor);
        ((SettingsToggle)activity.settings.findRowById(R.id.keepPhoneOn)).setToggleOffColor(toggleOffColor);
        activity.settings.findRowById(R.id.hideStatusBar).setToggleColor(themeColor);
        ((SettingsToggle)activity.settings.findRowById(R.id.hideStatusBar)).setToggleOffColor(toggleOffColor);
        activity.settings.findRowById(R.id.hideNavigationBar).setToggleColor(themeColor);
        ((SettingsToggle)activity.settings.findRowById(R.id.hideNavigationBar)).setToggleOffColor(toggleOffColor);
        activity.settings.findRowById(R.id.axesReset).setToggleColor(themeColor);
        ((SettingsToggle)activity.settings.findRowById(R.id.axesReset)).setToggleOffColor(toggleOffColor);
        activity.settings.findRowById(R.id.areaSelectButtonShow).setToggleColor(themeColor);
        ((SettingsToggle)activity.settings.findRowById(R.id.areaSelectButtonShow)).setToggleOffColor(toggleOffColor);
        // Value swatches use colorA to colorE and the three graph fields, not the complex fields,
        // so this screen shows its own saved colors.
        activity.settings.findRowById(R.id.themeColor).setValueColor(themeColor);
        activity.settings.findRowById(R.id.themeTextColor).setValueColor(themeTextColor);
        activity.settings.findRowById(R.id.graphAColor).setValueColor(colorA);
        activity.settings.findRowById(R.id.graphBColor).setValueColor(colorB);
        activity.settings.findRowById(R.id.graphCColor).setValueColor(colorC);
        activity.settings.findRowById(R.id.graphDColor).setValueColor(colorD);
        activity.settings.findRowById(R.id.graphEColor).setValueColor(colorE);
        activity.settings.findRowById(R.id.backgroundColor).setValueColor(graphBackgroundColor);
        activity.settings.findRowById(R.id.axesColor).setValueColor(graphAxesColor);
        // Only this screen has a grid-lines row. It shows graphLinesColor, which only the graph
        // loader, the graph saver and setGraphThemeColors touch.
        activity.settings.findRowById(R.id.gridLinesColor).setValueColor(graphLinesColor);

        //The drop down menu has its background colored
        activity.dropDownMenu.setBackgroundColor(graphBackgroundColor);
        //All of the text in this menu needs to be colored too
        ((SimpleTextView)activity.dropDownMenu.findViewById(R.id.goGraph3D)).setTextColor(graphAxesColor);
        ((SimpleTextView)activity.dropDownMenu.findViewById(R.id.goGraphFZ)).setTextColor(graphAxesColor);

        //This is the text at the top of the screen
        ((TextView)activity.findViewById(R.id.settings_button)).setTextColor(graphAxesColor);
        ((TextView)activity.findViewById(R.id.answers_button)).setTextColor(graphAxesColor);
        ((SimpleTextView)activity.findViewById(R.id.appTitile)).setTextColor(graphAxesColor);

        //Here we set the text colors and background colors for the equations view, coloring the top bar with the theme color
        activity.findViewById(R.id.top_level).setBackgroundColor(graphBackgroundColor);

        // The graph view gets its background, axes, grid lines and the five curve colors A to E,
        // in that order of arguments to applyColors.
        activity.graph.setBackgroundColor(graphBackgroundColor);
        //The colors of the grid are set here
        activity.graph.setAxesColor(graphAxesColor);
        // Grid lines take graphLinesColor. In highlight presets this is Color.GRAY, set by
        // setGraphThemeColors.
        activity.graph.setLinesColor(graphLinesColor);
        // Argument order matters: the five colors are passed as A, B, C, D, E, matching the order
        // used for equations elements 0 to 4 below.
        activity.graph.applyColors(colorA,colorB,colorC,colorD,colorE);

        // The answers title uses the theme pair, while the equations list below it takes the graph
        // background.
        activity.equations.answersTitle.setBackgroundColor(themeColor);
        activity.equations.answersTitle.setTextColor(themeTextColor);
        activity.equations.setBackgroundColor(graphBackgroundColor);

        //Now here we set the colors for each function
        activity.equations.elements[0].setTextColor(colorA);
        // elements must hold at least five entries. Each entry takes the curve color with the same
        // letter, so an equation's text matches its curve.
        activity.equations.elements[1].setTextColor(colorB);
        activity.equations.elements[2].setTextColor(colorC);
        activity.equations.elements[3].setTextColor(colorD);
        activity.equations.elements[4].setTextColor(colorE);

        //The constant controls are colored here
        activity.constantController.setBorderColor(themeColor);
        // Constant controller background and text come from the dialog colors, with a themeColor
        // border.
        activity.constantController.setBackgroundColor(dialogBackgroundColor);
        activity.constantController.setTextColor(dialogTextColor);

        // Answers list divider in graphAxesColor. It is a new drawable on each call, with its
        // thickness from menu_divider_width.
        final GradientDrawable AnsElema = new GradientDrawable();
        AnsElema.setShape(GradientDrawable.RECTANGLE);
        AnsElema.setColor(graphAxesColor);
        AnsElema.setSize(1000,activity.getResources().getDimensionPixelSize(R.dimen.menu_divider_width));
        final LinearLayout ansElementHolder = activity.findViewById(R.id.answersElementHolder);
        ansElementHolder.setDividerDrawable(AnsElema);

        //The list of elements has dividers, which get changed here
        final GradientDrawable div = new GradientDrawable();
        // Element list divider in menuDividerColor, separate from the answers divider above.
        div.setShape(GradientDrawable.RECTANGLE);
        div.setColor(menuDividerColor);
        div.setSize(1000,activity.getResources().getDimensionPixelSize(R.dimen.menu_divider_width));
        final LinearLayout elementListHolderLinear = activity.findViewById(R.id.elementsHolder);
        elementListHolderLinear.setDividerDrawable(div);

        //All of the elements in the settings menu are changed here
        activity.settings.setBackgroundColor(elementBackgroundColor);
        // Settings labels switch to the element colors. The graph list has the extra rows
        // axesCoords, rNegative, areaSelect, lineWidth, xAxisDirection and inequalities, which
        // must all exist in this screen's settings.
        activity.settings.findRowById(R.id.language).setTextColor(elementTextColor);
        activity.settings.findRowById(R.id.language).setSmallTextColor(elementSmallTextColor);
        activity.settings.findRowById(R.id.volume).setTextColor(elementTextColor);
        activity.settings.findRowById(R.id.volume).setSmallTextColor(elementSmallTextColor);
        ((SettingsNumber)activity.settings.findRowById(R.id.volume)).setPlusMinusColor(plusMinusColor);
        activity.settings.findRowById(R.id.hapticFeedback).setTextColor(elementTextColor);
        activity.settings.findRowById(R.id.hapticFeedback).setSmallTextColor(elementSmallTextColor);
        ((SettingsNumber)activity.settings.findRowById(R.id.hapticFeedback)).setPlusMinusColor(plusMinusColor);
        activity.settings.findRowById(R.id.keepPhoneOn).setTextColor(elementTextColor);
        activity.settings.findRowById(R.id.hideStatusBar).setTextColor(elementTextColor);
        activity.settings.findRowById(R.id.hideNavigationBar).setTextColor(elementTextColor);
        activity.settings.findRowById(R.id.axesReset).setTextColor(elementTextColor);
        activity.settings.findRowById(R.id.fabFunc).setTextColor(elementTextColor);
        activity.settings.findRowById(R.id.fabFunc).setSmallTextColor(elementSmallTextColor);
        activity.settings.findRowById(R.id.fabLongPress).setTextColor(elementTextColor);
        activity.settings.findRowById(R.id.fabLongPress).setSmallTextColor(elementSmallTextColor);
        activity.settings.findRowById(R.id.axesCoords).setTextColor(elementTextColor);
        activity.settings.findRowById(R.id.axesCoords).setSmallTextColor(elementSmallTextColor);
        activity.settings.findRowById(R.id.rNegative).setTextColor(elementTextColor);
        activity.settings.findRowById(R.id.rNegative).setSmallTextColor(elementSmallTextColor);
        activity.settings.findRowById(R.id.areaSelectButtonShow).setTextColor(elementTextColor);
        activity.settings.findRowById(R.id.areaSelect).setTextColor(elementTextColor);
        activity.settings.findRowById(R.id.areaSelect).setSmallTextColor(elementSmallTextColor);
        activity.settings.findRowById(R.id.decimalMarker).setTextColor(elementTextColor);
        activity.settings.findRowById(R.id.decimalMarker).setSmallTextColor(elementSmallTextColor);
        activity.settings.findRowById(R.id.thouSep).setTextColor(elementTextColor);
        activity.settings.findRowById(R.id.thouSepType).setTextColor(elementTextColor);
        activity.settings.findRowById(R.id.thouSepType).setSmallTextColor(elementSmallTextColor);
        activity.settings.findRowById(R.id.hiddenMultiplySelect).setTextColor(elementTextColor);
        activity.settings.findRowById(R.id.hiddenMultiplySelect).setSmallTextColor(elementSmallTextColor);
        activity.settings.findRowById(R.id.powerShrink).setTextColor(elementTextColor);
        activity.settings.findRowById(R.id.powerShrink).setSmallTextColor(elementSmallTextColor);
        // lineWidth is cast to SettingsNumber for its plus/minus color, along with volume and
        // hapticFeedback.
        activity.settings.findRowById(R.id.lineWidth).setTextColor(elementTextColor);
        activity.settings.findRowById(R.id.lineWidth).setSmallTextColor(elementSmallTextColor);
        ((SettingsNumber)activity.settings.findRowById(R.id.lineWidth)).setPlusMinusColor(plusMinusColor);
        activity.settings.findRowById(R.id.xAxisDirection).setTextColor(elementTextColor);
        activity.settings.findRowById(R.id.xAxisDirection).setSmallTextColor(elementSmallTextColor);
        activity.settings.findRowById(R.id.inequalities).setTextColor(elementTextColor);
        activity.settings.findRowById(R.id.inequalities).setSmallTextColor(elementSmallTextColor);
        activity.settings.findRowById(R.id.colorScheme).setTextColor(elementTextColor);
        activity.settings.findRowById(R.id.colorScheme).setSmallTextColor(elementSmallTextColor);
        activity.settings.findRowById(R.id.customNumber).setTextColor(elementTextColor);
        activity.settings.findRowById(R.id.customNumber).setSmallTextColor(elementSmallTextColor);
        activity.settings.findRowById(R.id.resetColors).setTextColor(elementTextColor);
        activity.settings.findRowById(R.id.themeColor).setTextColor(elementTextColor);
        ((SettingsColor)activity.settings.findRowById(R.id.themeColor)).setBlockBackPaint(elementBackgroundColor);
        activity.settings.findRowById(R.id.themeTextColor).setTextColor(elementTextColor);
        ((SettingsColor)activity.settings.findRowById(R.id.themeTextColor)).setBlockBackPaint(elementBackgroundColor);
        activity.settings.findRowById(R.id.graphAColor).setTextColor(elementTextColor);
        ((SettingsColor)activity.settings.findRowById(R.id.graphAColor)).setBlockBackPaint(elementBackgroundColor);
        activity.settings.findRowById(R.id.graphBColor).setTextColor(elementTextColor);
        ((SettingsColor)activity.settings.findRowById(R.id.graphBColor)).setBlockBackPaint(elementBackgroundColor);
        activity.settings.findRowById(R.id.graphCColor).setTextColor(elementTextColor);
        ((SettingsColor)activity.settings.findRowById(R.id.graphCColor)).setBlockBackPaint(elementBackgroundColor);
        activity.settings.findRowById(R.id.graphDColor).setTextColor(elementTextColor);
        ((SettingsColor)activity.settings.findRowById(R.id.graphDColor)).setBlockBackPaint(elementBackgroundColor);
        activity.settings.findRowById(R.id.graphEColor).setTextColor(elementTextColor);
        ((SettingsColor)activity.settings.findRowById(R.id.graphEColor)).setBlockBackPaint(elementBackgroundColor);
        activity.settings.findRowById(R.id.backgroundColor).setTextColor(elementTextColor);
        ((SettingsColor)activity.settings.findRowById(R.id.backgroundColor)).setBlockBackPaint(elementBackgroundColor);
        activity.settings.findRowById(R.id.axesColor).setTextColor(elementTextColor);
        ((SettingsColor)activity.settings.findRowById(R.id.axesColor)).setBlockBackPaint(elementBackgroundColor);
        activity.settings.findRowById(R.id.gridLinesColor).setTextColor(elementTextColor);
        ((SettingsColor)activity.settings.findRowById(R.id.gridLinesColor)).setBlockBackPaint(elementBackgroundColor);

        //Here we set the colors on the floating buttons, starting by setting the right color
        activity.fabFirst.setColor(themeColor);
        // Fills for the three floating buttons. fabFirst, fabSecond and fabThird all take
        // themeColor.
        activity.fabSecond.setColor(themeColor);
        activity.fabThird.setColor(themeColor);

        //Here we tint the FAB icons with the theme text color
        BitmapTinter.tint(activity.cursorBitmap,themeTextColor);
        // The cursor, camera and mode icons are each tinted with themeTextColor before being set
        // on their buttons.
        activity.fabFirst.setImageBitmap(activity.cursorBitmap);
        BitmapTinter.tint(activity.cameraIcon,themeTextColor);
        activity.fabSecond.setImageBitmap(activity.cameraIcon);
        BitmapTinter.tint(activity.modeIcon,themeTextColor);
        activity.fabThird.setImageBitmap(activity.modeIcon);

        //The resize button uses inverted theme colors
        activity.areaSelector.setColor(themeTextColor);
        // The area selector inverts the theme pair: its fill is themeTextColor, and its border and
        // icon tint are themeColor. Swapping themeColor or themeTextColor therefore changes both
        // ends of this contrast.
        activity.areaSelector.setBorderColor(themeColor);
        // graphBitmap is tinted with themeColor, not themeTextColor, so the icon stands out
        // against the selector's themeTextColor fill.
        BitmapTinter.tint(activity.graphBitmap,themeColor);
        activity.areaSelector.setIcon(activity.graphBitmap);

        //The arrow buttons are set here
        activity.cursorUpButton.setColor(themeColor);
        // Each of the four arrow buttons takes three colors: a themeColor body, a themeTextColor
        // triangle and graphBackgroundColor through setGraphColor.
        activity.cursorUpButton.setTriangleColor(themeTextColor);
        activity.cursorUpButton.setGraphColor(graphBackgroundColor);
        activity.cursorDownButton.setColor(themeColor);
        activity.cursorDownButton.setTriangleColor(themeTextColor);
        activity.cursorDownButton.setGraphColor(graphBackgroundColor);
        activity.cursorRightButton.setColor(themeColor);
        activity.cursorRightButton.setTriangleColor(themeTextColor);
        activity.cursorRightButton.setGraphColor(graphBackgroundColor);
        activity.cursorLeftButton.setColor(themeColor);
        activity.cursorLeftButton.setTriangleColor(themeTextColor);
        activity.cursorLeftButton.setGraphColor(graphBackgroundColor);

        //This changes the status bar color
        if(Build.VERSION.SDK_INT >= 21){
            // API 21 guard, as on the other screens, before setting the status bar to themeColor.
            activity.getWindow().setStatusBarColor(themeColor);
        }

        //Passes the background color on to the activity
        activity.applyColors(graphBackgroundColor);
    }

    //This loads the names of the color schemes
    public void loadThemeNames() {
        // Public, so it can be called again to rebuild the names after the language changes. It
        // replaces themeNames with a new array rather than editing the old one.
        LanguageHelper tl = LanguageHelper.getInstance();
        // Twelve entries, each at the same index as its code in themeCodes. Example:
        // themeNames[10] labels code 7000000, and themeNames[11] labels 100000000. Adding a preset
        // means adding a name here and a code there at the same position.
        themeNames = new String[]{tl.getString(R.string.red_hl),
                tl.getString(R.string.blue_hl),
                tl.getString(R.string.purple_hl),
                tl.getString(R.string.green_hl),
                tl.getString(R.string.pink_hl),
                tl.getString(R.string.red),
                tl.getString(R.string.blue),
                tl.getString(R.string.purple),
                tl.getString(R.string.green),
                tl.getString(R.string.pink),
                tl.getString(R.string.dark),
                tl.getString(R.string.black_red)
        };
    }

/**
 * Shared by all four screens, and set in every case of every preset switch. It is saved under
 * "themeColor" plus the slot number by all four save methods, so one saved value serves every
 * screen.
 */
public int themeColor;
    //This is for any element that exists as an overlay on the theme color
    public int themeTextColor;
/**
 * screenColor, screenTextColor, cursorColor and keyDividerColor, together with
 * calcBackgroundColor, secFuncColor and screenOutlineColor, are set only by setEquationThemeColors
 * and loadEquationColors. Graph screens leave them as they were.
 */
public int screenColor;
public int screenTextColor;
public int cursorColor;
/**
 * Set by setEquationThemeColors for every preset but never read from or written to
 * SharedPreferences, so custom slots always get the preset value.
 */
public int keyDividerColor;

/**
 * Curve colors for the 2D graph screen only. They are kept apart from the complex set so that
 * switching between graph screens in one session does not mix their saved colors in memory.
 */
public int colorA;
public int colorB;
public int colorC;
public int colorD;
public int colorE;
/**
 * Shared by the complex-function and 3D screens. Whichever of load3DColors or loadFunctionZColors
 * ran last decides these values, and each screen's save writes them under its own keys.
 */
public int complexColorA;
public int complexColorB;
public int complexColorC;
public int complexColorD;
public int complexColorE;

/**
 * Background of the 2D graph view and its surrounding views. Highlight presets use the
 * standardBackground resource instead of a preset-specific color.
 */
public int graphBackgroundColor;
/**
 * Background for the complex-function and 3D screens, shared like the complex curve colors and
 * saved under a different key by each screen.
 */
public int graphBackgroundComplexColor;
    //Background of the calculator
public int calcBackgroundColor;
/**
 * Equation screen color used for the settings button text, the title text and the screen slider
 * background. It has no graph-screen counterpart.
 */
public int secFuncColor;

/**
 * On the 2D graph screen this color also serves as the text color for the top buttons, the title
 * and the drop-down entries, not just the drawn axes.
 */
public int graphAxesColor;
/**
 * The complex-screen counterpart of graphAxesColor. It also colors the answers divider and the
 * complex spacer on the complex-function screen.
 */
public int graphAxesComplexColor;
/**
 * Grid line color, used only by the 2D graph. It is restored from "graphLinesColor" plus the slot
 * number.
 */
public int graphLinesColor;
/**
 * Set together with screenTextColor by a chained assignment in every equation preset, and stored
 * separately under "screenOutline" for custom slots.
 */
public int screenOutlineColor;

//The menu and dialog colors shared by the highlight themes
private void setHighlightColors(Resources resources){
    // Shared by the highlight branches of all four setters. In the equation setter it serves codes
    // 0, 200, 400 and 600, while code 100 assigns the same fourteen fields inline. ResourcesCompat
    // with a null theme resolves each color from the resources alone.
    elementBackgroundColor = ResourcesCompat.getColor(resources, R.color.highlightElementBackground, null);
    elementTextColor = ResourcesCompat.getColor(resources, R.color.highlightElementText, null);
    elementSmallTextColor = ResourcesCompat.getColor(resources, R.color.highlightElementSmallText, null);
    plusMinusColor = ResourcesCompat.getColor(resources, R.color.highlightElementPlusMinus, null);
    menuDividerColor = ResourcesCompat.getColor(resources, R.color.highlightMenuDividers, null);
    toggleOffColor = ResourcesCompat.getColor(resources, R.color.highlightToggleOffColor, null);
    // Highlight presets use Color.LTGRAY, colored presets use Color.GRAY, and the code 100000000
    // preset uses Color.DKGRAY.
    fallbackGrayColor = Color.LTGRAY;
    dialogBackgroundColor = ResourcesCompat.getColor(resources, R.color.highlightDialogBackground, null);
    dialogTextColor = ResourcesCompat.getColor(resources, R.color.highlightDialogText, null);
    // Copies themeColor as it stands at the moment of the call, so every caller assigns themeColor
    // first. Any later change, such as a custom load, does not carry over into dialogCheckColor.
    dialogCheckColor = themeColor;
    dialogCheckTextColor = ResourcesCompat.getColor(resources, R.color.highlightDialogCheckText, null);
    dialogDividerColor = ResourcesCompat.getColor(resources, R.color.highlightDialogDivider, null);
    dialogLinkColor = ResourcesCompat.getColor(resources, R.color.highlightDialogLink, null);
    dialogLinkPressedColor = ResourcesCompat.getColor(resources, R.color.highlightDialogLinkPressed, null);
}

/**
 * Precondition: SettingsState.getInstance().colorScheme must be in 0 to 11, since it indexes
 * themeCodes directly and any other value throws before the switch. All twelve codes have a case.
 * The method writes only the equation fields and the fourteen menu and dialog fields, so 2D and
 * complex graph fields keep whatever earlier calls left.
 */
public void setEquationThemeColors(EquationEditActivity activity){
    //First we set the colors for each color scheme
    switch (themeCodes[SettingsState.getInstance().colorScheme]) {
        //Red highlight theme
        case 0:
            // Code 0. The red theme color is paired with white text, and the screen is white.
            // Unlike the other highlight presets, the cursor comes from red_cursor rather than
            // themeColor.
            themeColor = activity.getResources().getColor(R.color.red_theme);
            themeTextColor = activity.getResources().getColor(R.color.white);
            screenColor = activity.getResources().getColor(R.color.white);
            // The highlight themes take their screen text and outline color from
            // SettingsState.spareIntB, not from a resource.
            screenTextColor = SettingsState.spareIntB;
            // SettingsState.spareIntB supplies both the text and the outline, so in all five
            // highlight presets these two colors are the same value, whichever highlight is
            // chosen.
            screenOutlineColor = SettingsState.spareIntB;
            cursorColor = activity.getResources().getColor(R.color.red_cursor);
            // keyDividerColor for code 0 comes from the general keypadDivider resource, while
            // codes 100 to 600 read a divider resource named after their own color.
            keyDividerColor = activity.getResources().getColor(R.color.keypadDivider);
            // Called after themeColor is set, so dialogCheckColor becomes the red theme color for
            // this preset.
            setHighlightColors(activity.getResources());
            // Codes 0, 200, 400 and 600 share highlightCalcBackground, and code 100 reads
            // blueHlCalcBackground instead.
            calcBackgroundColor = ResourcesCompat.getColor(activity.getResources(), R.color.highlightCalcBackground, null);
            secFuncColor = ResourcesCompat.getColor(activity.getResources(), R.color.highlightSecFuncText, null);
            break;
        //Blue highlight theme
        case 100:
            // Code 100. It pairs blueTheme with blueThemeText and then assigns the fourteen menu
            // and dialog fields one by one, with the same values setHighlightColors would give.
            themeColor = activity.getResources().getColor(R.color.blueTheme);
            themeTextColor = activity.getResources().getColor(R.color.blueThemeText);
            //In the highlight themes the screen is white with the theme color being used on the cursor
            screenColor = activity.getResources().getColor(R.color.white);
            // Chained assignment: spareIntB goes into screenTextColor first and is then copied to
            // screenOutlineColor, so both end up equal.
            screenOutlineColor = screenTextColor = SettingsState.spareIntB;
            // In codes 100, 200, 400 and 600 the cursor is the theme color itself, so a custom
            // themeColor does not move the cursor unless cursorColor is also saved.
            cursorColor = themeColor;
            // Passing activity.getTheme() lets ResourcesCompat resolve a color resource that
            // depends on theme attributes. The menu colors below pass null instead.
            keyDividerColor = ResourcesCompat.getColor(activity.getResources(), R.color.blueKeyDivider, activity.getTheme());
            elementBackgroundColor = ResourcesCompat.getColor(activity.getResources(), R.color.highlightElementBackground, null);
            elementTextColor = ResourcesCompat.getColor(activity.getResources(), R.color.highlightElementText, null);
            elementSmallTextColor = ResourcesCompat.getColor(activity.getResources(), R.color.highlightElementSmallText, null);
            plusMinusColor = ResourcesCompat.getColor(activity.getResources(), R.color.highlightElementPlusMinus, null);
            menuDividerColor = ResourcesCompat.getColor(activity.getResources(), R.color.highlightMenuDividers, null);
            toggleOffColor = ResourcesCompat.getColor(activity.getResources(), R.color.highlightToggleOffColor, null);
            fallbackGrayColor = Color.LTGRAY;
            dialogBackgroundColor = ResourcesCompat.getColor(activity.getResources(), R.color.highlightDialogBackground, null);
            dialogTextColor = ResourcesCompat.getColor(activity.getResources(), R.color.highlightDialogText, null);
            // Set after themeColor above, so the check color follows this preset's blue.
            dialogCheckColor = themeColor;
            dialogCheckTextColor = ResourcesCompat.getColor(activity.getResources(), R.color.highlightDialogCheckText, null);
            dialogDividerColor = ResourcesCompat.getColor(activity.getResources(), R.color.highlightDialogDivider, null);
            dialogLinkColor = ResourcesCompat.getColor(activity.getResources(), R.color.highlightDialogLink, null);
            dialogLinkPressedColor = ResourcesCompat.getColor(activity.getResources(), R.color.highlightDialogLinkPressed, null);
            // The calculator background for code 100 comes from a resource of its own rather than
            // the shared highlightCalcBackground.
            calcBackgroundColor = ResourcesCompat.getColor(activity.getResources(), R.color.blueHlCalcBackground, null);
            secFuncColor = ResourcesCompat.getColor(activity.getResources(), R.color.highlightSecFuncText, null);
            break;
        //Purple highlight theme
        case 200:
            // Code 200. It takes the purple theme pair, a white screen, the spareIntB text and
            // outline colors, and the shared highlight menu colors.
            themeColor = activity.getResources().getColor(R.color.purpleTheme);
            themeTextColor = activity.getResources().getColor(R.color.purpleThemeText);
            screenColor = activity.getResources().getColor(R.color.white);
            screenOutlineColor = screenTextColor = SettingsState.spareIntB;
            cursorColor = themeColor;
            keyDividerColor = ResourcesCompat.getColor(activity.getResources(), R.color.purpleKeyDivider, activity.getTheme());
            setHighlightColors(activity.getResources());
            calcBackgroundColor = ResourcesCompat.getColor(activity.getResources(), R.color.highlightCalcBackground, null);
            secFuncColor = ResourcesCompat.getColor(activity.getResources(), R.color.highlightSecFuncText, null);
            break;
        //Green highlight theme
        case 400:
            // Code 400. It has the same layout as code 200, with green resources for the theme
            // pair and the key divider.
            themeColor = activity.getResources().getColor(R.color.greenTheme);
            themeTextColor = activity.getResources().getColor(R.color.greenThemeText);
            screenColor = activity.getResources().getColor(R.color.white);
            screenOutlineColor = screenTextColor = SettingsState.spareIntB;
            cursorColor = themeColor;
            keyDividerColor = ResourcesCompat.getColor(activity.getResources(), R.color.greenKeyDivider, activity.getTheme());
            setHighlightColors(activity.getResources());
            calcBackgroundColor = ResourcesCompat.getColor(activity.getResources(), R.color.highlightCalcBackground, null);
            secFuncColor = ResourcesCompat.getColor(activity.getResources(), R.color.highlightSecFuncText, null);
            break;
        //Pink highlight theme
        case 600:
            // Code 600. It has the same layout as codes 200 and 400, with pink resources.
            themeColor = activity.getResources().getColor(R.color.pinkTheme);
            themeTextColor = activity.getResources().getColor(R.color.pinkThemeText);
            screenColor = activity.getResources().getColor(R.color.white);
            screenOutlineColor = screenTextColor = SettingsState.spareIntB;
            cursorColor = themeColor;
            keyDividerColor = ResourcesCompat.getColor(activity.getResources(), R.color.pinkKeyDivider, activity.getTheme());
            setHighlightColors(activity.getResources());
            calcBackgroundColor = ResourcesCompat.getColor(activity.getResources(), R.color.highlightCalcBackground, null);
            secFuncColor = ResourcesCompat.getColor(activity.getResources(), R.color.highlightSecFuncText, null);
            break;
        // Code 1000000, the first full preset. Every field, including the screen, cursor, menu,
        // dialog, calculator background and secFuncColor, comes from a red-prefixed resource, and
        // nothing reads spareIntB.
        case 1000000:
            //The red color
            themeColor = activity.getResources().getColor(R.color.red_theme);
            //White to show up against the red background
            themeTextColor = activity.getResources().getColor(R.color.white);
            // Full presets give the screen its own color resource rather than white, and take the
            // cursor from a ScreenCursor resource rather than themeColor.
            screenColor = activity.getResources().getColor(R.color.redScreen);
            // The screen text and the outline share one resource through the chained assignment,
            // resolved with the activity's theme.
            screenOutlineColor = screenTextColor = ResourcesCompat.getColor(activity.getResources(), R.color.redScreenText, activity.getTheme());
            cursorColor = activity.getResources().getColor(R.color.redScreenCursor);
            keyDividerColor = activity.getResources().getColor( R.color.redKeyDivider);
            elementBackgroundColor = ResourcesCompat.getColor(activity.getResources(), R.color.redElementBackground, null);
            elementTextColor = ResourcesCompat.getColor(activity.getResources(), R.color.redElementText, null);
            elementSmallTextColor = ResourcesCompat.getColor(activity.getResources(), R.color.redElementSmallText, null);
            plusMinusColor = ResourcesCompat.getColor(activity.getResources(), R.color.redElementPlusMinus, null);
            menuDividerColor = ResourcesCompat.getColor(activity.getResources(), R.color.redMenuDividers, null);
            toggleOffColor = ResourcesCompat.getColor(activity.getResources(), R.color.redToggleOffColor, null);
            // Full presets other than code 100000000 use Color.GRAY here.
            fallbackGrayColor = Color.GRAY;
            dialogBackgroundColor = ResourcesCompat.getColor(activity.getResources(), R.color.redDialogBackground, null);
            dialogTextColor = ResourcesCompat.getColor(activity.getResources(), R.color.redDialogText, null);
            dialogCheckColor = ResourcesCompat.getColor(activity.getResources(), R.color.redDialogCheck, null);
            dialogCheckTextColor = ResourcesCompat.getColor(activity.getResources(), R.color.redDialogCheckText, null);
            dialogDividerColor = ResourcesCompat.getColor(activity.getResources(), R.color.redDialogDivider, null);
            dialogLinkColor = ResourcesCompat.getColor(activity.getResources(), R.color.redDialogLink, null);
            dialogLinkPressedColor = ResourcesCompat.getColor(activity.getResources(), R.color.redDialogLinkPressed, null);
            calcBackgroundColor = ResourcesCompat.getColor(activity.getResources(), R.color.redCalcBackground, null);
            secFuncColor = ResourcesCompat.getColor(activity.getResources(), R.color.redSecFuncText, null);
            break;
        // Code 2000000. It has the same fields as the red full preset, each from a blue-prefixed
        // resource, and reuses blueTheme and blueThemeText, which the blue highlight preset also
        // uses.
        case 2000000:
            themeColor = activity.getResources().getColor(R.color.blueTheme);
            themeTextColor = activity.getResources().getColor(R.color.blueThemeText);
            screenColor = activity.getResources().getColor(R.color.blueScreen);
            screenOutlineColor = screenTextColor = ResourcesCompat.getColor(activity.getResources(),  R.color.blueScreenText, activity.getTheme());
            cursorColor = ResourcesCompat.getColor(activity.getResources(),  R.color.blueScreenCursor, null);
            keyDividerColor = ResourcesCompat.getColor(activity.getResources(), R.color.blueKeyDivider, activity.getTheme());
            elementBackgroundColor = ResourcesCompat.getColor(activity.getResources(), R.color.blueElementBackground, null);
            elementTextColor = ResourcesCompat.getColor(activity.getResources(), R.color.blueElementText, null);
            elementSmallTextColor = ResourcesCompat.getColor(activity.getResources(), R.color.blueElementSmallText, null);
            plusMinusColor = ResourcesCompat.getColor(activity.getResources(), R.color.blueElementPlusMinus, null);
            menuDividerColor = ResourcesCompat.getColor(activity.getResources(), R.color.blueMenuDividers, null);
            toggleOffColor = ResourcesCompat.getColor(activity.getResources(), R.color.blueToggleOffColor, null);
            fallbackGrayColor = Color.GRAY;
            dialogBackgroundColor = ResourcesCompat.getColor(activity.getResources(), R.color.blueDialogBackground, null);
            dialogTextColor = ResourcesCompat.getColor(activity.getResources(), R.color.blueDialogText, null);
            dialogCheckColor = ResourcesCompat.getColor(activity.getResources(), R.color.blueDialogCheck, null);
            dialogCheckTextColor = ResourcesCompat.getColor(activity.getResources(), R.color.blueDialogCheckText, null);
            dialogDividerColor = ResourcesCompat.getColor(activity.getResources(), R.color.blueDialogDivider, null);
            dialogLinkColor = ResourcesCompat.getColor(activity.getResources(), R.color.blueDialogLink, null);
            dialogLinkPressedColor = ResourcesCompat.getColor(activity.getResources(), R.color.blueDialogLinkPressed, null);
            calcBackgroundColor = ResourcesCompat.getColor(activity.getResources(), R.color.blueCalcBackground, null);
            secFuncColor = ResourcesCompat.getColor(activity.getResources(), R.color.blueSecFuncText, null);
            break;
        // Code 3000000. It is the purple full preset, with every field taken from a
        // purple-prefixed resource.
        case 3000000:
            themeColor = activity.getResources().getColor(R.color.purpleTheme);
            themeTextColor = activity.getResources().getColor(R.color.purpleThemeText);
            screenColor = activity.getResources().getColor(R.color.purpleScreen);
            screenOutlineColor = screenTextColor = ResourcesCompat.getColor(activity.getResources(), R.color.purpleScreenText, activity.getTheme());
            cursorColor = ResourcesCompat.getColor(activity.getResources(),  R.color.purpleScreenCursor, null);
            keyDividerColor = ResourcesCompat.getColor(activity.getResources(), R.color.purpleKeyDivider, activity.getTheme());
            elementBackgroundColor = ResourcesCompat.getColor(activity.getResources(), R.color.purpleElementBackground, null);
            elementTextColor = ResourcesCompat.getColor(activity.getResources(), R.color.purpleElementText, null);
            elementSmallTextColor = ResourcesCompat.getColor(activity.getResources(), R.color.purpleElementSmallText, null);
            plusMinusColor = ResourcesCompat.getColor(activity.getResources(), R.color.purpleElementPlusMinus, null);
            menuDividerColor = ResourcesCompat.getColor(activity.getResources(), R.color.purpleMenuDividers, null);
            toggleOffColor = ResourcesCompat.getColor(activity.getResources(), R.color.purpleToggleOffColor, null);
            fallbackGrayColor = Color.GRAY;
            dialogBackgroundColor = ResourcesCompat.getColor(activity.getResources(), R.color.purpleDialogBackground, null);
            dialogTextColor = ResourcesCompat.getColor(activity.getResources(), R.color.purpleDialogText, null);
            dialogCheckColor = ResourcesCompat.getColor(activity.getResources(), R.color.purpleDialogCheck, null);
            dialogCheckTextColor = ResourcesCompat.getColor(activity.getResources(), R.color.purpleDialogCheckText, null);
            dialogDividerColor = ResourcesCompat.getColor(activity.getResources(), R.color.purpleDialogDivider, null);
            dialogLinkColor = ResourcesCompat.getColor(activity.getResources(), R.color.purpleDialogLink, null);
            dialogLinkPressedColor = ResourcesCompat.getColor(activity.getResources(), R.color.purpleDialogLinkPressed, null);
            calcBackgroundColor = ResourcesCompat.getColor(activity.getResources(), R.color.purpleCalcBackground, null);
            secFuncColor = ResourcesCompat.getColor(activity.getResources(), R.color.purpleSecFuncText, null);
            break;
        // Code 4000000. It is the green full preset, with the same field list and green resources.
        case 4000000:
            themeColor = activity.getResources().getColor(R.color.greenTheme);
            themeTextColor = activity.getResources().getColor(R.color.greenThemeText);
            screenColor = activity.getResources().getColor(R.color.greenScreen);
            screenOutlineColor = screenTextColor = ResourcesCompat.getColor(activity.getResources(), R.color.greenScreenText, activity.getTheme());
            cursorColor = ResourcesCompat.getColor(activity.getResources(),  R.color.greenScreenCursor, null);
            keyDividerColor = ResourcesCompat.getColor(activity.getResources(), R.color.greenKeyDivider, activity.getTheme());
            elementBackgroundColor = ResourcesCompat.getColor(activity.getResources(), R.color.greenElementBackground, null);
            elementTextColor = ResourcesCompat.getColor(activity.getResources(), R.color.greenElementText, null);
            elementSmallTextColor = ResourcesCompat.getColor(activity.getResources(), R.color.greenElementSmallText, null);
            plusMinusColor = ResourcesCompat.getColor(activity.getResources(), R.color.greenElementPlusMinus, null);
            menuDividerColor = ResourcesCompat.getColor(activity.getResources(), R.color.greenMenuDividers, null);
            toggleOffColor = ResourcesCompat.getColor(activity.getResources(), R.color.greenToggleOffColor, null);
            fallbackGrayColor = Color.GRAY;
            dialogBackgroundColor = ResourcesCompat.getColor(activity.getResources(), R.color.greenDialogBackground, null);
            dialogTextColor = ResourcesCompat.getColor(activity.getResources(), R.color.greenDialogText, null);
            dialogCheckColor = ResourcesCompat.getColor(activity.getResources(), R.color.greenDialogCheck, null);
            dialogCheckTextColor = ResourcesCompat.getColor(activity.getResources(), R.color.greenDialogCheckText, null);
            dialogDividerColor = ResourcesCompat.getColor(activity.getResources(), R.color.greenDialogDivider, null);
            dialogLinkColor = ResourcesCompat.getColor(activity.getResources(), R.color.greenDialogLink, null);
            dialogLinkPressedColor = ResourcesCompat.getColor(activity.getResources(), R.color.greenDialogLinkPressed, null);
            calcBackgroundColor = ResourcesCompat.getColor(activity.getResources(), R.color.greenCalcBackground, null);
            secFuncColor = ResourcesCompat.getColor(activity.getResources(), R.color.greenSecFuncText, null);
            break;
        // Code 6000000. It is the pink full preset, with the same field list and pink resources.
        case 6000000:
            themeColor = activity.getResources().getColor(R.color.pinkTheme);
            themeTextColor = activity.getResources().getColor(R.color.pinkThemeText);
            screenColor = activity.getResources().getColor(R.color.pinkScreen);
            screenOutlineColor = screenTextColor = ResourcesCompat.getColor(activity.getResources(), R.color.pinkScreenText, activity.getTheme());
            cursorColor = ResourcesCompat.getColor(activity.getResources(),  R.color.pinkScreenCursor, null);
            keyDividerColor = ResourcesCompat.getColor(activity.getResources(), R.color.pinkKeyDivider, activity.getTheme());
            elementBackgroundColor = ResourcesCompat.getColor(activity.getResources(), R.color.pinkElementBackground, null);
            elementTextColor = ResourcesCompat.getColor(activity.getResources(), R.color.pinkElementText, null);
            elementSmallTextColor = ResourcesCompat.getColor(activity.getResources(), R.color.pinkElementSmallText, null);
            plusMinusColor = ResourcesCompat.getColor(activity.getResources(), R.color.pinkElementPlusMinus, null);
            menuDividerColor = ResourcesCompat.getColor(activity.getResources(), R.color.pinkMenuDividers, null);
            toggleOffColor = ResourcesCompat.getColor(activity.getResources(), R.color.pinkToggleOffColor, null);
            fallbackGrayColor = Color.GRAY;
            dialogBackgroundColor = ResourcesCompat.getColor(activity.getResources(), R.color.pinkDialogBackground, null);
            dialogTextColor = ResourcesCompat.getColor(activity.getResources(), R.color.pinkDialogText, null);
            dialogCheckColor = ResourcesCompat.getColor(activity.getResources(), R.color.pinkDialogCheck, null);
            dialogCheckTextColor = ResourcesCompat.getColor(activity.getResources(), R.color.pinkDialogCheckText, null);
            dialogDividerColor = ResourcesCompat.getColor(activity.getResources(), R.color.pinkDialogDivider, null);
            dialogLinkColor = ResourcesCompat.getColor(activity.getResources(), R.color.pinkDialogLink, null);
            dialogLinkPressedColor = ResourcesCompat.getColor(activity.getResources(), R.color.pinkDialogLinkPressed, null);
            calcBackgroundColor = ResourcesCompat.getColor(activity.getResources(), R.color.pinkCalcBackground, null);
            secFuncColor = ResourcesCompat.getColor(activity.getResources(), R.color.pinkSecFuncText, null);
            break;
        // Code 7000000, paired with the dark name in themeNames. Every field is read from a
        // dark-prefixed resource.
        case 7000000:
            themeColor = activity.getResources().getColor(R.color.darkTheme);
            themeTextColor = activity.getResources().getColor(R.color.darkThemeText);
            screenColor = activity.getResources().getColor(R.color.darkScreen);
            screenOutlineColor = screenTextColor = ResourcesCompat.getColor(activity.getResources(),  R.color.darkScreenText, activity.getTheme());
            cursorColor = ResourcesCompat.getColor(activity.getResources(),  R.color.darkScreenCursor, null);
            keyDividerColor = ResourcesCompat.getColor(activity.getResources(), R.color.darkKeyDivider, activity.getTheme());
            elementBackgroundColor = ResourcesCompat.getColor(activity.getResources(), R.color.darkElementBackground, null);
            elementTextColor = ResourcesCompat.getColor(activity.getResources(), R.color.darkElementText, null);
            elementSmallTextColor = ResourcesCompat.getColor(activity.getResources(), R.color.darkElementSmallText, null);
            plusMinusColor = ResourcesCompat.getColor(activity.getResources(), R.color.darkElementPlusMinus, null);
            menuDividerColor = ResourcesCompat.getColor(activity.getResources(), R.color.darkMenuDividers, null);
            toggleOffColor = ResourcesCompat.getColor(activity.getResources(), R.color.darkToggleOffColor, null);
            fallbackGrayColor = Color.GRAY;
            dialogBackgroundColor = ResourcesCompat.getColor(activity.getResources(), R.color.darkDialogBackground, null);
            dialogTextColor = ResourcesCompat.getColor(activity.getResources(), R.color.darkDialogText, null);
            dialogCheckColor = ResourcesCompat.getColor(activity.getResources(), R.color.darkDialogCheck, null);
            dialogCheckTextColor = ResourcesCompat.getColor(activity.getResources(), R.color.darkDialogCheckText, null);
            dialogDividerColor = ResourcesCompat.getColor(activity.getResources(), R.color.darkDialogDivider, null);
            dialogLinkColor = ResourcesCompat.getColor(activity.getResources(), R.color.darkDialogLink, null);
            dialogLinkPressedColor = ResourcesCompat.getColor(activity.getResources(), R.color.darkDialogLinkPressed, null);
            calcBackgroundColor = ResourcesCompat.getColor(activity.getResources(), R.color.darkCalcBackground, null);
            secFuncColor = ResourcesCompat.getColor(activity.getResources(), R.color.darkSecFuncText, null);
            break;
        // Code 100000000, the last entry in themeCodes. Every field comes from a black-prefixed
        // resource.
        case 100000000:
            themeColor = activity.getResources().getColor(R.color.blackTheme);
            themeTextColor = activity.getResources().getColor(R.color.blackThemeText);
            screenColor = activity.getResources().getColor(R.color.blackScreen);
            screenOutlineColor = screenTextColor = ResourcesCompat.getColor(activity.getResources(), R.color.blackScreenText, activity.getTheme());
            cursorColor = ResourcesCompat.getColor(activity.getResources(),  R.color.blackScreenCursor, null);
            keyDividerColor = ResourcesCompat.getColor(activity.getResources(), R.color.blackKeyDivider, activity.getTheme());
            elementBackgroundColor = ResourcesCompat.getColor(activity.getResources(), R.color.blackElementBackground, null);
            elementTextColor = ResourcesCompat.getColor(activity.getResources(), R.color.blackElementText, null);
            elementSmallTextColor = ResourcesCompat.getColor(activity.getResources(), R.color.blackElementSmallText, null);
            plusMinusColor = ResourcesCompat.getColor(activity.getResources(), R.color.blackElementPlusMinus, null);
            menuDividerColor = ResourcesCompat.getColor(activity.getResources(), R.color.blackMenuDividers, null);
            toggleOffColor = ResourcesCompat.getColor(activity.getResources(), R.color.blackToggleOffColor, null);
            // The only preset that uses Color.DKGRAY for fallbackGrayColor.
            fallbackGrayColor = Color.DKGRAY;
            dialogBackgroundColor = ResourcesCompat.getColor(activity.getResources(), R.color.blackDialogBackground, null);
            dialogTextColor = ResourcesCompat.getColor(activity.getResources(), R.color.blackDialogText, null);
            dialogCheckColor = ResourcesCompat.getColor(activity.getResources(), R.color.blackDialogCheck, null);
            dialogCheckTextColor = ResourcesCompat.getColor(activity.getResources(), R.color.blackDialogCheckText, null);
            dialogDividerColor = ResourcesCompat.getColor(activity.getResources(), R.color.blackDialogDivider, null);
            dialogLinkColor = ResourcesCompat.getColor(activity.getResources(), R.color.blackDialogLink, null);
            dialogLinkPressedColor = ResourcesCompat.getColor(activity.getResources(), R.color.blackDialogLinkPressed, null);
            calcBackgroundColor = ResourcesCompat.getColor(activity.getResources(), R.color.blackCalcBackground, null);
            secFuncColor = ResourcesCompat.getColor(activity.getResources(), R.color.blackSecFuncText, null);
            break;
    }
}
/**
 * Works in two stages. The switch sets themeColor and themeTextColor for every code, and for the
 * seven full presets it also sets all menu, dialog and complex graph fields. The five highlight
 * codes only raise highlightTheme, and the block after the switch fills in their remaining fields
 * with one shared set.
 */
public void setFunctionZThemeColors(FunctionZActivity activity){
    //We load a set of colors for the complex function mode
    boolean highlightTheme = false;
    // Same precondition as the equation setter: colorScheme must be a valid index into themeCodes,
    // or an ArrayIndexOutOfBoundsException is thrown here.
    switch (themeCodes[SettingsState.getInstance().colorScheme]) {
        //Highlight themes
        case 0:
            // Highlight codes set only the theme pair here. Menu, dialog and graph colors for
            // these codes are filled in after the switch.
            themeColor = activity.getResources().getColor(R.color.red_theme);
            themeTextColor = activity.getResources().getColor(R.color.white);
            highlightTheme = true;
            break;
        case 100:
            themeColor = activity.getResources().getColor(R.color.blueTheme);
            themeTextColor = activity.getResources().getColor(R.color.blueThemeText);
            highlightTheme = true;
            break;
        case 200:
            themeColor = activity.getResources().getColor(R.color.purpleTheme);
            themeTextColor = activity.getResources().getColor(R.color.purpleThemeText);
            highlightTheme = true;
            break;
        case 400:
            themeColor = activity.getResources().getColor(R.color.greenTheme);
            themeTextColor = activity.getResources().getColor(R.color.greenThemeText);
            highlightTheme = true;
            break;
        case 600:
            themeColor = activity.getResources().getColor(R.color.pinkTheme);
            themeTextColor = activity.getResources().getColor(R.color.pinkThemeText);
            highlightTheme = true;
            break;
        // Code 1000000 sets all fourteen menu and dialog fields, the five complex curve colors,
        // and a red-prefixed graph background and axes color.
        case 1000000:
            //The red color
            themeColor = activity.getResources().getColor(R.color.red_theme);
            //White to show up against the red background
            themeTextColor = activity.getResources().getColor(R.color.white);
            elementBackgroundColor = ResourcesCompat.getColor(activity.getResources(), R.color.redElementBackground, null);
            elementTextColor = ResourcesCompat.getColor(activity.getResources(), R.color.redElementText, null);
            elementSmallTextColor = ResourcesCompat.getColor(activity.getResources(), R.color.redElementSmallText, null);
            plusMinusColor = ResourcesCompat.getColor(activity.getResources(), R.color.redElementPlusMinus, null);
            menuDividerColor = ResourcesCompat.getColor(activity.getResources(), R.color.redMenuDividers, null);
            toggleOffColor = ResourcesCompat.getColor(activity.getResources(), R.color.redToggleOffColor, null);
            fallbackGrayColor = Color.GRAY;
            dialogBackgroundColor = ResourcesCompat.getColor(activity.getResources(), R.color.redDialogBackground, null);
            dialogTextColor = ResourcesCompat.getColor(activity.getResources(), R.color.redDialogText, null);
            dialogCheckColor = ResourcesCompat.getColor(activity.getResources(), R.color.redDialogCheck, null);
            dialogCheckTextColor = ResourcesCompat.getColor(activity.getResources(), R.color.redDialogCheckText, null);
            dialogDividerColor = ResourcesCompat.getColor(activity.getResources(), R.color.redDialogDivider, null);
            dialogLinkColor = ResourcesCompat.getColor(activity.getResources(), R.color.redDialogLink, null);
            dialogLinkPressedColor = ResourcesCompat.getColor(activity.getResources(), R.color.redDialogLinkPressed, null);
            // Every preset uses the same graph3D resources for complexColorA to complexColorD.
            // Only complexColorE varies: graph3DCyan for red, green, dark, black and highlight,
            // and graph3DYellow for blue, purple and pink.
            complexColorA = ResourcesCompat.getColor(activity.getResources(), R.color.graph3DBlue, null);
            complexColorB = ResourcesCompat.getColor(activity.getResources(), R.color.graph3DRed, null);
            complexColorC = ResourcesCompat.getColor(activity.getResources(), R.color.graph3DGreen, null);
            complexColorD = ResourcesCompat.getColor(activity.getResources(), R.color.graph3DMagenta, null);
            complexColorE = ResourcesCompat.getColor(activity.getResources(), R.color.graph3DCyan, null);
            // The complex graph background and axes come from the same red resources that
            // setGraphThemeColors uses for the 2D graph in this preset.
            graphBackgroundComplexColor = ResourcesCompat.getColor(activity.getResources(), R.color.redGraphBackground, null);
            graphAxesComplexColor = ResourcesCompat.getColor(activity.getResources(), R.color.redAxesColor, null);
            break;
        // Code 2000000. It uses blue menu and dialog colors, blue graph background and axes, and
        // graph3DYellow for complexColorE.
        case 2000000:
            themeColor = activity.getResources().getColor(R.color.blueTheme);
            themeTextColor = activity.getResources().getColor(R.color.blueThemeText);
            elementBackgroundColor = ResourcesCompat.getColor(activity.getResources(), R.color.blueElementBackground, null);
            elementTextColor = ResourcesCompat.getColor(activity.getResources(), R.color.blueElementText, null);
            elementSmallTextColor = ResourcesCompat.getColor(activity.getResources(), R.color.blueElementSmallText, null);
            plusMinusColor = ResourcesCompat.getColor(activity.getResources(), R.color.blueElementPlusMinus, null);
            menuDividerColor = ResourcesCompat.getColor(activity.getResources(), R.color.blueMenuDividers, null);
            toggleOffColor = ResourcesCompat.getColor(activity.getResources(), R.color.blueToggleOffColor, null);
            fallbackGrayColor = Color.GRAY;
            dialogBackgroundColor = ResourcesCompat.getColor(activity.getResources(), R.color.blueDialogBackground, null);
            dialogTextColor = ResourcesCompat.getColor(activity.getResources(), R.color.blueDialogText, null);
            dialogCheckColor = ResourcesCompat.getColor(activity.getResources(), R.color.blueDialogCheck, null);
            dialogCheckTextColor = ResourcesCompat.getColor(activity.getResources(), R.color.blueDialogCheckText, null);
            dialogDividerColor = ResourcesCompat.getColor(activity.getResources(), R.color.blueDialogDivider, null);
            dialogLinkColor = ResourcesCompat.getColor(activity.getResources(), R.color.blueDialogLink, null);
            dialogLinkPressedColor = ResourcesCompat.getColor(activity.getResources(), R.color.blueDialogLinkPressed, null);
            complexColorA = ResourcesCompat.getColor(activity.getResources(), R.color.graph3DBlue, null);
            complexColorB = ResourcesCompat.getColor(activity.getResources(), R.color.graph3DRed, null);
            complexColorC = ResourcesCompat.getColor(activity.getResources(), R.color.graph3DGreen, null);
            complexColorD = ResourcesCompat.getColor(activity.getResources(), R.color.graph3DMagenta, null);
            complexColorE = ResourcesCompat.getColor(activity.getResources(), R.color.graph3DYellow, null);
            graphBackgroundComplexColor = ResourcesCompat.getColor(activity.getResources(), R.color.blueGraphBackground, null);
            graphAxesComplexColor = ResourcesCompat.getColor(activity.getResources(), R.color.blueAxesColor, null);
            break;
        // Code 3000000. It uses purple menu and dialog colors and purple graph resources, and
        // complexColorE is graph3DYellow.
        case 3000000:
            themeColor = activity.getResources().getColor(R.color.purpleTheme);
            themeTextColor = activity.getResources().getColor(R.color.purpleThemeText);
            elementBackgroundColor = ResourcesCompat.getColor(activity.getResources(), R.color.purpleElementBackground, null);
            elementTextColor = ResourcesCompat.getColor(activity.getResources(), R.color.purpleElementText, null);
            elementSmallTextColor = ResourcesCompat.getColor(activity.getResources(), R.color.purpleElementSmallText, null);
            plusMinusColor = ResourcesCompat.getColor(activity.getResources(), R.color.purpleElementPlusMinus, null);
            menuDividerColor = ResourcesCompat.getColor(activity.getResources(), R.color.purpleMenuDividers, null);
            toggleOffColor = ResourcesCompat.getColor(activity.getResources(), R.color.purpleToggleOffColor, null);
            fallbackGrayColor = Color.GRAY;
            dialogBackgroundColor = ResourcesCompat.getColor(activity.getResources(), R.color.purpleDialogBackground, null);
            dialogTextColor = ResourcesCompat.getColor(activity.getResources(), R.color.purpleDialogText, null);
            dialogCheckColor = ResourcesCompat.getColor(activity.getResources(), R.color.purpleDialogCheck, null);
            dialogCheckTextColor = ResourcesCompat.getColor(activity.getResources(), R.color.purpleDialogCheckText, null);
            dialogDividerColor = ResourcesCompat.getColor(activity.getResources(), R.color.purpleDialogDivider, null);
            dialogLinkColor = ResourcesCompat.getColor(activity.getResources(), R.color.purpleDialogLink, null);
            dialogLinkPressedColor = ResourcesCompat.getColor(activity.getResources(), R.color.purpleDialogLinkPressed, null);
            complexColorA = ResourcesCompat.getColor(activity.getResources(), R.color.graph3DBlue, null);
            complexColorB = ResourcesCompat.getColor(activity.getResources(), R.color.graph3DRed, null);
            complexColorC = ResourcesCompat.getColor(activity.getResources(), R.color.graph3DGreen, null);
            complexColorD = ResourcesCompat.getColor(activity.getResources(), R.color.graph3DMagenta, null);
            complexColorE = ResourcesCompat.getColor(activity.getResources(), R.color.graph3DYellow, null);
            graphBackgroundComplexColor = ResourcesCompat.getColor(activity.getResources(), R.color.purpleGraphBackground, null);
            graphAxesComplexColor = ResourcesCompat.getColor(activity.getResources(), R.color.purpleAxesColor, null);
            break;
        // Code 4000000. It uses green resources throughout, and complexColorE is graph3DCyan.
        case 4000000:
            themeColor = activity.getResources().getColor(R.color.greenTheme);
            themeTextColor = activity.getResources().getColor(R.color.greenThemeText);
            elementBackgroundColor = ResourcesCompat.getColor(activity.getResources(), R.color.greenElementBackground, null);
            elementTextColor = ResourcesCompat.getColor(activity.getResources(), R.color.greenElementText, null);
            elementSmallTextColor = ResourcesCompat.getColor(activity.getResources(), R.color.greenElementSmallText, null);
            plusMinusColor = ResourcesCompat.getColor(activity.getResources(), R.color.greenElementPlusMinus, null);
            menuDividerColor = ResourcesCompat.getColor(activity.getResources(), R.color.greenMenuDividers, null);
            toggleOffColor = ResourcesCompat.getColor(activity.getResources(), R.color.greenToggleOffColor, null);
            fallbackGrayColor = Color.GRAY;
            dialogBackgroundColor = ResourcesCompat.getColor(activity.getResources(), R.color.greenDialogBackground, null);
            dialogTextColor = ResourcesCompat.getColor(activity.getResources(), R.color.greenDialogText, null);
            dialogCheckColor = ResourcesCompat.getColor(activity.getResources(), R.color.greenDialogCheck, null);
            dialogCheckTextColor = ResourcesCompat.getColor(activity.getResources(), R.color.greenDialogCheckText, null);
            dialogDividerColor = ResourcesCompat.getColor(activity.getResources(), R.color.greenDialogDivider, null);
            dialogLinkColor = ResourcesCompat.getColor(activity.getResources(), R.color.greenDialogLink, null);
            dialogLinkPressedColor = ResourcesCompat.getColor(activity.getResources(), R.color.greenDialogLinkPressed, null);
            complexColorA = ResourcesCompat.getColor(activity.getResources(), R.color.graph3DBlue, null);
            complexColorB = ResourcesCompat.getColor(activity.getResources(), R.color.graph3DRed, null);
            complexColorC = ResourcesCompat.getColor(activity.getResources(), R.color.graph3DGreen, null);
            complexColorD = ResourcesCompat.getColor(activity.getResources(), R.color.graph3DMagenta, null);
            complexColorE = ResourcesCompat.getColor(activity.getResources(), R.color.graph3DCyan, null);
            graphBackgroundComplexColor = ResourcesCompat.getColor(activity.getResources(), R.color.greenGraphBackground, null);
            graphAxesComplexColor = ResourcesCompat.getColor(activity.getResources(), R.color.greenAxesColor, null);
            break;
        // Code 6000000. It uses pink resources, and complexColorE is graph3DYellow.
        case 6000000:
            themeColor = activity.getResources().getColor(R.color.pinkTheme);
            themeTextColor = activity.getResources().getColor(R.color.pinkThemeText);
            elementBackgroundColor = ResourcesCompat.getColor(activity.getResources(), R.color.pinkElementBackground, null);
            elementTextColor = ResourcesCompat.getColor(activity.getResources(), R.color.pinkElementText, null);
            elementSmallTextColor = ResourcesCompat.getColor(activity.getResources(), R.color.pinkElementSmallText, null);
            plusMinusColor = ResourcesCompat.getColor(activity.getResources(), R.color.pinkElementPlusMinus, null);
            menuDividerColor = ResourcesCompat.getColor(activity.getResources(), R.color.pinkMenuDividers, null);
            toggleOffColor = ResourcesCompat.getColor(activity.getResources(), R.color.pinkToggleOffColor, null);
            fallbackGrayColor = Color.GRAY;
            dialogBackgroundColor = ResourcesCompat.getColor(activity.getResources(), R.color.pinkDialogBackground, null);
            dialogTextColor = ResourcesCompat.getColor(activity.getResources(), R.color.pinkDialogText, null);
            dialogCheckColor = ResourcesCompat.getColor(activity.getResources(), R.color.pinkDialogCheck, null);
            dialogCheckTextColor = ResourcesCompat.getColor(activity.getResources(), R.color.pinkDialogCheckText, null);
            dialogDividerColor = ResourcesCompat.getColor(activity.getResources(), R.color.pinkDialogDivider, null);
            dialogLinkColor = ResourcesCompat.getColor(activity.getResources(), R.color.pinkDialogLink, null);
            dialogLinkPressedColor = ResourcesCompat.getColor(activity.getResources(), R.color.pinkDialogLinkPressed, null);
            complexColorA = ResourcesCompat.getColor(activity.getResources(), R.color.graph3DBlue, null);
            complexColorB = ResourcesCompat.getColor(activity.getResources(), R.color.graph3DRed, null);
            complexColorC = ResourcesCompat.getColor(activity.getResources(), R.color.graph3DGreen, null);
            complexColorD = ResourcesCompat.getColor(activity.getResources(), R.color.graph3DMagenta, null);
            complexColorE = ResourcesCompat.getColor(activity.getResources(), R.color.graph3DYellow, null);
            graphBackgroundComplexColor = ResourcesCompat.getColor(activity.getResources(), R.color.pinkGraphBackground, null);
            graphAxesComplexColor = ResourcesCompat.getColor(activity.getResources(), R.color.pinkAxesColor, null);
            break;
        // Code 7000000. It uses dark resources, and complexColorE is graph3DCyan.
        case 7000000:
            themeColor = activity.getResources().getColor(R.color.darkTheme);
            themeTextColor = activity.getResources().getColor(R.color.darkThemeText);
            elementBackgroundColor = ResourcesCompat.getColor(activity.getResources(), R.color.darkElementBackground, null);
            elementTextColor = ResourcesCompat.getColor(activity.getResources(), R.color.darkElementText, null);
            elementSmallTextColor = ResourcesCompat.getColor(activity.getResources(), R.color.darkElementSmallText, null);
            plusMinusColor = ResourcesCompat.getColor(activity.getResources(), R.color.darkElementPlusMinus, null);
            menuDividerColor = ResourcesCompat.getColor(activity.getResources(), R.color.darkMenuDividers, null);
            toggleOffColor = ResourcesCompat.getColor(activity.getResources(), R.color.darkToggleOffColor, null);
            fallbackGrayColor = Color.GRAY;
            dialogBackgroundColor = ResourcesCompat.getColor(activity.getResources(), R.color.darkDialogBackground, null);
            dialogTextColor = ResourcesCompat.getColor(activity.getResources(), R.color.darkDialogText, null);
            dialogCheckColor = ResourcesCompat.getColor(activity.getResources(), R.color.darkDialogCheck, null);
            dialogCheckTextColor = ResourcesCompat.getColor(activity.getResources(), R.color.darkDialogCheckText, null);
            dialogDividerColor = ResourcesCompat.getColor(activity.getResources(), R.color.darkDialogDivider, null);
            dialogLinkColor = ResourcesCompat.getColor(activity.getResources(), R.color.darkDialogLink, null);
            dialogLinkPressedColor = ResourcesCompat.getColor(activity.getResources(), R.color.darkDialogLinkPressed, null);
            complexColorA = ResourcesCompat.getColor(activity.getResources(), R.color.graph3DBlue, null);
            complexColorB = ResourcesCompat.getColor(activity.getResources(), R.color.graph3DRed, null);
            complexColorC = ResourcesCompat.getColor(activity.getResources(), R.color.graph3DGreen, null);
            complexColorD = ResourcesCompat.getColor(activity.getResources(), R.color.graph3DMagenta, null);
            complexColorE = ResourcesCompat.getColor(activity.getResources(), R.color.graph3DCyan, null);
            graphBackgroundComplexColor = ResourcesCompat.getColor(activity.getResources(), R.color.darkGraphBackground, null);
            graphAxesComplexColor = ResourcesCompat.getColor(activity.getResources(), R.color.darkAxesColor, null);
            break;
        // Code 100000000. It uses black resources, Color.DKGRAY for fallbackGrayColor, and
        // graph3DCyan for complexColorE.
        case 100000000:
            themeColor = activity.getResources().getColor(R.color.blackTheme);
            themeTextColor = activity.getResources().getColor(R.color.blackThemeText);
            elementBackgroundColor = ResourcesCompat.getColor(activity.getResources(), R.color.blackElementBackground, null);
            elementTextColor = ResourcesCompat.getColor(activity.getResources(), R.color.blackElementText, null);
            elementSmallTextColor = ResourcesCompat.getColor(activity.getResources(), R.color.blackElementSmallText, null);
            plusMinusColor = ResourcesCompat.getColor(activity.getResources(), R.color.blackElementPlusMinus, null);
            menuDividerColor = ResourcesCompat.getColor(activity.getResources(), R.color.blackMenuDividers, null);
            toggleOffColor = ResourcesCompat.getColor(activity.getResources(), R.color.blackToggleOffColor, null);
            fallbackGrayColor = Color.DKGRAY;
            dialogBackgroundColor = ResourcesCompat.getColor(activity.getResources(), R.color.blackDialogBackground, null);
            dialogTextColor = ResourcesCompat.getColor(activity.getResources(), R.color.blackDialogText, null);
            dialogCheckColor = ResourcesCompat.getColor(activity.getResources(), R.color.blackDialogCheck, null);
            dialogCheckTextColor = ResourcesCompat.getColor(activity.getResources(), R.color.blackDialogCheckText, null);
            dialogDividerColor = ResourcesCompat.getColor(activity.getResources(), R.color.blackDialogDivider, null);
            dialogLinkColor = ResourcesCompat.getColor(activity.getResources(), R.color.blackDialogLink, null);
            dialogLinkPressedColor = ResourcesCompat.getColor(activity.getResources(), R.color.blackDialogLinkPressed, null);
            complexColorA = ResourcesCompat.getColor(activity.getResources(), R.color.graph3DBlue, null);
            complexColorB = ResourcesCompat.getColor(activity.getResources(), R.color.graph3DRed, null);
            complexColorC = ResourcesCompat.getColor(activity.getResources(), R.color.graph3DGreen, null);
            complexColorD = ResourcesCompat.getColor(activity.getResources(), R.color.graph3DMagenta, null);
            complexColorE = ResourcesCompat.getColor(activity.getResources(), R.color.graph3DCyan, null);
            graphBackgroundComplexColor = ResourcesCompat.getColor(activity.getResources(), R.color.blackGraphBackground, null);
            graphAxesComplexColor = ResourcesCompat.getColor(activity.getResources(), R.color.blackAxesColor, null);
            break;
    }
    // Runs only for codes 0 to 600. It must come after the switch because setHighlightColors
    // copies themeColor into dialogCheckColor, and themeColor is only set inside the switch.
    if(highlightTheme){
        //The highlight themes share the menu colors and use a standard graph look
        setHighlightColors(activity.getResources());
        // All five highlight presets share one complex palette, so the choice of highlight affects
        // only the theme pair and dialogCheckColor on this screen.
        complexColorA = ResourcesCompat.getColor(activity.getResources(), R.color.graph3DBlue, null);
        complexColorB = ResourcesCompat.getColor(activity.getResources(), R.color.graph3DRed, null);
        complexColorC = ResourcesCompat.getColor(activity.getResources(), R.color.graph3DGreen, null);
        complexColorD = ResourcesCompat.getColor(activity.getResources(), R.color.graph3DMagenta, null);
        complexColorE = ResourcesCompat.getColor(activity.getResources(), R.color.graph3DCyan, null);
        // Highlight presets draw the complex graph on the standardBackground resource with black
        // axes, whichever highlight color is chosen.
        graphBackgroundComplexColor = activity.getResources().getColor(R.color.standardBackground);
        graphAxesComplexColor = Color.BLACK;
    }
}
/**
 * Same preset table and same target fields as setFunctionZThemeColors, so the two setters leave
 * identical values for a given code. The graph background and axes are read with
 * Resources.getColor rather than ResourcesCompat, from the same resources.
 */
public void set3DThemeColors(Graph3DActivity activity){
    //We load a set of colors for the 3D equation mode
    boolean highlightTheme = false;
    // colorScheme must be within themeCodes, or this index throws before any field changes.
    switch (themeCodes[SettingsState.getInstance().colorScheme]) {
        //Highlight themes
        case 0:
            // Highlight codes again set only the theme pair and raise highlightTheme. The shared
            // block after the switch supplies the rest.
            themeColor = activity.getResources().getColor(R.color.red_theme);
            themeTextColor = activity.getResources().getColor(R.color.white);
            highlightTheme = true;
            break;
        case 100:
            themeColor = activity.getResources().getColor(R.color.blueTheme);
            themeTextColor = activity.getResources().getColor(R.color.blueThemeText);
            highlightTheme = true;
            break;
        case 200:
            themeColor = activity.getResources().getColor(R.color.purpleTheme);
            themeTextColor = activity.getResources().getColor(R.color.purpleThemeText);
            highlightTheme = true;
            break;
        case 400:
            themeColor = activity.getResources().getColor(R.color.greenTheme);
            themeTextColor = activity.getResources().getColor(R.color.greenThemeText);
            highlightTheme = true;
            break;
        case 600:
            themeColor = activity.getResources().getColor(R.color.pinkTheme);
            themeTextColor = activity.getResources().getColor(R.color.pinkThemeText);
            highlightTheme = true;
            break;
        // Code 1000000. It sets the full red menu and dialog colors, the graph3D curve palette
        // with cyan for E, and the red graph background and axes.
        case 1000000:
            //The red color
            themeColor = activity.getResources().getColor(R.color.red_theme);
            //White to show up against the red background
            themeTextColor = activity.getResources().getColor(R.color.white);
            elementBackgroundColor = ResourcesCompat.getColor(activity.getResources(), R.color.redElementBackground, null);
            elementTextColor = ResourcesCompat.getColor(activity.getResources(), R.color.redElementText, null);
            elementSmallTextColor = ResourcesCompat.getColor(activity.getResources(), R.color.redElementSmallText, null);
            plusMinusColor = ResourcesCompat.getColor(activity.getResources(), R.color.redElementPlusMinus, null);
            menuDividerColor = ResourcesCompat.getColor(activity.getResources(), R.color.redMenuDividers, null);
            toggleOffColor = ResourcesCompat.getColor(activity.getResources(), R.color.redToggleOffColor, null);
            fallbackGrayColor = Color.GRAY;
            dialogBackgroundColor = ResourcesCompat.getColor(activity.getResources(), R.color.redDialogBackground, null);
            dialogTextColor = ResourcesCompat.getColor(activity.getResources(), R.color.redDialogText, null);
            dialogCheckColor = ResourcesCompat.getColor(activity.getResources(), R.color.redDialogCheck, null);
            dialogCheckTextColor = ResourcesCompat.getColor(activity.getResources(), R.color.redDialogCheckText, null);
            dialogDividerColor = ResourcesCompat.getColor(activity.getResources(), R.color.redDialogDivider, null);
            dialogLinkColor = ResourcesCompat.getColor(activity.getResources(), R.color.redDialogLink, null);
            dialogLinkPressedColor = ResourcesCompat.getColor(activity.getResources(), R.color.redDialogLinkPressed, null);
            complexColorA = ResourcesCompat.getColor(activity.getResources(), R.color.graph3DBlue, null);
            complexColorB = ResourcesCompat.getColor(activity.getResources(), R.color.graph3DRed, null);
            complexColorC = ResourcesCompat.getColor(activity.getResources(), R.color.graph3DGreen, null);
            complexColorD = ResourcesCompat.getColor(activity.getResources(), R.color.graph3DMagenta, null);
            complexColorE = ResourcesCompat.getColor(activity.getResources(), R.color.graph3DCyan, null);
            // These two reads use Resources.getColor without a theme, while the complex-function
            // setter reads the same resources through ResourcesCompat with a null theme.
            graphBackgroundComplexColor = activity.getResources().getColor(R.color.redGraphBackground);
            graphAxesComplexColor = activity.getResources().getColor(R.color.redAxesColor);
            break;
        // Code 2000000. It uses blue resources, with graph3DYellow for complexColorE.
        case 2000000:
            themeColor = activity.getResources().getColor(R.color.blueTheme);
            themeTextColor = activity.getResources().getColor(R.color.blueThemeText);
            elementBackgroundColor = ResourcesCompat.getColor(activity.getResources(), R.color.blueElementBackground, null);
            elementTextColor = ResourcesCompat.getColor(activity.getResources(), R.color.blueElementText, null);
            elementSmallTextColor = ResourcesCompat.getColor(activity.getResources(), R.color.blueElementSmallText, null);
            plusMinusColor = ResourcesCompat.getColor(activity.getResources(), R.color.blueElementPlusMinus, null);
            menuDividerColor = ResourcesCompat.getColor(activity.getResources(), R.color.blueMenuDividers, null);
            toggleOffColor = ResourcesCompat.getColor(activity.getResources(), R.color.blueToggleOffColor, null);
            fallbackGrayColor = Color.GRAY;
            dialogBackgroundColor = ResourcesCompat.getColor(activity.getResources(), R.color.blueDialogBackground, null);
            dialogTextColor = ResourcesCompat.getColor(activity.getResources(), R.color.blueDialogText, null);
            dialogCheckColor = ResourcesCompat.getColor(activity.getResources(), R.color.blueDialogCheck, null);
            dialogCheckTextColor = ResourcesCompat.getColor(activity.getResources(), R.color.blueDialogCheckText, null);
            dialogDividerColor = ResourcesCompat.getColor(activity.getResources(), R.color.blueDialogDivider, null);
            dialogLinkColor = ResourcesCompat.getColor(activity.getResources(), R.color.blueDialogLink, null);
            dialogLinkPressedColor = ResourcesCompat.getColor(activity.getResources(), R.color.blueDialogLinkPressed, null);
            complexColorA = ResourcesCompat.getColor(activity.getResources(), R.color.graph3DBlue, null);
            complexColorB = ResourcesCompat.getColor(activity.getResources(), R.color.graph3DRed, null);
            complexColorC = ResourcesCompat.getColor(activity.getResources(), R.color.graph3DGreen, null);
            complexColorD = ResourcesCompat.getColor(activity.getResources(), R.color.graph3DMagenta, null);
            complexColorE = ResourcesCompat.getColor(activity.getResources(), R.color.graph3DYellow, null);
            graphBackgroundComplexColor = activity.getResources().getColor(R.color.blueGraphBackground);
            graphAxesComplexColor = activity.getResources().getColor(R.color.blueAxesColor);
            break;
        // Code 3000000. It uses purple resources, with graph3DYellow for complexColorE.
        case 3000000:
            themeColor = activity.getResources().getColor(R.color.purpleTheme);
            themeTextColor = activity.getResources().getColor(R.color.purpleThemeText);
            elementBackgroundColor = ResourcesCompat.getColor(activity.getResources(), R.color.purpleElementBackground, null);
            elementTextColor = ResourcesCompat.getColor(activity.getResources(), R.color.purpleElementText, null);
            elementSmallTextColor = ResourcesCompat.getColor(activity.getResources(), R.color.purpleElementSmallText, null);
            plusMinusColor = ResourcesCompat.getColor(activity.getResources(), R.color.purpleElementPlusMinus, null);
            menuDividerColor = ResourcesCompat.getColor(activity.getResources(), R.color.purpleMenuDividers, null);
            toggleOffColor = ResourcesCompat.getColor(activity.getResources(), R.color.purpleToggleOffColor, null);
            fallbackGrayColor = Color.GRAY;
            dialogBackgroundColor = ResourcesCompat.getColor(activity.getResources(), R.color.purpleDialogBackground, null);
            dialogTextColor = ResourcesCompat.getColor(activity.getResources(), R.color.purpleDialogText, null);
            dialogCheckColor = ResourcesCompat.getColor(activity.getResources(), R.color.purpleDialogCheck, null);
            dialogCheckTextColor = ResourcesCompat.getColor(activity.getResources(), R.color.purpleDialogCheckText, null);
            dialogDividerColor = ResourcesCompat.getColor(activity.getResources(), R.color.purpleDialogDivider, null);
            dialogLinkColor = ResourcesCompat.getColor(activity.getResources(), R.color.purpleDialogLink, null);
            dialogLinkPressedColor = ResourcesCompat.getColor(activity.getResources(), R.color.purpleDialogLinkPressed, null);
            complexColorA = ResourcesCompat.getColor(activity.getResources(), R.color.graph3DBlue, null);
            complexColorB = ResourcesCompat.getColor(activity.getResources(), R.color.graph3DRed, null);
            complexColorC = ResourcesCompat.getColor(activity.getResources(), R.color.graph3DGreen, null);
            complexColorD = ResourcesCompat.getColor(activity.getResources(), R.color.graph3DMagenta, null);
            complexColorE = ResourcesCompat.getColor(activity.getResources(), R.color.graph3DYellow, null);
            graphBackgroundComplexColor = activity.getResources().getColor(R.color.purpleGraphBackground);
            graphAxesComplexColor = activity.getResources().getColor(R.color.purpleAxesColor);
            break;
        // Code 4000000. It uses green resources, with graph3DCyan for complexColorE.
        case 4000000:
            themeColor = activity.getResources().getColor(R.color.greenTheme);
            themeTextColor = activity.getResources().getColor(R.color.greenThemeText);
            elementBackgroundColor = ResourcesCompat.getColor(activity.getResources(), R.color.greenElementBackground, null);
            elementTextColor = ResourcesCompat.getColor(activity.getResources(), R.color.greenElementText, null);
            elementSmallTextColor = ResourcesCompat.getColor(activity.getResources(), R.color.greenElementSmallText, null);
            plusMinusColor = ResourcesCompat.getColor(activity.getResources(), R.color.greenElementPlusMinus, null);
            menuDividerColor = ResourcesCompat.getColor(activity.getResources(), R.color.greenMenuDividers, null);
            toggleOffColor = ResourcesCompat.getColor(activity.getResources(), R.color.greenToggleOffColor, null);
            fallbackGrayColor = Color.GRAY;
            dialogBackgroundColor = ResourcesCompat.getColor(activity.getResources(), R.color.greenDialogBackground, null);
            dialogTextColor = ResourcesCompat.getColor(activity.getResources(), R.color.greenDialogText, null);
            dialogCheckColor = ResourcesCompat.getColor(activity.getResources(), R.color.greenDialogCheck, null);
            dialogCheckTextColor = ResourcesCompat.getColor(activity.getResources(), R.color.greenDialogCheckText, null);
            dialogDividerColor = ResourcesCompat.getColor(activity.getResources(), R.color.greenDialogDivider, null);
            dialogLinkColor = ResourcesCompat.getColor(activity.getResources(), R.color.greenDialogLink, null);
            dialogLinkPressedColor = ResourcesCompat.getColor(activity.getResources(), R.color.greenDialogLinkPressed, null);
            complexColorA = ResourcesCompat.getColor(activity.getResources(), R.color.graph3DBlue, null);
            complexColorB = ResourcesCompat.getColor(activity.getResources(), R.color.graph3DRed, null);
            complexColorC = ResourcesCompat.getColor(activity.getResources(), R.color.graph3DGreen, null);
            complexColorD = ResourcesCompat.getColor(activity.getResources(), R.color.graph3DMagenta, null);
            complexColorE = ResourcesCompat.getColor(activity.getResources(), R.color.graph3DCyan, null);
            graphBackgroundComplexColor = activity.getResources().getColor(R.color.greenGraphBackground);
            graphAxesComplexColor = activity.getResources().getColor(R.color.greenAxesColor);
            break;
        // Code 6000000. It uses pink resources, with graph3DYellow for complexColorE.
        case 6000000:
            themeColor = activity.getResources().getColor(R.color.pinkTheme);
            themeTextColor = activity.getResources().getColor(R.color.pinkThemeText);
            elementBackgroundColor = ResourcesCompat.getColor(activity.getResources(), R.color.pinkElementBackground, null);
            elementTextColor = ResourcesCompat.getColor(activity.getResources(), R.color.pinkElementText, null);
            elementSmallTextColor = ResourcesCompat.getColor(activity.getResources(), R.color.pinkElementSmallText, null);
            plusMinusColor = ResourcesCompat.getColor(activity.getResources(), R.color.pinkElementPlusMinus, null);
            menuDividerColor = ResourcesCompat.getColor(activity.getResources(), R.color.pinkMenuDividers, null);
            toggleOffColor = ResourcesCompat.getColor(activity.getResources(), R.color.pinkToggleOffColor, null);
            fallbackGrayColor = Color.GRAY;
            dialogBackgroundColor = ResourcesCompat.getColor(activity.getResources(), R.color.pinkDialogBackground, null);
            dialogTextColor = ResourcesCompat.getColor(activity.getResources(), R.color.pinkDialogText, null);
            dialogCheckColor = ResourcesCompat.getColor(activity.getResources(), R.color.pinkDialogCheck, null);
            dialogCheckTextColor = ResourcesCompat.getColor(activity.getResources(), R.color.pinkDialogCheckText, null);
            dialogDividerColor = ResourcesCompat.getColor(activity.getResources(), R.color.pinkDialogDivider, null);
            dialogLinkColor = ResourcesCompat.getColor(activity.getResources(), R.color.pinkDialogLink, null);
            dialogLinkPressedColor = ResourcesCompat.getColor(activity.getResources(), R.color.pinkDialogLinkPressed, null);
            complexColorA = ResourcesCompat.getColor(activity.getResources(), R.color.graph3DBlue, null);
            complexColorB = ResourcesCompat.getColor(activity.getResources(), R.color.graph3DRed, null);
            complexColorC = ResourcesCompat.getColor(activity.getResources(), R.color.graph3DGreen, null);
            complexColorD = ResourcesCompat.getColor(activity.getResources(), R.color.graph3DMagenta, null);
            complexColorE = ResourcesCompat.getColor(activity.getResources(), R.color.graph3DYellow, null);
            graphBackgroundComplexColor = activity.getResources().getColor(R.color.pinkGraphBackground);
            graphAxesComplexColor = activity.getResources().getColor(R.color.pinkAxesColor);
            break;
        // Code 7000000. It uses dark resources, with graph3DCyan for complexColorE.
        case 7000000:
            themeColor = activity.getResources().getColor(R.color.darkTheme);
            themeTextColor = activity.getResources().getColor(R.color.darkThemeText);
            elementBackgroundColor = ResourcesCompat.getColor(activity.getResources(), R.color.darkElementBackground, null);
            elementTextColor = ResourcesCompat.getColor(activity.getResources(), R.color.darkElementText, null);
            elementSmallTextColor = ResourcesCompat.getColor(activity.getResources(), R.color.darkElementSmallText, null);
            plusMinusColor = ResourcesCompat.getColor(activity.getResources(), R.color.darkElementPlusMinus, null);
            menuDividerColor = ResourcesCompat.getColor(activity.getResources(), R.color.darkMenuDividers, null);
            toggleOffColor = ResourcesCompat.getColor(activity.getResources(), R.color.darkToggleOffColor, null);
            fallbackGrayColor = Color.GRAY;
            dialogBackgroundColor = ResourcesCompat.getColor(activity.getResources(), R.color.darkDialogBackground, null);
            dialogTextColor = ResourcesCompat.getColor(activity.getResources(), R.color.darkDialogText, null);
            dialogCheckColor = ResourcesCompat.getColor(activity.getResources(), R.color.darkDialogCheck, null);
            dialogCheckTextColor = ResourcesCompat.getColor(activity.getResources(), R.color.darkDialogCheckText, null);
            dialogDividerColor = ResourcesCompat.getColor(activity.getResources(), R.color.darkDialogDivider, null);
            dialogLinkColor = ResourcesCompat.getColor(activity.getResources(), R.color.darkDialogLink, null);
            dialogLinkPressedColor = ResourcesCompat.getColor(activity.getResources(), R.color.darkDialogLinkPressed, null);
            complexColorA = ResourcesCompat.getColor(activity.getResources(), R.color.graph3DBlue, null);
            complexColorB = ResourcesCompat.getColor(activity.getResources(), R.color.graph3DRed, null);
            complexColorC = ResourcesCompat.getColor(activity.getResources(), R.color.graph3DGreen, null);
            complexColorD = ResourcesCompat.getColor(activity.getResources(), R.color.graph3DMagenta, null);
            complexColorE = ResourcesCompat.getColor(activity.getResources(), R.color.graph3DCyan, null);
            graphBackgroundComplexColor = activity.getResources().getColor(R.color.darkGraphBackground);
            graphAxesComplexColor = activity.getResources().getColor(R.color.darkAxesColor);
            break;
        // Code 100000000. It uses black resources and Color.DKGRAY for fallbackGrayColor.
        case 100000000:
            themeColor = activity.getResources().getColor(R.color.blackTheme);
            themeTextColor = activity.getResources().getColor(R.color.blackThemeText);
            elementBackgroundColor = ResourcesCompat.getColor(activity.getResources(), R.color.blackElementBackground, null);
            elementTextColor = ResourcesCompat.getColor(activity.getResources(), R.color.blackElementText, null);
            elementSmallTextColor = ResourcesCompat.getColor(activity.getResources(), R.color.blackElementSmallText, null);
            plusMinusColor = ResourcesCompat.getColor(activity.getResources(), R.color.blackElementPlusMinus, null);
            menuDividerColor = ResourcesCompat.getColor(activity.getResources(), R.color.blackMenuDividers, null);
            toggleOffColor = ResourcesCompat.getColor(activity.getResources(), R.color.blackToggleOffColor, null);
            fallbackGrayColor = Color.DKGRAY;
            dialogBackgroundColor = ResourcesCompat.getColor(activity.getResources(), R.color.blackDialogBackground, null);
            dialogTextColor = ResourcesCompat.getColor(activity.getResources(), R.color.blackDialogText, null);
            dialogCheckColor = ResourcesCompat.getColor(activity.getResources(), R.color.blackDialogCheck, null);
            dialogCheckTextColor = ResourcesCompat.getColor(activity.getResources(), R.color.blackDialogCheckText, null);
            dialogDividerColor = ResourcesCompat.getColor(activity.getResources(), R.color.blackDialogDivider, null);
            dialogLinkColor = ResourcesCompat.getColor(activity.getResources(), R.color.blackDialogLink, null);
            dialogLinkPressedColor = ResourcesCompat.getColor(activity.getResources(), R.color.blackDialogLinkPressed, null);
            complexColorA = ResourcesCompat.getColor(activity.getResources(), R.color.graph3DBlue, null);
            complexColorB = ResourcesCompat.getColor(activity.getResources(), R.color.graph3DRed, null);
            complexColorC = ResourcesCompat.getColor(activity.getResources(), R.color.graph3DGreen, null);
            complexColorD = ResourcesCompat.getColor(activity.getResources(), R.color.graph3DMagenta, null);
            complexColorE = ResourcesCompat.getColor(activity.getResources(), R.color.graph3DCyan, null);
            graphBackgroundComplexColor = activity.getResources().getColor(R.color.blackGraphBackground);
            graphAxesComplexColor = activity.getResources().getColor(R.color.blackAxesColor);
            break;
    }
    // As in the complex-function setter, this runs after the switch so setHighlightColors sees the
    // themeColor just chosen.
    if(highlightTheme){
        //The highlight themes share the menu colors and use a standard graph look
        setHighlightColors(activity.getResources());
        // Every highlight preset gets the same 3D curve palette, with graph3DCyan for
        // complexColorE.
        complexColorA = ResourcesCompat.getColor(activity.getResources(), R.color.graph3DBlue, null);
        complexColorB = ResourcesCompat.getColor(activity.getResources(), R.color.graph3DRed, null);
        complexColorC = ResourcesCompat.getColor(activity.getResources(), R.color.graph3DGreen, null);
        complexColorD = ResourcesCompat.getColor(activity.getResources(), R.color.graph3DMagenta, null);
        complexColorE = ResourcesCompat.getColor(activity.getResources(), R.color.graph3DCyan, null);
        // standardBackground with Color.BLACK axes is the fixed 3D graph look for all five
        // highlight presets.
        graphBackgroundComplexColor = activity.getResources().getColor(R.color.standardBackground);
        graphAxesComplexColor = Color.BLACK;
    }
}
/**
 * Same two-stage layout as the other graph setters, but it fills colorA to colorE,
 * graphBackgroundColor, graphAxesColor and graphLinesColor. Full presets take each curve color
 * from a resource named after the preset, and highlight presets get Android's built-in Color
 * constants.
 */
public void setGraphThemeColors(GraphActivity activity){
    //We load a set of colors for the graph equations
    boolean highlightTheme = false;
    // colorScheme must be within 0 to 11. The value is read fresh on each call, so a scheme change
    // takes effect the next time loadGraphColors runs.
    switch (themeCodes[SettingsState.getInstance().colorScheme]) {
        //Highlight themes
        case 0:
            // Highlight codes set only the theme pair here. Curve, grid and menu colors come from
            // the block after the switch.
            themeColor = activity.getResources().getColor(R.color.red_theme);
            themeTextColor = activity.getResources().getColor(R.color.white);
            highlightTheme = true;
            break;
        case 100:
            themeColor = activity.getResources().getColor(R.color.blueTheme);
            themeTextColor = activity.getResources().getColor(R.color.blueThemeText);
            highlightTheme = true;
            break;
        case 200:
            themeColor = activity.getResources().getColor(R.color.purpleTheme);
            themeTextColor = activity.getResources().getColor(R.color.purpleThemeText);
            highlightTheme = true;
            break;
        case 400:
            themeColor = activity.getResources().getColor(R.color.greenTheme);
            themeTextColor = activity.getResources().getColor(R.color.greenThemeText);
            highlightTheme = true;
            break;
        case 600:
            themeColor = activity.getResources().getColor(R.color.pinkTheme);
            themeTextColor = activity.getResources().getColor(R.color.pinkThemeText);
            highlightTheme = true;
            break;
        // Code 1000000. Besides the red menu and dialog colors, each of the five curves gets its
        // own red-prefixed resource, unlike the complex setters, which share one palette.
        case 1000000:
            //The red color
            themeColor = activity.getResources().getColor(R.color.red_theme);
            //White to show up against the red background
            themeTextColor = activity.getResources().getColor(R.color.white);
            elementBackgroundColor = ResourcesCompat.getColor(activity.getResources(), R.color.redElementBackground, null);
            elementTextColor = ResourcesCompat.getColor(activity.getResources(), R.color.redElementText, null);
            elementSmallTextColor = ResourcesCompat.getColor(activity.getResources(), R.color.redElementSmallText, null);
            plusMinusColor = ResourcesCompat.getColor(activity.getResources(), R.color.redElementPlusMinus, null);
            menuDividerColor = ResourcesCompat.getColor(activity.getResources(), R.color.redMenuDividers, null);
            toggleOffColor = ResourcesCompat.getColor(activity.getResources(), R.color.redToggleOffColor, null);
            fallbackGrayColor = Color.GRAY;
            dialogBackgroundColor = ResourcesCompat.getColor(activity.getResources(), R.color.redDialogBackground, null);
            dialogTextColor = ResourcesCompat.getColor(activity.getResources(), R.color.redDialogText, null);
            dialogCheckColor = ResourcesCompat.getColor(activity.getResources(), R.color.redDialogCheck, null);
            dialogCheckTextColor = ResourcesCompat.getColor(activity.getResources(), R.color.redDialogCheckText, null);
            dialogDividerColor = ResourcesCompat.getColor(activity.getResources(), R.color.redDialogDivider, null);
            dialogLinkColor = ResourcesCompat.getColor(activity.getResources(), R.color.redDialogLink, null);
            dialogLinkPressedColor = ResourcesCompat.getColor(activity.getResources(), R.color.redDialogLinkPressed, null);
            //Here we load in the red graph colors
            colorA = activity.getResources().getColor(R.color.redAcolor);
            // Curve colors B to E follow the same naming pattern as A. Changing one preset's
            // curves means editing its resources, not this code.
            colorB = activity.getResources().getColor(R.color.redBcolor);
            colorC = activity.getResources().getColor(R.color.redCcolor);
            colorD = activity.getResources().getColor(R.color.redDcolor);
            colorE = activity.getResources().getColor(R.color.redEcolor);
            // Background, axes and grid lines each come from red-prefixed resources. The
            // background and axes resources are the same ones the complex setters use for this
            // preset.
            graphBackgroundColor = activity.getResources().getColor(R.color.redGraphBackground);
            graphAxesColor = activity.getResources().getColor(R.color.redAxesColor);
            graphLinesColor = activity.getResources().getColor(R.color.redLinesColor);
            break;
        // Code 2000000. It uses blue menu colors, five blue curve resources, and blue background,
        // axes and lines.
        case 2000000:
            themeColor = activity.getResources().getColor(R.color.blueTheme);
            themeTextColor = activity.getResources().getColor(R.color.blueThemeText);
            elementBackgroundColor = ResourcesCompat.getColor(activity.getResources(), R.color.blueElementBackground, null);
            elementTextColor = ResourcesCompat.getColor(activity.getResources(), R.color.blueElementText, null);
            elementSmallTextColor = ResourcesCompat.getColor(activity.getResources(), R.color.blueElementSmallText, null);
            plusMinusColor = ResourcesCompat.getColor(activity.getResources(), R.color.blueElementPlusMinus, null);
            menuDividerColor = ResourcesCompat.getColor(activity.getResources(), R.color.blueMenuDividers, null);
            toggleOffColor = ResourcesCompat.getColor(activity.getResources(), R.color.blueToggleOffColor, null);
            fallbackGrayColor = Color.GRAY;
            dialogBackgroundColor = ResourcesCompat.getColor(activity.getResources(), R.color.blueDialogBackground, null);
            dialogTextColor = ResourcesCompat.getColor(activity.getResources(), R.color.blueDialogText, null);
            dialogCheckColor = ResourcesCompat.getColor(activity.getResources(), R.color.blueDialogCheck, null);
            dialogCheckTextColor = ResourcesCompat.getColor(activity.getResources(), R.color.blueDialogCheckText, null);
            dialogDividerColor = ResourcesCompat.getColor(activity.getResources(), R.color.blueDialogDivider, null);
            dialogLinkColor = ResourcesCompat.getColor(activity.getResources(), R.color.blueDialogLink, null);
            dialogLinkPressedColor = ResourcesCompat.getColor(activity.getResources(), R.color.blueDialogLinkPressed, null);
            colorA = activity.getResources().getColor(R.color.blueAcolor);
            colorB = activity.getResources().getColor(R.color.blueBcolor);
            colorC = activity.getResources().getColor(R.color.blueCcolor);
            colorD = activity.getResources().getColor(R.color.blueDcolor);
            colorE = activity.getResources().getColor(R.color.blueEcolor);
            graphBackgroundColor = activity.getResources().getColor(R.color.blueGraphBackground);
            graphAxesColor = activity.getResources().getColor(R.color.blueAxesColor);
            graphLinesColor = activity.getResources().getColor(R.color.blueLinesColor);
            break;
        // Code 3000000. It uses purple menu colors and purple curve, background, axes and lines
        // resources.
        case 3000000:
            themeColor = activity.getResources().getColor(R.color.purpleTheme);
            themeTextColor = activity.getResources().getColor(R.color.purpleThemeText);
            elementBackgroundColor = ResourcesCompat.getColor(activity.getResources(), R.color.purpleElementBackground, null);
            elementTextColor = ResourcesCompat.getColor(activity.getResources(), R.color.purpleElementText, null);
            elementSmallTextColor = ResourcesCompat.getColor(activity.getResources(), R.color.purpleElementSmallText, null);
            plusMinusColor = ResourcesCompat.getColor(activity.getResources(), R.color.purpleElementPlusMinus, null);
            menuDividerColor = ResourcesCompat.getColor(activity.getResources(), R.color.purpleMenuDividers, null);
            toggleOffColor = ResourcesCompat.getColor(activity.getResources(), R.color.purpleToggleOffColor, null);
            fallbackGrayColor = Color.GRAY;
            dialogBackgroundColor = ResourcesCompat.getColor(activity.getResources(), R.color.purpleDialogBackground, null);
            dialogTextColor = ResourcesCompat.getColor(activity.getResources(), R.color.purpleDialogText, null);
            dialogCheckColor = ResourcesCompat.getColor(activity.getResources(), R.color.purpleDialogCheck, null);
            dialogCheckTextColor = ResourcesCompat.getColor(activity.getResources(), R.color.purpleDialogCheckText, null);
            dialogDividerColor = ResourcesCompat.getColor(activity.getResources(), R.color.purpleDialogDivider, null);
            dialogLinkColor = ResourcesCompat.getColor(activity.getResources(), R.color.purpleDialogLink, null);
            dialogLinkPressedColor = ResourcesCompat.getColor(activity.getResources(), R.color.purpleDialogLinkPressed, null);
            colorA = activity.getResources().getColor(R.color.purpleAcolor);
            colorB = activity.getResources().getColor(R.color.purpleBcolor);
            colorC = activity.getResources().getColor(R.color.purpleCcolor);
            colorD = activity.getResources().getColor(R.color.purpleDcolor);
            colorE = activity.getResources().getColor(R.color.purpleEcolor);
            graphBackgroundColor = activity.getResources().getColor(R.color.purpleGraphBackground);
            graphAxesColor = activity.getResources().getColor(R.color.purpleAxesColor);
            graphLinesColor = activity.getResources().getColor(R.color.purpleLinesColor);
            break;
        // Code 4000000. It uses green menu colors and green graph resources.
        case 4000000:
            themeColor = activity.getResources().getColor(R.color.greenTheme);
            themeTextColor = activity.getResources().getColor(R.color.greenThemeText);
            elementBackgroundColor = ResourcesCompat.getColor(activity.getResources(), R.color.greenElementBackground, null);
            elementTextColor = ResourcesCompat.getColor(activity.getResources(), R.color.greenElementText, null);
            elementSmallTextColor = ResourcesCompat.getColor(activity.getResources(), R.color.greenElementSmallText, null);
            plusMinusColor = ResourcesCompat.getColor(activity.getResources(), R.color.greenElementPlusMinus, null);
            menuDividerColor = ResourcesCompat.getColor(activity.getResources(), R.color.greenMenuDividers, null);
            toggleOffColor = ResourcesCompat.getColor(activity.getResources(), R.color.greenToggleOffColor, null);
            fallbackGrayColor = Color.GRAY;
            dialogBackgroundColor = ResourcesCompat.getColor(activity.getResources(), R.color.greenDialogBackground, null);
            dialogTextColor = ResourcesCompat.getColor(activity.getResources(), R.color.greenDialogText, null);
            dialogCheckColor = ResourcesCompat.getColor(activity.getResources(), R.color.greenDialogCheck, null);
            dialogCheckTextColor = ResourcesCompat.getColor(activity.getResources(), R.color.greenDialogCheckText, null);
            dialogDividerColor = ResourcesCompat.getColor(activity.getResources(), R.color.greenDialogDivider, null);
            dialogLinkColor = ResourcesCompat.getColor(activity.getResources(), R.color.greenDialogLink, null);
            dialogLinkPressedColor = ResourcesCompat.getColor(activity.getResources(), R.color.greenDialogLinkPressed, null);
            colorA = activity.getResources().getColor(R.color.greenAcolor);
            colorB = activity.getResources().getColor(R.color.greenBcolor);
            colorC = activity.getResources().getColor(R.color.greenCcolor);
            colorD = activity.getResources().getColor(R.color.greenDcolor);
            colorE = activity.getResources().getColor(R.color.greenEcolor);
            graphBackgroundColor = activity.getResources().getColor(R.color.greenGraphBackground);
            graphAxesColor = activity.getResources().getColor(R.color.greenAxesColor);
            graphLinesColor = activity.getResources().getColor(R.color.greenLinesColor);
            break;
        // Code 6000000. It uses pink menu colors and pink graph resources.
        case 6000000:
            themeColor = activity.getResources().getColor(R.color.pinkTheme);
            themeTextColor = activity.getResources().getColor(R.color.pinkThemeText);
            elementBackgroundColor = ResourcesCompat.getColor(activity.getResources(), R.color.pinkElementBackground, null);
            elementTextColor = ResourcesCompat.getColor(activity.getResources(), R.color.pinkElementText, null);
            elementSmallTextColor = ResourcesCompat.getColor(activity.getResources(), R.color.pinkElementSmallText, null);
            plusMinusColor = ResourcesCompat.getColor(activity.getResources(), R.color.pinkElementPlusMinus, null);
            menuDividerColor = ResourcesCompat.getColor(activity.getResources(), R.color.pinkMenuDividers, null);
            toggleOffColor = ResourcesCompat.getColor(activity.getResources(), R.color.pinkToggleOffColor, null);
            fallbackGrayColor = Color.GRAY;
            dialogBackgroundColor = ResourcesCompat.getColor(activity.getResources(), R.color.pinkDialogBackground, null);
            dialogTextColor = ResourcesCompat.getColor(activity.getResources(), R.color.pinkDialogText, null);
            dialogCheckColor = ResourcesCompat.getColor(activity.getResources(), R.color.pinkDialogCheck, null);
            dialogCheckTextColor = ResourcesCompat.getColor(activity.getResources(), R.color.pinkDialogCheckText, null);
            dialogDividerColor = ResourcesCompat.getColor(activity.getResources(), R.color.pinkDialogDivider, null);
            dialogLinkColor = ResourcesCompat.getColor(activity.getResources(), R.color.pinkDialogLink, null);
            dialogLinkPressedColor = ResourcesCompat.getColor(activity.getResources(), R.color.pinkDialogLinkPressed, null);
            colorA = activity.getResources().getColor(R.color.pinkAcolor);
            colorB = activity.getResources().getColor(R.color.pinkBcolor);
            colorC = activity.getResources().getColor(R.color.pinkCcolor);
            colorD = activity.getResources().getColor(R.color.pinkDcolor);
            colorE = activity.getResources().getColor(R.color.pinkEcolor);
            graphBackgroundColor = activity.getResources().getColor(R.color.pinkGraphBackground);
            graphAxesColor = activity.getResources().getColor(R.color.pinkAxesColor);
            graphLinesColor = activity.getResources().getColor(R.color.pinkLinesColor);
            break;
        // Code 7000000. It uses dark menu colors and dark graph resources.
        case 7000000:
            themeColor = activity.getResources().getColor(R.color.darkTheme);
            themeTextColor = activity.getResources().getColor(R.color.darkThemeText);
            elementBackgroundColor = ResourcesCompat.getColor(activity.getResources(), R.color.darkElementBackground, null);
            elementTextColor = ResourcesCompat.getColor(activity.getResources(), R.color.darkElementText, null);
            elementSmallTextColor = ResourcesCompat.getColor(activity.getResources(), R.color.darkElementSmallText, null);
            plusMinusColor = ResourcesCompat.getColor(activity.getResources(), R.color.darkElementPlusMinus, null);
            menuDividerColor = ResourcesCompat.getColor(activity.getResources(), R.color.darkMenuDividers, null);
            toggleOffColor = ResourcesCompat.getColor(activity.getResources(), R.color.darkToggleOffColor, null);
            fallbackGrayColor = Color.GRAY;
            dialogBackgroundColor = ResourcesCompat.getColor(activity.getResources(), R.color.darkDialogBackground, null);
            dialogTextColor = ResourcesCompat.getColor(activity.getResources(), R.color.darkDialogText, null);
            dialogCheckColor = ResourcesCompat.getColor(activity.getResources(), R.color.darkDialogCheck, null);
            dialogCheckTextColor = ResourcesCompat.getColor(activity.getResources(), R.color.darkDialogCheckText, null);
            dialogDividerColor = ResourcesCompat.getColor(activity.getResources(), R.color.darkDialogDivider, null);
            dialogLinkColor = ResourcesCompat.getColor(activity.getResources(), R.color.darkDialogLink, null);
            dialogLinkPressedColor = ResourcesCompat.getColor(activity.getResources(), R.color.darkDialogLinkPressed, null);
            colorA = activity.getResources().getColor(R.color.darkAcolor);
            colorB = activity.getResources().getColor(R.color.darkBcolor);
            colorC = activity.getResources().getColor(R.color.darkCcolor);
            colorD = activity.getResources().getColor(R.color.darkDcolor);
            colorE = activity.getResources().getColor(R.color.darkEcolor);
            graphBackgroundColor = activity.getResources().getColor(R.color.darkGraphBackground);
            graphAxesColor = activity.getResources().getColor(R.color.darkAxesColor);
            graphLinesColor = activity.getResources().getColor(R.color.darkLinesColor);
            break;
        // Code 100000000. It uses black menu colors, Color.DKGRAY for fallbackGrayColor, and black
        // graph resources.
        case 100000000:
            themeColor = activity.getResources().getColor(R.color.blackTheme);
            themeTextColor = activity.getResources().getColor(R.color.blackThemeText);
            elementBackgroundColor = ResourcesCompat.getColor(activity.getResources(), R.color.blackElementBackground, null);
            elementTextColor = ResourcesCompat.getColor(activity.getResources(), R.color.blackElementText, null);
            elementSmallTextColor = ResourcesCompat.getColor(activity.getResources(), R.color.blackElementSmallText, null);
            plusMinusColor = ResourcesCompat.getColor(activity.getResources(), R.color.blackElementPlusMinus, null);
            menuDividerColor = ResourcesCompat.getColor(activity.getResources(), R.color.blackMenuDividers, null);
            toggleOffColor = ResourcesCompat.getColor(activity.getResources(), R.color.blackToggleOffColor, null);
            fallbackGrayColor = Color.DKGRAY;
            dialogBackgroundColor = ResourcesCompat.getColor(activity.getResources(), R.color.blackDialogBackground, null);
            dialogTextColor = ResourcesCompat.getColor(activity.getResources(), R.color.blackDialogText, null);
            dialogCheckColor = ResourcesCompat.getColor(activity.getResources(), R.color.blackDialogCheck, null);
            dialogCheckTextColor = ResourcesCompat.getColor(activity.getResources(), R.color.blackDialogCheckText, null);
            dialogDividerColor = ResourcesCompat.getColor(activity.getResources(), R.color.blackDialogDivider, null);
            dialogLinkColor = ResourcesCompat.getColor(activity.getResources(), R.color.blackDialogLink, null);
            dialogLinkPressedColor = ResourcesCompat.getColor(activity.getResources(), R.color.blackDialogLinkPressed, null);
            colorA = activity.getResources().getColor(R.color.blackAcolor);
            colorB = activity.getResources().getColor(R.color.blackBcolor);
            colorC = activity.getResources().getColor(R.color.blackCcolor);
            colorD = activity.getResources().getColor(R.color.blackDcolor);
            colorE = activity.getResources().getColor(R.color.blackEcolor);
            graphBackgroundColor = activity.getResources().getColor(R.color.blackGraphBackground);
            graphAxesColor = activity.getResources().getColor(R.color.blackAxesColor);
            graphLinesColor = activity.getResources().getColor(R.color.blackLinesColor);
            break;
    }
    // Runs only for the five highlight codes, after themeColor is set, so dialogCheckColor picks
    // up the highlight theme color.
    if(highlightTheme){
        //The highlight themes share the menu colors and use plain graph colors
        setHighlightColors(activity.getResources());
        // Highlight presets use Android's built-in Color constants for the five curves, so A to E
        // are blue, red, green, magenta and cyan whichever highlight is chosen.
        colorA = Color.BLUE;
        colorB = Color.RED;
        colorC = Color.GREEN;
        colorD = Color.MAGENTA;
        colorE = Color.CYAN;
        // The graph background comes from the standardBackground resource, the same one the
        // complex setters use for highlight presets.
        graphBackgroundColor = activity.getResources().getColor(R.color.standardBackground);
        graphAxesColor = Color.BLACK;
        // Highlight presets draw grid lines in Color.GRAY. Only a custom slot with a saved
        // "graphLinesColor" value changes this.
        graphLinesColor = Color.GRAY;
    }
}
}
