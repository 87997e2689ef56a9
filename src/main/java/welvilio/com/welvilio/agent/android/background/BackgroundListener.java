package welvilio.com.welvilio.agent.android.background;

/**
 * Callbacks for app visibility changes between foreground and background.
 * BackgroundStateMonitor calls onAppResumed and onAppPaused. onEnterForeground is the other name
 * of onAppResumed and onEnterBackground the other name of onAppPaused: an implementation
 * overrides one name of each pair, and the other name delegates to it.
 */
public interface BackgroundListener {
    public default void onEnterForeground() { onAppResumed(); }
    public default void onEnterBackground() { onAppPaused(); }
    public default void onAppResumed() { onEnterForeground(); }
    public default void onAppPaused() { onEnterBackground(); }
}
