package welvilio.com.welvilio.agent.android.harvest;

import com.welvilio.sdk.proto.PBSDKTransfer;

/**
 * Builds the proto header from the agent config, app info, device id and the device IP reported by
 * the config response.
 */
public final class HeaderFactory
{
  private HarvestContext context;
  
  public HeaderFactory(HarvestContext paramHarvestPrefs)
  {
    this.context = paramHarvestPrefs;
  }
  
  /**
   * Returns the builder unbuilt so callers can still add fields before building.
   */
  public final PBSDKTransfer.SDKProtoHeader.Builder buildHeader()
  {
    PBSDKTransfer.SDKProtoHeader.Builder localBuilder = PBSDKTransfer.SDKProtoHeader.newBuilder();
    localBuilder.setAppid(this.context.getAgentConfig().getAppId());
    localBuilder.setAppVersion(this.context.getApplicationInfo().getAppVersion());
    localBuilder.setDeviceId(this.context.getDeviceInfoHarvester().getImeiMeid());
    localBuilder.setDeviceIp(this.context.getConfigResponseHandler().getDeviceIp());
    return localBuilder;
  }
}
