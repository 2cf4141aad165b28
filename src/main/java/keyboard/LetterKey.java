/*
 * Draws a key whose main label is the three letters D, R and G side by side. The letter chosen by
 * RealNumber.instanceCount (0, 1 or 2) is painted with labelPaint and the other two with
 * pressedLabelPaint. The letter widths are measured again whenever the label size is set, and
 * BaseKey's layout calls that overridden setter, so the offsets always match the current paint.
 * The sub-label band is painted the same way as in BaseKey.
 */
package keyboard;

import android.content.Context;
import android.graphics.Canvas;

import exact.RealNumber;

public class LetterKey extends BaseKey {
   /**
    * Widths of D, R and G in labelPaint; draw2 shifts R right by widthD and G by widthD + widthR.
    */
   public float widthD;
   public float widthR;
   public float widthG;

   public LetterKey(int code, String label, String subLabel, String detailLabel, Context context) {
      super(code, label, subLabel, detailLabel, context);
   }

   @Override
   public void draw2(Canvas canvas) {
      canvas.save();
      canvas.translate(this.offsetX, this.offsetY);
      // The full labelArea is filled whether or not the key is pressed.
      canvas.drawRect(this.labelArea, this.fillPaint);
      float x;
      float y;
      // The active angle mode is drawn with the normal paint, the others with the alternate paint
      if (RealNumber.instanceCount == 0) {
         // D starts at the centring position BaseKey uses for its label, taken from labelBounds,
         // on the lower band's midpoint.
         x = (float)this.paddingLeft * 0.5F - this.labelBounds.centerX();
         y = (float)this.paddingBottom + (float)this.paddingRight * 0.5F - this.labelBaseline;
         canvas.drawText("D", x, y, this.labelPaint);
      } else {
         x = (float)this.paddingLeft * 0.5F - this.labelBounds.centerX();
         y = (float)this.paddingBottom + (float)this.paddingRight * 0.5F - this.labelBaseline;
         // Both branches share one position and differ only in the paint.
         canvas.drawText("D", x, y, this.pressedLabelPaint);
      }

      if (RealNumber.instanceCount == 1) {
         // R starts right after D, so if D starts at 30 and is 20 wide, R starts at 50.
         x = (float)this.paddingLeft * 0.5F - this.labelBounds.centerX() + this.widthD;
         y = (float)this.paddingBottom + (float)this.paddingRight * 0.5F - this.labelBaseline;
         canvas.drawText("R", x, y, this.labelPaint);
      } else {
         x = (float)this.paddingLeft * 0.5F - this.labelBounds.centerX() + this.widthD;
         y = (float)this.paddingBottom + (float)this.paddingRight * 0.5F - this.labelBaseline;
         canvas.drawText("R", x, y, this.pressedLabelPaint);
      }

      if (RealNumber.instanceCount == 2) {
         // An instanceCount outside 0 to 2 leaves all three letters in pressedLabelPaint.
         x = (float)this.paddingLeft * 0.5F - this.labelBounds.centerX() + this.widthD + this.widthR;
         y = (float)this.paddingBottom + (float)this.paddingRight * 0.5F - this.labelBaseline;
         canvas.drawText("G", x, y, this.labelPaint);
      } else {
         x = (float)this.paddingLeft * 0.5F - this.labelBounds.centerX() + this.widthD + this.widthR;
         y = (float)this.paddingBottom + (float)this.paddingRight * 0.5F - this.labelBaseline;
         canvas.drawText("G", x, y, this.pressedLabelPaint);
      }

      if (this.hasSubLabel) {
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

      if (this.pressed) {
         // The pressed overlay covers the whole labelArea rather than BaseKey's inset pressedArea.
         canvas.drawRect(this.labelArea, this.backgroundPaint);
      }

      canvas.restore();
   }

   @Override
   public void setLabelTextSize(float size) {
      // The widths are measured after super applies the new size, so they match it.
      super.setLabelTextSize(size);
      this.widthD = this.labelPaint.measureText("D");
      this.widthR = this.labelPaint.measureText("R");
      this.widthG = this.labelPaint.measureText("G");
   }
}
