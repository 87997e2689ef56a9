package welvilio.net;

import java.util.List;

/**
 * One upload as SocketUploader sends it: the server URL, the prepared HTTP request head, the body
 * parts, the key and brkey of the head and the body length.
 */
public final class UploadData {
    private final String serverUrl;
    private final byte[] header;
    private final List<byte[]> datas;
    private final String key;
    private final String brKey;
    private final int contentLength;

    public UploadData(String serverUrl, byte[] header, List<byte[]> datas, String key, String brKey, int contentLength) {
        this.serverUrl = serverUrl;
        this.header = header;
        this.datas = datas;
        this.key = key;
        this.brKey = brKey;
        this.contentLength = contentLength;
    }

    public String getServerUrl() {
        return serverUrl;
    }

    public byte[] getHeader() {
        return header;
    }

    public List<byte[]> getDatas() {
        return datas;
    }

    public String getKey() {
        return key;
    }

    public String getBrKey() {
        return brKey;
    }

    public int getContentLength() {
        return contentLength;
    }
}
