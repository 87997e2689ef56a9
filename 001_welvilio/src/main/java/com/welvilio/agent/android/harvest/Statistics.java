package com.welvilio.agent.android.harvest;

import android.os.SystemClock;

import welvilio.com.welvilio.agent.android.harvest.DeviceStateHarvester;
import welvilio.com.welvilio.agent.android.harvest.HarvestContext;
import welvilio.log.WelvilioLogger;
import welvilio.log.WelvilioLoggerFactory;

import com.welvilio.agent.android.Welvilio;

/**
 * Static entry points for member id, custom events and page timing. Every call is dropped unless
 * the SDK is enabled and the matching harvester exists.
 */
public class Statistics {
    private static WelvilioLogger logger;
    private static boolean sdkEnabled;
    private static long appStartTimeMs;

    static {
        Statistics.logger = WelvilioLoggerFactory.getLogger();
        Statistics.appStartTimeMs = Welvilio.getAppStartTimeMs();
    }

    /**
     * Sets a static flag. Until an instance has been created, every static call is ignored.
     */
    public Statistics(final HarvestContext harvestContext) {
        Statistics.sdkEnabled = harvestContext.getConfig().isSdkEnabled();
    }

    public static void onMemberId(final String memberId) {
        if (Welvilio.enabled() && Statistics.sdkEnabled && DeviceStateHarvester.getInstance() != null) {
            Statistics.logger.debug("set MemberId : " + memberId);
            DeviceStateHarvester.getInstance().setMemberId(memberId);
        }
    }

    public static void onEvent(final String eventId, final String eventLabel) {
        if (Welvilio.enabled() && Statistics.sdkEnabled && HarvestContext.getEventHarvester() != null) {
            HarvestContext.getEventHarvester().recordEvent(eventId, eventLabel);
        }
    }

    public static void onPageStart(final String pageName, final String pageInfo) {
        // Skipped when the app start time is unknown (0), since offsets from it would be
        // meaningless.
        if (Welvilio.enabled() && Statistics.sdkEnabled && HarvestContext.getPageHarvester() != null && Statistics.appStartTimeMs != 0L) {
            final long timeUs = (SystemClock.uptimeMillis() - Statistics.appStartTimeMs) * 1000L;
            final StackTraceElement[] stackTrace = Thread.currentThread().getStackTrace();
            // Uses the class of the outermost stack frame as the page's class name.
            final String className = stackTrace[stackTrace.length - 1].getClassName();
            HarvestContext.getPageHarvester().recordPageStart(timeUs, className, pageName, pageInfo);
        }
    }

    public static void onPageEnd(final String pageName, final String pageInfo) {
        if (Welvilio.enabled() && Statistics.sdkEnabled && HarvestContext.getPageHarvester() != null && Statistics.appStartTimeMs != 0L) {
            final long timeUs = (SystemClock.uptimeMillis() - Statistics.appStartTimeMs) * 1000L;
            HarvestContext.getPageHarvester().recordPageEnd(timeUs, pageInfo);
        }
    }
}
