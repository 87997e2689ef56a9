package welvilio.com.welvilio.agent.android.webview;

import com.welvilio.sdk.proto.PBSDKData;

import java.util.ArrayList;

/**
 * Page elements reported by the WebView bridge for the page being loaded; times are relative to
 * the page start. WebviewReporter takes them with the next result and clears the list.
 */
public final class ElementCollector {
    public static ArrayList<PBSDKData.WebviewElements.Builder> elements = new ArrayList<PBSDKData.WebviewElements.Builder>();

    /** Returns the live list, not a copy, so clearing {@link #elements} empties what was read. */
    public static ArrayList<PBSDKData.WebviewElements.Builder> getElements() {
        return elements;
    }
}
