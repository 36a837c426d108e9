/*
 * Reads an image from a jar path and turns a failed read into an unchecked exception naming the
 * path.
 */
import java.io.IOException;

import javax.microedition.lcdui.Image;

// Loads images from the jar.
public final class ImageLoader {
   public static Image load(String path) {
      try {
         return Image.createImage(path);
      } catch (IOException e) {
         throw new RuntimeException("cannot load " + path);
      }
   }
}
