package welvilio.logging;

/**
 * Drops all output; this is the proxy's delegate until setLogger is called.
 */
public final class NullLogger
  implements Logger
{
  public final void debug(String paramString)
  {
  }

  public final void info(String paramString)
  {
  }

  public final void error(String paramString)
  {
  }

  public final void logException(String paramString, Throwable paramThrowable)
  {
  }

  public final void warn(String paramString)
  {
  }

  public final void setLevel(int paramInt)
  {
  }
}
