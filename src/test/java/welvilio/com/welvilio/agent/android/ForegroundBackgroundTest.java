package welvilio.com.welvilio.agent.android;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentCallbacks2;
import android.os.Looper;
import android.os.Process;

import com.welvilio.agent.android.harvest.ActivityInfo;

import java.time.Duration;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowProcess;

import welvilio.com.welvilio.agent.android.background.BackgroundStateMonitor;
import welvilio.com.welvilio.agent.android.harvest.ConfigResponseHandler;
import welvilio.com.welvilio.agent.android.harvest.HarvestContext;

/** Job 7: background upload and resets, config and timer back in the foreground, exit on leaving. */
@RunWith(RobolectricTestRunner.class)
public class ForegroundBackgroundTest {
    private AgentRig rig;

    @After
    public void tearDown() {
        rig.down();
    }

    @Test
    public void backgroundUploadsForegroundAsksConfigAndLeavingExits() throws Exception {
        rig = AgentRig.up();
        final ConfigResponseHandler answer = HarvestContext.getInstance().getConfigResponseHandler();
        final BackgroundStateMonitor monitor = BackgroundStateMonitor.getInstance();
        String name = Activity.class.getName();
        AgentRig.await(20000, new Callable<Boolean>() { // both start-up config answers (config thread, first launch)
            public Boolean call() {
                return rig.server.requests("config").size() >= 2 && answer.getDataTimer() != null;
            }
        });

        // Activity stop with no activity shown: background upload of the pause snapshot and a fresh one.
        ActivityInfo.resumeActivity(name);
        shadowOf(Looper.getMainLooper()).idle();
        ActivityInfo.pauseActivity(name);
        ActivityInfo.stopActivity();
        awaitUploads(2); // the saved snapshot, then the fresh data
        assertTrue(monitor.isInBackground());
        AgentRig.await(5000, new Callable<Boolean>() {
            public Boolean call() {
                return answer.getDataTimer() == null && !answer.isConfigReceived();
            }
        });

        // Back in the foreground: config asked again, and its answer starts the data timer again.
        final int configs = rig.server.requests("config").size();
        ActivityInfo.resumeActivity(name);
        AgentRig.await(20000, new Callable<Boolean>() {
            public Boolean call() {
                return rig.server.requests("config").size() > configs && answer.isConfigReceived()
                        && answer.getDataTimer() != null;
            }
        });
        assertFalse(monitor.isInBackground());

        // The UI-hidden callback takes the app to the background too.
        RuntimeEnvironment.getApplication().onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN);
        awaitUploads(3);
        assertTrue(monitor.isInBackground());

        // The shown activity finishes: the agent exits and kills the process (Robolectric's
        // ShadowProcess records the kill instead of sending the signal).
        ActivityInfo.finishActivity(Robolectric.buildActivity(Activity.class).get());
        assertTrue(rig.agent.isRunning());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(rig.agent.isRunning());
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
        AgentRig.await(5000, new Callable<Boolean>() { // the exit stops the monitor's check thread
            public Boolean call() {
                for (Thread thread : Thread.getAllStackTraces().keySet()) {
                    if (thread.getName().equals("BackgroundStateMonitor")) {
                        return false;
                    }
                }
                return true;
            }
        });
    }

    private void awaitUploads(final int count) throws Exception {
        AgentRig.await(20000, new Callable<Boolean>() {
            public Boolean call() {
                return rig.server.requests("upload").size() >= count;
            }
        });
    }
}
