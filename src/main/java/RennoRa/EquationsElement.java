package RennoRa;

import android.animation.TimeAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import formula.FormulaGroup;
import formula.LayoutNode;

import zaltara.graphmaker.R;

/**
 * One equation row: a sideways-scrollable formula on the left 90% of the width and a tick box in
 * the rest.
 */
public class EquationsElement extends View
{		
	// VARIABLES
	int viewHeight, width, index;
	float fontSize, viewWidth, lineHeight, indent, bottomY, flingVelocity, topSpace, bottomSpace, contentWidth, innerPadding, padding;
	Equations equations;
	Paint textPaint, tickPaint, highlightPaint;
	FormulaGroup drawLine;
	TimeAnimator scrollAnimator;
	TapListener tapListener;
	GestureDetector gestureDetector;
	Rect textBounds = new Rect(), clipBounds = new Rect();
	RectF tickBox, clipRect, clipBoundsF = new RectF();
	boolean pressed = false, ticked = true;
	
	public EquationsElement(Context context, AttributeSet attrs)
	{
		super(context, attrs);

		textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		
		clipRect = new RectF();
		tickBox = new RectF();
		
		scrollAllowed = true;
		scrollAnimator = new TimeAnimator();
		scrollOffset = 0f;
		
		tickPaint = new Paint();
		tickPaint.setStyle(Paint.Style.FILL);
		tickPaint.setStrokeWidth(getContext().getResources().getDimensionPixelSize(R.dimen.tick_box_size));

		highlightPaint = new Paint();
		highlightPaint.setStyle(Paint.Style.FILL);
		highlightPaint.setColor(getContext().getResources().getColor(R.color.transparentselect));
		
		padding = getContext().getResources().getDimension(R.dimen.screenPadding);
		innerPadding = padding * 0.4f;
		
		gestureDetector = new GestureDetector(context, new GestureHandler());	

		// Set initial empty text
		setText("");
		
		// Set the update listener for the scroll animator
		scrollAnimator.setTimeListener(new TimeAnimator.TimeListener()
		{
			@Override
			public void onTimeUpdate(TimeAnimator animation, long currentTime, long deltaTime)
			{
				// Scroll offset from velocity and time step
				scrollOffset += (float) (flingVelocity * 0.001 * deltaTime);
				
				// Limit scroll offset to legal bounds
				scrollOffset = clampScroll(scrollOffset);
				
				// Update velocity, canceling the animator when reaches zero
				flingVelocity -= Math.signum(flingVelocity) * Math.min(2.5f * deltaTime, Math.abs(flingVelocity));
				
				if (flingVelocity == 0f)
				{	animation.cancel();	}

				// Request a redraw for the updated scroll offset
				invalidate();

			}
		});
	}
	
	float scrollOffset = 0f;
	boolean scrollAllowed = true;

	class GestureHandler extends GestureDetector.SimpleOnGestureListener
	{
		@Override
		public boolean onDown(MotionEvent event)
		{
			// Cancel any current fling scroll animation and flag the state variable
			scrollAnimator.cancel();
			
			scrollAllowed = false;
			// Presses in the tick box column are not highlighted.
			if (event.getX() < viewWidth)
			{
				pressed = true;
				invalidate();
			}
			
			return true;
		}

		@Override
		public boolean onFling(MotionEvent event1, MotionEvent event2, float velocityX, float velocityY)
		{
			// Fling scroll
			flingVelocity = velocityX * 0.3f;
			scrollAnimator.start();
			
			return true;
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY)
		{
			// Drag scroll (distanceX is the shift in the motion)
			// distanceY is ignored because vertical scrolling should bubble up to the scroll view parent while horizontal scrolling is handled locally
			pressed = false;
			scrollAllowed = true;
			// Only mostly horizontal drags on overflowing content scroll the row and
			// lock the parent list; other drags leave it free to scroll vertically.
			if (Math.abs(distanceX) > Math.abs(distanceY))
			{
				if (distanceX != 0)
				{
					if (contentWidth > viewWidth - padding * 2)
					{
						equations.setTouchLocked(true);
						scrollOffset = clampScroll(scrollOffset - distanceX);
					}
				}
			}
			
			invalidate();
			
			return true;
		}
		
		@Override
		public boolean onSingleTapUp(final MotionEvent event)
		{
			final float touchX  = event.getX();
			
			// The 100 ms delay lets the pressed highlight show before the tap is handled.
			postDelayed(new Runnable()
			{
				@Override
				public void run()
				{
					if (tapListener != null)
					{
						// Pass on the motion event X positions as well as index to parent
						tapListener.onTap(touchX, index, viewWidth - padding);
						pressed = false;
						invalidate();
					}
				}
			}, 100);

			return true;
		}
	}

	private float clampScroll(float s)
	{
		// Offsets lie in [viewWidth - 2*padding - contentWidth, 0]; e.g. content 500 in a 400
		// window gives [-100, 0].
		if (contentWidth < viewWidth - padding * 2)
		{
			// Not scrollable if width fits in the window area
			s = 0f;
		}
		else
		{
			// Do not scroll past the left boundary
			if (s > 0)
			{	s = 0;}
			
			// Do not scroll past the right boundary
			if (s < -contentWidth + viewWidth - (padding * 2))
			{	s = -contentWidth + viewWidth - (padding * 2); }
		}
		
		return s;
	}

	public void setTapListener(TapListener tl)
	{
		tapListener = tl;
	}

	public void setEquations(Equations e)
	{	equations = e; }

	public void reset()
	{	
		scrollAnimator.cancel();
		scrollOffset = 0f;
		invalidate();	
	}

