/*
 * Builds a fixed grid of 8 rows (four of 6 keys, four of 5) in the constructor, giving each key a
 * distinct code from 0 to 43 and its labels. When the size changes, it splits the height among
 * rows by weight and each row's width equally among its keys, then rounds the edges so
 * neighbouring keys meet. Drawing paints every key and then the popup, if shown. Touches are
 * forwarded to the keys, which report back through the notify methods to the listener. Key colors
 * live in the shared KeyboardColors instance, indexed by key code, and are pushed to keys by
 * setKeyValue, setKeyScale and refreshKeys.
 */
package RalsaTro;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import contour.ThemeColors;
import settings.SettingsState;

import keyboard.BaseKey;
import keyboard.LetterKey;
import keyboard.RepeatKey;

import app.keyboard.KeyboardPanel;


/**
 * Keyboard drawn as a single view; each key draws itself and handles its own touch events.
 */
public class Keyboard extends View {
    // Structure of keyboard, n predefined rows with m predefined keys per row
    public BaseKey[][] keys;
    /**
     * Must match keys.length. onSizeChanged indexes rowWeights and columnCounts up to the length
     * of rowHeights (8), so both need at least 8 entries.
     */
    public int rowCount;
    public int[] columnCounts;

    boolean enabled = true;
    public float[] rowWeights; // relative row heights

    // State of keyboard, i.e. colors for each key
    public KeyboardColors keyState;

    // Drawing variables
    public float height;
    public float width;

    /**
     * Fixed at 8 entries and filled in onSizeChanged. Their length, not rowCount, bounds the
     * sizing loops.
     */
    public float[] rowHeights = new float[8], columnWidths = new float[8]; // pixel height of each row, pixel width of keys in each row
    /**
     * Sum of rowWeights, used to normalise row heights: 4 × 0.833 + 4 × 1 = 7.332.
     */
    public float totalWeight;
    /**
     * Set in onSizeChanged to 35% of the height spread over the rows, and passed to every key's
     * layout.
     */
    float keyGap;


    // Popup variables
    public boolean popupShown = false;
    /**
     * Drawn over the keys only while popupShown is true, so it must be non-null whenever that flag
     * is set.
     */
    public KeyboardPanel popupKey;
    public int mode = SettingsState.defaultFullKeyHotSpot;

    // Keyboard listener for events
    public KeyboardListener listener;

