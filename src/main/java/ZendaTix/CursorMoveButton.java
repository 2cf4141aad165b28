package ZendaTix;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.TimeAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import zaltara.graphmaker.R;


// button used for moving the cursor; repeats clicks while held
public class CursorMoveButton extends View {

    // variables
    boolean pressed = false;
    boolean highlightAnimating = false;
    boolean rippleActive; // true while the ink ripple is drawn
    ValueAnimator fadeInAnimator = new ValueAnimator();
    ValueAnimator fadeOutAnimator = new ValueAnimator();
    ValueAnimator rippleAnimator = new ValueAnimator();
    ShapeDrawable backgroundDrawable = new ShapeDrawable(new OvalShape());
    /**
     * Reset and rebuilt on every size or type change, so rotations never add up.
     */
    Matrix transformMatrix = new Matrix(); // used to change triangle rotation
    /**
     * Measures how long the finger has been held; it runs only between ACTION_DOWN and ACTION_UP
     * or ACTION_CANCEL.
     */
    TimeAnimator holdTimer = new TimeAnimator();
    /**
     * Hold time, in TimeAnimator total-time milliseconds, of the last repeated click; reset to 0
     * on each press.
     */
    long lastClickTime = 0; // last time click happened
    /**
     * While false, touches are ignored and the button is drawn at reduced alpha without highlight
     * or ripple.
     */
    boolean active = false; // true = enabled / false = disabled (greyed out)
    int activeColor = Color.RED; // background color while active
    int inactiveColor = Color.WHITE; // background color while inactive
    int width, height;
    /**
     * Selects the arrow rotation: 0 to 3, and any other value leaves the arrow pointing up.
     */
    int type;
    float rippleRadius;
    Paint fillPaint;
    Paint trianglePaint;
    Paint highlightPaint;
    Paint ripplePaint;
    Path trianglePath; // used for drawing triangle in middle of button

