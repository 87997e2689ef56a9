/*
 * Waits for network access, retrying every 10 seconds, then sends the first config request through
 * the harvest context. cancelConfig lets shutdown end the wait by clearing a volatile flag that
 * the loop reads.
 */
package welvilio.com.welvilio.agent.android;

import welvilio.logging.LogManager;
import welvilio.logging.Logger;

import welvilio.com.welvilio.agent.android.harvest.DeviceStateCollector;
import welvilio.com.welvilio.agent.android.harvest.HarvestContext;

import com.welvilio.agent.android.AgentHook;
import com.welvilio.agent.android.Welvilio;

public final class ConfigThread extends Thread
{
  private Logger logger = LogManager.getLogger();
  private HarvestContext harvestProvider;
  private DeviceStateCollector harvester;
  private int retryIntervalMs;
  /**
   * volatile because cancelConfig runs on another thread while run reads the flag.
   */
  private volatile boolean running;

  public ConfigThread(AgentHook agent)
  {
    this.harvestProvider = agent.getHarvestController();
    this.harvester = this.harvestProvider.getDeviceStateCollector();
    this.retryIntervalMs = 10000;
    this.running = true;
  }

  public final void run()
  {
    try
    {
      this.logger.info("First config ...");
      Welvilio.fallbackLogger.info("First config ...");
      // The loop ends on network access, a cancel or a pending interrupt, and requestConfig runs
      // after any of these. An interrupt during sleep instead throws, which skips the request.
      while ((!this.harvester.updateAccessMode()) && (this.running) && (!isInterrupted()))
      {
        this.logger.warn("No net access, retry after 10s ...");
        Thread.sleep(this.retryIntervalMs);
      }
      this.harvestProvider.requestConfig();
      return;
    }
    catch (InterruptedException e)
    {
      e.printStackTrace();
      this.logger.logException("ConfigThread", e);
    }
  }

  public final boolean cancelConfig()
  {
    this.running = false;
    // This thread's interrupt flag, so the caller interrupts it when none is pending.
    return isInterrupted();
  }

  public final boolean cancelRetry()
  {
    return cancelConfig();
  }
}
