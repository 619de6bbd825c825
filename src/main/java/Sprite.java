/*
 * Wraps an image with its cached size and draws it at a top-left position only when it overlaps
 * the screen.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Sprite {
   public Image image;
   public int width;
   public int height;

   public Sprite() {
   }

   public Sprite(Image image) {
      this.image = image;
      this.width = image.getWidth();
      this.height = image.getHeight();
   }

   public final void draw(Graphics graphics, int x, int y) {
      if (x < Screen.width & y < Screen.height & x + this.width >= 0 & y + this.height >= 0) {
         // Anchor 20 is Graphics.TOP | LEFT, so x and y are the image's top-left corner.
         graphics.drawImage(this.image, x, y, 20);
      }

   }
}
