/*
 * Drives NetJniUtil's offer calls the way the native hook would, then checks how the agent turns
 * socket and DNS events into net results. Those results land in the next upload, in the backup
 * file at background, exit or shutdown, or nowhere at all. Each test first calls up(), which
 * starts the rig, drops leftover results and saved uploads, and can point the backup path at a
 * fresh temp file. browse() feeds a lookup, a full request and a refused connect, then pauses the
 * activity so saved data exists. tearDown turns backup off again because the flag is static.
 */
package welvilio.com.welvilio.agent.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.google.protobuf.ByteString;
import com.google.protobuf.CodedInputStream;
import com.google.protobuf.UnknownFieldSet;
import com.welvilio.agent.android.Welvilio;
import com.welvilio.agent.android.harvest.ActivityInfo;
import com.welvilio.net.format.NetJniUtil;
import com.welvilio.sdk.proto.PBSDKData;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemClock;

import standin.StandInServer;
import welvilio.com.welvilio.agent.android.harvest.HarvestContext;
import welvilio.net.NetResultCollector;
import welvilio.transfer.NetTransfer;

/** Job 8: native hook events become NetResults in the next upload; job 13: the net-result backup file. */
@RunWith(RobolectricTestRunner.class)
public class NetMonitorTest {
    /** 93.184.216.34, first octet in the lowest byte (sockaddr_in as the native side reads it). */
    static final int IP = 93 | (184 << 8) | (216 << 16) | (34 << 24);
    static final int LOOPBACK = 127 | (1 << 24);

    private AgentRig rig;

    @After
    public void tearDown() {
        Welvilio.netResultSaveEnabled = false;
        if (rig != null) {
            rig.down();
        }
    }

    /** One socket event as the native side offers it: ev, pid, uid, dev, ip, rLen, span, lport, rport, len, stat, id, stream, msg. */
    static boolean socket(NetJniUtil jni, int ev, int ip, int spanUs, int len, int stat, int id, String msg) {
        // Each event moves the clock 5 ms, so a request and the response offered right after it
        // are 5000 µs apart.
        ShadowSystemClock.advanceBy(5, TimeUnit.MILLISECONDS);
        // Fixed pid 1234, uid 10001, rLen 16 and remote port 80. The local port 40000 + id differs
        // per socket, and stream repeats len.
        return jni.OfferSocketMsg(ev, 1234, 10001, 0, ip, 16, spanUs, 40000 + id, 80, len, stat, id, len,
                msg == null ? null : msg.getBytes());
    }

    static boolean lookup(NetJniUtil jni, String domain, int ip) {
        // Registers example.com for ip, so later results for that address name the host instead of
        // its dotted address.
        return jni.OfferDnsMsg(1, 64, 3000, 1, 1, 1234, 10001, 77, domain, new int[] {ip}, "8.8.8.8");
    }

    private static PBSDKData.NetResult.Builder result(String url, long startUs, int errorId) {
        return PBSDKData.NetResult.newBuilder().setRequestUrl(url).setStartTimeUs(startUs).setErrorId(errorId);
    }

    @Test
    public void aLeftoverFailedRequestIsReportedAndTheOthersWait() {
        NetTransfer transfer = new NetTransfer(PBSDKData.NetResult.newBuilder(), 7, true);
        transfer.addRequest(result("/a", 1, 0));
        transfer.addRequest(result("/b", 2, 0));
        transfer.addRequest(result("/c", 3, 5));
        transfer.addResponse(result("", 4, 0));
        // The one response pairs with the oldest request, /a. /c carries error id 5 and is
        // reported as failed. /b, with no response and no error, stays queued.
        ArrayList results = transfer.collectTransferData();
        assertEquals(2, results.size()); // /a with its response, then the failed /c
        assertEquals("/c", ((PBSDKData.NetResult.Builder) results.get(1)).getRequestUrl());
        assertEquals(1, transfer.getRequestQueue().size());
        assertEquals("/b", ((PBSDKData.NetResult.Builder) transfer.getRequestQueue().peek()).getRequestUrl());
    }

