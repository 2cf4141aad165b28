/*
 * Draws one filled triangle across the whole view, pointing up, down, right or left, and reports a
 * tap on it. onSizeChanged rebuilds all four triangle paths from the current size. onDraw picks
 * one of them by the direction code and fills it, adding a translucent rectangle over the view
 * while it is pressed. onTouchEvent keeps the pressed flag, and a release that is still pressed
 * plays a tick and passes the direction to the listener.
 */
package BridaLio;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import app.math.ClickFeedback;


import contour.CalcParser;

import zaltara.graphmaker.R;

public class ArrowView extends View {

    /**
     * direction codes run 0 to 3 for up, down, right and left, matching the switch in onDraw.
     */
    int direction = 0, arrowColor;
    float arrowWidth;
    Paint fillPaint, highlightPaint;
    Path upPath = new Path(), downPath = new Path(), rightPath = new Path(), leftPath = new Path(), activePath = new Path();
    ArrowListener arrowListener;
    boolean pressed = false;
    Rect bounds = new Rect();
    long downTime;

    public ArrowView(Context context, AttributeSet attrs){
        super(context, attrs);
        TypedArray typedAttrs = context.getTheme().obtainStyledAttributes(attrs, R.styleable.ArrowView,0,0);
        // Attribute indices 0, 1 and 2 are positions in R.styleable.ArrowView, so
        // reordering that array changes which attribute feeds which field.
        try{direction = typedAttrs.getInt(2, direction);
            arrowColor = typedAttrs.getColor(0, 0xffffffff);
            arrowWidth = typedAttrs.getDimension(1, 1);
        }
        finally {typedAttrs.recycle();}

        fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setColor(arrowColor);
        fillPaint.setStrokeWidth(arrowWidth);

        highlightPaint = new Paint();
        highlightPaint.setStyle(Paint.Style.FILL);
        highlightPaint.setColor(getResources().getColor(R.color.transparentselect));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // A direction outside 0 to 3, such as a negative value given to setDirection, leaves
        // activePath at whatever it last held, which starts as an empty Path.
        switch (direction){
            case 0:
                activePath = upPath;
                break;
            case 1:
                activePath = downPath;
                break;
            case 2:
                activePath = rightPath;
                break;
            case 3:
                activePath = leftPath;
                break;
        }

        canvas.drawPath(activePath, fillPaint);

        if (pressed) canvas.drawRect(bounds, highlightPaint);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Each triangle fills the full view box; for w=100, h=60 the up path runs (0,60), (50,0),
        // (100,60). The right and left paths are not closed explicitly, but a filled path is
        // closed implicitly when drawn.
        float halfHeight = h*.5f, halfWidth = w*.5f;
        upPath.rewind();
        upPath.moveTo(0, h);
        upPath.lineTo(halfWidth, 0);
        upPath.lineTo(w, h);
        upPath.close();
        downPath.rewind();
        downPath.moveTo(0, 0);
        downPath.lineTo(halfWidth, h);
        downPath.lineTo(w, 0);
        downPath.close();

        rightPath.rewind();
        rightPath.moveTo(0, 0);
        rightPath.lineTo(w, halfHeight);
        rightPath.lineTo(0, h);

        leftPath.rewind();
        leftPath.moveTo(w, 0);
        leftPath.lineTo(0, halfHeight);
        leftPath.lineTo(w, h);

        // bounds is the full-view rectangle that onDraw paints over the arrow while pressed.
        bounds.set(0, 0, w, h);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();
        switch (action){
            case MotionEvent.ACTION_DOWN:
                downTime = System.currentTimeMillis();
                pressed = true;
                break;
            case MotionEvent.ACTION_MOVE:
                // A move inside the view keeps the press; once the finger leaves, it falls through
                // to the cancel case, so the later ACTION_UP will not fire the listener.
                if (!CalcParser.isOutsideView(this, event)) return true;
            case MotionEvent.ACTION_CANCEL:
                pressed = false;
                break;
            case MotionEvent.ACTION_UP:
                // pressed is false here if the finger slid out or the gesture was cancelled, so
                // only a release that is still pressed counts as a choice.
                if (pressed){
                    ClickFeedback.playKeyTickSound();
                    if (arrowListener != null) arrowListener.onDirectionChosen(direction);
                    invalidate();
                }
                pressed = false;
                return true;
            default:
                // Other actions are consumed without redrawing.
                return true;
        }

        // Reached after down, a move out of the view, or cancel, so the highlight appears or
        // disappears.
        invalidate();
        return true;
    }

    public void setArrowColor(int color){
        arrowColor = color;
        fillPaint.setColor(color);
        invalidate();
    }

    public void setArrowListener(ArrowListener listener){
        arrowListener = listener;
    }

    @SuppressWarnings("SameParameterValue")
    public void setArrowWidth(float width){
        arrowWidth = width;
        fillPaint.setStrokeWidth(width);
        invalidate();
    }

    public void setDirection(int newDirection){
        // The value is clamped only from above: 7 becomes 3 (left), while a negative value is
        // kept.
        direction = newDirection > 3 ? 3 : newDirection;
        invalidate();
    }

    public interface ArrowListener{
        void onDirectionChosen(int direction);
    }
}
