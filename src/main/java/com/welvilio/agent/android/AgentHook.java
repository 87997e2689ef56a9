package com.welvilio.agent.android;

import android.os.Handler;

import welvilio.com.welvilio.agent.android.LooperThread;
import welvilio.com.welvilio.agent.android.WorkerThread;
import welvilio.com.welvilio.agent.android.background.BackgroundListener;
import welvilio.com.welvilio.agent.android.harvest.ActivityReporter;
import welvilio.com.welvilio.agent.android.harvest.CrashTracker;
import welvilio.com.welvilio.agent.android.harvest.DeviceStateCollector;
import welvilio.com.welvilio.agent.android.harvest.HarvestContext;

import com.welvilio.agent.android.background.ForegroundStateListener;
import com.welvilio.agent.android.harvest.ActivityInfo;

/**
 * The agent as the rest of the SDK sees it (Agent.getImpl()). The agent also listens for the app
 * going to and coming back from the background and for it leaving the foreground. The one-line
 * default methods call the members above.
 */
public interface AgentHook extends AgentContext, BackgroundListener, ForegroundStateListener {

    boolean isRunning();

    boolean isEnabled();

    void setPendingStart(boolean pending);

    WorkerThread getWorkerThread();

    /** Handler of the worker thread (worker codes 1-9). */
    Handler getWorkerHandler();

    /** Handler on "WelvilioHandlerThread" (activity codes 0, 1, 3, 5, 7). */
    Handler getEventHandler();

    Thread getInitThread();

    HarvestContext getHarvestController();

    CrashTracker getCrashTracker();

    void startInitThread();

    /** The deferred part of the setup; runs on the init thread. */
    void initialize();

    void exitAgent();

    /** Resets the response and timer state after the background upload. */
    void enterBackground();

    /** Starts the thread that receives the instrumented method and thread events. */
    default void initThreadTracking() {
        LooperThread looperThread = LooperThread.getInstance();
        if (looperThread.getState() == Thread.State.NEW) {
            looperThread.start();
        }
    }

    default ActivityInfo getActivityInfo() {
        return getCrashTracker().getActivityTracker();
    }

    default long getStartUptimeMillis() {
        return getAgentConfig().getStartUptime();
    }

    default void start() { startInitThread(); }

    default boolean isPaused() { return !isRunning(); }

    default void pause() { exitAgent(); }

    default void shutdown() { exitAgent(); }

    default void exit() { exitAgent(); }

    default void afterExitUpload() { exitAgent(); }

    default void afterBackgroundUpload() { enterBackground(); }

    default boolean isHooked() { return isEnabled(); }

    default void markPendingStart(boolean pending) { setPendingStart(pending); }

    default WorkerThread getAgentComponent() { return getWorkerThread(); }

    default Thread getWorkThread() { return getWorkerThread(); }

    default Handler getMainHandler() { return getWorkerHandler(); }

    default Handler getHarvestHandler() { return getWorkerHandler(); }

    default Handler getWorkHandler() { return getEventHandler(); }

    default HarvestContext getHarvestUtils() { return getHarvestController(); }

    default HarvestContext getHarvestPrefs() { return getHarvestController(); }

    default HarvestContext getHarvestManager() { return getHarvestController(); }

    default HarvestContext getHarvestConfig() { return getHarvestController(); }

    default AgentConfig getConfiguration() { return getAgentConfig(); }

    default DeviceStateCollector getHarvestData() { return DeviceStateCollector.getInstance(); }

    default ActivityReporter getHarvestComponent() { return ActivityReporter.getInstance(); }
}
