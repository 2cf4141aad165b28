/*
 * Draws a title and a rounded switch whose size comes from the row height, and flips its state on
 * click. The listener is told the new state after each flip. setIsOn sets the state without
 * telling the listener. While disabled, clicks are ignored and a translucent cover is drawn over
 * the row.
 */
package SettingsPackage;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;

import app.math.ClickFeedback;

/**
 * A row with a title and an on/off switch. A click flips the switch and reports it through
 * ValueListener.onToggle(index, id, isOn). A disabled row is drawn under a cover and ignores clicks.
 */
public class SettingsToggle extends SettingView {
	boolean isOn;
	Paint onPaint, offPaint, knobPaint, coverPaint;
	RectF track = new RectF();

	public SettingsToggle(Context context, AttributeSet attributeSet) {
		super(context, attributeSet);
		onPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		onPaint.setColor(0xFF888888);
		offPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		offPaint.setColor(0xFFBBBBBB);
		knobPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		knobPaint.setColor(0xFFFFFFFF);
		coverPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		coverPaint.setColor(0xFFFFFFFF);
		setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// The click listener is also checked here, so a disabled row never flips.
		if (!isEnabled()) return;
		ClickFeedback.playKeyTickSound();
		isOn = !isOn;
		invalidate();
		if (listener != null) listener.onToggle(index, getId(), isOn);
	}

	@Override
	protected void drawContent(Canvas canvas) {
		canvas.drawText(title, paddingX, height * .5f - (textPaint.descent() + textPaint.ascent()) * .5f, textPaint);
		// For example, a row 100 tall gives a track 30 tall and 60 wide, right-aligned inside the
		// padding and vertically centred.
		float trackHeight = height * .3f;
		float trackWidth = trackHeight * 2f;
		track.set(width - paddingX - trackWidth, (height - trackHeight) * .5f, width - paddingX, (height + trackHeight) * .5f);
		// A corner radius of half the track height makes both ends fully round.
		canvas.drawRoundRect(track, trackHeight * .5f, trackHeight * .5f, isOn ? onPaint : offPaint);
		// The knob centre sits on the centre of the end cap: on the right when on, on the left
		// when off.
		float knobX = isOn ? track.right - trackHeight * .5f : track.left + trackHeight * .5f;
		canvas.drawCircle(knobX, height * .5f, trackHeight * .4f, knobPaint);
		if (!isEnabled()) {
			// Alpha 160 leaves the switch visible but faded under the cover.
			coverPaint.setAlpha(160);
			canvas.drawRect(0, 0, width, height, coverPaint);
		}
	}

	@Override
	protected int measureHeight(int unit, int w) {
		return unit;
	}

	@Override
	protected void updateLayout() {}

	@Override
	public void setFont(Typeface typeface) {
		textPaint.setTypeface(typeface);
		invalidate();
	}

	@Override
	public void setSmallTextColor(int color) {}

	@Override
	public void setIsOn(boolean isOn) {
		this.isOn = isOn;
		invalidate();
	}

	@Override
	public void setToggleColor(int color) {
		onPaint.setColor(color);
		invalidate();
	}

	public void setToggleOffColor(int color) {
		offPaint.setColor(color);
		invalidate();
	}

	/** The cover drawn over the row while it is disabled. */
	public void setCoverPaint(int color) {
		coverPaint.setColor(color);
		invalidate();
	}

	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		// Redraws so the cover appears or disappears at once.
		invalidate();
	}
}
