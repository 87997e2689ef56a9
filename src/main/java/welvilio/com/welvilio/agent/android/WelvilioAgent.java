/*
 * Central agent object, built once by install, that wires config, harvest, crash, network-hook,
 * ping and device-state parts together and tears them down in exitAgent. The constructor does the
 * immediate setup and starts the config, handler and worker threads. initialize runs on the init
 * thread that startInitThread starts; it completes the remaining setup, including the net hook in
 * asynchronous mode, and assigns workerHandler. Foreground and background callbacks then steer the
 * worker by posting numbered messages to workerHandler, and moving to the background ends in
 * exitAgent. agentConfig, harvestController, enabled, appContext and netHook are static, so
 * ShutdownHook and other code in this package read them directly.
 */
package welvilio.com.welvilio.agent.android;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.SystemClock;

import welvilio.com.welvilio.agent.android.background.BackgroundListener;
import welvilio.com.welvilio.agent.android.background.BackgroundStateMonitor;
import welvilio.watcher.FileWatcher;
import welvilio.com.welvilio.agent.android.harvest.CrashTracker;
import welvilio.com.welvilio.agent.android.harvest.DataUploader;
import welvilio.com.welvilio.agent.android.harvest.DeviceStateCollector;
import welvilio.com.welvilio.agent.android.harvest.HarvestContext;
import welvilio.com.welvilio.agent.android.harvest.UploadResponseHandler;
import welvilio.com.welvilio.agent.android.harvest.ConfigResponseHandler;
import welvilio.com.welvilio.agent.android.harvest.ThreadInfoRegistry;
import welvilio.com.welvilio.agent.android.util.AgentState;
import welvilio.com.welvilio.agent.android.util.UiCallbackListener;
import welvilio.logging.Logger;
import welvilio.logging.LogManager;
import welvilio.network.NetHookCapturer;

import com.welvilio.agent.android.Agent;
import com.welvilio.agent.android.AgentConfig;
import com.welvilio.agent.android.AgentHook;
import com.welvilio.agent.android.EventLogger;
import com.welvilio.agent.android.Welvilio;
import com.welvilio.agent.android.background.AppForegroundStateManager;
import com.welvilio.agent.android.background.ForegroundState;
import com.welvilio.agent.android.background.ForegroundStateListener;
import com.welvilio.agent.android.harvest.ActivityInfo;
import com.welvilio.agent.android.harvest.crash.CrashTrail;
import com.welvilio.agent.android.util.NativeTcpPing;
import com.welvilio.sdk.proto.PBSDKData.AccessMode;

import java.text.MessageFormat;

/**
 * 与BRAgent相类似， 内部实现。
 */
public final class WelvilioAgent implements BackgroundListener, ForegroundStateListener, AgentHook {

    /**
     * HandlerThread 消息队列
     */
    private HandlerThread handlerThread;
    /**
     * 自定义Handler线程
     */
    private Handler handler;
    /**
     * Worker线程
     */
    WorkerThread workerThread;
    /**
     * 用于发送worker线程消息的Handler对象
     */
    Handler workerHandler;
    /**
     * 配置线程
     */
    private ConfigThread configThread;
    /**
     * 初始化线程
     */
    Thread initThread = new InitThread(this);

    /**
     * 记录Agent配置信息
     */
    static AgentConfig agentConfig;
    /**
     * Harvest配置，收集响应数据
     */
    static HarvestContext harvestController;
    /**
     * Harvest辅助类
     */
    DeviceStateCollector harvestHelper;
    /**
     * CrashTracker 获取异常信息
     */
    CrashTracker crashTracker;
    /**
     * Created in initialize, so it stays null until the init thread gets that far.
     */
    ThreadInfoRegistry threadInfoCollector;

    /**
     * 配置信息开关
     */
    static boolean enabled = true;

    /**
     * Always the application context, normalised in the constructor.
     */
    static Context appContext;
    /**
     * Built by the constructor when performance monitoring is on and the config is not
     * asynchronous, or by initialize whenever it is asynchronous; null otherwise.
     */
    static NetHookCapturer netHook;
    static final Logger logger = LogManager.getLogger();

    /**
     * Activity生命周期监测
     */
    UiCallbackListener uiCallbacks = null;

    /**
     * Welvilio agent是否启动
     */
    private boolean running = true;

    /**
     * Starts true, and only exitAgent changes it, to false, so it never becomes true again for
     * this instance.
     */
    @Override
    public boolean isRunning() {
        return running;
    }

    private boolean started = false;

    public boolean isStarted() {
        return this.started;
    }

