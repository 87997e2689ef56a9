/*
 * Starts a StandInServer and installs the agent against it for Robolectric tests. up() runs start,
 * install and awaitConfig in that order. install needs the server's URLs and trust store and reads
 * locationEnabled, so both must be ready before it runs. down() exits a still-running agent before
 * stopping the server.
 */
package welvilio.com.welvilio.agent.android;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.telephony.TelephonyManager;

import com.welvilio.agent.android.Agent;
import com.welvilio.agent.android.AgentConfig;

import java.util.concurrent.Callable;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import standin.StandInServer;
import welvilio.com.welvilio.agent.android.harvest.HarvestContext;
import welvilio.logging.ConsoleLogger;
import welvilio.logging.LogManager;

/**
 * Test helper: the stand-in server in the test JVM and the agent installed against it the way
 * Welvilio.start does once its checks pass (console logger, then WelvilioAgent.install).
 */
public final class AgentRig {
    public final StandInServer server = new StandInServer();
    public AgentConfig config;
    public WelvilioAgent agent;
    /** AgentConfig's location switch for the next install. */
    public boolean locationEnabled;

    /** Server up, agent installed, first config answer handled. */
    public static AgentRig up() throws Exception {
        AgentRig rig = new AgentRig();
        rig.server.start();
        rig.install();
        rig.awaitConfig();
        return rig;
    }

    public void install() throws Exception {
        // These JVM-wide trust store settings are made before install, so the agent's TLS
        // connections accept the server's certificate.
        System.setProperty("javax.net.ssl.trustStore", server.trustStorePath());
        System.setProperty("javax.net.ssl.trustStorePassword", server.trustStorePassword());
        ShadowLog.stream = System.out;
        Application app = RuntimeEnvironment.getApplication();
        // DeviceAndTraceTest expects this same id as field 5 of the uploaded device info.
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("356938035643809");
        LogManager.setLogger(new ConsoleLogger());
        config = new AgentConfig();
        config.setAppId("rig-app-token");
        config.setConfigUrl(server.configUrl());
        config.setPingUrl(server.uploadUrl());
        config.setLocationEnabled(locationEnabled);
        WelvilioAgent.install(app, config);
        agent = (WelvilioAgent) Agent.getImpl();
        // join gives up silently after 20 s; no failure is raised here if init is still running.
        agent.getInitThread().join(20000);
    }

    public void awaitConfig() throws Exception {
        // Waits up to two minutes for a received config with no config retry still running on the
        // worker.
        await(120000, new Callable<Boolean>() {
            public Boolean call() {
                return HarvestContext.getInstance().getConfigResponseHandler().isConfigReceived()
                        && agent.getWorkerThread().isConfigRetryRunning() == false;
            }
        });
        // Entering and leaving the HarvestContext monitor blocks until any thread holding it lets
        // go.
        synchronized (HarvestContext.getInstance()) {
            // requestConfig holds the hub: the answer in hand is handled to its end
        }
    }

    public void down() {
        if (agent != null && agent.isRunning()) {
            agent.exitAgent();
        }
        server.stop();
    }

    public static void await(long timeoutMs, Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + timeoutMs;
        // The condition is checked before the deadline, so one that is already true never fails; a
        // timeout throws AssertionError rather than returning.
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(50);
        }
    }
}
