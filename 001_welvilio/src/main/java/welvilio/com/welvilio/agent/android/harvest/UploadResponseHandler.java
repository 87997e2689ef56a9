package welvilio.com.welvilio.agent.android.harvest;

import com.welvilio.agent.android.Agent;
import com.welvilio.agent.android.Welvilio;
import com.welvilio.sdk.proto.PBSDKTransfer;

import welvilio.logging.WelvilioLogger;
import welvilio.logging.WelvilioLoggerFactory;

/**
 * Lazy singleton holding the last server answer about whether tracing is still wanted.
 */
public final class UploadResponseHandler {
    private static UploadResponseHandler instance;
    private WelvilioLogger logger = WelvilioLoggerFactory.getLogger();
    private int responseCode;
    private boolean needTrace;
    private boolean responseReceived;

    private UploadResponseHandler() {
        this.needTrace = true;
        this.responseReceived = false;
    }

    public static UploadResponseHandler getInstance() {
        // The check is not synchronized; two threads may each create an instance.
        if (instance == null) {
            instance = new UploadResponseHandler();
        }
        return instance;
    }

    public final void handleResponse(PBSDKTransfer.UploadDataResponse response) {
        this.responseReceived = true;
        // A response with needTrace false stops tracing in the session StatInfo.
        this.needTrace = response.getNeedTrace();
        this.responseCode = response.getResponseCode();
        if (!this.needTrace) {
            Agent.getImpl().getHarvestUtils().getStatInfo().stopTrace();
            Welvilio.sdkLog.debug("No need to trace from Upload");
            this.logger.debug("No need to trace from Upload");
        }
    }

    public final boolean isResponseReceived() {
        return this.responseReceived;
    }

    public final boolean isNeedTrace() {
        return this.needTrace;
    }

    /**
     * The argument is ignored; this always resets to false.
     */
    public final void resetResponseReceived(boolean still) {
        this.responseReceived = false;
    }

    /**
     * The argument is ignored; this always turns tracing back on.
     */
    public final void enableTrace(boolean flag) {
        this.needTrace = true;
    }

    @Override // java.lang.Object
    public final String toString() {
        return "UploadDataResponse { responseCode='" + this.responseCode + "', needTrace='" + this.needTrace + "' }";
    }
}
