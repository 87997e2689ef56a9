/*
 * Calls WelvilioAgent.install directly with a config pointing at the loopback address and inspects
 * the agent that Agent.getImpl returns. The first test waits on the init thread and checks the
 * started state, the worker thread and the handler thread. It then exits and sees the config go
 * inactive, the handler thread end and the worker handler refuse posts. The second test checks
 * that start-up still completes with performance monitoring switched off and no net hook left from
 * an earlier install.
 */
package welvilio.com.welvilio.agent.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.welvilio.agent.android.Agent;
import com.welvilio.agent.android.AgentConfig;
import com.welvilio.agent.android.AgentHook;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Starts the agent the way Welvilio.start does after its checks, then exits it. */
@RunWith(RobolectricTestRunner.class)
public class WelvilioAgentInstallTest {

    @Test
    public void installRunsTheAgentAndExitReleasesIt() throws Exception {
        AgentConfig config = new AgentConfig();
        config.setConfigUrl("https://127.0.0.1:1/");
        config.setPingUrl("http://127.0.0.1:1/");

        WelvilioAgent.install(RuntimeEnvironment.getApplication(), config);

        AgentHook agent = Agent.getImpl();
        assertTrue(agent instanceof WelvilioAgent);
        assertSame(config, agent.getAgentConfig());
        assertTrue(agent.isEnabled());
        // join with a timeout returns either way; the assertions after it show whether init
        // finished within ten seconds.
        agent.getInitThread().join(10000);
        assertTrue(agent.isStarted());
        assertFalse(agent.getInitThread().isAlive());
        assertTrue(config.isActive());
        assertNotNull(agent.getWorkerHandler());
        assertTrue(agent.getWorkerThread().isAlive());
        Thread handlerThread = agent.getEventHandler().getLooper().getThread();
        assertEquals("WelvilioHandlerThread", handlerThread.getName());
        assertTrue(handlerThread.isAlive());

        // Exit runs on the test thread; the handler thread is then joined because it ends
        // asynchronously.
        agent.exitAgent();

        assertFalse(agent.isRunning());
        assertFalse(config.isActive());
        handlerThread.join(10000);
        assertFalse(handlerThread.isAlive());
        // The worker's looper has quit: its handler takes no more messages.
        assertFalse(agent.getWorkerHandler().post(new Runnable() {
            public void run() {
            }
        }));
    }

    @Test
    public void withNetMonitoringOffTheAgentStartsWithoutAHook() throws Exception {
        AgentConfig config = new AgentConfig();
        config.setConfigUrl("https://127.0.0.1:1/");
        config.setPingUrl("http://127.0.0.1:1/");
        config.setPerformanceEnabled(false);
        // netHook is static, so it is cleared to keep a value set by another test out of this
        // install.
        WelvilioAgent.netHook = null; // none from an earlier install

        WelvilioAgent.install(RuntimeEnvironment.getApplication(), config);

        AgentHook agent = Agent.getImpl();
        agent.getInitThread().join(10000);
        assertTrue(agent.isEnabled());
        assertTrue(config.isActive());
        assertTrue(agent.getWorkerThread().isAlive());
        // There is no tearDown in this class, so each test exits its own agent to release the
        // threads.
        agent.exitAgent();
    }
}