    /**
     * If set before initialize reaches its end, initialize posts worker message 3 as its last
     * step.
     */
    public void setPendingStart(boolean pendingStart) {
        this.pendingStart = pendingStart;
    }

    boolean pendingStart = false;

    @Override
    public WorkerThread getWorkerThread() {
        return workerThread;
    }

    @Override
    public Handler getWorkerHandler() {
        return workerHandler;
    }

    @Override
    public HarvestContext getHarvestController() {
        return harvestController;
    }

    @Override
    public boolean isEnabled() {
        return enabled;
    }

    public static Context getAppContext() {
        return appContext;
    }

    @Override
    public Context getContext() {
        return appContext;
    }

    /**
     * appContext and agentConfig are assigned first, so they are already set when HarvestContext
     * and ConfigThread receive this. AgentState.appContext is what AnrInfoCollector.run reads. The
     * shutdown hook is added before the net hook check, so it exists even if the agent is disabled
     * just after.
     */
    private WelvilioAgent(Context context, AgentConfig config) {
        appContext = context instanceof Application ? context : context.getApplicationContext();
        agentConfig = config;
        harvestController = new HarvestContext(this);
        configThread = new ConfigThread(this);
        configThread.start();
        AgentState.appContext = appContext;

        if (config.isPerformanceEnabled()) {
            // crash
            crashTracker = new CrashTracker(this);
            FileWatcher.watch(agentConfig, this);
        }

        handlerThread = new HandlerThread("WelvilioHandlerThread");
        handlerThread.start();
        // getLooper is usable only after handlerThread.start, since it waits for the started
        // thread's Looper.
        handler = new ActivityHandler(this, handlerThread.getLooper());

        // 添加关闭时的hook
        Runtime.getRuntime().addShutdownHook(new ShutdownHook(this));

        // In synchronous mode the hook is built here. If it is unavailable, enabled becomes false
        // and the whole block below is skipped, so no worker thread is created.
        if (config.isPerformanceEnabled() && !agentConfig.isAsynchronous()) {
            netHook = new NetHookCapturer(this, agentConfig);
            if (!netHook.isAvailable()) {
                enabled = false;
                logger.warn("BRAgent initialize net hook exception!");
                exitAgent();
            }
        }
        // With net monitoring off or the hook deferred to the init thread, there is no hook yet.
        if (enabled) {
            if (netHook != null) netHook.start();

            // 启动WorkerThread
            workerThread = new WorkerThread(this);
            // Only the thread starts here; its handler is fetched later, in initialize.
            workerThread.start();

            // 配置信息
            HarvestContext.init();

            harvestHelper = DeviceStateCollector.getInstance();

            CrashTrail.getInstance();

            // The ping target list holds just the configured ping URL.
            String[] ipList = {agentConfig.getPingUrl()};

            if (config.isPerformanceEnabled() && enabled) {
                if (agentConfig.isPingEnabled()) {
                    NativeTcpPing.getInstance().startPing(ipList, 4000, agentConfig.getPingInterval(), 1, 30);
                }
            }

            // 设置接入点，开启相应的网络监控模块。
            AccessMode accessType = harvestHelper.getAccessMode();
            // With ping disabled, exactly one monitor starts, chosen by the access mode: any mode
            // other than Wifi starts the mobile monitor, and Wifi starts the wifi monitor. With
            // ping enabled, neither starts.
            if (config.isPerformanceEnabled() && enabled && !agentConfig.isPingEnabled()) {
                if (accessType != AccessMode.Wifi) {
                    harvestHelper.startMobileMonitor();
                }
            }

            if (config.isPerformanceEnabled() && enabled && !agentConfig.isPingEnabled()) {
                if (accessType == AccessMode.Wifi) {
                    harvestHelper.startWifiMonitor();
                }
            }

            harvestHelper.start();

            harvestHelper.init();

            // 检查定位权限
            if (config.isLocationEnabled()
                    && appContext
                    .getPackageManager()
                    .checkPermission("android.permission.ACCESS_FINE_LOCATION",
                            appContext.getPackageName()) == PackageManager.PERMISSION_GRANTED) {
                // Reached only when the config enables location and ACCESS_FINE_LOCATION is
                // granted to this package.
                harvestHelper.startLocationListener();
                harvestHelper.requestLocation();
            }

            BackgroundStateMonitor.getInstance().register(this); // listen for
            // activity start
            // and stop events
            AppForegroundStateManager.getInstance().register(this); // listen for app
            // foreground
            // and
            // background
            // events

            Welvilio.fallbackLogger.info(MessageFormat.format("BRAgent v{0}, BRCRewriter v{1}", Agent.getAgentVersion(),
                    Agent.getClassRewriterVersion()));
        }
    }

