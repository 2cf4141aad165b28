/*
 * Lets the user choose one of five slots, type a value and a step for it in two Display views, and
 * nudge the value with plus and minus buttons that repeat while held. A tap on either display
 * starts editing. After that, insertChar, deleteBackward, clearCurrent and the cursor methods
 * change the selected text and call refreshDisplay, which routes to commitConstant or commitDelta.
 * Those parse and reformat the text and write it back into the SettingsState strings picked by
 * is2D and letterIndex; commitConstant also copies the value as a double into a PhysicalConstants
 * field. setIs2D or setLetter must run before editing or plus/minus, because they are what first
 * assign constant and deltaConstant.
 */
package BridaLio;

import ZendaTix.Graph;
import ZendaTix.SimpleButton;

import android.animation.TimeAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import app.math.ClickFeedback;
import app.math.TextScale;

import settings.SettingsState;
import contour.CalcParser;
import contour.ExpressionParser;
import contour.PhysicalConstants;

import exact.DoubleNumber;
import exact.RealNumber;

import zaltara.graphmaker.R;

/**
 * Edits one of five named constants (a to e) and the step that plus/minus adds, storing both as
 * text in SettingsState separately for 2D and 3D.
 */
public class ConstantController extends ViewGroup implements Display.DisplayListener, View.OnClickListener {
    /**
     * Copies of the two display ids, declared final so that onCursorPositionChanged can use them
     * as case labels.
     */
    final int constantId = R.id.constant, deltaId = R.id.deltaConstant;
    /**
     * cursorPosition indexes whichever of constantInput or deltaText is selected; letterIndex 0 to
     * 4 picks slot a to e.
     */
    int cursorPosition, letterIndex = 0;
    Display constantDisplay, deltaDisplay;
    SimpleButton letterButton, plusButton, minusButton;
    Paint borderPaint;
    float padding = 2.5f* TextScale.density;
    /**
     * constantText is the stored form (constant.toString()) saved to settings, and constantInput
     * is the text the constant display shows and the user edits; deltaText serves as both the
     * shown and the stored step.
     */
    String constantText, deltaText = "", constantInput = "";
    SettingsState settings;
    /**
     * constantSelected decides which display the editing methods act on. editing is true from the
     * first display tap until the letter button or a plus/minus touch ends it.
     */
    boolean is2D, constantSelected = true, editing = false, plusHeld, minusHeld;
    /**
     * Drives auto-repeat; lastRepeatTime holds the animator's total time at the last repeated
     * step.
     */
    TimeAnimator repeatTimer = new TimeAnimator();
    long lastRepeatTime = 0;
    RealNumber constant, deltaConstant;
    ConstantControllerListener listener;

    @SuppressWarnings("deprecation")
    public ConstantController(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);

        inflate(getContext(), R.layout.constant_controller, this);
        Typeface typeface = Typeface.createFromAsset(context.getAssets(), "Roboto-Regular.ttf");

        constantDisplay = findViewById(R.id.constant);
        deltaDisplay = findViewById(R.id.deltaConstant);
        letterButton = findViewById(R.id.constLetter);
        letterButton.setTextColor(Color.BLACK);
        plusButton = findViewById(R.id.constPlus);
        minusButton = findViewById(R.id.constMinus);
        constantDisplay.setFont(typeface);
        deltaDisplay.setFont(typeface);
        letterButton.setTypeface(typeface);
        plusButton.setTypeface(typeface);
        minusButton.setTypeface(typeface);

        borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        borderPaint.setColor(Color.RED);
        borderPaint.setStrokeWidth(padding*2);
        borderPaint.setStyle(Paint.Style.STROKE);

        plusButton.setTextColor(Color.BLACK);
        minusButton.setTextColor(Color.BLACK);

        constantDisplay.setDisplayListener(this);
        deltaDisplay.setDisplayListener(this);
        letterButton.setOnClickListener(this);
        plusButton.setOnTouchListener(new RepeatTouchListener());
        minusButton.setOnTouchListener(new RepeatTouchListener());
        settings = SettingsState.getInstance();

        constantDisplay.setCursorColor(Color.RED);
        deltaDisplay.setCursorColor(Color.RED);

