package welvilio.com.welvilio.agent.android;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import welvilio.com.welvilio.agent.android.background.BackgroundStateMonitor;
import welvilio.com.welvilio.agent.android.harvest.ThreadInfoRegistry;

import com.welvilio.agent.android.AgentHook;
import com.welvilio.agent.android.harvest.ActivityInfo;
import com.welvilio.sdk.proto.PBSDKData$ThreadInfo$Builder;

import java.util.ArrayList;

/**
 * Runs on the agent's handler thread. Every activity event waits for InitThread first, so events
 * queued earlier are handled only after init.
 */
final class ActivityHandler extends Handler
{
  private AgentHook agent;

  ActivityHandler(AgentHook paramAgentImpl, Looper paramLooper)
  {
    super(paramLooper);
    this.agent = paramAgentImpl;
  }

  public final void handleMessage(Message paramMessage)
  {
    super.handleMessage(paramMessage);
    switch (paramMessage.what)
    {
    case 0:
      AgentImpl.logger.info("RESUME_ACTIVITY");
      try
      {
        // join blocks until init finishes; if init never started, it returns at once.
        this.agent.getInitThread().join();
        BackgroundStateMonitor.getInstance().onActivityResumed();
        ActivityInfo localResumeActivityInfo = this.agent.getActivityInfo();
        String str1 = (String)paramMessage.obj;
        localResumeActivityInfo.welvilioOnResume(str1);
        return;
      }
      catch (Exception localException)
      {
        AgentImpl.logger.logException("BRSDK-AAI", localException);
        return;
      }
    case 1:
    {
      AgentImpl.logger.info("PAUSE_ACTIVITY");
      Bundle localBundle = paramMessage.getData();
      String str2 = localBundle.getString("name");
      long l1 = localBundle.getLong("time");
      try
      {
        this.agent.getInitThread().join();
        this.agent.getActivityInfo().welvilioOnPause(str2, l1);
        return;
      }
      catch (Exception localException2)
      {
        AgentImpl.logger.logException("BRSDK-AAI", localException2);
        return;
      }
    }
    case 3:
      try
      {
        this.agent.getInitThread().join();
        BackgroundStateMonitor.getInstance().start();
        return;
      }
      catch (Exception localException3)
      {
        AgentImpl.logger.logException("BRSDK-AAI", localException3);
        return;
      }
    case 5:
    {
      Bundle localBundle2 = paramMessage.getData();
      String str3 = localBundle2.getString("name");
      long l2 = localBundle2.getLong("time");
      // Marks only the first record with this name that is still open (end time 0); later matches
      // stay open.
      ArrayList localArrayList = ThreadInfoRegistry.getThreadInfos();
      for (int i = 0; i < localArrayList.size(); i++)
      {
        PBSDKData$ThreadInfo$Builder localBuilder = (PBSDKData$ThreadInfo$Builder)localArrayList.get(i);
        if ((localBuilder.getName().equals(str3)) && (localBuilder.getEndTimeUs() == 0L))
        {
          localBuilder.setEndTimeUs(l2);
          return;
        }
      }
      break;
    }
    case 7:
      try
      {
        this.agent.getInitThread().join();
        ActivityInfo localActivityInfo = this.agent.getActivityInfo();
        Intent localIntent = (Intent)paramMessage.obj;
        localActivityInfo.welvilioStartActivity(localIntent);
        return;
      }
      catch (Exception localException4)
      {
        AgentImpl.logger.logException("BRSDK-AAI", localException4);
        return;
      }
    default:
      break;
    }
  }
}
