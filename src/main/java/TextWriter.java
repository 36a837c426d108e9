import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

// Writes text in one font and colour: one line at a time, or a block wrapped into a box.
public final class TextWriter {
   private Font font;
   private int colour;
   private Graphics graphics;
   private String text = "";
   private int x;
   private int y;
   // the lines that setWrappedText wrapped for the next flushText, and their box; null for one line
   private Vector lines;
   private int boxWidth;
   private int boxHeight;
   private int scroll;

   public TextWriter(Font font, int colour) {
      this.font = font;
      this.colour = colour;
   }

   public final void setGraphics(Graphics graphics) {
      this.graphics = graphics;
   }

   public final void setText(String text) {
      this.text = text;
   }

   public final void moveTo(int x, int y) {
      this.x = x;
      this.y = y;
   }

   // the width of the current text
   public final int getWidth() {
      return font.stringWidth(text);
   }

   // the height of a line
   public final int getHeight() {
      return font.getHeight();
   }

   public final void drawText(String text, int x, int y) {
      setText(text);
      moveTo(x, y);
      flushText();
   }

   // Wraps the text at spaces and line breaks into lines no wider than the box. The next
   // flushText draws them clipped to the box, scrolled by scrollTo.
   public final void setWrappedText(String text, int x, int y, int width, int height) {
      lines = new Vector();
      StringBuffer line = new StringBuffer();
      int start = 0;
      while (start <= text.length()) {
         int end = start;
         while (end < text.length() && text.charAt(end) != ' ' && text.charAt(end) != '\n') {
            end++;
         }

         String word = text.substring(start, end);
         if (line.length() > 0 && font.stringWidth(line + " " + word) > width) {
            lines.addElement(line.toString());
            line.setLength(0);
         }
         if (line.length() > 0) {
            line.append(' ');
         }
         line.append(word);
         if (end == text.length() || text.charAt(end) == '\n') {
            lines.addElement(line.toString());
            line.setLength(0);
         }
         start = end + 1;
      }

      moveTo(x, y);
      boxWidth = width;
      boxHeight = height;
      scroll = 0;
   }

   // Keeps the offset between the top of the wrapped text and its last line at the box's bottom,
   // and returns it.
   public final int scrollTo(int offset) {
      int most = lines.size() * (getHeight() + 2) - boxHeight;
      if (offset > most) {
         offset = most;
      }
      if (offset < 0) {
         offset = 0;
      }
      scroll = offset;
      return offset;
   }

   public final void flushText() {
      graphics.setColor(colour);
      graphics.setFont(font);
      if (lines == null) {
         graphics.drawString(text, x, y, Graphics.TOP | Graphics.LEFT);
         return;
      }

      graphics.setClip(x, y, boxWidth, boxHeight);
      for (int i = 0; i < lines.size(); i++) {
         graphics.drawString((String) lines.elementAt(i), x, y - scroll + i * (getHeight() + 2),
               Graphics.TOP | Graphics.LEFT);
      }
      graphics.setClip(0, 0, Layout.screenWidth, Layout.screenHeight);
      lines = null;
   }
}
