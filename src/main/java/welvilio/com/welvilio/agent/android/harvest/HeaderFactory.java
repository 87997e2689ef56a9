/*
 * Builds an SDKProtoHeader builder from the harvest context: the app id from the agent config, the
 * app version, the device id from getImeiMeid, and the device IP from the config response handler.
 * It returns the builder unbuilt, so callers can still add fields.
 */
package welvilio.com.welvilio.agent.android.harvest;

import com.welvilio.sdk.proto.PBSDKTransfer;

public final class HeaderFactory
{
  private HarvestContext context;
  
  public HeaderFactory(HarvestContext harvestContext)
  {
    this.context = harvestContext;
  }
  
  public final PBSDKTransfer.SDKProtoHeader.Builder buildHeader()
  {
    PBSDKTransfer.SDKProtoHeader.Builder header = PBSDKTransfer.SDKProtoHeader.newBuilder();
    header.setAppid(this.context.getAgentConfig().getAppId());
    header.setAppVersion(this.context.getApplicationInfo().getAppVersion());
    header.setDeviceId(this.context.getDeviceInfoHarvester().getImeiMeid());
    header.setDeviceIp(this.context.getConfigResponseHandler().getDeviceIp());
    return header;
  }
}
