/*
 * Builds the constants panel for complex constants the same way as the real one: it inflates a
 * ConstantControlleri, a NumberPad and two ArrowViews, and listens to all three. Pad keys go into
 * the controller. Starting an edit shows the pad; cancelling an edit or pressing Enter hides it.
 * Arrows and confirm cycle through five letters, and value changes reach an optional
 * ConstantControlleriGroupListener. The group reads the controller's letterIndex and editing
 * fields directly.
 */
package BridaLio;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import zaltara.graphmaker.R;

/**
 * The constants panel of the f(z) screen: a ConstantControlleri for the complex letters a to e
 * (real and imaginary part), an arrow each side to pick the letter, and a NumberPad that shows
 * while a value or step is edited.
 */
public class ConstantControlleriGroup extends LinearLayout implements ConstantControlleri.ConstantControllerListener,
        NumberPad.NumberPadListener, ArrowView.ArrowListener {
    ConstantControlleri constantController;
    NumberPad numberPad;
    ArrowView leftArrow, rightArrow;
    /**
     * Optional; onValueChanged checks for null before calling it.
     */
    ConstantControlleriGroupListener listener;

    public ConstantControlleriGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        inflate(context, R.layout.constant_controlleri_group, this);
        constantController = findViewById(R.id.constantControlleri);
        numberPad = findViewById(R.id.constantNumberPad);
        leftArrow = findViewById(R.id.constantArrowLeft);
        rightArrow = findViewById(R.id.constantArrowRight);

        constantController.setConstantControlleriListener(this);
        numberPad.setNumberPadListener(this);
        leftArrow.setArrowListener(this);
        rightArrow.setArrowListener(this);
    }

    public void setConstantControlleriGroupListener(ConstantControlleriGroupListener listener) {
        this.listener = listener;
    }

    /**
     * Shows the stored constant and step again, formatted with the current decimal marker and
     * group separator.
     */
    public void refresh() {
        // Setting the letter to its current index makes the controller redisplay its stored value
        // and step.
        constantController.setLetter(constantController.letterIndex);
    }

    /**
     * Relabels the number pad's decimal key after the decimal marker setting changed.
     */
    public void updateLabels() {
        numberPad.updateDecimalLabel();
    }

    /**
     * Back first ends editing: returns false while a value was being edited (and stops it), true
     * when the screen may close.
     */
    public boolean canGoBack() {
        // Enter stops the edit and hides the pad, so the first Back press is used up and the next
        // one can close the screen.
        if (constantController.editing) {
            onEnter();
            return false;
        }
        return true;
    }

    public void setBorderColor(int color) {
        constantController.setBorderColor(color);
        numberPad.setBorderColor(color);
    }

    public void setTextColor(int color) {
        constantController.setTextColor(color);
        numberPad.setTextColor(color);
    }

    public void setArrowColor(int color) {
        leftArrow.setArrowColor(color);
        rightArrow.setArrowColor(color);
    }

    // Letter choice: the letter button and the right arrow step forward, the left arrow back.
    void stepLetter(int step) {
        // The added 5 keeps the operand non-negative, so index 0 with step -1 becomes (0 - 1 + 5)
        // % 5 = 4 and wraps to the last letter.
        constantController.setLetter((constantController.letterIndex + step + 5) % 5);
    }

    @Override
    public void onDirectionChosen(int direction) {
        // An edit in progress is stopped before the letter changes.
        if (constantController.editing) onEnter();
        // Direction 3 steps back one letter; any other direction steps forward.
        stepLetter(direction == 3 ? -1 : 1);
    }

    // ConstantControlleri events

    @Override
    public void onInteraction() {
    }

    @Override
    public void onEditStarted() {
        numberPad.setVisibility(View.VISIBLE);
    }

    @Override
    public void onValueChanged() {
        // Only a notice is sent; the owner has to read the new value from the controller itself.
        if (listener != null) listener.onUpdate();
    }

    @Override
    public void onConfirm() {
        // A confirm from the controller moves on to the next letter, wrapping after the fifth.
        stepLetter(1);
    }

    @Override
    public void onEditCancelled() {
        numberPad.setVisibility(View.GONE);
    }

    @Override
    public void onTextSizeChanged(float sizePx) {
        numberPad.setTextSizes(sizePx);
    }

    // NumberPad events

    @Override
    public void onAllClear() {
        constantController.clearCurrent();
    }

    @Override
    public void onBackspace() {
        constantController.backspace();
    }

    @Override
    public void onCharacter(char c) {
        constantController.insertCharacter(c);
    }

    @Override
    public void onEnter() {
        // Editing is stopped before the pad is hidden; canGoBack and onDirectionChosen both end
        // edits through this method.
        constantController.stopEditing();
        numberPad.setVisibility(View.GONE);
    }

    @Override
    public void onLeftArrow() {
        constantController.moveCursorLeft();
    }

    @Override
    public void onRightArrow() {
        constantController.moveCursorRight();
    }

    /**
     * Told after a constant's value changed.
     */
    public interface ConstantControlleriGroupListener {
        void onUpdate();
    }
}
