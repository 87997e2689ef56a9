/*
 * Sends queued UploadData items over raw sockets as HTTP requests, one at a time from the head of
 * the queue. uploadQueue keeps an item queued until a send succeeds, stops at the first item that
 * cannot be sent, and asks AgentConfig to resolve the upload host again after every 60 successes.
 * sendRequest takes its target from the serverUrl field, which uploadQueue sets before each try.
 * Each try writes either the item's own header or a header rebuilt for a stored address, then the
 * item's data chunks, and returns the response body.
 */
package welvilio.net;

import welvilio.com.welvilio.agent.android.util.BRAgentException;
import welvilio.com.welvilio.agent.android.util.PrefUtils;
import welvilio.logging.LogManager;
import welvilio.logging.Logger;

import com.welvilio.agent.android.AgentConfig;
import com.welvilio.agent.android.Welvilio;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Queue;

/**
 * agent 上传类
 */
public final class SocketUploader {
    private String serverUrl;
    /**
     * Serves as both connect timeout and read timeout, in milliseconds.
     */
    private int timeout = 30000;
    private int retryCount = 3;
    private static Logger logger = LogManager.getLogger();
    /**
     * Counts down successful sends; at zero it goes back to 60 and the host is resolved again.
     */
    private int reparseCounter = 60;

    /**
     * 循环发送上传队列
     *
     * @return 最近一次收到的响应数据，可能为 null
     */
    public final byte[] uploadQueue(Queue queue) {
        // Holds the body of the latest successful send in this call; a later failure returns it
        // unchanged, so it may belong to an item already removed.
        byte[] zipByte = null;
        while (1 == 1) {
            boolean failed = false;
            if (queue.size() <= 0) {
                return zipByte;
            }
            try {
                // peek, not poll: the item leaves the queue only after a successful send.
                UploadData sendData = (UploadData) queue.peek();
                this.serverUrl = sendData.getServerUrl();
                logger.info(new StringBuilder("Get server from stream : ").append(this.serverUrl).toString());
                for (int k = 0; k < this.retryCount; k++) {
                    if (k == this.retryCount - 1) {
                        String[] uploadServerArray = PrefUtils.getStringArray("uploadUrl");
                        // No stored addresses makes the item count as failed, whatever the earlier
                        // tries did.
                        if (uploadServerArray == null || uploadServerArray.length <= 0) {
                            failed = true;
                            break;
                        }
                        int i = 0;
                        while (i < uploadServerArray.length) {
                            try {
                                this.serverUrl = new StringBuilder("http://").append(uploadServerArray[i]).toString();
                                zipByte = sendRequest(sendData, false);
                                failed = false;
                                // Leaves the address loop; as this is the last try, the retry loop
                                // ends as well.
                                break;
                            } catch (IOException e) {
                                failed = true;
                                logger.logException("BRSDK-HTTP", e);
                                logger.error(new StringBuilder("Socket error retry ... ").append(k).append("-").append(i).toString());
                            } catch (BRAgentException e) {
                                failed = true;
                                logger.logException("BRSDK-HTTP", e);
                                logger.error(new StringBuilder("Socket error retry ... ").append(k).append("-").append(i).toString());
                            }
                            i++;
                        }
                    } else {
                        try {
                            zipByte = sendRequest(sendData, true);
                            failed = false;
                            break;
                        } catch (IOException e) {
                            failed = true;
                            logger.logException("BRSDK-HTTP", e);
                            logger.error(new StringBuilder("Socket error retry ... ").append(k).toString());
                            Thread.sleep(10000);
                        } catch (BRAgentException e) {
                            failed = true;
                            logger.logException("BRSDK-HTTP", e);
                            logger.error(new StringBuilder("Socket error retry ... ").append(k).toString());
                            Thread.sleep(10000);
                        }
                    }
                }
                // failed holds the outcome of the try that ended the loop, so a success on any try
                // clears it.
                if (failed) {
                    logger.info("Send failed, break!");

                    return zipByte;
                }
                logger.info("Send success, remove the head of this queue");
                queue.poll();
                this.reparseCounter--;
                if (this.reparseCounter == 0) {
                    this.reparseCounter = 60;
                    logger.info("Reparse upload url after 60 times ...");
                    // Resolves from the item's own server URL, not from a stored address that may
                    // have carried the send.
                    AgentConfig.resolveHost(sendData.getServerUrl(), 1,  true);
                }
            } catch (Exception ex) {
                logger.logException("Exception", ex);
                // An interrupt or an unexpected error ends the sending; the head stays queued.
                if (ex instanceof InterruptedException) {
                    Thread.currentThread().interrupt();
                }
                return zipByte;
            }
        }
    }

