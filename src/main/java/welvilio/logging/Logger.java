package welvilio.logging;

/**
 * Common sink for agent log output; implementations decide which levels actually reach their
 * target.
 */
public abstract interface Logger
{
  public abstract void debug(String paramString);

  public abstract void info(String paramString);

  public abstract void warn(String paramString);

  public abstract void error(String paramString);

  public abstract void logException(String paramString, Throwable paramThrowable);

  public abstract void setLevel(int paramInt);

  /** Other name of logException, used by the tagged exception calls. */
  public default void exception(String paramString, Throwable paramThrowable)
  {
    logException(paramString, paramThrowable);
  }

  /** Other name of logException, used by the tagged exception calls. */
  public default void error(String paramString, Throwable paramThrowable)
  {
    logException(paramString, paramThrowable);
  }

  /** Other name of info. */
  public default void notice(String paramString)
  {
    info(paramString);
  }
}
