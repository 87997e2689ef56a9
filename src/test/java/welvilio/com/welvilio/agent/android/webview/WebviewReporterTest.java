package welvilio.com.welvilio.agent.android.webview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.google.protobuf.ByteString;
import com.google.protobuf.UnknownFieldSet;
import com.welvilio.sdk.proto.PBSDKData;

import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.StandInServer;
import welvilio.com.welvilio.agent.android.AgentRig;
import welvilio.com.welvilio.agent.android.util.AgentState;

/** Job 10: a WebView report goes out as a WebviewResult in the next (timer) upload. */
@RunWith(RobolectricTestRunner.class)
public class WebviewReporterTest {
    /**
     * Set only once AgentRig.up() returns, so tearDown skips down() when bringing the agent up
     * failed.
     */
    private AgentRig rig;

    @After
    public void tearDown() {
        if (rig != null) {
            rig.down();
        }
    }

    /** The UploadData of the next timer upload that carries a WebviewResult. */
    private UnknownFieldSet uploadWithWebviewResult() throws Exception {
        // Message 5 to the worker handler is what these tests send before waiting for an upload;
        // the poll then walks every recorded upload request, through field 3 and its repeated
        // field 1, parsing each entry as a message.
        rig.agent.getWorkerHandler().sendEmptyMessage(5);
        // A one-element array lets the lambda, which may only capture effectively final locals,
        // hand the match back.
        final UnknownFieldSet[] found = {null};
        AgentRig.await(30000, () -> {
            for (UnknownFieldSet request : rig.server.requests("upload")) {
                for (ByteString data : StandInServer.message(request, 3).getField(1).getLengthDelimitedList()) {
                    UnknownFieldSet uploadData = UnknownFieldSet.parseFrom(data);
                    if (uploadData.hasField(13)) {
                        found[0] = uploadData;
                        return true;
                    }
                }
            }
            return false;
        });
        return found[0];
    }

    private static PBSDKData.WebviewElements.Builder element(long startUs, long endUs) {
        return PBSDKData.WebviewElements.newBuilder().setStartTimeUs(startUs).setEndTimeUs(endUs);
    }

    @Test
    public void aReportGoesOutWithItsTimingsElementsDeviceStateAndTheWebviewCrash() throws Exception {
        rig = AgentRig.up();
        // What the WebView bridge hands over: the page's elements, a JS crash, the page timing.
        ElementCollector.getElements().add(element(5, 20));
        // Ends (10) before it starts (30), the case the last element assertions check.
        ElementCollector.getElements().add(element(30, 10));
        // A non-null crash builder is what this test pairs with one entry in field 12; the second
        // test leaves it unset and expects field 12 absent.
        AgentState.webviewCrashBuilder = PBSDKData.WebviewCrash.newBuilder();
        WebviewTiming timing = new WebviewTiming();
        timing.startTimeUs = 1000;
        timing.endTimeUs = 9000;
        timing.requestUrl = "https://example.invalid/page";
        timing.webviewName = "MainWebView";
        timing.dnsTimeUs = 120;
        timing.domLoadTimeUs = 3400;
        timing.responseDataSize = 2048;
        WebviewReporter.submitWebviewResult(timing);
        // The submit takes the queued elements out of ElementCollector at once, before any upload.
        assertTrue(ElementCollector.getElements().isEmpty());

        UnknownFieldSet uploadData = uploadWithWebviewResult();
        assertEquals(1, uploadData.getField(12).getLengthDelimitedList().size());
        UnknownFieldSet result = StandInServer.message(uploadData, 13);
        assertEquals(1000L, (long) StandInServer.varint(result, 1));
        assertEquals(9000L, (long) StandInServer.varint(result, 2));
        assertEquals("https://example.invalid/page", StandInServer.string(result, 3));
        assertEquals("MainWebView", StandInServer.string(result, 4));
        assertEquals(120L, (long) StandInServer.varint(result, 9));
        assertEquals(3400L, (long) StandInServer.varint(result, 13));
        assertEquals(2048L, (long) StandInServer.varint(result, 16));
        assertNotNull(StandInServer.message(result, 17));
        // Elements are moved by the page start; one that ends before it starts gets no duration.
        List<ByteString> elements = result.getField(15).getLengthDelimitedList();
        assertEquals(2, elements.size());
        UnknownFieldSet first = UnknownFieldSet.parseFrom(elements.get(0));
        // Element times are offsets from the page start: 5 and 20 become 1000 + 5 = 1005 and 1000
        // + 20 = 1020.
        assertEquals(1005L, (long) StandInServer.varint(first, 1));
        assertEquals(1020L, (long) StandInServer.varint(first, 2));
        UnknownFieldSet second = UnknownFieldSet.parseFrom(elements.get(1));
        assertEquals(1030L, (long) StandInServer.varint(second, 1));
        // The end 10 would give 1010, before the shifted start of 1030, so the end is set to the
        // start.
        assertEquals(1030L, (long) StandInServer.varint(second, 2));
        assertTrue(WebviewReporter.getPendingResults().isEmpty());
    }

    @Test
    public void aReportWithoutElementsOrWebviewCrashStillGoesOut() throws Exception {
        rig = AgentRig.up();
        WebviewTiming timing = new WebviewTiming();
        timing.startTimeUs = 2000;
        timing.requestUrl = "https://example.invalid/empty";
        WebviewReporter.submitWebviewResult(timing);

        UnknownFieldSet uploadData = uploadWithWebviewResult();
        // Nothing was queued and no crash builder set, so fields 12 and 15 are absent, yet field
        // 17 is still present.
        assertFalse(uploadData.hasField(12));
        UnknownFieldSet result = StandInServer.message(uploadData, 13);
        assertEquals("https://example.invalid/empty", StandInServer.string(result, 3));
        assertFalse(result.hasField(15));
        assertNotNull(StandInServer.message(result, 17));
    }
}
