/*
 * Callback pair for entering the foreground or the background.
 */
package welvilio.com.welvilio.agent.android.background;

public interface BackgroundListener {
    public void onEnterForeground();
    public void onEnterBackground();
}
