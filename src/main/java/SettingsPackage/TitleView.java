/*
 * Draws one line of title text centred in a coloured view, and resizes the text when the view
 * size, font or title changes. onSizeChanged stores the size, and fit turns it into a text size
 * and cached text bounds. onDraw only reads those cached values.
 */
package SettingsPackage;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;

import app.math.TextFit;

/**
 * The colored title strip at the top of the settings list. titleHeight is its height, which the
 * list adds when it scrolls a row into view.
 */
public class TitleView extends View {
	public int titleHeight;
	String title = "";
	Paint textPaint;
	Rect textBounds = new Rect();
	int viewWidth, viewHeight;

	public TitleView(Context context, AttributeSet attrs) {
		super(context, attrs);
		textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		textPaint.setColor(Color.WHITE);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Subtracting the bounds' centre puts the middle of the inked text at the view centre.
		// With a 400x80 view and bounds centred at (100, -15) from the baseline origin, x is 100
		// and the baseline y is 55.
		canvas.drawText(title, viewWidth * 0.5f - textBounds.centerX(), viewHeight * 0.5f - textBounds.centerY(), textPaint);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		viewWidth = w;
		viewHeight = h;
		titleHeight = h;
		// This must come after the stores above, because fit reads viewWidth and viewHeight. A
		// title set before the first layout is fitted to a 0x0 box and is refitted here.
		fit();
	}

	void fit() {
		// The box is 85% of the width by 35% of the height, so a 400x80 view gives a 340 by 28
		// box.
		textPaint.setTextSize(TextFit.fitTextSize(title, textPaint, viewWidth * 0.85f, viewHeight * 0.35f));
		textPaint.getTextBounds(title, 0, title.length(), textBounds);
		invalidate();
	}

	public void setColors(int backgroundColor, int textColor) {
		setBackgroundColor(backgroundColor);
		textPaint.setColor(textColor);
		invalidate();
	}

	public void setFont(Typeface typeface) {
		textPaint.setTypeface(typeface);
		fit();
	}

	public void setTitle(String title) {
		this.title = title;
		fit();
	}
}
