/*
 * Builds the SDKProtoHeader that identifies app and device. The app id, device id and device IP
 * come through the given HarvestContext, and the app version comes from the HarvestContext
 * singleton.
 */
package welvilio.com.welvilio.agent.android.harvest;

import com.welvilio.sdk.proto.PBSDKTransfer.SDKProtoHeader;

/**
 * Sdk Header 构建器
 *
 */
public final class SdkHeaderBuilder {
    private HarvestContext context;

    /**
     * 构造函数
     * @param harvestContext
     */
	public SdkHeaderBuilder(HarvestContext harvestContext)
	{
		context = harvestContext;
	}

	/**
	 * Sdk Header 信息
	 */
	public final SDKProtoHeader.Builder buildHeader() {
		// A new builder is made on each call, so it reflects the current device info and config
		// response.
		SDKProtoHeader.Builder builder = SDKProtoHeader.newBuilder();
		builder.setAppid(context.getAgentConfig().getAppId());
		builder.setAppVersion(HarvestContext.getInstance().getVersion());
		builder.setDeviceId(context.getDeviceInfo().getImeiMeid());
		builder.setDeviceIp(this.context.getConfigResponseHandler().getDeviceIp());
		return builder;
	}
}
