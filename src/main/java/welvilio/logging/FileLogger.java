/*
 * Writes log lines to a file as "yyyy-MM-dd HH:mm:ss [level] message". It uses the same 1 to 5
 * level thresholds as ConsoleLogger and flushes after each line.
 */
package welvilio.logging;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

public final class FileLogger
  implements Logger
{
  private final PrintWriter writer;
  private int level = 3;

  /**
   * A FileOutputStream opened this way replaces an existing file's contents. A path that cannot be
   * opened is rethrown as an unchecked RuntimeException.
   */
  public FileLogger(String path)
  {
    try
    {
      this.writer = new PrintWriter(new FileOutputStream(path));
      return;
    }
    catch (FileNotFoundException e)
    {
      throw new RuntimeException(e);
    }
  }

  private void writeLine(String levelName, String message)
  {
    // A fresh SimpleDateFormat per line means no formatter instance is shared between threads.
    // Times use the device's default time zone.
    this.writer.write(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()) + " [" + levelName + "] " + message + "\n");
    this.writer.flush();
  }

  public final void debug(String message)
  {
    if (this.level == 5)
      writeLine("debug", message);
  }

  public final void info(String message)
  {
    if (this.level >= 3)
      writeLine("info", message);
  }

  public final void warn(String message)
  {
    if (this.level >= 2)
      writeLine("warn", message);
  }

  public final void error(String message)
  {
    if (this.level > 0)
      writeLine("error", message);
  }

  public final void logException(String message, Throwable throwable)
  {
    if (this.level > 0)
    {
      writeLine("error", message);
      // The stack trace goes into the same writer right after the error line and is flushed as
      // well.
      throwable.printStackTrace(this.writer);
      this.writer.flush();
    }
  }

  public final void setLevel(int level)
  {
    if ((level > 5) || (level <= 0))
      throw new IllegalArgumentException("Log level is not between ERROR and DEBUG");
    this.level = level;
  }
}
