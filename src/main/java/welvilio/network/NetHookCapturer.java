package welvilio.network;

import welvilio.logging.LogManager;
import welvilio.logging.Logger;
import welvilio.netmonitor.NetEventHandler;

import com.welvilio.agent.android.AgentConfig;
import com.welvilio.agent.android.AgentHook;
import com.welvilio.net.format.NetJniUtil;

/**
 * Installs the native network hook: NetJniUtil (native library 317844B0CDB0A832) with a
 * NetEventHandler that receives its socket and DNS events.
 */
public class NetHookCapturer {
    private static final Logger logger = LogManager.getLogger();

    private final AgentHook agent;
    private NetEventHandler handler;
    private NetJniUtil netJni;
    private boolean started = false;

    public NetHookCapturer(AgentHook agent, AgentConfig config) {
        this.agent = agent;
    }

    /** Creates the bridge; false when the native library is not there. */
    public boolean isAvailable() {
        if (netJni != null) {
            return true;
        }
        try {
            handler = new NetEventHandler();
            netJni = new NetJniUtil(handler);
            return true;
        } catch (Throwable e) {
            logger.logException("BRSDK-NH", e);
            return false;
        }
    }

    /** Starts the hook for the app's context; true when the native side reports success (0). */
    public boolean start() {
        if (started) {
            return true;
        }
        if (!isAvailable()) {
            return false;
        }
        try {
            started = netJni.DB559E062E10D35448AC161EE6542097(agent.getContext()) == 0;
        } catch (Throwable e) {
            logger.logException("BRSDK-NH", e);
        }
        return started;
    }

    public boolean install() {
        return isAvailable() && start();
    }

    /** Removes the hook and drops the events still held. */
    public void stop() {
        if (netJni == null) {
            return;
        }
        if (started) {
            netJni.A73B6E14A665E8A0757D352AB7D5CD06();
            started = false;
        }
        handler.clearDnsEvents();
        handler.clearSocketEvents();
    }

    public void release() {
        stop();
    }
}
