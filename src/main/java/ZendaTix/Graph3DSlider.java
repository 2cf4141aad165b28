/*
 * Shows a numeric range [min, max] as a horizontal ruler of tick lines and value labels, and lets
 * the user pan it by dragging or flinging and zoom it by pinching. Every change to min and max
 * goes through updateTicks, which rebuilds the normalized tick and label arrays that onDraw and
 * drawAxes then read, so one of setRange or updateTicks must run before the first draw.
 * onTouchEvent feeds each event to the scale detector first and then to the gesture detector, and
 * FlingRunnable keeps a fling moving in steps posted on a Handler. After each step the range is
 * reported to OnRangeChangeListener, with the last argument false once the movement has ended.
 * drawAxes paints the same ruler into a 300-pixel column of another canvas, at a place chosen by
 * sliderKind.
 */
package ZendaTix;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import settings.SettingsState;

import java.math.BigDecimal;
import java.math.MathContext;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

import app.math.TextScale;

import zaltara.graphmaker.R;

public class Graph3DSlider extends View
{
  Path path = new Path();
  Rect textBounds = new Rect();

  public int width;
  public int height;

  /**
   * Chooses the column offset, the drawing direction and the glyph in drawAxes, and the glyph in
   * onDraw; setSliderLetter sets it to the same value as sliderLetter.
   */
  int sliderKind;
  float textSize;
  private Paint gridPaint;
  private Paint tickPaint;
  private Paint axisPaint;
  private Paint fractionLabelPaint;
  private Paint labelPaint;
  /**
   * Top of the bounds of "H", which is negative because it lies above the baseline, so subtracting
   * it from mid-height puts each label's baseline about one cap height below the centre.
   */
  float labelOffsetY;

  /**
   * Label values spaced ten base steps apart, starting five steps before the first minor tick so
   * that labels near both edges still get drawn.
   */
  private double[] tickValues;
  private double[] tickPositions;
  /**
   * Positions as fractions of the span, where 0 is min and 1 is max, so drawing code only
   * multiplies them by a pixel width.
   */
  private double[] majorTicks;
  private double[] minorTicks;

  /**
   * After updateTicks this is 100 times the base step, and the drawing code compares against it
   * and against a tenth of it.
   */
  private double tickStep;

  ScaleGestureDetector scaleDetector;
  GestureDetector gestureDetector;
  /**
   * Value units per pixel, worked out on every touch before the gesture detector runs; scroll and
   * fling both turn pixel distances into values with it.
   */
  double unitsPerPixel;

  public OnRangeChangeListener rangeListener;

  boolean flinging = false;
  float flingDirection;
  FlingRunnable flingRunnable = new FlingRunnable();
  Handler handler = new Handler();
  /**
   * Fling speed in pixels per second; FlingRunnable lowers it by one for each elapsed millisecond
   * and stops at zero.
   */
  double flingVelocity = 0;
  long lastFrameTime;
  long frameDelayMillis = 20;

  SettingsState settings = SettingsState.getInstance();

  public Graph3DSlider(Context context, AttributeSet attrs)
  {
    super(context, attrs);
    int graphLinesWidth = getContext().getResources().getDimensionPixelSize(R.dimen.graph_lines_width);

    gridPaint = new Paint();
    gridPaint.setAntiAlias(false);
    gridPaint.setStrokeWidth(graphLinesWidth);
    gridPaint.setStyle(Paint.Style.STROKE);
    gridPaint.setColor(Color.BLACK);

    tickPaint = new Paint();
    tickPaint.setAntiAlias(false);
    tickPaint.setStrokeWidth(graphLinesWidth);
    tickPaint.setStyle(Paint.Style.STROKE);
    tickPaint.setColor(Color.BLACK);

    axisPaint = new Paint();
    axisPaint.setAntiAlias(false);
    axisPaint.setStrokeWidth(2 * graphLinesWidth);
    axisPaint.setStyle(Paint.Style.STROKE);
    axisPaint.setColor(Color.BLACK);

    fractionLabelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    fractionLabelPaint.setColor(Color.BLACK);

    labelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    labelPaint.setColor(Color.BLACK);

    scaleDetector = new ScaleGestureDetector(context, new ScaleListener());
    gestureDetector = new GestureDetector(context, new GestureListener());
    gestureDetector.setIsLongpressEnabled(false);
  }

