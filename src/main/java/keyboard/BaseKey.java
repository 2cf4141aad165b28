/*
 * Draws a keyboard key and computes its geometry. layout must run before draw2. It stores the
 * key's width and height in the padding fields and splits the key into an upper sub-label band of
 * height labelTop and a lower main-label band. It also builds the rectangles that draw2 paints and
 * the hit areas, and sizes both label paints against the sample text "ANS". draw2 translates the
 * canvas by offsetX and offsetY, so everything it paints is positioned in the key's own
 * coordinates.
 */
package keyboard;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.RectF;

import app.math.TextFit;
import app.keyboard.KeyboardPanel;

public class BaseKey extends KeyboardPanel {
   public BaseKey(int code, String label, String subLabel, String detailLabel, Context context) {
      super(code, label, subLabel, detailLabel, context);
   }

   public void draw2(Canvas canvas) {
      canvas.save();
      canvas.translate(this.offsetX, this.offsetY);

      // When pressed, only the inset pressedArea is filled, leaving a stroke-wide margin of
      // labelArea unfilled.
      if (this.pressed) {
         canvas.drawRect(this.pressedArea, this.fillPaint);
      } else {
         canvas.drawRect(this.labelArea, this.fillPaint);
      }

      // Centres the main label in the lower band: y is the band's midpoint minus labelBaseline, so
      // width 100, labelTop 30 and height 90 put the midpoint at 30 + 30 = 60 and x at 50 minus
      // the bounds centre.
      float x = (float)this.paddingLeft * 0.5F - this.labelBounds.centerX();
      float y = (float)this.paddingBottom + (float)this.paddingRight * 0.5F - this.labelBaseline;
      canvas.drawText(this.label, x, y, this.labelPaint);
      if (this.hasSubLabel) {
         // With a detail label the upper band is split, with the sub-label centred at a quarter of
         // the width and the detail label at three quarters, both on the sub-label baseline.
         if (this.hasDetailLabel) {
            x = (float)this.paddingLeft * 0.25F - this.subLabelBounds.centerX();
            y = (float)this.paddingBottom * 0.5F - this.subLabelBaseline;
            canvas.drawText(this.subLabel, x, y, this.subLabelPaint);
            x = (float)this.paddingLeft * 0.75F - this.detailLabelBounds.centerX();
            y = (float)this.paddingBottom * 0.5F - this.subLabelBaseline;
            canvas.drawText(this.detailLabel, x, y, this.subLabelPaint);
         } else {
            x = (float)this.paddingLeft * 0.5F - this.subLabelBounds.centerX();
            y = (float)this.paddingBottom * 0.5F - this.subLabelBaseline;
            canvas.drawText(this.subLabel, x, y, this.subLabelPaint);
         }
      }

      // backgroundPaint is drawn after the labels, so this rectangle lies over the text while the
      // key is pressed.
      if (this.pressed) {
         canvas.drawRect(this.pressedArea, this.backgroundPaint);
      }

      // restore pairs with the save above, so the translation does not carry into later drawing on
      // the same canvas.
      canvas.restore();
   }

   public void layout(int width, int height, float labelTop) {
      // The padding fields hold dimensions: paddingLeft is the width, paddingTop the height,
      // paddingBottom the upper band height and paddingRight the lower band height.
      this.paddingLeft = width;
      this.paddingTop = (float)height;
      this.paddingBottom = labelTop;
      this.paddingRight = (float)height - labelTop;
      this.labelArea = new RectF((float)this.strokeWidth, this.paddingBottom, (float)(width - this.strokeWidth), (float)height);
      // frame grows labelArea sideways by a quarter of its height and vertically by 0.7 of that,
      // so a 60-high area grows by 15 and 10.5.
      float growX = this.labelArea.height() * 0.25F;
      float growY = growX * 0.7F;
      RectF area = this.labelArea;
      this.frame = new RectF(area.left - growX, area.top - growY, area.right + growX, area.bottom + growY);
      // hitArea covers the lower band in parent coordinates; alternateHitArea is a full-height box
      // centred on that band's middle, so it reaches labelTop / 2 below the key.
      float centerY = (this.paddingBottom + this.paddingTop) / 2.0F + this.offsetY;
      this.hitArea = new RectF((float)this.offsetX, this.offsetY + this.paddingBottom, (float)this.offsetX + this.paddingLeft, this.offsetY + this.paddingTop);
      this.alternateHitArea = new RectF((float)this.offsetX, centerY - this.paddingTop * 0.5F, (float)this.offsetX + this.paddingLeft, centerY + this.paddingTop * 0.5F);
      this.pressedArea = new RectF((float)(this.strokeWidth * 2), this.paddingBottom + (float)this.strokeWidth, (float)width - (float)(this.strokeWidth * 2), (float)height - (float)this.strokeWidth);
      // TextFit sizes the main label against 90% of the width and 55% of its band, and the
      // sub-label against 45% of the width so that two fit side by side.
      float textSize = TextFit.fitTextSize("ANS", this.labelPaint, this.paddingLeft * 0.9F, this.paddingRight * 0.55F);
      this.setLabelTextSize(textSize);
      textSize = TextFit.fitTextSize("ANS", this.subLabelPaint, this.paddingLeft * 0.45F, this.paddingBottom * 0.55F);
      this.setSubLabelTextSize(textSize);
   }
}
