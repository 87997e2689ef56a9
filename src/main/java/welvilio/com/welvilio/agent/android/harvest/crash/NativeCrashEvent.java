package welvilio.com.welvilio.agent.android.harvest.crash;

/**
 * Dispatched after a native crash has been stored as the pending crash log.
 */
public final class NativeCrashEvent {
    /** The text is already in the pending crash log; listeners only need the event. */
    public NativeCrashEvent(String crashText) {
    }
}
