/*
 * A SettingsColor row that adds no behaviour of its own; drawing, touch and both picker strips all
 * come from SettingsColor.
 */
package SettingsPackage;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The color rows of the key color dialog (a key's background and text color): a color row whose
 * picker works like the custom color rows of the settings list.
 */
public class SettingsButtonColor extends SettingsColor {
	public SettingsButtonColor(Context context, AttributeSet attributeSet) {
		super(context, attributeSet);
	}
}
