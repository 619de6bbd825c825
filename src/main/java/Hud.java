/*
 * Draws the in-game panel with score digits, a speed bar, blinking auto-aim and freeze LEDs, and
 * the level intro box. load reads the panel sprites from a pack and must precede draw; unload
 * drops them. Panel parts sit at Layout offsets added to originX and originY. drawLevelInfo
 * centres its box on screen and, when levelInfo is null, draws a plain rounded box with
 * bitmap-font text instead.
 */
import javax.microedition.lcdui.Graphics;

public final class Hud {
   public static Sprite panel = null;
   private static Sprite speedLed;
   private static Sprite autoLed;
   private static Sprite timeLed;
   private static Sprite[] digits;
   private static Sprite[] levelInfo;
   public static int slowBlinkTicks;
   public static int fastBlinkTicks;
   public static int originX;
   public static int originY;
   public static boolean showLevelInfo;

   public static void load(boolean unused) {
      PackLoader loader;
      panel = (loader = new PackLoader("/res/panel.pack", 80, 95)).loadSprite("panel");
      speedLed = loader.loadSprite("speedLed");
      autoLed = loader.loadSprite("autoLed");
      timeLed = loader.loadSprite("timeLed");
      digits = loader.loadSprites("c");
      levelInfo = loader.loadSprites("levInfo");
      // Empties the loader's frames collection once the sprites have been pulled out into the
      // fields.
      loader.frames.clear();
      GameScreen.gcAndYield();
   }

   public static void unload() {
      levelInfo = null;
      timeLed = null;
      autoLed = null;
      speedLed = null;
      panel = null;
      digits = null;
      GameScreen.gcAndYield();
   }

   public static void draw(Graphics graphics) {
      panel.draw(graphics, originX, originY);
      // Each character's value indexes digits; score 305 puts 5 at the row anchor, 0 one digit
      // width left of it and 3 two widths left.
      String scoreText = "" + GamePlay.score;
      int n = scoreText.length() - 1;

      // score digits are drawn right to left from the row anchor
      for (int x = Layout.digitRowPos[0]; n >= 0; ) {
         digits[scoreText.charAt(n) - '0'].draw(graphics, originX + x, originY + Layout.digitRowPos[1]);
         --n;
         x -= digits[0].width;
      }

      // The clip reveals one quarter of the speed LED per speed step: index 0 shows a quarter,
      // index 3 the whole strip.
      graphics.setClip(originX + Layout.speedLedPos[0], originY + Layout.speedLedPos[1], (speedLed.width >> 2) * (GamePlay.ballSpeedIndex + 1), speedLed.height);
      speedLed.draw(graphics, originX + Layout.speedLedPos[0], originY + Layout.speedLedPos[1]);
      graphics.setClip(0, 0, Screen.width, Screen.height);
      if (Paddle.autoAim) {
         n = 1;
         // The LED stays lit while its timer is at or above slowBlinkTicks; below that it is
         // hidden whenever bit 1 is set, so timer values 0 and 1 show it and 2 and 3 hide it.
         if (Paddle.autoAimTimer < slowBlinkTicks && (Paddle.autoAimTimer & 2) != 0) {
            n = 0;
         }

         if (n != 0) {
            autoLed.draw(graphics, originX + Layout.autoLedPos[0], originY + Layout.autoLedPos[1]);
         }
      }

      if (Paddle.frozen) {
         n = 1;
         if (Paddle.frozenTimer < slowBlinkTicks && (Paddle.frozenTimer & 2) != 0) {
            n = 0;
         }

         if (n != 0) {
            timeLed.draw(graphics, originX + Layout.timeLedPos[0], originY + Layout.timeLedPos[1]);
         }
      }

   }

   public static void drawLevelInfo(Graphics graphics, String text, int level) {
      if (showLevelInfo) {
         String[] lines;
         // The text is wrapped at 86 pixels, and one middle row is drawn per line.
         int[] lineY = new int[(lines = MenuScreen.wrapText(86, text)).length];
         int[][] numberPos = new int[][]{{Layout.levelNumPos[0][0], Layout.levelNumPos[0][1]}, {Layout.levelNumPos[1][0], Layout.levelNumPos[1][1]}};
         if (levelInfo != null) {
            int x = Screen.width - levelInfo[0].width >> 1;
            numberPos[0][0] += x;
            numberPos[1][0] += x;
            // A quarter of the free vertical space goes above the box, so it sits above centre.
            int y = Screen.height - levelInfo[0].height - levelInfo[1].height * lines.length - levelInfo[2].height >> 2;
            levelInfo[0].draw(graphics, x, y);
            y += levelInfo[0].height;

            for(int i = 0; i < lineY.length; ++i) {
               levelInfo[1].draw(graphics, x, y);
               // Each line's text is centred vertically within its middle piece.
               lineY[i] = y + (levelInfo[1].height >> 1);
               y += levelInfo[1].height;
            }

            levelInfo[2].draw(graphics, x, y);
            // levelNumPos y values are relative to the top of the bottom piece.
            numberPos[0][1] += y;
            numberPos[1][1] += y;
         } else {
            graphics.setColor(0);
            int boxWidth = 94;
            // One font row per line plus one for the level number, and 8 pixels of padding.
            int boxHeight = BitmapFont.getHeight2() * (lines.length + 1) + 8;
            int boxX = Screen.width - boxWidth >> 1;
            int boxY = (Screen.height >> 1) - 4;
            graphics.fillRoundRect(boxX, boxY, boxWidth, boxHeight, 4, 4);
            int y = boxY + 4 + (BitmapFont.getHeight2() >> 1);

            for (int i = 0; i < lineY.length; y += BitmapFont.getHeight2()) {
               lineY[i] = y;
               ++i;
            }
         }

         for(int i = 0; i < lineY.length; ++i) {
            // Anchor 65 combines the horizontal-centre bit with the bit BitmapFont treats as
            // vertical centring.
            BitmapFont.drawString(graphics, lines[i], Screen.width >> 1, lineY[i], 65);
         }

         // Tens and ones digits: level 7 gives 0 and 7, level 14 gives 1 and 4.
         int[] levelDigits = new int[]{level < 10 ? 0 : 1, level < 10 ? level : level - 10};
         if (levelInfo != null) {
            digits[levelDigits[0]].draw(graphics, numberPos[0][0], numberPos[0][1]);
            digits[levelDigits[1]].draw(graphics, numberPos[1][0], numberPos[1][1]);
         } else {
            BitmapFont.drawString(graphics, "[" + levelDigits[0] + levelDigits[1] + "]", Screen.width >> 1, lineY[lineY.length - 1] + BitmapFont.getHeight2(), 65);
         }
      }
   }

   static {
      // These turn 3000 and 2000 into tick counts by dividing by GameScreen.processTick.
      slowBlinkTicks = 3000 / GameScreen.processTick;
      fastBlinkTicks = 2000 / GameScreen.processTick;
      originY = 0;
      originX = 0;
      showLevelInfo = true;
   }
}
