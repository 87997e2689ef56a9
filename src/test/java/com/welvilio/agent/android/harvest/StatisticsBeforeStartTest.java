/*
 * Calls every Statistics entry point before the agent is installed, then installs it with a
 * one-second upload timer and repeats the calls. The checks then show that only the later calls
 * reach the uploads, and that page timing still works.
 */
package com.welvilio.agent.android.harvest;

import static org.junit.Assert.assertEquals;

import com.google.protobuf.UnknownFieldSet;

import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.StandInServer;
import welvilio.com.welvilio.agent.android.AgentRig;

/**
 * Error paths of Statistics: calls before the agent runs are dropped, and loading Statistics that
 * early does not leave the app start time unknown (0), which would switch page timing off.
 */
@RunWith(RobolectricTestRunner.class)
public class StatisticsBeforeStartTest {
    private final AgentRig rig = new AgentRig();

    @After
    public void tearDown() {
        rig.down();
    }

    @Test
    public void callsBeforeTheAgentRunsAreDroppedAndPageTimingWorksAfterIt() throws Exception {
        // None of these four calls may reach an upload, and the member id set here must not
        // survive into the later session.
        Statistics.onMemberId("early-member");
        Statistics.onEvent("early", "before start");
        Statistics.onPageStart("Early", "before start");
        Statistics.onPageEnd("Early", "before start");

        StatisticsTest.upWithTimer(rig);
        Statistics.onEvent("late", "after start");
        Statistics.onPageStart("Late", "after start");
        Statistics.onPageEnd("Late", "after start");

        StatisticsTest.awaitUploaded(rig, 1, 1);
        // Exactly one session (field 8) arrives, and it is the late event.
        List<UnknownFieldSet> sessions = StatisticsTest.uploaded(rig, 8);
        assertEquals(1, sessions.size());
        assertEquals("late", StandInServer.string(sessions.get(0), 1));
        // Field 10 of the session's field 4 message holds the member id; it is empty because
        // onMemberId ran before the agent started.
        assertEquals("", StandInServer.string(StandInServer.message(sessions.get(0), 4), 10));
        // One action result (field 9) comes from the late page pair; the early pair left nothing.
        assertEquals(1, StatisticsTest.uploaded(rig, 9).size());
    }
}