    /** A DNS lookup, a socket's request and response, a failed connect; then the activity pauses. */
    private void browse(NetJniUtil jni, int id) throws Exception {
        ActivityInfo.startActivity("com.example.A");
        ActivityInfo.resumeActivity("com.example.A");
        assertTrue(lookup(jni, "example.com", IP));
        // Event 1 connects the socket, 2 sends 60 request bytes, 3 receives 512 response bytes and
        // 0 closes it.
        assertTrue(socket(jni, 1, IP, 40000, 0, 0, id, null));
        assertTrue(socket(jni, 2, IP, 2000, 60, 0, id, "GET /index.html HTTP/1.1\r\nHost: example.com\r\n\r\n"));
        assertTrue(socket(jni, 3, IP, 500, 512, 0, id, "HTTP/1.1 200 OK\r\nContent-Length: 470\r\n\r\n<html>"));
        assertTrue(socket(jni, 0, IP, 0, 0, 0, id, null));
        assertTrue(socket(jni, 1, IP, 3000000, 0, 111, id + 1, null)); // ECONNREFUSED
        ActivityInfo.pauseActivity("com.example.A");
        // Pausing leads to saved upload data; the wait ends once the uploader holds some.
        AgentRig.await(20000, new Callable<Boolean>() {
            public Boolean call() {
                return !HarvestContext.getInstance().getDataUploader().getSavedDatas().isEmpty();
            }
        });
    }

    private List<UnknownFieldSet> uploadedNetResults() throws Exception {
        List<UnknownFieldSet> results = new ArrayList<UnknownFieldSet>();
        for (UnknownFieldSet request : rig.server.requests("upload")) {
            // In each upload request, field 3 holds the serialized UploadData records in its field
            // 1; field 6 of each record is its net result list.
            for (ByteString data : StandInServer.message(request, 3).getField(1).getLengthDelimitedList()) {
                results.addAll(netResults(UnknownFieldSet.parseFrom(data)));
            }
        }
        return results;
    }

    private static List<UnknownFieldSet> netResults(UnknownFieldSet uploadData) throws Exception {
        List<UnknownFieldSet> results = new ArrayList<UnknownFieldSet>();
        for (ByteString result : uploadData.getField(6).getLengthDelimitedList()) {
            results.add(UnknownFieldSet.parseFrom(result));
        }
        return results;
    }

    /** The net results of every UploadData record in the backup file, by socket id. */
    private static List<Long> backedUpSockets(File file) throws Exception {
        List<Long> sockets = new ArrayList<Long>();
        // A missing file means nothing is backed up yet, so the list is empty.
        if (!file.exists()) {
            return sockets;
        }
        FileInputStream in = new FileInputStream(file);
        CodedInputStream records = CodedInputStream.newInstance(in);
        // The file is a run of length-prefixed UploadData records. readBytes takes a varint length
        // and then that many bytes, and field 5 of each net result is its socket id.
        while (!records.isAtEnd()) {
            for (UnknownFieldSet result : netResults(UnknownFieldSet.parseFrom(records.readBytes()))) {
                sockets.add(StandInServer.varint(result, 5));
            }
        }
        in.close();
        return sockets;
    }

    /** The agent up against the stand-in, with no net results left from an earlier test. */
    private NetJniUtil up(boolean backup) throws Exception {
        rig = AgentRig.up();
        // Taking the collected results empties them, so results from an earlier test are not
        // counted.
        NetResultCollector.getInstance().getNetResults();
        HarvestContext.getInstance().getDataUploader().clearSavedUploadData();
        if (backup) {
            File file = File.createTempFile("net", "_NetResultBackup");
            // The temp file serves only as a unique path. Deleting it keeps backedUpSockets empty
            // until the agent writes the file.
            file.delete();
            Welvilio.netResultSaveEnabled = true; // what Welvilio.start sets from SDKConfig.properties
            Welvilio.netResultPath = file.getPath();
        }
        return new NetJniUtil(); // the native side calls back on an instance of its own
    }

    private void awaitBackup(final long... sockets) throws Exception {
        AgentRig.await(30000, new Callable<Boolean>() {
            public Boolean call() throws Exception {
                // The whole file is reread on each poll; the wait ends once every given socket id
                // is in it.
                List<Long> saved = backedUpSockets(new File(Welvilio.netResultPath));
                for (long socket : sockets) {
                    if (!saved.contains(socket)) {
                        return false;
                    }
                }
                return true;
            }
        });
    }

