/*
 * Creates and runs the monitoring agent. The constructor builds shared state and starts the
 * config, handler and worker threads, InitThread later runs initialize for the rest of setup, and
 * shutdown2 tears it all down. Context, config, harvest context, network capturer and the enabled
 * flag are static, so ActivityHandler and ShutdownThread read them through the class, and a second
 * construction replaces them. The network hook is installed in the constructor when the config is
 * synchronous and in initialize when it is asynchronous; a failed install in either place disables
 * the agent and shuts it down.
 */
package welvilio.com.welvilio.agent.android;

import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.SystemClock;

import welvilio.com.welvilio.agent.android.background.BackgroundListener;
import welvilio.com.welvilio.agent.android.background.BackgroundStateMonitor;
import welvilio.com.welvilio.agent.android.harvest.ApplicationInfoCollector;
import welvilio.com.welvilio.agent.android.harvest.ConfigResponseHandler;
import welvilio.com.welvilio.agent.android.harvest.DeviceStateCollector;
import welvilio.com.welvilio.agent.android.harvest.CrashTracker;
import welvilio.com.welvilio.agent.android.harvest.HarvestContext;
import welvilio.com.welvilio.agent.android.harvest.ThreadInfoRegistry;
import welvilio.com.welvilio.agent.android.harvest.UploadResponseHandler;
import welvilio.com.welvilio.agent.android.util.UiCallbackListener;
import welvilio.logging.LogManager;
import welvilio.logging.Logger;
import welvilio.network.NetHookCapturer;
import welvilio.watcher.FileWatcher;

import com.welvilio.agent.android.Agent;
import com.welvilio.agent.android.AgentConfig;
import com.welvilio.agent.android.AgentHook;
import com.welvilio.agent.android.Welvilio;
import com.welvilio.agent.android.background.AppForegroundStateManager;
import com.welvilio.agent.android.background.ForegroundState;
import com.welvilio.agent.android.background.ForegroundStateListener;
import com.welvilio.agent.android.harvest.ActivityInfo;
import com.welvilio.agent.android.util.NativeTcpPing;

