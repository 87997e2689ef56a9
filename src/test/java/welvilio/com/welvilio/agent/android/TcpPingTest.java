package welvilio.com.welvilio.agent.android;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.protobuf.UnknownFieldSet;
import com.welvilio.agent.android.util.NativeTcpPing;

import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.StandInServer;
import welvilio.com.welvilio.agent.android.harvest.DeviceStateCollector;

/**
 * Job 8, ping half: the agent pings the stand-in's listening upload socket (probe URL at start, the
 * config answer's ping address after it); the average is the device state's signal, and an
 * unreachable target holds the timer upload back and starts the network check.
 */
@RunWith(RobolectricTestRunner.class)
public class TcpPingTest {
    private AgentRig rig;
    private final NativeTcpPing ping = NativeTcpPing.getInstance();

    @After
    public void tearDown() {
        rig.down();
    }

    @Test
    public void pingFeedsSignalAndGatesUploadsUntilTheTargetAnswersAgain() throws Exception {
        rig = AgentRig.up();
        final WorkerThread worker = rig.agent.getWorkerThread();
        AgentRig.await(20000, new Callable<Boolean>() { // both start-up config answers are in, the average is the signal
            public Boolean call() throws Exception {
                if (rig.server.requests("config").size() < 2 || ping.getPingAverage() == 2000) {
                    return false;
                }
                UnknownFieldSet state = UnknownFieldSet.parseFrom(DeviceStateCollector.getInstance().toProtoBuilder().build().toByteArray());
                return ping.getPingAverage() == StandInServer.varint(state, 7).intValue(); // DeviceStateInfo.signal
            }
        });

        // Ping target closed: the next round reaches nothing; the timer upload starts the network check.
        int configPort = Integer.parseInt(rig.server.configUrl().replaceAll(".*:(\\d+)/.*", "$1"));
        rig.server.stop();
        awaitReachable(false);
        assertTrue(ping.getPingAverage() > 0);
        rig.agent.getWorkerHandler().sendEmptyMessage(5);
        AgentRig.await(20000, new Callable<Boolean>() {
            public Boolean call() {
                return worker.isNetworkCheckRunning();
            }
        });

        // The server back (new upload port): a config request brings the new ping address; once
        // it answers, the network check stops it and sends the held upload.
        rig.server.start(configPort);
        rig.agent.getWorkerHandler().sendEmptyMessage(2);
        awaitReachable(true);
        worker.networkCheckTask.run(); // what the ten-minute network-check timer runs
        AgentRig.await(20000, new Callable<Boolean>() {
            public Boolean call() {
                return !worker.isNetworkCheckRunning() && rig.server.requests("upload").size() > 0;
            }
        });

        // Exit stops the ping: the target closing is no longer seen.
        rig.agent.exitAgent();
        rig.server.stop();
        Thread.sleep(6000);
        assertTrue(ping.isNetworkReachable());
    }

    private void awaitReachable(final boolean reachable) throws Exception {
        AgentRig.await(15000, new Callable<Boolean>() {
            public Boolean call() {
                return ping.isNetworkReachable() == reachable;
            }
        });
    }
}
