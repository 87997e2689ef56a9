package com.welvilio.agent.android;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Environment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import welvilio.com.welvilio.agent.android.AgentRig;
import welvilio.com.welvilio.agent.android.WelvilioAgent;
import welvilio.logging.FileLogger;
import welvilio.logging.LogManager;

/**
 * Job 13 (log file half). Welvilio.start reads SDKConfig.properties only after its licence check,
 * which no test passes; this test begins behind the check with what start sets for
 * peking_debug, common_info and request_response: the file logger at start's path, level 3 and
 * the two switches, then the agent's install.
 */
@RunWith(RobolectricTestRunner.class)
public class DebugLoggingTest {
    private final AgentRig rig = new AgentRig();

    @After
    public void tearDown() {
        rig.down();
        Welvilio.commonInfoEnabled = false;
        Welvilio.requestResponseEnabled = false;
    }

    @Test
    public void theFileLoggerWritesTheSwitchedExtraLinesAtItsLevel() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File sdk = new File(Environment.getExternalStorageDirectory(), "welvilio/sdk");
        sdk.mkdirs();
        File logFile = new File(sdk, app.getPackageName() + "_" + System.currentTimeMillis() + "_log.log");
        LogManager.setLogger(new FileLogger(logFile.getPath()));
        LogManager.getLogger().setLevel(3);
        Welvilio.commonInfoEnabled = true;
        Welvilio.requestResponseEnabled = true;

        rig.server.start();
        System.setProperty("javax.net.ssl.trustStore", rig.server.trustStorePath());
        System.setProperty("javax.net.ssl.trustStorePassword", rig.server.trustStorePassword());
        rig.config = new AgentConfig();
        rig.config.setAppId("log-app-token");
        rig.config.setConfigUrl(rig.server.configUrl());
        rig.config.setPingUrl(rig.server.uploadUrl());
        WelvilioAgent.install(app, rig.config);
        rig.agent = (WelvilioAgent) Agent.getImpl();
        rig.awaitConfig();

        AgentRig.await(20000, () -> new String(Files.readAllBytes(logFile.toPath()), StandardCharsets.UTF_8)
                .contains("Https client process data complete"));
        String log = new String(Files.readAllBytes(logFile.toPath()), StandardCharsets.UTF_8);
        assertTrue(log, log.contains("[info] Config connect to server : localhost"));
        assertTrue(log, log.contains("[info] DeviceInfo { osVersion='"));
        assertFalse(log, log.contains("sendBeginTime")); // a debug line: level 3 keeps them out
    }
}
