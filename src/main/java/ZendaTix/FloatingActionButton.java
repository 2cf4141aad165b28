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


// round action button with icon and touch ripple
public class FloatingActionButton extends View {

    // variables
    boolean pressed = false;
    boolean highlightAnimating = false;
    boolean rippleActive;
    ValueAnimator fadeInAnimator = new ValueAnimator();
    ValueAnimator fadeOutAnimator = new ValueAnimator();
    ValueAnimator rippleAnimator = new ValueAnimator();
    /**
     * Oval background in the fill color, set through setColor.
     */
    ShapeDrawable backgroundDrawable = new ShapeDrawable(new OvalShape());
    int width, height;
    Paint fillPaint;
    Paint highlightPaint;
    Paint ripplePaint;
    Drawable icon;
    float rippleRadius;

    public FloatingActionButton(Context context, AttributeSet attrs) {
        super(context, attrs);

        // get attributes
        TypedArray ta = context.getTheme().obtainStyledAttributes(attrs, R.styleable.FloatingActionButton, 0, 0);
        try {
            // Index 0 of R.styleable.FloatingActionButton; the icon stays null and is not drawn if the
            // attribute is absent.
            icon = ta.getDrawable(0);
        } finally {
            // The TypedArray must be recycled even if reading it throws.
            ta.recycle();
        }

        // create center fill paint
        fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        fillPaint.setStyle(Paint.Style.FILL);

        // create highlight paint
        highlightPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        highlightPaint.setStyle(Paint.Style.FILL);
        highlightPaint.setColor(getResources().getColor(R.color.transparentselect));
        // Starts transparent; the fades move it between 0 and 63.
        highlightPaint.setAlpha(0);

        // create ripple paint
        ripplePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        ripplePaint.setStyle(Paint.Style.FILL);
        ripplePaint.setColor(getResources().getColor(R.color.transparentselect));
        // 126 is twice the highlight peak, so the fade-out can scale both paints from one value.
        ripplePaint.setAlpha(126);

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
                // Ripple alpha is twice the highlight value, from 126 down to 0.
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
    }

    // sets up and then plays fadeOutAnimation
    public void fadeOutHighlight (long duration) {
        fadeOutAnimator.setDuration(duration);
        // Always fades from the full level of 63.
        fadeOutAnimator.setIntValues(63, 0);
        fadeOutAnimator.start();
        highlightAnimating = true;
    }

    // make view invisible
    public void hide () {
        // GONE also frees the view's layout space, unlike INVISIBLE.
        setVisibility(View.GONE);
    }

    // make view visible
    public void show () {
        setVisibility(View.VISIBLE);
    }

    // enables rippleActive and sets startRadius; starts rippleAnimator
    public void startRipple () {
        // Target radius is half the width; for a 56 px button the ripple grows to 28 px.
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

        // draw center fill circle
        canvas.drawCircle((float) width / 2, (float) height / 2, ((float) width / 2), fillPaint);

        // draw icon
        if (icon != null) {
            icon.draw(canvas);
        }

        // Drawn after the icon so the feedback tints the icon too.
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
            // Icon fills the middle 70% of each side; for a 100 px view its bounds are 15 to 85.
            icon.setBounds(Math.round((float) w * .15f), Math.round((float) h * .15f), Math.round((float) width * .85f), Math.round((float) h * .85f));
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

                // Guards against a second fade-out after a move outside the view has already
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
                break;
            default:

                break;
        }

        // Passes the event on so the base View handles clicks and returns whether it consumed the
        // event.
        return super.onTouchEvent(event);
    }

    // called from code to change fill color of button
    public void setColor (int color) {
        fillPaint.setColor(color);
        backgroundDrawable.getPaint().setColor(color);
        setBackground(backgroundDrawable);
        invalidate();
    }

    // called from code to change icon
    public void setImageBitmap (Bitmap icon) {
        this.icon = new BitmapDrawable(getResources(), icon);
        // Uses the last measured size; before the first layout the bounds are empty until this is
        // called again.
        this.icon.setBounds(Math.round((float) width * .15f), Math.round((float) height * .15f), Math.round((float) width * .85f), Math.round((float) height * .85f));

        invalidate();
    }
}
