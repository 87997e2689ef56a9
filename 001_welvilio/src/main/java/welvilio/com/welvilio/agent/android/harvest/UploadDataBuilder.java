package welvilio.com.welvilio.agent.android.harvest;

import android.os.SystemClock;

import com.welvilio.agent.android.Agent;
import com.welvilio.agent.android.AgentContext;
import com.welvilio.agent.android.Welvilio;
import com.welvilio.sdk.proto.PBSDKData;
import com.welvilio.sdk.proto.PBSDKTransfer;

import welvilio.crash.CrashLogCollector;
import welvilio.logging.WelvilioLogger;
import welvilio.logging.WelvilioLoggerFactory;
import welvilio.network.NetResultCollector;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Gathers crash, device, activity, session, action and network results into one UploadData
 * builder.
 */
public final class UploadDataBuilder {
    private static DeviceInfoHarvester deviceInfoHolder;
    private AgentContext agentImpl;
    private boolean traceEnabled;
    private HarvestContext sessionManager;
    private static final WelvilioLogger logger = WelvilioLoggerFactory.getLogger();
    private static Lock lock = new ReentrantLock();
    /**
     * Read once at class load, so monitor times are measured against this fixed start time.
     */
    private static final long appStartTime = Welvilio.getAppStartTimeMs();

    public UploadDataBuilder() {
        this.agentImpl = Agent.getImpl();
        this.sessionManager = this.agentImpl.getHarvestUtils();
        // Static field overwritten by every constructor call; the latest instance's harvester
        // wins.
        deviceInfoHolder = this.sessionManager.getDeviceInfoHarvester();
        this.traceEnabled = this.agentImpl.getAgentConfig().isTraceEnabled();
    }

    public final PBSDKTransfer.UploadData.Builder buildUploadData(boolean needAllData) {
        // Locked before the try, so the finally unlock always pairs with this lock.
        lock.lock();
        if (Welvilio.debugMode) {
            logger.debug("****************************************************************************");
            logger.debug("************************** print UploadData infos **************************");
            logger.debug("****************************************************************************");
        }
        PBSDKTransfer.UploadData.Builder newBuilder = PBSDKTransfer.UploadData.newBuilder();
        try {
            PBSDKData.CrashLog.Builder crashLog = CrashLogCollector.getCrashLog();
            if (crashLog != null) {
                newBuilder.setCrashInfos(crashLog);
            }
            // Left blank here; DataUploader fills in the real statmainid just before sending.
            newBuilder.setStatmainid("");
            // Elapsed uptime since app start, for example 5000 minus 2000 gives 3000 ms;
            // DataUploader may add the session time later.
            newBuilder.setMonitorTime(SystemClock.uptimeMillis() - appStartTime);
            if (Welvilio.debugMode) {
                logger.debug("statmainid { " + newBuilder.getStatmainid() + " }");
                logger.debug("monitorTime { " + newBuilder.getMonitorTime() + " }");
            }
            newBuilder.setDevInfo(deviceInfoHolder.buildProto());
            newBuilder.setActivityResults(this.agentImpl.getHarvestComponent().buildActivityResults(needAllData));
            // Sessions and action results are only added when both the agent config and the action
            // trace config allow tracing.
            if (this.traceEnabled && this.sessionManager.getActionTraceConfig().isEnabled()) {
                Iterator<PBSDKData.Session.Builder> it =
                        ((ArrayList<PBSDKData.Session.Builder>) HarvestContext.getSessionStore().getSessions()).iterator();
                while (it.hasNext()) {
                    newBuilder.addSessions(it.next());
                }
                Iterator<PBSDKData.ActionActivityResult.Builder> it2 =
                        ((ArrayList<PBSDKData.ActionActivityResult.Builder>) HarvestContext.getActionResultStore()
                                .getResults(needAllData)).iterator();
                while (it2.hasNext()) {
                    newBuilder.addActionActivityResult(it2.next());
                }
            }
            Iterator<PBSDKData.NetResult.Builder> it3 =
                    ((ArrayList<PBSDKData.NetResult.Builder>) NetResultCollector.getInstance().getNetResults()).iterator();
            while (it3.hasNext()) {
                newBuilder.addNetResults(it3.next());
            }
            return newBuilder;
        } catch (Exception exception) {
            logger.exception("BRSDK-UD", exception);
            return newBuilder;
        } finally {
            lock.unlock();
        }
    }
}
