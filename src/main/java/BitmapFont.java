/*
 * Renders text either with the platform default font in white or with a bitmap font of up to three
 * glyph pages, each a PNG strip plus a data file listing the characters and their widths.
 * useSystemFont picks the path for load, drawString, getHeight2 and getStringWidth, and in bitmap
 * mode load must run first because the other three read the page arrays it fills. Text is
 * upper-cased and each character is looked up page by page. Its glyph is drawn by clipping to the
 * glyph's width and shifting the whole strip left by that glyph's start offset.
 */
import java.io.DataInputStream;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

public final class BitmapFont {
   private static Image[] glyphImages;
   /**
    * Per page, the x at which each glyph starts in the strip: entry 0 is 0 and each next entry
    * adds the previous width, so widths 5 and 7 give offsets 0, 5, 12.
    */
   private static int[][] glyphOffsets;
   private static byte[][] glyphWidths;
   private static String[] glyphChars;
   /**
    * Gap added after every glyph and space; each page's data file overwrites it, so the last page
    * read sets it.
    */
   private static int letterSpacing;
   /**
    * Counts pages whose data file was read to the end; lookups in drawString and getStringWidth
    * scan only pages below this count.
    */
   private static int pageCount;
   public static boolean useSystemFont;

   public static void load(MIDlet midlet, String path) {
      if (!useSystemFont) {
         pageCount = 0;
         glyphChars = new String[3];
         glyphImages = new Image[3];
         glyphOffsets = new int[3][];
         glyphWidths = new byte[3][];

         for(int page = 0; page < glyphImages.length; ++page) {
            try {
               glyphImages[page] = Image.createImage(path + "font_" + page + ".png");
               byte count = 0;
               StringBuffer chars = new StringBuffer();
               DataInputStream stream = new DataInputStream(midlet.getClass().getResourceAsStream(path + "font_" + page + ".dat"));

               try {
                  count = stream.readByte();
                  letterSpacing = stream.readByte();
                  // One spare slot so the offset loop can write index i + 1 for the last glyph.
                  glyphOffsets[page] = new int[count + 1];
                  glyphWidths[page] = new byte[count + 1];

                  for(int i = 0; i < count; ++i) {
                     chars.append(stream.readUTF());
                     glyphWidths[page][i] = stream.readByte();
                     glyphOffsets[page][i + 1] = glyphOffsets[page][i] + glyphWidths[page][i];
                  }

                  stream.close();
                  // Counted only after the whole file was read; if a read throws, the page is not
                  // counted, but the characters appended so far are still stored below.
                  ++pageCount;
               } catch (Exception e) {
                  ;
               }

               glyphChars[page] = chars.toString();
            } catch (Exception e) {
               ;
            }
         }
      }

   }

   public static void drawString(Graphics graphics, String text, int x, int y, int anchor) {
      if (useSystemFont) {
         try {
            graphics.setColor(0xFFFFFF);
            graphics.drawString(text, x, y, anchor);
         } catch (Exception e) {
            ;
         }

      } else {
         int clipX = graphics.getClipX();
         int clipY = graphics.getClipY();
         int clipWidth = graphics.getClipWidth();
         int clipHeight = graphics.getClipHeight();
         // Anchor bits match the Graphics constants: 1 centres horizontally, 8 right-aligns, 64
         // (BASELINE) is treated as vertical centring by moving up half a row, and 32
         // bottom-aligns.
         if ((anchor & 1) == 1) {
            x -= getStringWidth(text) >> 1;
         }

         if ((anchor & 8) == 8) {
            x -= getStringWidth(text);
         }

         if ((anchor & 64) == 64) {
            y -= getHeight2() >> 1;
         }

         if ((anchor & 32) == 32) {
            y -= getHeight2();
         }

         // Rows entirely above or below the screen are skipped.
         if (y + getHeight2() >= 0 && y < Screen.height) {
            int penX = x;
            String upper = text.toUpperCase();

            for(int i = 0; i < upper.length(); ++i) {
               if (upper.charAt(i) != ' ') {
                  for(int page = 0; page < pageCount; ++page) {
                     int glyph;
                     if ((glyph = glyphChars[page].indexOf(upper.charAt(i))) != -1) {
                        // Clip to the glyph cell, draw the strip moved left by the glyph's offset
                        // so only that glyph lands in the cell (20 is TOP|LEFT), then restore the
                        // saved clip.
                        graphics.clipRect(penX, y, glyphWidths[page][glyph], glyphImages[page].getHeight());
                        graphics.drawImage(glyphImages[page], penX - glyphOffsets[page][glyph], y, 20);
                        graphics.setClip(clipX, clipY, clipWidth, clipHeight);
                        penX = penX + glyphWidths[page][glyph] + letterSpacing;
                        break;
                     }
                  }
               } else {
                  // There is no space glyph: a space advances by the width of page 0's first
                  // glyph. A character found on no page advances nothing.
                  penX = penX + glyphWidths[0][0] + letterSpacing;
               }
            }

         }
      }
   }

   public static int getHeight2() {
      // In bitmap mode the line height is page 0's image height.
      return useSystemFont ? Font.getDefaultFont().getHeight() : glyphImages[0].getHeight();
   }

   /**
    * Uses the same advance rules as drawString, including letterSpacing after the last character,
    * so the centring and right-alignment offsets match what is drawn.
    */
   public static int getStringWidth(String text) {
      if (useSystemFont) {
         return Font.getDefaultFont().stringWidth(text);
      } else {
         int width = 0;
         String upper = text.toUpperCase();

         for(int i = 0; i < upper.length(); ++i) {
            if (upper.charAt(i) != ' ') {
               for(int page = 0; page < pageCount; ++page) {
                  int glyph;
                  if ((glyph = glyphChars[page].indexOf(upper.charAt(i))) != -1) {
                     width += glyphWidths[page][glyph] + letterSpacing;
                     break;
                  }
               }
            } else {
               width += glyphWidths[0][0] + letterSpacing;
            }
         }

         return width;
      }
   }

   static {
      letterSpacing = 0;
      pageCount = 0;
      useSystemFont = false;
   }
}