    @Override
    public Handler getEventHandler() {
        return handler;
    }

    @Override
    public Thread getInitThread() {
        return initThread;
    }

    @Override
    public AgentConfig getAgentConfig() {
        return agentConfig;
    }

    @Override
    public CrashTracker getCrashTracker() {
        return crashTracker;
    }

    /**
     * Holds AgentConfig.stateLock so concurrent exits run one at a time. running drops to false
     * even when the agent is already inactive, and a second call returns early. An agent that never
     * became active (its net hook failed) only stops the threads its constructor started.
     */
    @Override
    public void exitAgent() {
        AgentConfig.stateLock.lock();

        try {
            running = false;

            if (!agentConfig.isActive()) {
                configThread.interrupt();
                handlerThread.quit();
                return;
            }

            logger.info("Exit Welvilio agent, release resource ...");

            agentConfig.setActive(false);
            BackgroundStateMonitor.getInstance().unregister(this);
            BackgroundStateMonitor.getInstance().stop();
            AppForegroundStateManager.getInstance().unregister(this);

            // Drops pending worker messages of these kinds before the threads are stopped further
            // down.
            if (workerHandler != null) {
                workerHandler.removeMessages(3);
                workerHandler.removeMessages(4);
                workerHandler.removeMessages(8);
                workerHandler.removeMessages(9);
            }

            if (initThread.isAlive()) {
                logger.info("Stop initThread ...");
                initThread.interrupt();
            }

            if (configThread.isAlive()) {
                logger.info("Stop configThread ...");
                // cancelRetry is tried first, and interrupt is used only when it returns false.
                if (!configThread.cancelRetry())
                    configThread.interrupt();
            }

            if (harvestHelper != null) {

                logger.info("Unregister broadcast receiver ...");
                // Unregister the broadcast receiver
                harvestHelper.unregisterReceiver();
            }

            // Mirrors the registration in initialize, also done only from API 14; uiCallbacks is
            // null if initialize never got there.
            if (Build.VERSION.SDK_INT >= 14) {
                if (appContext != null && uiCallbacks != null) {
                    logger.info("Unregister ui callback listener ...");
                    appContext.unregisterComponentCallbacks(uiCallbacks); // Unregister
                    // the Activity
                    // status
                    // listener
                }
            }

            if (netHook != null) {
                logger.info("Release capturer ...");
                netHook.stop();
            }


            if (FileWatcher.observer != null) {
                logger.info("fileObserver.stopWatching()");
                FileWatcher.observer.stopWatching();
                FileWatcher.observer = null;
            }

            if (harvestHelper != null) {
                logger.info("Unregister Ping listener ...");
                harvestHelper.removePingListener(); // Remove the Ping
                // Listener
                harvestHelper.releasePing(); // Stop tcpping
            }

            if (NativeTcpPing.getInstance() != null) {
                NativeTcpPing.getInstance().stopPing();
            }

            if (harvestController.getConfigResponseHandler().getTimerExecutor() != null) {
                logger.info("Release dataTimer ...");
                harvestController.getConfigResponseHandler().getTimerExecutor().shutdown();
            }

            // The handler and worker threads stop late, after the listeners, net hook, file
            // observer, ping and timer executor have been released.
            if (handlerThread != null)
                handlerThread.quit();

            if (workerThread != null) {
                logger.info("Stop worker ...");
                workerThread.quit();
            }

            ActivityInfo.resetActivities();// 重置Activity栈

            System.gc();
            System.runFinalization();

        } catch (Exception e) {
            // An exception in any step skips the steps after it and is logged, and the finally
            // block still releases stateLock.
            logger.logException("Exit exception", e);
        } finally {
            AgentConfig.stateLock.unlock();
        }
    }

    /**
     * 处理app backgroud事件
     */
    @Override
    public void enterBackground() {
        logger.info("Set background state -- reset response and timer");

        ConfigResponseHandler responseTimer = harvestController.getConfigResponseHandler();
        UploadResponseHandler responseRecord = harvestController.getUploadResponseHandler();
        DataUploader dataTimer = harvestController.getDataUploader();
        responseTimer.reset();

        responseTimer.setBackground(true);
        responseTimer.setPaused(false);
        responseRecord.setBackground(true);
        responseRecord.setPaused(false);
        dataTimer.setPaused(false);
    }

    /**
     * 启动initThread
     */
    @Override
    public void startInitThread() {
        // A Thread can be started once; a second call throws IllegalThreadStateException before
        // started is set.
        this.initThread.start();
        this.started = true;
    }

