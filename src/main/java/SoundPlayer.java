import java.util.Vector;

import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.media.control.VolumeControl;

// One sound from the jar on an MMAPI player. A phone without sound plays the game in silence.
public final class SoundPlayer implements PlayerListener {
   // the content types that load's type picks: 0 is a WAV
   private static final String[] TYPES = {"audio/x-wav"};
   // the sounds that are playing now, for MainGame.stopAll
   static Vector playing = new Vector();
   private String path;
   private int type;
   private int level = 100;
   private Player player;

   public final void load(String path, int type) {
      this.path = path;
      this.type = type;
      try {
         player = Manager.createPlayer(getClass().getResourceAsStream(path), TYPES[type]);
         player.addPlayerListener(this);
         player.prefetch();
         setVolume(level);
      } catch (Exception e) {
         // no audio device: the game plays on in silence
         player = null;
      }
   }

   // sets the level, 0 to 100, through the player's VolumeControl where it has one
   public final void setVolume(int level) {
      this.level = level;
      if (player != null) {
         VolumeControl control = (VolumeControl) player.getControl("VolumeControl");
         if (control != null) {
            control.setLevel(level);
         }
      }
   }

   // plays the sound from its start
   public final void play() {
      if (player != null && player.getState() == Player.CLOSED) {
         // A closed player plays no more: make it anew. MicroEmulator closes a player at its end
         // and reports every player closed, so there each play starts a new one.
         player.close();
         load(path, type);
      }
      if (player != null) {
         try {
            player.setMediaTime(0);
            player.start();
            if (!playing.contains(this)) {
               playing.addElement(this);
            }
         } catch (MediaException e) {
         }
      }
   }

   final void stop() {
      try {
         player.stop();
      } catch (MediaException e) {
      }
   }

   public final void release() {
      if (player != null) {
         player.close();
         player = null;
      }
      playing.removeElement(this);
   }

   public final void playerUpdate(Player source, String event, Object data) {
      if (source == player && (END_OF_MEDIA.equals(event) || STOPPED.equals(event) || CLOSED.equals(event))) {
         playing.removeElement(this);
      }
   }
}
