package welvilio.watcher;

import android.os.FileObserver;
import android.os.SystemClock;

import welvilio.anr.AnrInfoCollector;
import welvilio.anr.MainThreadStack;
import welvilio.anr.TraceFileParser;
import welvilio.com.welvilio.agent.android.harvest.crash.ThreadInfo;
import welvilio.logging.LogManager;
import welvilio.logging.Logger;

import com.welvilio.agent.android.AgentConfig;
import com.welvilio.agent.android.AgentHook;
import com.welvilio.sdk.proto.PBSDKData;

import java.io.File;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Watches the folder the system writes ANR traces to. A write there starts one ANR report on its
 * own thread: system error state, the trace file's threads and the main thread's stack become an
 * ANRLog, submitted as the pending crash log. Writes during a report are part of the same ANR.
 */
public final class FileWatcher {
    /** The ANR trace folder; a setting, so another folder can be watched. */
    public static String tracePath = "/data/anr";

    /** Set by watch(); stopped and cleared when the agent exits. */
    public static FileObserver observer;

    private static final AtomicBoolean reporting = new AtomicBoolean(false);

    private static final Logger logger = LogManager.getLogger();

    /**
     * ANR reports are crash logs, so they follow the crash-report switch. The installing agent is
     * passed along with its config; the watch itself needs only the config.
     */
    public static void watch(AgentConfig config, AgentHook agent) {
        if (!config.isCrashReportEnabled()) {
            return;
        }
        if (observer != null) {
            observer.stopWatching();
        }
        final String folder = tracePath;
        observer = new FileObserver(folder, FileObserver.CREATE | FileObserver.MODIFY | FileObserver.CLOSE_WRITE) {
            @Override
            public void onEvent(int event, String path) {
                if (path == null || !reporting.compareAndSet(false, true)) {
                    return;
                }
                // The ANR's own time, taken before the report waits for anything.
                final long anrUptime = SystemClock.uptimeMillis();
                final long anrTime = System.currentTimeMillis();
                final String traceFile = new File(folder, path).getPath();
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            report(traceFile, anrUptime, anrTime);
                        } catch (Throwable t) {
                            logger.logException("BRSDK-ANR", t);
                        } finally {
                            reporting.set(false);
                        }
                    }
                }, "WelvilioAnrReport").start();
            }
        };
        try {
            observer.startWatching();
        } catch (Exception e) {
            // As on a device, a folder that cannot be watched leaves ANR capture off, not the agent.
            logger.warn("Cannot watch " + folder + ": " + e);
            observer = null;
        }
    }

    /**
     * anrUptime is on the agent's start-time clock (uptime) and dates the crash log; anrTime is
     * wall-clock time, from which the trace and stack readers count their time budget.
     */
    static void report(String traceFile, long anrUptime, long anrTime) throws InterruptedException {
        Thread collector = new Thread(new AnrInfoCollector(), "WelvilioAnrInfo");
        collector.start();
        String threads = TraceFileParser.formatThreadMap(TraceFileParser.parseTraceFile(traceFile, anrTime));
        String mainThreadStack = MainThreadStack.getMainThreadStack(anrTime);
        collector.join();
        AnrInfoCollector.parseAnrPart(AnrInfoCollector.getLongMsg());
        AnrInfoCollector.findPackageLine(mainThreadStack);

        PBSDKData.ANRLog.Builder anrLog = PBSDKData.ANRLog.newBuilder();
        anrLog.setShortMsg(AnrInfoCollector.getShortMsg());
        anrLog.setLongMsg(AnrInfoCollector.getLongMsg());
        anrLog.setAnrPart(AnrInfoCollector.getPart());
        anrLog.setPackageLine(AnrInfoCollector.getPackageLine());
        anrLog.setMainThreadStack(mainThreadStack);
        anrLog.setThreadStacks(threads);
        ThreadInfo.submitAnr(anrLog, anrUptime);
        logger.info("ANR recorded from " + traceFile);
    }
}
