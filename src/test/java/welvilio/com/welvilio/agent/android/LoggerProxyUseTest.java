/*
 * Checks that the activity id in an upload is the MD5 of the activity name cut to its last four
 * bytes. It polls every upload request until one carries com.example.A.
 */
package welvilio.com.welvilio.agent.android;

import static org.junit.Assert.assertEquals;

import com.google.protobuf.ByteString;
import com.google.protobuf.UnknownFieldSet;
import com.welvilio.agent.android.harvest.ActivityInfo;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.StandInServer;

/**
 * Job 15 (utilities where the code uses them): the activity id in an upload is LoggerProxy's
 * md5Hex + hexToLong of the activity name, i.e. the last four bytes of its MD5.
 */
@RunWith(RobolectricTestRunner.class)
public class LoggerProxyUseTest {
    /**
     * The rig is built but not started, so recoveryCycle can be set before the server starts.
     */
    private final AgentRig rig = new AgentRig();

    @After
    public void tearDown() {
        rig.down();
    }

    @Test
    public void theUploadedActivityIdIsTheMd5OfItsName() throws Exception {
        rig.server.recoveryCycle = 1; // timer uploads every second, after the pause is handled too
        rig.server.start();
        rig.install();
        rig.awaitConfig();
        // Start, resume and pause produce the activity record the uploads are searched for.
        ActivityInfo.startActivity("com.example.A");
        ActivityInfo.resumeActivity("com.example.A");
        ActivityInfo.pauseActivity("com.example.A");

        final UnknownFieldSet[] activity = new UnknownFieldSet[1];
        AgentRig.await(30000, new Callable<Boolean>() {
            public Boolean call() throws Exception {
                for (UnknownFieldSet request : rig.server.requests("upload")) {
                    for (ByteString data : StandInServer.message(request, 3).getField(1).getLengthDelimitedList()) {
                        // In each UploadData, field 4 and then its field 1 is the activity info;
                        // field 4 of that is the activity name.
                        UnknownFieldSet info = StandInServer.message(StandInServer.message(UnknownFieldSet.parseFrom(data), 4), 1);
                        if ("com.example.A".equals(StandInServer.string(info, 4))) {
                            activity[0] = info;
                        }
                    }
                }
                return activity[0] != null;
            }
        });
        byte[] md5 = MessageDigest.getInstance("MD5").digest("com.example.A".getBytes(StandardCharsets.UTF_8));
        // Bytes 12 to 15 of the 16-byte digest are read big-endian as an int. intValue cuts the
        // uploaded varint to 32 bits, so a negative id still compares equal.
        assertEquals(ByteBuffer.wrap(md5, 12, 4).getInt(), StandInServer.varint(activity[0], 3).intValue());
    }
}
