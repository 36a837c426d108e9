import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.StringItem;

import org.junit.After;
import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;

// The pause and action menus, the quit prompt and the profile, the rankings, going broke and
// left-handed keys, through the MIDlet and its keys.
public class MenuTest {
   private Phone phone;

   @After
   public void close() {
      phone.close();
   }

   @Test
   public void pauseMenuRowsHelpAndQuit() throws Exception {
      phone = new Phone(240, 320, null);
      phone.play();
      // without simple controls the menu key opens the action menu; down past its last row
      // leaves it for the pause menu
      phone.menu();
      assertTrue(phone.is("actionMenuVisible"));
      for (int i = 0; i < 4; i++) {
         phone.key(Phone.DOWN);
      }
      assertFalse(phone.is("actionMenuVisible"));
      assertTrue(phone.is("overlayVisible"));
      // help, sound and quit: down stops at quit, up from help opens the action menu again
      for (int i = 0; i < 3; i++) {
         phone.key(Phone.DOWN);
      }
      assertEquals(2, phone.number("selectionCursor"));
      phone.key(Phone.UP);
      phone.key(Phone.UP);
      phone.key(Phone.UP);
      assertTrue(phone.is("actionMenuVisible"));
      phone.key(Phone.DOWN);

      // the help text scrolls, and no further than its ends
      phone.ok();
      assertTrue(phone.is("dialogVisible"));
      for (int i = 0; i < 100; i++) {
         phone.key(Phone.DOWN);
      }
      int pushed = phone.number("dialogScroll");
      Phone.waitFor(() -> phone.number("dialogScroll") < pushed);
      assertTrue(phone.number("dialogScroll") > 0);
      for (int i = 0; i < 200; i++) {
         phone.key(Phone.UP);
      }
      Phone.waitFor(() -> phone.number("dialogScroll") == 0);
      phone.menu();
      assertFalse(phone.is("dialogVisible"));

      // quit leaves the table for the main menu
      phone.key(Phone.DOWN);
      phone.key(Phone.DOWN);
      phone.ok();
      assertNull(phone.table());
      Phone.waitFor(() -> phone.current() instanceof List);
   }

   @Test
   public void quitPromptCancelsToTheMenuOrSavesTheProfileForTheNextStart() throws Exception {
      phone = new Phone(240, 320, "Simple-Controls: true");
      phone.play();
      // simple controls: auto play, help, sound and quit rows, wrapping both ways
      phone.menu();
      assertFalse(phone.is("actionMenuVisible"));
      for (int i = 0; i < 4; i++) {
         phone.key(Phone.DOWN);
      }
      assertEquals(0, phone.number("selectionCursor"));
      phone.key(Phone.UP);
      phone.ok();
      assertTrue(phone.is("quitPromptVisible"));
      phone.menu();
      Phone.waitFor(() -> phone.current() instanceof List);

      phone.play();
      phone.table().setChips(1234);
      // the sound row turns the sound off, level 0
      phone.menu();
      phone.key(Phone.DOWN);
      phone.key(Phone.DOWN);
      phone.ok();
      assertTrue(phone.game().soundOff);
      // the phone pausing the MIDlet opens the quit prompt; OK saves and closes the game
      phone.midlet.pauseApp();
      assertTrue(phone.is("quitPromptVisible"));
      phone.ok();
      assertNotSame(phone.midlet, MIDletBridge.getCurrentMIDlet());

      ((Common) MIDletBridge.getMicroEmulator()).initMIDlet(true);
      phone = new Phone((BlackjackMIDlet) MIDletBridge.getCurrentMIDlet());
      assertEquals(1234, Settings.profile[0]);
      assertEquals(0, Settings.profile[1]);
      phone.play();
      assertEquals(1234, phone.table().getChips());
      assertTrue(phone.game().soundOff);
   }

   @Test
   public void actionMenuResetsShowsRankingsBestFirstAndSubmits() throws Exception {
      phone = new Phone(240, 320, null);
      phone.play();
      BlackjackTable first = phone.table();
      first.setChips(500);
      phone.menu();
      phone.ok();
      assertNotSame(first, phone.table());
      assertEquals(1000, phone.table().getChips());

      int[] submitted = {300, 1500, 700};
      for (int i = 0; i < submitted.length; i++) {
         phone.table().setChips(submitted[i]);
         phone.menu();
         for (int row = 0; row < 3; row++) {
            phone.key(Phone.DOWN);
         }
         phone.ok();
         assertEquals(1000, phone.table().getChips());
         Phone.waitFor(() -> phone.current() instanceof Form);
         phone.game().commandAction(null, phone.current());
         Phone.waitFor(() -> phone.current() == phone.game());
      }

      // the rankings row shows them, best first
      phone.menu();
      phone.key(Phone.DOWN);
      phone.ok();
      Phone.waitFor(() -> phone.current() instanceof Form);
      Form rankings = (Form) phone.current();
      assertEquals(3, rankings.size());
      assertEquals("1. 1500\n", ((StringItem) rankings.get(0)).getText());
      assertEquals("2. 700\n", ((StringItem) rankings.get(1)).getText());
      assertEquals("3. 300\n", ((StringItem) rankings.get(2)).getText());
   }

   @Test
   public void aRoundEndingWithNoChipsSubmitsThemOrAsksToQuit() throws Exception {
      phone = new Phone(240, 320, null);
      phone.play();
      phone.table().setChips(0);
      Phone.waitFor(() -> phone.current() instanceof Form);
      assertEquals("1. 0\n", ((StringItem) ((Form) phone.current()).get(0)).getText());
      assertEquals(1000, phone.table().getChips());
      phone.close();

      phone = new Phone(240, 320, "Simple-Controls: true");
      phone.play();
      phone.table().setChips(0);
      Phone.waitFor(() -> phone.is("quitPromptVisible"));
   }

   @Test
   public void leftHandedPlaySwapsTheSoftKeys() throws Exception {
      phone = new Phone(240, 320, "Left-Handed: true");
      phone.play();
      BlackjackTable first = phone.table();
      phone.key(Phone.LEFT_SOFT);
      assertFalse(phone.is("overlayVisible"));
      phone.key(Phone.RIGHT_SOFT);
      assertTrue(phone.is("actionMenuVisible"));
      // OK on the left soft key resets progress
      phone.key(Phone.LEFT_SOFT);
      assertNotSame(first, phone.table());
   }
}
