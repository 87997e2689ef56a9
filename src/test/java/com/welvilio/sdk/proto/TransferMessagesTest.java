/*
 * Checks PBSDKTransfer messages against their wire form. response builds an SDKResponse with every
 * ConfigResponse field set plus an UploadDataResponse; the first two tests parse it back and check
 * that a truncated copy throws. The last test serialises an UploadDataRequest and reads it through
 * UnknownFieldSet with the sub, str and num helpers, which pin the field numbers seen on the wire
 * instead of relying on the generated getters.
 */
package com.welvilio.sdk.proto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.UnknownFieldSet;

import java.util.Arrays;

import org.junit.Test;

public class TransferMessagesTest {

    private static byte[] response() {
        return PBSDKTransfer.SDKResponse.newBuilder().setDeviceId("dev-1")
                .setConfigResponse(PBSDKTransfer.ConfigResponse.newBuilder().setResponseCode(200)
                        .setStatmainid("sm-7").setMonitorTime(1234567890123L).setResultAddress("127.0.0.1:8081")
                        .setRecoveryCycle(30).setNeedTrace(true).setDeviceIp(2130706433L)
                        .setPingAddress("127.0.0.1;127.0.0.2").setDevicekey("key-9"))
                .setUploadDataResponse(PBSDKTransfer.UploadDataResponse.newBuilder().setResponseCode(7).setNeedTrace(true))
                .build().toByteArray();
    }

    @Test
    public void responseReadsBack() throws Exception {
        PBSDKTransfer.SDKResponse r = PBSDKTransfer.SDKResponse.parseFrom(response());
        PBSDKTransfer.ConfigResponse c = r.getConfigResponse();
        assertEquals("dev-1", r.getDeviceId());
        // Both lists hold boxed values, so each getter must box to the same class as its literal:
        // 200 and 30 as Integer, 1234567890123L as Long, true as Boolean. One assertion covers all
        // nine ConfigResponse fields.
        assertEquals(Arrays.asList(200, "sm-7", 1234567890123L, "127.0.0.1:8081", 30, true, 2130706433L,
                "127.0.0.1;127.0.0.2", "key-9"), Arrays.asList(c.getResponseCode(), c.getStatmainid(),
                c.getMonitorTime(), c.getResultAddress(), c.getRecoveryCycle(), c.getNeedTrace(), c.getDeviceIp(),
                c.getPingAddress(), c.getDevicekey()));
        assertEquals(7, r.getUploadDataResponse().getResponseCode());
        assertTrue(r.getUploadDataResponse().getNeedTrace());
    }

    @Test(expected = InvalidProtocolBufferException.class)
    public void truncatedResponseFails() throws Exception {
        byte[] b = response();
        // Dropping the last three bytes cuts inside the last field written, so the test expects
        // parsing to throw.
        PBSDKTransfer.SDKResponse.parseFrom(Arrays.copyOf(b, b.length - 3));
    }

    /**
     * sub parses the first occurrence of a length-delimited field as a nested message; an absent
     * field makes get(0) throw, which fails the test.
     */
    private static UnknownFieldSet sub(UnknownFieldSet s, int n) throws Exception {
        return UnknownFieldSet.parseFrom(s.getField(n).getLengthDelimitedList().get(0));
    }

    /**
     * str decodes the first length-delimited value of a field as UTF-8 text.
     */
    private static String str(UnknownFieldSet s, int n) {
        return s.getField(n).getLengthDelimitedList().get(0).toStringUtf8();
    }

    /**
     * num reads a field's first varint; a boolean true comes back as 1.
     */
    private static long num(UnknownFieldSet s, int n) {
        return s.getField(n).getVarintList().get(0);
    }

    @Test
    public void uploadRequestWritesFields() throws Exception {
        PBSDKTransfer.UploadData.Builder data = PBSDKTransfer.UploadData.newBuilder().setStatmainid("sm-7")
                .addNetResults(PBSDKData.NetResult.newBuilder().setRequestUrl("http://a/").setSocketId(5))
                .addCrashInfos(PBSDKData.CrashLog.newBuilder().setCausedBy("boom").setStartTimeUs(42L))
                .addWebviewResult(PBSDKData.WebviewResult.newBuilder().setWebviewName("wv").setDnsTimeUs(3)
                        .addWebviewElements(PBSDKData.WebviewElements.newBuilder().setStartTimeUs(1L).setEndTimeUs(2L)));
        UnknownFieldSet req = UnknownFieldSet.parseFrom(PBSDKTransfer.UploadDataRequest.newBuilder()
                .addDatas(data).setIsActionTrace(true).build().toByteArray());
        // isActionTrace is field 2 of the request, and true is written as varint 1.
        assertEquals(1L, num(req, 2));
        UnknownFieldSet d = sub(req, 1);
        assertEquals("sm-7", str(d, 1));
        // Field 2 of the UploadData was never set, so it is absent from the encoding.
        assertFalse(d.hasField(2));
        // Net results are field 6 of UploadData, crash infos 7 and webview results 13. The checks
        // below pin socketId 5 and requestUrl 13, startTimeUs 1 and causedBy 2, and webviewName 4,
        // dnsTimeUs 9 and the element list 15.
        UnknownFieldSet net = sub(d, 6);
        assertEquals(5L, num(net, 5));
        assertEquals("http://a/", str(net, 13));
        UnknownFieldSet crash = sub(d, 7);
        assertEquals(42L, num(crash, 1));
        assertEquals("boom", str(crash, 2));
        UnknownFieldSet web = sub(d, 13);
        assertEquals("wv", str(web, 4));
        assertEquals(3L, num(web, 9));
        UnknownFieldSet el = sub(web, 15);
        // Each webview element's start and end times are its fields 1 and 2.
        assertEquals(Arrays.asList(1L, 2L), Arrays.asList(num(el, 1), num(el, 2)));
    }
}
