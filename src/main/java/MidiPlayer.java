/*
 * Plays one MIDI resource at a time through the MIDP media API, choosing the resource by track
 * number. loadTrack closes any previous player, opens "/<track>.mid", moves it to PREFETCHED and
 * caches its VolumeControl. play, stop, setVolume and rewind then act on that player, and release
 * closes it. Every method except release and rewind swallows media exceptions silently.
 */
import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

public final class MidiPlayer {
   private InputStream stream;
   private Player player;
   private VolumeControl volumeControl;
   /**
    * Holds -1 until a load succeeds; loadTrack compares against it to skip reloading the same
    * track.
    */
   public int currentTrack = -1;

   /**
    * Returns false without reloading when the track is already current, or when any step throws;
    * reserved is not read.
    */
   public final boolean loadTrack(int reserved, int track) {
      if (track == this.currentTrack) {
         return false;
      } else {
         try {
            if (this.player != null) {
               this.player.close();
            }

            // Track 3, for example, opens the resource "/3.mid".
            this.stream = this.getClass().getResourceAsStream((new StringBuffer("/")).append(track).append(".mid").toString());
            this.player = Manager.createPlayer(this.stream, "audio/midi");
            // Realizing and prefetching here acquire the resources start() would otherwise need,
            // so play() can start with less delay.
            if (this.player.getState() == Player.UNREALIZED) {
               this.player.realize();
            }

            if (this.player.getState() == Player.REALIZED) {
               this.player.prefetch();
            }

            // May be null if the player offers no VolumeControl; setVolume checks for that.
            this.volumeControl = (VolumeControl)this.player.getControl("VolumeControl");
            this.currentTrack = track;
            this.stream = null;
            System.gc();
            return true;
         } catch (Exception e) {
            return false;
         }
      }
   }

   public final void play(int loopCount) {
      // A player already in STARTED is left untouched, so repeated calls don't restart the track.
      if (this.player != null && this.player.getState() != Player.STARTED) {
         try {
            if (this.player.getState() == Player.UNREALIZED) {
               this.player.realize();
            }

            if (this.player.getState() == Player.REALIZED) {
               this.player.prefetch();
            }

            // A count of 0 keeps the player's current loop setting; in MMAPI, -1 loops forever.
            if (loopCount != 0) {
               this.player.setLoopCount(loopCount);
            }

            this.player.start();
         } catch (Exception e) {
         }

      }
   }

   public final void stop() {
      try {
         if (this.player != null && this.player.getState() == Player.STARTED) {
            this.player.stop();
         }

      } catch (Exception e) {
      }
   }

   public final void setVolume(int level) {
      try {
         if (this.volumeControl != null) {
            // Scales the level by 9: level 5 sets 45, level 11 sets 99.
            this.volumeControl.setLevel(level * 9);
         }

      } catch (Exception e) {
      }
   }

   public final void release() {
      if (this.player != null) {
         if (this.player.getState() == Player.PREFETCHED) {
            this.player.deallocate();
         }

         if (this.player.getState() == Player.UNREALIZED) {
            this.player.deallocate();
         }

         this.player.close();
         // currentTrack is not reset, so loadTrack with the same number afterwards still returns
         // false.
         this.player = null;
         this.stream = null;
         System.gc();
      }
   }

   /**
    * Always seeks to the start; the time argument is not used.
    */
   public final void rewind(long time) {
      try {
         this.player.setMediaTime(0L);
      } catch (Exception e) {
         System.out.println(e.getMessage());
      }

   }
}
