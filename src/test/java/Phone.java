import static org.junit.Assert.fail;

import java.io.File;
import java.io.FileWriter;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.concurrent.Callable;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

// Starts the MIDlet in MicroEmulator with no window, as tests need it, and plays it through its
// keys. The key codes are the phone's: -6 the left soft key, -7 the right one.
final class Phone {
   static final int LEFT_SOFT = -6;
   static final int RIGHT_SOFT = -7;
   static final int UP = -1;
   static final int DOWN = -2;
   static final int LEFT = -3;
   static final int RIGHT = -4;
   final BlackjackMIDlet midlet;

   // properties: JAD lines such as "Left-Handed: true", or null
   Phone(int width, int height, String properties) throws Exception {
      this(start(width, height, properties));
   }

   // the MIDlet that the emulator started, at its main menu
   Phone(BlackjackMIDlet midlet) throws Exception {
      this.midlet = midlet;
      waitFor(() -> current() instanceof List);
   }

   private static BlackjackMIDlet start(int width, int height, String properties) throws Exception {
      String[] args = {"--rms", "memory", "--appclassloader", "system", "--resizableDevice", "" + width,
            "" + height, "BlackjackMIDlet", "--propertiesjad", null};
      if (properties != null) {
         File jad = File.createTempFile("table", ".jad");
         jad.deleteOnExit();
         FileWriter writer = new FileWriter(jad);
         writer.write(properties + "\n");
         writer.close();
         args[9] = jad.getPath();
      }
      Headless.main(properties == null ? Arrays.copyOf(args, 8) : args);
      return (BlackjackMIDlet) MIDletBridge.getCurrentMIDlet();
   }

   Displayable current() {
      return Display.getDisplay(midlet).getCurrent();
   }

   MainGame game() {
      return midlet.game;
   }

   BlackjackTable table() {
      return midlet.game.table;
   }

   // Play on the main menu: the table opens and deals its first round
   void play() throws Exception {
      List menu = (List) current();
      menu.setSelectedIndex(0, true);
      game().commandAction(List.SELECT_COMMAND, menu);
      waitFor(() -> current() == game());
   }

   void key(int keyCode) {
      game().keyPressed(keyCode);
   }

   // the OK and menu soft keys as the labels put them for right-handed play
   void ok() {
      key(RIGHT_SOFT);
   }

   void menu() {
      key(LEFT_SOFT);
   }

   // waits until the round under way, or the one about to start, ends in the wager bar
   void finishRound() throws Exception {
      waitFor(() -> !is("roundEnded"));
      waitFor(() -> is("roundEnded"));
   }

   Object get(String field) throws Exception {
      Field f = BlackjackTable.class.getDeclaredField(field);
      f.setAccessible(true);
      return f.get(table());
   }

   boolean is(String field) throws Exception {
      return ((Boolean) get(field)).booleanValue();
   }

   int number(String field) throws Exception {
      return ((Integer) get(field)).intValue();
   }

   int compareWithDealer(int hand) throws Exception {
      Method m = BlackjackTable.class.getDeclaredMethod("compareWithDealer", int.class);
      m.setAccessible(true);
      return ((Integer) m.invoke(table(), hand)).intValue();
   }

   // ends the game if a test left it running, so its loop stops
   void close() {
      if (MIDletBridge.getCurrentMIDlet() == midlet) {
         synchronized (midlet.game) {
            midlet.game.closeGame();
         }
      }
   }

   static void waitFor(Callable<Boolean> condition) throws Exception {
      long deadline = System.currentTimeMillis() + 30000;
      while (!condition.call().booleanValue()) {
         if (System.currentTimeMillis() > deadline) {
            fail("timed out");
         }
         Thread.sleep(5);
      }
   }
}
