/*
 * Shows a two-tab dialog of physics and math constants. Tapping a row passes one character, taken
 * from that row's tag, to a KeyCharListener and then closes the dialog. onCreate sets the theme.
 * onCreateView inflates the layout, styles and localizes it, builds the two tab backgrounds and
 * shows the tab held in the static tabMode. It also adds one-shot layout listeners that shrink the
 * title and tab text once sizes are known. onStart places the window over 95% of the screen.
 * onClick either switches tabs or posts a delayed onCharPicked, so setListener must be called
 * before a row is tapped or the character is dropped.
 */
package app.conversion;

import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import settings.SettingsState;
import contour.LanguageHelper;
import contour.ThemeColors;
import app.math.ClickFeedback;
import app.math.TextFit;
import app.math.TextScale;
import zaltara.graphmaker.R;

/**
 * Both tab headers and every constant row send their clicks to this fragment's onClick, which
 * tells them apart by view id.
 */
public class ConstantsDialog extends DialogFragment implements View.OnClickListener {

    /**
     * Set only through setListener and never saved with the fragment state, so a recreated
     * instance starts with null; onCharPicked checks for that.
     */
    ConstantsDialog.KeyCharListener listener;
    /**
     * Static, so every instance shares it and the dialog reopens on the last chosen tab: 0 shows
     * the physics list and 1 the math list. updateTabVisibility handles only these two values.
     */
    static int tabMode = 0;
    /**
     * Background of the physics tab header while that tab is active; onCreateView rebuilds it for
     * each new view.
     */
    GradientDrawable physBackground;
    /**
     * Background of the math tab header while that tab is active, built alongside physBackground.
     */
    GradientDrawable mathBackground;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment returns the view and the framework attaches
        // it.
        View view = inflater.inflate(R.layout.dialog_constants, container, false);

        // Typeface.createFromAsset builds a new Typeface on each call; applyTextStyles loads its
        // own copy as well.
        Typeface typeface = Typeface.createFromAsset(getActivity().getAssets(), "Roboto-Regular.ttf");

        TextView title = view.findViewById(R.id.titleBar);

        // Tab headers share onClick with the constant rows; the id cases there return early, so
        // the tag lookup runs only for rows.
        view.findViewById(R.id.menuPhys).setOnClickListener(this);
        view.findViewById(R.id.menuMath).setOnClickListener(this);

        ((TextView)view.findViewById(R.id.menuPhys)).setTypeface(typeface);
        ((TextView)view.findViewById(R.id.menuMath)).setTypeface(typeface);

        // ThemeColors is a shared instance, so the colors read here are whatever theme is current
        // when the view is created.
        ThemeColors themeColors = ThemeColors.getInstance();

        view.findViewById(R.id.dialogconstantstop).setBackgroundColor(themeColors.dialogBackgroundColor);
        title.setBackgroundColor(themeColors.themeColor);
        title.setTextColor(themeColors.themeTextColor);
        title.setTypeface(typeface);

        // applyTextStyles also sets both tab labels to elementTextColor, but the calls just below
        // replace that with dialogTextColor. Swapping the order would change the tab label color.
        applyTextStyles(view);

        // The strip behind the tabs is gray, while the active tab gets the dialog color below, so
        // the active tab appears joined to the content.
        view.findViewById(R.id.menuBackground).setBackgroundColor(themeColors.fallbackGrayColor);

        physBackground = new GradientDrawable();
        physBackground.setShape(GradientDrawable.RECTANGLE);
        // Read as whole pixels from the dimension resource, then stored as a float for
        // setCornerRadii.
        float cornerRadius = getResources().getDimensionPixelSize(R.dimen.folderCorner);
        // GradientDrawable takes x/y radius pairs in the order top-left, top-right, bottom-right,
        // bottom-left. With a 12 px radius this gives {0,0,12,12,0,0,0,0}, which rounds only the
        // top-right corner of the physics tab.
        float radii[] = new float[]{0f, 0f, cornerRadius, cornerRadius, 0f, 0f, 0f, 0f};
        physBackground.setCornerRadii(radii);
        physBackground.setColor(themeColors.dialogBackgroundColor);

        mathBackground = new GradientDrawable();
        mathBackground.setShape(GradientDrawable.RECTANGLE);
        // Same layout of pairs: the first pair is top-left, so only the math tab's top-left corner
        // is rounded, mirroring the physics tab.
        radii = new float[]{cornerRadius, cornerRadius, 0f, 0f, 0f, 0f, 0f, 0f};
        mathBackground.setCornerRadii(radii);
        mathBackground.setColor(themeColors.dialogBackgroundColor);


