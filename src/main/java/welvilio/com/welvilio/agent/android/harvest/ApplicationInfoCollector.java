/*
 * Holds the host app's package name, read at construction, and its version name, which collect
 * reads from the package manager; getAppVersion prefers a non-empty version name from AgentConfig
 * over the collected one.
 */
package welvilio.com.welvilio.agent.android.harvest;

import android.content.Context;
import android.content.pm.PackageInfo;

import com.welvilio.agent.android.AgentConfig;

import welvilio.logging.LogManager;
import welvilio.logging.Logger;

/**
 * The host app's package name and version. A version name set in AgentConfig wins over the
 * package's own.
 */
public final class ApplicationInfoCollector {
    private static final Logger logger = LogManager.getLogger();
    private final Context context;
    private final String packageName;
    private String versionName = "";

    public ApplicationInfoCollector(Context context) {
        this.context = context;
        this.packageName = context.getPackageName();
    }

    /** Reads the version of the installed package. */
    public final void collect() {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(packageName, 0);
            // A package without a version name gives an empty string, so getAppVersion never
            // returns null.
            versionName = info.versionName == null ? "" : info.versionName;
        } catch (Exception e) {
            // A failed lookup is only logged; the version stays empty or keeps the value of an
            // earlier collect.
            logger.logException("BRSDK-AI", e);
        }
    }

    public final String getPackageName() {
        return packageName;
    }

    public final String getAppVersion() {
        AgentConfig config = AgentConfig.getInstance();
        if (config != null && config.getVersionName() != null && config.getVersionName().length() > 0) {
            return config.getVersionName();
        }
        return versionName;
    }
}
