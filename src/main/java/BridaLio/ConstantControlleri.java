/*
 * Edits two constants for the chosen letter, each with its own step size (delta), through four
 * Display fields and plus, minus and letter buttons drawn inside a red-bordered ViewGroup. The
 * integer mode picks which of the four texts receives cursor moves, typed characters and
 * backspace, and refreshCurrent routes to the matching update method. For the two constants,
 * editing parses the text into a RealNumber; otherwise the value is formatted back into text. Each
 * update saves strings to SettingsState, and the constants also go to PhysicalConstants before the
 * listener is notified. Plus and minus add or subtract the delta, repeating on a timer while held.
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

import settings.SettingsState;
import contour.CalcParser;
import contour.ExpressionParser;
import contour.PhysicalConstants;

import exact.DoubleNumber;
import exact.RealNumber;

import app.math.ClickFeedback;
import app.math.TextScale;

import zaltara.graphmaker.R;

/**
 * Receives taps on its four Display children through DisplayListener and clicks on the two letter
 * buttons through OnClickListener; the plus and minus buttons go through RepeatTouchListener
 * instead.
 */
public class ConstantControlleri
	extends
	ViewGroup
	implements
	Display.DisplayListener,
	View.OnClickListener
{

	/**
	 * Resource ids of the four displays, used both to find the children and as case labels in
	 * onCursorPositionChanged, so they are kept final.
	 */
	final int constantId = R.id.constant;
	final int constantImagId = R.id.constanti;
	final int deltaConstantId = R.id.deltaConstant;
	final int deltaConstantImagId = R.id.deltaConstanti;

	Display constantDisplay;
	Display constantImagDisplay;
	Display deltaDisplay;
	Display deltaImagDisplay;
	SimpleButton letterButton;
	SimpleButton letterImagButton;
	SimpleButton plusButton;
	SimpleButton plusImagButton;
	SimpleButton minusButton;
	SimpleButton minusImagButton;
	ConstantControllerListener listener;
	/**
	 * Inset in pixels between the border and the children, also the stroke width of the middle
	 * line and half that of the border; at density 2 it is 5 px.
	 */
	float margin = 2.5f * TextScale.density;
	Paint borderPaint;
	Paint linePaint;
	SettingsState settings;

	/**
	 * Letter 0 to 4, shown as a to e, that the fields belong to; it selects the SettingsState
	 * slots and PhysicalConstants fields the update methods write.
	 */
	int letterIndex = 0;

	/**
	 * Texts as shown in the four displays, including separators and placeholders added during
	 * editing; the delta texts are also what gets saved in settings.
	 */
	String constantText = "";
	String deltaText;
	String constantImagText = "";
	String deltaImagText;
	/**
	 * True while a constant field (mode 0 or 1) is active and false for a delta field.
	 */
	boolean constantMode = true;
	/**
	 * Set by the first tap on a display and cleared by stopEditing, a letter button or a touch on
	 * plus or minus; it decides whether constant updates parse the text or format the value.
	 */
	boolean editing = false;
	/**
	 * Drives auto-repeat while plus or minus is held; lastRepeatTime is the timer's totalTime at
	 * the last repeat, and the two flags tell which direction is held.
	 */
	TimeAnimator repeatTimer = new TimeAnimator();
	long lastRepeatTime = 0;
	boolean repeatingPlus, repeatingMinus;

	/**
	 * Constants are kept as the values' toString forms saved in settings, while deltas are kept as
	 * text and parsed; an unparsable string leaves DoubleNumber.UNDEFINED.
	 */
	String constantStored;
	RealNumber constantValue;
	RealNumber deltaValue;
	String constantImagStored;
	RealNumber constantImagValue;
	RealNumber deltaImagValue;

	/**
	 * 0 constant, 1 constantImag, 2 delta, 3 deltaImag: the field that receives editing input.
	 */
	int mode;
	/**
	 * Index into the active field's text; formatDisplay shifts it whenever it removes or inserts
	 * characters before it.
	 */
	int cursorPosition;


	/**
	 * Shows deltaImagText: while that field is being edited it goes through formatDisplay, which
	 * may also move cursorPosition; otherwise it goes through Graph.groupDigits and the display
	 * cursor is left alone.
	 */
	public void updateDeltaImagDisplay()
	{
		if (editing && mode == 3) {
			deltaImagText = formatDisplay(deltaImagText);
		}
		else {
			deltaImagText = Graph.groupDigits(deltaImagText, settings);
		}
		deltaImagDisplay.setText(deltaImagText);
		if (editing && mode == 3) {
			deltaImagDisplay.setCursorPosition(cursorPosition);
		}
	}

	/**
	 * Called by a Display when tapped at text position pos. While already editing, a tap on
	 * another field moves the blinking cursor there and switches mode, and a tap in the same field
	 * only moves the cursor. The first tap starts editing, plays the tick sound, tells the
	 * listener and refreshes the chosen field.
	 */
	@Override
	public void onCursorPositionChanged(int pos, int id)
	{
		if (editing)
		{
			switch (id)
			{
				case constantId:
					if (mode != 0) {
						constantDisplay.setCursorBlinking(true);
						deltaDisplay.setCursorBlinking(false);
						constantImagDisplay.setCursorBlinking(false);
						deltaImagDisplay.setCursorBlinking(false);
						constantMode = true;
						mode = 0;
						// Switching to a constant whose value is undefined starts from empty text
						// with the cursor at 0; a defined value keeps its text and takes the
						// tapped position.
						if (!constantValue.isUndefined()) {
							cursorPosition = pos;
							refreshCurrent();
						}
						else {
							constantText = "";
							cursorPosition = 0;
							refreshCurrent();
						}
						// Returns early so the shared assignment after the switch does not
						// overwrite the cursor chosen here, which matters when it was reset to 0.
						return;
					}
					break;
				case constantImagId:
					if (mode != 1) {
						constantImagDisplay.setCursorBlinking(true);
						deltaImagDisplay.setCursorBlinking(false);
						constantDisplay.setCursorBlinking(false);
						deltaDisplay.setCursorBlinking(false);
						constantMode = true;
						mode = 1;
						if (!constantImagValue.isUndefined()) {
							cursorPosition = pos;
							refreshCurrent();
						}
						else {
							constantImagText = "";
							cursorPosition = 0;
							refreshCurrent();
						}
						return;
					}
					break;
				case deltaConstantId:
					// Delta fields are not refreshed on a switch; their text stays as displayed
					// and only the cursor follows the tap.
					if (mode != 2) {
						deltaDisplay.setCursorBlinking(true);
						constantDisplay.setCursorBlinking(false);
						deltaImagDisplay.setCursorBlinking(false);
						constantImagDisplay.setCursorBlinking(false);
						constantMode = false;
						mode = 2;
					}
					break;
				case deltaConstantImagId:
					if (mode != 3) {
						deltaImagDisplay.setCursorBlinking(true);
						constantImagDisplay.setCursorBlinking(false);
						deltaDisplay.setCursorBlinking(false);
						constantDisplay.setCursorBlinking(false);
						constantMode = false;
						mode = 3;
					}
					break;
				default:
					break;
			}
			// Reached when the tapped field was already active or is a delta field.
			cursorPosition = pos;
		}
		else
		{
			ClickFeedback.playKeyTickSound();
			editing = true;
			switch (id)
			{
				case constantId:
					constantDisplay.setCursorBlinking(true);
					constantMode = true;
					mode = 0;
					// Same reset as above, with pos forced to 0 so the cursor matches the emptied
					// text.
					if (constantValue.isUndefined()) {
						constantText = "";
						pos = 0;
					}
					break;
				case constantImagId:
					constantImagDisplay.setCursorBlinking(true);
					constantMode = true;
					mode = 1;
					if (constantImagValue.isUndefined()) {
						constantImagText = "";
						pos = 0;
					}
					break;
				case deltaConstantId:
					deltaDisplay.setCursorBlinking(true);
					constantMode = false;
					mode = 2;
					break;
				case deltaConstantImagId:
					deltaImagDisplay.setCursorBlinking(true);
					constantMode = false;
					mode = 3;
					break;
				default:
					break;
			}

			if (listener != null) {
				listener.onEditStarted();
			}

			// With editing now true, refreshCurrent reparses the active constant from its text, or
			// reformats and reparses a delta.
			cursorPosition = pos;
			refreshCurrent();
		}
	}

	/**
	 * Empties the active text and reparses it through refreshCurrent, so a cleared constant takes
	 * whatever parsing empty text yields, or UNDEFINED if that throws.
	 */
	public void clearCurrent()
	{
		switch (mode) {
			case 0: constantText = ""; break;
			case 1: constantImagText = ""; break;
			case 2: deltaText = ""; break;
			case 3: deltaImagText = ""; break;
		}
		cursorPosition = 0;
		refreshCurrent();
	}

	/**
	 * Leaves edit mode without changing mode, so the closing refreshCurrent formats the last
	 * active constant from its value, replacing the typed text, or regroups and reparses a delta.
	 */
	public void stopEditing()
	{
		constantDisplay.setCursorBlinking(false);
		deltaDisplay.setCursorBlinking(false);
		constantImagDisplay.setCursorBlinking(false);
		deltaImagDisplay.setCursorBlinking(false);
		editing = false;
		constantMode = true;
		refreshCurrent();
	}

	/**
	 * Moves left one character, stopping at 0, and passes the position to the active display
	 * without reformatting.
	 */
	public void moveCursorLeft()
	{
		if (cursorPosition > 0) {
			cursorPosition--;
		}
		switch (mode) {
			case 0: constantDisplay.setCursorPosition(cursorPosition); break;
			case 1: constantImagDisplay.setCursorPosition(cursorPosition); break;
			case 2: deltaDisplay.setCursorPosition(cursorPosition); break;
			case 3: deltaImagDisplay.setCursorPosition(cursorPosition); break;
		}
	}

	/**
	 * Moves right, stopping at the end of the active text; separators are characters in the text,
	 * so stepping over one takes a press.
	 */
	public void moveCursorRight()
	{
		switch (mode) {
			case 0:
				if (cursorPosition < constantText.length()) {
					cursorPosition++;
				}
				constantDisplay.setCursorPosition(cursorPosition);
				break;
			case 1:
				if (cursorPosition < constantImagText.length()) {
					cursorPosition++;
				}
				constantImagDisplay.setCursorPosition(cursorPosition);
				break;
			case 2:
				if (cursorPosition < deltaText.length()) {
					cursorPosition++;
				}
				deltaDisplay.setCursorPosition(cursorPosition);
				break;
			case 3:
				if (cursorPosition < deltaImagText.length()) {
					cursorPosition++;
				}
				deltaImagDisplay.setCursorPosition(cursorPosition);
				break;
		}
	}

	/**
	 * Deletes before the cursor by three rules. An opener '^' or '{' is removed together with its
	 * closing delimiter and the placeholders at its level, keeping other characters between them.
	 * A closing brace, '¿' or placeholder only moves the cursor back, and any other character is
	 * removed. Does nothing at position 0.
	 */
	public void backspace()
	{
		if (cursorPosition > 0) {

			String orig = "";

			switch (mode) {
				case 0: orig = constantText; break;
				case 1: orig = constantImagText; break;
				case 2: orig = deltaText; break;
				default: orig = deltaImagText; break;
			}
			char prior = orig.charAt(cursorPosition - 1);
			if (prior == '^' || prior == '{') {
				// remove the opener, then its matching close delimiter and the placeholders on its level
				String newText = orig.substring(0, cursorPosition - 1) + orig.substring(cursorPosition);
				cursorPosition = cursorPosition - 1;
				int index = cursorPosition;
				int delimLevel = 0;
				while (true) {
					char newChar = newText.charAt(index);
					if (CalcParser.isCloseDelimiter(newChar) && delimLevel == 0) {
						break;
					}
					else {
						if (CalcParser.isOpenDelimiter(newChar)) {
							delimLevel++;
						}
						if (CalcParser.isCloseDelimiter(newChar)) {
							delimLevel--;
						}
						// Removing the placeholder shifts the rest left, so index stays put to
						// examine the character that moved into its place.
						if (newText.charAt(index) == '\u231f' && delimLevel == 0) {
							newText = newText.substring(0, index) + newText.substring(index + 1);
						}
						else {
							index++;
						}
					}
				}
				// Drops the level-0 close delimiter the scan stopped on.
				orig = newText.substring(0, index) + newText.substring(index + 1);
			}
			else if (prior == '}' || prior == '¿' || prior == '\u231f')
			{
				cursorPosition--;
			}
			else
			{
				orig = orig.substring(0, cursorPosition - 1) + orig.substring(cursorPosition);
				cursorPosition--;
				// After the deletion, a space character just before the cursor is stepped over,
				// and a keyboard symbol then found before the cursor is deleted as well, so one
				// press removes both.
				if (cursorPosition > 0) {
					if (CalcParser.isSpaceChar(orig.charAt(cursorPosition - 1))) {
						cursorPosition--;
					}
					if (CalcParser.isKeyboardSymbol(orig.charAt(cursorPosition - 1))) {
						orig = orig.substring(0, cursorPosition - 1) + orig.substring(cursorPosition);

						cursorPosition--;
					}
				}
			}

			// Writes the edited text back to the field selected by mode; in both switches here,
			// mode 3 falls to the default.
			switch (mode) {
				case 0: constantText = orig; break;
				case 1: constantImagText = orig; break;
				case 2: deltaText = orig; break;
				default: deltaImagText = orig; break;
			}

			refreshCurrent();
		}
	}

	/**
	 * A letter button asks the listener to confirm and then cancel, and stops all cursors, but
	 * only when a listener is set. Any other view triggers onInteraction and, for mode 0 or 1,
	 * adds or subtracts the matching delta when it is defined.
	 */
	@Override
	public void onClick(View view)
	{
		ClickFeedback.playKeyTickSound();

		if (view.getId() == R.id.constLetter || view.getId() == R.id.constLetteri) {
			if (listener != null) {
				listener.onConfirm();
				listener.onEditCancelled();
				editing = false;
				constantDisplay.setCursorBlinking(false);
				deltaDisplay.setCursorBlinking(false);
				constantImagDisplay.setCursorBlinking(false);
				deltaImagDisplay.setCursorBlinking(false);
			}
		}
		else
		{
			if (listener != null) {
				listener.onInteraction();
			}

			// Steps apply only to the field named by mode, which RepeatTouchListener sets before
			// calling here; an undefined delta skips both the step and the refresh. Example:
			// constant 2 with delta 0.5 and plus gives 2.5, which refreshCurrent then formats,
			// saves and reports.
			if (!deltaValue.isUndefined() && mode == 0) {
				int viewId = view.getId();
				if (viewId == R.id.constPlus) {
					constantValue = constantValue.add2(deltaValue);
				}
				if (viewId == R.id.constMinus) {
					constantValue = constantValue.subtract2(deltaValue);
				}
				refreshCurrent();
			}
			if (!deltaImagValue.isUndefined() && mode == 1) {
				int viewId = view.getId();
				if (viewId == R.id.constPlusi) {
					constantImagValue = constantImagValue.add2(deltaImagValue);
				}
				if (viewId == R.id.constMinusi) {
					constantImagValue = constantImagValue.subtract2(deltaImagValue);
				}
				refreshCurrent();
			}
		}
	}

	/**
	 * Touch handler for the four plus and minus buttons. A touch while editing first ends editing
	 * and tells the listener. ACTION_DOWN then selects the constant that goes with the button,
	 * applies one step through onClick and starts the repeat timer; UP or CANCEL stops it and
	 * clears both direction flags.
	 */
	public class RepeatTouchListener implements OnTouchListener
	{
		@Override
		public boolean onTouch(View v, MotionEvent event)
		{
			if (editing)
			{
				if (listener != null) {
					listener.onEditCancelled();
				}
				editing = false;
				constantDisplay.setCursorBlinking(false);
				deltaDisplay.setCursorBlinking(false);
				constantImagDisplay.setCursorBlinking(false);
				deltaImagDisplay.setCursorBlinking(false);
				constantMode = true;
				// constPlus and constMinus map to mode 0, the other two buttons to mode 1.
				if (v.getId() == R.id.constPlus || v.getId() == R.id.constMinus) {
					mode = 0;
				}
				else {
					mode = 1;
				}
			}
			switch (event.getAction())
			{
				case MotionEvent.ACTION_DOWN:
					if (v.getId() == R.id.constPlus || v.getId() == R.id.constMinus) {
						mode = 0;
					}
					else {
						mode = 1;
					}
					onClick(v);
					if (v.getId() == R.id.constPlus || v.getId() == R.id.constPlusi) {
						repeatingPlus = true;
					}
					else {
						repeatingMinus = true;
					}
					// Resetting to 0 makes the timer listener's interval check count from the
					// start of this hold, since TimeAnimator's totalTime restarts with start.
					lastRepeatTime = 0;
					repeatTimer.start();
					break;

				case MotionEvent.ACTION_CANCEL:
				case MotionEvent.ACTION_UP:
					repeatTimer.cancel();
					repeatingPlus = false;
					repeatingMinus = false;
					break;
			}
			// Returning false leaves the event unconsumed, so the button's own touch handling
			// still runs.
			return false;
		}
	}

	public void insertCharacter(char newChar)
	{
		String insertText = String.valueOf(newChar);
		if (newChar == '{') {
			insertText = "{\u231f}";
		}

		switch (mode) {
			case 0: constantText = constantText.substring(0, cursorPosition) + insertText + constantText.substring(cursorPosition); break;
			case 1: constantImagText = constantImagText.substring(0, cursorPosition) + insertText + constantImagText.substring(cursorPosition); break;
			case 2: deltaText = deltaText.substring(0, cursorPosition) + insertText + deltaText.substring(cursorPosition); break;
			case 3: deltaImagText = deltaImagText.substring(0, cursorPosition) + insertText + deltaImagText.substring(cursorPosition); break;
		}
		cursorPosition++;
		refreshCurrent();
	}

	/**
	 * Rewrites the text being edited. Decimal separators become '.' or ',' as
	 * settings.decimalMarker selects, and space characters are removed. When grouping is on, a
	 * separator is inserted before each block of three digits counted from the right end of a run.
	 * cursorPosition shifts with each removal or insertion before it, so it stays on the same
	 * character.
	 */
	public String formatDisplay(String newText)
	{
		for (int i = 0; i < newText.length(); i++)
		{
			if (CalcParser.isDecimalSeparator(newText.charAt(i))) {
				if (settings.decimalMarker == 0) {
					newText = newText.substring(0, i) + "." + newText.substring(i + 1);
				}
				else {
					newText = newText.substring(0, i) + "," + newText.substring(i + 1);
				}
			}
			if (CalcParser.isSpaceChar(newText.charAt(i))) {
				// A character removed before the cursor pulls the cursor back by one.
				if (cursorPosition > i) {
					cursorPosition--;
				}
				newText = newText.substring(0, i) + newText.substring(i + 1);
			}
		}

		if (settings.isSeparator)
		{
			// thin space, otherwise a font glyph chosen by the decimal marker
			int separatorType;
			if (settings.separatorType == 0) {
				separatorType = 8201;
			}
			else if (settings.decimalMarker == 0) {
				separatorType = 59681;
			}
			else {
				separatorType = 59682;
			}

			int numDigits = 0;
			// Walks from the end toward index 1, counting consecutive hex digits; at three it may
			// insert a separator before them. Example with separator type 0: "1234.5" gets one at
			// index 1, giving "1", the separator, then "234.5", and a cursor at 6 moves to 7.
			for (int i = newText.length() - 1; i > 0; i--) {
				if (CalcParser.isHexDigit(newText.charAt(i))) {
					numDigits++;
				}
				else {
					numDigits = 0;
				}
				// Looks back through the characters the parser treats as numeric for '.', ',' or
				// one further marker character; finding one means these digits follow a decimal
				// marker and stay ungrouped, as in "1.2345".
				if (numDigits == 3) {
					// group digits only where no decimal marker precedes them within the number
					boolean afterDot = true;
					for (int j = i - 1; j >= 0; j--) {
						if (!CalcParser.isNumericOrSign(newText.charAt(j))) {
							break;
						}
						else if (newText.charAt(j) == '.' || newText.charAt(j) == ',' || newText.charAt(j) == '\ue86d') {
							afterDot = false;
							break;
						}
					}
					// A separator goes in only if another digit precedes the block, so "123" stays
					// whole; the count restarts after each insertion.
					if (CalcParser.isHexDigit(newText.charAt(i - 1)) && afterDot) {
						newText = newText.substring(0, i) + (char) separatorType + newText.substring(i);
						if (cursorPosition > i) {
							cursorPosition++;
						}
						numDigits = 0;
					}
				}
			}
		}

		return newText;
	}

	/**
	 * Inflates the layout into this group, wires every child, loads letter a's strings from
	 * SettingsState and parses them, then sets up the repeat timer. Colors set here are replaced
	 * if setTextColor or setBorderColor is called later.
	 */
	public ConstantControlleri(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		// A ViewGroup skips onDraw by default; this call lets the border and middle line be drawn.
		setWillNotDraw(false);

		inflate(getContext(), R.layout.constant_controlleri, this);

		Typeface robotoType = Typeface.createFromAsset(context.getAssets(), "Roboto-Regular.ttf");

		constantDisplay = (Display) findViewById(constantId);
		constantImagDisplay = (Display) findViewById(constantImagId);
		deltaDisplay = (Display) findViewById(deltaConstantId);
		deltaImagDisplay = (Display) findViewById(deltaConstantImagId);

		letterButton = (SimpleButton) findViewById(R.id.constLetter);
		letterButton.setTextColor(Color.BLACK);
		letterImagButton = (SimpleButton) findViewById(R.id.constLetteri);
		letterImagButton.setTextColor(Color.BLACK);
		plusButton = (SimpleButton) findViewById(R.id.constPlus);
		plusImagButton = (SimpleButton) findViewById(R.id.constPlusi);
		minusButton = (SimpleButton) findViewById(R.id.constMinus);
		minusImagButton = (SimpleButton) findViewById(R.id.constMinusi);

		constantDisplay.setFont(robotoType);
		deltaDisplay.setFont(robotoType);
		letterButton.setTypeface(robotoType);
		plusButton.setTypeface(robotoType);
		minusButton.setTypeface(robotoType);
		constantImagDisplay.setFont(robotoType);
		deltaImagDisplay.setFont(robotoType);
		letterImagButton.setTypeface(robotoType);
		plusImagButton.setTypeface(robotoType);
		minusImagButton.setTypeface(robotoType);

		borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		borderPaint.setColor(Color.RED);
		// The stroke is centered on the view's edge, so half of it falls outside and the visible
		// border is margin wide, matching the children's inset.
		borderPaint.setStrokeWidth(2 * margin);
		borderPaint.setStyle(Paint.Style.STROKE);
		linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		linePaint.setColor(Color.RED);
		linePaint.setStrokeWidth(margin);
		linePaint.setStyle(Paint.Style.STROKE);

		plusButton.setTextColor(Color.BLACK);
		minusButton.setTextColor(Color.BLACK);
		plusImagButton.setTextColor(Color.BLACK);
		minusImagButton.setTextColor(Color.BLACK);

		constantDisplay.setDisplayListener(this);
		deltaDisplay.setDisplayListener(this);
		letterButton.setOnClickListener(this);
		constantImagDisplay.setDisplayListener(this);
		deltaImagDisplay.setDisplayListener(this);
		letterImagButton.setOnClickListener(this);

		plusButton.setOnTouchListener(new RepeatTouchListener());
		minusButton.setOnTouchListener(new RepeatTouchListener());
		plusImagButton.setOnTouchListener(new RepeatTouchListener());
		minusImagButton.setOnTouchListener(new RepeatTouchListener());

		settings = SettingsState.getInstance();

		constantDisplay.setCursorColor(Color.RED);
		deltaDisplay.setCursorColor(Color.RED);
		constantImagDisplay.setCursorColor(Color.RED);
		deltaImagDisplay.setCursorColor(Color.RED);

		letterButton.setText("a:");
		letterImagButton.setText("ai:");

		constantStored = settings.constaStrZ;
		deltaText = settings.deltaaStrZ;
		constantImagStored = settings.constaiStrZ;
		deltaImagText = settings.deltaaiStrZ;
		// Constants are parsed as stored RealNumber strings and deltas as user expressions; any
		// failure leaves UNDEFINED instead of throwing out of the constructor.
		try {
			constantValue = RealNumber.parse(constantStored);
		}
		catch (Exception ex) {
			constantValue = DoubleNumber.UNDEFINED;
		}
		try {
			deltaValue = ExpressionParser.parseMatrix(deltaText).defaultValue();
		}
		catch (Exception ex) {
			deltaValue = DoubleNumber.UNDEFINED;
		}
		try {
			constantImagValue = RealNumber.parse(constantImagStored);
		}
		catch (Exception ex) {
			constantImagValue = DoubleNumber.UNDEFINED;
		}
		try {
			deltaImagValue = ExpressionParser.parseMatrix(deltaImagText).defaultValue();
		}
		catch (Exception ex) {
			deltaImagValue = DoubleNumber.UNDEFINED;
		}

		repeatTimer.setTimeListener(new TimeAnimator.TimeListener()
		{
			@Override
			public void onTimeUpdate(TimeAnimator animation, long totalTime, long deltaTime)
			{
				// Repeats start once the button has been held for 500 ms, then fire on the first
				// frame more than 100 ms after the last one; mode, set on ACTION_DOWN, picks which
				// pair of buttons is clicked. A one-second hold gives the first click plus about
				// four repeats.
				if (totalTime - lastRepeatTime > 100 && totalTime > 500)
				{
					if (mode == 0)
					{
						if (repeatingPlus) onClick(plusButton);
						if (repeatingMinus) onClick(minusButton);
					}
					else
					{
						if (repeatingPlus) onClick(plusImagButton);
						if (repeatingMinus) onClick(minusImagButton);
					}
					lastRepeatTime = totalTime;
				}
			}
		});
	}

	/**
	 * Sends the active field through its update method; for constants this also saves to settings
	 * and PhysicalConstants and notifies the listener, while for deltas only the text is saved.
	 */
	public void refreshCurrent()
	{
		switch (mode)
		{
			case 0:
				updateConstantValue();
				break;
			case 1:
				updateConstantImagValue();
				break;
			case 2:
				updateDeltaValue();
				break;
			case 3:
				updateDeltaImagValue();
				break;
		}
	}

	/**
	 * Recolors the border, the middle line and all four cursors, then invalidates so onDraw
	 * repaints with the new paint.
	 */
	public void setBorderColor(int fontColor)
	{
		borderPaint.setColor(fontColor);
		linePaint.setColor(fontColor);
		constantDisplay.setCursorColor(fontColor);
		constantImagDisplay.setCursorColor(fontColor);
		deltaDisplay.setCursorColor(fontColor);
		deltaImagDisplay.setCursorColor(fontColor);
		invalidate();
	}

	public void setConstantControlleriListener(ConstantControllerListener listener)
	{
		this.listener = listener;
	}

	/**
	 * Switches all four fields to letter constIndex (0 to 4): loads its strings, relabels the
	 * letter buttons, parses the values, resets the display cursors and refreshes every field.
	 * Other indexes keep the previous strings and labels.
	 */
	public void setLetter(int constIndex)
	{
		letterIndex = constIndex;
		switch (constIndex) {
			case 0:
				constantStored = settings.constaStrZ;
				deltaText = settings.deltaaStrZ;
				constantImagStored = settings.constaiStrZ;
				deltaImagText = settings.deltaaiStrZ;
				break;
			case 1:
				constantStored = settings.constbStrZ;
				deltaText = settings.deltabStrZ;
				constantImagStored = settings.constbiStrZ;
				deltaImagText = settings.deltabiStrZ;
				break;
			case 2:
				constantStored = settings.constcStrZ;
				deltaText = settings.deltacStrZ;
				constantImagStored = settings.constciStrZ;
				deltaImagText = settings.deltaciStrZ;
				break;
			case 3:
				constantStored = settings.constdStrZ;
				deltaText = settings.deltadStrZ;
				constantImagStored = settings.constdiStrZ;
				deltaImagText = settings.deltadiStrZ;
				break;
			case 4:
				constantStored = settings.consteStrZ;
				deltaText = settings.deltaeStrZ;
				constantImagStored = settings.consteiStrZ;
				deltaImagText = settings.deltaeiStrZ;
				break;
		}
		switch (constIndex) {
			case 0:
				letterButton.setText("a:");
				letterImagButton.setText("ai:");
				break;
			case 1:
				letterButton.setText("b:");
				letterImagButton.setText("bi:");
				break;
			case 2:
				letterButton.setText("c:");
				letterImagButton.setText("ci:");
				break;
			case 3:
				letterButton.setText("d:");
				letterImagButton.setText("di:");
				break;
			case 4:
				letterButton.setText("e:");
				letterImagButton.setText("ei:");
				break;
		}
		try {
			constantValue = RealNumber.parse(constantStored);
		}
		catch (Exception ex) {
			constantValue = DoubleNumber.UNDEFINED;
		}
		try {
			deltaValue = ExpressionParser.parseMatrix(deltaText).defaultValue();
		}
		catch (Exception ex) {
			deltaValue = DoubleNumber.UNDEFINED;
		}
		try {
			constantImagValue = RealNumber.parse(constantImagStored);
		}
		catch (Exception ex) {
			constantImagValue = DoubleNumber.UNDEFINED;
		}
		try {
			deltaImagValue = ExpressionParser.parseMatrix(deltaImagText).defaultValue();
		}
		catch (Exception ex) {
			deltaImagValue = DoubleNumber.UNDEFINED;
		}

		constantDisplay.setCursorPosition(0);
		deltaDisplay.setCursorPosition(0);
		constantImagDisplay.setCursorPosition(0);
		deltaImagDisplay.setCursorPosition(0);
		updateDeltaDisplay();
		updateDeltaImagDisplay();
		// refreshCurrent handles only the field named by mode, so mode is set to 1 and then to 0
		// to update both constants; this leaves mode at 0, saves both values and notifies the
		// listener twice.
		mode = 1;
		refreshCurrent();
		mode = 0;
		refreshCurrent();
		updateConstantDisplay();
		updateConstantImagDisplay();
		cursorPosition = 0;
	}

	/**
	 * Applies one color to the text of all six buttons and four displays; the border and cursors
	 * are set by setBorderColor.
	 */
	public void setTextColor(int fontColor)
	{
		letterButton.setTextColor(fontColor);
		constantDisplay.setTextColor(fontColor);
		plusButton.setTextColor(fontColor);
		minusButton.setTextColor(fontColor);
		deltaDisplay.setTextColor(fontColor);
		letterImagButton.setTextColor(fontColor);
		constantImagDisplay.setTextColor(fontColor);
		plusImagButton.setTextColor(fontColor);
		minusImagButton.setTextColor(fontColor);
		deltaImagDisplay.setTextColor(fontColor);
	}

	/**
	 * onLayout passes a fifth of the height here, and displays get 80 % of it, so a 200 px tall
	 * group gives 40 px buttons and 32 px display text. The listener hears the new size before the
	 * fields are redrawn.
	 */
	public void setTextSizes(float textSize)
	{
		letterButton.setTextSize(textSize);
		letterImagButton.setTextSize(textSize);
		plusButton.setTextSize(textSize);
		plusImagButton.setTextSize(textSize);
		minusButton.setTextSize(textSize);
		minusImagButton.setTextSize(textSize);
		if (listener != null) {
			listener.onTextSizeChanged(textSize);
		}

		constantDisplay.setTextHeight(textSize * 0.8f);
		deltaDisplay.setTextHeight(textSize * 0.8f);
		constantImagDisplay.setTextHeight(textSize * 0.8f);
		deltaImagDisplay.setTextHeight(textSize * 0.8f);
		updateDeltaDisplay();
		updateDeltaImagDisplay();
		// Same trick as in setLetter: both constant rows get refreshed. A layout pass runs this
		// while a field is being edited, so the field and its cursor are kept.
		int editedMode = mode, editedCursor = cursorPosition;
		mode = 1;
		refreshCurrent();
		mode = 0;
		refreshCurrent();
		mode = editedMode;
		cursorPosition = editedCursor;
		updateConstantDisplay();
		updateConstantImagDisplay();
	}

	/**
	 * While editing, the typed text is parsed, with UNDEFINED replacing any failure; otherwise the
	 * value is formatted into text, passing 1 for symbolic values and 0 for others. Either way the
	 * value's string and its double are saved for the current letter, and the listener hears
	 * onValueChanged.
	 */
	public void updateConstantValue()
	{
		if (editing)
		{
			try {
				constantValue = ExpressionParser.parseMatrix(constantText).defaultValue();
			}
			catch (Exception ex) {
				constantValue = DoubleNumber.UNDEFINED;
			}
		}
		else
		{
			if (constantValue.isSymbolic()) {
				constantText = constantValue.format(settings, 1);
			}
			else {
				constantText = constantValue.format(settings, 0);
			}
		}
		updateConstantDisplay();
		constantStored = constantValue.toString();
		// Letters a to e map to these PhysicalConstants fields; an index outside 0 to 4 saves
		// nothing.
		switch (letterIndex) {
			case 0:
				PhysicalConstants.customConstantY = constantValue.toDouble();
				settings.constaStrZ = constantStored;
				break;
			case 1:
				PhysicalConstants.customConstantZ = constantValue.toDouble();
				settings.constbStrZ = constantStored;
				break;
			case 2:
				PhysicalConstants.customConstantUpperA = constantValue.toDouble();
				settings.constcStrZ = constantStored;
				break;
			case 3:
				PhysicalConstants.customConstantUpperB = constantValue.toDouble();
				settings.constdStrZ = constantStored;
				break;
			case 4:
				PhysicalConstants.customConstantUpperC = constantValue.toDouble();
				settings.consteStrZ = constantStored;
				break;
		}
		if (listener != null) {
			listener.onValueChanged();
		}
	}

	/**
	 * Same formatting rule as the delta displays, applied to the mode 0 field.
	 */
	public void updateConstantDisplay()
	{
		if (editing && mode == 0) {
			constantText = formatDisplay(constantText);
		}
		else {
			constantText = Graph.groupDigits(constantText, settings);
		}
		constantDisplay.setText(constantText);
		if (editing && mode == 0) {
			constantDisplay.setCursorPosition(cursorPosition);
		}
	}

	/**
	 * Mirror of updateConstantValue for the constantImag field, writing the second set of
	 * PhysicalConstants fields and the i settings slots.
	 */
	public void updateConstantImagValue()
	{
		if (editing)
		{
			try {
				constantImagValue = ExpressionParser.parseMatrix(constantImagText).defaultValue();
			}
			catch (Exception ex) {
				constantImagValue = DoubleNumber.UNDEFINED;
			}
		}
		else
		{
			if (constantImagValue.isSymbolic()) {
				constantImagText = constantImagValue.format(settings, 1);
			}
			else {
				constantImagText = constantImagValue.format(settings, 0);
			}
		}
		updateConstantImagDisplay();
		constantImagStored = constantImagValue.toString();
		switch (letterIndex) {
			case 0:
				PhysicalConstants.customConstantUpperD = constantImagValue.toDouble();
				settings.constaiStrZ = constantImagStored;
				break;
			case 1:
				PhysicalConstants.customConstantUpperE = constantImagValue.toDouble();
				settings.constbiStrZ = constantImagStored;
				break;
			case 2:
				PhysicalConstants.customConstantUpperF = constantImagValue.toDouble();
				settings.constciStrZ = constantImagStored;
				break;
			case 3:
				PhysicalConstants.customConstantUpperG = constantImagValue.toDouble();
				settings.constdiStrZ = constantImagStored;
				break;
			case 4:
				PhysicalConstants.customConstantUpperH = constantImagValue.toDouble();
				settings.consteiStrZ = constantImagStored;
				break;
		}
		if (listener != null) {
			listener.onValueChanged();
		}
	}

	/**
	 * Same formatting rule, applied to the mode 1 field.
	 */
	public void updateConstantImagDisplay()
	{
		if (editing && mode == 1) {
			constantImagText = formatDisplay(constantImagText);
		}
		else {
			constantImagText = Graph.groupDigits(constantImagText, settings);
		}
		constantImagDisplay.setText(constantImagText);
		if (editing && mode == 1) {
			constantImagDisplay.setCursorPosition(cursorPosition);
		}
	}

	/**
	 * Formats first and then parses, so the parser reads the text as displayed, with normalized
	 * decimal markers and any separators. Only the text is saved; the parsed delta is read by
	 * onClick, and no listener is called.
	 */
	public void updateDeltaValue()
	{
		updateDeltaDisplay();
		try {
			deltaValue = ExpressionParser.parseMatrix(deltaText).defaultValue();
		}
		catch (Exception ex) {
			deltaValue = DoubleNumber.UNDEFINED;
		}
		switch (letterIndex) {
			case 0: settings.deltaaStrZ = deltaText; break;
			case 1: settings.deltabStrZ = deltaText; break;
			case 2: settings.deltacStrZ = deltaText; break;
			case 3: settings.deltadStrZ = deltaText; break;
			case 4: settings.deltaeStrZ = deltaText; break;
		}
	}

	/**
	 * Same formatting rule, applied to the mode 2 field.
	 */
	public void updateDeltaDisplay()
	{
		if (editing && mode == 2) {
			deltaText = formatDisplay(deltaText);
		}
		else {
			deltaText = Graph.groupDigits(deltaText, settings);
		}
		deltaDisplay.setText(deltaText);
		if (editing && mode == 2) {
			deltaDisplay.setCursorPosition(cursorPosition);
		}
	}

	/**
	 * Same order and saving as updateDeltaValue, for the deltaImag field.
	 */
	public void updateDeltaImagValue()
	{
		updateDeltaImagDisplay();
		try {
			deltaImagValue = ExpressionParser.parseMatrix(deltaImagText).defaultValue();
		}
		catch (Exception ex) {
			deltaImagValue = DoubleNumber.UNDEFINED;
		}
		switch (letterIndex) {
			case 0: settings.deltaaiStrZ = deltaImagText; break;
			case 1: settings.deltabiStrZ = deltaImagText; break;
			case 2: settings.deltaciStrZ = deltaImagText; break;
			case 3: settings.deltadiStrZ = deltaImagText; break;
			case 4: settings.deltaeiStrZ = deltaImagText; break;
		}
	}

	/**
	 * Draws the border around the whole view and a line across the middle that divides it into two
	 * halves.
	 */
	@Override
	protected void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);
		canvas.drawRect(0, 0, getWidth(), getHeight(), borderPaint);
		canvas.drawLine(0, 0.5f * getHeight(), getWidth(), 0.5f * getHeight(), linePaint);
	}

	/**
	 * Sizes the text from the current height, then gives every child the same rectangle inset by
	 * margin, so each child's own layout decides where its content sits.
	 */
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b)
	{
		setTextSizes(0.2f * getHeight());
		int count = getChildCount();
		for (int i = 0; i < count; i++) {
			View view = getChildAt(i);
			view.layout((int) margin, (int) margin, (int) (getWidth() - margin), (int) (getHeight() - margin));
		}
		plusButton.setVerticalOffset(-0.2f * plusButton.getHeight());
		plusImagButton.setVerticalOffset(-0.2f * plusImagButton.getHeight());
		letterButton.setVerticalOffset(0.03f * letterButton.getHeight());
		letterImagButton.setVerticalOffset(0.03f * letterButton.getHeight());
	}

	/**
	 * Measures at the size the parent allows, then forces each child to exactly that size minus
	 * margin on every side; with margin 5 px, a 300 by 200 group measures its children at 290 by
	 * 190.
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int count = getChildCount();
		for (int i = 0; i < count; i++) {
			View view = getChildAt(i);
			view.measure(
				MeasureSpec.makeMeasureSpec((int) (getMeasuredWidth() - 2 * margin), MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec((int) (getMeasuredHeight() - 2 * margin), MeasureSpec.EXACTLY));
		}
	}


	/**
	 * Callbacks to the owner: onEditStarted on the first tap into a field, onConfirm and then
	 * onEditCancelled from a letter button, onEditCancelled alone when a plus or minus touch ends
	 * editing, onValueChanged after a constant update, onTextSizeChanged from setTextSizes, and
	 * onInteraction on other clicks.
	 */
	public interface ConstantControllerListener
	{
		void onEditStarted();
		void onEditCancelled();
		void onValueChanged();
		void onConfirm();
		void onTextSizeChanged(float sizePx);
		void onInteraction();
	}

}
