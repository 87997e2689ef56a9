/*
 * Discards every call, setLevel included, and serves as LoggerProxy's delegate until setDelegate
 * replaces it.
 */
package welvilio.logging;

public final class NullLogger
  implements Logger
{
  public final void debug(String message)
  {
  }

  public final void info(String message)
  {
  }

  public final void error(String message)
  {
  }

  public final void logException(String message, Throwable throwable)
  {
  }

  public final void warn(String message)
  {
  }

  public final void setLevel(int level)
  {
  }
}
