package welvilio.com.welvilio.agent.android.harvest;

import com.welvilio.sdk.proto.PBSDKData;

import welvilio.logging.LogManager;
import welvilio.logging.Logger;

import java.util.ArrayList;
import java.util.List;

/**
 * Action results waiting for the next upload (UploadData.actionActivityResult). The statistics
 * page hooks feed it (it is HarvestContext.getPageHarvester()): a page start opens an action, the
 * page end (or the next start) closes it. The page's time, class and info have no field in the
 * action result and are only logged.
 */
public final class ActionResultStore {
    private static final Logger logger = LogManager.getLogger();
    private static final ActionResultStore instance = new ActionResultStore();
    private final List<PBSDKData.ActionActivityResult.Builder> results = new ArrayList<PBSDKData.ActionActivityResult.Builder>();
    private PBSDKData.ActionActivityResult.Builder openAction;

    public static ActionResultStore getInstance() {
        return instance;
    }

    public synchronized void recordPageStart(long timeUs, String className, String pageName, String pageInfo) {
        logger.debug("Page start { name='" + pageName + "' class='" + className + "' time='" + timeUs + "' info='" + pageInfo + "' }");
        closeOpenAction();
        openAction = PBSDKData.ActionActivityResult.newBuilder();
    }

    public synchronized void recordPageEnd(long timeUs, String pageInfo) {
        logger.debug("Page end { time='" + timeUs + "' info='" + pageInfo + "' }");
        closeOpenAction();
    }

    /** Drains the closed actions; with closeAll the open one is closed and taken too. */
    public synchronized List<PBSDKData.ActionActivityResult.Builder> takeResults(boolean closeAll) {
        if (closeAll) {
            closeOpenAction();
        }
        List<PBSDKData.ActionActivityResult.Builder> taken = new ArrayList<PBSDKData.ActionActivityResult.Builder>(results);
        results.clear();
        return taken;
    }

    private void closeOpenAction() {
        if (openAction != null) {
            results.add(openAction);
            openAction = null;
        }
    }
}