    /**
     * Agent.start runs only when the config is not active yet and enabled is still true. A failed
     * synchronous net hook has set enabled false, so start is skipped.
     */
    public static void install(Context context, AgentConfig config) {
        WelvilioAgent agent = new WelvilioAgent(context, config);
        Agent.setImpl(agent);
        AgentConfig.registerAgent(agent);
        WorkerThread.setAgent(agent);
        if (!agentConfig.isActive() && WelvilioAgent.enabled) {
            Agent.start();
        }
    }

    /**
     * 接收程序在前台的回调
     */
    @Override
    public void onEnterForeground() {
        if (agentConfig.isActive() && ActivityInfo.isCodeInserted()) {
            agentConfig.resetStartTime();
            workerHandler.sendEmptyMessage(2);
        }
    }

    /**
     * 接收程序在后台的回调
     */
    @Override
    public void onEnterBackground() {
        if (!agentConfig.isActive())
            return;

        logger.info("Set background state -- reset config request and timer");

        harvestController.setConfigRequesting(false);
        harvestController.setTimerPaused(true);

        // Message 9 is posted only when the worker reports cleanup pending, and message 4 only
        // when a save is pending. Message 6 and the exit-time log below need both a pending config
        // response and inserted code.
        if (workerThread.hasCleanupPending()) {
            workerHandler.sendEmptyMessage(9);
        }

        if (workerThread.hasSavePending()) {
            workerHandler.sendEmptyMessage(4);
        }

        ActivityInfo.resetActivities();
        System.gc();

        if (harvestController.getConfigResponseHandler().hasPendingResponse() && ActivityInfo.isCodeInserted()) {
            workerHandler.sendEmptyMessage(6);
            EventLogger.log("exitTime", SystemClock.uptimeMillis() - agentConfig.getStartUptime()
                    + harvestController.getConfigResponseHandler().getTimeOffset());
        }
    }

    /**
     * app程序前后台切换的回调
     */
    @Override
    public void onForegroundStateChanged(ForegroundState state) {

        // Leaving the foreground is final: the agent exits and then the process kills itself, so
        // the process does not outlive going to the background.
        if (ForegroundState.IN_FOREGROUND == state) {

            logger.info("new check foreground");

        } else {
            logger.info("new check background -- left");
            logger.info("User left app, agent exit actively...");
            exitAgent();
            android.os.Process.killProcess(android.os.Process.myPid());
        }

    }

    /**
     * 等待初始化线程结束后，转发页面恢复事件
     */
    void onActivityResume(String activityName) {
        try {
            // join blocks the caller until the init thread has finished, and returns at once if it
            // was never started. crashTracker is null when performance monitoring is off, and the
            // resulting exception is logged rather than thrown.
            initThread.join();
            crashTracker.getActivityTracker().welvilioOnResume(activityName);
        } catch (Exception e) {
            logger.logException("BRSDK-AAI", e);
        }
    }

    /**
     * 等待初始化线程结束后，转发页面暂停事件
     */
    void onActivityPause(String activityName, long time) {
        try {
            initThread.join();
            crashTracker.getActivityTracker().welvilioOnPause(activityName, time);
        } catch (Exception e) {
            logger.logException("BRSDK-AAI", e);
        }
    }

    /**
     * 初始化线程中执行的初始化工作
     */
    @Override
    public void initialize() {
        AgentConfig.resolveHost(agentConfig.getConfigUrl(), 0, true);
        // In asynchronous mode the net hook is built here instead. On failure the agent exits and
        // this method returns before workerHandler is assigned, so it stays null.
        if (agentConfig.isAsynchronous()) {
            netHook = new NetHookCapturer(this, agentConfig);
            if (!netHook.isAvailable()) {
                enabled = false;
                logger.warn("BRAgent initialize net hook exception!");
                exitAgent();
                return;
            }
            netHook.start();
        }
        harvestController.getApplicationInfoCollector().collect();
        harvestHelper.startListening();
        harvestController.getScheduler().start();
        threadInfoCollector = new ThreadInfoRegistry(this);
        // workerHandler is first assigned here; until then it is null, which exitAgent checks for.
        workerHandler = workerThread.getHandler();
        if (Build.VERSION.SDK_INT >= 14) {
            uiCallbacks = new UiCallbackListener();
            appContext.registerComponentCallbacks(uiCallbacks);
        }
        logger.info(MessageFormat.format("Welvilio Agent v{0}, ClassRewriter v{1}", Agent.getAgentVersion(),
                Agent.getClassRewriterVersion()));
        logger.info(MessageFormat.format("Application token: {0}", agentConfig.getAppId()));
        // The deferred start message is sent last, after the scheduler, thread registry and worker
        // handler are in place.
        if (pendingStart) {
            workerHandler.sendEmptyMessage(3);
        }
    }

}
