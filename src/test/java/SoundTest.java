import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;

// Sound on a 240 x 320 screen, played to the stand-in audio device (stubs/asound.conf).
public class SoundTest {
   private Phone phone;

   @After
   public void close() {
      phone.close();
   }

   // from the table, the menu key, then down past the action menu and one row: the sound row
   private void toggleSound() {
      phone.menu();
      for (int i = 0; i < 5; i++) {
         phone.key(Phone.DOWN);
      }
      phone.ok();
      phone.menu();
   }

   @Test
   public void aRoundPlaysItsSoundsAndTheSoundRowMutesAndUnmutes() throws Exception {
      phone = new Phone(240, 320, null);
      phone.play();
      Phone.waitFor(() -> !SoundPlayer.playing.isEmpty());

      toggleSound();
      assertTrue(phone.game().soundOff);
      assertEquals(0, Settings.profile[1]);
      Phone.waitFor(() -> SoundPlayer.playing.isEmpty());
      while (!phone.is("roundEnded")) {
         assertTrue(SoundPlayer.playing.isEmpty());
         Thread.sleep(5);
      }

      toggleSound();
      assertFalse(phone.game().soundOff);
      assertEquals(3, Settings.profile[1]);
      phone.ok();
      Phone.waitFor(() -> !SoundPlayer.playing.isEmpty());
   }
}
