/*
 * Checks that Welvilio.start without a licence file leaves the agent disabled and installs no new
 * Agent implementation, comparing with whatever implementation existed before the call.
 */
package com.welvilio.agent.android;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The app has no assets/license.dat, so Welvilio.start stops at the licence check. */
@RunWith(RobolectricTestRunner.class)
public class WelvilioStartLicenceTest {

    @Test
    public void startWithoutLicenceIsRefused() {
        AgentHook before = Agent.getImpl();

        Welvilio.withApplicationToken("test-token").start(RuntimeEnvironment.getApplication());

        assertFalse(Welvilio.enabled());
        assertSame(before, Agent.getImpl());
        // An earlier implementation may be null; if one exists, it must not be running.
        assertTrue(before == null || !before.isRunning());
    }
}
