package app.keyboard;

import RalsaTro.Keyboard;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.os.Handler;
import android.view.MotionEvent;

import settings.SettingsState;

import app.math.TextScale;

import zaltara.graphmaker.R;

/**
 * A single key of the keyboard: its labels, paints, touch areas and pressed state
 */
public abstract class KeyboardPanel {

    // Key code returned by getId()
    public int keyCode;
    // Key position used for rendering the key
    public int offsetX;
    public int offsetY;
    // Information about the key and its size
    public RectF frame;								// Rectangle drawn as the key outline
    public float paddingLeft;
    public float paddingTop;
    public float paddingRight;
    public float paddingBottom;
    // Properties for the rectangle to fill
    public int fillColor;
    /**
     * Opaque black. Field initializers run before the constructor body, so labelPaint starts with
     * this color.
     */
    public int textColor = 0xFF000000;					// Text color to use
    public Paint fillPaint;							// Paint used for the fill color of the key
    // Information about the label to display on the key
    public String label;
    /**
     * Still 0 while the constructor runs. labelBounds and labelBaseline reflect the real size only
     * after setLabelTextSize.
     */
    public float labelTextSize;
    public float labelBaseline;						// Vertical offset of the label's center from its baseline
    public Rect labelBounds = new Rect();			// The label's width and height info
    public Paint labelPaint, pressedLabelPaint;
    public RectF labelArea, hitArea, alternateHitArea, pressedArea;
    // Sub label and detail label are smaller texts associated with this key
    public boolean hasSubLabel;						// Whether a sub label is set
    public String subLabel;
    /**
     * Also 0 until setSubLabelTextSize sets the sub label size and subLabelBaseline.
     */
    public float subLabelTextSize;
    public float subLabelBaseline;					// Vertical offset of the sub label's center from its baseline
    public Rect subLabelBounds = new Rect();		// The sub label's text width and height info
    public Paint subLabelPaint, pressedSubLabelPaint;
    public boolean hasDetailLabel;					// Whether a detail label is set
    public String detailLabel;

    public Rect detailLabelBounds = new Rect();	// The detail label's text width and height info

    // Paint for the key outline
    public Paint outlinePaint;
    public int strokeWidth;
    public boolean selected = false;
    /**
     * Alpha out of 255 used by the pressed paints, about 39% opacity.
     */
    public final int defaultAlpha = 100;
    public int selectedAlpha = 100;
    /* States to check for key pressed and alternately pressed states */
    public boolean pressed = false;
    public boolean alternatePressed = false;
    // Whether the alternate hit area is used in the optional hit area mode
    public boolean useAlternateHitArea = true;
    // Whether the key may show a popup (the AC key may not)
    public boolean popupEnabled = true;

    /**
     * The no-argument Handler binds to the creating thread's Looper, so keys must be created on a
     * thread that has one.
     */
    public Handler handler = new Handler();
    public LongPressTask longPressTask = new LongPressTask(this);
    /**
     * The constructor does not set this. It must be assigned before any touch, setter or long
     * press runs, since they all call into it.
     */
    public Keyboard keyboard;
    public KeyboardPanel(int keyCode, String label, String subLabel, String detailLabel, Context context) {
        this.keyCode = keyCode;
        this.label = label;
        this.subLabel = subLabel;
        this.detailLabel = detailLabel;
        this.hasSubLabel = (subLabel != null);
        this.hasDetailLabel = (detailLabel != null);

        // Get dimension values
        Resources resources = context.getResources();
        strokeWidth = resources.getDimensionPixelSize(R.dimen.box_stroke);

        // Create label paint
        final Typeface labelFont = Typeface.createFromAsset(context.getAssets(), "Roboto-Regular.ttf");
        labelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        labelPaint.setColor(textColor);
        labelPaint.setTextSize(labelTextSize);
        // label must be non-null: it is measured right below, and again in setLabel and
        // setLabelTextSize.
        labelPaint.setTypeface(labelFont);
		/* Use the label text's bounding box to get its width and height. */
        labelPaint.getTextBounds(label, 0, label.length(), labelBounds);
        // Paint copies are snapshots. Later changes to labelPaint do not reach the pressed or sub
        // label paints, so the setters update each paint on its own.
        pressedLabelPaint = new Paint(labelPaint);
        pressedLabelPaint.setAlpha(defaultAlpha);
        pressedLabelPaint.setTypeface(labelFont);

        backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        backgroundPaint.setColor(SettingsState.spareIntA);

        subLabelPaint = new Paint(labelPaint);
        subLabelPaint.setTextSize(subLabelTextSize);
        subLabelPaint.setTypeface(labelFont);
        pressedSubLabelPaint = new Paint(subLabelPaint);
        pressedSubLabelPaint.setAlpha(defaultAlpha);
        pressedSubLabelPaint.setTypeface(labelFont);

        // Create the outline paint
        outlinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        outlinePaint.setStyle(Paint.Style.STROKE);
        outlinePaint.setStrokeWidth(TextScale.toPixels(1.5f));

        // Create the fill paint
        fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

        // Precalculate sub and detail label text bounds
        if (subLabel != null) {
            subLabelPaint.getTextBounds(subLabel, 0, subLabel.length(), subLabelBounds);
        }
        if (detailLabel != null) {
            // The detail label is measured with the sub label paint, so it shares the sub label
            // text size.
            subLabelPaint.getTextBounds(detailLabel, 0, detailLabel.length(), detailLabelBounds);
        }
    }

