package com.welvilio.agent.android;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.res.AssetManager;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.Callable;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import welvilio.com.welvilio.agent.android.AgentRig;
import welvilio.com.welvilio.agent.android.WelvilioAgent;

/**
 * Job 13 (log file half): SDKConfig.properties under the external storage's welvilio/sdk folder,
 * read by Welvilio.start. The app ships assets/license.dat, as a licensed app does, so start gets
 * past its licence check.
 */
@RunWith(RobolectricTestRunner.class)
public class DebugLoggingTest {
    private final AgentRig rig = new AgentRig();

    @After
    public void tearDown() {
        rig.down();
    }

    @Test
    public void sdkConfigPropertiesSwitchTheFileLoggerAndItsExtraLines() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File apk = File.createTempFile("licensed", ".apk"); // the app package that ships the asset
        apk.deleteOnExit();
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(apk))) {
            zip.putNextEntry(new ZipEntry("assets/license.dat"));
            zip.closeEntry();
        }
        AssetManager.class.getMethod("addAssetPath", String.class).invoke(app.getAssets(), apk.getPath());
        File sdk = new File(Environment.getExternalStorageDirectory(), "welvilio/sdk");
        sdk.mkdirs();
        Files.write(new File(sdk, "SDKConfig.properties").toPath(),
                "peking_debug=true\ncommon_info=true\nrequest_response=true\n".getBytes(StandardCharsets.ISO_8859_1));

        rig.server.start();
        System.setProperty("javax.net.ssl.trustStore", rig.server.trustStorePath());
        System.setProperty("javax.net.ssl.trustStorePassword", rig.server.trustStorePassword());
        Welvilio welvilio = Welvilio.withApplicationToken("log-app-token");
        AgentConfig config = AgentConfig.getInstance(); // the one Welvilio.start hands to the agent
        config.setConfigUrl(rig.server.configUrl());
        config.setPingUrl(rig.server.uploadUrl());
        welvilio.start(app);
        rig.agent = (WelvilioAgent) Agent.getImpl();
        assertSame(config, rig.agent.getAgentConfig());
        rig.awaitConfig();

        final File[] logs = new File[1];
        AgentRig.await(20000, new Callable<Boolean>() {
            public Boolean call() throws Exception {
                File[] found = sdk.listFiles((dir, name) -> name.matches("org\\.robolectric\\.default_\\d+_log\\.log"));
                logs[0] = found.length == 1 ? found[0] : null;
                return logs[0] != null && new String(Files.readAllBytes(logs[0].toPath()), StandardCharsets.UTF_8)
                        .contains("Https client process data complete");
            }
        });
        String log = new String(Files.readAllBytes(logs[0].toPath()), StandardCharsets.UTF_8);
        assertTrue(log, log.contains("[info] Config connect to server : localhost"));
        assertTrue(log, log.contains("[info] DeviceInfo { osVersion='"));
        assertFalse(log, log.contains("sendBeginTime")); // a debug line: level 3 keeps them out
        System.out.println("--- " + logs[0].getName() + " ---\n" + log);
    }
}
