package BridaLio;

import android.animation.TimeAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import app.math.TextScale;

import contour.CalcParser;

import formula.FormulaGroup;

import formula.LayoutNode;

import zaltara.graphmaker.R;

/**
 * Scrollable, zoomable view that renders a formula through FormulaGroup and tracks a cursor index
 * into the text; cursorPosition stays within 0..text.length() when set by taps or setText.
 */
public class Display extends View {

    // Interface to allow callback when cursor position moves
    public interface DisplayListener {
        public void onCursorPositionChanged(int cursorPosition, int id);
    }

    // This Runnable creates a blinking effect for the cursor
    public class BlinkRunnable implements Runnable {
        /**
         * Toggles between the active color and the background color, so the off phase is drawn in
         * the background color; reposts itself every BLINK_RATE_MS until removeCallbacks stops it.
         */
        public void run() {
            if (currentCursorColor == backgroundColor)
                currentCursorColor = cursorActiveColor;
            else
                currentCursorColor = backgroundColor;
            cursorPaint.setColor(currentCursorColor);
            handler.postDelayed(blinkRunnable, BLINK_RATE_MS);
            invalidate();
        }
    }

    // This class intercepts touch events and filters them into specific functions that operate
    // on the display
    class GestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onDown(MotionEvent e) {
            // Stop any fling or scroll motion
            flingAnimator.cancel();
            return true;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            // Adjust the position of the display based on scroll event
            scrollX -= distanceX;
            scrollY -= distanceY;
            return true;
        }

