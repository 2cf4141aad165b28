/*
 * Shows a formula being edited in an upper pane and its result in a lower pane, with each pane
 * laid out by its own FormulaGroup and drawn in onDraw with its own clip, scroll offsets and
 * fading scrollbars. Touch events go to a ScaleGestureDetector and a GestureDetector; onDown
 * records which pane was touched, and drags and flings then move that pane's offsets, while pinch
 * zoom and tap-to-place-cursor act only on the question. setAnswerGrow animates the divider so the
 * answer pane takes most of the height, cross-fading the two paints' alphas. Layout and drawing
 * share the static LayoutNode.textScale, strokeScale, idCounter and cursorPoint, so each pane sets
 * textScale before it is measured or drawn. Until setTextHeight has run, charHeight and the
 * derived pixel extents are zero.
 */
package GarteTro;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.TimeAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import contour.CalcParser;

import formula.FormulaGroup;
import formula.LayoutNode;

import zaltara.graphmaker.R;

public class Screen extends View {


    /**
     * Reused on every draw to hold the current pane's clip bounds in that pane's scrolled and
     * scaled coordinates; the answer is drawn last, so after onDraw it holds the answer pane's
     * bounds.
     */
    public RectF visibleRect = new RectF();


    /**
     * The paints, blink loop, both layouts and every animator listener are set up here; textSize
     * and cursorStrokeWidth are still 0, so the first layouts have zero metrics until
     * setTextHeight and a later relayout.
     */
    public Screen(Context context, AttributeSet attrs) {
        super(context, attrs);
        dividerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        dividerPaint.setStrokeWidth(getContext().getResources().getDimensionPixelSize(R.dimen.box_stroke));
        outlinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        outlinePaint.setStrokeWidth(getContext().getResources().getDimensionPixelSize(R.dimen.box_stroke) * 2);
        outlinePaint.setStyle(Paint.Style.STROKE);
        answerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // The answer starts dimmed to opacity, matching the collapsed state that inverseOpacity's
        // starting value describes.
        answerPaint.setAlpha(opacity);
        cursorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // cursorStrokeWidth is still 0 at this point; setTextHeight later writes the real value
        // into the same static.
        LayoutNode.strokeScale = cursorStrokeWidth;
        backgroundColor = getContext().getResources().getColor(R.color.transparent);
        // Starts the blink loop, which reposts itself every 500 ms until onDetachedFromWindow
        // removes it.
        handler.postDelayed(cursorBlinker, 500);
        padding = getContext().getResources().getDimension(R.dimen.screenPadding);
        innerPadding = padding * .6f;
        setBackgroundColor(backgroundColor);
        gestureDetector = new GestureDetector(getContext(), new GestureHandler());
        // With long press off, a held finger still reaches onSingleTapUp, which does its own 500
        // ms check.
        gestureDetector.setIsLongpressEnabled(false);
        scaleDetector = new ScaleGestureDetector(getContext(), new ScaleHandler());
        // Restarting the static counter gives the question tree ids from 0; the answer tree built
        // just below continues the same count.
        LayoutNode.idCounter = 0;
        questionLayout = new FormulaGroup(text, textPaint);
        questionLayout.forceMarker = true;
        layoutQuestion();
        answerLayout = new FormulaGroup(answerText, answerPaint);
        answerLayout.hideMarker = true;
        layoutAnswer();

        // All four scrollbar fades run 500 ms from the current alpha to the target set by the
        // fade* methods; each frame stores the alpha that onDraw gives to scrollbarPaint.
        questionHScrollbarAlphaAnimator.setDuration(500);
        questionHScrollbarAlphaAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                questionHScrollbarAlpha = (int) animation.getAnimatedValue();
                invalidate();
            }
        });

        questionVScrollbarAlphaAnimator.setDuration(500);
        questionVScrollbarAlphaAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                questionVScrollbarAlpha = (int) animation.getAnimatedValue();
                invalidate();
            }
        });

        answerVScrollbarAlphaAnimator.setDuration(500);
        answerVScrollbarAlphaAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                answerVScrollbarAlpha = (int) animation.getAnimatedValue();
                invalidate();
            }
        });

        answerHScrollbarAlphaAnimator.setDuration(500);
        answerHScrollbarAlphaAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                answerHScrollbarAlpha = (int) animation.getAnimatedValue();
                invalidate();
            }
        });

        // Animates the answer pane's height between answerBarBase and viewHeight - answerBarBase,
        // moving the divider (contentHeight) with it.
        answerGrowAnimator.setDuration(200);
        answerGrowAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                animatedBarHeight = (float) animation.getAnimatedValue();
                contentHeight = viewHeight - animatedBarHeight;
                answerBarHeight = animatedBarHeight;
                // inverseOpacity ramps from 0 to 255 - opacity; with opacity 55 and grown, at
                // fraction 0.5 it is 100, so the answer alpha is 155 and the question's 155,
                // ending at 255 and 55.
                inverseOpacity = (int)((255 - opacity) * animation.getAnimatedFraction());
                if (answerGrown) {
                    answerPaint.setAlpha(opacity + inverseOpacity);
                    textPaint.setAlpha(255 - inverseOpacity);
                }
                else {
                    answerPaint.setAlpha(255 - inverseOpacity);
                    textPaint.setAlpha(opacity + inverseOpacity);
                }
                // Both clips depend on contentHeight, so they are rebuilt each frame; this also
                // relayouts both panes and re-clamps their scrolls against the new heights.
                updateQuestionClip();
                updateAnswerClip();
            }
        });

        answerGrowAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // onDraw skips cursor-follow scrolling while answerGrowing is true, because
                // contentHeight is still moving.
                answerGrowing = false;
            }
        });

        // Each frame moves the touched pane by speed * deltaTime / 1000 along flingAngle, so
        // flingSpeed is in pixels per second and the pane travels in the finger's direction.
        flingAnimator.setTimeListener(new TimeAnimator.TimeListener() {
            @Override
            public void onTimeUpdate(TimeAnimator animation, long totalTime, long deltaTime) {
                float xCoordinate = (float) (0.001 * flingSpeed * deltaTime * Math.cos(flingAngle));
                float yCoordinate = (float) (0.001 * flingSpeed * deltaTime * Math.sin(flingAngle));
                if (touchedTopHalf) {
                    questionScrollX = clampQuestionScrollX(questionScrollX + xCoordinate);
                    questionScrollY = clampQuestionScrollY(questionScrollY + yCoordinate);
                }
                else {
                    answerScrollX = clampAnswerScrollX(answerScrollX + xCoordinate);
                    answerScrollY = clampAnswerScrollY(answerScrollY + yCoordinate);
                }
                // Speed drops by 2.5 per millisecond; a 4000 px/s fling scaled to 1200 in onFling
                // stops after about 480 ms.
                flingSpeed -= deltaTime * 2.5f;
                if (flingSpeed < 0) {
                    animation.cancel();
                }
                invalidate();
            }
        });

        zoomAnimator.setDuration(200);
        zoomAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                questionZoom = (float) animation.getAnimatedValue();
                invalidate();
            }
        });

        // answerScrollXAnimator and answerScrollYAnimator are driven by resetAnswerScroll, which
        // animates each offset back to 0.
        answerScrollXAnimator.setDuration(200);
        answerScrollXAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                answerScrollX = (float) animation.getAnimatedValue();
                invalidate();
            }
        });

        answerScrollYAnimator.setDuration(200);
        answerScrollYAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                answerScrollY = (float) animation.getAnimatedValue();
                invalidate();
            }
        });

        // Run by snapQuestionScrollYToTop; it writes questionScrollY without clamping, and its
        // target is 0.
        questionSnapAnimator.setDuration(200);
        questionSnapAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                questionScrollY = (float) animation.getAnimatedValue();
                invalidate();
            }
        });

        // The cursor-follow animators only use the animated fraction to move from the start scroll towards the cursor
        scrollXAnimator.setDuration(200);
        scrollXAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // The target offset puts the cursor's screen x, (cursorX - padding) * zoom +
                // padding + scroll, at (viewWidth - padding) / 2; with width 1000, padding 40,
                // cursor x 1500 and zoom 1 the target is 480 - 1460 - 40 = -1020 before clamping.
                // It is recomputed each frame from the current cursor point and zoom.
                questionScrollX = clampQuestionScrollX(scrollXStart + ((float) animation.getAnimatedFraction() * ((viewWidth - padding) * .5f - (LayoutNode.cursorPoint.x - padding) * questionZoom - padding - scrollXStart)));
                invalidate();
            }
        });

        scrollYBottomAnimator.setDuration(200);
        scrollYBottomAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // The target offset solves (cursorY - contentHeight/2) * zoom + contentHeight/2 +
                // scroll = contentHeight - innerPadding, the same limit that onDraw tests before
                // starting this animation.
                questionScrollY = clampQuestionScrollY(scrollYBottomStart + ((float) animation.getAnimatedFraction() * (contentHeight - (LayoutNode.cursorPoint.y - contentHeight * .5f) * questionZoom - .5f * contentHeight - innerPadding - scrollYBottomStart)));
                invalidate();
            }
        });

        scrollYTopAnimator.setDuration(200);
        scrollYTopAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // The target offset puts the point two charHeights above the cursor at
                // innerPadding from the pane top, the limit onDraw tests before starting this
                // animation.
                questionScrollY = clampQuestionScrollY(scrollYTopStart + ((float) animation.getAnimatedFraction() * (-0.5f * contentHeight - (LayoutNode.cursorPoint.y - 2 * charHeight - contentHeight * .5f) * questionZoom + innerPadding - scrollYTopStart)));
                invalidate();
            }
        });
    }


    public float getTextSize() {
        return textSize;
    }


    /**
     * Question source text; cursorPosition is an index into it, set to its length by setText.
     */
    public String text = "";
    public String answerText = "";
    /**
     * textSize drives the question layout and baseTextSize the answer layout; setTextHeight sets
     * both to the same value.
     */
    public float textSize;
    public float baseTextSize;
    public float cursorStrokeWidth;
    Handler handler = new Handler();
    CursorBlinker cursorBlinker = new CursorBlinker();
    float padding, innerPadding;
    /**
     * Pixel unit for the question: 0.75 of the height of "H" in textPaint, used to turn layout
     * baseline, ascent and descent into pixels.
     */
    float charHeight;
    float answerCharHeight;
    public int cursorPosition;
    /**
     * Height of the question pane and the y of the divider; the answer pane runs from here to
     * viewHeight.
     */
    public float contentHeight;
    /**
     * Height of whichever pane is the small one: the answer when collapsed, the question when
     * grown.
     */
    public float answerBarBase;
    public float answerBarHeight;
    /**
     * Current animated answer height, used as the start of the next grow animation so a reversal
     * begins where the divider is.
     */
    public float animatedBarHeight;
    public int viewWidth;
    float viewHeight;
    float questionWidth;
    float answerWidth;
    /**
     * Question baseline in pixels, added to the draw baseline in onDraw.
     */
    public float questionTop;
    public float answerOffset;
    /**
     * Canvas translation for each pane, held inside the clamp ranges after every touch event and
     * every relayout; horizontal offsets run from 0 to negative values.
     */
    float questionScrollX = 0;
    float questionScrollY = 0;
    float answerScrollX = 0;
    float answerScrollY = 0;
    RectF outlineRect;
    RectF questionClipRect = new RectF();
    RectF answerClipRect = new RectF();
    ValueAnimator scrollXAnimator = new ValueAnimator();
    ValueAnimator scrollYBottomAnimator = new ValueAnimator();
    ValueAnimator scrollYTopAnimator = new ValueAnimator();
    ValueAnimator answerGrowAnimator = new ValueAnimator();
    ValueAnimator answerScrollXAnimator = new ValueAnimator();
    ValueAnimator answerScrollYAnimator = new ValueAnimator();
    TimeAnimator flingAnimator = new TimeAnimator();
    float flingSpeed;
    float flingAngle;
    /**
     * True when the down event was above the divider; decides which pane drags and flings move.
     */
    boolean touchedTopHalf;
    float scrollXStart;
    float scrollYBottomStart;
    float scrollYTopStart;
    Rect textBounds = new Rect();
    /**
     * Set by setText and cleared at the end of the next onDraw, so the cursor-follow check runs
     * once per text change.
     */
    boolean textChanged = false;
    boolean answerGrown = false;
    boolean answerGrowing = false;
    /**
     * Starts at 255 - 55, the finished collapsed state, so the question is drawn at 255 and the
     * answer at 55.
     */
    int inverseOpacity = 200;
    /**
     * Pinch scale for the question pane only; the answer is drawn without scaling, and answerZoom
     * enters only its clamp and scrollbar sizing.
     */
    public float questionZoom = 1;
    float answerZoom = 1;
    ValueAnimator zoomAnimator = new ValueAnimator();
    Rect clipBoundsRect = new Rect();
    int questionHScrollbarAlpha = 0;
    int questionVScrollbarAlpha = 0;
    int answerVScrollbarAlpha = 0;
    int answerHScrollbarAlpha = 0;
    /**
     * Scratch values for scrollbar geometry, reused by both panes within a single onDraw.
     */
    float scrollbarStart;
    float scrollbarEnd;
    boolean questionHScrollbarShown = false;
    boolean questionVScrollbarShown = false;
    boolean answerHScrollbarShown = false;
    boolean answerVScrollbarShown = false;
    ValueAnimator questionHScrollbarAlphaAnimator = new ValueAnimator();
    ValueAnimator questionVScrollbarAlphaAnimator = new ValueAnimator();
    ValueAnimator answerVScrollbarAlphaAnimator = new ValueAnimator();
    ValueAnimator answerHScrollbarAlphaAnimator = new ValueAnimator();
    /**
     * Hold getAscent() and getDescent() times charHeight; the vertical clamp and scrollbar treat
     * the first as the extent above the pane's middle and the second as the extent below.
     */
    float questionRowsHeight, questionRowsWidth;
    float answerRowsHeight, answerRowsWidth;
    float scrollbarLength;
    float scrollbarMax;
    ValueAnimator questionSnapAnimator = new ValueAnimator();
    /**
     * Alpha of the dimmed pane and of the divider line.
     */
    int opacity = 55;
    boolean fadeCalculationEnabled = true;
    GestureDetector gestureDetector;
    ScaleGestureDetector scaleDetector;

    public int backgroundColor;

    public Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public Paint scrollbarPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public Paint dividerPaint;
    public Paint outlinePaint;
    public Paint answerPaint;
    public Paint cursorPaint;
    public int textColor;
    public int cursorColor;
    public int blinkColor;

    FormulaGroup questionLayout;
    FormulaGroup answerLayout;


    private void updateAnswerClip() {
        // The answer clip spans from half an innerPadding below the divider to half an
        // innerPadding above the bottom, widened by cursorStrokeWidth at both sides so strokes at
        // the edges stay visible.
        answerClipRect.set(padding - cursorStrokeWidth, contentHeight + innerPadding * .5f, viewWidth - padding + cursorStrokeWidth, viewHeight - innerPadding * .5f);
        layoutAnswer();
        invalidate();
    }

    private void layoutAnswer() {
        // FormulaGroup reads the static textScale while measuring, so it must be set to the
        // answer's size first; layoutQuestion sets the question's.
        LayoutNode.textScale = baseTextSize;
        // The width measure, measure and place run in this order on each relayout; answerWidth is
        // then used directly as a pixel width by the clamp, scrollbar and draw.
        answerWidth = answerLayout.measureWidth(1, false);
        answerLayout.measure();
        answerLayout.place(0, 0, 0);
        answerOffset = answerLayout.baseline * answerCharHeight;
        answerRowsHeight = answerLayout.getAscent() * answerCharHeight;
        answerRowsWidth = answerLayout.getDescent() * answerCharHeight;
        // The extents just changed, so the existing offsets are pulled back into the new ranges.
        answerScrollX = clampAnswerScrollX(answerScrollX);
        answerScrollY = clampAnswerScrollY(answerScrollY);
    }


    private void fadeAnswerVScrollbar() {
        // Fades run from the current alpha, so a show that reverses mid-fade continues from where
        // it is instead of jumping.
        int targetAlpha = answerVScrollbarShown ? 100 : 0;
        answerVScrollbarAlphaAnimator.cancel();
        answerVScrollbarAlphaAnimator.setIntValues(answerVScrollbarAlpha, targetAlpha);
        answerVScrollbarAlphaAnimator.start();
    }

    private void fadeAnswerHScrollbar() {
        int targetAlpha = answerHScrollbarShown ? 100 : 0;
        answerHScrollbarAlphaAnimator.cancel();
        answerHScrollbarAlphaAnimator.setIntValues(answerHScrollbarAlpha, targetAlpha);
        answerHScrollbarAlphaAnimator.start();
    }

    private void fadeQuestionVScrollbar() {
        int targetAlpha = questionVScrollbarShown ? 100 : 0;
        questionVScrollbarAlphaAnimator.cancel();
        questionVScrollbarAlphaAnimator.setIntValues(questionVScrollbarAlpha, targetAlpha);
        questionVScrollbarAlphaAnimator.start();
    }

    private void fadeQuestionHScrollbar() {
        int targetAlpha = questionHScrollbarShown ? 100 : 0;
        questionHScrollbarAlphaAnimator.cancel();
        questionHScrollbarAlphaAnimator.setIntValues(questionHScrollbarAlpha, targetAlpha);
        questionHScrollbarAlphaAnimator.start();
    }

    private void updateQuestionClip() {
        // The question clip runs from half an innerPadding below the top to half an innerPadding
        // above the divider, widened by cursorStrokeWidth at both sides.
        questionClipRect.set(padding - cursorStrokeWidth, innerPadding * .5f, viewWidth - padding + cursorStrokeWidth, contentHeight - innerPadding * .5f);
        layoutQuestion();
        invalidate();
    }

    private void layoutQuestion() {
        LayoutNode.textScale = textSize;
        questionWidth = questionLayout.measureWidth(1, false);
        questionLayout.measure();
        questionLayout.place(0, 0, 0);
        questionTop = questionLayout.baseline * charHeight;
        questionRowsHeight = questionLayout.getAscent() * charHeight;
        questionRowsWidth = questionLayout.getDescent() * charHeight;
        questionScrollX = clampQuestionScrollX(questionScrollX);
        questionScrollY = clampQuestionScrollY(questionScrollY);
    }


    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        viewWidth = w;
        viewHeight = h;
        outlineRect = new RectF(0, 0, viewWidth, viewHeight);
        if (answerGrown) {
            contentHeight = answerBarBase;
            answerBarHeight = h - answerBarBase;
        }
        else {
            answerBarHeight = answerBarBase;
            contentHeight = h - answerBarBase;
        }
        animatedBarHeight = answerBarHeight;
        updateQuestionClip();
        updateAnswerClip();
    }


    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stops the self-reposting blink loop once the view leaves the window.
        handler.removeCallbacks(cursorBlinker);
    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The non-short-circuit | makes the GestureDetector see every event even when the scale
        // detector consumes it.
        boolean result = scaleDetector.onTouchEvent(event) | gestureDetector.onTouchEvent(event);
        // onScroll and onScale write raw offsets, so all four are clamped here after each event.
        questionScrollX = clampQuestionScrollX(questionScrollX);
        questionScrollY = clampQuestionScrollY(questionScrollY);
        answerScrollX = clampAnswerScrollX(answerScrollX);
        answerScrollY = clampAnswerScrollY(answerScrollY);
        invalidate();
        return result;
    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Runs every frame and overrides the question alpha that the grow animator set; with
        // fading disabled the question stays fully opaque, and the answer alpha is untouched.
        if (fadeCalculationEnabled) {
            if (answerGrown) {
                textPaint.setAlpha(255 - inverseOpacity);
            }
            else {
                textPaint.setAlpha(opacity + inverseOpacity);
            }
        }
        else {
            textPaint.setAlpha(255);
        }

        // The show flag changes only on transitions, so the fade starts once rather than being
        // restarted on every frame.
        if (questionWidth > viewWidth - 2 * padding) {
            if (!questionHScrollbarShown) {
                questionHScrollbarShown = true;
                fadeQuestionHScrollbar();
            }
        }
        else if (questionHScrollbarShown) {
            questionHScrollbarShown = false;
            fadeQuestionHScrollbar();
        }

        // The thumb is proportional: width 1000, padding 50, question width 1800 and scroll -450
        // give start 250 and length 500, ending at 750, drawn along the top edge.
        scrollbarStart = -questionScrollX / questionWidth * viewWidth;
        scrollbarEnd = scrollbarStart + (viewWidth * (viewWidth - 2 * padding)) / questionWidth;
        scrollbarPaint.setAlpha(questionHScrollbarAlpha);
        canvas.drawRect(scrollbarStart, 0, scrollbarEnd, innerPadding * .5f, scrollbarPaint);

        // The vertical bar shows when the content above or below the middle goes past half the
        // pane less innerPadding.
        if (questionRowsHeight * questionZoom > contentHeight * 0.5f - innerPadding || questionRowsWidth * questionZoom > contentHeight * 0.5f - innerPadding) {
            if (!questionVScrollbarShown) {
                questionVScrollbarShown = true;
                fadeQuestionVScrollbar();
            }
        }
        else if (questionVScrollbarShown) {
            questionVScrollbarShown = false;
            fadeQuestionVScrollbar();
        }
        scrollbarLength = Math.max(questionRowsHeight * questionZoom, contentHeight * (0.5f) - 0.5f * innerPadding);
        scrollbarMax = Math.max(questionRowsWidth * questionZoom, contentHeight * (0.5f) - 0.5f * innerPadding);
        // Track length is the capped extents above plus below; with pane 800, innerPadding 20, 600
        // above, 390 below and scroll 0 the total is 990, the start 800 * 210 / 990 ≈ 170 and the
        // thumb length about 630.
        scrollbarStart = contentHeight * ((scrollbarLength - contentHeight * 0.5f + 0.5f * innerPadding - questionScrollY) / (scrollbarLength + scrollbarMax));
        scrollbarEnd = scrollbarStart + contentHeight * (contentHeight - innerPadding) / (scrollbarLength + scrollbarMax);
        scrollbarPaint.setAlpha(questionVScrollbarAlpha);
        canvas.drawRect(viewWidth - padding * 0.3f, scrollbarStart, viewWidth, scrollbarEnd, scrollbarPaint);

        canvas.drawLine(0, contentHeight, viewWidth, contentHeight, dividerPaint);

        canvas.save();
        canvas.clipRect(questionClipRect);
        canvas.translate(questionScrollX, questionScrollY);
        // Scaling about (padding, contentHeight/2) matches the transforms that hit-testing,
        // cursor-follow and onScale invert.
        canvas.scale(questionZoom, questionZoom, padding, contentHeight * 0.5f);
        LayoutNode.textScale = textSize;
        // Read after the transform, the clip bounds come back in layout coordinates, which is the
        // space FormulaGroup.draw receives them in.
        canvas.getClipBounds(clipBoundsRect);
        visibleRect.set(clipBoundsRect);
        // The baseline sits charHeight plus questionTop below the pane's middle.
        questionLayout.draw(padding, canvas, .5f * contentHeight + charHeight + questionTop, charHeight, clipBoundsRect.top, clipBoundsRect.bottom, visibleRect);
        // Drawn with cursorPaint, whose color the blinker toggles between cursor and background.
        questionLayout.drawSelection(cursorPosition, cursorPaint, canvas);
        canvas.restore();


        if (answerWidth > viewWidth - 2 * padding) {
            if (!answerHScrollbarShown) {
                answerHScrollbarShown = true;
                fadeAnswerHScrollbar();
            }
        }
        else if (answerHScrollbarShown) {
            answerHScrollbarShown = false;
            fadeAnswerHScrollbar();
        }

        scrollbarStart = -answerScrollX / answerWidth * viewWidth;
        scrollbarEnd = scrollbarStart + (viewWidth * (viewWidth - 2 * padding)) / answerWidth;
        scrollbarPaint.setAlpha(answerHScrollbarAlpha);
        // The answer's horizontal bar runs along the bottom edge, innerPadding * 0.4 thick.
        canvas.drawRect(scrollbarStart, viewHeight - innerPadding * 0.4f, scrollbarEnd, viewHeight, scrollbarPaint);

        if (answerRowsHeight * answerZoom > answerBarHeight * (0.5f) - 0.5f * innerPadding || answerRowsWidth * answerZoom > answerBarHeight * (0.5f) - 0.5f * innerPadding) {
            if (!answerVScrollbarShown) {
                answerVScrollbarShown = true;
                fadeAnswerVScrollbar();
            }
        }
        else if (answerVScrollbarShown) {
            answerVScrollbarShown = false;
            fadeAnswerVScrollbar();
        }
        scrollbarLength = Math.max(answerRowsHeight * answerZoom, answerBarHeight * (0.5f) - 0.5f * innerPadding);
        scrollbarMax = Math.max(answerRowsWidth * answerZoom, answerBarHeight * (0.5f) - 0.5f * innerPadding);
        // Same geometry as the question's vertical bar, measured in answerBarHeight and shifted
        // down by contentHeight into the answer pane.
        scrollbarStart = contentHeight + answerBarHeight * ((scrollbarLength - answerBarHeight * 0.5f + 0.5f * innerPadding - answerScrollY) / (scrollbarLength + scrollbarMax));
        scrollbarEnd = scrollbarStart + answerBarHeight * (answerBarHeight - innerPadding) / (scrollbarLength + scrollbarMax);
        scrollbarPaint.setAlpha(answerVScrollbarAlpha);
        canvas.drawRect(viewWidth - padding * 0.3f, scrollbarStart, viewWidth, scrollbarEnd, scrollbarPaint);

        canvas.save();
        canvas.clipRect(answerClipRect);
        canvas.translate(answerScrollX, answerScrollY);
        // The answer is only translated, not scaled, and is laid out at baseTextSize.
        LayoutNode.textScale = baseTextSize;
        canvas.getClipBounds(clipBoundsRect);
        visibleRect.set(clipBoundsRect);

        // A narrow answer is right-aligned
        if (answerWidth < viewWidth - 2 * padding) {
            // The left edge is chosen so the right edge lands at viewWidth - padding; width 1000,
            // padding 40 and answer 300 start the answer at 660.
            answerLayout.draw(viewWidth - padding - answerWidth, canvas, answerBarHeight * .5f + answerCharHeight + answerOffset + contentHeight, answerCharHeight, clipBoundsRect.top, clipBoundsRect.bottom, visibleRect);
        }
        else {
            answerLayout.draw(padding, canvas, answerBarHeight * .5f + answerCharHeight + answerOffset + contentHeight, answerCharHeight, clipBoundsRect.top, clipBoundsRect.bottom, visibleRect);
        }
        canvas.restore();

        // Keep the cursor visible after the text has changed
        if (textChanged && !answerGrowing) {
            // Tests whether the cursor's transformed screen x has left the band between padding
            // and viewWidth - padding; the cursor point is read after the question has been drawn
            // this frame.
            if ((LayoutNode.cursorPoint.x - padding) * questionZoom + padding + questionScrollX > viewWidth - padding || (LayoutNode.cursorPoint.x - padding) * questionZoom + padding + questionScrollX < padding) {
                animateQuestionScrollX();
            }
            if ((LayoutNode.cursorPoint.y - 0.5f * contentHeight) * questionZoom + 0.5f * contentHeight + questionScrollY > contentHeight - innerPadding) {
                animateQuestionScrollYToBottom();
            }
            // Tests the point two charHeights above the cursor, so the top of the cursor's line,
            // not only its base, is kept inside the pane.
            if ((LayoutNode.cursorPoint.y - 2 * charHeight - 0.5f * contentHeight) * questionZoom + 0.5f * contentHeight + questionScrollY < innerPadding) {
                animateQuestionScrollYToTop();
            }
        }

        // Cleared whether or not a scroll started, so the next frames do not keep chasing the
        // cursor.
        textChanged = false;

        // The outline is drawn last and unclipped, over both panes.
        canvas.drawRect(outlineRect, outlinePaint);
    }


    /**
     * Toggles the cursor between cursorColor and the background every 500 ms; any blinkColor other
     * than the background is treated as visible and turns to the background next.
     */
    public class CursorBlinker implements Runnable {
        @Override
        public void run() {
            if (blinkColor == backgroundColor) {
                blinkColor = cursorColor;
            }
            else {
                blinkColor = backgroundColor;
            }
            cursorPaint.setColor(blinkColor);
            handler.postDelayed(cursorBlinker, 500);
            invalidate();
        }
    }


    public void setFadeCalculation(boolean enabled) {
        fadeCalculationEnabled = enabled;
        invalidate();
    }


    class GestureHandler extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onDown(MotionEvent e) {
            // Compares against contentHeight, the divider, so the split moves as the answer grows.
            touchedTopHalf = e.getY() < contentHeight;
            flingAnimator.cancel();
            // Returning true is needed for the detector to go on to deliver scroll and fling
            // events; cancelling the fling lets a touch stop a moving pane.
            return true;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            flingSpeed = (float) Math.hypot(velocityX, velocityY);
            flingAngle = (float) Math.atan2(velocityY, velocityX);
            // Only 30% of the release velocity is kept as the fling's starting speed.
            flingSpeed *= .3f;
            flingAnimator.start();
            return true;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            if (touchedTopHalf) {
                // The distance is the previous position minus the current one, so subtracting
                // makes the content follow the finger; onTouchEvent clamps afterwards.
                questionScrollX -= distanceX;
                questionScrollY -= distanceY;
            }
            else {
                answerScrollX -= distanceX;
                answerScrollY -= distanceY;
            }
            return true;
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            // Presses held 500 ms or longer are ignored, since long press is disabled on the
            // detector.
            if (e.getEventTime() - e.getDownTime() < 500) {
                float x = e.getX();
                float y = e.getY();
                int p = -1;
                // A tap in a side margin while the question is scrolled fully to that side puts
                // the cursor at the start or end of the text.
                if (x < padding && questionScrollX == 0 || x > viewWidth - padding && questionScrollX == -questionWidth * questionZoom + viewWidth - 2 * padding) {
                    if (x < padding) {
                        p = 0;
                    }
                    else p = text.length();
                }
                else if (x > questionWidth * questionZoom + padding) {
                    p = text.length();
                }
                else {
                    if (x < padding) {
                        x = padding;
                    }

                    if (x > viewWidth - padding) {
                        x = viewWidth - innerPadding;
                    }

                    // Inverts the draw transform: x 500, scroll -200, padding 40 and zoom 2 give
                    // content x (500 + 200 - 40) / 2 + 40 = 370.
                    p = questionLayout.hitTest((x - questionScrollX - padding) / questionZoom + padding, (y - questionScrollY - 0.5f * contentHeight) / questionZoom + 0.5f * contentHeight);
                }
                // Any hit result outside 0..text.length() leaves the cursor unchanged and reports
                // the tap as unhandled.
                if (p > -1 && p <= text.length()) {
                    cursorPosition = p;
                    // The position steps back over a preceding character that
                    // CalcParser.isSpaceChar accepts, then forward when the character before the
                    // new position is one that CalcParser.isKeyboardSymbol accepts.
                    if (cursorPosition > 0 && CalcParser.isSpaceChar(text.charAt(cursorPosition - 1))) {
                        cursorPosition--;
                    }
                    if (cursorPosition > 0 && CalcParser.isKeyboardSymbol(text.charAt(cursorPosition - 1))) {
                        cursorPosition++;
                    }

                    if (screenListener != null) {
                        // The view's id is passed along so one listener can serve several screens.
                        screenListener.onCursorPositionChanged(cursorPosition, getId());
                    }
                    return true;
                }
            }
            return false;
        }

    }


    public ScreenListener screenListener;


    public void setScreenListener(ScreenListener screenListener) {
        this.screenListener = screenListener;
    }


    public void resetAnswerScroll() {
        // Only an offset that is not already 0 is animated back over 200 ms.
        if (answerScrollX != 0) {
            answerScrollXAnimator.cancel();
            answerScrollXAnimator.setFloatValues(answerScrollX, 0);
            answerScrollXAnimator.start();
        }
        if (answerScrollY != 0) {
            answerScrollYAnimator.cancel();
            answerScrollYAnimator.setFloatValues(answerScrollY, 0);
            answerScrollYAnimator.start();
        }
    }


    public void setAnswerGrow(boolean grow) {
        if (answerGrown != grow) {
            if (grow) {
                answerGrowing = true;
            }
            answerGrown = grow;
            // Grown, the answer takes everything but answerBarBase; collapsed, it takes exactly
            // answerBarBase.
            float target = grow ? viewHeight - answerBarBase : answerBarBase;
            answerGrowAnimator.cancel();
            // Starting from animatedBarHeight keeps a reversal mid-animation continuous.
            answerGrowAnimator.setFloatValues(animatedBarHeight, target);
            resetAnswerScroll();
            if (answerGrowing) {
                // The question is snapped to offset 0 only when the answer is growing, as the
                // question pane shrinks to answerBarBase.
                snapQuestionScrollYToTop();
            }
            answerGrowAnimator.start();
        }
    }


    public void setOutlineColor(int outlineColor) {
        outlinePaint.setColor(outlineColor);
    }


    public void setAnswerText(String answerText) {
        this.answerText = answerText;
        // The answer tree is rebuilt without resetting LayoutNode.idCounter, so its ids follow the
        // question's; the fling is then cancelled so it cannot carry on over the new content.
        answerLayout = new FormulaGroup(this.answerText, answerPaint);
        answerLayout.hideMarker = true;
        layoutAnswer();
        flingAnimator.cancel();
        invalidate();
    }


    public void setText(String text) {
        // Sets the flag read by the next onDraw, which scrolls the question so the cursor, now at
        // the end of the text, stays in view.
        textChanged = true;
        this.text = text;
        cursorPosition = text.length();
        LayoutNode.idCounter = 0;
        questionLayout = new FormulaGroup(this.text, textPaint);
        questionLayout.forceMarker = true;
        layoutQuestion();
        flingAnimator.cancel();
        invalidate();
    }


    public void setTextHeight(float height) {
        // Nothing is relaid out or invalidated here; the layouts keep their old metrics until
        // setText, setAnswerText or a size change calls layoutQuestion or layoutAnswer.
        textSize = height;
        baseTextSize = height;
        textPaint.setTextSize(height);
        textPaint.getTextBounds("H", 0, 1, textBounds);
        charHeight = textBounds.height() * 0.75f;
        // The cursor stroke is 8% of the text height, so a height of 60 gives 4.8 px; it also
        // widens both clip rectangles at their sides.
        cursorStrokeWidth = 0.08f * height;
        cursorPaint.setStrokeWidth(cursorStrokeWidth);
        LayoutNode.strokeScale = cursorStrokeWidth;
        answerPaint.setTextSize(baseTextSize);
        answerPaint.getTextBounds("H", 0, 1, textBounds);
        answerCharHeight = textBounds.height() * 0.75f;
    }


    public void setCursorPosition(int cursorPosition) {
        // Only stores the index: no redraw, no listener call.
        this.cursorPosition = cursorPosition;
    }


    public interface ScreenListener {
        public void onCursorPositionChanged(int newPos, int id);
    }


    private float clampQuestionScrollX(float scrollX) {
        float result = scrollX;
        // The range is [viewWidth - 2 * padding - questionWidth * zoom, 0], or exactly 0 when the
        // zoomed question fits; width 1000, padding 50 and zoomed width 1800 allow -900 to 0.
        if (questionWidth * questionZoom < viewWidth - 2 * padding) {
            result = 0;
        }
        else {
            if (scrollX > 0) {
                result = 0;
            }

            if (scrollX < -questionWidth * questionZoom + viewWidth - 2 * padding) {
                result = -questionWidth * questionZoom + viewWidth - 2 * padding;
            }
        }
        return result;
    }


    private float clampQuestionScrollY(float scrollY) {
        float result = scrollY;
        // The upper bound lets content above the middle scroll into view: pane 800, innerPadding
        // 20 and 600 above allow up to 10 + 600 - 400 = 210; the show threshold uses a full
        // innerPadding, the bound half of one.
        if (questionRowsHeight * questionZoom > contentHeight * .5f - innerPadding) {
            if (scrollY > questionRowsHeight * questionZoom - contentHeight * 0.5f + 0.5f * innerPadding) {
                result = innerPadding * .5f + (questionRowsHeight * questionZoom - contentHeight * 0.5f);
            }
        }
        else {
            if (scrollY > 0) {
                result = 0;
            }
        }

        // The lower bound mirrors the upper one for the content below the middle, and both limits
        // fall back to 0 when that side fits.
        if (questionRowsWidth * questionZoom > contentHeight * .5f - innerPadding) {
            if (result < -questionRowsWidth * questionZoom + contentHeight * 0.5f - 0.5f * innerPadding) {
                result = -questionRowsWidth * questionZoom + contentHeight * 0.5f - 0.5f * innerPadding;
            }
        }
        else {
            if (result < 0) {
                result = 0;
            }
        }

        return result;
    }


    private float clampAnswerScrollX(float scrollX) {
        float result = scrollX;
        // Same as the question's horizontal clamp, but without a zoom factor.
        if (answerWidth < viewWidth - 2 * padding) {
            result = 0;
        }
        else {
            if (scrollX > 0) {
                result = 0;
            }

            if (scrollX < -answerWidth + viewWidth - 2 * padding) {
                result = -answerWidth + viewWidth - 2 * padding;
            }
        }
        return result;
    }


    private float clampAnswerScrollY(float scrollY) {
        float result = scrollY;
        // Same as the question's vertical clamp, measured in answerBarHeight, with the show
        // threshold also using half an innerPadding.
        if (answerRowsHeight * answerZoom > answerBarHeight * .5f - innerPadding * .5f) {
            if (scrollY > answerRowsHeight * answerZoom - answerBarHeight * 0.5f + 0.5f * innerPadding) {
                result = innerPadding * .5f + (answerRowsHeight * answerZoom - answerBarHeight * 0.5f);
            }
        }
        else {
            if (scrollY > 0) {
                result = 0;
            }
        }

        if (answerRowsWidth * answerZoom > answerBarHeight * .5f - innerPadding * .5f) {
            if (result < -answerRowsWidth * answerZoom + answerBarHeight * 0.5f - 0.5f * innerPadding) {
                result = -answerRowsWidth * answerZoom + answerBarHeight * 0.5f - 0.5f * innerPadding;
            }
        }
        else {
            if (result < 0) {
                result = 0;
            }
        }

        return result;
    }


    public void setFont(Typeface typeface) {
        // Only the typefaces change; measured widths stay as they were until the next relayout.
        textPaint.setTypeface(typeface);
        answerPaint.setTypeface(typeface);
        invalidate();
    }


    public void setCursorColor(int cursorColor) {
        this.cursorColor = cursorColor;
        // cursorPaint is recolored only by the blinker's next tick.
        this.blinkColor = cursorColor;
        invalidate();
    }


    public void setTextColor(int textColor) {
        this.textColor = textColor;
        // Paint.setColor also replaces the alpha, so the pane alphas for the current state are
        // reapplied below.
        textPaint.setColor(textColor);
        answerPaint.setColor(textColor);
        scrollbarPaint.setColor(textColor);
        dividerPaint.setColor(textColor);
        dividerPaint.setAlpha(opacity);
        if (answerGrown) {
            answerPaint.setAlpha(opacity + inverseOpacity);
            textPaint.setAlpha(255 - inverseOpacity);
        }
        else {
            answerPaint.setAlpha(255 - inverseOpacity);
            textPaint.setAlpha(opacity + inverseOpacity);
        }
        invalidate();
    }


    public void setOpacity(int opacity){
        this.opacity = opacity;
        dividerPaint.setAlpha(opacity);
        // The alphas are reset to the end of a grow or collapse: with opacity 80, collapsed gives
        // the answer 80 and the question 255.
        inverseOpacity = 255 - opacity;
        if (answerGrown) {
            answerPaint.setAlpha(opacity + inverseOpacity);
            textPaint.setAlpha(255 - inverseOpacity);
        }
        else {
            answerPaint.setAlpha(255 - inverseOpacity);
            textPaint.setAlpha(opacity + inverseOpacity);
        }
        invalidate();
    }


    public class ScaleHandler implements ScaleGestureDetector.OnScaleGestureListener {

        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            float factor = detector.getScaleFactor();
            // The focus point is converted to layout coordinates with the old zoom, so the same
            // content point can be put back under the fingers after the zoom changes.
            float focusX = (detector.getFocusX() - questionScrollX - padding) / questionZoom;
            float focusY = (detector.getFocusY() - questionScrollY - 0.5f * contentHeight) / questionZoom + 0.5f * contentHeight;
            questionZoom = questionZoom * factor;
            // The zoom is capped so two charHeights fit in the pane minus twice the padding and
            // stay at least 8% of the pane; pane 600, padding 30 and charHeight 40 allow zoom from
            // 0.6 to 6.75.
            if (questionZoom * 2 * charHeight > contentHeight - 2 * padding) {
                questionZoom = (contentHeight - 2 * padding) / (2 * charHeight);
            }
            if (questionZoom * 2 * charHeight < contentHeight * .08f) {
                questionZoom = (contentHeight * .08f) / (2 * charHeight);
            }
            // Keep the focus point under the fingers
            questionScrollX = -(questionZoom * focusX + padding - detector.getFocusX());
            // The offsets are written unclamped here; onTouchEvent clamps them right after.
            questionScrollY = -((focusY - 0.5f * contentHeight) * questionZoom + 0.5f * contentHeight - detector.getFocusY());
            return true;
        }

        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector) {
            return true;
        }

        @Override
        public void onScaleEnd(ScaleGestureDetector detector) {
        }
    }


    public void animateQuestionScrollX() {
        // Saves the start offset for the update listener; the 1 to 2 values only give the animator
        // a range to run over.
        scrollXStart = questionScrollX;
        scrollXAnimator.cancel();
        scrollXAnimator.setFloatValues(1, 2);
        scrollXAnimator.start();
    }


    /**
     * This drives scrollYTopAnimator and saves into scrollYTopStart, the pair used when the cursor
     * top has gone above the question area.
     */
    public void animateQuestionScrollYToTop() {
        scrollYTopStart = questionScrollY;
        scrollYTopAnimator.cancel();
        scrollYTopAnimator.setFloatValues(1, 2);
        scrollYTopAnimator.start();
    }


    public void snapQuestionScrollYToTop() {
        // Animates questionScrollY to 0 over 200 ms, cancelling any snap already running.
        questionSnapAnimator.cancel();
        questionSnapAnimator.setFloatValues(questionScrollY, 0);
        questionSnapAnimator.start();
    }


    /**
     * This drives scrollYBottomAnimator and saves into scrollYBottomStart, the pair used when the cursor has
     * gone below the question area.
     */
    public void animateQuestionScrollYToBottom() {
        scrollYBottomStart = questionScrollY;
        scrollYBottomAnimator.cancel();
        scrollYBottomAnimator.setFloatValues(1, 2);
        scrollYBottomAnimator.start();
    }
}
