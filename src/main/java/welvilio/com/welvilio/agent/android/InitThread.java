/*
 * Runs the agent's initialize on its own thread, so other code can join it to wait for setup.
 */
package welvilio.com.welvilio.agent.android;

import com.welvilio.agent.android.AgentHook;

final class InitThread extends Thread
{
  private AgentHook agent;

  InitThread(AgentHook agent)
  {
    this.agent = agent;
  }

  public final void run()
  {
    this.agent.initialize();
  }
}