        letterButton.setText("a:");
        repeatTimer.setTimeListener(new TimeAnimator.TimeListener() {
            @Override
            public void onTimeUpdate(TimeAnimator animation, long totalTime, long deltaTime) {
                // Repeats start only after 500 ms held, then fire once more than 100 ms has passed
                // since the last one. For example, with frames every 16 ms, steps land near 512,
                // 624 and 736 ms, roughly nine per second. The initial step was already applied on
                // ACTION_DOWN.
                if (totalTime - lastRepeatTime > 100 && totalTime > 500) {
                    if (plusHeld) onClick(plusButton);
                    if (minusHeld) onClick(minusButton);
                    lastRepeatTime = totalTime;
                }
            }
        });
    }

    @Override
    public void onCursorPositionChanged(int newPosition, int id) {
        // The first tap starts editing, plays a tick and tells the listener the focus changed.
        // Later taps only move the cursor or switch between the two displays.
        if (!editing){
            ClickFeedback.playKeyTickSound();
            editing = true;
            //start editing the selected display
            switch (id){
                case constantId:
                    constantDisplay.setCursorBlinking(true);
                    constantSelected = true;
                    // If the constant is undefined, the shown text is discarded and the cursor
                    // goes to 0, so typing starts from an empty input.
                    if (constant.isUndefined()){
                        constantInput = "";
                        newPosition = 0;
                    }
                    break;
                case deltaId:
                    deltaDisplay.setCursorBlinking(true);
                    constantSelected = false;
                    break;
            }
            if (listener != null) listener.onFocusChanged();
            cursorPosition = newPosition;
            refreshDisplay();
        }
        else {
            switch (id){
                case constantId:
                    if (!constantSelected) {
                        constantDisplay.setCursorBlinking(true);
                        deltaDisplay.setCursorBlinking(false);
                        constantSelected = true;
                        if (constant.isUndefined()){
                            constantInput = "";
                            newPosition = 0;
                        }
                        cursorPosition = newPosition;
                        refreshDisplay();
                        // Switching to the constant display returns early after refreshDisplay,
                        // which recommits the constant. Switching to the delta display does no
                        // refresh here.
                        return;
                    }
                    break;
                case deltaId:
                    if (constantSelected){
                        deltaDisplay.setCursorBlinking(true);
                        constantDisplay.setCursorBlinking(false);
                        constantSelected = false;
                    }
                    break;
            }
            cursorPosition = newPosition;
        }
    }

    /**
     * Empties only the selected text, then commits it through refreshDisplay.
     */
    public void clearCurrent(){
        if (constantSelected) constantInput = "";
        else deltaText = "";
        cursorPosition = 0;
        refreshDisplay();
    }

    public void deleteBackward(){
        if (cursorPosition > 0){

            String currentString;
            if (constantSelected) currentString = constantInput;
            else currentString = deltaText;

            // The character just left of the cursor decides which of three deletion cases applies.
            char testChar = currentString.charAt(cursorPosition-1);
            // in case of exponents and logs, remove the opener and its matching closing delimiter
            if (testChar == '^' || testChar == '{'){
                // Removing an opening '^' or '{' also removes its matching closing delimiter. The
                // scan starts at the cursor with a depth count that rises at each opener and falls
                // at each closer. Base markers found at depth 0 are removed in place. The scan
                // stops at the first closing delimiter reached at depth 0, which is then deleted.
                // It relies on such a closer following in the string.
                currentString = currentString.substring(0, cursorPosition - 1) + currentString.substring(cursorPosition);
                cursorPosition--;
                int index = cursorPosition;
                int count = 0;

                while (!(CalcParser.isCloseDelimiter(currentString.charAt(index)) && count == 0)){
                    //keep track of open and close log/parentheses
                    if (CalcParser.isOpenDelimiter(currentString.charAt(index))) count++;
                    if (CalcParser.isCloseDelimiter(currentString.charAt(index))) count--;
                    //delete the base of a log
                    if (currentString.charAt(index) == '\u231F' && count == 0){
                        currentString = currentString.substring(0, index) + currentString.substring(index+1);
                    }
                    else index++;
                }

                //delete the matching closing delimiter
                currentString = currentString.substring(0, index) + currentString.substring(index+1);
            }
            // just move left past a special marker character
            else if (testChar == '}' || testChar == '¿' || testChar == '\u231F'){
                // These structural markers are not deleted; backspace only steps the cursor over
                // them.
                cursorPosition--;
            }
            //otherwise, delete the character, then skip a space and delete a preceding keyboard symbol if necessary
            else{
                // After the character is deleted, a space character just before the cursor is
                // skipped. A keyboard symbol then found before the cursor is deleted as well, so
                // both parts of a symbol pair go in one press.
                currentString = currentString.substring(0, cursorPosition - 1) + currentString.substring(cursorPosition);
                cursorPosition--;
                if (cursorPosition > 0) {
                    if (CalcParser.isSpaceChar(currentString.charAt(cursorPosition - 1))) cursorPosition--;
                    if (CalcParser.isKeyboardSymbol(currentString.charAt(cursorPosition - 1))) {
                        currentString = currentString.substring(0, cursorPosition - 1) + currentString.substring(cursorPosition);
                        cursorPosition--;
                    }
                }
            }

            if (constantSelected) constantInput = currentString;
            else deltaText = currentString;

            refreshDisplay();
        }
    }

    public void insertChar(char c) {
        //record the character to insert
        String insert;
        // '{' inserts a three-character group, the brace, a base marker and a closing brace. The
        // cursor advances by one only, landing between the brace and the marker.
        if (c == '{') insert = '{' + "\u231F}";
        else insert = String.valueOf(c);
        //insert the character into currentString
        if (constantSelected){
            constantInput = constantInput.substring(0, cursorPosition) + insert + constantInput.substring(cursorPosition);
        }
        else{
            deltaText = deltaText.substring(0, cursorPosition) + insert + deltaText.substring(cursorPosition);
        }
        cursorPosition++;
        refreshDisplay();
    }

    public void moveCursorLeft(){
        if (cursorPosition > 0) cursorPosition--;
        // Only the Display cursor moves; no text is recommitted.
        if (constantSelected) constantDisplay.setCursorPosition(cursorPosition);
        else deltaDisplay.setCursorPosition(cursorPosition);
    }

    public void moveCursorRight(){
        if (constantSelected) {
            if (cursorPosition < constantInput.length()) cursorPosition++;
            constantDisplay.setCursorPosition(cursorPosition);
        }
        else{
            if (cursorPosition < deltaText.length()) cursorPosition++;
            deltaDisplay.setCursorPosition(cursorPosition);
        }
    }

    public void reset(){
        constantDisplay.setCursorBlinking(false);
        deltaDisplay.setCursorBlinking(false);
        editing = false;
        constantSelected = true;
        refreshDisplay();
    }

    /**
     * Normalises each decimal separator to '.' when decimalMarker is 0, or to ',' otherwise. It
     * strips space characters and pulls cursorPosition left when the removed character lay before
     * it. If settings.isSeparator is set, it inserts grouping separators every three digits from
     * the right. Callers rely on the adjusted cursorPosition.
     */
    public String formatText(String input){
        String output = input;
        for (int i = 0; i < output.length(); i++){
            if (CalcParser.isDecimalSeparator(output.charAt(i))){
                if (settings.decimalMarker == 0) {
                    output = output.substring(0, i) + "." + output.substring(i + 1);
                }
                else output = output.substring(0, i) + "," + output.substring(i + 1);
            }
            //delete space characters
            if (CalcParser.isSpaceChar(output.charAt(i))) {
                if(cursorPosition > i) cursorPosition--;
                output = output.substring(0, i) + output.substring(i + 1);
            }
        }
        if (settings.isSeparator){
            char separator;
            // separatorType 0 uses a thin space; otherwise one of two private-use characters is
            // chosen by decimalMarker.
            if (settings.separatorType == 0) separator = '\u2009';
            else{
                if (settings.decimalMarker == 0) separator = '\uE921';
                else separator = '\uE922';
            }

            // Scans from the right end down to index 1; numericChars counts the current run of
            // consecutive hex digits.
            int numericChars = 0, i = output.length() - 1;
            boolean placeSeparator;
            while (i > 0){
                //count consecutive digits
                if (CalcParser.isHexDigit(output.charAt(i))) numericChars++;
                else numericChars = 0;
                //after three digits, look for a place for a separator
                if (numericChars == 3) {
                    //check the next character left
                    int j = i - 1;
                    //scroll until a non-numeric character is encountered
                    placeSeparator = true;
                    // Walks left over numeric and sign characters. Finding '.', ',' or the third
                    // listed marker means the run is a fractional part, so it gets no separator.
                    while (j >= 0 && CalcParser.isNumericOrSign(output.charAt(j))) {
                        if (output.charAt(j) == '.' || output.charAt(j) == ',' || output.charAt(j) == '\uE86D'){
                            placeSeparator = false;
                            break;
                        }
                        j--;
                    }
                    //add the separator if the next character is a digit and no decimal point precedes it
                    if (CalcParser.isHexDigit(output.charAt(i - 1)) && placeSeparator){
                        //add the separator character and shift the cursor
                        output = output.substring(0, i) + separator + output.substring(i);
                        if (cursorPosition > i) cursorPosition++;
                        numericChars = 0;
                    }
                }
                i--;
            }
        }
        return output;
    }

    @Override
    public void onClick(View view) {
        ClickFeedback.playKeyTickSound();
        // Any view other than the letter button is treated as plus or minus. onAdjustStarted fires
        // first, even when the step turns out to be undefined.
        if (view.getId() != R.id.constLetter) {
            if (listener != null) listener.onAdjustStarted();
            //do nothing if the delta value is undefined
            if(deltaConstant.isUndefined()) return;

            switch (view.getId()) {
                case R.id.constPlus:
                    constant = constant.add2(deltaConstant);
                    break;
            }
            // Touch handling has already ended editing, so the refresh below recommits the
            // constant and reformats constantInput from the new value.
            if (view.getId() == R.id.constMinus) constant = constant.subtract2(deltaConstant);
        }
        else if (listener != null){
            listener.onLetterClicked();
            listener.onEditingFinished();
            editing = false;
            constantDisplay.setCursorBlinking(false);
            deltaDisplay.setCursorBlinking(false);
            constantSelected = true;
        }
        else return;
        refreshDisplay();
    }

    public void refreshDisplay(){
        // Commits whichever value is currently selected.
        if (constantSelected) commitConstant();
        else commitDelta();
    }

    public void setBorderColor(int color){
        borderPaint.setColor(color);
        constantDisplay.setCursorColor(color);
        deltaDisplay.setCursorColor(color);
        invalidate();
    }

    public void setConstantControllerListener(ConstantControllerListener listener){
        this.listener = listener;
    }

    /**
     * Always loads slot a's strings for the chosen mode, without changing letterIndex, the letter
     * label or the displays.
     */
    public void setIs2D(boolean is2D){
        this.is2D = is2D;
        if (is2D){
            constantText = settings.constaStr2D;
            deltaText = settings.deltaaStr2D;
        }
        else {
            constantText = settings.constaStr3D;
            deltaText = settings.deltaaStr3D;
        }
        // Any parse failure makes the value UNDEFINED. An undefined step makes onClick ignore plus
        // and minus.
        try{constant = RealNumber.parse(constantText);}
        catch (Exception parseError) {constant = DoubleNumber.UNDEFINED;}
        try{deltaConstant = ExpressionParser.parseMatrix(deltaText).defaultValue();}
        catch (Exception parseError){deltaConstant = DoubleNumber.UNDEFINED;}
    }

    /**
     * An index outside 0 to 4 keeps the previous texts and label, though they are still reparsed
     * below.
     */
    public void setLetter(int index){
        letterIndex = index;
        if (is2D){
            switch (index){
                case 0:
                    constantText = settings.constaStr2D;
                    deltaText = settings.deltaaStr2D;
                    break;
                case 1:
                    constantText = settings.constbStr2D;
                    deltaText = settings.deltabStr2D;
                    break;
                case 2:
                    constantText = settings.constcStr2D;
                    deltaText = settings.deltacStr2D;
                    break;
                case 3:
                    constantText = settings.constdStr2D;
                    deltaText = settings.deltadStr2D;
                    break;
                case 4:
                    constantText = settings.consteStr2D;
                    deltaText = settings.deltaeStr2D;
                    break;
            }
        }
        else {
            switch (index) {
                case 0:
                    constantText = settings.constaStr3D;
                    deltaText = settings.deltaaStr3D;
                    break;
                case 1:
                    constantText = settings.constbStr3D;
                    deltaText = settings.deltabStr3D;
                    break;
                case 2:
                    constantText = settings.constcStr3D;
                    deltaText = settings.deltacStr3D;
                    break;
                case 3:
                    constantText = settings.constdStr3D;
                    deltaText = settings.deltadStr3D;
                    break;
                case 4:
                    constantText = settings.consteStr3D;
                    deltaText = settings.deltaeStr3D;
                    break;
            }
        }

        switch (index){
            case 0:
                letterButton.setText("a:");
                break;
            case 1:
                letterButton.setText("b:");
                break;
            case 2:
                letterButton.setText("c:");
                break;
            case 3:
                letterButton.setText("d:");
                break;
            case 4:
                letterButton.setText("e:");
                break;
        }

        try{constant = RealNumber.parse(constantText);}
        catch (Exception parseError) {constant = DoubleNumber.UNDEFINED;}
        try{deltaConstant = ExpressionParser.parseMatrix(deltaText).defaultValue();}
        catch (Exception parseError){deltaConstant = DoubleNumber.UNDEFINED;}
        // Updated explicitly because refreshDisplay refreshes only the selected display, so both
        // must show the new slot.
        updateDeltaDisplay();

        constantDisplay.setCursorPosition(0);
        deltaDisplay.setCursorPosition(0);
        cursorPosition = 0;
        refreshDisplay();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        //draw the border
        canvas.drawRect(0, 0, getWidth(), getHeight(), borderPaint);
    }

    @Override
    protected void onLayout (boolean changed, int left, int top, int right, int bottom) {
        // Text is sized at 40% of the height; a 50 px tall controller gives 20 px button text and
        // 16 px display text through setTextSizes.
        setTextSizes(0.4f*getHeight());

        final int count = getChildCount();
        // Every child is laid out over the same rectangle, inset by padding on each side.
        for (int i = 0; i < count; ++i) {
            View view = getChildAt(i);
            view.layout((int)padding, (int)padding, (int)(getWidth()-padding), (int)(getHeight()-padding));
        }

        plusButton.setVerticalOffset(-0.2f*plusButton.getHeight());
        letterButton.setVerticalOffset(0.03f*letterButton.getHeight());
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        final int count = getChildCount();
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            //measure so that there is a small amount of padding on all sides
            int childMeasuredWidth = (int)(getMeasuredWidth()-2*padding);
            int childMeasuredHeight = (int)(getMeasuredHeight()-2*padding);
            int widthSpec = MeasureSpec.makeMeasureSpec(childMeasuredWidth, MeasureSpec.EXACTLY);
            int heightSpec = MeasureSpec.makeMeasureSpec(childMeasuredHeight, MeasureSpec.EXACTLY);
            //set the child measurements
            child.measure(widthSpec, heightSpec);
        }
    }

    public void setTextColor(int textColor){
        letterButton.setTextColor(textColor);
        constantDisplay.setTextColor(textColor);
        plusButton.setTextColor(textColor);
        minusButton.setTextColor(textColor);
        deltaDisplay.setTextColor(textColor);
    }

    public void updateConstantDisplay(){
        // While the constant is being edited, formatText is used, which may also move the cursor;
        // otherwise the text only gets digit grouping from Graph.
        if (editing && constantSelected) constantInput = formatText(constantInput);
        else constantInput = Graph.groupDigits(constantInput, settings);
        constantDisplay.setText(constantInput);
        if (editing && constantSelected) constantDisplay.setCursorPosition(cursorPosition);
    }

    public void updateDeltaDisplay(){
        if (editing && !constantSelected) deltaText = formatText(deltaText);
        else deltaText = Graph.groupDigits(deltaText, settings);
        deltaDisplay.setText(deltaText);
        if (editing && !constantSelected) deltaDisplay.setCursorPosition(cursorPosition);
    }

    /**
     * While editing, the typed input is parsed into constant, and a failure gives UNDEFINED.
     * Otherwise the input is regenerated from constant, using format mode 1 for symbolic values
     * and 0 for others. Either way the slot in settings and a PhysicalConstants double are
     * written: fields O to S in 2D and T to X in 3D. onLetterChanged fires on every commit.
     */
    public void commitConstant(){
        if (editing){
            try{
                constant = ExpressionParser.parseMatrix(constantInput).defaultValue();
            }
            catch (Exception parseError){
                constant = DoubleNumber.UNDEFINED;
            }
        }
        else{
          if (constant.isSymbolic()) constantInput = constant.format(settings, 1);
          else constantInput = constant.format(settings, 0);
        }
        updateConstantDisplay();
        // This toString form is what setLetter and setIs2D later read back with RealNumber.parse.
        constantText = constant.toString();

        if (is2D){
            switch (letterIndex){
                case 0:
                    PhysicalConstants.customConstantO = constant.toDouble();
                    settings.constaStr2D = constantText;
                    break;
                case 1:
                    PhysicalConstants.customConstantP = constant.toDouble();
                    settings.constbStr2D = constantText;
                    break;
                case 2:
                    PhysicalConstants.customConstantQ = constant.toDouble();
                    settings.constcStr2D = constantText;
                    break;
                case 3:
                    PhysicalConstants.customConstantR = constant.toDouble();
                    settings.constdStr2D = constantText;
                    break;
                case 4:
                    PhysicalConstants.customConstantS = constant.toDouble();
                    settings.consteStr2D = constantText;
                    break;
            }
        }
        else{
            switch (letterIndex){
                case 0:
                    PhysicalConstants.customConstantT = constant.toDouble();
                    settings.constaStr3D = constantText;
                    break;
                case 1:
                    PhysicalConstants.customConstantU = constant.toDouble();
                    settings.constbStr3D = constantText;
                    break;
                case 2:
                    PhysicalConstants.customConstantV = constant.toDouble();
                    settings.constcStr3D = constantText;
                    break;
                case 3:
                    PhysicalConstants.customConstantW = constant.toDouble();
                    settings.constdStr3D = constantText;
                    break;
                case 4:
                    PhysicalConstants.customConstantX = constant.toDouble();
                    settings.consteStr3D = constantText;
                    break;
            }
        }
        if (listener != null) listener.onLetterChanged(letterIndex);
    }

    public void commitDelta(){
        // Formatting runs before parsing, so the stored step is the displayed text, separators
        // included, while the constant is stored from its parsed value.
        updateDeltaDisplay();

        try{
            deltaConstant = ExpressionParser.parseMatrix(deltaText).defaultValue();
        }
        catch (Exception parseError){
            deltaConstant = DoubleNumber.UNDEFINED;
        }

        if (is2D){
            switch (letterIndex){
                case 0:
                    settings.deltaaStr2D = deltaText;
                    break;
                case 1:
                    settings.deltabStr2D = deltaText;
                    break;
                case 2:
                    settings.deltacStr2D = deltaText;
                    break;
                case 3:
                    settings.deltadStr2D = deltaText;
                    break;
                case 4:
                    settings.deltaeStr2D = deltaText;
                    break;
            }
        }
        else{
            switch (letterIndex){
                case 0:
                    settings.deltaaStr3D = deltaText;
                    break;
                case 1:
                    settings.deltabStr3D = deltaText;
                    break;
                case 2:
                    settings.deltacStr3D = deltaText;
                    break;
                case 3:
                    settings.deltadStr3D = deltaText;
                    break;
                case 4:
                    settings.deltaeStr3D = deltaText;
                    break;
            }
        }
    }

    public void setTextSizes(float size){
        letterButton.setTextSize(size);
        plusButton.setTextSize(size);
        minusButton.setTextSize(size);
        // The listener hears the new size before the display heights change. The delta display is
        // updated explicitly because refreshDisplay refreshes only the selected one.
        if (listener != null) listener.onTextSizeChanged(size);
        updateDeltaDisplay();
        constantDisplay.setTextHeight(0.8f*size);
        deltaDisplay.setTextHeight(0.8f*size);
        refreshDisplay();
    }

    public class RepeatTouchListener implements OnTouchListener{

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            //end editing related to the controller
            if (editing) {
                if (listener != null) listener.onEditingFinished();
                editing = false;
                constantDisplay.setCursorBlinking(false);
                deltaDisplay.setCursorBlinking(false);
                constantSelected = true;
            }
            int action = event.getAction();
            switch(action) {
                case MotionEvent.ACTION_DOWN:
                    // Down applies one step at once; the timer adds repeats after 500 ms.
                    onClick(v);
                    if (v.getId() == R.id.constPlus) plusHeld = true;
                    else minusHeld = true;
                    // TimeAnimator's total time restarts from zero on start, so resetting
                    // lastRepeatTime keeps the 100 ms gap check valid.
                    lastRepeatTime = 0;
                    repeatTimer.start();
                    break;
                case MotionEvent.ACTION_UP:
                    //fall through
                case MotionEvent.ACTION_CANCEL:
                    repeatTimer.cancel();
                    plusHeld = false;
                    minusHeld = false;
                    break;
            }
            // Returning false leaves the event unconsumed by this listener.
            return false;
        }
    }

    /**
     * onAdjustStarted precedes each plus/minus step, repeats included. onFocusChanged marks the
     * start of editing, and onLetterChanged follows every constant commit. The letter button fires
     * onLetterClicked then onEditingFinished, and onTextSizeChanged comes from setTextSizes.
     */
    public interface ConstantControllerListener{
        void onAdjustStarted();
        void onFocusChanged();
        void onLetterChanged(int newSelection);
        void onLetterClicked();
        void onEditingFinished();
        void onTextSizeChanged(float newSize);
    }
}
