/*
 * Drives the Statistics API against an installed agent whose config answer sets a one-second
 * upload timer, then decodes what rig.server received. upWithTimer, awaitUploaded and uploaded are
 * static so StatisticsBeforeStartTest can share them. uploaded walks each upload request's field
 * 3, that message's repeated UploadData (field 1), and any chosen field of each UploadData, so
 * sessions (8) and action results (9) come out of the same helper.
 */
package com.welvilio.agent.android.harvest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.protobuf.ByteString;
import com.google.protobuf.UnknownFieldSet;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import standin.StandInServer;
import welvilio.com.welvilio.agent.android.AgentRig;
import welvilio.logging.LogManager;

/**
 * Job 11: the app's statistics calls go through the session store and the action results into
 * the uploads the config answer's timer (recoveryCycle) sends.
 */
@RunWith(RobolectricTestRunner.class)
public class StatisticsTest {
    private final AgentRig rig = new AgentRig();

    @After
    public void tearDown() {
        rig.down();
    }

    @Test
    public void memberIdEventAndPageTimingGoOutWithTheTimerUpload() throws Exception {
        upWithTimer(rig);

        Statistics.onMemberId("member-7");
        Statistics.onEvent("buy", "cart=3");
        // Level 5 is set before the page calls so their log lines reach ShadowLog, where the loop
        // below searches for the recorded class.
        LogManager.getLogger().setLevel(5);
        Statistics.onPageStart("Home", "from=push");
        Statistics.onPageEnd("Home", "left");
        boolean pageClass = false; // the page is recorded under its caller's class
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            // The |= keeps the flag set once any log line names this test class as the page's
            // class.
            pageClass |= item.msg.contains("class='" + StatisticsTest.class.getName() + "'");
        }
        assertTrue(pageClass);

        awaitUploaded(rig, 1, 1);
        // The session carries the event name in field 1, its text in field 2, and the member id in
        // field 10 of its field 4 message.
        UnknownFieldSet session = uploaded(rig, 8).get(0);
        assertEquals("buy", StandInServer.string(session, 1));
        assertEquals("cart=3", StandInServer.string(session, 2));
        assertEquals("member-7", StandInServer.string(StandInServer.message(session, 4), 10));
        assertEquals(1, uploaded(rig, 9).size());
    }

    static void upWithTimer(AgentRig rig) throws Exception {
        // This is set before the server starts and the agent installs, so the config answer
        // carries the one-second cycle that drives the uploads.
        rig.server.recoveryCycle = 1;
        rig.server.start();
        rig.install();
        rig.awaitConfig();
    }

    /** Waits until the uploads held this many sessions (8) and action results (9) of UploadData. */
    static void awaitUploaded(final AgentRig rig, final int sessions, final int actions) throws Exception {
        // Polls for up to 60 s. The counts are totals over every upload so far, so >= tolerates
        // extra timer uploads.
        AgentRig.await(60000, new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return uploaded(rig, 8).size() >= sessions && uploaded(rig, 9).size() >= actions;
            }
        });
    }

    /** Field {@code number} of every UploadData the stand-in received. */
    static List<UnknownFieldSet> uploaded(AgentRig rig, int number) throws Exception {
        List<UnknownFieldSet> found = new ArrayList<UnknownFieldSet>();
        // Each upload's field 3 holds a repeated field 1 of UploadData. Every occurrence of the
        // wanted field is parsed, so the result is empty when no upload carries it.
        for (UnknownFieldSet request : rig.server.requests("upload")) {
            for (ByteString data : StandInServer.message(request, 3).getField(1).getLengthDelimitedList()) {
                for (ByteString value : UnknownFieldSet.parseFrom(data).getField(number).getLengthDelimitedList()) {
                    found.add(UnknownFieldSet.parseFrom(value));
                }
            }
        }
        return found;
    }
}
