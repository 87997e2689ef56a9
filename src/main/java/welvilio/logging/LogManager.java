/*
 * Hands out one shared LoggerProxy, so loggers fetched before setLogger still write to the
 * delegate set later.
 */
package welvilio.logging;

import welvilio.com.welvilio.agent.android.LoggerProxy;

public final class LogManager
{
  private static LoggerProxy logger = new LoggerProxy();

  public static Logger getLogger()
  {
    return logger;
  }

  public static void setLogger(Logger delegate)
  {
    logger.setDelegate(delegate);
  }
}