  /**
   * Visible value range; every gesture changes min and max together, and zooming is the only
   * change that alters their difference.
   */
  double min;
  double max;
  int sliderLetter;
  /**
   * Range before the current pinch step, restored when a zoom limit would be passed.
   */
  double savedMin;
  double savedMax;

  public void setRangeListener(OnRangeChangeListener listener)
  {
    this.rangeListener = listener;
  }

  /**
   * Draws the minor ticks with the thicker axisPaint, the labels and a glyph into a 300-pixel
   * column clipped out of the canvas, using the canvas height rather than the view height. Kinds 1
   * to 7 mirror the positions so min sits on the right edge; other kinds draw left to right.
   */
  public void drawAxes(Canvas canvas) {
    int canvasHeight = canvas.getHeight();
    int stairOffset;
    switch (sliderKind) {
      case 1:
      case 3:
        stairOffset = 300;
        break;

      case 2:
      case 4:
      case 5:
      case 6:
      case 7:
        stairOffset = 600;
        break;

      default:
        stairOffset = 0;
        break;
    }
    canvas.save();
    canvas.clipRect(stairOffset, 0, stairOffset+300, canvasHeight);
    if (sliderKind == 1 ||
      sliderKind == 2 ||
      sliderKind == 3 ||
      sliderKind == 4 ||
      sliderKind == 5 ||
      sliderKind == 6 ||
      sliderKind == 7) {
      //Draw from right to left
      path.rewind();
      for (int i = 0; i < minorTicks.length; i++)
      {
        path.moveTo((float)(stairOffset + 300 - 300 * minorTicks[i]), 0);
        path.lineTo((float)(stairOffset + 300 - 300 * minorTicks[i]), canvasHeight * 0.3f);
      }
      canvas.drawPath(path, axisPaint);

      for (int i = 0; i < tickValues.length; i++)
      {

        // tickStep / 10 is the label spacing, so a value within half a spacing of zero is rounding
        // noise and is drawn as a plain "0".
        if (tickValues[i] / (tickStep / 10) > 0.5 || tickValues[i] / (tickStep / 10) < -0.5)
        {
          String s = formatValue(tickValues[i]);

          // Java's % keeps the sign of the dividend, hence Math.abs; a ratio near 1 catches values
          // that sit just below a multiple of tickStep. Multiples of tickStep get the opaque
          // labelPaint, and the rest get the fading fractionLabelPaint.
          if (Math.abs(tickValues[i] % tickStep / tickStep) < 0.000001
            || Math.abs((tickValues[i] % tickStep) / tickStep) > 0.99999)
          {
            labelPaint.getTextBounds(s, 0, s.length(), textBounds);
            canvas.drawText(s, (float)(stairOffset + 300 - 300 * tickPositions[i] - textBounds.width() / 2), canvasHeight * 0.5f - labelOffsetY, labelPaint);
          }
          else
          {
            fractionLabelPaint.getTextBounds(s, 0, s.length(), textBounds);
            canvas.drawText(s, (float)(stairOffset + 300 - 300 * tickPositions[i] - textBounds.width() / 2), canvasHeight * 0.5f - labelOffsetY, fractionLabelPaint);
          }
        }
        else
        {
          labelPaint.getTextBounds("0", 0, 1, textBounds);
          canvas.drawText("0", (float)(stairOffset + 300 - 300 * tickPositions[i] - textBounds.width() / 2), canvasHeight * 0.5f - labelOffsetY, labelPaint);
        }
      }
    }
    else
    {
        //Draw from left to right
        path.rewind();
        for (int i = 0; i < minorTicks.length; i++)
        {
          path.moveTo((float)(stairOffset + 300 * minorTicks[i]), 0);
          path.lineTo((float)(stairOffset + 300 * minorTicks[i]), canvasHeight * 0.3f);
        }
        canvas.drawPath(path, axisPaint);

        for (int i = 0; i < tickValues.length; i++)
        {

          if (tickValues[i] / (tickStep / 10) > 0.5 || tickValues[i] / (tickStep / 10) < -0.5)
          {
            String s = formatValue(tickValues[i]);

            if (Math.abs(tickValues[i] % tickStep / tickStep) < 0.000001
              || Math.abs((tickValues[i] % tickStep) / tickStep) > 0.99999)
            {
              labelPaint.getTextBounds(s, 0, s.length(), textBounds);
              canvas.drawText(s, (float)(stairOffset + 300 * tickPositions[i] - textBounds.width() / 2), canvasHeight * 0.5f - labelOffsetY, labelPaint);
            }
            else
            {
              fractionLabelPaint.getTextBounds(s, 0, s.length(), textBounds);
              canvas.drawText(s, (float)(stairOffset + 300 * tickPositions[i] - textBounds.width() / 2), canvasHeight * 0.5f - labelOffsetY, fractionLabelPaint);
            }
          }
          else
          {
            labelPaint.getTextBounds("0", 0, 1, textBounds);
            canvas.drawText("0", (float)(stairOffset + 300 * tickPositions[i] - textBounds.width() / 2), canvasHeight * 0.5f - labelOffsetY, labelPaint);
          }
        }
    }

    // One glyph per kind, with a shared default for the kinds not listed, centred in the 150-pixel
    // middle of the column.
    String str = "\uE966";
    switch (sliderKind) {
      case 0:
        str = "\uE930";
        break;

      case 1:
        str = "\uE94B";
        break;

      case 3:
        str = "\uE9F1";
        break;

      case 4:
        str = "\uE9EF";
        break;

      case 5:
        str = "\uE9F0";
        break;

      case 6:
        str = "\uE9F3";
        break;

      case 7:
        str = "\uE9F2";
        break;
      default:
        str = "\uE966";
    }

    labelPaint.getTextBounds(str, 0, 1, textBounds);
    canvas.drawText(str, stairOffset + 150f - textBounds.centerX(), canvasHeight * 0.5f, labelPaint);
    // Undoes the clip so the caller's canvas state is unchanged.
    canvas.restore();
  }

