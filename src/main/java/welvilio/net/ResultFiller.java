package welvilio.net;

import welvilio.buffer.DataBuffer;
import welvilio.netmonitor.NetEventHandler;
import welvilio.transfer.NetTransfer;

import com.welvilio.sdk.proto.PBSDKData;

import java.nio.charset.Charset;

/**
 * Completes the NetResult of one message (a request sent or a response received) on a socket.
 */
public final class ResultFiller {
    private static final Charset LATIN1 = Charset.forName("ISO-8859-1");

    private ResultFiller() {
    }

    /**
     * Returns a copy of original with the socket's identity and activity (from result), the head
     * of the message's bytes as header (and, for a request, the URL built from its request line and
     * Host header, or from url when there is no readable head), and for a response the wait since
     * the last request ended (end). eventType is NetEventHandler.SOCKET_SEND or
     * SOCKET_RECEIVE; the bytes go into the buffer of that direction, which starts the message.
     */
    public static PBSDKData.NetResult fill(NetTransfer transfer, int eventType, PBSDKData.NetResult original,
                                           PBSDKData.NetResult.Builder result, int state,
                                           PBSDKData.NetResult.Builder start, PBSDKData.NetResult.Builder end,
                                           DataBuffer request, DataBuffer response, String url, byte[] devData) {
        PBSDKData.NetResult.Builder builder = PBSDKData.NetResult.newBuilder(original);
        if (result != null) {
            builder.setSocketId(result.getSocketId());
            builder.setTargetIp(result.getTargetIp());
            builder.setLocalport(result.getLocalport());
            builder.setActivityName(result.getActivityName());
            builder.setActivityId(result.getActivityId());
        }
        if (eventType == NetEventHandler.SOCKET_SEND) {
            request.reset();
            request.append(devData);
            String head = headOf(request.toByteArray());
            if (isRequestHead(head)) {
                builder.setRequestHeader(head);
                builder.setRequestUrl(urlOf(head, url));
            } else if (url != null) {
                builder.setRequestUrl(url);
            }
        } else if (eventType == NetEventHandler.SOCKET_RECEIVE) {
            response.reset();
            response.append(devData);
            String head = headOf(response.toByteArray());
            if (head != null && head.startsWith("HTTP/")) {
                builder.setResponseHeader(head);
            }
            if (end != null) {
                builder.setResponseTimeUs((int) (builder.getStartTimeUs() - end.getEndTimeUs()));
            }
        }
        return builder.build();
    }

    /** The text up to the blank line that ends an HTTP head, or all of it; null for no bytes. */
    private static String headOf(byte[] bytes) {
        if (bytes.length == 0) {
            return null;
        }
        String text = new String(bytes, LATIN1);
        int end = text.indexOf("\r\n\r\n");
        return end >= 0 ? text.substring(0, end) : text;
    }

    /** True for a head whose first line is an HTTP request line ("GET /path HTTP/1.1"). */
    private static boolean isRequestHead(String head) {
        if (head == null) {
            return false;
        }
        String[] requestLine = head.split("\r\n")[0].split(" ");
        return requestLine.length == 3 && requestLine[2].startsWith("HTTP/");
    }

    /**
     * "GET /path HTTP/1.1" with "Host: h" gives scheme://h/path, the scheme taken from url; an
     * absolute target is used as it is; without a Host line, url (the socket's address) + path.
     */
    private static String urlOf(String head, String url) {
        String[] lines = head.split("\r\n");
        String target = lines[0].split(" ")[1];
        if (target.startsWith("http://") || target.startsWith("https://")) {
            return target;
        }
        String scheme = (url != null && url.startsWith("https://")) ? "https://" : "http://";
        for (int i = 1; i < lines.length; i++) {
            if (lines[i].regionMatches(true, 0, "Host:", 0, 5)) {
                return scheme + lines[i].substring(5).trim() + target;
            }
        }
        return url != null ? url + target : target;
    }
}
