/*
 * Holds the agent's settings: per-instance feature switches, app and channel ids, the config and
 * ping URLs, launch rate and a start time base. It also keeps static, process-wide host state.
 * resolveHost turns a URL into "ip:port" entries in one of three static sets (type 0 config, 1
 * upload, 2 tcping) and persists them through PrefUtils. The getters hand out those same set
 * objects. A static instance points at the first AgentConfig built until registerAgent swaps in an
 * agent's own config.
 */
package com.welvilio.agent.android;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;

import welvilio.com.welvilio.agent.android.harvest.HarvestContext;
import welvilio.com.welvilio.agent.android.util.PrefUtils;
import welvilio.logging.LogManager;
import welvilio.logging.Logger;

import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * 代理的配置信息
 */
public final class AgentConfig
{
	private static final Logger LOG = LogManager.getLogger();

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

	/**
	 * Default host names; resolveHost overwrites them with the host of a type 0 or type 1 URL
	 * before looking it up.
	 */
	private static String configHost = "inisdk.agent-vendor.example";
	private static String uploadHost = "inisdk.agent-vendor.example";
	/**
	 * HashSets of "ip:port" strings filled by resolveHost; duplicates collapse, and they stay
	 * empty until a resolution succeeds.
	 */
	private static Set configHosts = new HashSet();
	private static Set uploadHosts = new HashSet();
	private static Set tcpingHosts = new HashSet();

	// 配置信息服务
	private String  configUrl = "https://sdkconfig.reporting.example/config/";
	/**
	 * Null until a type 0 resolveHost succeeds, which copies PrefUtils.getDnsServer() into it.
	 */
	private static String configIp;
	private String  pingUrl = "http://www.baidu.com:80";

	private String userTag="";

	/**
	 * The config handed to the installed agent (the first one made until an agent registers).
	 */
	private static AgentConfig instance;
	/**
	 * Taken while the agent exits, so exits run one at a time.
	 */
	public static final Lock stateLock = new ReentrantLock();
	// Start of the agent's time base (uptime and real-time clocks); reset when the app comes back.
	private long startUptime = SystemClock.uptimeMillis();
	private long startRealtime = SystemClock.elapsedRealtime();
	private int pingInterval = 5000;

	public static String getUploadUrl(){
		return "http://sdkupload.reporting.example/upload/";
	}

	/**
	 * Crash, action and performance reporting start on, while location and async start off as
	 * Java's false default; launch rate starts at 1.
	 */
	public AgentConfig()
	{
		appId = "";

		crashReportEnabled = true;
		actionEnabled = true;
		performanceEnabled = true;

		launchRate = 1;

		// Only the first config built becomes the shared instance; later constructions leave it
		// alone, and registerAgent is what replaces it.
		if (instance == null) instance = this;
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
		if (url != null && url.startsWith("http://")) {
			httpEnabled = true;
		}
		this.configUrl = url;
	}

	public boolean isAsynchronous()
	{
		return this.asyncEnabled;
	}

