/*
 * Runs SocketUploader.uploadQueue against a loopback ServerSocket that a background thread answers
 * with fixed bytes. One test checks that the bytes after the response head come back and the item
 * leaves the queue; the other makes the send fail and interrupts the sender during its retry wait,
 * expecting it to stop with its interrupt flag set and the item still queued.
 */
package welvilio.net;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.LinkedList;
import java.util.Queue;
import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 4, the upload transport: what a send returns and how a send that fails ends. */
@RunWith(RobolectricTestRunner.class)
public class SocketUploaderTest {
    /**
     * JUnit makes a new instance per test, so each test gets its own socket on a free loopback
     * port; tearDown closes it.
     */
    private final ServerSocket server;

    public SocketUploaderTest() throws Exception {
        server = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
    }

    @After
    public void tearDown() throws Exception {
        server.close();
    }

    /** Answers each request with the given bytes (none: the connection is just closed). */
    private void answer(final byte[] response) {
        Thread t = new Thread(() -> {
            // accept() throws once tearDown closes the socket; the catch swallows that and this
            // check ends the loop.
            while (!server.isClosed()) {
                try (Socket s = server.accept()) {
                    InputStream in = s.getInputStream();
                    while (in.read() != -1) {
                        // the uploader shuts its output down once the request is written
                    }
                    s.getOutputStream().write(response);
                } catch (Exception e) {
                    // closed
                }
            }
        });
        // As a daemon the thread cannot keep the JVM alive while blocked in accept().
        t.setDaemon(true);
        t.start();
    }

    private Queue<UploadData> queue() {
        byte[] body = {1, 2, 3};
        Queue<UploadData> queue = new LinkedList<UploadData>();
        queue.add(new UploadData("http://127.0.0.1:" + server.getLocalPort() + "/upload/",
                "POST /upload/ HTTP/1.1\r\n\r\n".getBytes(StandardCharsets.US_ASCII),
                Collections.singletonList(body), "key", "brkey", body.length));
        return queue;
    }

    @Test
    public void theBodyIsAllThatFollowsTheHead() throws Exception {
        // Bytes 6 to 9 are CR LF CR LF inside the body, so the response must be cut at its first
        // blank line; cutting at this later one would leave only the last two bytes. The
        // Content-Length of 12 matches this array.
        byte[] body = {8, (byte) 0xd0, (byte) 0xa0, (byte) 0xd0, (byte) 0xa0, 1, 13, 10, 13, 10, 16, 1};
        ByteArrayOutputStream response = new ByteArrayOutputStream();
        response.write("HTTP/1.1 200 OK\r\nContent-Length: 12\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
        response.write(body);
        answer(response.toByteArray());
        Queue<UploadData> queue = queue();
        assertArrayEquals(body, new SocketUploader().uploadQueue(queue));
        assertTrue(queue.isEmpty());
    }

    @Test
    public void anInterruptDuringTheRetryWaitEndsTheSending() throws Exception {
        answer(new byte[0]);
        final Queue<UploadData> queue = queue();
        // Carries the sender thread's interrupt flag to the test thread once uploadQueue returns.
        final AtomicBoolean interrupted = new AtomicBoolean();
        Thread sender = new Thread(() -> {
            new SocketUploader().uploadQueue(queue);
            interrupted.set(Thread.currentThread().isInterrupted());
        });
        sender.start();
        Thread.sleep(2000); // the first send failed; the retry waits 10 s
        sender.interrupt();
        // Five seconds is well under the 10 s retry wait, so the sender has only ended by now if
        // the interrupt cut that wait short.
        sender.join(5000);
        assertFalse(sender.isAlive());
        assertTrue(interrupted.get());
        assertFalse(queue.isEmpty());
    }
}
