package welvilio.net;

import welvilio.com.welvilio.agent.android.util.PrefUtils;
import welvilio.logging.LogManager;
import welvilio.logging.Logger;

import com.welvilio.agent.android.AgentConfig;
import com.welvilio.agent.android.Welvilio;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

/**
 * 配置获取https client
 */
public final class HttpsConfigClient {
    private String url;
    /**
     * Milliseconds: 10 s to connect and 30 s per read.
     */
    private int connectTimeout = 10000;
    private int readTimeout = 30000;
    /**
     * Defaults for postWithRetry: three attempts and a 10 s sleep after each failure;
     * setRetryPolicy replaces both.
     */
    private int retryCount = 3;
    private long retryDelay = 10000;
    Logger logger = LogManager.getLogger();

    /**
     * Captured when the class loads; sendRequest wraps it so a fixed host name is checked instead
     * of the one the connection passes.
     */
    private static HostnameVerifier hostnameVerifier = HttpsURLConnection.getDefaultHostnameVerifier();

    public HttpsConfigClient(String webAddr) {
        this.url = webAddr;
    }

    public final void setRetryPolicy(int retryCount, long retryDelay) {
        this.retryCount = retryCount;
        this.retryDelay = retryDelay;
        this.logger.debug(String.format("Set https client reconnect pramaters. count:%s, sleep:%d ", new Object[]{Integer.valueOf(retryCount), Long.valueOf(retryDelay)}));
    }

    /**
     * Returns null if every attempt fails, if retryCount is zero or less, or if the last attempt
     * finds no stored addresses. Example with retryCount 3: attempts 0 and 1 post to url, and
     * attempt 2 walks the stored list in order until one address succeeds. InterruptedException
     * from a sleep ends the loop and reaches the caller.
     */
    public final byte[] postWithRetry(byte[] content) throws InterruptedException {
        byte[] ret = null;
        for (int i = 0; i < this.retryCount; i++) {
            // Only the last attempt uses the stored addresses; a break in the inner loop also ends
            // the outer one, as no attempt follows.
            if (i == this.retryCount - 1) {
                String[] urls = PrefUtils.getStringArray("configUrl");
                if (urls == null || urls.length <= 0) {
                    break;
                }
                for (int j = 0; j < urls.length; j++) {
                    this.url = new StringBuilder(String.valueOf("https://")).append(urls[j]).toString();
                    try {
                        ret = sendRequest(content, false);
                        break;
                    } catch (IOException e) {
                        this.logger.logException("BRSDK-HTTPS", e);
                        this.logger.info(new StringBuilder("Socket error retry ... ").append(i).append("-").append(j).toString());
                        // Sleeps after each failed address, the final one in the list included.
                        Thread.sleep(this.retryDelay);
                    } catch (Exception e) {
                        this.logger.logException("BRSDK-HTTPS", e);
                        this.logger.info(new StringBuilder("Socket error retry ... ").append(i).append("-").append(j).toString());
                        Thread.sleep(this.retryDelay);
                    }
                }
            } else {
                try {
                    ret = sendRequest(content, true);
                    break;
                } catch (IOException e) {
                    this.logger.logException("BRSDK-HTTPS", e);
                    this.logger.info(new StringBuilder("Socket error retry ... ").append(i).toString());
                    Thread.sleep(this.retryDelay);
                } catch (Exception e) {
                    this.logger.logException("BRSDK-HTTPS", e);
                    this.logger.info(new StringBuilder("Socket error retry ... ").append(i).toString());
                    Thread.sleep(this.retryDelay);
                }
            }
        }
        return ret;
    }

    private byte[] sendRequest(byte[] content, boolean resolve) throws IOException {
        final String configHost;
        URL endpoint = new URL(this.url);
        String serverHost = endpoint.getHost();
        if (resolve) {
            configHost = serverHost;
        } else {
            // A stored address is checked against, and sent with, the configured host name, so its
            // certificate must match that name rather than the address.
            configHost = AgentConfig.getConfigHost();
        }
        HttpsURLConnection conn = (HttpsURLConnection) endpoint.openConnection();
        conn.setHostnameVerifier(new HostnameVerifier() {
            @Override
            public boolean verify(String hostname, SSLSession session) {
                // The hostname argument is ignored; configHost is checked against the session
                // instead.
                return hostnameVerifier.verify(configHost, session);
            }
        });
        conn.setDoInput(true);
        conn.setDoOutput(true);
        conn.setRequestMethod("POST");
        conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");
        conn.setRequestProperty("Host", configHost);
        conn.setConnectTimeout(this.connectTimeout);
        conn.setReadTimeout(this.readTimeout);
        if (Welvilio.requestResponseEnabled) {
            this.logger.info(new StringBuilder("Config connect to server : ").append(endpoint.getHost()).toString());
        }
        try {
            conn.connect();
            OutputStream out = conn.getOutputStream();
            out.write(content);
            out.flush();
            InputStream in = conn.getInputStream();
            // Taken after getInputStream returns, so the logged time covers reading the body only,
            // not connecting or sending.
            long sendBeginTime = System.currentTimeMillis();
            this.logger.debug(new StringBuilder("sendBeginTime").append(sendBeginTime).toString());
            byte[] response = readStream(in);
            this.logger.info(String.format("Https client process data complete, time: %d", new Object[]{Long.valueOf(System.currentTimeMillis() - sendBeginTime)}));
            // Streams are closed only on the success path; disconnect in finally runs in every
            // case.
            if (out != null) {
                out.close();
            }
            if (in != null) {
                in.close();
            }
            return response;
        } finally {
            conn.disconnect();
        }
    }

    /**
     * Reads one byte at a time until end of stream; an empty body yields an empty array, not null.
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
        byte[] bytes = outSteam.toByteArray();
        outSteam.close();
        return bytes;
    }
}
