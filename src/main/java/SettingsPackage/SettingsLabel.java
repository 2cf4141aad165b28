/*
 * Lays out a title and a smaller second label with StaticLayouts sized to the row width, and sets
 * the row height from their combined heights. Subclasses that react to taps must turn clicking
 * back on.
 */
package SettingsPackage;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;

/**
 * A settings row that only shows text: a title and, under it, a smaller second label. It does
 * not react to taps.
 */
public class SettingsLabel extends SettingView {

	TextPaint smallPaint;
	StaticLayout smallLayout;

	public SettingsLabel(Context context, AttributeSet attributeSet) {
		super(context, attributeSet);
		label = "";
		smallPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
		smallPaint.setColor(textColor);
		setClickable(false);
		setFocusable(false);
	}

	@Override
	protected void drawContent(Canvas canvas) {
		// The layouts exist only after the first measure, so nothing is drawn before it.
		if (layout == null) {
			return;
		}
		canvas.save();
		canvas.translate(paddingX, gapY);
		layout.draw(canvas);
		// The second line starts below the title plus half a vertical gap.
		canvas.translate(0, layout.getHeight() + gapY / 2);
		smallLayout.draw(canvas);
		canvas.restore();
	}

	@Override
	protected int measureHeight(int unit, int w) {
		// The second label is drawn at three quarters of the title's text size.
		smallPaint.setTextSize(textSize * .75f);
		// Width has to be set before updateLayout, because both layouts wrap to it.
		width = w;
		updateLayout();
		// The height is both text blocks plus the half gap between them, one gap above and one gap
		// below.
		return (int) (layout.getHeight() + gapY / 2 + smallLayout.getHeight() + 2 * gapY);
	}

	@Override
	protected void updateLayout() {
		// Keeps the wrap width at least 1 pixel even when the padding is wider than the row.
		int textWidth = Math.max(1, (int) (width - 2 * paddingX));
		layout = new StaticLayout(title, textPaint, textWidth, Layout.Alignment.ALIGN_NORMAL, 1, 0, false);
		smallLayout = new StaticLayout(label, smallPaint, textWidth, Layout.Alignment.ALIGN_NORMAL, 1, 0, false);
	}

	@Override
	public void setFont(Typeface typeface) {
		textPaint.setTypeface(typeface);
		smallPaint.setTypeface(typeface);
		requestLayout();
	}

	@Override
	public void setSecondLabel(String label) {
		this.label = label;
		requestLayout();
	}

	@Override
	public void setSmallTextColor(int color) {
		smallPaint.setColor(color);
		invalidate();
	}
}