    // Background paint
    public Paint backgroundPaint;

    /**
     * Only the outline is drawn, and frame must be set first. Restoring the canvas undoes the
     * translation for whatever is drawn next.
     */
    public void draw(Canvas canvas) {
        // Save the canvas state
        canvas.save();

        // Translate to the key position
        canvas.translate(offsetX, offsetY);

        // Draw boundaries
        canvas.drawRect(frame, outlinePaint);

        // Restoring the canvas position
        canvas.restore();
    }

    public int getId() {
        return keyCode;
    }

    public String getSubLabel() {
        return subLabel;
    }

    public String getLabel() {
        return label;
    }

    public int getTextColor() {
        return textColor;
    }

    public String getDetailLabel() {
        return detailLabel;
    }

    public boolean hitTest(MotionEvent touchEvent) {
        // The keyboard's mode decides whether the regular or the alternate hit area is tested
        int mode = keyboard.mode;
        // alternateHitArea is tested in alternateHitAreaMode, and in optionalHitAreaMode when
        // useAlternateHitArea is true. Every other mode tests hitArea.
        return (mode != SettingsState.alternateHitAreaMode && (mode != SettingsState.optionalHitAreaMode || !useAlternateHitArea) ? hitArea : alternateHitArea).contains(touchEvent.getX(), touchEvent.getY());
    }

