package welvilio.com.welvilio.agent.android;

import welvilio.com.welvilio.agent.android.harvest.HarvestConfig;
import welvilio.com.welvilio.agent.android.harvest.HarvestContext;
import welvilio.log.AgentLogger;
import welvilio.log.LoggerFactory;

import com.welvilio.agent.android.AgentConfig;
import com.welvilio.agent.android.AgentHook;

/**
 * 开启一个新的线程进行首次配置
 */
public final class ConfigThread extends Thread {

    private AgentLogger logger = LoggerFactory.getLogger();

    private HarvestConfig harvestController;

    private HarvestContext netHelper;

    /**
     * 无网络时的重试间隔10s
     */
    private int retryIntervalMs;

    /**
     * 是否继续重试
     */
    private boolean active;

    public ConfigThread(AgentHook agent) {
        this.harvestController = agent.getHarvestController();
        this.netHelper = HarvestContext.getInstance();
        this.retryIntervalMs = 10000; // 10s
        this.active = true;
    }

    /**
     * Waits until the network is available, polling every 10 s, then runs the first harvest setup.
     * Cancelling or interrupting the wait still goes on to initHarvest.
     */
    @Override
    public void run() {
        try {
            logger.info("First config ...");
            AgentConfig.logger.info("First config ...");
            while (!this.netHelper.isNetAvailable()) {
                if (!this.active)
                    break;

                if (isInterrupted())
                    break;

                logger.debug("No net access, retry after 10s ...");
                Thread.sleep(this.retryIntervalMs);
            }

            this.harvestController.initHarvest();

        } catch (InterruptedException e) {
            e.printStackTrace();
            logger.error("ConfigThread", e);
        }
    }

    /**
     * Clears the retry flag. The return value comes from the static Thread.interrupted(), which
     * tests and clears the calling thread's flag, not this thread's.
     */
    public boolean cancelRetry() {
        this.active = false;
        return interrupted();
    }

}
