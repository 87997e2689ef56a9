/*
 * Holds what the last upload response said: whether a response arrived, whether tracing is needed,
 * and the response code. Only a response with needTrace false stops tracing in the config handler;
 * the setters just restore needTrace to true or clear the received flag.
 */
package welvilio.com.welvilio.agent.android.harvest;

import com.welvilio.agent.android.Agent;
import com.welvilio.agent.android.Welvilio;
import com.welvilio.sdk.proto.PBSDKTransfer;

import welvilio.logging.LogManager;
import welvilio.logging.Logger;

public final class UploadResponseHandler
{
  private static UploadResponseHandler instance;
  private Logger logger;
  private boolean needTrace;
  private boolean responseReceived;
  private int responseCode;
  
  private UploadResponseHandler()
  {
    this.logger = LogManager.getLogger();
    this.needTrace = true;
    this.responseReceived = false;
  }
  
  /**
   * Created lazily on first call; later calls return the same instance.
   */
  public static UploadResponseHandler getInstance()
  {
    if (instance == null) {
      instance = new UploadResponseHandler();
    }
    return instance;
  }
  
  public final void handleResponse(PBSDKTransfer.UploadDataResponse uploadResponse)
  {
    this.responseReceived = true;
    // needTrace starts true and becomes whatever the latest response carries; when false, tracing
    // is stopped and logged to both loggers.
    this.needTrace = uploadResponse.getNeedTrace();
    this.responseCode = uploadResponse.getResponseCode();
    if (!this.needTrace)
    {
      Agent.getImpl().getHarvestController().getConfigResponseHandler().stopTracing();
      Welvilio.fallbackLogger.info("No need to trace from Upload");
      this.logger.info("No need to trace from Upload");
    }
  }
  
  public final boolean isResponseReceived()
  {
    return this.responseReceived;
  }
  
  public final boolean isNeedTrace()
  {
    return this.needTrace;
  }
  
  /**
   * Clears the received flag so a later isResponseReceived shows whether a new response has come
   * in.
   */
  public final void resetResponseReceived(boolean unused)
  {
    this.responseReceived = false;
  }
  
  /**
   * Restores needTrace to true, its initial value.
   */
  public final void setNeedTrace(boolean unused)
  {
    this.needTrace = true;
  }

  public final void enableTrace(boolean flag) {
    this.needTrace = true;
  }
  
  /** Other name of setNeedTrace. */
  public final void setBackground(boolean background) { setNeedTrace(background); }
  
  /** Other name of resetResponseReceived. */
  public final void setPaused(boolean paused) { resetResponseReceived(paused); }
  
  @Override
  public final String toString()
  {
    return "UploadDataResponse { responseCode='" + this.responseCode + "', needTrace='" + this.needTrace + "' }";
  }
}
