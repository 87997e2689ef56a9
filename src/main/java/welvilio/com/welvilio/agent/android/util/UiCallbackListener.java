package welvilio.com.welvilio.agent.android.util;

import android.content.ComponentCallbacks2;
import android.content.res.Configuration;

import welvilio.com.welvilio.agent.android.background.BackgroundStateMonitor;

/**
 * Registered on the application context: TRIM_MEMORY_UI_HIDDEN means no screen of the app is
 * shown any more, which BackgroundStateMonitor takes as the app going to the background.
 */
public class UiCallbackListener implements ComponentCallbacks2 {
    @Override
    public void onTrimMemory(int level) {
        if (level == TRIM_MEMORY_UI_HIDDEN) {
            BackgroundStateMonitor.getInstance().uiHidden();
        }
    }

    // Only the UI-hidden level is of interest.
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
    }

    @Override
    public void onLowMemory() {
    }
}
