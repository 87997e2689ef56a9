package welvilio.com.welvilio.agent.android.harvest;

import com.welvilio.agent.android.Agent;
import com.welvilio.agent.android.AgentImpl;

import welvilio.com.welvilio.agent.android.background.AppStateTracker;

/**
 * Posts message 5 to the agent handler, but only while the app is in the foreground.
 */
public final class ForegroundMessageTask
  implements Runnable
{
  private AgentImpl agent;
  
  public ForegroundMessageTask()
  {
    // The agent is captured at construction, so it must already exist when this task is created.
    this.agent = Agent.getImpl();
  }
  
  public final void run()
  {
    if (AppStateTracker.getInstance().isInBackground()) {
      return;
    }
    this.agent.getHandler().sendEmptyMessage(5);
  }
}
