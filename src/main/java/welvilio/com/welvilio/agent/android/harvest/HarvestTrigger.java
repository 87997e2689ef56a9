package welvilio.com.welvilio.agent.android.harvest;

import com.welvilio.agent.android.Agent;
import com.welvilio.agent.android.AgentContext;

import welvilio.com.welvilio.agent.android.background.BackgroundStateMonitor;

/**
 * Posts message 5 to the worker handler each run unless harvesting is suspended (app in
 * the background).
 */
public final class HarvestTrigger implements Runnable {
    private AgentContext agentImpl = Agent.getImpl();

    @Override // java.lang.Runnable
    public final void run() {
        // When suspended the run is dropped, not deferred; nothing is queued for later.
        if (BackgroundStateMonitor.getInstance().isInBackground()) {
            return;
        }
        this.agentImpl.getWorkerHandler().sendEmptyMessage(5);
    }
}
