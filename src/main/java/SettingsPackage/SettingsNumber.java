/*
 * Draws a title with minus, number and plus on the right, and maps the x position saved in
 * onTouchEvent to one of those buttons in onClick. A change is clamped to the range 0 to maximum.
 * For the volume and haptic rows it is stored in SettingsState before the tick sound plays, so the
 * sound already uses the new value. The listener then gets the new value.
 */
package SettingsPackage;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import app.math.ClickFeedback;

import settings.SettingsState;

import zaltara.graphmaker.R;

/**
 * A row with a title and a whole number from 0 to a maximum, changed by a minus and a plus
 * button on the right. The volume and haptic rows write their setting at once, since the click
 * feedback reads it; every change is also reported through ValueListener.onNumberChanged.
 */
public class SettingsNumber extends SettingView {
	int value;
	int maximum = 20;
	/**
	 * Saved on every touch, because onClick receives no coordinates.
	 */
	float touchX;
	Paint valuePaint, plusMinusPaint;

	public SettingsNumber(Context context, AttributeSet attributeSet) {
		super(context, attributeSet);
		valuePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		valuePaint.setColor(0xFF666666);
		valuePaint.setTextAlign(Paint.Align.CENTER);
		plusMinusPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		plusMinusPaint.setColor(0xFF888888);
		plusMinusPaint.setTextAlign(Paint.Align.CENTER);
		setOnClickListener(this);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		touchX = event.getX();
		return super.onTouchEvent(event);
	}

	@Override
	public void onClick(View v) {
		if (!isEnabled()) return;
		// The right fifth of the row is the plus button, the fifth left of it shows the number,
		// and the fifth left of that is the minus button.
		int newValue = value;
		// For example, width 500, unit 50, paddingX 10: x > 440 is plus, 350 < x <= 400 is minus,
		// and the number itself (400 to 440) does nothing.
		if (touchX > width - unit - paddingX) {
			newValue = Math.min(maximum, value + 1);
		} else if (touchX > width - 3 * unit - paddingX && touchX <= width - 2 * unit - paddingX) {
			newValue = Math.max(0, value - 1);
		}
		// At 0 or at maximum the value does not change, so there is no store, no sound and no
		// callback.
		if (newValue == value) return;
		value = newValue;
		if (getId() == R.id.volume) {
			SettingsState.volume = value;
		} else if (getId() == R.id.hapticFeedback) {
			SettingsState.vibLength = value;
		}
		ClickFeedback.playKeyTickSound();
		invalidate();
		if (listener != null) listener.onNumberChanged(index, getId(), value);
	}

	@Override
	protected void drawContent(Canvas canvas) {
		float centreY = height * .5f - (textPaint.descent() + textPaint.ascent()) * .5f;
		canvas.drawText(title, paddingX, centreY, textPaint);
		// Each glyph is centred in its unit-wide zone: with the numbers above, plus at 465, the
		// number at 415 and minus at 365.
		float plusX = width - paddingX - unit * .5f;
		float valueX = plusX - unit;
		float minusX = valueX - unit;
		// A true minus sign, so it matches the width of the plus.
		canvas.drawText("\u2212", minusX, centreY, plusMinusPaint);
		canvas.drawText(String.valueOf(value), valueX, centreY, valuePaint);
		canvas.drawText("+", plusX, centreY, plusMinusPaint);
	}

	@Override
	protected int measureHeight(int unit, int w) {
		valuePaint.setTextSize(textSize);
		// Plus and minus are drawn at 1.6 times the text size so they read as buttons.
		plusMinusPaint.setTextSize(textSize * 1.6f);
		return unit;
	}

	@Override
	protected void updateLayout() {}

	@Override
	public void setFont(Typeface typeface) {
		textPaint.setTypeface(typeface);
		valuePaint.setTypeface(typeface);
		plusMinusPaint.setTypeface(typeface);
		invalidate();
	}

	@Override
	public void setSmallTextColor(int color) {
		valuePaint.setColor(color);
		invalidate();
	}

	/** The callers pass the current value first and the largest value second. */
	@Override
	public void setRange(int value, int maximum) {
		// The value is taken as given; only clicks clamp it.
		this.value = value;
		this.maximum = maximum;
		invalidate();
	}

	public void setPlusMinusColor(int color) {
		plusMinusPaint.setColor(color);
		invalidate();
	}
}