    @Test
    public void nativeEventsBecomeNetResultsInTheNextUpload() throws Exception {
        NetJniUtil jni = up(false);
        assertTrue(WelvilioAgent.netHook.isAvailable());
        browse(jni, 7);
        // Worker message 6 is the one the background backup test also sends. Here backup is off,
        // so the net results are awaited in the uploads.
        rig.agent.getWorkerHandler().sendEmptyMessage(6);
        AgentRig.await(30000, new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return uploadedNetResults().size() >= 2;
            }
        });
        List<UnknownFieldSet> results = uploadedNetResults();
        assertEquals(2, results.size());
        UnknownFieldSet ok = results.get(0);
        assertEquals("com.example.A", StandInServer.string(ok, 1));
        // Field 3 is the remote address as an unsigned 32-bit value.
        assertEquals(IP & 0xFFFFFFFFL, (long) StandInServer.varint(ok, 3));
        assertEquals(7L, (long) StandInServer.varint(ok, 5));
        assertEquals(512L, (long) StandInServer.varint(ok, 8));
        assertEquals(60L, (long) StandInServer.varint(ok, 11));
        // The request header is kept without its trailing blank line. Field 13 rebuilds the URL
        // from the Host header and the path.
        assertEquals("GET /index.html HTTP/1.1\r\nHost: example.com", StandInServer.string(ok, 12));
        assertEquals("http://example.com/index.html", StandInServer.string(ok, 13));
        assertNotNull(StandInServer.message(ok, 15));
        assertEquals("HTTP/1.1 200 OK\r\nContent-Length: 470", StandInServer.string(ok, 19));
        // The 4500 follows from the 5 ms step: the response comes 5000 µs after the request ends,
        // less its 500 µs span.
        assertEquals(4500L, (long) StandInServer.varint(ok, 18)); // from the request's end to the response's start
        UnknownFieldSet failed = results.get(1);
        assertEquals(8L, (long) StandInServer.varint(failed, 5));
        assertEquals(616L, (long) StandInServer.varint(failed, 17));
        // The refused connect sent no request, so the URL is only the host named by the lookup.
        assertEquals("http://example.com", StandInServer.string(failed, 13));
        assertNotNull(StandInServer.message(failed, 15));
    }

    @Test
    public void theBackupFileHoldsTheNetResultsAtBackground() throws Exception {
        browse(up(true), 7);
        rig.agent.getWorkerHandler().sendEmptyMessage(6);
        // Socket 7 is the completed request and socket 8 the refused connect from browse.
        awaitBackup(7, 8);
    }

    @Test
    public void theBackupFileHoldsTheNetResultsAtExitAndTheHookIsReleased() throws Exception {
        NetJniUtil jni = up(true);
        assertTrue(socket(jni, 1, IP, 3000000, 0, 110, 20, null)); // ETIMEDOUT
        assertTrue(socket(jni, 1, IP, 40000, 0, 0, 21, null)); // still open at exit
        rig.agent.getWorkerHandler().sendEmptyMessage(7); // what finishing the last activity sends
        awaitBackup(20);
        AgentRig.await(30000, new Callable<Boolean>() {
            public Boolean call() {
                return !rig.agent.isRunning();
            }
        });
        // After the exit the offer returns false, because the hook is released.
        assertFalse(socket(jni, 0, IP, 0, 0, 0, 21, null));
    }

    @Test
    public void theBackupFileHoldsThePendingDataAtShutdown() throws Exception {
        browse(up(true), 30);
        new ShutdownHook(rig.agent).run(); // what the JVM runs at shutdown
        // Sockets 30 and 31 are browse's completed and refused sockets, written from the pending
        // data.
        awaitBackup(30, 31);
    }

    @Test
    public void localUnknownAndClearedSocketsGiveNoResult() throws Exception {
        NetJniUtil jni = up(false);
        // a local socket is not followed
        assertFalse(socket(jni, 1, LOOPBACK, 40000, 0, 0, 1, null));
        assertFalse(socket(jni, 2, LOOPBACK, 2000, 60, 0, 1, "GET / HTTP/1.1\r\n\r\n"));
        // events of a socket never connected
        assertFalse(socket(jni, 2, IP, 2000, 60, 0, 2, "GET / HTTP/1.1\r\n\r\n"));
        assertFalse(socket(jni, 3, IP, 500, 10, 0, 2, "HTTP/1.1 200 OK\r\n\r\n"));
        assertFalse(socket(jni, 0, IP, 0, 0, 0, 2, null));
        // a clear forgets the open sockets
        assertTrue(socket(jni, 1, IP, 40000, 0, 0, 3, null));
        // clearSocketMsg forgets socket 3, so its send below is refused and nothing is collected.
        jni.clearSocketMsg();
        assertFalse(socket(jni, 2, IP, 2000, 60, 0, 3, "GET / HTTP/1.1\r\n\r\n"));
        assertTrue(NetResultCollector.getInstance().getNetResults().isEmpty());
        // and the lookups: the host is then named by its address
        assertTrue(lookup(jni, "example.com", IP));
        // clearDnsMsg forgets the lookup, so the refused connect on socket 4 is named by its
        // address.
        jni.clearDnsMsg();
        assertTrue(socket(jni, 1, IP, 3000000, 0, 111, 4, null));
        // IP holds its first octet in the lowest byte, which gives 93.184.216.34.
        assertEquals("http://93.184.216.34", NetResultCollector.getInstance().getNetResults().get(0).getRequestUrl());
    }
}
