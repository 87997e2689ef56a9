/*
 * Turns a native crash report string into a pending crash log and announces it. throwNativeCrash
 * logs the text, then fills a PBSDKData.CrashLog builder with a start-relative timestamp, the
 * first line as cause, the full dump, an activity stream, a random id, device state and the
 * package name. It stores the builder through CrashInfo.setPendingCrashLog and dispatches a
 * NativeCrashEvent carrying the raw text.
 */
package com.welvilio.net.format;

import android.os.SystemClock;

import welvilio.event.EventDispatcher;
import welvilio.com.welvilio.agent.android.harvest.crash.CrashInfo;
import welvilio.com.welvilio.agent.android.harvest.crash.NativeCrashEvent;
import welvilio.com.welvilio.agent.android.harvest.crash.ThreadInfo;
import welvilio.com.welvilio.agent.android.harvest.DeviceStateCollector;
import welvilio.logging.LogManager;
import welvilio.logging.Logger;

import com.welvilio.agent.android.AgentConfig;
import com.welvilio.agent.android.Welvilio;
import com.welvilio.sdk.proto.PBSDKData;

import java.util.UUID;

public class NativeCrashJniUtil {

    private final static Logger logger = LogManager.getLogger();

    public void throwNativeCrash(String crashInfo) {
        if (crashInfo == null || crashInfo.length() <= 0) {
            logger.error("Error native crash");
            return;
        } else {
            logger.error("Native crash : \n" + crashInfo);
        }

        // Uptime in ms since agent start, scaled to microseconds: uptime 5000 and start 1200 give
        // 3800 * 1000 = 3,800,000.
        long crashTimestampUs = (SystemClock.uptimeMillis() - AgentConfig.getInstance().getStartUptime()) * 1000;

        String signalString = "Signal exception";

        // 从crash 信息中获取causedBy
        int signalPos = crashInfo.indexOf("\n");
        // "SIGSEGV\nstack" gives "SIGSEGV". Text with no newline (-1), or one starting with a
        // newline (0), gives an empty cause.
        final String causedBy = (signalPos > 0 && (signalPos < crashInfo.length())) ? crashInfo.substring(0, signalPos) : "";

        PBSDKData.CrashLog.Builder builder = PBSDKData.CrashLog.newBuilder();

        builder.setStartTimeUs(crashTimestampUs);
        builder.setCausedBy(causedBy);
        builder.setExceptionName(signalString);
        builder.setErrordump(crashInfo);

        // build ActivityStream
        builder.setActivityStream(ThreadInfo.buildActivityStream(crashTimestampUs));

        builder.setCrashGuid(UUID.randomUUID().toString());

        builder.setDevState(DeviceStateCollector.getInstance().getDevState());

        // Without a context the app name stays unset.
        if (Welvilio.getContext() != null) {
            String pckgName = Welvilio.getContext().getPackageName();
            builder.setAppName(pckgName);
        }

        // The crash log is stored before the event goes out.
        CrashInfo.setPendingCrashLog(builder);

        EventDispatcher.getInstance().dispatch(new NativeCrashEvent(crashInfo));
    }
}
