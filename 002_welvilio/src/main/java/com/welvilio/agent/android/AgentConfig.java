package com.welvilio.agent.android;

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

/**
 * Holds per-instance startup settings and process-wide static address sets filled by
 * resolveAndStore.
 */
public final class AgentConfig {

	private String applicationToken;

	private String userTag="";

	private String serverUrl = "https://monitor.example/";

	/**
	 * probe  url  default value is  http://www.baidu.com:80
	 *
	 */
	private String probeUrl = "http://www.baidu.com:80";

	/*
	 * host of the config url
	 */
	private static String configHost = "sdkinit.example";
	/*
	 * host of the upload url
	 */
    private static String uploadHost = "sdkinit.example";

	/**
	 * Address sets hold "ip:port" strings and are shared by the whole process.
	 */
	private static Set configAddresses = new HashSet();

	private static Set uploadAddresses = new HashSet();

	private static Set tcpingAddresses = new HashSet();

	private boolean locationServiceEnabled;


	private boolean crashReportingEnabled = true;

	private float rateOfLaunch = 1.0F;
	private boolean asynchronismEnabled = false;

	private static String resolvedConfigAddress;
	private static final Logger logger = LogManager.getLogger();

	public final String getApplicationToken() {
		return applicationToken;
	}

	public final void setApplicationToken(String applicationToken) {
		this.applicationToken = applicationToken;
	}

	public final void setUserTag(String userTag) {
		this.userTag = userTag;
	}

	public final String getUserTag() {
		return userTag;
	}

	public final boolean isLocationServiceEnabled() {
		return locationServiceEnabled;
	}

	public final void setLocationServiceEnabled(boolean locationServiceEnabled) {
		logger.info("use location service : " + locationServiceEnabled);
		this.locationServiceEnabled = locationServiceEnabled;
	}

	public final void setCrashReportingEnabled(boolean crashReportingEnabled) {
		logger.info("report crash : " + crashReportingEnabled);
		this.crashReportingEnabled = crashReportingEnabled;
	}

	public final void setRateOfLaunch(float rateOfLaunch) {
		logger.info("launch rate : " +rateOfLaunch);
		this.rateOfLaunch = rateOfLaunch ;
	}

	public final void setAsynchronismEnabled(boolean asynchronismEnabled){
		logger.info("use asynchronism : " + asynchronismEnabled);
		this.asynchronismEnabled = asynchronismEnabled;
	}

	public final boolean isAsynchronismEnabled(){
		return asynchronismEnabled;
	}

	public final boolean isCrashReportingEnabled() {
		return crashReportingEnabled;
	}

	public final float getRateOfLaunch(){
		return rateOfLaunch;
	}
	public final String getServerUrl() {
		return serverUrl;
	}

	public static String getDefaultServerUrl(){
		return "http://monitor.example:9999/";
	}

	public final String getProbeUrl(){
		return probeUrl;
	}

	/**
	 * type 0 resolves the config host, 1 the upload host and 2 tcping targets. It returns false on
	 * a malformed URL, an empty host or a failed lookup, and true otherwise, including for an
	 * unknown type.
	 */
	public static boolean resolveAndStore(String urlStr, int type, boolean isReset){
		String strhost = null;
		String strPath = null;
		int nPort = 0;

		try {
			URL url = new URL(urlStr);

			strhost = url.getHost();
			strPath = url.getPath();
			nPort = url.getPort();
			// With no explicit port the scheme default is used, e.g. 80 for http and 443 for
			// https.
			if (-1 == nPort){
				nPort = url.getDefaultPort();
			}

			if ( (null == strhost) || (0 >= strhost.length()) ){
				logger.error("err : get host from url error!");
				return false;
			}

			// The host field is updated before the DNS lookup, so it changes even when the lookup
			// later fails.
			switch ( type ) {
				case 0: {		// config dns address
					configHost = strhost;
					break;
				}
				case 1:	{		// upload dns address
					uploadHost = strhost;
					break;
				}
				default:
					break;
			}

	        InetAddress[] addresses = InetAddress.getAllByName(strhost);
			if ( 0 >= addresses.length ){
				return false;
			}

			String[] strAddresses = new String[addresses.length];
			String[] strUrl = new String[addresses.length];
			for ( int i=0; i < addresses.length; i++ ){
				strAddresses[i] = addresses[i].getHostAddress()+":"+nPort;
				strUrl[i] = addresses[i].getHostAddress()+":"+nPort+strPath;
			}

			switch (type){
				case 0:
					PrefUtils.saveStringSet("configUrl", strUrl);
					// Without isReset, new addresses are added to those already held.
					if ( isReset && (configAddresses.size() > 0) ){
						configAddresses.clear();
					}
					Collections.addAll(configAddresses, strAddresses);

					// This is read after the config URLs are saved, so it reflects the latest
					// save.
					resolvedConfigAddress = PrefUtils.getDnsServer();
					break;
				case 1:
					PrefUtils.saveStringSet("uploadUrl", strUrl);
					if ( isReset && (uploadAddresses.size() > 0) ){
						uploadAddresses.clear();
					}
					Collections.addAll(uploadAddresses, strAddresses);
					break;
				case 2:
					// The tcping pref is replaced only when isReset is set and the set was
					// non-empty; otherwise the URL is merged into it.
					if ( isReset && (tcpingAddresses.size() > 0) ){
						tcpingAddresses.clear();
						PrefUtils.saveStringSet("tcpingUrl", new String[]{ urlStr });
					}else {
						PrefUtils.mergeStringSet("tcpingUrl", new String[]{ urlStr }, true);
					}
					Collections.addAll(tcpingAddresses, strAddresses);
					break;
				default:
					logger.error("Unknown type");
					break;
			}
		}
		catch(MalformedURLException ex){
			logger.logException("BRSDK-AC", ex);
			return false;
		}
        catch(UnknownHostException ex){
			logger.logException("BRSDK-AC", ex);
			return false;
		}

		return true;
	}

	public static String getResolvedConfigAddress(){
		return resolvedConfigAddress;
	}

	public static Set getConfigAddresses(){

		return configAddresses ;

	}

	public static Set getUploadAddresses(){
		return uploadAddresses;
	}

	public static Set getTcpingAddresses(){
		return tcpingAddresses;
	}

	public static String getConfigHost(){ return configHost; }

	public static String getUploadHost(){
		return uploadHost ;
	}

}
