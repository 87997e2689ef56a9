package welvilio.com.welvilio.agent.android.background;

import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

/**
 * Counts the shown activities: a resume adds one, a stop takes one and arms a check. If the
 * count is still 0 when the check runs, or the UI is reported hidden, the app is in the
 * background and the listeners get onEnterBackground; the next resume brings it back with
 * onEnterForeground.
 */
public final class BackgroundStateMonitor {
    /**
     * Time between an activity stop and the background check, so that the next activity's resume
     * (a screen change, a rotation) keeps the app in the foreground.
     */
    static final long CHECK_DELAY_MS = 1000L;

    private static final BackgroundStateMonitor instance = new BackgroundStateMonitor();

    private final CopyOnWriteArrayList<BackgroundListener> listeners = new CopyOnWriteArrayList<>();
    private int activityCount = 0;
    private boolean inBackground = false;
    private ScheduledExecutorService executor;
    private ScheduledFuture<?> pendingCheck;

    private BackgroundStateMonitor() {
    }

    public static BackgroundStateMonitor getInstance() {
        return instance;
    }

    public void register(BackgroundListener listener) {
        listeners.addIfAbsent(listener);
    }

    public void unregister(BackgroundListener listener) {
        listeners.remove(listener);
    }

    /** An activity was resumed (activity handler code 0). */
    public void onActivityResumed() {
        boolean wasInBackground;
        synchronized (this) {
            activityCount++;
            cancelCheck();
            wasInBackground = inBackground;
            inBackground = false;
        }
        if (wasInBackground) {
            for (BackgroundListener listener : listeners) {
                listener.onEnterForeground();
            }
        }
    }

    /** An activity was stopped (activity handler code 3): starts the background check. */
    public synchronized void start() {
        if (activityCount > 0) {
            activityCount--;
        }
        cancelCheck();
        if (executor == null) {
            executor = Executors.newSingleThreadScheduledExecutor(new ThreadFactory() {
                public Thread newThread(Runnable runnable) {
                    Thread thread = new Thread(runnable, "BackgroundStateMonitor");
                    thread.setDaemon(true);
                    return thread;
                }
            });
        }
        pendingCheck = executor.schedule(new Runnable() {
            public void run() {
                synchronized (BackgroundStateMonitor.this) {
                    if (activityCount > 0) {
                        return;
                    }
                }
                enterBackground();
            }
        }, CHECK_DELAY_MS, TimeUnit.MILLISECONDS);
    }

    /** The app's UI was hidden (TRIM_MEMORY_UI_HIDDEN): the app is in the background now. */
    public void uiHidden() {
        synchronized (this) {
            cancelCheck();
        }
        enterBackground();
    }

    public synchronized boolean isInBackground() {
        return inBackground;
    }

    /** Cancels a pending check and shuts the executor down. */
    public synchronized void stop() {
        cancelCheck();
        if (executor != null) {
            executor.shutdown();
            executor = null;
        }
    }

    private void enterBackground() {
        synchronized (this) {
            if (inBackground) {
                return;
            }
            inBackground = true;
        }
        for (BackgroundListener listener : listeners) {
            listener.onEnterBackground();
        }
    }

    private void cancelCheck() {
        if (pendingCheck != null) {
            pendingCheck.cancel(false);
            pendingCheck = null;
        }
    }
}
