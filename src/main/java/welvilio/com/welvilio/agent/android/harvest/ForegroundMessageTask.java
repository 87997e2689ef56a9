package welvilio.com.welvilio.agent.android.harvest;

import com.welvilio.agent.android.Agent;
import com.welvilio.agent.android.AgentHook;

import welvilio.com.welvilio.agent.android.background.BackgroundStateMonitor;

/**
 * Posts message 5 to the worker handler, but only while the app is in the foreground.
 */
public final class ForegroundMessageTask
  implements Runnable
{
  private AgentHook agent;
  
  public ForegroundMessageTask()
  {
    // The agent is captured at construction, so it must already exist when this task is created.
    this.agent = Agent.getImpl();
  }
  
  public final void run()
  {
    if (BackgroundStateMonitor.getInstance().isInBackground()) {
      return;
    }
    this.agent.getWorkerHandler().sendEmptyMessage(5);
  }
}