	public boolean isOutside(MotionEvent event)
	{	return (event.getX() < 0 || event.getX() > viewWidth - padding || event.getY() < 0 || event.getY() > viewHeight ); }

	public FormulaGroup getDrawLine()
	{	return drawLine; }
	
	public int getIndex()
	{	return index; }
	
	@Override
	protected void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);
		
		canvas.save();	
		canvas.clipRect(clipRect);

		// Scroll offset and scaling
		LayoutNode.textScale = fontSize;
		drawLine.hideMarker = true;
		
		// Pass the current clip bounds on to the equation drawing
		canvas.getClipBounds(clipBounds);
		clipBoundsF.set(clipBounds);
				
		// offset the bottom of the clipping rectangle so it sits just above the inner padding space at the bottom of the equation area
		drawLine.draw(scrollOffset + padding, canvas, bottomY - innerPadding, lineHeight, clipBounds.top, clipBounds.bottom, clipBoundsF);

		// Remaining canvas items are drawn over the top of the clipping rect
		canvas.restore();		
	
		// Draw the tick box
		canvas.drawRect(tickBox, tickPaint);
	
		// Darken background if pressed
		if (pressed)
		{	canvas.drawRect(0, 0, viewWidth-padding, viewHeight, highlightPaint); }
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		int widthMode = MeasureSpec.getMode(widthMeasureSpec);
		int widthSize = MeasureSpec.getSize(widthMeasureSpec);
		int heightMode = MeasureSpec.getMode(heightMeasureSpec);
		int heightSize = MeasureSpec.getSize(heightMeasureSpec);

		// Body view width and y region
		width = widthSize;
		// Every size follows the given width: the formula gets 90% and the font size is 10% of the
		// width.
		viewWidth = width * 0.90f;
		fontSize = width * 0.1f;

		// Dummy scaled measurement of height to get line spacing		
		textPaint.setTextSize(fontSize);
		LayoutNode.textScale = fontSize;
		textPaint.getTextBounds("H", 0, 1, textBounds);
		// The height of "H" at this size sets the unit that ascent, descent and baseline are
		// scaled by.
		lineHeight = textBounds.height() * 0.75f;
						
		contentWidth = drawLine.measureWidth(1, false);
		
		textPaint.setStrokeWidth(textPaint.getTextSize() * 0.05f);
		drawLine.measure();
		drawLine.place(0, 0, 0);

		// Calculate vertical positioning parameters
		indent = drawLine.baseline * lineHeight;
		topSpace = drawLine.getAscent() * lineHeight;
		bottomSpace = drawLine.getDescent() * lineHeight;
		// The row height is the formula's full extent plus inner padding above and below.
		bottomY = topSpace + bottomSpace + (2 * innerPadding);
		
		// Clip rect for the equation
		clipRect.set(padding, innerPadding, viewWidth - padding, (bottomY - innerPadding));
		
		// View height comes from span of equation with appropriate spacing
		viewHeight = (int)bottomY;
		
		// Tick box location
		tickBox.set(viewWidth, ((viewHeight * 0.5f) - (fontSize * 0.3f)), width - (fontSize * 0.4f), ((viewHeight * 0.5f) + (fontSize * 0.3f)));
		
		// Make sure scroll offset still obeys limit on size change		
		scrollOffset = clampScroll(scrollOffset);
		
		// Adjust to view
		int dw = widthSize;
		int dh = heightSize;

		// Apply the measure spec modes
		if (widthMode != MeasureSpec.EXACTLY)
		{	if (widthMode == MeasureSpec.AT_MOST)
			{	dw = Math.min(widthSize, dw); }
		}

		if (heightMode != MeasureSpec.EXACTLY)
		{ 	if (heightMode == MeasureSpec.AT_MOST)
			{	dh = Math.min(viewHeight, heightSize); }
			else
			{	dh = viewHeight; }
		}		
			
		setMeasuredDimension(dw, dh);
		
		invalidate();	
	}

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{	
		// Resetting here on up or cancel clears the lock onScroll set on the parent list; the
		// detector still sees every event.
		switch (event.getAction())
		{
			case MotionEvent.ACTION_UP:
				pressed = false;
				scrollAllowed = true;
				equations.setTouchLocked(false);
				invalidate();
				break;
			
			case MotionEvent.ACTION_MOVE:
				if (isOutside(event))
				{	pressed = false; }
				
				invalidate();
				break;
			
			case MotionEvent.ACTION_CANCEL:
				pressed = false;
				scrollAllowed = true;
				equations.setTouchLocked(false);
				invalidate();
				break;
		}
		
		return gestureDetector.onTouchEvent(event);
	}
	
	public void setDrawLine(FormulaGroup drawLine)
	{	
		this.drawLine = drawLine;
		this.requestLayout();
	}

	public void setFont(Typeface tf)
	{	textPaint.setTypeface(tf); }
	
	public void setIndex(int i)
	{	index = i; }

	public void setText(String s)
	{	
		// A new formula always replaces the old one, and its size is measured again on the next
		// layout.
		drawLine = new FormulaGroup(s, textPaint);
		this.requestLayout(); 
	}
	
	public void setTextColor(int color)
	{	
		textPaint.setColor(color);
		tickPaint.setColor(color);
		invalidate();	
	}
	
	public void setTicked(boolean state)
	{	
		ticked = state;
		
		// A filled box means ticked and an outlined box means unticked.
		if (state)
		{	tickPaint.setStyle(Paint.Style.FILL); }
		else
		{	tickPaint.setStyle(Paint.Style.STROKE); }
		
		invalidate();	
	}

	public interface TapListener
	{	public void onTap(float x, int index, float limit); }
}