    public boolean onTouchEvent(MotionEvent motionEvent) {
        // A selected key keeps its own press state in alternatePressed and reports a release, not
        // a press. While a popup is shown, it uses the normal handling below.
        if (selected && !keyboard.popupShown) {
            switch (motionEvent.getAction()) {
                // There is no hit test here: any down delivered to a selected key arms it.
                case MotionEvent.ACTION_DOWN:
                    alternatePressed = true;
                    break;
                case MotionEvent.ACTION_MOVE:
                    if (isOutside(motionEvent) && alternatePressed) {
                        alternatePressed = false;
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    if (alternatePressed) {
                        keyboard.notifyKeyReleased(this);
                        alternatePressed = false;
                    }
                    break;
                case MotionEvent.ACTION_CANCEL:
                    if (alternatePressed) {
                        alternatePressed = false;
                    }
                    break;
            }
            // Touches on a selected key don't redraw the keyboard
            return true;
        } else {
            switch (motionEvent.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    if (!hitTest(motionEvent)) {
                        return true;
                    }
                    // Removing the pending task first keeps at most one long press pending.
                    handler.removeCallbacks(longPressTask);
                    // Only keys with a sub or detail label schedule a long press, and never while
                    // a popup is shown.
                    if ((subLabel != null || detailLabel != null) && !keyboard.popupShown)
                        // Schedule the long-press action after a delay
                        handler.postDelayed(longPressTask, 500L);
                    pressed = true;
                    break;
                // A move cancels the press only when it leaves the hit area. Moving back in does
                // not press the key again.
                case MotionEvent.ACTION_MOVE:
                    // Cancel current key pressed
                    if (!isOutside(motionEvent) || !pressed) {
                        return true;
                    }
                    handler.removeCallbacks(longPressTask);
                    pressed = false;
                    break;
                case MotionEvent.ACTION_UP:
                    // After a long press has fired, pressed is already false, so this release is
                    // ignored and the key is not also reported as pressed.
                    if (!pressed) {
                        return true;
                    }
                    keyboard.notifyKeyPressed(this);
                    pressed = false;
                    handler.removeCallbacks(longPressTask);
                    break;
                case MotionEvent.ACTION_CANCEL:
                    if (!pressed) {
                        return true;
                    }
                    handler.removeCallbacks(longPressTask);
                    pressed = false;
                    break;
                // Any other action returns without a redraw.
                default:
                    return true;
            }
        }
        // Reached only after the pressed state has changed.
        keyboard.invalidate();
        return true;
    }

    public boolean isOutside(MotionEvent motionEvent) {
        return !hitTest(motionEvent);
    }

    public void setSelected(boolean isSelected) {
        this.selected = isSelected;

        // Selection dims the label and sub label paints, and 255 restores full opacity.
        if (selected) {
            labelPaint.setAlpha(selectedAlpha);
            subLabelPaint.setAlpha(selectedAlpha);
        } else {
            labelPaint.setAlpha(255);
            subLabelPaint.setAlpha(255);
        }
        keyboard.invalidate();
    }

    /**
     * Sets the color used to fill the key.
     *
     * @param color The new fill color
     */
    public void setFillColor(int color) {

        // This does not redraw; the caller must invalidate the keyboard.
        fillColor = color;
        fillPaint.setColor(color);
    }

    /**
     * This does not redraw either.
     */
    public void setOffset(int offsetX, int offsetY) 	{
        this.offsetX = offsetX;
        this.offsetY = offsetY;
    }

    // SUB LABELS

    public void setSubLabel(String subLabel) {
        this.subLabel = subLabel;
        // Bounds are measured at the current sub label text size.
        if (subLabel == null) {
            hasSubLabel = false;
        } else {
            subLabelPaint.getTextBounds(subLabel, 0, subLabel.length(), subLabelBounds);
            hasSubLabel = true;
        }
        // Redraw keyboard
        keyboard.invalidate();
    }

    /**
     * subLabelBaseline is half of ascent plus descent. For example, ascent -20 and descent 6 give
     * -7.
     */
    public void setSubLabelTextSize(float size) {
        subLabelTextSize = size;

        // Reset key sub label & detail text sizes for subLabelPaint
        subLabelPaint.setTextSize(size);

        // Precalculate sub and detail label text bounds
        if (hasSubLabel) {
            subLabelPaint.getTextBounds(subLabel, 0, subLabel.length(), subLabelBounds);
        }
        if (hasDetailLabel) {
            subLabelPaint.getTextBounds(detailLabel, 0, detailLabel.length(), detailLabelBounds);
        }
        // Vertical offset of the text's center from its baseline
        subLabelBaseline = subLabelPaint.ascent() * 0.5f + subLabelPaint.descent() * 0.5f;

        // Also do the same for the pressed text
        pressedSubLabelPaint.setTextSize(size);

        // Redraw keyboard
        keyboard.invalidate();
    }

    // LABELS

    public void setLabel(String label) {
        this.label = label;
        // The baseline depends only on text size, so it is not recalculated here.
        labelPaint.getTextBounds(label, 0, label.length(), labelBounds);

        // Redraw keyboard
        keyboard.invalidate();
    }

    public void setColors(int textColor, int strokeColor) {
        this.textColor = textColor;
        labelPaint.setColor(textColor);
        // Sub labels and the outline take strokeColor, not textColor.
        subLabelPaint.setColor(strokeColor);

        // setColor also replaces alpha with the color's own, so the selection alpha is reapplied
        // after it.
        if (selected) {
            labelPaint.setAlpha(selectedAlpha);
            subLabelPaint.setAlpha(selectedAlpha);
        } else {
            labelPaint.setAlpha(255);
            subLabelPaint.setAlpha(255);
        }
        pressedLabelPaint.setColor(textColor);
        // The pressed paints are treated the same way and go back to the default alpha.
        pressedLabelPaint.setAlpha(defaultAlpha);

        pressedSubLabelPaint.setColor(strokeColor);
        pressedSubLabelPaint.setAlpha(defaultAlpha);

        // Key outline color
        outlinePaint.setColor(strokeColor);

        keyboard.invalidate();
    }

    public void setLabelTextSize(float size) {
        labelTextSize = size;

        // Reset key label sizes
        labelPaint.setTextSize(size);
        // Calculate the label's text width and height and associate to variable
        labelPaint.getTextBounds(label, 0, label.length(), labelBounds);
        // Vertical offset of the text's center from its baseline
        labelBaseline = labelPaint.ascent() * 0.5f + labelPaint.descent() * 0.5f;

        // Also do the same for the pressed text
        pressedLabelPaint.setTextSize(size);

        // Redraw keyboard
        keyboard.invalidate();
    }

    /**
     * A background task that executes at the point in time after a given delay
     */
    public class LongPressTask implements Runnable {
        /**
         * Inner class: run reads pressed and keyboard from the enclosing panel. keyView is that
         * same panel, passed in when the field is created.
         */
        KeyboardPanel keyView;

        public LongPressTask(KeyboardPanel keyView) {
            this.keyView = keyView;
        }

        @Override
        public void run() {
            // Runs on the handler's thread after the delay and acts only if the key is still
            // pressed. Clearing pressed makes the following release a no-op.
            if (pressed) {
                pressed = false;
                keyboard.notifyKeyLongPressed(keyView);
                keyboard.invalidate();
            }
        }
    }
}
