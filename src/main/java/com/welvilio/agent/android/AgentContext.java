/*
 * Declares what an agent context provides: lifecycle control through start, pause and shutdown
 * with matching state queries, the Android context, the worker thread with its handlers, and
 * access to device state, configuration and harvest components, so callers reach these without
 * knowing the implementation.
 */
package com.welvilio.agent.android;

import android.content.Context;
import android.os.Handler;

import welvilio.com.welvilio.agent.android.WorkerThread;
import welvilio.com.welvilio.agent.android.harvest.DeviceStateCollector;
import welvilio.com.welvilio.agent.android.harvest.ActivityReporter;
import welvilio.com.welvilio.agent.android.harvest.HarvestContext;

public abstract interface AgentContext
{
  public abstract void start();

  public abstract boolean isStarted();

  public abstract boolean isRunning();

  public abstract boolean isPaused();

  public abstract void pause();

  public abstract Context getContext();

  public abstract WorkerThread getWorkerThread();

  public abstract Handler getWorkerHandler();

  public abstract Handler getEventHandler();

  public abstract Thread getWorkThread();

  public abstract DeviceStateCollector getHarvestData();

  public abstract AgentConfig getAgentConfig();

  public abstract HarvestContext getHarvestUtils();

  public abstract ActivityReporter getHarvestComponent();

  public abstract void shutdown();
}
