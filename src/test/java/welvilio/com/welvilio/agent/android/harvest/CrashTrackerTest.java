/*
 * Throws an uncaught exception on a fresh thread while the rig's CrashTracker is the default
 * handler, then checks two outcomes. The earlier default handler still receives the very same
 * exception object. The server's upload requests also hold a crash log whose fields carry the
 * cause line, the exception's simple class name, a stack trace starting at this class, a value
 * ending in "@Launcher", a 36-character string and the package name. The original handler is saved
 * when the test object is created and restored in tearDown, because the default handler is shared
 * by the whole JVM.
 */
package welvilio.com.welvilio.agent.android.harvest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.google.protobuf.ByteString;
import com.google.protobuf.UnknownFieldSet;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.StandInServer;
import welvilio.com.welvilio.agent.android.AgentRig;
import welvilio.com.welvilio.agent.android.harvest.crash.CrashInfo;

/** Job 9, Java crash: an uncaught exception becomes a crash log in the upload the tracker sends. */
@RunWith(RobolectricTestRunner.class)
public class CrashTrackerTest {
    /**
     * Captured at construction, before the test replaces it, so tearDown can restore it.
     */
    private final Thread.UncaughtExceptionHandler original = Thread.getDefaultUncaughtExceptionHandler();
    private AgentRig rig;

    @After
    public void tearDown() {
        if (rig != null) {
            rig.down();
        }
        Thread.setDefaultUncaughtExceptionHandler(original);
    }

    @Test
    public void anUncaughtExceptionIsUploadedAsACrashLogAndStillReachesThePreviousHandler() throws Exception {
        // The previous handler records instead of ending anything, so the test JVM lives on.
        final List<Throwable> passedOn = new CopyOnWriteArrayList<Throwable>();
        // Set before the rig comes up, so the tracker installed during start-up finds this
        // recorder as the handler to pass exceptions on to.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> passedOn.add(e));
        rig = AgentRig.up();
        assertTrue(Thread.getDefaultUncaughtExceptionHandler() instanceof CrashTracker);

        final IllegalStateException boom = new IllegalStateException("boom");
        Thread crashing = new Thread(() -> {
            throw boom;
        }, "crashing");
        crashing.start();
        // The uncaught handler runs on the dying thread before it ends, so this join waits for
        // both the tracker and the recorder.
        crashing.join(20000);

        assertEquals(1, passedOn.size());
        assertSame(boom, passedOn.get(0));
        // The tracker's upload was sent before the exception went on.
        UnknownFieldSet crash = null;
        // Searches every upload's field 3 entries in order and keeps the first field 7 message it
        // finds.
        for (UnknownFieldSet request : rig.server.requests("upload")) {
            for (ByteString data : StandInServer.message(request, 3).getField(1).getLengthDelimitedList()) {
                if (crash == null) {
                    crash = StandInServer.message(UnknownFieldSet.parseFrom(data), 7);
                }
            }
        }
        assertNotNull(crash);
        // The cause line joins the class name and message with a colon and no space.
        assertEquals("Caused by: java.lang.IllegalStateException:boom", StandInServer.string(crash, 2));
        assertEquals("IllegalStateException", StandInServer.string(crash, 3));
        assertTrue(StandInServer.string(crash, 4).startsWith("Caused by: java.lang.IllegalStateException:boom\r\nat "
                + CrashTrackerTest.class.getName()));
        assertTrue(StandInServer.string(crash, 5).endsWith("@Launcher"));
        assertEquals(36, StandInServer.string(crash, 6).length());
        assertNotNull(StandInServer.message(crash, 7));
        assertEquals(RuntimeEnvironment.getApplication().getPackageName(), StandInServer.string(crash, 8));
        // Nothing is left pending, so the crash log was not held back to be taken later.
        assertNull(CrashInfo.takePendingCrashLog());
    }
}
