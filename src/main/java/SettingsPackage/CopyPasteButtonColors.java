package SettingsPackage;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;

import app.math.ClickFeedback;

import zaltara.graphmaker.R;

/**
 * A row that shows a copy or paste title and two color swatches. A click reports the button type
 * together with both colors to the listener.
 */
public class CopyPasteButtonColors extends View implements View.OnClickListener {
    Paint textPaint, strokePaint, firstFillPaint, secondFillPaint;
    String titleText;
    /**
     * buttonType 0 means copy, and any other value means paste, as setType shows.
     */
    int viewWidth, viewHeight, firstColor, secondColor, textColor, buttonType;
    float textSize, textX, margin, spacing;
    final float fixedMargin = 5;
    CopyPasteListener listener;

    public CopyPasteButtonColors(Context context, AttributeSet attrs) {
        super(context, attrs);
        titleText = getContext().getString(R.string.copy);
        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textColor = Color.BLACK;
        textPaint.setColor(Color.BLACK);
        firstFillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // firstColor and secondColor are still 0 at this point, so the swatches are transparent
        // until setColors is called.
        firstFillPaint.setColor(firstColor);
        firstFillPaint.setStyle(Paint.Style.FILL);
        secondFillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        secondFillPaint.setColor(secondColor);
        secondFillPaint.setStyle(Paint.Style.FILL);
        strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setColor(Color.GRAY);
        setOnClickListener(this);
    }

    public void setListener(CopyPasteListener listener) {
        this.listener = listener;
    }

    public void setColors(int firstColor, int secondColor) {
        this.firstColor = firstColor;
        firstFillPaint.setColor(firstColor);
        this.secondColor = secondColor;
        secondFillPaint.setColor(secondColor);
        invalidate();
    }

    @Override
    public void onClick(View v) {
        ClickFeedback.playKeyTickSound();
        // both copy and paste are handled by the same listener method
        if (listener != null) {
            // Called with no listener set, the click still plays feedback but reports nothing.
            listener.onCopyPaste(buttonType, firstColor, secondColor);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // draw the title
        canvas.drawText(titleText, textX, viewHeight - viewHeight * .375f, textPaint);
        // draw the first background rectangle
        canvas.drawRect(viewWidth - margin - spacing, viewHeight * .25f, viewWidth - margin, viewHeight * .75f, secondFillPaint);
        // draw the first border rectangle
        canvas.drawRect(viewWidth - margin - spacing, viewHeight * .25f, viewWidth - margin, viewHeight * .75f, strokePaint);
        // draw the second background rectangle
        canvas.drawRect(viewWidth - margin - spacing - margin - spacing, viewHeight * .25f, viewWidth - margin - spacing - margin, viewHeight * .75f, firstFillPaint);
        // draw the second border rectangle
        canvas.drawRect(viewWidth - margin - spacing - margin - spacing, viewHeight * .25f, viewWidth - margin - spacing - margin, viewHeight * .75f, strokePaint);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightMode2 = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        // give height a suggested default
        viewHeight = (int) (widthSize / 5f);
        // use the full width
        viewWidth = widthSize;
        // if this size was exactly specified, use that
        if (heightMode2 == MeasureSpec.EXACTLY) {
            viewHeight = heightSize;
        } else if (heightMode2 == MeasureSpec.AT_MOST) {
            // use this size as a maximum size
            viewHeight = Math.min(viewHeight, heightSize);
        }
        setMeasuredDimension(viewWidth, viewHeight);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // set the view width and height
        viewWidth = w;
        viewHeight = h;
        // set the text size fit for purpose
        textSize = h / 3f;
        textPaint.setTextSize(textSize);
        // set the horizontal position of the text
        textX = viewWidth * 0.05f;
        // set the horizontal margin
        margin = viewWidth * 0.05f;
        // set the width of each color square
        spacing = viewHeight * 0.8f;
        // set the stroke width
        strokePaint.setStrokeWidth(Math.min(1, viewHeight * 0.01f));
    }

    public void setFont(Typeface typeface) {
        textPaint.setTypeface(typeface);
        invalidate();
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
        textPaint.setColor(textColor);
        invalidate();
    }

    public void setTitleText(String titleText) {
        this.titleText = titleText;
        invalidate();
    }

    public void setType(int type) {
        // set the class's type
        buttonType = type;
        // change the title based on this
        titleText = (buttonType == 0) ? getContext().getString(R.string.copy) : getContext().getString(R.string.paste);
        invalidate();
    }

    public interface CopyPasteListener {
        /**
         * Despite the parameter names, the view passes firstColor and secondColor here.
         */
        public void onCopyPaste(int type, int mainColor, int textColor);
    }
}