	public String getChannelId()
	{
		// An empty channel id is looked up in the manifest metadata. readMetaData gives "" when
		// the key is absent, so the lookup repeats on every call until a value is found.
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

			// URL.getPort gives -1 when no port is written, so the protocol default is used: 80
			// for http, 443 for https.
			if (port == -1) port = url.getDefaultPort();

			if ((host == null) || (host.length() <= 0))
			{
				LOG.error("err : get host from url error!");
				return false;
			}

			// Only types 0 and 1 record the host name; type 2 and unknown types still go on to the
			// lookup.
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

			// ipUrls feed the in-memory set, while configUrls add the URL path and are what types
			// 0 and 1 persist.
			for (int i = 0; i < addresses.length; i++) {
				ipUrls[i] = (addresses[i].getHostAddress() + ":" + port);
				configUrls[i] = (addresses[i].getHostAddress() + ":" + port + path);
			}

			switch (type) {
				case 0:
					// Both branches save through PrefUtils, which writes the same way on every SDK.
					if (Build.VERSION.SDK_INT >= 11)
						PrefUtils.saveStringSet("configUrl", configUrls);
					else {
						PrefUtils.saveStringSet("configUrl", configUrls);
					}

					// With replace, the set ends up holding only this lookup's addresses; without
					// it, new addresses join the old ones.
					if ((replace) && (configHosts.size() > 0)) {
						configHosts.clear();
					}
					Collections.addAll(configHosts, ipUrls);

					configIp = PrefUtils.getDnsServer();

					break;
				case 1:
					if (Build.VERSION.SDK_INT >= 11)
						PrefUtils.saveStringSet("uploadUrl", configUrls);
					else {
						PrefUtils.saveStringSet("uploadUrl", configUrls);
					}
					if ((replace) && (uploadHosts.size() > 0)) {
						uploadHosts.clear();
					}
					Collections.addAll(uploadHosts, ipUrls);

					break;
				case 2:
					// Type 2 persists the URL string itself, not the addresses. It overwrites the
					// stored set only when replace is set and the set was non-empty; otherwise it
					// merges.
					if ((replace) && (tcpingHosts.size() > 0)) {
						tcpingHosts.clear();
						if (Build.VERSION.SDK_INT >= 11)
							PrefUtils.saveStringSet("tcpingUrl", new String[] { urlString });
						else
							PrefUtils.saveStringSet("tcpingUrl", new String[] { urlString });
					}
					else if (Build.VERSION.SDK_INT >= 11)
						PrefUtils.mergeStringSet("tcpingUrl", new String[] { urlString }, true);
					else {
						PrefUtils.mergeStringSet("tcpingUrl", new String[] { urlString }, true);
					}

					Collections.addAll(tcpingHosts, ipUrls);

					break;
				// An unknown type logs an error but still returns true once the lookup succeeded.
				default:
					LOG.error("Unknown type");
			}

			return true;
		}
		catch (MalformedURLException e)
		{
			LOG.logException("BRSDK-AC", e);
			return false;
		} catch (UnknownHostException e) {
			LOG.logException("BRSDK-AC", e);
		}
		return false;
	}

	/**
	 * Reads a string from the app's manifest metadata through Welvilio's context. The result is ""
	 * when there is no metadata bundle, the key is missing or not a string, or the package lookup
	 * fails.
	 */
	private static String readMetaData(String key) {
		Context context = Welvilio.getContext();
		String channel = "";
		try
		{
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

	public final void setUserTag(String userTag) {
		this.userTag = userTag;
	}

	public final String getUserTag() {
		return userTag;
	}

	public static String getDefaultServerUrl(){
		return "http://monitor.example:9999/";
	}

	public void setPingUrl(String url) {
		LOG.info("use ping url : " + url);
		this.pingUrl = url;
	}

	public boolean isPingEnabled() {
		// Pinging counts as on for any non-empty ping URL; setting null or "" turns it off.
		return (this.pingUrl != null) && (this.pingUrl.length() > 0);
	}

	public int getPingInterval() {
		return this.pingInterval;
	}

	/**
	 * The agent is active from Agent.start until it exits; this is the running flag of Welvilio.
	 */
	public boolean isActive() {
		return Welvilio.enabled();
	}

	public void setActive(boolean active) {
		Welvilio.running = active;
	}

	public static AgentConfig getInstance() {
		return instance;
	}

	public static void registerAgent(AgentHook agent) {
		// Replaces the shared instance with the agent's own config, whichever config was built
		// first.
		instance = agent.getAgentConfig();
	}

	public long getStartUptime() {
		return this.startUptime;
	}

	/**
	 * This is the elapsedRealtime base captured at construction or at the last resetStartTime, not
	 * a wall-clock time.
	 */
	public long getLaunchRealtimeMs() {
		return this.startRealtime;
	}

	/**
	 * A new foreground period starts the time base again (both clocks, so deep sleep is still
	 * measured from the same moment).
	 */
	public void resetStartTime() {
		this.startUptime = SystemClock.uptimeMillis();
		this.startRealtime = SystemClock.elapsedRealtime();
	}
}
