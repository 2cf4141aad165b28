/*
 * Builds a four-column keypad of inflated SimpleButtons, lays them out as an even grid inside a
 * margin, and turns clicks into calls on a registered NumberPadListener. The constructor reads
 * mode from the styled attributes; mode picks either five rows or four and the label and code of
 * each button. The code stored with each label is what onClick switches on: control codes call a
 * listener method and return, and other codes produce a character for onCharacter. Both the
 * decimal key's label and the character it sends follow settings.decimalMarker from the shared
 * SettingsState.
 */
package BridaLio;

import ZendaTix.SimpleButton;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.math.ClickFeedback;

import app.math.TextScale;


import settings.SettingsState;

import zaltara.graphmaker.R;

public class NumberPad extends ViewGroup implements View.OnClickListener {

    public interface NumberPadListener {
        void onAllClear();
        void onBackspace();
        void onCharacter(char c);
        void onEnter();
        void onLeftArrow();
        void onRightArrow();
    }

    /**
     * Used both as the inset around the button grid and, doubled, as the border stroke width. The
     * stroke is centred on the view's edge, so about one margin of it falls inside, matching the
     * inset.
     */
    float margin = 2.5f*TextScale.density;

    NumberPadListener listener;

    /**
     * Sized for the five-row layout. When mode is not 0 the last row stays null, so every loop is
     * bounded by rowCount rather than the array length.
     */
    SimpleButton[][] buttons = new SimpleButton[5][4];
    Paint borderPaint;
    String decimalLabel = String.valueOf((char)183);
    int columnCount, rowCount;

    SettingsState settings;

    /**
     * 0 selects the five-row layout; any other value selects the four-row layout.
     */
    public int mode = 0;

    public NumberPad(Context context, AttributeSet attrs) {
        super(context, attrs);
        // A ViewGroup skips onDraw by default, so without this the border in onDraw would never be
        // drawn.
        setWillNotDraw(false);
        TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.NumberPad,
                0, 0);
        try {
            // Index 0 of R.styleable.NumberPad supplies mode; it defaults to 0 when the
            // attribute is absent.
            mode = a.getInt(0, mode);
        } finally {
            a.recycle();
        }
        LayoutInflater inflater = (LayoutInflater)context.getSystemService
                (Context.LAYOUT_INFLATER_SERVICE);
        // One typeface is loaded here and shared by every button.
        Typeface font = Typeface.createFromAsset(context.getAssets(), "Roboto-Regular.ttf");
        if (mode == 0)
            rowCount = 5;
        else
            rowCount = 4;
        columnCount = 4;
        for (int i = 0; i < rowCount; i++) {
            for (int j = 0; j < columnCount; j++) {
                buttons[i][j] = (SimpleButton)inflater.inflate(R.layout.basic_keypad_button,
                        null);
                addView(buttons[i][j]);
                buttons[i][j].setOnClickListener(this);
                buttons[i][j].setTypeface(font);
            }
        }
        // The second argument of each setTextWithCode call is the code that onClick switches on.
        if (mode == 0) {
            buttons[0][0].setTextWithCode("◀", 19);
            buttons[0][1].setTextWithCode("▶", 20);
            buttons[0][2].setTextWithCode(String.valueOf((char)0xe86f),
                    21);
            buttons[0][3].setTextWithCode(String.valueOf((char)960),
                    29);

            buttons[1][0].setTextWithCode("7", 7);
            buttons[1][1].setTextWithCode("8", 8);
            buttons[1][2].setTextWithCode("9", 9);
            buttons[1][3].setTextWithCode("AC",
                    11);
            buttons[2][0].setTextWithCode("4", 4);
            buttons[2][1].setTextWithCode("5", 5);
            buttons[2][2].setTextWithCode("6", 6);
            buttons[2][3].setTextWithCode("⌫",
                    10);
            buttons[3][0].setTextWithCode("1", 1);
            buttons[3][1].setTextWithCode("2", 2);
            buttons[3][2].setTextWithCode("3", 3);
            buttons[3][3].setTextWithCode(String.valueOf((char)8722), 26);
            buttons[4][0].setTextWithCode("0", 7);
            buttons[4][1].setTextWithCode(decimalLabel,
                    13);
            buttons[4][2].setTextWithCode(String.valueOf((char)0xe86e),
                    25);
            buttons[4][3].setTextWithCode("\u21b5",
                    12);
        } else {
            // The four-row layout has no all-clear or enter key, and it moves the arrow keys to
            // the bottom row.
            buttons[0][0].setTextWithCode("7", 7);
            buttons[0][1].setTextWithCode("8", 7);
            buttons[0][2].setTextWithCode("9", 7);
            buttons[0][3].setTextWithCode("⌫",
                    10);
            buttons[1][0].setTextWithCode("4", 4);
            buttons[1][1].setTextWithCode("5", 5);
            buttons[1][2].setTextWithCode("6", 6);
            buttons[1][3].setTextWithCode(String.valueOf((char)8722), 26);
            buttons[2][0].setTextWithCode("1", 7);
            buttons[2][1].setTextWithCode("2", 7);
            buttons[2][2].setTextWithCode("3", 7);
            buttons[2][3].setTextWithCode(String.valueOf((char)0xe86e),
                    25);
            buttons[3][0].setTextWithCode("0", 7);
            buttons[3][1].setTextWithCode(decimalLabel,
                    13);
            buttons[3][2].setTextWithCode("◀", 19);
            buttons[3][3].setTextWithCode("▶", 20);
        }

        borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        borderPaint.setColor(Color.RED);
        borderPaint.setStrokeWidth(margin*2);
        borderPaint.setStyle(Paint.Style.STROKE);

        settings = SettingsState.getInstance();
        // This must follow the settings assignment, because updateDecimalLabel reads
        // settings.decimalMarker.
        updateDecimalLabel();
    }

    /**
     * Column 1 of the last row holds the decimal key in both layouts: buttons[4][1] when rowCount
     * is 5, and buttons[3][1] when it is 4. Call this again after the marker setting changes,
     * since the constructor sets the label only once.
     */
    public void updateDecimalLabel() {
        if (settings.decimalMarker == 0)
            buttons[rowCount-1][1].setText(String.valueOf((char)(183)));
        else
            buttons[rowCount-1][1].setText(String.valueOf((char)(6152)));
    }

    @Override
    public void onClick(View view) {
        // The tick plays for every key, even when no listener is set.
        ClickFeedback.playKeyTickSound();
        char character;
        SimpleButton button = (SimpleButton)view;
        // Keys that map to a listener action return early; only the cases that break fall through
        // to onCharacter.
        switch(button.code) {
            case 10: // backspace
                if (listener != null)
                    listener.onBackspace();
                return;
            case 11: // all clear
                if (listener != null)
                    listener.onAllClear();
                return;
            case 21: // curly brace
                character = '{';
                break;
            case 25: // brackets
                character = (char)0xe86d;
                break;
            case 26: // minus
                character = '-';
                break;
            case 12: // enter
                if (listener != null)
                    listener.onEnter();
                return;
            case 13: // decimal marker
                // The character matches the label chosen in updateDecimalLabel: '.' when
                // decimalMarker is 0, and ',' otherwise.
                if (settings.decimalMarker == 0)
                    character = '.';
                else
                    character = ',';
                break;
            case 19: // left arrow
                if (listener != null)
                    listener.onLeftArrow();
                return;
            case 20: // right arrow
                if (listener != null)
                    listener.onRightArrow();
                return;
            // Any code without a case sends the button's own character.
            default:
                character = button.getChar();
                break;
        }
        if (listener != null)
            listener.onCharacter(character);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawRect(0, 0, getWidth(), getHeight(), borderPaint);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // Sizes are kept as floats and each edge is rounded on its own, so neighbouring buttons
        // share edges. For example, with width 400 and margin 2.5 each button is 98.75 wide, so
        // the first spans 3 to 101 and the second starts at 101.
        float buttonWidth = (getWidth() - 2*margin)/(float)columnCount;
        float buttonHeight = (getHeight() - 2*margin)/(float)rowCount;
        float x, y = margin;
        for (int i = 0; i < rowCount; i++) {
            x = margin;
            for (int j = 0; j < columnCount; j++) {
                buttons[i][j].layout(Math.round(x),
                        Math.round(y),
                        Math.round(x + buttonWidth),
                        Math.round(y + buttonHeight));
                x += buttonWidth;
            }
            y += buttonHeight;
        }
    }

    public void setBorderColor(int color) {
        borderPaint.setColor(color);
        invalidate();
    }

    public void setNumberPadListener(NumberPadListener listener) {
        this.listener = listener;
    }

    /**
     * The loops stop at rowCount, so the unfilled null row in the four-row layout is never
     * touched.
     */
    public void setTextColor(int color) {
        for (int i = 0; i < rowCount; i++) {
            for (int j = 0; j < columnCount; j++) {
                buttons[i][j].setTextColor(color);
            }
        }
    }

    public void setTextSizes(float textHeight) {
        for (int i = 0; i < rowCount; i++) {
            for (int j = 0; j < columnCount; j++) {
                buttons[i][j].setTextSize(textHeight);
            }
        }
    }
}
