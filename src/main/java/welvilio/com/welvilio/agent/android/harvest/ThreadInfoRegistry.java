/*
 * Keeps one process-wide list of thread records, with the list, lock and agent all static so every
 * instance shares them. Records are added as they open, getThreadInfos returns the list (logging
 * each record when commonInfoEnabled), and removeFinishedThreadInfos drops those with a non-zero
 * end time.
 */
package welvilio.com.welvilio.agent.android.harvest;

import com.welvilio.agent.android.AgentHook;
import com.welvilio.agent.android.Welvilio;
import com.welvilio.sdk.proto.PBSDKData$ThreadInfo$Builder;

import welvilio.logging.LogManager;
import welvilio.logging.Logger;

import java.util.ArrayList;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public final class ThreadInfoRegistry
{
  private static final Logger logger = LogManager.getLogger();
  private static AgentHook agent;
  private static ArrayList<PBSDKData$ThreadInfo$Builder> threadInfos = new ArrayList<PBSDKData$ThreadInfo$Builder>();
  private static Lock lock = new ReentrantLock();
  
  public ThreadInfoRegistry() {}
  
  /**
   * Stores the hook in the static agent field, replacing one set by an earlier instance, and
   * starts thread tracking through it.
   */
  public ThreadInfoRegistry(AgentHook agentHook)
  {
    agent = agentHook;
    agentHook.initThreadTracking();
  }
  
  /**
   * Exposed so callers can lock across several reads of the list returned by getThreadInfos.
   */
  public static Lock getLock()
  {
    return lock;
  }
  
  public static ArrayList<PBSDKData$ThreadInfo$Builder> getThreadInfos()
  {
    lock.lock();
    try
    {
      if (Welvilio.commonInfoEnabled)
      {
        int i = 0;
        while (i < threadInfos.size())
        {
          PBSDKData$ThreadInfo$Builder threadInfo = threadInfos.get(i);
          String name = threadInfo.getName();
          int type = threadInfo.getType();
          long startTimeUs = threadInfo.getStartTimeUs();
          long endTimeUs = threadInfo.getEndTimeUs();
          logger.info("ThreadInfo { name='" + name + "' type='" + String.valueOf(type) + "' start='" + String.valueOf(startTimeUs) + "' end='" + String.valueOf(endTimeUs) + "' }");
          i += 1;
        }
      }
      // Returns the list itself, not a copy, after the lock is released; callers walking it can
      // hold getLock(), which is reentrant.
      return threadInfos;
    }
    catch (Exception e)
    {
      logger.logException("BRSDK-TI", e);
      return threadInfos;
    }
    finally
    {
      lock.unlock();
    }
  }
  
  /**
   * Adds an opened thread record (ActivityCollector, for the instrumented method entries).
   */
  public static void addThreadInfo(PBSDKData$ThreadInfo$Builder threadInfo)
  {
    lock.lock();
    try
    {
      threadInfos.add(threadInfo);
    }
    finally
    {
      lock.unlock();
    }
  }
  
  public static void removeFinishedThreadInfos()
  {
    lock.lock();
    try
    {
      ArrayList unfinished = new ArrayList();
      // An empty list is left as is with a warning; otherwise only records with endTimeUs 0 are
      // kept.
      if (threadInfos.size() != 0)
      {
        int i = 0;
        while (i < threadInfos.size())
        {
          PBSDKData$ThreadInfo$Builder threadInfo = threadInfos.get(i);
          if (threadInfo.getEndTimeUs() != 0L) {
            if (Welvilio.commonInfoEnabled) {
              logger.debug("remove ThreadInfo the record name='" + null + "'");
            }
          } else {
            unfinished.add(threadInfo);
          }
          i += 1;
        }
        // The field is replaced with a new list rather than edited, so a list obtained earlier
        // from getThreadInfos keeps its old records.
        threadInfos = unfinished;
      }
      else
      {
        logger.warn("while removing ThreadInfo record, the ThreadInfo size 0!!!!!!!!! ");
      }
    }
    catch (Exception e)
    {
      logger.logException("BRSDK-TI", e);
      return;
    }
    finally
    {
      lock.unlock();
    }
  }
  
  @Override
  public final String toString()
  {
    return "ThreadInfo { startTimeUs='" + String.valueOf(0L) + "', endTimeUs='" + String.valueOf(0L) + "', type='" + String.valueOf(0) + "', name='" + null + "' }";
  }
}
