package welvilio.com.welvilio.agent.android.harvest.crash;

/**
 * Dispatched after a native crash has been stored as the pending crash log.
 */
public final class NativeCrashEvent {
    private final String crashText;

    public NativeCrashEvent(String crashText) {
        this.crashText = crashText;
    }

    public String getCrashText() {
        return crashText;
    }
}