    public CursorMoveButton(Context context, AttributeSet attrs) {
        super(context, attrs);

        // get attributes
        TypedArray ta = context.getTheme().obtainStyledAttributes(attrs, R.styleable.CursorMoveButton, 0, 0);
        try {
            // Index 0 of R.styleable.CursorMoveButton; defaults to 0 when the attribute is absent.
            type = ta.getInt(0, 0);
        } finally {
            // The TypedArray must be recycled even if reading it throws.
            ta.recycle();
        }

        // create center fill paint
        fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        fillPaint.setStyle(Paint.Style.FILL);

        // create triangle paint
        trianglePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        trianglePaint.setStyle(Paint.Style.FILL);

        // create highlight paint
        highlightPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        highlightPaint.setStyle(Paint.Style.FILL);
        highlightPaint.setColor(getResources().getColor(R.color.transparentselect));
        // Starts transparent; the fade animators move it between 0 and 63.
        highlightPaint.setAlpha(0);

        // create ripple paint
        ripplePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        ripplePaint.setStyle(Paint.Style.FILL);
        ripplePaint.setColor(getResources().getColor(R.color.transparentselect));
        // 126 is twice the highlight peak of 63, so the fade-out can drive both paints from one
        // value.
        ripplePaint.setAlpha(126);

        // create triangle path
        trianglePath = new Path();

        // create fadeIn animator
        fadeInAnimator.setDuration(100);
        fadeInAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                highlightPaint.setAlpha((int) valueAnimator.getAnimatedValue());
                invalidate();
            }
        });
        // When the fade-in ends, the press state chooses between a quick fade-out and the ripple.
        fadeInAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // check if button still pressed
                if (!pressed) {
                    // if not, fade out highlight
                    fadeOutHighlight(100);
                }
                // if yes, start ripple
                else {
                    startRipple();
                }
            }
        });

        // create ripple animator
        rippleAnimator.setDuration(400);
        rippleAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                rippleRadius = (float) valueAnimator.getAnimatedValue();
                invalidate();
            }
        });
        // A release during the ripple waits until here to start the 200 ms fade-out.
        rippleAnimator.addListener(new AnimatorListenerAdapter() {

            @Override
            public void onAnimationEnd(Animator animation) {
                // check if finger has let go of button
                if (!pressed) {
                    fadeOutHighlight(200);
                }
            }
        });

        // create fadeOutAnimator
        fadeOutAnimator.setDuration(100);
        fadeOutAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                highlightPaint.setAlpha((int) valueAnimator.getAnimatedValue());
                // Ripple alpha follows twice the highlight value, so 63 to 0 takes the ripple from
                // 126 to 0.
                ripplePaint.setAlpha((int) valueAnimator.getAnimatedValue() * 2);
                invalidate();
            }
        });
        fadeOutAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                highlightAnimating = false;
                rippleActive = false;
                // Restores the ripple alpha for the next press.
                ripplePaint.setAlpha(126);
                invalidate();
            }
        });

        // create holdTimer
        holdTimer.setTimeListener(new TimeAnimator.TimeListener() {
            @Override
            public void onTimeUpdate(TimeAnimator animation, long totalTime, long deltaTime) {
                // Repeats start after 500 ms of holding and then come at most once per frame after
                // 100 ms gaps. For example, at 60 fps clicks fire near 517 ms, 633 ms and so on.
                // lastClickTime starts at 0, so only the 500 ms test delays the first repeat.
                if (totalTime - lastClickTime > 100 && totalTime > 500) {
                    // The click from ACTION_DOWN is separate, so a hold of under 500 ms produces
                    // exactly one click.
                    callOnClick();
                    lastClickTime = totalTime;
                }
            }
        });
    }

    // sets up and then plays fadeOutAnimation
    public void fadeOutHighlight (long duration) {
        fadeOutAnimator.setDuration(duration);
        fadeOutAnimator.setIntValues(63, 0);
        fadeOutAnimator.start();
        highlightAnimating = true;
    }

    // enables rippleActive and sets startRadius; starts rippleAnimator
    public void startRipple () {
        // Grows the ripple to half the width; for example, a 96 px button gives radius 48.
        rippleAnimator.setFloatValues(0f, (float) width / 2);
        rippleAnimator.start();
        rippleActive = true;
    }

    // sets up and plays fadeInanimation
    public void fadeInHighlight () {
        fadeOutAnimator.cancel();
        // 63 out of 255 gives a highlight of about one quarter opacity.
        fadeInAnimator.setIntValues(0, 63);
        fadeInAnimator.start();
        highlightAnimating = true;
    }

    // when redrawn
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Inactive buttons skip the highlight and ripple even if animation flags are still set.
        if (active) {
            // draw fill circle
            canvas.drawCircle((float) width / 2, (float) height / 2, ((float) width / 2), fillPaint);

            // draw triangle
            canvas.drawPath(trianglePath, trianglePaint);

            if (pressed || highlightAnimating) {
                // draw highlight circle
                canvas.drawCircle((float) width / 2, (float) height / 2, ((float) width / 2), highlightPaint);
            }
            if (rippleActive) {
                // draw ink ripple
                canvas.drawCircle((float) width / 2, (float) height / 2, rippleRadius, ripplePaint);
            }
        } else {
            // disabled will render button a bit lighter
            trianglePaint.setAlpha(123);
            fillPaint.setAlpha(123);

            // draw button a bit lighter
            canvas.drawCircle((float) width / 2, (float) height / 2, ((float) width / 2), fillPaint);
            canvas.drawPath(trianglePath, trianglePaint);

            trianglePaint.setAlpha(255);
            fillPaint.setAlpha(255);
        }
    }

    // when size changed
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        // set variables
        width = w;
        height = h;

        // create triangle
        trianglePath.rewind();
        // Up-pointing triangle spanning 25% to 75% of the width and 25% to 65% of the height; for
        // a 100 px square the points are (25,65), (50,25) and (75,65).
        trianglePath.moveTo(width * .25f, height * .65f);
        trianglePath.lineTo(width * .50f, height * .25f);
        trianglePath.lineTo(width * .75f, height * .65f);
        trianglePath.close();

        // Cleared first because postRotate adds to whatever the matrix already holds.
        transformMatrix.reset();
        // check type
        switch (type) {
            default:
                break;
            // Rotations are about the view center, so the arrow stays centered in the circle.
            case 0: {
                transformMatrix.postRotate(270, width * .5f, height * .5f);
                break;
            }
            case 1: {

                transformMatrix.postRotate(90, width * .5f, height * .5f);
                break;
            }
            case 2: {
                transformMatrix.postRotate(0, width * .5f, height * .5f);
                break;
            }
            case 3: {
                transformMatrix.postRotate(180, width * .5f, height * .5f);
                break;
            }
        }
        // Bakes the rotation into the path points, which is why the path is rebuilt from scratch
        // each time.
        trianglePath.transform(transformMatrix);
    }

    // when button is touched
    @Override
    public boolean onTouchEvent (MotionEvent event) {

        // While inactive every event is still consumed by the return below but nothing happens.
        if (active) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN: {

                    // set pressed to true and start fading in highlight
                    pressed = true;
                    invalidate();
                    fadeInHighlight();

                    // clear lastClickTime & start holdTimer
                    lastClickTime = 0;
                    holdTimer.start();

                    // fire onClick
                    callOnClick();
                   break;
                }
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    // The check stops a second up or cancel event from starting a duplicate
                    // fade-out.
                    if (pressed) {
                        // set pressed to false and fade out highlight
                        pressed = false;
                        invalidate();
                        // check if animators are already running
                        if (!fadeInAnimator.isRunning() && !rippleAnimator.isRunning()) {
                            if (!rippleActive) {
                                fadeOutHighlight(100);
                            } else {
                                fadeOutHighlight(300);
                            }
                        }
                    }

                    // stop holdTimer
                    holdTimer.cancel();
                    break;
                default:

                    break;
            }
        }

        // Always consumes the event, so the base View never sees it and clicks come only from
        // callOnClick.
        return true;
    }

    // called from code to toggle enable / disable
    public void setActive (boolean active) {
        // Flips the background oval between the active and inactive colors.
        this.active = active;
        if (active) {
            backgroundDrawable.getPaint().setColor(activeColor);
        } else {
            backgroundDrawable.getPaint().setColor(inactiveColor);
            // stop any hold in progress, since touches are ignored while inactive
            holdTimer.cancel();
            pressed = false;
        }
        setBackground(backgroundDrawable);
        invalidate();
    }

    // called from code to change fill color of button
    public void setColor (int color) {
        // Stored so setActive can restore it later; the background changes now only while active.
        activeColor = color;
        fillPaint.setColor(color);
        if (active) {
            backgroundDrawable.getPaint().setColor(activeColor);
            setBackground(backgroundDrawable);
        }
        invalidate();
    }

    // called from code to change background color used while inactive
    public void setGraphColor (int color) {
        // Stored for setActive; the background changes now only while inactive. This method does
        // not call invalidate.
        inactiveColor = color;
        if (!active) {
            backgroundDrawable.getPaint().setColor(inactiveColor);
            setBackground(backgroundDrawable);
        }
    }

    // called from code to change color of arrow
    public void setTriangleColor (int color) {
        trianglePaint.setColor(color);
        invalidate();
    }

    // called from code to change type
    public void setType (int type) {
        // Rebuilds the arrow from the current width and height, which are 0 before the first
        // layout; onSizeChanged then rebuilds it again. This switch maps 0 to 270 degrees and 1 to
        // 90, as onSizeChanged does.
        this.type = type;

        trianglePath.rewind();
        trianglePath.moveTo(width * .25f, height * .65f);
        trianglePath.lineTo(width * .50f, height * .25f);
        trianglePath.lineTo(width * .75f, height * .65f);
        trianglePath.close();

        // Cleared so the new rotation replaces the old one instead of adding to it.
        transformMatrix.reset();
        // check type
        switch (type) {
            default:
                break;
            case 0: {

                transformMatrix.postRotate(270, width * .5f, height * .5f);
                break;
            }
            case 1: {
                transformMatrix.postRotate(90, width * .5f, height * .5f);
                break;
            }
            case 2: {

                transformMatrix.postRotate(0, width * .5f, height * .5f);
                break;
            }
            case 3: {
                transformMatrix.postRotate(180, width * .5f, height * .5f);
                break;
            }
        }
        trianglePath.transform(transformMatrix);

        // redraw view
        invalidate();
    }
}
