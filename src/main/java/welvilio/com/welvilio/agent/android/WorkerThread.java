/*
 * Runs a looper thread that carries the agent's config and upload work. run() prepares the looper,
 * builds the WorkerHandler and releases the latch that getHandler waits on, then starts the
 * harvest manager and loops. The handler creates two scheduled executors, for network checks and
 * config retries, and they are stopped here; a boolean flag records whether each one is active.
 * shutdown() quits the looper and stops whichever executor is still marked running.
 */
package welvilio.com.welvilio.agent.android;

import android.os.Handler;
import android.os.Looper;

import welvilio.logging.LogManager;
import welvilio.logging.Logger;
import welvilio.com.welvilio.agent.android.harvest.DataUploader;
import welvilio.com.welvilio.agent.android.harvest.HarvestContext;

import com.welvilio.agent.android.Agent;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ScheduledExecutorService;

public final class WorkerThread extends Thread {
	static Logger log = LogManager.getLogger();
    private volatile Handler handler;
    com.welvilio.agent.android.AgentHook agent;
    DataUploader harvester;
    HarvestContext harvestManager;
    private Looper looper;
    /**
     * Released once, right after run() has built the handler.
     */
    private final CountDownLatch looperReady = new CountDownLatch(1);
    /**
     * Set by WorkerHandler when it schedules the check and cleared by stopNetworkCheck, so a
     * second start message does not schedule it twice.
     */
    boolean networkCheckRunning;
    boolean configRetryRunning;
    ScheduledExecutorService networkCheckExecutor;
    ScheduledExecutorService configRetryExecutor;
    /**
     * Both tasks are built once and reused each time their executor is created again.
     */
    Runnable networkCheckTask = new NetworkCheckTask(this);
    Runnable configRetryTask = new ConfigRetryTask(this);

    public WorkerThread(com.welvilio.agent.android.AgentHook agent) {
        this.agent = agent;
    }

    /**
     * Lazily builds the handler if run() has not done so yet; once the thread is started it first
     * waits until run() has prepared the looper and built its handler, so the handler is never
     * bound to a null looper and there is one handler.
     */
    public final Handler getHandler() {
        if (handler == null) {
            try {
                if (isAlive()) looperReady.await();
            } catch (InterruptedException e) {
                // This restores the interrupt flag, then falls through and may build the handler
                // itself.
                Thread.currentThread().interrupt();
            }
            if (handler == null) createHandler();
        }
        return handler;
    }

    @Override
    public final void run() {
        log.info("Worker running ...");

        Looper.prepare();
        looper = Looper.myLooper();
        // Assigned before the latch opens, so callers released from getHandler see it set.
        harvestManager = agent.getHarvestManager();
        createHandler();
        looperReady.countDown();
        harvester = harvestManager.getDataUploader();

        harvestManager.start();

        // Blocks here, handling messages until shutdown() calls looper.quit().
        Looper.loop();
    }

    private Handler createHandler() {
        handler = new WorkerHandler(this, looper);
        
        return handler;
    }

    final void stopNetworkCheck() {
        if (networkCheckExecutor != null) {
            try {
                // shutdown() schedules no further runs; the field is cleared so that a later start
                // message builds a fresh executor.
                networkCheckExecutor.shutdown();
                networkCheckExecutor = null;
                networkCheckRunning = false;
                
                log.info("Stop timing for checking no network access.");
            } catch (SecurityException e) {
                // When shutdown throws, the executor field is kept and the flag stays true, so a
                // later stop can try again.
                networkCheckRunning = true;
                log.logException("BRAgent", e);
            }
        } else
            networkCheckRunning = false;
    }

    final void stopConfigRetry() {
        if (configRetryExecutor != null) {
            try {
                configRetryExecutor.shutdown();
                configRetryExecutor = null;
                configRetryRunning = false;
                
                log.info("Stop timing for retrying config.");
            } catch (SecurityException e) {
                configRetryRunning = true;
                log.logException("BRAgent", e);
            }
        } else
            configRetryRunning = false;
    }

    public final boolean isNetworkCheckRunning() {
        return networkCheckRunning;
    }

    public final boolean isConfigRetryRunning() {
        return configRetryRunning;
    }

    /**
     * Reports the network-check flag; hasSavePending likewise reports the config-retry flag.
     */
    public final boolean hasCleanupPending() {
        return isNetworkCheckRunning();
    }

    public final boolean hasSavePending() {
        return isConfigRetryRunning();
    }

    public final void quit() {
        shutdown();
    }

    public static void setAgent(com.welvilio.agent.android.AgentHook agent) {
        Agent.setImpl(agent);
    }

    public final void shutdown() {
        // Before run() has set the looper there is nothing to quit, so the executors are left
        // untouched too.
        if (looper == null) {
            return;
        }
        
        looper.quit();
        
        if (networkCheckRunning) {
            if (networkCheckExecutor != null) {
                stopNetworkCheck();
            }
        }
        
        if (configRetryRunning) {
            if (configRetryExecutor != null) {
                stopConfigRetry();
            }
        }
    }
}
