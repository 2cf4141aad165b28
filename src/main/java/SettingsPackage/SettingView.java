/*
 * An abstract base for one settings row drawn directly on a canvas. The constructor reads a title
 * and a text color from the styled attributes. Measuring derives a size unit, text size and
 * spacing from the available width, then asks the subclass for its height through measureHeight. A
 * size change stores the final size and calls updateLayout, and each draw hands off to
 * drawContent. Most setters are empty defaults that subclasses override where they apply, and
 * changes are reported through ValueListener.
 */
package SettingsPackage;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.View;

import app.ui.layout.StyleableIds;

public abstract class SettingView extends View implements View.OnClickListener {

	int type;
	int index;

	String title;
	String label;

	ValueListener listener;
	Settings settings;
	StaticLayout layout;

	TextPaint textPaint;
	float textSize;
	int textColor;

	final float margin = 5;
	float inset;
	float paddingX;
	float gapX;
	float gapY;
	float radius;

	int width;
	int height;
	int unit;

	boolean enabled;
	int extra;

	int viewId;

	public SettingView(Context context, AttributeSet attributeSet) {
		super(context, attributeSet);

		// Attributes are read by position: index 1 is the title and index 0 is the text color,
		// defaulting to black. Recycling in finally releases the array even if a read throws.
		TypedArray array = context.getTheme().obtainStyledAttributes(attributeSet, StyleableIds.numberStyleable, 0, 0);
		try {
			title = array.getString(1);
			textColor = array.getInt(0, Color.BLACK);
		} finally {
			array.recycle();
		}

		// The title is never null after this point, so subclasses can measure and draw it without
		// checking.
		if (null == title) {
			title = "";
		}

		textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
		textPaint.setColor(textColor);

		setClickable(true);
		setFocusable(true);

		// This keeps the id present at construction; a later setId does not update viewId.
		viewId = getId();
	}

	public void setListener(ValueListener valueListener) {
		listener = valueListener;
	}

	public void setSettings(Settings settings) {
		this.settings = settings;
	}

	public void reset() {}

	protected abstract void drawContent(Canvas canvas);

	protected abstract int measureHeight(int unit, int w);

	public int getIndex() {
		return index;
	}

	public String getTitleText() {
		return title;
	}

	public int getType() {
		return type;
	}

	protected abstract void updateLayout();

	@Override
	public void onClick(View v) {
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		drawContent(canvas);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int widthMode = MeasureSpec.getMode(widthMeasureSpec);
		int widthSize = MeasureSpec.getSize(widthMeasureSpec);
		int heightMode = MeasureSpec.getMode(heightMeasureSpec);
		int heightSize = MeasureSpec.getSize(heightMeasureSpec);

		// Text size and spacing scale with the available width.
		unit = (int)(widthSize / 5f);
		// For a width of 1000: unit = 200, textSize = 50, paddingX and inset = 50, gapX and gapY =
		// 40, radius = 8. The unit is truncated to an int before use.
		textSize = unit / 4f;
		textPaint.setTextSize(textSize);

		paddingX = widthSize * .05f;
		inset = paddingX;
		gapX = .04f * widthSize;
		gapY = gapX;
		radius = .2f * gapX;

		// The subclass is asked for its height only after the paint's text size is set, so it can
		// measure text with it.
		int contentHeight = measureHeight(unit, widthSize);

		// The width always follows widthSize whatever its mode, so an unspecified width of 0 gives
		// a unit of 0.
		width = widthSize;

		// EXACTLY takes the parent's height, AT_MOST caps the content height at it, and any other
		// mode uses the content height.
		if (heightMode == MeasureSpec.EXACTLY) {
			height = heightSize;
		} else if (heightMode == MeasureSpec.AT_MOST) {
			height = Math.min(contentHeight, heightSize);
		} else {
			height = contentHeight;
		}
		setMeasuredDimension(width, height);
	}



	@Override
	protected void onSizeChanged(int w, int h, int oldW, int oldH) {
		super.onSizeChanged(w, h, oldW, oldH);

		width = w;
		height = h;
		// This runs after measuring with the final size, so updateLayout sees the real width and
		// height.
		updateLayout();
	}

	public void setOptions(String[] options, int extra) {}

	public void setRange(int minimum, int maximum) {}

	public void setDeveloperText(String text) {}

	public abstract void setFont(Typeface typeface);

	public void setIndex(int index) {
		this.index = index;
	}

	public void setIsOn(boolean isOn) {}

	public void setPosition(float position) {}

	public void setSecondLabel(String label) {}

	public void setSliderColor(int color) {}

	public abstract void setSmallTextColor(int color);

	/**
	 * A color change only needs a redraw, while setTitleText requests layout because new text can
	 * change the measured height.
	 */
	public void setTextColor(int textColor) {
		this.textColor = textColor;
		textPaint.setColor(textColor);
		invalidate();
	}

	public void setTitleText(String text) {
		title = text;
		requestLayout();
	}

	public void setToggleColor(int color) {}

	public void setValueColor(int color) {}

	public void setValueTextIndex(int index) {}

	/**
	 * Callbacks pass the row's view id and index so one listener can serve many rows.
	 */
	public interface ValueListener {

		void onToggle(int id, int index, boolean isOn);

		void onSlide(int id, int index, float position);

		void onLowColor(int id, int index, int color);

		void onHighColor(int id, int index, int color);

		void onSelect(int id, int extra);

		void onChecked(boolean isChecked);

		void onText(int id, int which, int index, String text);

		/** A number row changed; the screens that have no number row of their own ignore it. */
		default void onNumberChanged(int index, int id, int value) {}
	}
}
