/*
 * Keeps one MMAPI Player per slot, sized to one here, each slot index also indexing
 * MusicResources.MUSIC_FILES. playSound records the index and loop count even while disabled, so
 * resumeSound or toggleSound can start that track later. loadPlayer builds a player from the
 * resource, picking a MIME type from the file extension, then realizes, prefetches and sets volume
 * and loop count. Stopping leaves players allocated; releaseAll closes and drops them.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.media.Controllable;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

public class SoundManager {
   public static SoundManager instance = null;
   private boolean enabled = false;
   private Player[] players = null;
   private int volume = 100;
   /**
    * -1 until the first playSound; resumeSound does nothing while it is negative.
    */
   private int currentIndex = -1;
   private int loopCount = 1;

   public SoundManager() {
      this.players = new Player[1];
   }

   public boolean toggleSound(boolean allowResume) {
      this.setEnabled(!this.enabled);
      if(this.enabled) {
         if(!allowResume) {
            return this.enabled;
         }

         // Turning sound on with allowResume restarts the recorded track unless it is already
         // started.
         if(this.currentIndex >= 0 && this.isPlaying(this.currentIndex)) {
            return this.enabled;
         }

         this.resumeSound();
      } else {
         this.stopAll();
      }

      return this.enabled;
   }

   public boolean isEnabled() {
      return this.enabled;
   }

   public void setEnabled(boolean flag) {
      this.enabled = flag;
   }

   public void loadPlayer(int index, int loop) {
      try {
         if(this.players[index] != null) {
            try {
               // Steps an old player down by MMAPI state: started (400) is stopped, prefetched
               // (300) deallocated, and realized (200) or unrealized (100) closed; errors are
               // ignored and the slot is cleared.
               if(this.players[index].getState() == 400) {
                  this.players[index].stop();
               }

               if(this.players[index].getState() == 300) {
                  this.players[index].deallocate();
               }

               if(this.players[index].getState() == 200 || this.players[index].getState() == 100) {
                  this.players[index].close();
               }
            } catch (Exception ignored) {
               ;
            }

            this.players[index] = null;
            System.gc();
         }

         String fileName = MusicResources.MUSIC_FILES[index];
         String fileType = "audio/x-wav";
         // Uses the last three characters lowercased, so a name ending in MID gives audio/midi;
         // any other extension keeps audio/x-wav.
         String extension = fileName.substring(fileName.length() - 3).toLowerCase();
         if(extension.equals("mid")) {
            fileType = "audio/midi";
         } else if(extension.equals("mmf")) {
            fileType = "audio/x-smaf";
         } else if(extension.equals("wav")) {
            fileType = "audio/x-wav";
         } else if(extension.equals("mp3")) {
            fileType = "audio/mpeg";
         }

         InputStream is = this.getClass().getResourceAsStream("/sound/" + fileName);
         // A missing resource leaves the slot null, which startPlayer checks before starting.
         if(is == null) {
            return;
         }

         this.players[index] = Manager.createPlayer(is, fileType);
         // Realize and prefetch run only when the player is not already in that state.
         if(this.players[index].getState() != 200) {
            this.players[index].realize();
         }

         if(this.players[index].getState() != 300) {
            this.players[index].prefetch();
         }

         VolumeControl volumeControl = (VolumeControl)((Controllable)this.players[index]).getControl("VolumeControl");
         volumeControl.setLevel(this.volume);
         this.players[index].setLoopCount(loop);
      } catch (MediaException e) {
         e.printStackTrace();
      } catch (IOException e) {
         e.printStackTrace();
      }

   }

   public void playSound(int index, int loop) {
      this.currentIndex = index;
      this.loopCount = loop;
      if(this.enabled) {
         // A player already started is not restarted, and an empty slot is loaded with the
         // recorded loop count.
         if(!this.isPlaying(index)) {
            if(this.players[index] == null) {
               this.loadPlayer(index, loop);
            }

            this.startPlayer(index);
         }
      }
   }

   public void resumeSound() {
      if(this.enabled && this.currentIndex >= 0 && this.currentIndex < this.players.length) {
         if(this.players[this.currentIndex] == null) {
            this.playSound(this.currentIndex, this.loopCount);
         } else {
            this.startPlayer(this.currentIndex);
         }

      }
   }

   public void startPlayer(int index) {
      if(this.enabled) {
         try {
            if(this.players[index] != null) {
               this.players[index].start();
            } else {
               // An empty slot here is loaded with a loop count of 1.
               this.loadPlayer(index, 1);
               if(this.players[index] != null) {
                  this.players[index].start();
               }
            }
         } catch (MediaException ignored) {
            ;
         }

      }
   }

   public void stopPlayer(int index) {
      try {
         if(this.players[index] != null) {
            this.players[index].stop();
         }
      } catch (MediaException ignored) {
         ;
      }

   }

   public void stopAll() {
      for(int i = 0; i < this.players.length; ++i) {
         this.stopPlayer(i);
      }

   }

   public boolean isPlaying(int index) {
      // Playing means the MMAPI started state, 400.
      return this.players[index] != null?this.players[index].getState() == 400:false;
   }

   public void releaseAll() {
      try {
         // A MediaException from any player ends the loop at that slot.
         for(int i = 0; i < this.players.length; ++i) {
            if(this.players[i] != null) {
               this.players[i].stop();
               this.players[i].close();
               this.players[i] = null;
            }
         }

         System.gc();
      } catch (MediaException ignored) {
         ;
      }

   }
}
