/*
 * Edits one graph equation with an on-screen keyboard and returns it to the screen that opened the
 * editor. onCreate reads the intent, picks the equation kind, builds the display, keyboard and
 * settings drawer, and loads colours. Key presses arrive in onKeyPressed and onKeyLongPressed and
 * become insertSymbol, deleteBackward, moveCursor or a picker dialog; all of these edit
 * calcScreen's text and keep its cursor within clampCursor's bounds. The settings drawer reports
 * through the SettingView callbacks, which update SettingsState and redraw. In colour mode a press
 * selects a key for the colour dialog instead. onPause stores settings and colours.
 */
package zaltara.graphmaker;

import GarteTro.Screen;

import RalsaTro.Keyboard;
import RalsaTro.KeyboardColors;

import SettingsPackage.CopyPasteButtonColors;
import SettingsPackage.SettingView;
import SettingsPackage.Settings;
import SettingsPackage.SettingsButtonColor;

import ZendaTix.SimpleTextView;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.drawerlayout.widget.DrawerLayout;

import app.conversion.CatalogDialog;
import app.conversion.ComplexDialog;
import app.conversion.ConstantsDialog;
import app.conversion.ConversionDialog;
import app.conversion.YesNoDialog;
import app.keyboard.KeyboardPanel;
import app.math.ClickFeedback;
import app.ui.layout.BaseAdActivity;

import contour.CalcParser;
import contour.LanguageHelper;
import contour.ThemeColors;

import exact.RealNumber;

import formula.LayoutNode;

import settings.SettingsState;

/**
 * The equation editor that every graph screen opens for result. The intent brings "type" (0 2D,
 * 1 3D, 2 complex), "calculation" (the equation text) and "eqNum"; the enter key returns
 * "calculation", "eqNum" and "type" (the coordinate type chosen in the settings list).
 */
