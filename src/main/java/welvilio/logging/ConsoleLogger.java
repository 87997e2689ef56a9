/*
 * Writes to Android logcat under one tag, filtering by a level from 1 to 5 that defaults to 3.
 */
package welvilio.logging;

import android.util.Log;

public final class ConsoleLogger
  implements Logger
{
  private int level = 3;

  /**
   * Only level 5 prints debug, and level 4 behaves like 3 because no method checks for it. error
   * and logException print at every valid level.
   */
  public final void debug(String message)
  {
    if (this.level == 5)
      Log.d("BRSDK-Agent", message);
  }

  public final void info(String message)
  {
    if (this.level >= 3)
      Log.i("BRSDK-Agent", message);
  }

  public final void warn(String message)
  {
    if (this.level >= 2)
      Log.w("BRSDK-Agent", message);
  }

  public final void error(String message)
  {
    if (this.level > 0)
      Log.e("BRSDK-Agent", message);
  }

  public final void logException(String message, Throwable throwable)
  {
    if (this.level > 0)
      Log.e("BRSDK-Agent", message, throwable);
  }

  public final void setLevel(int level)
  {
    if ((level > 5) || (level <= 0))
      throw new IllegalArgumentException("Log level is not between ERROR and DEBUG");
    this.level = level;
  }
}