import java.text.MessageFormat;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public final class AgentImpl
  implements BackgroundListener, AgentHook, ForegroundStateListener
{
  static final Logger logger = LogManager.getLogger();
  static Context context;
  DeviceStateCollector harvester;
  static NetHookCapturer netHookCapturer;
  ApplicationInfoCollector harvestHolder;
  static AgentConfig appConfig;
  static HarvestContext harvestProvider;
  ActivityInfo activityInfo;
  CrashTracker crashTracker;
  ThreadInfoRegistry threadInfoCollector;
  /**
   * Uptime in milliseconds at construction, replaced with the current uptime on each foreground
   * entry that passes the code-insertion check.
   */
  private long timestamp = SystemClock.uptimeMillis();
  private HandlerThread handlerThread;
  private Handler handler;
  WorkerThread worker;
  Handler workerHandler;
  /**
   * Starts true, and only a failed network hook install sets it false.
   */
  static boolean agentEnabled = true;
  UiCallbackListener componentCallbacks = new UiCallbackListener();
  /**
   * Static, so shutdown2 calls from the shutdown hook, the foreground listener and a failed
   * install run one at a time across instances.
   */
  private static Lock lock = new ReentrantLock();
  private boolean running = true;
  private boolean started = false;
  /**
   * Read at the end of initialize; when true, message 3 is sent to the worker.
   */
  boolean pendingStart = false;
  private ConfigThread configThread;
  /**
   * Created here but not started. startInitThread starts it, and ActivityHandler joins it before
   * touching activity state.
   */
  Thread initThread = new InitThread(this);

  public final boolean isRunning()
  {
    return this.running;
  }

  public final boolean isStarted()
  {
    return this.started;
  }

  /**
   * The argument is ignored: each call sets pendingStart to true.
   */
  public final void markPendingStart(boolean unused)
  {
    this.pendingStart = true;
  }

  public final WorkerThread getWorker()
  {
    return this.worker;
  }

  public final Handler getWorkerHandler()
  {
    return this.workerHandler;
  }

  public final long getTimestamp()
  {
    return this.timestamp;
  }

  public final HarvestContext getHarvestProvider()
  {
    return harvestProvider;
  }

  public final Context getContext()
  {
    return context;
  }

  public final boolean isAgentEnabled()
  {
    return agentEnabled;
  }

  private AgentImpl(Context ctx, AgentConfig config)
  {
    // A non-Application context is swapped for the application context, so the stored static
    // context is not tied to a single Activity.
    if (!(ctx instanceof Application))
      ctx = ctx.getApplicationContext();
    context = ctx;
    appConfig = config;
    harvestProvider  = new HarvestContext(this);
    // harvestProvider must be assigned first, because the ConfigThread constructor reads it back
    // through getHarvestController.
    this.configThread = new ConfigThread(this);
    this.configThread.start();
    this.activityInfo = new ActivityInfo(this);
    this.crashTracker = new CrashTracker(this);
    FileWatcher.watch(appConfig, this);
    // ShutdownThread runs when the runtime exits and may persist or clear upload data before
    // calling exitAgent.
    Runtime.getRuntime().addShutdownHook(new ShutdownThread(this));
    Object self = this;
    // ActivityHandler needs this thread's looper, and that looper exists only after the
    // HandlerThread has started.
    this.handlerThread = new HandlerThread("WelvilioHandlerThread");
    ((AgentImpl)self).handlerThread.start();
    ((AgentImpl)self).handler = new ActivityHandler((AgentImpl)self, ((AgentImpl)self).handlerThread.getLooper());
    // In synchronous mode the hook is installed here. The assignment inside the condition keeps
    // the capturer in the static field even when install returns false.
    if ((!appConfig.isAsynchronous()) && (!(netHookCapturer = new NetHookCapturer(this, appConfig)).install())){
      agentEnabled = false;
      logger.error("BRAgent initialize net hook exception!");
      shutdown2();
    }
    // When the install failed, everything below is skipped and worker, harvester and harvestHolder
    // stay null; shutdown2 checks worker and harvester for null before using them.
    if (agentEnabled)
    {
      this.worker = new WorkerThread(this);
      this.worker.start();
      NativeTcpPing.getInstance().startPing(new String[]{config.getPingUrl()}, 4000, 5000, 1, 30);
      this.harvestHolder = harvestProvider.getApplicationInfoCollector();
      this.harvester = harvestProvider.getDeviceStateCollector();
      this.harvester.registerBatteryReceiver();
      // A result of 0 is PackageManager.PERMISSION_GRANTED. GPS and network location start only
      // when the location option is on and the host app holds fine-location permission.
      if ((appConfig.isLocationEnabled()) && (context.getPackageManager().checkPermission("android.permission.ACCESS_FINE_LOCATION", this.harvestHolder.getPackageName()) == 0))
      {
        this.harvester.startGpsMonitor();
        this.harvester.startNetworkLocation();
      }
      Welvilio.fallbackLogger.info(MessageFormat.format("BRAgent v{0}, BRCRewriter v{1}", new Object[] { Agent.getAgentVersion(), Agent.getClassRewriterVersion() }));
    }
  }

  public final Handler getHandler()
  {
    return this.handler;
  }

  public final Thread getInitThread()
  {
    return this.initThread;
  }

  public final AgentConfig getAppConfig()
  {
    return appConfig;
  }

  public final void shutdown2()
  {
    // The unlock sits in finally, so an exception in any release step still frees the lock for the
    // next caller.
    lock.lock();
    try
    {
      // Stops running before the enabled check, so a call while the agent is disabled still marks
      // it stopped and stops the threads the constructor started.
      this.running = false;
      if (!Welvilio.enabled())
      {
        this.configThread.interrupt();
        this.handlerThread.quit();
        return;
      }
      logger.info("Exit Welvilio agent, release resource ...");
      Welvilio.exitAgent();
      BackgroundStateMonitor.getInstance().unregister(this);
      BackgroundStateMonitor.getInstance().stop();
      AppForegroundStateManager.getInstance().unregister(this);
      if (this.initThread.isAlive())
      {
        logger.info("Stop initThread ...");
        this.initThread.interrupt();
      }
      if (this.configThread.isAlive())
      {
        logger.info("Stop configThead ...");
        // cancelConfig clears the loop flag and reports whether an interrupt is already pending.
        // The thread is interrupted only when none is, which also wakes it from its 10 second
        // sleep.
        boolean ok = this.configThread.cancelConfig();
        if (!ok)
          this.configThread.interrupt();
      }
      if (this.harvester != null)
      {
        logger.info("Unregister broadcast receiver ...");
        this.harvester.unregisterListeners();
      }
      // API 14 is the level where registerComponentCallbacks exists, matching the check in
      // initialize.
      if ((Build.VERSION.SDK_INT >= 14) && (context != null))
      {
        logger.info("Unregister ui callback listener ...");
        context.unregisterComponentCallbacks(this.componentCallbacks);
      }
      if (netHookCapturer != null)
      {
        logger.info("Release capturer ...");
        netHookCapturer.release();
      }
      if (NativeTcpPing.getInstance() != null)
        NativeTcpPing.getInstance().stopPing();
      if (harvestProvider.getConfigResponseHandler().getDataTimer() != null)
      {
        logger.info("Release dataTimer ...");
        harvestProvider.getConfigResponseHandler().getDataTimer().shutdown();
      }
      if (this.handlerThread != null)
        this.handlerThread.quit();
      if (this.worker != null)
      {
        logger.info("Stop worker ...");
        this.worker.shutdown();
      }
      ActivityInfo.resetActivities();
    }
    catch (Exception e)
    {
      logger.logException("Exit exception", e);
    }
    finally
    {
      lock.unlock();
    }
  }

  public final void onBackgroundState()
  {
    logger.info("Set background state -- reset response and timer");
    ConfigResponseHandler configHandler = harvestProvider.getConfigResponseHandler();
    UploadResponseHandler uploadHandler = harvestProvider.getUploadResponseHandler();
    // Stops the config timer, turns tracing on for both handlers, and clears the config-stale and
    // response-received flags.
    configHandler.shutdownTimer();
    configHandler.enableTrace(true);
    configHandler.markConfigStale(false);
    uploadHandler.setNeedTrace(true);
    uploadHandler.resetResponseReceived(false);
  }

  public final DeviceStateCollector getHarvester()
  {
    // Each call refreshes device state before returning, so callers see current values at the cost
    // of one refresh per call.
    this.harvester.refreshDeviceState();
    return this.harvester;
  }

  public final void startInitThread()
  {
    // Thread.start throws IllegalThreadStateException on a second call, so this runs once per
    // instance. started is set only after start returns.
    this.initThread.start();
    this.started = true;
  }

  public static void start(Context ctx, AgentConfig config)
  {
    Agent.setImpl(new AgentImpl(ctx, config));
    // Agent.start is called only when Welvilio is not yet enabled and the constructor left
    // agentEnabled true.
    if ((!Welvilio.enabled()) && (agentEnabled))
      Agent.start();
  }

  /**
   * workerHandler is set by InitThread, so a foreground event before init completes would throw
   * NullPointerException.
   */
  public final void onEnterForeground()
  {
    if (!ActivityInfo.isCodeInserted())
      return;
    long now = SystemClock.uptimeMillis();
    Object self = this;
    ((AgentImpl)self).timestamp = now;
    ((AgentImpl)self).workerHandler.sendEmptyMessage(2);
  }

  public final void onEnterBackground()
  {
    Object self = this;
    logger.info("Set background state -- reset config request and timer");
    // Clears the config-requested flag, then posts 9 and 4 to the worker only when the network
    // check or the config retry is running.
    harvestProvider.setConfigRequested(false);
    if (((AgentImpl)self).worker.isNetworkCheckRunning())
      ((AgentImpl)self).workerHandler.sendEmptyMessage(9);
    if (((AgentImpl)self).worker.isConfigRetryRunning())
      ((AgentImpl)self).workerHandler.sendEmptyMessage(4);
    ActivityInfo.resetActivities();
    // Message 6 is posted only when a config response has arrived and ActivityInfo reports code
    // insertion.
    if ((harvestProvider.getConfigResponseHandler().isConfigReceived()) && (ActivityInfo.isCodeInserted()))
    {
      workerHandler.sendEmptyMessage(6);
      return;
    }
  }

  public final ActivityInfo getActivityInfo()
  {
    return this.activityInfo;
  }

  public final void onForegroundStateChanged(ForegroundState state)
  {
    if (ForegroundState.IN_FOREGROUND == state)
    {
      logger.info("new check foreground");
      return;
    }
    logger.info("new check background -- left");
    logger.info("User left app, agent exit actively...");
    // Leaving the foreground tears down the agent and then kills the host app's own process.
    shutdown2();
    android.os.Process.killProcess(android.os.Process.myPid());
  }

  /**
   * The deferred setup, run by InitThread.
   */
  public final void initialize()
  {
    // Host resolution and data collection here block only the init thread, while ActivityHandler's
    // join waits for all of it.
    AgentConfig.resolveHost(AgentImpl.appConfig.getConfigUrl(), 0, true);
    // Asynchronous mode installs the hook here. On failure the method returns before any listener
    // is registered, so no foreground or background callbacks arrive.
    if ((AgentImpl.appConfig.isAsynchronous()) && (!(AgentImpl.netHookCapturer = new NetHookCapturer(this, AgentImpl.appConfig)).install()))
    {
      AgentImpl.agentEnabled = false;
      AgentImpl.logger.error("BRAgent initialize net hook exception!");
      this.shutdown2();
      return;
    }
    this.harvestHolder.collect();
    this.harvester.refreshDeviceState();
    AgentImpl.harvestProvider.getInitializer().initialize();
    this.threadInfoCollector = new ThreadInfoRegistry(this);
    // workerHandler comes from the worker started in the constructor, and the foreground and
    // background callbacks post to it.
    this.workerHandler = this.worker.getHandler();
    BackgroundStateMonitor.getInstance().register(this);
    AppForegroundStateManager.getInstance().register(this);
    if (Build.VERSION.SDK_INT >= 14)
      AgentImpl.context.registerComponentCallbacks(this.componentCallbacks);
    AgentImpl.logger.info(MessageFormat.format("Welvilio Agent v{0}, ClassRewriter v{1}", new Object[] { Agent.getAgentVersion(), Agent.getClassRewriterVersion() }));
    AgentImpl.logger.info(MessageFormat.format("Application token: {0}", new Object[] { AgentImpl.appConfig.getAppId() }));
    // A start requested through markPendingStart before setup finished is carried out here as
    // message 3.
    if (this.pendingStart)
      this.workerHandler.sendEmptyMessage(3);
  }

  // The agent contract's names for the members above.

  public final boolean isEnabled()
  {
    return isAgentEnabled();
  }

  public final void setPendingStart(boolean pending)
  {
    markPendingStart(pending);
  }

  public final WorkerThread getWorkerThread()
  {
    return getWorker();
  }

  public final Handler getEventHandler()
  {
    return getHandler();
  }

  public final HarvestContext getHarvestController()
  {
    return getHarvestProvider();
  }

  public final CrashTracker getCrashTracker()
  {
    return this.crashTracker;
  }

  public final AgentConfig getAgentConfig()
  {
    return getAppConfig();
  }

  public final void exitAgent()
  {
    shutdown2();
  }

  public final void enterBackground()
  {
    onBackgroundState();
  }
}
