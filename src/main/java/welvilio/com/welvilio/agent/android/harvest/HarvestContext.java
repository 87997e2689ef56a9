package welvilio.com.welvilio.agent.android.harvest;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.SystemClock;

import com.welvilio.agent.android.Agent;
import com.welvilio.agent.android.AgentConfig;
import com.welvilio.agent.android.AgentHook;
import com.welvilio.agent.android.Welvilio;
import com.welvilio.agent.android.harvest.Statistics;
import com.welvilio.sdk.proto.PBSDKTransfer;

import welvilio.com.welvilio.agent.android.util.PrefUtils;
import welvilio.logging.LogManager;
import welvilio.logging.Logger;
import welvilio.net.HttpsConfigClient;
import welvilio.net.ServerHandler;

/**
 * The harvest hub, made once by the agent before its config thread starts. It owns the harvest
 * collectors, runs the config request and answers the upload gates. The one-line members are
 * other names of the members above them.
 */
public final class HarvestContext {
    private static final Logger logger = LogManager.getLogger();
    private static final String PREFERENCES_NAME = "welvilio_agent";
    private static HarvestContext instance;
    private static SharedPreferences preferences;

    private final AgentHook agent;
    private final ApplicationInfoCollector applicationInfo;
    private final DeviceInfoHarvester deviceInfo;
    private final ConfigResponseHandler configResponseHandler;
    private final DataUploader dataUploader;
    private final HeaderFactory headerFactory;
    private final ServerHandler serverHandler;
    private final Scheduler scheduler = new Scheduler();
    private final SessionConfig sessionConfig = new SessionConfig();
    private boolean retry;
    private boolean connectionFailed;
    private boolean configRequested;
    private boolean timerPaused;

    public HarvestContext(AgentHook agent) {
        this.agent = agent;
        instance = this;
        getPreferences();
        applicationInfo = new ApplicationInfoCollector(agent.getContext());
        applicationInfo.collect();
        deviceInfo = new DeviceInfoHarvester(agent.getContext(), this);
        configResponseHandler = new ConfigResponseHandler(agent, this);
        dataUploader = new DataUploader(agent, this);
        headerFactory = new HeaderFactory(this);
        serverHandler = new ServerHandler(this);
        UploadResponseHandler.getInstance();
    }

    public static HarvestContext getInstance() {
        return instance;
    }

    /** Once the agent is enabled: collects the static device details (CPU, ABI, root, language). */
    public static void init() {
        if (instance != null) {
            instance.deviceInfo.collectSystemInfo();
        }
    }

    /** The agent's SharedPreferences (PrefUtils' store), on the installed agent's context. */
    public static synchronized SharedPreferences getPreferences() {
        if (preferences == null) {
            Context context = instance != null ? instance.agent.getContext() : Welvilio.getContext();
            if (context != null) {
                preferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
            }
        }
        return preferences;
    }

    /** DNS pre-resolution needs the preferences that keep its results. */
    public static boolean isResolveEnabled() {
        return getPreferences() != null;
    }

