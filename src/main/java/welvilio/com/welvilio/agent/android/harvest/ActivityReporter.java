/*
 * Builds the activity result message for an upload from the agent's activity info and the thread
 * infos held in a ThreadInfoRegistry. The registry's lock is held while thread infos are copied
 * in. Finished thread infos are removed after they are added, so they do not appear in later
 * results. buildActivityResults adds, on top of this, the method infos taken from
 * ActivityCollector.
 */
package welvilio.com.welvilio.agent.android.harvest;

import com.welvilio.agent.android.harvest.ActivityInfo;
import com.welvilio.agent.android.Agent;
import com.welvilio.sdk.proto.PBSDKData$ActivityResult;
import com.welvilio.sdk.proto.PBSDKData$ActivityResult$Builder;
import com.welvilio.sdk.proto.PBSDKData$MethodInfo$Builder;
import com.welvilio.sdk.proto.PBSDKData$ThreadInfo$Builder;

import welvilio.logging.LogManager;
import welvilio.logging.Logger;

import java.util.concurrent.locks.Lock;

public final class ActivityReporter {
    /**
     * Read once when the class loads, so Agent's impl must already be set before ActivityReporter
     * is first used.
     */
    private static com.welvilio.agent.android.AgentHook agent = Agent.getImpl();
    private Logger logger;
    private static ActivityReporter instance;
    private static Lock lock = ThreadInfoRegistry.getLock();
    private ActivityInfo activityInfo;
    private ThreadInfoRegistry threadInfoCollector;

    public static ActivityReporter getInstance() {
        if (ActivityReporter.instance == null) {
            ActivityReporter.instance = new ActivityReporter();
        }

        return ActivityReporter.instance;
    }

    public ActivityReporter() {
        logger = LogManager.getLogger();
        threadInfoCollector = new ThreadInfoRegistry();
        activityInfo = agent.getActivityInfo();
    }

    public final PBSDKData$ActivityResult$Builder buildActivityResult() {
        // The lock is taken before the try, so the finally block only unlocks a lock this call
        // holds.
        lock.lock();

        PBSDKData$ActivityResult$Builder buf = PBSDKData$ActivityResult.newBuilder();

        try {
            buf.setActivity(activityInfo.getActivityInfoPB());

            for (PBSDKData$ThreadInfo$Builder threadResultBuf : threadInfoCollector.getThreadInfos())
            	buf.addThreads(threadResultBuf);

            threadInfoCollector.removeFinishedThreadInfos();
        } catch (Exception e) {
            logger.logException("BRSDK-AR", e);
        } finally {
            lock.unlock();
        }

        return buf;
    }

    /**
     * The activity result of an upload: with closeAll
     * the open activity gets the current time as its end; the finished method infos are added.
     */
    public final PBSDKData$ActivityResult$Builder buildActivityResults(boolean closeAll) {
        PBSDKData$ActivityResult$Builder result = buildActivityResult();
        if (closeAll) {
            result.setActivity(activityInfo.getActivityInfoPB(true));
        }
        for (PBSDKData$MethodInfo$Builder methodInfo : ActivityCollector.takeMethodInfos()) {
            result.addMethodInfos(methodInfo);
        }
        return result;
    }
}
