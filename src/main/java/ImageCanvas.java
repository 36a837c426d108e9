import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// Composes a picture off screen.
public final class ImageCanvas {
   private Image image;
   private Graphics graphics;

   public ImageCanvas(int width, int height) {
      image = Image.createImage(width, height);
      graphics = image.getGraphics();
   }

   // sets the colour that fillArea fills with
   public final void setColour(int colour) {
      graphics.setColor(colour);
   }

   public final void fillArea(int x, int y, int width, int height) {
      graphics.fillRect(x, y, width, height);
   }

   public final void drawImage(Image picture, int x, int y) {
      graphics.drawImage(picture, x, y, Graphics.TOP | Graphics.LEFT);
   }

   public final void drawFile(String path, int x, int y) {
      drawImage(ImageLoader.load(path), x, y);
   }

   // the picture so far, as an immutable image
   public final Image toImage() {
      return Image.createImage(image);
   }
}
