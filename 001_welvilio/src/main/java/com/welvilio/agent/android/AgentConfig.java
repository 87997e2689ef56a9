package com.welvilio.agent.android;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;

import welvilio.com.welvilio.agent.android.harvest.HarvestContext;
import welvilio.com.welvilio.agent.android.util.ConfigStore;
import welvilio.log.AgentLogger;
import welvilio.log.AgentLoggerFactory;

import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * 代理的配置信息
 */
public final class AgentConfig
{
	private static final AgentLogger LOG = AgentLoggerFactory.getLogger();

	private boolean locationEnabled;
	private boolean crashReportEnabled;
	private boolean actionEnabled;
	private boolean performanceEnabled;
	private boolean asyncEnabled;
	private String  appId;
	private String  channelId = "";
	private float   launchRate;
	private String  versionName;
	public  static boolean httpEnabled = false;

	private static String configHost = "inisdk.agent-vendor.example";
	private static String uploadHost = "inisdk.agent-vendor.example";
	private static Set configHosts = new HashSet();
	private static Set uploadHosts = new HashSet();
	private static Set tcpingHosts = new HashSet();

	// 配置信息服务
	private String  configUrl = "https://sdkconfig.reporting.example/config/";
	private static String configIp;
	private String  pingUrl = "http://www.baidu.com:80";

	public static String getUploadUrl(){
		return "http://sdkupload.reporting.example/upload/";
	}

	public AgentConfig()
	{
		appId = "";

		crashReportEnabled = true;
		actionEnabled = true;
		performanceEnabled = true;

		launchRate = 1;
	}

	public String getVersionName()
	{
		return this.versionName;
	}

	public void setVersionName(String versionName)
	{
		this.versionName = versionName;
	}

	/**
	 * 设置App的id号
	 */
	public void setAppId(String appId)
	{
		this.appId = appId;
	}

	/**
	 * 获取App的id号
	 */
	public String getAppId()
	{
		return this.appId;
	}

	public boolean isLocationEnabled()
	{
		return this.locationEnabled;
	}

	public void setLocationEnabled(boolean enabled)
	{
		LOG.info("use location service : " + enabled);

		this.locationEnabled = enabled;
	}

	public void setCrashReportEnabled(boolean enabled)
	{
		LOG.info("report crash : " + enabled);
		this.crashReportEnabled = enabled;
	}

	public void setActionEnabled(boolean enabled)
	{
		LOG.info("report action : " + enabled);
		this.actionEnabled = enabled;
	}

	public void setPerformanceEnabled(boolean enabled)
	{
		LOG.info("report performance : " + enabled);
		this.performanceEnabled = enabled;
	}

	public void setLaunchRate(float rate)
	{
		LOG.info("launch rate : " + rate);
		this.launchRate = rate;
	}

	public void setAsynchronous(boolean enabled)
	{
		LOG.info("use asynchronism : " + enabled);
		this.asyncEnabled = enabled;
	}

	public void setChannelId(String channelId)
	{
		LOG.info("channle id : " + channelId);
		this.channelId = channelId;
	}

	/**
	 * 设置配置信息的服务地址
	 */
	public void setConfigUrl(String url)
	{
		LOG.info("use config url : " + url);
		// Any http config URL sets the shared static flag to true, and nothing here resets it to
		// false.
		if (url != null && url.startsWith("http://")) {
			httpEnabled = true;
		}
		this.configUrl = url;
	}

	public boolean isAsynchronous()
	{
		return this.asyncEnabled;
	}

	/**
	 * Falls back to the BR_CHANNEL_ID manifest meta-data when empty; the result is cached only if
	 * it is non-empty.
	 */
	public String getChannelId()
	{
		if (this.channelId.length() <= 0) {
			this.channelId = readMetaData("BR_CHANNEL_ID");
		}
		return this.channelId;
	}

	public boolean isCrashReportEnabled()
	{
		return this.crashReportEnabled;
	}

	public boolean isActionEnabled()
	{
		return this.actionEnabled;
	}

	public boolean isPerformanceEnabled()
	{
		return this.performanceEnabled;
	}

	public float getLaunchRate()
	{
		return this.launchRate;
	}

	public String getConfigUrl()
	{
		return this.configUrl;
	}

