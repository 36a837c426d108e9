import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

// The start: reads the settings, makes the game's canvas, shows it and opens the main menu.
public final class BlackjackMIDlet extends MIDlet {
   MainGame game;

   protected void startApp() {
      if (game == null) {
         Settings.load(this);
         game = new MainGame(this);
         Display.getDisplay(this).setCurrent(game);
         game.showMenu();
      }
   }

   protected void pauseApp() {
      game.phonePaused();
   }

   protected void destroyApp(boolean unconditional) {
   }
}
