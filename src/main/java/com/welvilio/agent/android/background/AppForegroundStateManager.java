package com.welvilio.agent.android.background;

import android.app.Activity;
import android.os.Looper;

import welvilio.logging.Logger;
import welvilio.logging.LogManager;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Keeps the name of the activity the app shows. While there is one the app is IN_FOREGROUND,
 * else NOT_IN_FOREGROUND. Each change posts message 1 to a ForegroundHandler on the main looper,
 * which passes the state to the listeners; a change to NOT_IN_FOREGROUND is posted
 * VALIDATION_DELAY_MS late, so an activity shown in between (going back to the previous screen)
 * replaces it.
 */
public final class AppForegroundStateManager {
    static final Logger logger = LogManager.getLogger();
    static final String logTag = AppForegroundStateManager.class.getSimpleName();
    static final long VALIDATION_DELAY_MS = 1000L;
    private static final int STATE_CHANGED = 1;

    volatile ForegroundState foregroundState = ForegroundState.NOT_IN_FOREGROUND;
    private String visibleActivity;
    private final CopyOnWriteArrayList<ForegroundStateListener> listeners = new CopyOnWriteArrayList<>();
    private final ForegroundHandler handler;

    /** Created once, by ForegroundManagerHolder. */
    AppForegroundStateManager(byte unused) {
        handler = new ForegroundHandler(this, Looper.getMainLooper(), (byte)0);
    }

    public static AppForegroundStateManager getInstance() {
        return ForegroundManagerHolder.manager;
    }

    public void register(ForegroundStateListener listener) {
        listeners.addIfAbsent(listener);
    }

    public void unregister(ForegroundStateListener listener) {
        listeners.remove(listener);
    }

    /** The named activity was resumed. */
    public synchronized void onActivityVisible(String name) {
        visibleActivity = name;
        updateState();
    }

    /** The activity is finishing; it ends the foreground only if it is the one shown. */
    public synchronized void onActivityNotVisible(Activity activity) {
        if (activity != null && activity.getClass().getName().equals(visibleActivity)) {
            visibleActivity = null;
        }
        updateState();
    }

    private void updateState() {
        ForegroundState oldState = foregroundState;
        foregroundState = visibleActivity != null
                ? ForegroundState.IN_FOREGROUND : ForegroundState.NOT_IN_FOREGROUND;
        if (foregroundState == oldState) {
            return;
        }
        handler.removeMessages(STATE_CHANGED);
        if (foregroundState == ForegroundState.IN_FOREGROUND) {
            handler.sendEmptyMessage(STATE_CHANGED);
        } else {
            handler.sendEmptyMessageDelayed(STATE_CHANGED, VALIDATION_DELAY_MS);
        }
    }

    /** Called by ForegroundHandler on the main thread. */
    void sendForegroundStateChangedMessage(ForegroundState state) {
        for (ForegroundStateListener listener : listeners) {
            listener.onForegroundStateChanged(state);
        }
    }
}
