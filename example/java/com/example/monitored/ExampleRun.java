/*
 * Runs the example app under Robolectric with a StandInServer, which starts once before the test
 * and stops after it. The test drives one activity through its whole lifecycle, then prints
 * whether the agent runs and how many requests the server received.
 */
package com.example.monitored;

import com.welvilio.agent.android.Welvilio;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

import standin.StandInServer;

/**
 * Runs the example app under Robolectric with the stand-in server beside it (README: the start).
 * The app ships no license.dat, so Welvilio.start refuses and the server receives nothing.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ExampleApplication.class)
public class ExampleRun {
    private static final StandInServer server = new StandInServer();

    @BeforeClass
    public static void serverUp() throws Exception {
        ShadowLog.stream = System.out;
        server.start();
        // Set before any HTTPS connection is made, since the default SSL context reads these
        // properties when it is first created.
        System.setProperty("javax.net.ssl.trustStore", server.trustStorePath());
        System.setProperty("javax.net.ssl.trustStorePassword", server.trustStorePassword());
        System.out.println("[example] stand-in server at " + server.configUrl() + " and " + server.uploadUrl());
    }

    @Test
    public void run() {
        // setup() creates, starts and resumes the activity, and the chain then pauses, stops and
        // destroys it, reaching each hook of ExampleActivity.
        Robolectric.buildActivity(ExampleActivity.class).setup().pause().stop().destroy();
        System.out.println("[example] agent running: " + Welvilio.enabled());
        System.out.println("[example] stand-in server received " + server.received.size() + " requests");
    }

    @AfterClass
    public static void serverDown() {
        server.stop();
    }
}
