/*
 * Builds the list of selectable app languages once per process and keeps a Resources object for
 * the chosen language. It then uses that object to fill in settings rows, titles and popup texts
 * across the four main screens. init creates the single shared instance from a Context, and
 * getInstance hands it out, returning null until init has run. applyLocale replaces the shared
 * resources field with one configured for the selected language. Every populate, set...Titles and
 * set...Texts method reads that field, so they show the new language only when called after
 * applyLocale.
 */
package contour;

import RennoRa.AnswersTitle;

import ZendaTix.SimpleTextView;

import SettingsPackage.TitleView;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import formula.LayoutNode;

import settings.SettingsState;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;

import zaltara.graphmaker.EquationEditActivity;
import zaltara.graphmaker.FunctionZActivity;
import zaltara.graphmaker.Graph3DActivity;
import zaltara.graphmaker.GraphActivity;
import zaltara.graphmaker.R;

/**
 * Holds two parallel arrays (language codes and display names) plus the resources used for
 * lookups; all screen-specific methods take the activity or view to update as an argument and keep
 * no other state.
 */
public class LanguageHelper {
	/**
	 * Single shared instance; stays null until init is called, and later init calls do not replace
	 * it, so the language list reflects the first Context passed in.
	 */
	private static LanguageHelper instance;
	//codes of the selectable languages (0 = automatic)
	public final Integer[] localeCodes;
	/**
	 * Display names parallel to localeCodes: entry i names the language whose code is
	 * localeCodes[i]. Entry 0 is overwritten by each populate method so the automatic label
	 * follows the current resources.
	 */
	private final String[] localeNames;

	/**
	 * Resources used for every string lookup in this class; it starts as the constructing
	 * context's resources and is replaced by applyLocale. It is public and reassigned in place, so
	 * every caller that reads it through the instance sees the latest language.
	 */
	public Resources resources;

	/**
	 * Builds the code and name lists in ascending code order, e.g. 400, 450, 500, so each name's
	 * position depends on which optional codes were added before it.
	 */
	private LanguageHelper(Context context){
		ArrayList<Integer> locales = new ArrayList<>();
		ArrayList<String> names = new ArrayList<>();
		// Code 0 with the automatic label is always entry 0, both here and in the fallback;
		// applyLocale and indexOfLocaleCode both treat position 0 as automatic.
		locales.add(0);
		names.add(context.getString(R.string.automatic)); //automatic based on phone language
		try {//try get supported locales (falls back to a fixed list on error)
			// Asks the system asset manager for the locales its resources cover; any exception
			// here or in the conversions below drops to the fixed fallback list in the catch
			// block.
			String[] supportedLocales = Resources.getSystem().getAssets().getLocales();
			for (int i=0;i<supportedLocales.length;i++){
				//reduce each locale to its language code
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
					// On Lollipop and later each entry is parsed as a language tag and only its
					// language part is kept, so "en-US" becomes "en".
					supportedLocales[i] = Locale.forLanguageTag(supportedLocales[i]).getLanguage();
				}else{
					// Older versions keep the first two characters instead; entries shorter than
					// two characters are left unchanged.
					if (supportedLocales[i].length()>=2)
						supportedLocales[i] = supportedLocales[i].substring(0,2);
				}
			}
			// Sorting is needed because Arrays.binarySearch below gives defined results only on a
			// sorted array; duplicates produced by the reduction do not change whether a key is
			// found.
			Arrays.sort(supportedLocales);
			// Languages added without a check are always offered; only the codes 300, 450, 800,
			// 850 and 1100 depend on a search result.
			locales.add(100);
			names.add(context.getString(R.string.english));
			locales.add(200);
			names.add(context.getString(R.string.spanish));
			// A non-negative binarySearch result means the key is present in supportedLocales, and
			// only then is the optional entry appended. Otherwise its code is absent and every
			// later entry sits one position earlier.
			if (Arrays.binarySearch(supportedLocales,"")>=0){
				locales.add(300);
				names.add(context.getString(R.string.chinese));
			}
			locales.add(400);
			names.add(context.getString(R.string.french));
			if (Arrays.binarySearch(supportedLocales,"")>=0){
				locales.add(450);
				names.add(context.getString(R.string.arabic));
			}
			locales.add(500);
			names.add(context.getString(R.string.german));
			locales.add(650);
			names.add(context.getString(R.string.indonesian));
			locales.add(700);
			names.add(context.getString(R.string.italian));
			if (Arrays.binarySearch(supportedLocales,"")>=0){
				locales.add(800);
				names.add(context.getString(R.string.japanese));
			}
			if (Arrays.binarySearch(supportedLocales,"")>=0){
				locales.add(850);
				names.add(context.getString(R.string.korean));
			}
			locales.add(875);
			names.add(context.getString(R.string.dutch));
			locales.add(900);
			names.add(context.getString(R.string.portuguese));
			locales.add(1000);
			names.add(context.getString(R.string.russian));
			if (Arrays.binarySearch(supportedLocales,"")>=0){
				locales.add(1100);
				names.add(context.getString(R.string.hindi));
			}
		}catch (Exception e){
			// Both lists are recreated instead of reused because the exception may come after some
			// entries were already added, which would otherwise leave duplicates. The fallback has
			// ten entries, including automatic, and omits every optional code.
			locales = new ArrayList<>();
			names = new ArrayList<>();
			locales.add(0);
			names.add(context.getString(R.string.automatic)); //automatic based on phone language
			locales.add(100);
			names.add(context.getString(R.string.english));
			locales.add(200);
			names.add(context.getString(R.string.spanish));
			locales.add(400);
			names.add(context.getString(R.string.french));
			locales.add(500);
			names.add(context.getString(R.string.german));
			locales.add(650);
			names.add(context.getString(R.string.indonesian));
			locales.add(700);
			names.add(context.getString(R.string.italian));
			locales.add(875);
			names.add(context.getString(R.string.dutch));
			locales.add(900);
			names.add(context.getString(R.string.portuguese));
			locales.add(1000);
			names.add(context.getString(R.string.russian));
		}
		// The lists become fixed arrays whose length and order never change for the life of the
		// instance, so positions stay valid for indexOfLocaleCode and applyLocale.
		localeCodes = locales.toArray(new Integer[0]);
		localeNames = names.toArray(new String[0]);

