/*
 * Stand-in for the monitoring server, which cannot be had here. One small server on this machine
 * serves both endpoints the agent talks to: the HTTPS config endpoint that HttpsConfigClient posts
 * an SDKRequest to (answered with an SDKResponse holding a ConfigResponse computed from the request
 * and this server's settings), and the raw-socket HTTP upload endpoint that SocketUploader speaks
 * (its SDKRequest is kept for inspection and answered with an UploadDataResponse). The HTTPS
 * certificate is a self-signed one for localhost, made at start with the JDK's keytool; clients
 * trust it through javax.net.ssl.trustStore = trustStorePath(). It prints one line per request.
 */
package standin;

import com.google.protobuf.ByteString;
import com.google.protobuf.UnknownFieldSet;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;
import com.welvilio.sdk.proto.PBSDKTransfer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.zip.GZIPInputStream;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class StandInServer {
    private static final String PASSWORD = "standin";

    /** One request as received: its kind ("config" or "upload") and the SDKRequest it carried. */
    public static final class Received {
        public final String kind;
        public final UnknownFieldSet request;

        Received(String kind, UnknownFieldSet request) {
            this.kind = kind;
            this.request = request;
        }
    }

    // Settings of the answers.
    public String statmainid = "stat-1";
    public int recoveryCycle = 60;
    public boolean needTrace = true;
    public int responseCode = 200;
    /** When set, config requests get an empty 200 answer and uploads a closed connection. */
    public volatile boolean answerEmpty;

    public final List<Received> received = new CopyOnWriteArrayList<Received>();
    private HttpsServer https;
    private ServerSocket upload;
    private int configPort;
    private static File keyStore; // one per JVM: the client's trust store is read once

    public synchronized void start() throws Exception {
        start(0);
    }

    /** Starts on the given config port (0: any free port), e.g. to come back up where it was. */
    public synchronized void start(int configPort) throws Exception {
        keyStore = keyStore != null ? keyStore : makeKeyStore();
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(keyStore)) {
            ks.load(in, PASSWORD.toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, PASSWORD.toCharArray());
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        https = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), configPort), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(ssl));
        https.createContext("/", exchange -> {
            byte[] answer;
            try {
                answer = configAnswer(readAll(exchange.getRequestBody()),
                        exchange.getRemoteAddress().getAddress());
                if (answerEmpty) {
                    log("answering the config request with an empty body");
                    answer = new byte[0];
                }
                exchange.sendResponseHeaders(200, answer.length);
            } catch (IOException e) {
                log("config request unreadable: " + e.getMessage());
                answer = new byte[0];
                exchange.sendResponseHeaders(400, -1);
            }
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(answer);
            }
        });
        https.start();
        this.configPort = https.getAddress().getPort();
        upload = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        Thread acceptor = new Thread(this::acceptUploads, "stand-in-upload");
        acceptor.setDaemon(true);
        acceptor.start();
    }

    public synchronized void stop() {
        if (https != null) {
            https.stop(0);
            https = null;
        }
        try {
            if (upload != null) {
                upload.close();
            }
        } catch (IOException ignored) {
        }
    }

    /** The config URL to give AgentConfig's config-URL setter. */
    public String configUrl() {
        return "https://localhost:" + configPort + "/config";
    }

    /** The upload address this server puts into its config answer. */
    public String uploadUrl() {
        return "http://127.0.0.1:" + upload.getLocalPort() + "/upload/";
    }

    public String trustStorePath() {
        return keyStore.getAbsolutePath();
    }

    public String trustStorePassword() {
        return PASSWORD;
    }

    /** The requests of one kind, in the order they came. */
    public List<UnknownFieldSet> requests(String kind) {
        List<UnknownFieldSet> out = new CopyOnWriteArrayList<UnknownFieldSet>();
        for (Received r : received) {
            if (r.kind.equals(kind)) {
                out.add(r.request);
            }
        }
        return out;
    }

    private byte[] configAnswer(byte[] body, InetAddress from) throws IOException {
        UnknownFieldSet request = UnknownFieldSet.parseFrom(body);
        received.add(new Received("config", request));
        UnknownFieldSet header = message(request, 1);
        UnknownFieldSet config = message(request, 2);
        String appid = string(header, 1);
        String deviceId = string(header, 3);
        log("config request: appid=" + appid + " deviceId=" + deviceId + " sdkVersion=" + string(header, 5)
                + " devInfo=" + (message(config, 1) != null) + " devState=" + (message(config, 2) != null)
                + " retry=" + varint(config, 3));
        byte[] ip = from.getAddress();
        long deviceIp = ip.length == 4 ? ((ip[0] & 255L) << 24 | (ip[1] & 255) << 16 | (ip[2] & 255) << 8 | (ip[3] & 255)) : 0;
        PBSDKTransfer.ConfigResponse.Builder response = PBSDKTransfer.ConfigResponse.newBuilder()
                .setResponseCode(responseCode)
                .setStatmainid(statmainid)
                .setMonitorTime(System.currentTimeMillis())
                .setResultAddress(uploadUrl())
                .setRecoveryCycle(recoveryCycle)
                .setNeedTrace(needTrace)
                .setDeviceIp(deviceIp)
                .setPingAddress("http://127.0.0.1:" + upload.getLocalPort() + "/")
                .setDevicekey(Integer.toHexString((appid + "/" + deviceId).hashCode()));
        return PBSDKTransfer.SDKResponse.newBuilder().setDeviceId(deviceId == null ? "" : deviceId)
                .setConfigResponse(response).build().toByteArray();
    }

    private void acceptUploads() {
        while (!upload.isClosed()) {
            try (Socket socket = upload.accept()) {
                InputStream in = socket.getInputStream();
                String head = readHead(in);
                if (head.isEmpty()) {
                    continue; // a TCP ping: connected and closed
                }
                int length = -1;
                for (String line : head.split("\r\n")) {
                    if (line.toLowerCase().startsWith("content-length:")) {
                        length = Integer.parseInt(line.substring(15).trim());
                    }
                }
                byte[] body = length < 0 ? readAll(in) : readExactly(in, length);
                if (body.length > 1 && body[0] == (byte) 0x1f && body[1] == (byte) 0x8b) {
                    body = readAll(new GZIPInputStream(new ByteArrayInputStream(body)));
                }
                UnknownFieldSet request = UnknownFieldSet.parseFrom(body);
                received.add(new Received("upload", request));
                UnknownFieldSet uploadRequest = message(request, 3);
                int datas = uploadRequest == null ? 0 : uploadRequest.getField(1).getLengthDelimitedList().size();
                log("upload request: " + head.split("\r\n")[0] + " appid=" + string(message(request, 1), 1)
                        + " uploadDatas=" + datas + " bytes=" + body.length);
                if (answerEmpty) {
                    log("answering the upload request with nothing");
                    continue;
                }
                byte[] answer = PBSDKTransfer.SDKResponse.newBuilder().setUploadDataResponse(
                        PBSDKTransfer.UploadDataResponse.newBuilder().setResponseCode(responseCode).setNeedTrace(needTrace))
                        .build().toByteArray();
                OutputStream out = socket.getOutputStream();
                out.write(("HTTP/1.1 200 OK\r\nContent-Length: " + answer.length + "\r\n\r\n").getBytes(StandardCharsets.US_ASCII));
                out.write(answer);
                out.flush();
            } catch (IOException e) {
                if (!upload.isClosed()) {
                    log("upload request unreadable: " + e.getMessage());
                }
            }
        }
    }

    /** The nested message in field {@code number} of {@code set}, or null. */
    public static UnknownFieldSet message(UnknownFieldSet set, int number) throws IOException {
        if (set == null || !set.hasField(number) || set.getField(number).getLengthDelimitedList().isEmpty()) {
            return null;
        }
        return UnknownFieldSet.parseFrom(set.getField(number).getLengthDelimitedList().get(0));
    }

    /** The string in field {@code number} of {@code set}, or null. */
    public static String string(UnknownFieldSet set, int number) {
        if (set == null || !set.hasField(number) || set.getField(number).getLengthDelimitedList().isEmpty()) {
            return null;
        }
        ByteString value = set.getField(number).getLengthDelimitedList().get(0);
        return value.toStringUtf8();
    }

    /** The varint in field {@code number} of {@code set}, or null. */
    public static Long varint(UnknownFieldSet set, int number) {
        if (set == null || !set.hasField(number) || set.getField(number).getVarintList().isEmpty()) {
            return null;
        }
        return set.getField(number).getVarintList().get(0);
    }

    private static String readHead(InputStream in) throws IOException {
        ByteArrayOutputStream head = new ByteArrayOutputStream();
        int matched = 0;
        int b;
        while (matched < 4 && (b = in.read()) != -1) {
            head.write(b);
            matched = (b == (matched % 2 == 0 ? '\r' : '\n')) ? matched + 1 : (b == '\r' ? 1 : 0);
        }
        return new String(head.toByteArray(), StandardCharsets.ISO_8859_1);
    }

    private static byte[] readExactly(InputStream in, int length) throws IOException {
        byte[] body = new byte[length];
        int read = 0;
        while (read < length) {
            int n = in.read(body, read, length - read);
            if (n < 0) {
                throw new IOException("body ends after " + read + " of " + length + " bytes");
            }
            read += n;
        }
        return body;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static File makeKeyStore() throws IOException, InterruptedException {
        File dir = Files.createTempDirectory("standin").toFile();
        File file = new File(dir, "localhost.p12");
        String keytool = new File(System.getProperty("java.home"), "bin/keytool").getPath();
        Process p = new ProcessBuilder(keytool, "-genkeypair", "-alias", "localhost", "-keyalg", "RSA",
                "-keysize", "2048", "-validity", "2", "-dname", "CN=localhost",
                "-ext", "SAN=dns:localhost,ip:127.0.0.1", "-storetype", "PKCS12",
                "-keystore", file.getPath(), "-storepass", PASSWORD, "-keypass", PASSWORD)
                .redirectErrorStream(true).start();
        readAll(p.getInputStream());
        if (p.waitFor() != 0) {
            throw new IOException("keytool failed");
        }
        return file;
    }

    private static void log(String line) {
        System.out.println("[stand-in server] " + line);
    }

    /** Runs the server on its own until the process is stopped. */
    public static void main(String[] args) throws Exception {
        StandInServer server = new StandInServer();
        server.start();
        log("config " + server.configUrl() + " upload " + server.uploadUrl() + " truststore " + server.trustStorePath());
        Thread.currentThread().join();
    }
}
