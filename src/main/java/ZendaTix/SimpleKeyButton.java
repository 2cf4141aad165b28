package ZendaTix;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;

import settings.SettingsState;

import app.math.TextFit;

import zaltara.graphmaker.R;

/**
 * Key button (button with text)
 */

public class SimpleKeyButton extends View {
    // Default appearance
    Paint textPaint, dividerPaint, backgroundPaint;
    public RectF bounds;
    public float baselineOffset;
    public Rect textBounds = new Rect(); // Bounds of the current text
    String text;
    float textSize;

    // Drawing variables
    int viewWidth, viewHeight;
    float ascentHeight;
    float textWidth;


    /**
     * Text is always null here, so it starts empty until setText is called.
     */
    public SimpleKeyButton(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Default values
        if (text == null) {
            text = "";
        }

        // Text paint
        Typeface font = Typeface.createFromAsset(context.getAssets(), "Roboto-Regular.ttf");
        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setTypeface(font);

        // The key is clickable but silent, so no system click sound plays on press.
        setClickable(true);
        setSoundEffectsEnabled(false);

        // Border paint
        dividerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        dividerPaint.setColor(Color.GRAY);
        dividerPaint.setStrokeWidth(context.getResources().getDimensionPixelSize(R.dimen.box_stroke));
        dividerPaint.setStyle(Paint.Style.STROKE);

        // Background paint
        backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        backgroundPaint.setColor(SettingsState.spareIntA);

        // Assume typeface matches cap height
        ascentHeight = (-.7f) * .5f * textPaint.ascent(); // ascent was negative, so baseline > 0
        textWidth = textPaint.measureText(text);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Draw border
        canvas.drawRect(bounds, dividerPaint);

        // Draw text centered on its measured bounds
        float left2 = (viewWidth * .5f) - textBounds.centerX();
        // baselineOffset is the mean of ascent and descent. For ascent -20 and descent 5 it is
        // -7.5, which puts the baseline 7.5 px below center and centers the ascent-to-descent
        // span.
        canvas.drawText(text, left2, .5f * viewHeight - baselineOffset, textPaint);
    }

    /**
     * onDraw relies on the bounds created here, so drawing assumes a layout pass has already run.
     */
    @Override
    protected void onSizeChanged(int xNew, int yNew, int xOld, int yOld) {
        super.onSizeChanged(xNew, yNew, xOld, yOld);

        // Set view dimensions
        viewWidth = xNew;
        viewHeight = yNew;

        // Size the bounds appropriately
        bounds = new RectF(0f, 0f, xNew, yNew);

        // Fit to view dimensions
        setTextSize(TextFit.fitTextSize("ANS", textPaint, .90f * viewWidth, .55f * viewHeight));
    }

    public void setDividerColor(int color) {
        dividerPaint.setColor(color);
        invalidate();
    }

    public void setText(String s) {
        if (s != null) {
            text = s;
            // getTextBounds measures the inked glyphs, so textBounds.centerX() centers what is
            // actually drawn rather than the advance width.
            textPaint.getTextBounds(text, 0, text.length(), textBounds); // need to measure glyph itself
            invalidate();
        }
    }

    public void setTextColor(int color) {
        textPaint.setColor(color);
        invalidate();
    }

    public void setTextSize(float newSize) {
        textSize = newSize;

        // Text drawing dimensions
        textPaint.setTextSize(textSize);
        // The bounds depend on the size, so they are re-measured whenever the size changes.
        textPaint.getTextBounds(text, 0, text.length(), textBounds); // need to measure glyph itself

        // Offset that centers the text vertically between ascent and descent
        baselineOffset = .5f * textPaint.ascent() + .5f * textPaint.descent();
        invalidate();
    }

}
