package ZendaTix;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;

import app.math.TextFit;

import zaltara.graphmaker.R;


/**
 * Single line of text, aligned left, center or right, that shrinks to fit the view width.
 * Defaults to color from the color resource file; alignment, text, size and padding come from
 * styleable attributes of the xml layout file.
 */

public class SimpleTextView extends View {
    // Default appearance
    Paint paint;
    String text;
    float textSize, maxTextSize;

    // Other appearance
    float padding;
    int alignment;

    // Drawing variables
    int viewWidth, viewHeight;
    float baseline;
    float textWidth;

    public SimpleTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Access styleable attributes
        TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.SimpleTextView, 0, 0);

        try {
            // Alignment 0 is left, 1 is center and 2 is right. Any other value makes onDraw draw
            // nothing.
            alignment = a.getInt(0, 0);
            text = a.getString(2);
            textSize = a.getFloat(3, 10f);
            // Padding is a dimension in pixels and defaults to 0. It is applied on the left and
            // subtracted from both sides when fitting.
            padding = a.getDimension(1, 0);
        } finally {
            a.recycle();
        }

        // Text paint
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(getContext().getResources().getColor(R.color.originalTextColor));
        paint.setTextSize(textSize);

        // Assume typeface matches cap height
        baseline = .5f * (-.7f) * paint.ascent(); // ascent was negative, so baseline > 0
        // The max size is set only after the paint exists, because setMaxTextSize measures with
        // it.
        textWidth = paint.measureText(text);

        // Default maximum text size
        setMaxTextSize(getResources().getDimensionPixelSize(R.dimen.alt_action_bar_height) * .7f);
    }

    public Paint getPaint() {
        return new Paint(paint);
    }

    /**
     * Private because the size is always derived from the width fit and the max size.
     */
    private void setTextSize(float newSize) {
        textSize = newSize;
        paint.setTextSize(textSize);

        baseline = .5f * (-.7f) * paint.ascent(); // ascent was negative, so baseline > 0
        textWidth = paint.measureText(text);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Draw text
        String s;
        float textLeft;

        switch (alignment) {
            case 0: // Left
                s = text;
                textLeft = padding;
                break;
            case 1: // Center
                s = text;
                textLeft = .5f * (viewWidth - textWidth);
                break;
            case 2: // Right
                s = text;
                textLeft = viewWidth - textWidth;
                break;
            // Returning early skips drawText entirely for an unknown alignment.
            default: // other values draw nothing
                return;
        }
        canvas.drawText(s, textLeft, .5f * viewHeight + baseline, paint);
    }

    @Override
    protected void onSizeChanged(int xNew, int yNew, int xOld, int yOld) {
        super.onSizeChanged(xNew, yNew, xOld, yOld);

        // Fitting needs the new width, so the dimensions must be stored before the size is
        // recomputed.
        viewWidth = xNew;
        viewHeight = yNew;

        // Fit text to the width inside the padding, up to the max text size
        setTextSize(Math.min(maxTextSize, TextFit.fitTextWidth(text, getPaint(), viewWidth - padding - padding)));
    }

    public void setMaxTextSize(float textSize) {
        // Stores the text size at which "H" fills the given height. It is an upper bound that
        // width fitting never exceeds.
        maxTextSize = TextFit.fitTextHeight("H", paint, textSize);
    }

    public void setText(String newText) {
        text = newText;
        setTextSize(Math.min(maxTextSize, TextFit.fitTextWidth(text, getPaint(), viewWidth - padding - padding)));
    }

    public void setTextColor(int newColor) {
        paint.setColor(newColor);
        invalidate();
    }


    /**
     * A new typeface changes glyph widths, so the text is refitted.
     */
    public void setTypeface(Typeface typeface) {
        paint.setTypeface(typeface);

        // Resize based on new typeface
        setTextSize(Math.min(maxTextSize, TextFit.fitTextWidth(text, getPaint(), viewWidth - padding - padding)));
    }
}
