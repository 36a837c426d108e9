import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

// The player's settings: the MIDlet's properties and the saved profile.
public final class Settings {
   public static boolean simpleControls;
   public static boolean leftHanded;
   // the chips and the sound level (0 to 3); MainGame.save writes it
   public static int[] profile;

   // Reads Simple-Controls and Left-Handed from the JAD or manifest (absent means false), and the
   // profile saved by an earlier start, or 1000 chips at full sound on the first.
   public static void load(MIDlet midlet) {
      simpleControls = "true".equalsIgnoreCase(midlet.getAppProperty("Simple-Controls"));
      leftHanded = "true".equalsIgnoreCase(midlet.getAppProperty("Left-Handed"));
      profile = new int[] {1000, 3};
      try {
         RecordStore store = RecordStore.openRecordStore(MainGame.PROFILE_STORE, true);
         if (store.getNumRecords() > 0) {
            DataInputStream in = new DataInputStream(new ByteArrayInputStream(store.getRecord(1)));
            profile[0] = in.readInt();
            profile[1] = in.readInt();
         }
         store.closeRecordStore();
      } catch (Exception e) {
      }
   }
}
