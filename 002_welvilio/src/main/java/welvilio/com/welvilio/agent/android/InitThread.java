package welvilio.com.welvilio.agent.android;

import android.os.Build;

import welvilio.com.welvilio.agent.android.background.BackgroundStateMonitor;
import welvilio.com.welvilio.agent.android.harvest.ThreadInfoRegistry;
import welvilio.network.NetHookCapturer;

import com.welvilio.agent.android.Agent;
import com.welvilio.agent.android.AgentConfig;
import com.welvilio.agent.android.background.AppForegroundStateManager;

import java.text.MessageFormat;

/**
 * Finishes agent setup off the main thread; ActivityHandler waits on this thread before handling
 * activity events.
 */
final class InitThread extends Thread
{
  private AgentImpl agent;

  InitThread(AgentImpl paramAgentImpl)
  {
    this.agent = paramAgentImpl;
  }

  public final void run()
  {
    AgentConfig.resolveAndStore(AgentImpl.appConfig.getServerUrl(), 0, true);
    // In asynchronous mode the network hook is installed here rather than in the constructor. On
    // failure the agent is disabled and shut down before any harvesting.
    if ((AgentImpl.appConfig.isAsynchronismEnabled()) && (!(AgentImpl.netHookCapturer = new NetHookCapturer(this.agent, AgentImpl.appConfig)).install()))
    {
      AgentImpl.agentEnabled = false;
      AgentImpl.logger.error("BRAgent initialize net hook exception!");
      this.agent.shutdown2();
      return;
    }
    this.agent.harvestHolder.collect();
    this.agent.harvester.refreshDeviceState();
    AgentImpl.harvestProvider.getInitializer().initialize();
    this.agent.threadInfoCollector = new ThreadInfoRegistry(this.agent);
    // Must run after the worker has started in the constructor, otherwise there is no handler to
    // take.
    this.agent.workerHandler = this.agent.worker.getHandler();
    BackgroundStateMonitor.getInstance().addListener(this.agent);
    AppForegroundStateManager.getInstance().addListener(this.agent);
    if (Build.VERSION.SDK_INT >= 14)
      AgentImpl.context.registerComponentCallbacks(this.agent.componentCallbacks);
    AgentImpl.logger.info(MessageFormat.format("Welvilio Agent v{0}, ClassRewriter v{1}", new Object[] { Agent.getAgentVersion(), Agent.getClassRewriterVersion() }));
    AgentImpl.logger.info(MessageFormat.format("Application token: {0}", new Object[] { AgentImpl.appConfig.getApplicationToken() }));
    // Replays a start that was requested before init finished, by sending message 3.
    if (this.agent.pendingStart)
      this.agent.workerHandler.sendEmptyMessage(3);
  }
}
