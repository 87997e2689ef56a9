package welvilio.watcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.ActivityManager;
import android.os.SystemClock;

import com.google.protobuf.ByteString;
import com.google.protobuf.UnknownFieldSet;
import com.welvilio.agent.android.AgentConfig;
import com.welvilio.agent.android.harvest.ActivityInfo;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;

import org.junit.After;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSystemClock;

import standin.ProcessErrorShadow;
import standin.StandInServer;
import welvilio.com.welvilio.agent.android.AgentRig;

/**
 * Job 9, ANR: a trace written to the watched folder becomes an ANRLog crash log in the next upload.
 * The collector's messages are process-wide and kept once found, so the test without an error
 * state of ours runs first (name order).
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ProcessErrorShadow.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class FileWatcherTest {
    private AgentRig rig;

    @After
    public void tearDown() {
        if (rig != null) {
            rig.down();
        }
    }

    private String pkg() {
        return RuntimeEnvironment.getApplication().getPackageName();
    }

    /** The agent up, watching a fresh folder. */
    private File up() throws Exception {
        // A fresh folder per test, so a trace written by the other test is not found again.
        File folder = Files.createTempDirectory("anr").toFile();
        FileWatcher.tracePath = folder.getPath();
        rig = AgentRig.up();
        return folder;
    }

    /** Writes the trace of one process, as the system does on an ANR. */
    private static void writeTrace(File folder, String process) throws Exception {
        String trace = "----- pid 0 at 2026-12-19 05:00:00 -----\nCmd line: " + process + "\n\n"
                + "\"main\" prio=5 tid=1 Blocked\n  | group=\"main\" sCount=1\n  | sysTid=1000 nice=0\n"
                + "  | state=S utm=1 stm=1 core=0\n  at " + process + ".MainActivity.onClick(MainActivity.java:42)\n"
                + "  - waiting to lock <0x1> held by thread 12\n  at android.view.View.performClick(View.java:7448)\n\n"
                + "----- end 0 -----\n";
        Files.write(new File(folder, "traces.txt").toPath(), trace.getBytes(StandardCharsets.UTF_8));
    }

    private static void resume(final String name) throws Exception {
        ActivityInfo.startActivity(name);
        // Waits up to 10 s for ActivityInfo to report the activity as current, so the next clock
        // step counts from its start.
        AgentRig.await(10000, () -> name.equals(ActivityInfo.getActivityName()));
    }

    /** The crash log the next (timer) upload carries. */
    private UnknownFieldSet uploadedCrash(long timeoutMs) throws Exception {
        final UnknownFieldSet[] crash = {null};
        // Each pass takes field 7 from every data entry of every upload so far; a miss posts
        // message 5 and sleeps 2 s, so new uploads keep being requested while the trace is
        // handled.
        AgentRig.await(timeoutMs, () -> {
            for (UnknownFieldSet request : rig.server.requests("upload")) {
                for (ByteString data : StandInServer.message(request, 3).getField(1).getLengthDelimitedList()) {
                    crash[0] = StandInServer.message(UnknownFieldSet.parseFrom(data), 7);
                    if (crash[0] != null) {
                        return true;
                    }
                }
            }
            rig.agent.getWorkerHandler().sendEmptyMessage(5);
            Thread.sleep(2000);
            return false;
        });
        // Field 8 must be our own package, even when the trace named another process.
        assertEquals(pkg(), StandInServer.string(crash[0], 8));
        return crash[0];
    }

    @Test
    public void aTraceOfAnotherAppWithoutOurErrorStateIsReportedWithTheFallbackTexts() throws Exception {
        writeTrace(up(), "com.other.app");
        UnknownFieldSet anr = StandInServer.message(uploadedCrash(90000), 9);
        // No appNotResponding call was made, so ProcessErrorShadow returns null and fields 1, 2
        // and 4 carry the fallback text, while field 6 still holds the trace's stack.
        assertEquals("collect Info failed", StandInServer.string(anr, 1));
        assertEquals("collect Info failed", StandInServer.string(anr, 2));
        assertEquals("collect Info failed", StandInServer.string(anr, 4));
        assertTrue(StandInServer.string(anr, 6).contains(" com.other.app.MainActivity.onClick(MainActivity.java:42)"));
    }

    @Test
    public void traceWrittenToTheWatchedFolderIsUploadedAsAnAnrWithItsOwnTime() throws Exception {
        File folder = up();
        String reason = "Input dispatching timed out at MainActivity.onClick(MainActivity.java:42)";
        // Through ProcessErrorShadow, our process is then listed as NOT_RESPONDING with shortMsg
        // set to the reason and longMsg starting "ANR in " plus the package, the values fields 1
        // and 2 are checked against.
        RuntimeEnvironment.getApplication().getSystemService(ActivityManager.class).appNotResponding(reason);
        resume("com.example.A");
        ShadowSystemClock.advanceBy(Duration.ofSeconds(2));
        resume("com.example.B");
        ShadowSystemClock.advanceBy(Duration.ofSeconds(7));
        // The clock is not advanced after this line, so the agent's ANR time should equal this
        // value: with the agent started at 100 ms uptime and the clock at 9100 ms, it is 9000 *
        // 1000 = 9,000,000 µs.
        long anrTimeUs = (SystemClock.uptimeMillis() - AgentConfig.getInstance().getStartUptime()) * 1000;
        writeTrace(folder, pkg());
        UnknownFieldSet crash = uploadedCrash(30000);
        assertEquals(anrTimeUs, (long) StandInServer.varint(crash, 1));
        // The last activity's offset is taken from the ANR's time: B started 7 s before it.
        assertTrue(StandInServer.string(crash, 5).endsWith(";7000000@com.example.B"));
        UnknownFieldSet anr = StandInServer.message(crash, 9);
        assertEquals(reason, StandInServer.string(anr, 1));
        assertTrue(StandInServer.string(anr, 2).startsWith("ANR in " + pkg()));
        assertEquals("MainActivity", StandInServer.string(anr, 3));
        assertTrue(StandInServer.string(anr, 5).startsWith("at "));
        // The thread line "main" prio=5 tid=1 Blocked is expected back as main tid=1, followed by
        // its group line.
        assertTrue(StandInServer.string(anr, 6).startsWith("main tid=1\n  | group=\"main\" sCount=1\n"));
        assertTrue(StandInServer.string(anr, 6).contains(" " + pkg() + ".MainActivity.onClick(MainActivity.java:42)\n"));
        // The report drained the stream; the app goes on and the next activity starts a new one.
        resume("com.example.C");
        assertTrue(((String) ActivityInfo.getActivites().get(0)).endsWith("@com.example.C"));
    }
}
