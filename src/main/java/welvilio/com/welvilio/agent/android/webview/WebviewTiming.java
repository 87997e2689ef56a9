package welvilio.com.welvilio.agent.android.webview;

/**
 * One WebView page load as reported by the WebView bridge; WebviewReporter turns it into a
 * WebviewResult. Times are in microseconds.
 */
public final class WebviewTiming {
    public long startTimeUs;
    public long endTimeUs;
    public String webviewName;
    public String requestUrl;
    public int firstPaintTimeUs;
    public int unloadTimeUs;
    public int redirectTimeUs;
    public int cacheTimeUs;
    public int dnsTimeUs;
    public int connectTimeUs;
    public int requestTimeUs;
    public int responseTimeUs;
    public int domLoadTimeUs;
    public int browserRenderTimeUs;
    public int responseDataSize;
}
