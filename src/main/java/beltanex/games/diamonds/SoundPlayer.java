/*
 * Plays short sounds on one background thread fed by a small request queue. The constructor loads
 * up to 11 players, one per resource name, and starts the thread. playSound enqueues a request
 * under queueLock and wakes the thread through waitLock, and run handles one request at a time,
 * restarting or stopping players. When closing is set and the thread wakes to an empty queue, it
 * closes every player and ends.
 */
package beltanex.games.diamonds;

import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

public final class SoundPlayer implements Runnable {
   public boolean closing;
   public Object waitLock = new Object();
   public Object queueLock = new Object();
   /**
    * One slot per sound index; a slot stays null when no resource could be loaded for it.
    */
   private Player[] players = new Player[11];
   public Vector queue = new Vector();

   public SoundPlayer(String[] resourceNames) {
      String[] extensions = new String[]{".mp3", ".wav"};
      String[] mimeTypes = new String[]{"audio/mp3", "audio/x-wav"};
      InputStream input = null;

      for(int i = 0; i < this.players.length; ++i) {
         // Extensions are tried in order, and the first resource that opens ends the search for
         // this slot; any exception leaves the slot unset. Only the .wav type builds a WavPlayer
         // here.
         for(int j = 0; j < extensions.length; ++j) {
            try {
               Player instance = null;
               // resourceNames needs at least 11 entries, one per slot; the finally block closes
               // each stream once its attempt ends.
               input = ResourceLoader.openResource("/" + resourceNames[i] + extensions[j]);
               if(input != null) {
                  if(mimeTypes[j].equals("audio/x-wav")) {
                    instance = new WavPlayer(input);
                  }

                  try {
                     VolumeControlImpl control = (VolumeControlImpl)instance.getControl("javax.microedition.media.control.VolumeControl");
                     if(control != null) {
                        control.setVolume(control.player.volume);
                        control.setVolume(60);
                     }
                  } catch (Exception e) {
                  }

                  this.players[i] = instance;
                  break;
               }
            } catch (Exception e) {
            } finally {
               if(input != null) {
                  try {
                     input.close();
                  } catch (IOException e2) {
                  }

                  input = null;
               }

            }
         }
      }

      (new Thread(this)).start();
   }

   /**
    * Stops a player and ignores any error it raises.
    */
   private static void deallocatePlayer(Player player) {
      try {
         player.stop();
      } catch (Exception ignored) {
      }

   }

   public final boolean playSound(int pSoundIdx) {
      boolean rc = false;
      boolean queueFull = false;
      synchronized(queueLock) {
         // At most 5 requests wait at once; a request beyond that is dropped and the method
         // returns false.
         if(queue.size() < 5) {
            queue.addElement(new SoundRequest(pSoundIdx,  1));
            queueFull = false;
         } else {
            queueFull = true;
         }
      }

      if(!queueFull) {
         // The notify happens under waitLock, and run checks the queue size under the same lock
         // before waiting, so a request added just before the wait is not missed.
         synchronized(waitLock) {
            waitLock.notifyAll();
         }

         rc = true;
      }

      return rc;
   }

   @Override
   public final void run() {
      Player sound = null;

      while(true) {
         while(this.queue.size() <= 0) {
            synchronized(this.waitLock) {
               try {
                  if(!this.closing && this.queue.size() <= 0) {
                     this.waitLock.wait();
                  }
               } catch (InterruptedException e) {
               }
            }

            // closing is checked only while the queue is empty, so queued requests are played
            // first; the thread then waits 3 s, stops and closes each player, drops both
            // collections and ends.
            if(this.closing) {
               try {
                  Thread.sleep(3000L);
               } catch (Exception e) {
               }

               for(int i = 0; i < this.players.length; ++i) {
                  if(this.players[i] != null) {
                     try {
                        sound = this.players[i];
                        sound.stop();
                     } catch (MediaException e) {
                     }

                     try {
                        sound.close();
                     } catch (Exception e) {
                     }

                     this.players[i] = null;
                  }
               }

               this.players = null;
               this.queue = null;
               System.gc();
               return;
            }
         }

         SoundRequest req;
         synchronized(this.queueLock) {
            req = (SoundRequest)this.queue.firstElement();
            this.queue.removeElementAt(0);
            // A request with index -1 means stop: every player in state 400 is stopped.
            if(req.soundIndex == -1) {
               sound = null;
            } else {
               sound = this.players[req.soundIndex];
            }
         }

         if(sound == null) {
            for(int i = 0; i < this.players.length; ++i) {
               if(this.players[i] != null && this.players[i].getState() == 400) {
                  deallocatePlayer(this.players[i]);
               }
            }
         } else {
            try {
               switch(sound.getState()) {
                  // A player in state 300 starts at once, and one in state 400 is restarted after
                  // the wait below; other states are ignored, and all errors are swallowed.
                  case 300:
                     sound.setLoopCount(req.loopCount);
                     sound.start();
                     break;
                  case 400:
                     // Stop the running sound and give it up to 20 short waits to return to state 300.
                     deallocatePlayer(sound);
                     int max_retries = 0;

                     while(sound.getState() != 300 && max_retries++ < 20) {
                        Thread.yield();

                        try {
                           Thread.sleep(50L);
                        } catch (Exception e) {
                        }
                     }

                     sound.setLoopCount(req.loopCount);
                     sound.start();
               }
            } catch (Exception e) {
            }
         }
      }
   }
}
