package welvilio.net;

import com.welvilio.agent.android.AgentConfig;
import com.welvilio.sdk.proto.PBSDKTransfer;

import welvilio.com.welvilio.agent.android.LoggerProxy;
import welvilio.com.welvilio.agent.android.harvest.HarvestContext;

import com.google.protobuf.CodedOutputStream;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.Queue;

/**
 * The upload transport: each serialized UploadDataRequest goes out as one SDKRequest
 * {header, uploadDataRequest} over SocketUploader to the upload address of the config answer
 * (AgentConfig.getUploadUrl() before there is one).
 */
public final class ServerHandler {
    private final HarvestContext hub;
    private final SocketUploader uploader = new SocketUploader();

    public ServerHandler(HarvestContext hub) {
        this.hub = hub;
    }

    /**
     * Sends the requests in order, gzipped when compress is set. Returns the server's answer to
     * the last one, or null when there was nothing to send or a send failed.
     */
    public PBSDKTransfer.SDKResponse send(ArrayList<byte[]> uploadDataRequests, boolean compress) throws IOException {
        String serverUrl = hub.getConfigResponseHandler().getResultAddress();
        if (serverUrl == null || serverUrl.length() == 0) {
            serverUrl = AgentConfig.getUploadUrl();
        }
        URL url = new URL(serverUrl);
        String key = hub.getAgentConfig().getAppId();
        String brKey = hub.getConfigResponseHandler().getDeviceKey();
        byte[] header = hub.buildHeader().build().toByteArray();
        Queue<UploadData> queue = new LinkedList<UploadData>();
        for (byte[] uploadDataRequest : uploadDataRequests) {
            ByteArrayOutputStream request = new ByteArrayOutputStream();
            CodedOutputStream fields = CodedOutputStream.newInstance(request);
            fields.writeByteArray(1, header);
            fields.writeByteArray(3, uploadDataRequest);
            fields.flush();
            byte[] body = compress ? LoggerProxy.gzipCompress(request.toByteArray()) : request.toByteArray();
            queue.add(new UploadData(serverUrl, requestHead(url, key, brKey, body.length),
                    Collections.singletonList(body), key, brKey, body.length));
        }
        if (queue.isEmpty()) {
            return null;
        }
        byte[] response = uploader.uploadQueue(queue);
        if (response == null || !queue.isEmpty()) {
            return null;
        }
        return PBSDKTransfer.SDKResponse.parseFrom(response);
    }

    /** The HTTP head SocketUploader also builds for its direct-IP retry. */
    private static byte[] requestHead(URL url, String key, String brKey, int contentLength) {
        String path = url.getPath().endsWith("/") ? url.getPath() : url.getPath() + "/";
        int port = url.getPort() == -1 ? url.getDefaultPort() : url.getPort();
        return ("POST " + path + "?key=" + key + " HTTP/1.1\r\n"
                + "Content-Type: application/x-www-form-urlencoded;charset=UTF-8\r\n"
                + "brkey: " + brKey + "\r\n"
                + "Content-Length: " + contentLength + "\r\n"
                + "Host: " + url.getHost() + ":" + port + "\r\n"
                + "Connection: Keep-Alive\r\n"
                + "Accept-Encoding: gzip\r\n\r\n").getBytes();
    }
}
