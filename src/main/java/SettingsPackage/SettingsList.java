/*
 * Draws a row that is one unit tall when closed and one unit per option when open, and handles
 * clicks for it. onTouchEvent records the touch height so that onClick, which gets no coordinates,
 * can tell which option line was hit. The first click opens the list and scrolls it into view; the
 * next one closes it and reports the chosen option, if any.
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

/**
 * A row with a title and the chosen option below it. A click opens the list of options under the
 * title; a click on an option chooses it, closes the list and reports it through
 * ValueListener.onText(index, id, option, optionText).
 */
public class SettingsList extends SettingView {
	String[] options = new String[0];
	int selected;
	boolean open;
	float touchY;
	Paint smallPaint, highlightPaint;

	public SettingsList(Context context, AttributeSet attributeSet) {
		super(context, attributeSet);
		smallPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		smallPaint.setColor(0xFF777777);
		highlightPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		highlightPaint.setColor(0x22000000);
		setOnClickListener(this);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// The y position is saved before the normal handling, which is what fires onClick.
		touchY = event.getY();
		return super.onTouchEvent(event);
	}

	@Override
	public void onClick(View v) {
		if (!isEnabled()) return;
		ClickFeedback.playKeyTickSound();
		if (!open) {
			open = true;
			requestLayout();
			if (settings != null) {
				// The scroll is posted so it runs after the list has been laid out at its open
				// height.
				post(new Runnable() {
					@Override
					public void run() {
						settings.scrollToRow(index);
					}
				});
			}
			return;
		}
		// Options sit one unit apart under the title line.
		int choice = (int) Math.floor((touchY - unit) / unit);
		open = false;
		requestLayout();
		// A tap outside the options, such as on the title, closes the list without changing the
		// choice or calling the listener.
		if (choice >= 0 && choice < options.length) {
			selected = choice;
			if (listener != null) listener.onText(index, getId(), selected, options[selected]);
		}
	}

	@Override
	protected void drawContent(Canvas canvas) {
		canvas.drawText(title, paddingX, unit * .4f - (textPaint.descent() + textPaint.ascent()) * .5f, textPaint);
		if (!open) {
			// An index out of range, including any index when options is empty, shows no chosen
			// text.
			if (selected >= 0 && selected < options.length) {
				canvas.drawText(options[selected], paddingX, unit * .78f - (smallPaint.descent() + smallPaint.ascent()) * .5f, smallPaint);
			}
			return;
		}
		for (int i = 0; i < options.length; i++) {
			float top = unit * (i + 1);
			// Option i fills the band from (i + 1) units to (i + 2) units, the same band onClick
			// maps back to i.
			if (i == selected) canvas.drawRect(0, top, width, top + unit, highlightPaint);
			canvas.drawText(options[i], paddingX + gapX, top + unit * .5f - (textPaint.descent() + textPaint.ascent()) * .5f, textPaint);
		}
	}

	@Override
	protected int measureHeight(int unit, int w) {
		smallPaint.setTextSize(textSize * .8f);
		// The height matches the click mapping: one title line plus one unit per option.
		return open ? unit * (options.length + 1) : unit;
	}

	@Override
	protected void updateLayout() {}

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
		smallPaint.setTypeface(typeface);
		invalidate();
	}

	@Override
	public void setSmallTextColor(int color) {
		smallPaint.setColor(color);
		invalidate();
	}

	@Override
	public void setOptions(String[] options, int selected) {
		this.options = options;
		this.selected = selected;
		requestLayout();
		invalidate();
	}

	@Override
	public void setValueTextIndex(int index) {
		selected = index;
		invalidate();
	}
}
