package com.welvilio.agent.android;

import welvilio.com.welvilio.agent.android.util.PrefUtils;
import welvilio.logging.LogManager;
import welvilio.logging.Logger;

/**
 * Records named timing events: each value is logged and kept in the preferences under its key, so
 * it outlives the process (e.g. "exitTime", read back with PrefUtils.getString(key)).
 */
public final class EventLogger {
    private static final Logger logger = LogManager.getLogger();

    public static void log(String key, long value) {
        logger.info("Event " + key + " = " + value);
        PrefUtils.saveString(key, String.valueOf(value));
    }
}