  /**
   * Only removes pending frames and leaves flinging as it is.
   */
  public void stopFling()
  {
    handler.removeCallbacks(flingRunnable);
  }

  /**
   * Runs one fling frame about every frameDelayMillis. Example: a fling of 2000 px/s is stored as
   * 1000; a frame 20 ms later drops it to 980 and moves the range by 980 * 0.02 = 19.6 px,
   * opposite to the fling direction, so it stops after about one second.
   */
  public class FlingRunnable implements Runnable
  {
    @Override
    public void run()
    {
      long now = SystemClock.uptimeMillis();
      double deltaMilis = now - lastFrameTime;
      lastFrameTime = SystemClock.uptimeMillis();

      flingVelocity -= deltaMilis;
      if (flingVelocity < 0)
        flingVelocity = 0;

      // Negating the direction matches onScroll: a fling to the right moves min and max down, just
      // as dragging right does.
      double flingRange = -flingDirection * flingVelocity * deltaMilis / 1000;
      min += unitsPerPixel * flingRange;
      max += unitsPerPixel * flingRange;

      // While speed remains, the listener gets true and the next frame is posted; the frame that
      // reaches zero clears flinging and sends false.
      if (flingVelocity != 0)
      {
        updateTicks();
        if (rangeListener != null)
          rangeListener.onRangeChanged(sliderLetter, min, max, true);
        handler.postDelayed(flingRunnable, frameDelayMillis);
      }
      else {
        flinging = false;
        updateTicks();
        if (rangeListener != null)
          rangeListener.onRangeChanged(sliderLetter, min, max, false);
      }
    }
  }

  public void setRange(double min, double max)
  {
    this.min = min;
    this.max = max;
    updateTicks();
  }

  /**
   * Holds the rounded value from the most recent formatValue or formatValueAlt call.
   */
  BigDecimal lastValue;

