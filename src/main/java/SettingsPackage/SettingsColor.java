/*
 * Draws a settings row that shows a color block and, when opened, two gradient strips, and turns
 * finger positions on those strips into HSV colors. Touch handling decides from the y position
 * whether a tap toggles the picker or starts a drag on one strip. While dragging it keeps the
 * parent from intercepting and reports the hue or the final color to the listener. The hue field
 * links the two strips: the upper strip sets it and the lower strip's gradient and colors are
 * built from it. Height grows from one unit to three when open.
 */
package SettingsPackage;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.MotionEvent;

import app.math.ClickFeedback;

/**
 * A custom color row (type 3): a title and a block showing the color. A tap opens a picker of two
 * strips under the title: the upper strip picks the hue (ValueListener.onHighColor), the lower
 * strip runs from white through that hue to black and picks the color itself
 * (ValueListener.onLowColor). While a strip is dragged, onChecked(true) lets the screen hold the
 * drawer still; onChecked(false) follows when the finger lifts.
 */
public class SettingsColor extends SettingView {
	/**
	 * Starts gray until setValueColor or a pick on the lower strip replaces it.
	 */
	int color = Color.GRAY;
	/**
	 * Hue in degrees, 0 to 360; it also places the marker on the upper strip.
	 */
	float hue;
	boolean open;
	boolean dragging;
	/**
	 * 0 means the title line, 1 the hue strip and 2 the shade strip; it is set on ACTION_DOWN and
	 * read by pick.
	 */
	int dragStrip;
	Paint blockPaint, blockBackPaint, huePaint, shadePaint, markPaint, coverPaint;
	/**
	 * Seven evenly spaced gradient stops; the first and last are equal, so both ends of the strip
	 * show the same color, as hue 0 and hue 360 do.
	 */
	static final int[] HUES = {0xFFFF0000, 0xFFFFFF00, 0xFF00FF00, 0xFF00FFFF, 0xFF0000FF, 0xFFFF00FF, 0xFFFF0000};

	public SettingsColor(Context context, AttributeSet attributeSet) {
		super(context, attributeSet);
		type = 3;
		blockPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		blockPaint.setColor(color);
		blockBackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		blockBackPaint.setColor(Color.WHITE);
		huePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		shadePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		markPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		markPaint.setStyle(Paint.Style.STROKE);
		markPaint.setColor(Color.GRAY);
		coverPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	}

	float stripLeft() {
		return paddingX;
	}

