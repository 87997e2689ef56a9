/*
 * Defines the logging calls that the proxy and its delegates implement; the implementations shown
 * accept levels 1 to 5.
 */
package welvilio.logging;

public abstract interface Logger
{
  public abstract void debug(String message);

  public abstract void info(String message);

  public abstract void warn(String message);

  public abstract void error(String message);

  public abstract void logException(String message, Throwable throwable);

  public abstract void setLevel(int level);

  /** Other name of info. */
  public default void notice(String message)
  {
    // As a default method, it passes through info's level check in whichever implementation runs
    // it.
    info(message);
  }
}