  public void updateTicks()
  {
    // Base step is 10^floor(log10(TextScale.density * 0.05 * span)). For example, with scale 1 and
    // span 200, log10(10) = 1 and the step is 10. With span 400, log10(20) ≈ 1.301, so the step
    // stays 10 and fractionVisibility is about 0.301.
    tickStep = Math.pow(10, Math.floor(Math.log10(TextScale.density * 0.05 * (max - min))));
    double fractionVisibility = Math.log10(TextScale.density * 0.05 * (max - min)) % 1.0;
    if(fractionVisibility < 0)
      fractionVisibility += 1.0;

    // The +2 covers the partial steps at both ends. Example: span 200 with base step 10 gives 22
    // major and 4 minor slots.
    majorTicks = new double[(int)((max - min) / tickStep + 2)];
    minorTicks = new double[(int)((max - min) / (tickStep * 10) + 2)];
    // Rounds down to a whole step so the first tick is at or left of min, which makes its fraction
    // zero or negative.
    double firstTick = Math.floor(min / tickStep) * tickStep;
    for (int i = 0; i < majorTicks.length; i++)
      majorTicks[i] = (firstTick + i * tickStep - min) / (max - min);
    // The minor ticks and the labels both use ten times the base step.
    tickStep *= 10;
    double firstMinorTick = Math.floor(min / tickStep) * tickStep;
    for (int i = 0; i < minorTicks.length; i++)
      minorTicks[i] = (firstMinorTick + i * tickStep - min) / (max - min);

    tickValues = new double[(int)((max - min) / tickStep + 10)];
    tickPositions = new double[tickValues.length];
    int offset = 5;
    for (int i = 0; i < tickValues.length; i++)
    {
      tickValues[i] = firstMinorTick - offset * tickStep + i * tickStep;
      tickPositions[i] = (tickValues[i] - min) / (max - min);
    }
    // Fade the fine grid and the fraction labels as the scale nears the next power of ten
    gridPaint.setAlpha((int)(255 * (1.0 - fractionVisibility)));
    fractionLabelPaint.setAlpha((int)(255 * (1.0 - fractionVisibility)));
    // Scales up again so the drawing code can tell labels on multiples of 100 base steps from
    // those in between.
    tickStep *= 10;
    invalidate();
  }

  /**
   * Rounds to 10 significant digits, strips trailing zeros and writes plain digits. NaN and
   * infinite values throw NumberFormatException from the BigDecimal constructor.
   */
  public String formatValue(double tickValue) {
    lastValue = new BigDecimal(tickValue, new MathContext(10)).stripTrailingZeros();
    String str = lastValue.toPlainString();
    // point counts the sign and the decimal point, so len - point is the number of digits.
    int len = str.length();
    int point = 0;
    if (str.charAt(0) == '-')
      point = 1;
    for (int i = 0; i < len; i++) {
      if (str.charAt(i) == '.') {
        point += 1;
        break;
      }
    }

    // Uses scientific form above 11 digits, or above 10 when |value| > 1. Example: 1.5E12 prints
    // plainly as 13 digits and becomes "1.5E12"; 0.000000000012 has 13 digits and becomes
    // "1.2E-11".
    if ((len - point) > 11 || ((tickValue < - 1 || tickValue > 1)? len - point > 10 : false)) {
      // Locale.ENGLISH fixes the marker as '.', so the replacement loop below is the only place
      // the marker setting applies.
      DecimalFormat df = new DecimalFormat("0.##################E0", new DecimalFormatSymbols(Locale.ENGLISH));
      df.setRoundingMode(RoundingMode.HALF_UP);
      str = df.format(lastValue);
    }

    len = str.length();
    // A decimalMarker of 1 swaps '.' for ','; the length does not change, so len stays valid.
    for (int i = 0; i < len; i++) {
      if (str.charAt(i) == '.') {
        if (settings.decimalMarker == 1) {
          str = str.substring(0, i) + "," + str.substring(i + 1, len);
        }
      }
    }
    str = Graph.groupDigits(str, settings);

    return str;
  }

  /**
   * Takes the same steps as formatValue; onDraw uses this one and drawAxes uses formatValue.
   */
  public String formatValueAlt(double tickValue) {
    lastValue = new BigDecimal(tickValue, new MathContext(10)).stripTrailingZeros();
    String str = lastValue.toPlainString();
    int len = str.length();
    int point = 0;
    if (str.charAt(0) == '-')
      point = 1;
    for (int i = 0; i < len; i++) {
      if (str.charAt(i) == '.') {
        point += 1;
        break;
      }
    }

    if ((len - point) > 11 || ((tickValue < - 1 || tickValue > 1)? len - point > 10 : false)) {
      DecimalFormat df = new DecimalFormat("0.##################E0", new DecimalFormatSymbols(Locale.ENGLISH));
      df.setRoundingMode(RoundingMode.HALF_UP);
      str = df.format(lastValue);
    }

    len = str.length();
    for (int i = 0; i < len; i++) {
      if (str.charAt(i) == '.') {
        if (settings.decimalMarker == 1) {
          str = str.substring(0, i) + "," + str.substring(i + 1, len);
        }
      }
    }
    str = Graph.groupDigits(str, settings);

    return str;
  }

  public float getTextSize()
  {
    return textSize;
  }