	float stripRight() {
		return width - paddingX;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Returning false lets a disabled row's touches go to its parent.
		if (!isEnabled()) return false;
		float x = event.getX();
		float y = event.getY();
		switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				// A closed row, or a touch on the title line, only claims the gesture so that
				// ACTION_UP can open or close the picker.
				if (!open || y < unit) {
					dragStrip = 0;
					return true;
				}
				// The open row is three bands one unit tall: title, then hue strip, then shade
				// strip. For example, with unit 100, y = 150 picks strip 1 and y = 250 picks strip
				// 2.
				dragStrip = y < unit * 2 ? 1 : 2;
				dragging = true;
				// Stops the scrolling list or drawer from taking over the gesture while the finger
				// drags along a strip.
				getParent().requestDisallowInterceptTouchEvent(true);
				if (listener != null) listener.onChecked(true);
				pick(x);
				return true;
			case MotionEvent.ACTION_MOVE:
				if (dragging) pick(x);
				return true;
			// There is no return here on purpose: ACTION_UP falls through into ACTION_CANCEL, so a
			// drag always ends with the parent released and onChecked(false) sent.
			case MotionEvent.ACTION_UP:
				if (dragging) {
					pick(x);
				} else if (y < unit) {
					ClickFeedback.playKeyTickSound();
					open = !open;
					requestLayout();
					if (open && settings != null) {
						// The scroll is posted so it runs after the relayout has given the row its
						// three-unit height.
						post(new Runnable() {
							@Override
							public void run() {
								settings.scrollToRow(index);
							}
						});
					}
				}
			case MotionEvent.ACTION_CANCEL:
				if (dragging) {
					dragging = false;
					getParent().requestDisallowInterceptTouchEvent(false);
					if (listener != null) listener.onChecked(false);
				}
				return true;
		}
		return super.onTouchEvent(event);
	}

	void pick(float x) {
		// The finger's share of the strip width, clamped to 0..1. With paddingX 20 and width 420,
		// x = 220 gives 0.5.
		float f = Math.max(0f, Math.min(1f, (x - stripLeft()) / (stripRight() - stripLeft())));
		if (dragStrip == 1) {
			// Only the hue changes here; the shade strip is rebuilt to show it, but color keeps
			// its old value until the lower strip is touched.
			hue = f * 360f;
			updateShader();
			if (listener != null) listener.onHighColor(index, getId(), Color.HSVToColor(new float[]{hue, 1f, 1f}));
		} else {
			// The lower strip runs white, pure hue, black.
			float saturation = f < .5f ? f * 2f : 1f;
			// For example, f = 0.25 gives saturation 0.5 and value 1 (a pale tint), f = 0.5 gives
			// the full hue, and f = 0.75 gives saturation 1 and value 0.5.
			float value = f < .5f ? 1f : (1f - f) * 2f;
			color = Color.HSVToColor(new float[]{hue, saturation, value});
			blockPaint.setColor(color);
			if (listener != null) listener.onLowColor(index, getId(), color);
		}
		invalidate();
	}

	void updateShader() {
		// Before the first layout the strip ends are unknown, so no shaders are built;
		// updateLayout calls this again once the width is set.
		if (width <= 0) return;
		huePaint.setShader(new LinearGradient(stripLeft(), 0, stripRight(), 0, HUES, null, Shader.TileMode.CLAMP));
		shadePaint.setShader(new LinearGradient(stripLeft(), 0, stripRight(), 0,
				new int[]{Color.WHITE, Color.HSVToColor(new float[]{hue, 1f, 1f}), Color.BLACK}, null, Shader.TileMode.CLAMP));
	}

	@Override
	protected void drawContent(Canvas canvas) {
		// Shifting by half of descent plus ascent centres the text vertically on the middle of the
		// title line.
		canvas.drawText(title, paddingX, unit * .5f - (textPaint.descent() + textPaint.ascent()) * .5f, textPaint);
		float blockSize = unit * .5f;
		float right = width - paddingX;
		// This backing rectangle is one margin larger on every side, so it shows as a frame around
		// the color block.
		canvas.drawRect(right - blockSize - margin, unit * .25f - margin, right + margin, unit * .75f + margin, blockBackPaint);
		canvas.drawRect(right - blockSize, unit * .25f, right, unit * .75f, blockPaint);
		canvas.drawRect(right - blockSize, unit * .25f, right, unit * .75f, markPaint);
		if (open) {
			canvas.drawRect(stripLeft(), unit * 1.2f, stripRight(), unit * 1.8f, huePaint);
			canvas.drawRect(stripLeft(), unit * 2.2f, stripRight(), unit * 2.8f, shadePaint);
			// The marker's x position is the hue's share of 360 across the strip, the inverse of
			// pick.
			float hueX = stripLeft() + hue / 360f * (stripRight() - stripLeft());
			canvas.drawRect(hueX - margin, unit * 1.15f, hueX + margin, unit * 1.85f, markPaint);
		}
		if (!isEnabled()) {
			// The cover takes the block's backing color at alpha 160, so a disabled row looks
			// faded.
			coverPaint.setColor(blockBackPaint.getColor());
			coverPaint.setAlpha(160);
			canvas.drawRect(0, 0, width, height, coverPaint);
		}
	}

	@Override
	protected int measureHeight(int unit, int w) {
		// Open means the title line plus the two strip bands.
		return open ? unit * 3 : unit;
	}

	@Override
	protected void updateLayout() {
		updateShader();
	}

	@Override
	public void reset() {
		if (open) {
			open = false;
			requestLayout();
		}
	}

	@Override
	public void setFont(Typeface typeface) {
		textPaint.setTypeface(typeface);
		invalidate();
	}

	@Override
	public void setSmallTextColor(int color) {}

	@Override
	public void setValueColor(int color) {
		// The hue is taken from the given color, so the marker and shade strip match it the next
		// time the picker opens.
		this.color = color;
		blockPaint.setColor(color);
		float[] hsv = new float[3];
		Color.colorToHSV(color, hsv);
		hue = hsv[0];
		updateShader();
		invalidate();
	}

	/** The color behind the block, which also covers the row while it is disabled. */
	public void setBlockBackPaint(int color) {
		blockBackPaint.setColor(color);
		invalidate();
	}

	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		// Disabling also closes the picker, so a hidden strip cannot be dragged.
		if (!enabled) reset();
		invalidate();
	}
}
