/*
 * Process-wide startup. It clears the ads flag, stores the display densities and two colors in
 * static fields, sets up language, theme colors and settings, and fills the factorial and
 * Bernoulli tables.
 */
package zaltara.graphmaker;

import android.app.Application;
import android.util.DisplayMetrics;

import settings.SettingsState;
import contour.LanguageHelper;
import contour.ThemeColors;

import app.math.BernoulliTable;
import app.math.FactorialTable;
import app.math.TextScale;

import app.ui.layout.BaseAdActivity;

public class GraphMakerApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();

        // The flag is reset on every process start, so ads are treated as not yet initialized.
        BaseAdActivity.adsInitialized = false;

        DisplayMetrics metrics = getResources().getDisplayMetrics();
        // These static densities are read elsewhere, such as EquationLayoutListener, which divides
        // by scaledDensity to size text.
        TextScale.scaledDensity = metrics.scaledDensity;
        TextScale.density = metrics.density;
        SettingsState.spareIntB = getResources().getColor(R.color.originalTextColor);
        SettingsState.spareIntA = getResources().getColor(R.color.transparentselect);

        // Language and theme are set up before SettingsState.init, which may rely on them.
        LanguageHelper.init(this);
        ThemeColors.createInstance();
        SettingsState.init(this);

        // The tables are filled here once per process, before any activity starts.
        FactorialTable.initialize();
        BernoulliTable.initialize();
    }
}