	public String getPingUrl()
	{
		return this.pingUrl;
	}

	/**
	 * Resolves the host of urlString and records each address as ip:port. type 0 is config, 1 is
	 * upload, 2 is tcping. replace clears the earlier set first. Returns false when resolving is
	 * off or the URL or host fails.
	 */
	public static boolean resolveHost(String urlString, int type, boolean replace)
	{
		if (!HarvestContext.isResolveEnabled()) return false;
		String host = null;
		String path = null;
		int port = 0;
		try
		{
			URL url = new URL(urlString);
			host = url.getHost();
			path = url.getPath();
			port = url.getPort();

			// A URL without a port uses the scheme default, e.g. 80 for http, so stored entries
			// always carry a port.
			if (port == -1) port = url.getDefaultPort();

			if ((host == null) || (host.length() <= 0))
			{
				LOG.error("err : get host from url error!");
				return false;
			}

			// The host name is recorded before DNS lookup, so it changes even if resolving then
			// fails.
			switch (type)
			{
				case 0:
					configHost = host;

					break;
				case 1:
					uploadHost = host;

					break;
			}
			InetAddress[] addresses = InetAddress.getAllByName(host);
			int len = addresses.length;

			if (len <= 0) return false;
			String[] ipUrls = new String[len];
			String[] configUrls = new String[len];

			for (int i = 0; i < addresses.length; i++) {
				ipUrls[i] = (addresses[i].getHostAddress() + ":" + port);
				configUrls[i] = (addresses[i].getHostAddress() + ":" + port + path);
			}

			switch (type) {
				case 0:
					// apply is used from SDK 11 up; older versions fall back to commit.
					if (Build.VERSION.SDK_INT >= 11)
						ConfigStore.apply("configUrl", configUrls);
					else {
						ConfigStore.commit("configUrl", configUrls);
					}

					if ((replace) && (configHosts.size() > 0)) {
						configHosts.clear();
					}
					Collections.addAll(configHosts, ipUrls);

					configIp = ConfigStore.getIp();

					break;
				case 1:
					if (Build.VERSION.SDK_INT >= 11)
						ConfigStore.apply("uploadUrl", configUrls);
					else {
						ConfigStore.commit("uploadUrl", configUrls);
					}
					if ((replace) && (uploadHosts.size() > 0)) {
						uploadHosts.clear();
					}
					Collections.addAll(uploadHosts, ipUrls);

					break;
				// tcping stores the original URL rather than per-address entries, and adds to
				// earlier entries (trailing true) unless a non-empty set is being replaced.
				case 2:
					if ((replace) && (tcpingHosts.size() > 0)) {
						tcpingHosts.clear();
						if (Build.VERSION.SDK_INT >= 11)
							ConfigStore.apply("tcpingUrl", new String[] { urlString });
						else
							ConfigStore.commit("tcpingUrl", new String[] { urlString });
					}
					else if (Build.VERSION.SDK_INT >= 11)
						ConfigStore.apply("tcpingUrl", new String[] { urlString }, true);
					else {
						ConfigStore.commit("tcpingUrl", new String[] { urlString }, true);
					}

					Collections.addAll(tcpingHosts, ipUrls);

					break;
				default:
					LOG.error("Unknown type");
			}

			return true;
		}
		catch (MalformedURLException e)
		{
			LOG.exception("BRSDK-AC", e);
			return false;
		} catch (UnknownHostException e) {
			LOG.exception("BRSDK-AC", e);
		}
		return false;
	}

	private static String readMetaData(String key) {
		Context context = Welvilio.getContext();
		String channel = "";
		try
		{
			// Falls back to "" when the package or key is missing.
			ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);

			Bundle metaData = appInfo.metaData;
			if (metaData != null) {
				channel = metaData.getString(key);
			}

			if ((channel == null) || (channel.length() <= 0)) {
				channel = "";
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return channel;
	}

	public static String getConfigIp() {
		return configIp;
	}

	public static Set getConfigHosts() {
		return configHosts;
	}

	public static Set getUploadHosts() {
		return uploadHosts;
	}

	public static Set getTcpingHosts() {
		return tcpingHosts;
	}

	public static String getConfigHost() {
		return configHost;
	}

	public static String getUploadHost() {
		return uploadHost;
	}
}
