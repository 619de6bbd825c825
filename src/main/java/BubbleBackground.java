/*
 * Draws the animated menu background, tiled from scrollOffset, and a pool of 32 bubbles on top of
 * it. load reads the background frames and bubble frames from a pack and refills the pool. update
 * counts down a timer to step the background frame and updates every bubble, and draw tiles the
 * current frame across the screen and draws the bubbles. Both do nothing unless
 * MenuScreen.needsRedraw is set. spawnBubble places new bubbles in free pool slots while the
 * background is active.
 */
import javax.microedition.lcdui.Graphics;

public final class BubbleBackground {
   private static PackLoader loader;
   private static Sprite[] backFrames = null;
   public static Sprite[] bubbleFrames = null;
   private static long frameDuration;
   private static long frameTimer;
   public static int scrollOffset;
   private static int frameIndex;
   /**
    * Set only at the end of a successful load; update and spawnBubble check it.
    */
   private static boolean active;
   private static boolean loaded;
   private static Bubble[] bubbles;

   public static void load() {
      // Cleared first so that a load which throws leaves updating and spawning off.
      active = false;

      try {
         // If either read throws, the remaining steps are skipped.
         backFrames = (loader = new PackLoader("/res/back.pack", 90, 100)).loadSprites("0");
         bubbleFrames = loader.loadSprites("bubble");
         if (bubbles == null) {
            bubbles = new Bubble[32];
         }

         for(int i = 0; i < bubbles.length; ++i) {
            bubbles[i] = new Bubble();
         }

         frameIndex = 0;
         frameTimer = frameDuration;
         loaded = true;
         active = true;
         loader = null;
      } catch (Exception e) {
         ;
      }

      GameScreen.gcAndYield();
   }

   public static void unload() {
      backFrames = null;
      bubbleFrames = null;
      bubbles = null;
      loaded = false;
      active = false;
      GameScreen.gcAndYield();
   }

   public static void draw(Graphics graphics) {
      if (MenuScreen.needsRedraw) {
         if (backFrames != null) {
            // Brings scrollOffset into the range (-height, 0] so the first tile row starts at or
            // above the top; with a 40-pixel tile an offset of 10 becomes -30.
            if (scrollOffset > 0) {
               scrollOffset -= backFrames[0].height;
            }

            if (scrollOffset <= -backFrames[0].height) {
               scrollOffset += backFrames[0].height;
            }

            for(int y = scrollOffset; y < Screen.height; y += backFrames[0].height) {
               for(int x = 0; x < Screen.width; x += backFrames[0].width) {
                  backFrames[frameIndex].draw(graphics, x, y);
               }
            }
         } else {
            // A solid fill stands in for the tiles when no background frames are loaded.
            graphics.setColor(1322052);
            graphics.fillRect(0, 0, Screen.width, Screen.height);
         }

         if (bubbleFrames != null) {
            for(int i = 0; i < bubbles.length; ++i) {
               bubbles[i].draw(graphics);
            }
         }

      }
   }

   public static void update() {
      if (MenuScreen.needsRedraw && active) {
         // frameTimer drops by processTick per call; since frameDuration is initialised to
         // processTick, the frame advances on every call.
         if (loaded & backFrames != null && (frameTimer -= GameScreen.processTick) <= 0L) {
            frameTimer = frameDuration;
            if (++frameIndex >= backFrames.length) {
               frameIndex = 0;
            }
         }

         for(int i = 0; i < bubbles.length; ++i) {
            bubbles[i].update();
         }

      }
   }

   public static void spawnBubble(int x, int y) {
      if (active) {
         // nextInt() % 2 is -1, 0 or 1, so the count is 2 or 3.
         int count = Math.abs(Bubble.random.nextInt() % 2) + 2;
         int slot = 0;

         // One slot index is shared across all bubbles and only moves forward; once it passes the
         // pool's end, the remaining bubbles are dropped.
         nextBubble:
         for(int i = 0; i < count; ++i) {
            boolean done = false;

            while(true) {
               if (done) {
                  continue nextBubble;
               }

               if (slot >= bubbles.length) {
                  done = true;
               } else if (bubbles[slot].frame == -1) {
                  bubbles[slot].spawn(x, y);
                  done = true;
               } else {
                  ++slot;
               }
            }
         }

      }
   }

   static {
      frameDuration = GameScreen.processTick;
      scrollOffset = 0;
      frameIndex = 0;
      active = false;
      loaded = false;
      bubbles = new Bubble[32];
   }
}
