/*
 * Makes a SettingsLabel clickable and forwards each tap to the listener's onSelect with the row's
 * index and id. The smaller line under the title is filled through setDeveloperText.
 */
package SettingsPackage;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import app.math.ClickFeedback;

/**
 * A settings row that links to another app in the store: the app's name as the title and its
 * developer in smaller text. A tap reports the row's index and id to the listener's onSelect.
 */
public class SettingsGoogleLink extends SettingsLabel {

	public SettingsGoogleLink(Context context, AttributeSet attributeSet) {
		super(context, attributeSet);
		setClickable(true);
		setFocusable(true);
		setOnClickListener(this);
	}

	@Override
	public void setDeveloperText(String text) {
		// Rewriting the second label requests a new layout, because the row's height can change.
		setSecondLabel(text);
	}

	@Override
	public void onClick(View v) {
		ClickFeedback.playKeyTickSound();
		if (listener != null) {
			listener.onSelect(index, getId());
		}
	}
}