    /**
     * Asks the config server (AgentConfig's config URL) for the config and hands the answer to the
     * ConfigResponseHandler. Success stops the config retry (worker 4); a failure starts it (worker
     * 3), or leaves a pending start when the worker handler does not exist yet.
     */
    public synchronized void requestConfig() {
        setConfigRequested(true);
        boolean received = false;
        try {
            PBSDKTransfer.ConfigRequest.Builder configRequest = PBSDKTransfer.ConfigRequest.newBuilder();
            configRequest.setDevInfo(deviceInfo.buildProto());
            configRequest.setDevState(getDeviceStateCollector().toProtoBuilder());
            configRequest.setRetry(retry);
            configRequest.setSdkVersion(Agent.getAgentVersion());
            String exitTime = PrefUtils.getString("exitTime");
            if (exitTime.length() > 0) {
                configRequest.setExMonitorTime(Long.parseLong(exitTime));
            }
            byte[] request = PBSDKTransfer.SDKRequest.newBuilder().setHeader(buildHeader())
                    .setConfigRequest(configRequest).build().toByteArray();
            byte[] response = new HttpsConfigClient(getAgentConfig().getConfigUrl()).postWithRetry(request);
            if (response != null) {
                PBSDKTransfer.SDKResponse sdkResponse = PBSDKTransfer.SDKResponse.parseFrom(response);
                if (sdkResponse.hasConfigResponse()) {
                    configResponseHandler.handleConfigResponse(sdkResponse.getConfigResponse());
                    received = configResponseHandler.isConfigReceived();
                }
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        } catch (Exception e) {
            logger.logException("BRSDK-CFG", e);
        }
        setConfigRequested(false);
        Handler workerHandler = agent.getWorkerHandler();
        if (received) {
            retry = false;
            PrefUtils.saveString("exitTime", "");
            if (workerHandler != null) {
                workerHandler.sendEmptyMessage(4);
            }
            return;
        }
        logger.warn("BRAgent config request failed");
        setConnectionFailed(true);
        if (workerHandler != null) {
            workerHandler.sendEmptyMessage(3);
        } else {
            agent.setPendingStart(true);
        }
    }

    /** The worker is up: first launch (worker 1), which stores the launch prefs and asks for config. */
    public void start() {
        agent.getWorkerThread().getHandler().sendEmptyMessage(1);
    }

    /** The SDK header of every request (HeaderFactory's, with the agent version). */
    public PBSDKTransfer.SDKProtoHeader.Builder buildHeader() {
        return headerFactory.buildHeader().setSdkVersion(Agent.getAgentVersion());
    }

    public void setRetry(boolean retry) {
        this.retry = retry;
    }

    public void setConnectionFailed(boolean failed) {
        this.connectionFailed = failed;
    }

    public void setConfigRequested(boolean requested) {
        this.configRequested = requested;
    }

    /** The timer upload is paused while the app is in the background (DataUploader.setPaused). */
    public void setTimerPaused(boolean paused) {
        this.timerPaused = paused;
    }

    /** Activity data is recorded while the server wants tracing. */
    public boolean shouldSaveData() {
        return configResponseHandler.isNeedTrace();
    }

    /** Uploads need a config answer (the upload address) that still wants tracing. */
    public boolean shouldUpload() {
        return configResponseHandler.isConfigReceived() && configResponseHandler.isNeedTrace();
    }

    public DataUploader getDataUploader() {
        return dataUploader;
    }

    public ConfigResponseHandler getConfigResponseHandler() {
        return configResponseHandler;
    }

    public UploadResponseHandler getUploadResponseHandler() {
        return UploadResponseHandler.getInstance();
    }

    public DeviceInfoHarvester getDeviceInfoHarvester() {
        return deviceInfo;
    }

    public DeviceStateCollector getDeviceStateCollector() {
        return DeviceStateCollector.getInstance();
    }

    public ApplicationInfoCollector getApplicationInfoCollector() {
        return applicationInfo;
    }

    /** The app version. */
    public String getVersion() {
        return applicationInfo.getAppVersion();
    }

    public AgentConfig getAgentConfig() {
        return agent.getAgentConfig();
    }

    public ServerHandler getTransport() {
        return serverHandler;
    }

    public Scheduler getScheduler() {
        return scheduler;
    }

    public SessionConfig getSessionConfig() {
        return sessionConfig;
    }

    /** Custom events (Statistics.onEvent) are Session records. */
    public static SessionCollector getEventHarvester() {
        return SessionCollector.getInstance();
    }

    /** Page timing (Statistics.onPageStart/End) opens and closes action results. */
    public static ActionResultStore getPageHarvester() {
        return ActionResultStore.getInstance();
    }

    /** Harvest start: the harvest time base and the statistics API. */
    public final class Scheduler {
        private long startUptimeMs = SystemClock.uptimeMillis();

        public void start() {
            startUptimeMs = SystemClock.uptimeMillis();
            new Statistics(HarvestContext.this);
        }

        public void initialize() { start(); }

        public long getStartUptimeMs() {
            return startUptimeMs;
        }
    }

    /** Sessions and action results go out while the server wants tracing. */
    public final class SessionConfig {
        public boolean isEnabled() {
            return configResponseHandler.isNeedTrace();
        }
    }

    // Other names of the members above.
    public void setConfigRequesting(boolean requesting) { setConfigRequested(requesting); }

    public boolean canUpload() { return shouldUpload(); }

    public boolean shouldPersistData() { return shouldUpload(); }

    public boolean isFlushable() { return shouldUpload(); }

    public DeviceInfoHarvester getDeviceInfo() { return getDeviceInfoHarvester(); }

    public DeviceInfoHarvester getDeviceInfoProvider() { return getDeviceInfoHarvester(); }

    public DeviceStateCollector getNetworkMonitor() { return getDeviceStateCollector(); }

    public ApplicationInfoCollector getApplicationInfo() { return getApplicationInfoCollector(); }

    public ServerHandler getServerHandler() { return getTransport(); }

    public Scheduler getInitializer() { return getScheduler(); }

    public Scheduler getHarvestTimer() { return getScheduler(); }
}
