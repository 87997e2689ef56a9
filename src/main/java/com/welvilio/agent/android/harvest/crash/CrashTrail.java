package com.welvilio.agent.android.harvest.crash;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Process-wide trail of user actions; each bean's toString() is appended to the activity stream of
 * the next crash report, after which the trail is cleared.
 */
public final class CrashTrail {
    private static final CrashTrail instance = new CrashTrail();

    private final List<Object> crashTrailBeanList = Collections.synchronizedList(new ArrayList<Object>());

    private CrashTrail() {
    }

    public static CrashTrail getInstance() {
        return instance;
    }

    public List<Object> getCrashTrailBeanList() {
        return crashTrailBeanList;
    }

    public void clearCrashTrailBeanList() {
        crashTrailBeanList.clear();
    }
}