    public Keyboard(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Access styleable attributes
        TypedArray a = context.getTheme().obtainStyledAttributes(attrs, zaltara.graphmaker.R.styleable.Keyboard, 0, 0);

        try {
            // Reads index 0 of the Keyboard styleable. If the attribute is absent, the field keeps
            // its initial true.
            enabled = a.getBoolean(0, enabled);
        } finally {
            // Recycling in finally returns the TypedArray even if reading the attribute throws.
            a.recycle();
        }

        // Get reference to global state
        keyState = KeyboardColors.getInstance();

        // 8 rows of 6 or 5 keys
        rowCount = 8;
        columnCounts = new int[]{6, 6, 6, 6, 5, 5, 5, 5}; // can differ by row

        // The top four rows are 0.833 times as tall as the bottom four.
        rowWeights = new float[]{0.833f, 0.833f, 0.833f, 0.833f, 1f, 1f, 1f, 1f};
        totalWeight = 0f;
        for (float f : rowWeights) {
            totalWeight += f;
        }

        // Jagged array: each row gets exactly columnCounts[i] slots, and every slot must be filled
        // before the parent-assignment loop below.
        keys = new BaseKey[rowCount][];
        for (int i = 0; i < rowCount; i++) {
            keys[i] = new BaseKey[columnCounts[i]];
        }

        // The first argument across the whole grid covers 0 to 43, each value exactly once, so
        // findKey matches at most one key for any of them.
        keys[0][0] = new BaseKey(43, String.valueOf((char) 0xe8e7), null, null, context);
        keys[0][1] = new BaseKey(41, String.valueOf((char) 0xe900), null, null, context);
        keys[0][2] = new BaseKey(42, String.valueOf((char) 0xe8fa), null, null, context);
        keys[0][3] = new BaseKey(33, String.valueOf((char) 0xe880), String.valueOf((char) 0xe931), null, context);
        keys[0][4] = new BaseKey(34, String.valueOf((char) 0xe881), String.valueOf((char) 0xe932), null, context);
        keys[0][5] = new BaseKey(32, String.valueOf((char) 0xe93f), String.valueOf((char) 0xe94a), null, context);

        keys[1][0] = new BaseKey(21, String.valueOf((char) 0xe86f), String.valueOf('%'), null, context);
        keys[1][1] = new BaseKey(30, String.valueOf((char) 0xe8a7), String.valueOf('\u2220'), "cplx", context);
        keys[1][2] = new BaseKey(29, String.valueOf((char) 0x03c0), String.valueOf((char) 0xe936), null, context);
        keys[1][3] = new BaseKey(28, String.valueOf((char) 0xe8e7) + "\u00b2", String.valueOf((char) 0xe8e7) + "\u00b3", null, context);
        keys[1][4] = new BaseKey(31, String.valueOf((char) 0xe925), String.valueOf((char) 0xe8e7) + (char) 0xe8aa, "|" + (char) 0xe8e7 + "|", context);
        keys[1][5] = new BaseKey(27, String.valueOf((char) 0xe93d), String.valueOf((char) 0xe933), String.valueOf((char) 0xe93e), context);

        keys[2][0] = new LetterKey(35, "DRG", null, null, context);
        keys[2][1] = new BaseKey(36, String.valueOf((char) 0xe910), String.valueOf((char) 0xe938), String.valueOf((char) 0xe939), context);
        keys[2][2] = new BaseKey(37, "hyp", "conv", null, context);
        keys[2][3] = new BaseKey(38, String.valueOf((char) 0xe874), String.valueOf((char) 0xe877), null, context);
        keys[2][4] = new BaseKey(39, String.valueOf((char) 0xe875), String.valueOf((char) 0xe878), null, context);
        keys[2][5] = new BaseKey(40, String.valueOf((char) 0xe876), String.valueOf((char) 0xe879), null, context);

        keys[3][0] = new BaseKey(26, String.valueOf((char) 0xe9cc), null, null, context);
        keys[3][1] = new BaseKey(22, String.valueOf('('), null, null, context);
        keys[3][2] = new BaseKey(23, String.valueOf(')'), null, null, context);
        keys[3][3] = new BaseKey(24, "cat", null, null, context);
        keys[3][4] = new RepeatKey(19, "\u25c0", null, null, context);
        keys[3][5] = new RepeatKey(20, "\u25b6", null, null, context);

        keys[4][0] = new BaseKey(7, "7", null, null, context);
        keys[4][1] = new BaseKey(8, "8", null, null, context);
        keys[4][2] = new BaseKey(9, "9", null, null, context);
        keys[4][3] = new RepeatKey(10, "\u232b", null, null, context);
        keys[4][4] = new BaseKey(11, "AC", null, null, context);
        // This key is excluded from showing a popup.
        keys[4][4].popupEnabled = false;

        keys[5][0] = new BaseKey(4, "4", "a", null, context);
        keys[5][1] = new BaseKey(5, "5", "b", null, context);
        keys[5][2] = new BaseKey(6, "6", "c", null, context);
        keys[5][3] = new BaseKey(16, String.valueOf('\u00d7'), "d", null, context);
        keys[5][4] = new BaseKey(17, String.valueOf('\u00f7'), "e", null, context);

        keys[6][0] = new BaseKey(1, "1", null, null, context);
        keys[6][1] = new BaseKey(2, "2", null, null, context);
        keys[6][2] = new BaseKey(3, "3", null, null, context);
        keys[6][3] = new BaseKey(14, String.valueOf('+'), String.valueOf((char) 0xe934), null, context);
        keys[6][4] = new BaseKey(15, String.valueOf('\u2212'), String.valueOf((char) 0xe935), null, context);

        keys[7][0] = new BaseKey(0, "0", null, null, context);
        keys[7][1] = new BaseKey(13, "\u00b7", null, null, context);
        keys[7][2] = new BaseKey(25, "\ue86e", null, null, context);
        keys[7][3] = new BaseKey(18, "\ue8e7!", null, null, context);
        keys[7][4] = new BaseKey(12, "\u21b5", null, null, context);

        // Set parent keyboard of each key
        for (BaseKey[] keyRow : keys) {
            for (BaseKey k : keyRow) {
                // Runs after every slot is assigned; an unfilled slot would be null and throw
                // here.
                k.keyboard = this;
            }
        }
    }


    public void setListener(KeyboardListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Draw every key
        for (int r = 0; r < rowCount; r++) {
            for (int c = 0; c < keys[r].length; c++) {
                // Rows are drawn top to bottom, left to right.
                keys[r][c].draw2(canvas);
            }
        }

        // Draw popup over the keys
        if (popupShown) {
            // Drawn last so the popup overlaps the keys beneath it.
            popupKey.draw(canvas);
        }
    }

