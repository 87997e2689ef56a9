package welvilio.net;

import com.welvilio.sdk.proto.PBSDKData;

import java.util.ArrayList;

/**
 * Holds the finished NetResults until the next upload takes them.
 */
public class NetResultCollector {
    private static final NetResultCollector instance = new NetResultCollector();

    private final ArrayList<PBSDKData.NetResult.Builder> results = new ArrayList<PBSDKData.NetResult.Builder>();

    public static NetResultCollector getInstance() {
        return instance;
    }

    public synchronized void add(PBSDKData.NetResult.Builder result) {
        results.add(result);
    }

    /** Returns every stored result and empties the store. */
    public synchronized ArrayList<PBSDKData.NetResult.Builder> getNetResults() {
        ArrayList<PBSDKData.NetResult.Builder> taken = new ArrayList<PBSDKData.NetResult.Builder>(results);
        results.clear();
        return taken;
    }

    /** Returns a copy of the stored results and leaves them in the store. */
    public synchronized ArrayList<PBSDKData.NetResult.Builder> peekNetResults() {
        return new ArrayList<PBSDKData.NetResult.Builder>(results);
    }
}