    /**
     * Throws IOException for URL, connect, write or read errors and BRAgentException for an empty
     * response; uploadQueue counts both as a failed try.
     */
    private byte[] sendRequest(UploadData uploadData, boolean isResolve) throws BRAgentException, IOException {
        List<byte[]> allDatas = new ArrayList();
        allDatas.add(uploadData.getHeader());
        Iterator<byte[]> iterator = uploadData.getDatas().iterator();
        while (iterator.hasNext()) {
            allDatas.add((byte[]) iterator.next());
        }

        logger.info(new StringBuilder("Upload server url : ").append(this.serverUrl).toString());
        URL url = new URL(this.serverUrl);
        String serverHost = url.getHost();
        // A URL without a port gets the scheme default, 80 for http. Example: host h with path /up
        // gives port 80, path /up/ and, in a rebuilt header, the Host line h:80; an empty path
        // becomes /.
        int port = url.getPort();
        if (port == -1) {
            port = url.getDefaultPort();
        }
        String path = url.getPath();
        if (!path.endsWith("/")) {
            path = new StringBuilder(String.valueOf(path)).append("/").toString();
        }
        // The list built above is emptied and refilled with the new header first, then the same
        // data chunks.
        if (!isResolve) {
            // 直连 IP 时重新组装请求头
            allDatas.clear();
            StringBuilder builder = new StringBuilder();
            builder.append(new StringBuilder("POST ").append(path).append("?key=").append(uploadData.getKey()).append(" HTTP/1.1\r\n").toString());
            builder.append(new StringBuilder("Content-Type: application/x-www-form-urlencoded;charset=UTF-8\r\n").toString());
            builder.append(new StringBuilder("brkey: ").append(uploadData.getBrKey()).append("\r\n").toString());
            builder.append(new StringBuilder("Content-Length: ").append(String.valueOf(uploadData.getContentLength())).append("\r\n").toString());
            builder.append(new StringBuilder("Host: ").append(serverHost).append(":").append(port).append("\r\n").toString());
            builder.append(new StringBuilder("Connection: ").append("Keep-Alive").append("\r\n").toString());
            builder.append(new StringBuilder("Accept-Encoding: ").append("gzip").append("\r\n").toString());
            builder.append("\r\n");
            // getBytes() encodes with the platform default charset.
            allDatas.add(builder.toString().getBytes());
            logger.info(new StringBuilder("Recreate header:").append(builder.toString()).toString());
            iterator = uploadData.getDatas().iterator();
            while (iterator.hasNext()) {
                allDatas.add((byte[]) iterator.next());
            }
            logger.info(new StringBuilder("Target size : ").append(allDatas.size()).toString());
        }
        if (Welvilio.commonInfoEnabled) {
            logger.info(new StringBuilder("Upload Socket host: ").append(serverHost).append(", port: ").append(port).toString());
        }
        Socket socket = new Socket();
        try {
            if (Welvilio.requestResponseEnabled) {
                logger.info(new StringBuilder("Upload connect to server : ").append(serverHost).toString());
            }

            // connect waits at most timeout ms; after setSoTimeout, a read that stalls that long
            // throws SocketTimeoutException, an IOException.
            socket.connect(new InetSocketAddress(serverHost, port), this.timeout);
            socket.setSoTimeout(this.timeout);
            socket.setTcpNoDelay(true);

            socket.setKeepAlive(true);
            OutputStream socketO = socket.getOutputStream();
            boolean isLogHeader = false;
            logger.info(new StringBuilder("Datas size : ").append(uploadData.getDatas().size()).toString());
            // Only the first chunk, the header, is logged, decoded as UTF-8.
            for (byte[] bys : allDatas) {
                if (!isLogHeader) {
                    logger.info(new StringBuilder("Header:").append(new String(bys, "UTF-8")).toString());
                    isLogHeader = true;
                }
                socketO.write(bys);
            }
            socketO.flush();
            InputStream socketIn = socket.getInputStream();
            // Half-closes after the whole request is written, so the server sees end of input; the
            // response is then read until the server closes its side.
            socket.shutdownOutput();
            byte[] result = readStream(socketIn);

            logger.info(new StringBuilder("UploadData response data size:").append(result.length).append(" byte").toString());
            // readStream never returns null, so this fires on an empty response, which counts as a
            // failed try.
            if (result == null || result.length <= 0) {
                logger.error("HTTP receive bytes is 0, return null!!!");
                throw new BRAgentException("BRAgentException, HTTP receive response bytes is 0!");
            }
            byte[] zipByte;
            // 按 "\r\n\r\n" 切分响应用于日志；第一个 "\r\n\r\n" 之后的全部字节为响应体
            String recvDataString = bytesToHex(result);
            String[] contents = recvDataString.split("0d0a0d0a");
            logger.info(new StringBuilder("Contents size : ").append(contents.length).toString());
            if (Welvilio.commonInfoEnabled) {
                for (String cnt : contents) {
                    logger.info("----------------------------------------");
                    logger.info(new String(hexToBytes(cnt)));
                    logger.info("----------------------------------------");
                }
            }
            // ISO-8859-1 maps each byte to one char, so the char index equals the byte offset.
            // Example: a separator at index 120 gives a body from byte 124 to the end; with no
            // separator the whole response is returned. Transfer and content encodings are not
            // undone.
            int bodyStart = new String(result, "ISO-8859-1").indexOf("\r\n\r\n");
            zipByte = bodyStart < 0 ? result : Arrays.copyOfRange(result, bodyStart + 4, result.length);
            socketIn.close();
            socketO.close();
            return zipByte;
        } finally {
            socket.close();
        }
    }

