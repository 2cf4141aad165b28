package RennoRa;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import settings.SettingsState;

import app.math.ClickFeedback;

import zaltara.graphmaker.R;

/**
 * Scrolling list of equation rows whose text is kept in texts, so saving needs no read back from
 * the views.
 */
public class Equations extends ScrollView implements EquationsElement.TapListener
{	
	// VARIABLES
	public int count = 5;
	boolean touchLocked;
	EquationListener listener;

	public AnswersTitle answersTitle;
	public EquationsElement[] elements = new EquationsElement[5];
	public String[] texts = new String[5];								// Strings for each of the elements.

	public Equations(Context context, AttributeSet atts)
	{
		super(context, atts);
		touchLocked = false;
	}

	@Override
	public void onTap(float x, int index, float limit)
	{
		// Tell the listener whether the tap landed past the limit (the tick box area)
		
		ClickFeedback.playKeyTickSound();
		
		// The limit passed in is the left edge of the tick box area, so taps right of it toggle
		// and the rest are reported as false.
		if (x > limit)
		{
			if (listener == null)
			{	return; }
			
			listener.onTickChanged(index, true);
		}
		else
		{
			if (listener == null)
			{	return; }
			
			listener.onTickChanged(index, false);
		}					
	}

	public void reset()
	{	
		// Call only after initViews has filled elements.
		for (int index = 0; index < count; index++)
		{	elements[index].reset(); }
		
		scrollTo(0,0);
	}
	
	/**
	 * Keys are "equationText" plus the row index, so row 2 reads "equationText2"; saveEquations
	 * writes the same keys.
	 */
	public void loadEquations(SharedPreferences savedPrefs)
	{
		// Read the stored text of each equation
		for (int index = 0; index < count; index++)
		{
			try
			{
				// Read the text and set the equation string in the scrolling list at this index
				texts[index] = savedPrefs.getString("equationText" + Integer.toString(index), "=");
				elements[index].setText(texts[index]);
			}
			catch (Exception e)
			{
				// Catch null pointer exception (Or anything else)
				texts[index] = "=";
				elements[index].setText("=");
			}
		}	
	}
	
	public void load3DEquations(SharedPreferences savedPrefs)
	{
		// Read the stored text of each equation
		for (int index = 0; index < count; index++)
		{
			try
			{
				// Read the text and set the equation string in the scrolling list at this index
				texts[index] = savedPrefs.getString("equationText3D" + Integer.toString(index), "=");
				elements[index].setText(texts[index]);
			}
			catch (Exception e)
			{
				// Catch null pointer exception (Or anything else)
				texts[index] = "=";
				elements[index].setText("=");
			}
		}	
	}
	
	/**
	 * The default differs from the other loads by a leading character, but the failure path still
	 * falls back to plain "=".
	 */
	public void loadComplexEquations(SharedPreferences savedPrefs)
	{
		for (int index = 0; index < count; index++)
		{
			try
			{
				// Read the text and set the equation string in the scrolling list at this index
				texts[index] = savedPrefs.getString("equationTextComplex" + Integer.toString(index),	String.valueOf('\ue9ee') + "=");
				elements[index].setText(texts[index]);
			}
			catch (Exception e)
			{
				// Catch null pointer exception (Or anything else)
				texts[index] = "=";
				elements[index].setText("=");
			}
		}	
	}
	
	/**
	 * Only adds to the editor; committing or applying is left to the caller.
	 */
	public void saveEquations(SharedPreferences.Editor e)
	{	
		for (int i = 0; i < count; i++)
		{
			e.putString("equationText" + Integer.toString(i), texts[i]);
		}
	}
	
	public void save3DEquations(SharedPreferences.Editor e)
	{	
		for (int i = 0; i < count; i++)
		{
			e.putString("equationText3D" + Integer.toString(i), texts[i]);
		}
	}
	
	public void saveComplexEquations(SharedPreferences.Editor e)
	{
		for (int i = 0; i < count; i++)
		{
			e.putString("equationTextComplex" + Integer.toString(i), texts[i]);
		}
	}
	
	public void setTouchLocked(Boolean state)
	{	touchLocked = state; }
	
	/**
	 * On failure the row falls back to "=" so texts and the view stay in step; an index past the
	 * arrays throws again from the fallback.
	 */
	public void setEquationText(String string, int index)
	{	
		try
		{
			texts[index] = string;
			elements[index].setText(string); 
		}
		catch (Exception e) 
		{	
			texts[index] = "=";
			elements[index].setText("="); 
		}
	}
	
	/**
	 * Takes the first count children of the holder as rows in order, so the layout must list them
	 * first and as EquationsElement views.
	 */
	public void initViews()
	{
		final Typeface font = Typeface.createFromAsset(getContext().getAssets(), "Roboto-Regular.ttf");
		final int textColor = SettingsState.spareIntB;

		//AnswersTitle
		LinearLayout listHolder = (LinearLayout)findViewById(R.id.answersElementHolder);
		
		answersTitle = (AnswersTitle)findViewById(R.id.equationsTitle);
		answersTitle.setFont(font);

		// Initialize elements
		for (int i = 0; i < count; i++)
		{
			elements[i] = (EquationsElement)listHolder.getChildAt(i);
			elements[i].setFont(font);
			elements[i].setTextColor(textColor);
			elements[i].setIndex(i);
			elements[i].setTapListener(this);
			elements[i].setEquations(this);
		}
	}
	
	@Override
	public boolean onInterceptTouchEvent(MotionEvent event)
	{
		// Returning false here lets a row scrolling sideways keep the gesture instead of the list
		// taking it as a vertical scroll.
		if (touchLocked)
		{	return false;}
		
		return super.onInterceptTouchEvent(event);
	}	
		
	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		if (touchLocked)
		{	return false; }
		
		return super.onTouchEvent(event);
	}
	
	public void setEquationsListener(EquationListener l)
	{	listener = l; }
	
	public interface EquationListener
	{
		public void onTickChanged(int index, boolean tickStatus);
	}
}
