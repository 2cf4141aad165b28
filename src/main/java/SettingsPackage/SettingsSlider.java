/*
 * Draws a title above a horizontal bar with a knob, and maps finger x positions to a position
 * between 0 and 1. The bar ends are computed in updateLayout, and every move uses them. Each move
 * redraws the knob; the listener hears only the position at ACTION_UP, and a cancelled gesture
 * reports nothing.
 */
package SettingsPackage;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * A row with a title above a slider whose position runs from 0 to 1. Dragging moves the knob; the
 * new position is reported through ValueListener.onSlide(index, id, position) when the finger
 * lifts.
 */
public class SettingsSlider extends SettingView {
	float position;
	Paint barPaint, fillPaint, coverPaint;
	float barLeft, barRight, barY;

	public SettingsSlider(Context context, AttributeSet attributeSet) {
		super(context, attributeSet);
		barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		barPaint.setColor(0xFFBBBBBB);
		fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		fillPaint.setColor(0xFF888888);
		coverPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		coverPaint.setColor(0xFFFFFFFF);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Returning false lets the parent handle touches on a disabled row.
		if (!isEnabled()) return false;
		switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				// The drag belongs to the slider, not to the scrolling list or the drawer.
				getParent().requestDisallowInterceptTouchEvent(true);
			// ACTION_DOWN falls through into this case, so the knob jumps to the finger at once.
			case MotionEvent.ACTION_MOVE:
				moveTo(event.getX());
				return true;
			case MotionEvent.ACTION_UP:
				moveTo(event.getX());
				// This case falls through into ACTION_CANCEL so the parent is always released; a
				// cancel alone sends no report.
				if (listener != null) listener.onSlide(index, getId(), position);
			case MotionEvent.ACTION_CANCEL:
				getParent().requestDisallowInterceptTouchEvent(false);
				return true;
		}
		return super.onTouchEvent(event);
	}

	void moveTo(float x) {
		// Before layout both ends are zero, and dividing by the zero width would give a
		// meaningless position.
		if (barRight <= barLeft) return;
		// For example, barLeft 30 and barRight 430 with x = 130 gives 0.25; a finger past either
		// end clamps to 0 or 1.
		position = Math.max(0f, Math.min(1f, (x - barLeft) / (barRight - barLeft)));
		invalidate();
	}

	@Override
	protected void drawContent(Canvas canvas) {
		canvas.drawText(title, paddingX, height * .4f - (textPaint.descent() + textPaint.ascent()) * .5f, textPaint);
		canvas.drawRect(barLeft, barY - gapY * .15f, barRight, barY + gapY * .15f, barPaint);
		float knobX = barLeft + position * (barRight - barLeft);
		canvas.drawRect(barLeft, barY - gapY * .15f, knobX, barY + gapY * .15f, fillPaint);
		// The knob radius is half a vertical gap, wider than the bar, which is 0.3 gaps thick.
		canvas.drawCircle(knobX, barY, gapY * .5f, fillPaint);
		if (!isEnabled()) {
			// The cover is drawn at alpha 160, so the disabled slider shows through faded.
			coverPaint.setAlpha(160);
			canvas.drawRect(0, 0, width, height, coverPaint);
		}
	}

	@Override
	protected int measureHeight(int unit, int w) {
		// One and a half units: the title uses the upper part and the bar sits at 78 % of the
		// height.
		return (int) (unit * 1.5f);
	}

	@Override
	protected void updateLayout() {
		// The bar is inset half a horizontal gap inside the padding on each side, so the knob does
		// not touch the edges.
		barLeft = paddingX + gapX * .5f;
		barRight = width - paddingX - gapX * .5f;
		barY = height * .78f;
	}

	@Override
	public void setFont(Typeface typeface) {
		textPaint.setTypeface(typeface);
		invalidate();
	}

	@Override
	public void setSmallTextColor(int color) {}

	@Override
	public void setPosition(float position) {
		this.position = position;
		invalidate();
	}

	@Override
	public void setSliderColor(int color) {
		fillPaint.setColor(color);
		invalidate();
	}

	/** The cover drawn over the row while it is disabled. */
	public void setCoverPaint(int color) {
		coverPaint.setColor(color);
		invalidate();
	}
}
