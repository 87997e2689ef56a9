/*
 * Hands crash text to NativeCrashJniUtil.throwNativeCrash on an agent brought up by AgentRig and
 * reads back the crash logs rig.server received. uploadedCrashes takes field 7 from each
 * UploadData of each upload and skips entries without it. The first test checks that a real text
 * becomes exactly one uploaded crash log with nothing left pending in CrashInfo; the second checks
 * that empty and null text produce neither.
 */
package com.welvilio.net.format;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.google.protobuf.ByteString;
import com.google.protobuf.UnknownFieldSet;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.StandInServer;
import welvilio.com.welvilio.agent.android.AgentRig;
import welvilio.com.welvilio.agent.android.harvest.crash.CrashInfo;

/**
 * Job 9, native crash: the text the crash library hands to throwNativeCrash is uploaded at once by
 * the NativeCrashEvent listener.
 */
@RunWith(RobolectricTestRunner.class)
public class NativeCrashJniUtilTest {
    private AgentRig rig;

    @After
    public void tearDown() {
        // rig stays null if a test fails before AgentRig.up returns, so teardown only calls down
        // on a rig that exists.
        if (rig != null) {
            rig.down();
        }
    }

    /** The crash logs the stand-in has received. */
    private List<UnknownFieldSet> uploadedCrashes() throws Exception {
        List<UnknownFieldSet> crashes = new ArrayList<UnknownFieldSet>();
        for (UnknownFieldSet request : rig.server.requests("upload")) {
            for (ByteString data : StandInServer.message(request, 3).getField(1).getLengthDelimitedList()) {
                UnknownFieldSet crash = StandInServer.message(UnknownFieldSet.parseFrom(data), 7);
                // A null field 7 marks an UploadData that is not a crash log; such entries are
                // skipped.
                if (crash != null) {
                    crashes.add(crash);
                }
            }
        }
        return crashes;
    }

    @Test
    public void aNativeCrashTextIsUploadedAtOnceAsASignalCrashLog() throws Exception {
        rig = AgentRig.up();
        String text = "Fatal signal 11 (SIGSEGV), code 1, fault addr 0x0\n#00 pc 00001234 /data/app/lib/arm/libfoo.so\n";
        // As the library does: an instance of its own, from a thread of its own.
        Thread signal = new Thread(() -> new NativeCrashJniUtil().throwNativeCrash(text), "signal");
        signal.start();
        // The join has a 20 s limit; if the thread has not finished by then, the crash count check
        // below fails.
        signal.join(20000);

        // The listener waited for its upload, so the stand-in has it when the call returns.
        List<UnknownFieldSet> crashes = uploadedCrashes();
        assertEquals(1, crashes.size());
        UnknownFieldSet crash = crashes.get(0);
        // Field 2 is the text's first line, field 3 the fixed kind, and field 4 the whole text.
        // Field 5 ends with the activity name after "@", and field 6 is 36 characters long.
        assertEquals("Fatal signal 11 (SIGSEGV), code 1, fault addr 0x0", StandInServer.string(crash, 2));
        assertEquals("Signal exception", StandInServer.string(crash, 3));
        assertEquals(text, StandInServer.string(crash, 4));
        assertTrue(StandInServer.string(crash, 5).endsWith("@Launcher"));
        assertEquals(36, StandInServer.string(crash, 6).length());
        assertTrue(StandInServer.message(crash, 7) != null);
        // Nothing is left pending, so the crash was sent at once rather than kept for a later
        // upload.
        assertNull(CrashInfo.takePendingCrashLog());
    }

    @Test
    public void anEmptyOrMissingTextRecordsAndSendsNothing() throws Exception {
        rig = AgentRig.up();
        // Both the empty and the null text must return without recording anything, so no pending
        // log or upload follows.
        new NativeCrashJniUtil().throwNativeCrash("");
        new NativeCrashJniUtil().throwNativeCrash(null);
        assertNull(CrashInfo.takePendingCrashLog());
        assertTrue(uploadedCrashes().isEmpty());
    }
}
