package welvilio.com.welvilio.agent.android.harvest;

import com.welvilio.agent.android.Agent;
import com.welvilio.agent.android.AgentContext;

import welvilio.state.AgentState;

/**
 * Posts message 5 to the main handler each run unless harvesting is suspended in AgentState.
 */
public final class HarvestTrigger implements Runnable {
    private AgentContext agentImpl = Agent.getImpl();

    @Override // java.lang.Runnable
    public final void run() {
        // When suspended the run is dropped, not deferred; nothing is queued for later.
        if (AgentState.getInstance().isHarvestSuspended()) {
            return;
        }
        this.agentImpl.getMainHandler().sendEmptyMessage(5);
    }
}