		// The initial resources follow the context's own configuration, which matches the
		// automatic choice until applyLocale changes them.
		resources = context.getResources();
	}

	/**
	 * Returns null if init has not run yet, so init must be called first.
	 */
	public static LanguageHelper getInstance()  {
		return instance;
	}  
	/**
	 * The first call builds the instance; later calls do nothing, even with a different Context.
	 */
	public static void init(Context context) {  
		if (instance == null)  
			instance = new LanguageHelper(context);
	}

	/**
	 * Scans from the start and returns the first matching position. An unknown code, for example
	 * 300 when that optional entry was left out, returns 0 (the automatic entry) rather than
	 * failing. Example: with codes 0,100,200,400,… code 400 gives 3; if 300 was added, it gives 4.
	 */
	public int indexOfLocaleCode(int lCode){ //get index of locale code from locale code
		for (int i=0;i<localeCodes.length;i++){
			if (localeCodes[i]==lCode){
				return i;
			}
		}
		return 0;
	}

	/**
	 * The lookup goes through the current resources, so the result is in the language set by the
	 * last applyLocale.
	 */
	public String getString(int id){ //get string from resource id
		return resources.getString(id);
	}

	/**
	 * Fills each dropdown row with option strings in the current language and marks the option
	 * matching the activity's stored setting as selected.
	 */
	public void populateEquationEditSettings(EquationEditActivity activity){ //populate dropdown menu options
		// The automatic label was first read with the constructor's context, so it is refreshed
		// here from the current resources. This writes into the shared array that every populate
		// method passes on.
		localeNames[0] = resources.getString(R.string.automatic);
		// The language row receives the full name array, with the activity's languageCodeNew as
		// the selected option.
		activity.settingsMenu.findRowById(R.id.language).setOptions(localeNames, activity.settings.languageCodeNew);
		// hiddenMultiplier is a static shared setting, so every screen shows the same choice:
		// index 0 when true, 1 when false.
		activity.settingsMenu.findRowById(R.id.hiddenMultiplySelect).setOptions(
				new String[]{resources.getString(R.string.like_cas), resources.getString(R.string.like_tex)}, SettingsState.hiddenMultiplier ? 0 : 1);
		activity.settingsMenu.findRowById(R.id.decimalMarker).setOptions(
				new String[]{resources.getString(R.string.point), resources.getString(R.string.comma)}, activity.settings.decimalMarker);
		// The selection comes from the static LayoutNode.currentMode, giving three options indexed
		// 0 to 2 that all screens share.
		activity.settingsMenu.findRowById(R.id.powerShrink).setOptions(
				new String[]{resources.getString(R.string.always_reduce), resources.getString(R.string.reduce_once), resources.getString(R.string.never_reduce)},
				LayoutNode.currentMode);

		//map the equation type to the index in the graph type options
		int indexGraphType = 0;
		// Example: equationType 1 and 2 both select index 1; type 4 selects index 2 in the
		// three-entry 2D list and index 3 in the four-entry 3D list. A type outside 0–4 leaves the
		// index at 0.
		switch (activity.equationType){
			case 0:
				indexGraphType = 0;
				break;
			case 1:
			case 2:
				indexGraphType = 1;
				break;
			case 3:
				indexGraphType = 2;
				break;
			case 4:
				if (activity.graphDimension==0) indexGraphType = 2;
				else indexGraphType = 3;
				break;
		}

		// The option list depends on graphDimension: 0 gets three choices and 1 gets four. Any
		// other value leaves the graphType row's options untouched.
		if (activity.graphDimension==0) {
			activity.settingsMenu.findRowById(R.id.graphType).setOptions(
					new String[]{resources.getString(R.string.cartesian), resources.getString(R.string.polar), resources.getString(R.string.parametric)}, indexGraphType);
		}
		if (activity.graphDimension==1) {
			activity.settingsMenu.findRowById(R.id.graphType).setOptions(
					new String[]{resources.getString(R.string.cartesian), resources.getString(R.string.spherical), resources.getString(R.string.cylindrical), resources.getString(R.string.parametric)}, indexGraphType);
		}
		// The separator choices leave out the symbol used as decimal marker: marker 0 (point)
		// offers space or comma, and any other marker offers space or point. separatorType stays
		// the selected index, so index 1 means comma in one case and point in the other.
		if (activity.settings.decimalMarker==0) {
			activity.settingsMenu.findRowById(R.id.thouSepType).setOptions(
					new String[]{resources.getString(R.string.space), resources.getString(R.string.comma)}, activity.settings.separatorType);
		}else {
			activity.settingsMenu.findRowById(R.id.thouSepType).setOptions(
					new String[]{resources.getString(R.string.space), resources.getString(R.string.point)}, activity.settings.separatorType);
		}
		// loadThemeNames runs before themeNames is read on the next line; every populate method
		// keeps the same order.
		ThemeColors.getInstance().loadThemeNames();
		activity.settingsMenu.findRowById(R.id.colorScheme).setOptions(
				ThemeColors.getInstance().themeNames, activity.settings.colorScheme);
		// Six options: a default entry followed by five custom entries built from the same
		// custom_colors string. SettingsState.customNumber selects among them, so values 0 to 5
		// fall inside the list.
		activity.settingsMenu.findRowById(R.id.customNumber).setOptions(
				new String[]{resources.getString(R.string.default_colors), resources.getString(R.string.custom_colors) +"", resources.getString(R.string.custom_colors) +"",
						resources.getString(R.string.custom_colors) +"", resources.getString(R.string.custom_colors) +"", resources.getString(R.string.custom_colors) +""}, SettingsState.customNumber);
	}

	/**
	 * Follows the same pattern as populateEquationEditSettings for FunctionZActivity, reading
	 * values from appSettings and adding rows for the action button, its long-press action and
	 * complex output.
	 */
	public void populateFunctionZSettings(FunctionZActivity activity){//populate dropdown menu options
		// The same refresh of the shared automatic label as in the other populate methods, needed
		// because any of them may run first after a language change.
		localeNames[0] = resources.getString(R.string.automatic);
		activity.settingsView.findRowById(R.id.language).setOptions(localeNames, activity.appSettings.languageCodeNew);

		activity.settingsView.findRowById(R.id.fabFunc).setOptions(
				new String[]{resources.getString(R.string.reset_axes), resources.getString(R.string.save_graph_image), resources.getString(R.string.DRG_selector)}, activity.appSettings.actionButtonTypefZ);

		activity.settingsView.findRowById(R.id.fabLongPress).setOptions(
				new String[]{resources.getString(R.string.open_close), resources.getString(R.string.open_to_select)}, activity.appSettings.longPressFabAction);

		activity.settingsView.findRowById(R.id.hiddenMultiplySelect).setOptions(
				new String[]{resources.getString(R.string.like_cas), resources.getString(R.string.like_tex)}, SettingsState.hiddenMultiplier ? 0 : 1);
		activity.settingsView.findRowById(R.id.decimalMarker).setOptions(
				new String[]{resources.getString(R.string.point), resources.getString(R.string.comma)}, activity.appSettings.decimalMarker);

		// The complexOutput index is 1 when compPolGraph is true and 0 otherwise.
		activity.settingsView.findRowById(R.id.complexOutput).setOptions(
				new String[]{"", ""}, activity.appSettings.compPolGraph ? 1 : 0);
		if (activity.appSettings.compPolGraph) {
			activity.settingsView.findRowById(R.id.complexGraphOutput).setOptions(
					new String[]{"", "", ""}, activity.appSettings.compGraphOutput);
		}else{
			activity.settingsView.findRowById(R.id.complexGraphOutput).setOptions(
					new String[]{"", "", ""}, activity.appSettings.compGraphOutput);
		}

		activity.settingsView.findRowById(R.id.powerShrink).setOptions(
				new String[]{resources.getString(R.string.always_reduce), resources.getString(R.string.reduce_once), resources.getString(R.string.never_reduce)},
				LayoutNode.currentMode);
		// Applies the same decimal-marker rule as the equation editor, so the separator options
		// never repeat the marker's symbol.
		if (activity.appSettings.decimalMarker==0) {
			activity.settingsView.findRowById(R.id.thouSepType).setOptions(
					new String[]{resources.getString(R.string.space), resources.getString(R.string.comma)}, activity.appSettings.separatorType);
		}else {
			activity.settingsView.findRowById(R.id.thouSepType).setOptions(
					new String[]{resources.getString(R.string.space), resources.getString(R.string.point)}, activity.appSettings.separatorType);
		}
		ThemeColors.getInstance().loadThemeNames();
		activity.settingsView.findRowById(R.id.colorScheme).setOptions(
				ThemeColors.getInstance().themeNames, activity.appSettings.colorScheme);
		activity.settingsView.findRowById(R.id.customNumber).setOptions(
				new String[]{resources.getString(R.string.default_colors), resources.getString(R.string.custom_colors) +"", resources.getString(R.string.custom_colors) +"",
						resources.getString(R.string.custom_colors) +"", resources.getString(R.string.custom_colors) +"", resources.getString(R.string.custom_colors) +""}, SettingsState.customNumber);
	}

	/**
	 * Graph3DActivity variant that reads its values from prefs; rNegative true selects index 0,
	 * the include-negative-r option.
	 */
	public void populateGraph3DSettings(Graph3DActivity activity){
		localeNames[0] = resources.getString(R.string.automatic);
		activity.settingsMenu.findRowById(R.id.language).setOptions(localeNames, activity.prefs.languageCodeNew);
		// The action button row uses actionButtonType3D, which is separate from the 2D screen's
		// actionButtonType and FunctionZ's actionButtonTypefZ.
		activity.settingsMenu.findRowById(R.id.fabFunc).setOptions(
				new String[]{resources.getString(R.string.reset_axes), resources.getString(R.string.save_graph_image), resources.getString(R.string.DRG_selector)}, activity.prefs.actionButtonType3D);
		activity.settingsMenu.findRowById(R.id.fabLongPress).setOptions(
				new String[]{resources.getString(R.string.open_close), resources.getString(R.string.open_to_select)}, activity.prefs.longPressFabAction);
		activity.settingsMenu.findRowById(R.id.hiddenMultiplySelect).setOptions(
				new String[]{resources.getString(R.string.like_cas), resources.getString(R.string.like_tex)}, SettingsState.hiddenMultiplier ? 0 : 1);
		activity.settingsMenu.findRowById(R.id.decimalMarker).setOptions(
				new String[]{resources.getString(R.string.point), resources.getString(R.string.comma)}, activity.prefs.decimalMarker);
		activity.settingsMenu.findRowById(R.id.rNegative).setOptions(
				new String[]{resources.getString(R.string.include_neg_r), resources.getString(R.string.exclude_neg_r)}, activity.prefs.rNegative ? 0 : 1);
		activity.settingsMenu.findRowById(R.id.powerShrink).setOptions(
				new String[]{resources.getString(R.string.always_reduce), resources.getString(R.string.reduce_once), resources.getString(R.string.never_reduce)},
				LayoutNode.currentMode);
		if (activity.prefs.decimalMarker==0) {
			activity.settingsMenu.findRowById(R.id.thouSepType).setOptions(
					new String[]{resources.getString(R.string.space), resources.getString(R.string.comma)}, activity.prefs.separatorType);
		}else {
			activity.settingsMenu.findRowById(R.id.thouSepType).setOptions(
					new String[]{resources.getString(R.string.space), resources.getString(R.string.point)}, activity.prefs.separatorType);
		}
		ThemeColors.getInstance().loadThemeNames();
		activity.settingsMenu.findRowById(R.id.colorScheme).setOptions(
				ThemeColors.getInstance().themeNames, activity.prefs.colorScheme);
		activity.settingsMenu.findRowById(R.id.customNumber).setOptions(
				new String[]{resources.getString(R.string.default_colors), resources.getString(R.string.custom_colors) +"", resources.getString(R.string.custom_colors) +"",
						resources.getString(R.string.custom_colors) +"", resources.getString(R.string.custom_colors) +"", resources.getString(R.string.custom_colors) +""}, SettingsState.customNumber);
	}

	/**
	 * GraphActivity variant with the most rows; settings is the activity's menu and graphSettings
	 * holds the values. Booleans map to 0 or 1 in different directions: polarAxis true selects
	 * polar (1), while xHorizontal true selects horizontal (0).
	 */
	public void populateGraphSettings(GraphActivity activity){//populate dropdown menu options
		localeNames[0] = resources.getString(R.string.automatic);
		activity.settings.findRowById(R.id.language).setOptions(localeNames, activity.graphSettings.languageCodeNew);
		activity.settings.findRowById(R.id.fabFunc).setOptions(
				new String[]{resources.getString(R.string.reset_axes), resources.getString(R.string.save_graph_image), resources.getString(R.string.DRG_selector)}, activity.graphSettings.actionButtonType);
		activity.settings.findRowById(R.id.fabLongPress).setOptions(
				new String[]{resources.getString(R.string.open_close), resources.getString(R.string.open_to_select)}, activity.graphSettings.longPressFabAction);
		activity.settings.findRowById(R.id.hiddenMultiplySelect).setOptions(
				new String[]{resources.getString(R.string.like_cas), resources.getString(R.string.like_tex)}, SettingsState.hiddenMultiplier ? 0 : 1);
		activity.settings.findRowById(R.id.decimalMarker).setOptions(
				new String[]{resources.getString(R.string.point), resources.getString(R.string.comma)}, activity.graphSettings.decimalMarker);
		activity.settings.findRowById(R.id.axesCoords).setOptions(
				new String[]{resources.getString(R.string.cartesian), resources.getString(R.string.polar)}, activity.graphSettings.polarAxis ? 1 : 0);
		activity.settings.findRowById(R.id.rNegative).setOptions(
				new String[]{resources.getString(R.string.include_neg_r), resources.getString(R.string.exclude_neg_r)}, activity.graphSettings.rNegative ? 0 : 1);
		// areaSelect has seven options and graphBoxType indexes into them, so valid values are 0
		// to 6.
		activity.settings.findRowById(R.id.areaSelect).setOptions(
				new String[]{resources.getString(R.string.intersection), resources.getString(R.string.zoom), resources.getString(R.string.root), resources.getString(R.string.y_intercept), resources.getString(R.string.place_cursor), resources.getString(R.string.show_gradient), resources.getString(R.string.find_min_max)}, activity.graphSettings.graphBoxType);
		activity.settings.findRowById(R.id.powerShrink).setOptions(
				new String[]{resources.getString(R.string.always_reduce), resources.getString(R.string.reduce_once), resources.getString(R.string.never_reduce)},
				LayoutNode.currentMode);
		if (activity.graphSettings.decimalMarker==0) {
			activity.settings.findRowById(R.id.thouSepType).setOptions(
					new String[]{resources.getString(R.string.space), resources.getString(R.string.comma)}, activity.graphSettings.separatorType);
		}else {
			activity.settings.findRowById(R.id.thouSepType).setOptions(
					new String[]{resources.getString(R.string.space), resources.getString(R.string.point)}, activity.graphSettings.separatorType);
		}
		activity.settings.findRowById(R.id.xAxisDirection).setOptions(
				new String[]{resources.getString(R.string.horizontal), resources.getString(R.string.vertical)}, activity.graphSettings.xHorizontal ? 0 : 1);
		activity.settings.findRowById(R.id.inequalities).setOptions(
				new String[]{resources.getString(R.string.shade_in), resources.getString(R.string.shade_out)}, activity.graphSettings.shadeIn ? 0 : 1);
		ThemeColors.getInstance().loadThemeNames();
		activity.settings.findRowById(R.id.colorScheme).setOptions(
				ThemeColors.getInstance().themeNames, activity.graphSettings.colorScheme);
		activity.settings.findRowById(R.id.customNumber).setOptions(
				new String[]{resources.getString(R.string.default_colors), resources.getString(R.string.custom_colors) +"", resources.getString(R.string.custom_colors) +"",
						resources.getString(R.string.custom_colors) +"", resources.getString(R.string.custom_colors) +"", resources.getString(R.string.custom_colors) +""}, SettingsState.customNumber);
	}

	/**
	 * Sets each settings row title in the current language, passes the resources to the activity's
	 * applyStrings, then relabels the header views and popup items. The row ids differ between
	 * screens, so each set...Titles method keeps its own list.
	 */
	public void setEquationEditTitles(EquationEditActivity activity){
		//set main settings titles
		activity.settingsMenu.findRowById(R.id.language).setTitleText(resources.getString(R.string.language));
		activity.settingsMenu.findRowById(R.id.volume).setTitleText(resources.getString(R.string.volume_noise));
		activity.settingsMenu.findRowById(R.id.hapticFeedback).setTitleText(resources.getString(R.string.haptic));
		activity.settingsMenu.findRowById(R.id.scrTeHeight).setTitleText(resources.getString(R.string.screen_text_height));
		activity.settingsMenu.findRowById(R.id.screenSizeLock).setTitleText(resources.getString(R.string.screen_size_lock));
		activity.settingsMenu.findRowById(R.id.graphType).setTitleText(resources.getString(R.string.graph_type));
		activity.settingsMenu.findRowById(R.id.keepPhoneOn).setTitleText(resources.getString(R.string.keep_phone_on));
		activity.settingsMenu.findRowById(R.id.decimalMarker).setTitleText(resources.getString(R.string.decimal_marker));
		activity.settingsMenu.findRowById(R.id.thouSep).setTitleText(resources.getString(R.string.thousands_separator));
		activity.settingsMenu.findRowById(R.id.thouSepType).setTitleText(resources.getString(R.string.separator_type));
		activity.settingsMenu.findRowById(R.id.hiddenMultiplySelect).setTitleText(resources.getString(R.string.hidden_multiply));
		activity.settingsMenu.findRowById(R.id.autoBrack).setTitleText(resources.getString(R.string.auto_close_brackets));
		activity.settingsMenu.findRowById(R.id.powerShrink).setTitleText(resources.getString(R.string.reduceSize));
		activity.settingsMenu.findRowById(R.id.colorScheme).setTitleText(resources.getString(R.string.color_scheme));
		activity.settingsMenu.findRowById(R.id.customNumber).setTitleText(resources.getString(R.string.eq_edit_colors));
		activity.settingsMenu.findRowById(R.id.resetColors).setTitleText(resources.getString(R.string.reset_colors));
		activity.settingsMenu.findRowById(R.id.button_colors_on).setTitleText(resources.getString(R.string.set_button_colors));
		activity.settingsMenu.findRowById(R.id.themeColor).setTitleText(resources.getString(R.string.theme_color));
		activity.settingsMenu.findRowById(R.id.themeTextColor).setTitleText(resources.getString(R.string.theme_text_color));
		activity.settingsMenu.findRowById(R.id.screenColor).setTitleText(resources.getString(R.string.screen_color));
		activity.settingsMenu.findRowById(R.id.screenTextColor).setTitleText(resources.getString(R.string.screen_text_color));
		activity.settingsMenu.findRowById(R.id.screenOutlineColor).setTitleText(resources.getString(R.string.screen_outline_color));
		activity.settingsMenu.findRowById(R.id.calcBackColor).setTitleText(resources.getString(R.string.background_color));
		activity.settingsMenu.findRowById(R.id.secFuncColor).setTitleText(resources.getString(R.string.second_function_color));
		activity.settingsMenu.findRowById(R.id.cursorColor).setTitleText(resources.getString(R.string.cursor_color));
		// Passes the same resources object, so the activity's own texts use the language chosen by
		// applyLocale.
		activity.applyStrings(resources);

		//set dialog titles
		((SimpleTextView)activity.findViewById(R.id.appTitile)).setText(resources.getString(R.string.eq_edit_title));
		((TitleView)activity.findViewById(R.id.settingsTitle)).setTitle(resources.getString(R.string.app_name));
		// The copy, paste and colour popup items are fields on the activity rather than views
		// looked up by id.
		activity.copyItem.setTitleText(resources.getString(R.string.copy));
		activity.pasteItem.setTitleText(resources.getString(R.string.paste));
		activity.buttonColorItem.setTitleText(resources.getString(R.string.button_color));
		activity.buttonTextColorItem.setTitleText(resources.getString(R.string.button_text_color));
	}

	/**
	 * FunctionZActivity version of the title update, covering its own rows (graph colours A to E,
	 * ambient light, complex output), then applyStrings and the navigation labels.
	 */
	public void setFunctionZTitles(FunctionZActivity activity){
		//set main settings titles
		activity.settingsView.findRowById(R.id.language).setTitleText(resources.getString(R.string.language));
		activity.settingsView.findRowById(R.id.volume).setTitleText(resources.getString(R.string.volume_noise));
		activity.settingsView.findRowById(R.id.hapticFeedback).setTitleText(resources.getString(R.string.haptic));
		activity.settingsView.findRowById(R.id.keepPhoneOn).setTitleText(resources.getString(R.string.keep_phone_on));
		activity.settingsView.findRowById(R.id.hideStatusBar).setTitleText(resources.getString(R.string.hide_status_bar));
		activity.settingsView.findRowById(R.id.hideNavigationBar).setTitleText(resources.getString(R.string.hide_navigation_bar));
		activity.settingsView.findRowById(R.id.axesReset).setTitleText(resources.getString(R.string.show_axes_reset));
		activity.settingsView.findRowById(R.id.fabFunc).setTitleText(resources.getString(R.string.action_button_function));
		activity.settingsView.findRowById(R.id.fabLongPress).setTitleText(resources.getString(R.string.action_button_lp));
		activity.settingsView.findRowById(R.id.complexOutput).setTitleText(resources.getString(R.string.complex_output));
		activity.settingsView.findRowById(R.id.complexGraphOutput).setTitleText(resources.getString(R.string.complex_graph_output));
		activity.settingsView.findRowById(R.id.decimalMarker).setTitleText(resources.getString(R.string.decimal_marker));
		activity.settingsView.findRowById(R.id.thouSep).setTitleText(resources.getString(R.string.thousands_separator));
		activity.settingsView.findRowById(R.id.thouSepType).setTitleText(resources.getString(R.string.separator_type));
		activity.settingsView.findRowById(R.id.hiddenMultiplySelect).setTitleText(resources.getString(R.string.hidden_multiply));
		activity.settingsView.findRowById(R.id.powerShrink).setTitleText(resources.getString(R.string.reduceSize));
		activity.settingsView.findRowById(R.id.ambientLight).setTitleText(resources.getString(R.string.ambient_light));
		activity.settingsView.findRowById(R.id.colorScheme).setTitleText(resources.getString(R.string.color_scheme));
		activity.settingsView.findRowById(R.id.customNumber).setTitleText(resources.getString(R.string.graph_colors));
		activity.settingsView.findRowById(R.id.resetColors).setTitleText(resources.getString(R.string.reset_colors));
		activity.settingsView.findRowById(R.id.themeColor).setTitleText(resources.getString(R.string.theme_color));
		activity.settingsView.findRowById(R.id.themeTextColor).setTitleText(resources.getString(R.string.theme_text_color));
		activity.settingsView.findRowById(R.id.graphAColor).setTitleText(resources.getString(R.string.graph_A_color));
		activity.settingsView.findRowById(R.id.graphBColor).setTitleText(resources.getString(R.string.graph_B_color));
		activity.settingsView.findRowById(R.id.graphCColor).setTitleText(resources.getString(R.string.graph_C_color));
		activity.settingsView.findRowById(R.id.graphDColor).setTitleText(resources.getString(R.string.graph_D_color));
		activity.settingsView.findRowById(R.id.graphEColor).setTitleText(resources.getString(R.string.graph_E_color));
		activity.settingsView.findRowById(R.id.backgroundColor).setTitleText(resources.getString(R.string.background_color));
		activity.settingsView.findRowById(R.id.axesColor).setTitleText(resources.getString(R.string.axes_color));
		// Runs after the row titles. The casts below require appTitile, goGraph, goGraph3D,
		// settingsTitle and equationsTitle to be exactly the view types named.
		activity.applyStrings(resources);

		//set dialog titles
		((SimpleTextView)activity.findViewById(R.id.appTitile)).setText(resources.getString(R.string.graph_fz)+"");
		((SimpleTextView)activity.findViewById(R.id.goGraph)).setText(resources.getString(R.string.graph));
		((SimpleTextView)activity.findViewById(R.id.goGraph3D)).setText(resources.getString(R.string.graph_3d));
		((TitleView)activity.findViewById(R.id.settingsTitle)).setTitle(resources.getString(R.string.app_name));
		((AnswersTitle)activity.findViewById(R.id.equationsTitle)).setTitle(resources.getString(R.string.equations));
	}

	/**
	 * Graph3DActivity version; here the rNegative row gets the spherical-equations title, while
	 * GraphActivity gives the same id the polar-equations title.
	 */
	public void setGraph3DTitles(Graph3DActivity activity){
		//set main settings titles
		activity.settingsMenu.findRowById(R.id.language).setTitleText(resources.getString(R.string.language));
		activity.settingsMenu.findRowById(R.id.volume).setTitleText(resources.getString(R.string.volume_noise));
		activity.settingsMenu.findRowById(R.id.hapticFeedback).setTitleText(resources.getString(R.string.haptic));
		activity.settingsMenu.findRowById(R.id.keepPhoneOn).setTitleText(resources.getString(R.string.keep_phone_on));
		activity.settingsMenu.findRowById(R.id.hideStatusBar).setTitleText(resources.getString(R.string.hide_status_bar));
		activity.settingsMenu.findRowById(R.id.hideNavigationBar).setTitleText(resources.getString(R.string.hide_navigation_bar));
		activity.settingsMenu.findRowById(R.id.axesReset).setTitleText(resources.getString(R.string.show_axes_reset));
		activity.settingsMenu.findRowById(R.id.fabFunc).setTitleText(resources.getString(R.string.action_button_function));
		activity.settingsMenu.findRowById(R.id.fabLongPress).setTitleText(resources.getString(R.string.action_button_lp));
		activity.settingsMenu.findRowById(R.id.rNegative).setTitleText(resources.getString(R.string.spherical_equations));
		activity.settingsMenu.findRowById(R.id.decimalMarker).setTitleText(resources.getString(R.string.decimal_marker));
		activity.settingsMenu.findRowById(R.id.thouSep).setTitleText(resources.getString(R.string.thousands_separator));
		activity.settingsMenu.findRowById(R.id.thouSepType).setTitleText(resources.getString(R.string.separator_type));
		activity.settingsMenu.findRowById(R.id.hiddenMultiplySelect).setTitleText(resources.getString(R.string.hidden_multiply));
		activity.settingsMenu.findRowById(R.id.powerShrink).setTitleText(resources.getString(R.string.reduceSize));
		activity.settingsMenu.findRowById(R.id.ambientLight).setTitleText(resources.getString(R.string.ambient_light));
		activity.settingsMenu.findRowById(R.id.colorScheme).setTitleText(resources.getString(R.string.color_scheme));
		activity.settingsMenu.findRowById(R.id.customNumber).setTitleText(resources.getString(R.string.graph_colors));
		activity.settingsMenu.findRowById(R.id.resetColors).setTitleText(resources.getString(R.string.reset_colors));
		activity.settingsMenu.findRowById(R.id.themeColor).setTitleText(resources.getString(R.string.theme_color));
		activity.settingsMenu.findRowById(R.id.themeTextColor).setTitleText(resources.getString(R.string.theme_text_color));
		activity.settingsMenu.findRowById(R.id.graphAColor).setTitleText(resources.getString(R.string.graph_A_color));
		activity.settingsMenu.findRowById(R.id.graphBColor).setTitleText(resources.getString(R.string.graph_B_color));
		activity.settingsMenu.findRowById(R.id.graphCColor).setTitleText(resources.getString(R.string.graph_C_color));
		activity.settingsMenu.findRowById(R.id.graphDColor).setTitleText(resources.getString(R.string.graph_D_color));
		activity.settingsMenu.findRowById(R.id.graphEColor).setTitleText(resources.getString(R.string.graph_E_color));
		activity.settingsMenu.findRowById(R.id.backgroundColor).setTitleText(resources.getString(R.string.background_color));
		activity.settingsMenu.findRowById(R.id.axesColor).setTitleText(resources.getString(R.string.axes_color));

		// Same hand-off as in the other title methods, done after the row titles and before the
		// header texts.
		activity.applyStrings(resources);

		//set dialog titles
		((SimpleTextView)activity.findViewById(R.id.appTitile)).setText(resources.getString(R.string.graph_3d)+"");
		((SimpleTextView)activity.findViewById(R.id.goGraph)).setText(resources.getString(R.string.graph));
		((SimpleTextView)activity.findViewById(R.id.goGraphFZ)).setText(resources.getString(R.string.graph_fz));
		((TitleView)activity.findViewById(R.id.settingsTitle)).setTitle(resources.getString(R.string.app_name));
		((AnswersTitle)activity.findViewById(R.id.equationsTitle)).setTitle(resources.getString(R.string.equations));
	}

	/**
	 * GraphActivity version, with rows only this screen has, such as area select, line width,
	 * x-axis direction, inequalities and grid line colour.
	 */
	public void setGraphTitles(GraphActivity activity){
		//set main settings titles
		activity.settings.findRowById(R.id.language).setTitleText(resources.getString(R.string.language));
		activity.settings.findRowById(R.id.volume).setTitleText(resources.getString(R.string.volume_noise));
		activity.settings.findRowById(R.id.hapticFeedback).setTitleText(resources.getString(R.string.haptic));
		activity.settings.findRowById(R.id.keepPhoneOn).setTitleText(resources.getString(R.string.keep_phone_on));
		activity.settings.findRowById(R.id.hideStatusBar).setTitleText(resources.getString(R.string.hide_status_bar));
		activity.settings.findRowById(R.id.hideNavigationBar).setTitleText(resources.getString(R.string.hide_navigation_bar));
		activity.settings.findRowById(R.id.axesReset).setTitleText(resources.getString(R.string.show_axes_reset));
		activity.settings.findRowById(R.id.fabFunc).setTitleText(resources.getString(R.string.action_button_function));
		activity.settings.findRowById(R.id.fabLongPress).setTitleText(resources.getString(R.string.action_button_lp));
		activity.settings.findRowById(R.id.areaSelectButtonShow).setTitleText(resources.getString(R.string.show_area_select_button));
		activity.settings.findRowById(R.id.axesCoords).setTitleText(resources.getString(R.string.axes_coordinates));
		// The rNegative row id is shared with the 3D screen but titled here for polar equations.
		activity.settings.findRowById(R.id.rNegative).setTitleText(resources.getString(R.string.polar_equations));
		activity.settings.findRowById(R.id.areaSelect).setTitleText(resources.getString(R.string.area_select));
		activity.settings.findRowById(R.id.decimalMarker).setTitleText(resources.getString(R.string.decimal_marker));
		activity.settings.findRowById(R.id.thouSep).setTitleText(resources.getString(R.string.thousands_separator));
		activity.settings.findRowById(R.id.thouSepType).setTitleText(resources.getString(R.string.separator_type));
		activity.settings.findRowById(R.id.hiddenMultiplySelect).setTitleText(resources.getString(R.string.hidden_multiply));
		activity.settings.findRowById(R.id.powerShrink).setTitleText(resources.getString(R.string.reduceSize));
		activity.settings.findRowById(R.id.lineWidth).setTitleText(resources.getString(R.string.line_width));
		activity.settings.findRowById(R.id.xAxisDirection).setTitleText(resources.getString(R.string.x_axis_direction));
		activity.settings.findRowById(R.id.inequalities).setTitleText(resources.getString(R.string.inequalities));
		activity.settings.findRowById(R.id.colorScheme).setTitleText(resources.getString(R.string.color_scheme));
		activity.settings.findRowById(R.id.customNumber).setTitleText(resources.getString(R.string.graph_colors));
		activity.settings.findRowById(R.id.resetColors).setTitleText(resources.getString(R.string.reset_colors));
		activity.settings.findRowById(R.id.themeColor).setTitleText(resources.getString(R.string.theme_color));
		activity.settings.findRowById(R.id.themeTextColor).setTitleText(resources.getString(R.string.theme_text_color));
		activity.settings.findRowById(R.id.graphAColor).setTitleText(resources.getString(R.string.graph_A_color));
		activity.settings.findRowById(R.id.graphBColor).setTitleText(resources.getString(R.string.graph_B_color));
		activity.settings.findRowById(R.id.graphCColor).setTitleText(resources.getString(R.string.graph_C_color));
		activity.settings.findRowById(R.id.graphDColor).setTitleText(resources.getString(R.string.graph_D_color));
		activity.settings.findRowById(R.id.graphEColor).setTitleText(resources.getString(R.string.graph_E_color));
		activity.settings.findRowById(R.id.backgroundColor).setTitleText(resources.getString(R.string.background_color));
		activity.settings.findRowById(R.id.axesColor).setTitleText(resources.getString(R.string.axes_color));
		activity.settings.findRowById(R.id.gridLinesColor).setTitleText(resources.getString(R.string.grid_lines_color));

		activity.applyStrings(resources);

		//set dialog titles
		((SimpleTextView)activity.findViewById(R.id.appTitile)).setText(resources.getString(R.string.graph) +"");
		((SimpleTextView)activity.findViewById(R.id.goGraph3D)).setText(resources.getString(R.string.graph_3d));
		((SimpleTextView)activity.findViewById(R.id.goGraphFZ)).setText(resources.getString(R.string.graph_fz));
		((TitleView)activity.findViewById(R.id.settingsTitle)).setTitle(resources.getString(R.string.app_name));
		((AnswersTitle)activity.findViewById(R.id.equationsTitle)).setTitle(resources.getString(R.string.equations));
	}

	/**
	 * Fills the catalog popup's title, menu labels and function and distribution titles from the
	 * current resources. Each id must resolve to a TextView inside catalog, because every lookup
	 * is cast directly and then used.
	 */
	public void setCatalogTitles(View catalog){
		((TextView)catalog.findViewById(R.id.titleBar)).setText(resources.getString(R.string.catalog));
		((TextView)catalog.findViewById(R.id.menuSp)).setText(resources.getString(R.string.menu_sp));
		((TextView)catalog.findViewById(R.id.menuDist)).setText(resources.getString(R.string.menu_dist));
		((TextView)catalog.findViewById(R.id.menuTrigHyp)).setText(resources.getString(R.string.menu_trig_hyp));
		((TextView)catalog.findViewById(R.id.dialogCatDoubFact)).setText(resources.getString(R.string.cat_doub_fac));
		((TextView)catalog.findViewById(R.id.dialogCatSec)).setText(resources.getString(R.string.cat_sec));
		((TextView)catalog.findViewById(R.id.dialogCatCosec)).setText(resources.getString(R.string.cat_cosec));
		((TextView)catalog.findViewById(R.id.dialogCatCot)).setText(resources.getString(R.string.cat_cot));
		((TextView)catalog.findViewById(R.id.dialogCatArcSec)).setText(resources.getString(R.string.cat_arcsec));
		((TextView)catalog.findViewById(R.id.dialogCatArcCosec)).setText(resources.getString(R.string.cat_arccosec));
		((TextView)catalog.findViewById(R.id.dialogCatArcCot)).setText(resources.getString(R.string.cat_arccot));
		((TextView)catalog.findViewById(R.id.dialogCatSech)).setText(resources.getString(R.string.cat_sech));
		((TextView)catalog.findViewById(R.id.dialogCatCosech)).setText(resources.getString(R.string.cat_cosech));
		((TextView)catalog.findViewById(R.id.dialogCatCoth)).setText(resources.getString(R.string.cat_coth));
		((TextView)catalog.findViewById(R.id.dialogCatArcSech)).setText(resources.getString(R.string.cat_arcsech));
		((TextView)catalog.findViewById(R.id.dialogCatArcCosech)).setText(resources.getString(R.string.cat_arccosech));
		((TextView)catalog.findViewById(R.id.dialogCatArcCoth)).setText(resources.getString(R.string.cat_arccoth));
		((TextView)catalog.findViewById(R.id.dialogCatNTitle)).setText(resources.getString(R.string.cat_normal));
		((TextView)catalog.findViewById(R.id.dialogCatBTitle)).setText(resources.getString(R.string.cat_binomial));
		((TextView)catalog.findViewById(R.id.dialogCatPTitle)).setText(resources.getString(R.string.cat_poisson));
		((TextView)catalog.findViewById(R.id.dialogCattTitle)).setText(resources.getString(R.string.cat_t));
		((TextView)catalog.findViewById(R.id.dialogCatFTitle)).setText(resources.getString(R.string.cat_F));
		((TextView)catalog.findViewById(R.id.dialogCatx2Title)).setText(resources.getString(R.string.cat_x2));
		((TextView)catalog.findViewById(R.id.dialogCatexpTitle)).setText(resources.getString(R.string.cat_exp));
		((TextView)catalog.findViewById(R.id.dialogCatgeomTitle)).setText(resources.getString(R.string.cat_geom));
		((TextView)catalog.findViewById(R.id.dialogCatLNTitle)).setText(resources.getString(R.string.cat_logNormal));
		((TextView)catalog.findViewById(R.id.dialogCatNBTitle)).setText(resources.getString(R.string.cat_negBinomial));
		((TextView)catalog.findViewById(R.id.dialogCatHGTitle)).setText(resources.getString(R.string.cat_hyperGeom));
		((TextView)catalog.findViewById(R.id.dialogCatWTitle)).setText(resources.getString(R.string.cat_weibull));
		((TextView)catalog.findViewById(R.id.dialogCatGaTitle)).setText(resources.getString(R.string.cat_gammaDist));
		((TextView)catalog.findViewById(R.id.dialogCatBeTitle)).setText(resources.getString(R.string.cat_betaDist));
	}

	/**
	 * id is the string resource for the help body; the title, don't-show-again and close labels
	 * are fixed strings read from the current resources.
	 */
	public void setHelpTexts(View helpPopup,int id){ //set text for help dialog
		((TextView)helpPopup.findViewById(R.id.titleBar)).setText(resources.getString(R.string.app_name));
		((TextView)helpPopup.findViewById(R.id.helpText)).setText(resources.getString(id));
		((TextView)helpPopup.findViewById(R.id.dontShowHelp)).setText(resources.getString(R.string.dont_show_again));
		((TextView)helpPopup.findViewById(R.id.closeHelp)).setText(resources.getString(R.string.close));
	}

	/**
	 * Uses the same layout as the help popup, with fixed strings for the rating prompt and its
	 * rate and close buttons.
	 */
	public void setRateTexts(View rateDialog){
		((TextView)rateDialog.findViewById(R.id.titleBar)).setText(resources.getString(R.string.app_name));
		((TextView)rateDialog.findViewById(R.id.rateText)).setText(resources.getString(R.string.rate_app));
		((TextView)rateDialog.findViewById(R.id.dontShowRate)).setText(resources.getString(R.string.dont_show_again));
		((TextView)rateDialog.findViewById(R.id.rateButton)).setText(resources.getString(R.string.rate_now));
		((TextView)rateDialog.findViewById(R.id.closeRate)).setText(resources.getString(R.string.close));
	}

	/**
	 * Maps the code at the given list position to a Locale and rebuilds resources for it. position
	 * is an index into localeCodes, not a code, so a value from indexOfLocaleCode fits; a position
	 * past the end throws ArrayIndexOutOfBoundsException.
	 */
	public void applyLocale(AppCompatActivity context,int position){ //get and save resources for new locale (for quick access)
		Locale locale;
		// Codes with no case here, including 0, fall to the default case and use the device's
		// default locale.
		switch (localeCodes[position]){ //map locale code to locale
			case 200: //spanish
				locale = new Locale("");
				break;
			case 300: //chinese
				// Code 300 also carries the device's current country; code 100 uses Locale.US with
				// its fixed country, and the remaining cases give a language only.
				locale = new Locale("", Locale.getDefault().getCountry());
				break;
			case 450: //arabic
				locale = new Locale("");
				break;
			case 650: //indonesian
				locale = new Locale("");
				break;
			case 875: //dutch
				locale = new Locale("");
				break;
			case 900: //portuguese
				locale = new Locale("");
				break;
			case 1000: //russian
				locale = new Locale("");
				break;
			case 1100: //hindi
				locale = new Locale("");
				break;
			case 100: //english
				locale = Locale.US;
				break;
			case 400: //french
				locale = Locale.FRENCH;
				break;
			case 500: //german
				locale = Locale.GERMAN;
				break;
			case 700: //italian
				locale = Locale.ITALIAN;
				break;
			case 800: //japanese
				locale = Locale.JAPANESE;
				break;
			case 850: //korean
				locale = Locale.KOREAN;
				break;
			default:
				locale = Locale.getDefault();
				break;
		}
		// Position 0 ignores the computed locale and takes the activity's own resources, so the
		// automatic choice follows the system configuration.
		if (position == 0){ //automatic
			resources = context.getResources();
		}else {
			//set them to the new locale
			Configuration configuration = new Configuration(context.getResources().getConfiguration());
			configuration.setLocale(locale);
			// createConfigurationContext returns a new context whose resources resolve strings for
			// the new locale, and only those resources are kept. The activity itself is not
			// reconfigured, so its texts change only where code reads this resources field.
			resources = context.createConfigurationContext(configuration).getResources();
		}
	}

	/**
	 * Sets up a yes/no prompt; questionId is the string resource for the question, and the title
	 * and yes/no labels are fixed strings from the current resources.
	 */
	public void setYesNoTexts(View purchaseDialog,int questionId){
		((TextView)purchaseDialog.findViewById(R.id.titleBar)).setText(resources.getString(R.string.app_name));
		((TextView)purchaseDialog.findViewById(R.id.yesNoText)).setText(resources.getString(questionId));
		((TextView)purchaseDialog.findViewById(R.id.yes)).setText(resources.getString(R.string.yes));
		((TextView)purchaseDialog.findViewById(R.id.no)).setText(resources.getString(R.string.no));
	}

}
