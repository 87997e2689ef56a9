/*
 * Runs as the runtime shutdown hook. When data is not to be persisted, it clears saved upload data
 * and returns without exiting the agent. Otherwise it saves network results if that is enabled,
 * uploads with mode 1 and then calls exitAgent.
 */
package welvilio.com.welvilio.agent.android;

import welvilio.result.ResultSaver;

import com.welvilio.agent.android.AgentHook;
import com.welvilio.agent.android.Welvilio;

final class ShutdownThread extends Thread
{
  private AgentHook agent;

  ShutdownThread(AgentHook agent)
  {
    this.agent = agent;
  }

  public final void run()
  {
    AgentImpl.logger.warn("Byte...");
    if (!AgentImpl.harvestProvider.shouldPersistData())
    {
      AgentImpl.logger.warn("Exit, clear saved datas and return");
      AgentImpl.harvestProvider.getDataUploader().clearSavedUploadData();
      return;
    }
    if (Welvilio.netResultSaveEnabled)
      ResultSaver.save(Welvilio.netResultPath);
    AgentImpl.harvestProvider.getDataUploader().uploadWithMode(1);
    this.agent.exitAgent();
  }
}
