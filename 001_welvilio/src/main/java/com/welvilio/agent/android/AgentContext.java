package com.welvilio.agent.android;

import android.content.Context;
import android.os.Handler;

import welvilio.com.welvilio.agent.android.AgentComponent;
import welvilio.com.welvilio.agent.android.harvest.DeviceStateHarvester;
import welvilio.com.welvilio.agent.android.harvest.HarvestComponent;
import welvilio.com.welvilio.agent.android.harvest.HarvestContext;

/**
 * Lifecycle and shared handles of the agent: start, pause, shutdown, plus the context, handlers,
 * work thread, config and harvest parts.
 */
public abstract interface AgentContext
{
  public abstract void start();

  public abstract boolean isStarted();

  public abstract boolean isPaused();

  public abstract void pause();

  public abstract Context getContext();

  public abstract AgentComponent getAgentComponent();

  public abstract Handler getMainHandler();

  public abstract Handler getWorkHandler();

  public abstract Thread getWorkThread();

  public abstract DeviceStateHarvester getHarvestData();

  public abstract AgentConfig getAgentConfig();

  public abstract HarvestContext getHarvestUtils();

  public abstract HarvestComponent getHarvestComponent();

  public abstract void shutdown();
}
