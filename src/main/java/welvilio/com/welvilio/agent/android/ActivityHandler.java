/*
 * Runs agent work for activity and thread events on its own looper, choosing the action from
 * message.what. Codes 0, 1, 3 and 7 first wait for the agent's init thread to finish, so
 * ActivityInfo and the background monitor are used only after setup. Code 5 does not wait, and any
 * other code is ignored.
 */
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

final class ActivityHandler extends Handler
{
  private AgentHook agent;

  ActivityHandler(AgentHook agent, Looper looper)
  {
    super(looper);
    this.agent = agent;
  }

  /**
   * Payloads differ by code: 0 carries the activity name in obj, 1 and 5 carry "name" and "time"
   * in the data bundle, and 7 carries an Intent in obj. A wrong obj type for 0 or 7 raises
   * ClassCastException, which the catch logs.
   */
  public final void handleMessage(Message message)
  {
    super.handleMessage(message);
    switch (message.what)
    {
    case 0:
      AgentImpl.logger.info("RESUME_ACTIVITY");
      try
      {
        // join blocks this handler thread until initialize returns, so later messages queue behind
        // it. An interrupt during the wait lands in the catch, and the resume is dropped.
        this.agent.getInitThread().join();
        BackgroundStateMonitor.getInstance().onActivityResumed();
        ActivityInfo localResumeActivityInfo = this.agent.getActivityInfo();
        String activityName = (String)message.obj;
        localResumeActivityInfo.welvilioOnResume(activityName);
        return;
      }
      catch (Exception e)
      {
        AgentImpl.logger.logException("BRSDK-AAI", e);
        return;
      }
    case 1:
    {
      AgentImpl.logger.info("PAUSE_ACTIVITY");
      Bundle data = message.getData();
      String name = data.getString("name");
      long time = data.getLong("time");
      try
      {
        this.agent.getInitThread().join();
        this.agent.getActivityInfo().welvilioOnPause(name, time);
        return;
      }
      catch (Exception e)
      {
        AgentImpl.logger.logException("BRSDK-AAI", e);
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
      catch (Exception e)
      {
        AgentImpl.logger.logException("BRSDK-AAI", e);
        return;
      }
    case 5:
    {
      Bundle data = message.getData();
      String name = data.getString("name");
      long l2 = data.getLong("time");
      // Closes the first open record in list order, meaning the first builder with this name and
      // endTimeUs 0. With "io" ended at 500 followed by "io" still open, only the second gets the
      // time. If no record is open, nothing changes.
      ArrayList threadInfos = ThreadInfoRegistry.getThreadInfos();
      for (int i = 0; i < threadInfos.size(); i++)
      {
        PBSDKData$ThreadInfo$Builder threadInfo = (PBSDKData$ThreadInfo$Builder)threadInfos.get(i);
        if ((threadInfo.getName().equals(name)) && (threadInfo.getEndTimeUs() == 0L))
        {
          threadInfo.setEndTimeUs(l2);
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
        Intent intent = (Intent)message.obj;
        localActivityInfo.welvilioStartActivity(intent);
        return;
      }
      catch (Exception e)
      {
        AgentImpl.logger.logException("BRSDK-AAI", e);
        return;
      }
    default:
      break;
    }
  }
}
