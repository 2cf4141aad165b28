/*
 * Makes a key fire repeatedly while it is held. A press notifies the keyboard once and posts
 * RepeatTask after 500 ms; each run of the task notifies again and reposts itself 100 ms later for
 * as long as repeating stays true. Releasing, cancelling or sliding off the key clears repeating,
 * and the chain ends at its next run. While the keyboard's popup is shown, a press neither
 * notifies nor starts repeating; releasing the key then notifies and removes longPressTask.
 */
package keyboard;

import RalsaTro.Keyboard;

import android.content.Context;
import android.os.Handler;
import android.view.MotionEvent;

public class RepeatKey extends BaseKey {
   boolean repeating = false;
   Handler handler2 = new Handler();
   RepeatKey.RepeatTask repeatTask = new RepeatKey.RepeatTask(this);

   public RepeatKey(int code, String label, String subLabel, String detailLabel, Context context) {
      super(code, label, subLabel, detailLabel, context);
   }

   @Override
   public boolean onTouchEvent(MotionEvent event) {
      Keyboard board;
      boolean popupShown;
      switch(event.getAction()) {
      // Action 0 is MotionEvent.ACTION_DOWN; a press that fails hitTest is consumed but otherwise
      // ignored.
      case 0:
         if (!this.hitTest(event)) {
            return true;
         }

         board = this.keyboard;
         popupShown = board.popupShown;
         this.pressed = true;
         if (!popupShown) {
            board.notifyKeyPressed(this);
            this.repeating = true;
            // Removing the task before posting keeps only one repeatTask pending, so a new press
            // restarts the 500 ms delay.
            this.handler2.removeCallbacks(this.repeatTask);
            this.handler2.postDelayed(this.repeatTask, 500L);
         }
         break;
      // On ACTION_UP without a popup only repeating is cleared; a task already posted still runs
      // once, sees false and stops.
      case 1:
         board = this.keyboard;
         if (board.popupShown) {
            if (this.pressed) {
               board.notifyKeyPressed(this);
               this.handler.removeCallbacks(this.longPressTask);
            }
         } else {
            this.repeating = false;
         }

         if (!this.pressed) {
            return true;
         }

         this.pressed = false;
         break;
      // On ACTION_MOVE, leaving the key ends the press without notifying.
      case 2:
         if (!this.pressed) {
            return true;
         }

         if (this.isOutside(event)) {
            if (this.keyboard.popupShown) {
               if (this.pressed) {
                  this.pressed = false;
                  this.handler.removeCallbacks(this.longPressTask);
                  this.keyboard.invalidate();
               }
            } else {
               this.pressed = false;
               this.repeating = false;
            }
         }
         break;
      // ACTION_CANCEL ends the press like a release but never notifies.
      case 3:
         if (!this.pressed) {
            return true;
         }

         popupShown = this.keyboard.popupShown;
         this.pressed = false;
         if (!popupShown) {
            this.repeating = false;
         }
         break;
      default:
         return true;
      }

      // Every handled action ends with a redraw, and all paths return true so the key keeps
      // receiving the rest of the gesture.
      this.keyboard.invalidate();
      return true;
   }

   public void stopRepeat() {
      // Only the pending task is removed; repeating is left unchanged.
      this.handler2.removeCallbacks(this.repeatTask);
   }

   public class RepeatTask implements Runnable {

      /**
       * The key passed to notifyKeyPressed on every repeat; the field initialiser sets it to this
       * RepeatKey.
       */
      BaseKey key;

      RepeatTask(BaseKey key) {
         this.key = key;
      }

      @Override
      public void run() {
         RepeatKey repeatKey = RepeatKey.this;
         // The flag is checked on every run, so clearing repeating is enough to stop the 100 ms
         // chain.
         if (repeatKey.repeating) {
            repeatKey.keyboard.notifyKeyPressed(this.key);
            repeatKey = RepeatKey.this;
            repeatKey.handler2.postDelayed(repeatKey.repeatTask, 100L);
         }
      }
   }
}
