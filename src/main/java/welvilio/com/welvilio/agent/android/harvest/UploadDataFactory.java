/*
 * Builds one UploadData snapshot under a static lock: any pending crash log, a monitor time
 * relative to agent start, the device info proto, activity results and every collected net result.
 * statmainid is left empty; DataSender fills it and turns the relative time absolute before
 * sending.
 */
package welvilio.com.welvilio.agent.android.harvest;

import android.os.SystemClock;

import com.welvilio.agent.android.Agent;
import com.welvilio.agent.android.AgentHook;
import com.welvilio.agent.android.Welvilio;
import com.welvilio.sdk.proto.PBSDKData;
import com.welvilio.sdk.proto.PBSDKTransfer;

import welvilio.com.welvilio.agent.android.harvest.crash.CrashInfo;
import welvilio.logging.LogManager;
import welvilio.logging.Logger;
import welvilio.net.NetResultCollector;

import java.util.Iterator;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public final class UploadDataFactory
{
  private static final Logger logger = LogManager.getLogger();
  private static DeviceInfoHarvester deviceInfo;
  private static Lock lock = new ReentrantLock();
  private AgentHook agent = Agent.getImpl();
  
  public UploadDataFactory()
  {
    // Each new instance sets the static deviceInfo from the agent's harvest controller, so
    // buildUploadData uses whatever the latest instance stored.
    deviceInfo = this.agent.getHarvestController().getDeviceInfoHarvester();
  }
  
  public final PBSDKTransfer.UploadData.Builder buildUploadData(Boolean needAllData)
  {
    lock.lock();
    if (Welvilio.commonInfoEnabled)
    {
      logger.info("****************************************************************************");
      logger.info("************************** print UploadData infos **************************");
      logger.info("****************************************************************************");
    }
    PBSDKTransfer.UploadData.Builder uploadData = PBSDKTransfer.UploadData.newBuilder();
    try
    {
      PBSDKData.CrashLog.Builder crashLog = CrashInfo.takePendingCrashLog();
      // When there is no pending crash log (null), the crash field stays unset.
      if (crashLog != null) {
        uploadData.setCrashInfos(crashLog);
      }
      uploadData.setStatmainid("");
      // Relative time: with agent start at uptime 2000 ms and now at 7000 ms it stores 5000.
      uploadData.setMonitorTime(SystemClock.uptimeMillis() - this.agent.getStartUptimeMillis());
      if (Welvilio.commonInfoEnabled)
      {
        logger.info("statmainid { " + uploadData.getStatmainid() + " }");
        logger.info("monitorTime { " + uploadData.getMonitorTime() + " }");
      }
      uploadData.setDevInfo(deviceInfo.buildProto());
      if (needAllData.booleanValue())
      {
        uploadData.setActivityResults(ActivityReporter.getInstance().buildActivityResult());
      }
      else
      {
        uploadData.setActivityResults(ActivityReporter.getInstance().buildActivityResult());
      }
      Iterator iterator = NetResultCollector.getInstance().getNetResults().iterator();
      while (iterator.hasNext())
      {
        uploadData.addNetResults((PBSDKData.NetResult.Builder)iterator.next());
      }
      return uploadData;
    }
    catch (Exception e)
    {
      // On failure the builder is returned with whatever fields were set before the exception.
      logger.logException("BRSDK-UD", e);
      return uploadData;
    }
    finally
    {
      lock.unlock();
    }
  }
}
