import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordComparator;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

// The game's full-screen canvas. It runs the table in its own loop, and holds the main menu and
// the rankings.
public final class MainGame extends GameCanvas implements Runnable, CommandListener, RecordComparator {
   static final String PROFILE_STORE = "profile";
   private static final String RANKINGS_STORE = "rankings";
   static final int STATE_LOSE = 5;
   private static final int STATE_ANIM = 10;
   public static Graphics sharedGraphics;
   public TextWriter gameText;
   public TextWriter headerText;
   public boolean soundOff;
   // the table releases slot 2 when it closes; nothing in the game fills it
   public SoundPlayer[] soundPlayers = new SoundPlayer[3];
   BlackjackTable table;
   private MIDlet midlet;
   private Display display;
   private List menu;
   private int state;
   private boolean paused;
   private boolean running = true;

   public MainGame(MIDlet midlet) {
      super(false);
      this.midlet = midlet;
      display = Display.getDisplay(midlet);
      setFullScreenMode(true);
      sharedGraphics = getGraphics();
      Layout.init(getWidth(), getHeight());
      gameText = new TextWriter(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL), 0xFFFFFF);
      gameText.setGraphics(sharedGraphics);
      headerText = new TextWriter(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_SMALL), 0xFFD200);
      headerText.setGraphics(sharedGraphics);
      menu = new List(Texts.gameTitle, List.IMPLICIT, new String[] {Texts.playLabel, Texts.exitLabel}, null);
      menu.setCommandListener(this);
      new Thread(this).start();
   }

   // Runs the table: one update and one render a frame, paced by the state that the table sets.
   public final void run() {
      while (running) {
         boolean drawn = false;
         synchronized (this) {
            if (table != null && !paused) {
               table.update();
               table.render();
               drawn = true;
            }
         }

         if (drawn) {
            flushGraphics();
         }

         try {
            Thread.sleep(state == STATE_ANIM ? 30 : state == STATE_LOSE ? 150 : 60);
         } catch (InterruptedException e) {
         }
      }
   }

   public final void setState(int state) {
      this.state = state;
   }

   // The table labels OK on the right soft key unless play is left-handed, and takes -6 as OK and
   // -7 as menu or back, so the soft keys are swapped for right-handed play.
   protected void keyPressed(int keyCode) {
      synchronized (this) {
         if (table == null) {
            return;
         }
         if (!isLeftHanded() && (keyCode == -6 || keyCode == -7)) {
            keyCode = keyCode == -6 ? -7 : -6;
         }
         // the quit prompt saves the profile from a key, so the profile takes the chips first
         Settings.profile[0] = table.getChips();
         table.handleKey(keyCode);
      }
   }

   public final boolean isLeftHanded() {
      return Settings.leftHanded;
   }

   // the main menu's Play and Exit, and the rankings' Back
   public final void commandAction(Command command, Displayable screen) {
      synchronized (this) {
         if (screen != menu) {
            // the rankings' one command, Back
            paused = false;
            display.setCurrent(this);
         } else if (menu.getSelectedIndex() == 0) {
            startTable(Settings.profile[0]);
            display.setCurrent(this);
         } else {
            closeGame();
         }
      }
   }

   private void startTable(int chips) {
      if (table != null) {
         table.release();
      }
      table = new BlackjackTable(this, 0);
      table.setChips(chips);
      table.setSoundLevel(Settings.profile[1]);
      table.startRound(5);
   }

   public final void showMenu() {
      if (table != null) {
         table.release();
         table = null;
      }
      display.setCurrent(menu);
   }

   public final void closeGame() {
      running = false;
      if (table != null) {
         table.release();
         table = null;
      }
      midlet.notifyDestroyed();
   }

   // the phone paused the MIDlet: the table asks whether to save and quit
   final void phonePaused() {
      if (table != null) {
         table.showQuitPrompt();
      }
   }

   // holds the table until the rankings' Back brings it back
   public final void pauseGame() {
      paused = true;
   }

   public final void resetProgress() {
      startTable(1000);
   }

   // records the chips in the rankings, starts a new run and shows the rankings
   public final void submitChips(int chips) {
      try {
         RecordStore store = RecordStore.openRecordStore(RANKINGS_STORE, true);
         byte[] record = String.valueOf(chips).getBytes();
         store.addRecord(record, 0, record.length);
         store.closeRecordStore();
      } catch (Exception e) {
      }
      startTable(1000);
      pauseGame();
      showRankings();
   }

   // the submitted chip counts, best first
   public final void showRankings() {
      Form rankings = new Form(Texts.rankingsLabel);
      try {
         RecordStore store = RecordStore.openRecordStore(RANKINGS_STORE, true);
         RecordEnumeration records = store.enumerateRecords(null, this, false);
         for (int place = 1; records.hasNextElement(); place++) {
            rankings.append(place + ". " + new String(records.nextRecord()) + "\n");
         }
         records.destroy();
         store.closeRecordStore();
      } catch (Exception e) {
      }
      rankings.addCommand(new Command(Texts.softkeyBack, Command.BACK, 1));
      rankings.setCommandListener(this);
      display.setCurrent(rankings);
   }

   // orders the rankings' records, more chips first
   public final int compare(byte[] first, byte[] second) {
      int difference = Integer.parseInt(new String(second)) - Integer.parseInt(new String(first));
      return difference < 0 ? PRECEDES : difference > 0 ? FOLLOWS : EQUIVALENT;
   }

   public static void save(int[] profile) {
      try {
         ByteArrayOutputStream bytes = new ByteArrayOutputStream();
         DataOutputStream out = new DataOutputStream(bytes);
         out.writeInt(profile[0]);
         out.writeInt(profile[1]);
         byte[] record = bytes.toByteArray();
         RecordStore store = RecordStore.openRecordStore(PROFILE_STORE, true);
         if (store.getNumRecords() == 0) {
            store.addRecord(record, 0, record.length);
         } else {
            store.setRecord(1, record, 0, record.length);
         }
         store.closeRecordStore();
      } catch (Exception e) {
      }
   }

   public final void setSoundVolume(int level) {
      Settings.profile[1] = level;
   }

   public final void stopAll() {
      synchronized (SoundPlayer.playing) {
         for (int i = SoundPlayer.playing.size() - 1; i >= 0; i--) {
            ((SoundPlayer) SoundPlayer.playing.elementAt(i)).stop();
         }
      }
   }
}
