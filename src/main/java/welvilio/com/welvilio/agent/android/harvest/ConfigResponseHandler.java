/*
 * Turns a server config reply into agent state for the harvest code. handleConfigResponse first
 * checks that the agent hook is active, then records the trace switch, device key, TCP ping
 * targets and upload settings, and starts one periodic data timer. The ping list is kept between
 * calls, so host resolution and pinging restart only when a reply brings a different set of
 * targets. The connected flag is set when a reply is parsed and cleared on failures; callers read
 * it, together with the stored values, through the getters. shutdownTimer stops the timer and
 * clears it, so a later reply can start a new one.
 */
package welvilio.com.welvilio.agent.android.harvest;

import com.welvilio.agent.android.AgentConfig;
import com.welvilio.agent.android.AgentHook;
import com.welvilio.agent.android.Welvilio;
import com.welvilio.agent.android.util.NativeTcpPing;
import com.welvilio.sdk.proto.PBSDKTransfer.ConfigResponse;

import welvilio.logging.LogManager;
import welvilio.logging.Logger;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public final class ConfigResponseHandler {
	/**
	 * Last accepted ping target list, compared with each new reply by updatePingAddresses. It
	 * starts empty, so a first reply carrying one or more addresses always counts as a change.
	 */
	private String[] pingAddresses = new String[0]; // 代表Tcp Ping地址
	private String resultAddress = ""; // 代表网络请求上传服务器的URL
	private String statMainId = "";
	private long monitorTime = 0;
	private int recoveryCycle = 0; // 数据定时器的执行间隔，单位为秒
	private int responseCode = 0; // 代表请求返回的code
	private long deviceIp = 0; // 代表设备IP
	private boolean needTrace = true; // 代表是否需要跟踪服务器信息 默认需要跟踪服务器信息
	/**
	 * Created by handleConfigResponse only while null and set back to null by shutdownTimer, so at
	 * most one executor exists at a time.
	 */
	private ScheduledExecutorService scheduledExecutorService;
	/**
	 * Becomes true as soon as a reply passes the hook check. It is cleared by an empty device key
	 * or ping address, by a startPing exception, or by markConfigStale.
	 */
	private boolean connected = false;// 连接服务器是否成功
	private AgentHook agentHook;
	private static Logger logger = LogManager.getLogger();
	private static NativeTcpPing tcpPing = NativeTcpPing.getInstance();
	private HarvestContext harvestHolder;
	private AgentConfig deviceKeyHolder;
	private String deviceKey = ""; // 设备的服务器key (upload brkey)

	public ConfigResponseHandler(AgentHook collector,
			HarvestContext harvestHolder) {
		this.agentHook = collector;
		needTrace = true;
		connected = false;
		this.harvestHolder = harvestHolder;
		deviceKeyHolder = this.harvestHolder.getAgentConfig();
	}

	/**
	 * 处理网络请求中的服务器返回信息，然后根据结果设置是否需要跟踪服务器信息
	 * 
	 * @param configResponse
	 **/
	public final void handleConfigResponse(ConfigResponse configResponse) {
		// Without an active hook the reply is ignored completely: connected, the stored fields and
		// the context's connection-failed flag all keep their previous values.
		if (!agentHook.isHooked()) {
			Welvilio.fallbackLogger
					.info("BRAgent parse config response but hook exception!");
			return;
		}
		// 打印相关信息
		Welvilio.fallbackLogger.info("BRAgent connect server success");
		logger.info("BRAgent connect server success");
		// The failure flag is cleared before any field is validated, so a reply that is later
		// rejected for a missing key still counts as having reached the server.
		harvestHolder.setConnectionFailed(false);
		String devicekey;
		String pingAddress;

		// The label lets a reply that turns tracing off skip the rest of parsing and still end
		// normally. In that case connected stays true, so a no-trace reply still reads as received
		// config.
		need_trace_from_server: {
			// 设置是否需要跟踪服务器信息开关
			this.needTrace = configResponse.getNeedTrace();
			// 标记已连接服务器，不需要跟踪时直接返回
			this.connected = true;
			if (!this.needTrace) {
				Welvilio.fallbackLogger.info("No need to trace from Config");
				logger.info("No need to trace from Config");
				break need_trace_from_server;
			}
			// 获取设备的服务器key
			devicekey = configResponse.getDevicekey();
			// An empty device key aborts and clears connected; the key is stored only after this
			// check passes.
			if (devicekey == null || devicekey.length() <= 0) {
				logger.error("Server err : deviceKey null");
				connected = false;
				return;
			}
			this.deviceKey = configResponse.getDevicekey();
			// 获取设备ping地址
			pingAddress = configResponse.getPingAddress();
			// An empty ping address rejects the reply after deviceKey has already been stored, so
			// the new key is kept while connected is false.
			if (pingAddress == null || pingAddress.length() <= 0) {
				logger.error("Server err : pingAddress null");
				connected = false;
				return;
			} else {
				// A value with no ';' is handled as a single target. Resolving it and starting the
				// ping happen only if it differs from the stored list.
				if (!pingAddress.contains(";")) {
					logger.warn("Reveived old pingAddr : " + pingAddress);
					String[] addresses = new String[] { pingAddress };
					if (updatePingAddresses(addresses)) {
						// 说明为一个IP地址信息
						AgentConfig.resolveHost(addresses[0], 2,
								true);
						try {
							logger.info("startPing");
							tcpPing.startPing(addresses, 4000,
									5000, 1, 30);
						} catch (Exception e) {
							logger.logException("BRSDK-CR", e);
							connected = false;
						}
					}
				} else {
					// 获取Ping IP地址列表信息
					String[] addresses = pingAddress.split(";");

					if (updatePingAddresses(addresses)) {
						// Only the first address gets true as the third resolveHost argument. For
						// "a;b;c" the calls are (a, true), (b, false), (c, false).
						boolean flag_GC = true;

						for (String ip : addresses) {
							AgentConfig.resolveHost(ip, 2, flag_GC);
							flag_GC = false;
						}

						try {
							tcpPing.startPing(addresses, 4000,
									5000, 1, 30);
						} catch (Exception e) {
							logger.logException("BRSDK-CR", e);
							connected = false;
						}
					}
				}

				// These values are refreshed on every accepted reply, even when the ping list did
				// not change.
				deviceIp = configResponse.getDeviceIp();

				monitorTime = configResponse.getMonitorTime();

				recoveryCycle = configResponse.getRecoveryCycle();

				responseCode = configResponse.getResponseCode();

				resultAddress = configResponse.getResultAddress();

				statMainId = configResponse.getStatmainid();

				// 按recoveryCycle秒的间隔启动数据定时器（仅启动一次）
				if (this.recoveryCycle != 0
						&& this.scheduledExecutorService == null) {
					ForegroundMessageTask foregroundMessageTask = new ForegroundMessageTask();
					scheduledExecutorService = Executors
							.newScheduledThreadPool(1);
					scheduledExecutorService.scheduleAtFixedRate(
							foregroundMessageTask, recoveryCycle, recoveryCycle,
							TimeUnit.SECONDS);
					logger.info("launch dataTimer success ...");
				}

				// Resolution uses the address as received, before the trailing slash below is
				// added.
				AgentConfig.resolveHost(resultAddress, 1, true);
				try {
					URL uploadUrl = new URL(resultAddress);
					if (!uploadUrl.getPath().endsWith("/")) {
						StringBuilder sb = new StringBuilder(resultAddress);
						sb.append("/");
						this.resultAddress = sb.toString();
					}
				} catch (MalformedURLException e) {
					logger.logException("BRSDK-CR", e);
				}

			}

		}
	}

	/**
	 * 停止数据定时器
	 * 
	 */
	public final void shutdownTimer() {
		// Calling this again once the field is null does nothing. With the default executor
		// policy, shutdown also cancels the remaining periodic runs.
		if (scheduledExecutorService != null) {
			scheduledExecutorService.shutdown();
			scheduledExecutorService = null;
		}
	}

	/**
	 * 获取到结果中的定时器
	 * 
	 */

	public final ScheduledExecutorService getDataTimer() {
		return scheduledExecutorService;
	}

	/**
	 * 判断是否需要更新PingAddress
	 * 
	 * @param addresses
	 */
	private boolean updatePingAddresses(String[] addresses) {
		// A change is either a different count or any incoming address missing from the stored
		// list. Order and duplicates do not count: ["b","a"] against stored ["a","b"] returns
		// false and keeps the stored array.
		if (pingAddresses.length != addresses.length) {
			pingAddresses = addresses;
			return true;
		} else {
			boolean needUpdate = false;
			List<String> currentAddrs = Arrays.asList(pingAddresses);
			for (String addr : addresses) {
				if (!currentAddrs.contains(addr)) {
					needUpdate = true;
					break;
				}
			}

			if (needUpdate) {
				pingAddresses = addresses;
				return true;
			} else {
				return false;
			}
		}
	}

	public final String getResultAddress() {
		return this.resultAddress;
	}

	public final boolean isConfigReceived() {
		return this.connected;
	}

	public final void markConfigStale(boolean staled) {
		this.connected = false;
	}

	public final String getStatMainId() {
		return this.statMainId;
	}

	public final long getMonitorTime() {
		return this.monitorTime;
	}

	public final boolean isNeedTrace() {
		return this.needTrace;
	}

	public final void enableTrace(boolean need) {
		this.needTrace = true;
	}

	public final long getDeviceIp() {
		return this.deviceIp;
	}

	public final String getDeviceKey() {
		return this.deviceKey;
	}

	/** The upload answer said no more tracing. */
	public final void stopTracing() {
		this.needTrace = false;
	}

	// Other names of the members above.
	public final long getStatMainIdTime() { return getMonitorTime(); }

	public final long getTimeOffset() { return getMonitorTime(); }

	public final ScheduledExecutorService getTimerExecutor() { return getDataTimer(); }

	public final void reset() { shutdownTimer(); }

	public final boolean hasPendingResponse() { return isConfigReceived(); }

	public final void setBackground(boolean background) { enableTrace(background); }

	public final void setPaused(boolean paused) { markConfigStale(paused); }

	@Override
	public final String toString() {
		// Device key, device IP and ping targets are left out of this text.
		return "ConfigResponse { responseCode='" + this.responseCode
				+ "', statMainId='" + this.statMainId + "', monitorTime='"
				+ this.monitorTime + "', resultAddress='" + this.resultAddress
				+ "', recoveryCycle='" + this.recoveryCycle + "', needTrace='"
				+ this.needTrace + "' }";
	}
}
