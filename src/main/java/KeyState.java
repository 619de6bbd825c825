/*
 * Tracks which game keys are held, in static flags that setKey updates on each press or release.
 * Soft keys are matched first against a primary and an alternate code. Other keys map to a
 * direction or fire either through the canvas game action or through the keypad digits 2, 4, 6, 8
 * and 5. anyHeld is only ever set here, never cleared.
 */
import javax.microedition.lcdui.Canvas;

public final class KeyState {
   public static int softLeftCode = -6;
   public static int softLeftAlt = 0;
   public static int softRightCode = -7;
   public static int softRightAlt = 0;
   public static boolean leftHeld = false;
   public static boolean rightHeld = false;
   public static boolean upHeld = false;
   public static boolean fireHeld = false;
   public static boolean downHeld = false;
   public static boolean leftSoftHeld = false;
   public static boolean rightSoftHeld = false;
   public static int lastKey = 0;
   /**
    * Set true on any press that passes the soft-key checks; nothing in this class resets it.
    */
   public static boolean anyHeld;

   public static final void setKey(int keyCode, boolean pressed, Canvas canvas) {
      // Returning on 0 also means a soft-key alternate left at 0 can never match.
      if (keyCode == 0) {
         return;
      }

      if (keyCode == softLeftCode || keyCode == softLeftAlt) {
         leftSoftHeld = pressed;
         return;
      }

      if (keyCode == softRightCode || keyCode == softRightAlt) {
         rightSoftHeld = pressed;
         return;
      }

      // Values follow the MIDP Canvas constants: 1 UP, 2 LEFT, 5 RIGHT, 6 DOWN, 8 FIRE; a digit
      // key still maps even when its game action differs.
      int gameAction = canvas.getGameAction(keyCode);
      if (gameAction != 1 && keyCode != '2') {
         if (gameAction != 2 && keyCode != '4') {
            if (gameAction != 5 && keyCode != '6') {
               // the '0' key is recorded as last key but sets no direction
               if (keyCode != '0') {
                  if (gameAction != 6 && keyCode != '8') {
                     if (gameAction == 8 || keyCode == '5') {
                        fireHeld = pressed;
                     }
                  } else {
                     downHeld = pressed;
                  }
               }
            } else {
               rightHeld = pressed;
            }
         } else {
            leftHeld = pressed;
         }
      } else {
         upHeld = pressed;
      }

      if (pressed) {
         anyHeld = true;
      }

      // Soft keys returned earlier, so they never become lastKey.
      lastKey = keyCode;
   }
}
