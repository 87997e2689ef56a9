/*
 * Exercises ActivityInfo's static activity hooks and the agent's upload paths with an agent
 * installed by AgentRig against rig.server. up waits for two config requests, then moves the clock
 * on. drain posts a latch to a Handler and waits, so everything queued earlier on that thread has
 * run. datas and activity decode uploads by field number. Tests drain the event handler before
 * reading saved() (the pause snapshots held by the data uploader) or the current activity.
 * Messages sent to the worker handler trigger uploads and config requests.
 */
package welvilio.com.welvilio.agent.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.google.protobuf.ByteString;
import com.google.protobuf.UnknownFieldSet;
import com.welvilio.agent.android.background.AppForegroundStateManager;
import com.welvilio.agent.android.background.ForegroundState;
import com.welvilio.agent.android.background.ForegroundStateListener;
import com.welvilio.agent.android.harvest.ActivityInfo;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemClock;

import standin.StandInServer;
import welvilio.com.welvilio.agent.android.background.BackgroundStateMonitor;
import welvilio.com.welvilio.agent.android.harvest.HarvestContext;
import welvilio.com.welvilio.agent.android.harvest.UploadResponseHandler;

/** Jobs 3 and 4: the activity hooks and the uploads, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class ActivityUploadTest {
    private final AgentRig rig = new AgentRig();

    @After
    public void tearDown() {
        rig.down();
    }

    private void up() throws Exception {
        rig.server.start();
        rig.install();
        rig.awaitConfig();
        // Both first config requests answered; the clock moves off the app start (offset 0 -> 10).
        AgentRig.await(30000, () -> rig.server.requests("config").size() >= 2);
        // Advancing inside a block synchronized on the HarvestContext instance keeps the clock
        // jump from interleaving with agent code that holds the same lock.
        synchronized (HarvestContext.getInstance()) {
            ShadowSystemClock.advanceBy(Duration.ofMillis(1000));
        }
    }

    /**
     * drain relies on a Handler running posts in order: when the latch counts down, every message
     * posted before it has finished. It fails the test after 30 s.
     */
    static void drain(Handler handler) throws Exception {
        CountDownLatch done = new CountDownLatch(1);
        handler.post(done::countDown);
        assertTrue(done.await(30, TimeUnit.SECONDS));
    }

    private List<UnknownFieldSet> awaitUploads(int n) throws Exception {
        // requests holds every upload received so far, so callers pass a running total, not a
        // number of new uploads.
        AgentRig.await(60000, () -> rig.server.requests("upload").size() >= n);
        return rig.server.requests("upload");
    }

    /** The UploadData entries of an upload (SDKRequest 3 -> UploadDataRequest 1). */
    static List<UnknownFieldSet> datas(UnknownFieldSet request) throws Exception {
        List<UnknownFieldSet> out = new ArrayList<UnknownFieldSet>();
        for (ByteString b : StandInServer.message(request, 3).getField(1).getLengthDelimitedList()) {
            out.add(UnknownFieldSet.parseFrom(b));
        }
        return out;
    }

    /** The ActivityInfo of an UploadData (4 activityResults -> 1 activity). */
    static UnknownFieldSet activity(UnknownFieldSet data) throws Exception {
        return StandInServer.message(StandInServer.message(data, 4), 1);
    }

    /**
     * The expected activity id is the MD5 hex of the name turned into a long and cast to int,
     * which keeps only the low 32 bits.
     */
    private static int id(String name) {
        return (int) LoggerProxy.hexToLong(LoggerProxy.md5Hex(name));
    }

    /**
     * The tests clear this list directly to reset the count of saved pause snapshots.
     */
    private static List<Object> saved() {
        return HarvestContext.getInstance().getDataUploader().getSavedDatas();
    }

    @Test
    public void everyActivityHookReachesTheHandlerAndTheAgent() throws Exception {
        up();
        final List<ForegroundState> states = new CopyOnWriteArrayList<ForegroundState>();
        // Every foreground state change is recorded so the last one can be checked after the
        // activity finishes.
        AppForegroundStateManager.getInstance().register(new ForegroundStateListener() {
            public void onForegroundStateChanged(ForegroundState state) {
                states.add(state);
            }
        });
        Activity shown = Robolectric.buildActivity(Activity.class).get();
        String a = Activity.class.getName();
        Handler handler = rig.agent.getEventHandler();

        // a is resumed, then B is started twice, once by Intent and once by name; after the drain,
        // B is the current activity with its hashed id.
        ActivityInfo.resumeActivity(a);
        ActivityInfo.startActivity(new Intent().setClassName("com.example", "com.example.B"));
        ActivityInfo.startActivity("com.example.B");
        drain(handler);
        assertEquals("com.example.B", ActivityInfo.getActivityName());
        assertEquals(id("com.example.B"), ActivityInfo.getActivityId());
        ShadowSystemClock.advanceBy(Duration.ofMillis(2000));
        // The pause passes an uptime 2000 ms after B's start, so the snapshot's end time is B's
        // start plus 2,000,000 µs.
        ActivityInfo.pauseActivity("com.example.B", SystemClock.uptimeMillis());
        ActivityInfo.pauseActivity(a);
        drain(handler);
        assertEquals(2, saved().size()); // both pauses matched the top of the stack
        long startB = rig.agent.getActivityInfo().getActivityInfoPB().getStartTimeUs();
        assertEquals(startB + 2000000L, rig.agent.getActivityInfo().getActivityInfoPB().getEndTimeUs());
        // The stream has two entries of the form startTime@name, one for a and one for B; B's
        // entry carries the same start time as its snapshot.
        ArrayList stream = ActivityInfo.getActivites();
        assertEquals(2, stream.size());
        assertTrue(((String) stream.get(0)).endsWith("@" + a));
        assertEquals(startB + "@com.example.B", stream.get(1));

        // Two stops leave no activity shown: the monitor puts the app in the background, which
        // uploads; the next resume brings it back and asks for the config again.
        ActivityInfo.stopActivity();
        ActivityInfo.stopActivity();
        awaitUploads(1);
        assertTrue(BackgroundStateMonitor.getInstance().isInBackground());
        // The config count is taken before the resume, so the wait below shows that the return to
        // the foreground sent a new config request.
        int configs = rig.server.requests("config").size();
        ActivityInfo.resumeActivity(a);
        drain(handler);
        assertFalse(BackgroundStateMonitor.getInstance().isInBackground());
        AgentRig.await(30000, () -> rig.server.requests("config").size() > configs);

        // A finish with a start in flight only clears the start; the pause still closes it.
        saved().clear();
        ActivityInfo.finishActivity(a);
        assertTrue(rig.agent.isRunning());
        ActivityInfo.pauseActivity(a);
        drain(handler);
        assertEquals(1, saved().size());

        // The foreground manager saw the activity and sees it finish; leaving ends the agent.
        ActivityInfo.finishActivity(shown);
        // Idling the main looper for 2 s runs the main-thread work the finish left queued; after
        // it, the listener's last state is NOT_IN_FOREGROUND and the agent has stopped.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(ForegroundState.NOT_IN_FOREGROUND, states.get(states.size() - 1));
        assertFalse(rig.agent.isRunning());
    }

    @Test
    public void pauseSnapshotsGoOutWithTheBackgroundTimerAndExitUploads() throws Exception {
        up();
        Handler handler = rig.agent.getEventHandler();
        ActivityInfo.startActivity("com.example.A");
        drain(handler); // the resume time is taken on the handler thread
        ShadowSystemClock.advanceBy(Duration.ofMillis(1000));
        ActivityInfo.pauseActivity("com.example.A", SystemClock.uptimeMillis());
        ActivityInfo.startActivity("com.example.B");
        drain(handler);
        ShadowSystemClock.advanceBy(Duration.ofMillis(1000));
        ActivityInfo.pauseActivity("com.example.B", SystemClock.uptimeMillis());
        drain(handler);

        // After this worker message, the first upload must carry both saved snapshots and the
        // second a fresh build for B.
        rig.agent.getWorkerHandler().sendEmptyMessage(6);
        List<UnknownFieldSet> uploads = awaitUploads(2);
        UnknownFieldSet header = StandInServer.message(uploads.get(0), 1);
        assertEquals("rig-app-token", StandInServer.string(header, 1));
        assertEquals("356938035643809", StandInServer.string(header, 3));
        List<UnknownFieldSet> snapshots = datas(uploads.get(0));
        assertEquals(2, snapshots.size());
        String[] names = {"com.example.A", "com.example.B"};
        for (int i = 0; i < 2; i++) {
            UnknownFieldSet data = snapshots.get(i);
            assertEquals("stat-1", StandInServer.string(data, 1));
            UnknownFieldSet activity = activity(data);
            assertEquals(names[i], StandInServer.string(activity, 4));
            assertEquals(id(names[i]), StandInServer.varint(activity, 3).intValue());
            // Each snapshot spans the 1000 ms the clock was advanced between its start and its
            // pause: 1,000,000 µs between fields 1 and 2.
            assertEquals(1000000L, StandInServer.varint(activity, 2) - StandInServer.varint(activity, 1));
        }
        List<UnknownFieldSet> fresh = datas(uploads.get(1));
        assertEquals(1, fresh.size());
        assertEquals("com.example.B", StandInServer.string(activity(fresh.get(0)), 4));
        // Both sends succeeded, so the saved snapshots are gone, and the upload answer left
        // need-trace on.
        assertTrue(saved().isEmpty());
        assertTrue(UploadResponseHandler.getInstance().isNeedTrace());

        // The config answer after the background upload starts the data timer (1 s): code 5.
        rig.server.recoveryCycle = 1;
        rig.agent.getWorkerHandler().sendEmptyMessage(2);
        // A third upload shows the one-second timer fired.
        awaitUploads(3);

        // With the stack empty the exit hook sends code 7: an upload on its own thread, then exit.
        HarvestContext.getInstance().getConfigResponseHandler().shutdownTimer();
        drain(rig.agent.getWorkerHandler());
        int before = rig.server.requests("upload").size();
        ActivityInfo.exitActivity();
        AgentRig.await(30000, () -> !rig.agent.isRunning());
        // More uploads than before shows the exit hook sent its own upload before the agent
        // stopped.
        assertTrue(rig.server.requests("upload").size() > before);
    }

    @Test
    public void anUploadAnswerWithoutTraceStopsRecordingAndUploading() throws Exception {
        up();
        // With need-trace false in the upload answer, both the upload and the config handlers turn
        // tracing off; after that a start is not recorded and a further upload message sends
        // nothing.
        rig.server.needTrace = false;
        rig.agent.getWorkerHandler().sendEmptyMessage(5);
        awaitUploads(1);
        drain(rig.agent.getWorkerHandler());
        assertFalse(UploadResponseHandler.getInstance().isNeedTrace());
        assertFalse(HarvestContext.getInstance().getConfigResponseHandler().isNeedTrace());

        String shown = ActivityInfo.getActivityName();
        ActivityInfo.startActivity("com.example.C");
        drain(rig.agent.getEventHandler());
        // The start of C was ignored, so the current activity is unchanged.
        assertEquals(shown, ActivityInfo.getActivityName());
        rig.agent.getWorkerHandler().sendEmptyMessage(6);
        drain(rig.agent.getWorkerHandler());
        // Only the first upload exists, so with tracing off message 6 sent nothing.
        assertEquals(1, rig.server.requests("upload").size());
    }

    @Test
    public void withoutNetworkTheRequestsAreKeptAndSentWithTheNextUpload() throws Exception {
        up();
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = cm.getActiveNetworkInfo();
        // With no active network, message 5 sends nothing, and the snapshot of A is kept.
        shadowOf(cm).setActiveNetworkInfo(null);
        ActivityInfo.startActivity("com.example.A");
        ActivityInfo.pauseActivity("com.example.A", SystemClock.uptimeMillis());
        drain(rig.agent.getEventHandler());
        rig.agent.getWorkerHandler().sendEmptyMessage(5);
        drain(rig.agent.getWorkerHandler());
        assertTrue(rig.server.requests("upload").isEmpty());

        shadowOf(cm).setActiveNetworkInfo(network);
        // With the network restored, the first UploadData of the next upload is the snapshot of A
        // kept from the offline attempt.
        rig.agent.getWorkerHandler().sendEmptyMessage(6);
        List<UnknownFieldSet> uploads = awaitUploads(2);
        assertEquals("com.example.A", StandInServer.string(activity(datas(uploads.get(0)).get(0)), 4));
    }

    @Test
    public void aFailedSendKeepsTheRequestsForTheNextUpload() throws Exception {
        up();
        ActivityInfo.startActivity("com.example.A");
        ActivityInfo.pauseActivity("com.example.A", SystemClock.uptimeMillis());
        ActivityInfo.startActivity("com.example.B"); // fresh builds carry B, the snapshot A
        drain(rig.agent.getEventHandler());
        rig.server.answerEmpty = true;
        rig.agent.getWorkerHandler().sendEmptyMessage(5); // the sends and their retries fail
        CountDownLatch failed = new CountDownLatch(1);
        // The latch is posted behind message 5, so it counts down only after the worker has
        // finished the send and its retries; hence the 90 s wait.
        rig.agent.getWorkerHandler().post(failed::countDown);
        assertTrue(failed.await(90, TimeUnit.SECONDS));
        int before = rig.server.requests("upload").size();
        // Failed attempts still reach the server, so the count is above zero, and the next
        // successful upload is found at index before.
        assertTrue(before > 0);

        rig.server.answerEmpty = false;
        ActivityInfo.pauseActivity("com.example.B", SystemClock.uptimeMillis());
        ActivityInfo.stopActivity();
        ActivityInfo.stopActivity(); // no activity shown: the background upload
        List<UnknownFieldSet> uploads = awaitUploads(before + 1);
        // The first UploadData of that upload is A's snapshot, kept through the failed send.
        assertEquals("com.example.A", StandInServer.string(activity(datas(uploads.get(before)).get(0)), 4));
    }

    @Test
    public void pausesWithAnEmptyStackOrOfANameNotOnTopAreIgnored() throws Exception {
        up();
        Handler handler = rig.agent.getEventHandler();
        // A pause with an empty stack, a finish of a name not started, and a pause of A while B is
        // on top are all ignored: nothing is saved and the agent keeps running.
        ActivityInfo.pauseActivity("com.example.A", SystemClock.uptimeMillis());
        ActivityInfo.finishActivity("com.example.A");
        ActivityInfo.startActivity("com.example.A");
        ActivityInfo.startActivity("com.example.B");
        ActivityInfo.pauseActivity("com.example.A", SystemClock.uptimeMillis());
        drain(handler);
        assertTrue(saved().isEmpty());
        assertTrue(rig.agent.isRunning());

        ActivityInfo.pauseActivity("com.example.B", SystemClock.uptimeMillis());
        ActivityInfo.pauseActivity("com.example.A", SystemClock.uptimeMillis());
        drain(handler);
        // Pausing B and then A follows the stack from the top, so each pause matches and both save
        // a snapshot.
        assertEquals(2, saved().size());
    }
}