    @Override
    protected void onSizeChanged(int xNew, int yNew, int xOld, int yOld) {
        super.onSizeChanged(xNew, yNew, xOld, yOld);
        height = yNew;
        width = xNew;

        // Gap passed to each key
        keyGap = (.35f * height) / rowCount;

        // Row heights proportional
        for (int i = 0; i < rowHeights.length; i++) {
            // Example: with a height of 733.2, the top rows get 0.833 × 733.2 / 7.332 = 83.3 px
            // and the bottom rows 100 px.
            rowHeights[i] = (rowWeights[i] * height) / totalWeight;
        }

        // Key widths per row
        for (int i = 0; i < columnWidths.length; i++) {
            // Example: a width of 1080 gives 180 px per key in 6-key rows and 216 px in 5-key
            // rows.
            columnWidths[i] = width / columnCounts[i];
        }

        // Set key positions
        float top = 0f, bottom, left, right;
        for (int r = 0; r < rowCount; r++) {
            // Despite its name, bottom holds this row's upper edge: the running total before this
            // row's height is added.
            bottom = top;
            top += rowHeights[r];

            // Rounding the cumulative edge, rather than each height, keeps rows from drifting
            // apart.
            bottom = Math.round(bottom);

            left = 0f;
            for (int c = 0; c < columnCounts[r]; c++) {
                right = left;
                left += columnWidths[r];

                // Set region for given key
                right = Math.round(right);
                // Each key's offset is the rounded left edge and rounded upper edge of its cell.
                keys[r][c].setOffset((int) right, (int) bottom);
            }
        }

        // Size each key from rounded edges so that keys leave no gaps
        float w, h;
        // Second pass: sizes are differences of rounded cumulative edges, so each key ends exactly
        // where the next one starts.
        bottom = 0f;
        for (int r = 0; r < rowCount; r++) {
            top = bottom;
            bottom += rowHeights[r];

            right = 0f;
            for (int c = 0; c < columnCounts[r]; c++) {
                left = right;
                right += columnWidths[r];

                // Example: with 216.2 px columns, edges 0 → 216.2 → 432.4 → 648.6 round to 0, 216,
                // 432, 649, giving widths 216, 216, 217.
                w = Math.round(right) - Math.round(left);
                h = Math.round(bottom) - Math.round(top);

                // Set dimensions of button
                keys[r][c].layout((int) w, (int) h, keyGap);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Let each key handle events inside it or events it is already tracking
        for (BaseKey[] keyRow : keys) {
            for (KeyboardPanel k : keyRow) {
                // A key that is pressed (or alternate-pressed) keeps receiving move and up events
                // even after the finger leaves its area.
                if ((k.hitTest(event)) || k.pressed || k.alternatePressed) {
                    k.onTouchEvent(event);
                }
            }
        }
        // Consume all events
        return true;
    }


    /**
     * Callbacks for key events
     */

    public interface KeyboardListener {
        /**
         * notifyKeyPressed always passes 1 as the action.
         */
        void onKeyPressed(KeyboardPanel key, int action);

        void onKeyReleased(KeyboardPanel key);

        void onKeyLongPressed(KeyboardPanel key);
    }

    /**
     * Does nothing until setListener has supplied a listener. The same holds for the other notify
     * methods.
     */
    public void notifyKeyPressed(KeyboardPanel key) {
        if (listener != null) {
            listener.onKeyPressed(key, 1);
        }
    }

    public void notifyKeyReleased(KeyboardPanel key) {
        if (listener != null) {
            listener.onKeyReleased(key);
        }
    }

    public int getKeyColor(int message) {
        // message is used directly as an index into the shared color array.
        return keyState.backgroundColors[message];
    }

    public int getKeyTextColor(int message) {
        return keyState.textColors[message];
    }

    public KeyboardPanel findKey(int message) {
        for (BaseKey[] keyRow : keys) {
            for (KeyboardPanel k : keyRow) {
                if (k.keyCode == message) {
                    return k;
                }
            }
        }
        // Returned when no key has that code. setKeyValue and setKeyScale call methods on the
        // result, so they need a code present in the grid.
        return null;
    }

    public void notifyKeyLongPressed(KeyboardPanel key) {
        if (listener != null) {
            listener.onKeyLongPressed(key);
        }
    }

    public void setKeyValue(int message, int value) {
        keyState.backgroundColors[message] = value;
        findKey(message).setFillColor(value);
        // Invalidating redraws the keyboard with the new fill.
        invalidate();
    }

    public void setKeyScale(int message, int value) {
        keyState.textColors[message] = value;
        // The text color comes from the argument; the second color always comes from the
        // ThemeColors instance.
        findKey(message).setColors(value, ThemeColors.getInstance().secFuncColor);
    }

    public void refreshKeys() {
        for (int i = 0; i < keyState.textColors.length; i++) {
            for (BaseKey[] keyRow : keys) {
                for (KeyboardPanel k : keyRow) {
                    // Re-applies each key's stored text and fill colors, looked up by its own key
                    // code.
                    k.setColors(keyState.textColors[k.keyCode], ThemeColors.getInstance().secFuncColor);
                    k.setFillColor(keyState.backgroundColors[k.keyCode]);
                }
            }
        }
    }
}
