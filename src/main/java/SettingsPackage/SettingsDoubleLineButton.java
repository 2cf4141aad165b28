/*
 * Draws a two-line row (title and status line) on top of SettingsLabel, registers itself as its
 * own click listener and forwards each tap as onSelect with the row's index and view id. While the
 * button is disabled, drawContent draws the label content through a translucent layer.
 */
package SettingsPackage;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

import app.math.ClickFeedback;

/**
 * A settings button of two lines: the title and, under it, a smaller status line that the owner
 * rewrites (setSmallButtonText). A tap reports the row's index and id to the listener's onSelect;
 * a disabled button is drawn faded and takes no taps.
 */
public class SettingsDoubleLineButton extends SettingsLabel {

	public SettingsDoubleLineButton(Context context, AttributeSet attributeSet) {
		super(context, attributeSet);
		setClickable(true);
		setFocusable(true);
		setOnClickListener(this);
	}

	public void setSmallButtonText(String text) {
		// The second label triggers a relayout, since the status line can change the row's height.
		setSecondLabel(text);
	}

	@Override
	protected void drawContent(Canvas canvas) {
		// A disabled button is drawn at 40 % opacity.
		if (!isEnabled()) {
			// The content is drawn into an offscreen layer and blended once on restore, so
			// overlapping text fades evenly.
			canvas.saveLayerAlpha(0, 0, width, height, 102);
			super.drawContent(canvas);
			canvas.restore();
		} else {
			super.drawContent(canvas);
		}
	}

	@Override
	public void onClick(View v) {
		ClickFeedback.playKeyTickSound();
		if (listener != null) {
			listener.onSelect(index, getId());
		}
	}
}
