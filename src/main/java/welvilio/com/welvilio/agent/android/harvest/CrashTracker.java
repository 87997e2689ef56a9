package welvilio.com.welvilio.agent.android.harvest;

import android.os.SystemClock;

import welvilio.com.welvilio.agent.android.harvest.crash.CrashInfo;
import welvilio.com.welvilio.agent.android.harvest.crash.NativeCrashEvent;
import welvilio.com.welvilio.agent.android.harvest.crash.ThreadInfo;
import welvilio.event.EventDispatcher;
import welvilio.logging.LogManager;
import welvilio.logging.Logger;

import com.welvilio.agent.android.AgentHook;
import com.welvilio.agent.android.harvest.ActivityInfo;

/**
 * Owns the agent's activity tracker. When crash reporting is on it also catches uncaught Java
 * exceptions and native-crash events: the crash is stored as the pending crash log and uploaded at
 * once, before the process dies; a Java crash then goes on to the handler that was installed
 * before.
 */
public final class CrashTracker implements Thread.UncaughtExceptionHandler, EventDispatcher.Listener {
    /** Longest wait for the crash upload before the crash goes on. */
    private static final long UPLOAD_WAIT_MS = 5000L;

    private static final Logger logger = LogManager.getLogger();

    private final ActivityInfo activityTracker;

    private Thread.UncaughtExceptionHandler previousHandler;

    public CrashTracker(AgentHook agent) {
        activityTracker = new ActivityInfo(agent);
        if (agent.getAgentConfig().isCrashReportEnabled()) {
            previousHandler = Thread.getDefaultUncaughtExceptionHandler();
            Thread.setDefaultUncaughtExceptionHandler(this);
            EventDispatcher.getInstance().register(this);
        }
    }

    public ActivityInfo getActivityTracker() {
        return activityTracker;
    }

    /**
     * Runs on the crashing thread, which ThreadInfo.captureThreads needs to read the right thread.
     */
    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
        try {
            ThreadInfo.captureThreads(throwable, new CrashInfo(), SystemClock.uptimeMillis());
            uploadCrashLog();
        } catch (Throwable t) {
            logger.logException("BRSDK-CT", t);
        }
        if (previousHandler != null) {
            previousHandler.uncaughtException(thread, throwable);
        } else {
            throwable.printStackTrace();
        }
    }

    /** A native crash has already been stored as the pending crash log by NativeCrashJniUtil. */
    @Override
    public void onEvent(Object event) {
        if (event instanceof NativeCrashEvent) {
            uploadCrashLog();
        }
    }

    /**
     * Mode 1 sends the saved data and a fresh build, which carries the pending crash log. The
     * upload runs on its own thread (the crashing thread may be the main thread) and is waited for
     * at most UPLOAD_WAIT_MS.
     */
    private void uploadCrashLog() {
        Thread upload = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    HarvestContext.getInstance().getDataUploader().uploadWithMode(1);
                } catch (Throwable t) {
                    logger.logException("BRSDK-CT", t);
                }
            }
        }, "WelvilioCrashUpload");
        upload.start();
        try {
            upload.join(UPLOAD_WAIT_MS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
