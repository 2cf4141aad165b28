/*
 * Wires a ConstantController, a NumberPad and two ArrowViews inflated from one layout, and acts as
 * the listener for all three. Keys from the pad are passed straight into the controller. The pad
 * is shown when the controller reports focus and hidden when editing finishes or Enter is pressed.
 * Arrows and the letter button cycle the selected letter through five slots. The group reads the
 * controller's letterIndex and editing fields directly, and passes letter changes on to an
 * optional ConstantListener.
 */
package BridaLio;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import zaltara.graphmaker.R;

/**
 * The constants panel of the 2D and 3D screens: a ConstantController for the letters a to e, an
 * arrow each side to pick the letter, and a NumberPad that shows while a value or step is edited.
 * The attribute is3D picks which stored constants the controller edits.
 */
public class ConstantControllerGroup extends LinearLayout implements ConstantController.ConstantControllerListener,
        NumberPad.NumberPadListener, ArrowView.ArrowListener {
    ConstantController constantController;
    NumberPad numberPad;
    ArrowView leftArrow, rightArrow;
    /**
     * May stay null; every call through it is guarded, so the panel works without an owner.
     */
    ConstantListener listener;

    public ConstantControllerGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        boolean is3D;
        // The is3D attribute must be read before inflating, because it decides how the controller
        // is set up once it is found.
        TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.ConstantControllerGroup, 0, 0);
        try {
            is3D = a.getBoolean(R.styleable.ConstantControllerGroup_is3D, false);
        } finally {
            // The recycle sits in finally so the styled attribute array goes back to the framework
            // even if reading it throws.
            a.recycle();
        }
        inflate(context, R.layout.constant_controller_group, this);
        constantController = findViewById(R.id.constantController);
        numberPad = findViewById(R.id.constantNumberPad);
        leftArrow = findViewById(R.id.constantArrowLeft);
        rightArrow = findViewById(R.id.constantArrowRight);

        // The controller takes the opposite flag, so a missing is3D attribute (default false)
        // gives a 2D controller.
        constantController.setIs2D(!is3D);
        constantController.setConstantControllerListener(this);
        numberPad.setNumberPadListener(this);
        leftArrow.setArrowListener(this);
        rightArrow.setArrowListener(this);
    }

    public void setConstantControllerGroupListener(ConstantListener listener) {
        this.listener = listener;
    }

    /**
     * Shows the stored constant and step again, formatted with the current decimal marker and
     * group separator.
     */
    public void refresh() {
        // Setting the letter to the index it already has makes the controller show its stored
        // value and step again.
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
        // Pressing Enter ends the edit and hides the pad, so a second Back then reaches the
        // screen.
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

    // Letter choice: the letter button and the right arrow step forward, the left arrow back.
    void stepLetter(int step) {
        // The added 5 keeps the sum non-negative before the modulo, so stepping back wraps around:
        // index 0 with step -1 gives (0 - 1 + 5) % 5 = 4, the last letter.
        constantController.setLetter((constantController.letterIndex + step + 5) % 5);
    }

    @Override
    public void onDirectionChosen(int direction) {
        // Any edit in progress is ended first, so it is not carried over to the next letter.
        if (constantController.editing) onEnter();
        // Direction 3 steps back one letter; every other direction steps forward.
        stepLetter(direction == 3 ? -1 : 1);
    }

    // ConstantController events

    @Override
    public void onAdjustStarted() {
    }

    @Override
    public void onFocusChanged() {
        numberPad.setVisibility(View.VISIBLE);
    }

    @Override
    public void onLetterChanged(int newSelection) {
        // The letter index from the controller is what the owner receives as constantIndex.
        if (listener != null) listener.onEquationUpdated(newSelection);
    }

    @Override
    public void onLetterClicked() {
        stepLetter(1);
    }

    @Override
    public void onEditingFinished() {
        numberPad.setVisibility(View.GONE);
    }

    @Override
    public void onTextSizeChanged(float newSize) {
        numberPad.setTextSizes(newSize);
    }

    // NumberPad events

    @Override
    public void onAllClear() {
        constantController.clearCurrent();
    }

    @Override
    public void onBackspace() {
        constantController.deleteBackward();
    }

    @Override
    public void onCharacter(char c) {
        constantController.insertChar(c);
    }

    @Override
    public void onEnter() {
        // The controller is reset first, then the pad is hidden; canGoBack and onDirectionChosen
        // reuse this to end an edit.
        constantController.reset();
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
     * Told after a constant's value changed, with the index (0 to 4 for a to e) of the constant.
     */
    public interface ConstantListener {
        void onEquationUpdated(int constantIndex);
    }
}