public class EquationEditActivity extends BaseAdActivity implements SettingView.ValueListener, Keyboard.KeyboardListener,
        Screen.ScreenListener, CopyPasteButtonColors.CopyPasteListener, ConversionDialog.ConversionListener,
        ConstantsDialog.KeyCharListener, CatalogDialog.CharListener, ComplexDialog.CharListener {

    /**
     * The display that holds the equation text, its cursor and an answer line; all editing reads
     * and writes its text and cursorPosition.
     */
    public Screen calcScreen;
    public Keyboard keyboard;
    public Settings settingsMenu;
    public SettingsState settings;
    public FrameLayout topLevelLayout;
    /**
     * Key colour dialog. It is always shown and hidden together with screenBlock, whose tap closes
     * both; back also closes it before leaving the screen.
     */
    public View colorDialog;
    public View screenBlock;
    /**
     * Drag bar between the display and the keyboard, handled by ScreenSliderListener.
     */
    public View screenSlider;
    public View screenHolder;
    public SettingsButtonColor buttonColorItem, buttonTextColorItem;
    public CopyPasteButtonColors copyItem, pasteItem;
    // custom key colours are edited while this is on
    public boolean colorsOn = false;
    // 0 cartesian, 1 polar, 2 spherical, 3 cylindrical, 4 parametric
    public int equationType;
    // 0 2D, 1 3D, 2 complex
    public int graphDimension;
    /**
     * Index 0..4 into the five coordinate-type settings of the dimension; it goes back unchanged
     * with the result.
     */
    public int eqNum;
    DrawerLayout drawerLayout;
    ThemeColors themeColors;
    LanguageHelper languageHelper;
    /**
     * One-shot: key 26 toggles it, and the next key other than 26 clears it.
     */
    boolean secondFunction = false;
    /**
     * Also one-shot: key 37 toggles it, and the next press of key 38, 39 or 40 clears it.
     */
    boolean hyperbolic = false;
    /**
     * Key whose colours the dialog shows; it is null whenever the dialog is closed.
     */
    KeyboardPanel selectedKey;
    /**
     * Colours held by the copy item for pasting; both stay 0 until the first copy.
     */
    int copiedColor, copiedTextColor;

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_equation_edit;
    }

    @Override
    public void refreshBanner() {
    }

    @Override
    public String getBannerAdUnitId() {
        return getBannerAdUnitIdFor(3);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        // Paired with ClickFeedback.release in onDestroy; every key press plays a tick through it.
        ClickFeedback.acquire(this);

        settings = SettingsState.getInstance();
        themeColors = ThemeColors.getInstance();
        languageHelper = LanguageHelper.getInstance();
        // The locale is applied before any view receives its texts.
        languageHelper.applyLocale(this, settings.languageCodeNew);
        if (settings.keepScreenOn) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }

        Intent intent = getIntent();
        graphDimension = intent.getIntExtra("type", 0);
        eqNum = intent.getIntExtra("eqNum", 0);
        String calculation = intent.getStringExtra("calculation");
        // Coordinate type per equation slot. When the graph is not complex, an eqNum outside 0..4
        // makes the lookup below throw.
        int[] types = graphDimension == 0 ? new int[]{settings.coordTypeA, settings.coordTypeB, settings.coordTypeC, settings.coordTypeD, settings.coordTypeE}
                : new int[]{settings.coordType3DA, settings.coordType3DB, settings.coordType3DC, settings.coordType3DD, settings.coordType3DE};
        // A complex function is always edited as type 0, cartesian.
        equationType = graphDimension == 2 ? 0 : types[eqNum];

        topLevelLayout = findViewById(R.id.top_level);
        drawerLayout = findViewById(R.id.drawer_top_level);
        screenHolder = findViewById(R.id.screenHolder);
        calcScreen = findViewById(R.id.calcScreen);
        calcScreen.setScreenListener(this);
        keyboard = findViewById(R.id.keyboard);
        keyboard.setListener(this);
        colorDialog = findViewById(R.id.dialogButtonColor);
        screenBlock = findViewById(R.id.screenBlock);
        screenBlock.setOnClickListener(v -> closeColorDialog());
        screenSlider = findViewById(R.id.screenSlider);
        screenSlider.setOnTouchListener(new ScreenSliderListener());
        buttonColorItem = findViewById(R.id.buttonColorBox);
        buttonColorItem.setListener(this);
        buttonTextColorItem = findViewById(R.id.buttonTextColorBox);
        buttonTextColorItem.setListener(this);
        copyItem = findViewById(R.id.copyButtons);
        copyItem.setType(0);
        copyItem.setListener(this);
        pasteItem = findViewById(R.id.pasteButtons);
        pasteItem.setType(1);
        pasteItem.setListener(this);
        findViewById(R.id.settings_button).setOnClickListener(v -> {
            ClickFeedback.playKeyTickSound();
            drawerLayout.openDrawer(settingsMenu);
        });
        // The display and keyboard weights come from the saved share before the first layout pass.
        applyScreenHeight();

        // Colours are loaded here, before the theme is applied and the keys are refreshed below.
        themeColors.loadEquationColors(settings.prefs(this), this);
        KeyboardColors.getInstance().loadColors(settings.prefs(this), this);

        settingsMenu = findViewById(R.id.menuTop);
        settingsMenu.setup(this);
        // Complex functions have no coordinate choice, so their graph type row is hidden.
        if (graphDimension == 2) {
            settingsMenu.findRowById(R.id.graphType).setVisibility(View.GONE);
        }
        languageHelper.setEquationEditTitles(this);
        languageHelper.populateEquationEditSettings(this);
        themeColors.applyEquationTheme(this);
        keyboard.refreshKeys();
        updateVariableKeys();

        // A parametric curve keeps its field list; any other text is edited as it comes.
        if (calculation == null || (equationType == 4 && graphDimension != 2 && !calculation.startsWith(template().substring(0, 1)))) {
            // Reached for a null text, or for a parametric curve whose text does not open with the
            // template's first character, such as an equation written under another kind.
            calculation = template();
        }
        // The text is set before the cursor because clampCursor reads the length of the screen's
        // current text. For the 2D parametric template, of length 5, the cursor lands at 4, just
        // before the closing character.
        calcScreen.setText(calculation);
        calcScreen.setCursorPosition(clampCursor(calculation.length()));
        topLevelLayout.getViewTreeObserver().addOnGlobalLayoutListener(new EquationLayoutListener(this));
    }

    @Override
    protected void onPause() {
        super.onPause();
        settings.save(this);
        // Colours are written with commit, which returns only after the write to storage, so they
        // are kept even if the paused process is killed.
        SharedPreferences.Editor editor = settings.edit(this);
        themeColors.saveEquationColors(editor);
        KeyboardColors.getInstance().saveColors(editor);
        editor.commit();
    }

    @Override
    protected void onDestroy() {
        // Released before super.onDestroy, matching the acquire in onCreate.
        ClickFeedback.release();
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Back closes the drawer first, then the colour dialog, and only then leaves; leaving this
        // way sets no result, so the caller receives RESULT_CANCELED.
        if (drawerLayout.isDrawerOpen(settingsMenu)) {
            drawerLayout.closeDrawer(settingsMenu);
        } else if (colorDialog.getVisibility() == View.VISIBLE) {
            closeColorDialog();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void applyTypeface(Typeface tf) {
        super.applyTypeface(tf);
        ((SimpleTextView) findViewById(R.id.appTitile)).setTypeface(tf);
        settingsMenu.titleView.setFont(tf);
        buttonColorItem.setFont(tf);
        buttonTextColorItem.setFont(tf);
        copyItem.setFont(tf);
        pasteItem.setFont(tf);
    }

    /**
     * Sizes the text to the screen setting (0..20; 10 gives 15% of the display's height) and lays
     * the equation out again, keeping the cursor.
     */
    public void refreshScreen() {
        int cursor = calcScreen.cursorPosition;
        // The height factor is 0.03 + 0.012 × size, so size 0 gives 3% and size 20 gives 27% of
        // the display's height.
        calcScreen.setTextHeight(calcScreen.getHeight() * (0.03f + 0.012f * settings.screenTextSize));
        calcScreen.setText(calcScreen.text);
        // The cursor saved before setText is put back, and the answer line is set again with its
        // own text so it also takes the new size.
        calcScreen.setCursorPosition(cursor);
        calcScreen.setAnswerText(calcScreen.answerText);
    }

    /**
     * The display takes screenHeightMultiplier of the room it shares with the keyboard.
     */
    public void applyScreenHeight() {
        ((LinearLayout.LayoutParams) screenHolder.getLayoutParams()).weight = settings.screenHeightMultiplier;
        ((LinearLayout.LayoutParams) keyboard.getLayoutParams()).weight = 1 - settings.screenHeightMultiplier;
        // The two weights always sum to 1; for example 0.4 for the display leaves 0.6 for the
        // keyboard. The layout request makes both new weights take effect.
        screenHolder.requestLayout();
    }

    /**
     * Dragging the bar under the display resizes it, unless the screen size lock is on.
     */
    class ScreenSliderListener implements View.OnTouchListener {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // With the lock on, returning false leaves the touch unhandled and the share
            // unchanged.
            if (settings.screenLockOn) {
                return false;
            }
            int[] position = new int[2];
            screenHolder.getLocationOnScreen(position);
            // The share is the finger's distance below the top of the display over the combined
            // height of display, bar and keyboard. With the top at 100 px, the finger at 500 px
            // and 1600 px in all, it is 400 / 1600 = 0.25.
            float share = (event.getRawY() - position[1]) / (screenHolder.getHeight() + screenSlider.getHeight() + keyboard.getHeight());
            // Clamped to 0.15..0.7, so dragging to the very top still leaves the display 15%.
            settings.screenHeightMultiplier = Math.max(0.15f, Math.min(0.7f, share));
            applyScreenHeight();
            if (event.getAction() == MotionEvent.ACTION_UP) {
                // The text is resized only on release, and the call is posted so that
                // refreshScreen reads the display's height after the new weights are laid out.
                screenHolder.post(() -> refreshScreen());
            }
            // Returning true keeps the drag's later move and up events coming to this listener.
            return true;
        }
    }

    // >>> Editing the equation text

    /**
     * The text an empty equation of the current kind starts with: the fields of a parametric
     * curve (x(t), y(t)[, z(t)], then the range of t), or "w=" for a complex function.
     */
    public String template() {
        if (graphDimension == 2) {
            // Two characters, which clampCursor's minimum of 2 keeps out of reach of both the
            // cursor and deleteBackward.
            return "\ue9ee=";
        }
        if (equationType == 4) {
            // U+231F separates fields: three separators give a 2D curve four fields, and four give
            // a 3D curve five. These match argumentCount, 4 for U+E961 and 5 for U+E962, and both
            // openers close with U+E963.
            return graphDimension == 0 ? "\ue961\u231f\u231f\u231f\ue963" : "\ue962\u231f\u231f\u231f\u231f\ue963";
        }
        // Every other kind starts with empty text.
        return "";
    }

    /**
     * The cursor stays after the fixed "w=" of a complex function and inside the field list of a
     * parametric curve.
     */
    int clampCursor(int position) {
        // The lower bound is 2 after the complex prefix, 1 after a parametric opener, and 0
        // otherwise. A parametric curve also stops one place before its closer, so text of length
        // 5 maps position 0 to 1 and position 5 to 4.
        int min = graphDimension == 2 ? 2 : (equationType == 4 ? 1 : 0);
        int max = equationType == 4 && graphDimension != 2 ? calcScreen.text.length() - 1 : calcScreen.text.length();
        return Math.max(min, Math.min(max, position));
    }

    /**
     * Every cursor placement passes through clampCursor here, so callers may pass positions
     * outside the text.
     */
    void setCursor(int position) {
        calcScreen.setText(calcScreen.text);
        calcScreen.setCursorPosition(clampCursor(position));
    }

    /**
     * Puts before in front of the cursor and after behind it, leaving the cursor between them.
     */
    public void insertText(String before, String after) {
        String text = calcScreen.text;
        int cursor = calcScreen.cursorPosition;
        // The cursor must lie within 0..length, or substring throws. Example: text "ab", cursor 1,
        // before "(" and after ")" give "a()b" with the cursor at 2.
        calcScreen.setText(text.substring(0, cursor) + before + after + text.substring(cursor));
        calcScreen.setCursorPosition(cursor + before.length());
    }

    /**
     * Closing character of the structure that c opens in the equation text (as FormulaGroup
     * reads it), or 0 when c opens none.
     */
    static char closerOf(char c) {
        // Switch cases take precedence over the lists below. '{' is also in ARGUMENTS_2 yet closes
        // with '}', and U+E961 and U+E9F5, both in ARGUMENTS_4, close with U+E963 and U+E9F9.
        switch (c) {
            case '&': case '\u2308': case '\u230a': case '\uea57': case '\ue92d': case '\uea3e':
                return ';';
            case '^':
                return '\u00bf';
            case '{':
                return '}';
            case '\u221a':
                return '@';
            case '\ue93e':
                return ':';
            case '\ue93f': case '\ueaa6': case '\ueb37': case '\ueb3c':
                return '\u00a1';
            case '\ue961': case '\ue962':
                return '\ue963';
            case '\ue902': case '\ue9f5':
                return '\ue9f9';
            case '\ue8bf': case '\ue8c0': case '\ue8c1': case '\ue8c2': case '\ue8c3': case '\ue905': case '\ue906': case '\ue913': case '\ue9df':
                return '\u00bb';
            case '\ue964': case '\ue9bf': case '\ue9c7': case '\ue9c8': case '\uea78':
                return '\u1edb';
        }
        // Any other character in the argument lists, or U+E9C6, closes with U+1EDB; every
        // remaining character opens nothing and gives 0.
        return ARGUMENTS_1.indexOf(c) >= 0 || ARGUMENTS_2.indexOf(c) >= 0 || ARGUMENTS_3.indexOf(c) >= 0
                || ARGUMENTS_4.indexOf(c) >= 0 || c == '\ue9c6' ? '\u1edb' : 0;
    }

    /**
     * One-field structures, listed only so that closerOf gives them a closer; argumentCount never
     * reads this list and falls back to 1 for them.
     */
    static final String ARGUMENTS_1 = "\ue894\ue91b\ue959\ue95a\ue95b";
    /**
     * Two-field structures for argumentCount; membership here also gives a U+1EDB closer unless
     * closerOf's switch names another one.
     */
    static final String ARGUMENTS_2 = "{\ue93e\ue93f\ueaa6\ueb37\ueb3c\u0392\ue891\ue892\ue893\ue895\ue9c3\ue9ca\uea38\uea39\uea3a\uea58\uea59"
            + "\uea73\uea74\uea75\uea76\uea81\uea82\uea83\uea84\uea85\uea86\uea8a\uea8b\uea8c\uea8d\uea8e\uea8f\uea90\uea91\uea92";
    /**
     * Three-field structures; closerOf's switch still decides U+EA78's closer first.
     */
    static final String ARGUMENTS_3 = "\uea78\ue898\ue899\ue908\ue90a\ue916\ue917\ue92c\ue9c4\uea3b\uea3c\uea3d\uea7b\uea7c\uea7d\uea7e\uea7f"
            + "\uea80\uea87\uea88\uea89\uea93\uea94\uea95\uea99\uea9a\uea9b\uea9c\uea9d\uea9e\uea9f\ueaa0\ueaa1\ueaa2\ueaa3\ueaa4";
    /**
     * Four-field structures, including the 2D parametric opener U+E961.
     */
    static final String ARGUMENTS_4 = "\ue961\ue9f5\ue896\ue897\ue909\ue9c5\ue9c9\uea96\uea97\uea98";

    /**
     * Number of fields, separated by U+231F, of the structure that c opens.
     */
    static int argumentCount(char c) {
        // The lists are tried in the order 2, 3, 4, then single characters with 5, 6 or 12 fields;
        // every other character counts as 1. For example, U+E962 gives 5, so insertSymbol adds
        // four separators.
        if (ARGUMENTS_2.indexOf(c) >= 0) return 2;
        if (ARGUMENTS_3.indexOf(c) >= 0) return 3;
        if (ARGUMENTS_4.indexOf(c) >= 0) return 4;
        if (c == '\ue962' || c == '\ue902' || c == '\ue9c6') return 5;
        if (c == '\ue9c7') return 6;
        if (c == '\ue9c8') return 12;
        return 1;
    }

    /**
     * Inserts one symbol: a function symbol brings its opening bracket, a structure its field
     * separators and closing character, with the cursor in the first field.
     */
    public void insertSymbol(char c) {
        char closer = closerOf(c);
        // Function symbols are tested first, so they always get a bracket even if closerOf also
        // knows them; with autoBracket off only the opening bracket is typed.
        if (CalcParser.isKeyboardSymbol(c)) {
            insertText(c + "(", SettingsState.autoBracket ? ")" : "");
        } else if (c == '(') {
            insertText("(", SettingsState.autoBracket ? ")" : "");
        } else if (closer != 0) {
            // A structure puts argumentCount − 1 separators and then its closer after the cursor;
            // '^' has one field, so it becomes "^", then the cursor, then "¿".
            StringBuilder rest = new StringBuilder();
            for (int i = 1; i < argumentCount(c); i++) {
                rest.append('\u231f');
            }
            insertText(String.valueOf(c), rest.append(closer).toString());
        } else {
            // Everything else, digits and ')' included, is typed as a single character.
            insertText(String.valueOf(c), "");
        }
    }

    /**
     * Deletes what stands before the cursor. A function symbol goes with its bracket; a
     * structure's opening character takes its separators and closing character along and leaves
     * its fields; the cursor steps over separators and closing characters.
     */
    public void deleteBackward() {
        String text = calcScreen.text;
        int cursor = calcScreen.cursorPosition;
        // Nothing at or before the clamp minimum can be deleted, which protects the complex prefix
        // and the parametric opener.
        if (cursor <= clampCursor(0)) {
            return;
        }
        char c = text.charAt(cursor - 1);
        // A separator, or a closing character that opens nothing itself, is only stepped over, so
        // the structure keeps its shape.
        if (c == '\u231f' || (CalcParser.isCloseDelimiter(c) && closerOf(c) == 0)) {
            setCursor(cursor - 1);
            return;
        }
        int start = cursor - 1;
        // A bracket directly after a function symbol takes the symbol with it.
        if (c == '(' && start > 0 && CalcParser.isKeyboardSymbol(text.charAt(start - 1))) {
            start--;
        }
        char closer = closerOf(c);
        String rest = text.substring(cursor);
        // Scans forward for this opener's closer at depth 0, counting CalcParser's open and close
        // delimiters so that a nested structure's closer is passed over. The fields are kept and
        // depth-0 separators dropped: "^2¿+1" with the cursor at 1 becomes "2+1". If no closer is
        // found, the rest stays as it was and only the opener goes.
        if (closer != 0) {
            StringBuilder fields = new StringBuilder();
            int depth = 0;
            for (int i = cursor; i < text.length(); i++) {
                char k = text.charAt(i);
                if (depth == 0 && k == closer) {
                    rest = fields + text.substring(i + 1);
                    break;
                }
                if (CalcParser.isOpenDelimiter(k)) depth++;
                if (CalcParser.isCloseDelimiter(k)) depth--;
                if (depth != 0 || k != '\u231f') fields.append(k);
            }
        }
        calcScreen.setText(text.substring(0, start) + rest);
        calcScreen.setCursorPosition(start);
    }

    /**
     * Moves the cursor one place, never leaving it between a function symbol and its bracket or
     * after a space.
     */
    public void moveCursor(int step) {
        String text = calcScreen.text;
        // The step is clamped first. The loop then keeps moving the same way while the character
        // before the position is a function symbol or a space, and stops at either end of the
        // text. With a function symbol S, text "S(x" and the cursor at 2, a move left passes 1 and
        // stops at 0.
        int position = clampCursor(calcScreen.cursorPosition + step);
        while (position > 0 && position < text.length() && (CalcParser.isKeyboardSymbol(text.charAt(position - 1))
                || CalcParser.isSpaceChar(text.charAt(position - 1)))) {
            position += step;
        }
        setCursor(position);
    }

    /**
     * Labels of the x, y and z keys for the coordinates of the equation kind: r, θ and Φ for polar,
     * spherical and cylindrical equations, t for parametric curves, the imaginary part for complex
     * functions. A press types the label.
     */
    public void updateVariableKeys() {
        // The defaults are the cartesian labels. Complex changes only the second label and
        // parametric only the first. Polar, spherical and cylindrical take r and θ, and spherical
        // also changes the third.
        String first = "\ue8e7", second = "\ue900", third = "\ue8fa";
        if (graphDimension == 2) {
            second = "\ue9ed";
        } else if (equationType == 4) {
            first = "t";
        } else if (equationType != 0) {
            first = "r";
            second = "\u03b8";
            if (equationType == 2) third = "\u03a6";
        }
        keyboard.findKey(43).setLabel(first);
        keyboard.findKey(41).setLabel(second);
        keyboard.findKey(42).setLabel(third);
    }

    public void setEquationType(int type) {
        // The text is reset only when switching into or out of parametric, whose field list has no
        // counterpart in the other kinds. equationType is set first because template() and
        // clampCursor read it, so polar to parametric in 2D gives the four-field list with the
        // cursor at 1.
        if ((type == 4) != (equationType == 4)) {
            equationType = type;
            calcScreen.setText(template());
            calcScreen.setCursorPosition(clampCursor(1));
        }
        // Set again for switches that kept the text; the variable key labels then follow the new
        // kind.
        equationType = type;
        updateVariableKeys();
    }

    /**
     * Returns the equation to the screen that opened the editor.
     */
    public void returnEquation() {
        Intent result = new Intent();
        result.putExtra("calculation", calcScreen.text);
        result.putExtra("eqNum", eqNum);
        result.putExtra("type", equationType);
        // Only this path returns RESULT_OK; the text goes back as typed, template characters
        // included.
        setResult(RESULT_OK, result);
        finish();
    }

    // >>> Keyboard

    @Override
    public void onKeyPressed(KeyboardPanel key, int action) {
        ClickFeedback.playKeyTickSound();
        // In colour mode a press only selects the key for the colour dialog; nothing is typed.
        if (colorsOn) {
            selectKey(key);
            return;
        }
        // Any key but 26 ends second-function mode. A key with a sub label then runs its second
        // action; any other key falls through to its normal action.
        if (secondFunction && key.keyCode != 26) {
            setSecondFunction(false);
            if (key.hasSubLabel) {
                secondKeyAction(key, false);
                return;
            }
        }
        int code = key.keyCode;
        // Codes 0..9 are the digits, typed as '0' + code.
        if (code <= 9) {
            insertSymbol((char) ('0' + code));
            return;
        }
        switch (code) {
            case 10: deleteBackward(); break;
            case 11:
                // Clearing restores the template of the current kind, so the complex prefix and
                // parametric fields come back.
                calcScreen.setText(template());
                calcScreen.setCursorPosition(clampCursor(1));
                break;
            case 12: returnEquation(); break;
            case 13: insertSymbol('.'); break;
            case 14: insertSymbol('+'); break;
            case 15: insertSymbol('\u2212'); break;
            case 16: insertSymbol('\u00d7'); break;
            case 17: insertSymbol('\u00f7'); break;
            case 18: insertSymbol('!'); break;
            case 19: moveCursor(-1); break;
            case 20: moveCursor(1); break;
            case 21: insertSymbol('='); break;
            case 22: insertSymbol('('); break;
            case 23: insertSymbol(')'); break;
            case 24:
                CatalogDialog catalog = new CatalogDialog();
                catalog.setListener(this);
                catalog.show(getSupportFragmentManager(), "catalogfrag");
                break;
            case 25: insertSymbol('\ue86d'); break;
            case 26: setSecondFunction(!secondFunction); break;
            case 27: insertSymbol('\u221a'); break;
            // Squaring types a complete "^2¿" and leaves the cursor after the closer.
            case 28: insertText("^2\u00bf", ""); break;
            case 29: insertSymbol('\u03c0'); break;
            case 30: insertSymbol('\ue8a7'); break;
            case 31: insertSymbol('^'); break;
            case 32: insertSymbol('\ue93f'); break;
            case 33: insertSymbol('\ue880'); break;
            case 34: insertSymbol('\ue881'); break;
            case 35:
                // Cycles the static value through 0, 1, 2 and redraws the keyboard.
                RealNumber.instanceCount = (RealNumber.instanceCount + 1) % 3;
                keyboard.invalidate();
                break;
            case 36: insertSymbol('{'); break;
            case 37: setHyperbolic(!hyperbolic); break;
            case 38: case 39: case 40:
                // Keys 38, 39 and 40 type three consecutive characters starting at U+E874, or at
                // U+E87A in hyperbolic mode; plain key 39 gives U+E875. Hyperbolic mode ends after
                // one use.
                insertSymbol((char) ((hyperbolic ? '\ue87a' : '\ue874') + code - 38));
                setHyperbolic(false);
                break;
            default:
                // Other keys, the variable keys among them, type the first character of their
                // label.
                insertSymbol(key.getLabel().charAt(0));
                break;
        }
    }

    @Override
    public void onKeyLongPressed(KeyboardPanel key) {
        ClickFeedback.playKeyTickSound();
        if (!colorsOn) {
            // A long press runs the detail action when the key has a detail label, and the second
            // action otherwise; it leaves second-function mode as it is.
            secondKeyAction(key, key.hasDetailLabel);
        }
    }

    /**
     * The second function of a key (its sub label), or its third (detail label).
     */
    public void secondKeyAction(KeyboardPanel key, boolean detail) {
        // Codes without a case here do nothing.
        switch (key.keyCode) {
            case 4: case 5: case 6:
                // Keys 4, 5, 6, 16 and 17 pick offsets 0..4 within a block of five characters per
                // graph dimension; 3D (1) with key 5 gives U+EA5F + 5 + 1 = U+EA65.
                insertSymbol((char) ('\uea5f' + 5 * graphDimension + key.keyCode - 4));
                break;
            case 16: case 17:
                // U+EA62 is U+EA5F + 3, so keys 16 and 17 continue the block after keys 4 to 6.
                insertSymbol((char) ('\uea62' + 5 * graphDimension + key.keyCode - 16));
                break;
            case 14: insertSymbol('\ue911'); break;
            case 15: insertSymbol('\ue912'); break;
            case 21: insertSymbol('%'); break;
            case 27:
                // The detail action types the empty two-field structure. The plain action fills
                // the first field with 3 and leaves the cursor in the second field, before ':'.
                if (detail) insertSymbol('\ue93e');
                else insertText("\ue93e3\u231f", ":");
                break;
            case 28: insertText("^3\u00bf", ""); break;
            case 29:
                ConstantsDialog constants = new ConstantsDialog();
                constants.setListener(this);
                constants.show(getSupportFragmentManager(), "constantsfrag");
                break;
            case 30:
                if (detail) {
                    ComplexDialog complex = new ComplexDialog();
                    complex.setListener(this);
                    complex.show(getSupportFragmentManager(), "complexfrag");
                } else insertSymbol('\u2220');
                break;
            case 31:
                // The detail action types '&', which closes with ';'; the plain action types the
                // complete power "^−1¿".
                if (detail) insertSymbol('&');
                else insertText("^\u22121\u00bf", "");
                break;
            case 32: insertSymbol('\ue94a'); break;
            // For keys 33 and 34 the cursor is left inside the exponent, between "^" and "¿".
            case 33: insertText("\ue94a^", "\u00bf"); break;
            case 34: insertText("10^", "\u00bf"); break;
            case 37:
                ConversionDialog conversion = new ConversionDialog();
                conversion.setListener(this);
                conversion.show(getSupportFragmentManager(), "conversionfrag");
                break;
            case 38: case 39: case 40:
                // Same three-key scheme as a press, starting at U+E877, or at U+E87D when
                // hyperbolic.
                insertSymbol((char) ((hyperbolic ? '\ue87d' : '\ue877') + key.keyCode - 38));
                setHyperbolic(false);
                break;
        }
    }

    /**
     * A selected key reports its release: a second tap ends its colour editing.
     */
    @Override
    public void onKeyReleased(KeyboardPanel key) {
        closeColorDialog();
    }

    void setSecondFunction(boolean on) {
        secondFunction = on;
        // Key 26 shows secFuncColor while on and its own stored colour when off.
        keyboard.findKey(26).setFillColor(on ? themeColors.secFuncColor : keyboard.getKeyColor(26));
        keyboard.invalidate();
    }

    void setHyperbolic(boolean on) {
        hyperbolic = on;
        // Key 37 is highlighted the same way while hyperbolic mode is on.
        keyboard.findKey(37).setFillColor(on ? themeColors.secFuncColor : keyboard.getKeyColor(37));
        keyboard.invalidate();
    }

    @Override
    public void onCursorPositionChanged(int newPos, int id) {
        // Taps on the display go through setCursor, so they are clamped like key moves; the id is
        // not used.
        setCursor(newPos);
    }

    // >>> Characters picked in the dialogs

    @Override
    public void onCharacterSelected(char character) {
        // Every picker delivers through insertSymbol, so a picked function or structure gets its
        // bracket, separators and closer.
        insertSymbol(character);
    }

    @Override
    public void onKeyChar(char c) {
        insertSymbol(c);
    }

    @Override
    public void onCharSelected(char c) {
        insertSymbol(c);
    }

    @Override
    public void onChar(char newChar) {
        insertSymbol(newChar);
    }

    // >>> Key colours

    /**
     * Opens the key colour dialog over the display for the key.
     */
    public void selectKey(KeyboardPanel key) {
        // Only one key is selected at a time; the previous one is cleared first.
        if (selectedKey != null) {
            selectedKey.setSelected(false);
        }
        selectedKey = key;
        key.setSelected(true);
        buttonColorItem.setValueColor(keyboard.getKeyColor(key.keyCode));
        buttonTextColorItem.setValueColor(keyboard.getKeyTextColor(key.keyCode));
        copyItem.setColors(keyboard.getKeyColor(key.keyCode), keyboard.getKeyTextColor(key.keyCode));
        // The paste item shows the last copied colours, which are 0 and 0 before any copy.
        pasteItem.setColors(copiedColor, copiedTextColor);
        colorDialog.setVisibility(View.VISIBLE);
        screenBlock.setVisibility(View.VISIBLE);
    }

    public void closeColorDialog() {
        // With no key selected only the two views are hidden, so this can run from any state,
        // including an already closed dialog.
        if (selectedKey != null) {
            selectedKey.setSelected(false);
            selectedKey = null;
        }
        colorDialog.setVisibility(View.GONE);
        screenBlock.setVisibility(View.GONE);
    }

    /**
     * Copy keeps the selected key's colours; paste gives them to the selected key.
     */
    @Override
    public void onCopyPaste(int type, int mainColor, int textColor) {
        // Type 0 copies and shows the colours on the paste item; any other type pastes, and only
        // when a key is selected.
        if (type == 0) {
            copiedColor = mainColor;
            copiedTextColor = textColor;
            pasteItem.setColors(mainColor, textColor);
        } else if (selectedKey != null) {
            keyboard.setKeyValue(selectedKey.keyCode, mainColor);
            keyboard.setKeyScale(selectedKey.keyCode, textColor);
            // Selecting the same key again refreshes the dialog's colour values.
            selectKey(selectedKey);
        }
    }

    // >>> Settings list

    @Override
    public void onToggle(int index, int id, boolean isOn) {
        if (id == R.id.thouSep) {
            settings.isSeparator = isOn;
            // The separator type row is shown only while separators are on.
            settingsMenu.findRowById(R.id.thouSepType).setVisibility(isOn ? View.VISIBLE : View.GONE);
            refreshScreen();
        } else if (id == R.id.keepPhoneOn) {
            settings.keepScreenOn = isOn;
            if (isOn) {
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            } else {
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            }
        } else if (id == R.id.autoBrack) {
            // Static flag that insertSymbol reads whenever it types a bracket.
            SettingsState.autoBracket = isOn;
        } else if (id == R.id.screenSizeLock) {
            settings.screenLockOn = isOn;
        } else if (id == R.id.button_colors_on) {
            colorsOn = isOn;
            // Turning colour mode off also closes an open colour dialog.
            if (!isOn) {
                closeColorDialog();
            }
        }
    }

    @Override
    public void onNumberChanged(int index, int id, int value) {
        if (id == R.id.volume) {
            SettingsState.volume = value;
        } else if (id == R.id.hapticFeedback) {
            SettingsState.vibLength = value;
        } else if (id == R.id.scrTeHeight) {
            settings.screenTextSize = value;
            // Only a text size change needs a relayout; volume and vibration merely store their
            // values.
            refreshScreen();
        }
    }

    @Override
    public void onText(int index, int id, int selected, String text) {
        if (id == R.id.language) {
            settings.languageCodeNew = selected;
            // The locale is applied before titles and settings texts are filled in again.
            languageHelper.applyLocale(this, selected);
            languageHelper.setEquationEditTitles(this);
            languageHelper.populateEquationEditSettings(this);
        } else if (id == R.id.graphType) {
            // Maps the option index to a type: 2D offers 0, 1, 4 and 3D offers 0, 2, 3, 4, so 3D
            // option 1 is spherical (2).
            setEquationType(graphDimension == 0 ? new int[]{0, 1, 4}[selected] : new int[]{0, 2, 3, 4}[selected]);
        } else if (id == R.id.decimalMarker) {
            settings.decimalMarker = selected;
            // Marker 0 offers space or comma as the thousands separator; any other marker offers
            // space or point.
            settingsMenu.findRowById(R.id.thouSepType).setOptions(new String[]{getString(R.string.space),
                    getString(selected == 0 ? R.string.comma : R.string.point)}, settings.separatorType);
            // The decimal key, 13, shows U+00B7 for marker 0 and U+1808 otherwise.
            keyboard.findKey(13).setLabel(String.valueOf(selected == 0 ? '\u00b7' : '\u1808'));
            refreshScreen();
        } else if (id == R.id.thouSepType) {
            settings.separatorType = selected;
            refreshScreen();
        } else if (id == R.id.hiddenMultiplySelect) {
            // Option 0 turns hidden multiplication on.
            SettingsState.hiddenMultiplier = selected == 0;
        } else if (id == R.id.powerShrink) {
            LayoutNode.currentMode = selected;
            refreshScreen();
        } else if (id == R.id.colorScheme || id == R.id.customNumber) {
            // The current colours are written out before the scheme or custom number changes, then
            // loaded again after the change and reapplied.
            SharedPreferences.Editor editor = settings.edit(this);
            themeColors.saveEquationColors(editor);
            KeyboardColors.getInstance().saveColors(editor);
            editor.commit();
            if (id == R.id.colorScheme) {
                settings.colorScheme = selected;
            } else {
                SettingsState.customNumber = selected;
                // Custom number 0 locks the colour rows and switches off colour mode and its
                // dialog.
                if (selected == 0) {
                    settingsMenu.disableColorRows();
                    colorsOn = false;
                    settingsMenu.findRowById(R.id.button_colors_on).setIsOn(false);
                    closeColorDialog();
                } else {
                    settingsMenu.enableColorRows();
                }
            }
            themeColors.loadEquationColors(settings.prefs(this), this);
            KeyboardColors.getInstance().loadColors(settings.prefs(this), this);
            themeColors.applyEquationTheme(this);
            keyboard.refreshKeys();
        }
    }

    @Override
    public void onLowColor(int index, int id, int color) {
        // Ignored when the custom number is 0, the same state that locks the colour rows.
        if (SettingsState.customNumber == 0) {
            return;
        }
        if (id == R.id.buttonColorBox || id == R.id.buttonTextColorBox) {
            // The key colour rows act on the selected key only; the copy item is updated so that a
            // copy takes the new colours.
            if (selectedKey != null) {
                if (id == R.id.buttonColorBox) keyboard.setKeyValue(selectedKey.keyCode, color);
                else keyboard.setKeyScale(selectedKey.keyCode, color);
                keyboard.invalidate();
                copyItem.setColors(keyboard.getKeyColor(selectedKey.keyCode), keyboard.getKeyTextColor(selectedKey.keyCode));
            }
            return;
        }
        if (id == R.id.themeColor) themeColors.themeColor = color;
        else if (id == R.id.themeTextColor) themeColors.themeTextColor = color;
        else if (id == R.id.screenColor) themeColors.screenColor = color;
        else if (id == R.id.screenTextColor) themeColors.screenTextColor = color;
        else if (id == R.id.screenOutlineColor) themeColors.screenOutlineColor = color;
        else if (id == R.id.calcBackColor) themeColors.calcBackgroundColor = color;
        else if (id == R.id.secFuncColor) themeColors.secFuncColor = color;
        else if (id == R.id.cursorColor) themeColors.cursorColor = color;
        // Every other id, matched or not, repaints the theme and the keys.
        themeColors.applyEquationTheme(this);
        keyboard.refreshKeys();
    }

    @Override
    public void onHighColor(int index, int id, int color) {
    }

    @Override
    public void onSlide(int index, int id, float position) {
    }

    /**
     * The settings drawer stays open while a colour picker is dragged.
     */
    @Override
    public void onChecked(boolean isChecked) {
        drawerLayout.setDrawerLockMode(isChecked ? DrawerLayout.LOCK_MODE_LOCKED_OPEN : DrawerLayout.LOCK_MODE_UNLOCKED, settingsMenu);
    }

    @Override
    public void onSelect(int index, int id) {
        if (id == R.id.resetColors) {
            // Reset asks first, with code 0; the answer comes back through onAnswer.
            YesNoDialog dialog = new YesNoDialog();
            Bundle args = new Bundle();
            args.putInt("textInt", R.string.reset_yes_no);
            args.putInt("yesNoCode", 0);
            dialog.setArguments(args);
            dialog.setListener(this);
            dialog.show(getSupportFragmentManager(), "tagynfrag");
        }
        // Every selection, reset included, is also passed to onSettingsLinkClick.
        onSettingsLinkClick(id);
    }

    @Override
    public void onAnswer(boolean yes, int code) {
        // The base class sees every answer first. Only a yes to code 0 restores theme and key
        // colours and resets the custom rows.
        super.onAnswer(yes, code);
        if (code == 0 && yes) {
            themeColors.setEquationThemeColors(this);
            KeyboardColors.getInstance().loadThemeColors(this);
            settingsMenu.resetCustomRows();
            themeColors.applyEquationTheme(this);
            keyboard.refreshKeys();
        }
    }
}
