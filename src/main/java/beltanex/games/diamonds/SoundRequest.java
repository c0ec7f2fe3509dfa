/*
 * One queued playback: the player slot to use and its loop count.
 */
package beltanex.games.diamonds;

public final class SoundRequest {
   public int soundIndex;
   public int loopCount;

   public SoundRequest(int pSoundIdx, int pLoopCount) {
      this.soundIndex = pSoundIdx;
      this.loopCount = pLoopCount;
   }
}