  /**
   * Draws the base-step lines with gridPaint, which fades, and the ten-step lines with tickPaint,
   * both in the top 30% of the height. Labels follow the same zero and multiple rules as drawAxes,
   * and a glyph goes at the centre of the upper quarter.
   */
  @Override protected void onDraw(Canvas canvas)
  {
    super.onDraw(canvas);
    path.rewind();
    for (int i = 0; i < majorTicks.length; i++)
    {
      path.moveTo((float)(width * majorTicks[i]), 0);
      path.lineTo((float)(width * majorTicks[i]), height * 0.3f);
    }
    canvas.drawPath(path, gridPaint);

    path.rewind();
    for (int i = 0; i < minorTicks.length; i++)
    {
      path.moveTo((float)(width * minorTicks[i]), 0);
      path.lineTo((float)(width * minorTicks[i]), height * 0.3f);
    }
    canvas.drawPath(path, tickPaint);

    for (int i = 0; i < tickValues.length; i++)
    {

      if (tickValues[i] / (tickStep / 10) > 0.5 || tickValues[i] / (tickStep / 10) < -0.5) {
        String s = formatValueAlt(tickValues[i]);

        if(Math.abs(tickValues[i] % tickStep / tickStep) < 0.000001
          || Math.abs((tickValues[i] % tickStep) / tickStep) > 0.99999)
        {
          labelPaint.getTextBounds(s, 0, s.length(), textBounds);
          canvas.drawText(s, (float)(width * tickPositions[i] - textBounds.width() / 2), height * 0.5f - labelOffsetY, labelPaint);
        }
        else
        {
          fractionLabelPaint.getTextBounds(s, 0, s.length(), textBounds);
          canvas.drawText(s, (float)(width * tickPositions[i] - textBounds.width() / 2), height * 0.5f - labelOffsetY, fractionLabelPaint);
        }
      }
      else
      {
        labelPaint.getTextBounds("0",0,1,textBounds);
        canvas.drawText("0", (float)(width * tickPositions[i] - textBounds.width() / 2), height * 0.5f - labelOffsetY, labelPaint);
      }
    }

    // Kinds without a case keep the default glyph.
    char c = '\uE8FA';
    switch (sliderKind) {
      case 0:
        c = '\uE8E7';
        break;

      case 1:
        c = '\uE900';
        break;

      case 3:
        c = '\uE9ED';
        break;

      case 4:
      case 6:
        c = '\uE9EE';
        break;
    }

    String str = String.valueOf(c);
    labelPaint.getTextBounds(str, 0, 1, textBounds);
    canvas.drawText(str, (float)width * 0.5f - textBounds.centerX(), (float)height * 0.25f - textBounds.centerY(), labelPaint);
  }

  /**
   * Text size is half the height, using integer division, and replaces any value from setTextSize.
   */
  @Override protected void onSizeChanged(int w, int h, int oldw, int oldh)
  {
    super.onSizeChanged(w, h, oldw, oldh);
    width = w;
    height = h;
    textSize = h / 2;
    fractionLabelPaint.setTextSize(h / 2);
    labelPaint.setTextSize(height / 2);
    Rect bounds = new Rect();
    labelPaint.getTextBounds("H", 0, 1, bounds);
    labelOffsetY = bounds.top;
  }

  /**
   * Zooms about the value under the pinch focus. Example: range 0 to 100 on 1000 px, focus at x =
   * 500 gives 50; spreading the fingers from 200 to 400 px gives ratio 0.5 and the range 25 to 75.
   */
  class ScaleListener implements ScaleGestureDetector.OnScaleGestureListener {
    double focusValue;
    double prevScaleX;
    double prevScaleY;
    double minSpanThreshold;

    @Override
    public boolean onScale(ScaleGestureDetector detector)
    {
      savedMin = min;
      savedMax = max;
      minSpanThreshold = 20 * TextScale.density;
      prevScaleX = detector.getPreviousSpanX() / detector.getCurrentSpanX();
      prevScaleY = detector.getPreviousSpanY() / detector.getCurrentSpanY();

      focusValue = min + (max - min) * detector.getFocusX() / width;

      // Skips scaling when the fingers are closer than 20 density-scaled pixels, where the span
      // ratio would jump.
      if (detector.getPreviousSpanX() > minSpanThreshold && detector.getCurrentSpanX() > minSpanThreshold)
      {
        min =  focusValue + (min - focusValue) * prevScaleX;
        max =  focusValue + (max - focusValue) * prevScaleX;
      }

      // Zooming in is undone when the span would fall below one ten-billionth of |max| or |min|,
      // or below 1E-200.
      if (max - min < savedMax - savedMin)
      {
        if(max - min < Math.abs(max/10000000000.0)) { //10^10 zoom limit
          min = savedMin;
          max = savedMax;
          return true;
        }
        if(max - min < Math.abs(min/10000000000.0)) {
          min = savedMin;
          max = savedMax;
          return true;
        }
        if(max - min < 1E-200){
          min = savedMin;
          max = savedMax;
          return true;
        }
      }
      // Zooming out is undone past a span of 1E210.
      if (max - min > savedMax - savedMin){
        if(max - min > 1E210){ //Overflow limit
          min = savedMin;
          max = savedMax;
          return true;
        }
      }
      return true;
    }