        @Override
        public boolean onFling(MotionEvent motionEvent1, MotionEvent motionEvent2, float velocityX,
                               float velocityy) {
            // On a fling, create a TimeAnimator that will displace the scroll position of the
            // display at a rate that declines over time until it reaches zero.
            flingSpeed = (float)Math.hypot(velocityX, velocityy);
            // Speed and angle are kept in polar form so the time listener can decay one scalar
            // while keeping direction; the 0.3 factor damps the fling, e.g. 2000 px/s becomes 600
            // px/s.
            flingAngle = (float)Math.atan2(velocityy, velocityX);
            flingSpeed *= 0.3f;
            flingAnimator.start();
            return true;
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            // This is called in response to a single finger tap. Only taps shorter than
            // half a second are handled.
            if (e.getEventTime() - e.getDownTime() < 500) {
                // Get the (x,y) coordinates of the tap location
                float x = e.getX();
                float y = e.getY();
                int newCursorPosition = -1;
                // Use the tap coordinates to find out which character block we hit
                if ((x < padding && scrollX == 0.0f)
                        || (x > viewWidth - padding
                        && scrollX == -(textWidth*zoom) + viewWidth - 2*padding)) {
                    // We tapped to the left or right of the rendered text
                    if (x < padding) {
                        // We tapped to the left
                        newCursorPosition = 0;
                    } else {
                        // We tapped to the right
                        newCursorPosition = text.length();
                    }
                } else if (x > textWidth *zoom + padding) // right of the rendered text
                    newCursorPosition = text.length();
                else {
                    // The coordinates represent an (x,y) point within the actual bounds of the
                    // rendered text, so get the character position in the text closest to this tap
                    if (x < padding)
                        x = padding;
                    if (x > viewWidth - padding)
                        x = viewWidth - margin;
                    newCursorPosition = formulaGroup.hitTest((x-scrollX-padding)/ zoom + padding,
                            (y-scrollY-viewHeight *0.5f)/ zoom + viewHeight *0.5f);
                }
                // hitTest may return -1 or an out-of-range index; those leave the cursor untouched
                // and the tap is reported as unhandled.
                if (newCursorPosition > -1 && newCursorPosition <= text.length()) {
                    // Step the cursor back or forward over characters it should not follow.
                    cursorPosition = newCursorPosition;
                    // A space before the cursor pulls it back one place; a keyboard symbol before
                    // it pushes it forward one, so the cursor never sits just after either.
                    if (cursorPosition > 0
                        && CalcParser.isSpaceChar(text.charAt(cursorPosition-1)))
                        cursorPosition--;
                    // When the symbol is the last character the cursor stays at text.length(), so
                    // the listener never receives an index past the end.
                    if (cursorPosition > 0 && cursorPosition < text.length()
                            && CalcParser.isKeyboardSymbol(text.charAt(cursorPosition - 1)))
                        cursorPosition++;
                    if (displayListener != null)
                        displayListener.onCursorPositionChanged(cursorPosition, getId());

                    return true;
                }
                // If we get this far, the character wasn't found or was an invalid location, so
                // the cursor doesn't need to be moved.
            }
            return false;
        }
    }

    Handler handler = new Handler();
    BlinkRunnable blinkRunnable = new BlinkRunnable();
    DisplayListener displayListener;

    // Delay in msec between successive color switches
    final static int BLINK_RATE_MS = 500;

    Paint borderPaint, cursorPaint, textFillPaint;
    public Paint textPaint;
    FormulaGroup formulaGroup;
    GestureDetector gestureDetector;

    // Index of the cursor within the text
    int cursorPosition;

    // The zoom factor of the text.
    float zoom = 1.0f;

    // Padding distance of the text from the left/right sides of the display
    float padding;
    // Margin distance of the text from the top/bottom sides of the display
    float margin;

    // The current text being parsed in this display
    String text = "";
    // The current text size in the display
    float textSize;

    // (x,y) position to offset the text from the top left of the display
    float scrollX = 0.0f, scrollY = 0.0f;
    // Starting scroll positions for the scroll animations
    float startScrollX;
    float startScrollYBottom, startScrollYTop;

    float flingSpeed, flingAngle;

    // The rect defining the bounds for text. Text will be avoided from rendering outside of the
    // clip rect bounds.
    RectF clipRect = new RectF();
    // Different animators to scroll the text as needed
    ValueAnimator scrollXAnimator = new ValueAnimator();
    ValueAnimator scrollYBottomAnimator = new ValueAnimator(), scrollYTopAnimator = new ValueAnimator();
    TimeAnimator flingAnimator = new TimeAnimator();

    // Width and height of the view
    int viewWidth;
    float viewHeight;

    // Bounds and scaled height of a reference character in the current text font
    Rect charBounds = new Rect();
    float charHeight;
    float baselineOffset;

    RectF textBounds = new RectF();

    // Whether the text has changed since the last render
    boolean textChanged = false;

    // The width of the text, measured in units of pixels
    float textWidth;

    Rect clipBounds = new Rect();
    RectF viewRect;

    float textTopOffset, textBottomOffset;

    int backgroundColor;
    int textColor;
    int cursorActiveColor;
    int currentCursorColor;
    // Alpha values animated for the left/right fade regions
    int leftFadeAlpha = 0, rightFadeAlpha = 0;
    ValueAnimator leftFadeAnimator = new ValueAnimator(), rightFadeAnimator = new ValueAnimator();

    float cursorWidth;

    boolean cursorBlinking = false;

    public Display(Context context, AttributeSet attrs) {
        super(context, attrs);
        borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(TextScale.toPixels(4));
        borderPaint.setColor(Color.TRANSPARENT);
        cursorWidth = getContext().getResources().getDimensionPixelSize(R.dimen.cursor_width);
        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textFillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        cursorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        cursorPaint.setStrokeWidth(cursorWidth);
        LayoutNode.strokeScale = cursorWidth;
        backgroundColor = getContext().getResources().getColor(R.color.transparent);
        padding = getContext().getResources().getDimension(R.dimen.displayPadding);
        setBackgroundColor(backgroundColor);
        currentCursorColor = backgroundColor;
        cursorPaint.setColor(currentCursorColor);
        gestureDetector = new GestureDetector(getContext(), new GestureListener());
        gestureDetector.setIsLongpressEnabled(false);
        formulaGroup = new FormulaGroup(text, textPaint);
        formulaGroup.forceMarker = true;
        margin = padding * 0.6f;
        layoutText();

        leftFadeAnimator.setDuration(500);
        leftFadeAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                leftFadeAlpha = (Integer)valueAnimator.getAnimatedValue();
                invalidate();
            }
        });
        rightFadeAnimator.setDuration(500);
        rightFadeAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                rightFadeAlpha = (Integer)valueAnimator.getAnimatedValue();
                invalidate();
            }
        });

        flingAnimator.setTimeListener(new TimeAnimator.TimeListener() {
            @Override
            public void onTimeUpdate(TimeAnimator timeAnimator, long elapsedTime, long deltaTime) {
                // Speed is in px/s and deltaTime in ms, hence the 0.001 factor; speed falls by 2.5
                // px/s per ms, so 600 px/s stops after about 240 ms.
                scrollX = clampScrollX(scrollX + (float)(flingSpeed * 0.001
                        * deltaTime * Math.cos(flingAngle)));
                scrollY = clampScrollY(scrollY + (float)(flingSpeed * 0.001
                        * deltaTime * Math.sin(flingAngle)));
                flingSpeed -= deltaTime * 2.5f;
                // Cancelling once speed goes negative avoids reversing direction on the last
                // frame.
                if (flingSpeed < 0.0f)
                    timeAnimator.cancel();
                invalidate();
            }
        });

        scrollXAnimator.setDuration(200);
        scrollXAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                // The animated fraction moves scroll from its start value toward a target that
                // puts the cursor at the horizontal centre of the padded area; the target is
                // recomputed each frame from the current cursor point.
                scrollX = clampScrollX(startScrollX + valueAnimator.getAnimatedFraction()
                        * (-((LayoutNode.cursorPoint.x - padding)*zoom
                        + padding) + 0.5f * (viewWidth - padding)
                        - startScrollX));
                invalidate();
            }
        });
        scrollYBottomAnimator.setDuration(200);
        scrollYBottomAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                // Target puts the zoomed cursor point a margin above the bottom edge.
                scrollY = clampScrollY(startScrollYBottom + valueAnimator.getAnimatedFraction()
                        * (-((LayoutNode.cursorPoint.y - viewHeight*0.5f)*zoom
                        + 0.5f*viewHeight) + viewHeight
                        - margin - startScrollYBottom));
                invalidate();
            }
        });
        scrollYTopAnimator.setDuration(200);
        scrollYTopAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                // Target puts a point two char heights above the cursor a margin below the top
                // edge, so the cursor's upper part stays visible.
                scrollY = clampScrollY(startScrollYTop + valueAnimator.getAnimatedFraction()
                        * (-((LayoutNode.cursorPoint.y - charHeight*2.0f
                        - viewHeight*0.5f)*zoom + 0.5f*viewHeight) + margin
                        - startScrollYTop));
                invalidate();
            }
        });
    }

    private void updateClipRect() {
        // Widened horizontally by one cursor width so a cursor drawn at the very start or end of
        // the text is not clipped.
        clipRect.set(padding - cursorWidth,
                margin * 0.5f,
                viewWidth - padding + cursorWidth,
                viewHeight - margin*0.5f);
    }

    public float getTextSize() {
        return textSize;
    }

    /**
     * Lays the formula out at origin and recomputes the vertical extents that clampScrollY depends
     * on, then reclamps both scrolls because width or extents may have shrunk.
     */
    private void layoutText() {
        LayoutNode.textScale = textSize;
        textWidth = formulaGroup.measureWidth(1.0f, false);
        formulaGroup.measure();
        formulaGroup.place(0.0f, 0.0f, 0.0f);
        baselineOffset = formulaGroup.baseline * charHeight;
        textTopOffset = charHeight*formulaGroup.getAscent();
        textBottomOffset = charHeight*formulaGroup.getDescent();
        scrollX = clampScrollX(scrollX);
        scrollY = clampScrollY(scrollY);
    }

    /**
     * Allowed range is [viewWidth - 2*padding - textWidth*zoom, 0]; text that fits is pinned to 0.
     * E.g. text 1000 px, view 600 px, padding 20: range is [-440, 0].
     */
    private float clampScrollX(float x) {
        // Make sure the text is scrolled within maximum bounds
        if (textWidth * zoom < viewWidth - 2*padding)
            x = 0;
        else {
            if (x > 0) {
                x = 0;
            }
            if (x < -(textWidth * zoom) + viewWidth - 2 * padding)
                x = -(textWidth * zoom) + viewWidth - 2 * padding;
        }
        return x;
    }

    /**
     * Each vertical direction may scroll only if the text extends past the view centre by more
     * than viewHeight/2 - margin on that side; otherwise that direction is pinned at 0.
     */
    private float clampScrollY(float y) {
        if (textTopOffset*zoom > viewHeight*0.5f - margin) {
            // Text stretches to top
            if (y > textTopOffset* zoom - viewHeight *0.5f + 0.5f*margin)
                y = 0.5f*margin + textTopOffset*zoom - viewHeight*0.5f;
        } else if (y > 0)
            y = 0;
        if (textBottomOffset*zoom > viewHeight*0.5f - margin) {
            // Text stretches to bottom
            if (y < -textBottomOffset*zoom + viewHeight*0.5f - 0.5f*margin)
                y = -textBottomOffset*zoom + viewHeight*0.5f - 0.5f*margin;
        } else if (y < 0)
            y = 0;
        return y;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        handler.removeCallbacks(blinkRunnable);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.save();
        canvas.clipRect(clipRect);
        canvas.translate(scrollX, scrollY);
        // Zoom pivots on the left padding at the vertical centre, matching the inverse mapping
        // used in onSingleTapUp and the scroll animators.
        canvas.scale(zoom, zoom, padding, viewHeight*0.5f);
        LayoutNode.textScale = textSize;
        canvas.getClipBounds(clipBounds);
        textBounds.set(clipBounds);
        formulaGroup.draw(padding,
                canvas,
                0.5f*viewHeight + charHeight*0.9f + baselineOffset, charHeight, clipBounds.top,
                clipBounds.bottom, textBounds);
        formulaGroup.drawSelection(cursorPosition, cursorPaint, canvas);
        canvas.restore();
        // Cursor point is only valid after drawSelection has run this frame, so the auto-scroll
        // checks must follow drawing and use the same zoom transform.
        if (textChanged) {
            if ((LayoutNode.cursorPoint.x-padding)*zoom + padding + scrollX
                    > viewWidth - padding
                    || (LayoutNode.cursorPoint.x-padding)*zoom + padding + scrollX < padding) {
                animateScrollXToEdge();
            }
            float yOffset = (LayoutNode.cursorPoint.y-viewHeight*0.5f)*zoom + viewHeight*0.5f
                    + scrollY;
            if (yOffset > viewHeight - margin) {
                animateScrollYToBottom();
            }
            yOffset = (LayoutNode.cursorPoint.y-charHeight*2.0f-viewHeight*0.5f)*zoom
                    + viewHeight*0.5f + scrollY;
            if (yOffset < margin) {
                animateScrollYToTop();
            }
        }
        textChanged = false;
        canvas.drawRect(viewRect, borderPaint);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        viewWidth = w;
        viewHeight = h;
        updateClipRect();
        viewRect = new RectF(0, 0, w, h);
        layoutText();
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean retValue = gestureDetector.onTouchEvent(event);
        scrollX = clampScrollX(scrollX);
        scrollY = clampScrollY(scrollY);
        invalidate();
        return retValue;
    }

    public void setBorderColor(int color) {
        borderPaint.setColor(color);
        invalidate();
    }

    /**
     * Posting only on the false-to-true transition avoids queueing a second runnable, which would
     * double the blink rate.
     */
    public void setCursorBlinking(boolean cursorBlinking) {
        if (cursorBlinking) {
            if (this.cursorBlinking == false) {
                currentCursorColor = cursorActiveColor;
                cursorPaint.setColor(currentCursorColor);
                invalidate();
                handler.postDelayed(blinkRunnable, 500);
            }
            this.cursorBlinking = true;
        } else {
            handler.removeCallbacks(blinkRunnable);
            currentCursorColor = backgroundColor;
            cursorPaint.setColor(currentCursorColor);
            invalidate();
            this.cursorBlinking = false;
        }
    }

    public void setCursorColor(int color) {
        cursorActiveColor = color;
        invalidate();
    }

    public void setCursorPosition(int cursorPosition) {
        this.cursorPosition = cursorPosition;
        invalidate();
    }

    public void setDisplayListener(DisplayListener listener) {
        displayListener = listener;
    }

    public void setFont(Typeface font) {
        textPaint.setTypeface(font);
        invalidate();
    }

    /**
     * Replacing the text rebuilds the FormulaGroup, puts the cursor at the end, and sets
     * textChanged so the next onDraw scrolls the cursor into view.
     */
    public void setText(String text) {
        textChanged = true;
        this.text = text;
        cursorPosition = text.length();
        formulaGroup = new FormulaGroup(this.text, textPaint);
        formulaGroup.forceMarker = true;
        layoutText();
        flingAnimator.cancel();
        invalidate();
    }

    public void setTextColor(int color) {
        textColor = color;
        textPaint.setColor(color);
        textFillPaint.setColor(color);
        invalidate();
    }

    public void setTextHeight(float height) {
        textSize = height;
        textPaint.setTextSize(height);
        // Height of "H" scaled by 0.75 serves as the unit height for all vertical layout offsets.
        textPaint.getTextBounds("H", 0, 1, charBounds);
        charHeight = charBounds.height()*0.75f;
        updateClipRect();
        layoutText();
        invalidate();
    }

    public void animateScrollXToEdge() {
        startScrollX = scrollX;
        scrollXAnimator.cancel();
        // The values are unused; listeners read only the animated fraction 0..1.
        scrollXAnimator.setFloatValues(1.0f, 2.0f);
        scrollXAnimator.start();
    }
    public void animateScrollYToTop() {
        startScrollYTop = scrollY;
        scrollYTopAnimator.cancel();
        scrollYTopAnimator.setFloatValues(1.0f, 2.0f);
        scrollYTopAnimator.start();
    }
    public void animateScrollYToBottom() {
        startScrollYBottom = scrollY;
        scrollYBottomAnimator.cancel();
        scrollYBottomAnimator.setFloatValues(1.0f, 2.0f);
        scrollYBottomAnimator.start();
    }
}
