/*
 * Routes statistics calls from the app, namely member id, custom events and page start and end, to
 * the collectors that HarvestContext and DeviceStateCollector expose. Every call first checks that
 * Welvilio is enabled, that the agent config was active when a Statistics instance was made, and
 * that the target collector exists. Until the constructor runs, sdkEnabled keeps its default false
 * and every call is ignored.
 */
package com.welvilio.agent.android.harvest;

import android.os.SystemClock;

import welvilio.com.welvilio.agent.android.harvest.DeviceStateCollector;
import welvilio.com.welvilio.agent.android.harvest.HarvestContext;
import welvilio.logging.LogManager;
import welvilio.logging.Logger;

import com.welvilio.agent.android.Welvilio;

public class Statistics {
    private static Logger logger;
    /**
     * Copied from the agent config's active flag by the most recent constructor call.
     */
    private static boolean sdkEnabled;
    private static long appStartTimeMs;

    static {
        Statistics.logger = LogManager.getLogger();
        Statistics.appStartTimeMs = Welvilio.getAppStartTimeMs();
    }

    public Statistics(final HarvestContext harvestContext) {
        Statistics.sdkEnabled = harvestContext.getAgentConfig().isActive();
    }

    public static void onMemberId(final String memberId) {
        if (Welvilio.enabled() && Statistics.sdkEnabled && DeviceStateCollector.getInstance() != null) {
            Statistics.logger.debug("set MemberId : " + memberId);
            DeviceStateCollector.getInstance().setMemberId(memberId);
        }
    }

    public static void onEvent(final String eventId, final String eventLabel) {
        if (Welvilio.enabled() && Statistics.sdkEnabled && HarvestContext.getEventHarvester() != null) {
            HarvestContext.getEventHarvester().addSession(eventId, eventLabel);
        }
    }

    /**
     * Skipped when the app start time is 0, so that recorded times are never raw uptime. Example:
     * uptime 7500 ms, start 2500 ms gives 5000000 µs.
     */
    public static void onPageStart(final String pageName, final String pageInfo) {
        if (Welvilio.enabled() && Statistics.sdkEnabled && HarvestContext.getPageHarvester() != null && Statistics.appStartTimeMs != 0L) {
            final long timeUs = (SystemClock.uptimeMillis() - Statistics.appStartTimeMs) * 1000L;
            final StackTraceElement[] stackTrace = Thread.currentThread().getStackTrace();
            // Uses the class of the caller's frame (after getStackTrace and this method) as the
            // page's class name.
            final String className = stackTrace[2].getClassName();
            HarvestContext.getPageHarvester().recordPageStart(timeUs, className, pageName, pageInfo);
        }
    }

    /**
     * Uses the same time base as onPageStart, so page start and end times can be compared
     * directly.
     */
    public static void onPageEnd(final String pageName, final String pageInfo) {
        if (Welvilio.enabled() && Statistics.sdkEnabled && HarvestContext.getPageHarvester() != null && Statistics.appStartTimeMs != 0L) {
            final long timeUs = (SystemClock.uptimeMillis() - Statistics.appStartTimeMs) * 1000L;
            HarvestContext.getPageHarvester().recordPageEnd(timeUs, pageInfo);
        }
    }
}
