/*
 * Keeps one static screen wake lock: a positive timeout holds it while the game runs and releases
 * it while paused, and zero or less releases it. The lock kind, bright from 100 up, is fixed when
 * first created.
 */
package beltanex.games.diamonds;

import android.content.Context;
import android.os.PowerManager;

public final class WakeLockController
{
  public static void setKeepAwake(int timeout)
  {
    if (timeout > 0)
    {
      if (wakeLock == null)
        wakeLock = ((PowerManager)GameActivity.instance.getSystemService(Context.POWER_SERVICE)).newWakeLock((timeout >= 100 ? PowerManager.SCREEN_BRIGHT_WAKE_LOCK : PowerManager.SCREEN_DIM_WAKE_LOCK) | PowerManager.ON_AFTER_RELEASE, "");

      if (GameActivity.instance.paused)
        while (wakeLock.isHeld())
          wakeLock.release();
      else
      {
        if (!wakeLock.isHeld())
          wakeLock.acquire();
      }
    }
    else
    {
      if (wakeLock == null)
        return;
      while (wakeLock.isHeld())
        wakeLock.release();
    }
  }

  private static PowerManager.WakeLock wakeLock = null;
}
