package ZendaTix;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import contour.CalcParser;

import zaltara.graphmaker.R;


// round button with border, icon and touch ripple
public class AreaSelectorButton extends View {

    // variables
    boolean pressed = false;
    /**
     * True from the start of any fade until the fade-out ends, so the highlight keeps being drawn
     * after the finger lifts.
     */
    boolean highlightAnimating = false;
    boolean rippleActive; // true while the ink ripple is drawn
    ValueAnimator fadeInAnimator = new ValueAnimator();
    ValueAnimator fadeOutAnimator = new ValueAnimator();
    ValueAnimator rippleAnimator = new ValueAnimator();
    /**
     * Oval drawn as the view background in the border color, behind whatever onDraw paints.
     */
    ShapeDrawable backgroundDrawable = new ShapeDrawable(new OvalShape());
    int width, height;
    Paint fillPaint;
    Paint borderPaint;
    Paint highlightPaint;
    Paint ripplePaint;
    Drawable icon;
    /**
     * Current ripple radius, animated from 0 to half the width.
     */
    float rippleRadius;

    public AreaSelectorButton(Context context, AttributeSet attrs) {
        super(context, attrs);

        // get attributes
        TypedArray ta = context.getTheme().obtainStyledAttributes(attrs, R.styleable.AreaSelectorButton, 0, 0);
        try {
            // Index 0 is the first attribute of R.styleable.AreaSelectorButton; if the attribute is
            // absent the icon stays null and is not drawn.
            icon = ta.getDrawable(0);
        } finally {
            // The TypedArray must be recycled even if reading it throws.
            ta.recycle();
        }

        // create center fill paint
        fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        fillPaint.setStyle(Paint.Style.FILL);

        // create border paint
        borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        borderPaint.setStyle(Paint.Style.FILL);

        // create highlight paint
        highlightPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        highlightPaint.setStyle(Paint.Style.FILL);
        highlightPaint.setColor(getResources().getColor(R.color.transparentselect));
        // Starts fully transparent; the fade animators raise it to 63 and bring it back to 0.
        highlightPaint.setAlpha(0);

        // create ripple paint
        ripplePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        ripplePaint.setStyle(Paint.Style.FILL);
        ripplePaint.setColor(getResources().getColor(R.color.transparentselect));
        // 126 is twice the highlight peak of 63, so the fade-out can scale both paints from one
        // animated value.
        ripplePaint.setAlpha(126);

        // create fadeIn animator
        fadeInAnimator.setDuration(100);
        fadeInAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                // The animated value is an Integer because setIntValues is always called before
                // start.
                highlightPaint.setAlpha((int) valueAnimator.getAnimatedValue());
                invalidate();
            }
        });
        // When the fade-in ends, the press state chooses the next step: a quick fade-out if the
        // finger already lifted, otherwise the ripple.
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
        // A release during the ripple waits until here; the 200 ms fade-out then starts from the
        // ripple's full size.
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
                // Fades ripple alpha from 126 to 0 alongside the highlight's 63 to 0; for example,
                // a highlight value of 30 gives a ripple alpha of 60.
                ripplePaint.setAlpha((int) valueAnimator.getAnimatedValue() * 2);
                invalidate();
            }
        });
        fadeOutAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Clears all feedback state and restores the ripple alpha so the next press starts
                // from 126 again.
                highlightAnimating = false;
                rippleActive = false;
                ripplePaint.setAlpha(126);
                invalidate();
            }
        });
    }

    // sets up and then plays fadeOutAnimation
    public void fadeOutHighlight (long duration) {
        fadeOutAnimator.setDuration(duration);
        // Always fades from the full highlight level of 63, whatever alpha the highlight had when
        // called.
        fadeOutAnimator.setIntValues(63, 0);
        fadeOutAnimator.start();
        highlightAnimating = true;
    }

    // enables rippleActive and sets startRadius; starts rippleAnimator
    public void startRipple () {
        // Target radius is half the width; for a 120 px wide button the ripple grows from 0 to 60
        // px.
        rippleAnimator.setFloatValues(0f, (float) width / 2);
        rippleAnimator.start();
        // Set after start so onDraw, which runs on a later frame, sees the ripple as active.
        rippleActive = true;
    }

    // sets up and plays fadeInanimation
    public void fadeInHighlight () {
        fadeOutAnimator.cancel();
        // 63 out of 255 gives a highlight of about one quarter opacity over the button.
        fadeInAnimator.setIntValues(0, 63);
        fadeInAnimator.start();
        highlightAnimating = true;
    }

    // when redrawn
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // draw border circle
        canvas.drawCircle((float) width / 2, (float) height / 2, ((float) width / 2), borderPaint);

        // draw center fill circle
        canvas.drawCircle((float) width / 2, (float) height / 2, ((float) width * .95f / 2), fillPaint);

        // draw icon
        if (icon != null) {
            icon.draw(canvas);
        }

        // Drawn after the icon so the highlight and ripple tint the icon as well.
        if (pressed || highlightAnimating) {
            // draw highlight circle
            canvas.drawCircle((float) width / 2, (float) height / 2, ((float) width / 2), highlightPaint);
        }
        if (rippleActive) {
            // draw ink ripple
            canvas.drawCircle((float) width / 2, (float) height / 2, rippleRadius, ripplePaint);
        }
    }

    // when size changed
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        // set variables
        width = w;
        height = h;

        // set icon
        if (icon != null) {
            // Icon fills the middle 60% of each side; for a 100 px view its bounds are 20 to 80.
            icon.setBounds(Math.round((float) w * .20f), Math.round((float) h * .20f), Math.round((float) width * .80f), Math.round((float) h * .80f));
        }
    }

    // when button is touched
    @Override
    public boolean onTouchEvent (MotionEvent event) {

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: {

                // set pressed to true and start fading in highlight
                pressed = true;
                invalidate();
                fadeInHighlight();
                break;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:

                // Guards against a second fade-out when a move outside the view has already
                // cleared pressed.
                if (pressed) {

                    // set pressed to false and fade out highlight
                    pressed = false;
                    invalidate();
                    // check if animators are already running
                    if (!fadeInAnimator.isRunning() && !rippleAnimator.isRunning()) {
                        if (!rippleActive) {
                            fadeOutHighlight(100);
                        } else {
                            // Longer fade when a ripple is showing.
                            fadeOutHighlight(300);
                        }
                    }
                }

                break;
            case MotionEvent.ACTION_MOVE:

                // check if finger has moved out view
                if (pressed && CalcParser.isOutsideView(this, event)) {
                    // set pressed to false and start fading out highlight
                    pressed = false;
                    invalidate();
                    // check if already running animations
                    if (!fadeInAnimator.isRunning() && !rippleAnimator.isRunning()) {
                        if (!rippleActive) {
                            fadeOutHighlight(100);
                        } else {
                            // fade out more slowly if ripple is active
                            fadeOutHighlight(300);
                        }
                    }
                }
        }

        // Passes the event on so the base View handles clicks and returns whether it consumed the
        // event.
        return super.onTouchEvent(event);
    }

    // called from code to change border color of button
    public void setBorderColor (int color) {
        borderPaint.setColor(color);
        backgroundDrawable.getPaint().setColor(color);
        // Reapplied so the view uses the recolored oval as its background.
        setBackground(backgroundDrawable);
        invalidate();
    }

    // called from code to change fill color of button
    public void setColor (int color) {
        fillPaint.setColor(color);
        invalidate();
    }

    // called from code to change icon
    public void setIcon (Bitmap icon) {
        this.icon = new BitmapDrawable(getResources(), icon);
        // Uses the last size from onSizeChanged; before the first layout width and height are 0,
        // so the icon gets empty bounds until this is called again.
        this.icon.setBounds(Math.round((float) width * .20f), Math.round((float) height * .20f), Math.round((float) width * .80f), Math.round((float) height * .80f));

        invalidate();
    }
}
