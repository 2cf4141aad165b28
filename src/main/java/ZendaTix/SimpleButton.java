/*
 * Draws one string in a view, centered horizontally and placed vertically around the view's middle
 * using an approximate cap height. Initial text and size come from styleable attributes, and the
 * color from a color resource. The setters recompute the text's measured width and baseline where
 * size or text affect them, then redraw. An integer code can be stored alongside the text through
 * setTextWithCode.
 */
package ZendaTix;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;

import zaltara.graphmaker.R;


/**
 * Small rectangular button with a short string
 */

public class SimpleButton extends View {
    // Default appearance
    Paint paint;
    /**
     * The constructor replaces a missing attribute with an empty string.
     */
    String text;
    float textSize;

    // Message code
    public int code;

    // Drawing variables
    int viewWidth, viewHeight;
    float baseline;
    float textWidth;

    float verticalOffset = 0f;

    public SimpleButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Access styleable attributes
        TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.SimpleButton, 0, 0);

        try {
            // Index 0 is the text and index 1 the size, which defaults to 10 when absent.
            text = a.getString(0);
            textSize = a.getFloat(1, 10f);
        } finally {
            a.recycle();
        }
        // getString returns null for a missing attribute. Substituting "" lets measureText and
        // getChar work.
        if (text == null) {
            text = "";
        }

        // Text paint
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(getContext().getResources().getColor(R.color.originalTextColor));
        paint.setTextSize(textSize);

        // Assume typeface matches cap height
        baseline = .5f * (-.7f) * paint.ascent(); // ascent was negative, so baseline > 0
        textWidth = paint.measureText(text);
    }


    public void setTextWithCode(String text, int code) {
        setText(text);
        this.code = code;
    }


    public char getChar() {
        if (text.length() > 0) {
            return text.charAt(0);
        }
        // Returned when the text is empty.
        return '?';
    }

    public Paint getPaint() {
        // Returns a copy, so changes the caller makes do not affect this view's drawing.
        return new Paint(paint);
    }

    public String getText() {
        return text;
    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Draw text
        float textLeft = .5f * (viewWidth - textWidth);
        // verticalOffset moves the text upward from the centered position.
        canvas.drawText(text, textLeft, .5f * viewHeight + baseline - verticalOffset, paint);
    }

    @Override
    protected void onSizeChanged(int xNew, int yNew, int xOld, int yOld) {
        super.onSizeChanged(xNew, yNew, xOld, yOld);
        viewWidth = xNew;
        viewHeight = yNew;
    }

    public void setText(String newText) {
        text = newText;
        textWidth = paint.measureText(text);
        invalidate();
    }

    public void setTextColor(int newColor) {
        paint.setColor(newColor);
        invalidate();
    }

    public void setTextSize(float newSize) {
        textSize = newSize;
        paint.setTextSize(textSize);
        // Baseline and width both depend on the size, so both are recomputed.
        baseline = .5f * (-.7f) * paint.ascent(); // ascent was negative, so baseline > 0
        textWidth = paint.measureText(text);
        invalidate();
    }

    public void setTypeface(Typeface typeface) {
        // Changes only the paint; textWidth and baseline keep their old values until setText or
        // setTextSize runs.
        paint.setTypeface(typeface);
    }

    public void setVerticalOffset(float newOffset) {
        // Takes effect on the next onDraw; no redraw is requested here.
        verticalOffset = newOffset;
    }
}