        ((TextView)view.findViewById(R.id.menuPhys)).setTextColor(themeColors.dialogTextColor);
        ((TextView)view.findViewById(R.id.menuMath)).setTextColor(themeColors.dialogTextColor);

        // Reads the shared tabMode, so a reopened dialog shows whichever tab was last selected in
        // any instance.
        updateTabVisibility(view);

        // View sizes are zero until the first layout pass, so fitting waits for this callback.
        title.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                // Removed first because setTextSize triggers another layout, which would otherwise
                // call this listener again.
                v.removeOnLayoutChangeListener(this);
                TextView t = (TextView)v;

                // Measurement uses a copy of the view's paint, so TextFit can change the copy's
                // text size without affecting what is drawn.
                Paint p = new Paint();
                p.set(t.getPaint());
                // The title is fitted to 90% of its width and 50% of its height. The result is
                // divided by TextScale.scaledDensity because setTextSize(float) takes scaled units, not
                // pixels.
                float size = TextFit.fitTextSize(t.getText().toString(), p, 0.9f*v.getWidth(), 0.5f*v.getHeight());
                t.setTextSize(size/TextScale.scaledDensity);
            }
        });

        // Shrink each tab label to fit its width and keep both tabs the same size
        view.findViewById(R.id.menuPhys).addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                // One-shot for the same reason as the title listener: the setTextSize calls below
                // cause a new layout.
                v.removeOnLayoutChangeListener(this);
                TextView t = (TextView)v;

                // The current text size converted to scaled units. It acts as an upper bound, so
                // fitting can only shrink the label, never enlarge it.
                float maxSize = t.getTextSize()/TextScale.scaledDensity;

                Paint p = new Paint();
                p.set(t.getPaint());
                // Only the width is limited here, to 90% of the tab, unlike the title, which is
                // also limited by height.
                float size = TextFit.fitTextWidth(t.getText().toString(), p, 0.9f*v.getWidth())/TextScale.scaledDensity;

                // Example: a label at 20 whose text fits at 24 stays at 20, while one that fits
                // only at 15 becomes 15.
                size = Math.min(size, maxSize);

                // The other tab is set to the same size so both labels match. getView is already
                // non-null here because layout runs after onCreateView has returned.
                t.setTextSize(size);

                ((TextView)getView().findViewById(R.id.menuMath)).setTextSize(size);
            }
        });

        // Mirror of the physics listener. Whichever runs second reads the size the first one set
        // as its cap, so both end at the smallest size. Example: start 20, physics fits 18 and
        // math fits 14; the first run sets both to 18, the second sets both to 14.
        view.findViewById(R.id.menuMath).addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                v.removeOnLayoutChangeListener(this);
                TextView t = (TextView)v;

                float maxSize = t.getTextSize()/TextScale.scaledDensity;

                Paint p = new Paint();
                p.set(t.getPaint());
                float size = TextFit.fitTextWidth(t.getText().toString(), p, 0.9f*v.getWidth())/TextScale.scaledDensity;

                size = Math.min(size, maxSize);

                t.setTextSize(size);

                ((TextView)getView().findViewById(R.id.menuPhys)).setTextSize(size);
            }
        });


        // A recreated instance (non-null saved state) has no listener, since it is never saved, so
        // it closes itself at once. The state-loss variant avoids an exception if state has
        // already been saved.
        if(savedInstanceState!=null) {
            dismissAllowingStateLoss();
        }

        // Returned with tab styling and text applied, but with text sizes still at their layout
        // values until the layout listeners run.
        return view;
    }

    @Override
    public void onStart(){
        super.onStart();

        // The window insets are applied in onStart because the dialog window exists only after it has
        // started. The navigation-bar setting is read each time, so a change takes effect the next
        // time the dialog is shown.
        View DecorView = getDialog().getWindow().getDecorView();
        // Immersive sticky mode hides the navigation bar and lets a swipe show it only briefly
        // before it hides again.
        if(SettingsState.getInstance().hideNavigationBar) {
            DecorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        }
        else{
            // SYSTEM_UI_FLAG_VISIBLE clears every UI flag, so turning the setting off restores the
            // bar on the next show.
            DecorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
        }

        // Display size in pixels. Depending on the platform version, this may leave out system bar
        // areas.
        Point p = new Point();
        getActivity().getWindowManager().getDefaultDisplay().getSize(p);

        // getDialog is non-null here because onStart runs only while the dialog is being shown.
        Window dialogWindow = getDialog().getWindow();
        WindowManager.LayoutParams params = dialogWindow.getAttributes();
        // Top-left gravity makes params.x and params.y offsets from the top-left corner instead of
        // from the center.
        dialogWindow.setGravity(Gravity.TOP | Gravity.LEFT);
        // Dims the activity behind the window to 35%.
        dialogWindow.setDimAmount(0.35f);
        // On a 1080x1920 display: width 1026, height 1824, x 27, y 48. The 2.5% offsets equal half
        // of the 5% left over, so the window sits centered with equal margins.
        params.width = (int)(p.x * 0.95f);
        params.height = (int)(p.y * 0.95f);
        params.x = (int)(p.x * 0.025f);
        params.y = (int)(p.y * 0.025f);
        dialogWindow.setAttributes(params);
    }

    /**
     * Must be called by the host after creating the dialog. A null listener is allowed, but then a
     * picked character goes nowhere.
     */
    public void setListener(ConstantsDialog.KeyCharListener listener){
        this.listener = listener;
    }

    /**
     * Runs from the delayed runnable in onClick, not directly in the click callback. The dialog
     * closes whether or not a listener is set.
     */
    public void onCharPicked(char c){
        if(listener!=null) {
            listener.onKeyChar(c);
        }

        dismiss();
    }

    /**
     * Receives the single character taken from the tapped row's tag.
     */
    public interface KeyCharListener{
        void onKeyChar(char c);
    }

    /**
     * Styles, localizes and wires the whole list. There are 26 physics rows and 11 math rows, each
     * with a value view (constantN), a label (textViewN) and a clickable line (constantlineN).
     * Every one of those views must exist in the layout, since each cast result is used directly.
     */
    public void applyTextStyles(View v) {
        ThemeColors themeColors = ThemeColors.getInstance();

        // Loaded again rather than passed in, so the method can be called on its own with any view
        // holding these ids.
        Typeface typeface = Typeface.createFromAsset(getActivity().getAssets(), "Roboto-Regular.ttf");

        ((TextView)v.findViewById(R.id.menuPhys)).setTypeface(typeface);
        ((TextView)v.findViewById(R.id.menuMath)).setTypeface(typeface);

        ((TextView)v.findViewById(R.id.constant1)).setTypeface(typeface);
        ((TextView)v.findViewById(R.id.constant2)).setTypeface(typeface);
        ((TextView)v.findViewById(R.id.constant3)).setTypeface(typeface);
        ((TextView)v.findViewById(R.id.constant4)).setTypeface(typeface);
        ((TextView)v.findViewById(R.id.constant5)).setTypeface(typeface);
        ((TextView)v.findViewById(R.id.constant6)).setTypeface(typeface);
        ((TextView)v.findViewById(R.id.constant7)).setTypeface(typeface);
        ((TextView)v.findViewById(R.id.constant8)).setTypeface(typeface);
        ((TextView)v.findViewById(R.id.constant9)).setTypeface(typeface);
        ((TextView)v.findViewById(R.id.constant10)).setTypeface(typeface);
        ((TextView)v.findViewById(R.id.constant11)).setTypeface(typeface);
        ((TextView)v.findViewById(R.id.constant12)).setTypeface(typeface);
        ((TextView)v.findViewById(R.id.constant13)).setTypeface(typeface);
        ((TextView)v.findViewById(R.id.constant14)).setTypeface(typeface);
        ((TextView)v.findViewById(R.id.constant15)).setTypeface(typeface);
        ((TextView)v.findViewById(R.id.constant16)).setTypeface(typeface);
        ((TextView)v.findViewById(R.id.constant17)).setTypeface(typeface);
        ((TextView)v.findViewById(R.id.constant18)).setTypeface(typeface);
        ((TextView)v.findViewById(R.id.constant19)).setTypeface(typeface);
        ((TextView)v.findViewById(R.id.constant20)).setTypeface(typeface);
        ((TextView)v.findViewById(R.id.constant21)).setTypeface(typeface);
        ((TextView)v.findViewById(R.id.constant22)).setTypeface(typeface);
        ((TextView)v.findViewById(R.id.constant23)).setTypeface(typeface);
        ((TextView)v.findViewById(R.id.constant24)).setTypeface(typeface);
        ((TextView)v.findViewById(R.id.constant25)).setTypeface(typeface);
        ((TextView)v.findViewById(R.id.constant26)).setTypeface(typeface);

        ((TextView)v.findViewById(R.id.constant1a)).setTypeface(typeface);
        ((TextView)v.findViewById(R.id.constant2a)).setTypeface(typeface);
        ((TextView)v.findViewById(R.id.constant3a)).setTypeface(typeface);
        ((TextView)v.findViewById(R.id.constant4a)).setTypeface(typeface);
        ((TextView)v.findViewById(R.id.constant5a)).setTypeface(typeface);
        ((TextView)v.findViewById(R.id.constant6a)).setTypeface(typeface);
        ((TextView)v.findViewById(R.id.constant7a)).setTypeface(typeface);
        ((TextView)v.findViewById(R.id.constant8a)).setTypeface(typeface);
        ((TextView)v.findViewById(R.id.constant9a)).setTypeface(typeface);
        ((TextView)v.findViewById(R.id.constant10a)).setTypeface(typeface);
        ((TextView)v.findViewById(R.id.constant11a)).setTypeface(typeface);

        ((TextView)v.findViewById(R.id.menuPhys)).setTextColor(themeColors.elementTextColor);
        ((TextView)v.findViewById(R.id.menuMath)).setTextColor(themeColors.elementTextColor);

        ((TextView)v.findViewById(R.id.constant1)).setTextColor(themeColors.elementTextColor);
        ((TextView)v.findViewById(R.id.constant2)).setTextColor(themeColors.elementTextColor);
        ((TextView)v.findViewById(R.id.constant3)).setTextColor(themeColors.elementTextColor);
        ((TextView)v.findViewById(R.id.constant4)).setTextColor(themeColors.elementTextColor);
        ((TextView)v.findViewById(R.id.constant5)).setTextColor(themeColors.elementTextColor);
        ((TextView)v.findViewById(R.id.constant6)).setTextColor(themeColors.elementTextColor);
        ((TextView)v.findViewById(R.id.constant7)).setTextColor(themeColors.elementTextColor);
        ((TextView)v.findViewById(R.id.constant8)).setTextColor(themeColors.elementTextColor);
        ((TextView)v.findViewById(R.id.constant9)).setTextColor(themeColors.elementTextColor);
        ((TextView)v.findViewById(R.id.constant10)).setTextColor(themeColors.elementTextColor);
        ((TextView)v.findViewById(R.id.constant11)).setTextColor(themeColors.elementTextColor);
        ((TextView)v.findViewById(R.id.constant12)).setTextColor(themeColors.elementTextColor);
        ((TextView)v.findViewById(R.id.constant13)).setTextColor(themeColors.elementTextColor);
        ((TextView)v.findViewById(R.id.constant14)).setTextColor(themeColors.elementTextColor);
        ((TextView)v.findViewById(R.id.constant15)).setTextColor(themeColors.elementTextColor);
        ((TextView)v.findViewById(R.id.constant16)).setTextColor(themeColors.elementTextColor);
        ((TextView)v.findViewById(R.id.constant17)).setTextColor(themeColors.elementTextColor);
        ((TextView)v.findViewById(R.id.constant18)).setTextColor(themeColors.elementTextColor);
        ((TextView)v.findViewById(R.id.constant19)).setTextColor(themeColors.elementTextColor);
        ((TextView)v.findViewById(R.id.constant20)).setTextColor(themeColors.elementTextColor);
        ((TextView)v.findViewById(R.id.constant21)).setTextColor(themeColors.elementTextColor);
        ((TextView)v.findViewById(R.id.constant22)).setTextColor(themeColors.elementTextColor);
        ((TextView)v.findViewById(R.id.constant23)).setTextColor(themeColors.elementTextColor);
        ((TextView)v.findViewById(R.id.constant24)).setTextColor(themeColors.elementTextColor);
        ((TextView)v.findViewById(R.id.constant25)).setTextColor(themeColors.elementTextColor);
        ((TextView)v.findViewById(R.id.constant26)).setTextColor(themeColors.elementTextColor);

        ((TextView)v.findViewById(R.id.constant1a)).setTextColor(themeColors.elementTextColor);
        ((TextView)v.findViewById(R.id.constant2a)).setTextColor(themeColors.elementTextColor);
        ((TextView)v.findViewById(R.id.constant3a)).setTextColor(themeColors.elementTextColor);
        ((TextView)v.findViewById(R.id.constant4a)).setTextColor(themeColors.elementTextColor);
        ((TextView)v.findViewById(R.id.constant5a)).setTextColor(themeColors.elementTextColor);
        ((TextView)v.findViewById(R.id.constant6a)).setTextColor(themeColors.elementTextColor);
        ((TextView)v.findViewById(R.id.constant7a)).setTextColor(themeColors.elementTextColor);
        ((TextView)v.findViewById(R.id.constant8a)).setTextColor(themeColors.elementTextColor);
        ((TextView)v.findViewById(R.id.constant9a)).setTextColor(themeColors.elementTextColor);
        ((TextView)v.findViewById(R.id.constant10a)).setTextColor(themeColors.elementTextColor);
        ((TextView)v.findViewById(R.id.constant11a)).setTextColor(themeColors.elementTextColor);

        ((TextView)v.findViewById(R.id.textView1)).setTypeface(typeface);
        ((TextView)v.findViewById(R.id.textView2)).setTypeface(typeface);
        ((TextView)v.findViewById(R.id.textView3)).setTypeface(typeface);
        ((TextView)v.findViewById(R.id.textView4)).setTypeface(typeface);
        ((TextView)v.findViewById(R.id.textView5)).setTypeface(typeface);
        ((TextView)v.findViewById(R.id.textView6)).setTypeface(typeface);
        ((TextView)v.findViewById(R.id.textView7)).setTypeface(typeface);
        ((TextView)v.findViewById(R.id.textView8)).setTypeface(typeface);
        ((TextView)v.findViewById(R.id.textView9)).setTypeface(typeface);
        ((TextView)v.findViewById(R.id.textView10)).setTypeface(typeface);
        ((TextView)v.findViewById(R.id.textView11)).setTypeface(typeface);
        ((TextView)v.findViewById(R.id.textView12)).setTypeface(typeface);
        ((TextView)v.findViewById(R.id.textView13)).setTypeface(typeface);
        ((TextView)v.findViewById(R.id.textView14)).setTypeface(typeface);
        ((TextView)v.findViewById(R.id.textView15)).setTypeface(typeface);
        ((TextView)v.findViewById(R.id.textView16)).setTypeface(typeface);
        ((TextView)v.findViewById(R.id.textView17)).setTypeface(typeface);
        ((TextView)v.findViewById(R.id.textView18)).setTypeface(typeface);
        ((TextView)v.findViewById(R.id.textView19)).setTypeface(typeface);
        ((TextView)v.findViewById(R.id.textView20)).setTypeface(typeface);
        ((TextView)v.findViewById(R.id.textView21)).setTypeface(typeface);
        ((TextView)v.findViewById(R.id.textView22)).setTypeface(typeface);
        ((TextView)v.findViewById(R.id.textView23)).setTypeface(typeface);
        ((TextView)v.findViewById(R.id.textView24)).setTypeface(typeface);
        ((TextView)v.findViewById(R.id.textView25)).setTypeface(typeface);
        ((TextView)v.findViewById(R.id.textView26)).setTypeface(typeface);

        ((TextView)v.findViewById(R.id.textView1a)).setTypeface(typeface);
        ((TextView)v.findViewById(R.id.textView2a)).setTypeface(typeface);
        ((TextView)v.findViewById(R.id.textView3a)).setTypeface(typeface);
        ((TextView)v.findViewById(R.id.textView4a)).setTypeface(typeface);
        ((TextView)v.findViewById(R.id.textView5a)).setTypeface(typeface);
        ((TextView)v.findViewById(R.id.textView6a)).setTypeface(typeface);
        ((TextView)v.findViewById(R.id.textView7a)).setTypeface(typeface);
        ((TextView)v.findViewById(R.id.textView8a)).setTypeface(typeface);
        ((TextView)v.findViewById(R.id.textView9a)).setTypeface(typeface);
        ((TextView)v.findViewById(R.id.textView10a)).setTypeface(typeface);
        ((TextView)v.findViewById(R.id.textView11a)).setTypeface(typeface);

        ((TextView)v.findViewById(R.id.textView1)).setTextColor(themeColors.elementTextColor);
        ((TextView)v.findViewById(R.id.textView2)).setTextColor(themeColors.elementTextColor);
        ((TextView)v.findViewById(R.id.textView3)).setTextColor(themeColors.elementTextColor);
        ((TextView)v.findViewById(R.id.textView4)).setTextColor(themeColors.elementTextColor);
        ((TextView)v.findViewById(R.id.textView5)).setTextColor(themeColors.elementTextColor);
        ((TextView)v.findViewById(R.id.textView6)).setTextColor(themeColors.elementTextColor);
        ((TextView)v.findViewById(R.id.textView7)).setTextColor(themeColors.elementTextColor);
        ((TextView)v.findViewById(R.id.textView8)).setTextColor(themeColors.elementTextColor);
        ((TextView)v.findViewById(R.id.textView9)).setTextColor(themeColors.elementTextColor);
        ((TextView)v.findViewById(R.id.textView10)).setTextColor(themeColors.elementTextColor);
        ((TextView)v.findViewById(R.id.textView11)).setTextColor(themeColors.elementTextColor);
        ((TextView)v.findViewById(R.id.textView12)).setTextColor(themeColors.elementTextColor);
        ((TextView)v.findViewById(R.id.textView13)).setTextColor(themeColors.elementTextColor);
        ((TextView)v.findViewById(R.id.textView14)).setTextColor(themeColors.elementTextColor);
        ((TextView)v.findViewById(R.id.textView15)).setTextColor(themeColors.elementTextColor);
        ((TextView)v.findViewById(R.id.textView16)).setTextColor(themeColors.elementTextColor);
        ((TextView)v.findViewById(R.id.textView17)).setTextColor(themeColors.elementTextColor);
        ((TextView)v.findViewById(R.id.textView18)).setTextColor(themeColors.elementTextColor);
        ((TextView)v.findViewById(R.id.textView19)).setTextColor(themeColors.elementTextColor);
        ((TextView)v.findViewById(R.id.textView20)).setTextColor(themeColors.elementTextColor);
        ((TextView)v.findViewById(R.id.textView21)).setTextColor(themeColors.elementTextColor);
        ((TextView)v.findViewById(R.id.textView22)).setTextColor(themeColors.elementTextColor);
        ((TextView)v.findViewById(R.id.textView23)).setTextColor(themeColors.elementTextColor);
        ((TextView)v.findViewById(R.id.textView24)).setTextColor(themeColors.elementTextColor);
        ((TextView)v.findViewById(R.id.textView25)).setTextColor(themeColors.elementTextColor);
        ((TextView)v.findViewById(R.id.textView26)).setTextColor(themeColors.elementTextColor);

        ((TextView)v.findViewById(R.id.textView1a)).setTextColor(themeColors.elementTextColor);
        ((TextView)v.findViewById(R.id.textView2a)).setTextColor(themeColors.elementTextColor);
        ((TextView)v.findViewById(R.id.textView3a)).setTextColor(themeColors.elementTextColor);
        ((TextView)v.findViewById(R.id.textView4a)).setTextColor(themeColors.elementTextColor);
        ((TextView)v.findViewById(R.id.textView5a)).setTextColor(themeColors.elementTextColor);
        ((TextView)v.findViewById(R.id.textView6a)).setTextColor(themeColors.elementTextColor);
        ((TextView)v.findViewById(R.id.textView7a)).setTextColor(themeColors.elementTextColor);
        ((TextView)v.findViewById(R.id.textView8a)).setTextColor(themeColors.elementTextColor);
        ((TextView)v.findViewById(R.id.textView9a)).setTextColor(themeColors.elementTextColor);
        ((TextView)v.findViewById(R.id.textView10a)).setTextColor(themeColors.elementTextColor);
        ((TextView)v.findViewById(R.id.textView11a)).setTextColor(themeColors.elementTextColor);

        // Labels come from LanguageHelper rather than from the layout's resource text, so they
        // follow the language chosen in the app.
        LanguageHelper languageHelper = LanguageHelper.getInstance();

        ((TextView)v.findViewById(R.id.titleBar)).setText(languageHelper.getString(R.string.constants));
        ((TextView)v.findViewById(R.id.menuPhys)).setText(languageHelper.getString(R.string.menu_phys));
        ((TextView)v.findViewById(R.id.menuMath)).setText(languageHelper.getString(R.string.menu_math));
        ((TextView)v.findViewById(R.id.textView1)).setText(languageHelper.getString(R.string.speedoflightinavacuum));
        ((TextView)v.findViewById(R.id.textView2)).setText(languageHelper.getString(R.string.universalgravitational));
        ((TextView)v.findViewById(R.id.textView3)).setText(languageHelper.getString(R.string.planck));
        ((TextView)v.findViewById(R.id.textView4)).setText(languageHelper.getString(R.string.reducedplanck));
        ((TextView)v.findViewById(R.id.textView5)).setText(languageHelper.getString(R.string.elementarycharge));
        ((TextView)v.findViewById(R.id.textView6)).setText(languageHelper.getString(R.string.Boltzmannconstant));
        ((TextView)v.findViewById(R.id.textView7)).setText(languageHelper.getString(R.string.molargasconstant));
        ((TextView)v.findViewById(R.id.textView8)).setText(languageHelper.getString(R.string.Avagadrosnumber));
        ((TextView)v.findViewById(R.id.textView9)).setText(languageHelper.getString(R.string.earthacceleration));
        ((TextView)v.findViewById(R.id.textView10)).setText(languageHelper.getString(R.string.permeability));
        ((TextView)v.findViewById(R.id.textView11)).setText(languageHelper.getString(R.string.permittivity));
        ((TextView)v.findViewById(R.id.textView12)).setText(languageHelper.getString(R.string.coulombconstant));
        ((TextView)v.findViewById(R.id.textView13)).setText(languageHelper.getString(R.string.faradayconstant));
        ((TextView)v.findViewById(R.id.textView14)).setText(languageHelper.getString(R.string.atomicmassunit));
        ((TextView)v.findViewById(R.id.textView15)).setText(languageHelper.getString(R.string.electronmass));
        ((TextView)v.findViewById(R.id.textView16)).setText(languageHelper.getString(R.string.protonmass));
        ((TextView)v.findViewById(R.id.textView17)).setText(languageHelper.getString(R.string.neutronmass));
        ((TextView)v.findViewById(R.id.textView18)).setText(languageHelper.getString(R.string.stefanconstant));
        ((TextView)v.findViewById(R.id.textView19)).setText(languageHelper.getString(R.string.Wienconstant));
        ((TextView)v.findViewById(R.id.textView20)).setText(languageHelper.getString(R.string.Rydbergconstant));
        ((TextView)v.findViewById(R.id.textView21)).setText(languageHelper.getString(R.string.Bohrmagneton));
        ((TextView)v.findViewById(R.id.textView22)).setText(languageHelper.getString(R.string.characteristicimpedance));
        ((TextView)v.findViewById(R.id.textView23)).setText(languageHelper.getString(R.string.magneticfluxquantum));
        ((TextView)v.findViewById(R.id.textView24)).setText(languageHelper.getString(R.string.Bohrradius));
        ((TextView)v.findViewById(R.id.textView25)).setText(languageHelper.getString(R.string.finestructureconstant));
        ((TextView)v.findViewById(R.id.textView26)).setText(languageHelper.getString(R.string.nuclearmagneton));

        ((TextView)v.findViewById(R.id.textView1a)).setText(languageHelper.getString(R.string.eulersnumber));
        ((TextView)v.findViewById(R.id.textView2a)).setText(languageHelper.getString(R.string.eulermaschconst));
        ((TextView)v.findViewById(R.id.textView3a)).setText(languageHelper.getString(R.string.feigenbaumconst));
        ((TextView)v.findViewById(R.id.textView4a)).setText(languageHelper.getString(R.string.feigenbaumconst));
        ((TextView)v.findViewById(R.id.textView5a)).setText(languageHelper.getString(R.string.aperyconst));
        ((TextView)v.findViewById(R.id.textView6a)).setText(languageHelper.getString(R.string.goldenratio));
        ((TextView)v.findViewById(R.id.textView7a)).setText(languageHelper.getString(R.string.conwayconst));
        ((TextView)v.findViewById(R.id.textView8a)).setText(languageHelper.getString(R.string.khinchinconst));
        ((TextView)v.findViewById(R.id.textView9a)).setText(languageHelper.getString(R.string.glaisherconst));
        ((TextView)v.findViewById(R.id.textView10a)).setText(languageHelper.getString(R.string.catalanconst));
        ((TextView)v.findViewById(R.id.textView11a)).setText(languageHelper.getString(R.string.soldnerconst));

        // Each row's click goes to onClick, where its tag, not its id, supplies the character to
        // insert; new rows need a tag as well as this registration.
        v.findViewById(R.id.constantline1).setOnClickListener(this);
        v.findViewById(R.id.constantline2).setOnClickListener(this);
        v.findViewById(R.id.constantline3).setOnClickListener(this);
        v.findViewById(R.id.constantline4).setOnClickListener(this);
        v.findViewById(R.id.constantline5).setOnClickListener(this);
        v.findViewById(R.id.constantline6).setOnClickListener(this);
        v.findViewById(R.id.constantline7).setOnClickListener(this);
        v.findViewById(R.id.constantline8).setOnClickListener(this);
        v.findViewById(R.id.constantline9).setOnClickListener(this);
        v.findViewById(R.id.constantline10).setOnClickListener(this);
        v.findViewById(R.id.constantline11).setOnClickListener(this);
        v.findViewById(R.id.constantline12).setOnClickListener(this);
        v.findViewById(R.id.constantline13).setOnClickListener(this);
        v.findViewById(R.id.constantline14).setOnClickListener(this);
        v.findViewById(R.id.constantline15).setOnClickListener(this);
        v.findViewById(R.id.constantline16).setOnClickListener(this);
        v.findViewById(R.id.constantline17).setOnClickListener(this);
        v.findViewById(R.id.constantline18).setOnClickListener(this);
        v.findViewById(R.id.constantline19).setOnClickListener(this);
        v.findViewById(R.id.constantline20).setOnClickListener(this);
        v.findViewById(R.id.constantline21).setOnClickListener(this);
        v.findViewById(R.id.constantline22).setOnClickListener(this);
        v.findViewById(R.id.constantline23).setOnClickListener(this);
        v.findViewById(R.id.constantline24).setOnClickListener(this);
        v.findViewById(R.id.constantline25).setOnClickListener(this);
        v.findViewById(R.id.constantline26).setOnClickListener(this);

        // Math rows use the "a" suffix, registered the same way as the physics rows.
        v.findViewById(R.id.constantline1a).setOnClickListener(this);
        v.findViewById(R.id.constantline2a).setOnClickListener(this);
        v.findViewById(R.id.constantline3a).setOnClickListener(this);
        v.findViewById(R.id.constantline4a).setOnClickListener(this);
        v.findViewById(R.id.constantline5a).setOnClickListener(this);
        v.findViewById(R.id.constantline6a).setOnClickListener(this);
        v.findViewById(R.id.constantline7a).setOnClickListener(this);
        v.findViewById(R.id.constantline8a).setOnClickListener(this);
        v.findViewById(R.id.constantline9a).setOnClickListener(this);
        v.findViewById(R.id.constantline10a).setOnClickListener(this);
        v.findViewById(R.id.constantline11a).setOnClickListener(this);

    }

    /**
     * Swaps which list is shown. The hidden list is GONE, so it takes no space. The active tab
     * gets its rounded background and stops being clickable, so tapping it again does nothing. The
     * other tab is transparent and clickable.
     */
    void updateTabVisibility(View v){
        // Any other tabMode value matches no case and leaves the views as they are.
        switch(tabMode){
            case 0: v.findViewById(R.id.physHolder).setVisibility(View.VISIBLE);
                v.findViewById(R.id.mathHolder).setVisibility(View.GONE);
                // Each tab reuses one GradientDrawable, so physBackground and mathBackground must
                // be built before this runs. In onCreateView the call comes after both are created; moving
                // it earlier would set a null background.
                v.findViewById(R.id.menuPhys).setBackground(physBackground);
                // Not clickable while active, so a tap on the current tab reaches no listener and
                // plays no tick.
                v.findViewById(R.id.menuPhys).setClickable(false);
                v.findViewById(R.id.menuMath).setBackgroundColor(Color.TRANSPARENT);
                v.findViewById(R.id.menuMath).setClickable(true);
                break;
            case 1: v.findViewById(R.id.physHolder).setVisibility(View.GONE);
                v.findViewById(R.id.mathHolder).setVisibility(View.VISIBLE);
                v.findViewById(R.id.menuPhys).setBackgroundColor(Color.TRANSPARENT);
                v.findViewById(R.id.menuPhys).setClickable(true);
                v.findViewById(R.id.menuMath).setBackground(mathBackground);
                v.findViewById(R.id.menuMath).setClickable(false);
                break;
        }

    }

    @Override
    public void onClick(View v){
        // Plays for every handled click, tab switches and constant picks alike.
        ClickFeedback.playKeyTickSound();

        switch(v.getId()){
            // The tab cases return, so the tag lookup below is reached only for constant rows.
            case R.id.menuPhys:  tabMode = 0;
                updateTabVisibility(getView());
                return;

            case R.id.menuMath: tabMode = 1;
                updateTabVisibility(getView());
                return;
        }

        // Constant lines carry the character to insert as their tag
        final char key = v.getTag().toString().charAt(0);
        // The no-argument Handler uses the calling thread's looper, here the main thread, since
        // click callbacks run there.
        Handler h = new Handler();
        // The runnable captures this dialog. If the dialog is already gone when it fires,
        // onCharPicked still calls the listener and dismiss.
        h.postDelayed(new Runnable(){public void run(){onCharPicked(key);}}, 100);
        // The click returns at once; insertion and dismissal happen 100 ms later in the posted
        // runnable.
        return;
    }

    /**
     * Covers use as a plain embedded fragment, where no Dialog exists.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Without a dialog there is no window to show, so the dialog is turned off. This must
        // happen before super.onActivityCreated, which uses that flag.
        if (getDialog() == null) {
            // With showsDialog off, the fragment behaves as a plain fragment and does not try to
            // put its view into a dialog window.
            setShowsDialog(false);
        }
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Must run before setStyle; the base class restores its own state here, including the
        // showsDialog flag.
        super.onCreate(savedInstanceState);

        // The style is set in onCreate, before any dialog is created, so that the theme is applied when
        // the window is built.
        setStyle(0, R.style.Dialogtheme);
    }

}