    @Override
    public boolean onScaleBegin(ScaleGestureDetector detector)
    {
      return true;
    }

    @Override
    public void onScaleEnd(ScaleGestureDetector detector)
    {
    }
  }

  class GestureListener extends GestureDetector.SimpleOnGestureListener
  {
    @Override
    public boolean onSingleTapUp(MotionEvent e) {
      return true;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY)
    {
      flinging = true;
      // Only the sign and the horizontal speed are kept, and the speed is halved before
      // FlingRunnable takes over.
      flingDirection = velocityX > 0 ? 1 : -1;
      flingVelocity = Math.abs(velocityX);
      flingVelocity = flingVelocity / 2;
      lastFrameTime = SystemClock.uptimeMillis();
      handler.postDelayed(flingRunnable, frameDelayMillis);

      return true;
    }

    /**
     * distanceX is the old x minus the new x, so dragging left 10 px with 0.1 units per pixel adds
     * 1 to both min and max.
     */
    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY)
    {
      min += unitsPerPixel * distanceX;
      max += unitsPerPixel * distanceX;
      return true;
    }
  }

  /**
   * Always returns true so the view receives the whole gesture.
   */
  @Override
  public boolean onTouchEvent(MotionEvent event)
  {
    if (event.getAction() == MotionEvent.ACTION_DOWN)
    {
      // Touching down halts any running fling.
      handler.removeCallbacks(flingRunnable);
      flinging = false;
    }
    // Runs the scale detector before unitsPerPixel is worked out, so scroll and fling in the same
    // event use the span after zooming. Before onSizeChanged the width is 0.
    scaleDetector.onTouchEvent(event);
    unitsPerPixel = (max - min) / width;
    gestureDetector.onTouchEvent(event);
    if (!flinging)
    {
      int action = event.getAction();
      updateTicks();
      // The listener's last argument is false only on ACTION_UP and true for every other event,
      // while no fling is running.
      if (action == MotionEvent.ACTION_UP)
      {
        if (rangeListener != null)
          rangeListener.onRangeChanged(sliderLetter, min, max, false);
      }
      else
      {
        if (rangeListener != null)
          rangeListener.onRangeChanged(sliderLetter, min, max, true);
      }
    }
    return true;
  }

  /**
   * Paint.setColor also sets alpha, so updateTicks runs afterwards to restore the faded alpha of
   * the grid and fraction labels.
   */
  public void setAxersColor(int color)
  {
    labelPaint.setColor(color);
    fractionLabelPaint.setColor(color);
    gridPaint.setColor(color);
    tickPaint.setColor(color);
    axisPaint.setColor(color);
    updateTicks();
    invalidate();
  }

  public void setFont(Typeface type)
  {
    fractionLabelPaint.setTypeface(type);
    labelPaint.setTypeface(type);
  }

  /**
   * The same value is passed back to the listener as its slider id and used as sliderKind.
   */
  public void setSliderLetter(int sliderType)
  {
    sliderLetter = sliderType;
    sliderKind = sliderType;
  }

  /**
   * Takes effect until the next size change, which resets the text size to half the height.
   */
  public void setTextSize(float textSize)
  {
    this.textSize = textSize;
    fractionLabelPaint.setTextSize(textSize);
    labelPaint.setTextSize(textSize);
    Rect bounds = new Rect();
    labelPaint.getTextBounds("H", 0, 1, bounds);
    labelOffsetY = bounds.top;
    invalidate();
  }

  /**
   * final_ is false when the movement has ended and true for updates while it is still going on.
   */
  public interface OnRangeChangeListener
  {
    public void onRangeChanged(int slider, double min, double max, boolean final_);
  }
}
