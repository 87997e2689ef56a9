/*
 * Runs the shutdown hook directly on a started agent and checks both of its paths. With saving on
 * and instrumented code seen, the hook sends the saved snapshot and the fresh data as two uploads,
 * writes a non-empty backup file and an exit time, and then stops the agent's threads, data timer,
 * receivers and background tracking. With no instrumented code seen, it only stops the agent. When
 * a config answer has switched tracing off, it clears the saved data, sends nothing and leaves the
 * agent running. Each test builds its own rig, and tearDown takes it down and resets the static
 * save flag.
 */
package welvilio.com.welvilio.agent.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentCallbacks2;

import com.welvilio.agent.android.Welvilio;
import com.welvilio.agent.android.harvest.ActivityInfo;

import java.io.File;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import welvilio.com.welvilio.agent.android.background.BackgroundStateMonitor;
import welvilio.com.welvilio.agent.android.harvest.ConfigResponseHandler;
import welvilio.com.welvilio.agent.android.harvest.HarvestContext;
import welvilio.com.welvilio.agent.android.util.PrefUtils;

/** Job 14: the JVM shutdown hook's flush and the agent's exit. */
@RunWith(RobolectricTestRunner.class)
public class ShutdownTest {
    private AgentRig rig;

    @After
    public void tearDown() {
        rig.down();
        // The flag is static, so without this reset it would stay on for every later test in the
        // same JVM.
        Welvilio.netResultSaveEnabled = false;
    }

    @Test
    public void shutdownHookBacksUpUploadsAndExitReleasesTheAgent() throws Exception {
        rig = AgentRig.up();
        Application app = RuntimeEnvironment.getApplication();
        File backup = File.createTempFile("netresult", ".bak");
        Welvilio.netResultSaveEnabled = true;
        Welvilio.netResultPath = backup.getPath();
        // This leaves exactly one saved upload behind, which the hook sends ahead of the fresh
        // data.
        snapshot();

        new ShutdownHook(rig.agent).run(); // what the JVM runs at exit
        assertEquals(2, rig.server.requests("upload").size()); // the saved snapshot, then the fresh data
        assertTrue(backup.length() > 0);
        assertFalse(PrefUtils.getString("exitTime").isEmpty());

        final WelvilioAgent agent = rig.agent;
        assertFalse(agent.isRunning());
        // The worker and handler threads end asynchronously after exit, so the check polls for up
        // to five seconds instead of asserting at once.
        AgentRig.await(5000, new Callable<Boolean>() {
            public Boolean call() {
                return !agent.getWorkerThread().isAlive() && !agent.getEventHandler().getLooper().getThread().isAlive();
            }
        });
        assertTrue(HarvestContext.getInstance().getConfigResponseHandler().getDataTimer().isShutdown());
        assertTrue(shadowOf(app).getRegisteredReceivers().isEmpty());
        // With the agent's callbacks released, a UI-hidden trim no longer moves the monitor into
        // the background.
        app.onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN);
        assertFalse(BackgroundStateMonitor.getInstance().isInBackground());
    }

    @Test
    public void withoutInsertedCodeTheHookOnlyExitsAndWithoutTracingItClearsTheSavedData() throws Exception {
        ActivityInfo.codeInserted = false; // no instrumented activity has called in yet
        rig = AgentRig.up();
        new ShutdownHook(rig.agent).run();
        assertFalse(rig.agent.isRunning());
        assertTrue(rig.server.requests("upload").isEmpty());
        // Taken down here because the second half builds a fresh rig, which tearDown then
        // releases.
        rig.down();

        rig = AgentRig.up();
        snapshot();
        rig.server.needTrace = false;
        // Message 2 makes the worker ask for config again; the answer now has no tracing, and the
        // wait below sees that in the handler.
        rig.agent.getWorkerHandler().sendEmptyMessage(2);
        final ConfigResponseHandler answer = HarvestContext.getInstance().getConfigResponseHandler();
        AgentRig.await(20000, new Callable<Boolean>() {
            public Boolean call() {
                return !answer.isNeedTrace();
            }
        });
        new ShutdownHook(rig.agent).run();
        assertTrue(HarvestContext.getInstance().getDataUploader().getSavedDatas().isEmpty());
        assertTrue(rig.server.requests("upload").isEmpty());
        assertTrue(rig.agent.isRunning()); // this branch does not exit the agent
    }

    /** An activity shown and paused: its upload data is saved for the next upload. */
    private void snapshot() throws Exception {
        // A resume then a pause of one activity; the saved list is polled because saving happens
        // off the test thread.
        ActivityInfo.resumeActivity("com.example.A");
        ActivityInfo.pauseActivity("com.example.A");
        final List saved = HarvestContext.getInstance().getDataUploader().getSavedDatas();
        AgentRig.await(10000, new Callable<Boolean>() {
            public Boolean call() {
                return saved.size() == 1;
            }
        });
    }
}
