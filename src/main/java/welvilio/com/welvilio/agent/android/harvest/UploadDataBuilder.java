/*
 * Builds the payload sent to the application server in one pass under a static lock shared by all
 * instances. It adds a pending crash log, a pending webview crash, the monitor time, device info
 * and activity results, then sessions and action results when enabled, then network and webview
 * results. The constructor must run first: it caches the harvest context and device info provider
 * from the agent and reads the session flag once. The webview crash field and the pending webview
 * list are cleared here once their contents are added.
 */
package welvilio.com.welvilio.agent.android.harvest;

import android.os.SystemClock;

import com.welvilio.agent.android.Agent;
import com.welvilio.agent.android.AgentConfig;
import com.welvilio.agent.android.AgentHook;
import com.welvilio.agent.android.Welvilio;
import com.welvilio.sdk.proto.PBSDKData;
import com.welvilio.sdk.proto.PBSDKTransfer;

import welvilio.com.welvilio.agent.android.harvest.crash.CrashInfo;
import welvilio.com.welvilio.agent.android.util.AgentState;
import welvilio.com.welvilio.agent.android.webview.WebviewReporter;
import welvilio.logging.LogManager;
import welvilio.logging.Logger;
import welvilio.net.NetResultCollector;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * 采集数据生成的业务逻辑
 *
 */
public final class UploadDataBuilder
{

    private static final Logger logger = LogManager.getLogger();

    private AgentHook                agent  = Agent.getImpl();

    private HarvestContext        config;
    /**
     * Static, so builds from different instances never overlap.
     */
    private static Lock lock;

    /**
     * Static but reassigned by every constructor call, so all instances use the provider fetched
     * most recently.
     */
    private static DeviceInfoHarvester deviceInfoProvider;// 手机信息(版本型号等)


    private boolean sessionEnabled;

    static
    {
        lock = new ReentrantLock();
    }

    public UploadDataBuilder()
    {

        config = agent.getHarvestConfig();
        deviceInfoProvider = config.getDeviceInfoProvider();


        // Read once at construction, so later changes to the configuration do not affect this
        // instance's builds.
        sessionEnabled = agent.getConfiguration().isActionEnabled();
    }


    /**
     * Builds without the (unused) external flag.
     */
    public final PBSDKTransfer.UploadData.Builder buildUploadData(boolean closeAll)
    {
        // Passes false for the second flag, which the two-argument overload never reads.
        return buildUploadData(closeAll, false);
    }

    /**
     * 获取将要发送给应用服务器的结构体对象
     * 
     * @param closeAll 传给活动结果收集的标志
     * @param closeExternal 未使用
     * @return 上传数据的构建器
     */
    public final PBSDKTransfer.UploadData.Builder buildUploadData(boolean closeAll, boolean closeExternal)
    {

        // Taken before the null check below, so every return path must release it: the early
        // return unlocks explicitly and the rest rely on finally.
        lock.lock();
        if(Welvilio.commonInfoEnabled)
        {
            logger.info("****************************************************************************");
            logger.info("************************** print UploadData infos **************************");
            logger.info("****************************************************************************");

        }
        PBSDKTransfer.UploadData.Builder remoteData = PBSDKTransfer.UploadData.newBuilder();
        // When the agent is null, an empty builder is returned and the field is re-fetched for the
        // next call; this return lies outside the try, so it must unlock itself.
        if (agent == null) {
            agent = Agent.getImpl();
            lock.unlock();
            return remoteData;
        }
        try {
            PBSDKData.CrashLog.Builder crashMark = CrashInfo.takePendingCrashLog();
            if (crashMark != null) {
                remoteData.addCrashInfos(crashMark);
            }

            if (AgentState.webviewCrashBuilder != null)
            {
                remoteData.addWebviewCrash(AgentState.webviewCrashBuilder);
                // Cleared after adding so the same webview crash is not sent again by a later
                // build.
                AgentState.webviewCrashBuilder = null;
            }

            long monitorTimeMsFromClient;

            remoteData.setStatmainid("");
            monitorTimeMsFromClient = SystemClock.uptimeMillis() - config.getHarvestTimer().getStartUptimeMs();// 相对采集开始的毫秒数（不含深度睡眠）
            logger.debug("monitorTimeMsFromClient 00 : "+monitorTimeMsFromClient);
            long monitorTimeMs = SystemClock.uptimeMillis() - AgentConfig.getInstance().getStartUptime();// 不含深度睡眠的时长
            long monitorTimeRealMs = SystemClock.elapsedRealtime() - AgentConfig.getInstance().getLaunchRealtimeMs();// 含深度睡眠的时长

            // 两者相差超过10秒视为发生过深度睡眠，将其补偿到监控时间中
            if ((monitorTimeRealMs - monitorTimeMs) > 10000) {
                // Example: 60000 ms of uptime against 100000 ms of real time differ by 40000,
                // which exceeds 10000, so 39000 ms is added; a difference of 9000 adds nothing.
                long deepTimeMs = (monitorTimeRealMs - monitorTimeMs - 1000);
                monitorTimeMsFromClient += deepTimeMs;
            }
            logger.debug("monitorTimeMsFromClient "+ 11 +" : "+monitorTimeMsFromClient);
            remoteData.setMonitorTime(monitorTimeMsFromClient);
            if(Welvilio.commonInfoEnabled)
            {
                logger.info("statmainid { " + remoteData.getStatmainid()
                        + " }");
                logger.info("monitorTime { " + remoteData.getMonitorTime()
                        + " }");
            }
            remoteData.setDevInfo(deviceInfoProvider.buildProto());


            remoteData.setActivityResults(agent.getHarvestComponent().buildActivityResults(closeAll));


            // Both the flag captured at construction and the current session config must be
            // enabled.
            if(sessionEnabled && config.getSessionConfig().isEnabled())
            {

                List<PBSDKData.Session.Builder> sessionList = SessionCollector.getInstance().collectSessions();
                for (PBSDKData.Session.Builder builder : sessionList)
                {
                    remoteData.addSessions(builder);
                }

                // closeAll is passed on here as well as to the activity results above.
                List<PBSDKData.ActionActivityResult.Builder> activityResultList = ActionResultStore.getInstance().takeResults(closeAll);
                for (PBSDKData.ActionActivityResult.Builder builder : activityResultList)
                {
                    remoteData.addActionActivityResult(builder);
                }
            }

            List<PBSDKData.NetResult.Builder> netList = NetResultCollector.getInstance().getNetResults();
            for (PBSDKData.NetResult.Builder builder : netList)
            {
                remoteData.addNetResults(builder);
            }

            ArrayList<PBSDKData.WebviewResult.Builder> builders = WebviewReporter.getPendingResults();
            for (PBSDKData.WebviewResult.Builder builder : builders)
            {
                remoteData.addWebviewResult(builder);
            }
            // Cleared after copying so these results are not resent by the next build; the check
            // skips a null or already empty list.
            if(WebviewReporter.pendingResults != null && WebviewReporter.pendingResults.size() != 0)
            {
                WebviewReporter.pendingResults.clear();
            }

            return remoteData;
        } catch (Exception e) {
            logger.logException("BRSDK-UD", e);
            return remoteData;
        } finally {
            lock.unlock();
        }
    }

}
