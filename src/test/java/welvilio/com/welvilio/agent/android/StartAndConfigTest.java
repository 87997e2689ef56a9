/*
 * Starts the agent through the rig against a local server and checks the config exchange from both
 * ends. The first test reads the config request back from the server's recorded protobuf fields
 * and checks the handler's parsed answer and the URL lists stored in preferences. It then shows
 * that the first-install and first-launch values survive a repeated first-launch message. The
 * other two tests reach the retry timer, once through an empty answer and once through a stopped
 * server. The first of these runs the retry task by hand; the second lets the timer make the
 * request after the server restarts.
 */
package welvilio.com.welvilio.agent.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.google.protobuf.UnknownFieldSet;
import com.welvilio.agent.android.Agent;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.StandInServer;
import welvilio.com.welvilio.agent.android.harvest.ConfigResponseHandler;
import welvilio.com.welvilio.agent.android.harvest.HarvestContext;
import welvilio.com.welvilio.agent.android.util.PrefUtils;

/** Jobs 1 and 2: the agent comes up behind the licence check and gets its config from the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class StartAndConfigTest {
    /**
     * Built without starting, so each test can set server options such as answerEmpty before start
     * and install.
     */
    private final AgentRig rig = new AgentRig();

    @After
    public void tearDown() {
        rig.down();
    }

    @Test
    public void installBringsTheAgentUpAndTheConfigAnswerIsHandled() throws Exception {
        rig.server.start();
        rig.install();
        WelvilioAgent agent = rig.agent;
        assertTrue(agent.isStarted());
        assertTrue(agent.getWorkerThread().isAlive());
        assertNotNull(agent.uiCallbacks);
        int configPort = Integer.parseInt(rig.server.configUrl().replaceAll(".*:(\\d+)/.*", "$1"));
        // The stored entry has no scheme, only host, port and path.
        assertTrue(Arrays.asList(PrefUtils.getStringArray("configUrl")).contains("127.0.0.1:" + configPort + "/config"));
        assertEquals("localhost", com.welvilio.agent.android.AgentConfig.getConfigHost());

        rig.awaitConfig();
        // Requests are kept as UnknownFieldSet, so fields are read by number: field 1 is the
        // header and field 2 the config request body.
        UnknownFieldSet request = rig.server.requests("config").get(0);
        UnknownFieldSet header = StandInServer.message(request, 1);
        assertEquals("rig-app-token", StandInServer.string(header, 1));
        assertFalse(StandInServer.string(header, 3).isEmpty());
        assertEquals(Agent.getAgentVersion(), StandInServer.string(header, 5));
        UnknownFieldSet configRequest = StandInServer.message(request, 2);
        assertNotNull(StandInServer.message(configRequest, 1));
        assertNotNull(StandInServer.message(configRequest, 2));

        ConfigResponseHandler answer = HarvestContext.getInstance().getConfigResponseHandler();
        assertEquals("stat-1", answer.getStatMainId());
        assertTrue(answer.getMonitorTime() > 0);
        assertEquals(rig.server.uploadUrl(), answer.getResultAddress());
        assertTrue(answer.isNeedTrace());
        assertNotNull(answer.getDataTimer());
        String uploadPort = rig.server.uploadUrl().replaceAll(".*:(\\d+)/.*", "$1");
        assertTrue(Arrays.asList(PrefUtils.getStringArray("uploadUrl")).contains("127.0.0.1:" + uploadPort + "/upload/"));
        assertTrue(Arrays.asList(PrefUtils.getStringArray("tcpingUrl")).contains("http://127.0.0.1:" + uploadPort + "/"));

        // First install and first launch are written once: a second first-launch message keeps them.
        String firstInstall = PrefUtils.getString("firstInstall");
        assertFalse(firstInstall.isEmpty());
        // A marker planted in preferences; if the first-launch message rewrote it, the equality
        // check at the end would fail.
        PrefUtils.saveString("firstLaunch", "2020-01-01 00:00:00");
        agent.getWorkerHandler().sendEmptyMessage(1);
        // Taken after the message is sent; the wait ends once at least one more config request
        // than this count has arrived.
        final int before = rig.server.requests("config").size();
        AgentRig.await(20000, new Callable<Boolean>() {
            public Boolean call() {
                return rig.server.requests("config").size() > before;
            }
        });
        assertEquals(firstInstall, PrefUtils.getString("firstInstall"));
        assertEquals("2020-01-01 00:00:00", PrefUtils.getString("firstLaunch"));
    }

    @Test
    public void anEmptyAnswerStartsTheRetryTimerWhichFetchesTheConfigLater() throws Exception {
        // Set before start so the very first config answer is empty.
        rig.server.answerEmpty = true;
        rig.server.start();
        rig.install();
        final WorkerThread worker = rig.agent.getWorkerThread();
        AgentRig.await(20000, new Callable<Boolean>() {
            public Boolean call() {
                return worker.isConfigRetryRunning();
            }
        });
        assertFalse(HarvestContext.getInstance().getConfigResponseHandler().isConfigReceived());

        rig.server.answerEmpty = false;
        // Running the task directly skips the one-minute delay; with answerEmpty cleared it gets a
        // full answer, and the retry flag must then be off.
        worker.configRetryTask.run(); // what the one-minute retry timer runs
        rig.awaitConfig();
        assertFalse(worker.isConfigRetryRunning());
    }

    @Test
    public void withTheServerDownTheConfigIsRetriedUntilItComesUp() throws Exception {
        rig.server.start();
        // The port is read while the server runs so it can come back on the address the agent
        // already holds.
        int configPort = Integer.parseInt(rig.server.configUrl().replaceAll(".*:(\\d+)/.*", "$1"));
        rig.server.stop();
        rig.install();
        final WorkerThread worker = rig.agent.getWorkerThread();
        // Allows up to two minutes, since attempts against the closed port have to fail before the
        // retry timer starts.
        AgentRig.await(120000, new Callable<Boolean>() {
            public Boolean call() {
                return worker.isConfigRetryRunning();
            }
        });
        // An empty received list shows that nothing reached the server while it was down.
        assertTrue(rig.server.received.isEmpty());
        assertFalse(HarvestContext.getInstance().getConfigResponseHandler().isConfigReceived());

        // Restarted on the old port; this time the retry timer, not the test, makes the request
        // that awaitConfig waits for.
        rig.server.start(configPort);
        rig.awaitConfig();
        List<UnknownFieldSet> requests = rig.server.requests("config");
        assertFalse(requests.isEmpty());
    }
}