    /**
     * Decodes two lowercase hex digits per byte, e.g. "0d0a" to bytes 13 and 10; any other
     * character maps through indexOf's -1. An odd trailing digit is dropped, and null or empty
     * input returns null.
     */
    private static byte[] hexToBytes(String hexString) {
        if (hexString == null || hexString.equals("")) {
            return null;
        }
        String iD = "0123456789abcdef";
        int length = hexString.length() / 2;
        char[] hexChars = hexString.toCharArray();
        byte[] d = new byte[length];
        for (int i = 0; i < length; i++) {
            int pos = i * 2;
            d[i] = (byte) ((byte) (iD.indexOf(hexChars[pos]) << 4) | (byte) iD.indexOf(hexChars[pos + 1]));
        }
        return d;
    }

    /**
     * Encodes each byte as two lowercase hex digits with a leading zero when needed: 10 gives
     * "0a", and -1 masked to 255 gives "ff". Null or empty input returns null.
     */
    private static String bytesToHex(byte[] b) {
        StringBuilder sb = new StringBuilder();
        if (b == null || b.length <= 0) {
            return null;
        }
        for (byte b2 : b) {
            int v = b2 & 255;
            String hv = Integer.toHexString(v);
            if (hv.length() < 2) {
                sb.append(0);
            }
            sb.append(hv);
        }
        return sb.toString();
    }

    /**
     * Reads one byte at a time until end of stream.
     */
    private static byte[] readStream(InputStream inStream) throws IOException {
        ByteArrayOutputStream outSteam = new ByteArrayOutputStream();
        while (true) {
            int data = inStream.read();
            if (data == -1) {
                break;
            }
            outSteam.write(data);
        }
        byte[] data2 = outSteam.toByteArray();
        outSteam.close();
        return data2;
    }
}
