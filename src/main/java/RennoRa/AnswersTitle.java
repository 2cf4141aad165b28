/*
 * A custom view that draws one title string centred in its box, sized to fit a region 85% of the
 * view's width and 35% of its height. Title and colour come from styled attributes. Each size,
 * font or title change refits the text with TextFit and recomputes its bounds, and onDraw centres
 * the text using those cached bounds.
 */
package RennoRa;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;

import app.math.TextFit;

import zaltara.graphmaker.R;


public class AnswersTitle extends View
{
	/**
	 * viewWidth and viewHeight are set only in onSizeChanged, so before the first layout setFont
	 * and setTitle fit the text against a zero-sized box.
	 */
	int textColor, viewWidth, viewHeight;
	String title;
	Paint textPaint;
	/**
	 * Bounds of the title at the current paint size, measured relative to the baseline origin;
	 * onDraw subtracts their centre to centre the glyphs.
	 */
	Rect textBounds = new Rect();

	public AnswersTitle(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		
		// Set text and color from custom variables
		TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.AnswersTitle, 0, 0);
		
		try
		{
			title = a.getString(0);
			textColor = a.getInt(1, Color.WHITE);
		}
		finally
		{	a.recycle(); }
		
		// Set up text paint
		textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		textPaint.setColor(textColor);
			
		setBackgroundColor(getContext().getResources().getColor(R.color.red_theme));
	}

	public float getTextSize()
	{	return textPaint.getTextSize(); }

	@Override
	protected void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);
		// Example: a 200x80 view with bounds centre (40, -10) draws at x=60, y=50, which places
		// the baseline below the middle so the glyphs themselves are centred.
		canvas.drawText(title, viewWidth * 0.5f - textBounds.centerX(), viewHeight * 0.5f - textBounds.centerY(), textPaint);		
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh)
	{
		super.onSizeChanged(w, h, oldw, oldh);
		
		viewWidth = w;
		viewHeight = h;
		
		// Set the title text size and bounds
		float textSize = TextFit.fitTextSize(title, textPaint, w * 0.85f, h * 0.35f);
		
		textPaint.setTextSize(textSize);
		textPaint.getTextBounds(title, 0, title.length(), textBounds); 
	}
	
	public void setFont(Typeface tf)
	{	
		textPaint.setTypeface(tf);
		float textSize = TextFit.fitTextSize(title, textPaint, viewWidth * 0.85f, viewHeight * 0.35f);
		textPaint.setTextSize(textSize);
		textPaint.getTextBounds(title, 0, title.length(), textBounds); 
		
		invalidate();	
	}
	
	public void setTextColor(int color)
	{
		textColor = color;
		textPaint.setColor(color);
	}
	
	/**
	 * Replaces the fitted size until the next resize, font change or title change refits the text.
	 */
	public void setTextSize(float size)
	{
		textPaint.setTextSize(size);
		textPaint.getTextBounds(title, 0, title.length(), textBounds); 
	}
	
	public void setTitle(String s)
	{
		title = s;
		float textSize = TextFit.fitTextSize(s, textPaint, viewWidth * 0.85f, viewHeight * 0.35f);
		textPaint.setTextSize(textSize);
		textPaint.getTextBounds(s, 0, s.length(), textBounds);
		invalidate();
	}
}
